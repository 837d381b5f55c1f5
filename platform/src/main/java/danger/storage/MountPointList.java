package danger.storage;

import java.util.ArrayList;

/**
 * An untyped ArrayList that holds MountPoint objects. Getters cast, so storing anything else fails
 * on retrieval.
 */
public class MountPointList extends ArrayList
{
  /**
   * Add a copy of the mount point to the list.
   * @param mp The MountPoint to add
   */
  public void addMount(MountPoint mp)
  {
    // A copy is stored, so later changes to the caller's object do not reach the list.
    add(new MountPoint(mp));
  }

  /**
   * Get a mount at the given index
   * @param arrayIndex The index in the ArrayList of mounts to obtain
   * @return The MountPoint at the given index
   */
  public MountPoint getMount(int arrayIndex)
  {
    return (MountPoint)get(arrayIndex);
  }

  /**
   * Remove a mount at the given index
   * @param arrayIndex The index in the ArrayList of mounts to remove
   * @return The MountPoint that was removed
   */
  public MountPoint removeMount(int arrayIndex)
  {
    return (MountPoint)remove(arrayIndex);
  }

  /**
   * Returns the first mount whose path matches exactly, or null if none does. Every stored mount
   * needs a non-null path, or this throws.
   */
  public MountPoint findByPath(String inPath)
  {
    int len = size();
    MountPoint mp;

    for (int i=0; i<len; i++) {
      mp = getMount(i);
      if (mp.getPath().equals(inPath)) {
	return mp;
      }
    }
    return null;
  }


  // Constructors
  public MountPointList()
  {
  }

  /**
   * Goes through addMount, so each mount is copied and does not alias the old list's objects.
   */
  public MountPointList(MountPointList oldList)
  {
    int len = oldList.size();
    for (int i=0; i<len; i++) {
      addMount( oldList.getMount(i));
    }
  }
}
