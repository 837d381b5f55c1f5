package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.audio.Meta;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A more powerful ListView which allows multiple selections
 */

public class MultiListView extends ListView {

	// Set while a modifier click/enter is toggling single items
	private boolean     mClicking;

	// The items that are explicitly selected
	private Set         mSelections;

	// The anchor is the fixed point of the selection, used when it's changing
	// directions, or just when it's no longer in the current selection
	private Object      mAnchor;

	// Which end of the selection do we grow on?
	private int         mDirection;			// -1: above, 0: none, +1: below

	// These drawing functions handle the display of hilited/selections
	protected final void drawSelection(Pen p, Rect r) {
	}

	/**
	 * The 2-pixel outline is inset one pixel on the right and bottom. The pen size is put back to
	 * 1 so later drawing with the same pen is not thickened.
	 */
	protected void drawHighlight(Pen p, Rect r) {
		p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
		p.setSize(2, 2);
		p.drawRoundRect(r.left, r.top, r.right - 1, r.bottom - 1, 3, 3);
		p.setSize(1, 1);
	}

	/**
	 * With nothing explicitly selected, the hilite is a filled block. Once anything is selected,
	 * the hilite becomes an outline so it can be told apart from the selected items. Either way
	 * the pen is left set to the label colour for drawItem().
	 */
	protected void drawSelection(Pen p, MenuItem inItem, Rect inRect,
			boolean isSelected, MenuItem above, MenuItem below) {
		if (mSelections.size() == 0) {
			// If there aren't any selections, we might want to show a hilite,
			// so we use the normal style of drawing a selection
			if (isSelected) {
				p.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
				p.fillRoundRect(inRect, 3, 3);
			}

			// And make sure the pen is ready for drawItem() to use
			p.setColor(mStyle.getLabelColor(true, isSelected));
		} else {
			// If there's a selection (or more), we need to do more work
			final boolean insel = isSelected(inItem);

			// A selected neighbour means the corners facing it should not be
			// rounded, so the selection looks like one continuous block
			final boolean selabove = isSelected(above);
			final boolean selbelow = isSelected(below);

			// The background is painted first so an item that has just left the selection loses
			// its old fill.
			p.setColor(mStyle.getBackgroundColor(false));
			p.fillRect(inRect);

			if (insel) {
				p.setColor(mStyle.getColor(14));

				// Example: with both neighbours selected, the fill spans top-3 to bottom+3. All
				// four rounded corners then fall outside the clip, and a plain rectangle joins the
				// blocks above and below.
				if (selabove || selbelow) {
					p.push();
					p.setClip(inRect.left, inRect.top, inRect.right,
							inRect.bottom);

					// Extend the rect past the clip on the selected sides, so
					// the rounded corners there get clipped off
					if (selabove)
						inRect.top -= 3;
					if (selbelow)
						inRect.bottom += 3;

					p.fillRoundRect(inRect, 3, 3);

					// Put the difference back
					if (selabove)
						inRect.top += 3;
					if (selbelow)
						inRect.bottom -= 3;

					// inRect belongs to the caller and goes on to drawItem(), so its bounds are
					// restored before the clip is popped.
					p.pop();
				} else {
					p.fillRoundRect(inRect, 3, 3);
				}
			}

			if (isSelected) {
				// Draw the hilite outline on top of the selection
				drawHighlight(p, inRect);
			}

			// Make sure the pen is ready for drawItem() to use
			p.setColor(mStyle.getLabelColor(true, insel));
		}
	}

	protected void drawListItem(Pen p, MenuItem inItem, Rect inRect,
			boolean isSelected, MenuItem above, MenuItem below) {
		// The selection has to be drawn first so the label lands on top, in the colour
		// drawSelection() chose.
		drawSelection(p, inItem, inRect, isSelected, above, below);
		drawItem(p, inRect, inItem, isSelected);
	}

	// Keyboard event handling
	private static final int CONTEXT_LINES = 2;

	/**
	 * The modifier-1 paths only run while no toggle click is in progress. Every other path clears
	 * the anchor and direction, so the next extended move starts from the neighbours. mClicking is
	 * cleared only once modifier 1 is up.
	 */
	public boolean eventWidgetDown(final int wid, final Event e) {
		// The key to doing multiple selection is to modify the up/down
		// event handling a little bit... instead of just incrementing or
		// decrementing the hilite, we will use smarter methods which will
		// do the necessary multiple selection work as well.
		//
		// If there are no selections, and modifier #1 is pressed,
		// then we add the current hilite to the selection.
		// If modifier #1 is still down, then moving up and down adds
		// the hiliting (or unhilite) to the selection list,
		// adjusting the anchor point appropriately. If we want to give up
		// on the selection, release modifier #1 and hit up/down again,
		// and the selection is dropped and normal hilite movement commences

		if (e.modifierIsActive(EventType.EVENT_MODIFIER_CAPS) && !mClicking) {
			if (wid == EventType.DEVICE_MULTIPLE_WHEEL) {
				return false;
			} else if (wid == EventType.DEVICE_WHEEL) {
				return advanceSelection();
			} else if (e.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
				// With modifier 2 also held, -8 and -6 extend to the end or start. Any other
				// widget falls through to the single-step cases.
				if (wid == EventType.DEVICE_ARROW_DOWN) {
					return selectToEnd();
				} else if (wid == EventType.DEVICE_ARROW_UP) {
					return selectToStart();
				}
			}

			if (wid == EventType.DEVICE_ARROW_DOWN) {
				return advanceSelection();
			} else if (wid == EventType.DEVICE_ARROW_UP) {
				return reverseSelection();
			} else if (wid == EventType.DEVICE_WHEEL_PAGE_DOWN) {
				return selectPageDown(1);
			}
		}

		// If it's not one of the wacky cases, just treat it normally
		mAnchor = null;
		mDirection = 0;
		if (!e.modifierIsActive(EventType.EVENT_MODIFIER_CAPS))
			mClicking = false;

		return super.eventWidgetDown(wid, e);
	}

	public boolean eventWidgetUp(final int wid, final Event e) {
		// A modifier-1 press on -2 toggles the hilited item. It also sets mClicking, which blocks
		// range extension until modifier 1 is released.
		if (e.modifierIsActive(EventType.EVENT_MODIFIER_CAPS) && wid == EventType.DEVICE_WHEEL_BUTTON) {
			mClicking = true;
			return toggleSelection();
		} else if (e.modifierIsActive(EventType.EVENT_MODIFIER_CAPS) && !mClicking) {
			if (wid == EventType.DEVICE_MULTIPLE_WHEEL) {
				return false;
			} else if (wid == EventType.DEVICE_WHEEL) {
				return reverseSelection();
			} else if (wid == EventType.DEVICE_WHEEL_PAGE_UP) {
				return selectPageUp(1);
			}
		} else {
			// Modifier not held (or a click is in progress)
			mAnchor = null;
			mDirection = 0;
			// These only clear an existing selection, and they consume the event when they do.
			// With nothing selected they go on to super.
			if (wid == EventType.DEVICE_WHEEL_BUTTON || wid == EventType.DEVICE_BUTTON_BACK || wid == EventType.DEVICE_BUTTON_CANCEL) {
				// Since the selection isn't active, these buttons
				// are a way to get rid of the selection
				if (this.numSelections() > 0) {
					mSelections.clear();
					invalidate();
					return true;
				}
			}
		}

		// If it's not one of the wacky cases, just treat it normally
		mAnchor = null;
		mDirection = 0;
		if (!e.modifierIsActive(EventType.EVENT_MODIFIER_CAPS))
			mClicking = false;

		return super.eventWidgetUp(wid, e);
	}

	public boolean eventKeyUp(final char c, final Event e) {
		// Enter with modifier 1 toggles, the same as -2 in eventWidgetUp(). Without the modifier,
		// Enter drops an existing selection and is consumed.
		if (e.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
			if (c == '\r') {
				mClicking = true;
				return toggleSelection();
			}
		} else {
			mAnchor = null;
			mDirection = 0;
			mClicking = false;
			if (c == '\r' && numSelections() > 0) {
				mSelections.clear();
				invalidate();
				return true;
			}
		}

		// Every other key ends the extended-selection state, even while the modifier is held.
		mAnchor = null;
		mDirection = 0;
		mClicking = false;
		return super.eventKeyUp(c, e);
	}

	public boolean eventShortcut(final char inChar, final Event e) {
		if (e.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
			// The shortcut is reported as handled even when selectToStart() or selectToEnd()
			// refuses and plays the sound.
			if (inChar == '\u0013') {
				selectToStart();
				return true;
			} else if (inChar == '\u0014') {
				selectToEnd();
				return true;
			}
		}

		return super.eventShortcut(inChar, e);
	}

	// Releasing one of these keys ends the current extended selection
	public boolean eventRawKeyUp(final int keycode, final Event event) {
		if (keycode == 88 || keycode == 90) {
			mAnchor = null;
			mDirection = 0;
			mClicking = false;
		}

		return super.eventRawKeyUp(keycode, event);
	}

	// Selection methods
	public boolean toggleSelection() {
		// Clearing the anchor and direction makes the next extended move take the direction-0
		// path, which rebuilds both from the neighbours.
		final Object o = getSelectedItem();
		if (isSelected(o))
			removeItemFromSelection(o);
		else
			addItemToSelection(o);

		mAnchor = null;
		mDirection = 0;
		invalidate();
		return true;
	}

	// Advance multiple times
	public boolean advanceSelection(int n) {
		// Stops at the first step that returns false. Returns true if at least one step succeeded,
		// and false when n <= 0.
		boolean something = false;
		for (int i = 0; i < n; i++) {
			if (this.advanceSelection()) {
				something = true;
			} else
				break;
		}
		return something;
	}

	/**
	 * Rule kept after every move: the set never holds exactly one item. One item left collapses to
	 * no selection, and the anchor and direction are reset with it.
	 */
	public boolean advanceSelection() {
		if (!canExtendBelow()) {
			Meta.play(Meta.SCROLL_LIMIT);
			return false;				// Event didn't go anywhere
		}

		// The first extension selects both the start row and the new hilite, so a selection always
		// begins with two items.
		if (mSelections.size() == 0) {
			// First time making a list
			Object o = getSelectedItem();
			if (advanceHilite(1)) {
				// Succeeded, so select the hilited item before and after
				// the hilite moves
				Object o1 = getSelectedItem();
				addItemToSelection(o);
				addItemToSelection(o1);
				mAnchor = o;
				mDirection = 1;
			} else {
				return false;
			}
			return true;				// Event taken
		} else {
			// If we're already in an advancing state, then the only thing that
			// needs to happen is that the hilite will move, and the selection
			// moves forward with it.
			// If we're in a retreating state, then there's more work...
			// If we're at the anchor, we turn around and start growing
			// downward again; otherwise we shrink the selection at the old place.
			// With no direction yet, the state of the neighbours decides.

			final Object o = getSelectedItem();

			// Remember whether the item above the hilite was already selected
			boolean aboveWasSelected = false;
			// Read before the hilite moves, so this is the row being left.
			int n = getValue();
			if (n > 0 && isSelected(getItem(n - 1)))
				aboveWasSelected = true;

			// Example: rows 3..6 are selected, anchored at 6 with direction -1, and the hilite is
			// on 3. Row 2 is unselected and 3 is not the anchor, so row 3 is dropped, leaving
			// 4..6.
			if (advanceHilite(1)) {
				Object o1 = getSelectedItem();
				if (mDirection > 0) {
					// Already moving forward with the anchor above:
					//	If o was selected, select the new item as well.
					//	If o wasn't selected, make sure the new item isn't either.
					if (isSelected(o)) {
						if (!isSelected(o1)) {
							addItemToSelection(o1);
						}
					} else if (isSelected(o1))
						removeItemFromSelection(o1);

					// A single selection left is the same as no selection
					if (numSelections() == 1) {
						mSelections.clear();
						mAnchor = null;
						mDirection = 0;
					}
					return true;
				} else if (mDirection < 0) {
					// Backtracking case: if we're at the anchor, then we're
					// changing from decreasing selections to increasing, so
					// select the new item and flip the direction.
					// Otherwise shrink the selection from the top.
					if (o == mAnchor) {
						// Compared by identity, matching how the set tells items apart.
						if (!isSelected(o1))
							addItemToSelection(o1);
						mDirection = -mDirection;
					} else if (isSelected(o) && !aboveWasSelected)
						removeItemFromSelection(o);

					if (numSelections() == 1) {
						mSelections.clear();
						mAnchor = null;
						mDirection = 0;
					}
					return true;
				} else {
					// No current direction... can go either way
					if (isSelected(o)) {
						if (isSelected(o1)) {
							// The run continues above the hilite: keep growing downward with the
							// anchor at the top of the run.
							if (aboveWasSelected) {
								// Select the anchor point from here...
								findAnchorAbove();
								mDirection = 1;
							} else {
								// Select the anchor point from below
								findAnchorBelow();
								// The run starts at the hilite: shrink it from the top, anchored
								// at the run's bottom.
								mDirection = -1;
								removeItemFromSelection(o);
							}
						} else {
							mDirection = 1;
							addItemToSelection(o1);
							findAnchorAbove();
						}
					} else {
						if (isSelected(o1)) {
							mDirection = 1;
							addItemToSelection(o);
							findAnchorAbove();
						} else {
							// Simple case: both items unselected
							mDirection = 1;
							addItemToSelection(o);
							addItemToSelection(o1);
							findAnchorAbove();
						}
					}

					if (numSelections() == 1) {
						// Reset
						mSelections.clear();
						mAnchor = null;
						mDirection = 0;
					}
					return true;
				}
			}

			return false;		// Didn't do anything
		}
	}

	//
	// Reverse back up the list
	public boolean reverseSelection(int n) {
		// Same stopping rule as advanceSelection(int).
		boolean something = false;
		for (int i = 0; i < n; i++) {
			if (this.reverseSelection()) {
				something = true;
			} else
				break;
		}

		return something;
	}

	public boolean  reverseSelection() {

		// The mirror image of advanceSelection()

		// bail immediate if it's not going anywhere
		if (!canExtendAbove()) {
			Meta.play(Meta.SCROLL_LIMIT);
			return false;
		}

		if (mSelections.size() == 0) {
			Object o = getSelectedItem();
			if (reverseHilite(1)) {
				Object o1 = getSelectedItem();
				addItemToSelection(o);
				addItemToSelection(o1);
				mAnchor = o;
				mDirection = -1;
			} else
				return false;

			return true;
		} else {
			final Object o = getSelectedItem();

			// Remember whether the item below the hilite was already selected
			boolean belowWasSelected = false;
			int n = getValue();
			// The bound check keeps getItem() from being called past the last row.
			if (n + 1 < itemCount() && isSelected(getItem(n + 1)))
				belowWasSelected = true;

			if (reverseHilite(1)) {
				Object o1 = getSelectedItem();

				if (mDirection < 0) {
					// Continuing a backward selection
					if (isSelected(o)) {
						if (!isSelected(o1))
							addItemToSelection(o1);
					} else if (isSelected(o1))
						removeItemFromSelection(o1);

					if (numSelections() == 1) {
						mSelections.clear();
						mAnchor = null;
						mDirection = 0;
					}

					return true;
				} else if (mDirection > 0) {
					// Moving back toward the anchor point
					if (o == mAnchor) {
						// At the anchor: turn around
						if (!isSelected(o1))
							addItemToSelection(o1);
						mDirection = -mDirection;
					} else if (isSelected(o) && !belowWasSelected)
						removeItemFromSelection(o);

					if (numSelections() == 1) {
						mSelections.clear();
						mAnchor = null;
						mDirection = 0;
					}

					return true;
				} else {
					if (isSelected(o)) {
						if (isSelected(o1)) {
							if (belowWasSelected) {
								findAnchorBelow();
								mDirection = -1;
							} else {
								findAnchorAbove();
								mDirection = 1;
								removeItemFromSelection(o);
							}
						} else {
							mDirection = -1;
							addItemToSelection(o1);
							findAnchorBelow();
						}
					} else {
						if (isSelected(o1)) {
							mDirection = -1;
							addItemToSelection(o);
							findAnchorBelow();
						} else {
							mDirection = -1;
							addItemToSelection(o);
							addItemToSelection(o1);
							findAnchorBelow();
						}
					}

					if (numSelections() == 1) {
						// Reset
						mSelections.clear();
						mAnchor = null;
						mDirection = 0;
					}
					return true;
				}
			}

			return false;		// Didn't do anything
		}
	}

	// Page up and down but with selection stuff
	public boolean selectPageDown(int n) {
		// num_visible is the total item count, not the number of rows on screen.
		boolean taken = false;
		int num_visible = itemCount();

		for (int i = 0; i < n; i++){
			int here = getValue();
			int first_visible = getFirstVisibleEntry();

			// Last page showing: ask for enough steps to reach the end; advanceSelection(int)
			// stops at the first failed step.
			if (first_visible + mNumDisplayLines >= num_visible)
			{
				taken = advanceSelection(num_visible - here) ? true : taken;
			}
			else if (here - first_visible >= mNumDisplayLines - CONTEXT_LINES - 1)
			{
				// a page at a time
				taken = advanceSelection(mNumDisplayLines) ? true : taken;
			}
			else
			{
				// to bottom of page
				taken = advanceSelection((mNumDisplayLines - CONTEXT_LINES - 1) -
					(here - first_visible)) ? true : taken;
			}
		}

		return taken;
	}

	public boolean  selectPageUp(int n) {
		boolean taken = false;

		for (int i = 0; i < n; i++){
			int here = getValue();
			int first_visible = getFirstVisibleEntry();

			// At the top page, step back `here` rows to reach row 0.
			if (first_visible == 0)
			{
				taken = reverseSelection(here) ? true : taken;
			}
			else if (here - first_visible <= CONTEXT_LINES)
			{
				// Back a page
				taken = reverseSelection(mNumDisplayLines) ? true : taken;
			}
			else
			{
				// to top of page
				taken = reverseSelection(here - first_visible - CONTEXT_LINES)
					? true : taken;
			}
		}

		return taken;
	}

	// When the selection changes direction, the anchor has to be found again:
	// it is the last item of the selected run starting at the hilite
	private final void findAnchorBelow() {
		// If the hilite's own item is unselected, the loop stops at once and mAnchor is left
		// unchanged.
		final int n = this.itemCount();
		for (int i = getValue(); i < n; i++) {
			Object o = getItem(i);
			if (!isSelected(o))
				break;
			mAnchor = o;
		}
	}

	/**
	 * Mirror of findAnchorBelow(), walking up to row 0 at most.
	 */
	private final void findAnchorAbove() {
		for (int i = getValue(); i >= 0; i--) {
			Object o = getItem(i);
			if (!isSelected(o))
				break;
			mAnchor = o;
		}
	}

	public boolean selectToEnd() {
		if (!canExtendBelow()) {
			Meta.play(Meta.SCROLL_LIMIT);
			return false;
		}

		// Only adds rows here..n-1. Selected items outside that range stay, and the anchor and
		// direction are not changed.
		final int n = itemCount();
		final int here = getValue();

		for (int i = here; i < n; i++) {
			Object o = getItem(i);
			if (!isSelected(o))
				addItemToSelection(o);
		}
		setSelection(n - 1);		// Hilite lands at end of list...

		return true;
	}

	public boolean selectToStart() {
		if (!canExtendAbove()) {
			Meta.play(Meta.SCROLL_LIMIT);
			return false;
		}

		// Adds rows 0..here inclusive and keeps any other selected items.
		final int here = getValue();

		for (int i = 0; i <= here; i++) {
			Object o = getItem(i);
			if (!isSelected(o))
				addItemToSelection(o);
		}
		setSelection(0);

		return true;
	}

	// Some other methods
	public boolean canExtendBelow() {
		Object o = getSelectedItem();

		return (o == null) ? false : ((getValue() == itemCount() - 1) ? false : true);
	}

	public boolean canExtendAbove() {
		Object o = getSelectedItem();

		// False on row 0 as well as when nothing is hilited.
		return (o == null) ? false : ((getValue() == 0) ? false : true);
	}

	public boolean isSelected(final Object o) {
		return mSelections.contains(o);
	}

	public int  numSelections() {
		return mSelections.size();
	}

	/**
	 * Returns a new list on every call. Its order follows the set's identity-hash ordering, not
	 * list position.
	 */
	public List getSelections() {
		List ret;

		// If there aren't any selected elements, return the hilited one
		// so the caller doesn't need to worry about that.
		if (mSelections.size() == 0) {
			ret = new ArrayList(1);
			ret.add(getSelectedItem());
		} else {
			ret = new ArrayList(mSelections.size());
			ret.addAll(mSelections);
		}

		return ret;
	}
	public void removeItemFromSelection(final Object o) {
		mSelections.remove(o);
		invalidate();
	}

	public void addItemToSelection(final Object o) {
		mSelections.add(o);
		invalidate();
	}

	// Internal constructor helper...
	private final void initState() {
		// The comparator decides membership, so distinct objects stay separate entries even when
		// equals() would match them.
		mSelections = new TreeSet(new IdentityComparator());
		mClicking = false;
		mAnchor = null;
		mDirection = 0;
	}

	public MultiListView() {
		initState();
	}

	// Orders the selection set by object identity rather than by equals()
	private class IdentityComparator implements Comparator {

		// Distinct objects sharing an identity hash, in the order first compared
		private final List mTies = new ArrayList();

		/**
		 * Orders by System.identityHashCode() rather than by the items' own values, with equal
		 * hashes of distinct objects ordered by when they were first compared.
		 */
		public int compare(Object o1, Object o2) {
			if (o1 == o2)
				return 0;
			final int h1 = System.identityHashCode(o1);
			final int h2 = System.identityHashCode(o2);
			if (h1 != h2)
				return (h1 < h2) ? -1 : 1;
			return (tieRank(o1) < tieRank(o2)) ? -1 : 1;
		}

		private int tieRank(Object o) {
			for (int i = 0; i < mTies.size(); i++) {
				if (mTies.get(i) == o)
					return i;
			}
			mTies.add(o);
			return mTies.size() - 1;
		}

	}
}
