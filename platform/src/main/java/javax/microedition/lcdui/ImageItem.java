/*
 * Shows an image, or its alternate text when there is none, as an item on a Form, either plain, as
 * a hyperlink or as a button. The constructor rejects unknown appearance modes and layout bits,
 * and runs a mutable image through Image.createImage before storing it. getDangerView builds the
 * view lazily and caches it in mView. setImage, setAltText while no image is set, and command
 * changes on a button clear that cache and call itemChanged so the owner lays the item out again.
 * Preferred sizes come from the image, else from the alternate text in the default font, else are
 * zero.
 */
package javax.microedition.lcdui;

import danger.ui.Button;
import danger.ui.ImageView;
import danger.ui.StaticText;
import danger.ui.View;

/**
 * An image on a Form. Without an image the alternate text is shown instead.
 */
public class ImageItem extends Item
{
    public static final int LAYOUT_DEFAULT = 0;
    public static final int LAYOUT_LEFT = 1;
    public static final int LAYOUT_RIGHT = 2;
    public static final int LAYOUT_CENTER = 3;
    public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
    public static final int LAYOUT_NEWLINE_AFTER = 0x200;

    private Image mImage;
    private String mAltText;
    private final int mAppearanceMode;
    private View mView;

    public ImageItem(String label, Image img, int layout, String altText)
    {
	this(label, img, layout, altText, PLAIN);
    }

    public ImageItem(String label, Image image, int layout, String altText,
		     int appearanceMode)
    {
	super(label);
	if (appearanceMode != PLAIN && appearanceMode != HYPERLINK &&
	    appearanceMode != BUTTON)
	    throw new IllegalArgumentException("invalid appearance mode");
	setLayoutDirect(checkLayout(layout));
	mImage = toImmutable(image);
	mAltText = altText;
	mAppearanceMode = appearanceMode;
    }

    private static int checkLayout(int layout)
    {
	// 0x7f33 is the same set of bits as Item's layout mask, so a layout such as 0x4 gives 0x4 &
	// ~0x7f33 = 0x4 and is rejected.
	if ((layout & ~0x7f33) != 0)
	    throw new IllegalArgumentException("invalid layout");
	return layout;
    }

    private static Image toImmutable(Image img)
    {
	return (img != null && img.isMutable()) ? Image.createImage(img) : img;
    }

    public Image getImage()
    {
	return mImage;
    }

    public void setImage(Image img)
    {
	synchronized (getDisplayLock()) {
	    mImage = toImmutable(img);
	    mView = null;
	    itemChanged();
	}
    }

    public String getAltText()
    {
	return mAltText;
    }

    public void setAltText(String text)
    {
	synchronized (getDisplayLock()) {
	    mAltText = text;
	    // The alternate text is shown only while there is no image, so only then is the view
	    // rebuilt and the item laid out again.
	    if (mImage == null) {
		mView = null;
		itemChanged();
	    }
	}
    }

    public int getAppearanceMode()
    {
	return mAppearanceMode;
    }

    int getDefaultPreferredWidth()
    {
	// A wide image is capped at the available width, so a 300-pixel image in a 240-pixel form asks
	// for 240; its height is never capped.
	if (mImage != null)
	    return Math.min(mImage.getWidth(), getAvailableWidth());
	if (mAltText != null)
	    return Math.min(Font.getDefaultFont().stringWidth(mAltText),
			    getAvailableWidth());
	return 0;
    }

    int getDefaultPreferredHeight()
    {
	if (mImage != null)
	    return mImage.getHeight();
	return (mAltText != null) ? Font.getDefaultFont().getHeight() : 0;
    }

    /**
     * A button is built with the item's command, so it is built again when the commands change.
     */
    void commandsChanged()
    {
	if (mAppearanceMode == BUTTON) {
	    mView = null;
	    itemChanged();
	}
	super.commandsChanged();
    }

    View getDangerView()
    {
	if (mView == null) {
	    if (mImage != null && mAppearanceMode == BUTTON) {
		Button b = new Button(mImage.getDangerBitmap());
		Command cmd = mDefaultCommand != null ? mDefaultCommand :
		    (mCommands.isEmpty() ? null : (Command) mCommands.elementAt(0));
		b.setEvent(mListener, EVENT_ITEM_COMMAND, 0, cmd);
		mView = b;
	    } else if (mImage != null) {
		mView = new ImageView(mImage.getDangerBitmap());
	    } else {
		mView = new StaticText(mAltText != null ? mAltText : "");
	    }
	}
	return mView;
    }
}
