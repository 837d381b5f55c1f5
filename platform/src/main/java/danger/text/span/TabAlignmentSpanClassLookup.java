package danger.text.span;

final class TabAlignmentSpanClassLookup {
    static Class cachedTabAlignmentSpanType; // this is set up in TabAlignmentSpan

    /** a helper for creating classes from strings */
    static Class loadClass(String className, boolean returnArray) {
	try {
	    Class c = Class.forName(className);
	    // With returnArray false, an array class name yields its element type.
	    if (!returnArray) {
		c = c.getComponentType();
	    }
	    return c;
	} catch (ClassNotFoundException ncdfe) {
	    throw new NoClassDefFoundError(ncdfe.getMessage());
	}
    }
}
