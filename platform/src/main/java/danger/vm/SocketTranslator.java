package danger.vm;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;

/**
 * Reaches into java.net.Socket, which keeps its implementation private, for the VM's socket
 * controls.
 */
public final class SocketTranslator
{
	private SocketTranslator()
	{
	}

	/**
	 * The SocketImpl behind socket, or null when the VM doesn't let it be reached.
	 */
	public static SocketImpl getSocketImpl(Socket socket)
	{
		try {
			Field f = Socket.class.getDeclaredField("impl");
			f.setAccessible(true);
			Object impl = f.get(socket);
			return (impl instanceof SocketImpl) ? (SocketImpl) impl : null;
		} catch (Exception e) {
			// NoSuchFieldException, IllegalAccessException, or the module system's refusal.
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}
}
