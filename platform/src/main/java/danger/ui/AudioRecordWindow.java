/*
 * Runs the voice recording dialog. create builds it from a system dialog resource through a
 * private factory, stores the done and cancel events and makes a Recorder. startRecording plays a
 * start cue, and the EVENT_TIMER case waits for the cue to end before reallyStartRecording starts
 * the Recorder. While recording, each timer tick calls update to refresh progress, time remaining
 * and the level meter, and to stop at the maximum duration. Stopping leads through finishRecording
 * or showRecordedDialog, which hands the data to an AudioRecordedWindow; cancelling destroys the
 * Recorder and sends the cancel event. mRunning, mRecorder, mData and mTimer are shared across
 * these steps, and setupRecorder makes a new Recorder after one is destroyed.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Format;
import danger.audio.Meta;
import danger.audio.Recorder;
import danger.audio.RingToneObject;
import danger.audio.VolumeManager;
import danger.internal.Date;
import danger.system.Strings;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

public class AudioRecordWindow extends DialogWindow {
    /**
     * Returns null when AudioManager reports that no recorder can be created, so callers must
     * check the result. create never calls show, so the caller shows the window; with immediate
     * set, the start cue is already under way by then.
     */
    public static AudioRecordWindow create(Event doneEvent, Event cancelEvent, boolean immediate) {
        if (!AudioManager.canCreateRecorder())
            return null;
        AudioRecordWindow arw = (AudioRecordWindow)
        	ResourceDatabase.getSystemResources().getDialog(ResourceIDs.ID_RECORD_AUDIO, null,
        	                                                new AudioRecordWindowFactory());
		arw.mDoneEvent = doneEvent;
		arw.mCancelEvent = cancelEvent;
		// Button events do not hide the window automatically; receiveEvent and the cancel and
		// dialog paths call hide themselves.
		arw.setHideOnButtonEvent(false);
		arw.setupRecorder();
	
		if (immediate)
			arw.startRecording();
        return arw;
    }

    /**
     * Called from AudioRecordedWindow after a re-record is confirmed. showRecordedDialog destroyed
     * the Recorder, so setupRecorder must build a new one before the time display reads its
     * maximum duration.
     */
    void reRecord() {
        setupRecorder();
        resetTimeRemainingUI();
        show();
    }

    private final void resetTimeRemainingUI() {
        if (mRecorder == null) {
            // Hardware failure...
            return;
        }
        
        // Both remaining-time texts start at the full maximum duration, and the time indicator
        // starts at zero.
        int maxDuration = mRecorder.getMaxDuration();
        setTimeRemaining(7, maxDuration, 0);
        setTimeRemaining(10, maxDuration, 0);
        // And the timer:
        ((AudioRecordTimeIndicator) getDescendantWithID(2)).setTime(0);
    }

    /**
     * Creates a Recorder only when none exists, so repeated calls from create, onDecoded and
     * reRecord keep one instance. On failure mRecorder stays null, which resetTimeRemainingUI,
     * updatePauseIcon and reallyStartRecording check for.
     */
    private final void setupRecorder() {
		if (mRecorder == null) {
			try {
				mRecorder = AudioManager.createRecorder();
            } catch (Exception x) {
            	System.out.println("AudioRecordWindow: No record hardware");
            }
        }
    }

    /**
     * Binds the views by ID once the dialog resource is decoded; updatePauseIcon needs mPauseIcon,
     * so the binding must come first.
     */
    public void onDecoded() {
        super.onDecoded();

        mPauseIcon = (ImageView) getDescendantWithID(3);
        mRecordLevelImage = (ImageView) getDescendantWithID(4);
        mRecordLevelImages = ResourceDatabase.getSystemResources().getBitmapArray(ResourceIDs.ID_RECORD_VOLUME_ICON);
        
        updatePauseIcon();
        setupRecorder();
        resetTimeRemainingUI();
    }

    private final void updatePauseIcon() {
        if (mRecorder != null && mRecorder.isPaused())
            mPauseIcon.show();
        else
            mPauseIcon.hide();
    }

    private final void setTimeRemaining(int id, int maxDuration, int currDuration) {
		// Whole seconds are truncated separately before subtracting: a maximum of 60000 and a
		// current duration of 12500 give 60 - 12 = 48, shown as the text for 48 seconds.
		int remaining = maxDuration / 1000 - currDuration / 1000;
        String timeLeft = makeDurationString(remaining * 1000);
        String remainingTime = StringFormat.fromRsrc(ResourceIDs.ID_RECORD_AUDIO_TIME_REMAINING_TEXT, timeLeft);
		((StaticText) getDescendantWithID(id)).setText(remainingTime);
	}

    protected void onShow() {
        // These registrations last only while the window is visible: a change in active voice
        // calls ends recording, and audio events report a stopped or aborted recording. onHide
        // undoes both.
        Application.registerForEvent(this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);
        // For audio done event:
        AudioManager.registerForAudioEvents(this);
        super.onShow();
    }

    protected void onHide() {
        Application.unregisterForEvent(this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);
        AudioManager.unregisterForAudioEvents(this);
        super.onHide();
    }

    public boolean receiveEvent(Event e) {
        boolean status;

        switch (e.type) {
        // A voice call change ends recording and tries to open the recorded dialog; with no data
        // yet, showRecordedDialog returns false and the event is reported as unhandled.
        case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
            stopRecording();
            VolumeManager.unmute(4);
            return showRecordedDialog();
            
        case ResourceEvents.EVENT_DISCARD_AUDIO_ALERT_DISCARD:
        case ResourceEvents.EVENT_RECORD_CANCEL_RECORDING:
            status = cancelRecording();
            VolumeManager.unmute(4);
            return status;
            		
		case ResourceEvents.EVENT_RECORD_READY_TO_RECORD_AGAIN:
            // Clears the flag set by finishRecording, so left shoulder releases are accepted again
            // once this event is received.
            mDropShoulderEvents = false;
            return true;
            
        case ResourceEvents.EVENT_RECORD_CANCEL_RECORDING_WITH_CONFIRMATION:
            status = cancelRecordingWithConfirmation();
            VolumeManager.unmute(4);
            return status;
            		
		case ResourceEvents.EVENT_RECORD_PAUSE_RECORDING:
			return pauseRecording();
			
		case ResourceEvents.EVENT_RECORD_STOP_RECORDING:
        	stopRecording();
            return true;
            		
		case ResourceEvents.EVENT_RECORD_START_RECORDING:
			return startRecording();
			
		case ResourceEvents.EVENT_DISCARD_AUDIO_ALERT_CANCEL:
			resumeRecording();
			return true;
			
		case ResourceEvents.EVENT_RECORD_STOP_AND_CANCEL_RECORDING_WITH_CONFIRMATION:
            // Pauses a running recording before asking for cancel confirmation.
            if (!mRecorder.isPaused())
                pauseRecording();
            return cancelRecordingWithConfirmation();
            		
		case EventType.EVENT_TIMER:
			// While recording, each tick updates the display. Before that, the 100 ms ticks set by
			// startRecording only wait for the start cue to finish, then mute and start the
			// Recorder.
			if (isRecording()) {
				update();
			} else {
				if (Meta.isDone(Meta.BEEP_COMMAND_ACCEPTED)) {
					// Not recording yet: the start cue has finished, so start recording.
            		VolumeManager.mute(4);
					reallyStartRecording();
				}
			}
			return true;
			
		case EventType.EVENT_AUDIO:
			// Both an aborted and a stopped recording unmute, collect data in finishRecording and
			// then try to open the recorded dialog.
			if (e.what == EventType.WHAT_RECORDING_ABORTED) {
                VolumeManager.unmute(4);
                finishRecording();
                return showRecordedDialog();
			}
            if (e.what == EventType.WHAT_RECORDING_STOPPED) {
                VolumeManager.unmute(4);
                finishRecording();
                return showRecordedDialog();
			}
			return true;
        }
        return super.receiveEvent(e);
    }

    public boolean eventWidgetUp(int w, Event e) {
        // While mDropShoulderEvents is set, a DEVICE_BUTTON_LEFT_SHOULDER release plays a cue and is consumed, so it never
        // reaches shortcuts or the superclass.
        if (w == EventType.DEVICE_BUTTON_LEFT_SHOULDER && mDropShoulderEvents) {
            Meta.play(Meta.BEEP_COMMAND_REJECTED);
            return true;
        }
        
		// A release that maps to a nonzero shortcut character is consumed when
		// handleButtonShortcut accepts it.
		char shortcutChar = Shortcut.shortcutCharFromWidget(w);
		if (shortcutChar != 0 && handleButtonShortcut(shortcutChar, e))
        	return true;

        return super.eventWidgetUp(w, e);
    }

    private final boolean startRecording() {
		if (!isRecording()) {
			// The cue plays first and the timer drops to 100 ms so the EVENT_TIMER handler can poll
			// quickly for its end. reallyStartRecording sets it back to 250 ms.
			Meta.playSync(Meta.BEEP_COMMAND_ACCEPTED);
			mTimer.resetDelay(100);
		}
		// Clears data from an earlier take, so a stop before the new take finishes finds no data
		// and showRecordedDialog returns false.
		mData = null; // Just to be safe.
		return true;
    }
    /**
     * The format is read when reallyStartRecording starts the Recorder, so it takes effect if set
     * before the start cue ends.
     */
    public void setRecordFormat(int format) {
    	switch(format) {
    	case Format.RecordType.WAV_IMA_ADPCM:
    	case Format.RecordType.WAV:
    		// Only WAV_IMA_ADPCM and WAV are kept and anything else becomes WAV, while initFields
    		// defaults to WAV_IMA_ADPCM.
    		mformat = format;
    		break;
    	default:
    		mformat = Format.RecordType.WAV;
    	}
    }
    /* Accepts sample rates from 8000 to 44100; anything else falls back to 8000.
     **/
      public void setRecordSampleRate(int sampleRate) {
          // For example, 22050 is kept, while 48000 or 0 becomes 8000.
          if (sampleRate >= 8000 && sampleRate <= 44100) {
              mSampleRate = sampleRate;
          }
          else {
              mSampleRate = 8000;
          } 
      }
    private final void reallyStartRecording() {
        // err stays -1 when there is no recorder, which selects the generic alert below. The codes
        // ON_PHONE and OUT_OF_MEMORY from start() each get their own alert.
        int err = -1;
		if ((mRecorder != null)
			&& ((err = mRecorder.start(mformat, mSampleRate, 1)) == 0)) {
			mWasRecording = true; // Note that we have recorded.
			setTitle(ResourceDatabase.getSysString(ResourceIDs.ID_RECORD_AUDIO_TITLE_RECORDING));
			String dateString = DateFormat.withFormat(StringFormat.fromRsrc(ResourceIDs.ID_RECORD_AUDIO_VOICE_NOTE_DATE,
                                                                            LocaleUtils.getShortTimeFormat()), new Date());
			// mName is built from the current time and names the RingToneObject returned by
			// getRingToneObject.
			mName = StringFormat.fromRsrc(ResourceIDs.ID_RECORD_AUDIO_VOICE_NOTE, dateString);
            setTimeRemaining(7, mRecorder.getMaxDuration(), 0);
			((ProgressBar) getDescendantWithID(9)).setValue(0);
			// Swaps child 8 out and child 13 in for the recording phase; finishRecording swaps
			// them back.
			getChildWithID(8).hide();
			getChildWithID(8).disable();
			getChildWithID(13).show();
			getChildWithID(13).enable();
			setFocusedDescendant(getDescendantWithID(12));
			// While recording, frame button 1 pauses the recording before it asks to confirm the
			// cancel.
			getFrameButtonWithID(1).setEvent(this, ResourceEvents.EVENT_RECORD_STOP_AND_CANCEL_RECORDING_WITH_CONFIRMATION);
			setRecordingState(true);
			mTimer.resetDelay(250);
		} else {
			System.out.println(new StringBuffer("AudioRecordWindow: Can't start recording error ").append(err).toString());
            AlertWindow aw;
            if (err == Recorder.Errors.ON_PHONE)
                aw = ResourceDatabase.getSysAlert(ResourceIDs.ID_CANT_RECORD_WHILE_ON_PHONE_ALERT);
            else if (err == Recorder.Errors.OUT_OF_MEMORY)
                aw = ResourceDatabase.getSysAlert(ResourceIDs.ID_CANT_RECORD_BECAUSE_MEMORY_FULL_ALERT);
            else
                aw = ResourceDatabase.getSysAlert(ResourceIDs.ID_CANT_RECORD_BECAUSE_HARDWARE_PROBLEM_ALERT);
			// Here no recording is running, so stopRecording only stops the timer and sends
			// EVENT_RECORD_READY_TO_RECORD_AGAIN before the alert appears.
			stopRecording();
			aw.show();
		}
    }

	/**
	 * Stops the timer in every case. A running Recorder is stopped, but its data is not read here;
	 * finishRecording or showRecordedDialog collects it afterwards.
	 */
	private final boolean stopRecording() {
        int duration = 0;
		mTimer.stop();

		if (isRecording()) {
			setRecordingState(false);

            // Get the current duration and stop recording.
			duration = mRecorder.getCurrentDuration();
			mRecorder.stop();
		} else {
			// Not recording, so send the done event.
			sendEvent(new Event(this, ResourceEvents.EVENT_RECORD_READY_TO_RECORD_AGAIN));
		}
		return true;
	}

	/**
	 * Reads from mRecorder, so it runs only while a Recorder exists. Both outcomes show child 8
	 * again and hide child 13.
	 */
	private final boolean finishRecording() {
		// Load data, check for errors.
		mData = mRecorder.getData();
        
        Meta.play(Meta.BEEP_ACTION_SUCCESS);

		// Swap in buttons, prep next window.
		getChildWithID(8).show();
		getChildWithID(8).enable();
		getChildWithID(13).hide();
		getChildWithID(13).disable();
		// Data that AudioManager.load rejects is treated like no data. The window stays open, with
		// button 1 wired to the unconfirmed cancel event EVENT_RECORD_CANCEL_RECORDING.
		if ((mData == null)
			|| (AudioManager.load(mData) == null)) {
			System.out.println("AUDIO: AudioRecordWindow.finishRecording: failed to get recorded data!");
			mData = null;
			setTitle(ResourceDatabase.getSysString(ResourceIDs.ID_RECORD_AUDIO_TITLE_STAND_BY));
			setTimeRemaining(7, mRecorder.getMaxDuration(), mRecorder.getCurrentDuration());
			getFrameButtonWithID(1).setEvent(this, ResourceEvents.EVENT_RECORD_CANCEL_RECORDING);
			setFocusedDescendant(getDescendantWithID(8));
		} else {
			setTitle(ResourceDatabase.getSysString(ResourceIDs.ID_RECORD_AUDIO_TITLE_RECORDED));
			getFrameButtonWithID(1).setEvent(this, ResourceEvents.EVENT_RECORD_CANCEL_RECORDING_WITH_CONFIRMATION);
			// Rejects left shoulder releases until the EVENT_RECORD_READY_TO_RECORD_AGAIN sent
			// next is received and clears the flag.
			mDropShoulderEvents = true;
            
			sendEvent(new Event(this, ResourceEvents.EVENT_RECORD_READY_TO_RECORD_AGAIN));
		}
		return true;
	}

	/**
	 * pauseRecording toggles, so it is called only when paused; on a running recording this does
	 * nothing.
	 */
	private final void resumeRecording() {
		if (mRecorder.isPaused())
            pauseRecording();
	}

	/**
	 * Toggles between pause and resume, refreshes the pause icon and always reports the event as
	 * handled.
	 */
	private final boolean pauseRecording() {
            if (mRecorder.isPaused())
                mRecorder.resume();
            else
                mRecorder.pause();

            updatePauseIcon();
		return true;
	}

	/**
	 * Returns false when no data was collected, which leaves this window open. Otherwise the
	 * Recorder is destroyed, this window hides, and an AudioRecordedWindow opens with this as its
	 * parent so that a re-record can return through reRecord.
	 */
	boolean showRecordedDialog() {		      
        // In case showRecorded called externally...
		if (isRecording()) {
			mTimer.stop();
			mRecorder.stop();
			mData = mRecorder.getData();
			setRecordingState(false);
		}

        if (mData == null)
            return false;

        if (mRecorder != null) {
            mRecorder.destroy();
            mRecorder = null;
        }
        
		hide();
		AudioRecordedWindow arw = AudioRecordedWindow.create(this, mDoneEvent, mData);
		arw.show();
		return true;
	}

	/**
	 * Tears everything down: the timer and any running Recorder stop, the Recorder is destroyed, a
	 * copy of the cancel event is sent if one was given, and the window hides.
	 */
	private final boolean cancelRecording() {
		mTimer.stop();
		if (isRecording()) {
			mRecorder.stop();
			setRecordingState(false);
        }
        
        if (mRecorder != null) {
            mRecorder.destroy();
            mRecorder = null;
        }

		if (mCancelEvent != null)
			sendEvent(new Event(mCancelEvent));
		hide();
        
		return true;
	}

    /**
     * Only shows the discard alert with this window as target; its discard and cancel events come
     * back to receiveEvent, which cancels or resumes.
     */
    private final boolean cancelRecordingWithConfirmation() {
        AlertWindow aw = ResourceDatabase.getSysAlert(ResourceIDs.ID_DISCARD_AUDIO_ALERT, this);
        aw.show();
        return true;
    }

	/**
	 * Converts milliseconds to whole seconds by truncating: 999 gives the zero-seconds text, 1500
	 * the one-second text, and 48000 the N-seconds text with 48.
	 */
	static String makeDurationString(int n) {
		n /= 1000;
		if (n == 0) return Strings.get(ResourceIDs.ID_RECORD_AUDIO_0_SECONDS);
		if (n == 1) return Strings.get(ResourceIDs.ID_RECORD_AUDIO_1_SECOND);
		return StringFormat.fromRsrc(ResourceIDs.ID_RECORD_AUDIO_N_SECONDS, String.valueOf(n));
	}

	/**
	 * The progress bar takes a percentage: 15000 of 60000 ms sets it to 25.
	 */
	private final void update() {
		((ProgressBar) getDescendantWithID(9)).setValue(100 * mRecorder.getCurrentDuration() / mRecorder.getMaxDuration());

		setTimeRemaining(10, mRecorder.getMaxDuration(), mRecorder.getCurrentDuration());
        
        int millis = mRecorder.getCurrentDuration();
		((AudioRecordTimeIndicator) getDescendantWithID(2)).setTime(millis);
        // Recording stops once the current duration passes the maximum.
        if (millis > mRecorder.getMaxDuration())
            stopRecording();
        updateRecordLevel();

		invalidate();
	}

    private final void updateRecordLevel() {
        int recordLevel = mRecorder.getRecordMonitorLevel();
        int db;
        if (recordLevel == 0) db = -96;
        else db = (int) (20.0f * (Math.log((double) recordLevel / 32768.0) / Math.log(10.0)));

        // Decibels are relative to 32768 and map to a meter index with integer division: 32768
        // gives 0 dB and index 5; 3277 gives -20 dB, then -100 / 96 = -1 and index 4; 0 is taken
        // as -96 dB and gives index 0.
        double tmpLevel = 5 + (db * 5 / 96);
        int nextLevel = (int) tmpLevel;

        // The image changes only when the index differs from the last one drawn.
        if (mCurrRecordLevel != nextLevel) {
            mCurrRecordLevel = nextLevel;

            if (mCurrRecordLevel < 0)
                mCurrRecordLevel = 0;
            mRecordLevelImage.setImage(mRecordLevelImages[mCurrRecordLevel]);
        }
    }

	private final void setRecordingState(boolean rec) {
		mRunning = rec;
	}

    /**
     * Pairs the recorded bytes with the name made when recording began; either can be null if no
     * recording finished.
     */
    public RingToneObject getRingToneObject() {
        return new RingToneObject(mData, mName);
    }
    
    public boolean isRecording() {
        return mRunning;
    }

    /**
     * Becomes true at the first successful start and stays true after the recording stops or is
     * cancelled.
     */
    public boolean wasRecording() {
        return mWasRecording;
    }

    /**
     * Run by the only constructor, so each instance begins with no Recorder, a 250 ms timer,
     * WAV_IMA_ADPCM at 8000 Hz and shoulder releases accepted.
     */
    private final void initFields() {
		mRecorder = null;
		mRunning = false;
		mTimer = new Timer(250, true, this, 1, null);
		mDoneEvent = null;
		mCancelEvent = null;
        mCurrRecordLevel = -1;
        mDropShoulderEvents = false;
        mWasRecording = false;
        mformat = Format.RecordType.WAV_IMA_ADPCM;
        mSampleRate = 8000;
    }
    
	private Recorder mRecorder;
	private boolean mRunning; // Whether we are currently recording or not.
	private Timer 	mTimer;
	
    private Event   mDoneEvent; // The DONE event to send when recording is finished.
    private Event   mCancelEvent; // Cancel event

    private ImageView mPauseIcon;

    private ImageView mRecordLevelImage;
    private int mCurrRecordLevel;
    private Bitmap[] mRecordLevelImages;
    
	private String mName; // The name of the recorded object.
	private byte[] mData; // The recorded data.
    private boolean mDropShoulderEvents; // on once a recording has finished
    private boolean mWasRecording;
    private int mformat;
    private int mSampleRate;
	
    private static class AudioRecordWindowFactory extends Factory {
		/**
		 * getDialog asks this factory for views by class name; a name ending in AudioRecordWindow
		 * gets a new instance through the private constructor, and any other name goes to Factory.
		 */
		public View createView(String className) {
			if (className.endsWith("AudioRecordWindow"))
				return new AudioRecordWindow();
			return super.createView(className);
		}

		public AudioRecordWindowFactory() {}
	}

	private AudioRecordWindow() {
		initFields();
	}
}
