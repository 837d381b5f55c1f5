package danger.system;

import danger.app.Alarm;
import danger.app.Bundle;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.audio.VolumeManager;
import danger.io.ATInterface;
import danger.io.Service;
import danger.system.phone.Phone;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.util.NETDEBUG;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/** The core hardware interface. */
public class Hardware {
    /** Handle to the unsolicited response channel */
    public static final int AT_CHANNEL_UNSOLICITED = 1;
    /** Handle to the first command AT channel */
    public static final int AT_CHANNEL_COMMAND1 = 3;
    /** Handle to the second command AT channel */
    public static final int AT_CHANNEL_COMMAND2 = 4;
    /** Handle to the third command AT channel */
    public static final int AT_CHANNEL_COMMAND3 = 5;
    
    /** Microphone jack setting: No microphone */
    public static final int MICJACK_NONE	= 0;
    /** Microphone jack setting: External headset microphone */
    public static final int MICJACK_HEADSET = 1;
    /** Microphone jack setting: Camera microphone */
    public static final int MICJACK_CAMERA	= 2;
    
    // constants for key repeat settings
    /** bounds for the key repeat rate */
    public static final int KEY_REPEAT_RATE_MIN 		=  2;
    public static final int KEY_REPEAT_RATE_MAX 		= 30;
    /** bounds for the key repeat delay */
    public static final int KEY_REPEAT_DELAY_MIN 		=  1;
    public static final int KEY_REPEAT_DELAY_MAX 		=  4;

    // constants for the keyboard backlight
    /** Keyboard backlight state */
    public static final int KB_BACKLIGHT_DIALPAD		= 0x01;
    /** Keyboard backlight state */
    public static final int KB_BACKLIGHT_NOT_DIALPAD	= 0x02;
    /** Keyboard backlight state */
    public static final int KB_BACKLIGHT_ALL			= KB_BACKLIGHT_DIALPAD|KB_BACKLIGHT_NOT_DIALPAD;

    // constants for the direct commit API
    /** error constants for the direct commit API */
    public static final int COMMIT_GENERAL_ERROR        = -1;
    /** error constants for the direct commit API */
    public static final int COMMIT_INSUFFICIENT_SPACE   = -2;
    /** error constants for the direct commit API */
    public static final int COMMIT_PERMISSION_DENIED    = -3;
    /** error constants for the direct commit API */
    public static final int COMMIT_INVALID_FILE         = -4;
    /** error constants for the direct commit API */
    public static final int COMMIT_LOW_BATTERY			= -5;
    
    // Trackball speed.
    public static final int MIN_TRACKBALL_SPEED			= 1;
    /**
     * These bounds are the clamp limits used by the trackball speed setters. The default is what
     * the getters return when no speed is stored.
     */
    public static final int MAX_TRACKBALL_SPEED			= 8;
    public static final int DEFAULT_TRACKBALL_SPEED		= 4;
    
    /** Was radio enabled last time we looked? **/
    public static final String SETTING_RADIO_ENABLED = "radio_enabled";

    /**
     * Most methods dereference impl and throw NullPointerException until installImpl has run.
     */
    private static HardwareImpl impl;
    /**
     * Once impl is set, later calls are ignored, so capabilities are determined once for the
     * installed implementation.
     */
    public static void installImpl(HardwareImpl inImpl){
		if( impl == null ){
		    impl = inImpl;
			// once we have an impl, determine the platform capabilities.
			System.err.println( "*** Determining device capabilities ***" );
			// impl is assigned before capability detection runs, so anything the detection reaches
			// through Hardware already finds the implementation.
			HardwareCapabilities.determineCapabilities();
		}
    }

    private static Object sPushLock = new Object();
    private static boolean sPushBusy = false;
    private static Object sDirectSyslogLock = new Object();

    /** Vibrate the device for a specified period of time
     * @param inDuration The duration of the vibration
     */
    public static void  vibrate( int inDuration ) {
		AudioManager.vibrate(inDuration);
    }

    /** Set overall display scaling factor
     * @param scale Display scaling factor
     */
    public static void setDisplayScale(int scale){
		impl.setDisplayScale(scale);
    }
    
    /** Get overall display scaling factor
     * @return Display scaling factor
     */
    public static int getDisplayScale(){
    	return impl.getDisplayScale();
    }
    
    /** Set the style used for the screen (scales, etc.)
     * @param style The display scale style
     */
    public static void setDisplayScaleStyle(int style){
    	impl.setDisplayScaleStyle(style);
    }
    
    /** Get the style used for the screen (scales, etc.)
     * @return The display scale style
     */
    public static int getDisplayScaleStyle(){
    	return impl.getDisplayScaleStyle();
    }
    
    /** Set display offsets for panning
     * @param x_offset the horizontal offset
     * @param y_offset the vertical offset
     */
    public static void setDisplayOffsets(int x_offset, int y_offset){
		impl.setDisplayOffsets(x_offset, y_offset);
    }
    
    /** Get display x offset.
     * @return the currently displayed x offset
     */
    public static int getDisplayXOffset(){
    	return impl.getDisplayXOffset();
    }
    
    /** Get display y offset.
     * @return the currently displayed y offset
     */
    public static int getDisplayYOffset(){
    	return impl.getDisplayYOffset();
    }
    
    /** Get maximum x offset for virtual screen.
     * @return The maximum horizontal display offset
     */
    public static int getDisplayMaxXOffset(){
    	return impl.getDisplayMaxXOffset();
    }
    
    /** Get maximum y offset for virtual screen.
     * @return The maximum vertical display offset
     */
    public static int getDisplayMaxYOffset(){
    	return impl.getDisplayMaxYOffset();
    }

    /** Set the backlight's state.
     * @param onOff <code>true</code> to turn the backlight on, <code>false</code> to turn it off
     */
    public static void setBacklight( boolean onOff ) {
		impl.setBacklight(onOff);
    }

    /** Causes the backlight to blink on-and-off for the given duration
     * in milliseconds. The backlight state toggles every 200 milliseconds
     * and is left on afterwards.
     */
    public static void flashBacklight(int duration) {
    	(new Thread(new BacklightFlasher(duration))).start();
    }
    
    /**
     * Returns the current state of the backlight.
     *
     * @return <code>true</code> if the backlight is on, <code>false</code> if it is off.
     */
    public static boolean isBacklightOn() {
		return impl.isBacklightOn();
    }
    
    /** Set keyboard backlight state
     *
     * @param inKbBacklightState This is the state of the keyboard's backlight.
     *		Any combination of KB_BACKLIGHT_DIALPAD, KB_BACKLIGHT_NOT_DIALPAD, or KB_BACKLIGHT_ALL.
     *
     * @return The value returned by the hardware implementation
     */
    public static int setKeyboardBacklightState( int inKbBacklightState ) {
		return impl.setKeyboardBacklightState(inKbBacklightState);
    }

    /** Returns the current state of the keyboard backlight.
     *
     * @return The keyboard backlight state.
     */
    public static int getKeyboardBacklightState() {
		return impl.getKeyboardBacklightState();
    }

    /** Set the "Send-End" backlight state, if the device has a send button */
    public static void setSendEndBacklight(boolean on) {
		// On devices without a send button this does nothing. isSendEndBacklightOn is not gated
		// the same way.
		if (HardwareCapabilities.hasSendButton())
			impl.setSendEndBacklight(on);
    }

    /** Returns <code>true</code> if the "Send-End" backlight is on, <code>false</code> if it is off. */
    public static boolean isSendEndBacklightOn() {
		return impl.isSendEndBacklightOn();
    }
    
    /** Set the status LED using HSV color space.
     * 
     * @param hue of LED
     * @param saturation of LED
     * @param brightness of LED
     */
    public static void setLEDHSV(int hue, int saturation, int brightness) {
		impl.setLEDHSV(hue, saturation, brightness);
    }
    
    /** Set the status LED using RGB color space.
     * 
     * @param r amount of red in LED color
     * @param g amount of green in LED color
     * @param b amount of blue in LED color
     */
    public static void setLEDRGB(int r, int g, int b) {
		impl.setLEDRGB(r, g, b);
    }
    
    /** Switches one of the single-colour LEDs on or off.
     * @param id the LED (1, 2 and 4 are the ones the mood patterns drive)
     * @param on true to light it
     */
    public static void setLED(int id, boolean on) {
		impl.setLED(id, on);
    }

    /** Causes the status LED to flash a certain color.
     *
     * @param r amount of red in LED color
     * @param g amount of green in LED color
     * @param b amount of blue in LED color
     */
    public static void setFlashLEDRGB(int r, int g, int b) {
		impl.setFlashLEDRGB(r, g, b);
    }
    
    // RTC juju
    
    /** Get the current time (seconds since Jan 1st, 2000 GMT)
     * @return The current time in seconds since Jan 1st, 2000, GMT
     * @see Date
     */
    public static int getDate(){
		return impl.getDate();
    }
    
    /** Set the current time (seconds since Jan 1st, 2000 GMT); negative values are clamped to 0.
     * @param seconds_since_2000 The new time in seconds since Jan 1st, 2000, GMT
     */
    public static void setDate(int seconds_since_2000){
    	// Negative times are clamped to 0, the start of the RTC count.
    	if (seconds_since_2000 < 0) seconds_since_2000 = 0;
    	impl.setDate(seconds_since_2000);
    	// The order matters. The clock is set first, then the offset is recomputed for the new
    	// date, which may fall on the other side of a DST change. Only then are listeners told the
    	// time changed, so they see both new values.
    	fixTimeZoneOffset(seconds_since_2000);
		EventManager.sendTimeChangedEvent();
    }
    
    /** Set the time zone offset.
     * @param offset The new timezone offset, in seconds. Include the DST offset in this parameter, if needed.
     */
    public static void setTimeZoneOffset(int offset) {
    	impl.setTimeZoneOffset(offset);
    }
    
    /**
     * Set the time zone offset (including DST) of the default time zone
     * at the given date.
     * @param date The date in seconds since January 1, 2000 UTC
     */
    static void fixTimeZoneOffset(int date) {
    	// The RTC counts seconds from 2000-01-01 UTC, and 946684800 is the number of seconds from
    	// the Java epoch (1970-01-01 UTC) to that date. The long literal forces long arithmetic
    	// before the multiply by 1000, which would overflow an int. Example: date 0 gives
    	// 946684800000 ms.
    	long when = (date + 946684800L) * 1000L;
    	TimeZone tz = TimeZone.getDefault();
		Date d = new Date(when);
		Calendar c = Calendar.getInstance(tz);
		c.setTime(d);
		// Both offsets come back in milliseconds. They are summed so the hardware gets the total
		// offset in seconds for that moment. Example: a zone at -8 hours with DST in effect gives
		// (-28800000 + 3600000) / 1000 = -25200.
		int off = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 1000;
		setTimeZoneOffset(off);
    }

    /** Get the time since bootup.
     * @return The system time
     */
    public static int getSystemTime(){
		return impl.getSystemTime();
    }
    
    /** Get the absolute system time. The epoch is arbitrary, so only relative comparisons can be made.
     * @return The absolute system time
     */
    public static int getAbsoluteTime() {
		return impl.getAbsoluteTime();
    }
    
    /**
     * Determines whether the hinge on the device is open.
     *
     * @return <code>true</code> if the hinge is open, or <code>false</code> if the hinge is closed
     */
    public static boolean isHingeOpen() {
		return impl.isHingeOpen();
    }

    /** Query number of rotations of the hinge.
     * @return The current rotation count
     */
    public static int getHingeRotationCount(){
		return impl.getHingeRotationCount();
    }
    
    /** Set number of rotations of the hinge.
     * @param rotations the new rotation count for the hinge
     */
    public static void setHingeRotationCount( int rotations ){
    	impl.setHingeRotationCount(rotations);
    }
    
    // Battery information
    /** Get the current battery level
     * @return The current battery level
     */
    public static int getBatteryLevel() {
		return impl.getBatteryLevel();
    }
    
    /** Return current battery state
    * @return The battery state
    */
    public static int getBatteryState() {
		return impl.getBatteryState();
    }
    
    /** Return true if the battery door is attached */
    public static boolean isBatteryDoorAttached() {
    	return impl.isBatteryDoorAttached();
    }

	/** Install a parameter for charging management.
	 * @param param the name of the parameter to send
	 * @param value new value to install
	 * @param moreToCome true if more parameters will follow this one
	 */
	public static void installChargeParameter(String param, int value,
											  boolean moreToCome) {
		impl.installChargeParameter(param, value, moreToCome);
	}

	/** Service any charging faults.
	 * @param getLen true to request the length of the fault information
	 * @param clear true to request clearing of faults
	 * @param buf the buffer to receive the fault status
	 */
	public static int serviceChargeFault(boolean getLen, boolean clear,
										 byte[] buf) {
		return impl.serviceChargeFault(getLen, clear, buf);
	}
	
    /** Return current boot mode */
    public static String getBootMode() {
		return impl.getBootMode();
    }

    /** Return current value of the boot count */
    public static int getBootCount(){
		return impl.getBootCount();
    }

    /** Reboots the unit. */
    public static void reboot(){
		// shutdown runtime
		setBacklight(false);
		// Shutdown runs in this order: backlight off, apps quit, services shut down, and the
		// hardware reboot last. Unlike powerOff and enterLowBatteryMode, no last shutdown time is
		// recorded.
		Registrar.quitApps();
		Service.shutdown(false, true);
		impl.reboot();
    }
    
    /** Let the hardware know that the system has finished its startup process. */
    public static void bootSuccess(){
		impl.bootSuccess();
    }

    /** Reset the sleep timeout. */
    public static void resetSleepTimeout(){
    	impl.resetSleepTimeout();
    }
    public static void resetDeepSleepTimeout(int seconds) {
    	impl.resetDeepSleepTimeout(seconds);
    }
    
    /**
	 * Enter sleep mode until the next alarm or connection backoff wakeup time,
	 * or indefinitely if neither is pending. If the wakeup time has already
	 * passed, returns <code>true</code> without sleeping.
	 * 
	 * @return The result of entering sleep mode.
	 */

    public static boolean enterSleepMode()
    {
		// Alarm.getNextAlarmTime and Service.getExpBackoffWakeupTime return a negative value when
		// nothing is pending. Both are subtracted from getAbsoluteTime, so all three must use that
		// clock. The earlier pending time wins, and on a tie the connection backoff branch is
		// taken. Example: now 100, alarm 150 and no backoff give a wait of 50.
		int now = getAbsoluteTime();
		int nextAlarm = Alarm.getNextAlarmTime();
		int nextConnTime = Service.getExpBackoffWakeupTime();
		int wait = -1; // wait forever if both nextAlarm and nextConnTime = -1
		if (nextAlarm < 0 && nextConnTime < 0) {
			// wait forever if both nextAlarm and nextConnTime = -1
		} else if (nextAlarm >= 0 && (nextConnTime  < 0 || nextAlarm < nextConnTime)) {
			// set nextAlarm to Sleep wakeup time
			wait = nextAlarm - now;
			// A due or overdue alarm returns true at once without entering sleep.
			if (wait <= 0)
				return true;
		} else {
			// set nextConnTime to Sleep wakeup time
			wait = nextConnTime - now;
			// An overdue backoff wakeup is delivered here before returning, because no sleep is
			// entered that could end at that time.
			if (wait <= 0) {
				Service.wakeupFromExpBackoff(false);
				return true;
			}
		}
		return impl.enterSleepMode(wait);
    }

    public static void enterKeyGuardMode(boolean mode)
    {
	    impl.enterKeyGuardMode(mode);
    }

    public static void wakeupFromSleep()
    {
	    impl.wakeupFromSleep();
    }
    
    /** 
     * Power off the unit.
     */
    public static void powerOff(){
	// Delegates with all four coordinates set to zero.
	powerOff(0, 0, 0, 0);
    }

    public static void powerOff(int left, int top, int right, int bottom) {
		// shutdown runtime
		setBacklight(false);
		Registrar.quitApps();
		// The shutdown time is recorded before services stop. Service.shutdown gets true as its
		// first argument only here; reboot and enterLowBatteryMode pass false.
		Settings.setLastShutdownTime(new danger.internal.Date());
		Service.shutdown(true, true);
		impl.powerOff(left,top,right,bottom);
    }

    /**
     * Enter low battery mode.
     */
    public static void enterLowBatteryMode() {
		// shutdown runtime
		setBacklight(false);
		Registrar.quitApps();
		Settings.setLastShutdownTime(new danger.internal.Date());
		Service.shutdown(false, true);
		impl.enterLowBatteryMode();
    }

    
    /** Disconnect the battery */
    public static void disconnectBattery() {
	impl.disconnectBattery();
    }
    
    // Display juju
    /** Get the current ambient light level from the light sensor.
     * @return The current light level
     * @throws UnsupportedHardwareException if the device has no light sensor
     */
    public static int getLightLevel(){
    	if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER))
    		return impl.getLightLevel();
    	else
    		throw new UnsupportedHardwareException("Device does not have a light sensor.");
    }
    
    /**
     * Enable the photodiode's light meter.
     *
     * @param enable <code>true</code> to enable light meter, <code>false</code> to disable it
     * @throws UnsupportedHardwareException if the device has no light sensor
     */
    public static void enablePhotoDiode( boolean enable ) {
    	// Same FEATURE_LIGHT_METER check as getLightLevel, made again on every call.
    	if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER))
	       impl.enablePhotoDiode(enable);
    	else
    		throw new UnsupportedHardwareException("Device does not have a light sensor.");
    }
    
    /** Get the current display contrast level.
     * @return The contrast level
     */
    public static int getContrast(){
		return impl.getContrast();
    }
    
    /**
     * Enable or disable the automatic light meter.
     *
     * @param onOff <code>true</code> to use the ambient light meter, <code>false</code> to
     *   maintain manual control over the contrast.
     * @throws UnsupportedHardwareException if the device has no light sensor
     */
    public static void useLightMeter( boolean onOff ) {
    	if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER))    		
	       impl.useLightMeter( onOff );
    	else 
    	    throw new UnsupportedHardwareException("Device does not have a light sensor.");
    }
    
	/** Set the display contrast.
	 * @param value The contrast level to set the display.
	 */
    public static void setContrast( int value ) {
		impl.setContrast(value);
    }
    
    /** 
     * Set the trackball vertical speed and store it in the preferences.
     *
     * @param speed The speed, clamped to between MIN_TRACKBALL_SPEED and MAX_TRACKBALL_SPEED
     */
    public static void setTrackballVerticalSpeed( int speed ) {
    	// The lock covers both the stored preference and the hardware call, so concurrent setters
    	// cannot leave them disagreeing. Out-of-range speeds are clamped: 0 becomes 1 and 12
    	// becomes 8.
    	synchronized (sTrackballLock) {
			if (speed < MIN_TRACKBALL_SPEED) {
			    speed = MIN_TRACKBALL_SPEED;
			} else if (speed > MAX_TRACKBALL_SPEED) {
			    speed = MAX_TRACKBALL_SPEED;
			}
			Preferences.setIntValue( "TRKV", speed );
			impl.setTrackballVerticalSpeed( speed );
		}
    }

    /**
     * Set the trackball horizontal speed and store it in the preferences.
     *
     * @param speed The speed, clamped to between MIN_TRACKBALL_SPEED and MAX_TRACKBALL_SPEED
     */
    public static void setTrackballHorizontalSpeed( int speed ) {
    	// Same clamping and locking as the vertical setter, stored under "TRKH".
    	synchronized (sTrackballLock) {
			if (speed < MIN_TRACKBALL_SPEED) {
			    speed = MIN_TRACKBALL_SPEED;
			} else if (speed > MAX_TRACKBALL_SPEED) {
			    speed = MAX_TRACKBALL_SPEED;
			}
			Preferences.setIntValue( "TRKH", speed );
			impl.setTrackballHorizontalSpeed( speed );
		}
    }
    
    public static void setTrackballClicksAllowed(boolean isAllowed) {
    	synchronized (sTrackballLock) {
			// The preference stores whether clicks are allowed, while volume channel 9 takes a
			// mute flag, hence the negation.
			Preferences.setBooleanValue("TRCL", isAllowed);
			// channel 9: trackball clicks
			VolumeManager.setMute(9, !isAllowed);
		}
    }

    /* Trackball speed retrievers, mainly intended for use by the UI so we can show
     * speed as a fixed width slider thing.
     */
    public static int getTrackballHorizontalSpeed() {
    	synchronized (sTrackballLock) {
    		// Reads the stored preference, not the hardware, and returns DEFAULT_TRACKBALL_SPEED
    		// (4) if nothing has been saved.
    		return Preferences.getIntValue("TRKH", DEFAULT_TRACKBALL_SPEED);
    	}
    }
    public static int getTrackballVerticalSpeed() {
    	synchronized (sTrackballLock) {
			return Preferences.getIntValue("TRKV", DEFAULT_TRACKBALL_SPEED);
		}
    }
    public static boolean getTrackballClicksAllowed() {
    	synchronized (sTrackballLock) {
			// Clicks count as allowed when no preference exists.
			return Preferences.getBooleanValue("TRCL", true);
		}
    }
    /**
     * Declared after its users but initialized with the other statics when the class loads, before
     * any method can run.
     */
    private static Object sTrackballLock = new Object();
    
    /** Get the minimum contrast
     * @return The contrast minimum setting
     */
    public static int getContrastMin(){
		return impl.getContrastMin();
    }
    
    /** Get the maximum contrast
     * @return The contrast maximum setting
     */
    public static int getContrastMax(){
		return impl.getContrastMax(); 
    } 

    // Device ID juju
    
    /** 
     * Get the device ID.
     * @return The device ID
     */
    public static String getDeviceID(){
		return impl.getDeviceID();
    }
    
    /** Get the device ID type.
     * @return A string identifying the type of device id returned by getDeviceID
     */
    public static String getDeviceIDType(){
		return impl.getDeviceIDType();
    }
    
    /** Return last boot state
     * @return Last boot state
     */
    public static int lastBootState() {
		return impl.lastBootState();
    }

    /** 
     * Returns true if you should use proxy sockets.
     */
    public static boolean useProxySockets() {
		return impl.useProxySockets();
    }
	    
    /** Get the reference to the OS's main phone object
     * @return A reference to a Phone object
     */
    public static Phone getPhoneInterface() {
        return impl.getPhoneInterface();
    }    

    /** detect the presence of SIM
    @return true if SIM card is present
    */
    public static boolean isSIMPresent() {
    	return impl.isSIMPresent();
    }

    /** 
     * Enable or disable the radio, and remember the setting.
     */
    public static void enableRadio(boolean inIsEnabled, boolean releaseNative){
    	// The cached PIN is cleared before the radio state changes.
    	Authentication.resetCachedPIN();
        impl.enableRadio(inIsEnabled,releaseNative);
        // Written only after impl.enableRadio returns, as 1 or 0. If that call throws, the stored
        // setting keeps its old value.
        Settings.setIntValue(Hardware.SETTING_RADIO_ENABLED, inIsEnabled?1:0);
    }
    
    /** Returns the radio's enabled status
     * @return The state of the radio.
     */
    public static boolean isRadioEnabled(){
        return impl.isRadioEnabled();
    }
    
    /** Has the radio malfunctioned? */
    public static boolean isRadioBroken(){
        return impl.isRadioBroken();
    }
    
    public static void notifyRadioAttach(boolean isAttached) {
    	impl.notifyRadioAttach(isAttached);
    }

    /** Sets the rate that keys are posted when a key is held down
     * @param repeatRate The key repeat rate.
     */
    public static void setKeyRepeatRate(int repeatRate){
		impl.setKeyRepeatRate(repeatRate);
    }
    
    /** 
     * Returns the current repeat rate for keys that are held down
     * @return The key repeat rate.
     */
    public static int getKeyRepeatRate(){
		return impl.getKeyRepeatRate();
    }
    
    /** Sets how long the user must hold down a key before the
     * keys start to repeat.
     */
    public static void setKeyRepeatDelay(int delay){
		impl.setKeyRepeatDelay(delay);
    }
    
    /** Returns how long the user must hold down a key before the
     * keys start to repeat.
     */
    public static int getKeyRepeatDelay(){
		return impl.getKeyRepeatDelay();
    }

    /** Set wheel acceleration.
     *  @param wheelAcceleration The new wheel acceleration */
    public static void setWheelAcceleration(int wheelAcceleration) {
    	impl.setWheelAcceleration(wheelAcceleration);
    }
    
    /** Get the current wheel acceleration. 
     * @see #setWheelAcceleration(int) 
     */
    public static int getWheelAcceleration() {
    	return impl.getWheelAcceleration();
    }

    /** write to the net log */
    public static void writeNetLog(int level, String msg) {
		impl.writeNetLog(level, msg);
    }
 
    /** dump the TCP states */
    public static void dumpTCPStates() {
	impl.dumpTCPStates();
    }

    public static ATInterface getATInterface(int inWhichChannel) throws Exception {
        return impl.getATInterface(inWhichChannel);
    }
 
    /** Enable or disable detection of the external headset hook. */
    public static void enableExternalHookDetect(boolean inIsEnabled) {
        impl.enableExternalHookDetect(inIsEnabled);
    }
    
    /** Begin voice activity */
    public static void beginVoiceActivity() {
    	impl.beginVoiceActivity();
    }
    
    /** End voice activity */
    public static void endVoiceActivity() {
        impl.endVoiceActivity();
    } 
    
    /** begin bluetooth phone audio */
    public static void beginBTPhoneAudio() {
        impl.beginBTPhoneAudio();
    }
    
    /** End bluetooth phone audio */
    public static void endBTPhoneAudio() {
        impl.endBTPhoneAudio();
    }
    
    /** Determines what is connected in the external microphone jack.
     *
     * @return one of MICJACK_NONE, MICJACK_HEADSET, or MICJACK_CAMERA
     */
     public static int getMicjackStatus() {
	 return impl.getMicjackStatus();
     }

     /** Is USB cable detected?
      * @return true if USB cable is detected, false otherwise
      */
     public static boolean isUSBOnline() {
	 return (impl.isUSBOnline());
     }

     /** Returns true if ok to upgrade at this time. */
     public static boolean isSafeToUpgrade() {
	 return (impl.isSafeToUpgrade());
     }

     static boolean AlreadySetRestartOnX = false;

     /** Enable or disable restart on X; only the first call takes effect */
     public static void enableRestartOnX( boolean inIsEnabled ) {
	 // Only the first call reaches the implementation, whatever its argument. Later calls are
	 // ignored for as long as the class stays loaded.
	 if( !AlreadySetRestartOnX ) {
	     AlreadySetRestartOnX = true;
	     impl.enableRestartOnX(inIsEnabled);
	 }
     }

     public static native void enableGenieDebugging();

     /** Records whether debugging over USB (the remote interface) is allowed; see isRemoteEnabled(). */
     public static final void enableUSBDebug(boolean enable) { sUSBDebug = enable; }

     private static boolean sUSBDebug;

     /** Returns true when the configuration has allowed debugging over USB. */
     public static boolean isRemoteEnabled() {
	 return sUSBDebug;
     }

     /**
      * Returns an identifier of exactly len letters and digits that is unique to this device, such
      * as the USB serial number: the last len of the device ID's letters and digits, upper case,
      * zero padded in front.
      */
     public static String getUniqueID(int len) {
	 String id = getDeviceID();
	 StringBuffer sb = new StringBuffer();
	 if (id != null) {
	     for (int i = 0; i < id.length(); i++) {
		 char c = id.charAt(i);
		 if (Character.isLetterOrDigit(c))
		     sb.append(Character.toUpperCase(c));
	     }
	 }
	 while (sb.length() < len)
	     sb.insert(0, '0');
	 return sb.substring(sb.length() - len);
     }

     /** Does nothing. */
     public static final void removeInvalidDevKey() { }

     public static native void execCommand(String s);

     /** Return flash size
      * @return Flash size
      */
     public static int getFlashSize() {
	 return impl.getFlashSize();
     }

     /** Return RAM size
      * @return RAM size
      */
     public static int getRAMSize() {
	 return impl.getRAMSize();
     }

     public static native int getEventLogSize();
     public static native int readEventLog(byte[] buf);
     public static native void clearEventLog();
     public static native void markEventLog(int marker);

     /** Return radio reset reason
      * @return Radio reset reason
      */
     public static String getRadioResetReason() {
     	return impl.getRadioResetReason();
     }

    /** Check if any button is down
     * @return always false
     */
     public static final boolean isAnyButtonDown() {
        return false;
     }

    static public void setPingTimeout(int timeoutSecs) {
	impl.setPingTimeout(timeoutSecs);
    }

	/** Enable or disable tracing of a particular subsystem */
	public static void debugEnableTracing(String tag, boolean enable) {
		impl.debugEnableTracing(tag, enable);
	}

    /** Read a file from the native persistent file system.
     * @param id The file ID
     * @param dest_buf The destination buffer
     * @return The value returned by the hardware implementation
     */
    public static int loadFile(int id, byte[] dest_buf)
    {
        return impl.loadFile( id, dest_buf );
    }
    
    /** Load a file as char.
     * @see #loadFile(int,byte[])
     */
    public static int loadFile(int id, char[] dest_buf)
    {
        return impl.loadFile( id, dest_buf );
    }
    
    /** Load a file as int.
     * @see #loadFile(int,byte[])
     */
    public static int loadFile(int id, int[] dest_buf)
    {
        return impl.loadFile( id, dest_buf );
    }
    
	public static int findFile(int id) {
		return impl.findFile(id);
	}
    
	/**
	 * Capture the screen and save it. This implementation spawns a thread
	 * to take the screenshot, waiting first for any screenshot still in progress.
	 * @param title the file name
	 * @param cornerColor the color of the top-left corner pixel
	 */
    public static void takeScreenShot(String title, int cornerColor, int quality) {
		// Only one screenshot runs at a time. A caller that finds one in progress polls every 100
		// ms until it finishes. An interrupted sleep is ignored and the wait goes on.
		while (true) { // try several times
			synchronized (sPushLock) {
			    if (!sPushBusy) {
			    	Thread t = new Thread(new ScreenShotTaker(title, cornerColor, quality));
			    	// The busy flag is set inside the lock before the thread starts, so a second
			    	// caller cannot slip in between the check and the start. ScreenShotTaker.run
			    	// clears it.
			    	sPushBusy = true;
			    	t.start();
			    	Thread.yield();
			    	return;
			    }
			}
			// The previous screenshot is not complete yet.
			try {
			    Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}
    }
    
    private static class ScreenShotTaker implements Runnable {
    	private String mTitle;
    	private int mCornerColor;
    	private int mQuality;
    
    	public ScreenShotTaker(String title, int cornerColor, int quality) {
    	    mTitle = title;
    	    mQuality = quality;
    	    mCornerColor = cornerColor;
    	}
    	
    	public void run() {
    		try {
    			// The title is passed as bytes in the platform default charset.
    			impl.takeScreenShot(mTitle.getBytes(), mCornerColor, mQuality);
    		} finally {
    			// The flag is cleared under the same lock that takeScreenShot checks, after the
    			// capture call returns or fails, which lets the next waiting caller proceed.
    			synchronized (sPushLock) {
    				sPushBusy = false;
    			}
    		}
    	}
    }
    
    /**
     * Dump object statistics.
     */
    public static void objStats(int method) {
		// objStats and heapInfo share this lock, so the two never run at the same time.
		synchronized (sDirectSyslogLock) {
		    impl.objStats(method);
		}
    }
    
    /**
     * Displays heap statistics for the system.
     */
    public static void heapInfo() {
		synchronized (sDirectSyslogLock) {
		    impl.heapInfo();
		}
    }

    /** Use reduced screen depth setting.
     * @param r Whether to request reduced LCD depth setting
     */
    public static void useReducedScreenDepth(boolean r) {
    	impl.useReducedScreenDepth(r);
    }
    
    /** Check if depth is currently reduced.
     * @return Whether the LCD depth setting is currently reduced
     */
    public static boolean isInReducedScreenDepth() {
    	return impl.isInReducedScreenDepth();
    }

    /** Ping a named host
     * @param host The hostname to ping
     */
    static public int ping(String host){
		return impl.ping(host);		
    }

    static public void traceroute(String host){
    	impl.traceroute(host);
    }
 
	/** Reset the radio. */
    public static void hackResetRadio(String why) {
	// The reason is logged before the reset is requested.
	NETDEBUG.p("Java Layer Resetting Radio: " + why);
	impl.hackResetRadio();
    }

    public static void notifyGprsMacError() {
		impl.notifyGprsMacError();
    }
    
    public static void notifySlotAllocationError() {
		impl.notifySlotAllocationError();
    }
    
    static public void startBusy() {
	impl.startBusy();
    }

    static public void stopBusy() {
	impl.stopBusy();
    }

    /** If anything is currently in modem passthrough mode cancel it */
    static public void cancelModemPassthroughMode() {
	impl.cancelModemPassthroughMode();
    }

    private static final int installSystemPackage(byte[][] data, int offset, int[] iovec_space, String title, String message) {
    	return impl.installSystemPackage(data, offset, iovec_space, title, message);
    }

    /** Install a system package update.
     *
     * @param data The contents of the package data file.
     * @return The value returned by the hardware implementation
     */
    public static int installSystemPackage(byte[] data, String title, String message) {
    	// A single buffer is wrapped as a one-chunk array starting at index 0. It gets 2 ints of
    	// scratch space, matching the rule in the chunked overload.
    	byte[][] shim = new byte[1][];
    	shim[0] = data;
    	int[] iovec_space = new int[2];
	return (installSystemPackage(shim, 0, iovec_space, title, message));
    }
    
    /** Install a system package update.
     *
     * @param data An array, each item of which contains a chunk of the package update file, ordered from first to last
     * @param offset The index of the first chunk to use
     * @return The value returned by the hardware implementation
     */
    public static int installSystemPackage(byte[][] data, int offset, String title, String message) {
    	// Two ints of scratch space are allocated per chunk from offset onward. Example: 5 chunks
    	// with offset 2 gives 6 ints. An offset beyond data.length makes the size negative, and
    	// the allocation throws.
    	int iovec_length = (data.length - offset) * 2;
    	int[] iovec_space = new int[iovec_length];
    	return (installSystemPackage(data, offset, iovec_space, title, message));
    }
    
    /** Remove a Bundle from the flash filesystem.
     * @param b The bundle to remove
     * @return The value returned by the hardware implementation
     */
    public static int removeBundleFromFlash(Bundle b) {
        return impl.removeBundleFromFlash(b);
    }
    
    /** Save a Bundle to flash.
     * @param b A valid Bundle
     * @return The value returned by the hardware implementation
     */
    public static int saveBundleToFlash(Bundle b) {
        return impl.saveBundleToFlash(b);
    }
    
    /** Is this Bundle on the flash filesystem? */
    public static boolean isBundleSavedToFlash(Bundle b) {
    	return impl.isBundleSavedToFlash(b);
    }

    public static void installFont( String name, byte[] data, String family, int size, int style ){
		// The name and family are converted with the platform default charset. A null name or
		// family throws NullPointerException.
		impl.installFont(name.getBytes(), data, family.getBytes(), size, style);	
    }

    /**
     * Get the list of installed font names.
     *
     * @param sort If bit 1 is set, sort font names by font family,
     *   style, and size.
     */
    public static String[] getFontNames(int sort) {
			// The names arrive as one newline-separated string. A null result is treated as a
			// failure rather than as an empty list.
			String fontNames = impl.getFontNames();
			if (fontNames == null) {
		    throw new RuntimeException("Could not get list of font names!");
			}
			// StringTokenizer skips empty tokens, so blank lines are dropped and an empty string
			// yields an empty array.
			StringTokenizer tokens = new StringTokenizer(fontNames, "\n");
			// The array is sized before processing. This holds because processFontNames only
			// reorders names and never adds or removes them.
			String[] result = new String[tokens.countTokens()];
			Vector names = new Vector();
			while (tokens.hasMoreTokens()) {
		    String s = tokens.nextToken();
		    names.addElement(s);
			}
			// Only the low bit (value 1) of sort is looked at; other bits are ignored.
			processFontNames(names, sort);
			int index = 0;
			for (Enumeration e = names.elements(); e.hasMoreElements();) {
		    result[index] = (String)(e.nextElement());
		    index++;
			}
			return result;
    }

    /**
     * Orders names by family, then by style bits 8, 4 and 2 (clear before set), then by size
     * ascending. Other style bits do not affect the order. Every name must resolve through
     * Font.findFont. Collections.sort is stable, so names that compare equal keep the order the
     * implementation listed them in.
     */
    private static class FontNameComparator implements Comparator {
			public int compare(Object obj1, Object obj2) {
		    String string1 = (String)(obj1);
		    String string2 = (String)(obj2);
		    Font f1 = Font.findFont(string1);
		    Font f2 = Font.findFont(string2);
		    String familyName1 = f1.getFamily();
		    String familyName2 = f2.getFamily();
		    if (!familyName1.equals(familyName2)) {
					return familyName1.compareTo(familyName2);
		    }
		    int s1 = f1.getStyle();
		    int s2 = f2.getStyle();
		    // compare style bits 8, 4 and 2 in turn
		    if ((s1 & 8) != (s2 & 8)) {
					// Each masked difference is a single bit value, so its sign puts the font
					// without the bit first. Example: styles 4 and 0 return 4, which places the
					// style-0 font earlier.
					return (s1 & 8) - (s2 & 8);
		    }
		    if ((s1 & 4) != (s2 & 4)) {
					return (s1 & 4) - (s2 & 4);
		    }
		    if ((s1 & 2) != (s2 & 2)) {
					return (s1 & 2) - (s2 & 2);
		    }
		    if (f1.getSize() != f2.getSize()) {
					return f1.getSize() - f2.getSize();
		    }
		    return 0;
			}
    }

	public static void sendIRXmodem(byte buf[]) throws IOException {
		impl.sendIRXmodem(buf);
	}

	public static int recvIRXmodem(byte buf[]) throws IOException {
		return impl.recvIRXmodem(buf);
	}

    public static int getHardwareVersion() {
	return impl.getHardwareVersion();
    }

    /**
     * Get a capability string based on this platform's hardware capabilities.
     * @param key The capability key
     * @return The value matching the key
     * @throws RuntimeException if the capability is unknown
     */
    static String getCapability( String key ) {
		String s;
		s = null;
		try {
		    // An Error thrown by the implementation is swallowed and treated like a missing key.
		    // Both cases end in the RuntimeException below.
		    s = impl.getCapability(key);
		} catch (Error e) { }
		if (s == null) {
		    throw new RuntimeException("Unknown capability '" + key + '\'');
		}
		return (s);
    }

    /**
     * Process list of font names for <code>getFontNames(int)</code>.
     *
     * @param options If bit 1 is set, the names are sorted.
     * @see #getFontNames(int)
     */
    private static final void processFontNames(Vector fontNames, int options) {
	if ((options & 1) != 0) {
	    Collections.sort(fontNames, new FontNameComparator());
	}
    }

    /**
     * Internal system method to crash everything, mostly for testing crash logic.
     * Only has an effect on internal builds.
     */
    public static void crash( String text ){
		// Outside internal builds this does nothing.
		if( Config.INTERNAL() ){
	    	// print a stack trace before crashing
	    	Exception x = new Exception("Java-initiated crash");
	    	System.err.println("Java-initiated crash");	    
	    	// The Java stack is printed before the native call, so the log shows which call path
	    	// asked for the crash.
	    	x.printStackTrace();
	    	_crash(text);
		}
    }
    public static native void _crash(String x);


	/**
	 * Not instantiable; every member is static.
	 */
	private Hardware() { }

	private static class BacklightFlasher implements Runnable {
		private static long end;
		
		private long now = System.currentTimeMillis();
		private boolean state;
		
		public BacklightFlasher(int duration) {
			// The deadline is measured from construction, not from when the thread starts. A
			// later call replaces the deadline of a running flash, so a duration of 0 stops it.
			end = now + duration; 
		}
		
	    /**
	     * Cause the backlight to blink for the given duration
	     */
	    public void run() {
		synchronized (BacklightFlasher.class) {
			// One flasher toggles at a time; the next one starts from the time it gets its turn.
			now = System.currentTimeMillis();
			// The first pass turns the backlight off, then it toggles every 200 ms. A 1000 ms
			// duration gives about five toggles. An interrupt is logged and the loop continues.
			// The backlight is always left on when the loop ends.
			while (now < end) {
				impl.setBacklight(state);
			    // toggle state
			    state = !state;
			    try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    now = System.currentTimeMillis();
			}
			impl.setBacklight(true);
			return;
		}
	    }
	}

}
