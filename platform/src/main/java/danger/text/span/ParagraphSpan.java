package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;
import danger.util.StringWrapper;

/**
 * Marker interface for all spans which apply to entire paragraphs.
 *
 */
public interface ParagraphSpan extends MetricAffectingSpan {
    /**
     * The type key passed to span lookups: the lookups match spans that are instances of it, as
     * with the other span type constants.
     */
    static public final Class PARAGRAPH_SPAN_TYPE =
	    ParagraphSpan.class;

    /**
     * Utility class for iterating over runs of text associated with
     * paragraph-level spans.
     */
    static public final  class Set {
	/**
	 * Gets the horizontal advance from the origin of the line to
	 * <code>point</code>, taking margins, alignment and tabs into account.
	 *
	 * @param w the display width of the text for the purpose of alignment
	 * @param text the text whose range is to be measured
	 * @param parStart the offset of the start of the paragraph
	 * @param lastLineEnd the offset of the end of the previous line
	 * @param start the offset of the first character on this line
	 * @param point the offset of the character of interest
	 * @param end the offset one past the last character on this line
	 * @param nextLineStart the offset of the first character of the
	 * 			next line
	 * @param spans the paragraph-level style runs
	 * @param f the font used for measuring the text
	 * @param alignment the alignment of the line, considering base
	 * 		    alignment (1 centers, 2 aligns right)
	 * @param tabIncrement the default tab increment
	 * @param dir flags; if bit 0 is set the scan for tabs starts at
	 * 	      <code>end</code> instead of <code>start</code>
	 * @param paragraphDistance the amount of extra space around the
	 *			    paragraph, mainly for margin highlight spans
	 * @return the advance of <code>point</code> from the line origin
	 */
	public static final int getAdvance(Font f, int w, final CharSequence text,
				    int parStart, int lastLineEnd,
				    int start, int point, int end,
				    int nextLineStart,
				    Object[] spans, int alignment,
				    int tabIncrement, int dir,
				    int paragraphDistance) {
	    // Each LeftMarginSpan refines the margin the previous one returned, so the order of spans
	    // matters.
	    int h = chooseLeftMargin(spans,
				     f, text, parStart, start, paragraphDistance);

	    if (spans != null) {
	    	alignment = chooseAlignment(spans, alignment);
		w -= chooseRightMargin(spans,
					   f, text, parStart, start, paragraphDistance);
	    }

	    // The loop splits the line at tabs, and i == end closes the last segment. Each segment is
	    // laid out from h, which starts at the left margin.
	    int here = start;
	    final boolean spanned = text instanceof Spanned;
	    final CharSequence t =
		    (text instanceof StringWrapper) ? text.toString() : text;

	    // With bit 0 set the loop runs once, at i == end. The whole line is one segment and tabs
	    // are measured as ordinary characters.
	    int j = ((dir & 1) == 0) ? start : end;

	    for (int i = j; i <= end; i++) {
		boolean tab = false;

		if (i != end && t.charAt(i) != '\t') {
		    continue;
		} else if (i != end) {
		    tab = true;
		}

		// 1 centers, 2 aligns right
		if (alignment == 1
		    || alignment == 2) {
		    int w2;
		    int nt;
		    
		    w2 = CharacterSpan.Series.getAdvance(f, text, here, i - here);

		    // The last segment aligns against the line width; earlier ones align against their
		    // next tab stop.
		    if (i == end) {
			nt = w;
		    } else {
			nt = chooseNextTab(spans, h + w2, tabIncrement);
			// If no stop lies past the text, the tab advances by its own glyph width, so h never
			// moves backwards.
			if (nt <= h + w2) {
		    	    nt = h + w2 +
			    	 CharacterSpan.Series.getAdvance(f, text, i, 1);
			}
		    }

		    int extra;

		    // Example: h=10, w2=30, nt=100 gives extra=30 when centered and 60 when right-aligned.
		    if (alignment == 1) {
			extra = (nt - (h + w2)) / 2;
		    } else {
			extra = (nt - (h + w2));
		    }

		    // point may fall on the tab or end itself (point == i), so its advance is measured
		    // inside this segment.
		    if (point >= here && point <= i)
			return h + extra + CharacterSpan.Series.getAdvance(f, text,
				                              here, point - here);

		    if (i == end) {
			h += w2 + extra;
		    } else {
			h = nt;
		    }
		} else {
		    if (point >= here && point <= i)
			return h + CharacterSpan.Series.getAdvance(f, text,
				                       here, point - here);

		    h += CharacterSpan.Series.getAdvance(f, text, here, i - here);

		    int nt;

		    if (i == end) 
			nt = h;
		    else {
			nt = chooseNextTab(spans, h, tabIncrement);
			if (nt <= h) {
			    nt = h + CharacterSpan.Series.getAdvance(f, text, i, 1);
			}
		    }

		    h = nt;
		}

		// A TabAlignmentSpan on a tab sets the alignment of the segments after it. If several
		// overlap, the last one returned wins.
		if (tab && spanned) {
		    Object[] alignSpans = ((Spanned)text).
		    		getSpansOverlapping(i, i + 1, 
					    	TabAlignmentSpan.TAB_ALIGNMENT_SPAN_TYPE);

		    if (alignSpans != null) {
			for (int z = 0; z < alignSpans.length; z++) {
	    		    alignment = ((TabAlignmentSpan) alignSpans[z]).getAlignment();
			}
		    }
		
		}

		// Skips the tab character; its width is already in h.
		here = i + 1;
	    }

	    // Offsets past end are measured as plain text after the aligned content.
	    if (point > end)
		h += CharacterSpan.Series.getAdvance(f, text, end, point - end);

	    return h;
	}

	/**
	 * Draws a run of text.
	 *
	 * @param c the pen
	 * @param x the origin of the run
	 * @param top the top of the line for purposes of filling in the
	 * 	      background during selection
	 * @param baseline the baseline of the run
	 * @param bottom the bottom of the line for purposes of filling in
	 * 		 the background during selection and the bottoms
	 * 		 of underlines
	 * @param text the text to be drawn
	 * @param parStart the offset of the start of the paragraph
	 * @param start the offset in the text of the first character on the
	 * 		line (and to be drawn)
	 * @param end the offset in the text one past the last character on
	 *		the line
	 * @param nextLineStart the offset in the text of the first character
	 * 	of the next line
	 * @param spans the paragraph-level spans
	 * @param alignment the alignment of the line, considering base
	 * 		    alignment (1 centers, 2 aligns right)
	 * @param tabIncrement the default tab increment
	 * @param dir flags; if bit 0 is set the scan for tabs starts at
	 * 	      <code>end</code> instead of <code>start</code>
	 * @param paragraphDistance the amount of extra space around the
	 *		    paragraph, mainly for margin highlight spans
	 */
	public static final int drawText(Pen c, int x, int w, int top, int baseline,
				  int bottom, CharSequence text,
				  int parStart, int lastLineEnd,
				  int start, int end, int nextLineStart,
				  Object[] spans, int alignment,
				  int tabIncrement, int dir, int paragraphDistance) {
	    // Unlike getAdvance, margins here come from the values drawLeftMargin and drawRightMargin
	    // return. These must match modifyLeftMargin and modifyRightMargin, or measured positions
	    // and drawn text disagree.
	    int h = 0;
	    
	    Object[] mh = null;             // for margin highlights
	    Object[] rmh = null;
	    int lmargin = 0;
	    int rmargin = 0;
	    int lskip = 0;
	    final int owid = w;
	    int rmarginstart = nextLineStart;

	    if (text instanceof Spanned) {
		// Walks to the last margin highlight transition before start, so only highlights active
		// just before the line are collected.
		if (lastLineEnd != start || start == 0) {
		    // collect highlights from the last transition before
		    // the start of this line
		    int pos = lastLineEnd;
		    for (;;) {
			int n = ((Spanned)text).nextSpanTransition(pos, start,
			    MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
			if (n >= start) {
			    break;
			} else {
			    pos = n;
			}
		    }
		    mh = ((Spanned)text).getSpansOverlapping(
			pos, start, MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
		} else {
		    // no gap before this line, take highlights
		    // around the line boundary
		    mh = ((Spanned)text).getSpansOverlapping(
			lastLineEnd - 1, start + 1, MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
		}

		// Applies when characters lie between end and the next line, or on the final non-empty
		// line.
		if (end != nextLineStart || (end == text.length() && start != end)) {
		    int pos = end;
		    for (;;) {
			int n = ((Spanned)text).nextSpanTransition(pos, nextLineStart,
			    MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
			if (n >= nextLineStart) {
			    break;
			} else {
			    pos = n;
			}
		    }
		    rmh = ((Spanned)text).getSpansOverlapping(
			pos, nextLineStart, MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
		    // Text from end up to this transition is drawn after the loop, before the right
		    // highlight fill.
		    rmarginstart = pos;
		} else {
		    rmh = ((Spanned)text).getSpansOverlapping(
			end - 1, nextLineStart + 1, MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
		    rmarginstart = end;
		}
	    }

	    if (spans != null) {
		int len = spans.length;

		for (int i = 0; i < len; i++) {
		    if (spans[i] instanceof LeftMarginSpan) {
			// Margins accumulate, so each left margin span draws just inside the ones before it in
			// the array.
			lmargin += 
				((LeftMarginSpan) spans[i]).
				drawLeftMargin(c, x+lmargin, top, baseline,
				bottom, spans, text, parStart, start,
				paragraphDistance, mh);
		    }

		    if (spans[i] instanceof RightMarginSpan) {
			rmargin += 
				((RightMarginSpan) spans[i]).
				drawRightMargin(c, x+w-rmargin, top, baseline,
				bottom, spans, text, parStart, start,
				paragraphDistance, rmh);
		    }

		    if (spans[i] instanceof AlignmentSpan) {
			// The last AlignmentSpan wins, as in chooseAlignment.
			alignment = ((AlignmentSpan) spans[i]).getAlignment();
		    }
		}

		h += lmargin;
		w -= rmargin;
	    }

	    int here = start;
	    final boolean spanned = text instanceof Spanned;
	    final CharSequence t =
		    (text instanceof StringWrapper) ? text.toString() : text;

	    int j = ((dir & 1) == 0) ? start : end;

            for (int i = j; i <= end; i++) {
		boolean tab = false;

		if (i != end && t.charAt(i) != '\t') {
		    continue;
		} else if (i != end) {
		    tab = true;
		}

		// 1 centers, 2 aligns right
		if (alignment == 1
		    || alignment == 2) {
		    int w2;
		    int nt;

		    w2 = CharacterSpan.Series.getAdvance(c.getFont(), text, here, i - here);

		    if (i == end) {
			nt = w;
		    } else {
			nt = chooseNextTab(spans, h + w2, tabIncrement);
			if (nt <= h + w2) {
		    	    nt = h + w2 +
			    	 CharacterSpan.Series.getAdvance(c.getFont(), text, i, 1);
			}
		    }

		    int extra;

		    if (alignment == 1) {
			extra = (nt - (h + w2)) / 2;
		    } else {
			extra = (nt - (h + w2));
		    }

		    // Leading padding of the first segment, handed to the overlay spans as lskip.
		    if (here == start) {
			lskip = extra;
		    }

		    if (mh != null) {
			CharacterSpan.Set.drawBlank(c, x+h, extra, top, baseline, bottom, mh);
		    }

		    CharacterSpan.Series.drawText(c, x+h+extra, top, baseline, bottom,
						    text, here, i - here);

		    if (i == end) {
			h += w2 + extra;
		    } else {
			if (text instanceof Spanned) {
			    // From here on mh holds the character spans of the tab. They are used to fill the
			    // tab gap and any later leading blanks.
			    mh = ((Spanned)text).getSpansOverlapping(i, i + 1,
				    CharacterSpan.CHARACTER_SPAN_TYPE);
			    if (mh != null) {
				CharacterSpan.Set.drawBlank(c, x+h+w2+extra,
					    nt-(h+w2+extra),
					    top, baseline, bottom, mh);
			    }
			}
			h = nt;
		    }
		} else {
		    h += CharacterSpan.Series.drawText(c, x+h, top, baseline, bottom,
						    text, here, i - here);

		    if (i != end) {
			int nh = chooseNextTab(spans, h, tabIncrement);
			if (nh <= h) {
			    nh = h + CharacterSpan.Series.getAdvance(c.getFont(), text, i, 1);
			}

			if (text instanceof Spanned) {
			    mh = ((Spanned)text).getSpansOverlapping(i, i + 1,
				    CharacterSpan.CHARACTER_SPAN_TYPE);
			    if (mh != null) {
				CharacterSpan.Set.drawBlank(c, x+h, nh-h, top, baseline, bottom, mh);
			    }
			}

			h = nh;
		    }
		}

		if (tab && spanned) {
		    Object[] alignSpans = ((Spanned)text).
		    		getSpansOverlapping(i, i + 1, 
					    	TabAlignmentSpan.TAB_ALIGNMENT_SPAN_TYPE);

		    if (alignSpans != null) {
			for (int z = 0; z < alignSpans.length; z++) {
	    		    alignment = ((TabAlignmentSpan) alignSpans[z]).getAlignment();
			}
		    }
		
		}


		here = i + 1;
	    }

	    // Room left before the right margin, taken before the trailing text is drawn.
	    int rskip = w - h;

	    if (text instanceof Spanned) {
		h += CharacterSpan.Series.drawText(c, x+h, top, baseline, bottom,
			text, end, rmarginstart - end);

		// A right fill is drawn only while the text has not run past the right margin.
		if (rmh != null && w - h >= 0) {
		    CharacterSpan.Set.drawBlank(c, x+h, w-h, top, baseline, bottom, rmh);
		}
	    }

	    // offer ParagraphOverlaySpans a chance to draw over everything
	    // else so they can draw things like borders, etc.
	    if (spans != null) {
		int len = spans.length;

		for (int i = 0; i < len; i++) {
		    if (spans[i] instanceof ParagraphOverlaySpan) {
			((ParagraphOverlaySpan) spans[i]).overlay(c, x, lmargin,
				lskip, rskip, rmargin, owid, top, baseline, bottom,
				spans);
		    }
		}
	    }

	    return h;
	}

	/**
	 * @param f the font used for measuring the text
	 * @param spans the paragraph-level style runs
	 * @param text the String whose range is to be measured
	 * @param parStart the offset of the start of the paragraph
	 * @param start the offset of the first character on this line
	 * @param end the offset one past the last character on this line
	 * @param paragraphDistance the amount of extra space around the
	 *			    paragraph, mainly for margin highlight spans
	 * @return the line height in the upper 16 bits and the descent
	 * 	   in the lower 16 bits
	 */
	public static final int getVerticalDimensions(Font f, final CharSequence text,
					       int parStart,
					       int start, int end,
					       Object[] spans,
					       int paragraphDistance) {
	    // Packed as (height << 16) | descent; the ascent is recovered as height minus descent.
	    int vert = CharacterSpan.Series.getVerticalDimensions(f, text, start, end-start);

	    int ascent = vert >> 16;
	    int descent = vert & 0xFFFF;
	    // Example: height 20 and descent 5 give ascent 15.
	    ascent = ascent - descent;

	    if (spans != null) {
	    	int len = spans.length;

	    	for (int i = 0; i < len; i++) {
		    // Each LineHeightSpan gets the previous result as ascent and descent and returns a new
		    // packed value.
		    if (spans[i] instanceof LineHeightSpan) {
			vert = ((LineHeightSpan) spans[i]).
		        	getVerticalDimensions(f, text, parStart,
	                                        start, end, spans,
	                                        ascent, descent, paragraphDistance);
			ascent = vert >> 16;
			descent = vert & 0xFFFF;
			ascent = ascent - descent;
		    }
	    	}
	    }

            // Both parts must fit in 16 bits or the descent spills into the height.
            return (ascent+descent) << 16 | descent;
	}

	public static final int chooseLeftMargin(Object[] spans,
					   Font f, final CharSequence text,
					   int parStart, int start,
					   int paragraphDistance) {
            // No spans means no margin.
            if (spans == null) {
            	return 0;
	    }

	    int margin = 0;
	    int len = spans.length;

	    for (int i = 0; i < len; i++) {
            	if (spans[i] instanceof LeftMarginSpan) {
		    margin = ((LeftMarginSpan) spans[i]).
			    modifyLeftMargin(margin,
			    spans, f, text, parStart, start, paragraphDistance);
	    	}
	    }

	    return margin;
	}

        public static final int chooseRightMargin(Object[] spans,
					   Font f, final CharSequence text,
					   int parStart, int start,
					   int paragraphDistance) {
            if (spans == null) {
            	return 0;
	    }

	    int margin = 0;
	    int len = spans.length;

	    for (int i = 0; i < len; i++) {
            	if (spans[i] instanceof RightMarginSpan) {
		    margin = ((RightMarginSpan) spans[i]).
			    modifyRightMargin(margin,
			    spans, f, text, parStart, start, paragraphDistance);
	    	}
	    }

	    return margin;
	}

	/**
	 * Without stops the next tab is the next multiple of tabIncrement strictly above h. Example:
	 * h=25 or h=39 with 20 gives 40, and h=40 gives 60.
	 */
	public static final int chooseNextTab(Object[] spans, int h, int tabIncrement) {
	    if (spans == null) {
		// A zero increment returns h unchanged, which callers treat as no stop and replace with
		// the tab glyph width.
		if (tabIncrement == 0)
		    return h;
		else
		    return ((h / tabIncrement) + 1) * tabIncrement;
	    }

	    int len = spans.length;
	    int nh = Integer.MAX_VALUE;

	    for (int i = 0; i < len; i++) {
		Object obj = spans[i];

		if (obj instanceof TabStopSpan) {
		    int where = ((TabStopSpan) obj).modifyTab(h);
		    // Only stops strictly past h count, and the nearest one wins.
		    if (where > h && where < nh)
			nh = where;
		}
	    }

	    if (nh == Integer.MAX_VALUE) {
		if (tabIncrement == 0)
		    return h;
		else
		    return ((h / tabIncrement) + 1) * tabIncrement;
	    } else {
		return nh;
	    }
	}

	public static final int chooseAlignment(Object[] spans, int alignment) {
	    if (spans == null) {
		return alignment;
	    }

	    int len = spans.length;

	    for (int i = 0; i < len; i++) {
		Object obj = spans[i];

		if (obj instanceof AlignmentSpan) {
		    alignment = ((AlignmentSpan) obj).getAlignment();
		}
	    }

	    return alignment;
	}

	private Set() { /* do nothing */ }
    }
}
