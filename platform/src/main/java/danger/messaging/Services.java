package danger.messaging;

import danger.app.Event;
import danger.internal.Date;
import danger.messaging.sms.SMSListenerSpecification;
import danger.messaging.sms.SMSMessage;
import danger.util.DEBUG;

import java.util.ArrayList;

/**
 * Base class for messaging services.
 * <p>
 * Keeps the registered listener specifications and sends an Event to every
 * listener whose specification matches a broadcast message.
 *
 * @see danger.messaging.sms.SMSListenerSpecification
 * @see danger.messaging.sms.SMSMessage
 * @see danger.messaging.sms.SMSServices
 */
public class Services {

	/**
	 * Compose a message for delivery. Does nothing in this class.
	 * @param message A Message preloaded with user input.
	 * @param completion Completion event.
	 * @see danger.app.Event
	 */
	static public void composeMessage(Message message, Event completion) {
	}
	
	/**
	 * Show a message. Does nothing in this class.
	 * @param message A <code>Message</code> preloaded with data.
	 * @param completion Completion event.
	 * @see danger.app.Event
	 */
	static public void showMessage(Message message, Event completion) {
	}

	/**
	 * Search for messages matching a template. Always returns null.
	 * @param messageTemplate The <code>Message</code> template to search on.
	 * @param maxResults The maximum number of items to return.
	 */
	public Message[] find(Message messageTemplate, int maxResults) {
		return null; // stubbed
	}

	/**
	 * Search for messages matching a template within a time range. Always returns null.
	 * @param messageTemplate The <code>Message</code> template to search on.
	 * @param maxResults The maximum number of items to return.
	 * @param beginTime Starting time for search
	 * @param endTime Ending time for search.
	 */
	public Message[] find(Message messageTemplate, int maxResults, Date beginTime, Date endTime) {
		return null; // stubbed
	}

	/**
	 * Register to be notified by an <code>Event</code> when a <code>Message</code> arrives.
	 *
	 * @param listenerSpecification The parameters identifying who receives the notification.
	 */
	public static void registerListener(SMSListenerSpecification listenerSpecification) {
		// Locking the shared list keeps registration from overlapping a broadcast in progress.
		synchronized(mListenerSpecifications) {
			// Duplicates are detected with SMSListenerSpecification.equals, so registering an
			// equal specification twice keeps only one entry.
			if (!mListenerSpecifications.contains(listenerSpecification))
				mListenerSpecifications.add(listenerSpecification);
		}
	}

	/**
	 * Unregister from being notified by an <code>Event</code> when a <code>Message</code> arrives.
	 *
	 * @param listenerSpecification The parameters identifying who receives the notification.
	 */
	public static void unregisterListener(SMSListenerSpecification listenerSpecification) {
		synchronized(mListenerSpecifications) {
			// Removes the first entry that is equal to the argument, which need not be the same
			// object. Does nothing when no entry matches.
			mListenerSpecifications.remove(listenerSpecification);
		}
	}

	/**
	 * Broadcast a received message to listeners
	 *
	 * @param smsMessage A reference to the received message.
	 */
	public static void broadcastMessage(SMSMessage smsMessage) {
		// The lock is held for the whole loop so the list cannot change while it is indexed.
		synchronized(mListenerSpecifications) {

			if (smsMessage.isDebug()) {
				DEBUG.p("broadcastMessage - dump received message:");
				smsMessage.dump();
			}

			// Each matching specification gets its own Event, in registration order, so one
			// message can reach several listeners.
			for (int n = 0; n < mListenerSpecifications.size(); n++ ) {

				SMSListenerSpecification smsListenerSpecification = (SMSListenerSpecification)mListenerSpecifications.get(n);

				if (smsListenerSpecification.matches(smsMessage)) { 
					if (smsMessage.isDebug())
						DEBUG.p("broadcastMessage: sending event " + smsListenerSpecification.getEventType() + " to " + smsListenerSpecification.getListener() ); 
					// The message travels as the event argument, and both integer arguments are
					// always 0.
					Event event = new Event(smsListenerSpecification.getListener(), smsListenerSpecification.getEventType(), 0, 0, smsMessage);
					event.sendToTarget();
				}

			}
		}
	}

	/**
	 * The registered listener specifications, shared by all Services subclasses. Callers that walk
	 * it lock the list itself.
	 */
	protected static ArrayList getListenerSpecifications() {
		return mListenerSpecifications;
	}

	/**
	 * Sends the message to the specification's listener, as the argument of an event of the
	 * specification's type, what and data, if the message matches the specification.
	 */
	protected static void doBroadcast(ListenerSpecification listenerSpecification, Message message) {
		if (listenerSpecification.matches(message)) {
			if (message.isDebug())
				DEBUG.p("broadcastMessage: sending event " + listenerSpecification.getEventType() + " to " + listenerSpecification.getListener());
			Event event = new Event(listenerSpecification.getListener(), listenerSpecification.getEventType(),
					listenerSpecification.getEventWhat(), listenerSpecification.getEventData(), message);
			event.sendToTarget();
		}
	}

	/**
	 * This list is static, so all Services subclasses share it. Only SMSListenerSpecification
	 * objects are ever added.
	 */
	static private final ArrayList mListenerSpecifications = new ArrayList();

}
