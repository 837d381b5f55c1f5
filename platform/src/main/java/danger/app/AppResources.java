package danger.app;

/**
 * This interface specifies the resource IDs used in application packages.
 */

public interface AppResources
{
    /** Application name. */
    public final int ID_APP_NAME = -1001;

    /** Application class. */
    public final int ID_APP_CLASS = -1002;

    /** Application flags. */
    public final int ID_APP_FLAGS = -1003;

    /** Full icon. */
    public final int ID_LARGE_ICON = -1004;

    /** Small icon. */
    public final int ID_SMALL_ICON = -1005;

    /** Splash screen. */
    public final int ID_SPLASH_SCREEN = -1006;

    /** Default locale. */
    public final int ID_LOCALE = -1007;

    /** Splash screen resource. */
    public final int ID_SPLASH_SCREEN_RESOURCE = -1008;

    /** Application vendor. */
    public final int ID_APP_VENDOR = -1009;

    /** MIDlet device name. */
    public final int ID_MIDLET_DEVICE_NAME = -1010;

    /** MIDlet packed dimensions. */
     public final int ID_MIDLET_PACKED_DIMENSIONS = -1011;

    /** MIDlet twelve-key pad. */
    public final int ID_MIDLET_TWELVE_PAD = -1012;

    /** Application capabilities. */
    public final int ID_APP_CAPABILITIES = -1013;

    /** Mini icon. */
    public final int ID_MINI_ICON = -1014;

    /** Chooser category. */
    public final int ID_CHOOSER_CATEGORY = -1015;
}
