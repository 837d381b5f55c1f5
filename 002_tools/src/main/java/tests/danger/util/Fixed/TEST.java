/*
 * Tests the Fixed math helpers. Division by zero and the square root of -1 must each raise
 * ArithmeticException. The sine and cosine of integer degree angles must obey exact mirror
 * symmetries around 90, 180 and 270 degrees. The results are compared with ==, so the symmetric
 * values must be exactly equal, not just close.
 */
package tests.danger.util.Fixed;

import danger.util.Fixed;

import junit.framework.TestCase;

public class TEST extends TestCase {

    public void test_dividebyzero() {
        try {
            // The return in the catch is the passing path; fail below runs only when no exception
            // is thrown.
            Fixed.divide(100, 0);
        }
        catch (ArithmeticException e) {
            return;
        }
        fail("Should have encountered an ArithmeticException in test_dividebyzero");
    }

    public void test_sqrt() {
        try {
            Fixed.sqrt(-1);
        }
        catch (ArithmeticException e) {
            return;
        }
        fail("Should have encountered an ArithmeticException in test_sqrt");
    }

    /*
    sinf(x) == sinf(180-x) for all x in [0;90)
    sinf(181+i) == sinf(359-i) for all i in [0;89)
    sinf(x) == -sinf(360-x) for all x in [1;180)
    */

    public void test_sinf() {
        int i;
        
        for (i = 0; i < 90; i++) {
            System.out.println("1 "+Fixed.sin(180-i)+" "+ Fixed.sin(i));
            assertTrue("1",Fixed.sin(180-i) == Fixed.sin(i));
        }

        i = 0;
        // i and y advance together, so y = 181 + i and 359 - i stay mirror images around 270
        // degrees.
        for (int y = 181; y < 270; i++, y++) {
            System.out.println("2 "+Fixed.sin(y)+" "+ Fixed.sin(359-i));
            assertTrue("2",Fixed.sin(y) == Fixed.sin(359-i));
        }
        
        // Checks that sin(y) is the exact negation of sin(360 - y); y = 1 pairs with 359.
        for (int y = 1; y < 180; y++) {
            System.out.println("3 "+Fixed.sin(y)+" "+-Fixed.sin(360-y));
            assertTrue("3",Fixed.sin(y) == -Fixed.sin(360-y));
        }
            
    }

    /*
    cosf(x) == -cosf(180-x) for all x in [0;90)
    cosf(181+i) == -cosf(359-i) for all i in [0;89)
    cosf(x) == cosf(360-x) for all x in [1;180)
    */

    public void test_cosf() {
        int i;

        for (i = 0; i < 90; i++) {
            assertTrue("4",Fixed.cos(i) == -Fixed.cos(180-i));
        }

        i = 0;
        // x = 181 + i pairs with 359 - i, so the cosine values must be exact negations of each
        // other.
        for (int x = 181; x < 270; i++, x++) {
            assertTrue("5",Fixed.cos(x) == -Fixed.cos(359-i));
        }

        for (int y = 1; y < 180; y++) {
            assertTrue("6",Fixed.cos(y) == Fixed.cos(360-y));
        }
    }

}
