/*
 * Shows an IM address as a contact detail whose label names the IM service. Selecting it sends an
 * initiate-contact event to the container, which calls initiateContact; that method either shows
 * an alert or opens a chat, and any exception is only logged.
 */
package danger.internal.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.messaging.IMServices;
import danger.ui.AlertWindow;
import danger.util.DEBUG;
import danger.util.StringUtils;

class ContactDetailIM extends ContactDetail {

	/**
	 * The command is ignored, so every selection or menu item behaves the same.
	 */
	public void initiateContact(int command) {
		try {
			// An empty label shows alert ID_UNLABELED_IM_ADDRESS_ALERT. A label that is not a known
			// IM service shows alert ID_UNSUPPORTED_IM_SERVICE_ALERT. Only a valid label starts a
			// chat.
			if (StringUtils.isEmpty(mLabel)) {
				AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_UNLABELED_IM_ADDRESS_ALERT);
				alert.setMessageFormatText(mContent);
				alert.show();
			} else if (!IMServices.isValidServiceLabel(mLabel)) {
				AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_UNSUPPORTED_IM_SERVICE_ALERT);
				// Unlike the unlabeled case, this alert's message is formatted with both the
				// address and the label.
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
		// The event carries data 0, which the container passes back as the command.
		mSelectionEvent = new Event(container_listener, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 0, 0, this);
    }

}
