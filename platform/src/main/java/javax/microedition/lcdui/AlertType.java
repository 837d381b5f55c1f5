package javax.microedition.lcdui;

/**
 * The kind of an Alert, and the sound that goes with it.
 */
public class AlertType
{
    public static final AlertType INFO = new AlertType(1);
    public static final AlertType WARNING = new AlertType(2);
    public static final AlertType ERROR = new AlertType(3);
    public static final AlertType ALARM = new AlertType(4);
    public static final AlertType CONFIRMATION = new AlertType(5);

    private final int mKind;

    protected AlertType()
    {
	mKind = 0;
    }

    private AlertType(int kind)
    {
	mKind = kind;
    }

    /**
     * Alerts the user with a short vibration for errors and alarms and a shorter one for the
     * rest, if the MIDlet's display may vibrate. Returns false when nothing was done.
     */
    public boolean playSound(Display display)
    {
	if (display == null)
	    throw new NullPointerException();
	if (mKind == 0)
	    return false;
	int duration = (this == ERROR || this == ALARM) ? 400 : 150;
	return display.vibrate(duration);
    }
}
