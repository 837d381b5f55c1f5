/*
 * Base volume pane built from a system container resource, with a factory picking the pane and
 * slider subclasses for profile, phone or media volume. Once decoded, the pane looks up its child
 * views by numeric ID and lays out its icon beside its slider. Arrow and navigation presses become
 * slider scroll amounts routed to increment or decrement, while volume keys are always consumed
 * but act only when getVolumeButtonsEnabled allows. Every handled press or release restarts the
 * auto-dismiss timer of SoundVolumeControlWindow.
 */
package danger.system.VolumeControl;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Factory;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.MediaVolumeSlider;
import danger.ui.PhoneVolumeSlider;
import danger.ui.ProfileSlider;
import danger.ui.Screen;
import danger.ui.Slider;
import danger.ui.StaticText;
import danger.ui.View;

public class VolumeControlPane extends Container implements ResourceIDs {

    static final int DISABLED_TEXT_COLOR = 0x5a69b5;

    /**
     * Icon indices for each pane type; the ranges overlap, so an index only has meaning within its
     * own pane type.
     */
    static final int ICON_PROFILE_SOUND         = 0;
    static final int ICON_PROFILE_BUZZ          = 1;
    static final int ICON_PROFILE_MUTED         = 2;

    static final int ICON_PHONE_EARPIECE        = 0;
    static final int ICON_PHONE_HEADSET         = 1;
    static final int ICON_PHONE_SPEAKER         = 2;
    static final int ICON_PHONE_BLUETOOTH       = 3;

    static final int ICON_MEDIA_SOUND           = 0;
    static final int ICON_MEDIA_MUTED           = 1;

    /**
     * Type codes passed to addPane and handed to VolumeControlPaneFactory to choose subclasses.
     */
    public static final int TYPE_PROFILE_PANE   = 0;
    public static final int TYPE_PHONE_PANE     = 1;
    public static final int TYPE_MEDIA_PANE     = 2;

    /**
     * Decodes the pane resource into addTo; the factory's type decides which concrete pane and
     * slider classes get created.
     */
    public static Container addPane(Container addTo, Listener listener, int type) {
        ResourceDatabase rdb = ResourceDatabase.getSystemResources();
        return rdb.addToContainerFromContainerResource(addTo, ID_VOLUME_CONTROL_PANE, listener, new VolumeControlPaneFactory(type));
    }
    
    Slider mSlider;
    ImageView mIcon;
    ImageView mHighlight;
    ImageView mArrowUp;
    ImageView mArrowDown;
    Container mLegend;

    StaticText mMessage;
    Bitmap[] mActiveIcons;
    Bitmap[] mInactiveIcons;
    boolean mShowHiliteWhenEnabled;
    boolean mVolumeButtonsEnabled;

    
    /**
     * The child lookups must run before init and update, since update aligns mIcon against
     * mSlider.
     */
    public void onDecoded() {
        mSlider = (Slider) getDescendantWithID(4);
        mIcon = (ImageView) getDescendantWithID(5);

        mHighlight = (ImageView) getDescendantWithID(1);
        mArrowUp = (ImageView) getDescendantWithID(2);
        mArrowDown = (ImageView) getDescendantWithID(10);
        mLegend = (Container) getDescendantWithID(9);
        mMessage = (StaticText) getDescendantWithID(3);
        init();
        update();
    }
    
    private final void initialize() {
        mShowHiliteWhenEnabled = false;
        mVolumeButtonsEnabled = false;
    }

    public VolumeControlPane() {
        initialize();
    }
    
    public void init() {
    }

    public boolean eventWidgetDown(int inWhichWidget, Event inEvent) {
        switch(inWhichWidget) {
        // Navigation and arrow presses always adjust the volume, regardless of the volume-button
        // setting.
        case EventType.DEVICE_NAVIGATION:
        case EventType.DEVICE_ARROW_RIGHT:
        case EventType.DEVICE_ARROW_LEFT:
            {
                resetAutoDismissTimer();
                adjustVolume(mSlider.getScrollAmount(inEvent));
            }
            return true;

        case EventType.DEVICE_BUTTON_VOLUME_DOWN:
        case EventType.DEVICE_BUTTON_VOLUME_UP:
            /* volume keys are consumed, but only adjust the volume when enabled. */
            if (getVolumeButtonsEnabled()) {
                resetAutoDismissTimer();
                adjustVolume(mSlider.getScrollAmount(inEvent));
            }
            return true;
        }
        
        return super.eventWidgetDown(inWhichWidget, inEvent);
    }
    
    public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
        switch(inWhichWidget) {
        // Releases are consumed and only restart the dismiss timer; the volume changes on the
        // press.
        case EventType.DEVICE_BUTTON_VOLUME_DOWN:
        case EventType.DEVICE_BUTTON_VOLUME_UP:
        case EventType.DEVICE_ARROW_RIGHT:
        case EventType.DEVICE_ARROW_LEFT:
            {
                resetAutoDismissTimer();
                return true;
            }
        default:
            break;
        }
        
        return super.eventWidgetUp(inWhichWidget, inEvent);
    }
    
    /**
     * Splits a signed scroll amount by sign: -2 becomes decrement(2), +3 becomes increment(3), and
     * 0 does nothing.
     */
    private final void adjustVolume(int amount) {
        if (amount > 0) {
            increment(amount);
        } else if (amount < 0) {
            decrement(-amount);
        }
    }
    
    private final void resetAutoDismissTimer() {
        SoundVolumeControlWindow.resetAutoDismissTimer();
    }
    
    /**
     * Relayout used after every value change: vertically aligns the icon to the slider, reflows
     * children from the icon, then redraws.
     */
    public void update() {
        Layout.alignVertical(mIcon, mSlider);

        reflowChildren(mIcon, 0);

        invalidate();
    }
    
    public void setValue(int value) {
        mSlider.setValue(value);
    }
    
    public int getValue() {
        return mSlider.getValue();
    }
    
    public void setMinValue(int minValue) {
        mSlider.setMinValue(minValue);
    }
    
    public int getMinValue() {
        return mSlider.getMinValue();
    }
    
    public void setMaxValue(int maxValue) {
        mSlider.setMaxValue(maxValue);
    }
    
    public int getMaxValue() {
        return mSlider.getMaxValue();
    }
    
    /**
     * In this class both step methods only relayout through update; the value change itself is not
     * made here.
     */
    public void increment(int delta) {
        update();
    }
    
    public void decrement(int delta) {
        update();
    }

    public void setShowHiliteWhenEnabled(boolean showHilite) {
        mShowHiliteWhenEnabled = showHilite;
    }
    
    public boolean getShowHiliteWhenEnabled() {
        return mShowHiliteWhenEnabled;
    }

    public void setVolumeButtonsEnabled(boolean volumeButtonsEnabled) {
        mVolumeButtonsEnabled = volumeButtonsEnabled;
    }
    
    /**
     * Media playback overrides every other check; otherwise the flag from setVolumeButtonsEnabled,
     * the screen's block and the no_volume_buttons setting (false when absent) must all allow it.
     * Calling getInstance refreshes the whole shared volume snapshot each time.
     */
    public boolean getVolumeButtonsEnabled() {
        if (SoundVolumeState.getInstance().mediaIsPlaying) {
            return true;
        } else {
            return mVolumeButtonsEnabled
                && !Screen.volumeButtonsAreBlocked()
                && !Settings.getBooleanValue("no_volume_buttons", false);
        }
    }
    
    /**
     * Builds views while the resource is decoded: class names ending in VolumeControlPane or
     * Slider get the subclass for mType, and any other name, or an unknown type, falls back to the
     * default factory.
     */
    private static class VolumeControlPaneFactory extends Factory {
        int mType;

        public View createView(String className) {
            if (className.endsWith("VolumeControlPane")) {
                switch(mType) {
                case TYPE_PROFILE_PANE:
                    return new ProfileVolumeControlPane();
                case TYPE_PHONE_PANE:
                    return new PhoneVolumeControlPane();
                case TYPE_MEDIA_PANE:
                    return new MediaVolumeControlPane();
                }
            } else if (className.endsWith("Slider")) {
                switch(mType) {
                case TYPE_PROFILE_PANE:
                    return new ProfileSlider();
                case TYPE_PHONE_PANE:
                    return new PhoneVolumeSlider();
                case TYPE_MEDIA_PANE:
                    return new MediaVolumeSlider();
                }
            }
            return super.createView(className);
        }

        public VolumeControlPaneFactory(int type) {
            mType = type;
        }
    }
}
