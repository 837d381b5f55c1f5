package danger.util;

import java.util.WeakHashMap;

/**
 * A Hashtable whose keys are held weakly: an entry goes away once nothing else holds its key.
 * Keys match by equals(). Like Hashtable it is synchronized and holds no null key or value.
 * keys() and elements() enumerate a copy of the live entries.
 */
public class WeakHashtable extends MapHashtable
{
	public WeakHashtable()
	{
		super(new WeakHashMap());
	}
}
