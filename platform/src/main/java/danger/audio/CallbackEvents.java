package danger.audio;

import danger.app.Event;

/**
 * What the delete-ringtone dialog needs: the name of the tone waiting to be added and the events
 * to send when room is made or not.
 */
class CallbackEvents {
	final String mReplaceTone;
	final Event mSuccessCallback;
	final Event mFailureCallback;

	CallbackEvents(String replaceTone, Event successCallback, Event failureCallback) {
		mReplaceTone = replaceTone;
		mSuccessCallback = successCallback;
		mFailureCallback = failureCallback;
	}
}
