package danger.system;

/**
 * The reasons that the device has no service, as reported by the radio and the service
 * connection (Service's connect error) and shown by NoServiceErrorHandler. 0 means no error.
 */
public interface NoServiceErrorTypes
{
	public static final int NO_ERROR = 0;
	public static final int RADIO_NOT_FOUND = 1;
	public static final int RADIO_OFF = 2;
	public static final int SIM_NOT_READY = 3;
	/** Codes 4 to 8 are SIM card errors, which Authentication.showSIMError() presents. */
	public static final int SIM_ERROR_4 = 4;
	public static final int SIM_ERROR_5 = 5;
	public static final int SIM_ERROR_6 = 6;
	public static final int SIM_ERROR_7 = 7;
	public static final int SIM_ERROR_8 = 8;
	public static final int RADIO_UNREGISTERED = 9;
	public static final int NETWORK_UNAVAILABLE_10 = 10;
	public static final int NETWORK_UNAVAILABLE_11 = 11;
	public static final int SERVICE_NOT_AVAILABLE = 12;
	public static final int NETWORK_UNAVAILABLE_13 = 13;
	public static final int NEED_LOGIN = 14;
	public static final int ACCOUNT_DISABLED = 15;
	public static final int ROAMING_RADIO_OFF = 16;
	public static final int ROAMING_DATA_OFF = 17;
	public static final int PHONE_IN_USE = 18;
	public static final int INVALID_APN = 19;
	public static final int NETWORK_AUTHORIZATION_FAILED = 20;
	public static final int INSUFFICIENT_FUNDS = 21;

	/** The name of each code, indexed by the code, for the logs. */
	public static final String[] ERROR_NAMES = {
		"NO_ERROR",
		"RADIO_NOT_FOUND",
		"RADIO_OFF",
		"SIM_NOT_READY",
		"SIM_ERROR_4",
		"SIM_ERROR_5",
		"SIM_ERROR_6",
		"SIM_ERROR_7",
		"SIM_ERROR_8",
		"RADIO_UNREGISTERED",
		"NETWORK_UNAVAILABLE_10",
		"NETWORK_UNAVAILABLE_11",
		"SERVICE_NOT_AVAILABLE",
		"NETWORK_UNAVAILABLE_13",
		"NEED_LOGIN",
		"ACCOUNT_DISABLED",
		"ROAMING_RADIO_OFF",
		"ROAMING_DATA_OFF",
		"PHONE_IN_USE",
		"INVALID_APN",
		"NETWORK_AUTHORIZATION_FAILED",
		"INSUFFICIENT_FUNDS",
	};
}
