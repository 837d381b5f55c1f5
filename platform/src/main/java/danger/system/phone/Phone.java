package danger.system.phone;

import danger.app.ComponentVersion;

import java.util.Vector;

/**
 * Radio and SIM access, plus the shared status, feature and service codes used by callers inside
 * and outside this package.
 */
public abstract class Phone {

	public abstract void registerForUnsolicited(String prefix, danger.app.Listener l, int ID);
	
	/**
	 * Takes only the listener, not the prefix or ID it was registered with.
	 */
	public abstract void unregisterForUnsolicited(danger.app.Listener l);	
	
	public abstract void registerForSIMReady(danger.app.Listener l, int ID);
	
	public abstract void unregisterForSIMReady(danger.app.Listener l);
	
	public abstract boolean isSIMReady();
	
	public abstract void registerForNetworkRegistrationChanged(danger.app.Listener l, int ID);
	
	public abstract void unregisterForNetworkRegistrationChanged(danger.app.Listener l);
	

	/**
	 * The SPEAKER_ values are the ids taken by the speaker parameters of setSpeakerVolume,
	 * getSpeakerVolume and setActiveSpeaker.
	 */
	public static final int SPEAKER_INTERNAL = 0;
	public static final int SPEAKER_HEADSET = 1;
	public static final int SPEAKER_SPEAKERPHONE = 2;
	public static final int SPEAKER_BLUETOOTH = 3;
	
	//
	// Helper functions
	//
	
	public abstract boolean isOffHookOrRinging();
	public abstract boolean isOffHook();
	public abstract void PTTCallActive(boolean v);
	public abstract boolean isPTTCallActive();
	public abstract void setVMCallActive(boolean v);
	public abstract boolean isVMCallActive();
	
	public abstract Vector getPhoneBookData();
	
	//
	// Regstration status
	//
	
	public static final int REG_STATUS_RADIO_OFF = -1;
	/**
	 * Values 0 to 5 match the +CREG stat codes. RADIO_OFF is -1, so it never collides with one of
	 * them.
	 */
	public static final int REG_STATUS_UNREGISTERED = 0;
	public static final int REG_STATUS_REGISTERED_HOME = 1;
	public static final int REG_STATUS_SEARCHING = 2;
	public static final int REG_STATUS_DENIED = 3;
	public static final int REG_STATUS_UNKNOWN = 4;
	public static final int REG_STATUS_REGISTERED_ROAM = 5;
	/**
	 * These are package-private, so code outside the package cannot refer to them by name.
	 */
	static final int REG_STATUS_LIMITED_SERVICE = 6;
	static final int REG_STATUS_GSMCALL_ACTIVE = 7;	// a field in CREG messages that is counted as part of this group
	static final int REG_STATUS_NO_CELL_AVAILABLE = 8;
	
	static final int REG_STATUS_NEXT_ATTEMPT_TO_UPDATE_MS = 9;	
	
	//
	// Radio status
	//
	
	static final int RADIO_STATUS_OFF = 0;
	/**
	 * ON and OFF are package-private while NOT_PRESENT is public, so outside callers can name only
	 * the not-present case.
	 */
	static final int RADIO_STATUS_ON = 1;
	public static final int RADIO_STATUS_NOT_PRESENT = 2;
	
		
	//
	// Radio's context status
	//
	
	public static final int DATA_STATUS_ENABLED = 0;
	/**
	 * ENABLED is 0, so any nonzero result from getDataStatus names a state other than enabled.
	 */
	public static final int DATA_STATUS_OFF_FOR_ROAM = 1;
	public static final  int DATA_STATUS_INVALID_APN = 2;
	public static final int DATA_STATUS_DISABLED = 3;
	
	
	//
	// Radio capabilities
	//
	
	public static final int RADIO_FEATURE_SINGLE_CHANNEL = 0x01;		// Can use only one band at a time. 
	/**
	 * These are feature ids for doesRadioSupportFeature, not bit flags. 0x07 already holds the bit
	 * of 0x01, so the values must be passed one at a time and never OR-ed together.
	 */
	public static final int RADIO_FEATURE_MULTIBAND = 0x07;				// Can use multiple bands at a time. 
	public static final int RADIO_FEATURE_STTONE_COMMAND = 0x08;		// Can send a User Interaction "*3#" to the SIM to play a busy tone
	public static final int RADIO_FEATURE_TINA_AUDIO = 0x0a;			// Can work with the Tina audio I/O board
	public static final int RADIO_FEATURE_ENFORA_STYLE_VOLUME = 0x0b;	// Sets volume levels differently than most radios
	public static final int RADIO_FEATURE_AUTO_MULTIBAND = 0x0c;		// Handles multiple bands automatically
	public static final int RADIO_FEATURE_POLL_IN_KEYGUARD = 0x0d;		// Radio is responsive to regstration status calls even when the keyguard is on
	public static final int RADIO_FEATURE_CARRIAGE_RETURN_CANCELS = 0x0f;	// Carriage return following +++ will cancel the dialing thread	
	public static final int RADIO_FEATURE_USSD_SYNCHRONOUS = 0x10;
	public static final int RADIO_FEATURE_CHARACTER_SET_HEX = 0x11;		// Radio wants hex GSM 03.38 characters, not binary
	public static final int RADIO_FEATURE_NEW_KEYSTONE_ESUP = 0x12;		// Keystone firmware update method	
	
	//
	// Radio supported bands
	//
	
	public static final int RADIO_BAND_850 = 0x01;
	/**
	 * Each band is a distinct bit, so a set of bands fits in one int. For example, 850 plus 1900
	 * gives 0x01 | 0x08 = 0x09.
	 */
	public static final int RADIO_BAND_900_GSM_EGSM = 0x02;
	public static final int RADIO_BAND_1800 = 0x04;
	public static final int RADIO_BAND_1900 = 0x08;	
	
	/**
	 * UNKNOWN is -1, which keeps it apart from positive set ids such as TI.
	 */
	public static final int AT_COMMAND_SET_UNKNOWN = -1;
	public static final int AT_COMMAND_SET_TI = 1;
	
	public abstract String getRadioVersion();
	public abstract boolean doesRadioSupportFeature(int feature);
	public abstract int getATCommandSet();
	public abstract int getRadioBandSupport();
	
	//
	// PDP Context actions
	//
	
	public abstract void handlePDPContextActivationError(int cause);
	
	//
	// Speaker actions
	//	
	
	public abstract void setSpeakerVolume(int speaker, int volume);
	public abstract void setBTSpeakerVolume(int volume);
	public abstract int getSpeakerVolume(int speaker);
	public abstract int getActiveSpeaker();
	public abstract void setActiveSpeaker(int speaker);
	public abstract void muteMicrophone();
	public abstract void unmuteMicrophone();
	public abstract void muteSpeaker();
	public abstract void unmuteSpeaker();
	public abstract void enableSidetone(boolean enable);
	
	
	//
	// Headset actions
	//

	public static final int HEADSET_NONE = 0;
	/**
	 * STEREO_CELLULAR below is 3, exactly STEREO | CELLULAR, so these values can also be read as
	 * two bits.
	 */
	public static final int HEADSET_STEREO = 1;
	public static final int HEADSET_CELLULAR = 2;
	public static final int HEADSET_STEREO_CELLULAR = 3;
	
		
	//
	// Operator selection
	//
	
	public abstract String getOperatorAlpha();
	public abstract String getOperatorAlphaShort();
	public abstract String getOperatorNumeric();
	public abstract boolean isOperatorSelectAutomatic();
	public abstract void selectOperatorAutomatic() throws PhoneException;
	public abstract void selectOperatorManual(String name) throws PhoneException;
	/**
	 * Unlike the two select methods above, this reports through the response Event and declares no
	 * PhoneException.
	 */
	public abstract void selectForbiddenOperator(String name, danger.app.Event response);
	public abstract GSMOperatorRecord[] scanForOperators() throws PhoneException;
	
	/**
		Get a unique ID for the phone hardware in question
		See also {@link #getIMSI()}.
		@result The International Mobile Equipment Identity
	*/
	public abstract String getIMEI();
	public abstract String getIMEISV();
	
	/**
		Find out the IMSI for this particular SIM.
		@result The International Moblie Subscriber Identity.
	*/
	public abstract String getIMSI();
	
	/**
	 * @return The Integrated Circuit Card Identifier
	 */
	public abstract String getICCID();
	
	//
	// Phone number
	//

	/**
		The opTag can be used as a "tag" for the sent message to facilitate matching it against a received message.
	*/
	public abstract void setPrimaryPhoneNumber(String name, danger.app.Event opTag);
	
	/**
		Find the canonical SIM-assigned phone number.
		@result The SIM assigned phone number
	*/
	public abstract String getPrimaryPhoneNumber();
	
	public abstract String getPrimaryPhoneNumberAlphaTag();
	
	
	//
	// Group Identifier [must NEVER be null]
	//
		
	public abstract String getGID1();
	public abstract String getGID2();	
	
	//
	// Voice mail number
	//

	/**
	  Set the voice-mail number 
		@param name The voice mail number, e.g., "555-0100"
		@param opTag The value of opTag parameter of callback method
	*/
	public abstract void setVoiceMailNumber(String name, danger.app.Event opTag);

	public abstract String getVoiceMailboxNumber();

	public abstract String getVoiceMailNumberAlphaTag();	

	//
	// Service Provider Name [must NEVER be null]
	//	

	public abstract String getSPN();
	
	//
	// CPHS Operator Name [must NEVER be null]
	//	
	/**
	 * @return The CPHS Operator Name is optional for all networks, 
	 * but valid if 6F14 contains two bytes with hex-number 01 01
	 *
	 * It contains the name of the operator, but is not required to.
	 *
	 * The return value may be checked for emptystring.
	 */
	public abstract String getCPHS_OpName();
	
	//
	// Forwarding
	//
		
	public abstract boolean getForwardUnconditionalFlag();
	public abstract void setForwardUnconditionalFlag(boolean value);
	
	//
	// VMWaiting
	//	
	public abstract boolean getMessageWaitingFlag();
	public abstract void setMessageWaitingFlag(boolean value);
	
	//
	// SIM features and services
	//
	
	static final int SST_ADN = 0x01;
	/**
	 * These are distinct single bits, as the serviceBit parameters below take. 0x08 has no
	 * constant here.
	 */
	public static final int SST_FDN = 0x02;
	public static final int SST_AoC = 0x04;
	public static final int SST_SPN = 0x10;
	
	public abstract boolean isSIMServiceAllocated(int serviceBit);
	public abstract boolean isSIMServiceActivated(int serviceBit);	
	
	//
	// Customer Service Profile service groups
	//

	public static final int CSP_CFU = 0x07; // Unconditional call forwarding [call forwarding (GSM) and call deflection (GSM phase 2)]
	/**
	 * Codes are grouped by their high hex digit: forwarding sits at 0x04 to 0x07 and barring at
	 * 0x13 to 0x17. Every code must stay unique, since isCSPServiceEnabled takes one int.
	 */
	public static final int CSP_CFB = 0x06; // Call forwarding on busy subscriber [call forwarding (GSM) and call deflection (GSM phase 2)]
	public static final int CSP_CFNRy = 0x05; // Call forwarding on no reply [call forwarding (GSM) and call deflection (GSM phase 2)]
	public static final int CSP_CFNRc = 0x04; // Call forwarding on subscriber not reachable [call forwarding (GSM) and call deflection (GSM phase 2)]
	
	static final int CSP_CT = 0x03; // Call transfer [explicit call transfer (GSM phase 2) and silent call completion)] 
	static final int CSP_BOAC = 0x17; // Barring of all outgoing calls [Call barring] 
	static final int CSP_BOIC = 0x16; // Barring of Outgoing International Calls [Call barring (GSM phase 2)] 
	static final int CSP_BOIC_exHC = 0x15; // Barring of Outgoing International Calls - except HPLMN country. [Call barring (GSM phase 2)] 
	static final int CSP_BAIC = 0x14; // Barring of all incoming calls [Call barring] 
	static final int CSP_BIC_Roam = 0x13; // Barring of Incoming Calls when roaming outside the HPLMN country [Call barring (GSM phase 2)] 

	static final int CSP_GPRS = 0x87;//<!-- General Packet Radio Service [GPRS (GSM phase 2+)] -->
	static final int CSP_HSCSD = 0x86;//<!-- High-Speed Circuit Switched Data [HSCSD (GSM phase 2+)] -->
	static final int CSP_VoiceGroup = 0x85;//<!-- Over-the-air Voice Group Call [VGCS (GSM Phase 2+)] -->
	static final int CSP_VoiceBroadcast = 0x84;//<!-- Over-the-air Voice Broadcasting Service [VBS (GSM Phase 2+)] -->
	static final int CSP_MSP = 0x83;//<!-- Multiple Subscriber Profile [CPHS (GSM Phase 2+)] -->
	static final int CSP_MultiBand = 0x82;//<!-- Multiple Band [CPHS (GSM Phase 2+)] -->
													
	/**
	 * These are written in decimal: 39 to 35 are 0x27 to 0x23, which keeps this group in the same
	 * hex pattern as its neighbours.
	 */
	static final int CSP_MPTY = 39; //<!-- Multiparty [call MultiParty (GSM phase 2) and enhanced call MultiParty (GSM phase 2+)] -->
	static final int CSP_CUG = 38; //<!-- Closed user group [CUG (GSM phase 2) including enhanced CUG (GSM phase 2+)] -->
	public static final int CSP_AoC = 37; //<!-- Advice of Charge [AoC (GSM phase 2)] -->
	static final int CSP_PrefCUG = 36; //<!-- Preferential Closed user group [CUG (GSM phase 2)] -->
	static final int CSP_CUG_OA = 35; //<!-- Closed user group Outgoing Access [CUG (GSM phase 2)] -->

	static final int CSP_Hold = 0x37; //<!-- Call Hold [ SS-11 (GSM Phase 2)] -->
	static final int CSP_CW = 0x36; //<!-- Call Waiting [ SS-10 (GSM Phase 2)] -->
	static final int CSP_CCBS = 0x35; //<!-- Call Completion to Busy Subscriber [CCBS (GSM Phase 2+)] -->
	static final int CSP_UUS = 0x34; //<!-- User to user signalling [UUS (GSM Phase 2)] -->


	static final int CSP_SM_MT = 0x47; //<!-- Mobile Terminated Short Messages [SMS ( GSM Phase 2)] -->
	static final int CSP_SM_MO = 0x46; //<!-- Mobile Originated Short Messages [SMS (GSM Phase 2)] -->
	static final int CSP_SM_CB = 0x45; //<!-- Cell Broadcast Short Messages [Cell Broadcast (GSM Phase 2)] -->
	static final int CSP_ReplyPath = 0x44; //<!-- Reply Path [ SMS (GSM Phase 2)] -->
	static final int CSP_DelConf = 0x43; //<!-- Delivery Confirmation [ SMS (GSM Phase 2)] -->
	static final int CSP_PID = 0x42; //<!-- Protocol Identifier [SMS (GSM Phase 2)] -->
	static final int CSP_ValidityPeriod = 0x41; //<!-- Validity Period [SMS (GSM Phase 2)] -->

	static final int CSP_ALS = 0x50; //<!-- Support of Alternate line service [ALS (GSM Phase 2+)] -->

	/**
	 * 0x76 and 0x72 have no constant in this group.
	 */
	static final int CSP_CLIP = 0x77; //<!-- Calling Line Identification Presentation [OIP, OIR, MCI(GSM Phase2), ECPI, EAC (GSM Phase 2+)] -->
	static final int CSP_CoLR = 0x75; //<!-- Connected Line Identification Restriction [COLR (GSM Phase 2+)] -->
	static final int CSP_CoLP = 0x74; //<!-- Connected Line Identification Presentation [COLP (GSM Phase 2+)] -->
	static final int CSP_MCI = 0x73; //<!-- Malicious Call Identification	[ MCI (GSM Phase 2) ] -->
	// How should NOT-A and NOT-B be interpreted?
	static final int CSP_CLI_Send = 0x71; //<!-- Restrict/Allow CLI Sending [CUG (GSM phase 2) including enhanced CUG (GSM phase 2+) ] -->
	static final int CSP_CLI_Block = 0x70; //<!-- Restrict/Allow CLI at Call Setup [CUG (GSM phase 2) including enhanced CUG (GSM phase 2+) ] -->

	public abstract boolean isCSPServiceEnabled(int service);

	//
	// Radio component information
	//
	
	public abstract String getSerialIFBaudRate();

	/** The date the radio module was made, or null when it does not report one. */
	public abstract String getManufactureDate();

	/** The hardware version of the radio module, or null when it is unknown. */
	public abstract String getHardwareVersion();

	public abstract ComponentVersion getRadioComponentVersion();

	//
	// FDN (Fixed Dial Number)
	//
	
	public abstract boolean isFDNActive();
	/**
	 * Takes PIN2, not PIN1, and tags the request with opTag as described for
	 * setPrimaryPhoneNumber.
	 */
	public abstract void setFDNActive(boolean active, String pin2, danger.app.Event opTag);
	
	/**
		React to the loss or closing of the SIM
	*/
	public abstract void onSIMRemoved();
	
	/**
		React to the call information changing.
	*/	
	public abstract void voiceStatusChanged(boolean transmitting, boolean ringing);
	
	public abstract void setStandbyTextLine(String text);
	public abstract String getStandbyTextLine();
	
	
	public abstract void setPollFast(boolean pollFast);
	public abstract void setPollDisabled(boolean pollDisabled);
	
	/**
		If the current polling algorithm is waiting, then cut the time short. This is useful for networks that set up
		delayed manual reselect times, but to actually change over you have to ask for it explicitly.
	*/
	public abstract void manualPoll();
	
	/**
		The GSM standard tops out at -51dbmW, this is manufacturer-specified range.
	
		@return The signal strength between 1 (bad), and 31 (good). 99 means unknown.
	*/
	public abstract int getSignalStrength_ASU();
	
	public abstract boolean isGPRSAttached();
		
	public abstract boolean isRegisteredToNetwork();
	
	public abstract boolean shouldDisplayNoService();
	
	public abstract boolean isRoaming();
	
	/**
			@return One of the RADIO_STATUS_ values
	*/
	public abstract int getRadioStatus();	
	
	/**
			@return One in this set: DATA_STATUS_ENABLED, DATA_STATUS_OFF_FOR_ROAM, DATA_STATUS_INVALID_APN, DATA_STATUS_DISABLED
	*/
	public abstract int getDataStatus();
	
	/**
		@return Returns true if and only if the phone is ready to do OTA operations.
	*/
	public abstract boolean isOTAAllowed();

	
	// Report that the data roaming setting has changed
	public abstract void dataRoamingChanged();
	
	///  Report that the APN that is currently in use has changed. The radio service may have to modify its behavior 
	// to reflect that.
	public abstract void apnChanged();

	public abstract void updateRadioOnOff();

	public abstract int getRegistrationStatus();
		
	//
	// SIM Unlocking
	//
			
	//
	// Might block.  Obtains the SIM Information and starts the process of registering with the network.
	//
	
	abstract int getSIMStatus();

	abstract boolean isPINEnabled();

	//
	// Asynchronous messages from the SIM
	//
	
	abstract void unlock(String PIN, danger.app.Event response);
	
	abstract void unlockPIN2(String PIN2, danger.app.Event response); 
	
	abstract void unlockPUK(String PUK1, String newPIN1, danger.app.Event response);
	/**
	 * This overload reports failure by throwing PhoneException instead of through an Event. The
	 * same pairing holds for unlockPUK2, changePIN and changePIN2.
	 */
	abstract void unlockPUK(String PUK1, String newPIN1) throws PhoneException;
	abstract void unlockPUK2(String PUK2, String newPIN2, danger.app.Event response);
	abstract void unlockPUK2(String PUK2, String newPIN2) throws PhoneException;
	
	abstract void changePIN(String oldPin, String newPin) throws PhoneException;
	abstract void changePIN(String oldPin, String newPin, danger.app.Event response);
	abstract void changePIN2(String oldPin2, String newPin2) throws PhoneException;
	abstract void changePIN2(String oldPin2, String newPin2, danger.app.Event response);

	/**
		Event is fired with the success/failure of the enable
	*/
	abstract void enableLock(boolean enable, String PIN, danger.app.Event response);	
	
	abstract void disableNetPersonalization(String networkDePersonalization, danger.app.Event response);
 	
	//
	// BT Hooks for the radio, positively ugly
	//

	public abstract void registerForSysAT_OnChannelAvailable(danger.app.Listener l, int ID);
	/**
	 * Like the other unregister methods, this takes only the listener.
	 */
	public abstract void unregisterForSysAT_OnChannelAvailable(danger.app.Listener l);
	
	public abstract void registerForSysAT_OnChannelClose(danger.app.Listener l, int ID);
	public abstract void unregisterForSysAT_OnChannelClose(danger.app.Listener l);
	
	public abstract ATDriver getSysATDriver();

	
	//
	// Debugm scaffolding
	//
	
	public abstract String debugGetSignalStrength();
	public abstract String debugGetBitErrorRate();
	public abstract String debugGetRegStatus();
	public abstract String debugGetGprsStatus();
	public abstract void debugWipeLastFPLMNPromptTime();
	public abstract void debugShowLastFPLMNPromptTime();
	public abstract void dumpStates();
	
	public abstract void prefsChanged();
	

	/**
		This could have bad side-effects. It MUST be called in a separate thread since it
		gates the event loop.
	*/
	
	public abstract void debugPostUnsolicitedResponse(String response);
	
	public abstract void simulateDataRoaming(boolean enable);
	
}
