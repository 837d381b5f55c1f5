package danger.io;

/**
 * A node in a circular doubly linked list of write entries.
 */

final
class WriteObjectEntry
{
  final void chain( WriteObjectEntry prev )
  {
    // Insert ourselves into an existing loop of WriteObjectEntry nodes,
    // right after the given node.

    mPrev = prev;
    mNext = prev.mNext;

    mNext.mPrev = this;
    mPrev.mNext = this;
  }

  final void remove()
  {
    mNext.mPrev = mPrev;
    mPrev.mNext = mNext;
  }

  /** creates an empty list head */
  WriteObjectEntry()
  {
    // circular: an empty list links to itself
    mNext = this;
    mPrev = this;
  }

  /** wrap a Storable in the WriteObjectEntry */
  WriteObjectEntry( Storable  object )
  {
    mObject      = object;
    mHasSequence = false;
  }

  /** wrap a Storable together with its sequence number */
  WriteObjectEntry( Storable  object,  short  sequence )
  {
    mObject      = object;
    mSequence    = sequence;
    mHasSequence = true;
  }

  Storable                  mObject;            // object wrapped in a node
  short                     mSequence;          // sequence number
  WriteObjectEntry          mNext;              // forward link to next node
  WriteObjectEntry          mPrev;              // ^ ptr back to previous
  boolean                   mHasSequence;       // true iff mSequence is meaningful
}
