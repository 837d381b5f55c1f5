/*
 * Keeps one Display per MIDlet, created on first request, and routes every screen change through
 * setCurrentImpl. setCurrentImpl tears down the outgoing Displayable, swaps the ticker marquee,
 * and sets the window's title, subtitle, icon and action menu before attaching the new view. The
 * fields for the current screen are guarded by DISPLAY_LOCK. The nested MIDletScreenWindow paints
 * the views and runs the callSerially queue on the periodic pulse after a paint. When per-MIDlet
 * preferences shrink the usable area, it centres the content in an embedding container, and the
 * static size queries combine the real screen with those preferences.
 */
package javax.microedition.lcdui;

import danger.app.Application;
import danger.app.Bundle;
import danger.audio.AudioManager;
import danger.audio.VolumeManager;
import danger.midlet.ExtensionManager;
import danger.midlet.MIDletApplication;
import danger.midlet.PreferenceInfo;
import danger.midlet.SystemScreen;
import danger.midlet.TickerManager;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.MarqueeAlert;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.Style;
import danger.ui.TitleBar;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.WeakIdentityHashtable;

import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class Display
{
    public static final int COLOR_BACKGROUND = 0;
    public static final int COLOR_FOREGROUND = 1;

    public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
    public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;

    public static final int COLOR_BORDER = 4;
    public static final int COLOR_HIGHLIGHTED_BORDER = 5;

    public static final int LIST_ELEMENT = 1;
    public static final int CHOICE_GROUP_ELEMENT = LIST_ELEMENT + 1;
    public static final int ALERT = CHOICE_GROUP_ELEMENT + 1;

    //----------------------------------------------------------------
    // Static implementation
    //----------------------------------------------------------------

    private static final WeakIdentityHashtable sDisplays =
	new WeakIdentityHashtable();

    //----------------------------------------------------------------

    public static Display getDisplay(MIDlet m)
    {
	// The MIDlet is the table key, so null is rejected before the lookup.
	if (m == null)
	    throw new NullPointerException();

	// Lookup and insertion share the table's monitor, so concurrent first calls for one MIDlet
	// create a single Display, and later calls return it.
	synchronized (sDisplays) {
	    Display retval = (Display) sDisplays.get(m);
	    if (retval == null) {
		retval = new Display(m);
		sDisplays.put(m, retval);
	    }
	    return retval;
	}
    }

    //----------------------------------------------------------------

    static Display getCurrentDisplay()
    {
	// Yields null unless the running application is a MIDletApplication with a current MIDlet;
	// getWidth and getHeight then fall back to the raw screen size.
	Application app = Application.getCurrentApp();
	if (app instanceof MIDletApplication) {
	    MIDlet midlet = ((MIDletApplication) app).getCurrentMIDlet();
	    if (midlet != null)
		return getDisplay(midlet);
	}
	return null;
    }

    //----------------------------------------------------------------
    // Lock
    //----------------------------------------------------------------

    Object DISPLAY_LOCK;

    //----------------------------------------------------------------
    // Instance data
    //----------------------------------------------------------------

    private final WeakReference mMIDlet;		// MIDlet
    /**
     * Per-MIDlet preferences consulted for the preferred width, preferred height and the
     * twelve-pad setting.
     */
    private final PreferenceInfo mPreferenceInfo;	// Preferences

    /**
     * Runnables added by callSerially and run in insertion order by clearSerialQueue.
     */
    private Vector mSerialQueue;		// Runnables

    // These use DISPLAY_LOCK:
    private Displayable mCurrentDisplayable;
    /**
     * Tracks mCurrentDisplayable except for SystemScreen displayables, so getCurrent keeps
     * reporting the last application screen while a system screen is up.
     */
    private Displayable mSafeCurrentDisplayable;
    /**
     * View attached by the last setCurrentImpl; an unchanged view skips re-parenting, resizing and
     * refocusing.
     */
    private View mCurrentView;
    /**
     * Ticker whose marquee is installed, compared by identity so the marquee is only reset when
     * the ticker object changes.
     */
    private Ticker mCurrentTicker;

    /**
     * Created and shown by the first setCurrentImpl with a non-null displayable, then reused for
     * later screens.
     */
    private MIDletScreenWindow mDangerWindow;

    //----------------------------------------------------------------
    // Initialization
    //----------------------------------------------------------------

    private final void init()
    {
	DISPLAY_LOCK = new Object();
	mSerialQueue = new Vector();
    }

    private Display(MIDlet m)
    {
	// init runs first so DISPLAY_LOCK and the queue exist before anything else touches this
	// object.
	init();
	// The MIDlet is held through a WeakReference, so setCurrent checks get() for null before
	// notifying it.
	mMIDlet = new WeakReference(m);
	// The bundle id is the "Danger-Bundle-ID" app property parsed as a decimal int; if it is
	// missing or non-numeric, Integer.parseInt throws NumberFormatException and getDisplay fails
	// for this MIDlet.
	mPreferenceInfo =
	    PreferenceInfo.getPreferenceInfo
	    (Bundle.findByID(Integer.parseInt
			     (m.getAppProperty("Danger-Bundle-ID"))),
	     m.getAppProperty("MIDlet-Vendor"),
	     m.getAppProperty("MIDlet-Name"));
    }

    //----------------------------------------------------------------
    // Class MIDletScreenWindow
    //----------------------------------------------------------------

    static final class MIDletScreenWindow extends ScreenWindow
    {
	/**
	 * Flags the serial queue to run on the next pulse, so callSerially work happens after a paint.
	 * With an embedding container, it fills the whole window with one colour, paints the children,
	 * and outlines the container one pixel outside its frame.
	 */
	public final void paint(Pen pen)
	{
	    mClearSerialQueue = true;
	    if (mEmbeddingParent != null) {
		pen.setColor(0x5868b0);
		pen.fillRect(0, 0, getWidth(), getHeight());
		pen.setColor(0);
		pen.push();
		paintChildren(pen);
		pen.pop();

		Rect r = mEmbeddingParent.getFrame();
		pen.setColor(0xffffff);
		pen.drawRect(r.left - 1, r.top - 1, r.right + 1, r.bottom + 1);
	    } else {
		paintChildren(pen);
	    }
	}

	/**
	 * Runs the queued runnables at most once per paint, on the first pulse after it, then lets the
	 * superclass handle the pulse.
	 */
	public final boolean eventPeriodicPulse(int timestamp)
	{
	    if (mClearSerialQueue) {
		mDisplay.clearSerialQueue();
		mClearSerialQueue = false;
	    }
	    return super.eventPeriodicPulse(timestamp);
	}

	/**
	 * Forwards to Display so the current Displayable can adjust the menu while DISPLAY_LOCK is
	 * held.
	 */
	public final void adjustActionMenuState(Menu actionMenu)
	{
	    mDisplay.adjustActionMenuState(actionMenu);
	}

	final Display mDisplay;	
	private boolean mClearSerialQueue;
	/**
	 * Non-null only while the preferred size differs from the standard area; paint uses it to
	 * decide whether to draw the surround.
	 */
	private Container mEmbeddingParent;
	/**
	 * Small bundle icon of the application current at construction; setIcon(true) shows it and
	 * setIcon(false) clears it.
	 */
	private Bitmap mIcon;

	// Methods to "drop down" from Window
	final void callOnWindowPaint()
	{ onWindowPaint(); }

	final void setIcon(boolean b)
	{ setIcon(b ? mIcon : null); }

	/**
	 * Returns the container new views go into. With no size difference that is the window itself;
	 * otherwise it is a child container sized to the preferred area and centred. Example: a
	 * 240x160 standard area with a 176x144 preference places the container at (240/2 - 176/2,
	 * 160/2 - 144/2) = (32, 8).
	 */
	final Container getEmbeddingParent()
	{
	    int standardWidth = danger.ui.Screen.getWidth();
	    int standardHeight =
		danger.ui.Screen.getHeight() -
		(isFullScreen() ? 0 : TitleBar.getInstance().getHeight());

	    int actualWidth = Display.getWidth(mDisplay);
	    int actualHeight = Display.getHeight(mDisplay, isFullScreen());
	    if (standardWidth != actualWidth || standardHeight != actualHeight)
	    {
		// Views previously added straight to the window are hidden so they do not show around the
		// centred container.
		hideAllChildren();

		if (mEmbeddingParent == null) {
		    mEmbeddingParent = new Container();
		    addChild(mEmbeddingParent);
		}
		mEmbeddingParent.setSize(actualWidth, actualHeight);
		mEmbeddingParent.setPosition((standardWidth / 2) -
					     (actualWidth / 2),
					     (standardHeight / 2) -
					     (actualHeight / 2));
		mEmbeddingParent.setVisible(true);
		return mEmbeddingParent;
	    } else {
		// Clearing the field returns paint to plain child painting; an older container is not
		// removed here.
		mEmbeddingParent = null;
		return this;
	    }
	}

	// Methods to "drop down" to ApplicationObject
	public final void onActivate()
	{ ExtensionManager.windowActivateNotify(); }

	public final void onDeactivate()
	{ ExtensionManager.windowDeactivateNotify(); }

	// Implementation
	private final void init()
	{
	    mIcon = Application.getCurrentApp().getBundle().getSmallIcon();
	}

	MIDletScreenWindow(Display display)
	{
	    mDisplay = display;
	    init();
	}
    }

    //----------------------------------------------------------------
    // getColor, etc.
    //----------------------------------------------------------------

    public int getColor(int colorSpecifier)
    {
	// Each COLOR_ constant maps to a system style colour with the matching highlight flag; any
	// value outside 0 to 5 throws IllegalArgumentException.
	Style style = Style.getSystemStyle();
	switch (colorSpecifier) {
	case COLOR_BACKGROUND:
	    return style.getBackgroundColor(false);
	case COLOR_FOREGROUND:
	    return style.getTextColor(false);
	case COLOR_HIGHLIGHTED_BACKGROUND:
	    return style.getBackgroundColor(true);
	case COLOR_HIGHLIGHTED_FOREGROUND:
	    return style.getForegroundColor(true);
	case COLOR_BORDER:
	    return style.getFrameColor(false);
	case COLOR_HIGHLIGHTED_BORDER:
	    return style.getFrameColor(true);
	default:
	    throw new IllegalArgumentException("invalid color specifier");
	}
    }

    public int getBorderStyle(boolean highlighted)
    {
	return 0;
    }

    public boolean isColor()
    {
	return danger.ui.Screen.isColor();
    }

    public int numColors()
    {
	return danger.ui.Screen.isColor() ? 65536 : 16;
    }

    public int numAlphaLevels()
    {
	return 256;
    }

    //----------------------------------------------------------------
    // Current
    //----------------------------------------------------------------

    public Displayable getCurrent()
    {
	synchronized (DISPLAY_LOCK) {
	    // System screens are hidden from the MIDlet, which sees the last displayable that was not
	    // a SystemScreen.
	    return mSafeCurrentDisplayable;
	}
    }

    Displayable getUnsafeCurrent()
    {
	synchronized (DISPLAY_LOCK) {
	    // Package-private variant returning what is really shown, system screens included;
	    // Displayable.isShown compares against it.
	    return mCurrentDisplayable;
	}
    }

    public void setCurrent(Displayable nextDisplayable)
    {
	synchronized (DISPLAY_LOCK) {
	    // Showing something asks the MIDlet to resume; null only notifies it of pausing and leaves
	    // the screen as it is, because setCurrentImpl is not called for null.
	    MIDlet midlet = (MIDlet) mMIDlet.get();
	    if (midlet != null) {
		if (nextDisplayable != null)
		    midlet.resumeRequest();
		else
		    midlet.notifyPaused();
	    }

	    // With nothing shown, the alert has nowhere to return, so its dismiss target is null.
	    // Re-showing the current alert keeps its existing target. Otherwise the alert returns to
	    // the screen it covers.
	    if (nextDisplayable instanceof Alert) {
		Alert alert = (Alert) nextDisplayable;
		if (mCurrentDisplayable == null) {
		    alert.setDisplayableOnDismiss(null);
		    setCurrentImpl(alert);
		} else if (alert == mCurrentDisplayable) {
		    setCurrentImpl(alert);
		} else {
		    alert.setDisplayableOnDismiss(mCurrentDisplayable);
		    setCurrentImpl(alert);
		}
	    } else if (nextDisplayable != null) {
		setCurrentImpl(nextDisplayable);
	    }
	}
    }

    /**
     * Both arguments must be non-null and the follow-up must not be an Alert; the alert is then
     * shown with nextDisplayable as its dismiss target.
     */
    public void setCurrent(Alert alert, Displayable nextDisplayable)
    {
	if (alert == null || nextDisplayable == null)
	    throw new NullPointerException();
	if (nextDisplayable instanceof Alert)
	    throw new IllegalArgumentException();

	synchronized (DISPLAY_LOCK) {
	    alert.setDisplayableOnDismiss(nextDisplayable);
	    setCurrentImpl(alert);
	}
    }

    /**
     * Display's own callers hold DISPLAY_LOCK while calling this, since it updates the
     * lock-guarded fields. displayableChanged also re-enters it for the shown screen to refresh
     * title, ticker and menu.
     */
    void setCurrentImpl(Displayable nextDisplayable)
    {
	// Teardown happens only on a real replacement; re-applying the same displayable after a change
	// keeps its resources.
	if (mCurrentDisplayable != null &&
	    mCurrentDisplayable != nextDisplayable)
	    mCurrentDisplayable.tearDown();

 	// Full-screen displayables get no ticker, so switching a screen to full screen removes the
 	// marquee.
 	Ticker newTicker =
 	    ((nextDisplayable != null && !nextDisplayable.getFullScreenMode()) ?
 	     nextDisplayable.getTicker() : null);

	if (mCurrentTicker != newTicker) {
	    MarqueeAlert marquee =
 		newTicker != null ? newTicker.getDangerMarquee() : null;
	    TickerManager.setMarquee(Application.getCurrentApp(), marquee);
	    mCurrentTicker = newTicker;
	}

	mCurrentDisplayable = nextDisplayable;
	// SystemScreen displayables become current on screen without replacing what getCurrent
	// returns.
	if (!(nextDisplayable instanceof SystemScreen))
	    mSafeCurrentDisplayable = nextDisplayable;

	// Null clears the current view but leaves the window, title and menu as they were.
	if (nextDisplayable == null) {
	    mCurrentView = null;
	    return;
	}

	if (mDangerWindow == null) {
	    mDangerWindow = new MIDletScreenWindow(this);
	    mDangerWindow.show();
	}
	nextDisplayable.setDisplay(this);

	View newView = nextDisplayable.getDangerView();
	// A view that is itself a Window is shown directly, skipping the title, menu and embedding
	// steps; mCurrentView still records it.
	if (newView instanceof Window) {
	    newView.show();
	} else {
	    if (nextDisplayable.getFullScreenMode()) {
		mDangerWindow.setFullScreen(true);
	    } else {
		// Text before the first newline is the title, and the next line is the subtitle; further
		// lines are dropped and an empty subtitle becomes null. Example: "Inbox\n3 new\nold" gives
		// title "Inbox" and subtitle "3 new", while "Inbox\n" gives subtitle null.
		String title = nextDisplayable.getTitle();
		String subtitle = null;
		if (title != null) {
		    int newline = title.indexOf('\n');
		    if (newline >= 0) {
			if (newline + 1 <= title.length())
			    subtitle = title.substring(newline + 1);
			title = title.substring(0, newline);
			if (subtitle != null && subtitle.length() == 0)
			    subtitle = null;
			if (subtitle != null) {
			    newline = subtitle.indexOf('\n');
			    if (newline >= 0)
				subtitle = subtitle.substring(0, newline);
			}
		    }
		}
		mDangerWindow.setFullScreen(false);
		// The icon appears only when there is a title.
		mDangerWindow.setIcon(title != null);
		mDangerWindow.setTitle(title);
		mDangerWindow.setSubTitle(subtitle);
	    }
	    // The menu is rebuilt on every call, so added or removed commands appear after
	    // displayableChanged.
	    Menu actionMenu = mDangerWindow.getActionMenu();
	    actionMenu.removeAllItems();
	    nextDisplayable.addCommandsToMenu(actionMenu);

	    // Re-parenting, size notification and focus happen only when the view changes; a refresh
	    // of the same screen updates just the title, ticker and menu.
	    if (newView != mCurrentView) {
		Container parent = mDangerWindow.getEmbeddingParent();
		parent.hideAllChildren();
		// The view is detached from any other container before being added, so it has a single
		// parent.
		if (newView.getParent() != parent) {
		    if (newView.getParentContainer() != null)
			newView.getParentContainer().removeChild(newView);
		    parent.addChild(newView);
		}
		// Called once the view is attached and the full-screen state is set, so sizeChanged sees
		// the size for the current mode.
		nextDisplayable.maybeSizeChanged();
		newView.setVisible(true);
		mDangerWindow.show();
		mDangerWindow.setFocusedDescendant(newView);
	    }
	}

	mCurrentView = newView;
    }

    void displayableChanged(Displayable changed)
    {
	// Only the shown displayable is reapplied; changes to others take effect when they are next
	// shown.
	if (mCurrentDisplayable == changed)
	    setCurrentImpl(changed);
    }

    //----------------------------------------------------------------
    // getWidth & getHeight
    //----------------------------------------------------------------

    static int getWidth(Display display)
    {
	// A null display falls back to the current MIDlet's display. The preferred width is used only
	// when it is positive and below the screen width. Example: screen 240 with preference 176
	// gives 176, while preference 0 or 300 gives 240.
	if (display == null)
	    display = getCurrentDisplay();

	int screenWidth = danger.ui.Screen.getWidth();
	int prefWidth = ((display != null) ?
			 (display.mPreferenceInfo.getWidth()) :
			 screenWidth);
	return ((prefWidth > 0 && prefWidth < screenWidth) ?
		prefWidth : // Use preferences
		screenWidth);	   // Use real screen size
    }

    static int getHeight(Display display, boolean fullScreen)
    {
	if (display == null)
	    display = getCurrentDisplay();

	// Available height is the screen height minus the title bar unless full screen, capped by the
	// preferred height the same way as the width. Example: 144 available with preference 200 gives
	// 144.
	int height = danger.ui.Screen.getHeight()
	    - (fullScreen ? 0 : TitleBar.getInstance().getHeight());
	int prefHeight = ((display != null) ?
			  (display.mPreferenceInfo.getHeight()) :
			  height);
	return ((prefHeight > 0 && prefHeight < height) ?
		prefHeight :	// Use preferences
		height);	// Use real screen size
    }

    //----------------------------------------------------------------
    // useTwelvePad
    //----------------------------------------------------------------

    boolean useTwelvePad()
    {
	return mPreferenceInfo.getTwelvePad();
    }

    //----------------------------------------------------------------
    // setCurrentItem
    //----------------------------------------------------------------

    public void setCurrentItem(Item item)
    {
	if (item == null)
	    throw new NullPointerException("null item");

	synchronized (DISPLAY_LOCK) {
	    // An item outside any form is rejected. Otherwise the owning form is shown through
	    // setCurrentImpl and then focused on the item.
	    Form form = item.getForm();
	    if (form == null)
		throw new IllegalStateException("item has no owner");

	    setCurrentImpl(form);
	    form.focus(item);
	}
    }

    //----------------------------------------------------------------
    // Serial calls
    //----------------------------------------------------------------

    public void callSerially(Runnable r)
    {
	if (r == null)
	    throw new NullPointerException("null runnable");

	synchronized (DISPLAY_LOCK) {
	    // Only queues the runnable; it runs on the window's pulse after the next paint.
	    mSerialQueue.addElement(r);
	}
    }

    private final void clearSerialQueue()
	{
	    synchronized (DISPLAY_LOCK) {
		// The queue is copied and emptied before running, so runnables that call callSerially land
		// in the next round instead of lengthening this one. They run while DISPLAY_LOCK is held,
		// which is reentrant for the same thread.
		int numToCall = mSerialQueue.size();
		if (numToCall > 0) {
		    Vector toCall = (Vector) mSerialQueue.clone();
		    mSerialQueue.removeAllElements();
		    for (int i = 0; i < numToCall; i++)
			((Runnable) toCall.elementAt(i)).run();
		}
	    }
	}

    private final void adjustActionMenuState(Menu actionMenu)
    {
	synchronized (DISPLAY_LOCK) {
	    if (mCurrentDisplayable != null)
		mCurrentDisplayable.adjustActionMenuState(actionMenu);
	}
    }

    //----------------------------------------------------------------
    // Tactile feedback
    //----------------------------------------------------------------

    public boolean flashBacklight(int duration)
    {
	if (duration < 0)
	    throw new IllegalArgumentException("negative duration");

	// The backlight flashes only while this application is active; otherwise the result is false
	// and nothing happens.
	if (WindowManager.isApplicationActive(Application.getCurrentApp())) {
	    Hardware.flashBacklight(duration);
	    return true;
	}

	return false;
    }

    public boolean vibrate(int duration)
    {
	if (duration < 0)
	    throw new IllegalArgumentException("negative duration");

	// Volume device 7 is the vibrator
	if (!WindowManager.isApplicationActive(Application.getCurrentApp()) ||
	    VolumeManager.getVolume(7) == 0)
	    return false;

	// Reached only when the application is active and the vibrator volume is non-zero; the
	// duration is passed through unchanged.
	AudioManager.vibrate(duration);
	return true;
    }

    //----------------------------------------------------------------
    // getBestImageWidth/Height
    //----------------------------------------------------------------

    public int getBestImageWidth(int imageType)
    {
	// List and choice-group elements get 16 in both dimensions, alerts get 64, and any other type
	// throws IllegalArgumentException.
	switch (imageType) {
	case CHOICE_GROUP_ELEMENT:
	case LIST_ELEMENT:
	    return Math.min(16, 64);	// Small icon

	case ALERT:
	    return 64;	// Large icon

	default:
	    throw new IllegalArgumentException("invalid image type");
	}
    }

    public int getBestImageHeight(int imageType)
    {
	switch (imageType) {
	case CHOICE_GROUP_ELEMENT:
	case LIST_ELEMENT:
	    return Math.min(16, 24);	// Small icon

	case ALERT:
	    return 64;	// Large icon

	default:
	    throw new IllegalArgumentException("invalid image type");
	}
    }
}
