package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds one outgoing protocol line from an operation code and a vector of arguments. Element 0 is
 * the transaction id as a Long for most operations.
 */
public class CommandBuilder {

	static final int MsnpVersion = 1;
	static final int MsnpClientCaps = 2;
	static final int MsnpClientAuth = 3;
	static final int MsnpServerAuth = 4;
	static final int MsnpInitialStatus = 5;
	static final int MsnpRequestLists = 6;
	static final int MsnpSyncLists = 7;
	static final int MsnpClientInfo = 8;
	static final int MsnpChallengeResponse = 9;
	static final int MsnpGetSwitchboard = 10;
	static final int MsnpSwitchboardAuth = 11;
	static final int MsnpSwitchboardCall = 12;
	static final int MsnpSendInstantMessage = 13;
	static final int MsnpAcceptInvitation = 14;
	static final int MsnpPassportAuth = 15;
	static final int MsnpHeartbeat = 16;
	static final int MsnpAddContact = 17;
	static final int MsnpRemoveContact = 18;
	static final int MsnpSetDisplayName = 19;
	static final int MsnpText = 90;
	static final int MsnpQuit = 99;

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
		case MsnpVersion:
			setCommand("VER");
			appendId((Long) args.elementAt(0));
			appendArg("MSNP10 MSNP9 CVRO");
			break;
		case MsnpClientCaps:
			setCommand("INF");
			appendId((Long) args.elementAt(0));
			break;
		case MsnpClientAuth:
			setCommand("USR");
			appendId((Long) args.elementAt(0));
			appendArg("TWN I");
			appendArg((String) args.elementAt(1));
			break;
		case MsnpServerAuth:
			setCommand("USR");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg("S");
			appendArg((String) args.elementAt(2));
			break;
		case MsnpInitialStatus:
			setCommand("CHG");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			// This fixed number is sent unchanged as the third field of CHG.
			appendArg("268435493");
			break;
		case MsnpRequestLists:
			setCommand("LST");
			appendId((Long) args.elementAt(0));
			appendArg("FL"); // forward list
			break;
		case MsnpSyncLists:
			setCommand("SYN");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			break;
		case MsnpClientInfo:
			setCommand("CVR");
			appendId((Long) args.elementAt(0));
			appendArg("0x0404"
					+ " winnt 5.1 i386 MSNMSGR 6.1.0207 MSMSGS "
					+ (String) args.elementAt(1));
			break;
		case MsnpChallengeResponse:
			setCommand("QRY");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			// The payload is appended without a space separator, right after the preceding
			// argument.
			appendText((String) args.elementAt(3));
			break;
		case MsnpGetSwitchboard:
			setCommand("XFR");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			break;
		case MsnpSwitchboardAuth:
			setCommand("USR");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			break;
		case MsnpSwitchboardCall:
			setCommand("CAL");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			break;
		case MsnpSendInstantMessage:
			setCommand("MSG");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			break;
		case MsnpAcceptInvitation:
			setCommand("ANS");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			appendArg((String) args.elementAt(3));
			break;
		case MsnpPassportAuth:
			setCommand("USR");
			appendId((Long) args.elementAt(0));
			appendArg("TWN S");
			appendArg((String) args.elementAt(1));
			break;
		case MsnpHeartbeat:
			setCommand("PNG");
			break;
		case MsnpAddContact:
			setCommand("ADC");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			// The third argument of ADC is optional and is written only when the vector holds it.
			if (args.size() > 2) {
				appendArg((String) args.elementAt(2));
			}
			break;
		case MsnpRemoveContact:
			setCommand("REM");
			appendId((Long) args.elementAt(0));
			appendArg((String) args.elementAt(1));
			appendArg((String) args.elementAt(2));
			break;
		case MsnpSetDisplayName:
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
		case MsnpText:
			// The raw text goes out without a command name: the name is empty, and toBytes ends the
			// text with CRLF.
			command = "";
			appendRaw((String) args.elementAt(0));
			break;
		case MsnpQuit:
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
