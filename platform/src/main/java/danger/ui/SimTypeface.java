package danger.ui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

/**
 * Simulator only: a typeface drawn with the host JDK's fonts. It is made either from a family name
 * (the device families map to the JDK's logical fonts) or from TrueType data.
 */
class SimTypeface extends Typeface
{
	SimTypeface(String name)
	{
		// A name may carry a style after a dash, as Typeface.getName writes it ("bort-bold").
		String family = name;
		int style = 0;
		int dash = name.indexOf('-');
		if (dash != -1) {
			family = name.substring(0, dash);
			style = Font.stringToStyle(name.substring(dash + 1));
		}
		mFamily = family.toLowerCase();
		mStyle = style;
		mBase = new java.awt.Font(hostFamily(mFamily), java.awt.Font.PLAIN, 1);
	}

	SimTypeface(byte[] bytes)
	{
		java.awt.Font base;
		try {
			base = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			throw new IllegalArgumentException("not a TrueType font: " + e);
		}
		mBase = base;
		mFamily = base.getFamily().toLowerCase();
		mStyle = (base.isBold() ? Font.F_BOLD : 0) | (base.isItalic() ? Font.F_ITALIC : 0);
	}

	public String getFamily()
	{
		return mFamily;
	}

	int getStyle()
	{
		return mStyle;
	}

	/** Host fonts scale, so every size is available. */
	public int[] getSupportedSizes()
	{
		return null;
	}

	Font createFont(int size, int style)
	{
		return new SimFont(this, size, style);
	}

	void disposeFont(Font f)
	{
		// Host fonts hold no resources of their own.
	}

	/**
	 * A font of the given device family (bort, knob, fixed, twig, ...), size and style drawn with
	 * the host's fonts; used where the device's own font files are missing.
	 */
	static Font createFont(String family, int size, int style)
	{
		return new SimTypeface(family).getFont(size, style);
	}

	/**
	 * The host font that draws the given device font.
	 */
	static java.awt.Font toHostFont(Font f)
	{
		if (f instanceof SimFont)
			return ((SimFont) f).mHostFont;
		if (f == null)
			return new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 12);
		return new java.awt.Font(hostFamily(f.getFamily()), hostStyle(f.getStyle()), Math.max(1, f.getSize()));
	}

	private static String hostFamily(String family)
	{
		String f = (family == null) ? "" : family.toLowerCase();
		if (f.equals("fixed") || f.equals("knob") || f.equals("monospace"))
			return java.awt.Font.MONOSPACED;
		if (f.equals("twig") || f.equals("serif"))
			return java.awt.Font.SERIF;
		if (f.equals("bort") || f.equals("sans") || f.length() == 0)
			return java.awt.Font.SANS_SERIF;
		return family;
	}

	private static int hostStyle(int style)
	{
		return ((style & Font.F_BOLD) != 0 ? java.awt.Font.BOLD : 0)
			| ((style & Font.F_ITALIC) != 0 ? java.awt.Font.ITALIC : 0);
	}

	static FontMetrics metricsOf(java.awt.Font f)
	{
		synchronized (sMeasure) {
			return sMeasure.getFontMetrics(f);
		}
	}

	/**
	 * A device Font whose glyphs and measures come from a host font.
	 */
	static class SimFont extends Font
	{
		SimFont(SimTypeface face, int size, int style)
		{
			mFace = face;
			mSize = size;
			mStyle = style;
			mHostFont = face.mBase.deriveFont(hostStyle(style), (float) size);
			mMetrics = metricsOf(mHostFont);
		}

		public String getName()
		{
			return mFace.getFamily() + '-' + Font.styleToString(mStyle) + '-' + mSize;
		}

		public String getFamily()		{ return mFace.getFamily(); }
		public int getSize()			{ return mSize; }
		public int getStyle()			{ return mStyle; }
		public int charWidth(int ch)	{ return mMetrics.charWidth(ch); }
		public int getAscent()			{ return mMetrics.getAscent(); }
		public int getDescent()			{ return mMetrics.getDescent(); }

		public boolean getMetrics(char ch, GlyphMetrics gm)
		{
			int w = mMetrics.charWidth(ch);
			gm.setAdvance(w);
			gm.setWidth(w);
			gm.setLeftBearing(0);
			gm.setRightBearing(w);
			gm.setAscent(mMetrics.getAscent());
			gm.setDescent(mMetrics.getDescent());
			gm.setHeight(mMetrics.getAscent() + mMetrics.getDescent());
			return true;
		}

		final SimTypeface mFace;
		final int mSize;
		final int mStyle;
		final java.awt.Font mHostFont;
		final FontMetrics mMetrics;
	}

	private static final Graphics2D sMeasure =
		(Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

	private final String mFamily;
	private final int mStyle;
	private final java.awt.Font mBase;
}
