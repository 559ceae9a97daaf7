package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import stubs.MsnStub;
import xmsn.MsnMIDlet;

/**
 * The account jobs through the app against the stub, in order on one phone: add an account,
 * sign in, sign out, sign-in errors, default and delete, exit, update.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
	@BeforeClass
	public static void freshPhone() throws Exception {
		Phone.start();
	}

	private static String[][] accounts() {
		return (String[][]) Phone.get(Phone.app(), "accountTable");
	}

	/** Waits until the display shows {@code d} (or a {@code d} when it is a class). */
	private static void waitShown(final Object d) throws InterruptedException {
		Phone.waitFor("display of " + d, new Phone.Check() {
			public boolean ok() {
				return Phone.shown() == d || d instanceof Class && ((Class) d).isInstance(Phone.shown());
			}
		});
	}

	/** The labels of the account screen's three slots. */
	private static String[] labels() {
		return (String[]) Phone.get(Phone.get(Phone.app(), "accountPicker"), "labels");
	}

	@Test
	public void a_addsAnAccount() throws Exception {
		// a bad e-mail, then an empty password: the code's alert, Back to the form, nothing stored
		Phone.addAccount("not-an-email", "alice1", false);
		Phone.waitAlert(111);
		String[] lines = (String[]) Phone.get(Phone.shown(), "displayLines");
		assertEquals("not-an-email", lines[lines.length - 1]);
		Phone.key(Phone.RIGHT_SOFT);
		GameScreen g = Phone.app().gameScreen;
		waitShown(g.form);
		g.textField.setString("alice@example.com");
		g.valueField.setString("");
		Phone.command(g.saveAccountCommand);
		Phone.waitAlert(111);
		Phone.key(Phone.RIGHT_SOFT);
		waitShown(g.form);
		assertEquals("", MsnMIDlet.core.readSlots((byte) 1, 1).elementAt(0));
		// then a good one, password kept: the security alert, and 31 shows it, also after a restart
		g.valueField.setString("alice1");
		g.secondaryChoice.setSelectedIndex(0, true);
		Phone.command(g.saveAccountCommand);
		waitShown(Alert.class);
		Phone.command(g.confirmSaveCommand);
		Phone.waitScreen(31);
		assertEquals("alice@example.com", labels()[0]);
		Phone.restart();
		assertEquals("alice@example.com", labels()[0]);
		assertArrayEquals(new String[] { "alice@example.com", "alice1", "1", "0", "1" }, accounts()[0]);
	}

	@Test
	public void b_signsInAfterTheTermsOfUse() throws Exception {
		Phone.key(Phone.RIGHT_SOFT);
		waitShown(Alert.class);
		Phone.command(Phone.app().gameScreen.declineCommand);
		Phone.waitScreen(31);
		assertTrue(Phone.stub.received().isEmpty()); // no sign-in was tried
		Phone.key(Phone.RIGHT_SOFT);
		waitShown(Alert.class);
		Phone.command(Phone.app().gameScreen.acceptCommand);
		Phone.waitScreen(15);
		Phone.waitFor("alice online", new Phone.Check() {
			public boolean ok() {
				return "NLN".equals(Phone.stub.status("alice@example.com"));
			}
		});
	}

	@Test
	public void c_signsOutWithAChatOpen() throws Exception {
		Peer bob = chatFromBob();
		int outs = outs();
		ChatJobsTest.menu('\f');
		Phone.waitScreen(36);
		Phone.menu('\u007f');
		Phone.waitScreen(31);
		bob.waitLine("FLN alice@example.com");
		assertEquals(outs + 1, outs());
		bob.signOut();
	}

	private static Object errorDetail() {
		return Phone.get(Phone.app(), "errorDetail");
	}

	@Test
	public void d_showsSignInErrors() throws Exception {
		// edit the account (Menu, Sign in Prefs.) to a wrong password: the invalid-password error
		Phone.menu('\u00c5');
		GameScreen g = Phone.app().gameScreen;
		waitShown(g.form);
		assertEquals("alice@example.com", g.textField.getString());
		g.valueField.setString("wrong1");
		Phone.command(g.saveAccountCommand);
		Phone.command(g.confirmSaveCommand);
		Phone.waitScreen(31);
		assertEquals("wrong1", accounts()[0][1]);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(22);
		assertEquals(Strings.errorStrings[0][1], errorDetail());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(31);
		// no server: the no-response error
		ServerSocket closed = new ServerSocket(0);
		Object nsAddress = Phone.get(MsnClient.class, "serverAddress");
		setServer("127.0.0.1:" + closed.getLocalPort());
		closed.close();
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(22);
		assertEquals(Strings.errorStrings[0][3], errorDetail());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(31);
		// a server that does not answer: Cancel on 14 signs out (drops the line) and returns to 31
		ServerSocket silent = new ServerSocket(0);
		setServer("127.0.0.1:" + silent.getLocalPort());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(14);
		Socket line = silent.accept();
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(31);
		line.setSoTimeout(5000);
		while (line.getInputStream().read() >= 0) {
		}
		assertFalse(Phone.app().client.isSignedIn());
		silent.close();
		setServer((String) nsAddress);
	}

	private static void setServer(String address) throws Exception {
		Field f = MsnClient.class.getDeclaredField("serverAddress");
		f.setAccessible(true);
		f.set(null, address);
	}

	private static int picked() {
		return ((SelectionList) Phone.get(Phone.app(), "accountPicker")).selectedIndex;
	}

	@Test
	public void e_choosesTheDefaultAndDeletesAnAccount() throws Exception {
		Phone.key(Phone.DOWN);
		Phone.addAccount("bob@example.com", "bob1", true);
		Phone.waitScreen(31);
		assertEquals(1, picked());
		// FIRE on the filled slot 0 makes it the default
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.restart();
		assertEquals(0, picked());
		Phone.key(Phone.DOWN);
		Phone.menu('k');
		Phone.waitScreen(33);
		Phone.menu('1');
		Phone.waitScreen(31);
		assertEquals(Strings.mainStrings[0][130], labels()[1]); // "Click to add"
		Phone.restart();
		assertEquals(Strings.mainStrings[0][130], labels()[1]);
		assertEquals("alice@example.com", labels()[0]);
	}

	/** Waits for notifyDestroyed: MicroEmulator then runs its launcher in place of the MIDlet. */
	private static void waitEnded() throws InterruptedException {
		Phone.waitFor("the MIDlet to end", new Phone.Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() instanceof Launcher;
			}
		});
	}

	/** Starts the MIDlet again after it ended; a phone's VM would also start with these cleared. */
	private static void newPhone() throws Exception {
		MsnController.exitRequested = false;
		MsnController.browserRequested = false;
		Phone.start();
	}

	private static Peer chatFromBob() throws Exception {
		Peer bob = new Peer("bob@example.com", "bob1");
		bob.call("alice@example.com");
		bob.say("hi");
		Phone.waitFor("the chat", new Phone.Check() {
			public boolean ok() {
				return ((byte[]) Phone.get(Phone.app(), "slotFlags"))[0] == 1;
			}
		});
		return bob;
	}

	@Test
	public void f_exits() throws Exception {
		// from 31: the MIDlet ends
		Phone.menu('\u0001');
		waitEnded();
		// from the contact list with a chat open: confirm, sign out, end (a new phone: RMS is in memory)
		newPhone();
		Phone.signIn("alice@example.com", "alice1");
		Peer bob = chatFromBob();
		int outs = outs();
		ChatJobsTest.menu('\u0001');
		Phone.waitScreen(50);
		Phone.menu('\u007f');
		bob.waitLine("FLN alice@example.com");
		waitEnded();
		assertEquals(outs + 1, outs());
		bob.signOut();
	}

	@Test
	public void g_offersTheUpdate() throws Exception {
		Phone.stub.stop();
		Phone.useStub(MsnStub.start("stubs/accounts.txt", "1.0.1", 0, 0, 0));
		final String[] asked = new String[1];
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				asked[0] = text;
			}
		});
		newPhone();
		Phone.addAccount("alice@example.com", "alice1", true);
		Phone.waitScreen(31);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.command(Phone.app().gameScreen.acceptCommand);
		// Cancel: on to the contact list
		Phone.waitScreen(47);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(15);
		Phone.menu('\f');
		Phone.waitScreen(31);
		// Download: signs out, then asks the phone to open the URL, and ends
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(47);
		int outs = outs();
		Phone.menu('\u00ad');
		waitEnded();
		assertEquals(outs + 1, outs());
		Phone.waitFor("the platform request", new Phone.Check() {
			public boolean ok() {
				return asked[0] != null;
			}
		});
		assertTrue(asked[0], asked[0].endsWith(" http://gateway.example/download/MSN_1.0.1.jad"));
	}

	private static int outs() {
		int n = 0;
		for (String l : Phone.stub.received()) {
			if (l.trim().equals("NS alice@example.com: OUT")) {
				n++;
			}
		}
		return n;
	}
}
