package danger.ui;

import danger.app.Application;
import danger.app.Listener;

/**
 * The window manager's record of a window: a node in a circular, doubly linked
 * list of windows (a list head is a Shadow with no window, see
 * {@link Application#getShadow()}), with the window's state flags, its
 * off-screen cache and the region still to be repainted.
 */
public final class Shadow {
    /** The window is shown. */
    static final int VISIBLE  = 0x01;
    /** The window covers the whole screen, title bar area included. */
    static final int FULLSCRN = 0x02;
    /** The window floats above the other windows of its list. */
    static final int FLOAT    = 0x04;
    /** The window shows the title bar. */
    static final int TITLED   = 0x08;
    /** The window needs repainting. */
    static final int DIRTY    = 0x10;
    /** The list head of the system windows. */
    static final int SPECIAL  = 0x20;
    /** The window's painter stopped responding. */
    static final int WEDGED   = 0x40;

    /** The window above this one, or the list head. */
    Shadow above;
    /** The window below this one, or the list head. */
    Shadow below;
    /** The window, null for a list head. */
    Window window;
    /** The application that owns the window. */
    Application app;
    /** Who receives the window's paint events. */
    Listener handler;
    /** The state bits above. */
    int flags;
    /** The window's off-screen image, when it has one. */
    Bitmap cache;
    /** Region lists, four ints (left, top, right, bottom) per rectangle. */
    int[] rlist;
    /** The rectangle the window currently occupies. */
    Rect current;
    /** The damaged area, in window coordinates. */
    int dLeft;
    int dTop;
    int dRight;
    int dBottom;
}
