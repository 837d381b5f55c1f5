/*
 * Negative integer resource IDs from -10000 down to -10081, every one distinct. They serve as keys
 * into a resource database; the menu launcher looks up ID_PREFERENCES and ID_SECURITY with
 * ResourceDatabase.getString on the "midp" bundle.
 */
package danger.midlet;

public interface MIDPResources
{
	/**
	 * Security prompts come in TITLE and WARN pairs, with the warning one below its title, for
	 * example -10000 and -10001.
	 */
	public static final int ID_SECURITY_NET_ACCESS_TITLE			= -10000;
	public static final int ID_SECURITY_NET_ACCESS_WARN			= -10001;
	
	public static final int ID_SECURITY_ONESHOT_YES				= -10002;
	public static final int ID_SECURITY_ONESHOT_NO				= -10003;
	
	
	/**
	 * This value is -10004, separate from ID_SECURITY_ONESHOT_NO at -10003 and from ID_SETTING_NO
	 * at -10075.
	 */
	public static final int ID_SECURITY_NO				= -10004;
	
	public static final int kAlcatel						= -10005;
	public static final int ID_SECURITY_OK_CMD			= -10006;
	
	/**
	 * Popup menu IDs are scattered through the range rather than kept together.
	 */
	public static final int kNetworkAccessPopupMenu		= -10007;
	public static final int kMessagingPopupMenu			= -10008;
	
	public static final int ID_SECURITY_PHONE_TITLE		= -10009;
	public static final int ID_SECURITY_PHONE_WARN		= -10010;
	
	public static final int ID_SECURITY_LOCAL_CONNECTIVITY_TITLE =	-10011;
	public static final int ID_SECURITY_LOCAL_CONNECTIVITY_WARN = -10012;
	
	public static final int ID_SECURITY_APPLICATION_AUTO_INVOCATION_TITLE = -10013;
	public static final int ID_SECURITY_APPLICATION_AUTO_INVOCATION_WARN = -10014;

	public static final int ID_SECURITY_MESSAGING_TITLE	= -10015;
	public static final int ID_SECURITY_MESSAGING_WARN	= -10016;
	
	public static final int ID_SECURITY_MULTIMEDIA_RECORDING_TITLE = -10017;
	public static final int ID_SECURITY_MULTIMEDIA_RECORDING_WARN = -10018;
	
	public static final int ID_SECURITY_READ_USER_DATA_ACCESS_TITLE = -10019;
	public static final int ID_SECURITY_READ_USER_DATA_ACCESS_WARN = -10020;
	
	public static final int ID_SECURITY_WRITE_USER_DATA_ACCESS_TITLE = -10021;
	public static final int ID_SECURITY_WRITE_USER_DATA_ACCESS_WARN = -10022;

	public static final int ID_SECURITY_BLANKET			= -10023;
	public static final int ID_SECURITY_SESSION			= -10024;
	
	public static final int kCasio							= -10025;
	
	public static final int kMultimediaCapturePopupMenu 			= -10026;
	public static final int kModifyingPrivateDataPopupMenu 			= -10027;

	/**
	 * The eight category menus run from -10028 to -10035, and their matching entries run from
	 * -10036 to -10043 in the same order. Each entry is therefore its menu ID minus 8, for example
	 * kPhoneCallsMenu -10029 and kPhoneCalls -10037.
	 */
	public static final int kOverviewMenu						= -10028;
	public static final int kPhoneCallsMenu					= -10029;
	public static final int kNetworkAccessMenu					= -10030;
	public static final int kLocalConnectivityMenu				= -10031;
	public static final int kStartingOtherApplicationsMenu		= -10032;
	public static final int kMessagingMenu						= -10033;
	public static final int kMultimediaCaptureMenu				= -10034;
	public static final int kModifyingPrivateDataMenu			= -10035;
	
	public static final int kOverview							= -10036;
	public static final int kPhoneCalls						= -10037;
	public static final int kNetworkAccess						= -10038;
	public static final int kLocalConnectivity					= -10039;
	public static final int kStartingOtherApplications			= -10040;
	public static final int kMessaging							= -10041;
	public static final int kMultimediaCapture					= -10042;
	public static final int kModifyingPrivateData				= -10043;
	
	/**
	 * Values -10044 through -10058 form one contiguous run, followed by -10059.
	 */
	public static final int kFujitsu						= -10044;
	public static final int kKyocera						= -10045;
	public static final int kLGElectronics				= -10046;
	public static final int kLGInfoComm					= -10047;
	public static final int kMitsubishi					= -10048;
	public static final int kMotorola						= -10049;
	public static final int kNEC							= -10050;
	public static final int kNokia							= -10051;
	public static final int kPanasonic					= -10052;
	public static final int kRIM							= -10053;
	public static final int kSamsung						= -10054;
	public static final int kSanyo							= -10055;
	public static final int kSharp						= -10056;
	public static final int kSiemens						= -10057;
	public static final int kSonyEricsson					= -10058;
	public static final int kDeviceManufacturers			= -10059;

	public static final int kPreferences					= -10060;
	public static final int kPreferencesMenu				= -10061;
	
	/** A preference entry for the default device name of coalesced MIDs **/
	public static final int ID_DEVICE_NAME_DEF				= -10062;
	
	public static final int ID_SECURITY_LOCATION_TITLE		= -10063;
	public static final int ID_SECURITY_LOCATION_WARN		= -10064;
	
	/**
	 * The later categories break the minus-8 offset: kLocationMenu -10067 pairs with kLocation
	 * -10068, and kReadingPrivateDataMenu -10070 with kReadingPrivateData -10071.
	 */
	public static final int kLocalConnectivityPopupMenu				= -10065;
	public static final int kLocationPopupMenu										= -10066;
	
	public static final int kLocationMenu 												= -10067;
	public static final int kLocation 														= -10068;
	
	public static final int kReadingPrivateDataPopupMenu  				= -10069;
	public static final int kReadingPrivateDataMenu								= -10070;
	public static final int kReadingPrivateData	  								= -10071;
	
	/**
	 * A separate five-value set from -10072 to -10076, apart from the ID_SECURITY_BLANKET,
	 * SESSION, ONESHOT and NO strings.
	 */
	public static final int ID_SETTING_BLANKET				= -10072;
	public static final int ID_SETTING_SESSION				= -10073;
	public static final int ID_SETTING_ONESHOT				= -10074;
	public static final int ID_SETTING_NO					= -10075;
	public static final int ID_SETTING_INHERIT				= -10076;
	
	public static final int ID_PROTECTION_DOMAINS			= -10077;
	
	public static final int kSecurityConflict					= -10078;
	
	public static final int kLimitedSecurity					= -10079;
	
	/**
	 * The menu launcher reads these two as its command labels. Any new ID must not reuse a value;
	 * the next free one is -10082.
	 */
	public static final int ID_PREFERENCES				= -10080;
	public static final int ID_SECURITY					= -10081;
}
