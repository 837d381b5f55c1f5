package danger.io;

import danger.util.NETDEBUG;

/*
 * [Almost] all objects sent out on the net must live in the "dropbox": a linked
 * list of Storable objects. When the object gets written, it is added
 * to the drop box; when the server acks a sequence number, objects up to and
 * including that sequence number are purged.
 *
 * The handle of an object in the dropbox is its sequence number, which is
 * returned by add(). find() looks up an object by that handle.
 *
 * Objects leave the dropbox when ack() is called: the server tells us what
 * messages it has received. replaceObject() swaps a stored object for another.
 *
 */

class DropBox {
    private static DropBoxEntry mDummyHead = new DropBoxEntry();
    private static short mFirstSequence;
    private static short mNumEntries;

    // gets rid of excess objects in the dropbox,
    // as long as the highest acked sequence is not older than the object
    void ack(short highestSequence) {
        while (mDummyHead.mNext != mDummyHead)
            if ((short)(highestSequence - mFirstSequence) >= 0) {
                mDummyHead.mNext.remove();
                mFirstSequence++;
                mNumEntries--;
            }
            else {
                // the server has not acked this entry yet.
                break;
            }
    }

    // this is called to add a new object into the dropbox so that
    // we can wait for an ack. If the server tells us it's received
    // our Nth message, then we know that it got the Nth object sent.
    // it's the client app's responsibility to evaluate the ack and
    // request resends if necessary.
    short add(Storable object) {
        DropBoxEntry entry = new DropBoxEntry(object);
        entry.chain(mDummyHead.mPrev);
        return (short)(mFirstSequence + mNumEntries++);
    }

    // If the server bounced an object, we'll get
    // an ack 1 lower than the bounce. It's
    // the app writer's responsibility to decide whether
    // to resend
    void resend() throws Exception {
        resend((short)(mFirstSequence-1));
    }

    void resend(short sequence) throws Exception {
        short entryId = mFirstSequence;
        DropBoxEntry entry = mDummyHead.mNext;
        short controlSequence = sequence;
        while (entry != mDummyHead) {
            short diff = (short)(controlSequence - entryId);
            if (diff < 0) {
                break;
            }
            entry = entry.mNext;
            entryId++;
        }
        while (entry != mDummyHead) {
            Storable object = entry.mObject;
            short sequenceToWrite = entryId;
            entryId++;
            Service.addObjectToWriteList(object,
                                         sequenceToWrite);
            entry = entry.mNext;
        }
    }

    Storable find(short sequence) {
        Storable object = null;
        short currentSequence = mFirstSequence;
        DropBoxEntry entry = mDummyHead.mNext;
        while (entry != mDummyHead) {
            if (sequence == currentSequence) {
                object = entry.mObject;
                break;
            }
            entry = entry.mNext;
            currentSequence++;
        }
        return object;
    }

    // replace an object with another. returns true if success,
    // false if failure. Returns false if object to be replaced
    // is not in the box. Possible reasons: no objects stored,
    // or object has been acked.
    boolean replaceObject(Storable replacedObject, Storable newObject) {
        DropBoxEntry entry = mDummyHead.mNext;
        boolean result = false;
        while (entry != mDummyHead) {
            if (entry.mObject == replacedObject) {
                entry.mObject = newObject;
                result = true;
            }
            entry = entry.mNext;
        }
        return result;
    }

    void setFirstSequence(short sequence) {
        mFirstSequence = sequence;
    }

    short getLastSequence() {
        return (short)(mFirstSequence + mNumEntries - 1);
    }
    
    static final void dump() {
        NETDEBUG.p("mFirstSequence = " + mFirstSequence);
        NETDEBUG.p("mNumEntries = " + mNumEntries);
        NETDEBUG.p("last sequence = " + (short)(mFirstSequence + mNumEntries - 1));
        synchronized (mDummyHead) {
            int cnt = mFirstSequence;
            DropBoxEntry entry = mDummyHead.mNext;
            while (entry != mDummyHead) {
                NETDEBUG.p("Entry " + cnt + ": " +
                           NetworkObject.getName(entry.mObject.getClassID()));
                entry = entry.mNext;
                cnt++;
            }
        }
    }

    public DropBox() {}
}
