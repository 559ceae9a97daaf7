/*
 * Shows a scrollable, focusable list of text rows with optional icons, toggles or cycling options,
 * and turns key and pointer input into cursor moves or listener calls. The constructor splits the
 * given items into display rows, wrapping them when asked, and records in rowStarts where each
 * entry's first row lies. handleKey, selectNext, selectPrevious, pageUp, pageDown and the pointer
 * handlers share three fields: cursor (the focused entry), topIndex (the first visible row) and
 * scrollOffset. paintContent reads those fields to draw the visible page, a marquee for long
 * focused text and a scroll bar when rows overflow. Focus changes are reported to
 * canvas.controller.onSelection, and select, menu and navigation actions go to the MsnController
 * as packed soft-key codes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListBox extends Widget {

    public int previousIndex;                   //previous focused index
    public byte selectedIcon;              //icon index used for the focused row, -1 for none

    public int height;
    public int width;
    public boolean showBackground;
    public int topIndex;                        //first visible row
    public boolean alternateMessage;                    //show different message for no items
    public boolean confirmPending;              //next select on a confirmable row sends a confirmation
    /**
     * When true and a listener is set, left and right keys send a navigation soft key with
     * argument 0 or 1, and selectNext does not wrap at the end.
     */
    public boolean canNavigate;

    private int textInset;             //space before text
    private byte[] toggles;                     //on/off for toggle
    private Font font;
    private int drawWidth;                        //shorter width of listbox to accomodate scroll bar
    private int cursor;                        ///index of row to receive focus, -1 for no row
    private boolean wrapEnabled;                   //wraps around list when an end is reached
    private int rowHeight;                      ///number of pixels of a row

    /**
     * In paired mode entries take two rows each and only odd rows can be focused, so
     * getSelectedIndex returns cursor / 2.
     */
    private boolean pairedRows;

    private boolean markupEnabled;        //whether or not listbox handles format codes
    private int mode;            //1 for toggle rows
    private boolean needsInit;
    private boolean firstPaint;
    private int backgroundColor;
    private int itemColor;
    private int focusColor;
    private int focusTextColor;
    private ScrollBar scrollBar;
    private int visibleRows;
    /**
     * Marquee step for the focused long row; handleKey resets it so scrolling restarts after every
     * key.
     */
    private int scrollOffset;
    private String[] items;                       //list text contents
    private int[] icons;                          //list icon contents
    /**
     * Index of each entry's first display row in items; identical to the entry index when wrapping
     * is off.
     */
    private int[] rowStarts;

    private int[] rowColors;                     //separate custom color per row
    private int[] selections;
    /**
     * Per-entry option counts used with selections; each selection cycles from 0 to maxValues - 1.
     */
    private int[] maxValues;
    private MsnController listener;

    public ListBox(int width, int height, int textInset, int rowHeight, Font font, String[] items, int[] icons, boolean wrap, MsnController callback, boolean active, int[] colors) {
        // Delegates with mode 0 and no toggles, so rows are plain text and icons.
        this(width, height, textInset, rowHeight, font, items, icons, wrap, callback, active, 0, null, null, colors);
    }

    public ListBox(int width, int height, int textInset, int rowHeight, Font font, String[] items, int[] icons, boolean wrap, MsnController callback, boolean active) {
        this(width, height, textInset, rowHeight, font, items, icons, wrap, callback, active, 0, null, null, null);
    }

    public ListBox(int width, int height, int textInset, int rowHeight, Font font, String[] items, int[] icons, boolean wrap, MsnController callback, boolean active, boolean unusedFlag) {
        this(width, height, textInset, rowHeight, font, items, icons, wrap, callback, active, 0, null, null, null);
    }

    /**
     * Every public constructor ends here; only mode 1 uses the toggles array, and the colors array
     * gives per-row text colors where -1 means the default.
     */
    private ListBox(int width, int height, int textInset, int rowHeight, Font font, String[] items, int[] icons, boolean wrap, MsnController callback, boolean active, int mode, byte[] toggles, Object[] icons2, int[] colors) {
        this.needsInit = true;             //scrollbar is created on first paint
        this.itemColor = 0;
        this.backgroundColor = 0xffffff;
        this.focusColor = 0x3681FF;
        this.focusTextColor = 0xffffff;
        this.confirmPending = false;
        this.scrollOffset = 0;
        this.canNavigate = false;
        this.previousIndex = -1;

        this.selectedIcon = -1;
        this.firstPaint = true;
        this.width = width;                    //scrollbar wraps inside of width at runtime
        this.drawWidth = width;
        this.font = (font != null) ? font : TextUtil.defaultFont;
        this.rowHeight = rowHeight;
        // Integer division drops a partial row: height 100 and rowHeight 30 give 3 visible rows.
        this.visibleRows = height / rowHeight;
        this.showBackground = true;
        this.height = height;
        this.topIndex = 0;
        this.textInset = textInset;
        this.icons = icons;
        this.markupEnabled = false;
        this.pairedRows = false;
        this.listener = callback;
        super.active = active;
        this.rowColors = colors;
        this.wrapEnabled = false;
        if (!wrap) {
            this.items = items;
            this.rowStarts = new int[this.items.length];
            for (int i = 0; i < this.items.length; i++) {
                this.rowStarts[i] = i;
            }
        } else {
            // wrapItems replaces items with the wrapped rows and fills rowStarts.
            wrapItems(items, this.font, this.width, this.textInset);
        }
        this.mode = mode;
        if (mode == 1) {
            this.toggles = toggles;
            // Extra inset leaves room for the toggle image drawn left of the icon in paintContent.
            this.textInset += 15;
        }
    }

    /**
     * Flattens every entry into wrapped display rows; for example, if the first of two entries
     * wraps into 2 rows, rowStarts becomes {0, 2} and items holds 3 rows.
     */
    private void wrapItems(String[] items, Font font, int width, int textInset) {
        if (items == null) {
            return;
        }
        this.rowStarts = new int[items.length];            //row# wrapped inserts to, for random access to different words

        int rowCount = 0;
        Vector newItems = new Vector();

        for (int idx = 0; idx < items.length; idx++) {
            this.rowStarts[idx] = rowCount;
            // The 20 px kept back leaves room for the scroll bar; an entry that wraps to null adds
            // no rows but still keeps its rowStarts slot.
            String[] wrappedRows = TextUtil.wrapText(items[idx], font, width - textInset - 20);
            if (wrappedRows != null) {
                for (int i = 0; i < wrappedRows.length; i++) {
                    newItems.addElement(wrappedRows[i]);
                    rowCount++;
                }
            }
        }
        this.items = new String[newItems.size()];
        for (int idx = 0; idx < newItems.size(); idx++) {
            this.items[idx] = (String) newItems.elementAt(idx);
        }
    }

    /**
     * True when the given row belongs to the given entry, meaning it lies between that entry's
     * start and the next entry's start; the last entry owns every row from its start onward.
     */
    private boolean rowContains(int entry, int row) {
        // An entry past the end is clamped to the last one, which owns every row from its start to
        // the end of items.
        if (entry >= rowStarts.length) {
            entry = rowStarts.length - 1;
        }
        if (entry == rowStarts.length - 1) {
            if (row >= rowStarts[entry]) {
                return true;
            } else {
                return false;
            }
        }
        if ((row >= rowStarts[entry]) && (row < rowStarts[entry + 1])) {
            return true;
        }
        return false;
    }

    /**
     * Moves the view and cursor down one page and keeps a full page on screen. With 12 rows, 5
     * visible, topIndex 5 and cursor 6, both first rise to 10 and 11; since 10 + 5 reaches 12,
     * topIndex becomes 7 and cursor keeps its offset of 1, ending at 8.
     */
    private boolean pageDown() {
        if ((this.items == null) || (this.items.length == 0)) {
            return false;
        }
        this.topIndex += this.visibleRows;
        this.cursor += this.visibleRows;
        int itemLength = this.items.length;
        if (this.topIndex >= itemLength) {
            this.topIndex = itemLength - this.visibleRows;
            this.cursor = itemLength - 1;
        }
        if (this.topIndex + this.visibleRows >= itemLength) {
            int offset = this.cursor - this.topIndex;
            this.topIndex = itemLength - this.visibleRows;
            this.cursor = this.topIndex + offset;
        }
        // Paired mode allows only odd rows, so an even cursor steps forward one, or back one from
        // past the end.
        if (this.pairedRows) {
            if (this.cursor % 2 != 1) {
                this.cursor += 1;
                if (this.cursor >= items.length) {
                    this.cursor -= 2;
                }
            }
        }
        return true;
    }

    /**
     * Mirror of pageDown. From topIndex 0 both values fall by exactly one page and reset to 0.
     * From topIndex 3 and cursor 4 with 5 visible, they fall to -2 and -1, and the offset of 1 is
     * kept, giving topIndex 0 and cursor 1.
     */
    private boolean pageUp() {
        if ((this.items == null) || (this.items.length == 0)) {
            return false;
        }
        this.topIndex -= this.visibleRows;
        this.cursor -= this.visibleRows;
        if (this.topIndex == -this.visibleRows) {
            this.topIndex = 0;
            this.cursor = 0;
        }
        if (this.topIndex < 0) {
            int offset = this.cursor - this.topIndex;
            this.topIndex = 0;
            this.cursor = offset;
        }
        // Even rows are not selectable in paired mode, so the cursor steps back to an odd row,
        // never below row 1.
        if (this.pairedRows) {
            if (this.cursor % 2 != 1) {
                this.cursor -= 1;
                if (this.cursor < 1) {
                    this.cursor = 1;
                }
            }
        }
        return true;
    }

    /**
     * Icons sit side by side in one strip of 17 by 17 cells; only the low 16 bits choose the cell,
     * so the flag bits 0x10000 and 0x20000 do not move it. Index 2 gives x 34.
     */
    private static int[] iconRect(int imgIndex) {
        int[] rect = new int[]{0, 0, 17, 17};

        rect[0] = (imgIndex & 0xffff) * 17;
        return rect;
    }

    /**
     * Option selections exist only when markup is enabled; otherwise null is returned.
     */
    public final int []getValues() {
        if (markupEnabled) {
            return selections;
        }
        return null;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Returns -1 for an empty list; in paired mode cursor 3 maps to entry 1.
     */
    public final int getSelectedIndex() {
        if (this.rowStarts.length == 0) {
            return -1;
        } else if (pairedRows) {
            return this.cursor / 2;
        } else {
            return this.cursor;
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final boolean contains(int x, int y) {
        int adjrows = (rowStarts.length > this.visibleRows) ? this.visibleRows : rowStarts.length;
        // Only a point below the last drawn row and left of the scroll bar is rejected; points
        // anywhere else, including beside the list, are treated as inside.
        if ((y > this.posY + (adjrows * this.rowHeight)) && (x < this.posX + this.drawWidth + 1)) {
            return false;
        }

        return true;
    }

    /**
     * The x test is against width - 20 without adding posX, and the y test has no lower bound
     * beyond posY + height.
     */
    public final boolean inScrollArea(int x, int y) {
        if ((x >= this.width - 20) && (y <= this.posY + this.height)) {
            return true;
        }
        return false;
    }

    /**
     * Linear search that returns -1 for continuation rows of a wrapped entry, which paintContent
     * uses to draw icons only on an entry's first row.
     */
    private int entryStartingAt(int itemIdx) {
        int i;
        for (i = 0; i < this.rowStarts.length; i++) {
            if (this.rowStarts[i] == itemIdx) {
                return i;
            }
        }
        return -1;
    }

    //returns true when the cursor moved
    private boolean selectNext() {
        // Moves one entry, or two rows in paired mode, and scrolls the view when the new entry
        // nears the bottom.
        if (this.cursor < this.rowStarts.length - 1) {
            this.cursor += (pairedRows) ? 2 : 1;
            // Row count for the scroll step: 2 in paired mode, the rows left after the start of
            // the last entry, and otherwise the gap between the new entry's start and the previous
            // entry's start.
            int entryRows = (pairedRows) ? 2 : ((this.cursor == this.rowStarts.length - 1) ? items.length - this.rowStarts[this.cursor] : this.rowStarts[this.cursor] - this.rowStarts[this.cursor - 1]);
            //when cursor nears bottom
            if (this.rowStarts[this.cursor] + entryRows >= this.visibleRows) {
                // Scroll is clamped to 0 through items.length - visibleRows so the page never runs
                // past either end.
                topIndex += entryRows;
                if (topIndex + this.visibleRows > this.items.length) {
                    topIndex = this.items.length - this.visibleRows;
                }
                if (topIndex < 0) {
                    topIndex = 0;
                }
            }
            // Focus changes are reported to the controller before the caller repaints.
            if ((canvas != null) && (canvas.controller != null)) {
                canvas.controller.onSelection(cursor);
            }
            return true;
        } else {
            //wraps if end is reached
            if (!this.canNavigate || (this.listener == null)) {
                // End of list: wrapping to the top happens only when wrapEnabled is set and
                // navigation is off or has no listener; false is returned either way, so handleKey
                // does not repaint.
                if (this.wrapEnabled) {
                    this.cursor = 0;
                    this.topIndex = 0;
                }
            }
        }
        return false;
    }

    //returns true when the cursor moved
    private boolean selectPrevious() {
        // Paired mode stops at row 1, the first selectable row; the view scrolls up only while the
        // new entry starts inside the last page of rows.
        if (this.cursor > 0) {
            if (pairedRows) {
                if (cursor <= 1) {
                    return false;
                } else {
                    cursor -= 2;
                }
            } else {
                cursor -= 1;
            }
            // Rows of the newly focused entry: entry 0 spans rowStarts[1] rows. cursor + 1 stays
            // in range because it is at most the cursor before the move.
            int entryRows = (pairedRows) ? 2 : ((this.cursor == 0) ? this.rowStarts[this.cursor + 1] : this.rowStarts[this.cursor + 1] - this.rowStarts[this.cursor]);
            if (this.rowStarts[this.cursor] <= this.items.length - this.visibleRows) {
                topIndex = (topIndex - entryRows >= 0) ? (topIndex - entryRows) : 0;
            }
            if ((canvas != null) && (canvas.controller != null)) {
                canvas.controller.onSelection(cursor);
            }
            return true;
        } else {
            // At the top with wrapping on, the cursor jumps to the last entry and the view to the
            // last full page.
            if (this.wrapEnabled) {
                if (this.items.length - this.visibleRows > 0) {
                    this.topIndex = this.items.length - this.visibleRows;
                }
                this.cursor = this.rowStarts.length - 1;
            }
        }
        return false;
    }

    public final void handleKey(int keycode) {
        this.scrollOffset = 0;
        //controls
        switch (keycode) {
            //select or trigger
            case -5: {
                // A pending confirmation takes priority when the focused entry has exactly one
                // option; maxValues must be set for that check.
                int selIndex = getSelectedIndex();
                //confirm selection
                if (this.confirmPending && (this.maxValues[selIndex] == 1)) {
                    this.confirmPending = false;
                    this.listener.handleSoftKey(TextUtil.packCharAndByte('\u00d2', (byte) 0), 0);
                    return;
                }
                // Toggle mode flips the focused toggle between 0 and 1 and repaints nothing here.
                if (mode == 1) {
                    if (this.cursor >= 0) {
                        this.toggles[this.cursor] = (this.toggles[this.cursor] == 0) ? (byte) 1 : (byte) 0;
                    }
                    return;
                }
                // Plain lists send the select soft key to the listener only while an entry is
                // focused.
                if (!this.markupEnabled) {
                    if ((this.listener != null) && (this.getSelectedIndex() > -1)) {
                        System.out.println("tag 2");
                        this.listener.handleSoftKey(TextUtil.packCharAndByte('J', (byte) 0), 0);
                    }
                    return;
                }
                // Cycles the option forward, wrapping to 0: with 3 options the value goes 2 to 0.
                if (++selections[selIndex] >= maxValues[selIndex]) {
                    selections[selIndex] = 0;
                }
                break;
            }

            //shift right or triggers
            case -4:
                // With markup on, right cycles options like select; otherwise it is a navigation
                // key.
                if (this.markupEnabled) {
                    int selIndex = getSelectedIndex();
                    if (++selections[selIndex] >= maxValues[selIndex]) {
                        selections[selIndex] = 0;
                    }
                    break;
                }
                if (this.canNavigate && (this.listener != null)) {
                    this.listener.handleSoftKey(TextUtil.packCharAndByte('\u0014', (byte) 0), 1);
                }
                return;

            //shift left
            case -3:
                // Cycles backward and wraps: from 0 with 3 options the value becomes 2.
                if (this.markupEnabled) {
                    int selIndex = getSelectedIndex();
                    if (--selections[selIndex] < 0) {
                        selections[selIndex] = maxValues[selIndex] - 1;
                    }
                    break;
                }
                if (this.canNavigate && (this.listener != null)) {
                    this.listener.handleSoftKey(TextUtil.packCharAndByte('\u0014', (byte) 0), 0);
                }
                return;

            //down
            case -2:
                // A move that does not happen returns without repainting.
                if (!selectNext()) {
                    return;
                }
                break;

            //up
            case -1:
                if (!selectPrevious()) {
                    return;
                }
                break;

            //menu
            case 997:
                // Menu key passes a packed code to the listener; keycodes not handled here are
                // ignored.
                if (this.listener != null) {
                    this.listener.handleSoftKey(TextUtil.packCharAndByte('c', (byte) 0), 0);
                }
                return;

            case 998:
                if (this.listener != null) {
                    this.listener.handleSoftKey(TextUtil.packCharAndByte('\u0012', (byte) 0), 0);
                }
                return;

            default:
                return;
        }
        // Reached only from the option-cycling and cursor-move cases; every other case has
        // returned already.
        repaintCanvas();
    }

    /**
     * Draws background, rows and scroll bar inside this widget's bounds, restoring the graphics
     * state on every path that draws.
     */
    public final void paintContent(Graphics g) {
        if (this.items == null) {
            return;
        }
        // The controller gets one initial focus report on the first paint that has rows.
        if ((this.firstPaint) && (this.canvas != null) && (this.canvas.controller != null) && (this.items.length > 0)) {
            canvas.controller.onSelection(cursor);//initial onselect callback
            firstPaint = false;
        }
        this.saveState(g);
        fillWithColor(g, backgroundColor);
        g.setClip(this.posX, this.posY, this.width, this.height);
        // The scroll bar is made once, on the first paint with more rows than fit, and takes its
        // arrow width from the drawing area; when all rows fit, drawWidth returns to the full
        // width.
        if (this.visibleRows < this.items.length) {
            if (this.needsInit) {
                this.needsInit = false;
                this.scrollBar = new ScrollBar();
                this.drawWidth = this.width - ScrollBar.getArrowSize();
            }
        } else {
            this.drawWidth = this.width;
        }
        int startX = this.posX;
        int startY = this.posY;

        // The boxed background covers the drawing area; the plain branch clears 2 extra pixels
        // below it.
        if (this.showBackground) {
            g.setClip(startX, startY, this.drawWidth, this.height);
            g.setColor(this.backgroundColor);
            g.fillRect(startX, startY, this.drawWidth, this.height);
            drawBox(g, startX, startY, this.drawWidth, this.height);
        } else {
            //clear background
            g.setClip(startX, startY, this.drawWidth, this.height + 2);
            g.setColor(this.backgroundColor);
            g.fillRect(startX, startY, this.drawWidth, this.height + 2);
        }

        // An empty list shows one of two centered messages chosen by alternateMessage, drawn in
        // the focus color.
        if (this.items.length <= 0) {
            String message = (this.alternateMessage) ? Strings.mainStrings[Strings.getLanguage()][131] : Strings.mainStrings[Strings.getLanguage()][132];
            int stringY = ((this.height - this.font.getHeight()) / 2);
            int stringX = (this.drawWidth - this.font.stringWidth(message)) / 2;
            g.setFont(this.font);
            g.setClip(this.posX, this.posY, this.drawWidth, this.height);
            g.setColor(this.focusColor);
            g.drawString(message, this.posX + stringX, this.posY + stringY, Graphics.LEFT | Graphics.TOP);
            this.restoreState(g);
            return;
        }

        // Rows start 2 px below the top edge.
        startY += 2;

        g.setFont(this.font);
        g.setColor(itemColor);

        int lastItemIndex;                         //index draw stopped on
        // Stops at the end of items: topIndex 7, 5 visible and 10 rows draw rows 7 to 9.
        lastItemIndex = this.topIndex + this.visibleRows > this.items.length ? this.items.length : this.topIndex + this.visibleRows;

        for (int row = this.topIndex; row < lastItemIndex; row++) {
            // -1 here marks a continuation row of a wrapped entry.
            int entry = entryStartingAt(row);
            g.setClip(startX, startY, this.drawWidth, this.rowHeight);

            // The whole entry under the cursor is highlighted, covering all its wrapped rows.
            boolean isFocused = rowContains(cursor, row);
            if (isFocused) {
                g.setColor(this.focusColor);
                g.fillRect(startX, startY, this.drawWidth - 1, this.rowHeight);
                g.setColor(this.focusTextColor);
            } else {
                // Per-row color applies only to unfocused rows; the colors array is indexed by
                // display row.
                g.setColor((this.rowColors == null || this.rowColors[row] == -1) ? this.itemColor : this.rowColors[row]);
            }
            int stringY = startY + ((this.rowHeight - this.font.getHeight()) / 2);
            //draw format hatches
            if (this.markupEnabled && (this.items[row].indexOf('#') > -1)) {
                // Markup text lists options each ending in '#'; the loop steps selection + 1
                // times, so for "Off#On#" and selection 1 it ends with start 4 and end 6, giving
                // "On".
                int optionStart = -1;                  //indexes of text before and after markers
                int optionEnd = -1;                  //indexes of text before and after markers
                int index;
                //- limit options per row to number of selections
                if ((index = (pairedRows) ? entry / 2 : entry) < selections.length) {
                    // A selection past the last '#' leaves optionEnd at -1, so nothing is drawn.
                    for (int idx = 0; idx <= selections[index]; idx++) {
                        optionStart = optionEnd + 1;
                        optionEnd = this.items[row].indexOf('#', optionStart);
                    }
                    if ((optionEnd > -1) && (optionStart > -1)) {
                        String option = this.items[row].substring(optionStart, optionEnd);
                        g.drawString(option, startX + this.textInset + 15, stringY, Graphics.LEFT | Graphics.TOP);
                        // Hatch marks go on both sides of the option, the right one 30 px past the
                        // option's text width.
                        drawHatch(g, startX + this.textInset, stringY + (this.font.getHeight() / 2), 10, this.font.getHeight(), 0xffcc00, 8);
                        drawHatch(g, startX + this.textInset + this.font.stringWidth(option) + 30, stringY + (this.font.getHeight() / 2), 10, this.font.getHeight(), 0xffcc00, 4);
                    }
                }
            } else {
                String scrollText = null;
                // Focused text wider than the area scrolls one character per paint after a pause
                // of framesPerSecond paints, then restarts. Unfocused long text is truncated
                // instead.
                if (isFocused && (this.font.stringWidth(items[row]) > this.drawWidth - this.textInset)) {
                    // One counter is shared by all focused rows. With a 20-character row and 10
                    // frames per second, text stays still for 10 paints, then drops one leading
                    // character per paint, and resets after the offset reaches 30.
                    if (this.scrollOffset++ >= this.items[row].length() + (GameScreen.framesPerSecond)) {
                        this.scrollOffset = 0;
                    }
                    int subIdx = this.scrollOffset - GameScreen.framesPerSecond;
                    subIdx = (subIdx < 0) ? 0 : subIdx;
                    scrollText = this.items[row].substring(subIdx);
                } else if (this.font.stringWidth(items[row]) > this.drawWidth - this.textInset) {
                    // Unfocused rows that are too wide are cut to fit the area.
                    scrollText = TextUtil.truncateWithSuffix(items[row], this.font, null, this.drawWidth - this.textInset);
                }
                g.drawString((scrollText != null) ? scrollText : this.items[row], startX + this.textInset, stringY, Graphics.LEFT | Graphics.TOP);
            }
            //icons
            if ((this.textInset > 0) && (entry > -1) && (this.icons != null) && (entry < this.icons.length) && (this.icons[entry] != -1)) {
                // Without the icon sheet a centered dot in the inset stands in for the icon.
                if ((this.icons != null) && (TextUtil.statusIcons != null)) {
                    // The focused entry may show selectedIcon instead of its own icon.
                    int iconIndex = (isFocused && (this.selectedIcon != -1)) ? this.selectedIcon : this.icons[entry];
                    int[] rect = iconRect(iconIndex);
                    int iconY = startY + ((this.rowHeight - rect[3]) / 2);
                    g.setClip(startX + 2, iconY, rect[2], rect[3]);
                    // Mode 0 draws the icon at the left edge; flag 0x10000 makes it blink, shown 3
                    // of every 6 blink counts.
                    if (this.mode == 0) {
                        if (((this.icons[entry] & 0x10000) == 0) || (canvas.blinkCounter % 6 < 3)) {
                            g.drawImage(TextUtil.statusIcons, startX - rect[0] + 2, iconY - rect[1], Graphics.LEFT | Graphics.TOP);
                        }
                        // Flag 0x20000, set by setBlocked, draws sheet icon 3 on top in the same
                        // cell.
                        if ((this.icons[entry] & 0x20000) != 0) {
                            rect = iconRect(3);
                            g.drawImage(TextUtil.statusIcons, startX - rect[0] + 2, iconY - rect[1], Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        //blinking for flagged items
                        if (((this.icons[entry] & 0x10000) == 0) || ((canvas.blinkCounter & 7) < 4)) {
                            // Toggle mode shifts the icon right by one cell and blinks flagged
                            // icons for 4 of every 8 counts.
                            g.setClip(startX + 17 + 2, iconY, 17, 17);
                            g.drawImage(TextUtil.statusIcons, startX - rect[0] + 17 + 2, iconY - rect[1], Graphics.LEFT | Graphics.TOP);
                        }
                        g.setClip(startX + 1, iconY, 17, 17);
                        // Toggle state is read by display row and picks one of two fixed sheet
                        // offsets for the on and off images.
                        int toggleOffset = (toggles[row] != 0) ? 0xee : 0xdd;
                        g.drawImage(TextUtil.statusIcons, startX - toggleOffset + 1, iconY - rect[1], Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    String bullet = ".";
                    int stringX = (this.textInset - this.font.stringWidth(bullet)) / 2;
                    g.drawString(bullet, startX + stringX, startY - 2, Graphics.LEFT | Graphics.TOP);
                }
            }
            // Each row advances by rowHeight whether or not it had an icon.
            startY += this.rowHeight;
        }
        if ((this.scrollBar != null) && (this.items.length > this.visibleRows)) {
            // Slider values are percentages: 20 entries give a size of 5; a cursor entry starting
            // at row 10 of 25 rows gives a top of 1000 / 26, so 38.
            int sliderSize = 100 / this.rowStarts.length;
            int sliderTopPos = (rowStarts[cursor] * 100 / (this.items.length + 1));
            // When the focused entry starts on the last row, the slider is pinned to the bottom.
            if (rowStarts[cursor] == this.items.length - 1) {
                sliderTopPos = 100 - sliderSize;
            }
            g.setClip(this.posX + this.drawWidth + 1, this.posY, this.width - this.posX, this.height);
            scrollBar.draw(g, this.posX + this.drawWidth + 1, this.posY, this.height, sliderTopPos, sliderSize);
        }
        this.restoreState(g);
    }

    /**
     * Pointer press: focuses the tapped row and remembers the previous focus so a second tap on
     * the same row counts as a select in pointerReleased.
     */
    public final void pointerPressed(int x, int y) {
        // Any press ends a scroll bar drag.
        if (this.scrollBar != null) {
            this.scrollBar.dragging = false;
        }
        if (this.contains(x, y)) {
            // Taps on the list area focus the tapped row; in paired mode even rows ignore the tap.
            if ((x < this.posX + this.drawWidth + 1) && (this.cursor <= rowStarts.length - 1)) {
                if (pairedRows) {
                    int virtualCursor = (this.topIndex + ((y - this.posY) / this.rowHeight));
                    if (virtualCursor % 2 == 0) {
                        return;
                    }
                }
                // Keeps the old focus so pointerReleased can tell a second tap on the same row.
                previousIndex = cursor;
                // Row from the y position: posY 40, rowHeight 20, topIndex 3 and y 85 give row 5.
                this.cursor = this.topIndex + ((y - this.posY) / this.rowHeight);
                //keep the cursor on the last visible row
                int lastVisibleRow = this.topIndex + Math.min(this.visibleRows, rowStarts.length) - 1;
                // Taps below the last row are clamped to the last visible row, except when the row
                // equals topIndex: with 5 visible, 12 entries and topIndex 3 the limit is row 7.
                if (this.cursor >= lastVisibleRow) {
                    if (this.cursor != this.topIndex) {
                        this.cursor = lastVisibleRow;
                    }
                }
                if ((canvas != null) && (canvas.controller != null)) {
                    canvas.controller.onSelection(cursor);
                }
                this.repaintCanvas();
            } else {
                // Presses outside the list rows clear previousIndex so the release cannot count as
                // a second tap.
                previousIndex = -1;
                if (this.scrollBar != null) {
                    this.scrollBar.dragging = false;
                }
            }
        } else {
            previousIndex = -1;
        }
    }

    public final void pointerReleased(int x, int y) {
        if (this.scrollBar != null) {
            this.scrollBar.dragging = false;
        }
        // A release on the already-focused row, as pressed before, acts as the select key.
        if (!this.contains(x, y)) {
            return;
        } else if ((x < this.posX + this.drawWidth + 1) && (this.cursor <= rowStarts.length - 1)) {
            if (pairedRows) {
                int virtualCursor = (this.topIndex + ((y - this.posY) / this.rowHeight));
                if (virtualCursor % 2 == 0) {
                    return;
                }
            }
            if (cursor == this.previousIndex) //simulate button press when selecting again
            {
                this.handleKey(-5);
            }
            if ((canvas != null) && (canvas.controller != null)) {
                canvas.controller.onSelection(cursor);
            }
            return;
        } else if ((this.scrollBar != null) && this.inScrollArea(x, y)) {
            //keycodes activate actions like scrolling
            switch (this.scrollBar.getZone(y)) {
                // Zones 0 and 4 step like the up and down keys, zones 3 and 1 page down and up,
                // and other zones do nothing.
                case 0:
                    handleKey(-1);
                    break;
                case 4:
                    handleKey(-2);
                    break;
                case 3:
                    pageDown();
                    break;
                case 1:
                    pageUp();
                    break;
                default:
                    return;
            }
            this.repaintCanvas();
            return;
        }
    }

    /**
     * Sets or clears the 0x20000 overlay flag on an entry's icon; the change shows on the next
     * paint, and out-of-range entries are ignored.
     */
    public final void setBlocked(int index, boolean blocked) {
        if ((this.icons == null) || (index >= this.icons.length)) {
            return;
        }
        if (blocked) {
            this.icons[index] |= 0x20000;
        } else {
            this.icons[index] &= ~0x20000;
        }
    }

    /**
     * Turns markup on or off; both arrays are indexed by entry, or by entry / 2 in paired mode,
     * and must stay in step.
     */
    public final void setValues(boolean markupEnabled, int[] selections, int[] maxValues) {
        this.markupEnabled = markupEnabled;
        this.selections = selections;
        this.maxValues = maxValues;
    }

    /**
     * paintContent can override this: it sets the full width on any paint where all rows fit and
     * shrinks it on the first overflowing paint.
     */
    public final void setScrollBarVisible(boolean visible) {
        if (visible) {
            if (this.scrollBar == null) {
                this.scrollBar = new ScrollBar();
            }
            this.drawWidth = this.width - ScrollBar.getArrowSize();
        } else {
            this.drawWidth = this.width;
        }
    }

    public final void setPairedMode(boolean paired) {
        this.pairedRows = paired;
        // Row 1 is the first selectable row in paired mode, which is entry 0.
        this.cursor = 1;
    }

    public final void setColors(int focusTextColor, int selectColor) {
        this.focusTextColor = focusTextColor;
        this.focusColor = selectColor;
    }

    /**
     * Ignores bad ranges and paired mode, and sets topIndex to start and the cursor to start +
     * range after adjusting.
     */
    public final void setVisibleRange(int start, int end) {
        if (start < 0 || end < 0 || start > end) {
            return;
        } else if (this.pairedRows) {
            return;
        }
        int range = end - start;
        // Pulls start back until a full page fits: with 10 entries, 5 visible and start 8, start
        // becomes 5.
        while (start + this.visibleRows > this.rowStarts.length) {
            if (--start < 0) {
                start = 0;
                break;
            }
        }
        if ((range + start) >= this.rowStarts.length) {
            range = (this.rowStarts.length - start) - 1;
        }
        // A full page ending one entry short of the end shifts down by one: start 4 and end 8 with
        // 10 entries become topIndex 5 and cursor 8.
        if (((range + 1) == this.visibleRows) && ((start + range + 1) == this.rowStarts.length - 1)) {
            start++;
            range--;
        }
        this.topIndex = start;
        this.cursor = this.topIndex + range;
    }

    public final void setSelectedIndex(int index) {
        if (pairedRows) {
            return;
        }
        // Clamps the index, then scrolls. With 20 entries and 5 visible, index 10 centers to
        // topIndex 8, index 17 shows the last page from topIndex 15, and index 2 keeps topIndex 0.
        if (index < 0) {
            index = 0;
        } else if (index >= this.rowStarts.length) {
            index = this.rowStarts.length - 1;
        }
        this.cursor = index;

        if (this.cursor >= this.visibleRows - 1) {
            if (this.cursor + this.visibleRows >= this.rowStarts.length) {
                this.topIndex = this.rowStarts.length - this.visibleRows;
            } else {
                this.topIndex = this.cursor - (this.visibleRows / 2);
            }
        } else {
            this.topIndex = 0;
        }
    }

    public final void setItemColors(int item, int background) {
        this.itemColor = item;
        this.backgroundColor = background;
    }
}
