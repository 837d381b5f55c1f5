/*
 * Runs the device's system application. The constructor registers network-object handlers and core
 * services, and resume() finishes start-up in a fixed order: service, authentication and network
 * status, alarm dispatcher, data stores, settings, timers, notifications, auto-sync scheduling,
 * pulse timer, audio, mute alarms and system lock. Most public static methods post an event to the
 * single instance held in sSysApp, so UI and hardware work runs in receiveEvent on the app's event
 * thread, and timers and alarms come back through handleTimer and handleAlarm. A separate run()
 * loop waits on the sSysApp monitor to perform scheduled auto-syncs and periodic settings flushes,
 * and notifyAutoSync wakes it early. Service objects arrive at networkEvent, which applies
 * retrieved data stores, time settings, device info and server-sent dialogs.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.AlarmDispatcher;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.HotKeyManager;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.ProfileGallery;
import danger.internal.PhoneUtils;
import danger.internal.ServiceEventLogger;
import danger.internal.StringResources;
import danger.internal.TimeZone;
import danger.internal.theme.ThemeManager;
import danger.io.BackingStoreTransaction;
import danger.io.GenericAppResponse;
import danger.io.NetworkObject;
import danger.io.Response;
import danger.io.Service;
import danger.io.ServiceObjects.CellUpdate;
import danger.io.ServiceObjects.CrashLog;
import danger.io.ServiceObjects.ServiceTimeSettings;
import danger.io.Storable;
import danger.lock.SystemLockHandler;
import danger.lock.SystemLockManager;
import danger.player.MusicPlayer;
import danger.storage.StorageManager;
import danger.system.VolumeControl.SoundVolumeControlWindow;
import danger.system.phone.ATDriverAsyncResult;
import danger.system.phone.GSMSecurityPrompts;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.EventManager;
import danger.ui.ImageCodec;
import danger.ui.NotificationManager;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.TitleBar;
import danger.ui.View;
import danger.ui.WindowManager;
import danger.util.DateUtils;
import danger.util.MathUtils;
import danger.util.NETDEBUG;
import danger.util.ServiceTime;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;
import danger.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class SysApp extends Application 
		implements SystemStrings, ResourceIDs, ResourceEvents, StringResources {
	
	/**
	 * When true, handleBatteryCoverRemoved returns at once, so removing the cover neither shows
	 * the alert nor puts storage into safe mode; set through disableBatteryCoverAlert.
	 */
	private static boolean mDisableBatteryCoverAlert = false;
	
	/**
	 * Schedule results returned by checkWeekSchedule and checkDaySchedule and consumed by
	 * switchProfileTo. SWITCH_NONE must stay 0 because the alarm handlers test results with "!=
	 * 0".
	 */
	private static final int SWITCH_NONE = 0; 
	private static final int SWITCH_TO = 1; 
	private static final int SWITCH_BACK = 2; 
	private static final int SWITCH_WEEK = 3;
	
	/**
	 * Last count delivered by EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED. enableHangupPhone needs more
	 * than 0, enableHangupAllCalls needs more than 1, and activeVoiceCallCountChanged uses the old
	 * value to detect off-hook and on-hook edges.
	 */
	private static int sNumActiveCalls=0;
	/**
	 * Single registration slot for the left shoulder hold, written only under the sSysApp monitor.
	 * A new registration replaces the current one only if its priority is at least the stored one.
	 */
	private static String sLeftShoulderHeldRecipient = null;
	private static IPCMessage sLeftShoulderHeldMsg = null;
	private static int sLeftShoulderHeldPriority = 0;
	
	/**
	 * Set by the constructor. Many static helpers dereference it without a check, so they must not
	 * be called before a SysApp has been constructed.
	 */
	static SysApp sSysApp;
	/**
	 * Thread that ran the constructor; isInSysAppThread compares the current thread against it.
	 */
	private static Thread sSysAppThread;

	/**
	 * Both stay null until initRadioBugReportDispatcher runs. While the dispatcher is null, the
	 * report methods route their event through INIT_RADIO_REPORT_THREAD so that it is created on
	 * this app's event thread.
	 */
	private static Dispatcher sNetworkErrorDispatcher;	
	private static RadioBugReport sRadioBugReport;

	// Set once checkSoundProfileOnBoot() has run.
	private static boolean sCheckSoundProfileOnBootDone;

	/**
	 * Holds the most recent confirmation alert and is not cleared when it hides, so callers test
	 * getShowState() != 0 to know whether it is on screen.
	 */
	private static AlertWindow s_confirmPowerOffAlert;
	
	/**
	 * Set when EVENT_SHOW_CONFIRM_POWER_OFF_DIALOG is posted and cleared once the handler has
	 * shown the dialog. A power-key release in that gap is treated as confirming, just as if the
	 * alert were already visible.
	 */
	private static boolean sShowingConfirmPowerOffDialog;
	
	/**
	 * sHasAutoSynced mirrors the persisted flag written by setAutoSyncDone. sRecoveryWasNeeded is
	 * set in resume when no completed auto-sync is recorded.
	 */
	private static boolean sHasAutoSynced;
	private static boolean sRecoveryWasNeeded;
	private static boolean sInRegistration;
	/**
	 * True while a forced-login retry timer is pending; authenticationForceServiceLogin checks it
	 * so that only one retry chain runs.
	 */
	private static boolean sTryingForcedServiceLogin = false; 
	/**
	 * One alarm is created on the first resetConnectionTimeout and re-armed with resetWake
	 * afterwards. clearConnectionTimeout deactivates it but keeps the reference.
	 */
	private static Alarm mServiceConnectionTimeout;
	
	/**
	 * Hold timer started on power-key press and stopped on release. If it fires first,
	 * TIMER_POWER_SWITCH powers off without confirmation.
	 */
	private static Timer sPowerSwitchTimer;

	/**
	 * sServiceSenderTimerActive is read and written while synchronized on the timer object itself.
	 * It is true from arming until handleTimer sees TIMER_SERVICE_SENDER.
	 */
	private static Timer sServiceSenderTimer = null;
	private static boolean sServiceSenderTimerActive = false;
	
	/**
	 * Returned by DataStore.initialize in resume and passed back to DataStore.journalReconcile
	 * when retrieved records are applied.
	 */
	private static java.lang.Object sDataStoreFlushKey; 
	private static java.lang.Object sBacklightLock = new java.lang.Object();
	
	/**
	 * Starting value of mCellSendIntervalSecs, in seconds; sendCellFreq replaces it.
	 */
	private static final int DEFAULT_SEND_INTERVAL_SECS	= 60;
	private static final int SAVING_TO_FLASH_TIMEOUT = 15 * 60 * 1000; // 15 minutes

	// Minimum interval between automatic synchronizations.
	private static final int MIN_AUTO_SYNC_TIME_INTERVAL = 5 * 60 * 1000; // 5 minutes
	/**
	 * Passed to setTimeoutIfGreater in notifyAutoSync after the absolute minimum-spacing timeout
	 * has been set.
	 */
	private static final int NEXT_AUTO_SYNC_TIME_INTERVAL = 5000;		// 5 seconds
	/**
	 * Delay before the first retrieve-all request on a device with no recorded auto-sync.
	 */
	private static final int AUTO_SYNC_TIMER = 5000;						// 5 seconds
	/**
	 * Period of the repeating timer that drives periodicPulse and therefore the backlight
	 * inactivity count.
	 */
	private static final int PERIODIC_PULSE_INTERVAL = 500;	
	/**
	 * How long the power key must stay down before powerOff runs without the confirmation dialog.
	 */
	private static final int POWER_KEY_HOLDING_INTERVAL = 2500;	
	
	private static final int JUMP_KEY_HOLDING_INTERVAL = 1000;	
	
	/**
	 * Delay before auto-sync to the service is enabled when data stores are still pending
	 * activation at boot.
	 */
	private static final int PDM_DS_ACTIVATE_TIMER = 60000;
	
	// Backlight events
	private static int sBacklightDelay; // milliseconds
	
	// Battery cover events
	private static final long BATTERY_COVER_DEBOUNCE = 500; // milliseconds
	
	/**
	 * Database name used for the retrieve-all transaction. processBackingStoreResponse compares a
	 * response's request name with it to recognise that the retrieve-all has completed.
	 */
	private static final String DBRETRIEVE_NAME = "";
	/**
	 * Settings database that holds the auto-sync flag. EVENT_DATASTORE_RESTORED for any store
	 * whose name ends with it reloads the network data counters.
	 */
	private static final String SYSTEM_INFO_DBNAME = "SysInfo";
	private static final String AUTO_SYNCED_FROM_SERVICE_KEY = "AutoSyncd";

	/**
	 * Radio reporting is on only when this setting is greater than 0. An absent setting reads as
	 * -1, which means off.
	 */
	private static final String SEND_RADIO_REPORT_KEY = "sendradioreport";

	
	/**
	 * Timer ids passed to Timer and returned as e.data to handleTimer. They must stay distinct
	 * from each other and from the SystemLockManager timer ids handled in the same switch.
	 */
	private static final int TIMER_AUTO_SYNC_FROM_SERVICE	= 10;
	private static final int TIMER_PERIODIC_PULSE				= 20;
	private static final int TIMER_POWER_OFF							= 40;
	private static final int TIMER_REBOOT								= 45;
	private static final int TIMER_CELL_SEND_INFO				= 50;
	private static final int TIMER_POWER_SWITCH				= 60;	
	private static final int TIMER_ACTIVATE_PDM_DATASTORES = 65;
	private static final int TIMER_TRY_FORCED_LOGIN			= 80;
	private static final int TIMER_SERVICE_SENDER 			= 100;

	/**
	 * Alarm ids that arrive as e.data in handleAlarm. Id 0 is taken there by the SystemLockManager
	 * screen-saver alarm, so these start at 1; TIMER_CLOSE_CONNECTION_TIMEOUT is used as an alarm
	 * id in that switch.
	 */
	private static final int ALARM_DAY_BEGIN = 1;
	private static final int ALARM_SWITCH_TO = 2;
	private static final int ALARM_SWITCH_BACK = 3;
	private static final int TIMER_CLOSE_CONNECTION_TIMEOUT		= 4;

	/**
	 * Event types this app posts to itself and handles in receiveEvent. They must not collide with
	 * the EventType and ResourceEvents constants matched in the same switch.
	 */
	static final int EVENT_NOTIFY_AUTO_SYNC					= 1550;
	static final int EVENT_SHOW_SOUND_CONTROLS				= 1600;
	static final int EVENT_HIDE_SOUND_CONTROLS				= 1601;	
	static final int EVENT_SHOW_BRIGHTNESS_CONTROLS			= 1602;
	static final int EVENT_DISPLAY_VOLUME_DIALOG			= 1606;
	static final int EVENT_SHOW_MINI_MEDIA_PLAYER           = 1607;
	static final int EVENT_HIDE_MINI_MEDIA_PLAYER           = 1608;
	static final int EVENT_TOGGLE_MINI_MEDIA_PLAYER         = 1609;
	static final int EVENT_PAUSE_MEDIA_PLAYER               = 1610;	
	static final int EVENT_ACTIVATE_BACKLIGHT				= 1700;	
	static final int EVENT_DEACTIVATE_BACKLIGHT				= 1800;
	static final int EVENT_UPDATE_TITLEBAR_CLOCK			= 1900;
	static final int EVENT_BEEP_REJECTED					= 2100;
	static final int EVENT_SHOW_QUICK_ACCESS		= 2105;
	static final int EVENT_HIDE_QUICK_ACCESS		= 2106;	
	static final int INIT_RADIO_REPORT_THREAD      			= 2200;
	
	static final int EVENT_SHOW_FPLMNONLY_PROMPT = 2300;
	static final int EVENT_HIDE_FPLMNONLY_PROMPT = 2500;	
	static final int EVENT_FPLMN_PROMPT_CONNECT = 2600;
	static final int EVENT_FPLMN_SELECT_COMPLETE = 2700;

	static final int EVENT_SHOW_NO_SERVICE_ERROR = 2800;
	
	static final int EVENT_FORCE_AUTHENTICATION_SERVICE_LOGIN = 2900; 
	/**
	 * The public event types can be sent by other code to trigger registration, data wipe, cell
	 * send, power-off confirmation, the funds alert or a screenshot.
	 */
	public static final int EVENT_RETURN_TO_REGISTRATION = 3000;
	
	public static final int EVENT_CLEAR_DATA_AND_REBOOT = 3100;
	
	public static final int EVENT_SEND_CELL_INFO = 3200;
	
	public static final int EVENT_SHOW_CONFIRM_POWER_OFF_DIALOG = 3400;
	
	public static final int EVENT_SHOW_INSF_LOGIN_FAILED_ALERT = 3500;
	
	public static final int EVENT_CAPTURE_SCREENSHOT = 3700;
	

    public void paintSplashScreen() {
    }
    
	/** 
	 * Completes the initialization started in the constructor.
	 */
	public void resume() {

		// Authentication.init must come before NetworkStatus.initialize, as the existing comment
		// notes, because the phone's SIM status is delivered to Authentication.
		Service.initialize();
		// before NetworkStatus starts the phone, whose SIM status reaches Authentication
		Authentication.init();
		NetworkStatus.initialize();
		
		mAlarmDispatcher = new AlarmDispatcher();
		Thread t = new Thread(mAlarmDispatcher,"SysApp:AlarmDispatcher");
		t.start();		
		BatteryMonitor.start();

		TitleBar.getInstance();
		
		GSMSecurityPrompts.initialize();
		
		// We must do the following before activating any data stores.
		sDataStoreFlushKey = DataStore.initialize();
		
		// The auto-sync timer exists before any notifyAutoSync can run. mLastAutoSyncTime starts
		// at boot time, so the earliest auto-sync is MIN_AUTO_SYNC_TIME_INTERVAL after boot.
		mAutoSyncTimer = new SystemTimer();
		mAutoSyncTimerTurnedOn = false;
		mLastAutoSyncTime = Hardware.getSystemTime();

		restoreSystemSettings();
		
		// mCellSendInfoTimer is built from the interval that initFields set but is not started
		// here. sendCellInfoMetered resets its delay and starts it when a send has to wait.
		mSavingToFlashTimer = new SystemTimer(SAVING_TO_FLASH_TIMEOUT);
		mCellSendInfoTimer = new Timer(mCellSendIntervalSecs, false, this, 
			TIMER_CELL_SEND_INFO, null);

		// Init notification manager
		NotificationManager.initialize();

		// Initialize the shortcut dictionary
		ShortcutDictionary.initialize();
		
		// Initialize the DeviceInfo manager
		DeviceInfo.init();
		CustomerCareTools.init();
		
		new SysAppThread(this).start();

		NoServiceErrorHandler.init();

		// Three boot paths. With no recorded auto-sync, recovery is flagged and a one-shot
		// retrieve-all is scheduled 5 s later. With data stores pending activation, enabling
		// auto-sync waits 60 s. Otherwise auto-sync to the service is enabled and requested at
		// once.
		if (!hasAutoSyncdInternal()) {
        		sRecoveryWasNeeded = true;
			// newTimer cannot return null here because the constructor has already set sSysApp.
			Timer timer = newTimer(AUTO_SYNC_TIMER, false, TIMER_AUTO_SYNC_FROM_SERVICE);
			timer.start();
		} else {
			if (DataStore.dataStoresPendingActivation()){
				Timer timer = newTimer(PDM_DS_ACTIVATE_TIMER, false, TIMER_ACTIVATE_PDM_DATASTORES);
				timer.start();
			} else {
				DataStore.allowAutoSyncToService(true);
				needAutoSync();
			}
		}

		// Periodic pulse
		Timer pulseTimer = newTimer(PERIODIC_PULSE_INTERVAL, true,
			TIMER_PERIODIC_PULSE);
		// The pulse timer repeats; its timestamps feed periodicPulse for the rest of the app's
		// life.
		pulseTimer.start();
		
		TimeZone.init();
		
		AudioManager.initializeFromSysApp();

		MusicPlayer.init();
		
		// Runs after restoreSystemSettings because the mute alarms read the schedule preferences
		// loaded there.
		resetMuteAlarms();
		
		// radio bug reporting thread stuff
		if (sendRadioReport())
		{
			// Created now only if reporting was left on; otherwise the dispatcher is created later
			// on the first INIT_RADIO_REPORT_THREAD.
			initRadioBugReportDispatcher();
		}

		// the system app is the "system-lock" provider; idle time from now on locks
		SystemLockManager.init();
		SystemLockManager.resetKeyGuardTimer();

		// Called last, once every subsystem above has been initialized.
		Registrar.isSysAppReady();
	}
	
	/**
	 * Example: A registers with priority 5 and gets true; B with 3 gets false and A stays; C with
	 * 5 gets true and replaces A. The stored priority starts at 0 and returns to 0 on unregister,
	 * so any non-negative priority wins an empty slot.
	 */
	public static boolean registerForLeftShoulderHeld(String recipient, 
		IPCMessage msg, int priority) {
		synchronized (sSysApp) {
			if (priority < sLeftShoulderHeldPriority) {
				return false;
			}
			sLeftShoulderHeldRecipient = recipient;
			sLeftShoulderHeldPriority = priority;
			sLeftShoulderHeldMsg = msg;
			return true;
		}
	}
	
	/**
	 * Only the current holder can clear the slot; any other recipient name is ignored. A
	 * registration that was displaced earlier is not restored.
	 */
	public static void unregisterForLeftShoulderHeld(String recipient) {
		synchronized (sSysApp) {
			if (sLeftShoulderHeldRecipient != null
				&& sLeftShoulderHeldRecipient.equals(recipient)) {
				sLeftShoulderHeldRecipient = null;
				sLeftShoulderHeldMsg = null;
				sLeftShoulderHeldPriority = 0;
			}
		}
	}
	
	/**
	 * Returns false while the phone is off hook or ringing so the caller can handle the key
	 * itself. Otherwise it returns true only when a registered message was actually sent.
	 */
	public static boolean leftShoulderButtonHeld() {
		// if it's on, typically we'll want to hang up phone
		if (Hardware.getPhoneInterface().isOffHookOrRinging()) {
			return false;
		}
		
		if (sLeftShoulderHeldMsg != null) {
			Registrar.sendMessage(
				sLeftShoulderHeldRecipient, sLeftShoulderHeldMsg, null);
			return true;
		}
		return false;
	}

	/**
	 * Registers for preference changes and loads preferences, phone settings and device settings,
	 * then restores the time zone.
	 */
	private final void restoreSystemSettings() {
		registerForEvent(this, EventType.EVENT_PREFERENCES_CHANGED);
		
		Preferences.init();
		

		// calls preferencesChanged to initialize state
		Hardware.getPhoneInterface().prefsChanged();
		
		// Initialize light sensor, backlight, and trackball settings from prefs
		usePreferencesSettings();
		
		// Initialize Time Zone

		int intVal = Settings.getIntValue(Settings.TIME_ZONE_ID,0);
		// A stored non-zero zone id is restored directly. Otherwise the default zone becomes the
		// Java default and its offset is computed at the hardware date. Example: ZONE_OFFSET
		// -28800000 ms plus DST_OFFSET 3600000 ms gives -25200000 ms, which is -25200 s passed to
		// Hardware.
		if (intVal!=0) {
			TimeZone.setDefault(intVal);	
			TimeZone.hasBeenRestored();
		} else {
			TimeZone tz = TimeZone.getDefault();
			java.util.TimeZone jtz = tz.getJavaTimeZone();
			java.util.TimeZone.setDefault(jtz);
			
			Calendar c = Calendar.getInstance(jtz);			
		    c.setTime(new Date(DateUtils.dangerSecToUnixMillis(Hardware.getDate())));		    
			// Standard Calendar offsets are in milliseconds, so the sum is divided by 1000 to give
			// seconds.
			int off = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 1000;
			
			Hardware.setTimeZoneOffset(off);
		}
	}

	
	/**
	 * Runs at boot and again on every EVENT_PREFERENCES_CHANGED, so each value is re-read each
	 * time. A missing "CTRA" preference defaults to the current contrast and leaves the display
	 * unchanged.
	 */
	private final void usePreferencesSettings()
	{
		// Backlight
		sBacklightAutoOn = automaticBacklight();
		// The preference is in seconds; periodicPulse compares pulse timestamp deltas against this
		// value after it is multiplied by 1000.
		sBacklightDelay  = getBacklightDelay() * 1000;		
		
		// Light sensor
		if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER)) {
		    Hardware.useLightMeter(Preferences.getBooleanValue(
		    	"LTMR", true));
		}
		// Trackball
		Hardware.setTrackballVerticalSpeed(
			Preferences.getIntValue("TRKV", 4));
	
		Hardware.setTrackballHorizontalSpeed(
			Preferences.getIntValue("TRKH", 4));
	
		Hardware.setContrast(
			Preferences.getIntValue("CTRA", 
				Hardware.getContrast()));
		
		// if the setting is 0, we use the my5 app, else, it should be the phone
		// app
		Bundle jumpBundle;
		// A value of 0 (also the default) selects the my5 bundle as the jump target; any other
		// value selects the phone bundle.
		int jumpApp = Preferences.getIntValue("chooser_jump_app", 0);
		if (jumpApp == 0) {
			jumpBundle = Registrar.getMy5Bundle();
		} else {
			jumpBundle = Registrar.getPhoneBundle();
		}
		Registrar.setDefaultAppBundle(jumpBundle);
	}
	
	/**
	 * Idempotent: a second call returns at once. The default listener is set before the thread
	 * starts, so every queued event reaches sRadioBugReport.
	 */
	private final void initRadioBugReportDispatcher()
	{
		// already initialized
		if (sRadioBugReport != null)
		{
			return;
		}

		sRadioBugReport = new RadioBugReport();
			
		sNetworkErrorDispatcher = new Dispatcher();
		sNetworkErrorDispatcher.setDefaultListener(sRadioBugReport);
		Thread t = new Thread(sNetworkErrorDispatcher, "SysApp:RadioBugDispatcher");
		t.start();
	}	
	

	/**
	 * Reference identity with the instance stored by the constructor.
	 */
	public static boolean isSysApp(Application app) {
		boolean result = false;
		if (app == sSysApp) {
			result = true;
		}
		return result;
	}

	public AlarmDispatcher getAlarmDispatcher() {
		return mAlarmDispatcher;
	}
	
	// After a SIM insertion event, poll briefly to make sure the card
	//  stays in. If it disappears, the insertion is treated as a false
	//  alarm and the following removal event is ignored.

	private boolean mSuppressSimRemovedEvent;
	private AlarmDispatcher mAlarmDispatcher;
	/**
	 * Returns true on every path. On insertion it blocks the calling thread, polling presence 10
	 * times at 200 ms intervals (about 2 s). If the card disappears during the poll, no alert is
	 * shown and the next removal event is swallowed through mSuppressSimRemovedEvent.
	 */
	private final boolean receiveSimEvent(Event e) {
		if (!sSIMAlertEnabled) {
			return true;
		}
		
		if (Hardware.isSIMPresent()) {
			// wait:
			boolean doit = true;
			System.err.println("SIM: inserted");
			for (int i = 0; i < 10; i++) {
				try {
					// An interrupt only shortens one wait; the loop carries on with the next
					// presence check.
					Thread.sleep(200);
				}
				catch (InterruptedException ex) {
					
				}
				if (Hardware.isSIMPresent() == false) {
					doit = false;
					mSuppressSimRemovedEvent = true;
					break;
				}
			}
			if (doit) {
				showAlert(ID_SIM_INSERTED_ALERT, this);
				return true;
			}
			System.err.println("SIM: false alarm");
			return true;
		}
		else {
			System.err.println("SIM: removed");
			if (mSuppressSimRemovedEvent) {
				mSuppressSimRemovedEvent = false;
				return true;
			}
			// Reached only for a removal that was not swallowed, so a card that bounced out during
			// the poll does not trigger validation.
			Authentication.simValidation();
			Hardware.getPhoneInterface().onSIMRemoved();
		}
		
		return true;
	}

	/**
	 * Cases that return true consume the event. EVENT_MESSAGE with e.what other than 0,
	 * INIT_RADIO_REPORT_THREAD and any unmatched type fall through to the base class.
	 */
	public boolean receiveEvent(Event e)
	{
		switch (e.type) {
			case EVENT_BATTERY_COVER_OFF_CONTINUE:
				handleBatteryCoverOffContinue();
				return true;
			case EVENT_MODEMPORT_DIALOG_DONE:
				Hardware.cancelModemPassthroughMode();
				return true;
			case EVENT_NEW_SIM_INSERTED:
				Authentication.hideAlert();
				// The reboot is not immediate: a 100 ms one-shot timer brings TIMER_REBOOT back to
				// handleTimer, which reboots.
				new Timer(100, false, sSysApp, TIMER_REBOOT, null).start();
				return true;
			case EVENT_POWER_OFF_CONFIRMED:
				powerOff();
				return true;
			case EventType.EVENT_BATTERY_COVER_STATE_CHANGED:
				// e.what 0 means the cover was removed; any other value is treated as replaced.
				if (e.what == 0) {
					System.err.println("BATTERY COVER REMOVED: " + 
						System.currentTimeMillis());
					handleBatteryCoverRemoved();
				} else {
					System.err.println("BATTERY COVER REPLACED: " + 
						System.currentTimeMillis());
					handleBatteryCoverReplaced();
				}
				return true;
			// e.what 1 shows the modem-port alert, first hiding any existing one so that at most
			// one is held. e.what 0 hides it. Other values change nothing.
			case -106:
				if (e.what == 1) {
					if (mModemPortAlert != null) {
						mModemPortAlert.hide();
						mModemPortAlert = null;
					}
					mModemPortAlert = ResourceDatabase.getSysAlert(ID_MODEMPORT_MODE_ALERT);
					mModemPortAlert.show();
				} else if (e.what == 0) {
					if (mModemPortAlert != null) {
						mModemPortAlert.hide();
						mModemPortAlert = null;
					}
				}
				return true;
			case EventType.EVENT_TIME_FORMAT_CHANGED:

				StringUtils.timeFormatChanged();

				return true;
			// Shortcut dictionaries, rules and hot keys are reset before the preference-driven
			// settings below are reapplied.
			case EventType.EVENT_PREFERENCES_CHANGED:
				// Reset the shortcut dictionaries and rules before we reload the Preferences
				ShortcutDictionary.reload();
				ShortcutRules.getInstance().restore();
				HotKeyManager.restore();
				
				// Reload SoundProfiles
				ProfileGallery.load();
	
				// calls preferencesChanged to initialize state
				Hardware.getPhoneInterface().prefsChanged();
				
				usePreferencesSettings(); 
				
				// If schedule changed, may need to reset alarms. 
				SysApp.resetMuteAlarms();
				
				return true;
			case EventType.EVENT_SIM_PRESENCE:
				return receiveSimEvent(e);
			case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
				activeVoiceCallCountChanged(e.what);		
				return true;
			case EventType.EVENT_TIME_CHANGED:
				resetMuteAlarms();
				return true;
			case EventType.EVENT_ALARM:
				handleAlarm(e);
				return true;
			// Only what == 0 belongs to the system lock queue; other messages break out to
			// super.receiveEvent.
			case EventType.EVENT_MESSAGE:
				// the system lock queue's events
				if (e.what == 0) {
					SystemLockHandler.handleMessage(((IPCIncoming) e.argument).getMessage());
					return true;
				}
				break;
			case EventType.EVENT_TIMER:
				// e.data carries the timer id and e.argument the object given when the timer was
				// built.
				return handleTimer(e.data, e.timestamp, e.argument);
			case EVENT_NOTIFY_AUTO_SYNC:
				notifyAutoSync();
				return true;
			case EVENT_SHOW_SOUND_CONTROLS:
				if (sVolumeControlWindowEnabled) {
					SoundVolumeControlWindow.open();
				}
				return true;
			case EVENT_HIDE_SOUND_CONTROLS:
				SoundVolumeControlWindow.close();
				return true;
			case EVENT_SHOW_MINI_MEDIA_PLAYER:
				sendToMediaPlayer("show-mini-player");
				return true;
			case EVENT_HIDE_MINI_MEDIA_PLAYER:
				sendToMediaPlayer("hide-mini-player");
				return true;
			case EVENT_TOGGLE_MINI_MEDIA_PLAYER:
				sendToMediaPlayer("toggle-mini-player");
				return true;
			case EVENT_PAUSE_MEDIA_PLAYER:
				sendToMediaPlayer("pause");
				return true;
			// Restarts the inactivity count so the next pulse begins a fresh delay. A power
			// constraint is requested before the light goes on, and only if none is held, so at
			// most one cookie is outstanding. Then the change is broadcast and the send/end lights
			// are updated.
			case EVENT_ACTIVATE_BACKLIGHT:
				resetBacklightInactivity();
				assertBacklightState();
				if (!Hardware.isBacklightOn()) {
					if (mBacklightConstraintCookie == null) {
						mBacklightConstraintCookie = PowerManagement.requestModule(
							"drivers.backlight", "SysApp_EVENT_ACTIVATE_BACKLIGHT");
					}
					Hardware.setBacklight(true);
					EventManager.processEvent(new Event(EventType.EVENT_BACKLIGHT_CHANGED));
					updateSendEndBacklight();
				}
				return true;
			// The light is switched off before its constraint is released. The cookie is cleared
			// so the next activation requests a new one.
			case EVENT_DEACTIVATE_BACKLIGHT:
				assertBacklightState();
				if (Hardware.isBacklightOn()) {
					Hardware.setBacklight(false);
					PowerManagement.releaseModule("drivers.backlight",
						mBacklightConstraintCookie);
					mBacklightConstraintCookie = null;
					EventManager.processEvent(new Event(EventType.EVENT_BACKLIGHT_CHANGED));
					updateSendEndBacklight();
				}
				return true;
			case EVENT_UPDATE_TITLEBAR_CLOCK:
				Clock.update();
				return true;
			case EVENT_BEEP_REJECTED:
				Meta.play(Meta.BEEP_COMMAND_REJECTED);
				return true;
			case EVENT_SHOW_QUICK_ACCESS:
				QuickAccessWindow.open(e.data);
				return true;
			case EVENT_HIDE_QUICK_ACCESS:
				QuickAccessWindow.close();
				return true;
			// Runs on this app's event thread: creates the dispatcher, stores 1 as the report
			// setting and forwards any error event that arrived while the dispatcher was missing.
			// It breaks instead of returning, so the base class also sees the event.
			case INIT_RADIO_REPORT_THREAD:
				
				initRadioBugReportDispatcher();
				Settings.setIntValue(SEND_RADIO_REPORT_KEY,1);
		        
				// forward the pending error event, if any
				if (e.argument != null)
					sNetworkErrorDispatcher.sendEvent((Event) e.argument);
				break;
			// Only one prompt at a time; later show events are ignored while it is up, including
			// their network code. Control 1 posts EVENT_FPLMN_PROMPT_CONNECT carrying the code
			// captured here.
			case EVENT_SHOW_FPLMNONLY_PROMPT:
			{
				String fplmnNetCode = ((String) e.argument);
				if (mFPLMNOnlyPrompt == null) {
					mFPLMNOnlyPrompt = ResourceDatabase.getSysAlert(
						ID_NO_HOME_NETWORK_ALERT, this);
					mFPLMNOnlyPrompt.setEventForControlWithID(1, 
						new Event(EVENT_FPLMN_PROMPT_CONNECT, 0, 0, fplmnNetCode));
					mFPLMNOnlyPrompt.show();
				}
				return true;
			}
			case EVENT_HIDE_FPLMNONLY_PROMPT:
			{
				if (mFPLMNOnlyPrompt != null) {
					mFPLMNOnlyPrompt.hide();
					mFPLMNOnlyPrompt = null;
				}
				return true;
			}
			// Selection is asynchronous. The phone interface later delivers
			// EVENT_FPLMN_SELECT_COMPLETE with an ATDriverAsyncResult, and a non-null mError shows
			// the connect-failed alert.
			case EVENT_FPLMN_PROMPT_CONNECT:
			{
				String fplmnNetCode = (String) e.argument;
				Hardware.getPhoneInterface().selectForbiddenOperator(
					fplmnNetCode, new Event(this, EVENT_FPLMN_SELECT_COMPLETE));
				return true;
			}
			case EVENT_FPLMN_SELECT_COMPLETE:
			{
				ATDriverAsyncResult ar = (ATDriverAsyncResult) e.argument;
				if (ar.mError != null) {
					AlertWindow a = ResourceDatabase.getSysAlert(ID_NETWORK_CONNECT_FAILED_ALERT);
					a.show();
				}
				return true;
			}
			case EVENT_SHOW_NO_SERVICE_ERROR:
			{
				NoServiceErrorHandler.AlertHandleError(e.what);							
				return true;
			}
			// Skipped while the login progress window is visible, so a second login is not started
			// over one in progress.
			case EVENT_FORCE_AUTHENTICATION_SERVICE_LOGIN:
			{
				if (!Authentication.loginProgressWindowIsVisible())
					Authentication.serviceLogin(false);
				return true;
			}
			// The registration bundle is launched and then resumed explicitly.
			case EVENT_RETURN_TO_REGISTRATION: {
				Bundle ai = Registrar.getRegistrationBundle();
				Application.launchApp(ai);
				ai.resume();
				return true;
			}
			// Pending data is discarded and authentication cleared before the 2 s sleep. The sleep
			// blocks this app's event thread until the reboot.
			case EVENT_CLEAR_DATA_AND_REBOOT: {
				DataStore.discardAllOnReboot();
				Settings.clearAuthenticationInfo();
				// Short pause before rebooting.
				try { Thread.sleep(2000); } catch (InterruptedException ex) { }
				Hardware.reboot();
				return true;
			}
			case EVENT_SEND_CELL_INFO:
				sendCellInfoMetered();
				return true;
			// Only a String argument whose name ends with SYSTEM_INFO_DBNAME reloads the data
			// counters; other restored stores are ignored.
			case EventType.EVENT_DATASTORE_RESTORED:
				// restore the data counters when the system info store changes
				if (e.argument != null && e.argument instanceof String) {
					String dsName = (String) e.argument;
					if (dsName.endsWith(SYSTEM_INFO_DBNAME)) {
						NetworkStatus.instance().restoreDataCounts();
					}
				}
				return true;

			// The flag is cleared only after the dialog has been shown, which closes the window in
			// which a key release counts as confirmation.
			case EVENT_SHOW_CONFIRM_POWER_OFF_DIALOG:
			{
				showConfirmPowerOffDialog();
				sShowingConfirmPowerOffDialog = false;
				return true;
			}
			case EVENT_SHOW_INSF_LOGIN_FAILED_ALERT:
			{
				AlertWindow a = ResourceDatabase.getSysAlert(ID_INSUFFICIENT_FUNDS_LOGIN_FAILED_ALERT);
					a.show();
				return true;
			}
			// The buffer allows 2 bytes per pixel plus 1000 bytes; for a 240x160 screen that is
			// 76800 + 1000 = 77800 bytes. encodeJPEG at quality 95 returns the bytes used, which
			// are copied into an exact-size array. That array is sent to the "Email" provider as
			// attachment0, with matching one-element name and type arrays.
			case EVENT_CAPTURE_SCREENSHOT: {
				Bitmap b = Screen.getScreenBitmap();
				byte[] bits = new byte[2 * b.getWidth() * b.getHeight() + 1000];
				int len = ImageCodec.encodeJPEG(b, bits, 95);
				byte[] chop = new byte[len];
				System.arraycopy(bits, 0, chop, 0, len);
				IPCMessage message = new IPCMessage();
				message.addItem("action", "send");
				message.addItem("attachment_name",
					new String []{"screenshot.jpg"});
				message.addItem("attachment_type",
					new String []{"image/jpeg"});
				message.addItem("attachment0", chop);
				Registrar.sendMessage("Email", message, null);
				return true;
			}
				
		}
		
		return super.receiveEvent(e);
	}
	

	// verify that if backlight is enabled, there is at least one
	//  of our own active backlight constraints on Hardware's backlight.
	private final void assertBacklightState() {
		// not checked on the simulator
		if (!Config.SIMULATOR()) {
			// Crashes the device when the backlight is on but either this app holds no cookie or
			// power management reports no constraint on the backlight module. The sysctl count
			// includes constraints from any holder, not only this app's.
			boolean isBacklightEnabled = Hardware.isBacklightOn(); 
			boolean isConstraintSet = (mBacklightConstraintCookie != null);
			boolean isConstraintActuallySet = 
				PowerManagement.getNumConstraints(
					"drivers.backlight") > 0;
			if ((isBacklightEnabled) && 
					(!isConstraintSet || !isConstraintActuallySet)) {
				Hardware.crash("backlight enabled without constraint:" + 
					" java: " + isConstraintSet + " sysctl: " + 
					isConstraintActuallySet);
			}
		}
	}

	/**
	 * If no "music-player" provider is registered, the action is dropped without notice.
	 */
	private final void sendToMediaPlayer(String action) 
	{
		if (Registrar.getProvider("music-player") != null) {
			IPCMessage msg = new IPCMessage();
			msg.addItem("action", action);
			Registrar.sendMessage("music-player", msg, null);
		}
	}

	/**
	 * Same effect as a replaced cover: the alert is hidden and storage leaves safe mode.
	 */
	public final static void handleBatteryCoverOffContinue()
	{
		hideBatteryCoverAlert();

		StorageManager.setSafeMode(false);
	}	
	
	/**
	 * The alert and safe mode apply only when the "battery_cover_enabled" setting is true (the
	 * default) and the alert has not been disabled.
	 */
	public final static void handleBatteryCoverRemoved()
	{
		if (mDisableBatteryCoverAlert) {
			return;
		}
		
		if (Settings.getBooleanValue("battery_cover_enabled", true)) {
			showBatteryCoverAlert();

			StorageManager.setSafeMode(true);
		}
	}

	public final static void handleBatteryCoverReplaced()
	{
		hideBatteryCoverAlert();

		StorageManager.setSafeMode(false);
	}

	public final static void disableBatteryCoverAlert(boolean state) {
		mDisableBatteryCoverAlert = state;
	}
	
	private static AlertWindow sBatteryCoverAlert;
	/**
	 * At most one alert exists. A second removal while it is up does nothing, and
	 * hideBatteryCoverAlert clears the reference so the next removal builds a fresh one.
	 */
	private final static void showBatteryCoverAlert() 
	{
		if (sBatteryCoverAlert != null) {
			return;
		}

		sBatteryCoverAlert = 
			sSysApp.getAlert(ID_BATTERY_COVER_REMOVED_ALERT, sSysApp);

		// Devices without FEATURE_SD_CARD get a different message.
		if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD)) {
			sBatteryCoverAlert.setMessage(Strings.get(ID_BATTERY_COVER_MESSAGE_WITHOUT_SD_CARD));
		}
			
		sBatteryCoverAlert.show();		
	}

	private final static void hideBatteryCoverAlert() 
	{
		if (sBatteryCoverAlert != null) {
			sBatteryCoverAlert.hide();
			sBatteryCoverAlert = null;
		}
	}		
	
	/**
	 * A failure to set the sysctl is only logged; start-up continues with the driver's existing
	 * debounce.
	 */
	private final static void setBatteryCoverDebounce(long millis)
	{
		try {
			Sysctl.setLong("drivers.batt_cover.debounce", millis);
		} catch (Exception ex) {
			System.err.println("ERROR: unable to set battery cover debounce: " +
				ex.toString());
		}
	}

	/**
	 * Query to determine if battery cover is present
   	 */
   	public final static boolean batteryCoverPresent() {
   		// Present only when the sysctl reads exactly 1.
   		return (Sysctl.getLong("drivers.batt_cover.present") == 1);
   	}
	
	
	/**
	 * Returns null before the constructor has set sSysApp; the callers here start the returned
	 * timer directly.
	 */
	private final static Timer newTimer(int delay, boolean repeats, int id) {

		if (sSysApp != null) {
			return new Timer(delay, repeats, sSysApp, id, null); 
		}
		else {
			return null;
		}
	}


	/**
	 * The first call creates and starts the timer. Later calls re-arm it only after it has fired,
	 * so calls while it is armed do not push the expiry back. Example: with a 30000 delay, calls
	 * at 0 and 10000 still fire at 30000; the next call after that re-arms.
	 */
	public final static void startServiceSenderTimer() {
		if (sSysApp == null) {
			return;
		}

		int timeout = Settings.getServiceSenderTimeoutInterval();
		if (sServiceSenderTimer == null) {
			sServiceSenderTimer = newTimer(timeout, false, TIMER_SERVICE_SENDER);
			sServiceSenderTimer.start();
			// Marked active under the timer's own monitor, the same lock handleTimer takes when
			// clearing the flag.
			synchronized (sServiceSenderTimer) {
				sServiceSenderTimerActive = true;
			}
		} else {
			synchronized (sServiceSenderTimer) { // sServiceSenderTimer is the monitor
				if (!sServiceSenderTimerActive) {
					sServiceSenderTimer.resetDelay(timeout);
					sServiceSenderTimerActive = true;
				}
			}
		}
	}

	/**
	 * Nothing is shown before the window manager has painted, or while a previous confirmation is
	 * still on screen. The alert dismisses itself after 5000 ms. On devices with an external power
	 * button, control 1 gets the power-switch shortcut so the key itself can confirm.
	 */
	public static void showConfirmPowerOffDialog() {
		if (!WindowManager.hasPainted()) {
			return;
		}

		// Don't show a second alert while one is already showing.
		if (s_confirmPowerOffAlert != null &&
			s_confirmPowerOffAlert.getShowState() != 0) {
			return;
		}

		s_confirmPowerOffAlert = 
			ResourceDatabase.getSysAlert(
				ID_CONFIRM_POWER_OFF_ALERT, sSysApp);
		s_confirmPowerOffAlert.setAutoDismiss(5000, null);
		
		if (HardwareCapabilities.hasExternalPowerButton()) {
			Button button = (Button) 
				s_confirmPowerOffAlert.getControlWithID(1);
			button.setShortcut('\01', Strings.get(ID_MENU_SHORTCUT_POWER_SWITCH));
		}
		s_confirmPowerOffAlert.show();
	}

	/**
	 * Returns false for ids not listed, and receiveEvent passes that result back unchanged.
	 */
	private final boolean handleTimer(int whichTimer, int timestamp,
		Object arg) {
		switch (whichTimer) {
			case TIMER_AUTO_SYNC_FROM_SERVICE:
				autoSyncDataFromService();				
				return true;			
			case TIMER_PERIODIC_PULSE:
				periodicPulse(timestamp);
				return true;
			// arg is the powering-off dialog built in powerOff. The bounds of its view with ID 3
			// are converted to screen coordinates, a full-screen window is shown, and
			// Hardware.powerOff gets that rectangle.
			case TIMER_POWER_OFF:
				ScreenWindow s = new ScreenWindow();
				DialogWindow dialog = (DialogWindow) arg;
				View	view = dialog.getDescendantWithID(3);
				Rect progressRect = view.getBounds();
				view.localToGlobal(progressRect);
					
				s.setFullScreen(true);
				s.show();
		
				Hardware.powerOff(progressRect.left, progressRect.top, 
					progressRect.right, progressRect.bottom);
				return true;
			case TIMER_REBOOT:
				Hardware.reboot();
				return true;
			// Clearing the pending flag after sending lets the next metered request either send or
			// schedule again.
			case TIMER_CELL_SEND_INFO:
				sendCellInfo();
				mCellSendPending = false;
				return true;
			case TIMER_POWER_SWITCH:
				powerOff();
				return true;
			case TIMER_ACTIVATE_PDM_DATASTORES:
				handleTimerForPDMDataStoreActivate();
				return true;
			case TIMER_TRY_FORCED_LOGIN:
				tryForcedServiceLogin();
				return true;
			case SystemLockManager.TIMER_ENTER_KEY_GUARD:
				SystemLockManager.enterKeyGuardFromTimer();
				return true;
			case SystemLockManager.TIMER_ENTER_SYSTEM_SLEEP:
				SystemLockManager.enterSystemSleep();
				return true;
			// The flag is cleared under the timer's monitor before the service handles the
			// timeout, so a following startServiceSenderTimer re-arms the timer.
			case TIMER_SERVICE_SENDER:
				synchronized (sServiceSenderTimer) {
					sServiceSenderTimerActive = false;
				}
				Service.handleServiceSenderTimer();
				return true;				
		}

		return false;
	}
	
	/**
	 * After each schedule alarm acts, resetMuteAlarms replaces all three schedule alarms. A
	 * connection-timeout alarm is re-armed only when refreshStaleConnection returns false.
	 */
	void handleAlarm(Event e) {

		switch (e.data) {
			case 0:
				// SystemLockManager's screen saver alarm
				SystemLockManager.enterScreenSaverFromTimer();
				break;
			case ALARM_DAY_BEGIN:
				alarmDayBegin(new danger.internal.Date());
				resetMuteAlarms();
				break;
			case ALARM_SWITCH_TO:
				alarmSwitchTo(new danger.internal.Date());
				resetMuteAlarms();
				break;
			case ALARM_SWITCH_BACK:
				alarmSwitchBack(new danger.internal.Date());
				resetMuteAlarms();
				break;
			case TIMER_CLOSE_CONNECTION_TIMEOUT:
				if (!Service.refreshStaleConnection()) {
					resetConnectionTimeout();
				}
				break;
		}
	}

	// ******************
	// *  NETWORKING    *
	// ****************** -----------------------------------------------------

	// settings database for system meta-information
	private SettingsDB mSystemInfo;
	/**
	 * Opened lazily on first use, with this app registered to be told of auto-sync activity on
	 * that store.
	 */
	SettingsDB getSystemInfoSetting() {
		if (mSystemInfo == null) {
			mSystemInfo = new SettingsDB(SYSTEM_INFO_DBNAME, true);
			mSystemInfo.setAutoSyncNotifyee(this);
		}
		return mSystemInfo;
	}
	
	public static boolean recoveryWasNeeded() {
		return sRecoveryWasNeeded;
	}
	

	public static boolean hasAutoSynced() {
		return sHasAutoSynced;
	}
	
	/**
	 * Returns false when the database is absent, when the stored value is 0, or when the lookup
	 * throws SettingsDBException. The existence check runs first, so an absent store is reported
	 * without opening it.
	 */
	boolean hasAutoSyncdInternal() {
		if (!SettingsDB.findDB(SYSTEM_INFO_DBNAME)) {
			return false;
		}

		try {
			int hasAutoSynced = 
				getSystemInfoSetting().getIntValue(AUTO_SYNCED_FROM_SERVICE_KEY);
			if (hasAutoSynced == 0) { 
				return false;
			} else {
				return true;
			}
		} catch (SettingsDBException e) {
			return false;
		}
	}
	
	/**
	 * Persists 1 or 0 in the system-info store and mirrors the value in sHasAutoSynced.
	 */
	void setAutoSyncDone(boolean flag) {
		getSystemInfoSetting().setIntValue(AUTO_SYNCED_FROM_SERVICE_KEY, 
			(flag ? 1 : 0));
		sHasAutoSynced = flag;
	}


	// The retrieve-all request is only sent once.
	private static boolean sAutoSyncRequestSent = false;
	
	/**
	 * The flag is set before sending, so at most one retrieve-all request is ever sent from here,
	 * even if Service.send throws; the exception is swallowed.
	 */
	public void autoSyncDataFromService() {
		try {
			if (!sAutoSyncRequestSent) {
				sAutoSyncRequestSent = true;
				BackingStoreTransaction transaction =
					new BackingStoreTransaction();
				transaction.setDBName(DBRETRIEVE_NAME);
				transaction.setCommand((short) 3);
				Service.send(transaction);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * For commands 3 and 5, each sub-response is applied as a retrieved store. Only a retrieve-all
	 * (matched by name) or command 5 then marks auto-sync done, enables sync to the service,
	 * broadcasts completion and, if a sync is scheduled, pushes it out by
	 * MIN_AUTO_SYNC_TIME_INTERVAL. Other commands go to DataStore when the first sub-response is a
	 * GenericAppResponse.
	 */
	private final void processBackingStoreResponse(Response inResponse) {
		BackingStoreTransaction bt = 
			(BackingStoreTransaction) inResponse.mRequest;
		int command = bt.getCommand();
		if (command == 3 || command == 5) {
			int count = inResponse.mResponses.length;
			for (int i = 0; i < count; i++) {
				BackingStoreTransaction respBT = 
					(BackingStoreTransaction) inResponse.mResponses[i];
				processBackingStoreRetrieveResponse(respBT);
			}
			
			// A command-3 response for a named store returns here, after its records are applied,
			// without marking the global auto-sync as done.
			if (!bt.getDBName().equals(DBRETRIEVE_NAME) && command != 5) {
				return;
			}
			
			setAutoSyncDone(true);
			DataStore.allowAutoSyncToService(true);
			DataStore.broadcastAutoSyncDone();
			synchronized (sSysApp) {
				if (mAutoSyncTimerTurnedOn) {
					mAutoSyncTimer.setTimeout(MIN_AUTO_SYNC_TIME_INTERVAL);
				}
			}
			return;
		}
		
		if (inResponse.mResponses[0] instanceof GenericAppResponse) {
			DataStore.processBackingStoreResponse(bt);
		}
	}

	/**
	 * Skipped when the name is empty or there are no UIDs. Record j is added with UID j, so
	 * records must be at least as long as uids. Example: local version 2 and response version 3
	 * with 4 UIDs empties the store, sets version 3 and adds 4 records; with equal versions the
	 * records are added to the existing contents.
	 */
	private final void processBackingStoreRetrieveResponse(
		BackingStoreTransaction respBT) {
		String dbName = respBT.getDBName();
		int dbVersion = respBT.getDBVersion();
		int[] uids = respBT.getUIDs();
		byte[][] records = respBT.getRecords();
		
		if (!StringUtils.isEmpty(dbName) && uids != null) {
			DataStore dataStore = DataStore.createDataStore(dbName, true, true);
			int currentDBVersion = dataStore.getVersion();
			int size = uids.length;
			DataStore.journalReconcile(sDataStoreFlushKey, 
				dataStore.getFullName());
			
			// a version mismatch replaces the local contents
			if (currentDBVersion != dbVersion) {
				// Removal and the new version number are applied before any record is added, so a
				// mismatched store never mixes old and new contents.
				dataStore.removeAllRecords();
				dataStore.setVersion(dbVersion);
			}
			
			// All records are added while holding the store's monitor, so other code that locks
			// the store sees either none or all of them.
			synchronized (dataStore) {
				for (int j = 0; j < size; j++) {
					dataStore.addRecord(records[j], 0, uids[j]);
				}
			}
			dataStore.autoSyncFromServiceDone();
		}
	}

	private final void handleTimerForPDMDataStoreActivate() {
		DataStore.allowAutoSyncToService(true);
		needAutoSync();
	}


	/**
	 * Objects that are not Storable are ignored, and Storables are dispatched by class ID. ID 18
	 * is a Response: backing-store transactions are processed and a CrashLog response lowers the
	 * pending crash-log count. Unlisted IDs do nothing.
	 */
	public void networkEvent(Object inObject) {
		if (inObject instanceof Storable) {
			Storable s = (Storable) inObject;
			int classID = s.getClassID();
			switch (classID) {
				case 18:
					Response response = (Response) s;
					if (response.mRequest instanceof BackingStoreTransaction) {
						processBackingStoreResponse(response);
					}
					if(response.mRequest instanceof CrashLog){
						RadioBugReport.sPendingCrashLogs--;
					}
					break;
					
				// set time from ServiceTime
				case 27:
					// The hardware clock is set from the last service time, then the title bar
					// clock and key-guard timer are refreshed against the new time.
					Hardware.setDate(ServiceTime.getLastSyncTime());

					Clock.update();
					SystemLockManager.resetKeyGuardTimer(); 
					break;
					
				// A non-zero time format is applied. A non-zero zone is restored and the clock
				// refreshed; a zero zone sends a new settings request instead.
				case 66:
					int timezone = ServiceTimeSettings.GetLastSyncTimeZone();
					int timeFormat = ServiceTimeSettings.getLastSyncTimeFormat();
				
					if (timeFormat != 0) {
						Settings.setTimeFormat(timeFormat);
					}
				
					if (timezone != 0) {
					
						TimeZone.setDefault(timezone);
						TimeZone.hasBeenRestored();

						// pull current (new) time
						Clock.update();
						
					} else {		
						// no time zone yet, request the settings
						ServiceTimeSettings.Send();
					
					}
					break;
				


				case 29:
					DeviceInfo deviceInfo = (DeviceInfo) s;
					deviceInfo.saveToSettings();
					break;
					
				case 63:
					CustomerCareTools customerCareTools = (CustomerCareTools) s;
					customerCareTools.executeCommand();
					break;
					
				case 74:

					SystemDialogFromNetwork dialogInfo = 
						(SystemDialogFromNetwork) s;
					NetworkSystemDialogHandler handler = 
						new NetworkSystemDialogHandler(dialogInfo);
					handler.show();
					break;

				default:
					break;
			}
		}
	}
	
	// ******************
	// *  EVENT TIMERS  *
	// ****************** -----------------------------------------------------

	private static Alarm sStartMuteAlarm;
	private static Alarm sEndMuteAlarm;
	private static Alarm sDayBeginAlarm;

	/**
	 * All three alarms are deactivated and cleared first, then only the enabled ones are rebuilt
	 * from current preferences. This makes repeated calls from boot, preference changes, time
	 * changes and alarm firings safe to stack.
	 */
	public static void resetMuteAlarms()
	{
		if (sStartMuteAlarm != null)
			sStartMuteAlarm.deactivate();
		sStartMuteAlarm = null;

		if (sEndMuteAlarm != null)
			sEndMuteAlarm.deactivate();
		sEndMuteAlarm = null;

		if (sDayBeginAlarm != null)
			sDayBeginAlarm.deactivate();
		sDayBeginAlarm = null;
		
		// Reset enabled alarms (for midnight, start, and stop)

		if (Preferences.getBooleanValue("WEEKSCHEDENABLED", false)) {
			// Reset midnight alert (handles next day logic)
			danger.internal.Date tomorrow = new danger.internal.Date();
			// getTime() is the seconds into the current day, as the subtraction from 86400 shows.
			// Example: at 80000 s the day-begin alarm is set 6400 s ahead.
			int now = tomorrow.getTime();

			// Seconds remaining until midnight.
			int diff = 60*60*24 - now;
			sDayBeginAlarm = new Alarm(diff, sSysApp, ALARM_DAY_BEGIN, null);
			sDayBeginAlarm.activate();

		}

		if (Preferences.getBooleanValue("SWITCHTOENABLED", false)) {
			// start mute time alarm (switch to)
			danger.internal.Date startTime = new danger.internal.Date();
			// now is read before startTime is moved and is reused for the switch-back delay, so
			// both delays are measured from the same moment.
			int now = startTime.getDangerTimeLocal();
			int dayStartOffset = Preferences.getIntValue("SWITCHTOTIME", 79200);
            		
			// An offset already reached today, including an exact match, targets tomorrow.
			// Example: offset 1000 at 5000 s into the day sets the target to tomorrow at 1000, a
			// delay of 86400 - 4000 = 82400 s.
			if (startTime.getTime() >= dayStartOffset) {
				startTime.addDays(1);
			}
			startTime.setTime(dayStartOffset);
			sStartMuteAlarm = new Alarm(
				startTime.getDangerTimeLocal() - now, 
				sSysApp, 
				ALARM_SWITCH_TO, 
				null);
			sStartMuteAlarm.activate();

			// Nested under the switch-to check, so a switch-back alarm is set only when switch-to
			// is also enabled.
			if (Preferences.getBooleanValue("SWITCHBACKENABLED", false)) {
				// end mute time alarm (switch back)
				danger.internal.Date endTime = new danger.internal.Date();
				int dayEndOffset = Preferences.getIntValue("SWITCHBACKTIME", 27000);

				if (endTime.getTime() >= dayEndOffset) {
					endTime.addDays(1);
				}
				endTime.setTime(dayEndOffset);
				sEndMuteAlarm = new Alarm(
					endTime.getDangerTimeLocal() - now, 
					sSysApp, 
					ALARM_SWITCH_BACK, 
					null);
				sEndMuteAlarm.activate();
			}
		}

	}


	/**
	 * The schedule state at the recorded shutdown is compared with the state now, and the profile
	 * is switched only if they differ. Clearing the stored time makes this run once per recorded
	 * shutdown. The done flag is set even when no shutdown time was recorded.
	 */
	public static void checkSoundProfileOnBoot()
	{
		danger.internal.Date dtPowerOff = Settings.getLastShutdownTime();
		if (dtPowerOff != null) {
			// If find last power off time, check if we need
			// to switch profiles.
			danger.internal.Date dtNow = new danger.internal.Date();
			
			int whatPowerOff = checkScheduleForTime(dtPowerOff);
			int whatNow = checkScheduleForTime(dtNow);			
			// Equal results mean no schedule boundary was crossed while powered off, so the
			// current profile is kept.
			if (whatPowerOff == whatNow)
				// schedule state unchanged since power off
				;
			else {
				switchProfileTo(whatNow);
			}
			
			Settings.setLastShutdownTime(null);
		}
		
		sCheckSoundProfileOnBootDone = true;
	}
	
	/**
	 * Identical logic to alarmSwitchBack: an active week schedule suppresses day switching.
	 * Otherwise checkDaySchedule decides the profile from the current time, not from which alarm
	 * fired.
	 */
	private static final void alarmSwitchTo(danger.internal.Date dtNow) {
	
		// The week schedule takes precedence.
		int which = checkWeekSchedule(dtNow);
		if (which != 0) {			
			// another switch would already be active.
			return;
		}

		which = checkDaySchedule(dtNow);
		if (which != 0) {
			switchProfileTo(which);
		}
	}

	private static final void alarmSwitchBack(danger.internal.Date dtNow) {
		// The week schedule takes precedence.
		int which = checkWeekSchedule(dtNow);
		if (which != 0) {
			// another switch would already be active.
			return;
		}
		
		which = checkDaySchedule(dtNow);
		if (which != 0) {
			switchProfileTo(which);
		}
	
	}

	/**
	 * Only the week schedule is checked at the day-begin alarm; day-schedule switches wait for
	 * their own alarms.
	 */
	private static final void alarmDayBegin(danger.internal.Date dtNow) {
		// Switch for Week Schedule at day beginning
		int which = checkWeekSchedule(dtNow);
		if (which != 0) {
			switchProfileTo(which);
		}
	}


	/**
	 * Each SWITCH_ code reads the preference keyed by the matching ProfileGallery name.
	 * SWITCH_NONE, unknown codes and a null preference value leave the current profile unchanged.
	 */
	private static final void switchProfileTo(int which) {
		String strProfile = null;
		
		switch (which) {
			case SWITCH_TO:
				strProfile = 
					Preferences.getStringValue(
					ProfileGallery.getSwitchToProfileName());
				break;
			case SWITCH_BACK:
				strProfile = 
					Preferences.getStringValue(
						ProfileGallery.getSwitchBackProfileName());
				break;
			case SWITCH_WEEK:
				strProfile = 
					Preferences.getStringValue(
						ProfileGallery.getSwitchWeekProfileName());			
				break;
		}
		
		if (strProfile != null) {
			ProfileGallery.setCurrent(strProfile);
		}
	}

	/**
	 * Check if rule applies based on week schedule.
	 * @return SWITCH_NONE if not applies, or SWITCH_WEEK if active
	 */
	private static final int checkWeekSchedule(danger.internal.Date date) {

		// Returns SWITCH_NONE when the week schedule is off.
		boolean hasWeekSchedule = 
			Preferences.getBooleanValue("WEEKSCHEDENABLED", false);
			
		if (!hasWeekSchedule) {
			return SWITCH_NONE;
		}
		
		boolean weekendSwitch = false;
		// A value of 1 selects weekend mode, where days 0 and 6 match. Any other value selects
		// weekday mode, where days 1 to 5 match. Example: value 1 on day 3 gives SWITCH_NONE;
		// value 0 on day 3 gives SWITCH_WEEK.
		if (Preferences.getIntValue("WEEKSCHEDVALUE", 0) == 1) {
			weekendSwitch = true;
		}
		
		boolean switchOnWeekend = weekendSwitch;
		int weekDay = date.getDayOfWeek();
	
		// if weekend active and today is a weekend day
		if (switchOnWeekend == true && 
			(weekDay == 0 || weekDay == 6)) { 
			return SWITCH_WEEK;
		}
		
		// else if week active and today is a weekday
		else if (switchOnWeekend == false && 
			weekDay > 0 && 
			weekDay < 6) { 
			return SWITCH_WEEK;
		}

		return SWITCH_NONE;
	}

	/**
	 * Times are seconds into the day. With only switch-to enabled, any time at or after switch-to
	 * gives SWITCH_TO and earlier times give SWITCH_NONE. Nothing matches when switch-to is
	 * disabled, even if switch-back is enabled.
	 */
	private static final int checkDaySchedule(danger.internal.Date date) {
		boolean bSwitchToEnabled = 
			Preferences.getBooleanValue("SWITCHTOENABLED", false);
		
		// First check if time is between start and end time.
		int time = date.getTime();
		if (bSwitchToEnabled) {
			int switchToTime = 
				Preferences.getIntValue("SWITCHTOTIME", 79200);
			boolean bSwitchBackEnabled = 
				Preferences.getBooleanValue("SWITCHBACKENABLED", false);
			if (!bSwitchBackEnabled) {
				if (time >= switchToTime)
					return SWITCH_TO;
			} else {
				int switchBackTime = 
					Preferences.getIntValue("SWITCHBACKTIME", 27000);
				
				// Same-day window, checked latest boundary first. Example: to = 1000, back = 5000:
				// 6000 gives SWITCH_BACK, 3000 gives SWITCH_TO, 500 gives SWITCH_NONE.
				if (switchBackTime > switchToTime) {
					if (time >= switchBackTime) {
						return SWITCH_BACK;
					}
					if (time >= switchToTime) {
						return SWITCH_TO;
					}
				} else {
					// Window across midnight. Example: to = 8000, back = 2000: 9000 gives
					// SWITCH_TO, 5000 gives SWITCH_BACK, 1000 gives SWITCH_NONE. Equal times also
					// land here and resolve to SWITCH_TO.
					if (time >= switchToTime) {
						return SWITCH_TO;
					}
					if (time >= switchBackTime) {
						return SWITCH_BACK;
					}
				}				
			}			
		}
		
		return SWITCH_NONE;
	}

	/**
	 * Any week-schedule match takes precedence over the day schedule.
	 */
	private static final int checkScheduleForTime(danger.internal.Date date) {
		int weekSched = checkWeekSchedule(date);
		if (weekSched != SWITCH_NONE)
			return weekSched;
		return checkDaySchedule(date);
	}	


	// ****************
	// *  AUTO-SYNC	*
	// ****************	-------------------------------------------------------
	
	private SystemTimer mAutoSyncTimer;
	/**
	 * The auto-sync timer, the turned-on flag and the flash timer are read and updated under the
	 * sSysApp monitor in notifyAutoSync, run and processBackingStoreResponse.
	 */
	private boolean	 mAutoSyncTimerTurnedOn;
	private int		 mLastAutoSyncTime;
	private Bundle mLastFrontmostApp;
	private SystemTimer mSavingToFlashTimer;


	/** The timer that holds the time of the next auto-sync. */
	public static SystemTimer getAutoSyncTimer() {
		return sSysApp.mAutoSyncTimer;
	}

	/** Whether an auto-sync is scheduled. */
	public static boolean getAutoSyncTimerTurnedOn() {
		return sSysApp.mAutoSyncTimerTurnedOn;
	}

	/** The system time (Hardware.getSystemTime()) of the last auto-sync attempt. */
	public static int getLastAutoSyncTime() {
		return sSysApp.mLastAutoSyncTime;
	}

	/**
	 * Posts an event, so the timer change happens in notifyAutoSync on this app's event thread;
	 * sSysApp must already be set.
	 */
	public static void needAutoSync() {
		sSysApp.sendEvent(EVENT_NOTIFY_AUTO_SYNC);
	}

	/**
	 * The absolute timeout places the next sync at least MIN_AUTO_SYNC_TIME_INTERVAL after the
	 * last attempt, and setTimeoutIfGreater then applies NEXT_AUTO_SYNC_TIME_INTERVAL. notify()
	 * wakes run() waiting on the same monitor so it recomputes its wait.
	 */
	private final void notifyAutoSync() {
		synchronized (sSysApp) {			
			mAutoSyncTimer.setAbsoluteTimeout(sSysApp.mLastAutoSyncTime + MIN_AUTO_SYNC_TIME_INTERVAL);

			mAutoSyncTimer.setTimeoutIfGreater(NEXT_AUTO_SYNC_TIME_INTERVAL);	
			mAutoSyncTimerTurnedOn = true;
			sSysApp.notify();
		}
	}
	
	
	/**
	 * Whether radio error reports are sent.
	 */
	public static boolean sendRadioReport()
	{
		// An absent setting reads as -1, so reporting is off until a positive value is stored.
		boolean result = false;
		if (Settings.getIntValue(SEND_RADIO_REPORT_KEY, -1) > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Turns radio error reporting on (flag &gt; 0) or off.
	 */
	public static void sendRadioReport(int flag)
	{
		// An unchanged value is a no-op. Enabling with no dispatcher posts
		// INIT_RADIO_REPORT_THREAD, whose handler stores 1 rather than the given flag. Every other
		// change is stored directly. Example: current -1, flag 2, no dispatcher gives a stored
		// value of 1.
		int currFlag = Settings.getIntValue(SEND_RADIO_REPORT_KEY, -1);
		if (currFlag != flag) {
			if (flag > 0 && sRadioBugReport == null)
			{
				// Initialization needs to happen in SysApp thread
				sSysApp.sendEvent(INIT_RADIO_REPORT_THREAD);						
			} else {
				Settings.setIntValue(SEND_RADIO_REPORT_KEY, flag);
			}
		}
	}
		
	/**
	 * Loops forever. It checks for an expired, scheduled auto-sync, then flushes settings to flash
	 * if the 15-minute timer expired and re-arms it. Finally it waits on the sSysApp monitor until
	 * whichever timer expires first, unless notifyAutoSync wakes it sooner.
	 */
	protected void run() {		
		while (true) {
	
			boolean doAutoSync = false;
			synchronized (sSysApp) {
				if (mAutoSyncTimerTurnedOn && mAutoSyncTimer.hasExpired()) {
					doAutoSync = true;
				}
			}
			
			// The sync runs outside the monitor, so service work does not block notifyAutoSync or
			// the other code that locks sSysApp.
			if (doAutoSync) {
				doAutoSync();
			}

			// Check if time to flush settings to flash.
			int waitTime;
			synchronized (sSysApp) {
				if (mSavingToFlashTimer.hasExpired()) {
					Settings.save();
					mSavingToFlashTimer.setTimeout(SAVING_TO_FLASH_TIMEOUT);
				}

				if (mAutoSyncTimerTurnedOn) {
					// With an auto-sync scheduled, the wait ends at the earlier of the two
					// expirations; otherwise only the flash timer bounds it.
					if (mAutoSyncTimer.compareTo(mSavingToFlashTimer) < 0) {
						waitTime = mAutoSyncTimer.timeToExpiration();
					}
					else {
						waitTime = mSavingToFlashTimer.timeToExpiration();
					}
				}
				else {
					waitTime = mSavingToFlashTimer.timeToExpiration();
				}
				
				// A wait of 0 or less skips waiting and loops again at once.
				if (waitTime > 0) {			
					try {
						sSysApp.wait(waitTime);
					} catch (InterruptedException ex) {}
				} 
			}
		}
	}
	
	/**
	 * The flag is cleared before the attempt. On failure needAutoSync reschedules it, and because
	 * mLastAutoSyncTime has just been updated, the retry lands at least
	 * MIN_AUTO_SYNC_TIME_INTERVAL later.
	 */
	private final void doAutoSync() {
		mAutoSyncTimerTurnedOn = false;
		boolean result = DataStore.autoSyncToService();		

		// We set the last auto-sync time AFTER attempting auto-sync.
		mLastAutoSyncTime = Hardware.getSystemTime();
		
		if (!result) {
			needAutoSync();
		}
	}

	// ******************
	// *  SYSTEM ALERTS *
	// ****************** -----------------------------------------------------

	private static boolean		sSystemAlertsEnabled = true;
	/**
	 * Each toggle refreshes the notification alert so it follows the new state at once.
	 */
	public  static void enableSystemAlerts() {
		sSystemAlertsEnabled = true;
		NotificationManager.refreshAlert();
	}
	public  static void disableSystemAlerts() {
		sSystemAlertsEnabled = false;
		NotificationManager.refreshAlert();
	}
	public	static boolean systemAlertsEnabled() {
		return sSystemAlertsEnabled;
	}

	
	/**
	 * When the chooser is blocked, a rejection beep is posted instead of showing it.
	 */
	public static void jumpToChooser(boolean selectDefaultApp) {
		if (!chooserIsBlocked()) {
			Registrar.showChooser(selectDefaultApp);
		} else {
			// do a beep
			sSysApp.sendEvent(EVENT_BEEP_REJECTED);
		}
	}

	public static void jumpToChooser() {
		jumpToChooser(false);	
	}
	
	public static boolean chooserIsBlocked() {
    		return Screen.chooserIsBlocked();
	}

	// ******************
	// *  BACK LIGHT    *
	// ****************** -----------------------------------------------------

	private static boolean		sBacklightEnabled = true;
	/**
	 * sBacklightInactivityTimestamp uses 0 to mean restart the count at the next pulse and -1 to
	 * mean already timed out, so deactivation is not repeated. Any other value is the pulse
	 * timestamp at which counting began.
	 */
	private static int			sBacklightInactivityTimestamp = 0;
	private static int			sJumpKeyDownTimestamp = 0;
	private static boolean		sBacklightAutoOn;

	/**
	 * Example with sBacklightDelay 15000: the first pulse at 100000 stores 100000, and the pulse
	 * at 115000 gives delta 15000, marks -1 and deactivates the backlight. A first timestamp of 0
	 * or -1 is stored as 1 so it cannot be mistaken for a sentinel.
	 */
	private static final void periodicPulse(int timestamp) {
		// Backlight inactivity
		if (sBacklightInactivityTimestamp == 0) {
			// First time
			if (timestamp == 0 || timestamp == -1) {
				timestamp = 1;
			}
			sBacklightInactivityTimestamp = timestamp;
		} else if (sBacklightInactivityTimestamp != -1) {
			int delta = timestamp - sBacklightInactivityTimestamp;
			if (delta >= sBacklightDelay) {
			    sBacklightInactivityTimestamp = -1;

				deactivateBacklight();
			}
		}
		
		EventManager.processEvent(new Event(EventType.EVENT_PERIODIC_PULSE));
	}

	private static boolean sPoweringOff = false;

	/**
	 * Shows the power-off dialog and powers the device down after a
	 * short delay.
	 */

	public static void powerOff() {
			
		// Once set, updatePowerSwitchState ignores the power key; nothing in this class clears it.
		sPoweringOff = true;
		
		DialogWindow dialog = ResourceDatabase.getSysDialog(ID_POWERING_OFF_DIALOG);
		dialog.show();	
		Meta.play(Meta.BEEP_COMMAND_ACCEPTED);

		NetworkStatus.instance().saveDataCounters();
		PhoneUtils.saveOdometers();
		
		// When a push-to-talk bundle exists it is told to quit and the shutdown waits 5000 ms
		// instead of 1500.
		Bundle talknow = Registrar.getPushToTalkBundle();
		int timerDelay;
		if (talknow != null) {
			talknow.quitApp();
			timerDelay = 5000;
		} else {
			timerDelay = 1500;
		}
		new Timer(timerDelay, false, sSysApp, TIMER_POWER_OFF, dialog).start();
	}
	
	/**
	 * Ignored while disabled, in system lock or already powering off. Each press restarts a 2.5 s
	 * hold timer that powers off if it fires. A release cancels that timer and either confirms a
	 * showing or pending confirmation (only with an external power button) or asks for the
	 * confirmation dialog.
	 */
	public static void updatePowerSwitchState(boolean powerSwitchKeyState)
	{
		if (!sPowerSwitchEnabled || SystemLockManager.inSystemLock()) {
			return;
		}
		
		if (sPoweringOff) {
			return;
		}
		
		if (sPowerSwitchTimer != null) {
			sPowerSwitchTimer.stop();
			sPowerSwitchTimer = null;
		}
		
		// A release reaches the else branch before the hold timer fires only when the key was let
		// go early, since the timer was stopped above.
		if (powerSwitchKeyState) {
			sPowerSwitchTimer = newTimer(POWER_KEY_HOLDING_INTERVAL, false, TIMER_POWER_SWITCH);
			sPowerSwitchTimer.start();		
		} else {
			// if confirm power off dialog is showing powerOff
			if (((s_confirmPowerOffAlert != null && 
					s_confirmPowerOffAlert.getShowState() != 0) ||
					sShowingConfirmPowerOffDialog) &&
					HardwareCapabilities.hasExternalPowerButton()) {
						// The alert is hidden before EVENT_POWER_OFF_CONFIRMED is posted so it
						// does not sit over the powering-off dialog.
						if (s_confirmPowerOffAlert != null) {
							s_confirmPowerOffAlert.hide();
						}
						sSysApp.sendEvent(EVENT_POWER_OFF_CONFIRMED);
			} else {
				// Set before posting so a second release arriving before the dialog appears
				// already counts as confirmation.
				sShowingConfirmPowerOffDialog = true;
				sSysApp.sendEvent(EVENT_SHOW_CONFIRM_POWER_OFF_DIALOG);
			}
		}
	}

	public static void cancelPowerSwitch()
	{
		if (sPowerSwitchTimer != null) {
			sPowerSwitchTimer.stop();
			sPowerSwitchTimer = null;
		}
	}

	public static void endActiveVoiceCalls() {
		IPCMessage message = new IPCMessage();
		message.addItem("action", "hangup");
		Registrar.sendMessage("telephone", message, null);
	}
	
	public static void endAllVoiceCalls() {
		IPCMessage message = new IPCMessage();
		message.addItem("action", "hangup-all");
		Registrar.sendMessage("telephone", message, null);
	}
	
	public static boolean enableHangupPhone() {
		boolean result = false;
		if (sNumActiveCalls > 0) {
			result = true;
		}
		return result;
	}
	
	public static boolean enableHangupAllCalls() {
		boolean result = false;
		if (sNumActiveCalls > 1) {
			result = true;
		}
		return result;
	}

	// the system menu item appears only if this returns true
	public static boolean enableReportConnectionSystemMenu(){
		return Settings.getBooleanValue("enable_rcs_menu", false);
	}

	protected static void showInsufficientFundsLoginFailedAlert(){
		// send this down to the main thread so Windows are created properly
		sSysApp.sendEvent(new Event(EVENT_SHOW_INSF_LOGIN_FAILED_ALERT));
	}
	
	/**
	 * The hangup and volume items are needed only when the matching hardware button is missing,
	 * and only during a call. Example: an active call, no end button and volume buttons present
	 * gives 1, plus 1 if the report-connection menu is enabled.
	 */
	public static int requiredSystemMenuItemCount(){
		int hangup = 1 - (HardwareCapabilities.hasEndButton()?1:0);
		int volume = 1 - (HardwareCapabilities.hasVolumeButtons()?1:0);
		int phone = sNumActiveCalls > 0? hangup + volume : 0;
		int reportConnection = enableReportConnectionSystemMenu()?1:0;
		return phone + reportConnection;
	}
	
	/**
	 * Messages go to "ResetLog" only on the 0 to non-zero and non-zero to 0 edges; a change from 1
	 * to 2 sends nothing.
	 */
	public static void activeVoiceCallCountChanged(int numActiveCalls) {
		if (numActiveCalls != 0 && sNumActiveCalls == 0){
			IPCMessage msg = new IPCMessage();
			msg.addItem("event", "going-off-hook");
			Registrar.sendMessage("ResetLog", msg, null);				
		} else if (numActiveCalls == 0 && sNumActiveCalls != 0){
			IPCMessage msg = new IPCMessage();
			msg.addItem("event", "going-on-hook");
			Registrar.sendMessage("ResetLog", msg, null);				
		}
		sNumActiveCalls = numActiveCalls;

	}

	public static boolean isSoundControlsDialogVisible() {
		return SoundVolumeControlWindow.isShowing();
	}
	
	/**
	 * These wrappers return silently before construction, then post the matching event so the
	 * window or message work runs on this app's event thread.
	 */
	public static void showSoundControls() {
		if (sSysApp == null) return;
		sSysApp.sendEvent(EVENT_SHOW_SOUND_CONTROLS);
	}
	
	public static void hideSoundControls() {
		if (sSysApp == null) return;
		sSysApp.sendEvent(EVENT_HIDE_SOUND_CONTROLS);
	}
	
	public static void showQuickAccess(int whatToFocus) {
		if (sSysApp == null) return;
		sSysApp.sendEvent(EVENT_SHOW_QUICK_ACCESS, 0, whatToFocus);
	}	
	
	public static void hideQuickAccess() {
		if (sSysApp == null) return;
		sSysApp.sendEvent(EVENT_HIDE_QUICK_ACCESS, 0, 0);
	}

	public static boolean quickAccessIsShowing() {
		return QuickAccessWindow.isShowing();
	}
	
	public static void showMiniMediaPlayer() {
		if (sSysApp == null) return;
		sSysApp.sendEvent(EVENT_SHOW_MINI_MEDIA_PLAYER);
	}	
	
	public static void hideMiniMediaPlayer() {
		if (sSysApp == null) return;
		sSysApp.sendEvent(EVENT_HIDE_MINI_MEDIA_PLAYER);
	}

	public static void toggleMiniMediaPlayer() {
		if (sSysApp == null) return;
		sSysApp.sendEvent(EVENT_TOGGLE_MINI_MEDIA_PLAYER);
	}

	public static void pauseMediaPlayer() {
	        if (sSysApp == null) return;
		sSysApp.sendEvent(EVENT_PAUSE_MEDIA_PLAYER);
	}

	/**
	 * Updates the title bar clock on the SysApp thread.
	 */
	public static void updateTitlebarClock() {
		try {
			sSysApp.sendEvent(EVENT_UPDATE_TITLEBAR_CLOCK);
		} catch (Exception ex) {
		}
	}
	
	public static void disableBacklight() {
		sBacklightEnabled = false;
	}
	
	public static void enableBacklight() {
		sBacklightEnabled = true;
	}
	
	/**
	 * Unlike activateBacklight, this ignores disableBacklight and always posts the activation.
	 */
	public static void activateBacklightForced() {
		sSysApp.sendEvent(EVENT_ACTIVATE_BACKLIGHT);
	}
	
	public static void activateBacklight() {
		if (sBacklightEnabled) {
			sSysApp.sendEvent(EVENT_ACTIVATE_BACKLIGHT);
		}
	}

	public static void deactivateBacklight() {
		sSysApp.sendEvent(EVENT_DEACTIVATE_BACKLIGHT);
	}

	/**
	 * Turns the light off only when it is on and automatic backlight is off. Otherwise
	 * activateBacklight runs, which still respects sBacklightEnabled, so with auto on a toggle
	 * keeps the light on.
	 */
	public static void toggleBacklight() {
		if (Hardware.isBacklightOn() && sBacklightAutoOn == false) {
			deactivateBacklight();
		} else {
			activateBacklight();
		}
	}
	
	/**
	 * With auto-on, activity turns the light on; otherwise it only restarts the inactivity count.
	 * A NullPointerException, such as posting before sSysApp exists, is swallowed.
	 */
	public static void autoActivateBacklight() {
		try {
			if (sBacklightAutoOn) {
				activateBacklight();
			} else {
				resetBacklightInactivity();
			}
		} catch (NullPointerException ex) {
		}
	}

	/**
	 * While true, updateSendEndBacklight leaves the send/end lights and their constraint
	 * untouched.
	 */
	static boolean sTogglingAirplaneMode = false;

	// cookie of this app's backlight constraint, null when released
	private String mBacklightConstraintCookie;
	
	/**
	 * Separate cookie and lock for the send/end button lights; the cookie is first acquired in the
	 * constructor.
	 */
	private String mSendEndConstraintCookie;
	private Object mSendEndConstraintLock;
	
	/**
	 * The lights are wanted during a call or ring, or when the backlight is on and the active app
	 * wants the send button. A constraint is acquired before lighting and released after switching
	 * off, under the lock so concurrent calls never request two.
	 */
	private final void updateSendEndBacklight() {
		// nothing is changed while airplane mode is being toggled

		if (sTogglingAirplaneMode) {
			return;
		}

		boolean wantEnable;

		// lit while a call is active or ringing, or while the backlight
		//  is on and the active app wants the send button
		if ((Hardware.getPhoneInterface().isOffHookOrRinging()) || 
			(Hardware.isBacklightOn() && 
			 Screen.activeAppWantsSendButton())) {
			wantEnable = true;				
		} else {
			wantEnable = false;
		}
		
		// Request, set and release happen in that order inside one lock, so the module is never
		// released while the lights are on.
		synchronized (mSendEndConstraintLock) {
			if (wantEnable && (mSendEndConstraintCookie == null)) {
				mSendEndConstraintCookie = PowerManagement.requestModule(
			 		"drivers.backlight", "SysApp_UpdateSendEndBacklight");
			}
	
			Hardware.setSendEndBacklight(wantEnable);
			
			if (!wantEnable && (mSendEndConstraintCookie != null)) {
				PowerManagement.releaseModule("drivers.backlight",
					mSendEndConstraintCookie);
				mSendEndConstraintCookie = null;
			}
		}
	}	
	
	
	/**
	 * Ending a toggle re-runs updateSendEndBacklight so the lights catch up with call and
	 * backlight changes made during the toggle.
	 */
	public static void setTogglingAirplaneMode(boolean toggling)
	{
		sTogglingAirplaneMode = toggling;

		// bring the send/end lights back in line with the call and
		// backlight states once toggling is over
		if (toggling == false) {
			sSysApp.updateSendEndBacklight();
		}
	}

	/**
	 * The setter updates both the live flag and the "AUBK" preference. The getter below reads only
	 * the preference, defaulting to true.
	 */
	public static void automaticBacklight (boolean bFlag) {
		sBacklightAutoOn = bFlag;
		Preferences.setBooleanValue("AUBK", bFlag);
	}

	public static boolean automaticBacklight () {
		return Preferences.getBooleanValue("AUBK", true);
	}
	
	/**
	 * Clamped to 15 to 300 seconds before storing: 5 becomes 15 (15000 ms) and 600 becomes 300
	 * (300000 ms). The inactivity count then restarts with the new delay.
	 */
	public static void setBacklightDelay(int seconds) {
		int delay = MathUtils.clamp(seconds,
			15,
			300);
	
		Preferences.setIntValue("BKLT", delay);
		sBacklightDelay = delay * 1000;
		resetBacklightInactivity();
	}

	public static int getBacklightDelay() {
		return Preferences.getIntValue("BKLT", 15);
	}
		
	/**
	 * periodicPulse stores the next pulse's timestamp when it sees 0.
	 */
	private final static void resetBacklightInactivity() {
		sBacklightInactivityTimestamp = 0; // will be reset in next timer handling
	}
	
	public static void activeWindowChanged() {
		sSysApp.updateSendEndBacklight();
	}

	/**
	 * Posts the event so the screen grab and encoding run on this app's event thread.
	 */
	public static void captureScreenshot() {
		sSysApp.sendEvent(EVENT_CAPTURE_SCREENSHOT);
	}

	// ***************
	// *  CELL SEND  *
	// *************** ---------------------------------------------------------

	/*
	 * Cell info (operator, lac, cid) taken from the phone and sent
	 * to the service, at most once per send interval.
	 */

	boolean	mCellSendEnabled;
	/**
	 * mCellLastSentTime is in Hardware.getAbsoluteTime units and is compared with
	 * mCellSendIntervalSecs, which is in seconds. The current and last-sent strings are read and
	 * written under mCellLock.
	 */
	int		mCellLastSentTime;
	int		mCellSendIntervalSecs;
	Timer  mCellSendInfoTimer;
	boolean	mCellSendPending;
	Object	mCellLock;
	String	mCurOper;	// Current operator string: mcc+mnc
	String	mCurLac;	// Current lac string
	String	mCurCid;	// Current cid string
	String	mLastSentOper;
	String	mLastSentLac;
	String	mLastSentCid;
	boolean	mUpdateLacOnly;

	/**
	 * Any null current value or any differing string counts as a change. The send is posted as
	 * EVENT_SEND_CELL_INFO so metering runs on this app's event thread, while the comparison
	 * itself runs under mCellLock.
	 */
	public static void setCellInfo(String oper, String lac, String cid)
	{
		boolean bChanged = false;
			
		synchronized (sSysApp.mCellLock) {
			if (sSysApp.mCurOper == null || sSysApp.mCurLac == null || sSysApp.mCurCid == null ||
				!sSysApp.mCurOper.equals(oper) ||
				!sSysApp.mCurLac.equals(lac) ||
				!sSysApp.mCurCid.equals(cid) ) {
				sSysApp.mCurOper = oper;
				sSysApp.mCurLac = lac;
				sSysApp.mCurCid = cid;
				bChanged = true;
			}
		}
			
		if (bChanged) {
			sSysApp.sendEvent(EVENT_SEND_CELL_INFO, 0, 0, null);
		}
	}

	/**
	 * Does nothing while a delayed send is pending. Example with interval 60 and last send at
	 * 1000: at 1030, diff 30 arms a 30000 ms timer; at 1061, diff 61 sends now. A last-sent time
	 * of 0 always sends at once.
	 */
	public static void sendCellInfoMetered()
	{
		if (sSysApp.mCellSendPending) {
			return;
		}
			
		int now = Hardware.getAbsoluteTime();
		int diff = now - sSysApp.mCellLastSentTime;
			
		/* Don't let it be sent too frequently */
		if (sSysApp.mCellLastSentTime == 0
			|| diff > sSysApp.mCellSendIntervalSecs) {
			sendCellInfo();
		} else {
			// The remaining seconds are converted to milliseconds for the timer; diff exactly
			// equal to the interval gives a 0 ms delay.
			int time = (sSysApp.mCellSendIntervalSecs - diff)*1000;
			sSysApp.mCellSendInfoTimer.resetDelay(time);
			sSysApp.mCellSendPending = true;
			sSysApp.mCellSendInfoTimer.start();
		}
	}
		
	public static void setUpdateLacOnly(boolean lacOnly)
	{
		sSysApp.mUpdateLacOnly = lacOnly;
	}

	/**
	 * Does nothing unless logged in to the service. An update is built only when the current
	 * values differ from the last sent ones. When sending is disabled, the values are still
	 * recorded as sent along with the time, so changes made while disabled are absorbed rather
	 * than queued.
	 */
	public static void sendCellInfo()
	{
		CellUpdate cu = null;
		if (!Service.isLoggedIn()) return;
			
		synchronized (sSysApp.mCellLock) {
			// In lac-only mode only operator and LAC are compared and required; a CID change alone
			// builds no update.
			if (sSysApp.mUpdateLacOnly) {
				if (sSysApp.mCurOper != null && sSysApp.mCurLac != null &&
							(!sSysApp.mCurOper.equals( sSysApp.mLastSentOper) ||
							!sSysApp.mCurLac.equals( sSysApp.mLastSentLac))) {
							cu = new CellUpdate(sSysApp.mCurOper,
										sSysApp.mCurLac, sSysApp.mCurCid);
				}
			}
			else {
				if (sSysApp.mCurOper != null && 
							sSysApp.mCurLac != null && 
							sSysApp.mCurCid != null &&
							(!sSysApp.mCurOper.equals( sSysApp.mLastSentOper) || 
							!sSysApp.mCurLac.equals(sSysApp.mLastSentLac) ||
							!sSysApp.mCurCid.equals(sSysApp.mLastSentCid))) {
					cu = new CellUpdate(sSysApp.mCurOper,
										sSysApp.mCurLac, sSysApp.mCurCid);
				}
			}
		}
			
		// The CellUpdate is built inside the lock but sent outside it, so Service.send never runs
		// while mCellLock is held.
		if (cu != null) {		
			if (sSysApp.mCellSendEnabled) {
				Service.send(cu, false);
			}
				
				/* Save state */
			synchronized (sSysApp.mCellLock) {
				sSysApp.mLastSentOper	= sSysApp.mCurOper;
				sSysApp.mLastSentLac	= sSysApp.mCurLac;
				sSysApp.mLastSentCid	= sSysApp.mCurCid;
			}
				
			sSysApp.mCellLastSentTime =
					Hardware.getAbsoluteTime();
		}
	}

	public static void sendCellInfo(boolean bEnabled)
	{
		sSysApp.mCellSendEnabled = bEnabled;
	}

	public static void sendCellFreq (int freq)
	{
		sSysApp.mCellSendIntervalSecs = freq;
	}

	/**
	 * Returns a three-element Vector of operator, LAC and CID in that order; any null value
	 * becomes an empty string.
	 */
	public static Vector getCellInfo()
	{
		SysApp instance = sSysApp;
		Vector info = new Vector();
		// copies of the current strings are returned

		synchronized (sSysApp.mCellLock) {
			info.addElement( instance.mCurOper != null ? new String(instance.mCurOper) : "");
			info.addElement( instance.mCurLac != null ? new String(instance.mCurLac) : "" );
			info.addElement(  instance.mCurCid != null ? new String(instance.mCurCid) : "" );			
		}

		return info;
	}

	public static void sendHingeRotationCount () {
		ServiceEventLogger.log("HARDWARE",
				"rotations " + Hardware.getHingeRotationCount() +
			" (" + Hardware.getDeviceIDType() + ':' + 
				Hardware.getDeviceID() + ')');
	}

	public static void sendCameraUsageStats () {
		ServiceEventLogger.log("CAMERA",
				"total=" + Settings.getIntValue("total_photos_captured", 0));
	}
	
	/**
	 * Runs boot validation, repaints the active app window and refreshes the title bar clock. A
	 * NullPointerException from having no active window is swallowed.
	 */
	public static void onPowerOnEvent()
	{
		Authentication.bootValidation();
	
		try
		{
			Screen.getActiveAppWindow().invalidate();
		} catch (NullPointerException ex) {}
		updateTitlebarClock();
	}
	
	public static void clearUserDataAndReboot()
	{
		sSysApp.sendEvent(EVENT_CLEAR_DATA_AND_REBOOT);
	}

	/**
	 * Before construction it only logs a message. The first call creates and activates the alarm
	 * with the service connection timeout; later calls re-arm the same alarm with resetWake.
	 */
	public static void resetConnectionTimeout() {
		int interval = ServiceInfo.getConnectionTimeout();
		if (sSysApp == null) {
			System.err.println("*** ResetConnectionTimeout() not ready. " +
				"TELL ROBIN ***");
		} else {
			if (mServiceConnectionTimeout == null) {
				mServiceConnectionTimeout = new Alarm(interval, sSysApp, 
					TIMER_CLOSE_CONNECTION_TIMEOUT, null);
				mServiceConnectionTimeout.activate();
			} else {
				mServiceConnectionTimeout.resetWake(interval);
			}
		}
	}

	/**
	 * The reference is kept, so the next resetConnectionTimeout re-arms the same alarm instead of
	 * creating one.
	 */
	public static void clearConnectionTimeout() {
		if (mServiceConnectionTimeout != null) {
			mServiceConnectionTimeout.deactivate();
		}
	}
	
	/**
	 * Dropped unless reporting is enabled. Without a dispatcher, the event rides in
	 * INIT_RADIO_REPORT_THREAD's argument and is forwarded once the dispatcher exists.
	 */
	public static void reportNetworkError(Event e)
	{
		if (sendRadioReport())
		{
			if (sNetworkErrorDispatcher != null)
			{
				sNetworkErrorDispatcher.sendEvent(e);				
			}
			else
			{
				sSysApp.sendEvent(INIT_RADIO_REPORT_THREAD, 0, 0, e);
			}
		}
	}

	public static void reportRadioErrorCondition(IPCMessage msg)
	{
		if (sendRadioReport())
		{
			// The message is wrapped as the argument of a 2570-type event and delivered along the
			// same path as reportNetworkError.
			Event e = new Event(2570, 0, 0, msg);
			if (sNetworkErrorDispatcher != null)
			{
				sNetworkErrorDispatcher.sendEvent(e);				
			}
			else
			{
				sSysApp.sendEvent(INIT_RADIO_REPORT_THREAD, 0, 0, e);
			}
		}
	}

	/**
	 * With reporting on, the timeout is queued to the dispatcher as a 2400-type event and no reset
	 * happens here. With reporting off, the radio is reset directly.
	 */
	public static void reportATChannelTimeout(IPCMessage msg) {

       if (sendRadioReport())
      {
          Event e = new Event(2400, 0, 0, msg);
          if (sNetworkErrorDispatcher != null)
          {
              sNetworkErrorDispatcher.sendEvent(e);             
          }
          else
          {
              sSysApp.sendEvent(INIT_RADIO_REPORT_THREAD, 0, 0, e);
          }
      }
      else
      {
              NETDEBUG.p("Resetting radio after AT Channel Timeout at Java layer");
          
          // Runs only when radio reporting is disabled.
          Hardware.hackResetRadio("AT Channel Timeout");
      }

	}

	private static boolean sSIMAlertEnabled = true;
	private static boolean sPowerSwitchEnabled = true;
	private static boolean sVolumeControlWindowEnabled = true;
	
	public static void setSIMAlertEnabled(boolean enable)
	{
		sSIMAlertEnabled = enable;
	}

	public static void setPowerSwitchEnabled(boolean enable)
	{
		sPowerSwitchEnabled = enable;
	}
		
	public static void setVolumeControlWindowEnabled(boolean enable)
	{
		sVolumeControlWindowEnabled = enable;
	}
		
	// ****************
	// * FPLMNOnly    *
	// **************** -----------------------------------------------------

	// this is for the FPLMNOnly alert/handler 
	private AlertWindow mFPLMNOnlyPrompt;
	
	// alert shown while the modem port is in use
	private AlertWindow mModemPortAlert;
	
	public static void showFPLMNOnlyPrompt(String fplmnNetCode) {
		sSysApp.sendEvent(EVENT_SHOW_FPLMNONLY_PROMPT, 0, 0, fplmnNetCode);
	}
	
	public static void hideFPLMNOnlyPrompt() {
		sSysApp.sendEvent(EVENT_HIDE_FPLMNONLY_PROMPT);
	}
	
	public static void showNoServiceErrorHandler(int status) {
		sSysApp.sendEvent(EVENT_SHOW_NO_SERVICE_ERROR, status);
	}
	
	/**
	 * During a call or ring, or in system lock, it retries every 5 s through
	 * TIMER_TRY_FORCED_LOGIN and keeps the flag true. Otherwise it posts
	 * EVENT_FORCE_AUTHENTICATION_SERVICE_LOGIN and clears the flag.
	 */
	private static final void tryForcedServiceLogin()
	{
		boolean tryLater;
		synchronized (sSysApp)
		{
			tryLater = false;
			if (Hardware.getPhoneInterface().isOffHookOrRinging())
							tryLater = true;
			else if (SystemLockManager.inSystemLock())
							tryLater = true;
				
			sTryingForcedServiceLogin = tryLater;
	    	
		   	if (tryLater)
					new Timer(5000, false, sSysApp, TIMER_TRY_FORCED_LOGIN, null).start();
		   	else
		   		new Event(sSysApp, EVENT_FORCE_AUTHENTICATION_SERVICE_LOGIN, 0).sendToTarget();
		}
	}
	
	/**
	 * Avoids having more than one forced login retry pending.
	 */
	public static void authenticationForceServiceLogin() 
	{
		// Java monitors are reentrant, so calling tryForcedServiceLogin while holding sSysApp lets
		// it take the same lock again.
		synchronized (sSysApp)
		{
			if (sTryingForcedServiceLogin) {
				return;
			}
		
			tryForcedServiceLogin();
		}
	}
	
	public static void setInRegistration(boolean inRegistration) {
		sInRegistration = inRegistration;
	}
	
	public static boolean isInRegistration() {
		return sInRegistration;
	}
	
	/**
	 * Application Installation implemented in SysApp
	 */
	public static void secureInstallBundle(byte[] data) {
		SysAppServices.secureInstallBundle(data);
	}

	public static int installBundle(byte[] data) {
		return SysAppServices.installBundle(data);
	}
	
	// ********************
	// * THREAD RELATED *
	// ******************** -------------------------------------------------
	/**
	 * True when called on the thread that constructed SysApp.
	 */
	public static boolean isInSysAppThread(){
	
		boolean result = false;
		if (Thread.currentThread() == sSysAppThread) {
			result = true;
		}
		return result;
	}

	/**
	 * @param wantClass if false, the component type of the named
	 * array class is returned
	 */
	static Class classForName(String className, boolean wantClass) {
		// Called with an array descriptor such as "[Lpkg.Type;" and false, it returns the element
		// class. A ClassNotFoundException is rethrown as NoClassDefFoundError carrying the same
		// message.
		try {
			Class c = Class.forName(className);
			if (!wantClass) {
				c = c.getComponentType();
			}
			return c;
		} catch (ClassNotFoundException e) {
  			String message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}

	/**
	 * Static caches, so any later SysApp construction reuses the resolved classes instead of
	 * looking them up again.
	 */
	static Class cachedBackingStoreTransactionClass;
	static Class cachedCustomerCareToolsClass;
	static Class cachedServiceTimeClass;
	static Class cachedServiceTimeSettingsClass;
	static Class cachedDeviceInfoClass;
	static Class cachedServiceInfoClass;
	static Class cachedCellUpdateClass;
	static Class cachedSystemDialogFromNetworkClass;
	static Class cachedCrashLogClass;

	/**
	 * Must run first in the constructor, because mCellLock and mSendEndConstraintLock are used as
	 * monitors by the cell and send/end backlight code.
	 */
	private final void initFields() {
		mCellSendEnabled = true;
		mCellLastSentTime = 0;
		mCellSendIntervalSecs = DEFAULT_SEND_INTERVAL_SECS;
		mCellSendPending = false;
		mCellLock = new java.lang.Object();
		mUpdateLacOnly = true;
		mSendEndConstraintLock = new java.lang.Object();
	}
	
	/**
	 * Sets sSysApp and the owning thread before anything else can post to it. It then registers
	 * one handler per class ID with the element class to decode, followed by services, storage,
	 * themes, event registrations, battery-cover debounce and the initial backlight and send/end
	 * constraints.
	 */
	public SysApp() {

		initFields();

		mSuppressSimRemovedEvent = false;

		sSysApp = this;
		sSysAppThread = Thread.currentThread();

		Class backingStoreClass = cachedBackingStoreTransactionClass;
		if (backingStoreClass == null) {
			backingStoreClass = classForName(
				"[Ldanger.io.BackingStoreTransaction;", false);
			cachedBackingStoreTransactionClass = backingStoreClass;
		}

		// Class ID 11 objects are handled here and decoded as BackingStoreTransaction elements.
		NetworkObject.registerHandler(11,
			this,
			this, backingStoreClass);

		Class customerCareClass = cachedCustomerCareToolsClass;
		if (customerCareClass == null) {
			customerCareClass = classForName(
				"[Ldanger.system.CustomerCareTools;", false);
			cachedCustomerCareToolsClass = customerCareClass;
		}

		NetworkObject.registerHandler(63,
			this,
			this, 
			customerCareClass);

		Class serviceTimeClass = cachedServiceTimeClass;
		if (serviceTimeClass == null) {
			serviceTimeClass = classForName(
				"[Ldanger.util.ServiceTime;", false);
			cachedServiceTimeClass = serviceTimeClass;
		}

		NetworkObject.registerHandler(27,
			this,
			this, serviceTimeClass);

		Class serviceTimeSettingsClass = cachedServiceTimeSettingsClass;
		if (serviceTimeSettingsClass == null) {
			serviceTimeSettingsClass = classForName(
				"[Ldanger.io.ServiceObjects.ServiceTimeSettings;", false);
			cachedServiceTimeSettingsClass = serviceTimeSettingsClass;
		}

		NetworkObject.registerHandler(66,
			this,
			this, 
			serviceTimeSettingsClass);

		Class deviceInfoClass = cachedDeviceInfoClass;
		if (deviceInfoClass == null) {
			deviceInfoClass = classForName(
				"[Ldanger.system.DeviceInfo;", false);
			cachedDeviceInfoClass = deviceInfoClass;
		}

		NetworkObject.registerHandler(29,
			this,
			this, 
			deviceInfoClass);

		Class serviceInfoClass = cachedServiceInfoClass;
		if (serviceInfoClass == null) {
			serviceInfoClass = classForName(
				"[Ldanger.system.ServiceInfo;", false);
			cachedServiceInfoClass = serviceInfoClass;
		}

		NetworkObject.registerHandler(42,
			this,
			this, 
			serviceInfoClass);

		Class cellUpdateClass = cachedCellUpdateClass;
		if (cellUpdateClass == null) {
			cellUpdateClass = classForName(
				"[Ldanger.io.ServiceObjects.CellUpdate;", false);
			cachedCellUpdateClass = cellUpdateClass;
		}

		NetworkObject.registerHandler(68,
			this,
			this, 
			cellUpdateClass);

		Class systemDialogClass = cachedSystemDialogFromNetworkClass;
		if (systemDialogClass == null) {
			systemDialogClass = classForName(
				"[Ldanger.system.SystemDialogFromNetwork;", false);
			cachedSystemDialogFromNetworkClass = systemDialogClass;
		}

		NetworkObject.registerHandler(74,
			this,
			this, 
			systemDialogClass);

		Class crashLogClass = cachedCrashLogClass;
		if (crashLogClass == null) {
			crashLogClass = classForName(
				"[Ldanger.io.ServiceObjects.CrashLog;", false);
			cachedCrashLogClass = crashLogClass;
		}

		NetworkObject.registerHandler(56,
			this,
			this, crashLogClass);


		// Register services
		SysAppServices.register();			
		
		// Initialize Storage
		StorageManager.init();
        ThemeManager.initializeFromSysApp(getResources(), ID_THEME_NAMES, -14000);
        
		// Register for events
		registerForEvent(this, EventType.EVENT_TIME_CHANGED);
		registerForEvent(this, EventType.EVENT_TIME_FORMAT_CHANGED);
		registerForEvent(this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);
	
		// Battery cover event
		setBatteryCoverDebounce(BATTERY_COVER_DEBOUNCE);
		registerForEvent(this, EventType.EVENT_BATTERY_COVER_STATE_CHANGED);
			
		// The backlight cookie is non-null from construction, so the first activation does not
		// request another constraint. The send/end constraint taken next is held until
		// updateSendEndBacklight first decides the lights should be off.
		mBacklightConstraintCookie = PowerManagement.requestModuleAndReleaseNative(
			"drivers.backlight", "SysApp_<init>()");
			
		// Create a generic constraint for the Send and End buttons.
		mSendEndConstraintCookie = PowerManagement.requestModule(
			"drivers.backlight", "SysApp_<init>()_SendEnd");
	}
}
