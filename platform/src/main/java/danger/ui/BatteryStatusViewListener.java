/*
 * Forwards each EVENT_TIMER from BatteryStatusView's static animation timer to
 * BatteryStatusView.update; other events go to Listener.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;

class BatteryStatusViewListener extends Listener
{
	public boolean receiveEvent(Event event) {
		switch (event.type) {
			case EventType.EVENT_TIMER:
				BatteryStatusView.update();
				return true;

			default:
				return super.receiveEvent(event);
        }
    }
}
