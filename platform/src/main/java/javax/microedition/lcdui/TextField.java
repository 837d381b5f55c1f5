/*
 * Puts an editable text field on a Form by handing every text operation, under the display lock,
 * to a TextImpl built around this item. The implementation also supplies the composite item list,
 * the view and the delegate that the Form consults, so layout and focus go through it. The item
 * itself only reports sizes: the full available width, a minimum of four 'W' characters, and one
 * input-font line plus padding.
 */
package javax.microedition.lcdui;

import danger.ui.View;

import java.util.Vector;

/**
 * An editable text item on a Form. The editing, filtering and verifying is done by a
 * TextImpl.TextFieldImpl, which also holds the field's Label.
 */
public class TextField extends Item
{
    public static final int ANY = 0;
    public static final int EMAILADDR = 1;
    public static final int NUMERIC = 2;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;
    public static final int DECIMAL = 5;
    public static final int PASSWORD = 0x10000;
    public static final int UNEDITABLE = 0x20000;
    public static final int SENSITIVE = 0x40000;
    public static final int NON_PREDICTIVE = 0x80000;
    public static final int INITIAL_CAPS_WORD = 0x100000;
    public static final int INITIAL_CAPS_SENTENCE = 0x200000;
    /**
     * The low 16 bits hold the input kind, ANY to DECIMAL, while PASSWORD and the other flags lie
     * above them.
     */
    public static final int CONSTRAINT_MASK = 0xFFFF;

    /** Room around the text line inside the field's frame. */
    private static final int FIELD_PAD = 6;

    private final TextImpl mImpl;

    public TextField(String label, String text, int maxSize, int constraints)
    {
	super(label);
	mImpl = new TextImpl.TextFieldImpl(text, maxSize, constraints, this);
	// The label goes to the implementation as well as to Item, because the implementation supplies
	// the composite list that the Form lays out.
	mImpl.setLabel(label);
    }

    public void setLabel(String label)
    {
	synchronized (getDisplayLock()) {
	    mImpl.setLabel(label);
	    // Updating Item afterwards keeps getLabel in step and re-lays out the owner through
	    // itemChanged.
	    super.setLabel(label);
	}
    }

    public String getString()
    {
	synchronized (getDisplayLock()) {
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

    Vector getCompositeItemList()
    {
	return mImpl.getCompositeItemList();
    }

    View getDangerView()
    {
	return mImpl.getDangerView();
    }

    Object getDelegate()
    {
	// The Form checks this delegate for PageScrollDelegate to decide whether to scroll the field
	// into view when it gains focus.
	return mImpl;
    }

    /** A text field asks for the whole width of its form. */
    int getDefaultPreferredWidth()
    {
	return getAvailableWidth();
    }

    int getDefaultMinimumWidth()
    {
	// For example, a 10-pixel 'W' in a 240-pixel form gives min(240, 40) = 40.
	return Math.min(getAvailableWidth(), Font.getDefaultFont().charWidth('W') * 4);
    }

    int getDefaultPreferredHeight()
    {
	// A 14-pixel input font gives a 20-pixel field.
	return Font.getFont(Font.FONT_INPUT_TEXT).getHeight() + FIELD_PAD;
    }
}
