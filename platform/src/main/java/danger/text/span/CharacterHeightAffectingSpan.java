package danger.text.span;

/**
 * A character span that can change the height of the line holding it:
 * fonts, styles, drawn spans and baseline shifts.
 */
public interface CharacterHeightAffectingSpan extends CharacterSpan, MetricAffectingSpan {
    /** The type key to look up height affecting spans with. */
    static final Class CHARACTER_HEIGHT_AFFECTING_SPAN_TYPE = CharacterHeightAffectingSpan.class;
}
