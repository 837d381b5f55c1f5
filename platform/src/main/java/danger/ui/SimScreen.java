/*
 * Simulator screen that draws through AWT. The constructor sizes the screen from
 * HardwareCapabilities and opens an AWTScreen window; pens draw into its back buffer, and off2On
 * has the window paint itself. The AWTScreen is held in a static field, so the static accessors
 * act on the most recently constructed screen. Fonts are resolved by name from a built-in table,
 * then from fonts installed at run time, then from a .font file. Font bytes must start with FFSS
 * followed by a format byte that picks the DeviceFont class.
 */
package danger.ui;

import danger.app.SimLoader;
import danger.font.FontManager;
import danger.system.HardwareCapabilities;
import danger.system.HardwarePuppet;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

public class SimScreen extends ScreenImpl
{
	public 
	SimScreen()
	{
		// Opens the window at position 100, 50.
		this( 100, 50 );
	}

	public 
	SimScreen( int x, int y )
	{
	    super( HardwareCapabilities.getScreenWidth(),
               HardwareCapabilities.getScreenHeight(),
               HardwareCapabilities.getScreenPhysicalWidth(),
               HardwareCapabilities.getScreenPhysicalHeight() );

        // Replaces the shared static AWTScreen, so a second SimScreen redirects the static methods
        // to its own window.
        mAwtScreen = new AWTScreen( getWidth(), getHeight(), x, y );
	}

    public Pen 
    createPen( int width, int height )
    {
        SimPen sp;
        // The pen draws on a Graphics of the back buffer rather than of the window, and it starts
        // with the default font.
        sp = new SimPen( mAwtScreen.getBackBuffer().getGraphics(), width, height );
        sp.mFont = FontManager.findDefaultFont();
        return sp;
    }
    
    void
    getScreenBitmap( Bitmap bitmap )
    {
        Image image = mAwtScreen.getBackBuffer();
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int pixels[] = new int[width*height];

        PixelGrabber pg = new PixelGrabber(
            image, 0, 0, width, height, pixels, 0, width);

        // Retries grabPixels until it returns without interruption, so the pixel array is complete
        // before it is read.
        for(;;) {
            try {
                pg.grabPixels();
                break;
            } catch (InterruptedException e) {
                System.err.println( "grabPixels() was interrupted!" );
            }
        }

        Bitmap src = new Bitmap( width, height );
        Pen p = src.createPen();

        // Each pixel is plotted on its own. pixels is row-major, so with width 240 the pixel at
        // column 5, row 2 is index 2*240 + 5 = 485.
        for( int i=0; i < width; i++ ) {
            for( int j=0; j < height; j++ ) {
                p.setColor( pixels[(j*width)+i] );
                p.drawPoint( i, j );
            }
        }
        // The whole screen is built in a local bitmap first and then copied into the caller's
        // bitmap.
        bitmap.copyFrom( src );
    }

    Pen
    createBitmapPen( Bitmap map, int x, int y )
    {
        return new SimBitmapPen( map, x, y );
    }

    private static void
    setupOldFallbacks()
    {
        // Builds the fallback list once; if FontManager returns no list, sFallbackFonts stays null
        // and the next call tries again.
        if( sFallbackFonts == null ) {
            String fallbackNames[] = FontManager.getFallbackFontList();
            if( fallbackNames != null ) {
                // The array is assigned before the loop because creating each fallback calls back
                // into setupOldFallbacks through createDevFont. The non-null field stops that
                // recursion, and the fonts created during setup receive the partly filled array. A
                // fallback that fails to load leaves a null slot.
                sFallbackFonts = new DeviceFont[ fallbackNames.length ];
                for( int i=0; i < fallbackNames.length; i++ ) {
                    int size = FontManager.getFontSizeFromOldName( fallbackNames[i] );
                    int style = FontManager.getFontStyleFromOldName( fallbackNames[i] );
                    sFallbackFonts[i] = createDevFont( fallbackNames[i], "", size, style );

                    System.out.println( "##### add fallback " + fallbackNames[i] + " " + size + " " + style );
                }
            }
        }
    }

    Font
    createFont( String oldFontName )
    {
        // Lookup order is the built-in table, then installed fonts, then a file with the name as
        // given. The first match wins, so installing a font under a built-in name has no effect.
        // A built-in name whose font file is missing gets the host font of its family.
        for( int i=0, len=sFontMap.length; i < len; i++ ) {
            if( sFontMap[i].mName.equals( oldFontName ) ) {
                Font f = createDevFont( oldFontName,
                                        sFontMap[i].mFamily,
                                        sFontMap[i].mSize,
                                        sFontMap[i].mStyle );
                // Without the device's font file the host's fonts draw the same family, size and
                // style.
                if( f == null ) {
                    f = SimTypeface.createFont( sFontMap[i].mFamily, sFontMap[i].mSize, sFontMap[i].mStyle );
                }
                return f;
            }
        }
        // Installed fonts are searched in the order installFont added them, so between two entries
        // of the same name the earlier one wins. A load error returns null instead of going on to
        // the file lookup.
        synchronized( sInstalledFontMap ) {
            for( int i=0,len=sInstalledFontMap.size(); i < len; i++ ) {
                FontMap fm = (FontMap) sInstalledFontMap.elementAt( i );
                if( fm.mName.equals(oldFontName) ) {
                    try {
                        return createDevFont( oldFontName, fm.mFamily, fm.mSize, fm.mStyle, fm.mBytes );
                    } catch( Exception ex ) {
                        System.err.println( "loading font " + oldFontName + ":" );
                        ex.printStackTrace();
                        return null;
                    }
                }
            }
        }
        // As a last resort, loads a font file named after oldFontName, with an empty family and
        // zero size and style; the result is null if no file loads.
        return createDevFont( oldFontName, "", 0, 0 );
    }

    static private DeviceFont
    createDevFont( String oldName, String family, int size, int style )
    {
        byte bytes[] = null;
        String s = oldName;
        // Outline variants share the plain font file: BortBoldOutline9 has Outline at index 8, and
        // removing it gives /fonts/BortBold9.font. Only the first Outline is removed.
        int ix = s.indexOf( "Outline" );
        if( ix != -1 ) {
            s = s.substring( 0, ix ) + s.substring( ix + 7 );
        }
        String fn = "/fonts/" + s + ".font";
        try {

            // The name is first looked up under /fonts at the classpath root.
            InputStream is = SimScreen.class.getResourceAsStream( fn );
            if( is == null ) {
                // not a packaged resource; try the "fonts" directory under the working directory
                fn = "./fonts/" + s + ".font";

                System.out.println( "Trying file " + fn );
                is = new FileInputStream( new File( fn ) );
            }
            // Any Throwable ends in a null return, whether a missing file, a read error or an
            // unknown format from the five-argument overload. The message is printed unless a
            // system property that defaults to true is set to something else.
            bytes = SimLoader.getStreamBytes( is );
            is.close();
            return createDevFont( oldName, family, size, style, bytes );
        } catch( Throwable ex ) {
            if( "true".equals(System.getProperty("com.ixrador.displayerrs.font", "true")) ) {
                System.err.println( "Cannot load font '" + s + "' from '" + fn + "': " + ex );
            }
            return null;
        }
    }

    static private DeviceFont
    createDevFont( String oldName, String family, int size, int style, byte bytes[] )
    {
        // Fallbacks are set up first so that every DeviceFont receives the shared array.
        setupOldFallbacks();

        // The first four bytes must read FFSS, and the fifth picks the class from 1, 2, 3 or 8;
        // any other value throws RuntimeException, and a truncated header can throw
        // ArrayIndexOutOfBoundsException. Installed fonts reach this point with their stored
        // bytes, so they need the same header.
        if( bytes[0] == 'F' && bytes[1] == 'F' && bytes[2] == 'S' && bytes[3] == 'S' ) {
            switch( bytes[4] ) {
            case 1: return new DeviceFont1( bytes, oldName, sFallbackFonts, family, size, style );
            case 3: return new DeviceFont3( bytes, oldName, sFallbackFonts, family, size, style );
            case 2: return new DeviceFont2( bytes, oldName, sFallbackFonts, family, size, style );
            case 8: return new DeviceFont8( bytes, oldName, sFallbackFonts, family, size, style );
            }
        }
        throw new RuntimeException( "unknown font format" );
    }

    static public void
    installFont( byte fname[], byte ttf[], byte familyName[], int fsize, int fstyle )
    {
        // Names are decoded with the platform default charset, and entries are only ever appended,
        // so duplicates accumulate.
        synchronized( sInstalledFontMap ) {
            sInstalledFontMap.addElement( new FontMap( new String(fname), new String(familyName), fsize, fstyle, ttf ) );
        }
    }
    
    /**
     * The names of the built-in and the installed fonts, one a line.
     */
    static public String
    getFontNames()
    {
        StringBuffer names = new StringBuffer();
        // Built-in names come first in table order, then installed names in install order,
        // duplicates included.
        for( int i=0; i < sFontMap.length; i++ ) {
            names.append( sFontMap[i].mName ).append( '\n' );
        }
        synchronized( sInstalledFontMap ) {
            for( int i=0,len=sInstalledFontMap.size(); i < len; i++ ) {
                names.append( ((FontMap) sInstalledFontMap.elementAt( i )).mName ).append( '\n' );
            }
        }
        return names.toString();
    }

    public void
    off2On()
    {
        // The window's Graphics can be null when the component cannot be drawn on, so it is
        // disposed only when one was obtained.
        Graphics g = mAwtScreen.getGraphics();
        try {
            mAwtScreen.paint( g );
        } finally {
            if( g != null ) {
                g.dispose();
            }
        }
    }
    
    static Graphics getGraphics()
    {
        // Each call returns a new Graphics on the back buffer.
        return mAwtScreen.getBackBuffer().getGraphics();
    }

    public final HardwarePuppet 
    getHardwarePuppet()
    {
        return mAwtScreen.getHardwarePuppet();
    }
    
    public static java.awt.Point
    getLocation()
    {
        return mAwtScreen.getLocation();
    }
    
    static Frame
    getFrame()
    {
        return (Frame)mAwtScreen;
    }
    
    public static BufferedImage
    screenCapture()
    {
        return screenCapture( false );
    }
    
    public static void
    screenCapture( String outputFile )
    {
        AWTScreen.screenCapture( outputFile );
    }
    
    public static BufferedImage
    screenCapture( boolean includePuppet )
    {
        return mAwtScreen.screenCapture( includePuppet );
    }
    
	boolean
	isEventSenderThread()
	{
		return false;
	}
    
    Typeface
    createTypeface(String name)
    {
        return new SimTypeface(name);
    }
    Typeface
    createTypeface(byte[] bytes)
    {
        return new SimTypeface(bytes);
    }


    /**
     * Shared by all the static methods and replaced by each SimScreen constructor.
     */
    private static AWTScreen mAwtScreen;
    
    /**
     * Public and mutable; the constants below give the default and the range of 1 to 3.
     */
    public static int sZoomFactor = 1;
    
    static final int kDefaultZoomFactor = 1;
    static final int kMinZoomFactor = 1;
    static final int kMaxZoomFactor = 3;

    private final static boolean DEBUG_PHONE_RING = false;
    private static DeviceFont[] sFallbackFonts;

    /**
     * Built-in fonts, each given as name, family, size and style. Style values combine by
     * addition: BortBoldItalic9 uses 6, the sum of BortBold9's 2 and BortItalic9's 4, and the
     * Fixed and Knob entries add 0x100. Lookup is by exact, case-sensitive name.
     */
    static private FontMap sFontMap[] = {

        new FontMap( "Bort9" ,  "bort", 9, 0 ),
        new FontMap( "BortBold9" ,  "bort", 9, 2 ),
        new FontMap( "BortItalic9" ,  "bort", 9, 4 ),

        new FontMap( "Bort7" ,  "bort", 7, 0 ),
        new FontMap( "BortBold7" ,  "bort", 7, 2 ),
        new FontMap( "BortItalic7" ,  "bort", 7, 4 ),

        new FontMap( "Bort12" , "bort", 12, 0 ),
        new FontMap( "Bort18" ,  "bort", 18, 0 ),
        new FontMap( "BortOutline18" , "bort", 18, 8 ),
        new FontMap( "BortBold12" , "bort", 12, 2 ),
        new FontMap( "BortItalic12" , "bort", 12, 4 ),
        new FontMap( "BortOutline9" , "bort", 9, 8 ),
        new FontMap( "BortOutline7" , "bort", 7, 8 ),
        new FontMap( "BortOutline12" , "bort", 12, 8 ),

        new FontMap( "BortBoldItalic9" ,       "bort", 9, 6 ),
        new FontMap( "BortBoldItalicOutline9" ,"bort", 9, 14 ),
        new FontMap( "BortBoldOutline9" ,      "bort", 9, 10 ),
        new FontMap( "BortItalicOutline9" ,    "bort", 9, 12 ),

        new FontMap( "BortBoldItalic7" ,       "bort", 7, 6 ),
        new FontMap( "BortBoldItalicOutline7" ,"bort", 7, 14 ),
        new FontMap( "BortBoldOutline7" ,      "bort", 7, 10 ),
        new FontMap( "BortItalicOutline7" ,    "bort", 7, 12 ),

        new FontMap( "BortBoldItalic12" ,       "bort", 12, 6 ),
        new FontMap( "BortBoldItalicOutline12" ,"bort", 12, 14 ),
        new FontMap( "BortBoldOutline12" ,      "bort", 12, 10 ),
        new FontMap( "BortItalicOutline12" ,    "bort", 12, 12 ),

        new FontMap( "Fixed4x8" ,"fixed", 8, 0x100 ),
        new FontMap( "Fixed5x7" ,"fixed", 7, 0x100 ),
        new FontMap( "Fixed6x10" ,"fixed", 10, 0x100 ),
        new FontMap( "Fixed4x6" ,"fixed", 6, 0x100 ),
        
        new FontMap( "Knob6" ,"knob", 6, 0x100 ),
        new FontMap( "KnobBold6" ,"knob", 6, 0x100+2 ),
        new FontMap( "KnobItalic6" ,"knob", 6, 0x100+4 ),
        new FontMap( "KnobBoldItalic6" ,"knob", 6, 0x100+6 ),        

        new FontMap( "Knob7" ,"knob", 7, 0x100 ),
        new FontMap( "KnobBold7" ,"knob", 7, 0x100+2 ),
        new FontMap( "KnobItalic7" ,"knob", 7, 0x100+4 ),
        new FontMap( "KnobBoldItalic7" ,"knob", 7, 0x100+6 ),

        new FontMap( "Knob9" ,"knob", 9, 0x100 ),
        new FontMap( "KnobBold9" ,"knob", 9, 0x100+2 ),
        new FontMap( "KnobItalic9" ,"knob", 9, 0x100+4 ),
        new FontMap( "KnobBoldItalic9" ,"knob", 9, 0x100+6 ),
        
        new FontMap( "Knob12" ,"knob", 12, 0x100 ),
        new FontMap( "KnobBold12" ,"knob", 12, 0x100+2 ),
        new FontMap( "KnobItalic12" ,"knob", 12, 0x100+4 ),
        new FontMap( "KnobBoldItalic12" ,"knob", 12, 0x100+6 ),
        
        
        new FontMap( "Twig8" ,"twig", 8, 0 ),
        new FontMap( "Twig10" ,"twig", 10, 0 ),

    };
    /**
     * Fonts added by installFont; every access synchronizes on this Vector.
     */
    static private Vector sInstalledFontMap = new Vector();

}
