package danger.io;

import danger.app.Application;

import java.util.Vector;

/**
 * The chunks received so far of one chunked object, kept by ChunkedObjectHandler until all parts
 * are there and the object can be put together.
 */
class ChunkedObjectList {
    /** the ChunkedObject parts received, in part order */
    Vector      mList;
    /** the ID that all chunks of the object carry */
    String      mChunkID;
    /** sequence number of the first chunk */
    short       mStartSequence;
    short       mTotalParts;
    /** the application the object is for */
    Application mApplication;
    /** the request this object answers, when it is a response */
    Storable    mMatchingRequest;
}
