package danger.telephony;

import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.text.span.DrawnSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreakerArguments;
import danger.util.StringUtils;

/**
 * This class contains various functions to format and process phone numbers.
 */
public class PhoneNumber
{
    /**
     * Set the phone number.
     */
    public void setNumber( String number )
    {
        // An unchanged number keeps the cached formatted and canonical values.
        if ( mOriginalNumber == null ? number == null : mOriginalNumber.equals( number ) )
            return;

        mOriginalNumber = number;

        // toss our cached values
        mFormattedNumber = null;
        // Cleared so the getters recompute from the new number.
        mCanonicalNumber = null;
    }

    /**
     * Return a formatted version of the phone number, for display to a user.
     */
    public String getFormattedNumber()
    {
        // Formats as a static number, so a 7-character number gains the local area code and one
        // under 5 characters is left as is.
        if (mFormattedNumber == null) {
            mFormattedNumber = formatPhoneNumber( mOriginalNumber, true );
        }
        return mFormattedNumber;
    }

    /**
     * Return a version of the phone number that is appropriate for dialing.
     */
    public String getCanonicalNumber()
    {
        // use the cached value, if any
        if ( ! StringUtils.isEmpty(mCanonicalNumber) )
            return mCanonicalNumber;

        // if the original version is null or empty, we have no number at all
        if ( StringUtils.isEmpty(mOriginalNumber) )
            return null;

        // apply all the rules
        if ( StringUtils.isEmpty(mFormattedNumber) )
            mCanonicalNumber = mOriginalNumber;   // no formatted number yet, use the original number
        else
            mCanonicalNumber = mFormattedNumber;  // use the formatted number

        // Filtering runs first so the prefix and length checks below see dial characters only: "+1
        // (415) 555-0100" becomes "+14155550100", then "4155550100". A formatted value may already
        // carry the local area code.
        mCanonicalNumber = filterStringForDial( mCanonicalNumber );  // strip out illegal stuff
        mCanonicalNumber = stripUSPrefix( mCanonicalNumber );        // remove the leading US country prefix, if any
        mCanonicalNumber = addLocalAreaCode( mCanonicalNumber );     // if there's no area code, use our local area code (rare)

        return mCanonicalNumber;
    }

    /**
     * Return whether this phone number matches another.
     */
    public boolean matches( PhoneNumber other )
    {
        // Both sides are compared by suffix, so numbers with and without an area code or country
        // prefix can match; a missing number never matches.
        String myNum = getCanonicalNumber();
        String otherNum = other.getCanonicalNumber();
        if ( compareStrippedPhoneNumbers( myNum, otherNum ) )
            return true;
        return false;
    }

    static final int MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH = 5;
    static final int LENGTH_AREA_CODE = 3;
    static final int LENGTH_LOCAL_NUMBER = 7;

    // keypad digit for each letter A..Z
    private static final String
        MAP_CHAR_TO_KEY = "22233344455566677778889999";

    private static final String
    filterStringForDial( String dialString )
    {
        // The post-dial part is dropped: "5550100,123" gives "5550100". Letters become keypad
        // digits and punctuation is removed.
        return filterStringForDial( dialString, false );
    }

    private static final String
    filterStringLeaveLetters( String dialString )
    {
        if ( dialString == null )
            return null;

        int
            strlen = dialString.length();

        StringBuffer
            ret = new StringBuffer( strlen );

        int
            i;

        char
            aChar;

        // Keeps digits, '+', '#', '*', post-dial separators and letters, upper-casing lower-case
        // ones (subtracting 32 maps 'a' to 'A'). Everything else, NUL included, is dropped.
        for ( i = 0; i < strlen; i ++ )
        {
            aChar = dialString.charAt( i );

            if ( aChar == '+' )
                ret.append( aChar );
            else if ( aChar == 0 )
                continue;
            else if ( ( aChar >= '0' && aChar <= '9' ) || ( aChar == '#' ) || ( aChar == '*' ) || isPostDialSeparator( aChar ) )
                ret.append( aChar );
            else if ( aChar >= 'a' && aChar <= 'z' )
                ret.append( (char)( aChar - 32 ) );
            else if ( aChar >= 'A' && aChar <= 'Z' )
                ret.append( aChar );
        }

        return ret.toString();
    }

    private static final String
    filterStringForDial( String dialString, boolean leavePostdial )
    {
        if ( dialString == null )
            return null;

        int
            strlen = dialString.length();

        char[]
            out = new char[ strlen ];

        int
            outp = 0;

        int
            i;

        char
            aChar;

        for ( i = 0; i < strlen; i ++ )
        {
            aChar = dialString.charAt( i );

            if ( aChar == '+' )
                out[ outp ++ ] = aChar;
            else if ( isPostDialSeparator( aChar ) )
            {
                if ( leavePostdial )
                    out[ outp ++ ] = aChar;
                else
                    break;
            }
            else if ( aChar == 0 )
                continue;
            else
            {
                // Letters map to keypad digits. Anything convertCharToNumber rejects, such as a
                // space, '-' or '(', comes back as 0 and is dropped.
                aChar = convertCharToNumber( aChar );
                if ( aChar != 0 )
                    out[ outp ++ ] = aChar;
            }
        }

        return new String( out, 0, outp );
    }

    private static final boolean
    isPostDialSeparator( char c )
    {
        return ( ( c == ',' ) || ( c == ';' ) || ( c == '?' ) );
    }

    private static final char
    convertCharToNumber( char c )
    {
        // Indexed by letter offset into MAP_CHAR_TO_KEY: 'S' is offset 18, giving '7'.
        if ( c >= 'a' && c <= 'z' )
            return MAP_CHAR_TO_KEY.charAt( c - 'a' );
        else if ( c >= 'A' && c <= 'Z' )
            return MAP_CHAR_TO_KEY.charAt( c - 'A' );
        else if ( ( ( c >= '0' ) && ( c <= '9' ) ) || ( c == '#' ) || ( c == '*' ) || ( c == '+' ) )
            return c;

        return 0;
    }

    private static final boolean
    compareStrippedPhoneNumbers( String strippedA, String strippedB )
    {
        boolean
            matched;

        if ( StringUtils.isEmpty(strippedA) || StringUtils.isEmpty(strippedB) )
            return false;

        matched = false;

        // A suffix match needs the shorter number to have at least 5 characters, or both to be the
        // same length: "4155550100" matches "5550100", but "0100" matches nothing longer.
        if ( strippedA.endsWith( strippedB ) && ( strippedB.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH ||
                                                  strippedB.length() == strippedA.length() ) )
        {
            matched = true;
        }

        if ( ! matched &&
             ( strippedB.endsWith( strippedA ) && ( strippedA.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH ||
                                                    strippedB.length() == strippedA.length() ) ) )
        {
            matched = true;
        }

        // Extra checks to match a number stored with a leading '+' country code against
        // one with a leading '0', comparing the rest of the shorter number against the
        // tail of the longer one.

        if (strippedA.length() > 0 && strippedB.length() > 0) {
            // Example: "0201234567" matches "+44201234567" because "201234567", the short number
            // without its '0', equals the last 9 characters of the long one.
            if ( ! matched &&
                 ( ( strippedA.charAt( 0 ) == '0' ) &&
                   ( strippedB.charAt( 0 ) == '+' ) &&
                   ( strippedB.length() > strippedA.length() ) &&
                   ( strippedA.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH ) &&
                   ( strippedB.regionMatches( false, strippedB.length() - strippedA.length() + 1, strippedA, 1, strippedA.length() - 1 ) ) ) )
            {
                matched = true;
            }

            if ( ! matched &&
                 ( ( strippedB.charAt( 0 ) == '0' ) &&
                   ( strippedA.charAt( 0 ) == '+' ) &&
                   ( strippedA.length() > strippedB.length() ) &&
                   ( strippedB.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH ) &&
                   ( strippedA.regionMatches( false, strippedA.length() - strippedB.length() + 1, strippedB, 1, strippedB.length() - 1 ) ) ) )
            {
                matched = true;
            }
        }

        return matched;
    }

    //----------------------- formatter

    /**
     * Return a formatted number (no special characters, special tricksy spacing and punctuation added).
     */
    public static String
    formatPhoneNumber( String phoneNumberToFormat )
    {
        return formatPhoneNumber( phoneNumberToFormat, false );
    }

    /**
     * Return a formatted number (no special characters, special tricksy spacing and punctuation added).
     * isStatic is true for raw telephone numbers not associated with a name.
     */
    public static String
    formatPhoneNumber( String phoneNumberToFormat, boolean isStatic )
    {
        if ( phoneNumberToFormat == null )
            return "";      // it's easier to return the empty string for these cases in the UI

        // When inactive, the input comes back unfiltered.
        if ( !isFormatterActive() )
            return phoneNumberToFormat;

        // short numbers (which are probably expressions of time, or something else) will never match
        if ( isStatic && phoneNumberToFormat.length() < 5 )
            return phoneNumberToFormat;

        // clean it up
        String
            number = filterStringLeaveLetters( phoneNumberToFormat );

        // if it's a static reference with no area code, set our local area code
        if ( isStatic )
            number = addLocalAreaCode( number );

        // loop thru the list, and try to find a match (partial match is okay)
        String[]
            list = sFormatTable;
        // The first match wins, so specific entries must come before general ones, such as
        // "011-20-x=" before "011-xxx-x=".
        for ( int i = 0; i < list.length; i ++ )
        {
            if ( matchNumberToPattern( number, list[ i ] ) )
                return formatNumberToPattern( number, list[ i ] );
        }

        // return the number
        return number;
    }

    /**
     * Return whether the phone number formatter is active and will correctly format phone numbers.
     */
    public static boolean
    isFormatterActive()
    {
        // The simulator always formats, whatever the locale.
        if ( Config.SIMULATOR() )
            return true;

        String country = Settings.getLocale().getCountry();
        boolean active = ( ( country.equals( "US" ) ) || ( country.equals( "CA" ) ) );
        return active;
    }

    /*
      Return whether the specified number matches the specified pattern.
    */

    private static final boolean
    matchNumberToPattern( String number, String format )
    {
        // Pattern grammar: '-' marks a dash position and matches nothing, '=' accepts any
        // remaining suffix, 'x' matches any character except '+', and anything else must match
        // exactly. A number that runs out first still matches, so partial input formats while
        // typed: "415555" matches "xxx-xxxx", while "4155550100" is too long for it but matches
        // "xxx-xxx-xxxx=". An empty number never matches.
        boolean ret = false;
        int n = 0, f = 0;
        int nCount = number.length();
        int fCount = format.length();

        while ( n < nCount && f < fCount ) {
            char fc = format.charAt( f );

            if ( fc == '-' ) {
                // doesn't have to match
                f++;
                continue;
            }
            if ( fc == '=' ) {
                // match any suffix
                ret = true;
                break;
            }

            char nc = number.charAt( n );

            if ( fc == 'x' && nc != '+' ) {
                // matches a digit
                ret = true;
                f++;
                n++;
                continue;
            }

            if ( fc != nc ) {
                // mismatch
                ret = false;
                break;
            }

            // it's a match
            ret = true;
            f++;
            n++;
        }

        if ( ret && f == fCount && n != nCount ) {
            // number is too long for pattern
            ret = false;
        }

        return ret;
    }

    private static final String
    formatNumberToPattern( String number, String format )
    {
        // Each '-' in the pattern becomes a dash unless both neighbours are letters, and every
        // other pattern character, '=' included, copies one number character. Example:
        // "4155550100" with "xxx-xxx-xxxx=" gives "415-555-0100", and "4155" with "xxx-xxxx" gives
        // "415-5".
        int nCount = number.length();
        int fCount = format.length();

        StringBuffer buffer = new StringBuffer( nCount + 4 );

        int n = 0, f = 0;

        while ( n < nCount && f < fCount ) {
            char nc = number.charAt( n );

            if ( format.charAt( f ) == '-' ) {
                // insert a dash for each dash in the pattern,
                // except between two letters.

                f++;

                if ( n != 0 && Character.isLetter( number.charAt( n-1 ) ) && Character.isLetter( nc ) )
                    ;
                else
                    buffer.append( '-' );

                continue;
            }

            buffer.append( nc );
            n++;
            f++;
        }

        // glue on any left over digits after
        // a pattern finished
        for ( ; n < nCount; n ++ )
            buffer.append( number.charAt( n ) );

        return buffer.toString();
    }

    //---------------- Local Area Code

    private static String
        sLocalAreaCode;

    private static final String
    getLocalAreaCode()
    {
        // Only a non-empty code is cached, so for other locales or an unknown number the phone
        // interface is queried on every call.
        if ( ! StringUtils.isEmpty(sLocalAreaCode) )
            return sLocalAreaCode;

        // if we don't have an area code, set it
        String localNumber = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
        sLocalAreaCode = "";
        String country = Settings.getLocale().getCountry();

        if ( Config.SIMULATOR() )
            localNumber = "15555550100";

        if ( ( country.equals( "US" ) ) || ( country.equals( "CA" ) ) )
        {
            // Needs at least 10 characters: "14155550100" and "4155550100" both give "415", and a
            // leading '0' or '+' gives no code.
            if ( ! StringUtils.isEmpty(localNumber) && localNumber.length() >= 10 )
            {
                // the area code follows an optional leading '1'
                char firstChar = localNumber.charAt( 0 );
                if ( firstChar == '1' )
                    sLocalAreaCode = localNumber.substring( 1, 1 + PhoneNumber.LENGTH_AREA_CODE );
                else if ( firstChar == '0' || firstChar == '+' )
                {
                    // no local area code for these
                }
                else
                    sLocalAreaCode = localNumber.substring( 0, PhoneNumber.LENGTH_AREA_CODE );
            }
        }

        return sLocalAreaCode;
    }

    private final String
    stripUSPrefix( String number )
    {
        int length = number.length();

        // Drops a leading '1' from 11 characters, or "+1" or "1-" from longer ones: "+14155550100"
        // becomes "4155550100".
        if ( ( length == 11 ) && ( number.charAt( 0 ) == '1' ) )
            return number.substring( 1, number.length() );

        else if ( length > 11 && ( number.startsWith( "+1" ) || number.startsWith( "1-" ) ) )
            return number.substring( 2, number.length() );

        return number;
    }

    private static final String
    addLocalAreaCode( String number )
    {
        // Only exactly 7 characters get the code; with no code known, the number is unchanged.
        if ( number.length() == LENGTH_LOCAL_NUMBER )
            number = getLocalAreaCode() + number;
        return number;
    }

    /**
     * Return whether or not the specified (unformatted) number has an area code.
     */
    public static boolean
    hasAreaCode( String num )
    {
        boolean ret = false;
        // num must not be null. Any kept character counts, so letters and '+' add to the length.
        if ( filterStringLeaveLetters( num ).length() > LENGTH_LOCAL_NUMBER )
            ret = true;
        return ret;
    }

    //---------------- misc

    public String toString()
    {
        return getFormattedNumber();
    }

    public void
    dump()
    {
        System.err.println( "Formatted: " + getFormattedNumber() );
        System.err.println( "Canonical: " + getCanonicalNumber() );
    }

    /**
     * Equality occurs if two phone numbers have the same canonical number
     */
    public boolean
    equals( Object o )
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PhoneNumber thisP = this;
        final PhoneNumber thatP = (PhoneNumber)o;

        final String thisNum = thisP.getCanonicalNumber();
        final String thatNum = thatP.getCanonicalNumber();

        // Equal only for identical canonical strings, stricter than matches(). Two numbers with no
        // canonical form are equal.
        return !(thisNum != null ? !thisNum.equals(thatNum) : thatNum != null);
    }

    public int
    hashCode()
    {
        final String
            number = getCanonicalNumber();

        // Follows the canonical number, so the hash changes after setNumber; a number held in a
        // hash-based collection should not be changed.
        return number != null ? number.hashCode() : 0;
    }

    //----------------------- formatter

    /**
     * Set this number
     */
    public PhoneNumber( String phoneNumberToExpect )
    {
        mOriginalNumber = phoneNumberToExpect;
    }

    /**
     * Span that draws its text, optionally upper-cased, optionally followed by a dash.
     */
    private static class PhoneFormat implements DrawnSpan
    {
        private boolean mUpper, mDash;

        public PhoneFormat( boolean upper, boolean dash )
        {
            this.mUpper = upper;
            this.mDash = dash;
        }

        // from DrawnSpan
        public int
        drawText( Pen pen, CharSequence text, int start, int len, int x, int startHeight, int baseline, int endHeight, Object[] spans )
        {
            int wid = 0;

            // Upper-casing and the dash change only the drawing, not the text. getWidth,
            // getAdvance and findLineBreakCandidate must measure the same way.
            if ( mUpper )
                wid += pen.drawText( x + wid, baseline, StringUtils.substring(text, start, start+len).toUpperCase() );
            else
                wid += pen.drawText( x + wid, baseline, text, start, len );

            if ( mDash )
                wid += pen.drawText( x + wid, baseline, "-" );

            return wid;
        }

        // from DrawnSpan
        public int
        getWidth( Font font, CharSequence text, int start, int len, Object[] spans )
        {
            int wid = 0;

            if ( mUpper )
                wid += font.getWidth( StringUtils.substring(text, start, start+len).toUpperCase() );
            else
                wid += font.getWidth( text, start, len );

            if ( mDash )
                wid += font.charWidth( '-' );

            return wid;
        }

        // from DrawnSpan
        public int
        getAdvance( Font font, CharSequence text, int start, int len, Object[] spans )
        {
            int wid = 0;

            if ( mUpper )
                wid += font.getAdvance( StringUtils.substring(text, start, start+len).toUpperCase() );
            else
                wid += font.getAdvance( text, start, len );

            if ( mDash )
                wid += font.charWidth( '-' );

            return wid;
        }

        // from DrawnSpan
        public int
        getVerticalDimensions( Font font, CharSequence text, int start, int end, Object[] spans )
        {
            int
                ascent = font.getAscent();
            final int
                descent = font.getDescent();

            ascent += descent;

            // Packs total height (ascent plus descent) into the high 16 bits and descent into the
            // low 16: ascent 12 and descent 3 give (15 << 16) | 3 = 983043.
            return ( ascent << 16 ) | descent;
        }

        /**
         * From DrawnSpan.
         */
        public boolean
        findLineBreakCandidate( Font font, int wid_avail, CharSequence text, int tend, LineBreakerArguments args, Object[] spans )
        {
            // text must be Spanned and must hold this span.
            final int
                tstart = ((Spanned)text).getSpanStart( this ),
                tlen = ((Spanned)text).getSpanEnd( this ) - tstart;

            // Whole words or nothing.

            int wid = 0;

            if ( mUpper )
                wid += font.getAdvance( StringUtils.substring(text, tstart, tstart+tlen).toUpperCase() );
            else
                wid += font.getAdvance( text, tstart, tlen );

            if ( mDash )
                wid += font.charWidth( '-' );

            // Either the whole span fits on the line or it is not a break candidate.
            if ( args.getWidthToLast() + wid <= wid_avail )
            {
                args.recordExaminedWidth( tstart + tlen, args.getWidthToLast() + wid );
                args.recordWhy( 2 );
                args.recordVisibleExamined( tstart + tlen );
                return true;
            }

            return false;
        }
    }

    // add formatting spans to the specified text, if a pattern matches it
    public static void
    format( Spannable n )
    {
        // bail if inactive
        if ( !isFormatterActive() )
            return;

        // quick test for likelihood of success
        String country = Settings.getLocale().getCountry();
        // Unlike isFormatterActive, this check does not let the simulator through, so in the
        // simulator spans are added only for a US or CA locale.
        if ( !( country.equals( "US" ) || country.equals( "CA" ) ) )
            return;

        // prepare our test string
        String number = filterStringLeaveLetters( n.toString() );

        // see if any of our patterns apply
        String[] list = sFormatTable;
        for ( int i = 0; i < list.length; i ++ )
        {
            // if this pattern applies here, build spans for the pattern
            // and return. No further patterns to check.
            if ( matchNumberToPattern( number, list[ i ] ) )
            {
                // Old spans are cleared only when a pattern matches; with no match, spans from an
                // earlier call stay in place.
                removeFormatting( n );
                formatNumberToPattern( n, number, list[ i ] );
                return;
            }
        }
    }

    public static void
    removeFormatting( Spannable n )
    {
        // clear out existing spans, all spans in patterns
        Class phoneFormatArrayClass = sPhoneFormatArrayClass;
        if ( phoneFormatArrayClass == null )
        {
            // With arrayClass false this yields the PhoneFormat class itself, the component of the
            // named array type, which is what the span lookup takes. Threads racing here store the
            // same value.
            phoneFormatArrayClass = PhoneNumber.
                classForName( "[Ldanger.telephony.PhoneNumber$PhoneFormat;", false );
            sPhoneFormatArrayClass = phoneFormatArrayClass;
        }
        Object[] rem = n.getAllSpans( phoneFormatArrayClass );
        if ( rem != null )
            for ( int i = rem.length - 1; i >= 0; i -- )
                n.removeSpan( rem[ i ] );
    }

    /**
     * When switching from unedited text to edited text (with phone number formatting), find a new insertion point.
     */
    public static int
    findNewInsertionPoint( String orig, int origPos, String n )
    {
        // bail if inactive
        if ( ! isFormatterActive() )
            return origPos;

        // count ends up as the number of characters filterStringLeaveLetters keeps before origPos,
        // and the loop then moves through n past that many dialable characters. Example: orig
        // "4155550100", origPos 4 and n "415-555-0100" return 5, just after "415-5".
        int count = origPos + filterStringLeaveLetters( orig.substring( 0, origPos ) ).length();
        count -= origPos;

        // don't count before the start
        if ( count < 0 )
            count = 0;

        final int
            len = n.length();

        int i = 0;

        while ( count > 0 && i < len )
        {
            final char
                aChar = n.charAt( i );

            if ( ( aChar == '+' ) || ( aChar == ',' ) || ( aChar == ';' ) || ( aChar == '*' ) || ( aChar == '#' ) || Character.isLetterOrDigit( aChar ) )
                count --;

            i++;
        }

        return i;
    }

    /*
      Format the specified number according to the specified pattern
      and put spans in the specified location. 'number' is 'source'
      with any non-dialable characters stripped.
    */

    private static final void
    formatNumberToPattern( Spannable source, String number, String format )
    {
        int nCount = number.length();
        int fCount = format.length();
        int sCount = source.length();
        int n = 0, f = 0;
        int s = 0;

        while ( n < nCount && f < fCount ) {
            char nc = number.charAt( n );

            // Source, filtered number and pattern are walked in step. Source characters that were
            // filtered out are skipped here, and one that equals the current pattern character,
            // such as a typed '-', uses up that pattern position so no second dash is drawn there.
            while ( s < sCount ) {
                if ( Character.toUpperCase( nc ) ==
                     Character.toUpperCase( source.charAt( s ) ) ) {
                    break;
                }

                char c = source.charAt( s );

                if ( f < fCount && format.charAt( f ) == c )
                    f++;

                s++;
            }

            // A dash is shown by a span on the character before it, so it appears after that
            // character without changing the text.
            if ( format.charAt( f ) == '-' )
            {
                f++;

                if ( n != 0 && Character.isLetter( number.charAt( n-1 ) ) && Character.isLetter( nc ) )
                    ;
                else if ( s == 0 || !Character.isLowerCase( source.charAt( s-1 ) ) )
                    source.setSpan( new PhoneFormat( false, true ), s-1, s, 1 );
                else {
                    // remove any previous spans from this character, and replace
                    // them with one that both upper-cases it and adds the dash.

                    int ds = s - 1;
                    int de = s;
                    Class phoneFormatArrayClass = sPhoneFormatArrayClass;
                    if ( phoneFormatArrayClass == null )
                    {
                        // Same lookup as in removeFormatting, giving the PhoneFormat class.
                        phoneFormatArrayClass = PhoneNumber.
                            classForName( "[Ldanger.telephony.PhoneNumber$PhoneFormat;", false );
                        sPhoneFormatArrayClass = phoneFormatArrayClass;
                    }
                    Object[] rem = source.getSpansOverlapping( ds, de, phoneFormatArrayClass );
                    if ( rem != null )
                        for ( int x = rem.length - 1; x >= 0; x -- )
                            source.removeSpan( rem[ x ] );
                    source.setSpan( new PhoneFormat( true, true ),
                                    s-1, s, 1 );
                }

                continue;
            }

            // Lower-case letters get a span that draws them upper-cased, matching the upper-cased
            // filtered number.
            if ( s < sCount && Character.isLowerCase( source.charAt( s ) ) ) {
                source.setSpan( new PhoneFormat( true, false ), s, s+1, 1 );
            }

            n++;
            f++;
            s++;
        }
    }

    // ----------------- data

    private String
        mOriginalNumber;    // phone number as passed in via setNumber()
    private String
        mFormattedNumber;   // formatted phone number, for display
    private String
        mCanonicalNumber;   // raw phone number, suitable for dialing

    // cached PhoneFormat class, for span lookups
    static Class
        sPhoneFormatArrayClass;

    static Class classForName( String className, boolean arrayClass ) {
	try {
	    Class classToReturn = Class.forName( className );
            if ( ! arrayClass )
                classToReturn = classToReturn.getComponentType();
	    return classToReturn;
	} catch ( ClassNotFoundException ex ) {
	    String mess = ex.getMessage();
	    // Rethrown as an unchecked error so callers need not declare ClassNotFoundException.
	    NoClassDefFoundError n = new NoClassDefFoundError( mess );
	    throw n;
	}
    }

    // --------------- table

    private static final String[]
        sFormatTable;

    /**
     * One pattern per line, each ending in '\n'. Line order is the match priority used by
     * formatPhoneNumber and format.
     */
    private static final String
        sFormatTableRaw =
        "*=\n" +
        "#=\n" +

        // rule to catch non-US area codes
        "011-1-xxx-xxx-xxxx=\n" +

        // individual exception rules for short halfway-international numbers,
        // so we don't break them up into xxx-xxxx
        "011-20-x=\n" +
        "011-27-x=\n" +
        "011-30-x=\n" +
        "011-31-x=\n" +
        "011-32-x=\n" +
        "011-33-x=\n" +
        "011-34-x=\n" +
        "011-36-x=\n" +
        "011-36-x=\n" +
        "011-39-x=\n" +
        "011-40-x=\n" +
        "011-41-x=\n" +
        "011-43-x=\n" +
        "011-44-x=\n" +
        "011-45-x=\n" +
        "011-46-x=\n" +
        "011-47-x=\n" +
        "011-48-x=\n" +
        "011-49-x=\n" +
        "011-51-x=\n" +
        "011-52-x=\n" +
        "011-53-x=\n" +
        "011-54-x=\n" +
        "011-55-x=\n" +
        "011-56-x=\n" +
        "011-57-x=\n" +
        "011-58-x=\n" +
        "011-60-x=\n" +
        "011-61-x=\n" +
        "011-62-x=\n" +
        "011-63-x=\n" +
        "011-64-x=\n" +
        "011-65-x=\n" +
        "011-66-x=\n" +
        "011-7-x=\n" +
        "011-81-x=\n" +
        "011-82-x=\n" +
        "011-84-x=\n" +
        "011-86-x=\n" +
        "011-90-x=\n" +
        "011-91-x=\n" +
        "011-92-x=\n" +
        "011-93-x=\n" +
        "011-94-x=\n" +
        "011-95-x=\n" +
        "011-98-x=\n" +
        "011-xxx-x=\n" +

        // the rest apply to US and CA normally
        "1-xxx-xxx-xxxx=\n" +
        "xxx-xxxx\n" +
        "xxx-xxx-xxxx=\n" +

        // with plus, NA
        "+1-xxx-xxx-xxxx=\n" +

        // with plus, global specific
        "+20-x=\n" +
        "+27-x=\n" +
        "+30-x=\n" +
        "+31-x=\n" +
        "+32-x=\n" +
        "+33-x=\n" +
        "+34-x=\n" +
        "+36-x=\n" +
        "+36-x=\n" +
        "+39-x=\n" +
        "+40-x=\n" +
        "+41-x=\n" +
        "+43-x=\n" +
        "+44-x=\n" +
        "+45-x=\n" +
        "+46-x=\n" +
        "+47-x=\n" +
        "+48-x=\n" +
        "+49-x=\n" +
        "+51-x=\n" +
        "+52-x=\n" +
        "+53-x=\n" +
        "+54-x=\n" +
        "+55-x=\n" +
        "+56-x=\n" +
        "+57-x=\n" +
        "+58-x=\n" +
        "+60-x=\n" +
        "+61-x=\n" +
        "+62-x=\n" +
        "+63-x=\n" +
        "+64-x=\n" +
        "+65-x=\n" +
        "+66-x=\n" +
        "+7-x=\n" +
        "+81-x=\n" +
        "+82-x=\n" +
        "+84-x=\n" +
        "+86-x=\n" +
        "+90-x=\n" +
        "+91-x=\n" +
        "+92-x=\n" +
        "+93-x=\n" +
        "+94-x=\n" +
        "+95-x=\n" +
        "+98-x=\n" +
        "+xxx-x=\n";

    static {
        // table must be parsed to an array of strings
        String[] temp = null;
        // This is only a starting size. If the table has more entries, the index overflow doubles
        // max and parsing starts again; if fewer, the array is trimmed to count and a warning is
        // printed, so sFormatTable holds exactly the entries.
        int max = 101;  // expected table size
        boolean failed;
        int count;
        do {
            failed = true;
            try {
                temp = new String[ max ];
                count = 0;
                int len = sFormatTableRaw.length();
                for ( int i = 0; i < len; ) {
                    // Every entry, the last included, must end with '\n'; otherwise indexOf
                    // returns -1 and substring throws during class initialization.
                    int end = sFormatTableRaw.indexOf( '\n', i );
                    String str = sFormatTableRaw.substring( i, end );
                    temp[ count ] = str;
                    count ++;
                    i = end + 1;
                }
                if ( count != max ) {
                    System.err.println( "****** BAD SIZE FOR PhoneNumberFormatter" +
                                        " LIST; ADJUST max TO BE " + count + " ******" );
                    String[] newTemp = new String[ count ];
                    System.arraycopy( temp, 0, newTemp, 0, count );
                    temp = newTemp;
                }
                failed = false;
            } catch ( ArrayIndexOutOfBoundsException ex ) {
                max *= 2;
                // autodetect size of data
            }
        } while ( failed );
        sFormatTable = temp;
    }
}
