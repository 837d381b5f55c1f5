package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.util.MetaStrings;

public class OptionalRegistrationWindow extends AlertWindow
{
    private Menu     mMenu;
    
    public static void createAndShow(Listener listener, String username)
    {
        // The alert comes from the resource database and is bound to the given listener, not to
        // this class.
        AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_OPTIONAL_REGISTRATION_ALERT, listener);
        String serviceName = MetaStrings.get(MetaStrings.ID_BRAND_NAME);
        // The message format takes the service name in two places.
        alert.setMessageFormatText(serviceName, serviceName);
        // Pressing control 1 sends event -40004 carrying the username.
        alert.setEventForControlWithID(1, new Event(-40004, 0, 0, username));
        alert.show();
    }
    
    public boolean receiveEvent(Event e)
    {
        switch(e.type)
        {
        // This is the dismiss event that gotoPhone hands to the phone app. It brings this window
        // back and returns the launcher to the foreground.
        case -40063:
            Bundle launcher = Registrar.getLauncherBundle();
            show();
            Registrar.bringToForeground(launcher);
            return true;
        case -40031:
            gotoPhone(-28);
            return true;
        case -40030:
            gotoPhone(-42);
            return true;
        }
        return super.receiveEvent(e);
    }
    
    public boolean eventWidgetUp(int widget, Event e)
    {
        if (e.isMenuEvent()) 
        {
            if (mMenu == null)
            {
                mMenu = ResourceDatabase.getSystemResources().getMenu(-8077, this);
                addChild(mMenu);
            }
            mMenu.enterMenu();
            return true;
        }
        return super.eventWidgetUp(widget, e);
    }

    /**
     * Does nothing when no phone bundle is registered.
     */
    private final void gotoPhone(int eventType)
    {
        Bundle phoneBundle = Registrar.getPhoneBundle();
        if (phoneBundle != null)
        {
            hide();
            setAutoSize(false);
            // The event targets this window, so when the phone app delivers it, this window
            // receives -40063 and reshows itself.
            Event dismissEvent = new Event(this, -40063);
            Application.launchApp(phoneBundle);
            Registrar.bringToForeground(phoneBundle);
            phoneBundle.sysSendEvent(new Event(eventType, 0, 0, dismissEvent));
        }
    }    
}
