/*
 * Stores all of a slider's settings in plain fields, plus one bit mask, mFlags, that packs eleven
 * on/off options. Each setter writes a field or sets and clears bits, and each getter reads them
 * back, some as small integer codes. Both constructors start from the default flags, an inner
 * frame size of 2 and an indicator margin of 3. The full constructor then applies the type, title,
 * range, value and description. getCurrentBitmap maps the current value within the min to max
 * range onto an entry of the bitmap array, and setBitmaps records the largest bitmap width and
 * height.
 */
package danger.ui;

/**
 * Holds the state of a slider: its range, value, title, labels, bitmaps and
 * drawing flags.
 */
class SliderData implements ISliderData {

    /**
     * Each flag is a distinct power of two, so options can be combined in mFlags with | and tested
     * with &.
     */
    private static final int FLAG_RIGHT_TO_LEFT = 1;
    private static final int FLAG_HAS_TICK_MARKS = 2;
    private static final int FLAG_TICK_MARKS_AUTO = 4;
    private static final int FLAG_HAS_THUMB = 8;
    private static final int FLAG_HAS_FRAME = 16;
    private static final int FLAG_HAS_INNER_FRAME = 32;
    private static final int FLAG_SHOW_FIRST_TICK = 64;
    private static final int FLAG_SHOW_LAST_TICK = 128;
    private static final int FLAG_JUSTIFY_TOP = 256;
    private static final int FLAG_JUSTIFY_BOTTOM = 512;
    private static final int FLAG_INDICATE_SINGLE_VALUE = 1024;
    
    /**
     * A new slider therefore starts with automatic tick marks, outer and inner frames, and the
     * last end tick shown. Right-to-left, thumb, first tick, both justification bits and
     * single-value indication start off.
     */
    private static final int DEFAULT_FLAGS = 
        FLAG_HAS_TICK_MARKS
        | FLAG_TICK_MARKS_AUTO
        | FLAG_HAS_FRAME
        | FLAG_HAS_INNER_FRAME
        | FLAG_SHOW_LAST_TICK;

    private static final int DEFAULT_INDICATOR_MARGIN = 3;

    private int			mValue;
    private int			mMinValue;
    private int 		mMaxValue;
    private String 		mTitle;
    private int			mType;
    private int 		mSliderPortionWidth; 	// in pixels
    private int			mTitleSpacing; 			// in pixels
    private int         mIndicatorMargin;
    private String      mDescription;
    private String      mLeftLabel;
    private String      mRightLabel;
    /**
     * Bit mask of the FLAG_ constants; only the set and get methods below change or read it.
     */
    private int         mFlags;
    private int         mInnerFrameSize;
    private Bitmap[]    mBitmaps;
    /**
     * Largest width and height over the current bitmaps, recomputed by setBitmaps; both stay 0
     * until it is called.
     */
    private int         mMaxBitmapWidth;
    private int         mMaxBitmapHeight;   // These vars will be = MAX(mBitmaps[i].getXX())

    /**
     * Set the title that's drawn to the left of this slider
     */
    public void setTitle(String inTitle) {
        mTitle = inTitle; 
    }

    /**
     * Set the value for this slider.
     *
     * @see ISliderData 
     */
    public void setValue(int inValue) {
        // Only negative values are raised to 0; the value is not compared against min or max here,
        // and getCurrentBitmap's index math assumes it lies between them.
        if (inValue < 0) {
            inValue = 0;
        }
        mValue = inValue;
    }

    public void setMinValue(int inMinValue) { 
        // Same rule as setValue: a negative minimum is stored as 0.
        if (inMinValue < 0) {
            inMinValue = 0;
        }
        mMinValue = inMinValue; 
    }

    public void setMaxValue(int inMaxValue) { 
        if (inMaxValue < 0) {
            inMaxValue = 0;
        }
        mMaxValue = inMaxValue; 
    }
    
    /**
     * @see ISliderData
     */
    public void setSliderPortionWidth(int inWidth) {
        mSliderPortionWidth = inWidth; 
    }

    /**
     * @see ISliderData
     */
    public void setSliderType(int inType) {
        mType = inType; 
    }

    public void setBitmaps(Bitmap[] inBitmaps) {
        mBitmaps = inBitmaps;
        
        // Generate our max image bounds
        Bitmap bmp;
        // Both maxima are reset first so a new, smaller set of bitmaps does not keep the sizes of
        // an earlier set.
        mMaxBitmapHeight = 0;
        mMaxBitmapWidth = 0;
            
        // The array and each entry must be non-null, since the loop reads the length and every
        // bitmap's size; for bitmaps of 10x8 and 12x6 the result is width 12, height 8.
        for (int i=0; i<mBitmaps.length; i++) {
            bmp = mBitmaps[i];
                
            if (bmp.getWidth() > mMaxBitmapWidth)
                mMaxBitmapWidth = bmp.getWidth();
                    
            if (bmp.getHeight() > mMaxBitmapHeight)
                mMaxBitmapHeight = bmp.getHeight();
        }
    }
        
    public void setDescription(String inText) {
        mDescription = inText;
    }

    public void setLabels(String leftLabel, String rightLabel) {
        mLeftLabel = leftLabel;
        mRightLabel = rightLabel;
    }


    public String getTitle() {
        return mTitle; 
    }
	
    public int getValue() {
        return mValue; 
    }
	
    public int getMinValue() {
        return mMinValue; 
    }
	
    public int getMaxValue() {
        return mMaxValue; 
    }

    public int getSliderPortionWidth() {
        return mSliderPortionWidth; 
    }
    
    public int getSliderType() {
        return mType; 
    }

    public Bitmap[] getBitmaps() {
        return mBitmaps;
    }

    /**
     * With two or more bitmaps, the first is used only at exactly the minimum and the last only at
     * exactly the maximum, and values in between are spread over the inner entries.
     */
    protected Bitmap getCurrentBitmap() { 
        Bitmap bitmap = null;

        if (mBitmaps != null) {
            int count = mBitmaps.length;

            if (count >= 2) {
                if (mValue == mMinValue) {
                    return mBitmaps[0];
                } else if (mValue == mMaxValue) {
                    return mBitmaps[count - 1];
                } else {
                    // The inner count-2 entries share the range by integer division: with 4
                    // bitmaps, min 0 and max 10, a value of 5 gives 5*2/11 = 0, so bitmap 1, and 9
                    // gives 18/11 = 1, so bitmap 2. The +1 in the divisor keeps the bucket below
                    // count-2 for any value under the maximum.
                    int bucket = (((mValue - mMinValue) * (count - 2)) / ((mMaxValue - mMinValue) + 1));
                    bitmap = mBitmaps[bucket + 1];
                }
            } else if (count == 1) {
                // With one bitmap the bucket is 0 for every value from min to max, because
                // (value-min) stays below (max-min+1).
                int bucket = (((mValue - mMinValue) * count) / ((mMaxValue - mMinValue) + 1));
                bitmap = mBitmaps[bucket];
            }
        }

        // Null when no bitmaps are set or the array is empty.
        return bitmap;
    }

    public int getMaxBitmapWidth() {
        return mMaxBitmapWidth;
    }

    public int getMaxBitmapHeight() {
        return mMaxBitmapHeight;
    }            

    public void setTitleSpacing(int inTitleSpacing) {
        mTitleSpacing = inTitleSpacing;
    }
        
    public int getTitleSpacing() {
        return mTitleSpacing; 
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLeftLabel() {
        return mLeftLabel;
    }

    public String getRightLabel() {
        return mRightLabel;
    }
 
    public void setDirection(int direction) {
        // Any nonzero direction sets right-to-left, and getDirection reads it back as 1, so only 0
        // and 1 round-trip.
        if (direction == 0)
            mFlags &= ~FLAG_RIGHT_TO_LEFT;
        else
            mFlags |= FLAG_RIGHT_TO_LEFT;
    }

    public int getDirection() {
        return ((mFlags & FLAG_RIGHT_TO_LEFT) == FLAG_RIGHT_TO_LEFT ? 1 : 0);
    }

    public void setHasTickMarks(int tickMarks) {
        // Auto is stored as both the has-ticks bit and the auto bit. Any code other than 0, 1 or 2
        // leaves mFlags untouched.
        switch (tickMarks) {
            case 0: // automatic tick marks
                mFlags |= FLAG_TICK_MARKS_AUTO;
                mFlags |= FLAG_HAS_TICK_MARKS;
                break;
            case 1: // tick marks on
                mFlags &= ~FLAG_TICK_MARKS_AUTO;
                mFlags |= FLAG_HAS_TICK_MARKS;
                break;
            case 2: // tick marks off
                mFlags &= ~FLAG_TICK_MARKS_AUTO;
                mFlags &= ~FLAG_HAS_TICK_MARKS;
                break;
        }
    }

    public int getHasTickMarks() {
        boolean haveTicks = (mFlags & FLAG_HAS_TICK_MARKS) == FLAG_HAS_TICK_MARKS;

        // A cleared has-ticks bit means off, whatever the auto bit holds; case 2 clears both
        // anyway.
        if (!haveTicks)
            return 2;
            
        boolean autoTicks = (mFlags & FLAG_TICK_MARKS_AUTO) == FLAG_TICK_MARKS_AUTO;

        if (autoTicks)
            return 0;

        return 1;
    }

    public void setHasFrame(boolean hasFrame) {
        if (hasFrame) 
            mFlags |= FLAG_HAS_FRAME;
        else
            mFlags &= ~FLAG_HAS_FRAME;
    }

    public boolean getHasFrame() {
        return (mFlags & FLAG_HAS_FRAME) == FLAG_HAS_FRAME;
    }

    public void setHasInnerFrame(boolean hasInnerFrame) {
        if (hasInnerFrame) 
            mFlags |= FLAG_HAS_INNER_FRAME;
        else
            mFlags &= ~FLAG_HAS_INNER_FRAME;
    }

    public boolean getHasInnerFrame() {
        return (mFlags & FLAG_HAS_INNER_FRAME) == FLAG_HAS_INNER_FRAME;
    }

    void setInnerFrameSize(int size) {
        mInnerFrameSize = size;
    }

    int getInnerFrameSize() {
        return mInnerFrameSize;
    }

    public void setHasThumb(boolean hasThumb) {
        if (hasThumb) 
            mFlags |= FLAG_HAS_THUMB;
        else
            mFlags &= ~FLAG_HAS_THUMB;
    }

    public boolean getHasThumb() {
        return (mFlags & FLAG_HAS_THUMB) == FLAG_HAS_THUMB;
    }

    public void setIndicatorMargin(int margin) {
        mIndicatorMargin = margin;    
    }

    public int getIndicatorMargin() {
        return mIndicatorMargin;    
    }

    public void setShowEndTicks(int showEndTicks) {
        // The code works as a two-bit mask (first tick = 1, last tick = 2, both = 3); values
        // outside 0..3 change nothing.
        switch (showEndTicks) {
            case 0: // none
                mFlags &= ~FLAG_SHOW_FIRST_TICK;
                mFlags &= ~FLAG_SHOW_LAST_TICK;
                break;
            case 1: // first only
                mFlags |= FLAG_SHOW_FIRST_TICK;
                mFlags &= ~FLAG_SHOW_LAST_TICK;
                break;
            case 2: // last only
                mFlags &= ~FLAG_SHOW_FIRST_TICK;
                mFlags |= FLAG_SHOW_LAST_TICK;
                break;
            case 3: // both
                mFlags |= FLAG_SHOW_FIRST_TICK;
                mFlags |= FLAG_SHOW_LAST_TICK;
                break;
        }
    }

    public int getShowEndTicks() {
        // Rebuilds the same code from the two bits: first alone 1, last alone 2, both 3, neither
        // 0.
        boolean showFirst = (mFlags & FLAG_SHOW_FIRST_TICK) == FLAG_SHOW_FIRST_TICK;
        boolean showLast = (mFlags & FLAG_SHOW_LAST_TICK) == FLAG_SHOW_LAST_TICK;

        if (showFirst) {
            if (showLast) {
                return 3;
            } else {
                return 1;
            }
        } else {
            if (showLast) {
                return 2;
            }
        }

        return 0;
    }

    public void setIndicatorJustification(int indicatorJustification) {
        // Clear both flags
        mFlags &= ~FLAG_JUSTIFY_TOP;
        mFlags &= ~FLAG_JUSTIFY_BOTTOM;
        
        // ... then set the one matching the requested justification (0 = top, 2 = bottom)
        if (indicatorJustification == 0) {
            // Any value other than 0 or 2 leaves both bits clear.
            mFlags |= FLAG_JUSTIFY_TOP;
        } else if (indicatorJustification == 2) {
            mFlags |= FLAG_JUSTIFY_BOTTOM;
        }
    }

    public int getIndicatorJustification() {
        // Top is tested first; with neither bit set the result is 1, which is what
        // setIndicatorJustification leaves for any value except 0 and 2.
        if ((mFlags & FLAG_JUSTIFY_TOP) == FLAG_JUSTIFY_TOP)
            return 0;
        else if ((mFlags & FLAG_JUSTIFY_BOTTOM) == FLAG_JUSTIFY_BOTTOM)
            return 2;
        else
            return 1;
    }

    public void setIndicateSingleValue(boolean indicateSingleValue) {
        if (indicateSingleValue)
            mFlags |= FLAG_INDICATE_SINGLE_VALUE;
        else
            mFlags &= ~FLAG_INDICATE_SINGLE_VALUE;
    }

    public boolean getIndicateSingleValue() {
        return (mFlags & FLAG_INDICATE_SINGLE_VALUE) == FLAG_INDICATE_SINGLE_VALUE;
    }

    /**
     * Sets the default size of the inner slider frame.
     */
    private final void initInnerFrameSize() {
        // Called from the no-argument constructor, which the full constructor chains to, so every
        // instance starts with an inner frame size of 2.
        mInnerFrameSize = 2;
    }    

    /**
     * Creates a slider with default values
     */
    SliderData() {
        initInnerFrameSize();
        // Assignment rather than OR replaces the whole mask, so only the default flags are set at
        // this point.
        mFlags = DEFAULT_FLAGS;
        mIndicatorMargin = DEFAULT_INDICATOR_MARGIN;
    }

    /**
     * Creates a slider with the specified values
     */
    SliderData(int type, String title, int min, int cur, int max, String desc) {
        // The defaults run first; the fields set below then override only the type, title, range,
        // value and description.
        this();
        
        mType = type;
        mTitle = title;
        // These go through the setters, so a negative min, max or current value is stored as 0;
        // the type and title are assigned directly.
        setMinValue(min);
        setMaxValue(max);
        setValue(cur);
        setDescription(desc);
    }
}
