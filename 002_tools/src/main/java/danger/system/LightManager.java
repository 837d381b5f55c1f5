package danger.system;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCDebugHandler;
import danger.app.Listener;
import danger.app.Timer;
import danger.lock.SystemLockManager;
import danger.ui.EventManager;
import danger.ui.Screen;
import danger.util.Logger;
import danger.util.MathUtils;

import java.util.StringTokenizer;
import java.util.Vector;

/**
* The LightManager is responsible for managing backlight control and duration, LCD contrast,
* and the photodiode light meter.
*/
public class LightManager {


    private static boolean sBacklightIsDimmed = false; //Is the backlight currently dimmed (contrast set to min)
    private static boolean sBacklightDeactivatedFromOutsideManager = false; //Was the backlight turned off from outside the manager
    private static String sBacklightConstraintCookie;   // will be null if the backlight is off
    private static String sSendEndConstraintCookie;     // will be null if the send/end backlight is off
    private static String sLightSensorContraintCookie; 
    private static Object sSendEndConstraintLock = new Object();
    private static int sBacklightDelay;      // Inactivity time in milliseconds before the backlight should deactivate.
    private static int sBacklightInactivityTimestamp = 0; // Start of the inactivity count; 0 = reset, -1 = already timed out

    private static boolean sForceBacklightStayOn = false;            // if true, backlight won't turn off
    private static boolean sBacklightAutoOn;
    private static boolean sUseLightMeter;

    private static int sSensorFrequency;
    private static int sKeyboardThreshhold;
    private static int sKeyboardStability;

    private static int sLastKeyboardRangeIndex = -1;
    private static int sLastKeyboardRangeDuration;
    private static int sCurrentKeyboardRangeIndex = -1;

    private static Timer sSensorTimer;
    private static SensorRange[] sSensorRanges;
    private static int sNumRanges;
    private static LightManagerListener sListener;

    private static int sLastRangeIndex;
    private static int sLastRangeDuration;
    private static int sCurrentRangeIndex = -1;
    private static int sCurrentFactor = 100;
    
    private static final Logger log = new Logger("Light Manager");
    private static LightManagerDebugHandler sDebugHandler; //Debug handler for the manager
    private static final int EVENT_ACTIVATE_BACKLIGHT = 1700;
    private static final int EVENT_DEACTIVATE_BACKLIGHT = 1800;
    private static final int EVENT_DIM_BACKLIGHT = 1810;
    private static final int EVENT_UNDIM_BACKLIGHT = 1820;
    
    private static final boolean DEBUG_VERIFY_INVARIANTS = true;
    
    private LightManager() { 
    }
  
    /**
     * Both bounds are inclusive.
     */
    static class SensorRange {
        private int mMin;
        private int mMax;
        private int mFactor;
        private int mStability;
        
        public SensorRange(int min, int max, int factor, int stability) {
            mMin = min;
            mMax = max;
            mFactor = factor;
            mStability = stability;
            if ( Config.INTERNAL ){ 
                log.debug( "SENSOR RANGE mMin = " + mMin );
                log.debug( "SENSOR RANGE mMax = " + mMax );
                log.debug( "SENSOR RANGE mMFactor = " + mFactor );
                log.debug( "SENSOR RANGE mStability = " + mStability );
            }
        }
        
        public boolean isInRange(int val) {
            return val >= mMin && val <= mMax;   
        }
        
        public final int getStability() {
            return mStability;
        }
        
        public final int getMin(){
            return mMin;
        }
        
        public final int getMax() {
            return mMax;
        }
        
        public final int getFactor() {
            return mFactor;
        }
        
        private void printRange( int number ){
            if ( Config.INTERNAL ){
                log.info( "Range " + number + ": " + mMin + " to " + mMax + "   factor = " + mFactor+ "   stability = " + mStability );
            }
        }
    }
    
    static class SensorListener extends Listener {
        public boolean receiveEvent(Event evt) {
            // Readings are ignored while the meter is off, so the range state stays frozen until
            // it is turned back on.
            if ( evt.type == -26 && sUseLightMeter ) {
                
                int value = Hardware.getLightLevel();

                if ( Config.INTERNAL )
                    log.debug( "LIGHT LEVEL = " + value );
      
                
                // Index 0 means darker than the threshold. Index 1 means bright enough that
                // updateKeyboardBacklight() forces the keyboard light off.
                detectedInKeyboardRange( value < sKeyboardThreshhold ? 0 : 1 );
                
                
                // Check all the ranges, start with range 0 
                for ( int i = 0; i < sNumRanges; i++ ){
                    if ( sSensorRanges[i].isInRange( value ) ){
                        if ( Config.INTERNAL )
                            log.debug( "IN RANGE: " + i );
                        detectedInRange( i );
                        break;
                    }
                }  
            
                   return true;
            } 
            return super.receiveEvent(evt);
        }
        
    }
    
    static class LightManagerListener extends Listener {
        public LightManagerListener() {
        }
        
        public boolean receiveEvent(Event evt) {
            
            switch (evt.type) {
                case -33:
                    updateKeyboardBacklight();
                    return true;
                case EVENT_ACTIVATE_BACKLIGHT:
                    if ( Config.INTERNAL)
                        log.debug("EVENT_ACTIVATE_BACKLIGHT event received");
                    
                    // The timeout is restarted for every activation request, even when the
                    // backlight is already on.
                    resetBacklightInactivity();
                    
                    if ( DEBUG_VERIFY_INVARIANTS ) {
                        assertBacklightState();
                    }
                   
                    // A factor of 0 means the sensor wants the light off, so activation only
                    // restarts the timeout in that case.
                    if ( !Hardware.isBacklightOn() && sCurrentFactor != 0 ) {
                        setBacklight( true );
                    }
                    else {
                         if ( Config.INTERNAL )
                            log.debug("BACKLIGHT NOT TURNED ON, isBacklightOn = " + Hardware.isBacklightOn() + "  sCurrentFactor = " + sCurrentFactor );
                    }
                    
                    return true;
                   
                case EVENT_DEACTIVATE_BACKLIGHT:
                    if ( DEBUG_VERIFY_INVARIANTS ) {
                        assertBacklightState();
                    } 
                    if ( Hardware.isBacklightOn() ) {
                        setBacklight( false );
                    }
                    
                    return true;
                
                case EVENT_DIM_BACKLIGHT:
                    int value = Hardware.getContrast();
                    int min = Hardware.getContrastMin();
                    // Dims only when the contrast is above the minimum. The flag is set before
                    // backlightChanged() so the send/end and keyboard lights see the dimmed state.
                    if ( value > min ) {
                        sBacklightIsDimmed = true; 
                        if ( Config.INTERNAL )
                            log.debug("Dimming, oldContrast = " + value ); 
                        Hardware.setContrast(min);
                        backlightChanged();
                    }
                    return true;
                    
                case EVENT_UNDIM_BACKLIGHT:
                    if ( Config.INTERNAL)
                        log.debug("EVENT_UNDIM_BACKLIGHT event received");
                    
                    if ( isBacklightDimmed() ) {
                        if ( Config.INTERNAL )
                            log.debug("undimming,  Preferences.getScreenContrast = " + Preferences.getScreenContrast() );
                        // The flag must be cleared before restoring, because
                        // restoreBacklightToUserSetting() and updateBacklightUsingSensor() expect
                        // a backlight that is not dimmed.
                        sBacklightIsDimmed = false; 
                        restoreBacklightToUserSetting(); 
                    }
                    else {
                        if ( Config.INTERNAL )
                            log.debug("isBacklightDimmed is false, not undimming, sBacklightIsDimmed = " + sBacklightIsDimmed + "  contrast = " + Hardware.getContrast() );
                    }
                    return true;
                    
                default:
                    break;
            }
            
            return super.receiveEvent(evt);
        }
    }
    
    //Handles IPC callers that want to talk to LightManager for debugging
    static class LightManagerDebugHandler extends IPCDebugHandler {
        public LightManagerDebugHandler() {
            super("light-manager");
        }
        
        public void ipcDumpState(String[] args) {
            dumpState();
        }
        
        public void ipcShowRanges( String[] args ) {
            showRanges(); 
        }
        
        public void ipcSetLogLevel(String[] args) {
            if (args.length != 1) {
                log.info("Usage:  send light-manager set-log-level <level>");
                return;
            }

            int level = Integer.parseInt(args[0]);

            log.setLogLevel(level);
            // The level is persisted so that init() applies it on the next start.
            Settings.setIntValue("light_log_level", level);
        }
        
        public void ipcSetRange( String[] args ) {
             if ( args.length != 5) {  
                 log.info("Usage:  send light-manager set-range <index> <min> <max> <factor> <stability>");
                 return;
             }
             
             int index = Integer.parseInt(args[0]);
             int min = Integer.parseInt(args[1]);
             int max = Integer.parseInt(args[2]);
             int factor = Integer.parseInt(args[3]);
             int stab = Integer.parseInt(args[4]);
             
             // The index must be below sNumRanges, because the array is not grown here.
             sSensorRanges[ index ] = new SensorRange( min, max, factor, stab );
             sSensorRanges[index].printRange(index);

         }
    }
    
    static void init() {
        if ( Config.INTERNAL ) {
            sDebugHandler = new LightManagerDebugHandler();

            int logLevel = Settings.getIntValue("light_log_level",
                                                0xff & ~16);
	  
            log.setLogLevel(logLevel);
            

            // if the keep_backlight_on setting is set then the backlight
            // will never time out.

            if (Settings.getIntValue("keep_backlight_on", 0) == 1 )
                sForceBacklightStayOn = true; 
        }
        
        
        if ( !HardwareCapabilities.hasFeature (32)  ) {
            sBacklightAutoOn = true;
        }
        
        sListener = new LightManagerListener();
        // The photo and backlight cookies are held from start-up, so the first disable or
        // deactivate has a constraint to release.
        sLightSensorContraintCookie = PowerManagement.requestModuleAndReleaseNative( "drivers.photo", 
                "LightManager_<init>()" );
        sBacklightConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.backlight",
                "LightManager_<init>()");
        sSendEndConstraintCookie = PowerManagement.requestModule("drivers.backlight", 
                "LightManager_<init>()_SendEnd");

        Application.registerForEvent(sListener, -33);
      
        // Now bring in the light meter settings  
        
        if ( !HardwareCapabilities.hasFeature (29) )
            return;
        

        // The expected layout is "frequency;threshold,stability;min,max,factor,stability;..." with
        // one range per token after the first two. For example, five tokens give three ranges.
        String values = Strings.get( -9847 );  
        StringTokenizer st = new StringTokenizer( values, ";" );
        int token = 0;
        
        Vector tempVec = new Vector();
        
        while(st.hasMoreTokens()) {
            String item = st.nextToken();
            
            if ( token == 0 ) { // the first token is the frequency
                sSensorFrequency = Integer.parseInt( item );
            }
            
            else if ( token == 1 ) { // second token is the keyboard values
                StringTokenizer stTemp = new StringTokenizer( item, "," );
                sKeyboardThreshhold = Integer.parseInt(stTemp.nextToken() );
                sKeyboardStability = Integer.parseInt(stTemp.nextToken() );
            }
            
            else {
                StringTokenizer stTemp = new StringTokenizer( item, "," );
                int stMin = Integer.parseInt(stTemp.nextToken() );
                int stMax = Integer.parseInt(stTemp.nextToken() );
                int stFactor = Integer.parseInt(stTemp.nextToken() );
                int stStab = Integer.parseInt(stTemp.nextToken() );
    
                tempVec.add( new SensorRange( stMin, stMax, stFactor, stStab ) );
            }
            token++;
        }
        
        // The first two tokens are the frequency and the keyboard values, so the remaining tokens
        // are the ranges.
        sNumRanges = token -2;
        sSensorRanges = new SensorRange[sNumRanges];
        for (int i = 0; i < sNumRanges; i++)
        {
            sSensorRanges[i] = (SensorRange) tempVec.elementAt(i);
        }
        
        if ( Config.INTERNAL ) {
            log.debug( "Sensor frequency = " + sSensorFrequency );
            log.debug( "Keyboard threshhold = " + sKeyboardThreshhold);
            log.debug( "Keyboard stability = " + sKeyboardStability );
        }

        // A repeating timer. Each tick lets SensorListener sample the light level.
        sSensorTimer = new Timer( sSensorFrequency, true, new SensorListener() );
        sSensorTimer.start();
    }
    
    static void usePreferencesSettings() {
        // Load the preferences

        sBacklightAutoOn = automaticBacklight();
      
        // setBacklightDelay takes input as seconds and converts to milliseconds.
        // getBacklightDelay returns a value in seconds
        sBacklightDelay = getBacklightDelay () * 1000; 
        
        if (HardwareCapabilities.hasFeature(29)) {
            setUseLightMeter( Preferences.getBooleanValue("LTMR", true) );
        }

        // Skipped while dimmed so that loading preferences does not undim the screen.
        if ( !isBacklightDimmed() ) {
            restoreBacklightToUserSetting();
        }
    }
     
   
    private static void updateKeyboardBacklight() {
        synchronized (LightManager.class) {
            
            int kbState = 0;
            
            // The keyboard light is on (state 2) only with the hinge open and the backlight lit
            // and not dimmed. A bright sensor reading overrides this to 0.
            if ( Hardware.isHingeOpen() && Hardware.isBacklightOn() && !isBacklightDimmed() ) {
                kbState = 2;  
            }
             
            if ( sUseLightMeter && sCurrentKeyboardRangeIndex == 1 )
                kbState = 0;
            
            if ( Config.INTERNAL ){ 
                log.debug( "Hardware.getKeyboardBacklightState()  = " + Hardware.getKeyboardBacklightState() );
      
            }
            // The hardware is written only when the state actually changes.
            if ( kbState != Hardware.getKeyboardBacklightState() ) {
                if ( Config.INTERNAL ){
                    log.notice( "UPDATING KEYBOARD BACKLIGHT = " + kbState );
                }
                Hardware.setKeyboardBacklightState(kbState);   
            }
        }
    }
    
    /**
     * Debounces range changes. A new range becomes current only after it has been reported
     * getStability() times. Readings that fall back in the current range return early and do not
     * reset the pending count. A different non-current range restarts the count at 1. With a
     * stability of 3, the readings B, B, A, B switch to B on the last B.
     */
    private static void detectedInRange( int index )
    {
        if ( index == sCurrentRangeIndex ) {
            return;
        }
        
        if ( index == sLastRangeIndex ) {
            sLastRangeDuration++;     
        } else {
            sLastRangeIndex = index;
            sLastRangeDuration = 1;
        }
     
        // if stability is 1 then this check will always be true
        if ( sLastRangeDuration >= sSensorRanges[sLastRangeIndex].getStability() ) {
            if ( Config.INTERNAL ) {
                log.notice("Switching to sensor range: " + sSensorRanges[ sLastRangeIndex ].getMin() 
                           + "   to  " + sSensorRanges[ sLastRangeIndex ].getMax() );
            }
            sCurrentRangeIndex = sLastRangeIndex;
            sCurrentFactor = sSensorRanges[sLastRangeIndex].getFactor();
            
            // The factor is updated even while dimmed or while the meter is off, so a later
            // restoreBacklightToUserSetting() uses the latest reading.
            if ( sUseLightMeter && !isBacklightDimmed() ) {
                updateBacklightUsingSensor();
            }
        }
    }
    
    private static void detectedInKeyboardRange( int index ) {
        
         if ( Config.INTERNAL && !sUseLightMeter ){
             log.fatal( "detectedInKeyboardRange called when sUseLightMeter is false" );
             (new Exception()).printStackTrace();
         }
        if ( Config.INTERNAL )
            log.debug ( "detectedInKeyboardRange: " + index );
        
        if ( index == sCurrentKeyboardRangeIndex ) {
            return;
        }
        
        if ( index == sLastKeyboardRangeIndex ) {
            sLastKeyboardRangeDuration++;     
        } else {
            sLastKeyboardRangeIndex = index;
            sLastKeyboardRangeDuration = 1;
        }
        
        // if stability is 1 then this check will always be true
        if ( sLastKeyboardRangeDuration >= sKeyboardStability ) {
            if ( Config.INTERNAL ) 
                log.notice("Switching to keyboard range to: " + sLastKeyboardRangeIndex );
            sCurrentKeyboardRangeIndex = sLastKeyboardRangeIndex;
            updateKeyboardBacklight();
        }
     
    }
    
    private static void updateBacklightUsingSensor(){
        if ( Config.INTERNAL &&  ( !sUseLightMeter || isBacklightDimmed() ) ) {
            log.fatal("updateBacklightUsingSensor called when sUseLightMeter or isBacklightDimmed() is true" );
            log.fatal( "sUseLightMeter = " + sUseLightMeter + " and isBacklightDimmed() = " + isBacklightDimmed() );
            (new Exception()).printStackTrace();
        }
        
        // The adjusted contrast is the user value scaled by the current factor as a percentage,
        // rounded to nearest. For example, user 37 with factor 80 gives (2960 + 50) / 100 = 30,
        // and factor 100 leaves the value unchanged.
        int userValue = Preferences.getScreenContrast();
        if ( Config.INTERNAL )
            log.debug( "updateBacklightUsingSensor userValue = " + userValue );
        
        // We want users to have contrast as a percentage of the current light
        // So we calculate the modified value by applying the factor percentage to the user value
        
        int newValue = ( userValue * sCurrentFactor + 50 ) / 100;

        int max = Hardware.getContrastMax();
        int min = Hardware.getContrastMin();
        
        
        // as long as this is not a "turn the lights off" factor, don't set below contrast min
        
        if ( sCurrentFactor > 0 && newValue < min )
            newValue = min;
        
        // don't set above contrast max
        else
            if ( newValue > max )
                newValue = max;
        
        // A zero factor always gives 0 here, since (v * 0 + 50) / 100 = 0, and that turns the
        // backlight off. A positive factor is raised to the contrast minimum first, so it reaches
        // 0 only if that minimum is 0.
        if ( newValue == 0 ) {
            if ( Hardware.isBacklightOn() ) {
                /*
                 * We turn backlight off but do not record event
                 * so the manager may turn the backlight on again
                 */
                if ( Config.INTERNAL ) {
                    log.notice( "updateBacklightUsingSensor turning backlight off" );
                }
                
                deactivateBacklight(true);
            } 
        }
        else {
            if ( !Hardware.isBacklightOn() && !isBacklightDeactivatedFromOutsideManager() ) {
                /*
                 * Turn backlight on only if it was not fully turned off 
                 * from outside Manager
                 */
                if (Config.INTERNAL )
                    log.notice( "updateBacklightUsingSensor turning backlight on");
                activateBacklight();
            }
            
            if (newValue != Hardware.getContrast() ) {
                if (Config.INTERNAL )
                    log.notice("updateBacklightUsingSensor new value = " + newValue );
                Hardware.setContrast(newValue);
            
                backlightChanged();
            }
        }
    }
    
    /**
    * Turns the light sensor driver on and off.
    */
    public static void setUseLightMeter( boolean useLightMeter ) {
        if ( Config.INTERNAL ){
            log.notice("setUseLightMeter called = " + useLightMeter );
        }
        if (!HardwareCapabilities.hasFeature(29)) {
            return;
        }
        sUseLightMeter = useLightMeter;
        enableLightSensor( useLightMeter );
        
        // Turning the meter off brings the light back and applies the raw stored contrast, unless
        // it is dimmed. The factor is reset to 100 and the range to -1 so the next enable starts
        // fresh.
        if ( !sUseLightMeter ) {
            if ( !Hardware.isBacklightOn()) {
                activateBacklight();
            }
            if ( isBacklightDimmed() ) {
                // do nothing
            }
            else {
                restoreBacklightToUserSetting();
            }
            sCurrentFactor = 100;
            sCurrentRangeIndex = -1;
        }
        
    }

    private static void enableLightSensor( boolean enabled ) {
        synchronized(LightManager.class) {
            // The constraint is requested before the photodiode is enabled and released only after
            // it is disabled. A non-null cookie means one is held.
            if ( enabled && sLightSensorContraintCookie == null ) {
                sLightSensorContraintCookie = PowerManagement.requestModule(  "drivers.photo" 
                        , "LightMeterTestWindow_enableLightSensor");
            }
            Hardware.enablePhotoDiode(enabled);
            
            if ( !enabled && sLightSensorContraintCookie != null ) {
                PowerManagement.releaseModule( "drivers.photo", sLightSensorContraintCookie );
                sLightSensorContraintCookie = null;
            }
        } 
    }
    

    /**
     * On internal builds, the keep_backlight_on setting overrides the argument, so the backlight
     * can never be released here.
     */
    public static void forceBacklightStayOn(boolean on) {
        sForceBacklightStayOn = on;
        if ( Config.INTERNAL ) {
            if ( Settings.getIntValue("keep_backlight_on", 0) == 1 )
                sForceBacklightStayOn = true;
        }
    }
    
    /**
     * Unlike activateBacklight(), this bypasses the keyguard and screen saver check.
     */
    public static void activateBacklightForced() {
        sListener.sendEvent(EVENT_ACTIVATE_BACKLIGHT);
    }
    
    public static void activateBacklight() {
        if ( !SystemLockManager.inKeyGuardOrScreenSaver() )           
            sListener.sendEvent(EVENT_ACTIVATE_BACKLIGHT);
    }
    
    public static void deactivateBacklight() {
        deactivateBacklight(false);
    }

    static void deactivateBacklight(boolean dontRecordEvent) {
        sListener.sendEvent(EVENT_DEACTIVATE_BACKLIGHT);
        // True when called through the public deactivateBacklight(), false when the sensor turned
        // the light off. Only in the false case may updateBacklightUsingSensor turn the light back
        // on for a brighter reading.
        sBacklightDeactivatedFromOutsideManager = !dontRecordEvent;
    }
    
    static boolean isBacklightDeactivatedFromOutsideManager() {
        return sBacklightDeactivatedFromOutsideManager;
    }
    
    public static void dimBacklight() {
        sListener.sendEvent(EVENT_DIM_BACKLIGHT);
    }
    
    /**
     * The dim event is sent ahead of the activate event, so the light comes on at minimum
     * contrast.
     */
    public static void dimBacklightForced() {
        dimBacklight();
        activateBacklightForced();
    }
    
    // Does nothing while at the keyguard or screen saver.
    public static void unDimBacklight() {
        if ( !SystemLockManager.inKeyGuardOrScreenSaver() )           
            unDimBacklightForced();
        
    }
    
    public static void unDimBacklightForced() {
        sListener.sendEvent(EVENT_UNDIM_BACKLIGHT);
    }
    
    //
    // When using the sensor, we want the stored value to be a percent of the sensor's value.
    // When not using the sensor, we want the value to be exactly the stored value
    // We store this value, but we change the actual contrast to be a percentage of this value. 
    
    public static void setContrast(int value) {
        // The stored value is the base contrast. With the meter on, the applied contrast is a
        // percentage of it.
        Preferences.setScreenContrast(value);
        restoreBacklightToUserSetting();
    }
    
    static boolean isBacklightDimmed() {
        // Dimmed requires both the flag and the contrast at its minimum. If the contrast was
        // changed elsewhere, the flag alone does not count.
        return Hardware.getContrast() == Hardware.getContrastMin() && sBacklightIsDimmed;
    }
    
    // 
    // this function will restore the contrast value to the user setting 
    // (or a value based on light sensor reading). 
    //
    // This happens when undimming the backlight, or when turning the 
    // sensor on
    
    private static void restoreBacklightToUserSetting() {

        
        if ( Config.INTERNAL && isBacklightDimmed() ) {
            log.fatal("restoreBacklightToUserSetting() called while backlight is dim.");
            (new Exception()).printStackTrace();
        }
        if ( sUseLightMeter ) {
            // This turns on the backlight using sensor setting of contrast
            updateBacklightUsingSensor();
        }
        else {
              Hardware.setContrast( Preferences.getScreenContrast() );
              backlightChanged();
        } 
           
    }
    
    // Informs windows of backlight changes and updates the send/end and keyboard backlights
    private static void backlightChanged() {
        // Windows are notified first, then the send/end and keyboard lights follow the new state.
        EventManager.processEvent(new Event(-77));   
        updateSendEndBacklight();    
        updateKeyboardBacklight();
    }
    
    
    /**
      * Toggles backlight on if it was off, or off if it was on.
      * If auto on is enabled it will not turn off.
      * @see automaticBacklight()
      *
      */
    public static void toggleBacklight() {
        // With auto-on enabled, toggling never turns the light off.
        if ( Hardware.isBacklightOn() && !sBacklightAutoOn) {
            deactivateBacklight();
        } else {
            activateBacklight();
        }
    }
    
    /**
     * Turns the backlight on if automatic backlight is enabled, otherwise
     * resets the backlight inactivity timer.
     * 
     * @see automaticBacklight()
      */
    public static void autoActivateBacklight() {
        try {
            if ( sBacklightAutoOn ) {
                activateBacklight();            
                // Without feature 32, the timeout dims rather than turning the light off, so auto
                // activation also undims.
                if ( !HardwareCapabilities.hasFeature(32) ) {
                    unDimBacklight();  
                }
            } else {
                resetBacklightInactivity();
            }
        } catch (NullPointerException e) {
            // sListener is null until init() runs.
            ; //Happens when the listener has not been created yet
        }
    }
    
    static void updateSendEndBacklight() {
        if ( SysApp.sTogglingAirplaneMode ) {
            return; // skip while airplane mode is being toggled
        }
        
        boolean sendEndOn;
        
        // While off hook or ringing, send/end stays lit regardless of the backlight or window.
        if ( Hardware.getPhoneInterface().isOffHookOrRinging() ) {
            sendEndOn = true;
        } else {
            // Send and End is on if and only if the backlight is on (not dimmed) and the current
            // foreground window wants the send end button backlight.
            sendEndOn = Hardware.isBacklightOn() && 
                        !sBacklightIsDimmed && 
                        Screen.activeWindowWantsSendButton();
        }
        
        // This lock guards the send/end cookie. The constraint is requested before the light is
        // lit and released after it is turned off.
        synchronized (sSendEndConstraintLock) {
            if (sendEndOn && sSendEndConstraintCookie == null) {
                sSendEndConstraintCookie = PowerManagement.requestModule("drivers.backlight", "LM_UpdateSendEndBacklight");
            }
         
            Hardware.setSendEndBacklight(sendEndOn);
            
            if (!sendEndOn && sSendEndConstraintCookie != null) {
                PowerManagement.releaseModule("drivers.backlight", sSendEndConstraintCookie);
                sSendEndConstraintCookie = null;
            }
        }
    }
    
    /**
      * Sets the automatic backlight setting and saves it to the preferences.
      * 
      * @param autoOn Set automatic on enabled or disabled
      */
    public static void automaticBacklight(boolean autoOn ) {
        // Without feature 32, the setting is not stored and the getter always reports true.
        if ( HardwareCapabilities.hasFeature(32) ){
            sBacklightAutoOn = autoOn;
            Preferences.setBooleanValue("AUBK", autoOn);
        }
    }
    
    /**
      * Gets the automatic on setting.
      *
      */
    public static boolean automaticBacklight() {
        if ( HardwareCapabilities.hasFeature(32)){
            boolean ret = Preferences.getBooleanValue("AUBK", true);
            return ret;
        }
        return true;
    }
    
    /*
     * Enables or disables the backlight
     * 
     * @param on false to turn it off or true to turn it on
     */
    public static void setBacklight( boolean on ) {
        
        // On devices without feature 32, the LCD constraint and phone polling follow the backlight
        // state.
        if ( on ) {
            if ( !HardwareCapabilities.hasFeature(32) ) {
                SystemLockManager.setLCDConstraint("LightManager_ACTIVATE_BACKLIGHT");
                Hardware.getPhoneInterface().setPollDisabled( false ); 
            }
            
            // Only request the constraint if we don't already hold one.
            
            if ( sBacklightConstraintCookie == null ) {
                sBacklightConstraintCookie = PowerManagement.requestModule("drivers.backlight",
                    "LM_EVENT_ACTIVATE_BACKLIGHT");
                
                if ( Config.INTERNAL ) 
                    log.debug("requested backlight constraint = " + sBacklightConstraintCookie );
                
            } else{
                if ( Config.INTERNAL ) {
                    log.debug("did not request backlight constraint = " + sBacklightConstraintCookie );
                }  
            }

            Hardware.setBacklight(true);
             
        } else {
             Hardware.setBacklight( false );
            
             if ( sBacklightConstraintCookie != null ) {
                 PowerManagement.releaseModule("drivers.backlight", sBacklightConstraintCookie);
                 sBacklightConstraintCookie = null;
                 
                 if ( Config.INTERNAL )
                     log.debug("released backlight constraint" );
             
             } else {
                 if (Config.INTERNAL ) 
                     log.debug("did not release backlight constraint (null)" );
             }
             if ( !HardwareCapabilities.hasFeature(32) ) {
                 SystemLockManager.clearLCDConstraint();
                 Hardware.getPhoneInterface().setPollDisabled( true );
             }
        }
        
        // These are the same steps as backlightChanged(): notify windows, then update the send/end
        // and keyboard lights.
        EventManager.processEvent(new Event(-77));
        updateSendEndBacklight();    
        updateKeyboardBacklight();
    }
    
    public static boolean isLCDOn() {
          return SystemLockManager.isLCDOn();
    }

    /**
     * Set the number of seconds to delay between when the last event occurred
     * and when the backlight should deactivate.
     *
     * @param delaySeconds time in seconds until backlight should turn off.
     */
    public static void setBacklightDelay(int delaySeconds) {
        // Limited to 15 to 300 seconds. For example, 5 becomes 15 and is held as 15000 ms.
        delaySeconds = MathUtils.clamp (delaySeconds, 15, 300);
        Preferences.setBacklightDelay (delaySeconds); // Save new value to preferences
        
        sBacklightDelay = delaySeconds * 1000;
        resetBacklightInactivity();
    }
    
    /**
     * @return delay in seconds between the last event and when the backlight
     *         should deactivate.
     */
    public static int getBacklightDelay () {
       return Preferences.getBacklightDelay ();
    }

    /**
     * Sets the backlight inactivity to be resetted so the backlight has the
     * full timeout time before trying to shutdown.
     *
     */
    private static void resetBacklightInactivity() {
        sBacklightInactivityTimestamp = 0;
    }
    
    /**
     * This is called on the periodic pulse and will cause the backlight to
     * deactivate after the appropriate time length.
     *
     * @param currentTime the time of the latest pulse
     */
    static void periodicPulse(int currentTime) {
        if (!sForceBacklightStayOn ) { // if sForceBacklightStayOn the backlight is kept on
            if (sBacklightInactivityTimestamp == 0) {
                // First time through, start counting.
                if (currentTime == 0 || currentTime == -1) {
                    // 0 and -1 are reserved in sBacklightInactivityTimestamp for "reset" and
                    // "timed out", so a pulse time with either value is stored as 1.
                    currentTime = 1;
                }
                
                sBacklightInactivityTimestamp = currentTime;
            } else if (sBacklightInactivityTimestamp != -1 &&
                       currentTime - sBacklightInactivityTimestamp >= sBacklightDelay) {

                // Mark backlight having been unlit already, so we don't flood
                // application with them.
                sBacklightInactivityTimestamp = -1; 
 
                // Dim instead of turning off when not in a call on devices without feature 32.
                if( !HardwareCapabilities.hasFeature(32) && 
                   !Hardware.getPhoneInterface().isOffHookOrRinging()) 
                {
                    dimBacklight();  
                } else {
                    deactivateBacklight();
                }
            }
        }
    }
    
    private static void assertBacklightState() {
        // Checks run only on internal builds and never in the simulator.
        if ( !Config.INTERNAL || Config.SIMULATOR() ) {
            return;
        }
        
        boolean backlightOn = Hardware.isBacklightOn();
        boolean foundCookie = sBacklightConstraintCookie != null;
        boolean foundConstraints = PowerManagement.getNumConstraints("drivers.backlight") > 0;
        
        // if the backlight is on, we must hold a constraint.
        // all constraints are in the PowerManagement module.
        if ( backlightOn && (!foundCookie || !foundConstraints) ) {
            log.fatal( "backlight enabled without constraint: java: " + foundCookie + " sysctl: " + foundConstraints);
            (new Exception()).printStackTrace();
        }
    }
    
    private static void dumpState() {
        if ( Config.INTERNAL ) {
            log.info("sBacklightIsDimmed = " + sBacklightIsDimmed);
            log.info("sBacklightDeactivatedFromOutsideManager = " + sBacklightDeactivatedFromOutsideManager );
            log.info("sBacklightConstraintCookie = " + sBacklightConstraintCookie);
            log.info("sBacklightDelay = " + sBacklightDelay);
            log.info("sBacklightInactivityTimestamp = " + sBacklightInactivityTimestamp);
            log.info("sForceBacklightStayOn = " + sForceBacklightStayOn);
            log.info("sBacklightAutoOn = " + sBacklightAutoOn);
        
            log.info("sUseLightMeter = " + sUseLightMeter );
            log.info("sSensorFrequency = " + sSensorFrequency );
            log.info("sCurrentFactor = " + sCurrentFactor );
            log.info("sKeyboardThreshhold = " + sKeyboardThreshhold );
            log.info("sKeyboardStability = " + sKeyboardStability );
            log.info("sLastKeyboardRangeIndex = " + sLastKeyboardRangeIndex );
            log.info("sLastKeyboardRangeDuration = " + sLastKeyboardRangeDuration );
            log.info("sCurrentKeyboardRangeIndex = " + sCurrentKeyboardRangeIndex );
                 
            log.info("Hardware.getContrast = " + Hardware.getContrast() );
            log.info("Hardware.getContrastMin = " + Hardware.getContrastMin() );
            log.info("Hardware.getContrastMax = " + Hardware.getContrastMax() );
            log.info("Preferences.getScreenContrast = " + Preferences.getScreenContrast() );
  
           
        }
    }
    
    private static void showRanges() {
        if ( Config.INTERNAL ) {
            log.info("sNumRanges = " + sNumRanges );
            for (int i = 0; i < sNumRanges; i++) {
                sSensorRanges[i].printRange(i);
                
            }
        }
    }
}
