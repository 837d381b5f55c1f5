package danger.messaging;

import danger.app.Listener;

/**
 * This abstract class that defines the parameters used to notify clients of events.
 * <p>
 * See {@link danger.messaging.sms.SMSListenerSpecification SMSListenerSpecification} for more details.
 * @see danger.messaging.sms.SMSListenerSpecification
 */
abstract public class ListenerSpecification implements Comparable {

	/**
	 * These fields are package-private, so classes in danger.messaging can read them directly.
	 * Subclasses in other packages have to use the accessors.
	 */
	int mEventType;
	Listener mListener;
	Message mMessageTemplate;

	/**
	 * Get the EventType for this listener specification
	 */
	public int getEventType() {
		return mEventType;
	}

	/**
	 * Set the EventType for this listener specification
	 */
	public void setEventType(int eventType) {
		mEventType = eventType;
	}

	/**
	 * Get the Listener (reply address) for this specification.
	 */
	public Listener getListener() {
		return mListener;
	}

	/**
	 * Set the Listener (reply address) for this specification.
	 */
	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Get the Message template for this specification.
	 * A listener will be notified of the event for all messages that match this
	 * template.
	 */
	public Message getMessageTemplate() {
		return mMessageTemplate;
	}

	/**
	 * Set the Message template for this specification.
	 * A listener will be notified of the event for all messages that match this
	 * template.
	 *
	 * @param messageTemplate the Message used to filter messages for which events are to be sent
	 */
	public void setMessageTemplate(Message messageTemplate) {
		// SMSListenerSpecification casts the template to SMSMessage when it matches, so a template
		// of any other type throws ClassCastException there.
		mMessageTemplate = messageTemplate;
	}
	
}
