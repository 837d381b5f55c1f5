package danger.text.span;

/**
 * Marks the selected text of a text box.  It starts without colors; the
 * box gives it the selection colors while it has the focus.
 */
public class SelectionSpan extends MutableColorSpan {
    public SelectionSpan() {
	super(0, false, 0, false);
    }
}
