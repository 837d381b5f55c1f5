package danger.video;

/**
 * Entry point of video playback. The platform installs its back end at boot, as it does for
 * AudioManager.
 */
public class VideoManager {
    private static VideoManagerImpl sImpl;

    /**
     * Installs and initializes the back end.
     */
    static public void installImpl(VideoManagerImpl inImpl) {
	sImpl = inImpl;
	sImpl.initialize();
    }
}
