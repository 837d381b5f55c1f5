/*
 * Shows a dialog loaded from the system resources and builds an AudioPlayer for a tone, byte data
 * or a file. It then starts a repeating timer and playback together. Until the player sends
 * EVENT_STARTED, each timer tick advances the progress bar as a waiting animation. After that
 * event the timer is dropped, and progress events set the bar's value against the length the start
 * event reported. The window hides on stop, error, key guard, any active voice call, the jump
 * button, or back when a cancel button exists. onHide unregisters the system events and stops the
 * timer and player.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.SystemEventIds;
import danger.app.Timer;
import danger.audio.Tone;
import danger.util.format.StringFormat;

import java.io.File;

/**
* The AudioPreviewWindow class is a dialog that plays a tone, audio data
* or an audio file and shows the playback progress.  It hides itself when
* playback stops or fails.
* <p>
* Use one of the static <code>play()</code> methods to show it.
*/
public class AudioPreviewWindow extends DialogWindow {
	/**
	 * Tick period of the repeating timer that animates the progress bar before playback has
	 * started.
	 */
	static final int TIMER_INTERVAL = 500;
	ProgressBar mProgressBar;
	StaticText mInfoView;
	private Timer mTimer;
	private AudioPlayer mPlayer;


	/**
	 * The dialog is built through AudioPreviewWindowFactory so the layout yields this class via
	 * its private constructor. A null title leaves the title unchanged.
	 */
	private static final AudioPreviewWindow create(String inTitle,
											byte[] inAudioData,
										Tone inTone, 
										int inPlayFilter) {
		ResourceDatabase sysrsrc = ResourceDatabase.getSystemResources();
		AudioPreviewWindow apw = 
			(AudioPreviewWindow)sysrsrc.getDialog(R.layout.AudioPreviewWindow,
												  null, 
												  new AudioPreviewWindowFactory());

		if (inTitle != null)
			apw.setTitle(inTitle);

		apw.init(inAudioData, inTone, inPlayFilter);

		return apw;
	}

	private static final AudioPreviewWindow create(String inTitle, File f, int inPlayFilter) {
		ResourceDatabase sysrsrc = ResourceDatabase.getSystemResources();
		AudioPreviewWindow apw = 
			(AudioPreviewWindow)sysrsrc.getDialog(R.layout.AudioPreviewWindow,
												  null, 
												  new AudioPreviewWindowFactory());

		if (inTitle != null)
			apw.setTitle(inTitle);

		apw.init(f, inPlayFilter);

		return apw;
	}

	public void onDecoded() {
		// Looks up the progress bar and info text by their ids in the decoded layout. receiveEvent
		// uses both without null checks.
		mProgressBar = (ProgressBar)getDescendantWithID(2);
		mInfoView = (StaticText)getDescendantWithID(3);
	}

	/**
	 * The player is created, the window shown, and only then are timer and playback started. The
	 * two event registrations made here are undone in onHide.
	 */
	public void init(byte[] inAudioData, Tone inTone, int inPlayFilter) {
		mTimer = new Timer(TIMER_INTERVAL, true, this);
		mPlayer = makePlayer(inAudioData, inTone, inPlayFilter);
		show();

		mTimer.start();
		mPlayer.startPlaying();

		Application.registerForEvent(this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);
		Application.registerForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
	}
	public void init(File f, int inPlayFilter) {
		mTimer = new Timer(TIMER_INTERVAL, true, this);
		mPlayer = makePlayer(f, inPlayFilter);
		show();

		mTimer.start();
		mPlayer.startPlaying();

		Application.registerForEvent(this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);
		Application.registerForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
	}


/***********************  public static methods *********************/

	public static AudioPreviewWindow play(String inTitle,
										  Tone tone) {
		// Overloads without a playFilter argument pass 7 in its place.
		return create(inTitle, (byte[])null, tone, 7);
	}

	public static AudioPreviewWindow play(String inTitle,
										  Tone tone,
										  int playFilter) {
		return create(inTitle, (byte[])null, tone, playFilter);
	}
	
	public static AudioPreviewWindow play(String inTitle,
										  byte[] inAudioData) {
		return create(inTitle, inAudioData, null, 7);
	}
	
	public static AudioPreviewWindow play(String inTitle,
										  byte[] inAudioData,
										  int playFilter) {
		return create(inTitle, inAudioData, null, playFilter);
	}
	
	public static AudioPreviewWindow play(String inTitle,
										  File f) {
		return create(inTitle, f, 7);
	}
		
	public static AudioPreviewWindow play(File f) {
		// The file's name serves as the window title.
		return create(f.getName(), f, 7);
	}
		
	
	// **************** END public static methods ************************

	/**
	 * This is called when the alert is about to be hidden on screen.
	 */
	protected void onHide() {
		Application.unregisterForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
		Application.unregisterForEvent(this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);
		if (mTimer != null)
			mTimer.stop();
		if (mPlayer != null)
			mPlayer.stop();
	}
	public final boolean receiveEvent(Event e) {
	 
		switch (e.type) {
		case SystemEventIds.AUDIO_PREVIEW_WINDOW_STOP:
		case EventType.EVENT_ENTERING_KEY_GUARD:
			hide();
			return true;
		case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
			// e.what carries the number of active calls, so any call in progress closes the
			// preview.
			if (e.what > 0) {
				hide();
			}
			return true;
		case EventType.EVENT_TIMER:
			// waiting timer; animate the progress bar
			mProgressBar.advanceState();
			mProgressBar.invalidate();
			return true;
		case EventType.EVENT_WIDGET_UP:
			// The superclass gets the widget-up first. Back closes the window only if the
			// superclass left the event unhandled and a cancel button exists; any other unhandled
			// key returns false.
			if (!super.receiveEvent(e)) {
				// When the superclass leaves it unhandled, only DEVICE_BUTTON_BACK with a cancel button
				// present closes the window.
				if (e.what != EventType.DEVICE_BUTTON_BACK || getCancelButton() == null) {
					return false;
				}
				hide();
			}
			return true;
		case AudioPlayer.EVENT_PROGRESS:
			// playback progress
			mProgressBar.setValue(e.data);
			mProgressBar.invalidate();
			return true;
		case AudioPlayer.EVENT_STARTED:
			// playback started
			mProgressBar.setMaxValue(e.what);
			mProgressBar.setValue(e.data);
			mProgressBar.invalidate();
			mInfoView.setText(StringFormat.fromRsrc(
							R.strings.audioPreviewWindowAudio,
							String.valueOf(e.what/1000)), 
							16);
			invalidate();

			// From here no more timer ticks arrive, and since mTimer is null, onHide skips
			// stopping it.
			mTimer.stop();
			mTimer = null;
			return true;
		case AudioPlayer.EVENT_STOPPED:
			// playback stopped
			hide();
			return true;
		case AudioPlayer.EVENT_ERROR:
			// playback error
			hide();
			// The window is hidden before the playback error alert is shown.
			AlertWindow s = ResourceDatabase.getSysAlert(R.sysalerts.AudioPlaybackError);
			s.show();
			return true;
		default:
			return super.receiveEvent(e);
		}
	}
	/** 
	 * Hides the window on the jump button, then does the standard processing.
	 * @return true if event was handled
	 */
	public boolean eventWidgetDown(int wid, Event e) {
		switch (wid) {
		case EventType.DEVICE_BUTTON_JUMP:
			hide();
			break;
		}
		// Call superclass's hook to do standard processing
		return super.eventWidgetDown(wid, e);
	}

	public void setDisplayedSize(int bytes) {
	}
		

	private final AudioPlayer makePlayer(byte[] data, Tone tone, int inPlayFilter) {
		return new AudioPlayer(this, data, tone, inPlayFilter);
	}
	private final AudioPlayer makePlayer(File f, int inPlayFilter) {
		return new AudioPlayer(this, f, inPlayFilter);
	}

	private AudioPreviewWindow() {
		super("", 
			  0, 
			  false);
	}
	private static class AudioPreviewWindowFactory extends Factory {
		/**
		 * Any class name ending in "AudioPreviewWindow" gets this class; every other name is
		 * passed to the default factory.
		 */
		public View createView(String className) {
			if (className.endsWith("AudioPreviewWindow")) 
				return new AudioPreviewWindow();
			return super.createView(className);
		}

		public AudioPreviewWindowFactory() {
		}
	}

}
