/*
 * A dial-number text field with contact type-ahead, backed by a DialTextFinder that the
 * constructor creates and links back to this field. Each text change runs PhoneNumberFormatter and
 * notifies listeners if the formatting changed anything. While the finder's lookup runs, the
 * CMD_SHOW_PROGRESS timer can raise a progress window whose menu holds only the typed number.
 * Picking any menu entry puts its number into the field and forwards the stored selection event.
 * Holding 0 in an empty field enters "+", and a short tap enters 0 when the key is released.
 */
package danger.internal;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.ui.ListSelectProgressWindow;
import danger.ui.MenuItem;
import danger.ui.TypeAheadTextField;
import danger.ui.WindowManager;

public class DialTextField extends TypeAheadTextField {
	ListSelectProgressWindow mProgressWindow;
	Timer mShowProgressTimer;

	static final int CMD_LIST_ITEM_SELECT = 1000;
	static final int CMD_SHOW_PROGRESS = 3;
	static final int CMD_REFORMAT_TEXT = 4;

	private Event mSelectedEvent;
	/**
	 * False only between a '0' press on an empty field and its hold; eventKeyUp reads it to decide
	 * whether the deferred press still has to be delivered.
	 */
	private boolean mZeroKeyHandled;
	
	// When set, phone number formatting is written into the text itself
	private boolean mDashesAreReallyInTheBuffer;
	
	public void setSelectedEvent(Event event)
	{
		mSelectedEvent = event;
	}
	
	public void triggerMenuSelection()
	{
		mMenu.select();
	}
	
	public boolean hasDialableSelection()
	{
		if (length() != 0)
			return true;
		else
			return false;
	}
	
	public void setDashesAreReallyInTheBuffer(boolean whether)
	{
		mDashesAreReallyInTheBuffer = whether;
	}
	
	/** Sets whether or not the dial & text find menu shows a comma hint.
	 */
	public void setShowCommaHint(boolean showHint)
	{
		((DialTextFinder)mTextFinder).setShowCommaHint(showHint);
	}

	public boolean receiveEvent(Event event) {
		switch (event.type) {
			case EventType.EVENT_TIMER:
				// Only the progress command acts, and only if this field's window is in front and
				// focused; every timer event is consumed regardless.
				if (event.data == CMD_SHOW_PROGRESS) {
					if (WindowManager.getFrontWindow(Application.getCurrentApp()) == getWindow() && isFocused()) {
						// While waiting, the menu holds just the typed key filtered for dialing,
						// or nothing if filtering leaves it empty.
						String s = PhoneUtils.filterStringForDial(((DialTextFinder)mTextFinder).getCurrentKey());
						if (s.length() > 0) {
							MenuItem l[] = new MenuItem[1];
							l[0] = new MenuItem(s, CMD_LIST_ITEM_SELECT, 0, s, this);
							mMenu.updateMenuContents(l);
						} else
							mMenu.updateMenuContents(new MenuItem[0]);
						mProgressWindow.show();
					}
				} 
				return true;
			// Menu items built here and in DialTextFinder use this command, with the number to
			// dial as the event argument.
			case CMD_LIST_ITEM_SELECT:
				setText((java.lang.String)(event.argument));
				if (mSelectedEvent != null) {
					// A new Event is built from the stored one on each selection.
					sendEventToWindow(new Event(mSelectedEvent));
				}
					
				return true;
		}
		return super.receiveEvent(event);
	}

	private final void reformat()
	{
		// reformat returns whether the text was altered, and only then are listeners notified.
		if (PhoneNumberFormatter.reformat(this, mDashesAreReallyInTheBuffer))
			sendEvent();
	}
	
	public boolean eventKeyHeld(char key, Event event)
	{
		// A held '0' on an empty field becomes "+". The flag then stops eventKeyUp from also
		// delivering the deferred 0, and the field is no longer empty by then anyway.
		if (key == '0' && toString().length() == 0) {
			mZeroKeyHandled = true;
			setText("+");
			return true;
		} else
			return super.eventKeyHeld(key, event);
	}
	
	public boolean eventKeyUp(char key, Event event)
	{
		// A released '0' that was never held: the press swallowed by eventKeyDown is handed to the
		// superclass now.
		if (key == '0' && toString().length() == 0 && !mZeroKeyHandled)
			return super.eventKeyDown(key, event);
		return super.eventKeyUp(key, event);
	}

	public boolean eventKeyDown(char key, Event event)
	{
		// A '0' in an empty field is held back until it is known to be a tap or a hold. Any other
		// key marks the zero case as handled.
		if (key == '0' && toString().length() == 0) {
			mZeroKeyHandled = false;
			return true;
		} else {
			mZeroKeyHandled = true;
			return super.eventKeyDown(key, event);
		}
	}

	public void hideMenu() {
		super.hideMenu();
		// A nonzero token means a contacts query is still outstanding.
		if (((DialTextFinder)mTextFinder).mLastToken != 0) {
			// If we're currently looking up something, then blow
			// it away now;  we'll be starting a new search when
			// the menu is shown again
			Registrar.cancelMessage(((DialTextFinder)mTextFinder).mLastToken);
			((DialTextFinder)mTextFinder).mLastToken = 0;
			mProgressWindow.hide();
			mShowProgressTimer.stop();
		}
	}
	
	protected void afterTextChanged() {
		reformat();
		super.afterTextChanged();
	}

	private final void initialize() {
		mProgressWindow = new ListSelectProgressWindow(this, ResourceDatabase.getSysString(SystemStrings.ID_SEARCHING_ADDRESS_BOOK));
		// The finder restarts this countdown with resetDelay on every search and stops it on
		// completion, so the progress window shows only for a lookup still unfinished after the
		// delay.
		mShowProgressTimer = new Timer(1000, false, this, CMD_SHOW_PROGRESS, null);
		mDashesAreReallyInTheBuffer = true;
	}

	public DialTextField() {
		// The finder's search returns early until the back reference below is set.
		super(new DialTextFinder());
		initialize();
		((DialTextFinder)mTextFinder).mTextField = this;
	}
}
