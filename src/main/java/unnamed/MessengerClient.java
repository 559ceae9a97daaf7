package unnamed;

// Base class for a messenger client
public abstract class MessengerClient implements Runnable {

	public String userName, email, password;	
	public MsnController handler;
	public boolean connected;
	public Object lock = new Object();
	
	
	/** Implement these methods in all client classes **/
	public abstract boolean addContact(String email);
	public abstract boolean removeContact(String email);
	public abstract void loadList(DataSource ds);
	public abstract int getStatus();
	public abstract boolean hasContact(String email);
	public abstract boolean isOnline();
	public abstract void setConnected(boolean connect);
	public abstract String getDisplayName();
	public abstract void setProperty(String key, String value);
	public abstract String getStatusText(int arg0);
	public abstract void run();
	
	public MessengerClient(final byte network, final String email) {
		new Thread(this).start();
	}
	

}
