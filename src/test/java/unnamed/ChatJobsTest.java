package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import stubs.MsnStub;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The chat jobs through the app as MsnMIDlet starts it: Alice signs in on the phone,
 * Bob and Carol are peers over raw MSNP. The jobs run in this order on one sign-in, each from the
 * contact list (15): Conversations unblocks Carol, whom the group chat then invites.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatJobsTest {
	static Peer bob, carol;

	@BeforeClass
	public static void signIn() throws Exception {
		Phone.start();
		Phone.signIn("alice@example.com", "alice1");
		bob = new Peer("bob@example.com", "bob1");
		carol = new Peer("carol@example.com", "carol1");
		waitOnline("bob@example.com");
		waitOnline("carol@example.com");
	}

	@Test
	public void a_opensAChat() throws Exception {
		// Menu -> Send message: an address and a message
		Phone.waitScreen(15);
		Phone.menu('\u00b8');
		GameScreen g = Phone.app().gameScreen;
		g.textField.setString("bob@example.com");
		g.valueField.setString("note for bob");
		Phone.command(g.sendCommand);
		InputForm chat = waitChat();
		assertEquals("[Bob Jones]", chat.getTitle());
		waitMessage(bob, "alice@example.com", "note for bob");
		assertEquals("\u0001Alice Smith said:", history().elementAt(0));
		assertEquals("note for bob", history().elementAt(1));
		back();
		// FIRE (Chat) on the contact: the same chat
		chat = openChat("bob@example.com");
		assertEquals("[Bob Jones]", chat.getTitle());
		assertEquals("note for bob", history().elementAt(1));
		back();
	}

	@Test
	public void b_sendsAMessage() throws Exception {
		InputForm chat = openChat("bob@example.com");
		int sent = sent("alice@example.com");
		chatKey('H'); // empty: not sent
		chat.setText("hello bobby");
		chatKey('\u000f');
		chatKey('\u000f'); // Clear deletes the typed text, a character a press
		assertEquals("hello bob", chat.getText());
		chatKey('H');
		waitMessage(bob, "alice@example.com", "hello bob");
		assertEquals(sent + 1, sent("alice@example.com"));
		assertEquals("", chat.getText());
		Vector h = history();
		assertEquals("\u0001Alice Smith said:", h.elementAt(h.size() - 2));
		assertEquals("hello bob", h.elementAt(h.size() - 1));
		back();
	}

	@Test
	public void c_receivesMessages() throws Exception {
		openChat("bob@example.com");
		final ContactEntry chat = shownChat();
		bob.say("hi alice");
		waitHistory("hi alice");
		assertEquals("\u0001Bob Jones said:", history().elementAt(history().size() - 2));
		assertFalse(chat.unread);
		back();
		// not shown: unread, the title bar blinks, sound and vibration as the preferences say
		AccountStore.soundSetting = 1; // Sound on
		AccountStore.vibrateSetting = 1; // Vibrate on
		GameScreen.soundPlayer = new SoundPlayer();
		final Vector vibrations = spyVibrations();
		bob.say("still there?");
		Phone.waitFor("unread", new Phone.Check() {
			public boolean ok() {
				return chat.unread && Phone.app().gameScreen.unreadIndicator && vibrations.size() == 1;
			}
		});
		assertEquals(new Integer(500), vibrations.elementAt(0));
		assertNotNull(Phone.get(GameScreen.soundPlayer, "thread"));
		AccountStore.soundSetting = 0;
		AccountStore.vibrateSetting = 0;
		GameScreen.soundPlayer = new SoundPlayer();
		bob.say("hello?");
		Phone.waitFor("hello?", new Phone.Check() {
			public boolean ok() {
				Vector h = ((Vector[]) Phone.get(Phone.app(), "slotLines"))[slotOf(chat)];
				return h.lastElement().equals("hello?");
			}
		});
		settle();
		assertNull(Phone.get(GameScreen.soundPlayer, "thread"));
		assertEquals(1, vibrations.size());
		openChat("bob@example.com");
		assertFalse(chat.unread);
		assertEquals("still there?", history().elementAt(history().size() - 3));
		// to a contact who went offline, and to a blocked one: the code's notices
		bob.signOut();
		Phone.waitFor("Bob offline and his switchboard gone", new Phone.Check() {
			public boolean ok() {
				return MsnClient.getStatusOf("bob@example.com") == 2 && MsnClient.findSessionByContact(chat) == null;
			}
		});
		InputForm f = (InputForm) Phone.shown();
		f.setText("are you gone?");
		chatKey('H');
		waitHistory("The message could not be delivered to all recipients.");
		bob = new Peer("bob@example.com", "bob1");
		bob.call("alice@example.com"); // back again, on a switchboard of his: RNG -> ANS
		bob.say("back again");
		waitHistory("\u0001Bob Jones said: back again");
		back();
		openChat("carol@example.com");
		((InputForm) Phone.shown()).setText("hi carol");
		chatKey('H');
		waitHistory("Carol White has been blocked.");
		back();
	}

	@Test
	public void d_emoticons() throws Exception {
		openChat("bob@example.com");
		((InputForm) Phone.shown()).setText("look ");
		chatKey('\u0010');
		Phone.waitFor("the emoticon grid", new Phone.Check() {
			public boolean ok() {
				return Phone.shown() == Phone.app().gameScreen && Phone.app().gameScreen.gridMode;
			}
		});
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.DOWN); // the second cell of the second row
		Phone.menu('\u0017');
		InputForm chat = waitChat();
		String text = emoticonAt(GameScreen.gridCols + 1);
		assertEquals("look " + text, chat.getText());
		chatKey('H');
		waitMessage(bob, "alice@example.com", "look " + text);
		bob.say("(h) and ;)");
		waitHistory("\uffff and \uffff");
		// drawn as icons: code, column and line of each
		Vector icons = ((Vector[]) Phone.get(Phone.app(), "slotIcons"))[slotOf(shownChat())];
		int line = history().size() - 1;
		assertEquals(new Integer(line << 16 | 0 << 8 | 5), icons.elementAt(icons.size() - 2));
		assertEquals(new Integer(line << 16 | 6 << 8 | 2), icons.elementAt(icons.size() - 1));
		assertEquals(new Integer((line - 2) << 16 | 5 << 8 | GameScreen.gridCols + 1), icons.elementAt(icons.size() - 3));
		back();
	}

	@Test
	public void e_conversations() throws Exception {
		Phone.waitScreen(15);
		Phone.key(Phone.LEFT); // one view left of Online: Conversations
		Phone.waitScreen(26);
		assertEquals("[[Bob Jones], [Carol White]]", list("items"));
		bob.say("ping");
		Phone.waitFor("the unread icon", new Phone.Check() {
			public boolean ok() {
				Vector bobChat = ((Vector[]) Phone.get(Phone.app(), "slotLines"))[0];
				return bobChat.lastElement().equals("ping") && list("icons").equals("[" + (30 | 0x10000) + ", 10]");
			}
		});
		settle();
		Phone.key(Phone.FIRE); // Open
		waitChat();
		assertEquals("ping", history().lastElement());
		assertFalse(shownChat().unread);
		chatKey('^'); // Back: to the view it came from
		Phone.waitScreen(26);
		assertEquals("[10, 10]", list("icons")); // single chats, read
		select(1);
		Phone.key(Phone.RIGHT_SOFT); // Info
		Phone.waitScreen(27);
		assertEquals("carol@example.com", ((String[]) Phone.get(Phone.get(Phone.app(), "listView"), "items"))[3]);
		Phone.key(Phone.RIGHT_SOFT); // Back
		Phone.waitScreen(26);
		Phone.menu('\u00d3'); // Block/Unblock: Carol, whom Alice blocks
		Phone.waitScreen(49);
		assertEquals("[Carol White]", list("items"));
		menu('\u00d6');
		Phone.waitAlert(990);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("Carol unblocked", new Phone.Check() {
			public boolean ok() {
				return (Phone.stub.lists("alice@example.com", "carol@example.com") & 4) == 0 && !MsnClient.isBlocked("carol@example.com");
			}
		});
		Phone.waitAlert(992);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitScreen(49);
		Phone.key(Phone.RIGHT_SOFT); // Back
		Phone.waitScreen(26);
		Phone.key(Phone.RIGHT); // Conversations -> Online
		Phone.waitScreen(15);
	}

	@Test
	public void f_groupChat() throws Exception {
		openChat("bob@example.com");
		final ContactEntry group = shownChat();
		invite("carol@example.com");
		waitHistory("Carol White joined the conversation.");
		((InputForm) Phone.shown()).setText("hi both");
		chatKey('H');
		waitMessage(bob, "alice@example.com", "hi both");
		waitMessage(carol, "alice@example.com", "hi both");
		carol.say("hi from carol");
		waitHistory("\u0001Carol White said: hi from carol");
		back();
		// Conversations: the group icon; Info steps through the participants
		Phone.key(Phone.LEFT);
		Phone.waitScreen(26);
		assertEquals("[Bob Jones, Carol White]", ((String[]) Phone.get(Phone.get(Phone.app(), "listView"), "items"))[0]);
		select(0);
		Phone.key(Phone.FIRE); // Open: read now
		waitChat();
		chatKey('^');
		Phone.waitScreen(26);
		assertEquals(25, ((int[]) Phone.get(Phone.get(Phone.app(), "listView"), "icons"))[0]);
		Phone.key(Phone.RIGHT_SOFT); // Info
		Phone.waitScreen(27);
		assertEquals("bob@example.com", ((String[]) Phone.get(Phone.get(Phone.app(), "listView"), "items"))[3]);
		Phone.key(Phone.RIGHT);
		assertEquals("carol@example.com", ((String[]) Phone.get(Phone.get(Phone.app(), "listView"), "items"))[3]);
		Phone.key(Phone.LEFT);
		assertEquals("bob@example.com", ((String[]) Phone.get(Phone.get(Phone.app(), "listView"), "items"))[3]);
		Phone.key(Phone.RIGHT_SOFT); // Back
		Phone.waitScreen(26);
		Phone.key(Phone.RIGHT);
		Phone.waitScreen(15);
		// a participant leaves
		carol.signOut();
		Phone.waitFor("the has-left line", new Phone.Check() {
			public boolean ok() {
				return joined(((Vector[]) Phone.get(Phone.app(), "slotLines"))[slotOf(group)])
						.endsWith("Carol White has left the conversation.");
			}
		});
		carol = new Peer("carol@example.com", "carol1");
		waitOnline("carol@example.com");
		// the socket limit: a new chat while no more sockets open -> 44, then the group chat to close (45)
		openChat("bob@example.com");
		invite("carol@example.com");
		waitHistory("Carol White joined the conversation.");
		back();
		switchboards(false);
		openChat("bob@example.com");
		Phone.waitScreen(44);
		Phone.key(Phone.RIGHT_SOFT); // OK
		Phone.waitScreen(45);
		assertEquals("[[Bob Jones, Carol White]]", list("items"));
		switchboards(true);
		menu('\u00aa'); // Close
		final ContactEntry chat = shownChat();
		assertTrue(chat != group);
		carol.waitLine("BYE alice@example.com"); // the group's switchboard got OUT
		Phone.waitFor("the new chat connected", new Phone.Check() {
			public boolean ok() {
				return chat.getMembers().contains("bob@example.com");
			}
		});
		back();
	}

	@Test
	public void g_closesAChat() throws Exception {
		// Menu -> Close chat, in the chat with Bob that has a switchboard
		Phone.key(Phone.LEFT);
		Phone.waitScreen(26);
		assertEquals("[[Bob Jones], [Carol White], [Bob Jones]]", list("items"));
		select(2);
		Phone.key(Phone.FIRE);
		waitChat();
		final int byes = count(bob, "BYE alice@example.com");
		chatKey('\u0013');
		Phone.waitAlert(996);
		Phone.key(Phone.LEFT_SOFT); // OK
		Phone.waitFor("Alice's OUT", new Phone.Check() {
			public boolean ok() {
				return count(bob, "BYE alice@example.com") == byes + 1;
			}
		});
		Phone.waitScreen(26); // back on the view it came from
		assertEquals("[[Bob Jones], [Carol White]]", list("items"));
		// Close on Conversations, in the chat Carol starts again
		carol.call("alice@example.com");
		carol.say("knock knock");
		Phone.waitFor("knock knock", new Phone.Check() {
			public boolean ok() {
				return joined(((Vector[]) Phone.get(Phone.app(), "slotLines"))[1]).endsWith("knock knock");
			}
		});
		settle();
		select(1);
		Phone.menu('\u00cc');
		Phone.waitAlert(996);
		Phone.key(Phone.LEFT_SOFT);
		carol.waitLine("BYE alice@example.com");
		Phone.waitScreen(26);
		assertEquals("[[Bob Jones]]", list("items"));
		// Carol again: a new conversation, unread
		final int joins = count(carol, "JOI alice@example.com Alice%20Smith");
		carol.call("alice@example.com");
		Phone.waitFor("Alice to join", new Phone.Check() { // Peer.call also takes the JOI of the last call
			public boolean ok() {
				return count(carol, "JOI alice@example.com Alice%20Smith") > joins;
			}
		});
		carol.say("me again");
		Phone.waitFor("a new chat", new Phone.Check() {
			public boolean ok() {
				return list("items").equals("[[Bob Jones], [Carol White]]") && list("icons").endsWith(", " + (30 | 0x10000) + "]");
			}
		});
	}

	/** Lets the app finish the event of a message that just came: it redraws the screen after the history. */
	static void settle() throws InterruptedException {
		Thread.sleep(300);
	}

	static int count(Peer peer, String line) {
		int n = 0;
		for (String s : peer.lines) {
			if (s.equals(line)) {
				n++;
			}
		}
		return n;
	}

	static void invite(String email) throws InterruptedException {
		chatKey('\u0011');
		Phone.waitScreen(21);
		select(contacts().indexOf(email));
		menu('\u007f');
		waitChat();
	}

	/** Closes or opens again the stub's switchboard port: the phone can't or can open another socket. */
	static void switchboards(boolean open) throws Exception {
		Field socket = MsnStub.class.getDeclaredField("sbSocket");
		socket.setAccessible(true);
		if (open) {
			Field port = MsnStub.class.getDeclaredField("sbPort");
			port.setAccessible(true);
			Method listen = MsnStub.class.getDeclaredMethod("listen", InetAddress.class, int.class, boolean.class);
			listen.setAccessible(true);
			socket.set(Phone.stub, listen.invoke(Phone.stub, InetAddress.getLoopbackAddress(), port.get(Phone.stub), true));
		} else {
			((ServerSocket) socket.get(Phone.stub)).close();
		}
	}

	/** Chooses a menu command, once the screen offers it (some come with the list's first paint). */
	static void menu(final char c) throws InterruptedException {
		Phone.waitFor("menu command " + (int) c, new Phone.Check() {
			public boolean ok() {
				Phone.menu(c);
				return true;
			}
		});
	}

	/** A ListBox array of the shown list, as text. */
	static String list(String field) {
		Object a = Phone.get(Phone.get(Phone.app(), "listView"), field);
		return a instanceof int[] ? java.util.Arrays.toString((int[]) a) : java.util.Arrays.toString((Object[]) a);
	}

	/** Moves the list's selection with UP/DOWN as the user does. */
	static void select(int row) {
		for (int i = 0; i < 20 && selected() != row; i++) {
			Phone.key(selected() < row ? Phone.DOWN : Phone.UP);
		}
		assertEquals(row, selected());
	}

	static int selected() {
		return ((ListBox) Phone.get(Phone.app(), "listView")).getSelectedIndex();
	}

	static String emoticonAt(int cell) {
		return MsnController.emoticonTexts[MsnController.emoticonOrder[cell]];
	}

	static ContactEntry shownChat() {
		return ((ContactEntry[]) Phone.get(Phone.app(), "slotEntries"))[((Integer) Phone.get(Phone.app(), "activeSlot")).intValue()];
	}

	static int slotOf(ContactEntry chat) {
		ContactEntry[] e = (ContactEntry[]) Phone.get(Phone.app(), "slotEntries");
		for (int i = 0; i < e.length; i++) {
			if (e[i] == chat) {
				return i;
			}
		}
		return -1;
	}

	static void waitHistory(final String last) throws InterruptedException {
		Phone.waitFor(last, new Phone.Check() {
			public boolean ok() {
				return history() != null && joined(history()).endsWith(last);
			}
		});
	}

	/** The lines of a history joined again where the wrapping broke them. */
	static String joined(Vector lines) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			b.append(i == 0 ? "" : " ").append(lines.elementAt(i));
		}
		return b.toString();
	}

	/** Records the durations the phone is asked to vibrate. */
	static Vector spyVibrations() {
		final Vector v = new Vector();
		final Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) throws Throwable {
						if (m.getName().equals("vibrate")) {
							v.addElement(a[0]);
						}
						return m.invoke(device, a);
					}
				}));
		return v;
	}

	static void waitOnline(final String email) throws InterruptedException {
		Phone.waitFor(email + " online in the list", new Phone.Check() {
			public boolean ok() {
				return Phone.screen() == 15 && MsnClient.getStatusOf(email) != 2 && contacts().indexOf(email) >= 0;
			}
		});
	}

	/** Waits for the peer to get a plain-text message from {@code from} that reads {@code text}. */
	static void waitMessage(final Peer to, final String from, final String text) throws InterruptedException {
		Phone.waitFor(text, new Phone.Check() {
			public boolean ok() {
				for (String s : to.lines) {
					if (s.startsWith("MSG " + from + " ") && s.endsWith("\r\n\r\n" + text)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** How many MSG lines the user sent to switchboards so far. */
	static int sent(String email) {
		int n = 0;
		for (String s : Phone.stub.received()) {
			if (s.startsWith("SB " + email + ": MSG ")) {
				n++;
			}
		}
		return n;
	}

	static Vector contacts() {
		return (Vector) Phone.get(Phone.app(), "listItems");
	}

	/** On the contact list: selects the contact and presses FIRE (Chat). */
	static InputForm openChat(String email) throws Exception {
		Phone.waitScreen(15);
		select(contacts().indexOf(email));
		Phone.key(Phone.FIRE);
		return waitChat();
	}

	static InputForm waitChat() throws InterruptedException {
		Phone.waitFor("the chat screen", new Phone.Check() {
			public boolean ok() {
				return Phone.shown() instanceof InputForm && Phone.screen() == 20;
			}
		});
		return (InputForm) Phone.shown();
	}

	/** The chat's Back: to the contact list. */
	static void back() throws InterruptedException {
		chatKey('^');
		Phone.waitScreen(15);
	}

	/** Presses the chat screen's command for action c. */
	static void chatKey(char c) {
		InputForm f = (InputForm) Phone.shown();
		Vector cmds = (Vector) Phone.get(f, "commands");
		for (int i = 0; i < cmds.size(); i++) {
			TaggedCommand t = (TaggedCommand) cmds.elementAt(i);
			if (TextUtil.toChar(t.tag) == c) {
				f.commandAction(t, f);
				return;
			}
		}
		throw new AssertionError("no chat command " + (int) c);
	}

	/** The history of the shown chat. */
	static Vector history() {
		return ((Vector[]) Phone.get(Phone.app(), "slotLines"))[((Integer) Phone.get(Phone.app(), "activeSlot")).intValue()];
	}
}
