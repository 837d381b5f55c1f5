/*
 * Holds the single installed contacts store behind abstract search, listing and vCard methods, and
 * keeps static observer lists for change, sort-start and sort-finished notifications. Installing
 * an implementation through setInstance immediately broadcasts a change event. An observer that
 * registers after an instance exists receives a copy of its event at once, so it does not wait for
 * the next change. The event vectors are created on first registration, and each fire sends a
 * fresh copy of every stored event so the stored template can be reused.
 */
package danger.contacts;

import danger.app.Event;
import danger.app.Listener;

import java.util.Vector;

public abstract class ContactsManager extends Listener
{

  static ContactsManager  sInstance;
  static Vector   sOnChangeEvents;
  static Vector   sOnSortStartEvents;
  static Vector   sOnSortFinishedEvents;

  public static void setInstance(ContactsManager inInstance)
  {
    sInstance = inInstance;
    // Observers that registered while no instance existed learn that the store is available only
    // through this broadcast.
    fireOnChangedEvent();
  }

  public static ContactsManager getInstance()
  {
    return sInstance;
  }

  public abstract boolean   isSortTypeFirstLast();
  public abstract Vector  findMatches         (String aKey, int indexLevel);
  public abstract Vector  findMatchesInCategory (String aKey, int indexLevel, int categoryID);
  public abstract Vector  findMatchesInPhoneBook    (String aKey, int indexLevel);
  public abstract Vector  findPhoneNumberMatches  (String aKey, boolean bExactMatch);
  public abstract Vector  getLabels         ();
  public abstract Vector  getContacts       ();
  public abstract Vector  getContactsInCategory (int categoryID);
  public abstract Vector  getContactsForPhoneBook ();
  public abstract int   addContact      (Contact inContact);
  public abstract Contact     getContactByToken   (int token, boolean allocateVCardData);
  public abstract String    getMyVCard          ();
  public abstract String    getMyVCardFileName    ();


  public static void addChangeObserver(Event event) {
    if( sOnChangeEvents == null ) {
      sOnChangeEvents = new Vector(5);
    }
    sOnChangeEvents.addElement(event);
    // With no instance yet, the first notification instead comes from setInstance.
    if ( sInstance != null ){
      new Event(event).sendToTarget();
    }
  }

  public static void removeChangeObserver(Listener observer) {
    if (sOnChangeEvents == null) {
      return;
    }
    // Matches are gathered first and removed afterwards so the index loop never runs over a
    // shrinking vector; every event targeting the observer is dropped, including duplicates.
    synchronized (sOnChangeEvents) {
      int i;
      int m = sOnChangeEvents.size();
      Vector delete = new Vector(m);
      Event current_event = null;
      for (i=0; i<m; i++) {
        current_event = (Event) sOnChangeEvents.elementAt(i);
        if (current_event.target == observer) {
          delete.addElement((Object) current_event);
        }
      }
      m = delete.size();
      for (i=0; i<m; i++) {
        sOnChangeEvents.remove(delete.get(i));
      }
    }
  }

  /**
   * Start and finish events are appended together without a duplicate check, so the same event
   * added twice is fired twice.
   */
  public static void addSortObserver( Event sortStartEvent, Event sortFinishedEvent) {
    if( sOnSortStartEvents == null ) {
      sOnSortStartEvents = new Vector(5);
    }
    sOnSortStartEvents.addElement(sortStartEvent);
    
    if( sOnSortFinishedEvents == null ) {
      sOnSortFinishedEvents = new Vector(5);
    }
    sOnSortFinishedEvents.addElement(sortFinishedEvent);
  }


  public static void fireOnChangedEvent() {
    fireAllEvents(sOnChangeEvents);
  }
  
  public static void fireOnSortStartEvents( ) {
    fireAllEvents(sOnSortStartEvents);
  }

  public static void fireOnSortFinishedEvents() {
    fireAllEvents(sOnSortFinishedEvents);
  }
  
  private static final void fireAllEvents(Vector inVector) {
    fireAllEvents(inVector, null);
  }

  private static final void fireAllEvents(Vector inVector, Object inArgument) {
    if( inVector == null ) {
      return;
    }

    for (int i = 0, n = inVector.size(); i < n; i++) {
      Event e = (Event)inVector.elementAt(i);
      // A non-null argument overwrites the stored template's argument, and that value stays on the
      // template for later fires; the one-argument overload passes null and leaves it unchanged.
      if (inArgument != null) {
        e.argument = inArgument;
      }
      // A copy is sent so the template stays registered.
      new Event(e).sendToTarget();
    }
  }
}
