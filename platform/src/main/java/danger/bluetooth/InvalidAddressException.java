/*
 * Checked exception that can carry an optional message describing the failure.
 */
package danger.bluetooth;

public class InvalidAddressException extends Exception {
	public InvalidAddressException() {
		super();
	}

	public InvalidAddressException(String inMessage) {
		super(inMessage);
	}
}
