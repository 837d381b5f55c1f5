package danger.internal.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceEvents;
import danger.net.URL;
import danger.net.URLException;
import danger.util.DEBUG;
import danger.util.StringUtils;

class ContactDetailURL extends ContactDetail {

	/**
	 * The URL opened on selection; it stays null when the contact data was null or empty.
	 */
	private String mURL;

	public void initiateContact(int command) {
		// Nothing opens when no URL was stored; failures from gotoURL are only logged.
		if (StringUtils.isEmpty(mURL)) {
			return;
		}
		try {
			URL.gotoURL(mURL);
		}
		catch (URLException e) {
			DEBUG.p("Exception in URL.gotoURL: " + e);
			e.printStackTrace();
		}
	}

    public ContactDetailURL(LabeledContactData obj, Listener container_listener) {
		String label = extractLabel(obj);
        setLabel(label);
        setIcon(getIconForLabel(label));
        String data = obj.mData;
        String urlstr = data;
        if (data!=null && data.length()>0) {
	        // start with http://...
	        if (data.regionMatches(true, 0, "http://", 0, 7)) {
	        	urlstr = data;
	        	data = data.substring(7, data.length());
	        } else if (!data.regionMatches(true, 0, "https://", 0, 8)) {
	        	urlstr = "http://" + data;
	        }
	        setContent(data);
	        mURL = urlstr;
	        
	        mSelectionEvent = new Event(container_listener, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 0, 0, this);
		}
    }

}
