/*
 * Builds one suite that runs the util test classes in the order listed, each added by class so
 * that JUnit collects its test methods.
 */
package tests.danger.util;

import junit.framework.TestSuite;

/**
 * TestSuite that proceeds through all tests in folders under current tree.
 * 
 */
public class TEST extends TestSuite {

    public TEST() {
        addTestSuite(tests.danger.util.Arrays.TEST.class);
        addTestSuite(tests.danger.util.ByteArray.TEST.class);

        addTestSuite(tests.danger.util.Collections.TEST.class);
        addTestSuite(tests.danger.util.Decompressor.TEST.class);
        addTestSuite(tests.danger.util.FilteredActiveList.TEST.class);
        addTestSuite(tests.danger.util.Fixed.TEST.class);
        // The format tests are added as a ready-built Test instance rather than as a class, so
        // whatever its constructor assembles runs nested at this point in the order.
        addTest(new tests.danger.util.format.TEST());

        addTestSuite(tests.danger.util.IdentityHashtable.TEST.class);
        addTestSuite(tests.danger.util.LzssStringDecoder.TEST.class);
        addTestSuite(tests.danger.util.MathUtils.TEST.class);
        addTestSuite(tests.danger.util.PackedIntVector.TEST.class);
        addTestSuite(tests.danger.util.StdActiveObject.TEST.class);
        addTestSuite(tests.danger.util.StringUtils.TEST.class);
        addTestSuite(tests.danger.util.VectorUtils.TEST.class);
        addTestSuite(tests.danger.util.WeakHashtable.TEST.class);
        addTestSuite(tests.danger.util.WeakIdentityHashMap.TEST.class);
        addTestSuite(tests.danger.util.WeakIdentityHashtable.TEST.class);

    }
}
