/*
 * Unit tests for StringUtils. One test checks that the first line is cut off at a CR, LF or CRLF
 * terminator. The other checks that the display-string drawing routines draw exactly the text
 * makeDisplayString computes for the same width. DrawTextTestPen is a Pen whose text calls only
 * append to a buffer and report widths from the pen's font. So each case resets mDrawnChars,
 * draws, then compares the buffer with makeDisplayString's result and the returned width with the
 * font's width of that string.
 */
package danger.util;

import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;

import junit.framework.TestCase;

public class TEST_StringUtils extends TestCase {

	protected void setUp() throws Exception {
	}

	protected void tearDown() throws Exception {
	}

	/**
	 * The same three lines are given with each of the three line terminators, and every form must
	 * yield the first line without its terminator; the CharSequence variant is checked on the CR
	 * form only.
	 */
	public void testExtractFirstLine() {
		String a="Twas brillig, and the slithy toves";
		String sa="Twas brillig, and the slithy toves\rDid gyre and gimble in the wabe\rAll mimsy were the borogoves\r";
		String sa3="Twas brillig, and the slithy toves\nDid gyre and gimble in the wabe\nAll mimsy were the borogoves\n";
		String sa5="Twas brillig, and the slithy toves\r\nDid gyre and gimble in the wabe\r\nAll mimsy were the borogoves\r\n";
		assertTrue(a.equals(StringUtils.extractFirstLine(sa)));
		assertTrue(a.equals(StringUtils.extractFirstLine(sa3)));
		assertTrue(a.equals(StringUtils.extractFirstLine(sa5)));
		assertTrue(a.equals(StringUtils.extractFirstLineFromSequence(sa).toString()));
	}

	/**
	 * Records text instead of rendering it: drawChar and drawText append to mDrawnChars and return
	 * widths measured by mFont, while every other drawing, clipping and colour call does nothing
	 * or returns a fixed value.
	 */
	class DrawTextTestPen extends Pen{

		StringBuilder mDrawnChars=new StringBuilder();
		/**
		 * Set through setFont; drawChar and drawText dereference it, so a font must be set before
		 * any text is drawn.
		 */
		Font mFont;

		@Override
		public void drawPoint(int x0, int y0) {}
		@Override
		public void drawLine(int x0, int y0, int x1, int y1) {}
		@Override
		public void drawRect(int x, int y, int width, int height) {}
		@Override
		public void fillRect(int x, int y, int width, int height) {}
		@Override
		public void drawOval(int xCenter, int yCenter, int xRadius, int yRadius) {}
		@Override
		public void drawArc(int xCenter, int yCenter, int xRadius, int yRadius,
				int startAngle, int arcAngle) {}
		@Override
		public void fillArc(int xCenter, int yCenter, int xRadius, int yRadius,
				int startAngle, int arcAngle) {}
		@Override
		public void fillOval(int xCenter, int yCenter, int xRadius, int yRadius) {}
		@Override
		public int drawChar(int x0, int y0, char ch) {
			mDrawnChars.append(ch);
			return mFont.charWidth(ch);
		}
		@Override
		public int drawText(int x0, int y0, String text) {
			mDrawnChars.append(text);
			return mFont.getWidth(text);
		}
		
		public void drawBitmap(int x0, int y0, Bitmap theBitmap) {}
		public void drawBitmap(int x0, int y0, Bitmap theBitmap, int srcX,
				int srcY, int width, int height) {}
		public void drawBitmap(int x0, int y0, Bitmap theBitmap, boolean flip) {}
		public void drawBitmap(int x0, int y0, Bitmap theBitmap, int opacity) {}
		public void drawRoundRect(int x, int y, int width, int height,
				int roundWidth, int roundHeight) {}
		public void fillRoundRect(int x, int y, int width, int height,
				int roundWidth, int roundHeight) {}
		public void drawTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {}
		public void fillTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {}
		public void drawPoly(int[] xPoly, int[] yPoly) {}
		public void fillPoly(int[] xPoly, int[] yPoly) {}
		public void fillTexturedPoly(Bitmap theBitmap, int[] xPoly,
				int[] yPoly, int[] sX, int[] sY) {}
		public void fillTexturedPoly(Bitmap theBitmap, int[] xPoly,
				int[] yPoly, int[] sX, int[] sY, int offset, int nshadeLevels) {}
		public void offset(int xOffset, int yOffset) {}
		public Rect getClipGlobal(Rect clipRect) {
			return new Rect();
		}
		public Rect getClip(Rect clipRect) {
			return new Rect();
		}
		public void setColorAlpha(int alpha) {}
		public int getColor() {
			return 0;
		}
		public void setTextOutlineColor(int textOutline) {}
		public int getTextOutlineColor() {
			return 0;
		}
		public void setTextShadowColor(int textShadow) {}
		public int getTextShadowColor() {
			return 0;
		}
		public void setTextureColor(int textureColor) {}
		public int getTextureColor() {
			return 0;
		}
		public void setFont(Font theFont) {
			mFont=theFont;
					}
		public Font getFont() {
			return mFont;
		}
		public void setSize(int widthInChars, int heightInChars) {}
		public void setClipGlobal(int x0, int y0, int width, int height) {}
		public int getTop() {
			return 0;
		}
		public int getLeft() {
			return 0;
		}
		/**
		 * Returns the same instance rather than a copy, so text drawn through a cloned pen still
		 * lands in this pen's mDrawnChars.
		 */
		public Pen clonePen() {
			return this;
		}
		public void getVisibleRect(Rect gr) {}
		public int getVisibleTop() {
			return 0;
		}
		public int getVisibleBottom() {
			return 0;
		}
		public void setDashed(boolean b) {}
		public boolean isDashed() {
			return true;
		}
		@Override
		protected void copy(Pen p) {}
		
		
	}
	/**
	 * drawDisplayString is expected to draw what makeDisplayString returns,
	 * and drawDisplaySubstring(pen, 0, 0, str, start, width, f) to draw
	 * makeDisplayString(str.substring(start), width, f).
	 */
	public void testDrawDisplayString() {
		DrawTextTestPen pen=new DrawTextTestPen();
		Font f = Font.findSystemFont();
		// The pen and the measuring calls below use the same font, so the widths the pen reports
		// can be compared directly with f.getWidth.
		pen.setFont(f);

		// simple case. some truncation occurs.
		pen.mDrawnChars=new StringBuilder();
		// A width of 10 cannot hold the whole phrase, so the result must be shortened and end in
		// the ellipsis U+2026. The returned width must equal the font width of what was drawn and
		// stay within 10.
		int len = StringUtils.drawDisplayString(pen, 0, 0, "Twas brillig, and the slithy toves",10,f );
		String s = StringUtils.makeDisplayString("Twas brillig, and the slithy toves",10,f);
		DEBUG.p("w: "+len+" s: '"+s+"'");
		DEBUG.p("dc: '"+pen.mDrawnChars.toString()+"'");
		assertTrue(s.equals(pen.mDrawnChars.toString()));
		assertTrue(len==f.getWidth(s));
		assertTrue(len<=10);
		assertTrue(s.endsWith(String.valueOf('\u2026')));

		// simple case. no truncation occurs.
		pen.mDrawnChars=new StringBuilder();
		// At width 1000 the phrase fits unchanged, so nothing is appended and the drawn text
		// equals the input.
		len = StringUtils.drawDisplayString(pen, 0, 0, "Twas brillig, and the slithy toves",1000,f );
		s = StringUtils.makeDisplayString("Twas brillig, and the slithy toves",1000,f);
		DEBUG.p("w: "+len+" s: '"+s+"'");
		DEBUG.p("dc: '"+pen.mDrawnChars.toString()+"'");
		assertTrue(s.equals("Twas brillig, and the slithy toves"));
		assertTrue(s.equals(pen.mDrawnChars.toString()));
		assertTrue(len==f.getWidth(s));


		// a trailing line break is replaced by an ellipsis.
		pen.mDrawnChars=new StringBuilder();
		// Only makeDisplayString is called here, so len and mDrawnChars in the debug output still
		// hold the previous case's values; the trailing CR must come back as a single ellipsis.
		s = StringUtils.makeDisplayString("Twas brillig, and the slithy toves\r",1000,f);
		DEBUG.p("w: "+len+" s: '"+s+"'");
		DEBUG.p("dc: '"+pen.mDrawnChars.toString()+"'");
		assertTrue(s.equals("Twas brillig, and the slithy toves\u2026"));


		// just barely fit the ellipses.
		pen.mDrawnChars=new StringBuilder();
		// The width equals exactly one T plus one ellipsis, so only "T" followed by the ellipsis
		// may be drawn. The makeDisplayString call gets one extra unit of width and ends in a tab,
		// and must still give the same two characters.
		len = StringUtils.drawDisplayString(pen, 0, 0, "TTT                            ", f.charWidth('T')+f.charWidth('\u2026'), f );
		s = StringUtils.makeDisplayString("TTT                       \t",1+f.charWidth('T')+f.charWidth('\u2026'),f);
		DEBUG.p("w: "+len+" s: '"+s+"'");
		DEBUG.p("dc: '"+pen.mDrawnChars.toString()+"'");
		assertTrue(s.equals("T\u2026"));
		assertTrue(s.equals(pen.mDrawnChars.toString()));
		assertTrue(len==f.getWidth(s));

		// nothing fits
		pen.mDrawnChars=new StringBuilder();
		// An empty input draws nothing and returns width 0, even when the width has room for an
		// ellipsis.
		len = StringUtils.drawDisplayString(pen, 0, 0, "", f.charWidth('\u2026'), f );
		s = StringUtils.makeDisplayString("",f.charWidth('\u2026'),f);
		DEBUG.p("w: "+len+" s: '"+s+"'");
		DEBUG.p("dc: '"+pen.mDrawnChars.toString()+"'");
		assertTrue(s.equals(""));
		assertTrue(s.equals(pen.mDrawnChars.toString()));
		assertTrue(len==f.getWidth(s));
		assertTrue(len==0);
		
		// no word.
		pen.mDrawnChars=new StringBuilder();
		// With room for only the ellipsis, the one-character string "M" must come out as the
		// ellipsis alone.
		len = StringUtils.drawDisplayString(pen, 0, 0, "M", f.charWidth('\u2026'), f );
		s = StringUtils.makeDisplayString("M",f.charWidth('\u2026'),f);
		DEBUG.p("w: "+len+" s: '"+s+"'");
		DEBUG.p("dc: '"+pen.mDrawnChars.toString()+"'");
		assertTrue(s.equals(String.valueOf('\u2026')));
		assertTrue(s.equals(pen.mDrawnChars.toString()));
		assertTrue(len==f.getWidth(s));

		// no word. start at clip.
		pen.mDrawnChars=new StringBuilder();
		// Start index 0 must behave exactly like drawDisplayString on the whole string.
		len = StringUtils.drawDisplaySubstring(pen, 0, 0,"M",0, f.charWidth('\u2026'), f );
		s = StringUtils.makeDisplayString("M",f.charWidth('\u2026'),f);
		DEBUG.p("w: "+len+" s: '"+s+"'");
		DEBUG.p("dc: '"+pen.mDrawnChars.toString()+"'");
		assertTrue(s.equals(String.valueOf('\u2026')));
		assertTrue(s.equals(pen.mDrawnChars.toString()));
		assertTrue(len==f.getWidth(s));

		// no word. start subclip, no full chars place.
		pen.mDrawnChars=new StringBuilder();
		// Start index 1 on "M" leaves an empty substring, so nothing is drawn and the width is 0,
		// matching makeDisplayString of the empty string.
		len = StringUtils.drawDisplaySubstring(pen, 0, 0,"M",1, f.charWidth('\u2026'), f );
		s = StringUtils.makeDisplayString("",f.charWidth('\u2026'),f);
		DEBUG.p("w: "+len+" s: '"+s+"'");
		DEBUG.p("dc: '"+pen.mDrawnChars.toString()+"'");
		assertTrue(s.equals(""));
		assertTrue(s.equals(pen.mDrawnChars.toString()));
		assertTrue(len==f.getWidth(s));

		// try out the offset to the start.
		pen.mDrawnChars=new StringBuilder();
		// Start index 5 skips "Twas " and the rest fits in 1000, so exactly "brillig, and the
		// slithy toves" is drawn.
		len = StringUtils.drawDisplaySubstring(pen, 0, 0, "Twas brillig, and the slithy toves",5,1000, f );
		s = StringUtils.makeDisplayString("brillig, and the slithy toves",1000,f);
		DEBUG.p("w: "+len+" s: '"+s+"'");
		DEBUG.p("dc: '"+pen.mDrawnChars.toString()+"'");
		assertTrue(s.equals("brillig, and the slithy toves"));
		assertTrue(s.equals(pen.mDrawnChars.toString()));
		assertTrue(len==f.getWidth(s));
	}
	
}
