package danger.messaging.sms;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.messaging.Services;

/**
 * This class provides SMS specific methods to send and receive events for messages.  See the
 * {@link danger.messaging.sms.SMSListenerSpecification SMSListenerSpecification} class for a description of the
 * parameters used to listen to message events.
 *
 * @see danger.messaging.sms.SMSMessage
 * @see danger.messaging.sms.SMSListenerSpecification
 */


public class SMSServices extends Services {
    
	/**
	 * Compose a pre-populated SMS message for delivery.
	 * @param recipient Recipient address string.
	 * @param body Predefined message body.
	 * @param completion Completion event.
	 * @see danger.app.Event
	 * @see danger.messaging.Services#composeMessage
	 */
	static public void composeMessage(String recipient, String body, Event completion) {
		
		// Unlike sendServerCommand, this uses action "send" and a single "to" string instead of a
		// recipients array. The completion event is passed straight to Registrar.sendMessage.
		IPCMessage message = new IPCMessage();
		
		// Put action into IPCMessage
		message.addItem("action", "send");
		
		// Put recipients into IPCMessage
		message.addItem("to", recipient);

		// Put body into IPCMessage
		message.addItem("body", body);

		// Send SMS message
		Registrar.sendMessage("SMS", message, completion);
		
	}
	
	/**
	 * The private constructor prevents instances, so the class is used only through its static
	 * methods.
	 */
	private SMSServices()
	{ }

}
