package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The other side in tests: a second user signed in to the stub over plain MSNP10 lines, who can
 * change status, ring and answer switchboards and send messages. Every line it gets is kept in
 * {@link #lines}.
 */
public final class Peer {
	/**
	 * Reader threads add to this while waitLine iterates it on the test thread, so it must
	 * tolerate concurrent appends.
	 */
	public final List<String> lines = new CopyOnWriteArrayList<String>();
	private final String email;
	private Line ns, sb;
	private int trid = 1;

	/** A connection that keeps every line it reads, payloads of MSG lines appended after a '\n'. */
	private final class Line extends Thread {
		final Socket socket;
		final OutputStream out;

		Line(String host, int port) throws Exception {
			socket = new Socket(host, port);
			out = socket.getOutputStream();
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				// Bytes are read one at a time with no buffer, so an MSG payload is still in the
				// stream when readNBytes takes it below.
				for (int b; (b = in.read()) >= 0;) {
					if (b != '\n') {
						line.write(b);
						continue;
					}
					// The trim drops the '\r' that comes before each '\n'.
					String s = line.toString("UTF-8").trim();
					line.reset();
					String[] t = s.split(" ");
					if (t[0].equals("MSG")) {
						// An incoming MSG line is "MSG sender nick length", so t[3] is the
						// payload's byte count; "hello" under the MIME header of say is 67 bytes.
						byte[] body = in.readNBytes(Integer.parseInt(t[3]));
						s += "\n" + new String(body, StandardCharsets.UTF_8);
					} else if (t[0].equals("CHL")) {
						// The payload is the 32 hex characters of the MD5 and has no line end, so
						// crlf is false here.
						send("QRY " + (trid++) + " YOUR_PRODUCT_ID 32\r\n" + md5(t[2] + "YOUR_PRODUCT_KEY"), false);
					} else if (t[0].equals("RNG")) {
						// RNG is "RNG sessid host:port CKI cookie caller nick"; ANS sends back the
						// login, the cookie t[4] and the session id t[1], in that order.
						String[] hp = t[2].split(":");
						sb = new Line(hp[0], Integer.parseInt(hp[1]));
						sb.send("ANS " + (trid++) + " " + email + " " + t[4] + " " + t[1], true);
					}
					// The line is stored only after it has been handled, so a waitLine that sees
					// RNG finds sb already set and ANS already sent.
					lines.add(s);
				}
			} catch (Exception e) {
				// the connection closed
			}
		}

		void send(String text, boolean crlf) throws Exception {
			// The test thread and this reader thread (for QRY) both write to the NS socket.
			synchronized (out) {
				out.write((crlf ? text + "\r\n" : text).getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		}
	}

	/** Signs in to the stub as {@code email} and goes online. */
	public Peer(String email, String password) throws Exception {
		this.email = email;
		ns = new Line("127.0.0.1", Phone.stub.nsPort());
		ns.send("VER 1 MSNP10 CVR0", true);
		ns.send("CVR 2 0x0409 winnt 5.1 i386 MSNMSGR 6.1.0207 MSMSGS " + email, true);
		ns.send("USR 3 TWN I " + email, true);
		waitLine("USR 3 TWN S");
		HttpURLConnection c = (HttpURLConnection) new URL("https://gateway.example/Application/servlet/gp")
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Phone.stub.tunnelPort())));
		c.setRequestProperty("Authorization1", "sign-in=" + email + ",pwd=" + password + ",");
		// The request is sent on the first getHeaderField. With a refused password Xcome-Mtkt2 is
		// missing and the ticket becomes "null", so USR 4 never gets OK.
		String ticket = c.getHeaderField("Xcome-Mtkt1") + c.getHeaderField("Xcome-Mtkt2");
		ns.send("USR 4 TWN S " + ticket, true);
		waitLine("USR 4 OK");
		// Numbered trids start above the fixed 1 to 5, so a prefix such as "SYN 5" matches only
		// its own reply.
		trid = 10;
		ns.send("SYN 5 0 0", true);
		waitLine("SYN 5");
		status("NLN");
	}

	public void status(String state) throws Exception {
		ns.send("CHG " + (trid++) + " " + state + " 268435493", true);
	}

	/** Opens a switchboard and calls {@code who}; {@link #say} then talks to them. */
	public void call(String who) throws Exception {
		int t = trid++;
		ns.send("XFR " + t + " SB", true);
		// The reply is "XFR t SB host:port CKI cookie": x[3] is the switchboard address and x[5]
		// is the cookie.
		String[] x = waitLine("XFR " + t + " SB").split(" ");
		String[] hp = x[3].split(":");
		sb = new Line(hp[0], Integer.parseInt(hp[1]));
		sb.send("USR " + (trid++) + " " + email + " " + x[5], true);
		waitLine("USR");
		sb.send("CAL " + (trid++) + " " + who, true);
		// Waiting for JOI means a say right after this has someone to reach.
		waitLine("JOI " + who);
	}

	/** Sends a plain-text message on the switchboard of the last call or ring. */
	public void say(String text) throws Exception {
		byte[] body = ("MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + text)
				.getBytes(StandardCharsets.UTF_8);
		// The length counts UTF-8 bytes, not chars. For "hello" it is 62 header bytes plus 5,
		// which gives 67.
		sb.send("MSG " + (trid++) + " N " + body.length + "\r\n" + new String(body, StandardCharsets.UTF_8), false);
	}

	/** Sends a raw NS command line (the trid is added). */
	public void send(String command) throws Exception {
		String[] t = command.split(" ", 2);
		// "ADC FL N=x" goes out as "ADC 12 FL N=x", with the trid after the command word.
		ns.send(t[0] + " " + (trid++) + (t.length > 1 ? " " + t[1] : ""), true);
	}

	/** Waits for a line that starts with {@code prefix} and returns it. */
	public String waitLine(final String prefix) throws InterruptedException {
		final String[] found = new String[1];
		Phone.waitFor(email + " to get " + prefix, new Phone.Check() {
			public boolean ok() {
				for (String s : lines) {
					if (s.startsWith(prefix)) {
						found[0] = s;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	public void signOut() throws Exception {
		ns.send("OUT", true);
		ns.socket.close();
		if (sb != null) {
			sb.socket.close();
		}
	}

	/**
	 * Lowercase hex of MD5 over US-ASCII, which matches the stub's own md5 for challenges made of
	 * digits.
	 */
	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.US_ASCII))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
