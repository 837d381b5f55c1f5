/*
 * Shows a slider as a popup window that owns a Slider helper. The window forwards every
 * ISliderData call and input event to it, and passes the helper's mSliderData to Slider's static
 * drawing methods. setOwnSize derives the label width and window size from the slider's width, its
 * portion width and any description or end labels, rebuilding the text children each time. paint
 * uses that label width to split the window into a title area and a slider area. showAt places the
 * window by a point and keeps it on screen; while shown, the slider is forced to type 3 with a
 * thumb, and its earlier type and thumb setting are restored on hide.
 */
package danger.ui;

import danger.app.Event;
import danger.system.HardwareCapabilities;

public class SliderWindow extends Window implements ISliderData {
    /**
     * Height of the title-and-slider row; setOwnSize adds room below it for a description and
     * labels, and paint limits the row to it.
     */
    private static final int WINDOW_BASE_HEIGHT = 29;
	private static final int LEFT_MARGIN = 6;
	private static final int RIGHT_MARGIN = 6;
	private static final int TOP_MARGIN = 8;
	private static final int BOTTOM_MARGIN = 8;

    /**
     * Arrow size in pixels; paint also shrinks the slider area by ARROW_WIDTH at top and bottom to
     * leave room for the arrows.
     */
    private static final int ARROW_WIDTH = 7;          
    private static final int ARROW_HEIGHT = 4;         
 
    /**
     * Width of the title area on the left, computed by setOwnSize; paint and the left label both
     * begin the slider part at this x.
     */
    private int mLabelWidth;
    private Slider mSlider;        // The slider renders itself as a flat
                                   // title to the left and a thumb or ticks vertical
                                   // slider to the right.  We maintain a reference
                                   // to the object that does this here.

    // Input events are forwarded to the mSlider object:
    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        // The slider gets the event first, and the window repaints after any forwarded event.
        // Because || short-circuits, the superclass only sees the event when the slider did not
        // handle it.
        boolean handled = false;
        if (mSlider != null) {
            handled = mSlider.eventWidgetDown(inWhichWidget, event);
            invalidate();
        }
        return (handled || super.eventWidgetDown(inWhichWidget, event));
    }

    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        // Same order as eventWidgetDown: slider first, repaint, then the superclass only if
        // unhandled.
        boolean handled = false;
        if (mSlider != null) {
            handled = mSlider.eventWidgetUp(inWhichWidget, event);
            invalidate();
        }
        return (handled || super.eventWidgetUp(inWhichWidget, event));
    }        
    
    public boolean eventKeyUp(char inKey, Event event) {
       // Here the superclass runs first and only its result is returned; the slider's result is
       // ignored and no repaint is requested.
       boolean result = super.eventKeyUp(inKey, event);
       if (mSlider != null) {
           mSlider.eventKeyUp(inKey, event);
       }
       return result;
   }

    /**
     * @see ISliderData
     */
    public void setTitle(String inTitle) { 
        // These setters need mSlider, which the constructors assign. Apart from setDescription and
        // setLabels, they do not recompute the window size.
        mSlider.setTitle(inTitle); 
    }

    public void setValue(int inValue) { 
        mSlider.setValue(inValue); 
    }

    public void setMinValue(int inMinValue) { 
        mSlider.setMinValue(inMinValue); 
    }

    public void setMaxValue(int inMaxValue) { 
        mSlider.setMaxValue(inMaxValue); 
    }

    public void setSliderPortionWidth(int inWidth) { 
        mSlider.setSliderPortionWidth(inWidth); 
    }

    public void setSliderType(int inType) { 
        mSlider.setSliderType(inType); 
    }

    public void setBitmaps(Bitmap[] inBitmaps)
    {
        mSlider.setBitmaps(inBitmaps);
    }   

    public void setDescription(String text) {
        mSlider.setDescription(text);
        // A description adds a text box below the slider row, so the size and children are
        // rebuilt.
        setOwnSize();
    }

    public void setLabels(String leftLabel, String rightLabel) {
        mSlider.setLabels(leftLabel, rightLabel);
        setOwnSize();
    }

    public String getTitle() { 
        return mSlider.getTitle(); 
    }

    public int getValue() { 
        return mSlider.getValue(); 
    }

    public int getMinValue() { 
        return mSlider.getMinValue(); 
    }

    public int getMaxValue() { 
        return mSlider.getMaxValue(); 
    }

    public int getSliderPortionWidth() { 
        return mSlider.getSliderPortionWidth(); 
    }

    public int getSliderType() { 
        return mSlider.getSliderType(); 
    }

    public Bitmap[] getBitmaps() {
         return mSlider.getBitmaps(); 
    }

    public Bitmap getCurrentBitmap() { 
        return mSlider.getCurrentBitmap(); 
    }    
            
    public String getDescription() {
        return mSlider.getDescription();
    }

    public String getLeftLabel() { 
        return mSlider.getLeftLabel(); 
    }

    public String getRightLabel() {
        return mSlider.getRightLabel();
    }

    public void setDirection(int direction) {
        mSlider.setDirection(direction); 
    }

    public int getDirection() { 
        return mSlider.getDirection(); 
    }

    public void setHasTickMarks(int hasTickMarks) {
        mSlider.setHasTickMarks(hasTickMarks);
    }

    public int getHasTickMarks() {
        return mSlider.getHasTickMarks(); 
    }

    public void setShowEndTicks(int showEndTicks) {        
        mSlider.setShowEndTicks(showEndTicks);
    }

    public int getShowEndTicks() {
        return mSlider.getShowEndTicks();
    }

    public void setHasFrame(boolean hasFrame) {
        mSlider.setHasFrame(hasFrame);
    }

    public boolean getHasFrame() { 
        return mSlider.getHasFrame();
    }

    public void setHasInnerFrame(boolean hasInnerFrame) {
        mSlider.setHasInnerFrame(hasInnerFrame);
    }

    public boolean getHasInnerFrame() {
        return mSlider.getHasInnerFrame();
    }

    public void setHasThumb(boolean hasThumb) {
        mSlider.setHasThumb(hasThumb);
    }

    public boolean getHasThumb() {
        return mSlider.getHasThumb();
    }

    public void setIndicatorMargin(int indicatorMargin) {
        mSlider.setIndicatorMargin(indicatorMargin);
    }

    public int getIndicatorMargin() {
        return mSlider.getIndicatorMargin();
    }

    public void setIndicatorJustification(int indicatorJustification) {
        mSlider.setIndicatorJustification(indicatorJustification);
    }
    
    public int getIndicatorJustification() {
        return mSlider.getIndicatorJustification();
    }

    public void setIndicateSingleValue(boolean indicateSingleValue) {
        mSlider.setIndicateSingleValue(indicateSingleValue);
    }

    public boolean getIndicateSingleValue() {
        return mSlider.getIndicateSingleValue();
    }

    protected void setOwnSize() {

        // Start from the single row; extra height is added only when text children are created.
        int height = WINDOW_BASE_HEIGHT;
        int width;

        if (mSlider != null)
        {
            // For types other than 1, the label width is the part of the slider's width beyond the
            // slider portion, or just the left margin when calcTextIconWidth returns 0. For
            // example, a slider 150 wide with a portion of 100 gives a label width of 50 and a
            // window width of 50 + 100 + 6 = 156.
            if (getSliderType() != 1)
            {
                int textIconWidth = Slider.calcTextIconWidth(mSlider.mSliderData, mStyle);
                int sliderPortionWidth = getSliderPortionWidth();
                
                int boundsSize = mSlider.getWidth();
                
                if (textIconWidth == 0)
                    mLabelWidth = LEFT_MARGIN;
                else if (boundsSize > sliderPortionWidth)
                    mLabelWidth = boundsSize - sliderPortionWidth;
                else
                    mLabelWidth = mSlider.getWidth();
            }
            else
            { // getSliderType() == 1
                // Type 1 takes the slider width less 2 as the label width.
                mLabelWidth = mSlider.getWidth() - 2;
            }

            width = mLabelWidth + getSliderPortionWidth() + RIGHT_MARGIN;
        }
        else
        {
            mLabelWidth = LEFT_MARGIN + Slider.calcTextIconWidth(mSlider.mSliderData, mStyle);
            width = mLabelWidth + getSliderPortionWidth() + RIGHT_MARGIN;
        }

        String desc = getDescription();
        String leftLabel = getLeftLabel();
        String rightLabel = getRightLabel();

        if (desc != null || leftLabel != null || rightLabel != null) {     
            // Children are cleared first, so repeated calls, such as setDescription followed by
            // setLabels, do not stack duplicate text.
            removeAllChildren();

            int offset = 0;
            if (desc != null) {
                StaticTextBox stb = new StaticTextBox();
                stb.setLeft(5);
                // The description box spans the window with a 5-pixel inset on each side and sits
                // just under the slider row. Auto-resize lets it grow to fit the text, and its
                // height plus 5 becomes the extra window height.
                stb.setWidth(width - 10);
                stb.setTop(WINDOW_BASE_HEIGHT);
                stb.setText(desc);
                stb.setHasBorder(false);
                stb.setAutoResize(true);
                addChild(stb);
                stb.show();
                offset = stb.getHeight() + 5;
            }

            if (leftLabel != null) {
                StaticText st = new StaticText();
                st.setText(leftLabel, 16);
                // The left label lines up with the start of the slider area and sits 5 pixels up
                // into the slider row.
                st.setLeft(mLabelWidth);
                st.setTop(WINDOW_BASE_HEIGHT - 5);

                addChild(st);
                st.show();

                int thisHeight = st.getHeight();
                // The labels share one line, so the extra height is the largest of the label
                // heights and the description offset, not their sum. With a description offset of
                // 30 and labels 16 high, the height becomes 29 + 30 = 59.
                if (thisHeight > offset)
                    offset = thisHeight;
            }

            if (rightLabel != null) {
                StaticText st = new StaticText();
                st.setText(rightLabel, 16);
                st.setTop(WINDOW_BASE_HEIGHT - 5);
                // Right-aligned to the same right margin that the window width includes.
                st.setRight(width - RIGHT_MARGIN);
                addChild(st);
                st.show();

                int thisHeight = st.getHeight();
                if (thisHeight > offset)
                    offset = thisHeight;
            }                        

            height += offset;
        }
        setSize(width,height);
    }
	
    /**
     * One time initialisation
     */
    private final void init() {
        autoHideIfIdle(true);
        setPreferredDirection(1);
    }

    /**
     * Show this slider window at p.  p should be the "center point"
     * of the menu item that this slider is being shown for, so the window
     * is centered right on top of it.
     */
    public void showAt(Point p) {
        
        final int height = getHeight();  
        final int width = getWidth();
        
        int x = p.h;
        // x starts at the point itself while y is centred on it; for a window 59 high at v = 100,
        // the top is 100 - 29 = 71 by integer division.
        int y = p.v - height / 2;

        // When the title and icon are narrower than the left margin, the window moves left by that
        // margin.
        if (Slider.calcTextIconWidth(mSlider.mSliderData, mStyle) < LEFT_MARGIN) {
            x -= LEFT_MARGIN;
        }                                

        setPosition(x,y);

        final int screenWidth = Screen.getWidth();  
        final int screenHeight = Screen.getHeight();

        // Clamp to the screen: a 156-wide window at x = 100 on a 240-wide screen ends at x = 84.
        if (x < 0)
            x = 0;
        else if (x + width > screenWidth)
            x = screenWidth - width;

        if (y < 0)
            y = 0;
        else if (y + height > screenHeight)
            y = screenHeight - height;

        // Reposition with the clamped coordinates before showing.
        setPosition(x,y);
        show();
    }

    /**
     * Draws this object
     */
    public void paint(Pen p) {


        // Most of the rendering is delegated to the Slider helper methods.
        Rect r = getBounds();

        // Draw the border
        drawFrame(p);

        // Their padding, my padding
        r.right--;
        // Shrink by one pixel on the right and bottom, then by one on every side below, so drawing
        // stays inside the frame drawn by drawFrame.
        r.bottom--;

        // Now draw our actual slide thing
        // left, top, and bottom are already defined
        r.left++;
        r.bottom -= 0;
        r.top++;
        r.right--;

        // Draw the slider and the title to its left
        // height should be the base height, since we don't want to mess with drawing a 
        // string twice the height of the window
        r.bottom = r.top + WINDOW_BASE_HEIGHT - 3;
        // The full right edge is kept, because r is narrowed to the title area first and then
        // widened again for the slider.
        final int oldRight = r.right;

        // The title area runs from the left edge for mLabelWidth pixels, matching what setOwnSize
        // computed.
        r.right = r.left + mLabelWidth;
        
        Slider.drawTitleAndIcon(p, mStyle, mSlider.mSliderData, r, true, false);

        r.right = oldRight;
        // The slider area starts one pixel before the end of the title area and stops at the right
        // margin, then loses ARROW_WIDTH at top and bottom for the arrows.
        r.left = r.left + mLabelWidth - 1;
        r.right = (oldRight - RIGHT_MARGIN) + 1;
        r.top += ARROW_WIDTH;
        r.bottom -= ARROW_WIDTH;
        p.setSize(1,1);
        
        // The two arrows are drawn only when the hardware reports capability 6: one below the
        // slider's left end and one above its right end.
        if (HardwareCapabilities.hasFeature(6)) {
            Style.drawArrow(p, mStyle, r.left, r.bottom + 1, ARROW_WIDTH, ARROW_HEIGHT, false, 1);
            Style.drawArrow(p, mStyle, r.right - ARROW_WIDTH, r.top - ARROW_HEIGHT - 1, ARROW_WIDTH, ARROW_HEIGHT, false, 0);
        }
        
        Slider.drawSlider(p, mStyle, mSlider.mSliderData, r, true, true, false);
        
        // r is handed back to RectCache here and must not be used after this call.
        RectCache.release(r);

        // Finally, let any children draw
        paintChildren(p);    
    }

    /**
     *  Draws the border around this slider
     */
    protected void drawFrame(Pen p) {

        // The frame is three passes over one rectangle: a 2-pixel rounded border in the shadow
        // color, a background fill inside it, then a second rounded line in the frame color.
        Rect r = getBounds();
        p.setSize(2, 2);

        r.inset(1,1);

        // Outer border for our popup window
        p.setColor(mStyle.getColor(Style.WINDOW_SHADOW_COLOR));
        p.drawRoundRect(r, 3, 3);

        // Background fill
        r.translate(-1, -1);
        // Shift back up and left, then inset, so the fill lies inside the outer border.
        r.left += 1;
        r.top += 1;
        r.inset(1,1);
        p.setColor(mStyle.getBackgroundColor(false));
        p.fillRect(r);
        
        // Inner line
        r.inset(-2,-2);
        // After growing by 2 and trimming right and bottom by 1, the second line runs two pixels
        // outside the fill on the top and left and one pixel outside on the right and bottom.
        r.right--;
        r.bottom--;
        p.setColor(mStyle.getColor(Style.WINDOW_SHADOW_FRAME_COLOR));
        p.drawRoundRect(r, 3, 3);

        RectCache.release(r);
    }

    /**
     * Creates a slider window with the given title and a zero range.
     */
    public SliderWindow(String title) {
        // Zero range: min, current value and max are all 0.
        this(title, 0, 0, 0);
    }

    /**
     * Creates a slider window with the given title, range and current value.
     */
    public SliderWindow(String title, int min, int cur, int max) {
        // The window builds its own slider of type 3, links it back to this window and gives it a
        // 100-pixel portion width before sizing, since setOwnSize reads that width.
        mSlider = new Slider(title, 3, min, cur, max);
        mSlider.setSliderWindow(this);
        setSliderPortionWidth(100);
        init();
        setOwnSize();
    }

    public SliderWindow(Slider inSlider) {
        // This constructor calls neither setSliderWindow nor setSliderPortionWidth; it keeps the
        // given slider's own settings.
        mSlider = inSlider;
        init();
        setOwnSize();
    }

    // Hide the slider specific variables we don't want the user to access
    private int mOriginalSliderType;          // The type this slider began as
    private boolean mOriginalHasThumb;        // Whether this began with a thumb

    /**
     * Restores the slider's original type and thumb setting.
     * @see Window#onHide
     */
    protected void onHide() {
        // Relies on onShow having saved these values; before the first show they hold 0 and false.
        mSlider.setSliderType(mOriginalSliderType);
        mSlider.setHasThumb(mOriginalHasThumb);
    }

    protected void onShow() {
        // Remember the state of this slider so we can undo it later
        mOriginalSliderType = mSlider.getSliderType();
        // While shown, the slider always uses type 3 with a thumb, whatever it was set to; onHide
        // puts the saved values back.
        mSlider.setSliderType(3);

        mOriginalHasThumb = mSlider.getHasThumb();
        mSlider.setHasThumb(true);
    }

}
