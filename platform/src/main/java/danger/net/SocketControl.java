package danger.net;

import danger.app.Event;
import danger.vm.SocketTranslator;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketImpl;

/**
 * Controls for a {@link Socket} object. The methods this class provides are
 * implemented by the ProxySocket classes, meaning that they provide the
 * interface to the given features, but functionally don't do anything if the
 * {@link Socket} isn't backed by a ProxySocketImpl.
 *
 * @see ProxySocketImpl
 */
public class SocketControl
{
	/**
	 * Returns false when the socket is not backed by a ProxySocketImpl.
	 */
	public static boolean setResumable( Socket socket, boolean flag) throws IOException
	{
		ProxySocketImpl pimpl = getImpl(socket);
		
		if(pimpl == null)
			return false;
		
		return pimpl.setResumable(flag);
	}
	
	public static boolean getResumable( Socket socket)
	{
		ProxySocketImpl pimpl = getImpl(socket);
		
		if(pimpl == null)
			return false;
		
		return pimpl.getResumable();
	}

	/**
	 * Does nothing for sockets not backed by a ProxySocketImpl.
	 */
	public static void setPauseEvent(Socket socket, Event e)
	{
		ProxySocketImpl pimpl = getImpl(socket);
		
		if(pimpl == null)
			return;
		
		pimpl.setPauseEvent(e);
	}
	
	public static void setResumeEvent(Socket socket, Event e)
	{
		ProxySocketImpl pimpl = getImpl(socket);
		
		if(pimpl == null)
			return;
		
		pimpl.setResumeEvent(e);
	}
	
	/**
	 * Returns null for any other socket implementation. This null is what turns every public
	 * method here into a no-op.
	 */
	private static final ProxySocketImpl getImpl(final Socket socket)
	{
		SocketImpl impl = SocketTranslator.getSocketImpl(socket);
		
		if(!(impl instanceof ProxySocketImpl)) {
			System.err.println( "No resumable sockets under the simulator, sorry.");
			return null;
		}
		
		return (ProxySocketImpl) impl;
	}
	
	private SocketControl() {}
}
