/*
 * Decides which phone messages a listener should receive. Every shorter constructor fills in
 * defaults and calls the seven-argument one. That constructor stores the event type, what, data
 * and listener, and builds a PhoneMessage template from the message type and the optional sender
 * and recipient arrays. matches filters messages against that template, equals compares event
 * type, template type, addresses and listener, and compareTo orders unequal specifications by
 * event type.
 */
package danger.messaging.phone;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageType;

/**
 * Listener specification for phone messages.
 */
public class PhoneListenerSpecification extends ListenerSpecification {
	
    /*
     * event, what, listener
     */
	public PhoneListenerSpecification(int event, int what, Listener listener) {
		// Only data defaults to 0 here. The type is ANY and both address arrays are null, so
		// matches skips both address checks.
		this(event, what,0,listener, MessageType.ANY,null,null);
	}
    
    /*
     * event, what, data, listener
     */
	public PhoneListenerSpecification(int event, int what, int data, Listener listener) {
		this(event,what,data,listener, MessageType.ANY,null,null);
	}
	
 
    
    /*
     * event, listener
     */
	public PhoneListenerSpecification(int event, Listener listener) {
		this(event,0,0,listener,MessageType.ANY,null,null);
	}
	
	/*
	 * event, listener, type
	 */
	public PhoneListenerSpecification(int event, Listener listener, MessageType type) {
		this(event,0,0, listener, type,null,null);
	}
	
	/*
	 * Parameters: event, what, data, listener, type, senderAddresses, recipientAddresses
	 */
	public PhoneListenerSpecification(int event, int what, int data, Listener listener, MessageType type, Address senderAddresses[], Address recipientAddresses[]) {
		setEventType(event);
		setEventWhat(what);
		setEventData(data);
		setListener(listener);
		// The template carries no summary or reference, only the type and the addresses.
		setMessageTemplate(new PhoneMessage(senderAddresses,recipientAddresses, type));
	}
	
	public boolean matches(Message messageSource) {
		// Null and any message that is not a PhoneMessage are rejected before the template is
		// read.
		if (messageSource == null || !(messageSource instanceof PhoneMessage))
			return false;
		
		PhoneMessage template = (PhoneMessage)getMessageTemplate();
		
		if (!template.typeMatches(messageSource.getMessageType())) return false;
		
		
		// No match-either option exists here. When both arrays are set, a message must pass both
		// the sender test and the recipient test.
		if (template.getSenders() != null && !template.containsSenders(messageSource.getSenders()))
			return false;
		
		if (template.getRecipients() != null && !template.containsRecipients(messageSource.getRecipients()))
			return false;
		
		return true;
	}

	public int compareTo(Object o){
		if(equals(o))
			return 0;
		// For example, event type 7 compared with 4 gives 3, which places this specification after
		// the other.
		return getEventType() - ((PhoneListenerSpecification)o).getEventType(); 
	}
	
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;
		
		PhoneListenerSpecification testSpecification = (PhoneListenerSpecification)object;
		if (getEventType() != testSpecification.getEventType()) {
			return false;
		}
		
		PhoneMessage localMessage = (PhoneMessage)getMessageTemplate();
		PhoneMessage testMessage  = (PhoneMessage)testSpecification.getMessageTemplate();

		MessageType type = testSpecification.getMessageTemplate().getMessageType();
		
		// The types are compared by reference, so the two templates must hold the same MessageType
		// object.
		if (localMessage.getMessageType() != type) return false;
		
		// A null address array in this template skips that check whatever the other template
		// holds.
		if (localMessage.getSenders() != null && !localMessage.containsSenders(testMessage.getSenders()))
			return false;
		
		if (localMessage.getRecipients() != null && !localMessage.containsRecipients(testMessage.getRecipients()))
			return false;
		
		Listener localListend = getListener();
		Listener testListener = testSpecification.getListener();
		// Two null listeners count as equal; otherwise the listener's own equals decides.
		return (localListend != null ? localListend.equals(testListener) : testListener == null);
	}
}
