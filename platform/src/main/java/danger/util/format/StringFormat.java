package danger.util.format;

import danger.app.Application;
import danger.text.span.Spanned;
import danger.util.TextBuffer;

/**
 *  StringFormat allows for creating formatted strings using the format
 *  provided by a Danger.app resources.
 */

public class StringFormat
{
    /**
     *  Character that marks the argument number in the format string
     */
    private static final char MARKER = '^';
    
    /**
     *  Character that indicates capitalization of the first letter in the
     *  replacement string.
     */
    private static final char CAP     = '+';


    /**
     *  Builds a string from a format stored in a resource. Use the '^' character
     *  in the format string to insert the contents of a string argument.
     *
     *  @param inFormatNum - resource number of the format string
     *  @param inArg0 - argument 0 string
     *
     *  @return  a string that has String 1 inserted in the format string
     */

    public static final CharSequence fromRsrc( int inFormatNum, CharSequence inArg0 )
    {
        // The argument array's runtime type is CharSequence[], so this call never takes the
        // String-only shortcut, and a Spanned argument keeps its spans.
        String formatString = Application.getCurrentApp().getString(inFormatNum);
        
        if (formatString == null)
            return null;

        return withFormat( formatString, new CharSequence[] { inArg0 } );
    }
    
    /**
     *  Builds a string from a format stored in a resource. Use the '^' character
     *  in the format string to insert the contents of a string argument.
     *
     *  @param inFormatNum - resource number of the format string
     *  @param inArg0 - argument 0 string
     *
     *  @return  a string that has String 1 inserted in the format string
     */

    public static final String fromRsrc( int inFormatNum, String inArg0 )
    {
        // Unused arguments are passed as null, so the array always has three entries and markers
        // ^1 and ^2 stay in range.
        return fromRsrc( inFormatNum, inArg0, null, null );
    }

    /**
     *  Builds a string from a format stored in a resource. Use the '^' character
     *  in the format string to insert the contents of a string argument.
     *
     *  @param inFormatNum - resource number of the format string
     *  @param inArg0 - argument 0 string
     *  @param inArg1 - argument 1 string
     *
     *  @return  a string that has String 1 inserted in the format string
     */

    public static final String fromRsrc( int inFormatNum, String inArg0, String inArg1 )
    {
        return fromRsrc( inFormatNum, inArg0, inArg1, null );
    }

    /**
     *  Builds a string from a format stored in a resource.
     *
     *  @param inFormatNum - resource number of the format string
     *  @param inArg0 - argument 0 string
     *  @param inArg1 - argument 1 string
     *  @param inArg2 - argument 2 string
     *
     *  @return  a string that has String 1 inserted in the format string
     */

    public static final String fromRsrc( int inFormatNum, String inArg0, String inArg1, String inArg2 )
    {
        Application myApp = Application.getCurrentApp();
        String formatString = myApp.getString(inFormatNum);
        
        if (formatString == null)
            return null;

        return withFormat( formatString, inArg0, inArg1, inArg2 );
    }

    /**
     *  Creates a formatted string from a resource.  This method allows
     *  for passing an array of strings as arguments.
     *
     *  @param id resource identifier for the formatting string
     *  @param inArgs an array of strings to replace the marked locations
     *
     *  @return a formatted string
     */
    public static final String fromRsrc (int id, String[] inArgs)
    {
        Application myApp = Application.getCurrentApp();
        String formatString = myApp.getString(id);

        if (formatString == null)
            return null;

        return withFormat( formatString, inArgs );
    }
    
    /**
     *  Build a string based on an arbitrary format string.  Use the '^' character
     *  in the format string to insert the contents of a string argument.
     *
     *  @param format the format string
     *  @param inArg0 string to replace '^0' in the format string
     *
     *  @return the formatted string
     */

    public static final String withFormat( String format, String inArg0 )
    {
        return withFormat( format, inArg0, null, null );
    }

    /**
     *  Build a string based on an arbitrary format string.  Use the '^' character
     *  in the format string to insert the contents of a string argument.
     *
     *  @param format the format string
     *  @param inArg0 string to replace '^0' in the format string
     *  @param inArg1 string to replace '^1' in the format string
     *
     *  @return the formatted string
     */

    public static final String withFormat( String format, String inArg0, String inArg1 )
    {
        return withFormat( format, inArg0, inArg1, null );
    }


    /**
     *  Build a string based on an arbitrary format string.
     *
     *  @param format  the format string
     *  @param inArg0  String 0.
     *  @param inArg1  String 1.
     *  @param inArg2  String 2.
     *
     *  @return  a string that has strings 0-2 inserted as directed by the format string.
     */

    public static final String withFormat( String format, String inArg0,
                                           String inArg1, String inArg2 )
    {
        return withFormat( format, new String[] { inArg0, inArg1, inArg2 } );
    }

    /**
     *  Creates a formatted string based on an arbitrary format string.
     *  This method allows for passing an array of strings as arguments.
     *
     *  @param inFormat  the format string
     *  @param inArgs an aray of String objects
     *
     *
     *  @return a formatted string
     */
    public static final String withFormat(String inFormat, String[] inArgs)
    {
        // Format rules: "^^" gives one '^', "^n" inserts argument n, and "^+n" inserts it with the
        // first letter uppercased. Only one character after the marker is read, so "^12" is
        // argument 1 followed by "2". Example: "^+0 has ^1 items" with {"bob", "3"} gives "Bob has
        // 3 items".
        StringBuffer s = new StringBuffer();

        for (int i = 0, len = inFormat.length(); i < len; ++i) {


            char c = inFormat.charAt(i);
            // A '^' that is the last character has nothing to select, so it falls through and is
            // copied as is.
            if(MARKER == c && i + 1 < len) {

                ++i;
                c = inFormat.charAt(i);

                if (MARKER == c) {
                    s.append(c);
                    continue;
                }

                boolean cap = false ;

                // If "^+" ends the string, cap stays false and '+' is used as the index. It is
                // below '0', so both characters are dropped.
                if (CAP == c && i + 1 < len) {

                    cap = true ;
                    ++i;
                    c = inFormat.charAt(i);
                }
                
                // The index is the character's distance from '0'. With ten or fewer arguments,
                // only '0' to '9' can select one.
                int arg = c - '0';
                
                // An index out of range drops the marker and the characters after it, and appends
                // nothing.
                if (arg < 0 || arg >= inArgs.length)
                    continue;

                if (cap) {

                    String subst = inArgs[arg];
                    int substlen = subst.length();

                    // An empty argument adds nothing, and a one-character argument adds only its
                    // uppercased character.
                    if (substlen > 0)
                        s.append(Character.toUpperCase(subst.charAt(0)));

                    if (substlen > 1)
                        s.append(subst.substring(1));

                }
                else {

                    s.append(inArgs[arg]);
                }

            }
            else {

                s.append(c);
            }
        }

        return s.toString();
    }


    public static final CharSequence withFormat( CharSequence inFormat, CharSequence inArgs[] )
    {
        // The shortcut needs an array whose runtime type is String[]. A CharSequence[] that holds
        // only Strings still goes through the TextBuffer below.
        if ((inFormat instanceof String) && (inArgs instanceof String[])) {
            
            return withFormat( (String) inFormat, (String[]) inArgs );
        }

        TextBuffer tb = new TextBuffer();

        tb.insert( inFormat );

        int len = tb.length();

        // Stops one short of the end because a marker needs a following character. No "^+"
        // handling exists here; '+' is below '0' and is skipped like any out-of-range index.
        for ( int i = 0; i < len - 1; i++ ) {
            
            char c = tb.charAt( i );

            if ( c == MARKER ) {

                c = tb.charAt( i + 1 ); 
                
                // Remove the second '^'; the loop's i++ then steps past the one kept, so it is not
                // read as the start of another marker.
                if ( c == MARKER ) {
                    tb.setPoint( i + 1 );
                    tb.forwardDeleteChar();
                    len--;
                }
                else {

                    int arg = c - '0';

                    if ( arg < 0 || arg >= inArgs.length )
                        continue;
 
                    // The argument goes in between '^' and its digit. Then the digit after it and
                    // the marker before it are removed.
                    tb.setPoint( i + 1 );
                    if ( inArgs[ arg ] instanceof Spanned )
                        tb.insert( (Spanned) inArgs[ arg ] );
                    else
                        tb.insert( inArgs[ arg ].toString() );
                    tb.forwardDeleteChar();
                    tb.setPoint( i + 1 );
                    tb.delete( 1 );
                    // Net growth is the argument length minus the two marker characters. Example:
                    // "a^0b" with "XY" keeps len 4.
                    len += inArgs[ arg ].length()-2;
                    // Together with the loop's i++, this moves i to the first character after the
                    // inserted text, so inserted text is never scanned for markers. With an empty
                    // argument, i lands on the character that followed the digit.
                    i += inArgs[ arg ].length()-1;
                }
            }
        }

        // The buffer itself is returned, so spans from Spanned arguments are kept in the result.
        return tb;
    }
}
