package danger.util;

import danger.text.span.Spanned;
import danger.ui.EditText;

/**
 * Screens text typed or inserted into a TextBuffer. Filters form a chain: each one hands its
 * result on to the next (mNext), and the buffer sees what the last one returns.
 * <p>
 * processChar returns the character to insert, or '\0' to drop it. processString and
 * processSpanned may return a replacement for a whole inserted text; when they return null the
 * buffer runs the text through processChar one character at a time.
 */
public abstract class TextInputFilter
{
	/** The next filter of the chain, or null. */
	protected TextInputFilter mNext;

	/** The buffer being filtered; set by TextBuffer.setInputFilter. */
	protected TextBuffer mText;

	/** The text control that owns the buffer, or null. */
	protected EditText mEditText;

	protected TextInputFilter()
	{
	}

	/**
	 * Screens one character. This filter lets every character through to the rest of the chain.
	 *
	 * @return the character to insert, or '\0' to drop it
	 */
	public char processChar(char c)
	{
		return next(c);
	}

	/**
	 * Screens a whole inserted string. This filter has no string form, so the text goes
	 * through processChar.
	 *
	 * @return the text to insert instead, or null to filter character by character
	 */
	public String processString(String s)
	{
		return null;
	}

	/**
	 * Screens a whole inserted styled text. This filter has no styled form, so the text goes
	 * through processChar.
	 *
	 * @return the text to insert instead, or null to filter character by character
	 */
	public CharSequence processSpanned(Spanned s)
	{
		return null;
	}

	/**
	 * Adds filter at the end of this chain.
	 */
	public void attach(TextInputFilter filter)
	{
		if (filter == null || filter == this)
			return;
		TextInputFilter last = this;
		while (last.mNext != null)
			last = last.mNext;
		last.mNext = filter;
		filter.setText(mText);
		filter.setEditText(mEditText);
	}

	/**
	 * Sets the buffer this chain filters.
	 */
	public void setText(TextBuffer text)
	{
		for (TextInputFilter f = this; f != null; f = f.mNext)
			f.mText = text;
	}

	/**
	 * Sets the text control this chain works for.
	 */
	public void setEditText(EditText editText)
	{
		for (TextInputFilter f = this; f != null; f = f.mNext)
			f.mEditText = editText;
	}

	/**
	 * Hands c on to the rest of the chain.
	 */
	protected final char next(char c)
	{
		if (c == '\0' || mNext == null)
			return c;
		return mNext.processChar(c);
	}

	/**
	 * Keeps at most max characters in the buffer.
	 */
	public static TextInputFilter newLengthFilter(int max)
	{
		return new LengthFilter(max);
	}

	/**
	 * Lets digits through.
	 */
	public static TextInputFilter newNumericFilter()
	{
		return new CharClassFilter(CharClassFilter.DIGITS);
	}

	/**
	 * Lets letters and spaces through.
	 */
	public static TextInputFilter newAlphaFilter()
	{
		return new CharClassFilter(CharClassFilter.ALPHA);
	}

	/**
	 * Drops line breaks.
	 */
	public static TextInputFilter newNewlineFilter()
	{
		return new CharClassFilter(CharClassFilter.NO_NEWLINES);
	}

	/**
	 * Lets through the characters that may stand in an email address.
	 */
	public static TextInputFilter newEmailAddressFilter()
	{
		return new CharClassFilter(CharClassFilter.EMAIL);
	}

	/**
	 * Turns letters to upper case.
	 */
	public static TextInputFilter newAllCapsFilter()
	{
		return new CharClassFilter(CharClassFilter.ALL_CAPS);
	}

	/**
	 * Capitalizes the first letter of each word.
	 */
	public static TextInputFilter newInitialCapsFilter()
	{
		return new InitialCapsFilter();
	}

	/**
	 * Lets through what keeps the text an integer: digits, and a minus sign at the start.
	 */
	public static TextInputFilter newSimpleIntFilter()
	{
		return new NumberFilter(false);
	}

	/**
	 * Lets through what keeps the text a decimal number: digits, a minus sign at the start and
	 * one decimal point.
	 */
	public static TextInputFilter newSimpleDoubleFilter()
	{
		return new NumberFilter(true);
	}

	private static final class LengthFilter extends TextInputFilter
	{
		private final int mMax;

		LengthFilter(int max)
		{
			mMax = max;
		}

		public char processChar(char c)
		{
			if (mText != null && mText.length() >= mMax)
				return '\0';
			return next(c);
		}
	}

	private static final class CharClassFilter extends TextInputFilter
	{
		static final int DIGITS = 0;
		static final int ALPHA = 1;
		static final int NO_NEWLINES = 2;
		static final int EMAIL = 3;
		static final int ALL_CAPS = 4;

		/** Besides letters and digits, these may stand in an email address. */
		private static final String EMAIL_PUNCTUATION = "@.!#$%&'*+-/=?^_`{|}~";

		private final int mKind;

		CharClassFilter(int kind)
		{
			mKind = kind;
		}

		public char processChar(char c)
		{
			switch (mKind) {
				case DIGITS:
					if (c < '0' || c > '9')
						return '\0';
					break;
				case ALPHA:
					if (!Character.isLetter(c) && c != ' ')
						return '\0';
					break;
				case NO_NEWLINES:
					if (c == '\n' || c == '\r')
						return '\0';
					break;
				case EMAIL:
					if (!Character.isLetterOrDigit(c) && EMAIL_PUNCTUATION.indexOf(c) < 0)
						return '\0';
					break;
				case ALL_CAPS:
					c = Character.toUpperCase(c);
					break;
			}
			return next(c);
		}
	}

	private static final class NumberFilter extends TextInputFilter
	{
		private final boolean mDecimal;

		NumberFilter(boolean decimal)
		{
			mDecimal = decimal;
		}

		public char processChar(char c)
		{
			if (c >= '0' && c <= '9')
				return next(c);
			if (mText == null)
				return '\0';

			int point = mText.getPoint();
			String text = mText.toString();
			if (c == '-') {
				// Only at the start, and only once.
				if (point == 0 && !(text.length() > 0 && text.charAt(0) == '-'))
					return next(c);
			} else if (c == '.' && mDecimal) {
				if (text.indexOf('.') < 0 && !(point == 0 && text.length() > 0 && text.charAt(0) == '-'))
					return next(c);
			}
			return '\0';
		}
	}
}
