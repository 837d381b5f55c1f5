package danger.audio;

import danger.app.Event;

/**
 * A ring tone waiting in ToneGallery's queue to be added. Type, resource ID and name may be filled
 * in while it is added.
 */
class ToneToAdd {
	int mToneType;
	final byte[] mAudioData;
	final String mProductID;
	int mResourceID;
	String mName;
	final Event mSuccessCallback;
	final Event mFailureCallback;
	final int mOrigin;
	final int mRights;
	final boolean mShowNotification;

	ToneToAdd(int toneType, byte[] audioData, String productID, int resourceID, String name,
			Event successCallback, Event failureCallback, int origin, int rights, boolean showNotification) {
		mToneType = toneType;
		mAudioData = audioData;
		mProductID = productID;
		mResourceID = resourceID;
		mName = name;
		mSuccessCallback = successCallback;
		mFailureCallback = failureCallback;
		mOrigin = origin;
		mRights = rights;
		mShowNotification = showNotification;
	}
}
