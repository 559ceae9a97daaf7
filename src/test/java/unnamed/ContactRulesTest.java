package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.MsnStub;

/**
 * The rules the contact jobs rest on: the list masks and the moves between MsnClient's online,
 * offline and pending tables (Ann signed in to the stub, with a contact of each kind), TokenRecord on
 * each line form, the key binding and removal in GameScreen, and the canvas and list widgets.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactRulesTest {
	static final String ANN = "ann@example.com", BOB = "bob@example.com", CAT = "cat@example.com",
			DAN = "dan@example.com", ZED = "zed@example.com";

	/**
	 * Ann's lists: Bob (FL in Friends, RL), Cat (FL, no group), Dan (AL and RL only), Zed (BL only).
	 * Cat is online before Ann signs in.
	 */
	@BeforeClass
	public static void signIn() throws Exception {
		File accounts = File.createTempFile("accounts", ".txt");
		accounts.deleteOnExit();
		Files.write(accounts.toPath(), ("ann@example.com | ann1 | Ann Lee | Friends | bob@example.com/Friends,cat@example.com | dan@example.com | zed@example.com\n"
				+ "bob@example.com | bob1 | Bob Jones | | ann@example.com | |\n"
				+ "cat@example.com | cat1 | Cat Ray | | | |\n"
				+ "dan@example.com | dan1 | Dan Fox | | ann@example.com | |\n"
				+ "zed@example.com | zed1 | Zed Moe | | | |\n").getBytes("UTF-8"));
		Phone.useStub(MsnStub.start(accounts.getPath(), null, 0, 0, 0));
		Phone.start();
		new Peer(CAT, "cat1");
		Phone.signIn(ANN, "ann1");
	}

	@Test
	public void a_listMasksPlaceTheSyncedContacts() throws Exception {
		Phone.waitFor("Cat online from ILN", () -> table("onlineContacts").containsKey(CAT));
		assertEquals(1, status(CAT));
		assertArrayEquals(new byte[] { 0 }, groups(CAT)); // no group: the default one
		assertEquals(1, mask(CAT));
		assertEquals(2, status(BOB)); // offline
		assertTrue(table("offlineContacts").containsKey(BOB));
		assertArrayEquals(new byte[] { 1 }, groups(BOB)); // Friends
		assertEquals(1 | 8, mask(BOB));
		assertFalse(MsnClient.isBlocked(BOB));
		// BL only: kept aside as pending, blocked, not shown
		assertEquals(-1, ((Byte) record(ZED).elementAt(2)).byteValue());
		assertTrue(table("pendingContacts").containsKey(ZED) && MsnClient.isBlocked(ZED) && !MsnClient.isKnown(ZED));
		// AL and RL only: nowhere
		assertNull(record(DAN));
	}

	@Test
	public void b_presenceMovesBetweenOnlineAndOffline() throws Exception {
		Peer bob = new Peer(BOB, "bob1");
		Phone.waitFor("Bob online from NLN", () -> table("onlineContacts").containsKey(BOB) && status(BOB) == 1);
		assertFalse(table("offlineContacts").containsKey(BOB));
		assertEquals("Bob Jones", MsnClient.getNickname(BOB));
		bob.send("PRP MFN Bobby");
		bob.status("AWY");
		Phone.waitFor("Bob away, renamed", () -> status(BOB) == 7 && "Bobby".equals(MsnClient.getNickname(BOB)));
		assertTrue(table("onlineContacts").containsKey(BOB));
		bob.signOut();
		Phone.waitFor("Bob offline from FLN", () -> table("offlineContacts").containsKey(BOB) && status(BOB) == 2);
		assertFalse(table("onlineContacts").containsKey(BOB));
		assertEquals(1 | 8, mask(BOB));
	}

	@Test
	public void c_deleteBlockAndAddMoveThroughPending() throws Exception {
		MsnClient client = (MsnClient) Phone.app().client;
		// delete: out of the shown tables into pending; add back: shown again, offline until NLN
		client.setBlocked(BOB, true);
		client.deleteContact(CAT);
		assertTrue(table("pendingContacts").containsKey(CAT) && !MsnClient.isKnown(CAT));
		Phone.waitFor("Cat off Ann's FL", () -> (Phone.stub.lists(ANN, CAT) & 1) == 0);
		client.requestContact(CAT);
		Phone.waitFor("Cat back, online", () -> table("onlineContacts").containsKey(CAT) && status(CAT) == 1);
		assertFalse(table("pendingContacts").containsKey(CAT));
		assertEquals(3, mask(CAT) & 3);
		// block (answered before Cat's lines) and unblock: the BL and AL bits swap
		assertEquals(4, Phone.stub.lists(ANN, BOB) & 6);
		assertTrue(MsnClient.isBlocked(BOB) && (mask(BOB) & 2) == 0);
		client.setBlocked(BOB, false);
		Phone.waitFor("Bob allowed at the stub", () -> (Phone.stub.lists(ANN, BOB) & 6) == 2);
		assertTrue(!MsnClient.isBlocked(BOB) && (mask(BOB) & 2) != 0);
		// a blocked one added: FL only, and still blocked
		client.requestContact(ZED);
		Phone.waitFor("Zed shown", () -> table("offlineContacts").containsKey(ZED));
		assertFalse(table("pendingContacts").containsKey(ZED));
		assertTrue(MsnClient.isBlocked(ZED));
		assertEquals(1 | 4, Phone.stub.lists(ANN, ZED));
	}

	@Test
	public void d_keysAreBoundRemovedAndPutBack() throws Exception {
		GameScreen g = new GameScreen(false);
		g.addCommandKey('a', (byte) 1);
		g.addCommandKey('b', (byte) 1);
		g.addCommandKey('c', (byte) 1);
		g.addCommandKey('x', (byte) 2);
		g.addCommandKey('y', (byte) 4);
		assertEquals("abc", keys(g));
		assertEquals('x', TextUtil.toChar(g.centerKey));
		assertEquals('y', TextUtil.toChar(g.rightKey));
		// removeCommandKey removes only the key of that type
		g.removeCommandKey('b', (byte) 1);
		g.removeCommandKey('q', (byte) 1);
		g.removeCommandKey('y', (byte) 2);
		assertEquals("ac", keys(g));
		assertEquals(0x8000, g.keyList[2]);
		assertEquals('x', TextUtil.toChar(g.centerKey));
		g.removeCommandKey('x', (byte) 2);
		g.removeCommandKey('y', (byte) 4);
		assertEquals(0x8000, g.centerKey);
		assertEquals(0x8000, g.rightKey);
		// insertKey puts a key back at its place, once
		g.insertKey('b', 1);
		g.insertKey('b', 0);
		g.insertKey('d', 3);
		assertEquals("abcd", keys(g));
		// with the app as controller: never-offered keys, and contact keys while the connection is stale
		g.controller = Phone.app();
		g.addCommandKey('N', (byte) 1);
		g.addCommandKey('\b', (byte) 1);
		assertEquals("abcd\b", keys(g));
		TimeoutWatchdog watchdog = ((MsnClient) Phone.app().client).keepAlive;
		watchdog.expired = true;
		try {
			g.addCommandKey('\t', (byte) 1);
			g.insertKey('\u00b6', 0);
			g.addCommandKey('\u000b', (byte) 1);
		} finally {
			watchdog.expired = false;
		}
		assertEquals("abcd\b\u000b", keys(g));
		// a release whose press went to the screen shown before (a form's OK) does nothing
		GameScreen shown = Phone.app().gameScreen;
		shown.keyReleased(Phone.LEFT_SOFT);
		assertFalse(shown.isMenuOpen());
		shown.keyPressed(Phone.LEFT_SOFT);
		shown.keyReleased(Phone.LEFT_SOFT);
		assertTrue(shown.isMenuOpen());
		shown.keyPressed(Phone.RIGHT_SOFT);
		shown.keyReleased(Phone.RIGHT_SOFT);
		assertFalse(shown.isMenuOpen());
	}

	@Test
	public void e_tokenRecordReadsEachLineForm() {
		TokenRecord t = new TokenRecord();
		// LST: full, FL without groups, BL only (no F=, no C=)
		t.setLine("LST N=a@b F=Nick%20A C=guid-a 11 g1,g2");
		assertEquals("a@b", t.getAddress());
		assertEquals("Nick%20A", t.getNickOrAddress());
		assertEquals("guid-a", t.getGuid());
		assertEquals(11, t.getListMask());
		assertTrue(t.isInForwardList() && !t.isInBlockList());
		assertArrayEquals(new String[] { "g1", "g2" }, t.getGroupIds());
		t.setLine("LST N=c@d F=c@d C=guid-c 9");
		assertNull(t.getGroupIds());
		assertEquals(9, t.getListMask());
		t.setLine("LST N=x@y 4");
		assertEquals(4, t.getListMask());
		assertTrue(t.isInBlockList() && !t.isInForwardList());
		assertEquals("", t.getGuid());
		assertEquals("x@y", t.getNickOrAddress());
		assertNull(t.getGroupIds());
		// ADC: FL reply, AL/BL echo, RL from the server
		t.setLine("ADC 23 FL N=new@x F=New%20One C=guid-n");
		assertEquals("FL", t.getField2());
		assertEquals("new@x", t.getAddress());
		assertEquals("New%20One", t.getNick());
		assertEquals("guid-n", t.getGuid());
		assertEquals(23, t.getFirstLong());
		t.setLine("ADC 24 BL N=new@x");
		assertEquals("BL", t.getField2());
		assertEquals("new@x", t.getAddress());
		assertEquals("", t.getGuid());
		t.setLine("ADC 0 RL N=fan@x F=Fan");
		assertEquals("RL", t.getField2());
		assertEquals("fan@x", t.getAddress());
		t.setLine("ADC 25 FL");
		assertEquals("", t.getAddress());
		// presence
		t.setLine("ILN 15 BSY f@x Friend%20One 268435492");
		assertEquals("f@x", t.getThirdField());
		assertEquals(4, t.getSecondStatus());
		assertEquals("Friend%20One", t.getFourthField());
		t.setLine("NLN IDL f@x Friend%20Idle 268435492");
		assertEquals("f@x", t.getSecondText());
		assertEquals("Friend%20Idle", t.getThirdText());
		assertEquals(5, t.getFirstStatus());
		assertEquals(-1, t.getFirstLong()); // no trid: not a reply
		t.setLine("FLN f@x");
		assertEquals("f@x", t.getFirstValue());
		// the sign-in lines
		t.setLine("USR 4 TWN S lc=1033,id=507,tpf=x");
		assertEquals("TWN", t.getSecondField());
		assertEquals("lc=1033,id=507,tpf=x", t.getFourthItem());
		t.setLine("USR 5 OK me@x 1 0");
		assertEquals("OK", t.getSecondField());
		t.setLine("SYN 6 12 34 2 1");
		assertEquals(2, t.getContactCount());
		assertEquals(1, t.getGroupCount());
		t.setLine("SYN 6 0 0");
		assertEquals(0, t.getContactCount());
		t.setLine("CHL 0 29409134351025259292");
		assertEquals("29409134351025259292", t.getSecondValue());
		t.setLine("LSG Friends%20Too gid-1");
		assertEquals("Friends%20Too", t.getFirstEntry());
		assertEquals("gid-1", t.getGroupId());
		t.setLine("PRP MFN My%20Nick");
		assertEquals("MFN", t.getFirstText());
		assertEquals("My%20Nick", t.getSecondLabel());
		t.setLine("REM 31 FL guid-a");
		assertEquals(31, t.getFirstLong());
		// switchboard lines
		t.setLine("MSG f@x Friend%20One 129");
		assertEquals("f@x", t.getFieldAt(1));
		assertEquals("129", t.getFieldAt(3));
		assertEquals("", t.getFieldAt(7));
		t.setLine("RNG 11752013 127.0.0.1:1864 CKI 849102291.520491113 f@x Friend%20One");
		assertEquals(11752013, t.getFirstLong());
		assertEquals("11752013", t.getSecondDetail());
		assertEquals("127.0.0.1:1864", t.getFirstDetail());
		assertEquals("849102291.520491113", t.getFourthEntry());
		t.setLine("XFR 21 SB 127.0.0.1:1864 CKI 172.1050.323");
		assertEquals("127.0.0.1:1864", t.getThirdRaw());
		assertEquals("172.1050.323", t.getFifthField());
		t.setLine("JOI f@x Friend%20One");
		assertEquals("f@x", t.getFirstItem());
		assertEquals("Friend One", t.getDecodedField2());
		t.setLine("IRO 1 1 2 f@x Friend%20One");
		assertEquals("f@x", t.getFourthValue());
		t.setLine("BYE f@x");
		assertEquals("f@x", t.getField1());
	}

	/**
	 * A canvas painted before any top bar is set, a tap on its grid before the board image is, and a
	 * cyclic list's keys onto its bottom control (-1) and back.
	 */
	@Test
	public void f_canvasWithoutTopBarAndCyclicList() throws Exception {
		GameScreen g = new GameScreen(false);
		GameScreen.frameImage = null; // as at the first paint
		g.paint(Image.createImage(g.getWidth(), g.getHeight()).getGraphics());
		assertNull(g.errorLines[0]);
		g.setGridMode(true);
		g.pointerPressed(20, 60);
		g.pointerReleased(20, 60);
		SelectionList list = new SelectionList(g.getWidth(), g.getListHeight(), g, (byte) 3, Phone.app(), true, 0, true);
		list.handleKey(Phone.UP);
		assertEquals(-1, list.selectedIndex);
		list.handleKey(Phone.DOWN);
		assertEquals(0, list.selectedIndex);
		assertEquals(1, list.getState((byte) 0));
	}

	// ---- helpers

	private static Hashtable table(String name) {
		return (Hashtable) Phone.get(MsnClient.class, name);
	}

	/** The contact's record, [guid, nick, status, groups, mask, flag], from whichever table holds it. */
	private static Vector record(String email) {
		for (String name : new String[] { "onlineContacts", "offlineContacts", "pendingContacts" }) {
			if (table(name).containsKey(email)) {
				return (Vector) table(name).get(email);
			}
		}
		return null;
	}

	private static int status(String email) {
		return ((Byte) record(email).elementAt(2)).byteValue();
	}

	private static byte[] groups(String email) {
		return (byte[]) record(email).elementAt(3);
	}

	private static int mask(String email) {
		return ((Byte) record(email).elementAt(4)).byteValue();
	}

	private static String keys(GameScreen g) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < g.keyCount; i++) {
			b.append(TextUtil.toChar(g.keyList[i]));
		}
		return b.toString();
	}
}
