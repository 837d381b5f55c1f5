package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.system.Bitmaps;

/**
 * Full documentation of the various slider creation permutations can be found in 
 * the documentation for {@link SliderData}.
 *
 * <h3>Event Type and Event Format</h3>
 * When a widget is activated, EVENT_SELECT events are issued with a current
 * value as the event data.
 *
 * <h3>Visual Appearence</h3>
 * There are a number of ways to specify the visual appearence of a
 * <code>Slider</code>; see the <code>Slider</code> constructor for more info.
 *
 * @see SliderData
 */
public class Slider extends Control implements ISliderData
{
	/////////
	// SET
	/////////
	
	/** 
	 *  Position the slider to this value.
	 */
	public void setValue(int inValue)
	{
		// Check the range.
		int min = getMinValue();
		// Values outside the range are pulled in, not rejected: with 0..100, setValue(-5) stores 0
		// and setValue(250) stores 100.
		int max = getMaxValue();
		if (inValue < min)
		  inValue = min;
		if (inValue > max)
		  inValue = max;

		// The value is kept in two places. The Control copy is what getEvent sends as event data,
		// and the SliderData copy is what getValue returns and drawing reads, so both must be set
		// together.
		super.setValue(inValue);
		mSliderData.setValue(inValue);
		invalidate();
	}
	
	/**
	 *  Set the minimum value of the slider's range. Default is 0.
	 */
	public void setMinValue(int inMinValue)
	{
		mSliderData.setMinValue(inMinValue);
	}
	
	/**
	 *  Set the maximum value of the slider's range. Default is 100.
	 */
	public void setMaxValue(int inMaxValue)
	{
		mSliderData.setMaxValue(inMaxValue);
	}
	
	/**
	 *  Set the actual width of the slider.
	 *
	 *  @param inWidth The width in pixels.
	 */
	public void setSliderPortionWidth(int inWidth)
	{
		// The size is recomputed because a combo slider's width includes the slider portion.
		mSliderData.setSliderPortionWidth(inWidth);
		setOwnSize();
		invalidate();
	}
	
	public void setSliderType(int inType)
	{
		mSliderData.setSliderType(inType);
	}
	
	/**
	 *  Set the icon for the slider that is visible when a slider is in a button
	 *  form.
	 *
	 *  @param inBitmaps The icon which will be used in a slider button.
	 */
	public void setBitmaps(Bitmap[] inBitmaps)
	{
		mSliderData.setBitmaps(inBitmaps);
		setOwnSize();
	}
	
	public void setDescription(String text)
	{
		mSliderData.setDescription(text);
	}
	
	public void setLabels(String leftLabel, String rightLabel)
	{
		mSliderData.setLabels(leftLabel, rightLabel);
	}
	
	/**
	 * For compressed sliders, set the spacing between the beginning of the 
	 * title and the text.
	 */
	public void setTitleSpacing(int titleSpacing)
	{
		mSliderData.setTitleSpacing(titleSpacing);
		setOwnSize();
		invalidate();
	}

	public void setDirection(int direction)
	{
		mSliderData.setDirection(direction);
	}

	public void setHasTickMarks(int tickMarks)
	{
		mSliderData.setHasTickMarks(tickMarks);
	}
	
	public void setShowEndTicks(int showEndTicks)
	{
		mSliderData.setShowEndTicks(showEndTicks);
	}

	public void setHasFrame(boolean hasFrame)
	{
		// The Control border and the SliderData frame are set together. drawCompressedSlider
		// checks the frame flag and then passes the border flag to the rounded box.
		super.setHasBorder(hasFrame);
		mSliderData.setHasFrame(hasFrame);
	}
	
	public void setHasInnerFrame(boolean hasInnerFrame)
	{
		mSliderData.setHasInnerFrame(hasInnerFrame);
	}

	void setInnerFrameSize(int innerFrameSize)
	{
		mSliderData.setInnerFrameSize(innerFrameSize);
	}
		
	public void setHasThumb(boolean hasThumb)
	{
		mSliderData.setHasThumb(hasThumb);
	}

	public void setIndicatorMargin(int indicatorMargin)
	{
		mSliderData.setIndicatorMargin(indicatorMargin);
	}

	public void setIndicatorJustification(int indicatorJustification)
	{
		mSliderData.setIndicatorJustification(indicatorJustification);
	}
	
	public void setIndicateSingleValue(boolean indicateSingleValue)
	{
		mSliderData.setIndicateSingleValue(indicateSingleValue);
	}

	/////////
	// GET
	/////////

	public int getValue()
	{
		return mSliderData.getValue();
	}
	
	public int getMinValue()
	{
		return mSliderData.getMinValue();
	}
	
	public int getMaxValue()
	{
		return mSliderData.getMaxValue();
	}
	
	public int getSliderPortionWidth()
	{
		return mSliderData.getSliderPortionWidth();
	}
	
	public int getSliderType()
	{
		return mSliderData.getSliderType();
	}
	
	public Bitmap [] getBitmaps()
	{
		return mSliderData.getBitmaps();
	}
	
	public Bitmap getCurrentBitmap()
	{
		return mSliderData.getCurrentBitmap();
	}
	
	public String getDescription()
	{
		return mSliderData.getDescription();
	}

	public String getLeftLabel()
	{
		return mSliderData.getLeftLabel();
	}
	
	public String getRightLabel()
	{
		return mSliderData.getRightLabel();
	}

	public int getDirection()
	{
		return mSliderData.getDirection();
	}

	public int getHasTickMarks()
	{
		return mSliderData.getHasTickMarks();
	}
	
	public int getShowEndTicks()
	{
		return mSliderData.getShowEndTicks();
	}

	public boolean getHasFrame()
	{
		return mSliderData.getHasFrame();
	}
	
	public boolean getHasInnerFrame()
	{
		return mSliderData.getHasInnerFrame();
	}
	
	int getInnerFrameSize()
	{
		return mSliderData.getInnerFrameSize();
	}
		
	public boolean getHasThumb()
	{
		return mSliderData.getHasThumb();
	}

	public int getIndicatorMargin()
	{
		return mSliderData.getIndicatorMargin();
	}

	public int getIndicatorJustification()
	{
		return mSliderData.getIndicatorJustification();
	}

	public boolean getIndicateSingleValue()
	{
		return mSliderData.getIndicateSingleValue();
	}
	
	///////////////////
	// Other methods.
	///////////////////
	
	/**
	 * Offset the slider by the given amount.  Currently used for scrolling by keys,
	 * but usable for paging, or other odd events.
	 */
	public void scroll(int delta)
	{
		// Just don't bother if it's 0.
		if (delta == 0)
			return;
		
		// Figure out what the new value should be.
		int origValue = getValue();
		// The clamp only checks the bound in the direction of travel. For example, value 95 with
		// delta 10 and max 100 gives 100.
		int value = origValue + delta;

		// Clamp the new value to the legal range.
		if (value > origValue)
			value = Math.min(value, getMaxValue());
		else
			value = Math.max(value, getMinValue());

		// Change the value of the slider or the slider window.
		if (mSliderWindow != null)
			mSliderWindow.setValue(value);
		else
			setValue(value);
		
		// Send a button event, indicating that we're at a new position.
		sendEvent();
		// The event is sent and the slider repainted even when clamping left the value unchanged.
		invalidate();
	}

	/** Scrolls forward by the given amount. */
	public void increment(int delta) { scroll(delta); }
	
	/** Scrolls back by the given amount. */
	public void decrement(int delta) { scroll(-delta); }
	
	private final int getPageSize(boolean leftToRight)
	{
		int pageSize = 0;
		
		// Calculate the size of the individual steps and the width of slider track.
		int width = getWidth() - 2 - 2 - 2 * getIndicatorMargin();
		// The track width is the control width minus 2 pixels of inset on each side and the
		// indicator margin on both sides.
		int valMin = getMinValue();
		int valMax = getMaxValue();
		int steps = valMax - valMin;
		// If the track has no more than one pixel per value step, a page is a tenth of the range.
		// For example, 0..1000 pages by 100.
		int step = width / steps;
		
		// If the steps get too small, just advance a tenth.
		if (step <= 1)
			pageSize = (valMax - valMin) / PAGE_SIZE;
		else
		{
			// Page up to the middle of the range, or from the middle on to the end
			// of the range in the direction we're moving.
			int midpoint = getMiddleValue();
			int value = getValue();
			if (leftToRight)
			{
				// Otherwise a page moves to the midpoint, or from there to the end of the range.
				// With 0..100, moving right from 30 gives 20 and from 50 gives 50. Moving left
				// from 70 gives 20 and from 50 gives 50.
				if (value >= midpoint)
					pageSize = valMax - value;
				else
					pageSize = midpoint - value;
			}
			else
			{
				if (value <= midpoint)
					pageSize = value - valMin;
				else
					pageSize = value - midpoint;
			}
		}
		
		return pageSize; 
	}
	
	protected int getMiddleValue()
	{
		// Rounds up. For 0..99 this gives (0 + 99 + 1) / 2 = 50.
		return (getMaxValue() + getMinValue() + 1) / 2;
	}
	
	private final void restoreValue()
	{
		// An event is sent only if the value really changes back.
		if (getValue() != mSavedValue)
		{
			setValue(mSavedValue);
			sendEvent();
		}
	}

	private final void activateSlider()
	{
		// Sliders of type 3 close the popup instead of opening it.
		
		if (mSliderData.getSliderType() != 3)
		{
			// The value is saved before the popup opens so that restoreValue can return to it.
			mSavedValue = getValue();
			enterPopup();
		}
		else if (mSliderWindow != null)
			mSliderWindow.hide();
	}

	public void setSliderWindow(SliderWindow inWindow)
	{
		mSliderWindow = inWindow;
	}
	public void resizeToFit() { setOwnSize(); }
	
	private final void setOwnSize()
	{
		int width = calcTextIconWidth(mSliderData, mStyle);
		int height = calcTextIconHeight(mSliderData, mStyle);

		// Combo sliders also show the slider portion.
		if (getSliderType() == 2)
			width += getSliderPortionWidth();
			
		setSize(width, height);;
	}

	public void setSize(int width, int height)
	{
		// A combo slider is sized through its slider portion. The portion gets whatever width is
		// left after the title and icon.
		if (getSliderType() == 2)
		{
			//Put the standard sizing back in, but compensate for the width of the slider.
			int sliderwidth = calcTextIconWidth(mSliderData, mStyle);
				
			int note = width - sliderwidth;
			// setSliderPortionWidth calls setOwnSize, which calls back here with the text width
			// plus the new portion. On that second pass the widths match, so super.setSize runs
			// and the recursion ends.
			if (note != getSliderPortionWidth())
				setSliderPortionWidth(note);
			else
				super.setSize(width,height);
		}
		else 
			super.setSize(width, height);
	}
	
	static int calcTextIconWidth(SliderData data, Style style)
	{
		int width = 0;
		String title = data.getTitle();
		Bitmap bitmaps[] = data.getBitmaps();
		Font font = style.getLabelFont(true);
		int maxBitmapWidth = data.getMaxBitmapWidth();
		
		// Example: a 16 px bitmap and a 40 px title give 16 + 40 + 6 * 2 + 3 = 71, before title
		// spacing. With neither a bitmap nor a title, only the title spacing is left. A result of
		// zero makes drawUncompressedSlider skip the offset for the label area.
		if (bitmaps != null && title != null)
			width = maxBitmapWidth + font.getWidth(title) + CAP_WIDTH * 2 + PAD_BITMAP_STRING;
		else if (bitmaps == null && title != null)
			width = font.getWidth(title) + CAP_WIDTH * 2;
		else if (bitmaps != null && title == null)
			width = maxBitmapWidth + CAP_WIDTH * 2;
		
		// Add any title spacing to size the slider.
		width += data.getTitleSpacing();
		return width;
	}
	
	static int calcTextIconHeight(SliderData data, Style style)
	{
		int maxBitmapHeight = data.getMaxBitmapHeight();
		Bitmap bitmaps[] = data.getBitmaps();
		String title = data.getTitle();
		Font font = style.getLabelFont(true);
		// Without a bitmap, and even without a title, the height is still the font ascent plus
		// padding.
		int height = font.getAscent() + PAD_FONT_HEIGHT;
		
		if (bitmaps != null && title != null)
			height = Math.max(
					maxBitmapHeight + PAD_BITMAP_HEIGHT, 
					font.getAscent() + PAD_FONT_HEIGHT);
		else if (bitmaps != null && title == null)
			height = maxBitmapHeight + PAD_BITMAP_HEIGHT;
		return height;
	}

  public void paint(Pen p)
	{
		// Type 1 is the compressed (button) form.
		if (getSliderType() == 1)
			drawCompressedSlider(p);
		else
			drawUncompressedSlider(p);
	}
	
	private final void drawCompressedSlider(Pen p)
	{
		Rect r = getBounds();
		
		if (getHasFrame())
		{
			Style.drawRoundedBox(p, mStyle, 
							r.left, r.top, r.right, r.bottom, isEnabled(), 
							isFocused(), 5, getHasBorder());
		}
		
		
		// Shrink down our drawing dimensions and shift over by the title spacing.
		r.inset(1);
		r.left += mSliderData.getTitleSpacing();

		drawTitleAndIcon(p, mStyle, mSliderData, r, isEnabled(), isFocused());
		// The rect from getBounds goes back to RectCache once drawing is done.
		RectCache.release(r);
	}
	
	static void drawTitleAndIcon(
	   Pen p, Style style, SliderData data, Rect r, boolean bEnabled, boolean bFocused)
	{
		// The pen state is pushed here and popped at the end, so the colour and font set below do
		// not leak to the caller.
		p.push();
		
		String title = data.getTitle();
		Font font = style.getLabelFont(bEnabled);
		int width = r.getWidth();
		int yCenter = r.top + r.getHeight() / 2 - 1;
		
		// Set up the pen and get useful values to draw a title/icon combination.
		p.setColor(style.getLabelColor(bEnabled, bFocused));
		p.setFont(font);
		Bitmap b = data.getCurrentBitmap();
		
		if (b != null && title != null)
		{
			int yBitmap = yCenter - b.getHeight() / 2 + 1;
			int yText = yCenter + font.getAscent() / 2;
			int xText = CAP_WIDTH;
			// The bitmap is right-aligned using the widest bitmap, so switching bitmaps does not
			// move it.
			int xBitmap = width - data.getMaxBitmapWidth() - CAP_WIDTH;
			p.drawBitmap(xBitmap, yBitmap, b, bFocused && b.isGrayscale());
			p.drawText(xText + data.getTitleSpacing(), yText, title);
		}
		
		else if (b == null && title != null)
		{
			int xText = CAP_WIDTH;
			
			//If it's the compressed form, we want to center the text.
			if (data.getSliderType() == 1)
				xText = (width - font.getWidth(title)) / 2; 
			p.drawText(xText + data.getTitleSpacing(), yCenter + font.getAscent() / 2, title);
		}
		
		else if (b != null && title == null)
		{
			int x = width / 2, y = yCenter;
			x -= b.getWidth() / 2;
			y -= b.getHeight() / 2;
			p.drawBitmap(x, y, b, bFocused && b.isGrayscale());
		}
		
		p.pop();
	}
	
	static void drawSlider(
	   Pen p, Style s, SliderData data, Rect r, boolean bAdjustable, boolean bEnabled, boolean bFocused)
	{
		// Fill the slider box in the background color and inset the rect to account for a 1 pixel stroke.
		if (data.getHasFrame() == true)
		{
			p.setColor(s.getBackgroundColor(bEnabled, bFocused));
			p.fillRoundRect(r, 3, 3);
			// The right and bottom edges are pulled in one pixel for the frame stroke. A one-pixel
			// inner frame is drawn on the full rect and then pulled in again.
			r.bottom--;
			r.right--;
			
			if (data.getHasInnerFrame() == true)
			{
				int size = data.getInnerFrameSize();
				p.setSize(size, size);
				
				if (size == 1)
				{
					r.bottom++;
					r.right++;
				}
				
				p.setColor(s.getSecondaryFrameColor(bEnabled, bFocused));
				p.drawRoundRect(r, 3, 3);
				
				// inset
				if (size == 1)
				{
					r.bottom--;
					r.right--;
				}
			}
		}
		
		// Draw the decoration of the adjustable slider bar.
		if (bAdjustable)
		{
			p.setColor(s.getSecondaryFrameColor(bEnabled, bFocused));
			p.drawLine(
				r.left, r.bottom - r.getHeight() / 2 - 1, r.left, r.bottom - 1);
			p.drawLine(
			 r.right - 1, r.top, r.right - 1, r.top + r.getHeight() / 2);
		}
			
		// Shrink the sized bar to reflect the fill area.
		int indicatorMargin = data.getIndicatorMargin();
		r.left += indicatorMargin;
		r.right -= indicatorMargin;
		
		// Adjust the top and bottom of the rectangle based on the justification.
		int justification = data.getIndicatorJustification();
		// Justification 0 trims only the bottom and 2 trims only the top. Any other value trims
		// both.
		if (justification == 0)
			r.bottom -= indicatorMargin - 1;
		else if (justification == 2)
			r.top += indicatorMargin;
		else
		{
			r.top += indicatorMargin;
			r.bottom -= indicatorMargin - 1;
		}
				
		// Now draw a slider fill box.
		int value = data.getValue();
		int min = data.getMinValue();
		int max = data.getMaxValue();
		int origLeft = r.left;
		int origRight = r.right;
		int direction = data.getDirection();
		
		// Subtract one to preserve a gap at the right.
		int width = r.getWidth() - 1;
		boolean indicateSingleValue = data.getIndicateSingleValue();
		
		int sliderPos = 0;
		// Direction 0 fills from the left, otherwise from the right.
		if (direction == 0)
		{
			r.right = r.left + width * (value - min) / (max - min);
			
			// In single-value mode the fill shrinks to the segment between value - 1 and value. In
			// the example above that is one pixel.
			if (indicateSingleValue && value > min)
				r.left += width * (value - 1 - min) / (max - min);
				
			sliderPos = r.right;
		}
		else
		{
			r.left = r.right - width * (value - min) / (max - min);
			
			if (indicateSingleValue && value > min)
				r.right -= width * (value - 1 - min) / (max - min);
				
			sliderPos = r.left;
		}
		
		// Fill the leading portion of the indicator bar.
		p.setColor(s.getForegroundColor(bEnabled, bFocused));
		p.fillRect(r);
		
		// Restore the drawing rect and draw the tick marks, not in focused state.
		r.left = origLeft;
		r.right = origRight;
		// Ticks always use the frame colour for the unfocused state.
		p.setColor(s.getFrameColor(bEnabled, false));
		p.setSize(1, 1);
		
		int hasTickMarks = data.getHasTickMarks();	
			
		// If we're drawing them at all..
		if (hasTickMarks != 2)
		{
				
			int steps = max - min;
			int showEndTicks = data.getShowEndTicks();
			
			boolean showFirst = showEndTicks == 1 || showEndTicks == 3;
			boolean showLast = showEndTicks == 2 || showEndTicks == 3;
			
			if (steps > 0)
			{
				// Figure out the pixel spacing between ticks.
				int stepxtra = r.getWidth() / (steps + 1);
				
				// Only draw ticks if they are forced on, or there is > 5 pix between each and they're auto.	
				if (hasTickMarks == 1 || (hasTickMarks == 0 && stepxtra > 5))
				{
					// Draw extra tick marks at the front and end if we've been asked nicely.
					
					if (showFirst)
					{
						int firstTick = direction == 0 ? r.left : r.right;
						p.drawLine(firstTick, r.top, firstTick, r.bottom - 1);
					}
						
					if (showLast)
					{
						int lastTick = direction == 0 ? r.right : r.left;
						p.drawLine(lastTick, r.top, lastTick, r.bottom - 1);
					}
	
					// Draw the ticks.
					for (int i = 1; i < steps; i++)
					{
						int x;
						
						if (direction == 0)
							x = r.left + r.getWidth() * i / steps;
						else
							x = r.right - r.getWidth() * i / steps;
							
						p.drawLine(x, r.top, x, r.bottom - 1);
					}
				}
			}
		}
		
		// Now draw the thumb if we need it.
		if (data.getHasThumb() && bEnabled)
			drawThumb(p, sliderPos, r);
	}
	
  /////////////////////////
	// Static Methods
	/////////////////////////
	
	private final static void drawThumb(Pen p, int xPos, Rect r)
	{		
		//Center the thumb on the value's position on the slider bar.
		p.drawBitmap(
			xPos - mSliderThumb.getWidth() / 2, 
			r.top + (r.bottom - r.top - mSliderThumb.getHeight()) / 2,
			mSliderThumb);
	}
	
	private final void drawUncompressedSlider(Pen p)
	{
		Rect r = getBounds();
		
		drawCompressedSlider(p);
		
		// If there is any title or icon, the bar starts after it in the rightmost
		// getSliderPortionWidth pixels.
		if (calcTextIconWidth(mSliderData, mStyle) != 0)
			r.left += getWidth() - getSliderPortionWidth();

		// We need a shortened rectangle to reflect the size of the slider fill box.
		r.top += 2;
		r.bottom -= 2;
		r.left += 2;
		r.right -= 2;
		
		drawSlider(p, mStyle, mSliderData, r, false, isEnabled(), isFocused());
		
		RectCache.release(r);
	}
	
	/** 
	 * Handle the case when the pop-up gets entered.
	 * In here, we should create/show the sub-window.
	 */
	public void enterPopup()
	{
		// Create the sub-window if we don't already have one.
		if (mSliderWindow == null)
			mSliderWindow = new SliderWindow(this);
		// Make sure the window geometry is up-to-date.
		else
			mSliderWindow.setOwnSize();

		// Find the global loc of the window we'll be showing at.
		Point p = new Point();
		// The popup is anchored at the left edge and vertical middle of the control, in global
		// coordinates.
		p.h = 0;
		p.v = getHeight() / 2;
		localToGlobal(p);

		// Show the window!
		mSliderWindow.showAt(p);
	}
	
	/** 
	 * Handle the case when the pop-up gets exited.
	 * In here, we should hide the sub-window or it will be forever visible.
	 */
	public void exitPopup()
	{
		if (mSliderWindow != null)
			mSliderWindow.hide();
	}

	/**
	 *  Process widget-down events. Sliders of type 3 scroll on the scrolling
	 *  widgets and consume some others; one widget hides the popup window.
	 */
	public boolean eventWidgetDown(int inWhichWidget, Event event)
	{
    switch (inWhichWidget)
    {
			case EventType.DEVICE_NAVIGATION:
			case EventType.DEVICE_WHEEL_PAGE_DOWN:
			case EventType.DEVICE_ARROW_RIGHT:
			case EventType.DEVICE_ARROW_LEFT:  if (getSliderType() == 3) { scroll(getScrollAmount(event)); return true; }
			            break;

			// The popup is hidden, but false is returned so the widget still counts as not
			// handled.
			case EventType.DEVICE_BUTTON_JUMP:  if (mSliderWindow != null) mSliderWindow.hide(); return false;

			case EventType.DEVICE_ARROW_DOWN:
			case EventType.DEVICE_ARROW_UP:  if (getSliderType() == 3) return true;
			            break;
    }

    return super.eventWidgetDown(inWhichWidget, event);
	}
	
	public boolean eventWidgetUp(int inWhichWidget, Event event)
	{
    switch (inWhichWidget)
    {
			// Restores the saved value, then deliberately falls through to hide the window.
			case EventType.DEVICE_BUTTON_CANCEL:  restoreValue();
			            // fall through to hide the window
			case EventType.DEVICE_BUTTON_BACK:  if (mSliderWindow != null) mSliderWindow.hide(); return true;

			case EventType.DEVICE_WHEEL_PAGE_UP:  if (getSliderType() == 3) { scroll(getScrollAmount(event)); return true; }
			            break;

			case EventType.DEVICE_ARROW_DOWN:
			case EventType.DEVICE_ARROW_UP:  if (getSliderType() == 3) return true;
			            break;

			case EventType.DEVICE_WHEEL_BUTTON:  activateSlider(); return true;

			default  :  return super.eventWidgetUp(inWhichWidget, event);
    }

    return super.eventWidgetUp(inWhichWidget, event);
	}
	
	/**
	 * If we get activated with the Enter key, we want to bring up the popup
	 * window of the slider to set the value.
	 */
	public boolean eventKeyUp(char inKey, Event event)
	{
		if ('\r' == inKey)
		{
			activateSlider();
			return true;
		}
		else
			return super.eventKeyUp(inKey, event);
	}
	
	public Event getEvent()
	{
		// Puts the current value into the event data, as the class documentation describes.
		mEventData = mValue;
		return super.getEvent();
	}

	/////////////////////////
	// Protected methods
	/////////////////////////
	
	protected void onSetTitle(String title)
	{
		mSliderData.setTitle(title);
		setOwnSize();
	}

	public int getScrollAmount(Event event)
	{
		int scrollAmount = 0;
		boolean rightToLeft = getDirection() == 1;
		
		switch (event.what)
		{
			case EventType.DEVICE_NAVIGATION:
				// The signed scroll distance is in the second byte of the event data.
				scrollAmount = (byte) ((event.data >> 8) & 0x000000FF);
				
				// Here's where we take the indicator direction into account.
				if (rightToLeft)
					scrollAmount = -scrollAmount;
				break;
					
			case EventType.DEVICE_BUTTON_VOLUME_DOWN:
			case EventType.DEVICE_ARROW_RIGHT:
				// Direction 1 swaps the meaning of the forward and back keys.
				scrollAmount = rightToLeft ? -1 : 1;
				break;
					
			case EventType.DEVICE_BUTTON_VOLUME_UP:
			case EventType.DEVICE_ARROW_LEFT:
				scrollAmount = rightToLeft ? 1 : -1;
				break;
		
			case EventType.DEVICE_WHEEL_PAGE_DOWN:
				scrollAmount = -getPageSize(false);
				break;
				
			case EventType.DEVICE_WHEEL_PAGE_UP:
				scrollAmount = getPageSize(true);
				break;
		}
		// The direction is recorded before a modifier replaces the amount, so the sign is kept.
		boolean decrementing = scrollAmount < 0;
			
		// Modifiers extend the jump to the whole range or to a page.
			
		if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT))
		{
			// Jumping by the whole range always reaches an end of the range. The result is then
			// clamped by scroll.
			scrollAmount = getMaxValue() - getMinValue();
			if (decrementing)
				scrollAmount = -scrollAmount;
		}
		else if (event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON))
		{
			scrollAmount = getPageSize(!decrementing);
			if (decrementing)
				scrollAmount = -scrollAmount;
		}
		return scrollAmount;
	}
	
	protected void onStyleChanged(int attribute)
	{
		if (attribute == Style.LABEL_FONT)
			setOwnSize();	
	}
	
	static Bitmap mSliderThumb;
	SliderData mSliderData;
	SliderWindow mSliderWindow;

	private int mSavedValue;
	
	static final int CAP_WIDTH = 6;
	static final int PAD_BITMAP_STRING = 3;
	static final int PAD_BITMAP_HEIGHT = 7;
	static final int PAD_FONT_HEIGHT = 7;
	
	private static final int PAGE_SIZE = 10;

	/** Construct a new Slider without a title. */
	public Slider()
	{
		this((String) null);
	}
	
	/** Construct a new Slider with a value range and an initial value. */
	public Slider(int inMinValue, int inValue, int inMaxValue)
	{
		// Without a type, constructors make type 2 (combo) sliders.
		this((String) null, 2, inMinValue, inValue, inMaxValue);
	}

	/** Construct a new Slider with a type, a value range and an initial value. */
	public Slider(int type, int inMinValue, int inValue, int inMaxValue)
	{
		this((String) null, type, inMinValue, inValue, inMaxValue);
	}

	/** Construct a new combo Slider with a title. */
	public Slider(String title)
	{
		this(title, 2);
	}
	
	/** Construct a new Slider with a specified type and title. */
	public Slider(String title, int type)
	{
		this(title, type, 0, 0, 100);
	}
	
	/** Construct a new Slider with a title, a value range and an initial value. */
	public Slider(String title, int inMinValue, int inValue, int inMaxValue)
	{
		this(title, 2, inMinValue, inValue, inMaxValue);
	}
	
	/** Construct a new Slider with a title, a type, a value range and an initial value. */
	public Slider(String inTitle, int inType, int inMinValue, int inValue, int inMaxValue)
	{
		// The SliderData must exist before any setter runs. The type is set before size and value
		// so setSize knows whether the slider is a combo.
		mSliderData = new SliderData();
		// The static thumb bitmap is loaded again by every constructor.
		mSliderThumb = Bitmaps.get(-1912);
		setSliderType(inType);
		setMinValue(inMinValue);
		setMaxValue(inMaxValue);
		setValue(inValue);
		setTitle(inTitle);
		setOwnSize();
		setSliderPortionWidth(100);
		setPreferredDirection(1);
	}	
}
