package danger.app;

import danger.ui.Bitmap;

/** This class is used to pass information about IPC services around
*/
public final class IPCRegistryRecord {
    /**
     * Delegates to app, so a record without an app throws NullPointerException.
     */
    public final Bundle getBundle(){ return app.getBundle(); }
    /** returns the service's priority.
     */
    public final int getPriority(){ return priority;}
    /**
     * Fields are package-private; outside danger.app they are only readable through the getters.
     */
    String name;
    Listener listener;      /* if we're the server */
    Application app;
    int priority;
    Bitmap menuItemIcon;
    String menuItemName;
    int what;
    char menuItemShortcut;
    
    /** @hide */
    public final Bitmap getMenuItemIcon(){ return menuItemIcon; }
    /** @hide */
    public final String getMenuItemName(){ return menuItemName; }
    /** @hide */
    public final char getMenuItemShortcut(){ return menuItemShortcut; }
}
