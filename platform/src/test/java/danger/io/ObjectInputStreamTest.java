/*
 * Round-trips Storable objects through an ObjectOutputStream into a byte buffer, then reads them
 * back with an ObjectInputStream that readerOf builds over the same bytes. One test checks that a
 * RingToneObject keeps its bytes, name and validity. The other writes an object whose body the
 * reader cannot parse, then a second object, and checks that the reader still lands on the second
 * one.
 */
package danger.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.SimBundleDataTest;
import danger.audio.RingToneObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Objects written to a stream, as the data stores keep them, are read back whole and in step.
 */
public class ObjectInputStreamTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
	}

	/**
	 * Reads a snapshot of what was written before this call; anything written to the output stream
	 * later is not seen.
	 */
	private static ObjectInputStream readerOf(ByteArrayOutputStream written)
	{
		return new ObjectInputStream(new ByteArrayInputStream(written.toByteArray()));
	}

	@Test
	public void recordedRingToneKeepsItsDataAndName() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(new RingToneObject(new byte[] { 1, 2, 3 }, "Take 1"));
		RingToneObject tone = (RingToneObject) readerOf(bytes).readObject();
		assertTrue(tone.isValid());
		assertArrayEquals(new byte[] { 1, 2, 3 }, tone.getBytes());
		assertEquals("Take 1", tone.getName());
	}

	@Test
	public void objectWithAFormatErrorIsSkippedWhole() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// a version list whose count is negative, then four bytes the reader never gets to
		out.writeObject(new Storable() {
			public void writeToStream(ObjectOutputStream os) throws IOException
			{
				os.writeByte((byte) 0);
				os.writeShort((short) -1);
				os.writeInt(0x01020304);
			}
			public void readFromStream(ObjectInputStream is, int version) {}
			public int getClassID() { return NetworkObject.TYPE_SYSTEM_VERSION_INFO; }
			public int getClassVersion() { return 1; }
		});
		out.writeObject(new RingToneObject(7));
		ObjectInputStream in = readerOf(bytes);
		// The result is ignored: only where the stream is left matters, so this read must use up
		// the whole broken body, or the next read starts mid-object.
		in.readObject();
		// ID 7 comes back only if the second object is read from its true start.
		assertEquals(7, ((RingToneObject) in.readObject()).getID());
	}
}
