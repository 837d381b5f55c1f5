package danger.video;

/**
 * Back end of VideoManager, installed through VideoManager.installImpl.
 */
public abstract class VideoManagerImpl {

    /** Prepares the platform's video system. */
    public abstract void initialize();
}
