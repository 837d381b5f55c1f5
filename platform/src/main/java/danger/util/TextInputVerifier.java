package danger.util;

/**
 * Checks the whole text of a text control, when it loses focus or is set. A control may hold
 * several verifiers; the text is accepted only when each of them accepts it.
 */
public abstract class TextInputVerifier
{
	protected TextInputVerifier()
	{
	}

	/**
	 * @return whether text is acceptable
	 */
	public abstract boolean verify(CharSequence text);

	/**
	 * Accepts an empty text or an integer: an optional minus sign followed by digits.
	 */
	public static TextInputVerifier newIntVerifier()
	{
		return new NumberVerifier(true, false);
	}

	/**
	 * Accepts a text of digits alone, or an empty one.
	 */
	public static TextInputVerifier newNumericVerifier()
	{
		return new NumberVerifier(false, false);
	}

	/**
	 * Accepts an empty text or a decimal number: an optional minus sign, digits, and at most
	 * one decimal point with at least one digit in the whole.
	 */
	public static TextInputVerifier newDoubleVerifier()
	{
		return new NumberVerifier(true, true);
	}

	private static final class NumberVerifier extends TextInputVerifier
	{
		private final boolean mSigned;
		private final boolean mDecimal;

		NumberVerifier(boolean signed, boolean decimal)
		{
			mSigned = signed;
			mDecimal = decimal;
		}

		public boolean verify(CharSequence text)
		{
			int n = text.length();
			if (n == 0)
				return true;

			int i = 0;
			if (mSigned && text.charAt(0) == '-')
				i++;

			int digits = 0;
			boolean point = false;
			for (; i < n; i++) {
				char c = text.charAt(i);
				if (c >= '0' && c <= '9') {
					digits++;
				} else if (c == '.' && mDecimal && !point) {
					point = true;
				} else {
					return false;
				}
			}
			return digits > 0;
		}
	}
}
