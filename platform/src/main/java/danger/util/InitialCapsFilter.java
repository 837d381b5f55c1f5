/*
 * Capitalizes a lowercase letter typed at the start of the text or right after whitespace, but
 * only while the auto-capitalization setting is on, and plays a feedback sound each time it does.
 * The filter sits in a chain: the char, changed or not, goes on to mNext, and strings pass through
 * unchanged. mLastCapChar and mLastCapPoint record the last change, so the same char at the same
 * point is not capitalized twice in a row.
 */
package danger.util;

import danger.audio.Meta;

/**
 * Automatically capitalizes the first letter of each word.
 */
class InitialCapsFilter extends TextInputFilter {
	
	public char processChar(char c)
	{
		if (ShortcutRules.getInstance().getAutoCapitalization() && 
			Character.isLowerCase(c))
		{
			int point = mText.getPoint();
			if (point == 0 || (Character.isWhitespace(mText.charAt(point-1))))
			{
				// don't capitalize the same char at the same point twice in a row
				if (!(c == mLastCapChar && point == mLastCapPoint))
				{
					mLastCapChar = c;
					mLastCapPoint = point;
					c = Character.toUpperCase(c);
					Meta.play(Meta.FEEDBACK_AUTO_CAP);
				}
			}
		}
		
		if (mNext != null) {
			return mNext.processChar(c);
		} else {
			return c;
		}
	}
	
	public String processString(String s)
	{
		if (mNext != null) {
			return mNext.processString(s);
		} else {
			return s;
		}
	}
	
	private final void resetState()
	{
		mLastCapPoint = -1;
		mLastCapChar = 0;
	}
	
	InitialCapsFilter()
	{                    
		super();
		resetState();
	}

	//=======================================================================
	//======================= MEMBER VARIABLES = PRIVATE ====================
	//=======================================================================
	
	private int				mLastCapPoint;
	private char			mLastCapChar;
}
