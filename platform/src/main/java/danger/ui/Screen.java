/*
 * Holds the one installed ScreenImpl and the screen metrics copied from it at install time, and
 * answers screen-wide questions for the rest of the UI. installScreen must run first. Until then
 * the size, font height and color space read as 0, and the methods that call through sRoot fail on
 * null. Questions about the front window, such as whether a key or control is blocked, go to
 * WindowManager, which tracks the active window and the active screen window.
 */
package danger.ui;

import danger.app.Application;
import danger.system.HardwareCapabilities;

public class Screen
{
    public static boolean isColor()
    {
        return ColorSpace.isColor(getColorSpace());
    }

// INITIALIZATION
    public static void installScreen(ScreenImpl scr) {

        // Only the first install takes effect, and later calls are ignored even with a different
        // ScreenImpl, so the cached values never change once set.
        if (sRoot == null)
        {
            sRoot = scr;
            sWidth = sRoot.getWidth();
            sHeight = sRoot.getHeight();
            sDefaultFontHeight = sRoot.getDefaultFontHeight();
            // The color space comes from the hardware capabilities, not from the ScreenImpl.
            sColorSpace = HardwareCapabilities.getScreenColorSpace();
            System.err.println("SCREEN colorspace: "+ColorSpace.getName(sColorSpace)
                                +"\n       dimensions: "+sWidth+" x "+sHeight
                                +"\n     default font: "+sDefaultFontHeight);
            WindowManager.boot();
        }
    }

    public static void initializeTitlebar() {
        // Any failure while showing the title bar is printed and swallowed, so startup continues.
        try {
            TitleBar.getInstance().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
// ACCESSORS
    public static int getWidth()
    {
        return sWidth;
    }

    public static int getHeight()
    {
        return sHeight;
    }

    public static int getDefaultFontHeight()
    {
        return sDefaultFontHeight;
    }

    public static int getColorSpace()
    {
        return sColorSpace;
    }

    public static void setFrontApplication(Application inApp)
    {
        if (inApp == null)
            return;
        // A null app leaves the current one in place, and re-selecting the current app does
        // nothing, so WindowManager.show runs only when the front app changes.
        if (sCurrentApp != inApp)
        {
            sCurrentApp = inApp;
            WindowManager.show(sCurrentApp);
        }
    }

    public static Window getActiveAppWindow()
    {
        return WindowManager.getActiveScreenWindow();
    }

    public static boolean chooserIsBlocked() {
        // Only the active window is consulted here, unlike the checks below, which also block when
        // the active screen window asks to.
        Window win = WindowManager.getActiveWindow();
        return ((win != null) && win.blocksChooser());
    }

    public static boolean keyGuardIsBlocked() {
        Window win = WindowManager.getActiveWindow();
        Window swin = WindowManager.getActiveScreenWindow();
        // A null window counts as not blocking, so with no windows the result is false.
        return ((win != null) && win.blocksKeyGuard())
                    || ((swin != null) && swin.blocksKeyGuard());
    }

    public static boolean backButtonIsBlocked() {
        Window win = WindowManager.getActiveWindow();
        Window swin = WindowManager.getActiveScreenWindow();
        return ((win != null) && win.blocksBackButton())
                    || ((swin != null) && swin.blocksBackButton());
    }

    public static boolean floatingControlsAreBlocked() {
        Window win = WindowManager.getActiveWindow();
        Window swin = WindowManager.getActiveScreenWindow();
        return ((win != null) && win.blocksFloatingControls())
                    || ((swin != null) && swin.blocksFloatingControls());
    }
    
    public static boolean volumeButtonsAreBlocked() {
        Window win = WindowManager.getActiveWindow();
        Window swin = WindowManager.getActiveScreenWindow();
        return ((win != null) && win.blocksVolumeButtons())
                    || ((swin != null) && swin.blocksVolumeButtons());
    }
    
    public static void hideFloatingControls() {
    /* not implemented */
    }

    public static boolean activeAppWantsSendButton()
    {
       Window win = WindowManager.getActiveWindow();
        return ((win != null) && win.wantsSendButton());
     }

    public static boolean activeAppWantsEndButton()
    {
        Window win = WindowManager.getActiveWindow();
        return ((win != null) && win.wantsEndButton());
    }

    
    public static boolean isScreenWindowActive(ScreenWindow w)
    {
        return WindowManager.isScreenWindowActive(w);
    }

    public static boolean isWindowActive(Window w)
    {
        return WindowManager.isWindowActive(w);
    }

    public static boolean isApplicationActive(Application app)
    {
        return WindowManager.isApplicationActive(app);
    }

   public static int getTitleBarHeight()
   {
       TitleBar tb = TitleBar.getInstance();
       // A hidden title bar takes no space, so callers get 0 rather than its height.
       if (!tb.isVisible()) {
           return 0;
       }
       return tb.getHeight();
   }
   
// STATUS VALIDATION
    public static boolean validColorSpace(int cs)
    {
        // Only these four values are accepted, and anything else, including the initial 0, is
        // rejected.
        switch (cs)
        {
            case 259:
            case 265:
            case 519:
            case 520:
                return true;
            default:
                return false;
        }
    }

    /**
     * Requires installScreen to have run, because sRoot is null before that.
     */
    public static boolean isEventSenderThread() { return sRoot.isEventSenderThread(); }

   public static Bitmap getScreenBitmap() {
       Bitmap b = new Bitmap();
       sRoot.getScreenBitmap(b);
       return b;
   }
    
// STATE
    static Application sCurrentApp;

    static ScreenImpl sRoot;

    private static int  sWidth = 0;
    private static int  sHeight = 0;
    private static int  sDefaultFontHeight = 0;
    private static int  sColorSpace = 0;
}
