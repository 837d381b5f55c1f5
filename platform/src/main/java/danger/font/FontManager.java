package danger.font;

import danger.ui.Font;

/**
 * Answers the platform's questions about fonts: the default font, the
 * fonts that stand in for characters a font lacks, and the size and style
 * that an old-style font name (such as "BortBoldItalic9" or "Fixed6x10")
 * stands for. The platform installs a backend with {@link #installImpl};
 * the static methods ask it, and a backend overrides the protected methods
 * where its fonts differ.
 */
public abstract class FontManager {
    /** The glyph fonts, which hold the keyboard symbols (Font.GLYPH_*), largest first. */
    private static final String[] FALLBACK_FONTS = { "Twig10", "Twig8" };

    /** Extra pixels between the lines of an application title; none by default. */
    private static final int DEFAULT_APP_TITLE_LINE_SPACING = 0;

    private static FontManager sImpl;

    protected FontManager() {
    }

    /** Installs the backend; only the first call has an effect. */
    public static void installImpl(FontManager inImpl) {
        if (sImpl == null) {
            sImpl = inImpl;
        }
    }

    /** The screen's default (system) font. */
    public static Font findDefaultFont() {
        return Font.findSystemFont();
    }

    /**
     * The names of the fonts searched, in order, for a character that a
     * font lacks; null for none.
     */
    public static String[] getFallbackFontList() {
        return (sImpl != null) ? sImpl.fallbackFontList() : null;
    }

    /** The line spacing used for application titles shown in a text box. */
    public static int getDefaultAppTitleLineSpacing() {
        return (sImpl != null) ? sImpl.appTitleLineSpacing() : DEFAULT_APP_TITLE_LINE_SPACING;
    }

    /**
     * The point size an old-style font name ends in: "Bort12" is 12, and a
     * cell size such as "Fixed6x10" gives its height, 10. A name without a
     * number gives 0.
     */
    public static int getFontSizeFromOldName(String inName) {
        int end = inName.length();
        int start = end;
        while (start > 0 && Character.isDigit(inName.charAt(start - 1))) {
            start--;
        }
        return (start == end) ? 0 : Integer.parseInt(inName.substring(start, end));
    }

    /**
     * The style bits (Font.F_*) an old-style font name stands for: the
     * words Bold, Italic and Outline in the name, and monospace for the
     * fixed-width families Fixed and Knob.
     */
    public static int getFontStyleFromOldName(String inName) {
        int style = 0;
        if (inName.indexOf("Bold") != -1) {
            style |= Font.F_BOLD;
        }
        if (inName.indexOf("Italic") != -1) {
            style |= Font.F_ITALIC;
        }
        if (inName.indexOf("Outline") != -1) {
            style |= Font.F_OUTLINE;
        }
        if (inName.startsWith("Fixed") || inName.startsWith("Knob")) {
            style |= Font.F_MONOSPACE;
        }
        return style;
    }

    /** The backend's fallback font names; by default the glyph fonts. */
    protected String[] fallbackFontList() {
        return FALLBACK_FONTS.clone();
    }

    /** The backend's application title line spacing. */
    protected int appTitleLineSpacing() {
        return DEFAULT_APP_TITLE_LINE_SPACING;
    }
}
