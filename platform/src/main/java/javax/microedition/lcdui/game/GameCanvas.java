package javax.microedition.lcdui.game;

import danger.midlet.GameCanvasManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas whose off-screen buffer is the Canvas's own backing store (handed over through
 * GameCanvasManager). The game draws into it with getGraphics and shows it with
 * flushGraphics; key presses are also latched for getKeyStates.
 */
public abstract class GameCanvas extends Canvas
{
    public static final int UP_PRESSED = 1 << Canvas.UP;
    public static final int DOWN_PRESSED = 1 << Canvas.DOWN;
    public static final int LEFT_PRESSED = 1 << Canvas.LEFT;
    public static final int RIGHT_PRESSED = 1 << Canvas.RIGHT;
    public static final int FIRE_PRESSED = 1 << Canvas.FIRE;
    public static final int GAME_A_PRESSED = 1 << Canvas.GAME_A;
    public static final int GAME_B_PRESSED = 1 << Canvas.GAME_B;
    public static final int GAME_C_PRESSED = 1 << Canvas.GAME_C;
    public static final int GAME_D_PRESSED = 1 << Canvas.GAME_D;

    /**
     * @param suppressKeyEvents true keeps game-action keys from reaching keyPressed and its
     *        kin; getKeyStates still sees them
     */
    protected GameCanvas(boolean suppressKeyEvents)
    {
	super();
	GameCanvasManager.registerGameCanvas(this, suppressKeyEvents);
    }

    /**
     * A new Graphics on the off-screen buffer. The buffer changes when the full-screen mode
     * does, so a Graphics taken before such a change draws to the old one.
     */
    protected Graphics getGraphics()
    {
	Image buffer = GameCanvasManager.getTripleBuffer(this);
	return buffer.getGraphics();
    }

    /**
     * The game actions pressed since the last call.
     */
    public int getKeyStates()
    {
	return GameCanvasManager.getKeyStates(this);
    }

    /**
     * The buffer is the screen's source, so painting adds nothing to it.
     */
    public void paint(Graphics g)
    {
    }

    public void flushGraphics(int x, int y, int width, int height)
    {
	if (width < 1 || height < 1)
	    return;
	repaint(x, y, width, height);
	serviceRepaints();
    }

    public void flushGraphics()
    {
	repaint();
	serviceRepaints();
    }
}
