/*
 * Collects the integer codes and name strings used to read SMS PDU fields, plus a few user data
 * prefixes and a table pairing WSP content types with service names. A class gets these by
 * implementing the interface, which also brings in everything from BinaryPDUParserConstants. Each
 * String[] array is ordered so that a field value indexes its own name; for example
 * kAddressTypeStrings[kNationalAddressType] is "kNationalAddressType". This lets a decoded value
 * be printed directly. Nothing here holds state or needs calls in any order.
 */
package danger.parsing;

/***********************************************************************
 * Definitions of the constants used when parsing SMS PDUs.
 *
 */
public interface SMSParserConstants extends BinaryPDUParserConstants
{

	/** First byte bits 0 & 1 */
	public static final int kDeliverType = 0;
	/**
	 * Pairs of message types share a code: deliver and deliver-report are both 0, submit and
	 * submit-report are both 1. The value alone cannot tell the two apart, so kMessageTypeStrings
	 * gives one combined string for each pair.
	 */
	public static final int kDeliverReportType = 0;
	public static final int kSubmitType = 1;
	public static final int kSubmitReportType = 1;
	public static final int kStatusReportType = 2;
	public static final int kCommandType = 2;
	public static final int kReservedType = 3;
	/**
	 * Indexed by the two low bits of the first byte, b & 3, always 0 to 3; a first byte of 0x11
	 * gives 1 and so the submit entry.
	 */
	public static final String[] kMessageTypeStrings =
	{
		"kDeliverType / kDeliverReportType",
		"kSubmitType / kSubmitReportType",
		"kStatusReportType / kCommandType",
		"kReservedType",
	};
		
	/** First byte bits 3 & 4 */
	public static final int kValidityNotPresent = 0;
	public static final int kEnhancedValidity = 1;
	public static final int kRelativeValidity = 2;
	public static final int kAbsoluteValidity = 3;
	/**
	 * Indexed by bits 3 and 4, (b >> 3) & 3. A first byte of 0x11, binary 00010001, gives 2,
	 * kRelativeValidity, while its low bits give the submit type.
	 */
	public static final String[] kValidityPeriodFormatStrings =
	{
		"kValidityNotPresent",
		"kEnhancedValidity",
		"kRelativeValidity",
		"kAbsoluteValidity",
	};
	
	/** Generic address format constants, used in multiple PDUs */
	public static final int kImplicitType = 0x00;
	/**
	 * The format codes run consecutively from 0x00 to 0x0d, then skip 0x0e and 0x0f and resume at
	 * 0x10 to 0x12, with 0x1f closing this block.
	 */
	public static final int kTelexType = 0x01;
	public static final int kGroup3TelefaxType = 0x02;
	public static final int kGroup4TelefaxType = 0x03;
	public static final int kVoiceTelephoneType = 0x04;
	public static final int kEuropeanRadioType = 0x05;
	public static final int kNationalPagingType = 0x06;
	public static final int kVideotexType = 0x07;
	
	public static final int kTeletexNoCarrier = 0x08;
	public static final int kTeletexPspdnType = 0x09;
	public static final int kTeletexCspdnType = 0x0a;
	public static final int kTeletexPstnType = 0x0b;
	public static final int kTeletexIsdnType = 0x0c;
	public static final int kUciType = 0x0d;
	public static final int kMessageFacilityType = 0x10;
	public static final int kPublicX400Type = 0x11;
	public static final int kInternetMailType = 0x12;
	public static final int kGsmMobileStationType = 0x1f;

	/**
	 * A second block starts at 0x40. The replace-message codes are consecutive, so
	 * kReplaceMessageTypeN equals 0x40 + N; for example kReplaceMessageType3 is 0x43.
	 */
	public static final int kShortMessageType0 = 0x40;
	public static final int kReplaceMessageType1 = 0x41;
	public static final int kReplaceMessageType2 = 0x42;
	public static final int kReplaceMessageType3 = 0x43;
	public static final int kReplaceMessageType4 = 0x44;
	public static final int kReplaceMessageType5 = 0x45;
	public static final int kReplaceMessageType6 = 0x46;
	public static final int kReplaceMessageType7 = 0x47;
	public static final int kReturnCallType = 0x5f;
	/**
	 * The last three codes, 0x7d to 0x7f, sit together at the top of the seven-bit range.
	 */
	public static final int kMEDataDownloadType = 0x7d;
	public static final int kMEDepersonalizationType = 0x7e;
	public static final int kSimDataDownloadType = 0x7f;

	/** Bits 6 & 7. Data coding group constants */
	public static final int kGeneralCodingGroup = 0;
	public static final int kReservedCodingGroup = 1;
	public static final int kMessageWaitingGroup = 2;
	public static final int kDataCodingGroup = 3;
	/**
	 * Indexed by bits 6 and 7 of the coding byte, (b >> 6) & 3. A byte of 0xC0 gives 3,
	 * kDataCodingGroup, and a byte of 0x08 gives 0, the general group.
	 */
	public static final String[] kDataCodingStrings =
	{
		"kGeneralCodingGroup",
		"kReservedCodingGroup",
		"kMessageWaitingGroup",
		"kDataCodingGroup",
	};

	/** Bits 2 & 3. Data coding general group encoding constants */
	public static final int kDefaultEncoding7Bit = 0x00;
	public static final int kEncoding8Bit = 0x01;
	public static final int kUCS2Encoding = 0x02;
	public static final int kReservedEncoding = 0x03;
	/**
	 * Indexed by bits 2 and 3, (b >> 2) & 3. A coding byte of 0x08, binary 00001000, gives 2 and
	 * so the UCS2 entry; all four two-bit values have a string.
	 */
	public static final String[] kEncodingAlphabetStrings =
	{
		"k7bitDefaultEncoding",
		"k8bitEncoding",
		"kUCS2Encoding",
		"kReservedEncoding",
	};

	/***************************************************************
	 * Data coding message class constants
	 *
	 */
	public static final int kImmediateDisplayClass = 0x00;
	public static final int kMESpecificClass = 0x01;
	public static final int kSIMSpecificClass = 0x02;
	public static final int kTESpecificClass = 0x03;
	/**
	 * kNoClassSpecified is 4, one past the class values 0 to 3, so it can mark the absence of a
	 * class without matching a real one. kMessageClassStrings therefore has five entries rather
	 * than four.
	 */
	public static final int kNoClassSpecified = 0x04;
	public static final String[] kMessageClassStrings =
	{
		"kImmediateDisplayClass",
		"kMESpecificClass",
		"kSIMSpecificClass",
		"kTESpecificClass",
		"kNoClassSpecified",
	};

	/** Data coding message group constants */
	public static final int kVoiceMailWaiting = 0;
	public static final int kFaxWaiting = 1;
	public static final int kElectronicMailWaiting = 2;
	public static final int kOtherMessageWaiting = 3;
	/**
	 * Indexed by the waiting type, 0 to 3, in the same order as the constants above.
	 */
	public static final String[] kMessageWaitingTypeStrings =
	{
		"kVoiceMailWaiting",
		"kFaxWaiting",
		"kElectronicMailWaiting",
		"kOtherMessageWaiting",
	};

	/** Message waiting activation */
	public static final int kSetInactive = 0;
	public static final int kSetActive = 1;
	/**
	 * Two entries, indexed by the activation value, so only 0 or 1 may be used as an index.
	 */
	public static final String[] kMessageWaitingActivationStrings =
	{
		"kSetInactive",
		"kSetActive",
	};

	/***************************************************************
	 * Address parsing: type of address and numbering plan.
	 *
	 */
	/** Type of address */
	public static final int kUnknownAddressType = 0;
	/**
	 * Type-of-address values run 0 to 7 without gaps, the full range of a three-bit field.
	 */
	public static final int kInternationalAddressType = 1;
	public static final int kNationalAddressType = 2;
	public static final int kNetworkSpecificAddressType = 3;
	public static final int kSubscriberAddressType = 4;
	public static final int kAlphanumericAddressType = 5;
	public static final int kAbbreviatedAddressType = 6;
	public static final int kReservedAddressType = 7;
	/**
	 * Eight names, one per three-bit value, so any value masked with & 7 indexes this array within
	 * bounds.
	 */
	public static final String[] kAddressTypeStrings =
	{
		"kUnknownAddressType",
		"kInternationalAddressType",
		"kNationalAddressType",
		"kNetworkSpecificAddressType",
		"kSubscriberAddressType",
		"kAlphanumericAddressType",
		"kAbbreviatedAddressType",
		"kReservedAddressType",
	};

	/** Numbering plan */
	public static final int kUnknownNumberingPlan = 0;
	public static final int kTelephoneNumberingPlan = 1;
	public static final int kDataNumberingPlan = 2;
	public static final int kTelexNumberingPlan = 3;
	public static final int kNationalNumberingPlan = 4;
	public static final int kPrivateNumberingPlan = 5;
	public static final int kERMESNumberingPlan = 6;
	public static final int kReserverNumberingPlan = 7;
	/**
	 * Also eight names, indexed 0 to 7. An index above 7 throws ArrayIndexOutOfBoundsException, so
	 * a wider value needs masking before lookup.
	 */
	public static final String[] kNumberingPlanStrings =
	{
		"kUnknownNumberingPlan",
		"kTelephoneNumberingPlan",
		"kDataNumberingPlan",
		"kTelexNumberingPlan",
		"kNationalNumberingPlan",
		"kPrivateNumberingPlan",
		"kERMESNumberingPlan",
		"kReserverNumberingPlan",
	};

	/***************************************************************
	 * Status Report parsing.
	 *
	 */
	public static final int kStatusSMRecievedBySME = 0x00;
	/**
	 * Status values fall in runs. Names without a retry suffix use 0x00 to 0x02, names ending in
	 * WillRetry use 0x20 to 0x25, and names ending in NoRetry use 0x40 to 0x49 and 0x60 to 0x65.
	 */
	public static final int kStatusSMForwardedBySCButNoConfirmation = 0x01;
	public static final int kStatusSMReplacedBySC = 0x02;
	public static final int kStatusCongestionWillRetry = 0x20;
	public static final int kStatusSMEBusyWillRetry = 0x21;
	public static final int kStatusNoSMEResponseWillRetry = 0x22;
	public static final int kStatusServiceRejectedWillRetry = 0x23;
	public static final int kStatusQualityOfServiceUnavailableWillRetry = 0x24;
	public static final int kStatusErrorInSMEWillRetry = 0x25;
	public static final int kStatusRemoteErrorNoRetry = 0x40;
	public static final int kStatusIncompatibleDestinationNoRetry = 0x41;
	public static final int kStatusSMERejectedConnectionNoRetry = 0x42;
	public static final int kStatusNotObtainableNoRetry = 0x43;
	public static final int kStatusQualityOfServiceUnavailableNoRetry = 0x44;
	public static final int kStatusInterworkingUnavailableNoRetry = 0x45;
	public static final int kStatusSMValidityPeriodExpiredNoRetry = 0x46;
	public static final int kStatusSMDeletedBySMENoRetry = 0x47;
	public static final int kStatusSMDeletedBySCAdminNoRetry = 0x48;
	public static final int kStatusSMDoesNotExistNoRetry = 0x49;
	/**
	 * The 0x60 run repeats the causes of the 0x20 run, shifted by 0x40 and with NoRetry in place
	 * of WillRetry; for example kStatusSMEBusyWillRetry is 0x21 and kStatusSMEBusyNoRetry is 0x61.
	 */
	public static final int kStatusCongestionNoRetry = 0x60;
	public static final int kStatusSMEBusyNoRetry = 0x61;
	public static final int kStatusNoSMEResponseNoRetry = 0x62;
	public static final int kStatusServiceRejectedNoRetry = 0x63;
	/**
	 * Carries the suffix 2 because kStatusQualityOfServiceUnavailableNoRetry already names 0x44.
	 */
	public static final int kStatusQualityOfServiceUnavailableNoRetry2 = 0x64;
	public static final int kStatusErrorInSMENoRetry = 0x65;

	/**
	 * Failure causes.
	 *
	 */
	public static final int kSMType0NotSupportedFailure = 0x81;
	/**
	 * Every failure cause is 0x81 or above. A Java byte holding one must be masked with & 0xff
	 * before comparison, since for example (byte) 0xd0 compares as -48 and would never equal
	 * kSIMSMSStorageFullFailure.
	 */
	public static final int kCannotReplaceSMFailure = 0x82;
	public static final int kUnspecifiedTPPIDFailure = 0x8f;
	public static final int kMessageClassNotSupportedFailure = 0x91;
	public static final int kUnspecifiedTPDCSFailure = 0x9f;
	public static final int kTPDUNotSupportedFailure = 0xb0;

	/**
	 * A separate consecutive run, 0xd0 to 0xd5, holds the SIM, storage and memory failures.
	 */
	public static final int kSIMSMSStorageFullFailure = 0xd0;
	public static final int kNoSMSStorageCapabilityInSIMFailure = 0xd1;
	public static final int kErrorInMSFailure = 0xd2;
	public static final int kMemoryCapacityExceededFailure = 0xd3;
	public static final int kSIMApplicationToolkitBusyFailure = 0xd4;
	public static final int kSIMDataDownloadFailure = 0xd5;

	/**
	 * 0xff is the largest unsigned byte value and ends the list of causes.
	 */
	public static final int kUnspecifiedFailure = 0xff;

	/**
	 * Status Report Qualifiers.
	 *
	 */
	public static final int kStatusReportFromSubmit = 0;
	public static final int kStatusReportFromCommand = 1;
	/**
	 * Indexed by the qualifier, 0 for submit and 1 for command.
	 */
	public static final String[] kStatusReportQualiferStrings =
	{
		"kStatusReportFromSubmit",
		"kStatusReportFromCommand",
	};

	/**
	 * Status of message record in store.
	 *
	 */
	public static final int kRecUnread = 0;
	public static final int kRecRead = 1;
	public static final int kStoUnsent = 2;
	public static final int kStoSent = 3;
	/**
	 * Indexed by the record status 0 to 3, in the same order as the four constants above.
	 */
	public static final String[] kMessageStatStrings =
	{
		"kRecUnread",
		"kRecRead",
		"kStoUnsent",
		"kStoSent",
	};

	/**
	* User data type identifiers
	*/
	public static final int kNormalData = 0;
	/**
	 * Identifiers run 0 to 14 with no gaps. kUserDataTypeStrings lists one name for each in the
	 * same order, so a new type must add both a constant and a string at the same position to keep
	 * the indexes matched.
	 */
	public static final int kVoicestreamNormalData = 1;
	public static final int kRingToneData = 2;
	public static final int kOperatorLogoData = 3;
	public static final int kCLILogoData = 4;
	public static final int kEmailNotificationData = 5;
	public static final int kVCardData = 6;
	public static final int kVCalendarData = 7;
	public static final int kDangerExcavateToneData = 8;
	public static final int kWapPushClientData = 9;
	public static final int kNokiaPictureMessage = 10;
	public static final int kBREWData = 11;
	public static final int kTalkNowData = 12;
	public static final int kAIMMessageData = 13;
	public static final int k5MessageData = 14;

	/**
	 * Fifteen entries, one per identifier from 0 to 14.
	 */
	public static final String[] kUserDataTypeStrings =
	{
		"kNormalData",
		"kVoicestreamNormalData",
		"kRingToneData",
		"kOperatorLogoData",
		"kCLILogoData",
		"kEmailNotificationData",
		"kVcardData",
		"kVCalendarData",
		"kDangerExcavateToneData",
		"kWapPushClientData",
		"kNokiaPictureMessage",
		"kBREWData",
		"kTalkNowData",
		"kAIMMessageData",
		"k5MessageData",
	};


// Danger specific PDU fields

	/** User data prefix of Nokia smart messages */
	public static final String kNokiaSmartMessagePrefix = "//SCK";

	/** User data prefixes of BREW and TalkNow messages */
	public static final String kBrewMessagePrefix = "//BREW";
	/**
	 * All three prefixes begin with "//". A check for one must therefore compare the full prefix,
	 * not just the leading slashes.
	 */
	public static final String kTalkNowMessagePrefix = "//KNpt";




	public static final String[][] kWSPContentTypeToServiceMappings =
	{
		{"*/*",										""},
		{"text/*",									""},
		{"text/html",								"wap"},
		{"text/plain",								""},
		{"text/x-hdml",								"wap"},
		{"text/x-ttml",								""},
		{"text/x-vCalendar",						""},
		{"text/x-vCard",							""},
		{"text/vnd.wap.wml",						"wap"},
		{"text/vnd.wap.wmlscript",					"wap"},
		{"text/vnd.wap.wta-event",					"wap"},
		{"multipart/*",								""},
		{"multipart/mixed",							""},
		{"multipart/form-data",						""},
		{"multipart/byteranges",					""},
		{"multipart/alternative",					""},
		{"application/*",							""},
		{"application/java-vm",						""},
		{"application/x-www-form-urlencoded",		""},
		{"application/x-hdmlc",						"wap"},
		{"application/vnd.wap.wmlc",				"wap"},
		{"application/vnd.wap.wmlscriptc",			"wap"},
		{"application/vnd.wap.wta-eventc",			"wap"},
		{"application/vnd.wap.uaprof",				"wap"},
		{"application/vnd.wap.wtls-ca-certificate",	"wap"},
		{"application/vnd.wap.wtls-user-certificate", "wap"},
		{"application/x-x509-ca-cert",				""},
		{"application/x-x509-user-cert",			""},
		{"image/*",									""},
		{"image/gif",								""},
		{"image/jpeg",								""},
		{"image/tiff",								""},
		{"image/png",								""},
		{"image/vnd.wap.wbmp",						""},
		{"application/vnd.wap.multipart.*",			"wap"},
		{"application/vnd.wap.multipart.mixed",		"wap"},
		{"application/vnd.wap.multipart.form-data", "wap"},
		{"application/vnd.wap.multipart.byteranges", "wap"},
		{"application/vnd.wap.multipart.alternative", "wap"},
		{"application/xml",							""},
		{"text/xml",								""},
		{"application/vnd.wap.wbxml",				"wap"},
		{"application/x-x968-cross-cert",			""},
		{"application/x-x968-ca-cert",				""},
		{"application/x-x968-user-cert",			""},
		{"text/vnd.wap.si",							"wap"},
		{"application/vnd.wap.sic",					"wap"},
		{"text/vnd.wap.sl",							"wap"},
		{"application/vnd.wap.slc",					"wap"},
		{"text/vnd.wap.co",							"wap"},
		{"application/vnd.wap.coc",					"wap"},
		{"application/vnd.wap.multipart.related",	"wap"},
		{"application/vnd.wap.sia",					"wap"},
		{"text/vnd.wap.connectivity-xml",			""},
		{"application/vnd.wap.connectivity-wbxml",	""},
		{"application/pkcs7-mime",					""},
		{"application/vnd.wap.hashed-certificate",	""},
		{"application/vnd.wap.signed-certificate",	""},
		{"application/vnd.wap.cert-response",		""},
		{"application/xhtml+xml",					"wap"},
		{"application/wml+xml",						"wap"},
		{"text/css",								""},
		{"application/vnd.wap.mms-message",			"mms"},
		{"application/vnd.wap.rollover-certificate", ""},
		{"application/vnd.wap.locc+wbxml", "" },
		{"application/vnd.wap.loc+xml", "" },
		{"application/vnd.syncml.dm+wbxml", "" },
		{"application/vnd.syncml.dm+xml", "" },
		{"application/vnd.syncml.notification", "" },
		{"application/vnd.wap.xhtml+xml","" },
		{"application/vnd.wv.csp.cir", "" },
		{"application/vnd.oma.dd+xml", "" },
		{"application/vnd.oma.drm.message", "" },
		{"application/vnd.oma.drm.content", "" },
		{"application/vnd.oma.drm.rights+xml", "" },
		{"application/vnd.oma.drm.rights+wbxml","" },
	};

}
