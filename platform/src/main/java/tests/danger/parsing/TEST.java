/*
 * Round-trips one mixed string through GSMStrings hex encoding and decoding 5000 times and asserts
 * that each decode equals the input. The string holds ASCII punctuation, Greek capitals, accented
 * Latin letters, newline, carriage return and the euro sign. The elapsed wall-clock time is then
 * logged through DEBUG.p.
 */
package tests.danger.parsing;

import danger.system.phone.GSMStrings;
import danger.util.DEBUG;

import junit.framework.TestCase;

public class TEST extends TestCase {
    public void test_parsingBenchmark()    {

        String testString = "The quick-brown-fox jumped over the " +
           "lazy_dog?!...@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u0394\u03a6\u0393" +
           "\u039b\u03a9\u03a0\u03a8\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5\u03a3\u0398\u039e" +
           "\u00c6\u00e6\u00df\u00c9 !\"#\u00a4%&'()*+,-./1342057689:;<=>?\u00a1CHRIS " +
           "ATE ZERO GYROS BUT JEFF, WILL, PETE AND XUAN MOVED QUICKLY" +
           "\u00c4\u00d6\u00d1\u00dc\u00a7\u00bfxyz\u00e4\u00f6\u00f1\u00fc\u00e0^{\\[~]|\u20ac";

        long before = System.currentTimeMillis();

        for (int i=0; i<5000; i++) {
            String hexi = GSMStrings.toGSM0707HexString(testString);
            
            String test2 = GSMStrings.fromGSM0707HexString(hexi);
            
            assertEquals(test2, testString);
        }
        // The measured time covers encoding, decoding and the assertion on each of the 5000
        // passes.
        long duration = (System.currentTimeMillis() - before);

        DEBUG.p("GSMStrings benchmark took " + duration + " millis");
    }
}
