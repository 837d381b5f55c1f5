/*
 * Completes dial input by sending a "startswith" query to the Contacts service through Registrar,
 * matching name, company or phone, and asking for phone numbers and labels. mLastToken holds the
 * one outstanding request. Each new search cancels the previous one, and replies carrying another
 * token are passed to the superclass. On completion it fills the remembered menu with the typed
 * number, the contacts' numbers and an optional wrapped hint. It also drives the owning
 * DialTextField's progress window and timer, and DialTextField.hideMenu reads and clears the same
 * token.
 */
package danger.internal;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.ui.Font;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.LineBreaker;
import danger.util.TextFinder;

import java.util.Vector;

/** Fills the dial menu with phone numbers of contacts matching the typed text.
 */
class DialTextFinder extends Listener implements TextFinder {
	/**
	 * Set by the DialTextField constructor; search does nothing while it is null.
	 */
	DialTextField mTextField;

	/**
	 * Zero means no request is pending.
	 */
	int mLastToken;

	private final static int CMD_QUERY_COMPLETE = 1001;
	private final static int CMD_QUERY_PROGRESS = 1002;

	private ListSelectMenu mMenu;
	private String mCurrentKey;
	
	private boolean mShowCommaHint;
	
	/** The current key used to search records.
	 */
	String getCurrentKey() {
		return mCurrentKey;
	}
	
	/** Sets whether or not the dial & text find menu shows a comma hint.
	 */
	public void setShowCommaHint(boolean showHint)
	{
		mShowCommaHint = showHint;
	}

	/** Start an asynchronous search of the Contacts database for all
	 * the entries whose name, company or phone starts with the supplied
	 * string.  Further processing happens when the query completes.
	 */
	public void search(ListSelectMenu menu, String inKey) {
		if (mTextField == null) return;
		mCurrentKey = inKey;
		if (inKey.length() > 0) {
			String[] addFields = { "phone", "phone-label" };
			String[] phoneqfields = { "name", "company", "phone" };
			IPCMessage msg = new IPCMessage();
			msg.addItem("type", "startswith");
			msg.addItem("queryfields", phoneqfields);
			msg.addItem("query", inKey);
			msg.addItem("addfields", addFields);
			// Cancelling first means only the newest query's replies are matched against the
			// token.
			if (mLastToken != 0)
				Registrar.cancelMessage(mLastToken);
			mMenu = menu;
			// The menu is kept until the completion event arrives.
			mLastToken = Registrar.sendMessage("Contacts", msg, new Event(this, CMD_QUERY_COMPLETE), this, new Event(this, CMD_QUERY_PROGRESS));
			if (mTextField != null) {
				mTextField.mProgressWindow.hide();
				// The window is hidden and reset, and the show timer restarts its full delay for
				// this query.
				mTextField.mProgressWindow.setProgress(-1);
				mTextField.mProgressWindow.layout();
				mTextField.mShowProgressTimer.resetDelay(1000);
			}
		} else {
			// An empty key starts no query and drops any pending one.
			if (mLastToken != 0) {
				Registrar.cancelMessage(mLastToken);
				mLastToken = 0;
			}
			if (mTextField != null) {
				mTextField.mProgressWindow.hide();
				mTextField.mShowProgressTimer.stop();
			}
		}
	}

	public boolean receiveEvent(Event ev) {
		if (ev.type == CMD_QUERY_PROGRESS && ev.data == mLastToken) {
			if (mTextField != null)
				mTextField.mProgressWindow.setProgress(ev.what / 1000);
			return true;
		} else if (ev.type == CMD_QUERY_COMPLETE && ev.data == mLastToken) {
			boolean emittedDividerWithNames = false;
			Vector v = new Vector();
			if (mTextField != null) {
				mTextField.mProgressWindow.hide();
				mTextField.mShowProgressTimer.stop();
			}
			IPCMessage msg = (IPCMessage)ev.argument;
			IPCMessage[] items = msg.findMessageArray("results");
			if (items != null) {
				// The first entry is the query filtered for dialing, omitted if that leaves
				// nothing.
				String s = PhoneUtils.filterStringForDial(msg.findString("query"));
				if (s.length() > 0)
					v.addElement(new MenuItem(s, DialTextField.CMD_LIST_ITEM_SELECT, 0, s, mTextField));
				for (int i = 0; i < items.length; ++i) {
					String name = items[i].findString("name");
					String phones[] = items[i].findStringArray("phones");
					if (phones != null) {
						String labels[] = items[i].findStringArray("phone-labels");
						if (labels != null) {
							// One divider goes before the first contact that has any phones, not
							// one per contact.
							if (phones.length > 0 && !emittedDividerWithNames) {
								emittedDividerWithNames = true;
								v.addElement(MenuItem.newDivider());
							}
							// labels[j] is read for every phone, so each contact's label array is
							// expected to match its phones one for one.
							for (int j = 0; j < phones.length; j++) {
								// With name "Ann", label "work" and phone "555", the text is
								// "Ann:work (555)", or "Ann (555)" with no label. The argument is
								// always just the number.
								if (labels[j] == null)
									v.addElement(new MenuItem(name + " (" + phones[j] + ')', DialTextField.CMD_LIST_ITEM_SELECT, 0, phones[j], mTextField));
								else
									v.addElement(new MenuItem(name + ':' + labels[j] + " (" + phones[j] + ')', DialTextField.CMD_LIST_ITEM_SELECT, 0, phones[j], mTextField));
							}
						}
					}
				}
			}
			if (mShowCommaHint) {
				v.addElement(MenuItem.newDivider());
				String hintText = ResourceDatabase.getSysString(SystemStrings.ID_PRESS_COMMA_TO_ADD_RECIPIENT);
				// Hint lines are wrapped to 12 less than the field's width in the system font.
				int hintWidth = mTextField.getWidth() - 12;
				int hintLength = hintText.length();
				LineBreaker lb = new LineBreaker(hintText, Font.findSystemFont(), hintWidth);
				// Each pass cuts the text from pos to the next line break and adds it as one
				// disabled line, until the whole hint is used.
				for (int pos = 0; pos < hintLength; ) {
					int n = lb.nextLineBreak(pos);
					String s = hintText.substring(pos, n);
					MenuItem item = new MenuItem(s);
					item.disable();
					v.addElement(item);
					pos = n;
				}
			}
			mMenu.updateMenuContents(v);
			mTextField.sendEvent();
			// Clearing the menu and token ends this request, so later events for it fall through.
			mMenu = null;
			mLastToken = 0;
			return true;
		}
		return super.receiveEvent(ev);
	}
	
	private final void initialize()
	{
		// The hint is shown unless setShowCommaHint turns it off.
		mShowCommaHint = true;
	}

	DialTextFinder() {
		initialize();
		mLastToken = 0;
	}
}
