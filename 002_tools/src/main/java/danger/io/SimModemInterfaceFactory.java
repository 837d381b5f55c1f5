package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Simulator only: the modem's AT command channels. The simulator has no radio of its own; when
 * the system property com.ixrador.modem names a modem reachable over TCP ("host:port", e.g. a
 * modem emulator or a serial-to-TCP bridge), each channel is a connection to port + channel on
 * that host. Without it no channel opens, and the hardware falls back to the phone without a
 * radio (DummyPhone).
 */
public class SimModemInterfaceFactory extends ModemInterfaceFactory
{
	public InputStream openInputStream(int channel) throws IOException
	{
		return connect(channel).getInputStream();
	}

	public OutputStream openOutputStream(int channel) throws IOException
	{
		return connect(channel).getOutputStream();
	}

	public void closeChannel(int channel)
	{
		Socket s;
		synchronized (mChannels) {
			s = (Socket) mChannels.remove(new Integer(channel));
		}
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// the channel is gone either way
			}
		}
	}

	/**
	 * The connection of the channel, opened on first use.
	 */
	private Socket connect(int channel) throws IOException
	{
		synchronized (mChannels) {
			Socket s = (Socket) mChannels.get(new Integer(channel));
			if (s != null)
				return s;
			String modem = System.getProperty("com.ixrador.modem");
			if (modem == null || modem.length() == 0)
				throw new IOException("no modem: com.ixrador.modem is not set");
			int colon = modem.lastIndexOf(':');
			if (colon == -1)
				throw new IOException("com.ixrador.modem must be host:port, not " + modem);
			int port;
			try {
				port = Integer.parseInt(modem.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new IOException("com.ixrador.modem must be host:port, not " + modem);
			}
			s = new Socket(modem.substring(0, colon), port + channel);
			mChannels.put(new Integer(channel), s);
			return s;
		}
	}

	private final Hashtable mChannels = new Hashtable();
}
