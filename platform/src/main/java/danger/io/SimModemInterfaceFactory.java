package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Simulator only, a stand-in for the device's radio: the simulator has no modem, so its AT
 * command channels end in this plain simulated one. It answers every command line with "OK"
 * (AT+CGMR with the radio's version first); it has no network, SIM or audio path behind it.
 * A command line that answer() leaves unanswered waits until the driver cancels it by writing a
 * bare carriage return, which is answered with "ERROR".
 */
public class SimModemInterfaceFactory extends ModemInterfaceFactory
{
	/** The answer to AT+CGMR: hardware part, software major and minor, as the radio gives them. */
	private static final String VERSION = "(7.23.4)";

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

	/**
	 * The radio's answer to a command line (without its carriage return), or null to leave it
	 * unanswered.
	 */
	protected String answer(String command)
	{
		return command.equals("AT+CGMR") ? VERSION + "\rOK\r" : "OK\r";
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

	private final Hashtable mChannels = new Hashtable();

	/** One channel: the driver's commands come in on mOut, the answers go out on mIn. */
	private final class Channel
	{
		private final StringBuffer mLine = new StringBuffer();
		private final StringBuffer mPending = new StringBuffer();
		private boolean mUnanswered;

		final InputStream mIn = new InputStream() {
			public int read() throws IOException {
				synchronized (mPending) {
					while (mPending.length() == 0) {
						try {
							mPending.wait();
						} catch (InterruptedException e) {
							throw new InterruptedIOException();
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
				if (mUnanswered) {
					mUnanswered = false;
					send("ERROR\r");
				}
				return;
			}
			String text = answer(line);
			mUnanswered = (text == null);
			if (text != null)
				send(text);
		}

		private void send(String text)
		{
			synchronized (mPending) {
				mPending.append(text);
				mPending.notifyAll();
			}
		}
	}
}
