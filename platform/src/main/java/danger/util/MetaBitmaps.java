package danger.util;

import danger.system.Bitmaps;
import danger.ui.Bitmap;

/**
 * Class that provides bitmap resources for built-in bitmap resources.
 */
public final class MetaBitmaps
{
    // Menu Icons                                           1-99
        
    /** Menu Icon Trash */
    public static final int ID_MENU_ICON_TRASH              = 1;
        
    /** Menu Icon Ringtone */
    public static final int ID_MENU_ICON_RINGTONE          = 2;
        
    /** Menu Icon - Mail */
    public static final int ID_MENU_ICON_MAIL              = 3;
        
    /** Menu Icon - SMS */
    public static final int ID_MENU_ICON_SMS               = 4;
        
    /** Menu Icon - MMS */
    public static final int ID_MENU_ICON_MMS               = 5;
    
    /** Menu Icon - IM */
    public static final int ID_MENU_ICON_IM                = 6;
        
    /** Menu Icon Photo Picker */
    public static final int ID_MENU_ICON_PHOTO_PICKER      = 7;
        
    /** Menu Icon Add Contact */
    public static final int ID_MENU_ICON_ADD_CONTACT          = 8;

    // Alert Icons                                         100-199
        
    /** Alert Icon Stop */
    public static final int ID_ALERT_ICON_STOP             = 100;
        
    /** Alert Icon Note */
    public static final int ID_ALERT_ICON_NOTE             = 101;
        
    /** Alert Icon Caution */
    public static final int ID_ALERT_ICON_CAUTION          = 102;
    
    /** Alert Icon Trash */
    public static final int ID_ALERT_ICON_TRASH            = 103;

    // Small Alert Icons                                   200-299
        
    /** Small Alert Icon Caution */
    public static final int ID_SMALL_ALERT_ICON_CAUTION    = 200;

    // Individual Status Icons                             300-399
        
    /** Icon Speaker */
    public static final int ID_ICON_SPEAKER                = 300;
        
    /** Icon Search */
    public static final int ID_ICON_SEARCH                 = 301;
        
    /** Icon Muted Speaker */
    public static final int ID_ICON_MUTE                   = 302;
        
    /** Icon Buzz */
    public static final int ID_ICON_BUZZ                   = 303;
    
    /** Icon Flash */
    public static final int ID_ICON_FLASH                  = 304;
    
    /**
     * Get the Bitmap resource associated with the given meta-ID.
     *
     * @param metaID    A meta-ID from one of the enums listed in this class
     * @return          The requested Bitmap, or null for an unknown meta-ID
     */
    public static final Bitmap get(final int metaID)
    {
        // Every known case assigns this before the switch ends, and the default returns early, so
        // Bitmaps.get never sees an unassigned id.
        int resourceID; // the resource ID of the actual bitmap

        // The meta-ID ranges (1-99 menu, 100-199 alert, 200-299 small alert, 300-399 status) group
        // the constants; case order inside the switch has no effect.
        switch (metaID)
        {
            // ALERT                            100-199

            case ID_ALERT_ICON_STOP:
                resourceID = -1428;
                break;
            case ID_ALERT_ICON_NOTE:
                resourceID = -1427;
                break;
            case ID_ALERT_ICON_CAUTION:
                resourceID = -1433;
                break;
            case ID_ALERT_ICON_TRASH:
                resourceID = -1184;
                break;

            // SMALL ALERT                      200-299

            case ID_SMALL_ALERT_ICON_CAUTION:
                resourceID = -1429;
                break;

            // MENU ICONS                       1-99

            case ID_MENU_ICON_TRASH:
                resourceID = -3070;
                break;

            case ID_MENU_ICON_RINGTONE:
                resourceID = -3060;
                break;

            case ID_MENU_ICON_MAIL:
                resourceID = -3030;
                break;

            case ID_MENU_ICON_SMS:
                resourceID = -1174;
                break;

            case ID_MENU_ICON_MMS:
                resourceID = -1225;
                break;

            case ID_MENU_ICON_IM:
                resourceID = -1172;
                break;

            case ID_MENU_ICON_PHOTO_PICKER:
                resourceID = -3010;
                break;

            case ID_MENU_ICON_ADD_CONTACT:
                resourceID = -3000;
                break;

            // INDIVIDUAL STATUS ICONS          300-399
            
            case ID_ICON_SPEAKER:
                resourceID = -7604;
                break;
            case ID_ICON_SEARCH:
                resourceID = -7460;
                break;
            case ID_ICON_MUTE:
                resourceID = -1805;
                break;
            case ID_ICON_BUZZ:
                resourceID = -1806;
                break;
            case ID_ICON_FLASH:
                resourceID = -1807;
                break;

            // Unknown meta-IDs, including unused values inside a range, return null without
            // calling Bitmaps.
            default:
                return null;
        }

        // Whatever Bitmaps returns for the resolved id is passed back unchanged.
        return Bitmaps.get(resourceID);
    }

    /**
     * Get the series of Speaker Icons.
     * @return an array of speaker icons
     */
    public static final Bitmap[] getSpeakerIcons()
    {
        // The array always has five entries, built fresh on each call. The ids step from -1804 up
        // to -1800, and slot order is the order callers index by.
        Bitmap[] result = new Bitmap[5];
        result[0] = Bitmaps.get(-1804);
        result[1] = Bitmaps.get(-1803);
        result[2] = Bitmaps.get(-1802);
        result[3] = Bitmaps.get(-1801);
        result[4] = Bitmaps.get(-1800);
        return result;
    }

    /**
     * Constructor.
     */
    private MetaBitmaps() { }
}
