package danger.app;

import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

/**
 * The sync transaction of the photo gallery's object store. PhotoGallery hands one to its
 * PhotoGallerySyncObjectStore as the prototype from which the store creates the transactions it
 * sends, and the objects it reads back, which are PhotoRecords.
 */
public class PhotoRecordTransaction extends SyncObjectTransaction
{
	public PhotoRecordTransaction()
	{
	}

	public SyncObjectTransaction newSyncObjectTransaction()
	{
		return new PhotoRecordTransaction();
	}

	public SyncObject newSyncObject()
	{
		return new PhotoRecord();
	}
}
