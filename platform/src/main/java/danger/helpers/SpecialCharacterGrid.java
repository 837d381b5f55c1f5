/*
 * Shows a pop-up grid of special characters for picking one to send to a text listener. Each page
 * is held as rows of characters in mRows, with the selection given by row mSet and column mColumn.
 * Keys, the wheel and the arrow keys move the selection through deltaColumn and deltaSet, and
 * paint draws a scrolled window of rows around it. Menu events or punctuation keys switch pages.
 * The favourites and recent lists are squeezed into a single row. Confirming calls acceptKey with
 * the selected character and hides the grid. The code-page table and the grid sizes are static and
 * are worked out by the first instance built.
 */
package danger.helpers;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.system.Strings;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Style;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
Special characters grid provides an easy way to select and input a special
character into your text field.
*/
public final class SpecialCharacterGrid extends SpecialCharacterHelper {
	/**
	 * Set once in initCommon from the screen height. The grid shows this many rows at a time.
	 */
	private static int sNumDisplayLines;
	private static int sNumCharsPerLine;

	/**
	 * Horizontal pixel pitch of a grid cell. Each drawn row moves 15 pixels down.
	 */
	private static final int CELL_WIDTH = 14;
	private static final int BLANK_SIDE_SPACE = 4;
	private static final int BLANK_BOTTOM_SPACE = 3;
	private final static int FAVORITES_PAGE = 0;
	private final static int RECENT_PAGE = 1;
	private final static int LATIN_PAGE = 2;
	private final static int MATH_PAGE = 3;
	private final static int PUNCTUATION_PAGE = 4;
	private final static int CURRENCY_PAGE = 5;
	private final static int SYMBOLS_PAGE = 6;
	private final static int ALL_PAGE = 7;
	private final static int GREEK_PAGE = 8;

	private class CodePage {
		/**
		 * The first four characters are hex digits for the range start and the next four for the
		 * range end. The rest is the name. For example, "00C000FFX" gives start 0xC0, end 0xFF and
		 * name "X".
		 */
		CodePage(String inData) {
			int i;
			for (i = 0; i < 4; i++) {
				mStart <<= 4;
				mStart += StringUtils.hexCharToInt(inData.charAt(i));
			}
			for (i = 4; i < 8; i++) {
				mEnd <<= 4;
				mEnd += StringUtils.hexCharToInt(inData.charAt(i));
			}
			mPageName = inData.substring(8);
		}

		int mStart;
		int mEnd;
		String mPageName;
	}

	/**
	 * Sets only the starting page. It does no loading, sizing or menu setup.
	 */
	private SpecialCharacterGrid() {
		initFields();
	}

	/**
	Create a new SpecialsGrid with the provided listener.
	 */
	public SpecialCharacterGrid(Listener inListener) {
		initFields();
		initCommon(inListener);
	}

	/**
	Show the menu.
	*/
	private final void showMenu() {
		// Menu item 1 is the item whose shortcut initCommon stores as mAddShortcut. It is disabled
		// while the favourites page is showing. Items 2 and 3 are disabled when the favourites or
		// recent lists have no entries, because switchToRow throws on an empty list.
		MenuItem mi;
		mi = mMenu.getItemWithID(1);
		if (mPage == FAVORITES_PAGE) {
			mi.disable();
		} else {
			mi.enable();
		}
		mi = mMenu.getItemWithID(3);
		if (numEntries(sRecent) == 0) {
			mi.disable();
		} else {
			mi.enable();
		}
		mi = mMenu.getItemWithID(2);
		if (numEntries(sFavorites) == 0) {
			mi.disable();
		} else {
			mi.enable();
		}
		mi = mMenu.getItemWithID(3);
		if (numEntries(sRecent) == 0) {
			mi.disable();
		} else {
			mi.enable();
		}
		mMenu.enterMenu();
	}

	private final void initFields() {
		mPage = ALL_PAGE;
	}

	protected final void onShortcutConsumed(char inKey, boolean inFinishEvent) {
		// Skips the inherited handling for the add-favourite shortcut in either case.
		if (Character.toLowerCase(inKey) != mAddShortcut) {
			super.onShortcutConsumed(inKey, inFinishEvent);
		}
	}

	/**
	 * Event for calling the menus.
	 */
	public final boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
		// Menu events open the menu before any widget is looked at.
		if (inEvent.isMenuEvent()) {
			showMenu();
			return true;
		}

		switch (inWhichWidget) {
			case EventType.DEVICE_WHEEL_BUTTON:
				// A press on the wheel button sends the selected character and closes the grid.
				acceptKey(mRows[mSet][mColumn]);
				hide();
				return true;
			// Wheel-up uses the negated count; eventWidgetDown uses it as is. With the alt modifier
			// the wheel moves rows instead of columns.
			case EventType.DEVICE_MULTIPLE_WHEEL:
			case EventType.DEVICE_WHEEL:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
					deltaSet(-inEvent.getWheelCount());
				}
				else {
					deltaColumn(-inEvent.getWheelCount());
				}
				return true;
			case EventType.DEVICE_WHEEL_PAGE_UP:
				deltaSet(-1);
				return true;
			default:
				return super.eventWidgetUp(inWhichWidget, inEvent);
		}
	}

	/**
	Moves the selection for rocker and wheel events.
	*/
	public final boolean eventWidgetDown(int inWhichWidget, Event inEvent) {
		switch (inWhichWidget) {
			case EventType.DEVICE_ARROW_LEFT:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
					// With ALT held, left jumps to column 0 and right to the last column of the
					// current row.
					deltaColumn(-mColumn);
				} else {
					deltaColumn(-1);
				}
				return true;

			case EventType.DEVICE_ARROW_RIGHT:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
					deltaColumn(mRows[mSet].length - 1 - mColumn);
				} else {
					deltaColumn(1);
				}
				return true;

			case EventType.DEVICE_ARROW_UP:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
					// ALT+up and ALT+down pass a delta big enough that deltaSet clamps to the
					// first or last row.
					deltaSet(-32767);
				} else {
					deltaSet(-1);
				}
				return true;
			case EventType.DEVICE_ARROW_DOWN:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
					deltaSet(32767);
				} else {
					deltaSet(1);
				}
				return true;
			case EventType.DEVICE_WHEEL_PAGE_DOWN:
				deltaSet(1);
				return true;
			case EventType.DEVICE_MULTIPLE_WHEEL:
			case EventType.DEVICE_WHEEL:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
					deltaSet(inEvent.getWheelCount());
				}
				else {
					deltaColumn(inEvent.getWheelCount());
				}
				return true;
			default:
				return super.eventWidgetDown(inWhichWidget, inEvent);
		}
	}

	/**
	 * Calculates and adjusts the locations of the highlight based on the delta.
	 */
	final boolean deltaColumn(int inDelta) {
		// An overflowing column moves the selection to a neighbouring row. The remaining distance
		// is dropped rather than carried over, so moving by 3 from column 14 of a 16-wide row
		// lands on column 0 of the next row. At either end of the grid the column is clamped, and
		// the method returns false without invalidating.
		int delta = inDelta;
		mColumn += delta;

		if (mColumn < 0) {
			if (mSet == 0) {
				mColumn = 0;
				return false;
			} else {
				// mColumn is negative here, so every row is long enough and deltaSet lands exactly
				// one row up.
				deltaSet(-1);
				mColumn = mRows[mSet].length - 1;
			}
		} else if (mColumn >= mRows[mSet].length) {
			if (mSet == mRows.length - 1) {
				mColumn = mRows[mSet].length - 1;
				return false;
			} else {
				// The column is reset before deltaSet so that any non-empty next row qualifies.
				mColumn = 0;
				deltaSet(1);
			}
		}
		invalidate();
		return true;
	}

	/**
	 * Zero characters mark empty slots in the recent and favourites arrays, so only non-zero ones
	 * are counted.
	 */
	private final int numEntries(char[] inRow) {
		int numEntries = 0;
		int length = inRow.length;

		for (int a = 0; a < length; a++) {
			if (inRow[a] != 0) {
				numEntries++;
			}
		}
		return numEntries;
	}

	/**
	 * Calculates the value of the set bsed on the delta
	 */
	final void deltaSet(int inDelta) {
		// The target row is clamped into range first. Rows can differ in length, so the search
		// then steps through rows until it finds one that still holds mColumn. A step of ±1 keeps
		// searching in the direction of movement. A larger step flips the direction: after
		// clamping to the last row, it searches back upward. For example, moving down from row 2
		// at column 10, a row 3 of length 8 is skipped and row 4 of length 16 is chosen. If no row
		// fits, nothing changes and nothing is invalidated.
		int dummySet = mSet + inDelta;
		if (dummySet < 0) {
			dummySet = 0;
		}
		if (dummySet >= mRows.length) {
			dummySet = mRows.length - 1;
		}

		int delta = 1;
		if (inDelta <= 0) {
			delta = -1;
		}
		if ((inDelta > 1) || (inDelta < -1)) {
			delta = -delta;
		}

		// find a row long enough to hold the current column.
		do {
			if (mColumn < mRows[dummySet].length) {
				mRow = mRows[dummySet];
				mSet = dummySet;
				invalidate();
				return;
			} else {
				dummySet += delta;
			}
		} while ((dummySet >= 0) && (dummySet < mRows.length));
	}

	private final void calcFirstDisplayLine()
	{
		int numRows = mRows.length;
		int firstDisplayLine;

		// Keeps two rows of context above and below the selection. For example, with 10 visible
		// lines, mFirstDisplayLine 0 and mSet 9, the test 11 > 9 gives a first line of 2. The
		// result is then clamped so the window neither runs past the last row nor starts below
		// zero.
		if(mSet-2 < mFirstDisplayLine)
		{
			firstDisplayLine = mSet-2;
		}
		else if(mSet+2 > (mFirstDisplayLine+(sNumDisplayLines-1)))
		{
			firstDisplayLine = mSet+2 - (sNumDisplayLines-1);
		}
		else
		{
			firstDisplayLine = mFirstDisplayLine;
		}
		mFirstDisplayLine = firstDisplayLine;

		if((mFirstDisplayLine+sNumDisplayLines) > numRows)
		{
			mFirstDisplayLine = numRows-sNumDisplayLines;
		}
		if(mFirstDisplayLine < 0)
		{
			mFirstDisplayLine = 0;
		}
	}

	/**
	 * Paints the grid.
	 */
	public final void paint(Pen inPen) {
		Font f = Font.findSystemFont();
		inPen.push();
		this.drawFrame(inPen, BLANK_SIDE_SPACE, BLANK_BOTTOM_SPACE);
		inPen.pop();

		final Rect cellRect = this.getBounds(mWorkRect2);
		cellRect.top += 18;
		cellRect.left += 7;

		cellRect.right = cellRect.left + mRowWidth;
		cellRect.bottom = cellRect.top + 15;

		// These are the left and right ends of each row's divider line. The scroll-arrow bitmaps
		// are centred between them.
		int lastBarX = cellRect.left;
		int firstBarX = cellRect.right - 1;

		mWorkRect.setTo(mWorkRect2);
		mWorkRect.right = mWorkRect.left + CELL_WIDTH;
		inPen.setFont(f);

		final boolean hasMoreAbove;
		final boolean hasMoreBelow;
		calcFirstDisplayLine();

		hasMoreBelow = (mRows.length) > (mFirstDisplayLine+sNumDisplayLines);
		hasMoreAbove = (mFirstDisplayLine != 0);

		int lastDisplayedLine = mFirstDisplayLine+sNumDisplayLines;
		if(lastDisplayedLine > mRows.length)
		{
			lastDisplayedLine = mRows.length;
		}

		if(hasMoreAbove)
		{
			int idealBitmapX = (lastBarX+firstBarX)/2;
			inPen.drawBitmap(idealBitmapX, cellRect.top, ResourceDatabase.getSysBitmap(-1207));
		}

		for (int i = mFirstDisplayLine; i < lastDisplayedLine; i++) {
			cellRect.setTo(mWorkRect);
			// Characters sit on the divider line at 12 pixels below the row top. Each character is
			// centred in its cell using half of the spare width.
			int lineTop = cellRect.top + 12;
			inPen.setColor(mStyle.getColor(Style.DIVIDER_COLOR));
			inPen.drawLine(lastBarX, lineTop, firstBarX, lineTop);
			int len = mRows[i].length;
			for (int j = 0; j < len; j++) {
				if ((i == mSet) && (j == mColumn)) {
					inPen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));

					// The selection fill is widened by one pixel on the left, then the rectangle
					// is put back before the character is drawn.
					cellRect.left--;
					inPen.fillRect(cellRect);
					cellRect.left++;
					inPen.setColor(mStyle.getLabelColor(true));
				} else {
					inPen.setColor(mStyle.getLabelColor(false));
				}

				int width = f.charWidth(mRows[i][j]);
				int slop = (cellRect.right - cellRect.left) - width;
				inPen.drawChar(cellRect.left + (slop >> 1), lineTop, mRows[i][j]);
				cellRect.translate(CELL_WIDTH, 0);
			}
			mWorkRect.translate(0, 15);
		}
		if(hasMoreBelow)
		{
			int idealBitmapX = (lastBarX+firstBarX)/2;
			inPen.drawBitmap(idealBitmapX, cellRect.top+12, ResourceDatabase.getSysBitmap(-1208));
		}

		this.paintChildren(inPen);
	}

	/**
	 * Draws the title and preview of the selected character
	 */
	final void drawTitle(Pen inPen, Font inFont, Rect inRect) {
		Rect cellRect = inRect;
		char c;
		inPen.push();
		inPen.setSize(1, 1);

		// The all page is recognised by identity with sAllRows. Its title changes with the code
		// page that contains the selected character.
		if (mRows == sAllRows) {
			c = mRows[mSet][mColumn];
			mPageName = StringFormat.fromRsrc(ResourceIDs.ID_ALL_GRID_TITLE, pageNameFromChar(c));
		}

		inPen.setFont(Font.findBoldOutlineSystemFont());
		inPen.drawText(cellRect.left + 3, cellRect.top + inFont.getAscent() + 1, mPageName);

		c = mRows[mSet][mColumn];
		// makeHex fills mHex. Its first four characters are centred in a 40-pixel box at the right
		// edge of the title bar.
		makeHex(c);
		cellRect.top++;
		cellRect.bottom = cellRect.top + 14;
		cellRect.right -= BLANK_SIDE_SPACE;
		cellRect.left = cellRect.right - 40;

		inPen.setColor(mStyle.getBackgroundColor(false));
		inPen.fillRect(cellRect);
		inPen.setColor(mStyle.getFrameColor(true));
		inPen.drawRect(cellRect);
		inPen.setColor(mStyle.getLabelColor(false));
		inPen.setFont(mStyle.getMenuFont(false));

		int pw = inFont.getWidth(mHex, 0, 4);
		int slop = (cellRect.right - cellRect.left) - pw;
		inPen.drawText(cellRect.left + (slop >> 1), cellRect.top + inFont.getAscent() + 1, mHex, 0, 4);

		inPen.pop();
	}

	/**
	 * Adds the selected character to the favorites
	 */

	final boolean addFavorite() {
		return addFavorite(mRows[mSet][mColumn]);
	}

	public final boolean receiveEvent(Event inEvent) {
		switch (inEvent.type) {
			/* switch pages  */
			case ResourceEvents.EVENT_GRID_ALL: showPage(ALL_PAGE); return true;
			case ResourceEvents.EVENT_GRID_LATIN: showPage(LATIN_PAGE); return true;
			case ResourceEvents.EVENT_GRID_PUNCTUATION: showPage(PUNCTUATION_PAGE); return true;
			case ResourceEvents.EVENT_GRID_MATH: showPage(MATH_PAGE); return true;
			case ResourceEvents.EVENT_GRID_CURRENCY: showPage(CURRENCY_PAGE); return true;
			case ResourceEvents.EVENT_GRID_SYMBOLS: showPage(SYMBOLS_PAGE); return true;
			case ResourceEvents.EVENT_GRID_GREEK: showPage(GREEK_PAGE); return true;
			case ResourceEvents.EVENT_GRID_RECENT: showPage(RECENT_PAGE); return true;
			case ResourceEvents.EVENT_GRID_FAVORITES: showPage(FAVORITES_PAGE); return true;

			/* add favorite */
			case ResourceEvents.EVENT_GRID_ADD: onShortcutConsumed('\0', addFavorite()); return true;

			default: return super.receiveEvent(inEvent);
		}
	}

	private final void showPage(int inPage) {
		// Every page change resets the selection to the first cell. The all page leaves sysStrID
		// at 0 because drawTitle works out its title from the selection.
		mPage = inPage;
		mSet = 0;
		mColumn = 0;
		int sysStrID = 0;
		switch (inPage) {
			case ALL_PAGE:
				loadRows();
				break;
			case LATIN_PAGE:
				loadPage(ResourceIDs.ID_LATIN_EX_GRID);
				sysStrID = ResourceIDs.ID_LATIN_PAGE_STRING;
				break;
			case MATH_PAGE:
				loadPage(ResourceIDs.ID_MATH_GRID);
				sysStrID = ResourceIDs.ID_MATH_PAGE_STRING;
				break;
			case PUNCTUATION_PAGE:
				loadPage(ResourceIDs.ID_PUNCTUATION_GRID);
				sysStrID = ResourceIDs.ID_PUNCTUATION_PAGE_STRING;
				break;
			case CURRENCY_PAGE:
				loadPage(ResourceIDs.ID_CURRENCY_GRID);
				sysStrID = ResourceIDs.ID_CURRENCY_PAGE_STRING;
				break;
			case SYMBOLS_PAGE:
				loadPage(ResourceIDs.ID_SYMBOLS_GRID);
				sysStrID = ResourceIDs.ID_SYMBOLS_PAGE_STRING;
				break;
			case GREEK_PAGE:
				loadPage(ResourceIDs.ID_GREEK_GRID);
				sysStrID = ResourceIDs.ID_GREEK_PAGE_STRING;
				break;
			case RECENT_PAGE:
				switchToRow(sRecent);
				sysStrID = ResourceIDs.ID_RECENT_PAGE_STRING;
				break;
			// This branch serves FAVORITES_PAGE and any other unmatched page number.
			default:
				switchToRow(sFavorites);
				sysStrID = ResourceIDs.ID_FAVORITES_PAGE_STRING;
				break;
		}
		if (sysStrID != 0) {
			mPageName = ResourceDatabase.getSysString(sysStrID);
		}
		invalidate();
	}

	private final void loadCodePageNames() {
		String[] data = Strings.getArray(ResourceIDs.ID_UNICODE_CODE_PAGE_DATA);
		// With no code-page data the table is empty, and pageNameFromChar returns an empty name
		// for every character.
		if(data == null)
		{
			sCodePages = new CodePage[0];
		}
		else
		{
			sCodePages = new CodePage[data.length];
			for (int i = 0; i < data.length; i++) {
				sCodePages[i] = new CodePage(data[i]);
			}
		}
	}

	private final String pageNameFromChar(char inChar) {
		int c = inChar;
		for (int i = 0; i < sCodePages.length; i++) {
			// Ranges are inclusive at both ends, and the first matching entry wins.
			if ((c >= sCodePages[i].mStart) && (c <= sCodePages[i].mEnd)) {
				return sCodePages[i].mPageName;
			}
		}
		return "";
	}

	/**
	Load the entire set of special characters into mRows.
	*/
	private final void loadRows() {
		loadPage(ResourceIDs.ID_SPECIAL_CHARACTER_BIG_GRID);
		// This array is kept so that drawTitle can recognise the all page by identity.
		sAllRows = mRows;
	}

	/**
	Load a row of special characters as specified by the resource ID.
	*/
	private final void loadPage(int rowResource) {
		String[] str = Strings.getArray(rowResource);
		mRows = new char[str.length][];
		// Each resource string becomes one row, so rows can be ragged. deltaSet relies on this
		// when it searches for a long enough row.
		for (int i = 0; i < str.length; i++) {
			mRows[i] = new char[str[i].length()];
			str[i].getChars(0, str[i].length(), mRows[i], 0);
		}
	}

	private final void switchToRow(char[] inRow) {
		// Packs the non-zero slots into one row in order, so {a, 0, b} becomes the single row [a,
		// b].
		int dataSize = numEntries(inRow);
		if (dataSize == 0) {
			throw new RuntimeException("Zero rows in SpecialCharacterGrid");
		}
		else
		{
			int len = inRow.length;
			int num = 0;
			mRows = new char[1][dataSize];
			for (int i = 0; i < len; i++) {
				if (inRow[i] != 0) {
					mRows[0][num] = inRow[i];
					num++;
				}
			}
		}
	}

	final public void centerHorizontal() {
		super.centerHorizontal();
		// shift two pixels right of the centered position
		setLeft(getLeft()+2);
	}

	final void adjustHeight() {
		// The height is the 18-pixel title area, 15 pixels per visible line, the bottom gap and
		// four more pixels. For example, 9 lines give 18+135+3+4 = 170.
		this.setHeight(18 + (sNumDisplayLines * 15) + BLANK_BOTTOM_SPACE + 2 + 2);
	}

	public final boolean eventKeyUp(char inKey, Event inEvent) {
		switch (inKey) {
			case '!':
			case ',':
			case '.':
			case '?':
				showPage(PUNCTUATION_PAGE);
				return true;
			case '$':
				showPage(CURRENCY_PAGE);
				return true;
			case '%':
			case '/':
			case '*':
			case '#':
				showPage(MATH_PAGE);
				return true;
			case '1':
				showPage(SYMBOLS_PAGE);
				return true;
			case '\r':
			case '\n':
				acceptKey(mRows[mSet][mColumn]);
				hide();
				return true;
			default:
				// Any other key is offered to the menu as a shortcut.
				return mMenu.matchAndDispatchNonMenuShortcut(inKey, inEvent);
		}
	}

	final void deleteFavorite()
	{
		if(mPage != FAVORITES_PAGE)
		{
			return;
		}
		// mColumn is a position in the packed favourites row. This loop maps it back to the
		// matching non-zero slot among the first nine.
		int countBack = mColumn;
		int i;
		for(i=0; i<9; i++)
		{
			if(sFavorites[i] != 0)
			{
				if(countBack == 0)
				{
					deleteFavorite(i);
					break;
				}
				else
				{
					countBack--;
				}
			}
		}
		// Deleting the last favourite falls back to the all page. Otherwise the row is rebuilt,
		// and if the deleted entry was the last one the column moves back by one.
		if(numEntries(sFavorites) == 0)
		{
			showPage(ALL_PAGE);
			return;
		}
		switchToRow(sFavorites);
		if(mColumn >= mRows[0].length)
		{
			mColumn--;
		}
		invalidate();
	}

	public final boolean eventKeyDown(char inKey, Event inEvent) {
		switch (inKey) {
			case '\b':
				deleteFavorite();
				return true;
			default:
				// Every key-down is consumed, with backspace deleting the selected favourite.
				return true;
		}
	}

	public final boolean eventShortcut(char inKey, Event inEvent) {
		// Two control-character shortcuts jump straight to the last or the first row, just as
		// ALT+down and ALT+up do.
		if (inKey == '\u0014') {
			deltaSet(32767);
			return true;
		} else if (inKey == '\u0013') {
			deltaSet(-32767);
			return true;
		}

		/* let the menu handle the shortcut first */
		if (!mMenu.matchAndDispatchShortcut(inKey, inEvent)) {
			return super.eventShortcut(inKey, inEvent);
		} else {
			return true;
		}
	}

	private final void initCommon(Listener inListener) {
		mSet = 0;
		mColumn = 0;
		int totalSize;

		// A null sCodePages shows that no instance has been built yet, so the shared sizes are
		// worked out only once. For example, a screen height of 160 gives (160-25)/15 = 9 visible
		// lines.
		if (sCodePages == null) {
			loadCodePageNames();
			totalSize = Screen.getHeight() - 25;
			sNumDisplayLines = totalSize / 15;
			sNumCharsPerLine = 16;
		}

		loadRows();

		// With 16 cells of 14 pixels, the row is 224 wide and the grid is 244.
		mRowWidth = CELL_WIDTH * sNumCharsPerLine;
		setWidth(mRowWidth + BLANK_SIDE_SPACE * 5);
		adjustHeight();

		centerHorizontal();
		centerVertical();

		mTextListener = inListener;

		// Favourites and recent are loaded only when sRecent is still null.
		if (sRecent == null) {
			loadFavorites();
		}

		ResourceDatabase resources = ResourceDatabase.getSystemResources();
		mMenu = resources.getMenu(ResourceIDs.ID_SPECIAL_GRID_MENU, this);
		mMenu.setActionMenu(true);
		mMenu.setAcceptFocus(false);
		addChild(mMenu);

		MenuItem mi = mMenu.getItemWithID(1);
		mAddShortcut = Character.toLowerCase(mi.getShortcut());
	}

	/**
	 * These are the rows of the current page, indexed by mSet and mColumn.
	 */
	private char[][] mRows;
	private String mPageName;
	private int mPage;
	private char mAddShortcut;

	private char[][] sAllRows;
	/**
	 * This is the index of the top visible row. paint recomputes it through calcFirstDisplayLine.
	 */
	private int mFirstDisplayLine;
	private Menu mMenu;
	private static CodePage[] sCodePages;
}
