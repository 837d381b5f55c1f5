/*
 * Base for radio-specific command drivers that sit on top of an ATDriver: each abstract method
 * covers one modem operation, such as registration, operator selection, SIM PIN and PUK handling,
 * audio or identity queries, and subclasses implement them. The few concrete methods delegate
 * directly to the ATDriver held in mDriver, which is fixed at construction. Synchronous operations
 * report failure by throwing ATDriverError, while the Async variants take an Event callback and
 * declare no checked exception. The package-private constructor means concrete drivers must live
 * in this package.
 */
package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;

public abstract class ATCommandDriver {
    final ATDriver mDriver;
    
    /**
     * Passes the command text straight to the ATDriver; any ATDriverError from it propagates
     * unchanged.
     */
    final void sendRawATCommand(String command) throws ATDriverError {
        mDriver.sendATCommand(command);
    }

    /**
     * Reads the driver's state field directly instead of calling a method on the driver.
     */
    public final int getATChannelState() {
        return mDriver.mState;
    }
    
    public final boolean isRadioFunctioning() {
        return mDriver.isRadioFunctioning();
    }

    abstract String getRadioVersion() throws ATDriverError;
    abstract String getSavedRadioVersion();
    abstract ComponentVersion getRadioComponentVersion() throws ATDriverError;
    abstract void enableVerboseCMEErrorReporting() throws ATDriverError;
    abstract void basicModemInitialization() throws ATDriverError;
    abstract void setVerboseCREGReporting(boolean enabled) throws ATDriverError;
    abstract void enableUnsolicitedCGREGReporting() throws ATDriverError;
    abstract void disableRinger() throws ATDriverError;
    abstract void selectHexCharacterSet() throws ATDriverError;
    abstract void enableUnsolicitedTimeZoneValue() throws ATDriverError;
    abstract void enableUnsolicitedLUPRejectReporting() throws ATDriverError;
    abstract void checkConfigIMEISV(String storedIMEISV) throws ATDriverError;
    abstract void initAudioSettings() throws ATDriverError;
    abstract void disconnectActiveCall() throws ATDriverError;
    abstract void selectOperatorAutomatic() throws ATDriverError;
    abstract void selectOperatorManual(String inOperator) throws ATDriverError;
    /**
     * The Async forms declare no ATDriverError, so failures cannot be thrown from them to the
     * caller as that exception.
     */
    abstract void selectOperatorManualAsync(String inOperator, Event inCallBack);
    abstract String getListOfOperators() throws ATDriverError;
    abstract int getOperatorSelectionMode() throws ATDriverError;
    abstract String[] getCurrentOperatorInfo() throws ATDriverError;
    abstract void deregisterFromNetwork() throws ATDriverError;
    abstract void enterSleepMode() throws ATDriverError;
    abstract void unlockPINAsync(String inPIN, Event inCallback);
    abstract void unlockPIN2(String inPIN2) throws ATDriverError;
    abstract void unlockPUK(String mPUK, String mNewPIN) throws ATDriverError;
    abstract void unlockPUKAsync(String inPUK, String inNewPIN, Event inCallback);
    abstract void unlockPUK2(String mPUK2, String mNewPIN2) throws ATDriverError; 
    abstract void unlockPUK2Async(String inPUK2, String inNewPIN2, Event inCallback);
    abstract void changePIN(String mOldPIN, String mNewPIN) throws ATDriverError;
    abstract void changePINAsync(String mOldPIN, String mNewPIN, Event inCallback);
    abstract void changePIN2(String mOldPIN2, String mNewPIN2) throws ATDriverError;
    abstract void changePIN2Async(String mOldPIN2, String mNewPIN2, Event inCallback);
    abstract void enableLockAsync(boolean inEnabled,String mPIN, Event inCallback);
    abstract void enableFDNLockAsync(boolean inEnable, String inPIN2, Event inCallback);
    abstract void disableNetPersonalizationAsync(String key, Event inCallback);
    abstract boolean queryLockStatus() throws ATDriverError;
    abstract int querySIMStatus() throws ATDriverError;
    abstract void setMicrophoneMute(boolean inMute) throws ATDriverError;
    /**
     * Unlike most operations here, setSpeakerVolume declares no ATDriverError.
     */
    abstract void setSpeakerVolume(int inSpeaker, int inVolume);
    abstract String getIMEI() throws ATDriverError;
    abstract String getIMSI() throws ATDriverError;
    abstract String getIMEISV() throws ATDriverError;
    abstract void setIMEISV(String imeisv) throws ATDriverError;
    abstract int getSupportedRadioBands() throws ATDriverError;
    abstract String getGSMRegistrationStatus() throws ATDriverError;
    abstract String getGPRSRegistrationStatus() throws ATDriverError;
    abstract String getSignalQuality() throws ATDriverError;
    abstract void enableUnsolicitedSQReporting() throws ATDriverError;
    /**
     * Two overloads: this one takes a plain integer third parameter, the other a byte array of
     * data; both return the response as a String.
     */
    public abstract String sendCRSMCommand(int inCommand, int inFileID, int inP1, int inP2, int inP3) throws ATDriverError;
    public abstract String sendCRSMCommand(int inCommand, int inFileID, int inP1, int inP2, byte[] inData) throws ATDriverError;
    public abstract void refreshFDNList() throws ATDriverError;
    abstract void selectSpeaker(int speaker) throws ATDriverError;
    abstract boolean doesRadioSupportFeature(int feature);
    abstract String getLUPRejectCause() throws ATDriverError;
    abstract boolean isSIMReadyForIO();
    abstract void setSidetoneVolume (int inDBLevel) throws ATDriverError;
    abstract int cmeErrorToGprsCause(String inCMEError);
    abstract String getSerialIFBaudRate() throws ATDriverError;

    public final ATDriver getATDriver() {
        return mDriver;
    }
    
    /**
     * Only forwards to ATDriver.initSequenceComplete; the caller decides when the init sequence is
     * over.
     */
    public final void initSequenceComplete() {
        mDriver.initSequenceComplete();
    }
    
    /**
     * Package-private, so only subclasses in danger.system.phone can be built; the driver
     * reference never changes afterwards.
     */
    ATCommandDriver(ATDriver inDriver) {
        mDriver = inDriver;
    }
}
