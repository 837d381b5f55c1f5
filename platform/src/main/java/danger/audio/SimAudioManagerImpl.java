package danger.audio;

import danger.system.SimHardwareImpl;

/**
 * Definition of the AudioManager (simulator implementation)
 *
 */
public class SimAudioManagerImpl extends AudioManagerImpl {

    private static final String sAudioDebugLevelName = "com.ixrador.audio_debug_level";
    private static final String sAudioDLSBankPath = "com.ixrador.dls_bank_path";

    private static JAudio sAudio;
    private static EventSender sEventSender;

    // Did the jni lib load correctly?
    private static boolean sAudioBuiltIn = false;

    private static int sSavedDebugLevel = 0;

//
// - Public API
//
    /**
     * Create an AudioManager on the simulator.
     *
     */
    public SimAudioManagerImpl() {
    }

    /**
     * Initialize the simulator audio interface. Creates the native
     * JAudio, falling back to a dummy SimJAudio if that fails.
     *
     */
    public void initialize() {

//
// 1. Create either the NativeJAudio or the dummy SimJAudio.
//
        try {
            System.err.println("AUDIO: Attempting to create NativeJAudio");
            NativeJAudio player = new NativeJAudio();
            // The event sender exists only with the native player; with the dummy it stays null
            // and is never started.
            sEventSender = new EventSender(player);
            sAudio = player;
            // Set only after construction succeeds. A later init failure clears it again, so it is
            // true only when the native player was both created and initialized.
            sAudioBuiltIn = true;
        } catch (Throwable ueE) {
            System.err.println("AUDIO: NativeJAudio create generated exception: " + ueE.getMessage());
            sAudioBuiltIn = false;
        }

        if (sAudioBuiltIn == true) {
            System.err.println("AUDIO: SIM AUDIO OK");
        } else {
            System.err.println("AUDIO: SIM AUDIO FAILED... attempting to create dummy JAudio");
            try {
                // The dummy keeps calls on sAudio working, but sAudioBuiltIn stays false, so the
                // factory methods below still throw.
                sAudio = new SimJAudio();
            } catch (Throwable ueE) {
                System.err.println("AUDIO: SimJAudio create generated exception: " + ueE.getMessage());
            }
        }

        System.err.println("AUDIO: Attempting to initialize audio");

//
// 2. Initialize the audio subsystem.
//
        String bankPath = System.getProperty(sAudioDLSBankPath, "/tmp");
        System.err.println("AUDIO: default bank path is " + bankPath);
        // A nonzero result means failure; the debug level is then not applied.
        if (sAudio.init(bankPath) != 0) {
            System.err.println("AUDIO: Attempt to initialize audio failed.");
            sAudioBuiltIn = false;
        } else {

            // Start the event sender
            if (sEventSender != null) {
                sEventSender.start();
            }

//
// 3. Set the default debug behavior.
//
            String debugLevel;
            // Replays a level requested before sAudio existed; otherwise reads the property, which
            // must parse as an integer or parseInt throws.
            if (sSavedDebugLevel != 0) {
                setDebugLevel(sSavedDebugLevel);
            } else {
                debugLevel = System.getProperty(sAudioDebugLevelName, "0");
                setDebugLevel(Integer.parseInt(debugLevel));
            }

            System.err.println("AUDIO: initialize done");
        }
    }

    /**
     * Determine if the mixer is currently running
     *
     * @return true if the audio system is active, false if it is not
     */
    public boolean isActive() {
        // Needs initialize first, since sAudio is only set there.
        return sAudio.isActive();
    }

    /**
     * Boolean to determine if the audio subsystem is present
     *
     * @return true if the audio system is built-in, false if it is not
     */
    public boolean isBuiltIn() {
        return sAudioBuiltIn;
    }

    /**
     * Determine the mixer sampling rate
     *
     * @return the audio sampling rate in Hz (i.e. 44100)
     */
    public int getMixerRate() {
        return sAudio.getMixerRate();
    }

    /**
     * Set the amount of debugging information that the audio system prints
     *
     * @param level debug level value. 0 - Nothing, 1- informative, 2 - verbose
     *
     */
    public void setDebugLevel(int level) {

        System.out.println("AUDIO: setDebugLevel(" + level + ")");

        // Before initialize creates sAudio, the level is only remembered and applied later by
        // initialize.
        if (sAudio != null) {
            sAudio.setDebugLevel(level);
        } else {
            sSavedDebugLevel = level;
        }
    }

    /**
     * Determine the level of debugging information the audio system currently prints
     *
     * @return current debug level value. 0 - Nothing, 1- informative, 2 - verbose
     *
     */
    public int getDebugLevel() {

        if (sAudio != null) {
            return sAudio.getDebugLevel();
        }
        // Reports the remembered level until an audio object exists.
        return sSavedDebugLevel;
    }

    /**
     * Control vibration
     *
     * @param duration How long to vibrate
     */
    public void vibrate(int duration) {
        SimHardwareImpl.tellPuppetToVibrate(duration);
    }

    /**
     * @return the current mixer tick
     */
    public int getTime() {
        return sAudio.mixerGetTick();
    }

    // Set the volume of a mixer track
    void setVolume(int track, int volume) {
        sAudio.mixerSetVolume(track * 10, volume);
    }

    // Get the volume of a mixer track
    int getVolume(int track) {
        return sAudio.mixerGetVolume(track) / 10;
    }

    int getCodecInstalledCount() {
        return sAudio.getCodecInstalledCount();
    }

    String[] getCodecMimeTypesFromIndex(int x) {
        return sAudio.getCodecMimeTypesFromIndex(x);
    }

    int findCodecFromMimeType(String mime) {
        return sAudio.findCodecFromMimeType(mime);
    }

    int isCodecSupported(byte[] data) {
        // Returns 0 for null data without calling into the audio object.
        int codec = 0;
        if (data != null) {
            codec = sAudio.getFileType(data);
        }
        return (codec);
    }

    String getCodecMimeType(int codec) {
        return sAudio.getCodecMimeType(codec);
    }

    int[] getCodecSoundProperties(byte[] data) {
        return sAudio.getCodecDecodedProperties(data);
    }

    public void playDTMFTone(char key, int duration, int volume, int bearer) {
        sAudio.playDTMFTone(key, duration, volume, bearer);
    }

    public void playDTMFToneString(String key, int duration, int volume, int bearer) {
        sAudio.playDTMFToneString(key, duration, volume, bearer);
    }

//
// - Audio Element Factory Methods
//
    /**
     * Create a Recorder.
     *
     */
    public Recorder createRecorder() throws AudioException {
        // Throws unless the native player was created and initialized; the dummy player never
        // backs a recorder.
        if (sAudioBuiltIn == true) {
            System.err.println("AUDIO: Attempting to create SimRecorder");
            return new SimRecorder(sAudio);
        } else {
            throw new AudioException();
        }
    }

    /**
     * Create an Sequence with the given encoded sound format.
     *
     * @param format  encoding of the Sequence
     * @see AudioFormat
     */
    public Sequence createSequence(int format) throws AudioException {
        // Same rule as createRecorder: only the native player backs sequences.
        if (sAudioBuiltIn == true) {
            return new SimSequence(format, sAudio);
        } else {
            throw new AudioException();
        }
    }

    /**
     * Create a Sound with the given encoded sound format.
     *
     * @param format  encoding of the Sound
     * @see AudioFormat
     */
    public Sound createSound(int format) throws AudioException {

        if (sAudioBuiltIn == true) {
            return new SimSound(format, sAudio);
        } else {
            throw new AudioException();
        }
    }

    /**
     * Create a Stream with the given encoded sound format.
     *
     * @param format  encoding of the Stream
     * @see AudioFormat
     */
    public Stream createStream(int format) throws AudioException {

        if (sAudioBuiltIn == true) {
            return new SimStream(format, sAudio);
        } else {
            throw new AudioException();
        }
    }

    // BEGIN_NOSCAN
    public void testTone(boolean on) {
        sAudio.mixerTestTone(on);
    }

    public void testToneFrequency(int frequency) {
        sAudio.mixerTestToneFrequency(frequency);
    }
    // END_NOSCAN

    // BEGIN_NOSCAN
    // BEGIN_NODOC
    // Private API

    public boolean canTranslate(int source, int destination) {
        return sAudio.canTranslate(source, destination);
    }

    public boolean canTranslate(int source, int destination, int bitrate) {
        return sAudio.canTranslateRate(source, destination, bitrate);
    }

    public int translateStart(int source, byte[] sample, int offset, int destination) {
        return sAudio.translateStart(source, sample, offset, destination);
    }

    public int translateStop() {
        return sAudio.translateStop();
    }

    public int translateProgress() {
        return sAudio.translateProgress();
    }

    public byte[] translateResult() {
        return sAudio.translateGetData();
    }
    // END_NODOC
    // END_NOSCAN

    String getMetaTag(String sample, String name) {
        return sAudio.getMetaTag(sample, name);
    }

    String getMetaTags(String sample, int[] mask) {
        return sAudio.getMetaTagsByID(sample, mask);
    }

    byte[] getDataForMetaTag(String sample, String name) {
        return sAudio.getDataForMetaTagName(sample, name);
    }

    byte[] getDataForMetaTag(String sample, int id) {
        return sAudio.getDataForMetaTagID(sample, id);
    }

    // BEGIN_NOSCAN
    public boolean startFrameSnapshot() {
        // The native call reports success as 0.
        return sAudio.startFrameSampling() == 0;
    }

    public int getFrameSnapshot(short[] left, short[] right) {
        return sAudio.getFrameSample(left, right);
    }

    public void stopFrameSnapshot() {
        sAudio.stopFrameSampling();
    }

    boolean addVolumeClass(int volumeClass) {
        // The native call reports success as 0.
        return sAudio.addVolumeClass(volumeClass) == 0;
    }

    boolean removeVolumeClass(int volumeClass) {
        return sAudio.removeVolumeClass(volumeClass) == 0;
    }

    boolean isMediaStreamPlaying(int streamType) {
        return sAudio.isMediaStreamPlaying(streamType);
    }

    // @return the current audio route
    public int getCurrentAudioRoute() {
        return sAudio.getCurrentAudioRoute();
    }
    // END_NOSCAN
}
