/*
 * Models one storage device read from the sysctl tree under its node name, with its geometry,
 * flags, optional parent device and current mount. Mount, unmount and format pass the work to
 * StorageManager, while setMount only updates this object. Two devices are equal when name and
 * device id match, and hashCode mixes the same two fields.
 */
package danger.storage;

import danger.system.Sysctl;
import danger.util.StringUtils;

import java.io.IOException;

public class BlockDevice
{
  String mNodeName;
  String mName;
  long mDeviceID;
  boolean mRemovable;
  boolean mMonitor;
  long mBlockSize;
  long mBlockCount;
  BlockDevice mParent;
  MountPoint mMount;
  boolean mLocked;
  boolean mFormatting;

  static public final int INVALID_DEVICE_ID = -1;

  // public accessors

  public String getSysctlName()
  {
    return mNodeName;
  }

  public String getName()
  {
    return mName;
  }

  public long getDeviceID()
  {
    return mDeviceID;
  }

  public boolean isRemovable()
  {
    return mRemovable;
  }

  public boolean isReportingActivity()
  {
    return mMonitor;
  }

  public long getSize()
  {
    // Total bytes; both factors come from the geometry sysctl values read at construction.
    return mBlockSize*mBlockCount;
  }

  public long getBlockSize()
  {
    return mBlockSize;
  }

  public long getBlockCount()
  {
    return mBlockCount;
  }

  public String getSnappedSize()
  {
    // First raises res to the smallest power of 1024, at least 1024, with bytes ≤ res*512, then
    // doubles limit until limit*res ≥ bytes. For 2,000,000,000 bytes, res ends at 1073741824 and
    // limit at 2, reporting 2 GiB; for 1,000,000,000 bytes limit stays 1, giving 1 GiB.
    int kb = 1024;
    long bytes = getSize();
    long res = kb;
    for (; bytes > res*kb/2; res *= kb);
    int limit = 1;
    for (; bytes > limit*res; limit *= 2);
    return StringUtils.makeSizeString(limit*res);
  }

  public BlockDevice getParent()
  {
    return mParent;
  }

  public boolean isMounted()
  {
    return (mMount != null);
  }

  public MountPoint getMount()
  {
    return mMount;
  }

  // NB: this doesn't actually change the file system, only our model of it
  public void setMount(MountPoint inMount)
  {
    mMount = inMount;
  }

  public boolean isLocked()
  {
    return mLocked;
  }

  public boolean isFormatting()
  {
    return mFormatting;
  }

  public void setReportActivity(boolean inUpdateActivity)
  {
    StorageManager.debug("BlockDevice.setReportActivty()");
    mMonitor = inUpdateActivity;
    // Writes the flag back to the device's monitor sysctl, 1 for on and 0 for off.
    Sysctl.setLong(mNodeName+".monitor",
		   inUpdateActivity?1L:0L);
  }

  public boolean equals(Object obj)
  {
    if (obj == this) return true;
    if (!(obj instanceof BlockDevice)) return false;

    BlockDevice in = (BlockDevice) obj;
    boolean result = false;
    if (in.getName().equals(mName) && in.getDeviceID() == mDeviceID) {
      result = true;
    }
    return result;
  }

  public int hashCode()
  {
    int result = 17;
    result = 37*result + (mName==null ? 0 : mName.hashCode());
    // Folds the 64-bit id into an int by XOR of its halves, so equal devices hash equally.
    result = 37*result + (int)(mDeviceID ^ (mDeviceID>>>32));
    return result;
  }

  public void format(String inPath,
                     String inType,
                     String inVolumeName) throws IOException
  {
    // Holding StorageManager.sLock keeps mFormatting true for the whole operation, and the finally
    // clears it even if unmount or format throws.
    synchronized (StorageManager.sLock) {
      mFormatting = true;
      try {
	StorageManager.debug("BlockDevice.format()");
	unmount(); // this might throw an exception
	// A partition formats its parent, so the whole underlying device is formatted.
	BlockDevice device = mParent != null ? mParent : this;
	StorageManager.format(device.getName(), inType, inVolumeName);
      }
      finally {
	mFormatting = false;
      }
    }
  }

  public void unmount() throws IOException
  {
    StorageManager.debug("BlockDevice.unmount()");
    // An unmounted device is only logged; mMount is not cleared here either way.
    if (mMount == null)
    {
      StorageManager.debug("device not mounted");
    } else {
      StorageManager.unmount(mMount.getPath());
    }
  }

  public void mount(String inMountPoint,String inType) throws IOException
  {
    StorageManager.debug("BlockDevice.mount()");
    // Both refusals only log and return, so callers see no exception when mount is skipped.
    if (mMount != null) {
      StorageManager.debug("cannot mount: device already mounted: " + mMount.toString());
    } else if (mLocked) {
      StorageManager.debug("cannot mount: in safe mode");
    } else {
      StorageManager.mount(mName, inMountPoint, inType);
    }
  }

  public String toString()
  {
    String out = "";
    out += getName() + " (ID:" + getDeviceID() + ", " + getBlockSize()*getBlockCount() + ")";
    if (mParent != null) {
      out += "\n - parent: " + mParent.toString();
    }
    if (mMount != null) {
      out += "\n - mount: " + mMount.toString();
    }
    return out;
  }

  /**
   * Reads name, id, flags and geometry from sysctl keys under inNodeName; a flag is true only when
   * its value is exactly 1.
   */
  public BlockDevice(String inNodeName, BlockDevice inParent)
  {
    boolean b;

    mNodeName = inNodeName;
    mName = Sysctl.getString(inNodeName+".name");
    mDeviceID = Sysctl.getLong(inNodeName+".id");
    b = false;
    if (Sysctl.getLong(inNodeName+".removable") == 1) {
      b = true;
    }
    mRemovable = b;
    b = false;
    if (Sysctl.getLong(inNodeName+".monitor") == 1) {
      b = true;
    }
    mMonitor = b;
    mBlockSize = Sysctl.getLong(inNodeName+".geom.block_size");
    mBlockCount = Sysctl.getLong(inNodeName+".geom.block_count");
    mParent = inParent;

    // get info if it is currently mounted
    mMount = StorageManager.createMountFromID(mDeviceID);

    // cache this, for quick mount checking. Only for sd0 devices
    mLocked = false;
    mFormatting = false;

    // Only devices whose name starts with sd0 can be locked, and the safe-mode answer is read once
    // here and not refreshed.
    if (mName.startsWith("sd0")) {
      mLocked = StorageManager.inSafeMode();
    }
  }

  /**
   * Copies every field, but the parent device and the mount are shared references, not copies.
   */
  public BlockDevice(BlockDevice inDevice)
  {
    mNodeName = inDevice.mNodeName;
    mName = inDevice.mName;
    mDeviceID = inDevice.mDeviceID;
    mRemovable = inDevice.mRemovable;
    mMonitor = inDevice.mMonitor;
    mBlockSize = inDevice.mBlockSize;
    mBlockCount = inDevice.mBlockCount;
    mParent = inDevice.mParent;
    mMount = inDevice.mMount;
    mLocked = inDevice.mLocked;
    mFormatting = inDevice.mFormatting;
  }
}
