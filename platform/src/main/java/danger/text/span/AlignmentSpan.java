package danger.text.span;

/**
 * A paragraph span that sets the alignment of its lines: 0 aligns left,
 * 1 centers, 2 aligns right.
 */
public interface AlignmentSpan extends ParagraphSpan {
    /** Returns the alignment of the paragraph. */
    public int getAlignment();

    public class Standard implements AlignmentSpan {
	private final int mAlignment;

	public Standard(int alignment) {
	    mAlignment = alignment;
	}

	public int getAlignment() {
	    return mAlignment;
	}
    }
}
