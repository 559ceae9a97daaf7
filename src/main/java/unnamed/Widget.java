/*
 * Abstract base for elements placed at posX/posY and drawn on a GameScreen; subclasses supply
 * size, painting, key and pointer handling. It offers drawing helpers and a save/restore of the
 * Graphics clip, colour and font. Each restoreState undoes only the latest saveState. A select
 * toggle driven by key codes 200 and -200 repaints the canvas on change.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {

	public boolean active = false;
	public GameScreen canvas;
	public boolean selected = false;
	public int posX;
	public int posY;
	public int highlightColor = 0x00ffffff;
	private int[] savedClip = new int[4];
	private int savedColor;
	private Font savedFont;
	private boolean stateSaved;

	public final void saveState(Graphics g) {

		if (g == null) return;

		savedClip[0] = g.getClipX();
		savedClip[1] = g.getClipY();
		savedClip[2] = g.getClipWidth();
		savedClip[3] = g.getClipHeight();
		savedFont = g.getFont();
		savedColor = g.getColor();
		stateSaved = true;
	}


	public final void fillWithColor(Graphics g, int color) {
		g.setColor(color);
		g.setClip(posX, posY, getWidth(), getHeight());
		g.fillRect(posX, posY, getWidth(), getHeight());
	}

	public static void drawHatch(	Graphics g, int x, int y, int width, int height,
			int color, int type) {

		int originalColor = g.getColor();
		g.setColor(color);

		// Forces an odd width so the symmetric lines, growing by 2 each step, end on the width.
		if (width % 2 == 0) width --;

		int xIncr = 0, yIncr = 0;
		int xStep = 0, yStep = 0;

		// Types 1 and 2 draw horizontal lines stepping down or up, each 2 pixels wider and
		// starting 1 pixel further left. Types 4 and 8 draw vertical lines that grow by 2 as the
		// start moves up and left or right. For type 1 at x=10, width 5: the lines span 10..10,
		// 9..11 and 8..12, ending when the step reaches 6.
		switch (type) {
		case 1: 
			xIncr = -1;
			yIncr = 1;
			xStep = 2;
			break;

		case 2:
			xIncr = -1;
			yIncr = -1;
			xStep = 2;
			break;

		case 4:
			xIncr = -1;
			yIncr = -1;
			yStep = 2;
			break;

		case 8:
			xIncr = 1;
			yIncr = -1;
			yStep = 2;
			break;
		}

		for (int currentX = x, currentY = y, currentXStep = 0, currentYStep = 0; 
		currentXStep <= width && currentYStep <= height; 
		currentX+= xIncr, currentY += yIncr, currentXStep += xStep, currentYStep += yStep)
			g.drawLine(currentX, currentY, currentX + currentXStep, currentY + currentYStep);

		g.setColor(originalColor);
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public boolean contains(int x, int y) {

		// Both right and bottom edges count as inside.
		if (x < posX || x > (posX + getWidth()) ||
				y < posY || y > (posY + getHeight())) return false;

		return true;
	}

	public abstract void handleKey(int keyCode);	

	public final void paintScrolled(Graphics g, int scroll) {

		// Shifts the widget up by scroll only for this paint, then restores its real position.
		int originalY = posY;
		posY -= scroll;
		paintContent(g);
		posY = originalY;
	}

	public abstract void paintContent(Graphics g);

	public final void drawBox(Graphics g, int leftX, int topY, int width, int height) {

		final int borderColor = 0x00000000;
		final int contentColorUnf = 0x007f7f7f;

		int originalColor = g.getColor();
		Font originalFont = g.getFont();

		g.setColor(selected ? highlightColor : contentColorUnf);
		g.fillRect(leftX, topY, width, height);

		g.setColor(borderColor);
		g.drawRect(leftX, topY, width, height);
		g.setFont(originalFont);
		g.setColor(originalColor);
	}

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerReleased(int x, int y);

	public final void repaintCanvas() {
		if (canvas != null) {
			if (canvas != null) {
				canvas.repaint();
			}
		}
	}

	public final void restoreState(Graphics g) {

		if (g == null) return;

		if (!stateSaved) return;

		g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		g.setColor(savedColor);
		g.setFont(savedFont);
		stateSaved = false;
	}



	public final void handleSelectKey(int keyCode) {

		if (!active) return;

		if (keyCode == 200 || 
				keyCode == -200) {

			// Only a change of state repaints; repeating the same key returns early.
			if (!selected && keyCode == 200) {
				selected = true;
			}
			else if (selected && keyCode == -200) {
				selected = false;
			}
			else return;	

			repaintCanvas();
		}
	}


}
