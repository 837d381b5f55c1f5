package danger.messaging;

/**
 * Message type
 */
public interface MessageType {

	/** Message type INCOMING */
	static public final int MESSAGE_TYPE_INCOMING = 0x01;
	/** Message type OUTGOING */
	static public final int MESSAGE_TYPE_OUTGOING = 0x02;
	/** Message type DELETED */
	static public final int MESSAGE_TYPE_DELETED = 0x04;
	/** Message type DELIVERY REPORT */
	static public final int MESSAGE_TYPE_DELIVERY_REPORT = 0x08;
	/** Message type RETRY FAIL */
	static public final int MESSAGE_TYPE_RETRY_FAIL = 0x10;
	/** Message type MISSED */
	static public final int MESSAGE_TYPE_MISSED = 0x11;
	/** Message type ANY */
	static public final int MESSAGE_TYPE_ANY = 0x1F;

}
