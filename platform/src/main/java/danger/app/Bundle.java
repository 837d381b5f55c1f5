package danger.app;

import danger.internal.theme.ThemeManager;
import danger.io.NetworkObject;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageCodec;
import danger.ui.ImageView;
import danger.ui.ImmutableBitmap;
import danger.ui.RecordingPen;
import danger.ui.Screen;
import danger.ui.SplashScreen;
import danger.ui.Style;
import danger.ui.View;
import danger.ui.WindowManager;
import danger.util.LineBreaker;
import danger.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 	A class describing various properties of an application bundle.
 *  Eg, the reason why it exists is so we can launch apps given a 
 *  class name and know what its large icon is so we can put it
 *  in the app chooser.
 */
public final class Bundle
{
    // see find*Bundle methods
    private static Bundle sList;
    /**
     * Number of bundles linked from sList. getList() sizes its array from this count, so every
     * link into or out of the list must adjust it under sLock.
     */
    private static int sCount = 0;

    /**
     * Guards sList, sCount and the mNext links. Every list walk and every list change holds it.
     */
    private static Object sLock = new Object();

    /**
     * Maps the thread that is running startApp() to the bundle it is starting. getStartupAI()
     * removes the entry for the calling thread.
     */
    private static Hashtable sStartMap = new Hashtable();
    // used to suppress repeated requests from an app to resume itself
    private static Bundle sLastResumeRequestor;
    private static Object sLastResumeRequestLock = new Object();



    /** The size of the splash screen, in pixels. */
    public static final int SPLASH_WIDTH = 148, SPLASH_HEIGHT = 136;


    private static final int FLAG_LAUNCH_ON_BOOT            = 0x00000001;
    private static final int FLAG_DONT_SHOW_IN_CHOOSER_RING = 0x00000002;
    private static final int FLAG_SHOW_IN_CHOOSER_MENU      = 0x00000004;
    private static final int FLAG_INVISIBLE_TO_USER         = 0x00000008;
    private static final int FLAG_IS_DEBUGGING_TOOL         = 0x00000010;
    private static final int FLAG_TREAT_AS_CHOOSER_FOLDER   = 0x00000020;


    /** Package-accessible instance variables. */
    
    Application         mApp;
    Dispatcher          mDispatcher;    // used in event
    boolean             mRunning;
    String              mClassName;
    String              mName;
    String              mChooserCategory;
    private RecordingPen.Record mSplashPen;
    ResourceDatabase    mResources;
    Bundle              mReplacement;   // adopted in unload()
    int                 mID;
    int                 mSize;

    // used by Registrar
    Object              mRegistrarData;

    // next bundle in the list that starts at sList
    Bundle              mNext;

    /** Private instance variables. */

    private boolean mDirty;

    private String  mAppName;               // user may change name
    private ImmutableBitmap    mLargeIcon;             // icons for this overrides ones in DB
    private SoftReference mLargeIconImmutable;
    private ImmutableBitmap    mSmallIcon;             // small icons for this overrides ones in DB
    private SoftReference mSmallIconImmutable;
    private ImmutableBitmap    mMiniIcon;              // mini icons for this overrides ones in DB
    private SoftReference mMiniIconImmutable;
    private String  mVendor;
    private ComponentVersion mVersion;      // version of an app loaded as a component

    private int     mFlags;

    private boolean mTryingToResume;
    private boolean mLaunchCalled;          // true if we called launch on the app after constructing it

    private CharSequence mChooserFolderLabel;

    private static final Class sMIDletClass;
    private static final ThreadLocal tApprovedMIDletClass;
    static {
        Class clazz;
        try {
            clazz = Class.forName("javax.microedition.midlet.MIDlet");
        } catch (ClassNotFoundException e) {
            clazz = null;
        }
        sMIDletClass = clazz;

        ThreadLocal tl;
        try {
            tl = (ThreadLocal)Class.forName(
                "danger.midlet.MIDletSecurityManager").
                getMethod("getApprovedMIDletClass", null).
                invoke((java.lang.Object)null, null);
        } catch (Exception e) {
            tl = null;
        }
        tApprovedMIDletClass = tl;
    }


    /* Property getters. */

    public final String getName() { return mName; }
    public final String getVendor() { return mVendor; }
    public final String getClassName() { return mClassName; }
    public final String getDisplayName() { return mAppName; }
    public final void setDisplayName( String name ) { mAppName = name; }

    public final String getChooserCategory() { return mChooserCategory; }

    public final boolean launchOnBoot() { return (mFlags & FLAG_LAUNCH_ON_BOOT) != 0; }
    
    /**
     * Invisibility overrides the ring flag: an invisible bundle never shows in the ring.
     */
    public final boolean showInChooserRing() {
        return (mFlags & FLAG_DONT_SHOW_IN_CHOOSER_RING) == 0 && !invisibleToUser();
    }
    
    /**
     * Both flags are set or cleared together, so turning the ring on also makes the bundle visible
     * again.
     */
    public final void setShowInChooserRing( boolean flag ) {
        if ( flag ) {
            mFlags &= ~FLAG_DONT_SHOW_IN_CHOOSER_RING;
            mFlags &= ~FLAG_INVISIBLE_TO_USER;
        }
        else {
            mFlags |= FLAG_DONT_SHOW_IN_CHOOSER_RING;
            mFlags |= FLAG_INVISIBLE_TO_USER;
        }
        Registrar.setShowAppInChooserRing( this, flag );
    }

    public final boolean showInChooserMenu() { return (mFlags & FLAG_SHOW_IN_CHOOSER_MENU) != 0; }
    
    public final void setShowInChooserMenu( boolean flag ) {
        if ( flag )
            mFlags |= FLAG_SHOW_IN_CHOOSER_MENU;
        else
            mFlags &= ~FLAG_SHOW_IN_CHOOSER_MENU;
        Registrar.setShowAppInChooserMenu( this, flag );
    }

    public final boolean invisibleToUser() { return (mFlags & FLAG_INVISIBLE_TO_USER) != 0; }

    public final boolean isDebuggingTool() { return (mFlags & FLAG_IS_DEBUGGING_TOOL) != 0; }

    public final boolean isPseudoChooserFolder() { return (mFlags & FLAG_TREAT_AS_CHOOSER_FOLDER) != 0; }

    /** Some methods for setting icons so we don't need an accessible Bundle class
      to set this stuff from the registrar but still do the size checking */

    final void setLargeIcon( Bitmap inIcon )
    {
        if ( inIcon == null ) return;

        int w = inIcon.getWidth() ;
        int h = inIcon.getHeight();

        // An icon wider or taller than 32 pixels is ignored without error, and any earlier
        // override stays in place.
        if ( w > 32 || h > 32 )
            return;

        mLargeIcon = new ImmutableBitmap(inIcon);
        // Drops the cached icon, which getLargeIcon() checks before the override. Without this the
        // new icon would not be returned.
        mLargeIconImmutable = null;
    }

    final void setSmallIcon( Bitmap inIcon )
    {
        if ( inIcon == null ) return;

        int w = inIcon.getWidth() ;
        int h = inIcon.getHeight();

        if ( w > 16 || h > 16 )
            return;

        mSmallIcon = new ImmutableBitmap(inIcon);
        mSmallIconImmutable = null;
    }

    final void setMiniIcon( Bitmap inIcon )
    {
        if ( inIcon == null ) return;

        int w = inIcon.getWidth() ;
        int h = inIcon.getHeight();

        if ( w > 11 || h > 11 )
            return;

        mMiniIcon = new ImmutableBitmap(inIcon);
        mMiniIconImmutable = null;
    }


    public final ImmutableBitmap getLargeIcon()
    {
        // Lookup order: the softly cached icon, the explicit override, the MIDlet icon, then the
        // app's own database. The soft reference may be cleared under memory pressure, and the
        // icon is then rebuilt.
        ImmutableBitmap b = mLargeIconImmutable != null? (ImmutableBitmap)mLargeIconImmutable.get() : null;
        if (b != null) return b;
        if (mLargeIcon != null) return mLargeIcon;
        if (isMIDlet())
            b = applyMIDletIcon(AppResources.ID_LARGE_ICON);
        if (b == null)
            b = new ImmutableBitmap(getResources().getBitmap(AppResources.ID_LARGE_ICON)); // From the app's database
        mLargeIconImmutable = new SoftReference(b);
        return b;
    }

    public final ImmutableBitmap getSmallIcon()
    {
        ImmutableBitmap b = mSmallIconImmutable != null? (ImmutableBitmap)mSmallIconImmutable.get() : null;
        if (b != null) return b;
        if (mSmallIcon != null) return mSmallIcon;
        if (isMIDlet())
            b = applyMIDletIcon(AppResources.ID_SMALL_ICON);
        if (b == null)
            b = new ImmutableBitmap(getResources().getBitmap(AppResources.ID_SMALL_ICON)); // From the app's database
        mSmallIconImmutable = new SoftReference(b);
        return b;
    }

    public final ImmutableBitmap getMiniIcon()
    {
        ImmutableBitmap b = mMiniIconImmutable != null? (ImmutableBitmap)mMiniIconImmutable.get() : null;
        if (b != null) return b;
        if (mMiniIcon != null) return mMiniIcon;
        if (isMIDlet())
            b = applyMIDletIcon(AppResources.ID_MINI_ICON);
        if (b == null)
            b = new ImmutableBitmap(getResources().getBitmap(AppResources.ID_MINI_ICON)); // From the app's database
        mMiniIconImmutable = new SoftReference(b);
        return b;
    }
    
    private final ImmutableBitmap applyMIDletIcon(int resid)
    {
        //  Tricky part is to determine when to apply the sharked icon or not.
        //  If the same bitmap is in the system res and the app res, then we
        //  apply the icon from the midp bundle
        if (ResourceDatabase.sSystemDB.getBitmap(resid) ==
            getResources().getBitmap(resid)) {
            Bundle bndl = findByName("midp"); 
            if (bndl != null)
                return new ImmutableBitmap(bndl.getResources().getBitmap(resid));
        }
        return null;
    }
    
    public final boolean isMIDlet()
    {
        // Every MIDlet runs under this one launcher class, so the class name alone identifies one.
        return "danger.midlet.Launcher".equals(mClassName);
    }

    // some APIs for the application system so we can keep these variables/methods private
    public final boolean isRunning() { return mRunning; }

    public final void sysSendEvent( Event e )
    {
        // Any exception from dispatch is swallowed, so a bad event cannot propagate into the
        // system caller.
        try { mDispatcher.sendEvent( e ); } catch ( Exception x ) {} // throws on illegal args, protect system from this
    }

    /** Send an event to be handled by the application's NetworkListener.
    Requires the system flag; exceptions from sending are ignored.
    */

    public final void sendNetworkEvent( Event e )
    {
        Application.requireSystemFlag();
        try { mApp.getNetworkListener().sendEvent( e ); } catch ( Exception x ) {} // protect system from illegal arguments
    }


    // send the launch event to the app if it has not had its launch method called yet

    private final void callLaunch()
    {
        if ( !mLaunchCalled )
        {
            // Set before sending, so a re-entrant call during dispatch does not send the launch
            // event twice.
            mLaunchCalled = true; // before call...
            mDispatcher.sendEvent( mDispatcher.event( SystemEventIds.APPLICATION_LAUNCH ));
        }
    }
    

    /** Suspend hook entry for applications. Send this particular
    suspend event to the application. */
    public final void suspend() {
        try {
            callLaunch();
            mDispatcher.sendEvent( mDispatcher.event( SystemEventIds.APPLICATION_SUSPEND ));
        } catch (Exception e) { }
    }

    /** Resume hook entry for applications. Sends this particular
    resume event to the application.  Repeated requests from this
    bundle while its own resume is still pending are ignored.  However,
    other apps may be allowed to request resume, and so will not be
    impacted. */

    public final void resume() {
        // Locks are always taken as this, then sLastResumeRequestLock. resumeWasPreempted() and
        // resumeCompleted() use the same order.
        synchronized( this ) {
            synchronized( sLastResumeRequestLock ) {
                try {
                    // two conditions need to be met before return
                    //   1. someone (us) is trying to resume
                    //   2. the person trying to resume last time is the same as now
                    if ( mTryingToResume && (sLastResumeRequestor == this) )
                        return;
                    
                    // flag how we're sending this resume call
                    sLastResumeRequestor = this;
                    
                    callLaunch(); // if call is required
                    mDispatcher.sendEvent( mDispatcher.event( SystemEventIds.APPLICATION_RESUME, 0, 0, null ));
                    // Set only after the event was sent. On failure both values are cleared so the
                    // next request is not suppressed.
                    mTryingToResume = true;
                } catch ( Exception e ) {
                    sLastResumeRequestor = null;
                    mTryingToResume = false;
                }
            }
        }
    }

    /** Send the quit message to the app so it can clean up and quit. */

    public final void quitApp() {
        try { mDispatcher.sendEvent( mDispatcher.event( SystemEventIds.APPLICATION_QUIT )); } catch ( Exception e ) { }
    }

    /* No preview bitmap is provided; see getPreviewScreenRecord(). */
    public final Bitmap getPreviewScreen() { return null; }

    /**
      * Set the localized label to be used for this bundle when displayed in the
      * chooser ring.
      */
    protected final void setChooserFolderLabel(CharSequence label)
    {
        mChooserFolderLabel = StringUtils.stringOrSpannedString(label);
    }


    /**
      * Retrieve the localized label to be used for this bundle when displayed in
      * the chooser ring. Returns the value given to setChooserFolderLabel(), or
      * null if none was set.
      */
    public final CharSequence getChooserFolderLabel()
    {
        return mChooserFolderLabel;
    }


    public final RecordingPen.Record getPreviewScreenRecord()
    {
        // The first record built is reused until setSplashPen() or unload() replaces it.
        RecordingPen.Record rpr = mSplashPen;
        if (rpr != null) return rpr;
        
        try {
            // If the app has a SplashScreen resource, use it instead of a plain bitmap.

            SplashScreen splashScreen = getResources().getSplashScreen(AppResources.ID_SPLASH_SCREEN_RESOURCE);
            if (splashScreen != null) {
                // For the phone bundle, the theme image replaces the image in the splash screen's
                // first child. This happens only when the image decodes and that child is an
                // ImageView.
                if (this == Registrar.getPhoneBundle()) {
                    byte[] data = ThemeManager.getActiveTheme().getBitmapData("chooser-phone-splash-screen");
                    if (data != null) {
                        Bitmap bitmap = ImageCodec.decodeImage(data);
                        if (bitmap != null) {
                            View child = splashScreen.getFirstChild();
                            if (child instanceof ImageView)
                                ((ImageView)child).setImage(bitmap);
                        }
                    }
                }
                RecordingPen rp = new RecordingPen();
                // Renders the splash screen into a SPLASH_WIDTH x SPLASH_HEIGHT (148 x 136) area.
                splashScreen.paint(new View(0, 0, SPLASH_WIDTH, SPLASH_HEIGHT), rp);
                return mSplashPen = rp.getRecord();
            }
        } catch (Exception e) { }

        Bitmap b = mResources.getBitmap(AppResources.ID_SPLASH_SCREEN);
        if (b != null) {
            // Must use the screen's color space
            if (b.getColorSpace() != Screen.getColorSpace())
                b = Bitmap.convertToScreenColorSpace(b);
                RecordingPen rp = new RecordingPen();
            rp.drawBitmap(0, 0, b);
            return mSplashPen = rp.getRecord();
        }
        if (isMIDlet()) {
            Bundle bndl = findByName("midp");
            if (bndl != null) {
                RecordingPen rp = new RecordingPen();
                b = bndl.getResources().getBitmap(AppResources.ID_SPLASH_SCREEN);
                rp.drawBitmap(0, 0, b);
                Font f = Font.findFont("FicusGothic");
                rp.setFont(f);
                rp.setColor(Style.getDefaultStyle().getLabelColor(true, false));
                // Wraps the name to the bitmap width less 4. Text drawn at x = 2 then leaves 2
                // pixels on each side.
                LineBreaker lb = new LineBreaker(mAppName, f, b.getWidth() - 4);
                int y = 16;
                int xx;
                // Each pass draws the text from x up to the next break. The first line's baseline
                // is y = 16, and each later line moves down by the font ascent.
                for (int x = 0; x < mAppName.length(); x = xx) {
                    xx = lb.nextLineBreak();
                    rp.drawText(2, y, mAppName, x, xx - x);
                    y += f.getAscent();
                }
                return mSplashPen = rp.getRecord();
            }
        }
        return null;
    }

    final void setSplashPen(RecordingPen.Record rp) { mSplashPen = rp; }
    
    /** Returns true if the specified application belongs to this bundle. */

    public final boolean containsApp( Application app )
    {
        return app == mApp;
    }

    /** Returns the dirty flag and clears it. */

    public final boolean isDirty()
    {
        // Reading clears the flag, so only the first caller after setDirty() sees true.
        final boolean b = mDirty; mDirty = false; // returns true -> dirty, and clears bit
        return b;
    }

    public final void setDirty() { mDirty = true; }

    public final ResourceDatabase getResources() { return mResources; }
    
    /**
     * Copies into the caller's object rather than returning the version.
     */
    public final void getComponentVersion( ComponentVersion cv ) { cv.set( mVersion ); }


    /** Checks for app bundles that may have been installed in the
    background without our knowledge.  This may be because of the
    Install Manager... or the application manager... or whoever
    wants apps to be installed. */
    public static final void checkForBundles() {
        Bundle b;

        synchronized( sLock ) {
            // Drains every bundle found. Only bundles the Registrar accepts are linked, each at
            // the head, so the most recent comes first.
            while ( (b = Application.sAppImpl.findNextBundle()) != null )
            {
                if ( Registrar.notifyAppAdded( b )) {
                    ++sCount;
                    b.mNext = sList;
                    sList = b;
                }
            }
        }
    }

    /**
     * Unlinks by identity. A bundle not in the list leaves the list and sCount unchanged.
     */
    static final void removeBundle( Bundle bundle )
    {
        synchronized( sLock ) {

            Bundle b = sList, prev = null;
            
            while ( b != null )
            {
                if (b == bundle)
                {
                    if ( b == sList )
                        sList = b.mNext;
                    else
                        prev.mNext = b.mNext;
                    b.mNext = null;
                    --sCount;
                    return;
                }
                prev = b;
                b = b.mNext;
            }
        }
    }

    /** Find the bundle with the given displayable name.  Don't
    call this method to map from an outside string name to a
    bundle unless you know that it's the display name of the
    application... otherwise use <code>findByName</code>. */

    public static final Bundle findByDisplayName( String name )
    {
        synchronized( sLock ) {
            Bundle b = sList;

            while ( b != null )
            {
                // Exact, case-sensitive match. The first hit from the head wins, so the most
                // recently added bundle takes precedence.
                if ( b.mAppName.equals( name ))
                    return b;

                b = b.mNext;
            }
        }

        return null;
    }

    /** Find the bundle with the given class name.  Don't call this
    unless you know for sure that the name is the classname of
    the bundle... otherwise call <code>findByName</code> for
    "sys:" prefixed names. */

    public static final Bundle findByClassName( String name )
    {
        synchronized( sLock ) {
            Bundle b = sList;

            while ( b != null )
            {
                if ( b.mClassName.equals( name ))
                    return b;

                b = b.mNext;
            }
        }

        return null;
    }

    /** Find the bundle with the given internal name (sys:blah)
    or (blah_blah.blah).  This function is not meant to be
    called unless you know for sure that the name given is the
    application's internal name... otherwise call one of the
    others. */

    public static final Bundle findByName( String name )
    {
        synchronized( sLock ) {
            Bundle b = sList;

            while ( b != null )
            {
                if ( b.mName.equals( name ))
                    return b;

                b = b.mNext;
            }
        }

        return null;
    }

    /** Find the bundle with given class name and internal name.
    This is generally not needed, but it's used by the registrar
    to find old bundles for a new class record. */

    static final Bundle findByNameAndClassName( String bundleName, String className )
    {
        synchronized( sLock ) {
            Bundle b = sList;

            while ( b != null )
            {
                if ( b.mName.equals( bundleName ) && b.mClassName.equals( className ))
                    return b;

                b = b.mNext;
            }
        }

        return null;
    }

    /** Find the bundle with the given ID. */

    public static final Bundle findByID( int id )
    {
        synchronized( sLock ) {
            Bundle b = sList;

            while ( b != null )
            {
                if ( b.mID == id )
                    return b;

                b = b.mNext;
            }
        }

        return null;
    }

    /** Retrieve an array of all the bundles.  This is a
    list that can be used for assorted functions, and then
    discarded entirely. */

    public static final Bundle[] getList()
    {
        synchronized( sLock ) {
            // Relies on sCount matching the list length. A longer list would overflow this array.
            Bundle[] list = new Bundle[sCount];
            int i = 0;

            for ( Bundle b = sList; b != null; b = b.mNext )
                list[i++] = b;

            return list;
        }
    }


    /** Returns true if resuming this app has been preempted by
    another app's resume request, i.e. this bundle is still trying
    to resume but another bundle made the last resume() request.
    */

    final boolean resumeWasPreempted()
    {
        synchronized( this ) {
            synchronized( sLastResumeRequestLock ) {
                // Preempted means this bundle is still waiting to resume but another bundle made
                // the last request.
                return mTryingToResume && sLastResumeRequestor != this;
            }
        }
    }

    /** Re-enables resume() requests for this bundle once a
    resume has completed. */

    final void resumeCompleted()
    {
        synchronized( this ) {
            synchronized( sLastResumeRequestLock ) {
                mTryingToResume = false;
                // Clears the requestor only if it is this bundle, so another bundle's pending
                // request stays recorded.
                if ( sLastResumeRequestor == this )
                    sLastResumeRequestor = null;
            }
        }
    }

    final Application startApp()
    {
        try {
            Class theClass = Class.forName(mClassName);

            // Recorded before construction so the new app can find its bundle through
            // getStartupAI() on this thread.
            sStartMap.put( Thread.currentThread(), this );

            Object obj;
            if (tApprovedMIDletClass != null) {
                Object oldval = tApprovedMIDletClass.get();
                try {
                    // The approved class is set only for the duration of construction. The finally
                    // block restores the previous value even if construction throws.
                    tApprovedMIDletClass.set(theClass);
                    obj = theClass.newInstance();
                } finally {
                    tApprovedMIDletClass.set(oldval);
                }
            } else
                obj = theClass.newInstance();

            Application app;
            if (obj instanceof Application)
                app = (Application)obj;
            else {
                // A MIDlet is not an Application. The currently running app stands in and is bound
                // to this bundle.
                if (sMIDletClass != null && sMIDletClass.isInstance(obj))
                    // For MIDlets, use the current (launching) app.
                    app = Application.getCurrentApp();
                else
                    throw new ClassCastException();
            }
            app.mBundle = this;
            return app;
        } catch ( Exception e ) {
            System.err.println( "App Launch (" + mClassName + ") Failed: " + e );
            e.printStackTrace();
            return null;
        }
    }
 
    static final Bundle getStartupAI()
    {
        Thread t = Thread.currentThread();
        return(Bundle)sStartMap.remove(t);
    }

    /** Retrieve this bundle's ID number. */

    public final int getID() { return mID; }
    

    /** Used when an update is installed.  Detaches the running app and,
    if a replacement exists, takes over its contents. */

    final void unload()
    {
        System.err.println( "*** APP '" + mClassName + "' UNLOADING ***" );

        if ( mApp != null )
        {
            // Unbinds the app and removes its IPC completions, network registrations, cache and
            // windows before the fields below are cleared.
            Registrar.cleanupAppForUnload( this );
            mApp.mBundle = null;
            danger.io.NetworkObject.unregister( mApp );
            danger.io.NetworkObject.clearCache( mApp );
            WindowManager.detach( mApp );
        }

        mApp = null;
        mDispatcher = null;
        mRunning = false;

        // if a replacement exists, then copy it into myself

        if ( mReplacement != null )
        {
            Bundle replacement = mReplacement;
            // Cleared first so the replacement is adopted only once.
            mReplacement = null;
        
            // Only the fields below come from the replacement. Names, class name and
            // chooser category stay as this bundle's own.
            mAppName = replacement.mAppName;
            mFlags = replacement.mFlags;
            mLargeIcon = replacement.mLargeIcon;
            mSmallIcon = replacement.mSmallIcon;
            mMiniIcon = replacement.mMiniIcon;
            mVendor = replacement.mVendor;
            mVersion = replacement.mVersion;
            mResources = replacement.mResources;
            mSplashPen = replacement.mSplashPen;
            mID = replacement.mID;

            // The soft caches may hold icons from the old resources. Clearing them makes the
            // getters rebuild from the adopted fields.
            mLargeIconImmutable = null;
            mSmallIconImmutable = null;
            mMiniIconImmutable = null;

            // Contents changed; note it in the logs.
            
            System.err.println( "*** APP '" + mClassName + "' REPLACED ***" );

            // close the chooser window

            Registrar.showChooser( false );

            // if my replacement should be launched on boot, then do so!

            if ( launchOnBoot())
            {
                System.err.println( "*** APP '" + mClassName + "' auto launch on boot ***" );
                Application.launchApp( this );
            }
        }
    }


    /** Get the size of the 'thing' represented by this bundle. */

    public final int getSize() { return mSize; }
    

    /** Construct an event. */

    final Event event( Listener target, int type, int what, int data, Object argument )
    {
        // Requires a dispatcher. After unload() mDispatcher is null and this call throws.
        final Event e = mDispatcher.newOrRecycledEvent();
        e.init( target, type, what, data, argument );
        return e;
    }

    /** Construct an event. */

    final Event event( int type, int what, int data, Object argument )
    {
        final Event e = mDispatcher.newOrRecycledEvent();
        e.init( type, what, data, argument );
        return e;
    }

    /** Construct an event. */

    final Event event( int type, int what, int data )
    {
        final Event e = mDispatcher.newOrRecycledEvent();
        e.init( type, what, data );
        return e;
    }

    /** Construct an event. */

    final Event event( int type )
    {
        final Event e = mDispatcher.newOrRecycledEvent();
        e.init( type );
        return e;
    }

    private final void initDefaults()
    {
        mChooserCategory = "";
    }

    private Bundle()
    {
        initDefaults();
    }

    Bundle( String appName, String className )
    {
        initDefaults();
        mAppName = appName;
        mClassName = className;
        // System bundles are named "sys:" plus the class name; findByName() expects that form.
        mName = "sys:" + mClassName;
        mVersion = Registrar.findComponentVersionByName( mClassName );
        mResources = ResourceDatabase.sSystemDB;
    }

    Bundle( String name, ResourceDatabase db, ComponentVersion v, boolean isSystem ) {
        this( name, db, isSystem );
        mVersion = v;
    }

    Bundle( String name, ResourceDatabase db, boolean isSystem )
    {
        initDefaults();
        mName = name;
        mResources = db;
        mAppName = db.getString( AppResources.ID_APP_NAME );
        mClassName = db.getString( AppResources.ID_APP_CLASS );
        mChooserCategory = db.getString( AppResources.ID_CHOOSER_CATEGORY );

        mLargeIcon = null;
        mSmallIcon = null;
        mMiniIcon = null;

        mVendor= db.getString( AppResources.ID_APP_VENDOR );
        mVersion = Registrar.findComponentVersionByName( mName );

        String flags = db.getString( AppResources.ID_APP_FLAGS );
        // When the no_auto_launch setting is true, an 'L' flag is ignored, so no bundle built here
        // launches on boot.
        boolean doNotAutoLaunch = Settings.getBooleanValue( "no_auto_launch", false );

        // Each character is one flag, so "LC" gives 0x3. Repeated letters are harmless, and
        // unknown letters are logged and skipped.
        if ( flags != null )
            for ( int len = flags.length(), j = 0; j < len; ++j )
                switch ( flags.charAt( j ))
                {
                case 'L':
                    if ( !doNotAutoLaunch ) mFlags |= FLAG_LAUNCH_ON_BOOT;
                    break;
                case 'C':
                    mFlags |= FLAG_DONT_SHOW_IN_CHOOSER_RING;
                    break;
                case 'M':
                    mFlags |= FLAG_SHOW_IN_CHOOSER_MENU;
                    break;
                case 'I':
                    mFlags |= FLAG_INVISIBLE_TO_USER;
                    break;
                case 'D':
                    mFlags |= FLAG_IS_DEBUGGING_TOOL;
                    break;
                case 'F':
                    mFlags |= FLAG_TREAT_AS_CHOOSER_FOLDER;
                    break;
                default:
                    System.err.println( "Unknown app flag '" + flags.charAt( j ) + '\'' );
                }

        // The Library application is a special case...

        if ( isSystem )
        {
            mAppName = "library";
            mFlags |= FLAG_DONT_SHOW_IN_CHOOSER_RING | FLAG_INVISIBLE_TO_USER;
        }
    }
}
