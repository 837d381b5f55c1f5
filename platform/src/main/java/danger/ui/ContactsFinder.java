/*
 * Runs prefix searches against the Contacts service and fills a ListSelectMenu with one entry per
 * matching phone number or e-mail address. search sends an IPC query through Registrar and keeps
 * the returned token in mLastToken. The progress and completion Events come back to receiveEvent,
 * which acts only on those whose data matches the current token. On completion,
 * processQueryResults builds the menu items, may append a comma hint, and clears mMenu and the
 * token. mAddressField, mListener and mShowCommaHint are never assigned here but are read while
 * the results are built.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.PhoneUtils;
import danger.system.Strings;
import danger.util.LineBreaker;
import danger.util.StringUtils;
import danger.util.TextFinder;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Tracks at most one query at a time; mLastToken of 0 means none is pending.
 */
class ContactsFinder extends Listener implements TextFinder {
    /**
     * Clears the pending-query token and turns the comma hint off.
     */
    private final void resetState() {
        mLastToken = 0;
        mShowCommaHint = false;
    }


    ContactsFinder() {
        resetState();
    }

    /**
     * Starts an asynchronous contacts query for entries starting with the given key; the
     * results are put into the menu once the query completes. An empty key clears the menu
     * and cancels any pending query.
     */
    public final void search(ListSelectMenu menu, String key) {
        // An empty key takes the else branch and never contacts the service.
        if (key.length() > 0) {

            String[] phoneQueryFields = { "name", "email", "company", "phone" };
            String[] queryFields = { "name", "email", "company" };
            String[] addFields = { "name", "phone", "phone-label" };

            IPCMessage message = new IPCMessage();
            // Keys that could be phone numbers also match the phone field; other keys search only
            // name, e-mail and company.
            if (PhoneUtils.couldBePhoneNumber(key)) {
                message.addItem("queryfields", phoneQueryFields);
            }
            else {
                message.addItem("queryfields", queryFields);
            }

            message.addItem("type", "startswith");
            message.addItem("query", key);
            message.addItem("addfields", addFields);
            message.addItem("nameformat", "first");
            message.addItem("usenickname", "false");
            // Caps each reply at 50 contacts, though one contact can still yield several menu
            // items, one per address.
            message.addItem("maxresults", 50);

            // Cancels the earlier query before sending, so only one is outstanding and its late
            // results cannot reach the menu.
            if (mLastToken != 0) Registrar.cancelMessage(mLastToken);

            mMenu = menu;
            // receiveEvent tells the two Events apart by their kCmd type and checks their data
            // against this token.
            mLastToken = Registrar.sendMessage("Contacts", message,
                    new Event(this, kCmd_QueryComplete), this, new Event(this,
                            kCmd_QueryProgress));

            // Hides the progress window, resets its progress to -1 and restarts mShowProgressTimer
            // with 1000.
            if (mAddressField != null) {
                mAddressField.mProgressWindow.hide();
                mAddressField.mProgressWindow.setProgress(-1);
                mAddressField.mProgressWindow.layout();
                mAddressField.mShowProgressTimer.resetDelay(1000);
            }
        }
        else {
            // Empties the menu at once and drops any pending query.
            menu.updateMenuContents(new MenuItem[0]);
            if (mLastToken != 0) {
                Registrar.cancelMessage(mLastToken);
                mLastToken = 0;
            }

            if (mAddressField != null) {
                mAddressField.mProgressWindow.hide();
                mAddressField.mShowProgressTimer.stop();
            }
        }
    }

    public final boolean receiveEvent(Event e) {
        // The token check discards events from a cancelled or finished query; progress is e.what
        // divided by 1000, e.g. 45000 gives 45.
        if (e.type == kCmd_QueryProgress && e.data == mLastToken) {
            if (mAddressField != null) mAddressField.mProgressWindow.setProgress(e.what / 1000);
            return true;
        }
        else if (e.type == kCmd_QueryComplete && e.data == mLastToken) {
            processQueryResults((IPCMessage) e.argument);
            return true;
        }

        return super.receiveEvent(e);
    }

    /**
     * This method will process the query results message and put one menu item per matching
     * phone number or e-mail address into the menu.
     * 
     * @param input
     *            the message with the results from the query
     */
    private final void processQueryResults(IPCMessage input) {
        // Done first, so the window and timer stop even when the reply has no results array.
        if (mAddressField != null) {
            mAddressField.mProgressWindow.hide();
            mAddressField.mShowProgressTimer.stop();
        }

        IPCMessage[] result = input.findMessageArray("results");
        // With no results array the menu is left unchanged, but mMenu and the token are still
        // cleared below.
        if (result != null) {
            Vector items = new Vector(result.length);
            for (int i = 0; i < result.length; i++) {
                String matchedField = result[i].findString("matched-field");
                // The addresses listed depend on the matched field: an e-mail match lists only
                // e-mails, a phone match only phones, and a name or company match phones then
                // e-mails.
                if (matchedField.equals("email")) {
                    String name = result[i].findString("name");
                    String[] addressArray = result[i].findStringArray("emails");
                    for (int j = 0; j < addressArray.length; j++) {
                        String recipient = formatRecipient(name, addressArray[j], null, false);
                        // E-mail items pass 2 and phone items pass 1 as the third MenuItem
                        // argument, followed by the bare address.
                        MenuItem mi = new MenuItem(recipient, 1,
                                2, addressArray[j], mListener);
                        items.addElement(mi);
                    }
                }
                else if (matchedField.equals("phone")) {
                    String name = result[i].findString("name");
                    String[] addressArray = result[i].findStringArray("phones");
                    // Labels are read at the same index as the phones, so the two arrays must come
                    // back in step and of equal length.
                    String[] labelArray = result[i].findStringArray("phone-labels");
                    for (int j = 0; j < addressArray.length; j++) {
                        String recipient = formatRecipient(name, addressArray[j], labelArray[j],
                                true);
                        MenuItem mi = new MenuItem(recipient, 1,
                                1, addressArray[j], mListener);
                        items.addElement(mi);
                    }
                }
                else {
                    String name = result[i].findString("name");
                    String[] addressArray = result[i].findStringArray("phones");
                    String[] labelArray = result[i].findStringArray("phone-labels");
                    // Checked for null, so a contact with no phones or no e-mails adds nothing for
                    // that list.
                    if (addressArray != null) {
                        for (int j = 0; j < addressArray.length; j++) {
                            String recipient = formatRecipient(name, addressArray[j], labelArray[j],
                                    true);
                            MenuItem mi = new MenuItem(recipient, 1,
                                    1, addressArray[j], mListener);
                            items.addElement(mi);
                        }
                    }

                    addressArray = result[i].findStringArray("emails");
                    if (addressArray != null) {
                        for (int j = 0; j < addressArray.length; j++) {
                            String recipient = formatRecipient(name, addressArray[j], null, false);
                            MenuItem mi = new MenuItem(recipient, 1,
                                    2, addressArray[j], mListener);
                            items.addElement(mi);
                        }
                    }
                }
            }

            // The hint is added only after at least one real match and only when mShowCommaHint is
            // set; mAddressField must then be non-null, because its width is read without a check.
            if (items.size() > 0 && mShowCommaHint) {
                MenuItem mi = new MenuItem();
                mi.makeDivider();
                items.addElement(mi);

                String comma = Strings.get(SystemStrings.ID_PRESS_COMMA_TO_ADD_RECIPIENT);
                // Lines are broken to the field's width less 12, using the system font.
                int wid_avail = mAddressField.getWidth() - 12;
                int y, len = comma.length();
                LineBreaker lb = new LineBreaker(comma, Font.findSystemFont(), wid_avail);

                // Each pass turns the text from x to the next break into one disabled item, so the
                // hint shows as read-only lines below the divider.
                for (int x = 0; x < len; x = lb.nextLineBreak(x)) {
                    y = lb.nextLineBreak(x);
                    String s = comma.substring(x, y);
                    mi = new MenuItem(s);
                    mi.disable();
                    items.addElement(mi);
                }
            }

            mMenu.updateMenuContents(items);
        }

        // null out our references
        mMenu = null;
        // After this, later events for the query fail the match in receiveEvent, and a following
        // empty search has nothing to cancel.
        mLastToken = 0;
    }

    /**
     * An empty name gives the bare address; otherwise name and address go through a resource
     * format, and a phone with a non-empty label uses the three-value format.
     */
    private final String formatRecipient(String name, String address, String label, boolean isPhone) {
        if (StringUtils.isEmpty(name)) {
            return address;
        }
        else {
            if (isPhone) {
                if (!StringUtils.isEmpty(label)) {
                    return StringFormat.fromRsrc(SystemStrings.ID_PHONE_WITH_LABEL_ADDRESS_FORMAT,
                            name, label, address);
                }
                else {
                    return StringFormat.fromRsrc(SystemStrings.ID_PHONE_ADDRESS_FORMAT,
                            name, address);
                }
            }
            else {
                return StringFormat.fromRsrc(SystemStrings.ID_EMAIL_ADDRESS_FORMAT,
                        name, address);
            }
        }
    }

    /**
     * May be null; every use except the comma hint checks for that.
     */
    AddressField mAddressField;
    /**
     * Set only while a query is pending, so results go to the menu of the search that started it.
     */
    private ListSelectMenu mMenu;
    int mLastToken;
    /**
     * Passed to every result MenuItem.
     */
    Listener mListener;
    boolean mShowCommaHint;

    /**
     * Event types that let receiveEvent tell completion from progress.
     */
    static final int kCmd_QueryComplete = 1;
    static final int kCmd_QueryProgress = 2;
}
