package danger.text.span;

/**
 * A paragraph span that sets tab stops.
 */
public interface TabStopSpan extends ParagraphSpan {
    /**
     * Returns the first tab stop after h, or a value not greater than h if
     * this span has none there.
     */
    public int modifyTab(int h);
}
