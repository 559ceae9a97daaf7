package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import stubs.MsnStub;
import xmsn.MsnMIDlet;

/**
 * Test driver: starts the stubs and the real MIDlet in-process under MicroEmulator's Headless (the
 * test and the MIDlet share classes and statics), then works it through the canvas's keys, the
 * menu and the forms' commands, as a user would.
 */
public final class Phone {
	public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static MsnStub stub;

	/** Starts the stubs (once per JVM) and the MIDlet, and waits for the account screen. */
	public static MsnController start() throws Exception {
		// The stub stays up for the rest of the JVM, so its in-memory account changes carry over
		// from one test class to the next.
		if (stub == null) {
			// Port 0 takes free ports for the NS, SB and HTTP servers and the tunnel. With no
			// latest version, the update check always answers OK.
			useStub(MsnStub.start("stubs/accounts.txt", null, 0, 0, 0));
		}
		AccountStore.controllers = null; // a MIDlet that ran before must not pass for the new one
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", System.getProperty("jad", "target/xmsn.jad"),
				"xmsn.MsnMIDlet" });
		waitScreen(31);
		return app();
	}

	/**
	 * Points the app at a stub on free ports: the host names already resolve to this machine
	 * (the hosts file in Surefire's argLine); the ports are set here, so a running stub or
	 * another test run does not get in the way.
	 */
	public static void useStub(MsnStub s) throws Exception {
		stub = s;
		// serverAddress is private and static, so it is set by reflection before the MIDlet first
		// connects.
		Field f = MsnClient.class.getDeclaredField("serverAddress");
		f.setAccessible(true);
		f.set(null, "messenger.hotmail.com:" + s.nsPort());
		System.setProperty("http.proxyPort", String.valueOf(s.httpPort()));
		System.setProperty("https.proxyPort", String.valueOf(s.tunnelPort()));
	}

	/** Starts the app again as the phone does after an exit, on the same record store. */
	public static MsnController restart() throws Exception {
		// No new Headless.main here, so the display and the "msn" record store from start() stay
		// in use.
		MsnMIDlet.core = new AccountStore();
		MsnMIDlet.core.init();
		waitScreen(31);
		return app();
	}

	/**
	 * Adds an account on the selected empty slot of the account screen: FIRE, "Other e-mail
	 * address", Next, the address and password, Save, and OK on the security alert when the
	 * password is kept.
	 */
	public static void addAccount(String email, String password, boolean savePassword) throws Exception {
		key(FIRE);
		waitFor("the sign-in-as form", new Check() {
			public boolean ok() {
				// The form can be shown before its choice exists, so both conditions are polled.
				return shown() == app().gameScreen.form && app().gameScreen.primaryChoice != null;
			}
		});
		app().gameScreen.primaryChoice.setSelectedIndex(2, true);
		command(app().gameScreen.nextCommand);
		GameScreen g = app().gameScreen;
		g.textField.setString(email);
		g.valueField.setString(password);
		g.secondaryChoice.setSelectedIndex(0, savePassword);
		command(g.saveAccountCommand);
		if (savePassword) {
			command(g.confirmSaveCommand);
		}
	}

	/** Adds the account on the first slot and signs in with it, accepting the terms of use. */
	public static void signIn(String email, String password) throws Exception {
		addAccount(email, password, true);
		waitScreen(31);
		// The right soft key signs in with the chosen slot. The terms must then be accepted before
		// screen 15 shows.
		key(RIGHT_SOFT);
		command(app().gameScreen.acceptCommand);
		waitScreen(15);
	}

	public static MsnController app() {
		// Only the first controller is driven. It is null until a MIDlet has started after start()
		// cleared the array.
		return AccountStore.controllers[0];
	}

	public static int screen() {
		return ((Integer) get(app(), "currentScreen")).intValue();
	}

	public static void waitScreen(int screen) throws InterruptedException {
		waitFor("screen " + screen, new Check() {
			public boolean ok() {
				// The null checks matter because start() clears controllers before the MIDlet sets
				// them again.
				return AccountStore.controllers != null && app() != null && screen() == screen
						&& shown() == app().gameScreen;
			}
		});
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(String what, Check check) throws InterruptedException {
		// Polls every 50 ms for up to 20 s. An exception counts as "not yet" and the last one is
		// added to the timeout message.
		long end = System.currentTimeMillis() + 20000;
		Throwable last = null;
		while (System.currentTimeMillis() < end) {
			try {
				if (check.ok()) {
					return;
				}
			} catch (Throwable e) {
				last = e;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + (last == null ? "" : ": " + last));
	}

	/** Waits for the alert queue's screen to show the alert of type {@code value}. */
	public static void waitAlert(final int value) throws InterruptedException {
		waitFor("alert " + value, new Check() {
			public boolean ok() {
				// The alert queue draws on a GameScreen of its own, which is why it must not be
				// the app's one.
				return shown() instanceof GameScreen && shown() != app().gameScreen
						&& MsnController.eventQueue.currentValue() == value;
			}
		});
	}

	/** A key released on the canvas that is shown (the app's own or the alert queue's). */
	public static void key(int keyCode) {
		((GameScreen) shown()).keyPressed(keyCode);
		((GameScreen) shown()).keyReleased(keyCode);
	}

	/** Chooses the command bound to action {@code c} from the canvas's menu, as the left soft key does. */
	public static void menu(char c) {
		GameScreen g = app().gameScreen;
		for (int i = 0; i < g.keyCount; i++) {
			if (TextUtil.toChar(g.keyList[i]) == c) {
				app().handleSoftKey(g.keyList[i], 0);
				return;
			}
		}
		throw new AssertionError("no menu command " + (int) c + " on screen " + screen());
	}

	/** Presses a command of the form, list or alert that is on the display. */
	public static void command(Command command) {
		// The displayable on screen is passed as the source, as a real press would pass it.
		Displayable d = TextUtil.getDisplay().getCurrent();
		((javax.microedition.lcdui.CommandListener) app()).commandAction(command, d);
	}

	public static Displayable shown() {
		return TextUtil.getDisplay().getCurrent();
	}

	/** A private field of an object, or a private static one of a class. */
	public static Object get(Object o, String name) {
		try {
			// getDeclaredField looks only in the class itself, so a field inherited from a
			// superclass is not found.
			Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o instanceof Class ? null : o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
