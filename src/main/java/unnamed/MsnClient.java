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
	private int syncTotal;
	private int syncDone;
	public static Vector contactRecords;
	private static int recordIndex;
	private static long transactionId;
	private boolean loggedIn;
	private static final Integer CODE_ONE;
	public static final Integer CODE_FOUR;
	private static final Integer CODE_TWO;
	private static final Integer CODE_THREE;
	private HttpConnection httpConnection;
	private InputStream httpInput;
	private OutputStream httpOutput;
	private boolean disconnecting;
	private Vector pendingWrites;
	private static Vector pendingOps;
	public Vector contactList;
	public boolean updateRequired;
	private SocketConnection socket;
	public TimeoutWatchdog keepAlive;
	private int syncTarget;
	private int syncCounter;
	private static String serverAddress;
	private ChunkInputBuffer packetReader;
	public String lastStatusText;
	private static Hashtable reverseContacts;
	private static Hashtable contacts;
	private static Hashtable pendingContacts;
	private OutputStream socketOutput;
	private boolean stopRequested;
	private TokenRecord parser;
	private Vector outgoingArgs;
	private byte currentStatus;
	private Object writeLock;
	
	public MsnClient() {
		super((byte)1, Strings.mainStrings[Strings.getLanguage()][98]);
		this.writeLock = new Object();
		this.updateRequired = false;
		this.disconnecting = false;
		this.httpConnection = null;
		this.httpOutput = null;
		this.httpInput = null;
		this.lastStatusText = null;
		ContactEntry.registry = this;
		this.parser = new TokenRecord();
		this.outgoingArgs = new Vector(5);
		this.reset(true);
	}
	
	private void sendContactCommand(final String type, final String address) {
		final Vector args = this.newPacketArgs();
		args.addElement(type);
		args.addElement("N=" + address);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(17, args);
		this.sendPacket(packet);
	}
	
	private static void log(final int level, final String s) {
		System.out.println(s);
	}
	
	private boolean isNotConnected() {
		if (!this.connected) {
			super.handler.dispatchEvent((byte)1, new Integer(29));
			return true;
		}
		return false;
	}
	
	public final void requestSyncList() {
		final Vector args = this.newPacketArgs();
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(16, args);
		this.sendPacket(packet);
	}
	
	public final void reconnect() {
		super.handler.dispatchEvent((byte)46, new Integer(0));
	}
	
	public final void requestPresenceInfo() {
		super.handler.dispatchEvent((byte)45, new Integer(39));
	}
	
	public static void stopSessionsOf(final DataSource dataSource) {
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
	
	public final ContactEntry openChat(final String contactAddress) {
		final ContactEntry contactEntry = new ContactEntry(this, contactAddress);
		this.startSession(contactEntry, -1L);
		return contactEntry;
	}
	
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
	
	private void sendPlainCommand(final String type, final String email) {
		final Vector args = this.newPacketArgs();
		args.addElement(type);
		args.addElement(email);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(18, args);
		this.sendPacket(packet);
	}
	
	public final boolean addContact(final String s) {
		if (this.isNotConnected()) {
			return false;
		}
		if (this.isKnown(s)) {
			return false;
		}
		if (s.equals(this.userName)) {
			super.handler.dispatchEvent((byte)2, new Integer(32));
			return false;
		}
		final Vector args = this.newPacketArgs();
		args.addElement("FL N=" + s);
		args.addElement("F=" + s);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(17, args);
		this.sendPacket(packet);
		final Vector vector = (Vector)MsnClient.pendingContacts.get(s);
		if (vector != null && (((Byte)vector.elementAt(4)).byteValue() & 0x4) != 0x0) {
			return true;
		}
		final Vector args2 = this.newPacketArgs();
		args2.addElement("AL N=" + s);
		final CommandBuilder packet2 = new CommandBuilder();
		packet2.buildCommand(17, args2);
		this.sendPacket(packet2);
		return true;
	}
	
	public final boolean requestContact(final String s) {
		if (this.isKnown(s)) {
			final Vector vector = new Vector();
			vector.addElement(new Integer(37));
			vector.addElement(s);
			super.handler.dispatchEvent((byte)5, vector);
			return false;
		}
		final Vector args = this.newPacketArgs();
		args.addElement("FL N=" + s);
		args.addElement("F=" + s);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(17, args);
		this.sendPacket(packet);
		final Vector vector2 = (Vector)MsnClient.pendingContacts.get(s);
		if (vector2 != null && (((Byte)vector2.elementAt(4)).byteValue() & 0x4) != 0x0) {
			return true;
		}
		final Vector args2 = this.newPacketArgs();
		args2.addElement("AL N=" + s);
		final CommandBuilder packet2 = new CommandBuilder();
		packet2.buildCommand(17, args2);
		this.sendPacket(packet2);
		return true;
	}
	
	private void startSession(final ContactEntry contactEntry, final long n) {
		final Vector args = this.newPacketArgs();
		long sessionId;
		if (n == -1L) {
			sessionId = MsnClient.transactionId;
		}
		else {
			sessionId = n;
		}
		final MsnSession msnSession = new MsnSession(contactEntry, sessionId, true);
		MsnSession.sessions.addElement(msnSession);
		this.contactList.addElement(contactEntry);
		args.addElement("SB");
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(10, args);
		this.sendPacket(packet);
	}
	
	public final int sendMessage(final ContactEntry conversation, final String value) {
		if (!this.connected && conversation != null) {
			final Vector<Object> obj = new Vector<Object>();
			obj.addElement(conversation);
			obj.addElement("you");
			obj.addElement(conversation.address);
			super.handler.dispatchEvent((byte)25, obj);
			return 4;
		}
		if (conversation == null || value == null || value.length() == 0) {
			return 2;
		}
		if (isBlocked(conversation.address)) {
			System.out.println("contact blocked");
			final String friendlyName = getFriendlyName(conversation.address);
			final Vector<Object> obj2 = new Vector<Object>();
			obj2.addElement(conversation);
			obj2.addElement(friendlyName);
			obj2.addElement(conversation.address);
			super.handler.dispatchEvent((byte)44, obj2);
			return -888;
		}
		MsnSession msnSession = findSessionByContact(conversation);
		if (msnSession == null) {
			if (MsnClient.isKnown(conversation.address) && getStatusOf(conversation.address) == 2) {
				System.out.println("return -999");
				final String friendlyName2 = getFriendlyName(conversation.address);
				final Vector<Object> obj3 = new Vector<Object>();
				obj3.addElement(conversation);
				obj3.addElement(friendlyName2);
				obj3.addElement(conversation.address);
				super.handler.dispatchEvent((byte)20, obj3);
				return -999;
			}
			this.startSession(conversation, -1L);
			msnSession = findSessionByContact(conversation);
		}
		msnSession.sendText(value);
		return 0;
	}
	
	private String requestPassportTicket(final String userName, final String password, final String s) {
		final String url = "https://gateway.example/Application/servlet/gp";
		final String s2 = "Passport1.4 OrgVerb=GET,OrgURL=http%3A%2F%2Fmessenger%2Emsn%2Ecom,sign-in=" + userName + ",pwd=" + password + "," + s;
		int responseCode = 0;
		String headerField = null;
		try {
			this.httpConnection = (HttpConnection)Connector.open(url);
			this.httpConnection.setRequestMethod("GET");
			this.httpConnection.setRequestProperty("SoftwareName", "XMessengerLite");
			this.httpConnection.setRequestProperty("RtnMethod", "Header");
			this.httpConnection.setRequestProperty("Authorization1", "sign-in=" + userName + ",pwd=" + password + ",");
			this.httpConnection.setRequestProperty("Authorization2", s);
			this.httpOutput = this.httpConnection.openOutputStream();
			this.httpOutput.write(("Authorization: " + s2).getBytes());
			responseCode = this.httpConnection.getResponseCode();
			if (responseCode == 200) {
				// the ticket comes back split over two headers
				if ((headerField = this.httpConnection.getHeaderField("Xcome-Mtkt1")) != null && headerField.length() != 0) {
					headerField += this.httpConnection.getHeaderField("Xcome-Mtkt2");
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
		return headerField;
	}
	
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
				if (httpSession.readResponse() == 200) {
					MsnController.downloadUrl = httpSession.getHeader("XCome_Result");
				}
			}
			finally {
				httpSession.close2();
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
		catch (Exception ex2) {
			return false;
		}
	}
	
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
		catch (IOException ex2) {}
		try {
			if (this.socket != null) {
				this.socket.close();
			}
		}
		catch (IOException ex3) {}
		this.packetReader = null;
		this.socketOutput = null;
		this.socket = null;
	}
	
	private void flushWriteQueue() {
		if (this.socket != null) {
			int i = 0;
			Object[] array = null;
			synchronized (this.writeLock) {
				i = this.pendingWrites.size();
				if (i > 0) {
					array = new Object[i];
					this.pendingWrites.copyInto(array);
					this.pendingWrites.removeAllElements();
				}
			}
			if (i > 0) {
				try {
					for (int j = 0; j < i; ++j) {
						this.socketOutput.write((byte[])array[j]);
					}
					this.socketOutput.flush();
				}
				catch (IOException ex) {}
			}
		}
	}
	
	private final boolean connectSocket() {
		try {
			this.socket = (SocketConnection)Connector.open("socket://" + MsnClient.serverAddress, 3, true);
			this.socket.setSocketOption((byte)4, 8192);
			this.socket.setSocketOption((byte)3, 24576);
			this.socket.setSocketOption((byte)2, 1);
			this.packetReader = new ChunkInputBuffer(this.socket.openInputStream());
			this.socketOutput = this.socket.openOutputStream();
			final Vector args = this.newPacketArgs();
			final CommandBuilder packet = new CommandBuilder();
			packet.buildCommand(1, args);
			this.sendPacket(packet);
			return true;
		}
		catch (Throwable t) {
			return false;
		}
	}
	
	private void handlePacket(final byte[] array) {
		int progress = -1;
		if (array == null) {
			return;
		}
		String s;
		try {
			s = TextUtil.decodeUtf8(array, 0, array.length - 2);
		}
		catch (IOException ex) {
			return;
		}
		if (s.length() >= 3) {
			this.parser.appendText(s);
			final String command = s.substring(0, 3);
			if (this.keepAlive != null) {
				this.keepAlive.touch();
			}
			try {
				// a numeric reply is a server error code
				if (Integer.parseInt(command) != 0) {
					this.handleErrorCode(s);
				}
			}
			catch (Exception ex2) {}
			// each command name is followed by its handler number
			final int index = "GTC0;LSG1;LST2;VER3;CVR4;USR5;PSP6;MSG7;SYN8;CHL9;RNG10;INF11;XFR12;CHG13;QNG14;ILN15;NLN16;FLN17;REM18;ADC19;PRP20;OUT21;".indexOf(command);
			if (index == -1) {
				return;
			}
			final int index2 = "GTC0;LSG1;LST2;VER3;CVR4;USR5;PSP6;MSG7;SYN8;CHL9;RNG10;INF11;XFR12;CHG13;QNG14;ILN15;NLN16;FLN17;REM18;ADC19;PRP20;OUT21;".indexOf(";", index);
			try {
				String progressText = "";
				final int int2 = Integer.parseInt("GTC0;LSG1;LST2;VER3;CVR4;USR5;PSP6;MSG7;SYN8;CHL9;RNG10;INF11;XFR12;CHG13;QNG14;ILN15;NLN16;FLN17;REM18;ADC19;PRP20;OUT21;".substring(index + 3, index2));
				this.prepareArgs();
				final CommandBuilder commandBuilder = new CommandBuilder();
				boolean b2 = false;
				switch (int2) {
					case 0:
					case 11:
					case 13:
					case 18: {
						break;
					}
					case 1: {
						if (!this.loggedIn) {
							break;
						}
						final String groupName = TextUtil.urlDecode(this.parser.getFirstEntry());
						addRecord(this.parser.getGroupId(), groupName);
						progressText = Strings.mainStrings[Strings.getLanguage()][75];
						++this.syncCounter;
						if (this.syncTotal == 0 && this.syncCounter == this.syncTarget) {
							this.enterOnlineState();
							this.setStatus(this.currentStatus);
						}
						break;
					}
					case 2: {
						if (!this.loggedIn) {
							break;
						}
						if (this.parser.hasFlagBit1()) {
							final String[] listField5 = this.parser.getListField5();
							final byte[] indexesOf = indexesOf(listField5);
							String f2;
							try {
								f2 = TextUtil.urlDecode(this.parser.getFField2());
							}
							catch (Throwable t) {
								f2 = this.parser.getField1Trimmed();
							}
							storeContact(this.parser.getField1Trimmed(), this.parser.getCField3(), f2, (byte)2, indexesOf, this.parser.parseByteField());
						}
						else if (this.parser.hasFlagBit4()) {
							final String[] listField6 = this.parser.getListField5();
							final byte[] indexesOf2 = indexesOf(listField6);
							String f3;
							try {
								f3 = TextUtil.urlDecode(this.parser.getFField2());
							}
							catch (Throwable t2) {
								f3 = this.parser.getField1Trimmed();
							}
							storeContact(this.parser.getField1Trimmed(), this.parser.getCField3(), f3, (byte)-1, indexesOf2, this.parser.parseByteField());
						}
						++this.syncDone;
						if ((this.syncDone & 0xF) == 0x0) {
							progress = 40 + this.syncDone * 60 / this.syncTotal;
							progressText = String.valueOf(Strings.mainStrings[Strings.getLanguage()][45]) + Integer.toString(this.syncDone) + "/" + Integer.toString(this.syncTotal);
						}
						else {
							progress = -1;
						}
						if (this.syncDone == this.syncTotal) {
							super.handler.dispatchEvent((byte)21, progressText);
							super.handler.dispatchEvent((byte)0, new Integer(90));
							progress = -1;
							this.enterOnlineState();
							this.setStatus(this.currentStatus);
						}
						break;
					}
					case 3: {
						this.outgoingArgs.addElement(this.userName);
						commandBuilder.buildCommand(8, this.outgoingArgs);
						b2 = true;
						progress = 10;
						progressText = Strings.mainStrings[Strings.getLanguage()][76];
						break;
					}
					case 4: {
						this.outgoingArgs.addElement(this.userName);
						commandBuilder.buildCommand(3, this.outgoingArgs);
						b2 = true;
						progress = 15;
						progressText = Strings.mainStrings[Strings.getLanguage()][76];
						break;
					}
					case 5: {
						this.parser.appendText(s);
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
								commandBuilder.buildCommand(7, this.outgoingArgs);
								b2 = true;
							}
							break;
						}
						if (secondField.equals("TWN")) {
							final String fourthItem = this.parser.getFourthItem();
							progress = 25;
							progressText = Strings.mainStrings[Strings.getLanguage()][77];
							final String requestPassportTicket = this.requestPassportTicket(this.userName, super.email, fourthItem);
							if (requestPassportTicket != null) {
								if (requestPassportTicket.length() == 0) {
									System.out.println("ERR_ID_PASSWORD");
									this.loggedIn = false;
									this.connected = false;
									super.handler.dispatchEvent((byte)1, new Integer(1));
									break;
								}
								this.outgoingArgs.addElement(requestPassportTicket);
								b2 = true;
								commandBuilder.buildCommand(15, this.outgoingArgs);
								break;
							}
							System.out.println("ERR_SERVER_BAD");
							this.loggedIn = false;
							this.connected = false;
							super.handler.dispatchEvent((byte)1, new Integer(3));
						}
						break;
					}
					case 7: {
						this.packetReader.readBytes(Integer.parseInt(this.parser.getFieldAt(3)));
						break;
					}
					case 8: {
						if (!this.connected) {
							this.parser.appendText(s);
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
					case 9: {
						this.parser.appendText(s);
						final ChallengeHasher challengeHasher = new ChallengeHasher(String.valueOf(this.parser.getSecondValue()) + "YOUR_PRODUCT_KEY");
						final String hash = challengeHasher.toHex();
						this.outgoingArgs.addElement("YOUR_PRODUCT_ID");
						this.outgoingArgs.addElement("32\r\n");
						this.outgoingArgs.addElement(hash);
						commandBuilder.buildCommand(9, this.outgoingArgs);
						this.sendPacket(commandBuilder);
						break;
					}
					case 10: {
						this.handleSessionStart();
						break;
					}
					case 12: {
						this.handleTransfer(s);
						break;
					}
					case 14: {
						if (this.keepAlive != null) {
							this.keepAlive.touch();
						}
						break;
					}
					case 15: {
						this.handleStatusChange(s);
						break;
					}
					case 16: {
						this.handleNickChange(s);
						break;
					}
					case 17: {
						this.handleStatusOffline(s);
						break;
					}
					case 19: {
						this.parser.appendText(s);
						final String field3Trimmed = this.parser.getField3Trimmed();
						if (field3Trimmed.length() == 0) {
							break;
						}
						if (this.parser.getField2().equals("FL")) {
							try {
								if (!isKnown(this.parser.getField3Trimmed())) {
									int n3 = 11;
									final Vector vector = (Vector)MsnClient.pendingContacts.get(this.parser.getField3Trimmed());
									if (vector != null && (((Byte)vector.elementAt(4)).byteValue() & 0x4) != 0x0) {
										n3 = 15;
									}
									final byte[] indexes = indexesOf((String[])null);
									storeContact(this.parser.getField3Trimmed(), this.parser.getCField5(), TextUtil.urlDecode(this.parser.getField4Trimmed()), (byte)2, indexes, (byte)n3);
									final Vector vector2 = new Vector();
									vector2.addElement(new Integer(0));
									vector2.addElement(this.parser.getField3Trimmed());
									super.handler.dispatchEvent((byte)5, vector2);
								}
								break;
							}
							catch (Exception ex4) {
								log(4, "Err ADC: " + ex4.getMessage());
								break;
							}
						}
						if (this.parser.getField2().equals("BL")) {
							this.updateContactType(field3Trimmed, true);
							break;
						}
						if (this.parser.getField2().equals("AL")) {
							this.setContactFlag(field3Trimmed, true);
							break;
						}
						if (this.parser.getField2().equals("RL")) {
							System.out.println("receive added contact invite");
							if (!isPendingInvite(field3Trimmed)) {
								System.out.println(" Notify UI to handle ADDed CONTACT");
								super.handler.dispatchEvent((byte)43, field3Trimmed);
							}
						}
						break;
					}
					case 20: {
						this.parser.appendText(s);
						if (this.parser.getFirstText().compareTo("MFN") == 0) {
							super.password = TextUtil.urlDecode(this.parser.getSecondLabel());
						}
						break;
					}
					case 21: {
						// a plain OUT is news to the user only while signed in, not after signOut
						final boolean wasLoggedIn = this.loggedIn;
						this.loggedIn = false;
						this.connected = false;
						this.disconnecting = false;
						this.disconnecting = false;
						MsnSession.closeAll();
						int n4;
						if (s.indexOf("OTH") >= 0) {
							n4 = 36;
						}
						else if (s.indexOf("ERR") >= 0) {
							n4 = 3;
						}
						else {
							if (!wasLoggedIn) {
								break;
							}
							n4 = 29;
						}
						super.handler.dispatchEvent((byte)1, new Integer(n4));
						break;
					}
					default: {
						this.handleErrorCode(s);
						break;
					}
				}
				this.notifyContactEvent();
				if (progress != -1 && this.userName != null) {
					super.handler.dispatchEvent((byte)21, progressText);
					super.handler.dispatchEvent((byte)0, new Integer(progress));
				}
				if (b2) {
					this.sendPacket(commandBuilder);
				}
			}
			catch (Exception ex5) {
				log(4, "CrackErrA: " + ex5.getMessage());
			}
		}
	}
	
	private void setContactFlag(final String key, final boolean b) {
		Vector vector = (Vector)MsnClient.contacts.get(key);
		if (vector == null) {
			vector = (Vector)MsnClient.reverseContacts.get(key);
		}
		final byte byteValue = ((Byte)vector.elementAt(4)).byteValue();
		byte b2 = 0;
		if (b) {
			b2 = (byte)((byte)(byteValue & 0xFFFFFFFB) | 0x2);
		}
		else {
			b2 = (byte)((byte)(byteValue | 0x4) & 0xFFFFFFFD);
		}
		vector.setElementAt(new Byte(b2), 4);
		super.handler.dispatchEvent((byte)9, null);
	}
	
	private void updateContactType(final String key, final boolean b) {
		boolean b2 = false;
		Vector vector = (Vector)MsnClient.contacts.get(key);
		if (vector == null) {
			vector = (Vector)MsnClient.reverseContacts.get(key);
		}
		if (vector == null) {
			vector = (Vector)MsnClient.pendingContacts.get(key);
			b2 = true;
		}
		if (vector == null) {
			return;
		}
		vector.setElementAt(new Byte(b ? ((byte)4) : ((byte)2)), 4);
		if (b2) {
			return;
		}
		super.handler.dispatchEvent((byte)9, null);
	}
	
	private void handleStatusOffline(final String s) throws Exception {
		try {
			boolean b = true;
			this.parser.appendText(s);
			final String firstValue = this.parser.getFirstValue();
			Vector vector = (Vector)MsnClient.contacts.get(firstValue);
			if (vector == null) {
				b = false;
				vector = (Vector)MsnClient.reverseContacts.get(firstValue);
			}
			if (vector != null) {
				if (b) {
					vector = (Vector)MsnClient.contacts.remove(firstValue);
					MsnClient.reverseContacts.put(firstValue, vector);
				}
				vector.setElementAt(new Byte((byte)2), 2);
			}
			super.handler.dispatchEvent((byte)9, null);
		}
		catch (Exception ex) {}
	}
	
	private void handleStatusChange(final String s) throws Exception {
		try {
			boolean b = true;
			this.parser.appendText(s);
			final String thirdField = this.parser.getThirdField();
			Vector vector = (Vector)MsnClient.contacts.get(thirdField);
			if (vector == null) {
				vector = (Vector)MsnClient.reverseContacts.get(thirdField);
				b = false;
			}
			if (vector != null) {
				final byte indexByte = this.parser.getIndex2Byte();
				final String truncateName = truncateName(TextUtil.urlDecode(this.parser.getFourthField()));
				if (b) {
					if (indexByte == 2 || indexByte == 3) {
						MsnClient.reverseContacts.put(thirdField, MsnClient.contacts.remove(thirdField));
					}
				}
				else if (indexByte != 2 && indexByte != 3) {
					MsnClient.contacts.put(thirdField, MsnClient.reverseContacts.remove(thirdField));
				}
				vector.setElementAt(new Byte(indexByte), 2);
				vector.setElementAt(truncateName, 1);
			}
			super.handler.dispatchEvent((byte)9, null);
		}
		catch (Exception ex) {}
	}
	
	private void handleNickChange(final String s) throws Exception {
		try {
			boolean b = true;
			this.parser.appendText(s);
			final String secondText = this.parser.getSecondText();
			final String truncateName = truncateName(TextUtil.urlDecode(this.parser.getThirdText()));
			Vector vector = (Vector)MsnClient.contacts.get(secondText);
			if (vector == null) {
				b = false;
				vector = (Vector)MsnClient.reverseContacts.get(secondText);
			}
			if (vector != null) {
				final byte firstByte = this.parser.getFirstByte();
				if (!b) {
					vector = (Vector)MsnClient.reverseContacts.remove(secondText);
					MsnClient.contacts.put(secondText, vector);
				}
				vector.setElementAt(new Byte(firstByte), 2);
				vector.setElementAt(truncateName, 1);
			}
			super.handler.dispatchEvent((byte)9, null);
		}
		catch (Exception ex) {}
	}
	
	private void handleSessionStart() {
		final long firstLong = this.parser.getFirstLong();
		final MsnSession msnSession = new MsnSession(null, firstLong, false);
		MsnSession.sessions.addElement(msnSession);
		msnSession.connect(this.parser.getFirstDetail(), this.parser.getFourthEntry(), this.parser.getSecondDetail());
	}
	
	private void handleTransfer(final String text) throws Exception {
		this.parser.appendText(text);
		if (text.indexOf(" NS ") >= 3) {
			MsnClient.serverAddress = this.parser.getThirdRaw();
			this.closeConnections();
			this.connectSocket();
		}
		else {
			final MsnSession sessionById = findSessionById(this.parser.getFirstLong());
			if (sessionById == null) {
				return;
			}
			if (!sessionById.connect(this.parser.getThirdRaw(), this.parser.getFifthField(), null)) {
				final Vector vector = new Vector();
				vector.addElement(sessionById.conversation);
				super.handler.dispatchEvent((byte)51, vector);
			}
		}
	}
	
	private void handleErrorCode(final String s) {
		if (s.length() >= 3 && s != null) {
			try {
				switch (Integer.parseInt(s.substring(0, 3))) {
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
						final Vector vector = new Vector();
						vector.addElement(new Integer(38));
						vector.addElement("");
						super.handler.dispatchEvent((byte)5, vector);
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
						MsnController.lastErrorText = s;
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
	
	private static String truncateName(String substring) {
		if (substring == null) {
			return substring;
		}
		if (substring.length() > 60) {
			substring = String.valueOf(substring.substring(0, 57)) + "...";
		}
		return substring;
	}
	
	public final ContactEntry findContact(final String s) {
		for (int i = this.contactList.size() - 1; i >= 0; --i) {
			final ContactEntry contactEntry = (ContactEntry)this.contactList.elementAt(i);
			if (s.compareTo(contactEntry.address) == 0) {
				final MsnSession sessionByContact = findSessionByContact(contactEntry);
				if (sessionByContact == null || (sessionByContact != null && !sessionByContact.isConnected()) || (sessionByContact.conversation != null && sessionByContact.participants.size() == 1)) {
					return contactEntry;
				}
			}
		}
		return null;
	}
	
	private static MsnSession findSessionById(final long n) {
		for (int i = MsnSession.sessions.size() - 1; i >= 0; --i) {
			final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
			if (msnSession.sessionId == n) {
				return msnSession;
			}
		}
		return null;
	}
	
	public static MsnSession findSessionByContact(final ContactEntry dataSource) {
		for (int i = MsnSession.sessions.size() - 1; i >= 0; --i) {
			final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
			if (msnSession.conversation == dataSource) {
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
				if (((DataSource)contactEntry).unread) {
					return true;
				}
			}
			return false;
		}
	}
	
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
	
	public static boolean isBlocked(final String s) {
		return hasBlockFlag(s);
	}
	
	public static boolean isKnown(final String key) {
		if (MsnClient.reverseContacts.containsKey(key) || MsnClient.contacts.containsKey(key)) {
			return true;
		}
		return false;
	}
	
	public static Hashtable getContactTable(final boolean b) {
		if (b) {
			return MsnClient.contacts;
		}
		return MsnClient.reverseContacts;
	}
	
	public static byte getStatusOf(final String key) {
		byte byteValue = 2;
		Vector vector = (Vector)MsnClient.contacts.get(key);
		if (vector == null) {
			vector = (Vector)MsnClient.reverseContacts.get(key);
		}
		if (vector != null) {
			byteValue = (Byte)vector.elementAt(2);
		}
		return byteValue;
	}
	
	public static String getFriendlyName(final String s) {
		return getNickname(s);
	}
	
	private static String getContactNote(final String key) {
		String s = "";
		Vector vector = (Vector)MsnClient.contacts.get(key);
		if (vector == null) {
			vector = (Vector)MsnClient.reverseContacts.get(key);
		}
		if (vector != null) {
			s = (String)vector.elementAt(0);
		}
		return s;
	}
	
	private static boolean hasBlockFlag(final String key) {
		boolean b = false;
		Vector vector = (Vector)MsnClient.contacts.get(key);
		if (vector == null) {
			vector = (Vector)MsnClient.reverseContacts.get(key);
		}
		if (vector == null) {
			vector = (Vector)MsnClient.pendingContacts.get(key);
		}
		if (vector != null) {
			b = ((((Byte)vector.elementAt(4)).byteValue() & 0x4) != 0x0);
		}
		return b;
	}
	
	private static boolean isPendingInvite(final String key) {
		boolean b = false;
		Vector vector = (Vector)MsnClient.contacts.get(key);
		if (vector == null) {
			vector = (Vector)MsnClient.reverseContacts.get(key);
		}
		if (vector != null) {
			b = ((((Byte)vector.elementAt(4)).byteValue() & 0x1) != 0x0);
		}
		return b;
	}
	
	private void enterOnlineState() {
		this.connected = true;
		this.disconnecting = true;
		super.handler.dispatchEvent((byte)2, new Integer(0));
	}
	
	public static String getNickname(final String key) {
		String s = key;
		Vector vector = (Vector)MsnClient.contacts.get(key);
		if (vector == null) {
			vector = (Vector)MsnClient.reverseContacts.get(key);
		}
		if (vector != null) {
			s = (String)vector.elementAt(1);
		}
		return s;
	}
	
	public final String selectGroup(final int n) {
		return readEntry(n);
	}
	
	public final int getGroupCount() {
		return MsnClient.contactRecords.size();
	}
	
	private static String readEntry(final int index) {
		if (MsnClient.contactRecords.size() > 0) {
			String s = null;
			Vector vector = null;
			vector = (Vector)MsnClient.contactRecords.elementAt(index);
			s = (String)vector.elementAt(2);
			return s;
		}
		return "";
	}
	
	private static byte[] indexesOf(final String[] array) {
		byte[] array2 = null;
		if (array != null) {
			String s = null;
			Vector vector = null;
			array2 = new byte[array.length];
			int n = 0;
			for (int i = 0; i < MsnClient.contactRecords.size(); ++i) {
				vector = (Vector)MsnClient.contactRecords.elementAt(i);
				s = (String)vector.elementAt(1);
				for (int j = 0; j < array.length; ++j) {
					if (s.compareTo(array[j]) == 0) {
						array2[n] = (byte)i;
						++n;
					}
				}
			}
			return array2;
		}
		(array2 = new byte[1])[0] = 0;
		return array2;
	}
	
	public final String getOwnName() {
		return super.password;
	}
	
	public static byte statusFromCode(final String s) {
		byte b = 0;
		if (s.compareTo("NLN") == 0) {
			b = 1;
		}
		else if (s.compareTo("FLN") == 0) {
			b = 2;
		}
		else if (s.compareTo("HDN") == 0) {
			b = 3;
		}
		else if (s.compareTo("BSY") == 0) {
			b = 4;
		}
		else if (s.compareTo("IDL") == 0) {
			b = 5;
		}
		else if (s.compareTo("BRB") == 0) {
			b = 6;
		}
		else if (s.compareTo("AWY") == 0) {
			b = 7;
		}
		else if (s.compareTo("PHN") == 0) {
			b = 8;
		}
		else if (s.compareTo("LUN") == 0) {
			b = 9;
		}
		else {
			b = 2;
		}
		return b;
	}
	
	public static String statusText(final byte b) {
		String tmp = null;
		if (b == 1) {
			tmp = Strings.mainStrings[Strings.getLanguage()][118];
		}
		else if (b == 2 || b == 3) {
			tmp = Strings.mainStrings[Strings.getLanguage()][59];
		}
		else if (b == 4) {
			tmp = Strings.mainStrings[Strings.getLanguage()][119];
		}
		else if (b == 5) {
			tmp = Strings.mainStrings[Strings.getLanguage()][121];
		}
		else if (b == 6) {
			tmp = Strings.mainStrings[Strings.getLanguage()][120];
		}
		else if (b == 7) {
			tmp = Strings.mainStrings[Strings.getLanguage()][121];
		}
		else if (b == 8) {
			tmp = Strings.mainStrings[Strings.getLanguage()][122];
		}
		else if (b == 9) {
			tmp = Strings.mainStrings[Strings.getLanguage()][123];
		}
		else {
			tmp = Strings.mainStrings[Strings.getLanguage()][59];
		}
		return tmp;
	}
	
	private static String statusCode(final byte b) {
		String s = null;
		if (b == 1) {
			s = "NLN";
		}
		else if (b == 2) {
			s = "FLN";
		}
		else if (b == 3) {
			s = "HDN";
		}
		else if (b == 4) {
			s = "BSY";
		}
		else if (b == 5) {
			s = "IDL";
		}
		else if (b == 6) {
			s = "BRB";
		}
		else if (b == 7) {
			s = "AWY";
		}
		else if (b == 8) {
			s = "PHN";
		}
		else if (b == 9) {
			s = "LUN";
		}
		else {
			s = "FLN";
		}
		final String s2 = s;
		return s;
	}
	
	private static long nextTransactionId() {
		return ++MsnClient.transactionId;
	}
	
	private static Vector newPacketArgs() {
		final Vector vector = new Vector(5);
		nextTransactionId();
		vector.addElement(new Long(MsnClient.transactionId));
		return vector;
	}
	
	public final boolean isSignedIn() {
		return this.connected;
	}
	
	public final boolean hasPendingUpdate() {
		if (this.keepAlive != null) {
			return this.keepAlive.expired;
		}
		return false;
	}
	
	public final void signIn(final String s, final String s2) {
		this.reset(true);
		this.userName = s;
		super.email = s2;
		this.loggedIn = true;
		synchronized (super.lock) {
			super.lock.notifyAll();
		}
	}
	
	public final void signOut(final boolean b) {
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
		if (b) {
			this.stopRequested = true;
			synchronized (super.lock) {
				super.lock.notifyAll();
			}
		}
	}
	
	private void notifyContactEvent() {
		int intValue;
		if ((intValue = (int)this.parser.getFirstLong()) <= 0) {
			return;
		}
		if (MsnClient.pendingOps.size() == 0) {
			return;
		}
		Vector vector = null;
		for (int i = 0; i < MsnClient.pendingOps.size(); ++i) {
			final Vector vector2 = (Vector)MsnClient.pendingOps.elementAt(i);
			if (((Integer)vector2.elementAt(0)).intValue() == intValue) {
				MsnClient.pendingOps.removeElementAt(i);
				vector = vector2;
				break;
			}
		}
		if (vector == null) {
			return;
		}
		final Vector vector3 = new Vector();
		vector3.addElement(new Integer(0));
		vector3.addElement(vector.elementAt(2));
		MsnController msnController;
		byte b;
		if (vector.elementAt(1) == MsnClient.CODE_ONE) {
			msnController = super.handler;
			b = 7;
		}
		else if (vector.elementAt(1) == MsnClient.CODE_THREE) {
			msnController = super.handler;
			b = 39;
		}
		else {
			if (vector.elementAt(1) != MsnClient.CODE_TWO) {
				return;
			}
			msnController = super.handler;
			b = 6;
		}
		msnController.dispatchEvent(b, vector3);
	}
	
	public final boolean acceptInvitation(final String s) {
		if (this.isNotConnected()) {
			return false;
		}
		this.sendPlainCommand("FL", getContactNote(s));
		final int n = (int)MsnClient.transactionId;
		final Vector vector = new Vector();
		vector.addElement(MsnClient.CODE_TWO);
		vector.addElement(s);
		vector.insertElementAt(new Integer(n), 0);
		MsnClient.pendingOps.addElement(vector);
		Vector vector2 = (Vector)MsnClient.contacts.get(s);
		if (vector2 == null) {
			if ((vector2 = (Vector)MsnClient.reverseContacts.get(s)) != null) {
				MsnClient.reverseContacts.remove(s);
			}
		}
		else {
			MsnClient.contacts.remove(s);
		}
		if (vector2 != null) {
			MsnClient.pendingContacts.put(s, vector2);
		}
		super.handler.dispatchEvent((byte)9, null);
		return true;
	}
	
	private final void prepareArgs() {
		this.outgoingArgs.removeAllElements();
		nextTransactionId();
		this.outgoingArgs.addElement(new Long(MsnClient.transactionId));
	}
	
	private void reset(final boolean b) {
		if (b) {
			MsnClient.reverseContacts.clear();
			MsnClient.contacts.clear();
			MsnClient.pendingContacts.clear();
			MsnClient.contactRecords.removeAllElements();
			final String defaultGroup = Strings.mainStrings[Strings.getLanguage()][133];
			addRecord(defaultGroup, defaultGroup);
		}
		MsnClient.pendingOps.removeAllElements();
		this.connected = false;
		this.disconnecting = false;
		MsnClient.transactionId = 1L;
		this.httpConnection = null;
		MsnSession.sessions = new Vector(2);
		this.contactList = new Vector(2);
		MsnSession.client = this;
		this.pendingWrites = new Vector(5, 5);
		this.pendingWrites.ensureCapacity(5);
	}
	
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
					while (this.loggedIn && this.packetReader != null) {
						boolean b = true;
						byte[] line;
						if ((line = this.packetReader.readLine()) != null) {
							this.handlePacket(line);
							b = false;
						}
						synchronized (this.writeLock) {
							if (this.pendingWrites.size() != 0) {
								this.flushWriteQueue();
								b = false;
							}
						}
						if (!b) {
							continue;
						}
						try {
							Thread.sleep(100L);
						}
						catch (InterruptedException ex2) {}
					}
					this.connected = false;
					if (this.connected || this.disconnecting) {
						super.handler.dispatchEvent((byte)27, null);
					}
					this.disconnecting = false;
					if (this.keepAlive != null) {
						this.keepAlive.requestStop();
					}
					this.closeConnections();
				}
				catch (IOException ex3) {
					if (this.keepAlive != null) {
						this.keepAlive.requestStop();
					}
					this.closeConnections();
					super.handler.dispatchEvent((byte)1, new Integer(4));
				}
			}
		}
	}
	
	private void queueBytes(final byte[] obj) {
		if (obj == null) {
			return;
		}
		synchronized (this.writeLock) {
			this.pendingWrites.addElement(obj);
		}
	}
	
	private void sendPacket(final CommandBuilder commandBuilder) {
		this.queueBytes(commandBuilder.toBytes());
	}
	
	// record layout: id, friendly name, status, group indexes, list flags, flag
	private static boolean storeContact(final String s, final String s2, final String s3, final byte b, final byte[] indexOfAdded, final byte b2) throws Exception {
		final Vector vector = new Vector();
		vector.addElement(s2);
		vector.addElement(s3);
		vector.addElement(new Byte(b));
		vector.addElement(indexOfAdded);
		vector.addElement(new Byte(b2));
		vector.addElement(new Boolean(false));
		switch (b) {
			default: {
				MsnClient.contacts.put(s, vector);
				MsnClient.pendingContacts.remove(s);
				break;
			}
			case -1: {
				MsnClient.pendingContacts.put(s, vector);
				break;
			}
			case 2:
			case 3: {
				MsnClient.reverseContacts.put(s, vector);
				MsnClient.pendingContacts.remove(s);
				break;
			}
		}
		return false;
	}
	
	private static void addRecord(final String s, final String s2) {
		final Vector vector = new Vector();
		MsnClient.recordIndex = MsnClient.contactRecords.size();
		vector.addElement(new Integer(MsnClient.recordIndex));
		vector.addElement(s);
		vector.addElement(s2);
		MsnClient.contactRecords.addElement(vector);
	}
	
	public final void setStatus(final byte b) {
		if (!this.connected) {
			this.currentStatus = b;
			return;
		}
		final String statusCode = statusCode(b);
		final Vector args = this.newPacketArgs();
		args.addElement(statusCode);
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(5, args);
		this.sendPacket(packet);
	}
	
	public final boolean inviteToChat(final ContactEntry contactEntry, final String value) {
		MsnSession msnSession = findSessionByContact(contactEntry);
		if (msnSession == null) {
			this.startSession(contactEntry, -1L);
		}
		msnSession = findSessionByContact(contactEntry);
		if (msnSession != null) {
			msnSession.sendRequest(value, false);
			return true;
		}
		return false;
	}
	
	public final boolean setBlocked(final String s, final boolean b) {
		if (this.isNotConnected()) {
			return false;
		}
		final Vector vector = new Vector();
		if (b) {
			vector.addElement(MsnClient.CODE_ONE);
		}
		else {
			vector.addElement(MsnClient.CODE_THREE);
		}
		vector.addElement(s);
		if (b) {
			this.updateContactType(s, true);
			this.sendPlainCommand("AL", s);
			vector.insertElementAt(new Integer((int)MsnClient.transactionId), 0);
			MsnClient.pendingOps.addElement(vector);
			this.sendContactCommand("BL", s);
			for (int i = MsnSession.sessions.size() - 1; i >= 0; --i) {
				final MsnSession msnSession = (MsnSession)MsnSession.sessions.elementAt(i);
				System.out.println(" contact size ============  " + msnSession.participants.size());
				if (msnSession.participants.size() <= 1 && msnSession.participants.contains(s) && msnSession.isConnected()) {
					msnSession.shutdown();
				}
			}
			return true;
		}
		this.updateContactType(s, false);
		this.sendPlainCommand("BL", s);
		vector.insertElementAt(new Integer((int)MsnClient.transactionId), 0);
		MsnClient.pendingOps.addElement(vector);
		this.sendContactCommand("AL", s);
		return true;
	}
	
	public final boolean setNickname(final String displayName) {
		if (displayName == null || displayName.length() == 0) {
			return false;
		}
		super.password = displayName;
		final Vector args = this.newPacketArgs();
		args.addElement(this.userName);
		final String escaped = TextUtil.escapeUrl(super.password);
		args.addElement(TextUtil.encodeUtf8(escaped));
		final CommandBuilder packet = new CommandBuilder();
		packet.buildCommand(19, args);
		this.sendPacket(packet);
		return true;
	}
	
	static {
		CODE_ONE = new Integer(1);
		CODE_FOUR = new Integer(4);
		CODE_TWO = new Integer(2);
		CODE_THREE = new Integer(3);
		MsnClient.serverAddress = "messenger.hotmail.com:1863";
		MsnClient.pendingOps = new Vector(3);
		MsnClient.contactRecords = new Vector();
		MsnClient.reverseContacts = new Hashtable(75);
		MsnClient.contacts = new Hashtable(75);
		MsnClient.pendingContacts = new Hashtable(5);
		final char[] fillAlphanumerics = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
	}
}
