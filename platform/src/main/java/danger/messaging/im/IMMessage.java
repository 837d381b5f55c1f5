/*
 * Builds IM messages by chaining shorter constructors into the seven-argument one, each step
 * adding one default. Missing senders become an empty array, a missing reference becomes null, a
 * missing timestamp becomes the current Date, and a missing status becomes MessageStatus.UNKNOWN.
 * The full constructor stores every value through the inherited setters and turns debug output
 * off.
 */
package danger.messaging.im;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;

public class IMMessage extends Message {

    public IMMessage() {
    }

    public IMMessage(Address recipients[], String summary, MessageType type) {
        // An empty array rather than null, so the message holds a sender list with no entries.
        this(new Address[0], recipients, summary, type);
    }


    public IMMessage(Address senders[], Address recipients[], String summary, MessageType type) {
        this(senders, recipients, summary, type, null);
    }

    public IMMessage(Address senders[], Address recipients[], String summary, MessageType type, IMReferenceID reference) {
        this(senders, recipients, summary, type, new Date(), reference);
    }

    public IMMessage(Address senders[], Address recipients[], String summary, MessageType type, Date timestamp, IMReferenceID reference) {
        this(senders, recipients, summary, type, MessageStatus.UNKNOWN, timestamp, reference);
    }

    public IMMessage(Address sender, Address[] recipients, String message, MessageType type) {
        // The single sender becomes a one-element array and then takes the same defaults as the
        // four-argument form.
        this(new Address[] {sender}, recipients, message, type);
    }

    public IMMessage(Address [] senders, Address [] recipients, String summary, MessageType type, MessageStatus status, Date timestamp, IMReferenceID reference) {
        setSenders(senders);
        setRecipients(recipients);
        setSummary(summary);
        setType(type);
        setStatus(status);
        setTimestamp(timestamp);
        setReference(reference);
        setDebug(false);
    }

}
