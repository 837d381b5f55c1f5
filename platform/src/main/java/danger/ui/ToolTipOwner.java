package danger.ui;

/**
 * Something that can show a tool tip; the {@link ToolTipHandler} calls
 * {@link #showToolTip()} once its owner has been hovered long enough.
 */
public interface ToolTipOwner {
    /** Displays the owner's tool tip, if it has one to show. */
    public void showToolTip();
}
