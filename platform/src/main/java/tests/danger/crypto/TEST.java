/*
 * Builds one JUnit suite from the crypto test classes, with one addTestSuite call per algorithm.
 * Each class is resolved by name through loadClass the first time and kept in a static field, so
 * later suites reuse the cached Class.
 */
package tests.danger.crypto;

import junit.framework.TestSuite;

public class TEST extends TestSuite {

    /**
     * Each name is an array type descriptor; passing false makes loadClass return its element
     * class, the TEST class of that package.
     */
    public TEST() {
        addTestSuite(md5TestClass != null ? md5TestClass :
            (md5TestClass = loadClass("[Ltests.danger.crypto.MD5.TEST;", false)));

        addTestSuite(shaTestClass != null ? shaTestClass :
            (shaTestClass = loadClass("[Ltests.danger.crypto.SHA.TEST;", false)));

        addTestSuite(hmacTestClass != null ? hmacTestClass :
            (hmacTestClass = loadClass("[Ltests.danger.crypto.HMAC.TEST;", false)));
        
        addTestSuite(blowfishTestClass != null ? blowfishTestClass :
            (blowfishTestClass = loadClass("[Ltests.danger.crypto.Blowfish.TEST;", false)));
        
        addTestSuite(aesTestClass != null ? aesTestClass :
            (aesTestClass = loadClass("[Ltests.danger.crypto.AES.TEST;", false)));
        
        addTestSuite(desTestClass != null ? desTestClass :
            (desTestClass = loadClass("[Ltests.danger.crypto.DES.TEST;", false)));
        
        addTestSuite(des3TestClass != null ? des3TestClass :
            (des3TestClass = loadClass("[Ltests.danger.crypto.DES3.TEST;", false)));
        
        addTestSuite(bigIntegerTestClass != null ? bigIntegerTestClass :
            (bigIntegerTestClass = loadClass("[Ltests.danger.crypto.BigInteger.TEST;", false)));
        
        addTestSuite(rsaKeyTestClass != null ? rsaKeyTestClass :
            (rsaKeyTestClass = loadClass("[Ltests.danger.crypto.RSAKey.TEST;", false)));
        
        addTestSuite(dsaKeyTestClass != null ? dsaKeyTestClass :
            (dsaKeyTestClass = loadClass("[Ltests.danger.crypto.DSAKey.TEST;", false)));
    }

    // loads the named class; for an array name without useArray, its element class
    static Class loadClass(String className, boolean useArray) {
        // Class.forName resolves the array name and getComponentType gives its element class; a
        // missing class becomes NoClassDefFoundError, so building the suite fails instead of
        // skipping tests.
        try {
            Class result = Class.forName(className);
            if (!useArray) result = result.getComponentType();
            return result;
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * These caches stay null until the constructor first resolves each one.
     */
    static Class md5TestClass;
    static Class shaTestClass;
    static Class hmacTestClass;
    static Class blowfishTestClass;
    static Class aesTestClass;
    static Class desTestClass;
    static Class des3TestClass;
    static Class bigIntegerTestClass;
    static Class rsaKeyTestClass;
    static Class dsaKeyTestClass;
}
