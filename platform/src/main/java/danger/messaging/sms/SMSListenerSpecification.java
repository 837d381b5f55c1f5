package danger.messaging.sms;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;

/**
 * This class extends {@link danger.messaging.ListenerSpecification ListenerSpecification} to further define the parameters that are used to notify clients of events relating to SMS Messages.
 * It uses a message with filtering parameters, called the <em>message template</em>, to
 * define the criteria of messages for which events will be sent.  The message template contains the following fields of the
 * {@link danger.messaging.sms.SMSMessage SMSMessage} class:
 * <p>
 * <ul>
 * <li><code>{@link danger.messaging.sms.SMSMessage#getType SMSMessage.getType}</code></li>
 * <li><code>{@link danger.messaging.sms.SMSMessage#getRecipients SMSMessage.getRecipients}</code></li>
 * <li><code>{@link danger.messaging.sms.SMSMessage#getSourcePort SMSMessage.getSourcePort}</code></li>
 * <li><code>{@link danger.messaging.sms.SMSMessage#getDestinationPort SMSMessage.getDestinationPort}</code></li>
 * </ul>
 * <p>
 * These fields can be set during construction.  Also associated with this specification is 
 * the <code>{@link danger.messaging.ListenerSpecification#getListener ListenerSpecification.getListener}</code> field, which holds the reply address,
 * and the event type that is sent when a message that matches the template is received.
 *
 * @see danger.messaging.Services
 * @see danger.messaging.sms.SMSMessage
 * @see danger.messaging.sms.SMSServices
 */
public class SMSListenerSpecification extends ListenerSpecification implements Comparable {
    
	/**
	 * Assumes the template is an SMSMessage, as every constructor sets it; any other template type
	 * throws ClassCastException.
	 */
	public Integer getSourcePort() {
	    return ((SMSMessage)super.getMessageTemplate()).getSourcePort();
	}
	
	public Integer getDestinationPort() {
	    return ((SMSMessage)super.getMessageTemplate()).getDestinationPort();
	}

	public boolean matches(SMSMessage message) {

		// Test message type
		SMSMessage template = (SMSMessage)super.getMessageTemplate();
		// A null template field acts as a wildcard. For type, every bit of the message type must
		// be set in the template type. For example, template 0x03 accepts types 0x01, 0x02 and
		// 0x03 but not 0x04.
		if (!template.typeMatches(message.getType()) )
			return false;

		// Test recipient addresses
		if (template.getRecipients() != null) {
			// Every template recipient must be among the message's recipients, and extra
			// recipients are allowed. A message with no recipients fails this test.
			if (!message.containsRecipients(template.getRecipients()) )
				return false;
		}
		
		// Test Destination Port
		if (template.getDestinationPort() != null) {
			// A message with no destination port (null) never matches a template that sets one.
			// The same holds for the source port below.
			if (!template.getDestinationPort().equals(message.getDestinationPort()))
				return false;
		}
			
		// Test Source Port
		if (template.getSourcePort() != null) {
			if (!template.getSourcePort().equals(message.getSourcePort())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Tests the template itself, not an incoming message.
	 */
	public boolean containsRecipients(Address[] recipients) {
		return super.getMessageTemplate().containsRecipients(recipients);
	}

	/**
	 * Orders by event type only, so specifications that are not equal but share an event type
	 * return 0.
	 */
	public int compareTo(Object obj) {

		if (this.equals(obj)) return 0;

		// Any argument of another type throws ClassCastException.
		SMSListenerSpecification listenerSpecification = (SMSListenerSpecification)obj;

		return getEventType() - listenerSpecification.getEventType();

	}


	// Override Object equals    
	public boolean equals(Object obj) {

		if ( this == obj) return true;
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;

		SMSListenerSpecification listenerSpecification = (SMSListenerSpecification)obj;

		// Test event type
		if ( getEventType() != listenerSpecification.getEventType() )
			return false;

		// The template types must be the same, so the comparison holds in both directions.
		SMSMessage thisMessageTemplate = (SMSMessage)getMessageTemplate();
		SMSMessage thatMessageTemplate = (SMSMessage)listenerSpecification.getMessageTemplate();

		// Test message type
		if ( thisMessageTemplate.getType() != thatMessageTemplate.getType() )
			return false;

		// Test recipient addresses
		if ( thisMessageTemplate.getRecipients() != null )
		{
			// When this template has recipients, the other must have some, and all of them must be
			// among this template's. When this template has none, recipients are not compared.
			if ( !thisMessageTemplate.containsRecipients(thatMessageTemplate.getRecipients()) )
				return false;
		}
		
		// Test destination port
		if (thisMessageTemplate.getDestinationPort() != null ? !thisMessageTemplate.getDestinationPort().equals(thatMessageTemplate.getDestinationPort()) : thatMessageTemplate.getDestinationPort() != null) {
			return false;
		}
			
		// Test listener
		if (getListener() != null ? !getListener().equals(listenerSpecification.getListener()) : listenerSpecification.getListener() != null) {
		return false;
		}

		// Check source port.
		if (thisMessageTemplate.getSourcePort() != null ? !thisMessageTemplate.getSourcePort().equals(thatMessageTemplate.getSourcePort()) : thatMessageTemplate.getSourcePort() != null) {
			return false; 
		}

		return true;

	}


	// Override Object hashCode
	public int hashCode() {

		// Combines event type, listener and the template's full hash. For example, event type 5
		// with a null listener gives 145 before the template term.
		int hashCode = getEventType();

		hashCode = 29 * hashCode + (getListener() != null ? getListener().hashCode() : 0);
		hashCode = 29 * hashCode + (getMessageTemplate() != null ? getMessageTemplate().hashCode() : 0);

		return hashCode;
	}


	/**
	 * These header lines always go to System.err. The template part prints only when the
	 * template's debug flag is set.
	 */
	public void dump() {
		System.err.println("****** ListenerSpecification *******");
		System.err.println(" Event Type: " + getEventType());
		System.err.println("   Listener: " + getListener());
		super.getMessageTemplate().dump();
		
	}

	public SMSListenerSpecification(int eventType, Listener reply) {
		// Type ANY with no recipient or ports accepts any message whose type lies within the five
		// flag bits.
		this(eventType, reply, Message.MESSAGE_TYPE_ANY, null, null, null);
	}

	public SMSListenerSpecification(int eventType, Listener reply, int msgType) {
		this(eventType, reply, msgType, null, null, null);
	}
	
	public SMSListenerSpecification(int eventType, Listener reply, Address recipient) {
		this(eventType, reply, Message.MESSAGE_TYPE_ANY, recipient, null, null);
	}

	public SMSListenerSpecification(int eventType, Listener reply, int msgType, Address recipient) {
		this(eventType, reply, msgType, recipient, null, null);
	}

	public SMSListenerSpecification(int eventType, Listener reply, int msgType, Integer source, Integer destination) {
		this(eventType, reply, msgType, null, source, destination);
	}
	
	/**
	 * The template is an SMSMessage with a null body and the construction time as its timestamp. A
	 * null recipient leaves its list empty, which matching treats as any recipient.
	 */
	public SMSListenerSpecification(int eventType, Listener reply, int msgType, Address recipient, Integer source, Integer destination) {
		this.setEventType(eventType);
		this.setListener(reply);

		Address[] recipients = null;

		if (recipient != null) {
			recipients = new Address[1];
			recipients[0] = recipient;
		}
		SMSMessage smsMessage = new SMSMessage(
				recipients,
				null,
				msgType,
				source,
				destination);

		this.setMessageTemplate(smsMessage);
	}

    
}
