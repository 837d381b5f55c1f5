/*
 * Gives Java access to native radio controls through one shared instance returned by
 * getRadioInterface. Each public method calls its native counterpart only when not running in the
 * simulator, where the calls do nothing.
 */
package danger.system;

public class RadioInterface {

    public static RadioInterface getRadioInterface() {
        return sRadioInterface;
    }

    public void resetAPN(String apn_string) {
        if (!Config.SIMULATOR())
            _reset_apn(apn_string);
    }

    public void setDataEnable(boolean enabled) {
        if (!Config.SIMULATOR())
            _set_data_enable(enabled);
    }

    /**
     * In the simulator this returns false, so sleep is never judged safe there.
     */
    public boolean safeToEnterSleep() {
        if (!Config.SIMULATOR())
            return _safe_to_enter_sleep();
        else
            return false;
    }

    public void selectOperatorAutomatic() {
        if (!Config.SIMULATOR())
            _select_operator_automatic();
    }

    private native void _reset_apn(String apn_string);
    private native void _set_data_enable(boolean enabled);
    private native boolean _safe_to_enter_sleep();
    private native void _select_operator_automatic();

    private static RadioInterface sRadioInterface = new RadioInterface();
}
