/*
 * Provides a read-only scrolling text box where a single ClickSpan marks the currently selected
 * link, one of the ClickableSpans in the text. Wheel, arrow, navigation and page keys call the
 * selectNext/selectPrevious helpers. These look for clickable spans inside a vertical band of the
 * visible text and move the ClickSpan onto the nearest one after or before the current selection.
 * The wheel button or Enter clicks the marked link, and the context menu comes from the marked
 * link. Losing focus, disabling link focus or jumping to an anchor removes the marker.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.text.span.AnchorSpan;
import danger.text.span.Anchored;
import danger.text.span.ClickSpan;
import danger.text.span.ClickableSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.util.StringUtils;

public class LinkTextBox extends ScrollingTextBox implements Anchored {
	/**
	 * The one marker span for this box; it is re-placed over whichever clickable is selected, so
	 * at most one link is highlighted at a time.
	 */
	ClickSpan mClickSpan;
	private boolean mLinksFocusable;
	/**
	 * When true, willFocusWithin only accepts focus for a band that contains a visible clickable
	 * span.
	 */
	private boolean mAcceptFocusOnlyWhenLinksVisible;

	/**
	 * Class objects shared by every instance, filled in lazily by loadClass on first use.
	 */
	static Class clickableSpanClass, clickSpanClass, anchorSpanClass;

	/**
	 * Entering from above selects the first visible link, and entering from below selects the
	 * last, so focus lands on the link nearest the direction of travel.
	 */
	public void takeFocus(boolean fromAbove) {
		super.takeFocus(fromAbove);
		if (mLinksFocusable) {
			if (fromAbove)
				selectNextLink();
			else
				selectPreviousLink();
		}
	}

	/**
	 * Taking the marker out of the text clears the link highlight while the box is unfocused.
	 */
	public void loseFocus() {
		super.loseFocus();
		CharSequence text = getContents();
		if (text instanceof Spannable) {
			((Spannable)text).removeSpan(mClickSpan);
		}
	}

	/**
	 * Link handling applies only while on screen with links focusable; otherwise every widget goes
	 * straight to the superclass.
	 */
	public boolean eventWidgetUp(int widget, Event event) {
		if (isOnScreen() && mLinksFocusable) {
			switch (widget) {
			// Clicks only when the marked link is still in view; a link scrolled away falls
			// through to the superclass.
			case EventType.DEVICE_WHEEL_BUTTON:
				CharSequence c = getContents();
				if (c instanceof Spanned && clickSpanVisible((Spanned)c)) {
					return mClickSpan.click(this, event);
				}
				break;

			case EventType.DEVICE_MULTIPLE_WHEEL:
			case EventType.DEVICE_WHEEL:
				if (selectPreviousLink())
					return true;
				break;

			case EventType.DEVICE_WHEEL_PAGE_UP:
				if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
					return false;
				// Only when the superclass handles the key is a link picked in the new view.
				// Otherwise the paged-up event goes to this box, and receiveEvent answers it with
				// selectPreviousLink.
				if (super.eventWidgetUp(widget, event)) {
					selectPreviousLink();
					return true;
				} else {
					sendEvent(new Event(this, EventType.EVENT_LINK_TEXT_BOX_HAS_PAGED_UP));
					return false;
				}
			}
		}

		return super.eventWidgetUp(widget, event);
	}

	/**
	 * Mirrors eventWidgetUp: the wheel selects the next link here, and arrows move between links
	 * before the superclass gets to scroll.
	 */
	public boolean eventWidgetDown(int widget, Event event) {
		if (isOnScreen() && mLinksFocusable) {
			switch (widget) {
			// Left and right stay on the current link's line; with no link selected, getSpanStart
			// is negative and the key falls to the superclass.
			case EventType.DEVICE_ARROW_LEFT:
				int off = getSpanStart(mClickSpan);
				if (off >= 0) {
					int line = getLineForOffset(off);
					if (selectPreviousLinkOn(line))
						return true;
				}
				break;

			case EventType.DEVICE_ARROW_RIGHT:
				off = getSpanEnd(mClickSpan);
				if (off >= 0) {
					int line = getLineForOffset(off);
					if (selectNextLinkOn(line))
						return true;
				}
				break;

			case EventType.DEVICE_MULTIPLE_WHEEL:
			case EventType.DEVICE_WHEEL:
				if (selectNextLink())
					return true;
				break;

			// With Alt the arrow skips link selection and goes directly to the superclass.
			case EventType.DEVICE_ARROW_DOWN:
				if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
					return super.eventWidgetDown(widget, event);
				if (handleDownArrow())
					return true;
				break;

			case EventType.DEVICE_ARROW_UP:
				if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
					return super.eventWidgetDown(widget, event);
				if (handleUpArrow())
					return true;
				break;

			// The sign of the vertical count picks down or up; a zero count does nothing here and
			// reaches the superclass.
			case EventType.DEVICE_NAVIGATION:
				if (event.getVerticalCount() > 0) {
					if (handleDownArrow())
						return true;
				} else if (event.getVerticalCount() < 0) {
					if (handleUpArrow())
						return true;
				}
				break;

			case EventType.DEVICE_WHEEL_PAGE_DOWN:
				if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
					return false;
				if (super.eventWidgetDown(widget, event)) {
					selectNextLink();
					return true;
				} else {
					sendEvent(new Event(this, EventType.EVENT_LINK_TEXT_BOX_HAS_PAGED_DOWN));
					return false;
				}
			}
		}
		return super.eventWidgetDown(widget, event);
	}

	/**
	 * Searches from the line after the one holding the current link's end. With no link selected,
	 * it takes the first visible link.
	 */
	private final boolean handleDownArrow() {
		int off = getSpanEnd(mClickSpan);
		if (off >= 0) {
			int line = getLineForOffset(off);
			return selectNextLinkBelow(line+1);
		} else {
			return selectNextLink();
		}
	}

	/**
	 * Searches up to the line before the one holding the current link's start. With no link
	 * selected, it takes the last visible link.
	 */
	private final boolean handleUpArrow() {
		int off = getSpanStart(mClickSpan);
		if (off >= 0) {
			int line = getLineForOffset(off);
			return selectPreviousLinkAbove(line-1);
		} else {
			return selectPreviousLink();
		}
	}

	/**
	 * Always false, so Enter in eventKeyUp is treated as a link click rather than an edit.
	 */
	public boolean getCanMakeChanges() { return false; }

	public boolean eventKeyUp(char c, Event event) {
		if (isOnScreen() && mLinksFocusable) {
			if (c == '\r' && !getCanMakeChanges()) {
				CharSequence cs = getContents();
				if (cs instanceof Spanned && clickSpanVisible((Spanned)cs)) {
					return mClickSpan.click(this, event);
				}
			}
		}
		return super.eventKeyUp(c, event);
	}

        public boolean willFocusWithin(Rect r, boolean fromAbove)
        {
            if (!mAcceptFocusOnlyWhenLinksVisible) {
                return super.willFocusWithin(r, fromAbove);
            }
            return willFocusWithin(r);
        }
        
	/**
	 * Rect is in parent coordinates, so subtracting getTop() yields a local band. For example,
	 * r.top 120 with getTop() 100 gives a top of 20, and the band must overlap 0..getHeight() and
	 * contain a clickable.
	 */
	public boolean willFocusWithin(Rect r) {
            if (!mAcceptFocusOnlyWhenLinksVisible) {
                return super.willFocusWithin(r);
            }
            int top = r.top - getTop();
            int bottom = r.bottom - getTop();
	    if (bottom >= 0 && top < getHeight()) {
			if (getVisibleSpans(ClickableSpan.CLICKABLE_SPAN_TYPE, top, bottom) != null) {
				return true;
			}
		}
		return false;
	}

        public boolean getAcceptFocusOnlyWhenLinksVisible()
        {
            return mAcceptFocusOnlyWhenLinksVisible;
        }
        
        public void setAcceptFocusOnlyWhenLinksVisible(boolean whether)
        {
            mAcceptFocusOnlyWhenLinksVisible = whether;
        }
        
	/**
	 * Returns null rather than an empty menu when the marked link contributes no items.
	 */
	public danger.ui.Menu getLinkOptionsMenu() {
	    danger.ui.Menu linkOptionsMenu = new danger.ui.Menu("");
	    if(!addLinkMenuItems(linkOptionsMenu))
	        return null;
	    return linkOptionsMenu;
	}

	/**
	 * Returns true only when at least one item was copied. A divider separates these items from
	 * any already in addTo.
	 */
	public boolean addLinkMenuItems(danger.ui.Menu addTo)
	{
            CharSequence cs = getContents();
            if (cs instanceof Spanned && clickSpanVisible((Spanned)cs)) {
                Menu m = mClickSpan.getContextMenu((Spanned)cs);
                int n;
                if (m != null && (n = m.itemCount()) != 0) {
                    if(addTo.itemCount() != 0)
                        addTo.addDivider();
                    for (int i=0; i<n; i++) {
                        addTo.addItem(m.getItem(i));
                    }
                    return true;
                }
            }
            return false;
        }
        
	/**
	 * Shows the marked link's own menu, centred in the window, and adds a title only when it is
	 * non-empty. Without a visible link or menu, the superclass handles the request.
	 */
	public boolean showContextMenu(int enterMenuFlags) {
		CharSequence cs = getContents();
		if (cs instanceof Spanned && clickSpanVisible((Spanned)cs)) {
			Menu m = mClickSpan.getContextMenu((Spanned)cs);
			if (m != null) {
				m.setWindow(getWindow());
				if (!StringUtils.isEmpty(m.getTitle()))
					m.setShowTitle(true);
				Layout.centerHorizontal(m);
				Layout.centerVertical(m);
				m.enterMenu(enterMenuFlags);
				return true;
			}
		}
		return super.showContextMenu(enterMenuFlags);
	}

	/**
	 * The paged-down and paged-up events from the widget handlers are consumed whenever the box is focused with
	 * links focusable.
	 */
	public boolean receiveEvent(Event e) {
		if (isFocused() && mLinksFocusable) {
			if (e.type == EventType.EVENT_LINK_TEXT_BOX_HAS_PAGED_DOWN) {
				if (isFocused()) {
					selectNextLink();
				}
				return true;
			}
			if (e.type == EventType.EVENT_LINK_TEXT_BOX_HAS_PAGED_UP) {
				if (isFocused()) {
					selectPreviousLink();
				}
				return true;
			}
		}
		return super.receiveEvent(e);
	}

	/**
	 * Gives the text-space y where the window's top edge falls. This is the window origin mapped
	 * into this view, minus the top border, plus the scroll. Without a window it is 0.
	 */
	private final int visibleTop() {
		Window w = getWindow();
		if (w == null)
			return 0;
		// Rects come from a shared cache and must be released, which the finally block guarantees
		// even on an exception.
		Rect r = RectCache.zeroed();
		windowToLocal(r);
		try {
			return r.top - getTopBorder() + getVerticalScroll();
		} finally {
			RectCache.release(r);
		}
	}

	/**
	 * Same mapping as visibleTop, but for the window's bottom edge. Without a window, the whole
	 * text height counts as visible.
	 */
	private final int visibleBottom() {
		Window w = getWindow();
		if (w == null)
			return getTextHeight();
		Rect r = RectCache.make(0, 0, 0, w.getHeight());
		windowToLocal(r);
		try {
			return r.bottom - getTopBorder() + getVerticalScroll();
		} finally {
			RectCache.release(r);
		}
	}

	protected final boolean selectNextLink() {
		return selectNextLink(visibleTop(), visibleBottom(), false);
	}

	protected final boolean selectNextLinkBelow(int line) {
		int top = getLineTop(line);
		return selectNextLink(
			Math.max(top, visibleTop()), visibleBottom(), true);
	}

	protected final boolean selectNextLinkOn(int line) {
		int top = getLineTop(line);
		int bottom = getLineBottom(line);
		return selectNextLink(
			Math.max(top, visibleTop()), Math.min(bottom, visibleBottom()),
			false);
	}

	/**
	 * Callers pass text-space bounds; restrict makes the call fail when the current link already
	 * starts at or below top.
	 */
	private final boolean selectNextLink(int top, int bottom, boolean restrict) {
		CharSequence text = getContents();
		Object[] clickables = null;
		if (text instanceof Spannable) {
			int otop = top;
			// Converts text-space bounds to view coordinates for getVisibleSpans. otop keeps the
			// text-space value for the restrict test.
			top += getTopBorder()-getVerticalScroll();
			bottom += getTopBorder()-getVerticalScroll();
			Class clickableClass = clickableSpanClass;
			if (clickableClass == null) {
				clickableClass = loadClass("[Ldanger.text.span.ClickableSpan;",
										   false);
				clickableSpanClass = clickableClass;
			}
			clickables = getVisibleSpans(clickableClass, top, bottom);
			if (clickables == null) {
				return false;
			}
			// pos becomes the start of the current link, or -1 when none is placed, so any visible
			// link qualifies.
			int pos = -1;
			Class clickClass = clickSpanClass;
			if (clickClass == null) {
				clickClass = loadClass("[Ldanger.text.span.ClickSpan;",
									   false);
				clickSpanClass = clickClass;
			}
			Object[] clicks = getVisibleSpans(clickClass);
			if (clicks != null) {
				for (int i=0, n=clicks.length; i<n; i++) {
					if (clicks[i] == mClickSpan) {
						pos = getSpanStart(clicks[i]);
						if (restrict) {
							int ln = getLineForOffset(pos);
							int ltop = getLineTop(ln);
							if (ltop >= otop) {
								return false;
							}
						}
						break;
					}
				}
			}
			getLineForOffset(pos);
			// Picks the clickable with the smallest start greater than pos. For example, with
			// starts at 10, 40 and 70 and the current link at 40, the result is 70. With no
			// current link, the result is 10.
			Object best = null;
			int bestpos = Integer.MAX_VALUE;
			if (clickables != null) {
				for (int i=0, n=clickables.length; i<n; i++) {
					int start = getSpanStart(clickables[i]);
					if (start > pos && start < bestpos) {
						bestpos = start;
						best = clickables[i];
					}
				}
			}
			if (best == null) {
				return false;
			}
			// The marker takes over the chosen clickable's target and exact range.
			mClickSpan.setClickable((ClickableSpan)best);
			((Spannable)text).setSpan(mClickSpan, getSpanStart(best),
									  getSpanEnd(best), 1);
			return true;
		} else {
			return false;
		}
	}

	protected final boolean selectPreviousLink() {
		return selectPreviousLink(visibleTop(), visibleBottom(), false);
	}

	protected final boolean selectPreviousLinkAbove(int line) {
		int bottom = getLineBottom(line);
		return selectPreviousLink(
			visibleTop(), Math.min(bottom, visibleBottom()), true);
	}

	protected final boolean selectPreviousLinkOn(int line) {
		int top = getLineTop(line);
		int bottom = getLineBottom(line);
		return selectPreviousLink(
			Math.max(top, visibleTop()), Math.min(bottom, visibleBottom()),
			false);
	}

	/**
	 * Mirror of the forward search, comparing span ends instead of starts. restrict fails when the
	 * current link's line ends at or before bottom.
	 */
	private final boolean selectPreviousLink(int top, int bottom, boolean restrict) {
		CharSequence text = getContents();
		Object[] clickables = null;
		int obottom = bottom;
		top += getTopBorder()-getVerticalScroll();
		bottom += getTopBorder()-getVerticalScroll();
		if (text instanceof Spannable) {
			Class clickableClass = clickableSpanClass;
			if (clickableClass == null) {
				clickableClass = loadClass("[Ldanger.text.span.ClickableSpan;",
										   false);
				clickableSpanClass = clickableClass;
			}
			clickables = getVisibleSpans(clickableClass, top, bottom);
		} else {
			return false;
		}
		if (clickables == null) {
			return false;
		}
		// MAX_VALUE stands for no current link, so every visible clickable counts as before it.
		int pos = Integer.MAX_VALUE;
		Class clickClass = clickSpanClass;
		if (clickClass == null) {
			clickClass = loadClass("[Ldanger.text.span.ClickSpan;",
								   false);
			clickSpanClass = clickClass;
		}
		Object[] clicks = getVisibleSpans(clickClass);
		if (clicks != null) {
			for (int i=0, n=clicks.length; i<n; i++) {
				if (clicks[i] == mClickSpan) {
					pos = getSpanEnd(clicks[i]);
					if (restrict) {
						int ln = getLineForOffset(pos);
						int lbottom = getLineBottom(ln);
						if (lbottom <= obottom-1) {
							return false;
						}
					}
					break;
				}
			}
		}
		getLineForOffset(pos);
		Object best = null;
		// Keeps the largest end below pos. For example, with ends at 15, 45 and 75 and the current
		// link ending at 75, the result is 45.
		int bestpos = -1;
		if (clickables != null) {
			for (int i=0, n=clickables.length; i<n; i++) {
				int end = getSpanEnd(clickables[i]);
				if (end < pos && end > bestpos) {
					bestpos = end;
					best = clickables[i];
				}
			}
		}
		if (best == null) {
			return false;
		}
		mClickSpan.setClickable((ClickableSpan)best);
		((Spannable)text).setSpan(mClickSpan, getSpanStart(best),
								  getSpanEnd(best), 1);
		return true;
	}

	/**
	 * Forms a rect from the top of the link's start point to the end point's rect. It then
	 * requires overlap with the bordered view area and then with the window height.
	 */
	private final boolean clickSpanVisible(Spanned text) {
		int start = text.getSpanStart(mClickSpan);
		if (start < 0) {
			return false;
		}
		Rect r = RectCache.uninitialized();
		getPointRect(r, start);
		int top = r.top;
		getPointRect(r, text.getSpanEnd(mClickSpan));
		r.top = top;
		try {
			if (r.bottom < getTopBorder()) {
				return false;
			}
			// Checked in view coordinates first; localToWindow then tests against the window,
			// which catches a link clipped by an enclosing scroll.
			if (r.top > getHeight()-getBottomBorder()) {
				return false;
			}
			localToWindow(r);
			if (r.bottom < 0) {
				return false;
			}
			if (r.top > getWindow().getHeight()) {
				return false;
			}
		} finally {
			RectCache.release(r);
		}
		return true;
	}

	public ClickSpan getClickSpan() {
		CharSequence c = getContents();
		if (c instanceof Spanned && clickSpanVisible((Spanned)c)) {
			return mClickSpan;
		}
		return null;
	}

	/**
	 * Takes the first AnchorSpan whose name equals anchor and drops the link marker. A
	 * SelectTextBox moves its insertion point there; any other box scrolls the anchor's start into
	 * view.
	 */
	public boolean moveToAnchor(String anchor) {
		Class c = anchorSpanClass;
		if (c == null) {
			c = loadClass("[Ldanger.text.span.AnchorSpan;",
								   false);
			anchorSpanClass = c;
		}
		Object[] anchors = getAllSpans(c);
		if (anchors != null) {
			for (int i=0, n=anchors.length; i<n; i++) {
				AnchorSpan a = (AnchorSpan)anchors[i];
				if (a.getAnchor().equals(anchor)) {
					((Spannable)getContents()).removeSpan(mClickSpan);
					if (this instanceof SelectTextBox) {
						((SelectTextBox)this).setInsertionPoint(getSpanStart(anchors[i]));
					} else {
						bringPointIntoView(getSpanStart(anchors[i]));
					}
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Locks on the contents, and an unchanged value returns early. Enabling selects the first
	 * visible link before setting the flag.
	 */
	public final void setLinksFocusable(boolean whether) {
		synchronized (getContents()) {
			if (whether == mLinksFocusable) {
				return;
			}
			if (whether) {
				selectNextLink();
				mLinksFocusable = true;
			} else {
				CharSequence text = getContents();
				if (text instanceof Spannable) {
					((Spannable)text).removeSpan(mClickSpan);
				}
				mLinksFocusable = false;
			}
		}
	}

	public final boolean getLinksFocusable() {
		return mLinksFocusable;
	}

	/**
	 * Paging to either end also selects the link nearest that end, but only if the superclass
	 * actually moved.
	 */
	public boolean pageToHome() {
		if (super.pageToHome()) {
			selectPreviousLink();
			return true;
		} else {
			return false;
		}
	}

	public boolean pageToEnd() {
		if (super.pageToEnd()) {
			selectNextLink();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolves an array type descriptor such as "[Ldanger.text.span.ClickSpan;" and, unless
	 * arrayClass is set, returns its element class. A missing class becomes NoClassDefFoundError.
	 */
	static Class loadClass(String name, boolean arrayClass) {
		try {
			Class c = Class.forName(name);
			if (!arrayClass) {
				c = c.getComponentType();
			}
			return c;
		} catch (ClassNotFoundException e) {
			String message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}

	/**
	 * Both constructors call this; the marker is built from the box's style, and links start out
	 * focusable.
	 */
	private final void init() {
		mClickSpan = new ClickSpan(mStyle);
		mLinksFocusable = true;
                mAcceptFocusOnlyWhenLinksVisible = false;
	}

	public LinkTextBox() {
		this(null);
	}

	public LinkTextBox(String title)
	{
		super(title);
		init();
	}

	LinkTextBox(String title, CharSequence buffer,
		Font f, int width, int tab)
	{
		super(title, buffer, f, width, tab);
		init();
	}
}
