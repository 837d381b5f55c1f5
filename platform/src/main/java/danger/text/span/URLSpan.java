package danger.text.span;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.IPCRegistryRecord;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.helpers.AddToContactsHelper;
import danger.parsing.Mailto;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.URLHelper;
import danger.util.format.StringFormat;

import java.net.MalformedURLException;
import java.util.Hashtable;

/** A clickable span that represents a URL */
public class URLSpan implements ModifierClickableSpan, OverlaySpan {
    private String mURL;
    public static final Class URL_SPAN_TYPE = createURLSpanType();

    private static final String URL_PROTOCOL_PHONE = "phone:";
    private static final String URL_PROTOCOL_EMAIL = "mailto:";
    private static final String URL_PROTOCOL_SMS = "sms:";
    private static final String URL_PROTOCOL_MMS = "mms:";

    public URLSpan(String url) {
	mURL = url;
    }
    
    /**
       This method handles clicks that occur in the text on the URL.  It returns true if the
       click on the span was in any way handled (thus the event does not need to be passed
       on to other areas for handling), and false if the click was not handled.
     */
    public boolean click(Spanned buf) {
	return click(buf, null);
    }

    /**
       This method handles modifier clicks on the span.
     */
    public boolean click(Spanned buf, Event e) {
	if (buf instanceof Anchored) {
	    // Inside an anchored buffer, "#name" jumps to the anchor instead of opening a URL.
	    if (mURL.startsWith("#")) {
		return ((Anchored) buf).moveToAnchor(mURL.substring(1));
	    }
	}

	return gotoURL(mURL, e);
    }

    /** Method to go to a particular URL */
    private final boolean gotoURL(String URL, Event e) {
	try {
	    // A plain click or a null event opens the URL directly.
	    if (e != null && e.modifierIsActive (EventType.EVENT_MODIFIER_ALT)) {
		URLHelper.gotoURLInBackground (URL);
	    } else {
		URLHelper.gotoURL (URL);
	    }
	} catch (MalformedURLException ue) {
	    ue.printStackTrace();
	    AlertWindow aw = ResourceDatabase.getSysAlert (ResourceIDs.ID_LINK_FOLLOW_FAILED); // Invalid URL:
	    aw.setMessageFormatText(URL);
	    aw.show();

	}

	// This returns true even for a malformed URL, because the alert counts as handling the click.
	return true;
    }

    /**
       Underlines the span.
     */
    public void overlay(Pen p, int left, int width, int top, int baseline, int bottom, Object[] allSpans) {
	int i, n; 
	int oldColor = p.getColor();
	
	boolean hasBitmap = false;
	/*
	  If the span has a non-null valued ColorSpan associated,
	  use that color for the overlay.
	*/
	int newColor = 0xff;
	if (allSpans != null) {
	    for (i = 0, n = allSpans.length; i < n; i++) {
		if (allSpans[i] instanceof ColorSpan) {
		    ColorSpan cs = (ColorSpan) allSpans[i];
		    if (cs.hasForeground()) {
			newColor = cs.getForeground();
		    }
		}

		if (allSpans[i] instanceof BitmapSpan) {
		    /*
		      In order to make sure that the link does not
		      overlay the bitmap itself, we make sure and
		      outline it, rather than overlaying it.
		    */
		    hasBitmap = true;
		}
	    }
	}

	p.setColor(newColor);

	if (hasBitmap) {
	    // The -1 keeps the outline inside the cell, from left..left+width-1 and top..bottom-1.
	    p.drawRect(left, top, left+width-1, bottom-1);
	} else {
	  p.drawLine(left, baseline + 1,
		       left + width - 1, baseline + 1);
	}

	// The pen's colour is restored so later drawing with the same pen is unaffected.
	p.setColor(oldColor);
    }

    static Class cachedURLSpanType; // this is set up in URLSpan

    /** Looks up the array class of this type once and caches it */
    private static Class createURLSpanType() {
	Class c = cachedURLSpanType;
	if (c == null) {
	    c = loadClass("[Ldanger.text.span.URLSpan;", false);
	    cachedURLSpanType = c;
	}
	return c;
    }

    /** a helper for creating classes from strings */
    static Class loadClass(String className, boolean returnArray) {
	try {
	    Class c = Class.forName(className);
	    if (!returnArray) {
		c = c.getComponentType();
	    }
	    return c;
	} catch (ClassNotFoundException ncdfe) {
	    throw new NoClassDefFoundError(ncdfe.getMessage());
	}
    }

    /**
       Get the url of this span.
    */
    public String getURL() {
        return mURL;
    }

    
    /**
       Gets a context menu for this span.
     */
    public Menu getContextMenu(Spanned buf) {
	Listener l = new Handler(this);
	String URL = getURL();
	// MMS items are offered only when an "mms" provider is registered.
	boolean mms_installed = (Registrar.getProvider("mms") != null);
	String protocol = URLHelper.getProtocol(URL);

	// This keeps everything after the first colon, e.g. "sms:123" gives "123".
	String address = stripProtocol(URL);
	
	int contextID;
	// The constants include the colon, so these match only when the protocol returned also does.
	if (protocol.equals(URL_PROTOCOL_PHONE)) {
	    contextID = ResourceIDs.ID_LINK_PHONE_CONTEXT_MENU;
	} else if (protocol.equals(URL_PROTOCOL_EMAIL)) {
	    contextID = ResourceIDs.ID_LINK_EMAIL_CONTEXT_MENU;
	} else {
	    contextID = ResourceIDs.ID_LINK_URL_CONTEXT_MENU;
	}

	Menu m = ResourceDatabase.getSystemResources().getMenu (contextID);

	MenuItem mi;

	/* ALL ITEMS */
	
	setArg(l, m, ResourceIDs.ID_LINK_CONTEXT_OPEN, buf); // Open in Browser

	/* Options that don't quite fit the if else structure */
	
        setArg(l, m, ResourceIDs.ID_LINK_CONTEXT_COPY, buf); // Copy Link

	if (contextID == ResourceIDs.ID_LINK_PHONE_CONTEXT_MENU) { // Phone Context Menu
	    /* Send SMS */
	    setArg(l, m, ResourceIDs.ID_LINK_CONTEXT_OPEN_AS_SMS, URL_PROTOCOL_SMS + address); 
	    
	    /* Send MMS or remove menu item thereof */
	    if (mms_installed == true) {
		setArg(l, m, ResourceIDs.ID_LINK_CONTEXT_OPEN_AS_MMS, URL_PROTOCOL_MMS + address);
	    } else {
		m.removeItemWithID (ResourceIDs.ID_LINK_CONTEXT_OPEN_AS_MMS);
	    }

	    /* Add to Contacts */
	    setArg (l, m, ResourceIDs.ID_LINK_CONTEXT_PHONE_LINK_ADD_CONTACT, address);
	    
	} else if (contextID == ResourceIDs.ID_LINK_EMAIL_CONTEXT_MENU) { // Email Context Menu
	    /* Send MMS or remove menu item thereof */
	    if (mms_installed == true) {
		setArg(l, m, ResourceIDs.ID_LINK_CONTEXT_OPEN_AS_MMS, URL_PROTOCOL_MMS + address);
	    } else {
		m.removeItemWithID (ResourceIDs.ID_LINK_CONTEXT_OPEN_AS_MMS);
	    }

	    /* Addresses in the mailto URL */
	    Hashtable parse = Mailto.parse(URL);
	    // A header missing from the URL gives null. For each address entry, index 1 is used as the
	    // address.
	    String toAddrs[][] = (String[][]) parse.get("to");
	    String ccAddrs[][] = (String[][]) parse.get("cc");
	    String bccAddrs[][] = (String[][]) parse.get("bcc");

	    int nData = 0;
	    if (toAddrs != null) {
		nData += toAddrs.length;
	    }

	    if (ccAddrs != null) {
		nData += ccAddrs.length;
	    }

	    if (bccAddrs != null) {
		nData += bccAddrs.length;
	    }

	    String addresses[][][] = {
		toAddrs,
		ccAddrs,
		bccAddrs,
	    };

	    setArg(l, m, ResourceIDs.ID_LINK_CONTEXT_MAILTO_LINK_ADD_CONTACT, URL);

	    // With no address, the add-to-contacts item stays in the menu but is disabled.
	    if (nData == 0) { // No addresses
		m.enableItemWithID (ResourceIDs.ID_LINK_CONTEXT_MAILTO_LINK_ADD_CONTACT, false);
	    } else if (nData == 1) { // Copy the single address
		// buf is the fallback, and copyLink treats a Spanned argument as "copy the whole URL".
		Object firstPerson = buf;

		if (toAddrs != null && toAddrs.length > 0) {
		    firstPerson = toAddrs[0][1];
		} else if (ccAddrs != null && ccAddrs.length > 0) {
		    firstPerson = ccAddrs[0][1];
		} else if (bccAddrs != null && bccAddrs.length > 0) {
		    firstPerson = bccAddrs[0][1];
		}
		setArg(l, m, ResourceIDs.ID_LINK_CONTEXT_COPY, firstPerson);
	    } else { // Copy Link submenu with each address
		// With several addresses, Copy Link gets a submenu with one item per address, and each
		// item carries that address as its argument.
		Menu mailto_to = new Menu ("");
		for (int i = 0; i < addresses.length; i++) {
		   String addrs[][] = addresses[i];

		   if (addrs == null) continue;
		   
		   for (int j = 0; j < addrs.length; j++) {
		       Menu item_submenu = mailto_to;
		       item_submenu.addItem (addrs[j][1], EventType.EVENT_COPY_LINK, 0, addrs[j][1], l);
		   }
		}

		MenuItem item = m.getItemWithID (ResourceIDs.ID_LINK_CONTEXT_COPY);
		item.addSubMenu (mailto_to);
	    }
	}

	if (contextID == ResourceIDs.ID_LINK_URL_CONTEXT_MENU) { // Generic URL Context Menu
	    /* Send to via ... */
	    mi = m.getItemWithID (ResourceIDs.ID_LINK_CONTEXT_SEND);
	    IPCRegistryRecord mails[] = Registrar.getProviderList ("send-via");

	    if (mails.length != 1) { // Submenu w/ or w/o 0 items
		Menu send_via = new Menu ("");
		for (int i = 0; i < mails.length; i++) {
		    MenuItem item = new MenuItem(StringFormat.fromRsrc (ResourceIDs.ID_LINK_SEND_VIA,
									mails[i].getMenuItemName()),
						 EventType.EVENT_SEND_LINK,
						 0,
						 mails[i],
						 l);
		    item.setIcon (mails[i].getMenuItemIcon());
		    send_via.addItem (item);
		}

		mi.addSubMenu (send_via);
	    } else { // just one item
		setArg(l, m, ResourceIDs.ID_LINK_CONTEXT_SEND, mails[0]);
		mi.setTitle (StringFormat.fromRsrc (ResourceIDs.ID_LINK_SEND_URL_VIA, mails[0].getMenuItemName ()));
		mi.setIcon (mails[0].getMenuItemIcon());
	    }

	    /* Bookmark Page */
	    String namedURL[] = new String[] {
		getFriendlyName(buf, URL),
		URL,
	    };
	    // The handler reads namedURL[0] as the title and namedURL[1] as the URL.
	    setArg(l, m, ResourceIDs.ID_LINK_CONTEXT_ADD, namedURL);
	}

	return m;
    }

    /** Set the argument of a menu item */
    private final void setArg(Listener l, Menu m, int id, Object arg) {
	MenuItem mi = m.getItemWithID (id);
	Event e = mi.getEvent();
	e.argument = arg;
	// The item's event is rebuilt with the new argument, keeping its type, what and data.
	mi.setEvent (l, e.type, e.what, e.data, e.argument);
    }

    /** Copy a link to the pasteboard.  arg is url string or spanned string */
    private final void copyLink(Event e) {
	String url = "";
	// A String argument is copied as given. An argument of any other type leaves url empty, so
	// nothing is copied.
	if (e.argument instanceof Spanned) {
	    url = mURL;
	} else if (e.argument instanceof String) {
	    url = (String) e.argument;
	}

	String protocol = URLHelper.getProtocol (url);
	// Phone links are copied without the protocol.
	if (protocol.equals (URL_PROTOCOL_PHONE)) {
	    url = stripProtocol (url);
	}

	if (!StringUtils.isEmpty (url)) {
	    Pasteboard.setString (url);
	}
    }

    private static final String stripProtocol (String url) {
	int colon = url.indexOf (':');
	// A string with no colon is returned unchanged.
	return (colon == -1) ? url : url.substring (colon + 1);
    }

    /**
       Get a friendlier name that represents a url: the text under the span,
       or an empty string if that text is the url itself.
    */
    private final String getFriendlyName (Spanned buf, String url) {
	int start = buf.getSpanStart (this);
	int end = buf.getSpanEnd (this);
	String name = StringUtils.substring (buf, start, end);

	// The comparison ignores the fragment, so a name that differs from the URL only there still
	// counts as the URL.
	if (URLHelper.equalURLNoFragment (url, name)) {
	    return "";
	}
	
	return name;
    }

    /** This class handles contextual menu related callbacks */
    private static class Handler extends Listener {
	final URLSpan owner;

	public boolean receiveEvent (Event e) {
	    switch (e.type) {
	    case EventType.EVENT_OPEN_LINK: // Go to URL
		Object arg = e.argument;
		// A Spanned argument goes through click(), so "#" anchors still work from the menu.
		if (arg instanceof Spanned) {
		    return owner.click ((Spanned) arg);
		} else if (arg instanceof String) {
		    return owner.gotoURL ((String) arg, null);
		}

		return false;
	    case EventType.EVENT_COPY_LINK: // Copy Link
		owner.copyLink (e);
		return true;
	    case EventType.EVENT_SEND_LINK: // Send to ...
		IPCMessage send = new IPCMessage ();
		send.addItem ("action", "send");
		send.addItem ("body", owner.mURL);
		// The argument is the provider record attached when the send-via item was built.
		Registrar.sendMessage ((IPCRegistryRecord) e.argument, send, null);
		return true;
	    case EventType.EVENT_ADD_LINK: // Bookmark
		IPCMessage bookmark = new IPCMessage ();
		String namedURL[] = (String[]) e.argument;
		bookmark.addItem ("action", "add");
		bookmark.addItem ("title", namedURL[0]);
		bookmark.addItem ("url", namedURL[1]);
		Registrar.sendMessage ("bookmarks", bookmark, null);
		return true;
	    case EventType.EVENT_MAILTO_LINK_ADD_CONTACT: // Add to Contacts (Email)
		Mailto.addToContactsFrom ((String) e.argument).show();
		return true;
	    case EventType.EVENT_PHONE_LINK_ADD_CONTACT: // Add to Contacts (Phone)
		AddToContactsHelper ah = AddToContactsHelper.newPhoneInterface (1);
		ah.setPhone (0, (String) e.argument);
		ah.show();
		return true;
	    } 

	    // Event types not handled here go to the base Listener.
	    return super.receiveEvent (e);
	}

	private Handler(URLSpan owner) {
	    this.owner = owner;
	}
    }
}
