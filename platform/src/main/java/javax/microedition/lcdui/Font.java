/*
 * Maps MIDP face, style and size requests to cached instances wrapping danger fonts, and maps
 * danger fonts back again. getFont checks the three values, packs them into one Integer key and
 * returns the entry in sFonts, building its danger font through findDangerFont on first use.
 * findFont goes the other way: it searches sFonts by identity, then sOtherFonts, and otherwise
 * derives face, style and size from the danger font's own attributes. Both tables are guarded by
 * the sFonts lock, and all metrics delegate to the wrapped danger font.
 */
package javax.microedition.lcdui;

import java.util.Hashtable;

/**
 * MIDP fonts, each backed by a danger.ui.Font. Proportional and system faces map to the "bort"
 * family and the monospace face to "knob"; small, medium and large map to sizes 7, 9 and 12.
 * Instances are shared: one per face, style and size.
 */
public final class Font
{
    public static final int FACE_SYSTEM = 0;
    public static final int FACE_MONOSPACE = 32;
    public static final int FACE_PROPORTIONAL = 64;

    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINED = 4;

    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    public static final int FONT_STATIC_TEXT = 0;
    public static final int FONT_INPUT_TEXT = 1;

    /** Fonts by face/style/size key. */
    private static final Hashtable sFonts = new Hashtable();
    /** Fonts made by findFont for danger fonts no key maps to. */
    private static final Hashtable sOtherFonts = new Hashtable();

    private final int mFace;
    private final int mStyle;
    private final int mSize;
    private final danger.ui.Font mDangerFont;

    private Font(int face, int style, int size, danger.ui.Font dangerFont)
    {
	mFace = face;
	mStyle = style;
	mSize = size;
	mDangerFont = dangerFont;
    }

    //----------------------------------------------------------------
    // Lookup
    //----------------------------------------------------------------

    public static Font getDefaultFont()
    {
	return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
    }

    public static Font getFont(int fontSpecifier)
    {
	// Both valid specifiers resolve to the default font; any other value throws.
	if (fontSpecifier != FONT_STATIC_TEXT && fontSpecifier != FONT_INPUT_TEXT)
	    throw new IllegalArgumentException("invalid font specifier");
	return getDefaultFont();
    }

    public static Font getFont(int face, int style, int size)
    {
	if (face != FACE_SYSTEM && face != FACE_MONOSPACE &&
	    face != FACE_PROPORTIONAL)
	    throw new IllegalArgumentException("invalid face");
	// Any mix of the three style bits passes, including plain 0; for example 3 (bold and italic)
	// is accepted, while 8 sets an unknown bit and throws.
	if ((style & ~(STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED)) != 0)
	    throw new IllegalArgumentException("invalid style");
	if (size != SIZE_SMALL && size != SIZE_MEDIUM && size != SIZE_LARGE)
	    throw new IllegalArgumentException("invalid size");

	// Style fits in 3 bits and size is at most 16, so the shifted fields never overlap; for
	// example monospace, bold, large gives (32<<16)|(1<<8)|16 = 2097424.
	Integer key = new Integer((face << 16) | (style << 8) | size);
	// Lookup and insert run under one lock, so concurrent callers get a single instance per key.
	synchronized (sFonts) {
	    Font f = (Font) sFonts.get(key);
	    if (f == null) {
		f = new Font(face, style, size, findDangerFont(face, style, size));
		sFonts.put(key, f);
	    }
	    return f;
	}
    }

    /**
     * The MIDP font for a danger font, for example the one a Pen starts with. A danger font that
     * no MIDP font uses yet gets one whose attributes are read from it.
     */
    static Font findFont(danger.ui.Font dangerFont)
    {
	if (dangerFont == null)
	    return getDefaultFont();
	synchronized (sFonts) {
	    // Matching is by identity, so a distinct danger font object falls through to sOtherFonts
	    // or to a new wrapper.
	    java.util.Enumeration e = sFonts.elements();
	    while (e.hasMoreElements()) {
		Font f = (Font) e.nextElement();
		if (f.mDangerFont == dangerFont)
		    return f;
	    }
	    Font f = (Font) sOtherFonts.get(dangerFont);
	    if (f != null)
		return f;
	}
	int dstyle = dangerFont.getStyle();
	int style = STYLE_PLAIN;
	if ((dstyle & danger.ui.Font.F_BOLD) != 0)
	    style |= STYLE_BOLD;
	if ((dstyle & danger.ui.Font.F_ITALIC) != 0)
	    style |= STYLE_ITALIC;
	if ((dstyle & danger.ui.Font.F_UNDERLINE) != 0)
	    style |= STYLE_UNDERLINED;
	// A derived font is never FACE_SYSTEM: the monospace flag or the knob family gives
	// FACE_MONOSPACE, and everything else gives FACE_PROPORTIONAL.
	int face = ((dstyle & danger.ui.Font.F_MONOSPACE) != 0 ||
		    "knob".equals(dangerFont.getFamily())) ?
	    FACE_MONOSPACE : FACE_PROPORTIONAL;
	int dsize = dangerFont.getSize();
	// The thresholds follow findDangerFont's sizes: 7 reads back as small, 8 or 9 as medium, and
	// 12 as large.
	int size = dsize <= 7 ? SIZE_SMALL : (dsize <= 9 ? SIZE_MEDIUM : SIZE_LARGE);
	// The derived wrapper goes only into sOtherFonts, so getFont never returns it for a key.
	Font f = new Font(face, style, size, dangerFont);
	synchronized (sFonts) {
	    sOtherFonts.put(dangerFont, f);
	}
	return f;
    }

    /**
     * The font Forms draw item labels in.
     */
    static Font getLabelFont()
    {
	return getFont(FACE_SYSTEM, STYLE_BOLD, SIZE_MEDIUM);
    }

    private static danger.ui.Font findDangerFont(int face, int style, int size)
    {
	danger.ui.Font base = danger.ui.Font.findSystemFont();
	// Any size other than small or large gets 9, the medium size.
	int dsize = (size == SIZE_SMALL) ? 7 : ((size == SIZE_LARGE) ? 12 : 9);
	int dstyle = 0;
	if ((style & STYLE_BOLD) != 0)
	    dstyle |= danger.ui.Font.F_BOLD;
	if ((style & STYLE_ITALIC) != 0)
	    dstyle |= danger.ui.Font.F_ITALIC;
	if ((style & STYLE_UNDERLINED) != 0)
	    dstyle |= danger.ui.Font.F_UNDERLINE;
	// The family names are literals, so they are interned as findVariant requires.
	String family = (face == FACE_MONOSPACE) ? "knob" : "bort";
	danger.ui.Font f = base.findVariant(family, dsize, dstyle);
	// When the family has no variant at that size and style, the system font itself is returned
	// instead of null.
	return f != null ? f : base;
    }

    //----------------------------------------------------------------
    // Attributes
    //----------------------------------------------------------------

    danger.ui.Font getDangerFont()
    { return mDangerFont; }

    public int getStyle()
    { return mStyle; }

    public int getSize()
    { return mSize; }

    public int getFace()
    { return mFace; }

    public boolean isPlain()
    { return mStyle == STYLE_PLAIN; }

    public boolean isBold()
    { return (mStyle & STYLE_BOLD) != 0; }

    public boolean isItalic()
    { return (mStyle & STYLE_ITALIC) != 0; }

    public boolean isUnderlined()
    { return (mStyle & STYLE_UNDERLINED) != 0; }

    //----------------------------------------------------------------
    // Metrics
    //----------------------------------------------------------------

    public int getHeight()
    { return mDangerFont.getAscent() + mDangerFont.getDescent(); }

    /**
     * The baseline lies ascent pixels below the top of the line; getHeight adds the descent to
     * this.
     */
    public int getBaselinePosition()
    { return mDangerFont.getAscent(); }

    public int charWidth(char ch)
    { return mDangerFont.charWidth(ch); }

    public int charsWidth(char[] ch, int offset, int length)
    {
	// Rejects ranges that run past the array; for example, offset 3 with length 5 on a 6-char
	// array throws.
	if (offset < 0 || length < 0 || offset + length > ch.length)
	    throw new ArrayIndexOutOfBoundsException("invalid offset/length");
	return mDangerFont.getWidth(ch, offset, length);
    }

    public int stringWidth(String str)
    { return mDangerFont.getWidth(str); }

    public int substringWidth(String str, int offset, int len)
    {
	if (offset < 0 || len < 0 || offset + len > str.length())
	    throw new StringIndexOutOfBoundsException("invalid offset/length");
	return mDangerFont.getWidth(str, offset, len);
    }
}
