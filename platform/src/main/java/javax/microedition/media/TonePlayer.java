package javax.microedition.media;

import danger.audio.SimpleToneToMidi;

import javax.microedition.media.control.ToneControl;

/**
 * The Player of the tone device. It has no media until a tone sequence is set through its
 * ToneControl; the sequence is turned into MIDI and played like any other MIDI data.
 */
final class TonePlayer extends AbstractPlayer {

	/** The content type of a tone sequence. */
	static final String CONTENT_TYPE = "audio/x-tone-seq";

	private final ToneControl mToneControl;

	TonePlayer() throws MediaException {
		super(CONTENT_TYPE);
		mToneControl = new ToneControl() {
			public final void setSequence(byte[] sequence) {
				ensureNotClosed();
				int state = getState();
				if (state == Player.PREFETCHED || state == Player.STARTED)
					throw new IllegalStateException("player prefetched or started");
				if (sequence == null)
					throw new IllegalArgumentException("null sequence");
				// toMidiBytes checks the sequence and throws IllegalArgumentException if it is
				// not well formed
				setData(new SimpleToneToMidi().toMidiBytes(sequence));
			}
		};
	}

	public void realize() throws MediaException {
		ensureNotClosed();
		if (getState() == Player.UNREALIZED)
			setState(Player.REALIZED);
	}

	public Control[] getControls() {
		Control[] controls = super.getControls();
		Control[] all = new Control[controls.length + 1];
		System.arraycopy(controls, 0, all, 0, controls.length);
		all[controls.length] = mToneControl;
		return all;
	}

	public Control getControl(String controlType) {
		Control control = super.getControl(controlType);
		if (control == null && (controlType.equals("javax.microedition.media.control.ToneControl") ||
				controlType.equals("ToneControl")))
			control = mToneControl;
		return control;
	}
}
