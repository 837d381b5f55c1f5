package danger.io;

// not used by anybody outside the ioStream, there is one of
// these in an ioStream so we don't have to repeatedly
// new one of these.

class ObjectInputStreamHeader {
    int mObjectVersion;
    int mFlatBodyLength;
    int mClassID;
    short mSequenceID;
    boolean mHasSequence;
    
    int getObjectVersion() {
        return mObjectVersion;
    }
    
    void setObjectVersion(int version) {
        mObjectVersion = version;
    }
    
    int getFlatBodyLength() {
        return mFlatBodyLength;
    }
    
    void setFlatBodyLength(int flatBodyLength) {
        mFlatBodyLength = flatBodyLength;
    }
    
    int getClassID() {
        return mClassID;
    }
    
    void setClassID(int classID) {
        mClassID = classID;
    }
    
    short getSequenceID() {
        return mSequenceID;
    }
    
    void setSequenceID(short seqID) {
        mSequenceID = seqID;
    }
    
    boolean getHasSequence() {
        return mHasSequence;
    }
    
    void setHasSequence(boolean hasSequence) {
        mHasSequence = hasSequence;
    }
}
