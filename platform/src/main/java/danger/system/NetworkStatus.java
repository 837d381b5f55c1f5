/*
 * Tracks the device's data-network progress as one ordered state in mState, from radio off through
 * SIM check, radio registration, GPRS attach, IP address and server login, driven by event codes
 * delivered to receiveEvent. Each update method polls the phone interface or Service, derives a
 * new state and, when it differs, calls broadcastNetworkStatus, which sends the state to every
 * registered listener and may play an audio cue. Separate broadcasts carry signal strength,
 * roaming, phone-call and network-activity changes. Byte usage for the current session, the month
 * and all time is kept as offsets over a native since-boot count, restored from a settings
 * database and saved again on a timer. The single instance is created by initialize or
 * getInstance.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.audio.Meta;
import danger.internal.Date;
import danger.io.Service;
import danger.system.phone.GSMSecurity;
import danger.util.ByteArray;
import danger.util.NETDEBUG;
import danger.util.ServiceTime;
import danger.util.SimpleWeakList;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * Status of the network:
 * limited service (SIM, Radio Registration, GPRS)
 * vs. service (IP address, Connecting to server, Logged in to server, connected)
 * Roaming status, phone call in progress
 * Signal strength
 **/

public class NetworkStatus extends Listener{
    // network status enums
    public static final int SUSPENDED                   = 0;
    /**
     * The state values are ordered, and much of the class compares them with < and >=; e.g. mState
     * >= OBTAINED_IPADDR means an address or later progress, and because INSUFFICIENT_FUNDS is 10
     * such tests also count it as further along than CONNECTED_TO_SERVER.
     */
    public static final int RADIO_OFF                   = 1;
    public static final int INVALID_SIM                 = 2;
    public static final int RADIO_NOT_REGISTERED        = 3;
    public static final int RADIO_REGISTERED            = 4;
    public static final int GPRSATTACHED                = 5;
    public static final int OBTAINED_IPADDR             = 6;
    public static final int CONNECTING_TO_SERVER        = 7;
    public static final int LOGIN_TO_SERVER             = 8;
    public static final int CONNECTED_TO_SERVER         = 9;
    public static final int INSUFFICIENT_FUNDS          =10;

    /**
     * Indexed directly by mState in debug output, so its order must match the state values 0 to
     * 10.
     */
    private static final String[] STATE_NAMES = {
        "SUSPENDED", "RADIO_OFF", "INVALID_SIM", "RADIO_NOT_REGISTERED",
            "RADIO_REGISTERED", "GPRSATTACHED", "OBTAINED_IPADDR", "CONNECTING_TO_SERVER",
            "LOGIN_TO_SERVER", "CONNECTED_TO_SERVER", "INSUFFICIENT_FUNDS"
            };
    
    // network debugging states
    private static final int NET_DEBUG_PACKETS_TRANSMITTED =0;
    /**
     * These indices select which native counter getValue returns.
     */
    private static final int NET_DEBUG_PACKETS_RECEIVED = 1;
    private static final int NET_DEBUG_PACKETS_DROPPED = 2;
    private static final int NET_DEBUG_PACKETS_RETRANSMITTED = 3;
    private static final int NET_DEBUG_BYTES_TRANSMITTED = 4;
    private static final int NET_DEBUG_BYTES_RECEIVED = 5;
    private static final int NET_DEBUG_RADIO_RESETS = 6;

    // events
    public static final int EVENT_RADIO_ON_OFF         = 100;
    public static final int EVENT_SIMSTATUS            = 200;
    public static final int EVENT_RADIO_REGISTRATION   = 300;
    public static final int EVENT_UPDATE_GPRS          = 400;
    public static final int EVENT_UPDATE_IPADDR        = 500;
    public static final int EVENT_CONNECTION_IDLE      = 600;
    public static final int EVENT_CONNECTING_TO_SERVER = 700;
    public static final int EVENT_LOGIN_TO_SERVER      = 800;
    public static final int EVENT_CONNECTED_TO_SERVER  = 900;
    public static final int EVENT_SIGNAL_STRENGTH      = 1000;
    public static final int EVENT_ROAMING_STATUS       = 1100;
    public static final int EVENT_PHONE_ACTIVE         = 1200;
    public static final int EVENT_NETWORK_ACTIVITY     = 1300;
    public static final int EVENT_INSUFFICIENT_FUNDS   = 1400;
    public static final int EVENT_RADIO_RESET          = 1500;

    
    /**
     * Key of the 13-byte record written by saveDataCounters and read by restoreDataCounts.
     */
    private static final String DATA_COUNTER_KEY = "data_counter";

    static private NetworkStatus sInstance = null;
    
    /**
     * Creates the instance only on the first call; later calls keep the existing one.
     */
    static void initialize() {
        if (sInstance == null) {
            sInstance = new NetworkStatus();
        }
    }

    /**
     * Returns null until initialize or getInstance has run.
     */
    public static NetworkStatus instance() {
        return sInstance;
    }

    /**
     * Like instance(), but creates the instance first when initialize has not run yet, for the
     * boot code and the socket layer that may ask before the system app starts.
     */
    public static NetworkStatus getInstance() {
        initialize();
        return sInstance;
    }

    /**
     * Returns true for each code handled here; other event types, and timer events other than the
     * counter-save timer, go to Listener.
     */
    public boolean receiveEvent(Event event) {
        switch (event.type) {
        case EventType.EVENT_TIME_CHANGED:
            // registered for in the constructor
            updateMonthData();
            return true;

        case EventType.EVENT_TIMER:
            // periodic save timer
            if (event.data == TIMER_SEND_COUNTERS) {
                saveDataCounters();
                return true;
            }
            return super.receiveEvent(event);

        case EVENT_RADIO_ON_OFF:
            _debug("update radio on/off");
            updateRadioOnOff();
            return true;
            
        case EVENT_SIMSTATUS:
            _debug("update SIM");
            updateSIMStatus();
            return true;

        case EVENT_RADIO_REGISTRATION:

            // While USB networking is enabled, registration and GPRS events are dropped, so mState
            // is not recomputed from the radio and stays where the USB connect path put it.
            if (Settings.isUSBNetworkingEnabled()){
                // radio registration is ignored while USB networking is enabled
                return true;
            }

            _debug("update radio reg: "+event.data);
            updateRadioRegistration();
            return true;
            
        case EVENT_UPDATE_GPRS:
            if (Settings.isUSBNetworkingEnabled()){
                return true;
            }

            _debug("update gprs: "+event.data);
            updateGPRSStatus();
            return true;

        case EVENT_UPDATE_IPADDR:
            _debug("update IP addr = "+event.data);
            // The connect time is stamped in seconds for getConnectTime, even when the reported
            // address is zero.
            updateIPAddr(event.data);
            mConnectTime = System.currentTimeMillis()/1000;
            return true;
            
        case EVENT_CONNECTION_IDLE:
            _debug("update connect idle");
            updateConnectionIdle();
            return true;
            
        case EVENT_CONNECTING_TO_SERVER:

            if (Settings.isUSBNetworkingEnabled()){
                //If USB networking is enabled go straight to connecting,
                //regardless of the current state.
                _debug("connecting to server");
                mState = CONNECTING_TO_SERVER;
                broadcastNetworkStatus();
                return true;
            }

            // Below OBTAINED_IPADDR the request is only remembered in mPendingConnect;
            // updateIPAddr then moves straight to CONNECTING_TO_SERVER once an address arrives. A
            // repeated request while already connecting changes nothing.
            if ((mState >= OBTAINED_IPADDR) && (mState != CONNECTING_TO_SERVER)) {
                _debug("connecting to server");
                mState = CONNECTING_TO_SERVER;
                broadcastNetworkStatus();
            } else {
                _debug("pending connect to server");
                mPendingConnect = true;
            }
            return true;

        case EVENT_LOGIN_TO_SERVER:
            // Login is accepted only from CONNECTING_TO_SERVER or later; from earlier states it is
            // dropped with no pending flag.
            if ((mState >=  CONNECTING_TO_SERVER) && (mState != LOGIN_TO_SERVER)) {
                _debug("logging in...");
                mState = LOGIN_TO_SERVER;
                broadcastNetworkStatus();
            }
            return true;

        case EVENT_CONNECTED_TO_SERVER:
            // Unlike connect and login, this is accepted from any state.
            if (mState != CONNECTED_TO_SERVER) {
                _debug("connected!");
                mState = CONNECTED_TO_SERVER;
                broadcastNetworkStatus();
            }
            return true;
            
        case EVENT_SIGNAL_STRENGTH:
            mSignalStrength = event.data;
            broadcastSignalStrength();
            // At RADIO_REGISTERED each signal report also re-polls the attach status through
            // updateGPRSStatus.
            if (mState == RADIO_REGISTERED) {
                _debug("poll for gprs status");
                updateGPRSStatus();
            }
            return true;

        case EVENT_ROAMING_STATUS:
            updateRoamStatus();
            return true;

        case EVENT_PHONE_ACTIVE:
            // Any positive value counts as an active call.
            boolean phoneStatus = (event.data > 0 ? true : false);
            _debug("update active phone status");
            // Only a change of call state is broadcast and can restart the connect timer.
            if (phoneStatus != mPhoneActive) {
                mPhoneActive = phoneStatus;
                broadcastPhoneStatus();
                
                //Call ended while we have an IP address: restart the connect timer
                if(mHasIPAddr && (mPhoneActive==false)){
                    mConnectTime = System.currentTimeMillis()/1000;
                }
            }
            return true;

        case EVENT_NETWORK_ACTIVITY:
            broadcastNetworkActivity();
            // Read by isNetworkBusy.
            mLastNetworkActivityTime = Hardware.getAbsoluteTime();
            return true;

        case EVENT_INSUFFICIENT_FUNDS:
            if (mState != INSUFFICIENT_FUNDS) {
                _debug("insufficient funds!");
                mState = INSUFFICIENT_FUNDS;
                broadcastNetworkStatus();
            }
            return true;

        case EVENT_RADIO_RESET:
            // Read by isRadioResetting.
            mLastRadioResetTime = Hardware.getAbsoluteTime();
            return true;
            
        default:
            return super.receiveEvent(event);
        }
    }

    // --------------------------------------------------
    // event broadcasting to listeners
    // --------------------------------------------------
    
    final NetworkStatusListeners mListeners = new NetworkStatusListeners();

    /**
     * Register to receive network status messages
     * @param inListener the new receiver
     */
    public void registerListener(Listener inListener) {
        // Null listeners are ignored and duplicates are not added twice.
        if (inListener == null)
            return;

        // Same lock as broadcastEvent, so the list does not change during a broadcast.
        synchronized (mListeners) {
            if (! mListeners.contains(inListener)) {
                mListeners.add(inListener);
            }
        }
    }

    /**
     * Deregister a network status receiver
     * @param inListener the receiver to remove from our list
     */
    public void deregisterListener(Listener inListener) {
        synchronized (mListeners) {
            mListeners.remove(inListener);
        }
    }

    /**
     * forEachAccept calls accept once per listener; accept reads the three mBroadcastEvent fields,
     * so they must be set first under the same lock.
     */
    class NetworkStatusListeners extends SimpleWeakList {
        protected void accept(Object obj) {
            ((Listener) obj).sendEvent(mBroadcastEventType, mBroadcastEventWhat, mBroadcastEventData);            
        }
    }

    // online, offline, signal strength broadcasters
    int mBroadcastEventType;
    int mBroadcastEventWhat;
    int mBroadcastEventData;

    private final void broadcastEvent(int type) {
        broadcastEvent(type, 0, 0);
    }
    /**
     * Fields are set and the listeners walked inside one synchronized block, so two concurrent
     * broadcasts cannot mix their type, what and data.
     */
    private final void broadcastEvent(int type, int what, int data) {
        synchronized (mListeners) {
            mBroadcastEventType = type;
            mBroadcastEventWhat = what;
            mBroadcastEventData = data;
            mListeners.forEachAccept();
        }
    }

    void broadcastSignalStrength() {
        broadcastEvent(EventType.EVENT_SIGNAL_STRENGTH, 0, mSignalStrength);
    }

    /**
     * The state is sent as the event data; when audio feedback is enabled a cue follows, with none
     * for SUSPENDED and RADIO_OFF and a shared cue for OBTAINED_IPADDR and CONNECTING_TO_SERVER.
     */
    void broadcastNetworkStatus() {
        broadcastEvent(EventType.EVENT_NETWORK_STATUS, 0, mState);
        if (Settings.getNetworkAudioFeedback()) {
            switch (mState) {
            case SUSPENDED:
                break;
            case RADIO_OFF:
                break;
            case INVALID_SIM:
                Meta.play(Meta.FEEDBACK_NETWORK_X);
                break;
            case RADIO_NOT_REGISTERED:
                Meta.play(Meta.FEEDBACK_NETWORK_X);
                break;
            case RADIO_REGISTERED:
                Meta.play(Meta.FEEDBACK_NETWORK_PHONEONLY);
                break;
            case GPRSATTACHED:
                Meta.play(Meta.FEEDBACK_NETWORK_1);
                break;
            case OBTAINED_IPADDR:
                Meta.play(Meta.FEEDBACK_NETWORK_2);
                break;
            case CONNECTING_TO_SERVER:
                Meta.play(Meta.FEEDBACK_NETWORK_2);
                break;
            case LOGIN_TO_SERVER:
                Meta.play(Meta.FEEDBACK_NETWORK_3);
                break;
            case CONNECTED_TO_SERVER:
                Meta.play(Meta.FEEDBACK_NETWORK_G);
                break;
            case INSUFFICIENT_FUNDS:
                Meta.play(Meta.FEEDBACK_NETWORK_X);
                break;
            }
        }
    }
    
    void broadcastPhoneStatus() {
        // An active call sets Service status 2; with no call, status 1 is set only when connected
        // to the server, and other states leave it unchanged.
        if (mPhoneActive) {
            Service.setConnectionStatus(2);
        } else if (mState == CONNECTED_TO_SERVER) {
            Service.setConnectionStatus(1);
        }
        broadcastEvent(EventType.EVENT_IN_PHONE_STATUS, 0, (mPhoneActive ? 1 : 0));        
    }

    void broadcastRoamStatus() {
        broadcastEvent(EventType.EVENT_ROAM_STATUS);
    }
    
    void broadcastNetworkActivity() {
        broadcastEvent(EventType.EVENT_NETWORK_ACTIVITY);
    }

    // --------------------------------------------------
    // public api
    // --------------------------------------------------
    public int getState() { return mState; }

    
    // --------------------------------------------------
    // state management
    // --------------------------------------------------
		
    void updateRadioOnOff() {
        boolean radioOn = Hardware.isRadioEnabled();
        
        // When the radio comes on from SUSPENDED or RADIO_OFF, updateSIMStatus carries the chain
        // on through registration; at later states nothing moves.
        if (radioOn) {
            Service.clearConnectionErrorOfType(2, true);
            
            // if radio just turned on, update SIM status,
            // which will move us further forward in the state machine
            if (mState <= RADIO_OFF) {
                updateSIMStatus();
            }
            
        } else {
            // The roam refresh below also runs updateGPRSStatus and may change mState, but the
            // RADIO_OFF or INVALID_SIM result set afterwards replaces whatever it chose.
            int newState = RADIO_OFF;
            
            // if radio off:
            //   - let Service recheck whether data is ready
            //   - close the server connection
            //   - refresh roaming status
            //   - move to radio off, or invalid SIM if there is no SIM

            Service.updateDataConnectionReady();
            
            Service.closeConnection();
            updateRoamStatus();

            if (!Hardware.isSIMPresent()) {
                newState = INVALID_SIM;
            }
            // The phone interface is told only when the state actually changed.
            if (newState != mState) {
                mState = newState;
                broadcastNetworkStatus();
                
                // let the phone interface know about the radio change
                Hardware.getPhoneInterface().updateRadioOnOff();
            }
        }
    }

    void updateSIMStatus() {
		int status = GSMSecurity.getSIMStatus();
        int newState;

        // Any SIM status other than 1 gives INVALID_SIM.
        if (status != 1) {
            newState = INVALID_SIM;
        } else {
            Service.clearConnectionErrorOfType(8, true);
            // From SUSPENDED, RADIO_OFF or INVALID_SIM the state is first forced to SUSPENDED,
            // because updateRadioRegistration returns at once while INVALID_SIM; registration then
            // sets and broadcasts the real state, and SUSPENDED itself is never broadcast here.
            if (mState <= INVALID_SIM) {
                // reset state to something, so register doesn't bail
                mState = SUSPENDED;
                _debug("UpdateSIMStatus: force mState to "+mState);
                updateRadioRegistration();
                return;
            } else {
                // A good SIM at a later state leaves the state as it is.
                newState = mState;
            }
        }
        if (newState != mState) {
            mState = newState;
            broadcastNetworkStatus();
        }
    }

    void updateRadioRegistration() {
        // Nothing proceeds without a valid SIM; updateSIMStatus clears this state first when the
        // SIM becomes usable.
        if (mState == INVALID_SIM){
            _debug("UpdateRadioReg: bail 1, mState = "+mState);
            return;
        }
        
        boolean isRadioRegistered = Hardware.getPhoneInterface().isRegisteredToNetwork();
        int newState;
             
        // if radio is on but not registered:
        //   - update roam status, since we may be in data-roaming
        if (isRadioRegistered) {
            Service.clearConnectionErrorOfType(9, true);
            
            // already registered or further along: keep the current state
            if (mState >= RADIO_REGISTERED) {
                return;
            }

            newState = RADIO_REGISTERED;
            
        } else {
            // Unregistered with the radio on gives RADIO_NOT_REGISTERED plus a roam refresh; with
            // the radio off it gives RADIO_OFF.
            if (Hardware.isRadioEnabled()) {
                newState = RADIO_NOT_REGISTERED;
                updateRoamStatus();
            } else {
                // in case radio got turned off as we got back from 
                // suspended state, set the state back to radio off
                newState = RADIO_OFF;
            }
        }
        
        // broadcast network status if it has changed
        if (newState != mState){
            mState = newState;
            _debug("UpdateReg: set mState to "+mState+", "+STATE_NAMES[mState]);
            broadcastNetworkStatus();
            
            // update connection status
            Service.updateDataConnectionReady();
        }
    }

    /**
     * Recomputes the state from registration, attach, data status, the IP flag and Service's login
     * flags, broadcasting only on change.
     */
    void updateGPRSStatus(){
        boolean isRadioRegistered = Hardware.getPhoneInterface().isRegisteredToNetwork();
        int dataStatus = Hardware.getPhoneInterface().getDataStatus();
        int newState = mState;

        if (isRadioRegistered){
            boolean isGPRSAttached = Hardware.getPhoneInterface().isGPRSAttached();
            // Attach counts only while the data status is 0.
            isGPRSAttached &= (dataStatus == 0);
            
            if (isGPRSAttached) {
            	Service.clearConnectionErrorOfType(10, true);
                // Beyond GPRSATTACHED (including INSUFFICIENT_FUNDS) the state is kept, since IP
                // and server events own it; only Service's readiness is refreshed.
                if (mState > GPRSATTACHED) {
                    _debug("UpdateGPRSStatus: mState is already "+STATE_NAMES[mState]+", abort");
                    Service.updateDataConnectionReady();
                    return;
                }

                // With an address the order is: logged in gives CONNECTED_TO_SERVER, logging in
                // gives LOGIN_TO_SERVER, otherwise insufficient funds wins over
                // CONNECTING_TO_SERVER (if reconnecting) or OBTAINED_IPADDR. E.g. reconnecting
                // with funds gives CONNECTING_TO_SERVER.
                if (mHasIPAddr) {
                    if (Service.isLoggedIn()) {
                        newState = CONNECTED_TO_SERVER;
                        _debug("UpdateGPRSStatus: we are actually logged in.");
                    } else if (Service.isLoggingIn()) {
                        newState = LOGIN_TO_SERVER;
                        _debug("UpdateGPRSStatus: set newState to 'LOGIN_TO_SERVER'.");
                    } else {
                        if (Service.isReconnecting()) {
                            if (Service.isInInsufficientFunds()) {
                                _debug("UpdateGPRSStatus: set newState to 'INSUFFICIENT_FUNDS'.");
                                newState = INSUFFICIENT_FUNDS;
                            } else {
                                newState = CONNECTING_TO_SERVER;
                                _debug("UpdateGPRSStatus: set newState to 'CONNECTING_TO_SERVER'.");
                            }
                        } else {
                            if (Service.isInInsufficientFunds()) {
                                _debug("UpdateGPRSStatus: set newState to 'INSUFFICIENT_FUNDS'.");
                                newState = INSUFFICIENT_FUNDS;
                            } else {
                                newState = OBTAINED_IPADDR;
                                _debug("UpdateGPRSStatus: set newState to 'OBTAINED_IPADDR'.");
                            }
                        }

                    }
                } else {
                    // Without an address, attach alone gives GPRSATTACHED unless Service reports
                    // insufficient funds.
                    if (Service.isInInsufficientFunds()) {
                        _debug("UpdateGPRSStatus: set newState to 'INSUFFICIENT_FUNDS'.");
                        newState = INSUFFICIENT_FUNDS;
                    } else{
                        _debug("UpdateGPRSStatus: set newState to 'GPRSATTACHED'.");
                        newState = GPRSATTACHED;
                    }
                }
            }
            else {
                // drop back to registered if we were further along
                if (mState > RADIO_REGISTERED)  {
                    newState = RADIO_REGISTERED;
                }
                _debug("UpdateGPRSStatus: not attached, newState = "+newState+", mState = "+mState);
                Service.clearConnectionErrorOfType(9, true);
            }
        }
        else {
            // When not registered the state is left unchanged here.
            _debug("UpdateGPRSStatus: not registered, newState = "+newState+", mState = "+mState);
        }

        // broadcast network status if it has changed
        if (newState != mState){
            mState = newState;
            _debug("UpdateGPRSStatus: set mState to "+mState+", "+STATE_NAMES[mState]);
            broadcastNetworkStatus();

            Service.updateDataConnectionReady();
        }
    }

    void updateIPAddr(int ipAddr) {
        mIPAddr = ipAddr;
        // A zero address means the address was lost.
        if (ipAddr == 0) {
            mHasIPAddr = false;
            // mState is forced to SUSPENDED so updateGPRSStatus skips its early return for states
            // above GPRSATTACHED and recomputes; e.g. CONNECTED_TO_SERVER with attach kept ends at
            // GPRSATTACHED and is broadcast.
            if (mState >= OBTAINED_IPADDR) {
                mState = SUSPENDED;
                updateGPRSStatus();
            }
        } else {
            mHasIPAddr = true;
            // A nonzero address sets the state whatever it was, unless already OBTAINED_IPADDR;
            // e.g. an address reported while CONNECTED_TO_SERVER with no pending connect moves the
            // state to OBTAINED_IPADDR.
            if (mState != OBTAINED_IPADDR) {
                if (Service.isInInsufficientFunds()) {
                    mState = INSUFFICIENT_FUNDS;
                    mPendingConnect = false;
                }
                else {
                    if (mPendingConnect) {
                        mState = CONNECTING_TO_SERVER;
                        mPendingConnect = false;
                    } else {
                        mState = OBTAINED_IPADDR;
                    }
                }
                broadcastNetworkStatus();
            }
        }
    }

    void updateConnectionIdle() {
        // Idle drops CONNECTING_TO_SERVER or later (including INSUFFICIENT_FUNDS) back to
        // OBTAINED_IPADDR; earlier states are untouched.
        if (mState >= CONNECTING_TO_SERVER) {
            mState = OBTAINED_IPADDR;
            broadcastNetworkStatus();
        }
    }    

    // --------------------------------------------------
    // specifics on state
    // --------------------------------------------------

    public boolean isRadioRegistered() {
        // The simulator option reports registered and attached whatever mState holds.
        if (Config.hasOption("simulator")) return true;

        return (mState >= RADIO_REGISTERED);
    }

    public boolean isGPRSAttached() {
        if (Config.hasOption("simulator")) return true;

        return (mState >= GPRSATTACHED);
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public boolean isGSMRegisteredRoam() {
        // Compares with the registration status stored by the last updateRoamStatus.
        return (mRegistrationStatus == 5); 
    }

    public boolean isDataOffDueToDataRoaming() {
        // mDataStatus is the value stored by the constructor or the last updateRoamStatus.
        return (mDataStatus == 1);
    }

    public boolean isDataOffDueToInvalidAPN() {
        return (mDataStatus == 2);
    }

    /**
     * Both values are re-read and broadcast only when either changed, but every call ends with
     * updateGPRSStatus, so each caller also re-evaluates attach.
     */
    private final void updateRoamStatus() {
        int dataStatus = Hardware.getPhoneInterface().getDataStatus();
        int registrationStatus = Hardware.getPhoneInterface().getRegistrationStatus();
        _debug("update roam, getDataStatus = " + dataStatus + ", regStatus = " + registrationStatus);

        if (dataStatus != mDataStatus || registrationStatus != mRegistrationStatus) {
            mDataStatus = dataStatus;
            mRegistrationStatus = registrationStatus;
            broadcastRoamStatus();
        }
        updateGPRSStatus();
    }

    public boolean isPhoneActive() {
        return mPhoneActive;
    }

    public boolean isInInsufficientFundsState() {
        return (mState == INSUFFICIENT_FUNDS);
    }
    
    public void dumpStates() {
        NETDEBUG.p("+-----  NetworkStatus states  -----+");
        NETDEBUG.p("mState = "+mState+", "+STATE_NAMES[mState]);
        NETDEBUG.p("mRegistrationStatus = "+mRegistrationStatus);
        NETDEBUG.p("mDataStatus = "+mDataStatus);
        NETDEBUG.p("mPhoneActive = "+ (mPhoneActive?1:0));
        NETDEBUG.p("mPendingConnect = "+ (mPendingConnect?1:0));
        NETDEBUG.p("");
    }
    
    public String getIPAddress()
    {
        // dotted-quad form, most significant byte first
        return 
            new StringBuffer()
            .append((mIPAddr>>24)&0xFF).append('.')
            .append((mIPAddr>>16)&0xFF).append('.')
            .append((mIPAddr>>8)&0xFF).append('.')
            .append( mIPAddr & 0xFF ).toString();
    }

    /**
     * Counters come from the native layer and read 0 under the simulator.
     */
    public String getPacketsTransmitted() {
        return Integer.toString(_getValue(NET_DEBUG_PACKETS_TRANSMITTED));
    }
    
    public String getPacketsReceived() {
        return Integer.toString(_getValue(NET_DEBUG_PACKETS_RECEIVED));
    }
    
    public String getPacketsDropped() {
        return Integer.toString(_getValue(NET_DEBUG_PACKETS_DROPPED));
    }
    
    public String getPacketsRetransmitted() {
        return Integer.toString(_getValue(NET_DEBUG_PACKETS_RETRANSMITTED));
    }

    public String getBytesTransmitted() {
        return makeSizeString(_getValue(NET_DEBUG_BYTES_TRANSMITTED));
    }

    public String getBytesReceived() {
        return makeSizeString(_getValue(NET_DEBUG_BYTES_RECEIVED));
    }

    public String getTotalDataString()
    {
        return makeSizeString(getTotalDataCount());
    }

    public String getMonthDataString()
    {
        return makeSizeString(getMonthDataCount());
    }

    public String getCurrentDataString() {
        return makeSizeString(getCurrentDataCount());
    }

    /**
     * Zero is formatted as a localized kilobyte string with "0"; other sizes go to StringUtils.
     */
    private final String makeSizeString(int size) {
        if (size == 0) {
            return StringFormat.fromRsrc(
                SystemStrings.ID_KILOBYTES,
                "0");
        }

        return StringUtils.makeSizeString(size);
    }

    /**
     * Each usage figure is since-boot bytes plus its offset; e.g. a restored month offset of 2000
     * and 500 bytes since boot gives 2500.
     */
    private final int getMonthDataCount()
    {
       return getBytesSinceReboot() + mMonthDataOffset;
    }

    private final int getTotalDataCount()
    {
       return getBytesSinceReboot() + mTotalDataOffset;
    } 
    
    private final int getCurrentDataCount() {
        return getBytesSinceReboot() + mCurrentDataOffset;
    }

    /**
     * The offset cancels the current since-boot count so this figure reads 0 now; mResetSinceBoot
     * stops restoreDataCounts from adding the saved session value back.
     */
    public void resetCurrentData() {
        mCurrentDataOffset = - getBytesSinceReboot();
        mResetSinceBoot = true;
    }    
    
    /**
     * A last sync time of -1 means the clock is not synced yet, so no month rollover is judged.
     */
    public void updateMonthData() {
        // If we haven't synced the time yet, then don't
        // update the data -- just wait until later
        if ( ServiceTime.getLastSyncTime() == -1 ){
            return;
        }

        Date today = new Date();
        int month = today.getMonth();
       
        // On a new month the offset cancels the since-boot count, so the monthly figure restarts
        // from 0.
        if (mMonthDataMonth != month) {
            mMonthDataMonth = month;
            mMonthDataOffset = -getBytesSinceReboot();
       } 
    } 

    /**
     * Sum of the native received and transmitted byte counters.
     */
    private final int getBytesSinceReboot()
    {
        return _getValue(NET_DEBUG_BYTES_RECEIVED) +
               _getValue(NET_DEBUG_BYTES_TRANSMITTED);
    }

    /**
     * Offsets and month are zeroed before restoring, so the saved values become the new bases.
     */
    private final void setDataCounterSettingsDB(SettingsDB settingsDB)
    {
        mDataSettingsDB = settingsDB;
        mCurrentDataOffset = 0;
        mTotalDataOffset = 0;
        mMonthDataOffset = 0;
        mMonthDataMonth = 0;
        restoreDataCounts();
        updateMonthData();
    } 

    /**
     * The saved counts are added to the offsets, so each figure continues from its saved value
     * plus the since-boot bytes. On SettingsDBException the offsets stay as they were.
     */
    public void restoreDataCounts()
    {
        try {
            byte[] b = mDataSettingsDB.getBytes(DATA_COUNTER_KEY);
            if (!mResetSinceBoot) {
                mCurrentDataOffset += ByteArray.readInt(b, 0);
            }
            mTotalDataOffset += ByteArray.readInt(b, 4);
            mMonthDataOffset += ByteArray.readInt(b, 8);
            // The month is stored as the single byte at index 12, after three 4-byte counts at 0,
            // 4 and 8.
            mMonthDataMonth = b[12];
        } catch (SettingsDBException ex) {
        }
        // If the saved month is not the current one, the monthly figure is restarted.
        updateMonthData();
    }
 
    void saveDataCounters()
    {
        // Same layout restoreDataCounts reads; full counts are saved, not the offsets.
        byte[] b = new byte[13];
        ByteArray.writeInt(b, 0, getCurrentDataCount());
        ByteArray.writeInt(b, 4, getTotalDataCount());
        ByteArray.writeInt(b, 8, getMonthDataCount());
        b[12] = (byte)mMonthDataMonth;
        mDataSettingsDB.setBytes(DATA_COUNTER_KEY, b);
    }

    public String getConnectTime() {
        String timeString = "";

        // Empty during a call or without an address.
        if(mPhoneActive == true){
            return "";
        }

        if(mHasIPAddr == true){
            // E.g. 3725 seconds gives "1:02:05"; hours are not wrapped, and minutes and seconds
            // are padded to two digits.
            long timeConnected = (System.currentTimeMillis()/1000) - mConnectTime; //Convert msec to sec
            int timeHour = (int)(timeConnected / 3600);
            int timeMin = (int)((timeConnected / 60) % 60);
            int timeSec = (int)(timeConnected % 60);

            timeString += timeHour + ":";

            if(timeMin < 10){
                timeString += "0" + timeMin;
            } else {
                timeString += timeMin;
            }

            timeString += ":";

            if(timeSec < 10){
                timeString += "0" + timeSec;
            } else {
                timeString += timeSec;
            }
        } else {
            return "";
        }

        return timeString;
    }

    public String getRadioResets() {
        return Integer.toString(_getValue(NET_DEBUG_RADIO_RESETS));
    }

    public boolean isNetworkBusy() {
        // With no recorded activity the stored time is 0.
        return (Hardware.getAbsoluteTime() - mLastNetworkActivityTime) < NETWORK_ACTIVITY_TIMEOUT;
    }

    public boolean isRadioResetting() {
        return (Hardware.getAbsoluteTime() - mLastRadioResetTime) < RADIO_RESET_TIMEOUT;
    }
    
    // --------------------------------------------------
    // private variables
    // --------------------------------------------------
    // data network states
    private static final int COUNTER_SAVE_INTERVAL = 24*60*60*1000;
	/**
	 * Timer data value matched in receiveEvent; the save interval above is one day in
	 * milliseconds.
	 */
	private static final int TIMER_SEND_COUNTERS = 101;
	
	private static final int NETWORK_ACTIVITY_TIMEOUT = 3; // 3 seconds
    private static final int RADIO_RESET_TIMEOUT = 60; // 60 seconds

    /**
     * One of the state values 0 to 10; it also indexes STATE_NAMES.
     */
    int mState;
    int mSignalStrength;
    /**
     * Raw values from the phone interface, refreshed by updateRoamStatus.
     */
    int mRegistrationStatus;
    int mDataStatus;
    boolean mPhoneActive;
    /**
     * Set when a connect request arrives before an address; cleared by updateIPAddr.
     */
    boolean mPendingConnect;
    boolean mHasIPAddr;
    int mIPAddr;
    /**
     * Seconds since the epoch, reset when an address is reported or a call ends with an address
     * held.
     */
    long mConnectTime;

    /**
     * Added to the since-boot byte count to give each usage figure.
     */
    private int mCurrentDataOffset;
    private int mTotalDataOffset;
    private int mMonthDataOffset;
    private int mMonthDataMonth;
    private boolean mResetSinceBoot;
    private SettingsDB mDataSettingsDB;

    /**
     * Values from Hardware.getAbsoluteTime, compared with the two timeouts above.
     */
    private int mLastNetworkActivityTime;
    private int mLastRadioResetTime;
    
    // --------------------------------------------------
    // util functions
    // --------------------------------------------------

    private static final native int getValue(int packetInfoType);
    
    /**
     * Under the simulator every counter reads 0 and the native method is not called.
     */
    private static final int _getValue(int packetInfoType){
        if (!Config.hasOption("simulator")){
            return getValue(packetInfoType);
        }
        else {
            return 0;
        }
    }

    void _debug(String msg) {
        NETDEBUG.p("NetStat: "+msg);
    }

    
    /**
     * Needs SysApp.sSysApp and the phone interface to exist before the first initialize or
     * getInstance, since both are used here.
     */
    private NetworkStatus() {
        mDataStatus =  Hardware.getPhoneInterface().getDataStatus();
        setDataCounterSettingsDB(SysApp.sSysApp.getSystemInfoSetting());
        Application.registerForEvent(this, EventType.EVENT_TIME_CHANGED);
        // Its events carry TIMER_SEND_COUNTERS, which receiveEvent turns into saveDataCounters.
        Timer saveDataTimer = new Timer(COUNTER_SAVE_INTERVAL, true, this, TIMER_SEND_COUNTERS, null);
		saveDataTimer.start();
    }

}
