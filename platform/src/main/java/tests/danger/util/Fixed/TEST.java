package tests.danger.util.Fixed;

import danger.util.Fixed;

import junit.framework.TestCase;

/**
 * Test suite for {@link danger.util.Fixed}.
 */
public class TEST extends TestCase {
    /**
     * Test various proper and improper divisions.
     */
    public void test_dividebyzero() {
        try {
            Fixed.divide(100, 0);
        } catch (ArithmeticException ae) {
            // This exception is desired.
            return;
        }
        fail("Should have encountered an ArithmeticException in " +
                "test_dividebyzero");
    }

    /**
     * Test integer square roots.
     */
    public void test_sqrt() {
        try {
            Fixed.sqrt(-1);
        } catch (ArithmeticException ae) {
            // This exception is desired.
            return;
        }
        fail("Should have encountered an ArithmeticException in " +
                "test_sqrt");
    }

    /**
     * Test calculation of sines.
     */
    public void test_sinf() {
        // Make sure there's an axis of symmetry at 90 degrees.
        for (int i = 0; i < 90; i++) {
            System.out.println("1 " + Fixed.sin(180 - i) + ' ' + Fixed.sin(i));
            // The comparison uses ==, so mirrored angles must give exactly the same fixed-point
            // value, not merely a close one.
            assertTrue("1", Fixed.sin(180 - i) == Fixed.sin(i));
        }
        // Make sure there's an axis of symmetry at 270 degrees.
        for (int i = 181, j = 0; i < 270; i++, j++) {
            System.out.println("2 " + Fixed.sin(i) + ' ' + Fixed.sin(359-j));
            assertTrue("2", Fixed.sin(i) == Fixed.sin(359 - j));
        }
        // Make sure there's origin symmetry around a full rotation.
        for (int i = 1; i < 180; i++) {
            System.out.println("3 " + Fixed.sin(i) + ' ' + (-Fixed.sin(360-i)));
            // Angles i and 360 - i must give sines of equal size and opposite sign, for example 1
            // and 359.
            assertTrue("3", Fixed.sin(i) == (-Fixed.sin(360-i)));
        }
    }

    /**
     * Test calculation of cosines.
     */
    public void test_cosf() {
        // Make sure the values are mirrored with opposite sign around 90
        // degrees.
        for (int i = 0; i < 90; i++) {
            assertTrue("4", Fixed.cos(i) == (-Fixed.cos(180-i)));
        }
        // Make sure the values are mirrored with opposite sign around 270
        // degrees.
        for (int i = 181, j = 0; i < 270; i++, j++) {
            // This uses the same pairing as the sine test: i and 359 - j sum to 540, so they
            // mirror around 270.
            assertTrue("5", Fixed.cos(i) == (-Fixed.cos(359-j)));
        }
        // Make sure there's an axis of symmetry around a full rotation.
        for (int i = 1; i < 180; i++) {
            assertTrue("6", Fixed.cos(i) == Fixed.cos(360-i));
        }
    }
}
