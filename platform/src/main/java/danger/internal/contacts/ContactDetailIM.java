package danger.internal.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.messaging.IMServices;
import danger.ui.AlertWindow;
import danger.util.DEBUG;
import danger.util.StringUtils;

class ContactDetailIM extends ContactDetail {

	public void initiateContact(int command) {
		try {
			// An empty label shows alert -8168. A label that is not a known IM service shows alert
			// -8169. Only a valid label starts a chat.
			if (StringUtils.isEmpty(mLabel)) {
				AlertWindow alert = ResourceDatabase.getSysAlert(-8168);
				alert.setMessageFormatText(mContent);
				alert.show();
			} else if (!IMServices.isValidServiceLabel(mLabel)) {
				AlertWindow alert = ResourceDatabase.getSysAlert(-8169);
				alert.setMessageFormatText(mContent, mLabel);
				alert.show();
			} else {
				IMServices.chat(mContent, null, mLabel);
			}
		}
		catch (Exception e) {
			DEBUG.p("Exception in IMServices.chat: " + e);
			e.printStackTrace();
		}
	}

    public ContactDetailIM(LabeledContactData obj, Listener container_listener) {
		String label = extractLabel(obj);
        setLabel(label);
        setIcon(getIconForLabel(label));
        setContent(obj.mData);
		mSelectionEvent = new Event(container_listener, -40084, 0, 0, this);
    }

}
