package unnamed;

import java.util.Vector;

public abstract class DataSource {

	public boolean selected;   
	
	public DataSource(final MessengerClient client) {
	}
	
	public abstract Vector getGroups();
	public abstract Vector getContacts();
}
