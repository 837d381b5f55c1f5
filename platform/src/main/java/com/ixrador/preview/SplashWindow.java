package com.ixrador.preview;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;
import danger.ui.View;

/**
 * Application window that displays a splash screen.  
 *
 */
class SplashWindow extends ScreenWindow {
	SplashScreen m_splashScreen;
	/**
	 * Keeps the splash screen so paint can draw it.
	 */
	public SplashWindow(SplashScreen splashScreen)
	{
		super();
		m_splashScreen = splashScreen;
	}

	public void paint(Pen pen)
	{
		// Fills a green strip 92 by 160 pixels on the left. The pen is then offset 92 pixels right
		// so the splash screen draws beside the strip rather than over it.
		pen.setColor(0x00ff00);
		pen.fillRect(0, 0, 92, 160);
		pen.offset(92, 0);
		m_splashScreen.paint(null, pen);
	}
	
	View	mCurrFocus;

	public boolean receiveEvent(Event e) {
		// The superclass handles each event first. Its result is returned unless the helper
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
