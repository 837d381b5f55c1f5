package javax.microedition.media;

/**
 * Marker type for the objects a Controllable hands out to adjust its behaviour.
 */
public interface Control {
}
