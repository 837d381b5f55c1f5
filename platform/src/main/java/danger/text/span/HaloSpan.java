package danger.text.span;

/**
 * A span whose text is drawn over an outline of itself in the pen's text
 * outline color, so it stands out from any background.
 */
public interface HaloSpan extends CharacterSpan {
}
