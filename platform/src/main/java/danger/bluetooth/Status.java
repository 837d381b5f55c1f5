package danger.bluetooth;

import danger.util.StringUtils;

/**
 * Maps daemon reply strings to integer status codes.
 */
public class Status
{
	private static final String  PREFIX_STATUS          = "status ";
	private static final String  PREFIX_UNKNOWN_COMMAND = "unk_cmd";
	private static final String  PREFIX_NO_COMMAND      = "no_cmd";
	private static final String  PREFIX_COMMAND_REFUSED = "refused";
	private static final String  PREFIX_INVALID_ARGUMENT= "arg";

	/*
	 * Success (non-negative) generic status messages.
	 */
	public static final int COMMAND_INITIATED = 2;
	public static final int COMMAND_SUCCEEDED = 0;

	/*
	 * Failed (negative) generic status messages.
	 */
	public static final int INVALID_STATUS = -1;
	public static final int UNKNOWN_COMMAND = -2;
	public static final int NO_COMMAND = -3;
	public static final int COMMAND_REFUSED = -4;
	public static final int INVALID_ARGUMENT = -5;
	public static final int COMMAND_FAILED = -6;
	public static final int COMMAND_CANCELLED = -7;

	/**
	 * Converts a status string into an integer status type.
	 * @param inStatus The status string to convert.
	 * @returns One of the status codes.
	 */
	public static int parse(final String inStatus)
	{
		int status = INVALID_STATUS;

		if (StringUtils.isEmpty(inStatus) == false) {
			// Prefixes are tried in this order, and the first match wins.
			if (inStatus.startsWith(PREFIX_UNKNOWN_COMMAND) == true) {
				status = UNKNOWN_COMMAND;
			} else if (inStatus.startsWith(PREFIX_NO_COMMAND) == true) {
				status = NO_COMMAND;
			} else if (inStatus.startsWith(PREFIX_COMMAND_REFUSED) == true) {
				status = COMMAND_REFUSED;
			} else if (inStatus.startsWith(PREFIX_INVALID_ARGUMENT) == true) {
				status = INVALID_ARGUMENT;
			} else if (inStatus.startsWith(PREFIX_STATUS) == true) {
				try {
					// "status 5" gives 5 and "status -6" gives -6. "status x" or a bare "status "
					// gives INVALID_STATUS.
					status = Integer.parseInt(inStatus.substring(PREFIX_STATUS.length()));
				} catch (Exception e) {
					status = INVALID_STATUS;
				}
			}
		}

		// Empty input and unrecognised prefixes give INVALID_STATUS.
		return status;
	}

	/**
	 * Determines if a given status code is an error
	 * @param inStatus The status code to evaluate
	 * @returns True if the status code describes an error condition. False otherwise.
	 */
	public static boolean isError(final int inStatus)
	{
		// Only 0 and 2 count as success. Any other code is an error, including positive ones such
		// as 1.
		boolean error = true;

		switch (inStatus) {
			case COMMAND_INITIATED:
			case COMMAND_SUCCEEDED:
				error = false;
				break;
		}

		return error;
	}
}
