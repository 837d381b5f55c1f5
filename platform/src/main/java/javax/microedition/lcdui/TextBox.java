/*
 * A full-screen text editor screen whose public methods each take the display lock and pass the
 * call to the TextImpl built in the constructor, which holds the text, constraints and caret.
 * getDangerView resizes that implementation's view to the screen's current width and height each
 * time it is asked for.
 */
package javax.microedition.lcdui;

import danger.ui.View;

/**
 * A full-screen text editor, backed by a TextImpl.EditTextImpl whose view takes the title and
 * size of the box.
 */
public class TextBox extends Screen
{
    private final TextImpl mImpl;

    public TextBox(String title, String text, int maxSize, int constraints)
    {
	setTitle(title);
	mImpl = new TextImpl.EditTextImpl(text, maxSize, constraints, this);
    }

    public String getString()
    {
	synchronized (getDisplayLock()) {
	    // Holding the display lock keeps this read from interleaving with edits that the other
	    // methods make under the same lock.
	    return mImpl.getString();
	}
    }

    public void setString(String text)
    {
	synchronized (getDisplayLock()) {
	    mImpl.setString(text);
	}
    }

    public int getChars(char[] data)
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getChars(data);
	}
    }

    public void setChars(char[] data, int offset, int length)
    {
	synchronized (getDisplayLock()) {
	    mImpl.setChars(data, offset, length);
	}
    }

    public void insert(String src, int position)
    {
	synchronized (getDisplayLock()) {
	    mImpl.insert(src, position);
	}
    }

    public void insert(char[] data, int offset, int length, int position)
    {
	synchronized (getDisplayLock()) {
	    mImpl.insert(data, offset, length, position);
	}
    }

    public void delete(int offset, int length)
    {
	synchronized (getDisplayLock()) {
	    mImpl.delete(offset, length);
	}
    }

    public int getMaxSize()
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getMaxSize();
	}
    }

    public int setMaxSize(int maxSize)
    {
	synchronized (getDisplayLock()) {
	    return mImpl.setMaxSize(maxSize);
	}
    }

    public int size()
    {
	synchronized (getDisplayLock()) {
	    return mImpl.size();
	}
    }

    public int getCaretPosition()
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getCaretPosition();
	}
    }

    public void setConstraints(int constraints)
    {
	synchronized (getDisplayLock()) {
	    mImpl.setConstraints(constraints);
	}
    }

    public int getConstraints()
    {
	synchronized (getDisplayLock()) {
	    return mImpl.getConstraints();
	}
    }

    public void setInitialInputMode(String characterSubset)
    {
	synchronized (getDisplayLock()) {
	    mImpl.setInitialInputMode(characterSubset);
	}
    }

    View getDangerView()
    {
	View v = mImpl.getDangerView();
	// The size is applied on every call, so the view follows the screen's current dimensions
	// rather than the ones it had when it was built.
	v.setSize(getWidth(), getHeight());
	return v;
    }
}
