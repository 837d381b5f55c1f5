package danger.messaging;

import danger.app.Listener;

/**
 * A specification object used in conjunction with
 * {@link danger.messaging.Services
 * Services.addListener} to register a listener
 * for events of interest.
 *
 * <p>Use this class to specify which Events would be of interest to you.
 * Depending on the type of Listener you are addding, use the matches
 * routine to find out if a particular message would qualify for that
 * listener. Use the {@link danger.app.Event} WHAT and DATA fields to
 * differentiate even better what kind of events you are interested in
 * LISTENING to.
 *  <p/>
 * This is class is abstract and each module that uses the "Listener"
 * style of listening for events will need to produce a derived
 * class uniquely for its application and also override the
 * <code>matches</code> method.
 */
public abstract class ListenerSpecification implements Comparable
{
	/**
	 * Return the event type registered for this listener.
	 * 
	 * @return The type of event this listener is registered for.
	 */
	public int getEventType ()
	{
		// Concrete subclasses must supply compareTo, because this class declares Comparable
		// without implementing it.
		return mEventType;
	}
	/**
	 * Set the event type to be used when finding a listener
	 * for a matching event.
	 * 
	 * @param eventType The event type.
	 */
	public void setEventType (int eventType)
	{
		mEventType = eventType;
	}
	/**
	 * Get the value which specifies the value of the <code>what</code>
	 * field to be used when finding a listener for a matching event.
	 * 
	 * @return The <code>what</code> value to be used when looking for
	 * a listener for an event with the same <code>what</code>.
	 */
	public int getEventWhat ()
	{
		return mEventWhat;
	}
	/**
	 * Set the value which specifies the value of the Listeners'
	 * <code>mEventWhat</code>
	 * value to be used when finding a listener for a
	 * matching event.
	 * 
	 * @param eventWhat The <code>what</code> value to be used when looking for
	 * a listener for an event with the same <code>what</code>.
	 */
	public void setEventWhat (int eventWhat)
	{
		mEventWhat = eventWhat;
	}
	/**
	 * Get the value which specifies the value of the <code>data</code>
	 * field to be used when finding a listener for a matching event.
	 * 
	 * @return The <code>data</code> value to be used when looking for
	 * a listener for an event with the same <code>data</code>.
	 */
	public int getEventData ()
	{
		return mEventData;
	}
	/**
	 * Set the value which specifies the value of the Listeners'
	 * <code>mEventData</code>
	 * value to be used when finding a listener for a
	 * matching event.
	 * 
	 * @param eventData The <code>data</code> value to be used when looking for
	 * a listener for an event with the same <code>data</code>.
	 */
	public void setEventData (int eventData)
	{
		mEventData = eventData;
	}
	/**
	 * Get the listener to use for the subscription
	 * 
	 * @return The listener that was specified to be used
	 */
	public Listener getListener ()
	{
		// Null until setListener is called.
		return mListener;
	}
	/**
	 * Set the listener to use for the subscription
	 * 
	 * @param listener The listener to use for the subscription
	 */
	public void setListener (Listener listener)
	{
		mListener = listener;
	}

	/**
	 * Return a message which will be used to match to received messages
	 * for the given listener. Subclasses cast this template to their
	 * own message type to reach fields specific to that type.
	 *
	 * @return The template for this given message.
	 */
	public Message getMessageTemplate ()
	{
		// May be null if no template was set. Subclasses cast the result, so it must be of the
		// message class they expect.
		return mMessageTemplate;
	}

	/**
	 * Sets the message template used for the given listener.
	 *
	 * @param template The query message template for this listener
	 */
	public void setMessageTemplate (Message template)
	{
		mMessageTemplate = template;
	}

	/**
	 * Returns whether the given message matches this specification.
	 * The base implementation matches nothing; subclasses override it
	 * with their own match rules.
	 *
	 * @param msg The Message to be compared to this Listener's
	 * template object.
	 * @return True if the message is compatible with the listener's
	 * criteria where a match would mean the listener should be
	 * notified.
	 */
	public boolean matches ( Message msg )
	{
		// Always false here, so a subclass that does not override matches() is never notified of
		// any message.
		boolean retValue = false;

		return retValue;
	}

	//***************************************************************
    //* Private data
    //***************************************************************

	Listener mListener;
	/**
	 * These fields are package-private, so code in danger.messaging can reach them without going
	 * through the accessors.
	 */
	Message mMessageTemplate;

	/**
	 * Event type, what and data start at 0 until a setter assigns them.
	 */
	int mEventType;
	int mEventWhat;
	int mEventData;
}
