package danger.storage;

import java.util.HashMap;

/**
 * Devices are keyed by name, so storing a device whose name is already present replaces the
 * earlier one.
 */
public class BlockDeviceMap
{
  private HashMap mDevices;

  /**
   * Store inDevice under its name. Will replace in place if
   * already present, or add into the map if not.
   * @param inDevice device to put into storage
   */
  public void setDevice(BlockDevice inDevice)
  {
    mDevices.put( inDevice.getName(), inDevice);
  }

  /**
   * Get a new BlockDeviceMapIterator to iterate over the stored devices
   * @return an iterator over the devices
   */
  public BlockDeviceMapIterator getIterator()
  {
    // The iterator is backed by the map. Removing through it removes from the map, and changing
    // the map during iteration makes the iterator throw ConcurrentModificationException.
    return new BlockDeviceMapIterator(mDevices.values().iterator());
  }

  /**
   * Get a device based on device name
   * @param inName The name of device
   * @return The BlockDevice with name
   */
  public BlockDevice getDevice(String inName)
  {
    return (BlockDevice)mDevices.get(inName);
  }

  /**
   * Remove a device based on device name
   * @param inName The name of the device
   */
  public BlockDevice removeDevice(String inName)
  {
    return (BlockDevice)mDevices.remove(inName);
  }

  /**
   * Return the number of devices currently in the map
   * @return The number of Block Devices
   */
  public int size()
  {
    return mDevices.size();
  }

  /**
   * Return whether the device map is empty or not
   * @return Whether the device list is empty
   */
  public boolean isEmpty()
  {
    return mDevices.isEmpty();
  }

  /**
   * Find a device by its device id
   * @param deviceID Device ID Number of Device to find
   */
  public BlockDevice findByID(long deviceID)
  {
    // A linear scan in HashMap order. If two devices share an ID, which one is returned is
    // unspecified. Returns null if none matches.
    BlockDeviceMapIterator It = getIterator();
    BlockDevice tmp;

    while(It.hasNext()) {
      tmp = It.next();
      if(tmp.getDeviceID() == deviceID)
	return tmp;
    }
    return null;
  }

  // Private Methods
  private final void initialize()
  {
    mDevices = new HashMap();
  }

  // Constructors
  public BlockDeviceMap()
  {
    initialize();
  }

  /**
   * Each device is copied with the BlockDevice copy constructor, but their parents and mounts
   * remain shared with the old map.
   */
  public BlockDeviceMap(BlockDeviceMap oldMap)
  {
    initialize();
    BlockDeviceMapIterator it = oldMap.getIterator();
    while (it.hasNext()) {
      setDevice( new BlockDevice(it.next()) );
    }
  }
}
