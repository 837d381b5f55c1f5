package danger.system.phone;

import danger.io.ModemInterfaceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A scripted modem for the ATDriver and SystemPhone tests: installed as the modem interface
 * factory (ATInterface.installFactory) when the simulator runs with
 * com.ixrador.ATInterface.useTestInterface = 1, it answers the AT commands that the driver
 * writes. A test pushes the answer for a command line (such as "AT+CPIN?") and pops it again
 * afterwards; a command without a pushed answer gets "OK" (AT+CGMR its version first).
 * "AT%FREEZE_UNTIL_CANCEL" gets no answer until the driver cancels it by writing a bare carriage
 * return. The latest instance is TEST_ATInterface.sMe.
 */
public class TEST_ATInterface extends ModemInterfaceFactory
{
	/** The instance the tests talk to. */
	static TEST_ATInterface sMe;

	private static final String FREEZE_COMMAND = "AT%FREEZE_UNTIL_CANCEL";

	/** The answer to AT+CGMR: hardware part, software major and minor, as the radio gives them. */
	private static final String VERSION = "(7.23.4)";

	/** Pushed answers: command line to a Vector used as a stack of answers. */
	private final Hashtable mResponses = new Hashtable();

	/** Command lines received and not yet taken by waitForCommandStartsWith. */
	private final Vector mCommands = new Vector();

	private final Hashtable mChannels = new Hashtable();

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

	private String responseFor(String command)
	{
		synchronized (mResponses) {
			Vector stack = (Vector)mResponses.get(command);
			if (stack != null && !stack.isEmpty())
				return (String)stack.lastElement();
			// the radio's version, which the driver reads for the features the radio supports
			return command.equals("AT+CGMR") ? VERSION + "\rOK\r" : "OK\r";
		}
	}

	private Channel channel(int channel)
	{
		synchronized (mChannels) {
			Integer key = new Integer(channel);
			Channel c = (Channel)mChannels.get(key);
			if (c == null) {
				c = new Channel();
				mChannels.put(key, c);
			}
			return c;
		}
	}

	public InputStream openInputStream(int channel) throws IOException
	{
		return channel(channel).mIn;
	}

	public OutputStream openOutputStream(int channel) throws IOException
	{
		return channel(channel).mOut;
	}

	public void closeChannel(int channel)
	{
		synchronized (mChannels) {
			mChannels.remove(new Integer(channel));
		}
	}

	/** One channel: the driver's commands come in on mOut, the answers go out on mIn. */
	private final class Channel
	{
		private final StringBuffer mLine = new StringBuffer();
		private final StringBuffer mPending = new StringBuffer();
		private boolean mFrozen;

		final InputStream mIn = new InputStream() {
			public int read() throws IOException {
				synchronized (mPending) {
					while (mPending.length() == 0) {
						try {
							mPending.wait();
						} catch (InterruptedException e) {
							throw new java.io.InterruptedIOException();
						}
					}
					char c = mPending.charAt(0);
					mPending.deleteCharAt(0);
					return c & 0xff;
				}
			}

			public int available() {
				synchronized (mPending) {
					return mPending.length();
				}
			}
		};

		final OutputStream mOut = new OutputStream() {
			public void write(int b) {
				char c = (char)(b & 0xff);
				if (c == '\r' || c == '\n') {
					if (c == '\r')
						lineDone(mLine.toString());
					mLine.setLength(0);
				} else {
					mLine.append(c);
				}
			}
		};

		private void lineDone(String line)
		{
			if (line.length() == 0) {
				// A bare carriage return cancels a frozen command.
				if (mFrozen) {
					mFrozen = false;
					answer("ERROR\r");
				}
				return;
			}
			synchronized (mCommands) {
				mCommands.addElement(line);
				mCommands.notifyAll();
			}
			if (line.equals(FREEZE_COMMAND)) {
				mFrozen = true;
				return;
			}
			answer(responseFor(line));
		}

		private void answer(String text)
		{
			synchronized (mPending) {
				mPending.append(text);
				mPending.notifyAll();
			}
		}
	}
}
