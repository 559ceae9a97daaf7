/*
 * Splits a protocol line at its spaces and offers positional and prefix-based reads of the tokens.
 * A field that is out of range reads as "". A number that fails to parse reads as 0, or as -1 in
 * getFirstLong. The LST readers find the list mask as the first token without '=', and the group
 * ids as the token after it. An instance can be reused: each setLine discards the previous tokens.
 */
package unnamed;

import java.util.Vector;

// Holds one protocol line split at its spaces; token 0 is the command
public final class TokenRecord {

	/**
	 * Starts empty, so reads before any setLine give "", 0 or null rather than failing.
	 */
	private Vector tokens = new Vector(8);
	
	// replaces the current line
	public final void setLine(final String line) {
		// Empty tokens are kept, so "A  B" gives three tokens and shifts every later position by
		// one. A trailing space adds nothing.
		this.tokens = TextUtil.splitToVector(line, ' ');
	}
	
	public final String getFieldAt(final int i) {
		// This also covers the -1 from getMaskIndex, which parseInt then turns into 0.
		if (i < 0 || i >= this.tokens.size()) {
			return "";
		}
		return (String)this.tokens.elementAt(i);
	}
	
	// text after the first token starting with prefix ("N=", "F=", "C="), or null
	private String getValue(final String prefix) {
		// Starts at 1 so the command token is never matched. substring(2) drops the prefix, which
		// holds for the two-character prefixes passed here.
		for (int i = 1; i < this.tokens.size(); ++i) {
			if (this.getFieldAt(i).startsWith(prefix)) {
				return this.getFieldAt(i).substring(2);
			}
		}
		return null;
	}
	
	private String getValueOrEmpty(final String prefix) {
		final String s = this.getValue(prefix);
		return (s == null) ? "" : s;
	}
	
	// LST: the list mask is the first token after the command without '='
	private int getMaskIndex() {
		for (int i = 1; i < this.tokens.size(); ++i) {
			// For "LST N=a@b F=Bob C=x 11 1,2", tokens 1 to 3 contain '=', so the mask is token 4,
			// "11".
			if (this.getFieldAt(i).indexOf('=') < 0) {
				return i;
			}
		}
		return -1;
	}
	
	private int parseInt(final int i) {
		try {
			return Integer.parseInt(this.getFieldAt(i));
		}
		catch (Exception ex) {
			return 0;
		}
	}
	
	public final byte getListMask() {
		// The cast keeps the low 8 bits. For mask 11 (binary 1011), bit 0x1 is set and bit 0x4 is
		// clear, so isInForwardList is true and isInBlockList is false. With no mask, the result
		// is 0 and both are false.
		return (byte)this.parseInt(this.getMaskIndex());
	}
	
	public final boolean isInForwardList() {
		return (this.getListMask() & 0x1) != 0x0;
	}
	
	public final boolean isInBlockList() {
		return (this.getListMask() & 0x4) != 0x0;
	}
	
	// LST: the group ids after the mask, null when there are none
	public final String[] getGroupIds() {
		final int index = this.getMaskIndex();
		// A mask that is the last token means no groups, and the result is null rather than an
		// empty array.
		if (index < 0 || index + 1 >= this.tokens.size()) {
			return null;
		}
		// For example, "1,2" gives {"1", "2"}.
		return TextUtil.splitByChar(this.getFieldAt(index + 1), ',');
	}
	
	// LST: the nick, or the e-mail when the line has no F=
	public final String getNickOrAddress() {
		final String s = this.getValue("F=");
		return (s == null) ? this.getAddress() : s;
	}
	
	public final String getAddress() {
		return this.getValueOrEmpty("N=");
	}
	
	public final String getGuid() {
		return this.getValueOrEmpty("C=");
	}
	
	public final String getNick() {
		return this.getValueOrEmpty("F=");
	}
	
	// SYN T ts1 ts2 contacts groups: counted from the end
	public final int getContactCount() {
		// For "SYN 12 ts1 ts2 5 3" (six tokens), the contact count is token 4, 5, and the group
		// count is token 5, 3. Lines shorter than five tokens give 0 for both.
		if (this.tokens.size() < 5) {
			return 0;
		}
		return this.parseInt(this.tokens.size() - 2);
	}
	
	public final int getGroupCount() {
		if (this.tokens.size() < 5) {
			return 0;
		}
		return this.parseInt(this.tokens.size() - 1);
	}
	
	public final long getFirstLong() {
		try {
			// -1 keeps a missing or non-numeric field apart from a real 0.
			return Long.parseLong(this.getFieldAt(1));
		}
		catch (Exception ex) {
			return -1L;
		}
	}
	
	public final byte getSecondStatus() {
		return MsnClient.statusFromCode(this.getFieldAt(2));
	}
	
	public final byte getFirstStatus() {
		return MsnClient.statusFromCode(this.getFieldAt(1));
	}
	
	public final String getDecodedField2() {
		// urlDecode turns %XX escapes back into UTF-8 text, so "Bob%20Jones" gives "Bob Jones". A
		// field without '%' comes back unchanged.
		return TextUtil.urlDecode(this.getFieldAt(2));
	}
	
	/**
	 * This and the getters below are fixed-position reads through getFieldAt; several names read
	 * the same token (1, 2, 3 or 4).
	 */
	public final String getField1() {
		return this.getFieldAt(1);
	}
	
	public final String getFirstEntry() {
		return this.getFieldAt(1);
	}
	
	public final String getFirstValue() {
		return this.getFieldAt(1);
	}
	
	public final String getFirstItem() {
		return this.getFieldAt(1);
	}
	
	public final String getFirstText() {
		return this.getFieldAt(1);
	}
	
	public final String getSecondDetail() {
		return this.getFieldAt(1);
	}
	
	public final String getField2() {
		return this.getFieldAt(2);
	}
	
	public final String getGroupId() {
		return this.getFieldAt(2);
	}
	
	public final String getSecondField() {
		return this.getFieldAt(2);
	}
	
	public final String getSecondValue() {
		return this.getFieldAt(2);
	}
	
	public final String getSecondText() {
		return this.getFieldAt(2);
	}
	
	public final String getSecondLabel() {
		return this.getFieldAt(2);
	}
	
	public final String getFirstDetail() {
		return this.getFieldAt(2);
	}
	
	public final String getThirdRaw() {
		return this.getFieldAt(3);
	}
	
	public final String getThirdField() {
		return this.getFieldAt(3);
	}
	
	public final String getThirdText() {
		return this.getFieldAt(3);
	}
	
	public final String getFourthItem() {
		return this.getFieldAt(4);
	}
	
	public final String getFourthEntry() {
		return this.getFieldAt(4);
	}
	
	public final String getFourthField() {
		return this.getFieldAt(4);
	}
	
	public final String getFourthValue() {
		return this.getFieldAt(4);
	}
	
	public final String getFifthField() {
		return this.getFieldAt(5);
	}
}
