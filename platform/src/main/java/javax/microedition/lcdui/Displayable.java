/*
 * Holds the state common to every screen: title, ticker, sorted commands, command listener and
 * full-screen flag. Title, ticker and command changes are made under getDisplayLock(), which is
 * the owning Display's DISPLAY_LOCK once attached and the current Application object before that.
 * Changes that affect the screen call displayableChanged, so the Display reapplies this screen if
 * it is current. Commands become action-menu items with shortcuts, and a single Listener per
 * instance forwards selected commands to the CommandListener while the screen is shown. Subclasses
 * supply the view and may override tearDown, adjustActionMenuState and sizeChanged.
 */
package javax.microedition.lcdui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.View;
import danger.ui.WindowManager;
import danger.util.VectorUtils;

import java.util.Vector;

public abstract class Displayable
{
    //----------------------------------------------------------------
    // Instance data
    //----------------------------------------------------------------

    // Set by Display
    Display mDisplay;

    private String mTitle;
    private Ticker mTicker;
    /**
     * Receives commandAction calls from mListener; package-visible so subclasses in this package
     * can read it.
     */
    CommandListener mCommandListener;
    private boolean mFullScreen;
    /**
     * Last size passed to sizeChanged; starting at Integer.MIN_VALUE ensures the first
     * maybeSizeChanged reports.
     */
    private int mLastWidth;
    private int mLastHeight;

    /**
     * Commands in Command.COMPARATOR order, filled by addCommand and read by addCommandsToMenu.
     */
    Vector mCommands;

    //----------------------------------------------------------------
    // Listener
    //----------------------------------------------------------------

    Listener mListener;

    //----------------------------------------------------------------
    // Utility
    //----------------------------------------------------------------

    final Object getDisplayLock()
    { return mDisplay != null ? mDisplay.DISPLAY_LOCK : Application.getCurrentApp(); }

    abstract View getDangerView();
    /**
     * Defaults to getDangerView; isShown and the command listener call this variant.
     */
    View getDangerViewNoRebuild() { return getDangerView(); }

    //----------------------------------------------------------------
    // Title (of the screen--NOT the same as on Alerts and Forms)
    //----------------------------------------------------------------

    public String getTitle()
    {
	synchronized (getDisplayLock()) {
	    return mTitle;
	}
    }

    public void setTitle(String s)
    {
	synchronized (getDisplayLock()) {
	    mTitle = s;
	    displayableChanged();
	}
    }

    //----------------------------------------------------------------
    // Ticker
    //----------------------------------------------------------------

    public void setTicker(Ticker ticker)
    {
	synchronized (getDisplayLock()) {
	    mTicker = ticker;
	    displayableChanged();
	}
    }

    public Ticker getTicker()
    {
	synchronized (getDisplayLock()) {
	    return mTicker;
	}
    }

    //----------------------------------------------------------------
    // isShown
    //----------------------------------------------------------------

    public boolean isShown()
    {
	synchronized (getDisplayLock()) {
	    // True only when attached, truly current (a SystemScreen on top makes it false), backed by
	    // a visible view, and belonging to the active application.
	    return (mDisplay != null &&
		    this == mDisplay.getUnsafeCurrent() &&
		    getDangerViewNoRebuild() != null &&
		    getDangerViewNoRebuild().isVisible() &&
		    WindowManager.isApplicationActive(Application.getCurrentApp()));
	}
    }

    //----------------------------------------------------------------
    // CommandListener
    //----------------------------------------------------------------

    public void addCommand(Command cmd)
    {
	if (cmd == null)
	    throw new NullPointerException();

	synchronized (getDisplayLock()) {
	    // The screen is refreshed only when the insert helper returns a non-negative index.
	    if (VectorUtils.insertUniqueSorted
		(mCommands, cmd, Command.COMPARATOR) >= 0)
		displayableChanged();
	}
    }

    public void removeCommand(Command cmd)
    {
	synchronized (getDisplayLock()) {
	    // A null command is ignored here, unlike addCommand, which throws.
	    if (cmd != null &&
		VectorUtils.eqRemoveElement(mCommands, cmd) >= 0)
		displayableChanged();
	}
    }

    public void setCommandListener(CommandListener l)
    {
	synchronized (getDisplayLock()) {
	    // No refresh is needed because the listener is not part of the menu.
	    mCommandListener = l;
	}
    }

    //----------------------------------------------------------------
    // getWidth/getHeight
    //----------------------------------------------------------------

    public int getWidth()
    {
	synchronized (getDisplayLock()) {
	    // Width ignores full-screen mode, while height depends on it.
	    return Display.getWidth(mDisplay);
	}
    }

    public int getHeight()
    {
	synchronized (getDisplayLock()) {
	    return Display.getHeight(mDisplay, mFullScreen);
	}
    }

    //----------------------------------------------------------------
    // sizeChanged
    //----------------------------------------------------------------

    protected void sizeChanged(int w, int h)
    {
	// Default does nothing
    }

    final void maybeSizeChanged()
    {
	// Calls sizeChanged only when the size differs from the last one reported; Display calls this
	// each time the view is newly attached.
	int newWidth = getWidth();
	int newHeight = getHeight();
	if (mLastWidth != newWidth || mLastHeight != newHeight) {
	    mLastWidth = newWidth;
	    mLastHeight = newHeight;
	    sizeChanged(newWidth, newHeight);
	}
    }

    //----------------------------------------------------------------
    // Internal operations
    //----------------------------------------------------------------

    final void setDisplay(Display display)
    {
	mDisplay = display;
    }

    void displayableChanged()
    {
	if (mDisplay != null)
	    mDisplay.displayableChanged(this);
    }

    void addCommandsToMenu(Menu menu)
    {
	addCommandsToMenu(menu, mCommands);
    }

    final void addCommandsToMenu(Menu menu, Vector commands)
    {
	// Only the first command of each kind gets a shortcut
	boolean backAllocated = false;
	boolean cancelAllocated = false;
	boolean xAllocated = false;
	boolean pAllocated = false;
	MenuItem mi;
	int size = commands.size();
	for (int i = 0; i < size; i++) {
	    Command cmd = (Command) commands.elementAt(i);

	    String bestLabel = cmd.getBestLabel();
	    // The Command is the item's argument and mListener its target; receiveEvent expects the
	    // Command back in e.argument.
	    mi = menu.addItem(bestLabel, cmd.getCommandType(), 0, cmd,
			      mListener);
	    // An empty label hides the item but keeps its shortcut working.
	    if (bestLabel.length() == 0) {
		mi.hide();
		mi.setHandleShortcutWhenInvisible(true);
	    }
	    // BACK and OK share one shortcut and CANCEL and STOP another; because the list is sorted,
	    // the first such command in COMPARATOR order gets it.
	    switch (cmd.getCommandType()) {
	    case Command.BACK:
	    case Command.OK:
		if (!backAllocated) {
		    mi.setShortcut((char) 2);
		    backAllocated = true;
		}
		break;

	    case Command.CANCEL:
	    case Command.STOP:
		if (!cancelAllocated) {
		    mi.setShortcut((char) 16);
		    cancelAllocated = true;
		}
		break;

	    case Command.HELP:
		if (!pAllocated) {
		    mi.setShortcut('P');
		    pAllocated = true;
		}
		break;

	    case Command.EXIT:
		if (!xAllocated) {
		    mi.setShortcut('Q');
		    xAllocated = true;
		}
		break;
	    }
	}
    }

    //----------------------------------------------------------------
    // FullScreen mode
    //----------------------------------------------------------------

    void setFullScreenMode(boolean mode)
    {
	if (mFullScreen != mode) {
	    mFullScreen = mode;
	    // This calls sizeChanged directly and records the size in mLastWidth and mLastHeight, so a
	    // later maybeSizeChanged does not report the same size again.
	    int newWidth = getWidth();
	    int newHeight = getHeight();
	    mLastWidth = newWidth;
	    mLastHeight = newHeight;
	    sizeChanged(newWidth, newHeight);
	    displayableChanged();
	}
    }

    boolean getFullScreenMode()
    { return mFullScreen; }

    //----------------------------------------------------------------
    // Misc
    //----------------------------------------------------------------

    // Override to release resources when this Displayable is
    // replaced on the screen.
    void tearDown()
    {}

    // Override if this Displayable should adjust the menu contents
    // dynamically.
    void adjustActionMenuState(Menu actionMenu)
    {}

    //----------------------------------------------------------------
    // Initialization
    //----------------------------------------------------------------

    private final void init()
    {
	mLastWidth = Integer.MIN_VALUE;
	mLastHeight = Integer.MIN_VALUE;
	mCommands = new Vector();
	// Forwards a command only when attached, shown, a listener is set and the event carries a
	// Command; otherwise it returns false and leaves the event unhandled. commandAction runs while
	// the display lock is held.
	mListener = new Listener() {
	    public boolean receiveEvent(Event e)
	    {
		synchronized (getDisplayLock()) {
		    if (mDisplay != null && getDangerViewNoRebuild() != null &&
			isShown() &&
			mCommandListener != null &&
			e.argument instanceof Command) {
			mCommandListener.commandAction
			    ((Command) e.argument, Displayable.this);
			return true;
		    }
		}
		return false;
	    }
	};
    }

    Displayable()
    {
	init();
    }
}
