package danger.messaging;

/**
 * The read state of a message.
 */
public enum MessageStatus {
	/** Nothing is known about the status. */
	UNKNOWN,
	/** An incoming message not yet read. */
	UNREAD,
	/** An incoming message that has been read. */
	READ
}
