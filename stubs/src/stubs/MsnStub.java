/*
 * MsnStub: a local stand-in for the messenger servers, for development and tests only. It is an
 * MSNP10 notification server (NS), a switchboard (SB) and the HTTP gateway (update check, and the sign-in
 * ticket over HTTPS through a CONNECT tunnel, with the self-signed stubs/gateway.p12 for
 * gateway.example), all on 127.0.0.1; it never contacts another host. Accounts come from a data file
 * (stubs/accounts.txt); changes stay in memory while it runs. Every reply is computed from that state.
 *
 * Start (from the project root): java stubs/src/stubs/MsnStub.java [--version 1.0.1]
 *   [--accounts stubs/accounts.txt] [--ns 1863] [--sb 1864] [--http 18080] [--https 18443]
 *   (or compiled: java -cp <classes> stubs.MsnStub)
 * The app then needs -Djdk.net.hosts.file=stubs/hosts -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18443 -Djavax.net.ssl.trustStore=stubs/gateway.p12
 * -Djavax.net.ssl.trustStorePassword=changeit.
 * Tests: MsnStub stub = MsnStub.start("stubs/accounts.txt", null); ... stub.stop();
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class MsnStub {
    static final String CAPS = "268435492", PRODUCT_ID = "YOUR_PRODUCT_ID", PRODUCT_KEY = "YOUR_PRODUCT_KEY";
    static final List<String> STATES = Arrays.asList("NLN", "BSY", "IDL", "BRB", "AWY", "PHN", "LUN", "HDN");

    static final class Account {
        final String email, password;
        String nick, status = "FLN";
        int version = 1;
        final List<String> groups = new ArrayList<>();
        final Map<String, List<String>> fl = new LinkedHashMap<>(); // contact -> its group names
        final Set<String> al = new LinkedHashSet<>(), bl = new LinkedHashSet<>();
        Conn ns; // the NS connection while signed in
        Account(String email, String password, String nick) { this.email = email; this.password = password; this.nick = nick; }
    }

    static final class Board { final int id; final List<Conn> members = new ArrayList<>(); Board(int id) { this.id = id; } }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tickets = new HashMap<>(), sbCookies = new HashMap<>(); // -> e-mail
    final Map<String, Object[]> invites = new HashMap<>(); // cookie -> {Board, invitee e-mail}
    final Set<Conn> conns = new HashSet<>();
    final List<Thread> acceptors = new ArrayList<>();
    final List<String> received = new ArrayList<>();
    final Random random = new Random();
    final String latestVersion;
    int sbPort;
    ServerSocket nsSocket, sbSocket, tunnelSocket;
    HttpServer http;
    HttpsServer https;
    int nextBoard = 11752000;
    boolean stopped, verbose;

    private MsnStub(String latestVersion, int sbPort) { this.latestVersion = latestVersion; this.sbPort = sbPort; }

    // ---------------------------------------------------------------- API

    public static MsnStub start(String accountsFile, String latestVersion) throws IOException {
        return start(accountsFile, latestVersion, 1863, 1864, 18080, 18443);
    }

    /** On the given ports, the HTTPS tunnel on a free port. */
    public static MsnStub start(String accountsFile, String latestVersion, int nsPort, int sbPort, int httpPort) throws IOException {
        return start(accountsFile, latestVersion, nsPort, sbPort, httpPort, 0);
    }

    public static MsnStub start(String accountsFile, String latestVersion, int nsPort, int sbPort, int httpPort, int tunnelPort)
            throws IOException {
        MsnStub s = new MsnStub(latestVersion, sbPort);
        s.load(Paths.get(accountsFile));
        InetAddress lo = InetAddress.getLoopbackAddress();
        try {
            s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
            s.http.createContext("/Application/servlet/CheckUpdate", s::checkUpdate);
            s.http.start();
            s.https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(tls("stubs/gateway.p12", "changeit")));
            s.https.createContext("/Application/servlet/gp", s::ticket);
            s.https.start();
            s.tunnelSocket = s.listen(lo, tunnelPort, c -> thread(() -> s.tunnel(c, lo), true));
            s.nsSocket = s.listen(lo, nsPort, false);
            s.sbSocket = s.listen(lo, sbPort, true);
            s.sbPort = s.sbSocket.getLocalPort(); // port 0 takes any free port
        } catch (GeneralSecurityException e) {
            s.stop();
            throw new IOException(e);
        } catch (IOException e) { // a port in use: free the others
            s.stop();
            throw e;
        }
        return s;
    }

    /** Closes every socket; the ports are free again when this returns. */
    public void stop() {
        synchronized (this) { stopped = true; }
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        for (ServerSocket ss : new ServerSocket[] { nsSocket, sbSocket, tunnelSocket }) try { if (ss != null) ss.close(); } catch (IOException e) { }
        synchronized (this) { for (Conn c : new ArrayList<>(conns)) c.close(); }
        for (Thread t : acceptors) try { t.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** The ports it listens on (useful when started with port 0). */
    public int nsPort() { return nsSocket.getLocalPort(); }
    public int httpPort() { return http.getAddress().getPort(); }
    public int tunnelPort() { return tunnelSocket.getLocalPort(); }

    /** The account's status as the stub holds it: FLN while signed off (or signed in without a CHG yet). */
    public synchronized String status(String email) { Account a = accounts.get(email); return a == null ? null : a.status; }
    public synchronized boolean isSignedIn(String email) { Account a = accounts.get(email); return a != null && a.ns != null; }
    public synchronized String displayName(String email) { Account a = accounts.get(email); return a == null ? null : a.nick; }
    /** The lists owner keeps contact on: FL 1, AL 2, BL 4, RL 8. */
    public synchronized int lists(String owner, String contact) { return mask(accounts.get(owner), contact); }
    /** Every line received so far (NS and SB), e.g. "NS a@b: CHG 15 NLN 268435493". */
    public synchronized List<String> received() { return new ArrayList<>(received); }

    public static void main(String[] args) throws IOException {
        String file = "stubs/accounts.txt", version = null;
        int ns = 1863, sb = 1864, http = 18080, tunnel = 18443;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--version": version = args[i + 1]; break;
                case "--accounts": file = args[i + 1]; break;
                case "--ns": ns = Integer.parseInt(args[i + 1]); break;
                case "--sb": sb = Integer.parseInt(args[i + 1]); break;
                case "--http": http = Integer.parseInt(args[i + 1]); break;
                case "--https": tunnel = Integer.parseInt(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        MsnStub s = start(file, version, ns, sb, http, tunnel);
        s.verbose = true;
        System.out.println("MsnStub: NS 127.0.0.1:" + ns + ", SB 127.0.0.1:" + sb + ", HTTP proxy 127.0.0.1:" + http
                + ", HTTPS proxy 127.0.0.1:" + tunnel + ", accounts " + s.accounts.keySet() + ", update version " + version);
    }

    // ---------------------------------------------------------------- accounts file

    private void load(Path file) throws IOException {
        for (String raw : Files.readAllLines(file, UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f.length != 7) throw new IllegalArgumentException("accounts line needs 7 fields: " + raw);
            Account a = new Account(f[0].trim(), f[1].trim(), f[2].trim());
            a.groups.addAll(items(f[3]));
            for (String e : items(f[4])) {
                String[] p = e.split("/");
                a.fl.put(p[0], new ArrayList<>(Arrays.asList(p).subList(1, p.length)));
            }
            a.al.addAll(items(f[5]));
            a.bl.addAll(items(f[6]));
            accounts.put(a.email, a);
        }
    }

    private static List<String> items(String field) {
        List<String> r = new ArrayList<>();
        for (String s : field.split(",")) if (!s.trim().isEmpty()) r.add(s.trim());
        return r;
    }

    // ---------------------------------------------------------------- state helpers

    private int mask(Account a, String e) {
        if (a == null) return 0;
        Account other = accounts.get(e);
        return (a.fl.containsKey(e) ? 1 : 0) | (a.al.contains(e) ? 2 : 0) | (a.bl.contains(e) ? 4 : 0)
                | (other != null && other.fl.containsKey(a.email) ? 8 : 0);
    }

    private String nick(String e) { Account a = accounts.get(e); return a == null ? e : a.nick; }

    /** u's status as w sees it: FLN when u is signed off, hidden, or has w on its block list. */
    private static String seen(Account u, Account w) {
        return u.ns == null || u.status.equals("HDN") || u.bl.contains(w.email) ? "FLN" : u.status;
    }

    /** Tells w (if signed in and u is on w's FL) how u looks now. */
    private void show(Account u, Account w) {
        if (u == null || w == null || w.ns == null || !w.ns.told || !w.fl.containsKey(u.email)) return;
        String s = seen(u, w);
        w.ns.send(s.equals("FLN") ? "FLN " + u.email : "NLN " + s + " " + u.email + " " + enc(u.nick) + " " + CAPS);
    }

    private void broadcast(Account u) { for (Account w : accounts.values()) show(u, w); }

    private static String uuid(String seed) { return UUID.nameUUIDFromBytes(seed.getBytes(UTF_8)).toString(); }
    private static String gid(Account a, String group) { return uuid(a.email + "/group/" + group); }
    private static String guid(Account a, String contact) { return uuid(a.email + "/contact/" + contact); }

    private String hex(int bytes) { byte[] b = new byte[bytes]; random.nextBytes(b); return HexFormat.of().formatHex(b); }

    private String digits(int n) { StringBuilder b = new StringBuilder(); while (b.length() < n) b.append(random.nextInt(10)); return b.toString(); }

    static String md5(String s) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** URL-encodes UTF-8 as the MSN names are sent (a space is %20). */
    static String enc(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(UTF_8)) {
            int c = x & 0xff;
            if (c < 128 && (Character.isLetterOrDigit(c) || "-_.@~".indexOf(c) >= 0)) b.append((char) c);
            else b.append('%').append(HexFormat.of().withUpperCase().toHexDigits((byte) c));
        }
        return b.toString();
    }

    static String dec(String s) {
        byte[] in = s.getBytes(UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length) {
                try { out.write(Integer.parseInt(new String(in, i + 1, 2, UTF_8), 16)); i += 2; continue; }
                catch (NumberFormatException e) { }
            }
            out.write(in[i]);
        }
        return out.toString(UTF_8);
    }

    private static String arg(String[] t, int i) { return i < t.length ? t[i] : ""; }

    // ---------------------------------------------------------------- sockets

    private interface Accepted { void take(Socket s) throws IOException; }

    private ServerSocket listen(InetAddress lo, int port, Accepted accepted) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(lo, port));
        acceptors.add(thread(() -> {
            try {
                while (true) accepted.take(ss.accept());
            } catch (IOException e) { } // closed by stop()
        }, false));
        return ss;
    }

    private ServerSocket listen(InetAddress lo, int port, boolean sb) throws IOException {
        return listen(lo, port, c -> serve(c, sb));
    }

    /** An NS or SB connection: served on a thread of its own until it closes. */
    private void serve(Socket s, boolean sb) throws IOException {
        Conn c = new Conn(s, sb);
        synchronized (this) { if (stopped) { s.close(); return; } conns.add(c); }
        thread(c, true);
    }

    private static SSLContext tls(String keyStore, String password) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keyStore))) { ks.load(in, password.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The HTTPS proxy: answers CONNECT and then passes the bytes both ways to the HTTPS server. */
    private void tunnel(Socket s, InetAddress lo) {
        try (Socket client = s; Socket server = new Socket(lo, https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            int x, end = 0; // reads the request up to its blank line
            while (end < 4 && (x = in.read()) != -1) end = x == (end % 2 == 0 ? '\r' : '\n') ? end + 1 : 0;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            thread(() -> pipe(server, client), true);
            pipe(client, server);
        } catch (IOException e) { }
    }

    private static void pipe(Socket from, Socket to) {
        try { from.getInputStream().transferTo(to.getOutputStream()); to.shutdownOutput(); } catch (IOException e) { }
    }

    private static Thread thread(Runnable r, boolean daemon) { Thread t = new Thread(r, "MsnStub"); t.setDaemon(daemon); t.start(); return t; }

    final class Conn implements Runnable {
        final Socket socket; final boolean sb; final InputStream in; final OutputStream out;
        Account acct; String login, challenge; boolean told; Board board;

        Conn(Socket socket, boolean sb) throws IOException {
            this.socket = socket; this.sb = sb;
            in = new BufferedInputStream(socket.getInputStream()); out = socket.getOutputStream();
        }

        public void run() {
            try {
                String line;
                while ((line = readLine()) != null) {
                    String[] t = line.split(" ");
                    // QRY and MSG carry a payload whose byte length is t[3]
                    byte[] payload = t[0].equals("QRY") || t[0].equals("MSG") ? in.readNBytes(Integer.parseInt(arg(t, 3))) : null;
                    synchronized (MsnStub.this) {
                        String who = acct != null ? acct.email : login != null ? login : "?";
                        if (received.size() == 10000) received.remove(0); // keeps the last 10000
                        received.add((sb ? "SB " : "NS ") + who + ": " + line);
                        if (verbose) System.out.println((sb ? "SB " : "NS ") + who + ": " + line);
                        if (sb) switchboard(this, t, payload); else notification(this, t, payload);
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (verbose && !socket.isClosed()) System.out.println("MsnStub: " + e);
            } finally {
                closed(this);
            }
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int x;
            while ((x = in.read()) != -1 && x != '\n') b.write(x);
            if (x == -1 && b.size() == 0) return null;
            String s = b.toString(UTF_8);
            return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        }

        void send(String line) { write((line + "\r\n").getBytes(UTF_8)); }

        synchronized void write(byte[] b) {
            try { out.write(b); out.flush(); } catch (IOException e) { close(); }
        }

        void close() { try { socket.close(); } catch (IOException e) { } }
    }

    private synchronized void closed(Conn c) {
        c.close();
        if (!conns.remove(c)) return;
        Account a = c.acct;
        if (!c.sb && a != null && a.ns == c) {
            a.ns = null;
            a.status = "FLN";
            broadcast(a);
        }
        if (c.board != null) {
            c.board.members.remove(c);
            for (Conn m : c.board.members) m.send("BYE " + a.email);
            c.board = null;
        }
    }

    // ---------------------------------------------------------------- notification server

    private void notification(Conn c, String[] t, byte[] payload) {
        String cmd = t[0], tr = arg(t, 1);
        Account a = c.acct;
        if (a == null && !cmd.equals("VER") && !cmd.equals("CVR") && !cmd.equals("USR")) return; // needs sign-in
        switch (cmd) {
            case "VER":
                c.send(Arrays.asList(t).contains("MSNP10") ? "VER " + tr + " MSNP10 CVR0" : "VER " + tr + " 0");
                break;
            case "CVR":
                c.send("CVR " + tr + " 6.0.0602 6.0.0602 6.0.0268 http://gateway.example/ http://gateway.example/");
                break;
            case "USR":
                if (a == null && arg(t, 2).equals("TWN") && arg(t, 3).equals("I")) {
                    c.login = arg(t, 4);
                    c.send("USR " + tr + " TWN S lc=1033,id=507,tw=40,fs=1,ru=http%3A%2F%2Fmessenger%2Emsn%2Ecom,ct="
                            + System.currentTimeMillis() / 1000 + ",kpp=1,kv=5,ver=2.1.0173.1,tpf=" + hex(16));
                } else if (a == null && arg(t, 3).equals("S") && c.login != null && c.login.equals(tickets.remove(arg(t, 4)))) {
                    signIn(c, accounts.get(c.login), tr);
                } else {
                    c.send("911 " + tr);
                }
                break;
            case "QRY":
                if (c.challenge != null && arg(t, 2).equals(PRODUCT_ID) && md5(c.challenge + PRODUCT_KEY).equals(new String(payload, UTF_8))) {
                    c.challenge = null;
                    c.send("QRY " + tr);
                } else {
                    c.send("540 " + tr);
                    c.close();
                }
                break;
            case "SYN": sync(c, a, tr); break;
            case "CHG":
                if (!STATES.contains(arg(t, 2))) { c.send("201 " + tr); break; }
                a.status = t[2];
                c.send("CHG " + tr + " " + t[2] + " " + arg(t, 3));
                if (!c.told) { // the contacts already online, once per sign-in
                    c.told = true;
                    for (String e : a.fl.keySet()) {
                        Account b = accounts.get(e);
                        if (b != null && !seen(b, a).equals("FLN")) c.send("ILN " + tr + " " + seen(b, a) + " " + e + " " + enc(b.nick) + " " + CAPS);
                    }
                }
                broadcast(a);
                break;
            case "PRP":
                if (!arg(t, 2).equals("MFN") || arg(t, 3).isEmpty()) { c.send("201 " + tr); break; }
                a.nick = dec(t[3]);
                c.send("PRP " + tr + " MFN " + enc(a.nick));
                broadcast(a);
                break;
            case "ADC": addContact(c, a, tr, arg(t, 2), arg(t, 3).replaceFirst("^N=", "")); break;
            case "REM": removeContact(c, a, tr, arg(t, 2), arg(t, 3)); break;
            // The stub always answers PNG with QNG 50. The real notification server gave its own
            // count of seconds until the next PNG was due.
            case "PNG": c.send("QNG 50"); break;
            case "XFR":
                if (!arg(t, 2).equals("SB")) { c.send("201 " + tr); break; }
                String cookie = digits(8) + "." + digits(10) + "." + digits(5);
                sbCookies.put(cookie, a.email);
                c.send("XFR " + tr + " SB 127.0.0.1:" + sbPort + " CKI " + cookie);
                break;
            case "OUT": c.close(); break;
            default: // not part of what the client sends: ignored
        }
    }

    private void signIn(Conn c, Account a, String tr) {
        if (a.ns != null) { a.ns.send("OUT OTH"); a.ns.close(); }
        a.ns = c;
        a.status = "FLN";
        c.acct = a;
        c.challenge = digits(20);
        c.send("USR " + tr + " OK " + a.email + " 1 0");
        c.send("CHL 0 " + c.challenge);
    }

    /**
     * The list and settings version numbers the client sends with SYN are ignored here, and the
     * full lists are always sent. The real MSNP10 server answered a SYN whose version already
     * matched with the SYN line alone and no lists.
     */
    private void sync(Conn c, Account a, String tr) {
        Set<String> all = new LinkedHashSet<>(a.fl.keySet());
        all.addAll(a.al);
        all.addAll(a.bl);
        for (Account o : accounts.values()) if (o.fl.containsKey(a.email)) all.add(o.email);
        c.send("SYN " + tr + " " + a.version + " " + a.version + " " + all.size() + " " + a.groups.size());
        // GTC A and BLP AL are fixed here for every account. The real server sent each account's
        // own privacy settings.
        c.send("GTC A");
        c.send("BLP AL");
        c.send("PRP MFN " + enc(a.nick));
        for (String g : a.groups) c.send("LSG " + enc(g) + " " + gid(a, g));
        for (String e : all) {
            StringBuilder l = new StringBuilder("LST N=" + e + " F=" + enc(nick(e)));
            List<String> groups = a.fl.get(e);
            if (groups != null) l.append(" C=").append(guid(a, e));
            l.append(' ').append(mask(a, e));
            if (groups != null && !groups.isEmpty()) {
                StringJoiner ids = new StringJoiner(",", " ", "");
                for (String g : groups) ids.add(gid(a, g));
                l.append(ids);
            }
            c.send(l.toString());
        }
    }

    private void addContact(Conn c, Account a, String tr, String list, String e) {
        Account b = accounts.get(e);
        if (e.isEmpty() || !Arrays.asList("FL", "AL", "BL").contains(list)) { c.send("201 " + tr); return; }
        if (list.equals("FL")) {
            if (a.fl.containsKey(e)) { c.send("215 " + tr); return; }
            a.fl.put(e, new ArrayList<>());
            a.version++;
            c.send("ADC " + tr + " FL N=" + e + " F=" + enc(nick(e)) + " C=" + guid(a, e));
            show(b, a);
            if (b != null && b.ns != null && !b.bl.contains(a.email)) b.ns.send("ADC 0 RL N=" + a.email + " F=" + enc(a.nick));
            return;
        }
        (list.equals("AL") ? a.al : a.bl).add(e);
        a.version++;
        c.send("ADC " + tr + " " + list + " N=" + e);
        show(a, b);
    }

    private void removeContact(Conn c, Account a, String tr, String list, String id) {
        String e = id;
        if (list.equals("FL")) {
            e = null;
            for (String x : a.fl.keySet()) if (guid(a, x).equals(id)) e = x;
            if (e == null) { c.send("216 " + tr); return; }
            a.fl.remove(e);
        } else if (list.equals("AL") || list.equals("BL")) {
            (list.equals("AL") ? a.al : a.bl).remove(e);
        } else { c.send("201 " + tr); return; }
        a.version++;
        c.send("REM " + tr + " " + list + " " + id);
        if (!list.equals("FL")) show(a, accounts.get(e));
    }

    // ---------------------------------------------------------------- switchboard

    private void switchboard(Conn c, String[] t, byte[] payload) {
        String cmd = t[0], tr = arg(t, 1);
        Board b = c.board;
        switch (cmd) {
            case "USR": // caller: USR T login cookie
                if (b == null && arg(t, 2).equals(sbCookies.remove(arg(t, 3)))) {
                    c.acct = accounts.get(t[2]);
                    c.board = new Board(nextBoard++);
                    c.board.members.add(c);
                    c.send("USR " + tr + " OK " + c.acct.email + " " + enc(c.acct.nick));
                } else { c.send("911 " + tr); c.close(); }
                break;
            case "ANS": { // invitee: ANS T login cookie sessid
                Object[] inv = invites.remove(arg(t, 3));
                if (b != null || inv == null || !inv[1].equals(arg(t, 2)) || !arg(t, 4).equals(String.valueOf(((Board) inv[0]).id))) {
                    c.send("911 " + tr); c.close(); break;
                }
                Board joined = (Board) inv[0];
                c.acct = accounts.get(t[2]);
                int i = 0, n = joined.members.size();
                for (Conn m : joined.members) c.send("IRO " + tr + " " + ++i + " " + n + " " + m.acct.email + " " + enc(m.acct.nick));
                c.send("ANS " + tr + " OK");
                for (Conn m : joined.members) m.send("JOI " + c.acct.email + " " + enc(c.acct.nick));
                joined.members.add(c);
                c.board = joined;
                break;
            }
            case "CAL": {
                if (b == null) break;
                Account to = accounts.get(arg(t, 2));
                boolean in = false;
                for (Conn m : b.members) in |= m.acct == to;
                if (in) { c.send("215 " + tr); break; }
                if (to == null || seen(to, c.acct).equals("FLN")) { c.send("217 " + tr); break; } // offline, hidden, or blocks the caller
                String cookie = digits(9) + "." + digits(9);
                invites.put(cookie, new Object[] { b, to.email });
                c.send("CAL " + tr + " RINGING " + b.id);
                to.ns.send("RNG " + b.id + " 127.0.0.1:" + sbPort + " CKI " + cookie + " " + c.acct.email + " " + enc(c.acct.nick));
                break;
            }
            // The acknowledgement type in t[2] is ignored, and the sender never gets an ACK or NAK
            // back. The real switchboard acknowledged A and D messages.
            case "MSG": // MSG T N|A|D length, then the payload, to every other participant
                if (b == null) break;
                byte[] head = ("MSG " + c.acct.email + " " + enc(c.acct.nick) + " " + payload.length + "\r\n").getBytes(UTF_8);
                byte[] all = Arrays.copyOf(head, head.length + payload.length);
                System.arraycopy(payload, 0, all, head.length, payload.length);
                for (Conn m : b.members) if (m != c) m.write(all);
                break;
            case "OUT": c.close(); break;
            default: // not part of what the client sends: ignored
        }
    }

    // ---------------------------------------------------------------- HTTP gateway (reached as a proxy; the ticket over HTTPS)

    /** Ticket servlet: Authorization1 "sign-in=<login>,pwd=<password>,"; the ticket is Xcome-Mtkt1 + Xcome-Mtkt2. */
    private void ticket(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization1"));
        String login = field(auth, "sign-in="), pwd = field(auth, "pwd="), t1 = "";
        synchronized (this) {
            Account a = accounts.get(login);
            if (a != null && a.password.equals(pwd)) {
                t1 = "t=" + hex(12);
                String t2 = "&p=" + hex(12);
                tickets.put(t1 + t2, login);
                ex.getResponseHeaders().set("Xcome-Mtkt2", t2);
            }
            received.add("HTTPS " + ex.getRequestMethod() + " " + ex.getRequestURI() + " sign-in=" + login + (t1.isEmpty() ? " refused" : " ticket"));
        }
        ex.getResponseHeaders().set("Xcome-Mtkt1", t1);
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private static String field(String s, String key) {
        int i = s.indexOf(key);
        if (i < 0) return "";
        int end = s.indexOf(',', i);
        return s.substring(i + key.length(), end < 0 ? s.length() : end);
    }

    /** Update check: XCome_Result is a download URL when XCome_Version is older than latestVersion. */
    private void checkUpdate(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String v = ex.getRequestHeaders().getFirst("XCome_Version");
        boolean old = latestVersion != null && v != null && compare(v, latestVersion) < 0;
        synchronized (this) { received.add("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI() + " version=" + v); }
        ex.getResponseHeaders().set("XCome_Result", old ? "http://gateway.example/download/MSN_" + latestVersion + ".jad" : "OK");
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    static int compare(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) { try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; } }
}
