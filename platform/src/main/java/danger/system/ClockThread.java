package danger.system;

import danger.ui.EventManager;

/**
 * Simulator only: the clock tick. Once the device time (Hardware.getDate) enters a new minute it
 * sends a time changed event, so the title bar clock and every other time changed listener
 * update, as the device's real time clock interrupt does.
 */
class ClockThread extends Thread
{
	ClockThread()
	{
		super("ClockThread");
		// The clock must not keep the simulator alive once everything else has ended.
		setDaemon(true);
	}

	public void run()
	{
		int lastMinute = Hardware.getDate() / 60;
		for (;;) {
			// Wake on the next minute boundary of the device clock, at most a second late.
			int secondsLeft = 60 - (Hardware.getDate() % 60);
			try {
				Thread.sleep(Math.max(1, Math.min(secondsLeft, 60)) * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			int minute = Hardware.getDate() / 60;
			if (minute != lastMinute) {
				lastMinute = minute;
				EventManager.sendTimeChangedEvent();
			}
		}
	}
}
