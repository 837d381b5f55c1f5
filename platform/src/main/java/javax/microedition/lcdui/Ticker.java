package javax.microedition.lcdui;

import danger.ui.MarqueeAlert;

/**
 * Scrolling text above a Displayable, shown through the application's marquee.
 */
public class Ticker
{
    /** The marquee keeps scrolling until it is replaced or removed. */
    private static final int REPEAT_FOREVER = Integer.MAX_VALUE;

    private String mText;
    private final MarqueeAlert mMarquee;

    public Ticker(String str)
    {
	if (str == null)
	    throw new NullPointerException();
	mText = str;
	mMarquee = new MarqueeAlert(str, REPEAT_FOREVER);
    }

    public String getString()
    {
	return mText;
    }

    public void setString(String str)
    {
	if (str == null)
	    throw new NullPointerException();
	mText = str;
	mMarquee.setText(str);
    }

    MarqueeAlert getDangerMarquee()
    {
	return mMarquee;
    }
}
