package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceIDs;
import danger.system.HardwareCapabilities;
import danger.system.Strings;

/**
 * A Shortcut represents a single click or keystroke that is meant to be a
 * substitute for selecting a menu item.  Shortcuts are labelled either with
 * their key or with special glyphs in the system font.
 *
 * @hide
 */
public final class Shortcut {
    
    /**
     * Special shortcuts use values below ' ', so they cannot collide with printable key shortcuts.
     */
    public static final char NONE = 0;
    public static final char LABEL_ONLY = 1;
    public static final char BACK_BUTTON = 2;
    public static final char ARROW_LEFT = 3;
    public static final char ARROW_RIGHT = 4;
    public static final char ARROW_DOWN = 5;
    public static final char ARROW_UP = 6;
    public static final char WHEEL = 7;
    public static final char CANCEL_BUTTON = 16;
    public static final char LEFT_SHOULDER_BUTTON = 17;
    public static final char RIGHT_SHOULDER_BUTTON = 18;
    public static final char PAGE_UP_BUTTON = 19;
    public static final char PAGE_DOWN_BUTTON = 20;
    public static final char SEND_BUTTON = 21;
    public static final char END_BUTTON = 22;

    /**
     * These equal the control codes of the keys themselves, so Event.what passes through
     * unchanged.
     */
    public static final char RETURN_KEY = 13;
    public static final char DISCARD_KEY = 8;
	
    /**
     * Bit flags; they may be combined.
     */
    public static final char MODIFIER_MENU = 1;
    public static final char MODIFIER_SHIFT = 2;
    public static final char MODIFIER_ALT = 4;

    /**
     * @internal
     * Returns false for shortcuts that map to dedicated buttons, the arrows
     * or the discard key.
     */
    public static final boolean menuRequired(char s) {
        // Shortcuts on dedicated hardware keys can be triggered without opening the menu.
        switch (s) {
            case BACK_BUTTON:
            case ARROW_LEFT:
            case ARROW_RIGHT:
            case ARROW_DOWN:
            case ARROW_UP:
            case CANCEL_BUTTON:
            case LEFT_SHOULDER_BUTTON:
            case RIGHT_SHOULDER_BUTTON:
            case PAGE_UP_BUTTON:
            case PAGE_DOWN_BUTTON:
            case SEND_BUTTON:
            case END_BUTTON:
            case DISCARD_KEY:
                return false;
            default:
                return true;
        }
    }
    
    /**
     * @internal
     * Tell what shortcutChar, if any, corresponds to an Event.what
     */
    public static final char shortcutCharFromWidget(int inWhichWidget) {
        // Widgets with no mapping yield NONE.
        char shortcutChar = NONE;
        switch(inWhichWidget) {
        case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
            shortcutChar = RIGHT_SHOULDER_BUTTON;
            break;
        case EventType.DEVICE_BUTTON_LEFT_SHOULDER:
            shortcutChar = LEFT_SHOULDER_BUTTON;
            break;
        case EventType.DEVICE_BUTTON_END:
            shortcutChar = END_BUTTON;
            break;
        case EventType.DEVICE_WHEEL_PAGE_DOWN:
            shortcutChar = PAGE_DOWN_BUTTON;
            break;
        case EventType.DEVICE_WHEEL_PAGE_UP:
            shortcutChar = PAGE_UP_BUTTON;
            break;
        case EventType.DEVICE_ARROW_UP:
            shortcutChar = ARROW_UP;
            break;
        case EventType.DEVICE_ARROW_LEFT:
            shortcutChar = ARROW_LEFT;
            break;
        case EventType.DEVICE_ARROW_RIGHT:
            shortcutChar = ARROW_RIGHT;
            break;
        case EventType.DEVICE_ARROW_DOWN:
            shortcutChar = ARROW_DOWN;
            break;
        case EventType.DEVICE_BUTTON_BACK:
            shortcutChar = BACK_BUTTON;
            break;
        case EventType.DEVICE_BUTTON_CANCEL:
            shortcutChar = CANCEL_BUTTON;
            break;
        case EventType.DEVICE_BUTTON_SEND:
            shortcutChar = SEND_BUTTON;
            break;
	}

        return shortcutChar;
    }

    /**
     * @internal
     */
    public final static String makeShortcutLabel(char shortcut, boolean includeMenuGlyph) {
        int modifiers = includeMenuGlyph ? MODIFIER_MENU : 0;
        return makeShortcutLabel(shortcut, modifiers);
    }

    /**
     * Two slots per char up to 'z': 122 * 2 + 1 = 245 is the largest index, within the 246
     * entries.
     */
    private static final int MAX_SHORTCUT = 'z';
    private static char sShiftGlyph = NONE;
    private static final String[] CACHED_SHORTCUT_STRINGS =
	new String[(MAX_SHORTCUT * 2) + 2];
    
    /**
     * @internal
     */
    public final static String makeShortcutLabel(char shortcut, int modifiers) {
        if (shortcut == NONE) {
            return "";
        }

        boolean useCommandKeyGlyph = ((modifiers & MODIFIER_MENU) != 0);
        // Even slot without the menu glyph, odd slot with it: 'A' (65) uses 130 and 131.
        int shortcutIdx = (shortcut * 2) + (useCommandKeyGlyph ? 1 : 0);
        // Labels with shift or alt are built every time. So is space, whose label comes from a
        // localized string.
        boolean cacheable = (shortcut <= MAX_SHORTCUT && ((modifiers & (MODIFIER_SHIFT | MODIFIER_ALT)) == 0) && shortcut != ' ');
        String shortcutStr = null;
        // Lets start with a cached shortcut string, if its present and cacheable
        if (cacheable) {
            shortcutStr = CACHED_SHORTCUT_STRINGS[shortcutIdx];
        }
        if (shortcutStr == null) {
            char shortcutChar;
            switch (shortcut) {
                case BACK_BUTTON: shortcutChar = 0xf005; break;
                case ARROW_LEFT: shortcutChar = 0xf00b; break;
                case ARROW_RIGHT: shortcutChar = 0xf00c; break;
                case ARROW_UP: shortcutChar = 0xf004; break;
                case ARROW_DOWN: shortcutChar = 0xf00d; break;
                case WHEEL: shortcutChar = 0xf00a; break;
                case RETURN_KEY: shortcutChar = 0xf001; break;
                case DISCARD_KEY: shortcutChar = 0xf002; break;
                case CANCEL_BUTTON: shortcutChar = 0xf00f; break;
                case LEFT_SHOULDER_BUTTON: shortcutChar = 0xf022; break;
                case RIGHT_SHOULDER_BUTTON: shortcutChar = 0xf023; break;
                case END_BUTTON: shortcutChar = 0xf024; break;
                case PAGE_DOWN_BUTTON: shortcutChar = 0xf021; break;
                case PAGE_UP_BUTTON: shortcutChar = 0xf020; break;
                case SEND_BUTTON: shortcutChar = 0xf025; break;
                default:
                    // Letters are shown in upper case, matching validateShortcut.
                    shortcutChar = Character.toUpperCase(shortcut);
            }
            
            if (modifiers == 0) {
                if (shortcutChar == ' ') {
                    shortcutStr = Strings.get(ResourceIDs.ID_SPACE_BAR_SHORTCUT);
                } else {
                    shortcutStr = String.valueOf(shortcutChar);
                }
            } else {
                StringBuffer sb = new StringBuffer(10);
                // Menu key glyph
                  if (useCommandKeyGlyph) {
                      sb.append('\uF007');  // command key
                }

                // Shift key label is localizable.
                if ((modifiers & MODIFIER_SHIFT) != 0) {
                    if (sShiftGlyph == NONE) {
                        // Note, if we end up with multiple language sets this
                        // needs to get cleared if the locale changes
                        sShiftGlyph = Strings.get(-2078).charAt(0);
                    }
                    sb.append(sShiftGlyph);
                }
                if ((modifiers & MODIFIER_ALT) != 0) {
                    sb.append('\uF003');  // alt key glyph
                }
                

                // Space is spelled out with a localized label.
                sb.append(' ');
                if (shortcutChar == ' ') {
                    sb.append(Strings.get(ResourceIDs.ID_SPACE_BAR_SHORTCUT));
                } else {
                    sb.append(shortcutChar);
                }
                
                shortcutStr = sb.toString();
            }
            
            // Stuff the result in the cache
            if (cacheable) {
		// The menu-glyph label is glyph, space, key, so substring(2) is exactly the plain label.
		// Both slots then share one character buffer.
		if (useCommandKeyGlyph) {
                    // our counterpart may have already set our string bloating
                    // the cache, if so we're going to trim that string now
		    if (CACHED_SHORTCUT_STRINGS[shortcutIdx-1] != null) {
                        CACHED_SHORTCUT_STRINGS[shortcutIdx-1] = shortcutStr.substring(2);
                    }
                } else {
                    // if our counterpart is in our cache, make a string that's a leach off of
                    // it, to minimize the number of Strings out there:
                    String leechee = CACHED_SHORTCUT_STRINGS[shortcutIdx+1];
                    if (leechee != null) {
                        shortcutStr = leechee.substring(2);
                    }
                }
                CACHED_SHORTCUT_STRINGS[shortcutIdx] = shortcutStr;
            }
        }
        
        return shortcutStr;
    }
	
    /**
     * @internal
     * return a localized label String of the shortcut, or the empty String "".
     */
    public final static String makeShortcutLabel(char shortcut) {
        if (shortcut == NONE)
            return "";
        // Dedicated keys get a bare glyph. Everything else gets the menu key glyph, since it is
        // reached through the menu.
        switch (shortcut) {
            case BACK_BUTTON:
            case ARROW_LEFT:
            case ARROW_RIGHT:
            case ARROW_UP:
            case ARROW_DOWN:
            case WHEEL:
            case CANCEL_BUTTON:
            case LEFT_SHOULDER_BUTTON:
            case RIGHT_SHOULDER_BUTTON:
            case PAGE_DOWN_BUTTON:
            case PAGE_UP_BUTTON:
            case END_BUTTON:
            case SEND_BUTTON:
            case DISCARD_KEY:
            case RETURN_KEY:
                return makeShortcutLabel(shortcut, false);
            default:
                return makeShortcutLabel(shortcut, true);
        }
    }
    /**
     * @internal
     * Currently a shortcut is case insensitive. If that were to change
     * this would need to do something
     */
    public static final char validateShortcut(char s) {
        return Character.toUpperCase(s);
    }

    /**
     * PAGE_UP_BUTTON and END_BUTTON match each other, as do PAGE_DOWN_BUTTON and SEND_BUTTON. This
     * mirrors the fallbacks in translateShortcut.
     */
    public static final boolean matches(char keyChar, char shortcut) {
        switch (keyChar) {
            case PAGE_UP_BUTTON:
            case END_BUTTON: {
                if (shortcut == PAGE_UP_BUTTON || shortcut == END_BUTTON) {
                    return true;
                }
                break;
            }
            case PAGE_DOWN_BUTTON:
            case SEND_BUTTON: {
                if (shortcut == PAGE_DOWN_BUTTON || shortcut == SEND_BUTTON) {
                    return true;
                }
                break;
            }
            default: { 
                if (keyChar == shortcut) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * This method accepts a shortcut and translates it as needed based on
     * the hardware capabilities.
     *
     * @hide
     * @internal
     */ 
    public static final char translateShortcut(char shortcut, int modifiers) {
        // Returns a shortcut the current hardware can produce. Shoulder shortcuts become NONE
        // without shoulder buttons.
        switch (shortcut) {
            case DISCARD_KEY: {
                // DISCARD_KEY is preferred but CANCEL_BUTTON may be best for some hardware.
                if (modifiers == 0 && HardwareCapabilities.hasCancelButton()) {
                    shortcut = CANCEL_BUTTON;
                }
            }
            break;
            case CANCEL_BUTTON: {
                // Without a cancel button the period is used instead
                if (!HardwareCapabilities.hasCancelButton()) {
                    shortcut = '.';
                }
            }
            break;
            case LEFT_SHOULDER_BUTTON:
            case RIGHT_SHOULDER_BUTTON: {
                if (!HardwareCapabilities.hasShoulderButtons()) {
                    shortcut = NONE;
                }
            }
            break;
            case END_BUTTON:
            case PAGE_UP_BUTTON: {
                if (!HardwareCapabilities.hasEndButton()) {
                    shortcut = ARROW_UP;
                }
            }
            break;
            case SEND_BUTTON:
            case PAGE_DOWN_BUTTON: { 
                if (!HardwareCapabilities.hasSendButton()) {
                    shortcut = ARROW_DOWN;
                }
            }
            break;
            default:
            break;
        }

        return shortcut;
    }
    
    /**
     * @internal
     * Return the shortcut char for an event, or NONE if it isn't a UI event
     */
    public final static char getShortcutForEvent(Event e) {
        // Widget events map through shortcutCharFromWidget. Other events are treated as characters
        // and upper-cased so they compare with validated shortcuts.
        if (e.isUIEvent()) {
            switch (e.what) {
            case RETURN_KEY:
            case DISCARD_KEY:
                // no translation for these
                return (char)(e.what);
            default:
                char shortcutChar = shortcutCharFromWidget(e.what);
                if (shortcutChar != NONE) {
                    return shortcutChar;
                }
                return Character.toUpperCase((char)e.what);
            }
        }
        return NONE;
    }

    /**
     * Converts Event modifier bits into the MODIFIER_ flags used by makeShortcutLabel.
     */
    public final static int getShortcutModifiersForEvent(Event e) {
        int modifiers = 0;
        if ((e.modifiers & EventType.EVENT_MODIFIER_MENU_BUTTON) != 0) {
            modifiers |= MODIFIER_MENU;
        }
        if ((e.modifiers & EventType.EVENT_MODIFIER_CAPS) != 0) {
            modifiers |= MODIFIER_SHIFT;
        }
        if ((e.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
            modifiers |= MODIFIER_ALT;
        }
        return modifiers;
    }

    /**
     * Only static helpers; never instantiated.
     */
    private Shortcut() {
    }
}
