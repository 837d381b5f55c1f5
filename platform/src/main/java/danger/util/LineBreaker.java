/*
 * Splits text into lines that fit a pixel width, measuring each character with a Font. An instance
 * holds the text and a cursor offset. Each nextLineBreak call measures from the cursor through
 * findLineBreak and stores the results that the getters return: the line width, the visible count,
 * the flags and the paragraph start. findLineBreak hands runs of characters to the candidate
 * scanners and resolves where they stop, and a LineBreakerArguments object carries the character
 * sets and the scan state between them. breakSequence and countLines call nextLineBreak repeatedly
 * from offset 0 until they reach the text length.
 */
package danger.util;

import danger.text.span.CharacterSpan;
import danger.text.span.ParagraphSpan;
import danger.text.span.Spanned;
import danger.ui.Font;

import java.util.Vector;

public class LineBreaker
{
	/**
	 * Bit vectors indexed by character code, built once in the static initializer and shared as
	 * the default sets of every instance's arguments: sLineBreaks marks carriage return and
	 * newline, sWordBreaks the space, sTabs the tab, and sStandardHyphenBreaks the hyphen and
	 * slash.
	 */
	private static final byte[] sLineBreaks;
	private static final byte[] sWordBreaks;
	private static final byte[] sTabs;
	private static final byte[] sStandardHyphenBreaks;
	/**
	 * Punctuation sets consulted only when deciding whether a space may serve as a break: the
	 * space is refused when the next character is in sNoBreakBefore, the previous one is in
	 * sNoBreakAfter, or quotes from sNoBreakAround cling to it.
	 */
	private static final byte[] sNoBreakBefore;
	private static final byte[] sNoBreakAfter;
	private static final byte[] sNoBreakAround;

	/**
	 * Set at the start of every findLineBreak call and cleared once the scan reaches a tab, so
	 * getLineFlags tells whether a tab was met in the line.
	 */
	public static final int FLAG_NO_TABS = (1 << 0);
	/**
	 * Set when no space, hyphen or tab gave a breakpoint, so the line was cut inside a word or
	 * forced to hold a single unit.
	 */
	public static final int FLAG_BAD_BREAK = (1 << 1);

	static
	{
		// Each vector is sized one past the highest character it marks.
		sLineBreaks = BitUtils.newBitVector('\r' + 1);
		BitUtils.set(sLineBreaks, '\r', true);
		BitUtils.set(sLineBreaks, '\n', true);
		sWordBreaks = BitUtils.newBitVector(' ' + 1);
		BitUtils.set(sWordBreaks, ' ', true);
		sTabs = BitUtils.newBitVector('\t' + 1);
		BitUtils.set(sTabs, '\t', true);
		sStandardHyphenBreaks = BitUtils.newBitVector('/' + 1);
		BitUtils.set(sStandardHyphenBreaks, '-', true);
		BitUtils.set(sStandardHyphenBreaks, '/', true);
		String breakBeforeChars = ".,!?:;%)}]>\u00bb\u203a";
		// The size comes from the string's last character, which is the highest code in each of
		// these three strings, so added characters must keep the highest one last.
		sNoBreakBefore = BitUtils.newBitVector(breakBeforeChars.charAt(breakBeforeChars.length() - 1) + 1);
		for (int i = 0; i < breakBeforeChars.length(); i++) 
			BitUtils.set(sNoBreakBefore, breakBeforeChars.charAt(i), true); 
		String breakAfterChars = "({[<\u00ab\u2039";
		sNoBreakAfter = BitUtils.newBitVector(breakAfterChars.charAt(breakAfterChars.length() - 1) + 1);
		for (int i = 0; i < breakAfterChars.length(); i++) 
			BitUtils.set(sNoBreakAfter, breakAfterChars.charAt(i), true); 
		String breakAroundChars = "\"''\u2018\u2019\u201a\u201c\u201d\u201e";
		sNoBreakAround = BitUtils.newBitVector(breakAroundChars.charAt(breakAroundChars.length() - 1) + 1);
		for (int i = 0; i < breakAroundChars.length(); i++) 
			BitUtils.set(sNoBreakAround, breakAroundChars.charAt(i), true); 
	}

	private CharSequence			mText;
	private int						mTextLength;
	private int						mWidth;
	/**
	 * Cursor where the next line starts; nextLineBreak moves it to the break it returns.
	 */
	private int						mTextOffset;
	private Font					mFont;
	/**
	 * Width in pixels up to the breakpoint chosen by the last call.
	 */
	private int						mLineWidth;
	/**
	 * One per instance and reused by every call; its scan fields are reinitialised at the top of
	 * findLineBreak.
	 */
	private LineBreakerArguments	mArguments;
	/**
	 * Paragraph start of the line just produced, and the start pending for the following line;
	 * findParagraphStart and newline breaks set the pending one, and nextLineBreak copies it into
	 * the current one.
	 */
	private int						mThisParagraphStart;
	private int						mNextParagraphStart;
	/**
	 * Characters from the line start to the last visible character before the break, so trailing
	 * spaces are left out.
	 */
	private int						mNumVisible;
	private int						mTabIncrement;
	private int						mFlags;
	/**
	 * Grows by the font's ascent plus descent on every nextLineBreak call and is passed to the
	 * paragraph span margin choosers.
	 */
	private int						mParagraphDistance;
	/**
	 * Character spans overlapping [mSpanStart, mSpanEnd), cached so a new lookup happens only when
	 * the scan leaves that range; the -1 bounds force the first lookup.
	 */
	private Object[]				mSpans;
	private int						mSpanStart;
	private int						mSpanEnd;
	/**
	 * Paragraph spans overlapping [mRulerStart, mRulerEnd), cached the same way and used for
	 * margins and tab stops.
	 */
	private Object[]				mRulers;
	private int						mRulerStart;
	private int						mRulerEnd;
	/**
	 * Set by checkType so the scan loop picks a scanner without repeating instanceof tests; more
	 * than one can be true.
	 */
	private boolean					mSpanned;
	private boolean					mTextBuffer;
	private boolean					mString;
	private boolean					mStringWrapper;

	public static CharSequence[] breakSequence(CharSequence string, Font inFont, int inWidth)
	{
		// Each piece runs from one break to the next, so the pieces joined give back the whole
		// text with newlines and trailing spaces; an empty string gives an empty array.
		LineBreaker lb = new LineBreaker(string, inFont, inWidth);
		int length = string.length();
		int next;
		int i = 0;
		Vector vector = new Vector();
		while (i < length)
		{
			next = lb.nextLineBreak(i);
			vector.addElement(string.subSequence(i, next));
			i = next;
		}

		int numLines = vector.size();
		CharSequence[] result = new CharSequence[numLines];
		for (int index = 0; index < numLines; index++)
		{
			result[index] = (CharSequence) vector.elementAt(index);
		}
		return result;
	}
	
	public static int countLines(CharSequence string, Font inFont, int inWidth)
	{
		// Counts the same pieces as breakSequence without keeping them: an empty string gives
		// zero, and a trailing newline adds no empty line.
		LineBreaker lb = new LineBreaker(string, inFont, inWidth);
		int length = string.length();
		int i = 0;
		int numLines = 0;
		while (i < length)
		{
			numLines++;
			i = lb.nextLineBreak(i);
		}
		return numLines;
	}

	private final void constructorCommon(Font inFont, int inWidthInPixels, int inOffset)
	{
		// mText must already be set, since the length and the paragraph start search read it.
		mWidth = inWidthInPixels;
		mTextOffset = inOffset;
		mTextLength = mText.length();
		findParagraphStart(inOffset);
		mFont = inFont;
		// Each instance gets fresh arguments pointing at the shared static sets, so setHyphenChar
		// can swap only this instance's hyphen set.
		mArguments = new LineBreakerArguments();
		mArguments.mWordBreakCharacters = sWordBreaks;
		mArguments.mHyphenBreakCharacters = sStandardHyphenBreaks;
		mArguments.mLineBreakCharacters = sLineBreaks;
		mArguments.mTabCharacters = sTabs;
		mArguments.mNoBreakBeforeCharacters = sNoBreakBefore;
		mArguments.mNoBreakAfterCharacters = sNoBreakAfter;
		mArguments.mNoBreakAroundCharacters = sNoBreakAround;
		checkType();
	}

	/**
	 * Rerun whenever the text changes, since findLineBreak dispatches on these flags.
	 */
	private final void checkType()
	{
		mSpanned = false;
		mTextBuffer = false;
		mString = false;
		mStringWrapper = false;
		if (mText instanceof Spanned)
		{
			mSpanned = true;
		}
		if (mText instanceof TextBuffer)
		{
			mTextBuffer = true;
		}
		if (mText instanceof String)
		{
			mString = true;
		}
		if (mText instanceof StringWrapper)
		{
			mStringWrapper = true;
		}
	}

	private final void resetFields()
	{
		mThisParagraphStart = 0;
		mNextParagraphStart = 0;
		mNumVisible = 0;
		mTabIncrement = 0;
		mParagraphDistance = 0;
		mSpans = null;
		mSpanStart = -1;
		mSpanEnd = -1;
		mRulers = null;
		mRulerStart = -1;
		mRulerEnd = -1;
	}

	/**
	 * Moves the cursor and paragraph starts back to zero and drops the cached spans, so the next
	 * call looks them up again in the new text.
	 */
	public void setText(TextBuffer inText)
	{
		mText = inText;
		mTextLength = mText.length();
		mTextOffset = 0;
		mThisParagraphStart = 0;
		mNextParagraphStart = 0;
		mRulers = null;
		mRulerStart = -1;
		mRulerEnd = -1;
		mSpans = null;
		mSpanEnd = -1;
		mSpanStart = -1;
		checkType();
	}

	public void setText(String inText)
	{
		mText = inText;
		mTextLength = mText.length();
		mTextOffset = 0;
		mThisParagraphStart = 0;
		mNextParagraphStart = 0;
		mSpans = null;
		mSpanEnd = -1;
		mSpanStart = -1;
		checkType();
	}

	public void setText(CharSequence inText)
	{
		mText = inText;
		mTextLength = mText.length();
		mTextOffset = 0;
		mThisParagraphStart = 0;
		mNextParagraphStart = 0;
		mRulers = null;
		mRulerStart = -1;
		mRulerEnd = -1;
		mSpans = null;
		mSpanEnd = -1;
		mSpanStart = -1;
		checkType();
	}

	public LineBreaker(TextBuffer inText, Font inFont, int inWidthInPixels)
	{
		// resetFields runs first so the span caches start with -1 bounds before constructorCommon
		// reads the text.
		resetFields();
		mText = inText;
		constructorCommon(inFont, inWidthInPixels, 0);
	}

	public LineBreaker(TextBuffer inText, Font inFont, int inWidthInPixels, int inOffset)
	{
		resetFields();
		mText = inText;
		constructorCommon(inFont, inWidthInPixels, inOffset);
	}

	public LineBreaker(String inText, Font inFont, int inWidthInPixels)
	{
		resetFields();
		mText = inText;
		constructorCommon(inFont, inWidthInPixels, 0);
	}

	public LineBreaker(String inText, Font inFont, int inWidthInPixels, int inOffset)
	{
		resetFields();
		mText = inText;
		constructorCommon(inFont, inWidthInPixels, inOffset);
	}

	public LineBreaker(CharSequence inText, Font inFont, int inWidthInPixels)
	{
		resetFields();
		mText = inText;
		constructorCommon(inFont, inWidthInPixels, 0);
	}

	public LineBreaker(CharSequence inText, Font inFont, int inWidthInPixels, int inOffset)
	{
		resetFields();
		mText = inText;
		constructorCommon(inFont, inWidthInPixels, inOffset);
	}

	public void setTabIncrement(int increment)
	{
		mTabIncrement = increment;
	}

	public void setParagraphDistance(int distance)
	{
		mParagraphDistance = distance;
	}

	/**
	 * An offset of -1 continues from the cursor, and any other offset moves the cursor there;
	 * returns the index where the following line begins.
	 */
	public int nextLineBreak(int inOffset, int waste)
	{
		if (inOffset != -1)
		{
			// Jumping to an offset other than the cursor rescans backward for that position's
			// paragraph start; continuing from the previous break keeps the pending start.
			if (inOffset != mTextOffset)
			{
				findParagraphStart(inOffset);
			}
			mTextOffset = inOffset;
		}

		// The pending start becomes this line's, so getLineParagraphStart refers to the line just
		// measured, while a newline inside it updates mNextParagraphStart for the following line.
		mThisParagraphStart = mNextParagraphStart;
		// waste narrows the width for this line only, and the cap keeps the available width from
		// going negative: width 100 with waste 30 measures against 70, and waste 150 measures
		// against 0.
		if (waste > mWidth)
		{
			waste = mWidth;
		}
		final int next_break = findLineBreak(mText, mFont, mTextOffset, mTextLength, mWidth - waste, mArguments);
		mLineWidth = mArguments.mWidthToBreak;
		// Measured from the line start: for "ab cd" broken after the space, this is 2.
		mNumVisible = mArguments.mVisibleBeforeBreakpoint - mTextOffset;
		mTextOffset = next_break;
		mParagraphDistance += mFont.getAscent() + mFont.getDescent();
		return next_break;
	}

	public int nextLineBreak(int inOffset)
	{
		return nextLineBreak(inOffset, 0);
	}

	public int nextLineBreak()
	{
		return nextLineBreak(-1, 0);
	}

	/**
	 * Walks back from where until the character before is a carriage return or newline, or the
	 * text start is reached; in "ab\ncd" with where 4 it stops at 3. A StringWrapper is read
	 * through its toString form.
	 */
	private final void findParagraphStart(int where)
	{
		int i;

		CharSequence text = mText;
		byte[] breaks = sLineBreaks;
		if (text instanceof StringWrapper)
		{
			text = text.toString();
		}
		i = where;
		while (i > 0 && !BitUtils.get(breaks, text.charAt(i - 1)))
		{
			i--;
		}
		mNextParagraphStart = i;
	}

	/**
	 * Measures from start and returns the break index, leaving the width and the visible end in
	 * args. Each character span run, or the whole rest for plain text, goes to a candidate scanner
	 * that stops at a newline, a tab, the run end or an overflow, and this loop then resolves that
	 * stop.
	 */
	private final int findLineBreak(CharSequence text, Font f, int start, int end, int wid_avail,
			LineBreakerArguments args)
	{
		int next;
		int next_tab;
		boolean fit;
		Spanned spanned_text = null;
		int indent = 0;
		mFlags = FLAG_NO_TABS;

		if (mSpanned)
		{
			spanned_text = (Spanned) text;
			//start is on our first call (not normal case), or we are outside the range of the previous ruler span
			if (start < mRulerStart || start >= mRulerEnd)
			{
				mRulerStart = start;
				mRulerEnd = spanned_text.nextSpanTransition(start, end, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
				mRulers = spanned_text.getSpansOverlapping(start, mRulerEnd, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
			}
		}
		else
		{
			mRulers = null;
		}

		// The left margin becomes the starting width, and the right margin shrinks the available
		// width.
		if (mRulers != null)
		{
			indent = ParagraphSpan.Set.chooseLeftMargin(mRulers, f, text, mThisParagraphStart, start,
					mParagraphDistance);
			wid_avail -= ParagraphSpan.Set.chooseRightMargin(mRulers, f, text, mThisParagraphStart, start,
					mParagraphDistance);
		}
		// Every position starts at start and the width at the indent, so a still-unchanged
		// mBreakpoint later means no breakpoint was found.
		args.mBreakpoint = start;
		args.mWidthToBreak = indent;
		args.mLastExamined = start;
		args.mWidthToLast = indent;
		args.mNextNonSpace = start;
		args.mVisibleBeforeBreakpoint = start;
		args.mVisibleExamined = start;

		while (args.mLastExamined < end)
		{
			if (mSpanned)
			{
				// A scan still inside the cached run keeps its spans; otherwise the run up to the
				// next character span change is looked up, and the piece ends at that run's end,
				// capped at end.
				if (args.mLastExamined >= mSpanStart && args.mLastExamined < mSpanEnd)
				{
				}
				else
				{
					mSpanStart = args.mLastExamined;
					mSpanEnd = spanned_text.nextSpanTransition(args.mLastExamined, end, CharacterSpan.CHARACTER_SPAN_TYPE);
					mSpans = spanned_text.getSpansOverlapping(args.mLastExamined, mSpanEnd,
							CharacterSpan.CHARACTER_SPAN_TYPE);
				}
				next = mSpanEnd;
				if (next > end)
				{
					next = end;
				}
			}
			else
			{
				next = end;
				mSpans = null;
			}
			// Without character spans, the text type selects the scanner, and a TextBuffer is read
			// straight from its gap storage.
			if (mSpans == null)
			{
				if (mTextBuffer)
				{
					TextBuffer tb = (TextBuffer) text;
					fit = findLineBreakCandidateChars(f, wid_avail, tb.mStorage, tb.mGapStart, tb.mGapLength, next, args);
				}
				else
				{
					if (mString)
					{
						fit = findLineBreakCandidateString(f, wid_avail, (String) text, next, args);
					}
					else
					{
						if (mStringWrapper)
						{
							fit = findLineBreakCandidateString(f, wid_avail, text.toString(), next, args);
						}
						else
						{
							fit = findLineBreakCandidate(f, wid_avail, text, next, args);
						}
					}
				}
			}
			else
			{
				fit = CharacterSpan.Set.findLineBreakCandidate(f, wid_avail, text, next, args, mSpans);
			}

			// The scanner hit the width limit, and the three cases below go from the best break to
			// the worst.
			if (!fit)
			{
				// An earlier space, hyphen or tab gave a breakpoint, so the line takes it plus the
				// spaces after it. For "ab cd" with 10-pixel characters and width 30, the space at
				// 2 is the breakpoint, 'c' overflows, and the line ends at 3 with width 20.
				if (args.mBreakpoint != start)
				{
					args.mBreakpoint = args.mNextNonSpace;
					return args.mBreakpoint;
				}
				else
				{
					// No breakpoint, but some characters fit, so the line is cut inside the word
					// after the last one that fits: "abcd" at width 25 breaks at 2.
					if (args.mLastExamined != start)
					{
						mFlags |= FLAG_BAD_BREAK;
						args.mBreakpoint = args.mLastExamined;
						args.mVisibleBeforeBreakpoint = args.mVisibleExamined;
						args.mWidthToBreak = args.mWidthToLast;
						return args.mBreakpoint;
					}
					else
					{
						// Not even the first character fits, so it is taken anyway so that the
						// caller advances. The piece is stretched to the end of any atomic span
						// covering it so that span stays on one line.
						mFlags |= FLAG_BAD_BREAK;
						int through = start + 1;
						if (mSpanned)
						{
							// Loaded by its array name, reduced to the component type by
							// loadClass, and cached after the first load.
							Class c = atomicSpanClass;
							if (c == null)
							{
								c = loadClass("[Ldanger.text.span.AtomicSpan;", false);
								atomicSpanClass = c;
							}
							Object[] atom = spanned_text.getSpansOverlapping(start, through, c);
							if (atom != null)
							{
								for (int i = 0, n = atom.length; i < n; i++)
								{
									int e = spanned_text.getSpanEnd(atom[i]);
									if (e > through)
									{
										through = e;
									}
								}
							}
						}
						args.mBreakpoint = through;
						// Measured here, since the scanner never counted this piece.
						if (mSpans == null)
						{
							args.mWidthToBreak = (indent + f.getAdvance(text, start, through - start));
						}
						else
						{
							args.mWidthToBreak = (indent + CharacterSpan.Set.getAdvance(f, text, start, through - start,
									mSpans));
						}
						args.mVisibleBeforeBreakpoint = args.mBreakpoint;
						return args.mBreakpoint;
					}
				}
			}

			// A stop before end means a newline or a tab; with mWhy 2 the scanner only reached the
			// end of a span run, and the loop moves on to the next run.
			if (args.mLastExamined < end)
			{
				// The break goes after the newline, and the following line starts a new paragraph.
				if (args.mWhy == 0)
				{
					args.mVisibleBeforeBreakpoint = args.mVisibleExamined;
					args.mBreakpoint = args.mLastExamined + 1;
					args.mWidthToBreak = args.mWidthToLast;
					mNextParagraphStart = args.mBreakpoint;
					return args.mBreakpoint;
				}

				// The width jumps to the next tab stop, from the rulers if any, else to the next
				// multiple of mTabIncrement: with increment 40, a tab at width 50 goes to 80, and
				// one at width 80 goes to 120.
				if (args.mWhy == 1)
				{
					mFlags &= ~FLAG_NO_TABS;
					next_tab = args.mWidthToLast;
					if (mRulers != null)
					{
						next_tab = ParagraphSpan.Set.chooseNextTab(mRulers, next_tab, mTabIncrement);
					}
					else
					{
						if (mTabIncrement != 0)
						{
							next_tab = ((next_tab / mTabIncrement) + 1) * mTabIncrement;
						}
					}

					// A stop not beyond the current width, as with mTabIncrement 0, is replaced by
					// one space's width so the tab still takes room.
					if (next_tab <= args.mWidthToLast)
					{
						if (mSpans == null)
						{
							next_tab = args.mWidthToLast + f.charWidth(' ');
						}
						else
						{
							next_tab = args.mWidthToLast + CharacterSpan.Set.getAdvance(f, " ", 0, 1, mSpans);
						}
					}

					// A tab that would pass the available width ends the line before it, so the
					// tab begins the next line. A line that begins with such a tab keeps it.
					if (next_tab > wid_avail && args.mLastExamined != start)
					{
						args.mWidthToBreak = args.mWidthToLast;
						args.mVisibleBeforeBreakpoint = args.mVisibleExamined;
						args.mBreakpoint = args.mLastExamined;
						return args.mBreakpoint;
					}

					// The tab fits, so the breakpoint moves past it and counts it as visible, and
					// scanning resumes after it.
					args.mBreakpoint = args.mLastExamined + 1;
					args.mVisibleBeforeBreakpoint = args.mBreakpoint;
					args.mVisibleExamined = args.mBreakpoint;
					args.mNextNonSpace = args.mBreakpoint;
					args.mWidthToBreak = next_tab;
					args.mLastExamined = args.mBreakpoint;
					args.mWidthToLast = args.mWidthToBreak;
				}
			}
		}

		// The scan reached end with everything fitting, so the line runs to end.
		args.mVisibleBeforeBreakpoint = args.mVisibleExamined;
		args.mBreakpoint = args.mLastExamined;
		args.mWidthToBreak = args.mWidthToLast;
		return args.mBreakpoint;
	}

	/**
	 * Dispatches on the text's type, and a generic CharSequence is read with an empty gap. The
	 * scan resumes at args.mLastExamined, so args must already hold the scan state.
	 */
	public static boolean findLineBreakCandidate(Font f, int wid_avail, CharSequence text, int end,
			LineBreakerArguments args)
	{
		if (text instanceof String)
		{
			return findLineBreakCandidateString(f, wid_avail, (String) text, end, args);
		}
		if (text instanceof StringWrapper)
		{
			return findLineBreakCandidateString(f, wid_avail, text.toString(), end, args);
		}
		if (text instanceof TextBuffer)
		{
			TextBuffer tb = (TextBuffer) text;
			return findLineBreakCandidateChars(f, wid_avail, tb.mStorage, tb.mGapStart, tb.mGapLength, end, args);
		}

		return findLineBreakCandidate1(f, wid_avail, text, 0, 0, end, args);
	}

	private static final boolean findLineBreakCandidateString(Font f, int wid_avail, String text, int end,
			LineBreakerArguments args)
	{
		return findLineBreakCandidate1(f, wid_avail, text, 0, 0, end, args);
	}

	private static final boolean findLineBreakCandidateChars(Font f, int wid_avail, char[] text, int gap_start,
			int gap_len, int end, LineBreakerArguments args)
	{
		return findLineBreakCandidate1(f, wid_avail, text, gap_start, gap_len, end, args);
	}

	/**
	 * Maps a logical index over a gap buffer: indices at or past gap_start skip gap_len slots, so
	 * a gap at 3 of length 5 reads logical 4 from storage index 9. With a zero gap the index is
	 * unchanged.
	 */
	private static final char charAt(Object text, int gap_start, int gap_len, int i)
	{
		if (i >= gap_start)
		{
			i += gap_len;
		}
		if (text instanceof char[])
		{
			return ((char[]) text)[i];
		}
		return ((CharSequence) text).charAt(i);
	}

	/**
	 * Advances args.mLastExamined, adding widths to mWidthToLast. Returns true with mWhy 0 at a
	 * newline or 1 at a tab, leaving mLastExamined on that character, or with mWhy 2 at end.
	 * Returns false when the next character would pass wid_avail, with mNextNonSpace set to the
	 * first non-space at or after mBreakpoint.
	 */
	private static final boolean findLineBreakCandidate1(Font f, int wid_avail, Object text, int gap_start,
			int gap_len, int end, LineBreakerArguments args)
	{
		char c;
		int space_wid;
		int char_wid;
		int hyphen_wid;
		int x;
		while (args.mLastExamined < end)
		{
			c = charAt(text, gap_start, gap_len, args.mLastExamined);

			if (args.isLineBreak(c))
			{
				args.mWhy = 0;
				return true;
			}

			if (args.isTab(c))
			{
				args.mWhy = 1;
				return true;
			}

			// Only the last of a run of hyphen characters breaks: in "a--b" the first hyphen is
			// measured as an ordinary character, and the break goes after the second, at 3.
			if (args.isHyphenBreak(c)
					&& (args.mLastExamined + 1 >= end || !args.isHyphenBreak(charAt(text, gap_start, gap_len,
							args.mLastExamined + 1))))
			{
				hyphen_wid = f.charWidth(c);
				// The hyphen stays on this line, so its width must fit.
				if (args.mWidthToLast + hyphen_wid > wid_avail)
				{
					x = args.mBreakpoint;
					while (x < end && args.isWordBreak(charAt(text, gap_start, gap_len, x)))
					{
						x++;
					}
					args.mNextNonSpace = x;
					return false;
				}
				args.mWidthToLast += hyphen_wid;
				args.mLastExamined++;
				args.mWidthToBreak = args.mWidthToLast;
				args.mBreakpoint = args.mLastExamined;
				args.mVisibleBeforeBreakpoint = args.mLastExamined;
				args.mVisibleExamined = args.mVisibleBeforeBreakpoint;
			}
			else
			{
				// A space refused by the rules below falls through and is measured as an ordinary
				// visible character.
				if (args.isWordBreak(c))
				{
					boolean can_word_break = true;
					if (can_word_break && args.mLastExamined + 1 < end)
					{
						if (args.noBreakBefore(charAt(text, gap_start, gap_len, args.mLastExamined + 1)))
						{
							can_word_break = false;
						}
					}
					if (can_word_break && args.mLastExamined - 1 >= 0)
					{
						if (args.noBreakAfter(charAt(text, gap_start, gap_len, args.mLastExamined - 1)))
						{
							can_word_break = false;
						}
					}
					// A quote run after the space blocks the break when the run is followed by a
					// no-break-before character, a space or the end, so in x " y the space before
					// the lone quote is not a break.
					if (can_word_break && args.mLastExamined + 1 < end)
					{
						if (args.noBreakAround(charAt(text, gap_start, gap_len, args.mLastExamined + 1)))
						{
							int j = args.mLastExamined + 2;
							while (j < end)
							{
								char cc = charAt(text, gap_start, gap_len, j);
								if (args.noBreakAround(cc))
								{
									j++;
									continue;
								}
								if (args.noBreakBefore(cc))
								{
									can_word_break = false;
								}
								else
								{
									if (args.isWordBreak(cc))
									{
										can_word_break = false;
									}
								}
								break;
							}
							if (j == end)
							{
								//but did we ever give a decision on the break case so far?
								can_word_break = false;
							}
						}
					}
					// Mirrors the check above for a quote run before the space, looking at the
					// character that precedes the run.
					if (can_word_break && args.mLastExamined - 1 >= 0)
					{
						if (args.noBreakAround(charAt(text, gap_start, gap_len, args.mLastExamined - 1)))
						{
							int j = args.mLastExamined - 2;
							while (j >= 0)
							{
								char cc = charAt(text, gap_start, gap_len, j);
								if (args.noBreakAround(cc))
								{
									j--;
									continue;
								}
								if (args.noBreakAfter(cc))
								{
									can_word_break = false;
								}
								else
								{
									if (args.isWordBreak(cc))
									{
										can_word_break = false;
									}
								}
								break;
							}
							if (j < 0)
							{
								can_word_break = false;
							}
						}
					}
					// The breakpoint is at the space, with the width before it; the visible end
					// does not advance, which keeps trailing spaces out of the visible count.
					if (can_word_break)
					{
						space_wid = f.charWidth(c);

						args.mBreakpoint = args.mLastExamined;
						args.mWidthToBreak = args.mWidthToLast;
						// Even if the space itself overflows, the break is still taken at the
						// space.
						if (args.mWidthToLast + space_wid > wid_avail)
						{
							x = args.mBreakpoint;
							while (x < end && args.isWordBreak(charAt(text, gap_start, gap_len, x)))
							{
								x++;
							}
							args.mNextNonSpace = x;
							args.mVisibleBeforeBreakpoint = args.mVisibleExamined;
							return false;
						}
						args.mVisibleBeforeBreakpoint = args.mVisibleExamined;
						args.mWidthToLast += space_wid;
						args.mLastExamined++;
						continue;
					}
				}
				// Ordinary characters extend the visible end.
				char_wid = f.charWidth(c);
				if (args.mWidthToLast + char_wid > wid_avail)
				{
					x = args.mBreakpoint;
					while (x < end && args.isWordBreak(charAt(text, gap_start, gap_len, x)))
					{
						x++;
					}
					args.mNextNonSpace = x;
					return false;
				}
				args.mWidthToLast += char_wid;
				args.mLastExamined++;
				args.mVisibleExamined = args.mLastExamined;
			}
		}
		// Reached end, so the scan records where the next non-space after the breakpoint lies.
		x = args.mBreakpoint;
		while (x < end && args.isWordBreak(charAt(text, gap_start, gap_len, x)))
		{
			x++;
		}
		args.mNextNonSpace = x;
		args.mWhy = 2;
		return true;
	}

	/**
	 * Includes any left indent from the rulers.
	 */
	public int lineWidth()
	{
		return mLineWidth;
	}

	public int getLineParagraphStart()
	{
		return mThisParagraphStart;
	}

	public int getNextParagraphStart()
	{
		return mNextParagraphStart;
	}

	public int getLineVisibleLength()
	{
		return mNumVisible;
	}

	public int getLineFlags()
	{
		return mFlags;
	}

	/**
	 * Replaces this instance's hyphen set with one holding only c, so the default hyphen and slash
	 * stop breaking; the shared static set is not changed.
	 */
	public void setHyphenChar(char c)
	{
		mArguments.mHyphenBreakCharacters = BitUtils.newBitVector(c + 1);
		mArguments.mHyphenBreakCharacters = BitUtils.stretchSet(mArguments.mHyphenBreakCharacters, c, true);
	}

	/**
	 * Filled lazily by findLineBreak.
	 */
	static Class atomicSpanClass;

	// loads the named class; for an array name with keepClass false, returns its component type
	static Class loadClass(String className, boolean keepClass)
	{
		try
		{
			Class c = Class.forName(className);
			if (keepClass == false)
			{
				c = c.getComponentType();
			}
			return c;
		}
		catch (ClassNotFoundException e)
		{
			// The checked lookup failure is rethrown as NoClassDefFoundError with the same
			// message.
			String message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}

}
