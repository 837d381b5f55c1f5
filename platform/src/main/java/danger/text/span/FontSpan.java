package danger.text.span;

/**
 * A span that draws its text in another font family or size.  A
 * FontSpan that is not also a {@link StyleSpan} clears the style of the
 * font it changes.
 */
public interface FontSpan extends CharacterHeightAffectingSpan {
    /**
     * Returns the family name, or null to keep the family.  The name is
     * compared by reference, so it must be an interned string.
     */
    public String getFamily();

    /** Returns the size, or -1 to keep the size. */
    public int getSize();

    public class Standard implements FontSpan {
	private String mFamily;
	private int mSize;

	public Standard(String family, int size) {
	    mFamily = (family == null) ? null : family.intern();
	    mSize = size;
	}

	public String getFamily() {
	    return mFamily;
	}

	public int getSize() {
	    return mSize;
	}
    }
}
