package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.internal.PhoneNumberFormatter;
import danger.util.StringUtils;
import danger.util.TextFinder;
import danger.util.TextInputFilter;

/**
* Subclass of TypeAheadTextField that adds address book type-to-find completion
* and formats the phone number as you type it.
* <p>
* The AddressField displays the matching entries as you type, in a
* TypeAheadMenu. It also formats phone numbers as they are typed. The
* AddressField adjusts according to whether the user is typing a name or a
* number.
*/
public class AddressField extends TypeAheadTextField
{
    //------------------------------------------------------------------------
    // Command constants.
    //------------------------------------------------------------------------
    
    static final int kCmd_UpdateAddress = 1;
    static final int kCmd_FormatPhoneNumber = 2;
    
    //------------------------------------------------------------------------
    // STATE_INITIAL is used for the first character only. If the first
    // character is a digit or '*', '#', or '+' then the field is treated
    // as a number. All other characters indicate a search text field.
    // STATE_NUMERIC is entered when the first character is numeric. In this
    // state the entry is formatted as a phone number.
    // STATE_SEARCH is entered when the first character is not a phone number.
    // It treats everything as potential search entries.
    //------------------------------------------------------------------------
    
    static final int STATE_INITIAL = 0;
    static final int STATE_NUMERIC = 1;
    static final int STATE_SEARCH = 2;

    //------------------------------------------------------------------------
    // Command Results.
    //------------------------------------------------------------------------

    static final int CMD_LIST_ITEM_SELECT = 1000;

    //------------------------------------------------------------------------
    // Registrar commands.
    //------------------------------------------------------------------------

    static final int CMD_SHOW_PROGRESS = 3;

    //------------------------------------------------------------------------
    // Member variables.
    //------------------------------------------------------------------------
    
    private int mAddCommand;
    private int mSplitCommand;

    String mFormattedAddress;
    protected ContactsFinder mFinder;
    int mFieldState;
    private boolean mAutoFormat;
    private boolean mDontValidate;
    Timer mFormatTimer;

    ListSelectProgressWindow mProgressWindow;
    Timer mShowProgressTimer;
    
    /**
     * Keeps track of whether or not the address has been modified since last
     * losing focus. Checking this during loseFocus allows us to skip
     * reformatting and stripping spaces when nothing has changed.
     */
    private boolean mDirty;
    
    //------------------------------------------------------------------------
    // Public methods.
    //------------------------------------------------------------------------

    /**
     * Sets the ContactsFinder listener.
     * 
     * @param commandListener
     *          A Contact command listener.
     */
    public void setFinderListener(Listener commandListener)
    {
        mFinder.mListener = commandListener;
    }

    /**
     * Handles application events.
     * 
     * <p>Valid AddressField events are:</p>
     * 
     * <li>kCmd_UpdateAddress</li>
     * <li>kCmd_FormatPhoneNumber</li>
     */
    public boolean receiveEvent(danger.app.Event event)
    {
        if ((event.type == EventType.EVENT_TIMER) &&
            (event.data == CMD_SHOW_PROGRESS)) 
        {
            // Show the progress window if the application and window
            // are still active.
            if (WindowManager.getFrontWindow(Application.getCurrentApp()) ==
                     getWindow() && 
                isFocused() == true) 
            {
                mMenu.updateMenuContents(new MenuItem[0]);
                mProgressWindow.show();
            }
            return true;
            
        } else if (event.type == kCmd_UpdateAddress) {
            mFieldState = event.data;
            String address = (String) event.argument;
            setAddressNoQuestionsAsked(address);
            sendEvent();
            return true;
            
        } else if ((event.type == EventType.EVENT_TIMER) &&
            (event.data == kCmd_FormatPhoneNumber)) {
            formatPhoneNumberIfNecessary();
            return true;

        } else return super.receiveEvent(event);
    }

    /**
     * Handles virtual key events.
     */
    public boolean eventKeyDown(char key, danger.app.Event event)
    {
        if (key == '\0') {
            return false;
        } else if ((key == '0') && (mFieldState == STATE_INITIAL)) {
            return true;
        } else if ((key == ',') || (key == ';')) {
            mMenu.select();
            if (length() > 0) {
                Listener listener = getCommandListener();
                if (listener != null) {
                    int point = getInsertionPoint();
                    if (((mSplitCommand != 0) && (point != 0)) &&
                            (point != length())) {
                        Event e = new Event(listener, mSplitCommand, point, 0, this);
                        listener.sendEvent(e);
                    } else if (mAddCommand != 0) {
                        Event e = new Event(listener, mAddCommand);
                        listener.sendEvent(e);
                    }
                }
            }
            return true;
        } else {
            boolean ret = super.eventKeyDown(key, event);
            updateAddressCache();
            return ret;
        }
    }

    /**
     * Handles key up events.
     * 
     * <ul>
     * <li>swallows commas and semicolons, which are handled in
     * <code>eventKeyDown()</code>;</li>
     * <li>recognizes 0 in STATE_INITIAL, switches to STATE_NUMERIC and
     * inserts it;</li>
     * <li>resets to STATE_INITIAL on backspace in an empty field.</li>
     * </ul>
     */
    public final boolean eventKeyUp(char key, danger.app.Event event)
    {
        if ((key == ',') || (key == ';')) {
            return true;
        } else if ((key == '0') && (mFieldState == STATE_INITIAL)) {
            mFieldState = STATE_NUMERIC;
            handleInsertCharacter(key);
            return true;
        } else if ((key == '\b') && (length() == 0)) {
            mFieldState = STATE_INITIAL;
        }
        return super.eventKeyUp(key, event);
    }
    
    /**
     * Handles key held events.
     * 
     * <p>
     * <code>eventKeyHeld()</code> converts sustained presses of "0" to "+".
     * </p>
     */
    public boolean eventKeyHeld(char key, danger.app.Event event)
    {
        if ((key == '0') && (mFieldState == STATE_INITIAL)) {
            char fakeKeyChar = '+';
            handleInsertCharacter(fakeKeyChar);
            return true;
        }
        return false;
    }

    /**
     * Handles shortcut events.
     */
    public final boolean eventShortcut(char key, Event event)
    {
        Event e = null;

        switch (key) {
            case Shortcut.WHEEL:
            case '\r': {
                mMenu.select();
                if ((length() > 0) && (mAddCommand != 0)) {
                    e = new Event(getParent(), mAddCommand, 0, 0, this);
                }
                break;
            }
        }

        if (e != null) {
            sendEventToWindow(e);
            return true;
        } else return super.eventShortcut(key, event);
    }

    /**
     * Inserts a single character.
     */
    public final void insert(char charToInsert)
    {
        if (mDontValidate) {
            super.insert(charToInsert);
        } else {
            handleInsertCharacter(charToInsert);
            updateAddressCache();
        }
    }

    /**
     * Inserts a string of characters.
     */
    public final void insert(String stringToInsert)
    {
        if (mDontValidate) {
            super.insert(stringToInsert);
        } else {
            insertWithResult(stringToInsert);
            updateAddressCache();
        }
    }

    /**
     * Allows a return result from an attempted insertion.
     */
    public final boolean insertWithResult(String stringToInsert)
    {
        int length = stringToInsert.length();
        int index = 0;
        boolean allInserted = true;
        
        for (index = 0; index < length; index++) {
            char ch = stringToInsert.charAt(index);
            if (!handleInsertCharacter(ch)) allInserted = false;
        }
        if (length == 0) clear();
        
        boolean result = true;
        if (length > 0) {
            result = allInserted 
                ? true
                : false;
        }
        
        return result;
    }
    
    /**
     * Loses input focus from the text field.
     */
    public void loseFocus()
    {
        if (isFocused() == false) return;
                        
        View parentView = getParent();
                                
        mFormatTimer.stop();
        
        // Only bother clearing off spaces if something has changed.
        if (mDirty == false) {
            super.loseFocus();
            handleEmptyField(parentView);
            return;
        }
        
        formatPhoneNumberIfNecessary();
        
        // Remove all spaces and reset the number.
        String orig = toString();
        String stripped = StringUtils.stripChar(orig, ' ');
        if (stripped.equals(orig) == false) setText(stripped);
        
        super.loseFocus();
                
        handleEmptyField(parentView);
        
        mDirty = false;
    }
    
    /**
     * Handles when an empty field is on the screen and the user taps on
     * another view. Does nothing by default.
     */
    protected void handleEmptyField(View parentView)
    {
    }
    
    /**
     * Hides the address menu.
     */
    public void hideMenu()
    {
        super.hideMenu();
        
        // If a search is still pending, cancel it and hide its progress.
        if (mFinder.mLastToken != 0) {
        	Registrar.cancelMessage(mFinder.mLastToken);
            mFinder.mLastToken = 0;
            mProgressWindow.hide();
            mShowProgressTimer.stop();
        }
    }

    /**
     * Sets the text field to the contents of a string.
     */
    public final void setAddress(String stringToInsert)
    {
        mFormattedAddress = stringToInsert;
        setText(stringToInsert);
    }

    /**
     * Set the current address without validating the inserted characters.
     */
    public final void setAddressNoQuestionsAsked(String stringToInsert)
    {
        mFormattedAddress = stringToInsert;
        mDontValidate = true;
        setText(stringToInsert);
        mDontValidate = false;
        updateAddressCache();
    }

    /**
     * Retrieves the address in the address field.
     */
    public final String getAddress()
    {
        formatPhoneNumberIfNecessary();
        return mFormattedAddress;
    }
    
    /**
     * Answers the question of whether or not this field contains an
     * address.
     */
    public final boolean hasAddress()
    {
        boolean hasAddy = false;
        if (mFormattedAddress.length() > 0) hasAddy = true;
        return hasAddy;
    }
    
    //------------------------------------------------------------------------
    // Public commands.
    //------------------------------------------------------------------------
    
    // Updates the address cache to the latest version of the text, with
    // spaces removed, and marks the field as modified.
    private final void updateAddressCache()
    {
        mFormattedAddress = StringUtils.stripChar(toString(), ' ');
        mDirty = true;
    }

    //------------------------------------------------------------------------
    // Protected methods.
    //------------------------------------------------------------------------

    public Listener getCommandListener()
    {
        return null;
    }

    public final void setAddCommand(int command)
    {
        mAddCommand = command;

        if (mAddCommand != 0) {
            mFinder.mShowCommaHint = true;
        } else {
            mFinder.mShowCommaHint = false;
        }
    }

    public final void setSplitCommand(int command)
    {
        mSplitCommand = command;
    }

    //------------------------------------------------------------------------
    // Private methods.
    //------------------------------------------------------------------------

    private final boolean handleInsertCharacter(char charToInsert)
    {
        // If the key is a number (or '+', '#', '*'), then we set the state to
        // numeric. If it isn't, then we set it to dealing with search text.
        if (mFieldState == STATE_INITIAL) {
            if (((charToInsert >= '0') && (charToInsert <= '9')) ||
                (charToInsert == '+') ||
                (charToInsert == '#') ||
                (charToInsert == '*')) {
                mFieldState = STATE_NUMERIC;
            } else if (charToInsert != '\b') mFieldState = STATE_SEARCH;
        }

        if (mFieldState == STATE_NUMERIC) {
            // Lower case letters are changed to upper case. Characters that
            // don't belong in a phone number are rejected.
            if ((charToInsert >= 'a') && (charToInsert <= 'z')) {
                charToInsert = (char) ('A' + (charToInsert - 'a'));
            } else if (((charToInsert < 'A') || (charToInsert > 'Z')) &&
                       ((charToInsert < '0') || (charToInsert > '9')) &&
                        (charToInsert != '#') && 
                        (charToInsert != '*') && 
                        (charToInsert != '\b') && 
                        (charToInsert != '\r') && 
                        (charToInsert != '(') && 
                        (charToInsert != ')') && 
                        (charToInsert != '-') && 
                        (charToInsert != '.') && 
                        !((charToInsert == '+') && (getInsertionPoint() == 0)))
            {
                return false;
            }
        }

        super.insert(charToInsert);

        if (mFieldState == STATE_NUMERIC) {
            if (mAutoFormat) mFormatTimer.stop();
            if (mAutoFormat) mFormatTimer.start();
        }
        
        updateMenu();

        sendEvent();
        
        return true;
    }

    private final void formatPhoneNumberIfNecessary()
    {
        if (mFieldState != STATE_NUMERIC) return;
        if (!mAutoFormat) return;

        String origString = toString();
        int origInsertionPoint = getInsertionPoint();
        String formatString = PhoneNumberFormatter.formatPhoneNumber(origString);
        if (formatString.equals(origString)) return;

        super.clear();

        for (int i = 0, length = formatString.length(); i < length; i++) {
            super.insert(formatString.charAt(i));
        }
        
        mFieldState = STATE_NUMERIC;
        
        setInsertionPoint(PhoneNumberFormatter.findNewInsertionPoint(
                origString, origInsertionPoint, formatString));

        updateMenu();
        
        updateAddressCache();
    }
    
    //------------------------------------------------------------------------
    // Accessor Methods.
    //------------------------------------------------------------------------

    /**
     * Defines whether or not phone numbers are automatically formatted as the
     * user types them in. Default is true.
     */
    public final void setAutoFormat(boolean formatOption)
    {
        mAutoFormat = formatOption;
    }

    /**
     * Sets the <code>TextFinder</code> for this field, and tells the menu
     * never to fill in automatically.
     */
    public void setTextFinder(TextFinder textfinder)
    {
        super.setTextFinder(textfinder);
        mMenu.setAutoFill(false);
    }

    //------------------------------------------------------------------------
    // Object Lifecycle.
    //------------------------------------------------------------------------

    private final void initDefaults()
    {
        mAddCommand = 0;
        mSplitCommand = 0;
        mDontValidate = false;
        mFormatTimer = new Timer(500, false, this, kCmd_FormatPhoneNumber, null);
        mProgressWindow = ListSelectProgressWindow.createAddressBookSearchProgressWindow(this);
        mShowProgressTimer = new Timer(1000, false, this, CMD_SHOW_PROGRESS, null);
        mDirty = false;
    }
    
    /**
     * Constructor.
     * Creates an AddressField.
     */
    public AddressField()
    {
        this(new ContactsFinder());
    }
    
    /**
     * You can create an <code>AddressField</code> with a custom
     * <code>ContactsFinder</code>.
     */
    public AddressField(ContactsFinder finder)
    {
    	super(finder);
    	
        initDefaults();
        
        setAutoText(false);
        setNumCharsNeededForCompletion(2);
        mFinder = finder;
        mFormattedAddress = "";
        setInputFilter(TextInputFilter.newLengthFilter(100));
        mAutoFormat = true;
        mFieldState = STATE_INITIAL;
        
        finder.mAddressField = this;
    }
}
