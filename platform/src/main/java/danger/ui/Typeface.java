package danger.ui;

import danger.util.ByteArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for a font family. Subclasses supply family, style, sizes and font creation, and this class
 * caches the fonts made from it.
 */
public abstract class Typeface {
    static final int STYLE_MASK = 262;
    
    /**
     * Creates a new Typeface based on a definition in the format expected by
     * the system.
     * @param def A byte array containing the typeface definition
     * @return The <CODE>Typeface</CODE> creation
     */
    public static Typeface create(byte[] def) {
        return Screen.sRoot.createTypeface(def);
    }

    /**
     * Convenience method that creates a new Typeface based on a resource in a
     * class's package.
     * @see danger.ui.Typeface#create
     * @param c The calling class.
     * @param filename The name of the resource to open.
     * @return The <CODE>Typeface</CODE> creation, null on failure
     */
    public static Typeface createFromResource(Class c, String filename) {
        // Returns null when the resource is missing or reading it fails. Errors thrown by create
        // itself are not caught.
        Typeface face = null;
        try {
            InputStream is = c.getResourceAsStream(filename);
            if (is != null) {
                byte[] faceDefinition;
                try {
                    faceDefinition = ByteArray.fromStream(is);
                } finally {
                    is.close();
                }
                System.err.println("creating typeface: " + filename + ' ' + faceDefinition);
                face = create(faceDefinition);
            }
        } catch (IOException ioe) {
            System.err.println("Typeface.createFromResource - IOException: " + ioe);
            face = null;
        }
        return face;
    }

    /**
     * Adds a new Typeface to the database based on a definition in the format
     * expected by the system.
     * @param facedef A byte array containing the typeface definition
     * @return The name returned for the added typeface
     */
    public static String add(byte[] facedef) {
        return Screen.sRoot.addTypeface(facedef);
    }

    /**
     * Convenience method that adds a new Typeface based on a resource in a
     * class's package.
     * @see danger.ui.Typeface#add
     * @param c The calling class.
     * @param filename The name of the resource to open.
     * @return The name returned for the added typeface, null on failure
     */
    public static String addFromResource(Class c, String filename) {
        // Same null rules as createFromResource.
        String face = null;
        try {
            InputStream is = c.getResourceAsStream(filename);
            if (is != null) {
                byte[] faceDefinition;
                try {
                    faceDefinition = ByteArray.fromStream(is);
                } finally {
                    is.close();
                }
                System.err.println("creating typeface: " + filename + ' ' + faceDefinition);
                face = add(faceDefinition);
            }
        } catch (IOException ioe) {
            System.err.println("Typeface.addFromResource - IOException: " + ioe);
            face = null;
        }
        return face;
    }

    /**
     * Returns a <CODE>Font</CODE> based on this <CODE>Typeface</CODE> and with
     * the specified size, in this typeface's style.
     */
    public Font getFont(int size) {
        return getFont(size, getStyle());
    }

    public String getName() {
        return getFamily() + '-' + Font.styleToString(getStyle());
    }

    public abstract String getFamily();

    abstract int getStyle();
    
    /** Get the set of pixel sizes at which this Typeface/font is available. */
    public abstract int[] getSupportedSizes();
    
    abstract Font createFont(int size, int style);

    // create if necessary, otherwise reuse
    Font getFont(int size, int style) {
        // The size is snapped first, so requests that snap alike share one cached Font. With sizes
        // 8, 12 and 16, both 11 and 13 return the 12 font.
        size = adjustToAvailableSize(size);

        int n = fonts.size();
        for (int i = 0; i < n; i++) {
            Font f = (Font) fonts.get(i);
            if (f.getSize() == size && f.getStyle() == style)
                return f;
        }
        // Fonts are added to the cache and never removed.
        Font f = createFont(size, style);
        fonts.add(f);
        return f;
    }

    /*
     * Picks the supported size closest to the requested one.
     */
    private final int adjustToAvailableSize(int size) {
        int[] available = getSupportedSizes();
        if (available != null) {
            // The distance starts at size itself, so a supported size wins only when it is nearer
            // than that. For example, 3 with only 10 available stays 3. Ties keep the earlier
            // entry.
            int nsize = size, diff = size;
            for (int i = 0, n = available.length; i < n; i++) {
                int cdiff = Math.abs(size - available[i]);
                if (cdiff < diff) {
                    diff = cdiff;
                    nsize = available[i];
                }
            }
            return nsize;
        }
        // With no size list, any size is taken as asked.
        return size;
    }

    /**
     * Disposes every font made through getFont.
     */
    public void dispose() { 
        int n = fonts.size();

        for (int i = 0; i < n; i++)
            disposeFont((Font)fonts.get(i));
    }

    abstract void disposeFont(Font f);

    private final void initFonts() {
        fonts = new ArrayList();
    }

    private List fonts;

    /**
     * The cache exists before any subclass constructor can call getFont.
     */
    public Typeface() { initFonts(); }
}
