/*
 * Keeps three lists of themes and an active theme: built-in themes read from resource bundles, up
 * to a configurable number of installed themes kept as records in a shared data store, and themes
 * found on a removable storage card. initializeFromSysApp must run first, because it starts the
 * dispatcher thread, opens the data store, performs the first scan and registers for storage and
 * restore events. Asynchronous installs travel as CMD_ADD_THEME events through that dispatcher to
 * receiveEvent and pAddFromQueue. When the store is full, a delete dialog is shown and later adds
 * wait in a queue until it answers. Any change to the lists is announced with
 * THEME_MANAGER_AVAILABLE_THEMES_CHANGED.
 */
package danger.internal.theme;

import danger.SystemStrings;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.SystemEventIds;
import danger.audio.Meta;
import danger.internal.ring.RingView;
import danger.storage.MountPoint;
import danger.storage.StorageManager;
import danger.system.Preferences;
import danger.system.Strings;
import danger.ui.EventManager;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public final class ThemeManager extends Listener
{
	
	private static final boolean DEBUG_THEME_MANAGER = false;
	private static final void debug(String s) { if (DEBUG_THEME_MANAGER) System.err.println(s); }
	
	/**
	 * Upper bound for installed themes; getMaxInstallableThemes clamps the preference value down
	 * to this.
	 */
	private static final int DEFAULT_MAX_CUSTOM_THEMES = 3;
	
	/**
	 * Result codes delivered in Event.what of the caller's callbacks by sendEventWithError; OK is
	 * zero and every failure is negative.
	 */
	public interface Errors
	{
		int OK = 0;
		int ERROR_UNKNOWN = -1;
		int DELETE_CANCELLED = -2;
		int MAX_STORED_REACHED = -3;
		int THEME_ALREADY_INSTALLED = -4;
	}
	
	/**
	 * Private event types, sent through sDispatcher and handled only by receiveEvent on the
	 * dispatcher thread.
	 */
	private static final int CMD_ADD_THEME = 1000;
	private static final int CMD_SHOW_DELETE_THEME_DIALOG = 2000;
	private static final int CMD_THEME_DIALOG_RESULT = 3000;
	
	private static StorageListener					sStorageListener;
	private static DataStoreListener				sDataStoreListener;	
	private static final ThemeByNameComparator	sThemeByNameComparator = new ThemeByNameComparator();
	
	/**
	 * Installed themes, kept sorted by name; each one carries the index of its record in sThemeDB.
	 */
	private static Vector						sInstallableThemesVector = new Vector();
	
	private static Vector						sResourceThemesVector = new Vector();
	/**
	 * Replaced as a whole by ThemeScannerThread under sThemeLock rather than edited in place.
	 */
	private static Vector						sFileThemesVector = new Vector();
	
	private static Theme						sDefaultTheme;
	private static Theme						sActiveTheme;
	private static DataStore					sThemeDB;
	
	private static String						sFileThemesMountPointPath;
	
	/**
	 * Guards reads of the lists in exists and the index getters, separately from the class monitor
	 * taken by the synchronized static methods.
	 */
	private static Object						sThemeLock = new Object();

	/**
	 * Copies of CMD_ADD_THEME events held back while the delete dialog is open; drained one at a
	 * time afterwards.
	 */
	private static LinkedList					sAddWorker = new LinkedList();

	private static ThemeManager					sThemeManagerInstance;
	private static Dispatcher					sDispatcher;
	/**
	 * Set when an add hits the cap and cleared by the dialog result; while set, new adds are
	 * queued instead of attempted.
	 */
	private static boolean						sInDialogToDelete;
	
	/**
	 * Each block is guarded by a null check, so repeated calls do each part only once. The
	 * dispatcher comes first because later steps send events through it, and the data store must
	 * exist before scanDataStoreThemes reads it. A non-null sStorageListener also marks that the
	 * initial scan is done.
	 */
	public static final synchronized void initializeFromSysApp(ResourceDatabase db, int namesID, int dirsID)
	{
		debug("ThemeManager: initializeFromSysApp()");
		
		if (sThemeManagerInstance == null)
		{
			sDispatcher = new Dispatcher();
			sThemeManagerInstance = new ThemeManager(sDispatcher);
			(new Thread(sDispatcher, "ThemeManager")).start();
		}
		
		if (sThemeDB == null)
		{
			sThemeDB = DataStore.findSharedDataStore(THEMES_DATA_STORE_NAME);
			if (sThemeDB == null)
				sThemeDB = DataStore.createSharedDataStore(THEMES_DATA_STORE_NAME, false);
			
			sDataStoreListener = new DataStoreListener(sThemeDB);
		}
		
		if (sStorageListener == null)
		{
			// Built-in themes are loaded without the duplicate check; the extra bundle's themes
			// are then skipped if their name is already known.
			scanResourceThemes(db, namesID, dirsID, false);
			scanExtraThemeResources();
			scanDataStoreThemes();
			
			// scanResourceThemes only appends, so the combined list is sorted once here.
			if (sResourceThemesVector.size() > 0)
				Collections.sort(sResourceThemesVector, sThemeByNameComparator);
			EventManager.processEvent(new Event(SystemEventIds.THEME_MANAGER_AVAILABLE_THEMES_CHANGED));
			
			sStorageListener = new StorageListener();
		}
	}
		
	/**
	 * Runs on the dispatcher thread; the switch covers only the three private commands, and
	 * everything else goes to Listener.
	 */
	public final boolean receiveEvent(Event e)
	{
		synchronized(this)
		{
			
			switch(e.type)
			{
				case CMD_ADD_THEME:
				{
					// Starting at MAX_STORED_REACHED means that, while the dialog is open, the add
					// is not attempted and falls straight into the queue below.
					int err=Errors.MAX_STORED_REACHED;
					if(sInDialogToDelete==false)
					{
						err=pAddFromQueue((ThemeEventInfo)e.argument);
						if(err==Errors.MAX_STORED_REACHED)
							sInDialogToDelete=true;
					}
					// Trace with a full store: pAddFromQueue posts the dialog command and returns
					// MAX_STORED_REACHED, the flag is set, and a copy of this add is queued so it
					// can be retried after the dialog answers. If the add succeeds with no dialog
					// open, the next queued add is resent, so the queue drains one event per pass.
					if(sInDialogToDelete)
						sAddWorker.add(new Event(e));
					else
					if(sAddWorker.size()!=0)
						sDispatcher.sendEvent((Event)sAddWorker.removeFirst());
				}
				return(true);
				
				case CMD_SHOW_DELETE_THEME_DIALOG:
					// A null info leaves every callback null and shows the dialog with an empty
					// name.
					ThemeEventInfo tei=(ThemeEventInfo)e.argument;
					Event goodEvt=null,badEvt=null,delEvt=null;
					InstallableTheme holdTheme=null;
					String holdName=null;
					
					if(tei!=null)
						goodEvt=tei.getSuccessEvent();
					if(tei!=null)
						badEvt=tei.getFailureEvent();
					if(tei!=null)
						delEvt=tei.getRemovalEvent();
					if(tei!=null)
						holdTheme=tei.getTheme();
					if(holdTheme!=null)
						holdName=holdTheme.getName();
					else
						holdName="";
					// The dialog reports back to this instance with CMD_THEME_DIALOG_RESULT,
					// carrying the theme to delete or null.
					DeleteThemeDialog.createAndShow(holdName,sThemeManagerInstance,CMD_THEME_DIALOG_RESULT,goodEvt,badEvt,delEvt);
				return(true);
				
				case CMD_THEME_DIALOG_RESULT:
					// A non-null argument is the theme picked for deletion, and removing it frees
					// a slot for the queued retry. A null argument takes the oldest queued add off
					// the queue without resending it.
					if(e.argument!=null)
					{
						InstallableTheme itToRemove=(InstallableTheme)e.argument;
						removeTheme(itToRemove);
					}
					else
					if(sAddWorker.size()!=0)
						e=(Event)sAddWorker.removeFirst();

					// Cleared before resending, so the resent add is actually attempted rather
					// than queued again.
					sInDialogToDelete=false;
					
					if(sAddWorker.size()!=0)
						sDispatcher.sendEvent((Event)sAddWorker.removeFirst());
				return(true);
			}
		}
		return super.receiveEvent(e);
	}
	
	
	/**
		Use this call only from Dispatcher thread
		return result from attempt
	
	*/

	private static final synchronized int pAddFromQueue(ThemeEventInfo addTheme)
	{
		// The checks run in order (space, duplicate, then store write), and only full success
		// changes the list. OK fires the success callback. MAX_STORED_REACHED defers the callbacks
		// to the dialog, which receives all three of them. Any other code goes to the failure
		// callback.
		int err=Errors.OK;

		InstallableTheme theTheme = addTheme.getTheme();
		
		if(isSpaceAvailable()==false)
		{	
			err=Errors.MAX_STORED_REACHED;
		}
		else
		// theme with this name and type already installed
		if(isThemeInstalled(theTheme) == true)
		{
			err=Errors.THEME_ALREADY_INSTALLED;
		}
		else
		// theme cannot be installed into datastore
		if(installThemeIntoDataStore(theTheme) == false)
		{
			err=Errors.ERROR_UNKNOWN;
		}
		else
		// success
		{
			sInstallableThemesVector.addElement(theTheme);
			// Kept sorted so that getInstallableTheme(i) walks the themes in name order.
			Collections.sort(sInstallableThemesVector, sThemeByNameComparator);
			EventManager.processEvent(new Event(SystemEventIds.THEME_MANAGER_AVAILABLE_THEMES_CHANGED));
		}
		
		if(err==Errors.OK)
		{
			sendEventWithError(addTheme.getSuccessEvent(),Errors.OK);
			if (addTheme.getShowNotification())
			{
				NotificationManager.marqueeAlertNotify(new MarqueeAlert(Strings.get(SystemStrings.ID_NEW_THEME_RECEIVED), 1));
				Meta.play(Meta.BEEP_ACTION_SUCCESS);
			}
		}
		
		else
		if(err==Errors.MAX_STORED_REACHED)
			// need to delete one first so pop up dialog
			showDeleteThemeDialog(theTheme,addTheme.getSuccessEvent(),
						addTheme.getFailureEvent(),addTheme.getRemovalEvent());
		else	
			sendEventWithError(addTheme.getFailureEvent(),err);
			
		return(err);
	}
	
	/**
	 * Copies the caller's template so the template can be reused, puts the code in what and sends
	 * the copy to the template's target; a null template does nothing.
	 */
	static final void sendEventWithError(Event event, int error)
	{
		if(event!=null)
		{
			Event e=new Event(event);
			e.what=error;
			event.target.sendEvent(e);
		}
	}

	/**
	 * Same as above, and also replaces the copy's argument.
	 */
	static final void sendEventWithError(Event event,Object argument, int error)
	{
		if(event!=null)
		{
			Event e=new Event(event);
			e.what=error;
			e.argument=argument;
			event.target.sendEvent(e);
		}
	}
	
	
	/**
	 * Posted rather than shown directly, so the dialog opens on the dispatcher thread; the
	 * notification flag is false because it is not used on this path.
	 */
	private static final void showDeleteThemeDialog(InstallableTheme replacementTheme,Event successCallback,Event failureCallback,Event removalCallback)
	{
		sDispatcher.sendEvent(new Event(CMD_SHOW_DELETE_THEME_DIALOG,0,0,new ThemeEventInfo(replacementTheme,successCallback,failureCallback,removalCallback,false)));
	}

	
	/**
	 * Returns at once; the outcome arrives later through the callbacks, in the order adds were
	 * posted.
	 */
	public static final void installTheme(InstallableTheme iTheme,Event successCallback,Event failureCallback,Event removalCallback,boolean showNotification)
	{
		sDispatcher.sendEvent(new Event(CMD_ADD_THEME,0,0,new ThemeEventInfo(iTheme,successCallback,failureCallback,removalCallback,showNotification)));

	}
	
	/**
	 * Synchronous form with the same three checks as pAddFromQueue, but a failure just returns
	 * false with no dialog, and success always shows the marquee and plays the sound.
	 */
	public static final synchronized boolean installTheme(InstallableTheme theTheme)
	{
		// we are full		
		if(isSpaceAvailable()==false)
			return(false);
			
		// theme with this name and type already installed
		if(isThemeInstalled(theTheme) == true)
			return(false);
			
		// theme cannot be installed into datastore
		if(installThemeIntoDataStore(theTheme) == false)
			return(false);

		sInstallableThemesVector.addElement(theTheme);
		Collections.sort(sInstallableThemesVector, sThemeByNameComparator);
		EventManager.processEvent(new Event(SystemEventIds.THEME_MANAGER_AVAILABLE_THEMES_CHANGED));

		NotificationManager.marqueeAlertNotify(new MarqueeAlert(Strings.get(SystemStrings.ID_NEW_THEME_RECEIVED), 1));
		Meta.play(Meta.BEEP_ACTION_SUCCESS);
		
		return(true);
	}

	/**
	 * Finds the first list entry that equals theTheme, deletes its record and then the list entry,
	 * and renumbers the record indices that follow. It returns false if no entry matches, and at
	 * most one theme is removed.
	 */
	public static final synchronized boolean removeTheme(InstallableTheme theTheme)
	{
		boolean retval = false;

		for (int i = 0; i < sInstallableThemesVector.size(); i ++)
		{
			InstallableTheme iTheme = (InstallableTheme)sInstallableThemesVector.elementAt(i);
			
			if (iTheme.equals(theTheme))
			{
				if (removeThemeFromDataStore(iTheme) == true)
				{
					sInstallableThemesVector.removeElementAt(i);
					retval = true;

					// After the store drops a record, each remaining theme stored after it moves
					// down one record index.
					int removedIndex = iTheme.getRecordIndex();
					for (int j = 0; j < sInstallableThemesVector.size(); j ++)
					{
						InstallableTheme other = (InstallableTheme)sInstallableThemesVector.elementAt(j);
						// E.g. with themes at records 0, 1 and 2, removing record 1 moves the
						// theme at 2 to 1 and leaves 0 as it is.
						if (other.getRecordIndex() > removedIndex)
							other.setRecordIndex(other.getRecordIndex() - 1);
					}
					EventManager.processEvent(new Event(SystemEventIds.THEME_MANAGER_AVAILABLE_THEMES_CHANGED));
				}
				break; // found one and did something with it so break
			}
		}
		return(retval);
	}

	/**
	 * Debug aid: prints the count and each installed theme's name to standard error.
	 */
	public final static void dumpInstalledThemes()
	{
		int installedThemeCount = ThemeManager.getNumInstallableThemes();
		
		System.err.println("installedThemeCount: " + installedThemeCount);
		
		for (int i = 0; i < installedThemeCount; i ++)
		{
			System.err.println("Theme " + i + ':');
			String themeName = ((InstallableTheme)sInstallableThemesVector.elementAt(i)).getName();
			System.err.println(themeName);
		}
	}

	/**
	 * Checks all three lists, not only the installed ones, through their contains and therefore
	 * each theme's equals.
	 */
	public static final synchronized boolean isThemeInstalled(Theme theTheme)
	{
		return(exists(theTheme));
	}

	/**
	 * Compares identifiers ignoring case and skips themes with no identifier; only the first match
	 * is removed, through removeTheme.
	 */
	public static final synchronized boolean removeThemeByIdentifier(String uniqueIdentifier)
	{
		boolean retval = false;
		
		for (int i = 0; i < sInstallableThemesVector.size(); i ++)
		{
			InstallableTheme iTheme = (InstallableTheme)sInstallableThemesVector.elementAt(i);
			
			String themeUniqueIdentifier = iTheme.getUniqueIdentifier();
			if (themeUniqueIdentifier != null && 
				themeUniqueIdentifier.equalsIgnoreCase(uniqueIdentifier) == true)
			{
				retval = removeTheme(iTheme);
				break;
			}
		}
		
		return(retval);
	}

	/**
	 * Same matching as removeThemeByIdentifier; returns null when nothing matches.
	 */
	public static final synchronized InstallableTheme findThemeByIdentifier(String uniqueIdentifier)
	{
		InstallableTheme retval = null;
		
		for (int i = 0; i < sInstallableThemesVector.size(); i ++)
		{
			InstallableTheme iTheme = (InstallableTheme)sInstallableThemesVector.elementAt(i);
			
			String themeUniqueIdentifier = iTheme.getUniqueIdentifier();
			if (themeUniqueIdentifier != null && 
				themeUniqueIdentifier.equalsIgnoreCase(uniqueIdentifier) == true)
			{
				retval = iTheme;
				break;
			}
		}
		
		return(retval);
	}

	/**
	 * Used while rebuilding the list from existing records, so nothing is written to the store.
	 * Records past the cap are left out of the list, e.g. with a cap of 3 and 4 records the fourth
	 * is not listed. The caller sorts afterwards.
	 */
	private static final synchronized boolean installThemeFromDataStore(InstallableTheme theTheme)
	{
		// we are full
		if (isSpaceAvailable() == false)
		{
			return(false);
		}
		
		// theme with this name and type already installed
		if (isThemeInstalled(theTheme) == true)
		{
			return(false);
		}

		sInstallableThemesVector.addElement(theTheme);
		return(true);
	}

	/**
	 * Serialises the theme; an IOException or null bytes means failure. Otherwise it stores the
	 * record index that addRecord returns, which removeTheme uses later.
	 */
	private static final synchronized boolean installThemeIntoDataStore(InstallableTheme theTheme)
	{
		debug("ThemeManager: installThemeIntoDataStore()");
		byte[] data = null;

		try
		{
			data = theTheme.getBytes();
		}
		catch (IOException exception)
		{
			data = null;
		}
		if (data == null)
			return(false);

		int recordIndex = sThemeDB.addRecord(data);
		theTheme.setRecordIndex(recordIndex);	
		
		debug("    theme db now has " + sThemeDB.getRecordCount() + " records");
		return(true);
	}

	/**
	 * Depends on the theme's record index being current, which removeTheme keeps up to date after
	 * every deletion.
	 */
	private static final synchronized boolean removeThemeFromDataStore(InstallableTheme theTheme)
	{
		debug("ThemeManager: removeThemeFromDataStore()");
		int recordIndex = theTheme.getRecordIndex();
		
		sThemeDB.removeRecord(recordIndex);
		return(true);
	}

	/**
	 * Sets each theme's record index to its list position, e.g. a theme at position 2 holding
	 * index 4 gets 2.
	 */
	private static final void resetThemeRecordIndices()
	{
		for (int i = 0; i < sInstallableThemesVector.size(); i ++)
		{
			InstallableTheme iTheme = (InstallableTheme)sInstallableThemesVector.elementAt(i);
			
			if (iTheme.getRecordIndex() != i)
			{
				iTheme.setRecordIndex(i);
				sInstallableThemesVector.setElementAt(iTheme, i);
			}
		}
	}

	/**
	 * Also makes the theme active, but without the RingView update or the event that
	 * setActiveTheme sends.
	 */
	private static final void setDefaultTheme(Theme theme)
	{
		// after reset user will expect to get default theme
		sDefaultTheme = theme;
sActiveTheme = theme;
	}

	/**
	 * Collects the resource names that start with path and end with theme.txt, both compared
	 * ignoring case, e.g. "themes/ocean/theme.txt".
	 */
	private static final String[] findThemesInResources(ResourceDatabase db, String path)
	{
		Vector v = new Vector();

		int count = db.getJavaResourceCount();

		for (int i = 0; i < count; i ++)
		{
			String s = db.getJavaResourceName(i);

			if (StringUtils.startsWithIgnoreCase(s, path) &&
				StringUtils.endsWithIgnoreCase(s, THEME_DESCRIPTION_FILENAME) == true)
			{
				v.addElement(s);
			}
		}

		String[] result = new String[v.size()];
		v.toArray(result);

		return(result);
	}

	/**
	 * Starts a new background thread on each call and returns before the scan ends; a null mount
	 * path empties the card theme list.
	 */
	public static final void rescanThemes()
	{
		debug("ThemeManager: rescanThemes()");

		ThemeScannerThread themesScanner = new ThemeScannerThread(sFileThemesMountPointPath);
		themesScanner.search();
	}

	private static final boolean exists(Theme theme)
	{
		synchronized (sThemeLock)
		{
			if (sResourceThemesVector.contains(theme) == true)
				return(true);

			if (sInstallableThemesVector.contains(theme) == true)
				return(true);

			if (sFileThemesVector.contains(theme) == true)
				return(true);
		}

		return(false);
	}

	/**
	 * Any exception while reading the preference keeps the default. Larger values are cut to 3 and
	 * smaller ones are kept, e.g. 5 gives 3 and 2 gives 2; zero or less means isSpaceAvailable is
	 * always false.
	 */
	public static final int getMaxInstallableThemes()
	{
		int max = DEFAULT_MAX_CUSTOM_THEMES;

		try
		{
			max = Preferences.getIntValue("max_themes_allowed", DEFAULT_MAX_CUSTOM_THEMES);
		}
		catch (Exception exception)
		{
			/* FALL THROUGH */
		}

		if (max > DEFAULT_MAX_CUSTOM_THEMES)
			max = DEFAULT_MAX_CUSTOM_THEMES;

		return(max);
	}

	public static final synchronized int getNumInstallableThemes()
	{
		synchronized (sThemeLock)
		{
			return(sInstallableThemesVector.size());
		}
	}

	public static final synchronized Theme getInstallableTheme(int i)
	{
		synchronized (sThemeLock)
		{
			return((Theme)sInstallableThemesVector.elementAt(i));
		}
	}

	public static final synchronized boolean isSpaceAvailable()
	{
		boolean retval = false;
		
		if (getNumInstallableThemes() < getMaxInstallableThemes())
			retval = true;
		
		return(retval);
	}

	public static final synchronized int getNumResourceThemes()
	{
		return(sResourceThemesVector.size());
	}

	public static final synchronized Theme getResourceTheme(int i)
	{
		return((Theme)sResourceThemesVector.elementAt(i));
	}

	public static final synchronized int getNumFileThemes()
	{
		synchronized (sThemeLock)
		{
			return(sFileThemesVector.size());
		}
	}

	public static final synchronized Theme getFileTheme(int i)
	{
		synchronized (sThemeLock)
		{
			return((Theme)sFileThemesVector.elementAt(i));
		}
	}

	/**
	 * names and dirs are parallel arrays that map a theme's directory to its display name. If
	 * either array is missing, nothing is scanned.
	 */
	private static final void scanResourceThemes(ResourceDatabase db, int namesID, int dirsID, boolean preventDUPs)
	{
		String[] names = db.getStringArray(namesID);
		String[] dirs  = db.getStringArray(dirsID);

		if (names == null || dirs == null)
			return;

		// map directory names to theme names
		Hashtable nameTable = new Hashtable();
		int numDirs = dirs.length;

		for (int index = 0; index < numDirs; index ++)
		{
			nameTable.put(dirs[index], names[index]);
		}

		String[] themes = findThemesInResources(db, "themes/");
		for (int i = 0; i < themes.length; i ++)
		{
			try
			{
				// Strips "themes/" (7 characters) and "/theme.txt", e.g. "themes/ocean/theme.txt"
				// has length 22, and 22 - 9 - 1 = 12, so substring(7, 12) gives "ocean".
				String shortTheme = themes[i].substring(7, themes[i].length() - THEME_DESCRIPTION_FILENAME.length() - 1);

				// With preventDUPs, the directory is skipped when findThemeByName already finds a
				// theme by that short name.
				if (preventDUPs == true && (findThemeByName(shortTheme) != null))
				{
					continue;
				}

				String filename = "/" + themes[i];
				String name = (String) nameTable.get(shortTheme);

				Theme theme = loadThemeFromResources(db, filename, name);

				// A theme whose directory has no mapped name is dropped even when it loaded.
				if (theme != null && name != null)
				{
					// we just shove it on the end of the list and then sort the list
					// at some point later when timing is not critical (for example initially)
					sResourceThemesVector.addElement(theme);
					
					// The directory that matches the system string for that id becomes both the
					// default and the active theme.
					if (shortTheme.equals(Strings.get(-14001)) == true)
						setDefaultTheme(theme);
				}
				else
				{
					debug("ThemeManager: Failed to load resource theme: " + filename);
				}
			}
			catch (IllegalArgumentException exception)
			{
				continue;
			}
		}
	}

	private static final void scanExtraThemeResources()
	{
		// The extra themes come from a bundle found by class name; if it is absent, nothing is
		// added.
		Bundle themeApp = Bundle.findByClassName("com.ixrador.themes.Themes");
		if (themeApp == null)
			return;
		
		scanResourceThemes(themeApp.getResources(), 1 /* Themes_names*/, 2 /* Themes_dirs */, true);
	}

	/**
	 * Rebuilds the list from scratch; each record's position i becomes that theme's record index.
	 * Null records and records whose parsing throws are skipped. The result is true if the list
	 * was non-empty before or any theme was added, so a reload of the same contents also reports a
	 * change.
	 */
	private static final synchronized boolean scanDataStoreThemes()
	{
		// scan the themes dataStore; returns true if the installed themes changed
		boolean retval=false;
		// remove installed themes first so vector does not continue to grow
		if(sInstallableThemesVector.size()!=0)
		{
			sInstallableThemesVector.removeAllElements();
			retval=true;
		}

		if(sThemeDB != null)
		{
			for (int i = 0; i < sThemeDB.getRecordCount(); i++) 
			{
				byte[] data = sThemeDB.getRecordData(i);
				if (data == null) 
					continue;
				
				InstallableTheme iTheme = null;
				try
				{
					iTheme = new InstallableTheme(data,i);
				}
				catch (Throwable error)
				{	
					iTheme = null;
				}
				
				if (iTheme != null)
				{
					if(installThemeFromDataStore(iTheme)==true)
						retval=true;
				}
			}
		}
			
		if(retval)
			Collections.sort(sInstallableThemesVector, sThemeByNameComparator);
		return(retval);
	}

	/**
	 * Falls back to a built-in DefaultTheme when no resource theme was marked as the default.
	 */
	public static final synchronized Theme getDefaultTheme()
	{
		if (sDefaultTheme == null)
		{
			// fall back to a built-in default theme
			sDefaultTheme = new DefaultTheme();
		}

		return(sDefaultTheme);
	}

	/**
	 * Null selects the default. Setting the same object again does nothing; otherwise every
	 * RingView is updated and THEME_MANAGER_ACTIVE_THEME_CHANGED is posted.
	 */
	public static final synchronized void setActiveTheme(Theme theme)
	{
		if (theme == null)
			theme = getDefaultTheme();

		if(sActiveTheme == theme)
			return;
	
		sActiveTheme = theme;
		RingView.setThemeForAll(sActiveTheme);
	
		EventManager.processEvent(new Event(SystemEventIds.THEME_MANAGER_ACTIVE_THEME_CHANGED));
	}

	public static final synchronized Theme getActiveTheme()
	{
		if (sActiveTheme == null)
			sActiveTheme = getDefaultTheme();

		return(sActiveTheme);
	}

	/**
	 * Returns null when the description text cannot be read.
	 */
	private static final Theme loadThemeFromResources(ResourceDatabase db, String filename, String themeName)
	{
		String s = JavaResourceUtils.loadToString(db, filename);
		if (s == null)
		{
			return(null);
		}

		return(new ResourcesTheme(db, filename, s, themeName));
	}

	/**
	 * Searches resource themes first, then card themes, then installed ones, and returns the first
	 * exact, case-sensitive name match. Unnamed themes compare as "?".
	 */
	public static final synchronized Theme findThemeByName(String name)
	{
		if (name == null)
			return(null);

		int i;
		for (i = 0; i < getNumResourceThemes(); i ++)
		{
			Theme theme = getResourceTheme(i);
			String themeName = theme.getName();
			if (themeName == null)
				themeName = "?";
			if (themeName.equals(name))
				return(theme);
		}

		for (i = 0; i < getNumFileThemes(); i ++)
		{
			Theme theme = getFileTheme(i);
			String themeName = theme.getName();
			if (themeName == null)
				themeName = "?";
			if (themeName.equals(name))
				return(theme);
		}

		for (i = 0; i < getNumInstallableThemes(); i ++)
		{
			Theme theme = getInstallableTheme(i);
			String themeName = theme.getName();
			if (themeName == null)
				themeName = "?";
			if (themeName.equals(name))
				return(theme);
		}

		return(null);
	}

	private static final class ThemeScannerThread implements Runnable
	{
		/**
		 * Static, so it is shared by every scanner run: the last file list found, used to skip
		 * reloading when the card contents are unchanged.
		 */
		private static String[] sFileThemesFilenames = null;
		private String mFileThemesPath = null;

		public final void search()
		{
			(new Thread(this, "ThemeScannerThread")).start();
		}

		/**
		 * Always rebuilds the installed list first, then compares the card's theme files with the
		 * last scan and reloads every card theme if they differ. The change event is posted once
		 * if either part changed.
		 */
		public final void run()
		{
			boolean dirty = false; // changed?

			dirty = scanDataStoreThemes();

			// look for new file themes
			String[] themes = null;
			if (mFileThemesPath != null)
			{
				themes = findThemesInFileSystem(mFileThemesPath);
			}

			// E.g. previously ["a"] and now null because the card was removed: the lists differ,
			// so an empty list is installed.
			if (equals(themes, sFileThemesFilenames) == false)
			{
				Vector fileThemes = new Vector();

				if (themes != null)
				{
					for (int i = 0; i < themes.length; i ++)
					{
						String filename = themes[i];
						Theme theme = loadThemeFromFileSystem(filename);

						if (theme != null)
						{
							fileThemes.addElement(theme);
							dirty = true;
						}
						else
						{
							debug("ThemeManager: Failed to load sd card theme: " + filename);
						}
					}

					if (dirty)
					{
						Collections.sort(fileThemes, sThemeByNameComparator);
					}
				}

				synchronized(sThemeLock)
				{
					sFileThemesFilenames = themes;
					sFileThemesVector = fileThemes; // done last to try to prevent partially filled-in collection
					// Marked dirty even if the new list is empty, because the visible list
					// changed.
					dirty = true;
				}
			}

			if (dirty)
			{
				EventManager.processEvent(new Event(SystemEventIds.THEME_MANAGER_AVAILABLE_THEMES_CHANGED));
			}
		}

		private final String[] findThemesInFileSystem(String path)
		{
			Vector v = new Vector();

			try
			{
				File root = new File(path);

				String[] files = root.list();
				for (int i = 0; i < files.length; i ++)
				{
					if (StringUtils.startsWithIgnoreCase(files[i], "themes"))
					{
						File themesRoot = new File(FileUtils.makePath(path, files[i]));
						String[] themeDirs = themesRoot.list();
						if (themeDirs == null)
							continue;

						for (int j = 0; j < themeDirs.length; j ++)
						{
							File themeDir = new File(FileUtils.makePath(path, files[i], themeDirs[j]));
							String[] themeFiles = themeDir.list();
							if (themeFiles == null)
								continue;
							for (int k = 0; k < themeFiles.length; k ++)
							{
								if (StringUtils.startsWithIgnoreCase(themeFiles[k], THEME_DESCRIPTION_FILENAME))
								{
									debug("ThemeManager: Found theme: " + FileUtils.makePath(path, files[i], themeDirs[j], themeFiles[k]));

									v.addElement(FileUtils.makePath(path, files[i], themeDirs[j], themeFiles[k]));
								}
							}
						}
					}
				}
			}
			catch (Throwable ex)
			{
				debug("ThemeManager: Caught exception scanning for themes in: " + path);
				debug("ThemeManager: ex=" + ex + '\n');

				// ignore
			}

			String[] result = new String[v.size()];
			v.toArray(result);

			return(result);
		}

		private final Theme loadThemeFromFileSystem(String path)
		{
			String s = FileUtils.loadToString(path);
			if (s == null)
			{
				return(null);
			}

			return(new FileTheme(path, s));
		}

		/**
		 * Two nulls are equal and exactly one null is not; otherwise elements are compared in
		 * order, so the same files in a different order count as a change.
		 */
		private final boolean equals(String[] a, String[] b)
		{
			if (a == null && b == null)
				return(true);

			if (a == null || b == null)
				return(false);

			// compare the file name lists by content
			return(Arrays.equals(a, b));
		}

		ThemeScannerThread(String fileThemesPath)
		{
			mFileThemesPath = fileThemesPath;
		}
	};

	/**
	 * Null themes and themes without a name sort as "?".
	 */
	private static final class ThemeByNameComparator implements Comparator
	{
		public final int compare(Object oa, Object ob)
		{
			Theme a = (Theme)oa;
			Theme b = (Theme)ob;

			// e.g. "Lords of the Rings Return Of The King Special Edition"
			String themeNameA = (a != null) ? a.getName() : null;
			String themeNameB = (b != null) ? b.getName() : null;
			// If the theme description doesn't contain a NAME string.
			if (themeNameA == null)
				themeNameA = "?";
			if (themeNameB == null)
				themeNameB = "?";

			// case-insensitive natural-order sorting of theme names
			return(StringUtils.compareNaturalOrderIgnoreCase(themeNameA, themeNameB));
		}
	}

	/**
	 * Registers itself in the constructor to be told when the themes data store is restored, and
	 * answers with a full rescan.
	 */
	private final static class DataStoreListener extends Listener
	{
		public final boolean receiveEvent(Event event)
		{
			switch (event.type)
			{
				// Registered through setAutoSyncNotifyee in the constructor. Event type
				// EVENT_DATASTORE_RESTORED triggers a full rescan.
				case EventType.EVENT_DATASTORE_RESTORED:
				{
					onDataStoreRestored();
					return(true);
				}
			}

			return(super.receiveEvent(event));
		}

		private final void onDataStoreRestored()
		{
			debug("ThemeManager DataStoreListener::onDataStoreRestored - rescanning themes");
			rescanThemes();
		}

		DataStoreListener(DataStore db)
		{
			db.setAutoSyncNotifyee(this);
		}
	}

	/**
	 * Tracks only removable mounts. A mount records its path and rescans, and an unmount clears
	 * the path and rescans only when it matches the recorded path.
	 */
	private static final class StorageListener extends Listener
	{
		public final boolean receiveEvent(Event event)
		{
			switch (event.type)
			{
				case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:
				{
					onStorageDeviceStateChanged(event.what, (String) event.argument);
					return(true);
				}
			}

			return(super.receiveEvent(event));
		}

		private final void onStorageDeviceStateChanged(int what, String path)
		{
			MountPoint mount = StorageManager.findMountByPath(path);

			debug("ThemeManager.onStorageDeviceStateChanged(" + what + ", " + path);

			switch (what)
			{
				case EventType.WHAT_STORAGE_DEVICE_MOUNTED:
				{
					debug("ThemeManager: WHAT_STORAGE_DEVICE_MOUNTED");

					// Non-removable mounts are ignored, so the path keeps pointing at the last
					// removable card.
					if (mount != null && mount.isRemovable() == true)
					{
						sFileThemesMountPointPath = mount.getPath();
						rescanThemes();
					}
					break;
				}

				case EventType.WHAT_STORAGE_DEVICE_UNMOUNTED:
				{
					debug("ThemeManager: WHAT_STORAGE_DEVICE_UNMOUNTED: " + path);

					if (path != null && sFileThemesMountPointPath != null && path.equals(sFileThemesMountPointPath) == true)
					{
						// stop using file system theme things from the card

						sFileThemesMountPointPath = null;
						rescanThemes();
					}
					break;
				}
			}
		}

		StorageListener()
		{
			StorageManager.registerStorageDeviceListener(this);
		}
	}

	private static final String THEME_DESCRIPTION_FILENAME = "theme.txt";
	private static final String THEMES_DATA_STORE_NAME = "themeManager";

	private ThemeManager()
	{
		super();
	}
	
	/**
	 * Making this the dispatcher's default listener routes the private command events sent through
	 * sDispatcher to receiveEvent.
	 */
	private ThemeManager(Dispatcher dispatcher)
	{
		super(dispatcher);
		dispatcher.setDefaultListener(this);
	}
}
