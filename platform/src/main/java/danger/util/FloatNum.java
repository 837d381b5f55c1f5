package danger.util;

import danger.SystemStrings;
import danger.system.Strings;

/**
 * This class is used internally by FloatUtils.  Clients of FloatUtils should
 * not access it directly.
 */
class FloatNum {

	/**
	 * Returns a new FloatNum representing the given float.
	 */
	public static FloatNum fromFloat(float number){
		// Float.toString gives "NaN", "Infinity", "-Infinity", plain "n.n", or an "n.nE-?x" form
		// for very small or very large magnitudes.
		String numString = Float.toString(number);

		if (numString.equals("NaN"))
			return new FloatNum(Strings.get( SystemStrings.ID_FLOAT_NAN));
		else if (numString.indexOf('E') != -1)
			return parseSciFloat(numString);
		else
			return parseFixedFloat(numString);
	}

	/**
	 * Returns a new FloatNum representing the float found in the given string
	 * of the form "-?n.n" or "-?n" .
	 */
	private static final FloatNum parseFixedFloat(String numString) {
		int pointIndex = numString.indexOf('.');
		// Finite floats always contain a '.', so only the two infinities reach this branch. The
		// sign picks which text is shown.
		if (pointIndex == -1) {
			if (numString.charAt(0) == '-')
				return new FloatNum(Strings.get(SystemStrings.ID_FLOAT_NEG_INFINITY));
			else
				return new FloatNum(Strings.get(SystemStrings.ID_FLOAT_INFINITY));
		}

		// precondition (used to test for malformed numbers):
		// numString has one of the following forms:
		// "-n.n" or "n.n"
		// where 'n' is any digit
		// even though these are the assumptions for this
		// function, this is NOT fully checked

		return new FloatNum(
			numString.substring(0, pointIndex),
			numString.substring(pointIndex + 1, numString.length()),
			0);
	}

	/**
	 * Returns a new FloatNum representing the float found in the given string
	 * of the form "-?n.nE-?x".
	 */
	private static final FloatNum parseSciFloat(String numString) {
		int pointIndex = numString.indexOf('.');
		int expIndex = numString.indexOf('E');

		// precondition (used to test for malformed numbers):
		// "(-?n.n)E-?x" pattern is found
		// where 'n' is any digit
		// even though these are the assumptions for this
		// function, this is NOT fully checked

		return new FloatNum(
			numString.substring(0, pointIndex),
			numString.substring(pointIndex + 1, expIndex),
			Integer.parseInt(
				numString.substring(
					expIndex + 1, numString.length())));
	}

	/*
	 * mSign is either the string "" or "-"
	 * mIntPart holds the digits before the decimal point
	 * mFractionPart holds the digits after the decimal point
	 * mExponent is the power of ten the number is multiplied by
	 *
	 * Example: the float number "-1.5E-3" is represented as follows:
	 *           mSign is "-" 
	 *		mIntPart is "1"
	 *   mFractionPart is "5"
	 *       mExponent is -3
	 *
	 * if mSpecialValue != null then it is used to store the text shown
	 * when the float is either NaN or Infinity
	 */

	private String mSign;

	private String mIntPart;

	private String mFractionPart;

	private int mExponent;
	
	  // Text for NaN and infinite values; if this is non-null then
	  // all other fields are unused.
	private String mSpecialValue;


	private FloatNum(String specialValue) {
		mSpecialValue = specialValue;
	}


	public FloatNum(String intPart, String fractionPart, int exponent) {
		// intPart must not be empty, or charAt throws.
		if (intPart.charAt(0) == '-') {
			mSign = "-";
			mIntPart = intPart.substring(1, intPart.length());
		} else {
			mSign = "";
			mIntPart = intPart;
		}
		mFractionPart = fractionPart;
		mExponent = exponent;
	}

	/**
	 * Makes this FloatNum equivalent to a normalized (ie 0 cannot be in first
	 * position of its mIntPart field) float number with unmodified value.
	 */
	public void normalize() {

		// precondition: mIntPart.length() != 0

		if (mSpecialValue != null)
			return;

		// Moves all but the first integer digit into the fraction and raises the exponent to
		// match. Example: "123" / "45" with exponent 0 becomes "1" / "2345" with exponent 2.
		mExponent += mIntPart.length() - 1;
		mFractionPart = mIntPart.substring(1, mIntPart.length()) +
		mFractionPart;
		mIntPart = mIntPart.substring(0, 1);

		// A zero integer digit takes the first non-zero fraction digit and lowers the exponent to
		// match. Example: "0" / "0015" with exponent 0 becomes "1" / "5" with exponent -3.
		int lead = 0;
		while (lead < mFractionPart.length() && mFractionPart.charAt(lead) == '0')
			lead++;
		if (mIntPart.equals("0") && lead < mFractionPart.length()) {
			mIntPart = mFractionPart.substring(lead, lead + 1);
			mFractionPart = mFractionPart.substring(lead + 1);
			mExponent -= lead + 1;
		}
	}

	/**
	 * Alters this FloatNum number so it has 'precision' digits,
	 * rounding half up.
	 */
	public void convertToPrecision(int precision) {

		if (mSpecialValue != null) {
			return;
		}
		// precision counts every digit, both integer and fraction. Example: "9.96" at precision 2
		// rounds to intPart "10" with an empty fraction.
		int whole_length = mIntPart.length() + mFractionPart.length();
		int diff = precision - whole_length;
		if (diff >= 0) {
			//need to append zeros to mFractionPart
			for(int i=0; i< diff; i++ ) {
				mFractionPart += "0";
			}
			return;
		}

		StringBuffer numberString = new StringBuffer();
		numberString.append(mIntPart);
		numberString.append(mFractionPart);
		//handle the rounding
		boolean recurse = false;

		// Index precision is the first digit to be dropped; rounding is half up on that digit.
		if(numberString.charAt(whole_length + diff) >= '5') {

			for (int i = whole_length + diff - 1; i >= 0; i--) {
				char nextChar = nextDigitChar(numberString.charAt(i));
				numberString.setCharAt(i, nextChar);
				//length of stringBuffer is always constant at this point
				if (nextChar != '0') {
					//no more carry needed
					break;
				}
				if (i == 0) {
					//the carry runs past the first digit
					recurse = true;
				}
			}
		}

		for ( int i = whole_length + diff; i < whole_length; i++ ) {
			numberString.setCharAt(i, '0');
		}

		// The carry ran off the front (for example 99.x becomes 100), so the integer part gains a
		// digit.
		if (recurse) {
			//we need a 1 in front of mIntPart
			mIntPart = "1" + numberString.substring(0, mIntPart.length());

		}
		else {
			mIntPart = numberString.substring(0, mIntPart.length() );
		}

		if ( mIntPart.length() >= precision ) {
			mFractionPart = "";
		}
		else {
			// Keeps the total digit count at precision. A carry-grown integer part leaves one
			// fewer fraction digit.
			mFractionPart = numberString.substring(mIntPart.length(), precision);
		}
		return;
	}

	/**
	 * Returns the next digit char, wrapping '9' around to '0'.
	 */
	private static final char nextDigitChar(char d)
	{
		if(d == '9') {
			return '0';
		}
		return (char)(d + 1);
	}
	/**
	 * Alters this FloatNum number so it has 'n' digits after the
	 * decimal point
	 */
	public void convertToFixedPrecision(int n) {
		if (mSpecialValue != null) {
			return;
		}
		// Must run before normalize, while mIntPart still holds every digit in front of the point.
		convertToPrecision(n + mIntPart.length());
	}

	/**
	 * Makes this FloatNum object equivalent to a FloatNum object whose
	 * mExponent is a multiple of three
	 */
	public void convertExponentMultipleThree() {
		if (mSpecialValue != null) {
			return;
		}

		int delta = 0;
		// Java's % is negative for negative exponents, so -4 steps down to -6. Each step moves one
		// fraction digit into the integer part. Example: 1.2345E-4 becomes 123.45E-6. A fraction
		// shorter than delta is padded with zeros first, so 5E-1 becomes 500E-3.
		while (mExponent % 3 != 0) {
			--mExponent;
			++delta;
		}
		while (mFractionPart.length() < delta)
			mFractionPart += "0";
		if (delta != 0) {
			mIntPart = mIntPart + mFractionPart.substring(0, delta);
			mFractionPart = mFractionPart.substring(delta, mFractionPart.length());
		}
	}

	/**
	 * Returns a String representation of this FloatNum number
	 */
	public String toString() {
		// check for NaN and Infinity
		if (mSpecialValue != null) {
			return mSpecialValue;
		}
		return new StringBuffer().append(mSign)
				.append(mIntPart)
				.append(LocaleUtils.getDecimalSeparator())
				.append(mFractionPart)
				.append(Strings.get(SystemStrings.ID_FLOAT_EXP))
				.append(Integer.toString(mExponent))
				.toString();
	};

	public String toStringFixed() {
		if (mSpecialValue != null)
			return mSpecialValue;

		StringBuffer sb = new StringBuffer();
		sb.append(mSign);
		// Example: "1" / "5" with exponent -3 gives "0.0015", with -exponent - 1 zeros after the
		// separator.
		if (mExponent < 0) {
			sb.append("0");
			sb.append(LocaleUtils.getDecimalSeparator());
			for (int i = mExponent; i < -1; i++)
				sb.append('0');
			sb.append(mIntPart);
			sb.append(mFractionPart);
		} else {
			sb.append(mIntPart);

			int lengthOfFractionPart = mFractionPart.length();

			// Example: "1" / "5" with exponent 3 gives "1500.0".
			if (mExponent > lengthOfFractionPart) {
				// mFractionPart should be completely before the decimalSeparator
				sb.append(mFractionPart); // then pad with zeroes
				for (int i = lengthOfFractionPart; i < mExponent; i++) {
					sb.append('0');
				}

				// now add decimalSeparator plus a zero
				sb.append(LocaleUtils.getDecimalSeparator());
				sb.append("0");
			} else {
				// mFractionPart will be split between before and after the decimalSeparator

				sb.append(mFractionPart.substring(0, mExponent));
				// Example: "1" / "2345" with exponent 2 gives "123.45". Exponent 0 yields digits,
				// then the separator, then the whole fraction.
				if (mExponent != lengthOfFractionPart) { // not at the end of Fraction part
					sb.append(LocaleUtils.getDecimalSeparator());
					sb.append(
							mFractionPart.substring(mExponent, lengthOfFractionPart) );
				}
			}
		}
		return sb.toString();

	}
}
