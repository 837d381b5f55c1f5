package danger.ui;

import danger.SystemStrings;
import danger.app.ResourceDatabase;

/**
 * The progress window a type-ahead field shows while a slow search for its
 * list runs: it sits just below the field, and the finder reports how far
 * the search has got with {@link #setProgress(int)}.
 */
public class ListSelectProgressWindow extends ProgressWindow {
    /** The system string shown while the field's search runs. */
    private static final int SEARCHING_STRING = SystemStrings.ID_SEARCHING_ADDRESS_BOOK;

    private final TypeAheadTextField mField;

    /**
     * @param inField the field whose search the window stands for
     * @param inTitle what the window says
     */
    public ListSelectProgressWindow(TypeAheadTextField inField, String inTitle) {
        super(inTitle);
        mField = inField;
    }

    /** The progress window of an address field's address book search. */
    public static ListSelectProgressWindow createAddressBookSearchProgressWindow(AddressField inField) {
        return new ListSelectProgressWindow(inField, ResourceDatabase.getSysString(SEARCHING_STRING));
    }

    /**
     * @param inPercent how far the search has got, 0 to 100, or -1 when
     *        that isn't known
     */
    public void setProgress(int inPercent) {
        mProgressbar.setValue(inPercent);
    }

    /** Places the window just below its field, kept on the screen. */
    public void layout() {
        Rect r = mField.getBounds();
        mField.localToGlobal(r);
        int left = Math.max(0, Math.min(r.left, Screen.getWidth() - getWidth()));
        int top = r.bottom;
        if (top + getHeight() > Screen.getHeight()) {
            top = Math.max(0, r.top - getHeight());
        }
        setPosition(left, top);
        RectCache.release(r);
    }

    protected void onShow() {
        layout();
        super.onShow();
    }
}
