/*
 * Callbacks reporting focus changes, deletions and moves by gestaltID.
 */
package com.ixrador.preview;

public interface PreviewWindowListener {
	void focusChanged(int gestaltID);
	void deleteWidget(int gestaltID);
	void moveWidget(int gestaltID, int position);
}
