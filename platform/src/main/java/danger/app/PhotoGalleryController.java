package danger.app;

import java.util.Vector;

/**
 * A view of the photo gallery's records, such as an application's photo browser. The gallery
 * fills it through PhotoGallery.initGalleryController(): the controller receives the gallery's
 * own Vector of PhotoRecords, which the gallery keeps up to date, and the listener given there
 * is told of later changes.
 */
public interface PhotoGalleryController
{
	/**
	 * Starts the controller on the gallery's records.
	 *
	 * @param records the gallery's Vector of PhotoRecord objects; it is shared, not copied
	 */
	public void initWithPhotoRecords(Vector records);
}
