package danger.ui;

/**
 * One entry of a screen's font table: the old-style font name (such as
 * "BortBold9") mapped to the font's family, point size and style bits (see
 * the F_ masks of {@link Font}), and for an installed font its data.
 */
public class FontMap {
    public final String mName;
    public final String mFamily;
    public final int mSize;
    public final int mStyle;
    /** The font's data for an installed font, null for a built-in one. */
    public final byte[] mBytes;

    public FontMap(String inName, String inFamily, int inSize, int inStyle) {
        this(inName, inFamily, inSize, inStyle, null);
    }

    public FontMap(String inName, String inFamily, int inSize, int inStyle, byte[] inBytes) {
        mName = inName;
        mFamily = inFamily;
        mSize = inSize;
        mStyle = inStyle;
        mBytes = inBytes;
    }
}
