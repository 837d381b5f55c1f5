/*
 * Rounded container showing a bold resource label on the left and a LookupMatchField to its right.
 * The constructor wires the field to the MiniAddressList and gives it focus. Resizing recomputes
 * the field's width from the label.
 */
package danger.contacts;

import danger.SystemStrings;
import danger.system.Strings;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.StaticText;
import danger.util.TextInputFilter;

class LookupView extends Container
{

    static final int kLookUpMaxChars = 50;
    static final int kHMargin        = 5;
    static final int kVMargin        = 3;

    StaticText mLabel;
    LookupMatchField mTextField;

    public void setSize(int width, int height)
    {
        // The field gets what the label, a one-pixel gap and both margins leave, e.g. width 200
        // with a 40-pixel label gives 200-40-1-10 = 149.
        mTextField.setWidth(width - mLabel.getWidth() - 1 - (2 * kHMargin));
        super.setSize(width, height);
    }

    public void clear(Pen pen)
    {
        pen.setColor(mStyle.getFrameColor(true));
        pen.fillRoundRect(getBounds(), 7, 9);
    }

    LookupView(MiniAddressList listener)
    {
        mTextField = new LookupMatchField();
        // Input is capped at kLookUpMaxChars (50) characters.
        mTextField.setInputFilter(TextInputFilter.newLengthFilter(kLookUpMaxChars));
        addChild(mTextField);
        mTextField.setListener(listener);
        mTextField.show();


        mLabel = new StaticText(Strings.get(SystemStrings.ID_MINIADDRESS_MATCH), Font.findSystemFont());
        addChild(mLabel);

        mLabel.setFont(Font.findBoldOutlineSystemFont());
        mLabel.swapStyleColors(6, 7);
        mLabel.setTransparent(true);
        mLabel.setLeft(kHMargin);
        mLabel.setTop(kVMargin);
        mLabel.show();

        Layout.positionToRight(mTextField, mLabel, 1, 1);

        setFocusedChild(mTextField);
    }
}
