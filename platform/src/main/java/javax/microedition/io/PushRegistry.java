package javax.microedition.io;

import danger.app.Application;
import danger.midlet.MIDletSecurityManager;
import danger.midlet.Manifest;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of the inbound connections and alarms through which MIDlets of installed suites
 * ask to be started. Entries are kept per connection string, with the MIDlet class, the
 * allowed-sender filter and the suite that registered them.
 */
public class PushRegistry
{
    /** Registrations by connection string. */
    private static final Hashtable sConnections = new Hashtable();
    /** Alarm times by MIDlet class name. */
    private static final Hashtable sAlarms = new Hashtable();

    private static final class Entry
    {
	final String midlet;
	final String filter;
	final Manifest suite;

	Entry(String midlet, String filter, Manifest suite)
	{
	    this.midlet = midlet;
	    this.filter = filter;
	    this.suite = suite;
	}
    }

    private PushRegistry()
    {
    }

    /**
     * Registers connection for a MIDlet of the calling suite. The connection must name a
     * scheme and a local end ("scheme://:port" or similar); one already registered throws.
     */
    public static void registerConnection(String connection, String midlet,
					  String filter)
	throws ClassNotFoundException, IOException
    {
	if (connection == null || midlet == null || filter == null)
	    throw new IllegalArgumentException("null argument");
	int colon = connection.indexOf("://");
	if (colon <= 0)
	    throw new IllegalArgumentException("invalid connection");
	MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_PUSH, connection);

	Manifest suite = Manifest.getCurrentManifest();
	if (suite.getMIDlet(midlet) == null)
	    throw new ClassNotFoundException(midlet);

	String scheme = connection.substring(0, colon);
	if (!isSupportedScheme(scheme))
	    throw new ConnectionNotFoundException("unsupported push connection: " + connection);

	synchronized (sConnections) {
	    Entry e = (Entry) sConnections.get(connection);
	    if (e != null && e.suite != suite)
		throw new IOException("connection already registered");
	    sConnections.put(connection, new Entry(midlet, filter, suite));
	}
    }

    /**
     * Only the suite that registered a connection may remove it.
     */
    public static boolean unregisterConnection(String connection)
    {
	if (connection == null)
	    return false;
	synchronized (sConnections) {
	    Entry e = (Entry) sConnections.get(connection);
	    if (e == null)
		return false;
	    if (e.suite != currentSuite())
		throw new SecurityException("connection registered by another suite");
	    sConnections.remove(connection);
	    return true;
	}
    }

    /**
     * The calling suite's registered connections. Inbound data is not buffered while a MIDlet
     * is not running, so asking only for connections with input pending gives none.
     */
    public static String[] listConnections(boolean available)
    {
	Vector v = new Vector();
	if (!available) {
	    Manifest suite = currentSuite();
	    synchronized (sConnections) {
		for (Enumeration keys = sConnections.keys(); keys.hasMoreElements(); ) {
		    String c = (String) keys.nextElement();
		    if (((Entry) sConnections.get(c)).suite == suite)
			v.addElement(c);
		}
	    }
	}
	String[] result = new String[v.size()];
	v.copyInto(result);
	return result;
    }

    public static String getMIDlet(String connection)
    {
	Entry e = lookup(connection);
	return e != null ? e.midlet : null;
    }

    public static String getFilter(String connection)
    {
	Entry e = lookup(connection);
	return e != null ? e.filter : null;
    }

    /**
     * Records when midlet wants to be started; 0 cancels. Returns the time it replaced, or 0.
     */
    public static long registerAlarm(String midlet, long time)
	throws ClassNotFoundException, ConnectionNotFoundException
    {
	if (midlet == null)
	    throw new IllegalArgumentException("null midlet");
	MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_PUSH, midlet);
	if (currentSuite().getMIDlet(midlet) == null)
	    throw new ClassNotFoundException(midlet);
	synchronized (sAlarms) {
	    Long old = (Long) ((time != 0) ?
			       sAlarms.put(midlet, new Long(time)) :
			       sAlarms.remove(midlet));
	    return old != null ? old.longValue() : 0;
	}
    }

    /**
     * Datagram and socket server ends; the schemes a suite can listen on.
     */
    private static boolean isSupportedScheme(String scheme)
    {
	return scheme.equals("socket") || scheme.equals("datagram");
    }

    private static Entry lookup(String connection)
    {
	if (connection == null)
	    return null;
	synchronized (sConnections) {
	    Entry e = (Entry) sConnections.get(connection);
	    return (e != null && e.suite == currentSuite()) ? e : null;
	}
    }

    private static Manifest currentSuite()
    {
	return Manifest.getManifest(Application.getCurrentApp());
    }
}
