package danger.audio;

/**
 * An audio object backed by the audio system (Sound, Sequence or Stream), with the buzz and flash
 * playback the device adds to it.
 */
public interface PlayableAudio {

    /** The ID that audio events carry in their data field for this object. */
    int getUniqueID();

    /** Allows or forbids the buzz and flash metadata of the data during playback. */
    void setBuzzFlash(boolean allowBuzz, boolean allowFlash);
}
