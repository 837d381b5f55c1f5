package tests.danger.util.WeakIdentityHashtable;

import danger.util.WeakIdentityHashtable;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

public class TEST extends TestCase  
{
	/**
	 * Test method of the <code>WeakIdentityHashtable</code> class.
	 *
	 */
	public void test()
	{
		WeakIdentityHashtable worefung = new WeakIdentityHashtable();
		
		//Null key is bad, bad
		
		try
		{
			// put must throw NullPointerException for a null key; reaching the next line fails the
			// test.
			worefung.put(null, new TEST[2 * 1024]);
			throw new AssertionFailedError();
		}
		catch(NullPointerException e)
		{
			//expected
		}
		
		//Neither is a null value
		
		try
		{
			worefung.put(new TEST[2 * 1024], null);
			throw new AssertionFailedError();
		}
		catch(NullPointerException e)
		{
			//expected
		}

		// Each key is held by tests only during its iteration, yet get must still find it.
		for(int x = 0; x < 5000; x++)
		{
			TEST tests[] = new TEST[1024];
			Object o = new Object();
			
			worefung.put(tests, o);
			
			assertEquals(worefung.get(tests), o);
		}
	}
}
