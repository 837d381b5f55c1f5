/*
 * Builds a plain-text radio problem report and sends it out as a crash log, as an email, or as a
 * message to the ResetLog app. Each report is put together when it is constructed. It holds device
 * and account details plus the tails of the system log and, unless the syslog-only variant is
 * requested, the network and radio logs. As a listener, receiveEvent turns network-error,
 * radio-error and AT-channel-timeout events into reports. When the show-radio-resets setting is
 * positive, it shows an alert whose button event comes back here and mails the report; otherwise
 * the report goes straight out as a crash log. A static counter shared by every instance caps how
 * many crash logs are sent.
 */
package danger.system;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.io.Service;
import danger.io.ServiceObjects.CrashLog;
import danger.ui.AlertWindow;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

class RadioBugReport extends Listener {
    /**
     * Title and full report text, both set by the report-building constructors; the no-argument
     * constructor leaves both null.
     */
    private String mTitle;
    private String mLog;

    public final static int EVENT_AT_DRIVER_TIME_OUT = 2400;
    public final static int MAX_RADIO_CRASH_LOGS = 3;

    public final static int EVENT_NET_ERROR_REPORT = 2550;
    public final static int EVENT_AT_TIMEOUT_ERROR_REPORT = 2560;
    public final static int EVENT_RADIO_ERROR_CONDITION = 2570;

    final static String SHOW_RADIO_RESET_KEY = "show_radio_resets";
    final static String SYSLOG_CRASHLOG_LENGTH = "syslog_crashlog_length";
    final static String NETLOG_CRASHLOG_LENGTH = "netlog_crashlog_length";
    final static String RADIOLOG_CRASHLOG_LENGTH = "radiolog_crashlog_length";

    private static final String MAIL_PREFIX = "Before sending this email, please summarize what you were doing preceding this error below:\n\n\n";

    /**
     * Incremented by each crash log sent through sendCrashLog; once it reaches three, later crash
     * logs are dropped.
     */
    static int sPendingCrashLogs = 0;

    RadioBugReport() {
    }

    RadioBugReport(String title, String param, String extraInfo) {
	mTitle = title;
	buildReport(extraInfo, param);
    }

    /**
     * Variant where a true flag leaves out the network and radio logs, keeping only the syslog,
     * and a non-null login adds a login line.
     */
    RadioBugReport(String title, String param, String extraInfo,
		   boolean ipConfigNetloginfo, String login) {
	mTitle = title;
	buildReport(extraInfo, param, ipConfigNetloginfo, login);
    }

    private void buildReport(String extra, String param) {
	buildReport(extra, param, false, null);
    }

    /**
     * Gathers everything into mLog. Each log is read with tail into a buffer sized by its setting
     * (defaults 8 KiB syslog, 8 KiB netlog, 24 KiB radio log), and only the returned byte count is
     * used. If opening or reading a log throws, its count stays 0 and its section is empty instead
     * of failing the report.
     */
    private void buildReport(String extra, String param,
			     boolean ipConfigIfconfigInfo, String login) {
	StringBuilder sb=new StringBuilder();

	int syslogLen = Settings.getIntValue(SYSLOG_CRASHLOG_LENGTH, 8*1024);
	int netlogLen = Settings.getIntValue(NETLOG_CRASHLOG_LENGTH, 8*1024);
	int radioLogLen = Settings.getIntValue(RADIOLOG_CRASHLOG_LENGTH, 24*1024);

        String callStatus;

        // The call-status line records whether the phone was off hook or ringing at the moment the
        // report was built.
        if (Hardware.getPhoneInterface().isOffHookOrRinging()) {
            callStatus = Strings.get(-9188);
        } else {
            callStatus = Strings.get(-9803);
        }

	byte[] netlogBuf=new byte[netlogLen];
	int cnt=0;
	if (!ipConfigIfconfigInfo) {
	    try {
	    	// network log device
	    	Log nf=new Log(121479);
	    	cnt=nf.tail(netlogBuf, netlogBuf.length);
	    } catch (Throwable th) {
	    }
	}

	byte[] sysBuf=new byte[syslogLen];
	int syscount=0;
	try {
	    Log sysf=new Log(0);
	    syscount=sysf.tail(sysBuf, sysBuf.length);
	} catch (Throwable th) {
	}

	byte[] radioLogBuf=new byte[radioLogLen];
	int radiocnt=0;
	if (!ipConfigIfconfigInfo) {
	    try {
	    	// radio log device
	    	Log radiof=new Log(121480);
	    	radiocnt=radiof.tail(radioLogBuf, radioLogBuf.length);
	    } catch (Throwable th) {
	    }
	}

	// When no OS component is registered, the version line is left blank.
	ComponentVersion cv = Registrar.findComponentVersionByName("OS");
	String osVer = "";
	if (cv != null) {
	    osVer = cv.getDescription() + " (build #" + cv.mBuildNumber + ')';
	}

	sb.append(Strings.get(-9849) + Settings.getUserName() + '\n');
	sb.append(Strings.get(-9852) + Settings.getUserID() + '\n');
	// strip the dispatcher prefix from the service host
	String serviceHost = Settings.getServiceHost();
	// "dispatcher." is 11 characters and "disp." is 5, so the substring keeps everything after the
	// prefix; hosts with neither prefix are kept whole.
	if (serviceHost.startsWith("dispatcher."))
	    serviceHost = serviceHost.substring(11);
	else if (serviceHost.startsWith("disp."))
	    serviceHost = serviceHost.substring(5);
	sb.append(Strings.get(-9850) + serviceHost + '\n');
	if (login != null)
	    sb.append(Strings.get(-9851) + login + '\n');
	sb.append(Strings.get(-9804) + Hardware.getDate() + '\n');
	sb.append(Strings.get(-9805) + callStatus + '\n');
	sb.append(Strings.get(-9806) + osVer + '\n');
	sb.append(Strings.get(-9807) + Hardware.getPhoneInterface().getRadioVersion() + '\n');
	sb.append(Strings.get(-9808) + extra + '\n');
	sb.append(Strings.get(-9809) + Hardware.getPhoneInterface().debugGetSignalStrength() + '\n');
	// A null param prints n/a; otherwise param goes on its own line after the label, which is
	// where the AT-timeout report puts its channel details.
	if(param != null)
	    sb.append(Strings.get(-9810) + '\n' + param + '\n');
	else
	    sb.append(Strings.get(-9810) + "n/a" + '\n');
	// Sections come in the order Netlog, Syslog, Radio Log; each byte tail is turned into text
	// with the platform default charset.
	if (!ipConfigIfconfigInfo) {
	    sb.append("\nNetlog\n");
	    sb.append(new String(netlogBuf, 0, cnt));
	    sb.append('\n');
	}
	sb.append("\nSyslog\n");
	sb.append(new String(sysBuf, 0, syscount));
	sb.append('\n');
	if (!ipConfigIfconfigInfo) {
	    sb.append("\nRadio Log\n");
	    sb.append(new String(radioLogBuf, 0, radiocnt));
	    sb.append('\n');
	}
	mLog=sb.toString();
    }

    /**
     * Sends the title line plus the report as a CrashLog service object while the shared counter
     * is below three, then counts it; after that, every call only writes a debug line.
     */
    public void sendCrashLog() {
	if (sPendingCrashLogs < 3) { // cap the number of pending crash logs
	    Service.send(new CrashLog(100, Strings.get(-9813)+mTitle+'\n'+ mLog));
	    sPendingCrashLogs++;
	} else {
	    DEBUG.p("Dropping a radio CrashLog.");
	}
    }

    /**
     * Asks a mail app to send the report as the body, prefixed by a note asking the user to
     * describe what they were doing. The Genie-Mail app is tried first, and the Email app is tried
     * only when that send returns 0.
     */
    public void sendMail() {
	IPCMessage msg=new IPCMessage();
	msg.addItem("action", "send");
	msg.addItem("subject", mTitle);
	String tolist[]={"radio@vendor.example"};
	msg.addItem("to", tolist);
	msg.addItem("body", MAIL_PREFIX+Strings.get(-9813)+mTitle+'\n'+ mLog);
	if (0 == Registrar.sendMessage("Genie-Mail", msg, null))
	    Registrar.sendMessage("Email", msg, null);
    }

    /**
     * Records a radio reset with the ResetLog app; the callers here pass forced as 1 or 0.
     */
    void tellResetLogApp(String event, int forced) {
	IPCMessage msg=new IPCMessage();
	msg.addItem("event", "reset");
	msg.addItem("event-name", event);
	msg.addItem("was-reset-forced", forced);
	Registrar.sendMessage("ResetLog", msg, null);
    }

    /**
     * Like tellResetLogApp, but the caller chooses the event type sent to ResetLog.
     */
    void tellRadioLogMsg(String event, String msg) {
	IPCMessage m=new IPCMessage();
	m.addItem("event", event);
	m.addItem("event-name", msg);
	Registrar.sendMessage("ResetLog", m, null);
    }

    @Override
    public boolean receiveEvent(Event e) {
	// In the cases below, the system app's cell fields are read together under mCellLock so
	// operator, LAC and CID come from the same moment.
	SysApp sysapp=SysApp.sSysApp;
	switch (e.type) {
	// For network errors, e.what is the error code, turned into text by getNetworkErrorString.
	case -49: // network error
	    {
		String failMsg = getNetworkErrorString(e.what);
		// Code -9 is only logged to ResetLog as an ip-stoppage; no report is built and no reset is
		// recorded.
		if (e.what == -9) {
		    tellRadioLogMsg("ip-stoppage", failMsg);
		    break;
		}

		String operatorStr;
		synchronized(sysapp.mCellLock) {
		    operatorStr = "Operator " + sysapp.mCurOper + " LAC " + sysapp.mCurLac + " CID " + sysapp.mCurCid;
		}

		// The setting defaults to -1, so unless it is set positive the report goes out silently as
		// a crash log. Otherwise an alert shows the title, and its control 1 carries the report in
		// an EVENT_NET_ERROR_REPORT event, which the case below handles by mailing it.
		if (Settings.getIntValue(SHOW_RADIO_RESET_KEY, -1) > 0) {
		    RadioBugReport rep = new RadioBugReport(failMsg, null, operatorStr);
		    AlertWindow aw = (AlertWindow)ResourceDatabase.getSysAlert(-11188, this);
		    aw.setEventForControlWithID(1, new Event(EVENT_NET_ERROR_REPORT, 0, 0, rep));
		    aw.setMessageFormatText(rep.mTitle);
		    aw.show();
		} else {
		    new RadioBugReport(failMsg, null, operatorStr).sendCrashLog();
		}

		// a radio reset (-7) was not forced
		tellResetLogApp(failMsg, (e.what != -7)  ? 1 : 0);
		break;
	    }
	case EVENT_NET_ERROR_REPORT:
	    ((RadioBugReport)e.argument).sendMail();
	    break;
        // Event type 1 is acted on only in internal builds. e.argument must be the login string,
        // and the report is the syslog-only variant carrying that login.
        case 1:
	    if (Config.INTERNAL) {
		String failMsg = getNetworkErrorString(e.what);
		String login = (String)e.argument;
		new RadioBugReport(failMsg, null, null,
			true, login).sendCrashLog();
	    }
	    break;
	// e.argument is an IPCMessage whose title becomes the report title. The report is always sent
	// as a crash log, and an event field, when present, is forwarded on its own to ResetLog.
	case EVENT_RADIO_ERROR_CONDITION:
	    {
		String operatorStr;
		synchronized(sysapp.mCellLock) {
		    operatorStr = "Operator " + sysapp.mCurOper + " LAC " + sysapp.mCurLac + " CID " + sysapp.mCurCid;
		}

		IPCMessage msg = (IPCMessage)e.argument;
		String msgDesc = msg.findString("title");
		String cmd = msg.findString("event");
		DEBUG.p("+EVENT_RADIO_ERROR_CONDITION: "+msgDesc+" "+cmd);
		new RadioBugReport(msgDesc, null, operatorStr).sendCrashLog();
		if (cmd != null) {
		    IPCMessage izmsg=new IPCMessage();
		    izmsg.addItem("event", cmd);
		    Registrar.sendMessage("ResetLog", izmsg, null);
		}
		break;
	    }
	case EVENT_AT_DRIVER_TIME_OUT:
	    {
		IPCMessage msg=(IPCMessage)e.argument;
		String e2=msg.findString("state");
		// Only a state of timeout is handled; any other state, or none, is consumed with no
		// action. For channel 2 with debug text X and command C, the detail reads "Channel 2 (X):
		// C".
		if (e2!=null && e2.equals("timeout")) {
		    e2="";
		    {
			int intval=msg.findInt("channel");
			String strval=msg.findString("channel-debug");
			String org=msg.findString("command");
			e2+="Channel "+intval+" ("+strval+')'+": "+org;
		    }
		    {
			String operatorStr;
			synchronized(sysapp.mCellLock) {
			    operatorStr = "Operator " + sysapp.mCurOper + " LAC " + sysapp.mCurLac + " CID " + sysapp.mCurCid;
			}

			// The radio is reset before the report is built, and the seven-second sleep on this
			// thread means the logs read by the constructor are captured after the reset.
			Hardware.hackResetRadio("AT Channel Timeout");
			try {
			    Thread.sleep(7000);
			} catch (InterruptedException ignored) {
			}

			RadioBugReport rep = new RadioBugReport(Strings.get(-9801), e2, operatorStr);
			// Same choice as for network errors, but the alert shows the channel detail and its
			// button event is EVENT_AT_TIMEOUT_ERROR_REPORT.
			if (Settings.getIntValue(SHOW_RADIO_RESET_KEY, -1) > 0) {
			    AlertWindow aw = (AlertWindow)ResourceDatabase.getSysAlert(-11189, this);
			    aw.setMessageFormatText(e2);
			    aw.setEventForControlWithID(1, new Event(EVENT_AT_TIMEOUT_ERROR_REPORT, 0, 0, rep));
			    aw.show();
			} else {
			    rep.sendCrashLog();
			}
		    }
		    // A timeout reset is always recorded as forced.
		    tellResetLogApp(e2, 1);
		}
    		return true;
	    }
	case EVENT_AT_TIMEOUT_ERROR_REPORT:
	    ((RadioBugReport)e.argument).sendMail();
	    return true;
	// Unhandled event types go to the superclass; every case handled here returns true.
	default:
	    return super.receiveEvent(e);
	}
	return true;
    }

    public String getTitle() {
	return mTitle;
    }

    /**
     * Maps a network error code to a user-facing string resource. Code -7 uses the hardware's
     * reason for the last radio reset and falls back to a fixed string when that reason is empty.
     * Any code without a case, such as 5, is formatted into a generic resource with its number as
     * text.
     */
    public static String getNetworkErrorString(int what)
    {
	String failMsg;
	switch (what) {
	    case -20:
		failMsg = Strings.get(-9843);
		break;

	    case -19:
		failMsg = Strings.get(-9838);
		break;

	    case -18:
		failMsg = Strings.get(-9836);
		break;

	    case -17:
		failMsg = Strings.get(-9834);
		break;

	    case -16:
		failMsg = Strings.get(-9835);
		break;

	    case -15:
		failMsg = Strings.get(-9831);
		break;

	    case -14:
		failMsg = Strings.get(-9830);
		break;

	    case -13:
		failMsg = Strings.get(-9828);
		break;

	    case -12:
		failMsg = Strings.get(-9800);
		break;

	    case -11:
		failMsg = Strings.get(-9827);
		break;

	    case -10:
		failMsg = Strings.get(-9826);
		break;

	    case -9:
		failMsg = Strings.get(-9833);
		break;

	    case -8:
		failMsg = Strings.get(-9825);
		break;

	    case -7:
		failMsg = Hardware.getRadioResetReason();
		if (failMsg.length() == 0)
		{
		    failMsg = Strings.get(-9824);
		}
		break;

	    case -6:
		failMsg = Strings.get(-9823);
		break;

	    case -5:
		failMsg = Strings.get(-9822);
		break;

	    case -4:
		failMsg = Strings.get(-9821);
		break;

	    case -3:
		failMsg = Strings.get(-9820);
		break;

	    case -2:
		failMsg = Strings.get(-9819);
		break;

	    case -1:
		failMsg = Strings.get(-9818);
		break;

	    case 2:
		failMsg = Strings.get(-9848);
		break;

	    case 3:
		failMsg = Strings.get(-9854);
		break;

	    default:
		failMsg = StringFormat.fromRsrc(-9829, String.valueOf(what));
		break;
	    } // switch

	return failMsg;
    } // getNetworkErrorString()
}
