package danger.net;

import danger.util.URLHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

/**
 * A URL of any scheme (http:, mailto:, tel:, ...), split into its parts as the platform's
 * applications need them. Construction never fails: a text without a scheme has an empty protocol.
 * Opening a URL hands it to the application registered for its scheme.
 */
public class URL {

    private final String mSpec;
    private final String mProtocol;

    public URL(String spec) {
        mSpec = (spec == null) ? "" : spec.trim();
        mProtocol = URLHelper.getProtocol(mSpec);
    }

    /**
     * Sends the URL to the application registered for its scheme.
     *
     * @throws URLException if no application handles the scheme.
     */
    public static void gotoURL(String url) throws URLException {
        try {
            URLHelper.gotoURL(url);
        } catch (MalformedURLException e) {
            throw new URLException(e.getMessage());
        }
    }

    /**
     * The whole URL as given.
     */
    public String getSpec() {
        return mSpec;
    }

    /**
     * The scheme in lower case with its colon, such as "mailto:", or "" when there is none.
     */
    public String getProtocol() {
        return mProtocol;
    }

    /**
     * The part after the scheme and any "//authority", up to the query or fragment. For
     * "mailto:a@b.example?subject=x" this is "a@b.example".
     */
    public String getPath() {
        String rest = mSpec.substring(mProtocol.length());
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            rest = (slash < 0) ? "" : rest.substring(slash);
        }
        int end = rest.length();
        int q = rest.indexOf('?');
        if (q >= 0) end = q;
        int f = rest.indexOf('#');
        if (f >= 0 && f < end) end = f;
        return rest.substring(0, end);
    }

    /**
     * The query, the text between '?' and any '#', or null when there is none.
     */
    public String getQuery() {
        int q = mSpec.indexOf('?');
        int h = mSpec.indexOf('#');
        if (q < 0 || (h >= 0 && h < q)) {
            return null;
        }
        int f = mSpec.indexOf('#', q);
        return (f < 0) ? mSpec.substring(q + 1) : mSpec.substring(q + 1, f);
    }

    /**
     * The decoded value of the first query argument name=value with the given name (compared
     * without regard to case), "" for an argument without a value, or null when it is absent.
     */
    public String getArgument(String name) {
        String query = getQuery();
        if (query == null) {
            return null;
        }
        int start = 0;
        while (start <= query.length()) {
            int amp = query.indexOf('&', start);
            if (amp < 0) amp = query.length();
            String pair = query.substring(start, amp);
            int eq = pair.indexOf('=');
            String key = (eq < 0) ? pair : pair.substring(0, eq);
            if (decode(key).equalsIgnoreCase(name)) {
                return (eq < 0) ? "" : decode(pair.substring(eq + 1));
            }
            start = amp + 1;
        }
        return null;
    }

    /**
     * Decodes %XX escapes as UTF-8. A '+' stays as it is, as in mailto: URLs; a stray '%' is kept.
     */
    private static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < len
                && Character.digit(s.charAt(i + 1), 16) >= 0
                && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write((Character.digit(s.charAt(i + 1), 16) << 4)
                            | Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else {
                // one code point, so a surrogate pair is encoded whole
                int end = i + Character.charCount(s.codePointAt(i));
                byte[] b;
                try {
                    b = s.substring(i, end).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    b = s.substring(i, end).getBytes();
                }
                bytes.write(b, 0, b.length);
                i = end - 1;
            }
        }
        try {
            return bytes.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return bytes.toString();
        }
    }

    public boolean equals(Object o) {
        return (o instanceof URL) && ((URL) o).mSpec.equals(mSpec);
    }

    public int hashCode() {
        return mSpec.hashCode();
    }

    public String toString() {
        return mSpec;
    }
}
