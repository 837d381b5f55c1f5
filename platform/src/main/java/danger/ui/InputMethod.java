package danger.ui;

import danger.app.Event;

/**
 * A way of typing characters that the keyboard doesn't have. A text box
 * holds one prototype input method; when the user turns input methods on
 * (symbol + space) the box asks the prototype for an instance bound to
 * itself with {@link #createInstance(EditText)}, and then hands that
 * instance its key and widget events until it is turned off again, which
 * calls {@link #done()}.
 */
public abstract class InputMethod {
    /** The text box the characters go into; null for a prototype. */
    protected final EditText mTarget;

    protected InputMethod(EditText inTarget) {
        mTarget = inTarget;
    }

    /** Makes a new input method of this kind that types into inTarget. */
    public abstract InputMethod createInstance(EditText inTarget);

    /**
     * Handles a key typed while the method is on.
     * @return true if the key was used
     */
    public abstract boolean eventKeyDown(char inKey, Event inEvent);

    /** Handles a widget press while the method is on; unused ones return false. */
    public boolean eventWidgetDown(int inWidget, Event inEvent) {
        return false;
    }

    /** Handles a widget release while the method is on; unused ones return false. */
    public boolean eventWidgetUp(int inWidget, Event inEvent) {
        return false;
    }

    /** The method is turned off: finishes any character still being composed. */
    public abstract void done();
}
