package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.util.MathUtils;
import danger.util.TextFinder;

/* A foundation of interface elements for a type-ahead /
 *  refine menu list.  We keep an internal list selectmenu
 *  and display it as they type.
 */
 
public class TypeAheadTextField extends TextField {
    
    /** The list menu guy we use to show items */
    protected ListSelectMenu mMenu;
    
    /** The source text finder were talking about */
    protected TextFinder mTextFinder;
        
    /** How many chars do we need before our TA completion
        menu shows up automagically? */
    private int mNumCharsNeededForFinding;
    
    /** Store which view wants to know what's happening
     *  with us.
     */
    private View mListener;
    private Object mUserData;
    
    /** The event we are currently forwarding to the listener.
     *  Basically this is an event-recursion check.
     */
    private Event mEventInProcess;
    
    
    /**
     * True between a key repeat and the next key up. Menu updates are held off while it is set.
     */
    private boolean mInKeyRepeat;
    
    private int         mMaxToolTipLines;
    
    /**
     *  Timer used to delay menu updates while typing.
     */
    private Timer       mUpdateMenuTimer;
    /**
     * Delay for the update timer. Zero means updates happen at once.
     */
    private int         mUpdateMenuTimeout;
    
    
    /**
     * Without a text finder there is no menu, and every menu call below is skipped until
     * setTextFinder.
     */
    public TypeAheadTextField() {
        initDefaults();
        setAdvanceFocusOnReturnKey(true);
    }
    
    public TypeAheadTextField(TextFinder inTextFinder) {
        initDefaults();
        setTextFinder(inTextFinder);
        setAdvanceFocusOnReturnKey(true);
    }
    
    
    /** set our underlying textfinder source.
     */
    public void setTextFinder(TextFinder inTextFinder) {
        // Each call builds a fresh menu, so the saved tool tip line count is reapplied to it.
        mMenu = new ListSelectMenu(this, inTextFinder, true);
        mMenu.setMaxToolTipLines(mMaxToolTipLines);
        mMenu.makeResultInclusive(false);
        mMenu.enterMenu();
        
        mTextFinder = inTextFinder;
    }
    
    
    
    
    public void loseFocus() {
        hideMenu();
        clearUpdateMenuTimer();
        super.loseFocus();
    }
    
    /**
     * Also stops the timer, so a pending delayed update goes down with the field.
     */
    protected void onHide() {
        hideMenu();
        clearUpdateMenuTimer();
        super.onHide();
    }
    
    
    
    public void hideMenu() {
        if (mMenu != null) {
            mMenu.cancelRefinement();
            mMenu.exitMenu();
        }
    }
    
    
    public boolean hasItems() {
        if (mMenu != null)
            return ((mMenu.itemCount() > 0));
        return false;
    }

    public void setListener(View inListener) {
        mListener = inListener;
    }
    
    
    /**
     * Event -26 updates at once. Passing true skips the delay, so this cannot restart the timer.
     */
    public boolean receiveEvent(Event e) {
        switch (e.type) {
            case EventType.EVENT_TIMER:
                updateMenu(true);
                return true;
            default:
                break;
        }
        return super.receiveEvent(e);
    }

    
    
    public boolean eventWidgetUp(int inWhichWidget, Event anEvent) {
        // Set while this same event is forwarded to the listener. If the listener sends it back,
        // it is dropped here instead of looping.
        if (anEvent == mEventInProcess)    // ignore recursive events
            return false;
        if (inWhichWidget == EventType.DEVICE_BUTTON_BACK
            || inWhichWidget == EventType.DEVICE_BUTTON_CANCEL
            || inWhichWidget == EventType.DEVICE_WHEEL_BUTTON) {
            if (mMenu != null && mMenu.getIsEntered())
                hideMenu();
            // Never forwarded to itself, which would recurse.
            if (mListener != null && mListener != this) {
                mEventInProcess = anEvent;
                mListener.eventWidgetUp (inWhichWidget, anEvent);
                mEventInProcess = null;
            }
            // A little cursor blinking.
            setAllowCursorBlink(true);
        }
        // These widgets still reach the base field after the listener.
        return super.eventWidgetUp(inWhichWidget, anEvent);        
    }
    
    public boolean eventWidgetDown(int inWhichWidget, Event anEvent) {
        if (anEvent == mEventInProcess)    // ignore recursive events
            return false;
        // Widget -9 never reaches the base field. The menu is hidden only when a listener exists.
        if (inWhichWidget == EventType.DEVICE_BUTTON_JUMP) {
            if(mListener != null) {
                hideMenu();
                mEventInProcess = anEvent;
                mListener.eventWidgetDown(inWhichWidget, anEvent);
                mEventInProcess = null;
            }
            return false;
        }
        return super.eventWidgetDown(inWhichWidget, anEvent);
    }
    
    /**
     * Paste and cut change text outside the key path, so the menu is refreshed at once, skipping
     * the delay.
     */
    public boolean paste() {
        boolean ret = super.paste();
        updateMenu(true);
        return ret;
    }
    
    public boolean cutSelection() {
        boolean ret = super.cutSelection();
        updateMenu(true);
        return ret;
    }
    
    /** To make the field clear, we must update our menu. */
    public void clear() {
        super.clear();
        if (mMenu != null) {
            // Unlike updateMenu, this ignores the character threshold and the delay.
            mMenu.refineList();
            mMenu.displayIfPopulated();
        }
    }
    
    public boolean eventKeyUp(char inKey, Event anEvent) {
        if (anEvent == mEventInProcess)    // ignore recursive events
            return false;
            
        // Key code 0 is ignored here and in eventKeyDown.
        if (inKey < 0x01)
            return false;
        
        // Return is acted on at key up. Its key down is eaten below, so the base field never sees
        // it.
        if (inKey == '\r') {
            hideMenu();
            if (mListener != null && mListener != this) {
                mEventInProcess = anEvent;
                mListener.eventKeyUp (inKey, anEvent);
                mEventInProcess = null;
            }
        } else if (mInKeyRepeat) {
            // if we get a key up and were repeating keys, we're done with
            // the repeat events and should act normal again.
            mInKeyRepeat = false;
            // One update once the repeat ends, in place of those skipped while repeating.
            updateMenu(false);
        }
        return super.eventKeyUp(inKey, anEvent);
    }

    public boolean eventKeyDown(char inKey, Event anEvent) {
        if (inKey < 0x01)
            return false;
        
        // Eat up keydowns on their way to Key Ups:
        if (inKey == '\r') {
            return true;
        }
        
        // Base field first, so the menu is refined against text that already includes the new key.
        boolean ret = super.eventKeyDown(inKey, anEvent);
        if (!mInKeyRepeat) {
            updateMenu(false);
        }
        return ret;
    }
    
    public boolean eventKeyRepeat(char inKey, Event anEvent) {
        mInKeyRepeat = true;
        return super.eventKeyRepeat(inKey, anEvent);
    }
    
     protected void updateMenu() {
        updateMenu(false);
     }
        
    protected void updateMenu(boolean updateNow) {
        // With a delay set, each call restarts the timer, so steady typing keeps pushing the
        // update back.
        if (!updateNow && getUpdateMenuTimeout() > 0) {
            updateMenuStartTimer();
            return;
        }
        // Below the threshold the menu is hidden rather than refined.
        if (length() >= mNumCharsNeededForFinding) {
            if (mMenu != null) {
                mMenu.refineList();
                mMenu.displayIfPopulated();
            }
        } else {
            hideMenu();
        }
    }
    
    /** Set the number of input characters needed before we'll
     *  actually show our popup typeahead menu window that's
     *  associated with this text field.
     */
    public void setNumCharsNeededForCompletion(int inNumChars) {
        // Clamped to 1..10, so 0 becomes 1 and 15 becomes 10.
        mNumCharsNeededForFinding = MathUtils.clamp(inNumChars, 1, 10);
    }
    
    public void setOwnerWindow(Window window) {
        // Without a menu the owner window is dropped, not kept for a later setTextFinder.
        if (mMenu != null) {
            mMenu.setOwnerWindow(window);
        }
    }
    
    /**
     *  Set & get user data that this text field could be holding onto.
     */
    public void setUserData(Object inData) {
        mUserData = inData;
    }
    public Object getUserData() {
        return mUserData;
    }
    
    /** Sets how many lines the menu's tool tips may use.
     */
    public void setMaxToolTipLines(int maxLines) {
        // Saved so a menu made later by setTextFinder gets the same limit.
        mMaxToolTipLines = maxLines;
        if (mMenu != null)
            mMenu.setMaxToolTipLines(mMaxToolTipLines);
    }
    
    
    public void setUpdateMenuTimeout(int timeout) {
        mUpdateMenuTimeout = timeout;
        if (mUpdateMenuTimeout < 0)
            mUpdateMenuTimeout = 0;
    }
    
    public int getUpdateMenuTimeout() {
        return mUpdateMenuTimeout;
    }
    
    
    /**
     * One timer is reused. Later calls reset its countdown to the current timeout.
     */
    private final void updateMenuStartTimer() {
        if (mUpdateMenuTimer == null) {
            mUpdateMenuTimer = new Timer(mUpdateMenuTimeout, false, this, null);
            mUpdateMenuTimer.start();
        } else {
            mUpdateMenuTimer.resetDelay(mUpdateMenuTimeout);
        }
    }
    
    private final void clearUpdateMenuTimer() {
        if (mUpdateMenuTimer != null) {
            mUpdateMenuTimer.stop();
        }
        // Dropped so the next delayed update makes a new timer.
        mUpdateMenuTimer = null;
    }
    
    
    private final void initDefaults() {
        mNumCharsNeededForFinding = 1;
    }
    
}
