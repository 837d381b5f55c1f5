/*
 * Provides the settings screens that other bundles open through two registered services: one edits
 * a MIDlet's security permissions and the other its preferences. A launch message names a bundle,
 * and that bundle's manifest supplies the vendor, name, version and protection domain used to
 * fetch the PreferenceInfo and SecurityInfo objects the screens edit. Each resume() checkpoints
 * both objects and shows the chosen screen. Cancel reverts to those checkpoints, while Done stores
 * the open screen's radio choice, checks for risky combinations of blanket grants, and saves both
 * before bringing the caller back to the front. Subscreen and popup events first store the choice
 * on the screen being left, then load the screen for the newly selected permission.
 */
package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

public final class MIDletServiceUI extends Application implements MIDPResources
{
	/**
	 * Control IDs looked up inside the loaded screens and dialogs, where the same ID names
	 * different controls on different screens. For example, CNTRL_ID_2 is the popup on screens
	 * that have a popup and a radio list, but the radio group itself on the phone-call and
	 * starting-applications screens.
	 */
	public static final int	CNTRL_ID_1 = 70;
	public static final int	CNTRL_ID_2 = 71;
	public static final int	CNTRL_ID_3 = 72;
	public static final int	CNTRL_ID_4 = 73;
	public static final int	CNTRL_ID_5 = 74;
	public static final int	CNTRL_ID_6 = 75;
	
	/**
	 * Request codes passed to registerProvider; incoming service messages carry them back in
	 * Event.what, and they decide which screen resume() shows.
	 */
	private static final int kWhat_MIDletSecurityService = 1;
	private static final int kWhat_MIDletPreferencesService = 2;
	
	private final ResourceDatabase mResources;

	private final ScreenWindow	mOverview;
	private final ScreenWindow	mPhoneCalls;
	private final ScreenWindow	mNetworkAccess;
	private final ScreenWindow	mLocalConnectivity;
	private final ScreenWindow	mStartingOtherApplications;
	private final ScreenWindow	mMessaging;
	private final ScreenWindow	mMultimediaCapture;
	private final ScreenWindow	mReadingPrivateData;
	private final ScreenWindow	mModifyingPrivateData;
	private final ScreenWindow	mLocation;
	private final ScreenWindow	mPreferences;
	
	private final DialogWindow	mSecurityConflict;
	private final DialogWindow	mLimitedSecurity;
	
	/**
	 * Stays null until a launch message arrives, so resume() does nothing before then.
	 */
	private ScreenWindow	mOnResume;			// which should we show when our resume() method is called?
	private PreferenceInfo	mPreferenceInfo;	// from the PreferenceInfo metadata manager
	private SecurityInfo	mSecurityInfo;		// from the SecurityInfo metadata manager
	private Bundle			mReturnTo;			// the bundle brought back to the front when we are done
	private int				mLastUIPerm;		// the last permission that was selected (for commit())
	/**
	 * Snapshots taken on each resume(); CMD_CANCEL hands them back to revert() to discard edits
	 * made since.
	 */
	private Object			mPreferenceCheckpoint;
	private Object			mSecurityCheckpoint;
	
	/**
	 * Taking the checkpoints just before showing the screen means Cancel rolls back only to the
	 * state at this resume.
	 */
	public final void resume()
	{
		if (mOnResume != null) {
			mPreferenceCheckpoint = mPreferenceInfo.checkpoint();
			mSecurityCheckpoint = mSecurityInfo.checkpoint();
			mOnResume.show();
		}
	}
	
	/**
	 * Handles the commands posted by the screens and dialogs, plus service messages. A message
	 * with an unknown what, another action or a bad bundle ID breaks out of the switch and goes to
	 * the superclass, as does every unlisted event type.
	 */
	public final boolean receiveEvent(Event e)
	{
		switch (e.type) {
		case MIDPEvents.CMD_LIMITED_SECURITY_OK:
			done();
			return true;
		// The conflict dialog demotes one of the two blanket grants and then the checks run again,
		// so the limited-security warning can still follow.
		case MIDPEvents.CMD_CONFLICT_RESOLVED:
			conflictResolved();
			findConflicts();
			return true;
		// Restores defaults only for the side being edited (security when the overview was
		// requested, otherwise preferences), yet saves both and returns to the caller without
		// running the conflict checks.
		case MIDPEvents.CMD_RESTORE_DEFAULTS:
			if (mOnResume == mOverview)
				mSecurityInfo.restoreDefaults();
			else
				mPreferenceInfo.restoreDefaults();
			mSecurityInfo.save();
			mPreferenceInfo.save();
			Registrar.bringToForeground(mReturnTo);
			return true;
		// The twelve-pad flag follows the checkbox, where value 1 means checked.
		case MIDPEvents.CMD_OVERLAY_TOGGLE: {
				CheckBox cb = (CheckBox) mPreferences.getDescendantWithID(CNTRL_ID_6);
				mPreferenceInfo.setTwelvePad(cb.getValue() == 1);
				return true;
			}
		// The menu item's title becomes the stored device name and the event's data word is stored
		// as the packed dimensions; the popup title is then refreshed to show the new name.
		case MIDPEvents.CMD_DEVICE_SELECT: {
			String name = ((MenuItem) e.argument).getTitle();
			mPreferenceInfo.setDeviceName(name);
			mPreferenceInfo.setPackedDimensions(e.data);
			setDevicePopup(name);
			return true;
		}
		case MIDPEvents.CMD_SUBSCREEN:
		case MIDPEvents.CMD_POPUP_SELECT:
			// commit() must run before the switch, because it stores the radio choice against
			// mLastUIPerm and load() then overwrites that field.
			commit();
			// Maps the selected permission or group ID to its category screen. The third argument
			// is true when the selection is the group itself, which load() uses to disable the
			// button with ID 254. The phone-call and starting-applications screens have no popup
			// and keep their radio group at CNTRL_ID_2. IDs not listed here load no screen.
			switch (e.data) {
				case MIDletSecurityManager.PERM_HTTPS:
				case MIDletSecurityManager.PERM_SOCKET:
				case MIDletSecurityManager.PERM_SSL:
				case MIDletSecurityManager.GROUP_NET_ACCESS:
				case MIDletSecurityManager.PERM_BLUE_OBEX_CLIENT_TCP:
				case MIDletSecurityManager.PERM_BLUE_OBEX_SERVER_TCP:
				case 255:
					load(mNetworkAccess, e.data, e.data == MIDletSecurityManager.GROUP_NET_ACCESS, CNTRL_ID_2, CNTRL_ID_3);
					break;
				case MIDletSecurityManager.GROUP_PHONE_CALL:
					load(mPhoneCalls, e.data, true, 0, CNTRL_ID_2);
					break;
				case MIDletSecurityManager.PERM_COMM:
				case MIDletSecurityManager.GROUP_LOCAL_CONNECTIVITY:
				case MIDletSecurityManager.PERM_BLUE_CLIENT:
				case MIDletSecurityManager.PERM_BLUE_OBEX_CLIENT:
				case MIDletSecurityManager.PERM_BLUE_SERVER:
				case MIDletSecurityManager.PERM_BLUE_OBEX_SERVER:
					load(mLocalConnectivity, e.data, e.data == MIDletSecurityManager.GROUP_LOCAL_CONNECTIVITY, CNTRL_ID_2, CNTRL_ID_3);
					break;
				case MIDletSecurityManager.PERM_SMS:
				case MIDletSecurityManager.PERM_MMS:
				case MIDletSecurityManager.GROUP_MESSAGING:
				case MIDletSecurityManager.PERM_IM:
					load(mMessaging, e.data, e.data == MIDletSecurityManager.GROUP_MESSAGING, CNTRL_ID_2, CNTRL_ID_3);
					break;
				case MIDletSecurityManager.PERM_RECORD:
				case MIDletSecurityManager.PERM_VIDEO_SNAP:
				case MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING:
					load(mMultimediaCapture, e.data, e.data == MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING, CNTRL_ID_2, CNTRL_ID_3);
					break;
				case MIDletSecurityManager.PERM_CONTACT_READ:
				case MIDletSecurityManager.PERM_EVENT_READ:
				case MIDletSecurityManager.PERM_TODO_READ:
				case MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS:
				case MIDletSecurityManager.PERM_LOC_LANDSTORE_READ:
					load(mReadingPrivateData, e.data, e.data == MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS, CNTRL_ID_2, CNTRL_ID_3);
					break;
				case MIDletSecurityManager.PERM_CONTACT_WRITE:
				case MIDletSecurityManager.PERM_EVENT_WRITE:
				case MIDletSecurityManager.PERM_TODO_WRITE:
				case MIDletSecurityManager.GROUP_WRITE_USER_DATA_ACCESS:
				case MIDletSecurityManager.PERM_LOC_LANDSTORE_WRITE:
				case MIDletSecurityManager.PERM_LOC_LANDSTORE_CATEGORY:
				case MIDletSecurityManager.PERM_LOC_LANDSTORE_MANAGEMENT:
					load(mModifyingPrivateData, e.data, e.data == MIDletSecurityManager.GROUP_WRITE_USER_DATA_ACCESS, CNTRL_ID_2, CNTRL_ID_3);
					break;
				case MIDletSecurityManager.GROUP_APPLICATION_AUTO_INVOCATION:
					load(mStartingOtherApplications, e.data, true, 0, CNTRL_ID_2);
					break;
				case MIDletSecurityManager.PERM_LOC_LOCATION:
				case MIDletSecurityManager.PERM_LOC_PROXIMITY_LISTENER:
				case MIDletSecurityManager.GROUP_LOCATION:
					load(mLocation, e.data, e.data == MIDletSecurityManager.GROUP_LOCATION, CNTRL_ID_2, CNTRL_ID_3);
					break;
			}
			return true;
		// Discards every edit since the last resume() and returns to the caller without saving.
		case MIDPEvents.CMD_CANCEL:
			mPreferenceInfo.revert(mPreferenceCheckpoint);
			mSecurityInfo.revert(mSecurityCheckpoint);
			Registrar.bringToForeground(mReturnTo);
			return true;
		case MIDPEvents.CMD_DONE:
			// Stores the open screen's choice; findConflicts() then either shows a dialog or saves
			// and returns through done().
			commit();
			findConflicts();
			return true;
		case EventType.EVENT_MESSAGE: {
			int what = e.what;
			// Only messages for the two registered services are handled here.
			if (what != kWhat_MIDletSecurityService && what != kWhat_MIDletPreferencesService) break;
			
			IPCIncoming msg = (IPCIncoming) e.argument;
			IPCMessage data = msg.getMessage();
			// Only the "launch" action is handled, and bundle_id must be positive and resolve to
			// an existing bundle.
			if ("launch".equals(data.findString("action")) == false)
				break;
			int num = data.findInt("bundle_id");
			if (num <= 0)
				break;
			Bundle bundle = Bundle.findByID(num);
			if (bundle == null)
				break;

			// now we have the bundle--get out all the info we need and pass
			// it on to our context setting helper method
			Manifest manifest = Manifest.getManifest(bundle, false);
			// The manifest is fetched with init false, so only its parsed attributes are read and
			// no MIDlet classes or icons are loaded.
			String vendor = manifest.getStringAttribute(Manifest.VENDOR);
			String name = manifest.getStringAttribute(Manifest.NAME);
			String version = manifest.getStringAttribute(Manifest.VERSION);
			String domain = manifest.getStringAttribute(Manifest.PROTECTION_DOMAIN);
			setMIDlet(bundle, vendor, name, version, domain);
			// The requesting service decides which screen resume() will show. The sender is kept
			// so that done(), Cancel and Restore Defaults can bring it back.
			mOnResume = (what == kWhat_MIDletSecurityService) ? mOverview : mPreferences;
			mReturnTo = msg.getSender();
			this.bringToForeground();
			return true;
		}
		}
		return super.receiveEvent(e);
	}
	
	/**
	 * Binds the metadata objects for this MIDlet, then fills the name label on the overview and
	 * preferences screens. The version is appended only when both name and version are non-empty,
	 * so "Game" and "1.0" give "Game 1.0". The device popup and the twelve-pad checkbox are then
	 * set from the stored preferences.
	 */
	private final void setMIDlet(Bundle bundle, String vendor, String name, String version, String domain)
	{
		mPreferenceInfo = PreferenceInfo.getPreferenceInfo(bundle, vendor, name);
		mSecurityInfo = SecurityInfo.getSecurityInfo(vendor, name, domain);
		
		if (name.length() > 0 && version.length() > 0)
			name = new StringBuffer().append(name).append(' ').append(version).toString();	
		StaticText s = (StaticText) mOverview.getDescendantWithID(CNTRL_ID_1);
		StaticText s2 = (StaticText) mPreferences.getDescendantWithID(CNTRL_ID_1);
		if (s != null) s.setText(name);
		if (s2 != null) s2.setText(name);
		setDevicePopup(mPreferenceInfo.getDeviceName());
		CheckBox cb = (CheckBox) mPreferences.getDescendantWithID(CNTRL_ID_6);
		cb.setValue(mPreferenceInfo.getTwelvePad() ? 1 : 0);
	}
	
	/**
	 * If popupControlID refers to nothing within toBeLoaded, no popup will be shown; if radioGroupID doesn't
	 * match anything, then no list of permissions will be shown.
	 */
	private final void load(ScreenWindow toBeLoaded,
							int uiPerm,
							boolean permIsGroup,
							int popupControlID,
							int radioGroupControlID)
	{
		// A control ID of 0 skips the lookup; the two single-list screens pass 0 because they have
		// no popup.
		PopupMenu popup = popupControlID > 0 ? (PopupMenu) toBeLoaded.getDescendantWithID(popupControlID) : null;
		RadioGroup radios = radioGroupControlID > 0 ? (RadioGroup) toBeLoaded.getDescendantWithID(radioGroupControlID) : null;

		// Kept so that the next commit() knows which permission the radio choice belongs to.
		mLastUIPerm = uiPerm;
		
		if (popup != null) popup.setValueWithItemID(uiPerm);
		if (radios != null) {
			// The choices come from the settings allowed for the permission's group, so every
			// permission in a group offers the same list.
			int perm = MIDletSecurityManager.uiToStandard(uiPerm);
			int permGroup = MIDletSecurityManager.getPermissionGroup(perm);
			int allowed = mSecurityInfo.getAllowedSettings(permGroup);
			
			// A first pass counts the entries to size the arrays: one per allowed setting bit,
			// plus one inherit entry on the seven screens that have a popup. For example, blanket
			// and no allowed on mMessaging gives a mask of 3: blanket, no, inherit.
			int mask = 0;
			if ((allowed & MIDletSecurityManager.SETTING_BLANKET) != 0)		mask += 1;
			if ((allowed & MIDletSecurityManager.SETTING_SESSION) != 0)			mask += 1;
			if ((allowed & MIDletSecurityManager.SETTING_ONESHOT) != 0)			mask += 1;
			if ((allowed & MIDletSecurityManager.SETTING_NO) != 0)			mask += 1;
			if (toBeLoaded == mNetworkAccess ||
				toBeLoaded == mLocalConnectivity ||
				toBeLoaded == mMessaging ||
				toBeLoaded == mMultimediaCapture ||
				toBeLoaded == mReadingPrivateData ||
				toBeLoaded == mModifyingPrivateData ||
				toBeLoaded == mLocation)
				mask += 1;
			if (mask > 0) {
				String[] s = new String[mask];
				int[] i = new int[mask];
				int	cur = 0;
				
				// A second pass fills labels and IDs in the same fixed order the count used, so
				// every array slot is filled.
				if ((allowed & MIDletSecurityManager.SETTING_BLANKET) != 0) {
					s[cur] = mResources.getString(ID_SETTING_BLANKET);
					i[cur] = MIDletSecurityManager.SETTING_BLANKET;
					cur += 1;
				}
				if ((allowed & MIDletSecurityManager.SETTING_SESSION) != 0) {
					s[cur] = mResources.getString(ID_SETTING_SESSION);
					i[cur] = MIDletSecurityManager.SETTING_SESSION;
					cur += 1;
				}
				if ((allowed & MIDletSecurityManager.SETTING_ONESHOT) != 0) {
					s[cur] = mResources.getString(ID_SETTING_ONESHOT);
					i[cur] = MIDletSecurityManager.SETTING_ONESHOT;
					cur += 1;
				}
				if ((allowed & MIDletSecurityManager.SETTING_NO) != 0) {
					s[cur] = mResources.getString(ID_SETTING_NO);
					i[cur] = MIDletSecurityManager.SETTING_NO;
					cur += 1;
				}
				if (toBeLoaded == mNetworkAccess ||
					toBeLoaded == mLocalConnectivity ||
					toBeLoaded == mMessaging ||
					toBeLoaded == mMultimediaCapture ||
					toBeLoaded == mReadingPrivateData ||
					toBeLoaded == mModifyingPrivateData ||
					toBeLoaded == mLocation) {
					s[cur] = mResources.getString(ID_SETTING_INHERIT);
					// ID 254 marks the inherit entry; it is looked up again below to enable or
					// disable it.
					i[cur] = 254;
				}
				// The old buttons are removed and the width reset before the new labels are set,
				// so the group is rebuilt on every load.
				radios.removeAllChildren();
				radios.setWidth(0);
				radios.setLabels(null, s, i, 0, 0, false);
				// The stored setting is converted to UI IDs so that it matches the IDs given to
				// the buttons.
				int matchID = MIDletSecurityManager.standardToUI(mSecurityInfo.getSetting(perm));
				// focus moves into the radio group only when there is no popup above it
				if (popup == null)
					radios.setFocusedChild(radios.getFirstChild());
				radios.selectItemWithID(matchID);
			}
		}
		// Selecting the group itself disables the inherit button. On screens without an inherit
		// entry the lookup finds nothing and this step is skipped.
		RadioButton rb = radios == null ? null : (RadioButton) radios.getDescendantWithID(254);
		if (rb != null)
			rb.setEnabled(!permIsGroup);

		toBeLoaded.show();
	}
	
	private final void setDevicePopup(String name)
	{
		PopupMenu pm = (PopupMenu) mPreferences.getDescendantWithID(CNTRL_ID_5);
		if (pm != null) {
			// The popup shows the stored name as its title rather than a selected item; with no
			// device chosen, the default device's name.
			pm.setValue(-1);
			// Setting the value to -1 clears any selected item, so that only the title shows the
			// name.
			pm.setTitle(name.length() > 0 ? name : mResources.getString(MIDPResources.ID_DEVICE_NAME_DEF));
		}
	}
	
	private final void commit()
	{
		// Finds the radio group on the front screen using the same layout rule as load(), then
		// stores its selection against mLastUIPerm, converting both IDs with uiToStandard. When
		// the overview, the preferences screen or any other window is in front, nothing is stored.
		ScreenWindow current = getFrontScreenWindow();
		int radioGroupID;

		if (current == mPhoneCalls || current == mStartingOtherApplications)
			radioGroupID = CNTRL_ID_2;
		else
			if (current == mNetworkAccess ||
				current == mLocalConnectivity ||
				current == mMessaging ||
				current == mMultimediaCapture ||
				current == mReadingPrivateData ||
				current == mModifyingPrivateData ||
				current == mLocation)
				radioGroupID = CNTRL_ID_3;
			else radioGroupID = 0;
		
		RadioGroup radios = radioGroupID > 0 ? (RadioGroup) current.getDescendantWithID(radioGroupID) : null;
		
		if (radios != null) {
			int perm = MIDletSecurityManager.uiToStandard(mLastUIPerm);
			int setting = MIDletSecurityManager.uiToStandard(radios.getIDOfSelectedItem());
			mSecurityInfo.setSetting(perm, setting);
		}
	}

	/*
	 * Shows the conflict dialog when permissions 28 and 26 are both always allowed,
	 * or the limited-security warning when a connection permission and a capture
	 * or location permission are both always allowed.
	 */
	private final void findConflicts()
	{
		// No checks run while the preferences screen is in front. Both dialogs return without
		// saving; their OK events lead back here or to done(), so saving happens only when no rule
		// matches.
		if (getFrontScreenWindow() != mPreferences) {
			if (mSecurityInfo.getSetting(MIDletSecurityManager.GROUP_APPLICATION_AUTO_INVOCATION) == MIDletSecurityManager.SETTING_BLANKET &&
				mSecurityInfo.getSetting(MIDletSecurityManager.GROUP_NET_ACCESS) == MIDletSecurityManager.SETTING_BLANKET) {
				mSecurityConflict.show();
				return;
			}
			if ((mSecurityInfo.getSetting(MIDletSecurityManager.GROUP_NET_ACCESS) == MIDletSecurityManager.SETTING_BLANKET ||
				 mSecurityInfo.getSetting(MIDletSecurityManager.GROUP_MESSAGING) == MIDletSecurityManager.SETTING_BLANKET ||
				 mSecurityInfo.getSetting(MIDletSecurityManager.GROUP_LOCAL_CONNECTIVITY) == MIDletSecurityManager.SETTING_BLANKET)
			&& (mSecurityInfo.getSetting(MIDletSecurityManager.GROUP_MULTIMEDIA_RECORDING) == MIDletSecurityManager.SETTING_BLANKET ||
				mSecurityInfo.getSetting(MIDletSecurityManager.GROUP_READ_USER_DATA_ACCESS) == MIDletSecurityManager.SETTING_BLANKET ||
				mSecurityInfo.getSetting(MIDletSecurityManager.GROUP_LOCATION) == MIDletSecurityManager.SETTING_BLANKET)) {
				mLimitedSecurity.show();
				return;
			}
		}
		done();
	}

	private final void conflictResolved()
	{
		// The selected button names the grant to keep and the other one of the pair drops to
		// session. For example, choosing network access sets auto-invocation to session, so the
		// next findConflicts() pass no longer matches the first rule.
		RadioGroup rg = (RadioGroup) mSecurityConflict.getDescendantWithID(CNTRL_ID_2);
		int perm = MIDletSecurityManager.uiToStandard(rg.getIDOfSelectedItem());
		perm = perm == MIDletSecurityManager.GROUP_NET_ACCESS ? MIDletSecurityManager.GROUP_APPLICATION_AUTO_INVOCATION : MIDletSecurityManager.GROUP_NET_ACCESS;
		mSecurityInfo.setSetting(perm, MIDletSecurityManager.SETTING_SESSION);
	}

	private final void done()
	{
		// This is the shared end of the Done, warning-OK and no-conflict paths: both objects are
		// saved before the caller is brought back.
		mPreferenceInfo.save();
		mSecurityInfo.save();
		Registrar.bringToForeground(mReturnTo);
	}
	
	public MIDletServiceUI()
	{
		// The what codes registered here come back on the incoming messages that receiveEvent()
		// inspects.
		Registrar.registerProvider("midlet_security", this, kWhat_MIDletSecurityService);
		Registrar.registerProvider("midlet_preferences", this, kWhat_MIDletPreferencesService);
		
		// force static initialization of PushRegistry
		try {
			// Loading the class by name runs its static initializer; if the class cannot be found,
			// the error is only printed and construction continues.
			Class.forName("javax.microedition.io.PushRegistry");
		} catch (ClassNotFoundException huh) {
			huh.printStackTrace();
		}


		mResources = getBundle().getResources();
		mOverview = mResources.getScreen(kOverview, this);
		mPhoneCalls = mResources.getScreen(kPhoneCalls, this);
		mNetworkAccess = mResources.getScreen(kNetworkAccess, this);
		mLocalConnectivity = mResources.getScreen(kLocalConnectivity, this);
		mStartingOtherApplications = mResources.getScreen(kStartingOtherApplications, this);
		mMessaging = mResources.getScreen(kMessaging, this);
		mMultimediaCapture = mResources.getScreen(kMultimediaCapture, this);
		mReadingPrivateData = mResources.getScreen(kReadingPrivateData, this);
		mModifyingPrivateData = mResources.getScreen(kModifyingPrivateData, this);
		mLocation = mResources.getScreen(kLocation, this);
		mPreferences = mResources.getScreen(kPreferences, this);
		
		mSecurityConflict = mResources.getDialog(kSecurityConflict, this);
		mLimitedSecurity = mResources.getDialog(kLimitedSecurity, this);

		mPhoneCalls.setMaxChildID(255);
		mNetworkAccess.setMaxChildID(255);
		mLocalConnectivity.setMaxChildID(255);
		mStartingOtherApplications.setMaxChildID(255);
		mMessaging.setMaxChildID(255);
		mMultimediaCapture.setMaxChildID(255);
		mReadingPrivateData.setMaxChildID(255);
		mModifyingPrivateData.setMaxChildID(255);
		mLocation.setMaxChildID(255);
	}
}
