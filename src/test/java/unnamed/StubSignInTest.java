package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Signs in through the real MsnClient against the stub and gets the contact list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StubSignInTest {
	/**
	 * The methods run in name order, so the second test works on the sign-in left by this one.
	 */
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
		assertEquals("Friends", Phone.app().client.getGroupName(1));
		assertEquals("Bob Jones", MsnClient.getFriendlyName("bob@example.com"));
		assertEquals("Carol White", MsnClient.getFriendlyName("carol@example.com"));
	}

	/** After the sign-in above: the server signs Alice off with a plain OUT and closes; she is told. */
	@Test
	public void thenAPlainOutFromTheServerShowsConnectionLost() throws Exception {
		// This goes through the stub's private accounts map to reach Alice's NS connection, so the
		// server can be made to end the session itself.
		Object ns = Phone.get(((Map) Phone.get(Phone.stub, "accounts")).get("alice@example.com"), "ns");
		// Sending OUT with no reason code is how a server ends a session, which is different from
		// signing in elsewhere.
		ChatRulesTest.call(ns, "send", "OUT");
		ChatRulesTest.call(ns, "close");
		Phone.waitAlert(899); // "Connection lost."
		assertFalse(Phone.app().client.isSignedIn());
	}
}
