package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import xmsn.MsnMIDlet;

public final class AccountStore
{
	private TextCipher codec;
	public static MsnController current;
	public static MsnController[] controllers;
	public static int accountCount = 4;
	public static int allSlots = accountCount;
	public static int defaultLimit = 8;
	public static int lastAccount;
	public static int extraSetting;
	public static int autoSignInSetting;
	public static int soundSetting;
	public static int groupMode;
	public static int autoSignOffSetting;
	public static int vibrateSetting;
	public static String[] msnAccounts = null;
	public static String[] otherAccounts = null;
	private static boolean hasOtherAccount = false;
	private static boolean hasMsnAccount = false;
	public static int fieldCount = 5;

	public AccountStore()
	{
		controllers = new MsnController[1];
		codec = new TextCipher();
	}

	public final void clearSession()
	{
		for (int i = 0; i < controllers.length; i++)
		{
			if (controllers[i].accountLoaded)
			{
				return;
			}
		}
		switchTo(controllers[0]);
	}

	public final void signOutAll()
	{
		MsnController selected;
		for(int i = 0; i < controllers.length; i++) {
			selected = controllers[i];
			if(selected.accountLoaded) {
				selected.signOut();
				selected.showStartScreen();
			}
		}
		switchTo(controllers[0]);
	}

	private boolean loadStore(String storeName)
	{
		boolean ok = true;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			if (rs.getNumRecords() != 3)
			{
				ok = initStore(rs);
			}
			ok = loadRecords(rs);
			rs.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		}
		return ok;
	}

	public final void updateAccount(byte type, int index)
	{
		Vector fields = readSlots((byte) 1, index + 1);
		String name = (String) fields.elementAt(0);
		String password = (String) fields.elementAt(1);
		byte passwordSaved = Byte.parseByte(fields.elementAt(2).toString());
		byte hidden = Byte.parseByte(fields.elementAt(3).toString());
		saveAccount(type, index, passwordSaved, name, password, hidden, (byte) 0);
	}

	public static void paintPages(Graphics g, boolean dimmed)
	{
		int count = controllers.length;
		int j = 0;
		for (; j < count; j++)
		{
			g.translate(18 * j, 0);
			g.setClip(0, 0, 19, 19);
			g.translate(1, 1);
			g.setClip(0, 0, 17, 17);
			if (dimmed && controllers[j] != current && controllers[j].hasUnreadChats())
			{
				g.drawImage(TextUtil.statusIcons, -442, 0, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				int iconIndex;
				if (controllers[j].isConnectionStale())
				{
					iconIndex = 38;
				}
				else
				{
					iconIndex = controllers[j].currentStatusIndex();
				}
				g.drawImage(TextUtil.statusIcons, 0 - 17 * iconIndex, 0, Graphics.TOP | Graphics.LEFT);
			}
			g.translate(-1, -1);
		}

		g.translate(-18 * (j - 1), 0);
	}

	private boolean initStore(RecordStore rs)
	{
		boolean ok = true;
		try
		{
			byte[] empty = "0\u00020\u00020\u00020\u00020\u00020\u00020\u00020\u0002".getBytes();
			rs.addRecord(empty, 0, empty.length);
			byte[] encrypted = codec.encryptString("\u0002\u00020\u00020\u00021\u0002\u0002\u00020\u00020\u00021\u0002\u0002\u00020\u00020\u00021\u0002\u0002\u00020\u00020\u00021\u0002");
			rs.addRecord(encrypted, 0, encrypted.length);
			rs.addRecord(encrypted, 0, encrypted.length);
		}
		catch (RecordStoreException e)
		{
			ok = false;
		}
		return ok;
	}

	private Vector readEntries()
	{
		Vector result = null;
		try
		{
			byte[] raw = accessRecord(true, 1, null);
			String str = new String(raw, "UTF-8");
			result = TextUtil.splitToVector(str, '\u0002');
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return result;
	}

	public final Vector readSlots(byte type, int index)
	{
		Vector all = new Vector(2);
		Vector subset = new Vector(2);
		try
		{
			byte[] raw = accessRecord(true, type + 1, null);
			handleRecord(type, raw);
			String text = new String(raw, "UTF-8");
			all = TextUtil.splitToVector(text, '\u0002');
			if (index == -1)
			{
				all.removeElementAt(0);
				all.removeElementAt(0);
				all.removeElementAt(0);
				all.removeElementAt(0);
				all.removeElementAt(0);
				subset = all;
			}
			else if (index < accountCount)
			{
				int offset = index * fieldCount;
				subset.addElement(all.elementAt(offset));
				subset.addElement(all.elementAt(offset + 1));
				subset.addElement(all.elementAt(offset + 2));
				subset.addElement(all.elementAt(offset + 3));
				subset.addElement(all.elementAt(offset + 4));
			}
			else
			{
				subset = all;
			}
			}catch(Exception e)
		{
		}
		return subset;
	}


	public final void switchToNext(MsnController current)
	{
		int size = controllers.length;
		int foundIndex = size;
		for (int i = 0; i < size; i++)
		{
			if (controllers[i].equals(current))
			{
				foundIndex = i;
				break;
			}
		}

		if (foundIndex >= size - 1)
		{
			foundIndex = 0;
		}
		else
		{
			foundIndex++;
		}
		if (controllers[foundIndex].accountLoaded)
		{
			switchTo(controllers[foundIndex]);
		}
	}

	public static int countAccounts()
	{
		int count = 0;
		for (int i = 0; i < 1; i++)
		{
			if (controllers[i].accountLoaded)
			{
				count++;
			}
		}
		return count;
	}

	public static boolean hasSavedAccount()
	{
		return hasMsnAccount;
	}

	private static boolean isBlankData(byte[] raw)
	{
		boolean allEmpty = true;
		try
		{
			String str = new String(raw, "UTF-8");
			String[] parts = TextUtil.splitByChar(str, '\u0002');
			for (int i = 0; i < accountCount * fieldCount; i += fieldCount)
			{
				if (!parts[i].equals(""))
				{
					allEmpty = false;
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return allEmpty;
	}

	public final void storeLoginFlags()
	{
		if (controllers.length != 1)
		{
			if (connect(1))
			{
				return;
			}
		}
		else
		{
			switchToNext(controllers[0].linkedPage);
		}
	}

	public final boolean connect(int slotIndex)
	{
		int idx = slotIndex - 1;
		if (controllers[idx].accountLoaded)
		{
			switchTo(controllers[idx]);
			controllers[idx].startSignIn();
			saveAccount((byte) slotIndex, -1, (byte) controllers[idx].passwordSaved, controllers[idx].loginName, controllers[idx].loginPassword, (byte) controllers[idx].signInHidden, controllers[idx].signMode);
			return true;
		}
		return false;
	}

	public static void stopAll()
	{
		for (int i = controllers.length - 1; i >= 0; i--)
		{
			controllers[i].onDestroy();
		}
	}

	private boolean loadRecords(RecordStore rs)
	{
		boolean ok = true;
		byte[] raw = null;
		try
		{
			raw = rs.getRecord(1);
			lastAccount = raw[0] - 48;
			extraSetting = raw[2] - 48;
			soundSetting = raw[4] - 48;
			groupMode = raw[6] - 48;
			vibrateSetting = raw[8] - 48;
			autoSignInSetting = raw[10] - 48;
			autoSignOffSetting = raw[12] - 48;
			int lang = raw[14] - 48;
			Strings.setLanguage((byte) lang);
			raw = rs.getRecord(2);
			String decrypted = codec.decryptToString(raw);
			String str = new String(decrypted.getBytes("UTF-8"), "UTF-8");
			msnAccounts = TextUtil.splitByChar(str, '\u0002');
			raw = rs.getRecord(3);
			decrypted = codec.decryptToString(raw);
			str = new String(decrypted.getBytes("UTF-8"), "UTF-8");
			otherAccounts = TextUtil.splitByChar(str, '\u0002');
			hasOtherAccount = false;
			hasMsnAccount = false;
			for (int i = 0; i < 3 * fieldCount + 1; i += fieldCount)
			{
				if (!otherAccounts[i].equals(""))
				{
					hasOtherAccount = true;
				}
				if (!msnAccounts[i].equals(""))
				{
					hasMsnAccount = true;
				}
			}
			if (hasOtherAccount || hasMsnAccount)
			{
				ok = false;
			}
		}
		catch (RecordStoreException e)
		{
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return ok;
	}

	private static void switchTo(MsnController ctrl)
	{
		if (current != ctrl)
		{
			current = ctrl;
			current.onChatResume();
			TextUtil.display.setCurrent(current.gameScreen);
		}
	}

	public final void init()
	{
		try
		{
			TextUtil.statusIcons = Image.createImage("/res/status.png");
			TextUtil.icon = TextUtil.statusIcons;
			TextUtil.emoticonImage = Image.createImage("/res/emoticons.png");
			TextUtil.splashImage = Image.createImage("/res/about.png");
			TextUtil.scrollArrows = Image.createImage("/res/scrollbar_arrows.png");
			TextUtil.watermark = Image.createImage("/res/moto_watermark.png");
		}
		catch (IOException e)
		{
		}
		TextUtil.playTypeSound();
		Strings.loadTable(0);
		Strings.loadTable(1);
		loadStore("msn");
		controllers[0] = new MsnController(MsnMIDlet.instance, this, (byte) 1);
		for (int i = controllers.length - 1; i >= 0; i--)
		{
			controllers[i].startSession();
		}
	}

	private static void handleRecord(int type, byte[] raw)
	{
		switch (type)
		{
			case 1:
				hasMsnAccount = !isBlankData(raw);
				break;
		}
	}

	private final byte[] accessRecord(boolean read, int recordId, byte[] data)
	{
		byte[] result = null;
		try
		{
			RecordStore rs = RecordStore.openRecordStore("msn", true);
			if (read)
			{
				result = rs.getRecord(recordId);
				if (recordId != 1)
				{
					String str = codec.decryptToString(result);
					result = str.getBytes("UTF-8");
				}
			}
			else
			{
				if (recordId != 1)
				{
					String str = new String(data);
					data = codec.encryptString(str);
				}
				rs.setRecord(recordId, data, 0, data.length);
			}

			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		return result;
	}


	public final void saveAccount(byte type, int index, byte passwordSaved, String name, String password, byte hidden, byte signMode)
		{
		if (passwordSaved == 0)
		{
			password = "";
		}
		StringBuffer buf = new StringBuffer(32);
		Vector fields = readSlots(type, allSlots);
		int baseIndex = (index + 1) * fieldCount;
		fields.setElementAt(name, baseIndex);
		fields.setElementAt(password, baseIndex + 1);
		fields.setElementAt(String.valueOf(passwordSaved), baseIndex + 2);
		fields.setElementAt(String.valueOf(hidden), baseIndex + 3);
		fields.setElementAt(String.valueOf(signMode), baseIndex + 4);
		int size = fields.size();
		for (int i = 0; i < size; i++)
		{
			Object field = fields.elementAt(i);
			if (field != null)
			{
				buf.append((String) field).append('\u0002');
			}
		}

		byte[] data = buf.toString().getBytes();
		accessRecord(false, type + 1, data);
		handleRecord(type, data);
	}

	public final void saveSettings(byte account, byte extra, byte sound, byte contactView, byte vibrate, byte autoSignIn, byte autoSignOff)
	{
		StringBuffer sb = new StringBuffer(40);
		byte lang = (byte) Strings.getLanguage();
		sb.append(String.valueOf(account)).append('\u0002').append(String.valueOf(extra)).append('\u0002').append(String.valueOf(sound)).append('\u0002').append(String.valueOf(contactView)).append('\u0002').append(String.valueOf(vibrate)).append('\u0002').append(String.valueOf(autoSignIn)).append('\u0002').append(String.valueOf(autoSignOff)).append('\u0002').append(String.valueOf(lang)).append('\u0002');
		byte[] data = sb.toString().getBytes();
		accessRecord(false, 1, data);
	}

	public final void saveLanguage()
	{
		Vector v = readEntries();
		byte account = Byte.parseByte(v.elementAt(0).toString());
		byte extra = Byte.parseByte(v.elementAt(1).toString());
		byte sound = Byte.parseByte(v.elementAt(2).toString());
		byte contactView = Byte.parseByte(v.elementAt(3).toString());
		byte vibrate = Byte.parseByte(v.elementAt(4).toString());
		byte autoSignIn = Byte.parseByte(v.elementAt(5).toString());
		byte autoSignOff = Byte.parseByte(v.elementAt(6).toString());
		saveSettings(account, extra, sound, contactView, vibrate, autoSignIn, autoSignOff);
	}

	public final void selectAccount(byte target, byte value)
	{
		Vector v = readEntries();
		if (target == 1)
		{
			lastAccount = value;
		}
		else
		{
			extraSetting = value;
		}
		byte sound = Byte.parseByte(v.elementAt(2).toString());
		byte contactView = Byte.parseByte(v.elementAt(3).toString());
		byte vibrate = Byte.parseByte(v.elementAt(4).toString());
		byte autoSignIn = Byte.parseByte(v.elementAt(5).toString());
		byte autoSignOff = Byte.parseByte(v.elementAt(6).toString());
		saveSettings((byte) lastAccount, (byte) extraSetting, sound, contactView, vibrate, autoSignIn, autoSignOff);
	}
}
