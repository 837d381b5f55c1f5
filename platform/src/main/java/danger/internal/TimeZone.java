package danger.internal;

import danger.system.Settings;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.Vector;

/**
 * The device's time zones, known by a numeric id that the settings (Settings.TIME_ZONE_ID) and
 * the service store. Each zone has a standard offset and, where it keeps daylight saving time,
 * a yearly rule, held as a java.util.SimpleTimeZone. Offsets are given in seconds, instants in
 * milliseconds since 1970 GMT. Ids 12 to 37 are the fixed zones GMT-12 to GMT+13.
 *
 * A zone marked preferred is the one picked for its offset when only an offset is known (a
 * network time report); at any instant no two preferred zones share an offset.
 */
public final class TimeZone
{
	private static final int HOUR = 3600000;
	private static final int MINUTE = 60000;

	private static final Vector sZones = new Vector();
	private static TimeZone sDefault;
	private static boolean sRestored;

	private final int mID;
	private final String mName;
	private final boolean mPreferred;
	private final java.util.TimeZone mZone;

	static {
		// North America: DST from the second Sunday of March to the first Sunday of November,
		// at 2:00 local time.
		addNorthAmerican(1, "Atlantic Time", -4 * HOUR);
		addNorthAmerican(2, "Eastern Time", -5 * HOUR);
		addNorthAmerican(3, "Central Time", -6 * HOUR);
		addNorthAmerican(4, "Mountain Time", -7 * HOUR);
		addNorthAmerican(5, "Pacific Time", -8 * HOUR);
		addNorthAmerican(6, "Alaska Time", -9 * HOUR);
		add(8, "Arizona", false, fixed(-7 * HOUR));
		add(10, "Hawaii", true, fixed(-10 * HOUR));
		add(11, "Samoa", true, fixed(-11 * HOUR));
		for (int h = -12; h <= 13; h++) {
			// Only GMT-12 is preferred; the other offsets have a named zone of their own.
			add(24 + h, gmtName(h * 60), h == -12, fixed(h * HOUR));
		}
		addNorthAmerican(40, "Newfoundland", -(3 * HOUR + 30 * MINUTE));
		// Europe: DST from the last Sunday of March to the last Sunday of October, 1:00 GMT.
		add(43, "British Time", true, european(0));
		add(44, "Central European Time", true, european(HOUR));
		// Iran: DST from March 22 to September 22, at midnight.
		add(50, "Iran", true, new SimpleTimeZone(3 * HOUR + 30 * MINUTE, "Iran",
				Calendar.MARCH, 22, 0, 0, Calendar.SEPTEMBER, 22, 0, 0, HOUR));
		add(52, "Afghanistan", false, fixed(4 * HOUR + 30 * MINUTE));
		add(55, "India", true, fixed(5 * HOUR + 30 * MINUTE));
		add(56, "Kathmandu", true, fixed(5 * HOUR + 45 * MINUTE));
		add(58, "Rangoon", true, fixed(6 * HOUR + 30 * MINUTE));
		// Southern hemisphere: DST from the first Sunday of October to the first Sunday of April.
		add(62, "Adelaide", true, new SimpleTimeZone(9 * HOUR + 30 * MINUTE, "Adelaide",
				Calendar.OCTOBER, 1, -Calendar.SUNDAY, 2 * HOUR,
				Calendar.APRIL, 1, -Calendar.SUNDAY, 3 * HOUR, HOUR));
		add(77, "Guam", false, fixed(10 * HOUR));
		add(78, "Lord Howe Island", false, new SimpleTimeZone(10 * HOUR + 30 * MINUTE, "Lord Howe Island",
				Calendar.OCTOBER, 1, -Calendar.SUNDAY, 2 * HOUR,
				Calendar.APRIL, 1, -Calendar.SUNDAY, 2 * HOUR, 30 * MINUTE));
		add(79, "Puerto Rico", false, fixed(-4 * HOUR));
		// Chatham Islands: DST from the last Sunday of September to the first Sunday of April.
		add(80, "Chatham Islands", true, new SimpleTimeZone(12 * HOUR + 45 * MINUTE, "Chatham Islands",
				Calendar.SEPTEMBER, -1, Calendar.SUNDAY, 2 * HOUR + 45 * MINUTE,
				Calendar.APRIL, 1, -Calendar.SUNDAY, 3 * HOUR + 45 * MINUTE, HOUR));
		sDefault = getTimeZone(5);
	}

	private static void addNorthAmerican(int id, String name, int rawOffset)
	{
		add(id, name, true, new SimpleTimeZone(rawOffset, name,
				Calendar.MARCH, 2, Calendar.SUNDAY, 2 * HOUR,
				Calendar.NOVEMBER, 1, Calendar.SUNDAY, 2 * HOUR, HOUR));
	}

	private static java.util.TimeZone european(int rawOffset)
	{
		return new SimpleTimeZone(rawOffset, "Europe",
				Calendar.MARCH, -1, Calendar.SUNDAY, HOUR, SimpleTimeZone.UTC_TIME,
				Calendar.OCTOBER, -1, Calendar.SUNDAY, HOUR, SimpleTimeZone.UTC_TIME, HOUR);
	}

	private static java.util.TimeZone fixed(int rawOffset)
	{
		return new SimpleTimeZone(rawOffset, gmtName(rawOffset / MINUTE));
	}

	/** "GMT", "GMT+5:30" or "GMT-12" for an offset in minutes. */
	private static String gmtName(int minutes)
	{
		if (minutes == 0)
			return "GMT";
		int m = Math.abs(minutes);
		String s = (minutes < 0 ? "GMT-" : "GMT+") + (m / 60);
		if (m % 60 != 0)
			s += ":" + (m % 60 < 10 ? "0" : "") + (m % 60);
		return s;
	}

	private static void add(int id, String name, boolean preferred, java.util.TimeZone zone)
	{
		sZones.addElement(new TimeZone(id, name, preferred, zone));
	}

	private TimeZone(int id, String name, boolean preferred, java.util.TimeZone zone)
	{
		mID = id;
		mName = name;
		mPreferred = preferred;
		mZone = zone;
	}

	/** Makes sure the zone table is built; called once at system start. */
	public static void init()
	{
		if (sDefault == null)
			sDefault = getTimeZone(5);
	}

	/** Returns the zone with the given id, or null when there is none. */
	public static TimeZone getTimeZone(int id)
	{
		for (int i = 0; i < sZones.size(); i++) {
			TimeZone tz = (TimeZone)sZones.elementAt(i);
			if (tz.mID == id)
				return tz;
		}
		return null;
	}

	/** Returns the fixed zone GMT+hours, or null when hours is outside -12 to 13. */
	public static TimeZone getTimeZoneFromGMTOffset(int hours)
	{
		return (hours >= -12 && hours <= 13) ? getTimeZone(24 + hours) : null;
	}

	/**
	 * Returns the zone whose offset at the given instant is the given number of quarter hours: a
	 * preferred zone, else any known zone, else a new fixed zone with that offset.
	 */
	public static TimeZone getTimeZoneFromQuarterHourGMTOffset(int quarterHours, long millis)
	{
		int offset = quarterHours * 900;
		TimeZone any = null;
		for (int i = 0; i < sZones.size(); i++) {
			TimeZone tz = (TimeZone)sZones.elementAt(i);
			if (tz.getOffset(millis) == offset) {
				if (tz.mPreferred)
					return tz;
				if (any == null)
					any = tz;
			}
		}
		if (any != null)
			return any;
		String name = gmtName(quarterHours * 15);
		return new TimeZone(0, name, false, new SimpleTimeZone(offset * 1000, name));
	}

	/**
	 * Returns the known zone that keeps the same time as the Java zone: same standard offset and
	 * same daylight saving, a preferred one first. A Java zone without such a match is wrapped
	 * as it is, with id 0.
	 */
	public static TimeZone newFromJavaTimeZone(java.util.TimeZone zone)
	{
		TimeZone any = null;
		for (int i = 0; i < sZones.size(); i++) {
			TimeZone tz = (TimeZone)sZones.elementAt(i);
			if (tz.mZone.hasSameRules(zone)) {
				if (tz.mPreferred)
					return tz;
				if (any == null)
					any = tz;
			}
		}
		return any != null ? any : new TimeZone(0, zone.getID(), false, zone);
	}

	public static TimeZone getDefault()
	{
		return sDefault;
	}

	/**
	 * Makes the zone the default, and stores its id in the settings when it is a known zone.
	 */
	public static void setDefault(TimeZone tz)
	{
		if (tz == null)
			return;
		sDefault = tz;
		if (tz.mID != 0 && Settings.getIntValue(Settings.TIME_ZONE_ID, 0) != tz.mID)
			Settings.setIntValue(Settings.TIME_ZONE_ID, tz.mID);
	}

	/** Makes the zone with the given id the default; an unknown id leaves the default as it is. */
	public static void setDefault(int id)
	{
		setDefault(getTimeZone(id));
	}

	/** Records that the default zone has been restored from the saved settings. */
	public static void hasBeenRestored()
	{
		sRestored = true;
	}

	/** Returns the zone's id, or 0 for a zone that is not in the table. */
	public int getID()
	{
		return mID;
	}

	public String getDisplayName()
	{
		return mName;
	}

	/** Returns the standard offset from GMT, in seconds. */
	public int getOffset()
	{
		return mZone.getRawOffset() / 1000;
	}

	/** Returns the offset from GMT at the given instant, daylight saving included, in seconds. */
	public int getOffset(long millis)
	{
		return mZone.getOffset(millis) / 1000;
	}

	public boolean useDaylightTime()
	{
		return mZone.useDaylightTime();
	}

	public boolean inDaylightTime(long millis)
	{
		return mZone.inDaylightTime(new java.util.Date(millis));
	}

	/** Returns the Java zone that keeps this zone's time. */
	public java.util.TimeZone getJavaTimeZone()
	{
		return (java.util.TimeZone)mZone.clone();
	}

	public String toString()
	{
		return mName;
	}
}
