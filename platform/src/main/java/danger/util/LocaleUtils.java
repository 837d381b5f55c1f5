package danger.util;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.system.Settings;
import danger.system.Strings;

/**
 * Utility class providing access to locale-specific elements of the current
 * string catalogue.
 *
 * Month and day names can be accessed via the various accessors such as
 * {@link #getLongMonths()}, {@link #getShortDays()}, etc.
 * See {@link #getAMPM()} and {@link #getEras()} for era related strings.
 *
 * This class provides the localization strings needed for date and time
 * formatting.  In addition, decimal and thousands separators are provided by
 * {@link #getDecimalSeparator()} and {@link #getThousandsSeparator()},
 * respectively.
 *
 * To format a date, call one of the date format methods starting with
 * the "get" prefix, returning a String pattern.  Pass the pattern to a
 * SimpleDateFormat, and use its format() method to obtain a string of the
 * formatted date.
 *
 * To format time, call the desired getXXXTimeFormat() method to get back a
 * String pattern.  Again, pass the pattern to a SimpleDateFormat, and use its
 * format method to obtain a string.
 *
 * A general, combined pattern is available by calling
 * {@link #getDateTimePattern()}.
 */
public class LocaleUtils {
    // Constants for specific formatting styles.

    /** Enum for the minimal time format */
    private static final int MINIMAL_TIME_FORMAT = 0;

    /** Enum for the shorter time format */
    private static final int SHORTER_TIME_FORMAT = 1;

    /** Enum for the short time format */
    private static final int SHORT_TIME_FORMAT = 2;

    /** Enum for the medium time format */
    private static final int MEDIUM_TIME_FORMAT = 3;

    /** Enum for the long time format */
    private static final int LONG_TIME_FORMAT = 4;

    /** Enum for the full time format */
    private static final int FULL_TIME_FORMAT = 5;

    /**
     * @name Number Formatting Methods
     */
    //@{

    /**
     * Returns the decimal separator.
     *
     * @return The locale's decimal separator
     */
    static public final String getDecimalSeparator()
    {
        // Only the current app's resources are read when an app is current; the system database is
        // used only when there is no current app (see getAppOrSysString).
        return getAppOrSysString(-2043);
    }

    /**
     * Returns the thousands separator.
     *
     * @return The locale's thousands separator
     */
    static public final String getThousandsSeparator()
    {
        return getAppOrSysString(-2044);
    }

    //@}

    /**
     * @name Month Name Methods
     */
    //@{

    /**
     * Returns long month names for this locale.
     *
     * @return Long month names for this locale
     */
    static public final String[] getLongMonths()
    {
        // A new array is built on every call, so callers may modify it. The ids run consecutively
        // from -2015 to -2026, one per slot, and slot order is the month order callers index by.
        String[] ret = new String[12];

        ret[0] = getAppOrSysString(-2015);
        ret[1] = getAppOrSysString(-2016);
        ret[2] = getAppOrSysString(-2017);
        ret[3] = getAppOrSysString(-2018);
        ret[4] = getAppOrSysString(-2019);
        ret[5] = getAppOrSysString(-2020);
        ret[6] = getAppOrSysString(-2021);
        ret[7] = getAppOrSysString(-2022);
        ret[8] = getAppOrSysString(-2023);
        ret[9] = getAppOrSysString(-2024);
        ret[10] = getAppOrSysString(-2025);
        ret[11] = getAppOrSysString(-2026);

        return ret;
    }

    /**
     * Returns long month names for the given locale.
     *
     * @param loc The locale for which to return the strings
     * @return Long month names for this locale
     */
    static public final String[] getLongMonths(final String loc)
    {
        // Unlike the no-argument form, this reads only the system database for the named locale
        // and never the current app's resources.
        String[] ret = new String[12];

        ret[0] = ResourceDatabase.getSysLocaleString(loc,
            -2015);
        ret[1] = ResourceDatabase.getSysLocaleString(loc,
            -2016);
        ret[2] = ResourceDatabase.getSysLocaleString(loc,
            -2017);
        ret[3] = ResourceDatabase.getSysLocaleString(loc,
            -2018);
        ret[4] = ResourceDatabase.getSysLocaleString(loc,
            -2019);
        ret[5] = ResourceDatabase.getSysLocaleString(loc,
            -2020);
        ret[6] = ResourceDatabase.getSysLocaleString(loc,
            -2021);
        ret[7] = ResourceDatabase.getSysLocaleString(loc,
            -2022);
        ret[8] = ResourceDatabase.getSysLocaleString(loc,
            -2023);
        ret[9] = ResourceDatabase.getSysLocaleString(loc,
            -2024);
        ret[10] = ResourceDatabase.getSysLocaleString(loc,
            -2025);
        ret[11] = ResourceDatabase.getSysLocaleString(loc,
            -2026);

        return ret;
    }

    /**
     * Returns short month names for this locale.
     *
     * @return Short month names for this locale
     */
    static public final String[] getShortMonths()
    {
        String[] ret = new String[12];

        // The short names use the next consecutive run of ids, -2027 to -2038, in the same slot
        // order as getLongMonths().
        ret[0] = getAppOrSysString(-2027);
        ret[1] = getAppOrSysString(-2028);
        ret[2] = getAppOrSysString(-2029);
        ret[3] = getAppOrSysString(-2030);
        ret[4] = getAppOrSysString(-2031);
        ret[5] = getAppOrSysString(-2032);
        ret[6] = getAppOrSysString(-2033);
        ret[7] = getAppOrSysString(-2034);
        ret[8] = getAppOrSysString(-2035);
        ret[9] = getAppOrSysString(-2036);
        ret[10] = getAppOrSysString(-2037);
        ret[11] = getAppOrSysString(-2038);

        return ret;
    }

    /**
     * Returns short month names for the given locale.
     *
     * @param loc The locale for which to return the strings
     * @return Short month names for this locale
     */
    static public final String[] getShortMonths(final String loc)
    {
        String[] ret = new String[12];

        // This uses the same ids and slot order as getShortMonths(), but reads the system database
        // for the named locale.
        ret[0] = ResourceDatabase.getSysLocaleString(loc,
            -2027);
        ret[1] = ResourceDatabase.getSysLocaleString(loc,
            -2028);
        ret[2] = ResourceDatabase.getSysLocaleString(loc,
            -2029);
        ret[3] = ResourceDatabase.getSysLocaleString(loc,
            -2030);
        ret[4] = ResourceDatabase.getSysLocaleString(loc,
            -2031);
        ret[5] = ResourceDatabase.getSysLocaleString(loc,
            -2032);
        ret[6] = ResourceDatabase.getSysLocaleString(loc,
            -2033);
        ret[7] = ResourceDatabase.getSysLocaleString(loc,
            -2034);
        ret[8] = ResourceDatabase.getSysLocaleString(loc,
            -2035);
        ret[9] = ResourceDatabase.getSysLocaleString(loc,
            -2036);
        ret[10] = ResourceDatabase.getSysLocaleString(loc,
            -2037);
        ret[11] = ResourceDatabase.getSysLocaleString(loc,
            -2038);

        return ret;
    }

    //@} Month Name Methods

    /**
     * @name Day Name Methods
     */
    //@{

    /**
     * Returns long day names for this locale.
     *
     * @return Long day names for this locale
     */
    static public final String[] getLongDays()
    {
        String[] ret = new String[7];

        // The id run -2001 to -2007 is rotated by one. The last id fills slot 0 and the rest fill
        // slots 1 to 6. All four day-name methods must keep this same shape so their arrays line
        // up.
        ret[0] = getAppOrSysString(-2007);
        ret[1] = getAppOrSysString(-2001);
        ret[2] = getAppOrSysString(-2002);
        ret[3] = getAppOrSysString(-2003);
        ret[4] = getAppOrSysString(-2004);
        ret[5] = getAppOrSysString(-2005);
        ret[6] = getAppOrSysString(-2006);

        return ret;
    }

    /**
     * Returns long day names for the given locale.
     *
     * @param loc The locale for which to return the strings
     * @return Long day names for this locale
     */
    static public final String[] getLongDays(final String loc)
    {
        String[] ret = new String[7];

        // This uses the same rotation as getLongDays(): -2007 goes first, then -2001 to -2006.
        ret[0] = ResourceDatabase.getSysLocaleString(loc,
            -2007);
        ret[1] = ResourceDatabase.getSysLocaleString(loc,
            -2001);
        ret[2] = ResourceDatabase.getSysLocaleString(loc,
            -2002);
        ret[3] = ResourceDatabase.getSysLocaleString(loc,
            -2003);
        ret[4] = ResourceDatabase.getSysLocaleString(loc,
            -2004);
        ret[5] = ResourceDatabase.getSysLocaleString(loc,
            -2005);
        ret[6]= ResourceDatabase.getSysLocaleString(loc,
            -2006);

        return ret;
    }

    /**
     * Returns short day names for this locale.
     *
     * @return Short day names for this locale
     */
    static public final String[] getShortDays()
    {
        String[] ret = new String[7];

        // This is the same rotation as getLongDays() over the short-name run: -2014 goes in slot
        // 0, then -2008 to -2013.
        ret[0] = getAppOrSysString(-2014);
        ret[1] = getAppOrSysString(-2008);
        ret[2] = getAppOrSysString(-2009);
        ret[3] = getAppOrSysString(-2010);
        ret[4] = getAppOrSysString(-2011);
        ret[5] = getAppOrSysString(-2012);
        ret[6] = getAppOrSysString(-2013);

        return ret;
    }

    /**
     * Returns short day names for the given locale.
     *
     * @param loc The locale for which to return the strings
     * @return Short day names for this locale
     */
    static public final String[] getShortDays(final String loc)
    {
        String[] ret = new String[7];

        // This mirrors getShortDays(), but reads the named locale from the system database.
        ret[0] = ResourceDatabase.getSysLocaleString(loc,
            -2014);
        ret[1] = ResourceDatabase.getSysLocaleString(loc,
            -2008);
        ret[2] = ResourceDatabase.getSysLocaleString(loc,
            -2009);
        ret[3] = ResourceDatabase.getSysLocaleString(loc,
            -2010);
        ret[4] = ResourceDatabase.getSysLocaleString(loc,
            -2011);
        ret[5] = ResourceDatabase.getSysLocaleString(loc,
            -2012);
        ret[6] = ResourceDatabase.getSysLocaleString(loc,
            -2013);

        return ret;
    }

    //@} Day Name Methods

    /**
     * @name Era Methods
     */
    //@{

    /**
     * Returns the locale's AM/PM String values
     *
     * @return Locale AM/PM String values
     */
    static public final String[] getAMPM()
    {
        String[] ret = new String[2];

        // The array always has exactly two slots, in the order AM, PM.
        ret[0] = getAppOrSysString(-2039);
        ret[1] = getAppOrSysString(-2040);

        return ret;
    }

    /**
     * Returns the AM/PM String values for the given locale
     *
     * @param loc The locale for which to return the strings
     * @return Locale AM/PM String values
     */
    static public final String[] getAMPM(final String loc)
    {
        String[] ret = new String[2];

        // This has the same two-slot order as getAMPM(), read from the named locale.
        ret[0] = ResourceDatabase.getSysLocaleString(loc,
            -2039);
        ret[1] = ResourceDatabase.getSysLocaleString(loc,
            -2040);

        return ret;
    }

    /**
     * Returns the locale's era String values
     *
     * @return Locale era String values
     */
    static public final String[] getEras()
    {
        String[] ret = new String[2];

        // The array always has exactly two slots, filled from consecutive ids -2041 and -2042.
        ret[0] = getAppOrSysString(-2041);
        ret[1] = getAppOrSysString(-2042);

        return ret;
    }

    /**
     * Returns the era String values for the given locale
     *
     * @param loc The locale for which to return the era string values
     * @return Locale era String values
     */
    static public final String[] getEras(final String loc)
    {
        String[] ret = new String[2];

        ret[0] = ResourceDatabase.getSysLocaleString(loc,
            -2041);
        ret[1] = ResourceDatabase.getSysLocaleString(loc,
            -2042);

        return ret;
    }

    //@} Era String Methods

    /**
     * @name Date Configuration Methods
     */
    //@{

    /**
     * Returns the locale variable-dependent first day of
     * the week for this locale.
     *
     * @return The first day of week for this locale.  @see java.util.Calendar
     */
    static public final int getFirstDayOfWeek()
    {
        final String firstDayString =
            getAppOrSysString(-2053);
        // The stored value is text and is parsed here. Only Calendar.SUNDAY (1) and
        // Calendar.MONDAY (2) pass through; any other result, for example 7, yields SUNDAY.
        final int firstDay = StringUtils.toInt(firstDayString);

        // Force the value to Sunday or Monday; anything else falls back
        // to Sunday.
        return (firstDay == java.util.Calendar.SUNDAY ||
            firstDay == java.util.Calendar.MONDAY) ? firstDay :
            java.util.Calendar.SUNDAY;
    }

    /**
     * Returns the locale variable-dependent first day of
     * the week for a given locale.
     *
     * @param loc The locale for which to return the first day of the week
     * value
     * @return The first day of week for this locale.  @see java.util.Calendar
     */
    static public final int getFirstDayOfWeek(final String loc)
    {
        final String firstDayString =
            ResourceDatabase.getSysLocaleString(loc,
            -2053);
        // This follows the same rule as getFirstDayOfWeek(): values other than SUNDAY or MONDAY
        // become SUNDAY.
        final int firstDay = StringUtils.toInt(firstDayString);

        // Force the value to Sunday or Monday; anything else falls back
        // to Sunday.
        return (firstDay == java.util.Calendar.SUNDAY ||
            firstDay == java.util.Calendar.MONDAY) ? firstDay :
            java.util.Calendar.SUNDAY;
    }

    //@} Date Configuration Methods

    /**
     * @name Date Formatting Methods
     */
    //@{

    /**
     * Returns the short 4-digit year date format.
     *
     * @return Short 4-digit year date format for this locale
     */
    static public final String getShort4DigDateFormat()
    {
        // Each date style maps to one fixed id, with no 12/24-hour variant, unlike the time
        // formats.
        return getAppOrSysString(-2058);
    }

    /**
     * Returns the short date format.
     *
     * @return Short date format for this locale
     */
    static public final String getShortDateFormat()
    {
        return getAppOrSysString(-2050);
    }

    /**
     * Returns the short, no-year date format.
     *
     * @return Short, no-year date format for this locale
     */
    static public final String getShortDateNoYearFormat()
    {
        return getAppOrSysString(-2077);
    }

    /**
     * Returns the medium date format.
     *
     * @return Medium date format for this locale
     */
    static public final String getMediumDateFormat()
    {
        return getAppOrSysString(-2049);
    }

    /**
     * Returns the long date format.
     *
     * @return Long date format for this locale
     */
    static public final String getLongDateFormat()
    {
        return getAppOrSysString(-2048);
    }

    /**
     * Returns the full date format.
     *
     * @return Full date format for this locale
     */
    static public final String getFullDateFormat()
    {
        return getAppOrSysString(-2047);
    }

    //@}

    /**
     * @name Time Formatting Methods
     */
    //@{

    /**
     * Returns the minimal time format.
     *
     * @return Minimal time format for this locale
     */
    static public final String getMinimalTimeFormat()
    {
        // All six time-format accessors go through getTimeFormat(), so the 12/24-hour setting is
        // applied in one place.
        return getTimeFormat(MINIMAL_TIME_FORMAT);
    }

    /**
     * Returns the shorter time format.
     *
     * @return Shorter time format for this locale
     */
    static public final String getShorterTimeFormat()
    {
        return getTimeFormat(SHORTER_TIME_FORMAT);
    }

    /**
     * Returns the short time format.
     *
     * @return Short time format for this locale
     */
    static public final String getShortTimeFormat()
    {
        return getTimeFormat(SHORT_TIME_FORMAT);
    }

    /**
     * Returns the medium time format.
     *
     * @return Medium time format for this locale
     */
    static public final String getMediumTimeFormat()
    {
        return getTimeFormat(MEDIUM_TIME_FORMAT);
    }

    /**
     * Returns the long time format.
     *
     * @return Long time format for this locale
     */
    static public final String getLongTimeFormat()
    {
        return getTimeFormat(LONG_TIME_FORMAT);
    }

    /**
     * Returns the full time pattern.
     *
     * @return Full time pattern for this locale
     */
    static public final String getFullTimeFormat()
    {
        return getTimeFormat(FULL_TIME_FORMAT);
    }

    /**
     * Returns a String pattern for the given type indicated by the argument,
     * depending on whether the 12 or 24 hour clock is set.
     * @param type The time format style to use, as a final int variable
     * @return A String containing the date/time format pattern
     */
    static private final String getTimeFormat(final int type)
    {
        // Only a setting of exactly 12 selects the 12-hour ids. Every other value, including 24,
        // selects the second id of each pair.
        int lang = Settings.getTimeFormat();
        // Every switch branch assigns key, so this initial 0 is never the value looked up.
        int key = 0;

        // Each style maps to a pair of ids, the 12-hour id first and the 24-hour id second.
        switch (type) {
            case MINIMAL_TIME_FORMAT:
                key = (lang == 12 ?
                    -2046 :
                    -2073);
                break;
            case SHORTER_TIME_FORMAT:
                key = (lang == 12 ?
                    -2045 :
                    -2057);
                break;
            case SHORT_TIME_FORMAT:
                key = (lang == 12 ?
                    -2067 :
                    -2071);
                break;
            case MEDIUM_TIME_FORMAT:
                key = (lang == 12 ?
                    -2066 :
                    -2070);
                break;
            case LONG_TIME_FORMAT:
                key = (lang == 12 ?
                    -2065 :
                    -2069);
                break;
            case FULL_TIME_FORMAT:
                key = (lang == 12 ?
                    -2064 :
                    -2068);
                break;
            // An unknown type falls back to the same pair as MINIMAL_TIME_FORMAT instead of
            // failing.
            default:
                key = (lang == 12 ?
                    -2046 :
                    -2073);
                break;
        }

        // The app-or-system rule applies to every time pattern, just as it does for dates.
        return getAppOrSysString(key);
    }

    //@}

    /**
     * @name Date/Time Formatting Methods
     */
    //@{

    /**
     * Returns a combined date/time pattern for this locale
     *
     * @return The locale's combined date/time pattern, to be used in a
     *         java.text.SimpleDateFormat format method
     * @see java.text.SimpleDateFormat
     */
    static public final String getDateTimePattern()
    {
        // This is one fixed id, independent of the 12/24-hour setting.
        return getAppOrSysString(-2051);
    }

    //@}

    /**
     * @name Locale Query Methods
     */
    //@{

    /**
     * Returns the language string, derived from the locale string that makes
     * up the first two alphanumeric characters of the string
     *
     * @param inString The full locale string.
     * @return The language string from the locale string
     */
    static public final String getLanguageFromString(final String inString)
    {
        // The input must have at least 2 characters, otherwise substring throws
        // StringIndexOutOfBoundsException. Example: "en_US" gives "en".
        return inString.substring(0, 2);
    }

    /**
     * Returns the region string, derived from the locale string that makes
     * up the second two alphanumeric characters of the string
     *
     * @param inString The full locale string.
     * @return The region string from the locale string
     */
    static public final String getRegionFromString(final String inString)
    {
        // Characters 3 and 4 are taken whatever separator sits at index 2. Example: "en_US" gives
        // "US", and "en" gives "".
        return (inString.length() >= 5 ? inString.substring(3, 5) : "");
    }

    /**
     * Returns the variant string, derived from the locale string that makes
     * up the anything more than the first 5 characters of a full locale string
     *
     * @param inString The full locale string.
     * @return The variant string from the locale string
     */
    static public final String getVariantFromString(final String inString)
    {
        // The variant keeps everything from index 5 on, including any leading separator. Example:
        // "en_US_POSIX" gives "_POSIX".
        return (inString.length() > 5 ? inString.substring(5) : "");
    }

    /** Looks the string up in the current app's resources, else in the system's. */
    private static final String getAppOrSysString(final int id)
    {
        // When an app is current, only its resources are consulted; no system lookup is tried
        // afterwards.
        Application app = Application.getCurrentApp();
        if (app != null) {
            return app.getResources().getString(id);
        }

        return ResourceDatabase.getSysString(id);
    }

    //@} Locale Query Methods

    /** Returns the shift modifier key glyph. */
    public static final char getShiftGlyph()
    {
        // Only the first character of the string is used; an empty string would throw
        // StringIndexOutOfBoundsException.
        return Strings.get(-2078).charAt(0);
    }

    /**
     * The private constructor prevents instances; all members are static.
     */
    private LocaleUtils() {};
}
