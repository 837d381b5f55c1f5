package danger.system;

import danger.app.IPCMessage;
import danger.app.Registrar;

/**
 * The device's OBEX port. Once the listener is started, every object that arrives is handed to
 * the IPC service named {@link #SERVICE_NAME} as a message holding its "name", "type" and
 * "data".
 */
public final class ObexPort
{
	/** The IPC service that receives incoming objects. */
	public static final String SERVICE_NAME = "obex";

	private static ObexPortImpl sImpl;
	private static Thread sListener;

	private ObexPort()
	{
	}

	public static void installImpl(ObexPortImpl impl)
	{
		sImpl = impl;
	}

	public static boolean isObexSupported()
	{
		return sImpl != null && sImpl.isObexSupported();
	}

	/** Sends the object; returns false when there is no port or the send failed. */
	public static boolean sendObject(ObexObject obj)
	{
		return sImpl != null && sImpl.sendObject(obj);
	}

	/**
	 * Starts the thread that waits for incoming objects and hands each on. Only the first call
	 * starts one.
	 */
	public static synchronized void startListener()
	{
		if (sListener != null || sImpl == null)
			return;
		sListener = new Thread("ObexPort") {
			public void run() {
				while (true) {
					ObexObject obj = sImpl.getNextObject();
					if (obj != null)
						deliver(obj);
				}
			}
		};
		sListener.setDaemon(true);
		sListener.start();
	}

	private static void deliver(ObexObject obj)
	{
		IPCMessage msg = new IPCMessage();
		if (obj.getName() != null)
			msg.addItem("name", obj.getName());
		if (obj.getType() != null)
			msg.addItem("type", obj.getType());
		if (obj.getData() != null)
			msg.addItem("data", obj.getData());
		Registrar.sendMessage(SERVICE_NAME, msg, null);
	}
}
