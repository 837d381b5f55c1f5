package danger.text.span;

/**
 * Names a place in the text, as a link target ("#name").
 */
public class AnchorSpan {
    private final String mAnchor;

    public AnchorSpan(String anchor) {
	mAnchor = anchor;
    }

    /** Returns the name of the anchor. */
    public String getAnchor() {
	return mAnchor;
    }
}
