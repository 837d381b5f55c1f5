package danger.system;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Query the capabilities of the device.
 *
 * <p><b>Methods:</b>
 *
 * <dl>
 * <dt> {@link #get(String)}
 * <dd> return the string associated with the capability-name <i>key</i>.
 * <dt> {@link #hasFeature(int)}
 * <dd> test if the device has a feature from among the <tt>FEATURE_xxx</tt> set.
 * <dt> {@link #getScreenWidth()}, {@link #getScreenHeight()}
 * <dd> return the width and height of the screen, in pixels.
 * <dt> {@link #getScreenColorSpace()}
 * <dd> return the color-space of the screen.
 * <dt> {@link #cameraCaptureFormat()}
 * <dd> return the format used by the camera to capture photos.
 * </dl>
 * 
 * <p><b>Static convenience methods:</b>
 * <ul>
 * <li>{@link #hasCancelButton()}
 * <li>{@link #hasDoneButton()}
 * <li>{@link #hasBackButton()}
 * <li>{@link #hasVolumeButtons()}
 * <li>{@link #hasSendButton()}
 * <li>{@link #hasEndButton()}
 * 
 * <li>{@link #hasSpeakerPhone()}
 * <li>{@link #hasExternalMicrophone()}
 * 
 * <li>{@link #hasShoulderButtons()}
 * <li>{@link #hasExternalPowerButton()}
 * 
 * <li>{@link #cameraIsRemovable()}
 * <li>{@link #cameraCanFlip()}
 * <li>{@link #cameraHasFlash()}
 * <li>{@link #cameraHasLowLightMode()}
 * 
 * <li>{@link #keyboardDelIsOrange()}
 * <li>{@link #keyboardHasDialPadOverlay()}
 * <li>{@link #keyboardHasSymKey()}
 * <li>{@link #keyboardHasTabKey()}
 * <li>{@link #keyboardPowerIsGreen()}
 *
 * <li>{@link #getSpeakerType()}
 * </ul>
 */
public final class HardwareCapabilities
{

    //----------
    // Constants
    //----------

    /** The device provides a "Cancel" button (feature constant). */
    public static final int FEATURE_CANCEL_BUTTON           =  0;
    /** The device provides a "Done" button (feature constant). */
    public static final int FEATURE_DONE_BUTTON             =  1;
    /** The device provides a "Back" button (feature constant). */
    public static final int FEATURE_BACK_BUTTON             =  2;
    /** The device provides volume control buttons (feature constant). */
    public static final int FEATURE_VOLUME_BUTTONS          =  3;
    /** The device provides a "Send" button (feature constant). */
    public static final int FEATURE_SEND_BUTTON             =  4;
    /** The device provides an "End" button (feature constant). */
    public static final int FEATURE_END_BUTTON              =  5;
    /** The device has a wheel (feature constant). */
    public static final int FEATURE_WHEEL                   =  6;
    /** The device has a track ball (feature constant). */
    public static final int FEATURE_TRACKBALL               =  7;
    /** The device has a d-pad (feature constant). */
    public static final int FEATURE_DPAD                    =  8;
    /** The device has shoulder buttons (feature constant). */
    public static final int FEATURE_SHOULDER_BUTTONS        =  9;
    /** The device has an external power/standby button (feature constant). */
    public static final int FEATURE_EXTERNAL_POWER_BUTTON   = 10;
    /** The device has a Tab key (feature constant). */
    public static final int FEATURE_TAB_KEY                 = 11;
    /** The device has a Sym key (feature constant). */
    public static final int FEATURE_SYM_KEY                 = 12;
    /** The device has an orange Del key (feature constant). */
    public static final int FEATURE_ORANGE_DEL_KEY          = 13;
    /** The device has a green Power key (feature constant). */
    public static final int FEATURE_GREEN_POWER_KEY         = 14;
    /** The device has a dialpad overlay (feature constant). */
    public static final int FEATURE_DIALPAD_OVERLAY         = 15;
    /** The device has a speaker-phone (feature constant). */
    public static final int FEATURE_SPEAKER_PHONE           = 16;
    /** The device has an external microphone (feature constant). */
    public static final int FEATURE_EXTERNAL_MIC            = 17;
    /** The device's camera is removable (feature constant). */
    public static final int FEATURE_CAMERA_REMOVABLE        = 19;
    /** The device's camera can flip (feature constant). */
    public static final int FEATURE_CAMERA_CAN_FLIP         = 20;
    /** The device's camera has a flash (feature constant). */
    public static final int FEATURE_CAMERA_FLASH            = 21;
    /** The device's camera has low-light mode (feature constant). */
    public static final int FEATURE_CAMERA_LOW_LIGHT_MODE   = 22;
    /** The device has Bluetooth (feature constant). */
    public static final int FEATURE_BLUETOOTH               = 23;
    /** The device has an SD card (feature constant). */
    public static final int FEATURE_SD_CARD                 = 24;
    /** The device can send/receive audio over Bluetooth (feature constant). */
    public static final int FEATURE_BLUETOOTH_AUDIO         = 25;
    /** Device supports removing the SIM while running (feature constant). */
    public static final int FEATURE_REMOVE_SIM_WHILE_RUNNING= 26;
    /** Device's battery can be removed (feature constant). */
    public static final int FEATURE_REMOVABLE_BATTERY       = 27;
    /** Camera Hardware is present */
    public static final int FEATURE_CAMERA                  = 28;
    /** Light meter is installed */
    public static final int FEATURE_LIGHT_METER             = 29;
    /** Has stereo headset detection and left/right headset input/output */
    public static final int FEATURE_STEREO_HEADSET          = 30;
    /** If a camera is present, whether its flash is an LED */
    public static final int FEATURE_CAMERA_IS_LED_FLASH     = 31;

    /**
     * Size of sHasFeature, so valid feature ids run from 0 to 31. Id 18 has no constant and is
     * never assigned, so it always reads false. A new FEATURE_ constant at 32 or above needs this
     * raised, or hasFeature will report false for it.
     */
    private static final int NUM_FEATURES                   = 32;

    /** capability database category for screen information. */
    public static final String SCREEN                   = "screen";
    public static final String FLASH                    = "flash";
    public static final String RAM                      = "ram";

    /** capability database category for buttons. */
    public static final String CANCEL_BUTTON            = "cancel_button";
    /** capability database category for buttons. */
    public static final String BACK_BUTTON              = "back_button";
    /** capability database category for buttons. */
    public static final String DONE_BUTTON              = "done_button";
    /** capability database category for buttons. */
    public static final String SEND_BUTTON              = "send_button";
    /** capability database category for buttons. */
    public static final String END_BUTTON               = "end_button";
    /** capability database category for buttons. */
    public static final String VOLUME_BUTTONS           = "volume_buttons";

    /** capability database category for inputs/outputs. */
    public static final String SPEAKER                  = "speaker";
    public static final String SPEAKER_PHONE            = "speaker_phone";
    public static final String EXTERNAL_MICROPHONE      = "external_microphone";
    public static final String KEYBOARD                 = "keyboard";
    public static final String SHOULDER_BUTTONS         = "shoulder_buttons";
    public static final String POWER_BUTTON             = "power_button";
    public static final String CAMERA                   = "camera";


    private static final String NAVIGATION_DEVICES      = "nav_devices";
    private static final String BLUETOOTH		= "bluetooth";
    private static final String SD_CARD			= "sd_card";
    private static final String BLUETOOTH_AUDIO		= "bluetooth_audio";
    public static final String REMOVE_SIM_WHILE_RUNNING = "remove_sim_while_running";
    public static final String REMOVABLE_BATTERY        = "removable_battery";
    public static final String LIGHT_METER		= "light_meter";
    private static final String STEREO_HEADSET          = "stereo_headset";

    //--------
    // Statics
    //--------

    private static int sScreenWidth;
    /**
     * These hold 0 or null until determineCapabilities runs. The getters below read them as they
     * are and never trigger that parse.
     */
    private static int sScreenHeight;
    private static int sScreenColorSpace;
    private static int sScreenPhysicalWidth;
    private static int sScreenPhysicalHeight;
    private static boolean[] sHasFeature;
    private static String sSpeakerType;
    private static String sCameraCaptureFormat;

    // Static initializers.
    static {
        // Allocated at class load so hasFeature never meets a null array, even before
        // determineCapabilities has run. Every entry starts false.
        sHasFeature = new boolean[NUM_FEATURES];
    }

    /**
     * Get the string value associated with a capability name.
     *
     * @param key the name of the capability.
     *
     * @return the value of the capability.
     */
    public static final String get(String key) {
        // Returns the raw capability string unparsed: a ';'-separated list of name=value pairs, as
        // split by parseCapabilityList. It does not read the cached fields.
        return Hardware.getCapability(key);
    }

    //-------------------------
    // Static methods: get.
    //-------------------------

    /**
     * Get the width of the screen, in pixels.
     *
     * @return Return the width of the screen, in pixels.
     */
    public static final int getScreenWidth() {
        return sScreenWidth;
    }

    /**
     * Get the height of the screen, in pixels.
     *
     * @return Return the height of the screen, in pixels.
     */
    public static final int getScreenHeight() {
        return sScreenHeight;
    }

    /**
     * Get the physical width of the screen, as the "phys_width" capability gives it
     * (micrometres); 0 when unknown.
     */
    public static final int getScreenPhysicalWidth() {
        return sScreenPhysicalWidth;
    }

    /**
     * Get the physical height of the screen, as the "phys_height" capability gives it
     * (micrometres); 0 when unknown.
     */
    public static final int getScreenPhysicalHeight() {
        return sScreenPhysicalHeight;
    }

    /**
     * Get the color space of the screen.
     *
     * @return Return the color space code of the screen.
     */
    public static final int getScreenColorSpace() {
        return sScreenColorSpace;
    }

    /**
     * Test whether or not the device provides a particular hardware feature.
     *
     * @param fid the id of the feature to test.
     * @return true iff the device provides the feature
     */
    public static final boolean hasFeature(int fid) {
        // Callers must pass a non-negative id. Only the upper bound is checked: ids of 32 or more
        // report false, but a negative id indexes the array directly and throws
        // ArrayIndexOutOfBoundsException.
        if (fid >= NUM_FEATURES) 
            return false;
        return sHasFeature[fid];
    }

    /**
     * Test whether or not the device provides a 'Cancel' button.
     * @return true iff the device has a Cancel button.
     */
    public static final boolean hasCancelButton() {
	    return hasFeature(FEATURE_CANCEL_BUTTON);
    }

    /**
     * Test whether or not the device provides a 'Done' button.
     * @return true iff the device has a Done button.
     */
    public static final boolean hasDoneButton() {
	    return hasFeature(FEATURE_DONE_BUTTON);
    }

    /**
     * Test whether or not the device provides a 'Back' button.
     * @return true iff the device has a Back button.
     */
    public static final boolean hasBackButton() {
	    return hasFeature(FEATURE_BACK_BUTTON);
    }

    /**
     * Test whether or not the device provides volume control buttons.
     * @return true iff the device has volume control buttons.
     */
    public static final boolean hasVolumeButtons() {
	    return hasFeature(FEATURE_VOLUME_BUTTONS);
    }

    /**
     * Test whether or not the device has a send button.
     * @return true iff the device has a Send button
     */
    public static final boolean hasSendButton() {
	    return hasFeature(FEATURE_SEND_BUTTON);
    }

    /**
     * Test whether or not the device has an end button.
     * @return true iff the device has End button.
     */
    public static final boolean hasEndButton() {
	    return hasFeature(FEATURE_END_BUTTON);
    }

    /**
     * Test whether or not the device has a speakerphone
     * @return true iff the device has a speakerphone
     */
    public static final boolean hasSpeakerPhone() {
        return hasFeature(FEATURE_SPEAKER_PHONE);
    }

    /**
     * Test whether or not the device has an external microphone jack
     * @return true iff the device has an external microphone jack
     */
    public static final boolean hasExternalMicrophone() {
        return hasFeature(FEATURE_EXTERNAL_MIC);
    }

    /**
     * Get the device's speaker-type.
     * @return the speaker type string from the capability database.
     */
    public static final String getSpeakerType() {
        // Null if the speaker category has no "type" entry, or if determineCapabilities has not
        // run.
        return sSpeakerType;
    }

    /**
     * Test whether or not the keyboard has a dial-pad overlay.
     * @return true iff the keyboard has a dial-pad overlay.
     */
    public static final boolean keyboardHasDialPadOverlay() {
        return hasFeature(FEATURE_DIALPAD_OVERLAY);
    }

    /**
     * Test whether or not the keyboard has a Tab key.
     * @return true iff the keyboard has a Tab key.
     */
    public static final boolean keyboardHasTabKey() {
	    return hasFeature(FEATURE_TAB_KEY);
    }

    /**
     * Test whether or not the keyboard has a Sym key.
     * @return true iff the keyboard has a Sym key.
     */
    public static final boolean keyboardHasSymKey() {
	    return hasFeature(FEATURE_SYM_KEY);
    }

    /**
     * Test whether or not the keyboard has an orange Del/BS key.
     * @return true iff the keyboard has an orange Del key.
     */
    public static final boolean keyboardDelIsOrange() {
	    return hasFeature(FEATURE_ORANGE_DEL_KEY);
    }

    /**
     * Test whether or not the keyboard has a green Power key.
     * @return true iff the keyboard has a green Power key.
     */
    public static final boolean keyboardPowerIsGreen() {
	    return hasFeature(FEATURE_GREEN_POWER_KEY);
    }

    /**
     * Test whether or not the device has an audiomux.
     * @return always true.
     */
    public static final boolean hasAudioMux() {
        // Fixed answer; no capability category is consulted.
        return true;
    }

    /**
     * Test whether or not the device has shoulder-buttons.
     * @return true iff the device has shoulder-buttons.
     */
    public static final boolean hasShoulderButtons() {
        return hasFeature(FEATURE_SHOULDER_BUTTONS);
    }

    /**
     * Test whether or not the device has a power/standby button on the side.
     * @return true iff the device has a power-button on the side.
     */
    public static final boolean hasExternalPowerButton() {
        return hasFeature(FEATURE_EXTERNAL_POWER_BUTTON);
    }

    /**
     * return the format for images captured by the camera.
     */
    public static final String cameraCaptureFormat() {
	    // Null if the camera category has no "capture_format" entry, or if determineCapabilities
	    // has not run.
	    return sCameraCaptureFormat;
    }

    /**
     * Test whether the camera can be removed, so that an alternate camera can
     * be used in its place.
     * @return true iff the camera can be removed.
     */
    public static final boolean cameraIsRemovable() {
	    return hasFeature(FEATURE_CAMERA_REMOVABLE);
    }

    /**
     * Test whether the camera can flip, so that it can be used to take
     * 'self-portrait' photos.
     * @return Return true iff the camera can flip.
     */
    public static final boolean cameraCanFlip() {
	    return hasFeature(FEATURE_CAMERA_CAN_FLIP);
    }

    /**
     * Test whether the camera has a flash.
     * @return Return true iff the camera has a flash.
     */
    public static final boolean cameraHasFlash() {
	    return hasFeature(FEATURE_CAMERA_FLASH);
    }

    /**
     * Test whether the camera has a low-light mode.
     * @return Return true iff the camera has low light mode.
     */
    public static final boolean cameraHasLowLightMode() {
	    return hasFeature(FEATURE_CAMERA_LOW_LIGHT_MODE);
    }

    //-----------------
    // Static methods.
    //-----------------

    /**
     * Parse a system capability and return it as a hashtable
     *
     * @param classStr the category of the capability to retrieve
     * @return the hashtable representation of the capability
     */
    private static final Hashtable getCapabilityTable(String classStr) {
	// parseCapabilityList needs a non-null string; StringTokenizer throws NullPointerException on
	// null.
	String caps = Hardware.getCapability(classStr);
	return parseCapabilityList(caps);
    }

    /**
     * Get a String value from a capability hashtable.
     * 
     * @param ht the hashtable to query
     * @param valStr the key of the value to retrieve
     * @return the String represented by the key
     */
    private static final String getCapabilityString(Hashtable ht, String valStr) {
	// Null when the key is absent; the value is not checked or trimmed.
	return (String)ht.get(valStr);
    }

    /**
     * Get an integer value from a capability hashtable.
     * 
     * @param ht the hashtable to query
     * @param valStr the key of the value to retrieve
     * @return the integer represented by the key
     */
    private static final int getCapabilityInt(Hashtable ht, String valStr) {
	// A missing key gives null here. Integer.parseInt rejects null with NumberFormatException, so
	// a missing entry and a malformed one both yield 0 after a log line. For example "height=320"
	// gives 320, while "height=320px" gives 0.
	String valueString = (String)ht.get(valStr);
	try {
	    return Integer.parseInt(valueString);
	} catch (NumberFormatException e) {
	    System.err.println(
	     "HardwareCapabilities.getCapabilityInt - "+e);
	    return 0;
	}
    }


    /**
     * Get a boolean value from a capability hashtable.
     * 
     * @param ht the hashtable to query
     * @param valStr the key of the value to retrieve
     * @return the boolean represented by the key
     */
    private static final boolean getCapabilityBoolean(Hashtable ht, String valStr) {
	String valueString = (String)ht.get(valStr);
	if (valueString == null)
	    return false;
	// Only the first character counts: "true", "T" and "1" are true, and "yes", "0" and "false"
	// are false. The value must be non-empty, since charAt(0) on "" throws
	// StringIndexOutOfBoundsException.
	char c = valueString.charAt(0);
	return c=='t' || c=='T' || c=='1';
    }

    /**
     * Get the color space code for a key
     * @return the code for RGB16_BGR, RGB16_RGB_LE or GRAY4; RGB16_BGR otherwise
     */
    private final static int getCapabilityColorSpace(Hashtable ht, String valStr) {
	// The key must be present: a null value makes equalsIgnoreCase throw NullPointerException.
	// Names match ignoring case, so "gray4" selects the GRAY4 code.
	String valueString = (String)ht.get(valStr);
	
	if (valueString.equalsIgnoreCase("RGB16_BGR"))
	    return 265;
	else if (valueString.equalsIgnoreCase("RGB16_RGB_LE"))
	    return 521;
	else if (valueString.equalsIgnoreCase("GRAY4"))
	    return 259;
	
	// Any other name falls back to the same code as RGB16_BGR.
	return 265;
    }

    /**
     * Initialize capabilities that are commonly checked.
     */
    protected static final void determineCapabilities() {
        // A single try covers every step, so the first exception stops all later ones and is only
        // logged. If the exception is thrown while fetching tables, nothing changes. If it is
        // thrown during assignment, earlier entries keep their new values and later ones keep
        // their previous values, which are all false or 0 on a first run.
        try {
            //-------------------------------
            // Get the hashtables for each
            // capability category
            //-------------------------------
            Hashtable capBackButton          = getCapabilityTable("back_button");
            Hashtable capCancelButton        = getCapabilityTable("cancel_button");
            Hashtable capDoneButton          = getCapabilityTable("done_button");
            Hashtable capEndButton           = getCapabilityTable("end_button");
            Hashtable capScreen              = getCapabilityTable("screen");
            Hashtable capSendButton          = getCapabilityTable("send_button");
            Hashtable capVolumeButtons       = getCapabilityTable("volume_buttons");
            Hashtable capSpeaker             = getCapabilityTable("speaker");
            Hashtable capSpeakerPhone        = getCapabilityTable("speaker_phone");
            Hashtable capExternalMicrophone  = getCapabilityTable("external_microphone");
            Hashtable capKeyboard            = getCapabilityTable("keyboard");
            Hashtable capShoulderButtons     = getCapabilityTable("shoulder_buttons");
            Hashtable capPowerButton         = getCapabilityTable("power_button"); 
            Hashtable capCamera              = getCapabilityTable("camera");
            // From here categories are passed by constant. The ones above are string literals that
            // must stay equal to the public constants such as SCREEN and CAMERA.
            Hashtable capNavigationDevices   = getCapabilityTable(NAVIGATION_DEVICES);
            Hashtable capBluetooth           = getCapabilityTable(BLUETOOTH);
            Hashtable capSDCard              = getCapabilityTable(SD_CARD);
            Hashtable capBtAudio             = getCapabilityTable(BLUETOOTH_AUDIO);
            Hashtable capRemoveSIMwhileRunning= getCapabilityTable(REMOVE_SIM_WHILE_RUNNING);
            Hashtable capRemovableBattery    = getCapabilityTable(REMOVABLE_BATTERY);
            Hashtable capLightMeter	     = getCapabilityTable(LIGHT_METER);
            Hashtable capStereoHeadset       = getCapabilityTable(STEREO_HEADSET);
    
            //---------------------------------------------------------
            // Set the values from the hashtables.
            //---------------------------------------------------------
            // cancel button
            sHasFeature[FEATURE_CANCEL_BUTTON] =
                 getCapabilityBoolean(capCancelButton, "present");
    
            // done button
            sHasFeature[FEATURE_DONE_BUTTON] =
                 getCapabilityBoolean(capDoneButton, "present");
    
            // back button
            sHasFeature[FEATURE_BACK_BUTTON] =
                 getCapabilityBoolean(capBackButton, "present");
    
            // volume buttons
            sHasFeature[FEATURE_VOLUME_BUTTONS] =
                 getCapabilityBoolean(capVolumeButtons, "present");
    
            // send button
            sHasFeature[FEATURE_SEND_BUTTON] =
                 getCapabilityBoolean(capSendButton, "present");
    
            // end button
            sHasFeature[FEATURE_END_BUTTON] =
                 getCapabilityBoolean(capEndButton, "present");
    
            // nav device devices
            sHasFeature[FEATURE_WHEEL] =
                 getCapabilityBoolean(capNavigationDevices, "has_wheel");
            sHasFeature[FEATURE_TRACKBALL] = 
                 getCapabilityBoolean(capNavigationDevices, "has_track_ball");
            sHasFeature[FEATURE_DPAD] = 
                 getCapabilityBoolean(capNavigationDevices, "has_dpad");
    
            // shoulder buttons
            sHasFeature[FEATURE_SHOULDER_BUTTONS] =
                 getCapabilityBoolean(capShoulderButtons, "present");
    
            // power_button
            sHasFeature[FEATURE_EXTERNAL_POWER_BUTTON] =
                 getCapabilityBoolean(capPowerButton, "external");
    
            // Keyboard features.
            sHasFeature[FEATURE_TAB_KEY]                = 
                 getCapabilityBoolean(capKeyboard, "has_tab_key");
            sHasFeature[FEATURE_SYM_KEY]                = 
                 getCapabilityBoolean(capKeyboard, "has_sym_key");
            sHasFeature[FEATURE_ORANGE_DEL_KEY]         = 
                 getCapabilityBoolean(capKeyboard, "del_is_orange");
            sHasFeature[FEATURE_GREEN_POWER_KEY]        = 
                 getCapabilityBoolean(capKeyboard, "power_is_green");
            sHasFeature[FEATURE_DIALPAD_OVERLAY]        = 
                 getCapabilityBoolean(capKeyboard, "has_dial_pad_overlay");
    
            // Speakerphone
            sHasFeature[FEATURE_SPEAKER_PHONE] = 
                 getCapabilityBoolean(capSpeakerPhone, "present");
    
            // External Microphone
            sHasFeature[FEATURE_EXTERNAL_MIC] =
                 getCapabilityBoolean(capExternalMicrophone, "present");
    
            // screen features
            sScreenColorSpace = 
                 getCapabilityColorSpace(capScreen, "color_space");
            // Height, width and every later step run only if color_space was present above. A
            // missing one throws, and the catch skips the rest.
            sScreenHeight      = 
                 getCapabilityInt(capScreen, "height");
            sScreenWidth       = 
                 getCapabilityInt(capScreen, "width");
            sScreenPhysicalWidth  = getCapabilityInt(capScreen, "phys_width");
            sScreenPhysicalHeight = getCapabilityInt(capScreen, "phys_height");
    
            //------------------------------
            // Do some more specific things
            // for certain capabilities
            //------------------------------
            // get the speaker type
            sSpeakerType        = getCapabilityString(capSpeaker, "type");
    
            // camera
            sCameraCaptureFormat = getCapabilityString(capCamera, "capture_format");
            // The camera sub-features are read even when "present" is false. Each one is
            // independent of FEATURE_CAMERA.
            sHasFeature[FEATURE_CAMERA]     = getCapabilityBoolean(capCamera, "present");
            sHasFeature[FEATURE_CAMERA_REMOVABLE] =
                 getCapabilityBoolean(capCamera, "removable");
            sHasFeature[FEATURE_CAMERA_CAN_FLIP] =
                 getCapabilityBoolean(capCamera, "can_flip");
            sHasFeature[FEATURE_CAMERA_FLASH] =
                 getCapabilityBoolean(capCamera, "has_flash");
            sHasFeature[FEATURE_CAMERA_LOW_LIGHT_MODE] =
                 getCapabilityBoolean(capCamera, "has_low_light_mode");
            sHasFeature[FEATURE_CAMERA_IS_LED_FLASH] =
                 getCapabilityBoolean(capCamera, "led_flash");
    
            sHasFeature[FEATURE_BLUETOOTH] =
                 getCapabilityBoolean(capBluetooth, "present");
            sHasFeature[FEATURE_BLUETOOTH_AUDIO] =
                 getCapabilityBoolean(capBtAudio, "present");
    
            sHasFeature[FEATURE_SD_CARD] =
                 getCapabilityBoolean(capSDCard, "present");
    
            sHasFeature[FEATURE_REMOVE_SIM_WHILE_RUNNING] =
                 getCapabilityBoolean(capRemoveSIMwhileRunning, "present");
    
            sHasFeature[FEATURE_REMOVABLE_BATTERY] =
                 getCapabilityBoolean(capRemovableBattery, "present");
    
            sHasFeature[FEATURE_LIGHT_METER] =
                 getCapabilityBoolean(capLightMeter, "present");
            sHasFeature[FEATURE_STEREO_HEADSET] =
                 getCapabilityBoolean(capStereoHeadset, "present");
    
        } catch (Throwable t) {
            System.err.println("Hardware.determineCapabilities - " + t);
            t.printStackTrace();        
        }
    }

    /**
     * Diagnostic only: it re-reads and re-parses each category instead of using the cached values,
     * and changes no state. A failing category stops the remaining ones, but the closing separator
     * is still printed.
     */
    public static final void dumpCapabilities() { 
        System.err.println("############################################");
        System.err.println("Device capabilities:\n");
            
        try {
            dumpTable("screen",             getCapabilityTable("screen"));
            dumpTable("cancel_button",      getCapabilityTable("cancel_button"));
            dumpTable("done_button",        getCapabilityTable("done_button"));
            dumpTable("back_button",        getCapabilityTable("back_button"));
            dumpTable("send_button",        getCapabilityTable("send_button"));
            dumpTable("end_button",         getCapabilityTable("end_button"));
            dumpTable("volume_buttons",     getCapabilityTable("volume_buttons"));
            dumpTable("speaker",            getCapabilityTable("speaker"));
            dumpTable("speaker_phone",      getCapabilityTable("speaker_phone"));
            dumpTable("external_microphone",getCapabilityTable("external_microphone"));
            dumpTable("keyboard",           getCapabilityTable("keyboard"));
            dumpTable("shoulder_buttons",   getCapabilityTable("shoulder_buttons"));
            dumpTable("power_button",       getCapabilityTable("power_button"));
            dumpTable("camera",             getCapabilityTable("camera"));
            dumpTable(NAVIGATION_DEVICES,    getCapabilityTable(NAVIGATION_DEVICES));
            dumpTable(BLUETOOTH,            getCapabilityTable(BLUETOOTH));
            dumpTable(BLUETOOTH_AUDIO,      getCapabilityTable(BLUETOOTH_AUDIO));
            dumpTable(SD_CARD,               getCapabilityTable(SD_CARD));
            dumpTable(REMOVE_SIM_WHILE_RUNNING, getCapabilityTable(REMOVE_SIM_WHILE_RUNNING));
            dumpTable(REMOVABLE_BATTERY,    getCapabilityTable(REMOVABLE_BATTERY));
            dumpTable(LIGHT_METER,    getCapabilityTable(LIGHT_METER));
            dumpTable(STEREO_HEADSET,    getCapabilityTable(STEREO_HEADSET));
        } catch (Throwable t) {
            System.err.println("Hardware.dumpCapabilities - " + t);
        }
        
        System.err.println("############################################");
    }
    
    private static final Hashtable parseCapabilityList(String caps) { 
	    // Empty segments are skipped by StringTokenizer, so "a=1;;b=2" parses as two entries.
	    StringTokenizer st = new StringTokenizer(caps, ";");
	    // Sized to the number of entries so the table does not grow while filling.
	    Hashtable result = new Hashtable(st.countTokens());
	    while (st.hasMoreTokens()) { 
	        String keyval = st.nextToken();
	        // Each entry must contain '='. Without one, eq is -1 and substring throws
	        // StringIndexOutOfBoundsException. The value keeps everything after the first '=', so
	        // "k=a=b" maps k to "a=b".
	        int eq = keyval.indexOf('=');
	        String key = keyval.substring(0, eq);
	        String val = keyval.substring(eq+1);
	        // A repeated key keeps its last value. For example "present=true;type=mono" maps
	        // present to "true" and type to "mono".
	        result.put(key, val);
	    }
	    return result;
    }

    private static final void dumpTable(String classStr, Hashtable table) { 
        // Hashtable enumeration order is unspecified, so keys within one category may print in any
        // order.
        Enumeration en = table.keys();
        while (en.hasMoreElements()) { 
            String key = (String)en.nextElement();
            String val = (String)table.get(key);
            System.err.println(classStr + ": " + key + " = " + val);
        }
    }

    /**
     * Private because the class is static-only and never instantiated.
     */
    private HardwareCapabilities() { }
}
