/*
 * Owns the typeface and font caches and turns font names into Font objects, leaving the
 * event-thread check, screen capture and typeface parsing to subclasses. The two-argument
 * constructor reads an optional fonts/font.properties map, then resolves the seven default fonts
 * through findFont. Style-qualified names go through getTypeface, and other names through the
 * mFontMap cache and createFont. Typefaces are loaded on first use from .ttf files, built by
 * createTypeface and kept in faceMap under their lowercased names.
 */
package danger.ui;

import danger.system.Hardware;
import danger.util.ByteArray;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

abstract class ScreenImpl
{
    /**
     * Filled in by the constructor; mDefaultFont is also what findFont returns whenever a lookup
     * fails.
     */
    protected Font mDefaultFont;
    protected Font mDefaultBoldFont;
    protected Font mDefaultItalicFont;
    protected Font mDefaultBoldItalicFont;
    protected Font mDefaultOutlineFont;
    protected Font mDefaultItalicOutlineFont;
    protected Font mDefaultBoldOutlineFont;
    private int mPhysicalWidth;
    private int mPhysicalHeight;
    
	String[] getFontNames(int which)
	{
		return Hardware.getFontNames(which);
	}

    Font findFont(String name) {
        // A name that splits gives the face in parts[0], the style in parts[1] and the size in
        // parts[2]; otherwise the whole name is the cache key.
        String[] parts = Font.splitNameToParts(name);
        Font retval;
        if (parts != null) {
            int style = Font.stringToStyle(parts[1]);
            // The typeface is chosen by face plus only the masked style bits, while the full style
            // is still passed to getFont.
            String facename = parts[0] + '-'
                +Font.styleToString(style
                    & 0x106);
            Typeface face = getTypeface(facename);
            if (face == null) {
                System.out.println("Can't find typeface: "+facename);
                retval = mDefaultFont;
            } else {
                // A non-numeric size part throws NumberFormatException out of findFont.
                int size = Integer.parseInt(parts[2]);
                retval = face.getFont(size, style);
            }
        } else {
            // Built fonts are cached, but a name createFont cannot build is not, so it is retried
            // on each call and yields mDefaultFont.
            retval = (Font)mFontMap.get(name);
            if (retval == null) {
                retval = createFont(name);
                if (retval == null) {
                    retval = mDefaultFont;
                } else
                    mFontMap.put(name, retval);
            }
        }
        return retval;
    }
   
    Font createFont(String name)
    {
        // The base returns null, so without an override an uncached unsplittable name resolves to
        // mDefaultFont.
        return null;
    }
    
    Pen createBitmapPen(Bitmap bm, int paletteOffset, int paletteSize)
    {
        return null;
    }

    Pen createPen(int palOffset, int palSize)
    {
        return null;
    }
    
    abstract boolean isEventSenderThread();
    
    /* Fills the given bitmap with the pixels of the screen. */
    abstract void getScreenBitmap(Bitmap bm);

    Font findDefaultFont() { return mDefaultFont;}

    Font findDefaultBoldFont() { return mDefaultBoldFont;}

    Font findDefaultItalicFont() { return mDefaultItalicFont;}
    Font findDefaultBoldItalicFont() { return mDefaultBoldItalicFont;}

    Font findDefaultOutlineFont() { return mDefaultOutlineFont;}
    Font findDefaultItalicOutlineFont() { return mDefaultItalicOutlineFont;}
    Font findDefaultBoldOutlineFont() { return mDefaultBoldOutlineFont;}

    boolean createTypefaceFromFile(String filename) {
        boolean created = false;
        try {
            File f = new File(filename);
            // File.length gives 0 for a missing file, and the FileInputStream below then throws,
            // which is caught as an IOException.
            System.err.println("----> "+f.length());
            InputStream is = new FileInputStream(filename);
            try {
                byte[] faceDefinition = ByteArray.fromStream(is);
                // True only when addTypeface returns a name; the stream is closed even if parsing
                // fails.
                created = addTypeface(faceDefinition) != null;
            } finally {
                is.close();
            }
        } catch (IOException ioe) {
            System.err.println("Typeface.createFromFile - IOException: "+ioe);
            created = false;
        }
        return created;
    }

    abstract Typeface createTypeface(byte[] facedef);

    String addTypeface(byte[] facedef) {
        String name;
        try {
            // Any Throwable from the parser, including a null face, makes the result null instead
            // of propagating.
            Typeface face = createTypeface(facedef);
            name = face.getName().toLowerCase();
            System.err.println("added typeface: "+face.getName());
            // Keyed by the face's own lowercased name, which getTypeface and removeTypeface also
            // lowercase before lookup.
            faceMap.put(name, face);
        } catch (Throwable e) {
            name = null;
        }
        return name;
    }

    void removeTypeface(String name) {
        Typeface face = (Typeface)faceMap.remove(name.toLowerCase());
        if (face != null) {
            face.dispose();
        }
    }
    
    Typeface getTypeface(String facename) {
        Typeface face = (Typeface)faceMap.get(facename.toLowerCase());
        if (face == null) {
            // On a miss the file is loaded and the lookup repeated, which succeeds only if the
            // loaded face's own name equals facename ignoring case; requesting "Sans" reads
            // /flash/fonts/Sans.ttf.
            if (loadTypeface(facename)) {
                face = (Typeface)faceMap.get(facename.toLowerCase());
            }
        }
        return face;
    }

    void invalidate() { }

    boolean loadTypeface(String facename) {
        String filename = "/flash/fonts/"+facename+".ttf";
        return createTypefaceFromFile(filename);
    }


    void loadDefaultFaceMap(Map facemap, String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            DataInputStream props = new DataInputStream(in);
            for(String line = props.readLine(); line != null;
                                            line = props.readLine()) {
                // After trimming, comment lines and lines without '=' are skipped; "systemFont =
                // Sans12" gives key "systemfont" and value " Sans12" with its leading space, and a
                // repeated key overwrites.
                line = line.trim();
                if (line.startsWith("#"))
                    continue;
                int splitIndex = line.indexOf("=");
                if (splitIndex == -1)
                    continue;
                String key = line.substring(0, splitIndex);
                String value = line.substring(splitIndex+1);
                facemap.put(key.trim().toLowerCase(), value);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    Font findFont(Map props, String key, String alt)
    {
        Font f;
        String fname = (String)props.get(key.toLowerCase());
        if (fname != null) {
            f = findFont(fname);
            // A configured font that resolves to mDefaultFont counts as not found, so alt is
            // tried; while mDefaultFont itself is being resolved it is still null, so only a null
            // result falls through.
            if (f != mDefaultFont)
                return f;
        }
        f = findFont(alt);
        return f;
    }
    
    /**
     * A screen of width by height pixels whose visible area measures
     * physicalWidth by physicalHeight (in the units the hardware
     * capabilities give).
     */
    ScreenImpl(int width, int height, int physicalWidth, int physicalHeight)
    {
        // Fonts are already loaded by the chained constructor before the physical size is stored.
        this(width, height);
        mPhysicalWidth = physicalWidth;
        mPhysicalHeight = physicalHeight;
    }

    int getPhysicalWidth() { return mPhysicalWidth;}
    int getPhysicalHeight() { return mPhysicalHeight;}

    int getWidth() { return mWidth;}
    int getHeight() { return mHeight;}
    int getDefaultFontHeight()
    { return mHeight >= 240 ? 12 : 9; }

    void off2On() { }

    private final void this_()
    {
        mFaceFiles = new HashMap();
        faceMap = new Hashtable();
    }

    ScreenImpl(int width, int height)
    {
        // faceMap must exist before the findFont calls below, which reach getTypeface.
        this_();
        mWidth = width;
        mHeight = height;
        mFontMap = new Hashtable();
        Map facemap = new HashMap(11);
        String propPath = "fonts/font.properties";
        // Without the file the map stays empty and every default comes from its Bort fallback
        // name.
        if (new File(propPath).exists())
            loadDefaultFaceMap(facemap, propPath);
        System.out.println("faces: "+facemap);
        String default_size = Integer.toString(getDefaultFontHeight());

        // mDefaultFont is resolved first so that each later failed lookup falls back to it instead
        // of null.
        mDefaultFont = findFont(facemap,
                                "systemFont", "Bort" + default_size);
        mDefaultBoldFont = findFont(facemap,
                                "boldSystemFont", "BortBold" + default_size);

        mDefaultItalicFont = findFont(facemap,
                                "italicSystemFont", "BortItalic"+default_size);
        mDefaultBoldItalicFont = findFont(facemap,
                                "boldItalicSystemFont","BortBoldItalic"+default_size);

        mDefaultOutlineFont = findFont(facemap,
                                "outlineSystemFont", "BortOutline" + default_size);
        mDefaultItalicOutlineFont = findFont(facemap,
                                "italicOutlineSystemFont", "BortItalicOutline"+default_size);
        mDefaultBoldOutlineFont = findFont(facemap,
                                "boldOutlineSystemFont", "BortBoldOutline" + default_size);
    }
    
    private int mWidth;
    private int mHeight;
    private Hashtable mFontMap;
    private Map mFaceFiles;
    private Hashtable faceMap;
}
