package danger.util;

/**
 * Small numeric helpers: clamping and the extremes of arrays.
 */
public final class MathUtils
{
	private MathUtils()
	{
	}

	/**
	 * Returns value limited to the range [min, max].
	 */
	public static int clamp(int value, int min, int max)
	{
		if (value < min)
			return min;
		if (value > max)
			return max;
		return value;
	}

	public static int min(int[] values)
	{
		int result = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] < result)
				result = values[i];
		}
		return result;
	}

	public static long min(long[] values)
	{
		long result = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] < result)
				result = values[i];
		}
		return result;
	}

	/**
	 * A NaN anywhere in the array makes the result NaN.
	 */
	public static float min(float[] values)
	{
		float result = values[0];
		for (int i = 1; i < values.length; i++)
			result = Math.min(result, values[i]);
		return result;
	}

	/**
	 * A NaN anywhere in the array makes the result NaN.
	 */
	public static double min(double[] values)
	{
		double result = values[0];
		for (int i = 1; i < values.length; i++)
			result = Math.min(result, values[i]);
		return result;
	}

	public static int max(int[] values)
	{
		int result = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] > result)
				result = values[i];
		}
		return result;
	}

	public static long max(long[] values)
	{
		long result = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] > result)
				result = values[i];
		}
		return result;
	}

	/**
	 * A NaN anywhere in the array makes the result NaN.
	 */
	public static float max(float[] values)
	{
		float result = values[0];
		for (int i = 1; i < values.length; i++)
			result = Math.max(result, values[i]);
		return result;
	}

	/**
	 * A NaN anywhere in the array makes the result NaN.
	 */
	public static double max(double[] values)
	{
		double result = values[0];
		for (int i = 1; i < values.length; i++)
			result = Math.max(result, values[i]);
		return result;
	}
}
