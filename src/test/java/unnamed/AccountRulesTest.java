/*
 * Checks the rules under the account screens by calling them directly. Private MsnController and
 * MsnClient methods are reached through reflection. Accounts are written into the store's slots
 * and read back before and after a restart. A cipher round trip is checked on a pad-like byte.
 * Server error lines are mapped to the text the user is shown. All tests share one started phone.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import xmsn.MsnMIDlet;

/** The rules under the account jobs: input checks, the account record, the server error codes. */
public class AccountRulesTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	/**
	 * A Class target means a static method invoked with a null receiver. getDeclaredMethod looks
	 * only in the exact class, not its superclasses.
	 */
	private static Object call(Object target, String name, Class type, Object arg) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		Method m = c.getDeclaredMethod(name, type);
		m.setAccessible(true);
		return m.invoke(target instanceof Class ? null : target, arg);
	}

	private static boolean email(String s) throws Exception {
		return ((Boolean) call(MsnController.class, "isValidEmail", String.class, s)).booleanValue();
	}

	private static boolean password(String s) throws Exception {
		return ((Boolean) call(MsnController.class, "isValidPassword", String.class, s)).booleanValue();
	}

	private static String repeat(char c, int n) {
		// The n NUL chars of a new array become c, so repeat('a', 3) gives "aaa".
		return new String(new char[n]).replace('\0', c);
	}

	@Test
	public void checksEmailAndPassword() throws Exception {
		// Boundary cases: a 64-char local part passes where 65 fails, and a 44-char domain label
		// passes where 45 fails.
		String[] good = { "alice@example.com", "Bob.Jones-2_x@mail.example.co", "a@b.c",
				repeat('a', 64) + "@example.com", "alice@" + repeat('d', 44) + ".com" };
		String[] bad = { null, "", "alice", "@example.com", "alice@example", "alice@example.", "alice@.example.com",
				".alice@example.com", "alice.@example.com", "al..ice@example.com", "alice@example..com",
				"alice@@example.com", "ali ce@example.com", "ali/ce@example.com", "alice@exa%mple.com",
				repeat('a', 65) + "@example.com", "alice@" + repeat('d', 45) + ".com" };
		for (int i = 0; i < good.length; i++) {
			assertEquals(good[i], true, email(good[i]));
		}
		for (int i = 0; i < bad.length; i++) {
			assertEquals(bad[i], false, email(bad[i]));
		}
		String[] goodPw = { "abc", repeat('x', 16), "p@ss!~{}" };
		// Accepted passwords are 3 to 16 printable ASCII chars without spaces. Two chars, 17
		// chars, a space, a tab and a non-ASCII letter are all rejected.
		String[] badPw = { null, "", "ab", repeat('x', 17), "pass word", "p\u00e4sswd", "tab\tbed" };
		for (int i = 0; i < goodPw.length; i++) {
			assertEquals(goodPw[i], true, password(goodPw[i]));
		}
		for (int i = 0; i < badPw.length; i++) {
			assertEquals(badPw[i], false, password(badPw[i]));
		}
	}

	private static String[] slot(int index) {
		Vector v = MsnMIDlet.core.readSlots((byte) 1, index);
		String[] s = new String[v.size()];
		v.copyInto(s);
		return s;
	}

	@Test
	public void keepsFiveFieldsASlotAcrossARestart() throws Exception {
		AccountStore store = MsnMIDlet.core;
		// saveAccount(type, index, passwordSaved, name, password, hidden, signMode); index -1 is the current login
		store.saveAccount((byte) 1, 0, (byte) 1, "alice@example.com", "alice1", (byte) 0, (byte) 1);
		// The reads below show each save landing at index + 1. The current login (-1) is slot 0,
		// index 0 is slot 1, and index 2 is slot 3.
		store.saveAccount((byte) 1, 2, (byte) 0, "carol@example.com", "carol1", (byte) 1, (byte) 0);
		store.saveAccount((byte) 1, -1, (byte) 1, "alice@example.com", "alice1", (byte) 0, (byte) 0);
		// Field order is name, password, passwordSaved, hidden, signMode.
		assertArrayEquals(new String[] { "alice@example.com", "alice1", "1", "0", "0" }, slot(0));
		assertArrayEquals(new String[] { "alice@example.com", "alice1", "1", "0", "1" }, slot(1));
		// Slot 2 got no save here and reads as an empty account with signMode "1".
		assertArrayEquals(new String[] { "", "", "0", "0", "1" }, slot(2));
		// a password that is not kept is not stored
		assertArrayEquals(new String[] { "carol@example.com", "", "0", "1", "0" }, slot(3));
		// Index -1 reads 15 fields in a single Vector.
		assertEquals(15, store.readSlots((byte) 1, -1).size());

		// After the restart, accountTable rows 0 to 2 equal slots 1 to 3. The login fields come
		// from slot 0, so signMode is 0 (from the -1 save), not slot 1's 1.
		MsnController app = Phone.restart();
		String[][] table = (String[][]) Phone.get(app, "accountTable");
		assertArrayEquals(slot(1), table[0]);
		assertArrayEquals(slot(2), table[1]);
		assertArrayEquals(slot(3), table[2]);
		assertEquals("alice@example.com", app.loginName);
		assertEquals("alice1", app.loginPassword);
		assertEquals(1, app.passwordSaved);
		assertEquals(0, app.signMode);
	}

	@Test
	public void cipherKeepsAByteLikeThePadding() {
		// U+00CC carries the pad byte 0xCC: alone (then padded), and inside a full last block
		TextCipher cipher = new TextCipher();
		assertEquals("\u00cc", cipher.decryptToString(cipher.encryptString("\u00cc")));
		// Both round trips must return the input exactly, so a trailing data byte equal to the pad
		// value is not taken for padding.
		assertEquals("Ab\u00ccc", cipher.decryptToString(cipher.encryptString("Ab\u00ccc")));
	}

	/** What the user is shown after the server line: the error screen's text, or the alert's. */
	private static String shownFor(String line) throws Exception {
		MsnController app = Phone.app();
		// Cleared so that the lookup below sees only an alert raised by this line.
		MsnController.eventQueue.clear();
		java.lang.reflect.Field f = MsnController.class.getDeclaredField("errorDetail");
		f.setAccessible(true);
		// Reset to null so that a null result means the line showed nothing.
		f.set(app, null);
		// Routes the client's error callbacks to this app, where errorDetail and the event queue
		// live.
		app.client.handler = app;
		call(app.client, "handleErrorCode", String.class, line);
		// The queue's current event is the alert, if any; its trimmed label is the text shown.
		ItemInfo alert = (ItemInfo) call(MsnController.eventQueue, "findById", int.class,
				Integer.valueOf(MsnController.eventQueue.currentId));
		return alert != null ? alert.label.trim() : (String) f.get(app);
	}

	@Test
	public void mapsServerErrorCodes() throws Exception {
		// Index 0 selects the first language's error texts.
		String[] e = Strings.errorStrings[0];
		// sign-in: invalid password, server errors, server updating, an unknown code; then contact errors,
		// on the error screen or (201, 210, 208) as an alert
		String[][] cases = { { "911 4", e[1] }, { "500 5", e[3] }, { "910 5", e[3] }, { "800 7", e[25] },
				{ "999 9", e[31] }, { "215 9", e[13] }, { "216 9", e[14] }, { "217 9", e[15] }, { "201 9", e[30] },
				{ "210 9", e[38] }, { "208 9", e[27] } };
		// Each case pairs a server line with the expected text. For example, "500 5" and "910 5"
		// both give e[3], and the unknown 999 gives e[31].
		for (int i = 0; i < cases.length; i++) {
			assertEquals(cases[i][0], cases[i][1], shownFor(cases[i][0]));
		}
		// ignored: a 403, and a 913 (not allowed when hidden)
		assertNull(shownFor("403 9"));
		assertNull(shownFor("913 9"));
	}
}
