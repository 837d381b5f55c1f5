package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.Playable;
import danger.audio.Stream;
import danger.audio.Tone;

import java.io.File;

/**
 * Plays a tone, audio data or an audio file for the audio windows and tells
 * the window how the playback goes, with these events:
 * <ul>
 * <li>{@link #EVENT_STARTED}: what is the length and data the position, in
 *     milliseconds;
 * <li>{@link #EVENT_PROGRESS}: data is the position, in milliseconds, sent
 *     a few times a second while playing;
 * <li>{@link #EVENT_STOPPED}: the playback reached its end;
 * <li>{@link #EVENT_ERROR}: the sound could not be loaded or started.
 * </ul>
 */
class AudioPlayer extends Listener {
    static final int EVENT_STARTED = 1003;
    static final int EVENT_PROGRESS = 1004;
    static final int EVENT_STOPPED = 1005;
    static final int EVENT_ERROR = 1006;

    /** Milliseconds between progress reports. */
    private static final int PROGRESS_INTERVAL = 250;
    /** Milliseconds that fast forward and rewind skip. */
    private static final int SKIP = 2000;

    private final Listener mListener;
    private final int mPlayFilter;
    /** The data or file to load the sound from, when no tone is given. */
    private final byte[] mData;
    private final File mFile;
    private Playable mPlayable;
    private Timer mTimer;
    private boolean mPlaying;
    private boolean mPaused;

    /**
     * @param inListener receives the playback events
     * @param inData the audio data, used when inTone is null
     * @param inTone the tone to play, or null
     * @param inPlayFilter the playback filter (the audio manager's filter flags)
     */
    AudioPlayer(Listener inListener, byte[] inData, Tone inTone, int inPlayFilter) {
        mListener = inListener;
        mData = inData;
        mFile = null;
        mPlayable = inTone;
        mPlayFilter = inPlayFilter;
    }

    AudioPlayer(Listener inListener, File inFile, int inPlayFilter) {
        mListener = inListener;
        mData = null;
        mFile = inFile;
        mPlayFilter = inPlayFilter;
    }

    /** Starts playing from the current position. */
    void startPlaying() {
        if (mPlayable == null) {
            mPlayable = (mFile != null) ? (Playable) Stream.load(mFile, false)
                                        : (Playable) Stream.load(mData, false);
        }
        if (mPlayable == null || !mPlayable.startWithFilter(mPlayFilter)) {
            mListener.sendEvent(EVENT_ERROR, 0, 0);
            return;
        }
        mPlaying = true;
        mPaused = false;
        mListener.sendEvent(EVENT_STARTED, getLength(), getPosition());
        if (mTimer == null) {
            mTimer = new Timer(PROGRESS_INTERVAL, true, this);
        }
        mTimer.start();
    }

    /** Pauses a playing sound, or goes on with a paused or stopped one. */
    void playOrPause() {
        if (!mPlaying) {
            startPlaying();
        } else if (mPaused) {
            mPlayable.resume();
            mPaused = false;
        } else {
            mPlayable.pause();
            mPaused = true;
        }
    }

    boolean isPaused() {
        return mPlaying && mPaused;
    }

    void fastForward() {
        skip(SKIP);
    }

    void rewind() {
        skip(-SKIP);
    }

    /** Stops playing and goes back to the beginning. */
    void rewindToStart() {
        halt();
        if (mPlayable != null) {
            mPlayable.setMicrosecondPosition(0);
        }
        mListener.sendEvent(EVENT_PROGRESS, 0, 0);
    }

    /** Stops playing for good; a loaded sound is released. */
    void stop() {
        halt();
        if (mPlayable instanceof Stream) {
            mPlayable.destroy();
            mPlayable = null;
        }
    }

    /** Receives the progress timer's ticks. */
    public boolean receiveEvent(Event e) {
        if (e.type != EventType.EVENT_TIMER || !mPlaying) {
            return super.receiveEvent(e);
        }
        if (isDone()) {
            halt();
            mListener.sendEvent(EVENT_STOPPED, 0, 0);
        } else if (!mPaused) {
            mListener.sendEvent(EVENT_PROGRESS, 0, getPosition());
        }
        return true;
    }

    private void skip(int inMillis) {
        if (mPlayable == null) {
            return;
        }
        int pos = Math.max(0, Math.min(getLength(), getPosition() + inMillis));
        mPlayable.setMicrosecondPosition(pos * 1000);
        mListener.sendEvent(EVENT_PROGRESS, 0, pos);
    }

    private void halt() {
        if (mTimer != null) {
            mTimer.stop();
        }
        if (mPlayable != null && mPlaying) {
            mPlayable.stop();
        }
        mPlaying = false;
        mPaused = false;
    }

    private boolean isDone() {
        if (mPlayable instanceof Stream) {
            return ((Stream) mPlayable).isDone();
        }
        return ((Tone) mPlayable).isDone();
    }

    private int getLength() {
        return mPlayable.getMicrosecondLength() / 1000;
    }

    private int getPosition() {
        return mPlayable.getMicrosecondPosition() / 1000;
    }
}
