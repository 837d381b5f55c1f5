/*
 * Shows and adjusts the volume of the speaker used by the active call, through the shared
 * SoundVolumeState singleton. increment and decrement clamp the change to the state's min and max,
 * store it, send it to the phone hardware interface for the active speaker, and then redraw at
 * once through update. updatePhonePane picks the icon, label and slider range from the active
 * speaker. Unlike the media and profile panes, it overrides no button handlers of its own.
 */
package danger.system.VolumeControl;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.system.Hardware;
import danger.system.phone.Phone;
import danger.ui.Bitmap;
import danger.ui.Layout;

class PhoneVolumeControlPane extends VolumeControlPane
{
    public void init()
    {
        mSlider.setStyleColor(17,
            mSlider.getStyle().getForegroundColor(false, true));
        mActiveIcons = ResourceDatabase.getSystemResources().getBitmapArray(-8158);
        mInactiveIcons = ResourceDatabase.getSystemResources().getBitmapArray(-8159);
    }

    public void update()
    {
        updatePhonePane();
        // Places the icon at a fixed offset of 19 from the pane's top instead of centring it on
        // the slider.
        Layout.alignTopWithDiff(mIcon, this, 25-6);
        reflowChildren(mIcon, 0);
        invalidate();
    }

    public void onEnabledStateChanged()
    {
        boolean enabled = isEnabled();
        mHighlight.setVisible(enabled && mShowHiliteWhenEnabled);
        mArrowUp.setVisible(false);
        mArrowDown.setVisible(enabled && mShowHiliteWhenEnabled);
        mLegend.setVisible(enabled);
        mSlider.setEnabled(enabled);
        if (enabled)
       		mMessage.setStyleColor(6, mStyle.getTextColor(false));
        else
			mMessage.setStyleColor(6, 0x5a69b5);
        update();
    }

    public void increment(int amount)
    {
        adjustPhoneVolume(amount);
        update();
    }

    public void decrement(int amount)
    {
        adjustPhoneVolume(-amount);
        update();
    }

    private final void updatePhonePane()
    {
        // These defaults (icon 0, range MAX_PHONE_VOLUME) apply for any speaker other than
        // SPEAKER_HEADSET, SPEAKER_SPEAKERPHONE and SPEAKER_BLUETOOTH.
        int resourceID = -8150;
        int iconIndex = 0;
        int maxVolume = SoundVolumeState.MAX_PHONE_VOLUME;

        SoundVolumeState vstate = SoundVolumeState.getInstance();
        setValue(vstate.activeCallSpeakerVolume);

        // icon, label and slider range depend on the active speaker
        switch( vstate.activeCallSpeaker )
        {
            case Phone.SPEAKER_HEADSET:
                iconIndex = 1;
                resourceID = -8135;
                break;
            case Phone.SPEAKER_SPEAKERPHONE:
                iconIndex = 2;
                resourceID = -8134;
                break;
            case Phone.SPEAKER_BLUETOOTH:
                System.err.println("ZZ: Need an icon for Bluetooth");
                // Bluetooth takes icon 3 and the same label as the headset, and is the only case
                // with its own slider maximum.
                iconIndex = 3;
                resourceID = -8135;
                maxVolume = SoundVolumeState.MAX_BT_PHONE_VOLUME;
                break;
            default:
                break;
        }

        Bitmap[] bitmapsToUse = (isEnabled() ? mActiveIcons : mInactiveIcons);
        mIcon.setImage(bitmapsToUse[iconIndex]);
        mMessage.setText(Application.getCurrentApp().getString(resourceID));
        // Only the slider's maximum follows the speaker; adjustPhoneVolume clamps against the
        // state's own min and max fields.
        mSlider.setMaxValue(maxVolume);
    }

    private final void adjustPhoneVolume(int amount)
    {
        SoundVolumeState vstate = SoundVolumeState.getInstance();
        int volume = vstate.activeCallSpeakerVolume + amount;

        // Clamp, e.g. with min 0 and volume 1, a step of -3 gives -2, then 0.
        volume = Math.min(volume, vstate.activeCallSpeakerVolumeMax);
        volume = Math.max(volume, vstate.activeCallSpeakerVolumeMin);

        // An unchanged volume is neither stored nor sent to the hardware.
        if( volume != vstate.activeCallSpeakerVolume )
        {
            vstate.activeCallSpeakerVolume = volume;
            Hardware.getPhoneInterface().setSpeakerVolume(vstate.activeCallSpeaker, volume);
        }
    }

    public PhoneVolumeControlPane()
    {
        super();
    }
}
