/*
 * Caches a formatted time string and rebuilds it on each update(), which then sends
 * CLOCK_TIME_STRING_CHANGED to weakly held listeners and asks Hardware to recheck the time zone
 * offset when the hour count changes. getTimeString() builds the string lazily on first use, and
 * sLock serializes building, updating and listener registration.
 */
package danger.system;

import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.SystemEventIds;
import danger.internal.Date;
import danger.util.LocaleUtils;
import danger.util.SimpleWeakList;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

public class Clock
{
	public static void RegisterListener(Listener listener)
	{
		synchronized(sLock)
		{
			sListeners.add(listener);
		}
	}

	public static String getTimeString()
	{
		if(sTimeString == null)
		{
			synchronized(sLock)
			{
				// Checked again under the lock so that a thread which waited does not rebuild a
				// string another thread just built.
				if(sTimeString == null)
				{
					updateTimeString();
				}
			}
		}

		return sTimeString;
	}

	public static void setTrackMinutes(boolean b)
	{
	}

	public static void update()
	{
		synchronized (sLock)
		{
			updateTimeString();
			sListeners.forEachAccept();

			int now = Hardware.getDate();
			int epochTime = now / 60 / 60;
			// Recheck the time zone offset once per hour.
			if(epochTime != sOldHour)
			{
				Hardware.fixTimeZoneOffset(now);
			}

			// sOldHour starts at 0, so the first update rechecks the offset unless now / 3600 is
			// 0.
			sOldHour = epochTime;
		} 
	}

	private static class ClockListeners extends SimpleWeakList
	{
		/**
		 * Every registered listener receives event SystemEventIds.CLOCK_TIME_STRING_CHANGED.
		 */
		protected void accept(Object obj)
		{
			((Listener)obj).sendEvent(SystemEventIds.CLOCK_TIME_STRING_CHANGED);
		}
	}

	private static final void updateTimeString()
	{
		// The system resource string is first filled with the locale's short time format, and the
		// result is then applied to the current date.
		String s = ResourceDatabase.getSysString(-2052);
		s = StringFormat.withFormat(s, LocaleUtils.getShortTimeFormat());
		Date date;
		synchronized(sDateLock)
		{
			date = new Date();
		}
		sTimeString = DateFormat.withFormat(s, date);
	}

	private static String sTimeString;
	private static ClockListeners sListeners = new ClockListeners();

	private static Object sLock = new Object();
	private static Object sDateLock = new Object();
	private static int sOldHour;

	private Clock(){}
}
