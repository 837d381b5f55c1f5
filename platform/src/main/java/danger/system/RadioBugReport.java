/*
 * Turns radio failure events into a text report of phone state and the tails of three device logs,
 * then either submits it as a crash log or, when the show_radio_resets setting is positive, shows
 * an alert that can mail it. A RadioBugReport built with the no-argument constructor only
 * dispatches events in receiveEvent. Each failure builds a separate RadioBugReport through the
 * three-argument constructor, which captures the report at once via buildReport. Alert buttons
 * post the report object back to this listener as an event, and receiveEvent then mails it.
 * Reset-related events are also forwarded to the ResetLog app over IPC, and a static counter
 * shared by all instances caps how many crash logs are sent.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.internal.StringResources;
import danger.io.Service;
import danger.io.ServiceObjects.CrashLog;
import danger.ui.AlertWindow;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

class RadioBugReport extends Listener implements SystemStrings, ResourceIDs,
    StringResources
{
    /**
     * Full report text produced by buildReport; stays null on an instance made with the
     * no-argument constructor.
     */
    private String mLog;
    /**
     * Static across all instances: counts crash logs submitted by sendCrashLog, which stops
     * submitting once this reaches MAX_RADIO_CRASH_LOGS.
     */
    static int sPendingCrashLogs;

    /**
     * Event types handled by receiveEvent; 2550 and 2560 are posted back by alert controls and
     * carry a RadioBugReport as the event argument.
     */
    public static final int EVENT_AT_DRIVER_TIME_OUT = 2400;
    public static final int MAX_RADIO_CRASH_LOGS = 3;
    public static final int EVENT_NET_ERROR_REPORT = 2550;
    public static final int EVENT_AT_TIMEOUT_ERROR_REPORT = 2560;
    public static final int EVENT_RADIO_ERROR_CONDITION = 2570;
    /**
     * Settings key read with a default of -1; only a value greater than 0 makes failures show an
     * alert instead of sending a crash log straight away.
     */
    static final String SHOW_RADIO_RESET_KEY = "show_radio_resets";

    /**
     * Placed ahead of the mail body so the user can add a description above the generated report.
     */
    private static final String MAIL_PREFIX = "Before sending this email, please summarize what you were doing preceding this error below:\n\n\n";
    
    private String mTitle;

    /**
     * Builds mLog in a fixed order: timestamp, phone status, OS version, radio version, network,
     * signal strength, optional AT channel section, then the Netlog, Syslog and Radio Log tails.
     */
    private final void buildReport(String operator, String atChannelInfo) {
        StringBuffer log = new StringBuffer();
        String phoneStatus;

        if (Hardware.getPhoneInterface().isOffHookOrRinging()) {
            phoneStatus = Strings.get(ID_PHONE_IN_USE_LABEL);
        } else {
            phoneStatus = Strings.get(ID_INACTIVE);
        }

        // Each log is tailed into a fixed buffer; tail returns the byte count it filled, and any
        // Throwable leaves the length at 0, so that log's section is written empty rather than
        // aborting the report.
        byte[] netlog = new byte[8192];
        int netLogLength = 0;
        try {
            Log nl = new Log(121479);
            netLogLength = nl.tail(netlog, netlog.length);
        } catch (Throwable t) {}

        byte[] syslog = new byte[8192];
        int sysLogLength = 0;
        try {
            Log sl = new Log(0);
            sysLogLength = sl.tail(syslog, syslog.length);
        } catch (Throwable t) {}

        // The radio log gets three times the space of the other two logs (24576 versus 8192
        // bytes).
        byte[] radioLog = new byte[24576];
        int radioLogLength = 0;
        try {
            Log rl = new Log(121480);
            radioLogLength = rl.tail(radioLog, radioLog.length);
        } catch (Throwable t) {}

        // Stays empty when no component named "OS" is registered; otherwise it reads as the
        // description followed by " (build #N)".
        ComponentVersion cv = Registrar.findComponentVersionByName("OS");
        String osVersion = "";
        if (cv != null)
            osVersion = cv.getDescription() + " (build #" + cv.mBuildNumber + ')';

        log.append(Strings.get(ID_TIMESTAMP)
                   + Hardware.getDate() + '\n');
        log.append(Strings.get(ID_PHONE_STATUS)
                   + phoneStatus + '\n');
        log.append(Strings.get(ID_OS_VERSION)
                   + osVersion + '\n');
        log.append(Strings.get(ID_RADIO_VERSION)
                   + Hardware.getPhoneInterface().getRadioVersion() + '\n');
        log.append(Strings.get(ID_NETWORK) + operator + '\n');
        log.append(Strings.get(ID_SIGNAL_STRENGTH)
                   +	Hardware.getPhoneInterface().debugGetSignalStrength() + '\n');

        // Only the AT driver timeout path passes non-null channel info; network errors and radio
        // error conditions pass null and so omit this section.
        if (atChannelInfo != null) {
            log.append(Strings.get(ID_AT_CHANNEL_STATUS)+ '\n');
            log.append(atChannelInfo + '\n');
        }

        log.append("\n" + "Netlog" + "\n");
        log.append(new String(netlog, 0, netLogLength));
        log.append("\n");
        
        log.append("\n" + "Syslog" + "\n");
        log.append(new String(syslog, 0, sysLogLength));
        log.append("\n");

        log.append("\n" + "Radio Log" + "\n");
        log.append(new String(radioLog, 0, radioLogLength));
        log.append("\n");

        mLog = log.toString();
    }

    /**
     * The body is the error label, the title, a newline and the report, the same text sendMail
     * uses after its prefix; once three logs have been submitted, further ones are only noted in
     * the debug output.
     */
    public void sendCrashLog() {
        if (sPendingCrashLogs < MAX_RADIO_CRASH_LOGS) 
            {
                Service.send(new CrashLog(100, 
                                          Strings.get(ID_ERROR)
                                          + mTitle + '\n' + mLog));
                ++sPendingCrashLogs;
            }
        else
            DEBUG.p("Dropping a radio CrashLog.");
    }

    /**
     * Builds a "send" request for a mail app with one recipient, the title as subject and the
     * prefixed report as body.
     */
    public void sendMail() {
        IPCMessage msg = new IPCMessage();

        msg.addItem("action", "send"); 
        msg.addItem("subject", getTitle());

        String toList[] = new String[1];
        toList[0] = "radio@vendor.example";
        msg.addItem("to", toList); 
        msg.addItem("body", MAIL_PREFIX + Strings.get(ID_ERROR)
                    + mTitle + '\n' + mLog);
        // A return of 0 from the first mail target means it did not take the message, so the same
        // message is offered to the "Email" target instead.
        if (Registrar.sendMessage("Genie-Mail", msg, null) == 0)
            Registrar.sendMessage("Email", msg, null);
    }

    /**
     * Notifies ResetLog of a reset with its text and whether it was forced (1) or not (0).
     */
    void tellResetLogApp(String eventName, int forced)
    {
        IPCMessage msg = new IPCMessage();

        msg.addItem("event", "reset");
        msg.addItem("event-name", eventName);
        msg.addItem("was-reset-forced", forced);

        Registrar.sendMessage("ResetLog", msg, null);
    }

    public boolean receiveEvent(Event e) {
        SysApp sysApp = SysApp.sSysApp;

	switch (e.type) {

        // Only a "state" of "timeout" triggers a reset and report; any other state is consumed
        // silently and still returns true.
        case EVENT_AT_DRIVER_TIME_OUT:
            {
                IPCMessage msg = (IPCMessage) e.argument;
                String state = msg.findString("state");
                if (state != null && state.equals("timeout")) {
                    // Produces text such as "Channel 2 (<channel-debug>): <command>", used both as
                    // AT channel info in the report and as the alert text.
                    String text = "";
                    text += "Channel " + msg.findInt("channel") + " ("
                        + msg.findString("channel-debug") + "): " + msg.findString("command");

                    String cellInfo;
                    // Operator, LAC and CID are read together under the cell lock so the three
                    // values come from one consistent update.
                    synchronized( sysApp.mCellLock ) {
                        cellInfo = "Operator " + sysApp.mCurOper + " LAC " + sysApp.mCurLac
                            + " CID " + sysApp.mCurCid;
                    }

                    // The radio is reset before the report is built, and the sleep below blocks
                    // this event thread for 7000 ms, so the log tails are taken after the reset.
                    Hardware.hackResetRadio("AT Channel Timeout");

                    try {
                        // Wait after the radio reset before building the report.
                        Thread.sleep(7000);
                    } catch(InterruptedException ie) {
                    }

                    // Constructor order is title, AT channel info, operator info; here the cell
                    // string fills the report's network line.
                    RadioBugReport bugReport = new RadioBugReport(Strings.get(ID_AT_CHANNEL_TIMEOUT),
                                                                  text, cellInfo);

                    if( Settings.getIntValue(SHOW_RADIO_RESET_KEY, -1) > 0 ) {
                        AlertWindow alert = ResourceDatabase.getSysAlert(ID_AT_CHANNEL_TIMEOUT_ALERT, this);

                        alert.setMessageFormatText(text);
                        // Control 1 of the alert posts EVENT_AT_TIMEOUT_ERROR_REPORT with this
                        // report back to this listener, which then mails it.
                        alert.setEventForControlWithID(1,
                                                       new Event(EVENT_AT_TIMEOUT_ERROR_REPORT, 0, 0, bugReport));
                        alert.show();
                    } else {
                        bugReport.sendCrashLog();
                    }

                    // An AT channel timeout is always reported to ResetLog as forced.
                    tellResetLogApp(text, 1);
                }
            }
            return true;
                       
	    case EventType.EVENT_NETWORK_ERROR:
                {
                    // e.what carries the error code; getNetworkErrorString turns it into the
                    // title.
                    String networkErrorString = getNetworkErrorString(e.what);

                    String cellInfo;
                    synchronized( sysApp.mCellLock ) {
                        cellInfo = "Operator " + sysApp.mCurOper + " LAC " + sysApp.mCurLac
                            + " CID " + sysApp.mCurCid;
                    }

                    RadioBugReport bugReport = new RadioBugReport(networkErrorString,
                                                                  null, cellInfo);

                    if( Settings.getIntValue(SHOW_RADIO_RESET_KEY, -1) > 0 ) {
                        AlertWindow alert = ResourceDatabase.getSysAlert(ID_RADIO_ERROR_ALERT, this);

                        alert.setEventForControlWithID(1,
                                                       new Event(EVENT_NET_ERROR_REPORT, 0, 0, bugReport));
                        alert.setMessageFormatText(bugReport.getTitle());
                        alert.show();
                    } else {
                        bugReport.sendCrashLog();
                    }

                    // Only a plain radio reset counts as unforced; every other network error code
                    // is reported with forced = 1.
                    int forced = 0;
                    if (e.what != EventType.WHAT_RADIO_RESET) {
                        forced = 1;
                    }
                    tellResetLogApp(networkErrorString, forced);
                }
		return true;

	    // Both report events come from alert control 1 and mail the RadioBugReport carried in the
	    // event argument.
	    case EVENT_AT_TIMEOUT_ERROR_REPORT:
                ((RadioBugReport) e.argument).sendMail();
		return true;

	    case EVENT_NET_ERROR_REPORT:
                ((RadioBugReport) e.argument).sendMail();
		return true;

            // Unlike the other failure cases, this one always sends a crash log without consulting
            // the setting, and forwards to ResetLog only when an "event" item is present, sending
            // just that item.
            case EVENT_RADIO_ERROR_CONDITION:
                {
                    String cellInfo;
                    synchronized( sysApp.mCellLock ) {
                        cellInfo = "Operator " + sysApp.mCurOper + " LAC " + sysApp.mCurLac
                            + " CID " + sysApp.mCurCid;
                    }

                    IPCMessage msg = (IPCMessage) e.argument;
                    String title = msg.findString("title");
                    String event = msg.findString("event");

                    DEBUG.p("+EVENT_RADIO_ERROR_CONDITION: " + title + " " + event);
                    
                    RadioBugReport bugReport = new RadioBugReport(title, null, cellInfo);

                    bugReport.sendCrashLog();

                    if (event != null) {
                        IPCMessage resetLogMsg = new IPCMessage();
                        resetLogMsg.addItem("event", event);

                        Registrar.sendMessage("ResetLog", resetLogMsg, null);
                    }
                }
                return true;
                
	    default:
		return super.receiveEvent(e);
	    }
    }

    /**
     * Builds no report: mTitle and mLog stay null, so only receiveEvent is meaningful on such an
     * instance.
     */
    public RadioBugReport() {
    }

    /**
     * The report is captured at construction, so its log tails reflect the moment the object is
     * created.
     */
    public RadioBugReport(String title, String atChannelInfo, String operatorInfo) {
        mTitle = title;

        buildReport(operatorInfo, atChannelInfo);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Maps a network error code to display text. For -7, the hardware's reset reason is used when
     * it is non-empty. Unlisted codes are formatted with the number itself, e.g. -25 gives the
     * ID_UNKNOWN_RADIO_ERROR_CODE text filled with "-25".
     */
    public static String getNetworkErrorString(int errorCode) {
        switch (errorCode) {
        case EventType.WHAT_OUT_OF_BUFFERS: return Strings.get(ID_OUT_OF_BUFFERS);
        case EventType.WHAT_SERIAL_WRITE_TIMEOUT: return Strings.get(ID_SERIAL_WRITE_TIMEOUT);
        case EventType.WHAT_NETWORK_PERSONALIZATION_SAVED: return Strings.get(ID_NETWORK_PERSONALIZATION_SAVED);
        case EventType.WHAT_NETWORK_PERSONALIZATION_RESTORED: return Strings.get(ID_NETWORK_PERSONALIZATION_RESTORED);
        case EventType.WHAT_NVMEM_ERASED: return Strings.get(ID_NVMEM_ERASED);
        case EventType.WHAT_SIM_INIT_TIMEOUT: return Strings.get(ID_SIM_INIT_TIMEOUT);
        case EventType.WHAT_SIM_HARDWARE_ERROR: return Strings.get(ID_SIM_HARDWARE_ERROR);
        case EventType.WHAT_RADIO_FIRMWARE_FIXED: return Strings.get(ID_RADIO_FIRMWARE_FIXED);
        case EventType.WHAT_PDP_ACTIVATE_TIMEOUT: return Strings.get(ID_PDP_ACTIVATE_TIMEOUT);
        case EventType.WHAT_AT_COMMAND_TIMEOUT: return Strings.get(ID_AT_COMMAND_TIMEOUT);
        case EventType.WHAT_STAR_99_POUND_ERROR: return Strings.get(ID_STAR99_POUND_ERROR);
        case EventType.WHAT_NETWORK_IP_DEAD: return Strings.get(ID_NETWORK_IP_DEAD);
        case EventType.WHAT_CHANNEL_WRITE_TIMEOUT: return Strings.get(ID_CHANNEL_WRITE_TIMEOUT);
        case EventType.WHAT_RADIO_RESET:
            {
                String reason = Hardware.getRadioResetReason();
                if (reason.length() == 0) {
                    return Strings.get(ID_RADIO_RESET);
                }
                return reason;
            }
        case EventType.WHAT_UART_BREAK: return Strings.get(ID_UART_BREAK);
        case EventType.WHAT_UART_FRAMING_ERROR: return Strings.get(ID_UART_FRAMING_ERROR);
        case EventType.WHAT_UART_OVERRUN: return Strings.get(ID_UART_OVERRUN);
        case EventType.WHAT_RADIO_IGNORED_LOW_POWER_REQUEST: return Strings.get(ID_RADIO_IGNORED_LOW_POWER_REQUEST);
        case EventType.WHAT_RADIO_WONT_WAKE: return Strings.get(ID_RADIO_WONT_WAKE);
        case EventType.WHAT_CMUX_BAD_CHECKSUM: return Strings.get(ID_BAD_CMUX_CHECKSUM);
        default:
            return StringFormat.fromRsrc(ID_UNKNOWN_RADIO_ERROR_CODE, 
                                         String.valueOf(errorCode));
        }
    }

}
