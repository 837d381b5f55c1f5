/*
 * Wraps another Storable with a 16-bit sequence number and delegates stream I/O, class ID and
 * version to it.
 */
package danger.io;

import java.io.IOException;

class SequencedStorable implements Storable {

    Storable mObject;
    short    mSequence;


    Storable getObject() { return mObject; }

    void setObject(Storable obj) {
      mObject = obj;
    }

    short getSequenceNumber() {
      return mSequence;
    }

    void setSequenceNumber(short value) {
      mSequence = value;
    }

    ////////////////////////////////////////////////////////////////
    // read-write interface
    ///////////////////////////////////////////////////////////////

    public void writeToStream(ObjectOutputStream os) throws IOException {
	// Only the wrapped object's body is emitted; the sequence number is not written here.
	if (mObject != null) 
	    mObject.writeToStream(os);
    }

    public void readFromStream(ObjectInputStream is, int version) throws IOException {
	if (mObject != null)
	    mObject.readFromStream(is, version);
    }

    public int getClassID() {
	// With no wrapped object the class ID is zero, and ObjectOutputStream.writeObject writes
	// nothing at all for class ID zero.
	return (mObject != null) ?  mObject.getClassID() : 0;
    }

    public int getClassVersion() {
      return (mObject != null) ?  mObject.getClassVersion() : 0;
    }

    ////////////////////////////////////////////////////////////////

    SequencedStorable (Storable obj, short seqNumber) {
	mObject = obj;
	mSequence = seqNumber;
    }  
}
