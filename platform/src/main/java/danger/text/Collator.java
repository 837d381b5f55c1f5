package danger.text;

/**
 * Compares strings in the order of the device's language.
 * <p>
 * The strength constants are bits that are combined to choose what a
 * comparison looks at: PRIMARY the letters themselves, SECONDARY their
 * accents, TERTIARY their case and IDENTICAL the punctuation, spaces and
 * symbols between them.
 */
public abstract class Collator {
    public static final int PRIMARY = 1;
    public static final int SECONDARY = 2;
    public static final int TERTIARY = 4;
    public static final int IDENTICAL = 8;

    private static Collator sInstance;

    protected Collator() {
    }

    /**
     * Returns the shared collator for the current language.
     */
    public static synchronized Collator getInstance() {
	if (sInstance == null) {
	    sInstance = new DangerCollator();
	}
	return sInstance;
    }

    /**
     * Returns a negative number, zero or a positive number as a sorts
     * before, with or after b.
     */
    public abstract int compare(String a, String b);
}
