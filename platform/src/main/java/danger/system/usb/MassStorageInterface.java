package danger.system.usb;

import danger.app.Event;
import danger.app.SystemEventIds;
import danger.storage.StorageManager;
import danger.system.Sysctl;

/**
 * The USB mass storage interface, which publishes the removable card to the desktop. USBManager
 * switches it on and off and passes on the driver's state changes; StorageManager then unmounts
 * the card while the desktop owns it and mounts it again afterwards.
 */
public final class MassStorageInterface
{
	/** The driver's switch for the interface. */
	private static final String ENABLE_KEY = "drivers.usb.mass.enable";

	private static boolean sEnabled;

	private MassStorageInterface()
	{
	}

	/** Starts with the interface switched off. */
	public static void init()
	{
		setEnabled(false);
	}

	public static void setEnabled(boolean enabled)
	{
		Sysctl.setBoolean(ENABLE_KEY, enabled);
		sEnabled = enabled;
	}

	public static boolean isEnabled()
	{
		return sEnabled;
	}

	/** The desktop has taken the card. */
	public static void handleOnlineEvent()
	{
		StorageManager.processEvent(new Event(SystemEventIds.STORAGE_USB_STATE_CHANGED, SystemEventIds.WHAT_USB_ONLINE));
	}

	/** The desktop has let go of the card. */
	public static void handleOfflineEvent()
	{
		StorageManager.processEvent(new Event(SystemEventIds.STORAGE_USB_STATE_CHANGED, SystemEventIds.WHAT_USB_OFFLINE));
	}

	/** The desktop has ejected the card while the cable stays attached. */
	public static void handleSoftEjectEvent()
	{
		StorageManager.processEvent(new Event(SystemEventIds.STORAGE_USB_STATE_CHANGED, SystemEventIds.WHAT_USB_SOFT_EJECT));
	}
}
