/*
 * Tracks one passcode entry, digit by digit, along with a count of failed verifications, and uses
 * static helpers that store and check the device passcode through Settings. Callers append digits
 * with keyEntry until it reports a full code, then call verifyCode, which checks the entry against
 * the stored passcode and master code through unlockDevice and counts each failure. computeDelay
 * turns that failure count into a delay, and reset clears both the entered digits and the count.
 */
package danger.system;

import danger.ui.NotificationManager;
import danger.util.StringUtils;

public class Security {

	public static final int PASSCODE_RETRY_COUNT_ALLOWED = 3;
	public static final int PASSCODE_LENGTH = 3;

	static final String DEVICE_CODE_KEY = "PASSCODE"; 
	static final boolean _DEBUG = false;
	
	/**
	 * Digits typed so far; keyEntry refuses to add once the length equals PASSCODE_LENGTH.
	 */
	String mLastPassCodeEntered = "";
	/**
	 * Failed verifyCode calls; only clearPasscodeAttempts or reset set it back to 0.
	 */
	int mPasscodeAttempts;
	
	public void reset() {
		this.clearPasscode();
		this.clearPasscodeAttempts();
	}

	public boolean isEmpty() {
		return mLastPassCodeEntered.length() == 0;
	}

	/**
	 * Returns true only on the call whose digit brings the length to 3; a call made when the code
	 * is already full adds nothing and returns false.
	 */
	public boolean keyEntry(int digit) {
		int currCodeLen = mLastPassCodeEntered.length();
		if (currCodeLen == PASSCODE_LENGTH) {
			return false;
		}
		
		mLastPassCodeEntered = mLastPassCodeEntered + digit;
		
		currCodeLen++;
		if (currCodeLen == PASSCODE_LENGTH) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * On an empty entry nothing is removed and the notify sound plays instead.
	 */
	public void removeLastChar() {
		int length = mLastPassCodeEntered.length();
		if (length > 0) {
			mLastPassCodeEntered = mLastPassCodeEntered.substring(0, length - 1);
		} else {
			NotificationManager.playNotifySound();
		} 
		
	}

	/**
	 * A success leaves the failure count as it was; callers clear it themselves.
	 */
	public boolean verifyCode() {
		boolean result = false;
		if (Security.unlockDevice(mLastPassCodeEntered)) {
			result = true;
		} else {
			mPasscodeAttempts++;
		}
		return result;
	}

	public String getLastPassCodeEntered() {
		if (mLastPassCodeEntered == null) {
			return "";
		}
		return mLastPassCodeEntered;
	}
	
	public void clearPasscode() {
		mLastPassCodeEntered = "";
	}
	
	public int getPasscodeAttempts() {
		return mPasscodeAttempts;
	}

	public void clearPasscodeAttempts() {
		mPasscodeAttempts = 0;
	}

	/**
	 * Up to 3 failures give 0; 4 gives 10; 5 to 9 give 30; 10 to 14 give 60; 15 or more give 30
	 * per failure, e.g. 20 failures give 600.
	 */
	public int computeDelay() {
		if (mPasscodeAttempts <= PASSCODE_RETRY_COUNT_ALLOWED) {
			return 0;
		}
		
		int delay;
		if( mPasscodeAttempts < 5 ) {
			delay = 10;
		} else if( mPasscodeAttempts < 10 ) {
			delay = 30;
		} else if( mPasscodeAttempts < 15 ) {
			delay = 60;
		} else {
			delay = 30 * mPasscodeAttempts;
		}
		
		return delay;
	}

	/**
	 * Security counts as on whenever a non-empty device passcode is stored, so disableSecurity
	 * turns it off by storing "".
	 */
	public static boolean isSecurityEnabled() {
		return !StringUtils.isEmpty(Settings.getDevicePassCode());
	}
	
	public static void enableSecurity(String inPasscode) {
		Settings.setDevicePassCode(inPasscode);
	}
	
	public static void disableSecurity() {
		Settings.setDevicePassCode("");
	}
	
	static void setMasterCode(String inCode) {
		Settings.setDeviceMasterCode(inCode);
	}

	/**
	 * Returns true when security is off, or when the input matches the stored passcode or a
	 * non-null master code.
	 */
	public static boolean unlockDevice(String inPasscode) {

		if (Security.isSecurityEnabled() == false) {
			return true;
		}

				
		if (inPasscode.equals(Settings.getDevicePassCode())) {
			return true;
		}

		
		String masterCode = Settings.getDeviceMasterCode();
		if (masterCode != null) {
			if (inPasscode.equals(masterCode)) {
				return true;
			}
		}

		
		return false;
	}

}
