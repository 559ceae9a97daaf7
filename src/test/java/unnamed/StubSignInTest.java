package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Signs in through the real MsnClient against the stub and gets the contact list. */
public class StubSignInTest {
	@Test
	public void signsInAndGetsTheContactList() throws Exception {
		Phone.start();
		Phone.signIn("alice@example.com", "alice1");
		Phone.waitFor("alice online at the stub", new Phone.Check() {
			public boolean ok() {
				return "NLN".equals(Phone.stub.status("alice@example.com"));
			}
		});
		assertTrue(Phone.app().client.isSignedIn());
		// the stub's groups ("default", Friends, Work) and both contacts, Bob in Friends
		assertEquals(3, Phone.app().client.getGroupCount());
		assertEquals("Friends", Phone.app().client.selectGroup(1));
		assertEquals("Bob Jones", MsnClient.getFriendlyName("bob@example.com"));
		assertEquals("Carol White", MsnClient.getFriendlyName("carol@example.com"));
	}
}
