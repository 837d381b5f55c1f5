package danger.messaging.phone;

import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageType;
import danger.util.DEBUG;

/**
 * PhoneMessage is a class that encapsulates the way we talk about a phone message
 * internally within the SDK.
 */
public class PhoneMessage extends Message {

	public PhoneMessage(Address[] toAddress, MessageType type) {
		// With no sender given, senders are null.
		this(null, toAddress,  type);
	}

	public PhoneMessage(Address[] fromAddress, Address toAddress[], MessageType type) {
		// Summary and reference are both null.
		super(fromAddress, toAddress, null, type, null);
	}

	public PhoneMessage(Address[] fromAddress, Address[] toAddress, String summary, MessageType type, PhoneReferenceID ref) {
		super(fromAddress, toAddress, summary,type, ref);
	}

	public void dump() {
		// Nothing is printed unless the debug flag is set.
		if (isDebug()) {
			super.dump();
			DEBUG.p("      Summary: " + getSummary());
		}
	}
}
