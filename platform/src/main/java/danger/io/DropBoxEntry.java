package danger.io;

/**
 * A node in the drop box's circular doubly linked list of sent objects.
 */
final class DropBoxEntry
{
  final void chain( DropBoxEntry prev )
  {
    // insert ourselves right after the given node
    mPrev = prev;
    mNext = prev.mNext;

    mNext.mPrev = this;
    mPrev.mNext = this;
  }

  final void remove()
  {
    mNext.mPrev = mPrev;
    mPrev.mNext = mNext;
    mNext = this;
    mPrev = this;
  }

  /** creates an empty list head */
  DropBoxEntry()
  {
    mNext = this;
    mPrev = this;
  }

  /** wrap a Storable in a DropBoxEntry */
  DropBoxEntry( Storable object )
  {
    this();
    mObject = object;
  }

  Storable                  mObject;            // object wrapped in a node
  DropBoxEntry              mNext;              // forward link to next node
  DropBoxEntry              mPrev;              // back link to previous node
}
