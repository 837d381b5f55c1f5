/*
 * A lookup bar that places a bold label to the left of a text field capped at 50 characters. It
 * forwards typing to a MiniAddressList through that field and paints a rounded frame-coloured
 * background.
 */
package danger.contacts;

import danger.system.Strings;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.StaticText;
import danger.util.TextInputFilter;

class LookupView extends Container
{
    LookupMatchField mTextField;
    StaticText mLabel;

    static final int  kLookUpMaxChars = 50;
    static final int kHMargin = 5;
    static final int kVMargin = 2;

    LookupView(MiniAddressList list)
    {
        mTextField = new LookupMatchField();
    	mTextField.setInputFilter( TextInputFilter.newLengthFilter(kLookUpMaxChars) );
    	addChild(mTextField);
    	mTextField.setListener(list);
    	mTextField.show();
        
        mLabel = new StaticText(Strings.get(-9060),
        		Font.findSystemFont());
        addChild(mLabel);
        mLabel.setFont(Font.findBoldOutlineSystemFont());
        mLabel.swapStyleColors(6, 
        		7);
        mLabel.setTransparent(true);
        mLabel.setLeft(kHMargin);
        mLabel.setTop(kVMargin);
        mLabel.show();
        
        // The label is given its left and top margins before this call, so the field is placed
        // relative to the label's final position.
        Layout.positionToRight(mTextField, mLabel, 
        		1, 1);
    	
    	// Input goes straight to the text field when the view gains focus.
    	setFocusedChild(mTextField);
    }
    
    public void setSize(int w, int h)
    {
    	// The field takes the width left after the label, a 1-pixel gap and both margins; for
    	// example, w=200 with a 40-pixel label gives 200-40-1-10=149.
    	mTextField.setWidth(w - mLabel.getWidth() - 1 -
    			(kHMargin * 2));
    	super.setSize(w, h + 3);
    }

    public void clear(Pen pen)
    {
        pen.setColor(getStyle().getFrameColor(true));
        pen.fillRoundRect(getBounds(), 7, 
           9);
    }
}
