package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the chat jobs rest on, on the MIDlet as Phone starts it (fonts, sockets). */
public class ChatRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/** A stream that hands out at most {@code step} bytes a read, as a slow socket does. */
	static InputStream trickle(byte[] data, final int step) {
		return new ByteArrayInputStream(data) {
			public synchronized int available() {
				return Math.min(step, super.available());
			}

			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, step));
			}
		};
	}

	static byte[] msg(String headers, byte[] body) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] h = (headers + "\r\n").getBytes(StandardCharsets.UTF_8);
		b.write(h, 0, h.length);
		b.write(body, 0, body.length);
		return b.toByteArray();
	}

	@Test
	public void mimeMessagesAreFramedByTheirLength() throws Exception {
		byte[] text = msg("MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\nX-MMS-IM-Format: FN=Arial\r\n",
				"Grüße ☺\r\nline two".getBytes(StandardCharsets.UTF_8));
		byte[] typing = msg("MIME-Version: 1.0\r\nContent-Type: text/x-msmsgscontrol\r\nTypingUser: bob@example.com\r\n", new byte[0]);
		byte[] p2p = new byte[48 + 5 + 4];
		Arrays.fill(p2p, 48, 53, (byte) 'x');
		p2p = msg("MIME-Version: 1.0\r\nContent-Type: application/x-msnmsgrp2p\r\nP2P-Dest: alice@example.com\r\n", p2p);
		byte[] other = msg("MIME-Version: 1.0\r\nContent-Type: text/x-msnmsgr-datacast\r\n", "ID: 1\r\n\r\n".getBytes());
		byte[] empty = msg("MIME-Version: 1.0\r\nContent-Type: text/plain\r\n", new byte[0]);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[][] payloads = { text, typing, p2p, other, empty };
		for (int i = 0; i < payloads.length; i++) {
			all.write(payloads[i]);
			all.write(("BYE after" + i + "\r\n").getBytes());
		}
		int[] steps = { 10, 37, all.size() };
		for (int k = 0; k < steps.length; k++) { // payloads and lines cut across reads, or all in one
			ChunkInputBuffer in = new ChunkInputBuffer(trickle(all.toByteArray(), steps[k]));
			MimeMessage m = MimeMessage.parse(in, text.length);
			assertEquals(1, m.contentType);
			assertEquals("Grüße ☺\r\nline two", m.consumeText());
			assertEquals("BYE after0\r\n", line(in));
			assertNull(MimeMessage.parse(in, typing.length)); // typing: read and dropped
			assertEquals("BYE after1\r\n", line(in));
			m = MimeMessage.parse(in, p2p.length); // the 48-byte header and 4-byte footer are skipped
			assertEquals(3, m.contentType);
			assertArrayEquals("xxxxx".getBytes(), m.body);
			assertEquals("BYE after2\r\n", line(in));
			assertNull(MimeMessage.parse(in, other.length)); // anything else: dropped
			assertEquals("BYE after3\r\n", line(in));
			assertNull(MimeMessage.parse(in, empty.length)); // plain text without a body
			assertEquals("BYE after4\r\n", line(in));
		}
	}

	@Test(timeout = 10000)
	public void aMessageCutShortByTheStreamsEndIsDropped() throws Exception {
		byte[] cut = msg("MIME-Version: 1.0\r\nContent-Type: text/plain\r\n", "half".getBytes());
		assertNull(MimeMessage.parse(new ChunkInputBuffer(trickle(cut, 10)), cut.length + 4)); // in the body
		assertNull(MimeMessage.parse(new ChunkInputBuffer(trickle(Arrays.copyOf(cut, 30), 10)), cut.length)); // in a header
	}

	static String line(ChunkInputBuffer in) throws Exception {
		byte[] b;
		while ((b = in.readLine()) == null) {
		}
		return new String(b, StandardCharsets.UTF_8);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : (o instanceof Class ? (Class) o : o.getClass()).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(o instanceof Class ? null : o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void everyGridEmoticonIsDrawnWithItsOwnIcon() throws Exception {
		String[] texts = MsnController.emoticonTexts;
		for (int cell = 0; cell < texts.length; cell++) { // the grid cell's icon is the one its text gets
			String text = texts[MsnController.emoticonOrder[cell]];
			assertEquals(text, new Integer(cell), call(MsnController.class, "findEmoticonCode", text));
			Vector[] drawn = append(0, "a" + text.toUpperCase() + "b");
			assertEquals(text, "a\uffffb", drawn[0].lastElement());
			int icon = ((Integer) drawn[1].lastElement()).intValue();
			assertEquals(text, (drawn[0].size() - 1) << 16 | 1 << 8 | cell, icon);
		}
		// next to each other, and "(S)" apart from "(s)"
		Vector[] drawn = append(0, ":):-o(S)(s)");
		assertEquals("\uffff\uffff\uffff(s)", drawn[0].lastElement());
	}

	/** The chat history of slot after appendMessage(lines): {lines, icons}. */
	static Vector[] append(int slot, String... lines) throws Exception {
		MsnController app = Phone.app();
		if (Phone.get(app, "slotLines") == null) {
			call(app, "initSlots");
		}
		assertEquals(Boolean.TRUE, call(app, "appendMessage", lines, slot, width(), TextUtil.defaultFont));
		return new Vector[] { ((Vector[]) Phone.get(app, "slotLines"))[slot], ((Vector[]) Phone.get(app, "slotIcons"))[slot] };
	}

	static int width() {
		return ((Integer) Phone.get(MsnController.class, "inputWidth")).intValue();
	}

	@Test
	public void chatTextWrapsAtSpacesToTheWidth() throws Exception {
		Font f = TextUtil.defaultFont;
		int w = f.stringWidth("hello world");
		assertArrayEquals(new String[] { "hello world" }, TextUtil.wrapText("hello world", f, w));
		assertArrayEquals(new String[] { "hello", "world" }, TextUtil.wrapText("hello world", f, w - 1));
		assertArrayEquals(new String[] { "hello", "world" }, TextUtil.wrapText("hello world", f, f.stringWidth("hello ")));
		// a word longer than a line is cut where it no longer fits
		assertArrayEquals(new String[] { "abcd", "efgh", "ij" }, TextUtil.wrapText("abcdefghij", f, f.stringWidth("abcd")));
		assertNull(TextUtil.wrapText("", f, w));
		// the colour marker takes no room, an emoticon 24 pixels
		assertArrayEquals(new String[] { "\u0001hello world" }, TextUtil.wrapText("\u0001hello world", f, w));
		assertArrayEquals(new String[] { "hello", "\uffff" }, TextUtil.wrapText("hello \uffff", f, f.stringWidth("hello ") + 23));
		// in the history: every line fits, and an icon keeps its place on the line it was wrapped to
		String text = "the quick brown fox jumps over the lazy dog and then :) again over the lazy dog";
		Vector[] drawn = append(1, "\u0001Bob Jones said:", text);
		StringBuffer joined = new StringBuffer();
		for (int i = 1; i < drawn[0].size(); i++) {
			String line = (String) drawn[0].elementAt(i);
			assertTrue(line, line.length() > 0 && f.stringWidth(line.replace('\uffff', ' ')) <= width());
			joined.append(i == 1 ? "" : " ").append(line);
			if (line.indexOf('\uffff') >= 0) {
				assertEquals(new Integer(i << 16 | line.indexOf('\uffff') << 8), drawn[1].lastElement());
			}
		}
		assertEquals(text.replace(":)", "\uffff"), joined.toString());
		assertEquals(1, drawn[1].size());
	}

	/** A switchboard session on a real socket, with participants; the server side is returned in peer[0]. */
	static MsnSession session(ServerSocket server, Socket[] peer, boolean initiator, String... participants) throws Exception {
		MsnSession s = new MsnSession(null, 1, initiator);
		SocketConnection c = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
		peer[0] = server.accept();
		set(s, "socket", c);
		set(s, "output", c.openOutputStream());
		set(s, "reader", new ChunkInputBuffer(c.openInputStream()));
		for (int i = 0; i < participants.length; i++) {
			s.participants.addElement(participants[i]);
		}
		MsnSession.sessions.addElement(s);
		return s;
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static String read(Socket s) throws Exception {
		s.setSoTimeout(2000);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = s.getInputStream().read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toString("UTF-8");
	}

	@Test
	public void aSocketIsFreedFromTheSmallestChatFirst() throws Exception {
		Vector saved = MsnSession.sessions;
		MsnSession.sessions = new Vector();
		ServerSocket server = new ServerSocket(0);
		try {
			Socket[] group = new Socket[1], own = new Socket[1], idle = new Socket[1], single = new Socket[1], older = new Socket[1];
			MsnSession g = session(server, group, false, "bob@example.com", "carol@example.com");
			MsnSession o = session(server, own, true, "bob@example.com", "carol@example.com");
			MsnSession s1 = session(server, older, true, "bob@example.com");
			MsnSession i = session(server, idle, true);
			MsnSession s2 = session(server, single, false, "carol@example.com");
			// a new chat of the user's own (force): never a group chat
			assertEquals(Boolean.TRUE, call(MsnSession.class, "closeOne", true));
			assertEquals("OUT\r\n", read(older[0])); // the oldest one-to-one chat
			assertFalse(s1.isConnected() || MsnSession.sessions.contains(s1));
			assertEquals(Boolean.TRUE, call(MsnSession.class, "closeOne", true));
			assertEquals("OUT\r\n", read(single[0]));
			assertEquals(Boolean.TRUE, call(MsnSession.class, "closeOne", true));
			assertEquals("OUT\r\n", read(idle[0])); // then one nobody joined yet
			assertEquals(Boolean.FALSE, call(MsnSession.class, "closeOne", true));
			assertTrue(g.isConnected() && o.isConnected());
			// a chat someone else starts: a group chat goes, with a note to it; another's before the user's own
			assertEquals(Boolean.TRUE, call(MsnSession.class, "closeOne", false));
			String note = read(group[0]);
			assertTrue(note, note.startsWith("MSG ") && note.indexOf("P4-Context: System notification\r\n\r\nnot enough connection") > 0);
			assertTrue(note, note.endsWith("OUT\r\n"));
			assertEquals(Boolean.TRUE, call(MsnSession.class, "closeOne", false));
			assertTrue(read(own[0]).endsWith("not enough connectionOUT\r\n"));
			assertEquals(Boolean.FALSE, call(MsnSession.class, "closeOne", false));
			assertEquals(0, MsnSession.sessions.size());
		} finally {
			server.close();
			MsnSession.sessions = saved;
		}
	}
}
