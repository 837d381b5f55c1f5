/*
 * Plays back a finished recording and lets the user save, re-record or discard it.
 * AudioRecordWindow.showRecordedDialog calls create, which builds the dialog from a system
 * resource through a private factory and wraps the data in an AudioPlayer. receiveEvent turns
 * button events into player commands and alerts, and player events update the progress bar, time
 * indicator, length text and play button. mStartedPlaying tracks whether playback has begun, and
 * mTimer drives the loading animation.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

class AudioRecordedWindow extends DialogWindow {
    public static AudioRecordedWindow create(AudioRecordWindow parentWindow, Event doneEvent, byte[] data) {
        AudioRecordedWindow arw = (AudioRecordedWindow)
        	ResourceDatabase.getSystemResources().getDialog(ResourceIDs.ID_AUDIO_RECORDED_DIALOG, null,
        	                                                new AudioRecordedWindowFactory());
		arw.mParentWindow = parentWindow;
		arw.mDoneEvent = doneEvent;
		arw.setData(data);
        return arw;
    }

    private final void setData(byte[] data) {
        mData = data;
        mPlayer = new AudioPlayer(this, mData, null, 1);
    }

    /**
     * Binds the views that receiveEvent updates when player events arrive.
     */
    public void onDecoded() {
        ResourceDatabase.getSystemResources();
        
		mButtonPlay = (Button) getDescendantWithID(8);
		mProgressBar = (ProgressBar) getDescendantWithID(5);
		mTimeIndicator = (AudioRecordTimeIndicator) getDescendantWithID(2);
		mLengthText = (StaticText) getDescendantWithID(6);
		mPauseIcon = (ImageView) getDescendantWithID(3);

    setBackgroundColor(mStyle.getColor(Style.PANE_COLOR));

        updatePauseIcon();
    }

    private final void updatePauseIcon() {
        if (mPlayer != null && mPlayer.isPaused())
            mPauseIcon.show();
        else
            mPauseIcon.hide();
    }

    /**
     * Stops the loading timer and the player. EVENT_ERROR also calls this directly, which stops
     * playback without hiding the window.
     */
    protected void onHide() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    if (mPlayer != null) {
    	mPlayer.stop();
    	}

    }

    private final void onDone() {
        if (mTimer != null)
            mTimer.stop();
    }

    public boolean receiveEvent(Event e) {
        switch (e.type) {
        case ResourceEvents.EVENT_FAST_FORWARD:
			if (mPlayer != null) {
			mPlayer.fastForward();
				}
			return true;
            
        case ResourceEvents.EVENT_REWIND:
			if (mPlayer != null) {
			mPlayer.rewind();
				}
			return true;
            
        case ResourceEvents.EVENT_PLAY_OR_PAUSE:
        	if (mPlayer == null) {
        		// No player: nothing to do.
            } else if (!mStartedPlaying) {
                mStartedPlaying = true;
                play();
                mButtonPlay.setBitmap(Bitmaps.get(-1200), Bitmaps.get(-1204), null);
            } else {
                mPlayer.playOrPause();
                updatePauseIcon();
                if (mPlayer.isPaused())
                    mButtonPlay.setBitmap(Bitmaps.get(-1205), Bitmaps.get(-1209), null);
                else
                    mButtonPlay.setBitmap(Bitmaps.get(-1200), Bitmaps.get(-1204), null);
			}
			return true;
			
		case ResourceEvents.EVENT_SAVE_RECORDING:
			// Sends a copy of the done event and leaves the window open.
			if (mDoneEvent != null)
				sendEvent(new Event(mDoneEvent));
			return true;
			
        // Sent from the re-record alert once it is confirmed: this window hides, and the parent
        // builds a new Recorder and shows itself again.
        case ResourceEvents.EVENT_RE_RECORD_CONFIRMED:
            hide();
            mParentWindow.reRecord();
            return true;

		case ResourceEvents.EVENT_DISCARD_AUDIO_ALERT_DISCARD:
			hide();
			return true;
			
		case ResourceEvents.EVENT_RE_RECORD:
			ResourceDatabase.getSysAlert(ResourceIDs.ID_RE_RECORD_ALERT, this).show();
			return true;
		
		case ResourceEvents.EVENT_REWIND_TO_START: //stop playback
            if (mPlayer != null)
                mPlayer.rewindToStart();
			return true;

		case ResourceEvents.EVENT_RECORD_CANCEL_RECORDING:
            ResourceDatabase.getSysAlert(ResourceIDs.ID_DISCARD_AUDIO_ALERT, this).show();
			return true;
		
		// Ticks of the timer started in play advance the progress bar's state until EVENT_STARTED
		// stops the timer.
		case EventType.EVENT_TIMER:
			mProgressBar.advanceState();
			mProgressBar.invalidate();
			return true;
			
		case AudioPlayer.EVENT_STARTED: // occurs when the audio loads. It is used to make the duration string.
			// e.what carries the total length and e.data the position, both in milliseconds.
			// Adding 500 before makeDurationString turns 1499 ms into one second and 1500 ms into
			// two.
			mProgressBar.setMaxValue(e.what);
            mProgressBar.setValue(e.data);
			mProgressBar.invalidate();
            
			// Round e.what to the nearest second.
			mLengthText.setText(StringFormat.fromRsrc(ResourceIDs.ID_RECORDED_AUDIO_TOTAL_TIME,
                                                      AudioRecordWindow.makeDurationString(e.what + 500),
                                                      StringUtils.makeSizeString(mData.length)), 16);
    	    invalidate();
            // Loading is over, so the animation timer stops; play makes a new one the next time.
            if (mTimer != null) {
                mTimer.stop();
                mTimer = null;
            }
            return true;
            
		case AudioPlayer.EVENT_PROGRESS: // playback progress
			mProgressBar.setValue(e.data);
			mProgressBar.invalidate();
			mTimeIndicator.setTime(e.data);
			return true;
			
		case AudioPlayer.EVENT_STOPPED:
            // Clearing mStartedPlaying makes the next play press restart from the beginning.
            mStartedPlaying = false;
            mButtonPlay.setBitmap(Bitmaps.get(-1205), Bitmaps.get(-1209), null);
			onDone();
			return true;
			
		case AudioPlayer.EVENT_ERROR:
			ResourceDatabase.getSysAlert(ResourceIDs.ID_AUDIOPREVIEW_INVALID_DATA_ALERT).show();
			onHide();
			return true;
			
		default:
			return super.receiveEvent(e);
        }
    }

    /**
     * Rewinds and starts the player, then replaces any running timer with a new repeating 500 ms
     * one.
     */
    private final void play() {
		mPlayer.rewindToStart();
        mPlayer.startPlaying();
        if (mTimer != null)
            mTimer.stop();
        mTimer = new Timer(TIMER_INTERVAL, true, this);
        if (mTimer != null)
            mTimer.start();
    }

    private static final int TIMER_INTERVAL = 500; // ms
    
    private AudioPlayer mPlayer;
	private AudioRecordWindow mParentWindow;
	
	private Button	mButtonPlay;
	private ProgressBar	mProgressBar;
	private AudioRecordTimeIndicator	mTimeIndicator;
	private Event	mDoneEvent;
	private StaticText mLengthText;
	private ImageView	mPauseIcon;
    private byte[]  mData;
    private boolean mStartedPlaying; // Whether the user has pushed play at least once
    private Timer mTimer;
	
    private static class AudioRecordedWindowFactory extends Factory {
		/**
		 * A class name ending in AudioRecordedWindow gets a new instance; any other name goes to
		 * Factory.
		 */
		public View createView(String className) {
			if (className.endsWith("AudioRecordedWindow"))
				return new AudioRecordedWindow();
			return super.createView(className);
		}

		public AudioRecordedWindowFactory() {}
	}
}
