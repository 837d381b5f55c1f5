package danger.ui;

import danger.text.span.ParagraphSpan;
import danger.text.span.SpanUtils;
import danger.text.span.Spanned;

import java.util.Vector;

/**
 * Adds vertical and horizontal scrolling, an optional grow-from-bottom mode and attached
 * scrollbars to wrapped text. Every change to scroll or area state is made while holding the lock
 * on getContents().
 */
public abstract class DisplayText extends WrappedText
{
    public void setWidth(int inWidth)
    {
	// The horizontal offset is reset only when the width really changes, because a new width
	// rewraps the lines and the old offset would not match them.
	if (inWidth != getWidth())
	    setHorizontalScroll(0);
	super.setWidth(inWidth);
    }

    public void setSize(int width, int height)
    {
        if (width != getWidth()) {
            setHorizontalScroll(0);
        }
        super.setSize(width, height);
    }

    /**
       Set the height of the text area, without affecting the width of
       the field.  The initial height is 0.

       @see #setWidth
    **/

    protected final void setTextAreaHeight(int height)
    {
	synchronized (getContents()) {
	    if (mGrowFromBottom) {
		// In grow-from-bottom mode the bottom edge stays put. Shrinking the area by d moves the
		// scroll down by d, for example first pixel 100 and height 200 to 150 gives 150. The
		// result is then clamped to the last valid position and to 0.
		int v = mFirstPixel + (mTextAreaHeight - height);
		if (v > getTextHeight() - height)
		    v = getTextHeight() - height;
		if (v < 0)
		    v = 0;
		setVerticalScroll(v);
	    }

	    // This is stored only after the scroll is computed, because that computation needs the old
	    // height.
	    mTextAreaHeight = height;
	    updateScrollbars();
	}
    }

    /**
       Return the height of the text area.

       @see #setTextAreaHeight
    **/

    protected final int getTextAreaHeight()
    {
	return mTextAreaHeight;
    }

    /**
       Set the width of the text area, without affecting the width or
       wrapping width of the field.  The default width of the text
       area is 0.

       @see setWidth
    **/

    protected void setTextAreaWidth(int width)
    {
	synchronized (getContents()) {
	    mTextAreaWidth = width;
	}
    }

    protected final int getTextAreaWidth()
    {
	return mTextAreaWidth;
    }

    /**
       Sets the pixels to the left/right of the left margin that are
       not shown.
    **/

    public final void setHorizontalScroll(int h)
    {
        synchronized (getContents()) {
	    if (mLeftPixel != h) {
		mLeftPixel = h;
		invalidate();
	    }
        }
    }

    /**
       Returns the pixels to the left/right of the left margin that
       are not shown.
    **/

    public final int getHorizontalScroll()
    {
	return mLeftPixel;
    }

    /**
      Returns the horizontal scroll used for drawing.  When the field
      is focused this is the current horizontal scroll; otherwise it
      is derived from the alignment of the line holding the selection
      end (0 = left, 2 = right, otherwise centered).
    **/

    protected int getDisplayHorizontalScroll()
    {
	if (isFocused()) {
	    return getHorizontalScroll();
	} else if (getWrapWidth() <= mTextAreaWidth) {
	    return 0;
	} else {
	    CharSequence text = getDisplayText();
	    int align = getAlignment();

	    if (text instanceof Spanned) {
		int pt = ((Spanned) text).
		    getSpanStart(SelectTextBox.SELECTION_END);

		// A negative start means there is no selection end span, so the field's own alignment is
		// used.
		if (pt >= 0) {
		    int line = getLineForOffset(pt);
		    int start = getLineStart(line);
		    int end = getLineEnd(line);

		    Object[] rulers = 
			((Spanned) text).
			getSpansOverlapping(start, end,
					    ParagraphSpan.PARAGRAPH_SPAN_TYPE);

		    align = ParagraphSpan.Set.chooseAlignment(rulers, align);
		}
	    }

	    // With wrap width 300 and area width 200, right alignment gives 100 and centering gives
	    // 50.
	    if (align == 0) {
		return 0;
	    } else if (align == 2) {
		return getWrapWidth() - mTextAreaWidth;
	    } else {
		return (getWrapWidth() - mTextAreaWidth) / 2;
	    }
	}
    }

    /**
       Sets the vertical scrolls pixel position
    **/

    public final void setVerticalScroll(int v)
    {
        synchronized (getContents()) {
	    if (mFirstPixel != v) {
		mFirstPixel = v;
		invalidate();
		updateScrollbars();
	    }
        }
    }

    /**
       Gets the vertical scroll pixel position
    **/

    public final int getVerticalScroll()
    {
	return mFirstPixel;
    }

    /**
       Returns the number of blank pixels inserted above the text
       when the text is shorter than the text area.
    **/

    protected final int getVerticalPadding()
    {
        synchronized (getContents()) {
	    if (mGrowFromBottom) {
                int th = getTextHeight();
                int ah = getTextAreaHeight();
                // For example, text 60 pixels high in an area 100 high gets 40 blank pixels on
                // top.
                if (th < ah) {
                    return ah - th;
                }
            }
            
            return 0;
        }
    }

    public final void setGrowFromBottom(boolean whether)
    {
        synchronized (getContents()) {
	    if (mGrowFromBottom != whether) {
                mGrowFromBottom = whether;
                invalidate();
            }
        }
    }

    public final boolean getGrowFromBottom()
    {
	return mGrowFromBottom;
    }
    
    protected void textHeightChanged(int before, int after)
    {
        synchronized (getContents()) {
            // Uses the old height and scroll to tell whether the reader was at the bottom before
            // the change.
            boolean bottomVisible = (before - mFirstPixel <= mTextAreaHeight);
            
            // If the text is shorter than the area, scroll to the top. If the text now ends above
            // the area bottom, pull it down to meet it. Otherwise, in grow-from-bottom mode, stay
            // pinned to the end only if the end was visible before.
            if (after < mTextAreaHeight) {
                setVerticalScroll(0);
            } else if (after - mFirstPixel < mTextAreaHeight) {
                setVerticalScroll(after - mTextAreaHeight);
            } else if (bottomVisible && mGrowFromBottom) {
                int v = after - mTextAreaHeight;
                if (v < 0)
                    v = 0;
                setVerticalScroll(v);
            }

            updateScrollbars();
            
            // The padding depends on the text height while the text is shorter than the area, so
            // everything must be repainted.
            if (mGrowFromBottom
                && (before < mTextAreaHeight || after < mTextAreaHeight)) {
                invalidate();
            }
        }
    }
    
    /**
       Modifies the given Rect to specify the bounding box of the
       given point, relative to the scrolled text area.
    **/

    public void getPointRect(Rect r, int point)
    {
        synchronized (getContents()) {
	    super.getPointRect(r, point);
	    // Converts text coordinates into area coordinates using the same offsets that paint uses.
	    r.translate(-getDisplayHorizontalScroll(),
			-getVerticalScroll() + getVerticalPadding());
        }
    }

    /**
       Adjust the scroll position if neccesary so that the given
       point is visible in the display window, choosing the
       appropriate scroll position if multiple options exist.

       Vertically, the line holding the point is scrolled into view.
       Horizontally, the point is kept at least 20 pixels (or a third
       of the text area width, if smaller) from the edges of the field.
    **/

    protected void bringPointIntoView(int point)
    {
        synchronized (getContents()) {
            CharSequence text = getDisplayText();
            int line = getLineForOffset(point);

            // The cached rect goes back to the cache straight away, so only the copied values are
            // used after this.
            Rect r = RectCache.uninitialized();
            super.getPointRect(r, point);
            int top = r.top;
            int bottom = r.bottom;
            int left = r.left;
            int right = r.right;
            RectCache.release(r);

            // Don't include trailing line spacing.
            if (line == getLineCount() - 1)
	        bottom = getLineBottom(line) - getFinalLineSpacing();
            else
	        bottom = getLineBottom(line) - getLineSpacing();

            // For a line taller than the area, its top is aligned with the area top if the line
            // starts below the current scroll. Otherwise its bottom is brought up to the area
            // bottom.
            if (bottom - top > mTextAreaHeight) {
                if (top >= mFirstPixel) {
                    if (top > mFirstPixel) {
                        setVerticalScroll(top);
                    }
                } else if (bottom <= mFirstPixel + mTextAreaHeight
                           && bottom < mFirstPixel + mTextAreaHeight) {
                    setVerticalScroll(bottom - mTextAreaHeight);
                }
            } else {
                // For a line that fits, the scroll moves only if part of the line is outside the
                // area.
                if (top < mFirstPixel) {
                    setVerticalScroll(top);
                } else if (bottom > mFirstPixel + mTextAreaHeight) {
                    setVerticalScroll(bottom - mTextAreaHeight);
                }
            }

            /*
             * Horizontal.
             */

            Object[] rulers = null;
            int start = getLineStart(line);
            int vis = getLineVisibleLength(line);
            int end = getLineEnd(line);
            // lastend is the visible end of the previous line, or 0 on the first line. The advance
            // code needs it.
            int lastend = 0;
            if (line != 0)
                lastend = getLineStart(line - 1) + getLineVisibleLength(line - 1);

            int wrapwid = getWrapWidth();
            if (text instanceof Spanned) {
                rulers = ((Spanned) text).getSpansOverlapping(start, end, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                if (rulers != null && rulers.length > 1)
                    SpanUtils.sortRulers((Spanned) text, rulers);
            }

            int relevantend;
            // When the text fits, only the visible part of the line is measured. Otherwise the
            // measure runs to the full line end.
            if (wrapwid <= mTextAreaWidth)
                relevantend = start + vis;
            else
                relevantend = getLineEnd(line);

            int align = ParagraphSpan.Set.chooseAlignment(rulers,getAlignment());
            int scroll = mLeftPixel;
            final int margin = SCROLL_CONTEXT;

            int usemargin = margin;
            
            // The margin shrinks on narrow areas; for example width 45 gives 15.
            if (mTextAreaWidth < 3 * margin)
                usemargin = mTextAreaWidth / 3;

            // centered
            if (align == 1)
                scroll = (getWrapWidth() - mTextAreaWidth) / 2;

            // Keeps the point at least usemargin from both edges. For example, area 100, margin
            // 20, left 150 and scroll 0 give 150 + 20 - 99 = 71.
            if (left - usemargin < scroll)
                scroll = left-usemargin;
            if (left + usemargin > scroll + mTextAreaWidth - 1)
                scroll = left + usemargin - (mTextAreaWidth - 1);

            // left aligned
            if (align == 0) {
                // linewid is the advance to the end of the line. The scroll may not pass it, and
                // the clamp to 0 is applied last so that short lines show from their start.
                int linewid = getAdvance(getFont(), wrapwid, text, getLineParagraphStart(line), 
                        lastend, start, relevantend, start + vis, end, rulers, getAlignment(),
                        getTabIncrement(), getLineFlags(line), getLineTop(line) -
                        getLineTop(getLineForOffset(getLineParagraphStart(line))));

                if (scroll + mTextAreaWidth > linewid)
                    scroll = linewid - mTextAreaWidth;

                if (scroll < 0)
                    scroll = 0;
            // right aligned
            } else if (align == 2) {
                // lineleft is the advance to the line start, where a right-aligned line begins.
                // The scroll stays between it and wrapwid minus the area width.
                int lineleft = getAdvance(getFont(), wrapwid, text, getLineParagraphStart(line), 
                        lastend, start, start, start + vis, end, rulers, getAlignment(),
                        getTabIncrement(), getLineFlags(line), getLineTop(line) -
                        getLineTop(getLineForOffset(getLineParagraphStart(line))));

                if (scroll < lineleft)
                    scroll = lineleft;

                if (scroll + mTextAreaWidth > wrapwid)
                    scroll = wrapwid - mTextAreaWidth;
            }
            setHorizontalScroll(scroll);
        }
    }

    /**
       Dump the laid-out contents of the field to a Pen.  If `clip' is
       true, drawing is first clipped to the text area.  The pen's state
       is saved and restored around the drawing.
    **/

    public void paint(Pen p)
    {
	paint(p, true);
    }

    protected final void paint(Pen p, boolean clip)
    {
	synchronized (getContents()) {
	    CharSequence text = getDisplayText();
	    int len = text.length();

	    // Every push is matched by a pop, including on the early return below.
	    p.push();
	    if (clip)
		p.setClip(-1, 0, mTextAreaWidth, mTextAreaHeight);
	    p.setFont(getFont());

	    int top_pixel = p.getVisibleTop();
	    int bottom_pixel = p.getVisibleBottom();

	    Rect clip_rect = p.getClip();
	    int clipbot = clip_rect.bottom;

	    if (top_pixel < clip_rect.top)
		top_pixel = clip_rect.top;
	    if (bottom_pixel > clip_rect.bottom)
		bottom_pixel = clip_rect.bottom;

	    // If the clip is empty or lies wholly outside the area horizontally, there is nothing to
	    // draw.
	    if (clip_rect.left >= clip_rect.right
		|| clip_rect.right <= -1
		|| clip_rect.left >= mTextAreaWidth) {
		RectCache.release(clip_rect);
		p.pop();
		return;
	    } else
		RectCache.release(clip_rect);

	    int pad = getVerticalPadding();

	    // text-area-relative horizontal distances
	    int wrapwidth = getWrapWidth();
	    int alignment = getAlignment();
	    int tabincrement = getTabIncrement();

	    // Turns a view pixel into a text pixel by adding the scroll and removing the padding.
	    int top_line = getLineForVertical(top_pixel + mFirstPixel - pad);
	    int numLines = getLineCount();

	    Object[] rulers = null;
	    int ruler_end = -1;
	    int lastLineEnd;

	    if (top_line == 0)
		lastLineEnd = 0;
	    else
		lastLineEnd = getLineStart(top_line - 1)
		    + getLineVisibleLength(top_line - 1);

	    int top, bottom, first, baseline, visible, end;
	    top = getLineTop(top_line);

	    int hscroll = getDisplayHorizontalScroll();

	    for (int i = top_line;
                 i < numLines && top < (bottom_pixel + mFirstPixel - pad);
                 top = bottom, i++)
                {
                    first = getLineStart(i);
                    bottom = getLineBottom(i);
                    baseline = getLineBaseline(i);
                    visible = getLineVisibleLength(i);
                    end = getLineEnd(i);

                    int par = getLineParagraphStart(i);
                    // pd is the distance from the top of the paragraph's first line down to this
                    // line.
                    int pd = top - getLineTop(getLineForOffset(par));
                    int flags = getLineFlags(i);

                    // Paragraph spans are looked up again only when a line passes the last span
                    // transition. Plain text sets ruler_end to the length, so the lookup happens
                    // once.
                    if (first >= ruler_end) {
                        if (text instanceof Spanned) {
                            ruler_end = ((Spanned) text).nextSpanTransition(first, len, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                            rulers = ((Spanned) text).getSpansOverlapping(first, ruler_end, ParagraphSpan.PARAGRAPH_SPAN_TYPE);

                            if (rulers != null && rulers.length > 1)
                                SpanUtils.sortRulers((Spanned) text, rulers);
                        } else {
                            rulers = null;
                            ruler_end = text.length();
                        }
                    }

                    p.push();
                    // Each line is clipped from its own top down to the shared clip bottom.
                    p.setClip(-hscroll, top - mFirstPixel + pad, wrapwidth - hscroll, clipbot);
                    drawText(p, -hscroll, wrapwidth,
                             top - mFirstPixel + pad,
                             baseline - mFirstPixel + pad,
                             bottom - mFirstPixel + pad,
                             text, par, lastLineEnd, first,
                             first + visible,
                             end, rulers,
                             alignment, tabincrement, flags, pd);
                    p.pop();

                    // Carries this line's visible end forward as the next line's lastLineEnd.
                    lastLineEnd = first + visible;
                }
	    p.pop();
	}
    }

    /**
       Scrolls the view toward the top of the text so that the line
       above the first visible line starts at the top of the field.
       Returns false if the field is already scrolled to the top.
    **/

    public boolean scrollDown()
    {
	synchronized (getContents()) {
	    int v = getVerticalScroll();
	    if (v == 0)
		return false;  // already at top of field
	    int first_visible = getLineForVertical(v);
	    // If the view already starts exactly at a line top, step to the line above. Otherwise the
	    // partly hidden line is aligned to the top.
	    if (v == getLineTop(first_visible))
		first_visible = getLineForVertical(v - 1);
	    setVerticalScroll(getLineTop(first_visible));
	    return true;
	}
    }

    /**
       Scrolls the view toward the end of the text so that the line at
       the bottom edge of the field is fully shown.  Returns false if
       the scroll position did not change.
    **/
    
    public boolean scrollUp()
    {
	synchronized (getContents()) {
	    int v = getVerticalScroll();

	    // A line index at or beyond the line count means no text lies below the area.
	    int last_visible = getLineForVertical(v + getTextAreaHeight());
	    if (last_visible >= getLineCount())
		return false;  // already at end of field

	    int first_pixel = getLineBottom(last_visible) - getTextAreaHeight();
	    if (first_pixel < 0)
		first_pixel = 0;
	    if (first_pixel != v) {
		setVerticalScroll(first_pixel);
		return true;
	    } else
		return false;
	}
    }

    /**
       Returns true if there is text below the visible part of the
       field.
    **/

    public boolean canScrollUp()
    {
	if ((getTextAreaHeight() + getVerticalScroll()) < getTextHeight())
	    return true;
	else
	    return false;
    }

    /**
       Returns true if the field is not scrolled to the top.
    **/

    public boolean canScrollDown()
    {
	if (getVerticalScroll() > 0)
	    return true;
	else
	    return false;
    }

    public boolean pageUp(int count)
    {
	boolean result = false;
	for (int index = 0; index < count; index++) {
	    if (pageUp())
		result = true;
	    else
		break;
	}
	return result;
    }

    /**
       Scrolls the field toward the top by the height of the text area,
       but no more than the window height.  Returns false if the field
       is already at the top.
    **/

    public boolean pageUp()
    {
	synchronized (getContents()) {
	    int winht = getWindow().getHeight();
            int ht = getTextAreaHeight();
	    // One page is the text area height, capped at the window height.
	    if (ht > winht) {
		ht = winht;
	    }

	    int v = getVerticalScroll();
	    
            int vv = v - ht;
	    if (vv < 0)
		vv = 0;
	    if (vv != v) {
		setVerticalScroll(vv); 
		return true;
	    } else {
		return false;
	    }
	}
    }
    
    public boolean pageDown(int count)
    {
	boolean result = false;
	for (int index = 0; index < count; index++) {
	    if (pageDown())
		result = true;
	    else
		break;
	}
	return result;
    }

    /**
       Scrolls the field toward the end by the height of the text area,
       but no more than the window height.  Returns false if the field
       is already at the bottom.
    **/

    public boolean pageDown()
    {
	synchronized (getContents()) {
	    int winht = getWindow().getHeight();
            int ht = getTextAreaHeight();
	    if (ht > winht)
		ht = winht;
	    
            int v = getVerticalScroll();
	    int vv = v + ht;

	    // Clamped to the last scroll position, then to 0 for text shorter than the area.
	    if (vv > (getTextHeight() - getTextAreaHeight()))
		vv = getTextHeight() - getTextAreaHeight();
	    if (vv < 0)
		vv = 0;
	    if (vv != v) {
		setVerticalScroll(vv);
		return true;
	    } else {
		return false;
	    }
	}
    }

    /**
       Sets the scroll position to 0.  The return value is true if
       this changed the scroll position.
    **/

    public boolean pageToHome()
    {
	synchronized (getContents()) {
	    if (getVerticalScroll() != 0) {
		setVerticalScroll(0);
		return true;
	    } else {
		return false;
	    }
	}
    }

    /**
       Scrolls the field to the end.  The return value is true if
       this changed the scroll position.
    **/

    public boolean pageToEnd()
    {
	synchronized (getContents()) {
	    int v = getTextHeight() - getTextAreaHeight();
	    if (v < 0)
		v = 0;
	    if (getVerticalScroll() != v) {
		setVerticalScroll(v);
		return true;
	    } else {
		return false;
	    }
	}
    }

    /**
       Attaches a scrollbar to this field.  The scrollbar is updated
       with the current scroll data of the field, and is notified
       when the field's scroll position changes.
    **/

    public final void attachScrollbar(Scrollbar bar)
    {
	synchronized (getContents()) {
	    // A new scrollbar gets the current data at once. Later changes reach it through
	    // updateScrollbars.
	    bar.setData(getVerticalScroll(),
			getTextAreaHeight(), getTextHeight());
	    bar.invalidate();
	    // A null list means no scrollbar has been attached yet.
	    if (mScrollbars == null)
		mScrollbars = new Vector();
	    mScrollbars.addElement(bar);
	}
    }

    /**
       Removes a previously attached scrollbar from the field
    **/

    public final void detachScrollbar(Scrollbar bar)
    {
	synchronized (getContents()) {
	    if (mScrollbars != null)
		mScrollbars.removeElement(bar);
	}
    }

    private final void updateScrollbars()
    {
	synchronized (getContents()) {
	    if (mScrollbars != null) {
		int n = mScrollbars.size();
		int v = getVerticalScroll();
                int ah = getTextAreaHeight();
                int th = getTextHeight();
		for (int i = 0; i < n; i++) {
		    Scrollbar sb = (Scrollbar) mScrollbars.elementAt(i);
		    sb.setData(v, ah, th);
		    sb.invalidate();
		}
	    }
	}
    }

    private int mFirstPixel;
    private int mLeftPixel;
    private int mTextAreaWidth;
    private int mTextAreaHeight;
    private Vector mScrollbars;
    private boolean mGrowFromBottom;

    private static final int SCROLL_CONTEXT = 20;

    private final void initFields()
    {
        mScrollbars = null;
    }

    public DisplayText(String title, CharSequence text, Font font,
		       int width, int tab)
    {
        super(title, text, font, width, tab);
        initFields();
    }

    /**
     * Hook for drawing one line. By default it hands all arguments to the paragraph span set.
     */
    protected int drawText(Pen p, int x, int wid, int top, int baseline,
			   int bottom, CharSequence text, int parStart,
			   int lastLineEnd, int lineStart, int lineEnd, 
			   int nextLineStart, Object[] paragraphSpans, 
			   int alignment, int tabIncrement, int flags, 
			   int paragraphDistance)
    {
	return ParagraphSpan.Set.
	    drawText(p, x, wid, top, baseline, bottom, text, parStart,
		     lastLineEnd, lineStart, lineEnd, nextLineStart,
		     paragraphSpans, alignment, tabIncrement, flags,
		     paragraphDistance);
    }
}
