/*
 * Plays streamed audio through one engine voice, which is kept from the constructor until destroy
 * or, for auto-delete objects, collection. Data comes from a byte array or from a file read whole
 * into memory, and both paths end in loadFromFile. Lengths and positions come from the voice in
 * microseconds and are turned into frames using the decoded rate mOriginalRate, which is 0 when
 * the engine reports no properties. Rate changes become the voice's percentage speed, and the
 * remaining calls forward to the voice or its fields.
 */
package danger.audio;

import danger.app.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A Stream of the simulator: the data is played by the simulator's audio engine.
 */
class SimStream extends Stream {

    /**
     * Rate returned by getRate, moved by setRate and setPlaybackRate.
     */
    private int mSampleRate;
    /**
     * Decoded rate of the data, 0 before a load or when the engine gives no properties. In that
     * case frame lengths and positions read as 0 and setRate does nothing.
     */
    private int mOriginalRate;

    SimStream(int format, JAudio audio) {
        mFormat = format;
        mAudio = audio;
        mVoice = audio.createVoice(JAudio.WHAT_STREAM_STOPPED, JAudio.WHAT_STREAM_LOOPED);
    }

    public boolean loadFromFile(byte[] data) {
        int type = mAudio.getFileType(data);
        // The voice loads before properties are read, so data the engine plays but can't describe
        // still loads, only without a rate.
        if (!mVoice.load(data, type))
            return false;
        int[] properties = mAudio.getCodecDecodedProperties(data);
        // properties[1] is the sample rate; a new load restarts at the data's own rate.
        mSampleRate = mOriginalRate = (properties == null) ? 0 : properties[1];
        return true;
    }

    public boolean loadFromFileName(String filename) {
        try {
            File file = new File(filename);
            // The whole file goes into one array sized from its length.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    // read may return fewer bytes than asked, so the loop continues. A negative
                    // count means the file ended early, and the rest of the array stays zero.
                    int n = in.read(data, read, data.length - read);
                    if (n < 0)
                        break;
                    read += n;
                }
            } finally {
                // The stream closes even when a read throws; the IOException then reaches the
                // outer catch and the load returns false.
                in.close();
            }
            return loadFromFile(data);
        } catch (IOException e) {
            return false;
        }
    }

    public int getPlaybackLength() {
        // Converts the voice length in microseconds to frames: 2000000 at 22050 Hz gives 44100.
        return (int) ((long) mVoice.getLength() * mOriginalRate / 1000000L);
    }

    public int getPlaybackPosition() {
        return (int) ((long) mVoice.getPosition() * mOriginalRate / 1000000L);
    }

    public void setPlaybackPosition(int frames) {
        // Without a rate no time can be computed, so the call does nothing.
        if (mOriginalRate > 0)
            mVoice.setPosition((int) ((long) frames * 1000000L / mOriginalRate));
    }

    public int getMillisecondLength() {
        // Converts microseconds to whole milliseconds and drops the fraction.
        return mVoice.getLength() / 1000;
    }

    /** A new sample rate plays the data faster or slower. */
    public void setRate(int rate) {
        if (rate >= MIN_SAMPLE_RATE && rate <= MAX_SAMPLE_RATE && mOriginalRate > 0) {
            mSampleRate = rate;
            // Speed as a percent of the data's rate: 44100 on 22050 Hz data gives 200.
            mVoice.setRate(rate * 100 / mOriginalRate);
        }
    }

    public int getRate() {
        return mSampleRate;
    }

    public void setPlaybackRate(int newRate) {
        if (newRate > 0) {
            mVoice.setRate(newRate);
            // When mOriginalRate is 0, the voice still changes speed but the reported rate becomes
            // 0.
            mSampleRate = mOriginalRate * newRate / 100;
        }
    }

    public int getPlaybackRate() {
        return mVoice.getRate();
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
        // Until data is loaded the constructor's format is reported; after that, the detected
        // type.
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
        // Stored in cents: 2 semitones are 200, and getTranspose truncates 250 back to 2.
        mVoice.mTuning = semitones * 100;
    }

    public int getTranspose() {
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
        // The superclass keeps the event. The voice is told which position to watch, or to stop
        // watching it when the event is null.
        if (event != null)
            mVoice.addCallback(position);
        else
            mVoice.removeCallback(position);
    }

    public boolean startAtOffset(int startOffset) {
        // the superclass applies the buzz and flash settings and re-arms the stopped event
        super.startAtOffset(startOffset);
        // Converts milliseconds to the voice's microseconds.
        return mVoice.start(startOffset * 1000);
    }

    public void stop() {
        super.stop();
        mVoice.stop();
    }

    public void destroy() {
        super.destroy();
        // The superclass is torn down first, and then the voice returns to the engine.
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
        // setLoops and setLoopCount write one shared voice setting.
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
        // Converts milliseconds to microseconds; getMillisecondPosition divides back.
        mVoice.setPosition(milliseconds * 1000);
    }

    public int getMillisecondPosition() {
        return mVoice.getPosition() / 1000;
    }
}
