/*
 * Builds and runs an optional-registration alert. createAndShow loads the system alert resource,
 * fills in the brand name twice, and wires control 1 to show the login screen for the given
 * username. The window's handlers send the emergency and support commands to the phone app. They
 * hide this window and pass along an event aimed back at it; when that event comes back, the
 * window shows itself again and brings the launcher forward. The menu key lazily builds a menu
 * once and reuses it.
 */
package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.util.MetaStrings;

public class OptionalRegistrationWindow extends AlertWindow
{
    private Menu     mMenu;
    
    public static void createAndShow(Listener listener, String username)
    {
        AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_OPTIONAL_REGISTRATION_ALERT, listener);
        String serviceName = MetaStrings.get(MetaStrings.ID_BRAND_NAME);
        alert.setMessageFormatText(serviceName, serviceName);
        // Pressing control 1 sends EVENT_SHOW_LOGIN carrying the username.
        alert.setEventForControlWithID(1, new Event(ResourceEvents.EVENT_SHOW_LOGIN, 0, 0, username));
        alert.show();
    }
    
    public boolean receiveEvent(Event e)
    {
        switch(e.type)
        {
        case ResourceEvents.EVENT_RETURN_TO_REGISTRATION_ALERT:
            // The launcher bundle is fetched so it can be brought to the foreground after the
            // window reappears.
            Bundle launcher = Registrar.getLauncherBundle();
            show();
            Registrar.bringToForeground(launcher);
            return true;
        case ResourceEvents.kCmd_GoToEmergencyPhone:
            gotoPhone(EventType.EVENT_SHOW_EMERGENCY_SCREEN);
            return true;
        case ResourceEvents.kCmd_GoToSupport:
            gotoPhone(EventType.EVENT_CALL_CUSTOMER_CARE);
            return true;
        }
        return super.receiveEvent(e);
    }
    
    public boolean eventWidgetUp(int widget, Event e)
    {
        if (e.isMenuEvent()) 
        {
            // Built on first use and kept as a child, so later menu presses reuse the same menu.
            if (mMenu == null)
            {
                mMenu = ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_AUTH_BASE_MENU, this);
                addChild(mMenu);
            }
            mMenu.enterMenu();
            return true;
        }
        return super.eventWidgetUp(widget, e);
    }

    private final void gotoPhone(int eventType)
    {
        Bundle phoneBundle = Registrar.getPhoneBundle();
        // If there is no phone bundle, nothing happens and this window stays visible.
        if (phoneBundle != null)
        {
            hide();
            setAutoSize(false);
            // The event targets this window, so when the phone app delivers it, this window
            // receives EVENT_RETURN_TO_REGISTRATION_ALERT and reshows itself.
            Event dismissEvent = new Event(this, ResourceEvents.EVENT_RETURN_TO_REGISTRATION_ALERT);
            Application.launchApp(phoneBundle);
            Registrar.bringToForeground(phoneBundle);
            // The return event is carried as the payload of the command event, so the phone app
            // receives it along with the request.
            phoneBundle.sysSendEvent(new Event(eventType, 0, 0, dismissEvent));
        }
    }    
}
