/*
 * Lays out rows made of a label and one or two views as a grid: labels sit right-aligned in the
 * first column and the views fill the columns to their right. Adding a row records it and calls
 * updateLayout, which derives the column widths from the widest visible cells and the column width
 * types, places each visible row from the top down, and then sets the grid's own height to the
 * total. Showing a row or resizing the grid runs the layout again, and setColWidthType must be
 * called before any row is added.
 */
package danger.ui;

import java.util.Vector;

public class LabeledGrid extends Container {
	public static final int VARIABLE_WIDTH = 0;		// column's width is variable
	public static final int FIXED_WIDTH = 1;		// column's width is determined by contents

	public static final int LABEL_COL = 0;
	public static final int VIEW_COL_LEFT = 1;
	public static final int VIEW_COL_RIGHT = 2;

	public static final int FLAG_DONT_RESIZE_LEFT_VIEW = (1 << 0);
	public static final int FLAG_DONT_RESIZE_RIGHT_VIEW = (1 << 1);
	public static final int FLAG_ALIGN_TOP = (1 << 2);
	public static final int FLAG_ALIGN_BOTTOM = (1 << 3);
	public static final int FLAG_ALIGN_EDIT_TEXT_SINGLE_LINE = (1 << 4);
	
	/**
	 * Holds LabeledGridRow entries in insertion order, and hidden rows keep their index.
	 */
	private Vector mRows;
	private int mHorizontalGap;
	private int mVerticalGap;
	/**
	 * Set by the first row that has a second view and never cleared, so the width split stays
	 * two-column after that.
	 */
	private boolean mHasSecondViewCol;
	private int mCol1WidthType;
	private int mCol2WidthType;
	/**
	 * Guards updateLayout so that the layout's own setHeight call does not start another pass.
	 */
	private boolean mOKToUpdateLayout;
	
	public void addRow(View inLabel, View inView) {
		addRow(inLabel, inView, null);
	}

	public void addRow(View inLabel, View inView, int inFlags) {
		addRow(inLabel, inView, null, inFlags);
	}

	public void addRow(View inLabel, View inView1, View inView2) {
		addRow(inLabel, inView1, inView2, 0);
	}

	public void addRow(View inLabel, View inView1, View inView2, int inFlags) {
		addRow(0, inLabel, inView1, inView2, inFlags);
	}

	/**
	 * The other overloads pass an ID of 0, so showRow(0) acts on the first row added with that
	 * default ID.
	 */
	public void addRow(int inID, View inLabel, View inView1, View inView2, int inFlags) {
		addChild(inLabel);
		addChild(inView1);
		if (inView2 != null) {
			addChild(inView2);
		}
		addedRow(inID, inLabel, inView1, inView2, inFlags);
	}

	/**
	 * Records the row without adding any children, so its views must already be children of this
	 * grid.
	 */
	public void addedRow(int inID, View inLabel, View inView1, View inView2, int inFlags) {
		// Sizing the label to its text first lets getMaxColWidth measure the label column from
		// real text widths.
		if (inLabel instanceof StaticText) {
			((StaticText) inLabel).calcSizeToFit();
		}

		LabeledGridRow row = new LabeledGridRow(inID, inLabel, inView1, inView2, inFlags);
		mRows.addElement(row);
		if (inView2 != null) {
			mHasSecondViewCol = true;
		}
		updateLayout();
	}
	
	/**
	 * The row index counts hidden rows as well, and the column index takes LABEL_COL,
	 * VIEW_COL_LEFT or VIEW_COL_RIGHT.
	 */
	public View getView(int inRowIndex, int inColIndex) {
		LabeledGridRow row = (LabeledGridRow) mRows.elementAt(inRowIndex);
		return row.getView(inColIndex);
	}
	
	public void showRow(int inID, boolean inShow) {
		int n = mRows.size();
		for (int i = 0; i < n; i++) {
			LabeledGridRow row = (LabeledGridRow) mRows.elementAt(i);
			if (row.mID == inID) {
				// Layout runs again only when setVisible returns true.
				if (row.setVisible(inShow)) {
					updateLayout();
				}
				return;
			}
		}
		throw new UIException("No row with id " + inID);
	}
	
	/**
	 * Neither gap setter lays the grid out again, so the new gap takes effect at the next layout.
	 */
	public void setHorizontalGap(int inGap) {
		mHorizontalGap = inGap;
	}

	public void setVerticalGap(int inGap) {
		mVerticalGap = inGap;
	}

	public void updateLayout() {
		if (!mOKToUpdateLayout) {
			return;
		}
		// For example, a width of 200, a widest label of 50 and a gap of 2 give leftMargin 52 and
		// freeSpace 148. With two variable columns, one more gap leaves 146, split 73 and 73.
		int leftMargin = getMaxColWidth(LABEL_COL);
		leftMargin += mHorizontalGap;
		int freeSpace = getWidth();
		freeSpace -= leftMargin;
		int viewWidth1 = 0;
		int viewWidth2 = 0;
		
		if (mHasSecondViewCol) {
			freeSpace -= mHorizontalGap;
			// If both columns are fixed, the left column's test matches first and the right column
			// gets the remainder.
			if (mCol1WidthType == FIXED_WIDTH) {
				viewWidth1 = getMaxColWidth(VIEW_COL_LEFT);
				viewWidth2 = freeSpace - viewWidth1;
			}
			else if (mCol2WidthType == FIXED_WIDTH) {
				viewWidth2 = getMaxColWidth(VIEW_COL_RIGHT);
				viewWidth1 = freeSpace - viewWidth2;
			}
			else {
				viewWidth1 = freeSpace / 2;
				viewWidth2 = freeSpace - viewWidth1;
			}
			if (viewWidth2 < 0) {
				viewWidth2 = 0;
			}
		}
		else {
			viewWidth1 = freeSpace;
		}
		
		if (viewWidth1 < 0) {
			viewWidth1 = 0;
		}
				
		boolean acceptFocus = false;
		int top = 0;
		int n = mRows.size();
		for (int i = 0; i < n; i++) {
			LabeledGridRow row = (LabeledGridRow) mRows.elementAt(i);
			if (!row.mVisible) {
				continue;
			}
			View label = row.mLabel;
			View view1 = row.mView1;
			View view2 = row.mView2;
			int flags = row.mFlags;
			
			// The grid accepts focus if any cell in a visible row does.
			if (!acceptFocus && (label.getAcceptFocus()
					|| (view1 != null && view1.getAcceptFocus())
					|| (view2 != null && view2.getAcceptFocus()))) {
				acceptFocus = true;
			}
			
			int labelHeight = label.getHeight();
			int view1Height = 0;
			if (view1 != null) {
				view1Height = view1.getHeight();
			}
			int view2Height = 0;
			if (view2 != null) {
				view2Height = view2.getHeight();
			}
			int rowHeight = labelHeight;
			if (view1Height > rowHeight) {
				rowHeight = view1Height;
			}
			if (view2Height > rowHeight) {
				rowHeight = view2Height;
			}

			if (view1 != null) {
				view1.setLeft(leftMargin);
				// Views in a fixed-width column keep their own width, which is also what
				// getMaxColWidth measured.
				if (mCol1WidthType != FIXED_WIDTH && (flags & FLAG_DONT_RESIZE_LEFT_VIEW) == 0) {
					view1.setWidth(viewWidth1);
				}
			}
			if (view2 != null) {
				view2.setLeft(leftMargin + viewWidth1 + mHorizontalGap);
				if (mCol2WidthType != FIXED_WIDTH && (flags & FLAG_DONT_RESIZE_RIGHT_VIEW) == 0) {
					view2.setWidth(viewWidth2);
				}
				Layout.alignVertical(view2, view1);
			}
			
			// Putting each label's right edge one gap left of the view column right-aligns every
			// label.
			label.setRight(leftMargin - mHorizontalGap);

			if ((flags & FLAG_ALIGN_TOP) != 0) {
				label.setTop(top);
				if (view1 != null) {
					view1.setTop(top);
				}
				if (view2 != null) {
					view2.setTop(top);
				}
			}
			else if ((flags & FLAG_ALIGN_EDIT_TEXT_SINGLE_LINE) != 0) {
				int descent = 0;
				if (view1 instanceof EditText) {
					descent = ((EditText) view1).getHeightForLines(1);
				}
				else if (view2 instanceof EditText) {
					descent = ((EditText) view2).getHeightForLines(1);
				}
				else {
					descent = labelHeight;
				}
				label.setTop(top + (descent - labelHeight) / 2);

				if (view1 != null) {
					view1.setTop(top);
				}
				if (view2 != null) {
					view2.setTop(top);
				}
			}
			else if ((flags & FLAG_ALIGN_BOTTOM) != 0) {
				label.setBottom(top + rowHeight);
				if (view1 != null) {
					view1.setBottom(top + rowHeight);
				}
				if (view2 != null) {
					view2.setBottom(top + rowHeight);
				}
			}
			else {
				// The default centers each cell in the row. For example, a row height of 30 and a
				// label height of 14 give the label an offset of 8.
				label.setTop(top + (rowHeight - labelHeight) / 2);
				if (view1 != null) {
					view1.setTop(top + (rowHeight - view1Height) / 2);
				}
				if (view2 != null) {
					view2.setTop(top + (rowHeight - view2Height) / 2);
				}
			}
			// The gap is added after every row, including the last, so the grid's height ends with
			// one trailing gap.
			top += rowHeight + mVerticalGap;
		}

		// keep setHeight from triggering a nested layout pass
		mOKToUpdateLayout = false;
		setHeight(top);
		mOKToUpdateLayout = true;
		
		setAcceptFocus(acceptFocus);
	}
	
	/**
	 * Any inCol other than VIEW_COL_LEFT, including LABEL_COL, sets the right column's type.
	 */
	public void setColWidthType(int inCol, int inWidthType) {
		if (mRows.size() > 0) {
			throw new UIException("setColWidthType cannot be called after addRow");
		}
		if (inCol == VIEW_COL_LEFT) {
			mCol1WidthType = inWidthType;
		}
		else {
			mCol2WidthType = inWidthType;
		}
		updateLayout();
	}

	/* (non-Javadoc)
	 * @see danger.ui.Container#setSize(int, int)
	 */
	public void setSize(int inWidth, int inHeight) {
		int oldHeight = getHeight();
		super.setSize(inWidth, inHeight);
		updateLayout();
		int newHeight = getHeight();
		// A change from a height of 0 is not reported, so the first sizing does not reflow the
		// parent.
		if (newHeight != oldHeight && oldHeight != 0) {
			Container p = getParentContainer();
			if (p != null) {
				p.reflowChildren(this, newHeight - oldHeight);
			}
		}
	}

	public void resizeWidthToFit() {
		// A gap is counted only for a column that has some width. For example, a label of 50 and a
		// left view of 80 with no right view give 50 + 82 = 132.
		int leftWidth = getMaxColWidth(VIEW_COL_LEFT);
		if (leftWidth > 0) {
			leftWidth += mHorizontalGap;
		}
		int rightWidth = getMaxColWidth(VIEW_COL_RIGHT);
		if (rightWidth > 0) {
			rightWidth += mHorizontalGap;
		}
		int width = getMaxColWidth(LABEL_COL) + leftWidth + rightWidth;
		setWidth(width);
	}
	
	/**
	 * Skips hidden rows and null cells, and returns 0 when no cell qualifies.
	 */
	private final int getMaxColWidth(int inCol) {
		int maxWidth = 0;
		int n = mRows.size();
		for (int i = 0; i < n; i++) {
			LabeledGridRow row = (LabeledGridRow) mRows.elementAt(i);
			if (!row.mVisible) {
				continue;
			}
			View view;
			if (inCol == LABEL_COL) {
				view = row.mLabel;
			}
			else if (inCol == VIEW_COL_LEFT) {
				view = row.mView1;
			}
			else {
				view = row.mView2;
			}
			if (view != null) {
				int viewWidth = view.getWidth();
				if (viewWidth > maxWidth) {
					maxWidth = viewWidth;
				}
			}
		}

		return maxWidth;
	}

	private final void initFields() {
		mHorizontalGap = 2;
		mVerticalGap = 2;
		mCol1WidthType = VARIABLE_WIDTH;
		mCol2WidthType = VARIABLE_WIDTH;
		mOKToUpdateLayout = true;
	}
	
	public LabeledGrid() {
		super();
		// The fields are set before mRows exists, which is fine because nothing here calls
		// updateLayout.
		initFields();
		mRows = new Vector();
	}
}
