package danger.io;

import danger.app.Application;

/**
 * One entry of NetworkObject's class ID table: the Storable class to create for an ID, its flags
 * and the handler that receives dispatched objects. Nodes sharing a bucket are chained by next.
 */
class HashNode {
    int              mClassId;
    Class            mClass;
    int              mFlags;
    ObjectDispatcher mHandler;
    Application      mApp;
    HashNode         next;

    HashNode(int classId, Class inClass) {
        mClassId = classId;
        mClass = inClass;
    }
}
