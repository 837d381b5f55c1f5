package danger.telephony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide call log, held as a static list shared by every caller. Each single call is
 * synchronized on the list, but code that iterates it must hold the list's own monitor.
 */
public class CallLog
{
    static final List sCallLog = Collections.synchronizedList(new ArrayList());

    /**
     * Clear the call log.
     */
    public static void clear()
    {
        sCallLog.clear();
    }

    /**
     * Add an entry to the call log.
     */
    public static void add( CallLogEntry callLogEntry )
    {
        sCallLog.add( callLogEntry );
    }

    /**
     * Removes the oldest entry, the one added first. Throws IndexOutOfBoundsException when the log
     * is empty.
     */
    public static void removeFirstEntry()
    {
        sCallLog.remove( 0 );
    }

    public static void remove( CallLogEntry callLogEntry )
    {
        sCallLog.remove( callLogEntry );
    }

    /**
     * Get the number of entries in the call log.
     */
    public static int size()
    {
        return sCallLog.size();
    }

    /**
     * Get the call log.
     */
    public static List get()
    {
        // Return a new List holding a snapshot of the log's elements.
        return new ArrayList( sCallLog );
    }

    /**
     * Package-private so that FavoritesCallLog can extend it without callers creating instances.
     */
    CallLog()
    {
    }
}
