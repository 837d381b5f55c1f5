/*
 * Tracks the delegates of one active object in a lazily created weak delegate list, and update()
 * sends onUpdate to them; a StdActiveList registers itself here when the object is added.
 * getDelegate returns a delegate only when exactly one is registered, and returns null for zero or
 * several.
 */
package danger.util;

public class StdActiveObject implements ActiveObject {
    private ActiveObject.WeakDelegateList  mDelegates = null;

    public final synchronized void addDelegate(ActiveObject.Delegate delegate)
    {
        if (delegate == null)
            throw new NullPointerException("delegate == null");
        if (mDelegates == null)
            mDelegates = new ActiveObject.WeakDelegateList();
        mDelegates.add(delegate);
    }

    public final synchronized void removeDelegate(ActiveObject.Delegate delegate)
    {
        if (mDelegates == null)
            throw new IllegalArgumentException(
                "not a delegate: " + delegate);
        mDelegates.remove(delegate);
    }

    public final void update()
    {
        // mDelegates is read here without the object's lock, unlike in the other methods.
        if (mDelegates != null)
            mDelegates.onUpdate(this);
    }

    public final synchronized ActiveObject.Delegate getDelegate()
    {
        // Returns null for both no delegates and several delegates, so callers cannot tell those
        // two cases apart.
        if (mDelegates != null && mDelegates.size() == 1)
            return mDelegates.getDelegate(0);
        return null;
    }
}
