/*
 * Holds the single favorites store behind abstract add, remove and lookup methods, and keeps a
 * static list of change observers gated by a restore state. sState starts at kState_Restoring. In
 * that state fireOnChangedEvent drops notifications rather than queuing them, and subclasses move
 * the state on because it is protected. addChangeObserver ignores an event that is already
 * registered. Otherwise, once an instance exists and the manager is operating, it sends the new
 * observer a copy of its event. If the service restore is done, it also broadcasts
 * WHAT_CHANGED_RESTORE_DONE to every observer. Each fired copy carries one WHAT_CHANGED code in
 * its what field.
 */
package danger.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Bitmap;

import java.util.Vector;

public abstract class FavoritesManager extends Listener
{

  private static FavoritesManager     sInstance;
  /**
   * Created at class load, so the synchronized blocks always have a lock object.
   */
  private static Vector               sOnChangeEvents                = new Vector(5);

  public static final int             kState_Restoring               = 0;
  public static final int             kState_Operating               = 1;
  /**
   * No method in this class changes sState or sServiceRestoreDone; both are protected for
   * subclasses to set.
   */
  protected static int                sState                         = kState_Restoring;
  protected static boolean            sServiceRestoreDone = false;


  public static final int             WHAT_CHANGED_CONTACTS_MATCHED  = 1;
  public static final int             WHAT_CHANGED_FAVORITE_ADDED    = 2;
  public static final int             WHAT_CHANGED_FAVORITE_DELETED  = 3;
  public static final int             WHAT_CHANGED_RESTORE_DONE = 4;

  public static void setInstance(FavoritesManager inInstance)
  {
    sInstance = inInstance;
  }

  public static FavoritesManager getInstance()
  {
    return sInstance;
  }

  public abstract void setAllPhoneNumbers(String phoneNumberArray[], String phoneLabelArray[]);

  public abstract Favorite addNewFavorite(Favorite inFavorite);
  public abstract Favorite addNewFavorite(int slot, String number, String label, int iconIndex, int iconGallery);
  public abstract boolean removeFavorite(Favorite inFavorite);
  public abstract boolean isFavorite(Contact inContact);
  public abstract boolean isFavoriteNumber(String number);
  public abstract boolean isFavoritesRestored();
  public abstract Favorite[] getAllFavorites();
  public abstract Favorite getFavoriteForPhone(String number);
  public abstract Favorite[] getAllFavoritesForContact(Contact inContact);
  public abstract ContactSearchResult getContactForPhone(String inPhoneNumber);
  public abstract Contact[] getFavoriteContacts();
  public abstract Bitmap getIconForPhone(String number, int iconSize);
  public abstract boolean setIconForPhone(String number, int iconIndex, int gallery, byte iconData[]);


  public static void addChangeObserver(Event inEvent)
  {
    boolean contains = false;

    synchronized(sOnChangeEvents) {

      int size = 0;
      if(sOnChangeEvents != null) {
        size = sOnChangeEvents.size();
      }

      // Duplicates are detected by reference identity, not equals, so two distinct but equal
      // events are both kept.
      for(int i = size - 1; i >= 0; i--)
      {
        Event check = (Event)sOnChangeEvents.elementAt(i);
        if(inEvent == check) {
          contains = true;
          break;
        }
      }

      if(!contains) {
        sOnChangeEvents.addElement(inEvent);

        // If in an operating state, notify immediately.
        if(sInstance != null && sState != kState_Restoring) {
          new Event(inEvent).sendToTarget();
        }

        // This broadcasts to all observers, not just the new one, and the lock is re-entered
        // safely because Java monitors are reentrant; a new observer can therefore receive two
        // events, its own copy and a restore-done copy.
        if(sInstance != null && sServiceRestoreDone){
          fireOnChangedEvent(WHAT_CHANGED_RESTORE_DONE); 
        }
      }
    }
  }

  public static void fireOnChangedEvent(int what)
  {
    // The check happens before locking; events raised while restoring are lost, not delayed.
    if(sState == kState_Restoring){
      return;
    }

    synchronized(sOnChangeEvents) {
      int size = 0;
      if(sOnChangeEvents != null) {
        size = sOnChangeEvents.size();
      }

      for(int i = 0; i < size; i++)
      {
        Event event = (Event)sOnChangeEvents.elementAt(i);
        if(event != null) {
          // Only the copy's what is overwritten; the stored event keeps its original value.
          event = new Event(event);
          event.what = what;
          event.sendToTarget();
        }
      }
    }
  }

  /**
   * Uses the same two-pass removal as ContactsManager, matching every event whose target is the
   * observer.
   */
  public static final void removeChangeObserver(Listener observer) {
    synchronized (sOnChangeEvents) {
      int i, m;
      m = sOnChangeEvents.size();
      Vector delete = new Vector(m);
      Event current_event = null;
      for (i=0; i<m; i++) {
        current_event = (Event) sOnChangeEvents.elementAt(i);
        if (current_event.target == observer) {
          delete.add(current_event);
        }
      }
      m = delete.size();
      for (i=0; i<m; i++) {
        sOnChangeEvents.remove(delete.elementAt(i));
      }
    }
  }

}
