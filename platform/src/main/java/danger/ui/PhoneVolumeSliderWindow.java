package danger.ui;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.VolumeControl.SoundVolumeState;

/**
 * The pop-up slider for the loudness of the active call's speaker, shown
 * when the volume keys are used during a call. It starts at the speaker's
 * volume, within the speaker's limits, and each change the user makes goes
 * to the phone at once.
 */
class PhoneVolumeSliderWindow extends SliderWindow {
    PhoneVolumeSliderWindow() {
        super(new PhoneVolumeSlider());
        SoundVolumeState state = SoundVolumeState.getInstance();
        setMinValue(state.activeCallSpeakerVolumeMin);
        setMaxValue(state.activeCallSpeakerVolumeMax);
        setValue(state.activeCallSpeakerVolume);
    }

    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        boolean handled = super.eventWidgetDown(inWhichWidget, event);
        applyVolume();
        return handled;
    }

    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        boolean handled = super.eventWidgetUp(inWhichWidget, event);
        applyVolume();
        return handled;
    }

    public boolean eventKeyUp(char inKey, Event event) {
        boolean handled = super.eventKeyUp(inKey, event);
        applyVolume();
        return handled;
    }

    /** Sends the slider's value to the active speaker when it changed. */
    private void applyVolume() {
        SoundVolumeState state = SoundVolumeState.getInstance();
        int volume = getValue();
        if (volume != state.activeCallSpeakerVolume) {
            state.activeCallSpeakerVolume = volume;
            Hardware.getPhoneInterface().setSpeakerVolume(state.activeCallSpeaker, volume);
        }
    }
}
