/*
 * Carries a numeric phone error code, given directly or mapped from an AT driver error.
 */
package danger.system.phone;

final public class PhoneException extends Exception {

	public static final int SIM_PUK_REQUIRED = 1;
	public static final int SIM_LOCKED_OUT = 2;
	public static final int SIM_ERROR = 3;
	
	// GSM Call
	
	public static final int NO_RADIO = 7;
	public static final int CHANNEL_CLOSED = 8;
	public static final int ERROR_GENERIC = 9;
	
	public static final int INCORRECT_PASSWORD = 10;

	public final int mCode;
	
	public PhoneException(int code) {
		mCode = code;
	}
	
	/**
	 * The type checks run before the base-code checks, so a SIMIOError, built with base code 3, is
	 * classed only by its sw1. A security sw1 or the exact incorrect-password reply gives
	 * INCORRECT_PASSWORD. Any other error of those two types is generic. Otherwise base code 0
	 * gives CHANNEL_CLOSED, 1 gives NO_RADIO, and any other code is generic.
	 */
	public PhoneException (ATDriverError er) {
		if (er instanceof SIMIOError) {
		    SIMIOError t = (SIMIOError) er;
		    if (t.sw1 == SIMIOError.SW1_SECURITY) 
			mCode = INCORRECT_PASSWORD;
		    else
			mCode = ERROR_GENERIC;
		} else if (er instanceof ModemErrorResult) {
			String response = ((ModemErrorResult)er).response;
			if (response.equals("+CME ERROR: incorrect password")) {
				mCode = INCORRECT_PASSWORD;
			} else {
				mCode = ERROR_GENERIC;
			}
		} else if (er.mCode == 0) {
			// the AT channel was closed
			mCode = CHANNEL_CLOSED;
		} else if (er.mCode == 1) {
			// there is no radio
			mCode = NO_RADIO;
		} else {
			mCode = ERROR_GENERIC;
		}
	}
}
