/*
 * Selects the current sound profile by moving a slider over the profiles in ProfileGallery, via
 * the shared SoundVolumeState singleton. Each input path goes through adjustVolume, which resets
 * the window's auto-dismiss timer, moves the profile index opposite to the input, makes the chosen
 * profile current and redraws. The feedback sound plays on release of a volume button or
 * left/right arrow, or, for navigation input, from the feedback timer created in the constructor.
 */
package danger.system.VolumeControl;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.Meta;
import danger.audio.ProfileGallery;
import danger.ui.Bitmap;
import danger.ui.Layout;
import danger.util.format.StringFormat;

class ProfileVolumeControlPane extends VolumeControlPane {
	
	static final int FEEDBACK_FREQUENCY = 100;	// feedback timer frequency
	static final int FEEDBACK_TIMER = 1;		// feedback timer ID

	Timer mFeedbackTimer;

	public void init() {
		mActiveIcons = ResourceDatabase.getSystemResources().getBitmapArray(-8154);
		mInactiveIcons = ResourceDatabase.getSystemResources().getBitmapArray(-8155);
	}

	public boolean receiveEvent(Event event) {

		switch (event.type) {
		case EventType.EVENT_TIMER:

			// is this the feedback timer of this pane?
			if (event.data == FEEDBACK_TIMER) {
				// yes: play profile feedback stream
				Meta.play(Meta.FEEDBACK_PROFILE_VOL);
				return(true);
			}
			break;
		}

		// pass this event along...
		return super.receiveEvent(event);
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent) {

		int amount;
		switch (inWhichWidget) {
			case EventType.DEVICE_BUTTON_VOLUME_DOWN:
				if	(getVolumeButtonsEnabled())
					adjustVolume(-1);
        		return(true);
			case EventType.DEVICE_BUTTON_VOLUME_UP:
				if	(getVolumeButtonsEnabled())
	        		adjustVolume(1);
				return(true);
			case EventType.DEVICE_ARROW_RIGHT:
			case EventType.DEVICE_ARROW_LEFT:
				adjustVolume(mSlider.getScrollAmount(inEvent));
				return(true);
			case EventType.DEVICE_NAVIGATION:
				amount = mSlider.getScrollAmount(inEvent);
				if (amount != 0) {
					adjustVolume(amount);
					// Navigation input gets its feedback sound from this timer's event in
					// receiveEvent, not from a widget-up.
					mFeedbackTimer.resetDelay(FEEDBACK_FREQUENCY);
				}
				return(true);
		}
        return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {

		switch (inWhichWidget) {
			case EventType.DEVICE_BUTTON_VOLUME_DOWN:
			case EventType.DEVICE_BUTTON_VOLUME_UP:
				// With volume buttons disabled the release is consumed without a sound.
				if (getVolumeButtonsEnabled())
					Meta.play(Meta.FEEDBACK_PROFILE_VOL);
				return(true);

			case EventType.DEVICE_ARROW_RIGHT:
			case EventType.DEVICE_ARROW_LEFT:
				Meta.play(Meta.FEEDBACK_PROFILE_VOL);
				return(true);
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public void update() {
		updateProfilePane();
		Layout.alignVertical(mIcon, mSlider);
		reflowChildren(mIcon, 0);
		invalidate();
	}

	public void onEnabledStateChanged() {
		boolean enabled = isEnabled();
		mHighlight.setVisible(enabled && mShowHiliteWhenEnabled);
		mArrowUp.setVisible(enabled && mShowHiliteWhenEnabled);
		// This pane shows the up arrow, where the phone and media panes show the down arrow.
		mArrowDown.setVisible(false);
		mLegend.setVisible(enabled);
		mSlider.setEnabled(enabled);
		if (enabled)
       		mMessage.setStyleColor(6, mStyle.getTextColor(false));
        else
			mMessage.setStyleColor(6, 0x5a69b5);
		update();
	}

	public void increment(int amount) {
	}

	public void decrement(int amount) {
	}

	public void playFeedbackTone() {
	}

	/*
	* Helpers
	*/

	private final void adjustVolume(int amount) {
		SoundVolumeControlWindow.resetAutoDismissTimer();
		adjustSoundProfile(amount);
		update();
	}

	private final void updateProfilePane() {
		SoundVolumeState vstate = SoundVolumeState.getInstance();
	
		// Slider values run from 1 to numProfiles.
		setMaxValue(vstate.numProfiles);
		// the slider runs opposite to the profile index
		setValue((vstate.numProfiles - 1 - vstate.currentProfileIndex) + 1);
		mMessage.setText(StringFormat.fromRsrc(-8148,
			vstate.currentProfileName));
		
		int iconIndex = 0;
		// At zero volume the icon is 1 or 2 depending on whether the profile allows buzz;
		// otherwise icon 0.
		if (vstate.currentVolume == 0)
			iconIndex = vstate.currentProfile.allowBuzz() ? 1 : 2;
		Bitmap[] bitmapsToUse = (isEnabled() ? mActiveIcons : mInactiveIcons);
		mIcon.setImage(bitmapsToUse[iconIndex]);
	}

	private final void adjustSoundProfile(int amount) {
		SoundVolumeState vstate = SoundVolumeState.getInstance();
		// Subtraction matches the reversed slider: with 4 profiles, +1 from index 2 gives index 1,
		// slider value 3 instead of 2.
		int profileIndex = (vstate.currentProfileIndex - amount);

		// Pin the index to the available range
		profileIndex = Math.min(profileIndex, vstate.numProfiles - 1);
		// With index 0 and amount +1 the result -1 is raised to 0, so nothing changes.
		profileIndex = Math.max(profileIndex, 0);

		if	(profileIndex != vstate.currentProfileIndex) {
			vstate.currentProfileIndex = profileIndex;
			// The new profile is looked up by index but made current by name.
			vstate.currentProfileName = ProfileGallery.get(profileIndex).getName();
			ProfileGallery.setCurrent(vstate.currentProfileName);
		}
	}

	private final void initFeedbackTimer() {
		mFeedbackTimer = new Timer(FEEDBACK_FREQUENCY, false, this,
			FEEDBACK_TIMER, null);
	}

	public ProfileVolumeControlPane() {
		super();
		initFeedbackTimer();
	}
}
