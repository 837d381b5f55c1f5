package javax.microedition.lcdui;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.CheckBoxGroup;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.RadioGroup;
import danger.ui.View;

import java.util.Vector;

/**
 * The elements and selection of a List or ChoiceGroup, and the danger view that shows them.
 * Elements live here; the view is rebuilt from them after every change (displayableChanged
 * marks it stale), and the user's picks are read back from the view before anything reads or
 * rebuilds the selection. Callers hold the display lock.
 */
abstract class ChoiceImpl implements PageScrollDelegate
{
    /** Exactly one of these is set. */
    final List mList;
    final ChoiceGroup mGroup;

    private final Vector mStrings = new Vector();
    private final Vector mImages = new Vector();
    private final Vector mFonts = new Vector();
    /** Selection flags, one Boolean per element. */
    final Vector mSelected = new Vector();

    private int mFitPolicy = Choice.TEXT_WRAP_DEFAULT;

    View mView;
    private boolean mStale = true;

    ChoiceImpl(List list)
    {
	mList = list;
	mGroup = null;
    }

    ChoiceImpl(ChoiceGroup group)
    {
	mList = null;
	mGroup = group;
    }

    /** True when only one element may be selected at a time. */
    abstract boolean isExclusive();

    /** Builds a view showing the current elements and selection. */
    abstract View buildView();

    /** Copies the user's picks from mView into mSelected. */
    abstract void readSelection();

    /** Shows mSelected in mView without rebuilding it. */
    abstract void writeSelection();

    //----------------------------------------------------------------
    // Elements
    //----------------------------------------------------------------

    int size()
    { return mStrings.size(); }

    String getString(int elementNum)
    {
	checkIndex(elementNum);
	return (String) mStrings.elementAt(elementNum);
    }

    Image getImage(int elementNum)
    {
	checkIndex(elementNum);
	return (Image) mImages.elementAt(elementNum);
    }

    int append(String stringPart, Image imagePart)
    {
	insert(size(), stringPart, imagePart);
	return size() - 1;
    }

    void insert(int elementNum, String stringPart, Image imagePart)
    {
	if (elementNum < 0 || elementNum > size())
	    throw new IndexOutOfBoundsException("invalid element number");
	if (stringPart == null)
	    throw new NullPointerException("null string");
	sync();
	mStale = true;
	mStrings.insertElementAt(stringPart, elementNum);
	mImages.insertElementAt(toImmutable(imagePart), elementNum);
	mFonts.insertElementAt(Font.getDefaultFont(), elementNum);
	// The first element of an exclusive choice starts selected.
	boolean first = isExclusive() && getSelectedIndex() < 0;
	mSelected.insertElementAt(first ? Boolean.TRUE : Boolean.FALSE, elementNum);
    }

    void delete(int elementNum)
    {
	checkIndex(elementNum);
	sync();
	mStale = true;
	boolean wasSelected = isSelected(elementNum);
	mStrings.removeElementAt(elementNum);
	mImages.removeElementAt(elementNum);
	mFonts.removeElementAt(elementNum);
	mSelected.removeElementAt(elementNum);
	// An exclusive choice moves its selection to a neighbour of the deleted element.
	if (wasSelected && isExclusive() && size() > 0)
	    mSelected.setElementAt(Boolean.TRUE, Math.min(elementNum, size() - 1));
    }

    void deleteAll()
    {
	mStrings.removeAllElements();
	mImages.removeAllElements();
	mFonts.removeAllElements();
	mSelected.removeAllElements();
    }

    void set(int elementNum, String stringPart, Image imagePart)
    {
	checkIndex(elementNum);
	if (stringPart == null)
	    throw new NullPointerException("null string");
	mStrings.setElementAt(stringPart, elementNum);
	mImages.setElementAt(toImmutable(imagePart), elementNum);
    }

    void setStringAndImageElements(String[] strings, Image[] images)
    {
	if (strings == null)
	    throw new NullPointerException("null string array");
	if (images != null && images.length != strings.length)
	    throw new IllegalArgumentException("image array length mismatch");
	deleteAll();
	for (int i = 0; i < strings.length; i++)
	    append(strings[i], images != null ? images[i] : null);
    }

    //----------------------------------------------------------------
    // Selection
    //----------------------------------------------------------------

    boolean isSelected(int elementNum)
    {
	checkIndex(elementNum);
	sync();
	return mSelected.elementAt(elementNum) == Boolean.TRUE;
    }

    /**
     * The selected element of an exclusive choice, or -1 (always -1 for MULTIPLE).
     */
    int getSelectedIndex()
    {
	if (!isExclusive())
	    return -1;
	sync();
	return mSelected.indexOf(Boolean.TRUE);
    }

    int getSelectedFlags(boolean[] flags)
    {
	if (flags == null)
	    throw new NullPointerException();
	if (flags.length < size())
	    throw new IllegalArgumentException("array too short");
	sync();
	int count = 0;
	for (int i = 0; i < flags.length; i++) {
	    flags[i] = i < size() && mSelected.elementAt(i) == Boolean.TRUE;
	    if (flags[i])
		count++;
	}
	return count;
    }

    /**
     * In an exclusive choice only selecting counts: it deselects the others.
     */
    void setSelectedIndex(int elementNum, boolean selected)
    {
	checkIndex(elementNum);
	sync();
	if (isExclusive()) {
	    if (!selected)
		return;
	    for (int i = 0; i < size(); i++)
		mSelected.setElementAt(i == elementNum ? Boolean.TRUE : Boolean.FALSE, i);
	} else {
	    mSelected.setElementAt(selected ? Boolean.TRUE : Boolean.FALSE, elementNum);
	}
	if (mView != null && !mStale)
	    writeSelection();
    }

    void setSelectedFlags(boolean[] flags)
    {
	if (flags == null)
	    throw new NullPointerException();
	if (flags.length < size())
	    throw new IllegalArgumentException("array too short");
	if (isExclusive()) {
	    int first = 0;
	    for (int i = 0; i < size(); i++) {
		if (flags[i]) {
		    first = i;
		    break;
		}
	    }
	    if (size() > 0)
		setSelectedIndex(first, true);
	} else {
	    for (int i = 0; i < size(); i++)
		mSelected.setElementAt(flags[i] ? Boolean.TRUE : Boolean.FALSE, i);
	    if (mView != null && !mStale)
		writeSelection();
	}
    }

    //----------------------------------------------------------------
    // Fonts and fit
    //----------------------------------------------------------------

    void setFitPolicy(int fitPolicy)
    {
	if (fitPolicy < Choice.TEXT_WRAP_DEFAULT || fitPolicy > Choice.TEXT_WRAP_OFF)
	    throw new IllegalArgumentException("invalid fit policy");
	mFitPolicy = fitPolicy;
    }

    int getFitPolicy()
    { return mFitPolicy; }

    void setFont(int elementNum, Font font)
    {
	checkIndex(elementNum);
	mFonts.setElementAt(font != null ? font : Font.getDefaultFont(), elementNum);
    }

    Font getFont(int elementNum)
    {
	checkIndex(elementNum);
	return (Font) mFonts.elementAt(elementNum);
    }

    //----------------------------------------------------------------
    // View
    //----------------------------------------------------------------

    /** Marks the view stale after a change to the owner or its elements. */
    void displayableChanged()
    {
	sync();
	mStale = true;
    }

    /** The owner's select command changed; the view's events must carry the new one. */
    void reset()
    {
	displayableChanged();
    }

    View getDangerView()
    {
	if (mView == null || mStale) {
	    sync();
	    mView = buildView();
	    mStale = false;
	}
	return mView;
    }

    /**
     * -1: as wide as the owner allows.
     */
    int getIndividualDefaultPreferredWidth()
    { return -1; }

    /**
     * A choice taller than the screen keeps its own focused element in view.
     */
    public boolean isScrollFriendly()
    {
	return mView != null &&
	    mView.getHeight() > Display.getHeight(null, false);
    }

    /** Reads the user's picks from a view that is still current. */
    final void sync()
    {
	if (mView != null && !mStale)
	    readSelection();
    }

    final String[] getStrings()
    {
	String[] s = new String[size()];
	mStrings.copyInto(s);
	return s;
    }

    /**
     * Where the view's change events go: the owning ChoiceGroup, which reads the selection
     * back and tells its Form. A List's views report nothing.
     */
    final Listener getChangeListener()
    {
	return (mGroup != null) ? mGroup.mStateListener : null;
    }

    private final void checkIndex(int elementNum)
    {
	if (elementNum < 0 || elementNum >= size())
	    throw new IndexOutOfBoundsException("invalid element number");
    }

    private static Image toImmutable(Image img)
    {
	return (img != null && img.isMutable()) ? Image.createImage(img) : img;
    }

    //----------------------------------------------------------------
    // Implementations
    //----------------------------------------------------------------

    /** MULTIPLE: a group of check boxes. */
    static final class CheckBoxGroupChoiceImpl extends ChoiceImpl
    {
	CheckBoxGroupChoiceImpl(List list)
	{ super(list); }

	CheckBoxGroupChoiceImpl(ChoiceGroup group)
	{ super(group); }

	boolean isExclusive()
	{ return false; }

	View buildView()
	{
	    CheckBoxGroup g = new CheckBoxGroup(null, getStrings());
	    for (int i = 0; i < size(); i++) {
		g.setItemValue(i, mSelected.elementAt(i) == Boolean.TRUE ? 1 : 0);
		if (getChangeListener() != null)
		    g.setItemEvent(i, getChangeListener(), 1);
	    }
	    g.show();
	    return g;
	}

	void readSelection()
	{
	    CheckBoxGroup g = (CheckBoxGroup) mView;
	    for (int i = 0; i < size(); i++)
		mSelected.setElementAt(g.getItemValue(i) != 0 ? Boolean.TRUE : Boolean.FALSE, i);
	}

	void writeSelection()
	{
	    CheckBoxGroup g = (CheckBoxGroup) mView;
	    for (int i = 0; i < size(); i++)
		g.setItemValue(i, mSelected.elementAt(i) == Boolean.TRUE ? 1 : 0);
	}
    }

    /** POPUP: a popup menu showing the selected element. */
    static final class PopupChoiceImpl extends ChoiceImpl
    {
	PopupChoiceImpl(ChoiceGroup group)
	{ super(group); }

	boolean isExclusive()
	{ return true; }

	View buildView()
	{
	    PopupMenu pm = new PopupMenu();
	    for (int i = 0; i < size(); i++) {
		MenuItem mi = pm.addItem(getString(i));
		Image img = getImage(i);
		if (img != null)
		    mi.setIcon(img.getDangerBitmap());
	    }
	    int selected = mSelected.indexOf(Boolean.TRUE);
	    if (selected >= 0)
		pm.setValue(selected);
	    pm.setEvent(getChangeListener(), 1);
	    pm.resizeToFitLongestItem();
	    pm.resizeToFitTallestItem();
	    pm.show();
	    return pm;
	}

	void readSelection()
	{
	    int value = ((PopupMenu) mView).getValue();
	    if (value < 0 || value >= size())
		return;
	    for (int i = 0; i < size(); i++)
		mSelected.setElementAt(i == value ? Boolean.TRUE : Boolean.FALSE, i);
	}

	void writeSelection()
	{
	    int selected = mSelected.indexOf(Boolean.TRUE);
	    if (selected >= 0)
		((PopupMenu) mView).setValue(selected);
	}
    }

    /** EXCLUSIVE: a group of radio buttons. */
    static final class RadioGroupChoiceImpl extends ChoiceImpl
    {
	RadioGroupChoiceImpl(List list)
	{ super(list); }

	RadioGroupChoiceImpl(ChoiceGroup group)
	{ super(group); }

	boolean isExclusive()
	{ return true; }

	View buildView()
	{
	    RadioGroup g = new RadioGroup();
	    int selected = mSelected.indexOf(Boolean.TRUE);
	    g.setLabels(null, getStrings(), null, Math.max(selected, 0), 0, false);
	    if (getChangeListener() != null)
		g.setEvent(getChangeListener(), 1);
	    g.show();
	    return g;
	}

	void readSelection()
	{
	    if (size() == 0)
		return;
	    int value = ((RadioGroup) mView).getValue();
	    for (int i = 0; i < size(); i++)
		mSelected.setElementAt(i == value ? Boolean.TRUE : Boolean.FALSE, i);
	}

	void writeSelection()
	{
	    int selected = mSelected.indexOf(Boolean.TRUE);
	    if (selected >= 0)
		((RadioGroup) mView).setValue(selected);
	}
    }

    /**
     * IMPLICIT: a list whose focused element is the selected one. Picking an element sends
     * the List's select command to its CommandListener.
     */
    static final class ListViewChoiceImpl extends ChoiceImpl
    {
	private final Listener mPickListener = new Listener() {
	    public boolean receiveEvent(Event e)
	    {
		Command cmd;
		synchronized (mList.getDisplayLock()) {
		    if (e.data >= 0 && e.data < size()) {
			for (int i = 0; i < size(); i++)
			    mSelected.setElementAt(i == e.data ? Boolean.TRUE : Boolean.FALSE, i);
		    }
		    cmd = mList.mSelectCommand;
		}
		if (cmd == null)
		    return true;
		return mList.mListener.receiveEvent(new Event(e.type, e.what, e.data, cmd));
	    }
	};

	ListViewChoiceImpl(List list)
	{ super(list); }

	boolean isExclusive()
	{ return true; }

	View buildView()
	{
	    ListView lv = new ListView();
	    for (int i = 0; i < size(); i++) {
		MenuItem mi = lv.addItem(getString(i), mPickListener, 1, i, this);
		Image img = getImage(i);
		if (img != null)
		    mi.setIcon(img.getDangerBitmap());
		danger.ui.Font f = getFont(i).getDangerFont();
		mi.setFont(f, f);
	    }
	    int selected = mSelected.indexOf(Boolean.TRUE);
	    if (selected >= 0)
		lv.setSelection(selected);
	    lv.show();
	    return lv;
	}

	void readSelection()
	{
	    int value = ((ListView) mView).getValue();
	    if (value < 0 || value >= size())
		return;
	    for (int i = 0; i < size(); i++)
		mSelected.setElementAt(i == value ? Boolean.TRUE : Boolean.FALSE, i);
	}

	void writeSelection()
	{
	    int selected = mSelected.indexOf(Boolean.TRUE);
	    if (selected >= 0)
		((ListView) mView).setSelection(selected);
	}
    }
}
