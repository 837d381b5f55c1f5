/*
 * Keeps editor settings in the per-user java.util.prefs node for this package: window positions,
 * launch and close behavior, edit mode, display toggles, and two fixed-size ring lists of recent
 * and favorite files. Init must run first; getString, getInt, setString and setInt return the
 * default or do nothing while s_prefs is null, but the boolean and comments-mode accessors call
 * s_prefs directly. Launch and close choices are int constants stored as strings and mapped back.
 * Recent and favorite entries are keyed by a prefix plus a slot index, with a stored next-slot
 * counter that wraps.
 */
package tools.dre;

import java.awt.Point;
import java.util.prefs.Preferences;

// Handles preferences such as remembering where windows were last
// and what files were opened. Currently uses the java.util.prefs
// class.
public class Prefs {

    /**
     * Null until Init assigns it; the helper getters and setters check for that.
     */
    private static Preferences s_prefs;

    /**
     * Cached from the stored string once, in Init.
     */
    private static int s_launchPref;

    public static final String kDefaultFilePath = "DefaultFilePath";
    public static final String kKey_LastFile = "LastFile";

    // Launch Preferences.
    public static final int kLaunchPref_OpenNew = 0;	// Create a new blank document.
    public static final int kLaunchPref_OpenLast = 1;	// Reopen the last open document.
    public static final int kLaunchPref_OpenFileDialog = 2;	// Open the open file dialog.

    // Close Preferences.
    public static final int kClosePref_Quit = 0;	// Quit when final window is closed.
    public static final int kClosePref_Open = 1;
    public static final int kClosePref_Prompt = 2;	// Prompt the user.

    // Editor Mode.
    public static final int kMode_Engineer = 0;
    public static final int kMode_Designer = 1;
    public static final int kMode_Localizer = 2;

    public static final int kCommentsPref_ShowEdit = 0;  // Show edit comments.
    public static final int kCommentsPref_ShowLocked = 1;  // Show locked comments.
    public static final int kCommentsPref_ShowNone = 2;   // Don't Show any comments.

    // keys for preference java.util.prefs
    private static final String kKey_ShowOnLaunch = "ShowOnLaunch";

    private static final String kValue_OpenNew = "OpenNew";
    private static final String kValue_OpenLast = "OpenLast";
    private static final String kValue_OpenFileDialog = "OpenFileDialog";

    private static final String kKey_ClosePref = "ClosePref";
    private static final String kValue_Quit = "Quit";
    private static final String kValue_Open = "Open";
    private static final String kValue_Prompt = "Prompt";

    /**
     * Prefixes, not whole keys: the slot index is appended, so slot 3 of the recent list is stored
     * under "RecentFile3" and "RecentName3".
     */
    private static final String kRecentFile = "RecentFile";
    private static final String kRecentName = "RecentName";
    private static final String kNextRecent = "NextRecent";
    private static final String kFavoritesFile = "FavoritesFile";
    private static final String kFavoritesName = "FavoritesName";
    private static final String kNextFavorites = "NextFavorites";

    private static final String kPreviewLeft = "PreviewLeft";
    private static final String kPreviewTop = "PreviewTop";
    private static final String kLayoutFrameLeft = "LayoutFrameLeft";
    private static final String kLayoutFrameTop = "LayoutFrameTop";
    private static final String kRsrcLeft = "RsrcLeft";
    private static final String kRsrcTop = "RsrcTop";
    private static final String kShowCommentsMode = "ShowCommentsMode";
    private static final String kShowPath = "ShowPath";
    private static final String kGlossaryDir = "GlossaryDir";

    private static final String kEditMode = "EditMode";
    private static final String kAllowMultipleFiles = "AllowMultipleFiles";
    private static final String kShowActualScreen = "ShowActualScreen";
    private static final String kShowLayoutGuides = "ShowLayoutGuides";
    private static final String kPreviewEditing = "PreviewEditing";
    private static final String kDefaultControlID = "DefaultControlID";
    private static final String kUseJavaLook = "UseJavaLook";

    /**
     * Sizes the arrays returned by the name getters and is the modulus that wraps the next-slot
     * counters.
     */
    static final int NUM_RECENT = 15;
    static final int NUM_FAVORITES = 15;

    // Initialize the preferences based on saved values
    // or defaults.
    public static void Init()
    {
        // The Prefs instance only provides a Class to pass into
        // userNodeForPackage.
        Prefs prefs = new Prefs();
        // Every class in this package that asks for its package node shares this one node, so key
        // names must not collide.
        Preferences root = Preferences.userNodeForPackage(prefs.getClass());
        s_prefs = root;

        final String showOnLaunchStr = getString(kKey_ShowOnLaunch, Prefs.kValue_OpenNew);
        // Any stored string other than the two recognized values, including the absent-key
        // default, maps to OpenNew.
        if (showOnLaunchStr.equals(kValue_OpenLast))
            s_launchPref = kLaunchPref_OpenLast;
        else if (showOnLaunchStr.equals(kValue_OpenFileDialog))
            s_launchPref = kLaunchPref_OpenFileDialog;
        else
            s_launchPref = kLaunchPref_OpenNew;    // Default case.
    }


    public static Point getPreviewLocation()
    {
        // Each coordinate falls back to its default on its own, so a stored left with no stored
        // top gives the stored x and y 20.
        int x = getInt(kPreviewLeft, 0);
        int y = getInt(kPreviewTop, 20);
        return new Point(x, y);
    }

    public static void setPreviewLocation(Point p)
    {
        setInt(kPreviewLeft, p.x);
        setInt(kPreviewTop, p.y);
    }

    public static Point getLayoutFrameLocation()
    {
        int x = getInt(kLayoutFrameLeft, 100);
        int y = getInt(kLayoutFrameTop, 120);
        return new Point(x, y);
    }

    public static void setLayoutFrameLocation(Point p)
    {
        setInt(kLayoutFrameLeft, p.x);
        setInt(kLayoutFrameTop, p.y);
    }

    public static Point getRsrcFrameLocation()
    {
        int x = getInt(kRsrcLeft, 480);
        int y = getInt(kRsrcTop, 20);
        return new Point(x, y);
    }

    public static void setRsrcFrameLocation(Point p)
    {
        setInt(kRsrcLeft, p.x);
        setInt(kRsrcTop, p.y);
    }

    /**
     * Returns the value cached by Init; setLaunchPref only writes the stored string, so this
     * reflects a change only after Init runs again.
     */
    public static int getLaunchPref()
    {
        return s_launchPref;
    }

    public static void setLaunchPref(int pref)
    {
        // Unknown ints are stored as OpenNew, matching how Init reads unknown strings.
        switch(pref)
        {
        case kLaunchPref_OpenLast:
            setString(kKey_ShowOnLaunch, kValue_OpenLast);
            break;
        case kLaunchPref_OpenFileDialog:
            setString(kKey_ShowOnLaunch, kValue_OpenFileDialog);
            break;
        default:
            setString(kKey_ShowOnLaunch, kValue_OpenNew);
            break;
        }
    }

    public static int getClosePref()
    {
        // Absent key means Quit, while any unrecognized stored string means Prompt.
        final String closePrefStr = getString(kKey_ClosePref, kValue_Quit);
        if (closePrefStr.equals(kValue_Quit))
            return kClosePref_Quit;
        else if (closePrefStr.equals(kValue_Open))
            return kClosePref_Open;
        else
            return kClosePref_Prompt;
    }

    public static void setClosePref(int pref)
    {
        // Unknown ints are written as Prompt, which getClosePref maps back to kClosePref_Prompt.
        switch(pref)
        {
        case kClosePref_Quit:
            setString(kKey_ClosePref, kValue_Quit);
            break;
        case kClosePref_Open:
            setString(kKey_ClosePref, kValue_Open);
            break;
        default:
            setString(kKey_ClosePref, kValue_Prompt);
            break;
        }
    }

    public static String getString(String key, String defaultValue)
    {
        // The s_prefs might not be inited yet.
        if(s_prefs == null)
            return defaultValue;

        return s_prefs.get(key, defaultValue);
    }

    public static void setString(String key, String val)
    {
        if(s_prefs != null)
            s_prefs.put(key, val);
    }

    public static int getInt(String key, int defaultValue)
    {
        // The s_prefs might not be inited yet.
        if(s_prefs == null)
            return defaultValue;

        // Preferences.getInt also returns the default when the stored text cannot be read as an
        // int.
        return s_prefs.getInt(key, defaultValue);
    }

    public static void setInt(String key, int val)
    {
        if(s_prefs != null)
            s_prefs.putInt(key, val);
    }

    public static String[] getRecentNames()
    {
        // Always NUM_RECENT entries, with an empty string for each slot never written.
        String[] returnStuff = new String[NUM_RECENT];
        for(int i=0; i < NUM_RECENT; i++)
            returnStuff[i] = getRecentName(i);
        return returnStuff;
    }

    public static String getRecentName(int index)
    {
        return getString(kRecentName + index, "");
    }

    public static String getRecentFile(int index)
    {
        return getString(kRecentFile + index, "");
    }

    public static String[] getFavoritesNames()
    {
        String[] returnStuff = new String[NUM_FAVORITES];
        for(int i=0; i < NUM_FAVORITES; i++)
            returnStuff[i] = getFavoritesName(i);
        return returnStuff;
    }

    public static String getFavoritesName(int index)
    {
        return getString(kFavoritesName + index, "");
    }

    public static String getFavoritesFile(int index)
    {
        return getString(kFavoritesFile + index, "");
    }


    // Returns the glossary directory last used by the user, or an empty
    // string if the key has never been set.
    public static String getGlossaryDir() {
        return getString(kGlossaryDir, "");
    }

    public static int getEditMode() {
        // The edit mode should be default to Engineer mode if the settings file
        // is found and the localizer mode if it's not.
        int defaultIndex;
        // Looks for a resource named "/dre-settings" on the classpath through the editor's class,
        // so ResourceEditor.s_editor must already be set.
        final java.net.URL settingsUrl = ResourceEditor.s_editor.getClass().getResource("/dre-settings");
        if(settingsUrl != null)
            defaultIndex = kMode_Engineer;
        else
            defaultIndex = kMode_Localizer;

        // A stored edit mode always wins; the settings-file check only picks the default when none
        // is stored.
        return getInt(kEditMode, defaultIndex);
    }

    public static void setShowCommentsMode(int csmId)
    {
        // These keys are the k-constants the getters read as well. Changing one leaves values
        // stored under the old string unread.
        s_prefs.putInt(kShowCommentsMode, csmId);
    }

    /**
     * Like the other boolean setters and setShowCommentsMode, this calls s_prefs directly instead
     * of going through setString or setInt, so Init must already have run.
     */
    public static void setShowPath(boolean val)
    {
        s_prefs.putBoolean(kShowPath, val);
    }

    public static void setUseJavaLook(boolean val)
    {
        s_prefs.putBoolean(kUseJavaLook, val);
    }

    public static void setPreviewEditing(boolean val)
    {
        s_prefs.putBoolean(kPreviewEditing, val);
    }

    public static void setAllowMultipleFiles(boolean val)
    {
        s_prefs.putBoolean(kAllowMultipleFiles, val);
    }

    public static void setShowActualScreen(boolean val)
    {
        s_prefs.putBoolean(kShowActualScreen, val);
    }

    public static void setShowLayoutGuides(boolean val)
    {
        s_prefs.putBoolean(kShowLayoutGuides, val);
    }

    public static void setDefaultControlID(String controlID)
    {
        setString(kDefaultControlID, controlID);
    }

    public static String getDefaultControlID()
    {
        // The default prefix applies whenever no value has been stored.
        return getString(kDefaultControlID, "CNTRL_ID_");
    }
    
    // Default: show locked comments rather than editable ones.
    public static int getShowCommentsMode()
    {
        return s_prefs.getInt(kShowCommentsMode, kCommentsPref_ShowLocked);
    }

    public static boolean getShowPath()
    {
        return s_prefs.getBoolean(kShowPath, false);
    }

    public static boolean getUseJavaLook()
    {
        return s_prefs.getBoolean(kUseJavaLook, false);
    }

    public static boolean getPreviewEditing()
    {
        return s_prefs.getBoolean(kPreviewEditing, false);
    }

    /**
     * Defaults differ: multiple files, actual screen and layout guides default to true, while
     * path, Java look and preview editing default to false.
     */
    public static boolean getAllowMultipleFiles()
    {
        return s_prefs.getBoolean(kAllowMultipleFiles, true);
    }

    public static boolean getShowActualScreen()
    {
        return s_prefs.getBoolean(kShowActualScreen, true);
    }

    public static boolean getShowLayoutGuides()
    {
        return s_prefs.getBoolean(kShowLayoutGuides, true);
    }

    public static void setRecentName(int index, String name)
    {
        setString(kRecentName + index, name);
    }

    public static void setRecentFile(int index, String path)
    {
        setString(kRecentFile + index, path);
    }

    public static void setFavoritesName(int index, String name)
    {
        setString(kFavoritesName + index, name);
    }

    public static void setFavoritesFile(int index, String path)
    {
        setString(kFavoritesFile + index, path);
    }

    public static void setGlossaryDir(String path)
    {
        setString(kGlossaryDir, path);
    }

    public static void setEditMode(int editMode)
    {
        // Stores the mode and also pushes it to ResourceEditor, so the running session switches
        // without a restart.
        setInt(kEditMode, editMode);
        ResourceEditor.setEditMode(editMode);
    }

    /**
     * Returns false and writes nothing if the path is already in any slot. Otherwise, a slot
     * already holding the same display name is reused in place and the counter is left alone.
     * Failing both, the entry goes into the slot at the next-slot counter, replacing whatever was
     * there.
     */
    public static boolean addRecentFile(String path, String name)
    {
        boolean overwrite = false;
        // The ring position for a new entry; a name match in the loop replaces it.
        int index = Prefs.getInt(kNextRecent, 0);

        for(int i=0; i < NUM_RECENT; i++)
        {
            // Checked before the name test in each slot, and a path match in a later slot still
            // returns false after an earlier slot matched the name.
            if(path.equals(getRecentFile(i)))
                return false;

            if(name.equals(getRecentName(i)))
            {
                overwrite = true;
                // With several slots holding the same name, the last one found wins.
                index = i;
            }
        }

        Prefs.setRecentFile(index, path);
        Prefs.setRecentName(index, name);
        // Only a new slot advances the ring; for example, a counter of 14 writes slot 14 and wraps
        // to 0, so the next addition replaces slot 0.
        if(!overwrite)
            Prefs.setInt(kNextRecent, (index + 1) % Prefs.NUM_RECENT);
        return true;
    }

    /**
     * Unlike addRecentFile, there is no name matching: duplicates are found by path only, and each
     * new entry takes the next ring slot.
     */
    public static boolean addFavoritesFile(String path, String name)
    {
        for(int i = 0; i < NUM_FAVORITES; i++)
        {
            if(path.equals(getFavoritesFile(i)))
                return false;
        }
        int index = Prefs.getInt(kNextFavorites, 0);
        Prefs.setFavoritesFile(index, path);
        Prefs.setFavoritesName(index, name);
        // Wraps with NUM_FAVORITES, so once all 15 slots are used, the oldest slot is replaced
        // first.
        Prefs.setInt(kNextFavorites, (index + 1) % Prefs.NUM_FAVORITES);
        return true;
    }

}
