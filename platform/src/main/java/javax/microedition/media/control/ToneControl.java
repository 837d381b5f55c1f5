package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Lets a tone Player play a tone sequence: a VERSION header, optional TEMPO and RESOLUTION
 * definitions, block definitions, then at least one event (note and duration, PLAY_BLOCK,
 * SET_VOLUME or REPEAT).
 */
public interface ToneControl extends Control {

	byte VERSION = -2;
	byte TEMPO = -3;
	byte RESOLUTION = -4;
	byte BLOCK_START = -5;
	byte BLOCK_END = -6;
	byte PLAY_BLOCK = -7;
	byte SET_VOLUME = -8;
	byte REPEAT = -9;

	/** Middle C. */
	byte C4 = 60;

	/** The note value of a rest. */
	byte SILENCE = -1;

	/**
	 * Sets the sequence to play.
	 *
	 * @throws IllegalArgumentException if the sequence is null or not well formed
	 * @throws IllegalStateException if the Player is PREFETCHED or STARTED
	 */
	void setSequence(byte[] sequence);
}
