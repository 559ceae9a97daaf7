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
		final Vector vector = new Vector(2);
		for (int i = 0; i < members.size(); ++i) {
			vector.addElement(members.elementAt(i));
		}
		if (vector.size() == 0) {
			vector.addElement(this.address);
		}
		return vector;
	}
	
	public final Vector getNames() {
		final Vector emails = this.getEmails();
		final Vector vector = new Vector(2);
		for (int i = 0; i < emails.size(); ++i) {
			vector.addElement(MsnClient.getFriendlyName((String)emails.elementAt(i)));
		}
		return vector;
	}
}
