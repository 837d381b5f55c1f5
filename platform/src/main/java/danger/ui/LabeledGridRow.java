package danger.ui;

/**
 * One row of a {@link LabeledGrid}: a label, one or two views beside it,
 * the row's ID and layout flags (the grid's FLAG_ constants), and whether
 * the row is shown.
 */
class LabeledGridRow {
    final int mID;
    final View mLabel;
    final View mView1;
    /** The second view, or null. */
    final View mView2;
    final int mFlags;
    boolean mVisible = true;

    LabeledGridRow(int inID, View inLabel, View inView1, View inView2, int inFlags) {
        mID = inID;
        mLabel = inLabel;
        mView1 = inView1;
        mView2 = inView2;
        mFlags = inFlags;
    }

    /**
     * @param inCol LabeledGrid.LABEL_COL, VIEW_COL_LEFT or VIEW_COL_RIGHT
     * @return the row's view in that column, or null
     */
    View getView(int inCol) {
        switch (inCol) {
        case LabeledGrid.LABEL_COL:
            return mLabel;
        case LabeledGrid.VIEW_COL_LEFT:
            return mView1;
        case LabeledGrid.VIEW_COL_RIGHT:
            return mView2;
        default:
            return null;
        }
    }

    /**
     * Shows or hides the row's views.
     * @return true if the row's visibility changed
     */
    boolean setVisible(boolean inVisible) {
        if (mVisible == inVisible) {
            return false;
        }
        mVisible = inVisible;
        mLabel.setVisible(inVisible);
        mView1.setVisible(inVisible);
        if (mView2 != null) {
            mView2.setVisible(inVisible);
        }
        return true;
    }
}
