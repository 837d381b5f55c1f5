package javax.microedition.lcdui;

import java.util.Comparator;

/**
 * A semantic action. Displayables keep their commands sorted by COMPARATOR and show them in the
 * window's action menu; the menu item carries the Command back to the listener.
 */
public class Command
{
    public static final int SCREEN = 1;
    public static final int BACK = 2;
    public static final int CANCEL = 3;
    public static final int OK = 4;
    public static final int HELP = 5;
    public static final int STOP = 6;
    public static final int EXIT = 7;
    public static final int ITEM = 8;

    /**
     * Orders by priority, then by creation order. Two different commands never compare equal, so
     * a sorted unique insert only drops the very same Command added twice.
     */
    static final Comparator COMPARATOR = new Comparator() {
	public int compare(Object o1, Object o2)
	{
	    Command c1 = (Command) o1;
	    Command c2 = (Command) o2;
	    if (c1 == c2)
		return 0;
	    if (c1.mPriority != c2.mPriority)
		return c1.mPriority < c2.mPriority ? -1 : 1;
	    return c1.mSerial < c2.mSerial ? -1 : 1;
	}
    };

    private static int sNextSerial;

    private final String mShortLabel;
    private final String mLongLabel;
    private final int mCommandType;
    private final int mPriority;
    private final int mSerial;

    public Command(String label, int commandType, int priority)
    {
	this(label, null, commandType, priority);
    }

    public Command(String shortLabel, String longLabel, int commandType,
		   int priority)
    {
	if (shortLabel == null)
	    throw new NullPointerException("null label");
	if (commandType < SCREEN || commandType > ITEM)
	    throw new IllegalArgumentException("invalid command type");
	mShortLabel = shortLabel;
	mLongLabel = longLabel;
	mCommandType = commandType;
	mPriority = priority;
	synchronized (Command.class) {
	    mSerial = sNextSerial++;
	}
    }

    public String getLabel()
    { return mShortLabel; }

    public String getLongLabel()
    { return mLongLabel; }

    public int getCommandType()
    { return mCommandType; }

    public int getPriority()
    { return mPriority; }

    /**
     * The label the menu shows: the long label when there is one, else the short label.
     */
    String getBestLabel()
    {
	return (mLongLabel != null && mLongLabel.length() > 0) ?
	    mLongLabel : mShortLabel;
    }
}
