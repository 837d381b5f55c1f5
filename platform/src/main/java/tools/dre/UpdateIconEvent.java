/*
 * An AWT event with id 1000 whose source is the given object.
 */
package tools.dre;

import java.awt.AWTEvent;

class UpdateIconEvent extends AWTEvent {
	public UpdateIconEvent(Object obj) {
		super(obj, UPDATE_ICON_EVENT);
	}

	public static final int UPDATE_ICON_EVENT = 1000;
}
