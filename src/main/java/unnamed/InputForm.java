package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form implements CommandListener, ItemStateListener {

	private TextField input;
	private MessageListItem messageList;
	private MsnController listener;
	private Vector commands = new Vector();


	public InputForm(String title, int lineHeight, MsnController listener) {
		super(title);

		this.listener = listener;

		try {
			input = new TextField(null, null, 256, TextField.ANY);
			input.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VEXPAND);

			messageList = new MessageListItem(this,
					getWidth(),
					getHeight()
					-input.getPreferredHeight()
					-8,
					lineHeight,
					null
			);
		} catch (Exception e) {
			Alert al = new Alert("Err", e.getMessage(), null, AlertType.ERROR);
			al.setTimeout(Alert.FOREVER);
			DisplayManager.getDisplay().setCurrent(al, DisplayManager.getDisplay().getCurrent());
		}

		rebuildLayout();

		setCommandListener(this);

		setItemStateListener(this);

		commands = new Vector();

		DisplayManager.getDisplay().setCurrentItem(input);
	}

	public final void addKey(char keyCode, byte cmdType, int priority) {

		if (!isAllowed()) return;

		int tag = DisplayManager.packCharAndByte(keyCode, cmdType);
		int commandType = (cmdType == 4) ? Command.BACK : Command.SCREEN;

		TaggedCommand cmd = 
			new TaggedCommand(DisplayManager.lookupString(tag), commandType, priority, tag);

		addCommand(cmd);
		commands.addElement(cmd);
	}


	public final void insertText(String s) {
		int ip = input.getString().length();
		input.insert(s, ip);
	}

	private static boolean isAllowed() {
		return true;
	}

	public final void commandAction(Command cmd, Displayable displayable) {

		if (!(cmd instanceof TaggedCommand)) return;

		TaggedCommand tc = (TaggedCommand) cmd;

		listener.handleKeyEvent(tc.tag, 0);
	}


	public final void deleteChar() {

		if (caret() > 0) {
			input.delete(caret() - 1, 1);
			itemStateChanged(input);
		}
	}

	private int indexOfCommand(int tag) {

		for (int i = 0; i < commands.size(); i ++) {
			TaggedCommand t = (TaggedCommand)commands.elementAt(i);
			if (t.tag == tag) return i;
		}
		return -1;
	}


	private int caret() {
		return input.getCaretPosition();
	}


	public final String getText() {
		return input.getString();
	}


	public final boolean isAtEnd() {
		return messageList.isAtEnd();
	}


	public final void itemStateChanged(Item item) {

		if (item instanceof TextField) {

			String text = getText();

			if (text == null || text.length() == 0) {

				removeCommandKey('\u000f', (byte) 4);
				removeCommandKey('^', (byte) 4);

				addKey('^', (byte) 4, 1);

			} else {

				removeCommandKey('^', (byte) 4);
				removeCommandKey('\u000f', (byte) 4);

				addKey('\u000f', (byte) 4, 1);
			}
		}
	}


	public final void focusInput() {
		DisplayManager.getDisplay().setCurrentItem(input);
	}

	public final void notifyAtEnd() {
		int tag = DisplayManager.packCharAndByte('\u00d8', (byte) 0);
		listener.handleSoftKey(tag, 0);
	}

	private void removeCommandKey(char ch, byte type) {
		int idx;

		if ((idx = indexOfCommand(DisplayManager.packCharAndByte(ch, type))) > -1) {
			removeCommand((TaggedCommand)commands.elementAt(idx));
			commands.removeElementAt(idx);
		}
	}

	public final void setLines(Vector lines, Vector iconPositions, boolean gotoEnd) {
		if (messageList != null) messageList.setContent(lines, iconPositions, gotoEnd);
	}

	public final void setText(String s) {
		if (s == null) return;
		input.setString(s);
		itemStateChanged(input);
	}

	private void rebuildLayout() {
		deleteAll();
		append(input);
		insert(0, messageList);
	}

}
