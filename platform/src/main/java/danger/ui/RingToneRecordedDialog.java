/*
 * Asks the user to name a new recording and reports the outcome to a listener. createAndShow loads
 * the dialog from system resources through a factory that builds this class, stores the listener
 * and the two event types, and shows the dialog. onDecoded looks up the widgets, and receiveEvent
 * turns the resource's done and cancel events into the stored event types sent to the listener.
 */
package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;

class RingToneRecordedDialog extends DialogWindow
{
	public static RingToneRecordedDialog createAndShow( danger.app.Listener listener,
														int doneEventType,
														int cancelEventType )
	{
		RingToneRecordedDialog dialog;
		// The factory makes the resource loader build this subclass, which is what makes the cast
		// hold.
		dialog = (RingToneRecordedDialog) ResourceDatabase.getSystemResources().getDialog(ResourceIDs.ID_RINGTONE_RECORDED_DIALOG,
																						  null,
																						  new RingToneRecordedDialogFactory());
		dialog.setEvents( listener, doneEventType, cancelEventType );
		dialog.show();
		return dialog;
	}

	private final void setEvents( danger.app.Listener listener,
								  int doneEventType,
								  int cancelEventType )
	{
		mDoneListener = listener;
		mDoneEventType = doneEventType;
		mCancelEventType = cancelEventType;
	}

	private static class RingToneRecordedDialogFactory extends Factory
	{
		public View createView(String className)
		{
			if (className.endsWith("RingToneRecordedDialog"))
			{
				return new RingToneRecordedDialog();
			}
			return super.createView(className);
		}

		public RingToneRecordedDialogFactory()
		{
		}
	}
	
    public void onDecoded()
    {
        mDoneButton = (Button)getDescendantWithID(ResourceIDs.ID_RECORDED_DONE_BUTTON);
        mNameField = (TextField)getDescendantWithID(ResourceIDs.ID_RINGTONE_NAME_FIELD);
        // Ties the bottom right button's enabled state to whether the name field is empty.
        disableBottomRightButtonOnEmptyField(mNameField);
    }
    
    
    public boolean receiveEvent(Event e)
    {
		switch (e.type)
		{
			case ResourceEvents.EVENT_RINGTONE_RECORDED_CANCEL:
			{
				Event cancelEvent = new Event( mDoneListener, mCancelEventType, 0, 0, null );
				sendEventToWindow( cancelEvent );
				return true;
			}
			case ResourceEvents.EVENT_RINGTONE_RECORDED_DONE:
			{
                // The done event carries the typed name as its argument; the cancel event carries
                // none.
                Event event = new Event( mDoneListener,  mDoneEventType, 0, 0, mNameField.getText() );
				sendEventToWindow( event );
                return true;
			}
        }
		return super.receiveEvent(e);
    }
    
    
    public RingToneRecordedDialog()
    {
    }
    
	private Button		mDoneButton;
	private TextField	mNameField;
    private danger.app.Listener mDoneListener;
    private int         mDoneEventType;
    private int         mCancelEventType;
}
