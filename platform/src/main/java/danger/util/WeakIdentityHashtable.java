package danger.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A Hashtable whose keys are held weakly and matched by identity (==): an entry goes away
 * once nothing else holds its key. It is synchronized and, like Hashtable, holds no null key or
 * value.
 */
public class WeakIdentityHashtable
{
	private final HashMap mMap = new HashMap();
	private final ReferenceQueue mQueue = new ReferenceQueue();

	public WeakIdentityHashtable()
	{
	}

	/**
	 * @return the value key had before, or null
	 */
	public synchronized Object put(Object key, Object value)
	{
		if (key == null || value == null)
			throw new NullPointerException();
		expunge();
		return mMap.put(new Key(key, mQueue), value);
	}

	public synchronized Object get(Object key)
	{
		if (key == null)
			return null;
		expunge();
		return mMap.get(new Key(key, null));
	}

	/**
	 * @return the value key had, or null
	 */
	public synchronized Object remove(Object key)
	{
		if (key == null)
			return null;
		expunge();
		return mMap.remove(new Key(key, null));
	}

	/** Drops the entries whose key has been collected. */
	private void expunge()
	{
		Object ref;
		while ((ref = mQueue.poll()) != null)
			mMap.remove(ref);
	}

	/**
	 * A weak reference to a key that hashes and compares by the key's identity. Once the key is
	 * collected it equals only itself, which lets expunge remove its entry.
	 */
	private static final class Key extends WeakReference
	{
		private final int mHash;

		Key(Object key, ReferenceQueue queue)
		{
			super(key, queue);
			mHash = System.identityHashCode(key);
		}

		public int hashCode()
		{
			return mHash;
		}

		public boolean equals(Object o)
		{
			if (o == this)
				return true;
			if (!(o instanceof Key))
				return false;
			Object k = get();
			return k != null && k == ((Key) o).get();
		}
	}
}
