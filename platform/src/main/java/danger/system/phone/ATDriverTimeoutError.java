package danger.system.phone;

/**
 * Thrown when the modem does not answer an AT command in time, after the driver has resynced
 * the channel so that the command can be sent again.
 */
public class ATDriverTimeoutError extends ATDriverError
{
	public ATDriverTimeoutError()
	{
		super(ERROR_COMMAND_TIMEOUT);
	}
}
