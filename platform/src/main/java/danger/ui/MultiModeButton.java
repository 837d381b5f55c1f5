package danger.ui;

import danger.util.StringUtils;

import java.util.Vector;

/**
 * A variation on the Button class that supports multiple modes. For instance
 * you could use this as a play/pause button, or as a OnOff toggle. By default,
 * a MultiModeButton starts with no modes. Call <code>addMode()</code> at least
 * twice to add the first two modes (one and two). The first mode you add (one)
 * will be treated as the initial mode - use <code>setMode()</code> with an int
 * parameter to override this if you don't want one as the initial mode. You may
 * also call <code>addMode()</code> more than twice to add other modes.
 */
public class MultiModeButton extends Button {
    
    /**
     * A class that holds the mode data - one instance of this class
     * represents a single mode (such as "play", "pause", etc). By
     * attaching the extra data (such as title and icon images) to each
     * instance of this class (representing a Mode) we can switch from one
     * mode to another easily and quickly.
     */
    private class ButtonMode {

        private int         mMode;
        private Bitmap      mIcon;
        private Bitmap      mFocusedIcon;
        private Bitmap      mDisabledIcon;
        private CharSequence      mTitle;
        private Bitmap      mIconTitle;
        private Bitmap      mFocusedIconTitle;
        private Bitmap      mDisabledIconTitle;
        
        // Internal access methods
        int getMode() {
            return mMode;
        }
        
        /**
         * Every field is passed, including the ones the chosen constructor left null.
         */
        void useForButton(Button button) {
            button.setBitmap(mIcon, mFocusedIcon, mDisabledIcon, false);
            button.setTitle(mTitle);
            button.setIconTitle(mIconTitle, mFocusedIconTitle,
                                mDisabledIconTitle);
        }
                
        /**
         * Text-title mode: the three icon-title bitmaps are null.
         */
        ButtonMode(int mode,
                   CharSequence title, Bitmap icon, Bitmap focusedIcon, Bitmap disabledIcon) {
            this(mode,
                 title,
                 null,
                 null,
                 null,
                 icon,
                 focusedIcon,
                 disabledIcon);
        }
        
        ButtonMode(int mode,
                   Bitmap iconTitle, Bitmap focusedIconTitle,
                   Bitmap disabledIconTitle, Bitmap icon, Bitmap focusedIcon,
                   Bitmap disabledIcon) {
            // Bitmap-title mode: the title is null, and it still goes through
            // stringOrSpannedString().
            this(mode,
                 null,
                 iconTitle,
                 focusedIconTitle,
                 disabledIconTitle,
                 icon,
                 focusedIcon,
                 disabledIcon);
        }
        
        private ButtonMode(int mode,
                           CharSequence title, Bitmap iconTitle, Bitmap focusedIconTitle,
                           Bitmap disabledIconTitle, Bitmap icon,
                           Bitmap focusedIcon, Bitmap disabledIcon) {
            mMode = mode;
            mIcon = icon;
            mFocusedIcon = focusedIcon;
            mDisabledIcon = disabledIcon;
            mTitle = StringUtils.stringOrSpannedString(title);
            mIconTitle = iconTitle;
            mFocusedIconTitle = focusedIconTitle;
            mDisabledIconTitle = disabledIconTitle;
        }
    };

    private int           mTargetWidth;
    private int           mTargetHeight;

    private boolean       mShrinking;
    
    private Vector        mModes;
    private ButtonMode    mCurrentMode;
    private boolean       mAutoAdvanceMode;

    /**
     * Add a mode whose title is drawn with bitmaps.
     *
     * @see #setMode
     * @see #addMode(int, CharSequence, Bitmap, Bitmap, Bitmap)
     *
     * @param mode The int value that is used (internally) to identify
     * the mode (the current mode can be retrieved using
     * <code>getMode()</code>).
     *
     * @param iconTitle A <code>Bitmap</code> that is used as the title
     * for this mode.
     *
     * @param focusedIconTitle A <code>Bitmap</code> that is used as the
     * title for this mode when the button is in the focused state.
     *
     * @param disabledIconTitle A <code>Bitmap</code> that is used as
     * the title for this mode when the button is in the disabled state.
     *
     * @param icon A <code>Bitmap</code> that is used as the icon for
     * this mode.
     *     
     * @param focusedIcon A <code>Bitmap</code> that is used as the icon
     * for this mode when the button is in the focused state.
     *
     * @param disabledIcon A <code>Bitmap</code> that is used as the
     * icon for this mode when the button is in the disabled state.     
     */
    public void addMode(int mode,
                        Bitmap iconTitle,
                        Bitmap focusedIconTitle,
                        Bitmap disabledIconTitle,
                        Bitmap icon,
                        Bitmap focusedIcon,
                        Bitmap disabledIcon) {
        // Adding a mode resizes the button to fit the largest mode added so far.
        ButtonMode newMode = new ButtonMode(mode,
                                            iconTitle,
                                            focusedIconTitle,
                                            disabledIconTitle,
                                            icon,
                                            focusedIcon,
                                            disabledIcon);
        addMode(newMode);
    }

    /**
     * Add a mode with a text title and icons.
     *
     * @see #setMode
     * @see #addMode(int, Bitmap, Bitmap, Bitmap, Bitmap, Bitmap, Bitmap)
     * @param mode A number that identifies this mode.
     * @param title A <code>String</code> labelling this mode.     
     */
    public void addMode(int mode, String title,Bitmap icon,Bitmap focused,Bitmap disabled) {
        ButtonMode newMode = new ButtonMode(mode,
                                            title,
                                            icon,
                                            focused,
                                            disabled);
        addMode(newMode);
    }
    
    public void addMode(int mode, CharSequence title,Bitmap icon,Bitmap focused,Bitmap disabled) {
        ButtonMode newMode = new ButtonMode(mode,
                                            title,
                                            icon,
                                            focused,
                                            disabled);
        addMode(newMode);
    }
    
    private final void addMode(ButtonMode newMode) {

        mModes.addElement(newMode);

        // No matter what the size of the current mode, the target size will
        // be the largest size of all the modes, so that the modes cycle
        // visually without any bounding box manipulation etc.
        ButtonMode currentMode = mCurrentMode;
        // The targets are zeroed so that any setSize() made while the new mode is applied passes
        // its natural size through. Example: a 60x20 button plus a mode measuring 80x18 ends at
        // 80x20.
        int origTargetWidth = mTargetWidth;
        int origTargetHeight = mTargetHeight;
        mTargetWidth = mTargetHeight = 0;
        setMode(newMode);
        mTargetWidth = Math.max(origTargetWidth, getWidth());
        mTargetHeight = Math.max(origTargetHeight, getHeight());

        // Switch back to the old mode (if there was one)
        if (currentMode != null) {
            setMode(currentMode);
        }

        // Calls super directly so the override does not replace the new targets.
        super.setSize(mTargetWidth, mTargetHeight);

        invalidate();
    }
    
    /**
     * Returns the current mode of this button. The result is a
     * number, as passed in to <code>addMode()</code>.
     *
     * @see #setMode(int)
     * @return The current mode.
     * @exception UIException Thrown if no mode has been set.
     */
    public int getMode() {
        // Throws until the first addMode().
        if (mCurrentMode != null) {
            return mCurrentMode.getMode();
        } else {
            throw new UIException (
                "getMode called on button without any modes");
        }
    }
    
    /**
     * Set the mode of this button to the specified number. The number
     * must have been passed in (as part of
     * <code>addMode()</code>). Note: this method DOES NOT send an
     * <code>Event</code> - it's just a change in the UI.
     *
     * @see #getMode
     * @see #addMode(int, CharSequence, Bitmap, Bitmap, Bitmap)
     * @see #addMode(int, Bitmap, Bitmap, Bitmap, Bitmap, Bitmap, Bitmap)
     * @exception UIException Thrown if the mode number isn't
     * recognised (i.e., wasn't previously passed in to
     * <code>addMode()</code>.     
     */
    public void setMode(int mode) {
        // Throws UIException for a mode number never added, and the current mode stays as it was.
        setMode(findMode(mode));
    }
    
    /**
     * Set the mode of this button to the ButtonMode object.
     *
     * <p>Internal use only.
     */
    private final void setMode(ButtonMode newMode) {
    
        // newMode must not be null; every caller passes a mode taken from mModes.
        mCurrentMode = newMode;
        mCurrentMode.useForButton(this);
    
        invalidate();
    }
    
    /**
     * Find the ButtonMode object for a mode. Everything is by int, but
     * internally it's all done with ButtonMode objects.
     *
     * <p>Internal use only.
     */
    private final ButtonMode findMode(int mode) {
    
        // Linear search; when two modes share a number, the first one added wins.
        int count = mModes.size();
    
        for (int ix = 0; ix < count; ix ++) {
            ButtonMode temp = (ButtonMode) mModes.elementAt(ix);
            if (temp.getMode() == mode) {
                return temp;
            }
        }
    
        throw new UIException ("Button mode " + mode + " not found");
    }
    
    /**
     * Sets the auto-advance mode on or off. When this auto-advance mode
     * is on, this button will advance to the next mode when clicked.
     *
     * @param mode true = auto-advance mode on, false = auto-advance mode
     * off.
     */
    public void setAutoAdvanceMode(boolean mode) {
        mAutoAdvanceMode = mode;
    }
    
    /**
     * Returns the current state of the auto-advance mode.
     *
     * @return true = on, false = off.
     */
    public boolean getAutoAdvanceMode() {
    
        return mAutoAdvanceMode;
    }
    
    public void sendEvent() {
    
        // The event is sent before the mode advances.
        super.sendEvent();
        
        if (mAutoAdvanceMode) {
            // The next mode (circularly)
            int index = mModes.indexOf(mCurrentMode);
            int count = mModes.size();
            
            // Example: with 3 modes, index 2 wraps to (2+3+1)%3 = 0. If the current mode is not in
            // the list, indexOf gives -1 and the result is mode 0. With no modes the modulo throws
            // ArithmeticException.
            index = (index + count + 1) % count;

            setMode((ButtonMode) mModes.elementAt(index));
        }
    }
    
    public void setSize(int inWidth, int inHeight) {
        // While shrinking, the width follows the request and only the height stays at the target.
        // Otherwise a non-zero target overrides the requested value, and 0 means no target yet.
        if (mShrinking)
            super.setSize(inWidth, mTargetHeight);
        else
            super.setSize(mTargetWidth == 0 ? inWidth : mTargetWidth,
                          mTargetHeight == 0 ? inHeight : mTargetHeight);
    }
    
    public void forceSetSize(int inWidth, int inHeight) {
        
        // Replaces the targets, so a later addMode() only grows from these values.
        mTargetWidth = inWidth;
        mTargetHeight = inHeight;
        
        setSize(mTargetWidth, mTargetHeight);
    }
    
    public void shrinkToFit() {
        
        // Set only for the duration of calcSize(), so just the setSize() calls made during it keep
        // their natural width.
        mShrinking = true;
        calcSize();
        mShrinking = false;
    }

    private final void initState() {
        mAutoAdvanceMode = false;
    }
    
    public MultiModeButton() {
        initState();
        // Starts with no modes, so getMode() throws until addMode() is called.
        mModes = new Vector();
    }
}
