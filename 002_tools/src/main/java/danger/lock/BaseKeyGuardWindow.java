/*
 * Base for full-screen lock windows shown while the phone is locked. It turns key presses, certain
 * widget chords and events of type -33 into calls to the abstract handleExitRequest, and it drives
 * the backlight from presses of widget -18. onEnter and onExit work as a pair: onEnter stops the
 * key guard timer, starts sleep timing, dims the light, silences system alerts and turns off
 * trackball click, and onExit reverses those steps using the trackball state that onEnter saved.
 */
package danger.lock;

import danger.app.Event;
import danger.audio.ProfileGallery;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.KeyboardManager;
import danger.system.LightManager;
import danger.system.Security;
import danger.system.SysApp;
import danger.system.Sysctl;

abstract class BaseKeyGuardWindow
    extends BaseSystemLockWindow
{
    /**
     * Counts downs of widget -18 since the last -18 up; eventWidgetDown uses this count to stop
     * forcing the backlight on after many downs.
     */
    private int mButtonDowns;
    /**
     * Trackball click sysctl value as read in onEnter. onExit turns click back on only when this
     * was 1, so click stays off after exit if it was already off before entry.
     */
    private long mTrackBallClickPrev;

    public BaseKeyGuardWindow()
    {
        // The two-argument super method is used because this class's own one-argument override is
        // an empty final method, which also stops any subclass or caller from leaving full screen
        // through it.
        super.setFullScreen( true, true );
        this.dropOrphanedEvents( false );
    }

    public final void setFullScreen( boolean isFullScreen )
    {
    }

    public final boolean blocksKeyGuard()
    {
        return true;
    }

    public boolean receiveEvent( Event event )
    {
        switch( event.type )
        {
            case -33:
                // Only what == -1 requests an exit; any other event of type -33 falls through to
                // the superclass.
                if( event.what == -1 )
                {
                    this.handleExitRequest();
                    return true;
                }
        }

        return super.receiveEvent( event );
    }

    public boolean eventRawKeyDown( int keyCode, Event event )
    {
        // Widget keys, and every key while the hinge is closed, get normal handling; only other
        // keys with the hinge open are consumed below, and the method returns true for them in
        // both branches.
        if( KeyboardManager.isWidget( keyCode ) || Hardware.isHingeOpen() == false )
        {
            return super.eventRawKeyDown( keyCode, event );
        }

        debug( "request exit system lock: key press" );

        // without security, a key press goes straight to the phone
        // instead of asking to exit the system lock
        if( Security.isSecurityEnabled() == false )
        {
            char keyChar = (char)KeyboardManager.translateKey( keyCode, 0,
                                                               KeyboardManager.OVERLAY_PHONECHOP );

            debug( "key: "  + keyChar );

            SystemLockManager.showNumberInPhone( keyChar );
        }
        else
        {
            this.handleExitRequest();
        }

        return true;
    }

    public boolean eventWidgetUp( int widget, Event event )
    {
        switch( widget )
        {
            case -18:
                this.dimOrTurnOffBacklight();
                mButtonDowns = 0;

                int delay = SystemLockManager.getScreenSaverSecondaryDelay();
                SystemLockManager.resetScreenSaverAlarm( delay );
                return true;
        }

        return super.eventWidgetUp( widget, event );
    }

    private void forceOnBacklight()
    {
        LightManager.activateBacklightForced();

        // On hardware with feature 32 the dim path switches the light off rather than dimming it,
        // so only hardware without the feature needs undimming here.
        if( HardwareCapabilities.hasFeature( 32 ) == false )
        {
            LightManager.unDimBacklightForced();
        }
    }

    private void dimOrTurnOffBacklight()
    {
        if( HardwareCapabilities.hasFeature( 32 ) )
        {
            LightManager.deactivateBacklight();
        }
        else if( this instanceof KeyGuardWindow )
        {
            LightManager.dimBacklightForced();
        }
        else
        {
            LightManager.dimBacklight();
        }
    }

    public boolean eventWidgetDown( int widget, Event event )
    {
        switch( widget )
        {
            case -18:
                mButtonDowns++;
                // Downs 1 through 22 force the light on, and the 23rd and later dim it instead,
                // until an up of -18 resets the count to zero.
                if( mButtonDowns < 23 )
                {
                    this.forceOnBacklight();
                }
                else
                {
                    this.dimOrTurnOffBacklight();
                }

                return true;

            // Widget -4 requests an exit only while modifier 8 is active, and widget -3 only while
            // modifier 16 is active; without the modifier, both go to the superclass.
            case -4:

                if( event.modifierIsActive( 8 ) )
                {
                    debug( "request exit system lock: menu-back" );
                    this.handleExitRequest();
                    return true;
                }
                break;

            case -3:

                if( event.modifierIsActive( 16 ) )
                {
                    debug( "request exit system lock: back-menu" );
                    this.handleExitRequest();
                    return true;
                }
                break;
        }

        return super.eventWidgetDown( widget, event );
    }

    protected final void onShortcutConsumed( char chShortcut,
                                             boolean unloadMe )
    {
    }

    public abstract void handleExitRequest();

    public void onEnter()
    {
        super.onEnter();

        // Key guard timing is stopped while this window is up and restarted by onExit, while the
        // system sleep timer runs the opposite way.
        SystemLockManager.stopKeyGuardTimer();
        SystemLockManager.resetSystemSleepTimer();

        this.dimOrTurnOffBacklight();
        SysApp.disableSystemAlerts();

        //
        // Temporarily disable the trackball center-click while the
        // lock is shown, remembering whether it was enabled.
        //
        mTrackBallClickPrev = Sysctl.getLong(
            "drivers.trackball.click" );

        if( mTrackBallClickPrev == 1L )
        {
            Sysctl.setLong( "drivers.trackball.click", 0L );
        }
    }

    public void onExit()
    {
        super.onExit();

        SystemLockManager.resetKeyGuardTimer();
        SystemLockManager.stopSystemSleepTimer();
        SysApp.enableSystemAlerts();

        //
        // Only re-enable trackball center-click if the trackball
        // volume is not zero and we did change the state of
        // trackball center-click.
        //
        final ProfileGallery currentProfile = ProfileGallery.getCurrent();
        final int trackVolume = currentProfile.getTrackballVolume(); 

        if( mTrackBallClickPrev == 1L && trackVolume != 0 )
        {
            Sysctl.setLong( "drivers.trackball.click", 1L );
        }
    }

}
