/*
 * Represents one conversation and resolves its current participants through MsnClient's session
 * lookup on every call. When there is no session, the member list is a new empty Vector. The
 * e-mail list then falls back to the address the chat was opened with, and getNames maps each
 * e-mail to a friendly name.
 */
package unnamed;

import java.util.Vector;

// One conversation; address is the peer it was opened with
public final class ContactEntry extends DataSource {

	public static MsnClient registry;
	public String address;
	public int state;
	
	public ContactEntry(final MsnClient client, final String address) {
		super(client);
		this.address = address;
	}
	
	// the participants of the switchboard session, live
	public final Vector getAddressVector() {
		final MsnSession msnSession = MsnClient.findSessionByContact(this);
		if (msnSession == null) {
			return new Vector();
		}
		return msnSession.participants;
	}
	
	public final Vector getMembers() {
		return this.getAddressVector();
	}
	
	public final int getMemberCount() {
		return this.getMembers().size();
	}
	
	public final Vector getEmails() {
		final Vector members = this.getMembers();
		// Copying into a new Vector means the fallback address below is never added to the
		// session's own participant list.
		final Vector emails = new Vector(2);
		for (int i = 0; i < members.size(); ++i) {
			emails.addElement(members.elementAt(i));
		}
		// With no session or no participants the peer still counts, so getEmails and getNames
		// never return an empty Vector.
		if (emails.size() == 0) {
			emails.addElement(this.address);
		}
		return emails;
	}
	
	public final Vector getNames() {
		final Vector emails = this.getEmails();
		final Vector names = new Vector(2);
		for (int i = 0; i < emails.size(); ++i) {
			names.addElement(MsnClient.getFriendlyName((String)emails.elementAt(i)));
		}
		return names;
	}
}
