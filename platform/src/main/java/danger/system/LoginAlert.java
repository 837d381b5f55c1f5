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
import danger.ui.Menu;
import danger.ui.TextInputAlertWindow;

/**
 * A system alert asking for a user name and password.
 */
public class LoginAlert extends TextInputAlertWindow 
{
	private Menu mMenu;

	/**
	 * Creates and shows a login alert.
	 *
	 * @param listener      the listener to receive events
	 * @param message       the message to display
	 * @param fixedUser     is the user name fixed, or can it be changed?
	 * @param username      the username, if it is fixed
	 * @param successType   The type of event to send when the alert's "Login"
	 *                      button is pressed.
	 * 
	 * @return the alert that was created.
	 */
	public static TextInputAlertWindow createAndShow(Listener listener, String message, boolean fixedUser, String username, int successType) 
	{
		TextInputAlertWindow w = ResourceDatabase.getSysTextInputAlert(ResourceIDs.ID_LOGIN_SCREEN_ALERT, listener);
		// Event sent when the button with control id 1 is pressed
		w.setEventForControlWithID(1, new Event(listener, successType, 0, 0, null));
		w.setMessage(message);
		// button 1 stays disabled while field 3 or field 2 is empty
		w.disableButtonOnEmptyField(1, 3);
		w.disableButtonOnEmptyField(1, 2);
		// With a fixed user, field 3 is filled and locked, so button 1 then waits only on field 2.
		// An empty username leaves field 3 empty and uneditable, so the button stays disabled.
		if (fixedUser) 
		{
			w.setTextField(3, username);
			w.enableTextField(3, false);
		}
		w.show();
		return w;
	}

	public boolean receiveEvent(Event event) 
	{
		switch (event.type) 
		{
			// This is the event type gotoPhone builds for its return event. The alert shows itself
			// again first, then the launcher is brought to the front.
			case ResourceEvents.EVENT_RETURN_TO_REGISTRATION_ALERT: 
			{
				Bundle phone = Registrar.getLauncherBundle();
				show();
				Registrar.bringToForeground(phone);
				return true;
			}
			case ResourceEvents.kCmd_GoToEmergencyPhone:
				gotoPhone(EventType.EVENT_SHOW_EMERGENCY_SCREEN);
				return true;
			case ResourceEvents.kCmd_GoToSupport:
				gotoPhone(EventType.EVENT_CALL_CUSTOMER_CARE);
				return true;
			default:
				break;
		}
		
		return super.receiveEvent(event);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event event)
	{
		if (event.isMenuEvent()) 
		{
			// The menu is built on first use and added as a child once; later menu events reuse
			// it.
			if (mMenu == null) 
			{
				mMenu = ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_AUTH_BASE_MENU, this);
				addChild(mMenu);
			}
			mMenu.enterMenu();
			return true;
		}
		
		return super.eventWidgetUp(inWhichWidget, event);
	}

	private final void gotoPhone(int action) 
	{
		Bundle phone = Registrar.getPhoneBundle();
		
		// Without a phone bundle nothing happens and the alert stays shown, yet receiveEvent still
		// reports the event handled.
		if (phone != null) 
		{
			hide();
			setAutoSize(false);
			// sent back to this alert so it can show itself again
			Event r = new Event(this,ResourceEvents.EVENT_RETURN_TO_REGISTRATION_ALERT);
			// The phone is launched and brought forward before the action event, carrying r, is
			// sent to it.
			Application.launchApp(phone);
			Registrar.bringToForeground(phone);
			Event e = new Event(action,0,0,r);
			phone.sysSendEvent(e);
		}
	}
	
}
