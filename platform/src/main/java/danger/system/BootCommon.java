/*
 * Runs the common boot sequence in a fixed order. It restores device settings and then
 * preferences, sets the backlight, initializes the title bar and shows the chooser. After
 * reporting boot success and waiting for a paint, it prelaunches apps and runs boot
 * authentication. On a device, not the simulator, it then pauses before a garbage collection.
 */
package danger.system;

import danger.app.Registrar;
import danger.ui.Screen;
import danger.ui.WindowManager;

public class BootCommon
{
    public static void run()
    {
	System.err.println("*** Restore device settings ***");
	Settings.restoreDeviceSettings();

        System.err.println("*** Restore device preferences ***");
        Preferences.restorePreferences();

        // do we need to activate the backlight?
        if (SysApp.automaticBacklight()) {
            SysApp.activateBacklight();
        } else {
            SysApp.deactivateBacklight();
        }

	System.err.println("*** Initialize Titlebar ***");
    	Screen.initializeTitlebar();

	System.err.println("*** LAUNCHER INIT ***");
	Registrar.showChooser();
	Hardware.bootSuccess();
	WindowManager.waitForPaint();

	Registrar.prelaunchApps();

	System.err.println("*** boot authentication ***");
	Authentication.bootValidation();

        if (!Config.SIMULATOR()) {
            try {
                // Pauses 20 seconds on device builds only; an interruption just ends the pause
                // early.
                Thread.sleep(20 * 1000);
            } catch (InterruptedException e) {
                
            }
        }
        
        System.gc();
        
    }

}
