package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.ui.photopicker.PhotoPicker;

import java.util.Vector;

/**
 * A control used to pick from a grid of icons. It supports both
 * single-column and multi-column selection, optionally including a single
 * icon to represent a photo.
 * <p>
 * When the IconPicker is in the closed state, it looks like a single button
 * whose icon corresponds to the selection made from the grid. When the
 * button is clicked, an IconPickerWindow pops up, which is a grid of icons
 * that can be selected from.
 */

public class IconPicker extends Control implements IconPickerData
{
    /** Represents a Bitmap in the UI */
    private static class PickerItem
    {
        Bitmap icon;
        int type;

        public PickerItem(Bitmap inIcon, int inType)
        {
            icon = inIcon;
            type = inType;
        }
    }

    /** Default large icons cell size */
    protected static final int LARGE_ICON_CELL_SIZE  = 32;   
    
    /** Small icons cell size */
    protected static final int SMALL_ICON_CELL_SIZE  = 32;
    
    /** Default icons count */
    protected static final int DEFAULT_ICONS_COUNT   = 20;
    
    /** Upper limit for the maximum columns */
    protected static final int MAX_COLUMNS           = 4;
    
    /** Upper limit for the maximum rows */
    protected static final int MAX_ROWS              = 4;
    
    /** Width of the arrow */
    protected static final int ARROW_WIDTH           = 7;
    
    /** Height of the arrow */
    protected static final int ARROW_HEIGHT          = 4;
    
    /** Photo selected */
    private static final int EVENT_PHOTO_SELECTED    = 0x400;

    /** Normal icon type. Used to tell the Picker what to do with an Icon */
    private static final int ICON_TYPE_NORMAL        = 0x000;
    
    /** Photo icon type. Used to tell the Picker what to do with an Icon */
    private static final int ICON_TYPE_PHOTO         = -0x001;
    
    /** Photo Picker type. Used to tell the Picker what to do with an Icon */
    private static final int ICON_TYPE_PHOTO_PICKER  = -0x002;
    
    /** Default icon type. Used to tell the Picker what to do with an Icon */
    private static final int ICON_TYPE_DEFAULT       = -0x003;

    /** The IconPickerWindow for this control (null if popup is not open) */
    protected IconPickerWindow mOpenWindow;

    /** The PickerItems that we include in the pop up list */
    protected Vector mItems;

    /** The current selection of mOpenWindow */
    protected int mCurrentSelection;

    /** The maximum number of columns (or single row) to show pop up */
    protected int mMaxColumns;

    /** the maximum number of rows to show in pop up */
    protected int mMaxRows;

    /** The width to draw each icon */
    protected int mIconCellWidth;

    /** The height to draw each icon */
    protected int mIconCellHeight;
    
    /** The PhotoRecord for the photo associated with the photo icon (if any) */
    protected PhotoRecord mPhotoRecord;
    
    /** The Bitmap for the icon to show in the PhotoPicker */
    protected Bitmap mPhotoPickerIcon;
    
    /** The String title for the PhotoPicker */
    protected String mPhotoPickerTitle;
    
    /** Whether or not the photo picker icon was just selected */
    protected boolean mPhotoPickerSelected;

    /** The event type */
    protected int mEventType;
    
    /** Additional data */
    protected int  mEventData;
    
    /** Additional data */
    protected Object mEventArg;
    
    /** The event listener */
    protected Listener mEventListener;
    
    /** Whether we allow duplicate icons or not */
    private boolean mAllowDuplicates;
    
    /******************************************************************

      Mutators/Accessors

     ******************************************************************/

    /**
     * Set the maximum number of columns (single row if <code>numColumns</code>
     * is equal to the total number of icons) that are shown when you first
     * enter the popup.
     *
     * @param maxColumns The maximum number of icons to show in the popup.
     */
    public void setMaxColumns(int maxColumns)
    {
        // Only an upper bound is applied, so zero or negative values are stored as given. For
        // example, 6 becomes 4.
        mMaxColumns = maxColumns;
        
        // Apply our internal limit if needed.
        //
        if (mMaxColumns > MAX_COLUMNS) {
            mMaxColumns = MAX_COLUMNS;
        }
    }
    
    /**
     * Set the maximum number of rows to show within the popup. This is
     * similar to <code>setMaxColumns()</code>.
     *
     * @param maxRows The maximum number of rows to show in the popup.
     */
    public void setMaxRows(int maxRows)
    {
        // As with columns, only the upper bound of MAX_ROWS is enforced.
        mMaxRows = maxRows;
        
        // Apply our own internal maximum row count.
        //
        if (mMaxRows > MAX_ROWS) {
            mMaxRows = MAX_ROWS;
        }
    }
    
    /**
     * Return the maximum number of rows that the IconPickerWIndow will attempt
     * to display, if possible.
     *
     * @return The maximum number of rows to show in the popup.
     */
    public final int getMaxRows()
    {
    	return mMaxRows;
    }
    
    /**
     * Return the maximum number of columns (or icons in the single row case)
     * that the IconPickerWindow will attempt to display, if desired.
     *
     * @return The maximum number of columns to show in the popup.
     */
    public final int getMaxColumns()
    {
    	return mMaxColumns;
    }
    
    /**
     * Sets both the height and the width to draw each icon, including spacing.
     * Actual image sizes can be smaller than this to minimize unused bounds.
     *
     * @param iconCellSize The height and the width to draw each icon.
     */
    public void setIconCellSize(int iconCellSize)
    {
        setIconCellSize(iconCellSize, iconCellSize);
    }
    
    /**
     * Set the width and height to draw each icon within the popup. The
     * image size can be smaller than this to minimize unused bounds.
     *
     * @param cellWidth The width to draw each icon.
     *
     * @param cellHeight The height to draw each icon.
     */
    public void setIconCellSize(int cellWidth, int cellHeight)
    {
        mIconCellWidth  = cellWidth;
        mIconCellHeight = cellHeight;
        
        // Resize the control to fit one cell plus its border.
        //
        setSize(mIconCellWidth + 4, mIconCellHeight + 4);
    }
    
    
    /**
     * Returns the width to draw each icon.
     *
     * @return The width to draw each icon.
     */
    public int getIconCellWidth()
    {
        return mIconCellWidth;
    }
    
    /**
     * Returns the height to draw each icon.
     *
     * @return The height to draw each icon.
     */
    public int getIconCellHeight()
    {
        return mIconCellHeight;
    }
    
    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Specifies whether duplicate normal icons are allowed.
     *
     * @param allow <code>true</code> to allow duplicates;
     *              <code>false</code> otherwise.
     */
    public void setAllowDuplicates(boolean allow)
    {
        mAllowDuplicates = allow;
    }
    
    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Returns whether duplicate icons are allowed.
     *
     * @return <code>true</code> if duplicates are allowed;
     *         <code>false</code> otherwise.
     */
    public boolean getAllowDuplicates()
    {
        return mAllowDuplicates;
    }
    
    /**
     * Gets the number of icons that have been inserted into the IconPicker.
     * This is the number of items that the user can select.
     *
     * @return The number of references to bitmaps that have been added to
     *                 the IconPicker.
     */
    public int getIconCount()
    {
        return mItems.size();
    }
    
    
    /**
     * Equivalent to <code>getIconCount()</code>.
     * See <code>getIconCount()</code>
     *
     * @return The number of references to bitmaps that have been added to
     *                 the IconPicker.
     */
    public int iconCount()
    {
        return getIconCount();
    }

    /**
     * Append a Bitmap to the list of icons that are used to represent icons
     * in the IconPicker. Unless duplicates are allowed, if
     * <code>inIcon</code> is the result of a previous call to addIcon(),
     * then a duplicate copy will not be added.
     *
     * @param  inIcon The Bitmap to add to the icon list.
     *
     * @return <code>true</code> if <code>inIcon</code> was inserted;
     *                 <code>false</code> if it was not.
     */
    public final boolean addIcon(Bitmap inIcon)
    {
        return addIcon(inIcon, ICON_TYPE_NORMAL);
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Support function for addIcon(). It can add various types of icons.
     *
     * @param inIcon The Bitmap to add to the icon list.
     * @param inIconType Whether the icon is a normal icon, a photo, a photo
     *                   not yet taken, or a default icon.
     *
     * @return <code>true</code> if <code>inIcon</code> was inserted;
     *                 <code>false</code> if it was not.
     */
    public final boolean addIcon(Bitmap inIcon, int inIconType)
    {
        boolean duplicate = false;
        
        // Make sure it will fit, first.
        //
    	if (inIcon.getWidth() > mIconCellWidth ||
    		inIcon.getHeight() > mIconCellHeight)
    	{
    		// Too big
    		//
    		return false;
    	}
    	
        // Make sure the image is not a dupe.
        //
        int sz = mItems.size();
        for (int i = 0; i < sz; i++)
        {
            PickerItem item = (PickerItem) mItems.elementAt(i);

            // The photo and default icons are special, and can only have one
            // instance.
            //
            if (inIconType == ICON_TYPE_DEFAULT ||
                inIconType == ICON_TYPE_PHOTO_PICKER || 
                inIconType == ICON_TYPE_PHOTO)
            {
                // Replace the bitmap of the existing instance instead of
                // adding another one.
                //
                if (item.type == inIconType)
                {
                    // The existing item keeps its position and only its bitmap changes. The call
                    // still returns false, because nothing new was inserted.
                    item.icon = inIcon;
                    duplicate = true;
                    break;
                }
            } else if (!mAllowDuplicates) {
                // Normal icons are compared by reference, not by content, so two distinct but
                // identical Bitmaps are both added.
                if (item.icon == inIcon)
                {
                    duplicate = true;
                    break;
                }
            }
        }

        if (!duplicate)
        {
            mItems.addElement(new PickerItem(inIcon, inIconType));
        }
            
        
        // We should always have the first icon selected. Otherwise, there is
        // no way we ever will. This wouldn't need to be here, except we have 
        // to support the case where the first icon has been removed.
        //
        if (mValue == -1)
        {
            mValue = 0;
        }
        
        return !duplicate;
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Adds a <em>photo icon</em> to the IconPicker. The photo
     * represents a "custom" photo icon that was selected by the user
     * from an instance of a PhotoPicker.
     *
     * @param inIcon The Bitmap of the photo icon.
     * @return <code>true</code> if the Icon was added;
     *                 <code>false</code> otherwise.
     */
    public final boolean addPhotoIcon(Bitmap inIcon)
    {
        return addIcon(inIcon, ICON_TYPE_PHOTO);
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Adds a <em>photo picker icon</em> to the IconPicker. This icon,
     * when selected, enables the user to bring up a PhotoPicker window.
     *
     * @return <code>true</code> if the Icon was added;
     *                 <code>false</code> otherwise.
     */
    public final boolean addPhotoPickerIcon()
    {
        // The bitmap used depends on a hardware feature.
        //
        int iconID;
        // Either bitmap still goes through addIcon, so it is rejected if it is larger than the
        // cell.
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_CAMERA)) {
            iconID = -1197;
        } else {
            iconID = -1298;
        }
        return addPhotoPickerIcon(Bitmaps.get(iconID));
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Adds a <em>photo picker icon</em> to the IconPicker. This icon,
     * when selected, enables the user to bring up a PhotoPicker window.
     *
     * @param inIcon The Bitmap of the photo picker icon.
     * @return <code>true</code> if the Icon was added;
     *                 <code>false</code> otherwise.
     */
    public final boolean addPhotoPickerIcon(Bitmap inIcon)
    {
        return addIcon(inIcon, ICON_TYPE_PHOTO_PICKER);
    }
    
    /**
    * Adds a <em>default icon</em> to the IconPicker.
    *
    * @param inIcon The Bitmap of the default icon.
    * @return <code>true</code> if the icon was added;
    *                 <code>false</code> otherwise.
    */
    public final boolean addDefaultIcon(Bitmap inIcon)
    {
        return addIcon(inIcon, ICON_TYPE_DEFAULT);
    }

    /**
     * Sets the Icon at index <code>index</code> to the Bitmap
     * <code>inIcon</code> and flags it as a normal icon.
     *
     * @param inIcon The Bitmap to set at <code>inIcon</code>.
     * @param inIndex The index in the IconPicker to set at <code>inIcon</code>
     */
    public final void setIcon(Bitmap inIcon, int inIndex)
    {
        setIcon(inIcon, inIndex, ICON_TYPE_NORMAL);
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Support function for setIcon(). It can set various types of icons.
     *
     * @param inIcon The Bitmap to set at <code>inIcon</code>.
     * @param inIndex The index in the IconPicker to set at <code>inIcon</code>
     * @param inIconType Whether the icon is a normal icon, a photo, a photo not
     *                   yet taken, or a default icon.
     */
    public final void setIcon(Bitmap inIcon, int inIndex, int inIconType)
    {
        // No size or duplicate check, and no change to mValue. An out-of-range index throws from
        // Vector.elementAt.
        PickerItem item = (PickerItem) mItems.elementAt(inIndex);
        item.icon = inIcon;
        item.type = inIconType;
        
        invalidate();
    }


    /**
     * Inserts a Bitmap as a normal icon into the list of possible icons at
     * position index.
     *
     * @param inIcon The Bitmap to insert to an index in the IconPicker.
     * @param inIndex The index in the IconPicker to insert <code>inIcon</code>.
     */
    public final void insertIcon(Bitmap inIcon, int inIndex)
    {
        insertIcon(inIcon, inIndex, ICON_TYPE_NORMAL);
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Support function for insertIcon(). It can insert various types of icons.
     *
     * @param inIcon The Bitmap to insert to an index in the IconPicker.
     * @param inIndex The index in the IconPicker to insert <code>inIcon</code>.
     * @param inIconType Whether the icon is a normal icon, a photo, a photo not
     *                   yet taken, or a default icon.
     */
    public final void insertIcon(Bitmap inIcon, int inIndex, int inIconType)
    {
        // Unlike addIcon, this skips the cell-size check and the duplicate check, so a second
        // special icon of the same type can be inserted here.
        mItems.insertElementAt(new PickerItem(inIcon, inIconType), inIndex);
        invalidate();
    }

    /**
     * Removes the icon from the index <code>index</code>. If no icons are
     * left, nothing is selected anymore.
     *
     * @param index The index of the icon to remove from the IconPicker.
     */
    public final void removeIcon(int index)
    {
        // An out-of-range index throws from Vector.removeElementAt.
        mItems.removeElementAt(index);
    
        // No items left, so nothing is selected.
        //
        if (mItems.size() == 0)
        {
            // Once emptied, the selection stays at -1 until addIcon adds the next icon.
            mValue = -1;
        }
    }

    /**
     * Finds the first occurrence of the Bitmap <code>inIcon</code> in the
     * list of icons, then removes it. Same behavior as removeIcon(int).
     *
     * @param inIcon The Bitmap to find and remove.
     */
    public final void removeIcon(Bitmap inIcon)
    {
        int sz = mItems.size();
        // Only the first item holding this exact Bitmap reference is removed. If none matches, the
        // list is unchanged.
        for(int i = 0 ; i < sz ; i++)
        {
            PickerItem item = (PickerItem) mItems.elementAt(i);
            if(item.icon == inIcon)
            {
                removeIcon(i);
                break;
            }
        }
    
        if (mItems.size() == 0)
        {
            mValue = -1;
        }
    }
    
    /**
     * Removes all items from this IconPicker.
     */
    public final void removeAllItems()
    {
        mItems.removeAllElements();
        mValue = -1;
    }

    /**
    * Get the icon at a specific index. This addresses the index, not
    * a <em>photo icon</em> or a PhotoPicker icon. If inIndex is out of
    * range, null is returned.
    *
    * @param inIndex The absolute index of the icon to return.
    * @return {@link Bitmap} of the icon found at inIndex.
    */
    public final Bitmap getIconAt(int inIndex)
    {
        // Out-of-range indexes return null here, while getIconTypeAt throws for the same input.
        if (inIndex < 0) return null;
        if (inIndex > mItems.size()-1)return null;
        return ((PickerItem) mItems.elementAt(inIndex)).icon;
    }

    /**
    * <strong>Internal. Do not use.</strong>
    * <p>
    * Get the type of icon at a specific index.
    * @param inIndex The integer index to test.
    * @return int  0 for normal icon, -1 for a photo icon, -2 for a photo icon
    *              that still needs to be selected, -3 for the default icon.
    */
    public final int getIconTypeAt(int inIndex)
    {
        if (inIndex < 0 || inIndex >= mItems.size()) {
            throw new IllegalArgumentException("Index out of range");
        }
        return ((PickerItem) mItems.elementAt(inIndex)).type;
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Gets the index of the first occurrence of an icon that contains
     * the same type as the one passed in.
     *
     * @param inIconType The type to match against.
     * @return Index of the icon, or -1 if there are no occurrences.
     */
    public final int getIconIndex(int inIconType)
    {
        int sz = mItems.size();
        // Returns the first match only. For ICON_TYPE_NORMAL that is the first normal icon, with
        // any special icons before it skipped.
        for (int i = 0 ; i < sz ; i++)
        {
            PickerItem item = (PickerItem) mItems.elementAt(i);
            if (item.type == inIconType)
            {
                return i;
            }
        }
        
        return -1;
    }

   /**
    * Returns the index of the default icon. This addresses the index, not
    * the PhotoPicker icon or icon index value passed to setValue().
    * Useful for choosing a different origin in
    * the case of an IconPicker beginning with the <em>default icon</em>.
    * Using <code>getIconIndex( ICON_TYPE_DEFAULT )</code> returns the same value
    * as <code>getDefaultIconIndex</code>.
    * @return int index of default icon, or -1 if there is no default icon
    */
   public int getDefaultIconIndex()
   {
       return getIconIndex( ICON_TYPE_DEFAULT );
   }

   /**
    * Returns the index of <em>photo icon</em>. This addresses the index, not
    * the PhotoPicker icon. Useful for determining the current value index.
    * Note that value will not be the photo icon index if there is no photo.
    * Using <code>getIconIndex( ICON_TYPE_PHOTO )</code> returns the same value
    * as <code>getPhotoIconIndex</code>.
    * @return int index of photo icon, or -1 if there is no photo icon
    */
   public int getPhotoIconIndex()
   {
       return getIconIndex( ICON_TYPE_PHOTO );
   }

   /**
    * Internal
    *
    * Returns the index of the photo picker icon. Useful for determining
    * whether the photo picker icon has been selected.
    *
    * @return The int index of the photo picker icon, or -1 if there is
    *         no photo picker icon.
    */
   public int getPhotoPickerIconIndex()
   {
     return getIconIndex(ICON_TYPE_PHOTO_PICKER);
   }

   /**
    * Returns the index of the currently selected Icon, set by setValue(),
    * adjusted so that zero is the first "real" icon, after the
    * <em>default</em>. If the current selection value is the default icon,
    * <code>getNormalIconIndex()</code> returns -1.
    * @return index of the normal icon, or -1 if value addresses the default icon
    */

   public int getNormalIconIndex()
   {
	   // Counted from the first normal icon. For example, with items [default, normal, normal,
	   // normal] and mValue 3, the result is 2. With mValue 0 (the default icon) it is -1.
	   int value = mValue - getFirstNormalIconIndex();
       return value < 0 ? -1 : value;
   }

    /**
    * Returns the index of the first normal icon. This addresses
    * the index, not the PhotoPicker icon.
    * @return int The index of the first normal icon, or -1 if there is none
    */
   public int getFirstNormalIconIndex()
   {
       return getIconIndex( ICON_TYPE_NORMAL );
   }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * handle a select event.
     */

    void handleSelect()
    {
        onHandleSelect();
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * handle a select event. Brings up the PhotoPicker if the photo picker
     * icon was selected, otherwise sends the configured event.
     */
    protected void onHandleSelect()
    {
        // The flag is cleared before opening the PhotoPicker so a later select does not open it
        // again. No event is sent now; handlePhotoSelect sends it once a photo arrives.
        if (mPhotoPickerSelected)
        {
            mPhotoPickerSelected = false;

            // Bring up the photopicker
            //
            showPhotoPicker(false);

            return;
        }
       
        // The event is only sent if one has been configured. The fields are passed as they were
        // set, with mEventListener possibly null.
        if (mEventSet)
        {
            // Send the event
            //
            Event event = new Event(mEventListener, mEventType, mEventWhat, mEventData, mEventArg);
            sendEventToWindow(event);
        }
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Returns a boolean value indicating whether the
     * photo picker has just been selected or not.
     */
   protected final boolean getPhotoPickerSelected()
   {
     return mPhotoPickerSelected;
   }
    
    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Handle taking of a picture
     */
    protected void handlePhotoSelect( PhotoRecordIPCPayload records)
    {
        if (records == null) {
            return;
        }
        if (records.getRecordCount() == 0) {
            return;
        }
        // Only the first record is used. showPhotoPicker limits the picker to a single selection.
        PhotoRecord record = records.getRecordAt( 0 );
        if ( record == null) {
            return;
        }
        mPhotoRecord = record;

        // The photo is scaled into a new bitmap of exactly one cell, so it always fits the size
        // limit that addIcon applies.
        Bitmap tempImage = new Bitmap( mIconCellWidth, mIconCellHeight );
        tempImage.copyScaled( record.getDecodedBitmap() );
        int index = getIconIndex( ICON_TYPE_PHOTO );
        // Without a photo icon, the new one goes to the front, and setValue(0) makes it the
        // selection. Otherwise it is replaced in place and selected there.
        if (index < 0) {
            insertIcon( tempImage, 0, ICON_TYPE_PHOTO );
            setValue( 0 );
        } else {
            setIcon( tempImage, index, ICON_TYPE_PHOTO);
            setValue( index );
        }
        
        // Redraw and send the event.
        //
        invalidate();
        // The same event as a normal selection is sent here, because onHandleSelect sent nothing
        // when the photo picker entry was chosen.
        if (mEventSet)
        {
            // Send the event
            //
            Event event = new Event(mEventListener, mEventType, mEventWhat, mEventData, mEventArg);
            sendEventToWindow(event);
        }
    }
    
    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Return true if a photo record has been picked.
     *
     * @return true if a photo has been selected; false otherwise.
     */
    public boolean photoChanged() {
        boolean changed = false;
        // True once any photo has been picked, even if the photo icon is no longer selected.
        // getPhotoRecord and getPhoto do check the selection.
        if  (mPhotoRecord != null) {
            changed = true;
        }
        return changed;
    }
    
    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Returns the PhotoRecord representing the photo icon (null if none).
     *
     * @return The PhotoRecord representing the photo icon (null if none).
     */
    public PhotoRecord getPhotoRecord() {
    	// The record is only returned while the current selection is the photo icon.
    	if ( mValue != getIconIndex( ICON_TYPE_PHOTO ) ) {
    		return null;
    	}
        return mPhotoRecord;
    }

    /**
     * Returns the Bitmap associated with the photo icon (null if none).
     *
     * @return {@link Bitmap} The Bitmap associated with the
     * photo icon, or null if there is no photo icon.
     */
    public Bitmap getPhoto()
    {
    	if ( mValue != getIconIndex( ICON_TYPE_PHOTO ) ) {
    		return null;
    	}
        if (mPhotoRecord == null) {
            return null;
        }
        return mPhotoRecord.getDecodedBitmap();
    }

    /**
     * Returns the Bitmap associated with the photo icon (null if none),
     * clipped to a square.
     *
     * @return {@link Bitmap} The Bitmap associated with the
     * photo icon, or null if there is no photo icon, clipped to a square.
     */
    public Bitmap getClippedPhoto()
    {
        Bitmap photo = getPhoto();
        
        // If photo is null, don't do any clipping.
        //
        if (photo == null) {
            return photo;
        }
        
        // Get the dimensions of the photo.
        //
        int w = photo.getWidth();
        int h = photo.getHeight();
        
        // Create a rectangle that is the maximum possible square fit within
        // the bounds of the photo.
        //
        Rect clip = null;
        // Take the largest centred square. For example, 640 x 480 gives x = 80 and a clip of
        // 80..560 by 0..480. Odd differences round down, so 5 x 2 gives x = 1.
        if (w > h) {
	        int x = (w - h)/2;
	        clip = RectCache.make( x, 0, x + h, h );
        } else {
            int y = (h - w)/2;
            clip = RectCache.make( 0, y, w, y + w );
        }
        
        // Now copy from the rectangle we created above. In the case where
        // width equals height, the result is the same as the input.
        //
        Bitmap clippedBitmap = new Bitmap( clip.getWidth(), clip.getHeight() );
        Rect rc = RectCache.make( 0, 0, clippedBitmap.getWidth(), clippedBitmap.getHeight() );
        Bitmap.copyBits( clippedBitmap, rc, photo, clip );
        // Every rectangle taken from RectCache in this method is released before returning.
        RectCache.release( clip );
        RectCache.release( rc );

        return clippedBitmap;
    }

    /**
     * Returns the Bitmap associated with the photo icon, scaled
     * by width and height parameters.  If width and height are equal,
     * the image is also clipped to a square.
     *
     * @param width The new width of the photo
     * @param height The new height of the photo
     * @return {@link Bitmap} The Bitmap associated with the
     * photo icon, or null if there is no photo icon, scaled to
     * width and height.
     */
    public Bitmap getScaledPhoto( int width, int height )
    {
        Bitmap photo = null;
        // Equal dimensions crop to a centred square first so the aspect ratio is kept. Otherwise
        // the whole photo is stretched to width x height.
        if (width == height) {
            photo = getClippedPhoto();
        } else {
            photo = getPhoto();
        }

        if (photo == null) {
            return null;
        }

        return photo.scaleTo(width, height);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 
    // OVERRIDES
    //
    ///////////////////////////////////////////////////////////////////////////    
    
    /**
     * Paints the closed version of the IconPicker.
     *
     * @param pen Pen object referencing the Bitmap of the view being drawn.
     */
    public void paint(Pen pen)
    {   
        drawClosedIconPicker(pen);
    }
    
    /**
     * Handles events from the IconPickerWindow and the PhotoPicker.
     *
     * @param event Event object currently in the event queue.
     *
     * @return <code>true</code> if event was handled; else <code>false</code>.
     */
    public boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
        // exitPicker still copies mCurrentSelection into mValue when it is not -1. Whatever
        // selection the popup holds at this point is kept, but no select event is sent.
        case IconPickerWindow.EVENT_WINDOW_DISMISSED:
            exitPicker();
            return true;
        // exitPicker must run before handleSelect: it sets mPhotoPickerSelected and copies the
        // chosen index into mValue, and onHandleSelect reads both to decide between opening the
        // PhotoPicker and sending the event.
        case IconPickerWindow.EVENT_ICON_SELECTED:
            mCurrentSelection = event.data;
            exitPicker();
            
            // Handle select
            //
            handleSelect();
            return true;
        case EVENT_PHOTO_SELECTED:
            // The payload is cast without a check. handlePhotoSelect returns early on null or an
            // empty payload.
            handlePhotoSelect((PhotoRecordIPCPayload) event.argument);
            return true;
        case IconPickerWindow.EVENT_CAPTURE_SELECTED:
            // Bring up the photopicker
            //
            showPhotoPicker(true);
            return true;
        default:
            return super.receiveEvent(event);
        }
    }

    /* ***************************************************************

        Drawing

     **************************************************************** */

    /**
     * Renders the IconPicker in closed mode.
     *
     * @param pen The Pen object used to draw the icon.
     */
    public void drawClosedIconPicker(Pen pen)
    {
        Rect rc = getBounds();
        boolean isFocused = isFocused();
        boolean isEnabled = isEnabled();
 
        // Shrink to the icon area.
        //
        rc.inset(2);
    
        // getIconAt also returns null for an index past the end, so a stale mValue draws no icon
        // instead of throwing.
        if (mValue != -1)
        {
            Bitmap icon = getIconAt(mValue);
            if (icon != null)
            {
                // If it's smaller than the cell size, then center it.
                //
                int x = rc.left;
                int y = rc.top;
                
                // Centre a smaller icon in the cell. For example, a 24 pixel icon in a 32 pixel
                // cell is offset by 4.
                x += (mIconCellWidth - icon.getWidth()) / 2;
                y += (mIconCellHeight - icon.getHeight()) / 2;
    
                // Draw the icon.
                //
                pen.drawBitmap(x, y, icon);
            }
        }

        if (isEnabled())
        {
            // An 11 x 6 arrow sits 1 pixel inside the bottom-right corner of the icon area. It is
            // drawn only when enabled.
            Style.drawOutlinedArrow(pen, mStyle,
                rc.right - 11 - 1, rc.bottom - 6 - 1,
                11, 6, 1/*border width*/);
        }
 
        int roundrad = 3;
        
        // Create a Style object for the outlined border.
        //
        Style style = new Style();
        
        // Set the border color
        style.setColor(Style.FOCUSED_FRAME_COLOR, style.getForegroundColor(false));
        
        // Outset by 2 again so the rounded border covers the full control bounds.
        Style.drawRoundedBox(pen, style, rc.left - 2, rc.top - 2,
                    rc.right + 2, rc.bottom + 2,
                    isEnabled, isFocused, roundrad, true, false);

        // Release the rectangle
        RectCache.release( rc );
    }
    
    /* ***************************************************************

        Callbacks and Listeners

     **************************************************************** */

    /**
     * Opens the picker when the matching widget is released.
     */
    public boolean eventWidgetUp(int inWhichWidget, Event event)
    {
    	switch(inWhichWidget)
    	{
	        // Only this widget opens the picker. Others are passed to Control.
	        case EventType.DEVICE_WHEEL_BUTTON:
	            enterPicker();
	            return true;
	        default:
	            return super.eventWidgetUp(inWhichWidget, event);
	    }
    }
    
    /**
     * When the ENTER (or RETURN) key is raised on a control in the closed state,
     * we must enter the picker!
     * <p>This function overrides Control.eventKeyUp().
     *
     * @param inChar The Unicode value associated with the key release
     * @param event The original event
     *
     * @return <code>true</code> if the event was handled.
     */
    public boolean eventKeyUp(char inChar, Event event)
    {
        // Only carriage return opens the picker. Other keys go to Control.
        if('\r' == inChar)
        {
            enterPicker();
            return true;
        }
        else
        {
            return super.eventKeyUp(inChar, event);
        }
    }
 
    /**
      * Enters the Picker (in other words, pops up the IconPickerWindow to
      * let the user make a selection.
    */
    public final void enterPicker()
    {
       // Only one popup at a time. A second call while it is open does nothing.
       if (mOpenWindow != null)
         return;
 
       // With no items there is nothing to pick, and selectInitialItem would leave the selection
       // at -1.
       if (mItems.size() == 0)
         return;
 
       selectInitialItem();
       mOpenWindow = new IconPickerWindow(this);

       // Position the IconPickerWindow in the right place on the screen
       //
       Rect rc = getBounds();
       // Place the popup 20 pixels right of and 5 pixels above the control's local position, then
       // convert to screen coordinates.
       rc.translate(20, -5);
       localToGlobal(rc);
 
       mOpenWindow.setPosition(rc.left, rc.top);
       RectCache.release(rc);
 
       Rect openFrame = mOpenWindow.getFrame();
       Rect windowFrame = mWindow.getFrame();
       int drawX = 0;
       int drawY = 0;
       
       boolean recalculatePosition = false;
       
       // The >= tests also fire when an edge only touches the window edge. For the bottom edge
       // that gives a shift of 0. For the right edge it gives a 2 pixel shift left.
       if (openFrame.bottom >= windowFrame.bottom)
       {
           // Shift up by the overflow. For example, a popup bottom of 330 in a window with bottom
           // 320 gives drawY = -10.
           drawY = windowFrame.bottom - openFrame.bottom;
           recalculatePosition = true;
       }
       if (openFrame.right >= windowFrame.right)
       {
           // Leave a 2 pixel margin from the right edge.
           //
           drawX = windowFrame.right - (openFrame.right + 2);
           recalculatePosition = true;
       }
       
       // If we recalculated the position, set it now.
       //
       if (recalculatePosition)
       {
           // Clamped at 0, so a popup larger than the window is pinned to the top or left edge and
           // can still extend past the bottom or right.
           mOpenWindow.setPosition(Math.max(openFrame.left + drawX, 0), 
                                   Math.max(openFrame.top + drawY, 0));
       }

       mOpenWindow.show();
 
       RectCache.release(openFrame);
       RectCache.release(windowFrame);
    }

    /**
     * Accessor for the currently selected value.
     *
     * @return The currently selected value.
     */
    public final int getCurrentSelection()
    {
        return mCurrentSelection;
    }


/**
     * Accessor for the IconPicker's event listener.
     * The default implementation returns <code>this</code>.
     * @return The IconPicker's event listener.
     */
    public Listener getEventListener()
    {
        return this;
    }
 	
    /* ***************************************************************

        Operations

     **************************************************************** */
 
    /**
      * Exits the Picker (pops down the IconPickerWindow). Used after a
      * selection has been made.
    */
    final void exitPicker()
    {
        boolean photoPickerSelected = false;

        // If the photo picker entry was chosen, it never becomes mValue. The previous selection
        // stays, and opening the PhotoPicker is left to onHandleSelect through
        // mPhotoPickerSelected.
        if (mCurrentSelection == getIconIndex(ICON_TYPE_PHOTO_PICKER))
        {
            photoPickerSelected = true;
        }

        // Remember whether the photo picker icon was chosen.
        //
        mPhotoPickerSelected = photoPickerSelected;
        
        // Reset the mValue to whatever the current position was
        // as long as it wasn't the 'Take Photo' option.
        //
        if (mCurrentSelection != -1 && !mPhotoPickerSelected)
        {
            mValue = mCurrentSelection;
        }

        // Reset mCurrentSelection to something that is illegal.
        //
        mCurrentSelection = -1;
 
        if (mOpenWindow != null)
        {
            mOpenWindow.hide();
        }
 
        // Cleared even if there was no window, so the guard in enterPicker lets the popup open
        // again.
        mOpenWindow = null;
 
        // Refresh the window.
        //
        mWindow.invalidate();
    }
 
    /**
     * Sets the initial selection of the popup list to the current value,
     * clamped to the last item.
     */
    void selectInitialItem()
    {       
        // Start the popup on the committed value.
        mCurrentSelection = mValue;

        if(mCurrentSelection >= mItems.size())
        {
            // Clamp a stale value to the last item. For example, mValue 5 with 3 items gives 2. A
            // value of -1 is not raised.
            mCurrentSelection = mItems.size() - 1;
        }
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Sets the photo picker icon and title for showPhotoPicker().
     */
    public void setPhotoPickerIconAndTitle(Bitmap inIcon, String inTitle)
    {
        mPhotoPickerIcon = inIcon;
        mPhotoPickerTitle = inTitle;
    }
    
    /**
     * Shows the PhotoPicker window using the icon and title set by
     * <code>setPhotoPickerIconAndTitle()</code>.
     */
    void showPhotoPicker(boolean captureView)
    {
        showPhotoPicker(mPhotoPickerIcon, mPhotoPickerTitle, captureView);
    }

    /**
     * <strong>Internal. Do not use.</strong>
     * <p>
     * Shows the PhotoPicker window. This function is equivalent to
     * <code>showPhotoPicker( inIcon, inTitle, false )</code>.
     * @param inIcon The icon for the PhotoPicker
     * @param inTitle The title for the PhotoPicker
     */
    public void showPhotoPicker( Bitmap inIcon, String inTitle )
    {
        showPhotoPicker( inIcon, inTitle, false );
    }

    /**
     * Shows a PhotoPicker that allows a single selection and reports it
     * back to this control.
     *
     * @param inIcon The icon for the PhotoPicker.
     * @param inTitle The title for the PhotoPicker.
     * @param captureView Whether to start in the capture view.
     */
    private final void showPhotoPicker( Bitmap inIcon, String inTitle, boolean captureView )
    {
        PhotoPicker photo = PhotoPicker.createPicker();
        photo.setTitle( inTitle );
        photo.setIcon( inIcon );
        // A single selection matches handlePhotoSelect, which reads only record 0.
        photo.setMaxSelectionCount( 1 );
        photo.setStartInCaptureView( captureView );
        // The result comes back to this control as EVENT_PHOTO_SELECTED and is handled in
        // receiveEvent.
        photo.setEvent( this, EVENT_PHOTO_SELECTED ); 
        photo.show();
    }
    
    /**
     * Helper function for the constructor that initializes mMaxRows.
     */
    private final void initMaxRows()
    {
        mMaxRows = MAX_ROWS;
    }

    /*******************************************************************
    
     Constructors

     *****************************************************************/

    /**
     * Constructor for the IconPicker that initializes the IconPicker to a
     * single column.
     */
    public IconPicker()
    {
        // A single column at the default cell size.
        this(1);
    }

    /**
     * Constructor for the IconPicker that set the maximum columns (or
     * rows, in the one row case).
     *
     * @param maxColumns The maximum columns (or rows in the one row case) to
     *                   include in the pop up.
     */
    public IconPicker(int maxColumns)
    {
        this(maxColumns, LARGE_ICON_CELL_SIZE);
    }
    
    /**
     * Constructor for the IconPicker that initializes the IconPicker with the
     * given maximum number of columns and the icon cell size. The icon cell
     * size represents the height and the width of a cell including any spacing.
     *
     * @param maxColumns The maximum columns (or rows in the one row case) to
     *                   include in the pop up.
     * @param iconCellSize The height and the width to draw each icon.
     */
    public IconPicker(int maxColumns, int iconCellSize)
    {
        // Initialize member variables that are vectors and/or references.
        //
        initMaxRows();
        // The capacity is only the Vector's initial size, not a limit on the number of icons.
        mItems        = new Vector(DEFAULT_ICONS_COUNT);

        // We don't have an item to select, yet...
        //
        mValue = -1;
        
        // Set the other presets
        //
        setMaxColumns(maxColumns);
        // Also sizes the control to the cell plus its border.
        setIconCellSize(iconCellSize);
    }
}
