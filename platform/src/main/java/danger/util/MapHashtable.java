package danger.util;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * A Hashtable over a map that decides how its keys match and are held. Like Hashtable it is
 * synchronized and holds no null key or value. keys() and elements() enumerate a copy, so the
 * table may change while they run.
 */
abstract class MapHashtable
{
	final Map mMap;

	MapHashtable(Map map)
	{
		mMap = map;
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

	public synchronized int size()
	{
		return mMap.size();
	}

	public synchronized boolean isEmpty()
	{
		return mMap.isEmpty();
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
