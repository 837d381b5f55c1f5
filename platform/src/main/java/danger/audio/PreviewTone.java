package danger.audio;

import danger.app.Event;

/**
 * Plays one ring tone at a time as a preview, as the ring tone picker does while the user moves
 * through the list. Starting a preview stops the one before.
 */
public class PreviewTone {
	/** The Tone, or the audio object of a recorded tone, being previewed. */
	private static Object sPlaying;

	private PreviewTone() {
	}

	/**
	 * Previews the ring tone with its filter flags.
	 *
	 * @param ringTone the tone; a recorded tone is played from its own data
	 * @param done     sent when the preview finishes, or null
	 * @param loops    the loop count (0 plays once)
	 */
	public static synchronized void play(RingToneObject ringTone, Event done, int loops) {
		stop();
		if (ringTone == null)
			return;
		if (ringTone.hasBytes()) {
			Object audio = AudioManager.load(ringTone.getBytes());
			if (audio instanceof AbstractPlayableAudio) {
				AbstractPlayableAudio playable = (AbstractPlayableAudio) audio;
				((Playable) playable).setLoops(loops);
				if (done != null)
					playable.setDoneCallbackEvent(done, true);
				AudioManager.start(audio, ringTone.getFilterFlags());
				sPlaying = audio;
			}
		} else {
			Tone tone = Meta.getToneFromID(ringTone);
			if (tone != null) {
				tone.setLoops(loops);
				if (done != null)
					tone.setDoneCallbackEvent(done);
				tone.startWithFilter(ringTone.getFilterFlags());
				sPlaying = tone;
			}
		}
	}

	/** Stops the preview, if one plays. */
	public static synchronized void stop() {
		if (sPlaying instanceof Tone)
			((Tone) sPlaying).stop();
		else
			AudioManager.stop(sPlaying);
		sPlaying = null;
	}
}
