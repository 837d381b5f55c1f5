package danger.text;

/**
 * A string broken into the parts a {@link DangerCollator} compares at
 * each strength: its letters without accents or case, their accents,
 * their case, and the punctuation, spaces and symbols between them.  A
 * part the key was not made for is empty.  Read the parts with
 * {@link CollationKeyUtils}.
 */
public final class CollationKey {
    final String mBase;
    final String mAccent;
    final String mCase;
    final String mPunctuation;

    CollationKey(String base, String accent, String casing, String punctuation) {
	mBase = base;
	mAccent = accent;
	mCase = casing;
	mPunctuation = punctuation;
    }
}
