/*
 * Gathers the audio, crypto, messaging, parsing and util tests plus the media API tests into one
 * JUnit 3 suite, built when this class is instantiated.
 */
package tests;

import junit.framework.TestSuite;

public class TEST_AllLibDanger extends TestSuite
{
    public TEST_AllLibDanger()
    {
        // These test objects are added as built, while classes passed to addTestSuite are scanned
        // by JUnit for their test methods.
        this.addTest(new tests.danger.audio.TEST());
        this.addTest(new tests.danger.crypto.TEST());
        this.addTest(new tests.danger.messaging.TEST());
        this.addTestSuite(tests.danger.parsing.TEST.class);
        this.addTest(new tests.danger.util.TEST());
        this.addTestSuite(tests.javax.microedition.media.control.ToneControl.TEST.class);
        this.addTestSuite(tests.javax.microedition.media.Player.TEST.class);
        this.addTestSuite(tests.javax.microedition.media.PlayerListener.TEST.class);
    }
}
