/*
 * Shows one email address as a contact detail row. The constructor sets the label, an icon chosen
 * from the label, the address as content, and a selection event for the container listener. When
 * that event comes back, initiateContact asks the "Email" provider over IPC to start a message to
 * the address, and it logs any exception without rethrowing it.
 */
package danger.internal.contacts;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceEvents;
import danger.ui.Bitmap;
import danger.util.DEBUG;

class ContactDetailEmail extends ContactDetail {

    Bitmap getIcon() {
        return sIcon_Email;
    }
    
	public void initiateContact(int command) {
		try {
			IPCMessage parms = new IPCMessage();
			parms.addItem("action", "send");
			parms.addItem("to", mContent);
			Registrar.sendMessage("Email", parms, null);
		}
		catch (Exception e) {
			DEBUG.p("Exception trying to send email: " + e);
			e.printStackTrace();
		}
	}

    public ContactDetailEmail(LabeledContactData obj, Listener container_listener) {
		String label = extractLabel(obj);
        setLabel(label);
        setIcon(getIconForLabel(label));
        setContent(obj.mData);
		mSelectionEvent = new Event(container_listener, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 0, 0, this);
    }

}
