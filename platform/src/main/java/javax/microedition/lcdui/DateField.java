package javax.microedition.lcdui;

import danger.ui.Container;
import danger.ui.DateTimeEditor;
import danger.ui.View;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date, a time or both on a Form, edited with danger.ui.DateTimeEditor controls (one for the
 * date, one for the time). A field whose value was never set reports null until the user edits
 * it; until then its editors show no value (a label naming the date or the time).
 */
public class DateField extends Item
{
    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    /** Gap between the date and the time editor. */
    private static final int GAP = 4;

    private int mMode;
    private Date mDate;
    private final TimeZone mTimeZone;

    private Container mView;
    private DateTimeEditor mDateEditor;
    private DateTimeEditor mTimeEditor;

    public DateField(String label, int mode)
    {
	this(label, mode, null);
    }

    public DateField(String label, int mode, TimeZone timeZone)
    {
	super(label);
	checkMode(mode);
	mMode = mode;
	mTimeZone = (timeZone != null) ? timeZone : TimeZone.getDefault();
    }

    private static void checkMode(int mode)
    {
	if (mode != DATE && mode != TIME && mode != DATE_TIME)
	    throw new IllegalArgumentException("invalid input mode");
    }

    public Date getDate()
    {
	synchronized (getDisplayLock()) {
	    return mDate != null ? new Date(mDate.getTime()) : null;
	}
    }

    public void setDate(Date date)
    {
	synchronized (getDisplayLock()) {
	    mDate = (date != null) ? normalize(date) : null;
	    writeEditors();
	}
    }

    public int getInputMode()
    {
	return mMode;
    }

    public void setInputMode(int mode)
    {
	checkMode(mode);
	synchronized (getDisplayLock()) {
	    mMode = mode;
	    if (mDate != null)
		mDate = normalize(mDate);
	    mView = null;
	    itemChanged();
	}
    }

    /**
     * A TIME field keeps only the time of day, counted from the epoch's date.
     */
    private final Date normalize(Date date)
    {
	if (mMode != TIME)
	    return new Date(date.getTime());
	Calendar c = Calendar.getInstance(mTimeZone);
	c.setTime(date);
	c.set(1970, Calendar.JANUARY, 1);
	return c.getTime();
    }

    /**
     * The date part comes from the date editor and the time of day from the time editor.
     */
    private final void readEditors()
    {
	Date d = (mDateEditor != null) ? mDateEditor.getJavaDate() : null;
	Date t = (mTimeEditor != null) ? mTimeEditor.getJavaDate() : null;
	if (d == null && t == null)
	    return;
	Calendar c = Calendar.getInstance(mTimeZone);
	c.setTime(d != null ? d : t);
	if (d != null && t != null) {
	    Calendar ct = Calendar.getInstance(mTimeZone);
	    ct.setTime(t);
	    c.set(Calendar.HOUR_OF_DAY, ct.get(Calendar.HOUR_OF_DAY));
	    c.set(Calendar.MINUTE, ct.get(Calendar.MINUTE));
	    c.set(Calendar.SECOND, ct.get(Calendar.SECOND));
	}
	mDate = normalize(c.getTime());
    }

    void viewStateChanged()
    {
	readEditors();
    }

    private final void writeEditors()
    {
	if (mDateEditor != null)
	    mDateEditor.setDate(mDate, mTimeZone);
	if (mTimeEditor != null)
	    mTimeEditor.setDate(mDate, mTimeZone);
    }

    private final DateTimeEditor newEditor(int format)
    {
	// laid out with a date first: the no-value label keeps the width of the fields
	DateTimeEditor e = new DateTimeEditor(mDate != null ? mDate : new Date(), mTimeZone);
	e.setFormat(format);
	if (mDate == null)
	    e.setDate(null, mTimeZone);
	e.setEvent(mStateListener, EVENT_ITEM_COMMAND);
	e.show();
	return e;
    }

    int getDefaultPreferredWidth()
    {
	return getAvailableWidth();
    }

    int getDefaultPreferredHeight()
    {
	getDangerView();
	int h = 0;
	if (mDateEditor != null)
	    h = mDateEditor.getHeight();
	if (mTimeEditor != null)
	    h = Math.max(h, mTimeEditor.getHeight());
	return Math.max(h, Font.getDefaultFont().getHeight());
    }

    View getDangerView()
    {
	if (mView == null) {
	    mView = new Container();
	    mDateEditor = ((mMode & DATE) != 0) ?
		newEditor(DateTimeEditor.FORMAT_DATE_SHORT) : null;
	    mTimeEditor = ((mMode & TIME) != 0) ?
		newEditor(DateTimeEditor.FORMAT_TIME_LONG) : null;
	    int left = 0;
	    if (mDateEditor != null) {
		mDateEditor.setPosition(0, 0);
		mView.addChild(mDateEditor);
		left = mDateEditor.getWidth() + GAP;
	    }
	    if (mTimeEditor != null) {
		mTimeEditor.setPosition(left, 0);
		mView.addChild(mTimeEditor);
	    }
	}
	return mView;
    }
}
