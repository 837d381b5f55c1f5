/*
 * Builds a JUnit suite holding one test class, found by loading an array class by name and taking
 * its element type; the class is cached in a static field so later instances reuse it.
 */
package tests.danger.util.format;

import junit.framework.TestSuite;

public class TEST extends TestSuite {
  static Class arrayTestClass;
  
  static Class classFor(String s, boolean b)
  {
    try {
    Class aclass = Class.forName(s);
    // With b false the name must denote an array class, and its element type is returned instead.
    if (!b) aclass = aclass.getComponentType();
    return aclass;
    } catch (ClassNotFoundException classnotfoundexception) {
    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
  
  public TEST() {
    Object object = (arrayTestClass != null) 
      ? arrayTestClass 
      : (arrayTestClass = TEST.classFor(
    		  "[Ltests.danger.util.format.DateFormat.TEST;", false));
    
    addTestSuite((Class) object);
  }
}
