package danger.system.usb;

import danger.system.Sysctl;
import danger.util.DEBUG;

/**
 * The USB remote interface, over which developer tools talk to the device. USBManager switches
 * it on when debugging is allowed and passes on when a host connects to it or goes away.
 */
public final class RemoteInterface
{
	/** The driver's switch for the interface. */
	private static final String ENABLE_KEY = "drivers.usb.remote.enable";

	private static boolean sEnabled;
	private static boolean sOnline;

	private RemoteInterface()
	{
	}

	public static void setEnabled(boolean enabled)
	{
		Sysctl.setBoolean(ENABLE_KEY, enabled);
		sEnabled = enabled;
		if (!enabled)
			sOnline = false;
	}

	public static boolean isEnabled()
	{
		return sEnabled;
	}

	/** True while a host is connected to the interface. */
	public static boolean isOnline()
	{
		return sOnline;
	}

	public static void handleOnlineEvent()
	{
		sOnline = true;
		DEBUG.p("usb: remote interface online");
	}

	public static void handleOfflineEvent()
	{
		sOnline = false;
		DEBUG.p("usb: remote interface offline");
	}
}
