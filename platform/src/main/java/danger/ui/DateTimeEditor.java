package danger.ui;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.internal.Date;
import danger.system.Hardware;
import danger.system.Strings;
import danger.util.LocaleUtils;
import danger.util.StringUtils;

import java.util.Vector;

/**
    An editor for dates and times.
*/
public class DateTimeEditor extends danger.ui.Control {


    /* Public Constants */
    // numeric codes for formatting type
    public static final int   FORMAT_NONE        = 0;
    public static final int   FORMAT_DATE_SHORT  = 1;
    public static final int   FORMAT_DATE_MEDIUM = 2;
    public static final int   FORMAT_DATE_LONG   = 3;
    public static final int   FORMAT_TIME_LONG   = 4;


    /* Protected Constants */
    protected static final int STD_HEIGHT  = 17;
    protected static final int STD_WIDTH   = 12;  // room for arrow buttons


    /* Protected Fields */
    protected Date          mDate;
    protected Date          mMaxDate, mMinDate;
    protected String        mFormat;
    protected int           mLastKeyTime;
    protected String        mKeyString;
    protected boolean       mKeyEntry;
    protected Alarm         mKeyInputAlarm;
    protected StaticText    mViews[];
    protected int           mViewTypes[];
    protected int           mViewCounts[];
    protected boolean       mReflowAfterChange;
    private boolean mNoValue;


/* Initialize state */
private final void
init()
{
    setAcceptFocus(true);
    setHasBorder(true);
    setHeight(STD_HEIGHT);
}



/* wrapper for date objects in java.util.Date format */
public void
setDate(java.util.Date inDate, java.util.TimeZone inTimeZone)
{
    setDate(inDate != null
            ? dangerDateFromJavaDate(inDate, inTimeZone)
            : null);
}



/** Set the editor to display a new date 
    (and update the controls correspondingly)
*/
public void
setDate(Date inDate)
{
    // A date outside the limits is ignored entirely; the editor keeps its old date. The limits are
    // moved to the current date's time zone before comparing later.
    if (mMinDate != null && inDate != null)
    {
        if (inDate.compareTo(mMinDate) < 0)
            return;
        else
        {
            // Since this could get quite confusing if the user-specified
            // date is of one time zone and the min date is of another...
            mMinDate.setTimeZone(inDate.getTimeZone());
        }
    }
    
    if (mMaxDate != null && inDate != null)
    {
        if (inDate.compareTo(mMaxDate) > 0)
            return;
        else
        {
            // Since this could get quite confusing if the user-specified
            // date is of one time zone and the max date is of another...
            mMaxDate.setTimeZone(inDate.getTimeZone());
        }
    }
    
    // A relayout is needed only when switching between having and not having a value, because the
    // no-value state shows one label in place of the fields.
    boolean needToUpdateLayout = (mNoValue && inDate != null)
                                  || (inDate == null && !mNoValue);
    mDate = inDate;
    mNoValue = (mDate == null);
    if (needToUpdateLayout)
        layout(true);   // relayout to correctly match the specified new date
    update();
}



/**
    Set the format using one of the FORMAT_ codes.
*/
public void
setFormat(int inFormat)
{
    switch (inFormat)
    {
    case FORMAT_NONE:
    // DO NOTHING
    break;
    case FORMAT_DATE_SHORT:
    setFormat(Strings.get(-2054));
    break;
    case FORMAT_DATE_MEDIUM:
    setFormat(Strings.get(-2055));
    break;
    case FORMAT_DATE_LONG:
    setFormat(Strings.get(-2056));
    break;
    case FORMAT_TIME_LONG:
    setFormat(LocaleUtils.getShortTimeFormat());
    break;
    } // end of switch statement
}



/** Define a new format to be used by this editor.
    The following characters are the format characters:
    
    <code>
    M   month              Month in year (number, short or long name)
    d   day                Day in month (Ex: 1)
    y   year               Year (Ex: 98, or 1998)
    H   hour               Hour in day (0-23)
    h   hour               Hour in AM/PM (1-12)
    K   hour               Hour in AM/PM (0-11)
    a   am/pm              AM/PM for the hour (AM , PM)
    m   minute             Minute in hour (0-59)
    '   quoted text        Escape sequence to quote the letters above so they are printed
    </code>
*/ 
public void
setFormat(String inFormat)
{
    mFormat = inFormat;
        
    // full re-layout in case the format has changed between date and
    // time only
    boolean isDisabled = !isEnabled();
    // layout(true) rebuilds the labels with the enabled font. A disabled editor is disabled again
    // so the new labels get the disabled font.
    layout(true);
    if (isDisabled)
        disable();
}



/** True if the current format contains a date field (M, d or y),
    false if it is a time-only format.
*/
private final boolean
isDateEditor()
{
    // Any M, d or y anywhere in the format counts, including inside quoted text.
    for (int i = 0, len = mFormat.length(); i < len; i++)
    {
        char c = mFormat.charAt(i);
        switch (c)
        {
        case 'M':
        case 'd':
        case 'y':
        return true;
        default:
        // DO NOTHING
        break;
        }
    } // end of for loop

    return false;
}



/** Get the date of this editor 
*/   
public Date
getDate()
{
    // if some date input is pending, make sure it gets processed
    if (mKeyInputAlarm != null)
    {
        // The alarm is deactivated first so it cannot fire again after its pending input is
        // processed here.
        mKeyInputAlarm.deactivate();
        handleKeyInputAlarm();
    }
        
    if (mDate == null)
        return null;
    else
        return new Date(mDate);
}



/**
    Return the date as a java.util.Date object.
    If there is no date set in the DTE, this will return null.
*/
public java.util.Date
getJavaDate()
{
    if (mDate == null)
        return null;
    
    // Seconds are converted to milliseconds; the long multiply keeps large values from overflowing
    // int.
    java.util.Date javaDate = new java.util.Date(
                                mDate.getUnixTimeGMT() * 1000L);
                                
    return javaDate;
}



/**
    Enforce min/max limits, then update the editor widgets.
*/
public void
enforceLimitsAndUpdate()
{
    enforceMinLimit();
    enforceMaxLimit();
    update();
}



/**
    Override to switch the field labels to the enabled font.
*/
public void
enable()
{
    if (mViews != null)
    {
        for (int i = 0; i < mViews.length; i++)
            mViews[i].setFont(mStyle.getLabelFont(true));
    }
    super.enable();
}



/**
    Override to switch the field labels to the disabled font.
*/
public void
disable()
{
    if (mViews != null)
    {
        for (int i = 0; i < mViews.length; i++)
            mViews[i].setFont(mStyle.getLabelFont(false));
    }
    super.disable();
}



protected void
layout()
{
    layout(false);
}



private final void
layout(boolean clearOldStuff)
{
    int oldWidth = getWidth();
    
    // Remove all the old views if we are doing a complete reformat
    if (clearOldStuff)
    {
        removeAllChildren();
        
        // Release old tracking objects
        mViews = null;
        mViewTypes = null;
    }
    
    // The "no value" state is shown as a single label instead of
    // the formatted fields.
    if (mNoValue)
    {
        layoutWithNoValue(oldWidth);
        return;
    }
    
    Font f = mStyle.getLabelFont(true);
    int pos = 3;
            
    Vector views = new Vector(),
                   viewTypes = new Vector(),
                   viewCounts = new Vector();
    
    mReflowAfterChange = false;
        
    String s;
    StaticText st;
    for (int i = 0; i < mFormat.length(); )
    {
        char c = mFormat.charAt(i);
        
        // Get number of characters of the same type starting from
        // position i for format portion notation (such as MM to
        // indicate two digit month)
        int count = 1;
        boolean take_focus = true;
        // This finds the run length of the same format letter. For "MMM d, yyyy" the runs are MMM
        // (3), d (1), "," (1), " " (1) and yyyy (4).
        for ( ;
             i + count < mFormat.length() && mFormat.charAt(i + count) == c;
             count++) {}
        
        i += count;
        
        switch (c)
        {
            case 'M':   // Month in year
            // The field starts out sized to the widest of the twelve labels in this font, so any
            // month fits. On equal widths the earlier month is kept.
            st = new StaticText(longestMonth(count, f), f);
            st.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_MONTH_SELECT);   // month picker request
            // Full month names differ in width, so fields are repositioned after every update.
            // Three-letter names fit in the widest short name.
            if (count >= 4)
            {
                // Must reflow if we have a variable width month
                mReflowAfterChange = true;
            }
            else if (count < 3)
            {
                st.setAlignment(1);
            }
            break;
                
            case 'd':   // Day in month
            // One or two digits
            st = new StaticText("00", f);
            st.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_DAY_SELECT);   // day picker request
            st.setAlignment(1);
            break;
            
            case 'y':   // Year
            // One or two digit will be two digit, otherwise four digit.
            if (count <= 2)
                st = new StaticText("00", f);
            else
                st = new StaticText("0000", f);
            st.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_YEAR_SELECT);   // year picker request
            break;

            case 'H':   // Hour in day
            st = new StaticText("20", f);
            st.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_HOUR_SELECT);   // hour picker request
            st.setAlignment(1);
            break;
            
            case 'h':   // Hour in AM/PM (1-12)
            st = new StaticText("10", f);
            st.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_HOUR_SELECT);   // hour picker request
            st.setAlignment(1);
            break;
            
            case 'K':   // Hour in AM/PM (0-11)
            st = new StaticText("10", f);
            st.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_HOUR_SELECT);   // hour picker request
            st.setAlignment(1);
            break;
            
            
            case 'm':   // Minute in hour
            // One or two digits will be size of two digits
            st = new StaticText("00", f);
            st.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_MINUTE_SELECT);   // minute picker request
            break;
            
            case 'a':   // AM/PM marker
            st = new StaticText(longestAMPM(f), f);
            st.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_AMPM_SELECT);   // AM/PM picker request
            break;
            
            // A run of exactly two quotes is a literal quote. Any other run opens quoted text: i
            // and count are rewound to the opening quote, and the text is scanned up to the
            // closing quote. For example, 'o''clock' shows o'clock.
            case 0x27:   // TEXT
            // Text is quoted as 'text'; a doubled quote inside it is a
            // literal quote, and '' on its own is a single quote.
            if (count != 2)
            {
                char[] chars;
                // With no closing quote, the rest of the format is taken as text.
                int new_i = mFormat.length();
                i -= count;
                count = 0;
                // The first pass only counts output characters so the array can be sized. The
                // second pass fills it using the same rules.
                for (int j = i + 1; j < mFormat.length(); j++)
                {
                    if (mFormat.charAt(j) == 0x27)    // Look for quote
                    {
                        if (j + 1 < mFormat.length() &&
                            mFormat.charAt(j + 1) == 0x27) // Double quote
                        {
                            j++;
                            count++;
                        }
                        else
                        {
                            // Found end of substring
                            new_i = j + 1;
                            break;
                        }
                    }
                    else
                    {
                        count++;
                    }
                }

                chars = new char[count];
                
                int char_index = 0;
                for (int j = i + 1; j < mFormat.length(); j++)
                {
                    if (mFormat.charAt(j) == 0x27)    // Look for quote
                    {
                        if (j + 1 < mFormat.length() &&
                            mFormat.charAt(j + 1) == 0x27)
                        {
                            j++;
                            chars[char_index++] = 0x27;
                        }
                        else
                        {
                            // Found end of substring
                            new_i = j + 1;
                            break;
                        }
                    }
                    else
                    {
                        chars[char_index++] = mFormat.charAt(j);
                    }
                }
                i = new_i;
                    
                s = new String(chars);
                st = new StaticText(s, f);
                take_focus = false;
            }
            else
            {
                // Double quote in the original string is a single quote
                st = new StaticText(mFormat.substring(i - 1, i), f);
                take_focus = false;
            }
            break;
            
            default:
            // Treat all other characters as text
            st = new StaticText(mFormat.substring(i - count, i), f);
            take_focus = false;
            break;
        }
        
        // Track displayed FormatTexts in case we need to update them
        // later.
        views.addElement(st);
        
        // Keep track of the view types so know how to handle the
        // widgets later.
        viewTypes.addElement(new Integer(c));
        
        // Keep track of the number of characters used to represent
        // each field. This was added for the month so we can tell
        // how to present it later (1, 01, Jan, January)
        viewCounts.addElement(new Integer(count));
        
        // Add FormatText as child, allow key events to be sent to
        // parent
        st.setAcceptFocus(take_focus);
        
        // trim one pixel from focusable fields that aren't centered
        if (take_focus && st.getAlignment() != 1)
            st.setWidth(st.getWidth() - 1);
        
        st.setPosition(pos, 3);
        addChild(st);
        st.show();
        pos = pos + st.getWidth();
    }
    // STD_WIDTH leaves room after the last field for the picker arrows drawn at the right edge.
    int w = pos + STD_WIDTH - 1;
    int h = STD_HEIGHT;
            
    // Size ourselves to fit expected contents
    setSize(w, h);
            
    // We need to copy our dynamic arrays into static data arrays
    // for faster indexing and searching
    mViews = new StaticText [views.size()];
    for (int i = 0; i < views.size(); i++)
        mViews[i] = (StaticText) views.elementAt(i);
    
    mViewTypes = new int [viewTypes.size()];
    for (int i = 0; i < viewTypes.size(); i++)
        mViewTypes[i] = ((Integer) viewTypes.elementAt(i)).intValue();
    
    mViewCounts = new int [viewCounts.size()];
    for (int i = 0; i < viewCounts.size(); i++)
        mViewCounts[i] = ((Integer) viewCounts.elementAt(i)).intValue();
}



/** Special layout code that happens when there is no current value set for the
    DTE.  Puts a single label naming the Date/Time type in it
*/
private final void
layoutWithNoValue(int oldWidth)
{
    // The no-value label reuses the previous width, so the control does not change size when the
    // value is cleared.
    int w = oldWidth - 11;
    int h = STD_HEIGHT;
    String typeString;
    
    if (isDateEditor())
        typeString = Strings.get(SystemStrings.ID_DATE_TIME_EDITOR_NO_DATE);
    else
        typeString = Strings.get(SystemStrings.ID_DATE_TIME_EDITOR_NO_TIME);
        
    StaticText st = new StaticText(typeString);
    st.setAlignment(2);
    st.setFont(mStyle.getLabelFont(isEnabled()));
    st.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_NULL_SELECT);   // create a value
    st.setAcceptFocus(true);
    st.setPosition(3, 3);
    st.setWidth(w - 2);
    addChild(st);
    st.show();
            
    // do this to maintain all super's assumptions
    mViews = new StaticText[1];
    mViews[0] = st;
    
    mViewTypes = new int[1];
    // Type 'Q' matches no field case in update, picker or key handling.
    mViewTypes[0] = 'Q';
    
    // Size ourselves to fit expected contents
    setSize(w + STD_WIDTH - 1, h);
}



/**
    Return the label for the longest "Month" for this format and the given
    font.
*/
private final String
longestMonth(int count, Font f)
{
    String longest = "", s;
    for (int i = 0; i < 12; i++)
    {
        if (count >= 4)
            s = Date.getMonthString(i + 1);
        else if (count == 3)
            s = Date.getShortMonthString(i + 1);
        else
            s = String.valueOf(i + 1);
        if (f.getWidth(s) > f.getWidth(longest))
            longest = s;
    }
    return longest;
}



/**
    Return the wider of the AM and PM labels for the given font.
*/
private final String
longestAMPM(Font f)
{
    String longest = "";
    String ampm[] = LocaleUtils.getAMPM();
    for (int i = 0; i < 2; i++)
    {
        if (f.getWidth(ampm[i]) > f.getWidth(longest))
            longest = ampm[i];
    }
    return longest;
}



/**
    Reposition the fields; the amount is ignored.
*/
protected void
reflowDateLayout(int inAmount)
{
    reflowDateLayout();
}



/**
    Place each field directly to the right of the previous one and
    redraw.
*/
protected void
reflowDateLayout()
{
    // Each field is placed at the right edge of the previous one; the first field keeps its
    // position.
    for (int i = 1; i < mViews.length; i++)
        mViews[i].setLeft(mViews[i - 1].getRight());
    invalidate();
}



/**
    Update the displayed text of each field from the current date, then
    reflow the layout if a field has variable width.
*/
protected void
update()
{
    if (mDate == null)
        return;
    
    for (int i = 0; i < mViews.length; i++)
    {
        switch (mViewTypes[i])
        {
        case 'M':   // Month in year
            {
                boolean resize = true;
                String newText;
                if (mViewCounts[i] >= 4)
                    newText = mDate.getMonthString();
                else if (mViewCounts[i] == 3)
                    newText = mDate.getShortMonthString();
                else
                {
                    newText = String.valueOf(mDate.getMonth());
                    resize = false;
                }
                
                mViews[i].setText(newText,
                                resize ? 16 : 0);
            }
            break;
            
        case 'd':   // Day in month
            mViews[i].setText(String.valueOf(mDate.getDay()));
            break;
            
        case 'y':   // Year
            mViews[i].setText(String.valueOf(mDate.getYear()));
            break;

        case 'H':   // Hour in day (0-23)
            mViews[i].setText(String.valueOf(mDate.getHours()));
            break;
         
    case 'h':   // Hour in AM/PM (1-12)
            {
        // The 1 to 12 display maps hour 0 to "12": 0 shows 12, 13 shows 1, 12 shows 12.
        int hour = mDate.getHours() % 12;
                if(hour == 0) {
                    mViews[i].setText("12");
                } else {
                    mViews[i].setText(String.valueOf(hour));
                }
            }
            break;

        case 'K':   // Hour in AM/PM (0-11)
            mViews[i].setText(String.valueOf(mDate.getHours() % 12));
            break;
                                
        case 'm':   // Minute in hour
                        {
                            int x = mDate.getMinutes();
                            // Minutes are zero-padded, for example 5 shows "05"; hours are not.
                            if (x < 10)
                                mViews[i].setText("0" + x);
                            else
                                mViews[i].setText(String.valueOf(x));
                        }
            break;
        
        case 'a':   // AM/PM marker
            mViews[i].setText(mDate.getAMPMString());
            break;
        }
    }
    // Only formats with full month names reflow after a value change.
    if (mReflowAfterChange)
        reflowDateLayout();
}



/**
    Overridden to force the height at STD_HEIGHT.
*/
public void
setSize(int inWidth, int inHeight)
{
    // The height is always STD_HEIGHT, whatever the caller asks for.
    inHeight = STD_HEIGHT;
    super.setSize(inWidth, inHeight);
}



//--------------------------------------------------------------------------
// Event handling


/**
    Receive events
*/
public boolean
receiveEvent(Event e)
{
    boolean valueChanged = false;
    
    switch (e.type)
    {
    // The date is set first, which rebuilds the fields. mViews[0] is then the first real field,
    // and sending its event opens that field's picker.
    case SystemEventIds.DATE_TIME_EDITOR_NULL_SELECT:    // create a value from the "no value" label
        setDate(new Date());
        setFocusedChild(mViews[0], FOCUS_DOWNWARD);
        sendEvent(mViews[0].getEvent());
        return true;

    case SystemEventIds.DATE_TIME_EDITOR_24HOUR_CHANGE:    // hour (0-23) picked
        mDate.setHours(e.data);
        valueChanged = true;
        break;
        
    case SystemEventIds.DATE_TIME_EDITOR_HOUR_CHANGE:    // hour (1-12) picked
        {
	    int newHours = e.data;
	    int hours = mDate.getHours();
	    // A picked 1 to 12 hour keeps the current half of the day. At 14:00, picking 3 gives 15
	    // and picking 12 stays 12; at 09:00, picking 12 gives 0.
	    if (hours < 12)
	    {
		if (newHours == 12) newHours = 0;
	    }
	    else
	    {
		if (newHours < 12) newHours += 12;
	    }
	    mDate.setHours(newHours);
	    valueChanged = true;
	}
	break;
    
    case SystemEventIds.DATE_TIME_EDITOR_MINUTE_CHANGE:    // minutes picked
        mDate.setMinutes(e.data);
        valueChanged = true;
        break;
            
    case SystemEventIds.DATE_TIME_EDITOR_AMPM_CHANGE:    // AM/PM picked
        {
            boolean isAM;
            // Picker index 0 is AM.
            if (e.data == 0) isAM = true; else isAM = false;
            boolean isMorning = mDate.getHours() < 12;
            if (isMorning)
            {
                if (isAM)
                    ; // ok
                else
                {
                    // move to PM
                    mDate.addHours(12);
                }
            }
            else
            {
                if (isAM)
                {
                    // move to AM
                    mDate.addHours(-12);
                }
                else
                    ; // ok
            }
            valueChanged = true;
        }
        break;
            
    case SystemEventIds.DATE_TIME_EDITOR_YEAR_CHANGE:    // year picked
        handleYearChange(e.data);
        handleMoveFocus(e.what);
        return true;
    
    case SystemEventIds.DATE_TIME_EDITOR_DAY_CHANGE:    // day picked
        handleDayChange(e.data);
        handleMoveFocus(e.what);
        return true;
        
    case SystemEventIds.DATE_TIME_EDITOR_MONTH_CHANGE:    // month picked
        // The month picker reports a 0-based index, while the date's months are 1 to 12.
        handleMonthChange(e.data + 1);
        handleMoveFocus(e.what);
        return true;
            
    case SystemEventIds.DATE_TIME_EDITOR_MINUTE_SELECT:    // minute picker request
        showMinutePicker();
        return true;

    case SystemEventIds.DATE_TIME_EDITOR_HOUR_SELECT:    // hour picker request
        showHourPicker();
        return true;

    case SystemEventIds.DATE_TIME_EDITOR_YEAR_SELECT:    // year picker request
        showYearPicker();
        return true;
    
    case SystemEventIds.DATE_TIME_EDITOR_DAY_SELECT:    // day picker request
        showDayPicker();
        return true;
        
    case SystemEventIds.DATE_TIME_EDITOR_MONTH_SELECT:    // month picker request
        showMonthPicker();
        return true;
        
    case SystemEventIds.DATE_TIME_EDITOR_AMPM_SELECT:    // AM/PM picker request
        showAMPMPicker();
        return true;
        
    case EventType.EVENT_ALARM:       // key input alarm
        handleKeyInputAlarm();
        break;
    } // end of switch statement
    
    if (valueChanged)
    {
        enforceLimitsAndUpdate();
        sendEvent();
        handleMoveFocus(e.what);
        return true;
    }
    
    return super.receiveEvent(e); // otherwise, pass it on up...
}



/** Move focus between the fields after a picker selection
*/
private final void
handleMoveFocus(int move)
{
    switch (move)
    {
    case 0:     // forward
        // Focus does not move past the last field, and nothing moves when not in a window.
        if (getFocusedChild() != getRightMostChild())
        {
	    if (mWindow != null)
	    {
		// The open picker is hidden before focus moves, so a following enterPicker opens the next
		// field's picker.
		hidePicker();
		mWindow.moveFocus(0);
	    }
        }
	break;
	    
    case 1:     // forward and open the next picker
        if (getFocusedChild() != getRightMostChild())
        {
	    if (mWindow != null)
	    {
		hidePicker();
		if (mWindow.moveFocus(0))
		    enterPicker();
	    }
        }
        break;
        
    case 2:     // backward and open the previous picker
        if (getFocusedChild() != getLeftMostChild(true))
        {
	    if (mWindow != null)
	    {
		hidePicker();
		if (mWindow.moveFocus(1))
		    enterPicker();
	    }
        }
        break;
    }
}



private final void
enterPicker()
{
    // enter picker
    View focused = getFocusedChild();
    if (!(focused instanceof StaticText))
        return;
    
    StaticText st = (StaticText) focused;
    st.sendEvent();
}



private final void
hidePicker()
{
    // Only a picker window in front is hidden; any other front window is left alone.
    Window w = WindowManager.getFrontWindow(getWindow().privateGetApp());
    if (w instanceof PickerWindow)
	((PickerWindow)w).autoHide();
}



/**
   @memo       Respond to month change (update display)
*/
private final void
handleMonthChange(int inMonth)
{
    mDate.setMonth(inMonth);
    try 
    {
        // Changing the month inside the limit's year can fall before the minimum or after the
        // maximum. In that case the year moves by one, so the month stays as picked.
        if (mMinDate != null && mDate.getYear() == mMinDate.getYear())
        {
            // need to bump us up if we get too small
            if ((mDate.getMonth() < mMinDate.getMonth())
                || (mDate.getMonth() == mMinDate.getMonth()
                    && (mDate.getDay() < mMinDate.getDay())))
                mDate.addYears(1);
        }
        else if (mDate.getYear() == mMaxDate.getYear())
        {
            // need to bump us down if we get too big
            if ((mDate.getMonth() > mMaxDate.getMonth())
                || (mDate.getMonth() == mMaxDate.getMonth()
                    && (mDate.getDay() > mMaxDate.getDay())))
                mDate.addYears(-1);
        }
    }
    catch (NullPointerException e)
    {
        // Do Nothing, happens if the max date is null.
    }

    enforceLimitsAndUpdate();
    sendEvent();
}



/**
    @memo       Respond to year change (update display)
*/
private final void
handleYearChange(int inYear)
{
    mDate.setYear(inYear);
    enforceLimitsAndUpdate();
    sendEvent();
}



/**
    @memo       Respond to day change (update display)
*/
private final void
handleDayChange(int inDay)
{
    // February 29th: move forward to a leap year first
    if (mDate.getMonth() == 2 && inDay == 29)
    {
        // This advances the year until it is a leap year before setting day 29, so the day exists.
        // Starting from 2023, it stops at 2024.
        while (!mDate.isLeapYear())
            mDate.addYears(1);
    }
    mDate.setDay(inDay);
    try
    {
        if (mMinDate != null && mDate.getYear() == mMinDate.getYear() &&
            mDate.getMonth() == mMinDate.getMonth()) 
        {
            // need to bump us up if we get too small
            if (inDay < mMinDate.getDay())
                mDate.addYears(1);
        }
        else if (mDate.getYear() == mMaxDate.getYear() &&
                 mDate.getMonth() == mMaxDate.getMonth())
        {
            // need to bump us down if we get too big
            if (inDay > mMaxDate.getDay())
                mDate.addYears(-1);
        }
    }
    catch (NullPointerException npe)
    {
        // Do Nothing, happens if the max date is null.
    }
    enforceLimitsAndUpdate();
    sendEvent();
}



private final void
handleKeyInputAlarm()
{
    // This is cleared before processing so the flush paths in getDate and resetKeyInput do not run
    // it twice.
    mKeyInputAlarm = null;
    try
    {
        String s = "";
        int focusIndex = getFocusIndex();
        if (focusIndex < 0)
            return;
        s = mViews[focusIndex].getText();
        switch (mViewTypes[focusIndex])
        {
        case 'd':
            // Two-digit days were already committed on entry; only a lone digit is committed here.
            if (s.length() == 1)
                handleDayChange(StringUtils.toInt(s));
            break;
        case 'y':
            // Try to recover as best as possible if the user entered not
            // enough digits
            if (s.length() == 4)
                handleYearChange(StringUtils.toInt(s));
            else
                mViews[focusIndex].setText(String.valueOf(mDate.getYear()));
            break;
        } // end of switch statement
    }
    catch (Exception e)
    {
        System.err.println("DateTimeEditor: "
            + "caught exception handling Alarm: " + e);
        e.printStackTrace();
    }
}



/**
    Check to see what has focus and translate that to an index into mViews.
*/
private final int
getFocusIndex()
{
    View focusView = getFocusedChild();
    int focusIndex = -1;
    // This returns -1 when the focused view is not one of the fields.
    for (int i = 0, count = mViews.length; i < count; i++)
    {
        if (mViews[i] == focusView)
        {
            focusIndex = i;
            break;
        }
    }
    return focusIndex;
}



protected void
adjustPickerWindow(PickerWindow pw, View inAlignView)
{
    // align popup + adjust in case off screen
    int hOffset = 0;
    int vOffset = 0;
    boolean adjustPosition = false;

    // Adjust starting position
    Rect r = inAlignView.getFrame();
    // The popup is shifted 3 pixels left and centred vertically on the field. A 13-pixel field
    // with a 41-pixel picker gives (13 - 41) / 2 = -14.
    r.translate(-3, (inAlignView.getHeight() - pw.getHeight()) / 2);
    localToGlobal(r);
    pw.setPosition(r.left, r.top);
    RectCache.release(r);

    // check for wall collisions
    Rect mf = pw.getFrame();
    Rect wf = mWindow.getFrame();
    // Past the bottom or right edge of the window, the picker is pulled back inside, keeping 2
    // pixels clear on the right.
    if (mf.bottom >= wf.bottom) // check bottom
    {
        vOffset = wf.bottom - mf.bottom;
        adjustPosition = true;
    }
    if (mf.right >= wf.right)   // check right
    {
        hOffset = wf.right - (mf.right + 2);
        adjustPosition = true;
    }
    if (adjustPosition)
    {
        // position window where we want it
        pw.setPosition(mf.left + hOffset, mf.top + vOffset);
    }
    RectCache.release(mf);
    RectCache.release(wf);
}



protected void
showMonthPicker()
{
    // align popup + adjust in case off screen
    View v = mViews[0];

    int count = 4;
    for (int i = 0; i < mViews.length; i++)
    {
        if (mViewTypes[i] == 'M')
        {
            v = mViews[i];
            count = mViewCounts[i];
        }
    }

    // Use the length of the format string to determine how to present the
    // month and generate a list of them to pop up
    String[] monthStrings = new String[12];
    for (int i = 0; i < 12; i++)
    {
        if (count >= 4)
            monthStrings[i] = Date.getMonthString(i + 1);
        else if (count == 3)
            monthStrings[i] = Date.getShortMonthString(i + 1);
        else
            monthStrings[i] = String.valueOf(i + 1);
    }

    StringPickerWindow pw;
    // The list index is month - 1: March (3) selects index 2.
    pw = new StringPickerWindow(monthStrings, mDate.getMonth() - 1, false);
    pw.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_MONTH_CHANGE);   // month picked
    pw.setNumberKeysSelect(true);
    adjustPickerWindow(pw, v);
    pw.show();
}



protected void
showDayPicker()
{
    PickerWindow pw;
    // Days offered are 1 to the number of days in the current month.
    pw = new PickerWindow(1, mDate.getDaysInMonth(), mDate.getDay());
    pw.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_DAY_CHANGE);   // day picked

    View v = mViews[0];
    for (int i = 0; i < mViews.length; i++)
    {
        if (mViewTypes[i] == 'd')
            v = mViews[i];
    }
    adjustPickerWindow(pw, v);
    pw.show();
}



protected void
showYearPicker()
{
    int yearMin = 0;
    if (mMinDate != null) 
        yearMin = mMinDate.getYear();
    // Without limits the year picker spans 0 to 4000.
    int yearMax = 4000;
    if (mMaxDate != null)
        yearMax = mMaxDate.getYear();

    PickerWindow pw;
    pw = new PickerWindow(yearMin, yearMax, mDate.getYear());
    pw.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_YEAR_CHANGE);   // year picked

    View v = mViews[0];
    for (int i = 0; i < mViews.length; i++)
    {
        if (mViewTypes[i] == 'y')
            v = mViews[i];
    }
    adjustPickerWindow(pw, v);
    pw.show();
}



protected void
showHourPicker()
{
    // This is the fallback when the format has no hour field: 0 becomes 12, and 13 to 23 become 1
    // to 11.
    int hour = mDate.getHours();
    if (hour > 12)
        hour -= 12;
    else if (hour < 1)
        hour = 12;
    int rangeStart = 1;
    int rangeEnd = 12;
    int event = SystemEventIds.DATE_TIME_EDITOR_HOUR_CHANGE;   // hour (1-12) picked
    
    View v = mViews[0];
    // In each picker lookup the last matching field wins; when none matches, the picker aligns to
    // the first field.
    for (int i = 0; i < mViews.length; i++)
    {
        if (mViewTypes[i] == 'h')
        {
            v = mViews[i];
            hour = mDate.getHours() % 12;
	    if (hour == 0) hour = 12;
            rangeStart = 1;
            rangeEnd = 12;
            event = SystemEventIds.DATE_TIME_EDITOR_HOUR_CHANGE;   // hour (1-12) picked
        }
        
        if (mViewTypes[i] == 'H')
        {
            v = mViews[i];
            hour = mDate.getHours();
            rangeStart = 0;
            rangeEnd = 23;     
            event = SystemEventIds.DATE_TIME_EDITOR_24HOUR_CHANGE;   // hour (0-23) picked
        }   
        
        if (mViewTypes[i] == 'K')
        {       
            v = mViews[i];     
            hour = mDate.getHours() % 12;
            rangeStart = 0;
            rangeEnd = 11;
        }       
    }

    PickerWindow pw;
    pw = new PickerWindow(rangeStart, rangeEnd, hour);
    pw.setEvent(this, event);

    adjustPickerWindow(pw, v);
    pw.show();
}



protected void
showMinutePicker()
{
    String[] minuteStrings = new String[60];
    String s;
    for (int i = 0; i < 60; i++)
    {
        s = String.valueOf(i);
        if (i < 10)
            s = "0" + s;
        minuteStrings[i] = s;
    }
        
    StringPickerWindow pw;
    // The list index equals the minute, since entries 0 to 59 are in order.
    pw = new StringPickerWindow(minuteStrings, mDate.getMinutes());
    pw.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_MINUTE_CHANGE);   // minutes picked

    View v = mViews[0];
    for (int i = 0; i < mViews.length; i++)
    {
        if (mViewTypes[i] == 'm')
            v = mViews[i];
    }
    adjustPickerWindow(pw, v);
    pw.show();
}



protected void
showAMPMPicker()
{
    String[] ampmStrings = LocaleUtils.getAMPM();
    
    int isMorning;
    if (mDate.getHours() < 12)
        isMorning = 1;
    else
        isMorning = 0;
    StringPickerWindow pw;
    // index 0 is AM, index 1 is PM
    pw = new StringPickerWindow(ampmStrings, 1 - isMorning, false);
    pw.setEvent(this, SystemEventIds.DATE_TIME_EDITOR_AMPM_CHANGE);   // AM/PM picked

    View v = mViews[0];
    for (int i = 0; i < mViews.length; i++)
    {
        if (mViewTypes[i] == 'a')
            v = mViews[i];
    }
    adjustPickerWindow(pw, v);
    pw.show();
}



/**
    Draw the background and frame, then the fields.
*/
public void
paint(Pen p)
{
    Rect bounds = getBounds();
    drawBackground(p, bounds);
    RectCache.release(bounds);
    paintChildren(p);
}



/**
 * Return the baseline value in pixels.  The baseline is the y-axis offset
 * from the top of the view, where text positioned in this coordinate
 * system would align properly on a line.
 *
 * @return the baseline value in pixels
 */
public int
getBaseline()
{
    // The 3 matches the vertical offset at which every field label is placed.
    return mStyle.getLabelFont(true).getAscent() + 3;
}



// Draw the frame with picker arrows at the right edge
protected final void
drawBackground(Pen p, Rect iRect)
{
    if (isEnabled())
    {
        int di = 2;
        p.setColor(mStyle.getFrameColor(isFocused()));
        p.fillRoundRect(iRect, 2, 2);
        iRect.inset(2, 2);
        // The inner area ends 7 pixels short to leave room for the arrows drawn to its right.
        iRect.right -= 7;           // leave room for the arrows
        p.setColor(mStyle.getBackgroundColor(false));
        p.fillRoundRect(iRect, 2, 2);
            
        // draw the up/down arrow buttons
        Style.drawPickerArrows(p, mStyle,
            iRect.right + di, iRect.top + 1, isFocused());
    }
    else
    {
        p.setColor(mStyle.getBackgroundColor(false));
        p.fillRoundRect(iRect, 2, 2);
        p.setColor(mStyle.getColor(Style.DISABLED_FRAME_COLOR));
        p.drawRoundRect(iRect, 2, 2);
        iRect.left = iRect.right - 6;
        iRect.right--;
        p.fillRect(iRect);
    }
}



/**
    Handle key presses.  Look for a 'return' keypress as a request to
    auto-advance to the next field in this line of input.
    Space, comma and period also advance to the next field.
*/
public boolean
eventKeyUp(char key, Event e)
{
    switch (key)
    {
    case '\r':
    case '\n':
        // After typed input, Return and newline fall through and advance focus like comma, period
        // and space.
        if (mKeyEntry == false)
        return super.eventKeyUp(key, e);
    case ',':
    case '.':
    case ' ':
        // auto-advance focus
        return advanceFocusInWindow();
    default:
        return super.eventKeyUp(key, e);
    }
}



/**
    Changing the focused field resets any pending key input.
 */
public void
setFocusedChild(View newFocus, int direction)
{
    super.setFocusedChild(newFocus, direction);
    resetKeyInput();
}



/**
    Handle key presses.
*/
public boolean
eventKeyDown(char key, Event e)
{
    // Key 0 and 0xffff are passed on. Every other key is consumed here, even when no field uses
    // it.
    if (key >= (char) 0x0001 && key != (char) 0xffff)
    {
        char real_key= (char) e.data;
        int focusIndex = getFocusIndex();
        if (focusIndex < 0)
            return true;
    
        // Letters are accepted only in the AM/PM field and in month fields shown as names; digits
        // are accepted everywhere.
        if (Character.isDigit(real_key) ||
            mViewTypes[focusIndex] == 'a' ||
            mViewTypes[focusIndex] == 'M' && mViewCounts[focusIndex] >= 3)
        {
            // Build our key input string up, starting over after a long
            // delay between key presses.
            int now = Hardware.getSystemTime();
            // The key string restarts after more than 1500 time units between presses, or when the
            // system time reads lower than the last press. For example, a last press at 1000 and a
            // new press at 2600 gives 1600 > 1500, so the string restarts.
            if (now - mLastKeyTime > 1500 || now < mLastKeyTime)
                mKeyString = "";
            mLastKeyTime = now;
        
            mKeyString = mKeyString + Character.toLowerCase(real_key);
        
            // Return alone doesn't count as key entry
            if (real_key != '\r')
                mKeyEntry = true;
    
            keyStringChanged(focusIndex, real_key);
            return true;
        }
        return true;
    }
    return false;
}



/**
    Take key String and interpret as month number, going to that month if it
    makes sense.
*/
private final boolean
interpretKeyAsMonthNumber()
{
    // Translate key string into month change event and go to it, if
    // possible.
    int mon = StringUtils.toInt(mKeyString, 0);
    // A month number is used only when it is 1 to 12; otherwise the typed string is discarded.
    if (mon >= 1 && mon <= 12)
    {
        handleMonthChange(mon);
        return true;
    }
    // if no good, resort back to no month entry mode
    mKeyString = "";
    return false;
}



/**
    This method handles a change in the key entry string indicated
    that we need to change the appearance of the widget.

    The field types are:
        Q Question (no value set)
        a am/pm
        d day
        h hour (1-12)
        H hour (0-23)
        K hour (0-11)
        m minute
        M month
        y year
*/
private final void
keyStringChanged(int focusIndex, char inChar)
{
    if (mViewTypes[focusIndex] == 'M')
    {
        // Handle changing the month

        if (mViewCounts[focusIndex]>= 3)
        {
            // A single letter searches from the month after the current
            // one; a longer string also considers the current month.
            boolean includeCurrent = (mKeyString.length() > 1);
            String testStr;
            int monthCount = 12;
            // A value of 12 means no month name matched; valid results are 0 to 11.
            int newMonth = monthCount;
    
            // old month
            int oldEntry = mDate.getMonth() - 1;
    
            // the startMonth and endMonth creates a range which the
            // new month pick can be between. range is inclusive.
            int startMonth;
            int endMonth;
            if (includeCurrent)
            {
                startMonth = oldEntry;
                // With includeCurrent the search runs from the current month through the month
                // before it, wrapping round. For March (oldEntry 2) that is start 2, end (2 + 11)
                // % 12 = 1, so it checks March to December, then January and February.
                endMonth = (oldEntry + (monthCount - 1)) % monthCount;
            }
            else
            {
                // With a single letter the search starts at the month after the current one and
                // checks the current month last. Pressing the same letter again therefore steps
                // through matching months; from March, "j" finds June before January.
                startMonth = (oldEntry + 1) % monthCount;
                endMonth = oldEntry;
            }
                
            int i = startMonth;

            do
            {
                if (mViewCounts[focusIndex] >= 4)
                    testStr = Date.getMonthString(i + 1);
                else
                    testStr = Date.getShortMonthString(i + 1);
                if (testStr.toLowerCase().startsWith(mKeyString))
                {
                    newMonth = i;
                    break;
                }
                if (i == endMonth)
                {
                    break;
                }
                i = (i + 1) % monthCount;
            }
            while (true);
        
            // did we find a proper month?
            if (newMonth < monthCount)
                handleMonthChange(newMonth + 1);
            else // go to number thing
            {
                String oldKey = mKeyString;
                if (interpretKeyAsMonthNumber() == false)
                {
                    // Only a key string longer than one character is retried, as just the latest
                    // key. The retry is then one character long, so it cannot recurse again.
                    if (oldKey.length() > 1 && inChar != 0)
                    {
                        // clear out and start from beginning
                        mKeyString = Character.toString(inChar);
                        keyStringChanged(focusIndex, inChar);
                    }
                }
            }
        }
        else
        // NUMBER HANDLING
        {
            interpretKeyAsMonthNumber();
        }
    }
    else if (mViewTypes[focusIndex] == 'd')
    {
        // DAY HANDLING
        int lower = 1;
        int upper = mDate.getMaxDaysInMonth();
        int num = StringUtils.toInt(mKeyString, 0);
        if (num >= lower && num <= upper)
        {
            // OK, within allowable range for this day
        }
        else // bad number
        {
            // An out-of-range day restarts with only the latest digit. The recursive call passes 0
            // so it cannot restart a second time. With 31 days, "4" then "5" gives 45, which
            // restarts as "5".
            if (inChar != 0)
            {
                mKeyString = String.valueOf(inChar);
                keyStringChanged(focusIndex, (char) 0);
                return;
            }
            else
                mKeyString = "";
        }
        
        // Set up an alarm to handle the entry of just one more digit
        if (mKeyInputAlarm != null)
            mKeyInputAlarm.deactivate();
        
        // Two valid digits commit the day at once. A single digit is only shown in the field and
        // waits for the alarm or a second digit.
        if (mKeyString.length() > 1)
        {
            handleDayChange(num);
            mKeyString = "";
        }
        else
        {
            mViews[focusIndex].setText(mKeyString);
            mKeyInputAlarm = new Alarm(3, this);
            mKeyInputAlarm.activate();
        }
    }
    else if (mViewTypes[focusIndex] == 'y')
    {
        // YEAR HANDLING
        mViews[focusIndex].setText(mKeyString);
        
        // Set up an alarm to handle the entry of just one more digit
        if (mKeyInputAlarm != null)
            mKeyInputAlarm.deactivate();
        
        mKeyInputAlarm = new Alarm(2, this);
        mKeyInputAlarm.activate();
        
        // Perform easy 4 digit year handling
        if (mKeyString.length() > 3)
        {
            int y = StringUtils.toInt(mKeyString);
            handleYearChange(y);
            mKeyString = "";
        }
        // shorter entries are handled in the alarm
    }
    else if (mViewTypes[focusIndex] == 'h' ||
             mViewTypes[focusIndex] == 'H' ||
             mViewTypes[focusIndex] == 'K')
    {
        int lower;
        int upper;
        if (mViewTypes[focusIndex] == 'h')
        {
        lower = 1;
        upper = 12;
        }
        else if (mViewTypes[focusIndex] == 'H')
        {
            lower = 0;
            upper = 23;
        }
        else
        {
            lower = 0;
            upper = 11;
        }
        int num = StringUtils.toInt(mKeyString, 0);
    
        // if we are out of range, start over from the last key
        if (num > upper)
        {
            // An entry above the range restarts from the latest key. In the 1 to 12 field, "1"
            // then "3" gives 13, which becomes 3.
            mKeyString = String.valueOf(Character.toLowerCase(inChar));
            num = StringUtils.toInt(mKeyString, 0);
        }
        if (num < lower)
            mKeyString = "";
        else
        {
            int curHours = mDate.getHours();
            if (mViewTypes[focusIndex] == 'h' ||
                mViewTypes[focusIndex] == 'K')
            {
                // The 12-hour fields keep the current AM/PM half. Typing 12 at 15:00 gives 0 + 12
                // = 12 (noon); at 09:00 it gives 0 (midnight).
                num = num % 12;
                if (curHours >= 12)
                    num += 12;
            }
            mDate.setHours(num);
            enforceLimitsAndUpdate();
            sendEvent();
        }
        // At most two characters are collected before the entry starts over.
        if (mKeyString.length() > 1)
            mKeyString = "";
    }
    else if (mViewTypes[focusIndex] == 'm')
    {
        // MINUTE HANDLING
        int lower = 0;
        int upper = 59;
        int num = StringUtils.toInt(mKeyString, 0);
        if (num >= lower && num <= upper)
        {
            mDate.setMinutes(num);
            enforceLimitsAndUpdate();
            sendEvent();
        }
        else
            mKeyString = "";
        
        if (mKeyString.length() > 1)
            mKeyString = "";
    }
    else if (mViewTypes[focusIndex] == 'a')
    {
        // AM/PM handling
        String[] ampmStrings = LocaleUtils.getAMPM();
        // Only the first typed character counts. It is compared with the lowercased first letter
        // of each AM/PM label.
        inChar = mKeyString.charAt(0);
        boolean select_am = false;
        mKeyString = "";
        if (inChar == Character.toLowerCase(ampmStrings[0].charAt(0)))
            select_am = true;
        else if (inChar == Character.toLowerCase(ampmStrings[1].charAt(0)))
            select_am = false;
        else
            return;  // neither AM nor PM
            
        boolean isMorning = mDate.getHours() < 12;
        if (isMorning)
        {
            if (select_am)
                ;   // ok
            else
                mDate.addHours(12);  // move to PM
        }
        else
        {
            if (select_am)
                mDate.addHours(-12); // move to AM
            else
                ;   // ok
        }
        
        enforceLimitsAndUpdate();
        sendEvent();
    }
}



private final void
resetKeyInput()
{
    // Change some values so the widget doesn't expect another key
    mKeyEntry = false;
    mLastKeyTime = 0;
    mKeyString = "";
    if (mKeyInputAlarm != null)
    {
        mKeyInputAlarm.deactivate();
        handleKeyInputAlarm();
    }
}



/**
    Respond to widget release events
*/
public boolean
eventWidgetUp(int which, Event e)
{
    switch (which)
    {
    // Pending key input is applied before the widget moves focus to another field.
    case EventType.DEVICE_BUTTON_CANCEL:
    case EventType.DEVICE_BUTTON_BACK:
        if (mKeyInputAlarm != null)
        {
            // make alarm do it's thing before we change the field
            // to the next one
            mKeyInputAlarm.deactivate();
            handleKeyInputAlarm();
        }
        break;

    case EventType.DEVICE_WHEEL:
        resetKeyInput();
        break;

    default:
        // do nothing
        break;
    }
    return super.eventWidgetUp(which, e);
}



/**
    Respond to widget events
*/
public boolean
eventWidgetDown(int which, Event e)
{
    switch (which)
    {
    case EventType.DEVICE_NAVIGATION:
    case EventType.DEVICE_ARROW_DOWN:
    case EventType.DEVICE_ARROW_RIGHT:
    case EventType.DEVICE_ARROW_UP:
    case EventType.DEVICE_ARROW_LEFT:
    case EventType.DEVICE_WHEEL_BUTTON:
    case EventType.DEVICE_WHEEL:
        resetKeyInput();
        break;
    }
    
    return super.eventWidgetDown(which, e);
}

    // Set the latest allowed date and clamp the current date to it.
    // The limit cannot be null.
public final void
max(Date inMaxDate)
{
    // The limit is copied, so later changes to the caller's date do not move it. The current date
    // must already be set.
    mMaxDate = new Date(inMaxDate);
    mMaxDate.setTimeZone(mDate.getTimeZone());
    enforceMaxLimit();
    update();
}



public final void
max(java.util.Date inDate, java.util.TimeZone inTimeZone)
{
    max(dangerDateFromJavaDate(inDate, inTimeZone));
}



public final void
min(Date inMinDate)
{
    mMinDate = new Date(inMinDate);
    mMinDate.setTimeZone(mDate.getTimeZone());
    enforceMinLimit();
    update();
}



public final void
min(java.util.Date inDate, java.util.TimeZone inTimeZone)
{
    min(dangerDateFromJavaDate(inDate, inTimeZone));
}



/**
    Convenience routine that sets limits for the range of unix
    time values (local time 0 to Integer.MAX_VALUE) in the current
    date's time zone.
*/
public final void
limitToUnixEpoch()
{
    danger.internal.TimeZone tz = mDate.getTimeZone();
    Date d = new Date(0, tz);
    // The range is 0 to Integer.MAX_VALUE seconds of local unix time.
    d.setUnixTimeLocal(0);
    min(d);
    d = new Date(0, tz);
    d.setUnixTimeLocal(Integer.MAX_VALUE);
    max(d);
}



/**
    Convenience routine that sets limits for the range of danger
    time values in the current date's time zone.
*/
public final void
limitToDangerEpoch()
{
    danger.internal.TimeZone tz = mDate.getTimeZone();
    Date dateLimit = new Date(0, tz);
    dateLimit.setDangerTimeLocal(0);
    min(dateLimit);
    dateLimit = new Date(0, tz);
    dateLimit.setDangerTimeLocal(Integer.MAX_VALUE);
    max(dateLimit);
}



protected final void
enforceMinLimit()
{
    if (mMinDate == null)
        return;
        
    // handle year constraint
    if (mDate.getYear() <= mMinDate.getYear())
    {
        // correct year
        mDate.setYear(mMinDate.getYear());
        
        // handle month constraint
        if (mDate.getMonth() <= mMinDate.getMonth())
        {
            // correct month
            mDate.setMonth(mMinDate.getMonth());
            
            // handle day constraint
            if (mDate.getDay() <= mMinDate.getDay())
            {
                // correct day
                mDate.setDay(mMinDate.getDay());

            // handle hour constraint
            if (mDate.getHours() <= mMinDate.getHours())
            {
                // correct hour
                mDate.setHours(mMinDate.getHours());

            // handle minute constraint
            if (mDate.getMinutes() <= mMinDate.getMinutes())
            {
                // correct minute
                mDate.setMinutes(mMinDate.getMinutes());

            // handle second constraint
            if (mDate.getSeconds() <= mMinDate.getSeconds())
            {
                // correct second
                mDate.setSeconds(mMinDate.getSeconds());
            } // end of second check
            } // end of minute check
            } // end of hour check
            } // end of day check
        } // end of month check
    } // end of year check
}



protected final void
enforceMaxLimit()
{
    if (mMaxDate == null)
        return;
        
    // Same cascade as the minimum, mirrored. A finer field is clamped only while all coarser
    // fields are at or above the maximum.
    if (mDate.getYear() >= mMaxDate.getYear())
    {
        mDate.setYear(mMaxDate.getYear());
        
        if (mDate.getMonth() >= mMaxDate.getMonth())
        {
            mDate.setMonth(mMaxDate.getMonth());
            
            if (mDate.getDay() >= mMaxDate.getDay())
            {
                mDate.setDay(mMaxDate.getDay());
            
            if (mDate.getHours() >= mMaxDate.getHours())
            {
                mDate.setHours(mMaxDate.getHours());

            if (mDate.getMinutes() >= mMaxDate.getMinutes())
            {
                mDate.setMinutes(mMaxDate.getMinutes());

            if (mDate.getSeconds() >= mMaxDate.getSeconds())
            {
                mDate.setSeconds(mMaxDate.getSeconds());
            } // end of second check
            } // end of minute check
            } // end of hour check
            } // end of day check
        } // end of month check
    } // end of year
}



/**    
    Convert between the two date types.  Milliseconds are dropped.
*/
private final Date
dangerDateFromJavaDate(java.util.Date inDate, java.util.TimeZone inTimeZone)
{
    danger.internal.TimeZone dangerTZ =
        danger.internal.TimeZone.newFromJavaTimeZone(inTimeZone);
    // Milliseconds are truncated to whole seconds, for example 1500 ms becomes 1 s. The seconds
    // value must fit in an int.
    Date dangerDate = new Date((int) (inDate.getTime() / 1000), dangerTZ);
    return dangerDate;
}



/**
    Clear out the object's state.
*/
private final void
initState()
{
    mKeyString = "";
	mNoValue = false;
}



//--------------------------------------------------------------------------
/**@name Constructors
    There are various options for constructing DateTimeEditors.
    Generally, the default format is sufficient, but the public constructors
    also take a code that indicates the format (such as date or time only).
    If no date is specified, the constructor will set the control to the
    current date and time by default. Notice that Java and Danger date
    objects may both be used.
*/


/* Construct a DateTimeEditor with the default (medium) format and the current
    date and time.
 */
public
DateTimeEditor()
{
    this(new Date());
}



/* Construct a DateTimeEditor with the default (medium) format.
 */
public
DateTimeEditor(Date inDate)
{
    this(inDate, FORMAT_DATE_MEDIUM);
}



/* constructor for date objects in java.util.Date format */
public
DateTimeEditor(java.util.Date inDate, java.util.TimeZone inTimeZone)
{
    // initState must run first so key input appends to an empty string and the first layout builds
    // fields.
    initState();
    init();
        
    // The format is set before the date because layout reads mFormat and update reads the fields
    // built by layout.
    setFormat(FORMAT_DATE_MEDIUM);
    setDate(inDate, inTimeZone);
}



/* Construct a DateTimeEditor with a custom format
 */
public
DateTimeEditor(Date inDate, int inFormat)
{
    initState();
    init();
        
    setFormat(inFormat);
    setDate(inDate);
}



/* Construct a DateTimeEditor with a custom format
 */
public
DateTimeEditor(Date inDate, String inFormat)
{
    initState();
    init();
        
    setFormat(inFormat);
    setDate(inDate);
}



}  /* End of class DateTimeEditor */
