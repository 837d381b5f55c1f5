package danger.system;

import danger.app.Bundle;
import danger.io.ATInterface;
import danger.system.phone.Phone;
import danger.util.DEBUG;

import java.io.IOException;

/**
 * Per-platform hardware backend. Every subclass must supply the abstract members. The concrete
 * members are defaults for hardware that lacks the feature: they do nothing, or report absence
 * (false, 0) or failure (-1, IOException). A subclass overrides only the ones its device supports.
 */
public abstract class HardwareImpl
{
	
	// ============================ LCD BACKLIGHT ===========================

	abstract void setBacklight(boolean lit);
	abstract boolean isBacklightOn();
	abstract int setKeyboardBacklightState(int newState);
	abstract int getKeyboardBacklightState();
	abstract void setSendEndBacklight(boolean lit);
	abstract boolean isSendEndBacklightOn();	

	// ================================ LED =================================
	
	abstract void setLEDHSV(int h, int s, int v);
	abstract void setLEDRGB(int r, int g, int b);
	abstract void setFlashLEDRGB( int r, int g, int b);
	abstract void setLED(int id, boolean on);
	
	// ============================= SYSTEM TIME ============================
	
	abstract int getDate();
	abstract void setDate(int time);
	abstract void setTimeZoneOffset(int timeZoneOffset);
	abstract int getSystemTime();
	abstract int getAbsoluteTime();	

	// ============================ DISPLAY SCALE ===========================
	
	abstract void setDisplayScale(int scale);
	abstract int getDisplayScale();
	abstract void setDisplayScaleStyle(int style);	
	abstract int getDisplayScaleStyle();	
	abstract void setDisplayOffsets(int hoffset, int voffset);	
	abstract int getDisplayXOffset();	
	abstract int getDisplayYOffset();	
	abstract int getDisplayMaxXOffset();
	abstract int getDisplayMaxYOffset();	

	// =========================== HINGE ================================
	
	abstract boolean isHingeOpen();
	abstract int getHingeRotationCount();
	abstract void setHingeRotationCount(int val);
	
	// =========================== BATTERY ==============================
	
	abstract int getBatteryLevel();
	abstract int getBatteryState();	
	abstract void installChargeParameter(String param, int newval, boolean setflag);
	abstract int serviceChargeFault(boolean query, boolean test, byte result[]);
	
	// ============================= REBOOT =============================
	
	abstract String getBootMode();
	abstract int getBootCount();	
	abstract void reboot();
	
	// =============================== SLEEP ============================
	
	abstract void resetSleepTimeout();
	abstract void resetDeepSleepTimeout(int minutes);
	abstract boolean enterSleepMode(int param);
	abstract void enterKeyGuardMode(boolean newkeyguard);
	abstract void wakeupFromSleep();

    abstract void powerOff(int closeapps, int force, int alarm, int forceResetHard);

    abstract void enterLowBatteryMode();
	abstract void disconnectBattery();
	abstract boolean isBatteryDoorAttached();	
	
	// ============================== LIGHT ============================
		
	abstract int getLightLevel();	
	abstract void enablePhotoDiode(boolean enable);
	abstract void useLightMeter( boolean on );
	
	// =============================== LCD =============================== 

	abstract int getContrast();
	abstract void setContrast(int newcontrast);
	abstract void setTrackballVerticalSpeed(int speed);
	abstract void setTrackballHorizontalSpeed(int speed);	
	abstract int getContrastMin();
	abstract int getContrastMax();
	
	// =============================== DEVICE INFO ===========================
	
	abstract String getDeviceID();
	abstract String getDeviceIDType();
	abstract void bootSuccess();
	abstract int lastBootState();	
	
	// ============================== NETWORK ==========================
	
	abstract boolean useProxySockets();	
	
	// ================================ PHONE =============================
	
	abstract Phone getPhoneInterface();
	abstract boolean isSIMPresent();
	abstract void enableRadio(boolean enabled, boolean persistent);
	abstract boolean isRadioEnabled();
	abstract boolean isRadioBroken();
	abstract void notifyRadioAttach( boolean attached );
	
	// ================================ INPUT =============================
	
	abstract void setKeyRepeatRate(int repeatRate);
	abstract int getKeyRepeatRate();	
	abstract void setKeyRepeatDelay(int repeatDelay);
	abstract int getKeyRepeatDelay();	
	abstract void setWheelAcceleration(int newX);
	abstract int getWheelAcceleration();	
	
	// ============================ CERT/DIAG =============================
	
	/**
	 * Write a network log message; by default it is printed as debug output.
	 */
	void writeNetLog( int priority, String msg )
	    { DEBUG.p(msg); }
	    
	abstract void cancelModemPassthroughMode();
	/**
	 * Default no-op: nothing is printed unless a subclass overrides it.
	 */
	void dumpTCPStates() { }

	/**
	 * Declared to throw any Exception, so callers must handle checked and unchecked failures
	 * alike.
	 */
	abstract ATInterface getATInterface(int port) throws Exception;

	/**
	 * Turn on or off notification of External Hook detect events
	 */
	void enableExternalHookDetect( boolean on ) { }

	/**
	 * Called by Telephony to signal that voice is being used, meaning that voice processing
	 * should be set to aggressive mode.
	 */
	void beginVoiceActivity() { }
	
	/**
	 * Called by Telephony to signal that voice is no longer being used, meaning
	 * that voice processing can be set to passive mode and the microphone can
	 * be deactivated (if applicable)
	 */
	void endVoiceActivity() { }
	
	/**
	 * Called when the side tone has changed
	 */
	void notifySideToneChanged()
	    {}

	/**
	 * Called by Telephony when Bluetooth phone audio path is being setup
	 * before sending a ring indication to the BT headset.
	 */
	void beginBTPhoneAudio()
	    {}

	/**
	 * Called by Telephony when Bluetooth phone audio path is done (call connect,
	 * hangup before connect, etc);
	 */
	void endBTPhoneAudio()
	    {}

	/**
	 * Returns the state of the microphone jack (disconnected or connected type)
	 */
	int getMicjackStatus() { return 0; }

	/** Returns true if USB is currently connected */
	boolean isUSBOnline()
	    { return false; }

	/**
	 * Tells us if the system state is stable enough for an agent to
	 * initiate an IS code download. The purpose of this call is to allow
	 * agents to avoid upgrading while they know they're busy.
	 * Returns false if unsafe to upgrade, true if safe.
	 */
	boolean isSafeToUpgrade() 
	    { return true; }

	/** Debug */
	abstract void enableRestartOnX(boolean enable);
	abstract int getFlashSize();
	abstract int getRAMSize();
	abstract String getRadioResetReason();
	abstract void debugEnableTracing(String console, boolean enable);
	abstract int ping(String dest);
	abstract void traceroute(String dest);
	abstract void hackResetRadio();
	abstract void setPingTimeout(int millis);
	abstract void notifyGprsMacError();
	abstract void notifySlotAllocationError();
	/**
	 * These three overloads share the type argument and differ only in the element type of the
	 * buffer. findFile takes the same kind of type value.
	 */
	abstract int loadFile(int type, byte[] bytes);
	abstract int loadFile(int type, char[] chars);
	abstract int loadFile(int type, int[] ints);
	abstract int findFile(int type);
	abstract void takeScreenShot(byte[] buf, int width, int height);
	abstract void objStats(int kind);
	abstract void heapInfo();
	abstract void useReducedScreenDepth(boolean enable);
	abstract boolean isInReducedScreenDepth();
	abstract void installFont(byte[] nof, byte[] nxf, byte[] ncf, int urangebase, int urangelim);
    abstract String getFontNames();

	// ============================ SP BOOT ================================

	/**
	 * Called to notify that the system is busy, after which all touch screen
	 * and key events are eaten until stopBusy() is called
	 */
	void startBusy() { }

	/**
	 * Ends the busy state started by startBusy()
	 */
	void stopBusy() { }

	/**
	 * The default has no IR transport: it always throws, even for an empty packet, and sends
	 * nothing.
	 */
	void sendIRXmodem(byte[] packet) throws IOException {
		throw new IOException();
	}
	
	/**
	 * Receiving behaves the same way: it always throws and leaves packet untouched, so no count is
	 * ever returned without an override.
	 */
	int recvIRXmodem(byte[] packet) throws IOException {
		throw new IOException();
	}


    // ================================= PAT CODE ================================
    int installSystemPackage(byte[][] vecs, int spec_len, int[] iovec_space, String msg, String paturl) { return -1; }

	/**
	 * Storage for persistent bundles
	 */
	int removeBundleFromFlash(Bundle b) { return -1; }
	/**
	 * Without an override these report -1 and store nothing, and isBundleSavedToFlash answers
	 * false, so no bundle counts as saved.
	 */
	int saveBundleToFlash(Bundle b) { return -1; }
	boolean isBundleSavedToFlash(Bundle b) { return false; }


    /**
     * Get the hardware version
     */
    int getHardwareVersion() { return -1; }
    
    
    /**
     * Retrieve the specified capability
     */
    abstract String getCapability(String cap);
}
