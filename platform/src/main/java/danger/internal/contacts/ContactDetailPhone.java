/*
 * Shows one phone number as a contact detail row, with a menu of actions. The constructor shows
 * the favorite icon for a favorite number and otherwise an icon chosen from the label, and stores
 * the formatted number as content. Each menu item carries its command as event data: 0 to call, 1
 * for SMS, and 2 for MMS, which is added only when an "mms" provider is registered. The container
 * view passes that data to initiateContact, which sends the matching IPC message to the telephone,
 * SMS or mms provider.
 */
package danger.internal.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceEvents;
import danger.internal.PhoneNumberFormatter;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.util.DEBUG;

class ContactDetailPhone extends ContactDetail {
    
    protected boolean sendButtonActivates() {
        return true;
    }
    
	public void initiateContact(int command) {
		try {
			IPCMessage parms = new IPCMessage();
			// A command other than 0, 1 or 2 sends nothing.
			switch (command) {
				case 0: // call
					parms.addItem("action", "dial");
					parms.addItem("number", mContent);
					Registrar.sendMessage("telephone", parms, null);
					break;
				case 1: // SMS
					parms.addItem("action", "send");
					parms.addItem("to", mContent);
					Registrar.sendMessage("SMS", parms, null);
					break;
				case 2: // MMS
					// The mms provider takes its recipients as a string array, so the single
					// number is wrapped in one.
					String toarray[] = new String[1];
					toarray[0] = mContent;
					parms.addItem("to", toarray);
					Registrar.sendMessage("mms", parms, null);
					break;
			}
		}
	    catch (Throwable tr) {
			DEBUG.p("Exception trying to Call/SMS/MMS: " + tr);
	        tr.printStackTrace();
	    }
    }

    public ContactDetailPhone(LabeledPhoneData obj, Listener container_listener) {
        Bitmap icon;
        String label = extractLabel(obj);
        if (obj.mIsFavorite)
            icon = sIcon_Favorite;
        else
            icon = getIconForLabel(label);
        setLabel(label);
        setIcon(icon);
        setContent(PhoneNumberFormatter.formatPhoneNumber(obj.mPhoneNumber));
        // Both numeric fields of this event are 0, so plain selection of the row reaches
        // initiateContact as command 0 and places a call.
        mSelectionEvent = new Event(container_listener, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 0, 0, this);

		Menu m = new Menu(mContent, true);
		MenuItem item;
		item = new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_SEND_CALL), ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 0, this, container_listener);
		m.addItem(item);
		item = new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_SEND_SMS), ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 1, this, container_listener);
		m.addItem(item);
		// The picture-message item appears only when an "mms" provider is registered.
		if (Registrar.getProvider("mms") != null) {
			item = new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_SEND_PICTURE), ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 2, this, container_listener);
			m.addItem(item);
		}
		mMenu = m;
    }

}
