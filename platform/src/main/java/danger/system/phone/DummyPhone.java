package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.util.AsyncResult;

import java.util.Vector;

/**
 * The phone of a device without a radio: the simulator uses it when no AT interface is
 * available. The radio reports itself as not present and unregistered, the SIM is never ready,
 * every request to the radio fails with PhoneException.NO_RADIO (answered on the request's event
 * where it has one), and nothing it would report ever changes, so listeners are never called.
 * Only the audio settings and the flags that the phone itself keeps are held.
 */
public class DummyPhone extends Phone
{
	private DummyPhone() {}

	/**
	 * The one dummy phone.
	 */
	public static synchronized Phone getPhoneInterface()
	{
		if (sPhone == null)
			sPhone = new DummyPhone();
		return sPhone;
	}

	/**
	 * Answers an asynchronous request: the event goes back to its target with an AsyncResult
	 * holding the NO_RADIO failure, as SystemPhone answers a failed request.
	 */
	private static void replyNoRadio(Event response)
	{
		if (response == null)
			return;
		response.argument = new AsyncResult(response.argument, null,
			new PhoneException(PhoneException.NO_RADIO));
		response.sendToTarget();
	}

	public void registerForUnsolicited(String prefix, danger.app.Listener l, int ID)
	{
		// nothing to do: there is no radio
	}

	public void unregisterForUnsolicited(danger.app.Listener l)
	{
		// nothing to do: there is no radio
	}

	public void registerForSIMReady(danger.app.Listener l, int ID)
	{
		// nothing to do: there is no radio
	}

	public void unregisterForSIMReady(danger.app.Listener l)
	{
		// nothing to do: there is no radio
	}

	public boolean isSIMReady()
	{
		return false;
	}

	public void registerForNetworkRegistrationChanged(danger.app.Listener l, int ID)
	{
		// nothing to do: there is no radio
	}

	public void unregisterForNetworkRegistrationChanged(danger.app.Listener l)
	{
		// nothing to do: there is no radio
	}

	public boolean isOffHookOrRinging()
	{
		return false;
	}

	public boolean isOffHook()
	{
		return false;
	}

	public void PTTCallActive(boolean v)
	{
		mPTTCallActive = v;
	}

	public boolean isPTTCallActive()
	{
		return mPTTCallActive;
	}

	public void setVMCallActive(boolean v)
	{
		mVMCallActive = v;
	}

	public boolean isVMCallActive()
	{
		return mVMCallActive;
	}

	public Vector getPhoneBookData()
	{
		return new Vector();
	}

	public String getRadioVersion()
	{
		return "none";
	}

	public boolean doesRadioSupportFeature(int feature)
	{
		return false;
	}

	public int getATCommandSet()
	{
		return AT_COMMAND_SET_UNKNOWN;
	}

	public int getRadioBandSupport()
	{
		return 0;
	}

	public void handlePDPContextActivationError(int cause)
	{
		// nothing to do: there is no radio
	}

	public void setSpeakerVolume(int speaker, int volume)
	{
		mVolume[speaker] = volume;
	}

	public void setBTSpeakerVolume(int volume)
	{
		mVolume[SPEAKER_BLUETOOTH] = volume;
	}

	public int getSpeakerVolume(int speaker)
	{
		return mVolume[speaker];
	}

	public int getActiveSpeaker()
	{
		return mActiveSpeaker;
	}

	public void setActiveSpeaker(int speaker)
	{
		mActiveSpeaker = speaker;
	}

	public void muteMicrophone()
	{
		// nothing to do: there is no radio
	}

	public void unmuteMicrophone()
	{
		// nothing to do: there is no radio
	}

	public void muteSpeaker()
	{
		// nothing to do: there is no radio
	}

	public void unmuteSpeaker()
	{
		// nothing to do: there is no radio
	}

	public void enableSidetone(boolean enable)
	{
		// nothing to do: there is no radio
	}

	public String getOperatorAlpha()
	{
		return "";
	}

	public String getOperatorAlphaShort()
	{
		return "";
	}

	public String getOperatorNumeric()
	{
		return "";
	}

	public boolean isOperatorSelectAutomatic()
	{
		return true;
	}

	public void selectOperatorAutomatic() throws PhoneException
	{
		throw new PhoneException(PhoneException.NO_RADIO);
	}

	public void selectOperatorManual(String name) throws PhoneException
	{
		throw new PhoneException(PhoneException.NO_RADIO);
	}

	public void selectForbiddenOperator(String name, danger.app.Event response)
	{
		replyNoRadio(response);
	}

	public GSMOperatorRecord[] scanForOperators() throws PhoneException
	{
		throw new PhoneException(PhoneException.NO_RADIO);
	}

	public String getIMEI()
	{
		return "";
	}

	public String getIMEISV()
	{
		return "";
	}

	public String getIMSI()
	{
		return "";
	}

	public String getICCID()
	{
		return "";
	}

	public void setPrimaryPhoneNumber(String name, danger.app.Event opTag)
	{
		replyNoRadio(opTag);
	}

	public String getPrimaryPhoneNumber()
	{
		return "";
	}

	public String getPrimaryPhoneNumberAlphaTag()
	{
		return "";
	}

	public String getGID1()
	{
		return "";
	}

	public String getGID2()
	{
		return "";
	}

	public void setVoiceMailNumber(String name, danger.app.Event opTag)
	{
		replyNoRadio(opTag);
	}

	public String getVoiceMailboxNumber()
	{
		return "";
	}

	public String getVoiceMailNumberAlphaTag()
	{
		return "";
	}

	public String getSPN()
	{
		return "";
	}

	public String getCPHS_OpName()
	{
		return "";
	}

	public boolean getForwardUnconditionalFlag()
	{
		return mForwardUnconditional;
	}

	public void setForwardUnconditionalFlag(boolean value)
	{
		mForwardUnconditional = value;
	}

	public boolean getMessageWaitingFlag()
	{
		return mMessageWaiting;
	}

	public void setMessageWaitingFlag(boolean value)
	{
		mMessageWaiting = value;
	}

	public boolean isSIMServiceAllocated(int serviceBit)
	{
		return false;
	}

	public boolean isSIMServiceActivated(int serviceBit)
	{
		return false;
	}

	public boolean isCSPServiceEnabled(int service)
	{
		return false;
	}

	public String getSerialIFBaudRate()
	{
		return "";
	}

	public ComponentVersion getRadioComponentVersion()
	{
		return null; // no radio, so no radio firmware version
	}

	public boolean isFDNActive()
	{
		return false;
	}

	public void setFDNActive(boolean active, String pin2, danger.app.Event opTag)
	{
		replyNoRadio(opTag);
	}

	public void onSIMRemoved()
	{
		// nothing to do: there is no radio
	}

	public void voiceStatusChanged(boolean transmitting, boolean ringing)
	{
		// nothing to do: there is no radio
	}

	public void setStandbyTextLine(String text)
	{
		mStandbyText = text;
	}

	public String getStandbyTextLine()
	{
		return mStandbyText;
	}

	public void setPollFast(boolean pollFast)
	{
		// nothing to do: there is no radio
	}

	public void setPollDisabled(boolean pollDisabled)
	{
		// nothing to do: there is no radio
	}

	public void manualPoll()
	{
		// nothing to do: there is no radio
	}

	public int getSignalStrength_ASU()
	{
		return 99;
	}

	public boolean isGPRSAttached()
	{
		return false;
	}

	public boolean isRegisteredToNetwork()
	{
		return false;
	}

	public boolean shouldDisplayNoService()
	{
		return true;
	}

	public boolean isRoaming()
	{
		return false;
	}

	public int getRadioStatus()
	{
		return RADIO_STATUS_NOT_PRESENT;
	}

	public int getDataStatus()
	{
		return DATA_STATUS_DISABLED;
	}

	public boolean isOTAAllowed()
	{
		return false;
	}

	public void dataRoamingChanged()
	{
		// nothing to do: there is no radio
	}

	public void apnChanged()
	{
		// nothing to do: there is no radio
	}

	public void updateRadioOnOff()
	{
		// nothing to do: there is no radio
	}

	public int getRegistrationStatus()
	{
		return REG_STATUS_RADIO_OFF;
	}

	int getSIMStatus()
	{
		return 0;
	}

	boolean isPINEnabled()
	{
		return false;
	}

	void unlock(String PIN, danger.app.Event response)
	{
		replyNoRadio(response);
	}

	void unlockPIN2(String PIN2, danger.app.Event response)
	{
		replyNoRadio(response);
	}

	void unlockPUK(String PUK1, String newPIN1, danger.app.Event response)
	{
		replyNoRadio(response);
	}

	void unlockPUK(String PUK1, String newPIN1) throws PhoneException
	{
		throw new PhoneException(PhoneException.NO_RADIO);
	}

	void unlockPUK2(String PUK2, String newPIN2, danger.app.Event response)
	{
		replyNoRadio(response);
	}

	void unlockPUK2(String PUK2, String newPIN2) throws PhoneException
	{
		throw new PhoneException(PhoneException.NO_RADIO);
	}

	void changePIN(String oldPin, String newPin) throws PhoneException
	{
		throw new PhoneException(PhoneException.NO_RADIO);
	}

	void changePIN(String oldPin, String newPin, danger.app.Event response)
	{
		replyNoRadio(response);
	}

	void changePIN2(String oldPin2, String newPin2) throws PhoneException
	{
		throw new PhoneException(PhoneException.NO_RADIO);
	}

	void changePIN2(String oldPin2, String newPin2, danger.app.Event response)
	{
		replyNoRadio(response);
	}

	void enableLock(boolean enable, String PIN, danger.app.Event response)
	{
		replyNoRadio(response);
	}

	void disableNetPersonalization(String networkDePersonalization, danger.app.Event response)
	{
		replyNoRadio(response);
	}

	public void registerForSysAT_OnChannelAvailable(danger.app.Listener l, int ID)
	{
		// nothing to do: there is no radio
	}

	public void unregisterForSysAT_OnChannelAvailable(danger.app.Listener l)
	{
		// nothing to do: there is no radio
	}

	public void registerForSysAT_OnChannelClose(danger.app.Listener l, int ID)
	{
		// nothing to do: there is no radio
	}

	public void unregisterForSysAT_OnChannelClose(danger.app.Listener l)
	{
		// nothing to do: there is no radio
	}

	public ATDriver getSysATDriver()
	{
		return null; // no radio, so no AT channel
	}

	public String debugGetSignalStrength()
	{
		return "no radio";
	}

	public String debugGetBitErrorRate()
	{
		return "no radio";
	}

	public String debugGetRegStatus()
	{
		return "no radio";
	}

	public String debugGetGprsStatus()
	{
		return "no radio";
	}

	public void debugWipeLastFPLMNPromptTime()
	{
		// nothing to do: there is no radio
	}

	public void debugShowLastFPLMNPromptTime()
	{
		// nothing to do: there is no radio
	}

	public void dumpStates()
	{
		System.err.println("DummyPhone: no radio present");
	}

	public void prefsChanged()
	{
		// nothing to do: there is no radio
	}

	public void debugPostUnsolicitedResponse(String response)
	{
		// nothing to do: there is no radio
	}

	public void simulateDataRoaming(boolean enable)
	{
		// nothing to do: there is no radio
	}

	/**
	 * Without a radio there is no radio module to report a manufacture date; null means unknown.
	 */
	public String getManufactureDate()
	{
		return null;
	}

	/**
	 * Without a radio there is no radio hardware version; null means unknown.
	 */
	public String getHardwareVersion()
	{
		return null;
	}

	private static DummyPhone sPhone;

	private final int[] mVolume = new int[4];
	private int mActiveSpeaker = SPEAKER_INTERNAL;
	private boolean mPTTCallActive;
	private boolean mVMCallActive;
	private boolean mForwardUnconditional;
	private boolean mMessageWaiting;
	private String mStandbyText = "";
}
