package danger.ui;

/**
 * A control that shows a text that can be read and replaced, such as a
 * static text or a static text box; the resource decoder and containers set
 * the text and font of any of them through this interface.
 */
public interface TextControl {
    /** The text shown. */
    public CharSequence getTextSequence();

    /** Replaces the text shown. */
    public void setText(CharSequence inText);

    /** Sets the font the text is drawn in. */
    public void setFont(Font inFont);
}
