package com.ixrador.preview;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.View;

class PreviewDialogWindow extends DialogWindow {

	public PreviewDialogWindow() {
		setSleepScreenMessage("Testing 1 2 3");
	}

	View	mCurrFocus;

	public boolean receiveEvent(Event e) {
		// The superclass handles every event first. Its result is returned unless the helper
		// consumed a delete or move event.
		boolean b = super.receiveEvent(e);
		if (PreviewWindowHelper.receiveEvent(this, e))
			return true;

		// report focus changes after the first focused view is known
		View focused = PreviewWindowHelper.getCurrentFocus(this);
		if (focused != mCurrFocus) {
			if (mCurrFocus != null)
				PreviewApp.focusChanged(this, focused);
			mCurrFocus = focused;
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
