package danger.util;

/**
 * The state of one search for a line break: the character sets that break lines, and where
 * the search got to. LineBreaker fills it as it measures a line, and spans that measure their own
 * text (DrawnSpan) record their progress through it.
 */
public final class LineBreakerArguments
{
	/** Character sets, as BitUtils vectors. */
	byte[] mWordBreakCharacters;
	byte[] mHyphenBreakCharacters;
	byte[] mLineBreakCharacters;
	byte[] mTabCharacters;
	byte[] mNoBreakBeforeCharacters;
	byte[] mNoBreakAfterCharacters;
	byte[] mNoBreakAroundCharacters;

	/** Offset of the best break found so far, and the width of the text before it. */
	int mBreakpoint;
	int mWidthToBreak;

	/** Offset of the next character to examine, and the width of the text before it. */
	int mLastExamined;
	int mWidthToLast;

	/** Offset of the first character after the spaces that follow the break. */
	int mNextNonSpace;

	/** End of the visible (not trailing space) text before the break, and before mLastExamined. */
	int mVisibleBeforeBreakpoint;
	int mVisibleExamined;

	/** Why the search stopped: 0 at a line break, 1 at a tab, 2 when all the text given fitted. */
	int mWhy;

	public LineBreakerArguments()
	{
	}

	public boolean isWordBreak(char c)
	{
		return BitUtils.get(mWordBreakCharacters, c);
	}

	public boolean isHyphenBreak(char c)
	{
		return BitUtils.get(mHyphenBreakCharacters, c);
	}

	public boolean isLineBreak(char c)
	{
		return BitUtils.get(mLineBreakCharacters, c);
	}

	public boolean isTab(char c)
	{
		return BitUtils.get(mTabCharacters, c);
	}

	/** Whether a line may not break before c. */
	public boolean noBreakBefore(char c)
	{
		return BitUtils.get(mNoBreakBeforeCharacters, c);
	}

	/** Whether a line may not break after c. */
	public boolean noBreakAfter(char c)
	{
		return BitUtils.get(mNoBreakAfterCharacters, c);
	}

	/** Whether a line may break neither before nor after c. */
	public boolean noBreakAround(char c)
	{
		return BitUtils.get(mNoBreakAroundCharacters, c);
	}

	public int getWidthToLast()
	{
		return mWidthToLast;
	}

	/**
	 * Records that the text up to offset examined has been measured, width wide.
	 */
	public void recordExaminedWidth(int examined, int width)
	{
		mLastExamined = examined;
		mWidthToLast = width;
	}

	public void recordVisibleExamined(int visible)
	{
		mVisibleExamined = visible;
	}

	public void recordWhy(int why)
	{
		mWhy = why;
	}
}
