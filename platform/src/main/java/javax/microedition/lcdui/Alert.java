package javax.microedition.lcdui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.ui.Container;
import danger.ui.ImageView;
import danger.ui.Menu;
import danger.ui.ScrollingTextBox;
import danger.ui.View;

import java.util.Vector;

/**
 * A screen that shows a message, and optionally an image and a gauge, for a while or until
 * the user dismisses it. Display hands it the screen to go to afterwards.
 */
public class Alert extends Screen
{
    public static final int FOREVER = -2;

    /** Shown in the menu while the alert has no commands of its own. */
    public static final Command DISMISS_COMMAND = new Command("Done", Command.OK, 0);

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int MARGIN = 4;

    private String mText;
    private Image mImage;
    private AlertType mType;
    private int mTimeout = DEFAULT_TIMEOUT;
    private Gauge mIndicator;

    /** Where the Display goes once this alert is dismissed; null stays put. */
    private Displayable mNext;

    private Container mView;
    private ScrollingTextBox mTextView;
    private Timer mTimer;
    private boolean mShowing;

    /** Dismisses the alert when the MIDlet set no listener of its own. */
    private final CommandListener mDefaultListener = new CommandListener() {
	public void commandAction(Command c, Displayable d)
	{
	    dismiss();
	}
    };

    public Alert(String title)
    {
	this(title, null, null, null);
    }

    public Alert(String title, String alertText, Image alertImage,
		 AlertType alertType)
    {
	setTitle(title);
	mText = alertText;
	mImage = toImmutable(alertImage);
	mType = alertType;
	super.setCommandListener(mDefaultListener);
    }

    //----------------------------------------------------------------
    // Public API
    //----------------------------------------------------------------

    public int getDefaultTimeout()
    {
	return DEFAULT_TIMEOUT;
    }

    /**
     * An alert with commands of its own stays until one is chosen.
     */
    public int getTimeout()
    {
	synchronized (getDisplayLock()) {
	    return mCommands.isEmpty() ? mTimeout : FOREVER;
	}
    }

    public void setTimeout(int time)
    {
	if (time <= 0 && time != FOREVER)
	    throw new IllegalArgumentException("invalid timeout");
	synchronized (getDisplayLock()) {
	    mTimeout = time;
	    displayableChanged();
	}
    }

    public AlertType getType()
    {
	return mType;
    }

    public void setType(AlertType type)
    {
	mType = type;
    }

    public String getString()
    {
	return mText;
    }

    public void setString(String str)
    {
	synchronized (getDisplayLock()) {
	    mText = str;
	    if (mTextView != null)
		mTextView.setText(str != null ? str : "");
	    displayableChanged();
	}
    }

    public Image getImage()
    {
	return mImage;
    }

    public void setImage(Image img)
    {
	synchronized (getDisplayLock()) {
	    mImage = toImmutable(img);
	    mView = null;
	    displayableChanged();
	}
    }

    public Gauge getIndicator()
    {
	return mIndicator;
    }

    /**
     * The gauge must be non-interactive and not owned by a Form or another Alert.
     */
    public void setIndicator(Gauge indicator)
    {
	synchronized (getDisplayLock()) {
	    if (indicator != null) {
		if (indicator.isInteractive() || indicator.getForm() != null ||
		    (indicator.getAlert() != null && indicator.getAlert() != this) ||
		    indicator.getLabel() != null || !indicator.mCommands.isEmpty() ||
		    indicator.getLayout() != Item.LAYOUT_DEFAULT)
		    throw new IllegalArgumentException("invalid indicator");
		indicator.setAlert(this);
	    }
	    if (mIndicator != null && mIndicator != indicator)
		mIndicator.setAlert(null);
	    mIndicator = indicator;
	    mView = null;
	    displayableChanged();
	}
    }

    public void setCommandListener(CommandListener l)
    {
	super.setCommandListener(l != null ? l : mDefaultListener);
    }

    //----------------------------------------------------------------
    // Display support
    //----------------------------------------------------------------

    void setDisplayableOnDismiss(Displayable next)
    {
	mNext = next;
    }

    /**
     * Goes on to the screen the Display gave, if this alert is still showing.
     */
    private final void dismiss()
    {
	Display display = mDisplay;
	if (display == null)
	    return;
	synchronized (getDisplayLock()) {
	    if (display.getUnsafeCurrent() != this)
		return;
	    if (mNext != null)
		display.setCurrentImpl(mNext);
	}
    }

    /**
     * With no commands of its own the alert offers DISMISS_COMMAND.
     */
    void addCommandsToMenu(Menu menu)
    {
	if (mCommands.isEmpty()) {
	    Vector v = new Vector(1);
	    v.addElement(DISMISS_COMMAND);
	    addCommandsToMenu(menu, v);
	} else {
	    super.addCommandsToMenu(menu);
	}
    }

    View getDangerView()
    {
	int width = getWidth();
	int height = getHeight();
	if (mView == null) {
	    mView = new Container(0, 0, width, height);
	    int top = MARGIN;
	    if (mImage != null) {
		ImageView iv = new ImageView(mImage.getDangerBitmap());
		iv.setPosition((width - mImage.getWidth()) / 2, top);
		iv.setSize(mImage.getWidth(), mImage.getHeight());
		iv.show();
		mView.addChild(iv);
		top += mImage.getHeight() + MARGIN;
	    }
	    if (mIndicator != null) {
		View gv = mIndicator.getDangerView();
		int gh = mIndicator.getIndividualPreferredHeight();
		gv.setPosition(MARGIN, top);
		gv.setSize(width - 2 * MARGIN, gh);
		gv.show();
		mView.addChild(gv);
		top += gh + MARGIN;
	    }
	    mTextView = new ScrollingTextBox();
	    mTextView.setText(mText != null ? mText : "");
	    mTextView.setPosition(MARGIN, top);
	    mTextView.setSize(width - 2 * MARGIN, Math.max(0, height - top - MARGIN));
	    mTextView.show();
	    mView.addChild(mTextView);
	    mView.setAcceptFocus(true);
	}
	mView.setSize(width, height);
	// Display asks again on every refresh; the timer and the sound start only when shown.
	if (!mShowing) {
	    mShowing = true;
	    startTimer();
	    if (mType != null && mDisplay != null)
		mType.playSound(mDisplay);
	}
	return mView;
    }

    void tearDown()
    {
	mShowing = false;
	stopTimer();
    }

    private final void startTimer()
    {
	stopTimer();
	int timeout = getTimeout();
	if (timeout == FOREVER)
	    return;
	mTimer = new Timer(timeout, false, new Listener() {
	    public boolean receiveEvent(Event e)
	    {
		dismiss();
		return true;
	    }
	});
	mTimer.start();
    }

    private final void stopTimer()
    {
	if (mTimer != null) {
	    mTimer.stop();
	    mTimer = null;
	}
    }

    private static Image toImmutable(Image img)
    {
	return (img != null && img.isMutable()) ? Image.createImage(img) : img;
    }
}
