/*
 * Defines five consecutive custom event codes, 32768 through 32772, which
 * PreviewWindowHelper.receiveEvent handles.
 */
package com.ixrador.preview;

public interface PreviewEvents	{
	final int EVENT_DELETE_WIDGET = 32768;
	final int EVENT_MOVE_RIGHT = EVENT_DELETE_WIDGET + 1;
	final int EVENT_MOVE_LEFT = EVENT_DELETE_WIDGET + 2;
	final int EVENT_MOVE_UP = EVENT_DELETE_WIDGET + 3;
	final int EVENT_MOVE_DOWN = EVENT_DELETE_WIDGET + 4;
}
