package danger.internal;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.system.Bitmaps;
import danger.text.span.CharacterSpan;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.Font;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;
import danger.util.MathUtils;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * A list box containing menu items.
 */
public class ListBox extends Control {
    // Custom attrs
    private boolean mMultiSelect;
    private boolean mActive;
    private boolean mEnablePrefixHilite;
    private int mTextOffset;
    private int mIndicatorWidth;
    private int mLineHeight;
    private int mDividerHeight;
    private int mNumDisplayLines;
    private int mCurrentSelection;
    private Vector mItems;
    private Bitmap mCheckedIcon;
    private boolean mSuperFocusMode;
    private Listener mSelectionChangedEventListener;
    private int mSelectionChangedEventType;
    Event mDeactivationEvent;
    private Rect mImportantRect;

    public void setMultiSelect(boolean multiSelect) {
        mMultiSelect = multiSelect;
    }

    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    /** {@inheritDoc} */
    public void setSize(int width, int height) {
        if (getWidth() != width || getHeight() != height) {
            super.setSize(width, height);

            // calculate new mNumDisplayLines
            mNumDisplayLines = height / mLineHeight;
        }
    }

    /** {@inheritDoc} */
    public final void paint(Pen p) {
        Rect r = getBounds();
        boolean hasFocus = isFocused();

        p.setColor(getBackgroundColor());
        p.fillRect(0, 0, getWidth(), getHeight());

        // frame (if any) is drawn first because the items will draw on top.
        if (!hasFocus) {
            drawFrame(p, r);
        }

        drawItems(p);

        // if has focus, we'll put a bounding box on top of everything
        if (isFocused()) {
            drawFocusBox(p, r);
        }
    }

    public void drawFrame(Pen p) {
        Rect r = getBounds();
        
        drawFrame(p, r);
    }
    public void drawFrame(Pen p, Rect bounds) {
        if (mSuperFocusMode) {
            drawIdleBox(p, bounds);
        } else if (getHasBorder()) {
            if (isFocused()) {
                drawFocusBox(p, bounds);
            } else {
                drawIdleBox(p, bounds);
            }
        }
    }

    public void drawItems(Pen p) {
        Rect r = getBounds();
        Font font = mStyle.getMenuFont(true);
        int checkMarkOffset = getCheckMarkOffset();
        p.setFont(font);

        int firstEntry = getFirstVisibleEntry();
        if (firstEntry < 0) {
            firstEntry = 0;
        }
        int lastEntry = firstEntry + mNumDisplayLines;
        if (lastEntry > mItems.size()) {
            lastEntry = mItems.size();
        }

        // position the menu's rect over the text
        r.top += FRAME_SIZE;
        r.top += TOP_MARGIN;
        r.bottom = r.top + mLineHeight;
        MenuItem m;
        for (int i = firstEntry; i < lastEntry; i++) {
            // draw the menu item
            m = (MenuItem) mItems.elementAt(i);

            if (m.isDivider()) {
                p.setColor(0x00bbbbbb);
                drawDivider(p, r);
                r.translate(0, mDividerHeight);
                continue;
            }

            // enable flag
            boolean enabled = !isItemDisabled(i);

            // selection flag
            boolean selected = (enabled && isMenuItemSelected(i));

            if (selected) {
                drawSelection(p, r);
            }
            drawMenuItem(p, r, m, font, checkMarkOffset, enabled, selected);
            r.translate(0, mLineHeight);
        }

        // Draw arrows if we don't see the entire list
        p.setColor(0);
        getBounds(r);
        if (firstEntry != 0) {
            Style.drawArrow(p, mStyle,
                            r.left + (r.getWidth() - 5) / 2,  //x
                            r.top + FRAME_SIZE,   // y
                            5, 3, false,  // width, height, background
                            0);   // direction: up
        }
        
        if (mItems.size() != lastEntry) {
            Style.drawArrow(p, mStyle,
                            r.left + (r.getWidth() - 5) / 2,  //x
                            r.bottom - 3 - FRAME_SIZE,  // y
                            5, 3, false,  // width, height, background
                            1);   // direction: down
        }
    }

    public void drawFocusBox(Pen p) {
        Rect r = getBounds();
        
        drawFocusBox(p, r);
    }
    public void drawFocusBox(Pen p, Rect r) {
        p.setColor(mStyle.getFrameColor(isFocused()));

        if (mActive) {
            --r.right;
            --r.bottom;
            p.setSize(FRAME_SIZE, FRAME_SIZE);
            p.drawRect(r);
        } else {
            r.inset(1, 0);
            p.drawRect(r);
            r.inset(-1, 1);
            p.drawRect(r);
        }
    }

    /* package */
    void drawMenuItem(Pen p, Rect r, MenuItem m, Font font, int offset,
            boolean inEnabled, boolean inSelected) {
        int width = getWidth() - mTextOffset - 5;
        p.setColor(mStyle.getLabelColor(inEnabled, inSelected));
        drawMenuText(p, r.left + mTextOffset, r.top + font.getAscent(),
                m.getTitleSequence(), width, font, inEnabled);

        if (m.isChecked()) {
            p.drawBitmap(r.left + offset,
                    (r.top + r.bottom) / 2 - mCheckedIcon.getHeight() / 2,
                    mCheckedIcon, inSelected);
        }

        m.drawShortcut(p, mStyle, r.right, r.top, ITEM_GAP, inSelected);
    }

    /** Draw the text for a menu item, truncated to fit in the specified width.
     * @param p Pen to draw with.
     * @param x The x coordinate of the left edge of the text.
     * @param y The y coordinate of the baseline.
     * @param inText Text to draw.
     * @param width The maximum width, in pixels.
     * @param font The font used to measure the text for truncation.
     * @param enabled Selects the menu font for the enabled or disabled state.
     */
    private final void drawMenuText(Pen p, int x, int y, CharSequence inText,
            int width, Font font, boolean enabled) {
        CharSequence text = StringUtils.truncateSequence(inText, width,
                font, 2);
        p.setFont(mStyle.getMenuFont(enabled));
        CharacterSpan.Series.drawText(p, x, y, text);
    }

    /**
     * Draws the divider for the menu.
     */
    void drawDivider(Pen p, Rect r) {
        int x1 = r.left + FRAME_SIZE + TOP_MARGIN;
        int x2 = r.right - 7;
        int y = r.top + (mDividerHeight/2);
        p.setColor(0x999999);
        p.drawLine(x1, y, x2, y);
    }

    void drawSelection(Pen p, Rect r) {
        if (!mActive) {
            return;
        }

        // Fill the selected item's rect with the selection color
        r.left += FRAME_SIZE;
        r.right -= FRAME_SIZE;
        p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
        p.fillRoundRect(r, SELECTION_ARC_SIZE, SELECTION_ARC_SIZE);  // Round rect
        r.left -= FRAME_SIZE;
        r.right += FRAME_SIZE;
    }

    /* package */
    int getCheckMarkOffset() {
        return FRAME_SIZE;
    }

    int getFirstVisibleEntry() {
        int firstEntry = 0;
        int numItems = mItems.size();

        if (!mActive) {
            /* Start the view at the checked item, unless
             * that would run past the end of the list.
             */
            for (int i = 0; i < numItems; i++) {
                if (isItemChecked(i)) {
                    firstEntry = i;
                    break;
                }
            }

            if (firstEntry + mNumDisplayLines >= numItems) {
                firstEntry = numItems - mNumDisplayLines;
            }
        } else {
            /* Calculate the selected item so that it will
             * be in the center of the view
             */
            if (mCurrentSelection <= mNumDisplayLines / 2) {
                firstEntry = 0;
            } else if (mCurrentSelection + mNumDisplayLines / 2 >= numItems) {
                firstEntry = numItems - mNumDisplayLines;
            } else {
                firstEntry = mCurrentSelection - (mNumDisplayLines / 2);
            }
        }

        return firstEntry;
    }

    public final boolean isItemDisabled(int inWhichItem) {
        MenuItem m = getItemAt(inWhichItem);
        if (m == null) {
            return false;
        }

        return m.isDisabled();
    }

    public void takeFocus(boolean inFromAbove) {
        super.takeFocus(inFromAbove);
        if (!mSuperFocusMode) {
            mCurrentSelection = (inFromAbove ? 0 : mItems.size() - 1);
            mActive = true;
        }
    }

    public void loseFocus() {
        if (!mSuperFocusMode) {
            mCurrentSelection = -1;
        }
        super.loseFocus();
    }

    /* Widget event handlers */
    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        switch (inWhichWidget) {
        case EventType.DEVICE_NAVIGATION:
            if (mActive) {
                int vCount = event.getVerticalCount();
                if (vCount > 0) {
                    if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                        selectLastEnabledItem();
                        return true;  // event handled
                    } else if (advanceHilite(vCount)) {
                        return true;  // event handled
                    }
                } else if (vCount < 0) {
                    if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                        selectFirstEnabledItem();
                        return true;  // event handled
                    } else if (reverseHilite(-vCount)) {
                        return true;  // event handled
                    }
                }

                // else fall through
                if (mSuperFocusMode) {
                    return true;
                }
            }
            break;

        case EventType.DEVICE_WHEEL_PAGE_DOWN:
            if (mActive) {
                advanceHilite(mNumDisplayLines > 0 ? mNumDisplayLines : 1);
                return true;
            }
            break;

        case EventType.DEVICE_MULTIPLE_WHEEL:
        case EventType.DEVICE_ARROW_DOWN:
        case EventType.DEVICE_WHEEL:
            if (mActive) {
                if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                    selectLastEnabledItem();
                    return true;
                } else if (advanceHilite(event.getWheelCount())) {
                    return true;  // event handled
                }

                // else fall through
                if (mSuperFocusMode) {
                    return true;
                }
            }
            break;

        case EventType.DEVICE_ARROW_UP:
            if (mActive) {
                if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                    selectFirstEnabledItem();
                    return true;
                } else if (reverseHilite(event.getWheelCount())) {
                    return true;  // event handled
                }

                // else fall through
                if (mSuperFocusMode) {
                    return true;
                }
            }
            break;
        }

        boolean value = false;

        if (!mSuperFocusMode) {
            value = super.eventWidgetDown(inWhichWidget, event);
        }

        return value;
    }

    private final boolean dismissAndHandleButtonShortcut(char shortcut) {
        deactivate(false);
        return processShortcut(shortcut);
    }

    /* Widget event handlers */
    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        switch (inWhichWidget) {
        case EventType.DEVICE_WHEEL_BUTTON:
            // Already active.
            if (mActive) {
                // Make the current entry the selected one.
                select();
            } else {
                // Show selectable items with current item highlighted
                mCurrentSelection = mValue;
                mActive = true;
                invalidate();
                keepSelectionInView();
            }
            return true;  // event was handled

        case EventType.DEVICE_MULTIPLE_WHEEL:
        case EventType.DEVICE_WHEEL:
            if (mActive) {
                if ((event.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                    selectFirstEnabledItem();
                    return true;
                } else if (reverseHilite(event.getWheelCount())) {
                    return true;  // event handled
                }

                // else fall through
                if (mSuperFocusMode) {
                    return true;
                }
            }
            break;

        case EventType.DEVICE_WHEEL_PAGE_UP:
            if (mActive) {
                reverseHilite(mNumDisplayLines > 0 ? mNumDisplayLines : 1);
                return true;
            }  // else fall through if not active.

        case EventType.DEVICE_BUTTON_BACK:
            if (mActive && mSuperFocusMode) {
                deactivate(false);
                return true;
            }
            break;

        case EventType.DEVICE_BUTTON_MENU:
            if (mActive) {
                deactivate(false);
                return true;
            }
            break;

        case EventType.DEVICE_ARROW_RIGHT:
            if (mActive) {
                return dismissAndHandleButtonShortcut('\u0004');
            }
            break;

        case EventType.DEVICE_ARROW_LEFT:
            if (mActive) {
                return dismissAndHandleButtonShortcut('\u0003');
            }
            break;
        }

        boolean value = false;

        if (!mSuperFocusMode) {
            value = super.eventWidgetUp(inWhichWidget, event);
        }

        return value;
    }

    public boolean eventKeyDown(char inChar, Event event) {
        if (mEnablePrefixHilite) {
            handlePrefixHilite(inChar);
            return true;
        }

        return false;
    }

    public boolean eventKeyUp(char inChar, Event event) {
        if ('\r' == inChar) {
            if (!mActive) {
                // Show selectable items with current item highlighted
                mCurrentSelection = mValue;
                mActive = true;
                invalidate();
                keepSelectionInView();
            } else {
                select();
            }
            return true;
        } else {
            return processShortcut(inChar);
        }
    }

    public boolean eventShortcut(char shortcut, Event event) {
        return processShortcut(shortcut);
    }

    /** Should input be hilited? */
    public final void enablePrefixHilite(boolean inEnablePrefixHilite) {
        mEnablePrefixHilite = inEnablePrefixHilite;
    }

    // ------------------------------------------------------------
    // Moves the selection to the next item whose title starts with
    // the typed character, wrapping around to the first match.
    // ------------------------------------------------------------
    private final void handlePrefixHilite(char inChar) {
        int maxMatchIndex = -1;
        int firstMatch = -1;
        int sz = mItems.size();
        boolean ignoreCase = Character.isLowerCase(inChar);

        if (ignoreCase) {
            inChar = Character.toLowerCase(inChar);
        }
        
        for (int i = sz - 1; i >= 0 && (maxMatchIndex == -1); i--) {
            MenuItem item = (MenuItem) mItems.elementAt(i);
            if (item.isDivider()) continue;
            char titleChar = item.getTitle().charAt(0);
            if (ignoreCase) {
                titleChar = Character.toLowerCase(titleChar);
            }
            if (titleChar == inChar) {
                maxMatchIndex = i;
            }
        }

        if (maxMatchIndex == -1) {
            return;
        }

        for (int i = 0; i < sz; i++) {
            MenuItem item = (MenuItem) mItems.elementAt(i);
            if (item.isDivider()) continue;
            char titleChar = item.getTitle().charAt(0);
            if (ignoreCase) {
                titleChar = Character.toLowerCase(titleChar);
            }
            if (titleChar == inChar) {
                if (firstMatch == -1) {
                    firstMatch = i;
                }

                int newSelection = mCurrentSelection;
                
                if (i > mCurrentSelection) {
                    newSelection = i;
                } else if (i == maxMatchIndex) {
                    newSelection = firstMatch;
                }

                if (mCurrentSelection != newSelection) {
                    mCurrentSelection = newSelection;
                    invalidate();
                    selectionChanged();
                    return;
                }
            }
        }
    }

    /**
     * For an accelerator key command, find the right menu item and send the
     * event.
     */
    private final boolean processShortcut(char shortcut) {
        if (matchAndDispatchShortcut(shortcut)) {
            deactivate(true);
            return true;
        }
        return false;
    }


    /** Find a menu item that matches the shortcut key and dispatch
     * its event.
     */
    public boolean matchAndDispatchShortcut( char shortcut ) {
		return false;
	}

	protected boolean advanceHilite(int count) {
        int sz = mItems.size();

        if (sz <= 0) {
            return false;
        }

        int newSelection = MathUtils.clamp(mCurrentSelection + count, 0,
                sz - 1);
        int oldSelection = mCurrentSelection;
        MenuItem m;
        for (int i = newSelection; i < sz; i++) {
            m = (MenuItem) mItems.elementAt(i);
            if (!m.isDivider() && !m.isDisabled()) {
                mCurrentSelection = i;
                break;
            }
        }

        boolean changed = (oldSelection != mCurrentSelection);

        if (changed) {
            invalidate();
            selectionChanged();
            keepSelectionInView();
        }

        return changed;
    }

    protected boolean reverseHilite(int count) {
        int sz = mItems.size();

        if (sz <= 0) {
            return false;
        }

        int newSelection = MathUtils.clamp(mCurrentSelection - count, 0, sz - 1);
        int oldSelection = mCurrentSelection;
        MenuItem m;

        for (int i = newSelection; i >= 0; i--) {
            m = (MenuItem) mItems.elementAt(i);
            if (!m.isDivider() && !m.isDisabled()) {
                mCurrentSelection = i;
                break;
            }
        }

        boolean changed = (oldSelection != mCurrentSelection);

        if (changed) {
            invalidate();
            selectionChanged();
            keepSelectionInView();
        }

        return changed;
    }

    private final void keepSelectionInView() {
        Container parent = getParentContainer();

        if (parent != null) {
            if (isFocused()) {
                getBounds(mImportantRect);
                int firstEntry = getFirstVisibleEntry();
                if (firstEntry < 0) {
                    firstEntry = 0;
                }
                int linesOffset = mCurrentSelection - firstEntry;
                // position the menu's rect over the text
                mImportantRect.top += FRAME_SIZE;
                mImportantRect.top += TOP_MARGIN;
                if (linesOffset > 0) {
                    mImportantRect.top += (linesOffset*mLineHeight);
                }
                mImportantRect.bottom = mImportantRect.top + mLineHeight;
                if (!parent.keepRectInView(this, mImportantRect)) {
                    // the above call will not invalidate() if content is
                    // already in view
                    invalidate();
                }
            }
        }
    }

    private final void selectionChanged() {
        if (mSelectionChangedEventListener != null) {
            Event event = new Event(mSelectionChangedEventListener,
                    mSelectionChangedEventType, 0);
            event.sendToTarget();
        }
    }

   /**
    * Select the last enabled item in the listbox.
    * 
    */
    void selectLastEnabledItem() {
        int oldSelection = mCurrentSelection;
        MenuItem m;

        for (int i = mItems.size() - 1; i >= 0; i--) {
            m = (MenuItem) mItems.elementAt(i);
            if (!m.isDivider() && !m.isDisabled()) {
                mCurrentSelection = i;
                break;
            }
        }

        if (oldSelection != mCurrentSelection) {
            invalidate();
            selectionChanged();
            keepSelectionInView();
        }
    }

   /**
    *  Select the first enabled item in the listbox.
    */
    void selectFirstEnabledItem() {
        int oldSelection = mCurrentSelection;
        int sz = mItems.size();
        MenuItem m;

        for (int i = 0; i < sz; i++) {
            m = (MenuItem) mItems.elementAt(i);
            if (!m.isDivider() && !m.isDisabled()) {
                mCurrentSelection = i;
                break;
            }
        }

        if (oldSelection != mCurrentSelection) {
            invalidate();
            selectionChanged();
            keepSelectionInView();
        }
    }

    /**
     *  Select the current item in the menu.
     */
    void select() {
        int whichItem = mCurrentSelection;
        checkItem(whichItem);
        invalidate();
        selectionChanged();
    }

    /** This method overrides the class method setValue in order
     * to maintain the hilited entry and make the value be the selected entry.
     */
    public void setValue(int value) {
        super.setValue(value);
        mCurrentSelection = value;
    }

    /** De-activate and send the deactivation event */
    public final void deactivate(boolean inKeepSelection) {
        if (-1 != mCurrentSelection) {
            mValue = mCurrentSelection;
        }

        if (mDeactivationEvent != null) {
            Event e = new Event(mDeactivationEvent);
            e.what = (inKeepSelection ? mCurrentSelection : -1);
            sendEventToWindow(e);
        }

        mActive = false;
        invalidate();
    }

    /**
     * Check this item - if exclusive, only this item will be checked
     */
    public void checkItem(int inWhichItem) {
        MenuItem m = getItemAt(inWhichItem);
        if (m == null) {
            return;
        }

        if (!mMultiSelect) {
            if (!m.isChecked()) {
                uncheckAll();
                m.check();
            }
        } else if (!m.isChecked()) {
            m.check();
        } else {
            m.uncheck();
        }
    }

    /** Get the menu item located at the item index of this menu */
    public final MenuItem getItemAt(int inWhichItem) {
        // Bounds check. Arrays start at 0.
        if (inWhichItem < 0) {
            return null;
        }

        if (inWhichItem >= mItems.size()) {
            return null;
        }

        return (MenuItem) mItems.elementAt(inWhichItem);
    }

    /** returns whether an menuitem is selected */
    boolean isMenuItemSelected(int i) {
        return mActive && (i == mCurrentSelection);
    }

    /** Is this item checked? */
    public final boolean isItemChecked(int inWhichItem) {
        MenuItem m = getItemAt(inWhichItem);
        if (m == null) {
            return false;
        }
        return m.isChecked();
    }

    /** Uncheck all items */
    public final void uncheckAll() {
        int sz = mItems.size();
        MenuItem item;
        for (int i = 0; i < sz; i++) {
            item = (MenuItem) mItems.elementAt(i);
            if (item.isChecked()) {
                item.uncheck();
            }
        }
    }

    /** Add a menu item with the given title. */
    public final MenuItem addItem(String inTitle) {
        return addItem(new MenuItem(inTitle));
    }

    /** Add an item to the list.  If this is the first item in the list and the
        value is currently not set, this item will be selected.  Otherwise the
        value will remain the same. */
    public MenuItem addItem(MenuItem m) {
        mItems.addElement(m);
        if (-1 == mValue) {
            mValue = 0;
        }
        return m;
    }

    /** Remove all items from the menu. */
    public final void removeAllItems() {
        mItems.removeAllElements();
        mValue = -1;
    }

    /** Get the number of items in the menu */
    public int itemCount() {
        return mItems.size();
    }

    public void setSuperFocusMode(boolean superFocusMode) {
        mSuperFocusMode = superFocusMode;
    }

    public void setSelectionChangedEvent(Listener listener, int type) {
        mSelectionChangedEventListener = listener;
        mSelectionChangedEventType = type;
    }

    public void setDeactivationEvent(Event prototype) {
        mDeactivationEvent = prototype;
    }

    private final void initDefaults() {
        mSuperFocusMode = true;
    }

    public ListBox()
    {
        initDefaults();
        // Overridden style attributes.
        Font font = mStyle.getMenuFont(true);

        // Custom attributes.
        mItems = new Vector();
        mImportantRect = new Rect();
        mLineHeight = 1 + font.getAscent() + font.getDescent();
        mDividerHeight = FRAME_SIZE;  
        mCheckedIcon = Bitmaps.get(-7090);
        mIndicatorWidth = mCheckedIcon.getWidth();
        mTextOffset = getCheckMarkOffset() + mIndicatorWidth + 1;
        setHasBorder(true);
    }

    /** Size of the frame drawn around the menu items. */
    private static final int FRAME_SIZE = 2;
    
    /** Size of the shadow when menu is in focus state. */
    private static final int SHADOW_SIZE = 1;

    /** Number of pixels at the top of the menu before the first menu items
     * are drawn. */
    private static final int TOP_MARGIN = 2;

    /** Arc size of the frame drawn around the menu. */
    private static final int FRAME_ARC_SIZE = 5;

    /** Arc size of the frame drawn around a selected menu item. */
    private static final int SELECTION_ARC_SIZE = 3;

    /** Number of pixels between items contained in a menu. */
    private static final int ITEM_GAP = 2;
}
