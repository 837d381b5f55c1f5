package tests.danger.audio;

import junit.framework.TestSuite;

/**
 * Aggregates the per-class suites of the audio package so they run as one suite.
 */
public class TEST extends TestSuite {
    public TEST() {
        this.addTestSuite(tests.danger.audio.AudioManager.TEST.class);
    }
}
