/*
 * Implements signed 16.16 fixed-point arithmetic on plain ints: the upper 16 bits hold the whole
 * part and the lower 16 bits hold the fraction. Conversions and rounding work by shifting and
 * masking. The sign-magnitude multiply and divide feed the higher routines: sqrt repeats divide,
 * hypot joins multiply with sqrt, and sinf/cosf interpolate between whole-degree sin/cos table
 * lookups using multiply. Every method but testCosSin is static, and none keeps state.
 */
package danger.util;

public class Fixed {

	public static final int				FIXED_ONE			= 0x10000;

	public static final int				FIXED_TWO			= 0x20000;

	public static final int				FIXED_PI			= 0x3243F;

	public static final int				MAX_VALUE			= Integer.MAX_VALUE;

	public static final int				FIXED_ONE_HALF		= FIXED_ONE / 2;

	// cosine of 0..90 degrees in 16:16 fixed point
	private static final int[]			COS_SIN_TABLE90		= { 65536, 65526, 65496, 65446, 65376,
																65287, 65177, 65048, 64898, 64729,
																64540, 64332, 64104, 63856, 63589,
																63303, 62997, 62672, 62328, 61966,
																61584, 61183, 60764, 60326, 59870,
																59396, 58903, 58393, 57865, 57319,
																56756, 56175, 55578, 54963, 54332,
																53684, 53020, 52339, 51643, 50931,
																50203, 49461, 48703, 47930, 47143,
																46341, 45525, 44695, 43852, 42995,
																42126, 41243, 40348, 39441, 38521,
																37590, 36647, 35693, 34729, 33754,
																32768, 31772, 30767, 29753, 28729,
																27697, 26656, 25607, 24550, 23486,
																22415, 21336, 20252, 19161, 18064,
																16962, 15855, 14742, 13626, 12505,
																11380, 10252, 9121, 7987, 6850,
																5712, 4572, 3430, 2287, 1144,
																0 };

	public static int fromInt(int value) {
		// Whole values outside -32768..32767 lose their high bits in the shift.
		return value << 16;
	}

	public static int toInt(int fvalue) {
		// The arithmetic shift floors, so -1.5 (0xFFFE8000) gives -2, not -1.
		return fvalue >> 16;
	}

	// As a 16 bit value: 0 = 0%, 65535 = 100%
	public static int getFraction(int fValue) {
		// (char)0xFFFF widens to 65535, so only the low 16 bits stay; for a negative value this is
		// the fraction above its floor, so -1.5 gives 0x8000.
		return fValue & (char)0xFFFF;
	}

	public static int fromReal(int whole, int dividend, int divisor) {
		// Here divide takes two plain ints and returns their ratio in 16.16, so fromReal(2, 1, 4)
		// is 0x20000 + 0x4000 = 0x24000, which is 2.25.
		return fromInt(whole) + divide(dividend, divisor);
	}

	public static int abs(int value) {
		return value < 0 ? -value : value;
	}

	/**
	 * Long division on magnitudes: in each of 16 rounds, f2 is subtracted from f1 while it fits
	 * and the current quotient bit rfactor is added each time; then f1 doubles and rfactor halves,
	 * and the sign is applied last. Example divide(1, 2): round one finds 1 < 2, so f1 becomes 2
	 * and rfactor 0x8000; round two subtracts once, giving 0x8000, which is 0.5.
	 */
	public static int divide(int f1, int f2) {
		if (f2 == 0) {
			throw new ArithmeticException();
		}
		int result = 0;
		int resSign = 0;
			if (f1 < 0) {
				resSign = 1;
				f1 = -f1;
			}
			if (f2 < 0) {
				resSign ^= 1;		/* Toggle */
				f2 = -f2;
			}

		if (f1 != 0) {
			int i,j;

			i = 16;                /* Number of bits in fraction */
			j = 0;
			int rfactor = 1 << 16;              /* Result is by default 1     */
			while (i != 0)
			{
				// Stopping at f1 == 0 ends the work once the division comes out exact.
				while ((f1 < 0 || f1 >= f2) && rfactor != 0 && f1 != 0)
				{
					f1 -= f2;
					j += rfactor;
				}

	       f1 <<= 1;
	       rfactor >>= 1;

	       i--;
			}

			result = j;
		}

			if (resSign == 0)
			return result;
		else
			return -resSign * result;
	}

	public static int add(int f1, int f2) {
		return f1 + f2;
	}

	public static int subtract(int f1, int f2) {
		return f1 - f2;
	}

	public static int multiply(int f1, int f2) {
		int result = 0;
		int resSign = 0;
		if (f1 < 0) {
			resSign = 1;
			f1 = -f1;
		}
		if (f2 < 0) {
			resSign ^= 1;		/* Toggle */
			f2 = -f2;
		}

		// Sums four partial products of the 16-bit halves: whole×whole shifted up, the two cross
		// terms as they stand, and fraction×fraction shifted down, which drops its low bits.
		// Example 1.5 × 2.0: 1×2 gives 0x20000 and 0x8000×2 gives 0x10000, for a total of 0x30000,
		// which is 3.0.
		result = (((f1 >> 16) & 0xFFFF) * ((f2 >> 16) & 0xFFFF)) << 16;
        result += ((f1 >> 16) & 0xFFFF)*(f2 & 0xFFFF);
        result += (f1 & 0xFFFF)*((f2 >> 16) & 0xFFFF);
        result += ((f1 & 0xFFFF)*(f2 & 0xFFFF) >> 16) & 0xFFFF;

		if (resSign == 0)
			return result;
		else
			return -resSign * result;
	}

	public static int sinf(int fAngle) {
		int ia = toInt(fAngle);
		int fb = getFraction(fAngle);
		int sin1 = sin(ia);
		int sin2 = sin(ia + 1);

		// Interpolates linearly between the whole degrees around the angle: at 30.5 degrees fb is
		// 0x8000, so the result lies halfway between sin(30) and sin(31).
		return sin1 + multiply(fb, sin2 - sin1);
	}

	public static int cosf(int fAngle) {
		int ia = toInt(fAngle);
		int fb = getFraction(fAngle);
		int cos1 = cos(ia);
		int cos2 = cos(ia + 1);

		return cos1 + multiply(fb, cos2 - cos1);
	}

	// integer degree angle to 16:16 fixed sine
	public static int sin(int iDegAngle) {
		// Java's % keeps the sign, so -90 stays -90 and is moved to 270 on the next line.
		int angle = iDegAngle % 360;
		if (angle < 0) angle += 360;

		if (angle < 90) {
			// Each quadrant reads the cosine table mirrored or shifted: at 120 degrees the index
			// is 30, and the cosine of 30 equals the sine of 120.
			return COS_SIN_TABLE90[90 - angle];
		} else if (angle < 180) {
			return COS_SIN_TABLE90[angle - 90];
		} else if (angle < 270) {
			return -COS_SIN_TABLE90[270 - angle];
		}
		return -COS_SIN_TABLE90[angle - 270];
	}

	public static int cos(int iDegAngle) {
		int angle = iDegAngle % 360;
		if (angle < 0) angle += 360;

		if (angle < 90) {
			return COS_SIN_TABLE90[angle];
		} else if (angle < 180) {
			return -COS_SIN_TABLE90[180 - angle];
		} else if (angle < 270) {
			return -COS_SIN_TABLE90[angle - 180];
		}
		return COS_SIN_TABLE90[360 - angle];
	}

	// rounds to the nearest integer before dropping the fraction
	public static int floor(int fValue) {
		return round(fValue) >> 16;
	}

	/**
	 * Bit 0x8000 is the half in the fraction; when it is set, the magnitude rounds up. A negative
	 * input is rounded as its magnitude and then negated, so 2.5 gives 3.0 and -2.5 gives -3.0.
	 */
	public static int round(int fValue) {
		int result;
		if (fValue > 0) {
			if ( (fValue & 0x8000) != 0) {
				result = (((fValue + (1 << 16)) >> 16) << 16);
			} else {
				result = ((fValue >> 16) << 16);
			}
		} else {
			fValue = -fValue;
			if ( (fValue & 0x8000) != 0) {
				result = (((fValue + (1 << 16)) >> 16) << 16);
			} else {
				result = ((fValue >> 16) << 16);
			}
			result = -result;
		}
		return result;
	}

	public static int hypot(int x, int y){
		// x | y is negative if either x or y is, so one test rejects both negative inputs.
		if ( ( (x | y) < 0) || (x > 8388608) || (y > 8388608)){

			throw new IllegalArgumentException("Fixed.hypot(): x or y "+x+" "+ y+ " out of range");
		}else{
			return sqrt(multiply(x, x) + multiply(y, y));
		}

	}


	/**
	 * Heron iteration: the guess starts at half the value and is replaced by the average of guess
	 * and value/guess until it stops changing, reaches zero, or 12 rounds pass. Example sqrt(4.0):
	 * the guess 2.0 gives (2.0 + 2.0)/2 = 2.0 and stops. A zero input skips the loop and returns
	 * 0.
	 */
	public static int sqrt(int fValue) {
		if (fValue < 0) {
			throw new ArithmeticException();
	  }
	  int fS;
	  int fResult = 0;
		int n = 0;
		for (fS = fValue >> 1; n < 12 && fS != 0;
	     n++) {

		 if (fS != 0) {
			 fResult = divide(fValue, fS);
			 fResult += fS;
			 fResult >>= 1;
		 }

		 if (fS == fResult) {
			 break;
		 } else {
			 fS = fResult;
		 }
	  }

	  return fResult;
	}

	/**
	 * Prints the degree, sine and cosine for each whole degree from 0 to 359.
	 */
	public void testCosSin() {

		for (int count = 0; count < 360; count++) {
			System.out.println(count + "\t" + sin(count) + "\t" + cos(count));
		}
	}

	static public void testSqrt() {
		int s;
		int fS;
		for (int i = 0; i < 256; i++) {
			s = fromInt(i);
			fS = sqrt(s);
			System.out.println("Sqrt of " + i + " was " + fS + " square is " +
							   multiply(fS, fS));
		}
	}
}
