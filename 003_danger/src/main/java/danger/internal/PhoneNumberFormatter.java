package danger.internal;

import danger.telephony.PhoneNumber;
import danger.text.span.Spannable;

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

    public static int findNewInsertionPoint(String prev, int prevInsertion, String formatted)
    {
        return PhoneNumber.findNewInsertionPoint(prev,prevInsertion,formatted);
    }
    
}
