package danger.system;

/**
 * Per-platform OBEX port, installed with ObexPort.installImpl().
 */
public abstract class ObexPortImpl
{
	/** Blocks until an object arrives, and returns it. */
	public abstract ObexObject getNextObject();

	/** Returns true if the device can exchange objects over OBEX. */
	public abstract boolean isObexSupported();

	/** Sends the object; returns false when it could not be sent. */
	public abstract boolean sendObject(ObexObject obj);
}
