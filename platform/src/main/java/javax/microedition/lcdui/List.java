/*
 * Implements the lcdui List screen by handing all choice state to a ChoiceImpl picked from the
 * list type: MULTIPLE, EXCLUSIVE and IMPLICIT each get their own implementation, and any other
 * type throws. Every public method runs under the display lock, and those that change content, fit
 * policy or fonts call displayableChanged, which updates the impl before the base screen.
 * getDangerView places the impl's current view inside one ScrollView kept for the list's lifetime,
 * swapping the child when the impl returns a different view and sizing it each time.
 */
package javax.microedition.lcdui;

import danger.ui.ScrollView;
import danger.ui.View;

public class List extends Screen implements Choice
{
    /**
     * Shared default select command with an empty label; initFields gives it to every new List.
     */
    public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);

    /**
     * Cleared when removeCommand removes this same object; setSelectCommand replaces it and resets
     * mImpl.
     */
    Command mSelectCommand;

    /**
     * Assigned only in the constructor; an invalid list type throws before it is set.
     */
    private final ChoiceImpl mImpl;

    private ScrollView mScrollView;
    private View mChild;

    public void removeCommand(Command cmd)
    {
        synchronized (getDisplayLock()) {
            super.removeCommand(cmd);
            // Compared by identity, so only this exact Command object clears the select command.
            if (cmd == mSelectCommand) {
                mSelectCommand = null;
            }
        }
    }

    public void setSelectCommand(Command cmd)
    {
        synchronized (getDisplayLock()) {
            mSelectCommand = cmd;
            mImpl.reset();
        }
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
            displayableChanged();
            return retval;
        }
    }

    public void insert(int elementNum, String stringPart, Image imagePart)
    {
        synchronized (getDisplayLock()) {
            mImpl.insert(elementNum, stringPart, imagePart);
            displayableChanged();
        }
    }

    public void delete(int elementNum)
    {
        synchronized (getDisplayLock()) {
            mImpl.delete(elementNum);
            displayableChanged();
        }
    }

    public void deleteAll()
    {
        synchronized (getDisplayLock()) {
            mImpl.deleteAll();
            displayableChanged();
        }
    }

    public void set(int elementNum, String stringPart, Image imagePart)
    {
        synchronized (getDisplayLock()) {
            mImpl.set(elementNum, stringPart, imagePart);
            displayableChanged();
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

    /**
     * Selection changes go to the impl without displayableChanged, unlike content changes.
     */
    public void setSelectedIndex(int elementNum, boolean selected)
    {
        synchronized (getDisplayLock()) {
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
            displayableChanged();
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
            displayableChanged();
        }
    }

    public Font getFont(int elementNum)
    {
        synchronized (getDisplayLock()) {
            return mImpl.getFont(elementNum);
        }
    }

    /**
     * Public callers hold the display lock here; the impl is updated first, then the base screen.
     */
    void displayableChanged()
    {
        mImpl.displayableChanged();
        super.displayableChanged();
    }

    View getDangerView()
    {
        View newChild = mImpl.getDangerView();
        // The ScrollView's child changes only when the impl hands back a different view; the old
        // one is removed first so only one child remains.
        if (newChild != mChild) {
            // replace existing child with the new child
            if (mChild != null) {
                mScrollView.removeChild(mChild);
            }
            newChild.setVisible(true);
            mScrollView.addChild(newChild);
            mScrollView.setFocusedChild(newChild);
            mChild = newChild;
        }
        // The ScrollView is resized to the screen on every call because initFields sized it when
        // the list was built.
        mScrollView.setActualSize(getWidth(), getHeight());

        int width = mImpl.getIndividualDefaultPreferredWidth();
        // A negative preferred width, or one wider than the scroll content, falls back to the
        // content width; with content 240, both 300 and -1 give 240.
        if (width < 0 || width > mScrollView.getContentWidth()) {
            width = mScrollView.getContentWidth();
        }
        mChild.setSize(width, getHeight());
        mScrollView.calcBottom();
        
        return mScrollView;
    }

    private final void initFields()
    {
        mSelectCommand = SELECT_COMMAND;
        // Reads the screen size at construction, before the title is set.
        mScrollView = new ScrollView(0, 0, getWidth(), getHeight());
    }
        
    public List(String title, int listType)
    {
        initFields();
        if (listType == Choice.MULTIPLE) {
            mImpl = new ChoiceImpl.CheckBoxGroupChoiceImpl(this);
        }
        else if (listType == Choice.EXCLUSIVE) {
            mImpl = new ChoiceImpl.RadioGroupChoiceImpl(this);
        }
        else if (listType == Choice.IMPLICIT) {
            mImpl = new ChoiceImpl.ListViewChoiceImpl(this);
        }
        else {
            throw new IllegalArgumentException("invalid list type");
        }
        setTitle(title);
    }

    public List(String title,
                         int listType,
                         String[] stringElements,
                         Image[] imageElements)
    {
        this(title, listType);
        // Runs after this(...) has chosen mImpl, so the initial elements reach the impl for the
        // requested type.
        mImpl.setStringAndImageElements(stringElements, imageElements);
    }
}
