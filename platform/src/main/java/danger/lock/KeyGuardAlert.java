/*
 * Displays a button-less alert centered over the keyguard window and hands the keyguard's input
 * back to it. The widget, key, shortcut and raw-key handlers return whatever the parent
 * KeyGuardWindow returns. Hinge changes also go to the parent, so opening the hinge still requests
 * an exit while the alert is up. KeyGuardWindow.updateAlert sets the parent, lays the alert out
 * and then shows it, in that order.
 */
package danger.lock;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Screen;
import danger.util.format.StringFormat;

class KeyGuardAlert extends AlertWindow
{
    /**
     * Set only by setParentWindow. Every forwarding handler and layout() dereference it, so it
     * must be set before the alert is laid out or gets events.
     */
    KeyGuardWindow      mParentWindow;
    
    /** Forward all event interfaces to KeyGuardWindow because we forward
     * all events up to that window anyway.  
     */ 
    
    public boolean eventWidgetUp(int inWidget, Event e) {
        return mParentWindow.eventWidgetUp(inWidget, e);
    }
    public boolean eventWidgetDown(int inWidget, Event e) {
        return mParentWindow.eventWidgetDown(inWidget, e);
    }
    public boolean eventWidgetHeld(int inWidget, Event e) {
        return mParentWindow.eventWidgetHeld(inWidget, e);
    }

    public boolean eventKeyUp(char inKey, Event e) {
        return mParentWindow.eventKeyUp(inKey, e);
    }
    public boolean eventKeyDown(char inKey, Event e) {
        return mParentWindow.eventKeyDown(inKey, e);
    }
    public boolean eventKeyHeld(char inKey, Event e) {
        return mParentWindow.eventKeyHeld(inKey, e);
    }
    public boolean eventKeyRepeat(char inKey, Event e) {
        return mParentWindow.eventKeyRepeat(inKey, e);
    }

    public boolean eventShortcut(char inKey, Event e) {
        return mParentWindow.eventShortcut(inKey, e);
    }

    public boolean eventRawKeyUp(char inKey, Event e) {
        return mParentWindow.eventRawKeyUp(inKey, e);
    }
    public boolean eventRawKeyDown(char inKey, Event e) {
        return mParentWindow.eventRawKeyDown(inKey, e);
    }
    public boolean eventRawKeyHeld(char inKey, Event e) {
        return mParentWindow.eventRawKeyHeld(inKey, e);
    }
    public boolean eventRawKeyRepeat(char inKey, Event e) {
        return mParentWindow.eventRawKeyRepeat(inKey, e);
    }


    public boolean receiveEvent(Event e) {
        switch (e.type) {
        // Only EVENT_HINGE_CHANGED goes to the parent, where WHAT_HINGE_OPENED requests an exit.
        // All other types get the alert's default handling.
        case EventType.EVENT_HINGE_CHANGED:
            return mParentWindow.receiveEvent(e);
        }
        return super.receiveEvent(e);
    }

    protected boolean layout()
    {
        super.layout();
        // The alert is shrunk to its children plus borders first, so the getWidth() and
        // getHeight() used below are the fitted size.
        snapToChildren(m_leftBorder, m_topBorder, m_rightBorder, m_bottomBorder);
        
        // We want to center the alert window on the screen.
        int x = ((mParentWindow.getWidth() - getWidth()) / 2);
        // For example, with a 240x160 parent, a 200x100 alert and a 16-pixel title bar, x = 20 and
        // y = 30 - 10 + 16 = 36.
        int y = ((mParentWindow.getHeight() - getHeight()) / 2) - 10 + Screen.getTitleBarHeight();

        setPosition(x, y);
        return true;
    }
    
    void setParentWindow(KeyGuardWindow inParent) {
        mParentWindow = inParent;
    }
    
    /** Shows the alert window through showInternal().  The keyguard check
     * is done by the caller.
     */
    
    public void show()
    {
        SystemLockManager.debug("KeyGuardAlert.show()");
        showInternal();
    }


    KeyGuardAlert(String title, CharSequence message, 
                Bitmap icon, int style)
    {
        // The caller's message is placed into the sleep-alert resource format rather than shown as
        // given.
        super(title, StringFormat.fromRsrc(SystemStrings.ID_SLEEP_ALERT_POST_MESSAGE, message), false, style);
        setBitmap(icon);
        // With no buttons, the alert cannot be dismissed by a button of its own, so its own key
        // handling never closes it.
        setForceNoButtons(true);
    }
}
