package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * A paragraph span over a whole message that marks quoted paragraphs, the
 * ones starting with '>' as in a mail reply.  Each quote level ('>' at the
 * start of the paragraph, spaces between them allowed) moves the paragraph
 * right and draws a vertical bar in the room made.
 */
public class QuoteHackSpan implements LeftMarginSpan {
    /** Room taken in the margin by each quote level, bar included. */
    private static final int LEVEL_WIDTH = 4;

    public QuoteHackSpan() {
    }

    /**
     * Returns the number of quote marks at the start of the paragraph.
     */
    private static final int getQuoteLevel(CharSequence text, int parStart) {
	int level = 0;
	int len = text.length();

	for (int i = parStart; i < len; i++) {
	    char c = text.charAt(i);
	    if (c == '>') {
		level++;
	    } else if (c != ' ') {
		break;
	    }
	}
	return level;
    }

    public int modifyLeftMargin(int margin, Object[] spans, Font f, CharSequence text,
				int parStart, int start, int paragraphDistance) {
	return margin + getQuoteLevel(text, parStart) * LEVEL_WIDTH;
    }

    public int drawLeftMargin(Pen p, int x, int top, int baseline, int bottom,
			      Object[] spans, CharSequence text, int parStart, int start,
			      int paragraphDistance, Object[] highlights) {
	int level = getQuoteLevel(text, parStart);

	for (int i = 0; i < level; i++) {
	    int bx = x + i * LEVEL_WIDTH + 1;
	    p.drawLine(bx, top, bx, bottom - 1);
	}
	return level * LEVEL_WIDTH;
    }
}
