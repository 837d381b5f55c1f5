/*
 * Holds the process-wide contacts manager singleton and four static observer lists, and declares
 * the abstract search, lookup and count operations that a concrete manager provides. Observers
 * register Events for contact changes, sort start, sort finish or favorite changes. Each fire
 * method walks one list, stamps every registered Event with a change code, a data value and an
 * optional argument, then sends a copy of it to its target. Setting the instance fires the change
 * list. Adding a change observer after an instance exists sends that observer one event at once.
 */
package danger.contacts;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class ContactsManager extends Listener implements
		FavoritesManager {
	/**
	 * Only removeChangeObserver and removeFavoriteChangeObserver take this lock.
	 */
	private static final Object sLock = new Object();
	protected ContactsManager() {
		super(null);
	}

	protected ContactsManager(Dispatcher dispatcher) {
		super(dispatcher);
	}

	/**
	 * Replaces the singleton, then notifies every change observer with what and data both 0. A
	 * null manager is stored as well and still fires.
	 */
	public static void setInstance(ContactsManager manager) {
		sInstance = manager;
		fireOnChangedEvent();
	}

	public static ContactsManager getInstance() {
		return sInstance;
	}

	public abstract boolean isSortTypeFirstLast();

	/* ContactsManager Type methods */
	public abstract List<ContactSearchResult> findMatches(String query,
			int matchFields);

	public abstract List<ContactSearchResult> findMatchesInCategory(
			String query, int categoryID, int matchFields);

	public abstract List<ContactSearchResult> findMatchesInPhoneBook(
			String query, int matchFields);

	public abstract List<ContactSearchResult> findPhoneNumberMatches(
			String phoneNumberToMatch, boolean includeTrash);

	public abstract Vector getLabels();

	public abstract List<Contact> getContacts();

	public abstract List<Contact> getContactsInCategory(int categoryID);

	public abstract List<Contact> getContactsForPhoneBook();

	public abstract int addContact(Contact myContact);

	public abstract Contact getContactByUID(int uid, boolean createIfMissing);

	public abstract int getContactCount();

	public abstract int getTrashCount();

	public abstract int getContactsLimit();

	public abstract boolean isContactFull();

	public abstract String getMyVCard();

	public abstract String getMyVCardFileName();

	/**
	 * The list is created lazily with capacity 5, and duplicates are not checked, so an Event
	 * added twice is notified twice per fire. If an instance is already set, a copy of the
	 * callback is sent at once, so an observer added late still gets one notification.
	 */
	public static void addChangeObserver(Event callback) {
		if (sOnChangeEvents == null)
			sOnChangeEvents = new Vector(5);
		sOnChangeEvents.addElement(callback);
		if (sInstance != null) {
			Event event = new Event(callback);
			event.sendToTarget();
		}
	}

	/**
	 * Matches are collected first and removed afterward, so the indexed scan does not shift under
	 * removal. Every Event whose listener is the given one, compared by identity, is removed, each
	 * through Vector.remove(Object), which drops the first equal element.
	 */
	public static void removeChangeObserver(Listener listener) {
		synchronized (sLock) {
			if (sOnChangeEvents == null)
				return;
			int size = sOnChangeEvents.size();
			Vector foundEvents = new Vector(size);
			for (int i = 0; i < size; ++i) {
				Event event = (Event) sOnChangeEvents.elementAt(i);
				if (event.getListener() == listener) {
					foundEvents.addElement(event);
				}
			}
			int count = foundEvents.size();
			for (int i = 0; i<count;i++) {
				sOnChangeEvents.remove(foundEvents.get(i));
			}
		}
	}

	/**
	 * Start and finish callbacks go into separate lists, each created lazily, and they are fired
	 * independently.
	 */
	public static void addSortObserver(Event startSortCallback,
			Event finishSortCallback) {
		if (sOnSortStartEvents == null)
			sOnSortStartEvents = new Vector(5);
		sOnSortStartEvents.addElement(startSortCallback);
		if (sOnSortFinishedEvents == null)
			sOnSortFinishedEvents = new Vector(5);
		sOnSortFinishedEvents.addElement(finishSortCallback);
	}

	public static void addFavoriteChangeObserver(Event callback) {
		if (sFavoritesOnChangeEvents == null)
			sFavoritesOnChangeEvents = new ArrayList<Event>(5);
		sFavoritesOnChangeEvents.add(callback);
	}

	public static void removeFavoriteChangeObserver(Listener listener) {
		synchronized(sLock){
			if (sFavoritesOnChangeEvents == null)
				return;
			List<Event> foundEvents = new ArrayList<Event>();
			for (Event e : sFavoritesOnChangeEvents) {
				if(e.getListener()==listener){
					foundEvents.add(e);
				}
			}
			// removeAll drops every element equal to any Event that was found.
			sFavoritesOnChangeEvents.removeAll(foundEvents);
		}
	}

	public static void fireOnChangedEvent() {
		fireAllEvents(sOnChangeEvents);
	}

	public static void fireOnChangedEvent(int changeType) {
		fireAllEvents(sOnChangeEvents, null, changeType, 0);
	}

	public static void fireOnSortStartEvents() {
		fireAllEvents(sOnSortStartEvents);
	}

	public static void fireOnSortFinishedEvents() {
		fireAllEvents(sOnSortFinishedEvents);
	}

	/**
	 * Both favorites are sent as a two-element array argument, with what fixed at 4 and data set
	 * to the ordinal of the changed field; for example, the third FaveDataField constant gives
	 * data 2.
	 */
	public static void fireOnFavoriteChangedModifiedEvent(Favorite oldFave,
			Favorite newFave, Favorite.FaveDataField field) {
		fireAllEvents(sFavoritesOnChangeEvents,
				new Favorite[] { oldFave, newFave },
				4, field.ordinal());
	}

	/**
	 * Here the caller supplies the change code, and data is 0.
	 */
	public static void fireOnFavoriteChangedEvent(Favorite fave, int change) {
		fireAllEvents(sFavoritesOnChangeEvents, fave, change, 0);
	}

	private static void fireAllEvents(List events) {
		fireAllEvents(events, null, 0, 0);
	}

	/**
	 * A null list means no observer of that kind has registered, so nothing is sent. When argument
	 * is null, the stored Event keeps any argument that an earlier fire set, while what and data
	 * are overwritten on every call.
	 */
	private static void fireAllEvents(List events, Object argument,
			int change, int dataType) {
		if (events == null) {
			return;
		}
		int size = events.size();
		// Each registered event is updated in place, then a copy is sent
		for (int i = 0; i < size; ++i) {
			Event event = (Event) events.get(i);
			if (argument != null) {
				event.setArgument(argument);
			}
			event.setWhat(change);
			event.setData(dataType);
			event = new Event(event);
			event.sendToTarget();
		}
	}

	/**
	 * Package-visible static state with no field set back to null in this class once it is
	 * created.
	 */
	static ContactsManager sInstance;
	static Vector sOnChangeEvents;
	static Vector sOnSortStartEvents;
	static Vector sOnSortFinishedEvents;
	static List<Event> sFavoritesOnChangeEvents;
}
