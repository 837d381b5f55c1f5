package javax.microedition.lcdui;

import danger.ui.StaticText;
import danger.ui.View;

import java.util.Vector;

/**
 * The label line a Form shows above a labelled item. It is laid out as an item of its own, on
 * a row of its own, and takes no room while its text is empty.
 */
final class Label extends Item
{
    private final Item mOwner;
    private String mText;
    private StaticText mView;

    Label(Item owner)
    {
	super(null);
	mOwner = owner;
    }

    /**
     * A label takes a row of its own; an empty one takes nothing, not even a row break.
     */
    public int getLayout()
    {
	if (mText == null || mText.length() == 0)
	    return LAYOUT_DEFAULT;
	return LAYOUT_LEFT | LAYOUT_NEWLINE_BEFORE | LAYOUT_NEWLINE_AFTER;
    }

    void setText(String text)
    {
	mText = text;
	if (mView != null)
	    mView.setText(text != null ? text : "");
    }

    String getText()
    { return mText; }

    int getDefaultPreferredWidth()
    {
	if (mText == null || mText.length() == 0)
	    return 0;
	return Math.min(Font.getLabelFont().getDangerFont().getWidth(mText) + 2,
			mOwner.getAvailableWidth());
    }

    int getDefaultPreferredHeight()
    {
	if (mText == null || mText.length() == 0)
	    return 0;
	return Font.getLabelFont().getHeight();
    }

    View getDangerView()
    {
	if (mView == null) {
	    mView = new StaticText(mText != null ? mText : "",
				   Font.getLabelFont().getDangerFont());
	}
	return mView;
    }

    Vector getCompositeItemList()
    {
	Vector v = new Vector(1);
	v.addElement(this);
	return v;
    }
}
