/*
 * Declares negative int resource IDs, one per constant, running from -9800 down to -9846 in
 * declaration order with no gaps or repeats. The explicit public static final modifiers add
 * nothing, because interface fields already have them. Classes use these IDs either qualified by
 * the interface name or, by implementing it, unqualified.
 */
package danger.internal;

public interface StringResources
{
    /**
     * Each ID is one less than the one before it; a new constant must take a number outside -9800
     * to -9846 to avoid a clash with an existing ID.
     */
    public static final int ID_PDP_ACTIVATE_TIMEOUT         = -9800;
    public static final int ID_AT_CHANNEL_TIMEOUT           = -9801;
    public static final int ID_REPORT                       = -9802;
    public static final int ID_INACTIVE                     = -9803;
    public static final int ID_TIMESTAMP                    = -9804;
    public static final int ID_PHONE_STATUS                 = -9805;
    public static final int ID_OS_VERSION                   = -9806;
    public static final int ID_RADIO_VERSION                = -9807;
    public static final int ID_NETWORK                      = -9808;
    public static final int ID_SIGNAL_STRENGTH              = -9809;
    public static final int ID_AT_CHANNEL_STATUS            = -9810;
    public static final int ID_SYSLOG                       = -9811;
    public static final int ID_NETLOG                       = -9812;
    public static final int ID_ERROR                        = -9813;
    public static final int ID_RADIO_HAS_BEEN_RESET         = -9814;
    public static final int ID_RADIO_ERROR                  = -9815;
    public static final int ID_FATAL_NETWORK_ERROR          = -9816;
    public static final int ID_RECOVERABLE_NETWORK_ERROR    = -9817;
    public static final int ID_BAD_CMUX_CHECKSUM            = -9818;
    public static final int ID_RADIO_WONT_WAKE              = -9819;
    public static final int ID_RADIO_IGNORED_LOW_POWER_REQUEST= -9820;
    public static final int ID_UART_OVERRUN                 = -9821;
    public static final int ID_UART_FRAMING_ERROR           = -9822;
    public static final int ID_UART_BREAK                   = -9823;
    public static final int ID_RADIO_RESET                  = -9824;
    public static final int ID_CHANNEL_WRITE_TIMEOUT        = -9825;
    public static final int ID_STAR99_POUND_ERROR           = -9826;
    public static final int ID_AT_COMMAND_TIMEOUT           = -9827;
    public static final int ID_RADIO_FIRMWARE_FIXED         = -9828;
    public static final int ID_UNKNOWN_RADIO_ERROR_CODE     = -9829;
    public static final int ID_SIM_HARDWARE_ERROR           = -9830;
    public static final int ID_SIM_INIT_TIMEOUT             = -9831;
    public static final int ID_GSM_OPERATOR_NAMES           = -9832;
    public static final int ID_NETWORK_IP_DEAD              = -9833;
    public static final int ID_NETWORK_PERSONALIZATION_RESTORED = -9834;
    public static final int ID_NVMEM_ERASED                 = -9835;
    public static final int ID_NETWORK_PERSONALIZATION_SAVED= -9836;
    
    /**
     * The blank line above does not break the numbering: -9837 follows -9836 directly.
     */
    public static final int ID_HTML_ENTITY_NAMES            = -9837;
    public static final int ID_SERIAL_WRITE_TIMEOUT         = -9838;
    public static final int ID_HTML_ENTITY_VALUES           = -9839;
    
    /**
     * These three tag IDs continue the run at -9840 to -9842.
     */
    public static final int ID_PARTNER_TAG         = -9840;
    public static final int ID_LOCALE_TAG         = -9841;
    public static final int ID_REVISION_TAG         = -9842;
    
    public static final int ID_OUT_OF_BUFFERS = -9843;

    /**
     * Zone names and zone data get the adjacent IDs -9844 and -9845.
     */
    public static final int ID_ZONE_NAMES           = -9844;
    public static final int ID_ZONE_DATA            = -9845;

    /**
     * This is the last value in the block, -9846; an appended constant would take -9847 to keep
     * the run unbroken.
     */
    public static final int ID_ACCENT_MAPPINGS = -9846;
}
