package danger.ui.photopicker;

/**
 * Makes photo pickers. The application that provides the photo picker
 * registers a creator with {@link PhotoPicker#setCreator}, and
 * {@link PhotoPicker#createPicker()} asks it for a new picker each time.
 */
public interface PhotoPickerCreator {
    /** A new photo picker window, not yet shown. */
    public PhotoPicker createNewPicker();
}
