package danger.internal.ring;

import danger.SystemStrings;
import danger.internal.theme.Theme;
import danger.internal.theme.ThemeManager;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.RecordingPen;
import danger.ui.Style;
import danger.util.LineBreaker;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Comparator;

/**
* A {@code FolderItem} is a folder in the Ring; folders contain zero or more Ring Items.
* In addition to displaying a folder to contain multiple items in the model, a FolderItem
* also can display as a Ring Item when a single item is contained in the folder.
*
* */
public class FolderItem extends Item {

    //
    // Public API:
    //

    public RecordingPen.Record getPreviewRecord(Style style) {
        // Builds the folder preview: the title, then one row per child, then a count of the
        // children that did not fit. Each row has the small icon at x=2 and the label at x=22. The
        // result is cached until it is flushed.
        int sz = mItems.size();
        
        if (sz == 0) { return null; }
        
        // If autopromotion is set, we want the preview record to mirror exactly that of the item 
        // being autopromoted: 
        if ((sz == 1) && mAutoPromoteSingleItem) {
            // The promoted child's record is returned directly and is not cached here.
            return getItem(0).getPreviewRecord(style);
        }

        // If we have a cached record, return it:
        if (mRecordingPenRecord != null) {
            // Any change that alters what is drawn must call flushRecordingPenRecord first, or
            // this stale record is returned.
            return mRecordingPenRecord;
        }
        
        // Compute the record for real:
        RecordingPen rp = new RecordingPen();
        int x = 0;
        int y = 0;
        x = drawTitle(x, y, rp, style);
        // drawTitle returns the y below the title, so rows start there. With no title, that is 16.
        y = x;
        // A row starts only while y is at most 109. With no title and one-line labels, each row
        // takes 17, so rows begin at 16, 33, 50, 67, 84 and 101: six rows.
        int maxYForDraw = 110 - 1;
        
        Font font = Font.findBoldOutlineSystemFont();
        int ascent = font.getAscent();
        rp.setFont(font);
        int first;
        int drawn = 0;
        for (int i = 0; (i < sz) && (y <= maxYForDraw); i++) {
        
            x = 2;
            
            Item el = getItem(i);
        
            Bitmap smallIcon = el.getSmallIcon();
            if (smallIcon != null) {
                rp.drawBitmap(x, y, el.getSmallIcon()); 
            }
            
            x += 20;
            CharSequence label = el.getFolderLabel();
            if (label != null) {
                // Labels start at x=22, which leaves 118 pixels before the 140 edge.
                int targetDrawRectWidth = 140 - x;
                // Breaks the label only when a second line still fits above the bottom limit.
                if ((font.getWidth(label) > targetDrawRectWidth) && 
                    ((y + ascent + font.getDescent() + 1) <= maxYForDraw)) {
                    // Label is too wide; break it onto two lines
                    LineBreaker lb = new LineBreaker(label, font, targetDrawRectWidth); 
                    first = lb.nextLineBreak(0);
                    String s = label.toString().substring(0, first);
                    String s2 = label.toString().substring(first, label.length());
                    StringUtils.drawDisplayString(rp, x, y + ascent, s, targetDrawRectWidth, font);
                    y += (ascent + font.getDescent() + 1);
                    StringUtils.drawDisplayString(rp, x, y + ascent, s2, targetDrawRectWidth, font);
                    y += 16 + 1;
                }
                else {
                    // Label fits, or there is no room for a second line; draw one line
                    StringUtils.drawDisplayString(rp, x, y + ascent + 2, label.toString(), 
                        targetDrawRectWidth, font);
                    y += 16 + 1;
                }
            }
            else {
                y += 16 + 1; // add a space below the non-label item
            }
            
            drawn++;
        }
        
        // Draw the count of items that did not fit:
        int numFaded = sz - drawn;
        // With eight children and six rows drawn, this draws the resource string with 2,
        // right-aligned to x=140 on baseline 126.
        if (numFaded > 0) {
            String s = StringFormat.fromRsrc(SystemStrings.ID_RING_FOLDER_MORE, Integer.toString(numFaded));
            int tw = font.getWidth(s);
            rp.drawText(140 - tw, 126, s);
        }
        
        mRecordingPenRecord = rp.getRecord();
        return mRecordingPenRecord; 
    }
    
    public RecordingPen.Record getPreviewRecord() { return mRecordingPenRecord; }
    public void flushRecordingPenRecord() { mRecordingPenRecord = null; }
    public void removeAllItems() { mItems.removeAllItems(); flushRecordingPenRecord(); }
    
    public Item addItem(Item item) {
        flushRecordingPenRecord();
        return mItems.addItem(item); 
    }

    public int getNumItems() { return mItems.size(); }

    public Item getItem(int index) { return mItems.getItem(index); }

    public int indexOf(Item item) { return mItems.indexOf(item); }

    public boolean hasItem(Item item) { return mItems.hasItem(item); }

    public void swapItems(int first, int second) {
        mItems.swap(first, second);
        flushRecordingPenRecord();
    }

    public void moveItem(int oldIndex, int newIndex) { 
        mItems.moveItem(oldIndex, newIndex);
        flushRecordingPenRecord();
    }

    public void sort(Comparator comparator) { mItems.sort(comparator); flushRecordingPenRecord(); }
    
    public void sortByFolderLabel() { mItems.sortByFolderLabel(); flushRecordingPenRecord(); }

    public void setTheme(Theme theme) {
        flushRecordingPenRecord();  // drop the cached preview record
        // The item ovals are set first, so the folder ovals below replace them. A bitmap missing
        // from the theme keeps the previous one.
        setThemeInternal(theme);
        
        Bitmap bm;
        bm = theme.getBitmap("ring-folder-oval-small");
        if (bm != null) { setSmallRingBitmap(bm); }
        
        bm = theme.getBitmap("ring-folder-oval-large");
        if (bm != null) { setLargeRingBitmap(bm); }
        
        // Set the child items' theme
        int sz = mItems.size();
        // Children follow the folder's theme.
        for (int i = 0; i < sz; i++) {
            getItem(i).setTheme(theme);
        }

        // Subclass override
        onThemeChanged();
    }

    public void setSelectedItem(Item item) { mSelectedItem = item; }

    public Item getSelectedItem() {
        if (mSelectedItem == null) {
            // With no explicit selection, the first child counts as selected. Returns null only
            // when the folder is empty.
            return ((getNumItems() > 0) ? getItem(0) : null);
        }
        return mSelectedItem;
    }

    public void setAutoPromoteSingleItem(boolean auto) { 
        mAutoPromoteSingleItem = auto;
        flushRecordingPenRecord();
    }

    public boolean getAutoPromoteSingleItem() { return mAutoPromoteSingleItem; }

    public void setAutoHideIfEmpty(boolean hide) { mAutoHideIfEmpty = hide; }
    public boolean getAutoHideIfEmpty() { return mAutoHideIfEmpty; }
    
    public Bitmap getSmallRingBitmap() {
        // When auto-promotion is on and the folder has exactly one child, the folder presents as
        // that child. The icon getters and shouldAutoPromote follow the same rule.
        if ((mItems.size() == 1) && mAutoPromoteSingleItem) {
            return getItem(0).getSmallRingBitmap();
        }
        return super.getSmallRingBitmap();
    }
    
    public Bitmap getLargeRingBitmap() {
        if ((mItems.size() == 1) && mAutoPromoteSingleItem) {
            return getItem(0).getLargeRingBitmap();
        }
        return super.getLargeRingBitmap();
    }
        
    public Bitmap getSmallIcon() {
        if ((mItems.size() == 1) && mAutoPromoteSingleItem) {
            return getItem(0).getSmallIcon();
        }
        return super.getSmallIcon();
    }
    
    public Bitmap getLargeIcon() {
        if ((mItems.size() == 1) && mAutoPromoteSingleItem) {
            return getItem(0).getLargeIcon();
        }
        return super.getLargeIcon();
    }
    
    public Item findItem(ItemTester tester) { return mItems.findItem(tester, false); }
    
    public boolean shouldAutoPromote() { 
        return (mAutoPromoteSingleItem && (mItems.size() == 1));
    }
    
    public boolean shouldAutoHide() { 
        return (mAutoHideIfEmpty && (mItems.size() == 0));
    }


    //
    // private implementation details
    //

    private final void initFields() {
        mItems = new ItemVector();
        // By default, a single child is promoted and an empty folder hides.
        mAutoPromoteSingleItem = true;
        mAutoHideIfEmpty = true;
    }


    //
    // member variables
    //

    /** Child items. */
    private ItemVector mItems;
    
    /** The currently selected item. */
    private Item mSelectedItem;
    
    private RecordingPen.Record mRecordingPenRecord;
    
    private boolean mAutoPromoteSingleItem;
    
    private boolean mAutoHideIfEmpty;
    

    public FolderItem() { 
        super(false); // the base class must not set the theme before mItems exists
        initFields();
        // The theme is applied here, after mItems exists, because setTheme also themes each child.
        setTheme(ThemeManager.getActiveTheme());
    }

}
