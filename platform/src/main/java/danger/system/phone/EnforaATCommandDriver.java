/*
 * Drives an Enfora radio modem by building AT command strings and handing them to the shared
 * driver mDriver. A call either blocks until the modem answers, returns the reply line picked out
 * by its prefix, or is queued asynchronously with an Event to signal completion. The radio's
 * version is read once with +CGMR, parsed into a ComponentVersion and cached on the instance. That
 * version then decides which features are reported, which IMEISV value is written from the config
 * file, and which audio tables and resource strings are used. Commands that need a longer reply
 * wait arm it while holding the driver's monitor, and IMEISV reads and writes are wrapped in a
 * counted enable/disable of restricted access.
 */
package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.internal.RadioParamResources;
import danger.system.Config;
import danger.system.Sysctl;
import danger.util.DEBUG;

import java.util.List;
import java.util.StringTokenizer;

final class EnforaATCommandDriver extends ATCommandDriver implements EnforaAudioGainValues
{

    /**
     * getRadioComponentVersion packs the hardware number into the upper 16 bits of mPubMajor and
     * the software major revision into the lower 16, and these masks take them apart again; for
     * example 0x00060077 gives hardware 0x00060000 and revision 0x77 (119).
     */
    private static final int RADIO_VERSION_MAJOR_HWMASK    = 0xffff0000;
    private static final int RADIO_VERSION_MAJOR_REV_MASK = 0x0000ffff;

    /**
     * These are compared against mPubMajor masked with RADIO_VERSION_MAJOR_HWMASK: Aspen, Keystone
     * and Whistler select an IMEISV config option in checkConfigIMEISV, and Keystone and Zante
     * decide RADIO_FEATURE_NEW_KEYSTONE_ESUP.
     */
    private static final int RADIO_ENFORA_HW_ASPEN = 0x00050000;
    private static final int RADIO_ENFORA_HW_KEYSTONE = 0x00060000;
    private static final int RADIO_ENFORA_HW_WHISTLER = 0x00070000;
    private static final int RADIO_ENFORA_HW_VAIL = 0x00080000;
    private static final int RADIO_ENFORA_HW_ZANTE = 0x00090000;

    public void enableVerboseCMEErrorReporting() throws ATDriverError
    {
        // +CMEE=2 asks the modem for error replies as text rather than numbers, which the string
        // matching in querySIMStatus and cmeErrorToGprsCause depends on.
        mDriver.sendATCommand("+CMEE=2", false);
    }

    public void basicModemInitialization() throws ATDriverError
    {
        // Turn off local echo, turn off quiet mode so result codes are
        // included in responses, use verbose result codes and turn off
        // auto-answer (S0=0).

        mDriver.sendATCommand("E0Q0V1S0=0", false);

        // Turn on PDU SMS format
        mDriver.sendATCommand("+CMGF=0", false);

        // Turn on unsolicited modem status reporting.

        mDriver.sendATCommand( "%CSTAT=1", false );
    }

    public void setVerboseCREGReporting(boolean enable) throws ATDriverError {
         // Mode 2 of +CREG adds location information to the unsolicited registration reports,
         // while mode 1 reports only the registration status.
         mDriver.sendATCommand( enable ? "+CREG=2" : "+CREG=1", false);
    }


    public void enableUnsolicitedCGREGReporting() throws ATDriverError {
	mDriver.sendATCommand("%CGREG=2", false);
    }


    // Sets the ringer sound level to zero
    public void disableRinger() throws ATDriverError {
        mDriver.sendATCommand("+CRSL=0", false);
    }

    public void selectHexCharacterSet() throws ATDriverError {
        // Selects the HEX character set with +CSCS, so the modem exchanges string parameters as
        // hex digits.
        mDriver.sendATCommand("+CSCS=\"HEX\"", false);

    }

    public void enableUnsolicitedTimeZoneValue() throws ATDriverError {
        mDriver.sendATCommand( "%CTZV=1", false);
    }

    public void enableUnsolicitedLUPRejectReporting() throws ATDriverError {

        mDriver.sendATCommand("$LUPREJ=1", false);
    }

    void checkConfigIMEISV(String curIMEISV) throws ATDriverError {

        // A failure to query the radio version propagates out of this method as ATDriverError; a
        // null result means the +CGMR reply could not be parsed, and then nothing is written.
        ComponentVersion cv = getRadioComponentVersion();

        if (cv == null) {
            DEBUG.p("ERROR: radio version not available when checking SV");
            return;
        }

        // use the SV value specified in the config file for the radio hardware
        String fallback = null;
        // For example, mPubMajor 0x00060013 masks to 0x00060000, which matches
        // RADIO_ENFORA_HW_KEYSTONE and selects the imeisv_keystone option.
        int hwRev = cv.mPubMajor & RADIO_VERSION_MAJOR_HWMASK;
        if (hwRev == RADIO_ENFORA_HW_ASPEN) {
            if (Config.optionIsSet("imeisv_aspen_035")) {
                // The config value is an integer, and configIntToSV turns it into the
                // two-character form the radio expects, such as 5 into "05".
                fallback = configIntToSV(Config.getOptionValue("imeisv_aspen_035"));
            } else {
                DEBUG.p("WARN: Config .info does not have IMEISV specified");
                fallback = "01";
            }
        } else if (hwRev == RADIO_ENFORA_HW_KEYSTONE) {
            if (Config.optionIsSet("imeisv_keystone")) {
                fallback = configIntToSV(Config.getOptionValue("imeisv_keystone"));
            } else {
                DEBUG.p("WARN: Config .info does not have IMEISV specified");
                fallback = "01";
            }
        } else if (hwRev == RADIO_ENFORA_HW_WHISTLER) {
            if (Config.optionIsSet("imeisv_whistler")) {
                fallback = configIntToSV(Config.getOptionValue("imeisv_whistler"));
            } else {
                DEBUG.p("WARN: Config .info does not have IMEISV specified");
                fallback = "01";
            }
        } else {
            // Vail, Zante and any other hardware leave fallback null, so the radio's current
            // IMEISV is left untouched.
            DEBUG.p("WARN: Unknown radio version; using default IMEISV");
        }

        if (fallback != null) {
        // The value is written only when it differs from curIMEISV; a null curIMEISV always forces
        // a write of the fallback.
        if (curIMEISV != null && curIMEISV.equals(fallback)) {
            DEBUG.p("IMEISV is configured as expected");
        } else {
            try {
                // Failures here are logged or swallowed rather than thrown, so a failed IMEISV
                // write does not stop the caller.
                setIMEISV(fallback);
            } catch (ModemErrorResult er) {
                DEBUG.p("FAILED setting IMEISV!");
            } catch (ATDriverError er_) {
                // other driver errors are ignored
            }
        }
        }

    }

    void initAudioSettings() throws ATDriverError
    {
        // Initialize the AudioGains
        mDriver.sendATCommand( ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_MICROPHONE_UFIR));
    }

     public void disconnectActiveCall() throws ATDriverError {
         mDriver.sendATCommand( "H", false);
    }

    public void selectOperatorAutomatic() throws ATDriverError
    {
        synchronized(mDriver)
        {
            // The long timeout is armed and the command sent while holding the driver's monitor,
            // so no other thread synchronizing on mDriver can send a command in between and use up
            // the longer timeout.
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommand("+COPS=0");
        }
    }

    public void selectOperatorManual(String networkCode) throws ATDriverError
    {
        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            // Mode 1 with format 2 of +COPS selects the operator manually by its numeric code,
            // which is inserted between quotes exactly as given.
            mDriver.sendATCommand("+COPS=1,2,\"" + networkCode + '"');
        }
    }

    public void selectOperatorManualAsync( String networkCode, Event done ) {
        // The asynchronous form does not arm the long timeout, unlike the blocking
        // selectOperatorManual.
        mDriver.sendATCommandAsync("+COPS=1,2,\"" + networkCode + '"',done);
    }

    public void deregisterFromNetwork() throws ATDriverError
    {
        mDriver.sendATCommand("+COPS=2");
    }

    public String getListOfOperators() throws ATDriverError
    {
        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            // The whole +COPS: line listing the available operators is returned unparsed for the
            // caller to split.
            return mDriver.sendATCommandGetResponse("+COPS=?", "+COPS:");
        }
    }

    int getOperatorSelectionMode() throws ATDriverError
    {
        String cops = mDriver.sendATCommandGetResponse("+COPS?", "+COPS:");
        // The first integer of the +COPS? reply is the selection mode, for example 0 from "+COPS:
        // 0,2,\"..\"".
        List tokens = ATDriver.parseResponseLine("i", cops);
        return ((Integer)tokens.get(0)).intValue();
    }

    String[] getCurrentOperatorInfo() throws ATDriverError
    {
        // Each +COPS=3,n sets the operator name format to short (1), long (0) or numeric (2)
        // before the following query, so one exchange yields the operator in all three forms; the
        // modem is left in numeric format afterwards.
        String cmd = "+COPS=3,1;+COPS?;+COPS=3,0;+COPS?;+COPS=3,2;+COPS?";

        return mDriver.sendATCommandGetMultilineResponse(cmd, "+COPS:");
    }

    public void enterSleepMode() throws ATDriverError {
        // +CFUN=0 sets the modem to minimum functionality.
        mDriver.sendATCommand("+CFUN=0", false);
    }

    /* PIN COMMANDS */

    public void unlockPINAsync(String pinnumber, Event ev) {
        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            // The PIN is sent inside double quotes as given, and the result arrives through ev.
            String cmd = new StringBuffer("+CPIN=\"").append(pinnumber).append('"').toString();
            mDriver.sendATCommandAsync(cmd,ev);
        }
    }

    public void unlockPIN2( String pin2num) throws ATDriverError
    {

    // Queries the fixed dialing lock status first, then sends that same status back as the mode
    // together with PIN2; for example, a reply "+CLCK: 1" leads to +CLCK="FD",1, "pin2", which
    // keeps the lock state unchanged while presenting PIN2.
    String result = mDriver.sendATCommandGetResponse("+CLCK=\"FD\",2","+CLCK:");
    List tokens = ATDriver.parseResponseLine("i", result);

    mDriver.sendATCommand("+CLCK=\"FD\"," + tokens.get(0).toString() + ", " + '\"' + pin2num + '\"');

    }

    public void unlockPUK( String puknumber, String pinnumber) throws ATDriverError
    {

        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            // +CPIN with two parameters presents the PUK followed by the new PIN to set.
            mDriver.sendATCommand("+CPIN=\"" + puknumber + "\",\""
                                      + pinnumber + '\"');
        }

    }

    public void unlockPUKAsync( String puknumber, String pinnumber, Event ev)
    {

        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommandAsync("+CPIN=\"" + puknumber + "\",\""
                                           + pinnumber + '\"',ev);
        }
    }

    public void unlockPUK2( String puk2num, String pin2num) throws ATDriverError
    {

        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommand("+CPIN2=\"" + puk2num + "\",\""
                                      + pin2num + '\"');
        }
    }

    public void unlockPUK2Async( String puk2num, String pin2num, Event ev)
    {
        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommandAsync("+CPIN2=\"" + puk2num + "\",\""
                                           + pin2num + '\"',ev);
        }

    }

    public void changePIN( String oldpin, String newpin ) throws ATDriverError
    {
        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            // +CPWD on facility "SC" changes the SIM PIN from oldpin to newpin; the PIN2 variants
            // below use facility "P2" in the same way.
            mDriver.sendATCommand("+CPWD=\"SC\",\"" + oldpin + "\",\"" +
                          newpin + '\"');
        }

    }

    public void changePINAsync( String oldpin, String newpin, Event ev)
    {
        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommandAsync("+CPWD=\"SC\",\"" + oldpin + "\",\"" +
                          newpin + '\"',ev);
        }
    }

    public void changePIN2( String oldpin, String newpin ) throws ATDriverError
    {
        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommand("+CPWD=\"P2\",\"" + oldpin + "\",\"" +
                          newpin + '\"');
        }

    }

    public void changePIN2Async( String oldpin, String newpin, Event ev)
    {

        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommandAsync("+CPWD=\"P2\",\"" + oldpin + "\",\"" +
                           newpin + '\"',ev);
        }
    }


    public void enableLockAsync( boolean enabledisable, String pinnumber, Event ev) {

        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            // Mode 1 turns the SIM PIN lock on and mode 0 turns it off, and in both cases the PIN
            // is sent for verification.
            mDriver.sendATCommandAsync("+CLCK=\"SC\"," + ( enabledisable ? "1,\"" : "0,\"")
                                           + pinnumber + '\"', ev);
        }

    }

    public void enableFDNLockAsync( boolean enabledisable, String pinnumber, Event ev) {

        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommandAsync("+CLCK=\"FD\"," + ( enabledisable ? "1,\"" : "0,\"")
                                           + pinnumber + '\"', ev);
        }
    }

    public void disableNetPersonalizationAsync( String netpinnumber, Event ev)
    {
        synchronized(mDriver)
        {
            mDriver.setNextCommandLongTimeout();
            // Only mode 0 is ever sent for the "PN" facility, so this can remove network
            // personalization but never set it.
            mDriver.sendATCommandAsync("+CLCK=\"PN\",0,\"" + netpinnumber + '\"', ev);
        }

    }

    public boolean queryLockStatus() throws ATDriverError {
        String result = mDriver.sendATCommandGetResponse("+CLCK=\"SC\",2", "+CLCK:");

        List tokens = ATDriver.parseResponseLine("i", result);

        // Status 1 means the SIM PIN lock is enabled; any other integer returns false.
        int status = ((Integer)tokens.get(0)).intValue();

        return (status == 1) ? true : false;

    }

    /* LCK commands */
    public int querySIMStatus() throws ATDriverError
    {
        String result;
    try
    {
        // Only ModemErrorResult is caught here; any other ATDriverError propagates to the caller.
        result = mDriver.sendATCommandGetResponse("+CPIN?", "+CPIN:");
    }
    catch (danger.system.phone.ModemErrorResult mer)
    {
            // The error replies have their own codes, so the CME error "SIM not inserted" returns
            // 26, while the +CPIN reply "SIM NOT INSERTED" further down returns 20.
            if (mer.response.equals("+CME ERROR: SIM not inserted"))
            {
             return 26;
        }
            else if (mer.response.equals("+CME ERROR: SIM failure"))
            {
             return 20;
        }
            else
            {
             return 0;
        }
    }
    // Each reply must match exactly, including case and spacing, and several replies share a code:
    // NOT INSERTED and INITIALIZING both give 20, and PH-SIM PIN, PH-NET PIN and INVALID SIM all
    // give 25.
    if (result.equals("+CPIN: READY"))
    {
            return 1;
    }
        else if (result.equals("+CPIN: SIM NOT INSERTED"))
    {
            return 20;
    }
        else if (result.equals("+CPIN: SIM INITIALIZING"))
    {
            return 20;
    }
    else if (result.equals("+CPIN: SIM PIN"))
    {
            return 2;
    }
        else if (result.equals("+CPIN: SIM PUK"))
    {
            return 3;
    }
    else if (result.equals("+CPIN: PH-SIM PIN"))
    {
            return 25;
    }
        else if (result.equals("+CPIN: PH-FSIM PIN"))
    {
            return 5;
    }
    else if (result.equals("+CPIN: PH-FSIM PUK"))
    {
            return 6;
    }
        else if (result.equals("+CPIN: SIM PIN2"))
    {
            return 7;
    }
    else if (result.equals("+CPIN: SIM PUK2"))
    {
            return 8;
    }
        else if (result.equals("+CPIN: PH-NET PIN"))
    {
            return 25;
    }
        else if (result.equals("+CPIN: PH-NET PUK"))
    {
            return 10;
    }
        else if (result.equals("+CPIN: PH-NETSUB PIN"))
    {
            return 11;
    }
        else if (result.equals("+CPIN: PH-NETSUB PUK"))
    {
            return 12;
    }
        else if (result.equals("+CPIN: PH-SP PIN"))
    {
            return 13;
    }
        else if (result.equals("+CPIN: PH-SP PUK"))
    {
            return 14;
    }
        else if (result.equals("+CPIN: PH-CORP PIN"))
    {
            return 15;
    }
        else if (result.equals("+CPIN: PH-CORP PUK"))
    {
            return 16;
    }
        else if (result.equals("+CPIN: INVALID SIM"))
    {
            return 25;
    }
    else
    {
        // Any reply not listed, such as one with extra spaces, is logged and reported as 0, the
        // same code used for unlisted CME errors.
        DEBUG.p("Error: unrecognized CPIN response: " + result);

            return 0;
    }
    }

    public void setMicrophoneMute( boolean mute) throws ATDriverError
    {
        // +CMUT=1 mutes the uplink microphone and +CMUT=0 unmutes it.
        mDriver.sendATCommand(mute ? "+CMUT=1" : "+CMUT=0", false);
    }

    public void setSpeakerVolume(int volume, int speaker)
    {
        if (volume == 0)
        {
            // Volume 0 sends all-zero gains and leaves the codec Sysctl gains unchanged; as with
            // every send in this method, it is asynchronous with no completion event.
            mDriver.sendATCommandAsync("$SPKCFG=0,0,0", null);
        }
        else
        {
            int outputPathGain, trimPathGain, sidetoneAttenuation;

            // The tables are indexed from zero, so volume 3 on SPEAKER_HEADSET reads entry 2 of
            // the headset tables; a negative volume or one beyond the table length throws
            // ArrayIndexOutOfBoundsException before anything is sent.
            volume--;

            // RADIO_FEATURE_NEW_KEYSTONE_ESUP selects the M2 tables; otherwise the S1 tables are
            // used.
            boolean isKeystone = doesRadioSupportFeature(Phone.RADIO_FEATURE_NEW_KEYSTONE_ESUP);

            // SPEAKER_INTERNAL and SPEAKER_HEADSET both write the codec's normal gain,
            // SPEAKER_SPEAKERPHONE writes its loudspeaker gain, and SPEAKER_BLUETOOTH leaves the
            // codec alone. Any other number throws before anything is written or sent.
            switch (speaker)
            {
                case Phone.SPEAKER_INTERNAL:
            {
                outputPathGain = (isKeystone ? M2_PRESCALE_HANDSET : S1_PRESCALE_HANDSET)[volume];
                trimPathGain = (isKeystone ? M2_POSTSCALE_HANDSET : S1_POSTSCALE_HANDSET)[volume];
                Sysctl.setLong("drivers.audio_codec.cp_in_normal_gain",
                                       sCodecGainInternal[volume]);
                break;
            }
                case Phone.SPEAKER_HEADSET:
                {
                outputPathGain = (isKeystone ? M2_PRESCALE_HEADSET : S1_PRESCALE_HEADSET)[volume];
                trimPathGain = (isKeystone ? M2_POSTSCALE_HEADSET : S1_POSTSCALE_HEADSET)[volume];
                Sysctl.setLong("drivers.audio_codec.cp_in_normal_gain",
                                       sCodecGainHeadset[volume]);

                break;
            }

                case Phone.SPEAKER_SPEAKERPHONE:
            {
                outputPathGain = (isKeystone ? M2_PRESCALE_SPEAKERPHONE : S1_PRESCALE_SPEAKERPHONE)[volume];
                trimPathGain = (isKeystone ? M2_POSTSCALE_SPEAKERPHONE : S1_POSTSCALE_SPEAKERPHONE)[volume];
                //adjust the codec loudspeaker gain
                Sysctl.setLong("drivers.audio_codec.cp_in_loudspeaker_gain",
                                       sCodecGainSpeakerphone[volume]);

                break;
            }

                case Phone.SPEAKER_BLUETOOTH:
            {
                // For Bluetooth the gains are static
                outputPathGain = 11;
                trimPathGain = 5;
                break;
            }

                default:
                    // An unknown speaker throws before any Sysctl write or modem command, unlike
                    // selectSpeaker, which only logs.
                    throw new IllegalArgumentException();
            }

            // Sidetone attenuation is always sent as 0 here; setSidetoneVolume handles sidetone on
            // its own.
            sidetoneAttenuation = 0;

            // Send the new gains to the radio.

            mDriver.sendATCommandAsync("$SPKCFG="+outputPathGain+','+trimPathGain+','+sidetoneAttenuation, null);
        }
    }

    public String getIMEI() throws ATDriverError
    {
        // +CGSN returns the IMEI, read as a numeric-only reply.
        return mDriver.sendATCommandGetNumericResponse("+CGSN");
    }

    public String getIMSI() throws ATDriverError
    {
        return mDriver.sendATCommandGetNumericResponse("+CIMI");
    }

    public String getIMEISV() throws ATDriverError
    {
        // The monitor on this guards mRestrictedAccessEnableCount and mBandConfig, which setIMEISV
        // and getSupportedRadioBands also touch under the same lock; Java monitors are reentrant,
        // so the nested call to getSupportedRadioBands does not block.
        synchronized(this) //just use "this" object to synch on
        {
            try {
            // Restricted access must be enabled before $CALSV is sent, and the finally block turns
            // it off again even if the query throws.
            enableRestrictedAccess();
            String result = mDriver.sendATCommandGetResponse("$CALSV?", "$CALSV:");

            List tokens = ATDriver.parseResponseLine("s", result);

            String sv = (String)tokens.get(0);

            //if SV comes back as a single char, prepend with 0 so its a valid 2 char ascii value
            if (sv.length() == 1) {
                // A one-character reply such as "5" becomes "05", the same two-character form
                // configIntToSV produces for the config file.
                sv = new StringBuffer("0").append(sv).toString();
            }

            // query the radio bands while restricted access is still enabled
            getSupportedRadioBands();

            return sv;
            } finally {
                // The count is decremented even when the query failed, so enable and disable
                // always pair up and $CALOFF is sent once the count returns to zero.
                disableRestrictedAccess();
            }
        }
    }

    void setIMEISV(String imeisv) throws ATDriverError
    {
        synchronized(this)
        {
            try {
                enableRestrictedAccess();
                // Writes the IMEISV given, for example "07", inside the same restricted-access
                // bracket as getIMEISV.
                mDriver.sendATCommand(new StringBuffer("$CALSV=").append(imeisv).toString());
            } finally {
                disableRestrictedAccess();
            }
        }
    }

    /**
     * Cached band bitmask, where 0 means not yet computed, so a radio reporting none of the tested
     * bits is queried again on every call.
     */
    private int mBandConfig;

    int getSupportedRadioBands() throws ATDriverError {
        synchronized (this) {
            // The cache is read and filled under the monitor on this, so concurrent callers do not
            // both send %BAND?.
            if (mBandConfig == 0) {
                String cmd = "%BAND?";
                String result = mDriver.sendATCommandGetResponse(cmd, "%BAND:");
                List tokens = ATDriver.parseResponseLine("ii", result);
                // The second integer of the %BAND: reply holds the band mode bits, and the first
                // is ignored.
                int mode = ((Integer)tokens.get(1)).intValue();
                mBandConfig = 0;

                // The mode bits are mapped onto this class's own bitmask; for example mode 0x14
                // sets 1 (from 0x10) and 8 (from 0x04), giving 9, and mode 0x02 matches both the
                // 0x0a and 0x02 tests, giving 6.
                if ((mode & 0x10) != 0) {
                    mBandConfig |= 1;
                }
                if ((mode & 0x0a) != 0) {
                    mBandConfig |= 2;
                }
                if ((mode & 0x02) != 0) {
                    mBandConfig |= 4;
                }
                if ((mode & 0x04) != 0) {
                    mBandConfig |= 8;
                }
            }
        }
        // The field is read outside the synchronized block, so it returns whatever value the block
        // just stored or found cached.
        return mBandConfig;
    }

    public String getGSMRegistrationStatus() throws ATDriverError
    {
        return mDriver.sendATCommandGetResponse("+CREG?", "+CREG:");
    }

     public String getGPRSRegistrationStatus() throws ATDriverError
    {
    return mDriver.sendATCommandGetResponse("%CGREG?", "%CGREG:");
    }

    public String getSignalQuality() throws ATDriverError
    {
        return mDriver.sendATCommandGetResponse("+CSQ", "+CSQ:");
    }

    public void enableUnsolicitedSQReporting() throws ATDriverError {
        // The immediate %CSQ: reply is read and discarded, and the call is made only to enable the
        // unsolicited reports.
        mDriver.sendATCommandGetResponse("%CSQ=1","%CSQ:");
    }

    public String sendCRSMCommand(int command, int fileID, int cmdphase, int cmdparam, int cmddata) throws ATDriverError {
    synchronized(mDriver) {
        mDriver.setNextCommandLongTimeout();
        // +CRSM gives restricted SIM access; the five integers are sent comma-separated in the
        // given order, and the raw +CRSM: reply line is returned, including any status and data it
        // carries.
        String result = mDriver.sendATCommandGetResponse("+CRSM=" + command + ","
                               + fileID + ","
                               + cmdphase + ","
                               + cmdparam + ","
                               + cmddata, "+CRSM:");
        return result;
    }
    }

    public String sendCRSMCommand(int command, int fileID, int p1, int p2, byte[] data) throws ATDriverError {
        synchronized(mDriver) {
        mDriver.setNextCommandLongTimeout();
        // In this form the data length is sent before the data, which is passed as a quoted hex
        // string; for example, a 2-byte array sends ",2,\"" followed by four hex digits and a
        // closing quote.
        String result = mDriver.sendATCommandGetResponse("+CRSM=" + command + ","
                     + fileID + ","
                     + p1 + ","
                     + p2 + ","
                     + data.length + ","
                     + '\"' + GSMStrings.byteArrayToHexString(data) + '\"', "+CRSM:");
        return result;
        }
    }

    public void refreshFDNList() throws ATDriverError
    {
    // Asks the modem to refresh its stored "FD" phonebook, the fixed dialing list.
    mDriver.sendATCommand("$CPBU=\"FD\"");
    }

    /**
    * Sends the audio path commands for the given speaker.
    */
    void selectSpeaker( int speaker) throws ATDriverError
    {
        // RADIO_FEATURE_NEW_KEYSTONE_ESUP picks the resource strings for this radio.
        // SPEAKER_BLUETOOTH sends nothing on other radios, and an unknown speaker is only logged,
        // whereas setSpeakerVolume throws.
        boolean isKeystone = doesRadioSupportFeature(Phone.RADIO_FEATURE_NEW_KEYSTONE_ESUP);

        switch( speaker)
        {
            case Phone.SPEAKER_INTERNAL:
            {
                if (isKeystone) {
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_AUDIO_HANDSET), false);
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_HANDSET_DFIR), false);
                }
                else {
                    mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_AUDIO_HANDSET), false);
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_HANDSET_DFIR), false);
                }
                break;
            }

            case Phone.SPEAKER_HEADSET:
            {
                if (isKeystone) {
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_AUDIO_HEADSET), false);
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_HEADSET_DFIR), false);
                }
                else {
                    mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_AUDIO_HEADSET), false);
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_HEADSET_DFIR), false);
                }
                break;
            }

            case Phone.SPEAKER_SPEAKERPHONE:
            {
                if (isKeystone) {
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_AUDIO_SPEAKERPHONE), false);
                }
                else {
                    mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_AUDIO_SPEAKERPHONE), false);
                }
                // Sent for SPEAKER_SPEAKERPHONE on both radio types, after the type-specific string.
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_SPEAKERPHONE_DFIR), false);
                break;
            }

            case Phone.SPEAKER_BLUETOOTH:
            {
                if (isKeystone) {
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_AUDIO_BLUETOOTH), false);
                mDriver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_HEADSET_DFIR), false);
                }
                else {
                    // Unsupported
                    DEBUG.p("ERROR: Bluetooth audio parameters not available for non-Keystone radio!");
                }
                break;
            }


            default:
            {
                // An unknown speaker only logs, and no audio path command is sent.
                DEBUG.p( "XXXXX EnforaATCommandDriver.selectSpeaker() Invalid speaker " + speaker + "  XXXXX");
                break;
            }
        }
    }

     // Reports whether the radio supports the given feature
     boolean doesRadioSupportFeature(int Feature)  {

        //all radios support this feature ... so don't talk with the radio
        if (Feature == Phone.RADIO_FEATURE_SINGLE_CHANNEL) {
            // Checked before any version lookup, so this answer does not depend on the radio being
            // reachable.
            return true;
        }

         ComponentVersion cv = null;

        try {
            cv = getRadioComponentVersion();
        } catch (ATDriverError er_) {
            // treated as an unknown radio version below
        }

         // Without a parsed version, every feature except RADIO_FEATURE_SINGLE_CHANNEL reports
         // false, even the ones that the switch below always reports as true.
         if (cv == null) {
             return false;
         }

         // Both parts come from the packing done in getRadioComponentVersion, hwPart << 16 |
         // swMajor.
         int hwRev = cv.mPubMajor & RADIO_VERSION_MAJOR_HWMASK; //get the HW part
         int swMajRev = cv.mPubMajor & RADIO_VERSION_MAJOR_REV_MASK; //get the SW major revision


         switch (Feature) {

         case Phone.RADIO_FEATURE_MULTIBAND:
         return true;

        case Phone.RADIO_FEATURE_STTONE_COMMAND:
            return true;

        case Phone.RADIO_FEATURE_TINA_AUDIO:
            return false;

        case Phone.RADIO_FEATURE_ENFORA_STYLE_VOLUME:
            return true;

        case Phone.RADIO_FEATURE_AUTO_MULTIBAND:
            return true;

        case Phone.RADIO_FEATURE_POLL_IN_KEYGUARD:
            return true;

        case Phone.RADIO_FEATURE_CARRIAGE_RETURN_CANCELS:
            return true;

        case Phone.RADIO_FEATURE_USSD_SYNCHRONOUS:
            return true;

        case Phone.RADIO_FEATURE_CHARACTER_SET_HEX:
            return true;

        case Phone.RADIO_FEATURE_NEW_KEYSTONE_ESUP:
            // Only the last two decimal digits of the software major revision count: 119 gives 19
            // and qualifies on Keystone, 218 gives 18 and does not, and any Zante revision
            // qualifies.
            return (hwRev == RADIO_ENFORA_HW_KEYSTONE && (swMajRev % 100 >= 19)) ||
                    hwRev == RADIO_ENFORA_HW_ZANTE;

        default:
            DEBUG.p( "XXXXX EnforaATCommandDriver.doesRadioSupportFeature() Invalid feature " + Feature + "  XXXXX");
            return false;
        }
     }

    String getLUPRejectCause() throws ATDriverError {
        return mDriver.sendATCommandGetResponse("$LUPREJ","$LUPREJ");

    }


    // Checks whether the SIM is ready for SMS storage access via +CPMS.

    boolean isSIMReadyForIO() {


        String result;
        try {
            result = mDriver.sendATCommandGetResponse("+CPMS?", "+CPMS:");
        } catch (ModemErrorResult er) {
            return false;
        } catch (ATDriverError er) {
            return false;
        }

        // A reply such as "+CPMS: \"SM\",0,50" parses into three tokens, and the third, 50, is
        // non-zero, so the SIM is reported ready; any other token count or a third value of 0
        // gives false.
        List tokens = ATDriver.parseResponseLine("sii", result);

        // Looking for something like:
        // +CPMS: "SM",0,50
        // The third value must be non-zero

        if (tokens.size() == 3) {
            int freeSpace = ((Integer)tokens.get(2)).intValue();
            if(freeSpace != 0)
            {
                return true;
            }
        }

        return false;
    }

    void setSidetoneVolume(int speaker) throws ATDriverError {
          // The speaker number indexes sSidetoneValues directly, so a value outside that array
          // throws ArrayIndexOutOfBoundsException before anything is sent.
          mDriver.sendATCommand("$VST=" + sSidetoneValues[speaker], false);
    }

    /**
     * Nesting depth of enableRestrictedAccess calls; only the change from 0 to 1 sends the enable
     * command and only the change back to 0 sends $CALOFF.
     */
    private int mRestrictedAccessEnableCount;

    private void enableRestrictedAccess() throws ATDriverError {
        ++mRestrictedAccessEnableCount;
        // Sent through sendATCommandAllowIllegal, unlike every other command in this class.
        if (mRestrictedAccessEnableCount == 1) {
            mDriver.sendATCommandAllowIllegal("$CALONOPENG",false);
        }
    }

    private void disableRestrictedAccess() throws ATDriverError {
            --mRestrictedAccessEnableCount;
        // If this method is called more often than enableRestrictedAccess, the count goes negative
        // and $CALOFF is not sent again until the count returns to 0.
        if (mRestrictedAccessEnableCount == 0) {
            mDriver.sendATCommand("$CALOFF");
        }
    }

    //translate the int value of IMEISV in the .info file into the pairs expected by the radio
    private static final String configIntToSV(int val) {
        // 7 becomes "07" and 42 stays "42"; a negative value or a value above 99, such as 150, is
        // logged and replaced by "01".
        if (val >= 0 && val <= 9) {
            return new StringBuffer("0").append(String.valueOf(val)).toString();
        } else if (val <= 99 && val >= 10) {
            return String.valueOf(val);
        } else {
            DEBUG.p(new StringBuffer("ERROR: IMEISV in .info file invalid...must be 0-99 was ").append(val).toString());
            return "01";
        }
    }

    /** Map an Enfora +CME error string to its GPRS cause code equivalent
      *  (3GPP TS 24.008 GPRS SM causes), or -1 if it is not recognized.
      */
     int cmeErrorToGprsCause(String cmeErrorString) {
         // Stays -1 when no branch matches, which is the value returned for an unrecognized error
         // string.
         int ret = -1;

         if (cmeErrorString.equalsIgnoreCase("+CME ERROR: LLC or SNDCP error")) {
             ret = 25;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: insufficient resources")) {
             ret = 26;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: Unknown or missing access point name")) {
             ret = 27;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: unknown PDP address or PDP type")) {
             ret = 28;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: User authentication failed") ||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: PDP authentication failure")) {
             ret = 29;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: activation reject by GGSN")) {
             ret = 30;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: activation rejected, unspecified")) {
             ret = 31;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: service option not supported") ||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: feature not supported")) {
             ret = 32;
         } else if (cmeErrorString.equals("+CME ERROR: requested service option not subscribed")) {
             ret = 33;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: NSAPI already used")) {
             ret = 35;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: regular PDP context deactivation")) {
             ret = 36;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: QoS not accepted")) {
             ret = 37;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: GPRS services not allowed") ||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: service option temporarily out of order") ||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: Network Failure") ||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: PLMN not allowed") ||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: Location area not allowed") ||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: Roaming not allowed in this location area")) {
             ret = 38;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: reactivation requested")) {
             ret = 39;
         } else if (cmeErrorString.equalsIgnoreCase("+CME ERROR: Illegal MS")||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: Illegal ME")||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: service option not supported")||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: unspecified GPRS error") ||
                    cmeErrorString.equalsIgnoreCase("+CME ERROR: invalid mobile class")) {
             // For example "+CME ERROR: Illegal ME" returns 95; "service option not supported" is
             // already caught by the branch for 32 above, so that string returns 32, not 95.
             ret = 95;
         }

         return ret;
     }

    public String getSerialIFBaudRate() throws ATDriverError {
        String result = mDriver.sendATCommandGetResponse("+IPR?", "+IPR:");
        // The +IPR: value is returned as a string, not parsed into a number.
        return (String)ATDriver.parseResponseLine("s", result).get(0);
    }

    /**
     * Both fields are filled on first success and never cleared, so the radio is queried only
     * until a version has been read and parsed.
     */
    private ComponentVersion mComponentVersion;
    private String mRadioVersion;
    /**
     * Returns null until getRadioVersion has succeeded, and never sends a command itself.
     */
    String getSavedRadioVersion() {
    return mRadioVersion;
    }

    String getRadioVersion() throws ATDriverError {
        if (mRadioVersion == null) {
            // Reads the reply line that starts with "(" and stores it with the prefix "Enfora ",
            // for example "Enfora (6.119.3)".
            String result = mDriver.sendATCommandGetResponse("+CGMR", "(");

            mRadioVersion = new StringBuffer("Enfora ").append(result).toString();
        }
        return mRadioVersion;
    }

    ComponentVersion getRadioComponentVersion() throws ATDriverError {
        // A parse failure returns null without caching anything, so each later call parses the
        // cached radio version string again.
        if (mComponentVersion == null) {
            String swVersion = getRadioVersion();
            if (swVersion == null) {
                return null;
            }

            // the version numbers are enclosed in parentheses, e.g. "(hw.major.minor)"
            String revNumString;
            try {
            // Takes the text between the first "(" and the last ")", for example "6.119.3"; a
            // missing ")" makes the end index -1, which throws, and the string is then treated as
            // unparseable.
            revNumString = swVersion.substring(swVersion.indexOf('(') + 1, swVersion.lastIndexOf(')'));
            } catch (StringIndexOutOfBoundsException ouch) {
                revNumString = null;
            }

            int hwPart = -1, swMajor = -1, swMinor = -1;
            if (revNumString != null) {

                    StringTokenizer st = new StringTokenizer(revNumString, ".");
                    try {
                        // All three dot-separated parts must be present and numeric; a missing
                        // token or a non-number resets all three parts to -1.
                        hwPart = Integer.parseInt(st.nextToken());
                        swMajor = Integer.parseInt(st.nextToken());
                        swMinor = Integer.parseInt(st.nextToken());

                    } catch (Exception e) {
                        //just ignore and fail
            swMinor = swMajor = hwPart = -1;
                    }
            }

            // Only hwPart is tested, because the exception handler resets all three parts
            // together.
            if (hwPart == -1) {
                return null;
            }

            ComponentVersion cv = new ComponentVersion("radio");
            cv.mOrigin = "";
            cv.mPubFlags = 0;
            cv.mPubPartner = 0;
            // For "6.119.3" this gives mPubMajor 6 << 16 | 119 = 0x00060077 and mPubMinor 3; a
            // swMajor of 65536 or more would spill into the hardware bits.
            cv.mPubMajor = hwPart << 16 | swMajor;
            cv.mPubMinor = swMinor;

            mComponentVersion = cv;
        }
        return mComponentVersion;
    }

    EnforaATCommandDriver(ATDriver driver)
    {
        // All commands go through the ATDriver given here, which is passed to ATCommandDriver; no
        // radio command is sent during construction.
        super(driver);
    }

}
