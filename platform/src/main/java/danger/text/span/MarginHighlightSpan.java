package danger.text.span;

/**
 * A character span whose background is carried into the margins of the
 * lines it starts or ends, so a highlight runs the full width of the text.
 */
public interface MarginHighlightSpan extends CharacterSpan {
    /** The type key to look up margin highlight spans with. */
    static final Class MARGIN_HIGHLIGHT_SPAN_TYPE = MarginHighlightSpan.class;
}
