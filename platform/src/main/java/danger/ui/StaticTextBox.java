/*
 * Multi-line text box on top of DisplayText that adds border padding, an optional title drawn in
 * or above the frame, automatic height and a whole-text QuoteHackSpan. The border sizes returned
 * by getTopBorder and its siblings are subtracted from the control size by recalcTextArea to give
 * the text area and wrap width. setSize, setAcceptFocus, onSetHasBorder and onSetTitle all rerun
 * recalcTextArea. Most state changes lock on the object returned by getContents. With auto-resize
 * on, chooseHeight sets the height to the text height plus borders and may ask the parent to
 * reflow siblings by the change.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.text.span.CharacterSpan;
import danger.text.span.QuoteHackSpan;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.util.StringUtils;

/**
 *  A StaticTextBox is a region for multi-line text drawing. It is very
 *  similar to a DisplayText.
*/

public class StaticTextBox extends DisplayText
	implements Spanned, TextControl
{

	/**
	 * Initial width in points used by the public constructors' setSize call.
	 */
	static final int DEFAULT_WIDTH;

	static final int DEFAULT_TAB_INCREMENT;

	static
	{
		DEFAULT_WIDTH = 20;
		DEFAULT_TAB_INCREMENT = 20;
	}

	public boolean
	eventWidgetUp(int inWhichWidget, Event event)
	{

		// Unlike StaticText, the wheel button sends the event whether or not the box is focused.
		if (inWhichWidget == EventType.DEVICE_WHEEL_BUTTON)
		{
			sendEvent();
			return true;
		}
		else
		{
			return super.eventWidgetUp(inWhichWidget, event);
		}
	}

	public boolean
	eventKeyUp(char inChar, Event event)
	{

		// Return is consumed only when focused; when unfocused it returns false rather than going
		// to the superclass.
		if ('\r' == inChar)
		{
			if (isFocused())
			{
				sendEvent();
				return true;
			}
			return false;
		}
		else
		{
			return super.eventKeyUp(inChar, event);
		}
	}

	/**
	 * Padding on every side when focus is accepted without a border; subclasses may override it.
	 */
	protected int
	getFocusPadding()
	{

		return 1;
	}

	public void
	setAcceptFocus(boolean inCanTakeFocus)
	{

		super.setAcceptFocus(inCanTakeFocus);

		synchronized (getContents())
	    {
			// With a border, padding is fixed at 3 by onSetHasBorder, so focus changes alter
			// padding only for borderless boxes. The height is chosen before recalcTextArea so the
			// text area uses the new height.
			if (!getHasBorder())
			{
			    if (inCanTakeFocus)
					mBorderPadding = getFocusPadding();
			    else
					mBorderPadding = 0;
			    if (mAutoResize)
					chooseHeight();
			    recalcTextArea();
			    invalidate();
			}
		}
	}

	public int
	getBackgroundColor()
	{
		// Focus-accepting boxes take their background from the style by focus state.
		if (getAcceptFocus())
	    {
			return mStyle.getBackgroundColor(isFocused());
		}
		else
			return super.getBackgroundColor();
	}

	public int
	getTextBackgroundColor()
	{
	    return getBackgroundColor();
	}

	public int
	getTextColor()
	{
	    return mStyle.getTextColor(isEnabled(), isFocused());
	}

	public int
	getTextOutlineColor()
	{
	    return mStyle.getTextOutlineColor(isEnabled(), isFocused());
	}

	protected final int
	getRightBorder()
	{

		return mBorderPadding;
	}

	protected final int
	getBottomBorder()
	{

		return mBorderPadding;
	}

	protected int
	getLeftBorder()
	{

		return mBorderPadding;
	}

	/**
	 * Example: label ascent 10 and descent 3 give 13. With a border and padding 3 this is 13 - 2 +
	 * 3 = 14; borderless with focus padding 1 it is 13 + 1 + 1 = 15. Without a title it is just
	 * the padding.
	 */
	protected final int
	getTopBorder()
	{

		CharSequence title = getTitleSequence();
		if (title == null || title.length() == 0)
	    {
			return mBorderPadding;
		}
		// Always the enabled label font, so the inset does not change when the enabled state
		// toggles.
		Font f = mStyle.getLabelFont(true);
		int ht = f.getAscent() + f.getDescent();
		if (getHasBorder())
		{
			ht -= 2;
		}
		else
		{
			if (getAcceptFocus())
			{
			    int fp = getFocusPadding();
			    if (getFocusPadding() == 0)
					ht++;
			    else
					ht += fp;
			}
			else
				ht++;
		}
		return ht + mBorderPadding;
	}

	public int
	getBaseline()
	{
		// Baseline of the first text line in view coordinates.
		return getTopBorder() + getLineBaseline(0);
	}

	private final void
	recalcTextArea()
	{

		// Length of line available for text.
		int w = getWidth();
		int h = getHeight();
		// Example: width 100 with padding 3 on both sides leaves a text area and wrap width of 94.
		w -= (getLeftBorder() + getRightBorder());
		h -= (getTopBorder() + getBottomBorder());
		setTextAreaWidth(w);
		setTextAreaHeight(h);
		setWrapWidth(chooseWrapWidth(w));
	}

	/**
	 * Hook letting subclasses wrap narrower than the text area.
	 */
	protected int
	chooseWrapWidth(int areaWidth)
	{

		return areaWidth;
	}

	public final void
	getPointRect(Rect r, int point)
	{
		synchronized (getContents())
		{
			super.getPointRect(r, point);
			// DisplayText's rectangle is relative to the text area; adding the left and top
			// borders puts it in view coordinates.
			r.translate(getLeftBorder(), getTopBorder());
		}
	}

	protected void
	bringPointIntoView(int point)
	{

		synchronized (getContents())
		{

			super.bringPointIntoView(point);

			Rect r = RectCache.uninitialized();
			getPointRect(r, point);
			// After DisplayText scrolls, the parent is asked to keep the point visible only while
			// this box is focused.
			if (mParent != null && isFocused())
			{
			    mParent.keepRectInView(this, r);
			}
			RectCache.release(r);
		}
	}

	protected void
	drawFrame(Pen p, Rect dim)
	{
		// Stretch the frame bounds to follow the scrolled text when the
		// border shows scrolling; the original values are restored at the end.
		int odtop = dim.top;
		int odbot = dim.bottom;
		if (mBorderShowsScrolling)
		{
			dim.top -= getVerticalScroll();
			if (getTextHeight() > getTextAreaHeight())
	    	{
				dim.bottom += getTextHeight() -
					getTextAreaHeight() -
					getVerticalScroll();
			}
		}

		// Enabled frames use corner radius 3, pen 2 and a 1-point shift inward for the thicker
		// pen; disabled frames use radius 2, pen 1 and no shift.
		if (getHasBorder())
		{

		    Font f = mStyle.getLabelFont(isEnabled());

		    CharSequence title = getTitleSequence();
		    boolean hastitle = title.length() != 0;
		    int v = 0;
		    int round = 2;
		    int shift = 0;
		    int pen = 1;
		    if (isEnabled())
		    {
				round = 3; shift = 1; pen = 2;
			}
			// With a title, the frame top moves down into the title line, and v becomes the
			// title's baseline.
			if (hastitle)
			{
				dim.top += (f.getAscent() - 2);
				v = dim.top + 2;
				if (!isEnabled())
					dim.top += 1;
			}

			// 16 points are kept for the 8-point indents on each side of the title.
			title = StringUtils.truncateSequence(title,
												 (getWidth() - 16), f,
												 StaticText.TRUNCATE_AT_END);

			if (!isTransparent())
			{
				p.setColor(getBackgroundColor());
				p.fillRoundRect(dim, round, round);
				// The inner area inside the padding gets the text background, and the title gets
				// its own rounded patch from 6 to 10 points past its advance, so the frame line
				// will not show through it.
				p.setColor(getTextBackgroundColor());
				p.fillRect(dim.left + mBorderPadding, dim.top+getTopBorder(),
						   dim.right - getRightBorder(),
						   dim.bottom-getBottomBorder());
				if (hastitle)
				{
					p.fillRoundRect(dim.left + 6, v - f.getAscent(),
									dim.left + 10 +
									CharacterSpan.Series.getAdvance(f, title),
									v + f.getDescent(),
									round, round);
				}
			}

			if (hastitle)
			{
				p.setColor(getTextColor());
				p.setFont(f);
				// Do not erase the background -- we've already done this.
				CharacterSpan.Series.drawText(p, dim.left + 8, v, title);
			}

			p.setSize(pen, pen);
			p.setColor(mStyle.getFrameColor(isEnabled(),
											isFocused()));

			// With a title, the frame is drawn in clipped pieces so that it
			// leaves a gap around the title text.
			if (hastitle)
			{
				// The frame is drawn three times under different clips: below the title line, left
				// of the gap, and right of the gap; the last push is popped only after the shared
				// draw call below.
				p.push();
            	p.setClip(dim.left, v + f.getDescent(), dim.right, dim.bottom);
            	p.drawRoundRect(dim.left, dim.top, dim.right-shift,
				    			dim.bottom-shift, round, round);
            	p.pop();
				p.push();
				p.setClip(dim.left, v - f.getAscent(),
						  6, v + f.getDescent());
				p.drawRoundRect(dim.left, dim.top, dim.right-shift,
								dim.bottom-shift, round, round);
				p.pop();
            	p.push();
				p.setClip(dim.left + 10 +
						  CharacterSpan.Series.getAdvance(f, title),
						  v - f.getAscent(), dim.right, v + f.getDescent());
			}

			// Without a title this is the single full frame; with a title it draws the piece right
			// of the gap.
			p.drawRoundRect(dim.left, dim.top, dim.right-shift,
					        dim.bottom-shift, round, round);

			if (hastitle)
			{
				p.pop();
			}

	    }
	    else
	    {
			// Borderless: a flat fill and the title at the top left, inset by the focus padding
			// when focus is accepted.
			if (!isTransparent())
			{
				p.setColor(getBackgroundColor());
				p.fillRect(dim);
			}

			CharSequence title = getTitleSequence();
			if (title.length() != 0)
			{
				Font f = mStyle.getLabelFont(isEnabled());

				int inset = 0;
				if (getAcceptFocus()) {
					inset += getFocusPadding();
				}

				title = StringUtils.truncateSequence(title,
						(getWidth() - (2 * inset)), f,
						StaticText.TRUNCATE_AT_END);

				p.setColor(getTextColor());
				p.setFont(f);

				// Do not erase the background -- we've already done this.
				CharacterSpan.Series.drawText(p,
						dim.left+inset,
						dim.top+f.getAscent()+inset,
						title);
			}
	    }

		// The bordered frame may have set a 2-point pen, so the size is reset.
		p.setSize(1, 1);

		// dim belongs to the caller, so its top and bottom are restored after the scrolling
		// stretch.
		dim.top = odtop;
		dim.bottom = odbot;
	}

	public void
	paint(Pen p)
	{
		synchronized (getContents()) {

			Rect bounds = getBounds();
			drawFrame(p, bounds);
			RectCache.release(bounds);

			p.setColor(getTextColor());
			p.setTextOutlineColor(getTextOutlineColor());

			p.push();
			// When the border shows scrolling, the clip follows the scrolled text but is clamped
			// to the view. For example, top border 14 and scroll 20 give -6, clamped to 0.
			if (mBorderShowsScrolling)
	    	{
	    		int top = getTopBorder();
	    		int bottom = getHeight() - getBottomBorder();
				top -= getVerticalScroll();

				if (getTextHeight() > getTextAreaHeight())
				{
					bottom += getTextHeight() -
						getTextAreaHeight() -
						getVerticalScroll();
				}

				if (top < 0) {
					top = 0;
				}
				if (bottom > getHeight()) {
					bottom = getHeight();
				}

				p.setClip(
						getLeftBorder() - 1,
						top,
						getWidth()-getRightBorder(),
						bottom);
			}
			// Drawn inside push and pop, so the offset and clip that drawContent and this method
			// set do not leak.
			drawContent(p);
			p.pop();
		}
	}

	protected void
	drawContent(Pen p)
	{

		// Moves the origin to the text area's top left before DisplayText paints the lines.
		p.offset(getLeftBorder(), getTopBorder());
		super.paint(p, !mBorderShowsScrolling);
	}

	public void
	clear()
	{
	    setText("");
	}

	public void
	setText(String inText)
	{
		setText((CharSequence) inText);
	}

	public void
	setText(CharSequence inText)
	{
		if (inText == null)
			inText = "";
		// Spanned input is copied into a new SpannableString; anything else is flattened to a
		// String.
		if (inText instanceof Spanned)
		{
			inText = new SpannableString(inText);
		} else {
			inText = inText.toString();
		}
		synchronized (getContents())
	    {
		    // A plain String cannot hold spans, so it is wrapped before the whole-text
		    // QuoteHackSpan is added.
		    if (mWantQuoteHack)
			{
				if (inText instanceof String) {
					// A String cannot hold spans, so wrap it.
					inText = new SpannableString(inText);
				}
				((Spannable) inText).setSpan(new QuoteHackSpan(), 0,
							inText.length(), 6);
			}
			setTextInternal(inText);
		}
	}

	public void
	setAutoResize(boolean inAutoResize)
	{
		synchronized (getContents())
		{
	    	mAutoResize = inAutoResize;
	    	// Turning auto-resize on fits the height right away; turning it off keeps the current
	    	// height.
	    	if (inAutoResize) {
		    	chooseHeight();
			}
		}
	}

	public boolean
	getAutoResize()
	{
			return mAutoResize;
	}

	public void
	setAutoReflowChildren(boolean reflow)
	{
		synchronized (getContents())
		{
			mAutoReflowChildren = reflow;
		}
	}

	public void
	setWantQuoteHack(boolean opt)
	{
		CharSequence text = getContents();
		synchronized (text)
		{
			if (opt == mWantQuoteHack) {
				return;
			}

			// Turning the hack off removes every QuoteHackSpan from the current contents in place,
			// without replacing the text.
			if (!opt) {
				// Remove any quote hack spans from the text.
				if (text instanceof Spannable)
				{
					Spannable spannable = (Spannable) text;
					Object[] spans = spannable.getAllSpans(QuoteHackSpan.class);
					if (spans != null) {
						for (int i = 0; i < spans.length; i++) {
							((Spannable) text).removeSpan(spans[i]);
						}
					}
				}
			} else {
				// Cover the whole text with a quote hack span.
				boolean must_set = false;
				if (!(text instanceof Spannable))
				{
					// An instance of String can not be cast to an instance of
					// Spannable
					text = new SpannableString((String) text);
					must_set = true;
				}
				((Spannable) text).setSpan(new QuoteHackSpan(), 0,
							text.length(), 6);
				// A new SpannableString is installed only when the contents had to be wrapped;
				// otherwise the span went onto the existing object.
				if (must_set) {
					setTextInternal(text);
				}
			}

			// Stored only after the contents match the new setting, so the early return above
			// stays correct.
			mWantQuoteHack = opt;
		}
	}

	public boolean
	getWantQuoteHack()
	{
	    return mWantQuoteHack;
	}

	protected void
	onSetHasBorder(boolean inHasBorder)
	{
		synchronized (getContents())
		{
	    	// A border fixes the padding at 3; otherwise it is the focus padding or 0, and the
	    	// height and text area are then recomputed.
	    	if (inHasBorder)
			{
				mBorderPadding = 3;
			}
	    	else
			{
				if (getAcceptFocus())
					mBorderPadding = getFocusPadding();
				else
					mBorderPadding = 0;
			}
	    	if (mAutoResize) {
				chooseHeight();
			}
	    	recalcTextArea();
	    	invalidate();
		}
	}

	protected void
	onSetTitle(String title)
	{

		synchronized (getContents()) {
	    	if (mAutoResize) {
				chooseHeight();
			}
	    	recalcTextArea();
	    	invalidate();
		}
	}

	protected void
	textHeightChanged(int before, int after)
	{

		synchronized (getContents())
	    {
			// The height is fitted before DisplayText handles the change.
			if (mAutoResize)
				chooseHeight();
			super.textHeightChanged(before, after);
		}
	}

	private final void
	chooseHeight()
	{
		// Example: text 40 with borders 14 and 3 gives 57; from a height of 50 the parent reflows
		// siblings by +7. Callers hold the contents lock.
		int current = getHeight();
		int height = (getTextHeight() + getTopBorder() + getBottomBorder());
		if (height != current)
	    {
			setHeight(height);
			if (mParent != null && mAutoReflowChildren)
		    {
				mParent.reflowChildren(this, height-current);
			}
		}
	}

	public void
	setSize(int width, int height)
	{

		synchronized (getContents())
	    {
			super.setSize(width, height);
			// The text area and wrap width must follow every size change.
			recalcTextArea();
		}
	}

	/**
	 * Returns the number of points necessary to display the given number of
	 * lines in this view, including the line spacing, the final line
	 * spacing and the border(s), if any.
	 */
	public int
	getHeightForLines(int numLines)
	{

		// Example: ascent 10, descent 3, line spacing 2, final spacing 4 and borders 3 and 3 give
		// 3 lines = 3 * 15 - 2 + 4 + 6 = 53.
		return (numLines * ((getFont().getAscent() + getFont().getDescent() +
						getLineSpacing())) - getLineSpacing()) +
				getFinalLineSpacing() + getTopBorder() + getBottomBorder();
	}

	public final void
	setBorderShowsScrolling(boolean whether)
	{

		mBorderShowsScrolling = whether;
		invalidate();
	}

	public final boolean
	getBorderShowsScrolling()
	{

		return mBorderShowsScrolling;
	}

    protected final Object[]
    getVisibleSpans(Class kind)
    {
		// Without a window nothing is visible, so null is returned; otherwise the window's
		// rectangle is taken in local coordinates.
		Window w = getWindow();
		if (w == null)
			return null;
		Rect r = RectCache.make(0, 0, w.getWidth(), w.getHeight());
		windowToLocal(r);
		int rtop = r.top;
		int rbottom = r.bottom;
		RectCache.release(r);
		return getVisibleSpans(kind, rtop, rbottom);
    }

    protected final Object[]
    getVisibleSpans(Class kind, int rtop, int rbottom)
    {

		// First line fully below rtop.
		int top;
		// Last line fully above rbottom.
		int bottom;
		// The range is clamped to the text area, then moved into text coordinates by removing the
		// top border and adding the scroll offset.
		if (rtop < getTopBorder())
			rtop = getTopBorder();
		if (rbottom > getHeight() - getBottomBorder())
			rbottom = getHeight() - getBottomBorder();
		rtop -= getTopBorder();
		rbottom -= getTopBorder();
		rtop += getVerticalScroll();
		rbottom += getVerticalScroll();
		top = getLineForVertical(rtop);
		bottom = getLineForVertical(rbottom);
		int slack;
		// The spacing below a line is not counted when checking whether the bottom line fits.
		if (bottom == getLineCount()-1)
			slack = getFinalLineSpacing();
		else
			slack = getLineSpacing();
		// A top line that starts above rtop is only partly visible and is skipped unless it is the
		// last line; likewise a bottom line that sticks out is dropped unless it is the first.
		if (top < getLineCount()-1 && getLineTop(top) != rtop)
		{
			top++;
		}
		if (bottom > 0 && getLineBottom(bottom)-slack > rbottom)
		{
			bottom--;
		}
		return getSpansOverlapping(
			getLineStart(top), getLineEnd(bottom), kind);
    }

	void
	invalidateLines(int first, int last)
	{

		// Indices are clamped into 0 to nl - 1; with no lines both become 0.
		int nl = getLineCount();
		if (first >= nl)
			first = nl - 1;
		if (last >= nl)
			last = nl - 1;
		if (first < 0)
			first = 0;
		if (last < 0)
			last = 0;

		// Converts text line positions to view coordinates. The first line extends up to the view
		// top and the last line down to the view height, so the padding areas are repainted too.
		int off = getTopBorder() + getVerticalPadding() - getVerticalScroll();
		int top = getLineTop(first) + off;
		if (first == 0)
			top = Math.min(top, 0);
		int bottom = getLineBottom(last) + off;
		if (last == nl - 1)
			bottom = Math.max(bottom, getHeight());

		invalidate(0, top, getWidth(), bottom);
	}

// Fields.
//////////////////////////////////////////////////////////////////////

	private boolean			mWantQuoteHack;

	private boolean			mAutoResize;
	private boolean			mAutoReflowChildren;
	/**
	 * Inset on all four sides: 3 with a border, the focus padding for borderless focusable boxes,
	 * else 0.
	 */
	private int				mBorderPadding;
	private boolean			mBorderShowsScrolling;

// Private methods.
//////////////////////////////////////////////////////////////////////

	private final void
	initFields()
	{
		mWantQuoteHack = false;
		mAutoResize = false;
		// Auto-resize reflows siblings by default.
		mAutoReflowChildren = true;
		mBorderShowsScrolling = false;
	}

    /**
     * Limits the text's point size: a larger font is replaced by the same
     * font at inMaxSize.
     */
    public void setMaxFontSize(int inMaxSize)
    {
        // A larger font is swapped for a variant at inMaxSize; smaller fonts are left alone.
        Font f = getFont();
        if (f != null && f.getSize() > inMaxSize)
            setFont(f.findVariant(null, inMaxSize, 0));
    }

// Constructors.
//////////////////////////////////////////////////////////////////////

	public
	StaticTextBox()
	{

		this(null);
	}

	public
    StaticTextBox(String inLabel)
    {
    	super(inLabel, new SpannableString(""), Font.findSystemFont(),
			  14, DEFAULT_WIDTH);

    	initFields();
		// Padding is set before setSize, so the initial height includes the border insets.
		mBorderPadding = 3;
    	setSize(DEFAULT_WIDTH, (getTextHeight() +	getTopBorder() +
							    getBottomBorder()));
    	setAcceptFocus(false);
    }

    StaticTextBox(String title, CharSequence buffer, Font f, int width, int tab)
    {
		super(title, buffer, f, width, tab);
		initFields();
		mBorderPadding = 3;
		setSize(DEFAULT_WIDTH,
				(getTextHeight() + getTopBorder() + getBottomBorder()));
		setAcceptFocus(false);
	}
}
