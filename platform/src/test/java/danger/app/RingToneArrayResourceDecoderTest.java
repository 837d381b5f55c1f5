package danger.app;

import static org.junit.Assert.assertEquals;

import danger.audio.Tone;
import danger.util.ByteArray;

import org.junit.Test;

/**
 * A ring tone array as SimBundleCompiler writes it from a line such as
 * <code>tone id=1 classID=387 flags=4 volume=80</code>: an 18-byte tone chunk, which ends inside
 * the volume and lyric group.
 */
public class RingToneArrayResourceDecoderTest
{
	@Test
	public void toneAfterAChunkWithVolumeIsReadFromItsOwnChunk()
	{
		byte[] data = new byte[8 + 12 + 2 * 18];
		ByteArray.writeShort(data, 4, 1);      // one group
		ByteArray.writeShort(data, 6, 2);      // two tones
		ByteArray.writeInt(data, 16, 2);       // the group's two tones
		for (int i = 0; i < 2; i++) {
			int p = 20 + 18 * i;
			ByteArray.writeInt(data, p, 18);   // chunk size
			ByteArray.writeInt(data, p + 8, i + 1);   // tone id
			ByteArray.writeShort(data, p + 12, 387);  // class
			data[p + 14] = 2;                  // outputs
			data[p + 15] = 4;                  // flags: sound
			ByteArray.writeShort(data, p + 16, 80);   // volume
		}

		Tone[] tones = new RingToneArrayResourceDecoder(null, data).getRingToneArray();
		assertEquals(1, tones[0].getResourceID());
		assertEquals(2, tones[1].getResourceID());
		assertEquals(387, tones[1].getToneClass());
	}
}
