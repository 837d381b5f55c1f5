/*
 * Opens connections from a URL-style name. The text before the first colon picks the scheme, the
 * permission check for that scheme runs, and then a connection object for the scheme is built with
 * the requested mode and timeout. The stream helpers open a connection in one direction and hand
 * back its stream. If the connection can't give that kind of stream, they close it first.
 */
package javax.microedition.io;

import danger.midlet.MIDletSecurityManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens connections by URL: "http:" and "https:" give an HttpConnection, "socket://host:port"
 * a SocketConnection and "ssl://host:port" a SecureConnection. Each scheme is checked against the MIDlet's permissions first.
 */
public class Connector
{
    /**
     * Access modes are bit flags, so READ_WRITE is 3; open accepts only these three values, so 0
     * or any other combination fails.
     */
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int READ_WRITE = READ | WRITE;

    /** Milliseconds a connection with timeouts waits before it gives up. */
    private static final int TIMEOUT = 30000;

    private Connector()
    {
    }

    public static Connection open(String name) throws IOException
    {
	return open(name, READ_WRITE, false);
    }

    public static Connection open(String name, int mode) throws IOException
    {
	return open(name, mode, false);
    }

    /**
     * Without timeouts a connection waits for as long as it takes.
     */
    public static Connection open(String name, int mode, boolean timeouts)
	throws IOException
    {
	if (name == null)
	    throw new IllegalArgumentException("null name");
	if (mode != READ && mode != WRITE && mode != READ_WRITE)
	    throw new IllegalArgumentException("invalid mode");
	int colon = name.indexOf(':');
	if (colon <= 0)
	    throw new IllegalArgumentException("invalid name");
	String scheme = name.substring(0, colon);
	int timeout = timeouts ? TIMEOUT : 0;

	if (scheme.equals("http")) {
	    MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_HTTP, name);
	    return new HttpConnectionImpl(name, mode, timeout);
	} else if (scheme.equals("https")) {
	    MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_HTTPS, name);
	    return new HttpConnectionImpl(name, mode, timeout);
	} else if (scheme.equals("socket")) {
	    MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_SOCKET, name);
	    return new SocketConnectionImpl(name, mode, timeout);
	} else if (scheme.equals("ssl")) {
	    MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_SSL, name);
	    return new SecureConnectionImpl(name, mode, timeout);
	}
	throw new ConnectionNotFoundException("unsupported scheme: " + scheme);
    }

    public static DataInputStream openDataInputStream(String name)
	throws IOException
    {
	return new DataInputStream(openInputStream(name));
    }

    public static DataOutputStream openDataOutputStream(String name)
	throws IOException
    {
	return new DataOutputStream(openOutputStream(name));
    }

    public static InputStream openInputStream(String name) throws IOException
    {
	Connection c = open(name, READ);
	// The connection is closed before throwing so that a scheme without an input side doesn't
	// leave an open connection behind.
	if (!(c instanceof InputConnection)) {
	    c.close();
	    throw new IllegalArgumentException("not an input connection");
	}
	return ((InputConnection) c).openInputStream();
    }

    public static OutputStream openOutputStream(String name) throws IOException
    {
	Connection c = open(name, WRITE);
	if (!(c instanceof OutputConnection)) {
	    c.close();
	    throw new IllegalArgumentException("not an output connection");
	}
	return ((OutputConnection) c).openOutputStream();
    }
}
