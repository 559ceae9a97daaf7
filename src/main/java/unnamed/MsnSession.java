/*
 * Runs one chat connection on its own thread. connect opens the socket, sends a login command
 * built by CommandBuilder and starts run, which polls ChunkInputBuffer for lines, dispatches them
 * by their three-character command and flushes queued output. Outgoing bytes use two queues:
 * pendingWrites for chat messages, which are sent only while someone else is present, and
 * pendingOut for protocol commands; flushPending drains both under outLock. The static sessions
 * list and client are shared by all instances, and closeOne and closeAll walk that list. Events
 * are reported through client.handler.dispatchEvent with a Vector of arguments.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class MsnSession extends Thread {
    /**
     * Counter for sequence numbers; newHeaderVector and buildMessage both advance it, so commands
     * and messages draw from one numbering.
     */
    private long sequence;
    public long sessionId;
    /**
     * Outstanding calls, each a Vector [Integer id, MsnClient.OP_CALL, address]. An entry leaves
     * on a JOI from that address or on an error carrying that id.
     */
    private Vector pendingRequests = new Vector(3);
    /**
     * Set by disconnect; once it is set, run ends on the next poll that finds no full line.
     */
    private boolean closing;
    public static Vector sessions;
    private String login;
    private SocketConnection socket;
    private String server;
    private ChunkInputBuffer reader;
    /**
     * True when this side started the session. It picks the login command in connect, decides
     * whether a USR OK triggers a call, and sets how closeOne ranks the session.
     */
    private boolean initiator;
    public static MsnClient client;
    private OutputStream output;
    public Vector participants;
    /**
     * Protocol command bytes waiting for flushPending; guarded by outLock.
     */
    private Vector pendingOut;
    /**
     * Pieces of chat messages from buildMessage; guarded by writeLock and flushed only while
     * participants is not empty.
     */
    private Vector pendingWrites;
    private boolean stopped;
    private TokenRecord parser;
    private String ticket;
    public ContactEntry conversation;
    private Object writeLock = new Object();
    private Object outLock = new Object();

    public MsnSession(ContactEntry conversation, long sessionId, boolean initiator) {
        this.conversation = conversation;
        this.sessionId = sessionId;
        this.initiator = initiator;
        parser = new TokenRecord();
        participants = new Vector(2);
        pendingOut = new Vector(5, 5);
        pendingOut.ensureCapacity(5);
        pendingWrites = new Vector(5, 5);
        pendingWrites.ensureCapacity(5);
    }

    /**
     * Queues OUT and flushes it. Unless immediate is set, it also drains bytes the reader already
     * has ready before closing. closeStreams nulls reader, so run takes its break branch on the
     * next pass.
     */
    private void disconnect(boolean immediate) {
        synchronized (outLock) {
            pendingOut.addElement("OUT\r\n".getBytes());
        }
        try {
            flushPending();
            if ((reader != null) && (immediate == false)) {
                reader.fillAvailable();
            }
        } catch (IOException e) {
        }
        closeStreams();
        closing = true;
    }

    /**
     * run flushes on every pass once stopped is set, so the queued OUT goes out before
     * closeStreams; join waits for that to finish.
     */
    public final void shutdown() {
        synchronized (outLock) {
            pendingOut.addElement("OUT\r\n".getBytes());
        }
        stopped = true;
        try {
            join();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * If nobody remains, the session closes at once. Otherwise the leave is reported, and with one
     * person left the conversation is pointed at that address.
     */
    private void handleBye() {
        String address = parser.getField1();
        participants.removeElement(address);
        if (participants.size() == 0) {
            disconnect(true);
            return;
        }
        if (conversation != null) {
            String name = MsnClient.getFriendlyName(address);
            Vector vector;
            (vector = new Vector()).addElement(conversation);
            vector.addElement(name);
            vector.addElement(address);
            client.handler.dispatchEvent((byte) 19, vector);
            if (participants.size() == 1) {
                conversation.address = (String) participants.elementAt(0);
            }
        }
    }

    /**
     * On a reply whose second field is OK, the entry's address vector is cleared, and an
     * initiating session calls the entry's address right away.
     */
    private void handleAck(ContactEntry entry) throws IOException {
        if (parser.getSecondField().equals("OK")) {
            entry.getAddressVector().setSize(0);
            if (initiator) {
                sendRequest(entry.address, true);
            }
        }
    }

    public static final void closeAll() {
        // Counts down so that a session dropping out of sessions during shutdown does not shift
        // the entries still to visit.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            MsnSession session;
            if ((session = (MsnSession) sessions.elementAt(i)).isConnected()) {
                session.shutdown();
            }
        }
    }

    // Frees one connection, preferring sessions with the fewest participants.
    private static boolean closeOne(boolean force) {
        MsnSession groupSession = null;
        MsnSession initiatorGroup = null;
        MsnSession singleSession = null;
        MsnSession idleSession = null;
        // The loop counts down and overwrites, so for each kind the session nearest the list start
        // is kept.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            MsnSession candidate;
            if ((candidate = (MsnSession) sessions.elementAt(i)).isConnected()) {
                int count;
                if ((count = candidate.participants.size()) == 0) {
                    idleSession = candidate;
                } else if (count == 1) {
                    singleSession = candidate;
                } else if (candidate.initiator == true) {
                    initiatorGroup = candidate;
                } else {
                    groupSession = candidate;
                }
            }
        }
        // Order of choice: one participant, then none, then a group this side joined, then a group
        // it started. With force set, no group is closed and false is returned.
        MsnSession chosen;
        if (singleSession != null) {
            chosen = singleSession;
        } else if (idleSession != null) {
            chosen = idleSession;
        } else if (groupSession != null) {
            if (force) {
                return false;
            }
            chosen = groupSession;
            // The group is told before the drop; the message waits in pendingWrites until
            // disconnect flushes it.
            groupSession.buildMessage("not enough connection", "System notification");
        } else if (initiatorGroup != null) {
            if (force) {
                return false;
            }
            chosen = initiatorGroup;
            initiatorGroup.buildMessage("not enough connection", "System notification");
        } else {
            return false;
        }
        sessions.removeElement(chosen);
        // disconnect already closes the streams; the second closeStreams then finds every field
        // null and does nothing.
        chosen.disconnect(false);
        chosen.closeStreams();
        return true;
    }

    /**
     * Closes reader, output and socket in turn and nulls each one, so a later call skips it. Each
     * step catches its own IOException, so one failure does not stop the rest.
     */
    private void closeStreams() {
        try {
            flushPending();
        } catch (IOException e) {
        }
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
        } catch (IOException e) {
        }
        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (IOException e) {
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            return;
        } catch (IOException e) {
            return;
        }
    }

    private void flushPending() throws IOException {
        // One lock, outLock, for pendingOut and every write to the stream: a command queued
        // meanwhile is not lost, and no write falls in the middle of another.
        synchronized (outLock) {
            // Once the socket is closed, nothing is written and queued bytes stay queued.
            if (socket != null) {
                int written = 0;
                Object[] snapshot = null;
                // Chat messages wait while participants is empty and go out before commands once
                // someone is present. writeLock is held only for the snapshot, so buildMessage can
                // keep adding during the write.
                if ((pendingWrites.size() != 0) && (participants.size() > 0)) {
                    int size;
                    synchronized (writeLock) {
                        if ((size = pendingWrites.size()) > 0) {
                            snapshot = new Object[size];
                            pendingWrites.copyInto(snapshot);
                            pendingWrites.removeAllElements();
                        }
                    }
                    if (size > 0) {
                        for (int k = 0; k < size; k++) {
                            output.write((byte[]) snapshot[k]);
                        }
                        output.flush();
                    }
                }
                if (pendingOut.size() != 0) {
                    int size;
                    if ((size = pendingOut.size()) > 0) {
                        snapshot = new Object[size];
                        pendingOut.copyInto(snapshot);
                        pendingOut.removeAllElements();
                    }
                    if (size > 0) {
                        for (int k = 0; k < size; k++) {
                            output.write((byte[]) snapshot[k]);
                        }
                        output.flush();
                        return;
                    }
                }
            }
        }
    }

    /**
     * At most two attempts. After a failed first open, closeOne frees a connection (an initiator
     * never closes a group) and the open is retried after 500 ms.
     */
    public final boolean connect(String server, String login, String ticket) {
        this.server = server;
        this.login = login;
        this.ticket = ticket;
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                Thread.sleep(500);
                socket = (SocketConnection) Connector.open("socket://" + server, Connector.READ_WRITE, true);
            } catch (InterruptedException e) {
            } catch (IOException e) {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>> CONNECTION FAILED");
            }
            if (attempt > 0) {
                break;
            }
            if (socket != null) {
                break;
            }
            if (initiator) {
                closeOne((true));
            } else {
                closeOne(false);
            }
        }
        if (socket == null) {
            return false;
        }
        try {
            // 8192-byte send and receive buffers, with keep-alive on.
            socket.setSocketOption(SocketConnection.SNDBUF, 8192);
            socket.setSocketOption(SocketConnection.RCVBUF, 8192);
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            reader = new ChunkInputBuffer(socket.openInputStream());
            output = socket.openOutputStream();
            Vector vector = newHeaderVector();
            CommandBuilder builder = new CommandBuilder();
            int code;
            // Both commands start with the sequence number from newHeaderVector, then the user
            // name and login; the joining side adds the ticket it was given.
            if (initiator) {
                vector.addElement(client.userName);
                vector.addElement(login);
                code = CommandBuilder.MsnpSwitchboardAuth;
            } else {
                vector.addElement(client.userName);
                vector.addElement(login);
                vector.addElement(ticket);
                code = CommandBuilder.MsnpAcceptInvitation;
            }
            builder.buildCommand(code, vector);
            sendPacket(builder, true);
            // The reader thread starts only after the login command has been written.
            start();
        } catch (Throwable e) {
            closeStreams();
            return false;
        }
        // These are cleared only after success, so reconnect has values to reuse only when the
        // last connect failed.
        this.server = null;
        this.login = null;
        this.ticket = null;
        return true;
    }

    private void handleMessage() {
        // Field 3 gives the payload length, and that many bytes are parsed from reader as a MIME
        // message. Only content type 1 raises an event, with the URL-decoded sender name and the
        // sender address.
        int length = Integer.parseInt(parser.getFieldAt(3));
        if (length < 0) {
            return;
        }
        MimeMessage message;
        if ((message = MimeMessage.parse(reader, length)) == null) {
            return;
        }
        if (message.contentType == 1) {
            String sender = parser.getFieldAt(1);
            String senderName = TextUtil.urlDecode(parser.getFieldAt(2));
            String text = message.consumeText();
            // May create and announce a new conversation before the text event goes out.
            ensureConversation();
            Vector vector;
            (vector = new Vector()).addElement(conversation);
            vector.addElement(senderName);
            vector.addElement(text);
            vector.addElement(sender);
            client.handler.dispatchEvent((byte) 10, vector);
            return;
        }
    }

    private void handleLine(byte[] bs) throws IOException {

        if (bs == null) {
            return;
        }
        String line;
        try {
            // Drops the last two bytes, taken to be CR LF. A decode error leaves an empty line,
            // which the length check below ignores.
            line = TextUtil.decodeUtf8(bs, 0, bs.length - 2);
        } catch (IOException e) {
            line = "";
        }
        try {
            // A line starting with a three-digit number other than 0 goes to handleError. A
            // non-numeric start throws, the exception is ignored, and the command checks below
            // run.
            switch (Integer.parseInt(line.substring(0, 3))) {
                case 0:
                    break;

                default:
                    handleError(line);
                    break;
            }
        } catch (Exception e) {
        }
        if (line.length() < 3) {
            return;
        }
        parser.setLine(line);
        String command = line.substring(0, 3);
        if (command.compareTo("MSG") == 0) {
            handleMessage();
            return;
        }
        if (command.compareTo("USR") == 0) {
            handleAck(conversation);
            return;
        }
        if (command.compareTo("JOI") == 0) {
            // The first item is the joining address, and its pending call is cleared. The join
            // event fires only once more than one person is present.
            participants.addElement(parser.getFirstItem());
            removeRequest(parser);
            if ((conversation != null) && (participants.size() > 1)) {
                Vector vector;
                (vector = new Vector()).addElement(conversation);
                vector.addElement(parser.getDecodedField2());
                vector.addElement(parser.getFirstItem());
                client.handler.dispatchEvent((byte) 17, vector);
            }
            return;
        }
        if (command.compareTo("IRO") == 0) {
            // Adds the address from the fourth value; no event is raised.
            participants.addElement(parser.getFourthValue());
            return;
        }
        if (command.compareTo("ANS") == 0) {
            return;
        }
        if (command.compareTo("BYE") == 0) {
            handleBye();
            return;
        }
    }

    private void handleError(String line) {
        if ((line.length() < 3) || (line == null)) {
            return;
        }
        try {
            // 217 reports the conversation address and ends the session at once. 712 and 713 carry
            // a request id, which is matched against pending calls to report that call's address.
            switch (Integer.parseInt(line.substring(0, 3))) {
                case 217: {
                    if (conversation == null) {
                        break;
                    }
                    Vector vector;
                    (vector = new Vector()).addElement(conversation);
                    vector.addElement(conversation.address);
                    client.handler.dispatchEvent((byte) 48, vector);
                    disconnect((true));
                    break;
                }

                case 712:
                case 713:
                    int requestId;
                    try {
                        // The id follows the code and a space, so "713 5" gives 5. A parse failure
                        // gives 0, for which takePendingAddress returns an empty string.
                        requestId = Integer.parseInt(line.substring(4));
                    } catch (Exception e) {
                        requestId = 0;
                    }
                    String address = takePendingAddress(requestId);
                    if (conversation != null) {
                        Vector vector;
                        (vector = new Vector()).addElement(conversation);
                        vector.addElement(address);
                        client.handler.dispatchEvent((byte) 50, vector);
                        break;
                    } else {
                        break;
                    }

                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the request whose id matches and returns its address. An id of 0 or less, or no
     * match, gives an empty string.
     */
    private String takePendingAddress(int id) {
        if (id <= 0) {
            return "";
        }
        if (pendingRequests.size() == 0) {
            return "";
        }
        Vector matched = null;
        for (int index = 0; index < pendingRequests.size(); index++) {
            Vector request;
            if (((Integer) (request = (Vector) pendingRequests.elementAt(index)).elementAt(0)).intValue() == id) {
                pendingRequests.removeElementAt(index);
                matched = request;
                break;
            }
        }
        if (matched == null) {
            return "";
        }
        return (String) matched.elementAt(2);
    }

    private void nextSequence() {
        sequence += 1;
    }

    /**
     * Each command gets a fresh sequence number as its first argument.
     */
    private final Vector newHeaderVector() {
        Vector vector = new Vector(5);
        nextSequence();
        vector.addElement(new Long(sequence));
        return vector;
    }

    // Sends command 12 for the given address and remembers it by sequence number until answered.
    public final void sendRequest(String address, boolean flush) {
        Vector vector = newHeaderVector();
        CommandBuilder builder = new CommandBuilder();
        vector.addElement(address);
        // The id is the sequence number just put into the command, so an error reply carrying it
        // can be matched in takePendingAddress.
        int requestId = (int) sequence;
        Vector request;
        (request = new Vector()).addElement(MsnClient.OP_CALL);
        request.addElement(address);
        request.insertElementAt(new Integer(requestId), 0);
        pendingRequests.addElement(request);
        builder.buildCommand(CommandBuilder.MsnpSwitchboardCall, vector);
        try {
            if (flush) {
                sendPacket(builder, true);
                return;
            } else {
                sendPacket(builder, false);
                return;
            }
        } catch (Throwable e) {
            return;
        }
    }

    public final boolean isConnected() {
        if (socket == null) {
            return false;
        }
        return true;
    }

    /**
     * With one participant, the client's known entry for that address is reused. An unknown single
     * contact or a group gets a new entry named after the first participant, which is added to the
     * contact list and announced. With no participants, conversation stays null.
     */
    private void ensureConversation() {
        if (conversation == null) {
            if (participants.size() == 1) {
                conversation = client.findContact((String) participants.elementAt(0));
            }
            if ((participants.size() > 1) || ((participants.size() == 1) && (conversation == null))) {
                conversation = new ContactEntry(client, (String) participants.elementAt(0));
                client.contactList.addElement(conversation);
                client.handler.dispatchEvent((byte) 16, conversation);
            }
        }
    }

    public final boolean reconnect() {
        return connect(server, login, ticket);
    }

    /**
     * Removes only the first pending request whose address matches.
     */
    private void removeRequest(TokenRecord record) {
        String address = record.getFirstItem();
        if (pendingRequests.size() == 0) {
            return;
        }
        for (int i = 0; i < pendingRequests.size(); i++) {
            if (((String) ((Vector) pendingRequests.elementAt(i)).elementAt(2)).equals(address)) {
                pendingRequests.removeElementAt(i);
                return;
            }
        }
    }

    public final void run() {
        // Polls every 100 ms while no full line is buffered. Output is flushed on each pass while
        // stopping or while anyone is present.
        while (!stopped) {
            try {
                if (reader != null) {
                    byte[] bs = reader.readLine();
                    if (bs != null) {
                        handleLine(bs);
                    } else {
                        if (closing) {
                            stopped = true;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    if ((stopped == true) || (participants.size() > 0)) {
                        flushPending();
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                // Any read or write failure ends the loop.
                stopped = true;
                System.out.println("EEEC");
                e.printStackTrace();
            }
        }
        // Every way out of the loop closes the connection and removes the session from the shared
        // list.
        closeStreams();
        sessions.removeElement(this);
    }

    /**
     * With flush set, bytes are written straight to the stream under outLock; otherwise they are
     * appended to pendingOut for flushPending. Null or empty input is ignored.
     */
    private void writeOrQueue(byte[] bs, boolean flush) throws IOException {
        if ((bs == null) || (bs.length == 0)) {
            return;
        }
        try {
            synchronized (outLock) {
                if (flush) {
                    output.write(bs);
                    output.flush();
                } else {
                    pendingOut.addElement(bs);
                }
            }
        } catch (IOException e) {
            throw e;
        }
    }

    public final void sendText(String text) {
        buildMessage(text, null);
    }

    private void buildMessage(String text, String context) {
        StringBuffer buffer;
        String header;
        String message;
        // With a context, the plain-text header gains a line carrying it. The text "<ding>"
        // without a context becomes a fixed body of another content type instead.
        if (context != null) {
            buffer = new StringBuffer().append("MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\nX-MMS-IM-Format: FN=Microsoft%20Sans%20Serif; EF=; CO=0; CS=0; PF=22\r\nP4-Context: ").append(context);
            header = "\r\n\r\n";
            message = buffer.append(header).append(text).toString();
        } else if (text.compareTo("<ding>") == 0) {
            message = "MIME-Version: 1.0\r\nContent-Type: text/x-msnmsgr-datacast\r\n\r\nID: 1\r\n\r\n";
        } else {
            buffer = new StringBuffer();
            header = "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\nX-MMS-IM-Format: FN=Microsoft%20Sans%20Serif; EF=; CO=0; CS=0; PF=22\r\n\r\n";
            message = buffer.append(header).append(text).toString();
        }
        // The length in the MSG header is the UTF-8 byte count, not the character count.
        byte[] bs = TextUtil.encodeUtf8(message);
        // All six pieces go in under one lock, so flushPending never takes half a message. The
        // current sequence is used and then incremented.
        synchronized (writeLock) {
            pendingWrites.addElement("MSG ".getBytes());
            pendingWrites.addElement(String.valueOf(sequence++).getBytes());
            pendingWrites.addElement(" N ".getBytes());
            pendingWrites.addElement(String.valueOf(bs.length).getBytes());
            pendingWrites.addElement("\r\n".getBytes());
            pendingWrites.addElement(bs);
        }
    }

    private void sendPacket(CommandBuilder builder, boolean flush) throws IOException {
        writeOrQueue(builder.toBytes(), flush);
    }
}
