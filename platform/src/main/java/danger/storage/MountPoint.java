package danger.storage;

import danger.system.Sysctl;

/**
 * A snapshot of one sysctl mount node. Fields are read once at construction, except free space,
 * which is read on every call.
 */
public class MountPoint
{
  private String mSysctlName;
  private String mVolumeName;
  private String mPath;
  private String mType;
  private long mTotalSpace;
  private long mDeviceID;
  private boolean mIsWritable;

  /**
   * Tests the equality many attributes of the MountPoint, those
   * being path and mount type and device ID.
   * @param rhs MountPoint to test equality with
   * @return whether are rhs object is the same as this one
   */
  public boolean equals(Object rhs)
  {
    // Compares only path, type and device ID, null-safely. Volume name, total space and the
    // writable flag are ignored.
    if (rhs == this) return true;
    if (!(rhs instanceof MountPoint)) return false;

    MountPoint mp = (MountPoint)rhs;
    if (mPath != null) {
      if (!mPath.equals(mp.mPath)) return false;
    } else {
      if (mp.mPath != null) return false;
    }
    if (mType != null) {
      if (!mType.equals(mp.mType)) return false;
    } else {
      if (mp.mType != null) return false;
    }

    boolean result = false;
    if (mDeviceID == mp.mDeviceID) {
      result = true;
    }
    return result;
  }

  /**
   * Get the hashcode for this mount point based off of the path,
   * type and device ID.
   * @return the hashcode of this class
   */
  public int hashCode()
  {
    // Uses the same three fields as equals, so equal mount points hash alike.
    int result = 17;
    result = 37*result + (int)(mDeviceID ^ (mDeviceID>>>32));
    result = 37*result + (mPath == null ? 0 : mPath.hashCode());
    result = 37*result + (mType == null ? 0 : mType.hashCode());
    return result;
  }

  /**
   * Determine if the device can be removed from the handset
   * @return true if the device can be physically removed from the handset
   */
  public boolean isRemovable()
  {
    BlockDevice device = getDevice();
    return device != null && device.isRemovable();
  }

  /**
   * Determine if the volume can be written to.
   * This doesn't look at the device; it returns the cached flag.
   * @return true if the volume is writable
   */
  public boolean isWritable()
  {
    return mIsWritable;
  }

  /**
   * The volume name of the mount point.
   * @return the volume name of the mount point
   */
  public String getVolumeName()
  {
    return mVolumeName;
  }

  /**
   * Return the path where the mount point is on the handset.
   * @return the path to the mount
   */
  public String getPath()
  {
    return mPath;
  }

  /**
   * Return the file system type of the mount point.
   * @return the type of the mount
   */
  public String getType()
  {
    return mType;
  }

  /**
   * Return the total amount of space on the mount point.
   * This will be the total size of the capacity, not the free
   * space on the file system.
   * @see getFreeSpace()
   * @return the total amount of space on the mount point.
   */
  public long getTotalSpace()
  {
    // mTotalSpace is held in 1024-byte units, e.g. 2048 becomes 2,097,152 bytes.
    return mTotalSpace*1024L;
  }

  /**
   * Return the current amount of free space on the mount point.
   * This will be the total amount of free space, whereas getTotalSpace()
   * will be the total capacity of the FS.
   * @see getTotalSpace()
   * @return the current amount of free space on the mount point.
   */
  public long getFreeSpace()
  {
    // Read fresh from sysctl on each call, in the same 1024-byte units.
    long space = Sysctl.getLong(mSysctlName+".free_size");
    return space*1024L;
  }

  /**
   * Returns the device id of the device.
   * @return device id of the mount point
   */
  long getDeviceID()
  {
    return mDeviceID;
  }

  /**
   * Returns the unique id of the card that holds this mount: the geom.unique_id of its base
   * device (the partition's parent, if it has one), or null when the device is not known.
   * @return the unique id of the medium
   */
  public String getUniqueID()
  {
    BlockDevice device = getDevice();
    if (device == null)
      return null;
    if (device.getParent() != null)
      device = device.getParent();
    return Sysctl.getString(device.getSysctlName() + ".geom.unique_id");
  }

  /**
   * returns the device that this mount point exists on
   * @return the device that the mount point resides on
   */
  BlockDevice getDevice()
  {
    return StorageManager.findDeviceByID(mDeviceID);
  }

  public void setVolumeName(String inVolumeName)
  {
      // An invalid name throws before anything is written. A valid name goes to sysctl only, so
      // getVolumeName keeps returning the old cached name.
      if(StorageManager.isValidFATVolumeName(inVolumeName)) {
          Sysctl.setString(mSysctlName+".name",inVolumeName);
      } else {
          throw new IllegalArgumentException("Not a valid FAT volume name");
      }
  }

  /**
   * A description of what the mount point is.
   * This includes ID, path and the volume name.
   * @return String describing the mount point
   */
  public String toString()
  {
    return getVolumeName() + ": " + getPath() + " (ID:" + getDeviceID() + ", " + getTotalSpace() + ")";
  }

  // Private Methods
  private final void initialize()
  {
    // -1 is the same value as BlockDevice.INVALID_DEVICE_ID. It stays in place until a constructor
    // fills in a device ID.
    mDeviceID = -1;
    mIsWritable = true;
  }

  // Constructors
  public MountPoint()
  {
    initialize();
  }

  public MountPoint(String nodeName)
  {
    initialize();

    // A single query fetches the node's attributes, and each field is then looked up by name in
    // that result.
    Sysctl.TreeNode [] attribs = Sysctl.query(nodeName, true);
    mSysctlName = nodeName;
    mVolumeName = Sysctl.getString(attribs,"name");
    mPath = Sysctl.getString(attribs,"path");
    mType = Sysctl.getString(attribs,"fstype");
    mTotalSpace = Sysctl.getLong(attribs, "total_size");
    mDeviceID = Sysctl.getLong(attribs,"device");

    // Writability is never read from sysctl, so it is always true for mounts built from a node.
    mIsWritable = true;
  }

  /**
   * All fields are strings or primitives, so the copy shares no mutable state with mp.
   */
  public MountPoint(MountPoint mp)
  {
    initialize();

    mSysctlName = mp.mSysctlName;
    mVolumeName = mp.mVolumeName;
    mPath = mp.mPath;
    mType = mp.mType;
    mTotalSpace = mp.mTotalSpace;
    mDeviceID = mp.mDeviceID;
    mIsWritable = mp.mIsWritable;
  }
}
