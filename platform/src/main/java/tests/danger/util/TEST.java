/*
 * Builds the test suite for the danger.util package from the per-class test suites. Most classes
 * are added with addTestSuite, which turns each class's test methods into tests; the format entry
 * is added as a ready-made Test instance.
 */
package tests.danger.util;

import junit.framework.TestSuite;

public class TEST extends TestSuite {
    public TEST() {
        this.addTestSuite(tests.danger.util.Arrays.TEST.class);
        this.addTestSuite(tests.danger.util.ByteArray.TEST.class);
        this.addTestSuite(tests.danger.util.Collections.TEST.class);
        this.addTestSuite(tests.danger.util.FilteredActiveList.TEST.class);
        this.addTestSuite(tests.danger.util.IdentityHashtable.TEST.class);
        this.addTestSuite(tests.danger.util.MathUtils.TEST.class);
        this.addTestSuite(tests.danger.util.PackedIntVector.TEST.class);
        this.addTestSuite(tests.danger.util.StdActiveObject.TEST.class);
        this.addTestSuite(tests.danger.util.StringUtils.TEST.class);
        this.addTestSuite(tests.danger.util.VectorUtils.TEST.class);
        this.addTestSuite(tests.danger.util.WeakHashtable.TEST.class);
        this.addTestSuite(tests.danger.util.WeakIdentityHashtable.TEST.class);
        // Added with addTest as a constructed object rather than a class.
        this.addTest(new tests.danger.util.format.TEST());
        this.addTestSuite(tests.danger.util.LzssStringDecoder.TEST.class);
    }
}
