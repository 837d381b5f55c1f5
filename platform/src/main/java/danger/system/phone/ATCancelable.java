package danger.system.phone;

/**
 * A handle on an AT command that was queued with one of ATDriver's async calls.
 */
public interface ATCancelable
{
	/**
	 * Cancels the command: a command still waiting in the queue is dropped, and one already
	 * sent is interrupted where the radio supports it.
	 */
	public void cancel();

	/**
	 * Returns the command's state: 1 queued, 2 sent to the modem, 3 finished, 4 canceled.
	 */
	public int getState();
}
