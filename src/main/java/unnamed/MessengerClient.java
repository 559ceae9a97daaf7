package unnamed;

// Base class for a messenger client
public abstract class MessengerClient implements Runnable {

	public String userName, email, password;	
	public MsnController handler;
	public boolean connected;
	public Object lock = new Object();
	
	
	/** Implement these methods in all client classes **/
	public abstract boolean addContact(String email);
	public abstract boolean requestContact(String email);
	public abstract void closeChat(DataSource ds);
	public abstract int getGroupCount();
	public abstract boolean acceptInvitation(String email);
	public abstract boolean isSignedIn();
	public abstract void signOut(boolean connect);
	public abstract String getOwnName();
	public abstract void signIn(String key, String value);
	public abstract String selectGroup(int arg0);
	public abstract void run();
	
	public MessengerClient(final byte network, final String email) {
		new Thread(this).start();
	}
	

}
