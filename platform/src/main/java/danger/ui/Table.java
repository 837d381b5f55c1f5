package danger.ui;

/**
 * A grid of {@link TableCell}s. Each column is as wide as its widest cell
 * and each row as high as its highest cell; the view takes the size of the
 * whole grid. Cells tell their table when their size changes, and the table
 * then lays itself out again.
 */
public class Table extends View {
    private final TableCell[][] mCells;
    private final int[] mColumnWidths;
    private final int[] mRowHeights;

    /** A table of inRows by inColumns empty places. */
    public Table(int inRows, int inColumns) {
        mCells = new TableCell[inRows][inColumns];
        mColumnWidths = new int[inColumns];
        mRowHeights = new int[inRows];
    }

    /** Puts a cell in a place of the grid; null empties it. */
    public void setCell(int inRow, int inColumn, TableCell inCell) {
        mCells[inRow][inColumn] = inCell;
        if (inCell != null) {
            inCell.setParent(this);
        }
        sizeChanged();
    }

    /** A cell's size changed: works out the grid again and resizes the view. */
    public void sizeChanged() {
        java.util.Arrays.fill(mColumnWidths, 0);
        java.util.Arrays.fill(mRowHeights, 0);
        for (int r = 0; r < mCells.length; r++) {
            for (int c = 0; c < mColumnWidths.length; c++) {
                TableCell cell = mCells[r][c];
                if (cell != null) {
                    mColumnWidths[c] = Math.max(mColumnWidths[c], cell.getWidth());
                    mRowHeights[r] = Math.max(mRowHeights[r], cell.getHeight());
                }
            }
        }
        setSize(sum(mColumnWidths), sum(mRowHeights));
        invalidate();
    }

    public void paint(Pen p) {
        super.paint(p);
        Rect r = new Rect();
        r.top = 0;
        for (int row = 0; row < mCells.length; row++) {
            r.left = 0;
            r.bottom = r.top + mRowHeights[row];
            for (int c = 0; c < mColumnWidths.length; c++) {
                r.right = r.left + mColumnWidths[c];
                if (mCells[row][c] != null) {
                    mCells[row][c].paint(p, r);
                }
                r.left = r.right;
            }
            r.top = r.bottom;
        }
    }

    private static int sum(int[] inValues) {
        int total = 0;
        for (int i = 0; i < inValues.length; i++) {
            total += inValues[i];
        }
        return total;
    }
}
