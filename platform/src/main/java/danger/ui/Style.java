/*
 * Holds a table of colors and fonts that UI code reads when drawing, plus static routines that
 * draw check boxes, radio buttons, rounded boxes and arrows from a style's colors. Each style
 * keeps two ints per attribute, a type code and a value, either in a flat array filled by parsing
 * a name/value string or in a StyleDelta overlay that setColor and setFont build without writing
 * into storage other styles may share. Font values are indexes into a static font list shared by
 * every style, which grows by one entry the first time each name is asked for. One system style
 * object is handed out to callers; setSystemStyle copies another style's storage into it, then
 * sends a change event to each registered listener and invalidates every window.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.system.Strings;
import danger.util.DEBUG;
import danger.util.SimpleWeakList;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Defines the "style" of UI elements -- colors and fonts.
 * 
 * <p>When drawing framework elements use the <code>getFrameColor(..)</code>
 * etc. methods, rather than getting the raw colors out of styles.
*/
public final
class Style
{
    /* these things are shared among multiple Style objects */
    private static final int[][] PICKER_ARROW_LINES = {
        { 2, 0, 2, 0},
        { 1, 1, 3, 1},
        { 0, 2, 4, 2},
        { 1, 3, 3, 3},
        { 1, 4, 3, 4},
        {-1, -1, -1, -1},
        { 1, 6, 3, 6},
        { 1, 7, 3, 7},
        { 0, 8, 4, 8},
        { 1, 9, 3, 9},
        { 2, 10, 2, 10}
    };
    
    /**
     * Holds one change event per registration; registerForChanges, unRegisterForChanges and
     * notifyThemeChanged all synchronize on this list.
     */
    private static StyleListenerList sChangedListeners = new StyleListenerList();
    
    /**
     * Matched case-insensitively by getIndexForFontName; entry i is replaced by
     * FONT_ALIAS_VALUES[i] with the screen's default font height appended, so both arrays must
     * keep the same length and order.
     */
    private static final String[]   FONT_ALIASES = {
                                                    "DefaultFont", 
                                                    "DefaultBoldFont", 
                                                    "DefaultItalicFont", 
                                                    "DefaultBoldItalicFont", 
                                                    "DefaultOutlineFont",
                                                    "DefaultBoldOutlineFont"
                                                };

    /**
     * Base font names for the aliases above, paired by position.
     */
    private static final String[]   FONT_ALIAS_VALUES = {
                                                    "Bort",
                                                    "BortBold",
                                                    "BortItalic",
                                                    "BortBoldItalic",
                                                    "BortOutline",
                                                    "BortBoldOutline"
                                                };
    
    /**
     * Fixed colors that drawCheckBox uses for the frame when off, the frame when on, the mark when
     * enabled and the mark when disabled; they don't come from any style, so these parts of a
     * check box don't follow the system style.
     */
    private static final int    CHECK_FRAME_COLOR = 0x384c98;
    private static final int    CHECK_FRAME_ON_COLOR =  0x6878b0;
    private static final int    CHECK_COLOR = 0x001c48;
    private static final int    CHECK_DISABLED_COLOR = 0x384c98;
    /**
     * Size of the frame drawCheckBox draws from its shifted origin; the focus fill reaches one
     * pixel past it on every side.
     */
    private static final int    CHECK_FRAME_WIDTH = 8;
    private static final int    CHECK_FRAME_HEIGHT = 8;
    /**
     * Font list shared by all styles: a font attribute's value is a position in sFonts, and
     * entries are only ever appended, so a position once handed out keeps pointing at the same
     * font.
     */
    private static Vector       sFonts = new Vector();
    /**
     * Maps a lowercased name to its sFonts position as an Integer, so asking for the same name
     * again, in any letter case, reuses one entry instead of loading the font again.
     */
    private static Hashtable    sFontNameTable = new Hashtable();
    
    /** Attribute constants */
    public static final int     BACKGROUND_COLOR = 0;
    /**
     * Each attribute number N owns slots 2N (type code) and 2N+1 (value) in a style's storage; for
     * example FRAME_COLOR, 2, uses slots 4 and 5. The numbers must stay contiguous from 0 and in
     * the same order as ATTRIBUTE_NAMES.
     */
    public static final int     FOREGROUND_COLOR = 1;
    public static final int     FRAME_COLOR = 2;
    public static final int     LABEL_COLOR = 3;
    public static final int     SECONDARY_FRAME_COLOR = 4;
    public static final int     SHADOW_COLOR = 5;
    public static final int     TEXT_COLOR = 6;
    public static final int     TEXT_OUTLINE_COLOR = 7;
    public static final int     DISABLED_BACKGROUND_COLOR = 8;
    public static final int     DISABLED_FOREGROUND_COLOR = 9;
    public static final int     DISABLED_FRAME_COLOR = 10;
    public static final int     DISABLED_LABEL_COLOR = 11;
    public static final int     DISABLED_SECONDARY_FRAME_COLOR = 12;
    public static final int     DISABLED_SHADOW_COLOR = 13;
    public static final int     DISABLED_TEXT_COLOR = 14;
    public static final int     DISABLED_TEXT_OUTLINE_COLOR = 15;
    public static final int     FOCUSED_BACKGROUND_COLOR = 16;
    public static final int     FOCUSED_FOREGROUND_COLOR = 17;
    public static final int     FOCUSED_FRAME_COLOR = 18;
    public static final int     FOCUSED_LABEL_COLOR = 19;
    public static final int     FOCUSED_SECONDARY_FRAME_COLOR = 20;
    public static final int     FOCUSED_SHADOW_COLOR = 21;
    public static final int     FOCUSED_TEXT_COLOR = 22;
    public static final int     FOCUSED_TEXT_OUTLINE_COLOR = 23;
    /**
     * getLightTextColor adds 1 to this number for the selected color, so LIGHT_SELECTED_TEXT_COLOR
     * must stay directly after it.
     */
    public static final int     LIGHT_TEXT_COLOR = 24;
    public static final int     LIGHT_SELECTED_TEXT_COLOR = 25;
    public static final int     CARET_COLOR = 26;
    public static final int     DIVIDER_COLOR = 27;
    public static final int     PANE_COLOR = 28;
    public static final int     SCROLL_BAR_THUMB_COLOR = 29;
    public static final int     SELECTION_BACKGROUND_COLOR = 30;
    public static final int     DIALOG_TITLE_TEXT_COLOR = 31;
    public static final int     DIALOG_TITLE_FRAME_COLOR = 32;
    public static final int     DIALOG_TITLE_OUTLINE_COLOR = 33;
    public static final int     DIALOG_TITLE_FONT = 34;
    public static final int     DIALOG_FRAME_COLOR = 35;
    public static final int     APP_DIALOG_TITLE_FRAME_COLOR = 36;
    public static final int     SYSTEM_DIALOG_TITLE_TEXT_COLOR = 37;
    public static final int     SYSTEM_DIALOG_TITLE_FRAME_COLOR = 38;
    public static final int     SYSTEM_DIALOG_TITLE_OUTLINE_COLOR = 39;
    public static final int     SYSTEM_DIALOG_TITLE_FONT = 40;
    public static final int     SYSTEM_DIALOG_FRAME_COLOR = 41;
    public static final int     SYSTEM_ERROR_TITLE_TEXT_COLOR = 42;
    public static final int     SYSTEM_ERROR_TITLE_FRAME_COLOR = 43;
    public static final int     SYSTEM_ERROR_TITLE_OUTLINE_COLOR = 44;
    public static final int     SYSTEM_ERROR_TITLE_FONT = 45;
    public static final int     SYSTEM_ERROR_FRAME_COLOR = 46;
    public static final int     WINDOW_SHADOW_COLOR = 47;
    public static final int     WINDOW_SHADOW_FRAME_COLOR = 48;
    public static final int     SPLASH_SCREEN_TEXT_COLOR = 49;
    public static final int     SPLASH_SCREEN_TEXT_OUTLINE_COLOR = 50;
    public static final int     FOREGROUND25_COLOR = 51;
    public static final int     FOREGROUND50_COLOR = 52;
    public static final int     FOREGROUND75_COLOR = 53;
    public static final int     CHOOSER_RING_COLOR = 54;
    public static final int     CHOOSER_SELECTED_RING_COLOR = 55;
    public static final int     TITLE_BAR_BACKGROUND_COLOR = 56;
    public static final int     TITLE_BAR_OVER_CHOOSER_BACKGROUND_COLOR = 57;
    public static final int     TITLE_BAR_PILL_COLOR = 58;
    public static final int     TITLE_BAR_OVER_CHOOSER_PILL_COLOR = 59;
    public static final int     TITLE_BAR_TEXT_COLOR = 60;
    public static final int     TITLE_BAR_OVER_CHOOSER_TEXT_COLOR = 61;
    public static final int     TITLE_BAR_TEXT_OUTLINE_COLOR = 62;
    public static final int     TITLE_BAR_OVER_CHOOSER_TEXT_OUTLINE_COLOR = 63;
    public static final int     TITLE_BAR_CLOCK_COLOR = 64;
    public static final int     TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR = 65;
    public static final int     TITLE_BAR_CLOCK_OUTLINE_COLOR = 66;
    public static final int     TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR = 67;
    public static final int     MENU_FRAME_COLOR = 68;
    public static final int     MENU_SHADOW_COLOR = 69;
    public static final int     MENU_SHORTCUT_COLOR = 70;
    /**
     * getLabelFont and getMenuFont subtract 1 from the disabled font number to reach the enabled
     * one, so each enabled font must sit right before its disabled counterpart.
     */
    public static final int     LABEL_FONT = 71;
    public static final int     DISABLED_LABEL_FONT = 72;
    public static final int     MENU_FONT = 73;
    public static final int     DISABLED_MENU_FONT = 74;
    public static final int     APP_ALERT_TITLE_TEXT_COLOR = 75;
    public static final int     APP_ALERT_TITLE_FRAME_COLOR = 76;
    public static final int     APP_ALERT_TITLE_OUTLINE_COLOR = 77;
    public static final int     APP_ALERT_TITLE_FONT = 78;
    public static final int     APP_ALERT_FRAME_COLOR = 79;
    public static final int     CHOOSER_RING_DARK_COLOR = 80;
    public static final int     CHOOSER_RING_MEDIUM_COLOR = 81;
    public static final int     CHOOSER_RING_LIGHT_COLOR = 82;
    public static final int     CHOOSER_RING_DEFAULTAPP_DARK_COLOR = 83;
    public static final int     CHOOSER_RING_DEFAULTAPP_MEDIUM_COLOR = 84;
    public static final int     CHOOSER_RING_DEFAULTAPP_LIGHT_COLOR = 85;
    public static final int     LABEL_OUTLINE_COLOR = 86;
    public static final int     DISABLED_LABEL_OUTLINE_COLOR = 87;
    public static final int     FOCUSED_LABEL_OUTLINE_COLOR = 88;
    public static final int     MENU_TEXT_COLOR = 89;
    public static final int     MENU_TEXT_OUTLINE_COLOR = 90;
    public static final int     MENU_TEXT_OUTLINE_FILL_COLOR = 91;
    public static final int     DISABLED_MENU_TEXT_COLOR = 92;
    public static final int     DISABLED_MENU_TEXT_OUTLINE_COLOR = 93;
    public static final int     DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR = 94;
    public static final int     FOCUSED_MENU_TEXT_COLOR = 95;
    public static final int     FOCUSED_MENU_TEXT_OUTLINE_COLOR = 96;
    public static final int     FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR = 97;
    

    /* WARNING: LAST_ATTRIBUTE == the numeric value of the last attribute */
    private static final int    LAST_ATTRIBUTE = FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR;
    /**
     * The flat storage is twice this long: 98 attributes give 196 ints.
     */
    private static final int    NUM_ATTRIBUTES = LAST_ATTRIBUTE + 1;
    
    
    /**
     * stringToAttribute returns an entry's position as its attribute number, and the string
     * constructor picks the type from the name's ending, Color or Font, so each entry must name
     * the constant whose value is its index and keep that suffix.
     */
    private static final String[] ATTRIBUTE_NAMES = {   "BackgroundColor", "ForegroundColor",
                                                        "FrameColor", "LabelColor", "SecondaryFrameColor",
                                                        "ShadowColor", "TextColor", "TextOutlineColor", 
                                                        "DisabledBackgroundColor", "DisabledForegroundColor", 
                                                        "DisabledFrameColor", "DisabledLabelColor", 
                                                        "DisabledSecondaryFrameColor", "DisabledShadowColor", 
                                                        "DisabledTextColor", "DisabledTextOutlineColor", 
                                                        "FocusedBackgroundColor", "FocusedForegroundColor", 
                                                        "FocusedFrameColor", "FocusedLabelColor", 
                                                        "FocusedSecondaryFrameColor", "FocusedShadowColor", 
                                                        "FocusedTextColor", "FocusedTextOutlineColor",
                                                        "LightTextColor",
                                                        "LightSelectedTextColor", "CaretColor", "DividerColor", 
                                                        "PaneColor", "ScrollBarThumbColor", 
                                                        "SelectionBackgroundColor",
                                                        "DialogTitleTextColor", "DialogTitleFrameColor",
                                                        "DialogTitleOutlineColor", "DialogTitleFont",
                                                        "DialogFrameColor", "AppDialogTitleFrameColor",
                                                        "SystemDialogTitleTextColor", "SystemDialogTitleFrameColor",
                                                        "SystemDialogTitleOutlineColor", "SystemDialogTitleFont",
                                                        "SystemDialogFrameColor", "SystemErrorTitleTextColor",
                                                        "SystemErrorTitleFrameColor", "SystemErrorTitleOutlineColor",
                                                        "SystemErrorTitleFont", "SystemErrorFrameColor",
                                                        "WindowShadowColor", "WindowShadowFrameColor",
                                                        "SplashScreenTextColor", "SplashScreenTextOutlineColor",
                                                        "Foreground25Color", "Foreground50Color", 
                                                        "Foreground75Color",
                                                        "ChooserRingColor", "ChooserSelectedRingColor",
                                                        "TitleBarBackgroundColor",  
                                                        "TitleBarOverChooserBackgroundColor", 
                                                        "TitleBarPillColor",
                                                        "TitleBarOverChooserPillColor",
                                                        "TitleBarTextColor", 
                                                        "TitleBarOverChooserTextColor",
                                                        "TitleBarTextOutlineColor",
                                                        "TitleBarOverChooserTextOutlineColor",
                                                        "TitleBarClockColor",
                                                        "TitleBarOverChooserClockColor",
                                                        "TitleBarClockOutlineColor",
                                                        "TitleBarOverChooserClockOutlineColor",
                                                        "MenuFrameColor", "MenuShadowColor", 
                                                        "MenuShortcutColor", "LabelFont",
                                                        "DisabledLabelFont", "MenuFont", "DisabledMenuFont",
                                                        "AppAlertTitleTextColor",
                                                        "AppAlertTitleFrameColor",
                                                        "AppAlertTitleOutlineColor",
                                                        "AppAlertTitleFont",
                                                        "AppAlertFrameColor",    
                                                        "ChooserRingDarkColor",
                                                        "ChooserRingMediumColor",
                                                        "ChooserRingLightColor",
                                                        "ChooserRingDefaultAppDarkColor",
                                                        "ChooserRingDefaultAppMediumColor",
                                                        "ChooserRingDefaultAppLightColor",
                                                        "LabelOutlineColor",
                                                        "DisabledLabelOutlineColor",
                                                        "FocusedLabelOutlineColor",
                                                        "MenuTextColor", "MenuTextOutlineColor", 
                                                        "MenuTextOutlineFillColor", "DisabledMenuTextColor",
                                                        "DisabledMenuTextOutlineColor",
                                                        "DisabledMenuTextOutlineFillColor",
                                                        "FocusedMenuTextColor",
                                                        "FocusedMenuTextOutlineColor",
                                                        "FocusedMenuTextOutlineFillColor"
                                                    };

    public static final int  BUTTON_CORNER_SIZE = 5;
    public static final int  PICKER_CORNER_SIZE = 3;

    /**
     * Direction codes taken by drawArrow and fillArrow; any other value makes them throw
     * UIException.
     */
    public static final int    DIRECTION_UP = 0;
    public static final int    DIRECTION_DOWN = 1;
    public static final int    DIRECTION_LEFT = 2;
    public static final int    DIRECTION_RIGHT = 3;

    public static final int      SCROLL_ARROW_WIDTH = 5;
    public static final int      SCROLL_ARROW_HEIGHT = 3;
    public static final int      OUTLINED_SCROLL_ARROW_WIDTH = 11;
    public static final int      OUTLINED_SCROLL_ARROW_HEIGHT = 6;

    public static final int      CHECK_BOX_WIDTH = 12;
    public static final int      CHECK_BOX_HEIGHT = 11;
    public static final int      RADIO_BUTTON_WIDTH = 10;
    public static final int      RADIO_BUTTON_HEIGHT = 10;

    /**
     * Static fields initialize in textual order, and newDefaultStyle needs the font tables, alias
     * arrays and attribute names above to exist already, so this declaration has to stay after
     * them.
     */
    private static final Style  DEFAULT_STYLE = newDefaultStyle();
    /**
     * Starts as an immutable style of its own with the default's attributes, so later assigns
     * leave the default untouched.
     */
    private static Style  sSystemStyle = newDefaultStyle();

    /** Type constants */
    public static final int ATTRIBUTE_COLOR = 1;
    /**
     * Type codes stored in the even slot of each attribute; a slot never written by the parser
     * stays 0, which matches neither, so getColor and getFont throw for it.
     */
    public static final int ATTRIBUTE_FONT = 2;

    /**
     * Either the flat int[] of type/value pairs or a StyleDelta layered over such an array;
     * several styles can hold the same object, and neither form is written in place once
     * construction is over.
     */
    private Object   mAttributes;
    /**
     * Set by setImmutable and checked only by setColor and setFont; assign ignores it, which is
     * how setSystemStyle replaces the contents of the immutable system style.
     */
    private boolean  mImmutable;

    private final void assign(Style other)
    {
        // Shares, not copies, the other style's storage; this works because setColor and setFont
        // replace mAttributes with a new StyleDelta instead of writing into the shared object.
        mAttributes = other.mAttributes;
    }

    /**
     * Resolves a font name to its position in sFonts: an alias such as DefaultBoldFont becomes its
     * paired base name with the default font height added, and any other name is looked up as
     * given.
     */
    private final static int getIndexForFontName(String name)
    {
        final int len = FONT_ALIASES.length;
        
        for (int i = 0; i < len; ++i) {
            if (name.equalsIgnoreCase(FONT_ALIASES[i])) {
                // Example: DefaultBoldFont matches entry 1, so the helper gets
                // FONT_ALIAS_VALUES[1] with isAlias true and appends Screen.getDefaultFontHeight()
                // when it first loads the font.
                return getIndexForFontNameHelper(FONT_ALIAS_VALUES[i], true);    
            }
        }
        
        return getIndexForFontNameHelper(name, false /* isAlias */);
    }

    /**
     * Returns the stored position when the lowercased name is already in sFontNameTable; otherwise
     * it loads the font and appends it, so each distinct key costs one Font.findFont call.
     */
    private final static int getIndexForFontNameHelper(final String name, final boolean isAlias)
    {
        String          namex = name.toLowerCase();
        Integer         index = (Integer) sFontNameTable.get(namex);
        
        if (index != null)
        {
            return index.intValue();
        }
        
        // Given requests like "DefaultItalicFont" we won't preserve the
        // size.  It would be good to allow requests like the following: 
        //  - "DefaultFont(25)"
        //  - "Bort(25) Italic"
        //  - "Bort Boldx5" 
        //  
        Font            font = null;
        
        // Only aliases get a size suffix; other names reach Font.findFont unchanged.
        String          sizeSuffix = (isAlias) ?
                            Integer.toString(Screen.getDefaultFontHeight()) : "";
        
        // The new position is the list length read before the append, so it points at the element
        // added on the next line.
        index = new Integer(sFonts.size());
        font = Font.findFont(name + sizeSuffix);
        sFonts.addElement(font);
        // The key is the lowercased name without the size suffix.
        sFontNameTable.put(namex, index);
        
        return index.intValue();
    }
    
    private final static Font fontForIndex(int i)
    {
        // A position outside the list throws ArrayIndexOutOfBoundsException from Vector.elementAt.
        return (Font)sFonts.elementAt(i);
    }
    
    /**
     * Writes a type code and value straight into the flat array, so it only works while
     * mAttributes is still an int[], as it is inside the string constructor.
     */
    private final void updateAttribute(int attribute, int type, String value)
    {
        int i = attribute * 2;
        
        int[]   attrs = (int[]) mAttributes;
        
        // The type code is written before the switch, so an unknown type leaves it in the slot
        // when the UIException below is thrown.
        attrs[i] = type;
         
         switch(type)
        {
            case ATTRIBUTE_COLOR:
                // Color.fromString turns the text into the int color kept in the value slot.
                attrs[i + 1] = Color.fromString(value);
        
                break;
            case ATTRIBUTE_FONT:
                // A font is stored as its position in the shared font list, not as the Font
                // object.
                attrs[i + 1] = getIndexForFontName(value);
        
                break;
            default:
                throw new UIException("Invalid type '" + type + "'");
        }
    }
    
    /**
     * Reads a raw slot, not an attribute number, from whichever storage form the style has:
     * callers pass 2 × attribute for the type and 2 × attribute + 1 for the value.
     */
    private final int getAttribute(int i)
    {
        final Object    attrs = mAttributes;
        
        if (attrs instanceof StyleDelta) {
            return ((StyleDelta)attrs).getAttribute(i);
        } else {
            return ((int[])attrs)[i];
        }
    }

    /**
     * Checks the attribute's type slot and returns its value slot; for example
     * getColor(FRAME_COLOR) reads slot 4 for the type and slot 5 for the color. An attribute the
     * parser never set, or one holding a font, throws UIException.
     */
    public final int getColor(int attribute)
    {
        int     i = attribute * 2;
        
        if (getAttribute(i) == ATTRIBUTE_COLOR)
        {
            return getAttribute(i + 1);
        }
        
        throw new UIException("Not a color. " + attribute);
    }
    
    /**
     * Same slot scheme as getColor, with the stored position turned back into a Font through the
     * shared font list.
     */
    public final Font getFont(int attribute)
    {
        int     i = attribute * 2;
        
        if (getAttribute(i) == ATTRIBUTE_FONT)
        {
            return fontForIndex(getAttribute(i + 1));
        }
        
        throw new UIException("Not a font. " + attribute);
    }
    
    public final void setColor(int attribute, int color)
    {
        // Only setColor and setFont are blocked; reads still work, and assign can still replace
        // the storage.
        if (mImmutable) {
            throw new UIException("Style is immutable.");
        }

        int     i = attribute * 2;

        if (getAttribute(i) == ATTRIBUTE_COLOR)
        {
            // Only the odd value slot goes into the delta; type slots are always read from the
            // base array, so the check above sees the type the parser gave.
            mAttributes = new StyleDelta(i + 1, color, mAttributes);
        } else {
            throw new UIException("Not a color. " + attribute);
        }
    }
    
    /**
     * Works like setColor; the Font is stored by its name through getIndexForFontName, so a name
     * equal to an alias resolves to the alias's base font at the default height.
     */
    public final void setFont(int attribute, Font font)
    {
        if (mImmutable) {
            throw new UIException("Style is immutable.");
        }

        int     i = attribute * 2;

        if (getAttribute(i) == ATTRIBUTE_FONT)
        {
            // Each call builds a fresh delta that copies the previous one, so a style's changes
            // live in one sorted array with one pair per changed slot, however many times a slot
            // was set.
            mAttributes = new StyleDelta(i + 1, getIndexForFontName(font.getName()), mAttributes);
        } else {
            throw new UIException("Not a font. " + attribute);
        }
    }
    
    /**
     *  Get the name of this style; always "default".
     */
    public final String getName()
    {
        return "default";
    }

    /**
     * Get the background color, given the existance of focus.
     *
     * @see #getBackgroundColor(boolean,boolean)
     */
    public final int getBackgroundColor(boolean focused)
    {
        // Focus picks between the focused and plain background; the two-argument form adds the
        // disabled case on top.
        return getColor((focused == true) ? FOCUSED_BACKGROUND_COLOR :
                            BACKGROUND_COLOR);
    }

    /**
     * Get the background color, given the existance of focus and whether
     * or not the element can be interacted with.
     */
    public final int getBackgroundColor(boolean enabled, boolean focused)
    {
        // Disabled wins over focus: a disabled element gets DISABLED_BACKGROUND_COLOR whatever
        // focused is, and the other two-argument getters follow the same order.
        return ((enabled) ? getBackgroundColor(focused) :
                getColor(Style.DISABLED_BACKGROUND_COLOR));
    }

    /**
     * Get the foreground color, given the existance of focus.
     *
     * @see #getForegroundColor(boolean,boolean)
     */
    public final int getForegroundColor(boolean focused)
    {
        return getColor((focused == true) ? FOCUSED_FOREGROUND_COLOR :
                            FOREGROUND_COLOR);
    }

    /**
     * Get the foreground color, given the existance of focus and whether
     * or not the element can be interacted with.
     */
    public final int getForegroundColor(boolean enabled, boolean focused)
    {
        return ((enabled) ? getForegroundColor(focused) :
                getColor(Style.DISABLED_FOREGROUND_COLOR));
    }

    /**
     * Get the frame color, given the existance of focus.
     *
     * @see #getFrameColor(boolean,boolean)
     */
    public final int getFrameColor(boolean focused)
    {
        return getColor((focused == true) ? Style.FOCUSED_FRAME_COLOR :
                            Style.FRAME_COLOR);
    }

    /**
     * Get the frame color, given the existance of focus and whether
     * or not the element can be interacted with.
     */
    public final int getFrameColor(boolean enabled, boolean focused)
    {
        return ((enabled) ? getFrameColor(focused) :
                getColor(Style.DISABLED_FRAME_COLOR));
    }

    /**
     * Get the secondary frame color, given the existance of focus and whether
     * or not the element can be interacted with.
     */
    public final int getSecondaryFrameColor(boolean enabled, boolean focused)
    {
        // Written out inline, but picks the same way as the other enabled/focused getters:
        // disabled first, then focused or plain.
        if (enabled) {
            return getColor((focused == true) ?
                            Style.FOCUSED_SECONDARY_FRAME_COLOR : Style.SECONDARY_FRAME_COLOR);
        } else {
            return getColor(Style.DISABLED_SECONDARY_FRAME_COLOR);
        }
    }

    /**
     * Get the shadow color, given the existance of focus.
     *
     * @see #getShadowColor(boolean,boolean)
     */
    public final int getShadowColor(boolean focused)
    {
        return getColor((focused == true) ? Style.FOCUSED_SHADOW_COLOR :
                                            Style.SHADOW_COLOR);
    }

    /**
     * Get the shadow color, given the existance of focus and whether
     * or not the element can be interacted with.
     */
    public final int getShadowColor(boolean enabled, boolean focused)
    {
        return ((enabled) ? getShadowColor(focused) :
                getColor(Style.DISABLED_SHADOW_COLOR));
    }

    /**
     * Get the text color, given the existance of focus.
     *
     * @see #getTextColor(boolean,boolean)
     */
    public final int getTextColor(boolean focused)
    {
        return getColor((focused == true) ? Style.FOCUSED_TEXT_COLOR :
                                            Style.TEXT_COLOR);
    }

    /**
     * Get the text color, given the existance of focus and whether
     * or not the element can be interacted with.
     */
    public final int getTextColor(boolean enabled, boolean focused)
    {
        return ((enabled) ? getTextColor(focused) :
                getColor(Style.DISABLED_TEXT_COLOR));
    }

    /**
     * Get the text outline color, given the existance of focus.
     *
     * @see #getTextOutlineColor(boolean,boolean)
     */
    public final int getTextOutlineColor(boolean focused)
    {
        return getColor((focused == true) ? FOCUSED_TEXT_OUTLINE_COLOR :
                                            TEXT_OUTLINE_COLOR);
    }

    /**
     * Get the text outline color, given the existance of focus and whether
     * or not the element can be interacted with.
     */
    public final int getTextOutlineColor(boolean enabled, boolean focused)
    {
        return ((enabled) ? getTextOutlineColor(focused) :
                getColor(Style.DISABLED_TEXT_OUTLINE_COLOR));
    }
    
    /**
     * Get the text color of menu items , given the existance of focus and 
     * whether or not the element can be interacted with.
     */
    public final int getMenuTextColor(boolean enabled, boolean focused)
    {
        return ((enabled) ? getMenuTextColor(focused) :
                getColor(Style.DISABLED_MENU_TEXT_COLOR));
    }

    /**
     * Get the text color of menu items, given the existance of focus.
     *
     * @see #getMenuTextColor(boolean,boolean)
     */
    public final int getMenuTextColor(boolean focused)
    {
        return getColor((focused == true) ? Style.FOCUSED_MENU_TEXT_COLOR :
                                            Style.MENU_TEXT_COLOR);
    }

    /**
     * Get the text outline color of menu items, given the existance of focus 
     * and whether or not the element can be interacted with.
     */
    public final int getMenuTextOutlineColor(boolean enabled, boolean focused)
    {
        return (enabled) ? getMenuTextOutlineColor(focused) :
                        getColor(Style.DISABLED_MENU_TEXT_OUTLINE_COLOR);
    }
    
    /**
     * Get the text outline color of menu items, given the existance of focus.
     *
     * @see #getMenuTextOutlineColor(boolean,boolean)
     */
    public final int getMenuTextOutlineColor(boolean focused)
    {
        return getColor((focused == true) ? 
                Style.FOCUSED_MENU_TEXT_OUTLINE_COLOR : Style.MENU_TEXT_OUTLINE_COLOR);
    }
    
    /**
     * Get the text outline fill color of menu items , given the existance of focus 
     * and whether or not the element can be interacted with.
     */
    public final int getMenuTextOutlineFillColor(boolean enabled, boolean focused)
    {
        return ((enabled) ? getMenuTextOutlineFillColor(focused) :
                getColor(Style.DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR));
    }
    
    /**
     * Get the text outline fill color of menu items, given the existance of focus.
     *
     * @see #getMenuTextOutlineFillColor(boolean,boolean)
     */
    public final int getMenuTextOutlineFillColor(boolean focused)
    {
        return getColor((focused == true) ? 
                Style.FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR : 
                    Style.MENU_TEXT_OUTLINE_FILL_COLOR);
    }

    /**
     * Get the label color, given the existance of focus.
     *
     * @see #getLabelColor(boolean,boolean)
     */
    public final int getLabelColor(boolean focused)
    {
        return getColor((focused == true) ? Style.FOCUSED_LABEL_COLOR :
                                            LABEL_COLOR);
    }

    /**
     * Get the label outline color, given the existance of focus.
     *
     * @see #getLabelOutlineColor(boolean,boolean)
     */
    public final int getLabelOutlineColor(boolean focused)
    {
        return getColor((focused == true) ? FOCUSED_LABEL_OUTLINE_COLOR :
                                            LABEL_OUTLINE_COLOR);
    }

    /**
     * Get the label outline color, given the existance of focus and whether
     * or not the element can be interacted with.
     */
    public final int getLabelOutlineColor(boolean enabled, boolean focused)
    {
        return ((enabled) ? getLabelOutlineColor(focused) :
                getColor(Style.DISABLED_LABEL_OUTLINE_COLOR));
    }

    /**
     * Light text color.
     */
    public final int getLightTextColor(boolean selected)
    {
        // Adds 1 when selected, turning LIGHT_TEXT_COLOR (24) into LIGHT_SELECTED_TEXT_COLOR (25).
        return getColor(Style.LIGHT_TEXT_COLOR +
                                ((selected == true) ? 1 : 0));
    }

    /**
     * Get the label color, given the existance of focus and whether
     * or not the element can be interacted with.
     */
    public final int getLabelColor(boolean enabled, boolean focused)
    {
        return ((enabled) ? getLabelColor(focused) :
                getColor(Style.DISABLED_LABEL_COLOR));
    }

    /**
     * Get the label font, given whether or not it will be rendered when the
     * element associated with the label is enabled.
     */
    public final Font getLabelFont(boolean enabled)
    {
        // Enabled gives 72 − 1 = 71, LABEL_FONT; disabled stays at 72, DISABLED_LABEL_FONT.
        return getFont(Style.DISABLED_LABEL_FONT - ((enabled == true) ? 1 : 0));
    }
    
    /**
     * Get the menu font, given whether or not it will be rendered when the
     * element associated with the label is enabled.
     */
    public final Font getMenuFont(boolean enabled)
    {
        // Enabled gives 74 − 1 = 73, MENU_FONT; disabled stays at 74, DISABLED_MENU_FONT.
        return getFont(Style.DISABLED_MENU_FONT - ((enabled == true) ? 1 : 0));
    }
        
    /**
     * Linear, case-insensitive search of ATTRIBUTE_NAMES; the matching position is the attribute
     * number, and -1 means no name matched.
     */
    private final int stringToAttribute(String name)
    {
        for (int i = 0; i < ATTRIBUTE_NAMES.length; ++i)
        {
            if (name.equalsIgnoreCase(ATTRIBUTE_NAMES[i]))
            {
                return i;
            }
        }
        
        return -1;
    }
    
    private final String attributeToString(int attr)
    {
        // No range check: a value outside 0 to NUM_ATTRIBUTES − 1 throws
        // ArrayIndexOutOfBoundsException.
        return ATTRIBUTE_NAMES[attr];
    }
    
    /*
     * Draw a check mark.
     */
    public static final void drawCheckMark(Pen p, int color,
                                           int x0, int y0,
                                           int x1, int y1,
                                           int x2, int y2,
                                           int width)
    {
        // Draws a two-stroke mark, (x0,y0) to (x1,y1) and then (x1,y1) to (x2,y2), thickened by
        // repeating each stroke shifted one more pixel per step.
        p.setColor(color);
        p.setSize(1, 1);
        // width − 1 copies of the first stroke, copy i moved right and up by i.
        for (int i = 0; i < width-1; i++) {
            p.drawLine(x0+i, y0-i, x1+i, y1-i);
        }
        // These width − 2 lines sit between neighbouring copies, offset by one pixel, filling the
        // gaps that 1-pixel diagonals leave; width 4 gives 3 copies and 2 fillers per stroke.
        for (int i = 0; i < width-2; i++) {
            p.drawLine(x0+i+1, y0-i, x1+i, y1-i-1);
        }
        for (int i = 0; i < width-1; i++) {
            // The second stroke's copies move left and up by i instead, so the two thick strokes
            // meet around (x1,y1).
            p.drawLine(x1-i, y1-i, x2-i, y2-i);
        }
        for (int i = 0; i < width-2; i++) {
            p.drawLine(x1-i, y1-i-1, x2-i-1, y2-i);
        }
    }
    
    /**
     * Draw a check box.
     */
    public static final void drawCheckBox(Pen pen, Style style,
                                          int x, int y,
                                          boolean enabled,
                                          boolean focused,
                                          boolean on)
    {
        // push and pop bracket every drawing routine here, so pen color and size changes don't
        // carry over to the caller.
        pen.push();
        // The enabled, unfocused background of the given style, used both for the focus fill and
        // as a halo under the check mark.
        int background_color = style.getBackgroundColor(true, false);
        
        // The box is drawn one pixel right of and two pixels below (x,y).
        x += 1;
        y += 2;
        if (focused) {
            pen.setColor(background_color);
            pen.setSize(1, 1);
            // The Pen rectangle calls here take right and bottom coordinates, not width and
            // height; this fill reaches one pixel past the frame on every side as the focus
            // highlight.
            pen.fillRect(x-1, y-1, x+Style.CHECK_FRAME_WIDTH+1,
                        y+Style.CHECK_FRAME_HEIGHT+1);
        }
        pen.setColor(on ? Style.CHECK_FRAME_ON_COLOR : Style.CHECK_FRAME_COLOR);
        // Enabled boxes get a 2-pixel frame, disabled ones a 1-pixel frame.
        int size = (enabled ? 1 : 0)+1;
        int width_subtract = 0;
        if (size == 2) {
            // shrink the frame to make up for the wider pen
            width_subtract = 1;
        }
        pen.setSize(size, size);
        pen.drawRect(x, y,
                     x+Style.CHECK_FRAME_WIDTH-width_subtract,
                     y+Style.CHECK_FRAME_HEIGHT-width_subtract);
        if (on) {
            int width = 4;
            // The mark is drawn twice: first 4 wide in the background color, starting one pixel
            // further left and reaching one pixel further down and right, then 3 wide on top in
            // the check color, leaving a background-colored edge around it.
            drawCheckMark(pen, background_color,
                          x-1, y+3, x+3, y+7, x+10, y, width);
            drawCheckMark(pen, enabled ? Style.CHECK_COLOR : Style.CHECK_DISABLED_COLOR,
                          x, y+3, x+3, y+6, x+9, y, width-1);
        }
        pen.setColor(0xff0000);
        pen.pop();
    }
    
    public static final void drawRadioButton(Pen pen, Style style,
                                          int x, int y,
                                          boolean enabled,
                                          boolean focused,
                                          boolean on)
    {
        // Builds the button inside a RADIO_BUTTON_WIDTH by RADIO_BUTTON_HEIGHT box at (x,y) from
        // stacked ovals, each one pixel further in; apart from background_color, every color here
        // is a fixed value rather than taken from the style.
        pen.push();
        int width = Style.RADIO_BUTTON_WIDTH;
        int height = Style.RADIO_BUTTON_HEIGHT;
        int background_color = style.getBackgroundColor(true, false);
        pen.setSize(1, 1);
        if (enabled) {
            // The focus ring is only drawn when enabled; a disabled button ignores focused.
            if (focused) {
                pen.setColor(background_color);
                pen.drawOval(x, y, x+width, y+height);
            }
                    
            // Selected: a dark rim, a background-colored gap, small corner highlights, then a
            // filled center drawn in steps from x+3 and x+4 inward.
            if (on) {
                pen.setColor(0x3d4d99);
                pen.fillOval(x+1, y+1, x+width-1, y+height-1);
                pen.setColor(background_color);
                pen.fillOval(x+2, y+2, x+width-2, y+height-2);            
                
                pen.setColor(0xd6deff);
                pen.drawLine(x+2, y+3, x+3, y+2);
                pen.drawLine(x+width-3, y+3, x+width-4, y+2);
                pen.drawLine(x+2, y+height-4, x+3, y+height-3);
                pen.drawLine(x+width-3, y+height-4, x+width-4, y+height-3);
                
                pen.setColor(0x617bff);
                pen.fillRect(x+3, y+3, x+width-3, y+height-3);
         
                pen.setColor(0x071e4d);
                pen.drawOval(x+3, y+3, x+width-3, y+height-3);
                
                pen.setColor(0x1320d7);
                pen.fillRect(x+4, y+4, x+width-4, y+height-4);
            } else {
                // Unselected: three graded rings, then a background-colored center, giving a
                // hollow button.
                pen.setColor(0x3d4d99);
                pen.fillOval(x+1, y+1, x+width-1, y+height-1);
                pen.setColor(0x5663a6);
                pen.fillOval(x+2, y+2, x+width-2, y+height-2);
                pen.setColor(0x6e79b3);
                pen.drawOval(x+2, y+2, x+width-2, y+height-2);
                pen.setColor(0x9ea6cc);
                pen.drawRect(x+3, y+3, x+width-3, y+height-3);
                pen.setColor(background_color);
                pen.fillOval(x+3, y+3, x+width-3, y+height-3);            
            }
        } else {
            // Disabled: one ring with a background interior, plus a filled center when on.
            pen.setColor(0x586cb8);
            pen.fillOval(x+1, y+1, x+width-1, y+height-1);
            pen.setColor(background_color);
            pen.fillOval(x+2, y+2, x+width-2, y+height-2);            
            if (on) {
                pen.setColor(0x586cb8);
                pen.fillOval(x+3, y+3, x+width-3, y+height-3);
            }
        }

        pen.pop();
    }    
    
    /**
     * Draw a rounded box.
     *
     * @param style The <code>Style</code> to draw with.
     * @param left, top, right, bottom the bounds in which this button is drawn.
     */
    public static final void drawRoundedBox(Pen pen, Style style,
                                            int left, int top,
                                            int right, int bottom,
                                            boolean enabled,
                                            boolean focused,
                                            int corner_size,
                                            boolean draw_fill)
    {
        // Passes draw_background as true, so with draw_fill set the interior is always filled.
        drawRoundedBox(pen, style, left, top, right, bottom,
            enabled, focused, corner_size, draw_fill, true);
    }

    /**
     * Draw a rounded box.
     *
     * @param style The <code>Style</code> to draw with.
     * @param left, top, right, bottom the bounds in which this button is drawn.
     */
    public static final void drawRoundedBox(Pen pen, Style style,
                                            int left, int top,
                                            int right, int bottom,
                                            boolean enabled,
                                            boolean focused,
                                            int corner_size,
                                            boolean draw_fill,
                                            boolean draw_background)
    {
        // Bounds are first pulled in by one pixel on each side; each branch then moves them
        // further as its shape needs.
        pen.push();

        left += 1;
        top += 1;
        right -= 1;
        bottom -= 1;

        // draw_fill true draws a frame with an optional background; false draws only an inset
        // background with no frame.
        if (draw_fill)
        {
            if (enabled)
            {
                if (draw_background) {
                    pen.setColor(style.getBackgroundColor(focused));
                    pen.fillRoundRect(left, top, right, bottom,
                        corner_size, corner_size);
                }

                // Left and top go back out by one before the 2-pixel frame, so it covers the outer
                // edge on those sides. Example: bounds (0,0,20,10) give a fill at (1,1,19,9) and a
                // frame at (0,0,19,9).
                left -= 1;
                top -= 1;
                pen.setColor(style.getFrameColor(focused));
                pen.setSize(2, 2);
                pen.drawRoundRect(left, top, right, bottom,
                        corner_size, corner_size);
            }
            else
            {
                if (draw_background) {
                    // disabled, no background or focus colors allowed
                    pen.setColor(style.getColor(Style.DISABLED_BACKGROUND_COLOR));
                    pen.fillRoundRect(left, top, right, bottom,
                                        corner_size, corner_size);
                }

                // The disabled frame uses whatever pen size the caller had, since only the enabled
                // branch sets 2×2.
                pen.setColor(style.getColor(Style.DISABLED_FRAME_COLOR));
                pen.drawRoundRect(left, top, right, bottom, corner_size, corner_size);
            }
        }
        else
        {
            if (enabled)
            {
                // Enabled without a frame: the background is inset by two pixels in total from the
                // given bounds.
                left += 1;
                top += 1;
                right -= 1;
                bottom -= 1;

                pen.setColor(style.getBackgroundColor(focused));
                pen.fillRoundRect(left, top, right, bottom,
                    corner_size, corner_size);
            }
            else
            {
                // Disabled without a frame: three pixels of inset in total, so the background sits
                // one pixel further in than in the enabled case.
                pen.setSize(1, 1);
                // disabled, no background or focus colors allowed
                
                left +=2;
                top +=2;
                right -=2;
                bottom -=2;
                
                pen.setColor(style.getColor(Style.DISABLED_BACKGROUND_COLOR));
                pen.fillRoundRect(left, top, right, bottom,
                                    corner_size, corner_size);
            }
        }

        pen.pop();
    }

    /**
     * Draws the fixed eleven-row picker glyph from PICKER_ARROW_LINES, each row offset by (x,y); a
     * row of -1 values leaves a blank gap between the two halves.
     */
    public static final void drawPickerArrows(Pen pen, Style style, int x, int y, boolean focused)
    {
        pen.push();

        // Focused uses the focused foreground color; unfocused uses the plain background color,
        // not the foreground.
        pen.setColor(style.getColor(focused == true ? FOCUSED_FOREGROUND_COLOR : BACKGROUND_COLOR));

        final int   size = PICKER_ARROW_LINES.length;

        for (int i = 0; i < size; ++i)
        {
            final int[]     coords = PICKER_ARROW_LINES[i];

            if (coords[0] != -1)
            {
                pen.drawLine(coords[0] + x, coords[1] + y, coords[2] + x, coords[3] + y);
            }
        }

        pen.pop();
    }


    /**
     * Draws an up arrow and a down arrow stacked in a width by about 2 × height area; when
     * focused, a frame-colored chevron outline is drawn around them first.
     */
    public static final void drawPopupArrows(Pen pen, Style style,
                                            int x, int y, int width, int height,
						boolean focused)
    {
        pen.push();

	if (focused) {
	    int half_width = width / 2;
	    int twice_height = height * 2;

	    pen.setColor(style.getColor(Style.FRAME_COLOR));
	    // Example: x 0, y 0, width 7, height 4 gives an up outline from (0,3) to (3,0) to (6,3)
	    // and a down outline from (0,6) to (3,9) to (6,6).
	    pen.drawLine(x, y + height - 1, x + half_width, y);
	    pen.drawLine(x + half_width, y, x + width - 1, y + height - 1);
	    pen.drawLine(x, y + height + 2, x + half_width, y + twice_height + 1);
	    pen.drawLine(x + half_width, y + twice_height + 1, x + width - 1, y + height + 2);
	}
	pen.setColor(style.getForegroundColor(focused));
	// The fills sit one pixel inside the outlines, each 2 narrower and 1 shorter; the down arrow
	// starts at y + height + 2.
	Style.fillArrow(pen, x + 1, y + 1, width - 2, height - 1, Style.DIRECTION_UP);
	Style.fillArrow(pen, x + 1, y + 1 + height + 1, width - 2, height - 1, Style.DIRECTION_DOWN);
        pen.pop();
    }

    /**
     * Outlines a triangle in a width by height box at (x,y), apex at the half point on the
     * pointing side; UP with width 5 and height 3 joins (x+2,y), (x,y+2) and (x+4,y+2).
     */
    public static final void drawArrow(Pen pen, int x, int y, int width, int height, int direction)
    {
        int half_width = width / 2;
        int half_height = height / 2;

        switch (direction) {
        case DIRECTION_UP:
            pen.drawLine(x + half_width, y, x, y + height - 1);
            pen.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
            pen.drawLine(x + width - 1, y + height - 1, x + half_width, y);
            break;
        case DIRECTION_DOWN:
            pen.drawLine(x + half_width, y + height - 1, x, y);
            pen.drawLine(x, y, x + width - 1, y);
            pen.drawLine(x + width - 1, y, x + half_width, y + height - 1);
            break;
        case DIRECTION_LEFT:
            pen.drawLine(x, y + half_height, x + width - 1, y);
            pen.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
            pen.drawLine(x + width - 1, y + height - 1, x, y + half_height);
            break;
        case DIRECTION_RIGHT:
            break;
        default:
            // An unknown direction throws before anything is drawn.
            throw new UIException("Invalid arrow direction '" + direction + "'");
        }
    }

    /**
     * Fills a triangle with one line per row or column, each step one pixel further in and 2
     * pixels shorter. Example: UP, width 5, height 3 draws row y+2 from x to x+4, row y+1 from x+1
     * to x+3 and row y at x+2; the shape ends in a single pixel when width is 2 × height − 1.
     */
    public static final void fillArrow(Pen pen, int x, int y, int width, int height, int direction)
    {
        switch (direction) {
        case DIRECTION_UP:
            // UP starts on the bottom row and climbs, so the widest line forms the base.
            y += height - 1;
            for (int i = 0; i < height; i++) {
                pen.drawLine(x, y, x + width - 1, y);
                x++;
                y--;
                width -= 2;
            }
            break;
        case DIRECTION_DOWN:
            for (int i = 0; i < height; i++) {
                pen.drawLine(x, y, x + width - 1, y);
                x++;
                y++;
                width -= 2;
            }
            break;
        case DIRECTION_LEFT:
            // LEFT starts in the right-hand column and moves left, shrinking the column height as
            // it goes.
            x += width - 1;
            for (int i = 0; i < width; i++) {
                pen.drawLine(x, y, x, y + height - 1);
                y++;
                x--;
                height -= 2;
            }
            break;
        case DIRECTION_RIGHT:
            for (int i = 0; i < width; i++) {
                pen.drawLine(x, y, x, y + height - 1);
                x++;
                y++;
                height -= 2;
            }
            break;
        default:
            throw new UIException("Invalid arrow direction '" + direction + "'");
        }
    }

    /**
     * Fills the interior one pixel in and 2 smaller in each direction with color, then outlines
     * the full triangle in border_color over its edge.
     */
    private static final void fillArrow(Pen pen, int x, int y, int width, int height, int color, int border_color, int direction)
    {
        pen.setColor(color);
        fillArrow(pen, x + 1, y + 1, width - 2, height - 2, direction);
        pen.setColor(border_color);
        drawArrow(pen, x, y, width, height, direction);
    }

    /**
     * A filled arrow in the style's foreground color for the given focus, with no outline.
     */
    public static final void drawArrow(Pen pen, Style style, int x, int y, int width, int height, boolean focused, int direction)
    {
        pen.setColor(style.getForegroundColor(focused));
        fillArrow(pen, x, y, width, height, direction);
    }

    public static final void drawOutlinedArrow(Pen pen, Style style, int x, int y, int width, int height, int direction)
    {
        // Both colors are the unfocused ones: foreground for the fill, background for the border.
        int color = style.getForegroundColor(false);
        int border_color = style.getBackgroundColor(false);

        fillArrow(pen, x, y, width, height, color, border_color, direction);
    }


    /*
     * system style
     */
    public final static Style getSystemStyle()
    {
        // Always the same object; setSystemStyle changes its contents, so a caller keeping this
        // reference sees later changes, while a style made with new Style() keeps the attributes
        // it copied.
        return sSystemStyle;
    }

    public final static Style getDefaultStyle()
    {
        // The immutable style parsed from the built-in resource text; setSystemStyle(null) copies
        // its storage into the system style.
        return DEFAULT_STYLE;
    }

    /**
     * Sets the system style, causes all windows to redraw themselves.
     *
     * @param newStyle the new style or <code>null</code> to set the style
     *        to the default system style.
     * @see #getDefaultStyle()
     */
    public final static void setSystemStyle(Style newStyle)
    {
        // Locks the system style object itself; the field isn't reassigned anywhere in this class,
        // so every caller locks the same object.
        synchronized(sSystemStyle)
        {
            // Passing the system style itself does nothing, and no listener is told.
            if (newStyle == sSystemStyle)
            {
                return;
            }

            // Only the storage is taken over; the system style stays immutable, so setColor on it
            // still throws.
            sSystemStyle.assign( (newStyle != null) ? newStyle : DEFAULT_STYLE);
        }

        // Listeners are told and windows invalidated after the lock is released and the storage is
        // already in place.
        notifyThemeChanged();
        WindowManager.invalidateEverything();
    }

    /**
     *  Get the name of a shared attribute.
     */
    public final String getAttributeName(int index)
    {
        // Takes an attribute number; there is no range check, so values outside the table throw
        // ArrayIndexOutOfBoundsException.
        return ATTRIBUTE_NAMES[index];
    }

    /**
     *  Get the type of a shared attribute, use this to determine if you
     *  should call <code>getColor()</code> or <code>getFont()</code>
     */
    public final int getAttributeType(int index)
    {
        // Returns 1 for a color, 2 for a font, or 0 when the style's source string never set the
        // attribute.
        return getAttribute(2 * index);
    }

    /**
     *  Get the total number of attributes the styles have in common.
     */
    public final int attributeCount()
    {
        // 98, one more than LAST_ATTRIBUTE, since the numbers run from 0.
        return NUM_ATTRIBUTES;
    }
    
    /**
     *  Get an array of available styles for this class.
     */
    public final static Style[] getAvailableStyles()
    {
        // A new one-element array on each call, so a caller can change it without affecting other
        // callers.
        Style[] styles = { Style.getDefaultStyle() };
        return styles;
    }
    
    private static final Style newDefaultStyle()
    {
        // Each call parses the resource text afresh into a new style; DEFAULT_STYLE and the
        // initial system style come from two calls, so they are separate objects.
        Style   style = new Style(Strings.get(-13001));

        style.setImmutable();

        return style;
    }
    
    public final static void registerForChanges(Listener who)
    {
        synchronized(sChangedListeners)
        {
            // Stores a style-changed event aimed at who; notifyThemeChanged later sends each
            // stored event to its target.
            Event   event = new Event(EventType.EVENT_SYSTEM_STYLE_CHANGED);
            
            event.target = who;
            sChangedListeners.add(event);
        }
    }
    
    public final static void unRegisterForChanges(Listener who)
    {
        synchronized(sChangedListeners)
        {
            // Passes the listener, not the stored event; StyleListenerList.matchesTarget compares
            // an event's target with it by identity.
            sChangedListeners.remove(who);
        }
    }
    
    private final static void notifyThemeChanged()
    {
        synchronized(sChangedListeners)
        {
            // Each stored event is sent through StyleListenerList.accept, with the list locked for
            // the whole pass.
            sChangedListeners.forEachAccept();
        }
    }
    
    public final void setImmutable()
    {
        // One-way: only reset, called from the constructors, clears the flag.
        mImmutable = true;
    }

    private final void reset()
    {    
        // Puts a new object in the empty, mutable state before the constructor fills mAttributes.
        mAttributes = null;
        mImmutable = false;
    }
    
    public Style(Style copy)
    {
        // Shares copy's storage and starts mutable even when copy is immutable; setColor or
        // setFont here build a new StyleDelta and leave copy unchanged.
        reset();
        assign(copy);
    }
    
    public Style()
    {
        // Takes the system style's storage as it is now; a later setSystemStyle replaces the
        // system style's storage but leaves this style's reference alone.
        reset();
        assign(sSystemStyle);
    }
    
    /**
     * Builds a style from whitespace-separated attribute name / value pairs.
     */
    public Style(String s)
    {
        reset();
        
        final int   sLen = s.length();
        StringBuffer token = new StringBuffer(50);
        boolean     emptyToken = true;
        int         tokenCount = 0;
        int         attribute = -1;
        final int   STATE_ATTRIBUTE =    1;
        final int   STATE_VALUE     =    0;
        
        // Every attribute starts with type 0, meaning unset, and value 0; only attributes named in
        // s get a type.
        mAttributes = new int[NUM_ATTRIBUTES * 2];
        
        // Runs one step past the end with a made-up space, which flushes the final token without a
        // separate check after the loop.
        for (int i = 0; i <= sLen; ++i)
        {
            final char c = (i < sLen) ? s.charAt(i) : ' ';
            
            // Only space, tab and newline separate tokens; any other character, carriage return
            // included, becomes part of a token.
            if (c == ' ' || c == '\t' || c == '\n')
            {
                if (!emptyToken)
                {
                    ++tokenCount;

                    // Odd-numbered tokens (1st, 3rd, …) are attribute names and even ones their
                    // values. Example: "LabelFont DefaultFont" makes token 1 select attribute 71
                    // and token 2 store the font-list position of the DefaultFont alias.
                    final int   state = ((tokenCount % 2 == 0) ? 
                                            STATE_VALUE : STATE_ATTRIBUTE);
                    String  tokenStr = token.toString();
                    
                    switch(state)
                    {
                        case STATE_VALUE:
                            // A value after an unknown name is read and dropped, and the
                            // name/value count still advances, so one bad name doesn't shift the
                            // pairs after it.
                            if (attribute != -1)
                            {
                                final String    attrName = attributeToString(attribute);
                                int             type;
                                
                                // The type comes from the attribute's own name, not from the value
                                // text.
                                if (attrName.endsWith("Color"))
                                {
                                    type = ATTRIBUTE_COLOR;
                                }
                                else if (attrName.endsWith("Font"))
                                {
                                    type = ATTRIBUTE_FONT;
                                }
                                else
                                {
                                    // Every current name ends in Color or Font, so this branch
                                    // isn't reached; if it were, updateAttribute would throw
                                    // UIException and end construction.
                                    type = -1;
                                }
                                
                                updateAttribute(attribute, type, tokenStr);
                                // Cleared so a value token with no valid name before it is
                                // skipped.
                                attribute = -1;
                            }
                            
                            break;
                        case STATE_ATTRIBUTE:
                            // Case-insensitive, so foregroundcolor and ForegroundColor select the
                            // same attribute.
                            attribute = stringToAttribute(tokenStr);
                            
                            // Logs through DEBUG and carries on; an unknown name never stops
                            // parsing.
                            if (attribute == -1) DEBUG.p("Invalid attribute '" + token + "'");
                            
                            break;
                    }
                    
                    // Empties the buffer for reuse instead of allocating one per token.
                    token.setLength(0);
                    emptyToken = true;
                }
            }
            else
            {
                token.append(c);
                emptyToken = false;
            }
        }        
    }
    
    /**
     * Its entries are the Events made in registerForChanges: accept sends one to its target, and
     * matchesTarget pairs one with a listener.
     */
    static class StyleListenerList extends SimpleWeakList
    {        
        protected void accept(Object item)
        {
            ((Event)item).sendToTarget();
        }
        
        protected boolean matchesTarget(Object item, Object target)
        {
            return (((Event)item).target == target);
        }
    }
    
    /**
     * Copy-on-write overlay: mDelta holds (slot, value) pairs sorted by slot, and mBase is the
     * flat array underneath. Reads check the delta first and fall back to the base; each change
     * builds a new delta and never writes into an existing one.
     */
    private static class StyleDelta
    {
        private int[] mDelta;
        private int[] mBase;
        
        /**
         * Binary search of the delta; a miss reads mBase at the same slot, so unchanged slots, all
         * type slots included, come from the parsed array.
         */
        public int getAttribute(int attrib)
        {
            final int[]     delta = mDelta;
            final int       index = findAttribute(delta, attrib);
            
            if (index < 0)
            {
                return mBase[attrib];
            }
            
            return delta[(index * 2) + 1];
        }
        
        /**
         * Binary search over the even elements of the pair array; returns the pair index when
         * found, or the bitwise not of the insertion point when not. Example: buffer [5,a,9,b] and
         * attribute 7: guess 0 sees 5 so bot becomes 1, guess 1 sees 9 so top becomes 0, and it
         * returns ~1, which is -2, meaning insert at pair 1.
         */
        private final static int findAttribute(final int[] buffer, final int attribute)
        {
            int bot = 0;
            int top = (buffer.length / 2) - 1;
            int guess;
            int obj;

            // search for the correct location
            while (bot <= top)
            {
                guess = (bot + top) / 2;
                
                obj = buffer[(guess * 2)];

                if (obj < attribute)
                {
                    bot = guess + 1;
                }
                else if (obj > attribute)
                {
                    top = guess - 1;
                }
                else
                {
                    return guess;
                }
            }

            // Bitwise not turns insertion point 0 into -1, so even an insert at the front reads as
            // a miss.
            return ~bot;    
        }

        /**
         * Builds the delta for one more changed slot on top of parent, which is either the
         * previous delta or the flat base array.
         */
        public StyleDelta(int attrib, int value, Object parent)
        {
            // if parent is a style delta it will have a base
            // otherwise this delta will exist on top of the base
            if (parent instanceof StyleDelta)
            {
                final StyleDelta    delta = (StyleDelta)parent;
                final int[]         dbuf = delta.mDelta;
                final int           index = findAttribute(dbuf, attrib);
                
                if (index < 0)
                {
                    // Decodes the insertion point, copies the pairs before it, leaves a two-int
                    // hole, and copies the rest after it, keeping the slots sorted.
                    final int       objectIdx = ~index;
                    
                    mDelta = new int[dbuf.length + 2];
                    System.arraycopy(dbuf, 0, mDelta, 0, (2 * objectIdx));
                    System.arraycopy(dbuf, (2 * objectIdx), mDelta, (2 * objectIdx) + 2, dbuf.length - (2 * objectIdx));
                    
                    mDelta[(2 * objectIdx)] = attrib;
                    mDelta[(2 * objectIdx) + 1] = value;
                }
                else
                {
                    // The slot is already overridden: copy the whole array and change only its
                    // value, leaving the parent delta, which other styles may still hold, as it
                    // was.
                    mDelta = new int[dbuf.length];
                    System.arraycopy(dbuf, 0, mDelta, 0, dbuf.length);
                    mDelta[(2 * index) + 1] = value;
                }
                
                // Every delta in a chain points at the same flat base array.
                mBase = delta.mBase;
            }
            else
            {
                // First change over a flat array: a single pair, with that array itself as the
                // base rather than a copy of it.
                mDelta = new int[2];
                mDelta[0] = attrib;
                mDelta[1] = value;
                
                mBase = (int[])parent;
            }
        }
    }
}
