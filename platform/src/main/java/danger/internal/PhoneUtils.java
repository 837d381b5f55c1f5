package danger.internal;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.net.URL;
import danger.util.ByteArray;
import danger.util.DEBUG;

import java.util.Date;

/*
 * Various phone number utilities.
 */

public class PhoneUtils {

	/**
	 * Compares two phone numbers by first stripping them. Returns true if they appear to be the same.
	 * Comparison is only performed on digits, '+', '#' and '*'
	 * */
	public static boolean comparePhoneNumbers(String phone1, String phone2) {
		// A null on either side never matches, even when both are null.
		if (phone1 == null || phone2 == null) return false;

		// Both sides are reduced to keypad characters and cut at the first post-dial separator, so
		// "(415) 555-1234,22" and "4155551234" compare equal.
		String stripped1 = filterStringForDial(phone1);
		String stripped2 = filterStringForDial(phone2);
	
		return compareStrippedPhoneNumbers(stripped1, stripped2);
	}

	/**
	 * Compares two stripped phone numbers.  Returns true if they appear to be the same.  
	 * */
	public static boolean compareStrippedPhoneNumbers(String stripped1, String stripped2) {
		// Two empty strings match through the equal-length rule below, so inputs with no dialable
		// characters compare equal.
		if (stripped1 == null || stripped2 == null) return false;

		// Check if one is a substring of the other.  This function should be
		// smart about country code prefixes such as ITU E.163.  Special
		// consideration should be given to the case where a phone number
		// is passed in as "stripped" when it is a partial phone number
		// as may exist in an Address book.  Always check the more
		// specific of the two cases and check ourselves to ensure we haven't
		// resorted to matching too loosely.
		
		boolean ret = false;
		// Checks suffix stripped1 with stripped2.
		
		// In most cases we can count on the numbers matching completely
		// but if they don't attempt to match last 5 digits if at least
		// one of the numbers we're comparing is at least 5 digits
		
		final int MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH = 5;
		
		// A suffix match counts only if the shorter number has at least 5 characters or both are
		// the same length. "4155551234" matches "5551234", but "1234" does not match "5551234".
		if (!ret)
			ret = stripped1.endsWith(stripped2) && (stripped2.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH || stripped2.length() == stripped1.length());
		if (!ret)
			ret = stripped2.endsWith(stripped1) && (stripped1.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH || stripped2.length() == stripped1.length());
				
		// The guard is needed because charAt(0) would throw on an empty string.
		if (stripped1.length() > 0 && stripped2.length() > 0) {
			// A leading trunk '0' is dropped and the rest is matched against the tail of the '+'
			// number. "0201234567" matches "+44201234567" because "201234567" equals the last 9
			// characters. The length test keeps the compared region after the '+'.
			if (!ret) {
				// check if number1[0] == '0' and check other number for a '+' at the same offset
				// with the rest of the characters matching
				ret = (stripped1.charAt(0) == '0') && (stripped2.charAt(0) == '+') && 
				(stripped2.length() > stripped1.length()) && (stripped1.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH) && 
				stripped2.regionMatches(false, stripped2.length()-stripped1.length()+1, stripped1, 1, stripped1.length()-1);
			}
			if (!ret) {
				// check if number2[0] == '0' and check other number for a '+' at the same offset
				// with the rest of the characters matching
				ret = (stripped2.charAt(0) == '0') && (stripped1.charAt(0) == '+') && 
				(stripped1.length() > stripped2.length()) && (stripped2.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH) && 
				stripped1.regionMatches(false, stripped1.length()-stripped2.length()+1, stripped2, 1, stripped2.length()-1);
				
			}
		}
		return ret;
	}

	/**
	 * Compares two stripped phone numbers.  Returns true if they appear to be the same.  
	 * */
	public static boolean compareStrippedPhoneNumbers(byte[] stripped1, int len1, byte[] stripped2, int len2) {

		// Check if one is a substring of the other.  This function should be
		// smart about country code prefixes such as ITU E.163.  Special
		// consideration should be given to the case where a phone number
		// is passed in as "stripped" when it is a partial phone number
		// as may exist in an Address book.  Always check the more
		// specific of the two cases and check ourselves to ensure we haven't
		// resorted to matching too loosely.
		
		boolean ret = false;
		// Checks suffix stripped1 with stripped2.
		
		// In most cases we can count on the numbers matching completely
		// but if they don't attempt to match last 5 digits if at least
		// one of the numbers we're comparing is at least 5 digits
		
		final int MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH = 5;
		
		if (!ret)
			ret = ByteArray.endsWith(stripped1, len1, stripped2, len2) && (len2 >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH || len2 == len1);
		if (!ret)
			ret = ByteArray.endsWith(stripped2, len2, stripped1, len1) && (len1 >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH || len2 == len1);
				
		// The guard is needed because index 0 is read only when both lengths are positive.
		if (len1 > 0 && len2 > 0) {
			char char1First = (char)stripped1[0];
			char char2First = (char)stripped2[0];
			if (!ret) {
				// check if number1[0] == '0' and check other number for a '+' at the same offset
				// with the rest of the characters matching
				ret = (char1First == '0') && (char2First == '+') && 
				(len2 > len1) && (len1 >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH) && 
				ByteArray.regionMatches(stripped2, len2-len1+1, stripped1, 1, len1-1);
			}
			if (!ret) {
				// check if number2[0] == '0' and check other number for a '+' at the same offset
				// with the rest of the characters matching
				ret = (char2First == '0') && (char1First == '+') && 
				(len1 > len2) && (len2 >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH) && 
				ByteArray.regionMatches(stripped1, len1-len2+1, stripped2, 1, len2-1);
				
			}
		}
		return ret;
	}


	/**
	 * Pads to at least two digits: 7 becomes "07", 123 stays "123".
	 */
	private static final void appendStringLeadingZero(StringBuffer sb, int val) {
		if (val < 10) {
			sb.append('0');
		}
		sb.append(val);
	}

	/**
	 * The result is "hh:mm:ss" when there is at least one hour, otherwise "mm:ss". For example,
	 * 3725 gives "01:02:05" and 125 gives "02:05". Hours are not capped, so 360000 seconds gives
	 * "100:00:00".
	 */
	public static String formatDurationString(int countSeconds) {
		StringBuffer sb = new StringBuffer(8);
		if (countSeconds / 3600 > 0) {
			appendStringLeadingZero(sb, countSeconds / 3600);
			sb.append(':');
			countSeconds %= 3600;
		}

		// we always display minutes
		appendStringLeadingZero(sb, countSeconds / 60);
		sb.append(':');
		countSeconds %= 60;

		appendStringLeadingZero(sb, countSeconds);

		return sb.toString();
	}

	/**
	 * Seconds are dropped once there is an hour, so 3725 gives "1:02" (hours:minutes) and 125
	 * gives "2:05". The leading field is not padded.
	 */
	public static String formatDurationStringShort(int countSeconds) {
		StringBuffer sb = new StringBuffer(5);
		if (countSeconds / 3600 > 0) {
			sb.append(countSeconds / 3600);
			sb.append(':');
			countSeconds %= 3600;
			appendStringLeadingZero(sb, countSeconds / 60);
		}
		else {
			sb.append(countSeconds / 60);
			sb.append(':');
			countSeconds %= 60;
			appendStringLeadingZero(sb, countSeconds);
		}
		return sb.toString();
	}

	/**
	 * Returns true if the string contains characters that are valid for a phone number.
	 * */
	public static boolean couldBePhoneNumber(String s) {
		char c;
		int length = s.length();
		int i = 0;
		while (i < length) {
			c = s.charAt(i);
			if (convertCharToNumber(c) == 0 && c != '(' && c != ')' && c != '-' && c != ','
			    && c != ';')
				return false;
			i++;
		}
		return true;
	}

	/**
	 * Converts the provided character to it's numeric form, or
	 * <CODE>0</CODE> if it is not numeric.  The return value of
	 * this function is suitable for keypad emulation.
	 *
	 * @see #comparePhoneNumbers(String, String)
	 */
	public static char convertCharToNumber(char n) {
		// Only ASCII letters are mapped, with index 0 of MAP_CHAR_TO_KEY for 'a', so 'c' gives '2'
		// and 'S' gives '7'. Callers test the '\0' result to drop a character.
		if (n >= 'a' && n <= 'z') {
			return MAP_CHAR_TO_KEY.charAt(n - 'a');
		}
		else if (n >= 'A' && n <= 'Z') {
			return MAP_CHAR_TO_KEY.charAt(n - 'A');
		}
		else if ((n >= '0' && n <= '9') || n == '#' || n == '*' || n == '+') {
			return n;
		}
		else {
			return '\0';
		}
	}

	/**
	 * This precomputes convertCharToNumber for every char value 0 to 255, so the byte filter can
	 * index it with (b & 0xff) instead of converting each byte.
	 */
	private static final byte[] makeCharToNumberMap() {
		int i = 0;
		byte[] out = new byte[256];
		while (i < 256) {
			out[i] = (byte)convertCharToNumber((char)i);
			i++;
		}
		return out;
	}

	/**
	 * <p>Filter a String for characters not suitable for dialing.  All
	 * phone numbers are filtered using the following rules:</p>
	 *
	 * <ol>
	 * <li>All characters used to represent phone numbers are removed
	 *     and replaced with their equivalent number on the keypad.</li>
	 * <li>Any characters other than numbers [0-9] and # and * are
	 *     stripped.</li>
	 * <li>Any characters past a post-dial separator are stripped.</li>
	 * </ol>
	 *
	 * @param dialString Potential phone number that is to be filtered.
	 * @return Phone number suitable for dialing.
	 */
	public static String filterStringForDial(String dialString) {
		// For example, "1-800-FLOWERS,123" becomes "18003569377". Everything from the ',' onward
		// is dropped.
		return filterStringForDial(dialString, false);
	}

	/**
	 * Same as {@link #filterStringForDial} except operates on an encoded
	 * byte array directly
	 * @param dialString
	 * @param dialStringOffset
	 * @param dialStringLen
	 * @param ascii holds the output in ascii, should be at least dialStringLen bytes long
	 * @return number of bytes output in ascii
	 */
	public static int filterStringForDial(byte[] dialString, int dialStringOffset, int dialStringLen, byte[] ascii) {
		// ascii must have room for dialStringLen bytes, because the output is never longer than
		// the input.
		return filterStringForDial(dialString, dialStringOffset, dialStringLen, false, ascii);
	}


	/**
	 * <p>Filter a String for characters not suitable for dialing.  All
	 * phone numbers are filtered using the following rules:</p>
	 *
	 * <ol>
	 * <li>All characters used to represent phone numbers are removed
	 *     and replaced with their equivalent number on the keypad.</li>
	 * <li>Any characters other than numbers [0-9] and # and * are
	 *     stripped.</li>
	 * <li>The postdial separators (, ; and ?) are left.</li>
	 * </ol>
	 *
	 * @param dialString Potential phone number that is to be filtered.
	 * @return Phone number suitable for dialing.
	 */
	public static String filterStringForDialLeavePostDial(String dialString) {
		// For example, "1-800-FLOWERS,123" becomes "18003569377,123".
		return filterStringForDial(dialString, true);
	}

	/**
	 * Keeps digits, '+', '#', '*', post-dial separators and letters,
	 * converting lowercase letters to uppercase; all other characters
	 * are dropped.
	 * 
	 * @param dialString
	 * @return
	 */
	public static String filterStringLeaveLetters(String dialString) {
		// Unlike the dial filter, letters are kept (upper-cased) rather than mapped to digits, and
		// separators never end the scan.
		if (dialString == null) return null;

		int strlen = dialString.length();
		StringBuffer ret = new StringBuffer(strlen);

		int i = 0;
		char aChar;
		while (i < strlen) {
			aChar = dialString.charAt(i);
			if (aChar == '+') {
				ret.append(aChar);
			}
			else if (aChar == 0) {
				// nul chars are skipped
			}
			else if ((aChar >= '0' && aChar <= '9') || aChar == '#' || aChar == '*'
			         || isPostDialSeparator(aChar)) {
				ret.append(aChar);
			}
			else if (aChar >= 'a' && aChar <= 'z') {
				ret.append((char)(aChar - 'a' + 'A'));
			}
			else if (aChar >= 'A' && aChar <= 'Z') {
				ret.append(aChar);
			}

			i++;
		}
		return ret.toString();
	}

	/**
	 * The protocol is compared with its trailing colon. This returns null for other schemes, for a
	 * URL ending at the colon, and when a ';' comes before the first ':'. "tel:+1-555-0100;ext=2"
	 * gives "+15550100", and "tel:1-800-flowers" gives "1800FLOWERS".
	 */
	public static String parseTelURL(URL url) {
		String returnValue = null;
		if (!url.getProtocol().equals("phone:") && !url.getProtocol().equals("tel:")) {
			// not a telephone call
			DEBUG.p("-parseTelURL null (scheme is " + url.getProtocol() + ')');
		}
		else {

			String spec = url.getSpec();
			int posColon = spec.indexOf(":");
			int posSemicolon = spec.indexOf(";");
			if (posColon >= 0 && (posSemicolon < 0 || posSemicolon >= posColon)
			    && posColon != spec.length() - 1) {
				String number;
				if (posSemicolon < 0) {
					// not found so just strip the beginning
					number = spec.substring(posColon + 1);
				}
				else {
					// take whatever's between the scheme and the first ';'
					number = spec.substring(posColon + 1, posSemicolon);
				}

				returnValue = filterStringLeaveLetters(number);
			}
		}

		return returnValue;
	}

	/*
	 * maps '.' to '#' and '@' to '*'; any other character
	 * is returned unchanged
	 */
	public static char mapCharDTMFServices( char inVal ) {
		char outVal;
		switch (inVal) {
			case '.':
				outVal = '#';
				break;
			case '@':
				outVal = '*';
				break;
			default:
				outVal = inVal;
		}
		return outVal;
	}
	
	public static boolean isPostDialSeparator(char c) {
		return (c == ',' || c == ';' || c == '?');
	}

	// return the rest of the dialstring starting from
	// the first occurrence of a ',' ';' or '?'
	public static String extractPostDialString(String dialString) {
		int i;
		int indexComma = dialString.indexOf(',');
		int indexSemi = dialString.indexOf(';');
		int indexQ = dialString.indexOf('?');

		if (indexComma >= 0 && indexSemi >= 0) i = indexComma < indexSemi ? indexComma : indexSemi;
		else if (indexComma >= 0) i = indexComma;
		else if (indexSemi >= 0) i = indexSemi;
		else if (indexQ >= 0) i = indexQ;
		else i = -1;
		if (indexQ >= 0 && indexQ < i) i = indexQ;

		return i >= 0 ? dialString.substring(i) : "";
	}
	
	// returns true if the given dial string starts
	// with the input string/needle, traversing past
	// if necessary
	public static boolean dialStringStartsWith(byte[] dialString, int dialStringOffset, int dialStringLen, String needle) {
		int i = 0;
		int needlelen = needle.length();
		byte aBiteByte;
		char aBiteChar;
		
		for (int i2 = dialStringOffset; i2 < dialStringOffset + dialStringLen; i2++) {
			aBiteByte = dialString[i2];
			aBiteChar = (char)(aBiteByte & 0xFF);
			
			if (i >= needlelen) {
				// we've satisfied it
				return true;
			} else if (aBiteChar == '+') {
				if (needle.charAt(i++) != aBiteChar) {
					return false;
				}
			} else if (isPostDialSeparator(aBiteChar)) {
				// no match
				break;
			} else if (aBiteChar == 0) {
				// nul chars are skipped
			} else {
				aBiteChar = convertCharToNumber(aBiteChar);
	
				if (aBiteChar != 0) {
					if (needle.charAt(i++) != aBiteChar) {
						return false;
					}
				}
			}
		}
		// This check catches a needle that is used up exactly at the last byte, because the
		// in-loop test runs only before reading another byte.
		if (i < needlelen) {
			return false;
		} else {
			return true;
		}
	}

	private static final String filterStringForDial(String dialString, boolean leavePostdial) {
		if (dialString == null) return null;

		int strlen = dialString.length();
		// The output can only shrink, so the input length is enough room.
		char[] out = new char[strlen];

		int outp = 0, i = 0;
		char aChar;
		while (i < strlen) {
			aChar = dialString.charAt(i);

			if (aChar == '+') {
				out[outp++] = aChar;
			}
			else if (isPostDialSeparator(aChar)) {
				if (leavePostdial) {
					out[outp++] = aChar;
				}
				else {
					break;
				}
			}
			else if (aChar != 0) {
				aChar = convertCharToNumber(aChar);

				if (aChar != 0) {
					out[outp++] = aChar;
				}
			}
			i++;
		}
		return new String(out, 0, outp);
	}		

	/**
	 * Byte array form of the filter; letters are mapped to keypad digits
	 * through the precomputed character table.
	 * @param dialString
	 * @param leavePostdial
	 * @return number of bytes output in ascii, or -1 if dialString is null
	 */
	private static final int filterStringForDial(byte[] dialString, int dialStringOffset, int dialStringLen, boolean leavePostdial, byte[] ascii) {
		// Here -1 means null input, and 0 means no dialable bytes. Callers must tell the two
		// apart.
		if (dialString == null) return -1;

		int outp = 0, i = 0;
		byte aChar;
		while (i < dialStringLen) {
			aChar = dialString[dialStringOffset+ i];
			if (aChar == '+') {
				ascii[outp++] = aChar;
			} 
			// this part of the test is for post dial processing
			else if (aChar == ',' || aChar == ';' || aChar == '?') {
				if (leavePostdial) {
					ascii[outp++] = aChar;
				}
				else {
					break;
				}
			}
			else if (aChar != 0) {
				// The mask turns a negative byte into an index from 128 to 255.
				aChar = sCharToNumberMap[aChar & 0xff];
				if (aChar != 0) {
					ascii[outp++] = aChar;
				}
			}
			i++;
		}
		return outp;
	}		

	
// ODOMETER
    
    public static void setOdometer(int value)
    {
        sOdometer = value;
    }
    
    /**
     * The month is checked first, so these seconds land in a freshly reset monthly count when the
     * month has rolled over.
     */
    public static void increaseOdometer(int value)
    {
        updateMonthOdometer();
        sOdometer += value;
        sTotalOdometer += value;
        sMonthOdometer += value;
    }
    
    public static int getOdometer()
    {
        return sOdometer;
    }
    
    public static String getOdometerString()
    {
        return formatDurationString(sOdometer);
    }

    public static String getTotalOdometerString()
    {
        return formatDurationString(sTotalOdometer);
    }

    public static String getMonthOdometerString()
    {
        // check in case month has changed while 
        // we were asleep
        updateMonthOdometer();
    
        return formatDurationString(sMonthOdometer);
    }
    
    /**
     * This must run before any save or restore, because both read sOdometerSettingsDB. Each key
     * falls back to 0 on its own, so one missing key does not affect the others.
     */
    public static void setOdometerSettingsDB(danger.app.SettingsDB db)
    {
        sOdometerSettingsDB    = db;
        
        // in case the value isn't set up yet
        try {
            sOdometer              = sOdometerSettingsDB.getIntValue(ODOMETER_KEY);
        } catch( SettingsDBException e) {
            // Key is not found.
            sOdometer = 0;
        }
        
        try {
            sTotalOdometer         = sOdometerSettingsDB.getIntValue(TOTAL_ODOMETER_KEY);
        } catch( SettingsDBException e) {
            // Key is not found.
            sTotalOdometer = 0;
        }
        
        try {
            sMonthOdometer         = sOdometerSettingsDB.getIntValue(MONTH_ODOMETER_KEY);
        } catch( SettingsDBException e) {
            // Key is not found.
            sMonthOdometer = 0;
        }
        
        try {
            sMonthOdometerMonth    = sOdometerSettingsDB.getIntValue(MONTH_ODOMETER_MONTH_KEY);
        } catch( SettingsDBException e) {
            // Key is not found.
            sMonthOdometerMonth = 0;
        }
        
        // This may reset the monthly count right away and schedule a default-space save if the
        // stored month differs from today's.
        updateMonthOdometer();
    }
    
    private static final String ODOMETER_KEY         = "odometer";
    private static final String TOTAL_ODOMETER_KEY   = "total_odometer";
    private static final String MONTH_ODOMETER_KEY   = "month_odometer";
    private static final String MONTH_ODOMETER_MONTH_KEY = "month_odometer_month";
    
    private static final int SAVE_ODOMETER         = 1;
    private static final int SAVE_ODOMETER_DEFAULT = 1 << 1;
    private static final int SAVE_TOTAL            = 1 << 2;
    private static final int SAVE_TOTAL_DEFAULT    = 1 << 3;
    private static final int SAVE_MONTH            = 1 << 4;
    private static final int SAVE_MONTH_DEFAULT    = 1 << 5;

    // save the odometer (only) in the background
    // isDefault selects the default flag for the stored value
    public static void saveOdometer(boolean isDefault) {
        setSaveFlags(isDefault, SAVE_ODOMETER, SAVE_ODOMETER_DEFAULT);
    }

    // atomically update the saver's state and schedule a save
    private static final void setSaveFlags(boolean isDefault, int modeMask, int defMode) {
        synchronized(PhoneUtils.class) {
            if (isDefault) {
                // Each value keeps at most one of its two bits, and the last call wins. For
                // example, saveOdometer(true) sets SAVE_ODOMETER_DEFAULT and clears SAVE_ODOMETER.
                sSaveFlags = (sSaveFlags | defMode) & ~modeMask;
            } else {
                sSaveFlags = (sSaveFlags | modeMask) & ~defMode;
            }
        }
        saveOdometersLater();
    }

    // save all values in the background to user or default space
    public static void saveAllOdometers(boolean isDefault)
    {
        setSaveFlags(isDefault,
                     (SAVE_ODOMETER | SAVE_TOTAL | SAVE_MONTH),
                     (SAVE_ODOMETER_DEFAULT | SAVE_TOTAL_DEFAULT | SAVE_MONTH_DEFAULT));
    }

    public static void saveMonthOdometer(boolean isDefault) {
        setSaveFlags(isDefault, SAVE_MONTH, SAVE_MONTH_DEFAULT);
    }
    
    /**
     * This writes pending values immediately, but it leaves any scheduled timer running; that
     * timer later finds nothing flagged.
     */
    public static void saveOdometers() {
        saveOdometersNow();
    }
    
    private static class OdometerSaver extends Listener {
        private static final int TIMER_SAVE_ODOMETER = 7654;
        private static final int SAVE_INTERVAL =  24*60*60*1000;   // 1 day
    
        // on the save timer, save all pending values now
        // and clear the timer
        public boolean receiveEvent(Event event) {
            switch(event.type){
                case EventType.EVENT_TIMER:
                // Only the timer created in saveLater carries this data value. Other events go to
                // the superclass.
                if (event.data == TIMER_SAVE_ODOMETER) {
                    saveOdometersNow();
                    synchronized(this) {
                        sTimer = null;
                    }
                    return true;
                }
                break;
            }
            
            return super.receiveEvent(event);
        }
        
        public void saveLater() {
            synchronized(this) {
                // A timer is created only when none is pending, so repeated saves within the
                // interval do not push the write back. Flagged values stay unwritten for up to a
                // day.
                if (sTimer == null) {
                    sTimer = new Timer(SAVE_INTERVAL, false, this, TIMER_SAVE_ODOMETER, null);
                    sTimer.start();
                }
            }
        }
        
        private Timer sTimer;

        public OdometerSaver() {}
    }

    private static final void saveOdometersLater() {
        if (sOdometerSaver == null) {
            sOdometerSaver = new OdometerSaver();
        }
        sOdometerSaver.saveLater();
    }
    
    private static final void saveOdometersNow() {
        synchronized(PhoneUtils.class) {
            // The DEFAULT bit picks the third setIntValue argument. A value with neither bit set
            // is not written.
            if ((sSaveFlags & (SAVE_ODOMETER | SAVE_ODOMETER_DEFAULT)) != 0) {
                sOdometerSettingsDB.setIntValue(ODOMETER_KEY,
                                                sOdometer,
                                                (sSaveFlags & SAVE_ODOMETER_DEFAULT) != 0);
            }
            if ((sSaveFlags & (SAVE_TOTAL | SAVE_TOTAL_DEFAULT)) != 0) {
                sOdometerSettingsDB.setIntValue(TOTAL_ODOMETER_KEY,
                                                sTotalOdometer,
                                                (sSaveFlags & SAVE_TOTAL_DEFAULT) != 0);
            }
            if ((sSaveFlags & (SAVE_MONTH | SAVE_MONTH_DEFAULT)) != 0) {
                boolean isDefault = (sSaveFlags & SAVE_MONTH_DEFAULT) != 0;
                sOdometerSettingsDB.setIntValue(MONTH_ODOMETER_KEY,
                                                sMonthOdometer, isDefault);
                // The month is written together with its count, so a reload can tell whether the
                // count belongs to the current month.
                sOdometerSettingsDB.setIntValue(MONTH_ODOMETER_MONTH_KEY,
                                                sMonthOdometerMonth, isDefault);
            }
            
            // all pending saves are done
            sSaveFlags = 0;
        }
    }
    
    public static void restoreOdometer() {
        try {
            // The stored values are added to, not substituted for, the current counts; the month
            // is replaced. A missing key throws and skips every later key in this block.
            sOdometer += sOdometerSettingsDB.getIntValue(ODOMETER_KEY);
            sTotalOdometer += sOdometerSettingsDB.getIntValue(TOTAL_ODOMETER_KEY);
            sMonthOdometer += sOdometerSettingsDB.getIntValue(MONTH_ODOMETER_KEY);
            sMonthOdometerMonth = sOdometerSettingsDB.getIntValue(MONTH_ODOMETER_MONTH_KEY);
        } catch (SettingsDBException e) {
            // Key is not found
        }
        // Every value is queued for the user space before the month check. The check may then
        // switch the month value to a default-space save.
        saveAllOdometers(false);
        updateMonthOdometer();
    }
    
    // handle a change in the month by storing it and resetting the month counter
    private static final void updateMonthOdometer() {
        Date now = new Date();
        // Date.getMonth gives 0 to 11, and only the month is compared. A missing stored month
        // reads as 0, which equals January.
        int month = now.getMonth();
        
        if (sMonthOdometerMonth != month) {
            sMonthOdometerMonth = month;
            sMonthOdometer = 0;
            saveMonthOdometer(true);
        }
    }

    private static int sOdometer;
    private static int sTotalOdometer;
    private static int sMonthOdometer;
    private static int sMonthOdometerMonth;
    private static SettingsDB sOdometerSettingsDB;
    private static OdometerSaver sOdometerSaver;

    /** @see #setSaveFlags(boolean, int, int) */
    private static int sSaveFlags;

    /**
     * The comparison methods declare their own local constant with this name, which shadows this
     * field. Changing this value does not change their matching.
     */
    static final int MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH = 5;

    /**
     * MAP_CHAR_TO_KEY is a compile-time constant, so it is available here even though it is
     * declared below. If it stopped being a constant expression, it would still be null while this
     * table is built.
     */
    private static final byte[] sCharToNumberMap = makeCharToNumberMap();
	/**
	 * This must stay exactly 26 characters, one keypad digit per letter from 'a' to 'z'.
	 */
	private static final String MAP_CHAR_TO_KEY = "22233344455566677778889999";
}
