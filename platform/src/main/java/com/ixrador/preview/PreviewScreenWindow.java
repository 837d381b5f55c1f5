/*
 * A screen window that routes input through PreviewWindowHelper and reports focus changes to
 * PreviewApp. Its widget and key handlers let the helper claim an event first and otherwise fall
 * back to ScreenWindow. Both blocking methods return true.
 */
package com.ixrador.preview;

import danger.app.Event;
import danger.ui.ScreenWindow;
import danger.ui.View;

public class PreviewScreenWindow extends ScreenWindow {

	View	mCurrFocus;

	public boolean receiveEvent(Event e) {
		// The superclass sees every event, even one the helper then claims. Unlike the dialog and
		// splash windows, this window also reports the first focused view, since mCurrFocus starts
		// null.
		boolean b = super.receiveEvent(e);
		if (PreviewWindowHelper.receiveEvent(this, e))
			return true;

		// report every change of the focused view
		View focused = PreviewWindowHelper.getCurrentFocus(this);
		if (focused != mCurrFocus) {
			mCurrFocus = focused;
			PreviewApp.focusChanged(this, focused);
		}

		return b;

	}

	public boolean eventWidgetDown(int eventType, Event  eventData) {
		if (PreviewWindowHelper.eventWidgetDown(this, eventType, eventData))
			return true;
		else
			return super.eventWidgetDown(eventType, eventData);
	}

	public boolean eventWidgetUp(int eventType, Event  eventData) {
		if (PreviewWindowHelper.eventWidgetUp(this, eventType, eventData))
			return true;
		else
			return super.eventWidgetUp(eventType, eventData);
	}

	public boolean eventKeyUp(char ch, Event eventData) {
		if (PreviewWindowHelper.eventKeyUp(this, ch, eventData))
			return true;
		else
			return super.eventKeyUp(ch, eventData);
	}

	public boolean blocksChooser(){
		return true;
	}

	// the editor's preview stays in view while the user works in the editor, not on the device
	public boolean blocksKeyGuard(){
		return true;
	}
}
