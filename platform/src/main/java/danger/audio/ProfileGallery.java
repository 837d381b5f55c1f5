/*
 * Keeps a static in-memory list of audio profiles, saves it as one byte blob in Preferences, and
 * tracks which profile is current. initialize builds the default profiles from string-array
 * resources and then calls load, which rebuilds the pool from the saved blob and reselects the
 * saved current profile. When loading fails, or on the first run, resetDefaults and save rebuild
 * the pool from the defaults instead. setCurrent pushes a profile's volumes to VolumeManager,
 * records its name, sends a profile-changed event and refreshes the title-bar icons. Preference
 * keys carry a speaker-type suffix, so each speaker type keeps its own saved profiles.
 */
package danger.audio;

import danger.SystemStrings;
import danger.app.ResourceDatabase;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.EventManager;
import danger.ui.NotificationManager;
import danger.ui.TitleBar;
import danger.util.VectorUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.Vector;

public class ProfileGallery
{
  public static void initializeFromSysApp() { }

  /**
   * Must run before the other methods rely on the defaults, because it sets DEFAULT_PROFILE_INDEX,
   * sDefaultProfiles and MAX_PROFILES. For example, with 4 default profiles MAX_PROFILES becomes 4
   * + 2 = 6.
   */
  public static void initialize() {
    String[] defaults;
    String[] names;
    defaults = Strings.getArray(-103);
    names = Strings.getArray(-102);
    boolean must_add_defaults=false;
    // The two arrays are paired by index (a name and its default spec), so a missing array or a
    // length mismatch is treated as fatal.
    if ( (defaults == null) || (names==null) || (defaults.length != names.length)) {
      throw new RuntimeException("AUDIO/pg: profile defaults resource problem");
    }
    DEFAULT_PROFILE_INDEX = ResourceDatabase.getSysInt(-104);
    sDefaultProfiles = new Profile[defaults.length];
    MAX_PROFILES = sDefaultProfiles.length+MAX_BLANK_PROFILES;
    System.out.println("AUDIO/pg: "+sDefaultProfiles.length+" defaults, DEFAULT_PROFILE_INDEX = "+DEFAULT_PROFILE_INDEX);
    for (int ii=0; ii<sDefaultProfiles.length; ii++) {
      String sspec = names[ii]+","+defaults[ii];
      Profile dp = new Profile(sspec);
      sDefaultProfiles[ii] = dp;
    }
    int err = load();
    if( err != Errors.OK ) {
      System.out.println("AUDIO/pg: No profiles. Adding defaults...");
      must_add_defaults=true;
    }

    // The setting reads as true until it is first written, so the first run clears it and forces
    // defaults. This replaces any pool that load just filled.
    boolean virginM2 = Settings.getBooleanValue(NEW_M2_SIGNATURE,true);
    if (virginM2) {
      Settings.setBooleanValue(NEW_M2_SIGNATURE,false);
      must_add_defaults=true;
    }
    if (must_add_defaults) {
      resetDefaults();
      save();
    } else {
      // rename stored default profiles whose localized default name has changed
      boolean changed = false;
      // Stored profiles that still carry a default name are matched back to sDefaultProfiles by
      // locale index minus DEFAULT_PROFILE_INDEX. For example, with an index base of 10, locale
      // index 12 maps to sDefaultProfiles[2]. A stored name that differs from the current resource
      // name is replaced.
      if(sProfilePool!=null) {
        synchronized(sProfilePool) {
          // The three scheduled-switch profiles are looked up by their saved names before any
          // renaming, so the preferences can be rewritten with the new names afterwards.
          Profile to = get(Preferences.getStringValue(getSwitchToProfileName()));
          Profile week = get(Preferences.getStringValue(getSwitchWeekProfileName()));
          Profile back = get(Preferences.getStringValue(getSwitchBackProfileName()));
          int sz = getSize();
          for (int ii=0; ii<sz; ii++) {
            Profile p = get(ii);
            if (p.isNameDefault()) {
              String pName = p.getName();  
              int id = p.getLocaleIndex();
              if (id >= DEFAULT_PROFILE_INDEX) {
                id -= DEFAULT_PROFILE_INDEX;
                if ((id >= 0) && (id < sDefaultProfiles.length)) {
                  Profile sp = sDefaultProfiles[id];            
                  String sName = sp.getName();
                  Tools.debugPrint(0, "AUDIO/pg"+": Profile " + pName + " is " + sName);
                  if (pName.compareTo(sName) != 0) {
                    Tools.debugPrint(0, "AUDIO/pg"+": Profile " + pName + " has changed to " + sName);
                    p.setName(sName);
                    p.setNameDefault(true);
                    p.setDefault(true);
                    p.setLocaleIndex(DEFAULT_PROFILE_INDEX+id);
                    changed = true;
                  }
                }
              }
            }
          }
          if (changed) {
            if (to!=null) Preferences.setStringValue(getSwitchToProfileName(),to.getName());
            if (week != null) Preferences.setStringValue(getSwitchWeekProfileName(),week.getName());
            if (back != null) Preferences.setStringValue(getSwitchBackProfileName(),back.getName());
            // The selected-profile key stores a name too, so it must follow the rename or load
            // would no longer find the current profile.
            Preferences.setStringValue(pGetProfileSelectedKeyName(), getCurrent().getName());
            save();
          }
        }
      }
    }
    return;
  }

  /**
   * Each default is tagged with locale index ii + DEFAULT_PROFILE_INDEX, which initialize later
   * uses to map a stored profile back to its default. add stores its own copy, and all defaults
   * fit because MAX_PROFILES is the default count plus two.
   */
  private static final void addDefaults() {
    int sz = sDefaultProfiles.length;
    for (int ii=0; ii<sz; ++ii) {
      Profile p = new Profile(sDefaultProfiles[ii]);
      p.setLocaleIndex(ii+DEFAULT_PROFILE_INDEX);
      add(p);
    }
    return;
  }

  /** (re)set the list of system defaults. */

  public static void resetDefaults() {
    Tools.debugPrint(0, "AUDIO/pg: Resetting Defaults");
    sProfilePool = new Vector();
    addDefaults();

    Preferences.remove("audio_profile_speaker");

    // Set up default audio profile.
    Preferences.remove("MUT");
    setCurrent(Default.PROFILE);

    Preferences.remove("SWITCHTOENABLED");
    Preferences.remove("SWITCHTOTIME");
    Preferences.remove("SWITCHBACKENABLED");
    Preferences.remove("SWITCHBACKTIME");
    Preferences.remove("WEEKSCHEDENABLED");
    Preferences.remove("WEEKSCHEDVALUE");
    
    // Default User Pref keys.
    Preferences.setStringValue(getSwitchToProfileName(), PROFILE_MUTE);
    Preferences.setStringValue(getSwitchBackProfileName(), PROFILE_NORMAL);
    Preferences.setStringValue(getSwitchWeekProfileName(), PROFILE_MUTE);
    // end Default User Pref keys.
  }

  /**
   * On a "hiptop" speaker the key is used as is; any other type is appended, so "audio_profile" on
   * type "x" becomes "audio_profile_x".
   */
  private final static String pGetProfileKeyName(String key) {
    String currentSpeakerType = HardwareCapabilities.getSpeakerType();
    if (!currentSpeakerType.equals("hiptop")) key += '_' + currentSpeakerType;
    return key;
  }
  public static String getSwitchToProfileName() {
    return pGetProfileKeyName("SWITCHTOPROFILE");
  }
  public static String getSwitchBackProfileName() {
    return pGetProfileKeyName("SWITCHBACKPROFILE");
  }
  public static String getSwitchWeekProfileName() {
    return pGetProfileKeyName("WEEKSCHEDPROFILE");
  }
  private final static String pGetProfileDataKeyName () {
    return pGetProfileKeyName("audio_profile_data");
  }
  private final static String pGetProfileSelectedKeyName() {
    return pGetProfileKeyName("audio_profile");
  }


  /**
   * The legacy "VOL" preference holds the foreground volume times ten, e.g. volume 7 is stored as
   * 70. It is written only when the value actually changes.
   */
  private final static void pSetAudioParameters(Profile pf) {

    // now set our volume levels
    VolumeManager.setVolumes(pf);

    // set legacy volume level
    int newValue = pf.getForegroundVolume() * 10;
    int oldValue = Preferences.getIntValue("VOL", -1);
    if( oldValue != newValue ) Preferences.setIntValue("VOL", newValue);
  }

  /**
   * Get the profile which matches the name.
   */
  public static Profile get(String name) {
    // The match is exact and case-sensitive, and the first match in pool order wins. A missing
    // pool or a null name yields null.
    if (sProfilePool==null) return null;
    if (name==null) return null;
    synchronized(sProfilePool) {
      int sz = getSize();
      for (int ii=0; ii<sz; ii++) {
        Profile p = get(ii);
        String rp = p.getName();
        if (rp.compareTo(name) == 0) { return p; }
      }
    }
    return null;
  }

  public static Profile get(int index) {
    // A negative index is not checked here, and Vector.elementAt throws for it.
    if (sProfilePool==null) return null;
    synchronized(sProfilePool) {
      if (index>=getSize()) return null;
      return (Profile)sProfilePool.elementAt(index);
    }
  }

  /**
   * Adds a copy of the given profile to the gallery.
   **/
  public static int add(Profile prof) {
    // The copy is made before the checks. A full gallery returns NOT_SETUP, the same code as a
    // missing pool, so callers cannot tell the two apart.
    Profile p = new Profile(prof);

    if( getSize() >= MAX_PROFILES ) {
      // Profile Gallery is full.
      return Errors.NOT_SETUP;
    }

    if (sProfilePool!=null) {
      synchronized(sProfilePool) {
        // Runtime IDs count down: the first profile added gets -1, the next -2, and so on.
        p.setRuntimeID(--sRuntimeIDLast);
        sProfilePool.addElement(p);
      }
      return Errors.OK;
    }
    return Errors.NOT_SETUP;
  }

  /**
   * Both indexes must be below getSize(). Otherwise get returns null and setElementAt throws for
   * the out-of-range slot.
   */
  public static void swap(int id1, int id2) {
    Profile p1 = get(id1);
    Profile p2 = get(id2);
    synchronized(sProfilePool) {
      sProfilePool.setElementAt(p2,id1);
      sProfilePool.setElementAt(p1,id2);
    }
  }

  /**
   *  Using the profile name as ID, drop the old one and create the new one.
   **/

  public static int replace(Profile oldp, Profile newp) {
    // Whether oldp is current must be captured before remove runs, because remove moves current to
    // the first profile when it deletes the current one.
    boolean wasCurrent = (sCurrentProfile != null) && (sCurrentProfile == get(oldp.getName()));
    remove(oldp);
    int err = add(newp);
    if (wasCurrent && err == Errors.OK) setCurrent(newp.getName());
    return err;
  }

  /** Removes the profile with the same name.
      If it's the current one, switch to the first remaining profile. */
  public static int remove(Profile profile) {
    // Profiles are matched by name, not identity, and a name that is not in the pool counts as
    // success. If the pool ends up empty, sCurrentProfile keeps pointing at the removed profile.
    if (sProfilePool==null) return Errors.NOT_SETUP;
    synchronized(sProfilePool){
      Profile toDel = get(profile.getName());
      if(toDel== null) return Errors.OK;
      VectorUtils.eqRemoveElement(sProfilePool, toDel);
      if( sCurrentProfile == toDel && sProfilePool.size() > 0 ) {
        setCurrent(get(0).getName());   // Set current to first profile in the pool.
      }
    }
    return Errors.OK;
  }

  static void update(Profile profile) {
    Tools.debugPrint(3, "AUDIO/pg"+": profile update " + profile + " " + sCurrentProfile);

    // Only the identical current object triggers a volume and icon refresh; edits to other
    // profiles just stay in the pool.
    if( sCurrentProfile == profile ) {
      pSetAudioParameters(profile);

      // Update title bars with whatever is necessary
      updateTitleBarIcons();
    }
  }

  /**
   * Matching is case-sensitive and runs without locking the pool. When no name matches, the
   * current profile stays as it was and NOT_FOUND is returned.
   */
  public static int setCurrent(String profileToUse) {
    // Search through to find profileName in the pool.
    String name = null;
    int sz = getSize();
    for (int ii=0; ii<sz; ii++) {
      Profile p = get(ii);
      name = p.getName();
      if (profileToUse.equals(name)) {
        sCurrentProfile = p;
        Tools.debugPrint(3, "AUDIO/pg"+": Use profile " + name);
        pSetAudioParameters(p);

        String savedName = Preferences.getStringValue(pGetProfileSelectedKeyName());
        // The preference is rewritten only when the stored name differs, so reselecting the same
        // profile does not write storage.
        if (savedName == null || !savedName.equals(profileToUse)) {
          Preferences.setStringValue(pGetProfileSelectedKeyName(),profileToUse);
        }
        EventManager.sendProfileChangedEvent();
        updateTitleBarIcons();
        return Errors.OK;
      }
    }
    Tools.debugPrint(0,"AUDIO/pg: profile " + profileToUse + " not found.");
    return Errors.NOT_FOUND;
  }

  public static Profile getCurrent() {
    return sCurrentProfile;
  }

  /**
   * Returns the first position for which Profile.compareTo(current) is true, or -1 when there is
   * no pool or no match.
   */
  public static int getCurrentIndex() {
    if (sProfilePool==null) return -1;
    synchronized(sProfilePool) {
      int sz = sProfilePool.size();
      for (int ii = 0; ii<sz; ii++) {
        Profile profile = (Profile)sProfilePool.elementAt(ii);
        if (profile.compareTo(sCurrentProfile)) return ii;
      }
    }
    return -1;
  }

  public static int getMaxSize() { return MAX_PROFILES; }

  public static int getSize() {
    if (sProfilePool!=null) synchronized(sProfilePool) { return sProfilePool.size(); }
    return 0;
  }


  public static Vector getNames() {
    return getNames(Class.ALL);
  }

  /**
   * klass is a bit mask: a profile is listed when its class shares any bit with it, so Class.ALL
   * lists every class with a nonzero value and Class.NONE lists nothing. Names are inserted
   * through insertUniqueSorted with the case-insensitive comparator.
   */
  public static Vector getNames(int klass) {
    Vector v = new Vector();
    if (v != null ) {
      int sz = getSize();
      for (int ii=0; ii<sz; ii++) {
        Profile p = get(ii);
        if (p != null) {
          String name = p.getName();
          if ((p.getProfileClass() & klass) != 0) VectorUtils.insertUniqueSorted(v, name, sComparator);
        }
      } 
    }
    return v;
  }  

  /**
   * We are saving out the ProfileData as a byte stream with a version byte and a size byte
   * followed by <size * <SizeByte and ProfileData> >.
   */
  public static void save() {
    Tools.debugPrint(0, "AUDIO/pg" + ": " + "ProfileGallery.save()");
    ByteArrayOutputStream profileStream = new ByteArrayOutputStream();
    if( getSize() > 0 ) {
      profileStream.write(PROFILE_VERSION);
      int sz = getSize();
      profileStream.write(sz);
      for (int ii=0; ii<sz; ii++) {
        Profile p = get(ii);
        byte bytes[] = p.toByteArray();
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so each profile's
        // serialized length, and the count, must stay at most 255 to read back.
        profileStream.write(bytes.length);
        profileStream.write(bytes, 0, bytes.length);
      }      
      try {
        profileStream.close();
      } catch(Exception e) { }
      byte [] data = profileStream.toByteArray();
      Preferences.setByteValue(pGetProfileDataKeyName(),data);
    }
  }

  public static int load() {
    int err = Errors.OK;
    Tools.debugPrint(0, "AUDIO/pg" + ": load()");
    // The pool is replaced before reading. If reading fails partway, the profiles decoded so far
    // stay in it, and initialize then replaces them through resetDefaults.
    sProfilePool = new Vector();
    byte [] data = Preferences.getByteValue(pGetProfileDataKeyName());
    if( data != null ) {
      Tools.debugPrint(0, "AUDIO/pg"+": found pref data of len " + data.length);
      try {
        ByteArrayInputStream profileStream =new ByteArrayInputStream(data);
        int check = profileStream.read();
        if( check == PROFILE_VERSION ) {
          int max = profileStream.read();
          for (int ii=0; ii<max; ii++) {
            // At end of data read() returns -1, and new byte[-1] throws; the catch below turns
            // that into NOT_SETUP.
            int size = profileStream.read();
            byte[] profileBytes = new byte[size];
            profileStream.read(profileBytes,0,size);
            Profile p = new Profile(profileBytes);
            Tools.debugPrint(0, "AUDIO/pg"+": found profile " + p.getName() +
                                " default? " + p.isDefault() + " name default? " + p.isNameDefault() );

            // add caps the pool at MAX_PROFILES, so extra stored profiles are skipped without an
            // error.
            add(p);
          }
        } else {
          Tools.debugPrint(0, "AUDIO/pg" + ": " + "ProfileGallery.Load, wrong version");
          err = Errors.NOT_SETUP;
        }
        profileStream.close();
      } catch (Exception e) {
        Tools.debugPrint(0, "AUDIO/pg" + ": " + "ProfileGallery.Load() Caught exception = "+e.toString());
        err = Errors.NOT_SETUP;
      }
    } else {
      err = Errors.NOT_FOUND;
    }

    if( err != Errors.OK ) {
      Tools.debugPrint(0,"AUDIO/pg: load leaving early");
      return err;
    }

    // The current profile falls back in order: the saved name, Default.PROFILE, then the first
    // profile. OK is returned even when none of them could be set.
    boolean goodProfile = false;
    String profileName = Preferences.getStringValue(pGetProfileSelectedKeyName());
    Tools.debugPrint(0, "AUDIO/pg"+": found saved profile " + profileName);
    if (profileName != null) {
      if (setCurrent(profileName) == ProfileGallery.Errors.OK){
        Tools.debugPrint(0, "AUDIO/pg"+": Successfully set saved current profile.");
        goodProfile = true;
      } else
        System.out.println("AUDIO/pg: Did not successfully set saved current profile.");
    }
    if (!goodProfile) {
      System.out.println("AUDIO/pg"+": No valid current profile saved in flash -- trying to set default profile of " + Default.PROFILE);
      if (setCurrent(Default.PROFILE) == ProfileGallery.Errors.OK) {
        goodProfile = true;
      } else {
        System.out.println("AUDIO/pg"+": Can't set default profile -- trying to set first profile.");
        Profile first = get(0);
        if( first != null ) {
          if( setCurrent(first.getName()) == ProfileGallery.Errors.OK ) {
            System.out.println("AUDIO/pg"+": Sucessfully set first profile");
          } else {
            System.out.println("AUDIO/pg"+": Didn't set any profile");          
          }
        }
      }
    }
    return Errors.OK;
  }

  /**
   * The three icons are registered once, under sIconLock, on the first call. An icon is shown only
   * when the foreground volume is zero: with neither flash nor buzz it is mute, with flash only it
   * is flash, and with buzz it is buzz whether or not flash is allowed. A nonzero volume or no
   * current profile hides all three.
   */
  private static final void updateTitleBarIcons() {
    if (sIconLock == null) return;
    synchronized(sIconLock) {
      // Register for the icons if necessary
      if( ! sRegisteredIcons ) {
        sRegisteredIcons = true;
        NotificationManager.registerPendingIcon(
              NotificationManager.TITLE_BAR_ICON_STATE,
              "sound-profile-flash",
                Bitmaps.get(-1133),
                Bitmaps.get(-1169));

        NotificationManager.registerPendingIcon(
              NotificationManager.TITLE_BAR_ICON_STATE,
              "sound-profile-mute",
                Bitmaps.get(-1180),
                Bitmaps.get(-1181));

        NotificationManager.registerPendingIcon(
              NotificationManager.TITLE_BAR_ICON_STATE,
              "sound-profile-buzz",
                Bitmaps.get(-1182),
                Bitmaps.get(-1183));
      }
    }
    // Choose which icon (or none) to display, based on the current profile.
    boolean allowFlash = false ;
    boolean allowBuzz = false;
    boolean muted = false;
    boolean buzz = false;
    boolean flash = false;
    Profile profile = getCurrent();
    if(profile != null ) {
      allowFlash = profile.allowFlash();
      allowBuzz = profile.allowBuzz();
      if (profile.getForegroundVolume() == 0) {
        if(!allowFlash && !allowBuzz) {
          muted = true;
          buzz = false;
          flash = false;
        } else if (allowFlash  && !allowBuzz) {
          muted = false;
          buzz = false;
          flash = true;
        } else if (allowBuzz) {
          muted = false;
          buzz = true;
          flash = false;
        }
      }
    }
    NotificationManager.setPendingIconVisible(
          NotificationManager.TITLE_BAR_ICON_STATE,
          "sound-profile-mute", muted, false);
    NotificationManager.setPendingIconVisible(
          NotificationManager.TITLE_BAR_ICON_STATE,
          "sound-profile-flash", flash, false);
    NotificationManager.setPendingIconVisible(
          NotificationManager.TITLE_BAR_ICON_STATE,
          "sound-profile-buzz", buzz, false);
    TitleBar tb = TitleBar.getInstance();
    if (tb!=null)
      tb.invalidate();
  }



  // ------------------------------------------------------------------
  // Public Interfaces
  // ------------------------------------------------------------------
  public interface Class {
    public static final int NONE = 0x00;
    public static final int ALL = 0xFFFFFFFF;
  }

  /**
   * The profile selected after a reset or when no saved profile can be set: Normal.
   */
  public interface Default {
    public static final String PROFILE = PROFILE_NORMAL;
  }

  /**
   * Return codes shared by the gallery methods. NOT_SETUP covers a missing pool, a full gallery
   * and unreadable saved data alike.
   */
  public interface Errors {
    public static final int OK = 0;
    public static final int NOT_FOUND = -1;
    public static final int NOT_SETUP = -2;
  }

  /**
   * Localized names resolved when the class is initialized; profiles are matched against these
   * exact strings.
   */
  public static final String PROFILE_LOUD = Strings.get(SystemStrings.ID_PROFILE_LOUD);
  public static final String PROFILE_NORMAL = Strings.get(SystemStrings.ID_PROFILE_NORMAL);
  public static final String PROFILE_SOFT = Strings.get(SystemStrings.ID_PROFILE_SOFT);
  public static final String PROFILE_MUTE = Strings.get(SystemStrings.ID_PROFILE_MUTE);

  // ------------------------------------------------------------------
  // Package (and Private) members
  // ------------------------------------------------------------------
  final static int PROFILE_VERSION = 2;
  /**
   * Holds only until initialize recomputes it from the default count.
   */
  public static int MAX_PROFILES = 5;
  private static final int MAX_BLANK_PROFILES = 2;
  /**
   * Offset added to a default's position to form its locale index; it is read from a system
   * resource in initialize.
   */
  private static int DEFAULT_PROFILE_INDEX;
  static Profile [] sDefaultProfiles = null;
  private static Profile sCurrentProfile;
  private static Vector  sProfilePool = null;
  private static boolean sRegisteredIcons;
  /**
   * Created with the class, so the icon registration inside updateTitleBarIcons always has a lock.
   */
  private static Object  sIconLock = new Object();
  /**
   * Pre-decremented in add, so the first ID handed out is -1.
   */
  private static int     sRuntimeIDLast = 0;
  private static Comparator  sComparator = String.CASE_INSENSITIVE_ORDER;
  /**
   * Settings key whose default of true marks a first run; initialize clears it once it has seen
   * it.
   */
  private static final String NEW_M2_SIGNATURE = "VIRGINM2";

}
