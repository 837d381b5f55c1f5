/*
 * Models an image control as a resource. The constructor sets the control type and an 8-byte
 * header. The setters store the bitmap, the bitmap-from-array pair and the alpha as named
 * attributes through the inherited attribute calls, and the getters read the same keys back.
 * getRDBSize adds the header to the inherited size, so the header rise in setAlpha raises the
 * compiled size by 12. outputToStream writes the "image" item name and then the inherited output.
 */
package tools.dre;

import java.io.PrintStream;

/**
 * Image control, type 18. It never takes focus.
 */
class ImageResource
    extends ControlResource
{
    public ImageResource()
    {
        super();
        setControlType(kControlType_Image);
        // Only setAlpha changes this value after construction, so it is either 8 or 20.
        m_headerSize = 8;
    }

    public boolean setBitmap(String value, String comment)
    {
        // Wraps the text in an RsrcString and returns whatever the RsrcString overload reports as
        // changed.
        return setBitmap(new RsrcString(value), comment);
    }

    public boolean setBitmap(RsrcString value, String comment)
    {
        return setAttribute(kAttribute_Bitmap, value, comment);
    }

    /**
     * index and arrayID are stored together as one two-value attribute and read back by
     * getBitmapFromArray.
     */
    public boolean setBitmapFromArray(RsrcString index, RsrcString arrayID, String comment)
    {
        return setAttributePair(kAttribute_BitmapFromArray, index, arrayID, comment);
    }

    public boolean setAlpha(RsrcString value, String comment)
    {
        // Setting alpha raises the header from 8 to 20. It never shrinks back.
        if (m_headerSize < 20)
            m_headerSize = 20;

        return setAttribute(kAttribute_Alpha, value, comment);
    }

    public boolean isFocusable()
    {
        return false;
    }

    /**
     * For example, an image with alpha set gives 20 + super, and one without alpha gives 8 +
     * super.
     */
    public int getRDBSize()
    {
        // Header plus super only. The bitmap and alpha values add no separate term here.
        int rdbSize = m_headerSize + super.getRDBSize();
        return rdbSize;
    }

    public String getBitmap()
    {
        return getAttribute(kAttribute_Bitmap);
    }

    public String[] getBitmapFromArray()
    {
        return getAttributeValues(kAttribute_BitmapFromArray);
    }

    public void outputToStream(PrintStream outputStream, int numTabs)
    {
        // The item name comes first so that the inherited attributes follow the "image" keyword.
        outputItemName(outputStream, numTabs, "image");
        super.outputToStream(outputStream, numTabs);
    }

    private int m_headerSize;

    public static final String kFlag_ScaleToFit = "scaleToFit";
    public static final String kFlag_PreserveAspectRatio  = "preserveAspectRatio";
    public static final String kFlag_ImageAlignCenter = "imageAlignCenter";
    public static final String kFlag_ImageAlignLeft = "imageAlignLeft";
    public static final String kFlag_ImageAlignRight = "imageAlignRight";
    public static final String kFlag_ImageAlignTop = "imageAlignTop";
    public static final String kFlag_ImageAlignBottom = "imageAlignBottom";
    public static final String kFlag_ImageAlignTopLeft = "imageAlignTopLeft";
    public static final String kFlag_ImageAlignTopRight = "imageAlignTopRight";
    public static final String kFlag_ImageAlignBottomLeft = "imageAlignBottomLeft";
    public static final String kFlag_ImageAlignBottomRight = "imageAlignBottomRight";

    /**
     * getBitmap, getBitmapFromArray and the setters share these keys, so renaming one changes both
     * the read and the write.
     */
    private static final String kAttribute_Bitmap = "bitmap";
    private static final String kAttribute_BitmapFromArray = "bitmapFromArray";
    private static final String kAttribute_Alpha = "alpha";
}
