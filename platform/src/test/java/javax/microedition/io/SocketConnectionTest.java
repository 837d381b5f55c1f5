package javax.microedition.io;

import danger.BootedSimulatorTest;
import danger.ui.IconPickerWindowsTest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * A socket connection to a port that refuses it fails with an IOException, which the caller
 * handles as an I/O failure. Runs on a thread of the booted simulator's running app.
 */
public class SocketConnectionTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		BootedSimulatorTest.bootAsUser();
	}

	@AfterClass
	public static void removePrefs()
	{
		BootedSimulatorTest.removePrefs();
	}

	@Test
	public void refusedConnectionIsAnIOException() throws Throwable
	{
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final int port = server.getLocalPort();
		server.close();
		IconPickerWindowsTest.onAppThread(new IconPickerWindowsTest.Steps() {
			public void run() throws Exception
			{
				try {
					Connector.open("socket://localhost:" + port).close();
					fail("connected to a closed port");
				} catch (IOException expected) {
				}
			}
		});
	}
}
