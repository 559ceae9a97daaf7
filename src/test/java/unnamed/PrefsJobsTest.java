package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import xmsn.MsnMIDlet;

/**
 * Preferences, language, help and about, through the app as MsnMIDlet starts it. The methods run
 * in name order on one app: about, help and language on the account screen, then the preferences
 * with their effects, which end signed in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrefsJobsTest {
	/** The lengths of the vibrations the app asked the phone for. */
	static final Vector vibrations = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		final Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("vibrate")) {
							vibrations.addElement(args[0]);
						}
						return m.invoke(device, args);
					}
				}));
	}

	@Test
	public void a_aboutShowsTheVersionFromTheJad() throws Exception {
		Phone.menu('\u0004');
		Phone.waitScreen(7);
		String version = TextUtil.getMidlet().getAppProperty("MIDlet-Version");
		assertNotNull(version);
		assertTrue(drawn().contains("v." + version));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(31);
	}

	@Test
	public void b_helpTopicIsWrappedAndScrolls() throws Exception {
		Phone.menu('\u0003');
		Phone.waitScreen(6);
		for (int i = 0; i < 12; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE); // "Set preferences"
		Phone.waitFor("the topic's text", new Phone.Check() {
			public boolean ok() {
				return Phone.get(Phone.app(), "textPanel") != null;
			}
		});
		String text = Strings.helpTexts[0][1][12];
		assertEquals(text, ((TextBlock) Phone.get(Phone.app(), "textPanel")).text);
		Vector lines = drawn();
		String first = (String) lines.elementAt(0), second = (String) lines.elementAt(1);
		assertTrue(text.startsWith(first + " " + second + " "));
		for (int i = 0; i < 6; i++) {
			assertTrue(Font.getDefaultFont().stringWidth((String) lines.elementAt(i)) < Phone.app().gameScreen.getWidth());
		}
		Phone.key(Phone.DOWN);
		assertEquals(second, drawn().elementAt(0));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(6);
		assertTrue(drawn().contains("Set preferences"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(31);
	}

	@Test
	public void c_languageSwitchesEveryScreenAndIsKept() throws Exception {
		chooseLanguage(1);
		Vector texts = drawn();
		assertTrue(texts.contains("登入偏好")); // the title, "Sign in Prefs."
		assertTrue(texts.contains("選單")); // the soft keys, "Menu"
		assertTrue(texts.contains("登入")); // and "Sign in"
		assertEquals("確定", Phone.app().gameScreen.okCommand.getLabel());
		Phone.menu('\u0003');
		Phone.waitScreen(6);
		assertTrue(drawn().contains("說明")); // "Help"
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(31);

		Strings.setLanguage(0); // what a new VM would start with; the record store holds the choice
		Phone.restart();
		assertEquals(1, Strings.getLanguage());
		assertTrue(drawn().contains("選單"));
		assertEquals("確定", Phone.app().gameScreen.okCommand.getLabel());

		chooseLanguage(0);
		assertTrue(drawn().contains("Menu"));
	}

	@Test
	public void d_preferencesSavedWithTheirSoundVibrateAndView() throws Exception {
		Phone.key(Phone.DOWN); // the account goes on the second slot, which becomes the chosen one
		Phone.signIn("alice@example.com", "alice1");
		Peer bob = new Peer("bob@example.com", "bob1");
		assertTrue(drawn().contains("Online")); // the Online/Offline view
		Phone.menu('\u000b');
		Phone.waitScreen(8);
		// under the display name: Sound ON, Vibrate ON, Automatic sign-in ON, sign-off 5 mins, Groups
		for (int i = 0; i < 5; i++) {
			Phone.key(Phone.DOWN);
			Phone.key(Phone.RIGHT);
		}
		assertTrue(drawn().contains("5 mins"));
		Phone.menu('\u000e');
		Phone.waitFor("the security alert", new Phone.Check() {
			public boolean ok() {
				return Phone.shown() instanceof Alert;
			}
		});
		assertEquals(Strings.signInStrings[0][15], ((Alert) Phone.shown()).getString());
		Phone.command(Phone.app().gameScreen.settingsConfirmCommand);
		Phone.waitScreen(15);
		assertTrue(drawn().contains("default")); // the Groups view, first group

		bob.call("alice@example.com");
		bob.say("hello");
		Phone.waitFor("the vibration and the incoming-message sound", new Phone.Check() {
			public boolean ok() {
				return vibrations.contains(new Integer(500)) && Phone.get(GameScreen.soundPlayer, "player") != null
						&& GameScreen.soundPlayer.playNum == 0;
			}
		});
	}

	@Test
	public void e_automaticSignOffAfterTheIdleTime() throws Exception {
		GameScreen g = Phone.app().gameScreen;
		g.lastActivity = System.currentTimeMillis() - 298000; // 5 mins less 2 s
		Thread.sleep(1000);
		assertTrue(Phone.app().isSignedIn());
		g.lastActivity = System.currentTimeMillis() - 301000;
		Phone.waitScreen(31);
		Phone.waitFor("alice signed out at the stub", new Phone.Check() {
			public boolean ok() {
				return !Phone.stub.isSignedIn("alice@example.com");
			}
		});
	}

	@Test
	public void f_preferencesReadBackAndAutomaticSignInAtStart() throws Exception {
		AccountStore.soundSetting = AccountStore.vibrateSetting = AccountStore.autoSignInSetting = 0;
		AccountStore.autoSignOffSetting = AccountStore.groupMode = AccountStore.lastAccount = 0;
		// a restart as on the phone, where a new VM starts with this static unset
		MsnController.autoSignInDone = false;
		MsnMIDlet.core = new AccountStore();
		MsnMIDlet.core.init();
		Phone.waitFor("the security alert at start", new Phone.Check() {
			public boolean ok() {
				return Phone.shown() instanceof Alert;
			}
		});
		assertEquals("1 1 1 1 1 1", AccountStore.soundSetting + " " + AccountStore.vibrateSetting + " "
				+ AccountStore.autoSignInSetting + " " + AccountStore.autoSignOffSetting + " " + AccountStore.groupMode + " "
				+ AccountStore.lastAccount);
		Phone.command(Phone.app().gameScreen.loginConfirmCommand);
		Phone.waitScreen(15);
		assertTrue(Phone.stub.isSignedIn("alice@example.com"));
		assertFalse(GameScreen.timedOut); // so the idle sign-off can fire again
		assertTrue(drawn().contains("default"));
	}

	@Test
	public void g_connectionLostAlertHelpOpensTroubleshooting() throws Exception {
		((MsnClient) Phone.app().client).keepAlive.expired = true; // the watchdog's mark for a stale line
		Phone.menu('\u00b9'); // Refresh contact list
		Phone.waitAlert(899);
		Phone.key(Phone.RIGHT_SOFT); // Help
		Phone.waitAlert(896);
		Vector texts = drawn();
		assertTrue(texts.contains("Troubleshoot"));
		assertTrue(Strings.helpTexts[0][1][13].startsWith(texts.elementAt(0) + " " + texts.elementAt(1)));
	}

	static void chooseLanguage(int language) throws Exception {
		Phone.menu('\u00c6');
		Phone.waitFor("the language form", new Phone.Check() {
			public boolean ok() {
				return Phone.shown() == Phone.app().gameScreen.form;
			}
		});
		Phone.app().gameScreen.primaryChoice.setSelectedIndex(language, true);
		Phone.command(Phone.app().gameScreen.languageCommand);
		Phone.waitScreen(31);
	}

	/** The texts the canvas on the display draws, in drawing order (text, then title and soft keys). */
	static Vector drawn() {
		final Vector texts = new Vector();
		((GameScreen) Phone.shown()).paint(new Graphics() {
			int tx, ty;

			public void drawString(String s, int x, int y, int a) {
				texts.addElement(s);
			}

			public void drawSubstring(String s, int o, int n, int x, int y, int a) {
				texts.addElement(s.substring(o, o + n));
			}

			public void drawChars(char[] c, int o, int n, int x, int y, int a) {
				texts.addElement(new String(c, o, n));
			}

			public void drawChar(char c, int x, int y, int a) {
			}

			public void clipRect(int x, int y, int w, int h) {
			}

			public void setClip(int x, int y, int w, int h) {
			}

			public int getClipX() {
				return 0;
			}

			public int getClipY() {
				return 0;
			}

			public int getClipWidth() {
				return 1000;
			}

			public int getClipHeight() {
				return 1000;
			}

			public void translate(int x, int y) {
				tx += x;
				ty += y;
			}

			public int getTranslateX() {
				return tx;
			}

			public int getTranslateY() {
				return ty;
			}

			public void setColor(int c) {
			}

			public void setColor(int r, int g, int b) {
			}

			public int getColor() {
				return 0;
			}

			public void setFont(Font f) {
			}

			public Font getFont() {
				return Font.getDefaultFont();
			}

			public void drawImage(Image i, int x, int y, int a) {
			}

			public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int g, int h) {
			}

			public void drawRGB(int[] r, int a, int b, int c, int d, int e, int f, boolean g) {
			}

			public void drawLine(int a, int b, int c, int d) {
			}

			public void drawRect(int a, int b, int c, int d) {
			}

			public void fillRect(int a, int b, int c, int d) {
			}

			public void drawRoundRect(int a, int b, int c, int d, int e, int f) {
			}

			public void fillRoundRect(int a, int b, int c, int d, int e, int f) {
			}

			public void drawArc(int a, int b, int c, int d, int e, int f) {
			}

			public void fillArc(int a, int b, int c, int d, int e, int f) {
			}

			public void fillTriangle(int a, int b, int c, int d, int e, int f) {
			}
		});
		return texts;
	}
}
