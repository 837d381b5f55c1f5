package danger.util;

import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * A Hashtable that matches keys by identity (==) instead of equals(), so distinct objects
 * that are equal stay distinct keys. Like Hashtable it is synchronized and holds no null key or
 * value. keys() and elements() enumerate a copy, so the table may change while they run.
 */
public class IdentityHashtable
{
	private final IdentityHashMap mMap = new IdentityHashMap();

	public IdentityHashtable()
	{
	}

	/**
	 * @return the value key had before, or null
	 */
	public synchronized Object put(Object key, Object value)
	{
		if (key == null || value == null)
			throw new NullPointerException();
		return mMap.put(key, value);
	}

	public synchronized Object get(Object key)
	{
		return mMap.get(key);
	}

	/**
	 * @return the value key had, or null
	 */
	public synchronized Object remove(Object key)
	{
		return mMap.remove(key);
	}

	public synchronized boolean containsKey(Object key)
	{
		return mMap.containsKey(key);
	}

	public synchronized int size()
	{
		return mMap.size();
	}

	public synchronized boolean isEmpty()
	{
		return mMap.isEmpty();
	}

	public synchronized void clear()
	{
		mMap.clear();
	}

	public synchronized Enumeration keys()
	{
		return new Vector(mMap.keySet()).elements();
	}

	public synchronized Enumeration elements()
	{
		return new Vector(mMap.values()).elements();
	}
}
