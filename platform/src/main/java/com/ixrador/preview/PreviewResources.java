package com.ixrador.preview;

/**
 * Interface for resource IDs used in the preview app.
 */

public interface PreviewResources {
	/**
	 * The string and bitmap IDs share the value 1. Menus and screens are numbered in their own
	 * range.
	 */
	final int	kID_String = 1;
	final int 	kID_Bitmap = 1;

	final int	kMainMenu = 1;
	final int	kMainScreen = 2;
	final int	kBitmapScreen = 3;
	final int	kStringScreen = 4;
	final int 	kContextMenu = 5;
}
