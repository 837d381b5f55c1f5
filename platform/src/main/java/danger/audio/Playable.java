package danger.audio;

/**
 * Something the audio system can play and position: a Sound, Sequence, Stream or Tone. Times are
 * in microseconds and volumes in percent.
 */
public interface Playable {

    /** The ID that audio events carry in their data field for this object. */
    int getUniqueID();

    /** Starts playback with the default filter; false if it could not start. */
    boolean startDefault();

    /** Starts playback with the given filter flags; false if it could not start. */
    boolean startWithFilter(int filter);

    void pause();

    void resume();

    void stop();

    void destroy();

    void setLoops(int loops);

    void setVolume(int percent);

    int getVolume();

    int getMicrosecondLength();

    void setMicrosecondPosition(int microseconds);

    int getMicrosecondPosition();
}
