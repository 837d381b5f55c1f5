package danger.util;

import danger.SystemStrings;
import danger.system.Config;
import danger.system.Strings;

/**
 * Class that provides String resources for built-in String resources.
 * Brand, device and partner names are read from the configuration.
 */
public final class MetaStrings
{
    // Brand / Device / Partner Names

    /** Brand-name */
    public static final int ID_BRAND_NAME            = 1;

    /** Device-model */
    public static final int ID_DEVICE_MODEL          = 2;

    /** Partner-name */
    public static final int ID_PARTNER_NAME          = 3;


    // Buttons

    /** Button  'Cancel' */
    public static final int ID_CANCEL                = 100;

    /** Button  'Prev' */
    public static final int ID_PREV                  = 101;

    /** Button  'Previous' */
    public static final int ID_PREVIOUS              = 102;

    /** Button  'Discard' */
    public static final int ID_DISCARD               = 103;

    /** Button  'Done' */
    public static final int ID_DONE                  = 104;

    /** Button  'Next' */
    public static final int ID_NEXT                  = 105;

    /** Button  'OK' */
    public static final int ID_OK                    = 106;

    /** Button  'Back' */
    public static final int ID_BACK                  = 107;

    /**
     * Get the String representation associated with the given meta-ID.
     *
     * @param metaID    A meta-ID from one of the enums listed in this class
     * @return          The requested String, or null for an unknown meta-ID
     */
    public static final String get(final int metaID)
    {
        // Each known meta-ID sets exactly one of resourceID or configString. This 0 is never
        // looked up, because the default case returns first.
        int resourceID = 0;  // The string resource ID
        String configString = null; // The config option name, if the
                                    // string comes from the configuration
        switch (metaID)
        {
            /**********************************************
               App / Device  Names and Identification
            ***********************************************/

            case ID_BRAND_NAME:
            {
                // Name entries come from configuration options, not from the string table.
                configString = "brand_name";
                break;
            }
            case ID_DEVICE_MODEL:
            {
                configString = "device_name";
                break;
            }
            case ID_PARTNER_NAME:
            {
                configString = "partner_name";
                break;
            }


            /*************************************
                 Defaults for common Buttons
            **************************************/

            case ID_CANCEL:
            {
                // Button labels come from the system string table.
                resourceID = SystemStrings.ID_CANCEL;
                break;
            }

            case ID_PREV:
            {
                resourceID = SystemStrings.ID_PREV;
                break;
            }

            case ID_PREVIOUS:
            {
                resourceID = SystemStrings.ID_PREVIOUS;
                break;
            }

            case ID_DISCARD:
            {
                resourceID = SystemStrings.ID_DISCARD;
                break;
            }

            case ID_DONE:
            {
                resourceID = SystemStrings.ID_DONE;
                break;
            }

            case ID_NEXT:
            {
                resourceID = SystemStrings.ID_NEXT;
                break;
            }

            case ID_OK:
            {
                resourceID = SystemStrings.ID_OK;
                break;
            }

            case ID_BACK:
            {
                resourceID = SystemStrings.ID_BACK;
                break;
            }

            // Unknown meta-IDs return null before any configuration or string lookup.
            default:
            {
                return null;
            }
        }

        // A config-backed name is returned whenever configString is set; the string table is not
        // consulted for it.
        if (configString != null) {
            return Config.getStringOptionValue(configString);
        }

        return Strings.get(resourceID);
    }

    /**
     * Constructor.
     *
     * Not visible outside, because class is used as a static only.
     */
    private MetaStrings() { }
}
