package danger.text.span;

import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreakerArguments;

/**
 * A span that shows a bitmap in place of its text, standing on the
 * baseline.  The text under it is kept, so it can still be copied, but it
 * is never drawn, and the span is never split across lines.
 */
public class BitmapSpan implements DrawnSpan, AtomicSpan {
    private final Bitmap mBitmap;

    public BitmapSpan(Bitmap bitmap) {
	mBitmap = bitmap;
    }

    public int drawText(Pen pen, CharSequence text, int start, int len, int x,
			int top, int baseline, int bottom, Object[] spans) {
	// Only the run holding the start of the span draws the bitmap, so a
	// span cut into several runs shows it once.
	if (!isFirstRun(text, start)) {
	    return 0;
	}
	pen.drawBitmap(x, baseline - mBitmap.getHeight(), mBitmap);
	return mBitmap.getWidth();
    }

    public int getWidth(Font font, CharSequence text, int start, int len, Object[] spans) {
	return isFirstRun(text, start) ? mBitmap.getWidth() : 0;
    }

    public int getAdvance(Font font, CharSequence text, int start, int len, Object[] spans) {
	return isFirstRun(text, start) ? mBitmap.getWidth() : 0;
    }

    public int getVerticalDimensions(Font font, CharSequence text, int start, int end,
				     Object[] spans) {
	int ascent = font.getAscent();
	int descent = font.getDescent();
	if (mBitmap.getHeight() > ascent) {
	    ascent = mBitmap.getHeight();
	}
	return ((ascent + descent) << 16) | descent;
    }

    public boolean findLineBreakCandidate(Font font, int wid_avail, CharSequence text,
					  int end, LineBreakerArguments args, Object[] spans) {
	int spanEnd = end;
	if (text instanceof Spanned) {
	    int e = ((Spanned) text).getSpanEnd(this);
	    if (e >= 0) {
		spanEnd = e;
	    }
	}

	// The whole bitmap fits on the line or none of it does.
	int wid = args.getWidthToLast() + mBitmap.getWidth();
	if (wid <= wid_avail) {
	    args.recordExaminedWidth(spanEnd, wid);
	    args.recordWhy(2);
	    args.recordVisibleExamined(spanEnd);
	    return true;
	}
	return false;
    }

    private final boolean isFirstRun(CharSequence text, int start) {
	if (text instanceof Spanned) {
	    int s = ((Spanned) text).getSpanStart(this);
	    if (s >= 0 && start > s) {
		return false;
	    }
	}
	return true;
    }
}
