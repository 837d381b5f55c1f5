package danger.internal;

import danger.telephony.PhoneNumber;
import danger.text.span.Spannable;
import danger.ui.EditText;

// Wrapper for telephony frameworks implementation of phone formatting.
public class PhoneNumberFormatter
{
    /**
     * Same as calling the two-argument overload with isStatic set to false. Every method here
     * passes its arguments and result straight through to PhoneNumber unchanged.
     */
    public static String formatPhoneNumber(String inNumber)
    {
        return PhoneNumber.formatPhoneNumber(inNumber, false);
    }

    public static boolean isFormatterActive()
    {
        return PhoneNumber.isFormatterActive();
    }

    public static String formatPhoneNumber(String inNumber, boolean isStatic)
    {
        return PhoneNumber.formatPhoneNumber(inNumber, isStatic);
    }

    /**
     * Returns nothing, so any result must show up in the Spannable passed in.
     */
    public static void format(Spannable inNumber)
    {
        PhoneNumber.format(inNumber);
    }

    public static void removeFormatting(Spannable text)
    {
        PhoneNumber.removeFormatting(text);
    }

    /**
     * Formats the field's text as a phone number while it consists only of digits, '+' and '-'
     * (empty text counts as phone-like too). With the dashes in the buffer, the text is replaced
     * when formatting changes it and the insertion point moves to match; otherwise the
     * formatting is applied over the digits, or removed from text that is not phone-like.
     *
     * @return true if the text looked like a phone number and the dashes are in the buffer
     */
    public static boolean reformat(EditText field, boolean dashesAreReallyInTheBuffer)
    {
        int length = field.length();
        boolean looksLikePhone = true;
        for (int i = 0; i < length && looksLikePhone; i++) {
            char token = field.charAt(i);
            if (!((token >= '0' && token <= '9') || token == '+' || token == '-'))
                looksLikePhone = false;
        }
        if (!dashesAreReallyInTheBuffer) {
            if (looksLikePhone)
                format(field);
            else
                removeFormatting(field);
            return false;
        }
        if (looksLikePhone) {
            int currentInsertion = field.getInsertionPoint();
            String current = field.toString();
            String formatted = formatPhoneNumber(current);
            if (!formatted.equals(current)) {
                field.setText(formatted);
                field.setInsertionPoint(findNewInsertionPoint(current, currentInsertion, formatted));
            }
        }
        return looksLikePhone;
    }

    public static int findNewInsertionPoint(String prev, int prevInsertion, String formatted)
    {
        return PhoneNumber.findNewInsertionPoint(prev,prevInsertion,formatted);
    }
    
}
