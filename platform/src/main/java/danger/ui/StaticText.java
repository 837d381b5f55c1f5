/*
 * Displays a single line of text, optionally with spans, in one font, and sizes and aligns it
 * within the control's bounds. Text enters through setText, which normalizes it and then, by its
 * flag bits, resizes the control or truncates the text before invalidating. paint measures the
 * same text again to place it left, right or centered. When focus is accepted, a 2-point margin is
 * kept on each side, and calcSizeToFit, paint and getBaseline all allow for it, so setAcceptFocus
 * resizes. CharSequence and Spanned queries go straight to the held text, with fixed defaults when
 * that text is not Spanned.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.text.span.CharacterSpan;
import danger.text.span.Spanned;
import danger.util.StringUtils;

/**
* A static text view.
*/

public class StaticText
extends Control
implements TextControl
{

    /**
     * Alignment values for setAlignment; paint treats any nonzero value other than HALIGN_RIGHT as
     * centered.
     */
    public static final int HALIGN_LEFT = 0;

    public static final int HALIGN_RIGHT = 1;

    public static final int HALIGN_CENTER = 2;

	/**
	 * Bit flags for setText: the TRUNCATE_ bits are passed to StringUtils.truncateSequence, while
	 * RESIZE_TO_FIT and GROW_TO_FIT resize the control instead of truncating.
	 */
	public static final int TRUNCATE_IN_MIDDLE = 1;

	public static final int TRUNCATE_AT_END = 2;

	public static final int TRUNCATE_AT_FRONT = 4;

	public static final int TRUNCATE_NO_ELLIPSIS = 8;

	/**
	 * Resize the width to the text, shrinking it below the current width if the text is narrower.
	 */
	public static final int RESIZE_TO_FIT = 16;

	/**
	 * Resize as needed but never below the current width.
	 */
	public static final int GROW_TO_FIT = 32;

	public void
	calcSizeToFit()
	{

		// Grow-only variant: the width is never reduced.
		calcSizeToFit(false);
	}

	/**
	 * Width is the measured text width, plus 4 when focus is accepted. Example: text 50 wide with
	 * focus gives 54; with a current width of 80 it stays 80 unless shrinking is allowed. Nothing
	 * happens when there is no text.
	 */
	public void
	calcSizeToFit(boolean shrinkIfNecessary)
	{
		if (mText == null)
			return;

		int width = CharacterSpan.Series.getWidth(mFont, mText);

		// Leave room for the focus border on both sides.
		if (getAcceptFocus())
			width += 4;

		if (width < getWidth() && !shrinkIfNecessary)
			width = getWidth();

		// One line of the font; for example, ascent 10 plus descent 3 gives 13, raised to the
		// current height if that is larger, so height never shrinks.
		int height = mFont.getAscent();

		height += mFont.getDescent();

		if (height < getHeight())
			height = getHeight();
		setSize(width, height);
	}

	public void
	fitTextToWidth()
	{

		// Leaves 4 points for the focus margins that paint may add; mText itself is replaced, so
		// the cut-off text is lost.
		mText = StringUtils.truncateSequence(mText, (getWidth() - 4), mFont,
				TRUNCATE_AT_END);
	}

	public void
	setAcceptFocus(boolean inCanTakeFocus)
	{

		super.setAcceptFocus(inCanTakeFocus);

		// The borders are different, so resize...
		calcSizeToFit();
	}

	public void
	setText(String inText)
	{
		setText(inText, 0);
	}

	public void
	setText(CharSequence inText)
	{
		setText(inText, 0);
	}

	public void
	setText(String inText, int flags)
	{
		setText((CharSequence) inText, flags);
	}

	public void
	setText(CharSequence inText, int flags)
	{
		// The reference comparison below runs against this converted value; when it is the same
		// instance as mText, the flags are ignored and nothing is repainted.
		inText = StringUtils.stringOrSpannedString(inText);
		if (mText != inText) {
			mText = inText;
			// RESIZE_TO_FIT takes precedence and allows shrinking, while GROW_TO_FIT alone only
			// grows; either one skips truncation even if TRUNCATE_ bits are also set.
			boolean resizeToFit = ((flags & RESIZE_TO_FIT) != 0);
			if (resizeToFit || (flags & GROW_TO_FIT) != 0) {
				calcSizeToFit(resizeToFit);
			} else if (flags != 0) {
				mText = StringUtils.truncateSequence(inText, getWidth(),
						mFont, flags);
			}
			invalidate();
		}
	}

	public String
	getText()
	{

		if (mText == null)
			return null;
		else
			return mText.toString();
	}

	public CharSequence
	getTextSequence()
	{

		return mText;
	}

	public void
	setFont(Font newFont)
	{

		mFont = newFont;
		calcSizeToFit();
		invalidate();
	}

	/**
	 * Limits the text's point size: a larger font is replaced by the same
	 * font at inMaxSize.
	 */
	public void
	setMaxFontSize(int inMaxSize)
	{

		if (mFont != null && mFont.getSize() > inMaxSize)
			setFont(mFont.findVariant(null, inMaxSize, 0));
	}

	public Font
	getFont()
	{

		return mFont;
	}

	public void
	setAlignment(int flag)
	{

		mAlignFlag	= flag;
		invalidate();
	}

	public int
	getAlignment()
	{

		return mAlignFlag;
	}

	/**
	 * Example: with width 100 and text 40, centered gives x = 30, and right-aligned with focus
	 * gives 100 - 40 - 2 = 58; centering ignores the focus margin.
	 */
	public void
	paint(Pen p)
	{

		Rect dim = getBounds();

		CharSequence text;
		// Null text is painted as empty so the width measurements below still work.
		if (mText == null)
			text = "";
		else
			text = mText;
		boolean canTakeFocus = getAcceptFocus();

		super.paint(p);

		int x = 0;
		int ascent = mFont.getAscent();
		if (mAlignFlag != 0) {
			if (mAlignFlag == HALIGN_RIGHT) {
				int strWidth = CharacterSpan.Series.getWidth(mFont, text);
				x = getWidth() - strWidth;
				if (canTakeFocus)
					x -= 2;
			} else { // HALIGN_CENTER
				int strWidth = CharacterSpan.Series.getWidth(mFont, text);
				x = (getWidth() - strWidth) / 2;
			}
		} else if (canTakeFocus) {
			x += 2;
		}

		int y;
		// With focus, the line is centered vertically; with height 20, ascent 10 and descent 3,
		// the baseline is (20 - 13) / 2 + 10 = 13. Without focus, the baseline sits at the ascent.
		if (canTakeFocus) {
			int height = dim.getHeight();
			int textHeight = ascent + mFont.getDescent();
			y = ((height - textHeight) / 2) + ascent;
		} else {
			y = ascent;
		}

		boolean enabled = isEnabled();
		boolean focused = enabled && isFocused();

		// A focused opaque control fills its bounds grown by 1 point with style color 30; an
		// unfocused one draws the idle box only when it has a border.
		if (focused) {
			if (!isTransparent()) {
				dim.inset(-1);
				p.setColor(mStyle.getColor(30));
				p.fillRect(dim);
			}
		} else {
			if (getHasBorder()) {
				dim.inset(-1);
				drawIdleBox(p, dim);
			}
		}
		p.setColor(mStyle.getTextColor(enabled, focused));
		p.setTextOutlineColor(mStyle.getTextOutlineColor(enabled, focused));
		p.setFont(mFont);
		CharacterSpan.Series.drawText(p, x, y, text);

		// getBounds hands out a cached Rect that must go back to RectCache after use.
		RectCache.release(dim);
	}

	// TextControl interface
	public int
	getBaseline()
	{

		// Matches the y that paint uses, so neighbouring controls can line up on it.
		int baseline = mFont.getAscent();
		if (getAcceptFocus()) {
			baseline += (getHeight() - (baseline + mFont.getDescent())) / 2;
		}
		return baseline;
	}

	public boolean
	eventWidgetUp(int inWhichWidget, Event event)
	{

		boolean isHandled = false;
		// Only the wheel button is handled; every other widget returns false without going to the
		// superclass.
		switch (inWhichWidget) {

			case EventType.DEVICE_WHEEL_BUTTON:
				if (isFocused()) {
					Event e = getEvent();
					if (e != null) {
						sendEventToWindow(e);
						isHandled = true;
					}
				}
				break;
			}
		return isHandled;
	}

	public boolean
	eventKeyUp(char inChar, Event event)
	{

		// Return is consumed even when unfocused or when no event is set; other keys go to the
		// superclass.
		if ('\r' == inChar) {
			if (isFocused()) {
				Event e = getEvent();
				if (e != null) {
					sendEventToWindow(e);
				}
			}
			return true;
		} else {
			return super.eventKeyUp(inChar, event);
		}
	}

	public String
	toString()
	{
		if (null != mText)
			return mText.toString();
		else
			return "";
	}

	// CharSequence implementation
	public char
	charAt(int i)
	{
		return mText.charAt(i);
	}

	public int
	length()
	{
		return mText.length();
	}

	public CharSequence
	subSequence(int start, int end)
	{
		return mText.subSequence(start, end);
	}

	// Spanned implementation
	public int
	getSpanStart(Object key)
	{
		// Each Spanned query reads mText once into a local, so the type check and the call see the
		// same object. Non-Spanned text reports -1 positions, 0 flags, limit as the next
		// transition, and null arrays.
		CharSequence text = mText;
		if (text instanceof Spanned) {
			return ((Spanned) text).getSpanStart(key);
		} else {
			return -1;
		}
	}

	public int
	getSpanEnd(Object key)
	{
		CharSequence text = mText;
		if (text instanceof Spanned) {
			return ((Spanned) text).getSpanEnd(key);
		} else {
			return -1;
		}
	}

	public int
	getSpanFlags(Object key)
	{
		CharSequence text = mText;
		if (text instanceof Spanned) {
			return ((Spanned) text).getSpanFlags(key);
		} else {
			return 0;
		}
	}

	public int
	nextSpanTransition(int offset, int limit, Class kind)
	{
		CharSequence text = mText;
		if (text instanceof Spanned) {
			return ((Spanned) text).nextSpanTransition(offset, limit, kind);
		} else {
			return limit;
		}
	}

	public Object[] getSpansOverlapping(int offset, int limit, Class kind)
	{
		CharSequence text = mText;
		if (text instanceof Spanned) {
			return ((Spanned) text).getSpansOverlapping(offset, limit, kind);
		} else {
			return null;
		}
	}

	public Object[] getAllSpans(Class kind)
	{
		CharSequence text = mText;
		if (text instanceof Spanned) {
			return ((Spanned) text).getAllSpans(kind);
		} else {
			return null;
		}
	}

	public void getChars(int start, int end, char[] dest, int destoff)
	{
		StringUtils.getChars(mText, start, end, dest, destoff);
	}

// Fields.
//////////////////////////////////////////////////////////////////////

	private CharSequence			mText;
	private Font					mFont;
	private int						mAlignFlag;

// Private methods.
//////////////////////////////////////////////////////////////////////

	private final void
	initFields()
	{

		// Left alignment is the default.
		mAlignFlag = HALIGN_LEFT;
	}

// Constructors.
//////////////////////////////////////////////////////////////////////

	public StaticText()
	{
		this("");
	}

	public StaticText(String inText)
	{

		this(inText, Font.findSystemFont());
	}

	public StaticText(CharSequence inText)
	{

		this(inText, Font.findSystemFont());
	}

	public StaticText(String inText, Font inFont)
	{

		this((CharSequence) inText, inFont);
	}

	public StaticText(CharSequence inText, Font inFont)
	{

		initFields();

		// The font must be set before setAcceptFocus and calcSizeToFit, which both measure with
		// it; a null font falls back to the system font.
		if (inFont == null)
			mFont = Font.findSystemFont();
		else
			mFont = inFont;
		setText(inText);

		setHasBorder(false);
		setAcceptFocus(false);

		calcSizeToFit();
	}
}
