/*
 * Simulates the device hardware layer on a desktop JVM, answering the HardwareImpl calls with host
 * clocks, files, preferences and fixed values instead of drivers. Backlight, LED and vibration
 * changes are forwarded to an optional static HardwarePuppet, while contrast, key repeat, radio
 * flags and the virtual clock live in instance fields. Time comes from the host clock:
 * getAbsoluteTime counts seconds from construction, getDate adds an offset fixed by setDate, and
 * enterSleepMode polls that clock until a deadline passes or wakeupFromSleep raises a shared flag.
 * Device capabilities are text profiles indexed by the static device type, parsed into cached
 * Hashtables on the first getCapability call for that type. The power-off paths end the whole
 * process, optionally flattening datastores first.
 */
package danger.system;

import danger.app.DataStore;
import danger.audio.AudioManager;
import danger.io.ATInterface;
import danger.io.Service;
import danger.system.phone.DummyPhone;
import danger.system.phone.Phone;
import danger.system.phone.SystemPhone;
import danger.ui.AWTScreen;
import danger.ui.SimPen;
import danger.ui.SimPrefs;
import danger.ui.SimScreen;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SimHardwareImpl extends HardwareImpl
{
	// This is a simulator implementation of the API.  It doesn't do anything 
	// useful!
	
	public SimHardwareImpl() 
	{
		// Boot time is kept in whole host seconds so getAbsoluteTime can subtract it directly from
		// the current host second.
		mSystemBootTime = System.currentTimeMillis()/1000;
		// Overwrites the static device type for every instance, so a setDeviceType call made
		// before construction is replaced by the preference value; getCapability uses this type as
		// an index into arrays of 13 entries, so it must lie in 0..12.
		sDeviceType = SimPrefs.getDeviceType();
	}
		
	
	////////////////////////////////
	// Haptic interface
	////////////////////////////////
	
	void vibrate(int duration)
	{
		// Vibration is played through the audio layer; the puppet is driven separately through the
		// static tellPuppetToVibrate.
		AudioManager.vibrate(duration);
	}	

	////////////////////////////////
	// Screen interface
	////////////////////////////////
	
    void setDisplayScale(int scale) {}
    /**
     * These scale and offset getters all report 0, and the setters beside them keep nothing.
     */
    int getDisplayScale() { return 0; }
    void setDisplayScaleStyle(int pref) { }
    int getDisplayScaleStyle() { return 0; }

    void setDisplayOffsets(int x, int y) {}
    int getDisplayXOffset() { return 0; }
    int getDisplayYOffset() { return 0; }
    int getDisplayMaxXOffset() { return 0; }
    int getDisplayMaxYOffset() { return 0; }

	/**
	 * The local flag answers isBacklightOn even with no puppet attached; a puppet, if present,
	 * only mirrors the change.
	 */
	void setBacklight(boolean on)
	{
		mIsBacklightOn = on;
		if (sPuppet != null)
		{
			sPuppet.setBacklight(on);
		}
	}
	
	boolean isBacklightOn()
	{
		return mIsBacklightOn;
	}
	
	/**
	 * Any state is stored as given, and the call reports 0 whatever the value.
	 */
	int setKeyboardBacklightState(int state)
	{
		mKeyboardBacklightState = state;
		return 0;
	}
	
	int getKeyboardBacklightState()
	{
		return mKeyboardBacklightState;
	}
	
	/**
	 * Unlike the main backlight, this state is not stored here: with no puppet the setting is
	 * dropped and isSendEndBacklightOn reports false.
	 */
	void setSendEndBacklight(boolean state)
	{
		if (sPuppet != null)
		{
			sPuppet.setSendEndBacklight(state);
		}
	}
	
	boolean isSendEndBacklightOn()
	{
		return (sPuppet != null) ? sPuppet.getSendEndBacklight() : false;
	}
	
	/**
	 * LED calls pass their arguments unchanged to the puppet and are silently dropped when none is
	 * set.
	 */
	void setLEDHSV(int id, int hue, int saturation)
	{
        if (sPuppet != null)
        {
            sPuppet.setLEDHSV(id, hue, saturation);
        }
	}
	
	void setLEDRGB(int id, int r, int g)
	{
		if (sPuppet != null)
        {
            sPuppet.setLEDRGB(id, r, g);
        }
	}
	
	void setLED(int id, boolean on)
	{
		if (sPuppet != null)
		{
			sPuppet.setLED(id, on);
		}
	}
	
	/**
	 * The flash LED color is discarded; it is not forwarded even when a puppet is set.
	 */
	void setFlashLEDRGB(int r, int g, int b) {} 

	////////////////////////////////
	// Sys interface
	////////////////////////////////

	int getDate()
	{
		// Returns a virtual clock in seconds, mBaseSeconds plus the host seconds elapsed since
		// mDeltaSeconds; e.g. setDate(1000) at host second 5000 makes a call at host second 5030
		// return 1000 + (5030 - 5000) = 1030.
		int tmp = (int)(System.currentTimeMillis()/1000);
		// Zero marks an unset reference point: before any setDate, the first call pins
		// mDeltaSeconds to now while mBaseSeconds is still 0, so the date counts up from 0
		// starting at that call.
		if (mDeltaSeconds == 0)
			mDeltaSeconds = tmp;
		return mBaseSeconds + (tmp - mDeltaSeconds);
	}
	
	/**
	 * Anchoring the reference point to now makes getDate return exactly unixSecs immediately and
	 * then advance one per host second.
	 */
	void setDate(int unixSecs)
	{
		mDeltaSeconds = (int)(System.currentTimeMillis()/1000);
		mBaseSeconds = unixSecs;
	}
	
	/**
	 * No separate secure path exists; this behaves exactly like setDate.
	 */
	void setDateSecure(int seconds)
	{
		setDate(seconds);
	}
	
	void setTimeZoneOffset(int secondsOffset) {}
	
 	int GetCPUSpeed() { return 0; }

	/**
	 * An ID of exactly this many characters is the only length getDeviceIDType can classify as an
	 * ssid.
	 */
	static final int kSSIDLength = 23;
	/**
	 * Settings key consulted by getDeviceID when the clientid file cannot be read.
	 */
	static final String kUsername = "USERNAME";

	/**
     * Returns the device ID read from the "clientid" file, falling back
     * to the USERNAME setting or "<simulator>".
     */
	String getDeviceID()
	{
		// Reads at most 32 bytes of the clientid file in the working directory with a single read
		// call, then strips one trailing newline and after it one carriage return, so both LF and
		// CRLF endings go; e.g. 23 characters plus CRLF give len 25, then 24, then 23.
		String result;
		try
		{
			// get from SSID file, or simulator if not available
			final String kFilename = "clientid";
			byte[] buffer = new byte[32]; // long enough to hold 23 + \n
			FileInputStream fis = new FileInputStream(kFilename);
			// read returns -1 for an empty file; clamping to 0 yields an empty ID instead of a
			// negative length, and the fallback below does not run because no exception occurs.
			int len = Math.max(fis.read(buffer), 0);
			fis.close();
			if (len > 0 && buffer[len - 1] == '\n')
			{
				--len;
			}
			if (len > 0 && buffer[len - 1] == '\r')
			{
				--len;
			}
			result = new String(buffer, 0, len);			
		}
		catch (IOException e)
		{
			// Get a username from the simulator settings, or default to "<simulator>"
			result = SimSettingsImpl.sMe.getStringValue(kUsername);
			if (result == null || result.length() == 0)
			{
				result = "<simulator>";
			}
		}
		return result;
	}
	
	/**
	 * Classifies the ID by shape only: exactly kSSIDLength characters, the first two hex digits
	 * and the third a space, give ssid; e.g. a 23-character ID beginning 0A followed by a space is
	 * an ssid, while the placeholder or any other length gives simulator.
	 */
	String getDeviceIDType()
	{
		String SSID = getDeviceID();
		// The length test runs first, which also guarantees that charAt(2) below is in range.
		if (SSID.length() != kSSIDLength)
			return "simulator";
		if (StringUtils.isHexDigit(SSID.charAt(0)) && StringUtils.isHexDigit(SSID.charAt(1))
			&& SSID.charAt(2) == ' ')
			return "ssid";
		return "simulator";
	}
	
	void bootSuccess() {}
	int lastBootState() { return 0; }
	
    /**
     * Builds the phone lazily under the instance lock so concurrent first callers create only one;
     * later calls reuse the stored phone once mPhone is non-null.
     */
    Phone getPhoneInterface()
    {
        synchronized (this)
        {
            if (mPhone == null) {
                    try
                    {
                        // The probe's result is discarded; what matters is whether
                        // getATInterface(3) throws, and with argument 3 it constructs an
                        // ATInterface rather than throwing outright.
                        getATInterface(3);// just check its available
                    	mPhone = new SystemPhone();
                    	DEBUG.p("Simulator running with SystemPhone");
                    }
                    catch (Exception e)
                    {
                        // Any exception from the probe or from constructing SystemPhone selects
                        // the DummyPhone instead, and that choice is what later calls receive.
                        DEBUG.p("Exception trying to get ATInterface:");
                        e.printStackTrace();
                        DEBUG.p("Simulator running with DummyPhone");
                    	mPhone = DummyPhone.getPhoneInterface();
                    }
            }
        }
        return mPhone;
    }	
	boolean netHasCarrier()
	{
		return true;
	}
	
	String getBootMode() { return "normal"; }
	int getBootCount() { return 0; }
	/**
	 * Reboot is not simulated; it ends the process through powerOff, just as disconnectBattery
	 * does.
	 */
	void reboot() {powerOff();}
	
	
	void resetSleepTimeout() {}
	void resetDeepSleepTimeout(int timeToSleep) {}
	/**
	 * Blocks the calling thread until timeToSleep seconds of getAbsoluteTime have passed or
	 * wakeupFromSleep is called; true means the deadline was reached, false means the sleep was
	 * interrupted.
	 */
	boolean enterSleepMode(int timeToSleep) 
	{
		synchronized(mSleepLock)
		{
			// Clearing the flag at entry discards a wakeup that arrived before this sleep began,
			// so only wakeups during the sleep end it early.
			mSleepInterrupted = false;
		}
		// a non-positive wake time means sleep until interrupted
		int sleepUntil = (timeToSleep <= 0) ? 0 : getAbsoluteTime() + timeToSleep;
		// Polls every 300 ms, so a wakeup or deadline is noticed up to about 300 ms late; e.g.
		// timeToSleep 10 at absolute time 100 gives sleepUntil 110, and the loop runs while 110 is
		// greater than the current absolute time. A sleepUntil of 0 keeps looping until the flag
		// is set.
		while (! mSleepInterrupted &&
				(sleepUntil <= 0 || sleepUntil > getAbsoluteTime()))
		{
			// An InterruptedException is swallowed and the loop polls again; only
			// mSleepInterrupted ends the sleep early.
			try { Thread.sleep(300); } catch(InterruptedException e) {}
		}
		
		if (mSleepInterrupted)
		{
			// Resetting the flag after an interrupted sleep leaves no stale wakeup behind for
			// whatever reads it next.
			synchronized(mSleepLock)
			{
				mSleepInterrupted = false;
			}
			DEBUG.p("SimHardwareImpl - sleep mode interrupted...");
			return false;
		}
		DEBUG.p("SimHardwareImpl - Exiting sleep mode");
		return true;
	};

	void enterKeyGuardMode(boolean active) {}
	
	/**
	 * Sets a static flag, so it ends a sleep in progress on any instance; with no sleeper the flag
	 * is cleared again by the next enterSleepMode call.
	 */
	public void wakeupFromSleep()
	{
		synchronized (mSleepLock)
		{
			mSleepInterrupted = true;
		}
	}
	
	// in the simulator, this has the same effect as disconnectBattery()
	private void powerOff()
	{
		// Passes zero for every mode and playback argument; the four-argument version does not
		// read them.
		powerOff(/*mode*/0, /*useSilently*/0, /*playEarly*/0, /*playLate*/0);
	}
	
	// Forces a quit here, even though there may be threads still running.
	// If the SaveDatastores preference is set, the datastores are flushed
	// to disk first.
    void powerOff(int mode, int useSilently, int playEarly, int playLate)
    {
		// Flattening errors are logged and do not stop the shutdown, so the process still exits.
		try
		{
			// SaveDatastores defaults to false, so without that preference no datastore is written
			// before exit.
			if (SimPrefs.getBoolean("SaveDatastores", false))
			{
				DataStore.flattenStores();
			}
		}
		catch (Exception e)
		{
			System.err.println("SimHardwareImpl.poweroff - " + e);
			e.printStackTrace();
		}
		// Services are shut down before System.exit(0) ends the JVM; this method never returns to
		// its caller.
		Service.Shutdown();
		System.exit(0);
	}
	
	void disconnectBattery()
	{
		powerOff();
	}
	
	void enterLowBatteryMode() {}
	boolean isBatteryDoorAttached() {return true;}

	/**
	 * The simulated battery's level (0..1000), the sysctl value drivers.battery.level.
	 */
	int getBatteryLevel()
	{
		// The long sysctl value is cast to int, keeping only its low 32 bits.
		return (int)Sysctl.getLong("drivers.battery.level");
	}

	/**
	 * Charging (-2) while the simulated charger (sysctl drivers.charger.ac_status) is connected,
	 * discharging (-1) otherwise: the codes BatteryMonitor.handleBatteryEvent takes.
	 */
	int getBatteryState()
	{
		// Only an ac_status of exactly 1 counts as connected; any other value, including 0,
		// reports discharging.
		return (Sysctl.getLong("drivers.charger.ac_status") == 1) ? -2 : -1;
	}

	/**
	 * The simulator opens host sockets itself; it has no socket proxy.
	 */
	boolean useProxySockets()
	{
		return false;
	}

	void installFont(byte[] name, byte[] data, byte[] family, int size, int style)
	{
		SimScreen.installFont(name, data, family, size, style);
	}

	/**
	 * The names of the fonts the screen knows, one a line.
	 */
	String getFontNames()
	{
		return SimScreen.getFontNames();
	}

	////////////////////////////////
	// Lightmeter interface
	////////////////////////////////
	
	int getLightLevel() { return 0; }
	
    void enablePhotoDiode(boolean arg) {}
    void useLightMeter(boolean arg) {}
	
	void setContrast(int contrast)
	{
		// The value is stored as given, so callers keep it within getContrastMin..getContrastMax
		// themselves.
		mCurrentContrast = contrast;
	}
	void setTrackballVerticalSpeed(int v) {}
    void setTrackballHorizontalSpeed(int v) {}
	int getContrast()
	{
		return mCurrentContrast;
	}
	int getContrastMin()
	{
		return 0;
	}
	int getContrastMax()
	{
		return 31;
	}
	
	ATInterface mATInterface;
	/**
	 * Starting contrast, inside the 0..31 range reported by the min and max getters.
	 */
	private int mCurrentContrast = 5;
	private boolean mIsBacklightOn = false;
	private boolean mIsOffHook = false;
    /**
     * Assigned only by startClockThread.
     */
    private ClockThread mClockThread;
    /**
     * Base of the getDate clock in seconds; getDate adds the host seconds elapsed since
     * mDeltaSeconds, where a 0 in mDeltaSeconds means no reference point has been taken yet.
     */
    private int mBaseSeconds = 0;
    private int mDeltaSeconds = 0;
    private int mKeyboardBacklightState = 0;
    /**
     * Host seconds at construction, the zero point for getAbsoluteTime and therefore for sleep
     * deadlines.
     */
    private long mSystemBootTime;
    private boolean mIsRadioEnabled = true;
	private boolean mIsRadioDataEnabled = true;
	private boolean mIsRadioVoiceEnabled = true;
	/**
	 * The initial key repeat rate and delay lie inside the ranges their setters clamp to, 2..30
	 * and 1..4.
	 */
	private int mKeyRepeatRate = 2;
	private int mKeyRepeatDelay = 3;
	private int mWheelAcceleration = 2;
    private Phone mPhone;
    /**
     * Guards writes to the static mSleepInterrupted flag; the polling loop reads the volatile flag
     * without taking it.
     */
    private Object mSleepLock = new Object();
	
	/**
	 * Each call creates and starts a new ClockThread and replaces the stored reference to any
	 * earlier one.
	 */
	public void startClockThread()
	{
		mClockThread = new ClockThread();
		mClockThread.start();		
	}
	
	
	int getSystemTime() 
	{ 
		// Host milliseconds cast to int keep only the low 32 bits, so the value wraps about every
		// 49.7 days and can be negative.
		return (int)System.currentTimeMillis(); 
	} 

	int getAbsoluteTime() 
	{ 
		// Whole seconds since construction, e.g. 12 once 12 host seconds have passed;
		// enterSleepMode measures its deadlines with this value.
		return (int)(System.currentTimeMillis()/1000-mSystemBootTime);
	} 
	
	boolean isHingeOpen() 
	{ 
		// The hinge state is read from the AWT screen rather than kept here.
		return AWTScreen.getHingeState();
	} 
	int getHingeRotationCount() { return 0; }
	void setHingeRotationCount(int count) {}

	////////////////////////////////
	// Battery interface
	////////////////////////////////
	
    void installChargeParameter(String handle, int storeSize, boolean writeProtect) {}
    int serviceChargeFault(boolean isRTC, boolean doRestore, byte[] restoreData) { return 0; }

	
	////////////////////////////////
	// Misc interface
	////////////////////////////////
	boolean isSIMPresent() { return true; }
	/**
	 * alwaysOnMode is not recorded; only the enabled flag is stored.
	 */
	void enableRadio(boolean enable, boolean alwaysOnMode)
	{
		mIsRadioEnabled = enable;
	}
	boolean isRadioEnabled() { return mIsRadioEnabled; }
	boolean isRadioBroken() { return false; }
	void setEnableRadioVoice(boolean enable) {mIsRadioVoiceEnabled = enable;}
	boolean isRadioVoiceEnabled() { return mIsRadioVoiceEnabled; }

	void notifyRadioAttach(boolean unused) {/* ignore */}
			
	/**
	 * Clamps cps to 2..30 before storing; e.g. 50 becomes 30, 0 becomes 2 and 12 stays 12.
	 */
	void setKeyRepeatRate(int cps) { 
		if (cps < 2) cps = 2;
		else if (cps > 30) cps = 30;
		mKeyRepeatRate = cps;
	}
	
	int getKeyRepeatRate() {
		return mKeyRepeatRate;
	}
	
	/**
	 * Clamps the value to 1..4 before storing; e.g. 0 becomes 1, 7 becomes 4 and 3 stays 3.
	 */
	void setKeyRepeatDelay(int halfSecond) { 
		if (halfSecond < 1) halfSecond = 1;
		else if (halfSecond > 4) halfSecond = 4;
		mKeyRepeatDelay = halfSecond;		
	}
	
	int getKeyRepeatDelay() {
		return mKeyRepeatDelay;
	}
	
	/**
	 * Stored without clamping, unlike the key repeat settings.
	 */
	void setWheelAcceleration(int seconds) {
		mWheelAcceleration = seconds; 
	}
	
	int getWheelAcceleration() {
		return mWheelAcceleration;
	}
	
    void cancelModemPassthroughMode() {}

	void enableRestartOnX(boolean enable) {}
	
	/**
	 * Succeeds only for minRetries 3, constructing a fresh ATInterface on every call; any other
	 * value throws a plain Exception. getPhoneInterface probes with 3.
	 */
	public ATInterface getATInterface(int minRetries) throws Exception
	{
		if (minRetries == 3)
		{
			return new ATInterface(minRetries);
		}
		throw new Exception();
	}		
    /**
     * Fixed sizes: 4 MiB of flash and 16 MiB of RAM.
     */
    int getFlashSize() { return 1024*1024*4; }
    int getRAMSize() { return 1024*1024*16; }
	String getRadioResetReason() { return ""; }
	void debugEnableTracing(String command, boolean requiresRadio) {}
	int ping(String hostname) { return 0; }
	void traceroute(String hostname) {}
	void hackResetRadio() {};
    void notifyCrossedLacBoundary() {}
    void notifyGprsMacError() {}

	public int loadFile(int resid, byte[] buffer)
	{
		// Resources are files named by the decimal resource id under flash_files in the working
		// directory; e.g. resid 42 maps to flash_files/42 with the host separator.
		String filename = getFlashFilesPlace() + Integer.toString(resid);
		try
		{
			File f = new File(filename);
			// The size check keeps the cast to int below lossless.
			if (f.length() > Integer.MAX_VALUE) {
				throw new RuntimeException("File " + filename + " is too big.");
			}
			int filesize = (int)f.length();
			// The caller must size the buffer to exactly the file length, as findFile reports it;
			// a mismatch goes through the catch below and returns 0.
			if (buffer.length != filesize) throw new RuntimeException("buffer is the wrong size.");
			DataInputStream file_in = new DataInputStream(new FileInputStream(f));  
			// readFully fills the whole buffer or throws EOFException, so reaching the return
			// means every byte was read.
			file_in.readFully(buffer);
			file_in.close();
    		return filesize;
		}
		catch(Throwable e)
		{
			// Catching Throwable turns every failure, including a missing file or a null buffer,
			// into a logged message and a return of 0.
			DEBUG.p("Simulator: Failed to load '" + filename + "'");
			e.printStackTrace();
			return 0;
		}
	}
	public int loadFile(int resid, char[] buffer) {
		throw new RuntimeException("Implement me!");
	}
	public int loadFile(int resid, int[] buffer) {
		throw new RuntimeException("Implement me!");
	}
	
	public int findFile(int resid)
	{
		// Reports the resource file's byte length; File.length returns 0 for a missing file, so 0
		// means missing or empty, and that case is not logged.
		String filename = getFlashFilesPlace() + Integer.toString(resid);
		try
		{
			File f = new File(filename);
			if (f.length() > Integer.MAX_VALUE) {
				throw new RuntimeException("File " + filename + " is too big.");
			}
    		return (int)f.length();
		}
		catch(Throwable e)
		{
			DEBUG.p("Simulator: Failed to find '" + filename + "'");
			e.printStackTrace();
			return 0;
		}
	}
	
	void takeScreenShot(byte[] filename, int depth, int flags)
	{
		 // The filename bytes are decoded with the platform default charset; depth and flags are
		 // not passed on.
		 SimScreen.screenCapture(new String(filename));
	}
	
	public void objStats(int i){
		System.err.println("sorry -- no obj-stats on the simulator\n");
	}
	public void heapInfo(){
		System.err.println("sorry -- no heap-info on the simulator\n");
	}
	/**
	 * Relative to the working directory and ending in a separator, so a resource id can be
	 * appended directly.
	 */
	private String getFlashFilesPlace()
	{
		return "flash_files" + File.separator;
	}

	void useReducedScreenDepth(boolean shouldUseLow) {
		SimPen.setLowBitMode(shouldUseLow);
	}
	
	boolean isInReducedScreenDepth() {
		return SimPen.isInLowBitMode();
	}
	
	
	/**
	 * Simulator specific:
	 * Sets the puppet, if any, that mirrors the simulator's
	 * hardware state.
	 */
	public static void setPuppet(HardwarePuppet puppet)
	{
		// Static, so one puppet serves every instance; passing null detaches it and the forwarding
		// calls become no-ops.
		sPuppet = puppet;
	}
	
	/**
	 * Passes frequency on as the puppet's vibrate argument; nothing happens without a puppet.
	 */
	public static void tellPuppetToVibrate(int frequency)
	{
		if (sPuppet != null)
		{
			sPuppet.vibrate(frequency);
		}
	}
	
	public void notifySlotAllocationError() {}

	/**
	 * Returns the attribute text for one capability name under the current device type; e.g.
	 * back_button on type 0 gives present=true, and an unknown name gives null.
	 */
	public String getCapability(String capability)
	{
		// Each device type's profile is parsed on first use and cached, and later calls for that
		// type reuse the table; a device type outside 0..12 throws here, before the try.
		if (CAPABILITIES[sDeviceType] == null)
		{
			CAPABILITIES[sDeviceType] = parseCapabilityList(CAPABILITY_STRINGS[sDeviceType]);
		}
		try
		{		
			// A null capability makes Hashtable.get throw NullPointerException, which is logged
			// and answered with null like a missing name.
			return (String)CAPABILITIES[sDeviceType].get(capability);
		}
		catch (Throwable t)
		{
			System.err.println("Caught exception - " + t);
			return null;
		}
	}

	/**
	 * Splits the profile on newlines and maps the text before each line's first colon to the rest;
	 * e.g. the line bluetooth:present=true stores key bluetooth with value present=true. Every
	 * line needs a colon, because indexOf returns -1 otherwise and substring(0, -1) throws, and a
	 * repeated name keeps its last value.
	 */
	private static final Hashtable parseCapabilityList(String capabilityList)
	{
		StringTokenizer st = new StringTokenizer(capabilityList, "\n");
		// countTokens only sets the initial capacity; it consumes no tokens, so the loop still
		// sees every line.
		Hashtable table = new Hashtable(st.countTokens());
		while(st.hasMoreTokens())
		{
			String tok = st.nextToken();
			int idx = tok.indexOf(':');
			table.put(tok.substring(0, idx), (tok.substring(idx + 1)));
		}
		return table;
	}

	/**
	 * Changes the profile for every instance at once; because the constructor also assigns
	 * sDeviceType, a call before construction is overwritten by the preference.
	 */
	public static final void setDeviceType(int type)
	{
		sDeviceType = type;
	}
	
	public void setPingTimeout(int ms){};
	/**
	 * One cached table per device type, in the same order and length as CAPABILITY_STRINGS;
	 * entries stay null until first requested.
	 */
	private static final Hashtable[] CAPABILITIES = new Hashtable[13];
	
	/**
	 * Null until setPuppet is called; each puppet-forwarding method checks it first.
	 */
	private static HardwarePuppet sPuppet;
	
	/**
	 * Type 3 selects CAPABILITIES_M2 until a constructor or setDeviceType changes it.
	 */
	private static int sDeviceType = 3;
	/**
	 * Static and volatile so the sleep loop sees a wakeupFromSleep from another thread on its next
	 * poll, whichever instance it came through.
	 */
	private static volatile boolean mSleepInterrupted;

	/**
	 * Each profile is newline-separated lines of name:attributes, the attributes being key=value
	 * pairs joined by semicolons; getCapability returns the text after the colon without splitting
	 * it further. This one uses the GRAY4 color space with a back button and wheel navigation.
	 */
	private static final String CAPABILITIES_HIPTOP =
		"screen:color_space=GRAY4;width=240;height=160;readable_with_backlight_off=true;requires_refresh=false;phys_width=55440;phys_height=36960\n" +
		"cancel_button:present=false\n" +
		"back_button:present=true\n" +
		"done_button:present=false\n" +
		"send_button:present=false\n" +
		"end_button:present=false\n" +
		"volume_buttons:present=false\n" +
		"speaker:type=hiptop\n" +
		"speaker_phone:present=false\n" +
		"external_microphone:present=false\n" +
		"keyboard:has_dial_pad_overlay=false;has_tab_key=false;del_is_orange=true;power_is_green=true;has_sym_key=false\n" +
		"shoulder_buttons:present=false\n" +
		"power_button:external=false\n" +
		"camera:present=true;capture_format=notjpeg;removable=true;can_flip=true;has_flash=false;has_led_flash=false;can_detect_fluorescent_hz=false;has_low_light_mode=false;can_sharpen=true\n" +
		"nav_devices:has_wheel=true;has_track_ball=false;has_dpad=true\n" +
		"bluetooth:present=false\n" +
		"sd_card:present=false\n" +
		"bluetooth_audio:present=false\n" +
		"remove_sim_while_running:present=true\n" +
		"removable_battery:present=false\n" +
		"light_meter:present=false\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=false\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=false\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=false\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true"
	;
	
	/**
	 * Identical to CAPABILITIES_HIPTOP except for the RGB16_BGR color space and light_meter
	 * present=true.
	 */
	private static final String CAPABILITIES_COLOR_HIPTOP =
		"screen:color_space=RGB16_BGR;width=240;height=160;readable_with_backlight_off=true;requires_refresh=false;phys_width=55440;phys_height=36960\n" +
		"cancel_button:present=false\n" +
		"back_button:present=true\n" +
		"done_button:present=false\n" +
		"send_button:present=false\n" +
		"end_button:present=false\n" +
		"volume_buttons:present=false\n" +
		"speaker:type=hiptop\n" +
		"speaker_phone:present=false\n" +
		"external_microphone:present=false\n" +
		"keyboard:has_dial_pad_overlay=false;has_tab_key=false;del_is_orange=true;power_is_green=true;has_sym_key=false\n" +
		"shoulder_buttons:present=false\n" +
		"power_button:external=false\n" +
		"camera:present=true;capture_format=notjpeg;removable=true;can_flip=true;has_flash=false;has_led_flash=false;can_detect_fluorescent_hz=false;has_low_light_mode=false;can_sharpen=true\n" +
		"nav_devices:has_wheel=true;has_track_ball=false;has_dpad=true\n" +
		"bluetooth:present=false\n" +
		"sd_card:present=false\n" +
		"bluetooth_audio:present=false\n" +
		"remove_sim_while_running:present=true\n" +
		"removable_battery:present=false\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=false\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=false\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=false\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true"
	;
	
	/**
	 * Adds cancel, done, send, end and volume buttons, a speakerphone and a JPEG camera with
	 * flash, keeps the wheel and has no back button.
	 */
	private static final String CAPABILITIES_M1 =
		"screen:color_space=RGB16_BGR;width=240;height=160;readable_with_backlight_off=true;requires_refresh=false;phys_width=55440;phys_height=36960\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=m1\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=true;can_detect_fluorescent_hz=false;has_low_light_mode=true;can_sharpen=true\n" +
		"nav_devices:has_wheel=true;has_track_ball=false;has_dpad=true\n" +
		"bluetooth:present=false\n" +
		"sd_card:present=false\n" +
		"bluetooth_audio:present=false\n" +
		"remove_sim_while_running:present=true\n" +
		"removable_battery:present=false\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=false\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=false\n" +
		"dpad_led:present=true\n" +
		"trackball_led:present=false\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true"
	;
	
	/**
	 * The only profile with display_mechanism slides and requires_refresh=true, pairing a 320x240
	 * screen with a track ball instead of a wheel.
	 */
	private static final String CAPABILITIES_ZANTE = 
		"screen:color_space=RGB16_BGR;width=320;height=240;readable_with_backlight_off=false;requires_refresh=true;phys_width=48960;phys_height=36720\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=zante\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;capture_format=jpeg;removable=false;can_flip=false;has_flash=false;has_led_flash=true;can_detect_fluorescent_hz=false;has_low_light_mode=true;can_sharpen=false\n" +
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" +
		"bluetooth:present=true\n" +
		"sd_card:present=true\n" +
		"bluetooth_audio:present=true\n" +
		"remove_sim_while_running:present=true\n" +
		"removable_battery:present=true\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=slides\n" +
		"hot_swappable_media:present=false\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=false\n" +
		"dpad_led:present=true\n" +
		"trackball_led:present=false\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true";
	
	/**
	 * Same as CAPABILITIES_M1 except for the 220x176 screen line and its phys_width and
	 * phys_height values.
	 */
	private static final String CAPABILITIES_M1_220x176 =
		"screen:color_space=RGB16_BGR;width=220;height=176;readable_with_backlight_off=true;requires_refresh=false;phys_width=1;phys_height=1\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=m1\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=true;can_detect_fluorescent_hz=false;has_low_light_mode=true;can_sharpen=true\n" +
		"nav_devices:has_wheel=true;has_track_ball=false;has_dpad=true\n" +
		"bluetooth:present=false\n" +
		"sd_card:present=false\n" +
		"bluetooth_audio:present=false\n" +
		"remove_sim_while_running:present=true\n" +
		"removable_battery:present=false\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=false\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=false\n" +
		"dpad_led:present=true\n" +
		"trackball_led:present=false\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true";

	/**
	 * Uses a track ball instead of a wheel and lists bluetooth, an SD card, a removable battery
	 * and hot-swappable media; the M2 variants below differ from it mainly in the screen line.
	 */
	private static final String CAPABILITIES_M2 =
		"screen:color_space=RGB16_BGR;width=240;height=160;readable_with_backlight_off=true;requires_refresh=false;phys_width=55440;phys_height=36960\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=m2\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;" + 
		"capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=false;can_detect_fluorescent_hz=false;" + 
		"has_low_light_mode=true;can_sharpen=true\n" +
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" +
		"bluetooth:present=true\n" +
		"sd_card:present=true\n" +
		"bluetooth_audio:present=true\n" +
		"remove_sim_while_running:present=false\n" +
		"removable_battery:present=true\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=true\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=true\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=true\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true";
	
	/**
	 * The only profile whose camera is present=false, with its remaining camera attributes still
	 * listed, and the only one without a stereo headset.
	 */
	private static final String CAPABILITIES_STYLE =
		"screen:color_space=RGB16_BGR;width=240;height=160;readable_with_backlight_off=true;requires_refresh=false;phys_width=50400;phys_height=33600\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=style\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=false;" + 
		"capture_format=jpeg;removable=false;can_flip=false;has_flash=false;has_led_flash=false;can_detect_fluorescent_hz=false;" + 
		"has_low_light_mode=false;can_sharpen=true\n" +
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" +
		"bluetooth:present=false\n" +
		"sd_card:present=false\n" +
		"bluetooth_audio:present=false\n" +
		"remove_sim_while_running:present=false\n" +
		"removable_battery:present=true\n" +
		"light_meter:present=false\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=false\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=true\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=true\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=false";
	
	/**
	 * Differs from CAPABILITIES_M2 in its 320x240 screen line, has_led_flash=true and
	 * remove_sim_while_running present=true.
	 */
	private static final String CAPABILITIES_M2_320x240 =
		"screen:color_space=RGB16_BGR;width=320;height=240;readable_with_backlight_off=true;requires_refresh=false;phys_width=1;phys_height=1\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=m2\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;" + 
		"capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=true;can_detect_fluorescent_hz=false;" + 
		"has_low_light_mode=true;can_sharpen=true\n" +
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" +
		"bluetooth:present=true\n" +
		"sd_card:present=true\n" +
		"bluetooth_audio:present=true\n" +
		"remove_sim_while_running:present=true\n" +
		"removable_battery:present=true\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=true\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=true\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=true\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true";
	
	/**
	 * Same as CAPABILITIES_M2 apart from the 400x240 screen line.
	 */
	private static final String CAPABILITIES_M2_400x240 =
		"screen:color_space=RGB16_BGR;width=400;height=240;readable_with_backlight_off=true;requires_refresh=false;phys_width=1;phys_height=1\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=m2\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;" + 
		"capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=false;can_detect_fluorescent_hz=false;" + 
		"has_low_light_mode=true;can_sharpen=true\n" +
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" +
		"bluetooth:present=true\n" +
		"sd_card:present=true\n" +
		"bluetooth_audio:present=true\n" +
		"remove_sim_while_running:present=false\n" +
		"removable_battery:present=true\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=true\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=true\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=true\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true";
	
	/**
	 * Same as CAPABILITIES_M2 apart from the 240x480 screen line.
	 */
	private static final String CAPABILITIES_M2_240x480 =
		"screen:color_space=RGB16_BGR;width=240;height=480;readable_with_backlight_off=true;requires_refresh=false;phys_width=1;phys_height=1\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=m2\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;" + 
		"capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=false;can_detect_fluorescent_hz=false;" + 
		"has_low_light_mode=true;can_sharpen=true\n" +
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" +
		"bluetooth:present=true\n" +
		"sd_card:present=true\n" +
		"bluetooth_audio:present=true\n" +
		"remove_sim_while_running:present=false\n" +
		"removable_battery:present=true\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=true\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=true\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=true\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true";


	/**
	 * Same as CAPABILITIES_M2_400x240 except readable_with_backlight_off=false, its phys_width and
	 * phys_height, and speaker type m2hd.
	 */
	private static final String CAPABILITIES_M2HD =
		"screen:color_space=RGB16_BGR;width=400;height=240;readable_with_backlight_off=false;requires_refresh=false;phys_width=56400;phys_height=33840\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=m2hd\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;" + 
		"capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=false;can_detect_fluorescent_hz=false;" + 
		"has_low_light_mode=true;can_sharpen=true\n" +
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" +
		"bluetooth:present=true\n" +
		"sd_card:present=true\n" +
		"bluetooth_audio:present=true\n" +
		"remove_sim_while_running:present=false\n" +
		"removable_battery:present=true\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=true\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=true\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=true\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true";

	/**
	 * Same as CAPABILITIES_M2HD except for its 320-pixel screen width.
	 */
	private static final String CAPABILITIES_M2HD_QVGA =
		"screen:color_space=RGB16_BGR;width=320;height=240;readable_with_backlight_off=false;requires_refresh=false;phys_width=56400;phys_height=33840\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=m2hd\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;" + 
		"capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=false;can_detect_fluorescent_hz=false;" + 
		"has_low_light_mode=true;can_sharpen=true\n" +
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" +
		"bluetooth:present=true\n" +
		"sd_card:present=true\n" +
		"bluetooth_audio:present=true\n" +
		"remove_sim_while_running:present=false\n" +
		"removable_battery:present=true\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=true\n" +
		"mood_lights:present=false\n" +
		"battery_cover_sensor:present=true\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=true\n" +
		"mono_headset:present=true\n" +
		"stereo_headset:present=true";

	/**
	 * Differs from CAPABILITIES_M2HD in its physical dimensions and speaker type, with fluorescent
	 * detection on, sharpening off, mood lights present and no mono headset.
	 */
	private static final String CAPABILITIES_SHURIKEN =
		"screen:color_space=RGB16_BGR;width=400;height=240;readable_with_backlight_off=false;requires_refresh=false;phys_width=65340;phys_height=39200\n" +
		"cancel_button:present=true\n" +
		"back_button:present=false\n" +
		"done_button:present=true\n" +
		"send_button:present=true\n" +
		"end_button:present=true\n" +
		"volume_buttons:present=true\n" +
		"speaker:type=shuriken\n" +
		"speaker_phone:present=true\n" +
		"external_microphone:present=true\n" +
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" +
		"shoulder_buttons:present=true\n" +
		"power_button:external=true\n" +
		"camera:present=true;" + 
		"capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=false;can_detect_fluorescent_hz=true;" + 
		"has_low_light_mode=true;can_sharpen=false\n" +
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" +
		"bluetooth:present=true\n" +
		"sd_card:present=true\n" +
		"bluetooth_audio:present=true\n" +
		"remove_sim_while_running:present=false\n" +
		"removable_battery:present=true\n" +
		"light_meter:present=true\n" +
		"display_mechanism:type=flips\n" +
		"hot_swappable_media:present=true\n" +
		"mood_lights:present=true\n" +
		"battery_cover_sensor:present=true\n" +
		"dpad_led:present=false\n" +
		"trackball_led:present=true\n" +
		"mono_headset:present=false\n" +
		"stereo_headset:present=true";

	
	/**
	 * Indexed by device type, so the order matters and differs from declaration order: e.g. index
	 * 3 is CAPABILITIES_M2 and index 4 is CAPABILITIES_ZANTE. Its 13 entries must stay matched
	 * with the 13 slots of CAPABILITIES.
	 */
	private static final String[] CAPABILITY_STRINGS = new String[]
      {	
		CAPABILITIES_HIPTOP,			
		CAPABILITIES_COLOR_HIPTOP,		
		CAPABILITIES_M1,				
		CAPABILITIES_M2,				
		CAPABILITIES_ZANTE,				
		CAPABILITIES_M1_220x176,		
		CAPABILITIES_STYLE, 			
		CAPABILITIES_M2_240x480,		
		CAPABILITIES_M2_320x240,		
		CAPABILITIES_M2_400x240,
		CAPABILITIES_M2HD,
		CAPABILITIES_M2HD_QVGA,
		CAPABILITIES_SHURIKEN,
      };
}
