/*
 * Draws a vertical list of rows, each with a status icon, a label and an optional on/off marker,
 * and lets keys or touch move and confirm a selection. In cyclic mode a separate bottom button
 * joins the cycle and is selected when selectedIndex is -1. Confirming with Fire, or tapping an
 * already-selected item, hands the index to the owning MsnController through handleSoftKey. Row
 * images come from GameScreen.progressBar, so it must be loaded before construction.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionList extends Widget
{
	private static final int[] iconIds = new int[]{};
	public GameScreen screen;
	private MsnController owner;
	private Image[] rowImages;
	private String[] labels;
	private String[] subtitles;
	public int width;
	public int height;
	public int selectedIndex;
	private byte itemCount;
	private byte[] states;
	private byte[] flags;
	/**
	 * Index held before the last press, or -2 when that press must not confirm on release.
	 */
	private int previousSelection;
	private int cellWidth;
	private int ctrlWidth;
	/**
	 * Frame counter for scrolling the selected label; each key press resets it so the scroll
	 * restarts.
	 */
	private int scrollOffset;
	/**
	 * Static, so every list shares the row height taken from the progressBar strip.
	 */
	private static int cellHeight;
	private int iconIndex;
	private boolean showIcons;
	/**
	 * When true the selection cycles through the rows and then the bottom button (index -1).
	 */
	private boolean cyclic;

	public SelectionList(int w, int h, GameScreen screen, byte count, MsnController owner, boolean cyclic, int iconIdx, boolean showIcons)
	{
		scrollOffset = 0;
		highlightColor = 0xFFFFFF;
		width = w;
		height = h;
		active = true;
		this.screen = screen;
		itemCount = count;
		iconIndex = iconIdx;
		this.showIcons = showIcons;
		states = new byte[count];
		flags = new byte[count];
		labels = new String[count];
		subtitles = new String[count];
		this.owner = owner;
		this.cyclic = cyclic;
		for (int i = 0; i < count; i = i + 1)
		{
			labels[i] = "";
		}
		// Writes two entries unconditionally, so count must be at least 2.
		subtitles[0] = "";
		subtitles[1] = "";
		buildImages();
	}

	public final int getState(byte index)
	{
		// Returns -1 for an index past the last row.
		return (index < itemCount) ? states[index] : -1;
	}

	public final int getChoice()
	{
		// 1 only when the first row is selected, 0 otherwise, including the bottom button.
		switch (selectedIndex)
		{
			case 0:
				return 1;
			default:
				return 0;
		}
	}

	public final int getHeight()
	{
		return height;
	}

	public final int getWidth()
	{
		return width;
	}

	/**
	 * Pre-renders six bar images: entries 0-3 span width - 4 for rows, entries 4-5 are 100 wide
	 * for the bottom button.
	 */
	private void buildImages()
	{
		if (GameScreen.progressBar == null)
		{
			System.out.println("");
			return;
		}
		rowImages = new Image[6];
		cellHeight = GameScreen.progressBar.getHeight();
		for (int col = 0; col < 6; col++)
		{
			int ww = 100;
			if (col < 4)
			{
				ww = width - 4;
				cellWidth = ww - 18;
			}
			try
			{
				rowImages[col] = Image.createImage(ww, cellHeight);
			}
			catch (Exception ex)
			{
				System.out.println("Error Image.createImage(ww, cellHeight)");
				System.out.println(ex.getMessage());
				continue;
			}
			Graphics g = rowImages[col].getGraphics();
			g.setClip(0, 0, 9, cellHeight);
			g.setColor(15987699);
			g.fillRect(0, 0, rowImages[col].getWidth(), rowImages[col].getHeight());
			// Each image stretches a 19-pixel slice of the strip starting at 19 * (col + 2): a
			// 9-pixel left cap, a 1-pixel middle column repeated, and a 9-pixel right cap taken 10
			// pixels in. For width 120, entries 0-3 are 116 wide, so the middle spans 98 pixels.
			g.drawImage(GameScreen.progressBar, -(19 * (col + 2)), 0, Graphics.LEFT | Graphics.TOP);
			g.translate(ww - 9, 0);
			g.setClip(0, 0, 9, cellHeight);
			g.setColor(15987699);
			g.fillRect(0, 0, rowImages[col].getWidth(), rowImages[col].getHeight());
			g.drawImage(GameScreen.progressBar, -10 - 19 * (col + 2), 0, Graphics.LEFT | Graphics.TOP);
			g.translate(-(ww - 9), 0);
			g.translate(8, 0);
			int cw = ww - 18;
			for (int px = 0; px < cw; px++)
			{
				g.translate(1, 0);
				g.setClip(0, 0, 1, cellHeight);
				g.drawImage(GameScreen.progressBar, -9 - 19 * (col + 2), 0, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	public final boolean contains(int x, int y)
	{
		return x >= posX + 2 && x <= posX + width - 2;
	}

	public final void handleKey(int key)
	{
		scrollOffset = 0;
		switch (key)
		{
			case -5: // Fire
				select((byte) selectedIndex);
				owner.handleSoftKey(TextUtil.packCharAndByte('J', (byte) 0), selectedIndex);
				break;

			case -2: // Down
				// Cyclic with 3 rows: 2 steps down to 3, which wraps to -1 (the button), and -1
				// then steps to 0; non-cyclic wraps 3 straight to 0.
				selectedIndex = selectedIndex + 1;
				if (cyclic)
				{
					if (selectedIndex >= itemCount)
					{
						selectedIndex = -1;
					}
				}
				else if (selectedIndex >= itemCount)
				{
					selectedIndex = 0;
				}
				select((byte) selectedIndex);
				return;

			case -1: // Up
				// Cyclic: 0 steps up to -1 (the button), and -1 to -2, which wraps to the last
				// row. select ignores -1, so the row marks keep their values while the button is
				// selected.
				selectedIndex = selectedIndex - 1;
				if (cyclic)
				{
					if (selectedIndex < -1)
					{
						selectedIndex = itemCount - 1;
					}
				}
				else if (selectedIndex < 0)
				{
					selectedIndex = itemCount - 1;
				}
				select((byte) selectedIndex);
				return;

			case 997:
				if (owner != null)
				{
					owner.handleSoftKey(TextUtil.packCharAndByte('c', (byte) 0), 0);
				}
				break;

			default:
				return;
		}
	}

	public final void paintContent(Graphics g)
	{
		g.setColor(15987699);
		g.setClip(0, 0, width, height);
		g.fillRect(0, 0, width, height);
		int origTx = g.getTranslateX();
		int origTy = g.getTranslateY();
		Font font = g.getFont();
		int fontH = font.getHeight();
		g.translate(posX + 2, posY + 5);
		int iconW = TextUtil.watermark.getWidth();
		int iconH = TextUtil.watermark.getHeight();
		int ix = (width - iconW) / 2;
		int iy = (height - iconH) / 2;
		g.drawImage(TextUtil.watermark, ix, iy, Graphics.LEFT | Graphics.TOP);
		for (int r = 0; r < itemCount; r++)
		{
			int iconIdx = iconIndex;
			if (iconIdx == -1)
			{
				// With no fixed icon, row 0 uses entries 0/1 and the other rows entries 2/3,
				// picked by the row's state.
				int idx = (r == 0) ? 0 : 2;
				if (states[r] != 0)
				{
					idx++;
				}
				iconIdx = iconIds[idx];
			}
			int iconX = showIcons ? 26 : 2;
			g.setClip(0 + iconX, (cellHeight - 17) / 2, 17, 17);
			g.drawImage(TextUtil.statusIcons, iconX - iconIdx * 17, (cellHeight - 17) / 2, Graphics.LEFT | Graphics.TOP);
			g.setClip(iconX, 0, cellWidth - 10, cellHeight);
			if (selectedIndex == r)
			{
				g.setColor(0xFF0000);
			}
			else
			{
				g.setColor(0);
			}
			int textStart = iconX + 24;
			int textW = font.stringWidth(labels[r]);
			boolean selected = selectedIndex == r;
			String display = null;
			// Scrolls a selected label too wide for its space: with framesPerSecond 10 it stays
			// still for the first ten frames, then drops one leading character per frame until
			// scrollOffset passes length + 10 and restarts. Unselected wide labels are shortened
			// with a suffix instead.
			if (selected && textW > width - textStart)
			{
				if (scrollOffset++ >= labels[r].length() + GameScreen.framesPerSecond)
				{
					scrollOffset = 0;
				}
				int offset = scrollOffset - GameScreen.framesPerSecond;
				if (offset < 0)
				{
					offset = 0;
				}
				display = labels[r].substring(offset);
			}
			else if (textW > width - textStart)
			{
				display = TextUtil.truncateWithSuffix(labels[r], font, null, width - textStart);
			}

			g.setClip(0, 0, width, height);
			g.drawString(display != null ? display : labels[r], textStart, (cellHeight - fontH) / 2, Graphics.LEFT | Graphics.TOP);
			if (showIcons)
			{
				g.setClip(2, 0 + (cellHeight - 17) / 2, 17, 17);
				if (states[r] != 0)
				{
					g.drawImage(TextUtil.statusIcons, -525, (cellHeight - 17) / 2, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					g.drawImage(TextUtil.statusIcons, -542, (cellHeight - 17) / 2, Graphics.LEFT | Graphics.TOP);
				}
			}
			// Row spacing of cellHeight + 2, matched by pointerPressed.
			g.translate(0, cellHeight + 2);
			g.setClip(0, 0, screen.getWidth(), screen.getListHeight());
		}
		g.translate(origTx - g.getTranslateX(), origTy - g.getTranslateY());
		// Places the 100-wide button centred, cellHeight + 10 above the list bottom;
		// pointerPressed tests the same box.
		g.translate((width - 100) / 2, screen.getListHeight() - cellHeight - 10);
		if (cyclic)
		{
			// Image 5 marks the button as selected, image 4 as idle.
			int imgIdx = selectedIndex == -1 ? 5 : 4;
			g.drawImage(rowImages[imgIdx], 0, 0, Graphics.LEFT | Graphics.TOP);
			if (this.ctrlWidth == 0)
			{
				// Measured once and cached, since the label is the same on each paint.
				this.ctrlWidth = g.getFont().stringWidth(Strings.mainStrings[Strings.getLanguage()][104]);
			}
			g.setColor(0);
			g.drawString(Strings.mainStrings[Strings.getLanguage()][104], (100 - this.ctrlWidth) / 2, (cellHeight - fontH) / 2, Graphics.LEFT | Graphics.TOP);
		}
		g.translate(origTx - g.getTranslateX(), origTy - g.getTranslateY());
		g.setClip(posX, posY, screen.getWidth(), screen.getListHeight());
		Font info = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setColor(0);
		g.setFont(info);
		// Help text from the sign-in table, one line every 15 pixels starting 100 below the list
		// top.
		String[] infoLines = TextUtil.splitLines(Strings.signInStrings[Strings.getLanguage()][38]);
		for (int i = 0; i < infoLines.length; i++)
		{
			g.drawString(infoLines[i], 2, posY + 100 + i * 15, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void pointerPressed(int x, int y)
	{
		if(!contains(x, y)) {
			previousSelection = -2;
			return;
		}

		int start = posY + 5;
		int i = 0;
		for(; i < itemCount; i++) {
			// Rows start 5 below posY, as in paintContent. Rows wholly above the touch point set
			// -2, and the touched row then records the old selection, so a tap only confirms on
			// release when it lands on the row already selected.
			if(y >= start + i * (cellHeight + 2) && y <= start + i * (cellHeight + 2) + cellHeight) {
				previousSelection = selectedIndex;
				selectedIndex = i;
			}
			
			if(y > start + i * (cellHeight + 2) + cellHeight)
				previousSelection = -2;
		}
		
		// Cyclic lists change states only on confirm; non-cyclic lists mark the touched row at
		// once.
		if(cyclic) {
			if(x >= (width - 100) / 2 && x <= (width - 100) / 2 + 100)
			{
				if(y >= screen.getListHeight() - cellHeight - 10 && 
				   y <= screen.getListHeight() - 10) {
					previousSelection = selectedIndex;
					selectedIndex = -1;
				} 
				else if(y > (cellHeight + 2) * 2 + cellHeight) {
					previousSelection = -2;
				}
			}
		}
		else {
			select((byte) selectedIndex);
		}

	}

	public final void pointerReleased(int x, int y)
	{
		// Confirms only when the press left the selection where it was, i.e. a second tap on the
		// same item.
		if (contains(x, y) && previousSelection == selectedIndex)
		{
			handleKey(-5);
		}
	}

	public final void setItem(byte index, byte state, byte flag, String label)
	{
		if (index >= itemCount)
		{
			return;
		}
		this.states[index] = state;
		this.flags[index] = flag;
		this.labels[index] = label;
	}

	/**
	 * Radio behaviour: clears every state and sets only idx; an out-of-range idx, including -1,
	 * changes nothing.
	 */
	public final void select(byte idx)
	{
		if (idx < 0 || idx >= itemCount)
		{
			return;
		}
		for (int i = 0; i < itemCount; i++)
		{
			this.states[i] = 0;
		}
		this.states[idx] = 1;
		this.selectedIndex = idx;
	}
}
