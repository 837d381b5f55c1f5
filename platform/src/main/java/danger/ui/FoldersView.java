package danger.ui;

/**
 * The body of a {@link FolderEditor}: an optional header view at the top,
 * then the list of fixed items and below it the list of items the user can
 * edit, which takes the rest of the height. Every part may still be null
 * when the editor hands them over; the view is laid out again each time.
 */
class FoldersView extends Container {
    private static final int GAP = 2;

    private View mHeader;
    private ListView mStaticList;
    private ListView mCustomList;

    /**
     * Takes the parts to show, replacing any given before, and lays them out.
     */
    void init(View inHeader, ListView inStaticList, ListView inCustomList) {
        removeAllChildren();
        mHeader = inHeader;
        mStaticList = inStaticList;
        mCustomList = inCustomList;
        add(mHeader);
        add(mStaticList);
        add(mCustomList);
        layout();
    }

    /** Sets the view's size and lays out the parts to fit it. */
    void setActualSize(int inWidth, int inHeight) {
        setSize(inWidth, inHeight);
        layout();
    }

    private void add(View inPart) {
        if (inPart != null) {
            addChild(inPart);
            inPart.show();
        }
    }

    private void layout() {
        int width = getWidth();
        int top = 0;
        if (mHeader != null) {
            mHeader.setPosition(0, top);
            mHeader.setWidth(width);
            top = mHeader.getBottom() + GAP;
        }
        if (mStaticList != null) {
            mStaticList.setPosition(0, top);
            mStaticList.setWidth(width);
            top = mStaticList.getBottom() + GAP;
        }
        if (mCustomList != null) {
            mCustomList.setPosition(0, top);
            mCustomList.setSize(width, Math.max(0, getHeight() - top));
        }
    }
}
