/*
 * Background recording is driven by start(), which opens a host input line if one exists and
 * launches a thread running record(). That loop keeps appending little-endian 16-bit samples to an
 * in-memory buffer while mThread still names it. stop() and abort() both go through finish(),
 * which clears mThread to end the loop and closes the line. stop() then encodes the buffer and may
 * write it to a file, while abort() drops it. Started, stopped and aborted events go out through
 * the JAudio engine. Shared state is guarded by the object lock, with mThread and mPaused volatile
 * because the recording thread reads them outside it.
 */
package danger.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/**
 * The Recorder of the simulator: it records 16 bit PCM from the host's audio input
 * (javax.sound) and hands it out in the requested Format.RecordType (raw, WAV or AIF). Where the
 * host has no input line, a plain stand-in for the device's microphone takes its place: it records
 * silence, in real time, as the simulator plays sound silently without an output line.
 */
class SimRecorder extends Recorder {

    // Audio event codes (event type -18).
    private static final int WHAT_RECORDING_STARTED = -7;
    private static final int WHAT_RECORDING_STOPPED = -8;
    private static final int WHAT_RECORDING_ABORTED = -9;

    private final JAudio mAudio;
    private TargetDataLine mLine;
    /**
     * Null when idle. finish() ends a recording by clearing this field, not by interrupting the
     * thread.
     */
    private volatile Thread mThread;
    /**
     * PCM collected so far, appended under the object lock. abort() sets it to null.
     */
    private ByteArrayOutputStream mRecorded;
    private AudioFormat mFormat;
    private int mRecordType;
    private String mFileName;
    private volatile boolean mPaused;
    /**
     * Peak of the last kept block, as a percentage of full scale.
     */
    private int mLevel;
    /**
     * Milliseconds. The recording loop stops itself once the kept PCM reaches this length.
     */
    private int mMaxDuration = DEFAULT_MAX_RECORD_TIME;
    /**
     * The encoded result of the last stop(). It is null before that, or if encoding failed.
     */
    private byte[] mData;

    SimRecorder(JAudio audio) {
        mAudio = audio;
    }

    public void destroy() {
        abort();
        mData = null;
    }

    public int start(int format, int samplePerSecond, int channel) {
        return start(null, format, samplePerSecond, channel);
    }

    public synchronized int start(String fileName, int format, int samplesPerSecond, int channel) {
        // A paused recording still has its thread, so it also blocks a new start.
        if (mThread != null)
            return Errors.HARDWARE_FAILED;
        // Signed little-endian samples, which the peak parsing in record() and the byte swap in
        // encode() both assume.
        mFormat = new AudioFormat(samplesPerSecond, 16, channel, true, false);
        try {
            mLine = AudioSystem.getTargetDataLine(mFormat);
            mLine.open(mFormat);
        } catch (Exception e) {
            mLine = null;	// no input line: record silence
        } catch (OutOfMemoryError e) {
            return Errors.OUT_OF_MEMORY;
        }
        mRecordType = format;
        mFileName = fileName;
        mRecorded = new ByteArrayOutputStream();
        // getData() returns null until this recording is stopped.
        mData = null;
        mPaused = false;
        if (mLine != null)
            mLine.start();
        // The thread passes itself to record() so the loop can tell when it has been ended or
        // replaced.
        mThread = new Thread("SimRecorder") {
            public void run() {
                record(this);
            }
        };
        mThread.start();
        mAudio.post(WHAT_RECORDING_STARTED, 0, 0);
        return Errors.OK;
    }

    private void record(Thread self) {
        TargetDataLine line = mLine;	// stop() may clear mLine while a read is under way
        // without a line, a tenth of a second of silence at a time
        byte[] buf = new byte[line != null ? line.getBufferSize() / 4 + 2
                              : mFormat.getFrameSize() * Math.max(1, (int) mFormat.getSampleRate() / 10)];
        // Without a line the buffer holds a tenth of a second, e.g. 2 * 800 = 1600 bytes for 8000
        // Hz mono.
        while (mThread == self) {
            // An even byte count keeps each 16-bit sample whole within one read.
            int n = line != null ? line.read(buf, 0, buf.length & ~1) : silence(buf);
            // Input read while paused is discarded, so paused time adds nothing to the duration.
            if (n <= 0 || mPaused)
                continue;
            int peak = 0;
            // Low byte, then high byte sign-extended by the shift. For example, 0x00, 0x80 gives
            // -32768, whose absolute value 32768 makes the level 100.
            for (int i = 0; i + 1 < n; i += 2)
                peak = Math.max(peak, Math.abs((short) ((buf[i] & 0xFF) | (buf[i + 1] << 8))));
            synchronized (this) {
                // A stop or abort between the read and here must not append to a buffer already
                // encoded or dropped.
                if (mThread != self)
                    return;
                mLevel = peak * 100 / 32768;
                mRecorded.write(buf, 0, n);
            }
            if (getCurrentDuration() >= mMaxDuration) {
                // Ends and encodes exactly as a caller's stop() would, from this thread.
                stop();
                return;
            }
        }
    }

    /** Waits as long as the silence in buf lasts; its length. */
    private int silence(byte[] buf) {
        try {
            // Milliseconds = bytes * 1000 / (frame size * rate). For example, 1600 bytes of 2-byte
            // frames at 8000 Hz gives 100 ms.
            Thread.sleep(buf.length * 1000L / (mFormat.getFrameSize() * (long) mFormat.getSampleRate()));
        } catch (InterruptedException e) {
            // An interrupted wait counts as no data, which the loop skips.
            return 0;
        }
        return buf.length;
    }

    public synchronized void abort() {
        // ABORTED is posted only if a recording was running. A later stop() then finds nothing to
        // finish.
        if (finish())
            mAudio.post(WHAT_RECORDING_ABORTED, 0, 0);
        mRecorded = null;
    }

    public synchronized void stop() {
        if (!finish())
            return;
        // If writing the file fails below, mData still holds the encoded bytes, but ABORTED is
        // posted instead of STOPPED.
        mData = encode(mRecorded.toByteArray());
        if (mFileName != null && mData != null) {
            try {
                FileOutputStream out = new FileOutputStream(new File(mFileName));
                try {
                    out.write(mData);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                System.out.println("AUDIO: SimRecorder could not write " + mFileName + ": " + e);
                mAudio.post(WHAT_RECORDING_ABORTED, 0, 0);
                return;
            }
        }
        mAudio.post(WHAT_RECORDING_STOPPED, 0, 0);
    }

    /** Ends the recording thread and closes the line; false if nothing was recording. */
    private boolean finish() {
        if (mThread == null)
            return false;
        // Clearing this makes the recording loop exit.
        mThread = null;
        if (mLine != null) {
            mLine.stop();
            mLine.close();
        }
        mLine = null;
        mLevel = 0;
        return true;
    }

    private byte[] encode(byte[] pcm) {
        if (mRecordType == Format.RecordType.RAW_PCM)
            return pcm;
        // AIF and AIF_IMA_ADPCM both give an uncompressed AIFF. Every other type gives a WAV.
        AudioFileFormat.Type type = (mRecordType == Format.RecordType.AIF || mRecordType == Format.RecordType.AIF_IMA_ADPCM)
                ? AudioFileFormat.Type.AIFF : AudioFileFormat.Type.WAVE;
        if (type == AudioFileFormat.Type.AIFF) {
            // AIFF samples are big-endian
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                // Swaps in place the fresh array from toByteArray().
                byte b = pcm[i];
                pcm[i] = pcm[i + 1];
                pcm[i + 1] = b;
            }
        }
        // The endianness flag must match the bytes: big-endian after the swap for AIFF,
        // little-endian for WAVE.
        AudioFormat f = new AudioFormat(mFormat.getSampleRate(), 16, mFormat.getChannels(), true,
                                        type == AudioFileFormat.Type.AIFF);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Frame count = bytes / frame size, e.g. 16000 bytes of mono 16-bit is 8000 frames.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), f, pcm.length / f.getFrameSize()), type, out);
            return out.toByteArray();
        } catch (Exception e) {
            // Null makes stop() skip the file write.
            return null;
        }
    }

    public synchronized void pause() {
        if (mThread != null)
            mPaused = true;
    }

    public synchronized void resume() {
        // Has no effect unless pause() was called during a recording.
        mPaused = false;
    }

    public synchronized boolean isRecording() {
        // Paused counts as not recording.
        return mThread != null && !mPaused;
    }

    public synchronized boolean isPaused() {
        return mThread != null && mPaused;
    }

    public synchronized int getRecordMonitorLevel() {
        return mLevel;
    }

    public void setMaxDuration(int msec) {
        mMaxDuration = msec;
    }

    public int getMaxDuration() {
        return mMaxDuration;
    }

    public synchronized int getCurrentDuration() {
        if (mRecorded == null || mFormat == null)
            return 0;
        // Milliseconds = bytes * 1000 / (frame size * rate), in long arithmetic. For example,
        // 32000 bytes at 8000 Hz mono gives 2000 ms.
        return (int) (mRecorded.size() * 1000L / (mFormat.getFrameSize() * (long) mFormat.getSampleRate()));
    }

    public synchronized byte[] getData() {
        return mData;
    }
}
