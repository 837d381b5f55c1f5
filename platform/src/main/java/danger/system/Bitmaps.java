package danger.system;

import danger.app.ResourceDatabase;
import danger.ui.Bitmap;

/**
 * The system's bitmaps, read by id from the system resources.
 */
public final class Bitmaps
{
	private Bitmaps()
	{
	}

	/** Returns the system bitmap with the given id, or null when there is none. */
	public static Bitmap get(int id)
	{
		return ResourceDatabase.getSysBitmap(id);
	}
}
