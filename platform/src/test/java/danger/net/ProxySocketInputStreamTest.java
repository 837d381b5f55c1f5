package danger.net;

import java.io.InterruptedIOException;

import org.junit.Test;

/**
 * A read on a resumable connection's stream honours the socket's read timeout.
 */
public class ProxySocketInputStreamTest
{
	@Test(timeout = 10000, expected = InterruptedIOException.class)
	public void arrayReadTimesOutWithoutData() throws Exception
	{
		ProxySocketInputStream in = new ProxySocketInputStream(null, new Object());
		in.setTimeout(200);
		in.read(new byte[16]);
	}
}
