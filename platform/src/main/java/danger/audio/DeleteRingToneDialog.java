/*
 * Asks the user which custom ringtone to give up, with a popup listing every tone from each custom
 * gallery group, then a divider and an item naming the incoming tone. onDecoded fills the popup
 * while the resource is decoded, and init then uses mMenu, so init only works after decoding. A
 * chosen tone goes to the target as an event of type mCallbackResult carrying its MenuItem;
 * picking the last item or cancelling sends the same type with a null argument.
 */
package danger.audio;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.format.StringFormat;

import java.util.Vector;

class DeleteRingToneDialog extends DialogWindow
{
	/**
	 * The dialog comes from system resource ID_DELETE_RING_TONE_DIALOG; the nested factory makes
	 * the decoded view an instance of this class so the cast holds.
	 */
	static DeleteRingToneDialog createAndShow(String replaceTone,
											  Listener target,
											  int result,
											  Event successCallback,
											  Event failureCallback) {
		DeleteRingToneDialog self = (DeleteRingToneDialog)
			ResourceDatabase.getSystemResources().getDialog(
				ResourceIDs.ID_DELETE_RING_TONE_DIALOG, null, new DeleteRingToneDialogFactory());
		self.init(replaceTone, target, result, successCallback, failureCallback);
		self.show();
		return self;
	}
	
	public void onDecoded() {
		mMenu = (PopupMenu)getDescendantWithID(ResourceIDs.ID_REPLACE_POPUP);
		
		Vector groupVector = ToneGallery.getGroupNames(ToneClass.CUSTOM,0);
		int sz = groupVector.size();
		for (int i = 0; i < sz; i++) {
			String groupName = (String)groupVector.elementAt(i);
			
			Vector fileVector = ToneGallery.getNamesFromGroup(groupName, ToneClass.CUSTOM, 0);
			int sz2 = fileVector.size();
			for (int j = 0; j < sz2; j++) {
				MenuItem item = new MenuItem((String)fileVector.elementAt(j));
				// The group name rides along as user data so the receiver can locate the tone by
				// both group and name.
				item.setUserData(groupName);
				mMenu.addItem(item);
			}
		}
	}

	void init(String replaceTone,
			  Listener target,
			  int result,
			  Event successCallback,
			  Event failureCallback) {
		StaticTextBox text = (StaticTextBox)getDescendantWithID(ResourceIDs.ID_REPLACE_STATIC_TEXT);
		// A null or empty name falls back to a system string; otherwise the name is quoted, so
		// Ring becomes "Ring" before it fills the text box's format pattern.
		String replaceText = ((replaceTone == null) || (replaceTone.length() == 0))
			? ResourceDatabase.getSysString(ResourceIDs.ID_YOUR_NEW_RINGTONE_STRING)
			: '"' + replaceTone + '"';
		String newText = StringFormat.withFormat(text.getText(), replaceText);
		text.setText(newText);
		setSleepScreenMessage(newText);
		mTarget = target;
		mCallbackResult = result;
		m_successCallback = successCallback;
		m_failureCallback = failureCallback;
		mMenu.addDivider();
		// the last menu item keeps the current tone and cancels the dialog
		if (replaceTone == null || 0 == replaceTone.length())
		{
			// The fallback here is a different system string from the one shown in the text box.
			replaceTone = ResourceDatabase.getSysString(ResourceIDs.ID_NEW_RINGTONE_STRING);
		}
		mCancelItem = new MenuItem(replaceTone);
		mMenu.addItem(mCancelItem);
	}
	
	public boolean receiveEvent(Event e) {
		switch(e.type) {
			case ResourceEvents.EVENT_CANCEL_REPLACE_RING_TONE:
				cancel();
				return true;
			case ResourceEvents.EVENT_REPLACE_RING_TONE:
				{
					int index = mMenu.getValue();
					MenuItem item = mMenu.getItem(index);
					if(item == mCancelItem)
					{
						cancel();
						return true;
					}
					// If no item sits at the selected index, the target hears nothing, yet the
					// success callback still fires with OK.
					if(item != null)
					{
						mTarget.sendEvent(new Event(mCallbackResult, 0, 0, item));
					}
					if(m_successCallback != null)
					{
						ToneGallery.pSendEventWithError(m_successCallback, ToneGallery.Errors.OK);
					}
				}
				return true;
		}
		return super.receiveEvent(e);
	}
	
	private final void cancel()
	{
		// Cancel always notifies the target and, if there is one, fires the failure callback with
		// error DELETE_CANCELED; success uses OK.
		mTarget.sendEvent(new Event(mCallbackResult, 0, 0, null));
		if(m_failureCallback != null)
		{
			ToneGallery.pSendEventWithError(m_failureCallback, ToneGallery.Errors.DELETE_CANCELED);
		}
	}

	private static class DeleteRingToneDialogFactory extends Factory
	{
		public View createView(String className) {
			// Matching on the name suffix lets any class name ending this way decode as this
			// dialog.
			if (className.endsWith("DeleteRingToneDialog"))
				return new DeleteRingToneDialog();
			return super.createView(className);
		}

		public DeleteRingToneDialogFactory() {}
	}

	private Listener mTarget;
	/**
	 * This is the event type of every notification sent to mTarget, on both selection and cancel.
	 */
	private int mCallbackResult;
	private PopupMenu mMenu;
	private MenuItem mCancelItem;
	private Event m_successCallback;
	private Event m_failureCallback;
}
