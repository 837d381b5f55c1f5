package danger.internal;

import danger.system.Hardware;
import danger.util.LocaleUtils;

/** Manipulate dates.  If no TimeZone is passed to the constructor, it defaults to the local
 * timezone.  To provide proper DST information, we compare two offsets; the standard offset,
 * and the offset the TimeZone returns for the given point in time.
 *
 *  @see TimeZone
 *  @see getTimeZoneOffset
 */
public final class Date
{
    public static final int SECONDS_PER_MINUTE = 60;

    public static final int SECONDS_PER_HOUR = 3600;

    public static final int SECONDS_PER_DAY = 86400;

    /**
     * Julian day number of 1/1/2000, the Danger reference day.
     */
    private static final int BASE_DANGER_REF_TIME_JD = 2451545;

    /**
     * Julian day number of 1/1/1970, the UNIX reference day.
     */
    private static final int BASE_UNIX_REF_TIME_JD   = 2440588;

    /**
     * (2451545 - 2440588) * 86400 = 10957 * 86400 = 946684800 seconds between the two reference
     * days.
     */
    private static final int DANGER_TO_UNIX_SECONDS  = 946684800;

    /**
     * Cumulative days before each month in a non-leap year, indexed by month 1-12, with padding at
     * 0 and the year total at 13. Month length is MONTH_TOTALS[m + 1] - MONTH_TOTALS[m], so
     * February is 59 - 31 = 28.
     */
    static private final int MONTH_TOTALS[] = {
        0, 0, 31, 59, 90, 120, 151, 181,
        212, 243, 273, 304, 334, 365
    };
    static private final String MONTH_STRINGS[] = LocaleUtils.getLongMonths();
    static private final String MONTH_SHORT_STRINGS[] = LocaleUtils.getShortMonths();

    static private final String DAY_STRINGS[] = LocaleUtils.getLongDays();
    static private final String DAY_SHORT_STRINGS[] = LocaleUtils.getShortDays();

    static private final String AMPM_STRINGS[] = LocaleUtils.getAMPM();
    static private final String ERA_STRINGS[] = LocaleUtils.getEras();

    /**
     * Comparisons, equality and hashing use mJulianDays. The day, month and year fields must be
     * kept in step with it, and all of them hold local time.
     */
    private int mJulianDays; // Julian day number
    private int mTime;  // seconds past midnight (0 - 86,400)
    private int mDay;  // 1 - 31
    private int mMonth; // 1 = January
    private int mYear; // year
    private TimeZone mTimeZone;
    
    // In European countries the week starts on Monday and ends on Sunday.
    // However, the julian date method rolls from Saturday to Sunday so
    // we need to "adjust" here for weeks starting on Monday for Europeans.
    private int mFirstDayOfWeek;

    // Locale objects.  Default to the starting defaults.
    private String[] mLocaleMonthStrings;

    private String[] mLocaleShortMonthStrings;

    private String[] mLocaleDayStrings;

    private String[] mLocaleShortDayStrings;

    private String[] mLocaleAMPMStrings;

    private String[] mLocaleEraStrings;

    /** Copy a Date object into this Date.
     @param inDate New Date.
    */
    public final void set(Date inDate)
    {
        // Copies only the date fields and the time zone. Locale strings and first day of week stay
        // as they are.
        mJulianDays = inDate.mJulianDays;
        mTime = inDate.mTime;
        mDay = inDate.mDay;
        mMonth = inDate.mMonth;
        mYear = inDate.mYear;
        mTimeZone = inDate.mTimeZone;
    }

    /** Set the date
     @param inYear Year
     @param inMonth Month (1-12)
     @param inDay Day (1-31)
    */
    public final void set(int inYear, int inMonth, int inDay)
    {
        // Year and day are stored before setMonth, which clamps the day and recomputes mJulianDays
        // from all three. For example, set(2001, 2, 30) gives 2001-02-28.
        mYear = inYear;
        mDay= inDay;
        setMonth(inMonth);
        mTime = 0;
    }

    /** Set the time zone.  Does not modify internal values, and thus, set() should be called
     afterwards.
     @see #set()
     */
    public final void setTimeZone(TimeZone inTZ)
    {
        // The local fields stay put, so later GMT getters read the same wall-clock time in the new
        // zone.
        mTimeZone = inTZ;
    }
  
    /** Get a pointer to the current time zone.
     @return TimeZone
     @see Date#setTimeZone
    */
    public final TimeZone getTimeZone()
    {
        return mTimeZone;
    }
    
    /** Returns the time zone offset in effect at this date, or 0 if there is no time zone.
     @return int Current DST offset
    */
    public final int getTimeZoneOffset()
    {
        int offset;
        int offsetThen;
      
        // Local seconds since 1/1/1970. The zone is queried in milliseconds, but its offsets are
        // used as seconds.
        long refTime = (mJulianDays - BASE_UNIX_REF_TIME_JD) * (long) SECONDS_PER_DAY;
        refTime += mTime;

        if (mTimeZone != null) {
            offset = mTimeZone.getOffset();
            // checks for dst
            if (offset != (offsetThen = mTimeZone.getOffset((refTime - offset) * 1000))) {
                offset = offsetThen;
            }
        } else {
            offset = 0;
        }
      
        return offset;
    }

    /** Sets the Date to the current time in local time.
     */
    public final void setToday()
    {
        // The hardware value is treated as Danger seconds since 1/1/2000 GMT.
        int timeGMT = Hardware.getDate();
        setDangerTimeGMT(timeGMT);
    }

    /** Sets the Date to the current time in the given time zone.
     @param inTZ TimeZone.
    */
    public final void setToday(TimeZone inTZ)
    {
        mTimeZone = inTZ;
        setToday();
    }

    /** Set the date and time based on the Danger system time.  Takes into account time zone
     corrections.
     @param inTime Standard Danger reference time (seconds since 1/1/2000, GMT).
    */
    public final void setDangerTimeGMT(int inTime)
    {
        // long keeps the * 1000 below in range, since 1,000,000,000 seconds would overflow int as
        // milliseconds.
        long unixTimeGMT = inTime + DANGER_TO_UNIX_SECONDS;
        try {
            // The offset is taken at the GMT instant. A null time zone throws here and leaves
            // inTime as GMT.
            inTime += mTimeZone.getOffset(unixTimeGMT * 1000);
        } catch (NullPointerException e)  {
            // no time zone: keep GMT
        }

        // inTime is now local seconds since 1/1/2000. For example, 86400 gives JD 2451546, which
        // is 2000-01-02.
        mJulianDays = BASE_DANGER_REF_TIME_JD + inTime / SECONDS_PER_DAY;

        // The calendar fields must match mJulianDays before setTime, which may move the day
        // through setDay.
        convertToGregorian();
        inTime %= SECONDS_PER_DAY;
        setTime(inTime);
    }

    /** Returns the standard Danger system time, defined to be the number of seconds since
     1/1/2000 GMT.
    */
    public final int getDangerTimeGMT()
    {
        // mTime is local, so the zone offset is removed to get back to GMT.
        int refTime = (mJulianDays - BASE_DANGER_REF_TIME_JD) * SECONDS_PER_DAY;
        int offset = getTimeZoneOffset();
        return refTime - offset + mTime;
    }

    /** Set the date and time based on the Danger system time in local time.  No time zone
     adjustment takes place.
     @param inRefTime Standard Danger reference time (seconds since 1/1/2000 in local time).
    */
    public final void setDangerTimeLocal(int inRefTime)
    {
        mJulianDays = BASE_DANGER_REF_TIME_JD + inRefTime / SECONDS_PER_DAY;
        convertToGregorian();
        mTime = inRefTime % SECONDS_PER_DAY;
    }

    /** Return Danger reference time in local time, without time zone adjustment.
     @return Danger reference time in local time.
    */
    public final int getDangerTimeLocal()
    {
        int refTime =  (mJulianDays - BASE_DANGER_REF_TIME_JD) * SECONDS_PER_DAY;
        return refTime + mTime;
    }

    /** Set the date and time based on generic UNIX time.  Takes into account time zone corrections.
     @param inTime Standard UNIX time (seconds since 1/1/1970, GMT).
     @see TimeZone
    */
    public final void setUnixTimeGMT(int inTime)
    {
        long unixTimeGMT = inTime;
        try {
            inTime += mTimeZone.getOffset(unixTimeGMT * 1000);
        } catch (NullPointerException e) {
            // no time zone: keep GMT
        }

        mJulianDays = BASE_UNIX_REF_TIME_JD + inTime / SECONDS_PER_DAY;
        convertToGregorian();
        inTime %= SECONDS_PER_DAY;
        setTime(inTime);
    }

    /** Returns the current standard UNIX time value, defined to be the number of seconds since
     1/1/1970 GMT.  No adjustment for daylight savings time takes place since the point in time is
     abstracted from local references.
    */
    static final int getCurrentUnixTimeGMT()
    {
        int timeDanger = Hardware.getDate();
        return (timeDanger + DANGER_TO_UNIX_SECONDS);
    }

    /** Returns the standard UNIX time value, defined to be the number of seconds since 1/1/1970 GMT.
     @return UNIX reference time in GMT
    */
    public final int getUnixTimeGMT()
    {
        int refTime = (mJulianDays - BASE_UNIX_REF_TIME_JD) * SECONDS_PER_DAY;
        int offset = getTimeZoneOffset();
        return refTime - offset + mTime;
    }

    /** Set the date and time based on UNIX time in local time.  No time zone adjustment
     takes place.
     @param inRefTime UNIX reference time (seconds since 1/1/1970 in local time).
    */
    public final void setUnixTimeLocal(int inRefTime)
    {
        mJulianDays = BASE_UNIX_REF_TIME_JD + inRefTime / SECONDS_PER_DAY;
        convertToGregorian();
        mTime = inRefTime % SECONDS_PER_DAY;
    }

    /** Return UNIX reference time in local time, without time zone adjustment.
     @return UNIX reference time in local time.
    */
    public final int getUnixTimeLocal()
    {
        int refTime =  (mJulianDays - BASE_UNIX_REF_TIME_JD) * SECONDS_PER_DAY;
        return refTime + mTime;
    }
    
    /** Use the month, day, AM/PM and era strings of the given locale.
     @param locale String
    */
    public final void setLocale(String locale)
    {
        mLocaleMonthStrings = LocaleUtils.getLongMonths(locale);
        mLocaleShortMonthStrings = LocaleUtils.getShortMonths(locale);
        mLocaleDayStrings = LocaleUtils.getLongDays(locale);
        mLocaleShortDayStrings = LocaleUtils.getShortDays(locale);
        mLocaleAMPMStrings = LocaleUtils.getAMPM(locale);
        mLocaleEraStrings = LocaleUtils.getEras(locale);
    }

    /** Check if the date for this object is in daylight savings time in the current TimeZone.  If there is
     no defined TimeZone, we asume standard time to be in effect.
     @see #setTimeZone
     @see TimeZone#inDaylightTime
    */
    public final boolean inDaylightTime()
    {
        if (mTimeZone == null) {
            return false;
        }
        if (mTimeZone.useDaylightTime() == false) {
            return false;
        }
        // 1000L forces long arithmetic, because the int seconds times 1000 would overflow.
        return mTimeZone.inDaylightTime(getUnixTimeGMT() * 1000L);
    }

    // day comparison methods

    /** Compare this date with the passed Date object.
     @param inDate Date object
     @return boolean True if dates are same
    */
    public final boolean equals( Date inDate )
    {
        boolean result = false;
    
        // Time zone and locale are ignored. Two Dates match when their local day and seconds
        // match.
        if (inDate.mJulianDays == mJulianDays && inDate.mTime == mTime) {
            result = true;
        }
    
        return result;
    }

    /** Compare this date with the passed Object.  If it is not a Date object, false is returned.
     @param Object
     @return boolean True if dates are same
    */
    public final boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        
        if(!(obj instanceof Date)){
            // this is invalid because obj must be of type Date
            return false;
        }
        Date inDate = (Date)obj;      
        
        boolean result = false;
        if (inDate.mJulianDays == mJulianDays && inDate.mTime == mTime) {
            result = true;
        }
        return result;
    }
    
    /** Returns a hashcode for this Date so Dates can be used in Hashtables, etc properly.
	 @return int hashcode
	*/
	public final int hashCode()
	{
		// Uses the same two fields as equals, so equal Dates hash alike.
		int result = 17;
		result = 37 *result + mJulianDays;
		result = 37 *result + mTime;
		return result;
	}

     /** Compare this function with an incoming date.
     @param inDate Date object.
     @return int 1  =  new date older
                 0  =  equals
                 -1 = new date newer
    */
    public final int compareTo(Date inDate )
    {
        // Orders by local day, then by seconds past midnight. Time zones are not considered.
        if (mJulianDays > inDate.mJulianDays) {
            return 1;
        }
    
        if (mJulianDays < inDate.mJulianDays) {
            return -1;
        }
    
        if (mTime > inDate.mTime) {
            return 1;
        }
    
        if (mTime < inDate.mTime) {
            return -1;
        }
    
        return 0;
    }

    /** Return the number of seconds from 0-59
     */
    public final int getSeconds()
    {
        return (mTime % SECONDS_PER_MINUTE);
    }

    /** Return the number of minutes from 0-59
     */
    public final int getMinutes()
    {
        // For example, mTime 3725 (1:02:05) gives 125 / 60 = 2.
        return mTime % SECONDS_PER_HOUR / SECONDS_PER_MINUTE;
    }

    /** Return the hours (0-23)
     */
    public final int getHours()
    {
        return (mTime / SECONDS_PER_HOUR);
    }
      
    /** Return the Gregorian day, 1-n
     */
    public final int getDay()
    {
        return mDay;
    }

    /** Return the month (1-12, 1 = January)
     */
    public final int getMonth()
    {
        return mMonth;
    }

    /** Return the year (e.g. 2001)
     */
    public final int getYear()
    {
        return mYear;
    }

    /** Return the time (seconds since midnight) (0-86400)
     */
    public final int getTime()
    {
        return mTime;
    }

    /** Set seconds
     @param inSeconds Seconds (0-59)
     */
    public final void setSeconds(int inSeconds)
    {
        // Replaces only the seconds part. For example, mTime 3725 with 30 gives 30 + 3725 - 5 =
        // 3750. Values past 59 carry over through setTime.
        inSeconds += mTime - getSeconds();
        setTime(inSeconds);
    }

    /** Add seconds
     @param inSeconds Seconds (0-59)
     */
    public final void addSeconds(int inSeconds)
    {
        setTime(mTime + inSeconds);
    }

    /** Set minutes
     @param inMinutes Minutes (0-59)
     */
    public final void setMinutes(int inMinutes)
    {
        // For example, mTime 3725 with 10 gives 600 + 3725 - 120 = 4205, which is 1:10:05.
        int tempTime = inMinutes * SECONDS_PER_MINUTE +
                           (mTime - getMinutes() * SECONDS_PER_MINUTE);
        setTime(tempTime);
    }

    /** Add minutes
     @param inMinutes Minutes (0-59)
     */
    public final void addMinutes(int inMinutes)
    {
        setTime(mTime + inMinutes * SECONDS_PER_MINUTE);
    }

    /** Set hours
     @param inHours Hours (0-23)
     */
    public final void setHours(int inHours)
    {
        // Keeps minutes and seconds. Hours beyond 23 roll into the next day through setTime.
        int tempTime = inHours * SECONDS_PER_HOUR + (mTime - getHours() * SECONDS_PER_HOUR);
        setTime(tempTime);
    }

    /** Add hours
     @param inHours Hours (0-23)
     */
    public final void addHours(int inHours)
    {
        setTime(mTime + inHours * SECONDS_PER_HOUR);
    }

    /** Set days 1-31
     @param inDay Day
     */
    public final void setDay(int inDay)
    {
        // Moves by the difference in Julian days, so a day past the month's end rolls forward. For
        // example, setDay(32) in January gives February 1. setTime relies on this.
        mJulianDays += inDay - mDay;
        convertToGregorian();
    }

    /** Add days
     @param inDay Days
     */
    public final void addDays(int inDays)
    {
        mJulianDays += inDays;
        convertToGregorian();
    }

    /** Set months (simple)
     @param inMonth month number (1-12)
     */
    public final void setMonth(int inMonth)
    {
        // 0 gives December of the previous year, -12 gives December two years back, and 13 gives
        // January of the next year.
        if (inMonth < 1) {
            // 0 is December of the previous year, -1 November, ...
            inMonth = -inMonth;
            mMonth = 12 - inMonth % 12;
            mYear -= inMonth / 12 + 1;
        } else if (inMonth > 12) {
            inMonth--;
            mMonth = (inMonth % 12) + 1;
            mYear += inMonth / 12;
        } else {
            mMonth = inMonth;
        }
    
        // Clamps before recomputing mJulianDays, so a day such as 31 cannot spill into the next
        // month.
        adjustDays();
        mJulianDays = convertToJulianDays();
    }

    /** Add months
     @param inMonth number of months to add
     */
    public final void addMonths(int inMonth)
    {
        // October plus 5 gives theMonth 15, which is March of the next year. January 31 plus 1
        // month ends on February 28 or 29.
        int theMonth = mMonth + inMonth;
    
        if (theMonth < 1) {
            // 0 is December of the previous year, -1 November, ...
            theMonth = -theMonth;
            mMonth = 12 - theMonth % 12;
            mYear -= theMonth / 12 + 1;
        } else if (theMonth > 12) {
            theMonth--;
            mMonth = (theMonth % 12) + 1;
            mYear += theMonth / 12;
        } else {
            mMonth = theMonth;
        }
    
        adjustDays();
        mJulianDays = convertToJulianDays();
    }

    /** Set year
     @param inYear year
     */
    public final void setYear(int inYear)
    {
        mYear = inYear;
        // Needed when February 29 moves to a non-leap year; the result is February 28.
        adjustDays();
        mJulianDays = convertToJulianDays();
    }

    /** Add years
     @param inYears number of years to add
     */
    public final void addYears(int inYear)
    {
        mYear += inYear;
        adjustDays();
        mJulianDays = convertToJulianDays();
    }
  
    /** Set time
     @param inHours hours
     @param inMinutes minutes
     @param inSeconds seconds
     */  
    public final void setTime(int inHours, int inMinutes, int inSeconds)
    {
        int tempTime = inHours * SECONDS_PER_HOUR + inMinutes * SECONDS_PER_MINUTE + inSeconds;
        setTime(tempTime);
    }

    public final void setTime(int inTime)
    {
        if (inTime < 0) {
            // Java division truncates toward zero, so the + 1 - SECONDS_PER_DAY rounds down to
            // whole days. For example, -1 goes back one day and sets mTime to 86400 - 1 = 86399.
            setDay(getDay() + (inTime + 1 - SECONDS_PER_DAY) / SECONDS_PER_DAY);
            mTime = (SECONDS_PER_DAY + inTime % SECONDS_PER_DAY) % SECONDS_PER_DAY;
        } else {
            if (inTime >= SECONDS_PER_DAY) {
                // For example, 90000 moves one day ahead and leaves mTime at 3600.
                setDay(getDay() + inTime / SECONDS_PER_DAY);
            }
            mTime = inTime % SECONDS_PER_DAY;
        }
    }

    /** Returns whether the year of this date is a leap year (Gregorian rules).
    */
    public final boolean isLeapYear()
    {
        boolean result = false;
        // 2000 and 2004 are leap years; 1900 is not.
        if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0) {
            result = true;
        }
    
        return result;
    }

    /** Return a padded string of the seconds.
    */
    public final String getSecondsString()
    {
        int t = getSeconds();

        // Pads to two digits, so 5 gives "05".
        return ((t < 10) ? "0" + t: String.valueOf(t));
    }
  
    /** Return a padded string of the minutes.
    */
    public final String getMinutesString()
    {
        int t = getMinutes();

        return ((t < 10) ? "0" + t: String.valueOf(t));
    }


    /** Return the hours as a value from 1-12.
    */
    public final String get12HourString()
    {
        String result;
    
        int hours = getHours();
        // 0 becomes 12, 13 becomes 1, and 12 stays 12.
        if (hours > 12) {
            hours -= 12;
        } else if (hours < 1) {
            hours = 12;
        }

        result = String.valueOf(hours);
    
        return result;
    }

    /** Return the morning / evening string.  This value should be received from the API.
    */
    public final String getAMPMString()
    {
        // Index 0 before noon, index 1 from noon on.
        return (getHours() < 12) ? mLocaleAMPMStrings[0] : mLocaleAMPMStrings[1];
    }

    /** Return the B.C./A.D. identification string.  This value should be received from the API.
    */
    public final String getEraString()
    {
        // Year 0 and negative years take index 0.
        return (getYear() > 0) ? mLocaleEraStrings[1] : mLocaleEraStrings[0];
    }

    /** Return the month long string.
     @return String Month (1 = January)
    */
    public final String getMonthString()
    {
        // mMonth must be 1-12.
        return mLocaleMonthStrings[mMonth - 1];
    }

    /** Return the month long string.
     @return String Month (1 = January)
    */
    public static final String getMonthString(int inMonth)
    {
        return MONTH_STRINGS[inMonth - 1];
    }

    /** Returns the abbreviated month string.
     @return String Month (1 = January)
    */
    public final String getShortMonthString()
    {
        return mLocaleShortMonthStrings[mMonth - 1];
    }

    /** Returns the abbreviated month string.
     @return String Month (1 = January)
    */
    public static final String getShortMonthString(int inMonth)
    {
        return MONTH_SHORT_STRINGS[inMonth - 1];
    }

    /** Return the long string version of the day.
    */
    public final String getDayString()
    {
        int day = getDayOfWeek();
        
        // Europeans need time sliding here (2 = week starts on Monday).
        if (mFirstDayOfWeek == 2) {
            // Day strings are indexed from Sunday. With a Monday start, getDayOfWeek gives 0 for
            // Monday, and this turns it into 1.
            day = (day + 1) % 7;
        }

        return mLocaleDayStrings[day];
    }

    /** Return the long string version of the day.
    */
    public static final String getDayString(int dayOfWeek)
    {
        // dayOfWeek is counted from the locale's first day of the week, not from Sunday.
        int firstDayOfWeek = LocaleUtils.getFirstDayOfWeek();
        
        // Europeans need time sliding here (2 = week starts on Monday).
        if (firstDayOfWeek == 2) {
            dayOfWeek = (dayOfWeek + 1) % 7;
        }

        return DAY_STRINGS[dayOfWeek];
    }

    /** Return the short string version of the day.
    */
    public final String getShortDayString()
    {
        int day = getDayOfWeek();
        
        // Europeans need time sliding here (2 = week starts on Monday).
        if (mFirstDayOfWeek == 2) {
            day = (day + 1) % 7;
        }

        return mLocaleShortDayStrings[day];
    }

    /** Return the short string version of the day.
    */
    public static final String getShortDayString(int dayOfWeek)
    {
        int firstDayOfWeek = LocaleUtils.getFirstDayOfWeek();
        
        // Europeans need time sliding here (2 = week starts on Monday).
        if (firstDayOfWeek == 2) {
            dayOfWeek = (dayOfWeek + 1) % 7;
        }

        return DAY_SHORT_STRINGS[dayOfWeek];
    }


    /** Returns a string of the year.
    */
    public final String getShortYearString()
    {
        // Keeps the last two digits, so 2001 gives "01". Years under 100 come back unpadded, so 5
        // gives "5".
        String yearString = new StringBuffer().append(mYear).toString();
        int len = yearString.length();
    
        if (len > 2) {
            yearString = yearString.substring(len - 2);
        }

        return yearString;
    }

    /** Check the day against the maximum days per mMonth to validate the day.
    */
    private final void adjustDays()
    {
        // mMonth must be 1-12 for the table lookup.
        int monthDays = MONTH_TOTALS[mMonth + 1] - MONTH_TOTALS[mMonth];
        if (mMonth == 2 && isLeapYear()) {
            monthDays++;
        }

        // Clamps to the month's last day instead of rolling over.
        while (mDay > monthDays) {
            mDay--;
        }
    }
    
    /** Convert to calendar date and time, given the internal JD representation.
    */
    private final void convertToGregorian()
    {
        int I, J, L, N;

        // Integer arithmetic that turns a Julian day number into a Gregorian date; every division
        // truncates. For example, 2451545 gives N 68, I 99 and J 11, hence day 1, month 1 and year
        // 100 * 19 + 99 + 1 = 2000.
        L = mJulianDays + 68569;
        N = 4 * L / 146097;
        L -= (146097 * N + 3) / 4;
        I = 4000 * (L + 1) / 1461001;
        L = L - 1461 * I / 4 + 31 ;
        J = 80 * L / 2447;
        mDay = L - 2447 * J / 80;
        L = J / 11;
        mMonth = J + 2 - 12 * L;
        mYear = 100 * (N - 49) + I + L;
    }
  
    /** Calculate the Julian day number of the current Gregorian date.
    *  Only good for dates after 3/1/4800 B.C.
    */
    private final int convertToJulianDays()
    {
        int M, Y;

        M = mMonth;
        Y = mYear;
  
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (M < 3) {
            M += 12;
            Y--;
        }

        // For 2000-01-01, M is 13 and Y is 1999, giving 1 + 306 + 729635 + 499 - 19 + 4 + 1721119
        // = 2451545.
        return (mDay + (153 * M - 457) / 5 + 365 * Y + Y / 4 - Y / 100 + Y / 400 + 1721119);
    }

    /** Return the day number of the week, starting from the first day of the week based on 
      locale settings.
      @return 0-6
      @see danger.util.LocaleUtils#getFirstDayOfWeek()
    */
    public final int getDayOfWeek()
    {
        // 1 = week starts on Sunday
        if (mFirstDayOfWeek == 1) {
            // For JD 2451545, a Saturday, (2451545 + 1) % 7 = 6 with Sunday as 0. Without the +1
            // it is 5 with Monday as 0.
            return (mJulianDays + 1) % 7;
        } else {
            return mJulianDays % 7;
        }
    }
    
    /** Returns the day of the week in relation to how Sunday starts the week.
      0 = Sunday, 
      6 = Saturday
    */
    public final int getDayOfWeekFromSunday()
    {
        return ((mJulianDays + 1) % 7);
    }

    /** Get the number of days between two dates.
     @param Date Date object
     @return days between this date and that date
    */
    public final int getDaysBetween(Date inDate)
    {
        // Positive when this date is later. The time of day is ignored.
        return mJulianDays - inDate.mJulianDays;
    }

    /** Returns the value of the days in the month, which could be variant depending on leap year.
      This version only returns the number of days in the month applicable to this object.
      @return int of the days in the current month, leap year corrected
      @see getMaxDaysInMonth()
    */
    public final int getDaysInMonth()
    {
        int daysInMonth = MONTH_TOTALS[mMonth + 1] - MONTH_TOTALS[mMonth];
        if (mMonth == 2 && isLeapYear()) {
            daysInMonth++;
        }

        return daysInMonth;
    }

    /** Returns the maximum day value of the month, which is 29-31.
      @see getDaysInMonth()
    */
    public final int getMaxDaysInMonth()
    {
        int daysInMonth = MONTH_TOTALS[mMonth + 1] - MONTH_TOTALS[mMonth];
        // February always counts as 29 here, unlike in getDaysInMonth.
        if (mMonth == 2) {
            daysInMonth++;
        }

        return daysInMonth;
    }

    // Returns which week of the month the day is in, e.g. day 17 is in the third week
     public final int getOrdinalDayOfMonth()
    {
        int day = mDay;

        // Day 17 gives 2 plus 1 = 3, while day 14 gives exactly 2.
        int ordDay = day / 7;
        if (day % 7 != 0) {
            ordDay++;
        }

        return ordDay;
    }

    /**
     * Every constructor calls this first, so the string getters have arrays before any locale is
     * set.
     */
    private final void initLocaleDefaults()
    {
        mFirstDayOfWeek = LocaleUtils.getFirstDayOfWeek();

        mLocaleMonthStrings = MONTH_STRINGS;
        mLocaleShortMonthStrings = MONTH_SHORT_STRINGS;
        mLocaleDayStrings = DAY_STRINGS;
        mLocaleShortDayStrings = DAY_SHORT_STRINGS;
        mLocaleAMPMStrings = AMPM_STRINGS;
        mLocaleEraStrings = ERA_STRINGS;
    }

    public Date()
    {
        initLocaleDefaults();
        // The zone must be set before setToday, which converts the hardware GMT clock with it.
        mTimeZone = TimeZone.getDefault();
        
        setToday();
    }

    /** Initialize this date with the current time in the given time zone.
     @param inTZ TimeZone.
	*/
    public Date(TimeZone inTZ)
    {
        initLocaleDefaults();
        mTimeZone = inTZ;
        setToday();
    }

    /** Initialize this date with the values passed
     @param inYear Year
     @param inMonth Month (1-12)
     @param inDay Day (1-31)
    */
    public Date(int inYear, int inMonth, int inDay)
    {
        initLocaleDefaults();
        mTimeZone = TimeZone.getDefault();
        
        mYear = inYear;
        mDay = inDay;
        // Same order as set(int, int, int): setMonth clamps the day and fills in mJulianDays.
        setMonth(inMonth);
        mTime = 0;
    }

    /** Initialize Date at the passed standard UNIX time value, relative to the default TimeZone.
	 @param inUnixTimeGMT Seconds as defined by UNIX reference.
     Will adjust for Standard and DST offsets
    */
    public Date(int inUnixTimeGMT)
    {
        initLocaleDefaults();
        mTimeZone = TimeZone.getDefault();

        setUnixTimeGMT(inUnixTimeGMT);
    }

    public Date(int inUnixTimeGMT, TimeZone inTZ)
    {
        initLocaleDefaults();
        mTimeZone = inTZ;

        setUnixTimeGMT(inUnixTimeGMT);
    }

    /** Initialize Date with passed Date object.
     @param inDate Date object
    */
    public Date(Date inDate)
    {
        // Locale defaults come from this setup, not from inDate.
        initLocaleDefaults();
        set(inDate);
    }

}
