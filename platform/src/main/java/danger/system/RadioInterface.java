/*
 * Exposes a single shared RadioInterface over three native radio calls. Each public method skips
 * its native call when Config.SIMULATOR() is true, and safeToEnterSleep then returns false.
 */
package danger.system;

public class RadioInterface {

    public static RadioInterface getRadioInterface() {
	return sRadioInterface;
    }

    public void resetAPN(String apn) {
        if (!Config.SIMULATOR()) {
            _reset_apn(apn);
        }
    }

    public void setDataEnable(boolean on) {
        if (!Config.SIMULATOR()) {
            _set_data_enable(on);
        }
    }

    public boolean safeToEnterSleep() {
        if (!Config.SIMULATOR()) {
            return _safe_to_enter_sleep();
        }

        return false;   // XXX - Is false the right value to return in the simulator???
    }

    // Native interfaces

    private final native void _reset_apn(String apn);
    private final native void _set_data_enable(boolean on);
    private final native boolean _safe_to_enter_sleep();

    /**
     * Created when the class loads; getRadioInterface always returns this same instance.
     */
    private static RadioInterface sRadioInterface = new RadioInterface();
}
