/*
 * LCDUI command that carries an extra integer tag so handlers can tell commands apart.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final public class TaggedCommand extends Command {

	public int tag;

	public TaggedCommand(String label, int type, int priority, int tag)  {
		super(label, type, priority);
		this.tag = tag;
	}
}
