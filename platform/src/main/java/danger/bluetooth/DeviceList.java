package danger.bluetooth;

import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.SystemEventIds;
import danger.system.Config;
import danger.text.Collator;
import danger.util.VectorUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;

/**
 * Holds the known Bluetooth devices for the whole system and keeps them in the settings DB.
 * Locking mList guards the device list and mDeleted; mListeners has its own lock.
 */
public final class DeviceList extends danger.app.Listener
{
    /**
     * There is only one instance. It is created when the class loads, and its constructor loads
     * the stored devices.
     */
    public static final DeviceList getInstance()
    {
        return sSingleton;
    }

    ////////////////////////////////////////////////////////////
    //
    // Public methods
    //

    /***
     * Clears the list of devices.
     */
    public final void clear()
    {
        // Clears the stored entries too, so a later loadFromDB finds nothing.
        synchronized (mList) {
            mList.clear();
            sDB.clearAll();
        }
    }

    /***
     * Adds a device to the list of devices.
     */
    public final void add(Device inDevice)
    {
        synchronized (mList) {
            // When the list is full, the least recently seen device is evicted first. Eviction
            // goes through remove(), so the device is unpaired, its stored entry is dropped on the
            // next save, and listeners are told. Duplicates are not checked here.
            if (mList.size() == sMaxDevices) {
                Device LRSDevice = getLeastRecentlySeenDevice();
                remove(LRSDevice);
            }
            mList.add(inDevice);
            mDeleted.remove(inDevice);
        }
    }

    /***
     * Gets a device from the list of devices.
     */
    public final Device get(Device inDevice)
    {
        synchronized (mList) {
            // Matching uses Device.equals. The stored instance is returned, which may not be the
            // argument itself.
            int index = mList.indexOf(inDevice);
            if (index < 0) {
                return null;
            }
            return (Device) mList.get(index);
        }
    }

    /***
     * Gets the device at the specified index.
     */
    public final Device get(int inIndex)
    {
        synchronized (mList) {
            return (Device) mList.get(inIndex);
        }
    }

    /***
     * Returns true if the list contains the specified device.
     */
    public final boolean contains(Device inDevice)
    {
        synchronized (mList) {
            return mList.contains(inDevice);
        }
    }

    /***
     * Removes a device from the list of devices.
     */
    public final void remove(Device inDevice)
    {
        remove(inDevice, true);
    }

    /***
     * Removes a device from the list of devices.
     */
    public final void remove(Device inDevice, boolean inNotifyListeners)
    {
        synchronized (mList) {
            // if it's paired, unpair it first
            if (inDevice.isPaired() == true) {
                // unpair the device
                Bluetooth.btCommand("man_unpair " + inDevice.getAddress().toString());
            } 
            // remember it so that saveToDB removes its stored entry
            mDeleted.add(inDevice);
            // remove it
            mList.remove(inDevice);
            // Listeners are notified while the device lock is still held.
            if (inNotifyListeners) {
                notifyListeners(SystemEventIds.WHAT_BT_DEVICE_LIST_UPDATE, 0, null);
            }
        }
    }

    /***
     * Finds and returns a device based on the specified address, or null if not found.
     */
    public final Device findByAddress(Address inAddress)
    {
        synchronized (mList) {
            int        numDevices = mList.size();

            for (int i = 0; i < numDevices; i++) {
                Device device = (Device)mList.get(i);

                // inAddress must not be null. The first device with an equal address wins.
                if (inAddress.compareTo(device.getAddress()) == 0) {
                    return device;
                }
            }

            return null;
        }
    }

    /***
     * Finds and returns a device based on the specified name, or null if not found.
     */
    public final Device findByName(String inName)
    {
        synchronized (mList) {
            int numDevices = mList.size();

            for (int i = 0; i < numDevices; i++) {
                Device device = (Device)mList.get(i);

                // This is an exact, case-sensitive match. inName must not be null.
                if (inName.compareTo(device.getName()) == 0) {
                    return device;
                }
            }

            return null;        
        }
    }

    /***
     * Notifies listeners with the specified event.
     */
    public final void notifyListeners(int inWhat, int inData, Device inWhichDevice)
    {
        synchronized (mListeners) {
            int numListeners = mListeners.size();

            for (int i = 0; i < numListeners; i++) {
                Listener listener = (Listener)mListeners.get(i);

                // Every listener gets the same event; inWhat says what happened.
                listener.sendEvent(SystemEventIds.BLUETOOTH_EVENT, inWhat, inData, inWhichDevice);
            }
        }
    }

    /***
     * Causes the specified listener to be notified when anything happens.
     */
    public static final void registerListener(Listener inListener)
    {
        DeviceList  self = getInstance();
        ArrayList   list = self.mListeners;

        synchronized (list) {
            // Registering the same listener twice has no effect.
            if (list.contains(inListener)) {
                return;
            }

            list.add(inListener);
        }
    }

    /***
     * Stops an inserted listener from being notified.
     */
    public static final void unregisterListener(Listener inListener)
    {
        DeviceList  self = getInstance();
        ArrayList   list = self.mListeners;

        synchronized (list) {
            if (!list.contains(inListener)) {
                return;
            }

            list.remove(inListener);
        }
    }

    /***
     * Returns the list of devices.
     */
    public final Device[] getList()
    {
        return getList(null, false);
    }

    /***
     * Returns the sorted list of devices.
     */
    public final Device[] getList(boolean inSorted)
    {
        return getList(null, inSorted);
    }

    /***
     * Returns the filtered list of devices.
     */
    public final Device[] getList(int inFilter)
    {
        return getList(new int[] { inFilter }, false);
    }

    /***
     * Returns the filtered sorted list of devices.
     */
    public final Device[] getList(int inFilter, boolean inSorted)
    {
        return getList(new int[] { inFilter }, inSorted);
    }

    /***
     * Returns the filtered list of devices.
     */
    public final Device[] getList(int[] inFilters)
    {
        return getList(inFilters, false);
    }

    /***
     * Returns the filtered sorted list of devices.
     */
    public final Device[] getList(int[] inFilters, boolean inSorted)
    {
        // With filters, an unsorted list holds a device once for every filter it matches.
        Vector devices = new Vector();

        synchronized (mList) {
            int count = mList.size();

            for (int i = 0; i < count; i++) {
                Device device = (Device)mList.get(i);

                if (inFilters != null) {
                    for (int n = 0; n < inFilters.length; n++) {
                        if (matchesFilter(device.getClassOfDevice(), inFilters[n])) {
                            vectorAdd(devices, device, inSorted);
                        }
                    }
                } else {
                    vectorAdd(devices, device, inSorted);
                }
            }
        }

        // A fresh array is built on each call; an empty list gives a zero-length array.
        Device array[] = new Device[devices.size()];
        return (Device[])devices.toArray(array);
    }

    /***
     * Returns the least recently seen device, so we can delete it if we seen another new one.
     */
    public final Device getLeastRecentlySeenDevice()
    {
        Device  LRSDevice     = null;
        // Paired devices are only eviction candidates when every device is paired. Pairings
        // therefore survive while any unpaired device remains.
        boolean allPaired     = allDevicesArePaired();

        synchronized (mList) {
            int         numDevices = mList.size();

            for (int i = 0; i < numDevices; i++) {
                Device device = (Device)mList.get(i);

                // Skip paired devices unless every device is paired.
                if (!(device.isPaired() && (allPaired == false))) {
                    if (LRSDevice == null) {
                        LRSDevice = device;
                    } else if (LRSDevice.getLastSeen() > device.getLastSeen()) {
                        LRSDevice = device;
                    }
                }
            }

            return LRSDevice;
        }
    }

    public final int size()
    {
        synchronized (mList) {
            return mList.size();
        }
    }
    
    public static final void setLastInquiry(long inTime)
    {
        sLastInquiry = inTime;
    }

    public static final long getLastInquiry()
    {
        return sLastInquiry;
    }

    /***
     * Responsible for storing all known devices into the settings DB.
     */
    public final void saveToDB()
    {
        synchronized (mList) {
            int size = mList.size();

            for (int i = 0; i < size; i++) {
                Device device = (Device)mList.get(i);
                String key = device.getAddress().toString();

                // Each device is stored under its address string.
                sDB.setBytes(key, device.toBytes());
            }
        }

        synchronized(mList) {
            int size = mDeleted.size();

            for (int i = 0; i < size; i++) {
                String key;
                Device device = (Device)mDeleted.get(i);

                key = device.getAddress().toString();
                sDB.remove(key);
            }

            // Cleared so each removed device's entry is deleted only once.
            mDeleted.clear();
        }
    }

    /***
     * Responsible for loading known devices from the settings DB.
     */
    public final void loadFromDB()
    {
        int size = sDB.getNumEntries();

        for (int i = 0; i < size; i++) {
            byte[] data;

            try {
                data = sDB.getBytes(i);
            } catch (SettingsDBException ex) {
                // remove the bad entry
                sDB.remove(sDB.getKey(i));
                ex.printStackTrace();
                continue;
            }
            
            // Entries that cannot be read or decoded are deleted from the DB and skipped.
            Device device = Device.fromBytes(data);
            if (device == null) {
                // remove the bad entry
                sDB.remove(sDB.getKey(i));
                continue;
            }

            String key = device.getAddress().toString();
            
            // Devices already present are skipped. add() may evict when the stored count exceeds
            // the maximum.
            if (!contains(device)) {
                add(device);
            }
        }
    }

    /***
     * Saves a single device in the settings DB.
     */
    public final void saveToDB(Device inDevice)
    {
        synchronized (mList) {
            String key = inDevice.getAddress().toString();

            sDB.setBytes(key, inDevice.toBytes());
        }
    }

    /***
     * Dumps the devices to stderr.
     */
    public final void dump()
    {
        synchronized (mList) {
            int size = mList.size();

            for (int i = 0; i < size; i++) {
                System.err.println("Device[" + i + "]: ");
                ((Device)mList.get(i)).dump();
            }
        }
    }

    ////////////////////////////////////////////////////////////
    //
    // Private methods
    //

    private final boolean matchesFilter(int inClass, int inFilter)
    {
        // check service class bits
        boolean    requestedService = false;

        // A filter with any bit in 0xffc000 set matches any device sharing at least one of those
        // bits. For example, filter 0x200000 matches class 0x200404.
        if ((inFilter & 0xffc000) != 0) {
            requestedService = true;
        }

        if ((requestedService == true) && ((inClass & inFilter) != 0)) {
            return true;                
        }

        // check device class and minor bits
        int majorClass  = (inClass & 0x1F00);
        int minorClass  = (inClass & 0xFC);
        int majorFilter = (inFilter & 0x1F00);
        int minorFilter = (inFilter & 0xFC);

        if ((majorClass == majorFilter) && ((minorClass & minorFilter) == minorFilter)) {
            return true;
        }

        return false;
    }

    /**
     * An empty list counts as all paired.
     */
    private final boolean allDevicesArePaired()
    {
        synchronized (mList) {
            int numDevices = mList.size();

            for (int i = 0; i < numDevices; i++) {
                Device device = (Device)mList.get(i);

                if (device.isPaired() == false) {
                    return false;
                }
            }

            return true;
        }
    }
    
    private final void vectorAdd(Vector inDevices, Object inObject, boolean inSorted)
    {
        if (inSorted) {
            // Sorted insertion orders devices by name with the platform collator.
            VectorUtils.insertUniqueSorted(inDevices, inObject, sDeviceComparator);
        } else {
            inDevices.add(inObject);
        }
            
    }

    private final void initLists()
    {
        mList = new ArrayList();
        mListeners = new ArrayList();
        mDeleted = new ArrayList();
    }

    /**
     * This initializer runs before the static fields declared below it. The sLastInquiry
     * initializer runs later and resets it to 0, and sDeviceComparator is still null while the
     * constructor runs. sDB and sMaxDevices must stay without initializers, or the values the
     * constructor sets would be overwritten.
     */
    private static final DeviceList sSingleton = new DeviceList();

    static class DeviceComparator implements Comparator
    {
        public int compare(Object inObject1, Object inObject2)
        {
            Device device1 = (Device)inObject1;
            Device device2 = (Device)inObject2;

            return Collator.getInstance().compare(device1.getName(), device2.getName());
        }
    }
    
    ////////////////////////////////////////////////////////////
    //
    // Data
    //

    private ArrayList                       mList;
    private ArrayList                       mListeners;
    private ArrayList                       mDeleted;
    private static final DeviceComparator   sDeviceComparator = new DeviceComparator();
    private static long                     sLastInquiry = 0;
    private static SettingsDB               sDB;
    private static int                      sMaxDevices;

    ////////////////////////////////////////////////////////////
    //
    // Constants
    //

    private static final String DB_NAME = "com.ixrador.bluetoothd.BluetoothDaemon:device_list";    
    private static final int DEFAULT_MAX_DEVICES = 25;
    
    ////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    
    private DeviceList()
    {
        // Call the super
        //
        super();

        // Setup the ivars
        //
        initLists();

        // Read the max devices prefs
        //
        sMaxDevices = Config.getOptionValue("max_bluetooth_devices");
        // An option value of 0 falls back to 25.
        if (sMaxDevices == 0) {
            sMaxDevices = DEFAULT_MAX_DEVICES;
        }
        
        // The DB must exist before loadFromDB runs.
        sDB = new SettingsDB(DB_NAME, false, true);
        loadFromDB();
    }
}
