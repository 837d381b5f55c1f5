package danger.telephony;

import danger.contacts.Favorite;
import danger.contacts.FavoritesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the same static log as CallLog. Its static get() hides CallLog.get() only when it is
 * called through this class.
 */
public class FavoritesCallLog extends CallLog
{
    /**
     * Generate a call log of all call log entries that match the user's
     * Favorites list.
     */
    public static List get()
    {
        // Construct a list of the call log entries for the user's Favorites.
        List favesLog = null;
        FavoritesManager favoritesManager =
            FavoritesManager.getInstance();
        if( favoritesManager != null )
        {
            Favorite[] faves =
                favoritesManager.getAllFavorites();
            favesLog = new ArrayList();

            // Iterating a synchronized list needs its monitor held for the whole loop. Otherwise a
            // concurrent add or remove can throw ConcurrentModificationException.
            synchronized( sCallLog )
            {
                // Iterate through the entire call log, comparing each
                // number with the list of favorites.
                Iterator iter = sCallLog.iterator();
                while( iter.hasNext() )
                {
                    CallLogEntry callLogEntry = (CallLogEntry) iter.next();
                    PhoneNumber number = callLogEntry.getNumber();
                    for( int i = 0 ; i < faves.length ; i++ )
                    {
                        if( number.matches( faves[i].getPhoneNumber() ) )
                        {
                            favesLog.add( callLogEntry );
                            break;
                        }
                    }
                }
            }
        }

        // Sort by number, and then (secondarily) by date, so all
        // the entries for a particular number appear together.
        if( favesLog != null )
        {
            // Uses CallLogEntry.compareTo, so the sort is by canonical number and then newest
            // first.
            Collections.sort( favesLog );
        }

        return favesLog;
    }

    FavoritesCallLog()
    {
    }
}
