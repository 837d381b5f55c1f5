/*
 * Lays out the title bar's status views from the right edge leftward, then narrows its own width
 * to end just past the leftmost child, so the TitleBar can place it flush right and size its pill
 * against it. update() drives the layout. It reruns when a child changes size or visibility, on
 * pending-status and phone-call events, and in paint when the chooser state has changed.
 * updateInContext() refreshes colors and layouts for the chooser, keyguard or app context before
 * each pass. setDirty() and a 200 ms timer merge repeated invalidations.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.app.Timer;
import danger.lock.SystemLockManager;
import danger.system.NetworkStatus;
import danger.system.Settings;

/**
 * The TitleBarCluster includes all the status indicator icons at
 * the right of the TitleBar.
 */
public class TitleBarCluster extends Container
{

    /**
     * Quiet period after each invalidate from setDirty, timed by mDirtyTimer.
     */
    private static final int DIRTY_TIMEOUT_MSEC = 200;

    /** squelch or dirty tracking flag */
    private static final int DS_CLEAN = 0;
    /**
     * Timer running, and no further setDirty call has come in yet.
     */
    private static final int DS_SQUELCHING_AND_CLEAN = 1;
    /**
     * Timer running, and setDirty was called again; the timer event will invalidate.
     */
    private static final int DS_SQUELCHING_AND_DIRTY = 2;

    /** marks that a second invalidate request was able to get in */
    private int mDirtyState;
    /** timer to prevent second invalidate from interrupting quiet time */
    private Timer mDirtyTimer;

    /* Status views, laid out from the right edge */
    private ClockView mClock;
    private BatteryStatusView           mBatteryStatus;
    private RadioStatusView             mRadioStatus;
    private PendingStatusView           mPendingStatus;
    /**
     * A second PendingStatusView for the state icon group, laid out horizontally; like
     * mPendingStatus, it is hidden during a phone call.
     */
    private PendingStatusView           mStateStatus;
    private ActivityStatusView          mActivityStatus;
    private PhoneCallDurationView       mPhoneCallDuration;
    private MemoryCardStatusView        mMemoryCardStatus;
    private CPUStatusView               mCPUStatus;

    /* Flags */
    private boolean mInChooser;
    private boolean mInKeyGuard;
    private boolean mInApp;
    /**
     * Guards update() against reentry, because moving, resizing and showing children inside it may
     * call back into update through onChildSizeChanged and onChildVisibilityChanged.
     */
    private boolean mUpdating;

    /* Fonts used */
    private Font mFont;
    private Font mOutlineFont;

    /**
     * Only creates and adds the views; update() assigns every position.
     */
    public void initViews() {

        mClock = new ClockView();
        mClock.setTransparent(true);
        addChild(mClock);

        mActivityStatus = new ActivityStatusView(ActivityStatusView.LAYOUT_STACKED, this);
        mActivityStatus.setTransparent(true);
        addChild(mActivityStatus);

        mMemoryCardStatus = new MemoryCardStatusView();
        mMemoryCardStatus.setTransparent(true);
        addChild(mMemoryCardStatus);

        mPendingStatus = new PendingStatusView(NotificationManager.TITLE_BAR_ICON_PENDING, PendingStatusView.LAYOUT_STACKED, this);
        mPendingStatus.setTransparent(true);
        addChild(mPendingStatus);

        mStateStatus = new PendingStatusView(NotificationManager.TITLE_BAR_ICON_STATE, PendingStatusView.LAYOUT_HORIZONTAL, this);
        mStateStatus.setTransparent(true);
        addChild(mStateStatus);

        mBatteryStatus = new BatteryStatusView();
        mBatteryStatus.setTransparent(true);
        addChild(mBatteryStatus);

        mRadioStatus = new RadioStatusView();
        mRadioStatus.setTransparent(true);
        mRadioStatus.notifyWhenSizeChanges(this);
        addChild(mRadioStatus);

        mPhoneCallDuration = new PhoneCallDurationView();
        mPhoneCallDuration.setTransparent(true);
        addChild(mPhoneCallDuration);

        mCPUStatus = new CPUStatusView();
        mCPUStatus.setTransparent(true);
        addChild(mCPUStatus);
    }

    /* Refresh cached view context */
    void updateInContext() {
        // Stored so that paint() can tell when the chooser state has changed since the last
        // layout.
        mInChooser = TitleBar.inChooser();
        mInKeyGuard = SystemLockManager.inKeyGuard();
        mInApp = !(mInChooser || mInKeyGuard); /* neither in chooser nor keyguard*/

        /* Activity Status are color coded in and out of app */
        /* So set layout during updates */
        /* PendingStatus is also color coded in and out of app */
        int layout = (mInChooser || mInApp) ? 1 : 0;
        // Only the keyguard case gives 0 above, so these views get layout 1 in the keyguard and 2
        // in the chooser or an app.
        mActivityStatus.setLayout(layout + 1);
        mPendingStatus.setLayout(layout + 1);

        final int clockColor = mStyle.getColor(mInChooser ? Style.TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR : Style.TITLE_BAR_CLOCK_COLOR);
        final int clockOutlineColor = mStyle.getColor(mInChooser ? Style.TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR : Style.TITLE_BAR_CLOCK_OUTLINE_COLOR);

        mClock.setStyleColor(Style.TEXT_COLOR, clockColor);
        mClock.setStyleColor(Style.TEXT_OUTLINE_COLOR, clockOutlineColor);
        // mOutlineFont and mFont are assigned at the end of the constructor, so this relies on
        // update() not running during construction.
        mClock.setStyleFont(Style.LABEL_FONT, mOutlineFont);

        mPendingStatus.setInChooser(mInChooser);
        mStateStatus.setInChooser(mInChooser);
        mActivityStatus.setInChooser(mInChooser);
        mBatteryStatus.setInChooser(mInChooser);
        mBatteryStatus.setStyleColor(Style.FOCUSED_FRAME_COLOR, (mInChooser ? 0xd9e1ff : 0x305080));
        mMemoryCardStatus.setInChooser(mInChooser);
        mRadioStatus.setInChooser(mInChooser);
        mPhoneCallDuration.setStyleFont(Style.LABEL_FONT, mFont);
        mPhoneCallDuration.setStyleColor(Style.TEXT_COLOR, clockColor);
    }

    void update() {
        if (mUpdating) {
            return;
        }
        // Skips layout when not shown, except while parented to a TitleBar; that exception lets
        // TitleBar.recalcSize lay the cluster out during initialization.
        if (!isVisibleOnScreen() && !(getParent() instanceof TitleBar)) {
            return;
        }
        mUpdating = true;

        updateInContext();

        final boolean withCPU = Settings.getBooleanValue("show_cpu_meter", false);
        mCPUStatus.setVisible(withCPU);
        if(withCPU) {
            // When enabled, the CPU meter takes the far right, and the clock and battery then sit
            // one pixel left of it instead of against the edge.
            mCPUStatus.setTop(2);
            mCPUStatus.setRight(getWidth() - 4);
        }

        mClock.show();

        // The clock, activity and memory card views are placed from the top; the battery, phone,
        // state and pending views are placed against the bottom of the 22-pixel bar, with the
        // radio aligned to the battery.
        mClock.setTop(-1);
        if(withCPU) {
            Layout.positionToLeft(mClock, mCPUStatus, 1);
        }
        else {
            mClock.setRight(getWidth()-3);
        }

        final boolean withActivity = (mActivityStatus.bitmapCount() > 0) ? true : false;
        mActivityStatus.setVisible(withActivity);
        if (withActivity) {
            mActivityStatus.setTop(1);
            Layout.positionToLeft(mActivityStatus, mClock, 3);
        }

        // The memory card view decides its own visibility; update only positions it, left of the
        // activity icons when they show, or else left of the clock.
        final boolean withMemoryCard = mMemoryCardStatus.isVisible();
        if (withMemoryCard) {
            mMemoryCardStatus.setTop(1);
            if(withActivity) {
                Layout.positionToLeft(mMemoryCardStatus, mActivityStatus, 3);
            }
            else {
                Layout.positionToLeft(mMemoryCardStatus, mClock, 3);
            }
        }

        mBatteryStatus.show();
        mBatteryStatus.setBottom(TitleBar.TITLE_BAR_HEIGHT);

        if(withCPU) {
            Layout.positionToLeft(mBatteryStatus, mCPUStatus, 1);
        }
        else {
            mBatteryStatus.setRight(getWidth()-1);
        }

        mRadioStatus.show();
        Layout.positionToLeft(mRadioStatus, mBatteryStatus, 2);
        mRadioStatus.setTop(mBatteryStatus.getTop());

        final boolean withPhone = mPhoneCallDuration.isVisible();
        if (withPhone) {
            Layout.positionToLeft(mPhoneCallDuration, mRadioStatus, 3);
            mPhoneCallDuration.setBottom(TitleBar.TITLE_BAR_HEIGHT);
        }

        // During a call the duration view takes the place of the state and pending icons, which
        // are hidden.
        final boolean withState = (!withPhone && mStateStatus.bitmapCount() > 0) ? true : false;
        mStateStatus.setVisible(withState);
        if (withState) {
            Layout.positionToLeft(mStateStatus, mRadioStatus, 3);
            mStateStatus.setBottom(TitleBar.TITLE_BAR_HEIGHT);
        }

        /* Only show PendingStatus or Phone call duration when no call */
        final boolean withPending = (!withPhone
                                     && mPendingStatus.bitmapCount() > 0) ? true : false;
        mPendingStatus.setVisible(withPending);
        if (withPending) {
            if(withState) {
                Layout.positionToLeft(mPendingStatus, mStateStatus, 2);
            }
            else {
                Layout.positionToLeft(mPendingStatus, mRadioStatus, 2);
            }
            mPendingStatus.setBottom(TitleBar.TITLE_BAR_HEIGHT);
        }

        final int oldWidth = getWidth();
        // Compacts toward the right. Example: with an old width of 320 and the leftmost child at
        // 200, the width becomes 121, and a child at 250 (70 from the right) moves to 51. The
        // leftmost child ends at x = 1, and every distance from the right edge is kept.
        final int childLeft = getLeftMostChild(true).getLeft();
        final int width = oldWidth - childLeft + 1;
        // Hidden children keep their old left values.
        for (int i = 0; i < childCount(); i++) {
            View v = getChildAt(i);
            if(v.isVisible()) {
                int diff = oldWidth - v.getLeft();
                v.setLeft(width - diff);
            }
        }
        // Later passes start from this reduced width, since every position above is measured from
        // getWidth().
        setWidth(width);

        mUpdating = false;
    }

    public boolean receiveEvent(Event event) {
        boolean ret = false;
        switch (event.type) {
            case SystemEventIds.PENDING_STATUS_VIEW_BITMAP_COUNT_CHANGED:
                // fall through
            case SystemEventIds.PENDING_STATUS_VIEW_SIZE_CHANGED:
                update();
                ret = true;
                break;

            // Expiry ends the quiet period. If setDirty was called during it, calling setDirty
            // again from the clean state invalidates once and starts a new quiet period.
            case EventType.EVENT_TIMER: {
                // dirty timer expired
                final boolean dirty = (mDirtyState == DS_SQUELCHING_AND_DIRTY);
                mDirtyState = DS_CLEAN;
                if (dirty) {
                    setDirty();
                }
                ret = true;
            } break;

            // event.data of 1 shows the duration view; any other value hides it.
            case EventType.EVENT_IN_PHONE_STATUS: {
                /* show & hide the minutes view only on phone call */
                mPhoneCallDuration.setVisible(event.data == 1);
                /* reapply layout & force updates */
                update();
                ret = true;
            } break;
            default:
                ret = super.receiveEvent(event);
        }
        return ret;
    }

    public void paint(Pen pen){
        final boolean inChooser = TitleBar.inChooser();
        // The chooser and the app use different colors, so a change in chooser state since the
        // last update forces a fresh layout and color pass before the children paint.
        if (inChooser != mInChooser) {
            update();
        }
        paintChildren(pen);
    }

    void dumpConnectionStates(){
        mRadioStatus.dumpConnectionStates();
    }

    /**
     * When a child's size changes, changes its left position as well.
     * Basically, it's anchored to right, so when it gets
     * wider, it moves to the left, and when it gets thinner, it
     * moves right.
     */
    protected void onChildSizeChanged(View child, int oldWidth, int oldHeight){
        update();
    }

    protected void onChildVisibilityChanged(View child, boolean visible){
        update();
    }

    /*
     * Invalidation is squelched for 200 ms after each invalidate to avoid
     * flicker when this view gets dirty repeatedly.  A setDirty call made
     * while squelching only records the dirty state; the timer expiration
     * event then invalidates if such a call happened in the meantime.
    */
    void setDirty() {
        if (mDirtyState == DS_CLEAN) {
            invalidate();
            mDirtyState = DS_SQUELCHING_AND_CLEAN;
            mDirtyTimer.start();
        } else {
            mDirtyState = DS_SQUELCHING_AND_DIRTY;
        }
    }

    private final void initFields() {
        // The flags start true, including mInChooser; the first paint() compares against it and
        // reruns update if the real chooser state differs.
        mInChooser = true;
        mInKeyGuard = true;
        mInApp = true;
        mUpdating = false;
    }

    public TitleBarCluster() {

        initFields();
        initViews();

        // Starts as wide as the screen; the first update() narrows it to fit the visible views.
        setSize(Screen.getWidth(), TitleBar.TITLE_BAR_AND_GAP_HEIGHT);
        setTransparent(true);

        //Keep the title bar cluster from taking focus!
        setAcceptFocus(false);

        danger.system.NetworkStatus.instance().registerListener(this);

        // Its EVENT_TIMER comes back to receiveEvent and ends the quiet period. It is created
        // after initViews, so setDirty must not run before construction ends.
        mDirtyTimer = new Timer(DIRTY_TIMEOUT_MSEC, false, this);
        mDirtyState = DS_CLEAN;

        mFont = Font.findBoldSystemFont();
        mOutlineFont = Font.findBoldOutlineSystemFont();
    }

}
