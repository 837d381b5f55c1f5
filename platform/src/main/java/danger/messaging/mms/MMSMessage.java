package danger.messaging.mms;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.util.DEBUG;

/**
 * MMSMessage is a class that encapsulates the way we talk about an MMS message
 * internally within the SDK.
 */
public class MMSMessage extends Message {
    public MMSMessage(Address[] toAddress, String subject, MMSReferenceID reference, MessageType type, MessageStatus status) {
        // With no sender given, senders are null.
        this(null, toAddress, subject, reference, type, status);
    }

    public MMSMessage(Address[] fromAddress, Address toAddress[], String subject, MMSReferenceID reference, MessageType type, MessageStatus status) {
        setSenders(fromAddress);
        setRecipients(toAddress);
        setSubject(subject);
        setReference(reference);
        setType(type);
        // The timestamp is always the moment of construction; no constructor accepts one.
        setTimestamp(new Date());
        setStatus(status);
    }

    /* 
     * This is another version of the constructor where we can specify both
     * the summary and the subject.
     */
    public MMSMessage(Address[] fromAddress, Address toAddress[], String subject, String summary, MMSReferenceID reference, MessageType type, MessageStatus status) {
        setSenders(fromAddress);
        setRecipients(toAddress);
        setSubject(subject);
        // The stored summary is not what getSummary returns, because that method returns the
        // subject.
        setSummary(summary);
        setReference(reference);
        setType(type);
        setTimestamp(new Date());
        setStatus(status);
    }
    
    /**
     * Mms Summary is set to subject
     */
    public String getSummary() {
    	// The subject is returned in place of the summary, so dump prints the subject on its
    	// summary line.
    	return getSubject();
    }
    
    public void dump() {
    	// Nothing is printed unless the debug flag is set.
    	if (isDebug()) {
    		super.dump();
    		DEBUG.p("      Summary: " + getSummary());
    	}
    }
}
