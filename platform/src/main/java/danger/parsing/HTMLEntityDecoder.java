package danger.parsing;

import danger.internal.StringResources;
import danger.system.Strings;
import danger.util.StringUtils;

public final
class HTMLEntityDecoder
{
    private static String[] sEntityNames;
    private static String   sEntityValues;

    /**
     * Resolve HTML character entities to valid XML Unicode codes.
     * @param s a (sub)string that may or may not contain HTML entities.
     * @return result string with HTML entities replaced by valid XML Unicode codes.
     *         If <code>s</code> has no HTML entities, the result may be a reference
     *         to <code>s</code>.
     */
    public static final String replaceEntities(String s)
    {
        int firstAmperPos;
        int prevPos                = 0;
        int lastAmperPos           = 0;
	StringBuffer result;

        if (-1 == s.indexOf('&')) return s;

        result = new StringBuffer();

        for (firstAmperPos = s.indexOf('&'); -1 != firstAmperPos; firstAmperPos = s.indexOf('&', lastAmperPos))
        {
            result.append(s.substring(prevPos, firstAmperPos));
	    lastAmperPos = s.indexOf(';', firstAmperPos);

            if (-1 == lastAmperPos)
	    {
                // no terminating ';': keep the rest of the string as is
                prevPos = firstAmperPos;
                break;
            }

            String name = s.substring(firstAmperPos + 1, lastAmperPos);

            if (!isEntity(name))
            {
                // not an entity: keep the '&' and scan on from the next char
                result.append('&');
                prevPos      = firstAmperPos + 1;
                lastAmperPos = prevPos;
                continue;
            }

            result.append(getEntityReplacement(name));
            prevPos  = lastAmperPos + 1;
        }

        if (prevPos < s.length()) result.append(s.substring(prevPos));

	return result.toString();
    }

    /**
     * Get the replacement string value for an HTML entity name.
     * @param s The entity name to replace.  This should be just the entity name
     *          char payload (i.e. not including '&' ..ending.. ';').
     * @return the char the entity name refers to, or '?' if no known mapping exists
     */
    public static final char getEntityReplacement(String s)
    {
        /* init arrays if necessary */
	if (sEntityNames == null || sEntityValues == null) loadEntityData();

        if (s.length() == 0) return '?';

        if ('#' == s.charAt(0)) return numericEntity(s);

        int i = findEntity(s);

	if (i >= 0) return sEntityValues.charAt(i);

	return '?';
    }

    /** Tell whether a name is a numeric or known named entity */
    public static boolean isEntity(String name)
    {
        if (sEntityNames == null || sEntityValues == null) loadEntityData();

        if (name.length() > 0 && '#' == name.charAt(0)) return true;

        return findEntity(name) >= 0;
    }

    /** Load the current entity data from the binary string asset */
    private static final void loadEntityData()
    {
        sEntityNames  = Strings.getArray(StringResources.ID_HTML_ENTITY_NAMES);
        sEntityValues = Strings.get(StringResources.ID_HTML_ENTITY_VALUES);
    }

    /** Decode the numeric entity, and return its corresponding char */
    private static final char numericEntity(String s)
    {
        if (s.length() < 2) return '?';

	if ('x' == Character.toLowerCase(s.charAt(1)))
        {
            int value     = 0;
            int numDigits = s.length();

            for (int i = 2; i < numDigits; i++)
            {
                int digit = StringUtils.hexCharToInt(s.charAt(i));

                value = value << 4;
                value += digit;
            }

            return (char) value;
        }
        else
        {
            return (char) StringUtils.toInt(s.substring(1));
        }
    }
    
    /** Binary search the sorted HTML entity data for a desired entity name */
    private static final int findEntity(String s)
    {
        int low = 0;
        int hi  = sEntityNames.length - 1;

        while (low <= hi)
        {
            int mid = (low + hi) >> 1;
            int c   = sEntityNames[mid].compareTo(s);
            
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                hi = mid - 1;
            else
                return mid;
        }

        return ~low;
    }
}
