package danger.system.phone;

import danger.io.SimModemInterfaceFactory;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A scripted modem for the ATDriver and SystemPhone tests: installed as the modem interface
 * factory (ATInterface.installFactory) when the simulator runs with
 * com.ixrador.ATInterface.useTestInterface = 1, it answers the AT commands that the driver
 * writes. A test pushes the answer for a command line (such as "AT+CPIN?") and pops it again
 * afterwards; a command without a pushed answer gets the simulated radio's answer.
 * "AT%FREEZE_UNTIL_CANCEL" gets no answer until the driver cancels it by writing a bare carriage
 * return. The latest instance is TEST_ATInterface.sMe.
 */
public class TEST_ATInterface extends SimModemInterfaceFactory
{
	/** The instance the tests talk to. */
	static TEST_ATInterface sMe;

	private static final String FREEZE_COMMAND = "AT%FREEZE_UNTIL_CANCEL";

	/** Pushed answers: command line to a Vector used as a stack of answers. */
	private final Hashtable mResponses = new Hashtable();

	/** Command lines received and not yet taken by waitForCommandStartsWith. */
	private final Vector mCommands = new Vector();

	public TEST_ATInterface()
	{
		sMe = this;
	}

	/** Answers the next sends of command with response, upper-cased. */
	void pushResponseForCommand(String command, String response)
	{
		pushResponseForCommandDontUpperCaseResponse(command, response.toUpperCase());
	}

	/** Answers the next sends of command with response as given. */
	void pushResponseForCommandDontUpperCaseResponse(String command, String response)
	{
		synchronized (mResponses) {
			Vector stack = (Vector)mResponses.get(command);
			if (stack == null) {
				stack = new Vector();
				mResponses.put(command, stack);
			}
			stack.addElement(response);
		}
	}

	/** Drops the answer pushed last for command. */
	void popResponseForCommand(String command)
	{
		synchronized (mResponses) {
			Vector stack = (Vector)mResponses.get(command);
			if (stack != null && !stack.isEmpty()) {
				stack.removeElementAt(stack.size() - 1);
				if (stack.isEmpty())
					mResponses.remove(command);
			}
		}
	}

	/**
	 * Waits up to timeout milliseconds for a command line that starts with prefix and returns
	 * it, or returns null. Commands received before it are discarded.
	 */
	String waitForCommandStartsWith(String prefix, int timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		synchronized (mCommands) {
			while (true) {
				while (!mCommands.isEmpty()) {
					String c = (String)mCommands.elementAt(0);
					mCommands.removeElementAt(0);
					if (c.startsWith(prefix))
						return c;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				try {
					mCommands.wait(left);
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
	}

	protected String answer(String command)
	{
		synchronized (mCommands) {
			mCommands.addElement(command);
			mCommands.notifyAll();
		}
		if (command.equals(FREEZE_COMMAND))
			return null;
		synchronized (mResponses) {
			Vector stack = (Vector)mResponses.get(command);
			if (stack != null && !stack.isEmpty())
				return (String)stack.lastElement();
		}
		return super.answer(command);
	}
}
