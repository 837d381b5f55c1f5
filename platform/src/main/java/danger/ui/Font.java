/*
 * Defines the abstract font type the UI measures text with, plus static lookups that pass to the
 * root Screen. Static finders resolve names or system defaults through Screen.sRoot. findVariant
 * maps a family, size and style onto fixed font names, then applies one outline, hollow or
 * underline decoration. The width methods route String, CharSequence and byte input down to
 * getWidth(char[]), which sums charWidth per character and corrects for a negative gap; the
 * getAdvance forms undo that correction. Style bits and name strings convert both ways through
 * stringToStyle and styleToString.
 */
package danger.ui;

import danger.app.Listener;
import danger.app.SystemEventIds;
import danger.util.ArrayUtils;
import danger.util.StringUtils;
import danger.util.StringWrapper;

import java.lang.ref.WeakReference;

/**
 * A font object.
 *
 * @see Screen#findFont
 * @see Screen#findDefaultFont
*/
public abstract class Font
{
	/** Get the name of the font. */

	public abstract String getName();

	/** Get the Font's family. */

	public abstract String getFamily();

	/** Get the Font's size. */

	public abstract int getSize();

	/** Get the Font's style. */

	public abstract int getStyle();

	/* Glyphs */
	public static final char GLYPH_RETURN =		(char) 0xF001;
	public static final char GLYPH_DELETE =		(char) 0xF002;
	public static final char GLYPH_ALT =		(char) 0xF003;
	public static final char GLYPH_UP_ARROW =	(char) 0xF004;
	public static final char GLYPH_BACK =		(char) 0xF005;
	public static final char GLYPH_JUMP =		(char) 0xF006;
	public static final char GLYPH_MENU =		(char) 0xF007;
	public static final char GLYPH_SLASHED_ZERO =	(char) 0xF008;
	public static final char GLYPH_SHIFT =		(char) 0xF009;
	public static final char GLYPH_WHEEL =		(char) 0xF00A;
	public static final char GLYPH_LEFT_ARROW =	(char) 0xF00B;
	public static final char GLYPH_RIGHT_ARROW =	(char) 0xF00C;
	public static final char GLYPH_DOWN_ARROW =	(char) 0xF00D;
	public static final char GLYPH_POWER =		(char) 0xF00E;
	public static final char GLYPH_CANCEL =		(char) 0xF00F;
	public static final char GLYPH_PAGE_UP =	(char) 0xF020;
	public static final char GLYPH_PAGE_DOWN =	(char) 0xF021;
	public static final char GLYPH_LEFT_SHOULDER =	(char) 0xF022;
	public static final char GLYPH_RIGHT_SHOULDER =	(char) 0xF023;
	public static final char GLYPH_END_CALL =	(char) 0xF024;
	public static final char GLYPH_SEND_CALL =	(char) 0xF025;
	public static final char GLYPH_VOLUME_DOWN =	(char) 0xF026;
	public static final char GLYPH_VOLUME_UP =	(char) 0xF027;
	public static final char GLYPH_HIPTOP_LARGE =	(char) 0xF028;
	public static final char GLYPH_HIPTOP_SMALL =	(char) 0xF029;
	public static final char GLYPH_SIM_LARGE =	(char) 0xF02A;
	public static final char GLYPH_SIM_SMALL =	(char) 0xF02B;
	public static final char GLYPH_SYM =		(char) 0xF02C;
	public static final char GLYPH_SHIFT_FR =	(char) 0xF02D;
	public static final char GLYPH_SHIFT_DE =	(char) 0xF02E;
	public static final char GLYPH_SHIFT_ES =	(char) 0xF02F;

	/* Bits for Font.getFontNames() */

	/** Font.getFontNames() flag */
	public static final int FLAG_FONT_NAMES_SORTED =	0x00000001;

	/** Font.getFontNames() flag */
	public static final int FLAG_FONT_FAMILIES_ONLY =	0x00000002;

	/* Bits that make up "style" */

        /** Style mask: underlined */
	public static final int F_UNDERLINE =	0x0001;

	/** Style mask: bold */
	public static final int F_BOLD =	0x0002;

	/** Style mask: italic */
	public static final int F_ITALIC =	0x0004;

	/** Style mask: outline */
	public static final int F_OUTLINE =	0x0008;

	/** Style mask: hollow */
	public static final int F_HOLLOW =	0x0010;

	/** Style mask: condensed */
	public static final int F_CONDENSED =	0x0040;

	/** Style mask: palettized */
	public static final int F_PALETTIZED =	0x0080;

	/** Style mask: monospace */
	public static final int F_MONOSPACE =	0x0100;

	/** Style mask: strikethrough */
	public static final int F_STRIKETHROUGH = 0x0200;

	/*
	 * Returns an array of the font names known to the screen.
	 * @see Font#FLAG_FONT_NAMES_SORTED
	 * @see Font#FLAG_FONT_FAMILIES_ONLY
	 */
	public static String[] getFontNames(int sort_flags)
	{
		// Flags are bits and may be combined, e.g. FLAG_FONT_NAMES_SORTED |
		// FLAG_FONT_FAMILIES_ONLY is 3; the root screen decides what they do.
		return Screen.sRoot.getFontNames(sort_flags);
	}

	public static Menu getFontMenu(Listener listener)
	{
		// The menu gets an empty title; addFontsToMenu fills in the items.
		Menu fontMenu = new Menu("");
		addFontsToMenu(fontMenu, listener);
		return fontMenu;
	}

	public static void addFontsToMenu(
		Menu fontMenu, Listener listener)
	{
		String[] fontNames = Font.getFontNames(Font.FLAG_FONT_NAMES_SORTED);
		int numFonts = fontNames.length;
		int index;

		for (index = 0; index < numFonts; index++) {
			MenuItem item = new MenuItem();
			String fontName = fontNames[index];
			// Each name is measured in its own font, so a font whose charWidth gives 0 for every
			// character of its name is left out of the menu.
			Font font = Font.findFont(fontName);
			if (font.getWidth(fontName) == 0)
				// skip fonts that measure as zero width
				continue;
			item.setTitle(fontName);
			item.setFont(font, font);
			// The Font itself is passed as the last argument of the FONT_MENU_SELECTED event, so
			// the listener can tell which font was picked.
			item.setEvent(listener, SystemEventIds.FONT_MENU_SELECTED,
				0, 0, font);
			fontMenu.addItem(item);
		}
	}

	/** Find a font by name. */

	public static Font findFont(String name)
	{
		return Screen.sRoot.findFont(name);
	}

	/** Find the default Font. */

	public static Font findSystemFont()
	{
		return Screen.sRoot.findDefaultFont();
	}

	/**
	 * The system font one standard size down: 9 points for the 12 point
	 * system font of a large screen, 7 for the 9 point one.
	 */
	public static Font findSmallSystemFont()
	{
		Font f = findSystemFont();
		// Passing a null family and style 0 keeps the system font's family and style, so only the
		// size changes.
		return f.findVariant(null, (f.getSize() > 9) ? 9 : 7, 0);
	}

	public static Font findBoldSystemFont()
	{
		return Screen.sRoot.findDefaultBoldFont();
	}

	public static Font findItalicSystemFont()
	{
		return Screen.sRoot.findDefaultItalicFont();
	}

	public static Font findBoldItalicSystemFont()
	{
		return Screen.sRoot.findDefaultBoldItalicFont();
	}

	public static Font findOutlineSystemFont()
	{
		return Screen.sRoot.findDefaultOutlineFont();
	}

	public static Font findItalicOutlineSystemFont()
	{
		return Screen.sRoot.findDefaultItalicOutlineFont();
	}

	public static Font findBoldOutlineSystemFont()
	{
		return Screen.sRoot.findDefaultBoldOutlineFont();
	}

	public static Font findBoldFont(String name)
	{
		Font dfl;
		int i;
		// Bold goes just before an existing Italic, otherwise before the trailing digits:
		// BortItalic9 becomes BortBoldItalic9 and Bort9 becomes BortBold9.
		i = name.indexOf("Italic");
		if (i == -1) {
			// Scans back past the trailing size digits. For a name made only of digits, i stops at
			// -1 and the increment makes it 0, so Bold is put in front.
			for (i=name.length()-1; i>=0; i--)
				if (!Character.isDigit(name.charAt(i)))
					break;
			i++;
		}
		name = name.substring(0,i) + "Bold" + name.substring(i);

		// A result identical to the system font counts as no bold variant, so callers get null
		// instead of the default.
		if ((dfl=findFont(name)) == findSystemFont())
			return null;
		return dfl;
	}

	public static Font findItalicFont(String name)
	{
		Font dfl;
		int i;
		// Italic goes right after an existing Bold, since i += 4 skips that word; otherwise it
		// goes before the trailing digits, so BortBold9 becomes BortBoldItalic9.
		i = name.indexOf("Bold");
		if (i == -1) {
			for (i=name.length()-1; i>=0; i--)
				if (!Character.isDigit(name.charAt(i)))
					break;
			i++;
		} else
			i += 4;
		name = name.substring(0,i) + "Italic" + name.substring(i);

		if ((dfl=findFont(name)) == findSystemFont())
			return null;
		return dfl;
	}

	public static Font findBoldItalicFont(String name)
	{
		Font dfl;
		int i;
		// BoldItalic is always inserted before the trailing digits, even when the name already
		// holds Bold or Italic: Bort12 becomes BortBoldItalic12.
		for (i=name.length()-1; i>=0; i--)
			if (!Character.isDigit(name.charAt(i)))
				break;
		i++;
		name = name.substring(0,i) + "BoldItalic" +
			name.substring(i);

		if ((dfl=findFont(name)) == findSystemFont())
			return null;
		return dfl;
	}

	/*
	 * Finds the font for the given family, size and style, taking any
	 * unspecified attribute from this font.  Families are mapped to
	 * fixed font names.
	 */
	public Font findVariant(String newFamily, int newSize, int newStyle)
	{
		// f starts as this font and is replaced by a lookup in each known family branch.
		Font f = this;
		// Interned so the family can be matched against the string literals below with ==. A
		// newFamily argument matches only when it is that same instance, such as a literal.
		String family = getFamily().intern();
		int size = getSize();
		int style = getStyle();

		if (newFamily != null)
			family = newFamily;
		// A size of -1 keeps the current size.
		if (newSize != -1)
			size = newSize;
		// Outline and hollow exclude each other. A requested outline drops hollow from both the
		// request and the current style, and a requested hollow drops the current outline.
		if ((newStyle & Font.F_OUTLINE) != 0) {
			newStyle &= ~Font.F_HOLLOW;
			style &= ~Font.F_HOLLOW;
		} else if ((newStyle & Font.F_HOLLOW) != 0)
			style &= ~Font.F_OUTLINE;
		// Requested bits are only added, so no bit already in the style is cleared here except
		// outline or hollow as above.
		style |= newStyle;

		// Non-monospace bort rounds the size up to 7, 9 or 12, so size 10 with F_BOLD gives
		// BortBold12. Any size above 12 gets Bort18, whatever the bold and italic bits.
		if (family == "bort" && (style & Font.F_MONOSPACE) == 0) {
			if (size <= 7) {
				if ((style&Font.F_BOLD) != 0 && (style&Font.F_ITALIC) != 0)
					f = findFont("BortBoldItalic7");
				else if ((style&Font.F_BOLD)!=0)
					f = findFont("BortBold7");
				else if ((style&Font.F_ITALIC)!=0)
					f = findFont("BortItalic7");
				else
					f = findFont("Bort7");
			} else if (size <= 9) {
				if ((style&Font.F_BOLD) != 0 && (style&Font.F_ITALIC) != 0)
					f = findFont("BortBoldItalic9");
				else if ((style&Font.F_BOLD)!=0)
					f = findFont("BortBold9");
				else if ((style&Font.F_ITALIC)!=0)
					f = findFont("BortItalic9");
				else
					f = findFont("Bort9");
			} else if (size <= 12) {
				if ((style&Font.F_BOLD) != 0 && (style&Font.F_ITALIC) != 0)
					f = findFont("BortBoldItalic12");
				else if ((style&Font.F_BOLD)!=0)
					f = findFont("BortBold12");
				else if ((style&Font.F_ITALIC)!=0)
					f = findFont("BortItalic12");
				else
					f = findFont("Bort12");
			} else {
				f = findFont("Bort18");
			}
		} else
			if ((family == "knob") || (family == "bort" && (style & Font.F_MONOSPACE) != 0)) {
			/* both knob and monospace styled "bort" map to knob */
			if (size <= 6) {
				if ((style&Font.F_BOLD) != 0 && (style&Font.F_ITALIC) != 0)
					f = findFont("KnobBoldItalic6");
				else if ((style&Font.F_BOLD)!=0)
					f = findFont("KnobBold6");
				else if ((style&Font.F_ITALIC)!=0)
					f = findFont("KnobItalic6");
				else
					f = findFont("Knob6");
			} else if (size <= 7) {
				if ((style&Font.F_BOLD) != 0 && (style&Font.F_ITALIC) != 0)
					f = findFont("KnobBoldItalic7");
				else if ((style&Font.F_BOLD)!=0)
					f = findFont("KnobBold7");
				else if ((style&Font.F_ITALIC)!=0)
					f = findFont("KnobItalic7");
				else
					f = findFont("Knob7");
			} else if (size <= 9) {
				if ((style&Font.F_BOLD) != 0 && (style&Font.F_ITALIC) != 0)
					f = findFont("KnobBoldItalic9");
				else if ((style&Font.F_BOLD)!=0)
					f = findFont("KnobBold9");
				else if ((style&Font.F_ITALIC)!=0)
					f = findFont("KnobItalic9");
				else
					f = findFont("Knob9");
			} else {
				// Every knob size above 9, however large, falls to the 12 point variants.
				if ((style&Font.F_BOLD) != 0 && (style&Font.F_ITALIC) != 0)
					f = findFont("KnobBoldItalic12");
				else if ((style&Font.F_BOLD)!=0)
					f = findFont("KnobBold12");
				else if ((style&Font.F_ITALIC)!=0)
					f = findFont("KnobItalic12");
				else
					f = findFont("Knob12");
			}
		} else if (family == "fixed") {
			// Fixed ignores bold and italic and picks by size: up to 6 gives Fixed4x6, 7 gives
			// Fixed5x7, 8 gives Fixed4x8, and 9 or more gives Fixed6x10.
			if (size <= 6) {
				f = findFont("Fixed4x6");
			} else if (size <= 7) {
				f = findFont("Fixed5x7");
			} else if (size <= 8) {
				f = findFont("Fixed4x8");
			} else {
				f = findFont("Fixed6x10");
			}
		} else if (family == "twig") {
			// Twig ignores bold and italic; a size of 8 or less uses Twig8, and larger sizes use
			// Twig10.
			if (size <= 8) {
				f = findFont("Twig8");
			} else {
				f = findFont("Twig10");
			}
		} else if (family == "ficus") {
			// Ficus ignores size and style and returns at once, skipping the decoration step
			// below.
			return findFont("FicusGothic");
		} else {
			// unknown families return this font without style changes
			return f;
		}

		// Only one decoration is applied: outline wins over hollow, and hollow over underline. In
		// this class each make method returns the same font.
		if ((style & Font.F_OUTLINE) != 0)
			f = f.makeOutline();
		else if ((style & Font.F_HOLLOW) != 0)
			f = f.makeHollow();
		else if ((style & Font.F_UNDERLINE) != 0)
			f = f.makeUnderlined();

		return f;
	}

	/*
	 * Returns the width of character ch1 in pixels.
	 */

	public int charWidth(int ch1)
	{ return(0); }

	/**
	 * getWidth subtracts a negative gap and this adds it back. With gap -1 and character widths
	 * summing to 20, the width is 21 and the advance is 20.
	 */
	public int getAdvance(CharSequence s)
	{
		int w = getWidth(s);
		int gap = getGap();
		if (gap < 0)
			w += gap;
		return(w);
	}

	/*
	 * Returns the width of the string s in pixels
	 */

	public int getWidth(String s)
	{
		return(getWidth1(s));
	}

	public int getWidth(CharSequence s)
	{
		// Strings and StringWrapper text are routed to getWidth(String); any other sequence is
		// copied into the shared buffer by getWidth1.
		if (s instanceof String)
			return(getWidth((String)s));
		if (s instanceof StringWrapper)
			return(getWidth(s.toString()));
		return(getWidth1(s));
	}

	private final int getWidth1(CharSequence s)
	{
		int w = 0, l = 0;
		try {
			// If the length call throws, the width is 0 and the exception is not passed on.
			l = s.length();
		} catch (Exception e) {
			return(0);
		}
		return(getWidth1(s, 0, l));
	}

	public int getAdvance(CharSequence s, int offset, int len)
	{
		int w = getWidth(s, offset, len);
		int gap = getGap();
		if (gap < 0)
			w += gap;
		return(w);
	}

	public int getWidth(String s, int offset, int len)
	{
		return(getWidth1(s, offset, len));
	}

	public int getWidth(CharSequence s, int offset, int len)
	{
		if (s instanceof String)
			return(getWidth((String)s, offset, len));
		if (s instanceof StringWrapper)
			return(getWidth(s.toString(), offset, len));
		return(getWidth1(s, offset, len));
	}

	/**
	 * sBufLock guards sBufTemp, a weakly held char buffer reused across width calls so each
	 * measurement need not allocate. The garbage collector may clear it at any time.
	 */
	private static final Object sBufLock = new Object();
	private static WeakReference sBufTemp;

	private final int getWidth1(CharSequence s, int offset, int len)
	{
		WeakReference ref;
		char[] temp = null;
		synchronized (sBufLock) {
			ref = sBufTemp;
			if (ref != null) {
				temp = (char[]) ref.get();
			}
			if (temp == null || temp.length < len) {
				temp = new char[ArrayUtils.idealCharArrayLength(len)];
				ref = new WeakReference(temp);
			}
			// The buffer is taken out of the slot while in use, so a concurrent caller finds null
			// and allocates its own instead of sharing this one.
			sBufTemp = null;
		}
		// Copying and measuring happen outside the lock, and offset+len must lie within s.
		StringUtils.getChars(s, offset, offset+len, temp, 0);
		int w = getWidth(temp, 0, len);
		synchronized (sBufLock) {
			// Hands the buffer back for the next call. If two callers overlap, the buffer of the
			// one that finishes last stays in the slot.
			sBufTemp = ref;
		}
		return w;
	}

	public int getAdvance(byte[] s, int offset, int len)
	{
		int w = getWidth(s, offset, len);
		int gap = getGap();
		if (gap < 0)
			w += gap;
		return(w);
	}

	public int getWidth(byte[] s, int offset, int len)
	{
		// Bytes are decoded with the platform default charset, so len counts bytes, not
		// characters.
		return(getWidth(new String(s, offset, len)));
	}

	public int getAdvance(char[] s, int offset, int len)
	{
		int w = getWidth(s, offset, len);
		int gap = getGap();
		if (gap < 0)
			w += gap;
		return(w);
	}

	public int getWidth(char[] s, int offset, int len)
	{
		// Sums charWidth for len characters starting at offset. A len of 0 or less leaves only the
		// gap correction.
		int w = 0, i = offset;
		char key;
		while(len > 0) {
			key = s[i++];
			w += charWidth(key);
			len--;
		}
		// A negative gap is added as its magnitude, e.g. gap -2 adds 2 pixels to the sum.
		int gap = getGap();
		if (gap < 0)
			w -= gap;
		return(w);
	}

	/*
	 * Returns how much of the string s can fit in the space of max_width
	 * pixels
	 */

	public int getFitLtoR(String s, int start_index, int max_width)
	{
		return(getFitLtoR1(s, start_index, max_width));
	}

	public int getFitLtoR(CharSequence s, int start_index, int max_width)
	{
		if (s instanceof String)
			return(getFitLtoR((String)s, start_index, max_width));
		return(getFitLtoR1(s, start_index, max_width));
	}

	private final int getFitLtoR1(CharSequence s, int start_index, int max_width)
	{
		// Counts characters from start_index while the running width stays within max_width.
		// Widths 5, 5, 5 with max_width 12 leave 7, then 2, then -3, so 2 characters fit. If all
		// of them fit, the result is the remaining length.
		int last = s.length(), idx;
		for (idx = start_index; idx < last; idx++) {
			max_width -= charWidth(s.charAt(idx));
			if (max_width < 0)
				break;
		}
		return(idx - start_index);
	}

	/*
	 * Returns how much of the string s can fit right to left in the space
	 * of max_width pixels
	 */

	public int getFitRtoL(String s, int start_index, int max_width)
	{
		int idx;
		// Walks left from start_index, counting that index. The character that drives max_width
		// below zero is not counted, and if all fit down to index 0 the result is start_index + 1.
		for (idx = start_index; idx >= 0; idx--) {
			max_width -= charWidth(s.charAt(idx));
			if (max_width < 0)
				break;
		}
		return(start_index - idx);
	}

	/**
	 * In this class ascent and descent are 0.
	 */
	public int getAscent()	{ return(0); }
	public int getDescent()	{ return(0); }

	/**
	 * The base version fills nothing and returns false.
	 */
	public boolean getMetrics(char ch1, GlyphMetrics gm)
	{ return(false); }

	public int getGap()
	{ return(0); }


	/**
	 * Plain mutable holder for one glyph's measurements; getMetrics takes one to fill.
	 */
	public static class GlyphMetrics {
		private int leftBearing, rightBearing;
		private int width, height;
		private int ascent, descent, advance;
		public int getLeftBearing()	{return leftBearing;}
		public int getRightBearing()	{return rightBearing;}
		public int getWidth()		{return width;}
		public int getHeight()		{return height;}
		public int getAscent()		{return ascent;}
		public int getDescent()		{return descent;}
		public int getAdvance()		{return advance;}
		public void setLeftBearing(int v)	{leftBearing = v;}
		public void setRightBearing(int v)	{rightBearing = v;}
		public void setWidth(int v)	{width = v;}
		public void setHeight(int v)	{height = v;}
		public void setAscent(int v)	{ascent = v;}
		public void setDescent(int v)	{descent = v;}
		public void setAdvance(int v)	{advance = v;}
	}

        /*
         * Convert a style from a string in the style of a fontname to
	 * our style bitfield.
         */
	static int stringToStyle(String styleStr)
	{
		// Matches lowercase substrings anywhere in the text, so BoldItalic gives F_BOLD | F_ITALIC
		// = 0x0006, and a word found inside a longer word also counts.
		int style = 0;

		styleStr = styleStr.toLowerCase();
                if (styleStr.indexOf("underline") != -1) style |= Font.F_UNDERLINE;
                if (styleStr.indexOf("bold") != -1) style |= Font.F_BOLD;
                if (styleStr.indexOf("italic") != -1) style |= Font.F_ITALIC;
                if (styleStr.indexOf("outline") != -1) style |= Font.F_OUTLINE;
                if (styleStr.indexOf("hollow") != -1) style |= Font.F_HOLLOW;
                if (styleStr.indexOf("condensed") != -1) style |= Font.F_CONDENSED;
                if (styleStr.indexOf("palettized") != -1) style |= Font.F_PALETTIZED;
                if (styleStr.indexOf("monospace") != -1) style |= Font.F_MONOSPACE;
                if (styleStr.indexOf("strikethrough") != -1) style |= Font.F_STRIKETHROUGH;

		return(style);
	}

        /*
         * Convert a style from our style bitfield to a string in the
	 * style of a font name.
         */
	static String styleToString(int sbits)
	{
		// Names are joined without separators in bit order, so 0x0006 gives bolditalic, which
		// stringToStyle reads back as 0x0006. Bits without a name, such as 0x0020, are dropped,
		// and 0 gives the empty string.
		String style = "";

		if ((sbits & Font.F_UNDERLINE) != 0)
                    style += "underline";
                if ((sbits & Font.F_BOLD) != 0)
                    style += "bold";
                if ((sbits & Font.F_ITALIC) != 0)
                    style += "italic";
                if ((sbits & Font.F_OUTLINE) != 0)
                    style += "outline";
                if ((sbits & Font.F_HOLLOW) != 0)
                    style += "hollow";
                if ((sbits & Font.F_CONDENSED) != 0)
                    style += "condensed";
                if ((sbits & Font.F_PALETTIZED) != 0)
                    style += "palettized";
                if ((sbits & Font.F_MONOSPACE) != 0)
                    style += "monospace";
                if ((sbits & Font.F_STRIKETHROUGH) != 0)
                    style += "strikethrough";
		return(style);
	}

        /*
         * Split the input font name into family, size, and style.
         * Return the parts in a String array of length 3.
         */
	static String[] splitNameToParts(String name)
	{
		// Needs at least two hyphens: Bort-9-Bold splits into bort, 9 and bold. With more hyphens
		// the middle part keeps the inner ones, so a-b-c-d gives a, b-c and d. Zero or one hyphen
		// returns null.
		int i0 = name.indexOf('-');
		int i1 = name.lastIndexOf('-');
		if (i0 == -1)
			return(null);
		if (i0 == i1)
			return(null);

		String parts[] = new String[3];
		parts[0] = name.substring(0, i0).toLowerCase();
		parts[1] = name.substring(i0+1, i1).toLowerCase();
		parts[2] = name.substring(i1+1).toLowerCase();
		return(parts);
	}

	/**
	 * Style variants; the base implementation returns this font.
	 */
	Font makeUnderlined()	{ return this;}
	Font makeHollow()	{ return this;}
	Font makeOutline()	{ return this;}

	/**
	 * The constructor is package-private, so only classes in danger.ui can subclass Font.
	 */
	Font()
	{
	}
}
