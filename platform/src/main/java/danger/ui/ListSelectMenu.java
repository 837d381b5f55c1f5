package danger.ui;

import danger.util.TextFinder;

import java.util.Vector;

/**
 * The pop-up list of a type-ahead text field: as the user types, the field
 * asks the menu to refine its list, the menu asks its {@link TextFinder} to
 * search for the typed text, and the finder hands back the matches through
 * {@link #updateMenuContents} (at once or later, once a query is done). The
 * list opens below the field in a {@link ListSelectWindow} whenever it has
 * items, and choosing an item sends the item's event and, with auto-fill,
 * puts the item's title into the field.
 */
public class ListSelectMenu extends BaseMenu {
    /** The field the list belongs to. */
    TypeAheadTextField mParentView;
    /** The item selected when the list opens or changes; -1 for none. */
    int mDefaultSelection = -1;

    private TextFinder mFinder;
    private boolean mStyleTypeAhead;
    private boolean mAutoFill = true;
    private boolean mIsEntered;
    /** Whether results are still wanted from the finder. */
    private boolean mRefining;
    private Window mOwnerWindow;
    private ListSelectWindow mWindow;

    /**
     * @param inParentView the field whose text is looked up
     * @param inFinder finds the matches for the text
     * @param inStyleTypeAhead whether the list is drawn like the field, in the
     *        field's width, rather than as a plain menu
     */
    public ListSelectMenu(TypeAheadTextField inParentView, TextFinder inFinder,
                          boolean inStyleTypeAhead) {
        super(null);
        mParentView = inParentView;
        mFinder = inFinder;
        mStyleTypeAhead = inStyleTypeAhead;
    }

    /**
     * With inclusive results the first match is selected as soon as the
     * list shows; otherwise nothing is selected until the user moves into
     * the list.
     */
    public void makeResultInclusive(boolean inInclusive) {
        mDefaultSelection = inInclusive ? 0 : -1;
    }

    /** Whether choosing an item puts the item's title into the field. */
    public void setAutoFill(boolean inAutoFill) {
        mAutoFill = inAutoFill;
    }

    public void setOwnerWindow(Window inWindow) {
        mOwnerWindow = inWindow;
    }

    public Window getOwnerWindow() {
        return (mOwnerWindow != null) ? mOwnerWindow : mParentView.getWindow();
    }

    /** Starts taking part: results may now open the list. */
    public void enterMenu() {
        mIsEntered = true;
    }

    public boolean getIsEntered() {
        return mIsEntered;
    }

    /** Closes the list without choosing anything. */
    public void exitMenu() {
        mIsEntered = false;
        closeWindow();
    }

    /**
     * Closes the list. The list's window has already handled an item that
     * was activated, so nothing is chosen here.
     */
    public void exitMenu(boolean inDidActivate) {
        exitMenu();
    }

    /** Asks the finder for the matches of the field's current text. */
    public void refineList() {
        mRefining = true;
        if (mFinder != null) {
            mFinder.search(this, mParentView.getText());
        }
    }

    /** Results still on their way from the finder are no longer wanted. */
    public void cancelRefinement() {
        mRefining = false;
    }

    /** Opens the list if it has items and closes it if it has none. */
    public void displayIfPopulated() {
        if (itemCount() == 0) {
            closeWindow();
            return;
        }
        mIsEntered = true;
        if (mWindow == null) {
            mWindow = new ListSelectWindow(this, mStyleTypeAhead, mAutoFill);
            mWindow.setMaxToolTipLines(mMaxToolTipLines);
            placeWindow();
            mWindow.show();
        } else {
            mWindow.recalcMetrics();
            placeWindow();
            mWindow.invalidate();
        }
    }

    /** Chooses the selected item, if any, and closes the list. */
    public void select() {
        if (mWindow != null) {
            mWindow.select();
        }
        exitMenu();
    }

    /** Replaces the list with the given items. */
    public void updateMenuContents(MenuItem[] inItems) {
        if (!mRefining && inItems.length > 0) {
            return;
        }
        removeAllItems();
        addItems(inItems);
        contentsChanged();
    }

    /** Replaces the list with the MenuItems in inItems. */
    public void updateMenuContents(Vector inItems) {
        MenuItem[] items = new MenuItem[inItems.size()];
        inItems.copyInto(items);
        updateMenuContents(items);
    }

    private void contentsChanged() {
        mCurrentSelection = (itemCount() > 0) ? mDefaultSelection : -1;
        if (mIsEntered) {
            displayIfPopulated();
        }
    }

    /** Puts the list just below the field. */
    private void placeWindow() {
        Rect r = mParentView.getBounds();
        mParentView.localToGlobal(r);
        mWindow.setPosition(r.left, r.bottom - 2);
        RectCache.release(r);
    }

    private void closeWindow() {
        if (mWindow != null) {
            mWindow.hide();
            mWindow = null;
        }
        mCurrentSelection = -1;
    }
}
