/*
 * Base class for MIDlets that routes every public MIDlet call through a MIDletImpl chosen at
 * construction. A MIDlet built while the running MIDletApplication's current MIDlet is a Launcher
 * becomes a child that forwards each call to that launcher. Any other MIDlet gets a stand-alone
 * implementation that builds its own ApplicationWrapper. The wrapper receives the platform's
 * suspend, resume and quit calls and its events, and turns them into the startApp, pauseApp and
 * destroyApp callbacks. It shares its running and quit flags with the stand-alone implementation's
 * pause, resume and destroy requests, and completion events clear the tokens of platform URL
 * requests still pending.
 */
package javax.microedition.midlet;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.midlet.ExtensionManager;
import danger.midlet.Launcher;
import danger.midlet.MIDletApplication;
import danger.midlet.MIDletSecurityManager;
import danger.midlet.Manifest;
import danger.midlet.TickerManager;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

public abstract class MIDlet {
    
    /**
     * Construction succeeds only when the security manager's thread-local approved class equals
     * this exact runtime class; clearing it afterwards means one approval cannot create a second
     * instance.
     */
    protected MIDlet() {
        // verify the subclass
        ThreadLocal tl = MIDletSecurityManager.getApprovedMIDletClass();
        if (tl.get() != this.getClass()) {
            throw new SecurityException(
                    "only the system software can create a MIDlet");
        }
        
        // prevent future instantiations
        tl.set(null);
        
        // A current app that is not a MIDletApplication leaves parent null, which selects the
        // stand-alone implementation.
        Application app = Application.getCurrentApp();
        MIDletApplication mapp = (app instanceof MIDletApplication) ?
            (MIDletApplication) app : null;
        MIDlet parent = mapp != null ? mapp.getCurrentMIDlet() : null;
        
        mImpl = parent instanceof Launcher
                ? (MIDletImpl) new ChildMIDletImpl(mapp)
                : (MIDletImpl) new StandAloneMIDletImpl();
    }
    
    // -----------------------------------------------------------------------
    // public API
    // -----------------------------------------------------------------------
    
    // MIDlet lifecycle callbacks, driven by the application wrapper.
    protected abstract void startApp() throws MIDletStateChangeException;
    protected abstract void pauseApp();
    protected abstract void destroyApp(boolean unconditional)
                throws MIDletStateChangeException;
    
    // tell the device that this app doesn't need to be in the foreground,
    // should probably be called from pauseApp().
    public final void notifyPaused() {
        mImpl.notifyPaused();
    }
    
    // finished handling quit events, go away
    public final void notifyDestroyed() {
        mImpl.notifyDestroyed();
    }
    
    // check the status of a capability
    public final int checkPermission(String permission) {
        return mImpl.checkPermission(permission);
    }
    
    // get the value of the property, or null if not found
    public final String getAppProperty(String key) {
        return mImpl.getAppProperty(key);
    }
    
    // Bring the MIDlet to the foreground when the user requests its execution
    public final void resumeRequest() {
        mImpl.resumeRequest();
    }
    
    // Delegate the execution of a platform-dependent URL to the application
    // management software. Returns true if the request was handled at once.
    public final boolean platformRequest(String URL)
            throws ConnectionNotFoundException {
        return mImpl.platformRequest(URL);
    }
    
    // -----------------------------------------------------------------------
    // MIDlet implementations
    // -----------------------------------------------------------------------
    
    private static interface MIDletImpl {
        void notifyPaused();
        void resumeRequest();
        void notifyDestroyed();
        int checkPermission(String permission);
        String getAppProperty(String key);
        boolean platformRequest(String URL)
            throws ConnectionNotFoundException;
    }
    
    /**
     * Implementation for a MIDlet that owns its ApplicationWrapper; it keeps the manifest for
     * property lookups and the tokens of pending platform requests, which platformRequest and
     * requestCompleted guard with this object's lock.
     */
    private final class StandAloneMIDletImpl implements MIDletImpl {
        
        public final void notifyPaused() {
            // When a launcher exists, returnToMenu(false) is tried first; only when there is no
            // launcher or it returns false does the wrapper hand control back to the chooser.
            Launcher launcher = mWrapper.getLauncher();
            if (launcher == null || !launcher.returnToMenu(false)) {
                mWrapper.publicReturnToLauncher();
            }
        }
        
        public final void resumeRequest() {
            mWrapper.bringToForeground();
        }
        
        public final void notifyDestroyed() {
            // Same pattern as notifyPaused but with true; the fallback posts the quit event, which
            // ends the bundle instead of only leaving the foreground.
            Launcher launcher = mWrapper.getLauncher();
            if (launcher == null || !launcher.returnToMenu(true)) {
                mWrapper.postQuitEvent();
            }
        }
        
        public final int checkPermission(String permission) {
            if (permission==null) {
                throw new NullPointerException("null permission");
            }
            return MIDletSecurityManager.checkPermission(permission);
        }
        
        public final String getAppProperty(String key) {
            // The bundle ID key is answered from the running bundle; every other key goes to the
            // manifest attributes.
            return key.equals("Danger-Bundle-ID")
                ? String.valueOf(mWrapper.getBundle().getID())
                : mManifest.getStringAttribute(key);
        }
        
        public final synchronized boolean platformRequest(String URL)
                throws ConnectionNotFoundException {
            // Each known scheme sets gotoURL after its permission check, so verifyPermission runs
            // before anything is sent; mailto, sms and mms need no check. For aim and im only the
            // text after the first colon is checked, so aim:buddy checks buddy.
            boolean gotoURL = false;
            if (URL.startsWith("mailto:") ||
                URL.startsWith("sms:") || URL.startsWith("mms:")) {
                gotoURL = true;
            } else if (URL.startsWith("http:") || URL.startsWith("feed:")) {
                MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_HTTP, URL);
                gotoURL = true;
            } else if (URL.startsWith("https:")) {
                MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_HTTPS, URL);
                gotoURL = true;
            } else if (URL.startsWith("aim:") || URL.startsWith("im:")) {
                int idx = URL.indexOf(':');
                String net = URL.substring(idx+1);
                MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_IM, net);
                gotoURL = true;
            } else if (URL.startsWith("date:")) {
                MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_EVENT_WRITE, null);
                gotoURL = true;
            } else if (URL.startsWith("todo:")) {
                MIDletSecurityManager.verifyPermission(MIDletSecurityManager.PERM_TODO_WRITE, null);
                gotoURL = true;
            }
            
            // A nonzero value from Registrar.sendMessage is kept as a pending token; zero means
            // the request was handled at once.
            int retval = 0;
            if (gotoURL) {
                IPCMessage msg = new IPCMessage();
                msg.addItem("url", URL);
                // The target keeps the scheme with its colon, so a URL starting https: goes to
                // url.https:, and the completion event carries the same message.
                retval = Registrar.sendMessage(
                        "url." + URL.substring(0, URL.indexOf(':')+1),
                        msg, new Event(EVENT_REQUEST_COMPLETED, 0, 0, msg),
                        null);
            } else if (URL.startsWith("tel:") || URL.startsWith("phone:")) {
                // Phone requests go to the telephone target with a dial action and the text after
                // the colon as the number, checked under the phone-call group.
                int idx = URL.indexOf(':');
                String number = URL.substring(idx+1);
                MIDletSecurityManager.verifyPermission(MIDletSecurityManager.GROUP_PHONE_CALL, number);
                
                IPCMessage msg = new IPCMessage();
                msg.addItem("action", "dial-return-to-sender");
                msg.addItem("number", number);
                retval = Registrar.sendMessage("telephone",
                    msg, new Event(EVENT_REQUEST_COMPLETED, 0, 0, msg), null);
            } else if (URL.length() == 0) {
                // cancel all pending requests
                for (int i = mCurrentRequests.size() - 1; i >= 0; i--) {
                    // Cancels newest to oldest, clears the list only after every cancel, and
                    // reports the empty request as not handled.
                    Registrar.cancelMessage((Integer)mCurrentRequests.
                                elementAt(i));
                }
                mCurrentRequests.removeAllElements();
                return false;
            } else {
                // Any URL without one of the listed prefixes ends here, before anything is sent.
                throw new ConnectionNotFoundException();
            }
            
            // True only when the message completed at once; a pending request returns false, as
            // the public contract of platformRequest states.
            boolean retBool = true;
            
            if (retval != 0) {
                // request still pending, remember its token
                mCurrentRequests.addElement(new Integer(retval));
                retBool = false;
            }
            return retBool;
        }
        
        final synchronized void requestCompleted(int token) {
            // removeElement compares with equals, so a fresh Integer of the same value removes the
            // stored token; an unknown token leaves the list unchanged.
            mCurrentRequests.removeElement(new Integer(token));
        }
        
        private final void initCurrentRequests() {
            mCurrentRequests = new Vector();
        }
        
        // -----------------------------------------------------------------------
        
        final static int EVENT_REQUEST_COMPLETED = -20202;
        
        /* private variables */
        private final ApplicationWrapper mWrapper;
        private final Manifest mManifest;
        private Vector mCurrentRequests;
        
        /**
         * The manifest is read through the wrapper, so the wrapper must be built first; it
         * receives MIDlet.this before the outer mImpl is assigned.
         */
        StandAloneMIDletImpl() {
            initCurrentRequests();
            mWrapper = new ApplicationWrapper(MIDlet.this, this);
            mManifest = Manifest.getManifest(mWrapper);
        }
        
    }

    /**
     * Implementation for a MIDlet started under a launcher; every call forwards to the MIDlet that
     * was current when this one was built.
     */
    private final class ChildMIDletImpl implements MIDletImpl {
        
        public final void notifyPaused() {
            mParent.notifyPaused();
        }
        
        public final void resumeRequest() {
            mParent.resumeRequest();
        }
        
        public final void notifyDestroyed() {
            mParent.notifyDestroyed();
        }
        
        public final int checkPermission(String permission) {
            return mParent.checkPermission(permission);
        }
        
        public final String getAppProperty(String key) {
            return mParent.getAppProperty(key);
        }
        
        public final boolean platformRequest(String URL)
                throws ConnectionNotFoundException {
            return mParent.platformRequest(URL);
        }
        
        // -------------------------------------------------------------------
        
        private final MIDlet mParent;
        
        /**
         * The previous current MIDlet is read before this one replaces it; in the other order
         * mParent would be this MIDlet itself and each forwarded call would recurse.
         */
        ChildMIDletImpl(MIDletApplication parent) {
            mParent = parent.getCurrentMIDlet();
            parent.setCurrentMIDlet(MIDlet.this);
        }
        
    }
    
    /** Application that hosts a stand-alone MIDlet and drives its
     * lifecycle.
     */
    private static final class ApplicationWrapper extends MIDletApplication {

        /**
         * The completion event's data is passed on as the request token. An alarm whose argument
         * is a String naming a MIDlet in the manifest switches the launcher to that child's
         * number. Unmatched alarms and all other events go to the superclass.
         */
        public final boolean receiveEvent(Event e) {
            switch (e.type) {
            case StandAloneMIDletImpl.EVENT_REQUEST_COMPLETED:
                mImpl.requestCompleted(e.data);
                return true;

            case EventType.EVENT_ALARM:
                // switch to the child MIDlet named in the event
                if (e.argument instanceof String) {
                    Manifest.MIDletInfo info = Manifest.
                            getManifest(this).getMIDlet((String)e.argument);
                    if (info != null) {
                        getLauncher().setCurrentChildNum(info.num);
                        return true;
                    }
                }
                break;
            }
            return super.receiveEvent(e);
        }
        
        /* forwards the network event notification to the extension manager
         */
        public final void networkEvent(Object obj) {
            ExtensionManager.funnelNotify(obj);
        }
        
        /**
         * Hides the ticker before pauseApp, then clears the running flag so bringToForeground will
         * act again.
         */
        public final void suspend() {
            TickerManager.hide(this);
            midlet.pauseApp();
            mIsRunning = false;
        }
        
        public final void resume() {
            // The flag is set before startApp so that, if startApp throws
            // MIDletStateChangeException, publicReturnToLauncher sees it set and shows the
            // chooser; the security and ticker displays appear only after a successful start.
            mIsRunning = true;
            try {
                midlet.startApp();
                MIDletSecurityManager.show(this);
                TickerManager.show(this);
            } catch (MIDletStateChangeException e) {
                publicReturnToLauncher();
            }
        }
        
        public final void bringToForeground() {
            // Repeated foreground requests do nothing until suspend or publicReturnToLauncher
            // clears the flag.
            if (!mIsRunning) {
                Registrar.bringToForeground(getBundle(), true);
                mIsRunning = true;
            }
        }
        
        public final void publicReturnToLauncher() {
            // Acts only while running, then clears the flag, so a second call does nothing.
            if (mIsRunning) {
                Registrar.showChooser(getBundle());
                mIsRunning = false;
            }
        }
        
        public final void quit() {
            // The first quit calls destroyApp(true) and, in the finally block, posts the quit
            // event, which sets mQuitPosted; any later quit, including one after notifyDestroyed
            // already posted, goes straight to the superclass.
            if (mQuitPosted) { // second request: quit for real
                super.quit();
            } else try {
                midlet.destroyApp(true);
            } catch (MIDletStateChangeException e) {
                // the MIDlet may not abort an unconditional close
            } finally {
                postQuitEvent();
            }
        }
        
        final void postQuitEvent() {
            // The body runs at most once: it clears the forced-current security display and the
            // marquee, asks the bundle to quit, then returns to the chooser.
            if (mQuitPosted) {
                return;
            }
            mQuitPosted = true;
            
            MIDletSecurityManager.setForcedCurrent(this, null);
            TickerManager.setMarquee(this, null);
            getBundle().quitApp();
            publicReturnToLauncher();
        }
        
        public final void startCurrent() throws MIDletStateChangeException {
            // These act on whichever MIDlet is current, which a ChildMIDletImpl may have switched
            // away from the hosted MIDlet.
            getCurrentMIDlet().startApp();
        }

        public final void pauseCurrent() {
            getCurrentMIDlet().pauseApp();
        }

        public final void destroyCurrent(boolean unconditional)
                throws MIDletStateChangeException {
            getCurrentMIDlet().destroyApp(unconditional);
        }

        ApplicationWrapper(MIDlet midlet, StandAloneMIDletImpl impl) {
            // A hosted MIDlet that is itself a Launcher becomes the superclass's launcher,
            // otherwise there is none; making it current lets MIDlets built later under it become
            // children.
            super(midlet instanceof Launcher ? (Launcher)midlet : null);
            this.midlet = midlet;
            mImpl = impl;
            setCurrentMIDlet(this.midlet);
        }
        
        final MIDlet midlet;
        private final StandAloneMIDletImpl mImpl;
        /**
         * Set only by postQuitEvent and never cleared.
         */
        private boolean mQuitPosted;
        /**
         * True while in the foreground: set by resume and bringToForeground, cleared by suspend
         * and publicReturnToLauncher.
         */
        private boolean mIsRunning;
        
    }
    
    // -----------------------------------------------------------------------
    
    private final MIDletImpl mImpl;
}
