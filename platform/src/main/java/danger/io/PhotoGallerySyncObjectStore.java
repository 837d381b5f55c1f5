package danger.io;

import danger.app.Listener;
import danger.app.PhotoRecord;

/**
 * The object store that keeps the photo gallery's PhotoRecords in step with the service. Local
 * edits of a record (rename, rotation) are sent as updates.
 */
public class PhotoGallerySyncObjectStore extends SyncObjectStore {

    public PhotoGallerySyncObjectStore(int inProtocolVersion, Listener inListener,
                                       SyncObjectTransaction inProto) {
        super(inProtocolVersion, inListener, inProto);
    }

    /**
     * Sends the record after it was renamed.
     */
    public void renameRecord(PhotoRecord inRecord) {
        inRecord.touchDeviceMod();
        updateObject(inRecord);
    }

    /**
     * Sends the record after its photo was rotated by degrees; the record is already rotated.
     */
    public void rotateRecord(PhotoRecord inRecord, int degrees) {
        inRecord.touchDeviceMod();
        updateObject(inRecord);
    }
}
