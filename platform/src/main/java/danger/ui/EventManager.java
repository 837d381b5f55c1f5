/*
 * Runs each system event through one static pipeline and decides who receives it. processEvent
 * wraps processEventByType, which hands some types straight to subsystems, filters key events
 * through KeyboardManager, a hinge-open window and maybeMorphEvent, applies latched jump and menu
 * modifiers, then dispatches by type to the active window, per-type listener lists or system
 * services, ending with a keyguard-timer reset and backlight wake. Static latches and drop-next
 * flags carry state from a button's press to its release, so presses and releases must arrive in
 * order through this path. Listener lists are walked by EventListeners, which reads its targets
 * from static fields set just before each walk.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.HotKeyManager;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SystemEventIds;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.lock.SystemLockManager;
import danger.storage.StorageManager;
import danger.system.BatteryMonitor;
import danger.system.Clock;
import danger.system.Hardware;
import danger.system.KeyboardManager;
import danger.system.NetworkStatus;
import danger.system.Settings;
import danger.system.SysApp;
import danger.util.DEBUG;
import danger.util.SimpleWeakList;

/**
 * Every member is static, so the latches, flags and listener array below are process-wide and
 * shared by every caller of processEvent.
 */
public final class EventManager
{
    /**
     * Main event processing entry point.
     */
    public static final boolean processEvent(Event event)
    {
        // Periodic pulses are left out of raw-event logging even when sDebugRawEvents is set;
        // every other type is printed before any processing.
        if (sDebugRawEvents && event.type != EventType.EVENT_PERIODIC_PULSE)
            event.debugPrint("EventManager.ProcessEvent():", null, false);

        // Process the event; we wrap this so exceptions thrown while
        // handling a single event don't propagate any further.
        try {
            // The result is true when the event was taken by some handler and false when it was
            // dropped or unknown; any exception thrown by a handler is logged and turned into
            // false.
            return processEventByType(event);
        } catch (Exception e) {
            DEBUG.p("EventManager.DispatchEvent(): caught "
                    + e + " while processing " + event.type);
            e.printStackTrace();
        }
        // Reached only after an exception, so a failing handler reports the event as not
        // processed.
        return false;
    }

    /**
     * Event processing routine that branches based on the event type.
     */
    private static final boolean processEventByType(Event event)
    {
        // These two flags are gathered by the type switch below and acted on once at the end;
        // paths that return early never reach that tail, so they reset nothing.
        boolean resetKeyGuardTimer = false;
        boolean autoBacklight = false;

        /*
         * Events that are handed off entirely to a subsystem.
         */
        switch (event.type) {
        // These subsystem cases return before keyboard translation and the latches, so none of
        // them touches the keyguard timer or backlight.
        case SystemEventIds.BATTERY_STATE_CHANGED:
            BatteryMonitor.handleBatteryEvent( event.what, event.data );
            return true;

        case SystemEventIds.STORAGE_USB_STATE_CHANGED:
        case SystemEventIds.STORAGE_DEVICE_LIST_CHANGED:
        case SystemEventIds.STORAGE_MOUNT_LIST_CHANGED:
            StorageManager.processEvent(event);
            return true;

        // The Bluetooth event is retargeted to the daemon and sent there; it still returns true
        // when no daemon is registered, so it is dropped without a trace.
        case SystemEventIds.BLUETOOTH_EVENT:
            Application bt = Registrar.getBluetoothDaemon();
            if (bt != null) {
                event.target = bt;
                bt.sendEvent(event);
            }
            return true;

        default:
            break;       // carry on!
        }

        // A raw key-down whose what is 87 resets the keyguard timer (when not already locked) and
        // wakes the backlight here, before KeyboardManager runs, so this happens even if later
        // stages drop the event. A NullPointerException from these calls is ignored and processing
        // continues.
        if (event.what == 87 &&
            event.type == EventType.EVENT_RAW_KEY_DOWN) {
            try {
                if (!SystemLockManager.inKeyGuardOrScreenSaver())
                    SystemLockManager.resetKeyGuardTimer();
                SysApp.autoActivateBacklight();
            } catch (NullPointerException e) {
            }
        }

        // Raw key-downs with what 109 or 110 set sCharDown before translation; while it is set, a
        // jump or menu release below is latched as a modifier instead of being delivered.
        if (event.type == EventType.EVENT_RAW_KEY_DOWN &&
            ( event.what == 109
              || event.what == 110)) {
            sCharDown = true;
        }

        // The translated result replaces event for all later steps; a null result means
        // KeyboardManager swallowed it, so nothing else happens and false is returned.
        event = KeyboardManager.processEvent(event);
        if ( event == null )
            return false;

        /*
         * Check if this is one of a group of events that is hinge keyboard
         * garbage.  We do this for a short time after opening the hinge.
         */
        switch ( event.type ) {
        // Key events inside the hinge window are dropped. The window is [sHingeOpenDelayTime -
        // 250, sHingeOpenDelayTime). Example: the hinge opens at timestamp 10000, so
        // sHingeOpenDelayTime is 10250; a key at 10100 is dropped, while keys at 9990 or 10250
        // pass.
        case EventType.EVENT_RAW_KEY_REPEAT:
        case EventType.EVENT_RAW_KEY_UP:
        case EventType.EVENT_RAW_KEY_DOWN:
        case EventType.EVENT_KEY_REPEAT:
        case EventType.EVENT_KEY_HELD:
        case EventType.EVENT_KEY_DOWN:
        case EventType.EVENT_KEY_UP:
            if ( event.timestamp < sHingeOpenDelayTime
                 && event.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY)
                return false;
            break;
        default:
            break;
        }

        /*
         * Morph events to handle system-wide application keys such as
         * menu, jump, and wheel/trackball clicks.
         */
        if ( ! maybeMorphEvent(event) )
            return false;

        // Set when a release arrives while a jump or menu latch from an earlier character press is
        // pending; the release then carries that button as a modifier bit and the latch is
        // cleared.
        boolean faking_jump = false;
        boolean faking_menu = false;

        switch ( event.type )
        {
        // A character release picks up a latched jump or menu button. It falls through the
        // widget-up branch (whose inner block only runs for EVENT_WIDGET_UP) into the held branch
        // that ORs in the modifier bits.
        case EventType.EVENT_KEY_UP:
            sCharDown = false;
            if ( sJumpKeyWasDown )
            {
                faking_jump = true;
            }
            if ( sMenuKeyWasDown )
            {
                faking_menu = true;
            }
            // Fall through...
        case EventType.EVENT_WIDGET_UP:
            if (event.type == EventType.EVENT_WIDGET_UP)
            {
                // Releases of cancel, the shoulders, end and send also take a pending jump or menu
                // latch as a modifier, like a character release does.
                boolean fake_modifiers = false;
                switch ( event.what )
                {
                case EventType.DEVICE_BUTTON_CANCEL:
                    // When hideMarqueeAlerts reports that it hid something, that is all a cancel
                    // release does: the event goes no further and keeps no modifiers.
                    if (TitleBar.hideMarqueeAlerts())
                        return false;
                    fake_modifiers = true;
                    break;

                case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
                case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
                case EventType.DEVICE_BUTTON_END:
                case EventType.DEVICE_BUTTON_SEND:
                    fake_modifiers = true;
                    break;

                // A jump release is dropped inside the hinge window, or when the D-pad was active
                // within DPAD_DELAY (1000) before it. Example: a release at 5000 checks
                // isDPADActiveSince(4000).
                case EventType.DEVICE_BUTTON_JUMP:
                    if ( event.timestamp < sHingeOpenDelayTime
                         && event.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY)
                        return false;
                    /*
                     * Give the hardware time to settle down after a
                     * dpad push.
                     */
                    if ( KeyboardManager.isDPADActiveSince( event.timestamp - DPAD_DELAY))
                        return false;

                    /* Only dispatch on the launcher. */
                    if (sCharDown)
                    {
                        // With a character key down, the jump release is latched so the next
                        // release gets EVENT_MODIFIER_JUMP_BUTTON; the release itself is consumed
                        // either way.
                        sJumpKeyWasDown = true;
                        if (Registrar.currentBundle() ==
                            Registrar.getLauncherBundle())
                        {
                            dispatchEvent(event);
                        }
                        return true;
                    }
                    break;

                case EventType.DEVICE_BUTTON_MENU:
                    if ( event.timestamp < sHingeOpenDelayTime
                         && event.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY)
                        return false;
                    if ( KeyboardManager.isDPADActiveSince( event.timestamp - DPAD_DELAY))
                        return false;

                    if (sCharDown)
                    {
                        // The menu release is latched the same way as jump but is never
                        // dispatched; the latch makes the next release carry the menu bit and be
                        // morphed by maybeMorphEvent.
                        sMenuKeyWasDown = true;
                        return true;
                    }
                    break;

                default:
                    break;
                }
                if ( fake_modifiers )
                {
                    if ( sJumpKeyWasDown )
                    {
                        faking_jump = true;
                    }
                    if ( sMenuKeyWasDown )
                    {
                        faking_menu = true;
                    }
                }
            }
            // Every key or widget release that was not consumed above clears the character-down
            // state before the modifier step.
            sCharDown = false;
            // Fall through...
        case EventType.EVENT_WIDGET_HELD:
            // Each latch is cleared as its bit is applied, so one latched press modifies exactly
            // one following release.
            if ( faking_jump )
            {
                event.modifiers |= EventType.EVENT_MODIFIER_JUMP_BUTTON;
                sJumpKeyWasDown = false;
            }
            if ( faking_menu )
            {
                event.modifiers |= EventType.EVENT_MODIFIER_MENU_BUTTON;
                sMenuKeyWasDown = false;
                // The menu bit changes what maybeMorphEvent does, so it runs again. Example: a
                // character release with menu latched becomes an EVENT_SHORTCUT here, and a false
                // result drops it.
                if ( ! maybeMorphEvent(event) )
                    return false;
            }
            break;
        // A widget press normally clears sCharDown, but cancel and the shoulder buttons set it, so
        // a jump or menu release made while one of them is held is latched as a modifier. Jump and
        // menu presses get the same hinge and D-pad filters as their releases.
        case EventType.EVENT_WIDGET_DOWN:
            sCharDown = false;

            switch ( event.what )
            {
            case EventType.DEVICE_BUTTON_CANCEL:
            case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
            case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
                sCharDown = true;
                break;
            case EventType.DEVICE_BUTTON_JUMP:
            case EventType.DEVICE_BUTTON_MENU:
                if ( event.timestamp < sHingeOpenDelayTime
                     && event.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY)
                    return false;
                if ( KeyboardManager.isDPADActiveSince( event.timestamp - DPAD_DELAY))
                    return false;
                break;
            default:
                break;
            }
            break;
        case EventType.EVENT_KEY_DOWN:
            sCharDown = true;
            break;
        default:
            break;
        }

        // This second switch sees the type after any morphing above. Cases that break go on to the
        // keyguard and backlight tail; the default returns false and skips it.
        switch (event.type) {
        case SystemEventIds.THEME_MANAGER_ACTIVE_THEME_CHANGED:
        case SystemEventIds.THEME_MANAGER_AVAILABLE_THEMES_CHANGED:
        case SystemEventIds.STORAGE_ACTIVITY_WRITE:
            // The two-argument form hands each registered listener its own copy through
            // dispatchEvent; true means the active window is included if it registered.
            dispatchEventToListeners(event, true);
            break;

        case EventType.EVENT_PHONE_CALL_LOG_CHANGED:
        case EventType.EVENT_PHONE_STANDBY_TEXT_CHANGED:
        case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
            // Listeners other than the active window get fresh events built from type and what
            // only, and the active window gets the original. A registered active window therefore
            // receives it once, not twice.
            dispatchEventToListeners(event.type, event.what, false);
            dispatchEvent(event);
            break;

        case EventType.EVENT_MEDIA_PLAYER_STATE_CHANGED:
        case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED:
        case EventType.EVENT_BLUETOOTH_STATE_CHANGED:
        case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:
        case EventType.EVENT_BATTERY_COVER_STATE_CHANGED:
        case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED:
        case EventType.EVENT_ACTIVE_SPEAKER_CHANGED:
            dispatchEventToListeners(event, true);
            break;

        case EventType.EVENT_LOW_MEMORY:
            // Low memory goes to every running bundle rather than to a listener list.
            dispatchLowMemoryEvent(event);
            break;

        case EventType.EVENT_LEAVING_KEY_GUARD:
        case EventType.EVENT_TIME_FORMAT_CHANGED:
        case EventType.EVENT_ENTERING_KEY_GUARD:
        case EventType.EVENT_PREFERENCES_CHANGED:
        case EventType.EVENT_PROFILE_CHANGED:
        case EventType.EVENT_TIME_CHANGED:
            // The type-only form builds a new event with no what or data and sends copies of it to
            // every listener, the active window included.
            dispatchEventToListeners(event.type);
            break;

        case EventType.EVENT_RADIO_STATE_CHANGE:
        {
            // The sys app bundle gets a copy; without that bundle the event is dropped.
            Bundle sysBundle = Registrar.getSysAppBundle();
            if (sysBundle != null)
                sysBundle.sysSendEvent(new Event(event));
            break;
        }

        case EventType.EVENT_PDP_CONTEXT_ACTIVATION_ERROR:
            Hardware.getPhoneInterface()
                .handlePDPContextActivationError(event.data);
            break;

        case EventType.EVENT_BACKLIGHT_CHANGED:
            dispatchEventToListeners(event.type, event.what, true);
            break;

        case EventType.EVENT_RADIO_RESET:
            try {
                // If NetworkStatus.instance() returns null, the call on it throws
                // NullPointerException, which is caught so the radio notice is just dropped. The
                // same holds for the IP-address and network-activity cases below.
                NetworkStatus net = NetworkStatus.instance();
                net.sendEvent(new Event(net, NetworkStatus.EVENT_RADIO_RESET));
            } catch (NullPointerException e) {
            }
            break;

        case EventType.EVENT_IP_ADDRESS:
            try {
                NetworkStatus net = NetworkStatus.instance();
                // The IP address travels in event.data and is passed on to NetworkStatus in the
                // new event.
                net.sendEvent(new Event(net, NetworkStatus.EVENT_UPDATE_IPADDR, 0, event.data));
            } catch (NullPointerException e) {
            }
            break;

        case EventType.EVENT_POWER_ON:
            // SysApp handles power-on before the active window sees it, and the keyguard timer is
            // then reset in the tail.
            SysApp.onPowerOnEvent();
            dispatchEvent( event );
            resetKeyGuardTimer = true;
            break;

        case EventType.EVENT_NETWORK_ERROR:
            SysApp.reportNetworkError(event);
            break;

        case EventType.EVENT_SIM_PRESENCE:
            // The sys app bundle gets the original event, not a copy; listeners, the active window
            // included, get fresh events with the same type and what.
            Registrar.getSysAppBundle().sysSendEvent(event);
            dispatchEventToListeners(event.type, event.what, true);
            break;

        case EventType.EVENT_NETWORK_ACTIVITY:
            try {
                NetworkStatus net = NetworkStatus.instance();
                net.sendEvent(new Event(net, NetworkStatus.EVENT_NETWORK_ACTIVITY));
            } catch (NullPointerException e) {
            }
            break;

        case EventType.EVENT_CAMERA_STATUS:
            dispatchEventToListeners(event.type, event.what, true);
            // The keyguard timer is reset only when the camera is jacked in.
            if (event.what == EventType.WHAT_CAMERA_JACKED_IN)
                resetKeyGuardTimer = true;
            break;

        case EventType.EVENT_HEADSET_STATUS:
            // Listeners other than the active window get copies, then the active window gets the
            // original.
            dispatchEventToListeners(event, false);
            dispatchEvent(event);
            if (event.what == EventType.WHAT_HEADSET_JACKED_IN)
                resetKeyGuardTimer = true;
            break;

        case EventType.EVENT_KEY_REPEAT:
        case EventType.EVENT_KEY_HELD:
        case EventType.EVENT_SHORTCUT:
        case EventType.EVENT_WIDGET_HELD:
        case EventType.EVENT_WIDGET_DOWN:
        case EventType.EVENT_WIDGET_UP:
        case EventType.EVENT_KEY_DOWN:
        case EventType.EVENT_KEY_UP:
            switch (event.what) {
            case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
                // A right-shoulder press sets bit 2 in sShoulderModifiers. If the power key is
                // already held, the pending power action is cancelled and sIgnorePowerKeyUp makes
                // the power case swallow its release.
                if (event.type == EventType.EVENT_WIDGET_DOWN) {
                    sShoulderModifiers |= SHOULDER_MODIFIER_RIGHT;
                    if (sPowerKeyDown) {
                        SysApp.cancelPowerSwitch();
                        sIgnorePowerKeyUp = true;
                    }
                } else if (event.type == EventType.EVENT_WIDGET_UP) {
                    sShoulderModifiers &= ~SHOULDER_MODIFIER_RIGHT;
                }
                break;

            case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
                if (event.type == EventType.EVENT_WIDGET_DOWN) {
                    sShoulderModifiers |= SHOULDER_MODIFIER_LEFT;
                    // A left-shoulder press sets bit 1 and closes the sound controls.
                    SysApp.hideSoundControls();
                } else if (event.type == EventType.EVENT_WIDGET_UP) {
                    sShoulderModifiers &= ~SHOULDER_MODIFIER_LEFT;
                }
                break;

            case EventType.DEVICE_BUTTON_VOLUME_DOWN:
            case EventType.DEVICE_BUTTON_VOLUME_UP:
                // Volume buttons are consumed while any shoulder is held. Example: left held gives
                // 1 and both give 3; either way the volume event is neither dispatched nor used to
                // reset the keyguard.
                if (sShoulderModifiers != SHOULDER_MODIFIER_NONE)
                    return true;
                break;

            default:
                break;
            }

            // System shortcuts get the first chance; only an unconsumed event reaches the active
            // window.
            if (!handleSystemShortcuts(event))
                dispatchEvent(event);
            // With faking set, the jump or menu release was already consumed when it was latched,
            // so no real release is left to drop. A drop flag armed by a shortcut on this event is
            // cleared so it does not eat the next genuine release.
            if (faking_jump)
                sDropNextJumpButtonUp = false;
            if (faking_menu)
                sDropNextMenuButtonUp = false;
            // Every key or widget event that reaches here resets the keyguard timer and wakes the
            // backlight, even when a shortcut consumed it.
            resetKeyGuardTimer = true;
            autoBacklight = true;
            break;

        case EventType.EVENT_USB_STATUS:
            dispatchEvent(event);
            // Only a USB status whose what is 1 resets the keyguard timer; any other value is
            // still dispatched.
            if (event.what == 1)
                resetKeyGuardTimer = true;
            break;

        case EventType.EVENT_HINGE_CHANGED:
            // Listeners other than the active window get fresh type-and-what events; the active
            // window gets the original, which also plays the lid sound through dispatchEvent.
            dispatchEventToListeners(event.type, event.what, false);
            dispatchEvent( event );
            if ( event.what == EventType.WHAT_HINGE_OPENED )
            {
                // This opens the key-drop window. Example: opening at 20000 sets 20250, so key and
                // power events with timestamps 20000 to 20249 are ignored.
                sHingeOpenDelayTime = event.timestamp + OPEN_HINGE_KEY_DELAY;
                resetKeyGuardTimer = true;
                autoBacklight = true;
            }

            // Any hinge change while the power key is held cancels the power action and swallows
            // its coming release.
            if ( sPowerKeyDown )
            {
                SysApp.cancelPowerSwitch();
                sIgnorePowerKeyUp = true;
            }
            break;

        case EventType.EVENT_PERIODIC_PULSE:
            dispatchEvent( event );
            break;

        case -23:
        case -22:
            // These two types share EXTERNAL_HOOK_LISTENERS, so a listener registered for either
            // receives both.
            dispatchEventToListeners(event, true);
            break;

        case EventType.EVENT_AUDIO:
            AudioManager.eventAudio(event);
            break;

        case EventType.EVENT_MENU_HIDDEN:
        case EventType.EVENT_MENU_SHOWN:
        {
            // event.argument must be the BaseMenu and its owner window must resolve to an app; if
            // not, the exception reaches processEvent, which logs it and returns false.
            BaseMenu menu = (BaseMenu) event.argument;
            Window owner = menu.getOwnerWindow();
            Application app = owner.privateGetApp();
            // Only EVENT_MENU_SHOWN sets the app's active menu; both types are dispatched.
            if (event.type == EventType.EVENT_MENU_SHOWN) {
                app.setActiveMenu(menu);
            }
            dispatchEvent(event);
            break;
        }

        case EventType.EVENT_BATTERY_STATE_CHANGED:
            beforeDispatchNotifications(event);
            dispatchEventToListeners(event, true);
            break;

        case EventType.EVENT_MINUTE_TICK:
            try {
                // A failing clock update is logged, and the tick is still sent to the active
                // window.
                Clock.update();
            } catch (NullPointerException e) {
                DEBUG.p("EventManager: Caught exception trying to update the clock.");
            }
            dispatchEvent(event);
            break;

        case EventType.EVENT_POWER_SWITCH_UP:
        case EventType.EVENT_POWER_SWITCH_DOWN:
            // The down type is the press and the up type the release, as passed to updatePowerSwitchState below.
            sPowerKeyDown = (event.type == EventType.EVENT_POWER_SWITCH_DOWN);

            // While a shoulder is held, both power events are consumed. A press sets
            // sIgnorePowerKeyUp, so the release is swallowed even if the shoulder is let go first;
            // a release with a shoulder still held clears it.
            if ( sShoulderModifiers != SHOULDER_MODIFIER_NONE )
            {
                sIgnorePowerKeyUp = (event.type == EventType.EVENT_POWER_SWITCH_DOWN);
                return true;
            }
            else if ( sIgnorePowerKeyUp
                      && event.type == EventType.EVENT_POWER_SWITCH_UP )
            {
                // A release swallowed here clears the flag, so only one release is ever ignored
                // per setting.
                sIgnorePowerKeyUp = false;
                return true;
            }

            // A power event in the hinge window cancels the power action; a press there also marks
            // its release to be ignored, and the event is dropped.
            if (event.timestamp < sHingeOpenDelayTime
                 && event.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY)
            {
                SysApp.cancelPowerSwitch();
                if ( sPowerKeyDown )
                    sIgnorePowerKeyUp = true;
                return false;
            }

            // Only here does SysApp see the press or release, with the active window told after
            // it.
            SysApp.updatePowerSwitchState( (event.type == EventType.EVENT_POWER_SWITCH_DOWN) );
            dispatchEvent( event );
            resetKeyGuardTimer = true;
            break;

        case EventType.EVENT_KEY_META:
            // EditText records the meta key before the window sees it, so its state is set when
            // the window reacts.
            EditText.setActiveMetaKey(event.what);
            dispatchEvent(event);
            resetKeyGuardTimer = true;
            autoBacklight = true;
            break;

        default:
            // Types not listed are not processed: false is returned and the keyguard tail is
            // skipped.
            return false;
        }

        /*
         * Reset the keyguard timer and possibly turn the backlight on.
         */
        try {
            // The keyguard timer is only reset when not already in keyguard or screen saver; the
            // backlight is woken either way. A NullPointerException here is ignored and the event
            // still counts as processed.
            if ( !SystemLockManager.inKeyGuardOrScreenSaver() && resetKeyGuardTimer )
                SystemLockManager.resetKeyGuardTimer();

            if (autoBacklight)
                SysApp.autoActivateBacklight();
        } catch (NullPointerException e) {
        }
        return true;
    }

    /**
     * Dispatch an event to a specific window belonging to a specific
     * application.
     */
    private static final void dispatchEvent( Listener application, Listener window, Event event )
    {
        // A null application drops the event after logging it, before any sound plays.
        if (application == null) {
            event.debugPrint("EventManager.DispatchEvent() null application:",
                             null);
            return;
        }

        // Raw key-up events get the jump or menu modifier from the latches; menu wins if both are set.
        if (event.type == EventType.EVENT_RAW_KEY_UP) {
            if (sMenuKeyWasDown)
                event.modifiers |= EventType.EVENT_MODIFIER_MENU_BUTTON;
            else if (sJumpKeyWasDown)
                event.modifiers |= EventType.EVENT_MODIFIER_JUMP_BUTTON;
        }

        // target is the window, or null for listener dispatch from EventListeners.accept.
        event.target = window;

        // Sounds are played before the application is sent the event, and once per call. Listener
        // dispatch with an event object comes through here, so it plays once per listener.
        beforeDispatchNotifications(event);

        if (sDumpDispatchedEvents) {
            event.debugPrint("EventManager.dispatchEvent()"+
                             " a = " + application.toString() + ", w = " +
                             (window != null ? window.toString() : "null"),
                             "-----------------------------------------");
        }

        // Delivery is left to the application's sendEvent; this method returns without waiting for
        // a result.
        application.sendEvent(event);
    }

    /**
     * Dispatch an event to the currently active window.
     */
    public static final void dispatchEvent( Event event )
    {
        // With no active window the event is dropped, and no feedback sound is played for it.
        Window window = WindowManager.getActiveWindow();
        if (window == null)
            return;

        // The window's listener stands in as the application, so the window's app receives the
        // event targeted at the window.
        dispatchEvent( window.getListener(), window, event );
    }

    /**
     * Play feedback sounds for an event before it is dispatched.
     */
    private static final void beforeDispatchNotifications(Event event)
    {
        // In keyguard or screen saver every sound is suppressed except the battery-cover-removed
        // sound, and that one only while the battery_cover_enabled setting is true (its default).
        if (SystemLockManager.inKeyGuardOrScreenSaver()) {
            if (event.type == EventType.EVENT_BATTERY_COVER_STATE_CHANGED &&
                (event.what == EventType.WHAT_BATTERY_COVER_REMOVED) &&
                Settings.getBooleanValue( "battery_cover_enabled",
                                          true )) {
                Meta.play(Meta.BATTERY_COVER_REMOVED);
            }
            return;
        }

        switch (event.type) {
        // A cover being put back never plays a sound; only removal does, and only when the setting
        // allows it.
        case EventType.EVENT_BATTERY_COVER_STATE_CHANGED:
            if (event.what == EventType.WHAT_BATTERY_COVER_REMOVED) {
                if (Settings.getBooleanValue( "battery_cover_enabled",
                                              true ))
                    Meta.play(Meta.BATTERY_COVER_REMOVED);
            }
            return;

        case EventType.EVENT_HEADSET_STATUS:
            // Headset changes only log a debug line here and play nothing.
            switch (event.what) {
            case EventType.WHAT_HEADSET_JACKED_OUT:
                DEBUG.p("@@@@@ jacked out sound @@@@@");
                break;

            case EventType.WHAT_HEADSET_JACKED_IN:
                DEBUG.p("@@@@@ jacked in sound @@@@@");
                break;
            }
            return;

        case EventType.EVENT_KEY_REPEAT:
        case EventType.EVENT_KEY_DOWN:
            // A held key plays the sound id one above the plain one. Example: what 8 plays
            // FEEDBACK_DELETE_KEY_ONCE when typed and FEEDBACK_DELETE_KEY_REPEAT when held.
            boolean held = (event.type == EventType.EVENT_KEY_REPEAT);
            switch (event.what) {
            case 8:
                Meta.play(Meta.FEEDBACK_DELETE_KEY_ONCE + (held ? 1 : 0));
                break;

            case 13:
                Meta.play(Meta.FEEDBACK_RETURN_KEY_ONCE + (held ? 1 : 0));
                break;

            case 32:
                Meta.play(Meta.FEEDBACK_SPACE_KEY_ONCE + (held ? 1 : 0));
                break;

            default:
                Meta.play(Meta.FEEDBACK_KEY_ONCE + (held ? 1 : 0));
                break;
            }
            return;

        case EventType.EVENT_HINGE_CHANGED:
            // Opening and closing play different sounds; any other hinge value is silent.
            if (event.what == EventType.WHAT_HINGE_OPENED) {
                Meta.play(Meta.LID_OPEN);
            }
            else if (event.what == EventType.WHAT_HINGE_CLOSED) {
                Meta.play(Meta.LID_CLOSE);
            }
            return;

        // Only the power press plays a sound; the release is silent.
        case EventType.EVENT_POWER_SWITCH_DOWN:
            Meta.play( Meta.FEEDBACK_POWER_SWITCH_BUTTON );
            return;

        case EventType.EVENT_KEY_META:
            switch ( event.what )
            {
            // Only the locked states of alt and caps play a sound; other meta keys are silent.
            case EventType.DEVICE_META_ALT_LOCKED:
            case EventType.DEVICE_META_CAPS_LOCKED:
                Meta.play(Meta.BEEP_COMMAND_ACCEPTED);
                break;
            default:
                break;
            }
            return;

        case EventType.EVENT_WIDGET_DOWN:
            // Repeated presses of one button are kept quiet. The timestamp is stored on every
            // press, so a run of presses each under 800 apart stays silent. Example: jump at 1000
            // plays, at 1500 is silent (delta 500), at 2400 plays (delta 900).
            int delta = event.timestamp - sLastBeforeEventTimestamp;
            sLastBeforeEventTimestamp = event.timestamp;
            if ( event.what != sLastBeforeEvent || delta > 800 )
            {
                sLastBeforeEvent = event.what;
                switch ( event.what )
                {
                case EventType.DEVICE_BUTTON_CANCEL:
                    Meta.play( Meta.FEEDBACK_CANCEL_BUTTON );
                    break;

                case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
                    Meta.play( Meta.FEEDBACK_RIGHT_SHOULDER_BUTTON );
                    break;

                case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
                    Meta.play( Meta.FEEDBACK_LEFT_SHOULDER_BUTTON );
                    break;

                case EventType.DEVICE_BUTTON_END:
                    Meta.play( Meta.FEEDBACK_END_BUTTON );
                    break;

                case EventType.DEVICE_BUTTON_SEND:
                    Meta.play( Meta.FEEDBACK_SEND_BUTTON );
                    break;

                case EventType.DEVICE_BUTTON_JUMP:
                    Meta.play( Meta.FEEDBACK_JUMP_BUTTON );
                    break;

                case EventType.DEVICE_BUTTON_MENU:
                    // One menu press after a DEVICE_WHEEL_PAGE_DOWN press is silent; the flag is then cleared.
                    if ( ! sLastActionMenu )
                    {
                        Meta.play( Meta.FEEDBACK_MENU_BUTTON );
                    }
                    else
                    {
                        sLastActionMenu = false;
                    }
                    break;

                case EventType.DEVICE_BUTTON_BACK:
                    Meta.play( Meta.FEEDBACK_BACK_BUTTON );
                    break;

                case EventType.DEVICE_WHEEL_BUTTON:
                    Meta.play( Meta.FEEDBACK_WHEEL_BUTTON );
                    break;
                }
            }

            // This switch runs whether or not the debounce above played a sound.
            switch ( event.what )
            {
            case EventType.DEVICE_WHEEL_PAGE_DOWN:
                // A page-down from the wheel arms sLastActionMenu, which mutes the next menu press
                // sound that gets past the debounce.
                sLastActionMenu = true;
                break;

            /* No sound while the menu modifier is active. */
            case EventType.DEVICE_ARROW_DOWN:
            case EventType.DEVICE_ARROW_RIGHT:
            case EventType.DEVICE_ARROW_UP:
            case EventType.DEVICE_ARROW_LEFT:
                // Arrow presses otherwise play the plain key sound.
                if (event.modifierIsActive(16))
                    return;

                Meta.play(Meta.FEEDBACK_KEY_ONCE);
                break;

            case EventType.DEVICE_WHEEL:
                // The wheel plays the down sound on press here and the up sound on release below.
                Meta.play( Meta.SCROLL_WHEEL_DOWN );
                break;

            default:
                break;
            }
            return;

        case EventType.EVENT_WIDGET_UP:
            switch ( event.what )
            {
            case EventType.DEVICE_BUTTON_CANCEL:
            case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
            case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
            case EventType.DEVICE_BUTTON_JUMP:
            case EventType.DEVICE_BUTTON_MENU:
            case EventType.DEVICE_BUTTON_BACK:
                // Releasing one of these buttons forgets the last pressed button, so its next
                // press is no longer held back by the 800 delta.
                sLastBeforeEvent = 0;
                break;

            case EventType.DEVICE_WHEEL:
                Meta.play( Meta.SCROLL_WHEEL_UP );
                break;

            default:
                break;
            }
            return;
        }
    }

    /**
     * Check an event to determine if it needs to be morphed into another event
     * type.
     *
     * We morph events when appropriate if the menu key is held down.
     */
    private static final boolean maybeMorphEvent( Event event ) {
        // The event is changed in place and the result says whether it survives: false drops it
        // and true keeps it, changed or not. Menu-held morphing runs first, then the jump-held
        // arrow filter, then the end and send substitution.
        final boolean menu_is_down =
            (event.modifiers & EventType.EVENT_MODIFIER_MENU_BUTTON) != 0;

        boolean event_is_down = false;
        boolean event_is_up = false;
        boolean event_is_char = false;

        switch ( event.type )
        {
        case EventType.EVENT_WIDGET_DOWN:
            event_is_down = true;
            break;
        case EventType.EVENT_WIDGET_UP:
            event_is_up = true;
            break;
        case EventType.EVENT_KEY_UP:
            event_is_char = true;
            break;
        }

        if ( menu_is_down )
        {
            // A character release with menu held becomes an EVENT_SHORTCUT whose what is
            // translateKey(keycode, 1 if caps else 0, 0), cut to a char. The menu release that
            // follows is then dropped by handleSystemShortcuts.
            if ( event_is_char )
            {
                /* Morph a charmap event into a keycode event. */
                event.type = EventType.EVENT_SHORTCUT;
                boolean shift_active = false;
                if ( (event.modifiers & EventType.EVENT_MODIFIER_CAPS) != 0 )
                    shift_active = true;
                event.what = (char)
                    KeyboardManager.translateKey( event.keycode,
                                                  shift_active ? 1 : 0,
                                                  0 );
                sDropNextMenuButtonUp = true;
                sCharDown = false;
                return true;
            }

            int morph_what = 0;
            boolean morph_event = false;

            if ( event_is_down )
            {
                switch ( event.what )
                {
                // With menu held, trackball left and right presses pass through unchanged but
                // still make the coming menu release be dropped.
                case SystemEventIds.DEVICE_TRACKBALL_RIGHT:
                case SystemEventIds.DEVICE_TRACKBALL_LEFT:
                    sDropNextMenuButtonUp = true;
                    return true;

                case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
                case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
                case EventType.DEVICE_BUTTON_END:
                case EventType.DEVICE_BUTTON_SEND:
                case EventType.DEVICE_ARROW_DOWN:
                case EventType.DEVICE_ARROW_RIGHT:
                case EventType.DEVICE_ARROW_UP:
                case EventType.DEVICE_ARROW_LEFT:
                case EventType.DEVICE_WHEEL_BUTTON:
                    // These presses are dropped while menu is held because their releases become
                    // shortcuts below; letting the press through would split the pair.
                    return false;
                default:
                    break;
                }
            }
            else if ( event_is_up )
            {
                // Menu plus a button release becomes an EVENT_SHORTCUT, with the shortcut id in
                // both what and data. Example: menu plus end in an app that does not want end
                // gives PAGE_UP_BUTTON, otherwise END_BUTTON.
                switch ( event.what )
                {
                case EventType.DEVICE_BUTTON_CANCEL:
                    morph_what = Shortcut.CANCEL_BUTTON;
                    morph_event = true;
                    break;

                case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
                    morph_what = Shortcut.RIGHT_SHOULDER_BUTTON;
                    morph_event = true;
                    break;

                case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
                    morph_what = Shortcut.LEFT_SHOULDER_BUTTON;
                    morph_event = true;
                    break;

                case EventType.DEVICE_BUTTON_END:
                    morph_what = Screen.activeAppWantsEndButton() ? Shortcut.END_BUTTON : Shortcut.PAGE_UP_BUTTON;
                    morph_event = true;
                    break;

                case EventType.DEVICE_BUTTON_SEND:
                    morph_what = Screen.activeAppWantsSendButton() ? Shortcut.SEND_BUTTON : Shortcut.PAGE_DOWN_BUTTON;
                    morph_event = true;
                    break;

                case EventType.DEVICE_ARROW_DOWN:
                case EventType.DEVICE_ARROW_RIGHT:
                case EventType.DEVICE_ARROW_UP:
                case EventType.DEVICE_ARROW_LEFT:
                    // Arrow releases with menu held are dropped, matching the dropped presses
                    // above.
                    return false;

                case EventType.DEVICE_WHEEL_BUTTON:
                    morph_what = Shortcut.WHEEL;
                    morph_event = true;
                    break;

                default:
                    break;
                }

                if ( morph_event )
                {
                    event.type = EventType.EVENT_SHORTCUT;
                    event.what = morph_what;
                    event.data = morph_what;
                    sDropNextMenuButtonUp = true;
                    sCharDown = false;
                    return true;
                }
            }

            if ( event_is_up )
            {
                // A menu+wheel release keeps its type but becomes a page-up, and the menu bit is
                // cleared so later steps treat it as an ordinary event.
                if ( event.what == EventType.DEVICE_WHEEL )
                {
                    // Menu+wheel release becomes a page-up release with the menu bit cleared and
                    // data 1. Wheel/trackball-down downs become page-down, and a trackball-up down becomes a page-up
                    // release.
                    event.modifiers &= ~EventType.EVENT_MODIFIER_MENU_BUTTON;
                    event.data = 1;
                    event.what = EventType.DEVICE_WHEEL_PAGE_UP;
                    sDropNextMenuButtonUp = true;
                    return true;
                }
            }
            else if ( event_is_down )
            {
                switch ( event.what )
                {
                // Trackball-down and wheel presses become page-down presses with the menu bit
                // cleared. Trackball-up is also turned into a release, so one down gives one
                // page-up.
                case SystemEventIds.DEVICE_TRACKBALL_DOWN:
                case EventType.DEVICE_WHEEL:
                    event.modifiers &= ~EventType.EVENT_MODIFIER_MENU_BUTTON;
                    event.data = 1;
                    event.what = EventType.DEVICE_WHEEL_PAGE_DOWN;
                    sDropNextMenuButtonUp = true;
                    return true;
                case SystemEventIds.DEVICE_TRACKBALL_UP:
                    event.modifiers &= ~EventType.EVENT_MODIFIER_MENU_BUTTON;
                    event.data = 1;
                    event.type = EventType.EVENT_WIDGET_UP;
                    event.what = EventType.DEVICE_WHEEL_PAGE_UP;
                    sDropNextMenuButtonUp = true;
                    return true;
                default:
                    break;
                }
            }
        }

        /*
         * If the jump key is down, drop these events on the floor.
         */
        if ( (event.modifiers & EventType.EVENT_MODIFIER_JUMP_BUTTON) != 0
             && ( event_is_up || event_is_down) )
        {
            // With jump held, arrow presses and releases are dropped; other buttons pass on to the
            // end and send step.
            switch ( event.what )
            {
            case EventType.DEVICE_ARROW_DOWN:
            case EventType.DEVICE_ARROW_RIGHT:
            case EventType.DEVICE_ARROW_UP:
            case EventType.DEVICE_ARROW_LEFT:
                return false;
            default:
                break;
            }
        }

        if ( event_is_down )
        {
            /*
             * Morph end and send for applications that don't want them.
             */
            switch ( event.what )
            {
            // For apps that don't take end, the end press becomes a widget-up, page-up, data 1
            // event, the same shape as a menu+wheel release. Send becomes widget-down, page-down in the
            // same way.
            case EventType.DEVICE_BUTTON_END:
                // Only an end press with menu not held gets here, since that press was dropped
                // above. An app that wants end gets the press unchanged.
                if ( ! Screen.activeAppWantsEndButton() )
                {
                    // The hang-up test needs all three: phone app in front, no menu window on top
                    // of it, and the phone off hook. Otherwise the press becomes a page-up.
                    Application app = Screen.getActiveAppWindow().privateGetApp();

                    /*
                     * If we're in a call in the phone app and no menu is
                     * showing, hang up directly.
                     */
                    if ((app.getBundle()
                         == Registrar.getPhoneBundle()) &&
                        !(app.getFrontWindow() instanceof MenuWindow) &&
                        Hardware.getPhoneInterface().isOffHook()) {
                        endCall();

                        // drop this event on the floor.
                        return false;
                    }

                    event.type = EventType.EVENT_WIDGET_UP;
                    event.data = 1;
                    event.what = EventType.DEVICE_WHEEL_PAGE_UP;
                    // The matching end release is then swallowed in handleSystemShortcuts, so the
                    // app sees only the page-up.
                    sDropNextEndButtonUp = true;
                    return true;
                }
                break;

            case EventType.DEVICE_BUTTON_SEND:
                if ( ! Screen.activeAppWantsSendButton() )
                {
                    event.type = EventType.EVENT_WIDGET_DOWN;
                    event.data = 1;
                    event.what = EventType.DEVICE_WHEEL_PAGE_DOWN;
                    // Send becomes a page-down press, and its real release is swallowed later
                    // through sDropNextSendButtonUp.
                    sDropNextSendButtonUp = true;
                    return true;
                }
                break;

            default:
                break;
            }
        }

        return true;
    }

    /**
     * Handle certain "system" shortcuts.  Returns true if the event was
     * consumed.
     */
    private static final boolean handleSystemShortcuts(Event event)
    {
        // Modifier bits come from event.modifiers, so latched jump or menu bits applied in
        // processEventByType count as held buttons here.
        final boolean back_is_down =
            (event.modifiers & EventType.EVENT_MODIFIER_BACK_BUTTON) != 0;

        final boolean cancel_is_down =
            (event.modifiers & EventType.EVENT_MODIFIER_CANCEL_BUTTON) != 0;

        final boolean menu_is_down =
            (event.modifiers & EventType.EVENT_MODIFIER_MENU_BUTTON) != 0;

        final boolean jump_is_down =
            (event.modifiers & EventType.EVENT_MODIFIER_JUMP_BUTTON) != 0;

        final boolean shift_is_active =
            (event.modifiers & EventType.EVENT_MODIFIER_CAPS) != 0;

        final boolean is_jump =
            event.what == EventType.DEVICE_BUTTON_JUMP;

        final boolean is_back =
            event.what == EventType.DEVICE_BUTTON_BACK;

        final boolean is_cancel =
            event.what == EventType.DEVICE_BUTTON_CANCEL;

        final boolean is_menu =
            event.what == EventType.DEVICE_BUTTON_MENU;

        final boolean is_send =
            event.what == EventType.DEVICE_BUTTON_SEND;

        final boolean is_end =
            event.what == EventType.DEVICE_BUTTON_END;

        final boolean is_wheel =
            event.what == EventType.DEVICE_WHEEL;

        final boolean is_trackball =
            event.what == SystemEventIds.DEVICE_TRACKBALL_UP
            || event.what == SystemEventIds.DEVICE_TRACKBALL_DOWN
            || event.what == SystemEventIds.DEVICE_TRACKBALL_LEFT
            || event.what == SystemEventIds.DEVICE_TRACKBALL_RIGHT;

        final boolean is_volume =
            event.what == EventType.DEVICE_BUTTON_VOLUME_UP
            || event.what == EventType.DEVICE_BUTTON_VOLUME_DOWN;

        // Press, release and held states are told apart by type. Character events (EVENT_KEY_UP
        // and EVENT_KEY_DOWN) are none of these, so they only match the combinations that test
        // event.type directly.
        final boolean button_down =
            event.type == EventType.EVENT_WIDGET_DOWN;

        final boolean button_up =
            event.type == EventType.EVENT_WIDGET_UP;

        final boolean button_held =
            event.type == EventType.EVENT_WIDGET_HELD;

        // Each combination holds in either order: the first button pressed while the second is
        // held, or the second while the first is held.
        final boolean menu_and_jump =
            (is_menu && jump_is_down) || (is_jump && menu_is_down);

        final boolean back_and_jump =
            (is_back && jump_is_down) || (is_jump && back_is_down);

        final boolean jump_and_cancel =
            (is_jump && cancel_is_down) || (is_cancel && jump_is_down);

        final boolean menu_and_back =
            (is_menu && back_is_down) || (is_back && menu_is_down);

        final boolean just_back =
            is_back
            && !menu_is_down && !jump_is_down;

        // Screen, SysApp, lock and phone state are read once on entry, so every test below sees
        // the same values even if a handler changes them.
        final boolean floating_controls_blocked =
            Screen.floatingControlsAreBlocked();

        final boolean volume_buttons_blocked =
            Screen.volumeButtonsAreBlocked();

        final boolean chooser_blocked =
            Screen.chooserIsBlocked();

        final boolean back_blocked =
            Screen.backButtonIsBlocked();

        final boolean up_or_down =
            button_up || button_down;

        /* Jump held while a shoulder button is released. */
        final boolean jump_plus_shoulder =
            jump_is_down &&
            button_up &&
            (event.what == EventType.DEVICE_BUTTON_LEFT_SHOULDER
             || event.what == EventType.DEVICE_BUTTON_RIGHT_SHOULDER);

        final boolean quick_access_showing =
            SysApp.quickAccessIsShowing();

        final boolean sound_controls_showing =
            SysApp.isSoundControlsDialogVisible();

        final boolean in_system_lock =
            SystemLockManager.inSystemLock();

        final boolean phone_off_hook =
            Hardware.getPhoneInterface().isOffHook();

        // Character presses and repeats with menu or jump held are consumed; the matching release
        // carries the shortcut instead, morphed by maybeMorphEvent or handled in the jump block
        // below.
        if ((event.type == EventType.EVENT_KEY_DOWN || event.type == EventType.EVENT_KEY_REPEAT) &&
            (menu_is_down || jump_is_down)) {
            return true;
        }

        /*
         * Drop the button up events that belong to an already handled
         * shortcut.
         */
        if (button_up && is_jump && sDropNextJumpButtonUp) {
            // Each drop flag swallows exactly one matching release and clears the combination
            // latches tied to that button, so the next press starts with no state left over.
            sDropNextJumpButtonUp = false;
            sJumpKeyWasDown = false;
            sJumpAndBackWereDown = false;
            sJumpAndCancelWereDown = false;
            return true;
        }
        if (button_up && is_back && sDropNextBackButtonUp) {
            sDropNextBackButtonUp = false;
            sJumpAndBackWereDown = false;
            sMenuAndBackWereDown = false;
            return true;
        }
        if (button_up && is_cancel && sDropNextCancelButtonUp) {
            sDropNextCancelButtonUp = false;
            sJumpAndCancelWereDown = false;
            return true;
        }
        if (button_up && is_menu && sDropNextMenuButtonUp) {
            sDropNextMenuButtonUp = false;
            sMenuKeyWasDown = false;
            sMenuAndBackWereDown = false;
            return true;
        }
        if (button_up && is_send && sDropNextSendButtonUp) {
            sDropNextSendButtonUp = false;
            return true;
        }
        if (button_up && is_end && sDropNextEndButtonUp) {
            sDropNextEndButtonUp = false;
            return true;
        }

        // With menu held, releases of the up and down arrows are consumed.
        if (button_up && menu_is_down) {
            if (event.what == EventType.DEVICE_ARROW_UP || event.what == EventType.DEVICE_ARROW_DOWN)
                return true;
        }
        else if ((is_wheel || is_trackball) && up_or_down) {
            // Wheel or trackball presses and releases are consumed when modifier bit 8 is active.
            if (event.modifierIsActive(8))
                return true;
        }
        else if (is_end && button_held && phone_off_hook) {
            // Holding end while the phone is off hook hangs up and consumes the event.
            endCall();
            return true;
        }

        /* Volume buttons bring up the sound controls. */
        if ( is_volume &&
             button_down &&
             !sound_controls_showing &&
             ((!in_system_lock
               && !floating_controls_blocked
               && !volume_buttons_blocked)
              || phone_off_hook) ) {
            // The sound controls open on a volume press when not locked and not blocked, or at any
            // time when off hook. The method returns false, so the press still reaches the active
            // window.
            SysApp.showSoundControls();
            return false;
        }

        if ( menu_and_back
             && button_down
             && in_system_lock )
        {
            // Menu+back while locked only arms drops for both releases. The press goes on and,
            // being locked, is returned unconsumed below.
            sDropNextMenuButtonUp = true;
            sDropNextBackButtonUp = true;
        }

        if (is_back && back_blocked) {
            // When the back button is blocked, back events skip keyguard handling and every
            // shortcut and go straight to the window.
            return false;
        }

        if (just_back) {
            // keyGuardButtonDown is called for every plain back event, press or release, with its
            // timestamp; a true result means keyguard was entered and the event is consumed. A
            // release, or any event that is not plain back, clears the tracking.
            boolean entered_key_guard = SystemLockManager.keyGuardButtonDown(event.timestamp);
            if (button_up) {
                SystemLockManager.keyGuardButtonClear();
            }
            if (entered_key_guard) {
                return true;
            }
        } else {
            SystemLockManager.keyGuardButtonClear();
        }

        if ( in_system_lock ) {
            // While locked, no shortcut below applies and the event goes to the window.
            return false;
        }

        if (menu_and_jump && button_down) {
            // Menu+jump toggles the backlight on the first release, not on the press. Example:
            // hold jump, press menu (consumed), release menu; the backlight toggles, the menu drop
            // flag is cleared and the jump release is armed to be dropped.
            sToggleBacklight = true;
            return true;
        } else if ((is_jump || is_menu) && button_up && sToggleBacklight) {
            sToggleBacklight = false;
            sDropNextJumpButtonUp = is_menu;
            sDropNextMenuButtonUp = is_jump;
            SysApp.toggleBacklight();
            return true;
        }

        /* Jump shortcuts. */
        if ((jump_is_down && event.type == EventType.EVENT_KEY_UP)
            || jump_plus_shoulder)
        {
            if (!jump_plus_shoulder)
            {
                /* Jump + space opens the chooser. */
                if ((char)event.what == ' ')
                {
                    sDropNextJumpButtonUp = true;
                    SysApp.jumpToChooser();
                    return true;
                }

                /* Jump + shift + w/e dumps window server info. */
                if ( shift_is_active )
                {
                    // These checks compare what with upper-case letters, so they rely on what
                    // being the shifted character.
                    if ( event.what == 'W' )
                    {
                        sDropNextJumpButtonUp = true;
                        WindowManager.dumpWindowInfo( true );
                        return true;
                    }
                    if ( event.what == 'E' )
                    {
                        sDropNextJumpButtonUp = true;
                        WindowManager.dumpWindowInfo( false );
                        return true;
                    }
                }
            }

            if (chooser_blocked)
            {
                // A blocked chooser only beeps; the event is still consumed, and no drop flag is
                // set.
                Meta.play(Meta.BEEP_COMMAND_REJECTED);
            }
            else
            {
                char key = 0;
                if (jump_plus_shoulder)
                {
                    switch ( event.what )
                    {
                    case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
                        // Jump plus a shoulder release sends a fixed key value for each shoulder;
                        // a character release sends translateKey(keycode, 0, 32) instead.
                        key = 0xF023;
                        break;
                    case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
                        key = 0xF022;
                        break;
                    }
                }
                else
                {
                    key = (char)KeyboardManager.translateKey(event.keycode,
                                                             0,
                                                             32);
                }

                HotKeyManager.handleJumpShortcut(key);

                // Quick access is hidden after the jump shortcut runs, and the jump release is
                // dropped so it does not open the chooser below.
                SysApp.hideQuickAccess();

                sDropNextJumpButtonUp = true;
            }

            return true;
        }
        else if (back_and_jump && button_down
                 && !floating_controls_blocked)
        {
            /* Respond immediately on keydown but
             * only change state on the first keydown.
             */
            if ( !sJumpAndBackWereDown )
            {
                // Only the first press of the pair toggles the mini player; later presses while
                // both are held are consumed with no effect. The latch is cleared when the dropped
                // jump or back release arrives.
                SysApp.toggleMiniMediaPlayer();
                sDropNextBackButtonUp = true;
                sDropNextJumpButtonUp = true;
                sJumpAndBackWereDown = true;
            }

            return true;
        }

        /* Jump + wheel/trackball shows the quick access panel */
        else if ((is_wheel || is_trackball) && jump_is_down && up_or_down
                 && !quick_access_showing && !chooser_blocked)
        {
            // A release opens quick access with focus 2 and a press with focus 3.
            int focus = button_up ? 2 : 3;

            SysApp.showQuickAccess(focus);

            sDropNextJumpButtonUp = true;

            return true;
        }

        if (jump_and_cancel && button_down
            && !chooser_blocked)
        {
            /* Respond immediately on keydown but
             * only change state on the first keydown.
             */
            if (!sJumpAndCancelWereDown)
            {
                // Jump+cancel toggles quick access on the first press only, like jump+back above.
                if (!quick_access_showing) {
                    SysApp.showQuickAccess(1);
                }
                else {
                    SysApp.hideQuickAccess();
                }
                sDropNextJumpButtonUp = true;
                sDropNextCancelButtonUp = true;
                sJumpAndCancelWereDown = true;
            }
            return true;
        }

        if (is_jump && button_up
            && !chooser_blocked) {
            // A plain jump release that was not dropped opens the chooser, but the event is not
            // consumed, so it goes on through the checks below and can still reach the window.
            SysApp.hideQuickAccess();
            SysApp.jumpToChooser(true);
        }

        if (menu_and_back && button_down
            && !floating_controls_blocked)
        {
            /* Respond immediately on keydown but
             * only change state on the first keydown.
             */
            if ( !sMenuAndBackWereDown )
            {
                // Menu+back toggles the sound controls on the first press, and the releases of
                // both buttons are dropped.
                if ( ! sound_controls_showing )
                    SysApp.showSoundControls();
                else SysApp.hideSoundControls();

                sDropNextBackButtonUp = true;
                sDropNextMenuButtonUp = true;
                sMenuAndBackWereDown = true;
            }
            return true;
        }

        /* Screenshot */
        if (event.type == EventType.EVENT_SHORTCUT &&
            event.what == Shortcut.RIGHT_SHOULDER_BUTTON &&
            shift_is_active) {
            // A shortcut of RIGHT_SHOULDER_BUTTON is what maybeMorphEvent makes of a right shoulder
            // release while menu is held. This shortcut is therefore menu + right shoulder +
            // shift; the shift bit survives the morph.
            SysApp.captureScreenshot();
            return true;
        }

        /* Push to talk */
        Bundle pttBundle = Registrar.getPushToTalkBundle();
        // Checked last, so every shortcut above takes priority. During a PTT call the left
        // shoulder event goes to the push-to-talk bundle and is consumed.
        if (event.what == EventType.DEVICE_BUTTON_LEFT_SHOULDER &&
            pttBundle != null &&
            Hardware.getPhoneInterface().isPTTCallActive())
        {
            pttBundle.sysSendEvent( new Event( event ) );
            return true;
        }

        return false;
    }

    private static final void endCall()
    {
        // Hang-up is requested by an IPC message to the telephone service, with no reply handler,
        // instead of a call on the phone interface.
        IPCMessage msg = new IPCMessage();
        msg.addItem( "action", "hangup" );
        Registrar.sendMessage( "telephone", msg, null );
    }

    /**
     * Registers a Listener with the EventManager to receive events of the
     * given type.
     */
    public static final boolean registerForEvent( Listener inListener, int eventType )
    {
        // Only types known to listenerTypeFromEventType can be registered; any other returns
        // false. A list is created on first use under the array lock and never removed, then the
        // listener is added under that list's own lock.
        int etype = listenerTypeFromEventType(eventType);
        if (etype < 0)
            return false;

        synchronized(mEventListeners) {
            if (mEventListeners[etype] == null)
                mEventListeners[etype] = new EventListeners();
        }
        synchronized(mEventListeners[etype]) {
            mEventListeners[etype].add(inListener);
        }
        return true;
    }

    /**
     * Unregister a listener from events of the given type.
     */
    public static final boolean unregisterForEvent( Listener inListener, int eventType )
    {
        // false means the type is not known or nobody has registered for it yet; true is returned
        // even if this listener was never in the list.
        EventListeners listeners = listenersFromEventType( eventType );
        if (listeners == null)
            return false;

        synchronized(listeners) {
            listeners.remove(inListener);
        }
        return true;
    }

    /**
     * Returns null for an unknown type or a slot not yet created, and the dispatch overloads treat
     * both as no listeners.
     */
    private final static EventListeners listenersFromEventType( int eventType )
    {
        int etype = listenerTypeFromEventType(eventType);
        if (etype < 0)
            return null;

        return mEventListeners[etype];
    }

    /**
     * Several types share a slot, so one registration receives all of them. Example: registering
     * for EVENT_AUDIO_MEDIA_VOLUME_CHANGED also gets EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED,
     * and the two theme types share THEMES_LISTENERS.
     */
    private final static int listenerTypeFromEventType( int eventType )
    {
        switch( eventType )
        {
        case SystemEventIds.THEME_MANAGER_ACTIVE_THEME_CHANGED:
        case SystemEventIds.THEME_MANAGER_AVAILABLE_THEMES_CHANGED:
            return THEMES_LISTENERS;

        case SystemEventIds.STORAGE_ACTIVITY_WRITE:
            return STORAGE_ACTIVITY_LISTENERS;

        case EventType.EVENT_PHONE_CALL_LOG_CHANGED:
            return PHONE_CALL_LOG_LISTENERS;

        case EventType.EVENT_PHONE_STANDBY_TEXT_CHANGED:
            return PHONE_STANDBY_TEXT_LISTENERS;

        case EventType.EVENT_MEDIA_PLAYER_STATE_CHANGED:
            return MEDIA_PLAYER_STATE_LISTENERS;

        case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED:
        case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED:
            return AUDIO_MEDIA_VOLUME_CHANGED_LISTENERS;

        case EventType.EVENT_BLUETOOTH_STATE_CHANGED:
            return BLUETOOTH_STATE_LISTENERS;

        case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:
            return STORAGE_DEVICE_LISTENERS;

        case EventType.EVENT_BATTERY_COVER_STATE_CHANGED:
            return BATTERY_COVER_LISTENERS;

        case EventType.EVENT_ACTIVE_SPEAKER_CHANGED:
            return ACTIVE_SPEAKER_CHANGED_LISTENERS;

        case EventType.EVENT_LEAVING_KEY_GUARD:
            return LEAVING_KEY_GUARD_LISTENERS;

        case EventType.EVENT_BACKLIGHT_CHANGED:
            return BACKLIGHT_CHANGED_LISTENERS;

        case EventType.EVENT_TIME_FORMAT_CHANGED:
            return TIME_FORMAT_CHANGED_LISTENERS;

        case EventType.EVENT_ENTERING_KEY_GUARD:
            return ENTERING_KEY_GUARD_LISTENERS;

        case EventType.EVENT_PREFERENCES_CHANGED:
            return PREFERENCES_CHANGED_LISTENERS;

        case EventType.EVENT_SIM_PRESENCE:
            return SIM_PRESENCE_LISTENERS;

        case EventType.EVENT_PROFILE_CHANGED:
            return PROFILE_CHANGED_LISTENERS;

        case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
            return ACTIVE_VOICE_CALLS_LISTENERS;

        case EventType.EVENT_CAMERA_STATUS:
            return CAMERA_LISTENERS;

        case EventType.EVENT_HEADSET_STATUS:
            return HEADSET_LISTENERS;

        case EventType.EVENT_HINGE_CHANGED:
            return HINGE_CHANGED_LISTENERS;

        case EventType.EVENT_TIME_CHANGED:
            return TIME_CHANGED_LISTENERS;

        case -23:
        case -22:
            return EXTERNAL_HOOK_LISTENERS;

        case EventType.EVENT_BATTERY_STATE_CHANGED:
            return BATTERY_LISTENERS;
        }
        return -1;
    }

    /**
     * Dispatch this event to all who registered to receive events of its
     * type.
     */
    private final static void dispatchEventToListeners(Event event,
                                                       boolean sendToActiveWindow)
    {
        // All overloads end in the five-argument form. An event object is copied to each listener
        // through dispatchEvent; a type and what are instead sent as fresh events straight to each
        // listener's sendEvent.
        EventListeners listeners = listenersFromEventType(event.type);
        if (listeners != null)
            dispatchEventToListeners(event, listeners, sendToActiveWindow);
    }

    /**
     * Dispatch a new event of the given type to all who registered to
     * receive it.
     */
    private final static void dispatchEventToListeners(int id)
    {
        EventListeners listeners = listenersFromEventType(id);
        if (listeners != null)
            dispatchEventToListeners(id, listeners);
    }

    private final static void dispatchEventToListeners(int id, int what,
                                                       boolean sendToActiveWindow)
    {
        EventListeners listeners = listenersFromEventType(id);
        if (listeners != null)
            dispatchEventToListeners(id, what, listeners, sendToActiveWindow);
    }

    private final static void dispatchEventToListeners(int id,
                                                       EventListeners listeners)
    {
        // The type-only form wraps the id in a new Event, so listeners get copies through
        // dispatchEvent, with sounds and raw-key modifiers, and the active window is always
        // included.
        dispatchEventToListeners(new Event(id), 0, 0, listeners, true);
    }

    private final static void dispatchEventToListeners(Event event,
                                                       EventListeners listeners,
                                                       boolean sendToActiveWindow)
    {
        dispatchEventToListeners(event, 0, 0, listeners, sendToActiveWindow);
    }

    private final static void dispatchEventToListeners(int id, int what,
                                                       EventListeners listeners,
                                                       boolean sendToActiveWindow)
    {
        // A null event makes accept build a new event for each listener from the static type and
        // what, without going through dispatchEvent.
        dispatchEventToListeners(null, id, what, listeners, sendToActiveWindow);
    }

    //
    // These are read by the accept() call in the EventListeners class
    // while the listeners are being iterated.
    //
    private static int sDispatchEventType;
    private static int sDispatchEventWhat;
    private static Window sDispatchActiveWindow;

    private final static void dispatchEventToListeners(Event event,
                                                       int id, int what,
                                                       EventListeners listeners,
                                                       boolean sendToActiveWindow)
    {
        // Unless told otherwise, the active window is skipped.
        Window activeWindow =
            sendToActiveWindow
            ? null
            : WindowManager.getActiveWindow();

        // The static fields are written and read while this list's lock is held, so accept sees
        // the values for this walk; sDispatchActiveWindow is reset afterwards so a later walk
        // cannot skip a stale window.
        synchronized(listeners)
        {
            sDispatchEventType = id;
            sDispatchEventWhat = what;
            sDispatchActiveWindow = activeWindow;
            listeners.forEachAccept(event);
            sDispatchActiveWindow = null;
        }
    }

    /**
     * forEachAccept calls accept once per listener with the event given to it as opt, or null for
     * the type-and-what form.
     */
    static final class EventListeners extends SimpleWeakList
    {
        protected final void accept( Object inArg, Object opt )
        {
            Listener listener = (Listener) inArg;
            Event event = (Event) opt;
            // The skip test is identity with the active window, so it only skips a listener that
            // is that window object.
            if ( listener == sDispatchActiveWindow ) return;
            if ( event != null )
            {
                // Each listener gets its own copy with a null target, so one listener's changes
                // cannot reach the next.
                dispatchEvent(listener, null, new Event(event));
            }
            else
            {
                listener.sendEvent( new Event( listener,
                                               sDispatchEventType,
                                               sDispatchEventWhat ) );
            }
        }
    }

    /**
     * Registers a listener for hinge changed events.
     */
    public static final void registerForHingeChangedEvent( Listener inListener )
    {
        // registerForEvent's result is discarded; EVENT_HINGE_CHANGED always has a slot, so it
        // would be true.
        registerForEvent( inListener, EventType.EVENT_HINGE_CHANGED );
    }

    /**
     * Unregisters the specified listener from hinge changed events.
     */
    public static final void unregisterForHingeChangedEvent( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_HINGE_CHANGED );
    }

    /**
     * Registers the listener for time changed events.
     */
    public static final void registerForTimeChangedEvent( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_TIME_CHANGED );
    }

    /**
     * Unregisters the specified listener from time changed events.
     */
    public static final void unregisterForTimeChangedEvent( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_TIME_CHANGED );
    }

    /**
     * Sends a time changed event through the event system.
     */
    public static final void sendTimeChangedEvent()
    {
        // The event goes through the whole processEvent pipeline. Its case sends fresh events to
        // every time-changed listener, the active window included, and resets no timer.
        processEvent( new Event( EventType.EVENT_TIME_CHANGED ) );
    }

    /**
     * Registers the listener for time format changed events.
     */
    public static final void registerForTimeFormatChangedEvent( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_TIME_FORMAT_CHANGED );
    }

    /**
     * Unregisters the specified listener from time format changed events.
     */
    public static final void unregisterForTimeFormatChangedEvent( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_TIME_FORMAT_CHANGED );
    }

    /**
     * Sends a time format changed event through the event system.
     */
    public static final void sendTimeFormatChangedEvent()
    {
        processEvent( new Event( EventType.EVENT_TIME_FORMAT_CHANGED ) );
    }

    /**
     * Registers listener for profile changed events.
     */
    public static final void registerForProfileChangedEvent( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_PROFILE_CHANGED );
    }

    /**
     * Unregisters listener for profile changed events.
     */
    public static final void unregisterForProfileChangedEvent( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_PROFILE_CHANGED );
    }

    /**
     * Sends a profile changed event through the event system.
     */
    public static final void sendProfileChangedEvent()
    {
        processEvent( new Event( EventType.EVENT_PROFILE_CHANGED ) );
    }

    /**
     * Registers the listener for preferences changed events.
     */
    public static final void registerForPreferencesChangedEvent( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_PREFERENCES_CHANGED );
    }

    /**
     * Registers listener for headset events.
     */
    public static final void registerForHeadsetStatusEvent( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_HEADSET_STATUS );
    }

    /**
     * Unregisters listener for headset events.
     */
    public static final void unregisterForHeadsetStatusEvent( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_HEADSET_STATUS );
    }

    /**
     * Registers listener for external hook events.
     */
    public static final void registerForExternalHookEvent( Listener inListener )
    {
        // Registering for -23 also delivers -22 events, since both map to EXTERNAL_HOOK_LISTENERS.
        registerForEvent( inListener, -23 );
    }

    /**
     * Unregisters listener for external hook events.
     */
    public static final void unregisterForExternalHookEvent( Listener inListener )
    {
        unregisterForEvent( inListener, -23 );
    }

    /**
     * Registers for entering key guard event.
     */
    public static final void registerForEnteringKeyGuardEvent( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_ENTERING_KEY_GUARD );
    }

    /**
     * Unregisters for entering key guard event.
     */
    public static final void unregisterForEnteringKeyGuardEvent( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_ENTERING_KEY_GUARD );
    }

    /**
     * Sends an entering key guard event to the event system.
     */
    public static final void sendEnteringKeyGuardEvent()
    {
        processEvent( new Event( EventType.EVENT_ENTERING_KEY_GUARD ));
    }

    /**
     * Registers for leaving key guard event.
     */
    public static final void registerForLeavingKeyGuardEvent( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_LEAVING_KEY_GUARD );
    }

    /**
     * Unregisters for leaving key guard event.
     */
    public static final void unregisterForLeavingKeyGuardEvent( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_LEAVING_KEY_GUARD );
    }

    /**
     * Sends leaving key guard event.
     */
    public static final void sendLeavingKeyGuardEvent()
    {
        processEvent( new Event( EventType.EVENT_LEAVING_KEY_GUARD ) );
    }

    /**
     * Unregisters the specified listener from preferences changed events.
     */
    public static final void unregisterForPreferencesChangedEvent( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_PREFERENCES_CHANGED );
    }

    /**
     * Send a preferences changed event through the system.
     */
    public static final void sendPreferencesChangedEvent()
    {
        processEvent( new Event( EventType.EVENT_PREFERENCES_CHANGED ) );
    }

    /**
     * Pass on a storage device state changed event.
     */
    public static final void sendStorageDeviceStateChangedEvent( int what,
                                                                 String path )
    {
        // what and the path ride in the event, and through processEvent every registered listener
        // gets a copy, the active window included.
        processEvent( new Event( EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED,
                                 what, 0, path ) );
    }

    /**
     * Send a bluetooth state changed event through the system
     */
    public static final void sendBluetoothStateChangedEvent(int what,
                                                            Object argument)
    {
        processEvent( new Event( EventType.EVENT_BLUETOOTH_STATE_CHANGED,
                                 what, 0, argument ) );
    }

    /**
     * Send a media player state changed event.
     */
    public static final void sendMediaPlayerStateChangedEvent(int what,
                                                              Object argument)
    {
        processEvent( new Event( EventType.EVENT_MEDIA_PLAYER_STATE_CHANGED,
                                 what, 0, argument ) );
    }

    /**
     * Pass on battery state changed event.
     */
    public static final void sendBatteryStateChangedEvent()
    {
        // Through processEvent this first runs beforeDispatchNotifications and then sends copies
        // to battery listeners, the active window included.
        processEvent( new Event( EventType.EVENT_BATTERY_STATE_CHANGED ) );
    }

    public static final void registerForBatteryEvents( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_BATTERY_STATE_CHANGED );
    }

    public static final void unregisterForBatteryEvents( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_BATTERY_STATE_CHANGED );
    }

    /**
     * Register for backlight changed events.
     */
    public static final void registerForBacklightChangedEvent( Listener inListener ) {
        registerForEvent( inListener, EventType.EVENT_BACKLIGHT_CHANGED );
    }

    public static final void unregisterForBacklightChangedEvent( Listener inListener ) {
        unregisterForEvent( inListener, EventType.EVENT_BACKLIGHT_CHANGED );
    }
    public static final void registerForCameraEvents( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_CAMERA_STATUS );
    }

    public static final void unregisterForCameraEvents( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_CAMERA_STATUS );
    }

    public static final void registerForSIMPresenceEvents( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_SIM_PRESENCE );
    }

    public static final void unregisterForSIMPresenceEvents( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_SIM_PRESENCE );
    }
    public static final void registerForActiveVoiceCallsEvent( Listener inListener )
    {
        registerForEvent( inListener, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED );
    }
    public static final void unregisterForActiveVoiceCallsEvent( Listener inListener )
    {
        unregisterForEvent( inListener, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED );
    }

    public static final boolean isCharDownWithJump()
    {
        // Returns sCharDown as last set by processEventByType and maybeMorphEvent.
        return sCharDown;
    }

    private static final void dispatchLowMemoryEvent( Event event )
    {
        // Each running bundle gets its own copy; null slots and stopped bundles are skipped.
        Bundle[] barr = Bundle.getList();
        int len = barr.length;
        for (int i = 0; i < len; i++) {
            Bundle one = barr[i];
            if (one == null || ! one.isRunning())
                continue;
            one.sysSendEvent(new Event(event));
        }
    }

    private static final void changeDisplayScaleBy( int amt )
    {
        // The stored scale is kept shifted left by 10, and a stored 0 is read as 64. Example:
        // stored 32768 reads as 32; amt +4 gives 36, stored as 36864.
        int scale = Hardware.getDisplayScale();
        if (scale == 0)
            scale = 64;
        else
            scale >>= 10;

        scale += amt;
        // Values below 5 are raised to 5, and values above 63 become 0, which the next call reads
        // as 64. Example: 62 + 3 = 65 is stored as 0.
        if (scale < 5)
            scale = 5;
        else if (scale > 63)
            scale = 0;

        Hardware.setDisplayScale(scale << 10);
        WindowManager.invalidateEverything();
    }

    private static final void panDisplayBy( int xOff, int yOff )
    {
        int x = Hardware.getDisplayXOffset();
        int y = Hardware.getDisplayYOffset();
        // Each unit of xOff or yOff moves the display by 16. Example: xOff 2 adds 32 to the x
        // offset.
        Hardware.setDisplayOffsets(x + xOff * 16, y + yOff * 16);
        WindowManager.invalidateEverything();
    }

    private static final void setScaleStyle( int style )
    {
        // Changing the style, like the scale and pan, invalidates every window so all of them
        // redraw.
        Hardware.setDisplayScaleStyle(style);
        WindowManager.invalidateEverything();
    }

    /**
     * Bitmask of held shoulder buttons, using SHOULDER_MODIFIER_LEFT (1) and
     * SHOULDER_MODIFIER_RIGHT (2); it gates volume buttons and power events.
     */
    private static int sShoulderModifiers=0;
    /**
     * When set, the next power release is consumed and the flag is cleared.
     */
    private static boolean sIgnorePowerKeyUp=false;
    private static boolean sPowerKeyDown=false;
    /**
     * Latches for a jump or menu release made while a character key was down; the next release
     * takes the matching modifier bit.
     */
    private static boolean sJumpKeyWasDown=false;
    private static boolean sMenuKeyWasDown=false;
    /**
     * Kept true from the first combined press until the matching release is dropped, so repeated
     * presses do not toggle again.
     */
    private static boolean sJumpAndBackWereDown=false;
    private static boolean sJumpAndCancelWereDown=false;
    private static boolean sMenuAndBackWereDown=false;
    /**
     * Character-key-down state, set by character and some widget presses and cleared by releases
     * and morphs; it decides whether jump and menu releases are latched.
     */
    private static boolean sCharDown=false;
    /**
     * Last widget pressed and when, used to keep repeated feedback sounds quiet.
     */
    private static int sLastBeforeEvent=0;
    private static int sLastBeforeEventTimestamp=0;
    /**
     * Set by a wheel page-down press to mute the next menu press sound.
     */
    private static boolean sLastActionMenu=false;
    private static final int SHOULDER_MODIFIER_NONE = 0;
    private static final int SHOULDER_MODIFIER_LEFT = 1;
    private static final int SHOULDER_MODIFIER_RIGHT = 2;
    /**
     * Each drop flag makes handleSystemShortcuts swallow one later release of its button, so a
     * press already used by a shortcut or morph is not also delivered as a release.
     */
    private static boolean sDropNextBackButtonUp;
    private static boolean sDropNextCancelButtonUp;
    private static boolean sDropNextJumpButtonUp;
    private static boolean sDropNextMenuButtonUp;
    private static boolean sDropNextSendButtonUp;
    private static boolean sDropNextEndButtonUp;
    private static boolean sBackBeingHeld;
    private static boolean sJumpBeingHeld;
    /**
     * Set by a menu+jump press; the first of the two releases toggles the backlight.
     */
    private static boolean sToggleBacklight;
    /**
     * End of the hinge key-drop window: opening timestamp plus OPEN_HINGE_KEY_DELAY. It starts at
     * 0.
     */
    private static int sHingeOpenDelayTime;

    // Indices for the listener array mEventListeners.
    private static final int TIME_CHANGED_LISTENERS = 0;
    private static final int TIME_FORMAT_CHANGED_LISTENERS = 1;
    private static final int PROFILE_CHANGED_LISTENERS = 2;
    private static final int ENTERING_KEY_GUARD_LISTENERS = 3;
    private static final int LEAVING_KEY_GUARD_LISTENERS = 4;
    /**
     * Every index must be below NUM_EVENT_LISTENERS (24); the largest one used is
     * BATTERY_LISTENERS at 23.
     */
    private static final int BATTERY_LISTENERS = 23;
    private static final int CAMERA_LISTENERS = 5;
    private static final int PREFERENCES_CHANGED_LISTENERS = 6;
    private static final int HEADSET_LISTENERS = 7;
    private static final int EXTERNAL_HOOK_LISTENERS = 8;
    private static final int SIM_PRESENCE_LISTENERS = 9;
    private static final int HINGE_CHANGED_LISTENERS = 10;
    private static final int ACTIVE_VOICE_CALLS_LISTENERS = 11;
    private static final int BACKLIGHT_CHANGED_LISTENERS = 12;
    private static final int ACTIVE_SPEAKER_CHANGED_LISTENERS = 13;
    private static final int AUDIO_MEDIA_VOLUME_CHANGED_LISTENERS = 14;
    private static final int BATTERY_COVER_LISTENERS = 15;
    private static final int STORAGE_ACTIVITY_LISTENERS = 16;
    private static final int STORAGE_DEVICE_LISTENERS = 17;
    private static final int BLUETOOTH_STATE_LISTENERS = 18;
    private static final int THEMES_LISTENERS = 19;
    private static final int MEDIA_PLAYER_STATE_LISTENERS = 20;
    private static final int PHONE_STANDBY_TEXT_LISTENERS = 21;
    private static final int PHONE_CALL_LOG_LISTENERS = 22;

    private static final int NUM_EVENT_LISTENERS = 24;
    
    /**
     * Length of the window after a hinge opening in which key and power events are dropped, in
     * event.timestamp units.
     */
    private static final int OPEN_HINGE_KEY_DELAY = 250;
    /**
     * How far back from an event's timestamp D-pad activity blocks a jump or menu event.
     */
    private static final int DPAD_DELAY = 1000;
    private static final boolean DEBUG_EVENT_HACKS = false;

    /**
     * Slots stay null until the first registration for their type.
     */
    private static final EventListeners[] mEventListeners
        = new EventListeners[NUM_EVENT_LISTENERS];

    /**
     * These public flags turn on logging: raw events on entry, and each event as dispatchEvent
     * sends it.
     */
    public static boolean sDebugRawEvents = false;
    public static boolean sDumpDispatchedEvents = false;

}
