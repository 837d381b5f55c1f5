package danger.system;

/**
 * The device's life timer: the time it has been powered on over its whole life, which the
 * driver keeps across reboots (sysctl drivers.ltimer).
 */
public final class LifeTimer
{
	private LifeTimer()
	{
	}

	/**
	 * Returns the powered-on time that the life timer has counted, or -1 when the device has no
	 * life timer.
	 */
	public static long getElapsed()
	{
		try {
			return Sysctl.getLong("drivers.ltimer.get");
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
