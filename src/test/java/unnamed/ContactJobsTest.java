package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.MsnStub;

/**
 * The contact-list jobs through the app as MsnMIDlet starts it, signed in as Alice against
 * the stub, with Bob and other users as peers. The methods run in order on the same signed-in app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactJobsTest {
	static final String ALICE = "alice@example.com", BOB = "bob@example.com", CAROL = "carol@example.com";
	static Peer bob;

	/** The stub's accounts, plus Dave and Erin, who have nobody in their lists yet. */
	@BeforeClass
	public static void signIn() throws Exception {
		File accounts = File.createTempFile("accounts", ".txt");
		accounts.deleteOnExit();
		Files.write(accounts.toPath(), (new String(Files.readAllBytes(new File("stubs/accounts.txt").toPath()), "UTF-8")
				+ "dave@example.com | dave1 | Dave Brown | | | |\nerin@example.com | erin1 | Erin Gray | | | |\n").getBytes("UTF-8"));
		Phone.useStub(MsnStub.start(accounts.getPath(), null, 0, 0, 0));
		Phone.start();
		bob = new Peer(BOB, "bob1");
		Phone.signIn(ALICE, "alice1");
		waitList("Online", BOB); // from the ILN at sign-in
	}

	@Test
	public void a_contactListViews() throws Exception {
		// Online/Offline: Bob online, offered Chat and Block; his icon follows his status
		assertEquals(1, icon(BOB));
		assertTrue(keys().contains("\u00c9") && keys().contains("\u00b6") && !keys().contains("\u00bb"));
		assertEquals('\u0006', TextUtil.toChar(Phone.app().gameScreen.centerKey));
		bob.status("BSY");
		bob.send("PRP MFN Bobby");
		Phone.waitFor("Bob busy, renamed", () -> icon(BOB) == 4 && "Bobby".equals(items(listView())[contacts().indexOf(BOB)]));
		// Carol, blocked, signs in and out: she moves between the views live
		Peer carol = new Peer(CAROL, "carol1");
		waitList("Online", BOB, CAROL);
		carol.signOut();
		waitList("Online", BOB);
		Phone.key(Phone.RIGHT);
		waitList("Offline", CAROL);
		assertEquals(2 | 0x20000, icon(CAROL));
		Phone.waitFor("Unblock and no Chat for Carol", () -> keys().contains("\u00bb") && !keys().contains("\u00b6")
				&& !keys().contains("\u00c9") && Phone.app().gameScreen.centerKey == 0x8000);
		Phone.key(Phone.RIGHT);
		Phone.waitScreen(26);
		Phone.key(Phone.LEFT);
		waitList("Offline", CAROL);
		Phone.key(Phone.LEFT);
		waitList("Online", BOB);
		// Groups: one group a page, past the last to the conversations
		view(1);
		waitList(Strings.mainStrings[0][133]); // the default group: nobody
		Phone.key(Phone.RIGHT);
		waitList("Friends", BOB);
		Phone.key(Phone.RIGHT);
		waitList("Work", CAROL);
		Phone.key(Phone.RIGHT);
		Phone.waitScreen(26);
		Phone.key(Phone.RIGHT);
		waitList(Strings.mainStrings[0][133]);
		// Groups & Online: the groups' online contacts, then everyone offline
		view(2);
		waitList(Strings.mainStrings[0][133]);
		Phone.key(Phone.RIGHT);
		waitList("Friends", BOB);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		waitList("Offline", CAROL);
		view(0);
		waitList("Online", BOB);
	}

	@Test
	public void b_myStatus() throws Exception {
		Phone.menu('\u0007');
		Phone.waitScreen(19);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN); // Be right back
		Phone.key(Phone.FIRE);
		Phone.waitScreen(15);
		Phone.waitFor("BRB at the stub", () -> "BRB".equals(Phone.stub.status(ALICE)));
		bob.waitLine("NLN BRB " + ALICE);
	}

	@Test
	public void c_displayName() throws Exception {
		Phone.menu('\u000b');
		Phone.waitScreen(8);
		Phone.key(Phone.FIRE); // "My display name"
		assertEquals("Alice Smith", Phone.app().gameScreen.textField.getString());
		Phone.app().gameScreen.textField.setString("Alice W");
		Phone.command(Phone.app().gameScreen.okCommand);
		Phone.waitFor("the new name at the stub", () -> "Alice W".equals(Phone.stub.displayName(ALICE)));
		assertEquals(1, count("PRP"));
		Phone.waitScreen(8);
		assertEquals("Alice W", items(listView())[1]);
		bob.waitLine("NLN BRB " + ALICE + " Alice%20W");
		// an empty name is refused: nothing is sent
		Phone.key(Phone.FIRE);
		Phone.app().gameScreen.textField.setString("");
		Phone.command(Phone.app().gameScreen.okCommand);
		Phone.waitScreen(8);
		assertEquals(1, count("PRP"));
		assertEquals("Alice W", items(listView())[1]);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(15);
	}

	@Test
	public void d_addContact() throws Exception {
		addContact("zoe@example.com");
		Phone.waitAlert(998);
		assertEquals("zoe@example.com " + Strings.mainStrings[0][191], alert().label);
		assertEquals(1, Phone.stub.lists(ALICE, "zoe@example.com") & 1);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitScreen(15);
		show("Offline");
		waitList("Offline", CAROL, "zoe@example.com");
		// already in the list: the code's alert, nothing sent
		int adc = count("ADC");
		addContact(BOB);
		Phone.waitAlert(998);
		assertEquals(" " + Strings.errorStrings[0][37], alert().label);
		assertEquals(adc, count("ADC"));
		Phone.key(Phone.LEFT_SOFT);
		// an invalid address: the error screen
		addContact("zoe@");
		Phone.waitScreen(22);
		assertEquals(Strings.mainStrings[0][86], Phone.get(Phone.app(), "errorNote"));
		assertEquals(adc, count("ADC"));
		Phone.key(Phone.RIGHT_SOFT);
		waitList("Offline", CAROL, "zoe@example.com");
		// Dave adds Alice: Accept adds him back; Erin does too: Reject does not
		new Peer("dave@example.com", "dave1").send("ADC FL N=" + ALICE + " F=" + ALICE);
		Phone.waitAlert(999);
		assertEquals("dave@example.com " + Strings.signInStrings[0][24], alert().label);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitAlert(998);
		assertEquals(1, Phone.stub.lists(ALICE, "dave@example.com") & 1);
		Phone.key(Phone.LEFT_SOFT);
		show("Online");
		waitList("Online", BOB, "dave@example.com"); // Dave is online
		new Peer("erin@example.com", "erin1").send("ADC FL N=" + ALICE + " F=" + ALICE);
		Phone.waitAlert(999);
		Phone.key(Phone.RIGHT_SOFT);
		waitList("Online", BOB, "dave@example.com");
		assertEquals(8, Phone.stub.lists(ALICE, "erin@example.com"));
		assertFalse(MsnClient.isKnown("erin@example.com"));
	}

	@Test
	public void e_deleteContact() throws Exception {
		select("zoe@example.com");
		Phone.menu('\t');
		Phone.waitFor("the delete form", () -> Phone.shown() == Phone.app().gameScreen.form);
		Phone.app().gameScreen.primaryChoice.setSelectedIndex(0, true); // Block this person
		Phone.command(Phone.app().gameScreen.okCommand);
		Phone.waitAlert(994);
		assertEquals(4, Phone.stub.lists(ALICE, "zoe@example.com"));
		Phone.key(Phone.LEFT_SOFT);
		waitList("Offline", CAROL);
		assertTrue(MsnClient.isBlocked("zoe@example.com"));
		// without the tick: only deleted
		select("dave@example.com");
		Phone.menu('\t');
		Phone.waitFor("the delete form", () -> Phone.shown() == Phone.app().gameScreen.form);
		Phone.command(Phone.app().gameScreen.okCommand);
		Phone.waitAlert(994);
		assertEquals(2 | 8, Phone.stub.lists(ALICE, "dave@example.com"));
		Phone.key(Phone.LEFT_SOFT);
		waitList("Online", BOB);
	}

	@Test
	public void f_blockAndUnblock() throws Exception {
		select(BOB);
		Phone.menu('\u00b6');
		Phone.waitAlert(991);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitAlert(993);
		assertEquals(1 | 4 | 8, Phone.stub.lists(ALICE, BOB));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("Bob marked blocked", () -> icon(BOB) == (4 | 0x20000) && keys().contains("\u00bb"));
		assertFalse(keys().contains("\u00b6"));
		// Bob sees Alice signed off, and his call doesn't reach her
		bob.waitLine("FLN " + ALICE);
		Thread call = new Thread() {
			public void run() {
				try {
					bob.call(ALICE);
				} catch (Throwable e) {
					// no JOI: refused
				}
			}
		};
		call.setDaemon(true);
		call.start();
		bob.waitLine("217 ");
		Phone.menu('\u00bb');
		Phone.waitAlert(990);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitAlert(992);
		assertEquals(1 | 2 | 8, Phone.stub.lists(ALICE, BOB));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("Bob unblocked", () -> icon(BOB) == 4 && keys().contains("\u00b6"));
		bob.waitLine("NLN BRB " + ALICE);
	}

	@Test
	public void g_contactInfoAndRefresh() throws Exception {
		select(BOB);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(34);
		assertEquals(Arrays.asList("Nickname", "Bobby", "E-mail address", BOB, "Status", "Busy"),
				Arrays.asList(items(listView())));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(15);
		Phone.menu('\u00b9');
		Phone.waitAlert(995);
		Phone.waitAlert(898);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitScreen(15);
		// a stale connection (the keep-alive watchdog expired): the troubleshooting help, and
		// the list's menu without the contact commands until a line comes in again
		TimeoutWatchdog watchdog = ((MsnClient) Phone.app().client).keepAlive;
		watchdog.expired = true;
		Phone.menu('\u00b9');
		Phone.waitAlert(899);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitAlert(896);
		assertEquals(Strings.helpTexts[0][1][13], alert().label);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitAlert(899);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitScreen(15);
		assertFalse(keys().contains("\u00b9"));
		watchdog.touch();
		Phone.waitFor("Refresh offered again", () -> keys().contains("\u00b9") && keys().contains("\b"));
	}

	// ---- helpers

	/** Menu -> Add contact -> "Other e-mail address" -> Next -> the address -> OK. */
	private static void addContact(String email) throws Exception {
		Phone.menu('\b');
		GameScreen g = Phone.app().gameScreen;
		g.primaryChoice.setSelectedIndex(2, true);
		Phone.command(g.nextCommand);
		g.textField.setString(email);
		Phone.command(g.addContactCommand);
	}

	/** Preferences -> Contact view (the last row) -> the view -> Save. */
	private static void view(int mode) throws Exception {
		Phone.menu('\u000b');
		Phone.waitScreen(8);
		for (int i = 0; i < 5; i++) {
			Phone.key(Phone.DOWN);
		}
		while (listView().getValues()[5] != mode) {
			Phone.key(Phone.RIGHT);
		}
		Phone.menu('\u000e');
		Phone.waitScreen(15);
	}

	/** Steps through the views to the one that lists the contact and moves the cursor onto it. */
	private static void select(final String email) throws Exception {
		Phone.waitFor("the contact list", () -> Phone.shown() == Phone.app().gameScreen);
		for (int i = 0; i < 5 && (Phone.screen() != 15 || !contacts().contains(email)); i++) {
			Phone.key(Phone.RIGHT);
		}
		for (int i = 0; i < 30 && listView().getSelectedIndex() != contacts().indexOf(email); i++) {
			Phone.key(listView().getSelectedIndex() < contacts().indexOf(email) ? Phone.DOWN : Phone.UP);
		}
		assertEquals(contacts().indexOf(email), listView().getSelectedIndex());
	}

	/** Steps through the views to the one titled so. */
	private static void show(String title) throws Exception {
		Phone.waitFor("the contact list", () -> Phone.shown() == Phone.app().gameScreen);
		for (int i = 0; i < 5 && (Phone.screen() != 15 || !title.equals(Phone.get(Phone.app().gameScreen, "topBarText"))); i++) {
			Phone.key(Phone.RIGHT);
		}
	}

	private static void waitList(final String title, final String... emails) throws Exception {
		Phone.waitFor(title + " " + Arrays.toString(emails), () -> Phone.screen() == 15
				&& title.equals(Phone.get(Phone.app().gameScreen, "topBarText"))
				&& contacts().containsAll(Arrays.asList(emails)) && contacts().size() == emails.length);
	}

	private static Vector contacts() {
		return (Vector) Phone.get(Phone.app(), "listItems");
	}

	private static ListBox listView() {
		return (ListBox) Phone.get(Phone.app(), "listView");
	}

	private static String[] items(ListBox list) {
		return (String[]) Phone.get(list, "items");
	}

	private static int icon(String email) {
		return ((int[]) Phone.get(listView(), "icons"))[contacts().indexOf(email)];
	}

	/** The menu's commands as a string of their action characters. */
	private static String keys() {
		GameScreen g = Phone.app().gameScreen;
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < g.keyCount; i++) {
			b.append(TextUtil.toChar(g.keyList[i]));
		}
		return b.toString();
	}

	private static int count(String command) {
		int n = 0;
		for (String line : Phone.stub.received()) {
			n += line.startsWith("NS " + ALICE + ": " + command + " ") ? 1 : 0;
		}
		return n;
	}

	private static ItemInfo alert() throws Exception {
		Method find = MessageQueue.class.getDeclaredMethod("findById", int.class);
		find.setAccessible(true);
		return (ItemInfo) find.invoke(MsnController.eventQueue, MsnController.eventQueue.currentId);
	}
}
