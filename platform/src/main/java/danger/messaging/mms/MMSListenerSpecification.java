/*
 * Decides which MMS messages a listener should receive. Each constructor stores the event cookie
 * fields and the listener, and builds an MMSMessage template from the type and the optional sender
 * and recipient arrays. matches tests each message against that template, and mMatchEither can let
 * an address mismatch pass. equals compares event type, template type, addresses and listener;
 * compareTo uses equals and otherwise orders by event type.
 */
package danger.messaging.mms;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageType;

/**
 * Listener specification for MMS messages.
 */
public class MMSListenerSpecification extends ListenerSpecification {
	/**
	 * When true, failed sender or recipient checks in matches are ignored, so only the type test
	 * can reject a message.
	 */
	private boolean mMatchEither;
	
	public MMSListenerSpecification(int event, int what, int data, Listener listener) {
		this(event,what,data,listener, MessageType.ANY,null,null,false);
	}
	
	/**
	 * Shorter constructors default what and data to 0, the type to MessageType.ANY, both address
	 * arrays to null and mMatchEither to false.
	 */
	public MMSListenerSpecification(int event, Listener listener) {
		this(event,0,0,listener,MessageType.ANY,null,null,false);
	}
	
	public MMSListenerSpecification(int event, Listener listener, MessageType type) {
		this(event,0,0, listener, type,null,null,false);
	}
	
	public MMSListenerSpecification(int event, int what, int data, Listener listener, MessageType type, Address senderAddresses[], Address recipientAddresses[], boolean matchEither) {
		setEventType(event);
		setEventWhat(what);
		setEventData(data);
		setListener(listener);
		setMessageTemplate(new MMSMessage(senderAddresses,recipientAddresses, null, null,type, null));
		mMatchEither = matchEither;
	}
	
	public boolean matches(Message messageSource) {
		if (messageSource == null || !(messageSource instanceof MMSMessage))
			return false;
		
		MMSMessage template = (MMSMessage)getMessageTemplate();
		if (!template.typeMatches(messageSource.getMessageType())) return false;
		
		// A null array in the template skips that check. With mMatchEither false, each side that
		// is given must pass. With it true, neither check can return false, so any message that
		// passes the type test matches.
		if (template.getSenders() != null && !template.containsSenders(messageSource.getSenders()) && !mMatchEither)
			return false;
		
		if (template.getRecipients() != null && !template.containsRecipients(messageSource.getRecipients()) && !mMatchEither)
			return false;
		
		return true;
	}
	
	public int compareTo(Object o){
		if(equals(o))
			return 0;
		// Unequal specifications are ordered by the difference of their event types; for example,
		// types 3 and 5 give -2.
		return getEventType() - ((MMSListenerSpecification)o).getEventType(); 
	}
	
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;
		
		MMSListenerSpecification testSpecification = (MMSListenerSpecification)object;
		if (getEventType() != testSpecification.getEventType()) {
			return false;
		}
		
		MMSMessage localMessage = (MMSMessage)getMessageTemplate();
		MMSMessage testMessage = (MMSMessage)testSpecification.getMessageTemplate();

		MessageType type = testSpecification.getMessageTemplate().getMessageType();
		
		// The two template types must be the very same object, not merely accepted by typeMatches.
		if (localMessage.getMessageType() != type) return false;
		
		// The other template's addresses must pass this template's contains test. A null array on
		// this side skips that test whatever the other side holds.
		if (localMessage.getSenders() != null && !localMessage.containsSenders(testMessage.getSenders()))
			return false;
		
		if (localMessage.getRecipients() != null && !localMessage.containsRecipients(testMessage.getRecipients()))
			return false;
		
		Listener localListend = getListener();
		Listener testListener = testSpecification.getListener();
		return (localListend != null ? localListend.equals(testListener) : testListener == null);
	}
}
