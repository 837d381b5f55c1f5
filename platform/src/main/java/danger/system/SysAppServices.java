/*
 * Receives system messages addressed to five registered provider names and acts on the byte
 * payload each carries. register() creates one shared listener and binds each name to its own
 * message code, and receiveEvent() routes matching message events to handleMessage(). The payload,
 * read from the "usb_data" field, is used as a bundle to install, a style string to apply, an
 * image to show, or a text command. Commands cover system upgrade, simulated roaming, event-dump
 * filtering and a set of diagnostic state dumps. Bundle install and upgrade act only when the
 * "developer" config option is set.
 */
package danger.system;

import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.io.Service;
import danger.io.SystemUpgrade;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.ImageCodec;
import danger.ui.ImageWindow;
import danger.ui.Style;
import danger.ui.TitleBar;
import danger.ui.WindowManager;

import java.net.URL;

// Handles SysApp Messages: "bundle", "upgrade", and "services"
class SysAppServices extends Listener
{
    /**
     * Single shared listener; it stays null until the "SysApp" provider name has been registered.
     */
    private	static SysAppServices sRegistered;
    /**
     * Message codes passed to Registrar with each provider name; receiveEvent() compares them with
     * Event.what to tell which name a message was sent to.
     */
    private	static final int SYS_APP_QUERY_WHAT = 0x1000;
    private	static final int SYS_APP_INSTALL_WHAT = 0x1001;
    private static final int SYS_APP_SHOW_WHAT = 0x1002;
    private static final int SYS_APP_THEME_WHAT = 0x1003;
    private static final int SYS_APP_SHOW_FULL_WHAT = 0x1004;

    static void register()
    {
	// Guard makes repeated calls do nothing once registration has succeeded.
	if (sRegistered == null)
	{
	    sRegistered = new SysAppServices();
	    Registrar.registerProvider("bundle", sRegistered, SYS_APP_INSTALL_WHAT);
	    Registrar.registerProvider("showpng", sRegistered, SYS_APP_SHOW_WHAT);
	    Registrar.registerProvider("showpngfull", sRegistered, SYS_APP_SHOW_FULL_WHAT);
	    Registrar.registerProvider("theme", sRegistered, SYS_APP_THEME_WHAT);
	    // Only the "SysApp" result is checked; if it fails the field is cleared, so a later
	    // register() call runs all five registrations again.
	    if (Registrar.registerProvider("SysApp", sRegistered, SYS_APP_QUERY_WHAT) == false)
	    {
		sRegistered = null;
	    }
	}
    }

    /**
     * Returns true, consuming the event, only for message events carrying one of the five codes;
     * every other event returns false so other listeners can see it.
     */
    public final boolean receiveEvent(Event e)
    {
	if (e.type == EventType.EVENT_MESSAGE)
	{
	    switch(e.what)
	    {
	    case SYS_APP_QUERY_WHAT:
	    case SYS_APP_INSTALL_WHAT:
	    case SYS_APP_SHOW_WHAT:
	    case SYS_APP_THEME_WHAT:
	    case SYS_APP_SHOW_FULL_WHAT:
		// The event argument is cast to IPCIncoming, so each message event with these codes must
		// carry one.
		handleMessage(((IPCIncoming) e.argument).getMessage(), e.what);
		// always "consume" system events intended for us
		return true;
	    }
	}
	return false;
    }

    /**
     * Every action depends on the "usb_data" byte array; a message without it is ignored whatever
     * its code.
     */
    private final void handleMessage(IPCMessage message, int what)
    {
	byte[] data = message.findByteArray("usb_data");

	if (data != null)
	{
	    switch (what)
	    {
	    case SYS_APP_INSTALL_WHAT:
		secureInstallBundle(data);
		break;

	    case SYS_APP_THEME_WHAT:
		{
		    // apply a new Style.
		    String s = new String(data);
		    Style style = new Style(s);
		    Style.setSystemStyle(style);
		}
		break;
		
	    case SYS_APP_SHOW_WHAT:
	    case SYS_APP_SHOW_FULL_WHAT:
		{
		    Bitmap bitmap;
		    // A null bitmap means the data could not be decoded; it is reported on stderr and no
		    // window opens.
		    bitmap = ImageCodec.decodeImage(data);
		    if (bitmap != null)
		    {
			ImageWindow win = new ImageWindow(bitmap);
			// The same window is used for both codes; only "showpngfull" switches it to full
			// screen before it is shown.
			if (what == SYS_APP_SHOW_FULL_WHAT)
			    win.setFullScreen(true);
			win.show();
		    }
		    else
		    {
			System.err.println("cannot decode image");
		    }
		}
		break;
		
	    case SYS_APP_QUERY_WHAT:
		{
		    // dump some data to the tty
		    String command = new String(data);

		    // helpful for debugging
		    // use: send SysApp upgrade [url]
		    if (command.startsWith("upgrade"))
		    {
			// Upgrade is silently ignored unless the developer option is set.
			if (!Config.hasOption("developer"))
			{
			    return;
			}
			try
			{
			    String urlstr = command.substring("upgrade".length()).trim();
			    URL url = new URL(urlstr);
			    int port = url.getPort();
			    if (port == -1)
			    {
				// getPort() returns -1 when the URL names no port, so 80 is used.
				port = 80;		// default for http
			    }
			    // Narrowing keeps the low 16 bits: 8080 stays 8080, but a port above 32767 such as
			    // 40000 becomes -25536.
			    short hostPort = (short) port;
			    String urlPath = url.getFile();
			    if (urlPath == null)
			    {
				urlPath = "/";
			    }
			    else if (urlPath.length() == 0 || urlPath.charAt(0) != '/')
			    {
				urlPath = "/" + urlPath;
			    }
			    new SystemUpgrade(url.getHost(), hostPort, urlPath).startTransfer();
			}
			catch (Exception exc)
			{
			    System.out.println("System upgrade: caught " + exc);
			    System.out.println("Error.  Try: upgrade [url]");
			}
			return;
		    }

		    if (command.startsWith("roam"))
		    {
			try
			{
			    String sAction = command.substring("roam".length()).trim();
			    // Only "on" (any case) or "1" turns roaming on; any other argument, including
			    // none, turns it off.
			    boolean bAction = sAction.equalsIgnoreCase("on") || sAction.equals("1");

			    Hardware.getPhoneInterface().simulateDataRoaming(bAction);
			}
			catch (Exception exc)
			{
			    System.out.println("Simulate roaming: caught " + exc);
			    System.out.println("Try: roam [on|off]");
			}
			return;
		    }

		    else if (command.equalsIgnoreCase("lastobj"))
		    {
			Service.dumpLastInputObject();
			return;
		    }
		    else if (command.equalsIgnoreCase("dslist"))
		    {
			DataStore.dumpList();
			return;
		    }
		    else if (command.equalsIgnoreCase("dropboxinfo"))
		    {
			Service.dumpDropBoxInfo();
			return;
		    }
		    else if (command.equalsIgnoreCase("netstat"))
		    {
			TitleBar.getInstance().dumpConnectionStates();
			NetworkStatus.instance().dumpStates();
			Service.dumpStates();
			Hardware.getPhoneInterface().dumpStates();
			Hardware.dumpTCPStates();
			return;
		    }
		    else if (command.equalsIgnoreCase("services"))
		    {
			Registrar.listAllProviders();
			return;
		    }
		    else if (command.equalsIgnoreCase("wm"))
		    {
			// "wm" passes true and "wm all" passes false; exact matching keeps the two apart.
			WindowManager.dumpWindowInfo(true);
			return;
		    }
		    else if (command.equalsIgnoreCase("wm all"))
		    {
			WindowManager.dumpWindowInfo(false);
			return;
		    }
		    else if (command.equalsIgnoreCase("testRadioReport"))
		    {
			SysApp.reportNetworkError(new Event(EventType.EVENT_NETWORK_ERROR, EventType.WHAT_RADIO_RESET));
			return;
		    }
		    else if (command.equalsIgnoreCase("testRadioReportAT"))
		    {
			// "channel timeout"
			IPCMessage ipcm = new IPCMessage();
			ipcm.addItem("channel", "n/a");
			ipcm.addItem("channel-debug", "bogus channel");
			ipcm.addItem("state", "timeout");
			ipcm.addItem("command", "n/a");
			SysApp.reportATChannelTimeout(ipcm);
			return;
		    }
		    else if (command.equalsIgnoreCase("wipefplmntime"))
		    {
			Hardware.getPhoneInterface().debugWipeLastFPLMNPromptTime();
			return;
		    }
		    else if (command.equalsIgnoreCase("showfplmntime"))
		    {
			Hardware.getPhoneInterface().debugShowLastFPLMNPromptTime();
			return;
		    }
		    else if (command.startsWith("events"))
		    {
			try
			{
			    String eventStr = command.substring("events".length()).trim();
			    // Subcommands are tested as prefixes in this order, and the first match wins.
			    if (eventStr.startsWith("add"))
			    {
				Event.debugPrintFilterAdd(eventStr.substring("add".length()).trim());
			    }
			    else if (eventStr.startsWith("remove"))
			    {
				Event.debugPrintFilterRemove(eventStr.substring("remove".length()).trim());
			    }
			    else if (eventStr.startsWith("clear"))
			    {
				Event.debugPrintFilterClear();
			    }
			    else if (eventStr.startsWith("dump"))
			    {
				Event.debugPrintFilterDump();
			    }
			    else if (eventStr.startsWith("on"))
			    {
				// "on" both enables dispatch dumping and adds every event to the filter; "off"
				// only clears the flag and leaves the filter as it was.
				EventManager.sDumpDispatchedEvents = true;
				Event.debugPrintFilterAddAll();
			    }
			    else if (eventStr.startsWith("off"))
			    {
				EventManager.sDumpDispatchedEvents = false;
			    }
			    else if (eventStr.startsWith("all"))
			    {
				Event.debugPrintFilterAddAll();
			    }
			    else if (eventStr.startsWith("raw_on"))
			    {
				EventManager.sDebugRawEvents = true;
			    }
			    else if (eventStr.startsWith("raw_off"))
			    {
				EventManager.sDebugRawEvents = false;
			    }
			    else
			    {
				System.out.println("");
				System.out.println("usage: send SysApp events command {event}");
				System.out.println("");
				System.out.println("command:");
				System.out.println("");
				System.out.println("on           - Turn on event dumping.");
				System.out.println("off          - Turn off event dumping.");
				System.out.println("add event    - Add event to the list of events that are dumped.");
				System.out.println("remove event - Remove event to the list of events that are dumped.");
				System.out.println("clear        - Clear the filter.");
				System.out.println("all          - Add all the events to the filter.");
				System.out.println("dump         - Dump out the filter.");
				System.out.println("");
				System.out.println("{event}:");
				System.out.println("");
				System.out.println("arrow_down arrow_down_left arrow_down_right arrow_left arrow_right arrow_up");
				System.out.println("arrow_up_left arrow_up_right back cancel done end jump key_down key_held");
				System.out.println("key_meta key_repeat key_up left_shoulder menu meta multiple_wheel raw_key_down");
				System.out.println("raw_key_held raw_key_repeat raw_key_up right_shoulder send shortcut volume_down");
				System.out.println("volume_up wheel wheel_button wheel_page_down wheel_page_up");
				System.out.println("");
			    }
			}
			catch (Exception exc)
			{
			    System.out.println("Error.  Try: events {add,remove} type");
			}
			return;
		    }
		    // Unrecognised commands end here and do nothing.
		    break;
		}
	    }
	}
    }

    /**
     * Does nothing for null data or without the developer option; otherwise rescans bundles on
     * success or shows an alert on failure.
     */
    public static void secureInstallBundle(byte data[])
    {
	if (data != null)
	{
	    if (Config.hasOption("developer"))
	    {
		// The native loader returns 0 on success; any other value is treated as failure.
		if (installBundle(data) == 0)
		{
		    Bundle.checkForBundles();
		}
		else
		{
		    AlertWindow aw = new AlertWindow("Loader Error",
						     "Failed to load bundle");
		    aw.show();
		}
	    }
	}
    }


    static native int installBundle(byte[] data);
}
