package danger.util;

import java.util.IdentityHashMap;

/**
 * A Hashtable that matches keys by identity (==) instead of equals(), so distinct objects
 * that are equal stay distinct keys. Like Hashtable it is synchronized and holds no null key or
 * value. keys() and elements() enumerate a copy, so the table may change while they run.
 */
public class IdentityHashtable extends MapHashtable
{
	public IdentityHashtable()
	{
		super(new IdentityHashMap());
	}

	public synchronized void clear()
	{
		mMap.clear();
	}
}
