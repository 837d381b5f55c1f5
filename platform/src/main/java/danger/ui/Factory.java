package danger.ui;

/**
 * Makes the views that a dialog, screen or alert resource names by class.
 * The resource decoders call {@link #createView(String)}; an application
 * subclasses Factory to build its own classes (for example ones with
 * constructor arguments or that a class loader can't see) and hands the
 * subclass to the decoder.
 */
public class Factory {
    private static Factory sDefaultFactory;

    public Factory() {
    }

    /** The factory used when a decoder is given none. */
    public static synchronized Factory getDefaultFactory() {
        if (sDefaultFactory == null) {
            sDefaultFactory = new Factory();
        }
        return sDefaultFactory;
    }

    /**
     * Makes a view of the named class through its no-argument constructor.
     * A name without a package is looked up in danger.ui.
     * @return the new view, or null when the class can't be found or made,
     *         or is no View
     */
    public View createView(String className) {
        if (className == null) {
            return null;
        }
        Class c = findClass(className);
        if (c == null && className.indexOf('.') < 0) {
            c = findClass("danger.ui." + className);
        }
        if (c == null || !View.class.isAssignableFrom(c)) {
            return null;
        }
        try {
            return (View) c.newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
