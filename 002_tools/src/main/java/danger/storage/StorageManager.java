package danger.storage;

import danger.app.Event;
import danger.app.IPCDebugHandler;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.system.Config;
import danger.system.HardwareCapabilities;
import danger.system.PowerManagement;
import danger.system.Settings;
import danger.system.Sysctl;
import danger.system.usb.MassStorageInterface;
import danger.ui.AlertWindow;
import danger.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public final class StorageManager
{
    final static Logger log = new Logger("storage", 0xef);

    /* functions as both the registered listener for system events plus the
       receiver of the storage manager's own listener events */
    private static StorageListener sListener;

    private static DebugServices sDebugServices;

    private static boolean sInitialized;
    private static boolean sFormatting;

    /**
     * Guards sBlockDevices and the mount and retry state. Each listener set is guarded by its own
     * monitor instead.
     */
    static Object sLock = new Object();

    /**
     * Replaced wholesale by updateBlockDevices, so read it only while holding sLock.
     */
    private static BlockDeviceMap sBlockDevices = new BlockDeviceMap();
    private static long sSoftEjectedDeviceID;

    private static boolean sRemovableWriteActivity;
    private static boolean sIgnoreNextDeviceUnmount;
    private static boolean sUnmountRequestedLast;

    private static AlertWindow sCardNotRecognizedAlert;

    private static HashSet<Listener> sDeviceListenerSet =
        new HashSet<Listener>();

    private static HashSet<Listener> sModeListenerSet =
        new HashSet<Listener>();

    private static HashSet<Listener> sActivityListenerSet =
        new HashSet<Listener>();

    private static final int MOUNT_RETRY_TIMER = -1;
    private static final int MOUNT_RETRY_DELAY_MS = 500;
    private static final int MOUNT_MAX_RETRIES = 3;

    private static int sRetryCount;
    private static Timer sRetryTimer;
    private static boolean sSystemBooted = false;

    private StorageManager()
    {
        // cannot instanciate
    }

    public static void
    init()
    {
        synchronized (sLock) {
            // A non-null listener marks the manager as already set up, so repeated init calls do
            // nothing.
            if (sListener == null) {
                System.out.println(">>> init storage manager <<<");

                // default log level: all levels except debug
                int level = 0xff & ~16;
                log.setLogLevel(
                    Settings.getIntValue("storage_log_level", level));

                // init storage listener
                sListener = new StorageListener();

                // init event listeners
                registerStorageDeviceListener(sListener);
                registerStorageActivityListener(sListener);
                registerFileSystemModeListener(sListener);

                // request the SD-Card Module if we have the SD-Card feature
                if (HardwareCapabilities.hasFeature(24))
                {
                    PowerManagement.requestModuleAndReleaseNative(
                        "drivers.mmc", "StorageManager_init_SDCARD");
                }

                // if we're an internal build , init the debug-services
                if (Config.INTERNAL)
                    sDebugServices = new DebugServices();

                // init the timer
                sRetryCount = 0;
                // The timer is created with a 1000 ms delay. setRetryTimer later resets it to
                // MOUNT_RETRY_DELAY_MS (500 ms).
                sRetryTimer = new Timer(1000, false, sListener,
                                        MOUNT_RETRY_TIMER);

                // register for chooser events
                Registrar.registerChooserListener(sListener);

                // Set last, so processEvent ignores events until every field above is in place.
                sInitialized = true;
            }
        }
    }

    static public void
    processEvent(Event evt)
    {
        // received too early
        if (!sInitialized)
            return;

        // currently formatting
        if (sFormatting) {
            clearRetryTimer();
            return;
        }

        synchronized (sLock) {
            switch (evt.type) {
            case -34368:
                log.debug("processing event: STORAGE_DEVICE_LIST_CHANGED");
                updateAll(true);
                break;

            case -34367:
                log.debug("processing event: STORAGE_MOUNT_LIST_CHANGED");
                updateAll(true);
                break;
            }
        }
    }

    // private class to handle system broadcast events
    static class StorageListener extends Listener
    {
        public
        StorageListener()
        {
            // empty
        }

        @Override
        public boolean
        receiveEvent(Event event)
        {
            BlockDevice device;

            switch (event.type) {
            // system booted - first update
            case -34171:
                {
                    log.info("system booted");
                    // Until this flag is set, updateAll returns without doing anything, so this is
                    // the first real scan.
                    sSystemBooted = true;
                    updateAll(true);
                }
                break;

            // mountable device state changed
            case -120:
                if ((event.what == -5) ||
                    (event.what == -6)) {
                    log.debug("received mass storage event");
                }
                updateAll(true);
                break;

            case -134:
                log.debug("received filesystem mode event");
                updateAll(true);
                break;

            // trying to mount
            case -26:
                // Only data -1, the value of MOUNT_RETRY_TIMER, is handled here. Other values fall
                // through to the superclass.
                if (event.data == -1) {
                    if (!((device = findDeviceByName("sd0.part0"))
                        .isMounted()))
                        attemptMount(device);
                    return true;
                }
                break;

            // card not recognized
            case -40071:
                // The alert is created once and reused, and it is not shown again while already
                // visible, so repeated failures do not stack alerts.
                if (sCardNotRecognizedAlert == null) {
                    sCardNotRecognizedAlert =
                        ResourceDatabase.getSysAlert(-8100, this);
                }
                if (!sCardNotRecognizedAlert.isVisible())
                    sCardNotRecognizedAlert.show();
                return true;

            // card removed while write activity
            case -40070:
                // Write activity is cleared after the alert so that later missing mounts do not
                // raise it again.
                ResourceDatabase.getSysAlert(-8067, this).show();
                setRemovableWriteActivity(false);
                return true;

            case -34370:
                // -1 is the ACTIVITY_START value of notifyActivityListeners; any other value turns
                // write activity off.
                setRemovableWriteActivity(event.what == -1);
                return true;
            }

            return super.receiveEvent(event);
        }
    }

    static private void
    setRetryTimer()
    {
        sRetryTimer.resetDelay(MOUNT_RETRY_DELAY_MS);
        sRetryCount++;
    }

    static private void
    clearRetryTimer()
    {
        sRetryTimer.stop();
        sRetryCount = 0;
    }

    static private boolean
    hasRetryFailed()
    {
        // True once more than MOUNT_MAX_RETRIES (3) retries are counted, i.e. from the fourth
        // setRetryTimer call on. clearRetryTimer resets the count.
        return (sRetryCount > MOUNT_MAX_RETRIES);
    }

    /*
     * gather the current state of the system and check against the storage
     * manager's cache in order to send out the necessary events
     */
    static public void
    updateAll(boolean forceUpdate)
    {
        MountPointList oldMounts;
        MountPointList currMounts;
        BlockDeviceMap oldBlkDevs;
        BlockDeviceMap currBlkDevs;

        synchronized (sLock) {
            // cannot update until system booted
            if (!sSystemBooted) {
                return;
            }

            // reset the retry state
            clearRetryTimer();

            // capture the existing state before updating
            oldMounts = getMounts();
            // Both maps are copied because updateBlockDevices replaces sBlockDevices and
            // detectBlockDeviceChanges removes entries from the map it is given.
            oldBlkDevs = new BlockDeviceMap(sBlockDevices);

            // update block devices
            updateBlockDevices();

            // capture the new block device state after updating
            currBlkDevs = new BlockDeviceMap(sBlockDevices);

            // detect differences between the two states
            detectBlockDeviceChanges(oldBlkDevs, currBlkDevs);

            // capture the mounts after any mount attempts
            currMounts = getMounts();
            detectMountPointChanges(oldMounts, currMounts);
        }
    }

    /*
     * query the os for the current state of all of the system block devices
     */
    static private void
    updateBlockDevices()
    {
        log.debug("updating block devices");
        synchronized (sLock) {
            try {
                // clear out the in-core map of block devices
                sBlockDevices = new BlockDeviceMap();

                // query the system for current block devices
                Sysctl.TreeNode[] blkdevs = Sysctl.query("sys.bio.devices", true);

                // if valid, walk the device list
                if (blkdevs != null) {
                    enumMountableDevices(blkdevs, null);
                }
            }
            catch (RuntimeException e) {
                System.err.println("[ERROR] StorageManager: failed to update" +
                                   " block devices: " + e.toString());
            }
        }
    }

    /*
     * given a list of leaf nodes from a sys.bio.devices style query, walk the
     * list determining if each leaf is a block device or a partition.  when a
     * partition is finally found (a node with no children), add it to
     * the block device list.  nodes with children point back to their parent
     * block device.
     * 
     * example map:
     * 
     *  hd0.disk0
     *      hd0.disk0.part0
     *      hd0.disk0.part1
     *      hd0.disk0.part2
     *  hd1.disk0
     *      hd1.disk0.part0
     */
    static private void
    enumMountableDevices(Sysctl.TreeNode[] nodes, BlockDevice parent)
    {
        Sysctl.TreeNode[] childNodes;
        BlockDevice device;

        synchronized (sLock) {
            // not valid...
            if (nodes == null) {
                return;
            }

            // traverse the given leaf nodes
            for (int x = 1; x < nodes.length; x++) {
                device = new BlockDevice(nodes[x].name, parent);

                // deal with the children (if any)
                childNodes = null;
                try {
                    childNodes = Sysctl.query(nodes[x].name + ".children",
                                              true);
                }
                catch (RuntimeException e) {
                    System.err.println("[ERROR] StorageManager: failed to" +
                                       " enum mountable devices under '" +
                                       nodes[x].name + "': " + e.toString());

                    // A failed children query abandons the remaining siblings at this level, not
                    // just this node.
                    return;
                }

                // if has any children, recurse into children
                if (childNodes != null) {
                    if (childNodes.length > 1) {
                        sBlockDevices.setDevice(device);
                        enumMountableDevices(childNodes, device);
                    }

                    // no children, add completed partition (leaf) node
                    else
                        sBlockDevices.setDevice(device);
                }
            }
        }
    }

    /*
     * create a mount from the corresponding block device id
     */
    static /* package */ MountPoint
    createMountFromID(long deviceID)
    {
        Sysctl.TreeNode[] mounts = null;

        synchronized (sLock) {
            try {
                // query the system for current mount points
                mounts = Sysctl.query("sys.fsil.mounts", true);

                // do the work and return immediately
                if (mounts != null) {
                    // Entry 0 is skipped. The result is null when no mount has this device id or
                    // when the query fails.
                    for (int x = 1; x < mounts.length; x++) {
                        long mountID = Sysctl.getLong(mounts[x].name + ".device");
                        if (deviceID == mountID) {
                            return new MountPoint(mounts[x].name);
                        }
                    }

                    // not found
                    return null;
                }
            }
            catch (RuntimeException e) {
                System.err.println("[ERROR] StorageManager: unable to create" +
                                   " mount from id (" + deviceID + "): " +
                                   e.toString());
            }
        }

        return null;
    }

    static private void
    detectBlockDeviceChanges(BlockDeviceMap oldDevices,
                             BlockDeviceMap currDevices)
    {
        BlockDevice currDev;
        BlockDevice oldDev;

        synchronized (sLock) {
            /*
             * pass one: iterate through the old sets and remove all members
             * NOT present in the new set.
             */
            BlockDeviceMapIterator itr = oldDevices.getIterator();
            while (itr.hasNext()) {
                oldDev = itr.next();
                currDev = currDevices.getDevice(oldDev.getName());

                // check if old device is missing in the current set
                if ((currDev == null) || !(oldDev.equals(currDev))) {
                    log.debug("found missing device: " + oldDev.getName());

                    // if missing the removable device
                    if (oldDev.getName().equals("sd0.part0")) {
                        // clear the published device
                        MassStorageInterface.clearPublishedDevice();

                        // if the removable storage was mounted...
                        if (oldDev.isMounted()) {
                            // ... send unmount event
                            notifyDeviceListeners(
                                -4,
                                oldDev.getMount().getPath());
                            // The flag stops detectMountPointChanges from sending a second
                            // unmounted event for this mount. It is cleared only by attemptMount,
                            // so it stays set, and suppresses every missing mount, until the next
                            // mount attempt.
                            sIgnoreNextDeviceUnmount = true;
                        }

                        // ... device removed
                        notifyDeviceListeners(
                            -2, "");
                    }
                }

                // found equal devices, now compare their individual fields
                else {
                    // device still present, compare its fields
                    if (currDev.getName().equals("sd0.part0") &&
                        !currDev.isLocked()) {
                        // if we were previously locked
                        if (oldDev.isLocked()) {
                            log.debug("found modified device: " +
                                      currDev.getName());
                        }

                        // if not currently mounted
                        if (!currDev.isMounted()) {
                            // if previously mounted
                            if (oldDev.isMounted()) {
                                notifyDeviceListeners(
                                    -4,
                                    oldDev.getMount().getPath());
                                // Same as above: the unmount has just been announced, so the later
                                // mount pass must not announce it again.
                                sIgnoreNextDeviceUnmount = true;
                            }

                            // if device is not in the process of formatting
                            if (!oldDev.isFormatting()) {
                                // if mass-storage is NOT the pub'ed device
                                if (!MassStorageInterface.setPublishedDevice(
                                    currDev) &&
                                    !MassStorageInterface.isDevicePublished()) {
                                    attemptMount(currDev);
                                }
                            }
                        }
                    }

                    // the current device was found in the old map, remove it
                    // so we're not forced to compare it against the oldBlkDevs
                    // twice
                    currDevices.removeDevice(oldDev.getName());
                }
            }

            /*
             * pass two: iterate through the new set methodically walking the
             * remainder of the items still in the map (which are items that are
             * not present in the old set)
             */
            BlockDeviceMapIterator itr2 = currDevices.getIterator();
            while (itr2.hasNext()) {
                currDev = itr2.next();
                log.debug("found new device: " + currDev.getName());

                // found removable device - enable its activity reporting and
                // try to mount it
                if (currDev.getName().equals("sd0.part0")) {
                    notifyDeviceListeners(
                        -1, "");
                    currDev.setReportActivity(true);
                    if (!MassStorageInterface.setPublishedDevice(currDev) &&
                        !MassStorageInterface.isDevicePublished()) {
                        attemptMount(currDev);
                    }
                }
            }
        }
    }

    static public void
    attemptMount(BlockDevice device)
    {
        // A fresh mount attempt re-enables the unmounted events that a previous block-device
        // removal had suppressed.
        sIgnoreNextDeviceUnmount = false;

        synchronized (sLock) {
            try {
                // Clearing this lets write-activity reports count again after an earlier unmount
                // request.
                sUnmountRequestedLast = false;
                log.debug("trying to mount: " + device.getName());
                // The removable card is always mounted at /removable0 as fatfs.
                device.mount("/removable0", "fatfs");
                clearRetryTimer();
            }
            catch (IOException e) {
                log.debug("unable to mount SD card: " + e.toString());
                System.err.println("[ERROR] StorageManager: unable to mount" +
                                   " removable media: " + e.toString());

                // retry
                if (!hasRetryFailed()) {
                    setRetryTimer();
                    return;
                }

                // show this card not recognized alert
                log.debug("looks like an unrecognized card, put up alert!");
                sListener.sendEvent(-40071);
            }
        }
    }

    static public void
    attemptUnmount(BlockDevice device)
    {
        synchronized (sLock) {
            try {
                sUnmountRequestedLast = true;
                log.debug("trying to unmount: " + device.getName());
                device.unmount();
            }
            catch (IOException e) {
                log.debug("unable to unmount: " + e.toString());
                System.err.println("[ERROR] StorageManager: unable to " +
                                   "unmount: " + e.toString());
            }
        }
    }

    static private void
    detectMountPointChanges(MountPointList oldMounts,
                            MountPointList currMounts)
    {
        MountPoint currMount;
        MountPoint oldMount;

        log.debug("detecting mount point changes...");

        synchronized (sLock) {
            /*
             * pass one: iterate through the crrent mounts and send each new
             * mount event. remove each for the current set from the old set
             * as we go such that they will not be compared against on the
             * second pass
             */
            for (int x = 0; x < currMounts.size(); x++) {
                currMount = currMounts.getMount(x);
                boolean mountIsPresent = false;
                int y;

                // check if current item is missing in the old set
                for (y = 0; y < oldMounts.size(); y++) {
                    oldMount = oldMounts.getMount(y);
                    // A matched pair is removed from oldMounts so that pass two sees only vanished
                    // mounts. The break is required because the removal shifts the later indices.
                    if (currMount.equals(oldMount)) {
                        mountIsPresent = true;
                        oldMounts.removeMount(y);

                        // check if old mount has changed
                        if (!currMount.getVolumeName().equals(
                            oldMount.getVolumeName())) {
                            // log this to the debug console
                            log.debug("found modified mount: " + 
                                            currMount.toString());

                            // if removable, send modified event
                            if (currMount.isRemovable()) {
                                notifyDeviceListeners(
                                    -7,
                                    currMount.getPath());
                            }
                        }
                        break;
                    }
                }

                // found new mount, send mounted event
                if (!mountIsPresent) {
                    // if removable, send mounted event
                    if (currMount.isRemovable()) {
                        notifyDeviceListeners(
                            -3,
                            currMount.getPath());
                    }
                }
            }

            /*
             * pass two: iterate through any remaining items in the old set and
             * send an unmount event for each that was not found in the new set
             */
            for (int x = 0; x < oldMounts.size(); x++) {
                oldMount = oldMounts.getMount(x);
                log.debug("found missing mount: " + oldMount.toString());
                
                // send unmounted device event for this missing (unmounted)
                // media
                if (!sIgnoreNextDeviceUnmount) {
                    notifyDeviceListeners(
                        -4,
                        oldMount.getPath());
                }

                // if write activity was in progress when the mount went
                // missing, send card-removed-bad alert event
                if (isRemovableWriteActivity()) {
                    sListener.sendEvent(-40070);
                }
            }
        }
    }

    static public void
    setSafeMode(boolean safeMode)
    {
        synchronized (sLock) {
            try {
                // state-check current - if both are the same, no-op
                if (safeMode ^ inSafeMode()) {
                    Sysctl.setLong("sys.fsil.safe_mode",
                                   safeMode ? 1L : 0L);
                }
                else
                    log.debug("safe mode already set to " +
                              (safeMode ? "ON" : "OFF"));
            }
            catch (RuntimeException e) {
                System.err.println("[ERROR] StorageManager: failed to set" +
                                   " safe-mode: " + e.toString());
            }
        }
    }

    static public boolean
    inSafeMode()
    {
        synchronized (sLock) {
            try {
                return (Sysctl.getLong("sys.fsil.safe_mode") == 1L);
            }
            catch (RuntimeException e) {
                System.err.println("[ERROR] StorageManager: failed to query" +
                                   " safe-mode: " + e.toString());
            }
        }

        // A failed query reads as not in safe mode.
        return false;
    }

    /*
     * regsiter a new activity listener
     */
    static public void
    registerStorageActivityListener(Listener listener)
    {
        log.debug("register activity listener: " +
                        listener.getClass().getName());

        // check for presense in the listener set
        synchronized (sActivityListenerSet) {
            // A duplicate registration is logged and gets no initial event.
            if (!sActivityListenerSet.add(listener)) {
                log.error("activity listener already registered: " +
                                listener.getClass().getName());
                return;
            }
        }

        // check activity and send appropriate event
        if (isRemovableWriteActivity()) {
            listener.sendEvent(-34370);
        }
    }

    /*
     * unregister a registered activity listener
     */
    static public void
    unregisterStorageActivityListener(Listener listener)
    {
        log.debug("unregister activity listener: " +
                        listener.getClass().getName());

        // check for presense in the activity listener set
        synchronized (sActivityListenerSet) {
            if (!sActivityListenerSet.remove(listener)) {
                log.error("activity listener not registered: " +
                                listener.getClass().getName());
                return;
            }
        }
    }

    /*
     * notify all of the registered activity listeners
     */
    static public void
    notifyActivityListeners(int what)
    {
        switch (what) {
        case -1:
            log.debug("sending ACTIVITY_START event");
            break;
        case -2:
            log.debug("sending ACTIVITY_END event");
            break;
        }

        synchronized (sActivityListenerSet) {
            Iterator<Listener> itr = sActivityListenerSet.iterator();
            while (itr.hasNext()) {
                Listener listener = itr.next();
                listener.sendEvent(-34370,
                                   what);
            }
        }
    }

    /*
     * register a new file system mode listener
     */
    static public void
    registerFileSystemModeListener(Listener listener)
    {
        log.debug("register mode listener: " + listener.getClass().getName());

        // check for presense in the mode listener set
        synchronized (sModeListenerSet) {
            if (!sModeListenerSet.add(listener)) {
                log.error("mode listener already registered: " +
                                listener.getClass().getName());
                return;
            }
        }

        // check mode and send appropriate event
        if (inSafeMode()) {
            listener.sendEvent(-134,
                               -1);
        }
    }

    /*
     * unregister a registered file system mode listener
     */
    static public void
    unregisterFileSystemModeListener(Listener listener)
    {
        log.debug("unregister mode listener: " + listener.getClass().getName());

        // check for presense in the mode listener set
        synchronized (sModeListenerSet) {
            if (!sModeListenerSet.remove(listener)) {
                log.error("mode listener not registered: " +
                                listener.getClass().getName());
                return;
            }
        }
    }

    /*
     * notify all of the registered file system mode listeners
     */
    static public void
    notifyModeListeners(int mode)
    {
        switch (mode) {
        case -1:
            log.debug("sending READ_ONLY event");
            break;
        case -2:
            log.debug("sending READ_WRITE event");
            break;
        }

        synchronized (sModeListenerSet) {
            Iterator<Listener> itr = sModeListenerSet.iterator();
            while (itr.hasNext()) {
                Listener listener = itr.next();
                listener.sendEvent(-134, mode);
            }
        }
    }

    /*
     * register a new storage device listener
     */
    static public void
    registerStorageDeviceListener(Listener listener)
    {
        // update first
        log.debug("register device listener: " + listener.getClass().getName());
        // The state is refreshed first so that the replay below reflects the current devices.
        updateAll(true);

        synchronized (sDeviceListenerSet) {
            // add the listener to the list
            if (!sDeviceListenerSet.add(listener)) {
                log.error("device listener already registered: " +
                                listener.getClass().getName());
                return;
            }
        }

        // look for a removable device
        synchronized (sLock) {
            BlockDeviceMapIterator itr = sBlockDevices.getIterator();
            while (itr.hasNext()) {
                BlockDevice device = itr.next();
                if (device.getName().equals("sd0.part0")) {
                    // XXX - removable device inserted event not used
                    break;
                }
            }
            
            // get a list of all the current removable mounts and send a
            // device-mount event for all of them
            MountPointList list = getRemovableMounts();
            // A new listener receives a mounted event, -3, for every removable mount that already
            // exists, so it does not depend on having been registered before the mount.
            for (int x = 0; x < list.size(); x++) {
                listener.sendEvent(-120, -3, 0,
                                   list.getMount(x).getPath());
            }

            // if the device is published, send the published event
            if (MassStorageInterface.isDevicePublished()) {
                // -5 is the published value of notifyDeviceListeners, replayed when a device is
                // already published.
                listener.sendEvent(-120, -5);
            }
        }
    }

    /*
     * unregister a registered storage device listener
     */
    static public void
    unregisterStorageDeviceListener(Listener listener)
    {
        log.debug("unregister device listener: " +
                        listener.getClass().getName());

        synchronized (sDeviceListenerSet) {
           // remove the listener from the list
           if (!sDeviceListenerSet.remove(listener)) {
               log.error("device listener not registered: " +
                               listener.getClass().getName());
               return;
           }
        }
    }

    /*
     * notify all of the registered device listeners
     */
    static public void
    notifyDeviceListeners(int what, String path)
    {
        switch (what) {
        case -1:
            log.debug("sending INSERTED event");
            break;
        case -2:
            log.debug("sending REMOVED event");
            break;
        case -3:
            log.debug("sending MOUNTED event: " + path);
            break;
        case -4:
            log.debug("sending UNMOUNTED event: " + path);
            break;
        case -5:
            log.debug("sending PUBLISHED event");
            break;
        case -6:
            log.debug("sending UNPUBLISHED event");
            break;
        case -7:
            log.debug("sending MODIFIED event");
            break;
        }
        
        synchronized (sDeviceListenerSet) {
            Iterator<Listener> itr = sDeviceListenerSet.iterator();
            while (itr.hasNext()) {
                Listener listener = itr.next();
                listener.sendEvent(-120, what, 0, path);
            }
        }
    }

    static public BlockDevice
    findDeviceByName(String deviceName)
    {
        BlockDevice ret;

        synchronized (sLock) {
            ret = sBlockDevices.getDevice(deviceName);
        }

        return ret;
    }

    /*
     * return the removable device always sd0.part0
     */
    static public BlockDevice
    findRemovableDevice()
    {
        return findDeviceByName("sd0.part0");
    }

    static /* package */ BlockDevice
    findDeviceByID(long id)
    {
        BlockDevice ret;

        synchronized (sLock) {
            ret = sBlockDevices.findByID(id);
        }

        return ret;
    }

    static public MountPoint
    findMountByPath(String path)
    {
        MountPointList mounts;
        MountPoint mount;

        synchronized (sLock) {
            mounts = getMounts();
            if (mounts != null) {
                mount = mounts.findByPath(path);
                return mount;
            }
        }

        return null;
    }

    /*
     * return a list of the mounted removable devices
     */
    static public MountPointList
    getRemovableMounts()
    {
        MountPointList mounts;

        log.debug("get removable mount list...");

        synchronized (sLock) {
            mounts = getMounts();
            int x = 0;

            // The index advances only when nothing is removed, because removeMount shifts later
            // entries down.
            while (x < mounts.size()) {
                if (!mounts.getMount(x).isRemovable()) {
                    mounts.removeMount(x);
                }
                else
                    x++;
            }
        }

        return mounts;
    }

    /*
     * walks the block-device map and creates a list of current mounts
     */
    static private MountPointList
    getMounts()
    {
        MountPointList mounts;
        MountPoint mount;

        log.debug("get mount list");

        synchronized (sLock) {
            // A new list is built on every call, so callers such as getRemovableMounts can remove
            // entries without touching sBlockDevices.
            mounts = new MountPointList();
            BlockDeviceMapIterator bdmi = sBlockDevices.getIterator();
            while (bdmi.hasNext()) {
                mount = bdmi.next().getMount();
                if (mount != null) {
                    mounts.addMount(mount);
                }
            }
        }

        return mounts;
    }

    static public String[]
    getRemovablePaths()
    {
        MountPointList mounts;
        MountPoint mount;
        String[] paths;

        mounts = getRemovableMounts();
        paths = new String[mounts.size()];

        for (int x = 0; x < mounts.size(); x++) {
            mount = mounts.getMount(x);
            paths[x] = mount.getPath();
        }

        return paths;
    }

    static public boolean
    isRemovableMediaPresent()
    {
        return (findDeviceByName("sd0.part0") != null);
    }

    static public void
    dumpRemovableMounts()
    {
        dumpMounts(true);
    }

    static private void
    dumpMounts()
    {
        dumpMounts(false);
    }

    static private void
    dumpMounts(boolean removableOnly)
    {
        MountPoint mount;
        MountPointList mounts;

        mounts = removableOnly ? getRemovableMounts() : getMounts();

        log.info("");
        log.info("Current mounts: ");
        log.info("--------------------------------------------------");

        for (int x = 0; x < mounts.size(); x++) {
            mount = mounts.getMount(x);
            log.info(mount.toString());
        }

        log.info("--------------------------------------------------");
    }

    static private void
    dumpDevices()
    {
        BlockDevice dev;
        BlockDeviceMap devices;

        synchronized (sLock) {
            // The map is copied under the lock and logged outside it, so logging does not hold
            // sLock.
            devices = new BlockDeviceMap(sBlockDevices);
        }

        log.info("");
        log.info("Current devices: ");
        log.info("--------------------------------------------------");

        BlockDeviceMapIterator itr = devices.getIterator();
        while (itr.hasNext()) {
            dev = itr.next();
            log.info(dev.toString());
        }
    }

    static private void
    setRemovableWriteActivity(boolean active)
    {
        // After an unmount request, and until the next attemptMount, activity reports are ignored.
        // A removal then does not raise the card-removed-during-write alert.
        if (sUnmountRequestedLast)
            return;

        log.debug("removable write activity " +
            (active ? "ON" : "OFF"));
        sRemovableWriteActivity = active;
    }

    static public boolean
    isRemovableWriteActivity()
    {
        return sRemovableWriteActivity;
    }

    static public boolean
    isMassStorageEnabled()
    {
        return MassStorageInterface.isEnabled();
    }

    static public boolean
    isMassStorageOnline()
    {
        return MassStorageInterface.isDevicePublished();
    }

    static public boolean
    isValidFATVolumeName(String name)
    {
        // A null name throws NullPointerException here. An empty name passes every check and is
        // accepted.
        int len = name.length();

        // max FAT volume-name length is 11 chars
        if (len > 11)
            return false;

        // check invalid chars
        for (int x = 0; x < len; x++)            
            if (!isValidFATVolumeNameChar(name.charAt(x)))
                return false;
        
        // all chars validated
        return true;
    }

    static public boolean
    isValidFATVolumeNameChar(char ch)
    {
        // 0x22 "
        // 0x2a *
        // 0x2b +
        // 0x2c ,
        // 0x2e .
        // 0x2f /
        // 0x3a :
        // 0x3b ;
        // 0x3c <
        // 0x3d =
        // 0x3e >
        // 0x3f ?
        // 0x5b [
        // 0x5c \
        // 0x5d ]
        // 0x7c |
        // 0x09 tab

        switch (ch) {
        // Only the characters listed here are rejected. Lower-case letters, spaces and control
        // characters other than tab are accepted.
        case '"':
        case '.':
        case '/':
        case ':':
        case ';':
        case '<':
        case '=':
        case '>':
        case '?':
        case '[':
        case '\\':
        case ']':
        case '|':
        case '*':
        case '+':
        case ',':
        case '\t':
            return false;
        } 

        return true;
    }

    static private int
    _mount(String device, String path, String fsType)
    {
        return 0;
    }

    /*
     * calls native method to mount a given block device to the given path
     * using the given file system type
     */
    static /* package */ void
    mount(String device, String path, String fsType)
        throws IOException
    {
        log.debug("mount device: " + device +
                        " path: " + path +
                        " fs: " + fsType);

        synchronized (sLock) {
            // Any IOException comes from StatusDecoder.decode on the returned status.
            int result = _mount(device, path, fsType);
            StatusDecoder.decode(result);
        }
    }

    static private int
    _unmount(String device)
    {
        return 0;
    }

    /*
     * calls native method to unmount a given block device
     */
    static /* package */ void
    unmount(String device)
        throws IOException
    {
        log.debug("unmounting device: " + device);
 
        synchronized (sLock) {
            // Any IOException comes from StatusDecoder.decode on the returned status.
            int result = _unmount(device);
            StatusDecoder.decode(result);
        }
    }

    static private int
    _format(String device, String fsType, String nameAttr)
    {
        return -104;
    }

    static public void
    format(String device, String fsType, String name)
        throws IOException
    {
        log.debug("format device: " + device +
                        " fs: " + fsType +
                        " vol: " + name);
 
        synchronized (sLock) {
            // processEvent drops events while this is set. The finally below clears it and
            // re-reads all state even if the format fails.
            sFormatting = true;
            try {
                // The volume name is passed as a "volname=" attribute, e.g. "volname=MY CARD".
                int result = _format(device, fsType, "volname=" + name);
                StatusDecoder.decode(result);
            }

            // cleanup state
            finally {
                sFormatting = false;
                updateAll(true);
            }
        }
    }

    /* private class to handle debug (ipc) services */
    static class DebugServices extends IPCDebugHandler
    {
        public
        DebugServices()
        {
            super("storage");
        }

        public void
        ipcDump(String[] args)
        {
            dumpDevices();
            dumpMounts();
        }

        public void
        ipcLogLevel(String[] args)
        {
            int level;

            if (args.length != 1) {
                log.notice("usage: send storage log-level <level> " +
                                 "(0-255)");
                return;
            }

            // A non-numeric argument throws NumberFormatException, and the 0-255 range is not
            // enforced.
            level = Integer.parseInt(args[0]);
            log.info("setting log level to " + level);
            log.setLogLevel(level);
        }

        public void
        ipcDumpActivityListeners(String[] args)
        {
            synchronized (sActivityListenerSet) {
                log.info("dump activity listener set");
                log.info("--------------------------");

                Iterator<Listener> itr = sActivityListenerSet.iterator();
                while (itr.hasNext()) {
                    Listener l = itr.next();
                    log.info(" . " + l.getClass().getName());
                }
            }
        }

        public void
        ipcDumpModeListeners(String[] args)
        {
            synchronized (sModeListenerSet) {
               log.info("dump mode listener set");
               log.info("----------------------");

                Iterator<Listener> itr = sModeListenerSet.iterator();
                while (itr.hasNext()) {
                    Listener l = itr.next();
                    log.info(" . " + l.getClass().getName());
                }
            }
        }

        public void
        ipcDumpDeviceListeners(String[] args)
        {
            synchronized (sDeviceListenerSet) {
                log.info("dump device listener set");
                log.info("------------------------");

                Iterator<Listener> itr = sDeviceListenerSet.iterator();
                while (itr.hasNext()) {
                    Listener l = itr.next();
                    log.info(" . " + l.getClass().getName());
                }
            }
        }

        public void
        ipcSafeMode(String[] args)
        {
            if (args.length < 1) {
                log.notice("usage: send storage safe-mode <on|off>");
                return;
            }

            // check for on
            if (args[0].equals("on")) {
                setSafeMode(true);
            }

            // check for off
            else {
                setSafeMode(false);
            }
        }

        public void
        ipcOpenFile(String[] args)
        {
            try {
                log.info("opening file: " + args[0]);
                File file = new File(args[0]);
                // FileOutputStream creates the file, or truncates it if it exists.
                new FileOutputStream(file);
            }
            catch (IOException e) {
                log.info("caught exception: " + e);
                e.printStackTrace();
            }
        }
    }
}
