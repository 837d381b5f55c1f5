/*
 * Base of the UI's view tree. Each view keeps a frame in its parent's coordinates, a scrolling
 * origin, a bit set of state flags and a style, and it converts rectangles between local, window
 * and global space by walking the parent chain. Events enter through receiveEventInternal, which
 * may queue or forward key events according to the owning window's flags, filters wheel and arrow
 * input through the preferred-direction timer, and dispatches to the overridable event hooks.
 * Unhandled widget events are rewritten into simpler wheel or arrow events and fed back in. Moving
 * or resizing a view notifies the registered listener views, whose dynamic position, width and
 * height rules then recompute their own frames through Layout.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.Meta;
import danger.util.SimpleWeakList;

import java.util.Vector;

public class View extends Listener {
	/**
	 * State flags are single bits OR-ed into mState. For example, the constructors' value 68 is
	 * STATE_MAKE_DING (64) plus STATE_ENABLED (4).
	 */
	public static final int STATE_VISIBLE = 1;
	public static final int STATE_FOCUSED = 2;
	public static final int STATE_ENABLED = 4; // Only enabled views can be focused.

	public static final int STATE_CAN_FOCUS = 8;
	public static final int STATE_TRANSPARENT = 16;
	public static final int STATE_DEBUG_BOUNDS = 32;
	public static final int STATE_MAKE_DING = 64;
	public static final int STATE_AT_AND_SPACE_PAGE = 128;
	public static final int STATE_PARTIAL_FOCUS_OK = 256;

	/**
	 * These two flags are private but are read from the window's state in receiveEventInternal, so
	 * they only take effect when set on a Window.
	 */
	private static final int STATE_QUEUE_EVENTS = 512;
	private static final int STATE_FORWARD_EVENTS = 1024;
	/**
	 * Horizontal rules are numbered 1 to 7 and vertical ones 100 to 107. setDynamicPosition sends
	 * the listed horizontal values to the horizontal slot and every other value to the vertical
	 * slot.
	 */
	public static final int POSITION_TO_LEFT = 1;
	public static final int POSITION_TO_RIGHT = 2;
	public static final int POSITION_ALIGN_LEFT = 3;
	public static final int POSITION_ALIGN_RIGHT = 4;
	public static final int POSITION_ALIGN_HORIZONTALLY = 5;
	public static final int POSITION_ALIGN_PARENT_RIGHT = 6;
	public static final int POSITION_CENTER_HORIZONTALLY = 7;
	public static final int POSITION_ABOVE = 100;
	public static final int POSITION_BELOW = 101;
	public static final int POSITION_ALIGN_TOP = 102;
	public static final int POSITION_ALIGN_BOTTOM = 103;
	public static final int POSITION_ALIGN_VERTICALLY = 104;
	public static final int POSITION_ALIGN_BASELINE = 105;
	public static final int POSITION_ALIGN_PARENT_BOTTOM = 106;
	public static final int POSITION_CENTER_VERTICALLY = 107;
	public static final int WIDTH_FILL_TO_RIGHT = 200;
	/**
	 * This is the sign bit, so mState goes negative while it is set. Tests on it must use != 0,
	 * never > 0.
	 */
	private static final int STATE_NOTIFY_WHEN_PARENT_CHANGES = 0x80000000;
	public static final int DEFAULT_SCROLL_FOCUS_MARGIN = 8;

	public static final int FOCUS_RIGHTWARD = 0;
	public static final int FOCUS_LEFTWARD = 1;
	public static final int FOCUS_UPWARD = 2;
	public static final int FOCUS_DOWNWARD = 3;
	/**
	 * This equals FOCUS_RIGHTWARD, so a default traversal direction is treated as rightward.
	 */
	public static final int FOCUS_DEFAULT = 0;

	public static final int FOCUS_NONE = -1;
	public static final int PREFER_DIRECTION_NONE = 0;
	public static final int PREFER_HORIZONTAL_DIRECTION = 1;
	public static final int PREFER_VERTICAL_DIRECTION = 2;
	private static final int TIMER_RESISTANCE = 100;
	private static final int RESISTANCE_TIMER_DELAY = 200;
	/**
	 * Holds one of the PREFER_* values. When it is not NONE, input on the other axis is dropped
	 * until the resistance timer fires.
	 */
	private int mPreferredDirection;
	private Timer mResistanceTimer;
	/**
	 * Starts true (see initDefaults), so input on the other axis passes until the preferred axis
	 * has been used at least once.
	 */
	private boolean mResistanceTimerExpired;
	/**
	 * mLeft and mTop are in the parent's coordinate space. mWidth and mHeight are never negative,
	 * because setSize and the constructor reject negative values.
	 */
	int mLeft;
	int mTop;
	int mWidth;
	int mHeight;
	/**
	 * The origin is added to every coordinate that passes through this view on its way to the
	 * parent. Content drawn at local (0,0) therefore appears at (mOriginX, mOriginY) inside the
	 * frame.
	 */
	protected int mOriginX;
	protected int mOriginY;
	Container mParent;
	/**
	 * Link to the next child in the parent's list, returned by getSibling.
	 */
	View mNext;
	Window mWindow;
	Bitmap mBackground;
	private int mState;
	private DynamicPosition mDynamicPositionH;
	private DynamicPosition mDynamicPositionV;
	private DynamicPosition mDynamicWidth;
	private DynamicPosition mDynamicHeight;
	private SizeChangedListeners mSizeChangedListeners;
	private PositionChangedListeners mPositionChangedListeners;
	private int mScrollFocusMargin;
	private int[] mFocusDirection;
	private int mTakeFocusDirection;
	private View mTakeFocusFrom;
	/**
	 * Filled only while the window has STATE_QUEUE_EVENTS set. receiveEventInternal appends to the
	 * window's copy of this field, not to the receiving view's copy.
	 */
	Vector mQueuedEvents;
	private Window mForwardEventsWindow;
	/**
	 * Starts as the shared system style and is copied before the first per-view change (see
	 * setStyleColor).
	 */
	protected Style mStyle;

	public void onDecoded() {
	}

	public boolean showContextMenu(int inWhat) {
		return false;
	}

	public void setKeyedValue(int inKey, int inValue) {
	}

	public void setAtAndSpacePage(boolean yn) {
		if (yn)
			mState |= STATE_AT_AND_SPACE_PAGE;
		else
			mState &= ~STATE_AT_AND_SPACE_PAGE;
	}

	public final void setMakeLimitNoise(boolean a) {
		if (a)
			mState |= STATE_MAKE_DING;
		else
			mState &= ~STATE_MAKE_DING;
	}

	/**
	 * When the parent can still move focus to another focusable child, the limit has not really
	 * been reached, so no sound plays.
	 */
	protected void playLimitSound(boolean iKnowTheFocusWontAdvance) {
		if (mParent != null && mParent
				.getFocusableChildInWindow(iKnowTheFocusWontAdvance) != null) {
			return;
		}
		playLimitSound();
	}

	/**
	 * Skips the sound when the window has nothing focusable, except in menu windows. Otherwise it
	 * plays only when STATE_MAKE_DING is set, which the constructors set by default.
	 */
	void playLimitSound() {
		if (mWindow.getFirstFocusableChild() == null
				&& !(mWindow instanceof BaseMenuWindow)) {
			return;
		}
		if ((mState & STATE_MAKE_DING) != 0) {
			Meta.play(Meta.SCROLL_LIMIT);
		}
	}

	/**
	 * Takes a rect from RectCache. Subclasses override the Rect overload to report a smaller area
	 * of interest, such as the part that focus scrolling should keep visible.
	 */
	public Rect getInterestingRect() {
		Rect r = RectCache.uninitialized();
		return getInterestingRect(r);
	}

	public Rect getInterestingRect(Rect outRect) {
		return getBounds(outRect);
	}

	public final View getParent() {
		return mParent;
	}

	/**
	 * The focus group this view's focus lies in: the view itself when it is a container
	 * (a container keeps track of its own focused child), else its parent.
	 */
	public View getFocusGroup() {
		return (this instanceof Container) ? this : mParent;
	}

	/**
	 * The focus group that encloses this view's focus group, or null at the top.
	 */
	public View getParentFocusGroup() {
		// Example: for a plain child of container C, inside container D, the focus group is C and
		// the parent focus group is D.getFocusGroup(), which is D itself.
		View group = getFocusGroup();
		return (group != null && group.mParent != null) ? group.mParent.getFocusGroup() : null;
	}

	public final Container getParentContainer() {
		return mParent;
	}

	public final int getID() {
		// Views not yet attached to a window report ID 0.
		if (mWindow == null) {
			return 0;
		}
		return mWindow.getIDOfChild(this);
	}

	public final View getSibling() {
		return mNext;
	}

	public boolean isOnScreen() {
		// Delegates to the parent, so calling this on a view with no parent fails.
		return mParent.childIsOnScreen(this);
	}

	/**
	 * The frame is in the parent's coordinates. getBounds below is in the view's own coordinates,
	 * always starting at (0,0).
	 */
	public final Rect getFrame(Rect r) {
		r.left = mLeft;
		r.top = mTop;
		r.right = (mLeft + mWidth);
		r.bottom = (mTop + mHeight);
		return r;
	}

	public final Rect getFrame() {
		return getFrame(RectCache.uninitialized());
	}

	public final Rect getBounds(Rect r) {
		r.left = 0;
		r.top = 0;
		r.right = mWidth;
		r.bottom = mHeight;
		return r;
	}

	public final Rect getBounds() {
		return getBounds(RectCache.uninitialized());
	}

	public final boolean boundsIntersect(Rect r) {
		return boundsIntersect(r.left, r.top, r.right, r.bottom);
	}

	/**
	 * Comparisons are strict, so a rectangle that only touches an edge does not count. For
	 * example, left == mWidth gives false.
	 */
	public final boolean boundsIntersect(int left, int top, int right, int bottom) {
		return (left < mWidth) && (top < mHeight) && (right > 0) && (bottom > 0);
	}

	public final int getWidth() {
		return mWidth;
	}

	public final int getHeight() {
		return mHeight;
	}

	void getFocusRect(Rect outRect) {
		// The interesting rect is local, and the conversion to global coordinates lets it be
		// compared with other views anywhere on screen.
		getInterestingRect(outRect);
		localToGlobal(outRect);
	}

	public int getGlobalLeft() {
		// Passing -mOriginX cancels this view's own origin in the walk, so the result is the
		// frame's left edge, not the content origin. Example: mOriginX -30 gives
		// localToGlobalH(30), which adds mLeft - 30 and lands on mLeft plus the ancestors'
		// offsets.
		return localToGlobalH(-mOriginX);
	}

	public int getGlobalRight() {
		return localToGlobalH(mWidth - mOriginX);
	}

	int getGlobalCenterH() {
		return localToGlobalH(mWidth / 2 - mOriginX);
	}

	public int getGlobalTop() {
		return localToGlobalV(-mOriginY);
	}

	public int getGlobalBottom() {
		return localToGlobalV(mHeight - mOriginY);
	}

	public final int getLeft() {
		return mLeft;
	}

	public final int getRight() {
		return mLeft + mWidth;
	}

	public final int getTop() {
		return mTop;
	}

	public final int getBottom() {
		return mTop + mHeight;
	}

	public void setPosition(int newLeft, int newTop) {
		int oldLeft = mLeft;
		int oldTop = mTop;

		this.mLeft = newLeft;
		this.mTop = newTop;

		// The view's own hook runs before the parent is told, so dynamic rules can settle first.
		// The whole parent is invalidated, which covers both the old and the new location.
		onPositionChanged(oldLeft, oldTop);

		if (mParent != null) {
			mParent.onChildPositionChanged(this, oldLeft, oldTop);
			if ((mState & STATE_VISIBLE) != 0)
				mParent.invalidate();
		}
	}

	public void setSize(int newWidth, int newHeight) {
		// OR-ing the two values sets the sign bit when either is negative. Example: -1 | 5 is
		// negative.
		if ((newWidth | newHeight) < 0) {
			throw new UIException("cannot have a negative dimension");
		}

		int oldWidth = mWidth;
		int oldHeight = mHeight;

		mWidth = newWidth;
		mHeight = newHeight;

		onSizeChanged(oldWidth, oldHeight);
		if (mParent != null) {
			mParent.onChildSizeChanged(this, oldWidth, oldHeight);
			if ((mState & STATE_VISIBLE) != 0)
				mParent.invalidate();
		}
	}

	/**
	 * A width change can move the view when its horizontal rule depends on its own width, for
	 * example POSITION_ALIGN_PARENT_RIGHT via setRight. Listeners receive the old size packed into
	 * a Point.
	 */
	protected void onSizeChanged(int oldWidth, int oldHeight) {
		if (oldWidth != getWidth())
			updateDynamicHorizontalPosition();
		if (oldHeight != getHeight())
			updateDynamicVerticalPosition();
		if (mSizeChangedListeners != null)
			mSizeChangedListeners.forEachAccept(new Point(oldWidth, oldHeight));
	}

	protected void onPositionChanged(int oldLeft, int oldTop) {
		// The width is recomputed with the left edge because the fill rule in updateDynamicWidth
		// subtracts getLeft(). A nested setPosition made by these updates sees an unchanged value
		// once the layout settles, which ends the chain.
		if (oldLeft != mLeft) {
			updateDynamicHorizontalPosition();
			updateDynamicWidth();
		}
		if (oldTop != mTop) {
			updateDynamicVerticalPosition();
			updateDynamicHeight();
		}

		if (mPositionChangedListeners != null)
			mPositionChangedListeners.forEachAccept(new Point(oldLeft, oldTop));
	}

	public void setFrame(Rect inRect) {
		// Position is set before size, so rules triggered by the move see the old size and are run
		// again by setSize.
		setPosition(inRect.left, inRect.top);
		setSize(inRect.right - inRect.left, inRect.bottom - inRect.top);
	}

	public void setWidth(int inWidth) {
		setSize(inWidth, mHeight);
	}

	public void setHeight(int inHeight) {
		setSize(mWidth, inHeight);
	}

	public Point localToGlobal(Point inPoint) {
		// The loop includes the root view's own offset. Each step adds the view's frame position
		// plus its origin. Example: a child at (10,5) in a root at (0,20) with origin (0,-8) maps
		// local (0,0) to (10,17).
		View v = this;
		int h = inPoint.h;
		int vv = inPoint.v;
		do {
			h += v.mLeft + v.mOriginX;
			vv += v.mTop + v.mOriginY;
			v = v.mParent;
		} while (v != null);
		inPoint.h = h;
		inPoint.v = vv;
		return inPoint;
	}

	public int localToGlobalH(int inH) {
		View v = this;
		int h = inH;
		do {
			h += v.mLeft + v.mOriginX;
			v = v.mParent;
		} while (v != null);
		return h;
	}

	public int localToGlobalV(int inV) {
		View v = this;
		int vv = inV;
		do {
			vv += v.mTop + v.mOriginY;
			v = v.mParent;
		} while (v != null);
		return vv;
	}

	public Rect localToGlobal(Rect inRect) {
		View v = this;
		int left = inRect.left;
		int top = inRect.top;
		int right = inRect.right;
		int bottom = inRect.bottom;
		do {
			int dx = v.mLeft + v.mOriginX;
			int dy = v.mTop + v.mOriginY;
			left += dx;
			right += dx;
			top += dy;
			bottom += dy;

			v = v.mParent;
		} while (v != null);

		inRect.left = left;
		inRect.top = top;
		inRect.right = right;
		inRect.bottom = bottom;
		return inRect;
	}

	/**
	 * This is the exact inverse of localToGlobal(Rect): it subtracts the same per-level offsets up
	 * to the root.
	 */
	public Rect globalToLocal(Rect inRect) {
		View v = this;

		int left = inRect.left;
		int top = inRect.top;
		int right = inRect.right;
		int bottom = inRect.bottom;
		do {
			int dx = v.mLeft + v.mOriginX;
			int dy = v.mTop + v.mOriginY;
			left -= dx;
			right -= dx;
			top -= dy;
			bottom -= dy;
			v = v.mParent;
		} while (v != null);
		inRect.left = left;
		inRect.top = top;
		inRect.right = right;
		inRect.bottom = bottom;
		return inRect;
	}

	public int globalToLocalH(int inH) {
		View v = this;
		int h = inH;
		do {
			h -= v.mLeft + v.mOriginX;
			v = v.mParent;
		} while (v != null);
		return h;
	}

	public int globalToLocalV(int inV) {
		View v = this;
		int vv = inV;
		do {
			vv -= v.mTop + v.mOriginY;
			v = v.mParent;
		} while (v != null);
		return vv;
	}

	public Rect localToWindow(Rect inRect) {
		View v = this;
		Window w = getWindow();
		int left = inRect.left;
		int top = inRect.top;
		int right = inRect.right;
		int bottom = inRect.bottom;
		// Unlike the global walk, this one stops before adding the window's own offset, so the
		// result is relative to the window. The receiving view's offset is always applied, even
		// when it is the window.
		do {
			int dx = v.mLeft + v.mOriginX;
			int dy = v.mTop + v.mOriginY;
			left += dx;
			right += dx;
			top += dy;
			bottom += dy;
			v = v.mParent;
		} while ((v != null) && (v != w));

		inRect.left = left;
		inRect.top = top;
		inRect.right = right;
		inRect.bottom = bottom;
		return inRect;
	}

	public Rect windowToLocal(Rect inRect) {
		View v = this;
		Window w = getWindow();
		int left = inRect.left;
		int top = inRect.top;
		int right = inRect.right;
		int bottom = inRect.bottom;
		do {
			int dx = v.mLeft + v.mOriginX;
			int dy = v.mTop + v.mOriginY;
			left -= dx;
			right -= dx;
			top -= dy;
			bottom -= dy;
			v = v.mParent;
		} while ((v != null) && (v != w));

		inRect.left = left;
		inRect.top = top;
		inRect.right = right;
		inRect.bottom = bottom;
		return inRect;
	}

	public void paint(Pen pen) {
		// Transparent views leave the area under them as it is. Opaque ones fill their bounds
		// first.
		if ((mState & STATE_TRANSPARENT) == 0)
			clear(pen);
	}

	public void clear(Pen pen) {
		if (mBackground == null) {
			int c = pen.getColor();
			pen.setColor(mStyle.getColor(Style.BACKGROUND_COLOR));
			// The rectangle is shifted by the origin so it covers the frame exactly whatever the
			// scroll offset. The pen colour is restored afterwards for later drawing.
			pen.fillRect(-mOriginX, -mOriginY, -mOriginX + mWidth,
					-mOriginY + mHeight);
			pen.setColor(c);
		} else {
			clear(pen, mBackground);
		}
	}

	public void setBackground(Bitmap bm) {
		mBackground = bm;
	}

	/**
	 * Tiles the bitmap over the bounds. Full tiles come first, then clipped tiles along the bottom
	 * row and the right column, then one clipped corner tile. Example: width 100 and tile width 30
	 * give full columns at 0, 30 and 60 and a clipped column 10 pixels wide at x 90. Because the
	 * loop tests are strict, a width that is an exact multiple draws its last column through the
	 * clipped pass.
	 */
	public void clear(Pen p, Bitmap bm) {
		int bWidth = bm.getWidth();
		int bHeight = bm.getHeight();
		int width = getWidth();
		int height = getHeight();

		int x = 0;
		int y = 0;

		for (y = 0; y + bHeight < height; y += bHeight) {
			for (x = 0; x + bWidth < width; x += bWidth) {
				p.drawBitmap(x, y, bm);
			}
		}

		// h and v are the leftover width and height after the last full tile, taken from the x and
		// y left by the loops above.
		int h = width - x;
		int v = height - y;
		if (v != 0) {
			for (x = 0; x + bWidth < width; x += bWidth) {
				p.drawBitmap(x, y, bm, 0, 0, bWidth, v);
			}
		}
		if (h != 0) {
			for (y = 0; y + bHeight < height; y += bHeight) {
				p.drawBitmap(x, y, bm, 0, 0, h, bHeight);
			}
		}
		if (h != 0 && v != 0)
			p.drawBitmap(x, y, bm, 0, 0, h, v);
	}

	public void invalidate() {
		// Using the origin-independent form means the whole frame is repainted whatever the
		// current origin.
		invalidateIndependentOfOrigin(0, 0, mWidth, mHeight);
	}

	public void invalidate(int left, int top, int right, int bottom) {
		// Does nothing until the view is in a window. It also returns early if this view or any
		// ancestor is hidden, so hidden subtrees never queue repaints.
		if (mWindow == null)
			return;
		View v = this;
		do {
			if (((v.mState & STATE_VISIBLE) == 0))
				return;
			int dx = v.mLeft + v.mOriginX;
			int dy = v.mTop + v.mOriginY;
			left += dx;
			right += dx;
			top += dy;
			bottom += dy;
			v = v.mParent;
		} while (v != null);
		// Coordinates are global by now, after adding every level's position plus origin.
		WindowManager.invalidate(mWindow, left, top, right, bottom);
	}

	public void invalidateIndependentOfOrigin(int left, int top, int right,
			int bottom) {
		// The origin is subtracted here and added back for this view in invalidate, so callers
		// pass coordinates relative to the frame's top-left. Example: origin y -50 turns top 0
		// into 50, and invalidate then adds -50 again.
		left -= mOriginX;
		right -= mOriginX;
		top -= mOriginY;
		bottom -= mOriginY;
		invalidate(left, top, right, bottom);
	}

	public void invalidate(Rect inRect) {
		if (inRect != null)
			invalidate(inRect.left, inRect.top, inRect.right, inRect.bottom);
	}

	public void invalidateIndependentOfOrigin(Rect inRect) {
		if (inRect != null) {
			invalidateIndependentOfOrigin(inRect.left, inRect.top,
					inRect.right, inRect.bottom);
		}
	}

	public final int getState() {
		return mState;
	}

	public final boolean isVisible() {
		return (mState & STATE_VISIBLE) != 0;
	}

	public final boolean isVisibleInHierarchy() {
		View v = this;
		do {
			if (!v.isVisible())
				return false;
			v = v.mParent;
		} while (v != null);
		return true;
	}

	/**
	 * Requires every ancestor to be visible and the global bounds to overlap the screen.
	 */
	public final boolean isVisibleOnScreen() {
		if (!isVisibleInHierarchy()) {
			return false;
		}

		Rect globalRect = getBounds();
		localToGlobal(globalRect);

		Rect screenRect = RectCache.make(0, 0, Screen.getWidth(), Screen
				.getHeight());
		try {
			return globalRect.intersects(screenRect);
		} finally {
			RectCache.release(globalRect);
			RectCache.release(screenRect);
		}
	}

	public void show() {
		int oldState = mState;
		int newState = oldState | STATE_VISIBLE;

		// Calling show on an already visible view returns here, without notifying anyone and
		// without calling onShow.
		if (oldState == newState)
			return;

		mState = newState;
		if (mParent != null) {
			mParent.onChildVisibilityChanged(this, true);
			// The visible bit is set before this call because invalidate returns at once for
			// hidden views.
			invalidate();
		}
		onShow();
	}

	public void hide() {
		int oldState = mState;
		int newState = oldState & ~STATE_VISIBLE;

		if (oldState == newState)
			return;

		mState = newState;
		if (mParent != null) {
			mParent.onChildVisibilityChanged(this, false);
			// The parent is invalidated instead of this view because this view is already hidden,
			// and its own invalidate would return without repainting.
			mParent.invalidate();
		}
		onHide();
	}

	public final void setVisible(boolean inVisible) {
		if (inVisible)
			show();
		else
			hide();
	}

	/**
	 * Flips only the bit. There is no parent notification, no repaint, and no onShow or onHide.
	 */
	public final void justSetVisible(boolean inVisible) {
		if (inVisible)
			mState |= STATE_VISIBLE;
		else
			mState &= ~STATE_VISIBLE;
	}

	public final boolean isEnabled() {
		return (mState & STATE_ENABLED) != 0;
	}

	public void enable() {
		// There is no check for an unchanged state, so the hook and the repaint run even when the
		// view was already enabled.
		mState |= STATE_ENABLED;
		onEnabledStateChanged();
		invalidate();
	}

	public void disable() {
		mState &= ~STATE_ENABLED;
		onEnabledStateChanged();
		invalidate();
	}

	public final void setEnabled(boolean inEnabled) {
		if (inEnabled)
			enable();
		else
			disable();
	}

	protected void onEnabledStateChanged() {
	}

	public final boolean isFocused() {
		return (mState & STATE_FOCUSED) != 0;
	}

	public boolean canLoseFocus() {
		return true;
	}

	public void setFocusTraversalDirection(int direction) {
		mTakeFocusDirection = direction;
	}

	public void setFocusTraversalFrom(View from) {
		mTakeFocusFrom = from;
	}

	/**
	 * Example: after focus arrived FOCUS_DOWNWARD, backExpected false gives FOCUS_UPWARD and true
	 * gives FOCUS_DOWNWARD. Values outside 0 to 3 give FOCUS_DOWNWARD (3), or FOCUS_UPWARD (2)
	 * when backExpected is true.
	 */
	public int getFocusTraversalDirection(boolean backExpected) {
		switch (mTakeFocusDirection) {
		case FOCUS_DOWNWARD:
		case FOCUS_RIGHTWARD:
			if (!backExpected)
				return FOCUS_UPWARD;
			break;
		case FOCUS_UPWARD:
		case FOCUS_LEFTWARD:
			if (backExpected)
				return FOCUS_DOWNWARD;
			break;
		default:
			return 3-(backExpected?1:0);
		}
		return mTakeFocusDirection;
	}

	public View getFocusTraversalFrom() {
		return mTakeFocusFrom;
	}

	public void takeFocus(boolean backExpected) {
		mState |= STATE_FOCUSED;
		invalidate();
	}

	public void loseFocus() {
		mState &= ~STATE_FOCUSED;
		// An exception from the repaint is printed and swallowed, so the focus bit stays cleared
		// even if the repaint fails.
		try {
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTransparent(boolean transparent) {
		if (transparent)
			mState |= STATE_TRANSPARENT;
		else
			mState &= ~STATE_TRANSPARENT;
	}

	public final boolean isTransparent() {
		return (mState & STATE_TRANSPARENT) != 0;
	}

	public void setAcceptFocus(boolean acceptFocus) {
		if (acceptFocus)
			mState |= STATE_CAN_FOCUS;
		else
			mState &= ~STATE_CAN_FOCUS;
	}

	public final boolean getAcceptFocus() {
		return (mState & STATE_CAN_FOCUS) != 0;
	}

	public boolean isFocusable() {
		// 0xD is STATE_VISIBLE, STATE_ENABLED and STATE_CAN_FOCUS (1 + 4 + 8). All three must be
		// set; focused, transparent and other bits are ignored.
		return (mState & 0xD) == 13;
	}

	public void setBackgroundColor(int inColor) {
		setStyleColor(Style.BACKGROUND_COLOR, inColor);
	}

	public int getBackgroundColor() {
		return mStyle.getColor(Style.BACKGROUND_COLOR);
	}

	public void setDebugBounds(boolean inDebugBounds) {
		if (inDebugBounds)
			mState |= STATE_DEBUG_BOUNDS;
		else
			mState &= ~STATE_DEBUG_BOUNDS;
	}

	public void onAddedToParent() {
		// Completes a registration that notifyWhenParentSizeChanges had to defer because the view
		// had no parent yet.
		if ((mState & STATE_NOTIFY_WHEN_PARENT_CHANGES) != 0)
			notifyWhenParentSizeChanges();
	}

	public void onRemovedFromParent() {
	}

	protected void onWindowPaint() {
	}

	protected void onPeriodicPulse() {
	}

	protected boolean shouldDropEvent(Event e) {
		return false;
	}

	protected final boolean receiveEventInternal(Event e) {
		boolean result = false;

		// Queueing and forwarding are decided by the window's flags, not this view's. Only the
		// eight key event types are affected.
		if (mWindow != null) {
			// Key events are queued or forwarded while the window asks for it.
			switch (e.type) {
				case EventType.EVENT_RAW_KEY_HELD:
				case EventType.EVENT_RAW_KEY_REPEAT:
				case EventType.EVENT_RAW_KEY_UP:
				case EventType.EVENT_RAW_KEY_DOWN:
				case EventType.EVENT_KEY_REPEAT:
				case EventType.EVENT_KEY_HELD:
				case EventType.EVENT_KEY_DOWN:
				case EventType.EVENT_KEY_UP: {
					int state = mWindow.getState();
					if ((state & STATE_QUEUE_EVENTS) != 0) {
						// The event is kept for later delivery and reported as handled.
						mWindow.mQueuedEvents.addElement(e);
						return true;
					}
					if ((state & STATE_FORWARD_EVENTS) != 0) {
						// The cast is needed to read View's private field through a Window
						// reference. A copy is retargeted and delivered, and the forwarding window
						// applies its own queue and forward flags again.
						Window forwardTarget = ((View) mWindow).mForwardEventsWindow;
						Event copy = new Event(e);
						copy.target = forwardTarget;
						forwardTarget.receiveEventInternal(copy);
						return true;
					}
				}
			}
		}

		if (shouldDropEvent(e))
			return true;
		switch (e.type) {
			case EventType.EVENT_WIDGET_DOWN:
				// A widget event blocked by the preferred direction is reported as handled, so
				// nothing else reacts to it.
				if (!handlePreferredDirection(e)) {
					return true;
				}
				result = eventWidgetDown(e.what, e);
				if (result) {
					break;
				}
				// Only events the view did not take are rewritten into simpler wheel or arrow
				// events.
				return convertAndHandleWidgetEvent(e);
			case EventType.EVENT_WIDGET_UP:
				if (!handlePreferredDirection(e)) {
					return true;
				}
				result = eventWidgetUp(e.what, e);
				if (result) {
					break;
				}
				return convertAndHandleWidgetEvent(e);
			case EventType.EVENT_WIDGET_HELD:
				result = eventWidgetHeld(e.what, e);
				break;
			case EventType.EVENT_KEY_DOWN: {
						result = eventKeyDown((char)e.what, e);
						break;
					}
			case EventType.EVENT_KEY_UP: {
						result = eventKeyUp((char)e.what, e);
						break;
					}
			case EventType.EVENT_KEY_REPEAT: {
						result = eventKeyRepeat((char)e.what, e);
						break;
					}
			case EventType.EVENT_KEY_HELD: {
						result = eventKeyHeld((char)e.what, e);
						break;
					}
			case EventType.EVENT_RAW_KEY_DOWN: {
						result = eventRawKeyDown(e.what, e);
						break;
					}
			case EventType.EVENT_RAW_KEY_UP: {
						result = eventRawKeyUp(e.what, e);
						break;
					}
			case EventType.EVENT_RAW_KEY_REPEAT: {
						result = eventRawKeyRepeat(e.what, e);
						break;
					}
			case EventType.EVENT_RAW_KEY_HELD: {
						result = eventRawKeyHeld(e.what, e);
						break;
					}
			// These window events cast this view, so they must only be sent to a ScreenWindow or a
			// Window.
			case EventType.EVENT_SCREEN_WINDOW_ACTIVATED: {
						((ScreenWindow)this).onScreenWindowActivate();
						break;
					}
			case EventType.EVENT_WINDOW_ACTIVATED: {
						((Window)this).onActivate();
						break;
					}
			case EventType.EVENT_SCREEN_WINDOW_DEACTIVATED: {
						((ScreenWindow)this).onScreenWindowDeactivate();
						break;
					}
			case EventType.EVENT_WINDOW_DEACTIVATED: {
						((Window)this).onDeactivate();
						break;
					}
			case EventType.EVENT_SHORTCUT: {
						char c;
						// With the caps modifier active the character comes from what. Otherwise
						// it comes from data.
						if (e.modifierIsActive(EventType.EVENT_MODIFIER_CAPS))
							c = (char)e.what;
						else
							c = (char)e.data;
						onShortcut(c, e);
						break;
					}
			case EventType.EVENT_WINDOW_PAINT: {
						onWindowPaint();
						result = true;
						break;
					}
			case EventType.EVENT_PERIODIC_PULSE: {
						// The result comes from the boolean hook, but onPeriodicPulse is called on
						// every pulse whatever that result.
						result = eventPeriodicPulse(e.timestamp);
						onPeriodicPulse();
						break;
					}
		}
		return result;
	}

	boolean handlePreferredDirection(Event e) {
		// Returns false when an event on the non-preferred axis arrives before the resistance
		// timer expires. Input on the preferred axis restarts the timer, so moving along the
		// preferred axis keeps the other axis blocked for one more delay.
		if (mPreferredDirection == PREFER_DIRECTION_NONE) {
			return true;
		}

		switch (e.what) {
			case EventType.DEVICE_WHEEL_PAGE_DOWN:
			case EventType.DEVICE_WHEEL_PAGE_UP:
			case EventType.DEVICE_MULTIPLE_WHEEL:
			case EventType.DEVICE_ARROW_DOWN:
			case EventType.DEVICE_ARROW_UP:
			case EventType.DEVICE_WHEEL:
				if (mPreferredDirection == PREFER_VERTICAL_DIRECTION) {
					resetResistanceTimer();
				}

				else if (!mResistanceTimerExpired) {
					return false;
				}
				break;
			case EventType.DEVICE_ARROW_RIGHT:
			case EventType.DEVICE_ARROW_LEFT:
				if (mPreferredDirection == PREFER_HORIZONTAL_DIRECTION) {
					resetResistanceTimer();
				}

				else if (!mResistanceTimerExpired) {
					return false;
				}
				break;
			case EventType.DEVICE_NAVIGATION:
				// Navigation events are filtered on the down event only. With vertical preferred,
				// a diagonal event first resets the timer for its vertical part and is then
				// dropped because of its horizontal part.
				if (e.type == EventType.EVENT_WIDGET_DOWN) {
					if (e.getVerticalCount() != 0) {
						if (mPreferredDirection == PREFER_VERTICAL_DIRECTION) {
							resetResistanceTimer();
						} else if (!mResistanceTimerExpired) {
							return false;
						}
					}
					if (e.getHorizontalCount() != 0) {
						if (mPreferredDirection == PREFER_HORIZONTAL_DIRECTION) {
							resetResistanceTimer();
						} else if (!mResistanceTimerExpired) {
							return false;
						}
					}
				}
				break;
		}
		return true;
	}

	boolean convertAndHandleWidgetEvent(Event e) {
		Application app = Application.getCurrentApp();
		if ((e.what == EventType.DEVICE_MULTIPLE_WHEEL)
				&& ((e.type == EventType.EVENT_WIDGET_DOWN) || (e.type == EventType.EVENT_WIDGET_UP))) {
			// Splits a multi-tick wheel event into single steps of the same type, counting toward
			// zero for either sign. Example: data 3 produces three DEVICE_WHEEL events with data
			// 1. The call returns true if any step was handled.
			int ticks = e.data;
			boolean result = false;
			while (ticks != 0) {
				Event ke = app.event(e);
				ke.what = EventType.DEVICE_WHEEL;
				ke.data = 1;
				if (ticks < 0) {
					ticks++;
				} else {
					ticks--;
				}
				result = (receiveEventInternal(ke)) || (result);
				app.recycleEvent(ke);
			}
			return result;
		}
		if ((e.what == EventType.DEVICE_NAVIGATION) && (e.type == EventType.EVENT_WIDGET_DOWN)) {
			if ((e.modifiers & EventType.EVENT_MODIFIER_WHEEL) != 0) {
				Event ke = app.event(e);
				// The low byte is read as a signed step count. Example: 0xFE is -2, which becomes
				// a widget-up DEVICE_MULTIPLE_WHEEL with data 2 and is then split into two single
				// steps by the branch above.
				int direction = (byte) (ke.data & 0xFF);
				ke.modifiers &= ~EventType.EVENT_MODIFIER_WHEEL;
				switch (direction) {
					case -1:
						ke.type = EventType.EVENT_WIDGET_UP;
						ke.what = EventType.DEVICE_WHEEL;
						break;
					case 1:
						ke.what = EventType.DEVICE_WHEEL;
						break;
					default:
						ke.what = EventType.DEVICE_MULTIPLE_WHEEL;
						if (direction < 0) {
							ke.type = EventType.EVENT_WIDGET_UP;
							ke.data = (-direction);
						}
						break;
				}
				// The rewritten event re-enters the full dispatch, including direction filtering
				// and the key queueing checks.
				boolean result = receiveEventInternal(ke);
				app.recycleEvent(ke);
				return result;
			}

			if ((e.modifiers & EventType.EVENT_MODIFIER_TRACKBALL) != 0) {
				byte horizontalCount = e.getHorizontalCount();
				byte verticalCount = e.getVerticalCount();
				boolean result = false;
				// Vertical steps are emitted before horizontal ones, each as an arrow down
				// followed by an arrow up. Example: vertical -2 and horizontal 1 produce ARROW_UP,
				// ARROW_UP, then ARROW_RIGHT. result is reassigned on each step, so the value
				// returned reflects the last step processed.
				while ((horizontalCount != 0) || (verticalCount != 0)) {
					Event arrowKeyDown = app.event(e);
					int key;
					if (verticalCount < 0) {
						key = EventType.DEVICE_ARROW_UP;
						verticalCount++;
					} else if (verticalCount > 0) {
						key = EventType.DEVICE_ARROW_DOWN;
						verticalCount--;
					} else if (horizontalCount < 0) {
						key = EventType.DEVICE_ARROW_LEFT;
						horizontalCount++;
					} else {
						key = EventType.DEVICE_ARROW_RIGHT;
						horizontalCount--;
					}
					arrowKeyDown.what = key;
					Event arrowKeyUp = app.event(arrowKeyDown);
					arrowKeyUp.type = EventType.EVENT_WIDGET_UP;

					result = receiveEventInternal(arrowKeyDown);
					app.recycleEvent(arrowKeyDown);
					result = (receiveEventInternal(arrowKeyUp)) || (result);
					app.recycleEvent(arrowKeyUp);

					if (!result) {
						// An unhandled horizontal step drops the remaining horizontal steps.
						// Vertical steps get one wheel retry, and only if that also fails are the
						// remaining vertical steps dropped.
						if ((key != EventType.DEVICE_ARROW_UP) && (key != EventType.DEVICE_ARROW_DOWN))
							horizontalCount = 0;
						else {
							// Unhandled vertical arrows fall back to a single wheel step.
							Event wheelEvent = app.event(e);
							wheelEvent.what = EventType.DEVICE_WHEEL;
							wheelEvent.modifiers &= ~EventType.EVENT_MODIFIER_WHEEL;
							wheelEvent.data = 1;
							int offset = key == EventType.DEVICE_ARROW_UP ? 1 : 0;
							wheelEvent.type = (offset - 8);
							result = receiveEventInternal(wheelEvent);
							app.recycleEvent(wheelEvent);
							if (!result) {
								verticalCount = 0;
							}
						}
					}
				}
				return result;
			}
		}

		return false;
	}

	protected void onShortcutConsumed(char shortcut, boolean consumed) {
		if (consumed)
			Meta.play(Meta.MENU_SHORTCUT);
		else
			Meta.play(Meta.BEEP_COMMAND_REJECTED);
	}

	protected void onShortcut(char inKey) {
		onShortcut(inKey, null);
	}

	protected void onShortcut(char inKey, Event e) {
		// Every shortcut gets audible feedback: one sound when consumed, another when rejected.
		boolean consumed = eventShortcut(inKey, e);
		onShortcutConsumed(inKey, consumed);
	}

	public boolean eventKeyDown(char keyCode, Event e) {
		return handlePagingKeys(e);
	}

	public boolean eventKeyRepeat(char keyCode, Event e) {
		return handlePagingKeys(e);
	}

	boolean handlePagingKeys(Event e) {
		// Paging is opt-in via setAtAndSpacePage. The character is read from data, not from
		// keyCode.
		if ((mState & STATE_AT_AND_SPACE_PAGE) == 0) {
			return false;
		}

		switch ((char) e.data) {
			case ' ':
				// The synthesized event goes straight to the widget hook, skipping
				// preferred-direction filtering and conversion.
				return eventWidgetDown(EventType.DEVICE_WHEEL_PAGE_DOWN, new Event(EventType.EVENT_WIDGET_DOWN,
						EventType.DEVICE_WHEEL_PAGE_DOWN, 1));
			case '.':
			case '@':
				return eventWidgetUp(EventType.DEVICE_WHEEL_PAGE_UP,
						new Event(EventType.EVENT_WIDGET_UP, EventType.DEVICE_WHEEL_PAGE_UP, 1));
		}
		return false;
	}

	public boolean eventKeyUp(char keyCode, Event e) {
		return false;
	}

	public boolean eventKeyHeld(char keyCode, Event e) {
		// A held return key opens the context menu, passing the argument 2.
		if ((keyCode == '\r') && (showContextMenu(2))) {
			return true;
		}
		return false;
	}

	public boolean eventRawKeyDown(int keycode, Event e) {
		return false;
	}

	public boolean eventRawKeyRepeat(int keycode, Event e) {
		return false;
	}

	public boolean eventRawKeyUp(int keycode, Event e) {
		return false;
	}

	public boolean eventRawKeyHeld(int keycode, Event e) {
		return false;
	}

	public boolean eventWidgetUp(int hardwareCode, Event e) {
		return false;
	}

	public boolean eventWidgetDown(int hardwareCode, Event e) {
		return false;
	}

	public boolean eventWidgetHeld(int hardwareCode, Event e) {
		// Holding the wheel button opens the context menu with argument 1. Shortcut '\007' below
		// uses argument 0.
		if ((hardwareCode == EventType.DEVICE_WHEEL_BUTTON) && (showContextMenu(1))) {
			return true;
		}
		return false;
	}

	public boolean eventShortcut(char inKey, Event e) {
		if ((inKey == '\007') && (showContextMenu(0))) {
			return true;
		}
		return false;
	}

	public boolean eventPeriodicPulse(int timestamp) {
		return false;
	}

	public final void sendEventToWindow(Event inEvent) {
		// Events with no target go to the window's listener. Targeted events use the normal
		// Listener path. Any exception is printed, not thrown.
		try {
			if (inEvent.target == null)
				mWindow.getListener().sendEvent(inEvent);
			else
				super.sendEvent(inEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void moveBy(int inDeltaH, int inDeltaV) {
		setPosition(mLeft + inDeltaH, mTop + inDeltaV);
	}

	public void setTop(int inTop) {
		setPosition(mLeft, inTop);
	}

	public void setBottom(int inBottom) {
		// Keeps the current height. Example: height 20 and bottom 100 put the top at 80.
		setPosition(mLeft, inBottom - mHeight);
	}

	public void setLeft(int inLeft) {
		setPosition(inLeft, mTop);
	}

	public void setRight(int inRight) {
		setPosition(inRight - mWidth, mTop);
	}

	public void setOrigin(int inOriginX, int inOriginY) {
		// Changes only the fields. Nothing is invalidated and no listener is told, so callers must
		// repaint.
		mOriginX = inOriginX;
		mOriginY = inOriginY;
	}

	/**
	 * This overload changes only the vertical origin.
	 */
	public void setOrigin(int inOriginY) {
		setOrigin(mOriginX, inOriginY);
	}

	public void resetOrigin() {
		setOrigin(0, 0);
	}

	public final Point getOrigin() {
		return getOrigin(new Point());
	}

	public final Point getOrigin(Point outPoint) {
		outPoint.h = mOriginX;
		outPoint.v = mOriginY;
		return outPoint;
	}

	public final int getOriginX() {
		return mOriginX;
	}

	public final int getOriginY() {
		return mOriginY;
	}

	public void offsetOrigin(int inDeltaX, int inDeltaY) {
		setOrigin(mOriginX + inDeltaX, mOriginY + inDeltaY);
	}

	public void offsetOrigin(int inDeltaY) {
		setOrigin(mOriginX, mOriginY + inDeltaY);
	}

	public final Window getWindow() {
		return mWindow;
	}

	public void setWindow(Window inWindow) {
		mWindow = inWindow;
	}

	public void setScrollFocusMargin(int margin) {
		mScrollFocusMargin = margin;
	}

	public int getScrollFocusMargin() {
		return mScrollFocusMargin;
	}

	public void setPartialFocusOK(boolean ok) {
		if (ok)
			mState |= STATE_PARTIAL_FOCUS_OK;
		else
			mState &= ~STATE_PARTIAL_FOCUS_OK;
	}

	public boolean getPartialFocusOK() {
		return (mState & STATE_PARTIAL_FOCUS_OK) != 0;
	}

	/**
	 * Parent-relative rules (centre, parent right or bottom, and 108) watch the parent's size.
	 * Every other rule watches both the size and the position of v, so v must be non-null for
	 * those.
	 */
	public final void setDynamicPosition(int position, View v, int gap) {
		switch (position) {
		case POSITION_TO_LEFT:
		case POSITION_TO_RIGHT:
		case POSITION_ALIGN_LEFT:
		case POSITION_ALIGN_RIGHT:
		case POSITION_ALIGN_HORIZONTALLY:
		case POSITION_ALIGN_PARENT_RIGHT:
		case POSITION_CENTER_HORIZONTALLY:
			mDynamicPositionH = new DynamicPosition(position, v, gap);
			break;
		default:
			mDynamicPositionV = new DynamicPosition(position, v, gap);
			break;
		}

		switch (position) {
		case POSITION_CENTER_HORIZONTALLY:
		case POSITION_ALIGN_PARENT_RIGHT:
		case POSITION_CENTER_VERTICALLY:
		case POSITION_ALIGN_PARENT_BOTTOM:
		case 108: // below the heading of the parent group box
			notifyWhenParentSizeChanges();
			break;
		default:
			v.notifyWhenSizeChanges(this);
			v.notifyWhenPositionChanges(this);
		}
	}

	boolean hasDynamicVerticalPosition() {
		return mDynamicPositionV != null;
	}

	public final void setDynamicWidth(int type, View v, int gap) {
		mDynamicWidth = new DynamicPosition(type, v, gap);
		// The parent's size is watched for every type, because the fill and percentage rules read
		// the parent's dimensions.
		notifyWhenParentSizeChanges();
	}

	/**
	 * As setDynamicPosition(position, v, gap), applied only when dynamic is set; otherwise the
	 * view keeps the place it was given once.
	 */
	public final void setDynamicPosition(int position, View v, int gap, boolean dynamic) {
		if (dynamic)
			setDynamicPosition(position, v, gap);
	}

	/**
	 * As setDynamicWidth(type, v, gap), applied only when dynamic is set. Type 200 fills to
	 * gap pixels from the parent's right edge, 202 takes gap percent of the parent's width and
	 * 203 the width of v; 201 and 204 keep the width given.
	 */
	public final void setDynamicWidth(int type, View v, int gap, boolean dynamic) {
		if (dynamic) {
			setDynamicWidth(type, v, gap);
			// Only the copy-another-view type also needs v's size changes.
			if (type == 203)
				v.notifyWhenSizeChanges(this);
		}
	}

	/**
	 * When dynamic is set, the view's height follows its parent's, by the same types as the
	 * width plus 100: 301 fills to gap pixels above the parent's bottom, 302 takes gap percent
	 * of the parent's height and 303 the height of v; 300 and 304 keep the height given.
	 */
	public final void setDynamicHeight(int type, View v, int gap, boolean dynamic) {
		if (dynamic) {
			mDynamicHeight = new DynamicPosition(type, v, gap);
			notifyWhenParentSizeChanges();
			if (type == 303)
				v.notifyWhenSizeChanges(this);
		}
	}

	protected void onViewSizeChanged(View inView, int oldWidth, int oldHeight) {
		// Called both for parent size changes and for watched views. Only the axis whose dimension
		// changed is recomputed.
		if (oldWidth != inView.getWidth()) {
			updateDynamicHorizontalPosition();
			updateDynamicWidth();
		}
		if (oldHeight != inView.getHeight()) {
			updateDynamicVerticalPosition();
			updateDynamicHeight();
		}
	}

	protected void onViewPositionChanged(View inView, int oldLeft, int oldTop) {
		if (oldLeft != inView.getLeft())
			updateDynamicHorizontalPosition();
		if (oldTop != inView.getTop())
			updateDynamicVerticalPosition();
	}

	void updateDynamicHorizontalPosition() {
		if (mDynamicPositionH == null) {
			return;
		}

		switch (mDynamicPositionH.mPosition) {
		case POSITION_TO_LEFT:
			Layout.positionToLeft(this, mDynamicPositionH.mView,
					mDynamicPositionH.mGap);
			break;
		case POSITION_TO_RIGHT:
			Layout.positionToRight(this, mDynamicPositionH.mView,
					mDynamicPositionH.mGap);
			break;
		case POSITION_ALIGN_LEFT:
			Layout.alignLeftWithDiff(this, mDynamicPositionH.mView,
					mDynamicPositionH.mGap);
			break;
		case POSITION_ALIGN_RIGHT:
			Layout.alignRightWithDiff(this, mDynamicPositionH.mView,
					mDynamicPositionH.mGap);
			break;
		case POSITION_ALIGN_HORIZONTALLY:
			Layout.alignHorizontal(this, mDynamicPositionH.mView);
			break;
		case POSITION_ALIGN_PARENT_RIGHT: {
			// Example: parent width 240 and gap 10 put the right edge at 230, so left becomes 230
			// minus this view's width.
			int parentRight = mParent.getWidth();
			int rightToSet = parentRight - mDynamicPositionH.mGap;
			setRight(rightToSet);
			break;
		}
		case POSITION_CENTER_HORIZONTALLY:
			Layout.centerHorizontalInParent(this, mParent);
		}
	}

	void updateDynamicVerticalPosition() {
		if (mDynamicPositionV == null) {
			return;
		}

		switch (mDynamicPositionV.mPosition) {
		case POSITION_ABOVE:
			Layout.positionAbove(this, mDynamicPositionV.mView,
					mDynamicPositionV.mGap);
			break;
		case POSITION_BELOW:
			Layout.positionBelow(this, mDynamicPositionV.mView,
					mDynamicPositionV.mGap);
			break;
		case POSITION_ALIGN_TOP:
			Layout.alignTopWithDiff(this, mDynamicPositionV.mView,
					mDynamicPositionV.mGap);
			break;
		case POSITION_ALIGN_BOTTOM:
			Layout.alignBottomWithDiff(this, mDynamicPositionV.mView,
					mDynamicPositionV.mGap);
			break;
		case POSITION_ALIGN_VERTICALLY:
			Layout.alignVertical(this, mDynamicPositionV.mView);
			break;
		case POSITION_ALIGN_BASELINE:
			// Both views must be Controls, or the casts throw ClassCastException.
			Layout.alignBaseline((Control) this,
					(Control) mDynamicPositionV.mView);
			break;
		case POSITION_ALIGN_PARENT_BOTTOM:
			// Example: parent height 300 and gap 12 put the bottom at 288.
			setBottom(mParent.getHeight() - mDynamicPositionV.mGap);
			break;
		case POSITION_CENTER_VERTICALLY:
			Layout.centerVerticalInParent(this, mParent);
			break;
		case 108:
			// The parent must be a GroupBox for this cast.
			setTop(((GroupBox) mParent).getHeadingBottom() + mDynamicPositionV.mGap);
			break;
		}
	}

	private final void updateDynamicHeight() {
		if (mDynamicHeight == null) {
			return;
		}
		switch (mDynamicHeight.mPosition) {
		case 300: // the bottom edge stays where it is
		case 304: // sized to the content
			return;
		case 302: // a percentage of the parent's height
			// Example: parent height 200 and gap 25 give height 50. Integer division truncates.
			setHeight(getParent().getHeight() * mDynamicHeight.mGap / 100);
			return;
		case 303: // the height of another view
			setHeight(mDynamicHeight.mView.getHeight());
			return;
		}
		// Any type not listed falls through to the fill rule. Example: parent height 200, gap 10
		// and top 30 give height 160.
		setHeight(getParent().getHeight() - mDynamicHeight.mGap - getTop());
	}

	private final void updateDynamicWidth() {
		if (mDynamicWidth == null) {
			return;
		}
		switch (mDynamicWidth.mPosition) {
		case 201: // the right edge stays where it is
		case 204: // sized to the content
			return;
		case 202: // a percentage of the parent's width
			setWidth(getParent().getWidth() * mDynamicWidth.mGap / 100);
			return;
		case 203: // the width of another view
			setWidth(mDynamicWidth.mView.getWidth());
			return;
		}
		// Example: parent width 240, gap 10 and left 20 give width 210. A percentage rule with
		// parent 240 and gap 50 gives 120.
		int parentRight = getParent().getWidth();
		int widthToSet = parentRight - mDynamicWidth.mGap - getLeft();
		setWidth(widthToSet);
	}

	public boolean willFocusWithin(Rect r) {
		// r is in the parent's coordinates, like mTop and mLeft. A view too tall to fit within r
		// minus the margin on both sides, or one that allows partial focus, only needs to overlap
		// the vertically inset r. Example: r from 0 to 100 with margin 8 leaves 84 pixels, so a
		// view 90 tall uses the overlap test.
		if ((mState & STATE_PARTIAL_FOCUS_OK) != 0
				|| mHeight > r.bottom - r.top - 2 * mScrollFocusMargin) {
			if ((r.top + mScrollFocusMargin <= mTop + mHeight)
					&& (r.bottom - mScrollFocusMargin >= mTop)
					&& (r.left < mLeft + mWidth)
					&& (r.right > mLeft)) {
				return true;
			}

			return false;
		}
		// All other views must lie wholly inside r.
		return (mTop >= r.top) && (mTop + mHeight <= r.bottom)
				&& (mLeft >= r.left) && (mLeft + mWidth <= r.right);
	}

	public boolean willFocusWithin(Rect r, boolean backExpected) {
		return willFocusWithin(r);
	}

	public boolean pageToHome() {
		return false;
	}

	public boolean pageToEnd() {
		return false;
	}

	public Style getStyle() {
		return mStyle;
	}

	public void setStyle(Style style) {
		// null falls back to the system style. onStyleChanged gets -1 to mean that every attribute
		// may have changed.
		mStyle = (style != null ? style : Style.getSystemStyle());
		invalidate();
		onStyleChanged(-1);
	}

	public Style copyStyle() {
		return new Style(mStyle);
	}

	public boolean styleIsDefault() {
		return mStyle == Style.getSystemStyle();
	}

	public void setStyleColor(int attribute, int color) {
		// An unchanged colour returns early, so the hook is not called. This setter does not
		// invalidate; repainting is left to onStyleChanged.
		if (mStyle.getColor(attribute) == color) {
			return;
		}

		if (styleIsDefault()) {
			// The system style is shared by reference, so it is copied before the first change.
			// Otherwise every view using it would change too.
			mStyle = copyStyle();
		}
		mStyle.setColor(attribute, color);
		onStyleChanged(attribute);
	}

	public void setStyleFont(int attribute, Font font) {
		// Fonts are compared by identity, not by equality.
		if (mStyle.getFont(attribute) == font) {
			return;
		}
		if (styleIsDefault()) {
			mStyle = copyStyle();
		}
		mStyle.setFont(attribute, font);
		onStyleChanged(attribute);
	}

	public int getStyleColor(int attribute) {
		return mStyle.getColor(attribute);
	}

	public void setLabelFont(Font enabledFont, Font disabledFont) {
		setStyleFont(71, enabledFont);
		setStyleFont(72, disabledFont);
	}

	public Font getLabelFont() {
		return mStyle.getLabelFont(isEnabled());
	}

	public Font getLabelFont(boolean enabled) {
		return mStyle.getLabelFont(enabled);
	}

	public Font getStyleFont(int attribute) {
		return mStyle.getFont(attribute);
	}

	public void setStyleFrameColor(int color) {
		setStyleColor(Style.FRAME_COLOR, color);
		setStyleColor(Style.FOCUSED_FRAME_COLOR, color);
		setStyleColor(Style.DISABLED_FRAME_COLOR, color);
	}

	public final void swapStyleColors(int attr1, int attr2) {
		if (attr1 == attr2) {
			return;
		}
		// Both colours are read before either is written, so the second write does not see the
		// first.
		int c1 = getStyleColor(attr1);
		int c2 = getStyleColor(attr2);
		setStyleColor(attr1, c2);
		setStyleColor(attr2, c1);
	}

	protected void onStyleChanged(int attribute) {
	}

	protected void onShow() {
	}

	protected void onHide() {
	}

	public final void notifyWhenParentSizeChanges() {
		// Without a parent, the request is recorded as a flag and completed later in
		// onAddedToParent.
		if (mParent == null)
			mState |= STATE_NOTIFY_WHEN_PARENT_CHANGES;
		else
			mParent.notifyWhenSizeChanges(this);
	}

	public final void notifyWhenSizeChanges(View v) {
		// The listener list is created lazily on the first registration.
		if (mSizeChangedListeners == null)
			mSizeChangedListeners = new SizeChangedListeners();
		mSizeChangedListeners.add(v);
	}

	public final void notifyWhenPositionChanges(View v) {
		if (mPositionChangedListeners == null)
			mPositionChangedListeners = new PositionChangedListeners();
		mPositionChangedListeners.add(v);
	}

	public void setFocusTraversalPolicy(int direction, int targetID) {
		// The array has four slots, one per FOCUS_ direction from 0 to 3. Any other index throws
		// ArrayIndexOutOfBoundsException.
		mFocusDirection[direction] = targetID;
	}

	public int getFocusTraversalPolicy(int direction) {
		return mFocusDirection[direction];
	}

	/**
	 * Swaps right with left (0 and 1) and up with down (2 and 3). Any unknown value maps to 1.
	 */
	static int oppositeDirection(int d) {
		switch (d) {
			case 1:
				return 0;
			case 2:
				return 3;
			case 3:
				return 2;
			case 0:
			default:
				return 1;
		}
	}

	ScrollView getScrollViewAncestor() {
		ScrollView result = null;
		// The search starts at this view, so a ScrollView returns itself.
		for (View v = this; v != null; v = v.mParent) {
			if ((v instanceof ScrollView)) {
				result = (ScrollView) v;
				break;
			}
		}
		return result;
	}

	public void setPreferredDirection(int direction) {
		mPreferredDirection = direction;

		if (direction != PREFER_DIRECTION_NONE) {
			// A new timer is made on each call. Its listener marks the resistance as expired when
			// the timer fires with id TIMER_RESISTANCE.
			mResistanceTimer = new Timer(
					RESISTANCE_TIMER_DELAY,
					false,
					new ResistanceTimerListener(this),
					TIMER_RESISTANCE,
					null);
		} else {
			mResistanceTimer = null;
		}
	}

	/**
	 * Only called when a preferred direction is set, which is when mResistanceTimer exists.
	 */
	private final void resetResistanceTimer() {
		mResistanceTimerExpired = false;
		mResistanceTimer.resetDelay(RESISTANCE_TIMER_DELAY);
	}

	void stopForwardingEvents() {
		mState &= ~STATE_FORWARD_EVENTS;
	}

	void startQueueingEvents() {
		mState |= STATE_QUEUE_EVENTS;
		// Replaces any earlier queue, dropping events still held in it.
		mQueuedEvents = new Vector();
	}

	void startForwardingEvents(Window targetWindow) {
		// Queueing stops but events already queued are neither delivered nor cleared here. From
		// now on, key events are copied to targetWindow.
		mState &= ~STATE_QUEUE_EVENTS;
		mState |= STATE_FORWARD_EVENTS;
		mForwardEventsWindow = targetWindow;
	}

	/**
	 * Static, with an explicit reference to the view, so the timer listener reaches the flag
	 * without an implicit outer instance.
	 */
	static class ResistanceTimerListener extends Listener {
		final View outer;

		public boolean receiveEvent(Event e) {
			if ((e.type == EventType.EVENT_TIMER)
					&& (e.data == TIMER_RESISTANCE)) {
				outer.mResistanceTimerExpired = true;
			}
			return super.receiveEvent(e);
		}

		ResistanceTimerListener(View view) {
			outer = view;
		}
	}

	class PositionChangedListeners extends SimpleWeakList {
		/**
		 * The Point carries the old left and top. The source view passed on is the outer view that
		 * moved.
		 */
		protected void accept(Object element, Object inData) {
			View target = (View) element;
			Point p = (Point) inData;
			target.onViewPositionChanged(View.this, p.h, p.v);
		}
	}

	class SizeChangedListeners extends SimpleWeakList {
		/**
		 * The Point carries the old width and height of the outer view.
		 */
		protected void accept(Object element, Object inData) {
			View target = (View) element;
			Point p = (Point) inData;
			target.onViewSizeChanged(View.this, p.h, p.v);
		}
	}

	/**
	 * mPosition holds a POSITION_ value or a width or height type. mGap is in pixels, except for
	 * the percentage types, where it is a percent.
	 */
	class DynamicPosition {
		int mPosition;
		View mView;
		int mGap;

		DynamicPosition(int position, View v, int gap) {
			mPosition = position;
			mView = v;
			mGap = gap;
		}
	}

	private final void initDefaults() {
		mResistanceTimerExpired = true;
		// Same value as DEFAULT_SCROLL_FOCUS_MARGIN. The focus direction slots start at 0.
		mScrollFocusMargin = 8;
		mFocusDirection = new int[4];
		mStyle = Style.getSystemStyle();
	}

	public View() {
		initDefaults();
		// Starts enabled with the limit sound on, but hidden and not focus-accepting until show
		// and setAcceptFocus are called.
		mState = 68;
	}

	public View(Rect r) {
		this(r.left, r.top, r.right, r.bottom);
	}

	public View(int left, int top, int right, int bottom) {
		initDefaults();
		int width = right - left;
		int height = bottom - top;
		// A right edge left of the left edge, or a bottom above the top, gives a negative size,
		// which the OR test rejects.
		if ((width | height) < 0) {
			throw new UIException("impossible size");
		}
		mLeft = (left);
		mTop = (top);
		mWidth = width;
		mHeight = height;
		mState = 68;
	}
}
