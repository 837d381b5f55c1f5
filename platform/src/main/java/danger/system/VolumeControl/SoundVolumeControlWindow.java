/*
 * Runs the single volume window, which always holds the profile pane and, above it, the
 * call-volume pane while off hook or the media pane while a named player plays or is visible. open
 * creates the instance on first use, chooses the layout from SoundVolumeState and shows it.
 * Activation mutes two Meta IDs and starts two static timers; deactivation undoes both and hides
 * the window. The auto-dismiss timer hides the window after idle time, and the media and profile
 * panes reset it on each change; stopping the enable-changes timer turns the panes' volume buttons
 * on. Up and down navigation moves the highlight between panes.
 */
package danger.system.VolumeControl;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.Meta;
import danger.ui.Container;
import danger.ui.Layout;
import danger.ui.Window;
import danger.util.StringUtils;

public class SoundVolumeControlWindow extends Window implements ResourceIDs
{

	/**
	 * Created lazily; close and isShowing accept that it may still be null.
	 */
	private static SoundVolumeControlWindow sMe;
	/**
	 * Both timers are static and use sMe as their event target.
	 */
	private static Timer mAutoDismissTimer;
	private static Timer mEnableChangesTimer;

	private static final int VOLUME_PANE = 0;
	private static final int PROFILE_PANE = 1;
	/**
	 * Gap passed to Layout.positionBelow when stacking the profile pane under the upper pane.
	 */
	private static final int PANE_OVERLAP = -20;

	private static final int AUTO_DISMISS_TIMEOUT = 5000;
	private static final int ENABLE_CHANGES_TIMEOUT = 1000;

	/**
	 * Timer IDs arrive in the event's data field and pick the branch in receiveEvent, so they must
	 * differ.
	 */
	private static final int TIMER_AUTO_DISMISS = 0;
	private static final int TIMER_ENABLE_CHANGES = 1;

	private static final int PROFILE_PANE_LEFT = 4;
	private static final int PROFILE_PANE_TOP = 0;

	private static final int PROFILE_ONLY = 0;
	private static final int PROFILE_AND_PHONE = 1;
	private static final int PROFILE_AND_MEDIA = 2;

    public static final int VOLUME_SLIDER_PROFILE_ONLY = 0;
    public static final int VOLUME_SLIDER_PHONE_HANDSET = 1;
    public static final int VOLUME_SLIDER_PHONE_HEADSET = 2;
    public static final int VOLUME_SLIDER_PHONE_SPEAKER = 3;
    public static final int VOLUME_SLIDER_MEDIA = 4;

	private VolumeControlPane mProfilePane;
	private VolumeControlPane mPhonePane;
	private VolumeControlPane mMediaPane;
	/**
	 * Null in the profile-only layout; hilitePane and enableChanges check for that.
	 */
	private VolumeControlPane mUpperPane;	// (phone pane or media pane)

	private Container mBackgroundImageSmall;
	private Container mBackgroundImageLarge;

	public static SoundVolumeControlWindow getInstance() 
	{
		if (sMe == null)
		{
			sMe = new SoundVolumeControlWindow();
			// initPanes passes sMe to each pane, so it runs only after the assignment above.
			sMe.initPanes();
		}
		return sMe;
	}

	public static void open()
	{
		if (sMe == null)
			getInstance();
		// The layout is chosen again from the current state on every open.
		sMe.init();
		sMe.show();
		sMe.centerOnScreen();
	}

	public static void close()
	{
		if (sMe != null)
			sMe.hide();
	}

    public static boolean isShowing()
    {
        if( sMe == null )
            return false;
        return sMe.isVisible();
    }

	public void init() {

		SoundVolumeState vstate = SoundVolumeState.getInstance();
		// Off hook wins over media, so during a call the phone pane shows even if media is
		// playing.
		if	(vstate.offHook)
			show(PROFILE_AND_PHONE);
		else
		{
			// If media player is playing, we should show media volume
			// and the player's name (that's why we check isEmpty())
			if ((vstate.mediaIsPlaying || vstate.mediaPlayerIsVisible) && !StringUtils.isEmpty(vstate.mediaPlayerName))
				show(PROFILE_AND_MEDIA);
			else
				show(PROFILE_ONLY);
		}
	}

	public void onActivate()
	{
		Meta.muteID(1879048216);
		Meta.muteID(1879048217);
		
		// The timers run only while the window is active; onDeactivate stops them.
		startAutoDismissTimer();
		startEnableChangesTimer();
	}

	public void onDeactivate()
	{
		Meta.unmuteID(1879048216);
		Meta.unmuteID(1879048217);
		
		stopAutoDismissTimer();
		stopEnableChangesTimer();
        hide();
	}

	public boolean receiveEvent(Event e)
	{
        boolean handled;

		switch (e.type)
		{
			case EventType.EVENT_TIMER:
				// timer event: the data holds the timer ID
		        switch (e.data)
		        {
		            case TIMER_AUTO_DISMISS:
						hide();
						handled = true;
			            break;
			        case TIMER_ENABLE_CHANGES:
		        		// When the enable-changes timer fires, stopping it also turns the panes'
		        		// volume buttons on.
		        		stopEnableChangesTimer();
		        		handled = true;
		        		break;
		            default:
				        handled = super.receiveEvent(e);
				        break;
				}
				break;
			default:
				handled = super.receiveEvent(e);
		}
		return (handled);
	}

	public boolean eventKeyUp(char c, Event evt)
	{
		if (StringUtils.isActivateChar(c))
		{
			hide();
			return(true);
		}
		return super.eventKeyUp(c, evt);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
        	case EventType.DEVICE_BUTTON_CANCEL:
			case EventType.DEVICE_BUTTON_JUMP:
			case EventType.DEVICE_BUTTON_MENU:
        	case EventType.DEVICE_BUTTON_BACK:
        	case EventType.DEVICE_WHEEL_BUTTON:
        		hide();
        		return(true);

        	case EventType.DEVICE_WHEEL_PAGE_DOWN:
        	case EventType.DEVICE_ARROW_DOWN:
	        	// Down highlights the profile pane and up the upper pane; handleNavigationEvent
	        	// returns true for both nonzero values, so these are consumed.
	        	if (handleNavigationEvent((byte)1))
		        	return(true);
	        	break;
	        case EventType.DEVICE_WHEEL_PAGE_UP:
        	case EventType.DEVICE_ARROW_UP:
	        	if (handleNavigationEvent((byte)-1))
	        		return(true);
	        	break;

			case EventType.DEVICE_BUTTON_VOLUME_DOWN:
			case EventType.DEVICE_BUTTON_VOLUME_UP:
				// Releasing a volume button ends the waiting period early and turns the volume
				// buttons on.
				stopEnableChangesTimer();
	        // then let the superclass handle the event as well
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
        	case EventType.DEVICE_NAVIGATION:
	        	// The data is cast to a signed byte, so its sign picks the direction and zero
	        	// falls through to the superclass.
	        	if (handleNavigationEvent((byte)inEvent.data))
		        	return(true);
	        	break;
        	case EventType.DEVICE_WHEEL_PAGE_DOWN:
	        	if (handleNavigationEvent((byte)1))
		        	return(true);
	        	break;
		}
        return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	/*
	* Helpers
	*/

	private final void hilitePane(int pane) {
		switch (pane) {
       	case VOLUME_PANE:
       		// Without an upper pane this case only resets the timer.
       		if	(mUpperPane != null) {
	        	mUpperPane.enable();
      			setFocusedChild(mUpperPane);
	        	mProfilePane.disable();
       		}
       		break;

       	case PROFILE_PANE:
       		if	(mUpperPane != null)	
		        	mUpperPane.disable();
        	mProfilePane.enable();
        	setFocusedChild(mProfilePane);
			break;
			}
			// Each highlight change counts as activity for auto-dismiss.
			resetAutoDismissTimer();
		}

	private final void enableChanges()
	{
    	// let the volume buttons of all panes change values again
		if  (mUpperPane != null)
    		mUpperPane.setVolumeButtonsEnabled(true);
    	mProfilePane.setVolumeButtonsEnabled(true);
    }

	private static final void startEnableChangesTimer()
	{
		if (mEnableChangesTimer == null)
			mEnableChangesTimer = new Timer(ENABLE_CHANGES_TIMEOUT, false,
	        	sMe, TIMER_ENABLE_CHANGES, null);
		mEnableChangesTimer.start();
	}

	private final void stopEnableChangesTimer()
	{
		// enableChanges runs even when no timer exists.
		enableChanges();
		if (mEnableChangesTimer != null)
		{
			mEnableChangesTimer.stop();
			// Dropped so the next start creates a new timer.
			mEnableChangesTimer = null;
		}
	}

	private static final void startAutoDismissTimer()
	{
		// Re-start dismissal timer
		if (mAutoDismissTimer == null)
		{
			mAutoDismissTimer = new Timer(AUTO_DISMISS_TIMEOUT, false,
	        	sMe, TIMER_AUTO_DISMISS, null);
			mAutoDismissTimer.start();
		} else
			resetAutoDismissTimer();
	}

	private static final void stopAutoDismissTimer()
	{
		if (mAutoDismissTimer != null)
			mAutoDismissTimer.stop();
	}

    public static void resetAutoDismissTimer()
    {
		// Public so panes can call it; when no timer exists yet it is created and started.
		if (mAutoDismissTimer == null)
			startAutoDismissTimer();
		else
	    	mAutoDismissTimer.resetDelay(AUTO_DISMISS_TIMEOUT);
    }

	private final boolean handleNavigationEvent(byte ud)
    {
		// NOTE: The result of this function is true only if the
		// event was successfully handled.

		boolean result = false;
		resetAutoDismissTimer();

		// Negative moves to the upper pane, positive to the profile pane, and zero returns false.
		if (ud < 0)
		{	
			result = true;
			hilitePane(VOLUME_PANE);
		}
		else if (ud > 0)
		{
			result = true;
			hilitePane(PROFILE_PANE);
		}
		return(result);
	}

	private final void show(int what)
	{
		// background image
		mBackgroundImageSmall.setVisible(what == PROFILE_ONLY);
		// Exactly one background is visible in each layout.
		mBackgroundImageLarge.setVisible(what != PROFILE_ONLY);
		
		// geometry and highlighting
		mPhonePane.setVisible(what == PROFILE_AND_PHONE);
		mMediaPane.setVisible(what == PROFILE_AND_MEDIA);
		// The profile pane shows its highlight only when there is a second pane to move to.
		mProfilePane.setShowHiliteWhenEnabled(!(what == PROFILE_ONLY));

		switch (what)
		{
        	case PROFILE_ONLY:
        		mUpperPane = null;	// not used

        		// Size window for the small image, and put profile pane in it.
        		setSize(mBackgroundImageSmall.getWidth(), mBackgroundImageSmall.getHeight());
        		mProfilePane.setPosition(PROFILE_PANE_LEFT, PROFILE_PANE_TOP);
        		hilitePane(PROFILE_PANE);
        		break;

        	case PROFILE_AND_PHONE:
        		mUpperPane = mPhonePane;

        		// Size window for the large image, and put these panes in it.
        		setSize(mBackgroundImageLarge.getWidth(), mBackgroundImageLarge.getHeight());
        		Layout.positionBelow(mProfilePane, mUpperPane, PANE_OVERLAP);
        		hilitePane(VOLUME_PANE);
        		break;

         	case PROFILE_AND_MEDIA:
        		mUpperPane = mMediaPane;

        		// Size window for the large image, and put these panes in it.
        		setSize(mBackgroundImageLarge.getWidth(), mBackgroundImageLarge.getHeight());
        		Layout.positionBelow(mProfilePane, mUpperPane, PANE_OVERLAP);
        		hilitePane(VOLUME_PANE);
        		break;
		}
	}

	private final void initPanes()
	{
		// background images
		mBackgroundImageSmall = addFromContainerResource(ID_PROFILE_CHANGED_CONTAINER_SMALL);
		mBackgroundImageLarge = addFromContainerResource(ID_PROFILE_CHANGED_CONTAINER_LARGE);

		// panes
		mProfilePane = (VolumeControlPane)VolumeControlPane.addPane(sMe, sMe, VOLUME_SLIDER_PROFILE_ONLY);
		mProfilePane.show();

		mPhonePane = (VolumeControlPane)VolumeControlPane.addPane(sMe, sMe, VOLUME_SLIDER_PHONE_HANDSET);
		mPhonePane.setShowHiliteWhenEnabled(true);

		mMediaPane = (VolumeControlPane)VolumeControlPane.addPane(sMe, sMe, 2);
		mMediaPane.setShowHiliteWhenEnabled(true);
		
	}

	private SoundVolumeControlWindow()
	{
		super();
		setTransparent(true);
        setPreferredDirection(1);
	}
}
