package danger.system.phone;

/**
 * A ModemErrorResult carries the modem's error response.
 */
public final class ModemErrorResult extends ATDriverError
{
	/**
	 * Base code is fixed at 3. The response string is kept as given.
	 */
	public ModemErrorResult(String inResponse)
	{
		super(3);
		response = inResponse;
	}
	
	/**
	 * The entire string containing the error result.
	 */
	public String response;
}
