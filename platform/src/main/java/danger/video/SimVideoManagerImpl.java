package danger.video;

/**
 * Video back end of the simulator, which has no video decoder: initializing only reports that.
 */
public class SimVideoManagerImpl extends VideoManagerImpl {

    public SimVideoManagerImpl() {
    }

    public void initialize() {
        System.err.println("VIDEO: the simulator has no video decoder");
    }
}
