package com.ixrador.preview;

import danger.app.Event;
import danger.app.EventType;
import danger.ui.EditText;
import danger.ui.ScreenWindow;
import danger.ui.TextField;

public class PreviewWindow extends ScreenWindow implements PreviewResources {
	
	public boolean receiveEvent(Event e) {
		// getActionMenu runs on every event before the superclass handles it, and its result is
		// discarded.
		getActionMenu();

		return super.receiveEvent(e);
	}

	static final int kPad = 2;
	static final int kTop = 2;


	static final int kLeft = 30;

	static final int kSquareSize = 13;

	static final int kWhiteStone = 100;
	static final int kBlackStone = 101;
	static final int kNoStone = 102;

	static final int	kLevel_Beginner = 200;
	static final int	kLevel_Intermediate = 201;
	
	public void onDecoded() {
	}
	
	boolean   m_initted     = false;
	int       m_board[][];
	int       m_whoseMove;
	int       m_whiteCount;
	int       m_blackCount;
	int       m_scoreBoard[][];
	int       m_level;
	int       m_numPlayers = 1;

	EditText	mResultField;

	static final int kExprFieldHeight = 16;
	
	TextField	mExprField;
	
	public boolean blocksChooser(){
		return true;
	}

	// the editor's preview stays in view while the user works in the editor, not on the device
	public boolean blocksKeyGuard(){
		return true;
	}
	/**
	 * Only DEVICE_BUTTON_BACK and DEVICE_BUTTON_CANCEL are handled here, and both return to the
	 * launcher. Every other type goes to the superclass without consulting PreviewWindowHelper.
	 */
	public boolean eventWidgetUp(int eventType, Event  eventData) {
		// widgets DEVICE_BUTTON_BACK and DEVICE_BUTTON_CANCEL return to the launcher
		if (eventType == EventType.DEVICE_BUTTON_BACK || eventType == EventType.DEVICE_BUTTON_CANCEL)
			getApplication().returnToLauncher();
		else return super.eventWidgetUp(eventType, eventData);
		return true;
	}
}
