package danger.storage;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.SystemEventIds;
import danger.app.Timer;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.PowerManagement;
import danger.system.Settings;
import danger.system.Sysctl;
import danger.ui.AlertWindow;
import danger.ui.EventManager;
import danger.util.DEBUG;

import java.io.IOException;

/**
 * The StorageManager class provides interfaces to get information
 * about: block devices, mount points, and removable media.
 */
public final class StorageManager
{
    // =========================================================================
    //                              STATE
    // =========================================================================

    private static boolean      sDebug          = false;
    private static StorageListener  sListener;
    private static boolean      sInitialized    = false;
    private static boolean      sFormatting     = false;

    /**
     * Package-private, so other classes in danger.storage can synchronize on the same lock that
     * guards the device map and the mass-storage state.
     */
    static Object sLock = new Object();

    /**
     * The map is replaced as a whole on every scan. Code that needs a stable view works on a copy.
     */
    private static BlockDeviceMap sBlockDevices         = new BlockDeviceMap();

    // The ID of a soft-ejected device is recorded so that it is not
    // published as mass storage again until the state goes back online.
    private static long sSoftEjectedDeviceID    = 0;

    private static boolean sMassStorageOnline       = false;
    private static boolean sRemovableWriteActivity  = false;
    private static boolean sIgnoreNextDeviceUnmount = false;

    
    // =========================================================================
    //                              ALERTS
    // =========================================================================
    private static AlertWindow sCardNotRecognizedAlert;


    // =========================================================================
    //                              MOUNT RETRY LOGIC
    // =========================================================================
    private final static int MOUNT_RETRY_TIMER  = -1;
    /**
     * Counts consecutive failed mount attempts. A successful mount, a rescan or a format resets
     * it.
     */
    private static       int sRetryCount        = 0;
    private static       Timer sRetryTimer;


    // =========================================================================
    //                              EVENT REGISTRATION / DISPATCHING
    // =========================================================================

    /**
     * initialize a private event listener that will process events specific to
     * the StorageManager class and dispatch other events
     */
    public static final void init()
    {
        synchronized (sLock) {

            // Only the first call sets up the listener, the provider and the timer. Later calls
            // just rescan.
            if (sListener == null) {
                
                System.err.println("*** Initialize storage ***");
                sListener = new StorageListener();
           
                registerStorageActivityListener(sListener);

                if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD))
                    {
                        PowerManagement.requestModuleAndReleaseNative("drivers.mmc", "StorageManager_init_SDCARD");
                    }
                
                if (Config.INTERNAL()) {
                    Registrar.registerProvider("storage-manager", sListener, 0);
                }

                sRetryCount = 0;
                // MOUNT_RETRY_TIMER is the data value that receiveEvent() matches in its timer
                // case to tell a mount retry apart from other timers.
                sRetryTimer = new Timer(1000, false, sListener, MOUNT_RETRY_TIMER);
                sInitialized = true;
            }

            // This runs on every init() call, so calling init() again refreshes the device and
            // mount state and sends the change events.
            updateAll(true);

        } // synchronized
    }


    /**
     * Determine if an event is of concern to the StorageManager.
     * @param event Event to check
     */
    public static final void processEvent(Event event)
    {
        // Events that arrive before init() are dropped.
        if (!sInitialized) {
            return;
        }

        // While the phone is formatting any device, don't process any 
        // storage events and turn off the retry timer.
        if (sFormatting) {
            sRetryTimer.stop();
            sRetryCount = 0;
            return;
        }

        synchronized (sLock) {
            switch (event.type) {
            case SystemEventIds.STORAGE_USB_STATE_CHANGED:

                debug("processEvent: STORAGE_USB_STATE_CHANGED");
                // Only sd0.part0 is considered. If it is not in the current map, the USB state
                // change is ignored.
                BlockDevice device = findDeviceByName("sd0.part0");

                if (device != null) {
                    // The event's what value selects the state: -1 online, -3 soft eject, -2
                    // offline. Any other value does nothing.
                    if (event.what == SystemEventIds.WHAT_USB_ONLINE) {
                        
                        debug("MASS STORAGE ONLINE");
                        // When going back to an online (non-soft-eject) state,
                        // clear the soft-ejected device.
                        sSoftEjectedDeviceID = 0;
                        if (isMassStorageEnabled()) {
                            attemptUnmount(device);
                        }

                    } else if (event.what == SystemEventIds.WHAT_USB_SOFT_EJECT) {
                        
                        debug("MASS STORAGE SOFT EJECT");
                        // When going into a soft-ejected state, store the ID of
                        // the ejected device.   setMassStorage() checks it to
                        // avoid publishing the ejected device again.

                        sSoftEjectedDeviceID = device.getDeviceID();
                        // The publication is cleared before the local mount is tried, so the card
                        // is never left published and mounted at the same moment.
                        setMassStorage(null);
                        attemptMount(device);

                    } else if (event.what == SystemEventIds.WHAT_USB_OFFLINE) {

                        debug("MASS STORAGE OFFLINE");
                        setMassStorage(null);
                        attemptMount(device);
                    }
                }
                break;

            case SystemEventIds.STORAGE_MOUNT_LIST_CHANGED:
                debug("processEvent: STORAGE_MOUNT_LIST_CHANGED");
                
            // No break above: a mount-list change runs the same rescan as a device-list change, so
            // both kinds of notification lead to one updateAll().
            case SystemEventIds.STORAGE_DEVICE_LIST_CHANGED:
                debug("processEvent: STORAGE_DEVICE_LIST_CHANGED");

                // A full rescan makes any pending mount retry pointless, so the timer is stopped
                // and the count restarts. The next failure then gets all three retries again.
                sRetryTimer.stop();
                sRetryCount = 0;

                updateAll(true);
                break;
            }
        }
    }

    /** 
     * Read the mass storage setting.
     * @return true if mass storage is enabled.
     */
    public static final boolean isMassStorageEnabled()
    {
        return Settings.getBooleanValue("mass_storage_enabled", true);
    }

    /**
     * Determine if mass storage is online or not. 
     * @return true if online
     */
    public static final boolean isMassStorageOnline()
    {
        return sMassStorageOnline;
    }

    /** 
     * Set the storage device that will be published to the desktop.  If <i>device</i> is null, then clear any
     * existing publish devices.  
     * @param device Removable storage device to publish to the desktop.
     */
    private static final void setMassStorage(BlockDevice device)
    {
        synchronized (sLock)
            {
                if (device != null) {

                    // A device whose ID equals the recorded soft-ejected ID is not published. The
                    // ID is only reset when the USB state goes back online.
                    if (sSoftEjectedDeviceID == device.getDeviceID()) {
                        
                        debug("device previously soft-ejected: " + device.getName());
                    
                    } else if (sMassStorageOnline) {
                        
                        debug("device already published: " + device.getName());

                    } else {

                        debug("trying to set " + device.getName() + " as mass storage root " + "(ID: " + device.getDeviceID() + ')');
                    
                        // usb.mass.0 == SD card
                        sMassStorageOnline = setMassStorageSysctl(device.getDeviceID());
                        if (sMassStorageOnline)
                            {
                                debug("WHAT_STORAGE_DEVICE_PUBLISHED: " + device.getName());
                                EventManager.sendStorageDeviceStateChangedEvent(EventType.WHAT_STORAGE_DEVICE_PUBLISHED, "");
                            }
                    }
                } else {

                    debug("clearing mass storage root");
                    
                    // usb.mass.0 == SD card
                    setMassStorageSysctl(-1);

                    // The unpublished event goes out only if a device had been published. The
                    // sysctl is cleared and the flag reset either way.
                    if (sMassStorageOnline) {
                        debug("WHAT_STORAGE_DEVICE_UNPUBLISHED");
                        EventManager.sendStorageDeviceStateChangedEvent(EventType.WHAT_STORAGE_DEVICE_UNPUBLISHED, "");
                    }

                    sMassStorageOnline = false;
                }
            }
    }


    /**
     * Update the value of the USB mass storage sysctl.
     */
    private static final boolean setMassStorageSysctl(long deviceID)
    {
        try {
            Sysctl.setLong("drivers.usb.mass.0.bdev", deviceID);
            return true;
        } catch (RuntimeException exception) {
            // Sysctl failures are reported as false rather than thrown, so one bad write cannot
            // abort a device scan that is in progress.
            System.err.println("[ERROR] StorageManager: unable to publish device (" + deviceID + "): " + exception.toString());
            return false;
        }
    }


    /**
     * Update block devices and mount points, sending events as changes are detected.
     * @param dispatchEvents Not used; events are always sent.
     */
    private static final void updateAll(boolean dispatchEvents)
    {
        synchronized (sLock)
            {
                // Old mounts must be read before updateBlockDevices() replaces sBlockDevices,
                // because getMounts() derives its list from that map.
                MountPointList oldMounts = getMounts();
                // Both maps are copies, since detectBlockDeviceChanges() removes matched entries
                // from newDevices and must not change the live map.
                BlockDeviceMap oldDevices = new BlockDeviceMap(sBlockDevices);

                updateBlockDevices();

                BlockDeviceMap newDevices = new BlockDeviceMap(sBlockDevices);
              
                detectBlockDeviceChanges(oldDevices, newDevices);

                MountPointList newMounts = getMounts();

                detectMountPointChanges(oldMounts, newMounts);
            }
    }


    /**
     * Save connected block device information into sBlockDevices.
     */
    private static final void updateBlockDevices()
    {
        debug("updateBlockDevices()");
        
        synchronized (sLock) {
            try {
                // The map is replaced before the query. If the query throws, the map stays empty,
                // and the next comparison reports every earlier device as missing.
                sBlockDevices = new BlockDeviceMap();
                Sysctl.TreeNode[] children = Sysctl.query("sys.bio.devices", true);
                if (children != null) {
                    enumMountableDevices(children, null);
                }
            } catch (RuntimeException exception) {
                System.err.println("[ERROR] StorageManager: failed to update block devices: " +exception.toString());
            }
        }
    }


    /**
     * Enumerate mountable sysctl devices and save results from parent <i>node</i>.
     * This method is recursively called; to start, pass in the value from "sys.bio.devices".
     * For each leaf device found, a BlockDevice object is allocated and saved in the
     * global device map (sBlockDevices).
     * @param children Array of child devices.
     * @param parent The parent of the subdevice being enumerated.
     */
    private static final void enumMountableDevices(Sysctl.TreeNode[] children, BlockDevice parent)
    {
        synchronized (sLock)
            {
                if (children == null) {
                    return;
                }

                // children[0] is actually the parent in which we pass the array.
                for (int i = 1; i < children.length; i++) {
                
                    // Each device keeps its parent, so a partition such as sd0.part0 stays linked
                    // to its base device sd0.
                    BlockDevice device = new BlockDevice(children[i].name, parent);

                    Sysctl.TreeNode[] subChildren = null;
                    try {
                        subChildren = Sysctl.query(children[i].name + ".children", true);
                    } catch (RuntimeException exception) {
                        System.err.println("[ERROR] StorageManager: failed to enum mountable devices under '" + children[i].name + "': " + exception.toString());
                        // A failed child query ends this whole level, so the siblings after it are
                        // not enumerated.
                        return;
                    }

                    if (subChildren != null) {
                        // A result of length 1 holds only the node itself, so the device is a leaf
                        // and is stored. Nodes with children are not stored; only their leaves
                        // are. A null result drops the device.
                        if (subChildren.length > 1) {
                            enumMountableDevices(subChildren, device);
                        } else {
                            sBlockDevices.setDevice(device);
                        }
                    }
                }
            }
    }


    /**
     * Returns a mount for the first entry in sys.fsil.mounts whose ".device" equals deviceID.
     * Returns null when nothing matches or the query fails.
     */
    static final MountPoint createMountFromID(long deviceID)
    {
        synchronized (sLock)
            {
                try {
                    Sysctl.TreeNode[] mounts = Sysctl.query("sys.fsil.mounts", true);
                    if (mounts != null) {
                        // Remember that mounts[0] is the parent list (sys.fsil.mounts)
                        for (int i = 1; i < mounts.length; i++) {
                            if (deviceID == Sysctl.getLong(mounts[i].name + ".device")) {
                                return new MountPoint(mounts[i].name);
                            }
                        }
                    }
                } catch (RuntimeException exception) {
                    System.err.println("[ERROR] StorageManager: unable to create mount from id (" + deviceID + "): " + exception.toString());
                }
                return null;
            }
    }


    /**
     * Compare <i>oldDevices</i> and <i>newDevices</i> and send out events for devices
     * that are either removed or inserted.
     */
    private static final void detectBlockDeviceChanges(BlockDeviceMap oldDevices, BlockDeviceMap newDevices)
    {
        synchronized (sLock)
            {
                // Detect missing devices.

                BlockDeviceMapIterator oldIter = oldDevices.getIterator();

                while (oldIter.hasNext()) {

                    BlockDevice oldDevice = oldIter.next();
                    BlockDevice newDevice = newDevices.getDevice(oldDevice.getName());

                    boolean foundMatch = false;

                    if (newDevice != null && oldDevice.equals(newDevice))
                        foundMatch = true;

                    if (foundMatch) {

                        // Compare additional lock and mount properties.
                        // For now, we assume these events only take place for the SD card

                        if (newDevice.getName().equals("sd0.part0") &&
                            !newDevice.isLocked() ) {

                            if (oldDevice.isLocked()) {

                                debug("found modified device: " + newDevice.getName());
                            }

                            if (!newDevice.isMounted()) {
                                if (oldDevice.isMounted()) {
                                    debug("WHAT_STORAGE_DEVICE_UNMOUNTED: " + oldDevice.getMount().getPath());
                                    EventManager.sendStorageDeviceStateChangedEvent(EventType.WHAT_STORAGE_DEVICE_UNMOUNTED, oldDevice.getMount().getPath());
                                    
                                    // The unmount event was sent here, so
                                    // detectMountPointChanges() must not send it again.
                                    sIgnoreNextDeviceUnmount = true;
                                }

                                // Don't do anything while the old device
                                // was formatting.
                            
                                if (!oldDevice.isFormatting()) {
                                    
                                    // A device that is already published is neither published
                                    // again nor mounted.
                                    if (!sMassStorageOnline) {

                                        // Only set mass storage or mount if the target filesystem has
                                        // not already been duplicated to a mass storage root.

                                        if (Hardware.isUSBOnline() && isMassStorageEnabled()) {
                                            setMassStorage(newDevice);
                                        }

                                        // Mounting is skipped when publishing succeeded, so on
                                        // this path the card is either published or mounted
                                        // locally, never both.
                                        if (!sMassStorageOnline) {
                                            attemptMount(newDevice);
                                        }
                                    }
                                }
                            }
                        }

                        // Remove the device when matched so that any remaining
                        // devices indicate a newly inserted device.
                        newDevices.removeDevice(oldDevice.getName());

                    } else {

                        debug("found missing device: " + oldDevice.getName());

                        if (oldDevice.getName().equals("sd0.part0")) {

                            // The SD card was removed.

                            // Clear mass storage
                            setMassStorage(null);

                            if (oldDevice.isMounted()) {
                                debug("WHAT_STORAGE_DEVICE_UNMOUNTED: " + oldDevice.getMount().getPath());
                                EventManager.sendStorageDeviceStateChangedEvent(EventType.WHAT_STORAGE_DEVICE_UNMOUNTED, oldDevice.getMount().getPath());
                                sIgnoreNextDeviceUnmount = true;
                            }

                            debug("WHAT_STORAGE_DEVICE_REMOVED: " + oldDevice.getName());
                            EventManager.sendStorageDeviceStateChangedEvent(EventType.WHAT_STORAGE_DEVICE_REMOVED, "");
                        }
                    }
                }

                // Detect newly inserted devices.  Anything that is
                // left over is a newly inserted device.

                BlockDeviceMapIterator newIter = newDevices.getIterator();

                while (newIter.hasNext()) {

                    BlockDevice newDevice = newIter.next();

                    debug("found new device: " + newDevice.getName());

                    if (newDevice.getName().equals("sd0.part0")) {

                        debug("WHAT_STORAGE_DEVICE_INSERTED: " + newDevice.getName());
                        EventManager.sendStorageDeviceStateChangedEvent(EventType.WHAT_STORAGE_DEVICE_INSERTED, "");

                        // Enable write activity tracking on the SD card.

                        newDevice.setReportActivity(true);

                        // Publish the device as mass storage when USB is
                        // online and mass storage is enabled.

                        if (Hardware.isUSBOnline() && isMassStorageEnabled()) {
                            setMassStorage(newDevice);
                        }

                        // Only set mass storage or mount if the target filesystem
                        // has not already been duplicated to a mass storage root.

                        if (!sMassStorageOnline) {
                            attemptMount(newDevice);
                        }
                    }
                }
            }
    }


    /**
     * Attempt to mount a new device.
     */
    private static final void attemptMount(BlockDevice device)
    {
        // clear this flag in both succcessful or unsuccessful
        // mount attempts
        sIgnoreNextDeviceUnmount = false;

        synchronized (sLock) {
            try {
                debug("trying to mount: " + device.getName());

                // The removable card is always mounted at /removable0 with fatfs.
                device.mount("/removable0", "fatfs");

                // Stop any running timers and reset
                // the retry count
                sRetryTimer.stop();
                // A successful mount, including one made by a retry, leaves no retry pending and
                // resets the count to zero.
                sRetryCount = 0;

            } catch (IOException exception) {
                
                debug("unable to mount SD card: " + exception.toString());
                System.err.println("[ERROR] StorageManager: unable to mount removable media: " + exception.toString());

                // Each failure without a success in between raises the count by one, up to 3. With
                // the count already at 3, the fourth consecutive failure raises the
                // unrecognized-card alert instead of scheduling another retry.
                if (sRetryCount < 3)
                    {
                        sRetryTimer.resetDelay(500);
                        sRetryCount++;
                    }
                else
                    {
                        debug("looks like an unrecognized card, put up alert!");
                        // The alert is shown through the listener's own event handling, in the
                        // EVENT_CARD_NOT_RECOGNIZED_ALERT case, not directly from here.
                        sListener.sendEvent(ResourceEvents.EVENT_CARD_NOT_RECOGNIZED_ALERT);
                    }
            }
        }
    }


    /**
     * Attempt to unmount a device.
     */
    private static final void attemptUnmount(BlockDevice device)
    {
        synchronized (sLock) {
            try {
                debug("trying to unmount: " + device.getName());
                device.unmount();
            } catch (IOException exception) {
                debug("unable to unmount: " + exception.toString());
                System.err.println("[ERROR] StorageManager: unable to unmount: " + exception.toString());
            }
        }
    }

    
    /**
     * Compare the <i>oldMounts</i> to the current <i>newMounts</i>;
     * send new or missing processed events.
     */
    private static final void detectMountPointChanges(MountPointList oldMounts, MountPointList newMounts)
    {
        debug("detectMountPointChanges()");
        synchronized (sLock)
            {
                for (int i = 0; i < newMounts.size(); i++) {

                    MountPoint newMount = newMounts.getMount(i);
                    boolean foundMatch = false;

                    for (int j = 0; j < oldMounts.size(); j++) {

                        MountPoint oldMount = oldMounts.getMount(j);
                        // Removing entry j and then breaking at once keeps the inner loop from
                        // stepping over a shifted entry. oldMounts is a fresh list from
                        // getMounts(), so removing entries leaves the device map untouched.
                        if (newMount.equals(oldMount)) {

                            // Remove the mount when matched so that any remaining
                            // mounts indicate a missing mount.
                            oldMounts.removeMount(j);

                            foundMatch = true;

                            // A mount that matches but whose volume name has changed is reported
                            // as modified, not as unmounted and mounted again.
                            if (!newMount.getVolumeName().equals(oldMount.getVolumeName())) {
                                debug("found modified mount: " + newMount.toString());
                                debug("WHAT_STORAGE_DEVICE_MODIFIED: " + newMount.getPath());
                                EventManager.sendStorageDeviceStateChangedEvent(EventType.WHAT_STORAGE_DEVICE_MODIFIED, newMount.getPath());
                            }

                            break;
                        }
                    }

                    // If a match was not found, we just found a new mount point
                    // or a device that needs remounting.
                    if (!foundMatch)
                        {
                            debug("WHAT_STORAGE_DEVICE_MOUNTED: " + newMount.getPath());
                            EventManager.sendStorageDeviceStateChangedEvent(EventType.WHAT_STORAGE_DEVICE_MOUNTED, newMount.getPath());
                        }
                }
            
                // Detect missing mouts.  Anything that is left over is a missing mount.
                for (int i = 0; i < oldMounts.size(); i++) {

                    MountPoint oldMount = oldMounts.getMount(i);
                    debug("found missing mount: " + oldMount.toString());

                    // Skip the unmount event if detectBlockDeviceChanges()
                    // has already sent it.
                    if (!sIgnoreNextDeviceUnmount)
                        {
                            debug("WHAT_STORAGE_DEVICE_UNMOUNTED: " + oldMount.getPath());
                            EventManager.sendStorageDeviceStateChangedEvent(EventType.WHAT_STORAGE_DEVICE_UNMOUNTED, oldMount.getPath());
                        }
                    
                    // A mount that disappears while write activity is on triggers the warning. The
                    // EVENT_WRITE_ERROR_ALERT handler shows the alert and turns the activity flag off, so the
                    // warning appears only once.
                    if (isRemovableWriteActivity()) {
                        sListener.sendEvent(ResourceEvents.EVENT_WRITE_ERROR_ALERT);
                    }
                }
            }
    }


    /**
     * Turn safe-mode on or off.  DANGER !!!
     * @param safe Specify true to enable safe-mode or false to disable safe mode.
     */
    public static final void setSafeMode(boolean safe)
    {
        try {
            // true is written as 1 and false as 0; a failure is logged and not thrown.
            Sysctl.setLong("sys.fsil.safe_mode", safe ? 1 : 0);
        }
        catch (RuntimeException exception)
            {
                System.err.println("[ERROR] StorageManager: failed to set safe-mode: " + exception.toString());
            }
    }


    /**
     * Determine if the filesystem layer is in safe mode.
     * @return true if in safe mode, false otherwise.
     */
    public static final boolean inSafeMode()
    {
        try {
            long value = Sysctl.getLong("sys.fsil.safe_mode");
            // Only the exact value 1 counts as safe mode. Any other value, or a failed query,
            // reads as false.
            return (value == 1) ? true : false;
        } catch (RuntimeException exception) {
            System.err.println("[ERROR] StorageManager: failed to query safe-mode: " + exception.toString());
        }
        return false;
    }


    /** 
     * Register a listener to be notified when removable write
     * activity changes.
     */
    public static final void registerStorageActivityListener(Listener listener)
    {
        debug("registerStorageActivityListener(): " + listener.getClass().getName());
        
        // Register for event changes
        Application.registerForEvent(listener, SystemEventIds.STORAGE_ACTIVITY_WRITE);
       
        // If there is any activity right now, pass it a message
        if (isRemovableWriteActivity()) {
            // The current activity is replayed at once, so a listener that registers mid-write
            // does not wait for the next change.
            listener.sendEvent(SystemEventIds.STORAGE_ACTIVITY_WRITE);
        }
    }


    /**
     * Register a listener to be notified when the file system mode changes: event -134 with
     * what -1 when the file system turns read-only (safe mode) and -2 when it is writable again.
     */
    public static final void registerFileSystemModeListener(Listener listener)
    {
        debug("registerFileSystemModeListener(): " + listener.getClass().getName());

        Application.registerForEvent(listener, -134);

        // A listener that registers while in safe mode learns of it at once.
        if (inSafeMode()) {
            listener.sendEvent(-134, -1);
        }
    }


    /** 
     * Register a listener to be called when any storage device or
     * mount point changes.
     */
    public static final void registerStorageDeviceListener(Listener listener)
    {
        debug("registerStorageDeviceListener(): " + listener.getClass().getName());

        // Update all storage status prior to registering for future changes.
        updateAll(true);

        // Register for event changes
        Application.registerForEvent(listener, EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED);

        synchronized (sLock)
            {
                // Send event messages for the current mount points
                // Events will be received based on kind of mount point.

                BlockDeviceMapIterator deviceIter = sBlockDevices.getIterator();
                while (deviceIter.hasNext()) {
                    BlockDevice device = deviceIter.next();
                    if (device.getName().equals("sd0.part0")) {
                        // No inserted event is sent for an existing device.
                    }
                }

                // The new listener gets one mounted event for each current removable mount,
                // then a published event if mass storage is online. This brings it level with
                // listeners that were already registered.
                MountPointList mounts = getRemovableMounts();
                for (int i = 0; i < mounts.size(); i++) {
                    MountPoint mount = mounts.getMount(i);
                    listener.sendEvent(EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED, EventType.WHAT_STORAGE_DEVICE_MOUNTED, 0, mount.getPath());
                }

                if (isMassStorageOnline()) {
                    listener.sendEvent(EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED, EventType.WHAT_STORAGE_DEVICE_PUBLISHED);
                }
            }
    }
    

    // =========================================================================
    //                              GETTERS
    // =========================================================================

    /**
     * Get a device by name.   Possible devices names are: sd0, sd0.part1, sd0.part2 ...
     * where 'sd0' is the base device and 'sd0.part1' would be the first partition of 
     * the 'sd0' base device.
     * @param name Name of block device to search for.
     * @return Block device instance if found, otherwise 'null'.
     */
    public static final BlockDevice findDeviceByName(String name)
    {
        synchronized (sLock)
            {
                return sBlockDevices.getDevice(name);
            }
    }


    /** 
     * Find a specific device by its ID number.
     * @param deviceID Sysctl ID of the device to search for.
     * @return Block device that has the deviceID of <i>deviceID</i> if found, otherwise null.
     */
    static final BlockDevice findDeviceByID(long deviceID)
    {
        synchronized (sLock)
            {
                return sBlockDevices.findByID(deviceID); 
            }
    }


    /** 
     * Search for a device that matches the mount path <i>path</i>.
     * @param path Mount path search for.
     * @return MountPoint instance if found, otherwise 'null'.
     */
    public static final MountPoint findMountByPath(String path)
    {
        synchronized (sLock)
            {
                MountPoint mount = null;

                MountPointList mounts = getMounts();
                if (mounts != null) {
                    mount = mounts.findByPath(path);
                }
                return mount;
            }
    }


    /** 
     * Return a list of mount points that are removable devices.
     */
    public static final MountPointList getRemovableMounts()
    {
        debug("getRemovableMounts()");
        
        synchronized (sLock)
            {
                MountPointList mounts = getMounts();

                // Exclude any that are not mounted on removable devices.
                int i = 0;
                while (i < mounts.size()) {
                    MountPoint mount = mounts.getMount(i);
                    // The index advances only when an entry is kept, because removing one shifts
                    // the next entry into slot i. For example, with [A fixed, B fixed, C
                    // removable], A is removed at 0, then B is removed at 0, and C is kept at 0.
                    if (!mount.isRemovable()) {
                        mounts.removeMount(i);
                    } else {
                        i++;
                    }
                }

                return mounts;
            }
    }


    /** 
     * Get current list of mount points on this system.
     * @return Current list of mount points.
     */
    private static final MountPointList getMounts()
    {
        debug("getMounts()");

        synchronized (sLock)
            {
                // A new list is built on each call, so callers such as getRemovableMounts() and
                // detectMountPointChanges() can remove entries freely.
                MountPointList mounts = new MountPointList();

                BlockDeviceMapIterator iter = sBlockDevices.getIterator();
                while (iter.hasNext()) {
                    BlockDevice device = iter.next();
                    MountPoint mount = device.getMount();
                    if (mount != null) {
                        mounts.addMount(mount);
                    }
                }

                return mounts;
            }
    }


    /**
     * Get a list of mount paths for removable mount points.
     * This returns only the mount paths, not any other information
     * that may be available in MountPoint.
     */
    public static final String[] getRemovablePaths()
    {
        MountPointList mounts = getRemovableMounts();
        String[] paths = new String[mounts.size()];

        for (int i = 0; i < mounts.size(); i++) {
            paths[i] = mounts.getMount(i).getPath();
        }

        return paths;
    }


    /**
     * Determine if a removable media is present in the device
     * @return true if removable media is present, false otherwise.
     */
    public static final boolean isRemovableMediaPresent()
    {
        BlockDevice device = findDeviceByName("sd0.part0");
        return (device != null) ? true : false;
    }


    /**
     * Turn on removable write activity to enable/disable
     * warning messages to the user when removing a device.
     * @param enable Set device to enable write-activity
     */
    private static final void setRemovableWriteActivity(boolean enable)
    {
        debug("removable write activity " + ((enable) ? "ON" : "OFF"));
        sRemovableWriteActivity = enable;
    }


    /**
     * Determine if removable media is in use and possibly
     * about to be ejected.
     * @return true if removable write activity is turned-on, false otherwise.
     */
    public static final boolean isRemovableWriteActivity()
    {
        return sRemovableWriteActivity;
    }

    
    /**
     * Run through the FAT format to determine if a volume name
     * is valid.
     *
     * @param name The volume name to validate.
     * @return true if the volume name is valid, false otherwise.
     */
    
    public static final boolean isValidFATVolumeName(String name)
    {
        // A null name throws NullPointerException. An empty name has length 0 and passes.
        int len = name.length();
        
        // Volume name length of FAT format is 11 chars.
        if (len > 11)
            return false;

        for (int i=0; i < len; i++) {
            char c = name.charAt(i);
            if (!isValidFATVolumeNameChar(c)) {
                return false;
            }
        }

        return true;
    }
    

    /**
     * FAT filenames may use any character except the following listed below:
     */
    public static final boolean isValidFATVolumeNameChar(char c)
    {
        // Only the characters listed are rejected. Everything else passes, including spaces,
        // lowercase letters, other control characters and non-ASCII characters.
        switch (c) {
        case '/':
        case '\\':
        case ':':
        case '*':
        case '?':
        case '"':
        case '<':
        case '>':
        case '|':
        case '.':
        case ',':
        case '+':
        case '=':
        case '[':
        case ']':
        case ';':
        case '\t':
            return false;

        default:
            break;
        }

        return true;
    }


    /**
     * Do not call this method directly; use StorageManager.mount() instead.
     * Always returns status 0.
     * @see mount
     */
    private static final int _mount(String device, String path, String fs)
    {
        return 0;
    }
    
    /**
     * Attempt to mount a device at <i>path</i> using the filesystem named 
     * <i>fs</i>; this method throws an IOException and reports success or failure.
     * @param device The name of the device to mount on <i>path</i>
     * @param path Mount point to place device.
     * @param fs Name of the filesystem to use for this mount.
     * @throws IOException Reported state of the mount attempt.
     */
    static final void mount(String device, String path, String fs) throws IOException
    {
        debug("mount(): device: " + device + " path: " + path + " fs: " + fs);

        synchronized (sLock)
            {
                StatusDecoder.decode(_mount(device, path, fs));
            }
    }
   

    /**
     * Do not call this method directly; use StorageManager.unmount() instead.
     * Always returns status 0.
     * @see unmount
     */
    private static final int _unmount(String path)
    {
        return 0;
    }

    /**
     * Unmount a previously mounted device using specified <i>path</i>.
     * @throws IOException Reported state of the unmount attempt.
     */
    static final void unmount(String path) throws IOException
    {
        debug("unmount(): " + path);

        synchronized (sLock)
            {
                StatusDecoder.decode(_unmount(path));
            }
    }


    /**
     * Do not call this method directly; use StorageManager.format() instead.
     * Always returns status D_OPERATION_NOT_AVAILABLE.
     * @see format
     */
    private static final int _format(String device, String fs, String options)
    {
        return FSILdefines.D_OPERATION_NOT_AVAILABLE;
    }

    /**
     * Format a device.
     * @param device Name of device to format.
     * @param fs Name of the filesystem to use format the device.
     * @param label Name of the volume label to assign to the device.
     * @throws IOException Reported state of the format attempt.
     */
    public static final void format(String device, String fs, String label) throws IOException
    {
        debug("format(): device: " + device + " fs: " + fs + " vol: " + label);

        synchronized (sLock)
            {
                // processEvent() checks this flag before taking sLock. Storage events that arrive
                // while the format holds the lock therefore return at once and do not queue up
                // behind it.
                sFormatting = true;
                try {
                    // The label reaches the format call only as the "volname=" option string; it
                    // is not checked here with isValidFATVolumeName().
                    StatusDecoder.decode(_format(device, fs, "volname=" + label));
                } finally {
                    // The finally block clears the flag even when decode throws. The rescan then
                    // catches up on the device and mount changes that were dropped during the
                    // format.
                    sFormatting = false;
                    updateAll(true);
                }
            }
    }


    // =========================================================================
    //                              UTILITIES
    // =========================================================================

    private static final void dumpMounts()
    {
        dumpMounts(false);
    }

    /**
     * Walk the list of current mount points and 
     * dump them to the debug console.
     */
    public static final void dumpRemovableMounts()
    {
        dumpMounts(true);
    }


    private static final void dumpMounts(boolean removable)
    {
        MountPointList mounts = removable ? getRemovableMounts() : getMounts();

        DEBUG.p("Current mounts: ");
        DEBUG.p("--------------------------------------------------");

        for (int i = 0; i < mounts.size(); i++) {
            MountPoint mount = mounts.getMount(i);
            DEBUG.p(mount.toString());
        }

        DEBUG.p("--------------------------------------------------");
    }


    /** 
     * Walk the list of current devices and dump them to the debug console.
     */
    private static final void dumpDevices()
    {
        BlockDeviceMap devices;
        // The map is copied under the lock and printed outside it, so slow console output never
        // holds sLock.
        synchronized (sLock) {
            devices = new BlockDeviceMap(sBlockDevices);
        }

        DEBUG.p("Current devices: ");
        DEBUG.p("--------------------------------------------------");

        BlockDeviceMapIterator iter = devices.getIterator();
        while (iter.hasNext()) {
            BlockDevice device = iter.next();
            DEBUG.p(device.toString());
        }
    }


    /**
     * print a debug message to standard out.
     * @param s String to write to console.
     */
    static final void debug(String s)
    {
        if (sDebug) {
            System.out.println("SM: " + s);
        }
    }
    

    /**     
     * A 'private' class that will process events specific to the
     * StorageManager class and dispatch to another listener if
     * the event does not apply to us.
     */
    static class StorageListener extends Listener {

        public boolean receiveEvent(Event event)
        {
            switch (event.type) {
            case ResourceEvents.EVENT_WRITE_ERROR_ALERT:
                AlertWindow warning = ResourceDatabase.getSysAlert(ResourceIDs.ID_WRITE_ERROR_ALERT, this);
                warning.show();
                setRemovableWriteActivity(false);
                return true;

            case SystemEventIds.STORAGE_ACTIVITY_WRITE:
                // Only what == -1 turns activity on; every other value turns it off.
                boolean activity = (event.what == SystemEventIds.WHAT_STORAGE_ACTIVITY_START) ? true : false;
                setRemovableWriteActivity(activity);
                return true;

            case ResourceEvents.EVENT_CARD_NOT_RECOGNIZED_ALERT:
                // The alert is created once and reused. It is not shown again while visible, so
                // repeated mount failures do not stack alerts.
                if (sCardNotRecognizedAlert == null) {
                    sCardNotRecognizedAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_CARD_NOT_RECOGNIZED_ALERT, this);
                }
                if (!sCardNotRecognizedAlert.isVisible()) {
                    sCardNotRecognizedAlert.show();
                }
                return true;


            case EventType.EVENT_MESSAGE:
                handleMessage((IPCIncoming)event.argument);
                return true;

            case EventType.EVENT_TIMER:

                // Timer events carrying any other data fall through to default and go on to
                // Listener.receiveEvent().
                if (event.data == MOUNT_RETRY_TIMER)
                    {
                        BlockDevice device = StorageManager.findDeviceByName("sd0.part0");
                        
                        // Only attempt a mount if the device is not already mounted.
                        if (!device.isMounted()) {
                            attemptMount(device);
                        }
                        return true;
                    }

            default:
            }

            return super.receiveEvent(event);
        }


        private final void handleMessage(IPCIncoming msg)
        {
            IPCMessage im = msg.getMessage();

            // Messages without a "usb_data" byte array are ignored.
            byte[] data = im.findByteArray("usb_data");
            if (data != null) {

                // The bytes are decoded with the platform default charset. The text is split at
                // the first space and the argument is trimmed. For example, "debug on" gives
                // command "debug" and argument "on"; "dump" gives command "dump" and an empty
                // argument.
                String raw = new String(data);
                String command = raw;
                String arg = "";

                int index = raw.indexOf(' ');
                if (index != -1) {
                    command = raw.substring(0,index);
                    arg = raw.substring(index).trim();
                }

                System.err.println("StorageManager: received debug command [" + command + "] with args [" + arg + ']');

                if (command.equals("dump")) {
                    StorageManager.dumpDevices();
                    StorageManager.dumpMounts();
                } else if (command.equals("debug")) {
                    // Any argument other than exactly "on" turns debugging off.
                    StorageManager.sDebug = arg.equals("on") ? true : false;
                    System.err.println("StorageManager: debugging turned " + ((StorageManager.sDebug) ? "on" : "off"));
                } else {
                    System.err.println("StorageManager: unknown debug command");
                }
            }
        }
    }

    /**
     * Only static members exist; this class is never instantiated.
     */
    private StorageManager() {}
}
