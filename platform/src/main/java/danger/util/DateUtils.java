package danger.util;

import danger.internal.Date;
import danger.system.Settings;

/** Utilities for converting between danger dates, java dates and rfc822 / w3c date strings
 */
public final class DateUtils {
    
    /**
     * Seconds added to a danger-epoch count to give unix epoch seconds.
     */
    private static final long DANGER_TO_UNIX_SEC = 946684800L;

    private static final int kMillisPerSecond = 1000;
    private static final int kMillisPerMinute = 60000;
    private static final int kMillisPerHour = 3600000;

    public static final int getClockFormat()
    {
       return Settings.getTimeFormat();
    }

    /**
     * Widened to long before adding, so neither the sum nor the multiply can overflow int. Danger
     * second 0 becomes 946684800000 ms.
     */
    public static final long dangerSecToUnixMillis(int dangerSec) {
      return ((long)dangerSec + DANGER_TO_UNIX_SEC) * 1000L;
    }

    public static final int unixMillisToDangerSec(long unixMillis) {
      // Integer division drops the sub-second part: 946684801999 ms gives danger second 1.
      return (int)(unixMillis / 1000L - DANGER_TO_UNIX_SEC);
    }
    
    /**
     * Convert an RFC822 date string to a point in time.
     * <p>
     * The returned value is in unix epoch seconds.
     * <p>
     * The returned time is always in the GMT timezone.
     * 
     * @param inDate A string that contains a date/time specification conforming to the
     *               RFC822 pattern, for example: Fri, 10 Oct 2003 12:27:28 -0700
     *               
     * @return The timestamp in unix seconds, or 0 if the string cannot be parsed
     */
    public static final int rfc822DateToTimeStamp(String inDate) {
        return rfc822DateToTimeStamp(inDate, ' ');
    }
    
    /**
     * Convert an RFC822 date string to a point in time.
     * <p>
     * The returned value is in unix epoch seconds.
     * <p>
     * The returned time is always in the GMT timezone.
     * 
     * @param inDate A string that contains a date/time specification conforming to the
     *               RFC822 pattern, for example: Fri, 10 Oct 2003 12:27:28 -0700
     * 
     * @param dateSeparator Specifies which character separates the day, month, and year strings
     * 
     * @return The timestamp in unix seconds, or 0 if the string cannot be parsed
     */
    public static final int rfc822DateToTimeStamp(String inDate, char dateSeparator) {
        // Fri, 10 Oct 2003 12:27:28 -0700
        java.util.Calendar d = java.util.Calendar.getInstance();
        
        // Empty input returns 0, the same value as a parse failure.
        if (StringUtils.isEmpty(inDate)) {
            return 0;
        }
        
        try {
            int cur;
            int end;
            int hours;
            int minutes;
            int seconds;            
            
            int month;
            int day;
            int year;
            
            // The day-of-week prefix up to the comma is optional and skipped.
            cur = inDate.indexOf(',');
            if (-1 == cur) {
                cur = 0;
            } else {
                ++cur; // ...past the ','
            }
            cur = skipWhitespace(inDate, cur);

            // If the separator is missing, end is -1 and substring throws; the catch returns 0.
            end = inDate.indexOf(dateSeparator, cur);
            day = StringUtils.toInt(inDate.substring(cur, end)); // "10"
            cur = end + 1;

            // The month is exactly three letters followed by one character; cur += 4 skips that
            // character whatever dateSeparator is.
            month = monthStringToInt(inDate.substring(cur, cur + 3));
            cur += 4;

            end = inDate.indexOf(dateSeparator, cur);
            year = StringUtils.toInt(inDate.substring(cur, end));
            // Two-digit years map into 1939 to 2038.
            year = normalizeYear(year);
            cur = end + 1;

            hours   = StringUtils.toInt(inDate.substring(cur, cur + 2));
            cur += 3;

            minutes = StringUtils.toInt(inDate.substring(cur, cur + 2));
            // Seconds are read only when a ':' occurs at or after the minutes; otherwise they
            // default to 0.
            if (-1 == inDate.indexOf(':', cur)) {
                seconds = 0;
            } else {
              cur += 3;

                seconds = StringUtils.toInt(inDate.substring(cur, cur + 2));
            }
            // Skips two digits plus one separator, landing on the zone. For "12:27:28 -0700" the
            // cursor moves from "28" to "-0700".
            cur += 3;

            String tz = inDate.substring(cur);
            int tzOffset = rfc822TimeZoneToOffset(tz);

            java.util.TimeZone zone = java.util.TimeZone.getTimeZone("GMT");
            
            // The GMT zone takes the parsed offset, so the fields set below are read as local time
            // at that offset.
            zone.setRawOffset(tzOffset);     
            d.setTimeZone(zone);
            
            d.set(java.util.Calendar.YEAR, year);
            d.set(java.util.Calendar.MONTH, month);
            d.set(java.util.Calendar.DAY_OF_MONTH, day);
            
            d.set(java.util.Calendar.HOUR_OF_DAY, hours);
            d.set(java.util.Calendar.MINUTE, minutes);
            d.set(java.util.Calendar.SECOND, seconds);
        }
        catch (Exception e) {
            return 0;
        }
        // The result is whole unix seconds cast to int. The MILLISECOND field keeps its value from
        // getInstance(), and this division drops it.
        return (int)(d.getTime().getTime() / 1000L);
    }
    
    /**
     * Given an RFC822 style timezone string return the equivalent offset in milliseconds.
     * 
     * @param inTZ A timezone name (GMT, UTC, Z, EST, ... PDT) or a numeric offset such as -0700
     * @return The offset in milliseconds, or 0 if the timezone is not recognized
     */
    public static final int rfc822TimeZoneToOffset(String inTZ) {
      // Trimmed so surrounding whitespace does not defeat the name and length checks.
      inTZ = StringUtils.trimWhitespace(inTZ);
      if (inTZ.equals("GMT") || inTZ.equals("UTC") || inTZ.equals("Z")) {
        return 0;
      }
      else if (inTZ.equals("EST")) {
        return -5 * kMillisPerHour;
      }
      else if (inTZ.equals("EDT")) {
        return -4 * kMillisPerHour;
      }  
      else if (inTZ.equals("CST")) {
        return -6 * kMillisPerHour;
      }
      else if (inTZ.equals("CDT")) {
        return -5 * kMillisPerHour;
      }  
      else if (inTZ.equals("MST")) {
        return -7 * kMillisPerHour;
      }
      else if (inTZ.equals("MDT")) {
        return -6 * kMillisPerHour;
      }  
      else if (inTZ.equals("PST")) {
        return -8 * kMillisPerHour;
      }
      else if (inTZ.equals("PDT")) {
        return -7 * kMillisPerHour;
      }  
      else if (5 != inTZ.length()) {
        return 0;
      }
      else {
        // Any first character other than '+' counts as negative. "-0700" gives -(7 * 60) * 60000 =
        // -25200000 ms.
        int sign = ('+' == inTZ.charAt(0)) ? 1 : -1;
        int hours = StringUtils.toInt(inTZ.substring(1, 3));
        int minutes = StringUtils.toInt(inTZ.substring(3, 5));
        return sign * ((hours * 60) + minutes) * kMillisPerMinute;
      }
    }
    
    /**
     * Convert an W3C date string to a point in time.
     * <p>
     * The returned time is always in the GMT timezone.
     * 
     * @param inDate A string which contains a date/time specification conforming to one of the
     *               W3C patterns for example: 2005-01-10T17:08:02Z
     *               
     * @return The timestamp in unix seconds format, or 0 if the string cannot be parsed.
     */
    public static final int w3cDateToTimeStamp(String inDate) {
        java.util.Calendar d = java.util.Calendar.getInstance();
        
        if (StringUtils.isEmpty(inDate)) {
            return 0;            
        }
        
        int minutes = 0;
        int month = 0;
        int seconds = 0;
        int hours = 0;
        int day = 1;
        int year = 0;
        
        try {
            int cur;
            
            int length;
            int tzOffset;
            java.util.TimeZone zone;
            
            length = inDate.length();

            // The four-digit year is required; a shorter string throws and the method returns 0.
            // Each later field is read only if characters remain; a missing day stays 1, other
            // missing fields stay 0.
            year = StringUtils.toInt(inDate.substring(0, 4)); // "2003"
            cur = 4;

            if (length > cur) {
                // Each ++cur at this level and below skips one separator: '-', '-', then 'T'.
                ++cur;

                // W3C months run 1 to 12; Calendar expects 0 to 11.
                month = StringUtils.toInt(inDate.substring(cur, cur + 2)) - 1;
                cur += 2;

                if (length > cur) {
                    ++cur;

                    day = StringUtils.toInt(inDate.substring(cur, cur + 2));
                    cur += 2;

                    if (length > cur) {
                        ++cur;

                        hours = StringUtils.toInt(inDate.substring(cur, cur + 2));
                        // Skips the two hour digits and the ':'.
                        cur += 3;

                        minutes = StringUtils.toInt(inDate.substring(cur, cur + 2));
                        cur += 2;

                        if (length > cur) {
                          if (inDate.charAt(cur) == ':') {                            
                            ++cur;

                            seconds = StringUtils.toInt(inDate.substring(cur, cur + 2));
                            cur += 2;
                          }                            
                        }
                    }
                }
            }

            // The zone is read from the end of the whole string, independently of cur.
            tzOffset = w3cTimeZoneToOffset(inDate);
            
            zone = java.util.TimeZone.getTimeZone("GMT");
            
            zone.setRawOffset(tzOffset);     
            d.setTimeZone(zone);
            
            d.set(java.util.Calendar.YEAR, year);
            d.set(java.util.Calendar.MONTH, month);
            d.set(java.util.Calendar.DAY_OF_MONTH, day);
            
            d.set(java.util.Calendar.HOUR_OF_DAY, hours);
            d.set(java.util.Calendar.MINUTE, minutes);
            d.set(java.util.Calendar.SECOND, seconds);            
        }
        catch (Exception e) {
            return 0;
        }
        
        return (int)(d.getTime().getTime() / 1000L);
    }
    
    /**
     * Given a w3c date-time string return the timezone offset
     * 
     * @param inDate The string representing a date conforming to one of the w3c formats.
     * @return The offset in milliseconds, or 0 for 'Z' or an unrecognized suffix
     */
    public static final int w3cTimeZoneToOffset(String inDate) {
        int cur = inDate.length() - 1;
    
        if ('Z' == inDate.charAt(cur)) {
            return 0;
        } else {
            int sign;
            int hours;
            int minutes;
            
            // Steps back from the last character to the sign of a trailing "+hh:mm". For
            // "...+05:30" this gives 5 * 60 + 30 = 330 minutes, or 19800000 ms.
            cur -= 5;

            if ('+' == inDate.charAt(cur)) {
                sign = 1;
            } else if ('-' == inDate.charAt(cur) && ':' == inDate.charAt(cur + 3)) {
                sign = -1;
            } else {
                // A suffix with neither 'Z' nor a signed hh:mm offset gives offset 0, so the time
                // is taken as GMT.
                return 0;
            }

            hours = StringUtils.toInt(inDate.substring(cur + 1, cur + 3));
            minutes = StringUtils.toInt(inDate.substring(cur + 4, cur + 6));

            return sign * ((hours * 60) + minutes) * kMillisPerMinute;
          }
    }
    
    /**
     * Convert a java.util.Date to a danger Date object.
     * <p>
     * Formatting a java.util.Date can be done with java.text.DateFormat.
     * 
     * @param javaDate Represents the date to be converted in the danger Format.
     * 
     * @return the danger date equivalent of the java date object
     */
    public static final Date javaDateToDangerDate(java.util.Date javaDate) {
        // Passes whole unix seconds; milliseconds are truncated.
        Date dangerDate = new Date((int)(javaDate.getTime() / 1000L));
        return dangerDate;
    }
    
    /**
     * Convert a danger Date object to a java.util.Date object.
     * <p>
     * Formatting a java.util.Date can be done with java.text.DateFormat.
     * 
     * @param dangerDate Represents the date to be converted in the java.util Format.
     * 
     * @return the java date equivalent of the danger date object
     */
    public static final java.util.Date dangerDateToJavaDate(Date dangerDate) {
        java.util.Date javaDate = new java.util.Date();
        // Adds the epoch offset to turn danger seconds into unix milliseconds.
        javaDate.setTime(dangerSecToUnixMillis(dangerDate.getDangerTimeGMT()));
        return javaDate;
    }
    
    /**
     * Discover the integer equivalent to a month String. The comparison is a case-insensitive
     * match against each of these abbreviations:
     * <pre>
     * Jan
     * Feb
     * Mar
     * Apr
     * May
     * Jun
     * Jul
     * Aug
     * Sep
     * Oct
     * Nov
     * Dec
     * </pre>
     * 
     * @param inMonth The 3 char abbreviation of the month.
     * 
     * @return Return an integer between 0 (Jan) and 11 (Dec), or 0 if inMonth doesn't match any
     *         abbreviations
     */
    private static final int monthStringToInt(String inMonth) {
        if (inMonth.equalsIgnoreCase("Jan")) {
            return(0);
        } else if (inMonth.equalsIgnoreCase("Feb")) {
            return(1);
        } else if (inMonth.equalsIgnoreCase("Mar")) {
            return(2);
        } else if (inMonth.equalsIgnoreCase("Apr")) {
            return(3);
        } else if (inMonth.equalsIgnoreCase("May")) {
            return(4);
        } else if (inMonth.equalsIgnoreCase("Jun")) {
            return(5);
        } else if (inMonth.equalsIgnoreCase("Jul")) {
            return(6);
        } else if (inMonth.equalsIgnoreCase("Aug")) {
            return(7);
        } else if (inMonth.equalsIgnoreCase("Sep")) {
            return(8);
        } else if (inMonth.equalsIgnoreCase("Oct")) {
            return(9);
        } else if (inMonth.equalsIgnoreCase("Nov")) {
            return(10);
        } else if (inMonth.equalsIgnoreCase("Dec")) {
            return(11);
        } else {
            // Unrecognised text maps to 0, the same value as Jan.
            return(0);
        }
    }

    /**
     * Adjust a 2 digit year to its 4 digit value, adjusting the year as necessary.  Specifically:
     * <ol>
     * <li>If year > 99, assume it has already been normalized, and return year capped at 2037</li>
     * <li>If year > 38, assume 19xx</li>
     * <li>If year <= 38, assume 20xx</li>
     * </ol>
     * 
     * @param inYear The year to adjust
     * 
     * @return The adjusted year.
     */
    private static final int normalizeYear(int inYear) {
        if (inYear > 99) {
            // Four-digit years are capped at 2037, which keeps the int unix-second result of both
            // parsers within range.
            if (inYear > 2037) {
                inYear = 2037;
            }
            
            return(inYear);
        } else {
            // Example: 97 becomes 1997 and 3 becomes 2003.
            if (inYear > 38) {
                return(inYear + 1900);
            } else {
                return(inYear + 2000);
            }
        }
    }

    /**
     * Move the cursor forward past all whitespace.
     * 
     * @param inString The string to work with.
     * @param inCursor Where to start looking.
     * 
     * @return The index of the first non-whitespace character after inCursor.
     */
    private static final int skipWhitespace(String inString, int inCursor) {
        int newCursor = inCursor;
        final int end = inString.length();

        while (newCursor < end) {
            char c = inString.charAt(newCursor);
            if (!Character.isWhitespace(c)) {
                break;
            }
            ++newCursor;
        }

        // Returns the string length when only whitespace remains.
        return(newCursor);
    }
 
    /**
     * Static utility class; it cannot be instantiated.
     */
    private DateUtils() { }
}
