package danger.util.instrumentation;

import danger.util.DEBUG;

/**
 * The device message log of internal builds: subsystems report what they do, by category and
 * level, and the messages go to the debug output with both in front.
 */
public final class InstrumentationManager
{
	private InstrumentationManager()
	{
	}

	/**
	 * Logs one device message.
	 *
	 * @param category the subsystem that reports
	 * @param level    how detailed the message is; higher is more detailed
	 */
	public static void logDeviceMessage(int category, int level, String message)
	{
		DEBUG.p("DEVICE[" + category + "/" + level + "]: " + message);
	}
}
