package danger.messaging.im;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageType;

/**
 * Listener specification for IM messages.
 */
public class IMListenerSpecification extends ListenerSpecification implements Comparable {

    /*
     * event, listener
     */
    public IMListenerSpecification(int event, Listener listener) {
        // Shorter forms default to MessageType.ANY, no address lists, and 0 for what and data.
        this(event, listener, MessageType.ANY, null, null);
    }

    /*
     * event, listener, senderAddresses, recipientAddresses
     */
    public IMListenerSpecification(int event, Listener listener,
            Address senderAddresses[], Address recipientAddresses[]) {
        this(event, listener, MessageType.ANY, senderAddresses, recipientAddresses);
    }

    /**
     * @param event Event Cookie Type to Match
     * @param listener where to send the result
     * @param type type of message
     */
    public IMListenerSpecification(int event, Listener listener, MessageType type) {
        this(event, listener, type, null, null);
    }

    /*
     * event, listener, type, senderAddresses, recipientAddresses
     */
    public IMListenerSpecification(int event, Listener listener, MessageType type,
                                          Address senderAddresses[], Address recipientAddresses[]) {
        this(event, 0, 0, listener, type, senderAddresses, recipientAddresses);
    }

    /*
     * @param event Event Cookie Type
     * @param what Event Cookie What
     * @param data Event Cookie Data
     * @param listener Where to send the results
     * @param type What type of message to look for
     * @param senderAddresses sender addresses to match
     * @param recipientAddresses recipient addresses to match
     */
    public IMListenerSpecification(int event, int what, int data, Listener listener, MessageType type,
            Address senderAddresses[], Address recipientAddresses[]) {
        setEventType(event);
        setEventWhat(what);
        setEventData(data);
        setListener(listener);
        // The template message holds only the type and address filters that matches() tests; its
        // summary is left null.
        setMessageTemplate(new Message(senderAddresses, recipientAddresses, null, type));
    }

    /*
     * Check to see if this listener matches a given message
     *
     * (non-Javadoc)
     * @see danger.messaging.ListenerSpecification#matches(danger.messaging.Message)
     */
    public boolean matches(Message messageSource) {
        // Only IMMessage instances can match, even when the type alone would agree.
        if (messageSource == null || !(messageSource instanceof IMMessage))
            return false;

        Message template = getMessageTemplate();
        // The branches below depend on the incoming message's type, not the template's.
        MessageType messageType = messageSource.getMessageType();

        if (!template.typeMatches(messageType)) return false;

        // A template without addresses on either side matches on type alone.
        if (template.getRecipients() == null && template.getSenders() == null) return true;

        Address addresses[] = template.getRecipients();
        // A template that gives senders alone never matches on recipients.
        boolean matchedRecipients = (addresses != null) ? messageSource.containsRecipients(addresses) : false;

        // If the message is an OUTGOING message, then
        // we're just concerned about the recipients.

        if (messageType == MessageType.OUTGOING) return matchedRecipients;

        // Senders are consulted only for messages that are not OUTGOING.
        addresses = template.getSenders();
        boolean matchedSenders = (addresses != null) ? messageSource.containsSenders(addresses) : false;

        // If we're just looking for INCOMING, just match senders
        if (messageType == MessageType.INCOMING) return matchedSenders;

        // For STATUS_UPDATE or ANY, a match on either side will do
        if (messageType == MessageType.STATUS_UPDATE || messageType == MessageType.ANY ) {
            // Any other type that passed typeMatches falls through and is rejected.
            return matchedRecipients || matchedSenders;
        }

        // We weren't looking for a type we knew and type matched
        return false;
    }

    /**
     * Asks whether this template's recipients contain the given addresses.
     */
    public boolean containsRecipients(Address[] addresses) {
        return getMessageTemplate().containsRecipients(addresses);
    }

    public boolean containsSenders(Address[] addresses) {
        return getMessageTemplate().containsSenders(addresses);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o){
        // The argument must be an IMListenerSpecification. Unequal specifications with the same
        // event type also compare as 0.
        if(equals(o))
            return 0;
        return getEventType() - ((IMListenerSpecification)o).getEventType(); 
    }


    /*
     * Does this equal someother listenerSpecification
     *
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object) {

        // Do fast checks for equality
        if (this == object)
            return true;
        // The exact class must match, so a subclass instance is never equal.
        if (object == null || getClass() != object.getClass())
            return false;

        // Do the test for equals
        IMListenerSpecification testSpecification = (IMListenerSpecification) object;

        // What and data are not part of equality.
        if (getEventType() != testSpecification.getEventType()) {
            return false;
        }

        Message localMessage = getMessageTemplate();
        Message testMessage = testSpecification.getMessageTemplate();

        // Check messageType
        MessageType type = testSpecification.getMessageTemplate().getMessageType();

        // The types must be the same, so the comparison holds in both directions.
        if (localMessage.getMessageType() != type)
            return false;

        // A null list on this side skips that check; only this side's lists are tested against the
        // other's.
        if (localMessage.getRecipients() != null && !localMessage.containsRecipients(
                testMessage.getRecipients()))
            return false;

        if (localMessage.getSenders() != null && !localMessage.containsSenders(
                testMessage.getSenders()))
            return false;

        // Two null listeners count as equal.
        Listener localListend = getListener();
        Listener testListener = testSpecification.getListener();
        return (localListend != null ? localListend.equals(testListener) :
                testListener == null);
    }

    /*
     *
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // For event type 3 with a null listener and a null template: 29 * (29 * 3 + 0) + 0 = 2523.
        int c = 29;
        int result;

        result = getEventType();
        result = c * result + (getListener() != null ? getListener().hashCode() : 0);
        result = c * result + (getMessageTemplate() != null ? getMessageTemplate().hashCode() : 0);
        return result;
    }

    /*
     * Dump the contents of the listener specification
     *
     * (non-Javadoc)
     * @see danger.messaging.ListenerSpecification#dump()
     */
    public void dump() {
        // Output goes to standard error.
        System.err.println("****** ListenerSpecification *******");
        System.err.println(" Event Type: " + getEventType());
        System.err.println("   Listener: " + getListener());
        getMessageTemplate().dump();
    }
}
