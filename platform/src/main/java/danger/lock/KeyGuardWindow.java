package danger.lock;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Security;
import danger.ui.Bitmap;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.TitleBarCluster;
import danger.ui.TitleBarNotifier;
import danger.ui.View;

/**
 * Singleton keyguard window. After navigation presses it shows an exit hint for SHOW_HINT_TIMEOUT
 * ms. It hosts the manager's current alert and holds a sleep constraint while its custom view asks
 * for one.
 */
public class KeyGuardWindow extends BaseKeyGuardWindow
{
    static final int    SHOW_HINT_TIMEOUT = 5000;
    /**
     * Data value the hint timer posts. receiveEvent matches it to hide the hint.
     */
    static final int    EVENT_HIDE_HINT = -1;

    /**
     * If non-null, the string cookie from the
     * SystemLockManager.addSystemSleepConstraint call.
     */
    private String              mSleepConstraintCookie;

    public static KeyGuardWindow getInstance() {
        if (sInstance == null) {
            sInstance = new KeyGuardWindow();
        }
        return sInstance;
    }

    private final void updateClusterPosition() {
        // Keeps the cluster flush with the top right corner. It is rerun on enter and whenever a
        // child resizes, since either width may change.
        mCluster.setPosition(getWidth() - mCluster.getWidth() - 0, 0);
    }

    public void onChildSizeChanged(View child, int oldWidth, int oldHeight) {
        updateClusterPosition();
    }

    public boolean eventWidgetDown(int widget, Event e) {
        switch (widget) {
            // The hint is shown and the press still reaches the base class, so the menu/back
            // chords can still exit.
            case EventType.DEVICE_BUTTON_CANCEL:
            case EventType.DEVICE_BUTTON_JUMP:
            case EventType.DEVICE_BUTTON_MENU:
            case EventType.DEVICE_BUTTON_BACK:
                //
                // Show the hint on how to exit the keyguard.
                // 
                showHint();
                break;
        }
        return super.eventWidgetDown(widget, e);
    }

    public void handleExitRequest() {

        // If security is enabled, the privacy unlock window is brought up to
        // verify the user; otherwise the system lock is left directly.

        if (Security.isSecurityEnabled()) {
            SystemLockManager.enterPrivacyUnlockFromKeyGuard();
        } else {
            SystemLockManager.exitSystemLockFromKeyGuard();
        }
    }

    /**
     * Show on a timer a hint on the bottom of the screen that shows how to
     * exit the keyguard.
     */

    private final void showHint() {
        mShowHint = true;
        // Each hint press resets the screen saver alarm to the secondary delay; entering uses the
        // primary delay.
        SystemLockManager.resetScreenSaverAlarm(SystemLockManager.getScreenSaverSecondaryDelay());

        // Restarting the timer on each press keeps the hint up until 5000 ms after the last press.
        mHintTimer.resetDelay(SHOW_HINT_TIMEOUT);
        invalidate();
    }

    private final void hideHint() {
        mShowHint = false;
        mHintTimer.stop();
        invalidate();
    }

    public boolean receiveEvent(Event event) {
        switch(event.type) {
        case EventType.EVENT_TIMER:
            // Only the hint timer's data value is handled; other timer events pass on.
            if (event.data == EVENT_HIDE_HINT) {
                hideHint();
                return true;
            }
            break;
        }
        return super.receiveEvent(event);
    }

    public void paint(Pen pen) {
        paintChildren(pen);
        // The hint is hidden while an alert exists. Example: width 240, bitmap 100x20, height 160
        // gives x = 68, y = 139.
        if (mAlert == null && mShowHint) {
            Bitmap bmap;
            int hint_x, hint_y;
            int width = getWidth();
            bmap = Bitmaps.get(-1374);
            hint_x = (width - bmap.getWidth()) / 2 - 2;
            hint_y = getHeight() - bmap.getHeight() - 1;
            pen.drawBitmap(hint_x, hint_y, bmap);
        }
    }

    public void updateAlert() {
        // The old alert is hidden first, so a replaced or cleared alert does not stay on screen. A
        // null alert leaves nothing shown.
        hideAlert();
        mAlert = SystemLockManager.getAlert();

        if (mAlert != null) {
            mAlert.setParentWindow(this);
            mAlert.layout();
            showAlert();
        }
    }
    
    private final void showAlert() {
        if (mAlert != null && SystemLockManager.inKeyGuard()) {
            mAlert.show();
        }
    }
    
    private final void hideAlert() {
        if (mAlert != null) {
            mAlert.hide();
        }
    }


    public void onEnter() {
        super.onEnter();

        // Must come before showAlert below, which checks inKeyGuard.
        SystemLockManager.setInKeyGuard();
        SystemLockManager.resetScreenSaverAlarm(SystemLockManager.getScreenSaverPrimaryDelay());

        NotificationManager.setActiveNotifier(mMarqueeNotifier);

        updateClusterPosition();

        showAlert();

        // Disable system sleep while we're locked if the view asks for it.
        if (((CustomKeyGuardView) mCustomView).blocksSystemSleep()) {
            mSleepConstraintCookie = SystemLockManager.addSystemSleepConstraint(
                    mCustomView.getClass().getName());
        }

        Hardware.enterKeyGuardMode(true);
    }

    public void onExit() {
        super.onExit();

        Hardware.enterKeyGuardMode(false);

        SystemLockManager.stopScreenSaverAlarm();

        NotificationManager.restoreDefaultNotifier();

        hideHint();
        hideAlert();

        // The cookie is released and cleared, so a repeated exit removes the constraint only once.
        if (mSleepConstraintCookie != null) {
            SystemLockManager.removeSystemSleepConstraint(mSleepConstraintCookie);
            mSleepConstraintCookie = null;
        }
    }

    /** Called from <init>. */

    private final void initSleepConstraintCookie() {
        mSleepConstraintCookie = null;
    }

    private Timer   mHintTimer;
    private TitleBarCluster mCluster;
    private TitleBarNotifier mMarqueeNotifier;
    private boolean  mShowHint;

    private KeyGuardAlert mAlert;

    private static KeyGuardWindow sInstance;

    private KeyGuardWindow() {
        initSleepConstraintCookie();
        mHintTimer = new Timer(SHOW_HINT_TIMEOUT, false, this, EVENT_HIDE_HINT, null);
        mCluster = new TitleBarCluster();
        addChild(mCluster);
        mCluster.show();

        mMarqueeNotifier = new TitleBarNotifier();
        mMarqueeNotifier.setPosition(getWidth() - mMarqueeNotifier.getWidth(), 0);
        mMarqueeNotifier.setTransparent(true);
        addChild(mMarqueeNotifier);
    }
}
