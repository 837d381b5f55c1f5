package danger.internal.ring;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.Meta;
import danger.contacts.Favorite;
import danger.contacts.FavoritesManager;
import danger.internal.theme.Theme;
import danger.internal.theme.ThemeManager;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.BitmapSprite;
import danger.ui.Control;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.MenuWindowSendSelects;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.RecordingPen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Style;
import danger.ui.TitleBar;
import danger.ui.UIException;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.lang.ref.SoftReference;
import java.util.Vector;

public
class RingView extends Control {
    //
    // Constants
    private static String sSendShortcut = HardwareCapabilities.hasSendButton()
                                          ?
                                            Character.toString('\uF025')
                                          :
                                            "";

    /**
     * Style for favorite entries in the phone menu, copied from the system style; every
     * constructor call sets its menu text color again, so all views share the same value.
     */
    private static Style sMy5Style = new Style(Style.getSystemStyle());

    // Static data
    /** All active ring views. */
    private static Vector sRings = new Vector();

    /**
     * drawMainAnimation stops the icon scroll when mIconFrame reaches this count, and
     * buildAnimTables divides each sprite's per-row distance by it, so the sprites cover exactly
     * one row in that many frames.
     */
    private static final int NUM_ICON_STEPS = 6; /* icon anims frames 1-6 */
    /**
     * Number of precomputed centres in mRingPositions; drawMainAnimation draws one per frame and
     * stops when mRingFrame reaches this count.
     */
    private static final int NUM_RING_STEPS = 3; /* ring anims frames 1-3 */

    /**
     * Width of the ring column: the splash area starts at this x, and animation frames narrow the
     * paint bounds to it.
     */
    private static final int SPLASH_VIEW_WIDTH = 90;

    /**
     * Also the minimum length of mActiveItems, matching the seven ring slots; page scrolling moves
     * this many items per wheel count, e.g. a count of 2 moves 14 before clamping.
     */
    private static final int QUICK_SCROLL_PAGE_SIZE = 7;

    // Constants - Colors
    private static final int RING_COLOR_LIGHT = 82;

    // Constants - Timers
    /**
     * Timer id for the main chooser animation (icon moves and highlight
     * changes).
     */
    private static final int TIMER_MAIN =         100;
    /** Timer id for the zoom animation. */
    private static final int TIMER_ZOOM =         110;
    /**
     * Timer id for ring resistance. This timer is reset every time the user
     * scrolls; the left and right arrows are ignored until it expires.
     */
    private static final int TIMER_RESISTANCE =   120;
    /**
     * Delay for the main animation timer; each expiry only invalidates, so the rate of paints, one
     * frame each, sets the animation speed.
     */
    private static final int TIMER_ANIMATION_DELAY = 30;
    /**
     * Also reapplied by resetResistanceTimer on every scroll, so left and right stay blocked until
     * one full delay has passed after the last scroll.
     */
    private static final int TIMER_RESISTANCE_DELAY = 200;
    /**
     * Delay for the zoom timer; a zoom lasts four paints, and the last of them ends it.
     */
    private static final int TIMER_ZOOM_DELAY = 50;

    // Constants - Events
    /** Model changed events. */
    private static final int EVENT_MODEL_CHANGED = 100;

    // Constants - enumerations
    /** Zoom direction constants. */
    private static final int
        ZOOM_IN         = 1,
        ZOOM_OUT        = 2;

    private static final int[] RING_COLORS = {80, 81, 82, 82, 82, 82, 82};
    private static final int[] RING_COLORS_DEBUG = {65280, 16711935, 16753920, 10821872, 10821872, 10821872,
            10821872, 10821872};
    private static final int[] RING_DEFAULTAPP_COLORS = {83, 84, 85, 85, 85, 85, 85};

    // Instance data
    /**
     * Model data.
     */
    private Model               mModel;

    /**
     * Active folder -- may be null. When !folderIsActive(), mActiveItems
     * shows the items of mModel, else the items of mActiveFolder.
     */
    private FolderItem          mActiveFolder;
    /**
     * mActiveItems is the list of items we're _showing_ at the top level. If
     * folderIsActive(), then it's mActiveFolder's items; else, it's mModel's
     * items, padded with empty items.
     */
    private ItemVector          mActiveItems;

    /**
     * Item to be selected when invoking selectDefaultItem(). If null,
     * getFirstItem() is selected.
     */
    private Item                mDefaultItem;

    /**
     * True if the view is drawn as if a folder were active.
     */
    private boolean             mEmulateFolder;

    /**
     * The hilited item. If you assign mSelectedItem, consider calling
     * recalcLayout().
     */
    private Item                mSelectedItem;

    private Item                mCurrentItem;
    /**
     * Index of icon 0 in mActiveItems... ie, mFirstIconIndex=2 means
     * mActiveItems.get(2) is shown as the topmost icon. Note that this does
     * _not_ mean that mActiveItems.get(2) is the hilited item.
     **/
    private int                 mFirstIconIndex;
    /**
     * Position of the hilited ring among the seven visible rings (see
     * recalcLayout()).
     **/
    private int                 mRingIndex;

    /**
     * Start point for the sprite that slides in above the top row: row 0 of ring layout 3 moved 20
     * to the left (see buildAnimTables).
     */
    private Point               mTopOffscreen;
    /**
     * End point for the sprite that slides out below the bottom row, or its start point when
     * scrolling the other way; row 6 of ring layout 3 moved 20 to the left.
     */
    private Point               mBottomOffscreen;
    /**
     * Icon positions, indexed by ring position and then by icon row.
     */
    private Point[][]           mIconPositions;
    /**
     * Per-frame velocities for the eight scroll sprites, in 16:16 fixed point; entry i is the step
     * from row i-1 to row i, and entries 0 and 7 cover the off-screen legs.
     */
    private Point[]             mAnimDeltas;
    /**
     * Centres of the sliding hilite ring, one per frame, refilled by animateRing before each ring
     * animation.
     */
    private Point[]             mRingPositions;
    /**
     * Eight sprites, one more than the seven visible rows, so one icon can enter from off-screen
     * while the other seven shift by one row.
     */
    private BitmapSprite[]      mSprites;
    /**
     * One timer for both animations.
     */
    private Timer               mAnimationTimer;
    /**
     * -1 when no icon scroll runs, else the next frame to draw; animateIcons sets it to 0 and
     * drawMainAnimation advances it.
     */
    private int                 mIconFrame;
    /**
     * -1 when no ring slide runs, else the index into mRingPositions of the next frame.
     */
    private int                 mRingFrame;
    /**
     * Ring position the slide ends at; during the slide the icons are drawn in that position's
     * layout.
     */
    private int                 mNewPos;

    /**
     * Event templates set by the owner; each send copies its template, so the template itself
     * stays unchanged, and a null template means that event is not sent.
     */
    private Event                   mActivateEvent;
    private Event                   mSelectionChangedEvent;
    private Event                   mZoomBeginEvent, mZoomEndEvent;
    private Event                   mReorderBeginEvent, mReorderEndEvent;

    /**
     * Sent without an argument when setModel, setSelectedItem, selectDefaultItem, onBack or
     * enterFolder changes mActiveFolder.
     */
    private Event                   mActiveFolderChangedEvent;

    /**
     * splash screen preview bounds
     */
    private Rect                mSplashBounds;

    /**
     * The reorder instructions to be shown for reordering an item.
     */
    private ReorderInstructions mReorderInstructions;

    /**
     * The item being reordered. Non-null only when reorder is active.
     */
    private Item                mReorderItem;


    /**
     * The original position of the reordered item.
     */
    private int                 mReorderItemOriginalPosition;

    /** Temporary rectangles. */
    private Rect                mTempRect1, mTempRect2, mTempRect3;

    /**
     * Backgrounds scaled to the screen area below the title bar by setBackground and
     * setFolderBackground, or the unscaled input when scaling runs out of memory.
     */
    private Bitmap              mBackground, mFolderBackground;

    /**
     * Overlay drawn centred over the folder background; it is also the third frame of a zoom in.
     */
    private Bitmap              mFolderDecoration;
    /**
     * Drawn by drawBackArrow inside real or emulated folders; null means no arrow is drawn.
     */
    private Bitmap              mBackArrow;
    /**
     * Two frames each, filled by setTheme from theme bitmaps; the arrays themselves are created by
     * initFields.
     */
    private Bitmap[]            mZoomInBitmaps, mZoomOutBitmaps;

    /**
     * Soft reference to the preview cache vector, so the runtime may drop the whole cache under
     * memory pressure; findCache then starts a new one, and onThemeChanged discards it.
     */
    private SoftReference       mCache;

    /**
     * Restarted by resetResistanceTimer on each scroll; its expiry sets mResistanceTimerExpired
     * through handleTimer.
     */
    private Timer               mResistanceTimer;
    /**
     * False from a scroll until the resistance timer fires; onArrowLeft, onArrowRight and
     * forceStartZoomOutAnimation do nothing while it is false.
     */
    private boolean             mResistanceTimerExpired;

    // Wheel or d-pad
    private boolean             mHasTrackball;

    // Zoom state data
    private Timer               mZoomTimer;
    /**
     * -1 when no zoom runs, else the next zoom frame, 0 to 3; while it is not -1, the navigation
     * handlers consume input without acting and paint draws only zoom frames.
     */
    private int                 mZoomIndex;
    /**
     * ZOOM_IN or ZOOM_OUT while a zoom runs, 0 otherwise.
     */
    private int                 mZoomDirection;
    /**
     * Folder or item to enter or activate when a zoom in ends; for a zoom out, a non-null value
     * makes the end call onBack, and null sends only the zoom end event.
     */
    private Item                mZoomItem;

    /**
     * First and last non-empty entries of mActiveItems, refreshed by updateEdgeItems; scrolling
     * keeps the hilite between them, so scrolling never selects a padding slot.
     */
    private Item                mFirstNonEmptyItem;
    private Item                mLastNonEmptyItem;

    /** The theme used to draw the view. */
    private Theme               mTheme;

    /**
     * When true and no reorder runs, paint shows the selected item's preview, or its title, in the
     * splash area; initFields sets it true.
     */
    private boolean             mDrawSplashScreens;

    /**
     * Flag indicating whether we saw a corresponding WIDGET_DOWN event for a
     * back UP event. If we don't, then we shouldn't do anything with the
     * UP event.
     */
    private boolean             mSawBackDownEvent;

    /**
     * Replaces the model and resets the view to the top level, with the first non-empty item as
     * both default and selection. Any running animation is cancelled before the item list changes,
     * so no frame is drawn from the old list.
     */
    public
        void
    setModel(Model model) {
        // Kept so that the folder-changed event is sent only if a folder was open before.
        FolderItem  oldActiveFolder = mActiveFolder;

        cancelAnimation();
        mModel = model;
        mActiveFolder = null;
        // mActiveFolder is cleared first so the list is rebuilt from the new model's top level;
        // recalcLayout must follow because it reads positions from this list.
        updateActiveItems();
        recalcLayout(false);
        // getFirstItem reads the edge items that updateActiveItems has just recomputed, e.g. a
        // three-item model is padded with two empty entries in front, so the default is the entry
        // at index 2.
        mDefaultItem = getFirstItem();
        // selectDefaultItem also sends the selection-changed event and rebuilds the list once
        // more.
        selectDefaultItem(false);

        if (mModel != null) {
            // The view receives model changes as EVENT_MODEL_CHANGED events, which receiveEvent
            // routes to onModelChanged.
            mModel.setChangedEventType(EVENT_MODEL_CHANGED);
            mModel.addObserver(this);
        }

        if (oldActiveFolder != mActiveFolder)
            sendActiveFolderChangedEvent();
    }

    /**
     * Returns the first non-empty entry, or entry 0 when every entry is padding; returns null only
     * when mActiveItems has no entries.
     */
    private final
        Item
    getFirstItem() {
        return mActiveItems.size() > 0 ?
            mActiveItems.getItem(getMinSelectableIndex()) : null;
    }

    /**
     * Mirror of getFirstItem at the other end: the last non-empty entry, or the last entry when
     * every entry is empty.
     */
    private final
        Item
    getLastItem() {
        return mActiveItems.size() > 0 ?
            mActiveItems.getItem(getMaxSelectableIndex()) : null;
    }

    public
        Model
    getModel() {
        return mModel;
    }

    /**
     * Only records the item used by selectDefaultItem and the End button; the current selection is
     * not changed.
     */
    public
        void
    setDefaultItem(Item item) {
        mDefaultItem = item;
        recalcLayout(false);
    }

    /**
     * item_position indexes the model's top-level items, with no padding counted.
     */
    public
        void
    setDefaultItem(int item_position) {
        setDefaultItem(mModel.getItem(item_position));
    }

    // Event handlers
    public
        boolean
    eventWidgetDown(int widget, Event event) {
        // Handles presses and returns whether the press was consumed. Wheel and arrow movement
        // happens here on press, while left, right and back act on release in eventWidgetUp.
        boolean result = false;

        // ignore menu events while reordering
        if ((reorderIsActive()) && (event.isMenuEvent()))
            return true;

        switch (widget) {
            case EventType.DEVICE_NAVIGATION: { // wheel; signed velocity in the low byte of event.data
                // Wheel turns during a zoom are consumed without moving the hilite.
                if (mZoomIndex != -1)
                    return true;
                // The cast sign-extends the low byte, e.g. data 0x1FE gives -2 and moves the
                // hilite up two items, while 0x03 moves it down three.
                byte velocity = (byte)(event.data & 0xff);
                // A zero velocity returns false without passing the event to the superclass.
                if (velocity == 0)
                    return result;
                result = true;
                // Every scroll restarts the resistance period, so an arrow pressed just after
                // scrolling is ignored.
                resetResistanceTimer();
                if (velocity < 0) {
                    goUp(event, -velocity);
                } else {
                    goDown(event, velocity);
                }
                break;
            }
            case EventType.DEVICE_WHEEL_PAGE_DOWN:
                resetResistanceTimer();
                // Unlike the wheel and arrow cases, this runs even during a zoom; advanceHilite
                // clamps the move at the last non-empty item.
                advanceHilite(QUICK_SCROLL_PAGE_SIZE * event.getWheelCount());
                result = true;
                break;

            case EventType.DEVICE_ARROW_DOWN:
                if (mZoomIndex != -1)
                    return true;
                resetResistanceTimer();
                goDown(event, 1);
                result = true;
                break;

            case EventType.DEVICE_ARROW_UP:
                if (mZoomIndex != -1)
                    return true;
                resetResistanceTimer();
                goUp(event, 1);
                result = true;
                break;

            // Left and right presses are consumed here; their action happens on release in
            // onArrowLeft and onArrowRight.
            case EventType.DEVICE_ARROW_RIGHT:
            case EventType.DEVICE_ARROW_LEFT:
                result = true;
                break;

            case EventType.DEVICE_BUTTON_BACK:
                // Remember the DOWN so that eventWidgetUp only acts on a
                // matching back UP event.
                mSawBackDownEvent = true;
            // Back reaches this branch too, so it also cancels any animation and lets the
            // superclass see the press.
            default:
                cancelAnimation();
                result = super.eventWidgetDown(widget, event);
                break;
        }
        return result;
    }

    /**
     * Moves the hilite up by the given number of steps, or straight to the first selectable item
     * while ALT is held.
     */
    private final
        void
    goUp(Event event, int steps) {
        if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
            reverseHiliteToStart();
        } else {
            reverseHilite(steps);
        }
    }

    /**
     * Moves the hilite down by the given number of steps, or straight to the last selectable item
     * while ALT is held.
     */
    private final
        void
    goDown(Event event, int steps) {
        if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
            advanceHiliteToEnd();
        } else {
            advanceHilite(steps);
        }
    }

    /**
     * The context menu is the phone menu; selVerb is carried on the reply event built in
     * showPhoneMenu and reaches showSpeedDialMenu when the reply arrives.
     */
    public boolean showContextMenu(int selVerb)
    {
        return showPhoneMenu(selVerb);
    }

    /**
     * Handles releases and returns whether the release was consumed; widgets not listed here go to
     * the superclass.
     */
    public
        boolean
    eventWidgetUp(int widget, Event event) {
        boolean result = false;

        // ignore menu events while reordering
        if ((reorderIsActive()) && (event.isMenuEvent()))
            return true;

        switch (widget) {
            // Cancel behaves like back: it first cancels a reorder, else leaves the folder, else
            // returns false.
            case EventType.DEVICE_BUTTON_CANCEL:
                result = onBack();
                break;

            case EventType.DEVICE_ARROW_LEFT:
                result = onArrowLeft(event);
                break;

            case EventType.DEVICE_ARROW_RIGHT:
                result = onArrowRight(event);
                break;

            case EventType.DEVICE_WHEEL_BUTTON:
                result = onWheelButton();
                break;
            // Back acts only if eventWidgetDown recorded its press; an unmatched release is
            // consumed without effect, and the flag is cleared so that one press yields one
            // action.
            case EventType.DEVICE_BUTTON_BACK:
                if (mSawBackDownEvent) {
                    mSawBackDownEvent = false;
                    result = onCancel();
                } else {
                    result = true;
                }
                break;

            // End leaves an emulated folder through the system chooser, or else returns to the
            // default item, which also leaves any real folder; it is ignored while reordering and
            // always consumed.
            case EventType.DEVICE_BUTTON_END:
                if (!reorderIsActive()) {
                    if (mEmulateFolder) {
                        SysApp.jumpToChooser(true);
                    } else {
                        if (!defaultItemIsSelected())
                            selectDefaultItem(true);
                    }
                }
                result = true;
                break;
            // Page up acts on release while page down acts on press; e.g. a wheel count of 1 moves
            // up seven items, clamped at the first non-empty one.
            case EventType.DEVICE_WHEEL_PAGE_UP:
                resetResistanceTimer();
                reverseHilite(QUICK_SCROLL_PAGE_SIZE * event.getWheelCount());
                result = true;
                break;
            // Send opens the phone menu with verb 0; showPhoneMenu does nothing while reordering,
            // but the release is consumed either way.
            case EventType.DEVICE_BUTTON_SEND:
                showPhoneMenu(0);
                result = true;
                break;
            default:
                result = super.eventWidgetUp(widget, event);
                break;
        }
        return result;
    }

    /**
     * Starts the phone menu asynchronously: it asks the telephone service for speed-dial and
     * recent entries and names a reply event for this view, which receiveEvent turns into the
     * menu. Returns false only while reordering, when no query is sent.
     */
    private
        boolean
    showPhoneMenu(int selVerb)
    {
        boolean result = false;
        if (!reorderIsActive()) {
            IPCMessage inMessage = new IPCMessage();
            inMessage.addItem("action", "query-speed-dial-and-recent");
            Registrar.sendMessage("telephone",
                                  inMessage,
                                  new Event(this,
                                            kCmd_SpeedDialQueryComplete,
                                            selVerb));
            result = true;
        }
        return result;
    }

    /**
     * Raw key releases: while reordering, every key is swallowed and the wheel key ends the
     * reorder; otherwise the wheel key acts like the wheel button.
     */
    public
        boolean
    eventRawKeyUp(int key, Event event) {
        if (reorderIsActive()) {
            if (key == 0x5D) {
                // With a reorder active, activate commits the move through reorderEnd and plays no
                // beep.
                activate(false);
            }
            return true;
        }

        switch (key) {
            case 0x5d: // Wheel
                return onWheelButton();
            default:
                break;
        }

        return super.eventRawKeyUp(key, event);
    }

    /**
     * Commits a running reorder, or else sends the activate event for the selected item and
     * optionally plays the success beep.
     */
    private final
        void
    activate(boolean bPlayBeep) {
        if (reorderIsActive()) {
            reorderEnd();
        } else {
            sendActivateEvent(mSelectedItem);
            if (bPlayBeep)
                Meta.play(Meta.BEEP_ACTION_SUCCESS);
        }
    }

    /**
     * Picks the wheel-button action: end a reorder, open a folder, zoom before activating an item
     * flagged to animate, or activate at once. Expects a selected item.
     */
    private final
        boolean
    onWheelButton() {
        boolean result = false;

        if (reorderIsActive()) {
            reorderEnd();
            result = true;
        } else if (mSelectedItem.isFolder()) {

            // onFolderActivate may activate the folder's only item, start a zoom, or do nothing
            // for an empty folder.
            result = onFolderActivate((FolderItem)mSelectedItem);

        } else if (mSelectedItem.getAnimateOnActivate()) {

            result = onAnimateOnActivateItemActivate(mSelectedItem);

        } else {

            sendActivateEvent(mSelectedItem);
            result = true;
        }
        return result;
    }

    /**
     * Do the correct action for the BACK button.
     */
    private final
        boolean
    onBack() {
        // A reorder is cancelled first, so back during a reorder inside a folder stays in the
        // folder. Returns false at the top level when no reorder runs.
        boolean result = false;

        if (reorderCancel()) {
            result = true;
        } else if (folderIsActive()) {

            // The folder is cleared before rebuilding so the top-level items return, and the
            // folder item itself is then selected, putting the hilite where the folder was
            // entered.
            FolderItem oldActiveFolder = mActiveFolder;
            mActiveFolder = null;
            updateActiveItems();
            internalSelectItem(oldActiveFolder);
            sendActiveFolderChangedEvent();
            result = true;
       }
        return result;
    }

    /**
     * The back button behaves the same as cancel.
     */
    private final
        boolean
    onCancel() {
        return onBack();
    }

    /**
     * Left acts only after the resistance period. With a trackball it starts a zoom out inside a
     * real or emulated folder and acts as back at the top level; without a trackball it returns
     * false. In an emulated folder mActiveFolder is null, so the zoom ends with only the zoom end
     * event instead of onBack.
     */
    private final
        boolean
    onArrowLeft(Event event) {
        boolean result = false;

        // A reorder consumes left without moving anything.
        if (reorderIsActive()) {
                result = true;
        } else if (!mResistanceTimerExpired) {

            // Do nothing...
        } else if (mHasTrackball && (folderIsActive() || mEmulateFolder)) {

            // A zoom that is already running keeps running; the press is consumed.
            if (mZoomIndex != -1) {
                result = true;
            } else {
                startZoomAnimation(mActiveFolder, ZOOM_OUT);
                result = true;
            }
        } else if (mHasTrackball) {

            result = onBack();
        }
        return result;
    }

    /**
     * Starts a zoom out with no folder, so its end sends only the zoom end event. Returns false
     * and does nothing during the resistance period or while another zoom runs.
     */
    public boolean forceStartZoomOutAnimation() {
        boolean bOK = true;
        if (!mResistanceTimerExpired)
            bOK = false;
        if (mZoomIndex != -1)
            bOK = false;
        if (bOK)
            startZoomAnimation(null, ZOOM_OUT);
        return bOK;
    }

    /**
     * Right acts only with a trackball and after the resistance period. It opens a folder with
     * more than one item, zooms into an item flagged to animate on activation, or opens a one-item
     * folder that does not auto-promote its single item; other cases return false.
     */
    private final
        boolean
    onArrowRight(Event event) {
        boolean result = false;

        if (reorderIsActive()) {

            result = true;
        } else if (!mResistanceTimerExpired) {

            // Do nothing...
        } else if (mHasTrackball) {

            // getSelectedFolderNumItems gives 0 for a non-folder, so only the animate flag can let
            // a plain item through.
            int num_items = getSelectedFolderNumItems();
            if (num_items > 1 || mSelectedItem.getAnimateOnActivate()) {
                result = onWheelButton();
            } else if (num_items == 1 &&
                !getSelectedFolderAutoPromote()) {
                result = onWheelButton();
            }
        }
        return result;
    }

    /**
     * Always consumes the action. An empty folder is ignored; an auto-promoting folder activates
     * its first item without being entered; otherwise a zoom in starts, unless one is already
     * running, and endZoomAnimation enters the folder when it finishes.
     */
    private final
        boolean
    onFolderActivate(FolderItem folder) {
        if (folder.getNumItems() == 0) {
            // There's nothing in the folder. Do nothing.
            return true;
        } else if (folder.shouldAutoPromote()) {
            sendActivateEvent(folder.getItem(0));
            return true;
        } else if (mZoomIndex != -1) {
            return true;
        } else {
            startZoomAnimation(folder, ZOOM_IN);
            return true;
        }
    }

    /**
     * Zooms in first; endZoomAnimation sends the activate event once the zoom completes. A second
     * request during a zoom is consumed and ignored.
     */
    private final
        boolean
    onAnimateOnActivateItemActivate(Item item) {
        if (mZoomIndex != -1)
            return true;
        startZoomAnimation(item, ZOOM_IN);
        return true;
    }

    /**
     * Setting mZoomIndex to 0 makes paint draw only zoom frames; each zoom timer expiry
     * invalidates, and the fourth frame ends the zoom.
     */
    private final
        void
    startZoomAnimation(Item item, int direction) {
        mZoomDirection = direction;
        mZoomIndex = 0;
        mZoomItem = item;
        mZoomTimer.start();
        invalidate();
    }

    /**
     * Called from paint after the last zoom frame. mZoomIndex is reset before the follow-up action
     * so normal drawing and input handling resume, and the item and direction are cleared
     * afterwards.
     */
    private final
        void
    endZoomAnimation() {
        mZoomTimer.stop();
        mZoomIndex = -1;
        // For a zoom in, a folder is entered and any other item is activated.
        if (mZoomDirection == ZOOM_IN) {
            if (mZoomItem.isFolder()) {
                enterFolder((FolderItem)mZoomItem);
            } else {
                sendActivateEvent(mZoomItem);
            }
        } else { // ZOOM_OUT
            // A zoom out started from onArrowLeft carries the active folder and leaves it through
            // onBack; forceStartZoomOutAnimation passes null, so the end is only reported.
            if (mZoomItem != null) {
                onBack();
            } else {
                sendZoomEndEvent();
            }
        }
        mZoomItem = null;
        mZoomDirection = 0;
    }

    /**
     * Shortcut characters: two of them jump the hilite to the last selectable item and two to the
     * first; during a reorder every shortcut is swallowed.
     */
    public boolean eventShortcut(char c, Event e) {
        if (reorderIsActive())
            return true;

        switch (c) {
        case '\u0014':
        case '\u0015':
            advanceHiliteToEnd();
            return true;
        case '\u0013':
        case '\u0016':
            reverseHiliteToStart();
            return true;
        }

        return super.eventShortcut(c, e);
    }

    /**
     * Private event types for this view's own menu commands and for the telephone reply;
     * receiveEvent switches on them.
     */
    private static final int kCmd_SpeedDialQueryComplete = -32768;
    private static final int kCmd_SpeedDialEntrySelected = -32769;
    private static final int kCmd_SpeedDialRecentEntrySelected = -32770;
    private static final int kCmd_SpeedDialLookUp = -32771;
    private static final int kCmd_SpeedDialCallLog = -32772;

    /**
     * When false, recalcLayout starts no animations and cancelAnimation does nothing; being
     * static, it applies to every RingView.
     */
    static boolean sWithAnimation = true;
    static boolean sWithRingFade = true;

    /**
     * The open phone menu, replaced on each telephone reply; hideSpeedDialMenu closes it.
     */
    private Menu mSpeedDialMenu;

     /**
      * Receive & handle events.
      */
    public
        boolean
    receiveEvent(Event e) {
        // Handles phone-menu commands by sending IPC messages to the telephone service, as well as
        // the telephone reply, the three timers and model changes; other events go to the
        // superclass.
        switch (e.type) {
            case kCmd_SpeedDialCallLog: {
                // Call log and lookup requests name no reply event.
                IPCMessage outMessage = new IPCMessage();
                outMessage.addItem("action", "call-log");
                Registrar.sendMessage("telephone", outMessage, null);
                return true;
            }

            case kCmd_SpeedDialLookUp: {
                IPCMessage outMessage = new IPCMessage();
                outMessage.addItem("action", "lookup");
                Registrar.sendMessage("telephone", outMessage, null);
                return true;
            }

            // A recent or favorite entry carries its phone number as the event argument.
            case kCmd_SpeedDialRecentEntrySelected: {
                IPCMessage outMessage = new IPCMessage();
                outMessage.addItem("action", "dial");
                outMessage.addItem("number", (String) e.argument);
                // Data DEVICE_BUTTON_SEND is the send widget (see eventWidgetUp), so the dialer is told
                // whether send or the wheel chose the entry.
                if (e.data == EventType.DEVICE_BUTTON_SEND)
                    outMessage.addItem("widget", "send");
                else
                    outMessage.addItem("widget", "wheel");
                Registrar.sendMessage("telephone", outMessage, null);
                return true;
            }

            case kCmd_SpeedDialEntrySelected: {
                IPCMessage outMessage = new IPCMessage();
                outMessage.addItem("action", "speed-dial");
                // The argument is the Integer built from the entry's shortcut in
                // showSpeedDialMenu.
                outMessage.addItem("speed-dial-entry", ((Integer)e.argument).intValue());
                if (e.data == EventType.DEVICE_BUTTON_SEND)
                    outMessage.addItem("widget", "send");
                else
                    outMessage.addItem("widget", "wheel");
                Registrar.sendMessage("telephone", outMessage, null);
                return true;
            }

            case kCmd_SpeedDialQueryComplete: {
                IPCMessage inMessage = (IPCMessage)
                                        e.argument;

                // The reply must hold exactly two messages, speed-dial data first and recent calls
                // second; anything else is logged and no menu appears.
                IPCMessage [] results = inMessage
                                        .findMessageArray("results");
                if (results == null || results.length != 2) {
                    DEBUG.p("Invalid or malformed phone ipc response.");
                } else {
                    showSpeedDialMenu(results, e.what);
                }
                return true;
            }

            // Timer events carry the timer id in data, which handleTimer matches against
            // TIMER_MAIN, TIMER_ZOOM and TIMER_RESISTANCE.
            case EventType.EVENT_TIMER: {
                handleTimer(e.data);
                return true;
            }

            // EVENT_MODEL_CHANGED is matched against e.type, while TIMER_MAIN has the same value
            // but is matched against the data of timer events, so the two do not clash.
            case EVENT_MODEL_CHANGED: {
                onModelChanged();
                return true;
            }

            default: {
                break;
            }
        }

        return super.receiveEvent(e);
    }

    /**
     * Adds a submenu of favorites to mSpeedDialMenu, so it must run after that menu is created.
     * Nothing is added when the bundle is missing or hidden, or when there are no favorites.
     */
    private final void addMyFavesItems()
    {
        Bundle my5Bundle = Registrar.getMy5Bundle();
        if (my5Bundle == null || my5Bundle.invisibleToUser())
            return;
        Favorite faves[] = FavoritesManager.getInstance().getAllFavorites();
        Bitmap my5Icon = Bitmaps.get(-1300);
        String unlabeled = Application.getCurrentApp()
            .getString(SystemStrings.ID_UNLABELED_STR);
        if (faves.length > 0) {
            Menu my5SubMyFavesMenu = new Menu("");
            for (int i = 0; i < faves.length; i++) {
                String entryName = faves[i].getDisplayName();
                String faveLabel = faves[i].getLabel();
                // The label is appended unless it is empty or equals the localized unlabeled text,
                // e.g. a display name with the label Work becomes Name: Work.
                if (!StringUtils.isEmpty(faveLabel) && !faveLabel.equals(unlabeled))
                    entryName += ": " + faveLabel;
                // The canonical number goes where the recent-call entries pass their number, so
                // choosing a favorite is handled by the same recent-entry branch in receiveEvent
                // and dials that number.
                MenuItem my5SubMyFaveEntery = my5SubMyFavesMenu.addItem(entryName, kCmd_SpeedDialRecentEntrySelected,
                                                                          0, 0, faves[i].getPhoneNumber().getCanonicalNumber(), this, 0);
                my5SubMyFaveEntery.setStyle(sMy5Style);
                my5SubMyFaveEntery.setIcon(my5Icon);
                my5SubMyFaveEntery.setShortcutLabel(sSendShortcut);
            }

            // The submenu title is formatted from a string resource with the application name from
            // Settings.
            String str = Strings.get(SystemStrings.kRsrc_My5);
            String my5MyFavesString = Settings.getMy5AppName();
            MenuItem my5MyFavesItem = mSpeedDialMenu.addItem(StringFormat.withFormat(str, my5MyFavesString));
            my5MyFavesItem.setIcon(my5Icon);
            my5SubMyFavesMenu.setMenuWindowClass(MenuWindowSendSelects.class);
            my5MyFavesItem.addSubMenu(my5SubMyFavesMenu);
        }
    }

    /**
     * Builds and opens the phone menu from the telephone reply: the first speed-dial entry, the
     * favorites submenu, a submenu with the remaining speed-dial entries, a divider, the recent
     * calls with a divider after them, and the call log.
     */
    private final
        void
    showSpeedDialMenu(IPCMessage [] speedDialList, int selVerb)
    {
        String spdDialEntryLabels[] = speedDialList[0]
                                        .findStringArray("speedDialLabels");
        int spdDialEntryShortcuts[] = speedDialList[0]
                                        .findIntArray("speedDialShortcuts");
        int spdDialEntryIcons[] = speedDialList[0]
                                        .findIntArray("speedDialIcons");
        int spdDialEntryFavFlags[] = speedDialList[0]
                                        .findIntArray("speedDialFavoriteFlags");
        // A missing label array counts as no speed-dial entries; the parallel arrays are read with
        // the same index i.
        int numSpeedDialEntries = (spdDialEntryLabels == null) ? 0 : spdDialEntryLabels.length;

        String recEntryLabels[] = speedDialList[1].findStringArray("recentLabels");
        String recEntryPhoneNumbers[] = speedDialList[1].findStringArray("recentNumbers");
        int recEntryIcons[] = speedDialList[1].findIntArray("recentIcons");
        int recEntryFavFlags[] = speedDialList[1].findIntArray("recentFavoriteFlags");
        int numRecEntries = (recEntryLabels == null) ? 0 : recEntryLabels.length;

        // Any earlier phone menu is closed, so only one is open at a time.
        hideSpeedDialMenu();
        mSpeedDialMenu = new Menu("");

        if (HardwareCapabilities.hasSendButton()) {
            mSpeedDialMenu.setMenuWindowClass(MenuWindowSendSelects.class);
        }

        // Icons for speed-dial entries, indexed by the values in speedDialIcons; the first entry
        // takes element 0.
        Bitmap [] speedDialEntrieBitmaps = ResourceDatabase
            .getSysBitmapArray(-1252);

        // The shortcut value is a character code, and subtracting 0x30, the code of '0', gives the
        // digit, e.g. '2' (0x32) becomes speed-dial entry 2.
        MenuItem dialTagItem = mSpeedDialMenu.addItem(spdDialEntryLabels[0],
                                                      kCmd_SpeedDialEntrySelected,
                                                      0,
                                                      new Integer(spdDialEntryShortcuts[0] - 0x30),
                                                      this);

        dialTagItem.setShortcut((char)spdDialEntryShortcuts[0]);
        dialTagItem.setShortcutLabel(sSendShortcut);
        dialTagItem.setIcon(speedDialEntrieBitmaps[0]);

        addMyFavesItems();

        // The submenu is built only for more than one entry, and its loop starts at 1 because
        // entry 0 is already at the top.
        if (numSpeedDialEntries > 1) {
            MenuItem dialTagsMenuItem = mSpeedDialMenu.addItem(Strings.get(SystemStrings.kRsrc_SpeedDial));

            Menu speedDialEntries = new Menu("");
            if (HardwareCapabilities.hasSendButton())
                speedDialEntries.setMenuWindowClass(MenuWindowSendSelects.class);

            for (int i = 1; i < numSpeedDialEntries; i++) {
                MenuItem speedDialEntry = speedDialEntries.addItem(spdDialEntryLabels[i],
                                               kCmd_SpeedDialEntrySelected,
                                               spdDialEntryFavFlags[i],
                                               0,
                                               new Integer(spdDialEntryShortcuts[i] - 0x30),
                                               this,
                                               0);
                speedDialEntry.setShortcut((char)spdDialEntryShortcuts[i]);
                speedDialEntry.setShortcutLabel(sSendShortcut);
                speedDialEntry.setIcon(speedDialEntrieBitmaps[spdDialEntryIcons[i]]);
            }
            dialTagsMenuItem.addSubMenu(speedDialEntries);
        }
        mSpeedDialMenu.addDivider();

        // Set when at least one recent entry was added; it decides the second divider and the
        // initial selection.
        boolean somethingAdded = false;
        for (int i = 0; i < numRecEntries; i++) {
            MenuItem recentEntry = mSpeedDialMenu.addItem(recEntryLabels[i],
                                         kCmd_SpeedDialRecentEntrySelected,
                                         recEntryFavFlags[i],
                                         0,
                                         recEntryPhoneNumbers[i],
                                         this,
                                         0);
            recentEntry.setShortcutLabel(sSendShortcut);
            if (recEntryIcons[i] != 0)
                recentEntry.setIcon(Bitmaps.get(recEntryIcons[i]));
            // Recent numbers that belong to a favorite get the favorites style.
            Favorite fav = FavoritesManager.getInstance().getFavoriteForPhone(recEntryPhoneNumbers[i]);
            if (fav != null)
                recentEntry.setStyle(sMy5Style);
            somethingAdded = true;
        }
        if (somethingAdded)
            mSpeedDialMenu.addDivider();
        mSpeedDialMenu.addItem(Strings.get(SystemStrings.kRsrc_CallLog),
                                                      kCmd_SpeedDialCallLog,
                                                      0,
                                                      null,
                                                      this);
        // The menu is tied to this view's window before it is entered and centred.
        mSpeedDialMenu.setWindow(getWindow());
        mSpeedDialMenu.enterMenu(selVerb);
        mSpeedDialMenu.centerOnScreen();

        boolean vmRecent = speedDialList[1].findInt("vmRecent") == 1;

        // With recent entries present and vmRecent not 1, a fixed index is selected, 2 without the
        // speed-dial submenu and 3 with it; otherwise item 0, the first speed-dial entry, is
        // selected. These indexes depend on the order of the items added above.
        if (!vmRecent && somethingAdded) {
            if (numSpeedDialEntries <= 1)
                mSpeedDialMenu.selectItem(2);
            else
                mSpeedDialMenu.selectItem(3);
        } else
            mSpeedDialMenu.selectItem(0);
    }

    /**
     * Closes the phone menu, if one is open, and drops the reference so the next reply builds a
     * new one.
     */
    protected
        void
    hideSpeedDialMenu() {
        if (mSpeedDialMenu != null) {
            mSpeedDialMenu.exitMenu(false);
            mSpeedDialMenu = null;
        }
    }

    /**
     * Handles expiry of the animation, zoom and resistance timers.
     */
    public
        void
    handleTimer(int timer_id) {
        // Main and zoom ticks only invalidate, and the frames advance inside paint; the resistance
        // tick just reopens the arrows.
        switch (timer_id) {
            case TIMER_MAIN: {
                invalidate();
                break;
            }
            case TIMER_ZOOM: {
                invalidate();
                break;
            }
            case TIMER_RESISTANCE: {
                mResistanceTimerExpired = true;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Blocks the arrows and restarts the resistance countdown, so continuous scrolling keeps them
     * blocked.
     */
    private final
        void
    resetResistanceTimer() {
        mResistanceTimerExpired = false;
        mResistanceTimer.resetDelay(TIMER_RESISTANCE_DELAY);
    }

    /**
     * @return The currently selected item.
     */
    public
        Item
    getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Position of the selection counted from the first non-empty entry; subtracting the leading
     * padding makes it the item's index in the model or folder.
     */
    public int getSelectedItemIndex() {
        return indexOf(mSelectedItem);
    }

    /**
     * Requires a selected item, because getSelectedFolder dereferences it.
     */
    public boolean selectedIsFolder() {
        return getSelectedFolder() != null;
    }

    /**
     * Returns the number of items in the currently selected item if that
     * item is a folder; returns zero if the selected item is not a folder.
     */
    private final
        int
    getSelectedFolderNumItems() {
        int result = 0;

        FolderItem folder = getSelectedFolder();
        if (folder != null)
            result = folder.getNumItems();

        return result;
    }


    /**
     * Returns whether the selected folder auto-promotes a single item;
     * false if the selected item is not a folder.
     */
    private final
        boolean
    getSelectedFolderAutoPromote() {
        boolean result = false;

        FolderItem folder = getSelectedFolder();
        if (folder != null)
            result = folder.getAutoPromoteSingleItem();

        return result;
    }

    /**
     * Computed once from the view bounds and then reused: the left edge moves to
     * SPLASH_VIEW_WIDTH, and right and bottom are capped at 240 and 160, e.g. bounds 0,0,320,240
     * give 90,0,240,160.
     */
    protected Rect
    getSplashBounds() {
        if (mSplashBounds == null) {
            mSplashBounds = getBounds();
            mSplashBounds.left = SPLASH_VIEW_WIDTH;
            if (mSplashBounds.right > 240)
                mSplashBounds.right = 240;
            if (mSplashBounds.bottom > 160)
                mSplashBounds.bottom = 160;
        }
        return mSplashBounds;
    }

    private final
        void
    drawSplashScreen(Pen pen, Bitmap[] backgrounds) {
        drawSplashScreen(pen, backgrounds, false); //draw the background too
    }

    /**
     * Draws the selected item's preview, or its title when it has none, in the splash area, with
     * the background underneath and the overlays on top unless no_background is set. Each preview
     * is rendered once into a bitmap together with the background and reused from the cache after
     * that.
     */
    private final
        void
    drawSplashScreen(Pen pen, Bitmap[] backgrounds, boolean no_background) {
        // Zoom-out frames pass no_background because they have already painted a background.
        if (!no_background)
            drawBackgroundLayer(pen, backgrounds[0]);

        Rect splash_bounds = getSplashBounds();
        RecordingPen.Record preview_record = mSelectedItem == null ? null :
            mSelectedItem.getPreviewRecord(mStyle);

        if (preview_record == null) {
            mSelectedItem.drawTitle(splash_bounds.left, splash_bounds.top,
                pen, mStyle);
        } else {
            // Center the preview when the view is wider than 240 pixels.
            int splash_s_left = splash_bounds.left;
            int splash_s_top = splash_bounds.top;
            Rect screen_bounds = mTempRect2;
            getBounds(screen_bounds);
            if (screen_bounds.getWidth() > 240) {
                // On a wide view the splash block is centred in the space right of the ring
                // column, e.g. width 320 with a splash of 90 to 240 gives (320 - 90 - 150) / 2 =
                // 40, so it starts at 130; on a view 240 high it moves down (240 - 160) / 2 = 40.
                int splash_s_center_x = (screen_bounds.getWidth() -
                    splash_s_left - splash_bounds.getWidth()) / 2;
                if (splash_s_center_x > 0)
                    splash_s_left += splash_s_center_x;

                int splash_s_center_y = (screen_bounds.getHeight() -
                    splash_bounds.getHeight()) / 2;
                if (splash_s_center_y > 0)
                    splash_s_top += splash_s_center_y;
            }

            // The preview is cached together with the background behind it.
            Bitmap cache_entry = getCacheEntry(backgrounds, preview_record);
            if (cache_entry == null) {
                cache_entry = new Bitmap(splash_bounds.getWidth(),
                    splash_bounds.getHeight());
                Pen cache_pen = cache_entry.createPen();
                // Shifting by the negative splash origin makes only the part of the full
                // background behind the splash rectangle land in the cache bitmap.
                cache_pen.offset(-splash_s_left, -splash_s_top);
                drawBackgroundLayer(cache_pen, backgrounds[0]);
                cache_pen.offset(splash_s_left + 2, splash_s_top); // preview drawn 2 pixels to the right
                preview_record.redrawWith(cache_pen);
                // Entries are keyed by the record object alone; the backgrounds array only sizes
                // the entry.
                putCacheEntry(backgrounds, preview_record, cache_entry);
            }
            pen.drawBitmap(splash_s_left, splash_s_top, cache_entry);
        }
        // Overlays go on after the preview, so the folder decoration stays on top of it.
        if (!no_background)
            drawBackgroundOverlays(pen, backgrounds, true);
    }

    /**
     * Looks up the cache entry for the given foreground record.
     * @param backgrounds [0] is main background, remaining layers are overlays
     * @param foreground the preview record used as the key
     * @param bool_add whether to add a new entry if none exists
     * @return the entry, with the rendered bitmap in [0] and the foreground
     * in [1], or null if none exists and bool_add is false.
     */
    private final
        Object[]
    findCache(Bitmap[] backgrounds, RecordingPen.Record foreground,
              boolean bool_add) {
        // The soft reference may have been cleared, in which case a new empty cache replaces it.
        Vector v = mCache == null ? null : (Vector)mCache.get();
        if (v == null) {
            v = new Vector();
            mCache = new SoftReference(v);
        }
        int backgrounds_length = backgrounds == null ? 0 : backgrounds.length;
        // Lookups and removals lock the vector itself.
        synchronized (v) {
            int v_size = v.size();
            // Past 128 entries the whole cache is dropped rather than trimmed, e.g. a lookup that
            // finds 129 entries empties it and, when adding, leaves only the new entry.
            if (v_size > 128) {
                v_size = 0;
                v.removeAllElements();
            }
            for (int i = 0; i < v_size; i++) {
                Object[] fields = (Object [])v.elementAt(i);
                // Keys match by identity, not equality, so a new record for the same preview
                // misses and gets a new entry.
                if (fields[1] == foreground)
                    return fields;
            }
            if (bool_add) {
                // Slot 0 holds the rendered bitmap and slot 1 the key; the slots after them are
                // not filled in this class.
                Object [] new_entry = new Object[2 + backgrounds_length];
                new_entry[1] = foreground;
                // New entries go to the front, so recent previews are found first.
                v.insertElementAt(new_entry, 0);
                return new_entry;
            }
        }
        return null;
    }

    private final
        Bitmap
    getCacheEntry(Bitmap[] backgrounds, RecordingPen.Record foreground) {
        // Null means the preview still has to be rendered.
        Object[] fields = findCache(backgrounds, foreground, false);
        return fields == null ? null : (Bitmap)fields[0];
    }

    private final
        void
    putCacheEntry(Bitmap[] backgrounds, RecordingPen.Record foreground,
        Bitmap rendered) {
        // Adds an entry if the record has none, then stores the bitmap in it.
        Object[] fields = findCache(backgrounds, foreground, true);
        if (fields != null)
            fields[0] = rendered;
    }

    /**
     * Removes the entry for a record; only one can exist, because putCacheEntry reuses a matching
     * entry.
     */
    private final
        void
    clearCacheEntry(RecordingPen.Record foreground) {
        Vector v = mCache == null ? null : (Vector)mCache.get();
        if (v == null)
            return;
        synchronized (v) {
            int v_size = v.size();
            for (int i = v_size - 1; i >= 0; i--) {
                Object [] fields = (Object [])v.elementAt(i);
                if (fields[1] == foreground) {
                    v.removeElementAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Drops cached previews that a changed bundle can affect: the bundle's own preview and the
     * preview of every top-level folder, whose recorded drawing is also flushed. Items inside
     * folders are not visited.
     */
    public
        void
    onSplashScreenChanged(Bundle bundle) {
        RecordingPen.Record record = bundle.getPreviewScreenRecord();
        if (record != null)
            clearCacheEntry(record);
        Model model = getModel();
        if (model == null)
            return;
        int model_num_items = model.getNumItems();
        for (int i = 0; i < model_num_items; i++) {
            Item it = model.getItem(i);
            if (it instanceof FolderItem) {
                record = ((FolderItem)it).getPreviewRecord();
                if (record != null)
                    clearCacheEntry(record);
                ((FolderItem)it).flushRecordingPenRecord();
            }
        }
    }

    /**
     * Returns the selected item if it is a folder, else null.
     **/
    public
        FolderItem
    getSelectedFolder() {
        // Requires a selected item; the result is null when that item is not a folder.
        Item item = getSelectedItem();

        return item.isFolder() ? (FolderItem)item : null;
    }

    /**
     * Scales the bitmap to the screen size minus the title bar, e.g. a 240 by 160 screen with a
     * title bar 20 high gives 240 by 140; if that allocation runs out of memory, the unscaled
     * bitmap is kept.
     */
    public
        void
    setBackground(Bitmap b) {
        // scale the bitmap to full screen
        try {
            Bitmap nb = new Bitmap(Screen.getWidth(),
                                    Screen.getHeight() -
                                    TitleBar.getInstance().getHeight());
            nb.copyScaled(b);
            mBackground = nb;
        } catch (OutOfMemoryError e) {
            mBackground = b;
        }
        invalidate();
    }

    /**
     * Same scaling and out-of-memory fallback as setBackground, applied to the folder background.
     */
    public
        void
    setFolderBackground(Bitmap b) {
        try {
            Bitmap nb = new Bitmap(Screen.getWidth(),
                                    Screen.getHeight() -
                                    TitleBar.getInstance().getHeight());
            nb.copyScaled(b);
            mFolderBackground = nb;
        } catch (OutOfMemoryError e) {
            mFolderBackground = b;
        }
        invalidate();
    }

    private final
        Bitmap[]
    getBackgrounds() {
        // Emulated folders use the folder background and decoration as well. Without that
        // background bitmap the base layer is null, which drawBackgroundLayer clears.
        boolean in_folder = folderIsActive() || mEmulateFolder;
        // Element 0 is the base layer drawn first, and any later elements are overlays.
        Bitmap b = in_folder ? mFolderBackground : mBackground;
        if (b == null)
            return new Bitmap[]{ null };
        else if (in_folder && mFolderDecoration != null)
            return new Bitmap[]{ b, mFolderDecoration };
        else
            return new Bitmap[]{ b };
    }

    /**
     * A null base layer clears the pen instead of drawing a bitmap.
     */
    private final
        void
    drawBackgroundLayer(Pen pen, Bitmap image) {
        if (image == null)
            clear(pen);
        else
            pen.drawBitmap(0, 0, image);
    }

    /**
     * @param full if false, only the ring area of each overlay is drawn while
     * an animation is running.
     **/
    private final
        void
    drawBackgroundOverlays(Pen pen, Bitmap[] backgrounds, boolean full) {
        // An animation counts as running when either frame counter is not -1.
        boolean in_anim = mIconFrame != -1 || mRingFrame != -1;
        Rect r = mTempRect3;
        getBounds(r);
        for (int i = 1; i < backgrounds.length; i++) {
            int y = 0;
            if (i > 0) {
                // Overlays are centred vertically, e.g. an overlay 100 high in a view 160 high is
                // drawn at y 30.
                y = (r.getHeight() - backgrounds[i].getHeight()) / 2;
            }

            if (full || !in_anim)
                pen.drawBitmap(0, y, backgrounds[i]);
            else
                pen.drawBitmap(0, y, backgrounds[i],
                               0, 0, SPLASH_VIEW_WIDTH, backgrounds[i].getHeight() - 1);
        }
    }

    /**
     * Draws one frame: a zoom frame if a zoom runs, else an animation frame if one runs, else the
     * full static scene of background or splash preview, back arrow, rings, icons and child views.
     */
    public
        void
    paint(Pen g) {

        // Zoom frames replace everything else, child views included.
        if (mZoomIndex != -1) {
            drawZoomAnimation(g);
            return;
        }

        Rect r = mTempRect1;
        getBounds(r);

        // drawMainAnimation narrows r to the ring column while it draws; on the last frame it
        // restores r and returns false, so the full scene is drawn in the same pass.
        if (drawMainAnimation(g, r)) {

            drawBackArrow(g, r);
            return;
        } else if (mDrawSplashScreens && !reorderIsActive()) {

            drawSplashScreen(g, getBackgrounds());

        } else {

            Bitmap backgrounds[] = getBackgrounds();
            drawBackgroundLayer(g, backgrounds[0]);
            drawBackgroundOverlays(g, backgrounds, true);
        }

        drawBackArrow(g, r);

        // An empty model leaves mFirstIconIndex at -1; the rings are then drawn from entry 0, and
        // drawAppIcons draws nothing.
        int first_icon = mFirstIconIndex == -1 ? 0 : mFirstIconIndex;
        drawAppRings(g, false, first_icon);

        drawAppIcons(g, mFirstIconIndex, mRingIndex);

        // Child views, such as the reorder instructions, are drawn last, over the splash area.
        paintChildren(g);
    }

    protected
        void
    drawZoomAnimation(Pen pen) {
        boolean complete = mZoomDirection == ZOOM_IN ?
            drawZoomInAnimation(pen) :
            drawZoomOutAnimation(pen);
        // The zoom ends inside paint after the fourth frame, so the folder change or activation
        // runs during drawing.
        if (complete)
            endZoomAnimation();

    }

    /**
     * Zoom-in frames: 0 draws the first zoom bitmap near the hilited ring, 1 the second bitmap, 2
     * the folder decoration whatever mZoomItem is, and 3 nothing. Returns true once frame 3 is
     * done.
     */
    protected
        boolean
    drawZoomInAnimation(Pen pen) {
        switch (mZoomIndex) {
            case 0: {
                // Ring positions 0-1, 2-4 and 5-6 share one offset each; a ring index of -1 draws
                // nothing.
                switch (mRingIndex) {
                    // These offsets are hardcoded to show the zoom animation
                    // at the proper offset under the item position.
                case 0: // Fall through
                case 1:
                    pen.drawBitmap(0, 2, mZoomInBitmaps[0]);
                    break;
                case 2: // Fall through
                case 3: // Fall through
                case 4:
                    pen.drawBitmap(20, 35, mZoomInBitmaps[0]);
                    break;
                case 5: // Fall through
                case 6:
                    pen.drawBitmap(0, 58, mZoomInBitmaps[0]);
                    break;
                default:
                    break;
                }
                break;
            }

            case 1: {
                pen.drawBitmap(0, 12, mZoomInBitmaps[1]);
                break;
            }

            case 2: {
                pen.drawBitmap(0, 0, mFolderDecoration);
                break;
            }

            default: {
                break;
            }
        }

        boolean complete = false;
        // Pre-increment: after frame 3 the index becomes 4 and the zoom is complete, so a zoom
        // takes four paints.
        if (++mZoomIndex == 4)
            complete = true;

        return complete;
    }

    /**
     * Zoom-out frames: 0 and 2 redraw the ring scene on the folder background, or on the main one
     * when that is null, with the preview but no extra background layer; 1 draws the first
     * zoom-out bitmap alone; 2 adds the second bitmap; 3 draws nothing. Returns true after frame
     * 3.
     */
    protected
        boolean
    drawZoomOutAnimation(Pen pen) {
        switch (mZoomIndex) {

            case 0: {

                pen.drawBitmap(0, 0, mFolderBackground != null ?
                                    mFolderBackground : mBackground);

                if (mDrawSplashScreens) {
                    drawSplashScreen(pen, getBackgrounds(), true);
                }

                int first_icon = mFirstIconIndex == -1 ? 0 : mFirstIconIndex;
                drawAppRings(pen, false, first_icon);

                drawAppIcons(pen, mFirstIconIndex, mRingIndex);
                break;
            }

            case 1: {
                pen.drawBitmap(0, 35, mZoomOutBitmaps[0]);
                break;
            }

            case 2: {
                pen.drawBitmap(0, 0, mFolderBackground != null ?
                                    mFolderBackground: mBackground);

                if (mDrawSplashScreens) {
                    drawSplashScreen(pen, getBackgrounds(), true);
                }

                int first_icon = mFirstIconIndex == -1 ? 0 : mFirstIconIndex;
                drawAppRings(pen, false, first_icon);

                drawAppIcons(pen, mFirstIconIndex, mRingIndex);

                pen.drawBitmap(0, 57, mZoomOutBitmaps[1]);
                break;
            }

            default: {
                break;
            }
        }

        boolean complete = false;
        if (++mZoomIndex == 4)
            complete = true;

        return complete;
    }

    /**
     * Shown only in a real or emulated folder and not during a reorder; drawn at x 17 and centred
     * vertically in r.
     */
    protected
        void
    drawBackArrow(Pen pen, Rect r) {
        if (mBackArrow == null)
                    return;
        if (reorderIsActive())
                return;
        // Draw the back arrow in folders
        if (folderIsActive() || mEmulateFolder) {

            pen.drawBitmap(17, (r.getHeight() - mBackArrow.getHeight()) / 2, mBackArrow);
        }
    }

    /**
     * Resets mFirstNonEmptyItem and mLastNonEmptyItem from mActiveItems.
     */
    private final
        void
    updateEdgeItems() {
        // Scans from each end for the first non-empty entry. If every entry is empty, both stay
        // null and the selectable range falls back to the whole list.
        mFirstNonEmptyItem = null;
        mLastNonEmptyItem = null;
        int sz = mActiveItems.size();
        for (int i = 0; i < sz; i++) {
            Item item = mActiveItems.getItem(i);
            if (!item.isEmpty()) {
                mFirstNonEmptyItem = item;
                break;
            }
        }
        for (int i = sz-1; i >= 0; i--) {
            Item item = mActiveItems.getItem(i);
            if (!item.isEmpty()) {
                mLastNonEmptyItem = item;
                break;
            }
        }
    }

    /**
     * Rebuilds mActiveItems from mModel or mActiveFolder, padding both ends
     * with empty items when there are fewer than seven items.
     */
    private final
        void
    updateActiveItems() {

        // Nothing is done without a model.
        if (mModel == null) {
            return;
        }

        // An empty model always shows seven empty slots, even while a folder is active.
        if (mModel.isEmpty()) {
            mActiveItems.setSize(QUICK_SCROLL_PAGE_SIZE);
            for (int i = 0; i < QUICK_SCROLL_PAGE_SIZE; i++) {
                mActiveItems.setItemAt(new EmptyItem(), i);
            }
            updateEdgeItems();
            return;
        }
        // The folder branch and the top-level branch below follow the same padding rules; keep
        // them in step.
        if (folderIsActive()) {
            int n_active_items = mActiveFolder.getNumItems();
            int n_empty_before = 0;
            int n_empty_after = 0;

            if (n_active_items < QUICK_SCROLL_PAGE_SIZE) {

                int delta = (QUICK_SCROLL_PAGE_SIZE - n_active_items);

                // Padding splits the missing slots with the extra one at the end, e.g. 4 items
                // leave 3, giving 1 before and 2 after; 3 items give 2 and 2; seven or more items
                // get none.
                n_empty_before = delta / 2;
                n_empty_after = delta - n_empty_before;
            }
            mActiveItems.setSize(n_empty_before
                                + n_active_items +
                                  n_empty_after);

            int j = 0;
            for (int i = 0; i < n_empty_before; i++) {
                mActiveItems.setItemAt(new EmptyItem(), j++);
            }
            for (int i = 0; i < n_active_items; i++) {
                mActiveItems.setItemAt(mActiveFolder.getItem(i), j++);
            }
            for (int i = 0; i < n_empty_after; i++) {
                mActiveItems.setItemAt(new EmptyItem(), j++);
            }
            updateEdgeItems();
            return;
        }

        // New EmptyItem objects are made on every rebuild, so the padding entries differ by
        // identity from one rebuild to the next.
        int n_active_items = mModel.getNumItems();
        int n_empty_before = 0;
        int n_empty_after = 0;

        if (n_active_items < QUICK_SCROLL_PAGE_SIZE) {

            int delta = (QUICK_SCROLL_PAGE_SIZE - n_active_items);

            n_empty_before = delta / 2;
            n_empty_after = delta - n_empty_before;
        }
        mActiveItems.setSize(n_empty_before
                            + n_active_items +
                              n_empty_after);

        int j = 0;
        for (int i = 0; i < n_empty_before; i++) {
            mActiveItems.setItemAt(new EmptyItem(), j++);
        }
        for (int i = 0; i < n_active_items; i++) {
            mActiveItems.setItemAt(mModel.getItem(i), j++);
        }
        for (int i = 0; i < n_empty_after; i++) {
            mActiveItems.setItemAt(new EmptyItem(), j++);
        }
        updateEdgeItems();
    }


    /**
     * Makes the given folder the active folder and selects its selected item.
     **/
    private final
        void
    enterFolder(FolderItem item) {
        // Shows the folder's items and restores the selection the folder remembered through
        // onSelectionChanged; if that item is not among the shown entries, internalSelectItem
        // leaves the current selection as it is.
        mActiveFolder = item;
        updateActiveItems();

        // update presently-selected item to one in folder.
        internalSelectItem(mActiveFolder.getSelectedItem());

        invalidate();
        sendActiveFolderChangedEvent();
    }


    /**
     * Draws one frame of the icon scroll or the ring slide and returns true while more frames
     * follow. On the last frame it resets the counters, stops the timer, restores the bounds and
     * returns false, so paint draws the final static scene at once.
     */
    protected
        boolean
    drawMainAnimation(Pen g, Rect bounds) {

        int i;

        if (mIconFrame > -1) {

            bounds.right = SPLASH_VIEW_WIDTH;
            if (mDrawSplashScreens && !reorderIsActive()) {
                drawSplashScreen(g, getBackgrounds());
            } else {
                Bitmap backgrounds[] = getBackgrounds();
                drawBackgroundLayer(g, backgrounds[0]);
                drawBackgroundOverlays(g, backgrounds, true);
            }

            drawAppRings(g, false, mFirstIconIndex);

            // Each of the eight sprites is drawn and then moved by its velocity for the next
            // frame.
            for (i = 0; i < 8; i++) {
                mSprites[i].paint(g);
                mSprites[i].advance();
            }

            mIconFrame++;
            // After six frames the sprites have moved one row, and the scroll ends.
            if (mIconFrame == NUM_ICON_STEPS) {

                resetAnimationFrames();
                mAnimationTimer.stop();

                getBounds(bounds);
                return false;
            } else {
                return true;
            }
        } else if (mRingFrame > -1) {

            Rect r = mTempRect2;

            bounds.right = SPLASH_VIEW_WIDTH;
            if (mDrawSplashScreens && !reorderIsActive()) {
                drawSplashScreen(g, getBackgrounds());
            } else {
                Bitmap[] backgrounds = getBackgrounds();
                drawBackgroundLayer(g, backgrounds[0]);
                drawBackgroundOverlays(g, backgrounds, true);
            }

            // draw the lit ring sprite
            r.left = 0;
            r.top = 0;
            r.right = 44;
            r.bottom = 44;

            // The 44 by 44 lit ring is centred on this frame's precomputed centre.
            r.translate(mRingPositions[mRingFrame].h - 22,
                mRingPositions[mRingFrame].v - 22);
            drawRingItem(mSelectedItem, g, r, 0, true, true);
            // Passing true skips the big ring at its slot, since the sliding ring drawn above
            // takes its place.
            drawAppRings(g, true, mFirstIconIndex);
            // During the slide, the icons are placed in the layout of the destination position.
            drawAppIcons(g, mFirstIconIndex, mNewPos);

            mRingFrame++;
            if (mRingFrame == NUM_RING_STEPS) {
                resetAnimationFrames();
                mAnimationTimer.stop();

                getBounds(bounds);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Item.paint is told whether this item is the one being reordered.
     */
    protected
        void
    drawRingItem(Item ltag, Pen pen, Rect offset, int numAway, boolean big, boolean lit) {

        boolean is_reorder_item = mReorderItem != null &&
            mReorderItem == ltag;
        ltag.paint(pen, mStyle, offset, numAway, big, lit, is_reorder_item);
    }

    // --
    // User interaction instructions and functions
    // --

    protected
        ReorderInstructions
    getReorderInstructions() {
        throw new UIException("Implement me.");
    }

    /**
     * When asked to hide existing instructions, it hides them; every other call creates them from
     * getReorderInstructions if needed, adds them as a child framed to the splash bounds, and
     * shows them.
     */
    private final
        void
    setReorderInstructionsVisible(boolean is_visible) {

        if (is_visible == false &&
            mReorderInstructions != null) {

            mReorderInstructions.hide();
        } else {

            // Create reorder instructions if they don't exist already
            if (mReorderInstructions == null) {

                mReorderInstructions = getReorderInstructions();
                addChild(mReorderInstructions);

                // Insert the instructions into the splash view position
                mReorderInstructions.setFrame(getSplashBounds());
            }
            mReorderInstructions.show();
        }
    }

    /**
     * Begins a reorder of the selected item: the begin event goes out first, then mReorderItem
     * marks the reorder as active, and the item's model-relative position is remembered for
     * reorderEnd.
     */
    public
        void
    reorderStart() {

        sendReorderBeginEvent(mSelectedItem);
        mReorderItem = mSelectedItem;
        mReorderItemOriginalPosition = indexOf(mSelectedItem);

        setReorderInstructionsVisible(true);
        invalidate();
    }

    /**
     * Commits a reorder: the item's original and current model-relative positions are applied to
     * the folder or model, and the shown list is rebuilt from it, e.g. an item moved from position
     * 1 to 3 leads to moveItem(1, 3).
     */
    private final
        void
    reorderEnd() {
        if (!reorderIsActive())
            return;

        Item reorder_item = mReorderItem;
        int old_pos = mReorderItemOriginalPosition;
        // During a reorder, activeMoveItem keeps the selection on the moved item, so this is the
        // item's new position.
        int new_pos = indexOf(mSelectedItem);
        // Clearing mReorderItem ends reorder mode before the listeners hear about it.
        mReorderItem = null;
        mReorderItemOriginalPosition = -1;

        setReorderInstructionsVisible(false);

        if (folderIsActive()) {
            mActiveFolder.moveItem(old_pos, new_pos);
        } else {
            mModel.moveItem(old_pos, new_pos);
        }
        // The earlier swaps in mActiveItems are replaced by the list rebuilt from the updated
        // model or folder.
        updateActiveItems();
        recalcLayout(false);

        // notify listeners that reordering is done.
        sendReorderEndEvent(mSelectedItem);
    }

    /**
     * Cancels a reorder and returns true if one was active. The model was not changed during the
     * reorder, so rebuilding the list from it discards the preview swaps; the reordered item stays
     * selected, and no reorder end event is sent.
     */
    public
        boolean
    reorderCancel() {
        boolean result = false;

        if (reorderIsActive()) {

            setReorderInstructionsVisible(false);

            mSelectedItem = mReorderItem;
            mReorderItem = null;
            // -- restore reorder item to proper place
            updateActiveItems();
            recalcLayout(false);

            result = true;
        }
        return result;
    }

    /**
     * The frame counters are cleared before showing, so no leftover animation frame is drawn.
     */
    public void show() {
        resetAnimationFrames();
        super.show();
    }

    /**
     * Draws the seven rings from entry first_icon: the hilited slot gets a 44 by 44 ring centred
     * on its layout point and the others 24 by 24 rings, each told its distance from the
     * selection.
     */
    private final
        void
    drawAppRings(Pen g, boolean ring_animating, int first_icon) {

        // A ring index of -1, from an empty model, falls back to the middle layout.
        int ring_index = mRingIndex == -1 ? 3 : mRingIndex;
        Rect r = mTempRect3;

        getDefaultItem();

        int selectedTagPosition = activeIndexOf(mSelectedItem);

        for (int i = 0; i < 7; ++i) {

            int dist = first_icon + i;
            Item item = activeGetItem(first_icon + i);

            r.left = 0;
            r.top = 0;
            r.right = 24;
            r.bottom = 24;

            Point p = mIconPositions[ring_index][i];

            /* Determine distance from hilited item */
            int numAway = Math.abs(selectedTagPosition - dist) - 1;
            // numAway is the gap to the selection minus one, floored at 0, e.g. a selection at
            // entry 5 and a ring at entry 2 give 2; the selected ring and its neighbours give 0.
            if (numAway < 0) {
                numAway = 0;
            }

            boolean big = false;

            if (i == ring_index) {
                // Big ring
                if (ring_animating) {
                    // While the ring slides, drawMainAnimation draws the big ring itself.
                    continue;
                }

                r.right = 44;
                r.bottom = 44;
                big = true;
                g.setColor(mStyle.getColor(Style.CHOOSER_SELECTED_RING_COLOR));
                r.translate(p.h - 22, p.v - 22);
            } else {
                r.translate(p.h - 12, p.v - 12);
            }
            // The hilited ring is passed as lit with the big flag false; its size comes from the
            // 44-pixel rectangle.
            drawRingItem(item, g, r, numAway, false, big);
        }
    }

    /**
     * Draws the icons of the seven shown entries, centred on their layout points, with the large
     * icon for the selection. Nothing is drawn when either index is -1, and entries without an
     * icon are skipped.
     */
    private final
        void
    drawAppIcons(Pen g, int first_icon, int ring_index) {
        if (first_icon == -1 || ring_index == -1)
            return;

        for (int i = 0; i < 7; i++) {
            Item item = activeGetItem(first_icon + i);

            Bitmap icon;
            if (item == mSelectedItem)
                icon = item.getLargeIcon();
            else
                icon = item.getSmallIcon();

            if (icon != null) {
                Point pos[] = mIconPositions[ring_index];

                int centeredX = pos[i].h;
                int centeredY = pos[i].v;
                // E.g. an icon 32 wide at point (68, 68) is drawn from x 52.
                centeredX -= icon.getWidth() / 2;
                centeredY -= icon.getHeight() / 2;
                g.drawBitmap(centeredX, centeredY, icon);
            }
        }
    }

    /**
     * Moves the reordered item in the shown list only, by swapping it with the entry at the new
     * position; the entries in between stay where they are until reorderEnd rebuilds the list.
     * Equal positions play the scroll-limit sound.
     */
    private final
        void
    activeMoveItem(int currentPosition, int newPosition) {
        if (currentPosition == newPosition) {
            Meta.play(Meta.SCROLL_LIMIT);
        } else {
            // swap the two items
            mActiveItems.swap(currentPosition, newPosition);
            updateEdgeItems();
            // The selection follows the moved item, so later moves and reorderEnd find it.
            mSelectedItem = activeGetItem(newPosition);
            recalcLayout(false);
        }
    }

    /**
     * Advance the hilite forward by the given number of items, stopping at
     * the last non-empty item. While reordering, moves the reordered item
     * instead.
     */
    private final
        void
    advanceHilite(int nItems) {
        // Nothing moves while the model is empty.
        if (mModel.isEmpty())
            return;

        int maxIndex = getMaxSelectableIndex();

        Item old_selected_tag = mSelectedItem;

        int selectedTagPosition = activeIndexOf(mSelectedItem);

        // At or past the last non-empty entry, the scroll-limit sound plays and nothing moves.
        if (selectedTagPosition >= maxIndex) {
            Meta.play(Meta.SCROLL_LIMIT);
            return;
        }

        if (reorderIsActive()) {

            int currentPosition = activeIndexOf(mReorderItem);
            // The reordered item moves by nItems, clamped at the last non-empty entry, e.g.
            // position 4 with 3 steps and a maximum of 5 gives 5.
            int newPosition = Math.min(currentPosition + nItems, maxIndex);

            activeMoveItem(currentPosition, newPosition);
        } else {
            if (selectedTagPosition < activeGetNumItems() - 1) {
                // Clamped at the last selectable entry, e.g. selection 2 with seven steps and last
                // non-empty entry 8 gives 8.
                int newPosition = Math.min(selectedTagPosition + nItems,
                                           maxIndex);

                mSelectedItem = activeGetItem(newPosition);

                recalcLayout(true);
            }
            // In an active folder the change is stored on the folder, then reported; no event is
            // sent when the selection stayed put.
            if (old_selected_tag != mSelectedItem) {
                onSelectionChanged(mSelectedItem);
            }
        }
    }


    /**
     * Mirror of advanceHilite towards the first non-empty entry, e.g. selection 5 with seven steps
     * and first non-empty entry 2 gives 2; during a reorder it moves the reordered item instead.
     */
    private final
        void
    reverseHilite(int nItems) {
        if (mModel.isEmpty())
            return;

        int minIndex = getMinSelectableIndex();

        Item old_selected_tag = mSelectedItem;

        int selectedTagPosition = activeIndexOf(mSelectedItem);

        if (selectedTagPosition <= minIndex) {
            Meta.play(Meta.SCROLL_LIMIT);
            return;
        }

        if (reorderIsActive()) {

            int currentPosition = activeIndexOf(mReorderItem);
            int newPosition = Math.max(currentPosition - nItems, minIndex);

            activeMoveItem(currentPosition, newPosition);
        } else {
            if (selectedTagPosition > 0) {

                int newPosition = Math.max(selectedTagPosition - nItems,
                                           minIndex);

                mSelectedItem = activeGetItem(newPosition);

                recalcLayout(true);
            }
            if (old_selected_tag != mSelectedItem) {

                onSelectionChanged(mSelectedItem);
            }
        }
    }

    public
        void
    setSelectedItem(Item item, boolean animate) {
        FolderItem previous_folder = mActiveFolder;

        cancelAnimation();

        // A top-level item is selected at the top level. An item found in a folder opens that
        // folder, unless the folder auto-promotes, in which case the folder itself is selected at
        // the top level. An item found nowhere is only logged.
        int top_level_index = mModel.indexOf(item);

        if (top_level_index == -1) {

            FolderItem folder = mModel.findItemFolder(item);
            if (folder == null) {
                System.out.println(
                    "RingView.setSelectedItem() Item not found: " +
                    item.getPreviewTitle());
                return;
            }
            previous_folder = mActiveFolder;

            if (folder.shouldAutoPromote()) {

                mActiveFolder = null;
                updateActiveItems();
                internalSelectItem(folder);
            } else {

                mActiveFolder = folder;
                updateActiveItems();
                internalSelectItem(item);
            }
        } else {

            mActiveFolder = null;
            updateActiveItems();
            internalSelectItem(item);
        }

        // The folder-changed event is sent only if the shown level actually changed.
        if (previous_folder != mActiveFolder) {
            sendActiveFolderChangedEvent();
        }
    }

    public
        void
    setSelectedItem(Item item) {
        setSelectedItem(item, false);
    }

    /**
     * Position relative to the first non-empty entry, matching the model or folder index, e.g.
     * with two padding entries before three items, the entry at index 3 gives 1.
     */
    public
        int
    indexOf(Item item) {
        return activeIndexOf(item) - getMinSelectableIndex();
    }

    /**
     * Unlike the result of indexOf, itemIndex counts the padding entries of the shown list.
     */
    public
        void
    setSelectedItem(int itemIndex) {
        setSelectedItem(activeGetItem(itemIndex));
    }

    private final
        void
    advanceHiliteToEnd() {
        int selectedTagPosition = activeIndexOf(mSelectedItem);
        // Asks for the distance to the last entry of the list; advanceHilite clamps it to the last
        // non-empty one.
        int delta = (activeGetNumItems() - 1) - selectedTagPosition;
        advanceHilite(delta);
    }


    /**
     * 0 when every entry is empty.
     */
    private final
        int
    getMinSelectableIndex() {
        return mFirstNonEmptyItem == null ? 0 : activeIndexOf(mFirstNonEmptyItem);
    }

    /**
     * The last entry when every entry is empty.
     */
    private final
        int
    getMaxSelectableIndex() {
        return mLastNonEmptyItem == null ?
            mActiveItems.size() - 1 :
            activeIndexOf(mLastNonEmptyItem);
    }


    private final
        void
    reverseHiliteToStart() {
        // Moving back by the current index reaches entry 0, which reverseHilite clamps to the
        // first non-empty entry.
        int currentIndex = activeIndexOf(mSelectedItem);
        reverseHilite(currentIndex);
    }

    public
        boolean
    reorderIsActive() {
        return mReorderItem != null;
    }


    public
        boolean
    folderIsActive() {
        return mActiveFolder != null;
    }

    public
        boolean
    defaultItemIsSelected() {
        return mSelectedItem == getDefaultItem();
    }

    /**
     * Select default item on the current ring.
     * <p>
     * If default item isn't set, select first item instead.
     * </p>
     */
    public
        void
    selectDefaultItem(boolean animate) {
        // Always returns to the top level and selects the default item, or the first item, then
        // rebuilds and relayouts. Unlike internalSelectItem, it sends the selection-changed event
        // even when the selection did not change.
        FolderItem previous_folder = mActiveFolder;

        mActiveFolder = null;
        mSelectedItem = mDefaultItem;
        if (mSelectedItem == null) {
            mSelectedItem = getFirstItem();
        }
        updateActiveItems();
        recalcLayout(animate);
        sendSelectionChangedEvent(mSelectedItem);

        if (previous_folder != mActiveFolder) {
            sendActiveFolderChangedEvent();
        }
    }

    public
        void
    selectDefaultItem() {
        selectDefaultItem(true);
    }


    private final
        Item
    getDefaultItem() {
        return mDefaultItem;
    }

    private final
        void
    internalSelectItem(Item item) {

        // Selects an item of the shown list without animation and reports a change; items not in
        // the list are ignored.
        int result = activeIndexOf(item);

        if (result == -1) {
            return;
        }

        boolean changed = mSelectedItem != item;

        mSelectedItem = item;

        recalcLayout(false);

        if (changed) {
            sendSelectionChangedEvent(mSelectedItem);
        }
    }

    /**
     * Recalculate the animation table indices from the current
     * mSelectedItem state.
     */
    private final
        void
    recalcLayout(boolean animate) {

        // Maps the selection's list index to the first shown entry and the hilited ring position:
        // near the top the ring moves and the list stays, near the bottom the last seven entries
        // stay, and in between the selection sits at ring 3 while the list scrolls. This relies on
        // the list having at least seven entries, which updateActiveItems provides. An empty model
        // sets both indexes to -1.
        if (mModel.isEmpty()) {
            mFirstIconIndex = -1;
            mRingIndex = -1;
            return;
        }

        // Save the previous positions
        int old_first_index = mFirstIconIndex;
        int old_ring_index = mRingIndex;

        int num_items = activeGetNumItems();
        int selected_tag_index = activeIndexOf(mSelectedItem);

        // E.g. a selection at index 2 gives first entry 0 and ring 2.
        if (selected_tag_index <= 3) {         // spin normal way
            mFirstIconIndex = 0;
            mRingIndex = selected_tag_index;
        } else if (selected_tag_index >=
                   num_items - 3) { // spin relative to bottom
            // E.g. ten entries with the selection at 8 give first entry 3 and ring 6 - (9 - 8) =
            // 5.
            mFirstIconIndex = num_items - 7;
            mRingIndex = 6 - ((num_items - 1) - selected_tag_index);
        } else {                                    // normal, relative to middle
            // E.g. ten entries with the selection at 5 give first entry 2 and ring 3.
            mFirstIconIndex = selected_tag_index - 3;
            mRingIndex = 3;
        }

        if (sWithAnimation) {

            if (animate) {
                // Only one kind of animation runs per change: a scroll when the first entry moved,
                // otherwise a ring slide when the ring moved.
                if (old_first_index != mFirstIconIndex) {
                    animateIcons(old_first_index, mFirstIconIndex);
                } else if (old_ring_index != mRingIndex) {
                    animateRing(old_ring_index, mRingIndex);
                }
            }
        }

        invalidate();
    }

    /**
     * Stops the main animation, redraws if a frame was in progress, and resets the counters; a
     * zoom is not affected. Does nothing when animations are disabled.
     */
    public
        void
    cancelAnimation() {
        if (sWithAnimation) {
            mAnimationTimer.stop();
            if (mIconFrame >= 0 || mRingFrame >= 0)
                invalidate();

            resetAnimationFrames();
        }
    }

    private final
        void
    resetAnimationFrames() {
        mIconFrame = -1;
        mRingFrame = -1;
    }

    /**
     * This is just a simple linear interpolation from old positions to new
     * positions.
     */
    private final
        void
    animateIcons(int old_first_index, int new_first_index) {
        // Sets up eight sprites over the entries starting at the smaller of the two first indexes,
        // places them on the rows of ring layout 3 with one sprite off-screen, and starts the main
        // timer. Each call moves exactly one row, whatever the distance between the indexes;
        // single-step scrolls happen only while the ring is at position 3, matching the layout
        // used here.
        int first_sprite_index;
        boolean down;
        int i, max;

        // An old index below the new one moves the list up on screen: sprites start on rows 0-6
        // and the extra sprite comes in from below. Otherwise the extra sprite enters from above,
        // and the others start on rows 0-6 and move down.
        if (old_first_index < new_first_index) {
            first_sprite_index = old_first_index;
            down = false;
        } else {
            first_sprite_index = new_first_index;
            down = true;
        }

        // Eight entries are needed, from first_sprite_index to first_sprite_index + 7.
        max = first_sprite_index + 8;
        for (i = first_sprite_index; i < max; i++) {
            Item item = activeGetItem(i);
            mSprites[i - first_sprite_index].setBitmap(item.getSmallIcon());
        }

        for (i = 0; i < 8; i++) {
            if (down) {
                mSprites[i].setVelocity(mAnimDeltas[i].h,
                                        mAnimDeltas[i].v);

            } else {
                mSprites[i].setVelocity(-mAnimDeltas[i].h,
                                        -mAnimDeltas[i].v);
            }
        }

        // -- row 3 is the standard row position
        if (down) {
            mSprites[0].setPosition(mTopOffscreen);
            for (i = 1; i < 8; i++) {
                mSprites[i].setPosition(mIconPositions[3][i - 1]);
            }
        } else {
            for (i = 0; i < 7; i++) {
                mSprites[i].setPosition(mIconPositions[3][i]);
            }
            mSprites[7].setPosition(mBottomOffscreen);
        }

        // From here on, drawMainAnimation draws the sprites for six frames.
        mIconFrame = 0;
        mAnimationTimer.start();
    }

    /**
     * Precomputes where the lit ring is drawn in each frame of a slide from old_position to
     * new_position, then starts the main timer. The centres are interpolated along the diagonal
     * mIconPositions[p][p], the hilited point of each layout.
     */
    private final
        void
    animateRing(int old_position, int new_position) {

        if (new_position == -1) {
            return;
        }

        mNewPos = new_position;

        int small_index, large_index;

        if (new_position > old_position) {
            small_index = old_position;
            large_index = new_position;
        } else {
            small_index = new_position;
            large_index = old_position;
        }

        int alpha_steps = 1;

        // With alpha_steps at 1, the loop runs i = 1 to 3, one centre per ring frame, on a scale
        // of 5 parts.
        for (int i = alpha_steps;
             i < NUM_RING_STEPS + 2 * alpha_steps - alpha_steps;
             ++i) {

            // Example, from 1 to 3: i = 1 gives position 1 with remainder 2, so the centre is 2/5
            // of the way from point 1 to point 2; i = 2 gives position 1 with remainder 4; i = 3
            // gives position 2 with remainder 1, 1/5 of the way towards point 3.
            int position =
                (int)((float)(large_index - small_index) *
                      (float)i / (float)(NUM_RING_STEPS + 2 * alpha_steps)) +
                small_index;

            int alpha =
                (int)((float)(large_index - small_index) *
                      (float)i) % (NUM_RING_STEPS + 2 * alpha_steps);

            mRingPositions[i - alpha_steps].h = mIconPositions[position][position].h;
            mRingPositions[i - alpha_steps].v = mIconPositions[position][position].v;

            // position stays below large_index, so position + 1 never passes 6.
            if (alpha != 0) {
                mRingPositions[i - alpha_steps].h +=
                    (mIconPositions[position + 1][position + 1].h -
                     mIconPositions[position][position].h) *
                    alpha / (NUM_RING_STEPS + 2 * alpha_steps);
                mRingPositions[i - alpha_steps].v +=
                    (mIconPositions[position + 1][position + 1].v -
                     mIconPositions[position][position].v) *
                    alpha / (NUM_RING_STEPS + 2 * alpha_steps);
            }
        }

        // When moving up, the first and last centres are swapped so the ring travels the other
        // way; the middle centre stays as it is.
        if (old_position > new_position) {
            for (int i = 0; i < alpha_steps; ++i) {
                int h = mRingPositions[i].h;
                int v = mRingPositions[i].v;

                mRingPositions[i].h = mRingPositions[NUM_RING_STEPS-i-1].h;
                mRingPositions[i].v = mRingPositions[NUM_RING_STEPS-i-1].v;
                mRingPositions[NUM_RING_STEPS-i-1].h = h;
                mRingPositions[NUM_RING_STEPS-i-1].v = v;
            }
        }

        mRingFrame = 0;
        mAnimationTimer.start();
    }

    /**
     * Builds the fixed layouts: for each ring position 0-6, the centre of each of the seven rows,
     * where row r of layout r holds the big ring's centre. It then derives the off-screen points,
     * the per-frame sprite deltas and the storage for the ring slide.
     */
    private final
        void
    buildAnimTables() {

        // [ring position][icon row]
        mIconPositions = new Point[7][7];

        mIconPositions[0][0] = new Point(23,  22);
        mIconPositions[0][1] = new Point(57,  32);
        mIconPositions[0][2] = new Point(72,  53);
        mIconPositions[0][3] = new Point(73,  80);
        mIconPositions[0][4] = new Point(59,  102);
        mIconPositions[0][5] = new Point(38,  116);
        mIconPositions[0][6] = new Point(13,  121);

        mIconPositions[1][0] = new Point(13,  15);
        mIconPositions[1][1] = new Point(45,  30);
        mIconPositions[1][2] = new Point(72,  53);
        mIconPositions[1][3] = new Point(73,  80);
        mIconPositions[1][4] = new Point(59,  102);
        mIconPositions[1][5] = new Point(38,  116);
        mIconPositions[1][6] = new Point(13,  121);

        mIconPositions[2][0] = new Point(13,  15);
        mIconPositions[2][1] = new Point(38,  20);
        mIconPositions[2][2] = new Point(63,  46);
        mIconPositions[2][3] = new Point(73,  80);
        mIconPositions[2][4] = new Point(59,  102);
        mIconPositions[2][5] = new Point(38,  116);
        mIconPositions[2][6] = new Point(13,  121);

        mIconPositions[3][0] = new Point(13,  15);
        mIconPositions[3][1] = new Point(38,  20);
        mIconPositions[3][2] = new Point(59,  34);
        mIconPositions[3][3] = new Point(68,  68);
        mIconPositions[3][4] = new Point(59,  102);
        mIconPositions[3][5] = new Point(38,  116);
        mIconPositions[3][6] = new Point(13,  121);

        mIconPositions[4][0] = new Point(13,  15);
        mIconPositions[4][1] = new Point(38,  20);
        mIconPositions[4][2] = new Point(59,  34);
        mIconPositions[4][3] = new Point(73,  56);
        mIconPositions[4][4] = new Point(63,  90);
        mIconPositions[4][5] = new Point(38,  116);
        mIconPositions[4][6] = new Point(13,  121);

        mIconPositions[5][0] = new Point(13,  15);
        mIconPositions[5][1] = new Point(38,  20);
        mIconPositions[5][2] = new Point(59,  34);
        mIconPositions[5][3] = new Point(73,  56);
        mIconPositions[5][4] = new Point(72,  83);
        mIconPositions[5][5] = new Point(45,  106);
        mIconPositions[5][6] = new Point(13,  121);


        mIconPositions[6][0] = new Point(13,  15);
        mIconPositions[6][1] = new Point(38,  20);
        mIconPositions[6][2] = new Point(59,  34);
        mIconPositions[6][3] = new Point(73,  56);
        mIconPositions[6][4] = new Point(72,  83);
        mIconPositions[6][5] = new Point(58,  104);
        mIconPositions[6][6] = new Point(23,  113);

        // spread the icons out vertically on screens taller than 160 pixels
        int overflow_h = (Screen.getHeight() - 160) / 6;
        // On screens taller than 160, row j moves down by j times the overflow, e.g. a height of
        // 220 gives (220 - 160) / 6 = 10, so row 6 moves down 60.
        if (overflow_h > 0) {

            for (int i = 0; i <= 6; i++) {
                for (int j = 0; j <= 6; j++) {
                    mIconPositions[i][j].translate(0, j * overflow_h);
                }
            }
        }

        /* Set up off-screen positions for top and bottom animated sprites */
        mTopOffscreen = new Point(mIconPositions[3][0]);
        // The off-screen points are 20 to the left of the top and bottom rows of layout 3.
        mTopOffscreen.h -= 20;
        mBottomOffscreen = new Point(mIconPositions[3][6]);
        mBottomOffscreen.h -= 20;

        mAnimDeltas = new Point[8];

        // Delta i is the move from row i-1 to row i of layout 3, shifted into 16:16 fixed point
        // and split over six frames, e.g. rows 0 and 1 differ by 25 across, giving (25 << 16) / 6
        // = 273066 per frame.
        for (int i = 1; i < 7; i++) {
            mAnimDeltas[i] = new Point();
            mAnimDeltas[i].h = mIconPositions[3][i - 1].h;
            mAnimDeltas[i].h = mIconPositions[3][i].h - mAnimDeltas[i].h;
            mAnimDeltas[i].h <<= 16;                // 16:16 fixed point
            mAnimDeltas[i].h /= NUM_ICON_STEPS;
            mAnimDeltas[i].v = mIconPositions[3][i - 1].v;
            mAnimDeltas[i].v = mIconPositions[3][i].v - mAnimDeltas[i].v;
            mAnimDeltas[i].v <<= 16;                // 16:16 fixed point
            mAnimDeltas[i].v /= NUM_ICON_STEPS;
        }

        // Delta 0 brings a sprite from the top off-screen point to row 0, 20 across.
        mAnimDeltas[0] = new Point();
        mAnimDeltas[0].h = mTopOffscreen.h;
        mAnimDeltas[0].h = mIconPositions[3][0].h - mAnimDeltas[0].h;
        mAnimDeltas[0].h <<= 16;
        mAnimDeltas[0].h /= NUM_ICON_STEPS;
        mAnimDeltas[0].v = mTopOffscreen.v;
        mAnimDeltas[0].v = mIconPositions[3][0].v - mAnimDeltas[0].v;
        mAnimDeltas[0].v <<= 16;
        mAnimDeltas[0].v /= NUM_ICON_STEPS;

        // Delta 7 takes a sprite from row 6 to the bottom off-screen point, 20 back to the left.
        mAnimDeltas[7] = new Point();
        mAnimDeltas[7].h = mIconPositions[3][6].h;
        mAnimDeltas[7].h = mBottomOffscreen.h - mAnimDeltas[7].h;
        mAnimDeltas[7].h <<= 16;
        mAnimDeltas[7].h /= NUM_ICON_STEPS;
        mAnimDeltas[7].v = mIconPositions[3][6].v;
        mAnimDeltas[7].v = mBottomOffscreen.v - mAnimDeltas[7].v;
        mAnimDeltas[7].v <<= 16;
        mAnimDeltas[7].v /= NUM_ICON_STEPS;

        /* animation positions for the ring during spin-up */
        mRingPositions = new Point[NUM_RING_STEPS];

        // The points are only allocated here; animateRing fills them in.
        for (int i = 0; i < NUM_RING_STEPS; ++i) {
            mRingPositions[i] = new Point();
        }
    }

    /**
     * In a folder, the selection is stored on the folder so that enterFolder can restore it later.
     */
    private
        void
    onSelectionChanged(Item item) {
        if (folderIsActive()) {
            mActiveFolder.setSelectedItem(item);
        }

        sendSelectionChangedEvent(item);
    }

    /**
     * Sends a copy of the template, with the item as argument, to the window; nothing happens
     * without a template.
     */
    private
        void
    sendActivateEvent(Item item) {
        if (mActivateEvent != null) {
            Event e = new Event(mActivateEvent);
            e.argument = item;
            sendEventToWindow(e);
        }
    }

    private
        void
    sendSelectionChangedEvent(Item item) {
        if (mSelectionChangedEvent != null) {
            Event e = new Event(mSelectionChangedEvent);
            e.argument = item;
            sendEventToWindow(e);
        }
    }

    private
        void
    sendZoomBeginEvent(Item item) {
        if (mZoomBeginEvent != null) {
            Event e = new Event(mZoomBeginEvent);
            sendEventToWindow(e);
        }
    }

    private
        void
    sendZoomEndEvent() {
        if (mZoomEndEvent != null) {
            Event e = new Event(mZoomEndEvent);
            sendEventToWindow(e);
        }
    }

    private
        void
    sendReorderBeginEvent(Item item) {
        if (mReorderBeginEvent != null) {
            Event e = new Event(mReorderBeginEvent);
            e.argument = item;
            sendEventToWindow(e);
        }
     }

    private
        void
    sendReorderEndEvent(Item item) {
        if (mReorderEndEvent != null) {
            Event e = new Event(mReorderEndEvent);
            e.argument = item;
            sendEventToWindow(e);
        }
    }

    /**
     * No argument is attached to this event.
     */
    private
        void
    sendActiveFolderChangedEvent() {
        if (mActiveFolderChangedEvent != null) {
            Event e = new Event(mActiveFolderChangedEvent);
            sendEventToWindow(e);
        }
    }

    /**
     * Set the event to send when an item is activated. The event argument
     * will be the item object.
     */
    public
        void
    setActivateEvent(Event event_template) {
        mActivateEvent = event_template;
    }

    /**
     * Set the event to send when the selection changes. The view's window
     * will receive this event whenever another item gets selected. The
     * event argument will be the newly selected item object.
     */
    public
        void
    setSelectionChangedEvent(Event event_template) {
        mSelectionChangedEvent = event_template;
    }

    /**
     * Set the event to send when a zoom in or zoom out begins.
     */
    public
        void
    setZoomBeginEvent(Event event_template) {
        mZoomBeginEvent = event_template;
    }

    /**
     * Set the event to send when a zoom in or zoom out ends.
     */
    public
        void
    setZoomEndEvent(Event event_template) {
        mZoomEndEvent = event_template;
    }

    /**
     * Set the event to send when a reorder has begun.
     */
    public
        void
    setReorderBeginEvent(Event event_template) {
        mReorderBeginEvent = event_template;
    }

    /**
     * Set the event to send when a reorder has completed.
     */
    public
        void
    setReorderEndEvent(Event event_template) {
        mReorderEndEvent = event_template;
    }

    /**
     * Set the event to send when the active folder changes -- either because
     * the user entered or exited a folder. View's window will get this
     * event; there is no event argument.
     */
    public
        void
    setActiveFolderChangedEvent(Event event_template) {
        mActiveFolderChangedEvent = event_template;
    }

    /**
     * Only stored; the next paint picks it up.
     */
    public
        void
    setFolderDecoration(Bitmap decoration) {
        mFolderDecoration = decoration;
    }

    public
        void
    setBackArrow(Bitmap decoration) {
        mBackArrow = decoration;
    }

    /**
     * Called when the model changes. We just deal with root-level viewing of
     * mSelectedItem if any. If there is no mSelectedItem, or it is no longer
     * shown, then we select the last item.
     */
    protected
        void
    onModelChanged() {
        // Rebuilds after a model change: the view returns to the top level, the default becomes
        // the first non-empty item, the selection is kept if it is still shown or else moves to
        // the last non-empty item, and the theme is applied to the items again.
        cancelAnimation();

        // The folder is cleared before the null check, so even without a model the view leaves any
        // folder.
        mActiveFolder = null;
        if (mModel == null) {
            return;
        }
        updateActiveItems();

        mDefaultItem = getFirstItem();

        if (mSelectedItem == null) {
            mSelectedItem = getLastItem();
        } else {
            if (activeIndexOf(mSelectedItem) == -1) {
                mSelectedItem = getLastItem();
            }
        }

        // Items added to the model get the current theme before they are drawn.
        updateModelTheme();
        recalcLayout(false);

        invalidate();
    }

    /**
     * These three helpers work on the shown list, so their indexes include the padding.
     */
    private final
        int
    activeGetNumItems() {
        return mActiveItems.size();
    }

    private final
        Item
    activeGetItem(int index) {
        return mActiveItems.getItem(index);
    }

    private final
        int
    activeIndexOf(Item item) {
        return mActiveItems.indexOf(item);
    }


    public
        void
    setEmulateFolder(boolean emulate_folder) {

        // Only drawing and input behaviour change (back arrow, folder background, left-arrow zoom
        // out, End button); the shown items stay untouched.
        if (mEmulateFolder == emulate_folder) {
            return;
        }

        mEmulateFolder = emulate_folder;
        invalidate();
    }

    /**
     * Set the chooser's theme. The theme is used to draw the item
     * illustrations, like icons, previews, etc.
     * @param theme The theme object.
     */
    public
        void
    setTheme(Theme theme) {

        // mTheme is stored even when the theme has no background, in which case the method returns
        // before changing any bitmap.
        mTheme = theme;

        Bitmap bg = theme.getBitmap("ring-background");
        if (bg == null) {
            System.out.println("RingView: '" + theme.getName() + "' does not define a valid chooser-background.");
            return;
        }
        Bitmap folder_bg = theme.getBitmap("ring-folder-background");
        // Without a folder background, the main background is used for both.
        if (folder_bg == null)
            folder_bg = bg;
        setBackground(bg);
        setFolderBackground(folder_bg);
        setFolderDecoration(theme.getBitmap("ring-folder-decoration"));
        setBackArrow(theme.getBitmap("ring-back-arrow"));

        // A zoom bitmap is null when the theme returns none for its name.
        mZoomInBitmaps[0] = theme.getBitmap("ring-zoom-in-01");
        mZoomInBitmaps[1] = theme.getBitmap("ring-zoom-in-02");
        mZoomOutBitmaps[0] = theme.getBitmap("ring-zoom-out-01");
        mZoomOutBitmaps[1] = theme.getBitmap("ring-zoom-out-02");

        updateModelTheme();
        invalidate();
        // onThemeChanged drops the preview cache, whose entries include the old backgrounds.
        onThemeChanged();
    }

    private final
        void
    updateModelTheme() {
        // Only top-level items are given the theme here.
        if (!mModel.isEmpty()) {
            for (int i = 0; i < mModel.getNumItems(); i++) {
                mModel.getItem(i).setTheme(mTheme);
            }
        }
    }

    protected
        void
    onThemeChanged() {
        // Clears the whole preview cache; an override that skips this keeps previews drawn over
        // the old backgrounds.
        mCache = null;
    }

    /**
     * Return the theme that the chooser is using to draw the item
     * illustrations, like icons, previews, etc.
     * @return The theme object.
     */
    public
        Theme
    getTheme() {
        return mTheme;
    }

    /**
     * Return the currently active folder or null if not in a folder.
     */
    public
        FolderItem
    getActiveFolder() {
        return mActiveFolder;
    }

    /**
     * Set the theme for all ring chooser views.
     */
    public static
        void
    setThemeForAll(Theme theme) {
        // Applies the theme to every view created so far, in creation order.
        for (int i = 0; i < sRings.size(); i++) {
            RingView ring_view = (RingView)sRings.elementAt(i);
            ring_view.setTheme(theme);
        }
    }


    /**
     * If set to true, RingView will draw preview screens on the center of the
     * chooser when ever possible. The default is to draw SplashScreens.
     */
    public
        void
    setDrawSplashScreens(boolean b) {
        // No repaint is requested here; the change shows on the next paint.
        if (b != mDrawSplashScreens) {
            mDrawSplashScreens = b;
        }
    }


    public
        void
    removeItem(Item item) {
        // i is the model index of the item, because indexOf counts from the first non-empty entry.
        int i = indexOf(item);
        if (i == -1)
            throw new UIException("Bad item: " + item.getPreviewTitle());

        // The selection is then reset to whatever the shown list holds at the selected entry's old
        // index.
        int n = activeIndexOf(mSelectedItem);
        mModel.removeItem(i);

        // maintain minimal sanity
        setSelectedItem(activeGetItem(n));
    }

    private final
        void
    initFields() {
        // -1 marks idle animations, an idle zoom and no reorder position; resistance starts
        // expired so the arrows work at once, and splash previews are on by default.
        mActiveFolder = null;
        mModel = null;
        mEmulateFolder = false;
        mSelectedItem = null;
        mCurrentItem = null;

        // Animation data
        mIconFrame = -1;
        mRingFrame = -1;

        mReorderItemOriginalPosition = -1;

        mZoomInBitmaps = new Bitmap[2];
        mZoomOutBitmaps = new Bitmap[2];

        mResistanceTimerExpired = true;

        mZoomIndex = -1;

        mActiveItems = new ItemVector();

        mDrawSplashScreens = true;
        mSawBackDownEvent = false;
    }

    /**
     * Default constructor. Initializes internal state, timers and sprites,
     * and applies the active theme.
     */
    public RingView() {
        // Order matters: fields and the item list come first, then layout tables, timers and
        // sprites, because setModel cancels animations and lays out, and setTheme then themes the
        // model's items and fills the zoom bitmap arrays.
        initFields();

        // Every view joins the shared list used by setThemeForAll.
        sRings.addElement(this);
        setTransparent(true);

        // Left and right arrows act only on devices with this feature.
        mHasTrackball = HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_TRACKBALL);
        mTempRect1 = new Rect();
        mTempRect2 = new Rect();
        mTempRect3 = new Rect();

        buildAnimTables();
        mAnimationTimer = new Timer(TIMER_ANIMATION_DELAY, true, this,
            TIMER_MAIN, null);
        mZoomTimer = new Timer(TIMER_ZOOM_DELAY, true, this, TIMER_ZOOM, null);
        mResistanceTimer = new Timer(TIMER_RESISTANCE_DELAY, false, this,
            TIMER_RESISTANCE, null);

        int count = 8;
        mSprites = new BitmapSprite[count];
        for (int sIndex = 0; sIndex < count; sIndex++)
            mSprites[sIndex] = new BitmapSprite();

        setModel(new Model());
        setTheme(ThemeManager.getActiveTheme());

        // The style is shared and static, so each new view sets the same color again.
        sMy5Style.setColor(Style.MENU_TEXT_COLOR, 0xdc0067);
    }
}
