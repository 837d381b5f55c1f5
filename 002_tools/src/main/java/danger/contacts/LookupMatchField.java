/*
 * A text field that, after its normal text-change handling, notifies the attached MiniAddressList
 * so it can match the typed characters.
 */
package danger.contacts;

import danger.ui.TextField;

class LookupMatchField extends TextField
{
	MiniAddressList mListener;

    public LookupMatchField()
    {
        super();
    }

    @Override
    public void onTextChanged(int start, int end, int length)
    {
        super.onTextChanged(start, end, length);
        // setListener must be called before any text change arrives, otherwise this call fails.
        mListener.handleMatchCharacter();
    }

	public void setListener(MiniAddressList listener)
	{
		mListener = listener;
	}
}
