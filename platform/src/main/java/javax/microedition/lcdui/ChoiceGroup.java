/*
 * Puts a Choice inside a Form by handing every element and selection call to a ChoiceImpl chosen
 * once, in the constructor, from the choice type. Each public call runs under the display lock.
 * Calls that change elements, fonts or fit policy then mark the delegate's view stale and report
 * the change, while selection calls leave the current view to the delegate. The danger view, its
 * preferred size and the user's picks read back through viewStateChanged all go through the same
 * delegate.
 */
package javax.microedition.lcdui;

import danger.ui.View;

/**
 * A group of elements to pick from inside a Form: check boxes for MULTIPLE, radio buttons for
 * EXCLUSIVE and a popup menu for POPUP. Elements and selection are kept by a ChoiceImpl.
 */
public class ChoiceGroup extends Item implements Choice
{
    private final ChoiceImpl mImpl;

    public ChoiceGroup(String label, int choiceType)
    {
	super(label);
	// IMPLICIT and any unknown value throw; a group can only be MULTIPLE, EXCLUSIVE or POPUP.
	if (choiceType == Choice.MULTIPLE)
	    mImpl = new ChoiceImpl.CheckBoxGroupChoiceImpl(this);
	else if (choiceType == Choice.EXCLUSIVE)
	    mImpl = new ChoiceImpl.RadioGroupChoiceImpl(this);
	else if (choiceType == Choice.POPUP)
	    mImpl = new ChoiceImpl.PopupChoiceImpl(this);
	else
	    throw new IllegalArgumentException("invalid choice type");
    }

    public ChoiceGroup(String label, int choiceType, String[] stringElements,
		       Image[] imageElements)
    {
	this(label, choiceType);
	// Replaces all elements; throws NullPointerException for a null string array or element, and
	// IllegalArgumentException when a non-null image array differs in length.
	mImpl.setStringAndImageElements(stringElements, imageElements);
    }

    public int size()
    {
	synchronized (getDisplayLock()) {
	    return mImpl.size();
	}
    }

    public String getString(int elementNum)
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getString(elementNum);
	}
    }

    public Image getImage(int elementNum)
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getImage(elementNum);
	}
    }

    public int append(String stringPart, Image imagePart)
    {
	synchronized (getDisplayLock()) {
	    int retval = mImpl.append(stringPart, imagePart);
	    changed();
	    return retval;
	}
    }

    public void insert(int elementNum, String stringPart, Image imagePart)
    {
	synchronized (getDisplayLock()) {
	    mImpl.insert(elementNum, stringPart, imagePart);
	    changed();
	}
    }

    public void delete(int elementNum)
    {
	synchronized (getDisplayLock()) {
	    mImpl.delete(elementNum);
	    changed();
	}
    }

    public void deleteAll()
    {
	synchronized (getDisplayLock()) {
	    mImpl.deleteAll();
	    changed();
	}
    }

    public void set(int elementNum, String stringPart, Image imagePart)
    {
	synchronized (getDisplayLock()) {
	    mImpl.set(elementNum, stringPart, imagePart);
	    changed();
	}
    }

    public boolean isSelected(int elementNum)
    {
	synchronized (getDisplayLock()) {
	    return mImpl.isSelected(elementNum);
	}
    }

    public int getSelectedIndex()
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getSelectedIndex();
	}
    }

    public int getSelectedFlags(boolean[] selectedArray_return)
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getSelectedFlags(selectedArray_return);
	}
    }

    public void setSelectedIndex(int elementNum, boolean selected)
    {
	synchronized (getDisplayLock()) {
	    // No changed() call: the delegate writes the new selection into a current view without
	    // rebuilding it.
	    mImpl.setSelectedIndex(elementNum, selected);
	}
    }

    public void setSelectedFlags(boolean[] selectedArray)
    {
	synchronized (getDisplayLock()) {
	    mImpl.setSelectedFlags(selectedArray);
	}
    }

    public void setFitPolicy(int fitPolicy)
    {
	synchronized (getDisplayLock()) {
	    mImpl.setFitPolicy(fitPolicy);
	    changed();
	}
    }

    public int getFitPolicy()
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getFitPolicy();
	}
    }

    public void setFont(int elementNum, Font font)
    {
	synchronized (getDisplayLock()) {
	    mImpl.setFont(elementNum, font);
	    changed();
	}
    }

    public Font getFont(int elementNum)
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getFont(elementNum);
	}
    }

    private final void changed()
    {
	// displayableChanged reads the user's picks back before marking the view stale, so none are
	// lost when the view is rebuilt.
	mImpl.displayableChanged();
	itemChanged();
    }

    View getDangerView()
    {
	return mImpl.getDangerView();
    }

    View getDangerViewNoRebuild()
    {
	// Reuses the existing view even when it is stale, building one only if none exists yet.
	return mImpl.mView != null ? mImpl.mView : mImpl.getDangerView();
    }

    Object getDelegate()
    {
	return mImpl;
    }

    void viewStateChanged()
    {
	// Copies the user's picks from the view into the delegate's selection flags.
	mImpl.sync();
    }

    int getDefaultPreferredWidth()
    {
	return getAvailableWidth();
    }

    int getDefaultPreferredHeight()
    {
	View v = mImpl.getDangerView();
	// The width is set first so the height read back is the height at the width the Form offers.
	v.setWidth(getAvailableWidth());
	return v.getHeight();
    }
}
