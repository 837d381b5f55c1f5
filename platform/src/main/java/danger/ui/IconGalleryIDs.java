package danger.ui;

/**
 * The type of the icon galleries: classes that hand out the system's icon
 * families ({@link IconGallery}'s FAMILY_ and SIZE_ identifiers) implement
 * it, so that code can tell a gallery by its type.
 */
public interface IconGalleryIDs {
}
