/*
 * Abstract base for network clients that declares sign-in, contact and group operations and holds
 * the shared login fields, the controller and a lock object.
 */
package unnamed;

// Base class for a messenger client
public abstract class MessengerClient implements Runnable {

	public String userName, loginPassword, ownName;	
	public MsnController handler;
	public boolean connected;
	public Object lock = new Object();
	
	
	/** Implement these methods in all client classes **/
	public abstract boolean addContact(String email);
	public abstract boolean requestContact(String email);
	public abstract void closeChat(DataSource ds);
	public abstract int getGroupCount();
	public abstract boolean deleteContact(String email);
	public abstract boolean isSignedIn();
	public abstract void signOut(boolean exit);
	public abstract String getOwnName();
	public abstract void signIn(String login, String pw);
	public abstract String getGroupName(int index);
	public abstract void run();
	
	public MessengerClient(final byte network, final String networkName) {
		// The thread starts inside this constructor, so run may begin before the subclass
		// constructors and field initialisers have finished.
		new Thread(this).start();
	}
	

}
