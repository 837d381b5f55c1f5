package danger.audio;

/**
 * Back end of AudioManager, installed through AudioManager.installImpl: it creates the audio
 * objects and drives the mixer, the codecs and the tone generator of the platform.
 */
public abstract class AudioManagerImpl {

    public abstract void initialize();

    public abstract boolean isActive();

    public abstract boolean isBuiltIn();

    /** @return the mixer sampling rate in Hz */
    public abstract int getMixerRate();

    public abstract void setDebugLevel(int level);

    public abstract int getDebugLevel();

    public abstract void vibrate(int duration);

    /** @return the mixer time in microseconds */
    public abstract int getTime();

    abstract void setVolume(int volumeLevel, int volumeClass);

    abstract int getVolume(int volumeClass);

    abstract boolean addVolumeClass(int volumeClass);

    abstract boolean removeVolumeClass(int volumeClass);

    abstract boolean isMediaStreamPlaying(int id);

    public abstract int getCurrentAudioRoute();

    // ----------------------------------------------------------------------------
    // Codecs
    // ----------------------------------------------------------------------------
    abstract int getCodecInstalledCount();

    /** @return the MIME types of the codec at index, its preferred type first */
    abstract String[] getCodecMimeTypesFromIndex(int index);

    /** @return the Format.Type of the data, or Format.Type.UNKNOWN */
    abstract int isCodecSupported(byte[] data);

    abstract String getCodecMimeType(int fileType);

    /** @return frames, sample rate, bits per sample and channels of the data, or null */
    abstract int[] getCodecSoundProperties(byte[] data);

    /** The preferred MIME type of the codec at index, or null. */
    String getCodecMimeTypeFromIndex(int index) {
        String[] types = getCodecMimeTypesFromIndex(index);
        if (types == null || types.length == 0)
            return null;
        return types[0];
    }

    /** The tags of a sample as "key;;value;;key;;value", all tags wanted. */
    abstract String getMetaTags(String sample, int[] mask);

    String metaTagDecode(String file) {
        return getMetaTags(file, null);
    }

    public abstract boolean canTranslate(int source, int destination);

    public abstract boolean canTranslate(int source, int destination, int bitrate);

    public abstract int translateStart(int source, byte[] sample, int destination, int bitrate);

    public abstract int translateStop();

    public abstract int translateProgress();

    public abstract byte[] translateResult();

    // ----------------------------------------------------------------------------
    // Tones and test signals
    // ----------------------------------------------------------------------------
    public abstract void playDTMFTone(char key, int signalLengthInMS, int gapBetweenSignalInMS, int volume);

    public abstract void playDTMFToneString(String keys, int signalLengthInMS, int gapBetweenSignalInMS, int volume);

    public abstract void testTone(boolean on);

    public abstract void testToneFrequency(int frequency);

    public abstract boolean startFrameSnapshot();

    public abstract int getFrameSnapshot(short[] left, short[] right);

    public abstract void stopFrameSnapshot();

    // ----------------------------------------------------------------------------
    // Audio objects
    // ----------------------------------------------------------------------------
    public abstract Recorder createRecorder() throws AudioException;

    public abstract Sequence createSequence(int format) throws AudioException;

    public abstract Sound createSound(int format) throws AudioException;

    public abstract Stream createStream(int format) throws AudioException;

    Sequence createSequence(boolean autoDelete, int type) throws AudioException {
        Sequence seq = createSequence(type);
        track(seq, autoDelete);
        return seq;
    }

    Sound createSound(boolean autoDelete, int type) throws AudioException {
        Sound sound = createSound(type);
        track(sound, autoDelete);
        return sound;
    }

    Stream createStream(boolean autoDelete, int type) throws AudioException {
        Stream stream = createStream(type);
        track(stream, autoDelete);
        return stream;
    }

    /**
     * Every object created is put on AudioManager's list so that it gets its done and position
     * events. An auto-delete object frees its audio resources by itself once it is no longer
     * referenced; the others keep them until destroy().
     */
    private static void track(AbstractPlayableAudio object, boolean autoDelete) {
        if (object != null) {
            object.mAutoDelete = autoDelete;
            AudioManager.addAudioObject(object);
        }
    }
}
