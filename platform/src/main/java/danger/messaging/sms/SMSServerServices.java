package danger.messaging.sms;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;

/**
 * SMS server commands interface.  This class is used to 
 * send command messages to a server described by a {@link ServerDetails ServerDetails} record.
 * <p>
 * Both binary and text message bodies can be sent.
 * 
 * @see ServerDetails
 */
public class SMSServerServices {

	/**
	 * Sends a command message to a server identified by
	 * the <code>serverDetails</code> Server record.
	 * @param serverDetails A {@link ServerDetails ServerDetails} object defining the server endpoint to which the message will be sent.
	 * @param command The command message; its ports, when set, take precedence over those of the server record.
	 * @param completion Completion event.
	 * @see danger.app.Event
	 */
	static public void sendServerCommand(ServerDetails serverDetails, SMSMessage command, Event completion) {

		IPCMessage serverCommand = new IPCMessage();

		serverCommand.addItem("action", "send-noui");

		String[] recipients = new String[1];
        // There is always exactly one recipient, the server address.
        recipients[0] = serverDetails.getAddress();		
		serverCommand.addItem("recipients", recipients);
		
		// Only byte[] and String bodies are sent. Any other body type leaves out the "body" item.
		if ( command.getBody() instanceof byte[] )
			serverCommand.addItem("body", (byte[])command.getBody());
		else if ( command.getBody() instanceof String )
			serverCommand.addItem("body", (String)command.getBody());

		// The flags are sent as 1 or 0 ints, not as booleans.
		serverCommand.addItem("request-reply", (serverDetails.getRequestReply() ? 1 : 0) );
		
		serverCommand.addItem("delivery-report", (serverDetails.getRequestDeliveryReport() ? 1: 0));
		
		serverCommand.addItem("message-class", serverDetails.getMessageClass());
				
		// The command's port overrides the server record's. When neither is set, no port item is
		// added, and the destination port below follows the same rule.
		if ( command.getSourcePort() != null )
			serverCommand.addItem("src-port", command.getSourcePort().intValue());
		else if ( serverDetails.getSourcePort() != null )
			serverCommand.addItem("src-port", serverDetails.getSourcePort().intValue());
		
		if ( command.getDestinationPort() != null )
			serverCommand.addItem("dst-port", command.getDestinationPort().intValue());
		else if ( serverDetails.getDestinationPort() != null )
			serverCommand.addItem("dst-port", serverDetails.getDestinationPort().intValue());
		
		serverCommand.addItem("encoding", serverDetails.getEncoding()); 
		
		serverCommand.addItem("data-type", serverDetails.getDataType());
		
		// Do not save in sent folder.
		serverCommand.addItem("save-to-sent-folder", 0);
				
		// Send SMS message
		Registrar.sendMessage("SMS", serverCommand, completion);
		
	}
	
}
