package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds one outgoing protocol line from an operation code and a vector of arguments. Element 0 is
 * the transaction id as a Long for most operations.
 */
public class CommandBuilder {

	static final int MsgpVersion = 1;
	static final int MsgpClientCaps = 2;
	static final int MsgpClientAuth = 3;
	static final int MsgpServerAuth = 4;
	static final int MsgpInitialStatus = 5;
	static final int MsgpRequestLists = 6;
	static final int MsgpSyncLists = 7;
	static final int MsgpClientInfo = 8;
	static final int MsgpChallengeResponse = 9;
	static final int MsgpGetSwitchboard = 10;
	static final int MsgpSwitchboardAuth = 11;
	static final int MsgpSwitchboardCall = 12;
	static final int MsgpSendInstantMessage = 13;
	static final int MsgpAcceptInvitation = 14;
	static final int MsgpPassportAuth = 15;
	static final int MsgpHeartbeat = 16;
	static final int MsgpAddContact = 17;
	static final int MsgpRemoveContact = 18;
	static final int MsgpSetDisplayName = 19;
	static final int MsgpText = 90;
	static final int MsgpQuit = 99;

	/**
	 * Temporary buffer for constructing command
	 */
	private StringBuffer buffer;

	private static byte[] crlf = { 0x0D, 0x0A };

	/**
	 * The command that is currently being built
	 */
	private String command;

	/** Binary command data to send */
	private byte[] binaryData;

	/**
	 * Initialize the command text for transmission
	 */
	public CommandBuilder() {
		buffer = new StringBuffer(128);
		command = null;
	}

//********************************************** public methods

	/**
	 * Convert the currently set command to bytes
	 * @return	Command as byte array
	 */
	public final byte[] toBytes() {
		// REA returns the binary buffer as it stands, without the text buffer. QRY is sent without
		// a trailing CRLF because its payload follows directly. Every other command, MSG's header
		// line among them, gets CRLF appended.
		if (command.equals("REA")) {
			return binaryData;
		} else if (!command.equals("QRY")) {
			// Clearing command means a second call goes into the else branch and appends another
			// CRLF.
			command = "";
			buffer.append("\r\n");
		}
		return buffer.toString().getBytes();
	}

	/**
	 * Build a command as a byte array
	 * @param	op		Command type
	 * @param	args	Command parameters
	 */
	public void buildCommand(int op, Vector args) {
		// Resetting both fields keeps text from a previous command out of this one. binaryData is
		// not reset and keeps its last value.
		buffer.setLength(0);
		command = null;

		switch (op) {
		case MsgpVersion:
			setCommand("VER");
			appendId((Long) args.elementAt(0));
			appendArg("MSNP10 MSNP9 CVRO");
			break;
		case MsgpClientCaps:
			setCommand("INF");
			appendId((Long) args.elementAt(0));
			break;
		case MsgpClientAuth:
			setCommand("USR");
			appendId((Long) args.elementAt(0));
			appendArg("TWN I");
			appendArg((String) args.elementAt(1));
			break;
		case MsgpServerAuth:
			setCommand("USR");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg("S");
			appendArg((String) args.elementAt(2));
			break;
		case MsgpInitialStatus:
			setCommand("CHG");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			// This fixed number is sent unchanged as the third field of CHG.
			appendArg("268435493");
			break;
		case MsgpRequestLists:
			setCommand("LST");
			appendId((Long) args.elementAt(0));
			appendArg("FL"); // forward list
			break;
		case MsgpSyncLists:
			setCommand("SYN");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			break;
		case MsgpClientInfo:
			setCommand("CVR");
			appendId((Long) args.elementAt(0));
			appendArg("0x0404"
					+ " winnt 5.1 i386 MSNMSGR 6.1.0207 MSMSGS "
					+ (String) args.elementAt(1));
			break;
		case MsgpChallengeResponse:
			setCommand("QRY");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			// The payload is appended without a space separator, right after the preceding
			// argument.
			appendText((String) args.elementAt(3));
			break;
		case MsgpGetSwitchboard:
			setCommand("XFR");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			break;
		case MsgpSwitchboardAuth:
			setCommand("USR");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			break;
		case MsgpSwitchboardCall:
			setCommand("CAL");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			break;
		case MsgpSendInstantMessage:
			setCommand("MSG");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			break;
		case MsgpAcceptInvitation:
			setCommand("ANS");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			appendArg((String) args.elementAt(3));
			break;
		case MsgpPassportAuth:
			setCommand("USR");
			appendId((Long) args.elementAt(0));
			appendArg("TWN S");
			appendArg((String) args.elementAt(1));
			break;
		case MsgpHeartbeat:
			setCommand("PNG");
			break;
		case MsgpAddContact:
			setCommand("ADC");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			// The third argument of ADC is optional and is written only when the vector holds it.
			if (args.size() > 2) {
				appendArg((String) args.elementAt(2));
			}
			break;
		case MsgpRemoveContact:
			setCommand("REM");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			break;
		case MsgpSetDisplayName:
			setCommand("REA");
			// REA is assembled as raw bytes, so that the byte array in argument 2 goes out
			// unchanged. Argument 1 is not used.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				baos.write("PRP ".getBytes());
				baos.write(((Long) args.elementAt(0)).toString().getBytes());
				baos.write(" MFN ".getBytes());
				baos.write((byte[]) args.elementAt(2));
				baos.write("\r\n".getBytes());
				binaryData = baos.toByteArray();
			} catch (IOException ex) {
			}
			break;
		case MsgpText:
			// The raw text goes out without a command name: the name is empty, and toBytes ends the
			// text with CRLF.
			command = "";
			appendRaw((String) args.elementAt(0));
			break;
		case MsgpQuit:
			setCommand("OUT");
			break;
		}
	}

	/**
	 * Append a command argument separator and the argument
	 * @param	arg		Text to append
	 */
	public final void appendArg(String arg) {
		appendRaw(" ");
		appendRaw(arg);
	}

	/**
	 * Append text to the command data buffer, without argument separator
	 * @param	text	Text to append
	 */
	private void appendText(String text) {
		appendRaw(text);
	}

	/**
	 * Append text to the command data buffer
	 * @param	text	Text to append
	 */
	private final void appendRaw(String text) {
		buffer.append(text);
	}

	/**
	 * Append an id to the command data buffer, with argument separator
	 * @param	id		Id value
	 */
	private final void appendId(Long id) {
		appendRaw(" ");
		appendRaw(id.toString());
	}

	/**
	 * Set the command and append it to the command data buffer
	 * @param	name	Command name to append
	 */
	public final void setCommand(String name) {
		command = name;
		appendRaw(this.command);
	}
}
