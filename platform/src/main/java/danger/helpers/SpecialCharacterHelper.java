package danger.helpers;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.system.KeyboardManager;
import danger.system.Preferences;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Style;
import danger.ui.Window;

import java.util.Hashtable;

public class SpecialCharacterHelper extends Window
{
    static char[] sRecent;
    static char[] sFavorites;
    private static String sRecentTitle;
    private static String sFavoriteTitle;

    private static Bitmap sLeftArrow;
    private static Bitmap sRightArrow;

    private final static char[] sHexChars = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static char sAllShortcut;
    private static String sAllShortcutString;
    private static char sNewShortcut;

    static final int NUM_FAVORITES = 9;
    private static final int NUM_RECENT = 10;

    /** The thickness of the border (ABC) part of the widget frame */
    static final int BORDER_THICKNESS = 2;
    /** The thickness of the inset (123) part of the widget frame */
    static final int INSET_THICKNESS = 1;
    /** The thickness of the shadow (456) part of the widget frame */
    static final int SHADOW_THICKNESS = BORDER_THICKNESS;
    /** The height of the title bar */
    static final int HEADER_HEIGHT = 16;
    private static final int FOOTER_HEIGHT = 15;
    /** The height of each row */
    static final int LINE_HEIGHT = 15;
    private static final int DIVIDER_HEIGHT = 5;
    /** The amount the highlight bar is allowed to extend past the inset border. */
    static final int OVERHANG = SHADOW_THICKNESS + 2;
    private static final int CORNER_RADIUS = 3;

    private static char[] sRowTitles;
    private static Hashtable sRowKeys;
    private static final int ROW_A = 0;
    /**
     * Sets 0..28 index mCharacterTables and sRowTitles directly, so the string table and the
     * row-key array must each supply at least that many entries.
     */
    private static final int FAVORITES_ROW = ROW_A + 24 + 5;
    private static final int RECENT_ROW = FAVORITES_ROW + 1;
    private static final int NUM_SETS = RECENT_ROW + 1;

    private static final void initShortcuts()
    {
        // A non-zero sAllShortcut doubles as the "already loaded" flag.
        if (sAllShortcut != 0)
            return; // Already initialized.
        String str = ResourceDatabase.getSysString(ResourceIDs.ID_PICKER_ALL_SHORTCUT);
        char c = str.charAt(0);
        sAllShortcut = Character.toLowerCase(c);
        c = Character.toUpperCase(c);
        // Footer label for the "all characters" shortcut: a prefix character followed by the
        // upper-cased shortcut letter. Key matching itself uses the lower-case form.
        sAllShortcutString = new StringBuffer("\uf007").append(c).toString();
        str = ResourceDatabase.getSysString(ResourceIDs.ID_PICKER_NEW_SHORTCUT);
        c = str.charAt(0);
        sNewShortcut = Character.toLowerCase(c);
    }

    /**
     * Builds the shared lookup from every character of each set's key string to that set's index.
     * The first character of each string is also that set's title. The lookup is static and built
     * once for all instances. A character listed under two sets maps to the later set.
     */
    private static final void initRowKeys()
    {
        if (sRowKeys != null)
            return;

        String[] array = ResourceDatabase.getSysStringArray(ResourceIDs.ID_SPECIAL_CHARACTER_KEYS);
        sRowTitles = new char[NUM_SETS];
        sRowKeys = new Hashtable();
        for (int set = 0; set < NUM_SETS; set++)
        {
            sRowTitles[set] = array[set].charAt(0);
            int num = array[set].length();
            Integer iSet = new Integer(set);
            for (int i = 0; i < num; i++)
            {
                sRowKeys.put(Character.toString(array[set].charAt(i)), iSet);
            }
        }
    }

    int mRowWidth;
    Listener mTextListener;

    private String mTitle;
    char[] mHex;
    private char[][] mCharacterTables;

    char[] mRow;
    int mSet;
    int mColumn;

    private int mTopIndex;
    Rect mWorkRect;
    Rect mWorkRect2;

    private boolean mShowCode;
    private boolean mAlwaysShowCode;

    private Timer mHoverTimer;
    private static final int HOVER_TIMER_DELAY = 2 * 1000; // 2 seconds

    private boolean mIgnoreFirstSymKeyUp;

    /**
     * Order matters here. The character table, hover timer, favorites and titles must all exist
     * before switchSet. switchSet reads mCharacterTables and the titles, and adjustHeight and
     * resetPosition call mHoverTimer.
     */
    private final void initCommon(Listener inListener, char inBaseCharacter)
    {
        mSet = -1;
        mColumn = -1;
        mRowWidth = ResourceDatabase.getSysInt(ResourceIDs.ID_PICKER_DIALOG_WIDTH);
        loadCharacterTable();
        
        mHoverTimer = new Timer(HOVER_TIMER_DELAY, true, this);
        mHoverTimer.start();

        // A null sRecent means favorites have not been loaded yet for this process.
        if (sRecent == null) {
            loadFavorites();
        }

        if (sLeftArrow == null) {
            sLeftArrow = Bitmaps.get(-7606);
            sRightArrow = Bitmaps.get(-7607);
            sFavoriteTitle = Strings.get(SystemStrings.ID_FAVORITE_ABBREV);
            sRecentTitle = Strings.get(SystemStrings.ID_RECENT_ABBREV);
        }

        int row = FAVORITES_ROW;
        if (inBaseCharacter != 0) {
            row = rowFromBaseChar(inBaseCharacter);
        }
        if (row == FAVORITES_ROW || row == RECENT_ROW) {
            // Start on a favorite character if possible, otherwise
            // use the last used character, otherwise just default
            // to the A row.
            if (hasFavorites()) {
                switchSet(FAVORITES_ROW);
            } else if (sRecent[0] != 0) {
                switchSet(RECENT_ROW);
            } else {
                switchSet(ROW_A);
            }
        } else {
            // Start on the row of the base character.
            switchSet(row);
        }

        // The "4" is the right edge that is shifted past the extended
        // right edge of the highlight bar.
        setWidth(BORDER_THICKNESS + INSET_THICKNESS + mRowWidth + INSET_THICKNESS + BORDER_THICKNESS
                + SHADOW_THICKNESS + OVERHANG);
        centerHorizontal();

        mTextListener = inListener;
    }

    public boolean eventShortcut(char inKey, Event inEvent)
    {
        // Toggles the permanent code display. mShowCode follows it so that turning it off hides
        // the code at once.
        if (inKey == 'i') {
            mAlwaysShowCode = !mAlwaysShowCode;
            mShowCode = mAlwaysShowCode;
            mHoverTimer.resetDelay(HOVER_TIMER_DELAY);
            invalidate();
            return true;
        } else if (inKey == sNewShortcut) {
            return addFavorite();
        } else if (inKey == sAllShortcut) {
            new SpecialCharacterGrid(mTextListener).show();
            hide();
            return true;
        } else if (inKey == '\u0013') {
            deltaColumn(-32767);
            return true;
        } else if (inKey == '\u0014') {
            deltaColumn(32767);
            return true;
        }

        return super.eventShortcut(inKey, inEvent);
    }

    public boolean eventKeyDown(char inKey, Event e)
    {
        int index = shortcutToIndex(inKey);
        if (mSet == FAVORITES_ROW) {
            // When in the favorites row, the space key switches to the recent row.
            if (inKey == ' ') {
                if (sRecent[0] != 0)
                    switchSet(RECENT_ROW);
                return true;
            } else if (inKey == '0') {
                if (sRecent[0] == 0)
                    return false;
                acceptKey(sRecent[0]);
                hide();
                return true;
            }
        }

        if (inKey == '\b') {
            deleteFavorite();
            return true;
        }

        if (index != -1) {
            // A number key jumps directly to that character.
            if (index < mRow.length) {
            	char key = mRow[index];
                if (key != 0) {
                    acceptKey(key);
                    hide();
                    return true;
                }
            }
        } else if (switchBaseCharacter(inKey)){
            invalidate();
            return true;
        } 

        return false;
    }

    public boolean eventKeyUp(char inKey, Event e)
    {
        // mColumn == mRow.length is the footer, so Enter there opens the full grid instead of
        // inserting a character.
        if (inKey == '\r' || inKey == '\n')
        {
            if (mColumn < mRow.length) {
                acceptKey(mRow[mColumn]);
            } else {
                new SpecialCharacterGrid(mTextListener).show();
            }
            hide();
            return true;
        }

        return false;
    }

    /**
     * With the flag set, exactly one key-up of this keycode is swallowed and clears the flag.
     * Every later one hides the window.
     */
    public boolean eventRawKeyUp(int keycode, Event event) {
        if (keycode == 87) {
            if(mIgnoreFirstSymKeyUp)
            {
                mIgnoreFirstSymKeyUp = false;
                return true;
            }
            hide();
            return true;
        }
        return super.eventRawKeyUp(keycode, event);
    }

    public void setIgnoreFirstSymKeyUp(boolean ignore)
    {
        mIgnoreFirstSymKeyUp = ignore;
    }

    public boolean eventWidgetDown(int inWhichWidget, Event event)
    {
        switch (inWhichWidget) {
            case EventType.DEVICE_MULTIPLE_WHEEL:
            case EventType.DEVICE_WHEEL: // up and down wheel
                deltaColumn(event.getWheelCount());
                return true;
            case EventType.DEVICE_WHEEL_PAGE_DOWN:
                pageDown(event.getWheelCount());
                return true;
            case EventType.DEVICE_ARROW_DOWN:
                // The alt modifier turns a single step into a jump to the end (or to the start,
                // below).
                if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
                    deltaColumn(32767);
                else
                    deltaColumn(1);
                return true;
            case EventType.DEVICE_ARROW_UP:
                if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
                    deltaColumn(-32767);
                else
                    deltaColumn(-1);
                return true;
            case EventType.DEVICE_ARROW_LEFT:
                deltaSet(-1);
                return true;
            case EventType.DEVICE_ARROW_RIGHT:
                deltaSet(1);
                return true;
            default:
                return super.eventWidgetDown(inWhichWidget, event);
        }
    }

    public boolean eventWidgetUp(int inWhichWidget, Event event)
    {
        switch (inWhichWidget) {
            case EventType.DEVICE_MULTIPLE_WHEEL:
            case EventType.DEVICE_WHEEL: // up and down wheel
                deltaColumn(-event.getWheelCount());
                return true;
            case EventType.DEVICE_WHEEL_PAGE_UP:
                pageUp(event.getWheelCount());
                return true;
            case EventType.DEVICE_BUTTON_CANCEL:
            case EventType.DEVICE_BUTTON_BACK:
                hide();
                return true;
            case EventType.DEVICE_WHEEL_BUTTON:
                if (mColumn < mRow.length) {
                    acceptKey(mRow[mColumn]);
                } else {
                    new SpecialCharacterGrid(mTextListener).show();
                }
                hide();
                return true;
            default:
                return super.eventWidgetUp(inWhichWidget, event);
        }
    }

    protected final void onHide()
    {
        if(mHoverTimer != null)
            mHoverTimer.stop();
        super.onHide();
    }

    /**
     * Cycles through sets with wrap-around over NUM_SETS (31): sets 0..28 are character tables, 29
     * is favorites and 30 is recent.
     */
    void deltaSet(int inDelta)
    {
        int set = mSet + inDelta;
        while (set >= NUM_SETS)
            set -= NUM_SETS;
        while (set < 0)
            set += NUM_SETS;

        // An empty recent row is skipped by retrying one step further in the same direction. E.g.
        // from favorites (29) with +1, set 30 is empty, so deltaSet(2) gives 31, which wraps to 0.
        if (set == RECENT_ROW && sRecent[0] == 0) {
            // Get rid of "Recent" row if it's empty.
            deltaSet(inDelta > 0 ? inDelta + 1 : inDelta - 1);
            return;
        }

        // Always pick the first item on a destination row.
        mColumn = 0;
        switchSet(set);
        invalidate();
    }

    /**
     * Scrolls the window by PAGE_SCROLL_SIZE increment(s).
     * Return true if the window scrolled at least once.
     *
     * @param count number of times to scroll the window by
     * PAGE_SCROLL_SIZE lines.
     */
    private final boolean pageUp(int count)
    {
        int i;
        boolean changed = false;

        for (i = 0; i < count; i++) {
            boolean success = pageUp();

            if (success) {
                changed = true;
            } else {
                break;
            }
        }

        return changed;
    }

    private static final int PAGE_SCROLL_SIZE = 9;
    /**
     * While the header is still on screen, pageUp moves a full page of 9 characters. Otherwise it
     * first pulls the cursor back to relative slot 1 and only pages once it is already there.
     * -(HEADER_HEIGHT + BORDER_THICKNESS) = -18 is the top offset at which the header scrolls
     * away.
     */
    private final boolean pageUp()
    {
        if (getTop() >= -(HEADER_HEIGHT + BORDER_THICKNESS)) {
            // Header is visible.
            // In this situation, we simply scroll by 1 page.
            return deltaColumn(-PAGE_SCROLL_SIZE);
        } else {
            // Header is hidden.
            // Find current position of cursor in window viewport.
            int topZone = 1; // top zone is first slot column
            int relativeColumn = mColumn - mTopIndex;
            if (relativeColumn == topZone) {
                // We're already at viewport's top zone. Scroll again by 1 page.
                return deltaColumn(-PAGE_SCROLL_SIZE);
            } else {
                // Scroll the slot back up so its in top zone by the same
                // increment as all previous visible items in list.
                return deltaColumn(topZone - relativeColumn);
            }
        }
    }

    private final boolean pageDown(int count)
    {
        int i;
        boolean changed = false;

        for (i = 0; i < count; i++) {
            boolean success = pageDown();

            if (success) {
                changed = true;
            } else {
                break;
            }
        }

        return changed;
    }

    /**
     * Mirrors pageUp. Once the bottom is off screen, the cursor first settles on relative slot 6
     * (PAGE_SCROLL_SIZE - 3, the same bottom zone adjustPosition uses) before paging a full 9.
     */
    private final boolean pageDown()
    {
        if (getBottom() <= Screen.getHeight() + 2) {
            // Bottom of window (rather than current position of slot)
            // is within viewport. Thus bottom of window is visible.
            // In this situation, we simply scroll the window by 1 page.
            return deltaColumn(PAGE_SCROLL_SIZE);
        } else {
            // Bottom of window is not visible.
            // Find current position of cursor in window viewport.
            int bottomZone = 6;
            int relativeColumn = mColumn - mTopIndex;
            if (relativeColumn == bottomZone) {
                return deltaColumn(PAGE_SCROLL_SIZE);
            } else {
                // Scroll the slot back down so its in bottom zone by the same
                // increment as all previous visible items in list.
                return deltaColumn(bottomZone - relativeColumn);
            }
        }
    }

    /**
     * Moves the cursor by inDelta non-empty slots, skipping empty ones. Position mRow.length is
     * the footer ("all characters" entry). Callers pass +/-32767 to jump straight to the footer or
     * to the first slot. Returns false only when already at the end in the requested direction.
     */
    boolean deltaColumn(int inDelta)
    {
        int lastColumn = mColumn;

        int incrementDelta = inDelta > 0 ? 1 : -1;
        if (incrementDelta > 0) {
            if (mColumn == mRow.length)
                return false; // Already at end.
        } else {
            if (mColumn == 0)
                return false; // Already at start.
        }

        do {
            mColumn += incrementDelta;
            // Both ends stop the walk even if inDelta is not used up. This is what makes the 32767
            // jumps finish.
            if (mColumn == 0 || mColumn == mRow.length)
            {
                // Reached either end of the row. Don't stop on an
                // empty first slot.
                if (mColumn == 0 && mRow[0] == 0)
                {
                    // Landing on an empty slot 0 would leave the cursor on nothing, so fall back
                    // to the last non-empty slot that was visited.
                    mColumn = lastColumn;
                }
                break;
            }

            char c = mRow[mColumn];
            if (c != 0) {
                inDelta -= incrementDelta;
                lastColumn = mColumn;
            }
        } while (inDelta != 0);

        adjustPosition();
        invalidate();

        return true;
    }

    private final boolean switchBaseCharacter(char inBaseCharacter)
    {
        int set = mSet;
        set = rowFromBaseChar(inBaseCharacter);
        if (set == RECENT_ROW && sRecent[0] == 0)
            // Can't switch to the recent row when it has nothing in it.
            set = FAVORITES_ROW;
        return switchSet(set);
    }

    /**
     * Space toggles between favorites and recent, falling back to favorites when recent is empty.
     * Other characters are looked up in the row keys first, then in the table contents. Failing
     * both, the current row is kept (favorites before any row is chosen).
     */
    private final int rowFromBaseChar(char inBaseCharacter)
    {
        int result = -1;

        if (inBaseCharacter == ' ') {
            // Switching favorites/recent rows.
            if (mSet != FAVORITES_ROW)
                // In any row other than favorites, the space key switches to the favorites row.
                result = FAVORITES_ROW;
            else if (sRecent[0] != 0)
                result = RECENT_ROW;
            else
                result = FAVORITES_ROW;
        } else {
            String baseString = Character.toString(inBaseCharacter);
            Integer baseInt = (Integer) sRowKeys.get(baseString);
            if (baseInt != null) {
                result = baseInt.intValue();
            } else {
                result = rowFromSpecialChar(inBaseCharacter);
                if (result == -1) {
                    // Couldn't find a matching row for this base character so
                    // stay on the current row.
                    if (mSet != -1)
                        result = mSet;
                    else
                        result = FAVORITES_ROW;
                }
            }
        }

        return result;
    }

    /**
     * The first table containing the character wins if it appears in several.
     */
    private final int rowFromSpecialChar(char inBaseCharacter)
    {
        int numRows = mCharacterTables.length;
        for (int set = 0; set < numRows; set++) {
            char [] row = mCharacterTables[set];
            int length = row.length;
            for (int i = 0; i < length; i++ )
                if (inBaseCharacter == row[i])
                    return set;
        }

        return -1;
    }

    private final String titleFromSet(int set)
    {
        switch (set)
        {
            case FAVORITES_ROW:
                return sFavoriteTitle;
            case RECENT_ROW:
                return sRecentTitle;
            default:
                return Character.toString(sRowTitles[set]);
        }
    }

    /**
     * Returns false without any work when the set is unchanged, so callers only invalidate on a
     * real change. On a change the cursor, height and scroll position are all reset for the new
     * row.
     */
    private final boolean switchSet(int inSet)
    {
        if (inSet == mSet)
            return false;

        mSet = inSet;
        if (mSet == RECENT_ROW) {
            mTitle = sRecentTitle;
            mRow = sRecent;
        } else if (mSet == FAVORITES_ROW) {
            mTitle = sFavoriteTitle;
            mRow = sFavorites;
        } else {
            mTitle = titleFromSet(mSet);
            mRow = mCharacterTables[mSet];
        }

        // Place the cursor on the first filled slot of the new row.
        mColumn = getFirstValidEntry();

        adjustHeight();
        resetPosition();
        return true;
    }

    /**
     * With no filled slot the cursor goes to the footer, so Enter and select still have a target.
     */
    private final int getFirstValidEntry()
    {
        // Iterate through current slot array to find first non-empty slot.
        int entry = getNextValidEntry(-1);
        
        if (entry == -1) {
            // There are no valid slots (all are empty). 
            // Set entry to slot array length (the footer).
            entry = mRow.length;
        }
        return entry;
    }

    private final int getNextValidEntry(int start)
    {
        for (int i = start+1; i < mRow.length; i++)
        {
        	char c = mRow[i];
            if (c != 0)
                return i;
        }
        return -1;
    }

    private final int getPreviousValidEntry(int start)
    {
        for (int i = start-1; i >= 0; i--)
        {
        	char c = mRow[i];
            if (c != 0)
                return i;
        }
        return -1;
    }

    /**
     * Height is 16 + 15 + 5 + 6 = 42 plus 15 per filled slot. Empty slots take no line because
     * paint skips them.
     */
    void adjustHeight() {
        int height = HEADER_HEIGHT + FOOTER_HEIGHT + DIVIDER_HEIGHT + 6;

        mShowCode = false;
        mHoverTimer.resetDelay(HOVER_TIMER_DELAY);

        int num = 0;
        for (int i = 0; i < mRow.length; i++) {
        	char c = mRow[i];
            if (c != 0)
                num++;
        }

        // An empty row is sized as if it had 6 slots: 42 + 90 = 132.
        if (num == 0) {
            // Bias it so the overlay doesn't fill the entire view since
            // we won't actually show anything (except the "Empty" text).
            num = 6;
        }

        height += num * LINE_HEIGHT;
        setHeight(height);
    }

    private final void resetPosition() {
        mShowCode = false;
        mHoverTimer.resetDelay(HOVER_TIMER_DELAY);

        mTopIndex = 0;
        setTop(0);
    }

    /**
     * Scrolls only when the window is taller than the screen (plus 2 pixels of slack). The cursor
     * is kept between relative slots 1 and 6 by moving mTopIndex one step at a time. The final top
     * offset is -mTopIndex * LINE_HEIGHT, e.g. mTopIndex 3 gives -45.
     */
    private final void adjustPosition() {
        mShowCode = false;
        mHoverTimer.resetDelay(HOVER_TIMER_DELAY);

        if (getHeight() > Screen.getHeight() + 2) {
            int topZone = 1; // top zone is first slot column
            int bottomZone = PAGE_SCROLL_SIZE - 3; // bottom zone is last slot column
            do {
                // Find current position of cursor in window viewport.
                int relativeColumn = mColumn - mTopIndex;
                if (relativeColumn < topZone) { // Found cursor above top of viewport.
                    if (mTopIndex == 0) {
                        // The first item is on-screen. Don't scroll past
                        // the beginning.
                        break;
                    }
                    --mTopIndex; // scroll up (to decrease index)
                } else if (relativeColumn > bottomZone && mTopIndex + PAGE_SCROLL_SIZE <= mRow.length) {
                    // cursor is below bottom of viewport
                    ++mTopIndex; // scroll down (to increase index)
                } else {
                    // cursor is between top and bottom zone. Stop scrolling.
                    break;
                }
            } while (true);
        } else {
            mTopIndex = 0;
        }
        setTop(-mTopIndex * LINE_HEIGHT);
    }

    public boolean receiveEvent(Event e)
    {
        // Hover timer expired: show the code of the selected character.
        if (e.type == EventType.EVENT_TIMER) {
            if(!mShowCode)
            {
                mHoverTimer.stop();
                mShowCode = true;
                invalidate();
            }
            else
            {
                mShowCode = true;
            }
            return true;
        }
        return super.receiveEvent(e);
    }

    public void paint(Pen p)
    {
        Font font = Font.findBoldSystemFont();

        int len = mRow.length;
        boolean emptySlots = true;

        p.push();
        drawFrame(p, 0, 0);
        p.pop();

        Rect r = getBounds(mWorkRect);
        r.top += HEADER_HEIGHT + BORDER_THICKNESS;
        r.left += BORDER_THICKNESS + INSET_THICKNESS;
        r.right = r.left + mRowWidth;
        r.bottom = r.top + LINE_HEIGHT;

        p.setFont(font);

        for (int i = 0; i < len; i++) {
        	char c = mRow[i];
            if (c == 0)
                continue;

            // At this point we have found a non-empty slot.
            emptySlots = false;

            if (i == mColumn) {
                p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));

                if (mShowCode || mAlwaysShowCode) {
                    if (c != 0) {
                        p.fillRoundRect(r.left, r.top, r.right + BORDER_THICKNESS + INSET_THICKNESS + BORDER_THICKNESS + SHADOW_THICKNESS + OVERHANG, r.bottom, CORNER_RADIUS, CORNER_RADIUS);
                        p.setColor(0xffffff);
                        p.setSize(2, 1);
                        p.drawLine(r.left + 12 + 14, r.top, r.left + 11 + 8, r.top + 7);
                        p.drawLine(r.left + 12 + 15, r.top + 15, r.left + 11 + 8, r.top + 7);
                        p.setSize(1, 1);
                    } else {
                        p.fillRoundRect(r, CORNER_RADIUS, CORNER_RADIUS);
                    }
                } else {
                    p.fillRoundRect(r, CORNER_RADIUS, CORNER_RADIUS);
                }

                p.setColor(mStyle.getLabelColor(true));
            } else {
                p.setColor(mStyle.getColor(Style.DIVIDER_COLOR));
                p.drawLine(r.left + BORDER_THICKNESS + 2, r.top + LINE_HEIGHT, r.left + 22, r.top + LINE_HEIGHT);
                p.setColor(mStyle.getLabelColor(false));
            }

            if (c == 0) {
                // Use a space in place of the empty character, because
                // we can draw a mark underneith a space to indicate its
                // emptiness.
                c = ' ';
            }
            p.drawChar(r.left + INSET_THICKNESS + 2 + 4, r.top + LINE_HEIGHT - 3, c);
            // When the code is showing, it replaces the shortcut digit. Digits are drawn only for
            // slots 0..9, matching what shortcutToIndex can reach. The index counts array slots,
            // so empty slots still consume digits.
            if (i == mColumn && (c != 0 && (mShowCode || mAlwaysShowCode))) {
                makeHex(c);
                p.drawText(r.left + BORDER_THICKNESS + INSET_THICKNESS + 25, r.top + LINE_HEIGHT - 3, mHex, 0, 4);
            } else if (i <= PAGE_SCROLL_SIZE) // show the number for this character if its eligible
            {
                p.setColor(mStyle.getLightTextColor(i == mColumn));
                p.drawChar(r.left + mRowWidth - 10, r.top + LINE_HEIGHT - 3, indexToShortcut(i));
            }

            r.translate(0, LINE_HEIGHT);
        }

        if (emptySlots) {
            // Show some suggestions for the empty row(s).

            int center = (r.left + r.right) / 2;
            String[] note = ResourceDatabase.getSysStringArray(ResourceIDs.ID_EMPTY_FAV_NOTE);

            // Leave a blank line between the last slot possible and
            // the text.
            r.translate(0, LINE_HEIGHT);

            p.setColor(mStyle.getColor(Style.DIALOG_FRAME_COLOR));

            for (int i = 0, lenNote = note.length; i < lenNote; i++)
            {
                String s = note[i];
                int swidth = font.getWidth(s) / 2;
                p.drawText(center - swidth, r.top + LINE_HEIGHT - 3, s);
                r.translate(0, LINE_HEIGHT);
            }
            // Leave a blank line between the text
            // and the footer.
            r.translate(0, LINE_HEIGHT);
        }

        drawFooter(p, r, len == mColumn);
    }

    private static final char indexToShortcut(int index)
    {
        // Inverse of shortcutToIndex: slot 0 shows '1', slot 8 shows '9', and slot 9 wraps to (9 +
        // 1) % 10 = 0, shown as '0'.
        index = (index + 1) % (PAGE_SCROLL_SIZE + 1);
        return (char) ('0' + index);
    }

    private static final int shortcutToIndex(char key)
    {
        int index = key - '0';
        if (index < 0 || index > PAGE_SCROLL_SIZE) {
            return -1;
        }
        // Maps a digit key to a slot so that '1' picks slot 0 and '0' picks slot 9: '1' gives (1 +
        // 9) % 10 = 0, and '0' gives (0 + 9) % 10 = 9. Any key outside '0'..'9' returns -1.
        index = (index + PAGE_SCROLL_SIZE) % (PAGE_SCROLL_SIZE + 1);
        return index;
    }

    void drawFrame(Pen p, int insetWidth, int bottomInset)
    {
        Rect bounds;

        boolean focused = false;

        bounds = getBounds(mWorkRect2);
        bounds.right -= OVERHANG;
        bounds.inset(BORDER_THICKNESS + INSET_THICKNESS);

        p.setSize(BORDER_THICKNESS + INSET_THICKNESS, BORDER_THICKNESS + INSET_THICKNESS);
        p.setColor(mStyle.getBackgroundColor(focused));

        // Draw \ABC\ part of border.
        bounds.inset(-INSET_THICKNESS);
        p.drawRoundRect(bounds, CORNER_RADIUS, CORNER_RADIUS);
        bounds.inset(INSET_THICKNESS);

        // Draw /abc/ part of border.
        bounds.left -= SHADOW_THICKNESS;
        bounds.top -= SHADOW_THICKNESS;
        bounds.right--;
        bounds.bottom--;
        p.setSize(SHADOW_THICKNESS, SHADOW_THICKNESS);
        bounds.inset(-INSET_THICKNESS);
        // Draw |123| part of border.
        p.drawRoundRect(bounds, CORNER_RADIUS, CORNER_RADIUS);

        bounds.inset(INSET_THICKNESS);
        bounds.left += SHADOW_THICKNESS;
        bounds.top += SHADOW_THICKNESS;
        bounds.right++;
        bounds.bottom++;
        p.setColor(mStyle.getColor(Style.DIALOG_TITLE_FRAME_COLOR));
        p.fillRect(bounds);

        p.setSize(BORDER_THICKNESS + INSET_THICKNESS, BORDER_THICKNESS + INSET_THICKNESS);
        p.setColor(mStyle.getColor(Style.WINDOW_SHADOW_COLOR));
        p.drawRoundRect(bounds, CORNER_RADIUS, CORNER_RADIUS);

        bounds.left -= SHADOW_THICKNESS;
        bounds.top -= SHADOW_THICKNESS;
        bounds.right--;
        bounds.bottom--;
        p.setSize(SHADOW_THICKNESS, SHADOW_THICKNESS);
        p.setColor(mStyle.getColor(Style.DIALOG_FRAME_COLOR));
        p.drawRoundRect(bounds, CORNER_RADIUS, CORNER_RADIUS);

        p.setSize(1, 1);

        bounds.left += SHADOW_THICKNESS;
        bounds.top += SHADOW_THICKNESS;
        bounds.right--;
        bounds.bottom--;

        p.setColor(mStyle.getColor(Style.DIALOG_TITLE_TEXT_COLOR));
        p.setTextOutlineColor(mStyle.getColor(Style.DIALOG_TITLE_OUTLINE_COLOR));
        // mWorkRect is borrowed to save the inner bounds across drawTitle, which is given the same
        // Rect. paint refills mWorkRect from getBounds after drawFrame returns.
        mWorkRect.setTo(bounds);

        drawTitle(p, Font.findFont("BortBoldOutline9"), bounds);

        bounds.setTo(mWorkRect);
        bounds.left += INSET_THICKNESS + insetWidth;
        bounds.right -= INSET_THICKNESS + insetWidth;
        bounds.top += HEADER_HEIGHT;
        bounds.bottom--;
        bounds.bottom -= bottomInset;

        p.setColor(mStyle.getBackgroundColor(focused));
        p.fillRoundRect(bounds, CORNER_RADIUS, CORNER_RADIUS);

    }

    void drawTitle(Pen p, Font f, Rect r)
    {
        p.drawBitmap(BORDER_THICKNESS + INSET_THICKNESS + SHADOW_THICKNESS, 6, sLeftArrow);
        p.drawBitmap(BORDER_THICKNESS + SHADOW_THICKNESS + mRowWidth - 3
                - sRightArrow.getWidth(), 6, sRightArrow);

        p.setFont(f);
        p.drawText(r.left + BORDER_THICKNESS - SHADOW_THICKNESS + (mRowWidth - f.getWidth(mTitle) >> 1), r.top + f
                .getAscent() + 2, mTitle);

    }

    private final void drawFooter(Pen p, Rect r, boolean selected)
    {
        r.left += INSET_THICKNESS;
        r.right -= INSET_THICKNESS;

        p.setColor(mStyle.getColor(Style.DIVIDER_COLOR));
        p.drawLine(r.left, r.top + (INSET_THICKNESS * 3), r.right, r.top + (INSET_THICKNESS * 3));
        r.translate(0, DIVIDER_HEIGHT);

        if (selected) {
            p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
            p.fillRoundRect(r.left - INSET_THICKNESS, r.top, r.right + INSET_THICKNESS, r.bottom - (INSET_THICKNESS * 2), CORNER_RADIUS, CORNER_RADIUS);
            p.setColor(mStyle.getLabelColor(true));
        } else {
            p.setColor(mStyle.getLabelColor(false));
        }

        String allString = ResourceDatabase.getSysString(SystemStrings.ID_STRING_ALL);
        p.drawText(r.left + INSET_THICKNESS * 2, r.bottom - DIVIDER_HEIGHT, allString);
        p.setColor(mStyle.getLightTextColor(selected));
        p.drawText(r.right - p.getFont().getWidth(sAllShortcutString) - INSET_THICKNESS, r.bottom - DIVIDER_HEIGHT, sAllShortcutString);
    }

    /**
     * Records the character as most recent, then sends it to the text listener as a key event. The
     * recent list stays NUM_RECENT long: e.g. recent [a,b,c,...] with 'b' accepted becomes
     * [b,a,c,...]. A character that was not present pushes the oldest entry off the end.
     */
    final void acceptKey(char inKey)
    {
        // Move this character to the front of the recent list.
        char[] r = new char[NUM_RECENT];
        r[0] = inKey;

        int index = 1;
        for (int i = 0; i < NUM_RECENT && index < NUM_RECENT; i++) {
            // Skipping inKey keeps the recent list free of duplicates.
            if (sRecent[i] != inKey)
                // Keep the other recent characters in order behind it.
                r[index++] = sRecent[i];
        }
        sRecent = r;

        // Upper-casing happens after the recent list is updated, so the list keeps the character
        // as shown in the row, not the shifted form.
        if (KeyboardManager.isShiftLockActive())
            inKey = Character.toUpperCase(inKey);
        Event e = new Event(EventType.EVENT_KEY_DOWN, inKey);
        mTextListener.sendEvent(e);
    }

    boolean addFavorite()
    {
        // Adding from the favorites row itself only shows an alert.
        if (mSet == FAVORITES_ROW) {
            AlertWindow a = ResourceDatabase.getSysAlert(ResourceIDs.ID_ADD_TO_FAVORITES_HINT);
            a.show();
            return true;
        }
        // The footer has no character to add.
        if (mColumn >= mRow.length)
            return false;
        return addFavorite(mRow[mColumn]);
    }

    /**
     * Persists immediately, so the stored preference always matches sFavorites.
     */
    static void replaceFavorite(int index, char c)
    {
        sFavorites[index] = c;
        setInputMethodFavorites(sFavorites);
    }

    private static final boolean hasFavorites()
    {
        for (int i = 0; i < NUM_FAVORITES; i++)
            if (sFavorites[i] != 0)
                return true;
        return false;
    }

    /**
     * Returns false for 0 or for a character that is already a favorite. It fills the first empty
     * slot and persists the result. When all 9 slots are taken, it opens the replace dialog
     * instead, which reports the change through replaceFavorite.
     */
    static boolean addFavorite(char c)
    {
        if (c == 0)
            return false;

        int i = 0;
        for (i = 0; i < NUM_FAVORITES; i++) {
            if (sFavorites[i] == c) {
                return false;
            }
        }

        for (i = 0; i < NUM_FAVORITES; i++)
            if (sFavorites[i] == 0)
                break;

        if (i == NUM_FAVORITES) {
            ReplaceFavoriteDialog d = new ReplaceFavoriteDialog();
            ResourceDatabase.getSysDialog(ResourceIDs.ID_DELETE_FAVORITE_DIALOG, null, d);
            d.init(sFavorites, c);
            d.show();
            return true;
        }

        sFavorites[i] = c;
        setInputMethodFavorites(sFavorites);
        AlertWindow a = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEW_FAVORITE_ALERT);
        a.setMessageFormatText(Character.toString(c));
        a.show();
        return true;
    }

    final void deleteFavorite(int index)
    {
        sFavorites[index] = 0;
        setInputMethodFavorites(sFavorites);
    }

    /**
     * Only valid in the favorites row, where mRow is sFavorites, so mColumn is also the favorites
     * index. The height is recomputed before a new cursor slot is chosen. The following slot is
     * preferred over the preceding one, and the footer is the last resort.
     */
    void deleteFavorite()
    {
        if (mSet != FAVORITES_ROW || mColumn >= mRow.length) {
            // Trying to delete a non-favorite or the footer.
            return;
        }

        deleteFavorite(mColumn);

        // Adjust height and position to reflect favorite deletion.
        adjustHeight();
        adjustPosition();

        // Attempt to find the nearest non-empty entry next to
        // this newly-empty one. Prefer getting a character below 
        // this one as it's more likely they'll want to delete multiple 
        // items. Fall back to the one above if nothing follows it.
        int newColumn = getNextValidEntry(mColumn);
        if (newColumn == -1) {
            newColumn = getPreviousValidEntry(mColumn);
            if (newColumn == -1) {
                // There are no other characters in the row (the one we
                // were on had the only one).
                newColumn = mRow.length;
            }
        }

        mColumn = newColumn;
        invalidate();
    }

    /**
     * Writes the four-digit upper-case hex code into mHex, e.g. 'A' (0x41) becomes "0041". mHex is
     * reused on each call.
     */
    final void makeHex(char inKey)
    {
        int c = (int)inKey;
        mHex[0] = sHexChars[(c >> 12) & 0x000f];
        mHex[1] = sHexChars[(c >> 8) & 0x000f];
        mHex[2] = sHexChars[(c >> 4) & 0x000f];
        mHex[3] = sHexChars[c & 0x000f];
    }

    private final void loadCharacterTable()
    {
        String[] s = Strings.getArray(ResourceIDs.ID_SPECIAL_CHARACTER_QUICK_PICKS);
        mCharacterTables = new char[s.length][];
        for (int i = 0; i < s.length; i++) {
            mCharacterTables[i] = new char[s[i].length()];
            s[i].getChars(0, s[i].length(), mCharacterTables[i], 0);
        }
    }

    /**
     * Recent characters are not persisted and start empty on every load. Favorites keep their slot
     * positions, because stored zero characters come back as empty slots. Extra characters beyond
     * 9 are ignored, and a shorter string leaves the remaining slots empty.
     */
    static final void loadFavorites()
    {
        String s = getInputMethodFavorites();
        sRecent = new char[NUM_RECENT];
        sFavorites = new char[NUM_FAVORITES];
        s.getChars(0, Math.min(NUM_FAVORITES, s.length()), sFavorites, 0);
    }

    public final static int getMaxFavorites()
    {
        return NUM_FAVORITES;
    }

    /**
     * Loads favorites on first use, so this works before any helper window has been created.
     */
    public final static char getNthFavorite(int n)
    {
        if (sRecent == null)
        {
            loadFavorites();
        }

        if (sFavorites[n] == 0)
        {
            return 0;
        }

        return sFavorites[n];
    }

    public final static void setInputMethodFavorites(char[] inFavorites)
    {
        final int max = getMaxFavorites();
        if (inFavorites.length > max)
        {
            Preferences.setStringValue("INPUT-FAVORITES", new String(inFavorites, 0, NUM_RECENT));
        }
        else
        {
            // Empty (zero) slots are written as they are, so positions survive a reload.
            Preferences.setStringValue("INPUT-FAVORITES", new String(inFavorites));
        }
    }

    /**
     * Falls back to the built-in default favorites string when no preference has been stored.
     */
    public final static String getInputMethodFavorites()
    {
        String s = Preferences.getStringValue("INPUT-FAVORITES");
        if (s == null) {
            s = Strings.get(ResourceIDs.ID_SPECIAL_CHARACTER_DEFAULT_FAVORITES);
        }
        return s;
    }

    private final void initFields()
    {
        mTitle = "";
        mHex = new char[4];
        mWorkRect = new Rect();
        mWorkRect2 = new Rect();
    }

    SpecialCharacterHelper()
    {
        super();
        initFields();
        initRowKeys();
        initShortcuts();
    }

    public SpecialCharacterHelper(Listener inListener)
    {
        this();
        initCommon(inListener, (char)0);
    }

    public SpecialCharacterHelper(Listener inListener, char inBaseCharacter)
    {
        this();
        initCommon(inListener, inBaseCharacter);
    }
}
