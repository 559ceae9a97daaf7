/*
 * Abstract contact source that gives vectors of names and emails and carries a public unread flag.
 */
package unnamed;

import java.util.Vector;

public abstract class DataSource {

	public boolean unread;   
	
	public DataSource(final MessengerClient client) {
	}
	
	public abstract Vector getNames();
	public abstract Vector getEmails();
}
