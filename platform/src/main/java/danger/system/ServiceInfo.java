/*
 * Reads service parameters from a stream as a count-prefixed list of string key/value pairs and
 * applies each pair as it arrives. processKeyValue matches the key against the constants at the
 * end of the class and pushes the value into Settings, SysApp, Hardware, ProxySocketImpl,
 * ServiceCapabilities, ChunkedObjectHandler or Authentication. Some values are also kept in static
 * fields that the static getters return, falling back to the defaults until a value has been
 * received. Keys that match no constant are ignored, and writeToStream writes nothing.
 */
package danger.system;

import danger.app.Listener;
import danger.io.ChunkedObjectHandler;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.net.ProxySocketImpl;
import danger.util.StringUtils;

import java.io.IOException;

/**
 * ServiceInfo contains key/value pairs for services capabilities and
 * miscellaneous parameters to be communicated from reachable services.
 */
public class ServiceInfo implements Storable
{
    // Defaults
    static final String DEFAULT_SEARCH_REDIRECT_URL = "search.vendor.example";
    static final String DEFAULT_MANUAL_REDIRECT_URL = "manual.daily.vendor.example";
    static final String DEFAULT_MAIL_DOMAIN = "";

    // Added to the ping interval sent by the service.
    static final int PING_TIMEOUT_SAFETY_MARGIN = 120;
    /**
     * Returned by getConnectionTimeout until the service sends a ping interval.
     */
    static final int DEFAULT_PING_TIMEOUT = 450;
    
    /**
     * Fallbacks used when the service's chunk size or sender interval cannot be parsed.
     */
    static final int DEFAULT_BIG_OBJECT_CHUNK_SIZE = 1024;
    static final int DEFAULT_SERVICE_SENDER_INTERVAL = 5000;

    /** Writes nothing; ServiceInfo is only read. */
    public void writeToStream(ObjectOutputStream s) throws IOException
    {
    }

    /** Load from. */
    public void readFromStream(ObjectInputStream s, int version)
	throws IOException
    {
	// The pair count is a short; a count of zero or less reads no pairs.
	short numPairs = s.readShort();

        for (short i = 0; i < numPairs; ++i) {
            String key = s.readString();
            String value = s.readString();

            processKeyValue(key, value);
        }
    }

    /** Return class identifier. */
    public int getClassID()
    {
	return 42;
    }

    /** Return class version. */
    public int getClassVersion()
    {
	return 1;
    }

    /**
     * Process a key/value pair for ServiceInfo.  This includes switching on
     * keys and invoking appropriate actions.
     */
    void processKeyValue(String key, String value) {
        // The listener is called with a null event after the new domain is stored, so it must
        // accept null.
        if (key.equals(DEFAULT_MAIL_DOMAIN_KEY) ) {
            sDefaultMailDomain = value;
            if(sMailDomainListener != null) {
                sMailDomainListener.receiveEvent(null);
            }

        } else if (key.equals(BIG_OBJECT_CHUNK_SIZE) ) {
            // If parsing fails, the chunk size stays at 1024 and the chunking flag is left as it
            // was; a parsed value turns chunking on. Either way the size is written to Settings.
            int chunkSize = DEFAULT_BIG_OBJECT_CHUNK_SIZE;

            try {
                chunkSize = Integer.parseInt(value);
                
                // A valid chunk size turns chunking on
                ServiceCapabilities.setBigObjectChunking(true);
            } catch(Exception e) {
            }

            Settings.setBigObjectChunkSize(chunkSize);
        } else if (key.equals(CLEAR_CHUNKS) ) {
            // Parsed without a catch, so a non-numeric value throws NumberFormatException out of
            // readFromStream and the remaining pairs are not read.
            int clear = Integer.parseInt(value);
            if (clear != 0) {
                ChunkedObjectHandler.removeAllChunks();
            }
        } else if (key.equals(SERVICE_SENDER_INTERVAL) ) {
            // Same pattern as the chunk size: 5000 if unparsable, and a parsed value also turns
            // chunking on.
            int interval = DEFAULT_SERVICE_SENDER_INTERVAL;

            try {
                interval = Integer.parseInt(value);
                // A valid interval turns chunking on
                ServiceCapabilities.setBigObjectChunking(true);
            } catch(Exception e) {
            }

            Settings.setServiceSenderTimeoutInterval(interval);
        } else if (key.equals(BROWSER_PROXY_MACHINE)) {
            Settings.setBrowserProxyMachine(value);
        } else if (key.equals(BROWSER_PROXY_PORT)) {
            // An unparsable port is stored as 0.
            int port = 0;
            try {
                port = Integer.parseInt(value);
            } catch (Exception e) {
            }
            Settings.setBrowserProxyPort(port);
        } else if (key.equals(SEARCH_REDIRECT_URL_KEY)) {
            sSearchRedirectURL = value;
        } else if (key.equals(MANUAL_REDIRECT_URL_KEY)) {
            sManualRedirectURL = value;
        } else if (key.equals(SERVICE_PING_TIMEOUT_KEY)) {
            // The service interval is padded by the safety margin, e.g. "300" gives 420, which
            // goes to the hardware before the connection timeout is reset.
            sPingTimeout = addPingTimeoutFactor(StringUtils.toInt(value));
            Hardware.setPingTimeout(sPingTimeout);
            SysApp.resetConnectionTimeout();            
        } else if (key.equals(HOME_PLMNKEY)) {
            // Settings is written only when the home PLMN actually changes.
            if( !value.equals(Settings.getHomePLMN()) ) {
                Settings.setHomePLMN(value);
            }
        } else if (key.equals(SEND_RADIO_REPORT)) {
            SysApp.sendRadioReport(StringUtils.toInt(value));
        } else if (key.equals(SEND_CELL_INFO_KEY)) {
            SysApp.sendCellInfo(StringUtils.toInt(value) == 1);
        } else if (key.equals(SEND_CELL_FREQ_KEY)) {
            SysApp.sendCellFreq(StringUtils.toInt(value));
        } else if (key.equals(SEND_RADIO_RESET_LOG)) {
            Settings.setSendRadioResetLog(StringUtils.toInt(value) > 0);
        } else if (key.equals(UPDATE_LAC_ONLY_KEY)) {
            SysApp.setUpdateLacOnly(StringUtils.toInt(value) > 0);
        } else if (key.equals(SEND_EVENT_LOG)) {
            Settings.setSendEventLog(StringUtils.toInt(value) > 0);
        } else if (key.equals(ALLOW_CACHE_PIN)) {
            Authentication.setAllowCachePIN(StringUtils.toInt(value));
        } else if (key.equals(SESSION_COOKIE_KEY)) {
            ProxySocketImpl.setSessionCookie(value);
        } else if (key.equals(REPEATER_HOST_KEY)) {
            // "host:8080" sets host "host" and port 8080; without a colon only the host is set and
            // the port is left as it was.
            int n = value.indexOf(':');
            if( n >= 0 ) {
                ProxySocketImpl.setRepeaterHost(value.substring(0, n));
                ProxySocketImpl.setRepeaterPort(StringUtils.toInt(value.substring(n + 1)));
            } else {
                ProxySocketImpl.setRepeaterHost(value); 
            }
        } else if (key.equals(BATTERY_CHARGE_PARAMETER_KEY)) {
            // Called with (null, 0, true) before any parameter, and with (null, 0, false)
            // afterwards only if at least one parameter was installed.
            Hardware.installChargeParameter(null, 0, true);

            boolean installed = false;
            
            // All spaces and tabs are removed, so "ab = 5 ; cd=7" is parsed as "ab=5;cd=7".
            value = StringUtils.stripChar(value, ' ');
            value = StringUtils.stripChar(value, '\t');

            // Look for instances of "param=value;"
            final int vlen = value.length();
            for(int flo = 0; flo < vlen; ) {
                while (flo < vlen && value.charAt(flo) == ';') {
                    // Skip empty fields
                    ++flo;
                }
                if (flo >= vlen) {
                    break;
                }
                
                int fhi = value.indexOf(';', flo);
                if (fhi < 0) {
                    fhi = vlen;
                }
                // A field is used only if its name has at least 2 characters and its value at
                // least 1. An '=' found past the field's ';' fails the bound check, so with
                // "ab=5;x=1;cd=z" only ab=5 installs: x is too short and z does not parse.
                if (fhi - flo >= 3) {
                    int eq = value.indexOf('=', flo);
                    if( eq > flo + 1 && eq < fhi - 1 ) {
                        // Got one
                        String pname = value.substring(flo, eq);
                        String pvalue_str = value.substring(eq + 1, fhi);
                        try {
                            int pvalue = Integer.parseInt(pvalue_str);
                            Hardware.installChargeParameter(pname, pvalue, true);
                            installed = true;
                        } catch (NumberFormatException ee) {
                            // Unable to parse.  We'll drop it on
                            // the floor.
                        }
                    }
                }
                
                // Continue after the ';'
                flo = fhi + 1;
            }
            
            if( installed ) {
                Hardware.installChargeParameter(null, 0, false);
            }
            
            return;
        }
    }

    /** Returns the mail domain sent by the service, or the default. */
    public static String getDefaultMailDomain()
    {
	// A mail domain received from the service is returned even if empty; only null falls back to
	// the default.
	if( sDefaultMailDomain != null ) {
            return sDefaultMailDomain;
        }
        return DEFAULT_MAIL_DOMAIN;
    }

    public static String getSearchRedirectURL() {
        if (sSearchRedirectURL != null) {
            return sSearchRedirectURL;
        }
        return DEFAULT_SEARCH_REDIRECT_URL;
    }

    public static String getManualRedirectURL() {
        if (sManualRedirectURL != null) {
            return sManualRedirectURL;
        }
        return DEFAULT_MANUAL_REDIRECT_URL;
    }

    /**
     * Returns the padded ping interval in seconds as received, or 450 if none has arrived.
     */
    public static int getConnectionTimeout() {
        return sPingTimeout;
    }

    private final static int addPingTimeoutFactor(int inTimeout) {
        return inTimeout + PING_TIMEOUT_SAFETY_MARGIN;
    }

    static private String sSearchRedirectURL = null;
    static private String sManualRedirectURL = null;
    static private String sDefaultMailDomain = null;

    private static int sPingTimeout = DEFAULT_PING_TIMEOUT;

    /**
     * Notified whenever a mail_domain pair is processed; set through setMailDomainListener.
     */
    static private Listener sMailDomainListener;

    public static void setMailDomainListener(Listener listener) {
        sMailDomainListener = listener;
    }

    /* Keys for the key/value pairs sent by the service. */

    static final String BIG_OBJECT_CHUNK_SIZE = "max_chunk_size";
    static final String SERVICE_SENDER_INTERVAL = "chunk_sender_interval";
    static final String CLEAR_CHUNKS = "do_clear_chunks";

    static final String SEARCH_REDIRECT_URL_KEY = "search_redirector_url";
    static final String MANUAL_REDIRECT_URL_KEY = "manual_redirector_url";
    static final String DEFAULT_MAIL_DOMAIN_KEY = "mail_domain";
    static final String SERVICE_PING_TIMEOUT_KEY = "ping_interval_seconds";
    static final String HOME_PLMNKEY = "home-plmn";  

    static final String SEND_RADIO_REPORT = "send_radio_crashlog";
    static final String SEND_RADIO_RESET_LOG = "send_radio_reset_log";
    static final String SEND_EVENT_LOG = "send_event_log";
    static final String ALLOW_CACHE_PIN = "allow_cache_pin";
    static final String SESSION_COOKIE_KEY = "session_cookie";
    static final String REPEATER_HOST_KEY = "repeater_host";
    static final String BATTERY_CHARGE_PARAMETER_KEY = "battery_charge_parameters";
    static final String SEND_CELL_INFO_KEY = "send_cell_info";
    static final String SEND_CELL_FREQ_KEY = "send_cell_freq";
    static final String UPDATE_LAC_ONLY_KEY = "update_lac_only";

    /**
     * Browser proxy host and port keys, stored in Settings.
     */
    static final String BROWSER_PROXY_MACHINE = "kimba_proxy_machine";
    static final String BROWSER_PROXY_PORT = "kimba_proxy_port";
}
