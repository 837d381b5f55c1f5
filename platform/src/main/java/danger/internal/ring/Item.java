package danger.internal.ring;

import danger.internal.theme.Theme;
import danger.internal.theme.ThemeManager;
import danger.text.span.CharacterSpan;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.RecordingPen;
import danger.ui.Rect;
import danger.ui.Style;
import danger.util.LineBreaker;
import danger.util.StringUtils;

/**
 * Base of every ring entry. It holds the ring backgrounds, icons and preview title; the
 * backgrounds are refreshed from the current theme.
 */
public abstract class Item {

    //
    // Class methods, constants, etc.
    //

    private static final int RING_COLORS[] = { Style.CHOOSER_RING_DARK_COLOR, Style.CHOOSER_RING_MEDIUM_COLOR, Style.CHOOSER_RING_LIGHT_COLOR, Style.CHOOSER_RING_LIGHT_COLOR, Style.CHOOSER_RING_LIGHT_COLOR, Style.CHOOSER_RING_LIGHT_COLOR, Style.CHOOSER_RING_LIGHT_COLOR };

    //
    // Public API:
    //
    
    public RecordingPen.Record getPreviewRecord(Style style) { return null; }
    public CharSequence getFolderLabel() { return getPreviewTitle(); }
    
    
    public void paint(Pen pen, Style style, Rect r, int numAwayFromCurrent,
                      boolean isSelected, boolean isLargeRing, boolean isReorderItem) {
        Bitmap ovalFill = null;

        // Solid-ring themes skip every bitmap and always use the filled-oval fallback.
        if (!mDrawSolidRings) {
            Bitmap reorderFill = getReorderRingBitmap();
            // While reordering, the reorder bitmap wins when the theme supplies one. Otherwise the
            // ring size picks the small or large oval.
            if (isReorderItem && (reorderFill != null)) {
                ovalFill = reorderFill;
            }
            else {
                ovalFill = 
                    (isLargeRing ? getLargeRingBitmap() : getSmallRingBitmap());
            }
        }
        
        if (ovalFill != null) {
            pen.drawBitmap(r.left, r.top, ovalFill);
        }
        else {
            if (isSelected) {
                pen.setColor(style.getColor(Style.CHOOSER_SELECTED_RING_COLOR));
                pen.fillOval(r);
            }
            else {
                // numAwayFromCurrent must be 0 to 6 here. RING_COLORS has seven entries, and any
                // other index throws.
                pen.setColor(style.getColor(RING_COLORS[numAwayFromCurrent]));
                pen.fillOval(r);
            }
        }
    }
    
    
    /**
     * Draws the title for the item.
     *
     * @param x The x position (left coordinate) at which to begin drawing.
     * @param y Ignored; the title always starts at 16.
     * @param dest The pen to draw into.
     * @param style A style, for holding the label color selection
     * @return The y position below the drawn title, or 16 if there is no title.
     */
    protected int drawTitle(int x, int y, Pen dest, Style style) {
        CharSequence text = getPreviewTitle();
        // A null or empty title draws nothing and reports 16, the same start y a drawn title uses.
        if ((text == null) || text.equals("")) return 16;
        
        x += 2;
        
        y = 16;
        
        dest.setFont(mTitleFont);
        
        dest.setColor(style.getLabelColor(true, false));
        
        // Break the title:
        LineBreaker lb = new LineBreaker(text, mTitleFont, 146);
        int pos = 0;
        int next;
        while (pos < text.length()) {
            // Each break must lie past pos, or this loop never ends. A two-line title with an
            // ascent of 12 returns 16 + 24 = 40.
            next = lb.nextLineBreak(pos);
            CharacterSpan.Series.drawText(dest, x, y, text, pos, next - pos); 
            y += mTitleFont.getAscent();
            pos = next;
        }
        
        return y;
    }

    // Get the oval background picture:
    public Bitmap getSmallRingBitmap() {
        return mSmallRingBitmap;
    }

    public Bitmap getLargeRingBitmap() {
        return mLargeRingBitmap;
    }

    public Bitmap getReorderRingBitmap() {
        return mReorderRingBitmap;
    }

    // Set the pointer to the background:
    public void setSmallRingBitmap(Bitmap bitmap) {
        mSmallRingBitmap = bitmap;
    }

    public void setLargeRingBitmap(Bitmap bitmap) {
        mLargeRingBitmap = bitmap;
    }

    public void setReorderRingBitmap(Bitmap bitmap) {
        mReorderRingBitmap = bitmap;
    }

    public void setTitleFont(Font font) { mTitleFont = font; }
    
    public void setDrawSolidRings(boolean solid) { mDrawSolidRings = solid; }

    // Get the item's icons:
    public Bitmap getSmallIcon() {
        return mSmallIcon;
    }

    public Bitmap getLargeIcon() {
        return mLargeIcon;
    }

    // Set the item's icons:
    public void setSmallIcon(Bitmap bitmap) {
        mSmallIcon = bitmap;
    }

    public void setLargeIcon(Bitmap bitmap) {
        mLargeIcon = bitmap;
    }

    public CharSequence getPreviewTitle() { return mPreviewTitle; }

    public void setPreviewTitle(CharSequence title) {
        mPreviewTitle = StringUtils.stringOrSpannedString(title);
    }

    /**
     * Uses instanceof, so subclasses of FolderItem and EmptyItem also count.
     */
    public boolean isFolder() { return this instanceof FolderItem; } 
    public boolean isEmpty() { return this instanceof EmptyItem; }
    
    public void setTheme(Theme theme) {
        setThemeInternal(theme);
        
        // Subclass override
        onThemeChanged();
    } 
    
    protected void setThemeInternal(Theme theme) {
        // theme must not be null, because it is read right away.
        mTheme = theme;
        
        Bitmap bm;
        // A bitmap missing from the theme leaves the previous one in place. A missing solid-oval
        // flag means false.
        bm = mTheme.getBitmap("ring-item-oval-small");
        if (bm != null) { setSmallRingBitmap(bm); }
        
        bm = mTheme.getBitmap("ring-item-oval-large");
        if (bm != null) { setLargeRingBitmap(bm); }
        
        bm = mTheme.getBitmap("ring-item-oval-reorder");
        if (bm != null) { setReorderRingBitmap(bm); }
        
        boolean solid = mTheme.hasValue("ring-draw-solid-ovals") ? 
            mTheme.getBoolean("ring-draw-solid-ovals") : false; 
        setDrawSolidRings(solid);
    }
    
    // Convenience method invoked when the theme is re-assigned:
    protected void onThemeChanged() { }

    public Theme getTheme() { return mTheme; }
    
    public void setAnimateOnActivate(boolean animate) { mAnimateOnActivate = animate; }
    
    public boolean getAnimateOnActivate() { return mAnimateOnActivate; }


    //
    // private implementation details
    //
    
    private final void initFields() {
        mDrawSolidRings = false;
        // Empty rather than null, so getFolderLabel and sorting by label see a string.
        mPreviewTitle = "";
        mAnimateOnActivate = false;
    }


    //
    // member variables
    //

    /** The background picture for small ring positions. */
    private Bitmap mSmallRingBitmap;
    
    /** The background picture for large ring positions. */
    private Bitmap mLargeRingBitmap;
    
    /** The background picture for reorder ring positions. */
    private Bitmap mReorderRingBitmap;
    
    /** The small icon of the item. */
    private Bitmap mSmallIcon;

    /** The large icon of the item. */
    private Bitmap mLargeIcon;
    
    /** The title drawn at the top of the item's preview. */
    private CharSequence mPreviewTitle;
    
    private Font mTitleFont;
    
    private boolean mDrawSolidRings;

    private boolean mAnimateOnActivate;
    
    private Theme mTheme;
  
  
    //
    // Constructors
    //
    
    protected Item(boolean installDefaultTheme) {
        // Fields and the title font are set before the theme, because setTheme runs the subclass
        // onThemeChanged. With false, getTheme stays null until setTheme is called.
        initFields();
        
        // Title font is not theme-specific:
        setTitleFont(Font.findFont("FicusGothic"));

        // Passing false for installDefaultTheme results in a theme-less Item.
        if (installDefaultTheme) setTheme(ThemeManager.getActiveTheme());
    }

    protected Item() { 
        this(true);
    }

}
