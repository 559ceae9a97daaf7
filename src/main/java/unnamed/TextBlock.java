package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Block of read-only text, wrapped to the width by layout(). When the lines do not fit, the up and
 * down keys (or the scroll bar arrows) move the view by one line.
 */
public final class TextBlock extends Widget {

	public String text;
	public int totalHeight;                 //pixels taken by all wrapped lines
	public boolean wrapFlag = true;         //scrolling past one end continues at the other end
	public boolean scrollable = true;       //up and down keys scroll the text

	private int width;
	private int height;
	private int lineHeight;
	private Font font;
	private String[] lines;
	private int topLine;                    //first visible line
	private ScrollBar scrollBar;

	public TextBlock(int width, int height, int lineHeight, Font font, boolean unusedFlag, MsnController callback, boolean active) {
		this.width = width;
		this.height = height;
		this.lineHeight = lineHeight;
		this.font = (font != null) ? font : TextUtil.defaultFont;
		super.active = active;
	}

	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Wraps the text, leaving room for the scroll bar, and shows it from the first line.
	 */
	public final void layout() {
		// Must run after setText; until then lines stays null and painting and keys do nothing.
		// The width leaves room for the arrows plus 2 px margins.
		lines = (text != null) ? TextUtil.wrapAllLines(TextUtil.splitLines(text), font, width - ScrollBar.getArrowSize() - 4) : new String[0];
		totalHeight = lines.length * lineHeight;
		topLine = 0;
	}

	public final void reset() {
		topLine = 0;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void handleKey(int keyCode) {
		if (!scrollable || (lines == null)) {
			return;
		}
		// First line of the last full page; e.g. 10 lines, height 40, lineHeight 12 give 3 rows
		// and 7. Negative when all lines fit.
		int lastTop = lines.length - (height / lineHeight);
		if (keyCode == -1) {
			// Up on the first line jumps to the last page only when wrapping and there is more
			// than a page.
			topLine = (topLine > 0) ? topLine - 1 : (wrapFlag && (lastTop > 0)) ? lastTop : topLine;
		} else if (keyCode == -2) {
			// When everything fits, lastTop is negative, so down always lands on 0.
			topLine = (topLine < lastTop) ? topLine + 1 : wrapFlag ? 0 : topLine;
		} else {
			return;
		}
		repaintCanvas();
	}

	public final void paintContent(Graphics g) {
		if (lines == null) {
			return;
		}
		int rows = height / lineHeight;
		this.saveState(g);
		g.setClip(posX, posY, width, height);
		g.setFont(font);
		g.setColor(0);
		for (int i = topLine; (i < lines.length) && (i < topLine + rows); i++) {
			// Each line is centred vertically in its lineHeight slot.
			g.drawString(lines[i], posX + 2, posY + 2 + (i - topLine) * lineHeight + (lineHeight - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		}
		if (scrollable && (lines.length > rows)) {
			if (scrollBar == null) {
				scrollBar = new ScrollBar();
			}
			// Position and size as percentages of all lines; e.g. topLine 3 of 10 lines with 3
			// rows gives 30 and 30.
			scrollBar.draw(g, posX + width - ScrollBar.getArrowSize(), posY, height, topLine * 100 / lines.length, rows * 100 / lines.length);
		}
		this.restoreState(g);
	}

	public final void pointerPressed(int x, int y) {
	}

	/**
	 * Pointer release on the scroll bar: the upper arrow and track scroll up, the lower ones down.
	 */
	public final void pointerReleased(int x, int y) {
		if ((scrollBar != null) && (x >= posX + width - ScrollBar.getArrowSize())) {
			int zone = scrollBar.getZone(y);
			// Zone 2 and any other zone map to 0, which handleKey ignores.
			handleKey((zone == 0 || zone == 1) ? -1 : (zone == 3 || zone == 4) ? -2 : 0);
		}
	}
}
