package danger.ui;

/**
 * A short message that scrolls across the title bar, optionally preceded by
 * an icon. It is posted with {@link NotificationManager#marqueeAlertNotify}
 * and scrolls past the given number of times before the title bar's
 * {@link TitleBarNotifier} drops it; {@link NotificationManager#marqueeAlertRemove}
 * takes it away earlier.
 */
public class MarqueeAlert {
    private CharSequence mText;
    private Bitmap mIcon;
    private int mRepeatCount;

    /**
     * @param inText the message
     * @param inRepeatCount how many times the message scrolls past (at least once)
     */
    public MarqueeAlert(CharSequence inText, int inRepeatCount) {
        this(inText, null, inRepeatCount);
    }

    /**
     * @param inText the message
     * @param inIcon drawn before the message, or null
     * @param inRepeatCount how many times the message scrolls past (at least once)
     */
    public MarqueeAlert(CharSequence inText, Bitmap inIcon, int inRepeatCount) {
        mText = (inText != null) ? inText : "";
        mIcon = inIcon;
        mRepeatCount = inRepeatCount;
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * Changes the message; a marquee already showing restarts with the new text.
     */
    public void setText(CharSequence inText) {
        mText = (inText != null) ? inText : "";
        TitleBar.getInstance().marqueeTextChanged(this);
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }

    public String toString() {
        return mText.toString();
    }
}
