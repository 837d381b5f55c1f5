package javax.microedition.lcdui;

import danger.midlet.GameAction;
import danger.ui.View;

/**
 * An item that draws itself and handles its own keys and traversal, through a CustomItemView.
 */
public abstract class CustomItem extends Item
{
    protected static final int NONE = 0;
    protected static final int TRAVERSE_HORIZONTAL = 1;
    protected static final int TRAVERSE_VERTICAL = 2;
    protected static final int KEY_PRESS = 4;
    protected static final int KEY_RELEASE = 8;
    protected static final int KEY_REPEAT = 0x10;
    protected static final int POINTER_PRESS = 0x20;
    protected static final int POINTER_RELEASE = 0x40;
    protected static final int POINTER_DRAG = 0x80;

    /** Reused for every paint; the view gives it its pen first. */
    final Graphics mReusableGraphics;
    final CustomItemView mView;

    protected CustomItem(String label)
    {
	super(label);
	mReusableGraphics = new Graphics();
	mView = new CustomItemView(this);
	mView.setAcceptFocus(true);
    }

    public int getGameAction(int keyCode)
    {
	return GameAction.getGameAction(null).getGameAction(keyCode);
    }

    /**
     * Traversal inside the item and key presses, releases and repeats are delivered.
     */
    protected final int getInteractionModes()
    {
	return TRAVERSE_HORIZONTAL | TRAVERSE_VERTICAL | KEY_PRESS |
	    KEY_RELEASE | KEY_REPEAT;
    }

    protected abstract int getMinContentWidth();
    protected abstract int getMinContentHeight();
    protected abstract int getPrefContentWidth(int height);
    protected abstract int getPrefContentHeight(int width);
    protected abstract void paint(Graphics g, int w, int h);

    protected void sizeChanged(int w, int h) {}
    protected void keyPressed(int keyCode) {}
    protected void keyReleased(int keyCode) {}
    protected void keyRepeated(int keyCode) {}
    protected void pointerPressed(int x, int y) {}
    protected void pointerReleased(int x, int y) {}
    protected void pointerDragged(int x, int y) {}
    protected void showNotify() {}
    protected void hideNotify() {}

    /**
     * By default the item takes no internal traversal, so focus passes through it.
     */
    protected boolean traverse(int dir, int viewportWidth, int viewportHeight,
			       int[] visRect_inout)
    {
	return false;
    }

    protected void traverseOut() {}

    /**
     * Asks the Form to lay the item out again because its sizes changed.
     */
    protected final void invalidate()
    {
	synchronized (getDisplayLock()) {
	    itemChanged();
	}
    }

    protected final void repaint()
    {
	mView.invalidate();
    }

    protected final void repaint(int x, int y, int w, int h)
    {
	mView.invalidate(x, y, x + w, y + h);
    }

    /** The width of the Form area the item is shown in. */
    final int getViewportWidth()
    {
	return getAvailableWidth();
    }

    /** The height of the Form area the item is shown in. */
    final int getViewportHeight()
    {
	Form form = getForm();
	return Display.getHeight(form != null ? form.mDisplay : null, false);
    }

    int getDefaultPreferredWidth()
    {
	return Math.min(getPrefContentWidth(-1), getAvailableWidth());
    }

    int getDefaultPreferredHeight()
    {
	return getPrefContentHeight(-1);
    }

    int getDefaultMinimumWidth()
    {
	return getMinContentWidth();
    }

    int getDefaultMinimumHeight()
    {
	return getMinContentHeight();
    }

    View getDangerView()
    {
	return mView;
    }
}
