package javax.microedition.lcdui;

import danger.ui.StaticText;
import danger.ui.View;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date, a time or both on a Form, shown as "yyyy-mm-dd", "hh:mm" or both. A field with no
 * value shows dashes in their place.
 */
public class DateField extends Item
{
    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    private int mMode;
    private Date mDate;
    private final TimeZone mTimeZone;
    private StaticText mView;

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

    /**
     * A TIME field keeps only the time of day, counted from the epoch's date.
     */
    public void setDate(Date date)
    {
	synchronized (getDisplayLock()) {
	    if (date == null) {
		mDate = null;
	    } else if (mMode == TIME) {
		Calendar c = Calendar.getInstance(mTimeZone);
		c.setTime(date);
		c.set(1970, Calendar.JANUARY, 1);
		mDate = c.getTime();
	    } else {
		mDate = new Date(date.getTime());
	    }
	    updateView();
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
	    updateView();
	    itemChanged();
	}
    }

    private final String format()
    {
	StringBuffer sb = new StringBuffer();
	Calendar c = null;
	if (mDate != null) {
	    c = Calendar.getInstance(mTimeZone);
	    c.setTime(mDate);
	}
	if ((mMode & DATE) != 0) {
	    if (c == null) {
		sb.append("----/--/--");
	    } else {
		sb.append(c.get(Calendar.YEAR)).append('-');
		pad(sb, c.get(Calendar.MONTH) + 1).append('-');
		pad(sb, c.get(Calendar.DAY_OF_MONTH));
	    }
	}
	if ((mMode & TIME) != 0) {
	    if (sb.length() > 0)
		sb.append(' ');
	    if (c == null) {
		sb.append("--:--");
	    } else {
		pad(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
		pad(sb, c.get(Calendar.MINUTE));
	    }
	}
	return sb.toString();
    }

    private static StringBuffer pad(StringBuffer sb, int n)
    {
	if (n < 10)
	    sb.append('0');
	return sb.append(n);
    }

    private final void updateView()
    {
	if (mView != null)
	    mView.setText(format());
    }

    int getDefaultPreferredWidth()
    {
	return Math.min(Font.getDefaultFont().stringWidth(format()) + 2,
			getAvailableWidth());
    }

    int getDefaultPreferredHeight()
    {
	return Font.getDefaultFont().getHeight();
    }

    View getDangerView()
    {
	if (mView == null)
	    mView = new StaticText(format(), Font.getDefaultFont().getDangerFont());
	return mView;
    }
}
