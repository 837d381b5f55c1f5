/*
 * Holds the event handling shared by the preview windows, which call these static methods and use
 * their own handling when one returns false. The custom events from PreviewEvents always act.
 * Arrow, back and backspace input acts only after enableEditing(true) sets the shared static flag,
 * which starts false and applies to every window. Delete and move requests resolve the focused
 * view with getCurrentFocus and pass it to PreviewApp.
 */
package com.ixrador.preview;

import danger.app.Event;
import danger.app.EventType;
import danger.ui.Container;
import danger.ui.Menu;
import danger.ui.View;
import danger.ui.Window;

/**
 * Shared helper methods between Preview Windows
 */
class PreviewWindowHelper implements PreviewResources, PreviewEvents {

	/**
	 * Walks down from the window through each Container's focused child and returns the deepest
	 * view reached. The walk stops at a non-container or at a container with no focused child, so
	 * the window itself is returned when nothing inside it has focus.
	 */
	public static View getCurrentFocus(Window w) {
		View v = w;
		for (;;) {
			if (!(v instanceof Container))
				return v;
			Container c = (Container) v;
			View f = c.getFocusedChild();
			if (f == null)
				return v;
			v = f;
		}
	}

	// move positions: 0 right, 1 left, 2 up, 3 down
	public static boolean receiveEvent(Window window, Event event) {
		switch (event.type) {
		case EVENT_DELETE_WIDGET:
            deleteWidget(window);
			return true;
		case EVENT_MOVE_RIGHT:
            moveWidget(window, PreviewApp.RIGHT);
			return true;
		case EVENT_MOVE_LEFT:
            moveWidget(window, PreviewApp.LEFT);
			return true;
		case EVENT_MOVE_UP:
            moveWidget(window, PreviewApp.UP);
			return true;
		case EVENT_MOVE_DOWN:
            moveWidget(window, PreviewApp.DOWN);
			return true;
		}
		return false;
	}
	/**
	 * Widget codes DEVICE_ARROW_RIGHT, DEVICE_ARROW_LEFT, DEVICE_ARROW_UP and DEVICE_ARROW_DOWN
	 * move the focused widget right, left, up and down (positions RIGHT, LEFT, UP, DOWN), and
	 * DEVICE_BUTTON_BACK opens the context menu. All of this happens only while editing is
	 * enabled. Otherwise false lets the window's normal handling run.
	 */
	public static boolean eventWidgetUp(Window window, int eventType, Event  eventData) {
		switch (eventType) {
		case EventType.DEVICE_ARROW_RIGHT:
			if(sEditingEnabled){
				moveWidget(window, PreviewApp.RIGHT);
				return true;
			}
			break;
		case EventType.DEVICE_ARROW_LEFT:
			if(sEditingEnabled){
				moveWidget(window, PreviewApp.LEFT);
				return true;
			}
			break;
		case EventType.DEVICE_ARROW_DOWN:
			if(sEditingEnabled){
				moveWidget(window, PreviewApp.DOWN);
				return true;
			}
			break;
		case EventType.DEVICE_ARROW_UP:
			if(sEditingEnabled){
				moveWidget(window, PreviewApp.UP);
				return true;
			}
			break;
		case EventType.DEVICE_BUTTON_BACK:
			if(sEditingEnabled){
				Menu m = PreviewApp.sMe.getResources().getMenu(kContextMenu, window);
				m.setWindow(window);
				m.enterMenu();
				return true;
			}
			break;
		}
		return false;
	}
	/**
	 * Claims arrow-key presses while editing is enabled, so the window's own handling never sees
	 * them; the move itself happens on the matching up event.
	 */
	public static boolean eventWidgetDown(Window window, int eventType, Event  eventData) {
		switch (eventType) {
		case EventType.DEVICE_ARROW_UP:
		case EventType.DEVICE_ARROW_DOWN:
		case EventType.DEVICE_ARROW_LEFT:
		case EventType.DEVICE_ARROW_RIGHT:
			if(sEditingEnabled)
				return true;
			else return false;
		}
		return false;
	}
	public static boolean eventKeyUp(Window w, char ch, Event  eventData) {
		switch (ch) {
		// Only backspace is handled, and only while editing is enabled.
		case '\b':
			if(sEditingEnabled){
				deleteWidget(w);
				return true;
			}
			break;
		}
		return false;
	}

	public static void deleteWidget(Window w) {
		PreviewApp.deleteWidget(w, getCurrentFocus(w));
	}
	public static void moveWidget(Window w, int position) {
		PreviewApp.moveWidget(w, getCurrentFocus(w), position);
	}

	public static void enableEditing(boolean enable){
		sEditingEnabled = enable;
	}
	
	static boolean sEditingEnabled = false;
	
}
