package javax.microedition.media;

/**
 * Receives the events that a Player posts: the event name is one of the constants below (or a
 * vendor event name) and the data depends on the event.
 */
public interface PlayerListener {

	/** Posted when the player starts; data is the media time as a Long. */
	String STARTED = "started";

	/** Posted when the player stops; data is the media time as a Long. */
	String STOPPED = "stopped";

	/** Posted when the player stops at a preset time; data is the media time as a Long. */
	String STOPPED_AT_TIME = "stoppedAtTime";

	/** Posted when the end of the media is reached; data is the media time as a Long. */
	String END_OF_MEDIA = "endOfMedia";

	/** Posted when the duration becomes known or changes; data is the duration as a Long. */
	String DURATION_UPDATED = "durationUpdated";

	/** Posted when the volume changes; data is the VolumeControl. */
	String VOLUME_CHANGED = "volumeChanged";

	/** Posted when the player is closed; data is null. */
	String CLOSED = "closed";

	void playerUpdate(Player player, String event, Object eventData);
}
