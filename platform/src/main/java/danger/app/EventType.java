package danger.app;

/**
 * This interface is a set of constant values 
 * used as the default event types by <code>Window</code>s.
 * 
 */

public interface EventType
{	
    /**
     * A network error has occurred.
     */
    // Generic system-level event types
    public static final int EVENT_APP_NETWORK			= -1;

/** Set when loading the app. 
* Values:
* <CODE>Event.THIS</CODE> : one of the <CODE>Bundle.LOADER_XXX</CODE> values
* <CODE>Event.THAT</CODE> : for <CODE>Bundle.LOADER_RELOAD</CODE>, <code>true</code> when loading because the application was upgraded,  <code>false</code> when loading because the application was reinstalled 
* <CODE>Event.OTHER</CODE> : <CODE>null</CODE>
 */	
    public static final int EVENT_LOADER				= -2;
	
	/** Inbound phone status. */
	public static final int EVENT_IN_PHONE_STATUS 		= -3;
	
	/** Roaming status. */
	public static final int EVENT_ROAM_STATUS			= -4;

    /**
     * Keyboard key deactivation. This event may be followed by an
     * {@link EventType#EVENT_KEY_HELD} event if the key has been held
     * down long enough.
     * <p>
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>{@link Surface#event Surface.event()}
     *   <tr><td><b>THIS</b></td><td><b>KEY_...</b>
     *     A Keyboard event can have a THIS value of
     *     {@link Event#KEY_CAPS},
     *     {@link Event#KEY_ALT},
     *     {@link Event#KEY_BACKSPACE},
     *     {@link Event#KEY_TAB},
     *     {@link Event#KEY_RETURN},
     *     {@link Event#KEY_CANCEL},
     *     {@link Event#KEY_SYM},
     *     {@link Event#KEY_LEFT},
     *     {@link Event#KEY_RIGHT},
     *     {@link Event#KEY_UP},
     *     {@link Event#KEY_DOWN},
     *     {@link Event#KEY_ESCAPE},
     *     {@link Event#KEY_INSERT},
     *     {@link Event#KEY_DELETE},
     *     {@link Event#KEY_FIND},
     *     {@link Event#KEY_HOME},
     *     {@link Event#KEY_END},
     *     {@link Event#KEY_SELECT_KEYS},
     *     {@link Event#KEY_SCROLL_LOCK},
     *     {@link Event#KEY_PRINT_SCREEN},
     *     {@link Event#KEY_PAUSE},
     *     {@link Event#KEY_BREAK},
     *     {@link Event#KEY_SYSREQ},
     *     {@link Event#KEY_PREV_SCREEN},
     *     {@link Event#KEY_NEXT_SCREEN},
     *     {@link Event#KEY_PGUP},
     *     {@link Event#KEY_PGDOWN},
     *     {@link Event#KEY_CLEAR},
     *     {@link Event#KEY_NUMLOCK},
     *     {@link Event#KEY_NUM_SLASH},
     *     {@link Event#KEY_NUM_STAR},
     *     {@link Event#KEY_NUM_MINUS},
     *     {@link Event#KEY_NUM_PLUS},
     *     {@link Event#KEY_NUM_DECIMAL},
     *     {@link Event#KEY_NUM_COMMA}.
     *     The keypad numbers are keyed as the actual digit, i.e.
     *     <code>'0'</code> to <code>'9'</code>.
     *     </td>
     *   <tr><td><b>THAT</b></td><td><b>meta</b>
     *     <br>The current meta-key state. OR'ed combinations of:
     *     <br><b>M_CAPS</b> => CapsLock active.
     *     <br><b>M_ALT</b> => AltKey active.
     *     <br><b>M_HARD</b> => HardKey active.
     *   <tr><td><b>OTHER</b></td><td><b>fnum</b>   or   <b>long</b>
     *   	 
     *     <table border=0 cellspacing=0 cellpadding=3>
     *       <tr><td><b>fnum</b></td><td>The function key <b>fnum</b> as <code>(int)</code>.
     *       The THIS-field will contain <code>(int)KEY_F_</code>
     *       plus <b>fnum</b>.</td>
     *       <tr><td><b>int</b></td><td><b>modifiers</b>.
     *         When the keyboard is triple-tap mode, this is the keyboard modifiers.  OR'ed combinations of:
     *         <br><b>M_FOWARD_DELETE</b> => ForwardDelete key pressed.
     *         <br><b>M_CAP</b> => CAP key pressed.
     *         <br><b>M_ENTER</b> => Enter key pressed, i.e. '\n', Enter key.
     *         <br><b>M_RETURN</b> => Return key pressed, i.e. '\r'.
     *         <br><b>M_DELETE</b> => Delete key pressed, back space key.
     *         <br><b>M_CAMERA</b> => Camera key pressed.
     *         <br><b>M_FUN</b> => Fun (cancel) key pressed.
     *         <br><b>M_JUMP</b> => Jump (menu) key pressed. 
     *         <br><b>M_BACK</b> => Back key pressed.
     *       </table>
     *   </table>
     */
	public static final int EVENT_KEY_UP    = -5;

    /**
     * Keyboard key activation. This event may be followed by an
     * {@link EventType#EVENT_KEY_UP} event, or on certain types of keys,
     * it may be followed by {@link EventType#EVENT_KEY_HELD}
     * event generated after the key has been held down for a short
     * delay. The {@link EventType#EVENT_KEY_REPEAT} event is
     * typically generated in between these events, while the key is
     * held down.
     * <p>
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>{@link Surface#event Surface.event()}
     *   <tr><td><b>THIS</b></td><td><b>KEY_...</b>
     *     A Keyboard eventtype event can have an THIS value of
     *     {@link Event#KEY_CAPS},
     *     {@link Event#KEY_ALT},
     *     {@link Event#KEY_BACKSPACE},
     *     {@link Event#KEY_TAB},
     *     {@link Event#KEY_RETURN},
     *     {@link Event#KEY_CANCEL},
     *     {@link Event#KEY_SYM},
     *     {@link Event#KEY_LEFT},
     *     {@link Event#KEY_RIGHT},
     *     {@link Event#KEY_UP},
     *     {@link Event#KEY_DOWN},
     *     {@link Event#KEY_ESCAPE},
     *     {@link Event#KEY_INSERT},
     *     {@link Event#KEY_DELETE},
     *     {@link Event#KEY_FIND},
     *     {@link Event#KEY_HOME},
     *     {@link Event#KEY_END},
     *     {@link Event#KEY_SELECT_KEYS},
     *     {@link Event#KEY_SCROLL_LOCK},
     *     {@link Event#KEY_PRINT_SCREEN},
     *     {@link Event#KEY_PAUSE},
     *     {@link Event#KEY_BREAK},
     *     {@link Event#KEY_SYSREQ},
     *     {@link Event#KEY_PREV_SCREEN},
     *     {@link Event#KEY_NEXT_SCREEN},
     *     {@link Event#KEY_PGUP},
     *     {@link Event#KEY_PGDOWN},
     *     {@link Event#KEY_CLEAR},
     *     {@link Event#KEY_NUMLOCK},
     *     {@link Event#KEY_NUM_SLASH},
     *     {@link Event#KEY_NUM_STAR},
     *     {@link Event#KEY_NUM_MINUS},
     *     {@link Event#KEY_NUM_PLUS},
     *     {@link Event#KEY_NUM_DECIMAL},
     *     {@link Event#KEY_NUM_COMMA}.
     *     The keypad numbers are keyed as the actual digit, i.e.
     *     <code>'0'</code> to <code>'9'</code>.
     *     </td>
     *   <tr><td><b>THAT</b></td><td><b>meta</b>
     *     <br>The current meta-key state. OR'ed combinations of:
     *     <br><b>M_CAPS</b> => CapsLock active.
     *     <br><b>M_ALT</b> => AltKey active.
     *     <br><b>M_HARD</b> => HardKey active.
     *   <tr><td><b>OTHER</b></td><td><b>fnum</b>   or   <b>long</b>
     *   	 
     *     <table border=0 cellspacing=0 cellpadding=3>
     *       <tr><td><b>fnum</b></td><td>The function key <b>fnum</b> as <code>(int)</code>.
     *       The THIS-field will contain <code>(int)KEY_F_</code>
     *       plus <b>fnum</b>.</td>
     *       <tr><td><b>int</b></td><td><b>modifiers</b>.
     *         When the keyboard is triple-tap mode, this is the keyboard modifiers.  OR'ed combinations of:
     *         <br><b>M_FOWARD_DELETE</b> => ForwardDelete key pressed.
     *         <br><b>M_CAP</b> => CAP key pressed.
     *         <br><b>M_ENTER</b> => Enter key pressed, i.e. '\n', Enter key.
     *         <br><b>M_RETURN</b> => Return key pressed, i.e. '\r'.
     *         <br><b>M_DELETE</b> => Delete key pressed, back space key.
     *         <br><b>M_CAMERA</b> => Camera key pressed.
     *         <br><b>M_FUN</b> => Fun (cancel) key pressed.
     *         <br><b>M_JUMP</b> => Jump (menu) key pressed. 
     *         <br><b>M_BACK</b> => Back key pressed.
     *       </table>
     *   </table>
     */
    public static final int	EVENT_KEY_DOWN					= -6;
    
    //## WIDGET EVENTS ########################################################
    
    /**
     * Used by elements to indicate state change to enclosed elements, or to repaint or re-layout elements. This event can be defined to suit the specific purpose and need of implementer.
     * @see EventType#EVENT_WIDGET_DOWN
     */
    public static final int	EVENT_WIDGET_UP					= -7;	
    
    /**
     * Used by Elements to indicate state changes to enclosed elements below, or to repaint or re-layout elements. This event can be defined to suit the specific purpose and need of implementer.
     * @see EventType#EVENT_WIDGET_UP
     */
    public static final int EVENT_WIDGET_DOWN				= -8;
    
    /**
     * Used by Elements to set focus element.
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Element</b></td><td>Element that is be set as focus elemnt
     *   </table>
     */
    public static final int EVENT_WIDGET_HELD				= -9;
    
    /**
     * Jump-key prefix event. Delivered when the system goes into
     * "jump-key mode" where meta-key combinations are set.
     * <p>
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>{@link Surface#event Surface.event()}
     *   <tr><td><b>THAT</b></td><td><b>meta</b>
     *     <br>The meta-key mask. OR'ed combinations of:
     *     <br><b>M_JUMP_KEY</b> => The Jump/menu key is pressed.
     *   </table>
     */
    public static final int EVENT_KEY_META					= -10;	
    
    /**
     * Power Switch pressed regardless the status of the phone
     * (including while in power-save mode). This event indicates to
     * the system that the power button on the phone is being pressed
     * down. This is typically described further with the
     * {@link EventType#EVENT_POWER} event which indicates how the
     * power switch was held down and other details.
     */
    public static final int EVENT_POWER_SWITCH_DOWN = -11;
    
    /**
     * Power Switch released regardless the status of the phone
     *
     * @see EventType#EVENT_POWER_SWITCH_DOWN
     */
    public static final int EVENT_POWER_SWITCH_UP 			= -12;   
    
    /**
      * This eventtype is sent when the user invokes a shortcut. 
      *
      * @see Window#event
      */
    public static final int 	EVENT_SHORTCUT					= -13;
    
    /**
      * This eventtype is sent when a minute passes by.
      *
      * @see Window#event
      */
    public static final int 	EVENT_MINUTE_TICK			= -14;
    
    /**
     * Power Status. A change in the power status occured.  The
     * 'THIS' field indicates if the power is on battery, on
     * charge, battery is fully charged, etc.
     */
     public static final int EVENT_POWER 					= -15;
     
     /** A change in the power status occured.
      * The 'THIS' field indicates if the power is on battery, on
      * charge, battery is fully charged, etc.
      * Values:
	  * <CODE>Event.THIS</CODE>: OR'ed combinations of the BATTERY_FLAG_ values. <BR> 
	  * <CODE>Event.THAT</CODE>: The battery percentage of the phone, if present.     
	  * <CODE>Event.OTHER</CODE>: "seconds:","headsetmode:","maxdischargemilli:bootpart:" values of modes in phone. 
	  */ 
    public static final int EVENT_BATTERY_STATE_CHANGED = EVENT_POWER;
    /**
     * Each of these flags is a single bit, and they are OR'ed into THIS of
     * EVENT_BATTERY_STATE_CHANGED, so test each one with a mask. EVENT_BATTERY_STATE_CHANGED has
     * the same number as EVENT_POWER (-15). Both names therefore reach the same handler, and they
     * cannot both appear as case labels in one switch.
     */
    public static final int BATTERY_FLAG_DC_PLUG = 1;
    public static final int BATTERY_FLAG_POWER = 2; // use external power
    public static final int BATTERY_FLAG_CHARGE = 4;
    public static final int BATTERY_FLAG_FULL = 8;
    public static final int BATTERY_FLAG_TEMP = 16;
    public static final int BATTERY_FLAG_SHUTDOWN = 32;
    public static final int BATTERY_FLAG_FAULT = 64;
    
    /**
     * No flag is set here. A mask test against 0 is always false, so this state can only be
     * recognised with ==.
     */
    public static final int BATTERY_DISCHARGE = 0; 
    /**
     * This has the same value as BATTERY_FLAG_DC_PLUG (1).
     */
    public static final int BATTERY_NOPOWER = BATTERY_FLAG_DC_PLUG;
    /**
     * This is 7 (CHARGE 4 | POWER 2 | DC_PLUG 1), a superset of BATTERY_NOPOWER.
     */
    public static final int BATTERY_CHARGE = (BATTERY_FLAG_CHARGE|BATTERY_FLAG_POWER|BATTERY_NOPOWER);
    /**
     * This is 15 (FULL 8 | CHARGE 4 | POWER 2 | DC_PLUG 1), which holds every bit of
     * BATTERY_CHARGE. A test of (THIS & BATTERY_CHARGE) == BATTERY_CHARGE also matches a full
     * battery, so check BATTERY_FULL first.
     */
    public static final int BATTERY_FULL = (BATTERY_FLAG_FULL|BATTERY_FLAG_CHARGE|BATTERY_FLAG_POWER|BATTERY_NOPOWER);
    /**
     * These two are plain literals, not OR's of the flags above. Both exceed 127, the OR of all
     * seven flags, so they carry bits that no BATTERY_FLAG_ name covers, and a mask built from the
     * named flags alone does not single them out.
     */
    public static final int BATTERY_HOT = 275;
    public static final int BATTERY_COLD = 531;
    
     
    /**
     * The Jump-menu is shown.
     */
    public static final int EVENT_MENU_SHOWN = -16;

    /**
     * The Jump-menu went away.
     */
    public static final int EVENT_MENU_HIDDEN = -17;

    /**
     * System audio status has changed.
     * Event.THIS is a true value if audio is disabled.
     */
    public static final int EVENT_AUDIO = -18;

    /**
     * Event notifying the Windows that the input methods have changed
     */
     public static final int EVENT_INPUT_METHOD = -19;

     /**
      * The user has started holding down a key. Sent out by {@link #EVENT_KEY_DOWN}.
      * <p>
      * <table border=1 cellspacing=0 cellpadding=5>
      *	<tr><td><b>Surface</b></td><td>{@link Surface#event Surface#event()}
      *	<tr><td><b>THIS</b></td><td>one of the keyboard values
      *  <tr><td><b>THAT</b></td><td>current key meta state
      * </table>
      */
     public static final int EVENT_KEY_HELD = -20;

	/** USB data status. */
	public static final int EVENT_USB_DATA = -21;

	/**
	 * The settings database (and possibly others) have been flushed out to disk because the device is shutting down. 
	 * Windows can listen for this eventtype to help manage resources and synchronize with other Windows that are also doing synchronous I/O to the disk.
     */
	public static final int EVENT_SETTINGSDB_FLUSHED = -22;

	/** The data store has been restored. */
	public static final int EVENT_DATASTORE_RESTORED = -23;

	/** The AutoSync category ID has changed. AutoSynced apps should check whether their selected categories are still valid, and update accordingly (see DatabaseConnection.onAutoSync) */
	public static final int EVENT_AUTOSYNC_CATEGORYID_CHANGED = -24;

	/** Signal strength has changed. in THAT is the new signal strength [0,8] */
	public static final int EVENT_SIGNAL_STRENGTH = -25;

	/** Notification that the time has arrived. Compare THAT to getSystemTime() */
	public static final int EVENT_TIMER = -26;

	/** Notification that the time has arrived, even if the system has been shutdown/restored. Bundle.ALARM_XXX specifies disposition */
	public static final int EVENT_ALARM = -27;

	/** Show the result of Window.XX.showEmergencyScreen(); */
	public static final int EVENT_SHOW_EMERGENCY_SCREEN = -28;

	/** Periodic pulse from the system, specified in Window.startPeriodicPulse */
	public static final int EVENT_PERIODIC_PULSE = -29;

	/** Time has changed by the specified delta */
	public static final int EVENT_TIME_CHANGED = -30;
	
	/** The network status has changed */
	public static final int EVENT_NETWORK_STATUS = -31;
	
	/** The window is asked to paint itself */
	public static final int EVENT_WINDOW_PAINT = -32;
	
	/** The device flip status has changed */
	public static final int EVENT_HINGE_CHANGED = -33;
	
	/** 
	 * Event for sending internal messages should be long and include text
	 *  <table border=1 cellspacing=0 cellpadding=5>
	 *   <tr><td><b>THIS</b></td><td><b>type</b> message type</td></tr>
	 *   <tr><td><b>THAT</b></td><td><b>String</b> the text</td></tr>
	 *   <tr><td><b>OTHER</b></td><td><b>...</b> type-specific-data</td></tr>
	 * </table>
	 */
	public static final int EVENT_MESSAGE = -34;
	
	/** USB status. */
	public static final int EVENT_USB_STATUS = -37;
	
	/** 
	 * The user has kept a key down long enough for it to auto-repeat. Sent out by {@link #EVENT_KEY_DOWN}.
	 * Values:<br>
	 * <CODE>Event.THIS</CODE> : values from {@link #EVENT_KEY_DOWN} </BR>
	 * <CODE>Event.THAT</CODE> : the current key meta state </BR> 
	 * <CODE>Event.OTHER </CODE>: number of auto-repeated key down events above current key down value</TR>
	 */
	public static final int EVENT_KEY_REPEAT = -38;
	
	/** Headset status. */
	public static final int EVENT_HEADSET_STATUS = -39;	
	
	/** Camera status. */
	public static final int EVENT_CAMERA_STATUS = -40;	
	
	/** 
	 * The number of active voice calls has changed.
     */
	public static final int EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED = -41;
		
	/** @deprecated use new backend call change notifications */
	public static final int EVENT_CALL_CUSTOMER_CARE             = -42;
	
	/** Sent periodically when there is voice and data activity
	* <CODE>Event.THIS</CODE>: if 0 call starts; if otherwise call ends <BR>
	* <CODE>Event.THAT</CODE>: active call ID <BR> 
	* <CODE>Event.OTHER</CODE>: PDP ID <BR> 
    */
	public static final int EVENT_NETWORK_ACTIVITY     = -43;
	
	/** The active profile was changed */
	public static final int EVENT_PROFILE_CHANGED      = -46; 
	
	/** A new SIM card has been UNLOCKED at the device level (not necessarily at the network level didn't load contacts, etc)
	* <CODE>Event.THIS</CODE>: PDP ID <BR> 
    */
	public static final int EVENT_SIM_UNLOCKED         = -47;	
	
	/** A new SIM card has been detected and it is different to the previous SIM card. THIS=1 means SIM still present.THIS=0 means SIM not present.
	* <CODE>Event.THIS</CODE>: PDP ID <BR> 
    */
	public static final int EVENT_SIM_PRESENCE         = -48;
	
	/** A network error has occurred.
	* <CODE>Event.THIS</CODE>: PDP ID <BR> 
	* <CODE>Event.THAT</CODE>: ERROR NUMBER <BR>
    */
	public static final int EVENT_NETWORK_ERROR        = -49;
	
	/** Sent when the power button is pressed and held long enough to turn on. */
	public static final int EVENT_POWER_ON             = -50;
	
	/** A new IP address was assigned.
	 * THIS = address family (IFAForum.WEBTVUI_AF) 
	 * THAT = wan pdp id of new address
	 * OTHER = String -- the new IP address
	 * */
	public static final int EVENT_IP_ADDRESS           = -51;
	
	/** The baseband has crashed; the system is resetting. */
	public static final int EVENT_RADIO_RESET          = -52;
	
	/** The Appearances'Style has changed */
	public static final int EVENT_SYSTEM_STYLE_CHANGED = -53;
	
	/** SystemPreferences has changed. */
	public static final int EVENT_PREFERENCES_CHANGED  = -54;
	
	/** The user has selected 'Cut' (usually through the menu). THIS = Window.KEYBOARD_HANDLE */
	public static final int EVENT_CUT                  = -55;

	/** The user has selected 'Copy' (usually through the menu). THIS = Window.KEYBOARD_HANDLE */
	public static final int EVENT_COPY                 = -56;

	/** The user has selected 'Paste' (usually through the menu). THIS = Window.KEYBOARD_HANDLE */
	public static final int EVENT_PASTE                = -57;

	/** The user has selected 'SelectAll' (usually through the menu). THIS = Window.KEYBOARD_HANDLE */
	public static final int EVENT_SELECT_ALL           = -58;
	
	/** The user has selected 'Delete Selection' (usually through the menu). THIS = Window.KEYBOARD_HANDLE */
	public static final int EVENT_DELETE_SELECTION     = -59;

	/**
	 * Event types are negative and must stay unique among the EVENT_ constants, since handlers
	 * switch on them; EVENT_BATTERY_STATE_CHANGED is the only alias. Every system type here lies
	 * between -1 and EVENT_SYSTEM_LAST (-32767), while EVENT_INVALID is Integer.MIN_VALUE, outside
	 * that range. This file leaves -35, -36, -44, -45 and -82 to -99 unassigned.
	 */
	public static final int EVENT_ICON_GALLERY_UPDATED  = -60;
	public static final int EVENT_PHOTO_RECORD_UPDATED  = -61;
	public static final int EVENT_ICON_RECORD_UPDATED   = -62;
	public static final int EVENT_IMAGE_GALLERY_CONTROLLER_UPDATED   = -63;
	
	/** On the first key of the guard key code
	 * <CODE>Event.app</CODE>: 0 if it's a regular dismiss; otherwise see {SilentRingerWindow.java SilentRingerWindow.MODE_XXX}
	 * */
	public static final int EVENT_ENTERING_KEY_GUARD        = -64; 
	/** The connection (Network.Connection) has gone down.
	 * THIS = Connection handle
	 * OTHER = Connection obj
	 * THAT status (see Connection.STATUS_...)  */
	public static final int EVENT_CONNECTION_DOWN      = -65;
	/** The connection (Network.Connection) has come up.
	 * THIS = Connection handle
	 * OTHER = Connection obj
	 * THAT status (see Connection.STATUS_...)  */
	public static final int EVENT_CONNECTION_UP        = -66;
	
	/** Notification that all pending autosyncs are done. THIS == Bundle.SYNC_INFO_... */
	public static final int EVENT_AUTO_SYNC_DONE	   = -67;
	
	/** Time format has changed. The format is: "#a" (am/pm), "#c" ([s]), "#d" (mmddyy), "#f" (mins.00), "#h" (H:00) */
	public static final int EVENT_TIME_FORMAT_CHANGED = -68;
	
	/** A window was activated (i.e. was "shown"). THIS = handle of window. */
	public static final int EVENT_WINDOW_ACTIVATED      = -69;	
	
	/** A window was deactivated (i.e. was "hidden"). THIS = handle of window. */
	public static final int EVENT_WINDOW_DEACTIVATED    = -70;

    /**
     * These numbers differ from EVENT_WINDOW_ACTIVATED (-69) and EVENT_WINDOW_DEACTIVATED (-70),
     * so a case for -69 or -70 does not match these.
     */
    public static final int EVENT_SCREEN_WINDOW_ACTIVATED      = -71;	
	public static final int EVENT_SCREEN_WINDOW_DEACTIVATED    = -72;
	
	// keyboard events
	public static final int EVENT_RAW_KEY_DOWN          = -73;
	/**
	 * The raw key types -73 to -76 are not a fixed offset from EVENT_KEY_DOWN (-6), EVENT_KEY_UP
	 * (-5), EVENT_KEY_REPEAT (-38) or EVENT_KEY_HELD (-20). Map between raw and ordinary key types
	 * by name, not by arithmetic.
	 */
	public static final int EVENT_RAW_KEY_UP            = -74;
	public static final int EVENT_RAW_KEY_REPEAT        = -75;
	public static final int EVENT_RAW_KEY_HELD          = -76;

	/** The user has activated (either turned on or off) the LCD backlight. THIS = lightHandle, THAT = the new MEDIUM, LOW, or OFF level. */
	public static final int EVENT_BACKLIGHT_CHANGED        = -77;

    /** The user has selected 'Undo' (usually through the menu). THIS = Window.KEYBOARD_HANDLE */
	public static final int EVENT_UNDO                  = -78;
    /** The user has selected 'Redo' (usually through the menu). THIS = Window.KEYBOARD_HANDLE */
	public static final int EVENT_REDO                  = -79;

    /** Event to indicate that text box has paged up. THIS = Window handle, THAT = row1, cur, Event.app = textbox idx  */
	public static final int EVENT_LINK_TEXT_BOX_HAS_PAGED_UP           = -80;
    /** Event to indicate that text box has paged down. THIS = Window handle, THAT = row1, cur, Event.app = textbox idx  */
	public static final int EVENT_LINK_TEXT_BOX_HAS_PAGED_DOWN           = -81;
    
    /** Watch dynamic changes to a photo <code>Record</code>. */
    public static final int EVENT_PHOTO_RECORD                  = -100;
    /** Watch dynamic changes to a photo <code>RecordSet</code>. */
    public static final int EVENT_PHOTO_GALLERY                 = -101;
    /** Watch dynamic changes to a photo <code>RecordSet</code>. */
    public static final int EVENT_PHOTO_GALLERY_PROXY           = -102;
    /** Watch dynamic changes to a photo <code>Record</code> contained in a RecordContainer. */
    public static final int EVENT_PHOTO_PROXY_RECORD_CONTAINER  = -103;
	/**
	 * Sent when the TestKeyPad application is unhidden.
	 * <table border=1 cellspacing=0 cellpadding=5>
	 *   <tr><td><b>Surface</b></td><td>Opener
	 * </table>
	 */
	public static final int EVENT_STOP_TEST_KEYPAD    = -104;

	/**
	 * Sent when a PDP context activation failed.
	 * <CODE>Event.THIS</CODE>: PDP ID <BR> 
	 */
	public static final int EVENT_PDP_CONTEXT_ACTIVATION_ERROR = -105;

	
	/** Radio state change. THIS is one of
	 * RADIO_STATE_ON_PENDING_UNLOCK_CODE,
	 * RADIO_STATE_ON_PENDING_UNLOCK_NETWORK,
	 * RADIO_STATE_ON_NO_RILD,
	 * RADIO_STATE_ON_SEARCHING,
     * RADIO_STATE_ON_SEARCHING_OUT_OF_SERVICE,
     * RADIO_STATE_ON_DONE,
     * RADIO_STATE_TURN_ON_ERROR,
     * RADIO_STATE_TURNING_ON,
     * RADIO_STATE_TURNING_OFF,
     * RADIO_STATE_ON_LIMITED_SERVICE,
     * RADIO_STATE_ON_SOS_ONLY,
     * RADIO_STATE_OFF
     *
	 * THAT (if non-zero) provides application hints about what is happening. It is a bitmask whose values are a combination of
     * RADIO_STATE_HINT_TIME_ELAPSED_SINCE_LAST_TURN_OFF
     * RADIO_STATE_HINT_USER_UNLOCK_REQUIRED
     * RADIO_STATE_HINT_NEVER_ACTIVATED
    */
	public static final int EVENT_RADIO_STATE_CHANGE = -106;
	
	/** instant messaging services handle the events listed inside Network.Services <BR> 
	 */
	public static final int EVENT_IM_SERVICES = -107;
    
    /**
     * Sent when the user has chosen to open a link.
     *
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>Opener
     *   <tr><td><b>THIS</b></td><td>commandline
     *   <tr><td><b>THAT</b></td><td>link Handle
     * </table>
     */
    public static final int EVENT_OPEN_LINK = -108;
    	
    /**
     * Sent when the user has chosen to copy a link.
     *
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>Opener
     *   <tr><td><b>THIS</b></td><td>commandline
     *   <tr><td><b>THAT</b></td><td>link Handle
     * </table>
     */
    public static final int EVENT_COPY_LINK = -109;

    /**
     * Sent when the user has chosen to send a link.
     *
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>Opener
     *   <tr><td><b>THIS</b></td><td>commandline
     *   <tr><td><b>THAT</b></td><td>link Handle
     * </table>
     */
    public static final int EVENT_SEND_LINK = -110;

    /**
     * Sent when the user has chosen to add a link to the
     * address book.
     *
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>Opener
     *   <tr><td><b>THIS</b></td><td>commandline
     *   <tr><td><b>THAT</b></td><td>link Handle
     * </table>
     */
    public static final int EVENT_ADD_LINK = -111;
    
	/**
	* Sent when the system leaves the keyguard state.
	*/
    public static final int EVENT_LEAVING_KEY_GUARD = -112;
    
    /**
     * Sent when the user has chosen to add an email addr
     * address book.
     *
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>Opener
     *   <tr><td><b>THIS</b></td><td>commandline
     *   <tr><td><b>THAT</b></td><td>email addr
     * </table>
     */
    public static final int EVENT_MAILTO_LINK_ADD_CONTACT = -113;

    /**
     * Sent as an alert when system memory is low.
     *
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>Opener
     *   <tr><td><b>THIS</b></td><td>EventType, 0
     *   <tr><td><b>THAT</b></td><td>parameter, 0
     * </table>
     */
    public static final int EVENT_LOW_MEMORY = -114;

    /**
     * Sent when the user has chosen to add a telephone number to
     * address book.
     *
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>Opener
     *   <tr><td><b>THIS</b></td><td>commandline
     *   <tr><td><b>THAT</b></td><td>telephone number
     * </table>
     */
    public static final int EVENT_PHONE_LINK_ADD_CONTACT = -115;

    /**
     * The user has selected a different audio spekaer mode, i.e. earpiece vs speakerphone.
     *
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>Surface</b></td><td>Surface calling audio.setActiveSpeaker
     *   <tr><td><b>THIS</b></td><td>one of the WHAT_SPEAKER_ values
     *   <tr><td><b>THAT</b></td><td>none
     * </table>
     */
    public static final int EVENT_ACTIVE_SPEAKER_CHANGED=-116;

    /**
     * The user has adjusted the master volume, or it has somehow changed.
     *
     * <table border=1 cellspacing=0 cellpadding=5>
     *   <tr><td><b>THIS</b></td><td>previous value
     *   <tr><td><b>THAT</b></td><td>current value
     * </table>
     */
    public static final int EVENT_AUDIO_MEDIA_VOLUME_CHANGED=-117;

    /**
     * EVENT_BATTERY_COVER_STATE_CHANGED indicates that the hardware state of the battery door has changed. 
     *       The value in THIS indicates whether the door was removed or replaced: 
     *       EventType.WHAT_BATTERY_COVER_REMOVED {@link #WHAT_BATTERY_COVER_REMOVED} 
     *       WHAT_BATTERY_COVER_REPLACED {@link #WHAT_BATTERY_COVER_REPLACED} sent by the battery driver.
     */
    public static final int EVENT_BATTERY_COVER_STATE_CHANGED = -118;

    /**
     * Sent when the jump shortcut assignments have changed.
     * THIS and THAT have no meaning.
     */
    public static final int EVENT_JUMP_SHORTCUTS_CHANGED = -119;

    /**
     * EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED is sent when a storage device 
     *       changes state.  The values are:
     *           EventType.WHAT_STORAGE_DEVICE_INSERTED {@link #WHAT_STORAGE_DEVICE_INSERTED}
     *                    - a device was inserted in the system
     *           EventType.WHAT_STORAGE_DEVICE_REMOVED {@link #WHAT_STORAGE_DEVICE_REMOVED}
     *                    - a device was removed from the system
     *           EventType.WHAT_STORAGE_DEVICE_MOUNTED {@link #WHAT_STORAGE_DEVICE_MOUNTED}
     *                    - a device was mounted by the system
     *           EventType.WHAT_STORAGE_DEVICE_UNMOUNTED {@link #WHAT_STORAGE_DEVICE_UNMOUNTED}
     *                    - a device was unmounted by the system
     */
    public static final int EVENT_STORAGE_DEVICE_STATE_CHANGED = -120;
    /**
     * WHAT_ numbers restart at -1 in each group, so -1 is also WHAT_SEQUENCE_STOPPED,
     * WHAT_CMUX_BAD_CHECKSUM, WHAT_HEADSET_JACKED_IN and DEVICE_WHEEL. A WHAT value means
     * something only together with the event type that carried it. One switch mixing two groups
     * will not compile once two labels share a number.
     */
    public static final int WHAT_STORAGE_DEVICE_INSERTED = -1;          // device was inserted in the system
    public static final int WHAT_STORAGE_DEVICE_REMOVED = -2;           // device was removed from the system
    public static final int WHAT_STORAGE_DEVICE_MOUNTED = -3;           // device was mounted by the system
    public static final int WHAT_STORAGE_DEVICE_UNMOUNTED = -4;         // device was unmounted by the system
    /**
     * The values -5 to -7 are not listed in the EVENT_STORAGE_DEVICE_STATE_CHANGED comment, which
     * names only the first four. A handler keyed to that list sees these as unknown values.
     */
    public static final int WHAT_STORAGE_DEVICE_PUBLISHED = -5;         // STORAGE_DEVICE was published as usb device
    public static final int WHAT_STORAGE_DEVICE_UNPUBLISHED = -6;       // STORAGE_DEVICE was unpublished as usb device
    public static final int WHAT_STORAGE_DEVICE_MODIFIED = -7;          // STORAGE_DEVICE was modified

     /**
     * EventType.EVENT_BLUETOOTH_STATE_CHANGED is sent when the bluetooth state changes. The What of EVENT is one of EventType.WHAT_BLUETOOTH_ON(1) or
     * EventType.WHAT_BLUETOOTH_OFF(0)
     *  
     */
     public static final int EVENT_BLUETOOTH_STATE_CHANGED = -121;

	/** A change of the media volume has been requested.

        <table border=1 cellspacing=0 cellpadding=5>
           <tr><td><b>Surface</b></td><td>Surface calling audio.adjustVolume
           <tr><td><b>THIS</b></td><td>old value
           <tr><td><b>THAT</b></td><td>new value (same as app)
           <tr><td><b>OTHER</b></td><td>the name (stream caller passed in, or null)
           <tr><td><b>app</b></td><td>(used in and out) new value
           <tr><td><b>data</b></td><td>old value in
        </table> 
    */
    public static final int EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED = -122;

    /**
     * MediaPlayer event listener.
     */
    public static final int EVENT_MEDIA_PLAYER_STATE_CHANGED = -123;

    /**
     * These are declared after EVENT_MEDIA_PLAYER_STATE_CHANGED. Their values -1 to -6 again
     * overlap the other WHAT_ groups.
     */
    public static final int WHAT_MEDIA_PLAYER_SHOW_MINI = -1;
    public static final int WHAT_MEDIA_PLAYER_HIDE_MINI = -2;
    public static final int WHAT_MEDIA_PLAYER_START_TRACK = -3;
    public static final int WHAT_MEDIA_PLAYER_UPDATE_TRACK = -4;
    public static final int WHAT_MEDIA_PLAYER_PAUSE_TRACK = -5;
    public static final int WHAT_MEDIA_PLAYER_STOP_TRACK = -6;

    /**
     * The standby text has been changed.
     * Values: THIS is the new string.
     */
    public static final int EVENT_PHONE_STANDBY_TEXT_CHANGED = -124;

    /**
     * Notification that the MIDlet's display has been totally obscured
     * and that the MIDlet has began playing sound using MediaPlayer
     */
    public static final int EVENT_MIDLET_DISPLAY_OBSCURED = -125;

    /**
     * Notification that the MIDlet's display has been totally cleared
     * after it was previously obscured and the MIDlet has stopped playing
     * sound using MediaPlayer.
     */
    public static final int EVENT_MIDLET_DISPLAY_CLEARED = -126;
    
    /** MIDlet IApplicationFunnel transaction occurred */
    public static final int EVENT_MIDLET_FUNNEL_TRANSACTION = -127;

    /**
     * Notification that the contents of the phone call log has changed.
     * It is wise to ignore all but the first of these messages that arrives
     * to a given object instance, since they may be be sent frequently.
     */
    public static final int EVENT_PHONE_CALL_LOG_CHANGED = -128;

    
    /** Not a valid event type, used internally. */
	public static final int EVENT_INVALID			    = Integer.MIN_VALUE;
	
	/** Highest system-defined EventType */
   	public static final int EVENT_SYSTEM_LAST   = -32767;
	
	// Media Manager-specific stuff
	public static final int WHAT_SEQUENCE_STOPPED = -1;
	/**
	 * The Media Manager values run contiguously from -1 to -16, so the next free number here is
	 * -17.
	 */
	public static final int WHAT_SOUND_STOPPED = -2;
	public static final int WHAT_SEQUENCE_PURGED = -3;
	public static final int WHAT_SOUND_PURGED = -4;
	public static final int WHAT_TONE_INSTALLED = -5;
	public static final int WHAT_TONE_REMOVED = -6;
	public static final int WHAT_RECORDING_STARTED = -7;
	public static final int WHAT_RECORDING_STOPPED = -8;
	public static final int WHAT_RECORDING_ABORTED = -9;
	public static final int WHAT_TONE_START = -10;
	public static final int WHAT_TONE_STOP = -11;
	public static final int WHAT_SEQUENCE_LOOPED = -12;
	public static final int WHAT_SOUND_LOOPED = -13;
	public static final int WHAT_STREAM_STOPPED = -14;
	public static final int WHAT_STREAM_LOOPED = -15;
	public static final int WHAT_POSITION_REACHED = -16;
	
	// EventType.EVENT_RADIO_RESET WHAT values
	public static final int WHAT_CMUX_BAD_CHECKSUM = -1;
	/**
	 * Radio reset reasons run contiguously from -1 to -20.
	 */
	public static final int WHAT_RADIO_WONT_WAKE = -2;
	public static final int WHAT_RADIO_IGNORED_LOW_POWER_REQUEST = -3;
	public static final int WHAT_UART_OVERRUN = -4;
	public static final int WHAT_UART_FRAMING_ERROR = -5;
	public static final int WHAT_UART_BREAK = -6;
	/**
	 * This is a reason code carried with EVENT_RADIO_RESET (-52), not an event type itself. Its
	 * value -7 is unrelated to the event's number.
	 */
	public static final int WHAT_RADIO_RESET = -7;
	public static final int WHAT_CHANNEL_WRITE_TIMEOUT = -8;
	public static final int WHAT_NETWORK_IP_DEAD = -9;
	public static final int WHAT_STAR_99_POUND_ERROR = -10;
	public static final int WHAT_AT_COMMAND_TIMEOUT = -11;
	public static final int WHAT_PDP_ACTIVATE_TIMEOUT = -12;
	public static final int WHAT_RADIO_FIRMWARE_FIXED = -13;
	public static final int WHAT_SIM_HARDWARE_ERROR = -14;
	public static final int WHAT_SIM_INIT_TIMEOUT = -15;
	public static final int WHAT_NVMEM_ERASED = -16;
	public static final int WHAT_NETWORK_PERSONALIZATION_RESTORED = -17;
	public static final int WHAT_NETWORK_PERSONALIZATION_SAVED = -18;
	public static final int WHAT_SERIAL_WRITE_TIMEOUT = -19;
	/**
	 * This is the last reason in this group, so the next free number is -21.
	 */
	public static final int WHAT_OUT_OF_BUFFERS = -20;


        // EventType.EVENT_LOW_MEMORY WHAT values
        public static final int WHAT_LOW_DATA = 0;
        /**
         * Unlike most WHAT_ groups this one starts at 0, so 0 is a real reason (WHAT_LOW_DATA),
         * not an absent value.
         */
        public static final int WHAT_LOW_HANDLES = 1;

	// EventType.EVENT_ACTIVE_SPEAKER_CHANGED values
	public static final int WHAT_SPEAKER_INTERNAL = 0;
	/**
	 * THIS of EVENT_ACTIVE_SPEAKER_CHANGED takes one of 0 to 3. Zero is a real choice, so a THIS
	 * of 0 reads as WHAT_SPEAKER_INTERNAL.
	 */
	public static final int WHAT_SPEAKER_HEADSET = 1;
	public static final int WHAT_SPEAKER_SPEAKERPHONE = 2;
	public static final int WHAT_SPEAKER_BLUETOOTH = 3;

	// EventType.EVENT_BATTERY_COVER_STATE_CHANGED values
	public static final int WHAT_BATTERY_COVER_REMOVED = 0;
	/**
	 * 0 means the cover was removed, matching the values named on
	 * EVENT_BATTERY_COVER_STATE_CHANGED.
	 */
	public static final int WHAT_BATTERY_COVER_REPLACED = 1;

	// EventType.EVENT_BLUETOOTH_STATE_CHANGED values
	public static final int WHAT_BLUETOOTH_OFF = 0;
	/**
	 * These agree with the ON(1) and OFF(0) stated on EVENT_BLUETOOTH_STATE_CHANGED.
	 */
	public static final int WHAT_BLUETOOTH_ON = 1;

	// meta key states
	public static final int DEVICE_META_NONE = -1;
	/**
	 * Meta states -1 to -6 are enumerated values, not bits. DEVICE_META_SHIFT_ALT (-6) is a state
	 * of its own, not CAPS plus ALT. OR-ing two of them gives nonsense: DEVICE_META_CAPS |
	 * DEVICE_META_ALT is -2 | -3 = -1, which is DEVICE_META_NONE.
	 */
	public static final int DEVICE_META_CAPS = -2;
	public static final int DEVICE_META_ALT = -3;
	public static final int DEVICE_META_CAPS_LOCKED = -4;
	public static final int DEVICE_META_ALT_LOCKED = -5;
	public static final int DEVICE_META_SHIFT_ALT = -6;

	// device buttons and navigation
	public static final int DEVICE_WHEEL = -1;
	/**
	 * Button and navigation codes are enumerated values, not bits. -21 and -28 to -31 are
	 * unassigned, and DEVICE_NAVIGATION sits alone at -32. These codes overlap the meta states and
	 * WHAT_ values numerically, so read them only in their own context.
	 */
	public static final int DEVICE_WHEEL_BUTTON = -2;
	public static final int DEVICE_BUTTON_BACK = -3;
	public static final int DEVICE_BUTTON_MENU = -4;
	public static final int DEVICE_ARROW_LEFT = -5;
	public static final int DEVICE_ARROW_UP = -6;
	public static final int DEVICE_ARROW_RIGHT = -7;
	public static final int DEVICE_ARROW_DOWN = -8;
	public static final int DEVICE_BUTTON_JUMP = -9;
	public static final int DEVICE_MULTIPLE_WHEEL = -10;
	public static final int DEVICE_WHEEL_PAGE_UP = -11;
	public static final int DEVICE_WHEEL_PAGE_DOWN = -12;
	public static final int DEVICE_BUTTON_SEND = -13;
	public static final int DEVICE_BUTTON_END = -14;
	public static final int DEVICE_BUTTON_VOLUME_UP = -15;
	public static final int DEVICE_BUTTON_VOLUME_DOWN = -16;
	/**
	 * This is a device code, not the char that HotKeyManager.LEFT_SHOULDER_BUTTON holds, so never
	 * compare the two directly.
	 */
	public static final int DEVICE_BUTTON_LEFT_SHOULDER = -17;
	public static final int DEVICE_BUTTON_RIGHT_SHOULDER = -18;
	public static final int DEVICE_BUTTON_DONE = -19;
	public static final int DEVICE_BUTTON_CANCEL = -20;
	public static final int DEVICE_EXT_HOOK_DOWN = -22;
	public static final int DEVICE_EXT_HOOK_UP = -23;
	/**
	 * The diagonals have codes of their own; they are not formed from DEVICE_ARROW_UP and
	 * DEVICE_ARROW_LEFT, and no arithmetic links the two.
	 */
	public static final int DEVICE_ARROW_UP_LEFT = -24;
	public static final int DEVICE_ARROW_DOWN_LEFT = -25;
	public static final int DEVICE_ARROW_UP_RIGHT = -26;
	public static final int DEVICE_ARROW_DOWN_RIGHT = -27;
	public static final int DEVICE_NAVIGATION = -32;

	// EventType.EVENT_HEADSET_STATUS values
	public static final int WHAT_HEADSET_JACKED_IN = -1;
	/**
	 * -1 means in and -2 means out, the same numbers the camera and hinge groups use; only the
	 * event type tells them apart.
	 */
	public static final int WHAT_HEADSET_JACKED_OUT = -2;

	// EventType.EVENT_CAMERA_STATUS values
	public static final int WHAT_CAMERA_JACKED_IN = -1;
	public static final int WHAT_CAMERA_JACKED_OUT = -2;

	// EventType.EVENT_HINGE_CHANGED values
	public static final int WHAT_HINGE_OPENED = -1;
	public static final int WHAT_HINGE_CLOSED = -2;

	/**
	 * No group comment names this value. It is -2, equal to WHAT_HINGE_CLOSED and several others,
	 * so it can only be read together with its event type.
	 */
	public static final int WHAT_SYSTEM_LOADED = -2;

	// EventType.EVENT_MESSAGE types
	public static final int MESSAGE_GOTO_URL = -1;
	/**
	 * These go in THIS of EVENT_MESSAGE, whose table gives THIS as the message type and THAT as
	 * the text.
	 */
	public static final int MESSAGE_GOTO_URL_IN_BACKGROUND = -2;

	// event modifier flags
	public static final int EVENT_MODIFIER_NONE = 0;
	/**
	 * Modifier flags are distinct powers of two from 1 to 256 and may be OR'ed: CAPS|ALT is 3, and
	 * CAPS|JUMP_BUTTON is 33. A new flag needs the next free bit, 512, or it would collide with an
	 * existing one.
	 */
	public static final int EVENT_MODIFIER_CAPS = 1;
	public static final int EVENT_MODIFIER_ALT = 2;
	public static final int EVENT_MODIFIER_SYM = 4;
	public static final int EVENT_MODIFIER_BACK_BUTTON = 8;
	public static final int EVENT_MODIFIER_MENU_BUTTON = 16;
	public static final int EVENT_MODIFIER_JUMP_BUTTON = 32;
	public static final int EVENT_MODIFIER_TRACKBALL = 64;
	public static final int EVENT_MODIFIER_WHEEL = 128;
	public static final int EVENT_MODIFIER_CANCEL_BUTTON = 256;

	// record change flags
	public static final int RECORD_ADDED = 1;
	/**
	 * Record change flags are single bits from 1 to 512 and combine with OR. For example,
	 * RECORD_ADDED|RECORD_REMOVED is 3 and RECORD_UPDATED|RECORD_ROTATED is 768, so test each flag
	 * with a mask.
	 */
	public static final int RECORD_REMOVED = 2;
	public static final int RECORD_PENDING = 4;
	public static final int SORT_CHANGED = 8;
	public static final int BITMAP_DECODED = 16;
	public static final int SELECTION_CHANGED = 32;
	public static final int NAME_CHANGED = 64;
	public static final int UID_CHANGED = 128;
	public static final int RECORD_UPDATED = 256;
	public static final int RECORD_ROTATED = 512;

	// EventType.EVENT_SIM_PRESENCE values
	public static final int WHAT_SIM_DEPARTS = 0;
	/**
	 * This agrees with EVENT_SIM_PRESENCE's own comment: a THIS of 1 means present and 0 means not
	 * present.
	 */
	public static final int WHAT_SIM_ARRIVES = 1;
}
