package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import xmsn.MsnMIDlet;

public final class MsnController implements CommandListener, ItemStateListener {
	private int pendingSelection;
	public static final byte[] emoticonCodes;
	public static final byte[] emoticonOrder;
	private String[] inviteNames;
	private int slotCount;
	private int slotLength;
	public Vector accountRecords;
	private String[][] accountTable;
	private String[] sessionParticipants;
	public int passwordSaved;
	public boolean editingAccount;
	public static boolean loginFailed;
	private boolean blockOnDelete = false;
	private static boolean signInAfterSave;
	public static boolean exitRequested;
	public static boolean browserRequested;
	private boolean securityNoticePending;
	private static boolean accountJustSaved;
	private int contentAnchor;
	private int contentHeight;
	public static boolean logoutPending;
	private static int inputWidth;
	public static InputForm chatScreen = null;
	private int activeSlot;
	private int[] slotBytes;
	private int currentScreen;
	private DataSource[] slotContacts;
	public ContactEntry pendingContact;
	private int selectedRecord;
	public int accountIndex;
	public int editSlot;
	private String errorTitle;
	private String errorDetail;
	private String errorNote;
	private boolean detailsPinned;
	private int settingsReturnScreen;
	private byte[] slotFlags;
	private byte viewIndex;
	private int selectedItem;
	private int statusPick;
	private int contactDetailIndex;
	public MessengerClient client;
	public byte defaultStatusCode;
	public int signInHidden;
	public static boolean autoSignInDone = false;
	public boolean accountLoaded;
	private int chatSelection;
	private int rowHint;
	private int selectionHint;
	private String[] slotTexts;
	private int lastErrorCode;
	private ListBox listView;
	private int loginIndex;
	private MsnClient msnClient;
	private ContactEntry[] slotEntries;
	public static boolean confirmFirst = true;
	public ContactEntry[] menuContacts;
	public static MessageQueue eventQueue;
	private int previousScreen;
	private int savedIndex;
	private int savedScroll;
	private Displayable currentDisplay = null;
	public byte signMode;
	private TextBlock textPanel;
	private int[] statusModes;
	private int[] defaultStatusModes;
	private static int addContactStep;
	public static final String[] emoticonTexts;
	public static String lastErrorText;
	public static String downloadUrl;
	public String loginName;
	public String loginPassword;
	public AccountStore accountStore;
	public MsnController linkedPage;
	private int[] slotPositions;
	private Vector[] slotIcons;
	private Vector[] slotLines;
	private Vector listItems;
	public GameScreen gameScreen;
	public SelectionList accountPicker;

	static {
		logoutPending = false;
		exitRequested = false;
		browserRequested = false;
		loginFailed = false;
		addContactStep = 0;
		downloadUrl = null;
		signInAfterSave = false;
		emoticonOrder = new byte[]{0, 1, 13, 2, 3, 22, 4, 5, 6, 7,
				8, 9, 23, 19, 20, 14, 15, 16, 17, 10, 11, 18, 21, 24, 25, 26, 27,
				28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44,
				45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61,
				62, 63, 64, 65, 66, 67, 12, 68, 69};
		emoticonCodes = new byte[]{0, 1, 3, 4, 6, 7, 8, 9, 10, 11,
				19, 20, 67, 2, 15, 16, 17, 18, 21, 13, 14, 22, 5, 12, 23, 24, 25,
				26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42,
				43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59,
				60, 61, 62, 63, 64, 65, 66, 68, 69};
		emoticonTexts = new String[]{":)", ":d", ":-o", ":p",
				":@", ":s", ":$", ":(", ":'(", ":|", ":-#", ":-*", ":[", ";)",
				"+o(", "<:o)", "|-)", "*-)", "^o)", "8o|", "8-|", "8-)", "(h)",
				"(a)", "(l)", "(u)", "(m)", "(@)", "(&)", "(sn)", "(bah)", "(S)",
				"(*)", "(#)", "(r)", "({)", "(})", "(k)", "(f)", "(w)", "(o)",
				"(g)", "(^)", "(p)", "(i)", "(c)", "(t)", "(mp)", "(au)", "(ap)",
				"(co)", "(mo)", "(~)", "(8)", "(pi)", "(so)", "(e)", "(z)", "(x)",
				"(ip)", "(um)", "(y)", "(n)", "(b)", "(d)", "(pl)", "(st)", "(li)",
				"(6)"};
	}

	public MsnController(MIDlet dlet, AccountStore store, byte loadMode) {
		detailsPinned = false;
		loginIndex = -1;
		selectedRecord = 0;
		defaultStatusModes = new int[]{1, 4, 6, 7, 8, 9, 2};
		slotCount = 10;
		activeSlot = -1;
		slotLength = 128;
		loginName = "";
		loginPassword = "";
		passwordSaved = 0;
		signInHidden = 0;
		signMode = 1;
		accountLoaded = false;
		securityNoticePending = true;
		selectionHint = 0;
		rowHint = 0;
		this.pendingSelection = -1;
		chatSelection = 0;
		lastErrorCode = -1;
		this.defaultStatusCode = loadMode;
		this.accountStore = store;
		msnClient = new MsnClient();
		client = msnClient;
		statusModes = defaultStatusModes;
		TextUtil.initialize(dlet);
		currentScreen = 0;
		previousScreen = 0;
		contentAnchor = 0;
		gameScreen = null;
		try {
			slotCount = Integer.parseInt(TextUtil.getMidlet().getAppProperty(
					"MagicCount"));
			slotLength = Integer.parseInt(TextUtil.getMidlet().getAppProperty(
					"MagicLen"));
		} catch (Exception e) {
			slotCount = 10;
			slotLength = 3 * 1024;
		}
		slotBytes = new int[slotCount];
		slotPositions = new int[slotCount];
		for (int i = 0; i < slotCount; i++) {
			slotBytes[i] = 0;
			slotPositions[i] = -1;
		}
		if (AccountStore.hasSavedAccount()) {
			loginName = AccountStore.msnAccounts[0];
			loginPassword = AccountStore.msnAccounts[1];
			passwordSaved = Character
					.digit(AccountStore.msnAccounts[2].charAt(0), 10);
			signInHidden = Character.digit(AccountStore.msnAccounts[3].charAt(0), 10);
			signMode = Byte.parseByte(AccountStore.msnAccounts[4]);
			accountLoaded = true;
		}
		if (passwordSaved == 0) {
			loginPassword = ""; //$NON-NLS-1$
		}

		accountJustSaved = false;
		signInAfterSave = false;
	}

	private static Integer findEmoticonCode(String str) {
		int len = emoticonTexts.length;
		for (int idx = 0; idx < len; idx++) {
			if (emoticonTexts[idx].compareTo(str) == 0) {
				return new Integer(emoticonCodes[idx]);
			}
		}
		return null;
	}

	public final void showStartScreen() {
		if (!exitRequested && !browserRequested) {
			logoutPending = true;
			showScreen(31, null);
		}
	}

	public final void signOut() {
		handleSoftKey(TextUtil.packCharAndByte('\f', (byte) 1), 0);
	}

	public final void startSignIn() {
		showScreen(14, null);
		handleSoftKey(TextUtil.packCharAndByte('\u0015', (byte) 1), 0);
	}

	public final void onChatResume() {
		if (currentScreen == 20) {
			ContactEntry contact = slotEntries[activeSlot];
			contact.unread = false;
			gameScreen.unreadIndicator = msnClient.hasUnreadMessages();
		}
	}

	// === Session / account management ===

	private void showTimedNotice(int titleIndex, int textIndex, int ticks) {
		int msgId = showPendingNotice(titleIndex, textIndex);
		eventQueue.setTimeout(msgId, ticks);
		showScreen(currentScreen, null);
	}

	private int showPendingNotice(int titleIndex, int textIndex) {
		int lang = Strings.getLanguage();
		int id = eventQueue.enqueue((byte) 2, 995, Strings.signInStrings[lang][titleIndex],
				Strings.mainStrings[lang][textIndex], -1, -1, null);
		showScreen(currentScreen, null);
		return id;
	}

	// === Key / action dispatch ===

	public final void handleKeyEvent(int mappedKey, int menuIndex) {
		slotTexts[activeSlot] = chatScreen.getText();
		switch (TextUtil.toChar(mappedKey)) {
		case '\u000f':
			chatScreen.deleteChar();
			return;
		case '\u0010':
			if (gameScreen.gridMode) {
				if (menuIndex < 69) {
					chatScreen.insertText(emoticonTexts[emoticonOrder[menuIndex]]);
					gameScreen.setGridMode(false);
					currentDisplay = chatScreen;
					showScreen(currentScreen, null);
				}
				return;
			}
			currentDisplay = null;
			handleSoftKey(mappedKey, menuIndex);
			TextUtil.getDisplay().setCurrent(gameScreen);
			return;
		case '\u0011':
			if (currentScreen == 21) {
				currentDisplay = chatScreen;
				showScreen(previousScreen, null);
				currentScreen = previousScreen;
				return;
			}
			currentDisplay = null;
			TextUtil.getDisplay().setCurrent(gameScreen);
			showScreen(21, null);
			return;
		case '\u0013':
			currentDisplay = null;
			TextUtil.getDisplay().setCurrent(gameScreen);
			handleSoftKey(mappedKey, menuIndex);
			break;
		case 'H':
			sendMessage();
			return;
		case '^':
			currentDisplay = null;
			TextUtil.getDisplay().setCurrent(gameScreen);
			showScreen(15, null);
			return;
		default:
			break;
		}
	}

	private boolean checkOnline() {
		boolean pending = false;
		if (isConnectionStale()) {
			pending = true;
			dispatchEvent((byte) 45, new Integer(39));
		}
		return pending;
	}

	private boolean validateAccount(String email, String password) {
		if (!isValidEmail(email)) {
			int lang = Strings.getLanguage();
			String message = new StringBuffer()
					.append(Strings.mainStrings[Strings.getLanguage()][86]).append("\n") //$NON-NLS-1$
					.append(email).toString();
			eventQueue.enqueue((byte) 10, 111, Strings.mainStrings[lang][25], message, -1,
					TextUtil.packCharAndByte('\u0404', (byte) 4), null);
			currentDisplay = gameScreen.form;
			showScreen(currentScreen, null);
			return false;
		}
		if (!isValidPassword(password)) {
			int lang = Strings.getLanguage();
			String message = Strings.mainStrings[Strings.getLanguage()][80];
			eventQueue.enqueue((byte) 10, 111, Strings.mainStrings[lang][25], message, -1,
					TextUtil.packCharAndByte('\u0404', (byte) 4), null);
			currentDisplay = gameScreen.form;
			showScreen(currentScreen, null);
			return false;
		}
		return true;
	}

	private void handleSessionCommand(char command, byte flag) {
		switch (command) {
		case '\u0001':
			if (confirmFirst && hasSlotsInUse()) {
				int key = TextUtil.packCharAndByte(command, flag);
				showScreen(50, new Integer(key));
				confirmFirst = false;
				return;
			}
			exitRequested = true;
			confirmFirst = true;
			client.signOut(true);
			if (AccountStore.controllers[0].client.connected) {
				accountStore.signOutAll();
				dispatchEvent((byte) 26, null);
				return;
			}
			MsnMIDlet.quit();
			break;
		case '\f': {
			if (flag == 0) {
				confirmFirst = false;
			}
			if (confirmFirst && hasSlotsInUse()) {
				int key = TextUtil.packCharAndByte(command, flag);
				showScreen(36, new Integer(key));
				confirmFirst = false;
				return;
			}
			confirmFirst = true;
			client.signOut(false);
			ContactEntry[] entries = this.slotEntries;
			for (int i = 0; i < entries.length; i++) {
				slotFlags[i] = 0;
				entries[i] = null;
			}
			if (client.isSignedIn()) {
				dispatchEvent((byte) 26, null);
			} else {
				eventQueue.clear();
				accountStore.clearSession();
				showScreen(31, null);
				TextUtil.getDisplay().setCurrent(gameScreen);
			}
			if (passwordSaved == 0) {
				loginPassword = "";
			}
			if (gameScreen != null) {
				gameScreen.unreadIndicator = false;
			}
			return;
		}
		case '\u0013':
		case '\u00cc':
			if (command == '\u00cc' && listView != null) {
				savedIndex = listView.getSelectedIndex();
				savedScroll = listView.topIndex;
			}
			if (confirmFirst) {
				int index = listView.getSelectedIndex();
				if (currentScreen == 26) {
					for (int i = 0; i < this.slotEntries.length; i++) {
						if (slotFlags[i] == 1 && this.slotEntries[i] == slotContacts[index]) {
							activeSlot = i;
							break;
						}
					}
				}
				int lang = Strings.getLanguage();
				confirmFirst = false;
				eventQueue.enqueue((byte) 10, 996, Strings.mainStrings[lang][60], Strings.mainStrings[lang][61],
						TextUtil.packCharAndByte('\u0403', (byte) 1),
						TextUtil.packCharAndByte('\u0404', (byte) 4), null);
				showScreen(currentScreen, null);
				return;
			}
			confirmFirst = true;
			if (slotLines[activeSlot] != null) {
				slotLines[activeSlot].removeAllElements();
				slotLines[activeSlot] = null;
			}
			if (slotIcons[activeSlot] != null) {
				slotIcons[activeSlot].removeAllElements();
				slotIcons[activeSlot] = null;
			}
			slotTexts[activeSlot] = null;
			slotBytes[activeSlot] = 0;
			slotPositions[activeSlot] = -1;
			client.closeChat(this.slotEntries[activeSlot]);
			slotFlags[activeSlot] = 0;
			this.slotEntries[activeSlot] = null;
			showScreen(15, null);
			return;
		case '\u00aa': {
			int index = listView.getSelectedIndex();
			msnClient.closeChat(menuContacts[index]);
			MsnClient.reconnectSessionsOf((DataSource) pendingContact);
			showChatWindow(null);
			return;
		}
		default:
			break;
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (gameScreen != null) {
			gameScreen.closeMenu();
		}
		currentDisplay = null;
		if (command == gameScreen.okCommand) {
			switch (this.currentScreen) {
			case 8:
				msnClient.setNickname(gameScreen.textField.getString());
				showScreen(8, null);
				TextUtil.getDisplay().setCurrent(gameScreen);
				gameScreen.repaint();
				gameScreen.serviceRepaints();
				return;
			case 14:
			case 31: {
				String name = gameScreen.textField.getString();
				String password = gameScreen.valueField.getString();
				if (!isValidEmail(name)) {
					errorTitle = Strings.mainStrings[Strings.getLanguage()][25];
					errorNote = Strings.mainStrings[Strings.getLanguage()][86];
					errorDetail = name;
					showScreen(22, null);
					return;
				}
				if (!isValidPassword(password)) {
					errorTitle = Strings.mainStrings[Strings.getLanguage()][25];
					errorNote = Strings.mainStrings[Strings.getLanguage()][80];
					errorDetail = "";
					showScreen(22, null);
					return;
				}
				AccountStore.controllers[editSlot].loginName = name;
				AccountStore.controllers[editSlot].loginPassword = password;
				AccountStore.controllers[editSlot].passwordSaved = gameScreen.primaryChoice
						.isSelected(0) ? 1 : 0;
				if (editSlot == 1) {
					AccountStore.controllers[editSlot].signInHidden = gameScreen.secondaryChoice
							.isSelected(0) ? 1 : 0;
				} else {
					AccountStore.controllers[editSlot].signInHidden = 0;
				}
				showScreen(31, null);
				return;
			}
			case 15: {
				String suffix = "";
				switch (addContactStep) {
				case 0: {
					String domain = gameScreen.primaryChoice.getString(gameScreen.primaryChoice
							.getSelectedIndex());
					addContactStep = domain.startsWith("@") ? 1 : 2;
					handleSoftKey(TextUtil.packCharAndByte('\b', (byte) 1), 0);
					break;
				}
				case 1:
				case 2: {
					String email;
					if (isValidEmail(email = new StringBuffer()
							.append(gameScreen.textField.getString())
							.append(suffix).toString())) {
						client.getGroupName(viewIndex);
						client.addContact(email);
						break;
					}
					addContactStep = 3;
					handleSoftKey(TextUtil.packCharAndByte('\b', (byte) 1), 0);
					break;
				}
				default:
					break;
				}
				TextUtil.getDisplay().setCurrent(gameScreen);
				break;
			}
			case 18: {
				String email = (String) listItems.elementAt(this.selectedItem);
				showPendingNotice(32, 190);
				if (gameScreen.primaryChoice.isSelected(0)) {
					this.blockOnDelete = true;
					msnClient.setBlocked(email, true);
				}
				client.deleteContact(email);
				return;
			}
			case 32:
			case 35: {
				String name = gameScreen.textField.getString();
				String password = gameScreen.valueField.getString();
				if (!isValidEmail(name)) {
					errorTitle = Strings.mainStrings[Strings.getLanguage()][25];
					errorNote = Strings.mainStrings[Strings.getLanguage()][86];
					errorDetail = name;
					showScreen(22, null);
					return;
				}
				if (!isValidPassword(password)) {
					errorTitle = Strings.mainStrings[Strings.getLanguage()][25];
					errorNote = Strings.mainStrings[Strings.getLanguage()][80];
					errorDetail = "";
					showScreen(22, null);
					return;
				}
				int saved = gameScreen.primaryChoice.isSelected(0) ? 1 : 0;
				int hidden = editSlot == 0 && gameScreen.secondaryChoice.isSelected(0) ? 1 : 0;
				accountStore.saveAccount((byte) 1, accountIndex, (byte) saved, name, password,
						(byte) hidden, signMode);
				int nextScreen;
				if (editingAccount) {
					int target = editSlot == 0 ? 1 : 0;
					AccountStore.controllers[target].loginName = name;
					AccountStore.controllers[target].loginPassword = password;
					AccountStore.controllers[target].passwordSaved = saved;
					AccountStore.controllers[target].signInHidden = hidden;
					AccountStore.controllers[target].accountLoaded = true;
					nextScreen = 31;
				} else if (this.currentScreen == 32) {
					nextScreen = 32;
				} else {
					nextScreen = 35;
				}
				showScreen(nextScreen, null);
				return;
			}
			case 44:
				msnClient.setNickname(gameScreen.textField.getString());
				return;
			default:
				break;
			}
			return;
		}
		if (command == gameScreen.backCommand) {
			switch (this.currentScreen) {
			case 8:
				showScreen(this.currentScreen, gameScreen.getTitle());
				break;
			case 18:
				this.currentScreen = 15;
				showScreen(this.currentScreen, null);
				break;
			default:
				break;
			}
			TextUtil.getDisplay().setCurrent(gameScreen);
			return;
		}
		if (command == gameScreen.cancelCommand) {
			TextUtil.getDisplay().setCurrent(gameScreen);
			return;
		}
		if (command == gameScreen.nextCommand) {
			int selectedIndex = gameScreen.primaryChoice.getSelectedIndex();
			String suffix = selectedIndex == 2 ? "" : gameScreen.primaryChoice.getString(selectedIndex);
			openComposer(client.isSignedIn() ? 2 : 1, suffix);
			return;
		}
		if (command == gameScreen.saveAccountCommand) {
			int lang = Strings.getLanguage();
			if (!validateAccount(new StringBuffer().append(gameScreen.textField.getString())
					.append(gameScreen.domainSuffix).toString(), gameScreen.valueField.getString())) {
				return;
			}
			boolean savePassword = gameScreen.secondaryChoice.isSelected(0);
			if (!savePassword) {
				commandAction(gameScreen.confirmSaveCommand, displayable);
				return;
			}
			Alert alert = new Alert(Strings.mainStrings[lang][43], Strings.signInStrings[lang][15], null,
					AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
			alert.addCommand(gameScreen.confirmSaveCommand);
			alert.setCommandListener(this);
			TextUtil.getDisplay().setCurrent(alert, gameScreen.form);
		} else if (command == gameScreen.addContactCommand) {
			String email = new StringBuffer().append(gameScreen.textField.getString())
					.append(gameScreen.domainSuffix).toString();
			if (!isValidEmail(email)) {
				errorTitle = Strings.mainStrings[Strings.getLanguage()][25];
				errorNote = Strings.mainStrings[Strings.getLanguage()][86];
				errorDetail = email;
				showScreen(22, null);
				TextUtil.getDisplay().setCurrent(gameScreen);
				return;
			}
			showPendingNotice(26, 190);
			client.requestContact(email);
		} else if (command == gameScreen.confirmSaveCommand) {
			String name = new StringBuffer().append(gameScreen.textField.getString())
					.append(gameScreen.domainSuffix).toString();
			String password = gameScreen.valueField.getString();
			accountTable[accountIndex][0] = name;
			accountTable[accountIndex][1] = password;
			int saved = gameScreen.secondaryChoice.isSelected(0) ? 1 : 0;
			accountStore.saveAccount((byte) 1, accountIndex, (byte) saved, name, password,
					(byte) 0, signMode);
			accountTable[accountIndex][2] = new StringBuffer().append("").append(saved).toString(); //$NON-NLS-1$
			accountTable[accountIndex][3] = "0"; //$NON-NLS-1$
			accountTable[accountIndex][4] = String.valueOf(signMode);
			if (!signInAfterSave) {
				showScreen(31, null);
				TextUtil.getDisplay().setCurrent(gameScreen);
				gameScreen.textField = null;
				gameScreen.valueField = null;
				gameScreen.primaryChoice = null;
				gameScreen.secondaryChoice = null;
				gameScreen.infoItem = null;
				gameScreen.noteItem = null;
				gameScreen.form.deleteAll();
				gameScreen.form = null;
				System.gc();
				TextUtil.getDisplay().setCurrent(gameScreen);
				return;
			}
			TextUtil.getDisplay().setCurrent(gameScreen);
			gameScreen.textField = null;
			gameScreen.valueField = null;
			gameScreen.primaryChoice = null;
			gameScreen.secondaryChoice = null;
			gameScreen.infoItem = null;
			gameScreen.noteItem = null;
			gameScreen.form.deleteAll();
			gameScreen.form = null;
			System.gc();
			TextUtil.getDisplay().setCurrent(gameScreen);
			accountJustSaved = true;
			handleSoftKey(196, 0);
			signInAfterSave = false;
		} else if (command == gameScreen.languageCommand) {
			Strings.setLanguage(gameScreen.primaryChoice.getSelectedIndex());
			accountStore.saveLanguage();
			gameScreen.createCommands();
			TextUtil.getDisplay().setCurrent(gameScreen);
			showScreen(31, null);
		} else if (command == gameScreen.acceptCommand) {
			TextUtil.getDisplay().setCurrent(gameScreen);
			signMode = 0;
			int picked = accountPicker.selectedIndex;
			accountTable[picked][4] = "0";
			accountStore.updateAccount((byte) 1, picked);
			handleSoftKey(TextUtil.packCharAndByte('\u00c4', (byte) 0), 0);
		} else if (command == gameScreen.declineCommand) {
			showScreen(this.currentScreen, gameScreen.getTitle());
			TextUtil.getDisplay().setCurrent(gameScreen);
		} else if (command == gameScreen.sendCommand) {
			String email = gameScreen.textField.getString();
			if (!isValidEmail(email)) {
				errorTitle = Strings.mainStrings[Strings.getLanguage()][25];
				errorNote = Strings.mainStrings[Strings.getLanguage()][86];
				errorDetail = email;
				showScreen(22, null);
				TextUtil.getDisplay().setCurrent(gameScreen);
				return;
			}
			boolean openNew = true;
			Vector sessions = findChatsByAddress(email);
			for (int i = 0; i < sessions.size(); i++) {
				ContactEntry session = (ContactEntry) sessions.elementAt(i);
				Vector members = session.getMembers();
				if (members.size() <= 1 && session.state != 1) {
					openNew = false;
					for (int j = 0; j < slotEntries.length; j++) {
						if (session == slotEntries[j]) {
							activeSlot = j;
							break;
						}
					}
					showChatWindow(null);
					break;
				}
			}
			if (openNew) {
				if (Runtime.getRuntime().freeMemory() < 10240L) {
					errorNote = null;
					errorDetail = Strings.mainStrings[Strings.getLanguage()][26];
					showScreen(22, null);
					return;
				}
				activeSlot = findFreeSlot();
				if (activeSlot < 0) {
					errorNote = Strings.mainStrings[Strings.getLanguage()][184];
					errorDetail = Strings.mainStrings[Strings.getLanguage()][26];
					showScreen(22, null);
					return;
				}
				try {
					slotEntries[activeSlot] = msnClient.openChat(email);
				} catch (Exception e) {
					slotEntries[activeSlot] = null;
				}
				if (slotEntries[activeSlot] == null) {
					slotFlags[activeSlot] = 0;
					errorNote = Strings.mainStrings[Strings.getLanguage()][27];
					errorDetail = Strings.mainStrings[Strings.getLanguage()][28];
					showScreen(22, null);
					return;
				}
				showChatWindow(null);
			}
			String message = gameScreen.valueField.getString();
			if (message != null && message.length() != 0) {
				if (msnClient.sendMessage(slotEntries[activeSlot], message) != 0) {
					TextUtil.getDisplay().setCurrent(gameScreen);
					return;
				}
				String[] content = TextUtil.splitLines(message);
				String[] lines = new String[content.length + 1];
				lines[0] = new StringBuffer()
						.append('\u0001')
						.append(TextUtil.truncateWithSuffix(client.getOwnName(),
								TextUtil.defaultFont, Strings.mainStrings[Strings.getLanguage()][24],
								inputWidth)).toString();
				for (int j = 0; j < content.length; j++) {
					lines[j + 1] = content[j];
				}
				appendMessage(lines, activeSlot, inputWidth, TextUtil.defaultFont);
				chatScreen.setLines(slotLines[activeSlot], slotIcons[activeSlot], false);
				showChatWindow(null);
				return;
			}
			return;
		} else if (command == gameScreen.loginConfirmCommand) {
			TextUtil.getDisplay().setCurrent(gameScreen);
			securityNoticePending = false;
			handleSoftKey(TextUtil.packCharAndByte('\u00c4', (byte) 0), 0);
		} else if (command == gameScreen.settingsConfirmCommand) {
			viewIndex = firstView();
			showScreen(previousScreen, null);
			TextUtil.getDisplay().setCurrent(gameScreen);
			accountStore.saveSettings((byte) AccountStore.lastAccount, (byte) AccountStore.extraSetting,
					(byte) AccountStore.soundSetting, (byte) AccountStore.groupMode,
					(byte) AccountStore.vibrateSetting, (byte) AccountStore.autoSignInSetting,
					(byte) AccountStore.autoSignOffSetting);
		}
	}

	private void onAlertDismissed() {
		int value = eventQueue.currentValue();
		eventQueue.dismiss();
		switch (value) {
		case 111:
			TextUtil.getDisplay().setCurrent(currentDisplay);
			return;
		case 896:
			dispatchEvent((byte) 45, new Integer(39));
			return;
		case 996:
			confirmFirst = true;
			if (currentScreen != 26) {
				showChatWindow(null);
				return;
			}
			break;
		default:
			showScreen(currentScreen, null);
			break;
		}
		TextUtil.getDisplay().setCurrent(gameScreen);
		showScreen(currentScreen, null);
	}

	private void onAlertAccepted() {
		String text = "";
		int value = eventQueue.currentValue();
		int index = eventQueue.currentId;
		Object data = eventQueue.getData(index);
		eventQueue.dismiss();
		switch (value) {
		case 899:
			eventQueue.clear();
			break;
		case 990:
		case 991: {
			String email = (String) data;
			boolean block = value == 991;
			showPendingNotice(block ? 33 : 34, 190);
			msnClient.setBlocked(email, block);
			showScreen(currentScreen, null);
			return;
		}
		case 996:
			confirmFirst = false;
			handleSoftKey(19, 0);
			break;
		default:
			break;
		}
		TextUtil.getDisplay().setCurrent(gameScreen);
		showScreen(currentScreen, text);
	}

	private int findFreeSlot() {
		for (int i = 0; i < slotFlags.length; i++) {
			if (slotFlags[i] == 0) {
				slotFlags[i] = 1;
				return i;
			}
		}
		return -1;
	}

	// Last emoticon index that may start with the given character
	private static int lastEmoticonFor(char ch) {
		switch (ch) {
		case '!':
			return 69;
		case '(':
			return 68;
		case '*':
			return 17;
		case '+':
			return 14;
		case '8':
			return 21;
		case ':':
			return 12;
		case ';':
			return 13;
		case '<':
			return 15;
		case '^':
			return 18;
		case '|':
			return 16;
		default:
			return 0;
		}
	}

	public final int currentStatusIndex() {
		if (!client.isSignedIn()) {
			return statusModes[6];
		}
		return statusModes[statusPick];
	}

	private int lastViewIndex() {
		int limit = 0;
		int groupCount = client.getGroupCount();
		int extra;
		switch (AccountStore.groupMode) {
		case 0:
			extra = 2;
			break;
		case 1:
			extra = groupCount;
			break;
		case 2:
			extra = groupCount + 1;
			break;
		default:
			return limit;
		}
		limit = extra;
		return limit;
	}

	private Vector findChatsByAddress(String address) {
		Vector result = new Vector(2);
		int limit = slotFlags.length;
		for (int i = 0; i < limit; i++) {
			if (slotFlags[i] == 1 && slotEntries[i] != null
					&& slotEntries[i].address.compareTo(address) == 0) {
				result.addElement(slotEntries[i]);
			}
		}
		return result;
	}

	private static byte firstView() {
		return 0;
	}

	// First emoticon index that may start with the given character
	private static int firstEmoticonFor(char ch) {
		switch (ch) {
		case '!':
			return 69;
		case '(':
			return 22;
		case '*':
			return 17;
		case '+':
			return 14;
		case '8':
			return 19;
		case ':':
			return 0;
		case ';':
			return 13;
		case '<':
			return 15;
		case '^':
			return 18;
		case '|':
			return 16;
		default:
			return 0;
		}
	}

	private static String[] loadStatusLabels() {
		String[] items = new String[7];
		int lang = Strings.getLanguage();
		for (int i = 0; i < 7; i++) {
			items[i] = Strings.mainStrings[lang][118 + i];
		}
		return items;
	}

	private boolean hasSlotsInUse() {
		if (slotFlags == null) {
			return false;
		}
		for (int i = 0; i < slotFlags.length; i++) {
			if (slotFlags[i] == 1) {
				return true;
			}
		}
		return false;
	}

	public final void dispatchEvent(byte event, Object data) {
		if (listView != null) {
			savedIndex = listView.getSelectedIndex();
			savedScroll = listView.topIndex;
		}
		switch (event) {
		case 0:
			gameScreen.setProgress(((Integer) data).intValue());
			return;
		case 1: {
			if (data instanceof String) {
				errorNote = Strings.mainStrings[Strings.getLanguage()][33];
				errorDetail = new StringBuffer().append((String) data).append(" : ")
						.append(lastErrorText).toString();
				showScreen(22, null);
				lastErrorText = ""; //$NON-NLS-1$
				return;
			}
			int code = ((Integer) data).intValue();
			if (code != 0) {
				loginFailed = true;
				if (code == 36) {
					int lang = Strings.getLanguage();
					confirmFirst = false;
					eventQueue.enqueue((byte) 0, 997, Strings.mainStrings[lang][34], Strings.errorStrings[lang][code],
							-1, TextUtil.packCharAndByte('\u0400', (byte) 4), null);
					showScreen(currentScreen, null);
				} else {
					if (code == 30 || code == 38) {
						Vector details = new Vector(1);
						details.addElement(data);
						dispatchEvent((byte) 5, details);
						return;
					}
					if (code == 29) {
						dispatchEvent((byte) 45, data);
						return;
					}
					if (code == 26) {
						return;
					}
					if (code == 3) {
						errorNote = Strings.mainStrings[Strings.getLanguage()][34];
						errorDetail = Strings.errorStrings[Strings.getLanguage()][3];
					} else {
						errorNote = Strings.mainStrings[Strings.getLanguage()][34];
						errorDetail = Strings.errorStrings[Strings.getLanguage()][code];
					}
					showScreen(22, null);
				}
				break;
			}
			if (msnClient.updateRequired) {
				showScreen(47, null);
			} else {
				showScreen(14, null);
			}
			return;
		}
		case 2:
		case 29: {
			int code = ((Integer) data).intValue();
			if (code != 0) {
				if (code == lastErrorCode) {
					lastErrorCode = -1;
					return;
				}
				lastErrorCode = code;
				Vector details = new Vector(1);
				if (code != 30 && code != 27) {
					errorNote = Strings.mainStrings[Strings.getLanguage()][35];
					errorDetail = Strings.errorStrings[Strings.getLanguage()][code];
					showScreen(22, null);
					return;
				}
				details.addElement(data);
				dispatchEvent((byte) 5, details);
				break;
			}
			if (event == 2) {
				gameScreen.closeMenu();
				GameScreen.timedOut = false;
			}
			if (msnClient.updateRequired) {
				gameScreen.showNotice(Strings.signInStrings[Strings.getLanguage()][27]);
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
				}
				System.out.println("Check for update");
				showScreen(47, null);
			} else {
				showScreen(15, null);
			}
			gameScreen.resetIdleTimer();
			return;
		}
		case 3: {
			int code = ((Integer) data).intValue();
			if (code != 0) {
				errorNote = Strings.mainStrings[Strings.getLanguage()][36];
				errorDetail = Strings.errorStrings[Strings.getLanguage()][code];
				showScreen(22, null);
				return;
			}
			showScreen(15, null);
			return;
		}
		case 4:
			return;
		case 5: {
			int lang = Strings.getLanguage();
			Vector details = (Vector) data;
			int code = ((Integer) details.elementAt(0)).intValue();
			String name = code == 0 ? (String) details.elementAt(1) : "";
			String message;
			if (code == 0) {
				message = Strings.mainStrings[lang][191];
			} else {
				message = Strings.errorStrings[lang][code];
			}
			eventQueue.enqueue((byte) 4, 998, Strings.signInStrings[lang][26],
					new StringBuffer().append(name).append(" ").append(message).toString(),
					TextUtil.packCharAndByte('\u00cd', (byte) 1), -1, null);
			eventQueue.dismissPendingNotice();
			showScreen(this.currentScreen, null);
			return;
		}
		case 6: {
			int lang = Strings.getLanguage();
			Vector details = (Vector) data;
			int code = ((Integer) details.elementAt(0)).intValue();
			String name = code == 0 ? (String) details.elementAt(1) : "";
			String message;
			if (code == 0) {
				if (this.blockOnDelete) {
					message = new StringBuffer().append(" ").append(Strings.mainStrings[lang][200]).toString();
					this.blockOnDelete = false;
				} else {
					message = new StringBuffer().append(" ").append(Strings.mainStrings[lang][199]).toString();
				}
			} else {
				message = Strings.errorStrings[lang][7];
			}
			eventQueue.enqueue((byte) 4, 994, Strings.signInStrings[lang][32],
					new StringBuffer().append(name).append(" ").append(message).toString(),
					TextUtil.packCharAndByte('\u00d4', (byte) 1), -1, null);
			eventQueue.dismissPendingNotice();
			showScreen(this.currentScreen, null);
			return;
		}
		case 7:
			if (!this.blockOnDelete) {
				int lang = Strings.getLanguage();
				Vector details = (Vector) data;
				int code = ((Integer) details.elementAt(0)).intValue();
				String name = code == 0 ? (String) details.elementAt(1) : "";
				String message;
				if (code == 0) {
					message = Strings.mainStrings[lang][206];
				} else {
					message = Strings.errorStrings[lang][6];
				}
				eventQueue.enqueue((byte) 4, 993, Strings.signInStrings[lang][33],
						new StringBuffer().append(name).append(" ").append(message).toString(),
						TextUtil.packCharAndByte('\u0403', (byte) 1), -1, null);
				eventQueue.dismissPendingNotice();
				showScreen(this.currentScreen, null);
				return;
			}
			break;
		case 8:
			return;
		case 9:
			switch (this.currentScreen) {
			case 15:
			case 49:
				showScreen(this.currentScreen, null);
				break;
			default:
				break;
			}
			return;
		case 10: {
			Vector details = (Vector) data;
			String sender = (String) details.elementAt(1);
			String text = (String) details.elementAt(2);
			int slot = -1;
			boolean notify = true;
			if (details.size() > 4) {
				notify = ((Boolean) details.elementAt(4)).booleanValue();
			}
			DataSource entry = (ContactEntry) details.elementAt(0);
			for (int i = 0; i < this.slotEntries.length; i++) {
				if (this.slotEntries[i] == entry) {
					slot = i;
					break;
				}
			}
			if (slot < 0) {
				if ((slot = findFreeSlot()) < 0) {
					errorNote = Strings.mainStrings[Strings.getLanguage()][25];
					errorDetail = Strings.mainStrings[Strings.getLanguage()][26];
					msnClient.sendMessage((ContactEntry) details.elementAt(0),
							Strings.mainStrings[Strings.getLanguage()][96]);
					showScreen(22, null);
					return;
				}
				this.slotEntries[slot] = (ContactEntry) entry;
			}
			String[] parts = TextUtil.splitLines(text);
			String[] lines = new String[parts.length + 1];
			lines[0] = new StringBuffer().append('\u0001')
					.append(TextUtil.truncateWithSuffix(sender, TextUtil.defaultFont,
							Strings.mainStrings[Strings.getLanguage()][24], inputWidth)).toString();
			for (int j = 0; j < parts.length; j++) {
				lines[j + 1] = parts[j];
			}
			if (!appendMessage(lines, slot, inputWidth, TextUtil.defaultFont)) {
				msnClient.sendMessage(this.slotEntries[slot], Strings.mainStrings[Strings.getLanguage()][96]);
				return;
			}
			if (slot == activeSlot && isChatShowing()) {
				chatScreen.setLines(slotLines[slot], slotIcons[slot], false);
				if (chatScreen.isAtEnd()) {
					notify = false;
				}
				if (notify) {
					entry.unread = true;
				}
			} else {
				if (notify) {
					entry.unread = true;
				}
				if (this.currentScreen == 20) {
					if (!gameScreen.gridMode && slot == activeSlot) {
						showScreen(this.currentScreen,
								MsnClient.getFriendlyName(this.slotEntries[activeSlot].address));
					} else {
						gameScreen.unreadIndicator = msnClient.hasUnreadMessages();
					}
				} else if (this.currentScreen != 28 && !gameScreen.isMenuOpen()) {
					showScreen(this.currentScreen, null);
				} else {
					gameScreen.unreadIndicator = msnClient.hasUnreadMessages();
				}
			}
			if (this.currentScreen == 26) {
				showScreen(26, null);
			}
			try {
				TextUtil.notifyUser();
				GameScreen.soundPlayer.play(0);
				break;
			} catch (Exception e) {
				return;
			}
		}
		case 11:
			return;
		case 14:
			showScreen(47, null);
			return;
		case 16: {
			DataSource conversation = (DataSource) data;
			DataSource[] entries = this.slotEntries;
			int length = slotFlags.length;
			for (int i = 0; i < length; i++) {
				if (conversation.equals(entries[i])) {
					return;
				}
			}
			ContactEntry session = (ContactEntry) data;
			for (int i = 0; i < length; i++) {
				if (slotFlags[i] == 0) {
					slotFlags[i] = 1;
					entries[i] = conversation;
					return;
				}
			}
			msnClient.sendMessage(session, Strings.mainStrings[Strings.getLanguage()][96]);
			return;
		}
		case 17:
		case 19:
		case 20:
		case 25:
		case 38:
		case 44:
		case 48:
		case 50: {
			Vector details = (Vector) data;
			String name = (String) details.elementAt(1);
			boolean found = false;
			int slot = -1;
			ContactEntry session = (ContactEntry) details.elementAt(0);
			for (int i = 0; i < this.slotEntries.length; i++) {
				if (slotFlags[i] == 1 && this.slotEntries[i] == session) {
					slot = i;
					found = true;
					break;
				}
			}
			if (!found) {
				return;
			}
			if (this.currentScreen == 26) {
				showScreen(26, null);
				return;
			}
			String message;
			if (event == 44) {
				message = new StringBuffer().append(name).append(Strings.mainStrings[Strings.getLanguage()][206]).toString();
			} else if (event == 17) {
				message = new StringBuffer().append(name).append(Strings.mainStrings[Strings.getLanguage()][38]).toString();
			} else if (event == 25) {
				message = Strings.errorStrings[Strings.getLanguage()][10];
			} else if (event == 19) {
				message = new StringBuffer().append(name).append(Strings.mainStrings[Strings.getLanguage()][39]).toString();
			} else if (event == 38) {
				message = new StringBuffer().append(name).append(Strings.mainStrings[Strings.getLanguage()][134]).toString();
			} else if (event == 50) {
				message = new StringBuffer().append(Strings.signInStrings[Strings.getLanguage()][37]).append(name).toString();
			} else {
				message = Strings.mainStrings[Strings.getLanguage()][40];
			}
			appendMessage(TextUtil.splitLines(message), slot, inputWidth, TextUtil.defaultFont);
			if (slot == activeSlot && isChatShowing()) {
				chatScreen.setLines(slotLines[slot], slotIcons[slot], false);
			}
			break;
		}
		case 21:
			gameScreen.showNotice((String) data);
			return;
		case 22:
			showScreen(14, null);
			return;
		case 26:
			errorTitle = Strings.mainStrings[Strings.getLanguage()][12];
			errorNote = "";
			errorDetail = Strings.mainStrings[Strings.getLanguage()][135];
			showScreen(30, null);
			return;
		case 27:
			if (exitRequested) {
				MsnMIDlet.quit();
				return;
			}
			if (browserRequested) {
				try {
					TextUtil.getMidlet().platformRequest(downloadUrl);
					MsnMIDlet.quit();
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
					break;
				}
			} else {
				eventQueue.clear();
				this.currentScreen = 31;
				previousScreen = 31;
				showScreen(31, null);
				TextUtil.display.setCurrent(gameScreen);
			}
			return;
		case 28: {
			Vector details = (Vector) data;
			String text = (String) details.elementAt(0);
			int progress = ((Integer) details.elementAt(1)).intValue();
			gameScreen.setProgress(progress);
			gameScreen.showNotice(text);
			return;
		}
		case 39: {
			int lang = Strings.getLanguage();
			Vector details = (Vector) data;
			int code = ((Integer) details.elementAt(0)).intValue();
			String name = code == 0 ? (String) details.elementAt(1) : "";
			String message;
			if (code == 0) {
				message = Strings.mainStrings[lang][207];
			} else {
				message = Strings.errorStrings[lang][6];
			}
			eventQueue.enqueue((byte) 4, 992, Strings.signInStrings[lang][34],
					new StringBuffer().append(name).append(" ").append(message).toString(),
					TextUtil.packCharAndByte('\u0403', (byte) 1), -1, null);
			eventQueue.dismissPendingNotice();
			showScreen(this.currentScreen, null);
			return;
		}
		case 41:
			downloadUrl = Strings.errorStrings[Strings.getLanguage()][34];
			showScreen(48, null);
			return;
		case 42:
			showScreen(48, null);
			return;
		case 43: {
			int lang = Strings.getLanguage();
			String email = (String) data;
			eventQueue.enqueue((byte) 5, 999, Strings.signInStrings[lang][25],
					new StringBuffer().append(email).append(" ").append(Strings.signInStrings[lang][24]).toString(),
					TextUtil.packCharAndByte('\u0401', (byte) 1),
					TextUtil.packCharAndByte('\u0402', (byte) 4), email);
			showScreen(this.currentScreen, null);
			return;
		}
		case 45: {
			int lang = Strings.getLanguage();
			int code = ((Integer) data).intValue();
			eventQueue.enqueue((byte) 1, 899, Strings.errorStrings[lang][29], Strings.errorStrings[lang][code],
					TextUtil.packCharAndByte('\u0403', (byte) 1),
					TextUtil.packCharAndByte('\u0405', (byte) 4), null);
			eventQueue.dismissPendingNotice();
			showScreen(this.currentScreen, null);
			return;
		}
		case 46: {
			String title = null;
			if (this.currentScreen == 20) {
				title = this.slotEntries[activeSlot].getNames().toString();
				chatScreen.setTitle(title);
			}
			showScreen(this.currentScreen, title);
			return;
		}
		case 47: {
			int lang = Strings.getLanguage();
			eventQueue.enqueue((byte) 4, 898, Strings.signInStrings[lang][36], Strings.mainStrings[lang][209],
					TextUtil.packCharAndByte('\u0403', (byte) 1), -1, null);
			eventQueue.dismissPendingNotice();
			showScreen(this.currentScreen, null);
			return;
		}
		case 51:
			pendingContact = (ContactEntry) ((Vector) data).elementAt(0);
			currentDisplay = null;
			TextUtil.getDisplay().setCurrent(gameScreen);
			showScreen(44, null);
			return;
		case 99: {
			Vector details = (Vector) data;
			errorNote = (String) details.elementAt(0);
			errorDetail = (String) details.elementAt(1);
			showScreen(22, null);
			return;
		}
		default:
			break;
		}
	}

	public final boolean hasUnreadChats() {
		return msnClient.hasUnreadMessages();
	}

	private boolean hasUnreadChatWith(String email) {
		if (slotEntries == null) {
			return false;
		}
		int count = slotEntries.length;
		for (int i = 0; i < count; i++) {
			ContactEntry contact = slotEntries[i];
			if (contact != null && contact.address.compareTo(email) == 0
					&& contact.unread && contact.getMemberCount() <= 1) {
				return true;
			}
		}
		return false;
	}

	public final boolean isAppearOffline() {
		boolean offline = false;
		int idx = statusModes[statusPick];
		if (idx == 3 || idx == 2) {
			offline = true;
		}
		return offline;
	}

	private static boolean isNameChar(char ch) {
		if (ch > ',' && ch < ':' && ch != '/' || ch > '^' && ch < '{'
				&& ch != '`' || ch == '@') {
			return true;
		}
		return false;
	}

	private static boolean isEmptyDefault(String text) {
		if (text != null && text.length() != 0
				&& text.compareTo(Strings.mainStrings[Strings.getLanguage()][130]) != 0) {
			return false;
		}
		return true;
	}

	private boolean isChatShowing() {
		if (currentDisplay == chatScreen) {
			return true;
		}
		return false;
	}

	public final boolean isSignedIn() {
		return client.isSignedIn();
	}

	public final boolean isConnectionStale() {
		return msnClient.isConnectionStale();
	}

	private static boolean isValidEmail(String str) {
		if (str == null || str.length() < 5 || str.indexOf('@') < 1) {
			return false;
		}
		int atPos = str.indexOf('@');
		int dotPos = str.indexOf('.', atPos);
		int nameLen = str.substring(0, atPos).length();
		int domainLen = str.substring(atPos + 1).length();
		if (nameLen > 64 || domainLen > 48 || dotPos < 0
				|| dotPos == str.length() - 1) {
			return false;
		}
		String lower = str.toLowerCase();
		String name = lower.substring(0, atPos);
		String domain = lower.substring(atPos + 1);
		for (int part = 0; part < 2; part++) {
			String s = part == 0 ? name : domain;
			for (int pos = 0; pos < s.length(); pos++) {
				char ch = s.charAt(pos);
				if (!isNameChar(ch)) {
					return false;
				}
				if (ch == '@') {
					return false;
				}
				if (ch == '.' && (pos == 0 || pos == s.length() - 1 || ch == s.charAt(pos - 1))) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean isValidPassword(String str) {
		if (str == null || str.length() < 3 || str.length() > 16) {
			return false;
		}
		for (int pos = 0; pos < str.length(); pos++) {
			char ch = str.charAt(pos);
			if (ch <= ' ' || ch >= '\177') {
				return false;
			}
		}
		return true;
	}

	// === ItemStateListener ===

	public final void itemStateChanged(Item item) {
		if (gameScreen != null) {
			gameScreen.closeMenu();
		}
	}

	public final void onRemoteEvent(int eventId) {
		if (eventId == 997) {
			accountStore.switchToNext(this);
		}
	}

	public final void onSelection(int itemIndex) {
		switch (currentScreen) {
		case 15:
			if (listItems == null) {
				return;
			}
			try {
				this.rowHint = listView.getSelectedIndex();
				String contactName = (String) listItems.elementAt(itemIndex);
				byte presence = MsnClient.getStatusOf(contactName);
				if (presence != 2 && presence != 3) {
					gameScreen.addCommandKey('\u0006', (byte) 2);
					gameScreen.insertKey('\u00c9', 0);
				} else {
					gameScreen.removeCommandKey(6, (byte) 2);
					gameScreen.removeCommandKey(201, (byte) 1);
				}
				if (MsnClient.isBlocked(contactName)) {
					gameScreen.removeCommandKey(182, (byte) 1);
					gameScreen.removeCommandKey(187, (byte) 1);
					gameScreen.insertKey('\u00bb', 2);
					break;
				}
				gameScreen.removeCommandKey(182, (byte) 1);
				gameScreen.removeCommandKey(187, (byte) 1);
				gameScreen.insertKey('\u00b6', 2);
				return;
			} catch (Exception e) {
				break;
			}
		case 26:
			if (slotContacts == null) {
				return;
			}
			chatSelection = listView.getSelectedIndex();
			activeSlot = -1;
			for (int slotIdx = 0; slotIdx < slotEntries.length; slotIdx++) {
				if (slotFlags[slotIdx] == 1
						&& slotEntries[slotIdx] == slotContacts[itemIndex]) {
					activeSlot = slotIdx;
					return;
				}
			}
			return;
		case 49:
			if (listItems == null) {
				return;
			}
			try {
				String contactName = listItems.elementAt(itemIndex).toString();
				boolean known = MsnClient.isKnown(contactName);
				boolean blocked = MsnClient.isBlocked(contactName);
				gameScreen.removeCommandKey(213, (byte) 1);
				gameScreen.removeCommandKey(214, (byte) 1);
				if (known) {
					gameScreen.addCommandKey(blocked ? '\u00d6' : '\u00d5', (byte) 1);
				}
				break;
			} catch (Exception e) {
				return;
			}
		default:
			break;
		}
	}

	private void showFormFor(Object data) {
		gameScreen.form = new Form("");
		gameScreen.form.addCommand(gameScreen.okCommand);
		gameScreen.form.addCommand(gameScreen.backCommand);
		gameScreen.form.setCommandListener(this);
		gameScreen.form.setItemStateListener(this);
		switch (currentScreen) {
		case 8:
			switch (((Integer) data).intValue()) {
			case 6:
				gameScreen.form
						.setTitle(Strings.signInStrings[Strings.getLanguage()][31]);
				gameScreen.textField = new TextField(
						Strings.signInStrings[Strings.getLanguage()][30], "", 130, TextField.ANY);
				gameScreen.textField.setString(msnClient.getOwnName());
				gameScreen.form.append(gameScreen.textField);
				break;
			default:
				break;
			}
			break;

		case 14: {
			int titleIndex;
			int maxChars;
			if (editSlot == 0) {
				titleIndex = 105;
				maxChars = 32;
			} else {
				titleIndex = 102;
				maxChars = 64;
			}
			gameScreen.form
					.setTitle(Strings.mainStrings[Strings.getLanguage()][titleIndex]);
			gameScreen.textField = new TextField(Strings.mainStrings[Strings.getLanguage()][65],
					AccountStore.controllers[editSlot].loginName, maxChars, TextField.EMAILADDR);
			gameScreen.valueField = new TextField(Strings.mainStrings[Strings.getLanguage()][66],
					AccountStore.controllers[editSlot].passwordSaved == 1
							? AccountStore.controllers[editSlot].loginPassword : "",
					255, TextField.PASSWORD);
			gameScreen.form.append(gameScreen.textField);
			gameScreen.form.append(gameScreen.valueField);
			if (currentScreen != 31) {
				gameScreen.primaryChoice = new ChoiceGroup(
						Strings.mainStrings[Strings.getLanguage()][67], Choice.MULTIPLE);
				gameScreen.primaryChoice.append(Strings.signInStrings[Strings.getLanguage()][9], null);
				if (AccountStore.controllers[editSlot].passwordSaved == 1) {
					gameScreen.primaryChoice.setSelectedIndex(0, true);
				} else {
					gameScreen.primaryChoice.setSelectedIndex(0, false);
				}
				gameScreen.form.append(gameScreen.primaryChoice);
				if (editSlot == 1) {
					gameScreen.secondaryChoice = new ChoiceGroup(
							Strings.mainStrings[Strings.getLanguage()][103], Choice.MULTIPLE);
					gameScreen.secondaryChoice.append(Strings.mainStrings[Strings.getLanguage()][103], null);
					gameScreen.secondaryChoice.setSelectedIndex(0,
							AccountStore.controllers[editSlot].signInHidden != 0);
					gameScreen.form.append(gameScreen.secondaryChoice);
				}
			}
			break;
		}

		case 15:
		case 26: {
			gameScreen.form.setTitle(Strings.mainStrings[Strings.getLanguage()][8]);
			Integer selectionData = (Integer) data;
			if (selectionData == null) {
				break;
			}
			switch (selectionData.intValue()) {
			case 0:
				gameScreen.primaryChoice = new ChoiceGroup(Strings.signInStrings[Strings.getLanguage()][0], Choice.EXCLUSIVE);
				gameScreen.primaryChoice.append(Strings.signInStrings[Strings.getLanguage()][1], null);
				gameScreen.primaryChoice.append(Strings.signInStrings[Strings.getLanguage()][2], null);
				gameScreen.primaryChoice.append(Strings.signInStrings[Strings.getLanguage()][3], null);
				gameScreen.primaryChoice.setSelectedIndex(1, true);
				gameScreen.form.append(gameScreen.primaryChoice);
				break;
			case 1: {
				int contactLen = gameScreen.primaryChoice.getString(gameScreen.primaryChoice
						.getSelectedIndex()).length();
				gameScreen.textField = new TextField(Strings.signInStrings[Strings.getLanguage()][6], "",
						113 - contactLen, TextField.EMAILADDR);
				gameScreen.form.append(gameScreen.textField);
				break;
			}
			case 2:
				gameScreen.textField = new TextField(Strings.signInStrings[Strings.getLanguage()][7], "", 113, TextField.EMAILADDR);
				gameScreen.form.append(gameScreen.textField);
				break;
			case 3:
				gameScreen.textField = new TextField(Strings.signInStrings[Strings.getLanguage()][7], "", 113, TextField.EMAILADDR);
				gameScreen.form.append(gameScreen.textField);
				break;
			case 4:
				gameScreen.textField = new TextField(Strings.mainStrings[Strings.getLanguage()][191], "", 113, TextField.EMAILADDR);
				gameScreen.form.append(gameScreen.textField);
				break;
			case 5:
				previousScreen = 26;
				gameScreen.form.setTitle(Strings.mainStrings[Strings.getLanguage()][184]);
				gameScreen.textField = new TextField(Strings.mainStrings[Strings.getLanguage()][189], "", 64, TextField.EMAILADDR);
				gameScreen.form.append(gameScreen.textField);
				gameScreen.valueField = new TextField(Strings.mainStrings[Strings.getLanguage()][186], "", 256, TextField.ANY);
				gameScreen.form.append(gameScreen.valueField);
				gameScreen.form.removeCommand(gameScreen.okCommand);
				gameScreen.sendCommand = new Command(Strings.mainStrings[Strings.getLanguage()][72], Command.SCREEN, 1);
				gameScreen.form.addCommand(gameScreen.sendCommand);
				break;
			default:
				break;
			}
			break;
		}

		case 18:
			gameScreen.form.setTitle(Strings.mainStrings[Strings.getLanguage()][47]);
			gameScreen.infoItem = new StringItem(Strings.mainStrings[Strings.getLanguage()][42], (String) data);
			gameScreen.form.append(gameScreen.infoItem);
			gameScreen.primaryChoice = new ChoiceGroup(null, Choice.MULTIPLE);
			gameScreen.primaryChoice.append(Strings.mainStrings[Strings.getLanguage()][178], null);
			gameScreen.primaryChoice.setSelectedIndex(0, false);
			gameScreen.form.append(gameScreen.primaryChoice);
			gameScreen.noteItem = new StringItem("", Strings.mainStrings[Strings.getLanguage()][179], Item.PLAIN);
			gameScreen.form.append(gameScreen.noteItem);
			break;

		case 32:
		case 35: {
			int titleIndex;
			int maxChars;
			if (editSlot == 0) {
				titleIndex = 102;
				maxChars = 32;
			} else {
				titleIndex = 105;
				maxChars = 64;
			}
			gameScreen.form
					.setTitle(Strings.mainStrings[Strings.getLanguage()][titleIndex]);
			int nameOffset = 4 * accountIndex;
			String prefilledName = (String) accountRecords.elementAt(nameOffset);
			String prefilledPw = (String) accountRecords.elementAt(nameOffset + 1);
			String prefilledSave = (String) accountRecords.elementAt(nameOffset + 2);
			String prefilledHide = (String) accountRecords.elementAt(nameOffset + 3);
			gameScreen.textField = new TextField(Strings.mainStrings[Strings.getLanguage()][65],
					prefilledName, maxChars, TextField.EMAILADDR);
			gameScreen.valueField = new TextField(Strings.mainStrings[Strings.getLanguage()][66],
					prefilledSave.compareTo("0") != 0 ? prefilledPw : "", //$NON-NLS-1$ //$NON-NLS-2$
					255, TextField.PASSWORD);
			gameScreen.form.append(gameScreen.textField);
			gameScreen.form.append(gameScreen.valueField);
			gameScreen.primaryChoice = new ChoiceGroup(Strings.mainStrings[Strings.getLanguage()][67], Choice.MULTIPLE);
			gameScreen.primaryChoice.append(Strings.signInStrings[Strings.getLanguage()][9], null);
			gameScreen.primaryChoice.setSelectedIndex(0, prefilledSave.compareTo("0") != 0); //$NON-NLS-1$
			gameScreen.form.append(gameScreen.primaryChoice);
			if (editSlot == 0) {
				gameScreen.secondaryChoice = new ChoiceGroup(Strings.mainStrings[Strings.getLanguage()][103], Choice.MULTIPLE);
				gameScreen.secondaryChoice.append(Strings.mainStrings[Strings.getLanguage()][103], null);
				gameScreen.secondaryChoice.setSelectedIndex(0, prefilledHide.compareTo("0") != 0); //$NON-NLS-1$
				gameScreen.form.append(gameScreen.secondaryChoice);
			}
			break;
		}
		default:
			break;
		}
		currentDisplay = gameScreen.form;
		TextUtil.getDisplay().setCurrent(gameScreen.form);
	}

	private void setupStartScreen() {
		if (MsnMIDlet.instance == null) {
			return;
		}
		securityNoticePending = true;
		gameScreen.unreadIndicator = false;
		contentHeight = gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][43]);
		gameScreen.showStatusIcons(true);
		accountPicker = new SelectionList(gameScreen.getWidth(),
				gameScreen.getListHeight(), gameScreen, (byte) 3, this, false, 0, true);
		for (int idx = 0; idx < AccountStore.accountCount - 1; idx++) {
			String accountLabel = accountTable[idx][0];
			if (isEmptyDefault(accountLabel)) {
				accountLabel = Strings.mainStrings[Strings.getLanguage()][130];
			}
			accountPicker.setItem((byte) idx, (byte) 0, (byte) 1, accountLabel);
		}
		accountPicker.select((byte) AccountStore.lastAccount);
		gameScreen.placeWidget(accountPicker, contentAnchor, contentHeight, 4);
		gameScreen.addCommandKey('\u007f', (byte) 2);
		gameScreen.addCommandKey('\u00c4', (byte) 4);
		gameScreen.addCommandKey('\u00c4', (byte) 1);
		gameScreen.addCommandKey('\u00c5', (byte) 1);
		gameScreen.addCommandKey('k', (byte) 1);
		gameScreen.addCommandKey('\u000b', (byte) 1);
		gameScreen.addCommandKey('\u00c6', (byte) 1);
		gameScreen.addCommandKey('\u0003', (byte) 1);
		gameScreen.addCommandKey('\u0004', (byte) 1);
		gameScreen.addCommandKey('\u0001', (byte) 1);
		previousScreen = 31;
	}

	private boolean appendMessage(String[] lines, int slot, int width, Font font) {
		if (lines != null && slot < slotCount) {
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] == null) {
					return true;
				}
			}
			if (slotIcons[slot] == null) {
				slotIcons[slot] = new Vector();
			}
			if (slotLines[slot] == null) {
				slotLines[slot] = new Vector();
			}
			Vector icons = new Vector();
			Vector wrapped = new Vector();
			Vector codes = new Vector();
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] != null) {
					StringBuffer buffer = new StringBuffer(lines[i]);
					for (int pos = 0; pos < buffer.length() - 1; pos++) {
						char ch;
						switch (ch = buffer.charAt(pos)) {
						case '(':
						case '*':
						case '+':
						case '8':
						case ':':
						case ';':
						case '<':
						case '^':
						case '|':
							for (int k = firstEmoticonFor(ch); k <= lastEmoticonFor(ch); k++) {
								int length = emoticonTexts[k].length();
								int end = pos + length > buffer.length() ? buffer.length() : pos + length;
								String token;
								if ((token = buffer.toString().substring(pos, end).toLowerCase()).compareTo("(s)") == 0
										&& buffer.charAt(pos + 1) == 'S') {
									token = token.toUpperCase();
								}
								if (emoticonTexts[k].compareTo(token) == 0) {
									codes.addElement(findEmoticonCode(token));
									for (int d = 0; d < length - 1; d++) {
										buffer = buffer.deleteCharAt(pos);
									}
									// the emoticon text is replaced by a single marker character
									buffer.setCharAt(pos, '\uffff');
									break;
								}
							}
							break;
						default:
							break;
						}
					}
					lines[i] = buffer.toString();
				}
			}
			int codeIndex = 0;
			int lineNo = slotLines[slot].size();
			for (int i = 0; i < lines.length; i++) {
				String[] parts;
				if ((parts = TextUtil.wrapText(lines[i], font, width)) != null) {
					for (int p = 0; p < parts.length; p++) {
						wrapped.addElement(parts[p]);
						int marker = 0;
						while ((marker = parts[p].indexOf(65535, marker)) >= 0) {
							int code = ((Integer) codes.elementAt(codeIndex)).intValue();
							int column = parts[p].charAt(0) == '\u0001' ? marker - 1 : marker;
							// code in the low byte, column above it, line number in the upper half
							icons.addElement(new Integer(code | (column << 8 | lineNo << 16)));
							marker++;
							codeIndex++;
						}
						lineNo++;
					}
				}
			}
			int bytes = 0;
			for (int i = 0; i < wrapped.size(); i++) {
				bytes += ((String) wrapped.elementAt(i)).length() << 1;
			}
			int removed = -1;
			if (bytes + slotBytes[slot] >= slotLength) {
				boolean trimmed = false;
				int excess = bytes + slotBytes[slot] - slotLength;
				int freed = 0;
				for (int i = 0; i < slotLines[slot].size(); i++) {
					String line;
					if ((line = (String) slotLines[slot].elementAt(i)).charAt(0) == '\u0001'
							&& (excess < 0 || this.slotPositions[slot] > -1 && i >= this.slotPositions[slot])) {
						if (excess >= 0) {
							System.gc();
							return false;
						}
						removed = i - 1;
						if (this.slotPositions[slot] > -1) {
							this.slotPositions[slot] -= i;
						}
						for (int j = slotIcons[slot].size() - 1; j >= 0; j--) {
							int value;
							int iconLine;
							if ((iconLine = (value = ((Integer) slotIcons[slot].elementAt(j)).intValue()) >> 16) > removed) {
								slotIcons[slot].setElementAt(new Integer(value << 16 >> 16 | iconLine - (removed + 1) << 16), j);
							} else {
								slotIcons[slot].removeElementAt(j);
							}
						}
						for (int j = removed; j >= 0; j--) {
							slotLines[slot].removeElementAt(j);
						}
						slotBytes[slot] -= freed;
						trimmed = true;
						break;
					}
					excess -= line.length() << 1;
					freed += line.length() << 1;
				}
				if (!trimmed) {
					removed = slotLines[slot].size() - 1;
					slotIcons[slot].removeAllElements();
					slotLines[slot].removeAllElements();
					slotBytes[slot] = 0;
					this.slotPositions[slot] = -1;
				}
			}
			slotBytes[slot] += bytes;
			if (currentScreen == 20 && activeSlot == slot) {
				this.slotPositions[slot] = -1;
			} else if (this.slotPositions[slot] < 0) {
				this.slotPositions[slot] = slotLines[slot].size();
			}
			for (int i = 0; i < icons.size(); i++) {
				if (removed > -1) {
					int value;
					int iconLine = (value = ((Integer) icons.elementAt(i)).intValue()) >> 16;
					icons.setElementAt(new Integer(value << 16 >> 16 | iconLine - (removed + 1) << 16), i);
				}
				slotIcons[slot].addElement(icons.elementAt(i));
			}
			for (int i = 0; i < wrapped.size(); i++) {
				slotLines[slot].addElement(wrapped.elementAt(i));
			}
			System.gc();
			return true;
		}
		return true;
	}

	public final void handleSoftKey(int commandId, int argument) {
		char key;
		int nextScreen;
		switch (key = TextUtil.toChar(commandId)) {
		case '\u0001':
		case '\f':
		case '\u0013':
		case '\u00aa':
		case '\u00cc':
			handleSessionCommand(key, TextUtil.toFlag(commandId));
			signInAfterSave = false;
			return;
		case '\u0002':
			return;
		case '\u0003':
			showScreen(6, null);
			return;
		case '\u0004':
			showScreen(7, null);
			return;
		case '\u0005':
			if (this.gameScreen.gridMode) {
				this.gameScreen.setGridMode(false);
				showChatWindow(null);
				return;
			}
			if (this.previousScreen == 14 && currentScreen == 22 && !msnClient.isSignedIn()) {
				client.signOut(false);
				if (msnClient.updateRequired) {
					showScreen(47, null);
				} else {
					showScreen(31, null);
				}
				return;
			}
			if (currentScreen == 22 && !msnClient.isSignedIn()) {
				if (msnClient.updateRequired) {
					showScreen(47, null);
				} else {
					showScreen(31, null);
				}
				return;
			}
			if (currentScreen == 7) {
				showScreen(this.previousScreen, null);
				return;
			}
			switch (currentScreen) {
			case 6:
				if (this.pendingSelection != -1) {
					selectionHint = this.pendingSelection;
					this.pendingSelection = -1;
					showScreen(6, null);
					return;
				}
				selectionHint = 0;
				showScreen(this.previousScreen, null);
				return;
			case 8:
				showScreen(settingsReturnScreen, null);
				return;
			case 21:
				handleKeyEvent(17, 0);
				return;
			case 27:
				showScreen(26, null);
				return;
			case 32: {
				editingAccount = true;
				int offset = 4 * selectedRecord;
				int target = this.editSlot == 1 ? 0 : 1;
				String name = (String) this.accountRecords.elementAt(offset);
				String password = (String) this.accountRecords.elementAt(offset + 1);
				AccountStore.controllers[target].loginName = name;
				AccountStore.controllers[target].loginPassword = password;
				String saved = (String) this.accountRecords.elementAt(offset + 2);
				String hidden = (String) this.accountRecords.elementAt(offset + 3);
				if (saved.compareTo("0") == 0) {
					AccountStore.controllers[target].passwordSaved = 0;
				} else {
					AccountStore.controllers[target].passwordSaved = 1;
				}
				if (hidden.compareTo("0") == 0) {
					AccountStore.controllers[target].signInHidden = 0;
				} else {
					AccountStore.controllers[target].signInHidden = 1;
				}
				showScreen(31, null);
				return;
			}
			case 34:
				detailsPinned = false;
				showScreen(15, null);
				return;
			case 36:
			case 37:
			case 50:
				this.gameScreen.closeMenu();
				confirmFirst = true;
				showScreen(this.previousScreen, null);
				return;
			case 48:
				showScreen(8, null);
				return;
			case 49:
				showScreen(this.previousScreen, null);
				return;
			default:
				showScreen(this.previousScreen, null);
				return;
			}
		case '\u0006':
		case '\u00c9':
		case '\u00cb': {
			Runtime.getRuntime().gc();
			if (currentScreen == 26) {
				int index = listView.getSelectedIndex();
				int slot;
				for (slot = 0; slot < slotEntries.length; slot++) {
					if (slotFlags[slot] == 1 && slotEntries[slot] == slotContacts[index]) {
						activeSlot = slot;
						break;
					}
				}
				if (slot >= slotEntries.length) {
					return;
				}
				slotContacts = null;
				slotEntries[activeSlot].unread = false;
				showChatWindow(null);
				return;
			}
			this.selectedItem = listView.getSelectedIndex();
			String email;
			if (MsnClient.getStatusOf(email = (String) listItems.elementAt(this.selectedItem)) != 2
					|| hasUnreadChatWith(email)) {
				boolean openNew = true;
				Vector sessions = findChatsByAddress(email);
				for (int i = 0; i < sessions.size(); i++) {
					ContactEntry session = (ContactEntry) sessions.elementAt(i);
					if (session.getMembers().size() <= 1 && session.state != 1) {
						openNew = false;
						for (int j = 0; j < slotEntries.length; j++) {
							if (session == slotEntries[j]) {
								activeSlot = j;
								break;
							}
						}
						session.unread = false;
						showChatWindow(null);
						break;
					}
				}
				if (openNew) {
					if (Runtime.getRuntime().freeMemory() < 10240L) {
						errorNote = null;
						errorDetail = Strings.mainStrings[Strings.getLanguage()][26];
						showScreen(22, null);
						return;
					}
					activeSlot = findFreeSlot();
					if (activeSlot < 0) {
						errorNote = "";
						errorDetail = Strings.mainStrings[Strings.getLanguage()][26];
						showScreen(22, null);
						return;
					}
					try {
						slotEntries[activeSlot] = msnClient.openChat(email);
					} catch (Exception e) {
						slotEntries[activeSlot] = null;
					}
					if (slotEntries[activeSlot] == null) {
						slotFlags[activeSlot] = 0;
						errorNote = Strings.mainStrings[Strings.getLanguage()][27];
						errorDetail = Strings.mainStrings[Strings.getLanguage()][28];
						showScreen(22, null);
						return;
					}
					showChatWindow(null);
				}
				return;
			}
			return;
		}
		case '\u0007':
			if (client.isSignedIn()) {
				showScreen(19, null);
				return;
			}
			errorNote = "";
			errorDetail = Strings.errorStrings[Strings.getLanguage()][10];
			showScreen(22, null);
			return;
		case '\b':
			if (client.isSignedIn()) {
				openComposer(0, "");
				return;
			}
			errorNote = "";
			errorDetail = Strings.errorStrings[Strings.getLanguage()][10];
			showScreen(22, null);
			return;
		case '\t':
			if (client.isSignedIn()) {
				this.selectedItem = listView.getSelectedIndex();
				if (this.selectedItem >= 0) {
					showScreen(18, null);
				}
				return;
			}
			errorNote = "";
			errorDetail = Strings.errorStrings[Strings.getLanguage()][10];
			showScreen(22, null);
			return;
		case '\n':
		case '\u00b6':
		case '\u00bb':
		case '\u00d5':
		case '\u00d6': {
			if ((key == '\u00b6' || key == '\u00bb') && listView != null) {
				savedIndex = listView.getSelectedIndex();
				savedScroll = listView.topIndex;
			}
			int index;
			if ((index = listView.getSelectedIndex()) > -1) {
				String email;
				boolean blocked = MsnClient.isBlocked(email = (String) listItems.elementAt(index));
				listView.setBlocked(index, blocked);
				int titleIndex;
				int textIndex;
				int alertId;
				if (blocked) {
					titleIndex = 187;
					textIndex = 188;
					alertId = 990;
				} else {
					titleIndex = 182;
					textIndex = 183;
					alertId = 991;
				}
				int lang = Strings.getLanguage();
				eventQueue.enqueue((byte) 5, alertId, Strings.mainStrings[lang][titleIndex],
						new StringBuffer().append(Strings.mainStrings[lang][textIndex]).append(" ").append(email).toString(),
						TextUtil.packCharAndByte('\u0403', (byte) 1),
						TextUtil.packCharAndByte('\u0404', (byte) 4), email);
				showScreen(currentScreen, null);
				return;
			}
			return;
		}
		case '\u000b':
			settingsReturnScreen = currentScreen;
			showScreen(8, null);
			return;
		case '\u000e': {
			int[] values = listView.getValues();
			int offset = msnClient.isSignedIn() ? 1 : 0;
			int base = offset + 1;
			AccountStore.vibrateSetting = values[base];
			AccountStore.soundSetting = values[offset];
			AccountStore.autoSignInSetting = values[base + 1];
			AccountStore.autoSignOffSetting = values[base + 2];
			AccountStore.groupMode = values[base + 3];
			if (AccountStore.autoSignInSetting == 1) {
				int lang = Strings.getLanguage();
				Alert alert = new Alert(Strings.mainStrings[lang][43], Strings.signInStrings[lang][15], null,
						AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
				alert.addCommand(this.gameScreen.settingsConfirmCommand);
				alert.setCommandListener(this);
				TextUtil.getDisplay().setCurrent(alert);
				return;
			}
			commandAction(this.gameScreen.settingsConfirmCommand, this.gameScreen);
			return;
		}
		case '\u0010':
			if (textPanel != null) {
				textPanel.reset();
			}
			this.gameScreen.clearSoftKeys();
			this.gameScreen.addCommandKey('\u0017', (byte) 1);
			this.gameScreen.addCommandKey('\u007f', (byte) 2);
			this.gameScreen.addCommandKey('\u0005', (byte) 4);
			this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][16]);
			this.gameScreen.setGridMode(true);
			return;
		case '\u0012':
			if (client.isSignedIn() && currentScreen != 7 && currentScreen != 6) {
				showScreen(26, null);
				return;
			}
			return;
		case '\u0014':
			if (currentScreen == 34) {
				return;
			}
			if (currentScreen == 27) {
				contactDetailIndex = contactDetailIndex + (argument > 0 ? 1 : -1);
			} else {
				int index = listView.getSelectedIndex();
				if (currentScreen == 26) {
					for (int i = 0; i < slotEntries.length; i++) {
						if (slotFlags[i] == 1 && slotEntries[i] == slotContacts[index]) {
							activeSlot = i;
							break;
						}
					}
				}
				contactDetailIndex = 0;
			}
			showScreen(27, Strings.mainStrings[Strings.getLanguage()][202]);
			return;
		case '\u0015':
			if (isValidEmail(loginName) && loginPassword.length() != 0) {
				handleSoftKey(TextUtil.packCharAndByte('J', (byte) 0), -1);
				if (!AccountStore.controllers[0].accountLoaded) {
					return;
				}
				if (slotEntries == null) {
					return;
				}
				for (int i = 0; i < slotEntries.length; i++) {
					slotEntries[i] = null;
					slotFlags[i] = 0;
				}
				this.gameScreen.clearSoftKeys();
				this.gameScreen.addCommandKey('\u0016', (byte) 4);
				this.gameScreen.setProgress(5);
				savedIndex = 0;
				savedScroll = 0;
				listView = null;
				if (AccountStore.controllers[0].accountLoaded) {
					client.handler = this;
					client.signIn(loginName, loginPassword);
				}
				return;
			}
			handleSoftKey(TextUtil.packCharAndByte('\u0002', (byte) 1), 0);
			return;
		case '\u0016': {
			int target;
			switch (currentScreen) {
			case 14:
			case 24:
				client.signOut(false);
				if (AccountStore.countAccounts() > 1) {
					target = 35;
					break;
				}
				if (msnClient.updateRequired) {
					target = 47;
					break;
				}
				target = 31;
				break;
			case 16:
				this.gameScreen.setProgress(0);
			case 47:
				if (loginFailed) {
					loginFailed = false;
					handleSoftKey(TextUtil.packCharAndByte('\f', (byte) 0), 0);
					return;
				}
				if (msnClient.isSignedIn()) {
					target = 15;
					break;
				}
				target = 31;
				break;
			case 18:
			case 33:
				target = this.previousScreen;
				break;
			case 19:
				target = this.previousScreen;
				break;
			case 45:
				MsnClient.removeSession(pendingContact);
				showChatWindow(null);
				return;
			default:
				return;
			}
			showScreen(target, null);
			return;
		}
		case '\u0017':
		case '1':
		case '\u007f': {
			if (this.gameScreen.gridMode) {
				handleKeyEvent(16, this.gameScreen.getGridSelection());
				return;
			}
			int target;
			switch (currentScreen) {
			case 6:
				if (listView != null) {
					this.pendingSelection = listView.getSelectedIndex();
					target = 6;
					break;
				}
				return;
			case 18:
				return;
			case 19: {
				statusPick = listView.getSelectedIndex();
				int status = statusModes[statusPick];
				try {
					if (status == 2) {
						status = 3;
					}
					msnClient.setStatus((byte) status);
				} catch (Exception e) {
				}
				target = this.previousScreen;
				break;
			}
			case 21: {
				int index = listView.getSelectedIndex();
				String email = (String) listItems.elementAt(index);
				msnClient.inviteToChat(slotEntries[activeSlot], email);
				handleKeyEvent(17, 0);
				this.inviteNames = null;
				listItems = null;
				return;
			}
			case 28:
				confirmFirst = false;
				handleSoftKey(19, 0);
				return;
			case 31: {
				int picked = accountPicker.selectedIndex;
				accountPicker.select((byte) picked);
				handleSoftKey(TextUtil.packCharAndByte('J', (byte) 0), picked);
				return;
			}
			case 33:
				if (loginIndex == this.accountIndex) {
					AccountStore.controllers[0].loginName = "";
					AccountStore.controllers[0].loginPassword = "";
					AccountStore.controllers[0].passwordSaved = 0;
					AccountStore.controllers[0].signMode = 1;
					accountStore.saveAccount((byte) 1, -1, (byte) 0, "", "", (byte) 0, (byte) 1); //$NON-NLS-1$ //$NON-NLS-2$
				}
				accountTable[this.accountIndex][0] = ""; //$NON-NLS-1$
				accountTable[this.accountIndex][1] = ""; //$NON-NLS-1$
				accountTable[this.accountIndex][2] = "0"; //$NON-NLS-1$
				accountTable[this.accountIndex][3] = "0"; //$NON-NLS-1$
				accountTable[this.accountIndex][4] = "1"; //$NON-NLS-1$
				accountStore.saveAccount((byte) 1, this.accountIndex, (byte) 0, "", "", (byte) 0, (byte) 1); //$NON-NLS-1$ //$NON-NLS-2$
				showScreen(this.previousScreen, null);
				return;
			case 36:
				handleSoftKey(12, 0);
				return;
			case 37:
				handleSoftKey(10, 0);
				showScreen(15, null);
				return;
			case 42:
				this.gameScreen.clearMessage();
				showScreen(42, null);
				return;
			case 50:
				handleSoftKey(1, 0);
				return;
			default:
				return;
			}
			showScreen(target, null);
			return;
		}
		case 'F':
			if (currentScreen == 27) {
				handleSoftKey(TextUtil.packCharAndByte('\u0014', (byte) 0), 0);
				return;
			}
			if (--viewIndex < 0) {
				viewIndex = (byte) lastViewIndex();
			}
			showScreen(15, null);
			return;
		case 'G':
			if (currentScreen == 27) {
				handleSoftKey(TextUtil.packCharAndByte('\u0014', (byte) 0), 1);
				return;
			}
			if (++viewIndex > lastViewIndex()) {
				viewIndex = 0;
			}
			showScreen(15, null);
			return;
		case 'J':
			if (logoutPending) {
				this.previousScreen = 31;
				currentScreen = 31;
				logoutPending = false;
			}
			accountStore.selectAccount((byte) 1, (byte) accountPicker.selectedIndex);
			switch (currentScreen) {
			case 6:
				if (listView != null) {
					this.pendingSelection = listView.getSelectedIndex();
					showScreen(6, null);
				}
				break;
			case 8:
				return;
			case 15:
			case 26:
				handleSoftKey(TextUtil.packCharAndByte('\u0006', (byte) 0), 0);
				return;
			case 19:
			case 21:
				handleSoftKey(TextUtil.packCharAndByte('\u0017', (byte) 1), 0);
				return;
			case 31:
				if (argument == -1) {
					if (AccountStore.controllers[0] != null && AccountStore.controllers[0].client.connected) {
						return;
					}
					if (accountPicker.getState((byte) 0) == 0) {
						AccountStore.controllers[0].accountLoaded = false;
					} else {
						AccountStore.controllers[0].accountLoaded = true;
					}
					if (AccountStore.controllers.length > 1) {
						if (accountPicker.getState((byte) 1) == 0) {
							AccountStore.controllers[1].accountLoaded = false;
						} else {
							AccountStore.controllers[1].accountLoaded = true;
						}
					}
					accountStore.storeLoginFlags();
					return;
				}
				if (!isEmptyDefault(accountTable[argument][0])) {
					accountPicker.select((byte) argument);
					break;
				}
				if (argument == 0) {
					this.editSlot = 1;
				} else {
					this.editSlot = 0;
				}
				handleSoftKey(TextUtil.packCharAndByte('\u00c5', (byte) 0), accountPicker.selectedIndex);
				return;
			case 32:
			case 35: {
				int offset = 4 * accountPicker.selectedIndex;
				String name = (String) this.accountRecords.elementAt(offset);
				String password = (String) this.accountRecords.elementAt(offset + 1);
				if (isEmptyDefault(name)) {
					return;
				}
				editingAccount = true;
				selectedRecord = accountPicker.selectedIndex;
				this.accountIndex = argument;
				if (isValidEmail(name) && isValidPassword(password)) {
					int target = this.editSlot == 1 ? 0 : 1;
					AccountStore.controllers[target].loginName = name;
					AccountStore.controllers[target].loginPassword = password;
					String saved = (String) this.accountRecords.elementAt(offset + 2);
					if (saved.compareTo("0") == 0) {
						AccountStore.controllers[target].passwordSaved = 0;
					} else {
						AccountStore.controllers[target].passwordSaved = 1;
					}
					String hidden = (String) this.accountRecords.elementAt(offset + 3);
					if (hidden.compareTo("0") == 0) {
						AccountStore.controllers[target].signInHidden = 0;
					} else {
						AccountStore.controllers[target].signInHidden = 1;
					}
					AccountStore.controllers[target].accountLoaded = true;
					if (currentScreen == 35) {
						accountStore.connect(defaultStatusCode);
						break;
					}
					showScreen(31, null);
					return;
				}
				if (isValidEmail(name)) {
					showFormFor(null);
				}
				return;
			}
			default:
				break;
			}
			return;
		case 'N':
			showFormFor(null);
			return;
		case '^':
			showScreen(15, null);
			return;
		case 'f':
		case 'i':
			this.editSlot = 1;
			showScreen(32, null);
			return;
		case 'j':
			editingAccount = false;
			this.accountIndex = accountPicker.selectedIndex;
			showFormFor(null);
			return;
		case 'k':
			this.accountIndex = accountPicker.selectedIndex;
			if (!isEmptyDefault(accountTable[this.accountIndex][0])) {
				showScreen(33, null);
				return;
			}
			return;
		case 'l':
			accountStore.signOutAll();
			return;
		case 'm':
			if (textPanel == null) {
				return;
			}
			if (textPanel.text != null && textPanel.text.length() != 0) {
				this.gameScreen.addCommandKey('\u000f', (byte) 4);
			} else {
				this.gameScreen.addCommandKey('^', (byte) 4);
			}
			return;
		case '~':
			contactDetailIndex = 0;
			showScreen(34, Strings.mainStrings[Strings.getLanguage()][202]);
			return;
		case '\u009a': {
			int choice = accountPicker.getChoice();
			int next = 0;
			switch (choice) {
			case 1:
				next = 105;
				break;
			default:
				break;
			}
			handleSoftKey(TextUtil.packCharAndByte((char) next, (byte) 1), 0);
			return;
		}
		case '\u00a9':
			showScreen(45, null);
			return;
		case '\u00ad':
			client.signOut(false);
			browserRequested = true;
			accountStore.signOutAll();
			if (AccountStore.controllers[0].client.isSignedIn()) {
				dispatchEvent((byte) 26, null);
				return;
			}
			try {
				TextUtil.getMidlet().platformRequest(downloadUrl);
				MsnMIDlet.quit();
				return;
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				return;
			}
		case '\u00b8':
			showFormFor(new Integer(5));
			return;
		case '\u00b9':
			if (!checkOnline()) {
				showTimedNotice(36, 208, 5);
				return;
			}
			return;
		case '\u00c4': {
			loginFailed = false;
			int picked = accountPicker.selectedIndex;
			signInAfterSave = true;
			if (picked < 0) {
				picked = 0;
			}
			boolean incomplete = false;
			if (accountTable[picked][0].length() == 0) {
				incomplete = true;
			}
			if ((accountTable[picked][1] == null || accountTable[picked][1].length() == 0)
					&& !accountJustSaved) {
				incomplete = true;
			}
			if (incomplete) {
				handleSoftKey(TextUtil.packCharAndByte('\u00d7', (byte) 0), accountPicker.selectedIndex);
				return;
			}
			signMode = Byte.parseByte(accountTable[picked][4]);
			if (securityNoticePending && AccountStore.autoSignInSetting == 1) {
				int lang = Strings.getLanguage();
				Alert alert = new Alert(Strings.mainStrings[lang][43], Strings.signInStrings[lang][15], null,
						AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
				alert.addCommand(this.gameScreen.loginConfirmCommand);
				alert.setCommandListener(this);
				TextUtil.getDisplay().setCurrent(alert);
				return;
			}
			if (signMode == 1) {
				showError();
				return;
			}
			loginIndex = picked;
			AccountStore.controllers[0].loginName = accountTable[loginIndex][0];
			AccountStore.controllers[0].loginPassword = accountTable[loginIndex][1];
			AccountStore.controllers[0].passwordSaved = Integer.parseInt(accountTable[loginIndex][2]);
			AccountStore.controllers[0].signInHidden = Integer.parseInt(accountTable[loginIndex][3]);
			AccountStore.controllers[0].accountLoaded = true;
			accountStore.selectAccount((byte) 1, (byte) loginIndex);
			accountStore.saveAccount((byte) 1, -1, (byte) AccountStore.controllers[0].passwordSaved,
					AccountStore.controllers[0].loginName, AccountStore.controllers[0].loginPassword,
					(byte) AccountStore.controllers[0].signInHidden, signMode);
			initSlots();
			for (int i = 0; i < slotEntries.length; i++) {
				slotEntries[i] = null;
				slotFlags[i] = 0;
			}
			showScreen(14, null);
			this.gameScreen.clearSoftKeys();
			this.gameScreen.addCommandKey('\u0016', (byte) 4);
			client.handler = this;
			client.signIn(AccountStore.controllers[0].loginName,
					AccountStore.controllers[0].loginPassword);
			if (Integer.parseInt(accountTable[loginIndex][2]) == 0) {
				accountTable[picked][1] = "";
			}
			accountJustSaved = false;
			TextUtil.getDisplay().setCurrent(this.gameScreen);
			return;
		}
		case '\u00c5':
		case '\u00d7':
			if (key == '\u00c5') {
				signInAfterSave = false;
			}
			if (argument != 0) {
				this.accountIndex = argument;
			} else if (signInAfterSave) {
				this.accountIndex = accountPicker.selectedIndex;
			} else {
				this.accountIndex = accountPicker.selectedIndex;
			}
			if (!isEmptyDefault(accountTable[this.accountIndex][0])) {
				openComposer(1, "");
				return;
			}
			openComposer(0, "");
			return;
		case '\u00c6':
			showLanguageForm();
			return;
		case '\u00ca': {
			int next;
			switch (currentScreen) {
			case 15:
				next = TextUtil.packCharAndByte('~', (byte) 0);
				break;
			case 26:
				next = TextUtil.packCharAndByte('\u0014', (byte) 0);
				break;
			default:
				return;
			}
			handleSoftKey(next, 0);
			return;
		}
		case '\u00cd':
		case '\u00d4':
			eventQueue.dismiss();
			handleSoftKey(TextUtil.packCharAndByte('\u0005', (byte) 1), 0);
			if (eventQueue.isEmpty()) {
				TextUtil.getDisplay().setCurrent(this.gameScreen);
			}
			nextScreen = this.previousScreen;
			break;
		case '\u00d2':
			showFormFor(new Integer(6));
			return;
		case '\u00d3':
			if (activeSlot > -1) {
				showScreen(49, null);
				return;
			}
			return;
		case '\u00d8':
			if (currentScreen == 20) {
				slotEntries[activeSlot].unread = false;
				return;
			}
			return;
		case '\u00e4':
			exitRequested = true;
			MsnMIDlet.quit();
			return;
		case '\u0400':
			eventQueue.clear();
			TextUtil.getDisplay().setCurrent(this.gameScreen);
			nextScreen = currentScreen;
			break;
		case '\u0401':
		case '\u0402': {
			int index = eventQueue.currentId;
			String email = (String) eventQueue.getData(index);
			eventQueue.dismiss();
			if (key == '\u0401') {
				if (viewIndex == lastViewIndex()) {
					viewIndex = 0;
				}
				if (viewIndex >= client.getGroupCount()) {
					viewIndex = 0;
				}
				client.getGroupName(viewIndex);
				showPendingNotice(26, 190);
				client.requestContact(email);
				return;
			}
			TextUtil.getDisplay().setCurrent(this.gameScreen);
			showScreen(this.previousScreen, null);
			return;
		}
		case '\u0403':
			onAlertAccepted();
			return;
		case '\u0404':
			onAlertDismissed();
			return;
		case '\u0405': {
			int lang = Strings.getLanguage();
			eventQueue.dismiss();
			int id = eventQueue.enqueue((byte) 1, 896, Strings.helpTexts[lang][0][13],
					Strings.helpTexts[lang][1][13], -1, TextUtil.packCharAndByte('\u0404', (byte) 4), null);
			eventQueue.markAsTextBlock(id);
			nextScreen = currentScreen;
			break;
		}
		default:
			return;
		}
		showScreen(nextScreen, null);
	}

	public final void onDestroy() {
		try {
			if (client != null && client.isSignedIn()) {
				client.signOut(true);
			}
			if (gameScreen != null) {
				gameScreen.dispose();
				gameScreen = null;
			}
		} catch (Exception e) {
			return;
		}
	}

	private void resetScreen() {
		GameScreen.resetFrameRate();
		gameScreen.clearItems();
		gameScreen.clearSoftKeys();
		gameScreen.unreadIndicator = msnClient.hasUnreadMessages();
		contentHeight = gameScreen.topBarHeight;
	}

	private void initSlots() {
		activeSlot = -1;
		slotIcons = new Vector[slotCount];
		slotLines = new Vector[slotCount];
		slotTexts = new String[slotCount];
		for (int i = 0; i < slotCount; i++) {
			slotTexts[i] = new String();
		}
		slotEntries = new ContactEntry[slotCount];
		slotFlags = new byte[slotCount];
		lastErrorCode = -1;
	}

	private void sendMessage() {
		boolean offline = isAppearOffline();
		String[] lines;
		if (!offline) {
			String message = chatScreen.getText();
			if (message == null || message.length() == 0) {
				return;
			}
			if (msnClient.sendMessage(slotEntries[activeSlot], message) != 0) {
				return;
			}
			chatScreen.setText("");
			String[] content = TextUtil.splitLines(message);
			lines = new String[content.length + 1];
			lines[0] = new StringBuffer().append('\u0001')
					.append(TextUtil.truncateWithSuffix(client.getOwnName(),
							TextUtil.defaultFont, Strings.mainStrings[Strings.getLanguage()][24],
							inputWidth))
					.toString();
			for (int j = 0; j < content.length; j++) {
				lines[j + 1] = content[j];
			}
		} else {
			String notice = Strings.signInStrings[Strings.getLanguage()][28];
			lines = TextUtil.splitLines(new StringBuffer()
					.append('\u0002').append(notice).toString());
		}
		appendMessage(lines, activeSlot, inputWidth, TextUtil.defaultFont);
		chatScreen.setLines(slotLines[activeSlot], slotIcons[activeSlot], true);
	}

	private void openComposer(int mode, String suffix) {
		int titleOffset = 105;
		int maxChars = 64;
		int titleLang = Strings.getLanguage();
		gameScreen.form = new Form(""); //$NON-NLS-1$
		gameScreen.form.setCommandListener(this);
		gameScreen.form.setItemStateListener(this);
		if (msnClient.isSignedIn()) {
			titleOffset = 215;
		}
		switch (mode) {
		case 0:
			gameScreen.form.addCommand(gameScreen.nextCommand);
			gameScreen.form.addCommand(gameScreen.cancelCommand);
			gameScreen.form.setTitle(Strings.mainStrings[titleLang][titleOffset]);
			gameScreen.primaryChoice = new ChoiceGroup(Strings.signInStrings[titleLang][0], Choice.EXCLUSIVE);
			gameScreen.primaryChoice.append(Strings.signInStrings[titleLang][1], null);
			gameScreen.primaryChoice.append(Strings.signInStrings[titleLang][2], null);
			gameScreen.primaryChoice.append(Strings.signInStrings[titleLang][3], null);
			gameScreen.primaryChoice.setSelectedIndex(1, true);
			gameScreen.form.append(gameScreen.primaryChoice);
			break;

		case 1: {
			gameScreen.domainSuffix = suffix;
			gameScreen.form.addCommand(gameScreen.saveAccountCommand);
			gameScreen.form.addCommand(gameScreen.cancelCommand);
			gameScreen.form.setTitle(Strings.mainStrings[titleLang][titleOffset]);
			String prefilledName = accountTable[accountIndex][0];
			int atPos;
			if ((suffix.compareTo(Strings.signInStrings[titleLang][1]) == 0 || suffix.compareTo(Strings.signInStrings[titleLang][2]) == 0)
					&& (atPos = prefilledName.indexOf('@')) > -1) {
				prefilledName = prefilledName.substring(0, atPos);
			}
			int labelIdx = gameScreen.domainSuffix == "" ? 7 : 6;
			if (gameScreen.domainSuffix == null || gameScreen.domainSuffix.length() == 0) {
				maxChars += 49;
			}
			gameScreen.textField = new TextField(Strings.signInStrings[titleLang][labelIdx], prefilledName,
					maxChars, TextField.EMAILADDR);
			gameScreen.form.append(gameScreen.textField);
			gameScreen.form.append(gameScreen.domainSuffix);
			String prefilledPassword = accountTable[accountIndex][1];
			String prefillSave = accountTable[accountIndex][2];
			gameScreen.valueField = new TextField(Strings.signInStrings[titleLang][10],
					prefillSave.compareTo("0") != 0 ? prefilledPassword : "", 255, TextField.PASSWORD);
			gameScreen.form.append(gameScreen.valueField);
			if (prefilledName.length() != 0) {
				TextUtil.getDisplay().setCurrentItem(gameScreen.valueField);
			}
			gameScreen.secondaryChoice = new ChoiceGroup(Strings.mainStrings[titleLang][67], Choice.MULTIPLE);
			gameScreen.secondaryChoice.append(Strings.signInStrings[titleLang][9], null);
			gameScreen.secondaryChoice.setSelectedIndex(0, prefillSave.compareTo("0") != 0);
			gameScreen.form.append(gameScreen.secondaryChoice);
			break;
		}

		case 2: {
			gameScreen.domainSuffix = suffix;
			gameScreen.form.addCommand(gameScreen.cancelCommand);
			gameScreen.form.addCommand(gameScreen.addContactCommand);
			gameScreen.form.setTitle(Strings.mainStrings[titleLang][titleOffset]);
			String prefilledName = "";
			int labelIdx = gameScreen.domainSuffix == "" ? 7 : 6;
			gameScreen.textField = new TextField(Strings.signInStrings[titleLang][labelIdx], prefilledName,
					64, TextField.EMAILADDR);
			gameScreen.form.append(gameScreen.textField);
			gameScreen.form.append(gameScreen.domainSuffix);
			break;
		}
		default:
			break;
		}
		currentDisplay = gameScreen.form;
		TextUtil.getDisplay().setCurrent(gameScreen.form);
	}

	private synchronized void showScreen(int screen, Object data) {
		if (eventQueue.showNext()) {
			changeScreenState(screen);
			return;
		}
		if (currentDisplay != null) {
			TextUtil.getDisplay().setCurrent(currentDisplay);
			return;
		}
		if (this.gameScreen == null) {
			return;
		}
		boolean sameScreen = changeScreenState(screen);
		Font defaultFont = TextUtil.defaultFont;
		resetScreen();
		this.gameScreen.setAnimating(false);
		this.gameScreen.setFrameDelay(200);
		switch (screen) {
		case 6:
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][3]);
			this.gameScreen.addCommandKey('\u0005', (byte) 4);
			if (this.pendingSelection == -1) {
				this.gameScreen.addCommandKey('\u0017', (byte) 1);
				int length = Strings.helpTexts[Strings.getLanguage()][0].length;
				int[] icons = new int[length];
				for (int idx = 0; idx < length; idx++) {
					icons[idx] = 11;
				}
				this.listView = new ListBox(this.gameScreen.getWidth(),
						this.gameScreen.getListHeight(), this.gameScreen.getLineHeight(),
						this.gameScreen.getLineHeight(), defaultFont,
						Strings.helpTexts[Strings.getLanguage()][0], icons, false, this, true, null);
				this.listView.showBackground = false;
				this.listView.selectedIcon = 12;
				this.listView.setSelectedIndex(selectionHint);
				this.gameScreen.placeWidget(this.listView, this.contentAnchor, contentHeight, 4);
				contentHeight += this.listView.height;
				return;
			}
			textPanel = new TextBlock(this.gameScreen.getWidth(),
					this.gameScreen.getHeight() - this.gameScreen.getSoftKeyHeight() - contentHeight,
					this.gameScreen.getLineHeight(), defaultFont, false, this, true);
			textPanel.wrapFlag = false;
			textPanel.setText(Strings.helpTexts[Strings.getLanguage()][1][this.pendingSelection]);
			textPanel.layout();
			this.gameScreen.placeWidget(textPanel, this.contentAnchor, contentHeight, 4);
			contentHeight += textPanel.totalHeight;
			return;

		case 7:
			try {
				String title = Strings.mainStrings[Strings.getLanguage()][4];
				this.gameScreen.setTopBar(0, title);
				this.gameScreen.addCommandKey('\u0005', (byte) 4);
				contentHeight = this.gameScreen.setTopBar(0, title);
				this.gameScreen.showInfoPage();
				break;
			} catch (Exception e) {
				return;
			}

		case 8: {
			this.gameScreen.addCommandKey('\u0005', (byte) 4);
			this.gameScreen.addCommandKey('\u000e', (byte) 1);
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][11]);
			int itemCount = 6;
			boolean loggedIn = this.msnClient.isSignedIn();
			itemCount += 2;
			itemCount += 2;
			if (loggedIn) {
				itemCount += 2;
			}
			int idx = 0;
			String[] lines = new String[itemCount];
			if (loggedIn) {
				idx++;
				lines[0] = Strings.signInStrings[Strings.getLanguage()][29];
				idx++;
				lines[1] = this.msnClient.getOwnName();
			}
			lines[idx++] = Strings.mainStrings[Strings.getLanguage()][54];
			lines[idx++] = Strings.mainStrings[Strings.getLanguage()][55];
			lines[idx++] = Strings.mainStrings[Strings.getLanguage()][109];
			lines[idx++] = Strings.mainStrings[Strings.getLanguage()][110];
			lines[idx++] = Strings.mainStrings[Strings.getLanguage()][195];
			lines[idx++] = Strings.mainStrings[Strings.getLanguage()][110];
			lines[idx++] = Strings.mainStrings[Strings.getLanguage()][224];
			lines[idx++] = Strings.mainStrings[Strings.getLanguage()][225];
			lines[idx++] = Strings.mainStrings[Strings.getLanguage()][56];
			lines[idx] = Strings.mainStrings[Strings.getLanguage()][57];
			this.listView = new ListBox(this.gameScreen.getWidth(),
					this.gameScreen.getListHeight(), 0, this.gameScreen.getLineHeight(), defaultFont, lines,
					null, false, this, true);
			this.listView.confirmPending = true;
			this.listView.showBackground = false;
			this.listView.setPairedMode(true);
			int[] kinds;
			int[] values;
			int lastIndex;
			if (loggedIn) {
				kinds = new int[]{1, 2, 2, 2, 7, 3};
				values = new int[6];
				values[0] = 0;
				values[1] = AccountStore.soundSetting;
				values[2] = AccountStore.vibrateSetting;
				values[3] = AccountStore.autoSignInSetting;
				values[4] = AccountStore.autoSignOffSetting;
				lastIndex = 5;
			} else if (loggedIn) {
				kinds = new int[]{1, 2, 2, 2, 3};
				values = new int[5];
				values[0] = 0;
				values[1] = AccountStore.soundSetting;
				values[2] = AccountStore.vibrateSetting;
				values[3] = AccountStore.autoSignInSetting;
				lastIndex = 4;
			} else {
				kinds = new int[]{2, 2, 2, 7, 3};
				values = new int[5];
				values[0] = AccountStore.soundSetting;
				values[1] = AccountStore.vibrateSetting;
				values[2] = AccountStore.autoSignInSetting;
				values[3] = AccountStore.autoSignOffSetting;
				lastIndex = 4;
			}
			values[lastIndex] = AccountStore.groupMode;
			this.listView.setValues(true, values, kinds);
			this.gameScreen.placeWidget(this.listView, this.contentAnchor, contentHeight, 4);
			return;
		}

		case 14:
			this.gameScreen.unreadIndicator = false;
			this.gameScreen.showStatusIcons(true);
			this.gameScreen.setAnimating(true);
			viewIndex = 0;
			listItems = null;
			this.selectedItem = 0;
			statusPick = 0;
			if (signInHidden == 1) {
				statusPick = 6;
			} else {
				statusPick = 0;
			}
			if (signInHidden == 1) {
				this.msnClient.setStatus((byte) 3);
			} else {
				this.msnClient.setStatus((byte) 1);
			}
			activeSlot = -1;
			slotIcons = new Vector[slotCount];
			slotLines = new Vector[slotCount];
			slotTexts = new String[slotCount];
			for (int i = 0; i < slotCount; i++) {
				slotTexts[i] = new String();
			}
			this.slotEntries = new ContactEntry[slotCount];
			slotFlags = new byte[slotCount];
			this.gameScreen.addCommandKey('\u000b', (byte) 1);
			this.gameScreen.addCommandKey('\u0003', (byte) 1);
			this.gameScreen.addCommandKey('\u0004', (byte) 1);
			this.gameScreen.addCommandKey('\u0001', (byte) 1);
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][43]);
			if (loginName.length() == 0) {
				this.gameScreen.setStatus(Strings.mainStrings[Strings.getLanguage()][44], 2);
			} else {
				int lang = Strings.getLanguage();
				this.gameScreen.setStatus(Strings.signInStrings[lang][20], 2);
				this.gameScreen.scrollText = accountTable[loginIndex][0];
			}
			this.gameScreen.setProgress(0);
			return;

		case 15: {
			int groupLimit;
			if ((groupLimit = lastViewIndex()) == viewIndex) {
				currentScreen = previousScreen;
				showScreen(26, null);
				return;
			}
			String screenTitle = "";
			String[] contactNames = new String[600];
			listItems = new Vector();
			int[] contactStatus = new int[600];
			int validCount = 0;
			switch (AccountStore.groupMode) {
			case 0: {
				if (viewIndex == 0) {
					screenTitle = Strings.mainStrings[Strings.getLanguage()][58];
				} else {
					screenTitle = Strings.mainStrings[Strings.getLanguage()][59];
				}
				if (viewIndex == 2) {
					screenTitle = Strings.mainStrings[Strings.getLanguage()][18];
				}
				Hashtable contacts;
				Enumeration keys = (contacts = MsnClient.getContactTable(viewIndex == 0)).keys();
				while (keys.hasMoreElements()) {
					String email = (String) keys.nextElement();
					Vector contact;
					if ((contact = (Vector) contacts.get(email)) != null) {
						contactNames[validCount] = (String) contact.elementAt(1);
						listItems.addElement(email);
						contactStatus[validCount] = ((Byte) contact.elementAt(2)).byteValue();
						byte flags = ((Byte) contact.elementAt(4)).byteValue();
						if ((byte) (flags & 4) != 0) {
							contactStatus[validCount] |= 131072;
						} else if (hasUnreadChatWith(email)) {
							contactStatus[validCount] = 30;
							contactStatus[validCount] |= 65536;
						}
						validCount++;
					}
				}
				break;
			}
			case 1:
			case 2: {
				boolean allGroups = false;
				Hashtable contacts;
				if (AccountStore.groupMode == 1) {
					screenTitle = client.getGroupName(viewIndex);
					contacts = MsnClient.getContactTable(true);
				} else if (viewIndex == groupLimit - 1) {
					contacts = MsnClient.getContactTable(false);
					screenTitle = Strings.mainStrings[Strings.getLanguage()][59];
					allGroups = true;
				} else {
					contacts = MsnClient.getContactTable(true);
					screenTitle = this.msnClient.getGroupName(viewIndex);
				}
				boolean secondPass = false;
				while (true) {
					Enumeration keys = contacts.keys();
					while (keys.hasMoreElements()) {
						String email = (String) keys.nextElement();
						Vector contact;
						if ((contact = (Vector) contacts.get(email)) == null) {
							continue;
						}
						byte[] groups = (byte[]) contact.elementAt(3);
						byte flags = ((Byte) contact.elementAt(4)).byteValue();
						int group = 0;
						while (group < groups.length) {
							if (groups[group] != viewIndex && !allGroups) {
								group++;
								continue;
							}
							contactNames[validCount] = (String) contact.elementAt(1);
							listItems.addElement(email);
							contactStatus[validCount] = ((Byte) contact.elementAt(2)).byteValue();
							if ((byte) (flags & 4) != 0) {
								contactStatus[validCount] |= 131072;
							} else if (hasUnreadChatWith(email)) {
								contactStatus[validCount] = 30;
								contactStatus[validCount] |= 65536;
							}
							validCount++;
							break;
						}
					}
					if (secondPass || AccountStore.groupMode == 2 || allGroups) {
						break;
					}
					contacts = MsnClient.getContactTable(false);
					secondPass = true;
				}
				break;
			}
			default:
				break;
			}
			String[] shownNames = new String[validCount];
			int[] shownStatus = new int[validCount];
			System.arraycopy(contactNames, 0, shownNames, 0, validCount);
			System.arraycopy(contactStatus, 0, shownStatus, 0, validCount);
			if (validCount > 0) {
				this.gameScreen.addCommandKey('\u0006', (byte) 2);
				this.gameScreen.addCommandKey('~', (byte) 4);
				this.gameScreen.addCommandKey('\u00c9', (byte) 1);
			}
			contentHeight = this.gameScreen.setTopBar(1, screenTitle);
			this.listView = new ListBox(this.gameScreen.getWidth(),
					this.gameScreen.getListHeight(), this.gameScreen.getLineHeight(),
					this.gameScreen.getLineHeight(), defaultFont, shownNames, shownStatus, false, this, true);
			this.listView.showBackground = false;
			if (sameScreen && validCount > 0) {
				this.listView.setVisibleRange(savedScroll, savedIndex);
			} else {
				this.listView.setSelectedIndex(this.rowHint < validCount ? this.rowHint : validCount);
			}
			if (validCount > 0) {
				this.gameScreen.addCommandKey('\u0007', (byte) 1);
				int selectionIndex = this.listView.getSelectedIndex();
				String currentSelection = (String) listItems.elementAt(selectionIndex);
				if (MsnClient.isBlocked(currentSelection)) {
					this.gameScreen.addCommandKey('\u00bb', (byte) 1);
				} else {
					this.gameScreen.addCommandKey('\u00b6', (byte) 1);
				}
			}
			this.gameScreen.addCommandKey('\u00b8', (byte) 1);
			this.gameScreen.addCommandKey('\b', (byte) 1);
			if (validCount > 0) {
				this.gameScreen.addCommandKey('\t', (byte) 1);
			}
			this.gameScreen.addCommandKey('\u00b9', (byte) 1);
			if (validCount > 0) {
				this.gameScreen.addCommandKey('\u00ca', (byte) 1);
			}
			this.gameScreen.addCommandKey('\u000b', (byte) 1);
			this.gameScreen.addCommandKey('\u0003', (byte) 1);
			this.gameScreen.addCommandKey('\f', (byte) 1);
			this.gameScreen.addCommandKey('\u0004', (byte) 1);
			this.gameScreen.addCommandKey('\u0001', (byte) 1);
			this.gameScreen.placeWidget(this.listView, this.contentAnchor, contentHeight, 4);
			previousScreen = 15;
			return;
		}

		case 18:
			showFormFor((String) listItems.elementAt(this.selectedItem));
			return;

		case 19:
			this.gameScreen.addCommandKey('\u0017', (byte) 1);
			this.gameScreen.addCommandKey('\u0016', (byte) 4);
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][7]);
			this.listView = new ListBox(this.gameScreen.getWidth(),
					this.gameScreen.getListHeight(), this.gameScreen.getLineHeight(),
					this.gameScreen.getLineHeight(), defaultFont, loadStatusLabels(),
					statusModes, false, this, true);
			this.listView.showBackground = false;
			this.listView.setSelectedIndex(statusPick);
			this.gameScreen.placeWidget(this.listView, this.contentAnchor, contentHeight, 4);
			return;

		case 20:
			showChatWindow(null);
			return;

		case 21: {
			this.gameScreen.addCommandKey('\u0005', (byte) 4);
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][17]);
			String[] lines = new String[600];
			listItems = new Vector();
			int[] statuses = new int[600];
			int scanned = 0;
			Vector contactList;
			int memberCount = (contactList = this.slotEntries[activeSlot].getMembers()).size();
			Vector excludeList = new Vector(memberCount + 1);
			for (int k = 0; k < memberCount; k++) {
				excludeList.addElement(contactList.elementAt(k));
			}
			excludeList.addElement(this.slotEntries[activeSlot].address);
			Hashtable contacts;
			Enumeration keys = (contacts = MsnClient.getContactTable(true)).keys();
			while (keys.hasMoreElements()) {
				String email = (String) keys.nextElement();
				boolean excluded = false;
				for (int k = 0; k < excludeList.size(); k++) {
					if (email.equals((String) excludeList.elementAt(k))) {
						excluded = true;
						break;
					}
				}
				Vector contact;
				if (!excluded && (contact = (Vector) contacts.get(email)) != null
						&& (byte) (((Byte) contact.elementAt(4)).byteValue() & 4) == 0) {
					lines[scanned] = (String) contact.elementAt(1);
					listItems.addElement(email);
					statuses[scanned] = ((Byte) contact.elementAt(2)).byteValue();
					if (statuses[scanned] == 3) {
						statuses[scanned] |= 0x20000;
					}
					if (hasUnreadChatWith(email)) {
						statuses[scanned] = 30;
						statuses[scanned] |= 0x10000;
					}
					scanned++;
				}
			}
			int[] userStatuses = new int[scanned];
			this.inviteNames = new String[scanned];
			System.arraycopy(lines, 0, this.inviteNames, 0, scanned);
			System.arraycopy(statuses, 0, userStatuses, 0, scanned);
			this.listView = new ListBox(this.gameScreen.getWidth(),
					this.gameScreen.getListHeight(), this.gameScreen.getLineHeight(),
					this.gameScreen.getLineHeight(), defaultFont, this.inviteNames, userStatuses, false, this, true);
			this.listView.showBackground = false;
			if (listItems.size() > 0) {
				this.gameScreen.addCommandKey('\u007f', (byte) 1);
			}
			this.gameScreen.placeWidget(this.listView, this.contentAnchor, contentHeight, 4);
			return;
		}

		case 22:
		case 30:
			if (screen != 30) {
				this.gameScreen.addCommandKey('\u0005', (byte) 4);
				errorTitle = Strings.mainStrings[Strings.getLanguage()][25];
			} else {
				this.gameScreen.setAnimating(true);
				this.gameScreen.addCommandKey('\u00e4', (byte) 4);
			}
			this.gameScreen.setTopBar(0, errorTitle);
			this.gameScreen.setMessage(errorNote, errorDetail);
			if (screen == 30) {
				this.gameScreen.setAnimating(true);
				return;
			}
			break;

		case 24:
			currentScreen = 8;
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][43]);
			this.gameScreen.setStatus(Strings.mainStrings[Strings.getLanguage()][46], 2);
			this.gameScreen.setProgress(50);
			viewIndex = firstView();
			return;

		case 26: {
			if (AccountStore.groupMode == 1) {
				viewIndex = (byte) client.getGroupCount();
			} else if (AccountStore.groupMode == 2) {
				viewIndex = (byte) (client.getGroupCount() + 1);
			} else if (AccountStore.groupMode == 0) {
				viewIndex = (byte) lastViewIndex();
			}
			contentHeight = this.gameScreen.setTopBar(1, Strings.mainStrings[Strings.getLanguage()][18]);
			int total = 0;
			for (int count = 0; count < slotFlags.length; count++) {
				if (slotFlags[count] == 1) {
					total++;
				}
			}
			this.sessionParticipants = new String[total];
			String[] sessionLabels = new String[total];
			int[] sessionStatus = new int[total];
			slotContacts = new DataSource[total];
			ContactEntry[] entries = this.slotEntries;
			int shown = 0;
			for (int idx = 0; idx < entries.length; idx++) {
				if (slotFlags[idx] == 1) {
					slotContacts[shown] = entries[idx];
					this.sessionParticipants[shown] = entries[idx].getEmails().toString();
					sessionLabels[shown] = entries[idx].getNames().toString();
					if (this.slotEntries[idx].getMemberCount() > 1) {
						sessionStatus[shown] = 25;
					} else {
						sessionStatus[shown] = 10;
					}
					if (entries[idx].unread) {
						sessionStatus[shown] = 30;
						sessionStatus[shown] = sessionStatus[shown] | 0x10000;
					}
					shown++;
				}
			}
			if (total != 0) {
				this.gameScreen.addCommandKey('\u00cb', (byte) 2);
			}
			this.listView = new ListBox(this.gameScreen.getWidth(),
					this.gameScreen.getListHeight(), this.gameScreen.getLineHeight(),
					this.gameScreen.getLineHeight(), defaultFont, sessionLabels, sessionStatus, false, this, true);
			this.listView.showBackground = false;
			this.listView.alternateMessage = true;
			if (sameScreen && total > 0) {
				this.listView.setVisibleRange(savedScroll, savedIndex);
			} else {
				this.listView.setSelectedIndex(this.chatSelection < total ? this.chatSelection : total);
			}
			if (total != 0) {
				this.gameScreen.addCommandKey('\u00cb', (byte) 2);
				this.gameScreen.addCommandKey('\u0014', (byte) 4);
				this.gameScreen.addCommandKey('\u00cb', (byte) 1);
				this.gameScreen.addCommandKey('\u00cc', (byte) 1);
			}
			this.gameScreen.addCommandKey('\b', (byte) 1);
			this.gameScreen.addCommandKey('\u00b8', (byte) 1);
			if (this.listView.getSelectedIndex() > -1) {
				this.gameScreen.addCommandKey('\u00d3', (byte) 1);
			}
			if (total != 0) {
				this.gameScreen.addCommandKey('\u00ca', (byte) 1);
			}
			this.gameScreen.addCommandKey('\u0007', (byte) 1);
			this.gameScreen.addCommandKey('\u00b9', (byte) 1);
			this.gameScreen.addCommandKey('\u000b', (byte) 1);
			this.gameScreen.addCommandKey('\u0003', (byte) 1);
			this.gameScreen.addCommandKey('\f', (byte) 1);
			this.gameScreen.addCommandKey('\u0001', (byte) 1);
			this.gameScreen.placeWidget(this.listView, this.contentAnchor, contentHeight, 4);
			return;
		}

		case 27:
		case 34: {
			Vector uriList;
			if (screen == 34) {
				uriList = new Vector();
				if (!detailsPinned) {
					detailsPinned = true;
					this.selectedItem = this.listView.getSelectedIndex();
				}
				uriList.addElement((String) listItems.elementAt(this.selectedItem));
			} else {
				uriList = this.slotEntries[activeSlot].getEmails();
			}
			if (uriList.size() > 0) {
				int size = uriList.size();
				if (contactDetailIndex >= size) {
					contactDetailIndex = 0;
				} else if (contactDetailIndex < 0) {
					contactDetailIndex = size - 1;
				}
				String title = Strings.mainStrings[Strings.getLanguage()][202];
				int titleMode;
				if (size > 1) {
					title = new StringBuffer().append(title).append(" (").append(contactDetailIndex + 1)
							.append("/").append(size).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					titleMode = 1;
				} else {
					titleMode = 0;
				}
				this.contentHeight = this.gameScreen.setTopBar(titleMode, title);
				String uri = (String) uriList.elementAt(contactDetailIndex);
				String nickname = MsnClient.getNickname(uri);
				String[] textItems = new String[6];
				int[] icons = new int[6];
				int[] colors = new int[6];
				for (int idx = 0; idx < 6; idx++) {
					icons[idx] = -1;
					colors[idx] = -1;
				}
				textItems[0] = Strings.mainStrings[Strings.getLanguage()][41];
				colors[1] = 3572223;
				textItems[1] = nickname;
				textItems[2] = Strings.mainStrings[Strings.getLanguage()][226];
				colors[3] = 3572223;
				textItems[3] = uri;
				textItems[4] = Strings.mainStrings[Strings.getLanguage()][223];
				textItems[5] = MsnClient.statusText(MsnClient.getStatusOf(uri));
				colors[5] = 3572223;
				icons[5] = MsnClient.getStatusOf(uri);
				this.listView = new ListBox(this.gameScreen.getWidth(),
						this.gameScreen.getListHeight(), this.gameScreen.getLineHeight(),
						this.gameScreen.getLineHeight(), defaultFont, textItems, icons, false, this, true, colors);
				this.listView.showBackground = false;
				this.listView.setPairedMode(true);
				this.listView.canNavigate = true;
				this.gameScreen.placeWidget(this.listView, this.contentAnchor, contentHeight, 4);
			} else {
				errorDetail = Strings.mainStrings[Strings.getLanguage()][68];
				errorTitle = Strings.mainStrings[Strings.getLanguage()][202];
				errorNote = "";
				currentScreen = 8;
				currentScreen = 20;
				showScreen(22, null);
			}
			this.gameScreen.addCommandKey('\u0005', (byte) 4);
			return;
		}

		case 31:
			setupStartScreen();
			if (AccountStore.autoSignInSetting == 1 && !autoSignInDone) {
				boolean allEmpty = true;
				for (int i = 0; i < AccountStore.accountCount - 1; i++) {
					if (!isEmptyDefault(accountTable[i][0])) {
						allEmpty = false;
						break;
					}
				}
				if (allEmpty) {
					return;
				}
				autoSignInDone = true;
				handleSoftKey(196, 0);
			}
			autoSignInDone = true;
			return;

		case 35:
			this.gameScreen.unreadIndicator = false;
			this.editSlot = 1;
		case 32: {
			this.gameScreen.unreadIndicator = false;
			int recordType;
			int titleIndex;
			int iconIndex;
			if (this.editSlot == 0) {
				recordType = 2;
				titleIndex = 102;
				iconIndex = 15;
			} else {
				recordType = 1;
				titleIndex = 105;
				iconIndex = 0;
			}
			this.accountRecords = accountStore.readSlots((byte) recordType, -1);
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][titleIndex]);
			accountPicker = new SelectionList(this.gameScreen.getWidth(),
					this.gameScreen.getListHeight(), this.gameScreen, (byte) 3, this, false, iconIndex, true);
			for (int idx = 0; idx < AccountStore.accountCount - 1; idx++) {
				String accountLabel = (String) this.accountRecords.elementAt(idx * AccountStore.accountCount);
				if (isEmptyDefault(accountLabel)) {
					accountLabel = Strings.mainStrings[Strings.getLanguage()][130];
				}
				accountPicker.setItem((byte) idx, (byte) 0, (byte) 1, accountLabel);
			}
			this.gameScreen.placeWidget(accountPicker, this.contentAnchor, contentHeight, 4);
			this.gameScreen.addCommandKey('j', (byte) 1);
			this.gameScreen.addCommandKey('k', (byte) 1);
			this.gameScreen.addCommandKey('\u000b', (byte) 1);
			this.gameScreen.addCommandKey('\u0003', (byte) 1);
			this.gameScreen.addCommandKey('\u0001', (byte) 1);
			if (screen == 32) {
				this.gameScreen.addCommandKey('\u0005', (byte) 4);
				return;
			}
			break;
		}

		case 33: {
			String currentAccount = accountTable[accountIndex][0];
			if (!isEmptyDefault(currentAccount)) {
				this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][107]);
				this.gameScreen.setMessage(Strings.mainStrings[Strings.getLanguage()][48], currentAccount);
				this.gameScreen.addCommandKey('1', (byte) 1);
				this.gameScreen.addCommandKey('\u0016', (byte) 4);
				return;
			}
			break;
		}

		case 36:
		case 50:
			this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][180]);
			this.gameScreen.setMessage("", Strings.mainStrings[Strings.getLanguage()][181]); //$NON-NLS-1$
			this.gameScreen.addCommandKey('\u007f', (byte) 1);
			this.gameScreen.addCommandKey('\u0005', (byte) 4);
			break;

		case 38:
			showFormFor(new Integer(5));
			return;

		case 44:
			this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][167]);
			this.gameScreen.setMessage("", Strings.mainStrings[Strings.getLanguage()][168]); //$NON-NLS-1$
			this.gameScreen.addCommandKey('\u00a9', (byte) 4);
			return;

		case 45: {
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][128]);
			this.gameScreen.addCommandKey('\u00aa', (byte) 1);
			this.gameScreen.addCommandKey('\u0016', (byte) 4);
			menuContacts = MsnClient.getActiveContacts();
			if (menuContacts == null) menuContacts = new ContactEntry[0];
			String[] contactNames = new String[menuContacts.length];
			int[] sessionStatus = new int[menuContacts.length];
			for (int j = 0; j < menuContacts.length; j++) {
				contactNames[j] = menuContacts[j].getNames().toString();
				if (menuContacts[j].getMemberCount() > 1) {
					sessionStatus[j] = 30;
				} else {
					sessionStatus[j] = 29;
				}
			}
			this.listView = new ListBox(this.gameScreen.getWidth(),
					this.gameScreen.getListHeight(), this.gameScreen.getLineHeight(),
					this.gameScreen.getLineHeight(), defaultFont, contactNames, sessionStatus, false, this, true);
			this.listView.showBackground = false;
			this.listView.alternateMessage = true;
			this.gameScreen.placeWidget(this.listView, this.contentAnchor, contentHeight, 4);
			return;
		}

		case 47: {
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][53]);
			this.gameScreen.addCommandKey('\u0016', (byte) 4);
			this.gameScreen.addCommandKey('\u00ad', (byte) 1);
			String[] lines = new String[3];
			lines[0] = Strings.mainStrings[Strings.getLanguage()][172];
			lines[1] = new StringBuffer().append(TextUtil.getMidlet().getAppProperty("MIDlet-Name")) //$NON-NLS-1$
					.append(" ").append(TextUtil.extractVersion(downloadUrl)).toString();
			if (this.msnClient.lastStatusText != null && this.msnClient.lastStatusText.length() != 0) {
				lines[2] = this.msnClient.lastStatusText;
			} else {
				lines[2] = Strings.mainStrings[Strings.getLanguage()][227];
			}
			textPanel = new TextBlock(this.gameScreen.getWidth(),
					this.gameScreen.getHeight() - this.gameScreen.getSoftKeyHeight() - contentHeight,
					this.gameScreen.getLineHeight(), defaultFont, false, this, true);
			textPanel.wrapFlag = false;
			textPanel.setText(new StringBuffer().append(lines[0]).append("\n").append(lines[1]).append("\n")
					.append(lines[2]).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			textPanel.layout();
			this.gameScreen.placeWidget(textPanel, this.contentAnchor, contentHeight, 4);
			contentHeight += textPanel.totalHeight;
			return;
		}

		case 49:
			contentHeight = this.gameScreen.setTopBar(0, Strings.mainStrings[Strings.getLanguage()][182]);
			if (activeSlot > -1) {
				DataSource contact = this.slotEntries[activeSlot];
				listItems = contact.getEmails();
				Vector allContacts = contact.getNames();
				int len = listItems.size();
				for (int idx = 0; idx < len; len = listItems.size(), idx++) {
					if (MsnClient.getStatusOf(listItems.elementAt(idx).toString()) == 2) {
						allContacts.removeElementAt(idx);
						listItems.removeElementAt(idx);
						idx--;
					}
				}
				int count = allContacts.size();
				String[] lines = new String[count];
				int[] values = new int[count];
				for (int idx = 0; idx < count; idx++) {
					lines[idx] = allContacts.elementAt(idx).toString();
				}
				this.listView = new ListBox(this.gameScreen.getWidth(),
						this.gameScreen.getListHeight(), this.gameScreen.getLineHeight(),
						this.gameScreen.getLineHeight(), defaultFont, lines, values, false, this, true);
				for (int idx = 0; idx < count; idx++) {
					boolean blocked = MsnClient.isBlocked(listItems.elementAt(idx).toString());
					this.listView.setBlocked(idx, blocked);
				}
				this.listView.showBackground = false;
				this.gameScreen.clearSoftKeys();
				this.gameScreen.addCommandKey('\u0005', (byte) 4);
				this.gameScreen.placeWidget(this.listView, this.contentAnchor, contentHeight, 4);
				return;
			}
			break;

		default:
			break;
		}
	}

	private void showLanguageForm() {
		int lang = Strings.getLanguage();
		gameScreen.form = new Form("");
		gameScreen.form.setCommandListener(this);
		gameScreen.form.setItemStateListener(this);
		gameScreen.form.addCommand(gameScreen.languageCommand);
		gameScreen.form.addCommand(gameScreen.cancelCommand);
		gameScreen.form.setTitle(Strings.signInStrings[lang][11]);
		gameScreen.primaryChoice = new ChoiceGroup(Strings.signInStrings[lang][11], Choice.EXCLUSIVE);
		gameScreen.primaryChoice.append(Strings.languageNames[lang][0], null);
		gameScreen.primaryChoice.append(Strings.languageNames[lang][1], null);
		gameScreen.primaryChoice.setSelectedIndex(lang, true);
		gameScreen.form.append(gameScreen.primaryChoice);
		currentDisplay = gameScreen.form;
		TextUtil.getDisplay().setCurrent(gameScreen.form);
	}

	private void showChatWindow(String title) {
		currentScreen = 20;
		if (title == null) {
			ContactEntry session = slotEntries[activeSlot];
			title = session.getNames().toString();
			Font font = TextUtil.defaultFont;
			if (font.stringWidth(title) > gameScreen.getWidth()) {
				title = TextUtil.truncateWithSuffix(title, font, null,
						gameScreen.getWidth());
			}
		}
		chatScreen = new InputForm(title, 20, this);
		String draftText = slotTexts[activeSlot];
		if (draftText != null && draftText.length() != 0) {
			chatScreen.addKey('\u000f', (byte) 4, 1);
		} else {
			chatScreen.addKey('^', (byte) 4, 1);
		}
		chatScreen.addKey('\u0010', (byte) 1, 2);
		chatScreen.addKey('\u0011', (byte) 1, 3);
		chatScreen.addKey('\u0013', (byte) 1, 4);
		int status = statusModes[statusPick];
		if (status != 3 && status != 2) {
			chatScreen.addKey('H', (byte) 1, 1);
		}
		chatScreen.addKey('^', (byte) 1, 5);
		chatScreen.setLines(slotLines[activeSlot], slotIcons[activeSlot], true);
		chatScreen.setText(draftText);
		currentDisplay = chatScreen;
		TextUtil.getDisplay().setCurrent(chatScreen);
	}

	private void showMenu() {
		boolean allEmpty = true;
		for (int i = 0; i < AccountStore.accountCount - 1; i++) {
			if (!isEmptyDefault(accountTable[i][0])) {
				allEmpty = false;
				break;
			}
		}
		boolean promptPending = AccountStore.autoSignInSetting == 1 && !autoSignInDone && !allEmpty;
		showScreen(31, null);
		if (!promptPending) {
			TextUtil.getDisplay().setCurrent(gameScreen);
		}
	}

	private void showError() {
		int lang = Strings.getLanguage();
		Alert alert = new Alert(Strings.signInStrings[lang][16],
				Strings.signInStrings[lang][17], null, AlertType.WARNING);
		alert.setTimeout(-2);
		alert.addCommand(gameScreen.acceptCommand);
		alert.addCommand(gameScreen.declineCommand);
		alert.setCommandListener(this);
		TextUtil.getDisplay().setCurrent(alert, gameScreen);
	}

	// === Session lifecycle ===

	public final void startSession() {
		eventQueue = new MessageQueue(this);
		loginIndex = 0;
		accountTable = new String[AccountStore.accountCount][AccountStore.fieldCount];
		for (int idx = 0; idx < AccountStore.accountCount; idx++) {
			for (int col = 0; col < AccountStore.fieldCount; col++) {
				accountTable[idx][col] = ""; //$NON-NLS-1$
			}
		}
		accountRecords = accountStore.readSlots((byte) 1, -1);
		for (int idx = 0; idx < accountRecords.size(); idx++) {
			accountTable[idx / AccountStore.fieldCount][idx % AccountStore.fieldCount] = (String) accountRecords
					.elementAt(idx);
		}
		gameScreen = new GameScreen(true);
		gameScreen.boardImage = TextUtil.emoticonImage;
		gameScreen.controller = this;
		inputWidth = gameScreen.getWidth() - 20 - 9 - 0 - 1;
		showMenu();
	}

	private boolean changeScreenState(int screen) {
		boolean same = this.currentScreen == screen;
		if (gameScreen != null && !same) {
			if (screen != 7 && screen != 22) {
				previousScreen = this.currentScreen;
			}
			this.currentScreen = screen;
		}
		return same;
	}
}
