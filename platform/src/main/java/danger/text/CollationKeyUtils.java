package danger.text;

/**
 * Reads the parts of a {@link CollationKey}.
 */
public final class CollationKeyUtils {
    private CollationKeyUtils() {
    }

    /** Returns the letters and digits, without accents, in lower case. */
    public static String getBase(CollationKey key) {
	return key.mBase;
    }

    /** Returns the accent marks of the letters. */
    public static String getAccent(CollationKey key) {
	return key.mAccent;
    }

    /** Returns 'U' for each upper case letter and 'L' for each other letter. */
    public static String getCase(CollationKey key) {
	return key.mCase;
    }

    /** Returns the punctuation, spaces and symbols. */
    public static String getPunctuation(CollationKey key) {
	return key.mPunctuation;
    }
}
