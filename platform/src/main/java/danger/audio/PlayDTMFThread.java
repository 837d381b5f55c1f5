package danger.audio;

/**
 * Plays a string of DTMF tones on its own thread, so the caller does not wait for the tones to
 * finish.
 */
class PlayDTMFThread extends Thread {
    private final AudioManagerImpl mImpl;
    private final String mTones;
    private final int mSignalLength;
    private final int mGap;
    private final int mVolume;

    PlayDTMFThread(AudioManagerImpl impl, String tones, int signalLengthInMS, int gapBetweenSignalInMS, int volume) {
        super("PlayDTMFThread");
        mImpl = impl;
        mTones = tones;
        mSignalLength = signalLengthInMS;
        mGap = gapBetweenSignalInMS;
        mVolume = volume;
    }

    public void run() {
        mImpl.playDTMFToneString(mTones, mSignalLength, mGap, mVolume);
    }
}
