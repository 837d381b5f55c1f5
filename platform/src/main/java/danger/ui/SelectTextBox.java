/*
 * Keeps a cursor and selection inside a link-capable text box and moves them by characters, words,
 * lines and pages in response to wheel, arrow, navigation and shortcut input. Both ends of the
 * selection live as zero-width marker spans on the contents. The selection setters clamp offsets
 * and rewrite those markers, and fixSelection mirrors the range into a highlight span on the
 * display and content texts. Input handlers route through the moveCursor and extendSelection
 * methods, which snap offsets with seekAfterAtomic or seekBeforeAtomic before writing them. A
 * periodic pulse toggles the blink state that paint and drawCursor use, and the text-edit context
 * menu is built from the can* queries.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.system.KeyboardManager;
import danger.system.Strings;
import danger.text.span.AnchorSpan;
import danger.text.span.Anchored;
import danger.text.span.ClickSpan;
import danger.text.span.ParagraphSpan;
import danger.text.span.QuoteHackSpan;
import danger.text.span.SelectionSpan;
import danger.text.span.SpanUtils;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.util.Pasteboard;
import danger.util.StringUtils;

public class SelectTextBox extends LinkTextBox
                           implements CharSequence, Spanned, Spannable, Anchored
{
    /**
     * Title of the context menu, shared by every instance and fetched from the string table by the
     * first constructor that finds it still null.
     */
    private static String sEditTextItem;

    /**
     * Directions for resetSelection: left collapses the selection onto its lower offset and right
     * onto its higher offset.
     */
    private static final int CURSOR_LEFT  = 1;
    private static final int CURSOR_RIGHT = 2;

    static final boolean WITH_IME = true;
    
    /**
     * Marker objects used only as span keys; their span start is the stored offset.
     * SELECTION_ANCHOR is the fixed end and SELECTION_END the moving end, which is also the
     * insertion point. LAST_POINT_SET is written only by setSelectionStart.
     */
    public static final Object LAST_POINT_SET  = new Object();
    public static final Object SELECTION_ANCHOR = new Object();
    public static final Object SELECTION_END    = new Object();

    /**
     * 1 while the cursor is drawn and 0 while hidden. eventPeriodicPulse flips it with XOR, and
     * selection changes force it back to 1 so the cursor shows at once after it moves.
     */
    private int mCursorBlinkState;
    private boolean mAllowCursorBlink;

    /**
     * When set, the next pulse is swallowed instead of toggling the blink, so a freshly moved
     * cursor stays visible for a full period.
     */
    private boolean mDropNextCursorPulse;

    /**
     * Cursor policies. With NONE no cursor rect is loaded and pulses do nothing. MOBILE enables
     * every move and extend method. Any other value, such as FIXED, still draws the cursor, but
     * those methods return false or defer to the superclass.
     */
    private static final int CURSOR_NONE    = 0;
    public static final int CURSOR_MOBILE  = 1;
    public static final int CURSOR_FIXED   = 2;

    private int mCursorPolicy;

    /**
     * Bounds of the Unicode trailing-surrogate range. Both seek methods step over characters in it
     * so an offset does not stop between the two halves of a surrogate pair.
     */
    private static final char TRAILING_SURROGATE_START =
        (char) (0xDC00 & 0xFFFF);
    
    private static final char TRAILING_SURROGATE_END =
        (char) (0xDFFF & 0xFFFF);
    
    /**
     * Lower-cased shortcut characters of the Copy and Select All menu items. They are loaded on
     * the first eventShortcut call, and (char)0 means not yet loaded.
     */
    private char sCopyShortcut, sSelectAllShortcut;
    /**
     * Read by takeFocus to decide whether gaining focus selects the whole text.
     */
    private boolean mSelectAllOnFocus;

    /**
     * Read by eventKeyUp: when set, an activate key moves focus to the next control, unless an
     * input method is attached.
     */
    private boolean mAdvanceFocusOnReturnKey;

    /**
     * Window-relative position captured by pageUp or pageDown on an auto-resizing box. paint
     * compares it with the current position, moves the cursor if the box shifted, then releases it
     * to RectCache. takeFocus discards any pending one.
     */
    private Rect mNeedWarpCursor;

    /**
     * Meta-key state of the last cursor drawn. invalidateCursor and drawCursor use it to repaint a
     * wide enough area to erase emphasis marks after the meta key is cleared.
     */
    private int mLastDrawnMetaIndicator;
    /**
     * Reused rectangle for the cursor bounds so invalidateCursor and paint avoid allocating one on
     * each blink; loadCursorRect overwrites it each time.
     */
    protected Rect mCursorRect;

    /**
     * Created on the first showContextMenu call and reused; its items are rebuilt every time it is
     * shown.
     */
    private Menu mContextMenu;

    /**
     * When non-null, eventWidgetUp and eventWidgetDown hand every widget event to it, and
     * eventKeyUp skips the return-key focus advance.
     */
    InputMethod mInputMethod;

    
    /**
     * Casting selects the CharSequence overload, so both entry points share the same marker setup.
     */
    public void setText(String inText) {
        this.setText((CharSequence)inText);
    }

    public void setText(CharSequence inText) {
        
        // Null is treated as empty text, so the selection markers always have a valid text to sit
        // on.
        if (inText == null) {
            inText = "";
        }
        
        // Wraps the input in a fresh SpannableString so the markers are set on that wrapper rather
        // than on the caller's object.
        Spannable t = (Spannable)(inText = new SpannableString(inText));
        
        // Covers the whole new text with a quote-hack span when the box asks for it.
        if (this.getWantQuoteHack()) {
            t.setSpan(new danger.text.span.QuoteHackSpan(), 0, inText.length(), 6);
        }
        
        //  set up the initial selection state.
        t.setSpan(LAST_POINT_SET, 0, 0, 0);
        // Anchor and end both start at 0, so a new text has a collapsed selection at its start.
        t.setSpan(SELECTION_ANCHOR,  0, 0, 3);
        t.setSpan(SELECTION_END,      0, 0, 3);

        // Swaps the text while holding the lock on the current contents, the same lock the seek
        // and fixSelection methods take.
        synchronized (getContents()) {
            this.setTextInternal(inText);
        }
    }
    
    /**
     * All span changes go to the contents object, so the selection markers and the highlight span
     * share one span store.
     */
    public void setSpan(Object inSpan, int inStart, int inEnd, int inFlags) {
        // forward the span to the embedded text object.
        ((Spannable) this.getContents()).setSpan(inSpan, inStart, inEnd, inFlags);
    }

    public void removeSpan(Object inSpan) {
        // forward the span to the embedded text object.
        ((Spannable) this.getContents()).removeSpan(inSpan);
    }

    /**
     * Element classes resolved once through classForName and then cached for every instance; the
     * seek methods and moveToAnchor pass them to span queries.
     */
    static Class anchorSpanClass;
    static Class atomicSpanClass;

    /**
     * Move to an Anchor.
     * 
     * This only finds Anchors which are AnchorSpans.
     *
     * @param   inAnchor is the name of the anchor that we should move to.
     * @return  true if the anchor was found and we moved to it.
     */
    public boolean moveToAnchor(String inAnchor) {
    	
    	// Despite the variable name, classForName called with false returns the element type
    	// AnchorSpan, which is what getAllSpans is given.
    	Class anchorSpanArrayClass = anchorSpanClass;
    	if (anchorSpanArrayClass == null) {
    	    anchorSpanArrayClass = classForName("[Ldanger.text.span.AnchorSpan;", false);
            anchorSpanClass = anchorSpanArrayClass;
    	}
      Object[] spans =
            this.getAllSpans( anchorSpanArrayClass );

        // A null result means the text has no anchor spans at all.
        if (spans == null) return false;

        int N = spans.length;
        for (int i = 0; i < N; i++) {
            Object s = spans[i];
            if (s instanceof AnchorSpan) {
                AnchorSpan a = (AnchorSpan) s;
                // The first anchor whose name matches wins. The click span is dropped so no link
                // stays highlighted, the cursor moves to the anchor's start, and the next link
                // below that line is selected when links take focus.
                if (a.getAnchor().equals(inAnchor)) {
                    removeSpan(mClickSpan);
                    setInsertionPoint(this.getSpanStart(a));
                    if (this.getLinksFocusable()) {
                        this.selectNextLinkBelow(getLineForOffset(getInsertionPoint()));
                    }
                    return true;    //  found it
                }
            }
        }
        return false;
    }

    /**
     * One extra pixel of inset with a border and four without; the cursor code uses
     * super.getLeftBorder to bound its marks instead.
     */
    protected int getLeftBorder() {
        if (getHasBorder()) {
            return 1 + super.getLeftBorder();
        }

        return 4 + super.getLeftBorder();
    }

    public int getCursorColor() {
    	return mStyle.getColor( 14 );
    }

    /**
     * Uses the same style color as the cursor, and getSelectionForegroundColor returns the box
     * background, so selected text appears inverted against the cursor color.
     */
    public int getSelectionBackgroundColor() {
    	return mStyle.getColor( 14 );
    }

    public int getSelectionForegroundColor() {
        return getBackgroundColor();
    }

    /**
     * The moving end of the selection. It can be less than selectionStart, so callers needing a
     * range take min and max.
     */
    public final int selectionEnd() {
    	return this.getSpanStart(SELECTION_END);
    }

    public final int selectionStart() {
    	return this.getSpanStart(SELECTION_ANCHOR);
    }

    /**
     * Reads the same marker as selectionEnd: the insertion point is always the moving end of the
     * selection.
     */
    public int getInsertionPoint() {
        return this.getSpanStart(SELECTION_END);
    }

    /**
     * mCursorCheat overrides the drawn cursor position while it is non-negative; otherwise the
     * real insertion point is used. Only loadCursorRect reads it.
     */
    private final int getCheatingInsertionPoint() {
    	int pt = mCursorCheat;
    	
    	if (pt  <  0) {
    	    pt  =  getInsertionPoint();
    	}
    	
    	return pt;
    }

    public int getLastPointSet() {
        return this.getSpanStart(LAST_POINT_SET);
    }

    /**
     * fixSelection returns early while mDontFixTheSelection is set, so no call made while only one
     * end has moved does any work. A single fixSelection then runs with both ends in place.
     */
    public final void setSelection(int inStart, int inEnd) {
      synchronized (getContents()) {
        mDontFixTheSelection = true;
        setSelectionStart(inStart);
        setSelectionEnd(inEnd);
        mDontFixTheSelection = false;
        fixSelection();
      }
    }

    /**
     * Clamps into [0, length] before writing; for a 10-character text, -3 becomes 0 and 15 becomes
     * 10. It also records the offset as the last point set.
     */
    public final void setSelectionStart(int inStart) {
    	int len = this.length();
    	
    	if (inStart < 0) {
    		inStart = 0;
    	}
    	if (inStart > len) {
    		inStart = len;
    	}
    	
      setSpan(LAST_POINT_SET, inStart, inStart, 0);
      setSpan(SELECTION_ANCHOR,  inStart, inStart, 3);
    }

    /**
     * Clamps the same way. It then makes the cursor visible and skips the next blink, so the
     * cursor shows at once wherever the moving end lands.
     */
    public final void setSelectionEnd(int inEnd) {
    	int len = this.length();
    	
    	if (inEnd < 0) {
    		inEnd = 0;
    	}
    	if (inEnd > len) {
    		inEnd = len;
    	}
    	
      setSpan(SELECTION_END, inEnd, inEnd, 3);
      mCursorBlinkState = 1;
      mDropNextCursorPulse = true;
    }

    /**
     * The direction of travel picks the snap: moving forward past the current point uses
     * seekAfterAtomic and moving back uses seekBeforeAtomic, so a target inside an atomic span or
     * a combining sequence lands on the side being moved toward. Both ends then collapse onto that
     * offset.
     */
    public void setInsertionPoint(int inOffset) {
    	int off = inOffset;
    	
    	if (inOffset > getInsertionPoint()) {
    		off = this.seekAfterAtomic(inOffset);
    	} else {
    		off = this.seekBeforeAtomic(inOffset);
    	}
    	
    	this.setSelection(off, off);
    }

    /**
     * Collapses onto the lower offset of the selection.
     */
    public final void resetSelection() {
    	this.resetSelection(CURSOR_LEFT);
    }

    boolean inSelection() {
        return selectionEnd() != selectionStart();
    }

    private final void resetSelection(int inDirection) {
    	
    	// A collapsed selection is left untouched.
    	if ( ! this.inSelection() ) return;
    	
    	int start = selectionStart();
    	int end = selectionEnd();
    	
    	if (CURSOR_LEFT == inDirection) {
    		this.setInsertionPoint(Math.min(start, end));
    	} else if (CURSOR_RIGHT == inDirection) {
    		this.setInsertionPoint(Math.max(start, end));
    	}
    }

    /**
     * Collapses the selection without clamping, atomic snapping, LAST_POINT_SET, blink reset or
     * the setSelection pass that suppresses fixSelection until both ends are set.
     */
    void setInsertionPointQuietly(int point)
    {
	setSpan(SELECTION_ANCHOR,  point, point, 3);
	setSpan(SELECTION_END,     point, point, 3);
    }

    /**
     * Scans forward from inOffset until no rule applies. Atomic spans touching pos push it to
     * their furthest end, a trailing surrogate or a non-spacing mark moves it one character on,
     * and a zero-height line moves it to the next line's start. Offsets outside [0, length] are
     * clamped and returned without any snapping.
     */
    protected final int seekAfterAtomic(int inOffset) {
      synchronized (getContents()) {
        final int	len = this.length();
    	final char	TSS = TRAILING_SURROGATE_START;
    	final char	TSE = TRAILING_SURROGATE_END;
    	
    	if (inOffset < 0) {
    		return 0;
    	}
    	if (inOffset > len) {
    		return len;
    	}
    	
    	int pos = inOffset;
    	
        loop: while (true) {
        	
        	Class atomicSpanArrayClass = atomicSpanClass;

                if (atomicSpanArrayClass == null) {
                    atomicSpanArrayClass = classForName("[Ldanger.text.span.AtomicSpan;", false);
                    atomicSpanClass = atomicSpanArrayClass;
                }

        	// The span query is repeated at each new position, so atomic spans that abut each
        	// other are crossed one after another.
        	Object[] os = getSpansOverlapping(pos, pos, atomicSpanArrayClass);
        	if (os != null) {
        		// move right past the AtomicSpans that touch
        		// the current position
            for (int k = 0; k < os.length; k++) {
        		int nxt = this.getSpanEnd(os[k]);
        		if (nxt > pos) {
        			pos = nxt;
        		}
        	}
        	continue loop;
        	}
        	
        	// Characters are examined only below length, since there is no character at offset
        	// length.
        	if (pos < len) {
                char ch = this.charAt(pos);
                
                if (ch >= TSS && ch <= TSE) {
                    pos += 1;
                    continue loop;
                }
                
                int ty = Character.getType(ch);
                if (ty == Character.NON_SPACING_MARK) {
                    pos += 1;
                    continue loop;
                }
        	}
        	
        	// A line whose top equals its bottom is invisible; pos jumps to the start of the
        	// following line. On the last line there is nowhere to go, so pos is returned as it
        	// is.
        	int l = this.getLineForOffset(pos);
        	
        	if (this.getLineTop(l) == this.getLineBottom(l)) {
        		// skip over zero-height lines.
        		if (l + 1 < this.getLineCount()) {
        			pos = this.getLineStart(l + 1);
        			continue loop;
            	}
        	}
        	
            return pos;
        	
        }
      }
    }

    /**
     * Mirror of seekAfterAtomic that scans backward: atomic spans pull pos to their earliest
     * start, a trailing surrogate or non-spacing mark moves it one character back, and a
     * zero-height line moves it to the last offset of the previous line. Out-of-range offsets are
     * clamped and returned without snapping.
     */
    protected final int seekBeforeAtomic(int inOffset) {
      synchronized (getContents()) {
        final int	len = this.length();
    	final char	TSS = TRAILING_SURROGATE_START;
    	final char	TSE = TRAILING_SURROGATE_END;
    	
    	if (inOffset < 0) {
    		return 0;
    	}
    	if (inOffset > len) {
    		return len;
    	}
    	
    	int pos = inOffset;
    	
        loop: while (true) {
        	
        	Class atomicSpanArrayClass = atomicSpanClass;

                if (atomicSpanArrayClass == null) {
                    atomicSpanArrayClass = classForName("[Ldanger.text.span.AtomicSpan;", false);
                    atomicSpanClass = atomicSpanArrayClass;
                }

            Object[] os = getSpansOverlapping(pos, pos, atomicSpanArrayClass);
            if (os != null) {
                // move left past the AtomicSpans that touch
                // the current position.
            for (int k = 0; k < os.length; k++) {
                int nxt = this.getSpanStart(os[k]);
                if (nxt < pos) {
                    pos = nxt;
                }
            }
                continue loop;
            }
            
            // No character is examined at offset 0, because there is nothing before it to step
            // back to, nor at length.
            if (pos < len && pos > 0) {
                char ch = this.charAt(pos);
                
                if (ch >= TSS && ch <= TSE) {
                    // Stepping back from a trailing surrogate lands on the leading surrogate, so
                    // the pair is kept together.
                    pos -= 1;
                    continue loop;
                }
                int ty = Character.getType(ch);
                if (ty == Character.NON_SPACING_MARK) {
                    pos += -1;
                    continue loop;
                }
            }
        	
        	int l = this.getLineForOffset(pos);
        	
        	if (this.getLineTop(l) == this.getLineBottom(l)) {
        		// skip over zero-height lines.
        		if (l - 1 >= 0) {
        			pos = this.getLineStart(l) - 1;
        			continue loop;
            	}
        	}
        	
        	return pos;
        }
      }
    }

    /**
     * Gives the box's full bounds converted to global coordinates.
     */
    void getFocusRect(Rect r) {
    	this.getBounds(r);
        localToGlobal(r);
    }

    /**
     * Uses the rectangle of the insertion point widened one pixel to the left, the same shift
     * loadCursorRect applies. A negative insertion point falls back to the superclass rectangle.
     */
    public Rect getInterestingRect(Rect ioRect) {
    	int inOffset = this.getInsertionPoint();
    	if (inOffset < 0) {
    		return super.getInterestingRect(ioRect);
    	}
    	
    	this.getPointRect(ioRect, inOffset);
    	
    	ioRect.left = ioRect.left - 1;
    	
    	return ioRect;
    }

    public void bringCursorIntoView() {
    	this.bringPointIntoView(this.getInsertionPoint());
    }

    /**
     * Repaints only the cursor area. It does nothing when loadCursorRect reports no cursor
     * (disabled or policy NONE), and repaints the whole box if the layout throws
     * IndexOutOfBoundsException while the cursor is being located.
     */
    protected void invalidateCursor() {
    	Rect r = mCursorRect;
    	if (r == null) {
      		r = new Rect();
    	}
       
	try {
 	    if (!loadCursorRect(r)) return;
	} catch (IndexOutOfBoundsException dontcare) {
	    invalidate();
	    return;
	}

    	// While a meta key is active, or one was drawn last time, the area is grown by one pixel
    	// above and below and two pixels at each side, kept inside the text area, so the emphasis
    	// marks beside the cursor are also erased.
    	if (
    	        EditText.getActiveMetaKey() != EventType.DEVICE_META_NONE
                || mLastDrawnMetaIndicator != EventType.DEVICE_META_NONE
    	    ) {
    		// really hacky, but we need to invalidate enough to catch
    		// the emphasis marker.
    		r.top     = r.top - 1;
    		r.bottom  = r.bottom + 1;
    		r.left    = Math.max(r.left - 2, super.getLeftBorder());
    		r.right   = Math.min(r.right + 2, getWidth() - getRightBorder());
    	}
    	
    	this.invalidate(r);	// invalidate only the cursor area, we hope.
    }

    /**
     * Draws the cursor bar in the cursor color, or in the background color to erase it. A box that
     * can take super focus but does not have it gets no cursor at all. The bar is filled inset by
     * a row at top and bottom; the meta switches then either finish those rows or draw emphasis
     * marks there.
     */
    private final void drawCursor(Pen p, Rect theCursorRect, boolean isVisible) {
    	int color;
    	
    	if (isVisible) {
    		color = this.getCursorColor();
    	} else {
    		color = this.getBackgroundColor();
    	}
    	p.setColor(color);
    	
    	final int minX = super.getLeftBorder();
    	final int maxX = getWidth() - getRightBorder();

    	if (canSuperFocus() && !isSuperFocused()) {

                // draw nothing special

    	} else {
            p.fillRect(theCursorRect.left,
            		   theCursorRect.top + 1,
                 theCursorRect.right,
            		   theCursorRect.bottom - 1);

            // Once no meta key is active, a hidden cursor that last showed marks triggers a full
            // repaint, because the marks lie outside the cursor rectangle.
            final int meta = danger.ui.EditText.getActiveMetaKey();
            if (meta == EventType.DEVICE_META_NONE) {
                // hack so we invalidate enough when the meta-key is canceled.
                if (mCursorBlinkState == 0
                    && mLastDrawnMetaIndicator != EventType.DEVICE_META_NONE) {
                    this.invalidate();
                }
                mLastDrawnMetaIndicator = meta;
            }

            // Shift-like states put diagonal ticks at the bottom corners. Each tick is drawn only
            // if two pixels fit between the text-area edges. The transient states also fill the
            // bottom rows and dot the corners; with no such state, only the bottom row skipped by
            // the first fill is painted.
            switch (meta) {
            	case EventType.DEVICE_META_SHIFT_ALT:
            	case EventType.DEVICE_META_CAPS_LOCKED:
            	case EventType.DEVICE_META_CAPS:
                    // draw the emphasis marks on either side of the cursor
            		// (when cursor is at end of line, they might show at
            		// the start of the next!)
            		if (theCursorRect.left - 2 >= minX) {
            			p.drawLine(theCursorRect.left - 1,
                                   theCursorRect.bottom - 1,
            					   theCursorRect.left - 2,
                                   theCursorRect.bottom);
            		}
            		if (theCursorRect.right + 2 <= maxX) {
            			p.drawLine(theCursorRect.right,
                                   theCursorRect.bottom - 1,
            					   theCursorRect.right + 1,
                                   theCursorRect.bottom);
            		}
            		if (meta != EventType.DEVICE_META_CAPS_LOCKED) {
                	    // no emphasis marks below, so need to fill
	                    p.fillRect(theCursorRect.left,
	                               theCursorRect.bottom - 1,
                                   theCursorRect.right,
	                               theCursorRect.bottom + 1);
	                    if (theCursorRect.left - 2 >= minX) {
	            		    p.drawPoint(theCursorRect.left - 1,
	                                    theCursorRect.bottom);
	            		}
	                    if (theCursorRect.right + 2 <= maxX) {
	                    	p.drawPoint(theCursorRect.right,
	                                    theCursorRect.bottom);
	            		}
            	    }
            	    break;
            	default:
                    p.fillRect(theCursorRect.left,
                               theCursorRect.bottom - 1,
                               theCursorRect.right,
                               theCursorRect.bottom);
            }

            // Same scheme at the top for the alt states. Shift-alt appears in both switches, so it
            // gets marks at both ends of the bar.
            switch (meta) {
            	case EventType.DEVICE_META_SHIFT_ALT:
                case EventType.DEVICE_META_ALT_LOCKED:
                case EventType.DEVICE_META_ALT:
                    // draw the emphasis marks on either side of the cursor
                    // (when cursor is at end of line, they might show at
                    // the start of the next!)
                    if (theCursorRect.left - 2 >= minX) {
                        p.drawLine(theCursorRect.left - 1,
                                   theCursorRect.top,
                                   theCursorRect.left - 2,
                                   theCursorRect.top - 1);
                    }
                    if (theCursorRect.right + 2 <= maxX) {
                        p.drawLine(theCursorRect.right,
                                   theCursorRect.top,
                                   theCursorRect.right + 1,
                                   theCursorRect.top - 1);
                    }
                    if (meta != EventType.DEVICE_META_ALT_LOCKED) {
                        // no emphasis marks above, so need to fill
                        p.fillRect(theCursorRect.left,
                                   theCursorRect.top - 1,
                                   theCursorRect.right,
                                   theCursorRect.top + 1);
                        if (theCursorRect.left - 2 >= minX) {
                            p.drawPoint(theCursorRect.left - 1,
                                        theCursorRect.top - 1);
                        }
                        if (theCursorRect.right + 2 <= maxX) {
                            p.drawPoint(theCursorRect.right,
                                        theCursorRect.top - 1);
                        }
                    }
                    break;
                default:
                    p.fillRect(theCursorRect.left,
                               theCursorRect.top,
                               theCursorRect.right,
                               theCursorRect.top + 1);
            }
            
            // Remembered so the next invalidate or draw knows whether marks need erasing.
            mLastDrawnMetaIndicator = meta;
    	}
    }

    /**
     * Fills theRect with the cursor bounds and returns false when no cursor should show: box
     * disabled or policy NONE. The rectangle comes from the cheating insertion point, shifted one
     * pixel left and kept inside the text area.
     */
    private final boolean loadCursorRect(Rect theRect) {

    	if ( !this.isEnabled() ) {
    		return false;
    	}
    	
    	if (mCursorPolicy == CURSOR_NONE) {
    		return false;
    	}
    	
        int pt = getCheatingInsertionPoint();

        getPointRect(theRect, pt);
        theRect.left  = theRect.left - 1;
        // Pins a cursor past the right edge onto the last text column, one pixel wide; with left
        // border 4 and width 100, a left of 104 or more becomes 103 to 104.
        if (theRect.left  >= getLeftBorder() + getTextAreaWidth()) {
            theRect.left  = getLeftBorder() + getTextAreaWidth() - 1;
            theRect.right = theRect.left + 1;
        }
        synchronized (getContents()) {

        // Trims the line spacing from the bottom so the cursor spans the glyphs rather than the
        // inter-line gap; offsets on the last line use the final line spacing.
        if (pt >=  getLineStart(getLineCount()-1)) {
          theRect.bottom = theRect.bottom - getFinalLineSpacing();
        } else {
          theRect.bottom = theRect.bottom - getLineSpacing();
        }
        }
        return true;
    }

    /**
     * Always returns true so pulses keep arriving. An unfocused box or policy NONE leaves the
     * blink state alone, and a dropped pulse only clears its flag.
     */
    public boolean eventPeriodicPulse(int inPulseCount) {
        
        if ( ! this.isFocused() ) {
            return true;    //  keep pulsing just in case
        }

        if (mCursorPolicy == CURSOR_NONE) { return true; };
        
        if (mDropNextCursorPulse) {
          mDropNextCursorPulse = false; 
          return true;
        }
        
        // Flips between visible and hidden and repaints just the cursor area.
        mCursorBlinkState ^= 1;
        invalidateCursor();
        
        return true;
    }

    protected void setAllowCursorBlink(boolean b) {
       // show the cursor right away and skip the next blink
       mCursorBlinkState = 1;
       mDropNextCursorPulse = true;

       invalidateCursor();
    }

    /**
     * Only stores the policy; nothing is repainted here.
     */
    public void setCursorPolicy(int inPolicy) {
        mCursorPolicy = inPolicy;
    }

    public int getCursorPolicy() {
        return mCursorPolicy;
    }

    /**
     * Returns true if the cursor moved or links absorbed the move. Any selection is first
     * collapsed toward the direction of travel. It then moves through focusable links on the
     * current line, one line per link, then by whole lines at a remembered horizontal pixel
     * position. Unfocused boxes and zero counts return false after the collapse.
     */
    public boolean moveCursorByLines(int inNumLines) {
        if ( this.inSelection() ) {
            removeSpan(mClickSpan);
        }

    	this.resetSelection( inNumLines > 0 ? CURSOR_RIGHT : CURSOR_LEFT );

    	if (   ! this.isFocused()
                || inNumLines == 0
    	    ) {
        	return false;
        }
        
        // Each link stepped through on the current line uses up one line of the count, so with two
        // links left on the line and a count of 3 only one real line move remains.
        if (getLinksFocusable()) {
            if (inNumLines < 0) {
                while (inNumLines < 0) {
                    if (selectPreviousLinkOn(getLineForOffset(getInsertionPoint()))) {
                        inNumLines++;
                    } else {
                        break;
                    }
                }
                if (inNumLines == 0) {
                    return true;
                }
            }
            
            if (inNumLines > 0) {
                while (inNumLines > 0) {
                    if (selectNextLinkOn(getLineForOffset(getInsertionPoint()))) {
                        inNumLines--;
                    } else {
                        break;
                    }
                }
                if (inNumLines == 0) {
                    return true;
                }
            }
        }

    	int ln = this.getLineForOffset(this.getInsertionPoint());
    	
    	// Nothing to move past at the first or last line; these cases return false so callers can
    	// pass the input on.
    	if (inNumLines < 0  &&  ln == 0) {
    		return false;
    	}
    	if (inNumLines > 0  &&  ln == this.getLineCount() - 1) {
    		return false;
    	}
    	
    	if (ln == 0 && inNumLines < 0) {
    	    return true;
    	}
        if (ln == this.getLineCount() - 1 && inNumLines > 0) {
    	    return true;
    	}
    	

    	int tl = ln + inNumLines;

    	if (tl < 0) {
    		tl = 0;
    	} else if (tl > this.getLineCount() - 1) {
    	    tl = this.getLineCount() - 1;
    	}
    	
    	// compute the desired pixel offset
    	int horiz = mCursorHorizontal;
    	
    	// A horizontal position stored by an earlier vertical move is reused unchanged; only a
    	// negative value triggers measuring the current line.
    	if (horiz < 0) {
    		
                CharSequence text = this.getDisplayText();

                // Determine the [start,end) range of characters in the
	        // source text that comprise the current line.

                int start = getLineStart(ln);
                int vis = getLineVisibleLength(ln);
                int end = getLineEnd(ln);

	        // Determine where the visible part of the previous
	        // line ends.

                int lastend;

                // Offset where the visible part of the previous line ends, 0 on the first line;
                // the measuring calls need it together with the line's own range.
                if (ln == 0)
                    lastend = 0;
                else
                    lastend = getLineStart(ln - 1) + getLineVisibleLength(ln - 1);

                // Paragraph spans over the line, sorted, so the measurement applies the same
                // indents and alignment as the layout.
                Object[] rulers = null;

                if (text instanceof Spanned) {
                    rulers = ((Spanned)text).getSpansOverlapping(start,
                                                                 end,
                                                                 ParagraphSpan
                                                                 .PARAGRAPH_SPAN_TYPE);

		    danger.text.span.SpanUtils.sortRulers((Spanned)text, rulers);
                }

	        // see just left of where we should be, to get a rough idea
	        // of where we are coming from
	        horiz = getAdvance(this.getFont(), this.getWrapWidth(), text,
                getLineParagraphStart(ln),
                lastend,
                start, this.getInsertionPoint(), start + vis, end, rulers,
                this.getAlignment(), this.getTabIncrement(),
                this.getLineFlags(ln),
		           getLineTop(ln) - getLineTop(getLineForOffset(getLineParagraphStart(ln))));
    	}
    	
        // The target line is measured with the same parameter set; the last flag lets getFitLtoR
        // reach the very end of the text on the final line.
        int tlstart = getLineStart(tl);

        CharSequence text = this.getDisplayText();
        
        // Determine the [start,end) range of characters in the
        // source text that comprise the target line.

        int start = getLineStart(tl);
        int vis = getLineVisibleLength(tl);
        int end = getLineEnd(tl);

        // Determine where the visible part of the previous
        // line ends.

        int lastend;

        if (tl == 0)
            lastend = 0;
        else
            lastend = getLineStart(tl - 1) + getLineVisibleLength(tl - 1);

        Object[] rulers = null;

        if (text instanceof Spanned) {
            rulers = ((Spanned)text).getSpansOverlapping(start,
                                                         end,
                                                         ParagraphSpan
                                                         .PARAGRAPH_SPAN_TYPE);

            danger.text.span.SpanUtils.sortRulers((Spanned)text, rulers);
        }

        // now get the position on the other line
        Font font = this.getFont();
        int ww = getWrapWidth();
        int lps = getLineParagraphStart(tl);
        int end2 = start + vis;
        int af = this.getAlignment();
        int indw = this.getTabIncrement();
        int lf = getLineFlags(tl);
        int lt = getLineTop(tl) - getLineTop(getLineForOffset(getLineParagraphStart(tl)));
        boolean last = tl == this.getLineCount() - 1;
        int p = getFitLtoR(font, ww, text, lps, lastend,
        				   start, end2, end,
        				   rulers, af, indw, lf, lt, horiz, last);
        // The fitted offset is snapped in the direction of travel, then setInsertionPoint snaps
        // again against the current point.
        if (inNumLines > 0) {
            setInsertionPoint(this.seekAfterAtomic(tlstart + p));
        } else {
            setInsertionPoint(this.seekBeforeAtomic(tlstart + p));
        }
    	
    	// Stores the column so later vertical moves aim at the same x even after passing through
    	// shorter lines.
    	mCursorHorizontal = horiz;

        // With focusable links, the link nearest the new line in the direction of travel is
        // selected.
        if (getLinksFocusable()) {
            if (inNumLines < 0) {
                selectPreviousLinkAbove(getLineForOffset(getInsertionPoint()));
            } else {
                selectNextLinkBelow(getLineForOffset(getInsertionPoint()));
            }
        }
    	
    	return true;
    }
 

    /**
     * Needs focus and the MOBILE policy. Moving right starts from the higher end of the selection
     * and moving left from the lower end, so with a selection 3..7 a move of +1 lands at 8. It
     * returns false when already at the edge with nothing selected.
     */
    public boolean moveCursorByCharacters(int numColumns) {
        if (!isFocused()) return false; 
        if (mCursorPolicy != CURSOR_MOBILE) return false;

        if (numColumns == 0) { return false; };

        if (numColumns > 0) {

            if (!inSelection() &&
                (getInsertionPoint() == this.length())) return false;

            int selAnchor = Math.max(this.selectionStart(), this.selectionEnd());
            setInsertionPoint(this.seekAfterAtomic(selAnchor + numColumns));

        } else {

            if (!inSelection() &&
                (getInsertionPoint() == 0)) return false;
        
            int selAnchor = Math.min(this.selectionStart(), this.selectionEnd());
            setInsertionPoint(this.seekBeforeAtomic(selAnchor + numColumns));

        }

        return true;
    }
    /**
     * Goes to the start of the line holding the lower end of the selection.
     */
    public boolean moveCursorToStartOfLine() {
    	if ( ! this.isFocused() ) return false;    	
        if (mCursorPolicy != CURSOR_MOBILE) return false;
        
        int selAnchor = Math.min(this.selectionStart(), this.selectionEnd());
        int line = this.getLineForOffset( selAnchor );
        
        setInsertionPoint(this.getLineStart(line));
        return true;
    }

    /**
     * On the last line the target is the text length; on other lines it is one before the next
     * line's start. If the next line starts at 20, the cursor goes to 19.
     */
    public boolean moveCursorToEndOfLine() {
        if ( ! this.isFocused() ) return false;
        if (mCursorPolicy != CURSOR_MOBILE) return false;
        
        int selAnchor = Math.max(this.selectionStart(), this.selectionEnd());
        int line = this.getLineForOffset( selAnchor );

        int point;
        if (line == this.getLineCount() - 1) {
            point = this.length();
        } else {
            point = this.getLineStart(line + 1) - 1;
        }
        
        setInsertionPoint(point);
        return true;
    }

    /**
     * Non-MOBILE boxes let the superclass page. Returns false if the cursor is already at 0 with
     * no selection; otherwise it moves there and selects the first link when links take focus.
     */
    public boolean pageToHome() {

        if (!isFocused()) return false;
        if (mCursorPolicy != CURSOR_MOBILE) {
            return super.pageToHome();
        };

        if (!inSelection() && (getInsertionPoint() == 0)) return false;

        setInsertionPoint(0);

        if (getLinksFocusable()) {
            selectNextLink();
        }

        return true;
    }

    /**
     * Mirror of pageToHome toward the end, selecting the last link.
     */
    public boolean pageToEnd() {

        if (!isFocused()) return false;
        if (mCursorPolicy != CURSOR_MOBILE) {
            return super.pageToEnd();
        };

        int textLength = this.length();
        if (!inSelection() && (getInsertionPoint() == textLength)) return false;

        setInsertionPoint(this.length());

        if (getLinksFocusable()) {
            selectPreviousLink();
        }

        return true;
    }

    /**
     * The word start is found from the lower end of the selection and snapped backward.
     */
    public boolean moveCursorToStartOfWord() {
    	if ( ! this.isFocused() ) return false;    	
        if (mCursorPolicy != CURSOR_MOBILE) return false;
        
        int selAnchor = Math.min(this.selectionStart(), this.selectionEnd());
        
        setInsertionPoint(this.seekBeforeAtomic(
                             StringUtils
                                 .startOfWord(this.getContents(), selAnchor)));

        return true;
    }

    /**
     * The word end is found from the higher end of the selection and snapped forward.
     */
    public boolean moveCursorToEndOfWord() {
        if ( ! this.isFocused() ) return false;
        if (mCursorPolicy != CURSOR_MOBILE) return false;
        
        int selAnchor = Math.max(this.selectionStart(), this.selectionEnd());

        setInsertionPoint(this.seekAfterAtomic(
                              StringUtils
                                      .endOfWord(this.getContents(), selAnchor)));

        return true;
    }

    /**
     * An auto-resizing box returns false and records its window position; paint later repositions
     * the cursor if the box moved. Otherwise the page is the smaller of window and text-area
     * height. With the current line's top at 300 and a page of 120, the move is the line count
     * between y 180 and y 300.
     */
    public boolean pageUp() {
    	
        if (mCursorPolicy != CURSOR_MOBILE) {
            return super.pageUp();
        }

    	if ( this.getAutoResize() ) {
    		// warp the projected height of the doc
    		// and keep the cursor visually stationary
    		mNeedWarpCursor = RectCache.zeroed();
    		this.localToWindow(mNeedWarpCursor);
    		this.removeSpan( mClickSpan );
    		return false;
    	}
    	
        int xBegin = getLineTop( getLineForOffset(this.getInsertionPoint()) );
        
        int xEnd  = xBegin - this.getPageDistance();
        
        return moveCursorByLines(this.getLineForVertical(xEnd) -
                                 this.getLineForVertical(xBegin));
    }

    public boolean pageDown() {
    	
        if (mCursorPolicy != CURSOR_MOBILE) {
            return super.pageDown();
        }

    	if ( this.getAutoResize() ) {
    		// warp the projected height of the doc
    		// and keep the cursor visually stationary
    		mNeedWarpCursor = RectCache.zeroed();
    		this.localToWindow(mNeedWarpCursor);
    		this.removeSpan( mClickSpan );
    		return false;
    	}
    	
        int xBegin = getLineTop( getLineForOffset(this.getInsertionPoint()) );

        int xEnd = xBegin + this.getPageDistance();

        return moveCursorByLines(this.getLineForVertical(xEnd) -
                                 this.getLineForVertical(xBegin));
    }

    /**
     * Needs focus, the MOBILE policy and non-empty text. A super-focusable box is given super
     * focus first. The anchor goes to 0 and the moving end to the length, so the insertion point
     * is at the end.
     */
    public final boolean selectAll() {
        if (!isFocused()) return false;
        if (mCursorPolicy != CURSOR_MOBILE) return false;

        int len = this.length();
        
        if (len == 0) {
    		return false;
    	}

        if (this.canSuperFocus()) {
            if (!isSuperFocused()) {
                setSuperFocused(true);
            }
        }

    	this.setSelectionStart(0);
    	this.setSelectionEnd(len);

    	return true;
    }

    /**
     * Moves only the selection end, keeping the anchor. At the text boundary in the travel
     * direction it returns true with no change. On the first or last line the end jumps to 0 or
     * the length. Otherwise it uses the same column logic as moveCursorByLines, measured from the
     * insertion point, which is the selection end.
     */
    public boolean extendSelectionByLines(int inNumLines) {
        
        if (!isFocused()) return false;
        if (mCursorPolicy != CURSOR_MOBILE) return false;

        int selEnd = this.selectionEnd();
        if (inNumLines < 0 && selEnd == 0) {
            return true;
        }

        int textLength = this.length();
        if (inNumLines > 0 && selEnd == textLength) {
            return true;
        }
        
    	int ln = this.getLineForOffset(selEnd);

        // if we're trying to go up on the first line, then first set the
        // selection to point to the left, then return true.
        if (ln == 0 && inNumLines < 0) {
            this.setSelectionEnd(0);
            return true;
        }
         // and if we're trying to go down on the last line, set the selection
         // to point right.
        if (ln == this.getLineCount() - 1 && inNumLines > 0) {
            this.setSelectionEnd(this.length());
            return true;
        }
        
        if (ln == 0 && inNumLines < 0) {
    	    return true;
    	}
        if (ln == this.getLineCount() - 1 && inNumLines > 0) {
    	    return true;
    	}

        // Same clamping as moveCursorByLines: the target line stays within [0, lineCount - 1].
        int tl = ln + inNumLines;

        if (tl < 0) {
            tl = 0;
        } else if (tl > this.getLineCount() - 1) {
        	tl = this.getLineCount() - 1;
        }
        
        // compute the desired pixel offset
	int horiz = mCursorHorizontal;
	
	if (horiz < 0) {

            CharSequence text = this.getDisplayText();

            // Determine the [start,end) range of characters in the
	    // source text that comprise the current line.

	    int start = getLineStart(ln);
	    int vis = getLineVisibleLength(ln);
	    int end = getLineEnd(ln);

	    // Determine where the visible part of the previous
	    // line ends.

            int lastend;

            if (ln == 0)
                lastend = 0;
            else
                lastend = getLineStart(ln - 1) + getLineVisibleLength(ln - 1);

            Object[] rulers = null;

            if (text instanceof Spanned) {
                rulers = ((Spanned)text).getSpansOverlapping(start,
                                                             end,
                                                             ParagraphSpan
                                                             .PARAGRAPH_SPAN_TYPE);

	        danger.text.span.SpanUtils.sortRulers((Spanned)text, rulers);
            }

	    // see just left of where we should be, to get a rough idea
	    // of where we are coming from
	    horiz = getAdvance(this.getFont(), this.getWrapWidth(), text,
            getLineParagraphStart(ln),
            lastend,
            start, this.getInsertionPoint(), start + vis, end, rulers,
            this.getAlignment(), this.getTabIncrement(),
            this.getLineFlags(ln),
	           getLineTop(ln) - getLineTop(getLineForOffset(getLineParagraphStart(ln))));
	}
	
    	int tlstart = getLineStart(tl);

        CharSequence text = this.getDisplayText();
        
        // Determine the [start,end) range of characters in the
        // source text that comprise the target line.

        int start = getLineStart(tl);
        int vis = getLineVisibleLength(tl);
        int end = getLineEnd(tl);

        // Determine where the visible part of the previous
        // line ends.

        int lastend;

        if (tl == 0)
            lastend = 0;
        else
            lastend = getLineStart(tl - 1) + getLineVisibleLength(tl - 1);

        Object[] rulers = null;

        if (text instanceof Spanned) {
            rulers = ((Spanned)text).getSpansOverlapping(start,
                                                         end,
                                                         ParagraphSpan
                                                         .PARAGRAPH_SPAN_TYPE);

	    danger.text.span.SpanUtils.sortRulers((Spanned)text, rulers);
        }

	// now get the position on the other line
        Font font = this.getFont();
	int ww = getWrapWidth();
        int lps = getLineParagraphStart(tl);
	int end2 = start + vis;
	int af = this.getAlignment();
	int indw = this.getTabIncrement();
	int lf = getLineFlags(tl);
	int lt = getLineTop(tl) - getLineTop(getLineForOffset(getLineParagraphStart(tl)));
	boolean last = tl == this.getLineCount() - 1;
	int p = getFitLtoR(font, ww, text, lps, lastend,
				   start, end2, end,
				   rulers, af, indw, lf, lt, horiz, last);
	
        // The new end is snapped in the direction of travel; the stored column is then updated for
        // the next vertical extension.
        if (inNumLines > 0)
        {
            this.setSelectionEnd(this.seekAfterAtomic(tlstart + p));
        }
    	else
        {
            this.setSelectionEnd(this.seekBeforeAtomic(tlstart + p));
	}

    	mCursorHorizontal = horiz;
    	
    	return true;
    }


    /**
     * Moves the selection end by inDelta and snaps it in that direction; a zero delta takes the
     * backward branch and just re-snaps the current end.
     */
    public boolean extendSelectionByCharacters(int inDelta) {

        if (!isFocused()) return false; 
        if (mCursorPolicy != CURSOR_MOBILE) return false;

        if (inDelta > 0)
            this.setSelectionEnd(this.seekAfterAtomic(this.selectionEnd() + inDelta));
        else
            this.setSelectionEnd(this.seekBeforeAtomic(this.selectionEnd() + inDelta));
        
        return true;
    }
    /**
     * Uses the line holding the moving end, not the lower end of the selection as
     * moveCursorToStartOfLine does.
     */
    public boolean extendSelectionToStartOfLine() {
    	if ( ! this.isFocused() ) return false;    	
        if (mCursorPolicy != CURSOR_MOBILE) return false;

        int line = this.getLineForOffset(this.selectionEnd());
    	this.setSelectionEnd(this.getLineStart(line));
        return true;
    }

    /**
     * Same end-of-line rule as moveCursorToEndOfLine, applied to the moving end.
     */
    public boolean extendSelectionToEndOfLine() {
        if ( ! this.isFocused() ) return false;
        if (mCursorPolicy != CURSOR_MOBILE) return false;

    	int line = this.getLineForOffset(this.selectionEnd());

    	int point;
        if (line == this.getLineCount() - 1) {
            point = this.length();
        } else {
            point = this.getLineStart(line + 1) - 1;
        }
        
        this.setSelectionEnd(point);
        return true;
    }

    public boolean extendSelectionToHome() {
        if ( ! this.isFocused() ) return false;
        if (mCursorPolicy != CURSOR_MOBILE) return false;

        this.setSelectionEnd(0);
        return true;
    }

    public boolean extendSelectionToEnd() {
    	if ( ! this.isFocused() ) return false;    	
        if (mCursorPolicy != CURSOR_MOBILE) return false;
        
        this.setSelectionEnd(this.length());
        return true;
    }

    public boolean extendSelectionToStartOfWord() {
        if ( ! this.isFocused() ) return false;
        if (mCursorPolicy != CURSOR_MOBILE) return false;
        
        this.setSelectionEnd(this.seekBeforeAtomic(
                                 StringUtils.startOfWord(this.getContents(),
                                                                       this.selectionEnd())));
        return true;
    }

    public boolean extendSelectionToEndOfWord() {
        if ( ! this.isFocused() ) return false;
        if (mCursorPolicy != CURSOR_MOBILE) return false;
        
        this.setSelectionEnd(this.seekAfterAtomic(StringUtils
                                 .endOfWord(this.getContents(), this.selectionEnd())));
        return true;
    }

    /**
     * Measures a page up from the top of the end's line; a target at or above y 0 extends all the
     * way home. Otherwise the page is turned into a line count. Focus and policy are checked by
     * the methods it calls.
     */
    public boolean extendSelectionToPreviousPage() {
        int xBegin = getLineTop(getLineForOffset(this.selectionEnd()));
        int xEnd  = xBegin - this.getPageDistance();

        if (xEnd <= 0) {
        	return this.extendSelectionToHome();
        }
        
        return this.extendSelectionByLines(
        	          this.getLineForVertical(xEnd)
        	          - this.getLineForOffset(this.selectionEnd()));
    }

    /**
     * A target at or past the text height extends to the end; otherwise it extends by the line
     * difference.
     */
    public boolean extendSelectionToNextPage() {
        int xBegin = getLineTop(getLineForOffset(this.selectionEnd()));
        int xEnd = xBegin + this.getPageDistance();

        if (xEnd >=  this.getTextHeight() ) {
        	return this.extendSelectionToEnd();
        }

        return this.extendSelectionByLines(
        	          this.getLineForVertical(xEnd)
        	              - this.getLineForOffset(this.selectionEnd()));
    }

    private final int getFitLtoR(Font f, int wid,
                                 CharSequence text,
                                 int parStart, int lastLineEnd,
                                 int lineStart, int lineEnd, int nextLineStart,
                                 Object[] paragraphSpans,
                                 int alignment, int tabIncrement,
                                 int flags, int paragraphDistance,
                                 int maxWidth, boolean lastLine) {
    	
      	// Binary search for the last offset on the line whose advance
    	// still fits in maxWidth. On the last line the search may go up
    	// to the very end of the text; on other lines it stops before
    	// the character that starts the next line.
        //
        int end;
    	
    	// The upper limit is one before the next line's start, except on the last line, where the
    	// text end may also be chosen.
    	if (lastLine) {
    		end = nextLineStart;
    	} else {
    		end = nextLineStart - 1;
    	}
    	
    	// bot starts just below the line and top just above the limit, so bot always fits or is
    	// the sentinel. For lineStart 10 and a limit of 19, bot is 9 and top 20, and the search
    	// ends with bot at the last offset whose advance is at most maxWidth.
    	int bot = lineStart - 1;
    	int top = end + 1;
    	
    	while (top - bot > 1) {
    		
    		int guess = (bot + top)/2;
    		int horiz = this.getAdvance(f, wid, text, parStart, lastLineEnd, lineStart, guess, lineEnd, nextLineStart, paragraphSpans, alignment, tabIncrement, flags, paragraphDistance);

    		if (horiz > maxWidth) {
    			top = guess;
    		} else {
    			bot = guess;
    		}
    	}

    	// If even lineStart does not fit, bot stays at its sentinel, and the result is offset 0 of
    	// the line.
    	if (bot < lineStart) {
    		return 0;
    	}

    	return bot - lineStart;
    }


    /**
     * Loads the system text-edit menu and prunes or disables its items to match this box.
     */
    public final Menu getTextEditMenu() {
        Menu menu = danger.app.ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_TEXT_EDIT_MENU, this);
        enableTextEditMenuItems(menu);
        return menu;
    }

    /**
     * Reloads the items from a system resource and returns the count of enabled items from
     * enableTextEditMenuItems.
     */
    public final int addTextEditMenuItems(Menu m) {
        m.removeAllItems();
        m.addFromResource(danger.app.ResourceDatabase.getSystemResources(),
                          -8055, this);
        return enableTextEditMenuItems(m);
    }

    // --------------------------------------------------------------------
    // canUndo(), canRedo(), canCut(), canPaste(), canCopy(), canInsertSpecial(), canSelectAll()
    // Methods used by system to determine whether to enable menu items.
    // canCopy() is a convenience method for canGrabSelection().
    // --------------------------------------------------------------------
    public int canUndo() { return -1; }
    /**
     * A negative result makes enableTextEditMenuItems remove the item, zero disables it and a
     * positive result enables it; these four always remove theirs.
     */
    public int canRedo() { return -1; }
    public int canCut() { return -1; }
    public int canPaste() { return -1; }
    public int canInsertSpecial() { return -1; }

    /**
     * Copy is offered whenever canGrabSelection would return text.
     */
    public int canCopy() {
        return canGrabSelection() ? 1 : 0;
    }

    /**
     * Select All needs some text and a policy other than NONE.
     */
    public int canSelectAll() {
        return (length()!=0 && getCursorPolicy()!=CURSOR_NONE) ? 1 : 0;
    }

    /**
     * Applies each can* result to the item labelled by the comment above it: positive counts it as
     * enabled, negative removes it, zero disables it. The dictionary item depends only on whether
     * the service is registered. It then picks the initially highlighted item and tidies dividers,
     * returning the enabled count.
     */
    private final int enableTextEditMenuItems(Menu menu) {
        MenuItem itemWithNewValue = null;
        int result = 0;
        int can;

        // Undo
        if ((can = canUndo()) > 0) {
            result++;
        }
        else if (can < 0) {
            menu.removeItemWithID(7);
        }
        else {
            MenuItem item = menu.getItemWithID(7);
            item.setEnabled(false);
        }

        // Redo
        if ((can = canRedo()) > 0) {
            result++;
        }
        else if (can < 0) {
            menu.removeItemWithID(8);
        }
        else {
            MenuItem item = menu.getItemWithID(8);
            item.setEnabled(false);
        }

        // Cut
        if ((can = canCut()) > 0) {
            result++;
        }
        else if (can < 0) {
            menu.removeItemWithID(1);
        }
        else {
            MenuItem item = menu.getItemWithID(1);
            item.setEnabled(false);
        }

        // Copy
        int copy = canCopy();
        can = copy;
        if (can > 0) {
            result++;
        }
        else if (can < 0) {
            menu.removeItemWithID(2);
        }
        else {
            MenuItem item = menu.getItemWithID(2);
            item.setEnabled(false);
        }

        // Dictionary
        if (!danger.app.Registrar.serviceExists("text:dictionary")) {
            menu.removeItemWithID(3);
        }
        else result++;

        // Paste
        int paste = canPaste();
        can = paste;
        if (can > 0) {
            result++;
        }
        else if (can < 0) {
            menu.removeItemWithID(4);
        }
        else {
            MenuItem item = menu.getItemWithID(4);
            item.setEnabled(false);
        }

        // Select All
        int selAll = canSelectAll();
        can = selAll;
        if (can > 0) {
            result++;
        }
        else if (can < 0) {
            menu.removeItemWithID(5);
        }
        else {
            MenuItem item = menu.getItemWithID(5);
            item.setEnabled(false);
        }

        // Insert Special...
        if ((can = canInsertSpecial()) <= 0) {
            if (can < 0) {
                menu.removeItemWithID(6);
            }
            else {
                MenuItem item = menu.getItemWithID(6);
                item.setEnabled(false);
            }
        }
        else {
            result++;
        }

        // The highlighted item is chosen in priority order: Copy when copy is possible and paste
        // is not, else Paste, else Select All, else Insert Special, whose result is still held in
        // can.
        if (copy > 0 && paste <= 0) {
            itemWithNewValue = menu.getItemWithID(2);
        }
        else if (paste > 0) {
            itemWithNewValue = menu.getItemWithID(4);
        }
        else if (selAll > 0) {
            itemWithNewValue = menu.getItemWithID(5);
        }
        else if (can > 0) {
            itemWithNewValue = menu.getItemWithID(6);
        }

        if (itemWithNewValue != null) {
            menu.setValue(menu.indexOfItem(itemWithNewValue));
        }

        // Now remove any dividers that are at the start or end of the
        // menu, or that are directly followed by another divider.
        for (int i = menu.itemCount() - 1; i >= 0; i--) {
            if (menu.getItem(i).isDivider()) {
                if (i == 0 || i == menu.itemCount() - 1
                    || menu.getItem(i + 1).isDivider()) {
                    menu.removeItem(i);
                }
            }
        }

        return result;
    }

    /**
     * The menu is created once with the shared title, refilled with text-edit and link items on
     * every call, placed so its top matches the cursor area in global coordinates, and centered
     * horizontally. The rectangle is returned to RectCache after use.
     */
    public boolean showContextMenu(int inEnterFlags) {
        Menu m = mContextMenu;

        if (m == null) {
            m = new Menu(sEditTextItem, false);
            mContextMenu = m;

            m.setWindow(this.getWindow());
            m.setDefaultSelectionToFirstMenuItem(false);
            m.setOpenWindowOffset(0, 0);
            m.setShowTitle(true);
        }

        addTextEditMenuItems(m);
        addLinkMenuItems(m);

        Rect r = getInterestingRect();
        localToGlobal(r);
        m.setTop(r.top);
        RectCache.release(r);
        Layout.centerHorizontal(m);

        m.enterMenu(inEnterFlags);

        return true;
    }

    /**
     * Styled boxes copy the span-carrying sequence and others a plain string. Nothing to grab
     * returns false; otherwise the box enters super focus if it can and the text goes to the
     * pasteboard.
     */
    public final boolean copySelection() {

        CharSequence text;

        if (this.mStyled) {
            text = this.grabSelectionSequence();
        } else {
            text = this.grabSelection();
        }

        if (text == null) {
            return false;
        }
        if (canSuperFocus()) {
            if (!isSuperFocused()) {
                setSuperFocused(true);
            }
        }
        Pasteboard.setSequence(text);

        return true;
    }

    /**
     * If true, a copied selection grabs the CharSequence styled
     * text as well through a grabSelectionSequence call.
     */
    private boolean mStyled;
    public void setStyled(boolean inWhether) {
        mStyled = inWhether;
    }
    public boolean getStyled() {
        return mStyled;
    }

    public final String grabSelection() {
        CharSequence s = this.grabSelectionSequence();
        if (s == null) return null;
        return s.toString();
    }

    /**
     * A collapsed selection in a super-focusable box that is not super-focused yields the whole
     * contents, treating the box as one unit, but only when Select All would be allowed; otherwise
     * null. A real selection is returned in ascending order whichever end is the anchor.
     */
    public CharSequence grabSelectionSequence() {
        int start = this.selectionStart();
        int end = this.selectionEnd();

        if (start == end) {
            if (canSuperFocus()) {
                if (!isSuperFocused() && canSelectAll()>0) {
                    return this.getContents();
                }
            }
            return null;
        }

        return this.getContents().subSequence(Math.min(start, end),
                                              Math.max(start, end));
    }

    /**
     * Applies the same rule as grabSelectionSequence, without building the text.
     */
    public boolean canGrabSelection() {
        if (selectionStart() == selectionEnd()) {
            if (canSuperFocus()) {
                return (!isSuperFocused()) && (canSelectAll()>0);
            }
            return false;
        }
        return true;
    }

    public void setAdvanceFocusOnReturnKey(boolean advanceFocus) {
        mAdvanceFocusOnReturnKey = advanceFocus;
    }
    public boolean getAdvanceFocusOnReturnKey() {
        return mAdvanceFocusOnReturnKey;
    }

    /**
     * Key-ups with the sym modifier are consumed here. With focus advance enabled and no input
     * method, an activate key moves focus to the next control, ignoring any exception, and the
     * event still goes to the superclass.
     */
    public boolean eventKeyUp(char key, Event event) {
        if (event.modifierIsActive(EventType.EVENT_MODIFIER_SYM)) {
            return true;
        }
        if (mAdvanceFocusOnReturnKey
            && StringUtils.isActivateChar(key))
        {
            if (mInputMethod == null) {
                try {
                // Eat this soon after filtering down through
                // our parents.
                getParentContainer().advanceFocusInWindow();
                } catch (Exception e) {
                    /* if this fails, we don't care */
                }
            }
            return super.eventKeyUp(key, event);
        }
        return super.eventKeyUp(key, event);
    }

    /**
     * The dictionary command sends the selected text, which can be null, to the text:dictionary
     * service; unhandled events go to the superclass.
     */
    public boolean receiveEvent(Event msg) {
        switch (msg.type) {

            case EventType.EVENT_SELECT_ALL: {
                selectAll();
                return true;
            }
            case EventType.EVENT_COPY: {
                copySelection();
                return true;
            }
            case ResourceEvents.CMD_DICTIONARY: {
	        IPCMessage lookup = new IPCMessage();
	        lookup.addItem("lookup",grabSelection());
	        danger.app.Registrar.sendMessage("text:dictionary",lookup,null);
	        return true;
            }

            default: {
                return super.receiveEvent(msg);
            }
        }
    }

    /**
     * An attached input method takes every widget-up. The menu button opens the context menu only
     * in a window that is not a ScreenWindow. The wheel button toggles super focus with the cursor
     * at the end, or else clicks the link under the cursor when nothing is selected, or else
     * advances focus.
     */
    public boolean eventWidgetUp(int inWidget, Event msg) {

        if (mInputMethod != null) {
            return mInputMethod.eventWidgetUp(inWidget,msg);
        }

        switch (inWidget) {
            case EventType.DEVICE_BUTTON_MENU: {
                Object win = this.getWindow();
                if (win != null && !(win instanceof ScreenWindow)) {
                    // Only open the popup if we're in a real window, not
                    // when we are fullscreen.
                    showContextMenu(0);
                    return true;
                }
                break;
            }
            case EventType.DEVICE_WHEEL_BUTTON: {
                if (canSuperFocus()) {
                    this.setInsertionPoint(length());
                    setSuperFocused(!isSuperFocused());
                }
                else {
                    final ClickSpan cs = this.getClickSpan();
                    if (cs != null && !this.inSelection()) {
                        return cs.click(this, msg);
                    }
                    return getParentContainer().advanceFocusInWindow();
                }
                return true;
            }
        }

        // The movement handling below applies only to the MOBILE policy.
        if (mCursorPolicy != CURSOR_MOBILE) {
            return super.eventWidgetUp(inWidget, msg);
        }

        switch (inWidget) {
            case EventType.DEVICE_WHEEL_PAGE_UP: {

                // should always allow paging, rather than cursor motion
                if (mCursorPolicy != CURSOR_MOBILE) {
                    return false;
                }

                // With the caps modifier the selection is extended: home with the menu button,
                // start of line with alt, otherwise a page back.
                if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
                    // select click

                    if (canSuperFocus()) {
                        if (!this.isSuperFocused()) {
                            setSuperFocused(true);
                        }
                    }

                    if (msg.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
                        return this.extendSelectionToHome();
                    }
                    else if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                        return this.extendSelectionToStartOfLine();
                    }
                    return this.extendSelectionToPreviousPage();
                }
                else {
                    // regular click

                    if (canSuperFocus()) {
                        // A super-focusable box without super focus leaves plain page-up to the
                        // superclass.
                        if (!isSuperFocused()) {
                            return super.eventWidgetUp(inWidget, msg);
                        }
                    }

                    if (msg.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
                        this.pageToHome();
                        return true;
                    }
                    else if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                        return this.moveCursorToStartOfLine();
                    }
                    return pageUp(msg.getWheelCount());
                }
            }
            case EventType.DEVICE_MULTIPLE_WHEEL:
            case EventType.DEVICE_WHEEL: {
                // Wheel-up is negated so the shared handler moves backward.
                return handleWheelUp(inWidget, msg, -msg.getWheelCount());
            }
        }
        return false;
    }

    /**
     * A menu-button press makes the cursor visible and skips the next blink, then processing
     * continues. An input method, if attached, gets everything first.
     */
    public boolean eventWidgetDown(int inWidget, Event msg) {

        if (mInputMethod != null) {
            return mInputMethod.eventWidgetDown(inWidget,msg);
        }

        switch (inWidget) {
            case EventType.DEVICE_BUTTON_MENU: {
                // Force the blinking cursor to resume once we've
                // received this down event.
                this.mDropNextCursorPulse = true;
                mCursorBlinkState = 1;
                this.invalidateCursor();
            }
        }

        if (mCursorPolicy != CURSOR_MOBILE) {
            return super.eventWidgetDown(inWidget, msg);
        }

        switch (inWidget) {

            case EventType.DEVICE_NAVIGATION: {
                byte vert = msg.getVerticalCount();
                byte horiz = msg.getHorizontalCount();

                // Vertical movement takes precedence; a navigation event with both counts is
                // handled only as up or down.
                if (vert > 0) {
                    return handleNavDown(inWidget, msg, vert);
                }
                else if (vert < 0) {
                    return handleNavUp(inWidget, msg, -vert);
                }
                else if (horiz > 0) {
                    return handleRight(inWidget, msg, horiz);
                }
                else if (horiz < 0) {
                    return handleLeft(inWidget, msg, -horiz);
                }
                break;
            }

            case EventType.DEVICE_ARROW_DOWN: {
                return handleNavDown(inWidget, msg, 1);
            }
            case EventType.DEVICE_ARROW_UP: {
                return handleNavUp(inWidget, msg, 1);
            }
            case EventType.DEVICE_ARROW_RIGHT: {
                return handleRight(inWidget, msg, 1);
            }
            case EventType.DEVICE_ARROW_LEFT: {
                return handleLeft(inWidget, msg, 1);
            }

            case EventType.DEVICE_WHEEL_PAGE_DOWN: {

                // should always allow paging, rather than cursor motion
                if (mCursorPolicy != CURSOR_MOBILE) {
                    return false;
                }

                // Mirror of the page-up handling: caps extends toward the end, the menu button
                // pages to the end, alt goes to line end, otherwise a page down.
                if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
                    // select scroll

                    if (canSuperFocus()) {
                        if (!this.isSuperFocused()) {
                            setSuperFocused(true);
                        }
                    }

                    if (msg.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
                        return this.extendSelectionToEnd();
                    }
                    else if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                        return this.extendSelectionToEndOfLine();
                    }
                    return this.extendSelectionToNextPage();
                }
                else {
                    // regular scroll

                    if (canSuperFocus()) {
                        if (!isSuperFocused()) {
                            return super.eventWidgetDown(inWidget, msg);
                        }
                    }

                    if (msg.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
                        this.pageToEnd();
                        return true;
                    }
                    else if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                        return this.moveCursorToEndOfLine();
                    }
                    return pageDown(msg.getWheelCount());
                }
            }

            case EventType.DEVICE_MULTIPLE_WHEEL:
            case EventType.DEVICE_WHEEL: {
                return handleWheelDown(inWidget, msg, msg.getWheelCount());
            }
        }
        return false;
    }

    /**
     * Caps extends by lines. Without super focus the event goes to the superclass. On the last
     * line it returns false for a trackball or when already at the end; otherwise it jumps to the
     * end. Elsewhere it moves by lines.
     */
    private final boolean handleNavDown(int inWidget, Event msg, int inCount) {
        if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {

            // select down

            if (canSuperFocus()) {
                if (!this.isSuperFocused()) {
                    setSuperFocused(true);
                }
            }

            return this.extendSelectionByLines(inCount);
        }
        else {
            // regular (possibly word wrap) down

            if (canSuperFocus()) {
                 if (!isSuperFocused()) {
                 // handle down to next control.
                    return super.eventWidgetDown(inWidget, msg);
                }
                }

                if (getLineForOffset(getInsertionPoint()) == getLineCount() - 1) {
                    if (msg.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL)) {
                        return false;
                    }

                    if (this.getInsertionPoint() == this.length()) {
                        return false;
                    }

                    this.setInsertionPoint(this.length());

                    return true;
                }
                else {
                return moveCursorByLines(inCount);
        }
    }
    }
    /**
     * Alt without trackball moves or extends by characters instead of lines, cancelling the active
     * meta key first. On the last line a plain wheel-down returns false.
     */
    private final boolean handleWheelDown(int inWidget, Event msg, int inCount) {
        if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {

            // select down

            if (canSuperFocus()) {
                if (!this.isSuperFocused()) {
                    setSuperFocused(true);
                }
            }

            if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT) && !msg.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL)) {
                return this.extendSelectionByCharacters(inCount);
            }

            return this.extendSelectionByLines(inCount);
        }
        else {
            // regular (possibly word wrap) down

            if (canSuperFocus()) {
                 if (!isSuperFocused()) {
                 // handle down to next control.
                    return super.eventWidgetDown(inWidget, msg);
                }
                }

                if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT) && !msg.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL)) {
                    // move right by characters
                    KeyboardManager.cancelActiveMeta();
                    if (!isFocused() || mCursorPolicy != CURSOR_MOBILE) {
                        return false;
                    }
                    moveCursorByCharacters(inCount);
                    return true;
                }
                else if (getLineForOffset(getInsertionPoint()) == getLineCount() - 1) {
                return false;
        }
        else {
                return moveCursorByLines(inCount);
            }
        }
    }
    /**
     * Mirror of handleNavDown toward the text start.
     */
    private final boolean handleNavUp(int inWidget, Event msg, int inCount) {
        if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {

            // select up

            if (canSuperFocus()) {
                if (!this.isSuperFocused()) {
                    setSuperFocused(true);
                }
            }

            return this.extendSelectionByLines(-inCount);
        }
        else {
            // regular (possibly word wrap) up

            if (canSuperFocus()) {
                if (!isSuperFocused()) {
                // handle up to previous control.
                    return super.eventWidgetDown(inWidget, msg);
                }
                }

                if (getLineForOffset(getInsertionPoint()) == 0) {
                    // already on the first line: move to the very start
                    // of the text instead of moving by lines.
 
                    if (msg.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL)) {
                        return false;
                    }

                    if (this.getInsertionPoint() == 0) {
                        return false;
                    }

                    this.setInsertionPoint(0);

                    return true;
                }
                else {
                return moveCursorByLines(-inCount);
        }
    }
        }
    /**
     * Mirror of handleWheelDown toward the start. Unlike the others, the plain case without super
     * focus passes to the superclass eventWidgetUp.
     */
    private final boolean handleWheelUp(int inWidget, Event msg, int inCount) {
        if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {

            // select up

            if (canSuperFocus()) {
                if (!this.isSuperFocused()) {
                    setSuperFocused(true);
                }
            }

            if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT) && !msg.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL)) {
                return this.extendSelectionByCharacters(-inCount);
            }
            return this.extendSelectionByLines(-inCount);
        }
        else {
            // regular (possibly word wrap) up

            if (canSuperFocus()) {
                if (!isSuperFocused()) {
                    // handle up to previous control.
                    return super.eventWidgetUp(inWidget, msg);
                }
            }

            if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT) && !msg.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL)) {
                // move left by characters
                KeyboardManager.cancelActiveMeta();
                if (!isFocused() || mCursorPolicy != CURSOR_MOBILE) {
                    return false;
                }
                moveCursorByCharacters(-inCount);
                return true;
            } else if (getLineForOffset(getInsertionPoint()) == 0) {
                return false;
        }
        else {
                return moveCursorByLines(-inCount);
            }
        }
    }

    /**
     * The menu button goes to line start, caps extends, and alt works by words. A plain left on a
     * box without super focus jumps home and takes super focus, unless it came from the navigation
     * device or a trackball; those go to the superclass.
     */
    private final boolean handleLeft(int inWidget, Event msg, int inCount) {
        if (msg.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
            // shift control left arrow (should move to start of line)
            // control left arrow (should also move to start of line)

            if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
                // select
                if (canSuperFocus()) {
                    if (!this.isSuperFocused()) {
                        setSuperFocused(true);
                    }
                }
                return extendSelectionToStartOfLine();
            }
            else {
                // non select
                if (canSuperFocus()) {
                    if (!isSuperFocused()) {
                        // handle left to previous control.
                        return super.eventWidgetDown(inWidget, msg);
                    }
                }
                return moveCursorToStartOfLine();
            }
        }
        else {
            if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
                // left arrow
                if (canSuperFocus()) {
                    if (!this.isSuperFocused()) {
                        setSuperFocused(true);
                    }
                }
                if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                    return extendSelectionToStartOfWord();
                }
                return extendSelectionByCharacters(-inCount);
            }
            else {
                // left arrow
                if (canSuperFocus()) {
                    if (!isSuperFocused()) {
                        // handle left to previous control.
                        if (inWidget != EventType.DEVICE_NAVIGATION) {
                        	if ( ! msg.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL) ) {
	                            this.pageToHome();
	                            setSuperFocused(true);
	                            return true;
                        	}
                        }
                        return super.eventWidgetDown(inWidget, msg);
                    }
                }

                if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                    return moveCursorToStartOfWord();
                }
                else {
                    return moveCursorByCharacters(-inCount);
                }
            }
        }
    }

    /**
     * Mirror of handleLeft toward line end, word end and text end.
     */
    private final boolean handleRight(int inWidget, Event msg, int inCount) {
        if (msg.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
            // shift control right arrow (should move to end of line)
            // control right arrow (should also move to end of line)

            if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
                // select
                if (canSuperFocus()) {
                    if (!this.isSuperFocused()) {
                        setSuperFocused(true);
                    }
                }
                return extendSelectionToEndOfLine();
            }
            else {
                // non select
                if (canSuperFocus()) {
                    if (!isSuperFocused()) {
                        // handle right to next control.
                        return super.eventWidgetDown(inWidget, msg);
                    }
                }
                return moveCursorToEndOfLine();
            }
        }
        else {
            if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
                // right arrow
                if (canSuperFocus()) {
                    if (!this.isSuperFocused()) {
                        setSuperFocused(true);
                    }
                }
                if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                    return extendSelectionToEndOfWord();
                }
                return extendSelectionByCharacters(inCount);
            }
            else {
                // right arrow
                if (canSuperFocus()) {
                    if (!isSuperFocused()) {
                        // handle right to next control.
                        if (inWidget != EventType.DEVICE_NAVIGATION) {
	                        if ( ! msg.modifierIsActive(EventType.EVENT_MODIFIER_TRACKBALL)) {
	                            this.pageToEnd();
	                            setSuperFocused(true);
	                            return true;
	                        }
                        }
                        return super.eventWidgetDown(inWidget, msg);
                    }
                }

                if (msg.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                    return moveCursorToEndOfWord();
                }
                else {
                    return moveCursorByCharacters(inCount);
                }
            }
        }
    }

    /**
     * The smaller of the window and text-area heights; with no window only the text-area height
     * counts. With a 160-pixel window and a 300-pixel text area, a page is 160.
     */
    private final int getPageDistance() {
        int ht = Integer.MAX_VALUE;
        Window w = this.mWindow;

        if (w != null) {
            ht = w.getHeight();
        }
        
        return Math.min(ht, getTextAreaHeight());
    }

    /**
     * Disabled boxes consume nothing. Under the MOBILE policy keys 0x13 and 0x14 go home or to the
     * end, extending the selection with caps. Other keys are compared case-insensitively with the
     * Copy and Select All shortcuts of the text-edit menu before falling back to the superclass.
     */
    public boolean eventShortcut(char key, Event msg) {
       if (!this.isEnabled()) {
         return false;
       }

       if (key == 0x13) {
         if (mCursorPolicy == CURSOR_MOBILE) {
            if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
              // with shift, extend the selection to the beginning
              if (canSuperFocus()) {
                if (!this.isSuperFocused()) {
                  setSuperFocused(true);
                }
              }
              return extendSelectionToHome();
            } else {
              this.pageToHome();
              return true;
            }
         }
       }
       if (key == 0x14)  {
         if (mCursorPolicy == CURSOR_MOBILE) {
            if (msg.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
              // with shift, extend the selection to the end
              if (canSuperFocus()) {
                if (!this.isSuperFocused()) {
                  setSuperFocused(true);
                }
              }
              return extendSelectionToEnd();
            } else {
              this.pageToEnd();
              return true;
            }
         }
       }
       // Lazily reads the shortcuts from the items with the IDs that enableTextEditMenuItems
       // treats as Copy and Select All.
       if (sCopyShortcut == (char)0) {
            Menu m =
                danger.app.ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_TEXT_EDIT_MENU);
            MenuItem item = m.getItemWithID(2);
            sCopyShortcut = Character.toLowerCase(item.getShortcut());
            item = m.getItemWithID(5);
            sSelectAllShortcut = Character.toLowerCase(item.getShortcut());
        }
        
        char key2 = Character.toLowerCase(key);
        Shortcut.getShortcutModifiersForEvent(msg);

        if (key2 == sCopyShortcut && 0 < canCopy()) {
            return copySelection();
        } else if (key2 == sSelectAllShortcut && 0 < canSelectAll()) {
            return selectAll();
        }

        return super.eventShortcut(key, msg);
    } 

    public void paint(Pen p) {

        // The paint order depends on the blink. A visible cursor is drawn after the text so it
        // sits on top. A hidden cursor is erased in the background color first and the text
        // painted afterward, so erasing does not wipe out glyphs.
        boolean cursorIsOn =
            (isFocused() && (mCursorBlinkState != 0));

        if (cursorIsOn) {
    	    super.paint(p);
    	}
        
        // A cursor is drawn only when the selection is collapsed; a range shows through the
        // highlight span instead.
        if (this.selectionStart() == this.selectionEnd()) {
            Rect bounds = mCursorRect;
            if (bounds == null) {
      		bounds = new Rect();
    	    }
            
            if (this.loadCursorRect(bounds)) {
                int leftB = super.getLeftBorder();
                int topB = this.getTopBorder();
                int bottomB = this.getBottomBorder();
                int rightB = this.getRightBorder();

                p.push();
                // The clip covers the text area plus one row above and below, room for the
                // emphasis marks beside the cursor.
                p.setClip(leftB, topB-1,
                          (this.getWidth() - rightB),
                          (this.getHeight() - bottomB + 1));
                drawCursor(p, bounds, cursorIsOn);
                p.pop();
            }
        }

        if (!cursorIsOn) {
    	    super.paint(p);
    	}
    	
    	// Handles a pending warp from pageUp or pageDown: if the box moved in its window since
    	// then, the cursor goes to the start of the line at the vertical center of the visible
    	// area. Half the text-area height is used when there is no window.
    	if ( mNeedWarpCursor != null ) {
    	    // find the offset for the cursor if it were to remain visually stationary.

    	    Rect newR = RectCache.zeroed();
    	    this.localToWindow(newR);
            int visctr;
    	    Window w = this.getWindow();
            if (w == null) {

    		// top vs. bottom distances don't matter, just align center to center
    		visctr = getTextAreaHeight() / 2;
    	    } else {

    		Rect bounds = w.getBounds();
    		this.windowToLocal(bounds);
    		bounds.translate(0, -getTopBorder());

    		visctr = (bounds.top + bounds.bottom) / 2;
    		
    		RectCache.release(bounds);
    	    }
    		
            if (! newR.equals(mNeedWarpCursor)) {
    		// document shifted
                this.setInsertionPoint(this.getLineStart(this.getLineForVertical(visctr)));
    	    }
            
            RectCache.release(mNeedWarpCursor);
            mNeedWarpCursor = null;
            RectCache.release(newR);
    	}
    }
   
    /**
     * Set only inside setSelection so fixSelection waits until both ends are written.
     */
    private boolean mDontFixTheSelection;
    
    /**
     * Keeps the highlight span in line with the markers on the display text and, when it is a
     * different object, on the contents as well.
     */
    void fixSelection() {
    	
    	if (mDontFixTheSelection) return;
    	
    	CharSequence content = this.getContents();
    	CharSequence display = this.getDisplayText();

        synchronized (content) {

          int start = this.selectionStart();
          int end   = this.selectionEnd();
    	
    	fixSelection(start, end, display);
    	
    	if (content != display) {
    		fixSelection(start, end, content);
    	}
        }
    }

    /**
     * Negative ends remove the highlight. Ends are swapped into ascending order, and a non-empty
     * range drops the click span. The span is moved only when its range changed and is removed for
     * a collapsed selection. Highlight colors apply only while the range is non-empty and the box
     * is focused.
     */
    private final void fixSelection(int start, int end, CharSequence text) {
    	
        if (text instanceof Spannable) {
            if (start < 0 || end < 0) {
                // No cursor and we're told not to draw it: be completely inactive
                if (((Spanned)text).getSpanStart(mSelectionSpan) >= 0) {
                    ((Spannable)text).removeSpan(mSelectionSpan);
                }
                return;
            } else if (start > end) {
                int tmp = start; start = end; end = tmp;
            }
            if (start != end) removeSpan(mClickSpan);
            int ostart = ((Spanned)text).getSpanStart(mSelectionSpan);
            int oend = ((Spanned)text).getSpanEnd(mSelectionSpan);
            if (start != ostart || end != oend) {
                if (start == end) {
                    if (ostart >= 0 || oend >= 0) {
                        ((Spannable)text).removeSpan(mSelectionSpan);
                    }
                } else {
                    ((Spannable)text).setSpan(mSelectionSpan,
                                               start, end,
                                               1);
                }
            }

            if (start != end && isFocused()) {
                // Cursor is being drawn, so the text should be
                // highlighted.
                mSelectionSpan.setHasBackground(true);
                mSelectionSpan.setHasForeground(true);
                mSelectionSpan.setForeground(
                        getSelectionForegroundColor());
                mSelectionSpan.setBackground(
                        getSelectionBackgroundColor());
            } else {
                mSelectionSpan.setHasBackground(false);
                mSelectionSpan.setHasForeground(false);
            }
        }
    }

    /**
     * The cursor is made visible and any pending warp dropped. After the superclass runs, a
     * super-focusable box puts the cursor at the end. With select-all-on-focus the whole text is
     * selected, with the insertion point at 0 when focus comes from above and at the end
     * otherwise. Otherwise the cursor goes to the top or bottom visible line.
     */
    public void takeFocus(boolean inFromAbove) {
        mCursorBlinkState = 1;  // always be visible when you first get focus.
        if ( mNeedWarpCursor != null ) {
            RectCache.release(mNeedWarpCursor);
            mNeedWarpCursor = null;
        }
        super.takeFocus(inFromAbove);
        if (this.canSuperFocus()) {
            this.setInsertionPoint(this.length());
        }
        else if (mSelectAllOnFocus) {
            if (inFromAbove) {
                this.setSelection(this.length(),0);
            }
            else {
                this.setSelection(0,this.length());
            }
        }
        else {
            if (inFromAbove) {
                moveCursorToTopVisible();
            }
            else {
                moveCursorToBottomVisible();
            }
        }
    }

    /**
     * Collapses any selection onto its higher end and hides the cursor before the superclass gives
     * up focus.
     */
    public void loseFocus() {
        if (inSelection()) {
            setInsertionPoint(Math.max(selectionStart(), selectionEnd()));
        }
        mCursorBlinkState = 0;
        super.loseFocus();
    }

    public void setSelectAllOnFocus(boolean selectAll) {
        mSelectAllOnFocus = selectAll;
    }

    // Scroll the text so that the top-most visible line of glyphs in
    // the text box becomes the new selection start. Returns true
    // if the selection was possibly modified as result (even if the
    // end result didn't change.)
    private final boolean moveCursorToTopVisible() {
        if (!isFocused()) return false;
        if (mCursorPolicy != CURSOR_MOBILE) return false;
        if (getWindow() == null)
        {
            // we're not placed yet, default to the beginning.
            this.setInsertionPoint(0);
            return true;
        }

        Rect visibility = RectCache.make(0,0,
                                         this.getTextAreaWidth(),
                                         this.getTextAreaHeight());
        visibility.translate(this.getLeftBorder(),
                             this.getTopBorder());
            
        localToWindow(visibility);
	
	//  if the top edge of text-y part of the box doesn't have any text
        //  on it, then the first char at the top of the box is the first one.

	int newSelect;
	int newLine;
        if (visibility.top >= 0) {
	    // top area has blank text
	    newLine = 0;
	    newSelect = 0;
        } else {
            // -visibility.top is the distance (in pixels) of the text
            // hidden above the window.  Find the next line.
            newLine = this.getLineForVertical(-visibility.top) + 1;
            // sanity match
            if (newLine >= this.getLineCount())
            {
        	newLine = this.getLineCount() - 1;
            }
            if (newLine < 0)
            {
        	newLine = 0;
            }
            newSelect = this.getLineStart(newLine);
        }

        //  If we're already on that line, don't move.  (This is so
        //  that we don't lose the point when we lose/regain focus.)
        int currPos = this.getInsertionPoint();
        // Staying on the chosen line keeps the exact cursor offset across losing and regaining
        // focus.
        if (this.getLineForOffset( currPos ) == newLine) {
           newSelect = currPos;
        }

        setInsertionPoint(newSelect);
        RectCache.release(visibility);
        return true;
    }

    private final boolean moveCursorToBottomVisible() {
        if (!isFocused())
	    return false;
	if (mCursorPolicy != CURSOR_MOBILE)
	    return false;
	if (getWindow() == null)
	{
	    // we're not placed yet, default to the end.
	    this.setInsertionPoint(this.length());
	    return true;
	}

        // The text area in window coordinates, compared with the window height to see how much
        // lies below the window.
        Rect visibility = RectCache.make(0,0,
                                         this.getTextAreaWidth(),
                                         this.getTextAreaHeight());
        visibility.translate(this.getLeftBorder(),
                             this.getTopBorder());
        this.localToWindow(visibility);

	int newSelect;
	int newLine;
	int ht = getWindow().getHeight();
	//  if the bottom edge of the text-y part of the box doesn't have
	//  any text on it, then the last char at the bottom of the box
	//  is the final one.
	if (visibility.bottom <= ht)
	{
	    // bottom area has blank text
	    newLine = this.getLineCount() - 1;
	    newSelect = this.length();
	} else {
	    // visibility.bottom - ht is the distance (in pixels) of the text
            // hidden below the window.  Find the previous line.
	    int offset = this.getTextHeight() - (visibility.bottom - ht);
	    newLine = this.getLineForVertical(offset) - 1;
	    // sanity match
	    if (newLine >= this.getLineCount())
	    {
		newLine = this.getLineCount() - 1;
	    }
	    if (newLine < 0)
	    {
		newLine = 0;
	    }
	    newSelect = this.getLineStart(newLine);
	}

	
        //  If we're already on that line, don't move.  (This is so
        //  that we don't lose the point when we lose/regain focus.)
        int currPos = this.getInsertionPoint();
        if (this.getLineForOffset( currPos ) == newLine) {
           newSelect = currPos;
        }

        setInsertionPoint(newSelect);
        RectCache.release(visibility);
	return true;
    }

    /**
     * With wantSuper false the element type of an array class name is returned, which is how the
     * span classes are obtained. A missing class becomes a NoClassDefFoundError carrying the same
     * message.
     */
    static Class classForName(String name, boolean wantSuper)
    {
        try
        {
           Class c = Class.forName(name);
           if (!wantSuper) c = c.getComponentType();
           return c;
        }
        catch (ClassNotFoundException cnfe)
        {
           String msg = cnfe.getMessage();
           throw new NoClassDefFoundError(msg);
        }
    }

    /**
     * Defaults for every new box: visible cursor, MOBILE policy, no select-all or focus advance on
     * focus, no meta marks drawn, a reusable cursor rectangle and a fresh highlight span.
     */
    private final void initFields() {
		mCursorBlinkState = 1;
		mAllowCursorBlink = true;
		mCursorPolicy = CURSOR_MOBILE;
		mSelectAllOnFocus = false;
		mAdvanceFocusOnReturnKey = false;
		mLastDrawnMetaIndicator = EventType.DEVICE_META_NONE;
		mCursorRect = new Rect();
		mStyled = false;
		mSelectionSpan = new SelectionSpan();
		mDontFixTheSelection = false;
    }
    
    public SelectTextBox()
    {
		this( (String) null );
    }
    
    public SelectTextBox( String inTitle )
    {
		// Uses the system font and passes 13 and 20 as the width and tab arguments of the full
		// constructor.
		this( inTitle, new SpannableString(""), Font.findSystemFont(), 13, 20 );
    }
    
    /**
     * After the superclass is built, the fields are initialized, partial focus is allowed, the
     * shared menu title is loaded once, and the collapsed selection markers are placed at offset 0
     * of the initial contents.
     */
    SelectTextBox( String title, CharSequence initialText, Font f, int wid, int tab )
    {
		super( title,
		       initialText,
		       f,
		       wid,
		       tab );
		initFields();	

		this.setPartialFocusOK( true );

		if (sEditTextItem == null) {
	          sEditTextItem = Strings.get(-9325);
		}

        Spannable t = (Spannable)(this.getContents());

        //  set up the initial selection state.
        t.setSpan(LAST_POINT_SET, 0, 0, 0);
        t.setSpan(SELECTION_ANCHOR,  0, 0, 3);
        t.setSpan(SELECTION_END,      0, 0, 3);
    }
    
    /**
     * The single highlight span that fixSelection moves, recolors and may place on both display
     * and content texts.
     */
    private SelectionSpan mSelectionSpan;
}
