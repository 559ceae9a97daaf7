/*
 * Draws a vertical scroll bar one arrow wide, with a thumb between two arrow images, and maps a
 * pointer y coordinate to the part of the bar under it. The draw method records the track height
 * and, through drawThumb, the track top and the thumb's position and height. getZone reads these
 * stored values, so its answer reflects only the most recent draw.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollBar {

	private boolean selected = false;
	
	/**
	 * Public so callers can set it while the thumb is dragged; either this or selected switches
	 * the track to the highlight color.
	 */
	public boolean dragging = false;
	
	private int thumbY;
	
	private int trackHeight;
	
	private int thumbHeight = 0;
	
	private int trackTop;
	
	public ScrollBar() {
		this.thumbY = 0;
		this.trackTop = 0;
	}
	
	public static int getArrowSize() {
		return 20;
	}
	
	// Returns the part at y: -1 above the bar, 0 top arrow, 1 track above the
	// thumb, 2 thumb, 3 track below the thumb, 4 bottom arrow.
	public final int getZone(int y) {
		y -= this.trackTop;
		if(y < 0) return -1;
		if(y < ScrollBar.getArrowSize()) return 0;
		if(y < this.thumbY - this.trackTop) return 1;
		if(y < this.thumbY - this.trackTop + this.thumbHeight) return 2;
		if(y < this.trackHeight - ScrollBar.getArrowSize()) return 3;
		return 4;
	}
	
	public final void draw(Graphics g, int x, int y, int trackheight, int thumbPosition, int thumbsize)
	{
		// Stored before drawThumb runs, because drawThumb sizes the thumb space from it.
		this.trackHeight = trackheight;
		int color = g.getColor();
		Font font = g.getFont();
		int size = ScrollBar.getArrowSize();

		g.setColor((this.selected || this.dragging) ? 0x3681FF : 0x00ffffff);
		g.fillRect(x, y, size, trackheight);

		this.drawThumb(g, x, y, thumbPosition, thumbsize);

		// Draw the arrows

		x++; y++;

		g.setClip(x - 2, y, size + 2, y + trackheight);
		g.drawImage(DisplayManager.scrollArrows, x - size - 2, y, size);
		g.drawImage(DisplayManager.scrollArrows, x - 0 - 2, y + trackheight - size, size);

		g.setColor(color);
		g.setFont(font);
	}

	private void drawThumb(Graphics g, int x, int y, int thumbPosition, int thumbSize)
	{
		this.trackTop = y;

		int color = g.getColor();
		int size = ScrollBar.getArrowSize() + 3;
		// The thumb moves within the track less two arrow-plus-three margins, plus 2: a 144-pixel
		// track gives 100 pixels, so position 50 puts the thumb top 73 pixels below y and size 30
		// makes it 30 high.
		int arrowSpace = this.trackHeight - 2 * size + 2;
		this.thumbY = y + size + arrowSpace * thumbPosition / 100;
		this.thumbHeight = thumbSize * arrowSpace / 100;

		// Keeps the thumb at least 10 pixels tall and no taller than its space.
		if(this.thumbHeight < 10) this.thumbHeight = 10;
		else if(this.thumbHeight > arrowSpace) this.thumbHeight = arrowSpace;

		g.setColor((this.selected || this.dragging) ? 0x8DC0E5 : 0x8DC0E5);
		g.fillRect(x, this.thumbY, ScrollBar.getArrowSize(), this.thumbHeight);

		g.setColor(0xF3F3F3);
		g.fillRect(x, this.thumbY - 1, ScrollBar.getArrowSize(), 1);
		g.fillRect(x, this.thumbY + this.thumbHeight, ScrollBar.getArrowSize(), 1);

		g.setColor(color);
	}

}
