package danger.internal.ring;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.RecordingPen;
import danger.ui.Rect;
import danger.ui.Style;

/** Marker class for an empty ring item. */
class EmptyItem extends Item {

    public RecordingPen.Record getPreviewRecord(Style style) { return null; }
    public CharSequence getFolderLabel() { return null; }

    /**
     * An empty item has no small icon.
     *
     * @return null
     */
    public Bitmap getSmallIcon() { return null; }

    /**
     * An empty item has no large icon.
     *
     * @return null
     */
    public Bitmap getLargeIcon() { return null; }

    public CharSequence getPreviewTitle() { return null; }

    public void paint(Pen pen, Style style, Rect r, int numAwayFromCurrent,
                      boolean isSelected, boolean isLargeRing, boolean isReorderItem) {
        // Centers the themed bitmap in r. For a 60-wide rect and a 40-wide bitmap, it starts 10
        // pixels in from r.left.
        if (mEmptyBitmap != null) {
            pen.drawBitmap(
                r.left + (r.getWidth() - mEmptyBitmap.getWidth()) / 2,
                r.top + (r.getHeight() - mEmptyBitmap.getHeight()) / 2,
                mEmptyBitmap, 128);
        } else {
            // Without a themed bitmap, fill an oval inset 9 pixels from each edge of r.
            pen.setColor(style.getColor(Style.CHOOSER_SELECTED_RING_COLOR));
            pen.fillOval(r.left + 9, r.top + 9, r.right - 9, r.bottom - 9);
        }
    }


    //
    // Theme handling
    //

    protected void onThemeChanged() {
        // Null when the theme lacks this bitmap; paint then falls back to the drawn oval.
        mEmptyBitmap = getTheme().getBitmap("ring-empty-oval");
    }


    //
    // Constructors
    //

    protected EmptyItem() {
        onThemeChanged();
    }


    //
    // private implementation details
    //

    Bitmap mEmptyBitmap;
}
