/*
 * Parses one header line such as "Content-Type: text/plain; charset=x" into a name, a main value
 * and a list of name/value parameters. The constructor splits the line at its first colon and its
 * first semicolon. strip cleans each piece by dropping quote marks, backslashes and parenthesized
 * comments and trimming spaces and tabs. parseProperties splits the rest of the line on ';'. A
 * line with no colon yields an invalid header with an empty name and no properties.
 */
package danger.mime;

import java.util.StringTokenizer;

public class RFC822Header
{

    public final int numProperties() { return mProperties.length; }
    public final String propertyName(int inIndex) {
        return mProperties[inIndex].mName;
    }
    public final String propertyValue(int inIndex) {
        return mProperties[inIndex].mValue;
    }
    public final String propertyValue(String inKey) {
        // Linear scan using case-sensitive equals; the first matching name wins, and null means no
        // match.
        for (int i=0; i < mProperties.length; ++i) {
            Property p = mProperties[i];
            if (p.mName.equals(inKey)) return p.mValue;
        }
        return null;
    }

    private final void parseProperties(String inValue) {
        StringTokenizer tokenizer = new StringTokenizer(inValue, ";");
        int numTokens = tokenizer.countTokens();
        mProperties = new Property[numTokens];
        String s;
        int equal;
        for (int i=0; i < numTokens; ++i) {
            mProperties[i] = new Property();
            s = tokenizer.nextToken();
            equal = s.indexOf('=');
            // A token with no '=' still takes a slot, with an empty name and value, so
            // numProperties counts every non-empty token. StringTokenizer skips empty ones, so
            // "a=1;;b=2" gives two.
            if (-1 == equal) {
                mProperties[i].mName = "";
                mProperties[i].mValue = "";
            } else {
                mProperties[i].mName = strip(s.substring(0, equal));
                mProperties[i].mValue = strip(s.substring(equal + 1));
            }
        }
    }

    public String key() { return mName; }
    public String value() { return mValue; }

    public final boolean isValid() { return mIsValid; }

    // Removes quotes, escapes and parenthesized comments, and trims
    // leading and trailing spaces and tabs.
    private final String strip(String inText) {
        int len = inText.length();
        char chars[] = new char[len];
        boolean inQuote = false;
        boolean inComment = false;
        char c;
        int cursor = 0;
        int lastNonWhiteSpace = -1;
        boolean lastWasEscape = false;
        for (int i=0; i < len; ++i) {
            c = inText.charAt(i);
            // An escaped character is kept as is, even a quote or a parenthesis, but it is still
            // dropped inside a comment.
            if (lastWasEscape) {
                lastWasEscape = false;
            } else {
                switch (c) {
                    case '"':
                        inQuote = !inQuote;
                        continue;
                    case '(':
                        if (!inQuote) {
                            inComment = true;
                            continue;
                        }
                        break;
                    case ')':
                        if (!inQuote) {
                            inComment = false;
                            continue;
                        }
                        break;
                    case '\\':
                        lastWasEscape = true;
                        continue;
                }
            }
            if (inComment) continue;

            // Leading spaces and tabs are skipped while nothing has been written, and
            // lastNonWhiteSpace trims the trailing ones, so "  a b  " yields "a b".
            if (' ' != c && '\t' != c) {
                lastNonWhiteSpace = cursor;
            } else if (cursor == 0) {
                continue;
            }

            chars[cursor++] = c;
        }
        return new String(chars, 0, lastNonWhiteSpace + 1);
    }

    public RFC822Header(String inLine)
    {
        int colon = inLine.indexOf(':');
        int firstSemi = inLine.indexOf(';');
        // first colon is required
        if (-1 == colon) {
            // mValue stays null here, so value() returns null for an invalid header.
            mName = "";
            mRawValue = "";
            mProperties = new Property[0];
            mIsValid = false;
            return;
        }
        mName = strip(inLine.substring(0, colon));
        // ++colon moves past the colon, so both the raw value and the main value start after it;
        // mRawValue also keeps the parameters.
        mRawValue = inLine.substring(++colon);

        String s = (firstSemi == -1) ? inLine.substring(colon) : inLine.substring(colon, firstSemi);
        mValue = strip(s);

        if (firstSemi != -1) {
            // For "Content-Type: text/plain; charset="us-ascii" (x)", the value is text/plain and
            // the one property is charset with value us-ascii, since strip removes the quotes and
            // the comment.
            parseProperties(inLine.substring(firstSemi + 1));
        } else {
            mProperties = new Property[0];
        }
        mIsValid = true;
    }

    private String mName;
    private String mRawValue;
    private String mValue;

    protected Property[] mProperties;

    private boolean mIsValid;
}
