/*
 * Gives a sound its data and playback controls on top of one engine voice, which is created in the
 * constructor and kept until destroy or, for auto-delete objects, collection. Every loader ends in
 * loadFromFile. Generated tones and caller PCM are first packed into a mono WAV image by loadPcm,
 * and then the engine decodes the frame count and rate. That rate, mOriginalRate, is the base for
 * turning frames into the voice's microsecond positions and sample rates into the voice's
 * percentage speed, so each of those conversions needs a load first. Most other calls forward
 * straight to the voice or its fields.
 */
package danger.audio;

import danger.app.Event;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * A Sound of the simulator: the sampled data is played by the simulator's audio engine.
 */
class SimSound extends Sound {

    /**
     * Rate reported by getRate; setRate and setPlaybackRate move it while the data keeps
     * mOriginalRate.
     */
    private int mSampleRate;
    /**
     * Decoded rate of the loaded data, 0 until a load succeeds; the rate and position methods test
     * it before dividing by it.
     */
    private int mOriginalRate;
    /**
     * Decoded length in frames, and the upper limit for loop points.
     */
    private int mFrames;
    /**
     * Loop bounds in frames, both 0 when looping is off.
     */
    private int mLoopStart;
    private int mLoopEnd;

    SimSound(int format, JAudio audio) {
        mFormat = format;
        mAudio = audio;
        mVoice = audio.createVoice(JAudio.WHAT_SOUND_STOPPED, JAudio.WHAT_SOUND_LOOPED);
    }

    public byte[] getData() {
        return mVoice.getData();
    }

    public boolean loadFromFile(byte[] data) {
        int type = mAudio.getFileType(data);
        int[] properties = mAudio.getCodecDecodedProperties(data);
        // Properties are read before the voice loads, so data the engine can't describe is refused
        // without loading it. On any failure the fields keep their previous values.
        if (properties == null || !mVoice.load(data, type))
            return false;
        mFrames = properties[0];
        // properties[0] is the frame count and properties[1] the sample rate; a new load restarts
        // at the data's own rate.
        mSampleRate = mOriginalRate = properties[1];
        // Loop points from the previous data may lie past the new end, so they are cleared.
        mLoopStart = mLoopEnd = 0;
        return true;
    }

    /**
     * Loads a sine wave of freq Hz lasting duration milliseconds.
     */
    public boolean loadFromFrequency(int freq, int duration, int sampleRate, int sampleSizeInBits) {
        // A rate out of range or a negative length fails before any buffer is made; a duration of
        // 0 gives zero frames.
        if (sampleRate < MIN_SAMPLE_RATE || sampleRate > MAX_SAMPLE_RATE || duration < 0)
            return false;
        // The long product keeps large durations from overflowing: 500 ms at 8000 Hz gives 500 *
        // 8000 / 1000 = 4000 frames.
        int frames = (int) ((long) duration * sampleRate / 1000);
        // Any size above 8 bits makes 16-bit samples of two bytes each, so the example above takes
        // 8000 bytes.
        boolean sixteen = sampleSizeInBits > 8;
        byte[] pcm = new byte[frames * (sixteen ? 2 : 1)];
        for (int i = 0; i < frames; i++) {
            // Sample i lies at i / sampleRate seconds; at 8000 Hz a 1000 Hz tone repeats every 8
            // frames.
            double v = Math.sin(2 * Math.PI * freq * i / sampleRate);
            if (sixteen) {
                // A peak of 32000 stays under 32767, and 125 under 127, so no sample wraps. The
                // low byte goes first, matching loadPcm's little-endian format.
                int s = (int) (v * 32000);
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            } else
                pcm[i] = (byte) (v * 125);
        }
        // Generated tones are loaded with looping off.
        return loadPcm(pcm, frames, sampleRate, sixteen ? 16 : 8, 0, 0);
    }

    public boolean loadFromCustom8bit(byte[] dataPtr, int length, int sampleRate, int startLoopPoint, int endLoopPoint) {
        // Only the first length samples are used; a null array or a length past its end is
        // refused.
        if (dataPtr == null || length < 0 || length > dataPtr.length)
            return false;
        byte[] pcm = new byte[length];
        System.arraycopy(dataPtr, 0, pcm, 0, length);
        return loadPcm(pcm, length, sampleRate, 8, startLoopPoint, endLoopPoint);
    }

    public boolean loadFromCustom16bit(short[] dataPtr, int length, int sampleRate, int startLoopPoint, int endLoopPoint) {
        if (dataPtr == null || length < 0 || length > dataPtr.length)
            return false;
        byte[] pcm = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            // Each short is split low byte first: -2 (0xFFFE) becomes 0xFE and then 0xFF.
            pcm[2 * i] = (byte) dataPtr[i];
            pcm[2 * i + 1] = (byte) (dataPtr[i] >> 8);
        }
        return loadPcm(pcm, length, sampleRate, 16, startLoopPoint, endLoopPoint);
    }

    /** Wraps signed little-endian mono PCM in a WAV file and loads it. */
    private boolean loadPcm(byte[] pcm, int frames, int sampleRate, int bits, int loopStart, int loopEnd) {
        // The custom loaders pass the caller's rate unchecked, so the range is tested here.
        if (sampleRate < MIN_SAMPLE_RATE || sampleRate > MAX_SAMPLE_RATE)
            return false;
        try {
            // Signed, little-endian, one channel: the layout all three callers build.
            AudioFormat format = new AudioFormat(sampleRate, bits, 1, true, false);
            AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), format, frames);
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            // AudioSystem adds the WAV header, so the engine decodes this like any loaded file;
            // any exception from the stream or writer becomes false.
            AudioSystem.write(in, AudioFileFormat.Type.WAVE, wav);
            if (!loadFromFile(wav.toByteArray()))
                return false;
        } catch (Exception e) {
            return false;
        }
        // setSampleLoopPoints returns false both for rejected points and for looping off, so the
        // extra test makes end <= start, such as (0, 0), a success. Points that fail its range
        // checks leave the data loaded but return false.
        return setSampleLoopPoints(loopStart, loopEnd) || loopEnd <= loopStart;
    }

    /**
     * Loop points with the end after the start make the sound loop until it is stopped; equal
     * points (0, 0) turn looping off.
     */
    public boolean setSampleLoopPoints(int startLoopPoint, int endLoopPoint) {
        // Equal or reversed points turn looping off: (0, 0) or (50, 10) clear the bounds, stop the
        // voice looping forever, and return false.
        if (endLoopPoint <= startLoopPoint) {
            mLoopStart = mLoopEnd = 0;
            mVoice.setLoopForever(false);
            return false;
        }
        // Points outside the data, or closer together than MIN_LOOP_SIZE, are refused and leave
        // the bounds and looping flag unchanged.
        if (startLoopPoint < 0 || endLoopPoint > mFrames || endLoopPoint - startLoopPoint < MIN_LOOP_SIZE)
            return false;
        mLoopStart = startLoopPoint;
        mLoopEnd = endLoopPoint;
        mVoice.setLoopForever(true);
        return true;
    }

    public int getSampleStartLoopPoint() {
        return mLoopStart;
    }

    public int getSampleEndLoopPoint() {
        return mLoopEnd;
    }

    /** A new sample rate plays the data faster or slower. */
    public void setRate(int rate) {
        if (rate >= MIN_SAMPLE_RATE && rate <= MAX_SAMPLE_RATE && mOriginalRate > 0) {
            mSampleRate = rate;
            // The voice takes its speed as a percent of the data's rate: 11025 on 22050 Hz data
            // gives 11025 * 100 / 22050 = 50.
            mVoice.setRate(rate * 100 / mOriginalRate);
        }
    }

    public int getRate() {
        return mSampleRate;
    }

    public void setPlaybackRate(int newRate) {
        if (newRate > 0 && mOriginalRate > 0) {
            mVoice.setRate(newRate);
            // This is the inverse of setRate: 200 percent on 8000 Hz data reports a rate of 16000.
            mSampleRate = mOriginalRate * newRate / 100;
        }
    }

    public int getPlaybackRate() {
        return mVoice.getRate();
    }

    public int getPlaybackLength() {
        return mFrames;
    }

    public int getPlaybackPosition() {
        // The voice position is in microseconds: 250000 at 8000 Hz gives 250000 * 8000 / 1000000 =
        // 2000 frames.
        return (int) ((long) mVoice.getPosition() * mOriginalRate / 1000000L);
    }

    public void setPlaybackPosition(int frames) {
        if (mOriginalRate > 0)
            mVoice.setPosition((int) ((long) frames * 1000000L / mOriginalRate));
    }

    /** Lengths and positions are measured in frames of the data's own rate. */
    public int framesToMicroseconds(int frames) {
        // Returns 0 instead of dividing by a zero rate before any load; with 44100 Hz data, 44100
        // frames give 1000000.
        return (mOriginalRate == 0) ? 0 : (int) ((long) frames * 1000000L / mOriginalRate);
    }

    public int microsecondsToFrames(int microseconds) {
        // With no data loaded the rate is 0, so every value maps to frame 0.
        return (int) ((long) microseconds * mOriginalRate / 1000000L);
    }

    // ----------------------------------------------------------------------------
    // Simulator state behind the AbstractPlayableAudio calls
    // ----------------------------------------------------------------------------
    private final JAudio mAudio;
    /**
     * One voice per object, released by destroy or finalize.
     */
    private final JAudio.Voice mVoice;
    private final int mFormat;

    public int getUniqueID() {
        return mVoice.mID;
    }

    public int getMediaType() {
        // Until data is loaded the constructor's format is reported; after that, the type the
        // engine detected.
        return mVoice.isLoaded() ? mVoice.getType() : mFormat;
    }

    public void setVolumeClass(int volumeClass) {
        mVoice.setVolumeClass(volumeClass);
    }

    public int getVolumeClass() {
        return mVoice.mVolumeClass;
    }

    public void setLoopingEnabled(boolean on) {
        mVoice.setLoopForever(on);
    }

    public boolean isLoopingEnabled() {
        return mVoice.isLoopForever();
    }

    public int getCurrentLoopNumber() {
        return mVoice.getLoopNumber();
    }

    public void setStereoPosition(int position) {
        // Stored as given, with no range check here.
        mVoice.mPan = position;
    }

    public int getStereoPosition() {
        return mVoice.mPan;
    }

    public void setMute(boolean mute) {
        mVoice.setMuted(mute);
    }

    public boolean isMuted() {
        return mVoice.isMuted();
    }

    public boolean isPlaying() {
        return mVoice.isPlaying();
    }

    public void setTranspose(int semitones) {
        // Transpose and tuning share one value in cents: 3 semitones store 300.
        mVoice.mTuning = semitones * 100;
    }

    public int getTranspose() {
        // Integer division drops partial semitones, so 150 cents reads as 1 and -150 as -1.
        return mVoice.mTuning / 100;
    }

    public void setTuning(int cents) {
        mVoice.mTuning = cents;
    }

    public int getTuning() {
        return mVoice.mTuning;
    }

    public void setPositionCallbackEvent(Event event, int position) {
        super.setPositionCallbackEvent(event, position);
        // The superclass keeps the event. The voice is given only the position to watch, and a
        // null event removes that position.
        if (event != null)
            mVoice.addCallback(position);
        else
            mVoice.removeCallback(position);
    }

    public boolean startAtOffset(int startOffset) {
        // the superclass applies the buzz and flash settings and re-arms the stopped event
        super.startAtOffset(startOffset);
        // The offset is in milliseconds and the voice counts microseconds.
        return mVoice.start(startOffset * 1000);
    }

    public void stop() {
        super.stop();
        mVoice.stop();
    }

    public void destroy() {
        super.destroy();
        // The superclass is torn down first, and then the voice goes back to the engine.
        mAudio.releaseVoice(mVoice);
    }

    /** An auto-delete object frees its voice when it is collected. */
    protected void finalize() throws Throwable {
        // Without auto-delete, only destroy frees the voice.
        if (mAutoDelete)
            mAudio.releaseVoice(mVoice);
        super.finalize();
    }

    public void setRouteBus(int destination) {
        // the simulator mixes every voice to its one output: there is no bus to route to
    }

    public void setVolume(int percent) {
        mVoice.setVolume(percent);
    }

    public int getVolume() {
        return mVoice.mVolume;
    }

    public void setPriority(int priority) {
        mVoice.mPriority = priority;
    }

    public int getPriority() {
        return mVoice.mPriority;
    }

    public void setLoops(int loops) {
        // setLoops and setLoopCount write the same voice setting, so each overrides the other.
        mVoice.setLoops(loops);
    }

    public int getLoops() {
        return mVoice.getLoops();
    }

    public void setLoopCount(int loopCount) {
        mVoice.setLoops(loopCount);
    }

    public int getLoopCount() {
        return mVoice.getLoops();
    }

    public void setBuzzFlashEnable(boolean enableBuzz, boolean enableFlash) {
        // nothing in the simulator buzzes or flashes with a sound
    }

    public void setBuzzFlash(boolean allowBuzz, boolean allowFlash) {
        // nothing in the simulator buzzes or flashes with a sound
    }

    public void fadeFromToInTime(int from, int to, int milliseconds) {
        mVoice.fade(from, to, milliseconds);
    }

    public boolean isLoaded() {
        return mVoice.isLoaded();
    }

    public boolean isDone() {
        return mVoice.isDone();
    }

    public boolean isPaused() {
        return mVoice.isPaused();
    }

    public void pause() {
        mVoice.pause();
    }

    public void resume() {
        mVoice.resume();
    }

    public void setMillisecondPosition(int milliseconds) {
        // Converts milliseconds to the voice's microseconds; the getter divides back and drops any
        // fraction.
        mVoice.setPosition(milliseconds * 1000);
    }

    public int getMillisecondPosition() {
        return mVoice.getPosition() / 1000;
    }
}
