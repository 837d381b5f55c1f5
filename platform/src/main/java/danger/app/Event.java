package danger.app;

import danger.system.Hardware;

import java.util.Vector;

/**
 * Event objects contain event information that gets delivered to
 * Listeners. Event objects contain enough information to describe
 * any event that may be delivered to any Listener.
 *
 * @see Listener
 */

public final class Event
    implements EventType
    {

    /**
     * Event code associated with this event.
     *
     * @see EventType
     */

    public int type;

    /**
     * Additional event code describing the event. Different
     * event types have different meanings for this element.
     */

    public int what;

    /**
     * The keycode for key events.
     */

    public int keycode;

    /**
     * Additional arbitrary info. What this is varies with the
     * event type. For page and multiple-wheel widget events,
     * this is the wheel count.
     */

    public int data;

    /**
     * Additional bits of info.
     */

    public int modifiers;

    /**
     * Event timestamp, normally the system time when the
     * event object was created.
     */

    public int timestamp;

    /**
     * Optional object pointer associated with this event.
     * You can associate one of these with an event if you
     * want. Most of the time it will be null.
     */

    public Object argument;

    /**
     * Listener the event is being sent to.
     */

    public Listener target;

    /**
     * Link to the next event.
     *
     * @see Listener
     */

    Event next;

    /**
     * Link to the previous event.
     *
     * @see Listener
     */

    Event prev;

    /**
     * Whether the event has been sent.
     */

    boolean sent;

    /**
     * Initialize the event with the contents of the given event.
     */

    final void init(Event e) {
        target = e.target;
        type = e.type;
        what = e.what;
        keycode = e.keycode;
        data = e.data;
        modifiers = e.modifiers;
        timestamp = e.timestamp;
        argument = e.argument;
        // Links and the sent flag are cleared rather than copied, so the reinitialised event
        // starts out unlinked and unsent even if e is queued or sent.
        next = null;
        prev = null;
        sent = false;
    }

    /**
     * Initialize the event.
     */

    final void init(
	Listener target,
	int type,
	int what,
	int data,
        int modifiers,
        int timestamp,
	Object argument
	) {
        this.target = target;
        this.type = type;
        this.what = what;
        // With no keycode parameter, any keycode left from earlier use is zeroed here.
        this.keycode = 0;
        this.data = data;
        this.modifiers = modifiers;
        this.timestamp = timestamp;
        this.argument = argument;
        // Clearing the links here matters when an event object is reinitialised, because otherwise
        // it would keep pointing into its old chain.
        this.next = null;
        this.prev = null;
        this.sent = false;
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init(
	Listener target,
	int type,
	int what,
	int data,
	Object argument
	) {
        // These shorter forms stamp the event with the system time at the moment init is called,
        // and default modifiers and data to 0 and argument to null where they are not given.
        init(target, type, what, data, 0,
             Hardware.getSystemTime(), argument);
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init(
	Listener target,
	int type,
	int what,
	int data,
	int modifiers
	) {
        init(target, type, what, data, modifiers,
             Hardware.getSystemTime(), null);
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init(int type, int what, int data, Object argument) {
        // Forms without a Listener leave target null, so sendToTarget does nothing until
        // setListener is called.
        init(null, type, what, data, 0,
             Hardware.getSystemTime(), argument);
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init(int type, int what, int data) {
        init(null, type, what, data, 0,
             Hardware.getSystemTime(), null);
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init(int type, int what) {
        init(null, type, what, 0, 0,
             Hardware.getSystemTime(), null);
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init(int type) {
        init(null, type, 0, 0, 0,
             Hardware.getSystemTime(), null);
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init() {
        init(null, 0, 0, 0, 0,
             Hardware.getSystemTime(), null);
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init(
	Listener target,
	int type,
	int what,
	int data
	) {
        init(target, type, what, data, 0,
             Hardware.getSystemTime(), null);
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init(
	Listener target,
	int type,
	int what
	) {
        init(target, type, what, 0, 0,
             Hardware.getSystemTime(), null);
        }

    /**
     * @see #init(Listener, int, int, int, int, int, Object)
     */

    final void init(
	Listener target,
	int type
	) {
        init(target, type, 0, 0, 0,
             Hardware.getSystemTime(), null);
        }

    /**
     * Attach a ptr to a target Listener object. This listener
     * is where the event will be sent by sendToTarget().
     */

    public final void setListener(Listener inListener) {
        target = inListener;
    }

    /**
     * Get the listener currently associated with this event
     * object.
     */

    public final Listener getListener() {
        return target;
    }

    /**
     * Assign an argument object to this Event.
     * Set this to null if you don't want to have an
     * argument.
     */

    public final void setArgument(Object arg) {
        argument = arg;
    }

    /**
     * Send the event to the target Listener object using
     * its sendEvent method.
     */

    public final void sendToTarget() {
        // With a null target the event is dropped silently.
        if (target != null)
            target.sendEvent(this);
        }

    /**
     * @return true if the modifier or modifier chord
     * represented by modifierMask is or are currently
     * active.
     */

    public final boolean modifierIsActive(int modifierMask) {
        boolean active = false;
        // Every bit of the mask must be set, not just one. With modifiers 0x12, mask 0x02 gives
        // true and mask 0x03 gives false. A mask of 0 is always true.
        if ((modifiers & modifierMask) == modifierMask)
            active = true;
        return active;
        }

    /**
     * @return true if any modifier bits outside the 0xc0
     * mask are active.
     */

    public final boolean modifierIsChorded() {
        boolean chorded = false;
        // Bits 0x40 and 0x80 are ignored. Modifiers 0x80 gives false, and 0x82 gives true.
        if ((modifiers & ~0xc0) != 0)
            chorded = true;
            return chorded;
        }

    /**
     * @return the wheel count for the event.
     */

    public final int getWheelCount() {
        switch (type) {
            case EVENT_WIDGET_DOWN:
            case EVENT_WIDGET_UP:
                // For DEVICE_MULTIPLE_WHEEL the whole packed word is returned, not a single count.
                switch (what) {
                    // Page and multiple-wheel events carry
                    // the count in the event data.
                    case DEVICE_WHEEL_PAGE_DOWN:
                    case DEVICE_WHEEL_PAGE_UP:
                    case DEVICE_MULTIPLE_WHEEL:
                        return data;
                    default:
                        return 1;
                    }
            default:
                return 1;
            }
        }

    /**
     * Get the number of horizontal wheel counts for multi-wheel
     * events.
     */

    public final byte getHorizontalCount() {
        // Bits 8 to 15 of data, cast to a signed byte so counts in the other direction come out
        // negative. For data 0x0000FE03 this gives (byte)0xFE, which is -2.
        return  (byte) ((data >> 8) & 0xFF);
        }

    /**
     * Get the number of vertical wheel counts for multi-wheel
     * events.
     */

    public final byte getVerticalCount() {
        // The low 8 bits of data as a signed byte. For data 0x0000FE03 this gives 3; 0xFF would
        // give -1.
        return  (byte) (data & 0xFF);
        }

    /**
     * @return true if the event is one of the events
     * normally associated with the keyboard.
     */

    public final boolean isKeyEvent() {
        // Held events, KEY_HELD and RAW_KEY_HELD, are not counted here, though isUIEvent counts
        // KEY_HELD.
        switch (type) {
            case EVENT_RAW_KEY_DOWN:
            case EVENT_RAW_KEY_UP:
            case EVENT_RAW_KEY_REPEAT:
            case EVENT_KEY_DOWN:
            case EVENT_KEY_UP:
            case EVENT_KEY_REPEAT:
                return true;
            default:
                return false;
            }
        }

    /**
     * @return true if the event is for a menu toggle.
     */

    public final boolean isMenuEvent() {
        switch (type) {
            case EVENT_WIDGET_UP:
            case EVENT_WIDGET_DOWN:
                // Modifiers must be exactly 0 or exactly EVENT_MODIFIER_MENU_BUTTON, so any other
                // bit held alongside makes this false.
                if ((what == DEVICE_BUTTON_MENU) &&
                    ((modifiers == 0) ||
                     (modifiers == EVENT_MODIFIER_MENU_BUTTON)))

                    return true;
                break;
            }

        return false;
        }

    /**
     * @return true if the event is a UI event.
     */

    public final boolean isUIEvent() {
        // Covers shortcut, widget and key events, including WIDGET_HELD and KEY_HELD but not
        // RAW_KEY_HELD.
        switch (type) {
            case EVENT_SHORTCUT:

            case EVENT_WIDGET_UP:
            case EVENT_WIDGET_DOWN:
            case EVENT_WIDGET_HELD:

            case EVENT_RAW_KEY_DOWN:
            case EVENT_RAW_KEY_UP:
            case EVENT_RAW_KEY_REPEAT:
            case EVENT_KEY_DOWN:
            case EVENT_KEY_UP:
            case EVENT_KEY_REPEAT:
            case EVENT_KEY_HELD:

                return true;

            default:
                return false;
            }
        }

    /**
     * Returns true if debugPrint() would filter the event as
     * too noisy when torrential events are ignored.
     */

    private static final boolean debugPrintIsTooNoisy(int type) {
        // Only consulted when the debug filter is empty, because any filter entries override the
        // result in debugPrint.
        switch (type) {
            case EVENT_NETWORK_ACTIVITY:
            case EVENT_WINDOW_PAINT:
            case EVENT_SIGNAL_STRENGTH:
            case EVENT_PERIODIC_PULSE:
            case EVENT_ALARM:
            case EVENT_TIMER:
            case EVENT_MINUTE_TICK:
            case EVENT_BATTERY_STATE_CHANGED:
                return true;
            default:
                return false;
            }
        }


    /* * * * * * * * * * * * Debugging facilities * * * * * * * * * * * */


    private static int sDebugPrintCount = 0;
    private static Vector sDebugPrintFilter = new Vector();


    /**
     * Prints a string representation of the event to System.out
     * if the debug print filter is empty or contains the event.
     * When the filter is empty and ignoreTorrential is true,
     * noisy events are not printed.
     */

    public final void debugPrint(
        String beforeMessage, String afterMessage, boolean ignoreTorrential
    ) {
        // Bits above 32 get no label and appear only through their effect on the chord and menu
        // checks.
        String modifiersString = "";
        int longest_type_string = 20;
        int longest_what_string = 20;

        if (EVENT_MODIFIER_CAPS == (modifiers & EVENT_MODIFIER_CAPS)) modifiersString += "CAPS|";
        if (EVENT_MODIFIER_ALT == (modifiers & EVENT_MODIFIER_ALT)) modifiersString += "ALT|";
        if (EVENT_MODIFIER_SYM == (modifiers & EVENT_MODIFIER_SYM)) modifiersString += "SYM|";
        if (EVENT_MODIFIER_BACK_BUTTON == (modifiers & EVENT_MODIFIER_BACK_BUTTON)) modifiersString += "BACK_BUTTON|";
        if (EVENT_MODIFIER_MENU_BUTTON == (modifiers & EVENT_MODIFIER_MENU_BUTTON)) modifiersString += "MENU_BUTTON|";
        if (EVENT_MODIFIER_JUMP_BUTTON == (modifiers & EVENT_MODIFIER_JUMP_BUTTON)) modifiersString += "JUMP_BUTTON|";
        // Drops the trailing separator left by the last flag. For modifiers 0x12 the string
        // becomes "ALT|MENU_BUTTON".
        if (
            (modifiersString.length() > 0)
            && (modifiersString.charAt(modifiersString.length()-1) == '|')
        ) modifiersString = modifiersString.substring(0, modifiersString.length()-1);

        String[] r = new String[2];
        debugPrintTypeToString(type, what, data, r);

        String typeString = r[0];
        String whatString = r[1];

        boolean ignore = false;

        if (ignoreTorrential && debugPrintIsTooNoisy(type))
            ignore = true;

        if (typeString.length() > 0) {
            int filterSize = sDebugPrintFilter.size();
            if (filterSize > 0) {
                ignore = true;
                // The loop stops at the first matching entry. Type entries match on type alone;
                // entries added by widget name carry type 0 and so match only through the what
                // code of a WIDGET_UP, WIDGET_DOWN or WIDGET_HELD event.
                for (int i=0; (i<filterSize) && ignore; i++) {
                    int[] filter = (int[]) sDebugPrintFilter.elementAt(i);
                    int filter_type = filter[0];
                    int filter_what = filter[1];
                    // A non-empty filter replaces the torrential check: ignore is forced back to
                    // true here and is cleared only by a match, so a listed noisy event still
                    // prints and an unlisted quiet one does not.
                    boolean isWidget = (
                        (type == EVENT_WIDGET_DOWN)
                        || (type == EVENT_WIDGET_HELD)
                        || (type == EVENT_WIDGET_UP)
                    );
                    boolean typeIsWidget =   isWidget;
                    if (filter_type == type) {
                        ignore = false;
                    } else if (typeIsWidget) {
                        if (filter_what == what) {
                            ignore = false;
                        }
                    }
                }
            }
            if ( !ignore ) {
                if (beforeMessage != null)
                    System.out.println(beforeMessage);
                // Left-pads to 20 columns. A longer name is printed whole, because n is then
                // negative and the loop does not run.
                int n = 20 - typeString.length();
                for (int i=0; i<n; i++) typeString = " " + typeString;
                n = 20 - whatString.length();
                for (int i=0; i<n; i++) whatString = " " + whatString;
                if ( ! modifiersString.equals("") ) {
                    modifiersString = "[" + modifiersString + "]";
                    System.out.println(
                        Integer.toString(sDebugPrintCount++)
                        + ' ' + typeString
                        + '(' + whatString
                        + ", " + modifiersString
                        + ", " + data + ")"
                        + "   " + Integer.toString(timestamp)
                    );
                } else {
                    System.out.println(
                        Integer.toString(sDebugPrintCount++)
                        + ' ' + typeString
                        + '(' + whatString
                        + ", " + data + ")"
                        + "   " + Integer.toString(timestamp)
                    );
                }
                if (afterMessage != null) System.out.println(afterMessage);
            }
        }
    }

    /**
     * Returns strings in the array r corresponding to type and what.
     * Element 0 is the type string and element 1 is the
     * what string.
     */

    private static final void debugPrintTypeToString(int type, int what, int data, String[] r) {
        // r must have at least two elements. r[0] always ends up non-empty, either a name or the
        // type as a decimal number. r[1] stays "" for types and what codes with no entry below.
        r[0] = "UNKNOWN";
        r[1] = "";

        switch (type) {
            case EVENT_RAW_KEY_DOWN:
                r[0] = "RAW_KEY_DOWN";
                break;
            case EVENT_RAW_KEY_UP:
                r[0] = "RAW_KEY_UP";
                break;
            case EVENT_RAW_KEY_REPEAT:
                r[0] = "RAW_KEY_REPEAT";
                break;
            case EVENT_RAW_KEY_HELD:
                r[0] = "RAW_KEY_HELD";
                break;
            case EVENT_KEY_DOWN:
                r[0] = "KEY_DOWN";
                break;
            case EVENT_KEY_UP:
                r[0] = "KEY_UP";
                break;
            case EVENT_KEY_HELD:
                r[0] = "KEY_HELD";
                break;
            case EVENT_KEY_REPEAT:
                r[0] = "KEY_REPEAT";
                break;
            case EVENT_WIDGET_UP:
                r[0] = "WIDGET_UP";
                break;
            case EVENT_WIDGET_DOWN:
                r[0] = "WIDGET_DOWN";
                break;
            case EVENT_WIDGET_HELD:
                r[0] = "WIDGET_HELD";
                break;
            case EVENT_SHORTCUT:
                r[0] = "SHORTCUT";
                break;
            case EVENT_POWER_ON:
                r[0] = "POWER_ON";
                break;
            case EVENT_HINGE_CHANGED:
                r[0] = "HINGE_CHANGED";
                break;
            case EVENT_MENU_SHOWN:
                r[0] = "MENU_SHOWN";
                break;
            case EVENT_MENU_HIDDEN:
                r[0] = "MENU_HIDDEN";
                break;
            case EVENT_BATTERY_STATE_CHANGED:
                r[0] = "BATTERY_STATE_CHANGED";
                break;
            case EVENT_WINDOW_PAINT:
                r[0] = "WINDOW_PAINT";
                break;
            case EVENT_MINUTE_TICK:
                r[0] = "MINUTE_TICK";
                break;
            case EVENT_ALARM:
                r[0] = "ALARM";
                break;
            case EVENT_PERIODIC_PULSE:
                r[0] = "PERIODIC_PULSE";
                break;
            case EVENT_TIMER:
                r[0] = "TIMER";
                break;
            case EVENT_NETWORK_ACTIVITY:
                r[0] = "NETWORK_ACTIVITY";
                break;
            case EVENT_SIGNAL_STRENGTH:
                r[0] = "SIGNAL_STRENGTH";
                break;
            case EVENT_USB_STATUS:
                r[0] = "USB_STATUS";
                break;
            case EVENT_CAMERA_STATUS:
                r[0] = "CAMERA_STATUS";
                break;
            case EVENT_HEADSET_STATUS:
                r[0] = "HEADSET_STATUS";
                break;
            case EVENT_POWER_SWITCH_UP:
                r[0] = "POWER_SWITCH_UP";
                break;
            case EVENT_POWER_SWITCH_DOWN:
                r[0] = "POWER_SWITCH_DOWN";
                break;
            case EVENT_KEY_META:
                r[0] = "KEY_META";
                break;
            default:
                r[0] = Integer.toString(type);
                break;
        }

        switch (type) {
            case EVENT_KEY_META:
                switch (what) {
                    case DEVICE_META_NONE:
                        r[1] = "NONE";
                        break;
                    case DEVICE_META_ALT:
                        r[1] = "ALT";
                        break;
                    case DEVICE_META_CAPS:
                        r[1] = "CAPS";
                        break;
                    case DEVICE_META_CAPS_LOCKED:
                        r[1] = "CAPS_LOCKED";
                        break;
                    case DEVICE_META_ALT_LOCKED:
                        r[1] = "ALT_LOCKED";
                        break;
                    case DEVICE_META_SHIFT_ALT:
                        r[1] = "SHIFT_ALT";
                        break;
                    default:
                        r[1] = "UNKNOWN";
                        break;
                    }
                break;
            case EVENT_KEY_DOWN:
            case EVENT_KEY_UP:
            case EVENT_KEY_HELD:
            case EVENT_KEY_REPEAT:
                // Key events show both what and data as characters, in the form 'a':'A'.
                r[1] = "'" + (char) what + "':'" + (char) data + '\'';
                break;
            case EVENT_RAW_KEY_DOWN:
            case EVENT_RAW_KEY_UP:
            case EVENT_RAW_KEY_HELD:
            case EVENT_RAW_KEY_REPEAT:
                // Raw key events show what in hex and then its name from
                // debugPrintKeycodeToString, which returns "UNKNOWN" for unlisted codes.
                r[1] = "0x" + Integer.toHexString(what) + ':' + debugPrintKeycodeToString(what);
                break;
            case EVENT_WIDGET_UP:
            case EVENT_WIDGET_DOWN:
            case EVENT_WIDGET_HELD:
                switch (what) {
                    case DEVICE_WHEEL:
                        r[1] = "WHEEL";
                        break;
                    case DEVICE_WHEEL_BUTTON:
                        r[1] = "WHEEL_BUTTON";
                        break;

                    case DEVICE_BUTTON_BACK:
                        r[1] = "BUTTON_BACK";
                        break;
                    case DEVICE_BUTTON_MENU:
                        r[1] = "BUTTON_MENU";
                        break;
                    case DEVICE_BUTTON_JUMP:
                        r[1] = "BUTTON_JUMP";
                        break;
                    case DEVICE_MULTIPLE_WHEEL:
                        r[1] = "MULTIPLE_WHEEL";
                        break;

                    case DEVICE_ARROW_LEFT:
                        r[1] = "ARROW_LEFT";
                        break;
                    case DEVICE_ARROW_UP:
                        r[1] = "ARROW_UP";
                        break;
                    case DEVICE_ARROW_DOWN:
                        r[1] = "ARROW_DOWN";
                        break;
                    case DEVICE_ARROW_RIGHT:
                        r[1] = "ARROW_RIGHT";
                        break;

                    case DEVICE_ARROW_UP_LEFT:
                        r[1] = "ARROW_UP_LEFT";
                        break;
                    case DEVICE_ARROW_DOWN_LEFT:
                        r[1] = "ARROW_DOWN_LEFT";
                        break;
                    case DEVICE_ARROW_UP_RIGHT:
                        r[1] = "ARROW_UP_RIGHT";
                        break;
                    case DEVICE_ARROW_DOWN_RIGHT:
                        r[1] = "ARROW_DOWN_RIGHT";
                        break;

                    case DEVICE_WHEEL_PAGE_UP:
                        r[1] = "PAGE_UP";
                        break;
                    case DEVICE_WHEEL_PAGE_DOWN:
                        r[1] = "PAGE_DOWN";
                        break;

                    case DEVICE_BUTTON_LEFT_SHOULDER:
                        r[1] = "LEFT_SHOULDER";
                        break;
                    case DEVICE_BUTTON_RIGHT_SHOULDER:
                        r[1] = "RIGHT_SHOULDER";
                        break;

                    case DEVICE_BUTTON_VOLUME_UP:
                        r[1] = "VOLUME_UP";
                        break;
                    case DEVICE_BUTTON_VOLUME_DOWN:
                        r[1] = "VOLUME_DOWN";
                        break;

                    case SystemEventIds.DEVICE_TRACKBALL_LEFT:
                        r[1] = "TRACKBALL_LEFT";
                        break;
                    case SystemEventIds.DEVICE_TRACKBALL_RIGHT:
                        r[1] = "TRACKBALL_RIGHT";
                        break;
                    case SystemEventIds.DEVICE_TRACKBALL_UP:
                        r[1] = "TRACKBALL_UP";
                        break;
                    case SystemEventIds.DEVICE_TRACKBALL_DOWN:
                        r[1] = "TRACKBALL_DOWN";
                        break;

                    case DEVICE_BUTTON_END:
                        r[1] = "END";
                        break;
                    case DEVICE_BUTTON_SEND:
                        r[1] = "SEND";
                        break;

                    case DEVICE_BUTTON_DONE:
                        r[1] = "DONE";
                        break;
                    case DEVICE_BUTTON_CANCEL:
                        r[1] = "CANCEL";
                        break;
                    }
                    break;
            case EVENT_SHORTCUT:
                switch (what) {
                    case 6:
                        r[1] = "ARROW_UP";
                        break;
                    case 3:
                        r[1] = "ARROW_LEFT";
                        break;
                    case 5:
                        r[1] = "ARROW_DOWN";
                        break;
                    case 4:
                        r[1] = "ARROW_RIGHT";
                        break;
                    case 13:
                        r[1] = "RETURN_KEY";
                        break;
                    case 8:
                        r[1] = "DISCARD_KEY";
                        break;
                    case 2:
                        r[1] = "BACK";
                        break;
                    case 16:
                        r[1] = "CANCEL";
                        break;
                    case 21:
                        r[1] = "SEND";
                        break;
                    case 22:
                        r[1] = "END";
                        break;
                    case 7:
                        r[1] = "WHEEL";
                        break;
                    case 19:
                        r[1] = "PAGE_UP_BUTTON";
                        break;
                    case 20:
                        r[1] = "PAGE_DOWN_BUTTON";
                        break;
                    case 17:
                        r[1] = "LEFT_SHOULDER";
                        break;
                    case 18:
                        r[1] = "RIGHT_SHOULDER";
                        break;
                    default:
                        // Unlisted shortcut codes are shown as the character itself.
                        r[1] = "" + (char) what;
                        break;
                    }
                    break;
            case EVENT_HINGE_CHANGED:
                switch (what) {
                    case WHAT_HINGE_OPENED:
                        r[1] = "OPENED";
                        break;
                    case WHAT_HINGE_CLOSED:
                        r[1] = "CLOSED";
                        break;
                    default:
                        // nothing for other hinge states
                        break;
                    }
                    break;
            default:
                // nothing for other types
                break;
            }
        }

    /**
     * Converts a name string into values in the two element integer
     * array r. Element 0 is the event type, element 1 is the widget
     * what code.
     *
     * If the name is unknown, both r[0] and r[1] are set to -1.
     */

    private static final void debugPrintNameToEvent(String name, int[] r) {
        // Both slots start at 0, so a type name leaves r[1] at 0 and a widget name leaves r[0] at
        // 0. That 0 is what debugPrintFilterDump relies on to tell the two apart.
        r[0] = 0;
        r[1] = 0;

        // Matching ignores case. A null name throws NullPointerException, because equalsIgnoreCase
        // is called on it.
        if (name.equalsIgnoreCase("key_down")) {
            r[0] = EVENT_KEY_DOWN; return; }
        if (name.equalsIgnoreCase("key_meta")) {
            r[0] = EVENT_KEY_META; return; }
        if (name.equalsIgnoreCase("key_repeat")) {
            r[0] = EVENT_KEY_REPEAT; return; }
        if (name.equalsIgnoreCase("key_up")) {
            r[0] = EVENT_KEY_UP; return; }
        if (name.equalsIgnoreCase("key_held")) {
            r[0] = EVENT_KEY_HELD; return; }
        if (name.equalsIgnoreCase("raw_key_down")) {
            r[0] = EVENT_RAW_KEY_DOWN; return; }
        if (name.equalsIgnoreCase("raw_key_repeat")) {
            r[0] = EVENT_RAW_KEY_REPEAT; return; }
        if (name.equalsIgnoreCase("raw_key_up")) {
            r[0] = EVENT_RAW_KEY_UP; return; }
        if (name.equalsIgnoreCase("raw_key_held")) {
            r[0] = EVENT_RAW_KEY_HELD; return; }
        if (name.equalsIgnoreCase("shortcut")) {
            r[0] = EVENT_SHORTCUT; return; }

        if (name.equalsIgnoreCase("arrow_down")) {
            r[1] = DEVICE_ARROW_DOWN; return; }
        if (name.equalsIgnoreCase("arrow_up")) {
            r[1] = DEVICE_ARROW_UP; return; }
        if (name.equalsIgnoreCase("arrow_left")) {
            r[1] = DEVICE_ARROW_LEFT; return; }
        if (name.equalsIgnoreCase("arrow_right")) {
            r[1] = DEVICE_ARROW_RIGHT; return; }
        if (name.equalsIgnoreCase("arrow_up_left")) {
            r[1] = DEVICE_ARROW_UP_LEFT; return; }
        if (name.equalsIgnoreCase("arrow_up_right")) {
            r[1] = DEVICE_ARROW_UP_RIGHT; return; }
        if (name.equalsIgnoreCase("arrow_down_left")) {
            r[1] = DEVICE_ARROW_DOWN_LEFT; return; }
        if (name.equalsIgnoreCase("arrow_down_right")) {
            r[1] = DEVICE_ARROW_DOWN_RIGHT; return; }

        if (name.equalsIgnoreCase("back")) {
            r[1] = DEVICE_BUTTON_BACK; return; }
        if (name.equalsIgnoreCase("cancel")) {
            r[1] = DEVICE_BUTTON_CANCEL; return; }
        if (name.equalsIgnoreCase("done")) {
            r[1] = DEVICE_BUTTON_DONE; return; }
        if (name.equalsIgnoreCase("end")) {
            r[1] = DEVICE_BUTTON_END; return; }
        if (name.equalsIgnoreCase("jump")) {
            r[1] = DEVICE_BUTTON_JUMP; return; }
        if (name.equalsIgnoreCase("menu")) {
            r[1] = DEVICE_BUTTON_MENU; return; }
        if (name.equalsIgnoreCase("send")) {
            r[1] = DEVICE_BUTTON_SEND; return; }

        if (name.equalsIgnoreCase("left_shoulder")) {
            r[1] = DEVICE_BUTTON_LEFT_SHOULDER; return; }
        if (name.equalsIgnoreCase("right_shoulder")) {
            r[1] = DEVICE_BUTTON_RIGHT_SHOULDER; return; }

        if (name.equalsIgnoreCase("wheel")) {
            r[1] = DEVICE_WHEEL; return; }
        if (name.equalsIgnoreCase("multiple_wheel")) {
            r[1] = DEVICE_MULTIPLE_WHEEL; return; }

        if (name.equalsIgnoreCase("volume_up")) {
            r[1] = DEVICE_BUTTON_VOLUME_UP; return; }
        if (name.equalsIgnoreCase("volume_down")) {
            r[1] = DEVICE_BUTTON_VOLUME_DOWN; return; }

        if (name.equalsIgnoreCase("wheel_button")) {
            r[1] = DEVICE_WHEEL_BUTTON; return; }
        if (name.equalsIgnoreCase("wheel_page_up")) {
            r[1] = DEVICE_WHEEL_PAGE_UP; return; }
        if (name.equalsIgnoreCase("wheel_page_down")) {
            r[1] = DEVICE_WHEEL_PAGE_DOWN; return; }

        if (name.equalsIgnoreCase("meta")) {
            // same as key_meta
            r[0] = EVENT_KEY_META; return; }

        if (name.equalsIgnoreCase("trackball_down")) {
            r[1] = SystemEventIds.DEVICE_TRACKBALL_DOWN; return; }
        if (name.equalsIgnoreCase("trackball_up")) {
            r[1] = SystemEventIds.DEVICE_TRACKBALL_UP; return; }
        if (name.equalsIgnoreCase("trackball_left")) {
            r[1] = SystemEventIds.DEVICE_TRACKBALL_LEFT; return; }
        if (name.equalsIgnoreCase("trackball_right")) {
            r[1] = SystemEventIds.DEVICE_TRACKBALL_RIGHT; return; }

        // -1 in r[0] is the only failure signal that callers check.
        r[0] = -1;
        r[1] = -1;
        }

    /**
     * Returns a name for a raw keycode.
     */

    private static final String debugPrintKeycodeToString(int keycode) {
        switch (keycode) {
            case 16: return "KEY_1";
            case 17: return "KEY_2";
            case 18: return "KEY_3";
            case 19: return "KEY_4";
            case 20: return "KEY_5";
            case 21: return "KEY_6";
            case 22: return "KEY_7";
            case 23: return "KEY_8";
            case 24: return "KEY_9";
            case 25: return "KEY_0";
            case 32: return "KEY_Q";
            case 33: return "KEY_W";
            case 34: return "KEY_E";
            case 35: return "KEY_R";
            case 36: return "KEY_T";
            case 37: return "KEY_Y";
            case 38: return "KEY_U";
            case 39: return "KEY_I";
            case 40: return "KEY_O";
            case 41: return "KEY_P";
            case 48: return "KEY_A";
            case 49: return "KEY_S";
            case 50: return "KEY_D";
            case 51: return "KEY_F";
            case 52: return "KEY_G";
            case 53: return "KEY_H";
            case 54: return "KEY_J";
            case 55: return "KEY_K";
            case 56: return "KEY_L";
            case 64: return "KEY_Z";
            case 65: return "KEY_X";
            case 66: return "KEY_C";
            case 67: return "KEY_V";
            case 68: return "KEY_B";
            case 69: return "KEY_N";
            case 70: return "KEY_M";
            case 80: return "KEY_COMMA";
            case 81: return "KEY_AT";
            case 82: return "KEY_PERIOD";
            case 83: return "KEY_QUESTION_MARK";
            case 84: return "KEY_LEFT_SPACE";
            case 85: return "KEY_MIDDLE_SPACE";
            case 86: return "KEY_RIGHT_SPACE";
            case 87: return "KEY_SYM";
            case 88: return "KEY_LEFT_SHIFT";
            case 89: return "KEY_LEFT_ALT";
            case 90: return "KEY_RIGHT_SHIFT";
            case 91: return "KEY_RIGHT_ALT";
            case 92: return "KEY_DEL";
            case 93: return "KEY_ENTER";
            case 96: return "BUTTON_UP_ARROW";
            case 97: return "BUTTON_DOWN_ARROW";
            case 98: return "BUTTON_LEFT_ARROW";
            case 99: return "BUTTON_RIGHT_ARROW";
            case 100: return "KEY_POWER";
            case 101: return "KEY_RESET";
            case 102: return "KEY_SIM";
            case 103: return "BUTTON_JUMP";
            case 104: return "BUTTON_MENU";
            case 105: return "BUTTON_BACK";
            case 106: return "BUTTON_WHEEL";
            case 107: return "WHEEL_UP";
            case 108: return "WHEEL_DOWN";
            case 109: return "BUTTON_PAGE_UP";
            case 110: return "BUTTON_PAGE_DOWN";
            case 111: return "BUTTON_DONE";
            case 112: return "BUTTON_CANCEL";
            case 113: return "BUTTON_LEFT_SHOULDER";
            case 114: return "BUTTON_RIGHT_SHOULDER";
            case 115: return "BUTTON_VOLUME_UP";
            case 116: return "BUTTON_VOLUME_DOWN";
            default: return "UNKNOWN";
            }
        }

    /**
     * Prints a string representation of the event to System.out,
     * ignoring torrential events.
     */

    public final void debugPrint() {
        // Same as passing null messages and true for ignoreTorrential.
        debugPrint(null, null, true);
        }

    /**
     * Prints a string representation of the event to System.out,
     * ignoring torrential events.
     */

    public final void debugPrint(String beforeMessage, String afterMessage) {
        debugPrint(beforeMessage, afterMessage, true);
        }

    /**
     * Adds an event (name as understood by debugPrintNameToEvent())
     * to the filter used by debugPrint().
     */

    public static final void debugPrintFilterAdd(String name) {
        int[]  r = new int[2];
        debugPrintNameToEvent(name, r);
        // Unknown names are reported and not added.
        if (r[0] == -1) {
            System.out.println("Unknown event: " + name);
        } else {
            boolean contains = false;
            int sz = sDebugPrintFilter.size();
            // Entries are compared field by field, so adding the same name twice, in any case,
            // stores it only once.
            for (int i=0; i<sz && !contains; i++) {
                int[] filter = (int[]) sDebugPrintFilter.elementAt(i);
                contains = filter[0] == r[0] && filter[1] == r[1];
            }
            if ( ! contains) {
                System.out.println("Adding event to filter: " + name);
                // r is a new array on every call, so each stored entry is its own object.
                sDebugPrintFilter.addElement(r);
            }
        }
    }

    /**
     * Removes an event (name as understood by debugPrintNameToEvent())
     * from the filter used by debugPrint().
     */

    public static final void debugPrintFilterRemove(String name) {
        int[]  r = new int[2];
        debugPrintNameToEvent(name, r);
        if (r[0] == -1) {
            System.out.println("Unknown event: " + name);
        } else {
            int[] remove = null;
            int sz = sDebugPrintFilter.size();
            for (int i=0; i<sz; i++) {
                int[] filter = (int[]) sDebugPrintFilter.elementAt(i);
                if (filter[0] == r[0] &&  filter[1] == r[1]) {
                    remove = filter;
                    break;
                }
            }
            if (remove == null) {
                System.out.println("Event not in filter: " + name);
            } else {
                System.out.println("Removing event from filter: " + name);
                // removeElement compares with equals, which for arrays means the same array
                // object, so the stored entry found above is passed rather than the freshly parsed
                // r.
                sDebugPrintFilter.removeElement(remove);
            }
        }
    }

    /**
     * Removes all events from the filter used by debugPrint().
     */

    public static final void debugPrintFilterClear() {
        // An empty filter makes debugPrint fall back to printing everything except the noisy
        // events.
        sDebugPrintFilter.removeAllElements();
    }

    /**
     * Prints all events in the filter used by debugPrint().
     */

    public static final void debugPrintFilterDump() {
        String[] r;
        int filter_type;
        int filter_what;
        int[] filter;
        int sz = sDebugPrintFilter.size();
        for (int i=0; i<sz; i++) {
            filter = (int[]) sDebugPrintFilter.elementAt(i);
            filter_type = filter[0];
            filter_what = filter[1];
            r = new String[2];
            // entries without a type are widget what codes
            if (filter_type == 0) filter_type = EVENT_WIDGET_UP;
            // data is 0 because only the type and what names are used here.
            debugPrintTypeToString(filter_type, filter_what, 0, r);
            if (r[0].equals("WIDGET_UP")) {
                r[0] = r[1];
            }
            System.out.println("" + i + ": " + r[0]);
        }
    }

    /**
     * Adds all known events to the filter used by debugPrint().
     */

    public static final void debugPrintFilterAddAll() {
        // Clearing first makes the filter hold exactly this list afterwards. Each add also prints
        // a line.
        debugPrintFilterClear();
        debugPrintFilterAdd("arrow_down");
        debugPrintFilterAdd("arrow_down_left");
        debugPrintFilterAdd("arrow_down_right");
        debugPrintFilterAdd("arrow_left");
        debugPrintFilterAdd("arrow_right");
        debugPrintFilterAdd("arrow_up");
        debugPrintFilterAdd("arrow_up_left");
        debugPrintFilterAdd("arrow_up_right");
        debugPrintFilterAdd("back");
        debugPrintFilterAdd("cancel");
        debugPrintFilterAdd("done");
        debugPrintFilterAdd("end");
        debugPrintFilterAdd("jump");
        debugPrintFilterAdd("key_down");
        debugPrintFilterAdd("key_held");
        debugPrintFilterAdd("key_repeat");
        debugPrintFilterAdd("key_up");
        debugPrintFilterAdd("left_shoulder");
        debugPrintFilterAdd("menu");
        debugPrintFilterAdd("meta");
        debugPrintFilterAdd("multiple_wheel");
        debugPrintFilterAdd("raw_key_down");
        debugPrintFilterAdd("raw_key_held");
        debugPrintFilterAdd("raw_key_repeat");
        debugPrintFilterAdd("raw_key_up");
        debugPrintFilterAdd("right_shoulder");
        debugPrintFilterAdd("send");
        debugPrintFilterAdd("shortcut");
        debugPrintFilterAdd("volume_down");
        debugPrintFilterAdd("volume_up");
        debugPrintFilterAdd("wheel");
        debugPrintFilterAdd("wheel_button");
        debugPrintFilterAdd("wheel_page_down");
        debugPrintFilterAdd("wheel_page_up");
        debugPrintFilterAdd("trackball_left");
        debugPrintFilterAdd("trackball_right");
        debugPrintFilterAdd("trackball_up");
        debugPrintFilterAdd("trackball_down");
    }

    /* * * * * * * * * * * * Constructors * * * * * * * * * * * * * * * */

    /**
     * Constructor for the Event class. This is not public. If
     * you need to create a new event just do it with a call to
     * the public Event() constructor.
     */

    private Event(boolean ignored) {
        }

    /**
     * Creates a blank event with all fields left at their
     * default values, without reading the system time.
     */

    static public final Event makeBlankEvent() {
        // The boolean constructor skips Hardware.getSystemTime, so the blank event has timestamp 0
        // as well as a null target and argument.
        return new Event(false);
        }

    /**
     * Public full-blown Event constructor.
     */

    public Event(
        Listener target,
        int type,
        int what,
        int data,
        int modifiers,
        int timestamp,
        Object argument
        ) {
        // keycode is not a parameter and stays 0; next and prev stay null. Only the copy
        // constructor and init(Event) carry a keycode over.
        this.target = target;
        this.type = type;
        this.what = what;
        this.data = data;
        this.modifiers = modifiers;
        this.timestamp = timestamp;
        this.argument = argument;
        this.sent = false;
        
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(
    	Listener target,
    	int type,
    	int what,
    	int data,
    	Object argument
    	) {
        // Modifiers default to 0, and the timestamp is read when the object is constructed.
        this(
    	    target,
    	    type,
    	    what,
    	    data,
    	    0,
    	    Hardware.getSystemTime(),
    	    argument);
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(
    	Listener target,
    	int type,
    	int what,
    	int data,
    	int modifiers
    	) {
        this(
    	    target,
    	    type,
    	    what,
    	    data,
    	    modifiers,
    	    Hardware.getSystemTime(),
    	    null);
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(int type, int what, int data, Object argument) {
        this(
    	    null,
    	    type,
    	    what,
    	    data,
    	    0,
    	    Hardware.getSystemTime(),
    	    argument);
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(int type, int what, Object argument) {
        this(
    	    null,
    	    type,
    	    what,
    	    0,
    	    0,
    	    Hardware.getSystemTime(),
    	    argument);
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(int type, int what, int data) {
        this(
    	    null,
    	    type,
    	    what,
    	    data,
    	    0,
    	    Hardware.getSystemTime(),
    	    null);
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(int type, int what) {
        this(
    	    null,
    	    type,
    	    what,
    	    0,
    	    0,
    	    Hardware.getSystemTime(),
    	    null);
        }

    /** Returns the event code, the type field. */
    public final int getType() {
        return type;
    }

    /** Returns the what field. */
    public final int getWhat() {
        return what;
    }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(int type) {
        this(
    	    null,
    	    type,
    	    0,
    	    0,
    	    0,
    	    Hardware.getSystemTime(),
    	    null);
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event() {
        // Type 0 is not named in debugPrintTypeToString, so debugPrint shows it as "0".
        this(
    	    null,
    	    0,
    	    0,
    	    0,
    	    0,
    	    Hardware.getSystemTime(),
    	    null);
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(
    	Listener target,
    	int type,
    	int what,
    	int data
    	) {
        this(
    	    target,
    	    type,
    	    what,
    	    data,
    	    0,
    	    Hardware.getSystemTime(),
    	    null);
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(
    	Listener target,
    	int type,
    	int what) {
        this(
    	    target,
    	    type,
    	    what,
    	    0,
    	    0,
    	    Hardware.getSystemTime(),
    	    null);
        }

    /**
     * @see #Event(Listener, int, int, int, int, int, Object)
     */

    public Event(
    	Listener target, int type) {
        this(
    	    target,
    	    type,
    	    0,
    	    0,
    	    0,
    	    Hardware.getSystemTime(),
    	    null);
        }

    /**
     * Copy constructor.
     */

    public Event(Event e) {
        // The copy gets new null links and an unsent flag, whatever the state of e, so it is never
        // part of e's chain.
        type = e.type;
        what = e.what;
        data = e.data;
        modifiers = e.modifiers;
        timestamp = e.timestamp;
        argument = e.argument;
        target = e.target;
        keycode = e.keycode;
        }
    }
