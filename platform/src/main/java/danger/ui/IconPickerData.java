package danger.ui;

import danger.app.Listener;

/**
 * What an {@link IconPickerWindow} shows and whom it tells: the icons to
 * pick from, the grid they are laid out in, the current choice and the
 * listener that receives the picker's events.
 */
public interface IconPickerData {
    /** The number of icons to pick from. */
    public int getIconCount();

    /** The icon at inIndex, 0 being the first. */
    public Bitmap getIconAt(int inIndex);

    /** The index of the icon picked now. */
    public int getCurrentSelection();

    /** The most rows the window shows at once. */
    public int getMaxRows();

    /** The most columns the window shows. */
    public int getMaxColumns();

    /** The width of the cell each icon is drawn in. */
    public int getIconCellWidth();

    /** The height of the cell each icon is drawn in. */
    public int getIconCellHeight();

    /** Receives the picker window's selection and dismissal events. */
    public Listener getEventListener();
}
