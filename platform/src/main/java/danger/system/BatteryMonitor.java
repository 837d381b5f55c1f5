/*
 * Tracks the battery's charge state and level as a singleton listener. start() seeds it from the
 * charger and battery sysctl readings. Battery events then go through the static
 * handleBatteryEvent, which maps system event ids onto internal states, plays charger sounds on
 * transitions, stores the level and broadcasts a state-changed event. setBatteryState and
 * setBatteryLevel drive a low-battery alarm. Falling below the initial threshold enters the LOW
 * state and arms the alarm. Each alarm firing plays a warning and lowers a variable threshold. On
 * internal builds it also takes debug commands over IPC and keeps a capped log that can be dumped
 * or posted.
 */
package danger.system;

import danger.app.Alarm;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.SystemEventIds;
import danger.audio.Meta;
import danger.internal.Date;
import danger.lock.SystemLockManager;
import danger.net.HTTPConnection;
import danger.net.HiptopConnection;
import danger.ui.EventManager;
import danger.util.DEBUG;
import danger.util.format.DateFormat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;

public class BatteryMonitor extends Listener
{
    /**
     * Null until start() runs; the static queries return fixed defaults and handleBatteryEvent
     * does nothing while it is null.
     */
    private static BatteryMonitor sInstance;

    /**
     * Internal states kept in mBatteryState, distinct from the SystemEventIds values passed to
     * handleBatteryEvent.
     */
    private static final int BATTERY_STATE_CHARGING = 0;
    private static final int BATTERY_STATE_FULL = 1;
    private static final int BATTERY_STATE_DISCHARGING = 2;
    private static final int BATTERY_STATE_LOW = 3;
    /* initial state before any battery event has been handled; it
     * shouldn't be confused with BATTERY_LEVEL_UNKNOWN which is used
     * to indicate that we don't have any information about the battery level;
     */
    private static final int BATTERY_STATE_UNKNOWN = 4;

    /**
     * Levels run from 0 to 1000; the two negative values are sentinels, never real readings.
     */
    public static final int BATTERY_LEVEL_MAX = 1000;
    public static final int BATTERY_LEVEL_MIN = 0;
    public static final int BATTERY_LEVEL_CHARGING = -1;
    public static final int BATTERY_LEVEL_UNKNOWN = -2;

    private static final int INITIAL_LOW_BATTERY_WARNING_INTERVAL = 60;
    private static final int REGULAR_LOW_BATTERY_WARNING_INTERVAL = 
        INITIAL_LOW_BATTERY_WARNING_INTERVAL;
    private static final int SHUTDOWN_WARNING_INTERVAL = 3;
    /**
     * Each low-battery alarm that fires lowers the variable threshold by this much; from 150 it
     * goes to 110, then 70.
     */
    private static final int THRESHOLD_DELTA = 40;

    private static final int ALARM_LOW_BATTERY = 0;
    private static final int ALARM_SHUTDOWN = 1;

    private int mBatteryState;
    private int mBatteryLevel;
    /**
     * Holds the raw SystemEventIds value of the last handled event, except for its initial
     * BATTERY_STATE_UNKNOWN.
     */
    private int mLastBatteryState;
    private int mInitialLowBatteryWarningThreshold;
    /**
     * Starts equal to the initial threshold and is restored to it whenever the LOW state is left.
     */
    private int mVariableLowBatteryWarningThreshold;
    private Alarm mLowBatteryAlarm;
    
    private DataStore mDebugStorage;
    private boolean mDebug;

    public static void start()
    {
        // Placeholders only; both the try and the catch overwrite them before use.
        int batteryState = -1, batteryLevel = -1;
        
        if (sInstance == null) {
            sInstance = new BatteryMonitor();
            // The store exists only on internal builds. A log left from an earlier run is posted,
            // then cleared, before the debug flag is read.
            if (sInstance.mDebugStorage != null) {
                if (sInstance.mDebugStorage.getRecordCount() > 0) {
                    sendTalkback();
                    sInstance.mDebugStorage.removeAllRecords();
                }
                sInstance.mDebug = 
                    Settings.getBooleanValue("battery-monitor-debug", false);
            }

            try {
                // When the charger reports AC, the level is recorded as unknown instead of read.
                boolean isCharging = (Sysctl.getLong("drivers.charger.ac_status") == 1);
                if (isCharging) {
                    batteryState = SystemEventIds.WHAT_BATTERY_STATE_CHARGING;
                    batteryLevel = BATTERY_LEVEL_UNKNOWN;
                } else {
                    batteryState = SystemEventIds.WHAT_BATTERY_STATE_DISCHARGING;
                    batteryLevel = (int)Sysctl.getLong("drivers.battery.level");
                }
            } catch (Exception e) {
                System.err.println("BatteryMonitor: " + e.toString());
                // If sysctl fails, start as discharging at full level so that no low-battery
                // warning fires.
                batteryState = SystemEventIds.WHAT_BATTERY_STATE_DISCHARGING;
                batteryLevel = BATTERY_LEVEL_MAX;
            }

            // The seed takes the same path as real events. Because mLastBatteryState is still
            // unknown, no charger sound plays.
            handleBatteryEvent(batteryState, batteryLevel);
        }
    }

    /**
     * Only ALARM_LOW_BATTERY alarms do work, but every alarm is reported handled. Messages go to
     * handleMessage, and all other events go to the superclass.
     */
    public boolean receiveEvent(Event e)
    {
        switch (e.type) {
        case EventType.EVENT_ALARM:
            switch (e.data) {
            case ALARM_LOW_BATTERY:
                handleLowBatteryAlarm();
                break;
            default:
                break;
            }
            return true;
        case EventType.EVENT_MESSAGE:
            handleMessage((IPCIncoming)e.argument);
            return true;
        default:
            return super.receiveEvent(e);
        }
    }

    // debug commands received over IPC.  valid commands are: "charging",
    // "full", "discharging <level>", "critical", "dump", and "debug [off]".
    private final void handleMessage(IPCIncoming ipci)
    {
        IPCMessage msg = ipci.getMessage();
        // Commands arrive as bytes under "usb_data"; a message without that item is ignored.
        byte[] bytes = msg.findByteArray("usb_data");

        if (bytes != null) {
            String str = new String(bytes);
            String cmd = str, args = "";
            // Defaults reach handleBatteryEvent only for charging, full and critical, which
            // therefore pass level 0.
            int state = SystemEventIds.WHAT_BATTERY_STATE_DISCHARGING, level = 0;

            // The command is the text before the first space and the rest, trimmed, is its
            // argument; "discharging 250" gives cmd "discharging" and level 250.
            int space = str.indexOf(' ');
            if (space != -1) {
                cmd = str.substring(0, space);
                args = str.substring(space).trim();
            }
            DEBUG.p("BatteryMonitor: received debug command [" + cmd + "] with args [" + args + ']');

            // Matching uses startsWith, so trailing text after a command word still selects that
            // command.
            if (cmd.startsWith("charging")) {
                state = SystemEventIds.WHAT_BATTERY_STATE_CHARGING;
            } else if (cmd.startsWith("full")) {
                state = SystemEventIds.WHAT_BATTERY_STATE_FULL;
            } else if (cmd.startsWith("discharging")) {
                try {
                    level = Integer.parseInt(args);
                } catch (NumberFormatException e) {
                    DEBUG.p("BatteryMonitor: invalid level for discharging");
                    return;
                }
            } else if (cmd.startsWith("critical")) {
                state = SystemEventIds.WHAT_BATTERY_STATE_CRITICAL;
            } else if (cmd.startsWith("dump")) {
                dumpLog(System.out);
                return;
            } else if (cmd.startsWith("debug")) {
                // Any argument that does not start with "off", including none, turns debugging on.
                if (args.startsWith("off")) {
                    Settings.setBooleanValue("battery-monitor-debug", false);
                    System.err.println("BatteryMonitor debugging turned off");
                } else {
                    Settings.setBooleanValue("battery-monitor-debug", true);
                    System.err.println("BatteryMonitor debugging turned on");
                }
                // Re-read from Settings so the field matches what was stored.
                mDebug = Settings.getBooleanValue("battery-monitor-debug",
                                                  false);
                return;
            } else {
                DEBUG.p("BatteryMonitor: unknown debug command");
                return;
            }
            handleBatteryEvent(state, level);
        }
    }

    /**
     * Static entry for battery events, ignored before start(). It builds one log line with a
     * readable date and one with GMT Unix time and comma-separated values, then updates state and
     * level per event type.
     */
    public static void handleBatteryEvent(int state, int batteryLevel)
    {
        if (sInstance == null) {
            return;
        }
        Date now = new Date();
        // getRealLevels yields real sysctl readings only on internal builds, otherwise zeros.
        String debugHuman = DateFormat.withFormat("M/d H:mm:ss", now) + ' ' + getRealLevels(true);
        String debugMachine = now.getUnixTimeGMT() + getRealLevels(false);

        switch (state) {
        case SystemEventIds.WHAT_BATTERY_STATE_CRITICAL:
            debugHuman += " critical [level: " + batteryLevel + "] ";
            debugMachine += ",critical," + batteryLevel;
            // write critical event to log
            sInstance.addDebugRecord('[' + debugMachine + "]\t" + debugHuman);
            // Critical leaves mBatteryState unchanged. If the state is DISCHARGING, level 0 is
            // below any positive initial threshold and switches it to LOW.
            Hardware.enterLowBatteryMode();
            sInstance.setBatteryLevel(BATTERY_LEVEL_MIN);
            break;
        case SystemEventIds.WHAT_BATTERY_STATE_FULL:
            debugHuman += " full [level: " + batteryLevel + "] ";
            debugMachine += ",full," + batteryLevel;
            // The state is set before the level, so setBatteryLevel sees FULL and leaves the alarm
            // alone. Leaving LOW here also stops the alarm.
            sInstance.setBatteryState(BATTERY_STATE_FULL);
            sInstance.setBatteryLevel(BATTERY_LEVEL_MAX);
            EventManager.sendBatteryStateChangedEvent();
            break;
        case SystemEventIds.WHAT_BATTERY_STATE_CHARGING:
            debugHuman += " charging [level: " + batteryLevel + "] ";
            debugMachine += ",charging," + batteryLevel;
            // are we onto a fresh charge cycle?  play a sound.
            if (state != sInstance.mLastBatteryState) {
                if (Meta.isInitialized() && 
                    (sInstance.mLastBatteryState != BATTERY_STATE_UNKNOWN)) {
                    if (SystemLockManager.inKeyGuardOrScreenSaver()) {
                        Meta.play(
                            Meta.CHARGER_CONNECTED, 
                            0);
                    } else {
                        Meta.play(
                            Meta.CHARGER_CONNECTED);
                    }
                }
                // The state is set before the level, so the CHARGING sentinel level skips the
                // threshold checks in setBatteryLevel.
                sInstance.setBatteryState(BATTERY_STATE_CHARGING);
                // not interested in the level when we're charging
                sInstance.setBatteryLevel(BATTERY_LEVEL_CHARGING);
                EventManager.sendBatteryStateChangedEvent();
            }
            break;
        case SystemEventIds.WHAT_BATTERY_STATE_DISCHARGING:
            debugHuman += " discharging [level: " + batteryLevel + "] ";
            debugMachine += ",discharging," + batteryLevel;
            // sound effect check
            if (state != sInstance.mLastBatteryState) {
                if (Meta.isInitialized() && 
                    (sInstance.mLastBatteryState != BATTERY_STATE_UNKNOWN)) {
                    if (SystemLockManager.inKeyGuardOrScreenSaver()) {
                        Meta.play(
                            Meta.CHARGER_DISCONNECTED, 0);
                    } else {
                        Meta.play(
                            Meta.CHARGER_DISCONNECTED);
                    }
                }
                // The state changes only on a new event id, but the level is stored on every
                // discharging event. That lets each reading move DISCHARGING to LOW or re-arm the
                // alarm while LOW.
                sInstance.setBatteryState(BATTERY_STATE_DISCHARGING);
            }
            sInstance.setBatteryLevel(batteryLevel);
            // send event
            EventManager.sendBatteryStateChangedEvent();
        // Discharging falls through to here, which only breaks.
        default:
            break;
        }
        // Recorded as the raw event id so the next event can be compared against it at the
        // transition checks.
        sInstance.mLastBatteryState = state;
        // Every event is logged here, including ids that match no case.
        sInstance.addDebugRecord('[' + debugMachine + "]\t" + debugHuman);
    }

    /**
     * Writes only when debugging is on and the store exists. After the 1001st record is added, the
     * record at index 0 is removed, keeping the count at 1000.
     */
    private final void addDebugRecord(String str)
    {
        if (mDebug && mDebugStorage != null) {
            mDebugStorage.addRecord(str.getBytes());
            if (mDebugStorage.getRecordCount() > 1000) {
                mDebugStorage.removeRecord(0);
            }
        }
    }

    /**
     * Any value not read stays 0, which happens off internal builds or if a sysctl read fails.
     * Non-verbose output is a leading-comma list such as ",0,0,0,0" for appending to the machine
     * line.
     */
    private final static String getRealLevels(boolean verbose)
    {
        int ac = 0, batt = 0, volt = 0, filtered = 0;
        if (Config.INTERNAL()) {
            try {
                ac = (int)Sysctl.getLong("drivers.charger.ac_status");
                batt = (int)Sysctl.getLong("drivers.battery.level");
                volt = (int)Sysctl.getLong("drivers.battery.voltage");
                filtered = (int)Sysctl.getLong("drivers.battery_filter.filtered_voltage");
            } catch (Exception e) {
                System.err.println("BatteryMonitor: " + e.toString());
                e.printStackTrace();
            }
        }
        if (!verbose) {
            return "," + batt + ',' + volt + ',' + filtered + ',' + ac;
        } else {
            return "<level: " + batt + " voltage: " + volt + " filtered: " + 
                filtered + " ac_status: " + ac + '>';
        }
    }

    /**
     * The level is stored first, then checked against the state. In DISCHARGING, with an initial
     * threshold of 150, a level of 140 moves to LOW. In LOW, a level under the variable threshold
     * re-arms the alarm with the regular interval.
     */
    private final void setBatteryLevel(int level)
    {
        mBatteryLevel = level;

        switch (mBatteryState) {
        case BATTERY_STATE_DISCHARGING:
            if (level < mInitialLowBatteryWarningThreshold) {
                setBatteryState(BATTERY_STATE_LOW);
            }
            break;
        case BATTERY_STATE_LOW:
            if (level < mVariableLowBatteryWarningThreshold) {
                mLowBatteryAlarm.resetWake(
                    REGULAR_LOW_BATTERY_WARNING_INTERVAL);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing if the state is unchanged. Leaving LOW stops the alarm and restores the
     * variable threshold, so the next low episode starts fresh. Entering LOW warns at once and
     * arms the alarm with the initial interval.
     */
    private final void setBatteryState(int state)
    {
        if (state == mBatteryState) {
            return;
        }

        switch (mBatteryState) {
        case BATTERY_STATE_LOW:
            mLowBatteryAlarm.deactivate();
            mVariableLowBatteryWarningThreshold = 
                mInitialLowBatteryWarningThreshold;
            break;
        default:
            break;
        }

        switch (state) {
        case BATTERY_STATE_LOW:
            playLowBatterySound();
            mLowBatteryAlarm.resetWake(
                    INITIAL_LOW_BATTERY_WARNING_INTERVAL); 
            break;
        default:
            break;
        }

        
        // Assigned last so both switches above see the old state.
        mBatteryState = state;
    }

    /**
     * Warns only while the level is below the variable threshold, then lowers that threshold by
     * THRESHOLD_DELTA. At threshold 150 and level 120 it warns and drops to 110. Since 120 is not
     * below 110, the alarm stays idle until setBatteryLevel sees a level under 110.
     */
    private final void handleLowBatteryAlarm()
    {
        if (mBatteryLevel < mVariableLowBatteryWarningThreshold) {
            playLowBatterySound();
            
            mVariableLowBatteryWarningThreshold -= THRESHOLD_DELTA; 

            if (mBatteryLevel < mVariableLowBatteryWarningThreshold) {
                mLowBatteryAlarm.resetWake(
                        REGULAR_LOW_BATTERY_WARNING_INTERVAL);
            }
        }
    }
    
    private final void playLowBatterySound()
    {
        // During a call the warning goes to the "telephone" provider as a message instead of being
        // played.
        if (Hardware.getPhoneInterface().isOffHook()) {
            IPCMessage m = new IPCMessage();
            m.addItem("action", "low-battery-warning");
            Registrar.sendMessage("telephone", m, null);
        } else {
            Meta.play(Meta.LOW_BATTERY);
        }
    }

    public static boolean isBatteryCharging()
    {
        if (sInstance == null) {
            return false;
        }
        boolean result = false;
        if (sInstance.mBatteryState == BATTERY_STATE_CHARGING) result = true;
        return result;
    }

    public static boolean isBatteryFull()
    {
        if (sInstance == null) {
            return false;
        }
        boolean result = false;
        if (sInstance.mBatteryState == BATTERY_STATE_FULL) result = true;
        return result;
    }

    /**
     * Unlike the other queries, this returns true before start(). It returns false in the LOW
     * state even though the battery is draining.
     */
    public static boolean isBatteryDischarging()
    {
        if (sInstance == null) {
            return true;
        }
        boolean result = false;
        if (sInstance.mBatteryState == BATTERY_STATE_DISCHARGING) result = true;
        return result;
    }

    public static boolean isBatteryLow()
    {
        if (sInstance == null) {
            return false;
        }
        boolean result = false;
        if (sInstance.mBatteryState == BATTERY_STATE_LOW) result = true;
        return result;
    }

    /**
     * Returns MAX before start(); otherwise it can return the CHARGING or UNKNOWN sentinels.
     */
    public static int getBatteryLevel()
    {
        if (sInstance == null) {
            return BATTERY_LEVEL_MAX;
        }
        return sInstance.mBatteryLevel;
    }


    /**
     * Prints nothing when no debug store exists, which is the case off internal builds.
     */
    private static final void dumpLog(PrintStream ps)
    {
        int num;
        
        if (sInstance.mDebugStorage != null) {
            DEBUG.p("BatteryMonitor: dumping log");
            ps.println("--START BATTERY-MONITOR LOG------------------------------------------------------");
            num = sInstance.mDebugStorage.getRecordCount();
            ps.println("[" + num + " entries]");
            for (int j = 0; j < num; j++) {
                ps.println(new String(sInstance.mDebugStorage.getRecordData(j)));
            }
            ps.println("--STOP BATTERY-MONITOR LOG-------------------------------------------------------");
        }
    }
    
    // print the log to a ByteArrayOutputStream and return it as a string
    // for debugging purposes.
    public static String getDebugOutput()
    {
        // The whole log is printed into memory and returned as one string; it is empty when there
        // is no debug store.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        dumpLog(ps);
        ps.close();
        final String data = new String(baos.toByteArray());
        return data;
    }

    // use the internal HTTP client class to post the debug log
    // to the talkback server.
    public static void sendTalkback()
    {
        final String talkbackHost  = "http://talkback.example/site/talkback/post";
        final String talkbackEmail = "debug@mail.example";
        final String talkbackTitle = "Battery debug log";
        final String talkbackHeader = "Content-Type: application/x-www-form-urlencoded";

        String userName = HiptopConnection.getUserName();
        // Builds a form-encoded body from the log, the user name and fixed email and title fields,
        // matching the Content-Type header above.
        String data = "output=" + URLEncoder.encode(getDebugOutput()) + '&' +
            "user=" + URLEncoder.encode(userName) + '&' +
            "email=" + URLEncoder.encode(talkbackEmail) + '&' +
            "title=" + URLEncoder.encode(talkbackTitle);
        HTTPConnection.post(talkbackHost, talkbackHeader, data.getBytes(), 
                            (short)0, 0);
        DEBUG.p("sent debug log to talkback server");
    }

    private final void initState()
    {
        mBatteryState = BATTERY_STATE_UNKNOWN;
        mBatteryLevel = BATTERY_LEVEL_UNKNOWN;
        mLastBatteryState = BATTERY_STATE_UNKNOWN;
    }
    
    /**
     * The alarm reports back to this listener with ALARM_LOW_BATTERY as its event data, which
     * receiveEvent dispatches on. The threshold comes from a system resource, and the variable
     * threshold starts equal to it. Internal builds register as the "battery-monitor" provider to
     * take debug messages and open the log store.
     */
    private BatteryMonitor()
    {
        initState();

        mLowBatteryAlarm = new Alarm(
                INITIAL_LOW_BATTERY_WARNING_INTERVAL, 
                this, ALARM_LOW_BATTERY, null);

        mInitialLowBatteryWarningThreshold = 
            ResourceDatabase.getSysInt(ResourceIDs.ID_LOW_BATTERY_WARNING_THRESHOLD);
        mVariableLowBatteryWarningThreshold = 
            mInitialLowBatteryWarningThreshold;

        if (Config.INTERNAL()) {
            Registrar.registerProvider("battery-monitor", this, 
                                       0);
            mDebugStorage = 
                DataStore.createDataStore("debug-battery-levels", true);
        }
    }

}
