/*
 * Simulator preferences kept as static string properties in a file named
 * DangerM2SimulatorProperties, resolved against the working directory. The Properties are loaded
 * lazily on first use and then shared by every call. Each setter, and each getter that finds its
 * key absent, rewrites the whole file. Getters store the given default when a key is missing, so
 * the file fills with defaults as they are first asked for. Load and save errors are swallowed, so
 * a missing or unreadable file behaves as empty.
 */
package danger.ui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class SimPrefs 
{
        public SimPrefs() {}
        
        public static String 
        getString( String name, String def )
        {
                return getOrSet( name, def );
        }
        
        public static void 
        setString( String name, String val )
        {
                instance().setProperty( name, val );
                save();
        }
        
        public static int 
        getInt( String name, int def )
        {
                String val = getOrSet( name, String.valueOf( def ) );
                // A stored value that is not a decimal int makes parseInt throw
                // NumberFormatException; the default is used only when the key is absent.
                return Integer.parseInt( val );
        }
        
        public static void 
        setInt( String name, int val )
        {
                instance().setProperty( name, String.valueOf( val ) );
                save();
        }
        
        public static boolean 
        getBoolean( String name, boolean def )
        {
                String val = getOrSet( name, def?"true":"false" );
                // Only the exact string true reads as true; True, TRUE, yes or an empty value all
                // read as false.
                return (val.equals( "true" ))?true:false;
        }

        public static void 
        setBoolean( String name, boolean val )
        {
                instance().setProperty( name, val?"true":"false" );
                save();
        }

        /**
         * Keys as they appear in the properties file.
         */
        public final static String PREF_DEVICE_TYPE              = "DeviceType";
        public final static String PREF_ZOOM_FACTOR              = "ZoomFactor";
        public final static String PREF_SHOW_HARDWARE_PUPPET     = "ShowHardwarePuppet";
        public final static String PREF_SAVE_DATASTORES          = "SaveDatastores";
        
        public final static String PREF_META_IS_MENU             = "MetaIsMenu";
        public final static String PREF_TRANSFER_CLIP            = "TransferClip";
        
        public final static boolean PREF_DEFAULT_SAVE_DATASTORES = false;
        public final static boolean PREF_DEFAULT_META_IS_MENU    = false;
        public final static boolean PREF_DEFAULT_TRANSFER_CLIP   = true;
        

        public static int
        getDeviceType()
        {
                return getInt( PREF_DEVICE_TYPE, DEFAULT_DEVICE_TYPE );
        }

        public static String
        getDeviceTypeString()
        {
                String s = "";
                
                // Types 7 and 3 both map to m2; HIPTOP, COLOR_HIPTOP, M1, M1_220x176 and any
                // unknown value fall through to the empty string.
                switch( getDeviceType() ) {
                        case DEVICE_TYPE_M2_240x480:
                        case DEVICE_TYPE_M2: 
                                s = "m2";
                                break;
                        case DEVICE_TYPE_M2HD:
                                s = "m2hd";
                                break;
                        case DEVICE_TYPE_STYLE:
                                s = "style";
                                break;
                        case DEVICE_TYPE_SHURIKEN: 
                                s = "shuriken";
                                break;
                        case DEVICE_TYPE_ZANTE:
                                s = "zante";
                                break;
                        default: s = "";
                }
                return s;
        }
        
        public static String
        getScreenColorSpaceString()
        {
                String s = "";
                // Only DEVICE_TYPE_HIPTOP gets gray4; every other value, unknown ones included,
                // gets color16.
                switch( getDeviceType() ) {
                        case DEVICE_TYPE_HIPTOP: s = "gray4"; break;
                        default: s = "color16"; break;
                }
                return s;
        }
        
        
        private static final Properties
        instance()
        {
                // The first caller triggers the load, and later calls reuse the same Properties
                // object, so values set by the setters stay visible without rereading the file.
                if( null == sProperties ) {
                        sProperties = loadProperties();
                }
                return sProperties;
        }

        private static final Properties
        loadProperties()
        {
                Properties p = new Properties();
                FileInputStream fis = null;
                try {
                        // A missing file throws here and is ignored, so p stays empty.
                        fis = new FileInputStream( kStr_PropertiesName );
                        p.load( fis );
                } catch( Exception e ) {
                } finally {
                        if( null != fis ) {
                                try { fis.close(); } catch( Exception e ) {}
                        }
                }
                return p;
        }
    
        private static final void
        save()
        {
                Properties p = instance();
                FileOutputStream fos = null;
        
                try {
                        fos = new FileOutputStream( kStr_PropertiesName );
                        // store writes every property, not only the one that changed, and uses the
                        // file name as the header comment.
                        p.store( fos, kStr_PropertiesName );
                } catch( Exception e ) {
                } finally {
                        if( null != fos ) {
                                try { fos.close(); } catch( Exception e ) {}
                        }
                }
        }
    
        private static final String
        getOrSet(String name, String val)
        {
                // Adds and saves the default only when the key is absent; a present key, even one
                // with an empty value, is returned without saving.
                String r = instance().getProperty( name );
                if( null == r ) {
                        instance().setProperty( name, val );
                        r = val;
                        save();
                }
                return r;
        }
    
        private static Properties sProperties;
    
        private static final String kStr_PropertiesName = "DangerM2SimulatorProperties";
    
        /**
         * Device type codes stored under DeviceType. Codes 8, 9 and 11 are not assigned, and
         * NUM_DEVICE_TYPES is one above the highest code, 12.
         */
        public final static int DEVICE_TYPE_HIPTOP = 0;
        public final static int DEVICE_TYPE_COLOR_HIPTOP = 1;
        public final static int DEVICE_TYPE_M1 = 2;
        public final static int DEVICE_TYPE_M2 = 3;
        public final static int DEVICE_TYPE_ZANTE = 4;
        public final static int DEVICE_TYPE_M1_220x176 = 5;
        public final static int DEVICE_TYPE_STYLE = 6;
        public final static int DEVICE_TYPE_M2_240x480 = 7;
        public final static int DEVICE_TYPE_M2HD = 10;
        public final static int DEVICE_TYPE_SHURIKEN = 12;
        
        public final static int NUM_DEVICE_TYPES = 13;
        
        /**
         * getDeviceType falls back to this when no DeviceType key exists yet, so a fresh file gets
         * 3.
         */
        public final static int DEFAULT_DEVICE_TYPE = DEVICE_TYPE_M2;
}
