/*
 * Checks that LzssStringDecoder rebuilds a known string from a fixed encoded byte array when the
 * input arrives in several pieces. Every byte but a final tail goes through repeated consumeData
 * calls, and finish receives the tail and returns the whole decoded text, so the decoder must keep
 * its state across calls.
 */
package tests.danger.util.LzssStringDecoder;

import danger.util.LzssStringDecoder;

import junit.framework.TestCase;

public class TEST extends TestCase {

    public void test_decode() {
        LzssStringDecoder dec = new LzssStringDecoder();

        String expect = "HelloWorld 123 Hello , how are you? "
            + "HelloWorld HelloWorld buhuhu where are you?";
        byte[] outline = new byte[] {
            (byte)0xff, 'H', 'e', 'l', 'l', 'o', 'W', 'o', 'r',
            0x7f, 'l', 'd', ' ', '1', '2', '3', ' ', (byte)0xee,
            (byte)0xf2, (byte)0xff, ' ', ',', ' ', 'h', 'o', 'w', ' ',
                'a', (byte)0xff, 'r', 'e', ' ', 'y', 'o', 'u', '?',
                ' ',
            (byte)0xdc, (byte)0xee, (byte)0xf8, 0x12, '\b', 'b', 'u',
                'h', ')', (byte)0x00, ' ', 'w', 3, 'h', 'e',
                '\n', (byte)0x00, '\t', (byte)0x05
        };
        String result;

        // Feed the data in chunks of varying size, including empty ones.
        int offs, count;
        // Chunk sizes cycle 1, 2, 3, 4, 0, 1, 2 and so on, so zero-length calls and chunk
        // boundaries at many different offsets are exercised; the loop stops once the next chunk
        // would reach or pass the end of the array.
        count = 1;
        offs = 0;
        while (offs + count < outline.length) {
            dec.consumeData(outline, offs, count);
            offs += count;
            if (++count > 4) count = 0;
        }

        // Whatever bytes the loop did not feed go to finish, whose return value must equal the
        // full expected string.
        result = dec.finish(outline, offs, outline.length - offs);
        assertEquals("#1", expect, result);
    }
}
