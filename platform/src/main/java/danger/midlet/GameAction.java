package danger.midlet;

import javax.microedition.lcdui.Canvas;

/**
 * Maps the device's translated key codes to MIDP game actions and key names for Canvas and
 * CustomItem. Keys come from KeyboardManager.translateKey (characters, positive) or, for the
 * widgets, from translateWidgetOrModifier (negative codes). A MIDlet sees those same codes as
 * its key codes.
 */
public final class GameAction
{
    /** Translated widget codes. */
    public static final int KEY_LEFT = -5;
    public static final int KEY_UP = -6;
    public static final int KEY_RIGHT = -7;
    public static final int KEY_DOWN = -8;
    public static final int KEY_SELECT = -20;
    public static final int KEY_NAVIGATE_BACK = -51;
    public static final int KEY_NAVIGATE_FORWARD = -52;

    private static final GameAction sDefault = new GameAction();

    private GameAction()
    {
    }

    /**
     * The mapping a canvas uses; every canvas shares the device's.
     */
    public static GameAction getGameAction(Canvas canvas)
    {
	return sDefault;
    }

    /**
     * Translates a raw widget key: the arrows (96 up, 97 down, 98 left, 99 right), Enter (106)
     * as select, and the wheel (107 back, 108 forward). Other keys, including the modifiers
     * and the back button (left to the system and the BACK command shortcut), give 0.
     */
    public static int translateWidgetOrModifier(int rawKey)
    {
	switch (rawKey) {
	case 96:
	    return KEY_UP;
	case 97:
	    return KEY_DOWN;
	case 98:
	    return KEY_LEFT;
	case 99:
	    return KEY_RIGHT;
	case 106:
	    return KEY_SELECT;
	case 107:
	    return KEY_NAVIGATE_BACK;
	case 108:
	    return KEY_NAVIGATE_FORWARD;
	default:
	    return 0;
	}
    }

    /** The key code a MIDlet sees for a translated key. */
    public int dangerToCustom(Canvas canvas, int dangerKey)
    {
	return dangerKey;
    }

    /** The translated key for a MIDlet's key code. */
    public int customToDanger(Canvas canvas, int customKey)
    {
	return customKey;
    }

    /**
     * The game action of a translated key, or 0. The phone pad digits 2, 4, 5, 6, 8 double as
     * the arrows and fire, and 7, 9, * and # as the game keys A to D.
     */
    public int getGameAction(int key)
    {
	switch (key) {
	case KEY_UP:
	case KEY_NAVIGATE_BACK:
	case '2':
	    return Canvas.UP;
	case KEY_DOWN:
	case KEY_NAVIGATE_FORWARD:
	case '8':
	    return Canvas.DOWN;
	case KEY_LEFT:
	case '4':
	    return Canvas.LEFT;
	case KEY_RIGHT:
	case '6':
	    return Canvas.RIGHT;
	case KEY_SELECT:
	case '5':
	    return Canvas.FIRE;
	case '7':
	    return Canvas.GAME_A;
	case '9':
	    return Canvas.GAME_B;
	case '*':
	    return Canvas.GAME_C;
	case '#':
	    return Canvas.GAME_D;
	default:
	    return 0;
	}
    }

    /**
     * The translated key that gives gameAction.
     */
    public int getKeyCode(int gameAction)
    {
	switch (gameAction) {
	case Canvas.UP:
	    return KEY_UP;
	case Canvas.DOWN:
	    return KEY_DOWN;
	case Canvas.LEFT:
	    return KEY_LEFT;
	case Canvas.RIGHT:
	    return KEY_RIGHT;
	case Canvas.FIRE:
	    return KEY_SELECT;
	case Canvas.GAME_A:
	    return '7';
	case Canvas.GAME_B:
	    return '9';
	case Canvas.GAME_C:
	    return '*';
	case Canvas.GAME_D:
	    return '#';
	default:
	    throw new IllegalArgumentException("invalid game action");
	}
    }

    public String getKeyName(int key)
    {
	switch (key) {
	case KEY_UP:
	    return "Up";
	case KEY_DOWN:
	    return "Down";
	case KEY_LEFT:
	    return "Left";
	case KEY_RIGHT:
	    return "Right";
	case KEY_SELECT:
	    return "Select";
	case KEY_NAVIGATE_BACK:
	    return "Wheel Up";
	case KEY_NAVIGATE_FORWARD:
	    return "Wheel Down";
	}
	if (key > 0 && key <= 0xffff) {
	    if (key == ' ')
		return "Space";
	    return String.valueOf((char) key).toUpperCase();
	}
	throw new IllegalArgumentException("invalid key code");
    }
}
