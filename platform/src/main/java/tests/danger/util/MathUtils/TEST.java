/*
 * Checks MathUtils.min and MathUtils.max over int, long, float and double arrays. Each method
 * builds small arrays that mix the type's extreme values with ordinary numbers, with the answer
 * placed first, in the middle or last. The float and double cases also require NaN anywhere in the
 * array to yield NaN, and an infinity to win when it is present.
 */
package tests.danger.util.MathUtils;

import danger.util.MathUtils;

import junit.framework.TestCase;

public class TEST extends TestCase {

    /**
     * Tolerance of 0.001 passed as the delta to the float comparisons below; dd is the same
     * tolerance for the double comparisons.
     */
    public static final float  df = 1 / 1000f;
    public static final double dd = 1 / 1000d;

    /**
     * The first case holds both Integer.MIN_VALUE and Integer.MAX_VALUE, so the minimum must beat
     * the largest value too; the others put the minimum first, in the middle, or give 0 with no
     * negative present.
     */
    public void test_min_int() {
        assertEquals("(#1)", Integer.MIN_VALUE,
                MathUtils.min(new int[] { -1, 0, Integer.MIN_VALUE, -5, Integer.MAX_VALUE, 5 }));
        assertEquals("(#2)", -1,
                MathUtils.min(new int[] { -1, 0, Integer.MAX_VALUE, 5 }));
        assertEquals("(#3)", -5,
                MathUtils.min(new int[] { -1, 0, -5, Integer.MAX_VALUE, 5 }));
        assertEquals("(#4)", 0,
                MathUtils.min(new int[] { 0, Integer.MAX_VALUE, 5 }));
    }

    /**
     * Mirrors the int cases with long arrays and the Long extremes.
     */
    public void test_min_long() {
        assertEquals("(#1)", Long.MIN_VALUE,
                MathUtils.min(new long[] { -1, 0, Long.MIN_VALUE, -5, Long.MAX_VALUE, 5 }));
        assertEquals("(#2)", -1,
                MathUtils.min(new long[] { -1, 0, Long.MAX_VALUE, 5 }));
        assertEquals("(#3)", -5,
                MathUtils.min(new long[] { -1, 0, -5, Long.MAX_VALUE, 5 }));
        assertEquals("(#4)", 0,
                MathUtils.min(new long[] { 0, Long.MAX_VALUE, 5 }));
    }

    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative, so in the first case
     * 0 is the minimum.
     */
    public void test_min_float() {

        assertEquals("(#1)", 0,
                MathUtils.min(new float[] { 0, Float.MIN_VALUE, Float.MAX_VALUE, 5 }), df);
        assertEquals("(#2)", 1.4e38f,
                MathUtils.min(new float[] { 1.4e38f, Float.MAX_VALUE }), df);
        // Long.MAX_VALUE is widened to float here; the NaN in second position must still make the
        // result NaN rather than -5.
        assertTrue("(#3)",
                Float.isNaN(MathUtils.min(new float[] { -1f, Float.NaN, -5, Long.MAX_VALUE, 5 })));
        assertTrue("(#4)",
                Float.isNaN(MathUtils.min(new float[] { 0, Float.MAX_VALUE, Float.NaN })));
        // Negative infinity is below -Float.MAX_VALUE, so the result must be infinite.
        assertTrue("(#5)",
                Float.isInfinite(MathUtils.min(new float[] { -Float.MAX_VALUE, -0.47f, -5f, Float.NEGATIVE_INFINITY })));
    }

    /**
     * Same cases as the float version, using double values and the dd tolerance.
     */
    public void test_min_double() {

        assertEquals("(#1)", 0,
                MathUtils.min(new double[] { 0, Double.MIN_VALUE, Double.MAX_VALUE, 5 }), dd);
        assertEquals("(#2)", 1.7e308,
                MathUtils.min(new double[] { 1.7e308, Double.MAX_VALUE }), dd);
        assertTrue("(#3)",
                Double.isNaN(MathUtils.min(new double[] { -1f, Double.NaN, -5, Double.MAX_VALUE, 5 })));
        assertTrue("(#4)",
                Double.isNaN(MathUtils.min(new double[] { 0, Double.MAX_VALUE, Double.NaN })));
        assertTrue("(#5)",
                Double.isInfinite(MathUtils.min(new double[] { -Double.MAX_VALUE, -0.47, -5f, Double.NEGATIVE_INFINITY })));
    }

    /**
     * Mirrors the int minimum cases: all-negative input must give -1, and a single positive value
     * must win.
     */
    public void test_max_int() {
        assertEquals("(#1)", Integer.MAX_VALUE,
                MathUtils.max(new int[] { -1, 0, Integer.MIN_VALUE, -5, Integer.MAX_VALUE, 5 }));
        assertEquals("(#2)", -1,
                MathUtils.max(new int[] { -1, Integer.MIN_VALUE, -5 }));
        assertEquals("(#3)", 0,
                MathUtils.max(new int[] { -1, 0, -5, Integer.MIN_VALUE }));
        assertEquals("(#4)", 5,
                MathUtils.max(new int[] { 0, Integer.MIN_VALUE, 5 }));
    }

    public void test_max_long() {
        assertEquals("(#1)", Long.MAX_VALUE,
                MathUtils.max(new long[] { -1, 0, Long.MIN_VALUE, -5, Long.MAX_VALUE, 5 }));
        assertEquals("(#2)", -1,
                MathUtils.max(new long[] { -1, Long.MIN_VALUE, -5 }));
        assertEquals("(#3)", 0,
                MathUtils.max(new long[] { -1, 0, -5, Long.MIN_VALUE }));
        assertEquals("(#4)", 5,
                MathUtils.max(new long[] { 0, Long.MIN_VALUE, 5 }));
    }

    /**
     * With 0, Float.MIN_VALUE and only negative values otherwise, the maximum is Float.MIN_VALUE,
     * the tiny positive value.
     */
    public void test_max_float() {

        assertEquals("(#1)", Float.MIN_VALUE,
                MathUtils.max(new float[] { 0, Float.MIN_VALUE, -Float.MAX_VALUE, -5 }), df);
        assertEquals("(#2)", Float.MAX_VALUE,
                MathUtils.max(new float[] { 1.4e38f, Float.MAX_VALUE }), df);
        assertTrue("(#3)",
                Float.isNaN(MathUtils.max(new float[] { -1f, Float.NaN, -5, Long.MAX_VALUE, 5 })));
        assertTrue("(#4)",
                Float.isNaN(MathUtils.max(new float[] { 0, Float.MAX_VALUE, Float.NaN })));
        // Positive infinity exceeds Float.MAX_VALUE, so the result must be infinite.
        assertTrue("(#5)",
                Float.isInfinite(MathUtils.max(new float[] { Float.MAX_VALUE, -0.47f, -5f, Float.POSITIVE_INFINITY })));
    }

    /**
     * Same cases as the float version, using double values and the dd tolerance.
     */
    public void test_max_double() {

        assertEquals("(#1)", Double.MIN_VALUE,
                MathUtils.max(new double[] { 0, Double.MIN_VALUE, -Double.MAX_VALUE, -5 }), dd);
        assertEquals("(#2)", Double.MAX_VALUE,
                MathUtils.max(new double[] { 1.7e308, Double.MAX_VALUE }), dd);
        assertTrue("(#3)",
                Double.isNaN(MathUtils.max(new double[] { -1f, Double.NaN, -5, Double.MAX_VALUE, 5 })));
        assertTrue("(#4)",
                Double.isNaN(MathUtils.max(new double[] { 0, Double.MAX_VALUE, Double.NaN })));
        assertTrue("(#5)",
                Double.isInfinite(MathUtils.max(new double[] { Double.MAX_VALUE, -0.47, -5f, Double.POSITIVE_INFINITY })));
    }
}
