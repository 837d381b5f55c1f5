package danger.system;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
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
 * Controls the display, keyboard and send/end backlights, including
 * dimming, inactivity timeouts and the ambient light sensor.
 */
public class LightManager
{
    /**
     * Display and keyboard range as loaded from the preference string in init() or replaced
     * through the debug handler.
     */
    static class SensorRange
    {
        private int mMin;
        private int mMax;
        private int mFactor;
        private int mStability;

        public SensorRange(int min, int max, int factor, int stability)
        {
            mMin = min;
            mMax = max;
            mFactor = factor;
            mStability = stability;
        }

        public boolean isInRange(int value)
        {
            // Both bounds are inclusive, so neighbouring ranges that share a bound overlap and the
            // earlier one in sSensorRanges wins.
            return (value >= mMin && value <= mMax);
        }
    
        /**
         * Number of consecutive readings in this range needed before the display switches to it; 0
         * or 1 switches on the first reading.
         */
        public final int getStability() { return mStability; }
        public final int getMin() { return mMin; }
        public final int getMax() { return mMax; }
        /**
         * Percentage applied to the user's contrast; 0 turns the backlight off.
         */
        public final int getFactor() { return mFactor; }
    
        private void
        printRange(int thisIndex)
        {
        }
    }

    //  Internal Listener class - all data and methods it touches are static.
    static class LightManagerListener extends Listener
    {
        public LightManagerListener() { }

        /**
         *  Handles the registered event, the sensor timer and the
         *  private backlight events.
         */
        public boolean
        receiveEvent(Event event)
        {
            // Check the event type.
            switch (event.type) {
                case EventType.EVENT_HINGE_CHANGED:
                    // Event registered for in init().
                    updateKeyboardBacklight();
                    break;

                case EventType.EVENT_TIMER:
                    // Timer tick; only the sensor timer is of interest.
                    if (event.data == TIMER_SENSOR && sUseLightMeter) {
                        // Get the current light level.
                        int lightLevel = Hardware.getLightLevel();

                        // Keyboard: below threshhold => Range 0, above => Range 1.
                        detectedInKeyboardRange(
                                                (lightLevel < sKeyboardThreshhold) ? 0 : 1);

                        // Display: the first range containing the light level.
                        for (int x = 0; x < sNumRanges; x++) {
                            // First match wins; a level outside every range leaves the display
                            // range unchanged.
                            if (sSensorRanges[x].isInRange(lightLevel)) {
                                detectedInRange(x);
                                break;
                            }
                        }
                    }
                    // The tick is still passed on to the base listener, unlike the private events,
                    // which end with true.
                    return super.receiveEvent(event);

                case EVENT_ACTIVATE_BACKLIGHT:
                    // The inactivity count restarts even when the backlight is already on.
                    LightManager.resetBacklightInactivity();
                    LightManager.assertBacklightState();

                    // A current factor of 0 means the sensor asked for no light, so the request is
                    // ignored.
                    if (Hardware.isBacklightOn() || sCurrentFactor == 0) {
                        break;
                    }

                    LightManager.setBacklight(true);
                    break;

                case EVENT_DEACTIVATE_BACKLIGHT:
                    LightManager.assertBacklightState();

                    if (!Hardware.isBacklightOn()) {
                        break;
                    }

                    LightManager.setBacklight(false);
                    break;

                case EVENT_DIM_BACKLIGHT:
                {
                    int cur = Hardware.getContrast();
                    int min = Hardware.getContrastMin();
                    // Already at the minimum: nothing changes and the dimmed flag keeps its value.
                    if (cur > min) {
                        sBacklightIsDimmed = true;
                        Hardware.setContrast(min);
                        LightManager.backlightChanged();
                    }
                    break;
                }

                case EVENT_UNDIM_BACKLIGHT:
                    if (LightManager.isBacklightDimmed()) {
                        // Cleared before restoring so backlightChanged() recomputes the keyboard
                        // and send/end lights as undimmed.
                        sBacklightIsDimmed = false;
                        LightManager.restoreBacklightToUserSetting();
                    }
                    break;

                default:
                    return super.receiveEvent(event);
            }
            return true;
        }
    }

    /**
     * Counts as dimmed only together with the contrast being at its minimum; see
     * isBacklightDimmed().
     */
    private static boolean sBacklightIsDimmed = false;
    private static boolean sBacklightDeactivatedFromOutsideManager = false;
    private static boolean sAutoBacklightEnabled = true;

    private static String sBacklightConstraintCookie;
    private static String sSendEndConstraintCookie;
    private static String sLightSensorContraintCookie;
    private static Object sSendEndConstraintLock = new Object();

    private static int sBacklightDelay;
    /**
     * 0: count not started; -1: timeout already handled, nothing more until reset; otherwise the
     * ms value of the pulse that started the count.
     */
    private static int sBacklightInactivityTimestamp = 0;
    private static boolean sForceBacklightStayOn = false;

    private static boolean sBacklightAutoOn;
    private static boolean sUseLightMeter;
    private static int sSensorFrequency;

    private static boolean sUsingExplicitContrast;

    private static int sKeyboardThreshhold;
    private static int sKeyboardStability;

    // Keyboard Ranges
    private static int sLastKeyboardRangeIndex = -1;
    private static int sLastKeyboardRangeDuration;
    /**
     * -1 until a keyboard range is first confirmed; 1 forces the keyboard backlight off.
     */
    private static int sCurrentKeyboardRangeIndex = -1;

    // Display Ranges
    private static Timer sSensorTimer;
    private static SensorRange[] sSensorRanges;
    private static int sNumRanges;
    private static LightManagerListener sListener;

    private static int sLastRangeIndex;
    private static int sLastRangeDuration;

    /**
     * -1 until a display range is first confirmed, and again after the light meter is turned off.
     */
    private static int sCurrentRangeIndex = -1;
    /**
     * Percentage from the current display range; 100 leaves the user's contrast unscaled.
     */
    private static int sCurrentFactor = 100;

    private static final Logger log = new Logger("Light Manager");
    private static LightManagerDebugHandler sDebugHandler;

    // Private events that can be dispatched.
    private static final int EVENT_ACTIVATE_BACKLIGHT = 1700;
    private static final int EVENT_DEACTIVATE_BACKLIGHT = 1800;
    private static final int EVENT_DIM_BACKLIGHT = 1810;
    private static final int EVENT_UNDIM_BACKLIGHT = 1820;

    // Internal Timer events
    private static final int TIMER_SENSOR = 1;
    
    private static final boolean DEBUG_VERIFY_INVARIANTS = true;
    
    
    private LightManager() 
    { 
    }
    
    /**
     * Must run before any method that sends to sListener; until then those calls throw
     * NullPointerException.
     */
    static void
    init()
    {
        // Without feature 32 the backlight setting is always automatic.
        if (!HardwareCapabilities.hasFeature(32)) {
             sBacklightAutoOn = true;
        }
        // Setup the listener.
        sListener = new LightManagerListener();

         sLightSensorContraintCookie = PowerManagement.requestModuleAndReleaseNative(
            "drivers.photo", "LightManager_<init>()");
         sBacklightConstraintCookie = PowerManagement.requestModuleAndReleaseNative(
            "drivers.backlight", "LightManager_<init>()");
         sSendEndConstraintCookie = PowerManagement.requestModule(
            "drivers.backlight", "LightManager_<init>()_SendEnd");

        // Registered before the FEATURE_LIGHT_METER return so the keyboard backlight is kept up to
        // date even without a light sensor.
        Application.registerForEvent(sListener, EventType.EVENT_HINGE_CHANGED);
       
        // The rest needs the light sensor.
        if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER)) {
            return;
        }

        // Load the sensor factors.
        String preferenceValue = Strings.get(-9847);
        // string is of the format <A>;<B,C>;X,Y,Z,W;X,Y,Z,W;...
        // Where;
        // A = timer value.
        // B = keyboard threshhold.
        // C = keyboard ramp up/down stability.
        // X = lightIntensity (lower range).
        // Y = lightIntensity (upper range).
        // Z = factor (intensity factor to apply to contrast for this range) in %.
        // W = stability (the number of times that Light Manager should detect
        // consistently the new range). 

        StringTokenizer tokens = new StringTokenizer(preferenceValue, ";");
        int value = 0;
        Vector rangesTmp = new Vector();
        
        // Example: "500;30,3;0,10,0,2;11,100,60,2" gives a timer value of 500, keyboard threshold
        // 30, keyboard stability 3 and two display ranges. A missing field or a non-number throws
        // out of init() before the timer starts.
        while(tokens.hasMoreTokens()) {
            String tok = tokens.nextToken();
            if (value == 0) {
                // Sensor frequency pull.
                sSensorFrequency = Integer.parseInt(tok);
            } else if (value == 1) {
                StringTokenizer ranges = new StringTokenizer(tok, ",");
                sKeyboardThreshhold = Integer.parseInt(ranges.nextToken());
                sKeyboardStability = Integer.parseInt(ranges.nextToken());
            } else {
                StringTokenizer ranges = new StringTokenizer(tok, ",");
                int min = Integer.parseInt(ranges.nextToken());
                int max = Integer.parseInt(ranges.nextToken());
                int factor = Integer.parseInt(ranges.nextToken());
                int stability = Integer.parseInt(ranges.nextToken());
               
                // Collect in a Vector as the number of ranges is not known yet.
                rangesTmp.add(new SensorRange(min, max, factor, stability));
            }
            value++;
        }
        // Correct the number of range.
        sNumRanges = value-2;
        // Copy result into the internal sensor array.
        sSensorRanges = new SensorRange[sNumRanges];
        // sNumRanges is the token count minus the two header tokens.
        for (int x=0; x<sNumRanges; x++) {
            sSensorRanges[x] = (SensorRange)rangesTmp.elementAt(x);
        }
 
        // Create the sensor event "generator".
        sSensorTimer = new Timer(sSensorFrequency, true, sListener, TIMER_SENSOR);
        sSensorTimer.start();
    }
    
    static void 
    usePreferencesSettings()
    {    
        sBacklightAutoOn = automaticBacklight();
        // Stored in seconds; periodicPulse() compares against ms.
        sBacklightDelay = getBacklightDelay() * 1000;

        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER)) {
            // Set the use of the light meter.
            setUseLightMeter(Preferences.getBooleanValue("LTMR", true));
        }
        
        // A dimmed display stays dimmed until the undim event.
        if (!isBacklightDimmed()) {
            restoreBacklightToUserSetting();
        }
    }

    /**
     * Called from the listener and from backlightChanged(); the class lock is shared with
     * enableLightSensor().
     */
    private static void
    updateKeyboardBacklight()
    {
        synchronized(LightManager.class) {
            int newState = (Hardware.isHingeOpen() &&
                            Hardware.isBacklightOn() &&
                            !isBacklightDimmed()) ?
                2 :
                0;
    
            // If light meter is ON and the ambient light is above the threshold,
            // then the keyboard backlight should be turned off even if newState is on.
            if (sUseLightMeter && 
                (sCurrentKeyboardRangeIndex == 1)) {
                newState = 0;
            }
            
            // The hardware is written only on a change.
            if (newState != Hardware.getKeyboardBacklightState()) {
                Hardware.setKeyboardBacklightState(newState);
            }
        }
    }
    
    /**
     * Hysteresis: with stability 3 and current range 0, readings 1, 1, 0, 1 switch to range 1 on
     * the fourth, because a reading of the current range returns early without resetting the
     * pending count.
     */
    private static void 
    detectedInKeyboardRange(int range)
    {
        // Update the last range index and the last range duration.
        if (range == sCurrentKeyboardRangeIndex) {
            return;
        }
        if (range == sLastKeyboardRangeIndex) {
            ++sLastKeyboardRangeDuration;
        } else {
            sLastKeyboardRangeIndex = range;
            sLastKeyboardRangeDuration = 1;
        }
        // Switch only once the new range has been seen often enough.
        if (sLastKeyboardRangeDuration >= sKeyboardStability) {
            // We have been there for long enough...
            sCurrentKeyboardRangeIndex = sLastKeyboardRangeIndex; 
    
            updateKeyboardBacklight();
        }
    }
    
    /**
     * Same hysteresis as detectedInKeyboardRange(), but the required count is the stability of the
     * candidate range.
     */
    private static void 
    detectedInRange(int range)
    {
        // Update the last range index and the last range duration.
        if (range == sCurrentRangeIndex) {
            return;
        }
        if (range == sLastRangeIndex) {
            ++sLastRangeDuration;
        } else {
            sLastRangeIndex = range;
            sLastRangeDuration = 1;
        }
        // Switch only once the new range has been seen as often as its
        // stability asks for.
        // Get the sensor range for that index.
        final SensorRange sensorRange = sSensorRanges[sLastRangeIndex];
        if (sLastRangeDuration >= sensorRange.getStability()) {
            // We have been there for long enough...
            sCurrentRangeIndex = sLastRangeIndex; 
            // The factor is stored even while dimmed, so undimming applies it.
            sCurrentFactor = sensorRange.getFactor();
            
            // And Update the backlight accordingly.
            if (sUseLightMeter && !isBacklightDimmed()) {
                updateBacklightUsingSensor();
            }
        }
    }
    
    
    /**
     * Scales the user's contrast by sCurrentFactor, rounded to nearest: preference 7 at factor 60
     * gives (420 + 50) / 100 = 4.
     */
    private static void 
    updateBacklightUsingSensor()
    {
        // An explicit contrast from setContrastTemporarily() takes precedence until
        // restoreContrast().
        if (sUsingExplicitContrast) return;
        int contrast = (((Preferences.getScreenContrast() * sCurrentFactor) + 50) / 100);
        int cMax = Hardware.getContrastMax();
        int cMin = Hardware.getContrastMin();
        // Correct the contrast value.
        if (sCurrentFactor > 0 && contrast < cMin) {
            contrast = cMin;
        } else if (contrast > cMax) {
            contrast = cMax;
        }
        if (contrast == 0) {
            // We want to turn the backlight off...
            if (Hardware.isBacklightOn()) {
                // Passing true marks this as the manager's own doing, so a later brighter range
                // may turn it back on.
                deactivateBacklight(true);
            }
        } else {
            // Not relit if something outside the manager turned it off.
            if (!Hardware.isBacklightOn() && !isBacklightDeactivatedFromOutsideManager()) {
                activateBacklight();
            }
            if (contrast != Hardware.getContrast()) {
                // Update the backlight.
                Hardware.setContrast(contrast);
    
                // Notify other listeners.
                backlightChanged();
            }
        }
    }

    public static void 
    setUseLightMeter(boolean on)
    {
        if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER)) {
            return;
        }

        enableLightSensor(on);
        // Set before restoring so the restore takes the preference branch rather than the sensor
        // one.
        sUseLightMeter = on;
        if (!on) {
            if (!Hardware.isBacklightOn()) {
                activateBacklight();
            }

            if (!isBacklightDimmed()) {
                restoreBacklightToUserSetting();
            }

            // Reset so re-enabling the meter must confirm a range again before any scaling
            // applies.
            sCurrentFactor = 100;
            sCurrentRangeIndex = -1;
        }
    }


    private static void
    enableLightSensor(boolean on)
    {
        // Holds a power constraint on the photo driver while the sensor is on.
        synchronized(LightManager.class) {
            // init() already holds a cookie, so the first enable requests none. The photo driver
            // is requested before the diode powers up and released only after it powers down.
            if (on && sLightSensorContraintCookie == null) {
                sLightSensorContraintCookie = PowerManagement.requestModule(
                    "drivers.photo",
                    "LightMeterTestWindow_enableLightSensor");
            }
    
            Hardware.enablePhotoDiode(on);
      
            if (!on && sLightSensorContraintCookie != null) {
                    PowerManagement.releaseModule("drivers.photo",
                    sLightSensorContraintCookie);
                    sLightSensorContraintCookie = null;
            }
        }
   }
  
    public static void
    forceBacklightStayOn(boolean on)
    {
        sForceBacklightStayOn = on;
    }
    
    /**
     * Unlike activateBacklight(), ignores sAutoBacklightEnabled.
     */
    public static void
    activateBacklightForced()
    {
        // Just send event - the listener activates the
        // backlight if needed.
        sListener.sendEvent(EVENT_ACTIVATE_BACKLIGHT);
    }

    public static boolean    
    isAutoBacklightEnabled()
    { 
        return sAutoBacklightEnabled; 
    }
    
    public static void
    setAutoBacklightEnabled(boolean enabled)
    {
        sAutoBacklightEnabled = enabled;
        // Enabling relights at once if the automatic setting allows.
        if (enabled) {
            LightManager.autoActivateBacklight();
        }
    }

    public static void 
    activateBacklight()
    {
        if (sAutoBacklightEnabled) {
            // Just send event - the listener activates the
            // backlight if needed.
            sListener.sendEvent(EVENT_ACTIVATE_BACKLIGHT);
        }
    }

    public static void
    deactivateBacklight()
    {
       deactivateBacklight(false);
    } 
    
    static void
    deactivateBacklight(boolean fromSelf)
    {
        // Just send event - the listener deactivates the
        // backlight if needed.
        sListener.sendEvent(EVENT_DEACTIVATE_BACKLIGHT);
        // Only deactivateBacklight() changes this flag; activating doesn't clear it, so after an
        // outside deactivation the sensor doesn't relight the display until the manager itself
        // deactivates it again.
        sBacklightDeactivatedFromOutsideManager = !fromSelf;
    } 

    static boolean 
    isBacklightDeactivatedFromOutsideManager()
    {
        return sBacklightDeactivatedFromOutsideManager;
    }

    public static void
    dimBacklight()
    {
        // Just send event - the listener dims the
        // backlight if needed.
        sListener.sendEvent(EVENT_DIM_BACKLIGHT);
    }

    public static void
    dimBacklightForced()
    {
        LightManager.dimBacklight();
        // Sends the dim event before the forced activate event.
        LightManager.activateBacklightForced();
    }


    public static void
    unDimBacklight()
    {
        if (sAutoBacklightEnabled) {
            LightManager.unDimBacklightForced();
        }
    }

    public static void
    unDimBacklightForced()
    {
        // Just send event - the listener restores the
        // backlight if needed.

        sListener.sendEvent(EVENT_UNDIM_BACKLIGHT);
    }

    public static void
    setContrast(int level)
    {
        // With the light meter on, the stored level is then scaled by the current factor.
        Preferences.setScreenContrast(level);
        restoreBacklightToUserSetting();
    }
    
    public static void
    setContrastTemporarily(int level)
    {
        // Blocks sensor updates and restores until restoreContrast(); the stored preference is
        // left unchanged.
        sUsingExplicitContrast = true;
        Hardware.setContrast(level);
        LightManager.backlightChanged();
    }

    public static void
    restoreContrast() 
    {
        sUsingExplicitContrast = false;
        restoreBacklightToUserSetting();
    }

    static boolean
    isBacklightDimmed()
    {
        // Both must hold: a contrast change elsewhere ends the dimmed state even while the flag is
        // still set.
        return (Hardware.getContrast() == Hardware.getContrastMin()) &&
               sBacklightIsDimmed;
    }

    private static void
    restoreBacklightToUserSetting()
    {
        if (sUsingExplicitContrast) return;
        if (sUseLightMeter) {
            updateBacklightUsingSensor();
        } else {
            Hardware.setContrast(Preferences.getScreenContrast());
            backlightChanged();
        }
    }

    private static void
    backlightChanged()
    {
        // EVENT_BACKLIGHT_CHANGED is broadcast first; the send/end and keyboard lights depend on the
        // backlight state, so they are recomputed after every change.
        EventManager.processEvent(new Event(EventType.EVENT_BACKLIGHT_CHANGED));

        updateSendEndBacklight();
        updateKeyboardBacklight();
    }

    public static void
    toggleBacklight()
    {
        // With the automatic setting on, this never turns the backlight off.
        if (!Hardware.isBacklightOn() || sBacklightAutoOn) {
            activateBacklight();
        } else {
            deactivateBacklight();
        }
    }
    
    public static void
    autoActivateBacklight()
    {
        try {
        if (sBacklightAutoOn) {
            activateBacklight();
            // Without feature 32, inactivity dims rather than turning off, so activity also
            // undims.
            if (!HardwareCapabilities.hasFeature(32)) {
                unDimBacklight();
            }
        } else {
            //  Nothing is activated, so just reset the timer.
            LightManager.resetBacklightInactivity();
        }
        } catch (NullPointerException e) {
            //  Ignored; the listener may not be set up yet.
        }
    }

    static void
    updateSendEndBacklight()
    {
        // While airplane mode is being toggled, leave the send/end
        // backlight alone.
        if (SysApp.sTogglingAirplaneMode) {
            return;
        }
        
        // Lit during a call or ring regardless of the display; otherwise only with the display
        // lit, not flagged dimmed, and the active window asking for it. Uses the raw flag, not
        // isBacklightDimmed().
        boolean newState =
            Hardware.getPhoneInterface().isOffHookOrRinging() ||
            ((Hardware.isBacklightOn() && 
              !sBacklightIsDimmed) &&
             Screen.activeAppWantsSendButton());

        //  Hold a power constraint while the send/end backlight is on.
        synchronized(sSendEndConstraintLock) {

            // The driver is requested before the light turns on and released only after it turns
            // off; the separate lock keeps request and release paired.
            if (newState && sSendEndConstraintCookie == null) {
                    sSendEndConstraintCookie = PowerManagement.requestModule(
                        "drivers.backlight",
                        "LM_UpdateSendEndBacklight");
            }

            Hardware.setSendEndBacklight(newState);

            //  Did I just change the send button state to the default, inactive state?
            if (!newState && sSendEndConstraintCookie != null) {
                //  Yes.  Remove the cookie.
                PowerManagement.releaseModule("drivers.backlight", sSendEndConstraintCookie);
                sSendEndConstraintCookie = null;
            }
        }
    }


    /**
     *    Sets and stores the automatic backlight setting; only
     *    has an effect with feature 32.
     */
    public static void
    automaticBacklight(boolean shouldTurnOffBacklight)
    {        
        // Without feature 32 both the field and the stored preference stay untouched.
        if (HardwareCapabilities.hasFeature(32)) {
            sBacklightAutoOn = shouldTurnOffBacklight;
            Preferences.setBooleanValue("AUBK", sBacklightAutoOn);
        }
    }


    /**
     *    Returns the stored automatic backlight setting, or true
     *    without feature 32.
     */
    public static boolean
    automaticBacklight() 
    {
        if (HardwareCapabilities.hasFeature(32)) {
            return Preferences.getBooleanValue("AUBK", true);            
        } else {
            return true;
        }
    }


    /**
     * Turns on or off the backlight and the power constraints that go with it.
     */
    public static void 
    setBacklight(boolean on)
    {
        // On: constraints first, then the light. Off: the light first, then the constraints. The
        // broadcast and dependent updates run even when the state doesn't change.
        if (on) {
            // Without feature 32 the LCD constraint and phone polling follow the backlight.
            if (!HardwareCapabilities.hasFeature(32)) {
                SystemLockManager.setLCDConstraint("LightManager_ACTIVATE_BACKLIGHT");
                Hardware.getPhoneInterface().setPollDisabled(false);
            }

            if (sBacklightConstraintCookie == null) {
                sBacklightConstraintCookie = PowerManagement.requestModule(
                    "drivers.backlight",
                    "LM_EVENT_ACTIVATE_BACKLIGHT");
            }
            // Activate the backlight.
            Hardware.setBacklight(true);
        } else {
            // Disactivate the backlight.
            Hardware.setBacklight(false);

            if (sBacklightConstraintCookie != null) {
                PowerManagement.releaseModule("drivers.backlight", sBacklightConstraintCookie);
                sBacklightConstraintCookie = null;
            }
            if (!HardwareCapabilities.hasFeature(32)) {
                SystemLockManager.clearLCDConstraint();
                Hardware.getPhoneInterface().setPollDisabled(true);
            }
        }

        EventManager.processEvent(new Event(EventType.EVENT_BACKLIGHT_CHANGED));

        updateSendEndBacklight();
        updateKeyboardBacklight();
    }

    /** True if the LCD is on. */
    public static boolean isLCDOn() {
        return SystemLockManager.isLCDOn();
    }

    /**
     * Sets the backlight delay in seconds (15 ~ 300 seconds) and stores it as the default.
     */
    public static void
    setBacklightDelay(int secs)
    {
        Preferences.setBacklightDelay(setBacklightDelayTemporarily(secs));
    }
    
    /**
     * Sets the backlight delay in seconds (15 ~ 300 seconds) for the moment only; doesn't store it as the default.
     */
    public static int
    setBacklightDelayTemporarily(int secs)
    {
        // Example: 5 becomes 15 and 900 becomes 300; 15 is kept as 15000 ms.
        int clamped = MathUtils.clamp(secs, 15, 300);
        sBacklightDelay = clamped * 1000;
        // The new delay counts from the next pulse.
        resetBacklightInactivity();

        // Returns the clamped seconds so setBacklightDelay() stores that rather than the request.
        return clamped;
    }
    
    /** Sets the backlight delay to the user's default. */
    public static void
    restoreBacklightDelay() 
    {
        // The stored value is clamped again here.
        setBacklightDelayTemporarily(getBacklightDelay());
    }

    /**
     *  Gets the stored backlight delay in seconds.
     */
    public static int 
    getBacklightDelay()
    {
        return Preferences.getBacklightDelay();
    }

    public  static void
    resetBacklightInactivity() 
    {
        // Also rearms the timer after a -1 left by an earlier timeout.
        sBacklightInactivityTimestamp = 0;
    }

    private static void
    assertBacklightState() 
    {
    }

    
    /**
     *    Checks whether the backlight should be dimmed or turned off, or
     *    the cpu put to sleep, after inactivity.
     */
    static void
    periodicPulse(int ms )
    {
        // While forced on, the count never starts.
        if (!sForceBacklightStayOn) {
            if (sBacklightInactivityTimestamp == 0) {
                // we're starting the inactivity timer; 0 and -1 are reserved.
                if (ms == 0 || ms == -1) {
                    ms = 1;
                }
                sBacklightInactivityTimestamp = ms;
            } else if (sBacklightInactivityTimestamp != -1 && ((ms - sBacklightInactivityTimestamp) >= sBacklightDelay))  {
                // With feature 32, or during a call or ring, inactivity turns the backlight off
                // and may sleep the cpu; otherwise it only dims.
                if (HardwareCapabilities.hasFeature(32) ||
                    Hardware.getPhoneInterface().isOffHookOrRinging()) {
                    if (Hardware.isBacklightOn()) {
                        log.debug("deactivate backlight...");
                        deactivateBacklight(); // turn off

                        // With phone sleep enabled, keep the timestamp so that
                        // later pulses can put the cpu to sleep.
                        if (!Settings.getBooleanValue("phone_sleep_enabled", false)) {
                            sBacklightInactivityTimestamp = -1;
                        }
                    } else if (SystemLockManager.canEnterSystemSleep(true)) {
                        log.debug("cpu is going down...");
                        boolean slept = Hardware.enterSleepMode();
                        log.debug("sleep entered: " + slept);
                    } 
                } else {
                    // turn backlight to low
                    sBacklightInactivityTimestamp = -1;
                    // -1 stops further checks until activity resets the count.
                    dimBacklight();
                }
            }
        }
    }
    
    

    static class LightManagerDebugHandler extends IPCDebugHandler
    {
        public LightManagerDebugHandler() { super("light-manager"); }
        
        public void
        ipcDumpState(String[] args)
        {
            dumpState();
        }

        public void 
        ipcShowRanges(String[] args)
        {
            showRanges();
        }

        //  Example usage:
        //  "send light-manager set-log-level 20" 
        public void 
        ipcSetLogLevel(String[] args)
        {            
            if (args.length != 1) {
                log.info("Usage:  send light-manager set-log-level <level>");
                return;
            }

            int newLevel = Integer.parseInt(args[0]);
            log.setLogLevel(newLevel);
            Settings.setIntValue("light_log_level", newLevel);
        }

        //  Example usage:
        //  "send light-manager set-range 1 0 1501024 100 1"
        public void 
        ipcSetRange(String[] args)
        {
            if (args.length != 5) {
                log.info("Usage:  send light-manager set-range <index> <min> <max> <factor> <stability>");
                return;
            }
            int i = 0;
            int nextRangeIndex = Integer.parseInt(args[i++]);
            int min = Integer.parseInt(args[i++]);
            int max = Integer.parseInt(args[i++]);
            int factor = Integer.parseInt(args[i++]);
            int stability = Integer.parseInt(args[i++]);
       
            // The index must lie within the ranges loaded by init(); the array isn't grown and
            // sNumRanges is unchanged.
            sSensorRanges[nextRangeIndex] = new SensorRange(min, max, factor, stability);
            sSensorRanges[nextRangeIndex].printRange(nextRangeIndex);
        }
    }

    private static void
    dumpState()
    {
    }



    private static void
    showRanges()
    {
    }

}
