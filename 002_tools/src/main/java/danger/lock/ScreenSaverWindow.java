/*
 * Single shared screen saver lock window, created lazily by getInstance, that hands control to the
 * key guard or to unlocking through SystemLockManager. Several widgets switch to the key guard.
 * Exit requests go to privacy unlock when security is on, and straight out of the lock otherwise.
 * Phone polling stays disabled for as long as the window is entered.
 */
package danger.lock;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.Security;

public class ScreenSaverWindow
    extends BaseKeyGuardWindow
{
    private static ScreenSaverWindow sInstance;

    private ScreenSaverWindow()
    {
    }

    public static ScreenSaverWindow getInstance()
    {
        if( sInstance == null )
        {
            sInstance = new ScreenSaverWindow();
        }

        return sInstance;
    }

    public boolean eventWidgetDown( int keyCode, Event event )
    {
        boolean handled = false;

        switch( keyCode )
        {
            case -32:
                handled = true;
                break;

            // These widgets switch to the key guard and are then still passed to the base class,
            // so the -4 and -3 modifier exits there can also fire.
            case -20:
            case -19:
            case -9:
            case -4:
            case -3:
                // show the key guard, then let the base class handle the widget too
                SystemLockManager.enterKeyGuardFromScreenSaver( true );
                break;

            case -18:
                // When feature 32 is present and preference SSLO is false, -18 is left to the base
                // class backlight handling; otherwise it switches to the key guard and is
                // consumed.
                if( HardwareCapabilities.hasFeature( 32 ) &&
					Preferences.getBooleanValue(
                        "SSLO",
						Preferences.DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED )
					== false )
                {
                    handled = false;
                }
                else
                {
                    SystemLockManager.enterKeyGuardFromScreenSaver( false );
                    handled = true;
                }
                break;

            default:
                handled = false;
                break;
        }

        if( handled == false )
        {
            handled = super.eventWidgetDown( keyCode, event );
        }

        return handled;
    }

    public void handleExitRequest()
    {
        if( Security.isSecurityEnabled() == true )
        {
            SystemLockManager.enterPrivacyUnlockFromScreenSaver();
        }
        else
        {
            SystemLockManager.exitSystemLockFromScreenSaver();
        }
    }

    public void onEnter()
    {
        super.onEnter();

        SystemLockManager.setInScreenSaver();

        Hardware.getPhoneInterface().setPollDisabled( true );
    }

    public void onExit()
    {
        super.onExit();

        Hardware.getPhoneInterface().setPollDisabled( false );
    }
}
