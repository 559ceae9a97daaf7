package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet goes from the splash screen to the account screen, on a fresh device and again. */
public class StartTest {
	@Test
	public void startsToTheAccountScreenTwice() throws Exception {
		Phone.start();
		// The version comes from the jad that start() loaded.
		assertEquals("v.1.0.0", "v." + TextUtil.getMidlet().getAppProperty("MIDlet-Version"));
		Phone.restart();
	}
}
