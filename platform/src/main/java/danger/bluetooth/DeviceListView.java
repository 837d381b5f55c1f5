/*
 * Shows one row per Bluetooth Device in a ListView, and each row's MenuItem carries its Device as
 * the event argument. The constructor installs a comparator and turns on sorted insertion, so rows
 * added by updateEntry land in comparator order. drawItem draws a paired icon, a class icon and
 * the name, in a font chosen by the device's online and paired state. The lookup, selection and
 * removal methods scan the rows in index order and match on the stored Device or MenuItem.
 */
package danger.bluetooth;

import danger.app.Listener;
import danger.internal.BluetoothResources;
import danger.system.Bitmaps;
import danger.text.span.CharacterSpan;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

import java.util.Comparator;

public class DeviceListView
    extends ListView
    implements BluetoothResources
{
    /***
     * Orders items by comparing their devices in reverse order.
     */
    private static class DeviceComparator implements Comparator
    {
        /**
         * Passes the arguments in swapped order, so the list sorts in descending Device.compareTo
         * order.
         */
        public int compare(Object inObject1, Object inObject2)
        {
            Device device1 = (Device) ((MenuItem)inObject1).getEventArg();
            Device device2 = (Device) ((MenuItem)inObject2).getEventArg();

            return device2.compareTo(device1);
        }
    }

    protected final void drawItem( Pen pen, Rect r, MenuItem item, boolean isSelected )
    {
        CharSequence label = item.getTitleSequence();
        int rwidth = r.getWidth();
        Font font;
        int width;
        int ascent;
        
        Device device = (Device) item.getEventArg();
        Bitmap icon = device.getIcon(Device.ICON_MENU);

        // Online and paired gives bold, online and unpaired gives the item's own font, and offline
        // gives italic whatever the paired state.
        if (device.isOnline() == true) {
            if (device.isPaired() == true) {
                font = Font.findBoldSystemFont();
            } else {
                font = item.getFont(true);
            }
        } else {
            font = Font.findItalicSystemFont();
        }
        
        pen.setFont(font);

        width = CharacterSpan.Series.getWidth(font, label);

        int offset = PAIRED_OFFSET;
        if (device.isPaired() == true) {
            // Centers the icon vertically; for example, with top 10, bottom 30 and an icon height
            // 8, this gives 20 - 4 = 16.
            int top = (r.top + r.bottom) / 2 - sPairedIcon.getHeight() / 2;
            // Inverts the bitmap only on a selected row, and only if it is grayscale.
            final boolean invert = isSelected && sPairedIcon.isGrayscale();
            pen.drawBitmap(offset, top, sPairedIcon, invert);
        }

        if (icon != null) {
            int top = (r.top + r.bottom) / 2 - (icon.getHeight() / 2);
            final boolean invert = isSelected && icon.isGrayscale();
            pen.drawBitmap(CLASS_OFFSET, top, icon, invert);
        }

        // Baseline is the row top plus the font ascent.
        ascent = r.top + font.getAscent();

        // A label wider than the space right of the name offset is truncated to that space.
        if (width > rwidth - NAME_OFFSET) {
            // The name gets the row width minus NAME_OFFSET (34), so a 100-pixel row leaves 66
            // pixels before the end is cut.
            CharSequence trunc = StringUtils.truncateSequence(label, rwidth - NAME_OFFSET, font, StringUtils.TRUNCATE_AT_END);
            CharacterSpan.Series.drawText(pen, r.left + NAME_OFFSET, ascent, trunc);
        } else {
            CharacterSpan.Series.drawText(pen, r.left + NAME_OFFSET, ascent, label);
        }
    }

    public final void updateEntry(Device inDevice, Listener inListener, int inEvent)
    {
        // Devices without a friendly name are ignored, and are neither added nor updated.
        if (inDevice.hasFriendlyName() == false) {
            return;
        }

        // Holds the view's lock so that the scan and a possible add stay one step and two calls
        // can't both append the same device.
        synchronized (this) {
            int num = itemCount();

            for (int i = 0; i < num; i++) {
                MenuItem item = getItem(i);
                Device   d = (Device)item.getEventArg();

                // Matches by address rather than Device equality, then replaces the title,
                // listener, event and stored Device of that row.
                if (d.getAddress().equals(inDevice.getAddress())) {
                    setItem(i, inDevice.getName(), inListener, inEvent, 0, inDevice);

                    invalidate();
                    return;
                }
            }

            // No row has this address, so a new one is added, placed by the comparator because
            // insert-sorted is on.
            addItem(inDevice.getName(), inListener, inEvent, 0, 0, inDevice);
        }
    }

    public final Device getSelection()
    {
        MenuItem selection = getSelectedItem();

        // Returns null when no row is selected.
        if (selection != null) {
            return (Device)selection.getEventArg();
        } else {
            return null;
        }
    }

    public final void setSelection(Device inDevice)
    {
        if (inDevice != null) {
            for (int i = 0; i < itemCount(); i++) {
                MenuItem item = getItem(i);

                if (item.getEventArg().equals(inDevice)) {
                    setSelection(i);
                    return;
                }
            }
        }

        // Falls back to the first row when the device is null or not shown.
        setSelection(0);
    }

    public final int getItemIndex(MenuItem inItem)
    {
        // Returns -1 for a null item or one not found.
        if (inItem != null) {
            for (int i = 0; i < itemCount(); i++) {
                MenuItem item = getItem(i);

                if (item.equals(inItem)) {
                    return i;
                }
            }

            return -1;
        } else {
            return -1;
        }    
    }

    public final void remove(Device inDevice)
    {
        // Removes only the first matching row, and does nothing for null.
        if (inDevice != null) {
            for (int i = 0; i < itemCount(); i++) {
                MenuItem item = getItem(i);

                if (item.getEventArg().equals(inDevice)) {
                    removeItem(i);
                    return;
                }
            }
        }
    }

    public final void removeSelection()
    {
        MenuItem selection = getSelectedItem();

        if (selection != null) {      
            // After the removal, selection resets to row 0.
            removeItem(getItemIndex(selection));
            setSelection(0);
        }
    }

    public DeviceListView()
    {
        setComparator( new DeviceComparator() );
        setInsertSorted( true );
    }

    ///////////////////////////////////////////////////////////////////

    // offsets from 0 along x
    private static final int     PADDING         = 2;
    private static final int     PREFERRED_OFFSET = PADDING;
    /**
     * The offsets chain to x positions 2, 13, 22 and 34.
     */
    private static final int     PAIRED_OFFSET   = PREFERRED_OFFSET + 11;
    private static final int     CLASS_OFFSET    = PAIRED_OFFSET + 9;
    private static final int     NAME_OFFSET     = CLASS_OFFSET + 12;
    /**
     * Loaded once at class initialization and shared by every view.
     */
    private static final Bitmap  sPairedIcon = Bitmaps.get(-14003);
}
