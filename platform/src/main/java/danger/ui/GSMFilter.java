package danger.ui;

import danger.util.TextInputFilter;

/**
 * Screens the input of a GSM PIN or PUK field: only digits and the
 * characters of GSM control codes ('*', '#' and '+', as in "*#06#" or
 * "**05*...#") get through.
 */
public class GSMFilter extends TextInputFilter {
    private static final String CODE_CHARS = "*#+";

    public GSMFilter() {
    }

    public char processChar(char c) {
        if ((c < '0' || c > '9') && CODE_CHARS.indexOf(c) < 0) {
            return '\0';
        }
        return next(c);
    }
}
