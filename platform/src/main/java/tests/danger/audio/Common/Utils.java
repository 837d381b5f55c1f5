package tests.danger.audio.Common;

/**
 * Shared values of the audio tests.
 */
public class Utils {
    /**
     * Ids of sound resources (type 3) that the system resources hold.
     */
    public static final int[] SYSTEM_SOUNDS = { 1, 2 };

    /** Names of the audio event what codes -1 to -16 (danger.app.EventType), by -what - 1. */
    private static final String[] AUDIO_EVENT_NAMES = {
        "WHAT_SEQUENCE_STOPPED", "WHAT_SOUND_STOPPED", "WHAT_SEQUENCE_PURGED",
        "WHAT_SOUND_PURGED", "WHAT_TONE_INSTALLED", "WHAT_TONE_REMOVED",
        "WHAT_RECORDING_STARTED", "WHAT_RECORDING_STOPPED", "WHAT_RECORDING_ABORTED",
        "WHAT_TONE_START", "WHAT_TONE_STOP", "WHAT_SEQUENCE_LOOPED", "WHAT_SOUND_LOOPED",
        "WHAT_STREAM_STOPPED", "WHAT_STREAM_LOOPED", "WHAT_POSITION_REACHED"
    };

    /**
     * Returns the EventType name of an audio event's what code, or "UNKNOWN(what)".
     */
    public static String getAudioEventName(int what) {
        if (what <= -1 && what >= -AUDIO_EVENT_NAMES.length) {
            return AUDIO_EVENT_NAMES[-what - 1];
        }
        return "UNKNOWN(" + what + ")";
    }
}
