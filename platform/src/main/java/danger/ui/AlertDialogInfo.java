package danger.ui;

import java.util.Hashtable;

/**
 * A description of an alert dialog currently
 * being posted as a system alert. Only
 * one per <code>AlertDialog</code> object.
 * Creating an <code>AlertDialogInfo</code>
 * is an "atomic" operation - either it
 * succeeds, or throws an exception rather
 * than return <code>null</code>.
 */
 
class AlertDialogInfo { 
	
	/**
	 * Maps each DialogWindow to its info. Every access locks the table, which keeps at most one
	 * info per dialog.
	 */
	private static final Hashtable sAlertsToInfos = new Hashtable();

	// Dialog that caused this AlertDialogInfo to be created
	DialogWindow mDialog;

	// If true, the alert is currently being posted by the notification manager
	boolean mShown;
	
	// Cached info from mDialog
	String mTitle;
	/**
	 * Copies taken by updateInfo and not refreshed otherwise.
	 */
	CharSequence mSleepMessage;
	Bitmap mBitmap;
	int mStyle;

	/**
	 * Return the <code>AlertDialogInfo</code> for a given
	 * <code>DialogWindow</code>.
	 */
	
	static AlertDialogInfo infoForAlert(DialogWindow inDialog) {
		synchronized(sAlertsToInfos) {
			return (AlertDialogInfo)sAlertsToInfos.get(inDialog);
		}
	}

	/**
	 * Update cached info (e.g. when underlying <code>AlertDialog</code>'s
	 * info has changed).
	 */
	
	void updateInfo(DialogWindow alert) {
		// Calls for any dialog other than the one this info was made for are ignored.
		if (mDialog == alert) {
			mTitle = mDialog.getTitle();
			mSleepMessage = mDialog.getSleepScreenMessageCharSequence();
			mBitmap = mDialog.getSleepScreenImage();
			mStyle = mDialog.getWindowStyle();
		}
	}
	
	/**
	 * Display the corresponding dialog in a system alert window.
	 */
	
	void showDialog() {
		synchronized(this) {
			if (!mShown) {
				// The dialog is asked to show only on the change from hidden, so repeated calls do
				// not repeat the request.
				mDialog.notificationManagerAsksShow();
			}
			mShown = true;
		}
		
	}
	
	/**
	 * Hide the corresponding dialog in the system alert window, if it is
	 * currently being shown by the notification manager.
	 */

	void hideDialog() {
		synchronized(this) {
			if (mShown) {
				// The dialog is asked to hide only if it is shown.
				mDialog.notificationManagerAsksHide();
			}
			mShown = false;
		}
	}
	
	/**
	 * Discard this info by removing it from the table of posted alerts.
	 */
	
	void discardInfo() {
		synchronized (sAlertsToInfos) {
			sAlertsToInfos.remove(mDialog);
		}
	}
	
	/*
	 * Constructor.
	 */
	
	AlertDialogInfo(DialogWindow inDialog) {
		if (inDialog.getSleepScreenMessageCharSequence() == null) {
		}

		// Cache the dialog's info, then register this info for the dialog.
		
		mDialog = inDialog;
		// Fields are filled before registering, so an info found in the table is already complete.
		updateInfo(mDialog);
		synchronized (sAlertsToInfos) {
			// The check and the put share one lock, so a second info for the same dialog throws
			// instead of replacing the first.
			if (infoForAlert(inDialog) != null) {
				throw new UIException("Dialog already posted as system alert");
			}
			sAlertsToInfos.put(inDialog, this);
		}
	}
}
