package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.ui.photopicker.PhotoPicker;

import java.util.Vector;

/**
 * A widget for picking an icon from one or more galleries consisting of
 * pre-defined icons.
 */
public final class MultiGalleryIconPicker extends Control
{
    private static final boolean DEBUG = false;

    /**
     * Special icon index constant representing that a custom icon has been
     * chosen.
     */
    static final int ICON_CUSTOM = -1;

    /**
     * Special icon index constant representing that no icon has been chosen.
     */
    static final int ICON_UNSET = -2;

    static final int CROPPER_DISABLED = -1;

    static final int EVENT_CAPTURE_NEW = 1;
    static final int EVENT_PHOTO_PICKER = 2;
    static final int EVENT_ICON_GALLERY = 3;
    static final int EVENT_CURRENT_SELECTION = 4;

    static final int EVENT_PHOTO_SELECTED = 100;
    static final int EVENT_PHOTO_CROPPED = 101;

    private int mMaxRows;
    private int mMaxColumns;

    private int mIconCellSize;
    private int mIconGallerySize;
    private int mCurrentGallery;
    private int mDefaultValue;
    private int mUnsetValue;
    private int mUnsetGalleryID;
    private int mUnsetIconIndex;
    private int mCropperMode;

    private Bitmap mCustomIconImage;
    private Bitmap mCustomIconScaled;

    private String mPhotoPickerTitle;
    private Bitmap mPhotoPickerIcon;

    private IconListWindow mListWindow;
    private IconPickerWindow mGalleryWindow;
    private Vector mListItems;

    private boolean mCaptureIconAdded;
    private boolean mPhotoPickerIconAdded;
    private boolean mCurrentSelectionIconAdded;

    public final void setMaxRows(int rowCount)
    {
        mMaxRows = rowCount;
    }

    public final void setMaxColumns(int columnCount)
    {
        mMaxColumns = columnCount;
    }

    public final int getMaxRows()
    {
        return mMaxRows;
    }

    public final int getMaxColumns()
    {
        return mMaxColumns;
    }

    public final int getCellSize()
    {
        return mIconCellSize;
    }

    public final void setDefaultIcon(int galleryID, int iconIndex)
    {
        mDefaultValue = encodeSelection(galleryID, iconIndex);
        // The default replaces the value only while nothing is chosen, so an earlier selection is
        // kept.
        if (getValue() == ICON_UNSET) {
            setValue(encodeSelection(galleryID, iconIndex));
        }
    }

    public final void setUnsetIcon(int galleryID, int iconIndex)
    {
        mUnsetGalleryID = galleryID;
        mUnsetIconIndex = iconIndex;
        // hasUnsetIcon treats this encoded value the same as ICON_UNSET.
        mUnsetValue = encodeSelection(galleryID, iconIndex);
    }

    public final void setCropperMode(int cropperMode)
    {
        mCropperMode = cropperMode;
    }

    /**
     * Adds an icon to the list of choices representing the current selection
     * value.  When this icon is selected, the widget behaves as if the user
     * clicked the cancel button (i.e., it exits the current picker without
     * changing the selection value).<p>
     *
     * Only one icon of this type can be added to the list of choices.
     */
    public final void addCurrentSelectionIcon()
    {
        // This is the only place the flag is set, so a second call always throws.
        if (mCurrentSelectionIconAdded) {
            throw new IllegalStateException("only one current selection icon "
                                     + "can be added to an icon picker");
        }
        String title = ResourceDatabase.getSysString(ResourceIDs.ID_MGIPICKER_CURRENT);
        MenuItem item = new MenuItem(title);
        item.setEvent(this, EVENT_CURRENT_SELECTION);
        mListItems.addElement(item);
        mCurrentSelectionIconAdded = true;
    }

    /**
     * Adds an icon to the list of choices that allows the user to take a new
     * photograph with the camera.  The photograph will become the new custom
     * icon for the icon picker.  Calling this method on a device that does
     * not have a camera will cause an exception to be thrown.<p>
     *
     * Only one icon of this type can be added to the list of choices.
     */
    public final void addCaptureIcon()
    {
        if (mCaptureIconAdded)
        {
            throw new IllegalStateException("only one photo capture icon can "
                                       + "be added to an icon picker");
        }
        // The camera check comes before any item is added, so a failed call leaves the list
        // unchanged.
        if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_CAMERA))
        {
            throw new IllegalStateException("device does not "
                                       + "have camera hardware");
        }
        String title = ResourceDatabase.getSysString(ResourceIDs.ID_MGIPICKER_CAPTURE);
        Bitmap icon = Bitmaps.get(-1197);
        MenuItem item = new MenuItem(title);
        item.setIcon(icon);
        item.setEvent(this, EVENT_CAPTURE_NEW);
        mListItems.addElement(item);
        // The flag is also read by receiveEvent to decide whether the photo picker may open.
        mCaptureIconAdded = true;
    }

    /**
     * Adds an icon to the list of choices that allows the user to select a
     * new custom icon from a list of previously-captured photo records.  The
     * desired photo is selected from the launched photo picker, and the
     * selected photo is cropped (if cropping is enabled) to be used as the
     * new custom icon.<p>
     *
     * Only one icon of this type can be added to the list of choices.
     */
    public final void addPhotoPickerIcon()
    {
        if (mPhotoPickerIconAdded)
        {
            throw new IllegalStateException("only one photo picker icon can "
                                       + "be added to an icon picker");
        }

        String title = ResourceDatabase.getSysString(ResourceIDs.ID_MGIPICKER_SELECT);
        Bitmap icon = Bitmaps.get(-1301);

        MenuItem item = new MenuItem(title);
        item.setIcon(icon);
        item.setEvent(this, EVENT_PHOTO_PICKER);
        mListItems.addElement(item);
        mPhotoPickerIconAdded = true;
    }

    /**
     * Adds an icon to the list of choices that launches an icon picker window
     * with the specified icon gallery.
     *
     * @param title the title to show for the item
     * @param galleryID the variant of the IconGallery class to show icons from
     */
    public final void addIconGallery(String title, int galleryID)
    {
        if (title == null) {
            throw new NullPointerException("title cannot be null");
        }
        Bitmap icon = Bitmaps.get(-1302);
        MenuItem item = new MenuItem(title);
        item.setIcon(icon);
        // The gallery ID travels as the event data and reaches enterGalleryPicker. Unlike the
        // other add methods, this one may be called repeatedly.
        item.setEvent(this, EVENT_ICON_GALLERY, galleryID);
        mListItems.addElement(item);
    }

    /**
     * Handles events sent by the MenuItem children of this widget and by the
     * windows it opens.  Most events are simply forwarded to custom handler
     * methods.
     */
    public final boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
        case EVENT_CAPTURE_NEW:
            // The list and gallery windows are closed before the photo picker opens, so they don't
            // stay on screen behind it.
            exitPicker();
            showPhotoPicker(true);
            return true;

        case EVENT_PHOTO_PICKER:
            exitPicker();
            showPhotoPicker(false);
            return true;

        case EVENT_ICON_GALLERY:
            enterGalleryPicker(event.data);
            return true;

        case EVENT_CURRENT_SELECTION:
            exitPicker();
            return true;

        case EVENT_PHOTO_SELECTED:
            handlePhotoSelect((PhotoRecordIPCPayload)event.argument);
            return true;

        case EVENT_PHOTO_CROPPED:
            if (event.argument instanceof Bitmap)
            {
                handlePhotoCropped((Bitmap)event.argument);
            }
            return true;

        case IconPickerWindow.EVENT_ICON_SELECTED:
            handleIconSelect(event.data);
            return true;

        case IconPickerWindow.EVENT_CAPTURE_SELECTED:
            // This does nothing unless a capture or photo-picker item was added. When it acts, the
            // photo picker opens in capture view.
            if (mCaptureIconAdded || mPhotoPickerIconAdded) {
                exitPicker();
                showPhotoPicker(true);
            }
            return true;
        case IconPickerWindow.EVENT_WINDOW_DISMISSED:
            exitGalleryPicker();
            return true;

        case IconPickerWindow.EVENT_PICKER_DISMISSED:
            exitPicker();
            return true;

        default:
            return super.receiveEvent(event);
        }
    }

    /**
     * Renders the widget onto the given pen.
     */
    public final void paint(Pen p)
    {
        Rect bounds = getBounds();
        boolean focused = isFocused();
        boolean enabled = isEnabled();

        // This undoes the 4-pixel padding the constructor adds to the widget size. The border
        // below is drawn back at the original 2-pixel margin.
        bounds.inset(2);

        // Draw the icon.  If no selection exists, the icon will not be drawn.
        Bitmap icon = getSelectedIcon();
        // The unset icon is drawn only after setUnsetIcon has given a non-negative gallery and
        // index. initFields starts both at -1.
        if ((icon == null) && (mUnsetGalleryID >= 0) && (mUnsetIconIndex >= 0))
        {
            icon = IconGallery.getIcon(mUnsetGalleryID, mIconGallerySize,
                                       mUnsetIconIndex);
        }
        if (icon != null)
        {
            // This centres the icon in the cell. For example, a 20-pixel icon in a 32-pixel cell
            // is offset by 6.
            int ix = bounds.left + (mIconCellSize - icon.getWidth()) / 2;
            int iy = bounds.top + (mIconCellSize - icon.getHeight()) / 2;
            p.drawBitmap(ix, iy, icon);
        }

        // Draw the overlay arrow.  Don't draw the arrow if the widget is
        // disabled.
        if (isEnabled())
        {
            int aw = 11;
            int ah = 6;
            // The 11x6 arrow sits in the bottom-right corner with a 1-pixel margin.
            int ax = bounds.right - aw - 1;
            int ay = bounds.bottom - ah - 1;
            Style.drawOutlinedArrow(p, mStyle, ax, ay, aw, ah, 1);
        }

        // Draw the border.
        Style s = new Style();
        s.setColor(Style.FOCUSED_FRAME_COLOR, s.getForegroundColor(false));
        Style.drawRoundedBox(p, s, bounds.left - 2, bounds.top - 2,
            bounds.right + 2, bounds.bottom + 2, enabled, focused, 3, true,
            false);
    }

    /**
     * Handles "widget clicked" events.
     */
    public final boolean eventWidgetUp(int widgetID, Event event)
    {
        switch (widgetID)
        {
        case EventType.DEVICE_WHEEL_BUTTON:
            enterPicker();
            return true;
        default:
            return super.eventWidgetUp(widgetID, event);
        }
    }

    /**
     * Handles "hardware key pressed" events.
     */
    public final boolean eventKeyUp(char key, Event event)
    {
        switch (key)
        {
        // The Enter key opens the picker, the same as a click.
        case '\r':
            enterPicker();
            return true;

        default:
            return super.eventKeyUp(key, event);
        }
    }

    /**
     * Enters the top-level icon picker view.
     */
    public final void enterPicker()
    {
        // The window is rebuilt on every open, so items added since the last open appear. Items
        // are added before positioning because positionRelative needs the target populated.
        if ((mListWindow == null) || !mListWindow.isVisible()) {
            mListWindow = new IconListWindow();
            int count = mListItems.size();
            for (int i = 0; i < count; i++) {
                mListWindow.addItem((MenuItem)mListItems.elementAt(i));
            }
            positionRelative(this, mListWindow);
            // The first list item starts highlighted.
            mListWindow.setValue(0);
            mListWindow.show();
        }
    }

    /**
     * Exits both the top-level icon picker view and any gallery views.
     */
    public final void exitPicker()
    {
        // The gallery window is closed first, so no gallery stays open without its list window.
        exitGalleryPicker();
        if (mListWindow != null) {
            mListWindow.hide();
            mListWindow = null;
        }
    }

    /**
     * Opens the gallery view for the given gallery on top of the top-level
     * picker view.
     */
    public final void enterGalleryPicker(int galleryID)
    {
        // This opens the list window only if it isn't already visible, so the gallery window
        // always has a list window to anchor to.
        enterPicker();
        // This must be set before any icon is picked, because handleIconSelect encodes the chosen
        // index with it.
        mCurrentGallery = galleryID;
        GalleryPickerData ipd = new GalleryPickerData(galleryID);
        mGalleryWindow = new IconPickerWindow(ipd);
        // A custom, unset or other-gallery value has no meaningful index in this gallery, so the
        // first icon is highlighted instead.
        if (hasCustomIcon() || hasUnsetIcon()
            || (galleryID != getSelectedGallery()))
        {
            mGalleryWindow.setCurrentSelection(0);
        } else {
            mGalleryWindow.setCurrentSelection(getSelectedIndex());
        }
        positionRelative(mListWindow, mGalleryWindow);
        mGalleryWindow.show();
    }

    /**
     * Exits the gallery view and returns back to the top-level picker view.
     */
    public final void exitGalleryPicker()
    {
        if (mGalleryWindow != null)
        {
            mGalleryWindow.hide();
            mGalleryWindow = null;
            // -1 marks that no gallery is open.
            mCurrentGallery = -1;
        }
    }

    /**
     * Handles a new icon selection by the user from the icon gallery view.
     * The selected index from the event data is encoded together with the
     * current gallery into the new selection value.
     */
    private final void handleIconSelect(int eventData)
    {
        // mCurrentGallery is -1 whenever no gallery window is open.
        int value = encodeSelection(mCurrentGallery, eventData);
        // The value is stored before sendEvent so that listeners read the new selection.
        setValue(value);
        sendEvent();
        exitPicker();
    }

    private final void handlePhotoSelect(PhotoRecordIPCPayload payload)
    {
        if ((payload == null) || (payload.getRecordCount() == 0)) {
            return;
        }
        // Only the first record is used; pickers opened here allow a single selection.
        PhotoRecord record = payload.getRecordAt(0);
        if ((record != null) && (mCropperMode != CROPPER_DISABLED)) {
            Event event = new Event(this, EVENT_PHOTO_CROPPED);
            // The crop result comes back as EVENT_PHOTO_CROPPED, and receiveEvent ignores it
            // unless the argument is a Bitmap.
            PhotoCropper cropper = PhotoCropper.create(record, event, event);
            cropper.setCroppingMode(mCropperMode);
            cropper.show();
        } else if (record != null) {
            Bitmap image = record.getDecodedBitmap();
            setCustomIcon(image);
            sendEvent();
        }
    }

    private final void handlePhotoCropped(Bitmap image)
    {
        setCustomIcon(image);
        sendEvent();
    }

    public final void setCustomIcon(Bitmap image)
    {
        // A null image is rejected before any field changes, so the previous custom icon stays
        // intact.
        if (image == null) {
            throw new NullPointerException("image cannot be null");
        }

        // The unscaled image is kept for getCustomIcon, and the scaled copy is only used for
        // painting.
        mCustomIconImage = image;

        // Scale the passed image if it is larger than the max cell size
        // for the icon picker.
        int width = image.getWidth();
        int height = image.getHeight();
        if ((width > mIconCellSize) || (height > mIconCellSize))
        {
            // If the image is wider than it is taller, fit the scaled image to
            // the width of a cell.
            if (width * mIconCellSize > height * mIconCellSize)
            {
                width = mIconCellSize;
                // Integer division truncates. A 100x50 image in a 32-pixel cell becomes 32x16.
                height = image.getHeight() * width / image.getWidth();
            }

            // If the image is equal to or taller than it is wider, fit the
            // scaled image to the height of a cell.
            else
            {
                height = mIconCellSize;
                width = image.getWidth() * height / image.getHeight();
            }
            mCustomIconScaled = image.scaleTo(width, height);
        } else {
            mCustomIconScaled = image;
        }

        // Setting ICON_CUSTOM makes getSelectedIcon return the scaled copy.
        setValue(ICON_CUSTOM);
        invalidate();
    }

    public final boolean hasCustomIcon()
    {
        return ((getValue() == ICON_CUSTOM) ? true : false);
    }

    public final Bitmap getCustomIcon()
    {
        return mCustomIconImage;
    }

    public final boolean hasUnsetIcon()
    {
        int value = getValue();
        return ((value == ICON_UNSET) || (value == mUnsetValue));
    }

    public final void setPhotoPickerIconAndTitle(Bitmap icon, String title)
    {
        if (icon == null) {
            throw new NullPointerException("icon cannot be null");
        }
        if (title == null) {
            throw new NullPointerException("title cannot be null");
        }
        mPhotoPickerIcon = icon;
        mPhotoPickerTitle = title;
    }

    final void showPhotoPicker(boolean captureView)
    {
        showPhotoPicker(mPhotoPickerIcon, mPhotoPickerTitle, captureView);
    }

    /**
     * Shows the standard photo picker, from which the user can pick a
     * previously recorded photograph.  When a photograph is selected, the
     * icon picker will crop it (if cropping is enabled).  This photograph
     * will be used as the new custom icon.
     */
    final void showPhotoPicker(Bitmap icon, String title)
    {
        if (icon == null) {
            throw new NullPointerException("icon cannot be null");
        }
        if (title == null) {
            throw new NullPointerException("title cannot be null");
        }
        showPhotoPicker(icon, title, false);
    }

    private final void showPhotoPicker(Bitmap icon, String title,
        boolean captureView)
    {
        PhotoPicker picker = PhotoPicker.createPicker();
        picker.setTitle(title);
        picker.setIcon(icon);
        // handlePhotoSelect reads only the first record.
        picker.setMaxSelectionCount(1);
        // true opens the picker straight in the camera view, false in the list of existing photos.
        picker.setStartInCaptureView(captureView);
        picker.setEvent(this, EVENT_PHOTO_SELECTED);
        picker.show();
    }

    // The gallery ID is stored in the upper 16 bits, the icon index in the
    // lower 16 bits.
    private final int encodeSelection(int galleryID, int iconIndex)
    {
        // Packs the gallery ID into the upper 16 bits and the icon index into the lower 16. For
        // example, gallery 2 and index 5 give 0x20005, which decodes back to 2 and 5. Both parts
        // must be non-negative and fit in 16 bits, or the value can match ICON_CUSTOM or
        // ICON_UNSET.
        return (galleryID << 16) | iconIndex;
    }

    public final int getSelectedGallery()
    {
        int value = getValue();
        return ((value >> 16) & 0x0000ffff);
    }

    public final int getSelectedIndex()
    {
        int value = getValue();
        return (value & 0x0000ffff);
    }

    public final void setSelection(int galleryID, int iconIndex)
    {
        setValue(encodeSelection(galleryID, iconIndex));
    }

    private final Bitmap getSelectedIcon()
    {
        // The special values are checked before decoding. ICON_CUSTOM (-1) would otherwise decode
        // as gallery 0xffff, index 0xffff, and ICON_UNSET (-2) as gallery 0xffff, index 0xfffe.
        if (getValue() == ICON_CUSTOM) {
            return mCustomIconScaled;
        }
        if (getValue() == ICON_UNSET) {
            return null;
        }

        int galleryID = getSelectedGallery();
        int iconIndex = getSelectedIndex();
        return IconGallery.getIcon(galleryID, mIconGallerySize, iconIndex);
    }

    public final void setValue(int newValue)
    {
        super.setValue(newValue);
    }

    public final int getValue()
    {
        return super.getValue();
    }

    /**
     * Positions the target view relative to the anchor view, so that the
     * target is positioned below and to the right of the anchor.  If the
     * target would extend off the screen to the right, bottom, or both, it
     * is moved back onto the screen.
     *
     * @param anchor View which the supplied view is to appear below and to
     *               the right of.
     *
     * @param target View which is to be relatively positioned.  This view
     *               must be populated with its items before calling this
     *               method.
     */
    private final void positionRelative(View anchor, View target)
    {
        Rect bounds = anchor.getBounds();
        // The target is placed 20 pixels right of and 5 pixels above the anchor's top-left corner.
        bounds.translate(20, -5);
        anchor.localToGlobal(bounds);
        target.setPosition(bounds.left, bounds.top);
        // Rects taken from getBounds and getFrame are handed back to RectCache after their last
        // use and must not be touched afterwards.
        RectCache.release(bounds);

        Rect fb = target.getFrame();
        Rect sb = getWindow().getFrame();

        int xOffs = 0;
        int yOffs = 0;
        boolean mustAdjust = false;
        if (fb.bottom >= sb.bottom) {
            yOffs = sb.bottom - fb.bottom;
            mustAdjust = true;
        }
        if (fb.right >= sb.right) {
            // This keeps 2 extra pixels clear of the right edge. For example, a screen right of
            // 240 and a frame right of 260 give an offset of -22.
            xOffs = sb.right - (fb.right + 2);
            mustAdjust = true;
        }

        if (mustAdjust) {
            // Clamping at zero means a window larger than the screen is pinned to the left/top
            // edge rather than pushed off it.
            target.setPosition(Math.max(fb.left + xOffs, 0),
                               Math.max(fb.top + yOffs, 0));
        }

        RectCache.release(fb);
        RectCache.release(sb);
    }

    final void debug(String msg)
    {
    }

    private final void initFields()
    {
        mUnsetGalleryID = -1;
        mUnsetIconIndex = -1;

        mCaptureIconAdded = false;
        mPhotoPickerIconAdded = false;
        mCurrentSelectionIconAdded = false;
    }

    /**
     * Creates a new icon picker widget.
     *
     * @param size the size of the icons to display; must be one of
     *             three constants from the IconGallery class:
     *             SIZE_SMALL, SIZE_MEDIUM, or SIZE_LARGE
     */
    public MultiGalleryIconPicker(int size)
    {
        initFields();
        mIconGallerySize = size;
        // Size 0 gives 64-pixel cells, 1 gives 32 and 2 gives 16. Any other size throws before the
        // widget is sized.
        switch (size)
        {
        case IconGallery.SIZE_LARGE:
            mIconCellSize = 64;
            break;
        case IconGallery.SIZE_MEDIUM:
            mIconCellSize = 32;
            break;
        case IconGallery.SIZE_SMALL:
            mIconCellSize = 16;
            break;
        default:
            throw new IllegalArgumentException("size must be a constant from"
                + " IconGallery (SIZE_LARGE, SIZE_MEDIUM, SIZE_SMALL)");
        }
        // The extra 4 pixels leave a 2-pixel margin on each side for the border drawn by paint.
        setSize(mIconCellSize + 4, mIconCellSize + 4);

        mMaxRows = 4;
        mMaxColumns = 4;

        mCropperMode = CROPPER_DISABLED;

        mListItems = new Vector();

        // Starting unset lets a later setDefaultIcon take effect.
        setValue(ICON_UNSET);
    }

    class GalleryPickerData implements IconPickerData
    {
        private int mGalleryID;

        public int getIconCellWidth() { return mIconCellSize; }
        public int getIconCellHeight() { return mIconCellSize; }
        /**
         * Rows and columns are read from the outer fields on each call, so later setMaxRows or
         * setMaxColumns calls apply here.
         */
        public int getMaxRows() { return mMaxRows; }
        public int getMaxColumns() { return mMaxColumns; }
        public int getIconCount() {
            return IconGallery.getIconCount(mGalleryID, mIconGallerySize);
        }
        public Bitmap getIconAt(int i) {
            return IconGallery.getIcon(mGalleryID, mIconGallerySize, i);
        }
        public Listener getEventListener() { return MultiGalleryIconPicker.this; }
        /**
         * This returns the decoded index of the current value whatever gallery it belongs to.
         * enterGalleryPicker sets the window's selection itself.
         */
        public int getCurrentSelection() { return getSelectedIndex(); }

        public GalleryPickerData(int galleryID)
        {
            mGalleryID = galleryID;
        }
    }
}
