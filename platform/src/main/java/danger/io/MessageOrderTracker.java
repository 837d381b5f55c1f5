package danger.io;

import danger.app.Application;

import java.util.Vector;

// message order tracker is how we keep track of messages that arrived out of order.
// you store the sequence number of the most recent message you know you're allowed to have.
// when you get a NEW message, its sequence number should be equal to (highest allowed) + 1.
// if it's bigger or smaller, then you may not execute the message yet: you need intervening
// accounting messages first.


class MessageOrderTracker {
    Application mApplication;
    Vector mPendingObjects;
    short mHighestAllowedSequence;
    boolean mHasValidHighestAllowedSequence;

static void _debug(String msg) {
}

    void invalidateHighestAllowedSequence() {
mHasValidHighestAllowedSequence = false;
    }

    boolean getHasValidHighestAllowedSequence() {
        return mHasValidHighestAllowedSequence;
    }

    void setHighestAllowedSequence(short seq) {
        mHighestAllowedSequence = seq;
        mHasValidHighestAllowedSequence = true;
    }

    short getHighestAllowedSequence() {
        return mHighestAllowedSequence;
    }

    void updateHighestAllowedSequence(short inSeq) {
        if (!getHasValidHighestAllowedSequence()) {
            setHighestAllowedSequence(inSeq);
            return;
        }

        short diff = (short)(inSeq - mHighestAllowedSequence);
        if (diff < 0) {
            setHighestAllowedSequence(inSeq);
        }
    }

    void addObjectToPendingList(Storable object, short sequence) {
        SequencedStorable seqObject = new SequencedStorable(object, sequence);
        mPendingObjects.addElement(seqObject);
    }

    void dispatchPendingObjects() {
int sequence;
        for (int i=0; i<mPendingObjects.size(); i++) {
            SequencedStorable seqObject = (SequencedStorable)mPendingObjects.elementAt(i);
            if (getHasValidHighestAllowedSequence() &&
                (short)(mHighestAllowedSequence - seqObject.getSequenceNumber()) <= 0) {
                // this sequenced object is not allowed yet. quit looking.
                break;
            }
            // ok the head object can be dispatched.
            mPendingObjects.removeElementAt(i);
            i--;
            try {
                Storable obj = seqObject.getObject();
sequence = (seqObject.mSequence & 0xffff);
                _debug("dispatch object (classID=" + obj.getClassID() + ", seq=" + sequence + ')');
                Service.dispatchObject(obj,
                                       (short)0,
                                       false);
            }
            catch (Exception ex) {
                System.err.println("MessageOrderTracker.dispatchObjects: caught " 
                                   + ex);
            }
        }
    }

    Vector getPendingObjects() {
        return mPendingObjects;
    }

    void clearPendingObjects() {
        mPendingObjects.removeAllElements();
    }

    MessageOrderTracker() {
        mPendingObjects = new Vector();
        mHasValidHighestAllowedSequence = false;
    }
}
