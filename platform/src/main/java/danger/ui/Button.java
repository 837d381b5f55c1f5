package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.system.HardwareCapabilities;
import danger.text.span.CharacterSpan;
import danger.util.MathUtils;
import danger.util.StringUtils;

/**
 * <code>
 * Class Button is a generic button with a push-like feel. Buttons can be
 * composed of a bitmap and/or a title which appears either adjacent or above
 * the bitmap. A button can also have a shortcut label. The location of the
 * label can be customized.
 * </code>
 */
public class Button extends Control {				
	/**
	 * Doubles as the "no custom shortcut color" marker, so a shortcut color of exactly 0xffffff
	 * cannot be set; it falls back to the style's light text color.
	 */
	protected static final int UNDEFINED_COLOR		= 0xffffff;	
	
	protected static final int CAP_WIDTH				= 6;		/// Amount of space on the caps.
	protected static final int PAD_BITMAP_STRING	= 3;		/// Amount of space between the bitmap and the title.
	protected static final int PAD_BITMAP_HEIGHT	= 8;		/// Expected space (in addition to bitmap's height) above and below a button when a title string is present.
	protected static final int PAD_FONT_HEIGHT		= 7;		/// Expected space (in additon to fontHeight) above and below a button when a title string is present.
	protected static final int BITMAP_ONLY_PADDING	= 3;		/// The expected space on the top and bottom of a button when there is no title string.
	
	/**
	 * In milliseconds. Activations within this window after one fires are refused.
	 */
	protected static final int DEBOUNCE_TIMEOUT	= 200;		/// The amount of time a button waits before it can be pushed again.
	protected static final int SHORTCUT_PADDING	= 4;		/// The default amount of space between the button title label and the shortcut. 
		
	//----------------------------------------------------
	// Constants for setting the bitmap alignment
	//----------------------------------------------------
	public static final int ALIGN_LEFT		= 0;
	public static final int ALIGN_RIGHT		= 1;
	public static final int ALIGN_BOTTOM		= 2;
	public static final int ALIGN_TOP		= 3;
		
	protected Bitmap		mBitmap;				/// Button bitmap
	protected Bitmap		mFocusedBitmap;			/// When focused, we use this bitmap or the default bitmap above if this is null.
	protected Bitmap		mDisabledBitmap;		/// When disabled, we use this bitmap or the default bitmap above if this is null.

	protected Bitmap		mIconTitle;				/// A bitmap which is to be used in place of the text title on a button.
	protected Bitmap		mFocusedIconTitle;		/// When focused, we use this bitmap or the default bitmap above if this is null.
	protected Bitmap		mDisabledIconTitle;		/// When disabled, we use this bitmap or the default bitmap above if this is null.
	
	protected int			mBitmapAlignment;		/// defaults to ALIGN_LEFT
	protected boolean		mInvertOnHighlight;

	protected char			mShortcut;				/// Holds the keyboard shortcut associated with this button.
	protected int			mShortcutModifiers;		/// Holds the modifiers associated with the keyboard shortcut for this button.
	protected String		mShortcutLabel;			/// Holds the label for the shortcut (this will be drawn)
	
	protected boolean		mDebouncing;	
	protected int			mMinWidth;
	
	protected int			mShortcutPadding;		/// The amount of space between the button title label and the shortcut.
	protected int			mShortcutColor;			/// the color applied to the shortcut label
	
	protected int			mTitleJustification;	/// Specified the justification for the title in the button if no shortcut is set
	protected int			mLeftPadding;			/// The number of pixels on the left side of the button to justify to.
	protected int			mRightPadding;			/// The number of pixels on the right side of the button to justify to.
	protected int			mBitmapTitlePadding;	/// The amount of space between the bitmap and the title.
	
	protected int			mTopPadding;			/// The top padding when there is a bitmap but no title.
	protected int			mBottomPadding;			/// The bottom padding when there is a bitmap but no title.
		
	public void setMinWidth(int w) { mMinWidth = w; calcSize(); }
		
	protected void onStyleChanged(int attribute)
	{
		// Only a change of LABEL_FONT triggers a resize; any other style change keeps the current
		// size.
		if (attribute == Style.LABEL_FONT)
			calcSize();
	}
	
	/**
	 * Set the bitmap for this button and immediately resize the button according to the size of the bitmap and the button title.
	 */	
	public void setBitmap(Bitmap inBitmap) 
	{
		setBitmap(inBitmap, true);
	}
	
	public void setBitmap(Bitmap inBitmap, boolean inResize) 
	{
		setBitmap(inBitmap, inBitmap, inBitmap, inResize);
	}

	/**
	 * Sets a series of three bitmaps for this button: normal, focused and disabled.
	 */
	public void setBitmap(Bitmap inBitmap, Bitmap inFocusedBitmap, Bitmap inDisabledBitmap) 
	{
		setBitmap(inBitmap,inFocusedBitmap, inDisabledBitmap, true);
	}

	/**
	 * A null focused or disabled bitmap falls back to the normal one, so getCurrentBitmap never
	 * returns null while mBitmap is set.
	 */
	public void setBitmap(Bitmap inBitmap, Bitmap inFocusedBitmap, Bitmap inDisabledBitmap, boolean inResize) 
	{
		mBitmap = inBitmap;
		
		mFocusedBitmap = inFocusedBitmap;
		if (mFocusedBitmap == null) mFocusedBitmap = mBitmap;
		
		mDisabledBitmap = inDisabledBitmap;
		if (mDisabledBitmap == null) mDisabledBitmap = mBitmap;
		
		if (inResize) calcSize();						
	}
	
    /**
	 * Sets the alignment of the bitmap to the left, right, top, or bottom of the title.
	 */
	public void setBitmapAlignment(int inAlignment) {setBitmapAlignment(inAlignment, true);}
	public void setBitmapAlignment(int inAlignment, boolean inResize)
	{
		mBitmapAlignment = inAlignment;
		if (inResize) calcSize();
	}
	
	public void setBitmapInvertOnHighlight(boolean inInvertOnHighlight)
	{
		mInvertOnHighlight = inInvertOnHighlight;
	}

	/**
	 * Resize the height of the button to fit the bitmap.
	 * The width remains unchanged.
	 */	
	public void resizeHeightToFit()
	{
		// calcSize recomputes both dimensions, so the old width is restored afterwards.
		int oldWidth = getWidth();
		calcSize();	
		setWidth(oldWidth);
	}
	
	public void resizeWidthToFit()
	{
		int oldHeight = getHeight();
		calcSize();
		setHeight(oldHeight);
	}
	
	/**
	 * Sizes the button to the size of its bitmap and title string, based upon the current bitmap alignment.
	 */
	public void calcSize()
	{
		// Retrieve the font used for the title
		final Font font = mStyle.getLabelFont(true);
		
		// Initialize the button width and height
		int w = 0, h = 0;
		int fw, fh;
		
		// Get a copy of the title string
		CharSequence title = getTitleSequence();
		
		// Retrieve the current icon title string
		Bitmap iconTitle = getCurrentIconTitle();

		// Retrieve the bitmap for the button (if there is one)
		int bitmapHeight = 0, bitmapWidth = 0;
		// Only mBitmap decides the layout below; the focused and disabled bitmaps just widen the
		// measured size.
		if (mBitmap != null) 
		{
			bitmapHeight = mBitmap.getHeight();
			bitmapWidth = mBitmap.getWidth();
		}

   		// Consider all versions of the bitmap.
	    if (mFocusedBitmap != null)
		{
			bitmapHeight = Math.max(mFocusedBitmap.getHeight(), bitmapHeight);
			bitmapWidth = Math.max(mFocusedBitmap.getWidth(), bitmapWidth);
		}
		if (mDisabledBitmap != null)
		{
			bitmapHeight = Math.max(mDisabledBitmap.getHeight(), bitmapHeight);
			bitmapWidth = Math.max(mDisabledBitmap.getWidth(), bitmapWidth);
		}
		
		// If this button has a bitmap, size according to the current bitmap alignment
		// and position of the title. Otherwise, just size the button to the dimensions of the title string
		if (mBitmap != null)
		{
			if (hasTitle())
			{
				// If there is an icon image to be used for the title, we base its dimensions upon that bitmap.
				// Otherwise, use the font used to render title sequence.
				if (iconTitle != null)
				{
					fw = iconTitle.getWidth();
					fh = iconTitle.getHeight();
				}
				else
				{
					fw = CharacterSpan.Series.getWidth(font, title);
					fh = font.getAscent();
				}

				// The placement of the bitmap (horizonally) in the button is
				// controlled by the bitmap alignment.
				switch (mBitmapAlignment)
				{
					// With 16x16 bitmap, title 40 wide, ascent 10 and default paddings 6, 6, 3: w
					// = 16+40+6+6+3 = 71, h = max(16+8, 10+7) = 24.
					case ALIGN_LEFT:
					case ALIGN_RIGHT:
					{
						// The total width is the bitmap plus title width + 
						// sum of the padding on the sides and between items
						w = bitmapWidth + fw + mLeftPadding + 
									mRightPadding + mBitmapTitlePadding;
						
						// Let the button size to the bitmap height + preferred spacing
						// and compare that to the font height + preferred spacing.
						h = Math.max(bitmapHeight + PAD_BITMAP_HEIGHT, 
									fh + PAD_FONT_HEIGHT);
						break;
					}
					// Same inputs: w = max(16, 40) + 12 = 52, h = 16+3+10+8 = 37.
					case ALIGN_BOTTOM:
					case ALIGN_TOP:
					{
						// Set the width to the bitmap width + side padding. 
						// However, the width can be no smaller than what is required to display the title width.						
						w = Math.max(bitmapWidth, fw) + 2*CAP_WIDTH;
						
						// The height is the bitmap height + space between elements + padding above and below.
						h = bitmapHeight + mBitmapTitlePadding + fh + PAD_BITMAP_HEIGHT;
						break;
					}
				}						
			}
			else
			{
				// The button consists only of a bitmap.
				w = bitmapWidth;
				h = bitmapHeight;
				if (getHasBorder())
				{
					w += mLeftPadding + mRightPadding;
					h += mTopPadding + mBottomPadding;
				}
			}
		}
		else
		{
			// The button consists only of an iconTitle
			if (iconTitle != null)
			{
				w = iconTitle.getWidth();
				h = iconTitle.getHeight();
				if (getHasBorder())					
				{				
					w += mLeftPadding + mRightPadding;	
					h += mTopPadding + mBottomPadding;
				}
			}
			else if (!StringUtils.isEmpty(title))
			{
				// The button just consists of text				
				w = mLeftPadding + mRightPadding + CharacterSpan.Series.getWidth(font, title);

				h = font.getAscent() + PAD_FONT_HEIGHT;
			}
		}
		
		if (hasShortcutLabel())
			w += mShortcutPadding + getShortcutLabelWidth(font);
			
		// mMinWidth is a floor on the total width, shortcut included.
		if (w < mMinWidth) w = mMinWidth;
			
		setSize(w, h);
	}

	public void paint(Pen pen)
	{
		Rect dim = getBounds();
		// Unlike calcSize, drawing uses the font for the current enabled state.
		Font font = mStyle.getLabelFont(isEnabled());
		CharSequence title = getTitleSequence();
		
		drawFrame(pen, dim);	
		pen.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));
		pen.setFont(font);

		// Retrieves the necessary bitmap
		Bitmap bitmap = getCurrentBitmap();

		// The content to draw depends on whether the button
		// need to show both a bitmap and title, just a bitmap,
		// or just text by itself.			
		if (bitmap != null)
		{
			if (hasTitle())
				drawBitmapAndTitle(pen, dim, font, title);
			else
				drawBitmapOnly(pen, dim);
		}
		else
		{
			drawTitleOnly(pen, font, title);
		}
		
		drawShortcut(pen, dim, font);
		
		// dim must not be used after it is released to the cache.
		RectCache.release(dim);
	}

	public int getBaseline() {
		// Same baseline formula as drawTitle and drawShortcut; keep them in step. Height 24,
		// ascent 10: 12 + 5 - 1 = 16.
		return getHeight()/2 + mStyle.getLabelFont(isEnabled()).getAscent()/2 - 1;
	}

	protected void drawFrame(Pen p, Rect dim)
	{
		// A bordered box is filled only when the button is not transparent; without a border,
		// nothing is drawn when transparent.
		if (getHasBorder())
			Style.drawRoundedBox(p, mStyle, dim.left, dim.top, dim.right, dim.bottom, isEnabled(), isFocused(), 5, true, !isTransparent());
		else
		{
			if (!isTransparent())
				Style.drawRoundedBox(p, mStyle, dim.left, dim.top, dim.right, dim.bottom, isEnabled(), isFocused(), 5, false);
		}
	}
	
	private final void drawBitmapAndTitle(Pen pen, Rect bounds, Font font, CharSequence title)
	{
		int xBmp, yBmp, xTitle, yTitle;
		int fw, fh;
		
		Bitmap bitmap = getCurrentBitmap();
		Bitmap iconTitle = getCurrentIconTitle();		

		if (iconTitle != null)
		{
			fw = iconTitle.getWidth();
			fh = iconTitle.getHeight();			
		}
		else
		{
			fw = CharacterSpan.Series.getWidth(font, title);
			fh = font.getAscent();			
		}
				
		// Align Vertically?
		// - Determine top of top entity...
		if (mBitmapAlignment == ALIGN_RIGHT || mBitmapAlignment == ALIGN_LEFT)
		{
			// Place the bitmap and the title in the vertical center of the button.
			yBmp = (getHeight() - bitmap.getHeight())/2;
			
			// Render the title icon if we have one, otherwise, render the title string.
			// The latter is placed there according to the current font metrics.
			if (iconTitle != null)
				yTitle = (getHeight() - fh)/2;
			else
				yTitle = (getHeight() + fh)/2 - 1;
			
			// Align Horizontally
			if (mBitmapAlignment == ALIGN_LEFT)
			{
	 			// Put the bitmap on the left, then the text on the right.
				xBmp = mLeftPadding;
				xTitle = xBmp + bitmap.getWidth() + mBitmapTitlePadding;
			}
			else
			{
				// Center the two items horizontally, title first, then the bitmap.
				xTitle = (getWidth() - 
						(fw + bitmap.getWidth() + mBitmapTitlePadding)
						)/2;
				xBmp = xTitle + fw + mBitmapTitlePadding;
			}
		}
		else
		{
			// Horizontally center both the bitmap and title.
			xBmp = (getWidth() - bitmap.getWidth())/2;
			xTitle = (getWidth() - fw)/2;

			// The bitmap goes at the top, 4 pixels down, with the title beneath it. Text needs fh
			// added because its y is a baseline.
			if (mBitmapAlignment == ALIGN_BOTTOM)
			{
				yBmp = PAD_BITMAP_HEIGHT/2;
				yTitle = yBmp + bitmap.getHeight() + mBitmapTitlePadding;					
				
				if (iconTitle == null) yTitle += fh;
			}
			else
			{
				// Top alignment (and any unknown value) puts the title above the bitmap. For text,
				// yTitle is the baseline, so the bitmap starts one padding below it.
				if (iconTitle != null)
				{
					yTitle = PAD_BITMAP_HEIGHT/2;
					yBmp = yTitle + fh + mBitmapTitlePadding;
				}
				else
				{
					yTitle = fh + PAD_BITMAP_HEIGHT/2;
					yBmp = yTitle + mBitmapTitlePadding;
				}
			}
		}
		
		drawBitmap(pen, xBmp, yBmp, bitmap);			
		drawTitle(pen, xTitle, yTitle);		
	}

	private final void drawTitleOnly(Pen pen, Font font, CharSequence title)
	{
		// Checks the normal icon title; setIconTitle fills the focused and disabled slots from it,
		// so drawIconTitle then gets a non-null bitmap.
		if (mIconTitle != null)
			drawIconTitle(pen);
		else
			drawTitle(pen, font, title);
	}
		
	private final void drawShortcut(Pen pen, Rect bounds, Font font)
	{
		if (hasShortcutLabel())
		{
			if (mShortcutColor != UNDEFINED_COLOR)
				pen.setColor(mShortcutColor);
			else
				pen.setColor(mStyle.getLightTextColor(isFocused()));
				
			// Based upon the height of the font, use the font's ascent to
			// determine the baseline for the label.
			int y = getHeight()/2 + font.getAscent()/2 - 1;			
			// The label is right-aligned against the right padding, centered vertically on the
			// same baseline as the title.
			drawShortcut(pen, bounds.right - font.getWidth(mShortcutLabel) - mRightPadding, y);
		}
	}
	
	protected void drawShortcut(Pen pen, int x, int y)
	{
		pen.drawText(x, y, mShortcutLabel);
	}

	private final void drawIconTitle(Pen pen)
	{
		Bitmap iconTitle = getCurrentIconTitle();		
		int x = justifyTitle(iconTitle.getWidth());
		int y = (getHeight() - iconTitle.getHeight())/2;
		
		drawTitle(pen, x, y);	
	}

	private final void drawTitle(Pen pen, Font font, CharSequence title)
	{
		int x = justifyTitle(CharacterSpan.Series.getWidth(font, title));
		int y = getHeight()/2 + font.getAscent()/2 - 1;
	
		drawTitle(pen, x, y);	
	}
	
	protected void drawTitle(Pen pen, int x, int y)
	{
		if (mIconTitle != null)
		{
			Bitmap iconTitle = getCurrentIconTitle();	
			pen.drawBitmap(x, y, iconTitle, bitmapShouldInvert(iconTitle));
		}
		else
			CharacterSpan.Series.drawText(pen, x, y, getTitleSequence());
	}

	private final int justifyTitle(int width)
	{
		int x = 0;
		
		// Determine the justification based upon whether or not
		// the button has a shortcut label and the current justification type
		int justification = hasShortcutLabel() ? 0 : mTitleJustification;
		
		// Use the justification value to determine the x-position
		switch (justification)
		{
			case 0:
				x = mLeftPadding;				
				break;
			case 2:
				x = getWidth() - mRightPadding - width;
				break;
			default:
				x = (getWidth() - width)/2;
		}		
			
		return x;		
	}
	
	private final void drawBitmapOnly(Pen pen, Rect bounds)
	{
		int x,y;
		
		Bitmap bitmap = getCurrentBitmap();	

		// If there is a shortcut label, we left-align the bitmap with the
		// preferred left padding, otherwise, we horizontally center it.
		x = hasShortcutLabel() ? mLeftPadding : (getWidth() - bitmap.getWidth())/2;
		y = (getHeight() - bitmap.getHeight())/2;
		
		drawBitmap(pen, x, y, bitmap);
	}

	protected void drawBitmap(Pen pen, int x, int y, Bitmap bitmap)
	{
		pen.drawBitmap(x, y, bitmap, bitmapShouldInvert(bitmap));
	}

	public Bitmap getCurrentBitmap()
	{
		if (isEnabled())
		{
			if (isFocused()) return mFocusedBitmap;
			else return mBitmap;
		}
		else
			return mDisabledBitmap;
	}	
	
	public Bitmap getCurrentIconTitle()
	{
		if (isEnabled())
		{
			if (isFocused())
				return mFocusedIconTitle;
			else
				return mIconTitle;
		}
		else
			return mDisabledIconTitle;
	}
	
	private final boolean bitmapShouldInvert(Bitmap bitmap)
	{
		// Only grayscale bitmaps are inverted, and only while enabled and focused with inversion
		// turned on.
		return (bitmap != null) &&
				   (mInvertOnHighlight && isEnabled() && isFocused() && bitmap.isGrayscale());
	}
	
	protected void onSetTitle(String inTitle) { invalidate(); }

	private boolean mWidgetDownReceived;

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent) {
		// Activation happens on the up for the wheel button, and only after this button saw the matching
		// down, so an up alone does nothing.
		if (inWhichWidget == EventType.DEVICE_WHEEL_BUTTON) mWidgetDownReceived = true;
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}
	public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
		if (inWhichWidget == EventType.DEVICE_WHEEL_BUTTON && mWidgetDownReceived) 
		{
			mWidgetDownReceived = false;
			activate();
			return true;
		}		
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	private boolean mKeyDownReceived;

	public boolean eventKeyDown(char inChar, Event inEvent) {
		// As with widgets, a key up activates only after a matching activate-key down.
		if (StringUtils.isActivateChar(inChar)) mKeyDownReceived = true;
		return super.eventKeyDown(inChar, inEvent);
	}
	public boolean eventKeyUp(char inChar, Event inEvent) {
		if (StringUtils.isActivateChar(inChar) && mKeyDownReceived) 
		{
			mKeyDownReceived = false;
			activate();
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	public boolean receiveEvent(Event inEvent)
	{
		// The debounce timer has fired
		if (inEvent.type == EventType.EVENT_TIMER) {
			deactivate(); 
			return true;
		}
		return super.receiveEvent(inEvent); 
	}
	
	private final boolean activate()
	{	
		// Guards mDebouncing against concurrent activation, so at most one event is sent per
		// debounce window.
		synchronized (this) {
			
			if (!isEnabled() || !isOnScreen() || mDebouncing) return false;
			
			sendEvent(); // now's the time.
			// Cleared by deactivate when the timer's event reaches receiveEvent after
			// DEBOUNCE_TIMEOUT.
			mDebouncing = true;
			new Timer(DEBOUNCE_TIMEOUT, false, this).start();
		}
		return true;
	}
	
	private final void deactivate() { synchronized (this) { mDebouncing = false; } }
	
	/**
	 * Sets a shortcut for this button.
	 * The shortcut label will be automatically initialized.
	 */	
	public void setShortcut(char shortcut) {
		setShortcut(shortcut,Shortcut.makeShortcutLabel(shortcut), true);
	}
	
	public void setShortcut(char shortcut, int shortcutModifiers) {
		setShortcut(shortcut, shortcutModifiers, true);
	}

	public void setShortcut(char shortcut, int shortcutModifiers, boolean resize) {
		setShortcut(shortcut,shortcutModifiers, Shortcut.makeShortcutLabel(shortcut, shortcutModifiers), resize);
	}

	private final void adjustShortcutColor()
	{
		if (mShortcut == Shortcut.END_BUTTON) setShortcutColor(0x00ff0000);
		else if (mShortcut == Shortcut.SEND_BUTTON) setShortcutColor(0x0000ff00);
	}
	
	/**
	 * Sets a shortcut for this button.
	 * However, in some cases, you may want to specify a more complicated shortcut label.
	 * So, this variation offers you the ability to specify a custom label for the button's shortcut.
	 */	
	public void setShortcut(char shortcut, String shortcutLabel) {
		setShortcut(shortcut, shortcutLabel, true);
	}

	public void setShortcut(char shortcut, String shortcutLabel, boolean inResize) {
		setShortcut(shortcut,0,shortcutLabel, inResize);
	}

	public void setShortcut(char shortcut, int shortcutModifiers, String shortcutLabel, boolean inResize) {
		char ch = Shortcut.translateShortcut(shortcut, shortcutModifiers);
		// When translation changes the character, any given label is replaced by one generated
		// with the menu modifier, while mShortcutModifiers keeps the passed value.
		if (shortcut != ch) {
			shortcut = ch;
			shortcutLabel = Shortcut.makeShortcutLabel(shortcut, Shortcut.MODIFIER_MENU);
		}
		mShortcut = Shortcut.validateShortcut(shortcut);
		mShortcutModifiers = shortcutModifiers;
		setShortcutLabel(shortcutLabel, inResize);
		// Each call resets the shortcut color; an explicit setShortcutColor must come after
		// setShortcut.
		if (mShortcut == '\b' && HardwareCapabilities.keyboardDelIsOrange()) {
			setShortcutColor(0xffa500);
		}
		else {
			setShortcutColor(UNDEFINED_COLOR);
		}
		// Runs last so its fixed colors for two shortcut characters override the choice above.
		adjustShortcutColor();
	}

	public void setShortcutLabel(String shortcutLabel) {
		setShortcutLabel(shortcutLabel, true);
	}	

	public void setShortcutLabel(String shortcutLabel, boolean inResize) {
		// Collapse the spaced form of this label into the unspaced one.
		if ("\uF007 .".equals(shortcutLabel)) shortcutLabel = "\uF007.";
		mShortcutLabel = shortcutLabel;
		if (inResize) calcSize();
	}
	
	/**
	 * Retrieves the width of the shortcut label in the given font.
	 */	
	public int getShortcutLabelWidth(Font font)
	{
		return hasShortcutLabel() ? font.getWidth(mShortcutLabel) : 0;
	}
		
	public int getLeftPadding() {return mLeftPadding;}
	public int getRightPadding() {return mRightPadding;}
	public int getBitmapTitlePadding() {return mBitmapTitlePadding;}
	
	public boolean hasShortcutLabel()
	{
		// A null or empty label both count as no shortcut label.
		return (mShortcutLabel != null && mShortcutLabel.length() > 0);
	}
	
	/**
	 * Searches for a shortcut match to the given event and if found
	 * dispatches an automatic event.	  
	 */
	public boolean matchAndDispatchShortcut(char ch, Event event)
	{
		if (matchShortcut(ch, event))
			return activate();
		else
			return false;
	}
	
	private final boolean matchShortcut(char ch, Event event)
	{
		// These two special cases are checked before the general match and accept only those exact
		// modifier states.
		if (ch == '.' && event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) && mShortcut == Shortcut.CANCEL_BUTTON && mShortcutModifiers == 0)
			return true;
			
		if (ch == '\b' && !event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) && mShortcut == Shortcut.CANCEL_BUTTON && mShortcutModifiers == Shortcut.MODIFIER_MENU)
			return true;
			
		// The typed character is upper-cased before matching. Each modifier must match exactly: a
		// required one must be down and an unrequired one up. A null event never matches here.
		if (Shortcut.matches(Character.toUpperCase(ch), mShortcut))
		{
			boolean menuDesired = false;
			if ((mShortcutModifiers & Shortcut.MODIFIER_MENU) != 0) menuDesired = true;
			if (event == null || event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) != menuDesired) return false;
			
			boolean altDesired = false;		
			if ((mShortcutModifiers & Shortcut.MODIFIER_ALT) != 0) altDesired = true;
			if (event == null || event.modifierIsActive(EventType.EVENT_MODIFIER_ALT) != altDesired) return false;

			boolean shiftDesired = false;		
			if ((mShortcutModifiers & Shortcut.MODIFIER_SHIFT) != 0) shiftDesired = true;
			if (event == null || event.modifierIsActive(EventType.EVENT_MODIFIER_CAPS) != shiftDesired) return false;
			return true;
		}
		
		return false;
	}
	
	/**
	 * The shortcut padding is the padding that occurs to the right of the 
	 * text appearing in front of the shortcut label.
	 */	
	public void setShortcutPadding(int shortcutPadding)
	{
		mShortcutPadding = shortcutPadding;
		calcSize();
	}
	
	/**
	 * Set the padding on the horizontal sides of a button.
	 * The bitmap .. title string combination will be centered horizontally between any specified horizontal padding.
	 */	
	public void setHorizontalPadding(int amount)
	{
		setHorizontalPadding(amount, amount);
	}
	
	/**
	 * Set the horizontal padding for the left and right sides of a button.
	 * The bitmap .. title string combination will be centered horizontally between any specified horizontal padding.
	 */
	public void setHorizontalPadding(int leftPadding, int rightPadding)
	{
		setHorizontalPadding(leftPadding, rightPadding, true);
	}
	
	public void setHorizontalPadding(int leftPadding, int rightPadding, boolean resize)
	{
		mLeftPadding = leftPadding;
		mRightPadding = rightPadding;
		if (resize) calcSize();
	}
	
	/**
	 * Set the padding on the top and bottom of a button that contains only a bitmap.
	 * The padding will have no effect on buttons with a string title.
	 */	
	public void setVerticalBitmapPadding(int topPadding, int bottomPadding)
	{
		setVerticalBitmapPadding(topPadding, bottomPadding, true);
	}

	public void setVerticalBitmapPadding(int topPadding, int bottomPadding, boolean resize)
	{
		mTopPadding = topPadding;
		mBottomPadding = bottomPadding;
		if (resize) calcSize();		
	}

	/**
	 * Sets the space between the bitmap and the title.
	 */
	public void setBitmapTitlePadding(int padding) {setBitmapTitlePadding(padding, true);}
	public void setBitmapTitlePadding(int padding, boolean inResize)
	{
		mBitmapTitlePadding = padding;
		if (inResize) calcSize();
	}
	
	public final void setShortcutColor(int color)
	{
		mShortcutColor = color;
	}
	
	/**
	 * Sets the justification type for the title.
	 * If the button has a title but not a shortcut label, the title may be left,
	 * right or center justified. The default justification is centered.
	 */	
	public void setTitleJustification(int justification)
	{
		// Values outside 0..2 are clamped; 1 (center) is the default.
		mTitleJustification = MathUtils.clamp(justification, 0, 2);
	}
	
	
	/**
	 * Sets a bitmap to be used in place of the text title.
	 */	
	public void setIconTitle(Bitmap iconTitle)
	{
		setIconTitle(iconTitle,null,null);
	}
	
	public void setIconTitle(Bitmap iconTitle, Bitmap focusedIconTitle, Bitmap disabledIconTitle)
	{
		setIconTitle(iconTitle, focusedIconTitle, disabledIconTitle, true);
	}
	
	public void setIconTitle(Bitmap iconTitle, Bitmap focusedIconTitle, Bitmap disabledIconTitle, boolean inResize)
	{
		mIconTitle = iconTitle;
		
		mFocusedIconTitle = focusedIconTitle;
		if (mFocusedIconTitle == null) mFocusedIconTitle = iconTitle;

		mDisabledIconTitle = disabledIconTitle;
		if (mDisabledIconTitle == null) mDisabledIconTitle = iconTitle;

		if (inResize) calcSize();
	}
	
	protected boolean hasTitle()
	{
		return StringUtils.isEmpty(getTitleSequence()) == false ||
				   mIconTitle != null;
	}

	
	/**
	 * Must run before calcSize or setBitmap, which read these paddings.
	 */
	private final void initFields()
	{
		mBitmapAlignment = ALIGN_LEFT;
		mShortcutPadding = SHORTCUT_PADDING;	
		mShortcutColor = UNDEFINED_COLOR;	
		mTitleJustification = 1;
		mLeftPadding = CAP_WIDTH;
		mRightPadding = CAP_WIDTH;
		mBitmapTitlePadding = PAD_BITMAP_STRING;
		mTopPadding = BITMAP_ONLY_PADDING;
		mBottomPadding = BITMAP_ONLY_PADDING;	
	}
	
	/**
	 * Resolves to the (Bitmap, String) constructor, since String is more specific than
	 * CharSequence.
	 */
	public Button() {this(null, null);}
	
	public Button(String inTitle) 
	{
		super(inTitle);
		initFields();
		calcSize();
	}
	
	public Button(CharSequence inTitle) 
	{
		super(inTitle);
        initFields();
		calcSize();
	}
	
	public Button(Bitmap inBitmap) 
	{
		initFields();
		setBitmap(inBitmap);
	}
	
	public Button(Bitmap inBitmap, String inTitle)
	{
		super(inTitle);
		initFields();
		setBitmap(inBitmap);
	}

	public Button(Bitmap inBitmap, CharSequence inTitle)
	{
		super(inTitle);
		initFields();
		setBitmap(inBitmap);
	}
	
	/**
	 * Creates a button with a string title and shortcut label.
	 * By default, the shortcut will be positioned to the right
	 * of the string title, and the title left-aligned. <br>
	 */
	public Button(String title, char shortcut, int shortcutPadding)
	{
		this(title, shortcut, shortcutPadding, 0);
	}

	public Button(CharSequence title, char shortcut, int shortcutPadding)
	{
		this(title, shortcut, shortcutPadding, 0);
	}

	public Button(String title, char shortcut, int shortcutPadding, int shortcutModifiers)
	{
		this((CharSequence) title, shortcut, shortcutPadding, shortcutModifiers);
	}

	public Button(CharSequence title, char shortcut, int shortcutPadding, int shortcutModifiers)
	{
		super(title);
        initFields();
		// Resizing is deferred; setShortcutPadding below recomputes the size with the label in
		// place.
		setShortcut(shortcut,shortcutModifiers, false);
		setShortcutPadding(shortcutPadding);			
		calcSize();
	}
}
