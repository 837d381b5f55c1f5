package danger.text.span;

/**
 * Marks a span that changes the width or height of the text under it, so
 * that the text must be wrapped again when the span is set, moved or
 * removed.  Other spans only change how the text is drawn.
 */
public interface MetricAffectingSpan {
}
