package danger.midlet;

import danger.app.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Base for "name : value" configuration files; subclasses decide what each pair means and which
 * pairs are accepted.
 */
abstract class ConfigurationMap extends Hashtable
{
    /**
     * Reads in a configuration map file from the given location
     */

    void readFile(Bundle bundle, String fileName) {
        // A missing resource is silently ignored. An IOException is logged, and no parsing happens
        // because the text is read in full first.
        try {
            InputStream is = bundle.getResources().findAbsoluteJavaResource(fileName);
            if (is == null) {
                return;
            }
            String data = inputStreamToString(is);
            parseText(data);
        } catch (IOException ioe) {
            System.err.println("Error reading " + fileName);
            ioe.printStackTrace();
        }
    }

    void readFile(Bundle bundle, int resno) {
        try {
            InputStream is = bundle.getResources().getJavaResourceAsStream(resno);
            if (is == null) {
                return;
            }
            String data = inputStreamToString(is);
            parseText(data);
        } catch (IOException ioe) {
            System.err.println("Error reading resource #" + resno);
            ioe.printStackTrace();
        }
    }

    void readInputStream(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            String data = inputStreamToString(is);
            parseText(data);
        } catch (IOException ioe) {
            System.err.println("Error reading stream " + is);
            ioe.printStackTrace();
        }
    }
    
    void parseText(String streamContent)
    {
        String temp;
        String line = "";
        // StringTokenizer merges runs of CR and LF, so blank lines never appear and every token
        // has at least one char, which keeps charAt(0) valid.
        StringTokenizer lines = new StringTokenizer(streamContent, "\r\n");

        while (lines.hasMoreTokens()) {
            temp = lines.nextToken();
            char firstChar = temp.charAt(0);
            // A line starting with whitespace continues the previous one, and only its first char
            // is dropped: "Key: ab" then " cd" gives "Key: abcd".
            if (Character.isWhitespace(firstChar)) {
                // Continuation mode
                line = line + temp.substring(1);
            } else {
                // Flushes the line built so far. The first call gets "", which error() ignores
                // silently.
                parseLine(line);
                line = temp;
            }
        }
        // Flushes the last line; empty input ends up here with "" and reports nothing.
        parseLine(line);
    }

    /**
    * Parse a single line. It should be in the format "name : value" with optional whitespace.
    * Lines that cannot be parsed are reported on standard error.
    */
    void parseLine(String line) {
        // Splits at the first colon only, so values may contain colons: "a:b:c" gives key "a" and
        // value "b:c".
        int index = line.indexOf(':');
        if (index >= 0) {
            String keyPart = line.substring(0, index).trim();
            String valPart;
            // For "key:" the substring starts at the end of the line, giving an empty value.
            if (index < line.length()) {
                valPart = line.substring(index + 1).trim();
            } else {
                valPart = "";
            }
            if (!parseKeyValuePair(keyPart, valPart)) {
                error(line);
            }
        } else {
            error(line);
        }
    }
    
    /**
    * Add key/value pair to map.
    * @return false if the key/value pair cannot be handled.
    */
    abstract boolean parseKeyValuePair(String key, String value);
    
    private static final void error(String line)
	{
		// Blank or whitespace-only lines are dropped without a message.
		line = line.trim();
		if(line.length() > 0)
		    System.err.println("error parsing line: " + line);
    }


    /**
     * Reads until read() returns 0 or less, then closes the stream. Bytes are decoded with the
     * platform default charset.
     */
    static String inputStreamToString(InputStream is)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int ct;

        while ((ct = is.read(buf, 0, buf.length)) > 0) {
            baos.write(buf, 0, ct);
        }
        is.close();
        is = null;
		buf = null;

        String s = new String(baos.toByteArray());
        baos.close();
        return s;
    }

    /**
     * Splits a string into a number of string segments on the basis of
     * one or more delimiter characters. Leading and trailing whitespace
     * is removed from each segment.
     */
    static String[] split(final String input, final String delimiterChars)
    {
        // Runs of delimiters produce no empty segments: split("a,,b", ",") gives {"a", "b"}.
        final StringTokenizer tokens = new StringTokenizer(input, delimiterChars);
        final String[] retval = new String[tokens.countTokens()];

        for ( int i = 0; i < retval.length; ++i )
            retval[i] = tokens.nextToken().trim();

        return retval;
    }
    
    /**
     * Split a comma-separated list at the commas, returning at least
     * minSize entries. Each entry is trimmed of surrounding whitespace.
     */
    static String[] splitAtCommas(final String input, final int minSize)
    {
        // OK, we have to count the number of commas 
        final char[] chars = input.toCharArray();
        // Entries = commas + 1, so curBuffer below never passes the last buffer. Unlike split(),
        // empty fields are kept: "a,,b" with minSize 4 gives {"a", "", "b", ""}.
        int numEntries = 1;
        for ( int i = 0; i < chars.length; ++i )
            if ( chars[i] == ',' )
                ++numEntries;

        // Make sure we have at least the minimum number of entries
        if ( numEntries < minSize )
            numEntries = minSize;

        // One buffer per entry
        StringBuffer[] buffers = new StringBuffer[numEntries];
        for ( int i = 0; i < numEntries; ++i )
            buffers[i] = new StringBuffer();

        int curBuffer = 0;
        for ( int i = 0; i < chars.length; ++i )
        {
            final char c = chars[i];
            if ( c == ',' )
                ++curBuffer;
            else
                buffers[curBuffer].append(c);

        }

        // Trim the elements
        String[] retval = new String[numEntries];
        for ( int i = 0; i < numEntries; ++i )
            retval[i] = buffers[i].toString().trim();

        return retval;
    }    
}
