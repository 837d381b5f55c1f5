package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.text.span.CharacterSpan;
import danger.util.LineBreaker;
import danger.util.StringUtils;

/************************************
 * CheckBox class
 *
 ***********************************/

/** There are two kinds of check box created in here. One is within a check box
 * group with a fixed width, and one is within a container where the size is
 * fixed, and width is the max available.
 */
public class CheckBox extends Control {
    public static final int MAX_BITMAP_SIZE = 16;
    static final int LEFT_MARGIN = 2;
    private static final int TEXT_GAP = 1;
    private static final int BOTTOM_MARGIN = 1;
    private static final int TOP_MARGIN = 0;
    private static final int RIGHT_MARGIN = 4;
    private static final int SELECTION_ARC_SIZE = 3;
    private static final int BITMAP_TITLE_PADDING = 2;

    private Bitmap mBitmap;
    private boolean mInvertOnHighlight;
    private int mBitmapX;
    private int mBitmapY;
    private int mTextX;
    private int mTextY;
    private boolean mMultiline;
    private StaticTextBox mDescription;
    private int mDescriptionFillToRight = -1;
    /** The part of the box's height that its own description takes. */
    private int mDescriptionHeight;
    private boolean mLayingOutDescription;

    /** Checks whether the whole thing will fit within the Rect without 
     * scrolling.
     * @param r Rect of the parent that bounds us.
     * @return True if we can be seen in the parent view without scrolling.
     */
    public boolean willFocusWithin(Rect r) {
        // Only the left edge is tested against the right side, so a box that starts inside but
        // runs past it still counts as fitting. The vertical extent must fit fully. Anything else
        // is left to the superclass.
        if ((mTop >= r.top) && (mTop + mHeight <= r.bottom) &&
            (mLeft >= r.left) && (mLeft < r.right)) {
            return true;
        }
        return super.willFocusWithin(r);
    }

    public void setLabelFont(Font enabledFont, Font disabledFont) {
	setLabelFont(enabledFont, disabledFont, true);
    }

    public void setLabelFont(Font enabledFont, Font disabledFont, boolean inResize) {
	super.setLabelFont(enabledFont, disabledFont);
	if (inResize) calcSize();
    }

    public void setBitmap(Bitmap inBitmap) {
        setBitmap(inBitmap, true);
    }

    public void setBitmap(Bitmap inBitmap, boolean inResize) {
        if (inBitmap != null && 
            (inBitmap.getWidth() > MAX_BITMAP_SIZE || 
             inBitmap.getHeight() > MAX_BITMAP_SIZE)) {
            // A bitmap over MAX_BITMAP_SIZE in either dimension is scaled to 16 by 16. Smaller
            // ones are kept as given, and null removes the bitmap.
            mBitmap = inBitmap.scaleTo(MAX_BITMAP_SIZE, MAX_BITMAP_SIZE);
        } 
        else {
            mBitmap = inBitmap;
        }
        if (inResize) {
            calcSize();
        }
    }

    /** @param invertOnHighlight If set to true and the bitmap is grayscale, 
     *  then the bitmap will draw inverted when the CheckBox is highlighted.
     */
    public void setBitmapInvertOnHighlight(boolean invertOnHighlight) {
        mInvertOnHighlight = invertOnHighlight;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void calcSize() {
	// Heights are taken before and after resizing so the parent can shift the views that follow by
	// the difference.
	int oldHeight = getHeight();
        resize(0);
	int newHeight = getHeight();
        Container parent = getParentContainer();
	if (parent != null) {
	    parent.reflowChildren(this,  newHeight - oldHeight);
	}
    }

/** If the width is 0, we fill it out based on the string. If it
 * has a width, then we set it, and calculate the rest. */
    void resize(final int inWidth) {
        resize(inWidth, 12, mStyle.getLabelFont(true));        
    }

    final void resize(final int inWidth, int inBoxWidth, Font font) {
        if (inWidth == 0) {
            // The check box occupies LEFT_MARGIN plus 12 pixels. One more pixel of gap is added
            // only when a title or bitmap follows, which gives 2 + 12 + 1 = 15.
            int width = LEFT_MARGIN;
            width += 12;

            CharSequence title = getTitleSequence();
            if (title.length() != 0 || mBitmap != null) {
                width++;
            }
        
            final int line_height = font.getAscent() + font.getDescent();
            int bitmapHeight = 0;
            if (mBitmap != null) {
                // With a 16 pixel bitmap and a title, the text starts at 15 + 16 +
                // BITMAP_TITLE_PADDING = 33.
                mBitmapX = width;
                width += mBitmap.getWidth();
                if (title.length() != 0) {
                    width += BITMAP_TITLE_PADDING;
                }
                else {
                    width += RIGHT_MARGIN;
                }
                bitmapHeight = mBitmap.getHeight();
                // The bitmap is centered in one line, for example (12 - 8) / 2 = 2. A bitmap
                // taller than the line is pinned to the top instead.
                if (line_height < bitmapHeight) {
                    /* Handle larger bitmap */
                    mBitmapY = 0;
                }
                else {
                    mBitmapY = (line_height - bitmapHeight)/2;
                }
            }
            mTextX = width;

            int height;
            if (mMultiline) {
                // Multiline keeps the current width and only computes height. Both fonts are
                // measured and the larger line count is used, so the height fits whichever font is
                // drawn.
                width = getWidth();
                int availWidth = width - mTextX - RIGHT_MARGIN;
                int lines_disabled = countLines(title, mStyle.getLabelFont(false), availWidth);
                int lines_enabled = countLines(title, mStyle.getLabelFont(true), availWidth);
                if (lines_disabled > lines_enabled) {
                    height = line_height * lines_disabled;
                }
                else {
                    height = line_height * lines_enabled;
                }
            }
            else {
                // With no title, neither text width nor RIGHT_MARGIN is added here.
                if (title.length() != 0) {
                    // don't add in the gap if we have no title
                    width += CharacterSpan.Series.getWidth(font, title);
                    width += RIGHT_MARGIN;
                }
                height = line_height;
            }

            // mTextY is the baseline of the first text line.
            mTextY = font.getAscent() + TOP_MARGIN;

            // Make sure the bitmap height is included
            if (height < bitmapHeight) {
                height = bitmapHeight;
            }
            // For example, a 12 pixel line with a 16 pixel bitmap gives 16 + TOP_MARGIN +
            // BOTTOM_MARGIN = 17.
            height += TOP_MARGIN + BOTTOM_MARGIN;
            // The height measured is the label's; a held description is added back on top.
            mDescriptionHeight = 0;
            setSize(width, height);
        }
        else {
            // A nonzero width sets only the width. Height and the text and bitmap positions keep
            // the values from the last measuring pass.
            setWidth(inWidth);
        }
    }

    /**
     * The height of one line of the label with the top and bottom margins,
     * which is the height of a single-line box that has no taller bitmap.
     */
    final int getOneLineHeight() {
        Font f = getLabelFont();
        return f.getAscent() + f.getDescent() + TOP_MARGIN + BOTTOM_MARGIN;
    }

    private static final int countLines(CharSequence s, Font f, int w) {
        return LineBreaker.countLines(s, f, w);
    }

    protected void onEnabledStateChanged() {
        calcSize();
    }

    protected void onSetTitle(String s) {
        calcSize();
    }

    /** If the CheckBox is made to be multi-line, it is treated like a
     * paragraph.
     * The height of the view is based on the string breaking into the 
     * content width of the CheckBox.
     * @param b If true, the CheckBox does multi-line display of the title.
     */
    public void setMultiline(boolean b) {
        mMultiline = b;
        resize(0);
    }

    /** Indicates whether the CheckBox is set to draw the title in multiple
     * lines if it is too long to fit in the width of the control.
     * @return True if it draws in multiple lines.
     */
    public boolean isMultiline() { return mMultiline; }

/** Make sure we validate the value here in case of a user error.
 */
    public void setValue(int inValue) {
        // Values are kept to 0 or 1 because boxSelected toggles with XOR. A stored 2 would flip to
        // 3 and never read as unchecked.
        if (inValue == 0) super.setValue(0);
        else super.setValue(1);
    }

    public void paint(Pen pen) {
        drawBackground(pen);
        Style.drawCheckBox(pen, mStyle, LEFT_MARGIN, 0,
            isEnabled(), isFocused(), mValue != 0);
        drawBitmapAndTitle(pen);
        // a description the box holds
        paintChildren(pen);
    }

    final void drawBackground(Pen pen) {
        // A focused box is always highlighted, even when it is transparent.
        if (isFocused() || !isTransparent()) {
            pen.setColor(mStyle.getBackgroundColor(isEnabled(),isFocused()));
            pen.fillRoundRect(0, 0, getWidth(), getHeight(), 
                  SELECTION_ARC_SIZE, SELECTION_ARC_SIZE);
        }
    }

    final void drawBitmapAndTitle(Pen pen) {
        if (mBitmap != null) {
            pen.drawBitmap(mBitmapX, mBitmapY, mBitmap, 
                bitmapShouldInvert(mBitmap));
        }

        pen.setColor(mStyle.getLabelColor(isEnabled(),isFocused()));
        Font f = getLabelFont();
        pen.setFont(f);
        CharSequence s = getTitleSequence();

        // The bitmap above is still drawn when there is no title.
        if (s.length() == 0) return;

        // This is the same width resize uses for counting lines, so the drawn lines match the
        // measured height.
        int w = getWidth() - mTextX - RIGHT_MARGIN;
        if (mMultiline) {
            CharSequence[] lines = LineBreaker.breakSequence(s, f, w);
            int y = mTextY;
            for (int index = 0, numLines = lines.length; index < numLines; index++) {
                CharacterSpan.Series.drawText(pen, mTextX, y, lines[index]);
                y += f.getAscent() + f.getDescent();
            }
            mNeedsToolTip = false;
        }
        else {
            CharSequence text = StringUtils.truncateSequence(s, w, f, 2);
            // A truncated title needs the tooltip to show the full text.
            mNeedsToolTip = !s.equals(text);
            CharacterSpan.Series.drawText(pen, mTextX, mTextY, text);
        }

        // An explicit tooltip is also shown while the box is enabled and focused.
        mNeedsToolTip |= isEnabled() && isFocused() && hasToolTip();
    }

    // Baseline of the title text.
    public int getBaseline(){
        return mTextY;
    }

    public boolean eventKeyUp(char inKey, Event inEvent) {
        switch (inKey) {
        case '\r':
            boxSelected();
            return true;
        }
        return false;
    }

    public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
        switch (inWhichWidget) {
        case EventType.DEVICE_WHEEL_BUTTON:
            boxSelected();
            return true;
        }
        return false;
    }

    void boxSelected() {
        // This toggles between 0 and 1, relying on setValue's normalizing.
        mValue ^= 1;
        onValueChanged();
        sendEvent();
        invalidate();
    }

    private final boolean bitmapShouldInvert(Bitmap bitmap) {
       return (bitmap != null && mInvertOnHighlight &&
               isEnabled() && isFocused() && bitmap.isGrayscale());
    }

    public void showToolTip() {
        if (mNeedsToolTip) {
            // The tooltip is anchored at the start of the text, just below the bottom edge.
            ToolTipWindow.showToolTip(getToolTip(), localToGlobalH(mTextX),
                                      localToGlobalV(getHeight()), mMaxToolTipLines, getWindow());
        }
    }

    // DESCRIPTION

    /**
     * Sets a description: a text shown under the box's label, starting where
     * the label starts; null removes it. A box on its own puts the description
     * in its parent, just below itself; a box in a {@link CheckBoxGroup} holds
     * it and grows to include it, so the group's boxes stay its only children.
     */
    public void setDescriptionText(CharSequence inText) {
        if (inText == null) {
            detachDescription();
            mDescription = null;
            mDescriptionHeight = 0;
            resize(0);
            return;
        }
        if (mDescription == null) {
            mDescription = new StaticTextBox();
            mDescription.setAcceptFocus(false);
            mDescription.setTransparent(true);
        }
        mDescription.setText(inText);
        layoutDescription();
    }

    /**
     * Makes the description reach to inGap pixels from the right edge of
     * the box's parent, rather than to the box's own right edge; a negative
     * gap goes back to the box's edge.
     */
    public void setDescriptionFillToRight(int inGap) {
        mDescriptionFillToRight = inGap;
        layoutDescription();
    }

    /** The description's view, or null when there is none. */
    public StaticTextBox getDescription() {
        return mDescription;
    }

    /** The height of the box and of a description placed below it. */
    final int getHeightWithDescription() {
        if (mDescription == null || mDescription.getParent() == this) {
            return getHeight();
        }
        return getHeight() + mDescription.getHeight();
    }

    public void onAddedToParent() {
        super.onAddedToParent();
        layoutDescription();
    }

    public void onRemovedFromParent() {
        if (mDescription != null && mDescription.getParent() != this) {
            detachDescription();
        }
        super.onRemovedFromParent();
    }

    protected void onPositionChanged(int oldLeft, int oldTop) {
        super.onPositionChanged(oldLeft, oldTop);
        layoutDescription();
    }

    protected void onSizeChanged(int oldWidth, int oldHeight) {
        super.onSizeChanged(oldWidth, oldHeight);
        layoutDescription();
    }

    /**
     * Puts the description under the label, in the right container and as
     * wide as asked; a box holding its description takes the description's
     * height as well.
     */
    private final void layoutDescription() {
        if (mDescription == null || mLayingOutDescription) {
            return;
        }
        mLayingOutDescription = true;
        try {
            Container parent = getParentContainer();
            boolean inside = parent instanceof CheckBoxGroup;
            Container holder = inside ? this : parent;
            if (mDescription.getParent() != holder) {
                detachDescription();
                if (holder != null) {
                    holder.addChild(mDescription);
                    mDescription.show();
                }
            }
            int width = getWidth() - mTextX - RIGHT_MARGIN;
            if (mDescriptionFillToRight >= 0 && parent != null) {
                width = parent.getWidth() - mDescriptionFillToRight - (getLeft() + mTextX);
            }
            mDescription.setWidth(Math.max(0, width));
            mDescription.setAutoResize(true);
            int labelHeight = getHeight() - mDescriptionHeight;
            if (inside) {
                mDescription.setPosition(mTextX, labelHeight);
                mDescriptionHeight = mDescription.getHeight();
            } else {
                mDescription.setPosition(getLeft() + mTextX, getTop() + labelHeight);
                mDescriptionHeight = 0;
            }
            setHeight(labelHeight + mDescriptionHeight);
        } finally {
            mLayingOutDescription = false;
        }
    }

    private final void detachDescription() {
        if (mDescription != null && mDescription.getParent() != null) {
            mDescription.getParentContainer().removeChild(mDescription);
        }
    }

/****************************
 * Private Methods
 ****************************/

    private final void initDefaults() { 
        mMultiline = false;
    }

    public CheckBox() {
        // The cast selects the CharSequence constructor, giving a box with no title.
        this((CharSequence) null);
    }

    public CheckBox(String inTitle) {
        this((CharSequence) inTitle);
    }

    public CheckBox(CharSequence inTitle) {
        super(inTitle);
        initDefaults();
        // This sizes the box to its title right away.
        resize(0);
    }
}
