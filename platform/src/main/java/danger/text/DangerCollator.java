package danger.text;

import java.text.Normalizer;

/**
 * The device collator.  Sorting is handed to java.text.Collator for the
 * default locale; collation keys and prefix matching (for picking list
 * items by typing) compare only the parts of the strings that the
 * strength bits name.
 * <p>
 * Control and format characters are ignored at every strength.
 */
public class DangerCollator extends Collator {
    private final java.text.Collator mCollator;

    DangerCollator() {
	mCollator = java.text.Collator.getInstance();
    }

    public int compare(String a, String b) {
	return mCollator.compare(a, b);
    }

    /**
     * One character as the comparison sees it: a letter or digit has a
     * base, accents and a case; anything else is punctuation.
     */
    private static final class Element {
	char mBase;
	String mAccent = "";
	char mCase;
	char mPunctuation;
    }

    private static final boolean isIgnorable(char c) {
	int type = Character.getType(c);
	return type == Character.CONTROL || type == Character.FORMAT;
    }

    private static final boolean isMark(char c) {
	int type = Character.getType(c);
	return type == Character.NON_SPACING_MARK || type == Character.ENCLOSING_MARK
	    || type == Character.COMBINING_SPACING_MARK;
    }

    /**
     * Breaks s into elements, keeping only those the strength compares:
     * punctuation only with IDENTICAL.
     */
    private static final Element[] getElements(String s, int strength) {
	String d = Normalizer.normalize(s, Normalizer.Form.NFD);
	int n = d.length();
	Element[] elements = new Element[n];
	int count = 0;
	Element last = null;

	for (int i = 0; i < n; i++) {
	    char c = d.charAt(i);
	    if (isIgnorable(c)) {
		continue;
	    }
	    if (isMark(c)) {
		// A mark belongs to the letter before it.
		if (last != null) {
		    last.mAccent = last.mAccent + c;
		}
		continue;
	    }

	    Element e = new Element();
	    if (Character.isLetterOrDigit(c)) {
		e.mBase = Character.toLowerCase(c);
		if (Character.isLetter(c)) {
		    e.mCase = (Character.isUpperCase(c) || Character.isTitleCase(c)) ? 'U' : 'L';
		}
		last = e;
	    } else {
		last = null;
		if ((strength & IDENTICAL) == 0) {
		    continue;
		}
		e.mPunctuation = c;
	    }
	    elements[count++] = e;
	}

	Element[] ret = new Element[count];
	System.arraycopy(elements, 0, ret, 0, count);
	return ret;
    }

    /**
     * Returns the key of s for the given strength.
     */
    public CollationKey getCollationKey(String s, int strength) {
	Element[] elements = getElements(s, strength);
	StringBuffer base = new StringBuffer();
	StringBuffer accent = new StringBuffer();
	StringBuffer casing = new StringBuffer();
	StringBuffer punctuation = new StringBuffer();

	for (int i = 0; i < elements.length; i++) {
	    Element e = elements[i];
	    if (e.mBase != 0) {
		if ((strength & PRIMARY) != 0) {
		    base.append(e.mBase);
		}
		if ((strength & SECONDARY) != 0) {
		    accent.append(e.mAccent);
		}
		if ((strength & TERTIARY) != 0 && e.mCase != 0) {
		    casing.append(e.mCase);
		}
	    } else {
		punctuation.append(e.mPunctuation);
	    }
	}

	return new CollationKey(base.toString(), accent.toString(), casing.toString(),
				punctuation.toString());
    }

    /**
     * Returns true if s starts with prefix when only the parts that the
     * strength names are compared.
     */
    public boolean startsWith(String s, String prefix, int strength) {
	Element[] se = getElements(s, strength);
	Element[] pe = getElements(prefix, strength);

	if (pe.length > se.length) {
	    return false;
	}

	for (int i = 0; i < pe.length; i++) {
	    Element a = se[i];
	    Element b = pe[i];

	    if ((a.mBase == 0) != (b.mBase == 0)) {
		return false;
	    }
	    if (a.mBase == 0) {
		if (a.mPunctuation != b.mPunctuation) {
		    return false;
		}
		continue;
	    }
	    if ((strength & PRIMARY) != 0 && a.mBase != b.mBase) {
		return false;
	    }
	    if ((strength & SECONDARY) != 0 && !a.mAccent.equals(b.mAccent)) {
		return false;
	    }
	    if ((strength & TERTIARY) != 0 && a.mCase != b.mCase) {
		return false;
	    }
	}
	return true;
    }
}
