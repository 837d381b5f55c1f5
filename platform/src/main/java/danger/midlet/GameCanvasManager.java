/*
 * Keeps per-canvas game state in three weak identity tables: whether a GameCanvas asked to
 * suppress key events, a latched bit mask of pressed game actions, and an optional triple-buffer
 * image. ignorePressed records each pressed game action as a bit. getKeyStates returns that mask
 * and clears it. canvasHidden drops the latched mask. The ignore* methods tell the caller to
 * swallow game-action key events on canvases registered with suppression on.
 */
package danger.midlet;

import danger.util.WeakIdentityHashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/*
 * Implementation for javax.microedition.lcdui.game.GameCanvas.
 */
public final class GameCanvasManager {

    private static final WeakIdentityHashtable sSuppressionMap = new WeakIdentityHashtable();
    private static final WeakIdentityHashtable sKeyStateMap = new WeakIdentityHashtable();
    private static final WeakIdentityHashtable sTripleBufferMap = new WeakIdentityHashtable();

    private GameCanvasManager() {
    }

    public static final void registerGameCanvas(javax.microedition.lcdui.game.GameCanvas canvas, boolean suppressKeyEvents) {
        // Storing the shared Boolean constants lets the ignore* methods test with == Boolean.TRUE.
        sSuppressionMap.put(canvas, suppressKeyEvents ? Boolean.TRUE : Boolean.FALSE);
    }

    public static final int getKeyStates(javax.microedition.lcdui.game.GameCanvas canvas) {
        synchronized (sKeyStateMap) {
            // Reads and clears the mask in one step, so each press is reported once. For example,
            // actions 1 and 5 pressed give 2|32 = 34, and the next call returns 0.
            Integer i = (Integer)sKeyStateMap.remove(canvas);
            return i != null ? i.intValue() : 0;
        }
    }

    public static final javax.microedition.lcdui.Image getTripleBuffer(javax.microedition.lcdui.Canvas canvas) {
        return (javax.microedition.lcdui.Image)sTripleBufferMap.get(canvas);
    }

    public static final boolean ignorePressed(javax.microedition.lcdui.Canvas canvas, 
                                              GameAction action,
                                              int keyCode) {
        synchronized (sKeyStateMap) {
            int gameAction = action.getGameAction(keyCode);
            Object originator = sSuppressionMap.get(canvas);
            if (gameAction != 0 && originator != null) {
                // The cast holds because only registerGameCanvas adds entries to the suppression
                // map, and it takes a GameCanvas. The nested getKeyStates call re-enters the same
                // lock and clears the old mask before the new bit is ORed in.
                sKeyStateMap.put(canvas, new Integer(getKeyStates((javax.microedition.lcdui.game.GameCanvas)canvas)
                                                      | (1<<gameAction)));
            }
            // The press is still latched for a canvas registered with suppression off, but the
            // event is then passed on.
            return (gameAction != 0 && originator == Boolean.TRUE);
        }
    }

    public static final boolean ignoreRepeated(javax.microedition.lcdui.Canvas canvas, 
                                               GameAction action,
                                               int keyCode) {
        // Returns true only for game-action keys on canvases registered with suppression on.
        return (action.getGameAction(keyCode) != 0 && sSuppressionMap.get(canvas) == Boolean.TRUE);
    }

    public static final boolean ignoreReleased(javax.microedition.lcdui.Canvas canvas, 
                                               GameAction action,
                                               int keyCode) {
        return (action.getGameAction(keyCode) != 0 && sSuppressionMap.get(canvas) == Boolean.TRUE);
    }

    public static final void canvasHidden(javax.microedition.lcdui.Canvas canvas) {
        if (canvas instanceof javax.microedition.lcdui.game.GameCanvas) {
            // Discards key presses latched while the canvas was visible.
            sKeyStateMap.remove(canvas);
        }
    }

    public static final void setTripleBuffer(javax.microedition.lcdui.Canvas canvas,
                                             javax.microedition.lcdui.Image tripleBuffer) {
        sTripleBufferMap.put(canvas, tripleBuffer);
    }
}
