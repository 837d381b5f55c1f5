/*
 * Implements the GSM phone service over an AT command channel: network registration, signal,
 * operator names, GPRS attach, data-roaming policy, SIM status and SIM file contents. Modem work
 * is serialized on ModemAsync, a listener on its own dispatcher thread that receives unsolicited
 * lines, timers, alarms and async AT completions as events. When the channel opens, SystemATDriver
 * clears state and posts EVENT_INIT_MODEM, which configures the modem, starts the radio poll and
 * checks SIM status. A status change starts SIMRecordLoader on another thread, which fills the SIM
 * fields and then posts EVENT_SIMRECORDS_LOADED to notify SIM-ready listeners. Operator names are
 * shared under mONSMonitor.
 */
package danger.system.phone;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.ComponentVersion;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.internal.TimeZone;
import danger.io.Service;
import danger.io.SystemUpgrade;
import danger.system.Authentication;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.Preferences;
import danger.system.RadioInterface;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.EventManager;
import danger.ui.WindowManager;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.NETDEBUG;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * State is written from the ModemAsync thread, the SIMRecordLoader thread and caller threads; most
 * fields are plain, so only the monitors named at each use give any ordering between them.
 */
public final class SystemPhone extends Phone
{

	//declares
	private static final int DEFAULT_INTERNAL_VOL = 5;
	/**
	 * Like the internal default just above, these are used by prefsChanged when a volume
	 * preference was never stored.
	 */
	private static final int DEFAULT_HEADSET_VOL = 5;
	private static final int DEFAULT_SPEAKERPHONE_VOL = 5;
	
	/**
	 * Upper bound setSpeakerVolume accepts for the internal, headset and speakerphone routes;
	 * setActiveSpeaker also sends it as the modem volume when Bluetooth is selected.
	 */
	private static final int MAX_VOLUME = 8; // only for in call
	/**
	 * Bluetooth gain goes to the telephone process rather than the modem, so it has its own, wider
	 * bound.
	 */
	private static final int MAX_BT_VOLUME = 15;
	/**
	 * Period of the radio status timer, converted to milliseconds where the Timer is built: 60
	 * gives 60000 ms.
	 */
	private static final int STATUS_POLL_INTERVAL_SECS = 60;
	
	/**
	 * Replaces the 60 s period after setPollFast(true); it only takes effect when
	 * EVENT_UPDATE_POLL_TIME rebuilds the timer.
	 */
	private static final int STATUS_POLL_INTERVAL_DEBUG_SHORT_MSECS = 
		1 * 1000; // used to get quicker updates on SignalStrength (for debug)

	/**
	 * Delay between retries of tryLoadSIMRecords while the modem reports the SIM not ready for IO.
	 */
	private static final int SIM_READY_POLL_MSECS = 1 * 1000;
	
	/**
	 * Minimum gap between two forbidden-network prompts; FPLMNHasPromptPeriodElapsed adds this
	 * many days to the stored time.
	 */
	private static final int FPLMN_PROMPT_PERIOD_DAYS = 7;
	
	// config.xml - invalid_apn_retry_secs option can override this
	// default to 8 hours between retries
	private static final int DEFAULT_INVALID_APN_RETRY_SECS = 8 * 60 * 60;

	/**
	 * Preference keys for the three stored volumes; the Bluetooth volume has no key and is not
	 * persisted.
	 */
	private static final String SETTING_HEADSET_VOL = "headset-volume";
	private static final String SETTING_INTERNAL_VOL = "internal-volume";
	private static final String SETTING_SPEAKERPHONE_VOL = "speakerphone-volume";

	/**
	 * Settings keys used only when the SIM has no record for the number, so a user-set value is
	 * kept on the device instead.
	 */
	private static final String SETTING_VOICE_MAIL_NUMBER = "SystemPhone-VMNumber";
	private static final String SETTING_MSISDN = "SystemPhone-MSISDN";

	// SystemPhone settings-database usage
	private static final String SETTING_SDB_NAME = "SystemPhone";
	/**
	 * Key in the SystemPhone SettingsDB holding when the forbidden-network prompt was last shown,
	 * in the form Date.getDangerTimeGMT returns.
	 */
	private static final String SETTINGS_DB_LAST_FPLMN_PROMPT_TIME = 
		"LastFPLMNPromptTime";

	// "what" value of IPC messages carrying raw AT commands for the modem
	private static final int WHAT_IPC_MODEM = 10;

	// "what" field to distinguish polling timers.
	// assign unique consts for each polling timer
	private static final int TCPOLL_RADIO_STATUS = 1;
	/**
	 * TimerContext type for the SIM readiness retry timer; the radio poll uses
	 * TCPOLL_RADIO_STATUS, and the EVENT_TIMER handler switches on this value.
	 */
	private static final int TC_TRY_LOAD_SIMRECORDS = 2;

	// Internal representation of CSP: 9 service groups
	// plus 2 value-added groups.
	private static final int CSP_IR_Index_ValueAdded0 = 9;
	/**
	 * Slots in mCSPFeatures: indexes 0 to 8 hold service groups 1 to 9, index 9 group code 0xC0
	 * and index 10 group code 0xC2, as loadCSP assigns them.
	 */
	private static final int CSP_IR_Index_ValueAdded1 = 10;
	private static final int CSP_IR_Size = 11;
	
	//events for async results
    private static final int EVENT_INIT_MODEM = 0;
    /**
     * Event types handled in the same switch as platform EventType values in
     * ModemAsync.receiveEvent; a duplicate value would be a duplicate case label and would not
     * compile.
     */
    private static final int EVENT_SEND_COMMAND = 1;
    private static final int EVENT_ASYNC_SIMCOMMAND_DONE = 2;
    private static final int EVENT_UPDATE_POLL_TIME = 4;
    private static final int EVENT_UNSOLICITED_RESPONSE = 5;
    private static final int EVENT_TRY_READ_SIMRECORDS = 6;
    private static final int EVENT_GET_SIMSTATUS = 8;
    private static final int EVENT_SIMRECORDS_LOADED = 9;
    private static final int EVENT_GET_SIMID = 10;
    private static final int EVENT_WRITE_SIMEFTRANSPARENT = 11;
    private static final int EVENT_ALARM_EVENT = 12;
    private static final int EVENT_WRITE_SIMEFRECORD = 13;
    private static final int EVENT_INIT_CURRENT_OPERATOR = 14;
    private static final int EVENT_SELECT_FORBIDDEN_OP_DONE = 15;
    private static final int EVENT_NETWORK_PERSONALIZATION_DONE = 16;
    private static final int EVENT_STOP_POLL_TIMER = 17;
    private static final int EVENT_POLL_MANUAL = 18;
    private static final int EVENT_ON_ENFORA_SIM_REMOVED = 19;
    private static final int EVENT_UNLOCK_PIN2 = 20;
    private static final int EVENT_FDN_ACTIVE_TOGGLED = 21;
    
    // alarm data values
    private static final int DATA_ALARM_INVALID_APN_RETRY = 1;

    //GPRS cause values
    static final int CAUSE_LLC_OR_SNDCP_ERROR = 25;
    /**
     * Cause codes handlePDPContextActivationError maps to actions; the driver turns +CME error
     * lines into these through cmeErrorToGprsCause.
     */
    static final int CAUSE_INSUFFICIENT_RESOURCES = 26;
    static final int CAUSE_MISSING_OR_UNKNOWN_APN = 27;
    static final int CAUSE_UNKNOWN_PDP_ADDRESS_OR_TYPE = 28;
    static final int CAUSE_USER_AUTHENTICATION_FAILED = 29;
    static final int CAUSE_ACTIVATION_REJECTED_BY_GGSN = 30;
    static final int CAUSE_ACTIVATION_REJECTED_UNSPECIFIED = 31;
    static final int CAUSE_SERVICE_OPTION_NOT_SUPPORTED = 32;
    static final int CAUSE_REQUESTED_SERVICE_OPTION_NOT_SUBSCRIBED = 33;
    static final int CAUSE_SERVICE_OPTION_TEMPORARILY_OUT_OF_ORDER = 34;
    static final int CAUSE_NSAPI_ALREADY_USED = 35;
    static final int CAUSE_REGULAR_PDP_CONTEXT_DEACTIVATION = 36;
    static final int CAUSE_QOS_NOT_ACCEPTED = 37;
    static final int CAUSE_NETWORK_FAILURE = 38;
    static final int CAUSE_REACTIVATION_REQUESTED = 39;
    static final int CAUSE_PROTOCOL_ERRORS = 95;
	
	//structs
	//init in constructor
    private final Vector mUnsolicitedListeners;
    /**
     * Each listener list is also the monitor guarding its own add, remove and broadcast, so
     * registration and firing never interleave.
     */
    private final Vector mSIMReadyEvents;
    private final Vector mSysAT_OnChannelAvailable_Listeners;
    private final Vector mSysAT_OnChannelClose_Listeners;
    private final Vector mNetworkRegistrationEvents;
    
	/**
	 * Command wrapper around the SystemATDriver channel; mSR reads and writes SIM files through
	 * it.
	 */
	private final ATCommandDriver mAT;
	private final SIMRecords mSR;
	//
	private ModemAsync mModemAsync;
	/**
	 * Dispatcher thread that runs ModemAsync; both initCurrentOperator methods compare the current
	 * thread against it to warn about misuse.
	 */
	private Thread mThread;
	//
	private Timer mPollRadioStatusTimer;
	/**
	 * Chooses the short debug poll period the next time the poll timer is built.
	 */
	private boolean mPollFrequently;
	/**
	 * Retry timer for tryLoadSIMRecords, built on first need and restarted on each retry.
	 */
	private Timer mSIMReadyTimer;
	/**
	 * Non-null only while a retry after an invalid APN is scheduled; activateInvalidAPNAlarm
	 * creates it and deactivateInvalidAPNAlarm clears it.
	 */
	private Alarm mInvalidAPNRetryAlarm;
	private final SettingsDB mSettingsDB;
	/**
	 * Table of per-network name overrides applied both to the live operator name and to scan
	 * results.
	 */
	private final ONSOverride mONSOverride;

	
	/**
	 * Guards the three operator name fields so readers see either the old or the new set; created
	 * in initFields before anything synchronizes on it.
	 */
	private Object mONSMonitor;

	/**
	 * Read lazily by getIMEI and kept across channel reopen, since clearState does not reset it.
	 */
	private String mIMEI;
	private String mIMEISV; // may be null
	/**
	 * Cached selection mode, updated from +COPS by updateONS and onCREGNotRegistered; the flag
	 * below records that manual mode was asked for through selectOperatorManual, so
	 * onCREGNotRegistered does not force automatic mode back.
	 */
	private boolean mOperatorSelectionAutomatic;
	private boolean mUserSpecifiedManualMode;
	
	//
    ComponentVersion mComponentVersion;
    /**
     * Currently routed speaker, one of the SPEAKER_ constants, or -1 until setActiveSpeaker is
     * first called.
     */
    private int mActiveSpeaker;
    private int mHeadsetVol;
    private int mInternalVol;
    private int mSpeakerphoneVol;
    private int mBluetoothVol;
    private String mSerialIFBaud; //baudrate
    /**
     * Current operator names and MCCMNC; null while not registered. Read and write them under
     * mONSMonitor.
     */
    private String mOperatorAlphaLong;
    private String mOperatorAlphaShort;
    private String mOperatorNumeric;
    /**
     * Location area code and cell id as hex strings from +CREG, null when the response carried
     * none.
     */
    private String mLAC;
    private String mCID;
    
    // Used to know if we should send SysAT_OnChannelAvailable again
    private boolean mSysATHasInited;
    
	/**
	 * Nesting depth of muteMicrophone calls; the modem is only unmuted when the count falls from 1
	 * to 0.
	 */
	private int mMuteCount;
	/**
	 * Last +CREG status, possibly rewritten to roaming by simulated roaming or to unregistered
	 * when no SIM is present.
	 */
	private int mRegistrationStatus;
	/**
	 * Signal quality from +CSQ or %CSQ: 0 to 31, 99 when the radio reports unknown, -1 before the
	 * first reading.
	 */
	private int mRSSI; // ASU
	private int mBER;
	/**
	 * SIM status as returned by getSIMStatus: 26 not inserted, 1 ready, 0 not ready, 20 busy.
	 */
	private int mCachedStatus;
    private boolean mIsPINEnabled;
    private boolean mGprsAttached;
    /**
     * Set by handleInvalidAPNorNetworkAuthorization; while true, checkDataRoamingState leaves data
     * disabled and getDataStatus reports DATA_STATUS_INVALID_APN.
     */
    private boolean mInvalidAPN; 
    private boolean mOffHook;
    private boolean mRinging;
    /**
     * Result of isHomePLMN at the last registration change; forced false whenever not registered.
     */
    private boolean mInHomePLMN;
    /**
     * Debug switch: home registrations are reported as roaming and isHomePLMN returns false.
     */
    private boolean mSimulateRoaming;
    /**
     * Limits the forbidden-network prompt to once per loss of registration; cleared on every
     * successful registration.
     */
    private boolean mHasShownFPLMNPrompt;    
    // Invalid APN dialog is shown once per APN change
    private boolean mHasShownInvalidAPNDialog;
    
    // Flag to ignore the next CREG=0 event for FPLMN detection
    private boolean mIgnoreNextCREG0ForFPLMN;
    /**
     * Last location update reject cause and the MCCMNC that sent it, from $LUPREJ;
     * shouldDisplayNoService reads both.
     */
    private int mLUPRejectCause;
    private String mLUPRejectMCCMNC;

	private boolean mPTTCallActive; //Push to talk
	private boolean mVMCallActive; // voice mail

	private String mIMSI;
	/**
	 * Loading progress: started keeps a second loader from starting, EONS-ended lets checkEONS use
	 * mPNNs and mOPLs, and ended marks that all SIM fields have been read or that there is no SIM.
	 */
	private boolean mSIMRecordsLoadingStarted;
	private boolean mSIMRecordsEONSLoadingEnded;
	private boolean mSIMRecordsLoadingEnded;
	/**
	 * Eleven bytes of CSP feature bits laid out as loadCSP fills them; a service id picks a byte
	 * with its upper bits and a bit with its low three.
	 */
	private byte[] mCSPFeatures; // null if CSP ef unknown, all-0xff if no data
	/**
	 * Computed by updateFDNActive from the service table and the ADN file's invalidated state.
	 */
	private boolean mFDNActive;

	private String mICCID;
	private String mGID1;
	private String mGID2;
	
	// EONS
	private Vector mPNNs; // PNNRecord elements or null
	/**
	 * Parallel to mPNNs: OPL records map an MCCMNC and LAC range to a 1-based index into mPNNs.
	 */
	private Vector mOPLs; // OPLRecord elements or null
	
	/**
	 * ADN-format records read from the SIM; null means no record was read, and the matching
	 * Settings value is used instead.
	 */
	private GSMADNRecord mVMPhoneNumber; //voice mail number	
	private GSMADNRecord mPhoneNumber; // MSISDN	

	
	/**
	 * Name read by loadSPN; when present and registered home, updateONS shows it in place of the
	 * network-supplied name.
	 */
	private String mOpName; // CPHS

    private String mSPN;

	/**
	 * Raw bytes of the call forward and message waiting files; the low nibble of byte 0 is 0xA
	 * when the flag is set and 0x5 when clear.
	 */
	private byte[] mCallForwardFlags;
    
	private byte[] mMessageWaitingFlags;
    /**
     * Service table; each service takes two bits, bit 0 allocated and bit 1 activated, read
     * through getSSTBits.
     */
    private byte[] mSST;

	private String mStandbyTextLine;
	
	
	//events

	// ModemAsync runs on its own dispatcher thread
	private final void createModemAsync()
	{
		// The dispatcher's default listener is ModemAsync, so every event sent to it runs on this
		// one thread in order, serializing the modem access done from receiveEvent.
		final Dispatcher d = new Dispatcher();
		mModemAsync = new ModemAsync(this, d);
		d.setDefaultListener(mModemAsync); 
		mThread = new Thread(d, "SystemPhone");
		mThread.start();
	}
	
	/**
	 * Reloads the three stored volumes with 5 for any never saved; the modem is not told, so new
	 * values apply from the next speaker selection, volume set or unmute.
	 */
	public final void prefsChanged()
	{
		mInternalVol = Preferences.getIntValue(SETTING_INTERNAL_VOL, DEFAULT_INTERNAL_VOL);
		mHeadsetVol = Preferences.getIntValue(SETTING_HEADSET_VOL, DEFAULT_HEADSET_VOL);
		mSpeakerphoneVol = Preferences.getIntValue(SETTING_SPEAKERPHONE_VOL, DEFAULT_SPEAKERPHONE_VOL);
	}
	
	/**
	 * An unsolicited line is sent to l with event type type whenever the line starts with
	 * startsWith; several records may match the same line.
	 */
	public final void registerForUnsolicited(String startsWith, Listener l, int type)
	{
		synchronized(mUnsolicitedListeners)
			{ mUnsolicitedListeners.addElement(new ULRecord(startsWith, l, type)); }
	}
	
	public final void unregisterForUnsolicited(Listener l)
	{
		int i, sz;
		
		synchronized(mUnsolicitedListeners)
		{
			// Iterates over a clone because removeElement shifts the live vector; every record for
			// l is removed, unlike the other unregister methods, which stop at the first match.
			final Vector v = (Vector)mUnsolicitedListeners.clone();
			
			sz = v.size();
			for (i=0; i<sz; ++i)
				{ if (((ULRecord)v.elementAt(i)).l == l) { mUnsolicitedListeners.removeElement(v.elementAt(i)); } }
		}
	}
	
	public final void registerForSIMReady(Listener l, int type)
	{
		synchronized(mSIMReadyEvents)
		{
			// Adding and checking the flag under the lock EVENT_SIMRECORDS_LOADED holds while
			// setting it means a listener is either in that handler's snapshot or fired here,
			// exactly once.
			mSIMReadyEvents.addElement(new Event(l, type));
			if (mSIMRecordsLoadingEnded) { l.sendEvent(type); }
		}
	}
	
	public final void unregisterForSIMReady(Listener l)
	{
		int i, sz;
		
		synchronized(mSIMReadyEvents)
		{
			// Removes only the first registration for l; a listener registered twice stays
			// registered once.
			sz = mSIMReadyEvents.size();
			for (i=0; i<sz; ++i)
			{
				if (((Event)mSIMReadyEvents.elementAt(i)).target == l)
				{
					mSIMReadyEvents.removeElementAt(i);
					break;
				}
			}
		}
	}
	
	public final void registerForNetworkRegistrationChanged(Listener l, int type)
	{
		synchronized(mNetworkRegistrationEvents)
			{ mNetworkRegistrationEvents.addElement(new Event(l, type)); }
	}
	
	public final void unregisterForNetworkRegistrationChanged(Listener l)
	{
		int i, sz;
		
		synchronized(mNetworkRegistrationEvents)
		{
			sz = mNetworkRegistrationEvents.size();
			for (i=0; i<sz; ++i)
				if (((Event)mNetworkRegistrationEvents.elementAt(i)).target == l)
				{
					mNetworkRegistrationEvents.removeElementAt(i);
					break;
				}
		}
	}
	
	private final void broadcastNetworkRegistrationChanged()
	{
		int i, sz;
		
        synchronized(mNetworkRegistrationEvents)
        {
        	sz = mNetworkRegistrationEvents.size();
        	// Each stored Event is copied before sending so the registered template keeps its
        	// target and type for the next broadcast.
        	for (i=0; i<sz; ++i) { new Event((Event)mNetworkRegistrationEvents.elementAt(i)).sendToTarget(); }
        }		
    }

    /**
     * True once EVENT_SIMRECORDS_LOADED has run, which also happens when there is no SIM and
     * nothing was read.
     */
    public final boolean isSIMReady() { return mSIMRecordsLoadingEnded; }
    public final boolean isOffHookOrRinging() { return mOffHook || mRinging; }
    public final boolean isOffHook() { return mOffHook; }
    public final boolean isPTTCallActive() { return mPTTCallActive; }
    public final boolean isVMCallActive() { return mVMCallActive; }
    /**
     * Plain flags set by call-handling code elsewhere; this class only stores them.
     */
    public final void PTTCallActive(boolean active) { mPTTCallActive = active; }
    public final void setVMCallActive(boolean active) { mVMCallActive = active; }
    		
    public final Vector getPhoneBookData()
    {
		// Returns [alpha tag, number] pairs from EF_ADN then EF_SDN, skipping records where both
		// are empty; null when the SIM is not ready or neither file returned a record, empty when
		// records exist but all are blank.
		int i; // temp loop variable
		int location; // which phonebook EF to read
		int EFid;
		Vector records;
		int s;
		String[] retElement;
		GSMADNRecord record;
		Vector ret = null;
		
		if (!isSIMReady()) { return null; }
		for (location=0; location<2; ++location)
		{
			try
			{
				EFid = location == 0? 28474 : 
					28489; // EF_ADN or EF_SDN
				// A file that cannot be read throws ATDriverError, which the outer catch swallows
				// before moving on to the next file.
				records = mSR.readSIMEFRecordsAll(EFid);
				s = records.size();
				for (i=0; i<s; ++i)
				{
					final byte[] raw = (byte[])records.elementAt(i);
					// Created on the first raw record, so a null result means no records came back
					// at all.
					if (ret == null) { ret = new Vector(); }
					try {
						// Records GSMADNRecord cannot parse are dropped one at a time without
						// stopping the loop.
						record = new GSMADNRecord(raw);
						if (record.mAlphaTag.length() > 0 || 
							record.mDialingNumber.length() > 0) 
						{
							retElement = new String[2];
							retElement[0] = record.mAlphaTag;
							retElement[1] = record.mDialingNumber;
							ret.addElement(retElement);
						}
					}
					catch (Exception ex) {}
				}
			}
			catch (ATDriverError er) {} //ignore any error reading phonebook
		}
		return ret;
	}
    
	public final String getRadioVersion()
	{
		int i;
		
		//wait up to 10 seconds for the radio version to be read
		if (Hardware.isRadioEnabled())
		{
			// Blocks the caller for up to ten one-second sleeps while the driver has not yet saved
			// a version; an interrupted sleep still counts as a try. With the radio off it returns
			// the saved value, possibly null, at once.
			for (i=10; mAT.getSavedRadioVersion() == null && i > 0; --i)
			{
				try { Thread.sleep(1000L); }
				catch (InterruptedException ex) {}
			}
		}
		return mAT.getSavedRadioVersion();
	}

	public final boolean doesRadioSupportFeature(int feature) 
		{ return mAT.doesRadioSupportFeature(feature); }
	
	/**
	 * Always reports the TI command set.
	 */
	public final int getATCommandSet()
		{ return AT_COMMAND_SET_TI; }
	
	public final int getRadioBandSupport()
	{
		int ret;
		
		// Returns 0 when the driver fails to report the supported bands.
		ret = 0;
		try { ret = mAT.getSupportedRadioBands(); }
		catch (ATDriverError er) {}
		return ret;
	}
	
	public final void handlePDPContextActivationError(int gprsCauseValue)
	{
		// Missing APN and unsubscribed service are treated as a bad APN (error type 19), disabling
		// data until retry; authentication failure reports error type 20 and then falls into the
		// generic path. Network failure passes true, the other listed causes false; unlisted
		// causes, such as regular deactivation, are ignored.
		switch (gprsCauseValue)
		{
			case CAUSE_MISSING_OR_UNKNOWN_APN:
			case CAUSE_REQUESTED_SERVICE_OPTION_NOT_SUBSCRIBED:				
				handleInvalidAPNorNetworkAuthorization(19);
			return;
			
			case CAUSE_NETWORK_FAILURE:
				Service.handleNetworkActivationError(true);
			return;
			
			case CAUSE_USER_AUTHENTICATION_FAILED:
				handleInvalidAPNorNetworkAuthorization(20);
				// falls through
			case CAUSE_INSUFFICIENT_RESOURCES:
			case CAUSE_UNKNOWN_PDP_ADDRESS_OR_TYPE:
			case CAUSE_ACTIVATION_REJECTED_BY_GGSN:
			case CAUSE_ACTIVATION_REJECTED_UNSPECIFIED:
			case CAUSE_SERVICE_OPTION_NOT_SUPPORTED:
			case CAUSE_SERVICE_OPTION_TEMPORARILY_OUT_OF_ORDER:
			case CAUSE_NSAPI_ALREADY_USED:
			case CAUSE_QOS_NOT_ACCEPTED:
			case CAUSE_PROTOCOL_ERRORS:
				Service.handleNetworkActivationError(false);
			return;
		}
	}

    //Audio
    // speakers: 0 internal, 1 headset, 2 speakerphone, 3 bluetooth
    public final void setSpeakerVolume(int which, int vol)
	{
		// Bluetooth accepts 0 to 15, every other route 0 to 8, and anything outside is dropped
		// silently: 10 is accepted for SPEAKER_BLUETOOTH but ignored for SPEAKER_HEADSET.
		if (vol < 0 || vol > MAX_BT_VOLUME || (which != SPEAKER_BLUETOOTH && vol > MAX_VOLUME)) { return; }
		synchronized(this)
		{
			switch (which)
			{
				case SPEAKER_INTERNAL:
					mInternalVol = vol;
					Preferences.setIntValue(SETTING_INTERNAL_VOL, vol);
					break;
				case SPEAKER_HEADSET:
					mHeadsetVol = vol;
					Preferences.setIntValue(SETTING_HEADSET_VOL, vol);
					break;
				case SPEAKER_SPEAKERPHONE:
					mSpeakerphoneVol = vol;
					Preferences.setIntValue(SETTING_SPEAKERPHONE_VOL, vol);
					break;
				// Bluetooth gain goes to the telephone process as an hf_setgain IPC message, is
				// not saved in preferences, and returns before the active-speaker update below.
				case SPEAKER_BLUETOOTH:
					DEBUG.p("Adjusting Bluetooth volume to " + vol);
					mBluetoothVol = vol;
					IPCMessage message = new IPCMessage();
					message.addItem("action", "hf_setgain");
					message.addItem("gain", vol);
					Registrar.sendMessage("telephone", message, null);
					return;
				default:
					DEBUG.p("setSpeakerVolume: invalid speaker " + which);
					return;
			}
			// A stored volume reaches the modem only when its route is in use; otherwise it waits
			// for setActiveSpeaker or unmuteSpeaker.
			if (which == mActiveSpeaker) { setActiveSpeakerVolume(vol); }
		}
	}
              
    public final void setBTSpeakerVolume(int volume) { mBluetoothVol = volume; }
    public final int getSpeakerVolume(int which)
    {
        // An unknown speaker id is logged and reads as 0.
        synchronized(this)
        {
            switch (which)
            {
                case SPEAKER_INTERNAL:
                    return mInternalVol;
                case SPEAKER_HEADSET:
                    return mHeadsetVol;
                case SPEAKER_SPEAKERPHONE:
                    return mSpeakerphoneVol;
                case SPEAKER_BLUETOOTH:
                    return mBluetoothVol;
                default:
                    DEBUG.p("getSpeakerVolume: invalid speaker " + which);
                    return 0;
            }
        }
    }

	public final int getActiveSpeaker() { return mActiveSpeaker; }

	public final void muteMicrophone()
	{
		synchronized(this)
		{
			try {
				// Mutes are counted so nested callers can pair mute and unmute; only the first
				// touches the modem and turns sidetone off. If that modem call throws, the count
				// is not raised.
				if (mMuteCount == 0)
				{
					mAT.setMicrophoneMute(true);
					enableSidetone(false);
				}
				mMuteCount++;
			}
			catch (ATDriverError er) {}
		}
	}

	public final void unmuteMicrophone()
	{
		synchronized(this)
		{
			try {
				// Only the unmute that takes the count from 1 to 0 unmutes the modem; extra
				// unmutes at 0 change nothing.
				if (mMuteCount == 1)
				{
					mAT.setMicrophoneMute(false);
					enableSidetone(true);
				}
				if (mMuteCount > 0) { --mMuteCount; }
			}
			catch (ATDriverError er) {}
		}
	}
	
    public final void muteSpeaker()
    {
    	// Sets modem volume 0 on speaker 0 without touching the stored volumes, so unmuteSpeaker
    	// can restore them.
    	synchronized(this) { mAT.setSpeakerVolume(0,0); }
	}

    public final void unmuteSpeaker()
    {
        synchronized(this)
        {
            // Restores the saved volume of the active route; Bluetooth and the initial -1 leave
            // the modem untouched.
            switch (mActiveSpeaker)
            {
                case SPEAKER_INTERNAL:
                    setActiveSpeakerVolume(mInternalVol);
                    break;
                case SPEAKER_HEADSET:
                    setActiveSpeakerVolume(mHeadsetVol);
                    break;
                case SPEAKER_SPEAKERPHONE:
                    setActiveSpeakerVolume(mSpeakerphoneVol);
                    break;
                default:
                    break;
            }
        }
    }
	
    public final void enableSidetone(boolean enable)
    {
    	try {
    		// Enabling passes the active speaker id to setSidetoneVolume and disabling passes a
    		// fixed 2; modem errors are ignored.
    		if (enable) { mAT.setSidetoneVolume(mActiveSpeaker); }
    		else { mAT.setSidetoneVolume(2); }
    	}
    	catch (ATDriverError er) {}
    }
    
    
	//Network info
    /**
     * Returns the name to be displayed for the current operator.
     *
     * @return The alphabetic string to be displayed for the current operator,
     * or <code>null</code> if the radio is disabled.
     */
    public final String getOperatorAlpha()
    { 
        String ret;
        
        // With the radio off no name is reported even if stale fields remain; the read pairs with
        // the locked writes in updateONS and checkEONS.
        if (!Hardware.isRadioEnabled()) { return null; }
        synchronized(mONSMonitor) { ret = mOperatorAlphaLong; }
        return ret;
    }
    
    /**
     * Returns the short alphanumeric operator name.
     *
     * @return The current short operator name or
     * <code>null</code> if it could not be obtained.
     */

    public final String getOperatorAlphaShort()
    { 
        String ret;
        
        if (!Hardware.isRadioEnabled()) { return null; }
        synchronized(mONSMonitor) { ret = mOperatorAlphaShort; }
        return ret;
    }
    
    /**
     * Returns the numeric network code (MCCMNC).
     *
     * @return The current numeric operator code, or <code>null</code>
     * if it could not be obtained.
     *
     * @see getOperatorAlpha
     */

    public final String getOperatorNumeric()
    {
        String ret;
        
        if (!Hardware.isRadioEnabled()) { return null; }
        synchronized(mONSMonitor) { ret = mOperatorNumeric; }
        return ret;
    }
    
    /**
     * @return true if the operator is selected automatically.
     */
    
    public final boolean isOperatorSelectAutomatic()
    {
    	return mOperatorSelectionAutomatic;
    }
    
    /**
     * Switches to automatic operator selection and refreshes
     * the current operator.
     *
     * @throws PhoneException
     */
    
    public final void selectOperatorAutomatic() 
    	throws PhoneException
    {
    	// Cleared first, so onCREGNotRegistered treats any later manual mode as not chosen by the
    	// user, even if this switch fails.
    	mUserSpecifiedManualMode = false;
    	try { mAT.selectOperatorAutomatic(); }
    	catch (ModemErrorResult er) { throw new PhoneException(er); }
        catch (ATDriverError er) { throw new PhoneException(er); }
        // Queues the registration refresh on the dispatcher thread instead of running it here,
        // because initCurrentOperator belongs on that thread.
        mModemAsync.initCurrentOperator(); 
    }

    /**
     * Selects an operator by MCCMNC.
     *
     * @param numeric to be selected
     *
     * @throws PhoneException if the operator could not be selected
     */
    
    public final void selectOperatorManual(String numeric) 
    	throws PhoneException
    {
        try {
        	// Set before the modem call, so it stays true even when the selection fails and
        	// PhoneException is thrown.
        	mUserSpecifiedManualMode = true;
        	mAT.selectOperatorManual(numeric);
        }
        catch (ModemErrorResult er) { throw new PhoneException(er); }
        catch (ATDriverError er) { throw new PhoneException(er); }
        mModemAsync.initCurrentOperator();
    }
    
    /**
     * Asynchronously tries to select an operator manually and passes
     * the result along to the supplied Event. On failure, automatic
     * operator selection is restored.
     * 
     * @param numeric of operator to go to
     * @param done event to notify on completion
     */
    public final void selectForbiddenOperator(String numeric,
    	Event done)
    {
    	// The result arrives as EVENT_SELECT_FORBIDDEN_OP_DONE, whose handler restores automatic
    	// selection on error and forwards the driver result to done.
    	mAT.selectOperatorManualAsync(
    		numeric, 
    		new Event(
    			mModemAsync, 
    			EVENT_SELECT_FORBIDDEN_OP_DONE, 
    			0, 0,
    			done));
    }

    /**
     * Issues the appropriate GSM commands to scan for available GSM operators.
     *
     * @return Array of currently available GSMOperatorRecord objects.
     * @throws PhoneException
     */

    public final GSMOperatorRecord[] scanForOperators() 
    	throws PhoneException
    {
    	String oldMCCMNC;
    	String oldAlphaLong;
    	String oldAlphaShort;
        GSMOperatorRecord[] ret;
        String line;
        
        synchronized(mONSMonitor)
        {
            oldMCCMNC = mOperatorNumeric;
            oldAlphaLong = mOperatorAlphaLong;
            oldAlphaShort = mOperatorAlphaShort;
        }
        // A partial snapshot is dropped entirely; with a null MCCMNC no scan entry counts as the
        // current network in applyVoiceStreamScanRules, because equals(null) is false.
        if (oldMCCMNC == null || oldAlphaLong == null || 
        	oldAlphaShort == null)
        {
        	oldMCCMNC = null;
        	oldAlphaLong = null;
        	oldAlphaShort = null;
        }
        line = null;
        // Blocks until the modem finishes the search; driver errors become PhoneException.
        try { line = mAT.getListOfOperators(); }
        catch (ModemErrorResult er) { throw new PhoneException(er); }
        catch (ATDriverError er) { throw new PhoneException(er); }
        // Names go through three stages in order: parsing, the ROM override table, then the
        // current, EONS and CPHS naming rules with duplicate removal.
        ret = parseOperatorList(line);
        applyROMTableOverrideToScan(ret);
        ret = applyVoiceStreamScanRules(
        	ret, oldMCCMNC, oldAlphaLong, 
        	oldAlphaShort);
        return ret;
    }
    
    public final String getIMEI()
    {
        // Cached after the first successful read; a failed read leaves null and the next call asks
        // the modem again.
        if (mIMEI == null)
        {
            try { mIMEI = mAT.getIMEI(); }
            catch (ATDriverError ex) { /* ignore */ }
        }
        return mIMEI;
    }

    public final String getIMEISV() { return mIMEISV; }
    public final String getIMSI()
    {
    	// A missing IMSI only queues a read, so this call still returns null; a later call sees
    	// the value once EVENT_GET_SIMID has run.
    	if (mIMSI == null) { mModemAsync.getIMSI(); }
    	return mIMSI;
    }
    
    public final String getICCID() { return mICCID; }
    public final String getGID1() { return mGID1; }
    public final String getGID2() { return mGID2; }
    
    public final String getPrimaryPhoneNumber()
    {
    	// A non-empty SIM number wins. Settings is consulted only when no MSISDN record was read
    	// and loading has ended; a present but empty record gives null, as does any call before
    	// loading ends.
    	if (mPhoneNumber != null && 
    		mPhoneNumber.mDialingNumber.length() > 0) 
    	{ return mPhoneNumber.mDialingNumber; }
    	else if (mPhoneNumber == null && mSIMRecordsLoadingEnded)
    		{ return Settings.getStringValue(SETTING_MSISDN); }
    	return null;
    }
    
    private final void setADNSIMRecord(GSMADNRecord r,
    	int DFid, int EFid,
    	Event done)
    {
		try
		{
			// Any exception here, such as from encoding the record, is reported to done as
			// PhoneException(9).
			byte[] raw = r.getAsEFRecord();
			mModemAsync.writeSIMEFRecord(
				DFid, EFid, raw, done);
		}
		catch (Exception ex) 
		{ 
			if (done != null)
			{
				done.argument = new AsyncResult(
					done.argument, null, 
					new PhoneException(9));
				done.sendToTarget();
			}
		}
    }
    
    private final void updateADNPhoneNumber(
    	GSMADNRecord r,
    	String newPhoneNumber,
    	int DFid, int EFid,
    	Event done)
    {
    	GSMADNRecord newr;
    	
    	// A missing record cannot be updated in place, so the caller gets PhoneException(3).
    	if (r == null)
    	{
    		if (done != null)
    		{
				done.argument = new AsyncResult(
					done.argument, null, 
					new PhoneException(3));
				done.sendToTarget();
    		}
    		return;
    	}
    	
    	// keep dialable number pauses
    	newPhoneNumber = PhoneUtils.filterStringForDialLeavePostDial(newPhoneNumber);
    	
    	// The new number is filtered before comparing, so a number that differs only in characters
    	// the filter drops counts as unchanged and nothing is written.
    	if (StringUtils.equalsHandleNulls(
    			r.mDialingNumber, newPhoneNumber))
    	{
    		//nothing to do
    		if (done != null)
    		{
    			done.argument = new AsyncResult(
    				done.argument, null, null);
    			done.sendToTarget();
    		}
    	}
    	else
    	{
    		// A copy carries the new number, so the cached record is only replaced after a
    		// successful write, in the EVENT_WRITE_SIMEFRECORD handler.
    		newr = new GSMADNRecord(r);
    		newr.mDialingNumber = newPhoneNumber;
    		setADNSIMRecord(newr, DFid, EFid, done);
    	}
    }
    
    /** 
     * Sets the MSISDN on the SIM if the SIM has an MSISDN record.
     * Otherwise the number is persisted in settings and returned by
     * getPrimaryPhoneNumber.
     *
     * The result is reported through <code>done</code>.
     */
    
    public final void setPrimaryPhoneNumber(String s, Event done)
    {
    	// Before loading ends it is unknown whether an MSISDN record exists, so the request fails
    	// with PhoneException(3).
    	if (!mSIMRecordsLoadingEnded)
    	{
    		if (done != null)
    		{
				done.argument = new AsyncResult(
					done.argument, null, 
					new PhoneException(3));
				done.sendToTarget();
    		}
    		return;
    	}
		
    	// This DF and EF pair is the one the write handler matches to refresh mPhoneNumber, and
    	// the EF is the one loadMSISDN reads.
    	if (mPhoneNumber != null)
    		{ updateADNPhoneNumber(mPhoneNumber, s, 32528, 28480, done); }
    	else 
    	{ 
    		// Without a SIM record the number is kept in Settings, where getPrimaryPhoneNumber
    		// looks for it.
    		Settings.setStringValue(SETTING_MSISDN, s); 
			if (done != null)
			{
				done.argument = new AsyncResult(
					done.argument, null, null);
				done.sendToTarget();
			}
    	}
    }
    
    public final String getPrimaryPhoneNumberAlphaTag()
    {
    	if (mPhoneNumber != null)
    		{ return mPhoneNumber.mAlphaTag; }
    	return null;
    }
    
    public final String getVoiceMailboxNumber()
    {
    	String fromSettings;
    	
    	// Same order as getPrimaryPhoneNumber, with the config option default_voice_mail_number as
    	// a last fallback when Settings has no value.
    	if (mVMPhoneNumber != null && 
    		mVMPhoneNumber.mDialingNumber.length() > 0)
    	{ return mVMPhoneNumber.mDialingNumber; }
    	else if (mVMPhoneNumber == null && mSIMRecordsLoadingEnded)
    	{
    		fromSettings = Settings.getStringValue(SETTING_VOICE_MAIL_NUMBER);
			if (fromSettings != null) { return fromSettings; }
			else if (Config.optionIsSet("default_voice_mail_number"))
				{ return Config.getStringOptionValue("default_voice_mail_number"); }
    	}
    	return null;
    }
    
    public final void setVoiceMailNumber(String s, Event done) 
    {
    	// As with the MSISDN, the outcome is unknown until SIM loading ends, so the request fails
    	// with PhoneException(3).
    	if (!mSIMRecordsLoadingEnded)
    	{
    		if (done != null)
    		{
				done.argument = new AsyncResult(
					done.argument, null, 
					new PhoneException(3));
				done.sendToTarget();
    		}
    		return;
    	}
    		
    	// This pair matches the EF loadVMPhoneNumber reads and the refresh case in the write
    	// handler.
    	if (mVMPhoneNumber != null)
    		{ updateADNPhoneNumber(mVMPhoneNumber, s, 32544, 28439, done); }
    	else 
    	{ 
    		Settings.setStringValue(SETTING_VOICE_MAIL_NUMBER, s);
			if (done != null)
			{
				done.argument = new AsyncResult(
					done.argument, null, null);
				done.sendToTarget();
			}
    	}
    }
    
    public final String getVoiceMailNumberAlphaTag()
    {
    	if (mVMPhoneNumber != null) { return mVMPhoneNumber.mAlphaTag; }
    	return null;
    }
    
    public final String getSPN() { return mSPN; }
   
    public final String getCPHS_OpName() { return mOpName; }

    // flag nibble: 0xA = set, 0x5 = cleared
    public final boolean getForwardUnconditionalFlag()
    {
    	boolean ret;
    	
    	// Only the low nibble of byte 0 counts: byte 0x3A reads true and 0x35 false; a missing or
    	// empty file reads false.
    	ret = false;
    	
    	if (mCallForwardFlags != null && mCallForwardFlags.length > 0 && 
    		(mCallForwardFlags[0] & 0xf) == 10) { ret = true; }
    	return ret;
    }
    
    public final void setForwardUnconditionalFlag(boolean flag)
    {
    	// The write is skipped when the nibble already holds the wanted value.
    	if (mCallForwardFlags != null && mCallForwardFlags.length > 0 && 
    		(mCallForwardFlags[0] & 0xf) == (flag? 10 : 5))
    	{ return; }
    	if (mCallForwardFlags == null || mCallForwardFlags.length == 0) 
    		{ mCallForwardFlags = new byte[1]; }
    	// The upper nibble is kept, so 0x35 set to true becomes 0x3A. The array changes before the
    	// async write, so getters see the new value even if the write later fails.
    	mCallForwardFlags[0] = (byte)((mCallForwardFlags[0] & 0xf0) | 
    		(flag? 10 : 5));
    	// The EF id travels in the event's data field, where the EVENT_WRITE_SIMEFTRANSPARENT
    	// handler reads it.
    	mModemAsync.writeSIMEFTransparent(28435, mCallForwardFlags);
    }
    
    public final boolean getMessageWaitingFlag()
    {
    	boolean ret;
    	
    	ret = false;
    	
    	if (mMessageWaitingFlags != null && mMessageWaitingFlags.length > 0 && 
    		(mMessageWaitingFlags[0] & 0xf) == 10) { ret = true; }
    	return ret;
    }
    
    public final void setMessageWaitingFlag(boolean flag)
    {
    	// Same nibble scheme as the call forward flag, applied to the message waiting file.
    	if (mMessageWaitingFlags != null && mMessageWaitingFlags.length > 0 && 
    		(mMessageWaitingFlags[0] & 0xf) == (flag? 10 : 5))
    	{ return; }
    	if (mMessageWaitingFlags == null || mMessageWaitingFlags.length == 0) 
    		{ mMessageWaitingFlags = new byte[1]; }
    	mMessageWaitingFlags[0] = (byte)((mMessageWaitingFlags[0] & 0xf0) | 
    		(flag? 10 : 5));
    	mModemAsync.writeSIMEFTransparent(28433, mMessageWaitingFlags);
    }
    
    /** 
     * Switches the radio status poll between the short debug
     * interval and the normal one.
     */
    
	public final void setPollFast(boolean fast)
	{
		// The flag only matters when the timer is rebuilt, which updatePollTime requests on the
		// dispatcher thread.
		mPollFrequently = fast;
		mModemAsync.updatePollTime();
	}
	
	public final void setPollDisabled(boolean disable)
	{
		// Stopping keeps the Timer object; re-enabling builds a new one and polls signal strength
		// at once.
		if (disable) { mModemAsync.stopPollTimer(); }
		else { mModemAsync.updatePollTime(); }
	}

	public final void manualPoll(){ mModemAsync.manualPoll(); }

    /**
     * @return signal strength on 0-31 integer scale, -1 if unknown.
     */
    
    public final int getSignalStrength_ASU() { return mRSSI; }
    
    public final int getRegistrationStatus()
    {
    	// With the radio off every status reads as REG_STATUS_RADIO_OFF, whatever the last +CREG
    	// said.
    	if (Hardware.isRadioEnabled()) { return mRegistrationStatus; }
    	return REG_STATUS_RADIO_OFF;
    }
    
    public final boolean isGPRSAttached()
    {
    	if (Hardware.isRadioEnabled()) { return mGprsAttached; }
    	return false;
    }
    
    public final boolean isRegisteredToNetwork()
    {
    	if (Hardware.isRadioEnabled()) 
    	{
    		return mRegistrationStatus == REG_STATUS_REGISTERED_HOME ||
    			mRegistrationStatus == REG_STATUS_REGISTERED_ROAM;
    	}
    	return false;
    }
	
	/**
 	 * @return true if the IMSI starts with the given MCCMNC
 	 */

	private final boolean isHomeMCCMNC(String _mccmnc)
	{
		String imsi;
		
		imsi = mIMSI;
		// Matches by IMSI prefix: an IMSI starting 12345 matches MCCMNC 12345; with no IMSI known
		// nothing is home.
		if (StringUtils.isEmpty(imsi)) { return false; }
		return imsi.startsWith(_mccmnc);
	}

	/** 
	 * @return true if registration was rejected by the home network
	 * with a cause that means no service.
	 */
	
	public final boolean shouldDisplayNoService()
	{
		boolean ret;
		
		ret = false;
		// Only reject causes 2, 3 and 6 from a network whose MCCMNC prefixes the IMSI count, and
		// only while searching or denied; rejects from other networks never show no service.
		if ((mRegistrationStatus == REG_STATUS_SEARCHING || mRegistrationStatus == REG_STATUS_DENIED) && 
			(mLUPRejectCause == 2 || mLUPRejectCause == 3 || 
				mLUPRejectCause == 6)
			&& isHomeMCCMNC(mLUPRejectMCCMNC))
		{
			ret = true;
		}
		return ret;
	}
	  
    /**
     * @return true if the radio is enabled and we are not in the home PLMN
     */
    
    public final boolean isRoaming() 
    { 
    	// Radio off reads as not roaming; mInHomePLMN is refreshed by checkDataRoamingState and is
    	// false while unregistered, so an unregistered phone with the radio on reports roaming.
    	if (Hardware.isRadioEnabled()) { return !mInHomePLMN; }
    	return false;	
    }
    
    // 0 off, 1 on, 2 error
    public final int getRadioStatus() 
    {
    	// Once the radio is enabled, the driver decides between functioning (1) and error (2).
    	if (!Hardware.isRadioEnabled()) { return 0; }
    	if (mAT.isRadioFunctioning()) { return 1; }
    	return 2; 
    }
    
    /**
     * @return 2 if the apn or username/password is bad,
     * 1 if data is off because we're roaming and data roaming is off,
     * 0 if data is enabled.
     */

    public final int getDataStatus()
    {
    	// Invalid APN takes precedence over roaming
		if (mInvalidAPN) { return DATA_STATUS_INVALID_APN; }

		// Roaming only denies data if you're actually *roaming*
		if (!mInHomePLMN && !Settings.isDataRoamingEnabled() && mRegistrationStatus == REG_STATUS_REGISTERED_ROAM)
    		{ return DATA_STATUS_OFF_FOR_ROAM; }
		
		// Data roaming denies data only when registered as roaming outside a home PLMN; a phone
		// that is merely unregistered reports enabled.
		return DATA_STATUS_ENABLED;
    }
    
    /**
     * Indicates whether or not OTA is allowed to be performed.
     * Takes into account various factors that would prevent an OTA
     * session from taking place.  This method should be checked before
     * performing any type of network request over the user's usable network.
     * 
     * @return true if OTA is allowed to take place, otherwise false
     */
    public final boolean isOTAAllowed() 
    {
    	// Reject OTA if we suspect our data service contract was denied
    	if (mInvalidAPN) { return false; }
    	
    	// While roaming, OTA needs data roaming and the
    	// OTA-while-roaming setting.
    	if (mRegistrationStatus == REG_STATUS_REGISTERED_ROAM && !mInHomePLMN) {
			// Roaming needs both data roaming and the OTA-while-roaming preference; when not
			// registered as roaming only an invalid APN blocks OTA.
			if (!Settings.isDataRoamingEnabled() || !getOTAWhileRoaming())
				{ return false; }
     	}
		return true;
    }

    /**
     * Checks option "always_ota_while_roaming" and 
     * "ota_while_roaming_default" if necessary, then
	 * the roaming OTA preference.
	 * Public for UI use.
	 * 
     * @return true if OTA is allowed while roaming.
     */

	public final static boolean getOTAWhileRoaming()
	{
		// The always option wins over the stored preference and its default.
		if (Config.hasOption("always_ota_while_roaming")) 
			{ return true; }
			
		final boolean val;
			
		// The config default applies only while the user has stored no ROAMING_OTA preference.
		val = getOTAWhileRoamingDefault() == 1? true : false;
		return Preferences.getBooleanValue(
		  	"ROAMING_OTA",
		   	val);
	}
    
    /**
     * Reports the current default setting 
     * (as per config.xml) for the roaming OTA setting.
     * 
     * 1 == "always allow"
     * 0 == "disabled by default"
     *
     * @return the value associated with either option
     */

	public final static int getOTAWhileRoamingDefault()
	{
		// Any value other than 1 from ota_while_roaming_default makes getOTAWhileRoaming default
		// to false.
		if (Config.hasOption("always_ota_while_roaming")) { return 1; }
			else if (Config.optionIsSet("ota_while_roaming_default")) 
				{ return Config.getOptionValue("ota_while_roaming_default"); }
		return 0;
	}
    
    /**
     * Must be called for changes to the data roaming setting.
     */
    
    public final void dataRoamingChanged()
    {
        // Data policy is recomputed before listeners hear of the change, so they read the new
        // state.
        checkDataRoamingState();
        broadcastNetworkRegistrationChanged();
    }
    
    /* Care and feeding of the radio */
    public final void apnChanged()
	{
		// Allows the dialog again for the new APN, then clears the invalid state.
		mHasShownInvalidAPNDialog = false;
		apnChangedDontReshowInvalidAPNDialog();
	}
    
    /**
     * Only informs listeners; registration fields are not re-read.
     */
    public final void updateRadioOnOff() { broadcastNetworkRegistrationChanged(); }
    
    /**
     * @see #apnChanged
     * 
     * Clears the invalid APN state and re-enables data where allowed,
     * without allowing the invalid APN dialog to be shown again.
     */
  
    private final void apnChangedDontReshowInvalidAPNDialog()
	{
    	// Cancels the pending retry, clears the flag and connection error type 19, then recomputes
    	// data policy; the flag must be false first because checkDataRoamingState returns early
    	// while it is set.
    	deactivateInvalidAPNAlarm();
    	mInvalidAPN = false;
		Service.clearConnectionErrorOfType(19);
		checkDataRoamingState();
		broadcastNetworkRegistrationChanged();
	}
	
	//Version info
    public final String getSerialIFBaudRate()
    {
        // Cached after the first successful read; failures leave null so later calls retry.
        if (mSerialIFBaud == null)
        {
            try { mSerialIFBaud = mAT.getSerialIFBaudRate(); }
            catch (ATDriverError ex) {} //ignore timeouts
        }
        return mSerialIFBaud;
    }
    
    /**
     * The radio reports its software and hardware versions together (+CGMR), but no date of
     * manufacture, so this is always unknown.
     */
    public final String getManufactureDate()
    {
        return null;
    }

    /**
     * The hardware part of the radio version "(hw.major.minor)", or null when the radio version
     * is unknown or has no such part.
     */
    public final String getHardwareVersion()
    {
        ComponentVersion cv = getRadioComponentVersion();
        // The hardware part is the upper 16 bits of mPubMajor: version (3.12.7) stores 3 << 16 |
        // 12 = 196620, and 196620 >> 16 gives "3".
        return cv != null ? Integer.toString(cv.mPubMajor >> 16) : null;
    }

    public final ComponentVersion getRadioComponentVersion()
    {
    	int hw = -1, major = -1, minor = -1;
    	String s;
    	String radio;
    	
        // Parsed once and cached; a failure is not cached, so each call until success re-reads and
        // re-parses the version and may block in getRadioVersion.
        if (mComponentVersion == null)
        {
        	radio = getRadioVersion();
        	if (radio == null) { return null; } 
        	// Takes the text between the first '(' and the last ')'; with no ')' substring throws
        	// and the version counts as unknown.
        	try { s = radio.substring(radio.indexOf('(')+1, radio.lastIndexOf(')')); }
            catch (StringIndexOutOfBoundsException ex) { s = null; }
        	if (s != null)
        	{
        		//parse hw.major.minor
        		StringTokenizer st = new StringTokenizer(s, ".");
        		try {
        			// All three numbers must parse; a missing or non-numeric part resets them all
        			// to -1 and the method returns null.
        			hw = Integer.parseInt(st.nextToken());
        			major = Integer.parseInt(st.nextToken());
        			minor = Integer.parseInt(st.nextToken());
        		}
        		catch (Exception ex)
        		{
        			hw = -1;
        			minor = -1;
        			major = -1;
        		}
        	}
        	if (hw == -1) { return null; }
            final ComponentVersion cv = new ComponentVersion("radio");
            cv.mOrigin = "";
            cv.mPubFlags = 0;
            cv.mPubPartner = 0;
            // hw and major share mPubMajor as high and low 16 bits, so hw 3 and major 12 give
            // 196620; minor goes to mPubMinor.
            cv.mPubMajor = hw << 16 | major;
            cv.mPubMinor = minor;
            mComponentVersion = cv;
        }
        return mComponentVersion;
    }
    
    public final void voiceStatusChanged(boolean ringing, boolean offHook)
    {
    	mRinging = ringing;
    	mOffHook = offHook;
    }

    public final void setStandbyTextLine(String s) { mStandbyTextLine = s; }
    
    public final String getStandbyTextLine() { return mStandbyTextLine; }
    
    //SIM management
    public final void onSIMRemoved()
    {
    	NETDEBUG.p("onSIMRemoved");
    	// On the TI command set the radio is also torn down through EVENT_ON_ENFORA_SIM_REMOVED;
    	// that event is queued before the SIM status refresh, so it runs first.
    	switch (Hardware.getPhoneInterface().getATCommandSet())
    	{
    		case AT_COMMAND_SET_TI:
    			mModemAsync.onEnforaSIMRemoved();
    			break;
    		default:
    			break;
    	}
    	mModemAsync.getSIMStatus();
    }
    
    // SIM status: 26 not inserted, 1 ready, 0 not ready, 20 busy
    public final int getSIMStatus()
    {
    	// An absent SIM answers 26 at once and a cached ready answers 1 even with the radio off.
    	// For not ready or busy a refresh is queued and the stale value returned; the new value
    	// follows later, with NetworkStatus told through EVENT_SIMSTATUS on a change.
    	if (!Hardware.isSIMPresent()) { return 26; }
    	else if (1 == mCachedStatus) { return 1; }
    	else if (!Hardware.isRadioEnabled())
    	{
    		DEBUG.p("getSIMStatus() called with radio disabled");
    		return 0;
    	}
    	else if (20 == mCachedStatus || mCachedStatus == 0)
    		{ mModemAsync.getSIMStatus(); }
    	return mCachedStatus;
    }
    
    
    private final byte getSSTBits(int index)
    {
    	int op, modu;
    	
    	// 2 bits per service, 4 services per byte
		modu = index >> 2;
    	// Two bits per service, four services per byte: index 5 reads byte 1 shifted right by 2.
    	// An index past the table throws, which both callers turn into false.
    	op = (index & 3) << 1;
    	return (byte)((mSST[modu] >> op) & 3);
    }
    
    public final boolean isSIMServiceAllocated(int servitium)
    {
    	boolean ret;
    	
    	if (mSST != null)
    	{
    		ret = false;
    		try {
    			// Bit 0 alone means allocated.
    			if ((getSSTBits(servitium) & 1) != 0) { ret = true; }
    		}
    		catch (ArrayIndexOutOfBoundsException ex) { ret = false; }
    		return ret;
    	}
    	return false;
    }
    
    public final boolean isSIMServiceActivated(int servitium)
	{
		int i;
		boolean ret;
		
		if (mSST != null)
		{
			ret = false; 
			try
			{
				i = getSSTBits(servitium);
				// Activated needs both bits, a pair value of 3.
				if ((i & 1) != 0 && 
					(i & 2) != 0) { ret = true; }
			}
			catch (ArrayIndexOutOfBoundsException ex) { ret = false; }
			return ret; 
		}
		return false;
	}
	
	/** 
	 * Does a lookup and interpretation of the CSP file SIM sections.
	 * 
	 * 1 means user should be allowed to select the service by user interface, 
	 * 0 means user shouldn't be allowed to select the service in the user interface.
	 */
	
	public final boolean isCSPServiceEnabled(int servitium)
	{
		int i;
		boolean ret;
		
		// No CSP data means nothing is restricted. Otherwise the low three bits pick the bit and
		// id >> 4 picks the byte: service 23 reads bit 7 of byte 1 and 135 bit 7 of byte 8; bit 3
		// of the id is unused.
		if (mCSPFeatures == null) { return true; }
		else
		{
			ret = false;
			try {
				i = servitium & 7;
				servitium >>= 4;
				if ((mCSPFeatures[servitium] & (1 << i)) != 0) { ret = true; }
			}
			catch (ArrayIndexOutOfBoundsException ex)
				{ ret = true; } //this probably means the radio didn't return as many groups as expected...
			return ret;
		}
	}
	
	public final boolean isFDNActive() { return mFDNActive; }
	
	/** Enables or disables FDN using PIN2; the result is reported through <code>done</code>. */
	
	public final void setFDNActive(boolean flag, String CHV2, Event done)
	{
		// When FDN already has the wanted state, done gets success without contacting the SIM, and
		// CHV2 is not checked.
		if (flag == isFDNActive()) 
		{
			//nothing to do
			if (done != null)
			{
				done.argument = new AsyncResult(
					done.argument, null, null);
				done.sendToTarget();
			}
			return;
		}
		// The reply arrives as EVENT_FDN_ACTIVE_TOGGLED, whose handler recomputes mFDNActive from
		// the SIM before answering done.
		mAT.enableFDNLockAsync(
			flag, CHV2,
			new Event(
				mModemAsync,
				EVENT_FDN_ACTIVE_TOGGLED,
				0, 0, done));
	}
		
	private final void updateFDNActive()
	{
		boolean fda, ada, adi;
		
		fda = isSIMServiceActivated(
			2) && 
			isSIMServiceActivated(
				2);
		ada = isSIMServiceActivated(
			1) &&
			isSIMServiceActivated(
				1);
		// If the ADN state cannot be read it counts as not invalidated, which leaves FDN inactive
		// whenever ADN is activated.
		try { adi = mSR.isSIMEFInvalidated(28474); }
		catch (ATDriverError er) 
		{
			DEBUG.p("isFDNActive: error from isSIMEFInvalidated");
			adi = false;
		}
		//FDN is active if FDN is activated and ADN is
		//either not activated or invalidated
		mFDNActive = fda && 
			(!ada || adi);
	}
	
	public final boolean isPINEnabled() { return mIsPINEnabled; }
	public final void unlock(String code, Event done)
	{ 
		// Completion runs EVENT_ASYNC_SIMCOMMAND_DONE, which refreshes the SIM status and IMSI
		// before done hears the outcome.
		mAT.unlockPINAsync(
			code, 
			new Event(
				mModemAsync, 
				EVENT_ASYNC_SIMCOMMAND_DONE, 
				0, 0, done)); 
	}
	
	/**
	 * Unlike the other unlocks, this one runs the synchronous driver call on the dispatcher thread
	 * through EVENT_UNLOCK_PIN2.
	 */
	public final void unlockPIN2(String code, Event done)
		{ mModemAsync.unlockPIN2(code, done); }
	
	public final void unlockPUK(String puk, String code, Event done)
	{ 
		mAT.unlockPUKAsync(
			puk, code,
			new Event(
				mModemAsync,
				EVENT_ASYNC_SIMCOMMAND_DONE,
				0, 0, done)); 
	}
	
	public final void unlockPUK(String puk, String code) 
		throws PhoneException 
	{
        // The finally block refreshes mCachedStatus after success and failure alike, so the cached
        // status follows every attempt.
        try { mAT.unlockPUK(puk, code); }
        catch (ATDriverError er) { throw new PhoneException(er); }
        finally { internalGetSIMStatus(); } //Update CachedStatus at the end
	}
    public final void unlockPUK2(String puk, String code, Event done)
	{ 
		mAT.unlockPUK2Async(
			puk, code,
			new Event(
				mModemAsync,
				EVENT_ASYNC_SIMCOMMAND_DONE,
				0, 0, done));
	}
    public final void unlockPUK2(String puk, String code) 
    	throws PhoneException 
    {
        try { mAT.unlockPUK2(puk, code); }
        catch (ATDriverError er) { throw new PhoneException(er); }
        finally{ internalGetSIMStatus(); } //Update CachedStatus at the end
    }
  
    public final void changePIN(String oldPin, String newPin)
    	throws PhoneException
    {
        try { mAT.changePIN(oldPin, newPin); }
        catch (ATDriverError er) { throw new PhoneException(er); }
        finally { internalGetSIMStatus(); } //Update CachedStatus at the end
    }
    
    public final void changePIN2(String oldPin2, String newPin2)
    	throws PhoneException
    {
        try { mAT.changePIN2(oldPin2, newPin2); }
        catch (ATDriverError er) { throw new PhoneException(er); }
        finally { internalGetSIMStatus(); } //Update CachedStatus at the end
    }
    
    public final void changePIN(String oldPin, String newPin, Event done)
    { 
    	mAT.changePINAsync(
    		oldPin, newPin,
    		new Event(
    			mModemAsync, 
    			EVENT_ASYNC_SIMCOMMAND_DONE,
    			0, 0, done)); 
    }
    
    public final void changePIN2(String oldPin2, String newPin2, Event done)
	{ 
    	mAT.changePIN2Async(
    		oldPin2, newPin2, 
    		new Event(
    			mModemAsync, 
    			EVENT_ASYNC_SIMCOMMAND_DONE,
    			0, 0, done)); 
	}
      
    public final void enableLock(boolean enable, String password, Event completed)
    { 
    	mAT.enableLockAsync(
    		enable, password, 
    		new Event(
    			mModemAsync, 
    			EVENT_ASYNC_SIMCOMMAND_DONE, 
    			0, 0, completed)); 
    }
    
    public final void disableNetPersonalization(String NLCCode, Event onComplete)
    { 
    	mAT.disableNetPersonalizationAsync(
    		NLCCode,
    		new Event(
    			mModemAsync,
    			EVENT_NETWORK_PERSONALIZATION_DONE,
    			0, 0, onComplete)); 
    }
    
	//Debugging
    public final String debugGetSignalStrength()
    {
        String ret;
        
        // ASU maps to dBm as -113 + 2 * ASU, so 10 ASU prints -93 dBm; 0 is shown as the floor and
        // values above 31, such as 99, as unknown.
        if (mRSSI < 0)
            ret = Strings.get(SystemStrings.ID_NOT_AVAIL_STR);
        else if (mRSSI == 0)
            ret = "0 ASU ( <= -113dBm)";
        else if (mRSSI > 31)
            ret = StringFormat.fromRsrc(SystemStrings.ID_UNKNOWN_STATUS_STR, mRSSI + " ASU ");
        else
            ret = mRSSI + " ASU (" + (-113 + mRSSI * 2) + " dBm)";
        return ret;
    }
    
    public final String debugGetBitErrorRate()
    {
    	String ret;
    	
    	// Negative means not yet read, and values above 7 are outside the reported range.
    	if (mBER < 0) { ret = Strings.get(SystemStrings.ID_NOT_AVAIL_STR); }
    	else if (mBER > 7) { ret = StringFormat.fromRsrc(SystemStrings.ID_UNKNOWN_STATUS_STR, mBER + " "); }
    	else if (mBER == 0) { ret = "0 ( < 0.2%)"; }
    	else
    	{ ret = mBER + " (0." + (1 << mBER) + "%, 0." + (2 << mBER) + "%)"; }
    	return ret;
    }
    
    /**
     * Picks one of two adjacent system string ids depending on the attach state.
     */
    public final String debugGetGprsStatus()
    	{ return ResourceDatabase.getSysString((mGprsAttached? 1 : 0) - 9005); }

	public final String debugGetRegStatus()
	{ 
	    int stringid;
		// Switches on getRegistrationStatus so the radio-off case shows, while the unknown-status
		// text formats the raw field.
		switch(getRegistrationStatus())
		{
		    case REG_STATUS_RADIO_OFF: stringid = SystemStrings.ID_RADIO_OFF_STR; break;
		    case REG_STATUS_UNREGISTERED: stringid = SystemStrings.ID_UNREGISTERED_STR; break;
		    case REG_STATUS_REGISTERED_HOME: stringid = SystemStrings.ID_REGISTERED_HOME_STR; break;
		    case REG_STATUS_SEARCHING: stringid = SystemStrings.ID_SEARCHING_STR; break;
		    case REG_STATUS_DENIED: stringid = SystemStrings.ID_DENIED_STR; break;
		    case REG_STATUS_UNKNOWN: stringid = SystemStrings.ID_UNKNOWN_STR; break;
		    case REG_STATUS_REGISTERED_ROAM: stringid = SystemStrings.ID_REGISTERED_ROAM_STR; break;
		    case REG_STATUS_LIMITED_SERVICE: stringid = SystemStrings.ID_LIMITED_SERVICE_STR; break;
		    case REG_STATUS_GSMCALL_ACTIVE: stringid = SystemStrings.ID_GSMCALL_ACTIVE_STR; break;
		    case REG_STATUS_NO_CELL_AVAILABLE: stringid = SystemStrings.ID_NO_CELL_STR; break;
			default: return StringFormat.fromRsrc(SystemStrings.ID_UNKNOWN_STATUS_STR, Integer.toString(mRegistrationStatus));
		}
		return ResourceDatabase.getSysString(stringid);
	}

    //FPLMN prompt Settings
    public final void debugWipeLastFPLMNPromptTime()
    {
    	// With the key gone FPLMNHasPromptPeriodElapsed returns true, so the next check may prompt
    	// again.
    	mSettingsDB.remove(SETTINGS_DB_LAST_FPLMN_PROMPT_TIME);
    	DEBUG.p("Last FPLMN Prompt Time Wiped");
    }

    public final void debugShowLastFPLMNPromptTime()
    {
    	int lastPromptTimeInt;
    	
	    try
	    {
	        String dateTimeFormat;
	        String longTime;
	        String longDate;
	    	Date lastPromptTime = new Date(); // Yes, this gets clobbered immediately.
	        
	        // Get the last time this prompt was shown to the user, if any
	        lastPromptTimeInt = mSettingsDB.getIntValue(SETTINGS_DB_LAST_FPLMN_PROMPT_TIME);
	        // A missing key throws SettingsDBException, which is reported as unset below.
	        lastPromptTime.setDangerTimeGMT(lastPromptTimeInt);

		    dateTimeFormat = LocaleUtils.getDateTimePattern();
		    longTime = DateFormat.withFormat(LocaleUtils.getFullTimeFormat(), lastPromptTime);
		    longDate = DateFormat.withFormat(LocaleUtils.getLongDateFormat(), lastPromptTime);

	    	DEBUG.p("Last FPLMN Prompt occured on : " + StringFormat.withFormat(dateTimeFormat, longTime, longDate));
	    }
	    catch(SettingsDBException ex)
	    {
	    	DEBUG.p("Last FPLMN Prompt Time Unset");
	    }
    }

	/** Logs the CSP features that are disabled */
	
	private final void debugDumpCSP()
	{
		// Ids follow isCSPServiceEnabled's encoding: 3 to 7 test bits of byte 0, 19 to 23 byte 1,
		// and 130 to 135 byte 8.
		NETDEBUG.p("+------  CSP Features Disabled  -----+");
		StringBuffer sb = new StringBuffer();
		if (!isCSPServiceEnabled(7)) { sb.append("CSP_CFU "); }
		if (!isCSPServiceEnabled(6)) { sb.append("CSP_CFB "); }
		if (!isCSPServiceEnabled(5)) { sb.append("CSP_CFNRy "); }
		if (!isCSPServiceEnabled(4)) { sb.append("CSP_CFNRc "); }
		if (!isCSPServiceEnabled(3)) { sb.append("CSP_CT "); }
		if (!isCSPServiceEnabled(23)) { sb.append("CSP_BOAC "); }
		if (!isCSPServiceEnabled(22)) { sb.append("CSP_BOIC "); }
		if (!isCSPServiceEnabled(21)) { sb.append("CSP_BOIC_exHC "); }
		if (!isCSPServiceEnabled(20)) { sb.append("CSP_BAIC "); }
		if (!isCSPServiceEnabled(19)) { sb.append("CSP_BIC_Roam "); }
		if (!isCSPServiceEnabled(39)) { sb.append("CSP_MPTY "); }
		if (!isCSPServiceEnabled(38)) { sb.append("CSP_CUG "); }
		if (!isCSPServiceEnabled(37)) { sb.append("CSP_AoC "); }
		if (!isCSPServiceEnabled(36)) { sb.append("CSP_PrefCUG "); }
		if (!isCSPServiceEnabled(35)) { sb.append("CSP_CUG_OA "); }
		if (!isCSPServiceEnabled(55)) { sb.append("CSP_Hold "); }
		if (!isCSPServiceEnabled(54)) { sb.append("CSP_CW "); }
		if (!isCSPServiceEnabled(53)) { sb.append("CSP_CCBS "); }
		if (!isCSPServiceEnabled(52)) { sb.append("CSP_UUS "); }
		if (!isCSPServiceEnabled(71)) { sb.append("CSP_SM_MT "); }
		if (!isCSPServiceEnabled(70)) { sb.append("CSP_SM_MO "); }
		if (!isCSPServiceEnabled(69)) { sb.append("CSP_SM_CB "); }
		if (!isCSPServiceEnabled(68)) { sb.append("CSP_ReplyPath "); }
		if (!isCSPServiceEnabled(67)) { sb.append("CSP_DelConf "); }
		if (!isCSPServiceEnabled(66)) { sb.append("CSP_PID "); }
		if (!isCSPServiceEnabled(65)) { sb.append("CSP_ValidityPeriod "); }
		if (!isCSPServiceEnabled(80)) { sb.append("CSP_ALS "); }
		if (!isCSPServiceEnabled(119)) { sb.append("CSP_CLIP "); }
		if (!isCSPServiceEnabled(117)) { sb.append("CSP_CoLR "); }
		if (!isCSPServiceEnabled(116)) { sb.append("CSP_CoLP "); }
		if (!isCSPServiceEnabled(115)) { sb.append("CSP_MCI "); }
		if (!isCSPServiceEnabled(113)) { sb.append("CSP_CLI_Send "); }
		if (!isCSPServiceEnabled(112)) { sb.append("CSP_CLI_Block "); }
		if (!isCSPServiceEnabled(135)) { sb.append("CSP_GPRS "); }
		if (!isCSPServiceEnabled(134)) { sb.append("CSP_HSCSD "); }
		if (!isCSPServiceEnabled(133)) { sb.append("CSP_VoiceGroup "); }
		if (!isCSPServiceEnabled(132)) { sb.append("CSP_VoiceBroadcast "); }
		if (!isCSPServiceEnabled(131)) { sb.append("CSP_MSP "); }
		if (!isCSPServiceEnabled(130)) { sb.append("CSP_MultiBand "); }
		NETDEBUG.p(sb.toString());
		NETDEBUG.p("+------------------------------------+");
	}
	
	/** Full debug information dump */
	
	public final void dumpStates()
	{
		NETDEBUG.p("+------  SystemPhone States  -----+");
		
		// Fields are read without locks; the dump is a snapshot for logs only.
		switch(mAT.getATChannelState())
		{
			case ATDriver.STATE_OPENING:
				NETDEBUG.p("AT Channel: opening");
			break;
			case ATDriver.STATE_AVAILABLE:
				NETDEBUG.p("AT Channel: available/initializing");
			break;
			case ATDriver.STATE_OPEN_ERROR:
				NETDEBUG.p("AT Channel: no radio");
			break;
			case ATDriver.STATE_INITIALIZED:
				NETDEBUG.p("AT Channel: initialized");
			break;
		}
		NETDEBUG.p("Registration: " + 
	        debugGetRegStatus() + 
	        " \"" + mOperatorAlphaLong + "\" " + mOperatorNumeric + ' ' + mLAC);
		NETDEBUG.p("IMEI: " + mIMEI + 
		    (mIMEISV == null? 
			    "" : 
			    (" (sv:" + mIMEISV + ')')));
	  	NETDEBUG.p("IMSI: " + mIMSI);
	  	NETDEBUG.p("Effective Roaming Status: " + (mInHomePLMN? "home" : "roam"));
    	NETDEBUG.p("Data Roam: " + (Settings.isDataRoamingEnabled()? "data always on" : "data off on roam"));
	  	NETDEBUG.p("Signal:" + debugGetSignalStrength());
	  	NETDEBUG.p("Bit Error Rate:" + debugGetBitErrorRate());
	  	NETDEBUG.p("Registered:" + (isRegisteredToNetwork()? "yes" : "no"));
    	NETDEBUG.p("GPRS: " + (mGprsAttached? "attached" : "detached"));
	   	NETDEBUG.p("Radio Version: " + mAT.getSavedRadioVersion());
    	NETDEBUG.p("SIM Switch: " + (Hardware.isSIMPresent()? "Present" : "Absent"));

		switch (getDataStatus())
		{
			case DATA_STATUS_ENABLED:
				NETDEBUG.p("Data Status: Data Enabled");
			break;
			case DATA_STATUS_OFF_FOR_ROAM:
				NETDEBUG.p("Data Status: Off for Roam");
			break;
			case DATA_STATUS_INVALID_APN:
				NETDEBUG.p("Data Status: Off due to invalid APN or password");
			break;
			case DATA_STATUS_DISABLED:
				NETDEBUG.p("Data Status: Data Disabled, reason unknown");
			break;
		}
		NETDEBUG.p("");
		debugDumpCSP();
		NETDEBUG.p("");
	}
	
    public final void simulateDataRoaming(boolean roam) 
	{
	    int oldStatus;
	    
	    oldStatus = mRegistrationStatus;
		mSimulateRoaming = roam;
		// Only a current home registration is rewritten; later +CREG responses apply
		// mSimulateRoaming again in handleCREGResponse. Turning it off restores home status only
		// at the next +CREG.
		if (roam && oldStatus == REG_STATUS_REGISTERED_HOME) { mRegistrationStatus = REG_STATUS_REGISTERED_ROAM; }
		checkDataRoamingState();
	}
	    
    //utility
    
    private final void internalGetSIMStatus()
	{
    	int prevStatus;
    	
    	// The previous status is kept so the follow-up work below runs only on a change, not on
    	// every poll.
    	prevStatus = mCachedStatus;
    	try {
    		// A failed lock status query keeps the old mIsPINEnabled.
    		mIsPINEnabled = mAT.queryLockStatus();
    	}
    	catch (ATDriverError er) 
    	{
        	DEBUG.p("ATDriverError " + er.toString() + " code " + er.mCode);
    	}
    	
    	try {
    		if (!Hardware.isSIMPresent()) { mCachedStatus = 26; }
    		else { mCachedStatus = mAT.querySIMStatus(); }
    	}
    	catch (ATDriverError er) 
    	{
        	DEBUG.p("ATDriverError " + er.toString() + " code " + er.mCode);
    		// Driver error codes 0 and 1 mean not ready; any other code is taken as a busy modem
    		// (20), which makes getSIMStatus poll again.
    		if (er.mCode == 0 || er.mCode == 1) 
    			{ mCachedStatus = 0; /* not ready */ }
    		else { mCachedStatus = 20;  } //Modem probably busy return Busy
    	}
    	
    	//on a status change, continue SIM initialization and notify observers
    	if (prevStatus != mCachedStatus)
    	{
	    	// A usable SIM starts record loading; an absent one completes init and posts
	    	// EVENT_SIMRECORDS_LOADED directly, so isSIMReady and SIM-ready listeners do not wait
	    	// forever.
	    	if (GSMSecurity.isSIMStatusSufficientForGSMRegistration()) 
	    		{ mModemAsync.sendEvent(EVENT_TRY_READ_SIMRECORDS); }
	    	else if (mCachedStatus == 26) 
	    	{
    			// There will be no more initialization if a SIM is not present.
    			mAT.initSequenceComplete();
    			mModemAsync.sendEvent(EVENT_SIMRECORDS_LOADED);
	    	}
	    	// Authentication and NetworkStatus are told of every status change, including a drop
	    	// to not ready.
	    	Authentication.simValidationOnSIMReady();
	    	try {
	    		NetworkStatus.instance().sendEvent(NetworkStatus.EVENT_SIMSTATUS);
	    	}
	    	catch (Exception ex) {}
    	}
 	}
	
	private final void internalGetSIMID()
	{
    	// Read once per SIM; clearAllCachedSIMFiles resets it so a new SIM is read again, and a
    	// failed read leaves null.
    	if (mIMSI == null) { try { mIMSI = mAT.getIMSI(); } catch (ATDriverError ex) {} }
	}
	
	private final void internalGetIMEISV() throws ATDriverError
	{
		// A malformed response is logged and mIMEISV keeps its value; ATDriverError goes to the
		// caller.
		try { mIMEISV = mAT.getIMEISV(); }
		catch (IndexOutOfBoundsException ex) 
			{ DEBUG.p("IndexOutOfBoundsException while examining IMEISV/band config response"); }
	}
	
	/**
	 * Convert the operator list result of an operator scan to an array
	 * of GSMOperatorRecords. Each entry has the form
	 * (<mode>,"<long name>","<short name>","<numeric>",...).
	 *
	 * @param s result from the operator scan
	 * @return GSMOperatorRecord[]
	 */
	
	private final static GSMOperatorRecord[] parseOperatorList(String s)
	{
	    // Initializing
		GSMOperatorRecord[] ret;
		Vector operators;
		int prevChar;
		StringBuffer buffAlphaLong;
		StringBuffer buffAlphaShort;
		StringBuffer opMNCBuffer;
		int curChar;
		int length;
		String numeric;
		String alphaLong;
		String alphaShort;
		int mode;
		
	    // Walks entries of the form (mode,"long","short","numeric") by hand. For (2,"Net
	    // A","NA","12345"),(3,"","","54321") it returns two records, the second named "54321"
	    // because its long name is empty. Parsing stops at the first entry missing its mode digits
	    // or a quote, keeping the entries already read.
	    operators = new Vector();

	    curChar = 0;
    	length = s.length();
    	while (true)
    	{
    		// Loop until we get into the element list
    		while (curChar < length && s.charAt(curChar) != '(') { ++curChar; }
    		// Advance past "("
    		if (curChar >= length || s.charAt(curChar++) != '(') { break; }

    		// mode
		    prevChar = curChar;
		    mode = 0;
    		while (curChar < length && Character.isDigit(s.charAt(curChar)))
			{
    			mode *= 10;
			    mode += s.charAt(curChar) - '0';
		        ++curChar;
			}
    		// No digits after '(' means the operator entries have ended or are malformed, so
    		// parsing stops.
    		if (prevChar == curChar) { break; }
    		
		    // Skip ','
		    while (curChar < length && s.charAt(curChar) != ',') { ++curChar; }
    		//alpha long
		    while (curChar < length && s.charAt(curChar) != '"') { ++curChar; }
		    if (curChar >= length || s.charAt(curChar++) != '"') { break; }
		    buffAlphaLong = new StringBuffer();
		    while (curChar < length && s.charAt(curChar) != '"')
		    {
		        buffAlphaLong.append(s.charAt(curChar));
		        ++curChar;
		    }
		    alphaLong = buffAlphaLong.toString();
		    //skip ","
		    while (curChar < length && s.charAt(curChar) != ',') { ++curChar; }
    		//alpha short
		    while (curChar < length && s.charAt(curChar) != '"') { ++curChar; }
		    if (curChar >= length || s.charAt(curChar++) != '"') { break; }
		    buffAlphaShort = new StringBuffer();
		    while (curChar < length && s.charAt(curChar) != '"')
		    {
		        buffAlphaShort.append(s.charAt(curChar));
		        ++curChar;
		    }
		    alphaShort = buffAlphaShort.toString();
		    //skip ","
		    while (curChar < length && s.charAt(curChar) != ',') { ++curChar; }
		    
		    //mccmnc start
		    while (curChar < length && s.charAt(curChar) != '"') { ++curChar; }
		    
		    if (curChar >= length || s.charAt(curChar++) != '"') { break; }
		    
		    // Only digits are collected, so the closing quote ends the code; an entry with no
		    // digits is skipped below.
		    opMNCBuffer = new StringBuffer(7); //5 or 6 digits according to spec
		    while (curChar < length && Character.isDigit(s.charAt(curChar)))
		    { 
				opMNCBuffer.append(s.charAt(curChar)); 
				++curChar; 
			}
		    numeric = opMNCBuffer.toString();
		    if (numeric.length() > 0)
		    {
    		    // A numeric or empty long name is replaced, along with the short name, by the
    		    // MCCMNC, so every entry has a label.
    		    if (stringIsAllIntegers(alphaLong) || alphaLong.length() == 0)
	    	    	{ alphaLong = alphaShort = numeric; }
		    	operators.addElement(new GSMOperatorRecord(alphaLong, alphaShort, numeric, mode));
			}
    	}
    	
    	ret = new GSMOperatorRecord[operators.size()];
    	for (prevChar=0; prevChar < ret.length; ++prevChar)
    		{ ret[prevChar] = (GSMOperatorRecord)operators.elementAt(prevChar); }
    	return ret;
	}

    /**
     * Refreshes registration and GPRS registration state.
     * Must run on the ModemAsync thread.
	 */
	
	private final void initCurrentOperator()
	{
    	// Runs the blocking +CREG and +CGREG queries in order; from another thread it only logs
    	// and still runs, so callers off the dispatcher should use ModemAsync.initCurrentOperator.
    	if (Thread.currentThread() != mThread)
    		{ DEBUG.p("WARN: SystemPhone.initCurrentOperator called from wrong thread"); }
    	 
        pollCellInfo();  //handles mLAC, mCID

    	// A failed +CGREG query keeps the previous attach state.
    	try { handleCGREGResponse(mAT.getGPRSRegistrationStatus()); }
        catch (ATDriverError er) {} //the previous-registered state will be maintained
	}
	
	// Alarm to retry data after an invalid APN
	
	private final void activateInvalidAPNAlarm()
	{
		int retryTimeSecs;
		
		// One alarm at a time: while one is pending, further invalid-APN errors do not reschedule
		// it. invalid_apn_retry_secs overrides the default 28800 s, and 0 disables the retry,
		// leaving data off until apnChanged.
		if (mInvalidAPNRetryAlarm == null)
		{
			retryTimeSecs = DEFAULT_INVALID_APN_RETRY_SECS;
			if (Config.optionIsSet("invalid_apn_retry_secs"))
				{ retryTimeSecs = Config.getOptionValue("invalid_apn_retry_secs"); }
			
			if (retryTimeSecs != 0)
			{
				DEBUG.p("SystemPhone: Invalid APN retry in " + retryTimeSecs + " secs");
				// The alarm reaches ModemAsync as EVENT_ALARM, is reposted as EVENT_ALARM_EVENT
				// and routed to onInvalidAPNAlarm by its data value.
				mInvalidAPNRetryAlarm = new Alarm(
					retryTimeSecs, //base repeat time
					mModemAsync, //Listener 
					DATA_ALARM_INVALID_APN_RETRY, //what value
					null); //object, unused
		        mInvalidAPNRetryAlarm.activate();
			}
			else
			{
				DEBUG.p("SystemPhone: Invalid APN, configured for *no* retry");
			}
		}
	}
	
	private final void deactivateInvalidAPNAlarm()
	{
		if (mInvalidAPNRetryAlarm != null)
		{ 
			mInvalidAPNRetryAlarm.deactivate();
			mInvalidAPNRetryAlarm = null; 
		}
	}
	
	private final void onInvalidAPNAlarm()
	{
		// Acts only while the APN is still flagged; the dialog flag stays set, so a repeat failure
		// does not show the dialog again.
		if (mInvalidAPN)
		{
			// Reset due to alarm expired
			apnChangedDontReshowInvalidAPNDialog();
		}
	}
	
	private final void onCREGNotRegistered(int oldRegStatus)
	{
        // Names are cleared at once so getOperatorAlpha reports nothing while out of coverage.
        synchronized(mONSMonitor)
        {
			mOperatorNumeric = null;
			mOperatorAlphaShort = null;
			mOperatorAlphaLong = null;
        }
        
        // The ignore flag lets one unregistered report pass with only the names cleared; it is
        // consumed here.
        if (mRegistrationStatus == REG_STATUS_UNREGISTERED && mIgnoreNextCREG0ForFPLMN)
        {
            mIgnoreNextCREG0ForFPLMN = false;
			return;
        }
       	
        try
        {
    		// Mode 0 is automatic. A manual mode not set through selectOperatorManual is switched
    		// to automatic when register_automatic_after_reboot is nonzero; errors from that
    		// switch are ignored.
    		if (mAT.getOperatorSelectionMode() == 0) { mOperatorSelectionAutomatic = true; }
    		else
    		{
    			mOperatorSelectionAutomatic = false;
    			if (!mUserSpecifiedManualMode)
    		    {
	    			if (Config.getOptionValue("register_automatic_after_reboot") != 0)
	    			{
			            DEBUG.p("SystemPhone: register_automatic_after_reboot is set,  kicking device into auto registration mode");
		    			selectOperatorAutomatic();
    		        }
    			}
        	}
        }
        catch (PhoneException er) {}
        catch (ATDriverError er) {
			// Ignore error in case of timeout
    	}
		
		// Reject data is reset on every loss of registration and refilled only when the status is
		// denied.
		mLUPRejectCause = 0;
		mLUPRejectMCCMNC = "";
		if (mRegistrationStatus == REG_STATUS_DENIED)
		{
			try { handleLUPRejectResponse(mAT.getLUPRejectCause()); }
			catch (ATDriverError er) {}
		}
        
		// check FPLMN when the radio stops searching
    	if (mRegistrationStatus == REG_STATUS_UNREGISTERED && 
    	    oldRegStatus == 2)
			checkFPLMNPromptCase();
	}
	
	private final void handleLUPRejectResponse(String s)
	{
		List tokens;
		
		// Expects an integer cause then an MCCMNC string; a shorter response is ignored and the
		// reset values remain.
		tokens = ATDriver.parseResponseLine("is", s);
		try {
			mLUPRejectCause = ((Integer)tokens.get(0)).intValue();
			mLUPRejectMCCMNC = (String)tokens.get(1);
			DEBUG.p(
				"mLUPRejectCause: " + mLUPRejectCause + 
				" mLUPRejectMCCMNC: " + mLUPRejectMCCMNC);
			broadcastNetworkRegistrationChanged();
		}
		catch (IndexOutOfBoundsException ex) { } //ignore mangled response
	}
	  
	private final void handleCSQResponse(String s)
	{
		List l;
		
		// Same parsing as pollSignalStrength, applied to unsolicited %CSQ lines.
		l = ATDriver.parseResponseLine("ii", s);
    	mRSSI = ((Integer)l.get(0)).intValue();
    	mBER = ((Integer)l.get(1)).intValue();
    	sendSignalStrengthEvent();
	}
	
	private final static boolean stringIsAllIntegers(String s)
	{
        int[] ind;

        // True only when the index StringUtils.toIntNextIndex returns after reading a number from
        // the start equals the length, meaning the whole string was numeric; null and empty give
        // false.
        if (s == null || s.length() == 0) { return false; }
        ind = StringUtils.toIntNextIndex(s, 0);
        return ind[1] == s.length();
	}
	
	private final void updateONS()
	{
		boolean doOverride;
		List l;
		String numeric,
			shortName,
			longName;
        
        try
        {
        	NETDEBUG.p("+updateONS");
            // Three +COPS lines are expected, used here as short name, long name and numeric, each
            // parsed as mode, format, value; any other count only logs.
            String[] responses = mAT.getCurrentOperatorInfo();
            
            if (responses.length != 3)
                { DEBUG.p("SystemPhone.updateONS: parse error on AT+COPS response"); }
            else
            {
                l = ATDriver.parseResponseLine("iis", responses[2]);
                numeric = (String)l.get(2);
                // A missing name field becomes empty, which the numeric fallback below replaces
                // with the MCCMNC.
                try { shortName = (String)ATDriver.parseResponseLine("iis", responses[0]).get(2); }
                catch (IndexOutOfBoundsException ex) { shortName = ""; }
                try { longName = (String)ATDriver.parseResponseLine("iis", responses[1]).get(2); }
                catch (IndexOutOfBoundsException ex) { longName = ""; }

                synchronized(mONSMonitor)
                {
					NETDEBUG.p("+updateONS.mONSMonitor");
                    // All three are rewritten within one lock hold so readers see either the old
                    // or the new set.
                    mOperatorNumeric = null;
                    mOperatorAlphaShort = null;
                    mOperatorAlphaLong = null;
                    
                    doOverride = true;
                    // The SIM's operator name is shown only when registered home, and then the
                    // override tables are skipped for it.
                    if (mOpName != null && mRegistrationStatus == REG_STATUS_REGISTERED_HOME)
                    {
                        mOperatorAlphaShort = null; // Just show one name
                        NETDEBUG.p("updateONS: mOperatorAlphaLong set to CPHS op name '" + mOpName + '\'');
                        mOperatorAlphaLong = mOpName;
                        doOverride = false; // override tables are not applied to the CPHS name
                    } 
                    else 
                    {
					    NETDEBUG.p("updateONS: mOperatorAlphaLong set to '" + longName + '\'');
                        mOperatorAlphaShort = shortName;
                        mOperatorAlphaLong = longName;
                    }
					mOperatorNumeric = numeric;
                    // The selection mode is the first field of the first line; 0 means automatic.
                    mOperatorSelectionAutomatic = ((Integer)ATDriver.parseResponseLine(
                    	"i", responses[0]).get(0)).intValue() == 0? true : false;

                    // If all else fails, just use the MCC/MNC
                    if (stringIsAllIntegers(mOperatorAlphaLong) || mOperatorAlphaLong.length() == 0)
                    {
						NETDEBUG.p("updateONS: mOperatorAlphaLong set to all numbers '" + 
							mOperatorNumeric + '\'');
                        mOperatorAlphaLong = mOperatorAlphaShort = mOperatorNumeric;
                    }
		           	// Override only if CPHS said nothing
                    if (doOverride)
                    {
                        // Overrides are keyed by MCCMNC and may rename either name independently.
                        mOperatorAlphaLong = mONSOverride.
                        	checkOverride(mOperatorNumeric, mOperatorAlphaLong);
                        mOperatorAlphaShort = mONSOverride.
                        	checkOverrideShort(mOperatorNumeric, mOperatorAlphaShort);
						NETDEBUG.p("updateONS: mOperatorAlphaLong after override '" + 
							mOperatorAlphaLong + '\'');
                    }
					NETDEBUG.p("-updateONS.mONSMonitor");
                }
                // EONS runs last and takes the lock itself, so a matching OPL and PNN entry
                // replaces the CPHS, network and override names alike.
                if (mLAC != null) { checkEONS(mOperatorNumeric, mLAC); }
                else { DEBUG.p("SystemPhone.updateONS: mLAC null, skipping call to checkEONS"); }
            }
        }
        catch (IndexOutOfBoundsException ex)
        {
            DEBUG.p("SystemPhone.updateONS: parse error on AT+COPS response");
        }
        catch (ATDriverError er) {}
    }
    
	private final void handleCREGResponse(String s)
	{
        String oldCID, oldLAC, oldOperatorAlphaLong;
        int oldRegStatus;
        boolean gprsAttached;
        NetworkStatus ns;
        List response; // [ <mode> ] <state> [,<lac>, <ci>]
        
    	// Old values are kept to decide at the end whether anything listeners care about changed.
    	oldRegStatus = mRegistrationStatus;
        oldCID = mCID;
        oldLAC = mLAC;
        oldOperatorAlphaLong = getOperatorAlpha();
        
        // Check for 2 or 4 parameter response
        response = ATDriver.parseResponseLine("iiss", s);
        // Two fields are a query reply without location and four a query reply with it; anything
        // else is reparsed as the unsolicited form stat[,lac[,ci]].
        if (response.size() == 2)
   		{
    		// <n>,<stat>
        	mRegistrationStatus = ((Integer)response.get(1)).intValue();
        	mCID = null;
    		mLAC = null;
    	}
        else if (response.size() == 4)
        {
    		// <n>,<stat>,<lac>,<ci>
    		mLAC = (String)response.get(2);
    		mCID = (String)response.get(3);
    		mRegistrationStatus = ((Integer)response.get(1)).intValue();
        }
        else // Check for 1 to 3 parameter response
        {
        	response = ATDriver.parseResponseLine("iss", s);
            // An empty parse leaves every field as it was.
            if (response.size() == 0) { return; }
            if (response.size() == 3)
				{ mCID = (String)response.get(2); }
            else
            	{ mCID = null; }
            if (response.size() >= 2)
            	{ mLAC = (String)response.get(1); }
            else 
            	{ mLAC = null; }
            mRegistrationStatus = ((Integer)response.get(0)).intValue();
        }
        
    	// Without a SIM, searching is reported as not registered
		if (!Hardware.isSIMPresent() && 
			mRegistrationStatus == REG_STATUS_SEARCHING) { mRegistrationStatus = REG_STATUS_UNREGISTERED; }
        // Simulated roaming is applied after parsing, so every +CREG keeps reporting roaming while
        // the switch is on.
        if (mRegistrationStatus == REG_STATUS_REGISTERED_HOME && mSimulateRoaming) { mRegistrationStatus = REG_STATUS_REGISTERED_ROAM; }
                
        ns = NetworkStatus.instance();
        // Registration is pushed to NetworkStatus on every response, changed or not.
        if (ns != null) { ns.sendEvent(NetworkStatus.EVENT_RADIO_REGISTRATION, 0, isRegisteredToNetwork()? 1 : 0); }
        
		if (mRegistrationStatus == REG_STATUS_REGISTERED_HOME || 
			mRegistrationStatus == REG_STATUS_REGISTERED_ROAM)
		{
			// A successful registration re-arms the forbidden-network prompt and hides it if
			// shown.
			mIgnoreNextCREG0ForFPLMN = false;
			mHasShownFPLMNPrompt = false;
			SysApp.hideFPLMNOnlyPrompt();
			updateONS();
			// We now have a fix on the cell site & operator, push it to SystemApp
			if (mOperatorNumeric != null && mLAC != null && mCID != null)
				{ SysApp.setCellInfo(mOperatorNumeric, mLAC, mCID); }
		}
		else // We are out of coverage
			onCREGNotRegistered(oldRegStatus);
		
		// The radio counts as attached only when GPRS is attached and circuit registration is home
		// or roaming.
		gprsAttached = false;
		if (mGprsAttached && (mRegistrationStatus == REG_STATUS_REGISTERED_HOME || 
			mRegistrationStatus == REG_STATUS_REGISTERED_ROAM)) { gprsAttached = true; }
        Hardware.notifyRadioAttach(gprsAttached);
        
		// Data policy and listeners are updated only when status, LAC, cell id or displayed name
		// changed, so the periodic poll does not broadcast when nothing moved.
		if (oldRegStatus != mRegistrationStatus || 
			!StringUtils.equalsHandleNulls(mLAC, oldLAC) ||	
			!StringUtils.equalsHandleNulls(mCID, oldCID) ||
			!StringUtils.equalsHandleNulls(oldOperatorAlphaLong, getOperatorAlpha()))
		{
	        checkDataRoamingState(); // This is dependent on registration state
			broadcastNetworkRegistrationChanged();
		}
	}

	private final void handleCGREGResponse(String s)
	{
        List response;
        int responseDigit;
        NetworkStatus ns;
        
        ns = NetworkStatus.instance();
        
        try {
        	// One or three fields are the unsolicited form with the state first; otherwise the
        	// state is the second field, parsed from a string. "+CGREG: 1" gives state 1, while a
        	// query reply of n then state uses the second field.
        	response = ATDriver.parseResponseLine("isss", s);
            if (response.size() == 1 || response.size() == 3)
            	{ responseDigit = ((Integer)response.get(0)).intValue(); }
            else
            	{ responseDigit = Integer.parseInt((String)response.get(1)); }
            // states 7 and 9 are ignored
            if (responseDigit == 7) { return; }
            if (responseDigit == 9) { return; }

            // States 1 and 5 count as attached, every other state as detached.
            mGprsAttached = responseDigit == 1 || responseDigit == 5;
            boolean gprsAttached = false;
        	
            if (mGprsAttached && (mRegistrationStatus == REG_STATUS_REGISTERED_HOME || 
            	mRegistrationStatus == REG_STATUS_REGISTERED_ROAM))
            	{ gprsAttached = true; }
            Hardware.notifyRadioAttach(gprsAttached);
            
			if (ns != null)
				{ ns.sendEvent(NetworkStatus.EVENT_UPDATE_GPRS, 0, mGprsAttached? 1 : 0); }
        }
        catch (Exception exc) {}
	}
	
	private final void handleCTZVResponse(String s)
	{
		int gmtOffsetQuarterHours;
		Date _dt;
		TimeZone tz;
		long milli;
		int year, month, day;
        
        // Expects yy/MM/dd,hh:mm:ss with a signed quarter-hour offset starting at index 17: "+32"
        // reads as 32, and "-20" keeps its sign through substring(17, 20).
        List l = ATDriver.parseResponseLine("s", s);
        String currentTime = (String)l.get(0);
        DEBUG.p("CTZV: At the tone, the time will be: " + currentTime);
        
        String zone = currentTime.charAt(17) == '+' ? currentTime.substring(18, 20) : currentTime.substring(17, 20);
        gmtOffsetQuarterHours = Integer.parseInt(zone); 
        
        // Set the system time only if not logged in to the service
        if (!Service.isLoggedIn()) {
        	// The clock is set from the network only when not logged in to the service; the zone
        	// check below runs either way.
        	DEBUG.p("CTZV: setting the system time");
        	
        	// Parse out the year, month, day
            year = Integer.parseInt(currentTime.substring(0, 2)) + 2000;
            month = Integer.parseInt(currentTime.substring(3, 5));
            day = Integer.parseInt(currentTime.substring(6, 8));
            
            // Two-digit years become 2000 plus the value, and the fields are set in the zone
            // TimeZone.getTimeZone(24) returns before the GMT value is taken.
            _dt = new Date(year, month, day);
            _dt.setTimeZone(TimeZone.getTimeZone(24));
            _dt.setHours(Integer.parseInt(currentTime.substring(9,11)));
            _dt.setMinutes(Integer.parseInt(currentTime.substring(12,14)));
            _dt.setSeconds(Integer.parseInt(currentTime.substring(15,17)));
            
            Hardware.setDate(_dt.getDangerTimeGMT());
        }
        
        // Set the correct timezone if necessary
        _dt = new Date();
        // Offsets are compared in seconds: 32 quarter hours is 32 * 15 * 60 = 28800, and only a
        // mismatch installs a new default zone for that offset.
        milli = (long)_dt.getUnixTimeGMT() * 1000L;
        
        if (_dt.getTimeZone().getOffset(milli) != (gmtOffsetQuarterHours * 15 * 60)) {
        	tz = TimeZone.getTimeZoneFromQuarterHourGMTOffset(gmtOffsetQuarterHours, milli);
        	DEBUG.p("CTZV: New timezone name: " + tz.getDisplayName() + " raw offset: " + tz.getOffset());
        	TimeZone.setDefault(tz);
        }
    }

    private final void handleInvalidAPNorNetworkAuthorization(int errorType)
    {
        // Connections are disabled and the flag set before updateDataConnectionReady, so listeners
        // see data off.
        DEBUG.p("SystemPhone: I think the APN or username/password is invalid; disabling data");
    	
		// Disable data connects due to invalid APN/Password
    	Service.enableConnect(false);
    	
    	// Set the invalid APN flag
    	mInvalidAPN = true;
        // Notify callers listening to connection_ready message that things possibly have changed
        Service.updateDataConnectionReady();
   
    	// Start the timer to clear the invalid apn flag and try 
		activateInvalidAPNAlarm(); // again later
		
		// Show the error only once per APN, and not over the network window
		if (!mHasShownInvalidAPNDialog)
		{
			// The flag is set even when the dialog is suppressed over NetworkWindow, so it will
			// not appear for this APN later either.
			mHasShownInvalidAPNDialog = true;

			String windowName = WindowManager.getActiveScreenWindowName();
			if (!windowName.equals("NetworkWindow"))	
			{
				SysApp.showNoServiceErrorHandler(errorType);
			}
		}

		// notify system observers
    	NetworkStatus ns = NetworkStatus.instance();
    	if (ns != null) { ns.sendEvent(NetworkStatus.EVENT_ROAMING_STATUS); }
    }
	
	
	/**
	 * Injects a line through the same EVENT_UNSOLICITED_RESPONSE path real modem lines take, so
	 * built-in handlers and registered listeners all see it.
	 */
	public final void debugPostUnsolicitedResponse(String s)
	{
		// Relay the unsolicited response into the ModemAsync thread
		// so it gets the processing treatment a real unsolicited signal gets
		mModemAsync.sendEvent(EVENT_UNSOLICITED_RESPONSE, 0, 0, s);
	}
	
    private final void pollCellInfo()
    {
		// The +CREG query checks registration status, LAC and Cell ID all in one
        synchronized(mAT)
        {
            // The +CREG reply is parsed and handled while the mAT monitor is held.
            try { handleCREGResponse(mAT.getGSMRegistrationStatus()); }
            catch (ATDriverError ex) {}
		}
    }



    private final void pollSignalStrength()
	{
		String response = null;
		List p;

		try
		{
			// Timeouts and short replies leave the previous mRSSI and mBER in place.
			response = mAT.getSignalQuality();
			try
			{
				p = ATDriver.parseResponseLine("ii", response);
				mRSSI = ((Integer)p.get(0)).intValue();
				mBER = ((Integer)p.get(1)).intValue();
				sendSignalStrengthEvent();
			}
			catch (IndexOutOfBoundsException ex) {}
		}
		catch (ATDriverError er) {} //catch timeout
	}

    private final void sendSignalStrengthEvent()
    {
        int lastSignalStrength;
        NetworkStatus ns;
        int s;
        
        ns = NetworkStatus.instance();
        if (ns != null)
        {
            s = mRSSI;
            // ASU is bucketed into levels: 99 gives -1, 14 and up 256, 10 to 13 192, 8 and 9 128,
            // 5 to 7 64, below 5 0; for example 11 ASU sends 192.
            if (s == 99) { lastSignalStrength = -1; }
            else if (s >= 14) { lastSignalStrength = 256; }
            else if (s >= 10) { lastSignalStrength = 192; }
            else if (s >=  8) { lastSignalStrength = 128; }
            else if (s >=  5) { lastSignalStrength = 64; }
            else { lastSignalStrength = 0; }
            ns.sendEvent(NetworkStatus.EVENT_SIGNAL_STRENGTH, 0, lastSignalStrength);
        }
    }
	
	private static final String decodeL3NetworkName(
		byte[] b, 
		int off)
	{
		//
		int iei, ext, ieilength, cb;

		try {
			// Reads a network name element: tag at off must be 0x43 or 0x45, length at off+1,
			// coding byte at off+2 with bits 4 to 6 zero and spare bits in its low three.
			// Characters are ((length - 1) * 8 - spare) / 7, so length 5 with 3 spare bits gives
			// 29 / 7 = 4 packed characters from off+3. Reading past the array gives null.
			iei = GSMStrings.unpackToInt(b, off, 1);
			if (iei != 0x43 && iei != 0x45) { return null; }
			ext = GSMStrings.unpackToInt(b, off+2, 1);
			if ((ext & 0x70) != 0x00) { return null; }
			ieilength = GSMStrings.unpackToInt(b, off+1, 1);
			cb = 0x07 & GSMStrings.unpackToInt(b, off+2, 1);
			ext = ((ieilength - 1) * 8 - cb) / 7;
			return GSMStrings.decode8BitTo7BitString(b, off+3, ext);
		}
		catch (IndexOutOfBoundsException ex) { return null; }
	}

	/**
	 * EONS lookup: finds the first OPL record matching the MCCMNC and LAC
	 * of the current network and uses the referenced PNN record as the
	 * operator name.
	 */
	private final void checkEONS(String mccmnc, String lac)
	{
		OPLRecord r;
		PNNRecord p;
		int sz;
		int _lac; //int representation of LAC string
		int i; //temporary loop index
		
		// Skipped until SIMRecordLoader has finished the EONS files.
		if (!mSIMRecordsEONSLoadingEnded || (mPNNs == null && mOPLs == null)) 
		{ 
			NETDEBUG.p("checkEONS: returning: mSIMRecordsEONSLoadingEnded=" + 
				mSIMRecordsEONSLoadingEnded);
			return; 
		}

		// The LAC hex string becomes a number the same way hexShortToInt converts, to compare with
		// the OPL ranges.
		_lac = GSMStrings.unpackToInt(GSMStrings.hexStringToByteArray(lac, 0, 4), 0, 2);
		sz = mOPLs.size();
		
		NETDEBUG.p("checkEONS: mOPLs.size=" + sz);
		
		for (i=0; i<sz; ++i)
		{
			r = (OPLRecord)mOPLs.elementAt(i);
			// The first matching OPL record decides: if its PNN slot was kept as null, the method
			// returns without renaming.
			if (r.matches(mccmnc, _lac))
			{
				//PNN index is 1-based
				try {
					// PNN index 1 is element 0; an index past mPNNs throws and the search moves to
					// the next OPL record.
					p = (PNNRecord)mPNNs.elementAt(r.mPNNIndex - 1);
					if (p != null)
					{
	                    synchronized(mONSMonitor)
	                    {
							mOperatorAlphaLong = p.mNetName;
							mOperatorAlphaShort = p.mShortName;
							NETDEBUG.p("checkEONS: mOperatorAlphaLong after override '" + 
								mOperatorAlphaLong + '\'');
	                    }
					}
					return;
				}
				catch (IndexOutOfBoundsException ex) { } // try the next OPL record
			}
		}
	}
	
	/** For use by {@link #applyVoiceStreamScanRules applyVoiceStreamScanRules}: returns EONS names for the given network */
	
	private final Vector EONSNamesForNetwork(String mccmnc)
	{
		Vector ret = new Vector();
		
		// Unlike checkEONS the LAC is ignored, so every PNN name any OPL record assigns to the
		// network is returned, in OPL order, as {long, short} pairs.
		if (!mSIMRecordsEONSLoadingEnded || (mPNNs == null && mOPLs == null)) { return ret; }
		int sz = mOPLs.size();
		for (int i=0; i<sz; ++i)
		{
			OPLRecord r = (OPLRecord)mOPLs.elementAt(i);
			if (r.matches(mccmnc))
			{
				//PNN index is 1-based
				try {
					PNNRecord p = (PNNRecord)mPNNs.elementAt(r.mPNNIndex - 1);
					if (p != null)
					{
						ret.addElement(new String[] { p.mNetName, p.mShortName });   
					}
				}
				catch (IndexOutOfBoundsException ex) { }
			}
		}
		return ret;
	}
	
	/**
	 * Applies naming rules to scan results: the current network keeps its
	 * current names, networks known to EONS get their EONS names, and the
	 * home network gets the CPHS operator name. Duplicate long names are dropped.
	 * 
	 * @param ret operators as returned by {@link #parseOperatorList(String) parseOperatorList}
	 * @return a new array with the filtered operators
	 */
	
	private final GSMOperatorRecord[] applyVoiceStreamScanRules(
		GSMOperatorRecord[] ret, // operator list
		String currentNetwork, // mccmnc of network connected to 
		String currentLong, // current long op name
		String currentShort // current short op name
		)
	{
		int i; // temporary loop variable
		int j; // another temporary loop variable
		Vector legacy;
		Vector UNI = new Vector();
		Hashtable uniquesFilter;
		Vector eonsResults;
		String[] eonsResult;
		int sz;
		
		// Long names already added are kept in uniquesFilter, so the first occurrence wins and
		// later duplicates, even from other networks, are dropped.
		uniquesFilter = new Hashtable();
		
		for (i=0; i<ret.length; ++i)
		{
			// current network keeps its current names
			if (ret[i].mNumeric.equals(currentNetwork))
			{ 
				// The current network's entry takes the names shown on the idle screen,
				// overwriting any override-table names.
				ret[i].mAlphaLong = currentLong;
				ret[i].mAlphaShort = currentShort;

				// Only add unique networks to the results list
				if (!uniquesFilter.containsKey(ret[i].mAlphaLong))
				{
					UNI.addElement(ret[i]);
					uniquesFilter.put(currentLong, this);
				}
			}
			else
			{
				// Add ALL the EONS names to the result list
				eonsResults = EONSNamesForNetwork(ret[i].mNumeric);
				// A network with EONS names is replaced by one new record per distinct name,
				// keeping its MCCMNC and mode; the scanned record itself is not added.
				sz = eonsResults.size();
				if (sz != 0)
				{
					for (j=0; j<sz; ++j)
					{
						eonsResult = (String[])eonsResults.elementAt(j); 

						// Only add unique networks to the results list
						if (!uniquesFilter.containsKey(eonsResult[0]))
						{
							UNI.addElement(new GSMOperatorRecord(
								eonsResult[0], eonsResult[1], 
								ret[i].mNumeric, ret[i].mMode));
							uniquesFilter.put(eonsResult[0], this);
						}
					}
				}
				else 
				{
					// Without EONS names, a network whose MCCMNC prefixes the IMSI is labelled
					// with the SIM's operator name and no short name.
					if (mOpName != null && 
						mIMSI != null && 
						mIMSI.startsWith(ret[i].mNumeric)) 
					{ 
						ret[i].mAlphaLong = mOpName;
						ret[i].mAlphaShort = null;
					}
					
					// Only add unique networks to the results list
					if (!uniquesFilter.containsKey(ret[i].mAlphaLong)) 
					{ 
						UNI.addElement(ret[i]); 
						uniquesFilter.put(ret[i].mAlphaLong, this);
					}
				}
			}
		}
		
		//vector => array
		legacy = UNI;
		// Result order follows the scan, with EONS expansions standing where their network was.
		ret = new GSMOperatorRecord[legacy.size()];
		for (i=0; i<ret.length; ++i)
			{ ret[i] = (GSMOperatorRecord)legacy.elementAt(i); }
		return ret;
	}
	
	/** Converts a 3 byte BCD network code into an MCCMNC string, or null if unused */
	
	private static final String L3NetworkCodeToString(byte[] b, 
		int off)
	{
		int j;
		StringBuffer bufMCCMNC;
		
		// An unused entry starts with 0xFF, read as -1. Digits come from nibbles in this order:
		// byte 0 low and high, byte 1 low, byte 2 low and high, then byte 1 high when it is not
		// 0xF; bytes 21 F3 54 give "12345" and 21 63 54 give "123456".
		if (b[off] == -1) { return null; }
		bufMCCMNC = new StringBuffer(6);

		bufMCCMNC.append((char)('0' + ((b[off] & 0xf))));
		bufMCCMNC.append((char)('0' + ((b[off] >> 4) & 0xf)));
		bufMCCMNC.append((char)('0' + ((b[off+1] & 0xf))));
		bufMCCMNC.append((char)('0' + ((b[off+2] & 0xf))));
		bufMCCMNC.append((char)('0' + ((b[off+2] >> 4) & 0xf)));
		// third MNC digit, 0xf if absent
		j = (b[off+1] >> 4) & 0xf;
		if (j != 0xf) { bufMCCMNC.append((char)('0' + j)); }
		return bufMCCMNC.toString();
	}
	
	/** @return String if fplmn, null otherwise */
	
	private final String doesOperatorListContainOnlyFPLMNs(GSMOperatorRecord[] operators)
    {
		String[] fplmns;
        byte[] FPLMNsEF;

        // read EF FPLMN
        try{ FPLMNsEF = mSR.readSIMEFTransparent(28539); }
        catch (ATDriverError er){ return null; }
        
        // Get the individual operator numerics
        fplmns = new String[4];
        // Only the first four 3-byte entries of the forbidden list are examined; a read error
        // returns null, so no prompt.
        for (int i=0; i < 4; i++)
        {
            fplmns[i] = L3NetworkCodeToString(FPLMNsEF, i * 3);
             DEBUG.p("FPLMN " + i + ": " + 
			(fplmns[i] == null? "<none>" : fplmns[i]));
        }

        return internalDoesOperatorListContainOnlyFPLMNs(operators, fplmns);
    }
	
	private final static String internalDoesOperatorListContainOnlyFPLMNs(
		GSMOperatorRecord[] operators, String[] fplmns)
	{
		int i, j;
		String forbiddenNetwork;

        // Returns the first mode-3 operator found in the forbidden list, but only if every scanned
        // operator has mode 0 or 3; another mode ends the loop early and gives null. Modes [3
        // forbidden, 0] give that MCCMNC, [3 forbidden, 2] give null, and an empty scan gives
        // null.
        forbiddenNetwork = null;
        i = 0;
        for (i=0; i < operators.length; i++)
        {
        	if (forbiddenNetwork == null && 
        		operators[i].mMode == 3) 
        	{
        		for (j=0; j < fplmns.length; j++)
        			{ if (fplmns[j] != null && 
        				fplmns[j].equals(operators[i].mNumeric))
        				{ forbiddenNetwork = operators[i].mNumeric; break; } }
            }
            
            // We're good as long as the mode of the returned operators is: "unknown" and "forbidden"
            if (!(operators[i].mMode == 0 || operators[i].mMode == 3)) { break; }
        }

        // If we hit the end of the list without reading another mode then return our undesired match
        if (i == operators.length && forbiddenNetwork != null) { return forbiddenNetwork; }
        return null;
	}
	
	/**
	 * @return true if and only if the stored previous prompt time and the current time span more than one week.
	 * @return true if the previous time does not exist, or it couldn't be read from storage
	 */
	
	private final boolean FPLMNHasPromptPeriodElapsed()
    {
    	// The stored time plus seven days is compared with now: a prompt stored eight days ago has
    	// elapsed, one stored six days ago has not. A missing or unreadable value counts as
    	// elapsed.
    	try
        {
    		Date lastPromptTime = new Date(); // Yes, this gets clobbered immediately.
        	lastPromptTime.setDangerTimeGMT(mSettingsDB.getIntValue(SETTINGS_DB_LAST_FPLMN_PROMPT_TIME));
            lastPromptTime.addDays(FPLMN_PROMPT_PERIOD_DAYS);
            
        	if (lastPromptTime.compareTo(new Date()) <= 0) { return true; } // If the last prompt time, plus the prompt period is less than right now
        	return false;
        }
        catch(SettingsDBException ex) { return true; }
    }

    /**
     * Stores now in the same GMT form FPLMNHasPromptPeriodElapsed reads back.
     */
    private final void FPLMNUpdateLastPromptTime()
    	{ mSettingsDB.setIntValue(SETTINGS_DB_LAST_FPLMN_PROMPT_TIME, new Date().getDangerTimeGMT()); }
    
    /** Shows the FPLMN-only prompt if only forbidden networks are available. */
    
	private final void checkFPLMNPromptCase()
	{
		String forbiddenOperator;
		
        // Cheap checks come first; the scan below blocks the calling thread while the modem
        // searches, so it runs only when the prompt is enabled, not yet shown and due.
        if (mHasShownFPLMNPrompt)
        {
        	DEBUG.p("CheckFPLMNPromptCase: Not checking because prompt has been shown already");
            return;
        }

        // Disabled unless the config option is present
        if (!Config.hasOption("fplmn_prompt"))
        {
        	DEBUG.p("CheckFPLMNPromptCase: not checking; disabled by config option");
        	return;
        }
        
        // Early out if the minimum number of days hasn't elapsed since the last time we've shown the prompt
        if (!FPLMNHasPromptPeriodElapsed())
        {
        	DEBUG.p("CheckFPLMNPromptCase: not checking; min time period not elapsed");
        	return;
        }
        
        if (getRegistrationStatus() == REG_STATUS_UNREGISTERED && 
        	isOperatorSelectAutomatic())
        {
        	// Whatever the scan outcome, the finally block clears mUserSpecifiedManualMode
        	// afterwards.
        	try
        	{
				// A forbidden-only scan shows the prompt and records the time; any other result
				// hides it.
				forbiddenOperator = doesOperatorListContainOnlyFPLMNs(scanForOperators());
				if (forbiddenOperator != null)
				{
					mHasShownFPLMNPrompt = true;
					FPLMNUpdateLastPromptTime();
					SysApp.showFPLMNOnlyPrompt(forbiddenOperator);
				}
				else { SysApp.hideFPLMNOnlyPrompt(); }
			}
			catch (PhoneException ex) {}
			finally { mUserSpecifiedManualMode = false; }
        }
	}
	
    public final void setActiveSpeaker(int activeSpeaker)
    {
    	int eventWhat;
        
        synchronized(this)
        {
        	// Modem errors on route selection are ignored; the route is still recorded and its
        	// stored volume pushed.
        	try { mAT.selectSpeaker(activeSpeaker); }
        	catch (ATDriverError er) {}
            mActiveSpeaker = activeSpeaker;
            if (activeSpeaker == SPEAKER_HEADSET)
            {
				eventWhat = EventType.WHAT_SPEAKER_HEADSET;
				setActiveSpeakerVolume(mHeadsetVol);
            }
            else if (activeSpeaker == SPEAKER_INTERNAL)
            {
				eventWhat = EventType.WHAT_SPEAKER_INTERNAL;
                setActiveSpeakerVolume(mInternalVol);
            }
            else if (activeSpeaker == SPEAKER_SPEAKERPHONE)
            {
				eventWhat = EventType.WHAT_SPEAKER_SPEAKERPHONE;
                setActiveSpeakerVolume(mSpeakerphoneVol);
            }
			else if (activeSpeaker == SPEAKER_BLUETOOTH)
			{
				eventWhat = EventType.WHAT_SPEAKER_BLUETOOTH;
				// Bluetooth sends MAX_VOLUME to the modem rather than mBluetoothVol; the Bluetooth
				// gain itself goes through the telephone process in setSpeakerVolume.
				setActiveSpeakerVolume(MAX_VOLUME); // Set Bluetooth volume to its max
			}
           	else { throw new RuntimeException("Invalid speaker argument"); }
           	// audio route changed
           	EventManager.processEvent(new Event(EventType.EVENT_ACTIVE_SPEAKER_CHANGED, eventWhat));
        }
    }
    
    private final void setActiveSpeakerVolume(int inVolume)
    { 
 		DEBUG.p("setActiveSpeakerVolume: " + inVolume);
 		// Always targets the recorded route, so callers switching routes must update
 		// mActiveSpeaker first.
 		mAT.setSpeakerVolume(inVolume, mActiveSpeaker); 
 	}
 	
    
    /** Retries via timer until the SIM is ready for IO, then loads SIM records */
    
    private final void tryLoadSIMRecords() 
    {
    	// Until the SIM accepts IO the retry timer is restarted, and the next try arrives as a
    	// TC_TRY_LOAD_SIMRECORDS timer event. Once ready, loading starts only once per SIM,
    	// guarded by mSIMRecordsLoadingStarted, and the IMSI is read before the loader starts.
    	if (!mAT.isSIMReadyForIO())
        {
        	 if (mSIMReadyTimer == null) 
        		{ mSIMReadyTimer = new Timer(SIM_READY_POLL_MSECS, false, mModemAsync, new TimerContext(TC_TRY_LOAD_SIMRECORDS)); }
             mSIMReadyTimer.start();
        }
        else if (!mSIMRecordsLoadingStarted)
        {
            mSIMRecordsLoadingStarted = true;
		    internalGetSIMID();
	        DEBUG.p("SIM ready, starting to load SIM records");
            // The loader starts its own thread in its constructor, so no reference needs to be
            // kept.
            new SIMRecordLoader();
        }
    }

	private final void checkDataRoamingState()
	{
		NetworkStatus networkStatus;
		
	    // When registered: home turns data and upgrades on; roaming with data roaming on enables
	    // data and allows upgrades only if OTA is allowed; roaming with it off disables both.
	    // Unregistered only clears home status and error type 17. An invalid APN returns before
	    // any of this.
	    networkStatus = NetworkStatus.instance();
	    
		// Data stays off while the APN is invalid
		if (mInvalidAPN) { return; }

		// If we are not registered
		if (mRegistrationStatus != REG_STATUS_REGISTERED_HOME && 
			mRegistrationStatus != REG_STATUS_REGISTERED_ROAM)
		{
	        // Exceptions from sending, including a null NetworkStatus instance, are swallowed.
	        try { networkStatus.sendEvent(NetworkStatus.EVENT_ROAMING_STATUS); }
    	    catch (Exception ex) {}

			mInHomePLMN = false;
			Service.clearConnectionErrorOfType(17);
		}
		else 
		{
			mInHomePLMN = isHomePLMN();
			if (mInHomePLMN)
			{
				DEBUG.p("ROAMING: (home) Data on!");
				RadioInterface.getRadioInterface().setDataEnable(true);
				Service.enableConnect(true);
			
	            // Unset any pre-existing data disable due to roaming conditions
		       	Service.clearConnectionErrorOfType(
		       		17);
				
				SystemUpgrade.enableUpgrade(true);
			}
			else if (Settings.isDataRoamingEnabled())
			{
				DEBUG.p("ROAMING: Data enabled");
				RadioInterface.getRadioInterface().setDataEnable(true);				
				Service.enableConnect(true);
			
            // Unset any pre-existing data disable due to roaming conditions
	       	Service.clearConnectionErrorOfType(
	       		17);
			
            // Upgrade only if OTA is allowed while roaming
			SystemUpgrade.enableUpgrade(isOTAAllowed());
			}
			else
			{
				DEBUG.p("ROAMING: data off!");
				Service.enableConnect(false);
				SystemUpgrade.enableUpgrade(false);
				RadioInterface.getRadioInterface().setDataEnable(false);
				NetworkStatus ns = NetworkStatus.instance();
				if (ns != null)
					{ ns.sendEvent(NetworkStatus.EVENT_UPDATE_GPRS, 0, 0); }
			}
			
	        try { networkStatus.sendEvent(NetworkStatus.EVENT_ROAMING_STATUS); }
    	    catch (Exception ex) {}
			
	        // Notify callers listening to connection_ready message that things possibly have changed
	        Service.updateDataConnectionReady();
		}
	}
	
	/**
	 * Four hex characters from offset o become a 16-bit number through a 2-byte array; used for
	 * LACs in +CREG and in the home PLMN list.
	 */
	private static final int hexShortToInt(String s, int o)
		{ return GSMStrings.unpackToInt(GSMStrings.hexStringToByteArray(s, o, 4), 0, 2); }
	
	private final boolean isHomePLMN()
	{
    	String operatorAlphaLong;
    	String operatorAlphaShort;
    	String operatorNumeric;
    	String plmnString;
    	StringTokenizer st;
    	boolean ret;
    	
    	// Simulated roaming forces false even for a home registration; otherwise a home status
    	// from the modem wins before any list is consulted.
    	if (mSimulateRoaming) { return false; }
        synchronized(mONSMonitor)
        {
            operatorAlphaLong = mOperatorAlphaLong;
            operatorAlphaShort = mOperatorAlphaShort;
            operatorNumeric = mOperatorNumeric;
        }
        
        if (mRegistrationStatus == REG_STATUS_REGISTERED_HOME) { return true; }

        // See if there's a home PLMN list to match
        plmnString = Settings.getHomePLMN();
        // With no home PLMN list, a roaming registration counts as home only when the long or
        // short operator name equals the SIM's operator name.
        if (plmnString == null || plmnString.length() == 0)
        {
            if (mOpName != null && mOpName.length() > 0)
            {
            	ret = false;
            	if (StringUtils.equalsHandleNulls(operatorAlphaLong, 
            		mOpName) || StringUtils.equalsHandleNulls(operatorAlphaShort, mOpName))
            		{ ret = true; }
                return ret;
            }
            return false;
        }
        
        ret = false;
        // Formats:
        //  ONS:<name>;<name>;...
        //  MCCMNC:<mccmnc>* matches any LAC, <mccmnc>[<lac>] or <mccmnc>[<lac>-<lac>] match a LAC or range
        if (plmnString.startsWith("ONS:") && operatorAlphaLong != null)
        {
            // ONS:A;B matches when the current long name equals one of the names; running out of
            // tokens ends the search with false.
            st = new StringTokenizer(plmnString.substring(4), ";");
            try { while (!st.nextToken().equals(operatorAlphaLong)); ret = true; }
            catch (NoSuchElementException ex) { /* no match */ }
        }
        else if (plmnString.startsWith("MCCMNC:") && operatorNumeric != null && mLAC != null)
        {
            int i = 0;
            // Each occurrence of the MCCMNC is checked: after it, '*' matches any LAC, '[' starts
            // four hex digits, and '-' right after them starts an upper bound.
            // MCCMNC:12345[0100-01FF] matches LAC "0150", MCCMNC:12345[0150] only that LAC.
            // Running off the end of the string returns false.
            while ((i = plmnString.indexOf(operatorNumeric, i)) >= 0)
            {
                i += operatorNumeric.length();

                try
                {
                    final char c;
                    
                    c = plmnString.charAt(i);
                    // If the next character is a * then we match unconditionally
                    if (c == '*') { return true; }

                    // Otherwise look for [
                    if (c != '[') { continue; }

                    // Unpacked LAC value
                    int minLAC = hexShortToInt(plmnString, i + 1);
                    int curLAC = hexShortToInt(mLAC, 0);
                    
                if (plmnString.charAt(i + 5) == '-')
                    { // Look for a range
                        int maxLAC = hexShortToInt(plmnString, i + 6);
                        if (curLAC >= minLAC && curLAC <= maxLAC) { return true; }
                    }
                    // Match explicit LAC value
                    else if (minLAC == curLAC) { return true; }
                }
                catch (IndexOutOfBoundsException ex) { return false; }
            }
        }
        return ret;
	}

        
	private final void clearState()
	{
		// Runs on channel open and close. SIM caches and network fields are reset, while the IMEI,
		// IMEISV, baud rate, radio version, volumes, active speaker, simulated roaming and
		// manual-mode flag survive.
		clearAllCachedSIMFiles();
		mSysATHasInited = false;
		mOperatorAlphaLong = null;
		mOperatorAlphaShort = null;
		mOperatorNumeric = null;
		mLAC = null;
		mCID = null;
		mMuteCount = 0;
		mRegistrationStatus = REG_STATUS_UNKNOWN;
		mRSSI = -1;
		mBER = -1;
		mIsPINEnabled = false;
		mGprsAttached = false;
		mInvalidAPN = false;
		mOffHook = false;
		mRinging = false;
		mInHomePLMN = false;
		mHasShownFPLMNPrompt = false;
		mHasShownInvalidAPNDialog = false;
		mIgnoreNextCREG0ForFPLMN = false;
		mLUPRejectCause = 0;
		mLUPRejectMCCMNC = "";
		mPTTCallActive = false;
	}
	
	private final void clearAllCachedSIMFiles()
	{
    	// Resetting mSIMRecordsLoadingStarted lets tryLoadSIMRecords start a new loader, and the
    	// null fields make each loader step read its file again.
    	mCachedStatus = 0;
		//clear anything that is set as a result of loading SIM records
		mSIMRecordsLoadingStarted = false;
		mSIMRecordsEONSLoadingEnded = false;
		mSIMRecordsLoadingEnded = false;
		mIMSI = null;
		mPNNs = null;
		mOPLs = null;
		mVMPhoneNumber = null;
		mICCID = null;
		mGID1 = null;
		mGID2 = null;
		mPhoneNumber = null;
		mSPN = null;
		mOpName = null;
		mCallForwardFlags = null;
		mMessageWaitingFlags = null;
		mSST = null;
		mCSPFeatures = null;
		mFDNActive =false;
	}
	
    private final void checkConfigIMEISV() throws ATDriverError
    {
		// Read, let the driver check its configuration against the value, then read again so
		// mIMEISV reflects any change the check made.
		internalGetIMEISV();
        mAT.checkConfigIMEISV(mIMEISV); //check if SV and verify the config status
		internalGetIMEISV();
	}
	
	/** Applies the ROM table name overrides to scan results. */
	
	private final void applyROMTableOverrideToScan(GSMOperatorRecord[] ret)
	{
		int i;
		
		for (i=0; i<ret.length; ++i)
		{
			// Overrides may replace either name per MCCMNC before the naming rules run.
			ret[i].mAlphaLong = mONSOverride.checkOverride(ret[i].mNumeric, ret[i].mAlphaLong);
			ret[i].mAlphaShort = mONSOverride.checkOverrideShort(ret[i].mNumeric, ret[i].mAlphaShort);
		}
	}
	
    //System monitor
    public final void registerForSysAT_OnChannelAvailable(Listener l, int t) 
    {
		// Uses the lock fire_SysAT_OnChannelAvailable holds, so a late registrant is sent its
		// event at once and an earlier one gets it from the broadcast.
		synchronized(mSysAT_OnChannelAvailable_Listeners)
		{

			mSysAT_OnChannelAvailable_Listeners.addElement(new Event(l, t));
			
			// If we've already initialized
			if (mSysATHasInited)
				l.sendEvent(t);
		}
    }
    
    public final void unregisterForSysAT_OnChannelAvailable(Listener l) 
    {
		int i, sz;
		
		synchronized(mSysAT_OnChannelAvailable_Listeners)
		{
			sz = mSysAT_OnChannelAvailable_Listeners.size();
			for (i=0; i<sz; ++i)
			{
				if (((Event)mSysAT_OnChannelAvailable_Listeners.elementAt(i)).target == l)
				{
					mSysAT_OnChannelAvailable_Listeners.removeElementAt(i);
					break;
				}
			}
		}
    }
    
    private final void fire_SysAT_OnChannelAvailable()
    {
		int i, sz;
		
	    // The flag is set and the broadcast sent under the list lock; clearState resets the flag
	    // when the channel opens or closes, so later registrants wait for the next init.
	    synchronized(mSysAT_OnChannelAvailable_Listeners)
		{
			// Make sure all new listeners get their event immediately
			mSysATHasInited = true;
			
			sz = mSysAT_OnChannelAvailable_Listeners.size();
			for (i=0; i<sz; ++i)
				{ new Event((Event)mSysAT_OnChannelAvailable_Listeners.elementAt(i)).sendToTarget(); }
		}
    }

    public final void registerForSysAT_OnChannelClose(Listener l, int t) 
    {
		synchronized(mSysAT_OnChannelClose_Listeners)
		{
			mSysAT_OnChannelClose_Listeners.addElement(new Event(l, t));
		}
    }
    
    public final void unregisterForSysAT_OnChannelClose(Listener l) 
    {
		int i, sz;
		
		synchronized(mSysAT_OnChannelClose_Listeners)
		{
			sz = mSysAT_OnChannelClose_Listeners.size();
			for (i=0; i<sz; ++i)
			{
				if (((Event)mSysAT_OnChannelClose_Listeners.elementAt(i)).target == l)
				{
					mSysAT_OnChannelClose_Listeners.removeElementAt(i);
					break;
				}
			}
		}
    }
    
    private final void fire_SysAT_OnChannelClose()
    {
		int i, sz;
		
	    synchronized(mSysAT_OnChannelClose_Listeners)
	    {
	    	// Close listeners are fired only when a close happens; there is no flag, so
	    	// registering after a close sends nothing.
	    	sz = mSysAT_OnChannelClose_Listeners.size();
	    	for (i=0; i<sz; ++i)
	    		{ new Event((Event)mSysAT_OnChannelClose_Listeners.elementAt(i)).sendToTarget(); }
	    }
    }

    public final ATDriver getSysATDriver() { return mAT.getATDriver(); }
    
	//init
	private final void initFields()
	{
		// Sets the starting state before the dispatcher thread starts, including the mONSMonitor
		// lock later code synchronizes on.
		mPollFrequently = false;
		mONSMonitor = new Object();
		mIMEI = null;
		mIMEISV = null;
		mOperatorSelectionAutomatic = true;
		mUserSpecifiedManualMode = false;
		mOperatorAlphaLong = null;
		mOperatorAlphaShort = null;
		mOperatorNumeric = null;
		mLAC = null;
		mCID = null;
		mRegistrationStatus = REG_STATUS_UNKNOWN;
		mRSSI = -1;
		mBER = -1;
		mCachedStatus = 0;
		mIsPINEnabled = false;
		mGprsAttached = false;
		mIMSI = null;
		mSIMRecordsLoadingStarted = false;
		mSIMRecordsEONSLoadingEnded = false;
		mSIMRecordsLoadingEnded = false;
		mFDNActive = false;
		mICCID = null;
		mGID1 = null;
		mGID2 = null;
		mPNNs = null; // PNNRecord elements or null
		mOPLs = null; // OPLRecord elements or null
		mVMPhoneNumber = null;
		mPhoneNumber = null;
		mOpName = null; // CPHS
        mSPN = null;
		mCallForwardFlags = null;
		mMessageWaitingFlags = null;
		mSST = null;
	}
	
	public SystemPhone()
	{
		super();
		
		initFields();
		
		// ModemAsync must exist before SystemATDriver is built below, since that driver's
		// callbacks post to phone.mModemAsync and its constructor calls init().
		createModemAsync();
		
		mUnsolicitedListeners = new Vector();
		mSIMReadyEvents = new Vector();
		mSysAT_OnChannelAvailable_Listeners = new Vector();
		mSysAT_OnChannelClose_Listeners = new Vector();
		mNetworkRegistrationEvents = new Vector();
		
		// Bluetooth starts at MAX_VOLUME, the value setActiveSpeaker sends when Bluetooth is
		// selected.
		mBluetoothVol = MAX_VOLUME;
		mActiveSpeaker = -1; // no active speaker yet
		mAT = new EnforaATCommandDriver(new SystemATDriver(this));
		// SIM file access goes through the same command wrapper as every other modem call.
		mSR = SIMRecords.makeInstance(mAT);
		mSettingsDB = new SettingsDB(SETTING_SDB_NAME);
		mONSOverride = new ONSOverride();
		
		// A static flag on ATDriver, set here before the radio is turned on.
		ATDriver.sModeInBandUnsolicited = true;
        // The radio is enabled on a separate thread so the constructor does not wait for it;
        // radio_enabled counts as 1 when unset.
        if (Settings.getIntValue("radio_enabled", 1) != 0)
        	{ (new Thread(new RadioEnabler(), "radio enabler")).start(); }
	}
    
    //Inner
    static final class ULRecord
    {
    	/**
    	 * Prefix to match, listener to notify and event type to send; fixed once registered.
    	 */
    	final String startsWith;
    	final Listener l;
    	final int type;
		
		ULRecord(String str, 
			Listener listener,
			int evType)
		{
			super();
			startsWith = str;
			l = listener;
			type = evType;
		}
	}
 
	/**
	 * Turns the radio on from its own thread, started by the constructor when the radio_enabled
	 * setting is not 0.
	 */
	private class RadioEnabler implements Runnable
	{
		public void run()
		{
			DEBUG.p("SystemPhone is turning the radio on!");
			Hardware.enableRadio(true, true);
		}
	}
	
	/**
	 * Channel callbacks for this phone: they reset phone state directly and hand modem work on to
	 * ModemAsync.
	 */
	static final class SystemATDriver extends ATDriver
	{
		final SystemPhone phone;

		/** @overrides */
		
		protected final void onChannelAvailable()
		{
			// State is cleared before init is queued, so EVENT_INIT_MODEM starts from empty SIM
			// and network fields.
			phone.clearState();
			phone.mModemAsync.sendEvent(EVENT_INIT_MODEM);
		}
		
		/** @overrides */
		
		protected final void onChannelClose()
		{
			phone.clearState();
			
		    NetworkStatus ns = NetworkStatus.instance();
		    if (ns != null) 
		    {
		    	// NetworkStatus is told the phone is unregistered with signal -1, the same values
		    	// as before any reading.
		    	ns.sendEvent(NetworkStatus.EVENT_RADIO_REGISTRATION, 0, 0);
		    	ns.sendEvent(NetworkStatus.EVENT_SIGNAL_STRENGTH, 0, -1);
		    }
		    
			phone.fire_SysAT_OnChannelClose();
		}
		
		/** @overrides */
		
		protected final void handleUnsolicitedResponse(String s)
		{
			// +CMT and +CDS are followed by a PDU line
			StringBuffer ret;
			String line;
			if (s.startsWith("+CMT:") || s.startsWith("+CDS:"))
			{
				// Read the following line here so the handler gets
				// the response and its PDU in one piece.
				synchronized(this)
				{
					try
					{
						// Automatic response handling is paused so getNextLine returns the PDU
						// line here, and resumes in finally even if the read fails; the header and
						// PDU are joined with a carriage return between them.
						stopAutoHandleResponse();
						ret = new StringBuffer(s);
						ret.append('\r');
						s = ret.toString();
						line = getNextLine();
						s = s + line;
					}
					catch (ATDriverError err) {}
					finally { resumeAutoHandleResponse(); }
				}
			}
			// Every unsolicited line, joined or not, is handled on the dispatcher thread.
			phone.mModemAsync.sendEvent(EVENT_UNSOLICITED_RESPONSE, 0, 0, s);
		}

		SystemATDriver(SystemPhone _phone)
		{
			// init() runs after phone is assigned, since the callbacks above dereference phone.
			super(3, "sys");
			phone = _phone;
			init();
		}
	}
	
	/**
	 * Runs modem work on the SystemPhone dispatcher thread.
	 */
	
    final static class ModemAsync extends Listener
    {
    	/**
    	 * Back-reference used by every handler; all handlers run on the dispatcher thread made in
    	 * createModemAsync.
    	 */
    	final SystemPhone phone;

		/**
		 * These only post events, so any thread may call them; the work runs later on the
		 * dispatcher thread in order.
		 */
		final void updatePollTime() { sendEvent(EVENT_UPDATE_POLL_TIME); }
		final void stopPollTimer() { sendEvent(EVENT_STOP_POLL_TIMER); }
		final void manualPoll(){ sendEvent(EVENT_POLL_MANUAL); }
    
		/** have the SIM status polled in ModemAsync when status is unknown or busy */
    
		final void getSIMStatus()
			{ sendEvent(EVENT_GET_SIMSTATUS); }
		
		final void getIMSI() { sendEvent(EVENT_GET_SIMID); }
			
		/** writes a transparent EF on the dispatcher thread */
	
	    final void writeSIMEFTransparent(int EFid, byte[] data)
	    	{ sendEvent(EVENT_WRITE_SIMEFTRANSPARENT, 32544, EFid, data); }

		final void writeSIMEFRecord(
			int DFid,
			int EFid,
			byte[] data, Event done)
		{
			// Layout read by the EVENT_WRITE_SIMEFRECORD handler: DF id, EF id, record number 1,
			// data, done; only record 1 is ever written through this path.
			final Vector v = new Vector();
			v.addElement(new Integer(DFid));
			v.addElement(new Integer(EFid));
			v.addElement(new Integer(1));
			v.addElement(data);
			v.addElement(done);
			sendEvent(EVENT_WRITE_SIMEFRECORD, 0, 0, v);
		}
		
		/** 
		 * Asks the dispatcher thread to refresh the current operator.
		 */
		
		final void initCurrentOperator()
		{
			// From the dispatcher thread this still only queues, so the refresh would run after
			// the current handler; hence the warning.
			if (Thread.currentThread() == phone.mThread)
				{ DEBUG.p("WARN: SystemPhone.ModemAsync.initCurrentOperator: caller probably intended to call SystemPhone.initCurrentOperator"); }
			phone.mModemAsync.sendEvent(EVENT_INIT_CURRENT_OPERATOR);
		}
		
		final void onEnforaSIMRemoved() { phone.mModemAsync.sendEvent(EVENT_ON_ENFORA_SIM_REMOVED); }
		
		/** passes the PIN2 unlock into the ModemAsync context */
		
		final void unlockPIN2(String PIN2, Event done)
		{
			AsyncResult res;
			
			// The PIN and done travel in one AsyncResult: the handler reads done as the user
			// argument and the PIN as the result.
			res = new AsyncResult(done, PIN2, null);
			new Event(this, EVENT_UNLOCK_PIN2, 0, 0, res).sendToTarget();
		}
		
        public final boolean receiveEvent(Event e) 
        {
        	int _DFid, _EFid, recordNumber;
        	Event done;
        	byte[] data;
        	IPCIncoming incoming;
        	IPCMessage msg;
        	Event toFire, responseEvent;
            AsyncResult inResult;
            PhoneException error;
        	ULRecord ul;
        	Vector v;
        	ATDriverAsyncResult r;
        	String response;
            int i, sz;
    		TimerContext c;
        	String pin;

            // Every handled case returns true; only the default case reaches super.receiveEvent.
            switch (e.type)
            {
            	case EventType.EVENT_MESSAGE:
					// IPC requests with what 10 carry raw AT text in the usb_data byte array,
					// decoded with the platform default charset; other IPC messages are consumed
					// without action.
					if (e.what == WHAT_IPC_MODEM)
					{
						incoming = (IPCIncoming)e.argument;
						msg = incoming.getMessage();

						try {
							DEBUG.p("SysPhone: received sysmodem request");
							String at = new String(msg.findByteArray("usb_data"));
							phone.mAT.sendRawATCommand(at);
						}
						catch (ModemErrorResult er) { er.printStackTrace(); }
						catch (ATDriverError er) 
						{ 
							DEBUG.p("Modem unavailable");
							er.printStackTrace();
						}
							
					}
                    return true;

                case EventType.EVENT_ALARM:
                	// Alarms are re-sent as EVENT_ALARM_EVENT with the same fields, and that
                	// handler picks the alarm by its data value.
                	sendEvent(EVENT_ALARM_EVENT, e.what, e.data, e.argument);
                	return true;

            	case EVENT_TRY_READ_SIMRECORDS:
                    phone.tryLoadSIMRecords();
                    return true;
                case EVENT_ASYNC_SIMCOMMAND_DONE:
                    
                    // This is called whenever state/readiness of the SIM card is changed
                    // including after pin unlock/change 
                    r = (ATDriverAsyncResult)e.argument;
                    // The caller's done event rides in the driver result's user argument.
                    responseEvent = (Event)r.mUserArg;
                                
                    // SIM status and IMSI are refreshed before replying, so done's target sees the
                    // state after the unlock or change.
                    phone.internalGetSIMStatus();
                    phone.internalGetSIMID();
                    if (responseEvent != null)
                    {
						if (r.mError != null) 
						{
							responseEvent.argument = 
								new AsyncResult(
									responseEvent.argument, 
									null, 
									new PhoneException(r.mError));
						}
						else
						{
							responseEvent.argument = 
								new AsyncResult(
									responseEvent.argument, 
									null, 
									null); 
						}
                        try { responseEvent.sendToTarget(); }
						catch (NullPointerException ex)
							{ ex.printStackTrace(); }
                    }
                    return true;
            	case EVENT_INIT_MODEM:
            		try {
                        // Each setup command ignores its own ModemErrorResult, so one unsupported
                        // command does not stop the rest; an ATDriverError from any of them
                        // abandons the whole init, with no poll timer started and no
                        // channel-available event.
                        try { phone.mAT.getRadioVersion(); } catch (ModemErrorResult er) {
                        	DEBUG.p("JEH: ModemErrorResult in EVENT_INIT_MODEM");
                        }
                        try{ phone.mAT.enableVerboseCMEErrorReporting(); } catch (ModemErrorResult er) { }
                        try{ phone.mAT.basicModemInitialization(); } catch (ModemErrorResult er) { }
                        try{ phone.mAT.setVerboseCREGReporting(true); } catch (ModemErrorResult er) { }
                        try{ phone.mAT.enableUnsolicitedCGREGReporting(); } catch (ModemErrorResult er) { }              
                        try{ phone.mAT.disableRinger(); } catch (ModemErrorResult er) { }
                        try{ phone.mAT.selectHexCharacterSet(); } catch (ModemErrorResult er) { }
        
                        //report location update rejects
                        try{ phone.mAT.enableUnsolicitedLUPRejectReporting(); } catch (ModemErrorResult er) { }
            		}
            		catch (ATDriverError er) 
					{
            			DEBUG.p("JEH: ATDriverError initializing modem (airplane mode?");
						return true;
					}

                    // After setup, IMEI, IMSI and IMEISV are read and audio set, then registration
                    // is refreshed and SIM status queried, which may start SIM loading.
                    phone.getIMEI();
                    phone.internalGetSIMID();
            		try { phone.checkConfigIMEISV(); }
            		catch (ATDriverError er) {}
					try { phone.mAT.initAudioSettings(); } catch (ATDriverError er) { }
                    phone.initCurrentOperator();
                    // Query initial SIM state
                    DEBUG.p("EVENT_INIT_MODEM");
                    phone.internalGetSIMStatus();
                
                    // Kick off polling for signal strength
                    try
                    {
                        phone.pollSignalStrength();
                        phone.pollCellInfo();
                    }
                    finally
                    {
                        // A timer is built here only when none exists; later channel openings keep
                        // the running one, and the finally ensures this even if a poll throws.
                        if (phone.mPollRadioStatusTimer == null)
                        { 
                    		phone.mPollRadioStatusTimer = new Timer(
                    			phone.mPollFrequently? 
                    				STATUS_POLL_INTERVAL_DEBUG_SHORT_MSECS : 
                    			STATUS_POLL_INTERVAL_SECS * 1000, 
                    			true, 
                    			phone.mModemAsync, 
                    			new TimerContext(TCPOLL_RADIO_STATUS)); 
                        	phone.mPollRadioStatusTimer.start();
                        }
                    }
					// Fired last, after the first polls, so listeners see an initialized channel.
					phone.fire_SysAT_OnChannelAvailable();
                    return true;
                case EVENT_SEND_COMMAND:
                    try { phone.mAT.sendRawATCommand((String)e.argument); }
                    catch (ATDriverError er) {}
                    return true;
				case EVENT_UNLOCK_PIN2:
					inResult = (AsyncResult)e.argument;
                    done = (Event)inResult.mUserArg;
					pin = (String)inResult.mResult;
                    // Any failure, including a malformed reply, becomes PhoneException(9); status
                    // is refreshed and done answered in every case.
                    error = null;
                    try  {
                    	phone.mAT.unlockPIN2(pin);
					}
					catch (IndexOutOfBoundsException ex)
						{ error = new PhoneException(9); }
                    catch (ATDriverError er) 
						{error = new PhoneException(9); }
                    finally
                    { 
                    	phone.internalGetSIMStatus();
                        if (done != null)
                        {
                            done.argument = new AsyncResult(
								done.argument, null, error);
                            done.sendToTarget();
                        }
                    }
					return true;
                case EVENT_FDN_ACTIVE_TOGGLED:
                	r = (ATDriverAsyncResult)e.argument;
					error = null;
                    done = (Event)r.mUserArg;
                    // FDN state is recomputed before done is answered; driver errors are wrapped
                    // as they are, other errors become PhoneException(9).
                    phone.updateFDNActive();
                	phone.internalGetSIMStatus();
                	if (r.mError != null)
                	{
						if (r.mError instanceof ATDriverError)
	                        { error = new PhoneException(r.mError); }
						else
						{
							error = new PhoneException(9);
						}
                	}
                    if (done != null)
                    {
                        done.argument = new AsyncResult(done.argument, null, error);
                        done.sendToTarget();
                    }
                    return true;

				case EVENT_ON_ENFORA_SIM_REMOVED:
					// SIM removed: hang up all calls, power down
					// the radio and reset it.

					msg = new IPCMessage();
					// Calls are ended through the telephone process, then each power-down step is
					// tried independently before the radio reset.
					msg.addItem("action", "hangup-all");
	    			Registrar.sendMessage("telephone", msg, null);
				
					// Do standard power off operations on the Enfora Radio
	            	try{ phone.mAT.disconnectActiveCall(); } catch (ATDriverError er){}
	            	try{ phone.mAT.deregisterFromNetwork(); } catch (ATDriverError er){}
	            	try{ phone.mAT.enterSleepMode(); } catch (ATDriverError er){}
	                Hardware.hackResetRadio("SIM Removed -- Enfora");
					return true;
					
                case EVENT_ALARM_EVENT:
                	// alarm data tells us which alarm went off
                    switch (e.data)
                    {
                    	case DATA_ALARM_INVALID_APN_RETRY:
                    		phone.onInvalidAPNAlarm();
                    		break;
                    }
                    return true;
        	    case EVENT_NETWORK_PERSONALIZATION_DONE:
        	        r = (ATDriverAsyncResult)e.argument;
                    responseEvent = (Event)r.mUserArg;
                        
        	        // Success removes the stored NLC setting. done.argument is set to the
        	        // PhoneException or null directly, not wrapped in an AsyncResult as other
        	        // handlers do.
        	        if (r.mError == null) { Settings.remove("NLC"); }
                    phone.internalGetSIMStatus();
                    phone.internalGetSIMID();
                    if (responseEvent != null)
					{
						if (r.mError != null) 
							{ responseEvent.argument = new PhoneException(r.mError); }
						else
							{ responseEvent.argument = null; }
						try { responseEvent.sendToTarget(); }
						catch (NullPointerException ex) {}
					}
                    return true;
                case EVENT_STOP_POLL_TIMER:
                	// The Timer is stopped but kept; EVENT_UPDATE_POLL_TIME later replaces it.
                	if (phone.mPollRadioStatusTimer != null)
            	    	{ phone.mPollRadioStatusTimer.stop(); }
                    return true;
                case EVENT_POLL_MANUAL:
                    phone.pollSignalStrength();
                    return true;
                case EVENT_GET_SIMSTATUS:
                    phone.internalGetSIMStatus();
                    phone.internalGetSIMID();
                    // An optional Event argument receives the fresh status code in its data field.
                    toFire = (Event)e.argument;
					if (toFire != null)
					{
						toFire.data = phone.mCachedStatus;
						toFire.sendToTarget();
					}
                    return true;
                case EVENT_INIT_CURRENT_OPERATOR:
        			phone.initCurrentOperator();
        			return true;
				case EVENT_SELECT_FORBIDDEN_OP_DONE:
					r = (ATDriverAsyncResult)e.argument;
					done = (Event)r.mUserArg;
					if (r.mError != null)
					{
						// A failed forced selection falls back to automatic; the caller then gets
						// the driver result with mUserArg swapped back to done's original
						// argument.
						try { phone.selectOperatorAutomatic(); }
						catch (PhoneException ex) {}
					}
					else { phone.initCurrentOperator(); }
					if (done != null) 
					{
						r.mUserArg = done.argument;
						done.argument = r;
						done.sendToTarget();
					}
					return true;
                case EVENT_GET_SIMID:
                    phone.internalGetSIMID();
                    return true;
                case EVENT_WRITE_SIMEFTRANSPARENT:
                	// The EF id comes in the data field; write errors are ignored and nothing is
                	// reported.
                	try { phone.mSR.writeSIMEFTransparent(e.data, (byte[])e.argument); }
                	catch (ATDriverError er) { }
                	return true;
                case EVENT_WRITE_SIMEFRECORD:
                	v = (Vector)e.argument;
                	done = (Event)v.elementAt(4);
                	try
                	{
                		_DFid = ((Integer)v.elementAt(0)).intValue();
                		_EFid = ((Integer)v.elementAt(1)).intValue();
                		recordNumber = ((Integer)v.elementAt(2)).intValue();
                		data = (byte[])v.elementAt(3);
                		phone.mSR.writeSIMEFRecord(_EFid, recordNumber, data);
                		// Success is recorded before the cache refresh, so a record that writes
                		// but fails to reparse still reports success while the cache keeps the old
                		// value.
                		if (done != null) done.argument = new AsyncResult(done.argument, null, null);
                		try {
	                		//refresh the cached record
	                		if (_DFid == 32544 && _EFid == 28439)
	                			{ phone.mVMPhoneNumber = new GSMADNRecord(data); }
	                		else if (_DFid == 32528 && _EFid == 28480)
	                			{ phone.mPhoneNumber = new GSMADNRecord(data); }
                        }
                        catch (Exception ex)
                        {
                        	DEBUG.p("WriteSIMEFRecord: ERROR couldn't reparse GSMADNRecord after setting");
                        }
                	}
                	catch (ATDriverError er) 
					{ 
                		if (done != null) 
                		{
                			done.argument = new AsyncResult(
                				done.argument, null, new PhoneException(er));
                		}
                		else { DEBUG.p("SIM write EF record FAILED"); }
					}
                	finally
                	{
                		// Whenever done is non-null it is sent here, after the success or error
                		// result was set.
                		if (done != null) { done.sendToTarget(); }
                	}
                	return true;
                case EVENT_UNSOLICITED_RESPONSE:
                    response = (String)e.argument;

                    // +CREG triggers a signal poll before handling, so signal and registration
                    // update together.
                    if (response.startsWith("+CREG:"))
                    {
                        phone.pollSignalStrength();
                        phone.handleCREGResponse(response);
                    }
            		else if (response.startsWith("+CGREG:"))
            			{ phone.handleCGREGResponse(response); }
            		else if (response.startsWith("%CGREG:"))
            			{ phone.handleCGREGResponse(response); }
					else if (response.startsWith("$LUPREJ:"))
						{ phone.handleLUPRejectResponse(response); }
					else if (response.startsWith("%CSQ:"))
						{ phone.handleCSQResponse(response); }

            		// Every line, whatever its prefix, is also checked for a CME error that maps
            		// to a GPRS cause.
            		int cause = phone.mAT.cmeErrorToGprsCause(response);
            		if (cause != -1)
            			{ phone.handlePDPContextActivationError(cause); }


            		//everybody gets to hear unsolicited responses (you can be more specific when registering)
            		synchronized(phone.mUnsolicitedListeners)
            		{
            			// A line is sent to every record whose prefix it starts with, so one
            			// listener may receive it more than once.
            			sz = phone.mUnsolicitedListeners.size();
                        for (i=0; i<sz; ++i)
                        {
                        	ul = (ULRecord)phone.mUnsolicitedListeners.elementAt(i);
                            if (response.startsWith(ul.startsWith))
                            	{ ul.l.sendEvent(ul.type, 0, 0, response); }
            			}
            		}
                    return true;
            	case EVENT_SIMRECORDS_LOADED:
            		v = null;
            		synchronized(phone.mSIMReadyEvents)
            		{
            			// Setting the flag and copying the list in one lock hold pairs with
            			// registerForSIMReady; the copies are sent outside the lock.
            			phone.mSIMRecordsLoadingEnded = true;
            			// Registration is refreshed now that EONS and CPHS names may be known.
            			phone.initCurrentOperator(); // Populate cell information
            			if (phone.mSIMReadyEvents != null)
            				{ v = (Vector)phone.mSIMReadyEvents.clone(); }
            		}
            		if (v != null)
            		{
            			sz = v.size();
                        for (i=0; i<sz; ++i)
                        	{ new Event((Event)v.elementAt(i)).sendToTarget(); }
            		}
                    return true;
                case EVENT_UPDATE_POLL_TIME:
            		if (phone.mPollRadioStatusTimer != null)
						{ phone.mPollRadioStatusTimer.stop(); }
                    // The old timer is stopped and replaced so a new period takes effect, and a
                    // poll runs at once.
                    phone.mPollRadioStatusTimer = new Timer(
                    	phone.mPollFrequently? 
							STATUS_POLL_INTERVAL_DEBUG_SHORT_MSECS : 
                    			STATUS_POLL_INTERVAL_SECS * 1000, 
                    	true, 
                    	phone.mModemAsync, 
                    	new TimerContext(TCPOLL_RADIO_STATUS));
                    phone.mPollRadioStatusTimer.start();
                    phone.pollSignalStrength();
                    return true;
                case EventType.EVENT_TIMER:
					c = (TimerContext)e.argument;

					// The context tells the radio poll from the SIM readiness retry; unknown
					// contexts are consumed silently.
					switch (c.mType)
					{
						case TCPOLL_RADIO_STATUS:
							phone.pollSignalStrength();
							phone.pollCellInfo();
                    		return true;
						case TC_TRY_LOAD_SIMRECORDS:
							phone.tryLoadSIMRecords();
                    		return true;
					}
                    return true;
                default: return super.receiveEvent(e);
            }
        }
        
        ModemAsync(SystemPhone _phone, Dispatcher dispatcher)
        {
        	super(dispatcher);
            phone = _phone;
        }

    }// End ModemAsync
	
    /** identifies which timer fired */
    
    static final class TimerContext
    {
    	/**
    	 * One of TCPOLL_RADIO_STATUS or TC_TRY_LOAD_SIMRECORDS.
    	 */
    	final int mType;
    	
		TimerContext(int _type) { super(); mType = _type; }
	}

	static final class PNNRecord
	{
		/**
		 * Long and short names decoded from one PNN record; the short name is empty when the
		 * record has none.
		 */
		final String mNetName, mShortName;

		PNNRecord(String netName, String nickName)
		{
			super();
			mNetName = netName;
			mShortName = nickName;
		}
	}
	
	static final class OPLRecord
	{
		/**
		 * One OPL entry: network code, inclusive LAC range and a 1-based PNN index.
		 */
		final String mMCCMNC;
		final int mLACStart, mLACEnd, mPNNIndex;
		
		/**
		 * Both LAC bounds are inclusive: a range of 100 to 200 matches 100 and 200.
		 */
		final boolean matches(String mccmnc, int LAC)
			{ return mccmnc.equals(mMCCMNC) && LAC >= mLACStart && LAC <= mLACEnd; }
			
			
		/** returns if this record is for this network (ignores LAC) */
		
		final boolean matches(String mccmnc) 
			{ return mccmnc.equals(mMCCMNC); }

		OPLRecord(String _mccmnc, int lacstart, int lacend, int nicknamenumber)
		{
			super();
			mMCCMNC = _mccmnc;
			mLACStart = lacstart;
			mLACEnd = lacend;
			mPNNIndex = nicknamenumber;
			
		}
	}
	
	final class SIMRecordLoader implements Runnable
	{
		/** Loads EF ICCID; ICCIDs starting with 0x89 are nibble-swapped first. */
		 
		final void loadICCID()
		{
			int i;
			byte[] record; int tmp;
			
			// Read once; a first byte of 0x89 marks an unswapped ICCID, so every byte has its
			// nibbles swapped, 0x89 becoming 0x98, before BCD decoding. Prefixes other than 0x98
			// are logged but still decoded.
			if (mICCID == null)
			{
				try
				{
					record = mSR.readSIMEFTransparent(12258);
					if (record[0] == (byte)0x89)
					{
						DEBUG.p("Old non-nibble-swapped ICCID detected");
						for (i=0; i<record.length; ++i)
						{
							tmp = record[i];
							record[i] = (byte)(((tmp & 0x0f) << 4) | ((tmp & 0xf0) >>> 4));
						}
					}
					else if (record[0] != (byte)0x98)
					{
						DEBUG.p("ICCID starts with unknown prefix: " + 
							Integer.toHexString((char)record[0]));
					}
					
					mICCID = GSMStrings.EFBCDToString(record, 
						0, //starting offset 
						record.length); //size
				}
				catch (ATDriverError ex) 
					{ DEBUG.p("Error loading ICCID"); }
			}
		}
		
		final void loadGID()
		{
            byte[] record;
                        
            // Each group id is stored as a hex string of the raw file and read only while still
            // null.
            if (mGID1 == null)
            {
                try
                {
                        record = mSR.readSIMEFTransparent(28478);
                                mGID1 = GSMStrings.byteArrayToHexString(record);
                                DEBUG.p("GID1 is " + mGID1);
                }
                catch (ATDriverError ex)
                        { DEBUG.p("Error loading GID1"); }
            }
                
            if (mGID2 == null)
            {
                    try
                    {
                            record = mSR.readSIMEFTransparent(28479);
                            mGID2 = GSMStrings.byteArrayToHexString(record);
                            DEBUG.p("GID2 is " + mGID2);
                    }
                    catch (ATDriverError ex)
                            { DEBUG.p("Error loading GID2"); }
            }
		}
		
		final void loadVMPhoneNumber()
		{
            if (mVMPhoneNumber == null)
            {
		        try
		        {
		            // Only record 1 is read; any failure, including a parse error, leaves the
		            // field null, which makes the Settings value apply later.
		            byte[] record = mSR.readSIMEFRecord(28439, 1); 
		            mVMPhoneNumber = new GSMADNRecord(record);
		        }
		        catch (ATDriverError ex) {}
		        catch (Exception ex) {} //ignore
            }
		}
		
		final void loadMSISDN()
		{
			if (mPhoneNumber == null)
            {
		        try
		        {
		            byte[] record = mSR.readSIMEFRecord(28480, 1); 
		            mPhoneNumber = new GSMADNRecord(record);
		        }
		        catch (ATDriverError ex) {} 
		        catch (Exception ex) {}
            }
		}

		private final void loadPNNRecords()
		{
			Vector rawRecords = null;
	        String netName, shortName;
	        int i, sz, netLen;
			byte[] record;
			
			// An empty vector is stored before reading, so a read error leaves it empty but
			// non-null and the file is not retried until clearAllCachedSIMFiles.
			if (mPNNs != null) { return; }
			try
	        {
				mPNNs = new Vector();
				rawRecords = mSR.readSIMEFRecordsAll(28613);
				sz = rawRecords.size();
				
				for (i=0; i<sz; ++i)
				{
				    record = (byte[])rawRecords.elementAt(i);
				    
				    // The long name's element length sits at byte 1, so the short name starts at 2
				    // + that length: length 7 puts it at byte 9.
				    netLen = GSMStrings.unpackToInt(record, 1, 1);
				    // full name, then short name after it
				    netName = decodeL3NetworkName(record, 0);
				    shortName = decodeL3NetworkName(record, 2 + netLen);
				    if (netName != null)
				    {
                        if (shortName == null) { shortName = ""; }
                   	    mPNNs.addElement(new PNNRecord(netName, shortName));
				    }
				    else
				    {
				    	//keep the slot so OPL indexes stay valid
				    	mPNNs.addElement(null);
				    }	
				}
	        }
	        catch (ATDriverError er) {}// Non-fatal, skip to next step
		}
	
		private final void loadOPLRecords()
		{
			Vector rawRecords = null;
	        int i, sz, LACStart, LACEnd, nicknameNumber;
			byte[] record;
			
			// As with PNN, the empty vector is stored first so a failed read is not retried for
			// this SIM.
			if (mOPLs != null) { return; }
			try
	        {
				mOPLs = new Vector();
				rawRecords = mSR.readSIMEFRecordsAll(28614);
				sz = rawRecords.size();
				
				for (i=0; i<sz; ++i)
				{
				    record = (byte[])rawRecords.elementAt(i);
				    
				    try
				    {
					    // 3 bytes MCCMNC (BCD)
					    String mccmnc = L3NetworkCodeToString(record, 0);	
					    // Unused entries are skipped; a record too short for its fields ends
					    // reading, keeping the records gathered so far.
					    if (mccmnc == null) { continue; }

					    // Layout: 3 bytes network code, 2 bytes LAC start, 2 bytes LAC end, 1 byte
					    // PNN index.
					    LACStart = GSMStrings.unpackToInt(record, 3, 2);
					    LACEnd = GSMStrings.unpackToInt(record, 5, 2);
						nicknameNumber = GSMStrings.unpackToInt(record, 7, 1);
					    
					    // skip records without a PNN reference
					    if (nicknameNumber != 0xff)
					    {
    					   	mOPLs.addElement(new OPLRecord(
    					   		mccmnc, LACStart, LACEnd, nicknameNumber));
					    }
				    }
				    catch (IndexOutOfBoundsException ex) { return; }
				}
	        }
	        catch (ATDriverError er) {}//Non-fatal, skip to next step
		}
		
		final void loadSPN()
		{
            byte[] record;
            
            // First, try and setup operator name
            if (mOpName == null)
            {
                try
                {
                    // Empty names become null, so getCPHS_OpName, updateONS and isHomePLMN treat
                    // them as absent.
                    record = mSR.readSIMEFTransparent(28436);
                    mOpName = GSMStrings.EFStringToString(
                    	record, 0, record.length);
                    if (mOpName.length() == 0) { mOpName = null; }
                }
                catch (ATDriverError ex){}
            }
            
            // Then, try to setup the SPN
            if (mSPN == null)
            {
                try
                {
                    // Byte 0 holds display flags, so the name starts at byte 1.
                    record = mSR.readSIMEFTransparent(28486);
                    // Setup record, skipping the display flags
                    mSPN = GSMStrings.EFStringToString(
                    	record, 1, record.length);
                    if (mSPN.length() == 0) { mSPN = null; }
                }
                catch (ATDriverError ex){}
            }
		}
		
		
		final void loadCallForwardFlags()
		{
            if (mCallForwardFlags == null)
            {
                try { 
					// Kept raw; getForwardUnconditionalFlag and its setter work on this array
					// directly.
					mCallForwardFlags = mSR.readSIMEFTransparent(28435);
					DEBUG.p("Call Forward Flags:" +
						GSMStrings.byteArrayToHexString(mCallForwardFlags) + 
						"  unconditional:" + 
						(getForwardUnconditionalFlag()? "true" : "false"));
                }
                catch (ATDriverError er) {}
            }
		}
		
		final void loadMessageWaitingFlags()
		{
            if (mMessageWaitingFlags == null)
            {
                try{ 
					mMessageWaitingFlags = mSR.readSIMEFTransparent(28433);
					DEBUG.p("Message Waiting Flags:" +
						GSMStrings.byteArrayToHexString(mMessageWaitingFlags));
                }
                catch (ATDriverError er) {}
            }
		}
		
		final void loadSST()
		{
			// Service Status Table
	        if (mSST == null)
	        {
	            // Read once per SIM; a read error leaves null, which makes every service check
	            // false.
	            try { mSST = mSR.readSIMEFTransparent(28472); }
	            catch (ATDriverError er) {}
	        }
		}
		
		final void loadCSP()
		{
            int i, serviceGroup;
            byte sgc, features, internalRepIndex;
            byte[] csp;
            
            if (mCSPFeatures == null)
            {
                try
                {
                    // Unknown groups stay 0xff, so their services count as enabled. Pairs are
                    // group code then feature bits: codes 1 to 9 fill slots 0 to 8, 0xC0 slot 9,
                    // 0xC2 slot 10, others are skipped; {0x01, 0x7F, 0xC0, 0x80} sets slot 0 to
                    // 0x7F and slot 9 to 0x80.
                    csp = mSR.readSIMEFTransparent(28437);
                    
                    // Initialize to "all services enabled"
                    mCSPFeatures = new byte[CSP_IR_Size];
                    for (i = 0; i < mCSPFeatures.length; i++) { mCSPFeatures[i] = (byte)0xff; }
                    
                    // pairs of service group code and feature bits
                    for(serviceGroup = 0; serviceGroup*2 < csp.length; serviceGroup++)
                    {
                        sgc = csp[serviceGroup*2]; // Service group code
                        features = csp[serviceGroup*2+1];
                        
                        if (sgc >= 0x01 && sgc <= 0x09) 
                        	{ internalRepIndex = (byte)(sgc - 1); }
                        else if (sgc == (byte)0xC0) 
                        	{ internalRepIndex = (byte)CSP_IR_Index_ValueAdded0; }
						else if (sgc == (byte)0xC2) 
							{ internalRepIndex = (byte)CSP_IR_Index_ValueAdded1; }
                        else { continue; }

                        mCSPFeatures[internalRepIndex] = features;
                    }
                }
                catch (ATDriverError er) {}
            }
		}
		
		/**
		 * Runs after loadSST because updateFDNActive reads mSST.
		 */
		final void loadFDNActive()
			{ SystemPhone.this.updateFDNActive(); }
		
	    public final void run()
	    {
	        int startTime;
	    
			// Order matters: EONS files first so updateONS can use them and listeners hear the
			// names early; the other files follow, with the service table before FDN.
			startTime = Hardware.getSystemTime();
			
			try
			{
				GSMADNRecord.initRecordSizeTable();
				
				// First load EONS records, then update the operator name
				// and set the mSIMRecordsEONSLoadingEnded flag so EONS names are used
                loadPNNRecords();
				loadOPLRecords();
				// Set before updateONS so checkEONS inside it uses the new records.
				SystemPhone.this.mSIMRecordsEONSLoadingEnded = true;
				SystemPhone.this.updateONS(); // Update ONS on EONS being loaded
				SystemPhone.this.broadcastNetworkRegistrationChanged();
				
                loadICCID();
				loadGID();
		         
				loadVMPhoneNumber();
				loadMSISDN();
				loadSPN();
				loadCallForwardFlags();
				loadMessageWaitingFlags();
				loadSST();
				loadCSP();
				loadFDNActive();
			     DEBUG.p(
			    	"SystemPhone: loaded SIM records, took " + 
			    	(Hardware.getSystemTime() - startTime) + "msec");
			}
			finally
			{
				// Runs even when a load step throws, so the driver leaves its init sequence and
				// SIM-ready listeners are woken.
				SystemPhone.this.mAT.initSequenceComplete();
				SystemPhone.this.mModemAsync.sendEvent(EVENT_SIMRECORDS_LOADED);
			}
	    }

		
		SIMRecordLoader()
		{
			// The constructor starts the loading thread, so creating a SIMRecordLoader is enough
			// to begin loading.
			super();
			(new Thread(this, "SIM record loader")).start();
		}
	}
}
