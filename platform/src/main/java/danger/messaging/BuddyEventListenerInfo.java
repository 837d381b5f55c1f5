package danger.messaging;

import danger.app.Application;
import danger.app.Listener;

/**
 * One registration for buddy events: which service and buddy, the event type to send, and the
 * listener and application that receive it.
 */
class BuddyEventListenerInfo
{
    String mServiceName;
    String mBuddyName;
    int mEventType;
    Listener mListener;
    Application mApplication;
}
