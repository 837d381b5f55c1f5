package danger.ui;

import danger.app.Event;
import danger.app.Listener;

class BatteryStatusViewListener extends Listener
{
	/**
	 * Handles ticks from the shared static timer by advancing the animation state for all views.
	 */
	public boolean receiveEvent(Event event) {
		switch (event.type) {
			case -26:
				BatteryStatusView.update();
				return true;

			default:
				return super.receiveEvent(event);
        }
    }
}
