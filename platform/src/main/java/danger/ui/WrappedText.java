/*
 * Lays out a control's text as wrapped lines and keeps, for each line, its start offset, visible
 * length, paragraph start, bottom coordinate, descent and line-breaker flags in one packed table.
 * A full wrap rebuilds the table from offset 0. When the text is Spannable, a watcher span
 * attached by setTextInternal reports edits and span changes. The partial wrap then widens the
 * changed range to whole paragraphs, drops the stale rows, shifts the rows it keeps, and inserts
 * fresh ones. Offset, coordinate and cursor queries read the table; most access locks the current
 * text object.
 */
package danger.ui;

import danger.text.span.CharacterSpan;
import danger.text.span.MetricAffectingSpan;
import danger.text.span.ParagraphSpan;
import danger.text.span.SpanUtils;
import danger.text.span.SpanWatcherSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.util.GetChars;
import danger.util.LineBreaker;
import danger.util.PackedIntVector;
import danger.util.StringUtils;

/**
 * An abstract base class for controls that display wrapped text.  This
 * class keeps per-line layout data for the text and reports changes
 * in the text height to subclasses.
 */

public abstract class WrappedText extends Control
    implements CharSequence, GetChars {
    
    /**
     * Alignment values for setAlignment. They are stored in mJustification and passed unchanged to
     * getAdvance; they never affect where lines break.
     */
    public static final int JUSTIFY_LEFT = 0;
    public static final int JUSTIFY_CENTER = 1;
    public static final int JUSTIFY_RIGHT = 2;

    /**
     * Locks the old text and then the new one, swaps in the new text and rebuilds every row. For
     * Spannable text it then attaches a watcher spanning the whole text, so later edits and span
     * changes rewrap incrementally. The watcher is added only after the first full layout is
     * built.
     */
    final void setTextInternal(CharSequence ss) {
        synchronized (mText) {
            synchronized (ss) {
                mText = ss;
                wrapText();

                if (ss instanceof Spannable) {
                    Spannable s = (Spannable) ss;
                    s.setSpan(new WrappedTextWatcher(), 0, ss.length(), 2);
                }
            }
        }
    }

    /**
     * Never returns null: an unset text reads as an empty string. setAlignment and getPointRect
     * lock on this value, and all span queries read it.
     */
    protected final CharSequence getContents() {
        if (mText == null)
            return "";
        return mText;
    }

    /**
     * Overridable source of the laid-out characters. Wrapping, line breaking and the cursor
     * rectangle all measure what this returns, while charAt, length and getChars read mText
     * directly.
     */
    protected CharSequence getDisplayText() {
        return mText;
    }

    /**
     * If true, the text will get an extra blank line at the bottom
     * when it ends with a newline.  The default is true.
     */
    public final void setBlankAfterFinalNewline(boolean whether) {
        // Patches the table in place instead of rewrapping. The extra blank row exists only when
        // the text ends in CR or LF, so only in that case is a row appended or the last one
        // removed.
        synchronized (mText) {
            if (whether == mBlankAfterFinalNewline)
                return;

            int len = mText.length();

            // Empty text gets its blank row from the full wrap whatever the flag is, so only the
            // flag needs to change here.
            if (len == 0) {
                mBlankAfterFinalNewline = whether;
                return;
            }

            char c = mText.charAt(len-1);

            if (c == '\r' || c == '\n') {
                int ht = getTextHeight();

                if (whether) {
                    // The blank row's height matches a plain line of the control font, and its
                    // descent also carries the line spacing. For example, ascent 10, descent 3 and
                    // spacing 1 give a height of 14 and a descent of 4.
                    int h = (mTextFont.getAscent()
                             + mTextFont.getDescent() + mLineSpacing);
                    int desc = mTextFont.getDescent() + mLineSpacing;

                    // The new row starts at the text length with no visible characters and no
                    // flags, and its bottom is the previous last bottom plus h.
                    mLineInfo.newRow(len, 0, len, mLineInfo.getLineBottom(
                                         mLineInfo.numRows()-1) + h, desc, 0);
                } else {
                    // Only valid because the trailing blank row was present while the flag was
                    // true and the text ended in a line break.
                    mLineInfo.removeRowAt(mLineInfo.numRows()-1);
                }

                int newht = getTextHeight();
                if (newht != ht)
                    textHeightChanged(ht, newht);
            }

            // The flag is written after the table is patched. Code running under the lock
            // therefore sees both change together.
            mBlankAfterFinalNewline = whether;
        }
    }

    /**
     * Gets whether the text will get an extra blank line at the bottom
     * when it ends with a newline.
     */
    public final boolean getBlankAfterFinalNewline() {
        return mBlankAfterFinalNewline;
    }

    /**
     * Full wrap. Starting at offset 0, it asks the line breaker for each next break and fetches
     * the paragraph spans for that spot. It measures the line's vertical size and appends a row
     * whose bottom is the running total v. pd carries the distance from the paragraph's top to the
     * current line, and the height before and after is compared at the end.
     */
    private final void wrapText() {
        synchronized (mText) {
            CharSequence text = getDisplayText();
            // Read before the rows are cleared, so textHeightChanged receives the old height and
            // the new one.
            int ht = getTextHeight();

            synchronized (text) {
                LineBreaker lb = newLineBreaker();
                lb.setTabIncrement(mTabIncrement);

                // Wraps the text so that span lookups repeated for consecutive lines of one range
                // are answered from a cache.
                SpanIterator si = new SpanIterator(text);

                int next;
                // rulers holds the paragraph spans valid up to offset rulersthrough. pd is the
                // vertical distance from the paragraph's first line to the current one.
                Object[] rulers = null;
                int rulersthrough = 0;
                int pd = 0;

                mLineInfo.removeAllRows();

                int len = text.length();
                int v = 0;
                for (int i = 0; i < len; i = next) {
                    lb.setParagraphDistance(pd);

                    // The returned offset is where the following line starts, and the loop
                    // advances to it.
                    next = lb.nextLineBreak(i, 0);

                    // Paragraph spans are fetched again only once i passes the last transition.
                    // With transitions at 0 and 120, lines starting at 0, 40 and 80 share one
                    // lookup, and the line at 120 fetches a new set.
                    if (i >= rulersthrough && text instanceof Spanned) {
                        rulersthrough =
                            ((Spanned) text).nextSpanTransition(i, len,
                                        ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                        rulers = ((Spanned) text)
                                    .getSpansOverlapping(i, rulersthrough,
                                        ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                    }

                    int pstart = lb.getLineParagraphStart();
                    // The result packs the line height in the high 16 bits and the descent in the
                    // low 16. Line spacing is added to both, so dims of (14 << 16) | 3 with
                    // spacing 1 gives h 15 and desc 4.
                    int dims =
                        getVerticalDimensions(mTextFont, si, pstart, i, next,
                                              rulers, pd);
                    int h = (dims >> 16) + mLineSpacing;
                    int desc = (dims & 0xFFFF) + mLineSpacing;

                    // v is the running bottom coordinate and becomes this row's stored bottom.
                    v += h;

                    mLineInfo.newRow(i, lb.getLineVisibleLength(),
                                     pstart, v, desc, lb.getLineFlags());

                    // pd resets when the next line begins a new paragraph and otherwise grows by
                    // this line's height. Three 15-pixel lines of one paragraph are measured with
                    // pd 0, 15 and 30.
                    if (lb.getNextParagraphStart() == next)
                        pd = 0;
                    else
                        pd += h;
                }

                char c;

                // Empty text always gets one row, so the table is never empty. A trailing CR or LF
                // adds a blank row when the flag is set. Short-circuiting means charAt(len - 1) is
                // read only when len > 0.
                if ((len == 0) || ((mBlankAfterFinalNewline) &&
                                   ((c = text.charAt(len-1)) == '\r' ||
                                    c == '\n'))) {
                    int h = (mTextFont.getAscent()
                             + mTextFont.getDescent() + mLineSpacing);
                    int desc = mTextFont.getDescent() + mLineSpacing;

                    v += h;
                    mLineInfo.newRow(len, 0, len, v, desc, 0);
                }

                // The height comes from the last row's bottom, with final line spacing in place of
                // normal spacing.
                int nht = getTextHeight();
                if (ht != nht)
                    textHeightChanged(ht, nht);
            }
        }
    }

    /**
     * Re-lays out len characters at where as if they were replaced by text of the same length.
     * This suits attribute changes that leave the characters alone.
     */
    public final void rewrap(int where, int len) {
        wrapText(where, len, len);
    }

    /**
     * Partial wrap after [where, where + before) in the old text became [where, where + after) in
     * the new. Before any rows change, lookups use the old offsets. It widens the range to whole
     * paragraphs, removes rows inside it, and shifts the kept rows by the length change and to
     * relative coordinates. It then rewraps the range and rebases the kept rows onto the new
     * bottom and offset.
     */
    private final void wrapText(int where, int before, int after) {
        synchronized (mText) {
            CharSequence text = getDisplayText();

            synchronized (text) {
                int len = text.length();
                SpanIterator si = new SpanIterator(text);

                // A change that starts at 0 and spans the whole new text gains nothing from the
                // incremental path.
                if ((where == 0) && (after == len)) {
                    wrapText();
                    return;
                }

                int ht = getTextHeight();

                // Line that held the old end of the changed range.
                int ln = getLineForOffset(where + before);
                char ch;

                /*
                 * Adjust to encompass full paragraphs.
                 */
                if (getLineParagraphStart(ln) != where + before ||
                    (where + after != 0 &&
                     ((ch = charAt(where + after - 1)) != '\r' && ch != '\n'))) {

                    // Reached when the old end is not a paragraph start or the new range does not
                    // end with a line break. The range must then grow to the next paragraph
                    // boundary, and this scan finds the first following line that starts its own
                    // paragraph.
                    int l = getLineForOffset(where + before) + 1;
                    int nl = getLineCount();

                    while (l < nl && getLineStart(l) != getLineParagraphStart(l)) {
                        l++;
                    }

                    // diff is the distance from the old end of the change to that boundary, or,
                    // when none follows, to the end of the text.
                    int diff;
                    if (l == nl)
                        diff = len - (where + after);
                    else
                        diff = getLineStart(l) - (where + before);

                    // Both counts grow by the same amount, so after - before stays the length
                    // change. Using diff - 1 puts the scan below on the character just before the
                    // boundary, normally the line break ending the paragraph, which the loop then
                    // takes in. Example: where 10, before 2, after 5, boundary at old offset 30
                    // gives diff 18, before 19 and after 22.
                    before += diff - 1;
                    after += diff - 1;

                    // Advances both counts past the next CR or LF, or up to the end of the text.
                    while (where + after < len) {
                        char c = text.charAt(where + after);

                        if (c == '\r' || c == '\n') {
                            before++;
                            after++;
                            break;
                        }

                        before++;
                        after++;
                    }
                }

                // The first line to redo is the one holding where. If the line before it did not
                // end in a line break, it steps back one line, since an edit at a line's start can
                // let words move up onto a soft-wrapped previous line.
                int whereline = getLineForOffset(where);
                if (whereline > 0) {
                    char c = text.charAt(getLineStart(whereline) - 1);
                    if (c != '\r' && c != '\n')
                        whereline--;
                }

                // Offsets before where are unchanged, so this old row start is still correct in
                // the new text.
                int start = mLineInfo.getLineStart(whereline);
                // Distance from the top of this line's paragraph to the line's top, so the breaker
                // resumes mid-paragraph with the same pd a full wrap would use.
                int pd = getLineTop(whereline) -
                         getLineTop(getLineForOffset(
                            mLineInfo.getLineParagraphStart(whereline)));

                int v;

                // When the range reaches the end of the text, no row survives past whereline, and
                // all of them are rebuilt.
                if (where + after == len) {
                    while (whereline < mLineInfo.numRows())
                        mLineInfo.removeRowAt(whereline);
                } else {
                    // First row past the changed range, in old offsets: the first row kept. v is
                    // its old top and ps its paragraph start.
                    int goodline = getLineForOffset(where + before);

                    if (goodline == 0)
                        v = 0;
                    else
                        v = mLineInfo.getLineBottom(goodline - 1);
                    int ps = mLineInfo.getLineParagraphStart(goodline);

                    // Drops rows whereline through goodline - 1, which moves the first kept row to
                    // index whereline.
                    for (int i = 0; i < (goodline - whereline); i++)
                        mLineInfo.removeRowAt(whereline);

                    /*
                     * Adjust proper columns of remaining entries.
                     */

                    mLineInfo.applyColumnDelta(LineInfo.FIRST_CHAR_COLUMN,
                            whereline, after - before);
                    // Kept rows take the length change in their start offsets, so they match the
                    // new text. Their bottoms are made relative to the old top v and their
                    // paragraph starts relative to ps. The values added back after the loop then
                    // rebase them. For example, a kept bottom of 200 with v = 150 becomes 50, and
                    // ends at 215 if the rewrapped lines finish at 165.
                    mLineInfo.applyColumnDelta(LineInfo.VERTICAL_COLUMN,
                            whereline, -v);
                    mLineInfo.applyColumnDelta(LineInfo.PARAGRAPH_COLUMN,
                            whereline, -ps);
                }

                /*
                 * start is the offset of the first line to rewrap and
                 * whereline is its line number.
                 */

                LineBreaker lb = newLineBreaker();
                int next;
                lb.setTabIncrement(mTabIncrement);

                // Rows above whereline are untouched, so the new lines stack from the bottom of
                // the row just above.
                if (whereline == 0)
                    v = 0;
                else
                    v = mLineInfo.getLineBottom(whereline - 1);
                // rulersthrough starts at 0, so the first line of a Spanned text always fetches
                // its paragraph spans.
                int rulersthrough = 0;
                Object[] rulers = null;

                // Wraps from the first redone line up to the new end of the range, inserting each
                // row at whereline ahead of the kept rows.
                for (int i = start; i < where + after; i = next) {
                    lb.setParagraphDistance(pd);

                    next = lb.nextLineBreak(i, 0);

                    /*
                     * If the line breaker fails to advance, fall back
                     * to rewrapping the whole text.
                     */
                    if (next <= i) {
                        new RuntimeException("IMPOSSIBLE CONDITION IN TEXT REWRAPPING: "
                                        + next + "<=" + i).printStackTrace();
                        int h = getTextHeight();
                        if (ht != ht)
                            textHeightChanged(h, ht);
                        // Rebuilds every row from scratch, discarding the partly updated table.
                        wrapText();

                        return;
                    }

                    // Same paragraph-span caching as the full wrap.
                    if (i >= rulersthrough && text instanceof Spanned) {
                        rulersthrough =
                            ((Spanned) text).nextSpanTransition(i, len,
                                        ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                        rulers = ((Spanned) text).getSpansOverlapping(i, rulersthrough,
                                                    ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                    }

                    int pstart = lb.getLineParagraphStart();
                    int dims =
                        getVerticalDimensions(mTextFont, si, pstart, i, next,
                                              rulers, pd);
                    int h = (dims >> 16) + mLineSpacing;
                    int desc = (dims & 0xFFFF) + mLineSpacing;

                    v += h;

                    /*
                     * Add a row for this line.
                     */

                    mLineInfo.newRowAt(whereline, i,
                                       lb.getLineVisibleLength(),
                                       lb.getLineParagraphStart(), v, desc,
                                       lb.getLineFlags());

                    // Keeps whereline on the slot after the last inserted row, which is where the
                    // first kept row now sits.
                    whereline++;

                    // Same paragraph-distance rule as the full wrap.
                    if (lb.getNextParagraphStart() == next)
                        pd = 0;
                    else
                        pd += h;
                }

                // Adds back the new bottom v and the new end offset. A kept row whose paragraph
                // began k characters past ps now records where + after + k.
                if (where + after != len) {
                    /*
                     * Adjust remaining entry's top position to the last
                     * used one.
                     */
                    mLineInfo.applyColumnDelta(LineInfo.VERTICAL_COLUMN,
                            whereline, v);
                    mLineInfo.applyColumnDelta(LineInfo.PARAGRAPH_COLUMN,
                                               whereline, where + after);
                }

                char c;

                // Restores the trailing blank row when the range ran to the end. The full-wrap
                // shortcut above handles where == 0, so here where > 0 and len > 0, which makes
                // charAt(len - 1) valid.
                if ((where + after == len) &&
                    ((mBlankAfterFinalNewline) &&
                     ((c = text.charAt(len-1)) == '\r' || c == '\n'))) {
                    int h = (mTextFont.getAscent()
                             + mTextFont.getDescent() + mLineSpacing);
                    int desc = mTextFont.getDescent() + mLineSpacing;

                    v += h;
                    mLineInfo.newRowAt(whereline, len, 0, len, v, desc, 0);
                    whereline++;
                }

                // Reports the change measured against the height read before any row was touched.
                int nht = getTextHeight();
                if (ht != nht)
                    textHeightChanged(ht, nht);
            }
        }
    }

    /**
     * Returns a new instance of the LineBreaker used for performing the
     * line-breaking calculation.  Subclasses can override this method
     * to supply their own line-breaking policy.
     */
    protected LineBreaker newLineBreaker() {
        // Built fresh for each wrap from the current display text, font and wrap width. Both wrap
        // paths set the tab increment on it afterwards.
        return new LineBreaker(getDisplayText(), mTextFont, mWrapWidth);
    }

    protected final int getWrapWidth() {
        return mWrapWidth;
    }

    /**
     * Before any text is set, the width is only stored. Afterwards, a different width forces a
     * full wrap.
     */
    protected final void setWrapWidth(int width) {
        if (mText == null) {
            mWrapWidth = width;
            return;
        }

        synchronized (mText) {
            if (width != mWrapWidth) {
                mWrapWidth = width;
                wrapText();
            }
        }
    }

    /**
     * Gets the computed height of the text.
     */
    protected final int getTextHeight() {
        // Returns 0 before the table exists. With zero rows, getLineBottom(-1) also yields 0.
        if (mLineInfo == null)
            return 0;

        synchronized (mText) {
            int n = mLineInfo.numRows();
            return getLineBottom(n - 1);
        }
    }

    /**
     * This method is called whenever the text is rewrapped and its
     * height has changed from the value of <code>before</code> to
     * the value of <code>after</code>.  This can be used to trigger
     * preferred size recalculations, etc.
     */
    protected void textHeightChanged(int before, int after) {
    }

    public Font getFont() {
        return mTextFont;
    }

    /**
     * Compares against the font in use and updates both font fields together. New metrics change
     * every line's breaks and heights, so a full wrap follows.
     */
    public void setFont(Font font) {
        synchronized (mText) {
            if (font != mTextFont) {
                mFont = font;
                mTextFont = mFont;
                wrapText();
            }
        }
    }

    /**
     * Gets the tab increment, in pixels.
     */
    public final int getTabIncrement() {
        return mTabIncrement;
    }

    /**
     * Sets the tab increment, in pixels.
     */
    public final void setTabIncrement(int increment) {
        // Tab stops change line widths, so any new increment triggers a full wrap.
        synchronized (mText) {
            if (increment != mTabIncrement) {
                mTabIncrement = increment;
                wrapText();
            }
        }
    }

    /**
     * Gets the extra vertical space added between the baseline of the
     * last character of one line and the baseline of the first character
     * of the next, as a function of the line's descent below the baseline.
     * Does not include any extra padding that you might want for paragraph
     * spacing.
     */
    public int getLineSpacing() {
        return mLineSpacing;
    }

    /**
     * Sets the extra vertical space added between the baseline of the
     * last character of one line and the baseline of the first character
     * of the next, as a function of the line's descent below the baseline.
     * Does not include any extra padding that you might want for paragraph
     * spacing.
     */
    public void setLineSpacing(int spacing) {
        // Adjusts the table in place instead of rewrapping. Each row's descent grows by diff, and
        // the vertical delta is applied from row i at every step. Each bottom therefore absorbs
        // the extra spacing of its own line and every line above: with bottoms 15, 30 and 45 and
        // spacing 1 changed to 3, they become 17, 34 and 51.
        synchronized (mText) {
            if (spacing != mLineSpacing) {
                int before = getTextHeight();
                int n = mLineInfo.numRows();
                int diff = spacing - mLineSpacing;

                for (int i = 0; i < n; i++) {
                    mLineInfo.setLineDescent(i,
                                             mLineInfo.getLineDescent(i) + diff);
                    mLineInfo.applyColumnDelta(LineInfo.VERTICAL_COLUMN,
                                               i, diff);
                }

                // Stored after the loop. The height before was read with the old spacing and the
                // height after with the new, so the final-line adjustment in getLineBottom stays
                // consistent.
                mLineSpacing = spacing;

                int after = getTextHeight();
                if (before != after)
                    textHeightChanged(before, after);
            }
        }
    }

    /**
     * Gets the amount of padding added to the bottom of the text field,
     * between the final line's descent below the baseline and the bottom
     * of the text field.
     */
    public int getFinalLineSpacing() {
        return mFinalLineSpacing;
    }
    
    /**
     * Sets the amount of padding added to the bottom of the text field,
     * between the final line's descent below the baseline and the bottom
     * of the text field.
     */
    public void setFinalLineSpacing(int spacing) {
        // Only the last line's reported bottom depends on this value, so no rewrap is needed. A
        // table always has at least one row, so any change of the value changes the height.
        synchronized (mText) {
            if (spacing != mFinalLineSpacing) {
                int before = getTextHeight();
                mFinalLineSpacing = spacing;
                int after = getTextHeight();

                textHeightChanged(before, after);
            }
        }
    }

    public void setAlignment(int alignment) {
        // Alignment only shifts lines horizontally through getAdvance and never changes breaks or
        // heights, so a repaint is enough.
        synchronized (getContents()) {
            if (mJustification != alignment) {
                mJustification = alignment;
                invalidate();
            }
        }
    }

    public final int getAlignment() {
        return mJustification;
    }

    public int numLines() {
        return getLineCount();
    }

    /**
     * Never 0 once text has been set, since both wrap paths add a row for empty text.
     */
    public final int getLineCount() {
        synchronized (mText) {
            return mLineInfo.numRows();
        }
    }

    /**
     * Returns the text offset at which the line with the specified
     * index starts.
     */
    public final int getLineStart(int line) {
        synchronized (mText) {
            return mLineInfo.getLineStart(line);
        }
    }

    /**
     * Returns the text offset at which the line with the specified
     * index ends: the start of the following line, or the text length
     * for the last line.
     */
    public final int getLineEnd(int line) {
        synchronized (mText) {
            // The last row ends at the text length, and any other row ends where the next row
            // starts.
            if (line == mLineInfo.numRows() - 1) {
                return length();
            } else {
                return mLineInfo.getLineStart(line + 1);
            }
        }
    }

    /**
     * Returns the number of text characters on the line.
     */
    public final int getLineVisibleLength(int line) {
        synchronized (mText) {
            return mLineInfo.getLineVisibleLength(line);
        }
    }

    /**
     * Returns the flags passed to the LineBreaker for this line.
     */
    public final int getLineFlags(int line) {
        synchronized (mText) {
            return mLineInfo.getFlags(line);
        }
    }

    /**
     * Returns the coordinate of the bottom of the line with the
     * specified index, or 0 if the index is negative.
     */
    public final int getLineBottom(int line) {
        synchronized (mText) {
            if (line < 0)
                return 0;

            // The last line's bottom swaps normal spacing for final spacing. A raw bottom of 100
            // with spacing 1 and final spacing 4 reports 103.
            if (line == mLineInfo.numRows() - 1)
                return mLineInfo.getLineBottom(line)
                        - mLineSpacing + mFinalLineSpacing;
            else
                return mLineInfo.getLineBottom(line);
        }
    }

    /**
     * Returns the coordinate of the top of the line with the
     * specified index.
     */
    public final int getLineTop(int line) {
        if (line == 0)
            return 0;
        return getLineBottom(line - 1);
    }

    public final int getLineBaseline(int line) {
        synchronized (mText) {
            // Uses the raw stored bottom, without the final-spacing swap, minus a descent that
            // includes line spacing. A bottom of 30 with descent 4 gives baseline 26.
            return mLineInfo.getLineBottom(line) -
                   mLineInfo.getLineDescent(line);
        }
    }

    public final int getLineParagraphStart(int line) {
        synchronized (mText) {
            return mLineInfo.getLineParagraphStart(line);
        }
    }

    /**
     * Binary search in which row mid covers [its start, next row's start), and the last row runs
     * to length(). When no row contains the offset, the last row probed is returned. With rows at
     * 0 and at len (a trailing blank row), offset len probes row 0, then row 1, and returns 1.
     */
    public final int getLineForOffset(int offset) {
        synchronized (mText) {
            int numrows = mLineInfo.numRows();

            int low = -1;
            int high = numrows;
            int mid = 0;

            while (low + 1 != high) {
                mid = (low + high) >> 1;
                int first = mLineInfo.getLineStart(mid);

                int last;

                if (mid == numrows - 1)
                    last = length();
                else
                    last = mLineInfo.getLineStart(mid + 1);

                if (offset >= first && offset < last) {
                    return mid;
                } else if (first < offset) {
                    low = mid;
                } else {
                    high = mid;
                }
            }

            return mid;
        }
    }

    public final int getLineForVertical(int vertical) {
        synchronized (mText) {
            /*
             * Because most text displays only lines that are visible,
             * you'll often find yourself ending up in a situation like
             * the line you want is either first or close to first or
             * last or close to last.  So try these cases first.
             */

            if (vertical <= 0) {
                // First row whose bottom is positive, skipping leading rows of zero height. If
                // every row has zero height, the search below handles it.
                if (getLineBottom(0) > 0)
                    return 0;

                int n = mLineInfo.numRows();

                for (int i = 1; i < n; i++) {
                    if (getLineBottom(i) > 0)
                        return i;
                }
            }

            int low = -1;
            int high = mLineInfo.numRows();
            int mid = 0;

            // ht is the total height, including the final spacing swap.
            int ht = getLineBottom(high - 1);

            if (vertical >= ht) {
                // At or below the bottom, the answer is the last line whose top is above the total
                // height.
                if (getLineTop(high - 1) < ht)
                    return high - 1;

                for (int i = high - 2; i >= 0; i--) {
                    if (getLineTop(i) < ht)
                        return i;
                }
            }

            // Assumes roughly even line heights. Ten 15-pixel rows give ht 150 with spacing 1, so
            // vertical 75 guesses 10 * 75 / 150 = 5, and row 5 spans [75, 90), which is returned
            // at once.
            int guess = (high * vertical) / (ht - 1 + mLineSpacing);

            if (guess >= high)
                guess = high - 1;

            if (guess >= 0 && guess < high &&
                vertical >= getLineTop(guess) && vertical < getLineBottom(guess)) {
                return guess;
            }

            // On a wrong guess, a binary search compares against each probed row's top and bottom.
            while (low + 1 != high) {
                mid = (low + high) >> 1;

                int first;

                if (mid == 0)
                    first = 0;
                else
                    first = getLineBottom(mid - 1);

                if (vertical < first) {
                    high = mid;
                    continue;
                }

                int last = getLineBottom(mid);

                if (vertical < last) {
                    return mid;
                }

                low = mid;
            }

            return mid;
        }
    }

    /**
     * Relays changes in the watched text to rewrapping, repainting, cursor handling and subclass
     * hooks. Each callback checks that the text is the current mText, so a watcher left on a
     * previously set text has no effect.
     */
    private final class WrappedTextWatcher
            implements TextWatcherSpan, SpanWatcherSpan {
        public final void textWillChange(Spanned text, int offset,
                                            int len) {
            if (text == mText) {
                beforeTextChanged();
            }
        }

        /**
         * Clears the auto-text flag and the remembered cursor column, then runs the subclass hook.
         * The finally block rewraps even if the hook throws. Invalidation starts one line above
         * the change, because the partial wrap may redo that line, and it is computed from the
         * rows before they are rebuilt.
         */
        public final void textChanged(Spanned text, int offset,
                                        int before, int after) {
            if (text == mText) {
                mLastActionWasAutoText = false;

                mCursorHorizontal = -1;

                try {
                    onTextChanged(offset, before, after);
                }
                finally {
                    invalidateLines(getLineForOffset(offset) - 1,
                                    getLineCount() - 1);
                    wrapText(offset, before, after);
                    bringCursorIntoView();
                    fixSelection();
                }
            }
        }

        public final void afterTextChanged(Spanned text) {
            if (text == mText) {
                WrappedText.this.afterTextChanged();
            }
        }

        /**
         * Spans that change metrics need a rewrap over their range, with equal before and after
         * since no characters moved. Character and paragraph spans only need their lines
         * repainted. The selection spans also move the cursor.
         */
        public final void spanAdded(Spannable text, Object span,
                                    int start, int end, int flags) {
            if (text == mText) {
                mLastActionWasAutoText = false;

                if (span instanceof MetricAffectingSpan) {
                    invalidateLines(getLineForOffset(start) - 1,
                                    getLineCount() - 1);
                    wrapText(start, end - start, end - start);
                    bringCursorIntoView();
                } else if (span instanceof CharacterSpan ||
                        span instanceof ParagraphSpan) {
                    invalidateLines(getLineForOffset(start) - 1,
                                    getLineForOffset(end));
                }

                if (span == SelectTextBox.SELECTION_END) {
                    invalidateCursor();
                    bringCursorIntoView();
                    mCursorHorizontal = -1;
                }

                if (span == SelectTextBox.SELECTION_ANCHOR ||
                    span == SelectTextBox.SELECTION_END) {
                    fixSelection();
                }
            }
        }

        /**
         * A moved metric span affects both its old and its new range, so each is rewrapped in
         * turn. Repainting covers the union of both ranges.
         */
        public final void spanChanged(Spannable text, Object span,
                                    int start, int end, int flags,
                                    int nextStart, int nextEnd, int nextFlags) {
            if (text == mText) {
                mLastActionWasAutoText = false;

                if (span instanceof MetricAffectingSpan) {
                    invalidateLines(getLineForOffset(Math.min(start, nextStart))
                                    - 1,
                                    getLineCount() - 1);
                    wrapText(start, end - start, end - start);
                    wrapText(nextStart, nextEnd - nextStart,
                             nextEnd - nextStart);
                    bringCursorIntoView();
                } else if (span instanceof CharacterSpan ||
                        span instanceof ParagraphSpan) {
                    invalidateLines(getLineForOffset(Math.min(start, nextStart))
                                    - 1,
                                    getLineForOffset(Math.max(end, nextEnd)));
                }

                // invalidateCursor is called twice: once while mCursorCheat holds the old offset,
                // then, after reset to -1, at the new position.
                if (span == SelectTextBox.SELECTION_END) {
                    /*
                     * We cheat here, because we need one invalidateCursor()
                     * at the old position and one at the new one, and they're
                     * not consecutive.  mCursorCheat saves the offset that the
                     * end of the selection used to be at, for the bottom
                     * layer's short-term use.
                     */
                    mCursorCheat = start;
                    invalidateCursor();
                    mCursorCheat = -1;
                    bringCursorIntoView();
                    invalidateCursor();
                    mCursorHorizontal = -1;
                }

                if (span == SelectTextBox.SELECTION_ANCHOR ||
                    span == SelectTextBox.SELECTION_END) {
                    fixSelection();
                }
            }
        }

        /**
         * Removal mirrors addition: a metric span rewraps its former range, while character and
         * paragraph spans only repaint.
         */
        public final void spanRemoved(Spannable text, Object span,
                                    int start, int end, int flags) {
            if (text == mText) {
                mLastActionWasAutoText = false;

                if (span instanceof MetricAffectingSpan) {
                    invalidateLines(getLineForOffset(start) - 1,
                                    getLineCount() - 1);
                    wrapText(start, end - start, end - start);
                    bringCursorIntoView();
                } else if (span instanceof CharacterSpan ||
                        span instanceof ParagraphSpan) {
                    invalidateLines(getLineForOffset(start) - 1,
                                    getLineForOffset(end));
                }

                if (span == SelectTextBox.SELECTION_END) {
                    // Repaints the cursor at the position it had before the span was removed.
                    mCursorCheat = start;
                    invalidateCursor();
                    mCursorCheat = -1;
                    mCursorHorizontal = -1;
                }

                if (span == SelectTextBox.SELECTION_ANCHOR ||
                    span == SelectTextBox.SELECTION_END) {
                    fixSelection();
                }
            }
        }
    }

    /**
     * This method is called before the text changes.
     */
    protected void beforeTextChanged() {
    }

    /**
     * This method is called when the text has changed, before it is
     * rewrapped.
     */
    protected void onTextChanged(int offset, int before, int after) {
    }

    /**
     * This method is called after the text has changed.
     */
    protected void afterTextChanged() {
    }

    /**
     * Fills in <code>r</code> with the cursor rectangle for the
     * specified text offset.
     */
    public void getPointRect(Rect r, int point) {
        // Builds a zero-width rectangle. The vertical extent comes from the line's top and bottom,
        // and the horizontal position from getAdvance.
        synchronized (getContents()) {
            CharSequence text = getDisplayText();

            int line = getLineForOffset(point);
            r.top = getLineTop(line);
            r.bottom = getLineBottom(line);

            Object[] rulers = null;

            int start = getLineStart(line);
            int vis = getLineVisibleLength(line);
            int end = getLineEnd(line);

            int lastend = 0;

            // End of the previous line's visible text, or 0 on the first line.
            if (line != 0)
                lastend = getLineStart(line - 1) + getLineVisibleLength(line - 1);

            if (text instanceof Spanned) {
                rulers =
                    ((Spanned) text).getSpansOverlapping(start, end,
                                        ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                // Paragraph spans are put in order before measuring.
                SpanUtils.sortRulers((Spanned) text, rulers);
            }

            // The last argument is the line's distance below the top of its paragraph, the same pd
            // value the wrap loops used.
            int h = getAdvance(getFont(), mWrapWidth, text,
                               getLineParagraphStart(line),
                               lastend, start, point, start + vis,
                               end, rulers, mJustification,
                               getTabIncrement(), getLineFlags(line),
                               r.top - getLineTop(getLineForOffset(getLineParagraphStart(line))));

            // A cursor rectangle has no width, so left and right share the advance.
            r.left = r.right = h;
        }
    }

    /**
     * Overridable horizontal measurement. The default passes every argument to ParagraphSpan.Set.
     */
    protected int getAdvance(Font f, int wid,
                                 CharSequence text,
                                 int parStart,
                                 int lastLineEnd,
                                 int lineStart,
                                 int point,
                                 int lineEnd,
                                 int nextLineStart,
                                 Object[] paragraphSpans,
                                 int alignment,
                                 int tabIncrement,
                                 int flags,
                                 int paragraphDistance) {
        return ParagraphSpan.Set.getAdvance(f, wid, text,
                                             parStart, lastLineEnd,
                                             lineStart, point,
                                             lineEnd, nextLineStart,
                                             paragraphSpans, alignment,
                                             tabIncrement, flags, paragraphDistance);
    }

    /**
     * Overrides must return the same packing the wrap loops unpack: line height in the high 16
     * bits, descent in the low 16.
     */
    protected int getVerticalDimensions(Font f,
                                  CharSequence text,
                                  int parStart,
                                  int lineStart,
                                  int lineEnd,
                                  Object[] paragraphSpans,
                                  int paragraphDistance) {
        return ParagraphSpan.Set.getVerticalDimensions(f, text,
                                             parStart,
                                             lineStart, lineEnd,
                                             paragraphSpans, paragraphDistance);
    }

    /**
     * Used internally to keep the cursor in view.  Called whenever
     * the text, its layout or the selection end has changed.
     */
    void bringCursorIntoView() {
    }

    /**
     * Expands the range of lines that must be repainted.
     */
    void invalidateLines(int first, int last) {
    }

    /**
     * Ensures the cursor end of the selection is in bounds.
     */
    void fixSelection() {
    }

    /**
     * Expands the range of cursors that must be repainted.
     */
    void invalidateCursor() {
    }

    /**
     * Returns the string value of the text field.
     */
    public String toString() {
        // A text that was never set prints as an empty string.
        CharSequence s = mText;
        if (s == null)
            return "";
        else
            return s.toString();
    }

    /**
     * Returns the string value of the text field.
     */
    public String getText() {
        return toString();
    }

    public CharSequence getTextSequence() {
        return getContents();
    }

    /*
     * CharSequence implementation, delegating to the text.
     */

    public char charAt(int i) {
        return mText.charAt(i);
    }

    public int length() {
        return mText.length();
    }

    public CharSequence subSequence(int start, int end) {
        return mText.subSequence(start, end);
    }

    /**
     * Returns the text of a single line of this widget.  The line number
     * will be clamped to the actual number of lines.
     */
    public String getLine(int inLineNum) {
        int numRows = getLineCount();
        if (inLineNum < 0)
         inLineNum = 0;
        if (inLineNum >= numRows)
         inLineNum = numRows - 1;
        int start = getLineStart(inLineNum);
        return StringUtils.substring(this,start,getLineEnd(inLineNum));           
    }


    /**
     * Returns a copy of the entire text as an array of characters.
     */
    public char[] getChars() {
        return getChars(0, length());
    }

    /**
     * Returns a copy of <code>len</code> characters of the text,
     * beginning at <code>start</code>, as an array of characters.
     */
    public char[] getChars(int start, int len) {
        // Allocates exactly len characters, so start + len must lie within the text.
        char[] c = new char[len];
        getChars(start, start + len, c, 0);
        return c;
    }

    /**
     * Copies the characters from <code>start</code> to <code>end</code>
     * into the array <code>dest</code>, beginning at <code>destoff</code>.
     */
    public void getChars(int start, int end, char[] dest, int destoff) {
        StringUtils.getChars(mText, start, end, dest, destoff);
    }

    /**
     * Span queries read the contents. Plain text reports -1 for span bounds, 0 for flags, the
     * limit for transitions and null for span lists.
     */
    public int getSpanStart(Object key) {
        CharSequence originalText = getContents();

        if (originalText instanceof Spanned)
            return ((Spanned) originalText).getSpanStart(key);
        else
            return -1;
    }

    public int getSpanEnd(Object key) {
        CharSequence originalText = getContents();

        if (originalText instanceof Spanned)
            return ((Spanned) originalText).getSpanEnd(key);
        else
            return -1;
    }

    public int getSpanFlags(Object key) {
        CharSequence originalText = getContents();

        if (originalText instanceof Spanned)
            return ((Spanned) originalText).getSpanFlags(key);
        else
            return 0;
    }

    public int nextSpanTransition(int offset, int limit,
                                  Class kind) {
        CharSequence originalText = getContents();

        if (originalText instanceof Spanned)
            return ((Spanned) originalText).nextSpanTransition(offset,
                                                               limit,
                                                               kind);
        else
            return limit;
    }

    public Object[] getSpansOverlapping(int start, int end, Class kind) {
        CharSequence originalText = getContents();

        if (originalText instanceof Spanned)
            return ((Spanned) originalText).getSpansOverlapping(start, end,
                                                                kind);
        else
            return null;
    }

    public Object[] getAllSpans(Class kind) {
        CharSequence originalText = getContents();

        if (originalText instanceof Spanned)
            return ((Spanned) originalText).getAllSpans(kind);
        else
            return null;
    }
    
    /**
     * Each row holds four ints. Visible length and descent share column 1, and bottom and flags
     * share column 3. Visible length therefore fits in 16 bits, up to 65535; bottom in 24 bits, up
     * to 16777215; and flags in 8 bits.
     */
    private static class LineInfo extends PackedIntVector {
        /*
         * Column 0: text offset of the start of the line
         * Column 1: number of visible characters (low 16 bits)
         *           and line descent (high 16 bits)
         * Column 2: text offset of the start of the paragraph
         *           of which the line is a part
         * Column 3: bottom coordinate (low 24 bits) and
         *           line flags (high 8 bits)
         */

        public static final int FIRST_CHAR_COLUMN = 0;
        public static final int OTHER_COLUMN = 1;
        public static final int PARAGRAPH_COLUMN = 2;
        public static final int VERTICAL_COLUMN = 3;

        public static final int NUM_COLUMNS = 4;

        public void newRow(int firstChar, int numVisible,
                           int paragraphStart, int lineBottom, int descent,
                           int flags) {
            // sTemp is static and shared by every instance, so filling and submitting it is locked
            // on the array.
            synchronized (sTemp) {
                sTemp[FIRST_CHAR_COLUMN] = firstChar;
                // Descent 4 with 40 visible characters packs as (4 << 16) | 40 = 262184.
                sTemp[OTHER_COLUMN] = (descent << 16) | numVisible;
                // Flags 0 with bottom 150 packs as 150.
                sTemp[VERTICAL_COLUMN] = (flags << 24) | lineBottom;
                sTemp[PARAGRAPH_COLUMN] = paragraphStart;
                newRow(sTemp);
            }
        }

        public void newRowAt(int line, int firstChar, int numVisible,
                           int paragraphStart, int lineBottom, int descent,
                           int flags) {
            synchronized (sTemp) {
                sTemp[FIRST_CHAR_COLUMN] = firstChar;
                sTemp[OTHER_COLUMN] = (descent << 16) | numVisible;
                sTemp[VERTICAL_COLUMN] = (flags << 24) | lineBottom;
                sTemp[PARAGRAPH_COLUMN] = paragraphStart;
                newRowAt(line, sTemp);
            }
        }

        public final int getLineStart(int row) {
            return valueAt(row, FIRST_CHAR_COLUMN);
        }

        public final int getLineVisibleLength(int row) {
            // The low 16 bits hold the visible character count.
            return valueAt(row, OTHER_COLUMN) & 0xFFFF;
        }

        public final int getFlags(int row) {
            // The high 8 bits hold the line-breaker flags.
            return valueAt(row, VERTICAL_COLUMN) >> 24;
        }

        public final int getLineParagraphStart(int row) {
            return valueAt(row, PARAGRAPH_COLUMN);
        }

        public final int getLineBottom(int row) {
            // The low 24 bits hold the bottom coordinate.
            return valueAt(row, VERTICAL_COLUMN) & 0xFFFFFF;
        }

        public final int getLineDescent(int row) {
            // The high 16 bits hold the descent.
            return valueAt(row, OTHER_COLUMN) >> 16;
        }

        public final void setLineDescent(int row, int descent) {
            // Keeps the visible length in the low 16 bits and replaces only the descent.
            setValue(row, OTHER_COLUMN,
                (valueAt(row, OTHER_COLUMN) & 0xFFFF) | (descent << 16));
        }

        private static final int[] sTemp = new int[4];

        public LineInfo() {
            super(NUM_COLUMNS);
        }
    }

    /**
     * Spanned view of a text that remembers the last transition or overlap query: its span kind,
     * its range [mStart, mEnd) and the spans found. Repeated queries for the same kind within that
     * range are answered without asking the text again. Plain text answers with the same defaults
     * as the outer class.
     */
    private static class SpanIterator implements Spanned {
        public String toString() {
            return mSource.toString();
        }

        public char charAt(int i) {
            return mSource.charAt(i);
        }

        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end);
        }

        public int length() {
            return mSource.length();
        }

        public int getSpanStart(Object kind) {
            if (mSpanned == null)
                return -1;

            return mSpanned.getSpanStart(kind);
        }

        public int getSpanEnd(Object kind) {
            if (mSpanned == null)
                return -1;

            return mSpanned.getSpanEnd(kind);
        }

        public int getSpanFlags(Object kind) {
            if (mSpanned == null)
                return 0;

            return mSpanned.getSpanFlags(kind);
        }

        public int nextSpanTransition(int offset, int limit, Class kind) {
            if (mSpanned == null)
                return limit;

            // Cache hit: the answer is the cached end, clipped to limit. With [40, 120) cached,
            // offset 50 with limit 100 returns 100, and with limit 200 returns 120.
            if (kind == mKind && offset >= mStart && offset < mEnd) {
                if (limit < mEnd)
                    return limit;
                else
                    return mEnd;
            } else {
                // Cache miss: the range is recomputed to the next transition over the whole text.
                // The unclipped end is cached, so later queries with larger limits can still hit.
                mStart = offset;
                mEnd = mSpanned.nextSpanTransition(offset,
                                                   mSource.length(),
                                                   kind);
                mKind = kind;
                mList = mSpanned.getSpansOverlapping(offset, mEnd, kind);

                if (limit < mEnd)
                    return limit;
                else
                    return mEnd;
            }
        }

        public Object[] getSpansOverlapping(int start, int end, Class kind) {
            if (mSpanned == null)
                return null;

            // Hits only when the requested range fits inside the cached one.
            if (kind == mKind && start >= mStart && end <= mEnd) {
                if (mList == null)
                    return null;
                // Hands out a fresh copy, so a caller reordering or altering the array does not
                // change the cached list.
                Object[] ret = new Object[mList.length];
                System.arraycopy(mList, 0, ret, 0, mList.length);
                return ret;
            } else {
                mStart = start;
                mEnd = mSpanned.nextSpanTransition(start, mSpanned.length(), kind);
                mKind = kind;
                mList = mSpanned.getSpansOverlapping(start, mEnd, kind);
                if (mList == null)
                    return null;
                Object[] ret = new Object[mList.length];
                System.arraycopy(mList, 0, ret, 0, mList.length);
                return ret;
            }
        }

        public Object[] getAllSpans(Class kind) {
            if (mSpanned == null)
                return null;

            return mSpanned.getAllSpans(kind);
        }

        public SpanIterator(CharSequence src) {
            mSource = src;
            if (src instanceof Spanned)
                mSpanned = (Spanned) src;

            // mStart and mEnd of -1 and a null kind make the first query miss.
            mStart = -1;
            mEnd = -1;
            mList = null;
            mKind = null;
        }

        private CharSequence mSource;
        private Spanned mSpanned;
        private int mStart;
        private int mEnd;
        private Object[] mList;
        private Class mKind;
    }

    /**
     * mText is also the lock object for the layout state and is replaced only under its own lock,
     * in setTextInternal.
     */
    private CharSequence mText;
    private int mWrapWidth;
    private Font mTextFont;
    private int mJustification;
    private int mLineSpacing;
    private int mFinalLineSpacing;
    private int mTabIncrement;
    /**
     * Row table filled by the wrap methods, one row per displayed line.
     */
    private LineInfo mLineInfo;
    private boolean mBlankAfterFinalNewline;
    private Font mFont;

    /**
     * Cleared by every watcher callback for the current text.
     */
    boolean mLastActionWasAutoText;

    /**
     * Holds the offset where the selection end used to be, only during a single invalidateCursor
     * call. It is -1 at other times.
     */
    int mCursorCheat;
    /**
     * Reset to -1 whenever the text changes or the selection end moves.
     */
    int mCursorHorizontal;

    private void initFields() {
        mLastActionWasAutoText = false;

        mCursorCheat = -1;
        mCursorHorizontal = -1;
    }

    /**
     * Defaults: line spacing 1, final spacing 1, blank line after a final newline on. mText is set
     * to "" and the table is created before setTextInternal, which locks the current mText and
     * wraps into mLineInfo, so neither may be null at that point.
     */
    public WrappedText(String name,
                       CharSequence text, Font font, int width, int tab) {
        super(name);

        initFields();

        mFont = font;
        mTextFont = font;
        mWrapWidth = width;
        mLineSpacing = 1;
        mFinalLineSpacing = 1;
        mTabIncrement = tab;
        mBlankAfterFinalNewline = true;

        mText = "";
        mLineInfo = new LineInfo();
        setTextInternal(text);
    }
}
