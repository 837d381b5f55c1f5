package danger.storage;

import java.util.Iterator;

/**
 * Wraps a raw iterator and casts each element, so a non-BlockDevice element throws
 * ClassCastException.
 */
public class BlockDeviceMapIterator
{
  Iterator mIterator;

  /**
   *  Returns true if there are more elements to iterate over
   *  @return true if there are more elements, false otherwise
   */
  public boolean hasNext()
  {
    return mIterator.hasNext();
  }

  /**
   *  Returns the next element in the iteration
   *  @return The next element in the iteration
   */
  public BlockDevice next()
  {
    return (BlockDevice)mIterator.next();
  }

  /**
   *  Remove the BlockDevice which next() last returned
   */
  public void remove()
  {
    // Removes from the backing collection. It is allowed at most once per call to next().
    mIterator.remove();
  }

  // Constructor
  public BlockDeviceMapIterator(Iterator newIterator)
  {
    mIterator = newIterator;
  }
}
