package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class GameScreen extends Canvas implements Runnable, CommandListener {

	private int padding = 3;

	public long lastActivity = System.currentTimeMillis();

	private int scrollOffsetX = 0;

	public static int cameraOffsetY = 0;
	public static int cameraOffsetX = 0;
	public int blinkCounter;

	private int threadDelay = 100;
	private String displayTitle;
	private String[] displayLines;

	private int scrollOffsetY;
	public int topBarHeight;

	private ListBox menuList;

	public String scrollText = "";

	private int focusedIndex = -1;
	public int itemCount = 0;
	public Widget[] items = null;
	public int[] keyList;
	public byte keyCount = 0;
	public int centerKey;
	public int rightKey;
	private int topMenuType = 0;

	private boolean autoResetTimer = false;
	private int pressedKey;

	public ChoiceGroup primaryChoice;
	public ChoiceGroup secondaryChoice;

	private int blinkLimit = 0;

	public TextField textField;

	public TextField valueField;

	public static final int softKeyHeight; // softkey label height

	private static Image progressTrack;
	private static int progressWidth, progressHeight;

	public static Image progressBar;
	public int leftArrowColor;
	public int rightArrowColor;
	private static int textColor = 0;
	private static int shadowColor = 0xFFFFFF;

	public Vector commandList;

	public Image boardImage;

	public Command nextCommand;
	public Command backCommand;

	public Command saveAccountCommand;
	public Command cancelCommand;

	private int gridSelectedX;
	private int gridSelectedY;
	public Form form;
	public Command exitCommand;
	public Command okCommand;
	public Command confirmSaveCommand;
	public Command addContactCommand;
	public Command languageCommand;

	private boolean running = true;
	private int columnCount = 0;
	private int rowCount = 0;
	private int rowHeight;
	public Command settingsConfirmCommand;
	public Command declineCommand;

	public MsnController controller;
	public static SoundPlayer soundPlayer = new SoundPlayer();
	private int itemCapacity = 10;
	public Command acceptCommand;
	public Command loginConfirmCommand;
	public Command sendCommand;

	public String[] errorLines = new String[10];

	public StringItem infoItem;
	public StringItem noteItem;
	public static int framesPerSecond = 0;
	public final static Font bodyFont = TextUtil.defaultFont;
	private Image backgroundImage = null;
	public String domainSuffix;
	public static int focusSide = -1;

	public static boolean topIconPressed = false;
	private boolean animating = false;
	private int gridScrollX, gridScrollY;
	private int itemIndex = 0;

	private boolean eventPending = false;

	public boolean gridMode;
	public boolean commandMenuOpen;
	public static boolean timedOut = false;
	public boolean unreadIndicator = false;

	private static int[] headerIconBounds;
	public static int gridCols = 8;
	public static int gridRows = 9;
	public static Image frameImage;
	public static Image highlightFrame;
	private int labelAlign;
	private String[] noticeLines;
	private int progress;
	private boolean showingLoading;
	private boolean showingVersion;
	private Thread animationThread;
	private String topBarText;
	private int scrollOffsetXText = 0;
	private Font listFont = TextUtil.defaultFont;
	private String statusText = null;

	private boolean isTimedOut(long currentTime) {
		boolean timedOut = false;

		if (controller != null) {
			if (controller.isSignedIn() && AccountStore.autoSignOffSetting != 0) {
				long ms = currentTime - lastActivity;

				timedOut = ms / 1000 > (AccountStore.autoSignOffSetting * 60 * 5);

			}

		}
		return timedOut;
	}

	static {
		softKeyHeight = bodyFont.getHeight();
	}

	public GameScreen(boolean autoResetTimer) {
		this.rowHeight = -1;
		this.leftArrowColor = 0xFFCC00;

		this.rightArrowColor = 0xFFCC00;
		this.autoResetTimer = autoResetTimer;

		clearSoftKeys();

		this.createCommands();

		this.setFullScreenMode(true);

		animationThread = new Thread(this);
		animationThread.start();

		loadProgressImages();

	}

	public final int placeWidget(final Widget widget, final int x, final int y, final int w) {
		if (itemCount >= itemCapacity) {
			return -1;
		}

		widget.canvas = this;

		if (widget.active && focusedIndex == -1) {
			focusedIndex = itemIndex;
		}

		if (items == null) {
			items = new Widget[itemCapacity];
		}

		items[itemCount] = widget;

		widget.posX = x;
		widget.posY = y;

		itemIndex++;
		itemCount++;

		return itemIndex - 1;
	}

	public final void bindKey(final int keyCode) {
		if (!isKeyAllowed(TextUtil.toChar(keyCode))) {
			return;
		}

		byte type = TextUtil.getHighByte(keyCode);

		switch (type) {
			case 1:
				if (keyCount < 30) {
					keyList[keyCount++] = keyCode;
				}

				menuList = null;

				break;

			case 2:
				centerKey = keyCode;

				break;

			case 4:
				rightKey = keyCode;

				break;

			case 3:
			default:
				break;
		}
	}

	// binds a key given by its character and key type
	public final void addCommandKey(final char key, final byte type) {
		if (!isKeyAllowed(key)) {
			return;
		}

		int keyCode = TextUtil.packCharAndByte(key, type);

		switch (type) {
			case 1:
				if (keyCount < 30) {
					keyList[keyCount++] = keyCode;
				}

				menuList = null;

				break;

			case 2:
				centerKey = keyCode;

				break;

			case 4:
				rightKey = keyCode;

				break;

			case 3:
			default:
				break;
		}
	}

	public final void setGridMode(boolean gridMode) {
		this.gridMode = gridMode;
		gridSelectedX = 0;
		gridSelectedY = 0;
	}

	public final void setMessage(String title, String text) {
		this.displayTitle = title;
		displayLines = TextUtil.wrapText(text, listFont, this.getWidth() - 5);
	}

	public final void setStatus(String text, int align) {
		labelAlign = align;
		showNotice(text);
		showingLoading = true;
		statusText = null;
	}

	public final int setTopBar(int type, String text) {
		this.topBarText = text;
		topMenuType = type;

		if (text != null) {
			topBarHeight = listFont.getHeight() + 3 * padding;
		}

		return topBarHeight;
	}

	// blocks keys that are not usable in the controller's current state
	private boolean isKeyAllowed(char key) {
		boolean allowed = true;

		if (controller == null) {
			return true;
		}

		if (controller.isConnectionStale() || controller.isAppearOffline() || !controller.isSignedIn()) {
			switch (key) {
				case '\u0007':
					allowed = controller.isAppearOffline();
					break;
				case '\b':
				case '\t':
				case '\n':
				case '\u0011':
				case 'H':
				case '\u008b':
				case '\u009c':
				case '\u00b6':
				case '\u00b8':
				case '\u00b9':
				case '\u00bb':
				case '\u00d3':
				case '\u00d5':
				case '\u00d6':
					allowed = false;
					break;
				default:
					break;
			}
		}

		switch (key) {
			case '\r':
			case 'N':
			case 'd':
			case '\u008b':
			case '\u008c':
			case '\u0091':
			case '\u0092':
			case '\u0095':
			case '\u009b':
			case '\u009c':
				allowed = false;
				break;
			default:
				break;
		}

		return allowed;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (commandList != null && controller != null) {
			int index;

			if ((index = commandList.indexOf(command)) == -1) {
				return;
			}

			TaggedCommand tagged = (TaggedCommand) commandList.elementAt(index);
			controller.handleSoftKey(tagged.tag, 0);
		}
	}

	/**
	 * Clears all items and stops the worker thread.
	 */
	public final void dispose() {
		clearItems();
		running = false;
		noticeLines = null;
	}

	// returns the bound key whose character matches, or 0xFFFF
	private int findBoundKey(char label) {
		if (TextUtil.toChar(this.rightKey) == label) {
			return this.rightKey;
		}

		if (TextUtil.toChar(this.centerKey) == label) {
			return this.centerKey;
		}

		for (int j = 0; j < keyCount; j++) {
			if (TextUtil.toChar(keyList[j]) == label) {
				return keyList[j];
			}
		}

		return 0xFFFF;
	}

	public final int getListHeight() {
		return (this.getHeight() - topBarHeight - 1 - getSoftKeyHeight());
	}

	private int getContentHeight() {
		int i, limit = 0;
		Widget widget;

		for (i = 0; i < itemCount; i++) {
			widget = items[i];
			limit = Math.max(limit, (widget.posY + widget.getHeight()));
		}

		return (limit - topBarHeight - getSoftKeyHeight());
	}

	public final int getLineHeight() {
		if (this.rowHeight == -1) {
			Font font = Font.getDefaultFont();
			int h = font.getHeight();

			this.rowHeight = ((h > 20) ? h : 20 + 1);
		}

		return this.rowHeight;
	}

	public final int getGridSelection() {
		return gridSelectedX + gridSelectedY * gridCols;
	}

	public final int getSoftKeyHeight() {
		if ((this.rightKey == 0x8000) && (this.centerKey == 0x8000) && (this.keyCount == 0)) {
			return 0;
		}

		return GameScreen.softKeyHeight;
	}

	private int getScrollFlags() {
		int flags = 0;

		if (scrollOffsetY > 0) {
			flags++;
		}

		int listHeight = getListHeight();
		int contentHeight = getContentHeight();

		if ((scrollOffsetY + listHeight) < contentHeight) {
			flags += 2;
		}

		return flags;
	}

	private int getListSelection() {
		return menuList.getSelectedIndex();
	}

	public final void hideNotify() {
	}

	private void loadProgressImages() {
		if (progressTrack != null) {
			return;
		}

		try {
			GameScreen.progressBar = Image.createImage("/res/progress.png");
			GameScreen.progressHeight = GameScreen.progressBar.getHeight();

			int trackWidth = this.getWidth() - 10;
			GameScreen.progressTrack = Image.createImage(trackWidth, GameScreen.progressHeight);
			GameScreen.progressWidth = trackWidth - 18;

			Graphics g = GameScreen.progressTrack.getGraphics();
			g.setColor(0x00F3F3F3);
			g.fillRect(0, 0, GameScreen.progressTrack.getWidth(), GameScreen.progressTrack.getHeight());

			g.setClip(0, 0, 9, GameScreen.progressHeight);
			g.drawImage(GameScreen.progressBar, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.translate(trackWidth - 9, 0);
			g.setClip(0, 0, 9, GameScreen.progressHeight);
			g.drawImage(GameScreen.progressBar, -10, 0, Graphics.TOP | Graphics.LEFT);
			g.translate(-(trackWidth - 9), 0);
			g.translate(8, 0);
			for (int i = 0; i < GameScreen.progressWidth; i++) {
				g.translate(1, 0);
				g.setClip(0, 0, 1, GameScreen.progressHeight);
				g.drawImage(GameScreen.progressBar, -9, 0, Graphics.TOP | Graphics.LEFT);
			}
		} catch (IOException e) {
		}
	}

	public final void createCommands() {
		int lang = Strings.getLanguage();
		this.nextCommand = new Command(Strings.mainStrings[lang][31], Command.OK, 1);
		this.cancelCommand = new Command(Strings.mainStrings[lang][22], Command.CANCEL, 2);
		this.backCommand = new Command(Strings.mainStrings[lang][5], Command.BACK, 2);
		this.okCommand = new Command(Strings.mainStrings[lang][31], Command.OK, 1);
		this.loginConfirmCommand = new Command(Strings.signInStrings[lang][4], Command.OK, 1);
		this.saveAccountCommand = new Command(Strings.signInStrings[lang][5], Command.OK, 1);
		this.confirmSaveCommand = new Command(Strings.mainStrings[lang][31], Command.OK, 1);
		this.addContactCommand = new Command(Strings.signInStrings[lang][5], Command.OK, 1);
		this.acceptCommand = new Command(Strings.signInStrings[lang][18], Command.CANCEL, 1);
		this.declineCommand = new Command(Strings.signInStrings[lang][19], Command.OK, 1);
		this.languageCommand = new Command(Strings.signInStrings[lang][5], Command.OK, 1);
		this.settingsConfirmCommand = new Command(Strings.signInStrings[lang][5], Command.OK, 1);
		this.exitCommand = new Command(Strings.signInStrings[lang][5], Command.CANCEL, 1);
	}

	/**
	 * @param label key character
	 * @param slot  index to insert the key at
	 */
	public final void insertKey(char label, int slot) {
		if (!isKeyAllowed(label)) {
			return;
		}

		if (keyCount >= 30) {
			return;
		}

		int keyCode = TextUtil.packCharAndByte(label, (byte) 1);

		for (int i = 0; i < keyCount; i++) // scan for & return if key already present
		{
			if (keyCode == keyList[i]) {
				return;
			}
		}

		for (int i = keyCount; i >= slot + 1; i--) {
			keyList[i] = keyList[i - 1]; // shift later keys up by one
		}

		keyList[slot] = keyCode;

		keyCount++;
		menuList = null;
	}

	/**
	 * Returns true if loading text lines are set
	 */
	public final boolean hasText() {
		return (noticeLines != null);
	}

	public final void keyPressed(int keyCode) {
		pressedKey = keyCode;
	}

	// handles a released key code or a soft key code coming from pointer input
	private void handleKey(int keyCode) {
		try {
			int action;

			try {
				action = getGameAction(keyCode);
			} catch (Exception e) {
				action = 999;
			}

			if (commandMenuOpen) {
				if (action == Canvas.FIRE) {
					keyCode = -990;
				}

				switch (keyCode) {
					case -990:
						commandMenuOpen = false;

						if (controller != null) {
							int index = getListSelection();
							controller.handleSoftKey(keyList[index], 0);
						}

						menuList = null;
						repaint();

						return;

					case -888:
						commandMenuOpen = false;

						menuList = null;
						repaint();

						return;

					default:
						if (menuList != null) {
							menuList.handleKey(keyCode);
						}
						return;
				}
			}
			if (topMenuType == 1 && topBarText != null) {
				if (keyCode == Canvas.LEFT || keyCode == -3) {
					controller.handleSoftKey(TextUtil.packCharAndByte('F', (byte) 0), 0);

					return;
				}

				else if (keyCode == Canvas.RIGHT || keyCode == -4) {
					controller.handleSoftKey(TextUtil.packCharAndByte('G', (byte) 0), 0);

					return;
				}
			}

			if (gridMode) {

				if (keyCode == Canvas.LEFT || keyCode == -3) {
					gridSelectedX = ((gridSelectedX > 0) ? gridSelectedX : GameScreen.gridCols) - 1;
					repaint();

					return;
				}

				else if (keyCode == Canvas.RIGHT || keyCode == -4) {
					gridSelectedX = ((gridSelectedX < (GameScreen.gridCols - 1)) ? (gridSelectedX + 1) : 0);
					repaint();

					return;
				}

				else if (keyCode == Canvas.UP || keyCode == -1) {
					gridSelectedY = ((gridSelectedY > 0) ? gridSelectedY : GameScreen.gridRows) - 1;
					repaint();

					return;
				}

				else if (keyCode == Canvas.DOWN || keyCode == -2) {
					gridSelectedY = ((gridSelectedY < (GameScreen.gridRows - 1)) ? (gridSelectedY + 1) : 0);
					repaint();

					return;
				}
			}

			if (getSoftKeyHeight() != 0) {
				int keyValue;

				switch (keyCode) {
					case -996:
						keyValue = findBoundKey('\u000f');

						if (keyValue != 0xFFFF) {
							controller.handleSoftKey(keyValue, 0);
						}

						break;

					case -995:
						if ((keyValue = findBoundKey('\u0005')) != 0xFFFF || (keyValue = findBoundKey('^')) != 0xFFFF) {
							controller.handleSoftKey(keyValue, 0);
						}

						break;

					case -990:
						if (keyCount <= 0) {
							return;
						}

						if (keyCount == 1) // a single key is sent directly
						{
							if (controller != null) {
								controller.handleSoftKey(keyList[0], 0);
							}
						} else {
							commandMenuOpen = true;
						}

						repaint();

						return;

					case -888:
						if ((controller != null) && (this.rightKey != 0x8000)) {
							controller.handleSoftKey(this.rightKey, 0);

							return;
						}

						break;

					case -5:
						if ((controller != null) && (centerKey != 0x8000)) {
							controller.handleSoftKey(centerKey, 0);
							repaint();

							return;
						}

						break;

					default:
						break;
				}
			}

			if (gridMode) {
				return;
			}

			if ((focusedIndex >= 0) && (itemCount > 0) && (items != null)) {
				Widget widget;

				if ((widget = items[focusedIndex]) != null) {
					widget.handleKey(keyCode);
					widget.handleSelectKey(keyCode);
				}

				return;
			}

			controller.onRemoteEvent(keyCode);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final void keyReleased(int keyCode) {
		if (keyCode != pressedKey) { // its press went to the screen shown before
			return;
		}
		pressedKey = 0;
		if (this.autoResetTimer) {
			this.resetIdleTimer();
		}
		if (keyCode == -6) { // device soft keys and Clear key (MicroEmulator codes)
			keyCode = -990;
		} else if (keyCode == -7) {
			keyCode = -888;
		} else if (keyCode == -8) {
			keyCode = -996;
		}
		handleKey(keyCode);
	}

	public final void keyRepeated(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case Canvas.DOWN:
			case Canvas.UP:
				this.keyPressed(keyCode);
		}
	}

	public final void paint(Graphics g) {
		try {
			if (commandMenuOpen) {
				drawListScreen(g);

				return;
			}

			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0x00F3F3F3);
			g.fillRect(0, 0, getWidth(), getHeight());

			this.drawContent(g);
			this.drawSoftKeys(g);
		} catch (Throwable t) {
			t.printStackTrace();
			errorLines[0] = "EP: " + t.getMessage();
		}
	}

	private void drawContent(Graphics buffer) {
		drawBackgroundFill(buffer);
		drawBody(buffer);
		drawTopBar(buffer);
	}

	private void drawBackgroundFill(Graphics g) {
		g.setColor(0x00F3F3F3);
		g.fillRect(0, topBarHeight, this.getWidth(), this.getHeight() - topBarHeight - getSoftKeyHeight());
		if (backgroundImage != null) {
			int centerX = (this.getWidth() - backgroundImage.getWidth()) / 2;
			int centerY = (this.getHeight() - backgroundImage.getHeight()) / 2;
			g.drawImage(backgroundImage, centerX, centerY, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawSoftKeys(Graphics g) {
		if (getSoftKeyHeight() == 0) {
			return;
		}

		int barY = this.getHeight() - GameScreen.softKeyHeight;

		g.setColor(0x3681FF);

		g.fillRect(0, barY, this.getWidth(), GameScreen.softKeyHeight);

		String leftLabel;
		String centerLabel;
		String rightLabel;

		if (commandMenuOpen) {
			leftLabel = Strings.mainStrings[Strings.getLanguage()][23];
			centerLabel = "";
			rightLabel = Strings.mainStrings[Strings.getLanguage()][22];
		} else {
			leftLabel = (keyCount == 1)
					? TextUtil.lookupString(keyList[0])
					: (keyCount == 0)
							? ""
							: Strings.mainStrings[Strings.getLanguage()][32];
			rightLabel = (this.rightKey != 0x8000)
					? TextUtil.lookupString(this.rightKey)
					: "";
			centerLabel = (centerKey != 0x8000)
					? TextUtil.lookupString(centerKey)
					: "";
		}

		g.setFont(GameScreen.bodyFont);

		if (GameScreen.focusSide == 0) {
			shadowColor = 0x00FFFFFF;
			textColor = 0;
		} else {
			shadowColor = 0;
			textColor = 0x00FFFFFF;
		}
		int spareHeight = GameScreen.softKeyHeight - GameScreen.bodyFont.getHeight();

		int textY = barY + (spareHeight / 2);
		g.setColor(shadowColor);
		g.drawString(leftLabel, 3, textY + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(textColor);
		g.drawString(leftLabel, 2, textY, Graphics.TOP | Graphics.LEFT);

		int sx = this.getWidth() - GameScreen.bodyFont.stringWidth(rightLabel) - 2;
		if (GameScreen.focusSide == 2) {
			shadowColor = 0x00FFFFFF;
			textColor = 0;
		} else {
			shadowColor = 0;
			textColor = 0x00FFFFFF;
		}
		g.setColor(shadowColor);
		g.drawString(rightLabel, sx + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(textColor);
		g.drawString(rightLabel, sx, textY, Graphics.TOP | Graphics.LEFT);

		sx = (this.getWidth() - GameScreen.bodyFont.stringWidth(centerLabel)) / 2;

		if (GameScreen.focusSide == 1) {
			shadowColor = 0x00FFFFFF;
			textColor = 0;
		} else {
			shadowColor = 0;
			textColor = 0x00FFFFFF;
		}
		g.setColor(shadowColor);
		g.drawString(centerLabel, sx + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(textColor);
		g.drawString(centerLabel, sx, textY, Graphics.TOP | Graphics.LEFT);

		drawScrollIndicators();
	}

	private void drawBody(Graphics g) {
		int i;

		if (showingVersion) {
			int x = (getWidth() - TextUtil.splashImage.getWidth()) / 2;
			int y = (getHeight() - TextUtil.splashImage.getHeight()) / 2;
			g.drawImage(TextUtil.splashImage, x, y, Graphics.TOP | Graphics.LEFT);

			String version = "v." + TextUtil.getMidlet().getAppProperty("MIDlet-Version");

			Font fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(fnt);
			g.setColor(0x000000);
			x = x + (TextUtil.splashImage.getWidth() / 2) + fnt.stringWidth(version);
			y = y + 70;
			x = x - 30;
			g.drawString(version, x, y, Graphics.TOP | Graphics.LEFT);
		}

		if (showingLoading) {
			int ox = g.getTranslateX();
			int oy = g.getTranslateY();
			int y = topBarHeight + (this.getListHeight() - 26) / 2;
			g.drawImage(GameScreen.progressTrack, 5, y, Graphics.TOP | Graphics.LEFT);

			if (progress != 0) {
				g.translate(5, y);
				g.setClip(0, 0, 9, GameScreen.progressHeight);
				g.drawImage(GameScreen.progressBar, -19, 0, Graphics.TOP | Graphics.LEFT);
				int fillWidth = ((GameScreen.progressWidth * progress) / 100);
				g.translate(8, 0);
				for (i = 0; i < fillWidth; i++) {
					g.translate(1, 0);
					g.setClip(0, 0, 1, GameScreen.progressHeight);
					g.drawImage(GameScreen.progressBar, -28, 0, Graphics.TOP | Graphics.LEFT);
				}
				g.translate(1, 0);
				g.setClip(0, 0, 9, GameScreen.progressHeight);
				g.drawImage(GameScreen.progressBar, -29, 0, Graphics.TOP | Graphics.LEFT);
				g.translate(ox - g.getTranslateX(), oy - g.getTranslateY());
			}
			g.setColor(0);
			g.setClip(0, 0, this.getWidth(), this.getHeight());

			String[] lines = noticeLines;

			if ((lines != null) && (lines.length != 0)) {
				if ((progress == 0) && (statusText != null)) {
					g.setColor(0x00F3F3F3);
					int sx = g.getFont().stringWidth(statusText);
					g.drawString(statusText, (this.getWidth() - sx) / 2,
							y + ((GameScreen.progressHeight - g.getFont().getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
					g.setColor(0);
				}

				int ly = 0;
				switch (labelAlign) {
					case 1:
						ly = y - ((g.getFont().getHeight() + 5) * lines.length);

						break;

					case 2:
						ly = y + 5 + GameScreen.progressHeight;

						break;

					default:
						break;
				}
				for (i = 0; i < lines.length; i++) {
					g.drawString(lines[i], 10, ly, Graphics.TOP | Graphics.LEFT);
					ly += g.getFont().getHeight();
				}

				if (scrollText != null) {
					int ty = y - (g.getFont().getHeight() + 5);

					String sub = null;

					if (g.getFont().stringWidth(scrollText) > (this.getWidth() - 10)) {
						int cycle = (scrollText.length() + GameScreen.framesPerSecond);

						if (blinkCounter >= cycle) {
							blinkCounter = 0;
						}

						int start = blinkCounter - GameScreen.framesPerSecond;
						sub = scrollText.substring((start < 0) ? 0 : start);
					}

					g.setClip(10, ty, this.getWidth(), g.getFont().getHeight());
					g.setColor(0x00F3F3F3); // clear bg
					g.fillRect(10, ty, this.getWidth(), g.getFont().getHeight());
					g.setColor(0);
					g.drawString(((sub != null) ? sub : scrollText), 10, ty, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		if ((displayTitle != null) || (displayLines != null)) {

			int lineCount = 0, rh = listFont.getHeight();

			if ((displayTitle != null) && (displayTitle.length() > 0)) {
				lineCount = 1;
			}

			if (displayLines != null) {
				lineCount += displayLines.length;
			}

			int listTop = topBarHeight + ((this.getListHeight() - (rh * lineCount)) / 2) - 5;

			g.setColor(0);
			g.setFont(listFont);

			if (displayTitle != null) {
				g.drawString(displayTitle, 5, listTop, Graphics.TOP | Graphics.LEFT);
				listTop += 5;
			}
			if (displayLines != null) {
				g.setColor(0x3681FF);

				for (i = 0; i < displayLines.length; i++) {
					if ((displayTitle != null) && (displayTitle.length() > 0)) {
						listTop += rh;
						g.drawString(displayLines[i], 5, listTop, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawString(displayLines[i], 5, listTop, Graphics.TOP | Graphics.LEFT);
						listTop += rh;
					}
				}
			}

			return;
		}

		if (gridMode) { // grid
			if (boardImage == null) {
				return;
			}
			columnCount = (this.getWidth() / 29);
			rowCount = (this.getListHeight() / 29);

			int x0 = 0;
			int y0 = 0;
			if (columnCount >= GameScreen.gridCols) {
				x0 = (this.getWidth() - boardImage.getWidth()) / 2;
			}
			if (rowCount >= GameScreen.gridRows) {
				y0 = ((this.getHeight() - topBarHeight - getSoftKeyHeight()) - boardImage.getHeight()) / 2;
			}

			if (gridSelectedX == (GameScreen.gridCols - 1)) {
				gridScrollX = GameScreen.gridCols - columnCount;
			} else {
				gridScrollX = gridSelectedX - (columnCount - 2);
			}

			if (gridSelectedY == (GameScreen.gridRows - 1)) {
				gridScrollY = GameScreen.gridRows - rowCount;
			} else {
				gridScrollY = gridSelectedY - (rowCount - 2);
			}

			if (gridScrollX < 0) {
				gridScrollX = 0;
			}

			if (gridScrollY < 0) {
				gridScrollY = 0;
			}

			g.drawImage(boardImage, x0 - (29 * gridScrollX), y0 - (29 * gridScrollY) + topBarHeight, Graphics.TOP | Graphics.LEFT);
			g.setColor((blinkCounter % 4) < 2 ? 0x3681FF : 0xff0000);
			g.drawRect(x0 + cameraOffsetX + (24 * (gridSelectedX - gridScrollX)) + (5 * (gridSelectedX - gridScrollX)),
					y0 + cameraOffsetY + (24 * (gridSelectedY - gridScrollY)) + (5 * (gridSelectedY - gridScrollY)) + topBarHeight, 24, 24);

			return;
		}

		if (itemCount == 0) {
			return;
		}

		for (i = 0; i < itemCount; i++) {
			Widget widget = items[i];
			int viewTop = topBarHeight + scrollOffsetY;

			if (((widget.posY + widget.getHeight()) < viewTop) || (widget.posY > (viewTop + getListHeight()))) {
				continue;
			}

			widget.paintScrolled(g, scrollOffsetY);
		}
	}

	private void drawListScreen(Graphics g) {
		if (menuList == null) {
			int i;

			String menuText = "";

			int[] iconColors = new int[30];

			for (i = 0; i < iconColors.length; i++) {
				iconColors[i] = 11;
			}

			for (i = 0; i < keyList.length; i++) {
				if (keyList[i] != 0x8000) {
					menuText += TextUtil.lookupString(keyList[i]);
					menuText += "\n";
				}
			}

			String[] menuLines = TextUtil.splitLines(menuText.substring(0, menuText.length() - 1));
			menuLines = TextUtil.wrapAllLines(menuLines, bodyFont, this.getWidth() - 20);

			menuList = new ListBox(this.getWidth(), this.getHeight() - topBarHeight - GameScreen.softKeyHeight, this.getLineHeight(),
					this.getLineHeight(), TextUtil.defaultFont, menuLines, iconColors, true, null, true, true);
			menuList.selectedIcon = 0x0C;
			menuList.posX = 0;
			menuList.posY = 0 + topBarHeight;
			menuList.showBackground = false;

			menuList.setColors(0, 0xFFFFFF);
			menuList.setColors(0xFFFFFF, 0x3681FF);

			menuList.setScrollBarVisible(false);
		}

		g.setColor(0x00F3F3F3);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		this.drawHeaderLabel(g);
		menuList.paintContent(g);
		this.drawSoftKeys(g);
	}

	private void drawScrollIndicators() {
		if (commandMenuOpen) {
			return;
		}

		getScrollFlags();
	}

	private void drawTopBar(Graphics g) {
		drawBackground(g);

		if (topBarText == null) {
			return;
		}

		int textWidth = listFont.stringWidth(topBarText);
		int textLeft = 19;

		if (topMenuType == 1) {
			textLeft += 20;
		}

		int textRight = this.getWidth() - 40 - 15 - 2 - 2;
		int visibleWidth = textRight - textLeft;
		String visibleString = null;

		if (textWidth > visibleWidth) {
			if (scrollOffsetXText++ >= (topBarText.length() + GameScreen.framesPerSecond)) {
				scrollOffsetXText = 0;
			}

			int start = scrollOffsetXText - GameScreen.framesPerSecond;

			visibleString = topBarText.substring((start < 0) ? 0 : start);
		}

		g.setFont(listFont);
		g.setColor(0x00000000);
		g.setClip(textLeft, padding, visibleWidth, listFont.getHeight());
		g.drawString(((visibleString != null) ? visibleString : topBarText), (textLeft + 1), (padding + 1), Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00FFFFFF);
		g.drawString(((visibleString != null) ? visibleString : topBarText), textLeft, padding, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, this.getWidth(), topBarHeight);

		switch (this.topMenuType) {
			case 1:
				if (unreadIndicator && ((blinkCounter % 6) >= 3)) {
					break;
				}

				g.setClip(20, headerIconBounds[1], 17, 17);

				if (GameScreen.topIconPressed) {
					g.drawImage(TextUtil.icon, -490, headerIconBounds[1], Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(TextUtil.icon, -473, headerIconBounds[1], Graphics.TOP | Graphics.LEFT);
				}

				g.setClip(0, 0, this.getWidth(), topBarHeight);

				Widget.drawHatch(g, 2, (topBarHeight / 2), topBarHeight, listFont.getHeight(), leftArrowColor, Graphics.RIGHT);
				Widget.drawHatch(g, (this.getWidth() - 2), (topBarHeight / 2), topBarHeight, listFont.getHeight(), rightArrowColor,
						Graphics.LEFT);

				break;

			default:
				break;
		}

		g.setClip(0, 0, this.getWidth(), this.getHeight());
	}

	private void drawHeaderLabel(Graphics g) {
		drawBackground(g);

		String s = Strings.mainStrings[Strings.getLanguage()][32];

		g.setFont(GameScreen.bodyFont);

		int y = (topBarHeight - GameScreen.bodyFont.getHeight()) / 2;

		if (y == 0) {
			y += 1;
		}

		g.setColor(0);
		g.drawString(s, 17, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00FFFFFF);
		g.drawString(s, 16, y, Graphics.TOP | Graphics.LEFT);
	}

	private void drawBackground(Graphics g) {

		if (GameScreen.frameImage == null) {
			createBackground();
		}

		Image img = unreadIndicator && ((blinkCounter % 6) >= 3)
				? GameScreen.highlightFrame
				: GameScreen.frameImage;
		if (img == null) {
			return;
		}
		boolean highlighted = (blinkCounter % 6) >= 3;

		if (GameScreen.headerIconBounds != null) {
			int[] bounds = GameScreen.headerIconBounds;

			g.setClip(0, 0, img.getWidth(), img.getHeight());
			g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);

			g.translate(bounds[0], bounds[1]);
			AccountStore.paintPages(g, highlighted);
			g.translate(-bounds[0], -bounds[1]);
			g.setClip(0, 0, this.getWidth(), this.getHeight());
		} else {
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
		}

		if (animating) {
			int[] xy = new int[2];
			xy[0] = GameScreen.headerIconBounds[0] + 17 + 1;
			xy[1] = GameScreen.headerIconBounds[1];

			int ox = ((blinkCounter % 4) + 34) * 17;

			g.translate(xy[0], xy[1]);
			g.setClip(0, 0, 17, 17);
			g.drawImage(TextUtil.icon, 0 - ox, 0, Graphics.TOP | Graphics.LEFT);
			g.translate(-xy[0], -xy[1]);
			g.setClip(0, 0, this.getWidth(), this.getHeight());

			if (eventPending && (blinkCounter >= blinkLimit)) {
				eventPending = false;
				controller.dispatchEvent((byte) 47, null);
			}
		}
	}

	public static void resetFrameRate() {
		GameScreen.framesPerSecond = 0;
	}

	public final void pointerDragged(int x, int y) {
		if ((this.menuList != null) && this.menuList.inScrollArea(x, y)) {
			return;
		}

		this.pointerPressed(x, y);
	}

	public final void pointerPressed(int x, int y) {
		int i;

		GameScreen.focusSide = -1;
		GameScreen.topIconPressed = false;
		this.rightArrowColor = 0xFFCC00;
		this.leftArrowColor = 0xFFCC00;
		if ((y <= topBarHeight) && (headerIconBounds != null)) {
			if ((topMenuType == 1) && (topBarText != null)) {
				if (x < (2 + listFont.getHeight())) {
					leftArrowColor = 0x000;
					return;
				}

				if (x > (this.getWidth() - 2 - listFont.getHeight())) {
					rightArrowColor = 0x000;
					return;
				}

				if ((x > 20) && (x < 37)) {
					GameScreen.topIconPressed = true;
				}
			}

			return;
		}

		if (commandMenuOpen) {
			int lang = Strings.getLanguage();
			String leftLabel = Strings.mainStrings[lang][23];
			String rightLabel = Strings.mainStrings[lang][22];

			if (getSoftKeyHeight() != 0) {

				if (y >= (this.getHeight() - GameScreen.softKeyHeight)) {
					if (x < GameScreen.bodyFont.stringWidth(leftLabel)) {
						GameScreen.focusSide = 0;
					} else if (x > (this.getWidth() - GameScreen.bodyFont.stringWidth(rightLabel))) {
						GameScreen.focusSide = 2;
					} else {
						GameScreen.focusSide = 1;
					}
				}
			}

			if (menuList != null) {
				menuList.pointerPressed(x, y);
				menuList.pointerReleased(x, y);
			}
			return;
		}

		if (getSoftKeyHeight() != 0) {
			if (y >= (this.getHeight() - GameScreen.softKeyHeight)) {
				String leftLabel = (keyCount == 1)
						? TextUtil.lookupString(keyList[0])
						: (keyCount == 0)
								? ""
								: Strings.mainStrings[Strings.getLanguage()][32];
				String rightLabel = (this.rightKey != 0x8000)
						? TextUtil.lookupString(this.rightKey)
						: "";

				if (x < GameScreen.bodyFont.stringWidth(leftLabel)) {
					GameScreen.focusSide = 0;
				} else if (x > (this.getWidth() - GameScreen.bodyFont.stringWidth(rightLabel))) {
					GameScreen.focusSide = 2;
				} else {
					GameScreen.focusSide = 1;
				}

				this.repaint(); // in order to show color change for pressed soft keys

				return;
			}

		}

		if (gridMode) {
			int x0 = 0;
			int y0 = 0;

			if (boardImage != null) {
				if (columnCount >= GameScreen.gridCols) {
					x0 = (this.getWidth() - boardImage.getWidth()) / 2;
				}

				if (rowCount >= GameScreen.gridRows) {
					y0 = ((this.getHeight() - topBarHeight - getSoftKeyHeight()) - boardImage.getHeight()) / 2;
				}

				// if out of board view bounds, return
				int boardTop = y0 - (29 * gridScrollY) + topBarHeight;
				int boardLeft = x0 - (29 * gridScrollX);

				if ((x < boardLeft) || (x > (boardLeft + boardImage.getWidth()))) {
					return;
				}

				if ((y < boardTop) || (y > (boardTop + boardImage.getHeight()))) {
					return;
				}

				// find the touched cell
				gridSelectedX = (x - x0) / 29 + gridScrollX;
				gridSelectedY = (y - y0 - topBarHeight) / 29 + gridScrollY;

				if (gridSelectedX >= (GameScreen.gridCols - 1)) {
					gridSelectedX = GameScreen.gridCols - 1;
				}

				if (gridSelectedY >= (GameScreen.gridRows - 1)) {
					gridSelectedY = GameScreen.gridRows - 1;
				}

				this.repaint();
			}

			return;
		}
		for (i = 0; i < itemCount; i++) {

			Widget widget = items[i];

			if (widget != null) {
				widget.pointerPressed(x, y);
			}
		}

	}

	public final void pointerReleased(int x, int y) {
		if (this.autoResetTimer) {
			this.resetIdleTimer();
		}

		GameScreen.focusSide = -1;

		GameScreen.topIconPressed = false;
		this.rightArrowColor = 0xFFCC00;
		this.leftArrowColor = 0xFFCC00;
		if ((y <= topBarHeight) && (headerIconBounds != null)) {
			if ((topMenuType == 1) && (topBarText != null) && !commandMenuOpen) {
				char keyChar;

				if (x < (2 + listFont.getHeight())) {
					keyChar = 'F';
				} else if (x > (this.getWidth() - 2 - listFont.getHeight())) {
					keyChar = 'G';
				} else if ((x > 20) && (x < 37)) {
					keyChar = '\u0012';
				} else {
					return;
				}

				int keyCode = TextUtil.packCharAndByte(keyChar, (byte) 0);
				controller.handleSoftKey(keyCode, 0);
			}
			return;
		}

		if (commandMenuOpen) {
			int lang = Strings.getLanguage();
			String leftLabel = Strings.mainStrings[lang][23];
			String rightLabel = Strings.mainStrings[lang][22];

			if (getSoftKeyHeight() != 0) {

				if (y >= (this.getHeight() - GameScreen.softKeyHeight)) {
					if (x < GameScreen.bodyFont.stringWidth(leftLabel)) {
						this.handleKey(-990);
					} else if (x > (this.getWidth() - GameScreen.bodyFont.stringWidth(rightLabel))) {
						this.handleKey(-888);
					} else {
						this.handleKey(-5);
					}
				}
			}

			if (menuList != null) {
				if (menuList.getSelectedIndex() == menuList.previousIndex) {
					this.handleKey(-990);
				}
			}
			return;
		}

		if (getSoftKeyHeight() != 0) {
			if (y >= (this.getHeight() - GameScreen.softKeyHeight)) {
				String leftLabel = (keyCount == 1)
						? TextUtil.lookupString(keyList[0])
						: (keyCount == 0)
								? ""
								: Strings.mainStrings[Strings.getLanguage()][32];

				String rightLabel = (this.rightKey != 0x8000)
						? TextUtil.lookupString(this.rightKey)
						: "";

				if (x < GameScreen.bodyFont.stringWidth(leftLabel)) {
					this.handleKey(-990);
				} else if (x > (this.getWidth() - GameScreen.bodyFont.stringWidth(rightLabel))) {
					this.handleKey(-888);
				} else {
					this.handleKey(-5);
				}

				return;
			}
		}
		if (gridMode) {
			int x0 = 0;
			int y0 = 0;

			if (boardImage == null) {
				return;
			}

			if (columnCount >= GameScreen.gridCols) {
				x0 = (this.getWidth() - boardImage.getWidth()) / 2;
			}

			if (rowCount >= GameScreen.gridRows) {
				y0 = ((this.getHeight() - topBarHeight - getSoftKeyHeight()) - boardImage.getHeight()) / 2;
			}

			int boardTop = y0 - (29 * gridScrollY) + topBarHeight;
			int boardLeft = x0 - (29 * gridScrollX);

			if ((x < boardLeft) || (x > (boardLeft + boardImage.getWidth()))) {
				return;
			}

			if ((y < boardTop) || (y > (boardTop + boardImage.getHeight()))) {
				return;
			}

			this.handleKey(-990); // select the cell like the left soft key

			return;
		}

		for (int i = 0; i < itemCount; i++) {

			Widget widget = items[i];

			if ((widget != null) && widget.contains(x, y)) {
				widget.pointerReleased(x, y);
			}
		}

	}

	public final void clearSoftKeys() {
		int i, limit;

		if (commandList != null) {
			limit = commandList.size();

			for (i = 0; i < limit; i++) {
				this.removeCommand((Command) commandList.elementAt(i));
			}

			commandList.removeAllElements();
		}

		this.keyCount = 0;
		this.keyList = new int[30];

		for (i = 0; i < keyList.length; i++) {
			this.keyList[i] = 0x8000;
		}

		this.rightKey = 0x8000;
		centerKey = 0x8000;

		menuList = null;
	}

	public final void clearItems() {
		for (int i = 0; i < itemCount; i++) {
			items[i] = null;
		}

		items = null;
		focusedIndex = -1;
		itemIndex = 0;
		itemCount = 0;
		topBarText = null;
		noticeLines = null;
		displayLines = null;
		displayTitle = null;
		showingLoading = false;
		statusText = null;
		showingVersion = false;
	}

	/**
	 * Removes a bound key; addCommandKey above binds one.
	 *
	 * @param keyChar key character
	 * @param type    key type
	 */
	public final void removeCommandKey(int keyChar, byte type) {
		int keyCode = TextUtil.packCharAndByte((char) keyChar, type);

		switch (type) {
			case 1:
				for (int i = 0; i < keyCount; i++) {
					if (keyCode == keyList[i]) {
						for (int j = i; j < (keyCount - 1); j++) {
							keyList[j] = keyList[j + 1];
						}

						keyList[keyCount - 1] = 0x8000;

						keyCount--;
						menuList = null;
						break;
					}
				}

				break;

			case 2:
				if (keyCode == centerKey) {
					centerKey = 0x8000;
				}

				break;

			case 4:
				if (keyCode == this.rightKey) {
					this.rightKey = 0x8000;
				}

				break;

			default:
				break;
		}
	}

	public final void resetIdleTimer() {
		if (this.autoResetTimer) {
			lastActivity = System.currentTimeMillis();
		}
	}

	public final void run() {

		long now;
		long lastFrame = System.currentTimeMillis();

		int ms;

		while (running) {
			now = System.currentTimeMillis();

			if (autoResetTimer && !timedOut) {
				if (isTimedOut(now)) {
					this.resetIdleTimer();

					int keyValue = TextUtil.packCharAndByte('\f', (byte) 0);

					timedOut = true;

					controller.handleSoftKey(keyValue, 0);
				}

			}

			if ((ms = (int) (now - lastFrame)) > this.threadDelay) {
				this.repaint();
				lastFrame = now;
				blinkCounter++;
				continue;
			}

			try {
				Thread.sleep(this.threadDelay - ms);
			} catch (Exception e) {
			}
		}
	}

	public final void showStatusIcons(boolean vis) {
		if (vis) {
			int[] bounds = new int[4];

			bounds[2] = this.getWidth() - 17 - listFont.getHeight() - 2;
			bounds[0] = bounds[2] - 10;
			bounds[1] = (topBarHeight - 1 - 17) / 2;
			bounds[3] = bounds[1] + 17 - 1;

			GameScreen.headerIconBounds = bounds;
		} else {
			GameScreen.headerIconBounds = null;
		}
	}

	public final void setProgress(int progress) {
		if ((progress < 0) || (progress > 100)) {
			return;
		}

		this.progress = progress;

		this.repaint();
		this.serviceRepaints();
	}

	public final void showNotice(String text) {
		if (text == null) {
			return;
		}

		String[] lines = TextUtil.splitLines(text);

		noticeLines = TextUtil.wrapAllLines(lines, listFont, this.getWidth() - 5);

		this.repaint();
		this.serviceRepaints();
	}

	public final void startBlink(int frames) {
		if (frames <= 0) {
			setAnimating(true);

			return;
		}

		this.animating = true;
		this.blinkCounter = 0;
		this.blinkLimit = frames;
		this.eventPending = true;
	}

	public final void setAnimating(boolean vis) {
		this.animating = vis;
		this.eventPending = false;
		this.blinkLimit = 0;
	}

	public final void showInfoPage() {
		this.showingVersion = true;
	}

	public final void showNotify() {
	}

	/**
	 * @param delay millisecond delay between frames
	 */
	public final void setFrameDelay(int delay) {
		if (delay > 0) {
			this.threadDelay = delay;
		}

		GameScreen.framesPerSecond = 1000 / delay;
	}

	public final void clearText() {
		noticeLines = null;
		statusText = null;
		scrollText = null;
	}

	public final void clearMessage() {

		displayTitle = null;
		displayLines = null;
	}

	public final void closeMenu() {
		commandMenuOpen = false;
		menuList = null;
		repaint();
	}

	public final boolean isMenuOpen() {
		return commandMenuOpen;
	}

	private void createBackground() {
		int[] startColor = new int[] { 0xb5, 0xb8, 0xfe };
		int[] endColor = new int[] { 0x21, 0x5e, 0xd2 };

		int w = getWidth();
		int h = topBarHeight - 1;
		if (w == 0 || h <= 0) {
			return;
		}

		GameScreen.highlightFrame = Image.createImage(w, h);
		Graphics g = GameScreen.highlightFrame.getGraphics();
		g.setColor(startColor[0], startColor[1], startColor[2]);
		g.fillRect(0, 0, getWidth(), topBarHeight);
		drawFrame(g);

		GameScreen.frameImage = Image.createImage(w, h);
		g = GameScreen.frameImage.getGraphics();
		int dy;
		if (h > 0) {
			int dr = (startColor[0] - endColor[0]) / h;
			int dg = (startColor[1] - endColor[1]) / h;
			int db = (startColor[2] - endColor[2]) / h;

			for (dy = 0; dy <= h; dy++) {
				startColor[0] -= dr;
				startColor[1] -= dg;
				startColor[2] -= db;

				g.setColor(startColor[0], startColor[1], startColor[2]);
				g.drawLine(0, dy, w - 1, dy);
			}
		}
		drawFrame(g);
	}

	/**
	 * @param g graphics context
	 */
	private void drawFrame(Graphics g) {
		g.setColor(0);
		g.drawLine(0, 0, this.getWidth(), 0);

		g.setColor(0);
		g.drawLine(0, 0, 0, topBarHeight - 2);

		g.setColor(0);
		g.drawLine(0, topBarHeight - 2, this.getWidth(), topBarHeight - 2);

		g.setColor(0);
		g.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, topBarHeight - 2);

		g.setColor(0);
		g.drawLine(0, (topBarHeight + 0) - 1, this.getWidth(), (topBarHeight + 0) - 1);
	}
}
