package danger.io;

import danger.app.Application;
import danger.app.Listener;

// object dispatcher: connects together a storable and the application and listener that
// was originally involved with its creation.

class ObjectDispatcher {
    Application mApp;
    Listener mListener;
    
    Application getApplication() {
        return mApp;
    }
    
    void setApplication(Application app) {
        mApp = app;
    }
    
    Listener getListener() {
        return mListener;
    }
    
    void setListener(Listener inListener) {
        mListener = inListener;
    }
}
