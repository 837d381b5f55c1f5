/*
 * Static helpers for putting text on a pixel display and for common string chores. They fit text
 * into a width with an ellipsis, parse integers and hex, rewrite line endings, compare strings in
 * natural order or ignoring case, find word boundaries, and build localised date and byte-size
 * labels. Fitting runs from truncateSequence through extractFirstLineFromSequence and the
 * ellipsize methods, measuring with Font and CharacterSpan.Series; makeDisplayString and
 * drawDisplaySubstring apply the same idea to plain strings and to direct drawing. The date and
 * size formatters load format strings from system string resources into static fields on first
 * use, and the date code shares two static scratch Date objects, each used only while holding its
 * own monitor.
 */
package danger.util;

import danger.SystemStrings;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.system.Strings;
import danger.text.span.CharacterSpan;
import danger.text.span.Spanned;
import danger.text.span.SpannedString;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
 * Every member is static; the only state is the lazily loaded format strings and the two scratch
 * dates declared at the bottom.
 */
public final class StringUtils
{
    /**
     * Reloads only the time-of-day format used for dates that fall today; the this-year and
     * previous-year formats stay as cached.
     */
    public static final void timeFormatChanged()
    {
        sTodayFormat = LocaleUtils.getShorterTimeFormat();
    }
    
    //=========================================================================
    //  Truncation Methods
    //=========================================================================

    public static final String truncate(String inString, int inWidth, Font inFont, int inTruncType)
    {
        // Converting the fitted result to a String drops any spans that a Spanned input carried.
        return truncateSequence(inString,inWidth,inFont,inTruncType).toString();
    }
    
    /**
     * Flags are bits combined with |. The TRUNCATE_AT_END bit picks end truncation, and anything
     * else truncates at the front, since TRUNCATE_AT_FRONT is never tested. A null font or an
     * empty input gives "".
     */
    public static final CharSequence truncateSequence(CharSequence inString, int inWidth, Font inFont, int inTruncType)
    {
        if (inFont == null)
        {
            return "";
        }
        
        if (isEmpty(inString)) return "";
        
        int widthLeft = inWidth;
        // Reserves the ellipsis width up front so the character loops below leave room for it.
        // Example: inWidth 50 with a 6-pixel ellipsis leaves widthLeft 44.
        if ((inTruncType&TRUNCATE_NO_ELLIPSIS) == 0)
        {
            widthLeft -= inFont.charWidth(ELLIPSIS);
        }
        
        CharSequence newString;
        if ((inTruncType&TRUNCATE_IGNORE_NEWLINES) != 0)
        {
            newString = inString;
        }

        else
        {
            // Returns the very same object when there is no line break, which lets the identity
            // test below tell whether later lines were cut off.
            newString = extractFirstLineFromSequence(inString);
        }        

        int count = 0;
        // A first line that fits inWidth is returned as it is, with an ellipsis added only when
        // later lines were dropped. Only text wider than inWidth reaches the character loops.
        if (CharacterSpan.Series.getWidth(inFont,newString) <= inWidth)
        {
            if (newString != inString && (inTruncType&TRUNCATE_NO_ELLIPSIS) == 0)
            {
                newString = ellipsizeSequence(newString);
            }
            
            return newString;
        }

        if (2 == (inTruncType&TRUNCATE_AT_END))
        {
            final int instrlen = inString.length();

            // Adds characters of inString from the start while strictly positive width remains, so
            // a character that would use exactly the remaining width is dropped. Example:
            // widthLeft 44 with 10-pixel characters keeps 4 characters with 4 pixels left, then
            // the fifth fails 4-10 > 0 and the loop stops.
            while (count < instrlen)
            {
                int w = CharacterSpan.Series.getAdvance(inFont,inString,count,1);
                if (widthLeft - w > 0)
                {
                    widthLeft -= w;
                    count++;
                }
                else
                {
                    break;
                }
            }

            newString = inString.subSequence(0,count);

            if ((inTruncType&TRUNCATE_NO_ELLIPSIS) == 0)
            {
                newString = ellipsizeSequence(newString);
            }
        }
        else
        {
            int length = inString.length();

            // Mirrors the end case: walks back from the last character of inString, counting how
            // many trailing characters fit, and keeps that suffix with the ellipsis placed in
            // front of it.
            while (length-count-1 >= 0)
            {
                int w = CharacterSpan.Series.getAdvance(inFont,inString,length-count-1,1);
                
                if (widthLeft - w > 0)
                {
                    widthLeft -= w;
                    count++;
                }
                else break;
            }

            newString = inString.subSequence(length-count,length);

            if ((inTruncType&TRUNCATE_NO_ELLIPSIS) == 0)
            {
                newString = ellipsizeSequenceAtFront(newString);
            }
        }

        return newString;
    }

    public static final String ellipsize(String inString)
    {
        return ellipsizeSequence(inString).toString();
    }
    
    /**
     * Appends one ELLIPSIS after removing trailing spaces and tabs, so the ellipsis sits against
     * the last visible character. Index 0 is never tested, and stripping happens only when at
     * least two characters remain. Traces: "ab  " gives "ab…", "a " stays "a …", " " gives " …",
     * and "" gives "…".
     */
    public static final CharSequence ellipsizeSequence(CharSequence inString)
    {
        int len = inString.length();

        int lastCharIndex = len-1;
        // move whitespace/tabs near end back to actual last char (or up to first char)
        for (; lastCharIndex > 0 ; lastCharIndex--)
        {
            final char lastChar = inString.charAt(lastCharIndex);
            if (lastChar != ' ' && lastChar != '\t') break;
        }

        if (++lastCharIndex != len && lastCharIndex > 1)    // don't strip whitespace from strings of length 1
        {
            inString = inString.subSequence(0,lastCharIndex);
        }

        // Spanned text is copied into a SpannedString so existing spans survive the suffix;
        // anything else becomes a plain String.
        if (inString instanceof Spanned) 
        {
           return new SpannedString((Spanned)inString).suffixWith(String.valueOf(ELLIPSIS));
        } 
        else 
        {
           return new StringBuffer().append(inString.toString()).append(ELLIPSIS).toString();
        }
    }
    
    public static final String ellipsizeAtFront(String inString)
    {
        return ellipsizeSequenceAtFront(inString).toString();
    }
    
    /**
     * Prefixes one ELLIPSIS after dropping leading spaces and tabs, so "  ab" becomes "…ab". Input
     * made only of spaces and tabs is not stripped, so "  " becomes "…  ".
     */
    public static final CharSequence ellipsizeSequenceAtFront(CharSequence inString)
    {
        int firstCharIndex = 0;
        final int length = inString.length();
        // move whitespace/tabs near front past forward to actual first char (or up to last char)
        for (; firstCharIndex < length ; firstCharIndex++)
        {
            final char firstChar = inString.charAt(firstCharIndex);
            if (firstChar != ' ' && firstChar != '\t') break;
        }

        if (firstCharIndex != length)
        {
            if (firstCharIndex < length)
            {
                inString = inString.subSequence(firstCharIndex,length);
            }
            else
            {
                inString = "";
            }
        }

        // As in ellipsizeSequence, building a SpannedString keeps the spans of Spanned input.
        if (inString instanceof Spanned) 
        {
            return new SpannedString((Spanned)inString).prefixWith(String.valueOf(ELLIPSIS));
        } 
        else 
        {
            return new StringBuffer("\u2026").append(inString.toString()).toString();
        }
    }

    public static final String extractFirstLine(String inString)
    {
        return extractFirstLineFromSequence(inString).toString();
    }
    
    /**
     * Cuts at the earliest line break, taking a CR that comes before the first LF, so "ab\r\ncd"
     * and "ab\ncd\r" both yield "ab". With neither CR nor LF, the same object is returned rather
     * than a copy, and truncateSequence relies on that identity.
     */
    public static final CharSequence extractFirstLineFromSequence(CharSequence inString)
    {
        final String s = inString.toString();
        
        // try to find a '\n'
        int lineEnd = s.indexOf('\n');
        
        if (lineEnd == -1)
        {
            // no '\n', try a '\r'; if neither is found, return the original string
            lineEnd = s.indexOf('\r');
            if (lineEnd == -1)
            {
                return inString;
            }
        }
        else
        {
            // Should get preceding '\r' for "\r\n" pairs
            int carriageReturnIndex = s.indexOf('\r');
            if (carriageReturnIndex != -1 && carriageReturnIndex < lineEnd)
            {
                lineEnd = carriageReturnIndex;
            }
        }
        
        return inString.subSequence(0,lineEnd);
    }

    /**
     * Produces a one-line String that fits inWidth and ends in an ellipsis whenever anything was
     * removed, including later lines. inString must not be null, and an inWidth narrower than the
     * ellipsis throws IllegalArgumentException.
     */
    public static final String makeDisplayString(String inString, int inWidth, Font inFont)
    {
        final int oldLength = inString.length();

        // sanity check - make sure there's room for the ellipsis
        final int ellipsis_wid = inFont.charWidth(ELLIPSIS);
        if (inWidth < ellipsis_wid)
        {
            throw new IllegalArgumentException("wid_avail < ellipsis_wid");
        }
        
        inString = extractFirstLine(inString);
        
        // The fit check below uses strict <, so text exactly as wide as inWidth goes on to
        // truncation. Its length comparison sends inputs that lost lines in extractFirstLine down
        // the ellipsis path.
        int newLength = inString.length();

        // check if the entire string will display
        if (newLength == oldLength && inFont.getWidth(inString) < inWidth)
        {
            // return it as it is
            return inString;
        }

        // The ellipsis width is subtracted here because NO_ELLIPSIS stops truncate from reserving
        // it. An empty first line skips truncation, so "\nfoo" comes out as "…".
        if (newLength > 0)
        {
            // truncate string to fit
            inString = truncate(inString,inWidth-ellipsis_wid,inFont,TRUNCATE_AT_END|TRUNCATE_NO_ELLIPSIS);
            newLength = inString.length();
        }

        // if it is truncated, add ellipsis
        if (oldLength != newLength)
        {
            // Any change in length, whether from dropped lines or from truncation, adds the
            // ellipsis.
            inString = ellipsize(inString);
        }

        return inString;
    }

    public static final int drawDisplayString(Pen p, int x, int y, String s, int wid_avail, Font font)
    {
        return drawDisplaySubstring(p,x,y,s,0,wid_avail,font);
    }

    /**
     * Draws s from offset onward at (x, y) and returns the horizontal space used, summed from the
     * Pen's drawText and drawChar results. A wid_avail narrower than the ellipsis throws
     * IllegalArgumentException.
     */
    public static final int drawDisplaySubstring(Pen p, int x, int y, String s, int offset, int wid_avail, Font font)
    {
        // sanity check - make sure there's room for the ellipsis
        final int ellipsis_wid = font.charWidth(ELLIPSIS);
        if (wid_avail < ellipsis_wid)
        {
            throw new IllegalArgumentException("wid_avail < ellipsis_wid");
        }

        // draw the whole text if it fits
        int len = s.length() - offset;
        if (font.getWidth(s,offset,len) < wid_avail)
        {
            return p.drawText(x,y,s,offset,len);
        }

        // fit is a character count measured from offset within the width left after the ellipsis.
        // Trailing spaces and tabs are then backed off so the ellipsis follows visible text.
        int fit = font.getFitLtoR(s,offset,wid_avail-ellipsis_wid);
        while (fit > 0)
        {
            final char c = s.charAt(fit+offset-1);
            if (c == '\t' || c == ' ')
            {
                --fit;
            }
            else
            {
                break;
            }
        }
        
        int used = p.drawText(x,y,s,offset,fit);
        // The ellipsis is drawn at x+used, right after the drawn prefix, and its width is added to
        // the total.
        used += p.drawChar(x+used,y,ELLIPSIS);
        
        return used;
    }

    /**
     * XORs each char with the fixed key string, cycling through the key by index, and keeps the
     * original char wherever the XOR would fall below ' '. For input with no chars below ' ',
     * applying obscure twice gives back the input: a char changed once is changed back, and a char
     * kept once is kept again.
     */
    public static final String obscure(String inString)
    {
        final String key = "3141592653589";
        final int string_len = inString.length();
        final StringBuffer obscure = new StringBuffer(string_len);
        final int key_len = key.length();

        for (int i=0;i<string_len;i++)
        {
            final char stringChar = inString.charAt(i);
            final char keyChar = key.charAt(i % key_len);

            final int ord = stringChar ^ keyChar;
            final char appendChar = ord < ' ' ? stringChar : (char)ord;
            obscure.append(appendChar);
        }
        
        return obscure.toString();
    }

    //=========================================================================
    //  Conversion Methods
    //=========================================================================
    
    public static final int[] toIntNextIndex(String inString, int offset)
    {
        // Parses an optional run of spaces, CR, LF and tabs, an optional '-', then decimal digits,
        // and returns {value, index just past the last digit}. With no digits the value is 0 and
        // the index stays at offset, not past the skipped whitespace. Example: "  -42x" from 0
        // gives {-42, 5}. '+' is not accepted, and values beyond the int range wrap as Java int
        // arithmetic does.
        int curChar;
        final int[] ret = new int[2];
        ret[0] = 0; /* the int value of the String */
        ret[1] = offset; /* the offset into the String */
        
        int multiplier = 1;
        int i = offset;
        final int length = inString.length();
        
        // keep skipping uninteresting characters, and set our offset
        for (;i < length; i++)
        {
            curChar = inString.charAt(i);
            if (curChar == ' '  || curChar == '\r' || 
                curChar == '\n' || curChar == '\t')
            {
                continue;
            }
            else
            {
                break;
            }
        }
        
        // if it's a negative number, make it negative
        if (i < length && inString.charAt(i) == '-')
        {
            multiplier = -1;
            i++;
        }
        
        for (; i < length; i++)
        {
            curChar = inString.charAt(i);
            if (curChar >= '0' && curChar <= '9')
            {
                ret[0] *= 10;
                ret[0] += curChar - '0';
                // ret[1] moves only when a digit is consumed, which is how callers find where the
                // number ended.
                ret[1] = i + 1;
            }
            else
            {
                break;
            }
        }
                
        ret[0] *= multiplier;
        
        return ret;
    }
    
    /**
     * Parses like toInt(String) but starting at offset; the end index is discarded.
     */
    public static final int toInt(String inString, int offset)
    {
        return toIntNextIndex(inString, offset)[0];
    }
            
    public static final int toInt(String inString)
    {
        return toIntNextIndex(inString, 0)[0];
    }
            
    /**
     * hexStringToBytes calls this int overload, since it passes an int. It tests ranges directly,
     * where the char overload searches LEGAL_HEX_CHARS.
     */
    public static final boolean isHexDigit(int inChar)
    {
        if (inChar >= '0' && inChar <= '9')
        {
            return true;
        }
        
        if (inChar >= 'a' && inChar <= 'f')
        {
            return true;
        }
        
        if (inChar >= 'A' && inChar <= 'F')
        {
            return true;
        }
    	
	return false;
    }

    /**
     * Uppercases only the first char and leaves the rest as they are; null and "" are returned
     * unchanged.
     */
    public static final String toSentenceCase(String inStr)
    {
        if (null == inStr || inStr.length() == 0)
        {
            return inStr;
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            sb.append(Character.toUpperCase(inStr.charAt(0)));
            sb.append(inStr.substring(1));
            return sb.toString();
        }
    }

    //=========================================================================
    //  Test Methods
    //=========================================================================
    
    public static final boolean isActivateChar(int inChar)
    {
        // True only for ACTIVATE_CHAR, a carriage return.
        return inChar == ACTIVATE_CHAR;
    }

    public static final boolean isEmpty(String inString)
    {
        // The cast is needed: without it the call would bind to this same String overload and
        // recurse until the stack overflows.
        return isEmpty((CharSequence)inString);
    }
    
    public static final boolean isEmpty(CharSequence inString)
    {
        if (inString == null) return true;
        if (inString.length() == 0) return true;
        
        return false;
    }

    /**
     * Space itself, every char below it and DEL count as not printable; chars above DEL, including
     * the other control codes, count as printable.
     */
    public static final boolean isPrintable(char c)
    {
        // c must be above space and must not be delete
        return c > ' ' && c != '\u007F';
    }

    public static final boolean isHexDigit(char c)
    {
        return LEGAL_HEX_CHARS.indexOf(c) != -1;
    }



    /**
     * Returns 0 for any char that is not a hex digit, the same as for '0', so callers must check
     * isHexDigit first when the difference matters.
     */
    public static final int hexCharToInt(char c)
    {
        if (c >= '0' && c <= '9')
        {
            return c - '0';
        }
        
        if (c >= 'a' && c <= 'f')
        {
            return (c - 'a') + 10;
        }
        
        if (c >= 'A' && c <= 'F')
        {
            return (c - 'A') + 10;
        }
    	
	return 0;
    }

    //=========================================================================
    //  Buffer conversion methods
    //=========================================================================

    public static final String bytesToHexString(byte[] data)
    {
        // Writes two uppercase digits per byte with no separators, so the result is exactly twice
        // the array length; a byte of -1 becomes "FF".
        final int len = data.length;
        
        // assumes two hex chars per byte (1:1 ratio)
        
        final StringBuffer hex = new StringBuffer(len * 2);
        
        for (int i=0; i<len; i++)
        {
            appendTwoUppercaseHexDigits(hex,data[i]);
        }
        
        return hex.toString();
    }
    
    /**
     * The array is sized from the raw length, whitespace included, so whitespace leaves zero bytes
     * at the end: "0A  FF" gives three bytes, the last one 0. Non-hex chars that are not
     * whitespace are skipped without error, and an odd final digit is dropped.
     */
    public static final byte[] hexStringToBytes(String hexString)
    {
        final int hlength = hexString.length();
        final byte[] data = new byte[(hlength/2)];
        
        if (data != null)
        {
           int count = 0, outCount = 0;
           int nyb = 0, value = 0;
           int hexChar;
           while (count < hlength)
           {
             hexChar = hexString.charAt(count++);
             if (!Character.isWhitespace((char)hexChar))
             {
               if (isHexDigit(hexChar))
               {
                 value *= 16;
                 // Letters have bit 64 set and digits do not, so a letter's value is its low four
                 // bits plus 9: 'a' is 0x61, giving 1+9 = 10, and 'F' is 0x46, giving 6+9 = 15.
                 // Digits map straight to their low four bits.
                 value += (hexChar & 64) == 64 ? (hexChar & 15) + 9 : (hexChar & 15);
                 // nyb counts the digits of the current pair; the second digit stores the byte and
                 // resets value.
                 if (nyb == 1)
                 {
                   data[outCount++] = (byte)value;
                   value = 0;
                   nyb = 0;
                 }
                 else
                 {
                    nyb++;
                 }
               }
             }
           }
        }
	
	return data;
    }

    //=========================================================================
    //  Localization Methods
    //=========================================================================

    public static final String getOrdinalNumberString(int inOrdinal)
    {
        // Picks one of four format resource ids from the number and fills in its decimal digits.
        // Negative input uses its absolute value. 4 to 20 share the default id; otherwise the last
        // digit decides, so 21 and 111 take the id chosen for 1, 112 the id for 2, and 0 the
        // default.
        int formatResource;
        if (inOrdinal < 0) // Cludge
        {
            inOrdinal = inOrdinal * -1;
        }

        final String numString = String.valueOf(inOrdinal);
        
        if (inOrdinal >= 4 && inOrdinal <= 20)
        {
            formatResource = -2063;
        }
        else
        {
            switch ((inOrdinal % 10))
            {
                default:
                    formatResource = -2063;
                    break;
                case 1:
                    formatResource = -2060;
                    break;
                case 2:
                    formatResource = -2061;
                    break;
                case 3:
                    formatResource = -2062;
                    break;
            }
        }
        
        return StringFormat.fromRsrc(formatResource, numString);
    }

    //=========================================================================
    //  String Manipulation Methods
    //=========================================================================
    
    public static final String stripLF(String inString)
    {
        // Removes every LF and keeps CR characters.
        return stripChar(inString,'\n');
    }
    
    /**
     * Removes every occurrence of inChar. Null input is logged through DEBUG and gives "", and
     * when nothing is removed the same String is returned rather than a copy.
     */
    public static final String stripChar(String inString, char inChar)
    {
        if (inString == null)
        {
            DEBUG.p("inString is NULL");
            return "";
        }
        
        final int length = inString.length();
        final char[] chars = new char[length];
        
        int newLength = 0;
        
        for (int i = 0; i < length; i++)
        {
            final char c = inString.charAt(i);
            if (c != inChar)
            {
                chars[newLength] = c;
                newLength++;
            }
        }
        
        if (length == newLength) return inString;
        return new String(chars,0,newLength);
    }
    
    /**
     * Rewrites every line break as CR LF: a CR not followed by LF gains an LF, an LF not preceded
     * by CR gains a CR, and existing CR LF pairs are copied as they are. The first pass counts the
     * chars to add so the array is allocated at its exact final size. Example: "a\nb\r" becomes
     * "a\r\nb\r\n". Null gives null.
     */
    public static final String toStringCRLF(String inputString)
    {
        if (inputString == null) return null;
        
        int numExtraChars = 0;
        int index = 0;

        final int inputStringLength = inputString.length();
        
        for (int i = 0; i < inputStringLength; i++)
        {
            final char c1 = inputString.charAt(i);
        
            if ('\r' == c1)
            {
                if (i == inputStringLength-1)
                {
                    numExtraChars++;
                }
                else
                {
                    final char c2 = inputString.charAt(i+1);                // peek at the following byte
                    if ('\n' != c2)
                    {
                        numExtraChars++;
                    }
                }
            }
            else if ('\n' == c1 && (i == 0 || '\r' != inputString.charAt(i-1)))
            {
                // An LF that follows a CR is not counted, because the second pass consumes it
                // together with that CR.
                numExtraChars++;
            }
        }
        
        final char[] chars = new char[inputStringLength+numExtraChars];      // max size
        
        for (int i = 0; i < inputStringLength; i++)
        {
            final char c1 = inputString.charAt(i);
            
            if ('\r' == c1)
            {
                chars[index++] = c1;
                
                if (i == inputStringLength-1)
                {
                    chars[index++] = '\n';
                }
                else
                {
                    final char c2 = inputString.charAt(i+1);                      // peek at the following byte
                    
                    if ('\n' == c2)
                    {
                        chars[index++] = c2;            // append the LF byte
                        // Skipping the LF here keeps the output the size counted in the first
                        // pass.
                        i++;                            // skip the LF byte
                    }
                    else
                    {
                        chars[index++] = '\n';          // if the following byte isn't LF, append LF
                    }
                }
            }
            else if ('\n' == c1)
            {
                chars[index++] = '\r';                  // add the CR byte
                chars[index++] = c1;                    // the LF byte
            }
            else
            {
                chars[index++] = c1;
            }
        }

        return new String(chars);                   // return the string
    }

    
    //=========================================================================
    //  String Comparison Methods
    //=========================================================================
    
    public static final boolean equalsHandleNulls(String a, String b)
    {
        // Two nulls are equal; a null and a non-null never are.
        return ((a==b) || (a!=null && b!=null && a.equals(b)));
    }
    
    /**
     * Case-insensitive prefix test through regionMatches, which returns false rather than throwing
     * when starts_with is longer than str. Neither argument may be null.
     */
    public static final boolean startsWithIgnoreCase(String str, String starts_with)
    {
        return str.regionMatches(true, 0, starts_with, 0, starts_with.length());
    }
    
    /**
     * Same test with the prefix compared at offset; an offset past the end yields false.
     */
    public static final boolean startsWithIgnoreCase(String str, int offset, String starts_with)
    {
        return str.regionMatches(true, offset, starts_with, 0, starts_with.length());
    }
    
    /**
     * Compares the last suffix.length() chars of full ignoring case; a suffix longer than full
     * gives false.
     */
    public static final boolean endsWithIgnoreCase(String full, String suffix)
    {
        final int fullLen = full.length();
        final int suffixLen = suffix.length();
        
        if (suffixLen > fullLen) return false;
        
        return full.regionMatches(true, fullLen-suffixLen, suffix, 0, suffixLen);
    }
    
    /**
     * Compares non-digit chars by raw char value, and compares digit runs met at the same place in
     * both strings by numeric value, so "abc2" sorts before "abc10". Returns -1, 0 or 1. Among
     * numbers of equal value, the one with more leading zeros sorts later, so "x007" follows "x7".
     * The first such difference decides as soon as its number compares equal.
     */
    public static final int compareNaturalOrder(String aStr, String bStr)
    {
        //
        // This routine will sort strings naturally, so that numbers
        // are placed in numerical order instead of ASCII order.
        // e.g., abc1, abc2, abc3, ... abc10, abc11, etc.
        //

        int ai,bi;
        int ret,zeroskip;
        int a,b;

        ret=0;

        ai=bi=0;
        zeroskip=0;

        int aLen = aStr.length();
        int bLen = bStr.length();

        while (ai<aLen || bi<bLen) {

            // Stops at the first pair where both chars are digits; a digit against a non-digit is
            // ordered by char value like any other pair.
            while (ai<aLen && bi<bLen) {

                char ac = aStr.charAt(ai);
                char bc = bStr.charAt(bi);

                if (Character.isDigit(ac) && Character.isDigit(bc)) {
                    break;
                }

                if (ac < bc) {
                    return -1;
                } else if (ac > bc) {
                    return 1;
                }

                ai++;
                bi++;

            }

            // Running out first makes a string the smaller, so "abc" sorts before both "abc1" and
            // "abcd".
            if (ai==aLen && bi==bLen) {
                return 0;
            } else if (ai==aLen) {
                return -1;
            } else if (bi==bLen) {
                return 1;
            }

            // this will skip leading zeros
            //
            // leading zeros only break ties: when the two numbers are equal,
            // the one with more leading zeros sorts after the other.
            // the variable zeroskip will contain the difference in the
            // number of leading zeros between the two strings

            while (aStr.charAt(ai)=='0' && ai<aLen-1) {

                // make sure the next char is a number
                if (Character.isDigit(aStr.charAt(ai+1))) {
                    // A zero is skipped only when a digit follows it, so a lone "0" stays to be
                    // compared as the number zero.
                    ai++; zeroskip++;
                } else {
                    break;
                }

            }

            while (bStr.charAt(bi)=='0' && bi<bLen-1) {

                if (Character.isDigit(bStr.charAt(bi+1))) {
                    bi++; zeroskip--;
                } else {
                    break;
                }

            }

            // now find the length of the two numbers

            a=ai; b=bi;

            // a and b move in step, so after this loop at most one side can still be on a digit,
            // and that side's number has more significant digits.
            while (
                a<aLen && 
                Character.isDigit(aStr.charAt(a)) &&
                b<bLen && 
                Character.isDigit(bStr.charAt(b)) ) {

                a++; b++;

            }

            // the number with more digits is the larger one, e.g.
            // 1072645 
            // 107264597

            if  ( a<aLen && Character.isDigit(aStr.charAt(a)) ) { 
                return 1; 
            } else if ( b<bLen && Character.isDigit(bStr.charAt(b)) ) { 
                return -1; 
            } else {

                // okay, compare the digits from left to right

                while (ai<a) {

                    // At equal lengths, comparing chars left to right matches numeric order: "15"
                    // against "17" is settled by '5' < '7'.
                    char ac = aStr.charAt(ai);
                    char bc = bStr.charAt(bi);

                    if (ac < bc) {
                        return -1;
                    } else if (ac > bc) {
                        return 1;
                    }

                    ai++; bi++;

                }

                // compare leading zeroes
                if (zeroskip>0) {
                    return 1;
                } else if (zeroskip<0) {
                    return -1;
                }

            }

        }

        // Reached when both strings are used up, either from the start or right after an equal
        // number; ret is never changed from 0.
        return ret;
    }

    /**
     * Orders strings like compareNaturalOrder, except that non-digit chars are folded before
     * comparing, so "File2" sorts before "file10". Digits are still compared as raw chars.
     */
    public static final int compareNaturalOrderIgnoreCase(String aStr, String bStr)
    {
        //
        // This routine will sort strings naturally, so that numbers
        // are placed in numerical order instead of ASCII order.
        // e.g., abc1, abc2, abc3, ... abc10, abc11, etc.
        //

        int ai,bi;
        int ret,zeroskip;
        int a,b;

        ret=0;

        ai=bi=0;
        zeroskip=0;

        int aLen = aStr.length();
        int bLen = bStr.length();

        while (ai<aLen || bi<bLen) {

            while (ai<aLen && bi<bLen) {

                char ac = aStr.charAt(ai);
                char bc = bStr.charAt(bi);

                if (Character.isDigit(ac) && Character.isDigit(bc)) {
                    break;
                }

                // Each char is uppercased and then lowercased, so both strings are compared in one
                // folded form.
                ac = Character.toLowerCase(Character.toUpperCase(ac));
                bc = Character.toLowerCase(Character.toUpperCase(bc));

                if (ac < bc) {
                    return -1;
                } else if (ac > bc) {
                    return 1;
                }

                ai++;
                bi++;

            }

            if (ai==aLen && bi==bLen) {
                return 0;
            } else if (ai==aLen) {
                return -1;
            } else if (bi==bLen) {
                return 1;
            }

            // this will skip leading zeros
            //
            // leading zeros only break ties: when the two numbers are equal,
            // the one with more leading zeros sorts after the other.
            // the variable zeroskip will contain the difference in the
            // number of leading zeros between the two strings

            while (aStr.charAt(ai)=='0' && ai<aLen-1) {

                // make sure the next char is a number
                if (Character.isDigit(aStr.charAt(ai+1))) {
                    ai++; zeroskip++;
                } else {
                    break;
                }

            }

            while (bStr.charAt(bi)=='0' && bi<bLen-1) {

                if (Character.isDigit(bStr.charAt(bi+1))) {
                    bi++; zeroskip--;
                } else {
                    break;
                }

            }

            // now find the length of the two numbers

            a=ai; b=bi;

            while (
                a<aLen && 
                Character.isDigit(aStr.charAt(a)) &&
                b<bLen && 
                Character.isDigit(bStr.charAt(b)) ) {

                a++; b++;

            }

            // the number with more digits is the larger one, e.g.
            // 1072645 
            // 107264597

            if  ( a<aLen && Character.isDigit(aStr.charAt(a)) ) { 
                return 1; 
            } else if ( b<bLen && Character.isDigit(bStr.charAt(b)) ) { 
                return -1; 
            } else {

                // okay, compare the digits from left to right

                while (ai<a) {

                    char ac = aStr.charAt(ai);
                    char bc = bStr.charAt(bi);

                    if (ac < bc) {
                        return -1;
                    } else if (ac > bc) {
                        return 1;
                    }

                    ai++; bi++;

                }

                // compare leading zeroes
                if (zeroskip>0) {
                    return 1;
                } else if (zeroskip<0) {
                    return -1;
                }

            }

        }

        return ret;
    }

    // a byte-array version of String.compareToIgnoreCase
    public static final int compareToIgnoreCase(
        byte[] bytes1, 
        int offset1, 
        int len1, 
        byte[] bytes2, 
        int offset2, 
        int len2)
    {
        // Compares two byte ranges holding UTF-8 text without building Strings. The result is
        // negative when the first range sorts first, positive when it sorts later, and 0 when the
        // ranges are equal after case folding.
        final int max1 = offset1+len1;
        final int max2 = offset2+len2;
        
        // OR-ing the six values gives a negative result if any one is negative, including an end
        // offset that overflowed int. This one test, plus the array-length checks, rejects every
        // bad range with IllegalArgumentException.
        if ((offset1 | len1 | max1 | offset2 | len2 | max2) >= 0 && max1 <= bytes1.length && max2 <= bytes2.length)
        {
            while (offset1 < max1 && offset2 < max2)
            {
                byte b1 = bytes1[offset1];
                byte b2 = bytes2[offset2];
                
                // Two non-negative bytes are single-byte ASCII, compared after folding A-Z to
                // lowercase by adding 32. So 'a' and 'A' compare equal, and 'c' against 'D' gives
                // 'c'-'d' = -1.
                if ((b1|b2) >= 0)
                {
                    if (b1 != b2)
                    {
                        if (b1 >= 'A' && b1 <= 'Z') b1 += 32;
                        if (b2 >= 'A' && b2 <= 'Z') b2 += 32;
                        
                        if (b1 != b2) return b1 - b2;
                    }
                    
                    offset1++;
                    offset2++;
                }
                else
                {
                    // Otherwise both positions are decoded. The code takes the low 16 bits of each
                    // result as the char and the bits above as the number of bytes to advance.
                    final int decode1 = ByteArray.decodeUtf8Char(bytes1,offset1,max1);
                    final int decode2 = ByteArray.decodeUtf8Char(bytes2,offset2,max2);
                    
                    char c1 = (char)decode1;
                    char c2 = (char)decode2;
                    
                    // Chars are compared as they are, then uppercased, then lowercased, and the
                    // difference of the last forms is returned if they still differ.
                    if (c1 != c2)
                    {
                        c1 = Character.toUpperCase(c1);
                        c2 = Character.toUpperCase(c2);
                        if (c1 != c2)
                        {
                            c1 = Character.toLowerCase(c1);
                            c2 = Character.toLowerCase(c2);
                            if (c1 != c2) return c1-c2;
                        }
                    }

                    offset1 += (decode1>>>16);
                    offset2 += (decode2>>>16);
                }
            }
            
            // When every compared char is equal, the range with bytes left is the greater.
            if (offset1 < max1) return 1;
            if (offset2 < max2) return -1;
            return 0;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
    
    // a byte-array/string version of String.compareToIgnoreCase
    public static final int compareToIgnoreCase(byte[] bytes, int offset, int len, String s)
    {
        // Compares bytes against s ignoring case, treating each byte as one char while the bytes
        // are 7-bit. A byte of 0x80 or above is negative and becomes a char above 0x7f, so the
        // whole range is then decoded with the platform default charset and
        // String.compareToIgnoreCase decides. The fast path returns -1, 0 or 1; the fallback can
        // return any signed int.
        final int sLen = s.length();
        final int iLimit = len < sLen ? len : sLen;
    
        for (int i=0; i<iLimit; i++)
        {
            char c1 = (char)bytes[i+offset];
            char c2 = s.charAt(i);

            // if c1 is not true 7-bit ascii, we have to fall back
            if (c1 > 0x7f)
            {
                final String s1 = new String(bytes,offset,len);
                return s1.compareToIgnoreCase(s);
            }
            
            // Only lowercase folding is applied on the fast path.
            c1 = Character.toLowerCase(c1);
            c2 = Character.toLowerCase(c2);
            
            if (c1 < c2)
            {
                return -1;
            }
            else if (c1 > c2)
            {
                return 1;
            }
        }
        
        // When the shared prefix is equal, the shorter side sorts first.
        if (len < sLen) return -1;
        if (len > sLen) return 1;
        return 0;
    }
    
    /**
     * Decodes with the platform default charset and interns the result, so equal contents return
     * the same String instance across calls.
     */
    public static final String internString(byte[] bytes, int offset, int length)
    {
        return (new String(bytes,offset,length)).intern();
    }

    //=========================================================================
    //  Width-Finding Methods
    //=========================================================================
    
    public static final int widestWidth(String[] inStrings, Font inFont)
    {
        // Returns the largest getWidth among the strings, or 0 for a null array, a null font or an
        // empty array.
        if (inStrings == null || inFont == null) return 0;
        
        int widest = 0;
        
        for (int i=0; i<inStrings.length; i++)
        {
            final int width = inFont.getWidth(inStrings[i]);
            if (width > widest) widest = width;
        }
        
        return widest;
    }

    //=========================================================================
    //  Trimming methods
    //=========================================================================
    
    public static final String trimWhitespace(String inString)
    {
        // Trims by Character.isWhitespace rather than by String.trim's rule of chars up to ' ', so
        // some Unicode spaces and control chars are treated differently. Returns "" when
        // everything is whitespace and the same String when nothing is trimmed; null is not
        // accepted.
        final int len = inString.length();
        int startAt = 0;
        int endAt = len;
    
        if (len == 0) return inString;
    
        while (startAt < endAt && Character.isWhitespace(inString.charAt(startAt)))
        {
            startAt++;
        }
    
        if (startAt == endAt) return "";
    
        while (endAt > startAt && Character.isWhitespace(inString.charAt(endAt-1)))
        {
            endAt--;
        }
    
        final int newLen = endAt-startAt;
        if (len == newLen) return inString;
        
        return inString.substring(startAt,endAt);
    }
    
    //=========================================================================
    //  Date and size presentation methods
    //=========================================================================
    
    public static final String makeDateString(int inDate)
    {
        // Fills the shared scratch date with today in the default time zone and passes on its
        // parts. The monitor on sDateNow stays held through the nested call, which takes
        // sDateThen, so the only nesting in this file takes sDateNow before sDateThen.
        synchronized (sDateNow)
        {
            final Date now = sDateNow;
            now.setTimeZone(TimeZone.getDefault());
            now.setToday();
            return makeDateString(inDate,now.getMonth(),now.getDay(),now.getYear(),now.getUnixTimeGMT());
        }
    }

    /**
     * Formats inDate, a time as taken by setUnixTimeGMT, against the given now. It uses the today
     * format when year, month and day match in the default zone. It uses the this-year format when
     * inDate is less than SECONDS_IN_YEAR before unix and its year is not after year. Anything
     * else, including a date in a later year, gets the previous-year format. inDate -1 gives "".
     */
    public static final String makeDateString(int inDate, int month, int day, int year, int unix)
    {
        if (inDate == -1) return "";
        // If any of the three formats is missing, all three are reloaded, so sTodayFormat is
        // refreshed here too.
        if (sTodayFormat == null || sThisYearFormat == null || sPrevYearFormat == null)
        {
            sTodayFormat = LocaleUtils.getShorterTimeFormat();
            sThisYearFormat = Strings.get(SystemStrings.ID_BROWSE_DATE_FORMAT_THIS_YEAR);
            sPrevYearFormat = Strings.get(SystemStrings.ID_BROWSE_DATE_FORMAT_PREV_YEAR);
        }
            
        final TimeZone tz = TimeZone.getDefault();
        
        synchronized (sDateThen)
        {
            // sDateThen is shared by every caller, so the lock is held until the formatted String
            // is built, because the DateFormat calls read it.
            final Date then = sDateThen;
            then.setTimeZone(tz);
            then.setUnixTimeGMT(inDate);
    
            // figure out how old the date is
            if (year == then.getYear()
                && month == then.getMonth()
                && day == then.getDay()
            )
            {
                // its today
                return DateFormat.withFormat(sTodayFormat,then);
            }
            else if (then.getUnixTimeGMT() > unix - SECONDS_IN_YEAR && then.getYear() <= year)
            {
                // its within a year
                return DateFormat.withFormat(sThisYearFormat,then);
            }
    
            // otherwise its over a year old
            return DateFormat.withFormat(sPrevYearFormat,then);
        }
    }
    
    /**
     * Measures the widest sample for each of the three date formats in this font and returns the
     * widest one; on a tie the earlier one is kept.
     */
    public static final String widestDateString(Font font)
    {
        String widest = DateFormat.widestWithFormat(LocaleUtils.getShorterTimeFormat(),font);
        int max = font.getWidth(widest);

        String s = DateFormat.widestFromRsrc(SystemStrings.ID_BROWSE_DATE_FORMAT_THIS_YEAR,font);
        int w = font.getWidth(s);
        if (w > max)
        {
            max = w;
            widest = s;
        }

        s = DateFormat.widestFromRsrc(SystemStrings.ID_BROWSE_DATE_FORMAT_PREV_YEAR,font);
        w = font.getWidth(s);
        if (w > max)
        {
            max = w;
            widest = s;
        }

        return widest;
    }
    
    public static final String makeSizeString(int inNumBytes)
    {
        return makeSizeString((long)inNumBytes);
    }

    /**
     * A zero size with no minimum unit formats as "".
     */
    public static final String makeSizeString(long inNumBytes)
    {
        return makeSizeString(inNumBytes,NONE);
    }

    public static final String makeSizeString(int inNumBytes, int minDivisor)
    {
        return makeSizeString((long)inNumBytes,minDivisor);
    }

    /**
     * Formats a byte count as whole or one-decimal kilobytes, megabytes or gigabytes. A minDivisor
     * of MEGABYTE or GIGABYTE forces at least that unit, while NONE or KILOBYTE let the size
     * choose. Zero with NONE gives "", while zero with any other minDivisor goes on to format as
     * 0.
     */
    public static final String makeSizeString(long inNumBytes, final int minDivisor)
    {
        if (inNumBytes == 0 && minDivisor == NONE) return "";
        
        long sign;
        if (inNumBytes < 0)
        {
            sign = -1;
            inNumBytes = -inNumBytes;
        }
        else
        {
            sign = 1;
        }
        long divisor, divisorOverTen;
        // Sizes below the POINT_NINE_FIVE thresholds stay in the smaller unit, so without a
        // minimum unit anything under 996147 bytes is shown in kilobytes. That includes counts
        // below 1024: 500 bytes gives base 0 and tenth 500/102 = 4.
        if (inNumBytes < POINT_NINE_FIVE_GIGABYTES && minDivisor != GIGABYTE)
        {
            if (inNumBytes < POINT_NINE_FIVE_MEGABYTES && minDivisor != MEGABYTE)
            {
                divisor = KILOBYTE;
                divisorOverTen = KILOBYTE_OVER_TEN;
            }
            else
            {
                divisor = MEGABYTE;
                divisorOverTen = MEGABYTE_OVER_TEN;
            }
        }
        else
        {
            divisor = GIGABYTE;
            divisorOverTen = GIGABYTE_OVER_TEN;
        }
        
        // The tenth digit is the remainder divided by a tenth of the unit, truncated. Example:
        // 1500000 bytes in megabytes gives base 1 and remainder 451424, and 451424/104857 = 4, so
        // 1 and 4 fill the decimal megabyte format.
        final long dot = (inNumBytes % divisor);
        long base = inNumBytes - dot;

        long dot2 = dot / divisorOverTen;
        base /= divisor;

        // A remainder near the next whole unit can give a tenth of 10, which is carried into base.
        // Example: 2047 bytes leaves remainder 1023, and 1023/102 = 10, so base 1 becomes 2 with
        // tenth 0 and the whole-kilobyte format is used.
        if (dot2 >= 10)
        {
            base++;
            dot2 -= 10;
        }
        // The sign is restored only on base, after the rounding above worked on the magnitude, so
        // -2048 formats as -2.
        if (sign < 0) base = -base;
        
        // All seven formats load together, keyed on the first one being null.
        if (sKilobyteFormat == null)
        {
            sKilobyteFormat = Strings.get(SystemStrings.ID_KILOBYTES);
            sDecimalKilobyteFormat = Strings.get(SystemStrings.ID_DECIMAL_KILOBYTES);
            sMegabyteFormat = Strings.get(SystemStrings.ID_MEGABYTES);
            sDecimalMegabyteFormat = Strings.get(SystemStrings.ID_DECIMAL_MEGABYTES);
            sGigabyteFormat = Strings.get(SystemStrings.ID_GIGABYTES);
            sDecimalGigabyteFormat = Strings.get(SystemStrings.ID_DECIMAL_GIGABYTES);
            sByteFormat = Strings.get(SystemStrings.ID_BYTES_FMT);
        }

        final String byteString;
        switch ((int)divisor)
        {
            case KILOBYTE:
                
                // A tenth is shown only below 100 units and only when it is non-zero, so 150.3
                // reads as 150 and 2.0 as 2.
                if (base < 100 && dot2 != 0)
                {
                    byteString = StringFormat.withFormat(sDecimalKilobyteFormat,String.valueOf(base),String.valueOf(dot2));
                }
                else
                {
                    byteString = StringFormat.withFormat(sKilobyteFormat,String.valueOf(base));
                }
                
                break;
                
            case MEGABYTE:

                if (base < 100 && dot2 != 0)
                {
                    byteString = StringFormat.withFormat(sDecimalMegabyteFormat,String.valueOf(base),String.valueOf(dot2));
                }
                else
                {
                    byteString = StringFormat.withFormat(String.valueOf(sMegabyteFormat),String.valueOf(base));
                }

                break;
                
            case GIGABYTE:

                if (base < 100 && dot2 != 0)
                {
                    byteString = StringFormat.withFormat(sDecimalGigabyteFormat,String.valueOf(base),String.valueOf(dot2));
                }
                else
                {
                    byteString = StringFormat.withFormat(sGigabyteFormat,String.valueOf(base));
                }

                break;

            default:
                
                byteString = StringFormat.withFormat(sByteFormat,String.valueOf(base));
        }

        return byteString;
    }

    /**
     * Returns the run of letters, digits, '@' and '-' (apostrophes
     * allowed inside) that ends at the given point.
     *
     * @param text is the text
     *
     * @param point is the index into the text
     */
    public static final String getLastAutoTextWordBefore(CharSequence text, int point)
    {
        // ok marks the earliest included index. Apostrophes are crossed without moving it, so they
        // can sit inside the word but never at its start. Example: in "say 'don't" with point at
        // the end, the result is "don't". Point 0, or a separator right before point, gives "".
        int ok = point;

        i: for (int i=point; i > 0; i--)
        {
            final char c = text.charAt(i-1);

            if (Character.isLetterOrDigit(c))
            {
                ok = i-1;
            }
            else
            {
                switch (c)
                {
                    case '@':
                    case '-':
                        ok = i-1;
                        break;
                        
                    case '\'':
                        break;

                    default:
                        
                        break i;
                }
            }
        }

        return substring(text,ok,point);
    }

    /**
     * Returns the position at which the word that includes
     * the specified point begins.
     *
     * @param text is the text
     *
     * @param point is the index into the text
     */
    public static final int startOfWord(CharSequence text,
                                int point)
    {
        // skip whitespace backward

        for (; point > 0; point--)
        {
            // The backward skip crosses spaces and tabs but stops at CR or LF, so it never passes
            // over a line break.
            final char c = text.charAt(point-1);

            if (! Character.isWhitespace(c)  
                   || c == '\r' || c == '\n')
            {
                break;
            }
        }

        if (point > 0)
        {
            char c = text.charAt(point-1);

            // An uppercase run keeps an apostrophe only when an uppercase letter comes right
            // before it.
            if (Character.isUpperCase(c))
            {
                for (; point > 0; point--)
                {
                    c = text.charAt(point-1);

                    if (!Character.isUpperCase(c) &&
                        (c != '\'' && c != '\u2019' ||
                         (point-1 <= 0 ||
                          !Character.isUpperCase(text.charAt(point-2)))))
                    {
                        break;
                    }
                }
            }
            else if (Character.isLowerCase(c))
            {
                // A lowercase run keeps an apostrophe that has a letter before it, so "don't" is
                // taken whole. The next loop then adds any uppercase letters in front: in "fooBar"
                // with point at the end, the result is 3, the start of "Bar".
                for (; point > 0; point--)
                {
                    c = text.charAt(point-1);

                    if (! Character.isLowerCase(c) &&
                        (c != '\'' && c != '\u2019' ||
                         (point-1<=0 ||
                          !Character.isLetter(text.charAt(point-2)))))
                    {
                        break;
                    }
                }

                // see if we have to go backwards
                for (; point > 0; point--)
                {
                    c = text.charAt(point-1);

                    if (!Character.isUpperCase(c) &&
                        (c != '\'' && c != '\u2019' ||
                         (point-1 <= 0 ||
                          !Character.isUpperCase(text.charAt(point-2)))))
                    {
                        break;
                    }
                }
            }
            else    // all other scenarios
            {
                // Any other char starts a run of chars sharing its Character.getType. Point is
                // decremented first because the char before it matches by definition. Example: in
                // "x = 12" with point 6, the digits give 4.
                final int t = Character.getType(c);
                for (point--; point > 0 && Character.getType(text.charAt(point-1)) == t; point--)
                {
                }
            }
        }

        return point;
    }

    /**
     * Returns the position at which the word that includes
     * the specified point ends.
     *
     * @param text is the text
     *
     * @param point is the index into the text
     */
    public static final int endOfWord(CharSequence text,
                                  int point)
    {
        // skip whitespace forward

        final int len = text.length();

        // Skips spaces and tabs forward but stops at CR or LF. A line break then falls to the
        // getType branch, so a "\r\n" pair, both of type CONTROL, is passed over together.
        for (; point < len; point++)
        {
            final char c = text.charAt(point);

            if (! Character.isWhitespace(c)
                   || c == '\r' || c == '\n')
            {
                break;
            }
        }

        if (point < len)
        {
            char c = text.charAt(point);

            // An uppercase start takes an uppercase run and then a lowercase run, so "Hello" and
            // "HTTPServer" are each taken whole. An apostrophe is kept in the first run when a
            // letter follows it, and in the second run when a lowercase letter follows it.
            if (Character.isUpperCase(c))
            {
                // skip letters that are upper case

                for (; point < len; point++)
                {
                    c = text.charAt(point);

                    if (! Character.isUpperCase(c) &&
                        (c != '\'' && c != '\u2019' ||
                         (point+1 >= len ||
                          !Character.isLetter(text.charAt(point+1)))))
                    {
                        break;
                    }
                }

                // skip letters that are lower case

                for (; point < len; point++)
                {
                    c = text.charAt(point);

                    if (! Character.isLowerCase(c) &&
                        (c != '\'' && c != '\u2019' ||
                         (point+1>= len ||
                          !Character.isLowerCase(text.charAt(point+1)))))
                    {
                        break;
                    }
                }
            }
            else if (Character.isLowerCase(c))
            {
                // skip letters that are lower case

                for (; point < len; point++)
                {
                    c = text.charAt(point);

                    if (! Character.isLowerCase(c) &&
                        (c != '\'' && c != '\u2019' ||
                         (point+1 >= len ||
                          !Character.isLowerCase(text.charAt(point+1)))))
                    {
                        break;
                    }
                }
            }
            else    // all other scenarios
            {
                // Same run-of-one-type rule as in startOfWord, going forward.
                final int t = Character.getType(c);
                for (point++; point < len && Character.getType(text.charAt(point)) == t; point++)
                {
                }
            }
        }

        return point;
    }

    //========================================================================
    //  Helper Methods
    //========================================================================

    private static final void appendTwoUppercaseHexDigits(StringBuffer sb, int value)
    {
        // Masks each nibble after the shift, so negative bytes, which are sign-extended to int,
        // still give two digits. A nibble of 12 becomes 12 + 'A' - 10 = 'C'.
        int dig = (value >> 4) &  0xF;
        sb.append((char) (dig + (dig < 10 ? '0' : 'A' - 10)));
        dig = value & 0xF;
        sb.append((char) (dig + (dig < 10 ? '0' : 'A' - 10)));
    }

    // convert line endings to CRLF in the string
    public static final String toCRLF(CharSequence text)
    {
        // Unlike toStringCRLF, this also treats "\n\r" as a single break, so "a\n\rb" becomes
        // "a\r\nb" here but "a\r\n\r\nb" there. The first pass sizes the array exactly, using the
        // same pair rules as the copying pass.
        int len = 0;
        final int textlen = text.length();
        for (int i=0; i < textlen; i++)
        {
            char c = text.charAt(i);

            if (c == '\r')
            {
                len += 2;
                if (i+1 < textlen)
                {
                    char d = text.charAt(i+1);
                    if (d == '\n') i++;
                }
            }
            else if (c == '\n')
            {
                len += 2;
                if (i+1 < textlen)
                {
                    char d = text.charAt(i+1);
                    if (d == '\r') i++;
                }
            }
            else
            {
                len += 1;
            }
        }

        final char[] out = new char[len];
        int x = 0;
        for (int i=0; i < textlen; i++)
        {
            char c = text.charAt(i);

            if (c == '\r')
            {
                out[x++] = '\r';
                out[x++] = '\n';

                if (i+1 < textlen)
                {
                    char d = text.charAt(i+1);
                    if (d == '\n') i++;
                }
            }
            else if (c == '\n')
            {
                out[x++] = '\r';
                out[x++] = '\n';

                if (i+1 < textlen)
                {
                    char d = text.charAt(i+1);
                    if (d == '\r') i++;
                }
            }
            else
            {
                out[x++] = c;
            }
        }

        return new String(out);
    }

    // returns a String or a SpannedString, depending on the type of text
    public static final CharSequence stringOrSpannedString(CharSequence s)
    {
        // Narrows any CharSequence to a String or SpannedString. Those two come back unchanged,
        // other Spanned text is copied into a new SpannedString to keep its spans, and everything
        // else goes through toString. Null gives null.
        if (s == null) return null;

        if (s instanceof String) return s;
        if (s instanceof SpannedString) return s;
        if (s instanceof Spanned) return new SpannedString(s);

        return s.toString();
    }

    // substring for any CharSequence, including types without substring methods

    public static final String substring(CharSequence s,
                                         int start, int end)
    {
       // Uses the type's own substring where one exists; any other type is copied char by char
       // into a new String through getChars.
       if (s instanceof String)
       {
           return ((String)s).substring(start,end);
       }

       if (s instanceof StringWrapper) {
           return ((StringWrapper)s).toString().substring(start,end);
       }

       if (s instanceof StringBuffer)
       {
           return ((StringBuffer)s).substring(start,end);
       }

       char[] v = new char[end-start];
       StringUtils.getChars(s,start, end, v, 0);
       return new String(v);
    }

    // getChars for any CharSequence, including types without getChars methods

    public static final void getChars(CharSequence s,
                                      int start, int end,
                                      char[] dest, int destoff)
    {
       // Copies chars start to end-1 into dest from destoff, using a bulk getChars when the type
       // offers one and charAt otherwise.
       if (s instanceof String) {
           ((String)s).toString().getChars(start, end, dest, destoff);
           return;
       }

       if (s instanceof StringWrapper) {
           ((StringWrapper)s).toString().getChars(start, end, dest, destoff);
           return;
       }

       if (s instanceof StringBuffer) {
           ((StringBuffer)s).getChars(start, end, dest, destoff);
           return;
       }

       if (s instanceof GetChars) {
           ((GetChars)s).getChars(start, end, dest, destoff);
           return;
       }

       for (int i=start; i<end; i++) {
           dest[destoff + i - start] = s.charAt(i);
       }
    }
    
    //=========================================================================
    //  Private Data
    //=========================================================================

    static String sKilobyteFormat = null;
    /**
     * Size format strings, loaded together by makeSizeString when first needed and kept from then
     * on.
     */
    static String sDecimalKilobyteFormat = null;
    static String sMegabyteFormat = null;
    static String sDecimalMegabyteFormat = null;
    static String sGigabyteFormat = null;
    static String sDecimalGigabyteFormat = null;
    static String sByteFormat = null;
    
    // Scratch dates, set before every use: made without reading the clock, which class loading
    // may precede (Boot loads bundles, and so settings, before the hardware is installed).
    static Date sDateNow = new Date(0);
    static Date sDateThen = new Date(0);
    /**
     * Date formats. makeDateString loads all three when any is null, and timeFormatChanged
     * replaces only the first.
     */
    static String sTodayFormat = null;
    static String sThisYearFormat = null;
    static String sPrevYearFormat = null;

    //=========================================================================
    //  Public Data
    //=========================================================================
    
    public static final int TRUNCATE_AT_END = 0x00000002;
    /**
     * truncateSequence never tests this bit; front truncation follows from leaving out
     * TRUNCATE_AT_END.
     */
    public static final int TRUNCATE_AT_FRONT = 0x00000004;
    /**
     * Leaves the ellipsis off and also stops truncateSequence from reserving its width.
     */
    public static final int TRUNCATE_NO_ELLIPSIS = 0x00000008;
    /**
     * Fits the whole text instead of only its first line.
     */
    public static final int TRUNCATE_IGNORE_NEWLINES = 0x00000010;

    /**
     * A single char, so its width comes from one charWidth call and it is drawn with one drawChar.
     */
    public static final char ELLIPSIS = '\u2026';
    public static final char ACTIVATE_CHAR = '\r';

    /**
     * Used only by the char overload of isHexDigit.
     */
    static final String LEGAL_HEX_CHARS = "0123456789abcdefABCDEF";

    /**
     * 365 days of 86400 seconds, used by makeDateString as the window for the this-year format,
     * with no leap-day allowance.
     */
    static final int SECONDS_IN_YEAR = 31536000;

    /**
     * Means "no minimum unit" to makeSizeString, which is also the only case where a zero size
     * gives "".
     */
    public static final int NONE = 0;
    public static final int KILOBYTE = 1024;
    /**
     * Tenth-of-unit divisors. The tenth digit is remainder / this value, which can reach 10 near a
     * unit boundary and is then carried into the whole part.
     */
    static final int KILOBYTE_OVER_TEN = 102;
    public static final int MEGABYTE = 1024*1024;
    static final int MEGABYTE_OVER_TEN = 104857;
    /**
     * Thresholds for moving up to megabytes and gigabytes, each checked with < in makeSizeString.
     */
    static final int POINT_NINE_FIVE_MEGABYTES = 996147;
    public static final int GIGABYTE = 1024*1024*1024;
    static final int GIGABYTE_OVER_TEN = 107374182;
    static final int POINT_NINE_FIVE_GIGABYTES = 1020054733;
};
