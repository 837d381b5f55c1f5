/*
 * Turns byte payloads delivered through named registrar providers into debug actions on the
 * device. register() creates one shared listener and registers it under six provider names, each
 * bound to its own event code. receiveEvent() accepts events of type -34 that carry one of those
 * codes and passes the IPC message and the code to handleMessage(), which reads the "usb_data"
 * byte array and dispatches on the code. Text queries drive upgrades, state dumps, error-report
 * tests and event-dump filters. The other codes decode and show images, replace the system style,
 * install bundles through a native loader gated on the developer option, or answer firmware tests
 * by adding a "response" item to the same message.
 */
package danger.system;

import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Event;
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

/**
    Class SysAppServices handles the debug services reached through the
    "send" command: system queries and upgrades, showing images,
    installing themes and bundles, and firmware tests.
*/

/*package*/ class SysAppServices extends Listener
{
    /**
     * Single listener shared by every provider name. It stays null until register() runs, and it
     * is reset to null when the "SysApp" registration fails, so a later register() call tries
     * again with a new instance.
     */
    private static SysAppServices sRegistered;

    // This is used by the send command to query data from the device.
    private static final int SYS_APP_QUERY_WHAT = 1 << 12;
    // This is used by the send command to install a bundle
    private static final int SYS_APP_INSTALL_WHAT = 1 << 12 | 1;
    // This is used by the send command to show an image
    private static final int SYS_APP_SHOW_WHAT = 1 << 12 | 2;
    // This is used by the send command to send an updated theme.
    private static final int SYS_APP_THEME_WHAT = 1 << 12 | 3;
    // This is used by the send command to show an image full screen.
    private static final int SYS_APP_SHOW_FULL_WHAT = 1 << 12 | 4;
    // This is used to test the fw
    private static final int SYS_APP_TESTFW_WHAT = 1 << 12 | 5;

    /**
     * Binds the shared listener to each provider name with the event code that receiveEvent()
     * later switches on; since 1 << 12 is 4096, the codes run from 4096 for "SysApp" to 4101 for
     * "testfw". A new code must be added both here and to the case list in receiveEvent(). Calling
     * this again after a successful registration does nothing.
     */
    static void register()
    {
        if (sRegistered == null) {
            sRegistered = new SysAppServices();
            Registrar.registerProvider("bundle", sRegistered, SYS_APP_INSTALL_WHAT);
            Registrar.registerProvider("showpng", sRegistered, SYS_APP_SHOW_WHAT);
            Registrar.registerProvider("showpngfull", sRegistered, SYS_APP_SHOW_FULL_WHAT);
            Registrar.registerProvider("theme", sRegistered, SYS_APP_THEME_WHAT);

            Registrar.registerProvider("testfw", sRegistered, SYS_APP_TESTFW_WHAT);

            // Only the result of the "SysApp" registration is looked at; the results of the
            // earlier calls are ignored.
            if (!Registrar.registerProvider("SysApp", sRegistered, SYS_APP_QUERY_WHAT)) {
                sRegistered = null;
            }
        }
    }

    /**
     * Accepts only events whose type is -34 and whose what is one of the six codes. For those
     * events the argument is cast to IPCIncoming, so such events must carry one. Reports false for
     * anything else.
     */
    @Override
    public final boolean receiveEvent(Event event)
    {
        boolean handled = false;

        if (event.type == -34)
        {
            switch (event.what)
            {
                case SYS_APP_QUERY_WHAT:
                case SYS_APP_INSTALL_WHAT:
                case SYS_APP_SHOW_WHAT:
                case SYS_APP_THEME_WHAT:
                case SYS_APP_SHOW_FULL_WHAT:
                case SYS_APP_TESTFW_WHAT:
                    handleMessage(((IPCIncoming)event.argument).getMessage(), event.what);
                    handled = true;
                break;
            }
        }

        return handled;
        
    }

    /**
     * Does nothing when the message has no "usb_data" byte array. Otherwise, depending on which,
     * the bytes are read as a query string, image data, style text, a bundle image or a firmware
     * test command. For the firmware test the answer is added to the incoming message itself
     * rather than printed.
     */
    private void handleMessage(IPCMessage message, int which)
    {
        byte[] inData = message.findByteArray("usb_data");
        if (inData != null)
        {
            switch (which)
            {
                case SYS_APP_QUERY_WHAT:
                {
                    // Decoded with the platform default charset and not trimmed, so exact-match
                    // commands such as "wm" fail if the sender appends a space or newline. Prefix
                    // commands use case-sensitive startsWith, while most exact commands ignore
                    // case.
                    String query = new String(inData);
                    if (query.startsWith("upgrade")) {
                        try {
                            // Drops the 7-character "upgrade" prefix; a malformed URL or a missing
                            // argument lands in the catch below and prints usage instead of
                            // starting a transfer.
                            String url = query.substring(7).trim();
                            URL u = new URL(url);

                            // A URL without an explicit port reports -1, so the transfer falls
                            // back to port 80.
                            int port = u.getPort();
                            if (port == -1) {
                                port = 80;
                            }

                            // The request path must begin with '/': an empty file part becomes
                            // "/", and any other value missing the slash has one prepended.
                            String path = u.getFile();
                            if (path == null) {
                                path = "/";
                            } else {
                                if (path.length() == 0 || path.charAt(0) != '/') {
                                    path = "/" + path;
                                }
                            }

                            // The port is narrowed to short for SystemUpgrade, and startTransfer()
                            // begins the upgrade with that host, port and path.
                            SystemUpgrade u2 = new SystemUpgrade(u.getHost(), (short)port, path);
                            u2.startTransfer();
                        }
                        catch (Exception e) {
                            System.out.println("System upgrade: caught " + e);
                            System.out.println("Error.  Try: upgrade [url]");
                        }
                    }
                    else if (query.startsWith("roam")) {
                        try {
                            // Everything after "roam" selects the mode: "on" in any case, or "1",
                            // enables simulated data roaming, and any other text, including
                            // nothing, disables it.
                            String parms = query.substring(4).trim();
                            boolean enable = false;
                            if (parms.equalsIgnoreCase("on") || parms.equals("1")) {
                                enable = true;
                            }
                            Hardware.getPhoneInterface().simulateDataRoaming(enable);
                        }
                        catch (Exception e) {
                            System.out.println("Simulate roaming: caught " + e);
                            System.out.println("Try: roam [on|off]");
                        }
                    }
                    else if (query.equalsIgnoreCase("lastobj")) {
                        danger.io.Service.dumpLastInputObject();
                    }
                    else if (query.equalsIgnoreCase("dslist")) {
                        DataStore.dumpList();
                    }
                    else if (query.equalsIgnoreCase("dropboxinfo")) {
                        danger.io.Service.dumpDropBoxInfo();
                    }
                    else if (query.equalsIgnoreCase("netstat")) {
                        // Dumps connection state from the title bar, network status, services, the
                        // phone interface and the TCP layer, in that order.
                        TitleBar.getInstance().dumpConnectionStates();
                        danger.system.NetworkStatus.getInstance().dumpStates();
                        danger.io.Service.dumpStates();
                        danger.system.Hardware.getPhoneInterface().dumpStates();
                        danger.system.Hardware.dumpTCPStates();
                    }
                    else if (query.equalsIgnoreCase("services")) {
                        Registrar.listAllProviders();
                    }
                    else if (query.equalsIgnoreCase("wm")) {
						// The flag passed is true for "wm" and false for "wm all"; both checks are
						// exact matches, so "wm all" never falls into the first branch.
						danger.ui.WindowManager.dumpWindowInfo(true);
					}
                    else if (query.equalsIgnoreCase("wm all")) {
						danger.ui.WindowManager.dumpWindowInfo(false);
					}
                    else if (query.startsWith("caps")) {
                        // Nothing after "caps", or exactly "all", dumps every capability; any
                        // other text is passed on as the argument, e.g. "caps x" passes "x".
                        String parms = query.substring("caps".length()).trim();
                        if (parms.length() == 0 || parms.equals("all")) {
                            danger.system.HardwareCapabilities.dumpCapabilities();
                        }
                        else {
                            danger.system.HardwareCapabilities.dumpCapabilities(parms);
                        }
                    }
                    else if (query.equalsIgnoreCase("testRadioReport")) {
                        // These test commands build events or an IPC message with fixed contents
                        // and feed them to the SysApp error reporters, so the reporting paths run
                        // on demand.
                        SysApp.reportNetworkError(new Event(-49, -7));
                    }
                    else if (query.equalsIgnoreCase("testPdm19")) {
                        SysApp.reportPdmError(new Event(1, 2));
                    }
                    else if (query.equalsIgnoreCase("testPdmInstallFailed")) {
                        SysApp.reportPdmError(new Event(1, 3));
                    }
                    else if (query.equalsIgnoreCase("testRadioReportAT")) {
                        IPCMessage m = new IPCMessage();
                        m.addItem("channel", "n/a");
                        m.addItem("channel-debug", "bogus channel");
                        m.addItem("state", "timeout");
                        m.addItem("command", "n/a");
                        SysApp.reportATChannelTimeout(m);
                    }
                    else if (query.equalsIgnoreCase("wipefplmntime")) {
                        danger.system.Hardware.getPhoneInterface().debugWipeLastFPLMNPromptTime();
                    }
                    else if (query.equalsIgnoreCase("showfplmntime")) {
                        danger.system.Hardware.getPhoneInterface().debugShowLastFPLMNPromptTime();
                    }
                    else if (query.startsWith("events")) {
                        try {
                            // After the 6-character "events" prefix, the subcommand is matched by
                            // prefix. For example, "events add key_down" leaves "add key_down",
                            // and "key_down" is added to the filter. Any exception prints the
                            // short usage line.
                            String parms = query.substring(6).trim();
                            if (parms.startsWith("add")) {
                                danger.app.Event.debugPrintFilterAdd(parms.substring(3).trim());
                            }
                            else if (parms.startsWith("remove")) {
                                danger.app.Event.debugPrintFilterRemove(parms.substring(6).trim());
                            }
                            else if (parms.startsWith("clear")) {
                                danger.app.Event.debugPrintFilterClear();
                            }
                            else if (parms.startsWith("dump")) {
                                danger.app.Event.debugPrintFilterDump();
                            }
                            else if (parms.startsWith("on")) {
                                danger.ui.EventManager.sDumpDispatchedEvents = true;
                                danger.app.Event.debugPrintFilterAddAll();
                            }
                            else if (parms.startsWith("off")) {
                                danger.ui.EventManager.sDumpDispatchedEvents = false;
                            }
                            else if (parms.startsWith("all")) {
                                danger.app.Event.debugPrintFilterAddAll();
                            }
                            else if (parms.startsWith("raw_on")) {
                                danger.ui.EventManager.sDebugRawEvents = true;
                            }
                            else if (parms.startsWith("raw_off")) {
                                danger.ui.EventManager.sDebugRawEvents = false;
                            }
                            else {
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
                        catch (Exception e) {
                            System.out.println("Error.  Try: events {add,remove} type");
                        }
                    }
                    break;
                }

                case SYS_APP_INSTALL_WHAT:
                {
                    // Install requests pass through the same data and developer-option check as
                    // every other caller of secureInstallBundle().
                    secureInstallBundle(inData);
                    break;
                }
                case SYS_APP_SHOW_WHAT:
                {
                    // A null decode result means the bytes could not be read as an image, and
                    // nothing is shown.
                    Bitmap b = ImageCodec.decodeImage(inData);
                    if (b == null)
                    {
                        System.err.println("cannot decode image");
                    }
                    else
                    {
                        ImageWindow iw = new ImageWindow(b);
                        iw.show();
                    }
                    break;
                }
                case SYS_APP_THEME_WHAT:
                {
                    // The whole payload is parsed as style text and installed as the system style
                    // at once.
                    String queryString = new String(inData);
                    Style.setSystemStyle(new Style(queryString));
                    break;
                }
                case SYS_APP_SHOW_FULL_WHAT:
                {
                    Bitmap b = ImageCodec.decodeImage(inData);
                    if (b == null)
                    {
                        System.err.println("cannot decode image");
                    }
                    else
                    {
                        ImageWindow iw = new ImageWindow(b);
                        // Identical to the plain show case, except that full-screen mode is set
                        // before the window is shown.
                        iw.setFullScreen(true);
                        iw.show();
                    }
                    break;
                }
                case SYS_APP_TESTFW_WHAT:
                {
                    String queryString = new String(inData);
                    // A "getmd5 <name>" command looks the bundle up by the trimmed text after the
                    // 6-character prefix, while "getdevid" must match exactly. Any other text adds
                    // no response.
                    if (queryString.startsWith("getmd5")) {
                        Bundle bundle = Bundle.findByName(queryString.substring(6).trim());
                        // When no bundle has that name, a new 16-byte array is sent in place of
                        // the digest, so the response item is present either way.
                        byte[] md5 = (bundle == null ? new byte[16] : bundle.getMD5());
                        message.addItem("response", md5);
                    }
                    else if (queryString.equals("getdevid")) {
                        message.addItem("response", Hardware.getDeviceID());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Installs only when there is data and the "developer" configuration option is set; otherwise
     * it returns silently. A zero result from the native loader counts as success and triggers a
     * scan for bundles, and any other result shows a loader error alert.
     */
    public static void secureInstallBundle(byte[] data)
    {
        if (data != null && Config.hasOption("developer"))
        {
            if (installBundle(data) == 0)
            {
                danger.app.Bundle.checkForBundles();
            }
            else
            {
                new danger.ui.AlertWindow("Loader Error", "Failed to load bundle").show();
            }
        }
    }
    
    /**
     * Native bundle loader; secureInstallBundle() reads a return of 0 as success.
     */
    static native int installBundle(byte[] data);
}
