package tests.danger.util.WeakHashtable;

import danger.util.WeakHashtable;

import java.util.Enumeration;

import junit.framework.TestCase;

public class TEST extends TestCase  
{
	/**
	 * Test method of the <code>WeakHashtable</code> class.
	 *
	 */
	public void test()
	{
		WeakHashtable hash = new WeakHashtable();
		
		Object keys[] = new Object []
		{
			new Object(),
			new Object(),
			new Object(),
			new Object(),
			new Object(),
		};
		
		String values[] = new String []
		{
			"a",
			"b",
			"c",
			"d",
			"e",
		};
		
		//Store things in hashtable
		hash.put(keys[0], values[0]);
		hash.put(keys[1], values[1]);
		hash.put(keys[2], values[2]);
		hash.put(keys[3], values[3]);
		hash.put(keys[4], values[4]);
		
		assertFalse(hash.isEmpty());
		
		//Check size
		assertTrue(hash.size() == keys.length);
		
		//Confirm keys()' results
		int numKeys = 0;
		for (Enumeration e = hash.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			
			// Keys are compared by identity, so each enumerated key must be one of the stored
			// objects.
			assertTrue(
				key == keys[0] ||
				key == keys[1] ||
				key == keys[2] ||
				key == keys[3] ||
				key == keys[4]);
			
			numKeys++;
		}
		// All five keys are still held by keys[], so none can drop out of the table while it is
		// counted.
		assertTrue(numKeys == 5);
		
		//Confirm elements()' results
		int numElements = 0;
		for (Enumeration e = hash.elements(); e.hasMoreElements();)
		{
			Object value = e.nextElement();
			
			assertTrue(value instanceof String);
			
			assertTrue(
				value == values[0] ||
				value == values[1] ||
				value == values[2] ||
				value == values[3] ||
				value == values[4]);
			
			numElements++;
		}
		assertTrue(numElements== 5);
		
		//Test retrieving stuff
		assertTrue(
			hash.get(keys[0]) == values[0]);
		
		//Test removing stuff
		assertTrue(
			hash.remove(keys[1]) == values[1]);
		
		//Test overwriting stuff
		assertTrue(
			hash.put(keys[2], values[2]) == values[2]);
		//And again ...
		assertTrue(
			hash.put(keys[3], values[4]) == values[3]);
		
		//Test retrieval again ...
		assertTrue(
			hash.get(keys[4]) == values[4]);
		
		//Test with more complex keys ... specifically
		//String, which has exact equality on its content.
		
		String str_a = new String("abc");
		String str_b = new String("abc");
	
		//Store ....
		hash.put(str_a, values[0]);
		// str_b equals str_a by content, so this put replaces the entry and get(str_a) yields
		// values[1].
		hash.put(str_b, values[1]);
		
		//Retrieve.
		assertTrue(
			hash.get(str_a) == values[1]);
		

		//Test with many large keys
		for(int x = 0; x < 5000; x++)
		{
			// Each array key is unreachable after its iteration, so the table has to keep working
			// while earlier keys can be reclaimed.
			Object []ki = new Object [1024];
			Object value = new Object();
			
			hash.put(ki, value);
			assertEquals(hash.get(ki), value);
		}
	}
}
