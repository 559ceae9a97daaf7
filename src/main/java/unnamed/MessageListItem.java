/*
 * Shows a scrollable page of text lines, with optional inline icons, inside a form, plus a scroll
 * bar drawn along its right edge. setContent supplies the lines and icon positions. It sets the
 * visible window firstIndex..lastIndex, and only those rows are painted. Arrow-key traversal and
 * pointer presses on the scroll strip move that window by a line or a page. Reaching the last line
 * by a one-line scroll down calls the owner's notifyAtEnd, and number keys hand focus back to the
 * owner's input field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageListItem extends CustomItem {

	private final static int SCROLLBAR_SIZE = 20;
	/**
	 * Text is clipped to width minus these two and one more pixel, so text never runs under the
	 * scroll strip; for a width of 240 the text width is 210.
	 */
	private final static int SCROLL_MARGIN = 9;


	private Vector iconPositions = null;

	private Vector lines = null;

	private InputForm owner = null;

	private int width = 0;

	private int textWidth = 0;

	private int height = 0;

	private int lineHeight = 0;

	private int linesPerPage = 0;

	private Font font;

	private ScrollBar scrollBar;

	/**
	 * Window of visible line indexes; -1 until setContent first positions it.
	 */
	private int firstIndex = -1;

	private int lastIndex = -1;

	private int focusedColor = 0x00ffffff;

	private int unfocusedColor = 0x00ffffff;

	private Image iconImage;

	private boolean focused = false;

	private boolean dragging = false;


	public MessageListItem(InputForm owner, int width, int height, int lineHeight, Font font) {
		super(null);

		this.owner = owner;
		this.width = width;
		this.height = height;

		this.textWidth = width - SCROLLBAR_SIZE - SCROLL_MARGIN - 1;
		this.font = font != null ? font : DisplayManager.defaultFont;
		this.lineHeight = lineHeight;
		this.linesPerPage = height / lineHeight;
		this.iconImage = DisplayManager.emoticonImage;
	}

	private boolean pageDown() {
		if (lines == null || lines.size() <= 0 || lastIndex >= lines.size() - 1) 
			return false;

		// Moves a whole page, then pins the window to the end if it would overrun: with 10 lines,
		// 4 per page and a window of 4..7, this gives 8..11, then clamps to 6..9.
		firstIndex += linesPerPage;
		lastIndex += linesPerPage;

		if (firstIndex + linesPerPage >= lines.size())
		{
			lastIndex = lines.size() - 1;
			firstIndex = lastIndex - linesPerPage + 1;
		}

		return true;			
	}

	private boolean pageUp() {
		if (lines == null || lines.size() <= 0 || firstIndex <= 0) 
			return false;

		firstIndex -= linesPerPage;
		lastIndex -= linesPerPage;

		if (firstIndex < 0)
		{
			firstIndex = 0;
			lastIndex = (lines.size() > linesPerPage ? linesPerPage : lines.size()) - 1;
		}

		return true;
	}


	/**
	 * Each icon entry packs the line number above bit 16, the character index in bits 8-15 and the
	 * icon number in bits 0-7. The scan returns -1 at the first entry whose line is past lineNum,
	 * so entries must be sorted by line.
	 */
	private int findIconIndex(int lineNum) {

		if (iconPositions == null) return -1;

		for (int i = 0; i < iconPositions.size(); i ++) {
			int line = ((Integer)iconPositions.elementAt(i)).intValue() >> 16;
			if (line > lineNum) return -1;
			if (line == lineNum) return i;
		}
		return -1;
	}



	public final int getMinContentHeight() {
		return 0;

	}

	public final int getMinContentWidth() {
		return 0;
	}


	public final int getPrefContentHeight(int i) {
		return height;
	}


	public final int getPrefContentWidth(int i) {
		return width;
	}





	/**
	 * Returns whether the item keeps focus. A down move at the last line, or with no lines,
	 * returns false so traversal can leave the item. An up move always keeps focus.
	 */
	private boolean scrollLine(int dir) {
		if (!focused) return true;

		boolean modified = true;

		switch (dir) {
		case Canvas.DOWN:

			if (lines != null && lines.size() > 0) {
				if (lastIndex < lines.size() - 1) {
					if (lastIndex <= lines.size() - 2) {
						firstIndex ++;
						lastIndex ++;
						if (lastIndex == lines.size() - 1) {
							// is at end...
							owner.notifyAtEnd();
						}
					}
				} else {
					modified = false;
				}
			} else {
				modified = false;
			}
			break;

		case Canvas.UP:

			if (lines != null && lines.size() > 0 && firstIndex > 0) {
				firstIndex --;
				lastIndex --;
			}
			break;
		}

		return modified;
	}

	public final boolean isAtEnd() {
		// True when at most one line lies below the current page.
		if (firstIndex + linesPerPage >= lines.size() - 1) return true;
		return false;
	}



	private boolean isInScrollArea(int x, int y) {

		// Anything in the right-hand strip of scroll bar plus margin counts as the scroll area.
		if (x >= width - SCROLLBAR_SIZE - SCROLL_MARGIN) {
			if (y <= height) return true;
		}

		return false;
	}

	public final void keyReleased(int key) {	
		switch (key) {
		case Canvas.KEY_POUND:
		case Canvas.KEY_STAR:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
		// Number keys move focus to the owner's input field so typing starts there.
		case Canvas.KEY_NUM0:
		{
			owner.focusInput();
		}
		default:
			break;
		}
	}


	public final void paint(Graphics g, int w, int h) {

		g.setClip(0,0,width,height);

		g.setColor(focused ? focusedColor : unfocusedColor);	
		g.fillRect(0,0,width,height-1);

		g.setColor(0x00000000);
		g.drawLine(0,height-1,width,height-1);

		int y = 2;
		int x;

		g.setFont(font);

		if (lines == null || lines.size() == 0) return;


		if (scrollBar == null) scrollBar = new ScrollBar();

		for (int i = firstIndex; i < firstIndex + linesPerPage; i ++) { 

			if (i >= lines.size()) break;

			g.setClip(0, y, textWidth, lineHeight);

			int baseline = y + (lineHeight - font.getHeight()) / 2;
			x = 0;

			String s = (String)lines.elementAt(i);

			// A leading char 1 or 2 marks the line's colour and is stripped before drawing. Icon
			// character indexes therefore count from the stripped text.
			if (s.charAt(0) == 1) {
				g.setColor(0x003681ff);
				s = s.substring(1);
			}
			else if (s.charAt(0) == 2) {
				g.setColor(0x00ff0000);
				s = s.substring(1);
			}
			else {
				g.setColor(0x00000000);
			}

			int iconIndex = findIconIndex(i);

			int lastEnd = 0;
			while (iconIndex >= 0) {
				int pos = (Integer)iconPositions.elementAt(iconIndex);
				int line = pos >> 16;
				int startIdx = (pos & 0xff00) >> 8;
				int iconNumber = pos & 0xff;

				if (line != i) break;

				String t = s.substring(lastEnd, startIdx);
				g.setClip(x, baseline, textWidth, font.getHeight());
				g.drawSubstring(s, lastEnd, startIdx - lastEnd, x, baseline, Graphics.TOP | Graphics.LEFT);
				x += font.stringWidth(t);
				// Skips the single placeholder character at startIdx that the icon replaces.
				lastEnd = startIdx + 1;

				int iconRow = iconNumber / GameScreen.gridCols;
				int iconCol = iconNumber % GameScreen.gridCols;

				int iconY = y + (lineHeight - 24) / 2;

				// Icon sheet cells sit 29 pixels apart, 21 pixels of icon plus 8 of gap.
				// Offsetting the whole image and clipping a 21x21 box shows one cell.
				g.setClip(x + 4, iconY + 4, 21, 21);
				g.drawImage(iconImage, x - (21 * iconCol + 8 * iconCol), 
						iconY - (21 * iconRow + 8 * iconRow), 0);
				x += 24;

				iconIndex ++;
				if (iconIndex >= iconPositions.size()) iconIndex = -1;
			}

			if (lastEnd != s.length()) {
				g.setClip(x, baseline, textWidth, font.getHeight());
				g.drawSubstring(s, lastEnd, s.length() - lastEnd, x, baseline, Graphics.TOP | Graphics.LEFT);
			}


			y += lineHeight;

		}

		if (scrollBar != null && lines.size() > linesPerPage) {
			// Thumb size and position are on a 0-100 scale: 10 lines with 4 per page gives size
			// 100/7=14, and firstIndex 3 gives position 300/7=42.
			int thumbSize = 100 / (lines.size() - linesPerPage + 1);
			int thumbPos = 
				firstIndex * 100 / (lines.size() - linesPerPage + 1);

			if (lastIndex == lines.size() - 1) {
				// Forces the thumb flush to the bottom, since integer division would otherwise
				// leave it short.
				thumbPos = 100 - thumbSize;
			}

			int x1 = width - SCROLLBAR_SIZE - SCROLL_MARGIN;
			g.setClip(x1, 0, SCROLLBAR_SIZE, height);
			scrollBar.draw(g, x1+1, 0, height-1, thumbPos, thumbSize);
		}

	}



	public final void pointerDragged(int x, int y) {

		if (!dragging) return;

		// While dragging, a move in zone 1 or 3 scrolls one line; other zones do nothing and skip
		// the repaint.
		switch (scrollBar.getZone(y)) {

		case 1:
			scrollLine(Canvas.UP);
			break;

		case 3:
			scrollLine(Canvas.DOWN);
			break;
		default:
			return;
		}

		repaint();
	}


	public final void pointerPressed(int x, int y) {
		focused = true;

		if (scrollBar == null || !isInScrollArea(x, y)) return;

		if (scrollBar.getZone(y) == 2) {
			// pressed on region 2: start dragging
			dragging = true;
		}
	}

	public final void pointerReleased(int x, int y) {
		dragging = false;

		if (scrollBar == null || !isInScrollArea(x, y)) return;

		// On release, zones 0 and 4 move one line and zones 1 and 3 move one page. Other zones
		// return without repainting.
		switch (scrollBar.getZone(y)) {

		case 0:
			scrollLine(Canvas.UP);
			break;

		case 1:
			pageUp();
			break;

		case 3:
			pageDown();
			break;

		case 4:
			scrollLine(Canvas.DOWN);
			break;

		default:
			return;
		}

		repaint();
	}

	public final void setContent(Vector lines, Vector iconPositions, boolean gotoEnd) 
	{
		// Both vectors are required; a null leaves the previous content in place.
		if (lines == null || iconPositions == null) 
			return;

		this.iconPositions = iconPositions;
		this.lines = lines;

		if (gotoEnd) 
		{
			// Jumps to the last page: 10 lines with 4 per page gives 6..9, clamped to start at 0
			// when fewer lines than a page exist.
			this.lastIndex = this.lines.size() - 1;
			this.firstIndex = this.lastIndex - linesPerPage + 1;

			if (firstIndex < 0) 
				firstIndex = 0;
		} 
		else 
		{
			if (firstIndex < 0)
				firstIndex = 0;

			// Keeps the current top line and recomputes the bottom, clamped to the last line.
			lastIndex = firstIndex + linesPerPage - 1;
			if (lastIndex >= this.lines.size() - 1)
				lastIndex = this.lines.size() - 1;
		}

		repaint();
	}

	public final void sizeChanged(int w, int h) { }

	public final boolean traverse(int dir, int viewPortWidth, int viewPortHeight, int[] visibleBounds) {

		boolean keepFocus = scrollLine(dir);
		repaint();

		focused = true;

		return keepFocus;
	}

	public final void traverseOut() {		
		focused = false;
		repaint();
	}



}
