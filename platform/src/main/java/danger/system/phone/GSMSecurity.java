/*
 * Static front end to the phone interface from Hardware for SIM security: reading the SIM status,
 * judging whether it permits GSM registration, and entering, changing or enabling PINs, PUKs and
 * the network personalization code. Each operation forwards to the matching phone-interface call.
 * PUK entry and PIN changes come both as a blocking form declared to throw PhoneException and as a
 * form that hands an Event to the phone interface with the request; unlock, unlockPIN2, enableLock
 * and disableNetPersonalization exist only in the Event form. getSIMStatus is the only method here
 * that catches failures.
 */
package danger.system.phone;

import danger.app.Event;
import danger.system.Hardware;

public final class GSMSecurity
{
    // sim status

    public static interface Status
    {
        public final static int UNKNOWN = 0;
        public final static int UNLOCKED = 1;
        public final static int PIN_REQUIRED = 2;
        public final static int PUK_REQUIRED = 3;
        public final static int PH_SIM_PIN_REQUIRED = 4;
        public final static int PH_FSIM_PIN_REQUIRED = 5;
        public final static int PH_FSIM_PUK_REQUIRED = 6;
        public final static int PIN2_REQUIRED = 7;
        public final static int PUK2_REQUIRED = 8;
        public final static int PH_NET_PIN_REQUIRED = 9;
        public final static int PH_NET_PUK_REQUIRED = 10;
        public final static int PH_NETSUB_PIN_REQUIRED = 11;
        public final static int PH_NETSUB_PUK_REQUIRED = 12;
        public final static int PH_SP_PIN_REQUIRED = 13;
        public final static int PH_SP_PUK_REQUIRED = 14;
        public final static int PH_CORP_PIN_REQUIRED = 15;
        public final static int PH_CORP_PUK_REQUIRED = 16;
        public final static int LOCKED_OUT = 17;
        public final static int SIM_NOT_READY = 20;
        public final static int INVALID_SIM = 21;
        public final static int NONE_GPRSENABLED_SIM = 23;
        public final static int NONEHIPTOP_ENABLED_SIM = 24;
        public final static int NETWORK_PERSONALIZATION = 25;
        public final static int SIM_MISSING = 26;
    }

    /**
     * Shortest entry for which GSMSecurityAlert enables its OK button.
     */
    public static final int PIN_MIN_DIGIT = 4;

    // ----------------------------------------------------------------
    /**
     * get the SIM status
     * <p>
     * valid values are the Status i_vars
     * <p>
     *
     * @throws no exceptions
     */
    public static final int getSIMStatus()
    {
        int simStatus;

        // Any Throwable raised while asking becomes UNKNOWN, so callers never see an exception
        // from this method.
        try
        {
            simStatus = Hardware.getPhoneInterface().getSIMStatus();
            debugSIM("status = " + simStatus);
        }
        catch (Throwable t)
        {
            return Status.UNKNOWN;

        }

        return simStatus;
    }

    /**
     * False for the ten listed states, which include UNKNOWN and so any failed status query; true
     * for every other value, e.g. UNLOCKED, PIN2_REQUIRED or an unnamed code such as 18.
     */
    public static final boolean isSIMStatusSufficientForGSMRegistration()
    {
        boolean result = false;

        int status = getSIMStatus();

        if (status == Status.PIN_REQUIRED ||
             status == Status.PUK_REQUIRED ||
             status == Status.PH_NET_PIN_REQUIRED ||
             status == Status.PH_NET_PUK_REQUIRED ||
             status == Status.LOCKED_OUT ||
             status == Status.SIM_NOT_READY ||
             status == Status.INVALID_SIM ||
             status == Status.NETWORK_PERSONALIZATION ||
             status == Status.SIM_MISSING ||
             status == Status.UNKNOWN)
        {
            result = true;
        }

        return !result;
    }

    public static final boolean isPINEnabled()
    {
        // Unlike getSIMStatus, failures here reach the caller.
        return Hardware.getPhoneInterface().isPINEnabled();
    }

    public static final void unlockPIN2(String pin2, Event doneEvent)
    {
        debugSIM("Unlock: pin2 = " + pin2);
        Hardware.getPhoneInterface().unlockPIN2(pin2, doneEvent);
    }

    public static final void unlock(String pin, Event doneEvent)
    {
        debugSIM("Unlock: pin = " + pin);
        Hardware.getPhoneInterface().unlock(pin, doneEvent);
    }

    /**
     * Blocking form: failures arrive as PhoneException, while the Event overload declares no
     * checked exception.
     */
    public static final void unlockPUK(String puk, String newPin) throws PhoneException
    {
        debugSIM("UnlockPUK: puk = " +puk + ", new pin = " + newPin);
        Hardware.getPhoneInterface().unlockPUK(puk, newPin);
    }

    public static final void unlockPUK2(String puk, String newPin) throws PhoneException
    {
        debugSIM("UnlockPUK2: puk = " +puk + ", new pin = " + newPin);
        Hardware.getPhoneInterface().unlockPUK2(puk, newPin);
    }

    public static final void unlockPUK2(String puk, String newPin, Event doneEvent)
    {
        debugSIM("UnlockPUK2: puk = " +puk + ", new pin = " + newPin);
        Hardware.getPhoneInterface().unlockPUK2(puk, newPin, doneEvent);
    }

    public static final void unlockPUK(String puk, String newPin, Event doneEvent)
    {
        debugSIM("UnlockPUK: puk = " +puk + ", new pin = " + newPin);
        Hardware.getPhoneInterface().unlockPUK(puk, newPin, doneEvent);
    }

    public static final void changePIN(String oldPin, String newPin)
            throws PhoneException
    {
        debugSIM("ChangePIN: old pin = " + oldPin + ", new pin = " + newPin);
        Hardware.getPhoneInterface().changePIN(oldPin, newPin);
    }

    public static final void changePIN(String oldPin, String newPin, Event doneEvent)
    {
        debugSIM("ChangePIN: old pin = " + oldPin + ", new pin = " + newPin);
        Hardware.getPhoneInterface().changePIN(oldPin, newPin, doneEvent);
    }

    public static final void changePIN2(String oldPin, String newPin)
            throws PhoneException
    {
        debugSIM("ChangePIN2: old pin = " + oldPin + ", new pin = " + newPin);
        Hardware.getPhoneInterface().changePIN2(oldPin, newPin);
    }

    public static final void changePIN2(String oldPin, String newPin, Event doneEvent)
    {
        debugSIM("ChangePIN2: old pin = " + oldPin + ", new pin = " + newPin);
        Hardware.getPhoneInterface().changePIN2(oldPin, newPin, doneEvent);
    }

    public static final void enableLock(boolean flag, String pin, Event doneEvent)
    {
        debugSIM("EnableLock: flag = " + (flag ? 1 : 0) + ", pin = " + pin);
        Hardware.getPhoneInterface().enableLock(flag, pin, doneEvent);
    }

    /**
     * The only request here that is not passed through debugSIM.
     */
    public static final void disableNetPersonalization(String netPin, Event doneEvent)
    {
        Hardware.getPhoneInterface().disableNetPersonalization(netPin, doneEvent);
    }

    /**
     * Prints only when DEBUG_SIM is true; it is false, so the PINs and PUKs passed by the callers
     * above are never printed.
     */
    private static final void debugSIM(String msg)
    {
        if (DEBUG_SIM)
            System.out.println(msg);
    }

    /**
     * The default branch covers any code without a Status constant.
     */
    public static final String simStatusToString(int status)
    {
        switch (status)
        {
        case Status.UNKNOWN:
            return "UNKNOWN";
        case Status.UNLOCKED:
            return "UNLOCKED";
        case Status.PIN_REQUIRED:
            return "PIN_REQUIRED";
        case Status.PUK_REQUIRED:
            return "PUK_REQUIRED";
        case Status.PH_SIM_PIN_REQUIRED:
            return "PH_SIM_PIN_REQUIRED";
        case Status.PH_FSIM_PIN_REQUIRED:
            return "PH_FSIM_PIN_REQUIRED";
        case Status.PH_FSIM_PUK_REQUIRED:
            return "PH_FSIM_PUK_REQUIRED";
        case Status.PIN2_REQUIRED:
            return "PIN2_REQUIRED";
        case Status.PUK2_REQUIRED:
            return "PUK2_REQUIRED";
        case Status.PH_NET_PIN_REQUIRED:
            return "PH_NET_PIN_REQUIRED";
        case Status.PH_NET_PUK_REQUIRED:
            return "PH_NET_PUK_REQUIRED";
        case Status.PH_NETSUB_PIN_REQUIRED:
            return "PH_NETSUB_PIN_REQUIRED";
        case Status.PH_NETSUB_PUK_REQUIRED:
            return "PH_NETSUB_PUK_REQUIRED";
        case Status.PH_SP_PIN_REQUIRED:
            return "PH_SP_PIN_REQUIRED";
        case Status.PH_SP_PUK_REQUIRED:
            return "PH_SP_PUK_REQUIRED";
        case Status.PH_CORP_PIN_REQUIRED:
            return "PH_CORP_PIN_REQUIRED";
        case Status.PH_CORP_PUK_REQUIRED:
            return "PH_CORP_PUK_REQUIRED";
        case Status.LOCKED_OUT:
            return "LOCKED_OUT";
        case Status.SIM_NOT_READY:
            return "SIM_NOT_READY";
        case Status.INVALID_SIM:
            return "INVALID_SIM";
        case Status.NONE_GPRSENABLED_SIM:
            return "NONE_GPRSENABLED_SIM";
        case Status.NONEHIPTOP_ENABLED_SIM:
            return "NONEHIPTOP_ENABLED_SIM";
        case Status.NETWORK_PERSONALIZATION:
            return "NETWORK_PERSONALIZATION";
        case Status.SIM_MISSING:
            return "SIM_MISSING";
        default:
            return "<unknown SIM status>";
        }
    }

    /**
     * Constant switch read by debugSIM.
     */
    private static final boolean DEBUG_SIM = false;
}
