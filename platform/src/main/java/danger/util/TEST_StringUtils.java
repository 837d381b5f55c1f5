/*
 * JUnit tests for StringUtils covering two behaviours: cutting text at its first line break, and
 * shortening text to fit a pixel width with a trailing ellipsis character. DrawTextTestPen stubs
 * every Pen operation and records only the characters that drawChar and drawText receive. Each
 * drawing case resets that record, draws through drawDisplayString or drawDisplaySubstring, builds
 * the expected text with makeDisplayString, and checks that the drawn characters and the returned
 * width match that text. The font is the system font, so the widths depend on it while the
 * expected strings do not.
 */
package danger.util;

import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;

import junit.framework.TestCase;

public class TEST_StringUtils extends TestCase {
	protected void setUp() throws Exception 
	{
		
	}

	protected void tearDown() throws Exception 
	{
	}
	
	/**
	 * The same three lines are joined with CR, LF and CRLF endings, and each form must give back
	 * exactly the first line with no separator left on it.
	 */
	public void testExtractFirstLine() {
		String firstLine = "Twas brillig, and the slithy toves";
		String multiLineCR = 
			"Twas brillig, and the slithy toves"+"\r"+
			"Did gyre and gimble in the wabe"+"\r"+
			"All mimsy were the borogoves"+"\r";
		String multiLineLF = 
			"Twas brillig, and the slithy toves"+"\n"+
			"Did gyre and gimble in the wabe"+"\n"+
			"All mimsy were the borogoves"+"\n";
		String multiLineCRLF = 
			"Twas brillig, and the slithy toves"+"\r"+"\n"+
			"Did gyre and gimble in the wabe"+"\r"+"\n"+
			"All mimsy were the borogoves"+"\r"+"\n";
		
		assertTrue(firstLine.equals(StringUtils.extractFirstLine(multiLineCR)));
		assertTrue(firstLine.equals(StringUtils.extractFirstLine(multiLineLF)));
		assertTrue(firstLine.equals(StringUtils.extractFirstLine(multiLineCRLF)));
		
		// Only the CR form is checked for the sequence variant, and its result is turned into a
		// String before comparing.
		assertTrue(firstLine.equals(StringUtils.extractFirstLineFromSequence(multiLineCR).toString()));
	}
	
	/**
	 * Records text instead of drawing it, so a test can compare what was drawn with what
	 * makeDisplayString returns.
	 */
	class DrawTextTestPen extends Pen {
		StringBuffer mDrawnChars;
		Font mFont;
		
		public void drawPoint(int x, int y) {}
		public void drawLine(int x1, int y1, int x2, int y2) {}
		public void drawRect(int left, int top, int right, int bottom) {}
		public void fillRect(int left, int top, int right, int bottom) {}
		public void drawOval(int left, int top, int right, int bottom) {}
		public void drawArc(int left, int top, int right, int bottom, int startAngle, int arcAngle) {}
        public void fillArc(int left, int top, int right, int bottom, int startAngle, int arcAngle) {}
		public void fillOval(int left, int top, int right, int bottom) {}
		/**
		 * Returns the width the current font gives the character, so the caller can add up widths
		 * as it draws; setFont must be called first because mFont starts out null.
		 */
		public int drawChar(int x, int y, char c) {
			mDrawnChars.append(c);
			return mFont.charWidth(c);
		}
		
		public int drawText(int x, int y, String str) {
			mDrawnChars.append(str);
			return mFont.getWidth(str);
		}
		public void drawBitmap(int x, int y, Bitmap bm) {}
		public void drawBitmap(int x, int y, Bitmap bm, int left, int top, int right, int bottom) {}
		public void drawBitmap(int x, int y, Bitmap inBitmap, boolean inInverted) {}
		public void drawBitmap(int x, int y, Bitmap bm, int weight) {}
		public void drawRoundRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight) {}
		public void fillRoundRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight) {}
		public void drawTriangle(int x1, int x2, int y1, int y2, int x3, int y3) {}
		public void fillTriangle(int x1, int x2, int y1, int y2, int x3, int y3) {}
		public void drawPoly(int[] x, int[] y) {}
		public void fillPoly(int[] x, int[] y) {}
		public void fillTexturedPoly(Bitmap sourceMap, int[] x, int[] y, int[] u, int[] v) {}
		public void fillTexturedPoly(Bitmap sourceMap, int[] x, int[] y, int[] u, int[] v, int vertexOffset, int numVertexes) {}
		public void offset(int dx, int dy) {}
		public Rect getClipGlobal(Rect rect) {return new Rect();}
		public Rect getClip(Rect rect) {return new Rect();}
		public void setColorAlpha(int color) {}
		public int getColor() {return 0;}
		public void setTextOutlineColor(int color) {}
		public int getTextOutlineColor() {return 0;}
		public void setFont(Font f) {mFont = f;}
		public Font getFont() {return mFont;}
		
		public void setSize(int inWidth, int inHeight) {}
        public void setClipGlobal(int l, int t, int r, int b) {}
		public int getTop() {return 0;}
		public int getLeft() {return 0;}
		/**
		 * Returns itself instead of a copy, so text drawn through a cloned pen still ends up in
		 * the same record.
		 */
		public Pen clonePen() {return this;}
        public void getVisibleRect(Rect r) {}
		public int getVisibleTop() {return 0;}
		public int getVisibleBottom() {return 0;}

        public void setDashed(boolean dashed) {}
        public boolean isDashed() {return true;}

	    protected void copy(Pen from) {}
	    
	    private final void init()
	    {
	    	mDrawnChars = new StringBuffer();
	    }
	    
	    DrawTextTestPen() {init();}
	}
	public void testDrawDisplayString() {
		DrawTextTestPen p = new DrawTextTestPen();
		
		Font f = Font.findSystemFont();
		p.setFont(f);
		String s;
		int w;
		
		p.mDrawnChars = new StringBuffer();
		// A 10-pixel limit is too narrow for the sentence, so it must be cut, its width must stay
		// within 10 and it must end with the ellipsis.
		w = StringUtils.drawDisplayString(p, 0, 0, "Twas brillig, and the slithy toves", 10, f);
		s = StringUtils.makeDisplayString("Twas brillig, and the slithy toves", 10, f);
		DEBUG.p("w: " + w + " s: '"+s+"'");
		DEBUG.p("dc: '" + p.mDrawnChars.toString()+"'");
		
		assertTrue(s.equals(p.mDrawnChars.toString()));
		assertTrue(w == f.getWidth(s));
		assertTrue(w <= 10);
		assertTrue(s.endsWith(String.valueOf('\u2026')));
		
		p.mDrawnChars = new StringBuffer();
		// With 1000 pixels the sentence fits, so it is drawn unchanged and no ellipsis is added.
		w = StringUtils.drawDisplayString(p, 0, 0, "Twas brillig, and the slithy toves", 1000, f);
		s = StringUtils.makeDisplayString("Twas brillig, and the slithy toves", 1000, f);
		DEBUG.p("w: " + w + " s: '"+s+"'");
		DEBUG.p("dc: '" + p.mDrawnChars.toString()+"'");
		
		assertTrue(s.equals("Twas brillig, and the slithy toves"));
		assertTrue(s.equals(p.mDrawnChars.toString()));
		assertTrue(w == f.getWidth(s));
		
		p.mDrawnChars = new StringBuffer();
		// Even with room to spare, a trailing carriage return makes the result end with the
		// ellipsis instead of the line break.
		s = StringUtils.makeDisplayString("Twas brillig, and the slithy toves\r", 1000, f);
		DEBUG.p("w: " + w + " s: '"+s+"'");
		DEBUG.p("dc: '" + p.mDrawnChars.toString()+"'");
		
		assertTrue(s.equals("Twas brillig, and the slithy toves"+'\u2026'));
		
		p.mDrawnChars = new StringBuffer();
		// The limit is one T plus one ellipsis, so trailing blanks must not use up the room and
		// the result is exactly one T followed by the ellipsis; the make call adds one pixel and
		// ends in a tab but must give the same text.
		w = StringUtils.drawDisplayString(p, 0, 0, "TTT                            ", f.charWidth('T')+f.charWidth('\u2026'), f);
		s = StringUtils.makeDisplayString("TTT                       \t", 1+f.charWidth('T')+f.charWidth('\u2026'), f);
		DEBUG.p("w: " + w + " s: '"+s+"'");
		DEBUG.p("dc: '" + p.mDrawnChars.toString()+"'");
		
		assertTrue(s.equals("T"+'\u2026'));
		assertTrue(s.equals(p.mDrawnChars.toString()));
		assertTrue(w == f.getWidth(s));
		
		p.mDrawnChars = new StringBuffer();
		// An empty input draws nothing and has width 0, even when there is room for the ellipsis.
		w = StringUtils.drawDisplayString(p, 0, 0, "", f.charWidth('\u2026'), f);
		s = StringUtils.makeDisplayString("", f.charWidth('\u2026'), f);
		DEBUG.p("w: " + w + " s: '"+s+"'");
		DEBUG.p("dc: '" + p.mDrawnChars.toString()+"'");
		
		assertTrue(s.equals(""));
		assertTrue(s.equals(p.mDrawnChars.toString()));
		assertTrue(w == f.getWidth(s));
		assertTrue(w == 0);
		
		p.mDrawnChars = new StringBuffer();
		// "M" does not fit in the width of one ellipsis, so the whole string is replaced by the
		// ellipsis alone.
		w = StringUtils.drawDisplayString(p, 0, 0, "M", f.charWidth('\u2026'), f);
		s = StringUtils.makeDisplayString("M", f.charWidth('\u2026'), f);
		DEBUG.p("w: " + w + " s: '"+s+"'");
		DEBUG.p("dc: '" + p.mDrawnChars.toString()+"'");
		
		assertTrue(s.equals(String.valueOf('\u2026')));
		assertTrue(s.equals(p.mDrawnChars.toString()));
		assertTrue(w == f.getWidth(s));
		
		p.mDrawnChars = new StringBuffer();
		// The substring variant starting at index 0 must behave like the whole-string call above.
		w = StringUtils.drawDisplaySubstring(p, 0, 0, "M", 0, f.charWidth('\u2026'), f);
		s = StringUtils.makeDisplayString("M", f.charWidth('\u2026'), f);
		DEBUG.p("w: " + w + " s: '"+s+"'");
		DEBUG.p("dc: '" + p.mDrawnChars.toString()+"'");
		
		assertTrue(s.equals(String.valueOf('\u2026')));
		assertTrue(s.equals(p.mDrawnChars.toString()));
		assertTrue(w == f.getWidth(s));

		p.mDrawnChars = new StringBuffer();
		// Starting at index 1 of a one-character string leaves nothing, so nothing is drawn and
		// the width is 0.
		w = StringUtils.drawDisplaySubstring(p, 0, 0, "M", 1, f.charWidth('\u2026'), f);
		s = StringUtils.makeDisplayString("", f.charWidth('\u2026'), f);
		DEBUG.p("w: " + w + " s: '"+s+"'");
		DEBUG.p("dc: '" + p.mDrawnChars.toString()+"'");
		
		assertTrue(s.equals(""));
		assertTrue(s.equals(p.mDrawnChars.toString()));
		assertTrue(w == f.getWidth(s));
		
		p.mDrawnChars = new StringBuffer();
		// Starting at index 5 skips the first word and its space, so the drawn text is the rest of
		// the sentence, uncut.
		w = StringUtils.drawDisplaySubstring(p, 0, 0, "Twas brillig, and the slithy toves", 5, 1000, f);
		s = StringUtils.makeDisplayString("brillig, and the slithy toves", 1000, f);
		DEBUG.p("w: " + w + " s: '"+s+"'");
		DEBUG.p("dc: '" + p.mDrawnChars.toString()+"'");
		
		assertTrue(s.equals("brillig, and the slithy toves"));
		assertTrue(s.equals(p.mDrawnChars.toString()));
		assertTrue(w == f.getWidth(s));
	}
}
