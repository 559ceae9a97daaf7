/*
 * Runs the client side of a line-based messenger protocol over a socket: a background thread (run)
 * waits on the shared lock until signIn wakes it, connects, and then alternates between reading
 * server lines and flushing queued outgoing packets. Each line goes through handlePacket, which
 * drives the sign-in handshake, the contact-list sync and presence updates, and routes
 * chat-session traffic to MsnSession. Contacts live in three static Hashtables keyed by address:
 * online, offline (status 2 or 3) and pending. Each holds a six-element Vector record. Public
 * methods called from the UI never write to the socket; they only build packets and append them to
 * pendingWrites under writeLock. Every packet takes the next value of the static transactionId
 * counter, which also ties server replies back to pending block, unblock and delete operations.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class MsnClient extends MessengerClient {
	/**
	 * Number of contacts the server announced in its SYN reply; LST handling counts syncDone up to
	 * it, and reaching it finishes sign-in.
	 */
	private int syncTotal;
	private int syncDone;
	/**
	 * Group records, each a Vector of [position, group id, display name]; entry 0 is the default
	 * group that reset adds.
	 */
	public static Vector groupRecords;
	private static int recordIndex;
	/**
	 * Last transaction id used. Each packet builder pre-increments it, so code that reads it right
	 * after a send gets the id of the packet just queued.
	 */
	private static long transactionId;
	/**
	 * Set by signIn and cleared by signOut, an OUT line or a failed login; the reader loop in run
	 * only runs while this is true.
	 */
	private boolean loggedIn;
	private static final Integer OP_BLOCK;
	public static final Integer OP_CALL;
	private static final Integer OP_DELETE;
	private static final Integer OP_UNBLOCK;
	/**
	 * HTTP fields used only by the ticket request; closeHttp closes and nulls them.
	 */
	private HttpConnection httpConnection;
	private InputStream httpInput;
	private OutputStream httpOutput;
	/**
	 * True once sign-in has finished, so a later loss of the socket is reported to the UI as a
	 * disconnect.
	 */
	private boolean wasOnline;
	/**
	 * Byte arrays waiting to be written to the socket; only touched while holding writeLock.
	 */
	private Vector pendingWrites;
	/**
	 * Operations waiting for a server reply, each a Vector of [transaction id as Integer, OP_*
	 * marker, address]; notifyContactEvent removes them.
	 */
	private static Vector pendingOps;
	/**
	 * Conversations the UI has open; sessions point at these entries.
	 */
	public Vector contactList;
	public boolean updateRequired;
	private SocketConnection socket;
	public TimeoutWatchdog keepAlive;
	/**
	 * Number of groups announced in the SYN reply. syncCounter counts the LSG lines received
	 * against it, which matters only when there are no contacts to wait for.
	 */
	private int syncTarget;
	private int syncCounter;
	private static String serverAddress;
	private ChunkInputBuffer packetReader;
	public String lastStatusText;
	/**
	 * The three contact tables. A record is in at most one of online or offline; pending holds
	 * block-list-only and deleted contacts, so their flags can still be checked.
	 */
	private static Hashtable offlineContacts;
	private static Hashtable onlineContacts;
	private static Hashtable pendingContacts;
	private OutputStream socketOutput;
	private boolean stopRequested;
	private TokenRecord parser;
	private Vector outgoingArgs;
	/**
	 * Status chosen before the connection was ready; it is sent once the contact sync completes.
	 */
	private byte currentStatus;
	/**
	 * Guards pendingWrites. The UI threads and the reader thread both take it, so the socket write
	 * queue is never copied and changed at the same time.
	 */
	private Object writeLock;
	
	/**
	 * Registers itself with ContactEntry and MsnSession through reset. The static tables it clears
	 * already exist, because the static initializer runs before any constructor.
	 */
	public MsnClient() {
		super((byte)1, Strings.mainStrings[Strings.getLanguage()][98]);
		this.writeLock = new Object();
		this.updateRequired = false;
		this.wasOnline = false;
		this.httpConnection = null;
		this.httpOutput = null;
		this.httpInput = null;
		this.lastStatusText = null;
		ContactEntry.registry = this;
		this.parser = new TokenRecord();
		this.outgoingArgs = new Vector(5);
		this.reset(true);
	}
	
	/**
	 * Queues an add command (MsnpAddContact) that puts the address on the given list, such as "BL"
	 * or "AL".
	 */
	private void sendContactCommand(final String type, final String address) {
		final Vector args = this.newPacketArgs();
		args.addElement(type);
		args.addElement("N=" + address);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(CommandBuilder.MsnpAddContact, args);
		this.sendPacket(packet);
	}
	
	/**
	 * The level argument is ignored; every message goes to standard output.
	 */
	private static void log(final int level, final String s) {
		System.out.println(s);
	}
	
	/**
	 * Returns true and tells the UI (event 1, code 29) when the client has not finished signing
	 * in, so callers can bail out in one line.
	 */
	private boolean isNotConnected() {
		if (!this.connected) {
			super.handler.dispatchEvent((byte)1, new Integer(29));
			return true;
		}
		return false;
	}
	
	public final void sendPing() {
		final Vector args = this.newPacketArgs();
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(CommandBuilder.MsnpHeartbeat, args);
		this.sendPacket(packet);
	}
	
	public final void notifyConnectionBack() {
		super.handler.dispatchEvent((byte)46, new Integer(0));
	}
	
	public final void notifyConnectionStale() {
		super.handler.dispatchEvent((byte)45, new Integer(39));
	}
	
	/**
	 * Reconnects every session that belongs to this conversation and has dropped; sessions that
	 * are still connected are left alone.
	 */
	public static void reconnectSessionsOf(final DataSource dataSource) {
		final ContactEntry contactEntry = (ContactEntry)dataSource;
		if (contactEntry == null) {
			return;
		}
		for (int i = MsnSession.sessions.size() - 1; i >= 0; --i) {
			final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
			if (msnSession.conversation == dataSource && !msnSession.isConnected()) {
				msnSession.reconnect();
			}
		}
	}
	
	/**
	 * Always makes a new ContactEntry, even when one for the address is already in contactList,
	 * and starts a switchboard request for it.
	 */
	public final ContactEntry openChat(final String contactAddress) {
		final ContactEntry contactEntry = new ContactEntry(this, contactAddress);
		this.startSession(contactEntry, -1L);
		return contactEntry;
	}
	
	/**
	 * Removes at most one dropped session for the conversation, the one nearest the end of the
	 * session list, and leaves connected ones untouched.
	 */
	public static void removeSession(final DataSource dataSource) {
		final ContactEntry contactEntry = (ContactEntry)dataSource;
		if (contactEntry == null) {
			return;
		}
		for (int i = MsnSession.sessions.size() - 1; i >= 0; --i) {
			final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
			if (msnSession.conversation == dataSource && !msnSession.isConnected()) {
				MsnSession.sessions.removeElement(msnSession);
				return;
			}
		}
	}
	
	/**
	 * Queues a remove command (MsnpRemoveContact) for the given list. The second argument is the
	 * contact id for "FL" and the address for "AL" and "BL", as callers pass it.
	 */
	private void sendPlainCommand(final String type, final String email) {
		final Vector args = this.newPacketArgs();
		args.addElement(type);
		args.addElement(email);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(CommandBuilder.MsnpRemoveContact, args);
		this.sendPacket(packet);
	}
	
	/**
	 * Adds the address to the forward list and, unless a pending record already carries the block
	 * bit (0x4), to the allow list too. It fails without sending anything when not signed in, when
	 * the address is already a contact, or when it is the user's own address; the last case raises
	 * event 2, code 32.
	 */
	public final boolean addContact(final String address) {
		if (this.isNotConnected()) {
			return false;
		}
		if (this.isKnown(address)) {
			return false;
		}
		if (address.equals(this.userName)) {
			super.handler.dispatchEvent((byte)2, new Integer(32));
			return false;
		}
		final Vector args = this.newPacketArgs();
		args.addElement("FL N=" + address);
		args.addElement("F=" + address);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(CommandBuilder.MsnpAddContact, args);
		this.sendPacket(packet);
		// A blocked address that was deleted stays in pendingContacts with its block bit set, and
		// re-adding it must not put it back on the allow list.
		final Vector record = (Vector)MsnClient.pendingContacts.get(address);
		if (record != null && (((Byte)record.elementAt(4)).byteValue() & 0x4) != 0x0) {
			return true;
		}
		final Vector args2 = this.newPacketArgs();
		args2.addElement("AL N=" + address);
		final CommandBuilder packet2 = new CommandBuilder();
		packet2.buildCommand(CommandBuilder.MsnpAddContact, args2);
		this.sendPacket(packet2);
		return true;
	}
	
	/**
	 * Does the same as addContact without the connection and self checks. For an address that is
	 * already known it raises event 5 with code 37 and the address instead.
	 */
	public final boolean requestContact(final String address) {
		if (this.isKnown(address)) {
			final Vector payload = new Vector();
			payload.addElement(new Integer(37));
			payload.addElement(address);
			super.handler.dispatchEvent((byte)5, payload);
			return false;
		}
		final Vector args = this.newPacketArgs();
		args.addElement("FL N=" + address);
		args.addElement("F=" + address);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(CommandBuilder.MsnpAddContact, args);
		this.sendPacket(packet);
		final Vector record = (Vector)MsnClient.pendingContacts.get(address);
		if (record != null && (((Byte)record.elementAt(4)).byteValue() & 0x4) != 0x0) {
			return true;
		}
		final Vector args2 = this.newPacketArgs();
		args2.addElement("AL N=" + address);
		final CommandBuilder packet2 = new CommandBuilder();
		packet2.buildCommand(CommandBuilder.MsnpAddContact, args2);
		this.sendPacket(packet2);
		return true;
	}
	
	/**
	 * newPacketArgs runs first, so with -1 the session id equals the transaction id of the
	 * switchboard request queued below. For example, if transactionId is 7 on entry, the request
	 * goes out as 8 and the session is stored as 8; handleTransfer later finds it by the 8 in the
	 * server's XFR reply.
	 */
	private void startSession(final ContactEntry contactEntry, final long requestedId) {
		final Vector args = this.newPacketArgs();
		long sessionId;
		if (requestedId == -1L) {
			sessionId = MsnClient.transactionId;
		}
		else {
			sessionId = requestedId;
		}
		final MsnSession msnSession = new MsnSession(contactEntry, sessionId, true);
		MsnSession.sessions.addElement(msnSession);
		this.contactList.addElement(contactEntry);
		args.addElement("SB");
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(CommandBuilder.MsnpGetSwitchboard, args);
		this.sendPacket(packet);
	}
	
	/**
	 * Returns 4 when not signed in (after event 25), 2 for a null conversation or empty text, -888
	 * for a blocked address (event 44), -999 for a known contact whose status is 2 with no session
	 * open (event 20), and 0 once the text has been handed to a session. A missing session is
	 * created first.
	 */
	public final int sendMessage(final ContactEntry conversation, final String value) {
		if (!this.connected && conversation != null) {
			final Vector<Object> payload = new Vector<Object>();
			payload.addElement(conversation);
			payload.addElement("you");
			payload.addElement(conversation.address);
			super.handler.dispatchEvent((byte)25, payload);
			return 4;
		}
		if (conversation == null || value == null || value.length() == 0) {
			return 2;
		}
		if (isBlocked(conversation.address)) {
			System.out.println("contact blocked");
			final String friendlyName = getFriendlyName(conversation.address);
			final Vector<Object> payload = new Vector<Object>();
			payload.addElement(conversation);
			payload.addElement(friendlyName);
			payload.addElement(conversation.address);
			super.handler.dispatchEvent((byte)44, payload);
			return -888;
		}
		MsnSession msnSession = findSessionByContact(conversation);
		if (msnSession == null) {
			if (MsnClient.isKnown(conversation.address) && getStatusOf(conversation.address) == 2) {
				System.out.println("return -999");
				final String friendlyName = getFriendlyName(conversation.address);
				final Vector<Object> payload = new Vector<Object>();
				payload.addElement(conversation);
				payload.addElement(friendlyName);
				payload.addElement(conversation.address);
				super.handler.dispatchEvent((byte)20, payload);
				return -999;
			}
			this.startSession(conversation, -1L);
			// startSession has just added a session for this conversation, so the lookup finds it.
			msnSession = findSessionByContact(conversation);
		}
		msnSession.sendText(value);
		return 0;
	}
	
	/**
	 * Sends the login name, the password and the server challenge to the ticket gateway in request
	 * headers and in the body. It returns the joined ticket headers, an empty string when the
	 * first header is present but empty, or null on a non-200 reply, a missing header or any
	 * exception. The connection is always closed in finally.
	 */
	private String requestPassportTicket(final String userName, final String password, final String challenge) {
		final String url = "https://gateway.example/Application/servlet/gp";
		final String authorization = "Passport1.4 OrgVerb=GET,OrgURL=http%3A%2F%2Fmessenger%2Emsn%2Ecom,sign-in=" + userName + ",pwd=" + password + "," + challenge;
		int responseCode = 0;
		String ticket = null;
		try {
			this.httpConnection = (HttpConnection)Connector.open(url);
			this.httpConnection.setRequestMethod("GET");
			this.httpConnection.setRequestProperty("SoftwareName", "XMessengerLite");
			this.httpConnection.setRequestProperty("RtnMethod", "Header");
			this.httpConnection.setRequestProperty("Authorization1", "sign-in=" + userName + ",pwd=" + password + ",");
			this.httpConnection.setRequestProperty("Authorization2", challenge);
			this.httpOutput = this.httpConnection.openOutputStream();
			this.httpOutput.write(("Authorization: " + authorization).getBytes());
			responseCode = this.httpConnection.getResponseCode();
			// Only a 200 reply can carry the ticket; any other code leaves ticket null, which
			// handlePacket reports as a server error.
			if (responseCode == HttpConnection.HTTP_OK) {
				// the ticket comes back split over two headers
				if ((ticket = this.httpConnection.getHeaderField("Xcome-Mtkt1")) != null && ticket.length() != 0) {
					// Java string concatenation turns a missing second header into the text
					// "null".
					ticket += this.httpConnection.getHeaderField("Xcome-Mtkt2");
					System.out.println("LOGIN OK " + responseCode);
				}
				else {
					System.out.println("PASSPORT ERROR " + responseCode);
				}
			}
			else {
				System.out.println("WRONG REPONSE " + responseCode);
			}
		}
		catch (Throwable t) {
			System.out.println("REQUEST FAILED");
		}
		finally {
			if (this.httpConnection != null) {
				this.closeHttp();
			}
		}
		return ticket;
	}
	
	/**
	 * Sends the app id, name, MIDlet version, handset brand and model, and language as request
	 * headers to the update service. It reports an update when the XCome_Result header starts with
	 * "http", and stores that value in MsnController.downloadUrl. Any exception, including a null
	 * downloadUrl, makes it return false.
	 */
	private boolean checkForUpdate() {
		try {
			final HttpSession httpSession = new HttpSession("http://gateway.example/Application/servlet/CheckUpdate");
			httpSession.setMethod("GET");
			httpSession.setRequestHeader("XCome_CheckMethod", "B");
			httpSession.setRequestHeader("XCome_APID", TextUtil.getMidlet().getAppProperty("AppID"));
			httpSession.setRequestHeader("XCome_APName", TextUtil.getMidlet().getAppProperty("AppName"));
			httpSession.setRequestHeader("XCome_Version", TextUtil.getMidlet().getAppProperty("MIDlet-Version"));
			httpSession.setRequestHeader("XCome_HandsetModel", String.valueOf(TextUtil.getMidlet().getAppProperty("Brand")) + "-" + TextUtil.getMidlet().getAppProperty("Phone"));
			httpSession.setRequestHeader("XCome_Language", Strings.getLanguageCode());
			try {
				if (httpSession.readResponse() == HttpConnection.HTTP_OK) {
					MsnController.downloadUrl = httpSession.getHeader("XCome_Result");
				}
			}
			finally {
				httpSession.close();
			}
			if (MsnController.downloadUrl.startsWith("http")) {
				System.out.println("Update available");
				return true;
			}
			System.out.println("XCome_Result : " + MsnController.downloadUrl);
			return false;
		}
		catch (IOException ex) {
			return false;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Closes input, output and connection in that order and nulls each one. An IOException from
	 * any close ends the method, so later fields keep their values.
	 */
	private void closeHttp() {
		try {
			if (this.httpInput != null) {
				this.httpInput.close();
				this.httpInput = null;
			}
			if (this.httpOutput != null) {
				this.httpOutput.close();
				this.httpOutput = null;
			}
			if (this.httpConnection != null) {
				this.httpConnection.close();
				this.httpConnection = null;
			}
		}
		catch (IOException ex) {}
	}
	
	/**
	 * Shuts down the connected sessions of this conversation, then drops the entry from
	 * contactList. Dropped sessions stay in MsnSession.sessions.
	 */
	public final void closeChat(final DataSource dataSource) {
		final ContactEntry contactEntry = (ContactEntry)dataSource;
		if (contactEntry == null) {
			return;
		}
		for (int i = MsnSession.sessions.size() - 1; i >= 0; --i) {
			final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
			if (msnSession.conversation == dataSource && msnSession.isConnected()) {
				msnSession.shutdown();
			}
		}
		this.contactList.removeElement(dataSource);
	}
	
	/**
	 * Each close has its own try, so a failure on the reader does not keep the socket open. All
	 * three fields end up null either way.
	 */
	private final void closeConnections() {
		try {
			if (this.packetReader != null) {
				this.packetReader.close();
			}
		}
		catch (IOException ex) {}
		try {
			if (this.socketOutput != null) {
				this.socketOutput.close();
				this.socketOutput = null;
			}
		}
		catch (IOException ex) {}
		try {
			if (this.socket != null) {
				this.socket.close();
			}
		}
		catch (IOException ex) {}
		this.packetReader = null;
		this.socketOutput = null;
		this.socket = null;
	}
	
	/**
	 * Takes a snapshot of the queue and empties it while holding writeLock, then writes every
	 * buffer and flushes once. Write errors are swallowed; the reader loop notices a dead socket
	 * when it next reads. Callers hold writeLock as well, so nothing can be queued between the
	 * snapshot and the clear.
	 */
	private void flushWriteQueue() {
		if (this.socket != null) {
			int count = 0;
			Object[] queued = null;
			synchronized (this.writeLock) {
				count = this.pendingWrites.size();
				if (count > 0) {
					queued = new Object[count];
					this.pendingWrites.copyInto(queued);
					this.pendingWrites.removeAllElements();
				}
			}
			if (count > 0) {
				try {
					for (int j = 0; j < count; ++j) {
						this.socketOutput.write((byte[])queued[j]);
					}
					this.socketOutput.flush();
				}
				catch (IOException ex) {}
			}
		}
	}
	
	/**
	 * Opens the socket to serverAddress with timeouts enabled and sets the send, receive and
	 * keep-alive options. It then queues the VER packet that starts the handshake. The packet is
	 * only written when run next flushes the queue, and any failure returns false with the fields
	 * half set.
	 */
	private final boolean connectSocket() {
		try {
			this.socket = (SocketConnection)Connector.open("socket://" + MsnClient.serverAddress, Connector.READ_WRITE, true);
			this.socket.setSocketOption(SocketConnection.SNDBUF, 8192);
			this.socket.setSocketOption(SocketConnection.RCVBUF, 24576);
			this.socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
			this.packetReader = new ChunkInputBuffer(this.socket.openInputStream());
			this.socketOutput = this.socket.openOutputStream();
			final Vector args = this.newPacketArgs();
			final CommandBuilder packet = new CommandBuilder();
			packet.buildCommand(CommandBuilder.MsnpVersion, args);
			this.sendPacket(packet);
			return true;
		}
		catch (Throwable t) {
			return false;
		}
	}
	
	/**
	 * Handles one CRLF-terminated line from the server. Numeric replies go to handleErrorCode.
	 * Known three-letter commands are looked up in the table string, which gives a handler number.
	 * The handshake runs VER, CVR, USR TWN (ticket), USR OK, then SYN, LSG and LST; each step may
	 * build a reply in commandBuilder that is queued after the switch.
	 */
	private void handlePacket(final byte[] lineBytes) {
		int progress = -1;
		if (lineBytes == null) {
			return;
		}
		String line;
		try {
			// Drops the last two bytes, the CRLF, before decoding as UTF-8.
			line = TextUtil.decodeUtf8(lineBytes, 0, lineBytes.length - 2);
		}
		catch (IOException ex) {
			return;
		}
		if (line.length() >= 3) {
			this.parser.setLine(line);
			final String command = line.substring(0, 3);
			// Any line, not only QNG, counts as proof the connection is alive for the watchdog.
			if (this.keepAlive != null) {
				this.keepAlive.touch();
			}
			try {
				// a numeric reply is a server error code
				if (Integer.parseInt(command) != 0) {
					this.handleErrorCode(line);
				}
			}
			catch (Exception ex) {}
			// each command name is followed by its handler number
			final int index = "GTC0;LSG1;LST2;VER3;CVR4;USR5;PSP6;MSG7;SYN8;CHL9;RNG10;INF11;XFR12;CHG13;QNG14;ILN15;NLN16;FLN17;REM18;ADC19;PRP20;OUT21;".indexOf(command);
			// The number is the text between the end of the three-letter name and the next ';'.
			// For "CHL", indexOf gives 45, the ';' is at 49, and substring(48, 49) is "9".
			if (index == -1) {
				return;
			}
			final int end = "GTC0;LSG1;LST2;VER3;CVR4;USR5;PSP6;MSG7;SYN8;CHL9;RNG10;INF11;XFR12;CHG13;QNG14;ILN15;NLN16;FLN17;REM18;ADC19;PRP20;OUT21;".indexOf(";", index);
			try {
				String progressText = "";
				final int handlerNumber = Integer.parseInt("GTC0;LSG1;LST2;VER3;CVR4;USR5;PSP6;MSG7;SYN8;CHL9;RNG10;INF11;XFR12;CHG13;QNG14;ILN15;NLN16;FLN17;REM18;ADC19;PRP20;OUT21;".substring(index + 3, end));
				// Resets outgoingArgs to hold only a fresh transaction id, so replies built in the
				// cases below get their own id.
				this.prepareArgs();
				final CommandBuilder commandBuilder = new CommandBuilder();
				boolean sendReply = false;
				switch (handlerNumber) {
					case 0:
					case 11:
					case 13:
					case 18: {
						break;
					}
					// LSG: records a group. When there are no contacts to sync, the last announced
					// group completes sign-in and sends the status chosen earlier.
					case 1: {
						if (!this.loggedIn) {
							break;
						}
						final String groupName = TextUtil.urlDecode(this.parser.getFirstEntry());
						addGroup(this.parser.getGroupId(), groupName);
						progressText = Strings.mainStrings[Strings.getLanguage()][75];
						++this.syncCounter;
						if (this.syncTotal == 0 && this.syncCounter == this.syncTarget) {
							this.enterOnlineState();
							this.setStatus(this.currentStatus);
						}
						break;
					}
					// LST: stores a forward-list contact with status 2 (offline) or a
					// block-list-only contact with status -1 (pending), along with its group
					// positions and list mask. Others are only counted.
					case 2: {
						if (!this.loggedIn) {
							break;
						}
						if (this.parser.isInForwardList()) {
							final String[] groupIds = this.parser.getGroupIds();
							final byte[] groupIndexes = indexesOf(groupIds);
							String nick;
							try {
								nick = TextUtil.urlDecode(this.parser.getNickOrAddress());
							}
							catch (Throwable t) {
								nick = this.parser.getAddress();
							}
							storeContact(this.parser.getAddress(), this.parser.getGuid(), nick, (byte)2, groupIndexes, this.parser.getListMask());
						}
						else if (this.parser.isInBlockList()) {
							final String[] groupIds = this.parser.getGroupIds();
							final byte[] groupIndexes = indexesOf(groupIds);
							String nick;
							try {
								nick = TextUtil.urlDecode(this.parser.getNickOrAddress());
							}
							catch (Throwable t) {
								nick = this.parser.getAddress();
							}
							storeContact(this.parser.getAddress(), this.parser.getGuid(), nick, (byte)-1, groupIndexes, this.parser.getListMask());
						}
						++this.syncDone;
						// Progress is reported every 16th contact and scales from 40 to 100. For
						// example, with syncTotal 64, the 32nd contact gives 40 + 32 * 60 / 64 =
						// 70.
						if ((this.syncDone & 0xF) == 0x0) {
							progress = 40 + this.syncDone * 60 / this.syncTotal;
							progressText = String.valueOf(Strings.mainStrings[Strings.getLanguage()][45]) + Integer.toString(this.syncDone) + "/" + Integer.toString(this.syncTotal);
						}
						else {
							progress = -1;
						}
						// The last contact ends the sync: progress 90 is shown directly, progress
						// is cleared so the generic report below is skipped, and the saved status
						// is sent.
						if (this.syncDone == this.syncTotal) {
							super.handler.dispatchEvent((byte)21, progressText);
							super.handler.dispatchEvent((byte)0, new Integer(90));
							progress = -1;
							this.enterOnlineState();
							this.setStatus(this.currentStatus);
						}
						break;
					}
					// VER reply: answers with the client-info command for the user name, at
					// progress 10.
					case 3: {
						this.outgoingArgs.addElement(this.userName);
						commandBuilder.buildCommand(CommandBuilder.MsnpClientInfo, this.outgoingArgs);
						sendReply = true;
						progress = 10;
						progressText = Strings.mainStrings[Strings.getLanguage()][76];
						break;
					}
					// CVR reply: answers with the client-auth command for the user name, at
					// progress 15.
					case 4: {
						this.outgoingArgs.addElement(this.userName);
						commandBuilder.buildCommand(CommandBuilder.MsnpClientAuth, this.outgoingArgs);
						sendReply = true;
						progress = 15;
						progressText = Strings.mainStrings[Strings.getLanguage()][76];
						break;
					}
					// USR has two outcomes. OK means authenticated: a new watchdog replaces any
					// old one and a list sync with two "0" arguments is requested, but only on
					// first sign-in. TWN carries a challenge in its fourth item, which is
					// exchanged for a ticket over HTTP.
					case 5: {
						this.parser.setLine(line);
						final String secondField = this.parser.getSecondField();
						if (secondField.equals("OK")) {
							progress = 35;
							progressText = Strings.mainStrings[Strings.getLanguage()][77];
							if (!this.connected) {
								if (this.keepAlive != null) {
									this.keepAlive.requestStop();
								}
								this.keepAlive = new TimeoutWatchdog(this);
								this.keepAlive.resetAndStart();
								this.outgoingArgs.addElement(String.valueOf(0));
								this.outgoingArgs.addElement(String.valueOf(0));
								commandBuilder.buildCommand(CommandBuilder.MsnpSyncLists, this.outgoingArgs);
								sendReply = true;
							}
							break;
						}
						if (secondField.equals("TWN")) {
							final String challenge = this.parser.getFourthItem();
							progress = 25;
							progressText = Strings.mainStrings[Strings.getLanguage()][77];
							final String ticket = this.requestPassportTicket(this.userName, super.loginPassword, challenge);
							// An empty ticket means the login or password was refused (code 1). A
							// null ticket means the gateway could not be reached or replied badly
							// (code 3). Both end the sign-in attempt.
							if (ticket != null) {
								if (ticket.length() == 0) {
									System.out.println("ERR_ID_PASSWORD");
									this.loggedIn = false;
									this.connected = false;
									super.handler.dispatchEvent((byte)1, new Integer(1));
									break;
								}
								this.outgoingArgs.addElement(ticket);
								sendReply = true;
								commandBuilder.buildCommand(CommandBuilder.MsnpPassportAuth, this.outgoingArgs);
								break;
							}
							System.out.println("ERR_SERVER_BAD");
							this.loggedIn = false;
							this.connected = false;
							super.handler.dispatchEvent((byte)1, new Integer(3));
						}
						break;
					}
					// MSG is followed by a payload whose byte length is in field 3; reading it
					// here keeps those bytes from being parsed as command lines.
					case 7: {
						this.packetReader.readBytes(Integer.parseInt(this.parser.getFieldAt(3)));
						break;
					}
					// SYN reply, used only during sign-in: it stores the contact and group counts
					// for the LSG and LST cases. With nothing to sync, the client goes online at
					// once. With no contacts, setStatus is called, but while connected is still
					// false it only saves currentStatus.
					case 8: {
						if (!this.connected) {
							this.parser.setLine(line);
							this.syncTotal = this.parser.getContactCount();
							this.syncDone = 0;
							this.syncTarget = this.parser.getGroupCount();
							this.syncCounter = 0;
							progress = 40;
							progressText = Strings.mainStrings[Strings.getLanguage()][75];
							if (this.syncTotal == 0 && this.syncTarget == 0) {
								this.enterOnlineState();
								progress = -1;
							}
							if (this.syncTotal == 0) {
								this.setStatus(this.currentStatus);
							}
						}
						break;
					}
					// CHL: hashes the challenge value joined with a fixed key, and queues the
					// response right away with the product id, the length field "32\r\n" and the
					// hex digest.
					case 9: {
						this.parser.setLine(line);
						final ChallengeHasher challengeHasher = new ChallengeHasher(String.valueOf(this.parser.getSecondValue()) + "YOUR_PRODUCT_KEY");
						final String hash = challengeHasher.toHex();
						this.outgoingArgs.addElement("YOUR_PRODUCT_ID");
						this.outgoingArgs.addElement("32\r\n");
						this.outgoingArgs.addElement(hash);
						commandBuilder.buildCommand(CommandBuilder.MsnpChallengeResponse, this.outgoingArgs);
						this.sendPacket(commandBuilder);
						break;
					}
					case 10: {
						this.handleSessionStart();
						break;
					}
					case 12: {
						this.handleTransfer(line);
						break;
					}
					case 14: {
						if (this.keepAlive != null) {
							this.keepAlive.touch();
						}
						break;
					}
					case 15: {
						this.handleStatusChange(line);
						break;
					}
					case 16: {
						this.handleStatusOnline(line);
						break;
					}
					case 17: {
						this.handleStatusOffline(line);
						break;
					}
					// ADC echo. FL adds a new contact to the offline table under the default
					// group. Its mask is 11, or 15 if a pending record had the block bit, and the
					// UI gets event 5. BL and AL update the stored flags. RL from someone not on
					// the forward list raises event 43 so the UI can offer to add them back.
					case 19: {
						this.parser.setLine(line);
						final String address = this.parser.getAddress();
						if (address.length() == 0) {
							break;
						}
						if (this.parser.getField2().equals("FL")) {
							try {
								if (!isKnown(this.parser.getAddress())) {
									int mask = 11;
									final Vector record = (Vector)MsnClient.pendingContacts.get(this.parser.getAddress());
									if (record != null && (((Byte)record.elementAt(4)).byteValue() & 0x4) != 0x0) {
										mask = 15;
									}
									final byte[] indexes = indexesOf((String[])null);
									storeContact(this.parser.getAddress(), this.parser.getGuid(), TextUtil.urlDecode(this.parser.getNick()), (byte)2, indexes, (byte)mask);
									final Vector payload = new Vector();
									payload.addElement(new Integer(0));
									payload.addElement(this.parser.getAddress());
									super.handler.dispatchEvent((byte)5, payload);
								}
								break;
							}
							catch (Exception ex) {
								log(4, "Err ADC: " + ex.getMessage());
								break;
							}
						}
						if (this.parser.getField2().equals("BL")) {
							this.updateContactType(address, true);
							break;
						}
						if (this.parser.getField2().equals("AL")) {
							this.setContactFlag(address, true);
							break;
						}
						if (this.parser.getField2().equals("RL")) {
							System.out.println("receive added contact invite");
							if (!isInForwardList(address)) {
								System.out.println(" Notify UI to handle ADDed CONTACT");
								super.handler.dispatchEvent((byte)43, address);
							}
						}
						break;
					}
					case 20: {
						this.parser.setLine(line);
						// Only the MFN property (the user's own display name) is stored.
						if (this.parser.getFirstText().compareTo("MFN") == 0) {
							super.ownName = TextUtil.urlDecode(this.parser.getSecondLabel());
						}
						break;
					}
					case 21: {
						// a plain OUT is news to the user only while signed in, not after signOut
						final boolean wasLoggedIn = this.loggedIn;
						this.loggedIn = false;
						this.connected = false;
						this.wasOnline = false;
						MsnSession.closeAll();
						int code;
						// OTH maps to code 36 and ERR to code 3. A plain OUT gives code 29, and
						// nothing at all if the user had already signed out.
						if (line.indexOf("OTH") >= 0) {
							code = 36;
						}
						else if (line.indexOf("ERR") >= 0) {
							code = 3;
						}
						else {
							if (!wasLoggedIn) {
								break;
							}
							code = 29;
						}
						super.handler.dispatchEvent((byte)1, new Integer(code));
						break;
					}
					default: {
						this.handleErrorCode(line);
						break;
					}
				}
				// Runs for every handled line: if the line's transaction id matches a pending
				// block, unblock or delete, the UI is told it finished.
				this.notifyContactEvent();
				if (progress != -1 && this.userName != null) {
					super.handler.dispatchEvent((byte)21, progressText);
					super.handler.dispatchEvent((byte)0, new Integer(progress));
				}
				if (sendReply) {
					this.sendPacket(commandBuilder);
				}
			}
			catch (Exception ex) {
				log(4, "CrackErrA: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Sets the allow bit (0x2) and clears block (0x4), or the reverse. For example, mask 5 with
	 * allowed becomes (5 & ~4) | 2 = 3. The record must be in the online or offline table.
	 */
	private void setContactFlag(final String key, final boolean allowed) {
		Vector record = (Vector)MsnClient.onlineContacts.get(key);
		if (record == null) {
			record = (Vector)MsnClient.offlineContacts.get(key);
		}
		final byte mask = ((Byte)record.elementAt(4)).byteValue();
		byte newMask = 0;
		if (allowed) {
			newMask = (byte)((mask & 0xFFFFFFFB) | 0x2);
		}
		else {
			newMask = (byte)((mask | 0x4) & 0xFFFFFFFD);
		}
		record.setElementAt(new Byte(newMask), 4);
		super.handler.dispatchEvent((byte)9, null);
	}
	
	/**
	 * Replaces the whole list-mask byte with 4 (blocked) or 2 (allowed) and does not keep other
	 * bits. Pending records are updated without a UI refresh.
	 */
	private void updateContactType(final String key, final boolean blocked) {
		boolean pending = false;
		Vector record = (Vector)MsnClient.onlineContacts.get(key);
		if (record == null) {
			record = (Vector)MsnClient.offlineContacts.get(key);
		}
		if (record == null) {
			record = (Vector)MsnClient.pendingContacts.get(key);
			pending = true;
		}
		if (record == null) {
			return;
		}
		// A whole-byte write, so the forward-list bit (0x1) is lost until the record is stored
		// again.
		record.setElementAt(new Byte(blocked ? ((byte)4) : ((byte)2)), 4);
		if (pending) {
			return;
		}
		super.handler.dispatchEvent((byte)9, null);
	}
	
	/**
	 * FLN: moves a known contact from online to offline and sets status 2. The UI refresh (event
	 * 9) is sent even for unknown addresses, and parse errors are swallowed.
	 */
	private void handleStatusOffline(final String line) throws Exception {
		try {
			boolean online = true;
			this.parser.setLine(line);
			final String address = this.parser.getFirstValue();
			Vector record = (Vector)MsnClient.onlineContacts.get(address);
			if (record == null) {
				online = false;
				record = (Vector)MsnClient.offlineContacts.get(address);
			}
			if (record != null) {
				if (online) {
					record = (Vector)MsnClient.onlineContacts.remove(address);
					MsnClient.offlineContacts.put(address, record);
				}
				record.setElementAt(new Byte((byte)2), 2);
			}
			super.handler.dispatchEvent((byte)9, null);
		}
		catch (Exception ex) {}
	}
	
	/**
	 * ILN: the address is the third field and the status is the second. Statuses 2 and 3 belong in
	 * the offline table and any other status in the online one, so the record moves only when its
	 * table disagrees. The same record object is then updated in place.
	 */
	private void handleStatusChange(final String line) throws Exception {
		try {
			boolean online = true;
			this.parser.setLine(line);
			final String address = this.parser.getThirdField();
			Vector record = (Vector)MsnClient.onlineContacts.get(address);
			if (record == null) {
				record = (Vector)MsnClient.offlineContacts.get(address);
				online = false;
			}
			if (record != null) {
				final byte status = this.parser.getSecondStatus();
				final String nick = truncateName(TextUtil.urlDecode(this.parser.getFourthField()));
				if (online) {
					if (status == 2 || status == 3) {
						MsnClient.offlineContacts.put(address, MsnClient.onlineContacts.remove(address));
					}
				}
				else if (status != 2 && status != 3) {
					MsnClient.onlineContacts.put(address, MsnClient.offlineContacts.remove(address));
				}
				record.setElementAt(new Byte(status), 2);
				record.setElementAt(nick, 1);
			}
			super.handler.dispatchEvent((byte)9, null);
		}
		catch (Exception ex) {}
	}
	
	/**
	 * NLN: the address is the second text and the status is the first. Any NLN moves the record to
	 * the online table, whatever the status value.
	 */
	private void handleStatusOnline(final String line) throws Exception {
		try {
			boolean online = true;
			this.parser.setLine(line);
			final String address = this.parser.getSecondText();
			final String nick = truncateName(TextUtil.urlDecode(this.parser.getThirdText()));
			Vector record = (Vector)MsnClient.onlineContacts.get(address);
			if (record == null) {
				online = false;
				record = (Vector)MsnClient.offlineContacts.get(address);
			}
			if (record != null) {
				final byte status = this.parser.getFirstStatus();
				if (!online) {
					record = (Vector)MsnClient.offlineContacts.remove(address);
					MsnClient.onlineContacts.put(address, record);
				}
				record.setElementAt(new Byte(status), 2);
				record.setElementAt(nick, 1);
			}
			super.handler.dispatchEvent((byte)9, null);
		}
		catch (Exception ex) {}
	}
	
	/**
	 * RNG: an invitation to a switchboard. The new session has no conversation yet and connects
	 * with the address, auth string and session details taken from the line.
	 */
	private void handleSessionStart() {
		final long sessionId = this.parser.getFirstLong();
		final MsnSession msnSession = new MsnSession(null, sessionId, false);
		MsnSession.sessions.addElement(msnSession);
		msnSession.connect(this.parser.getFirstDetail(), this.parser.getFourthEntry(), this.parser.getSecondDetail());
	}
	
	/**
	 * An XFR naming " NS " moves the client to another notification server: it closes the socket
	 * and reconnects, which restarts the handshake at VER. Otherwise it answers a switchboard
	 * request, found by transaction id as set in startSession. If the session fails to connect,
	 * event 51 is raised with its conversation.
	 */
	private void handleTransfer(final String text) throws Exception {
		this.parser.setLine(text);
		if (text.indexOf(" NS ") >= 3) {
			MsnClient.serverAddress = this.parser.getThirdRaw();
			this.closeConnections();
			this.connectSocket();
		}
		else {
			final MsnSession session = findSessionById(this.parser.getFirstLong());
			if (session == null) {
				return;
			}
			if (!session.connect(this.parser.getThirdRaw(), this.parser.getFifthField(), null)) {
				final Vector payload = new Vector();
				payload.addElement(session.conversation);
				super.handler.dispatchEvent((byte)51, payload);
			}
		}
	}
	
	/**
	 * Maps server error numbers to UI codes sent with event 1, except 208 (event 2) and 210 (event
	 * 5). Code 403 is ignored. Any number not listed stores the raw line in
	 * MsnController.lastErrorText and raises code 31.
	 */
	private void handleErrorCode(final String line) {
		if (line.length() >= 3 && line != null) {
			try {
				switch (Integer.parseInt(line.substring(0, 3))) {
					case 201: {
						super.handler.dispatchEvent((byte)1, new Integer(30));
						return;
					}
					case 206:
					case 280:
					case 281:
					case 500:
					case 501:
					case 600:
					case 601:
					case 602:
					case 603:
					case 604:
					case 605:
					case 910:
					case 912:
					case 914:
					case 915:
					case 916:
					case 917:
					case 918:
					case 919:
					case 921:
					case 922: {
						super.handler.dispatchEvent((byte)1, new Integer(3));
						return;
					}
					case 208: {
						super.handler.dispatchEvent((byte)2, new Integer(27));
						return;
					}
					case 209: {
						super.handler.dispatchEvent((byte)1, new Integer(11));
						return;
					}
					case 210: {
						final Vector payload = new Vector();
						payload.addElement(new Integer(38));
						payload.addElement("");
						super.handler.dispatchEvent((byte)5, payload);
						return;
					}
					case 215: {
						super.handler.dispatchEvent((byte)1, new Integer(13));
						return;
					}
					case 216: {
						super.handler.dispatchEvent((byte)1, new Integer(14));
						return;
					}
					case 217: {
						super.handler.dispatchEvent((byte)1, new Integer(15));
						return;
					}
					case 218: {
						super.handler.dispatchEvent((byte)1, new Integer(16));
						return;
					}
					case 219: {
						super.handler.dispatchEvent((byte)1, new Integer(17));
						return;
					}
					case 223: {
						super.handler.dispatchEvent((byte)1, new Integer(18));
						return;
					}
					case 224: {
						super.handler.dispatchEvent((byte)1, new Integer(19));
						return;
					}
					case 225: {
						super.handler.dispatchEvent((byte)1, new Integer(20));
						return;
					}
					case 229: {
						super.handler.dispatchEvent((byte)1, new Integer(21));
						return;
					}
					case 230: {
						super.handler.dispatchEvent((byte)1, new Integer(22));
						return;
					}
					case 231: {
						super.handler.dispatchEvent((byte)1, new Integer(23));
						return;
					}
					case 403: {
						return;
					}
					case 520:
					case 540:
					case 707:
					case 711:
					case 712:
					case 714:
					case 715:
					case 717:
					case 731:
					case 920:
					case 923:
					case 924:
					case 928: {
						super.handler.dispatchEvent((byte)1, new Integer(2));
						return;
					}
					case 713: {
						super.handler.dispatchEvent((byte)1, new Integer(24));
						return;
					}
					case 800: {
						super.handler.dispatchEvent((byte)1, new Integer(25));
						return;
					}
					case 911: {
						super.handler.dispatchEvent((byte)1, new Integer(1));
						return;
					}
					case 913: {
						super.handler.dispatchEvent((byte)1, new Integer(26));
						return;
					}
					default: {
						MsnController.lastErrorText = line;
						super.handler.dispatchEvent((byte)1, new Integer(31));
						break;
					}
				}
				return;
			}
			catch (Exception ex) {
				return;
			}
		}
	}
	
	/**
	 * Caps display names at 60 characters: a 75-character name becomes its first 57 characters
	 * plus "...".
	 */
	private static String truncateName(String name) {
		if (name == null) {
			return name;
		}
		if (name.length() > 60) {
			name = String.valueOf(name.substring(0, 57)) + "...";
		}
		return name;
	}
	
	/**
	 * Scans from the newest entry and returns the first one for the address whose session is
	 * missing, dropped or one-to-one, so group chats are skipped. It returns null when none
	 * qualifies.
	 */
	public final ContactEntry findContact(final String address) {
		for (int i = this.contactList.size() - 1; i >= 0; --i) {
			final ContactEntry contactEntry = (ContactEntry)this.contactList.elementAt(i);
			if (address.compareTo(contactEntry.address) == 0) {
				final MsnSession session = findSessionByContact(contactEntry);
				if (session == null || (session != null && !session.isConnected()) || (session.conversation != null && session.participants.size() == 1)) {
					return contactEntry;
				}
			}
		}
		return null;
	}
	
	private static MsnSession findSessionById(final long id) {
		for (int i = MsnSession.sessions.size() - 1; i >= 0; --i) {
			final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
			if (msnSession.sessionId == id) {
				return msnSession;
			}
		}
		return null;
	}
	
	/**
	 * Matches by reference, so a null argument finds the first incoming session that has no
	 * conversation yet.
	 */
	public static MsnSession findSessionByContact(final ContactEntry conversation) {
		for (int i = MsnSession.sessions.size() - 1; i >= 0; --i) {
			final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
			if (msnSession.conversation == conversation) {
				return msnSession;
			}
		}
		return null;
	}
	
	public final boolean hasUnreadMessages() {
		synchronized (this.contactList) {
			final int size = this.contactList.size();
			for (int i = 0; i < size; ++i) {
				final ContactEntry contactEntry = (ContactEntry)this.contactList.elementAt(i);
				if (contactEntry.unread) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Conversations of connected sessions without duplicates, in session order; null rather than
	 * an empty array when there are none.
	 */
	public static ContactEntry[] getActiveContacts() {
		final Vector vector = new Vector(5);
		for (int size = MsnSession.sessions.size(), i = 0; i < size; ++i) {
			final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
			if (msnSession.isConnected() && vector.indexOf(msnSession.conversation) < 0) {
				vector.addElement(msnSession.conversation);
			}
		}
		if (vector.size() > 0) {
			final ContactEntry[] array = new ContactEntry[vector.size()];
			vector.copyInto(array);
			return array;
		}
		return null;
	}
	
	/**
	 * Also true for addresses held only in the pending table, such as block-list-only or deleted
	 * contacts.
	 */
	public static boolean isBlocked(final String address) {
		return hasBlockFlag(address);
	}
	
	public static boolean isKnown(final String key) {
		if (MsnClient.offlineContacts.containsKey(key) || MsnClient.onlineContacts.containsKey(key)) {
			return true;
		}
		return false;
	}
	
	public static Hashtable getContactTable(final boolean online) {
		if (online) {
			return MsnClient.onlineContacts;
		}
		return MsnClient.offlineContacts;
	}
	
	/**
	 * Unknown addresses report status 2, the same as offline.
	 */
	public static byte getStatusOf(final String key) {
		byte status = 2;
		Vector record = (Vector)MsnClient.onlineContacts.get(key);
		if (record == null) {
			record = (Vector)MsnClient.offlineContacts.get(key);
		}
		if (record != null) {
			status = (Byte)record.elementAt(2);
		}
		return status;
	}
	
	public static String getFriendlyName(final String address) {
		return getNickname(address);
	}
	
	/**
	 * The contact id is element 0 of the record; unknown addresses give an empty string.
	 */
	private static String getContactGuid(final String key) {
		String guid = "";
		Vector record = (Vector)MsnClient.onlineContacts.get(key);
		if (record == null) {
			record = (Vector)MsnClient.offlineContacts.get(key);
		}
		if (record != null) {
			guid = (String)record.elementAt(0);
		}
		return guid;
	}
	
	private static boolean hasBlockFlag(final String key) {
		boolean blocked = false;
		Vector record = (Vector)MsnClient.onlineContacts.get(key);
		if (record == null) {
			record = (Vector)MsnClient.offlineContacts.get(key);
		}
		if (record == null) {
			record = (Vector)MsnClient.pendingContacts.get(key);
		}
		if (record != null) {
			blocked = ((((Byte)record.elementAt(4)).byteValue() & 0x4) != 0x0);
		}
		return blocked;
	}
	
	/**
	 * Bit 0x1 of the list mask marks forward-list membership; pending records are not checked.
	 */
	private static boolean isInForwardList(final String key) {
		boolean listed = false;
		Vector record = (Vector)MsnClient.onlineContacts.get(key);
		if (record == null) {
			record = (Vector)MsnClient.offlineContacts.get(key);
		}
		if (record != null) {
			listed = ((((Byte)record.elementAt(4)).byteValue() & 0x1) != 0x0);
		}
		return listed;
	}
	
	/**
	 * Marks the client usable and tells the UI (event 2, code 0); setStatus starts sending after
	 * this.
	 */
	private void enterOnlineState() {
		this.connected = true;
		this.wasOnline = true;
		super.handler.dispatchEvent((byte)2, new Integer(0));
	}
	
	/**
	 * Falls back to the address itself when the contact is unknown.
	 */
	public static String getNickname(final String key) {
		String nick = key;
		Vector record = (Vector)MsnClient.onlineContacts.get(key);
		if (record == null) {
			record = (Vector)MsnClient.offlineContacts.get(key);
		}
		if (record != null) {
			nick = (String)record.elementAt(1);
		}
		return nick;
	}
	
	public final String getGroupName(final int index) {
		return readGroupName(index);
	}
	
	public final int getGroupCount() {
		return MsnClient.groupRecords.size();
	}
	
	/**
	 * Returns the display name (element 2) of the group at this position, or "" when there are no
	 * groups. Any other out-of-range index throws.
	 */
	private static String readGroupName(final int index) {
		if (MsnClient.groupRecords.size() > 0) {
			final Vector group = (Vector)MsnClient.groupRecords.elementAt(index);
			return (String)group.elementAt(2);
		}
		return "";
	}
	
	/**
	 * Converts group ids to positions in groupRecords, in group order. For groups [default, id
	 * "1", id "2"] and ids {"2"}, the result is {2}. The array has one slot per id, so unmatched
	 * ids leave trailing zeros. A null array gives {0}, the default group.
	 */
	private static byte[] indexesOf(final String[] groupIds) {
		byte[] indexes = null;
		if (groupIds != null) {
			String groupId = null;
			Vector group = null;
			indexes = new byte[groupIds.length];
			int count = 0;
			for (int i = 0; i < MsnClient.groupRecords.size(); ++i) {
				group = (Vector)MsnClient.groupRecords.elementAt(i);
				groupId = (String)group.elementAt(1);
				for (int j = 0; j < groupIds.length; ++j) {
					if (groupId.compareTo(groupIds[j]) == 0) {
						indexes[count] = (byte)i;
						++count;
					}
				}
			}
			return indexes;
		}
		(indexes = new byte[1])[0] = 0;
		return indexes;
	}
	
	public final String getOwnName() {
		return super.ownName;
	}
	
	/**
	 * Maps a three-letter presence code to a status byte from 1 to 9. Unknown codes count as 2,
	 * the same as FLN.
	 */
	public static byte statusFromCode(final String code) {
		byte status = 0;
		if (code.compareTo("NLN") == 0) {
			status = 1;
		}
		else if (code.compareTo("FLN") == 0) {
			status = 2;
		}
		else if (code.compareTo("HDN") == 0) {
			status = 3;
		}
		else if (code.compareTo("BSY") == 0) {
			status = 4;
		}
		else if (code.compareTo("IDL") == 0) {
			status = 5;
		}
		else if (code.compareTo("BRB") == 0) {
			status = 6;
		}
		else if (code.compareTo("AWY") == 0) {
			status = 7;
		}
		else if (code.compareTo("PHN") == 0) {
			status = 8;
		}
		else if (code.compareTo("LUN") == 0) {
			status = 9;
		}
		else {
			status = 2;
		}
		return status;
	}
	
	/**
	 * Localised label for a status. 2 and 3, and any unknown value, share one label, and so do 5
	 * and 7.
	 */
	public static String statusText(final byte status) {
		String text = null;
		if (status == 1) {
			text = Strings.mainStrings[Strings.getLanguage()][118];
		}
		else if (status == 2 || status == 3) {
			text = Strings.mainStrings[Strings.getLanguage()][59];
		}
		else if (status == 4) {
			text = Strings.mainStrings[Strings.getLanguage()][119];
		}
		else if (status == 5) {
			text = Strings.mainStrings[Strings.getLanguage()][121];
		}
		else if (status == 6) {
			text = Strings.mainStrings[Strings.getLanguage()][120];
		}
		else if (status == 7) {
			text = Strings.mainStrings[Strings.getLanguage()][121];
		}
		else if (status == 8) {
			text = Strings.mainStrings[Strings.getLanguage()][122];
		}
		else if (status == 9) {
			text = Strings.mainStrings[Strings.getLanguage()][123];
		}
		else {
			text = Strings.mainStrings[Strings.getLanguage()][59];
		}
		return text;
	}
	
	/**
	 * Inverse of statusFromCode; any value outside 1 to 9 is sent as FLN.
	 */
	private static String statusCode(final byte status) {
		String code = null;
		if (status == 1) {
			code = "NLN";
		}
		else if (status == 2) {
			code = "FLN";
		}
		else if (status == 3) {
			code = "HDN";
		}
		else if (status == 4) {
			code = "BSY";
		}
		else if (status == 5) {
			code = "IDL";
		}
		else if (status == 6) {
			code = "BRB";
		}
		else if (status == 7) {
			code = "AWY";
		}
		else if (status == 8) {
			code = "PHN";
		}
		else if (status == 9) {
			code = "LUN";
		}
		else {
			code = "FLN";
		}
		return code;
	}
	
	private static long nextTransactionId() {
		return ++MsnClient.transactionId;
	}
	
	/**
	 * Starts an argument list with a new transaction id, which CommandBuilder receives as the
	 * first element.
	 */
	private static Vector newPacketArgs() {
		final Vector vector = new Vector(5);
		nextTransactionId();
		vector.addElement(new Long(MsnClient.transactionId));
		return vector;
	}
	
	public final boolean isSignedIn() {
		return this.connected;
	}
	
	/**
	 * True once the watchdog has timed out; false when no watchdog has been created yet.
	 */
	public final boolean isConnectionStale() {
		if (this.keepAlive != null) {
			return this.keepAlive.expired;
		}
		return false;
	}
	
	/**
	 * Clears all contact and session state, stores the credentials and wakes run, which is waiting
	 * on super.lock to connect.
	 */
	public final void signIn(final String login, final String pw) {
		this.reset(true);
		this.userName = login;
		super.loginPassword = pw;
		this.loggedIn = true;
		synchronized (super.lock) {
			super.lock.notifyAll();
		}
	}
	
	/**
	 * Closes every session. When signed in it queues OUT and flushes the queue at once, because
	 * clearing loggedIn ends the reader loop before it would flush again. With exit it also stops
	 * run: woken with loggedIn false, run returns.
	 */
	public final void signOut(final boolean exit) {
		log(3, "MSN Logout");
		MsnSession.closeAll();
		if (this.connected) {
			this.queueBytes("OUT \r\n".getBytes());
			synchronized (this.writeLock) { // the reader thread writes under the same lock
				this.flushWriteQueue();
			}
		}
		if (this.httpConnection != null) {
			this.closeHttp();
		}
		this.contactList.removeAllElements();
		this.userName = null;
		this.loggedIn = false;
		if (exit) {
			this.stopRequested = true;
			synchronized (super.lock) {
				super.lock.notifyAll();
			}
		}
	}
	
	/**
	 * Takes the transaction id from the line just parsed, removes the first matching pending
	 * operation and raises event 7 (blocked), 39 (unblocked) or 6 (deleted). The payload is code 0
	 * and the address. Markers are compared by reference, so operations must hold the OP_*
	 * instances themselves.
	 */
	private void notifyContactEvent() {
		int trid;
		if ((trid = (int)this.parser.getFirstLong()) <= 0) {
			return;
		}
		if (MsnClient.pendingOps.size() == 0) {
			return;
		}
		Vector op = null;
		for (int i = 0; i < MsnClient.pendingOps.size(); ++i) {
			final Vector pending = (Vector)MsnClient.pendingOps.elementAt(i);
			if (((Integer)pending.elementAt(0)).intValue() == trid) {
				MsnClient.pendingOps.removeElementAt(i);
				op = pending;
				break;
			}
		}
		if (op == null) {
			return;
		}
		final Vector payload = new Vector();
		payload.addElement(new Integer(0));
		payload.addElement(op.elementAt(2));
		MsnController msnController;
		byte event;
		if (op.elementAt(1) == MsnClient.OP_BLOCK) {
			msnController = super.handler;
			event = 7;
		}
		else if (op.elementAt(1) == MsnClient.OP_UNBLOCK) {
			msnController = super.handler;
			event = 39;
		}
		else {
			if (op.elementAt(1) != MsnClient.OP_DELETE) {
				return;
			}
			msnController = super.handler;
			event = 6;
		}
		msnController.dispatchEvent(event, payload);
	}
	
	/**
	 * Sends REM FL with the contact id and records a delete operation keyed by that command's
	 * transaction id. The record moves to pendingContacts so its block bit still counts, and the
	 * UI is refreshed before the server confirms.
	 */
	public final boolean deleteContact(final String address) {
		if (this.isNotConnected()) {
			return false;
		}
		this.sendPlainCommand("FL", getContactGuid(address));
		final int trid = (int)MsnClient.transactionId;
		final Vector op = new Vector();
		op.addElement(MsnClient.OP_DELETE);
		op.addElement(address);
		op.insertElementAt(new Integer(trid), 0);
		MsnClient.pendingOps.addElement(op);
		Vector record = (Vector)MsnClient.onlineContacts.get(address);
		if (record == null) {
			if ((record = (Vector)MsnClient.offlineContacts.get(address)) != null) {
				MsnClient.offlineContacts.remove(address);
			}
		}
		else {
			MsnClient.onlineContacts.remove(address);
		}
		if (record != null) {
			MsnClient.pendingContacts.put(address, record);
		}
		super.handler.dispatchEvent((byte)9, null);
		return true;
	}
	
	/**
	 * Used by handlePacket so each reply takes a new id; outgoingArgs is shared, so only one reply
	 * can be built at a time.
	 */
	private final void prepareArgs() {
		this.outgoingArgs.removeAllElements();
		nextTransactionId();
		this.outgoingArgs.addElement(new Long(MsnClient.transactionId));
	}
	
	/**
	 * Sets transactionId to 1, so the first packet after a reset carries 2. The default group is
	 * added with its name as id, which keeps index 0 for contacts without groups. Sessions and
	 * contactList get new Vectors instead of being cleared.
	 */
	private void reset(final boolean clearContacts) {
		if (clearContacts) {
			MsnClient.offlineContacts.clear();
			MsnClient.onlineContacts.clear();
			MsnClient.pendingContacts.clear();
			MsnClient.groupRecords.removeAllElements();
			final String defaultGroup = Strings.mainStrings[Strings.getLanguage()][133];
			addGroup(defaultGroup, defaultGroup);
		}
		MsnClient.pendingOps.removeAllElements();
		this.connected = false;
		this.wasOnline = false;
		MsnClient.transactionId = 1L;
		this.httpConnection = null;
		MsnSession.sessions = new Vector(2);
		this.contactList = new Vector(2);
		MsnSession.client = this;
		this.pendingWrites = new Vector(5, 5);
		this.pendingWrites.ensureCapacity(5);
	}
	
	/**
	 * Sleeps on super.lock until signIn or signOut notifies it. Each wake-up with loggedIn set
	 * runs one connection; a failed connect is reported as code 3. A loss of the socket or a
	 * sign-out ends the inner loop, and the thread goes back to waiting.
	 */
	public final void run() {
		while (!this.stopRequested) {
			synchronized (super.lock) {
				try {
					super.lock.wait();
				}
				catch (InterruptedException ex) {}
			}
			if (!this.loggedIn) {
				return;
			}
			if (!this.connectSocket()) {
				super.handler.dispatchEvent((byte)1, new Integer(3));
			}
			else {
				this.updateRequired = this.checkForUpdate();
				try {
					// Reads one line and flushes pending writes on each pass, sleeping 100 ms only
					// when neither happened. This thread alone writes to the socket, apart from
					// signOut's final flush.
					while (this.loggedIn && this.packetReader != null) {
						boolean idle = true;
						byte[] line;
						if ((line = this.packetReader.readLine()) != null) {
							this.handlePacket(line);
							idle = false;
						}
						synchronized (this.writeLock) {
							if (this.pendingWrites.size() != 0) {
								this.flushWriteQueue();
								idle = false;
							}
						}
						if (!idle) {
							continue;
						}
						try {
							Thread.sleep(100L);
						}
						catch (InterruptedException ex) {}
					}
					this.connected = false;
					// connected was cleared on the line above, so only wasOnline decides whether
					// event 27 (connection lost) is sent.
					if (this.connected || this.wasOnline) {
						super.handler.dispatchEvent((byte)27, null);
					}
					this.wasOnline = false;
					if (this.keepAlive != null) {
						this.keepAlive.requestStop();
					}
					this.closeConnections();
				}
				catch (IOException ex) {
					if (this.keepAlive != null) {
						this.keepAlive.requestStop();
					}
					this.closeConnections();
					super.handler.dispatchEvent((byte)1, new Integer(4));
				}
			}
		}
	}
	
	/**
	 * Null buffers are ignored. Bytes are only written when run or signOut flushes the queue.
	 */
	private void queueBytes(final byte[] bytes) {
		if (bytes == null) {
			return;
		}
		synchronized (this.writeLock) {
			this.pendingWrites.addElement(bytes);
		}
	}
	
	private void sendPacket(final CommandBuilder commandBuilder) {
		this.queueBytes(commandBuilder.toBytes());
	}
	
	// record layout: id, friendly name, status, group indexes, list flags, flag
	private static boolean storeContact(final String address, final String guid, final String nick, final byte status, final byte[] groupIndexes, final byte listMask) throws Exception {
		final Vector record = new Vector();
		record.addElement(guid);
		record.addElement(nick);
		record.addElement(new Byte(status));
		record.addElement(groupIndexes);
		record.addElement(new Byte(listMask));
		record.addElement(new Boolean(false));
		// Status -1 files the record as pending. Statuses 2 and 3 go to the offline table and
		// every other status to the online one, and the last two also drop any pending copy. The
		// result is always false.
		switch (status) {
			default: {
				MsnClient.onlineContacts.put(address, record);
				MsnClient.pendingContacts.remove(address);
				break;
			}
			case -1: {
				MsnClient.pendingContacts.put(address, record);
				break;
			}
			case 2:
			case 3: {
				MsnClient.offlineContacts.put(address, record);
				MsnClient.pendingContacts.remove(address);
				break;
			}
		}
		return false;
	}
	
	/**
	 * The group's first element is its position in groupRecords at the time it was added.
	 */
	private static void addGroup(final String groupId, final String groupName) {
		final Vector group = new Vector();
		MsnClient.recordIndex = MsnClient.groupRecords.size();
		group.addElement(new Integer(MsnClient.recordIndex));
		group.addElement(groupId);
		group.addElement(groupName);
		MsnClient.groupRecords.addElement(group);
	}
	
	/**
	 * Before sign-in completes, the status is only saved and sent later. Afterwards it is sent at
	 * once with MsnpInitialStatus, but currentStatus is not updated.
	 */
	public final void setStatus(final byte status) {
		if (!this.connected) {
			this.currentStatus = status;
			return;
		}
		final String statusCode = statusCode(status);
		final Vector args = this.newPacketArgs();
		args.addElement(statusCode);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(CommandBuilder.MsnpInitialStatus, args);
		this.sendPacket(packet);
	}
	
	/**
	 * Creates a switchboard session when the conversation has none, then sends the invitation
	 * through whichever session the lookup finds.
	 */
	public final boolean inviteToChat(final ContactEntry contactEntry, final String address) {
		MsnSession msnSession = findSessionByContact(contactEntry);
		if (msnSession == null) {
			this.startSession(contactEntry, -1L);
		}
		msnSession = findSessionByContact(contactEntry);
		if (msnSession != null) {
			msnSession.sendRequest(address, false);
			return true;
		}
		return false;
	}
	
	/**
	 * Blocking updates the local flags first, sends REM AL and records the operation under that
	 * command's transaction id, then sends ADC BL. It also shuts down connected one-to-one
	 * sessions with the address. Unblocking runs the same steps with the lists swapped, and the UI
	 * is told once the server answers the REM.
	 */
	public final boolean setBlocked(final String address, final boolean blocked) {
		if (this.isNotConnected()) {
			return false;
		}
		final Vector op = new Vector();
		if (blocked) {
			op.addElement(MsnClient.OP_BLOCK);
		}
		else {
			op.addElement(MsnClient.OP_UNBLOCK);
		}
		op.addElement(address);
		if (blocked) {
			this.updateContactType(address, true);
			this.sendPlainCommand("AL", address);
			// transactionId still holds the id of the REM just queued, so the server's reply to
			// that command completes this operation.
			op.insertElementAt(new Integer((int)MsnClient.transactionId), 0);
			MsnClient.pendingOps.addElement(op);
			this.sendContactCommand("BL", address);
			for (int i = MsnSession.sessions.size() - 1; i >= 0; --i) {
				final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
				System.out.println(" contact size ============  " + msnSession.participants.size());
				if (msnSession.participants.size() <= 1 && msnSession.participants.contains(address) && msnSession.isConnected()) {
					msnSession.shutdown();
				}
			}
			return true;
		}
		this.updateContactType(address, false);
		this.sendPlainCommand("BL", address);
		op.insertElementAt(new Integer((int)MsnClient.transactionId), 0);
		MsnClient.pendingOps.addElement(op);
		this.sendContactCommand("AL", address);
		return true;
	}
	
	/**
	 * Empty names are rejected. The name is saved locally at once, then URL-escaped and UTF-8
	 * encoded before MsnpSetDisplayName is sent for the user's own address.
	 */
	public final boolean setNickname(final String displayName) {
		if (displayName == null || displayName.length() == 0) {
			return false;
		}
		super.ownName = displayName;
		final Vector args = this.newPacketArgs();
		args.addElement(this.userName);
		final String escaped = TextUtil.escapeUrl(super.ownName);
		args.addElement(TextUtil.encodeUtf8(escaped));
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(CommandBuilder.MsnpSetDisplayName, args);
		this.sendPacket(packet);
		return true;
	}
	
	static {
		// Marker objects for pendingOps. notifyContactEvent compares them with ==, so operations
		// must store these instances themselves.
		OP_BLOCK = new Integer(1);
		OP_CALL = new Integer(4);
		OP_DELETE = new Integer(2);
		OP_UNBLOCK = new Integer(3);
		MsnClient.serverAddress = "messenger.hotmail.com:1863";
		MsnClient.pendingOps = new Vector(3);
		MsnClient.groupRecords = new Vector();
		MsnClient.offlineContacts = new Hashtable(75);
		MsnClient.onlineContacts = new Hashtable(75);
		MsnClient.pendingContacts = new Hashtable(5);
	}
}
