package danger.util;

import java.util.Enumeration;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * A Hashtable whose keys are held weakly: an entry goes away once nothing else holds its key.
 * Keys match by equals(). Like Hashtable it is synchronized and holds no null key or value.
 * keys() and elements() enumerate a copy of the live entries.
 */
public class WeakHashtable
{
	private final WeakHashMap mMap = new WeakHashMap();

	public WeakHashtable()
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
		return (key == null) ? null : mMap.get(key);
	}

	/**
	 * @return the value key had, or null
	 */
	public synchronized Object remove(Object key)
	{
		return (key == null) ? null : mMap.remove(key);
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
		Vector keys = new Vector(mMap.size());
		Object[] live = mMap.keySet().toArray();
		for (int i = 0; i < live.length; i++) {
			if (live[i] != null)
				keys.addElement(live[i]);
		}
		return keys.elements();
	}

	public synchronized Enumeration elements()
	{
		return new Vector(mMap.values()).elements();
	}
}
