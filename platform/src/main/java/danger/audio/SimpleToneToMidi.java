package danger.audio;

import java.io.ByteArrayOutputStream;

/**
 * Turns a MIDP tone sequence into a type 0 standard MIDI file.
 * <p>A tone sequence is a VERSION header, an optional TEMPO and RESOLUTION definition, any number of
 * block definitions, then one or more events: a note with its duration, PLAY_BLOCK, SET_VOLUME or a
 * REPEAT of the note that follows. A sequence that breaks these rules or holds a value out of range
 * is refused with an IllegalArgumentException.</p>
 */
public class SimpleToneToMidi {
    // Tone sequence event codes.
    private static final int VERSION = -2;
    private static final int TEMPO = -3;
    private static final int RESOLUTION = -4;
    private static final int BLOCK_START = -5;
    private static final int BLOCK_END = -6;
    private static final int PLAY_BLOCK = -7;
    private static final int SET_VOLUME = -8;
    private static final int REPEAT = -9;
    private static final int SILENCE = -1;

    private static final int DEFAULT_TEMPO = 30;       // times 4 gives 120 beats per minute
    private static final int DEFAULT_RESOLUTION = 64;  // 64 units to a whole note
    /** MIDI ticks per quarter note. */
    private static final int TICKS_PER_QUARTER = 480;

    private byte[] mSeq;
    private int[] mBlockStart;
    private int[] mBlockEnd;
    private int mResolution;
    private int mVelocity;
    private int mPendingTicks;
    private ByteArrayOutputStream mTrack;

    public SimpleToneToMidi() {
    }

    /**
     * Converts a tone sequence to the bytes of a MIDI file.
     *
     * @throws IllegalArgumentException if the sequence is null or not well formed
     */
    public byte[] toMidiBytes(byte[] data) {
        if (data == null || data.length < 2)
            throw new IllegalArgumentException("tone sequence too short");
        mSeq = data;
        mBlockStart = new int[128];
        mBlockEnd = new int[128];
        for (int i = 0; i < 128; i++)
            mBlockStart[i] = -1;
        mResolution = DEFAULT_RESOLUTION;
        mVelocity = 127;
        mPendingTicks = 0;
        mTrack = new ByteArrayOutputStream();

        if (data[0] != VERSION || data[1] != 1)
            throw new IllegalArgumentException("tone sequence must start with VERSION 1");
        int pos = 2;
        int tempo = DEFAULT_TEMPO;
        if (pos < data.length && data[pos] == TEMPO) {
            tempo = value(pos + 1);
            if (tempo < 5 || tempo > 127)
                throw new IllegalArgumentException("tempo out of range: " + tempo);
            pos += 2;
        }
        if (pos < data.length && data[pos] == RESOLUTION) {
            mResolution = value(pos + 1);
            if (mResolution < 1 || mResolution > 127)
                throw new IllegalArgumentException("resolution out of range: " + mResolution);
            pos += 2;
        }
        // block definitions: only their bounds are recorded here, they are played by PLAY_BLOCK
        while (pos < data.length && data[pos] == BLOCK_START) {
            int block = blockNumber(pos + 1);
            int start = pos + 2;
            int end = checkEvents(start, block);
            mBlockStart[block] = start;
            mBlockEnd[block] = end;
            pos = end + 2;
        }
        if (pos >= data.length)
            throw new IllegalArgumentException("tone sequence has no events");
        if (checkEvents(pos, -1) != data.length)
            throw new IllegalArgumentException("unexpected BLOCK_END");

        // tempo meta event: microseconds per quarter note
        int usPerQuarter = 60000000 / (tempo * 4);
        writeVarLen(0);
        mTrack.write(0xFF);
        mTrack.write(0x51);
        mTrack.write(3);
        mTrack.write((usPerQuarter >> 16) & 0xFF);
        mTrack.write((usPerQuarter >> 8) & 0xFF);
        mTrack.write(usPerQuarter & 0xFF);
        play(pos, data.length);
        // end of track
        writeVarLen(mPendingTicks);
        mTrack.write(0xFF);
        mTrack.write(0x2F);
        mTrack.write(0);
        byte[] track = mTrack.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "MThd");
        writeInt(out, 6, 4);
        writeInt(out, 0, 2);                 // format 0
        writeInt(out, 1, 2);                 // one track
        writeInt(out, TICKS_PER_QUARTER, 2);
        writeAscii(out, "MTrk");
        writeInt(out, track.length, 4);
        out.write(track, 0, track.length);
        return out.toByteArray();
    }

    private int value(int pos) {
        if (pos >= mSeq.length)
            throw new IllegalArgumentException("tone sequence truncated");
        return mSeq[pos];
    }

    private int blockNumber(int pos) {
        int block = value(pos);
        if (block < 0)
            throw new IllegalArgumentException("block number out of range: " + block);
        return block;
    }

    /**
     * Checks the events from pos up to the BLOCK_END of the given block (or the end of the data
     * when block is -1) and returns the index where they stop.
     */
    private int checkEvents(int pos, int block) {
        int count = 0;
        while (pos < mSeq.length) {
            int code = mSeq[pos];
            if (code == BLOCK_END) {
                if (block < 0 || value(pos + 1) != block)
                    throw new IllegalArgumentException("BLOCK_END does not match");
                if (count == 0)
                    throw new IllegalArgumentException("empty block " + block);
                return pos;
            }
            if (code == PLAY_BLOCK) {
                int played = blockNumber(pos + 1);
                if (played == block || mBlockStart[played] < 0)
                    throw new IllegalArgumentException("undefined block " + played);
                if (block >= 0 && plays(played, block))
                    throw new IllegalArgumentException("block " + played + " plays block " + block);
                pos += 2;
            } else if (code == SET_VOLUME) {
                int volume = value(pos + 1);
                if (volume < 0 || volume > 100)
                    throw new IllegalArgumentException("volume out of range: " + volume);
                pos += 2;
            } else if (code == REPEAT) {
                int times = value(pos + 1);
                if (times < 2 || times > 127)
                    throw new IllegalArgumentException("repeat out of range: " + times);
                checkTone(pos + 2);
                pos += 4;
            } else if (code >= SILENCE) {
                checkTone(pos);
                pos += 2;
            } else
                throw new IllegalArgumentException("unexpected event " + code);
            count++;
        }
        if (block >= 0)
            throw new IllegalArgumentException("block " + block + " not ended");
        return pos;
    }

    /**
     * Returns whether the defined block from plays the block target, directly or through other blocks.
     */
    private boolean plays(int from, int target) {
        for (int pos = mBlockStart[from]; pos < mBlockEnd[from]; pos += mSeq[pos] == REPEAT ? 4 : 2) {
            if (mSeq[pos] == PLAY_BLOCK && (mSeq[pos + 1] == target || plays(mSeq[pos + 1], target)))
                return true;
        }
        return false;
    }

    private void checkTone(int pos) {
        int note = value(pos);
        int duration = value(pos + 1);
        if (note < SILENCE)
            throw new IllegalArgumentException("note out of range: " + note);
        if (duration < 1)
            throw new IllegalArgumentException("duration out of range: " + duration);
    }

    /**
     * Writes the MIDI events for the (already checked) events from pos up to end.
     */
    private void play(int pos, int end) {
        while (pos < end) {
            int code = mSeq[pos];
            if (code == PLAY_BLOCK) {
                int block = mSeq[pos + 1];
                // a block may not play a block that leads back to it, so this cannot recurse forever
                play(mBlockStart[block], mBlockEnd[block]);
                pos += 2;
            } else if (code == SET_VOLUME) {
                mVelocity = mSeq[pos + 1] * 127 / 100;
                pos += 2;
            } else if (code == REPEAT) {
                for (int i = mSeq[pos + 1]; i > 0; i--)
                    tone(mSeq[pos + 2], mSeq[pos + 3]);
                pos += 4;
            } else {
                tone(code, mSeq[pos + 1]);
                pos += 2;
            }
        }
    }

    private void tone(int note, int duration) {
        // duration is in 1/resolution of a whole note, a whole note being four quarters
        int ticks = duration * 4 * TICKS_PER_QUARTER / mResolution;
        if (note == SILENCE || mVelocity == 0) {
            mPendingTicks += ticks;
            return;
        }
        writeVarLen(mPendingTicks);
        mTrack.write(0x90);
        mTrack.write(note);
        mTrack.write(mVelocity);
        writeVarLen(ticks);
        mTrack.write(0x80);
        mTrack.write(note);
        mTrack.write(0);
        mPendingTicks = 0;
    }

    private void writeVarLen(int value) {
        int buffer = value & 0x7F;
        while ((value >>= 7) > 0) {
            buffer <<= 8;
            buffer |= ((value & 0x7F) | 0x80);
        }
        while (true) {
            mTrack.write(buffer & 0xFF);
            if ((buffer & 0x80) != 0)
                buffer >>= 8;
            else
                break;
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++)
            out.write(s.charAt(i));
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--)
            out.write((value >> (8 * i)) & 0xFF);
    }
}
