package danger.system.phone;

final public class SIMIOError extends ATDriverError {

	/**
	 * PhoneException maps this SW1 value to INCORRECT_PASSWORD.
	 */
	public static final int SW1_SECURITY = 0x98;

    public final int sw1;

	public SIMIOError(int inSw1, int inSw2) {
		// 3 is the SIM I/O error code of ATDriverError
		super(3);
		sw1 = inSw1;
	}
}
