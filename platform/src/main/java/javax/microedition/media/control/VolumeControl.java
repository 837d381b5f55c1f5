package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Sets the output volume of a Player on a linear scale from 0 to 100, and mutes it.
 */
public interface VolumeControl extends Control {

	void setMute(boolean mute);

	boolean isMuted();

	/**
	 * Sets the level, clamped to 0..100, and returns the level that was set.
	 */
	int setLevel(int level);

	int getLevel();
}
