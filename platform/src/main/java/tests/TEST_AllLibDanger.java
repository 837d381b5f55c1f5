/*
 * Builds one JUnit suite that gathers the audio, crypto, SMS, parsing, util and media tests so
 * they run together.
 */
package tests;

import junit.framework.TestSuite;

public class TEST_AllLibDanger extends TestSuite {

    public TEST_AllLibDanger() {
        // addTest takes a ready-made test instance, while addTestSuite builds a suite from a
        // class's test methods by reflection.
        addTest(new tests.danger.audio.TEST());
        addTest(new tests.danger.crypto.TEST());
        addTestSuite(tests.danger.messaging.sms.SMSServices.TEST.class);
        addTestSuite(tests.danger.parsing.TEST.class);
        addTest(new tests.danger.util.TEST());
        addTestSuite(tests.javax.microedition.media.control.ToneControl.TEST.class);
        addTestSuite(tests.javax.microedition.media.Player.TEST.class);
        addTestSuite(tests.javax.microedition.media.PlayerListener.TEST.class);
    }
}
