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
		reformat();
		super.afterTextChanged();
	}

	private final void reformat()
	{
		int length = length();
		boolean looksLikePhone = true;
		for (int i = 0; i < length && looksLikePhone; i++) {
			char c = charAt(i);
			if (!((c >= '0' && c <= '9') || c == '+' || c == '-'))
				looksLikePhone = false;
		}
		if (!mDashesAreReallyInTheBuffer) {
			if (looksLikePhone)
				PhoneNumberFormatter.format(this);
			else
				PhoneNumberFormatter.removeFormatting(this);
		} else if (looksLikePhone) {
			int insertion = getInsertionPoint();
			String current = toString();
			String formatted = PhoneNumberFormatter.formatPhoneNumber(current);
			if (!formatted.equals(current)) {
				setText(formatted);
				setInsertionPoint(PhoneNumberFormatter.findNewInsertionPoint(current, insertion, formatted));
			}
		}
	}
}
