/*
 * Shows a list of strings in a picker and lets typed keys jump to the item whose text begins with
 * them. eventKeyDown builds a lowercase key string from keystrokes that arrive within 1500 units
 * of Hardware.getSystemTime of each other. doPrefixMatching searches the array circularly from the
 * current value, and selectItem moves mValue and repaints. The constructor sizes the window to the
 * widest string.
 */
package danger.ui;

import danger.app.Event;
import danger.system.Hardware;

class StringPickerWindow
    extends PickerWindow
{
    private String[] mStrings;
    private String mKeyString;
    private int mLastKeyTime;
    private boolean mNumberKeysSelect; // if true, select text n (1..count) when the key is pressed

    void setNumberKeysSelect(boolean select)
    {
        mNumberKeysSelect = select;
    }

    protected String getCurrString()
    {
        return mStrings[mValue];
    }

    protected String getNextString()
    {
        // Wraps past mMax back to mMin, so the neighbours shown are circular.
        return (mValue == mMax ? mStrings[mMin] : mStrings[mValue + 1]);
    }

    protected String getPrevString()
    {
        return (mValue == mMin ? mStrings[mMax] : mStrings[mValue - 1]);
    }

    public boolean eventKeyDown(char inCharCode, Event inEvent)
    {
        boolean retvalue = false;

		// implement keyboard navigation here
		if ( inCharCode >= 1 && inCharCode != (char)-1 )
		{
		    // Character code 8 empties the typed prefix without moving the selection.
		    if ( inCharCode == 8 )
			{
			    mLastKeyTime = 0;
    			mKeyString  = "";
    			retvalue = true;
			}
		   
			else
		    {
                int keyTime = Hardware.getSystemTime();

			    // A pause longer than 1500, or a clock reading lower than the last one, starts a
			    // new prefix.
			    if (  ( keyTime - mLastKeyTime ) > 1500
			        || keyTime < mLastKeyTime )
		        {
				    mKeyString = "";
				}

                // The character appended comes from the event data, not from inCharCode.
                char inkeyCode = (char)inEvent.data;
                mLastKeyTime = keyTime;
			    mKeyString = mKeyString + Character.toLowerCase(inkeyCode);

                int newSelection = doPrefixMatching();
                if ( newSelection == -1 && mKeyString.length() > 1 )
				{
					// falling back to single letter search if string search fails
				    mKeyString = Character.toString(Character.toLowerCase(inkeyCode));
				    newSelection = doPrefixMatching();
				}
				if (newSelection != -1)
					selectItem(newSelection);
			}
			// Any key that passes the outer test is consumed, even when no item matched.
			retvalue = true;
		}
        return retvalue;
    }

    private final int doPrefixMatching()
	{
		int newSelection = -1;
        int 	count 		= mStrings.length;
        int 	startIndex  = 0;
        int		endIndex	= 0;
        int		i;

		// A longer prefix starts at the current item, so it stays selected while it still matches.
		// A single letter starts at the next item, so repeating one letter cycles through items
		// with that initial. With Apple, Avocado and Banana at value 0, "a" selects Avocado, then
		// "av" keeps Avocado. endIndex is the item just before the start, so each item is checked
		// once.
		if ( mKeyString.length() > 1 )
		{
			startIndex	= mValue;
			endIndex	= ((mValue + count - 1) % count);
		}
		else
		{
			startIndex	= ((mValue + 1) % count);
			endIndex	= mValue;
		}


        for ( i = startIndex; true; i = ((i + 1) % count) )
		{
	        String item = mStrings[i];

	        if (item.toLowerCase().startsWith(mKeyString))
			{
				newSelection = i;
			    break;
			}
	        else if ( mNumberKeysSelect )
	        {
				// Runs for each item that fails the prefix test: a key string parsing to n in
				// 1..count selects index n-1, so "3" picks the third item.
				int idx = -1;
				
                try
                {
                    idx = Integer.parseInt(mKeyString);
                }
                catch (NumberFormatException ex)
                {
					// OK. ignore.
                }
                if (idx > 0 && idx <= count)
                {
		            newSelection = idx - 1;
		            break;
		        }
			}

			if ( i == endIndex )
			{
			    break;
			}
        }
		return newSelection;
	}

    private final void selectItem(int value)
    {
        mValue = value;
        updateHeight();
        invalidate();
    }

    private final void clearKeyString()
    {
        mKeyString = "";
    }

    StringPickerWindow(String[] inStrings, int inDefault)
    {
        this(inStrings, inDefault, true);
    }
    
    StringPickerWindow(String[] inStrings, int inDefault, boolean inWrap)
    {
	    super(0, inStrings.length - 1, inDefault, inWrap);
	    clearKeyString();
        mStrings = inStrings;

		// size based on maximum width of the passed in strings
        int maxWidth = 0;
        int len = inStrings.length;
		for (int i = 0; i < len; i++)
		{
		    int stringWidth = mFont.getWidth(inStrings[i]);
		    if (stringWidth > maxWidth)
		        maxWidth = stringWidth;
		}
        // The width is the widest string plus 8, and the height is kept from the superclass.
        setSize(maxWidth + 8, getHeight());
    }

}
