package javax.microedition.media;

/**
 * An object that offers Controls, looked up by name.
 */
public interface Controllable {

	/**
	 * Returns every Control this object supports.
	 */
	Control[] getControls();

	/**
	 * Returns the Control of the given type, by its full class name or its name without the
	 * package, or null if it is not supported.
	 */
	Control getControl(String controlType);
}
