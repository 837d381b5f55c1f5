package danger.internal;

import danger.ui.EditText;

/**
 * An edit text for a phone number, as a MIDlet's PHONENUMBER text field shows it. While the text
 * consists of digits, '+' and '-' it is formatted as a phone number: with the dashes inserted
 * into the text itself, or, when setDashesAreReallyInTheBuffer(false) was called, only shown as
 * formatting over the digits. Other text is left as typed.
 */
public class PhoneNumberEditText extends EditText
{
	private boolean mDashesAreReallyInTheBuffer = true;

	public PhoneNumberEditText()
	{
		super();
	}

	public void setDashesAreReallyInTheBuffer(boolean whether)
	{
		mDashesAreReallyInTheBuffer = whether;
	}

	protected void afterTextChanged()
	{
		PhoneNumberFormatter.reformat(this, mDashesAreReallyInTheBuffer);
		super.afterTextChanged();
	}
}
