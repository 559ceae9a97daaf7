package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import xmsn.MsnMIDlet;

/** The rules under the preferences, language and help jobs. */
public class PrefsRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start(); // the record store and the fonts of the emulated phone
	}

	/**
	 * Record 1 holds lastAccount, extraSetting, Sound, Contact view, Vibrate, Automatic sign-in,
	 * Automatic sign-off and the language, each a digit and a \u0002; selectAccount and saveLanguage
	 * rewrite one of them and keep the others.
	 */
	@Test
	public void settingsRecordAsSavedAndLoaded() throws Exception {
		AccountStore store = MsnMIDlet.core;
		Strings.setLanguage(1);
		store.saveSettings((byte) 2, (byte) 1, (byte) 1, (byte) 2, (byte) 0, (byte) 1, (byte) 6);
		assertEquals("2\u00021\u00021\u00022\u00020\u00021\u00026\u00021\u0002", settingsRecord());

		AccountStore.lastAccount = AccountStore.extraSetting = AccountStore.soundSetting = AccountStore.groupMode = 9;
		AccountStore.vibrateSetting = AccountStore.autoSignInSetting = AccountStore.autoSignOffSetting = 9;
		Strings.setLanguage(0);
		Method load = AccountStore.class.getDeclaredMethod("loadRecords", RecordStore.class);
		load.setAccessible(true);
		RecordStore rs = RecordStore.openRecordStore("msn", false);
		load.invoke(store, rs);
		rs.closeRecordStore();
		assertEquals("2 1 1 2 0 1 6 1", AccountStore.lastAccount + " " + AccountStore.extraSetting + " "
				+ AccountStore.soundSetting + " " + AccountStore.groupMode + " " + AccountStore.vibrateSetting + " "
				+ AccountStore.autoSignInSetting + " " + AccountStore.autoSignOffSetting + " " + Strings.getLanguage());

		store.selectAccount((byte) 1, (byte) 0);
		assertEquals("0\u00021\u00021\u00022\u00020\u00021\u00026\u00021\u0002", settingsRecord());
		Strings.setLanguage(0);
		store.saveLanguage();
		assertEquals("0\u00021\u00021\u00022\u00020\u00021\u00026\u00020\u0002", settingsRecord());
	}

	@Test
	public void languageCodes() {
		String codes = "";
		for (int language = -1; language <= 3; language++) {
			Strings.setLanguage(language);
			codes += Strings.getLanguageCode() + " ";
		}
		Strings.setLanguage(0);
		assertEquals("EN EN TC SC EN ", codes);
	}

	/**
	 * Every help text, in both languages, wrapped as the help screen's TextBlock does: each line fits,
	 * nothing is lost but the spaces the lines broke at, a line ends inside a word only when it holds
	 * no space, and the next word (or character) would not have fitted.
	 */
	@Test
	public void helpTextWrapping() {
		Font font = Font.getDefaultFont();
		int width = Phone.app().gameScreen.getWidth() - ScrollBar.getArrowSize() - 4;
		for (int language = 0; language < 2; language++) {
			String[] texts = Strings.helpTexts[language][1];
			for (int t = 0; t < texts.length; t++) {
				String text = texts[t];
				String[] lines = TextUtil.wrapAllLines(TextUtil.splitLines(text), font, width);
				int pos = 0;
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i], where = language + "/" + t + "/" + i + ": " + line;
					assertTrue(where, text.startsWith(line, pos) && line.length() > 0);
					assertTrue(where, font.stringWidth(line) <= width);
					int end = pos + line.length();
					boolean atSpace = end < text.length() && text.charAt(end) == ' ';
					if (end < text.length()) {
						assertTrue(where, atSpace || line.indexOf(' ') < 0);
						int next = atSpace ? text.indexOf(' ', end + 1) : end + 1;
						assertTrue(where, font.stringWidth(text.substring(pos, next < 0 ? text.length() : next)) > width);
					}
					pos = atSpace ? end + 1 : end;
				}
				assertEquals(text.length(), pos);
			}
		}
	}

	/** With Sound on, a sound of another number ends the thread of the one before. */
	@Test
	public void anotherSoundEndsThePreviousThread() throws Exception {
		AccountStore.soundSetting = 1;
		SoundPlayer sound = new SoundPlayer();
		sound.play(0);
		Thread first = (Thread) Phone.get(sound, "thread");
		sound.play(1);
		first.join(2000);
		AccountStore.soundSetting = 0;
		assertFalse(first.isAlive());
	}

	static String settingsRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("msn", false);
		String s = new String(rs.getRecord(1));
		rs.closeRecordStore();
		return s;
	}
}
