/*
 * Formats one fixed date and time with DateFormat.withFormat patterns and compares the output with
 * literal strings or with LocaleUtils name tables.
 */
package tests.danger.util.format.DateFormat;

import danger.internal.Date;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;

import junit.framework.TestCase;

public class TEST extends TestCase {

    /** 2007-03-09 14:05:07 */
    private static Date date() {
        Date d = new Date(2007, 3, 9);
        d.setTime(14, 5, 7);
        return d;
    }

    public void testNumbers() {
        assertEquals("(#1)", "2007-03-09 14:05:07", DateFormat.withFormat("yyyy-MM-dd HH:mm:ss", date()));
        assertEquals("(#2)", "9/3/07 2:5", DateFormat.withFormat("d/M/yy h:m", date()));
        // Hour 14 prints as 02 under hh and KK but as 14 under kk.
        assertEquals("(#3)", "02 14 02", DateFormat.withFormat("hh kk KK", date()));
    }

    public void testQuotes() {
        // Two adjacent quotes give one literal quote, inside or outside quoted text.
        assertEquals("(#1)", "at 14 o'clock", DateFormat.withFormat("'at' H 'o''clock'", date()));
        assertEquals("(#2)", "'2007'", DateFormat.withFormat("''yyyy''", date()));
    }

    public void testNames() {
        // March is month 3; 9 March 2007 is a Friday (index 5 from Sunday)
        assertEquals("(#1)", LocaleUtils.getLongMonths()[2] + " " + LocaleUtils.getShortMonths()[2],
                DateFormat.withFormat("MMMM MMM", date()));
        // 14:05 is after noon, so the AM/PM table's second entry is expected.
        assertEquals("(#2)", LocaleUtils.getLongDays()[5] + " " + LocaleUtils.getAMPM()[1],
                DateFormat.withFormat("EEEE a", date()));
    }
}
