package danger.messaging;

/**
 * Message type. Each type also has the bit mask of the int-typed (MESSAGE_TYPE_*) form that the
 * SMS code uses; ANY covers every bit.
 */
public enum MessageType {
	INCOMING(0x01), OUTGOING(0x02), DELETED(0x04), DELIVERY_REPORT(0x08), MISSED(0x11),
	BULK_DELETED(0), STATUS_UPDATE(0), MY5_NOTIFICATION(0), MY5_OTHER(0), ANY(0x1F);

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

	private final int mMask;

	MessageType(int mask) {
		mMask = mask;
	}

	/** The MESSAGE_TYPE_* bits of this type. */
	public int getMask() {
		return mMask;
	}

	/**
	 * The type whose bits are exactly mask; any other combination (or 0) is ANY.
	 */
	public static MessageType fromMask(int mask) {
		MessageType[] types = values();
		for (int i = 0; i < types.length; i++)
			if (types[i].mMask != 0 && types[i].mMask == mask)
				return types[i];
		return ANY;
	}
}
