package danger.util;

/**
 * Provides a set of utility functions for converting floats to Strings in
 * different formats.
 */
public final class FloatUtils {

	private FloatUtils() {}

	/**
	 * Returns a String representation of the given float, in the format
	 * "-?n.(n)+".
	 */
	public static final String toStringFixed(float number, int precision) {
		// No normalize happens here, so an exponent from Float.toString is only used to place the
		// point.
		FloatNum fn = FloatNum.fromFloat(number);
		fn.convertToFixedPrecision(precision);
		return fn.toStringFixed();
	}

	/**
	 * Returns a String representation of the given float in engineering
	 * format: one to three digits before the decimal point and an
	 * exponent that is a multiple of three.
	 */

	public static final String toStringEngr(float number, int precision) {
		return toStringSci(number, precision, true);
	}


	/**
	 * Returns a String representation of the given float in the following
	 * scientific format "-?n.(n){precision}E-?nn?".
	 */
	public static final String toStringSci(float number, int precision) {
		// One digit sits before the point after normalize, so n digits after the point means n + 1
		// significant digits.
		return toStringSci(number, precision + 1, false);
	}

	/**************************************************************************
	 * Private Section
	 *************************************************************************/


	/**
	 * Returns a String representation of the given float in scientific
	 * format with 'precision' significant digits: if exponentMultipleThree
	 * is false then the returned string is formatted as
	 * "-?n.(n){precision - 1)E-?nn?", otherwise the exponent is made a
	 * multiple of three.
	 */

	private static final String toStringSci(float number,
										  int precision,
										  boolean exponentMultipleThree) {
		FloatNum fn = FloatNum.fromFloat(number);
		// Normalizing a number below one first keeps its leading zeros out of the digits counted.
		// Normalizing after rounding folds any carry into the exponent. Example: 9.96 at 2 digits
		// becomes "10", then 1.0E1.
		if (number > -1f && number < 1f)
			fn.normalize();
		fn.convertToPrecision(precision);
		fn.normalize();

		if (exponentMultipleThree)
			fn.convertExponentMultipleThree();

		return fn.toString();

	}

}
