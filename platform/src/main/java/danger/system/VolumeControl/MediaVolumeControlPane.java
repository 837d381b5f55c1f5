/*
 * Shows and adjusts the media stream volume in the volume window, reading and writing the shared
 * SoundVolumeState singleton. Volume buttons and left/right arrows go through adjustMediaVolume,
 * which clamps the new value to the state's min and max, stores it and sends it to AudioManager.
 * The pane redraws only when the EVENT_AUDIO_MEDIA_VOLUME_CHANGED event it registers for in its
 * constructor arrives, not directly after a change. Held buttons speed up through
 * getIncrementAmount, whose press counter the matching button-up resets.
 */
package danger.system.VolumeControl;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.audio.AudioManager;
import danger.ui.Bitmap;
import danger.ui.Layout;
import danger.util.format.StringFormat;

class MediaVolumeControlPane extends VolumeControlPane
{
    // Number of repeated button-downs that step by one
    // before the step size starts to grow.
    private final int INCREMENT_THRESHOLD = 3;
    /**
     * Largest step getIncrementAmount returns; doubling from 1 gives 2 and 4, then the cap turns 8
     * into 5.
     */
    private final int MAX_INCREMENT_AMOUNT = 5;
    /**
     * Button-downs since the last release of a volume button or left/right arrow.
     */
    private int mDownEventCount;
    /**
     * Step from the previous call, kept so later calls can double it.
     */
    private int mIncrementAmount;

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED:
				// adjustMediaVolume does not redraw, so the pane is refreshed from the shared
				// state here.
				update();
				return(true);
		}
        return super.receiveEvent(e);
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
        	case EventType.DEVICE_BUTTON_VOLUME_DOWN:
        		// With volume buttons disabled the press is still consumed, and getIncrementAmount
        		// is not called, so the press count does not grow.
        		if (getVolumeButtonsEnabled())
		        	adjustMediaVolume(-getIncrementAmount());
		        return(true);
        	case EventType.DEVICE_BUTTON_VOLUME_UP:
        		if (getVolumeButtonsEnabled())
		        	adjustMediaVolume(getIncrementAmount());
	        	return(true);
	        	
	        case EventType.DEVICE_ARROW_RIGHT:
			case EventType.DEVICE_ARROW_LEFT:
		        // The slider's scroll amount is multiplied by the growing step, so a scroll amount
		        // of 1 with a step of 4 changes the volume by 4.
		        adjustMediaVolume(mSlider.getScrollAmount(inEvent) * getIncrementAmount());
	    		return(true);
		}
        return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
        	case EventType.DEVICE_BUTTON_VOLUME_DOWN:
        	case EventType.DEVICE_BUTTON_VOLUME_UP:
	        case EventType.DEVICE_ARROW_RIGHT:
			case EventType.DEVICE_ARROW_LEFT:
				// Ends the run of presses, so the next press starts again at a step of 1.
				mDownEventCount = 0;
	    		return(true);
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

    public void init()
    {
        mActiveIcons = ResourceDatabase.getSystemResources().getBitmapArray(-8146);
        mInactiveIcons = ResourceDatabase.getSystemResources().getBitmapArray(-8147);
    }

    public void  update()
    {
        updateMediaPane();
        Layout.alignVertical(mIcon, mSlider);
        reflowChildren(mIcon, 0);
        invalidate();
    }

    private final void updateMediaPane()
    {
        SoundVolumeState vstate = SoundVolumeState.getInstance();

        setMaxValue(vstate.mediaVolumeMax);
        setValue(vstate.mediaVolume);

        mMessage.setText(StringFormat.fromRsrc(
            -8149,
            vstate.mediaPlayerName,
            String.valueOf(mSlider.getValue())));

        // Icon index 1 is used at zero volume, index 0 otherwise.
        int iconIndex = (vstate.mediaVolume == 0 ? 1 : 0);
        Bitmap[] bitmapsToUse = (isEnabled() ? mActiveIcons : mInactiveIcons);
        mIcon.setImage(bitmapsToUse[iconIndex]);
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
        adjustMediaVolume(amount);
    }

    public void decrement(int amount)
    {
        adjustMediaVolume(-amount);
    }

    private final void adjustMediaVolume(int amount)
    {
        SoundVolumeState vstate = SoundVolumeState.getInstance();
        int volume = vstate.mediaVolume + amount;
        SoundVolumeControlWindow.resetAutoDismissTimer();

        // Clamp, e.g. with max 10 and volume 9, a step of +4 gives 13, then 10.
        volume = Math.min(volume, vstate.mediaVolumeMax);
        volume = Math.max(volume, vstate.mediaVolumeMin);

        // At a limit nothing is sent; only the auto-dismiss timer was reset.
        if( volume != vstate.mediaVolume )
        {
            vstate.mediaVolume = volume;
            AudioManager.setMediaStreamVolume(
                vstate.mediaID,
                volume);
        }
    }

	/* getIncrementAmount()
	 *
	 * Figure out the step size for the current button-down.
	 *
	 * The first few button-downs step by one; after that the
	 * step doubles on every second button-down, up to the
	 * maximum increment amount.
	 */
	private final int getIncrementAmount ()
	{
	    mDownEventCount++;
	    System.err.println("getIncrementAmount: mDownEventCount=" + mDownEventCount);
    	// Traced per press: counts 1 to 3 give 1, count 4 gives 2, 5 keeps 2, 6 gives 4, 7 keeps
    	// 4, 8 and later give 5.
    	if (mDownEventCount > INCREMENT_THRESHOLD)
    	{
			if (mDownEventCount % 2 == 0)
				mIncrementAmount = Math.min(mIncrementAmount * 2, MAX_INCREMENT_AMOUNT);
		}
		else
			mIncrementAmount = 1;
   	    System.err.println("getIncrementAmount: returning " + mIncrementAmount);
        return mIncrementAmount;
	}

    public MediaVolumeControlPane()
    {
        Application.registerForEvent(this, EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED);
    }
}
