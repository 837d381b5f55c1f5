package javax.microedition.lcdui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.ui.Menu;
import danger.ui.View;
import danger.util.VectorUtils;

import java.util.Vector;

/**
 * Base of everything a Form (or an Alert) holds. The Form lays items out from their
 * composite item lists (the label first, then the item) and their preferred and minimum sizes,
 * and places each item's danger view into its scroll view.
 */
public abstract class Item
{
    public static final int LAYOUT_DEFAULT = 0;
    public static final int LAYOUT_LEFT = 1;
    public static final int LAYOUT_RIGHT = 2;
    public static final int LAYOUT_CENTER = 3;
    public static final int LAYOUT_TOP = 0x10;
    public static final int LAYOUT_BOTTOM = 0x20;
    public static final int LAYOUT_VCENTER = 0x30;
    public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
    public static final int LAYOUT_NEWLINE_AFTER = 0x200;
    public static final int LAYOUT_SHRINK = 0x400;
    public static final int LAYOUT_EXPAND = 0x800;
    public static final int LAYOUT_VSHRINK = 0x1000;
    public static final int LAYOUT_VEXPAND = 0x2000;
    public static final int LAYOUT_2 = 0x4000;

    public static final int PLAIN = 0;
    public static final int HYPERLINK = 1;
    public static final int BUTTON = 2;

    /** Every legal layout bit. */
    private static final int LAYOUT_MASK = 0x7f33;

    /** Event type of the events an item's own view sends to mListener. */
    static final int EVENT_ITEM_COMMAND = -20300;

    /**
     * A focus group that holds an open input connection. The Form closes the one that focus
     * leaves.
     */
    interface IOwner
    {
	void close();
    }

    /**
     * Routes item commands (from the action menu or the item's view) to the
     * ItemCommandListener, and state changes from the Form back to the item.
     */
    class ItemListener extends Listener
    {
	public boolean receiveEvent(Event e)
	{
	    if (e.argument instanceof Command) {
		ItemCommandListener l;
		synchronized (getDisplayLock()) {
		    l = mItemCommandListener;
		}
		if (l != null) {
		    l.commandAction((Command) e.argument, Item.this);
		    return true;
		}
		return false;
	    }
	    return super.receiveEvent(e);
	}

	/**
	 * Called by the Form before it tells its ItemStateListener.
	 */
	void handleEvent(Event e)
	{
	    synchronized (getDisplayLock()) {
		viewStateChanged();
	    }
	}
    }

    /**
     * The views of interactive items send their change events here. They reach the owning
     * Form's item listener as coming from this item's view; an item outside a Form just
     * reads its state back from the view.
     */
    final Listener mStateListener = new Listener() {
	public boolean receiveEvent(Event e)
	{
	    Form form = mForm;
	    if (form == null) {
		synchronized (getDisplayLock()) {
		    viewStateChanged();
		}
		return true;
	    }
	    return form.mItemListener.receiveEvent(
		new Event(e.type, e.what, e.data, getDangerViewNoRebuild()));
	}
    };

    String mLabel;
    private int mLayout;
    private int mPreferredWidth = -1;
    private int mPreferredHeight = -1;

    Vector mCommands;
    ItemListener mListener;
    ItemCommandListener mItemCommandListener;
    Command mDefaultCommand;

    private Form mForm;
    private Alert mAlert;
    private Label mLabelItem;

    Item(String label)
    {
	mLabel = label;
	mCommands = new Vector();
	mListener = new ItemListener();
    }

    //----------------------------------------------------------------
    // Public API
    //----------------------------------------------------------------

    public String getLabel()
    {
	return mLabel;
    }

    public void setLabel(String label)
    {
	synchronized (getDisplayLock()) {
	    mLabel = label;
	    if (mLabelItem != null)
		mLabelItem.setText(label);
	    itemChanged();
	}
    }

    public int getLayout()
    {
	return mLayout;
    }

    public void setLayout(int layout)
    {
	if ((layout & ~LAYOUT_MASK) != 0)
	    throw new IllegalArgumentException("invalid layout");
	synchronized (getDisplayLock()) {
	    mLayout = layout;
	    itemChanged();
	}
    }

    /**
     * Sets the layout bits without re-laying out an owner.
     */
    final void setLayoutDirect(int layout)
    {
	mLayout = layout;
    }

    public void addCommand(Command cmd)
    {
	if (cmd == null)
	    throw new NullPointerException();
	synchronized (getDisplayLock()) {
	    if (VectorUtils.insertUniqueSorted(mCommands, cmd,
					       Command.COMPARATOR) >= 0)
		commandsChanged();
	}
    }

    public void removeCommand(Command cmd)
    {
	synchronized (getDisplayLock()) {
	    if (cmd != null && VectorUtils.eqRemoveElement(mCommands, cmd) >= 0) {
		if (cmd == mDefaultCommand)
		    mDefaultCommand = null;
		commandsChanged();
	    }
	}
    }

    public void setItemCommandListener(ItemCommandListener l)
    {
	synchronized (getDisplayLock()) {
	    mItemCommandListener = l;
	}
    }

    /**
     * The default command is also added to the item's commands; null clears it.
     */
    public void setDefaultCommand(Command cmd)
    {
	synchronized (getDisplayLock()) {
	    mDefaultCommand = cmd;
	    if (cmd != null)
		VectorUtils.insertUniqueSorted(mCommands, cmd, Command.COMPARATOR);
	    commandsChanged();
	}
    }

    public int getPreferredWidth()
    {
	return getIndividualPreferredWidth();
    }

    public int getPreferredHeight()
    {
	return getIndividualPreferredHeight();
    }

    /**
     * -1 unlocks a dimension, so the item's own size is used again.
     */
    public void setPreferredSize(int width, int height)
    {
	if (width < -1 || height < -1)
	    throw new IllegalArgumentException("invalid size");
	synchronized (getDisplayLock()) {
	    mPreferredWidth = width;
	    mPreferredHeight = height;
	    itemChanged();
	}
    }

    public int getMinimumWidth()
    {
	return getIndividualMinimumWidth();
    }

    public int getMinimumHeight()
    {
	return getIndividualMinimumHeight();
    }

    /**
     * Tells the owning Form's ItemStateListener about a change the MIDlet made itself.
     */
    public void notifyStateChanged()
    {
	Form form = getForm();
	if (form == null)
	    throw new IllegalStateException("item is not owned by a form");
	ItemStateListener l = form.mItemStateListener;
	if (l != null)
	    l.itemStateChanged(this);
    }

    //----------------------------------------------------------------
    // Sizes
    //----------------------------------------------------------------

    /** The width the item's content asks for. */
    abstract int getDefaultPreferredWidth();

    /** The height the item's content asks for. */
    abstract int getDefaultPreferredHeight();

    int getDefaultMinimumWidth()
    { return getDefaultPreferredWidth(); }

    int getDefaultMinimumHeight()
    { return getDefaultPreferredHeight(); }

    /**
     * A locked preferred width wins, but never below the minimum.
     */
    int getIndividualPreferredWidth()
    {
	return (mPreferredWidth >= 0) ?
	    Math.max(mPreferredWidth, getIndividualMinimumWidth()) :
	    getDefaultPreferredWidth();
    }

    int getIndividualPreferredHeight()
    {
	return (mPreferredHeight >= 0) ?
	    Math.max(mPreferredHeight, getIndividualMinimumHeight()) :
	    getDefaultPreferredHeight();
    }

    int getIndividualMinimumWidth()
    {
	return Math.min(getDefaultMinimumWidth(), getDefaultPreferredWidth());
    }

    int getIndividualMinimumHeight()
    {
	return Math.min(getDefaultMinimumHeight(), getDefaultPreferredHeight());
    }

    /**
     * The width an item may take in its owner, used to wrap and cap content sizes.
     */
    final int getAvailableWidth()
    {
	if (mForm != null)
	    return mForm.getWidth();
	return Display.getWidth(null);
    }

    //----------------------------------------------------------------
    // Form support
    //----------------------------------------------------------------

    /**
     * The items the Form lays out for this one: its label (which takes no room while empty),
     * then the item itself.
     */
    Vector getCompositeItemList()
    {
	if (mLabelItem == null)
	    mLabelItem = new Label(this);
	mLabelItem.setText(mLabel);
	Vector v = new Vector(2);
	v.addElement(mLabelItem);
	v.addElement(this);
	return v;
    }

    abstract View getDangerView();

    View getDangerViewNoRebuild()
    { return getDangerView(); }

    /**
     * The object that handles the item's view, checked by the Form for PageScrollDelegate.
     */
    Object getDelegate()
    { return null; }

    /**
     * Adds this item's commands to menu; false when it has none.
     */
    boolean addCommandsToMenu(Menu menu)
    {
	int size = mCommands.size();
	for (int i = 0; i < size; i++) {
	    Command cmd = (Command) mCommands.elementAt(i);
	    menu.addItem(cmd.getBestLabel(), cmd.getCommandType(), 0, cmd,
			 mListener);
	}
	return size > 0;
    }

    /**
     * Reads the item's state back from its view after the user changed it. Items whose view
     * holds no state of its own have nothing to read.
     */
    void viewStateChanged()
    {
    }

    final Form getForm()
    { return mForm; }

    final void setForm(Form form)
    { mForm = form; }

    final Alert getAlert()
    { return mAlert; }

    final void setAlert(Alert alert)
    { mAlert = alert; }

    final Object getDisplayLock()
    {
	if (mForm != null)
	    return mForm.getDisplayLock();
	if (mAlert != null)
	    return mAlert.getDisplayLock();
	return Application.getCurrentApp();
    }

    /**
     * Re-lays out the owning Form (the caller holds the display lock).
     */
    final void itemChanged()
    {
	if (mForm != null)
	    mForm.itemLayoutChanged(this);
	else if (mAlert != null)
	    mAlert.displayableChanged();
    }

    /**
     * Tells the owning Form that the commands changed (the caller holds the display lock).
     */
    void commandsChanged()
    {
	if (mForm != null)
	    mForm.displayableChanged();
    }
}
