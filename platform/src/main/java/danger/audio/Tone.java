package danger.audio;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.system.Strings;
import danger.util.DEBUG;

import java.lang.ref.WeakReference;

/**
 * A Tone represents an audio sound in a specified media format.
 * Media data may be held in memory, supplied through a ToneRecordStore,
 * or obtained from the application's or the system's resources.
 * <p>
 * If a tone's playback class has the ToneClass.BACKGROUND flag set,
 * looping is turned off when it starts.
 *
 * @see danger.audio.AudioManager
 * @see danger.audio.ToneManager
 * @see danger.audio.ToneRecordStore
 * @see danger.app.Application
 * @see danger.app.ResourceDatabase
 * @see danger.app.Resource
 */
public class Tone implements Playable {

    /**
     * These are the load() results. OK is 0, and failures are negative.
     */
    public interface Errors {
        int OK = 0;
        int NOT_FOUND = -1;
        int NOT_SETUP = -2;
        int NOT_VALID = -3;
    }

    /** A volume value for play() and setVolume() that selects the Tone's default volume. */
    public static final int USE_DEFAULT_VOLUME = -1;

    /** A playback class value for play() that selects the Tone's own class. */
    public static final int USE_DEFAULT_CLASS = -1;

    /** {@link #setPriority Tone priority} level 1. */
    public static final int TONE_PRIORITY_1 = 1;
    /** {@link #setPriority Tone priority} level 2. */
    public static final int TONE_PRIORITY_2 = 2;
    /** {@link #setPriority Tone priority} level 3. */
    public static final int TONE_PRIORITY_3 = 3;
    /** {@link #setPriority Tone priority} level 4. */
    public static final int TONE_PRIORITY_4 = 4;
    /** {@link #setPriority Tone priority} level 5. */
    public static final int TONE_PRIORITY_5 = 5;
    /** The {@link #setPriority Tone priority} a Tone starts with. */
    public static final int DEFAULT_PRIORITY = TONE_PRIORITY_5;

    /** {@link #setPriority Tone priority} level 6. */
    static final int TONE_PRIORITY_6 = 6;
    /** {@link #setPriority Tone priority} level 7. */
    static final int TONE_PRIORITY_7 = 7;
    /** {@link #setPriority Tone priority} level 8. */
    static final int TONE_PRIORITY_8 = 8;
    /** {@link #setPriority Tone priority} level 9. */
    static final int TONE_PRIORITY_9 = 9;
    /** {@link #setPriority Tone priority} level 10, the highest accepted. */
    static final int TONE_PRIORITY_10 = 10;



    // Use the newer looping API if true. Normally just leave this true.
    static boolean sUseNewLoopingAPI = true;

    // Kinds of underlying playback object
    private static final int UNKNOWN = 0;
    private static final int SEQUENCE = 1;
    private static final int SOUND = 2;
    private static final int STREAM = 3;

    // If someone calls setDoneCallbackEvent() before the tone is actually started,
    // we stash it here and apply it once the tone is actually started.
    private Event mCachedDoneEvent;

    // If the tone persists this should match the resource type (SOUND, SEQUENCE, STREAM)
    // while UNKNOWN tells you to parse the resource type. Synch access on mIsLoading.
    private int mType;

    // These allow correct determination of state
    private int mSubType;
    private int mRoute;

    // Objects for internal references; synch access on mIsLoading
    private Sequence mSeq;
    private Sound mSound;
    private int mSoundLoopStart;
    private int mSoundLoopEnd;
    private Stream mStream;

    // Object for storing and parsing binary data without loading directly
    private Object mDataToParse;
    /**
     * This is a weak cache of the bytes from mDataToParse. When it has been reclaimed, the bytes
     * are fetched again.
     */
    private WeakReference mDataRef;

    // Product ID; defaults to "p:<resid>"
    private String mProductID;

    // Resource or record ID
    private int mResourceID;

    private Application mApplication;

    // Unique ID of the underlying playback object, captured on load
    private int mRuntimeID;

    // Origin
    private int mOrigin;

    // Rights
    private int mRights;

    // Looping member variables; same state as underlying object
    private boolean mLoopEnabled;
    private boolean mDefaultLoop;
    private int mLoopCount;

    // synch object for object loading and playback
    private Object mIsLoading;

    /**
     * This field is never assigned in this class. Done events go through mCachedDoneEvent.
     */
    private Event mDoneEvent;

    // Auto-delete flag from the last load()
    private boolean mAutoDelete;

    private int mVolume;
    private int mDefaultVolume;
    private int mPriority;
    private int mTranspose;
    private int mTempo;
    private int mPlaybackFilter;
    private int mOriginalFilter;
    private int mClass;
    private int mPlaybackClass;
    private String mName;
    private String mGroup;



    /** Return the Tone object state back to defaults. */
    private final void pSetDefaults(int resourceID, boolean loop, int pri,
                                    int volume, int filter, int klass,
                                    int route, int rights,
                                    String name, String group)
    {
        mDataToParse    = null;
        mDataRef        = null;
        mSeq            = null;
        mSound          = null;
        mStream         = null;

        mType           = UNKNOWN;
        mTranspose      = 0;
        mTempo          = 100;
        mRights         = rights;
        mOrigin         = 0;
        mLoopEnabled    = loop;
        mDefaultLoop    = loop;
        mLoopCount      = 0;
        mSoundLoopStart = -1;
        mSoundLoopEnd   = -1;
        // The priority is reset first so that an out-of-range pri, which setPriority() rejects,
        // leaves DEFAULT_PRIORITY in place rather than an old value.
        mPriority       = DEFAULT_PRIORITY;

        // The playback objects were nulled above, so this only records the default volume. With no
        // object present, setVolume() just prints its debug note.
        setDefaultVolume(volume);
        setPriority(pri);

        if (name == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("Sound ");
            sb.append(resourceID);
            name = sb.toString();
        }
        if (group == null) {
            group = "Dunsel";
        }
        mName           = name;
        mGroup          = group;
        mPlaybackFilter = filter;
        mOriginalFilter = filter;
        mClass          = klass;
        mPlaybackClass  = klass;

        // mResourceID must be set before setProductID(null), which builds "p:" from it. For
        // example, resource 42 gives "p:42". With a null name, the name is "Sound 42".
        mResourceID     = resourceID;
        setProductID(null);
        setRoute( route);

        // The current application is captured here. Resource lookups later use this application,
        // not whichever one is current at load time.
        mApplication    = Application.getCurrentApp();       // for loading resources in this app
    }

    /** Stop the Tone and remove it from the ToneManager.
     *
     * @see #stop
     */
    public void destroy() {
        // This stops the tone first so that the ToneManager does not remove a tone that is still
        // playing.
        stop();
        ToneManager.destroy(this);
    }

    /**
     * Destroys the playback objects under the load lock. The tone's settings and data remain, so a
     * later load() can rebuild the objects.
     */
    final void pDestroy() {
        synchronized(mIsLoading) {
            if ( mSeq != null) {
                mSeq.destroy();
            }
            if ( mSound != null) {
                mSound.destroy();
            }
            if ( mStream != null) {
                mStream.destroy();
            }
            mStream             = null;
            mSeq                = null;
            mSound              = null;
            mSoundLoopStart     = -1;
            mSoundLoopEnd       = -1;
            // Only in-memory data has its type parsed again on the next load. A resource-backed
            // tone keeps its known type.
            if (mDataToParse != null) {
                mType = UNKNOWN;
            }
        }
    }

    /**
     * Return this object's in-memory audio data as a ToneRecordStore object,
     * together with the tone's settings. If the tone holds no in-memory data,
     * or its type can't be determined, return null.
     *
     * @return Opaque Object that tracks binary MIDI, PCM, MP3, etc. as an
     *         array of bytes, plus the meta-data around it.
     *
     */
    ToneRecordStore createToneRecordStore() {
        ToneRecordStore record = null;

        if (mDataToParse != null) {
            // This assigns mType as a side effect, even when no record is produced.
            mType = pDetermineType();

            switch(mType) {
                case SEQUENCE:  // fall through
                case SOUND:     // fall through
                case STREAM:    // fall through
                    // A subtype of 0 yields no record, even for a recognized type.
                    if ( mSubType != Format.Type.UNKNOWN) {
                        record = new ToneRecordStore( getDataToParse(), mSubType);
                    }
                    break;

                default:
                    System.out.println(
                        "AUDIO:Tone.CreateToneRecordStore can't decode type " +
                        mType + " " + mSubType);
                    break;
            }
        }
        // All settings are copied only when a record was built. Tones without in-memory data
        // always return null.
        if (record != null) {
            record.setName( getName());
            record.setGroupName( getGroupName());
            record.setToneClass( getToneClass());
            record.setToneResourceID( getResourceID());
            record.setTonePriority( getPriority());
            record.setToneFilter( getInitialFilter());
            record.setToneVolume( getDefaultVolume());
            record.setToneLooped( getDefaultLoop());
            record.setToneTempo( getTempo());
            record.setToneTranspose( getTranspose());
            record.setProductID( getProductID());
            record.setToneOrigin( getOrigin());
            record.setToneRoute(getRoute());
            record.setToneRights(getRights());
        }
        return record;
    }

    /**
     * Get the Tone's origin value.
     *
     * @see #setOrigin
     */
    public int getOrigin() {
        return mOrigin;
    }

    /**
     * Set the Tone's origin value.
     *
     * @see #getOrigin
     */
    public void setOrigin(int origin) {
        mOrigin = origin;
    }

    /**
     * Get the Tone's name.
     *
     * @see #getGroupName
     */
    public String getName() {
        return mName;
    }

    /**
     * Set the Tone's name string.
     *
     * @see #getName
     */
    public void setName( String name) {
        mName = name;
    }

    /**
     * Get a Playable item's length in microseconds.
     *
     * @see #setMicrosecondPosition
     * @see #getMicrosecondPosition
     * @see #getMillisecondLength
     * @see #getMillisecondPosition
     *
     * @return The length of the Playable item in microseconds
     */
    public int getMicrosecondLength() {
        if (mSeq != null) {
            return mSeq.getMicrosecondLength();
        }
        if (mSound != null) {
            return mSound.getMicrosecondLength();
        }
        if (mStream != null) {
            return mStream.getMicrosecondLength();
        }
        return 0;
    }

    /**
     * Set a Playable item's play position in microseconds.
     *
     * @param ticks The position in microseconds
     *
     * @see #setMillisecondPosition
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #getMillisecondLength
     * @see #getMillisecondPosition
     */
    public void setMicrosecondPosition(int ticks) {
        if (mSeq != null) {
            mSeq.setMicrosecondPosition(ticks);
        }
        if (mSound != null) {
            mSound.setMicrosecondPosition(ticks);
        }
        if (mStream != null) {
            mStream.setMicrosecondPosition(ticks);
        }
    }

    /**
     * Get a Playable item's current play position in microseconds.
     *
     * @see #getMicrosecondLength
     * @see #setMicrosecondPosition
     * @see #getMillisecondLength
     * @see #getMillisecondPosition
     *
     * @return A Playable item's current position, in microseconds
     */
    public int getMicrosecondPosition() {
        if (mSeq != null) {
            return mSeq.getMicrosecondPosition();
        }
        if (mSound != null) {
            return mSound.getMicrosecondPosition();
        }
        if (mStream != null) {
            return mStream.getMicrosecondPosition();
        }
        return 0;
    }

    /**
     * Get a Playable item's length in milliseconds
     *
     * @see #setMillisecondPosition
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #getMillisecondPosition
     *
     * @return The length of a Playable item, in milliseconds
     */
    public int getMillisecondLength() {
        // Integer division truncates. For example, 1999 µs gives 1 ms.
        return getMicrosecondLength() / 1000;
    }

    /**
     * Set a Playable item's play position in milliseconds
     *
     * @param mSec The Playable item's position in milliseconds
     *
     * @see #setMicrosecondPosition
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #getMillisecondLength
     * @see #getMillisecondPosition
     */
    public void setMillisecondPosition(int mSec) {
        // The product fits an int only up to 2147483 ms. Larger values wrap around.
        setMicrosecondPosition(1000 * mSec);
    }

    /**
     * Return a playable item's play position in milliseconds
     *
     * @see #getMicrosecondLength
     * @see #setMicrosecondPosition
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #getMillisecondLength
     * @see #setMillisecondPosition
     *
     * @return the Playable item's current position, in milliseconds
     */
    public int getMillisecondPosition() {
        return getMicrosecondPosition() / 1000;
    }

    /**
     * Start (and implicitly load if necessary) an existing Tone object
     * with its default volume, class and current filter. Runs the tone
     * synchronously.
     *
     * @see #play(int volume)
     * @see #play(int volume, int playbackFilter)
     * @see #play(int volume, int playbackFilter, int PlaybackClass)
     * @see #playSync(int volume, int playbackFilter)
     * @see #playSync(int volume, int playbackFilter, int playbackClass)
     * @see #start()
     * @see #startWithFilter
     * @see #stop()
     *
     * @return always <code>true</code>.
     */
    public boolean startDefault() {
        pPlay( USE_DEFAULT_VOLUME, mPlaybackFilter, USE_DEFAULT_CLASS, true);
        return true;
    }

    /**
     * Start (and implicitly load, if necessary) a tone object with
     * the provided playback filter. Runs the tone synchronously.
     *
     * @see #play(int volume)
     * @see #play(int volume, int playbackFilter)
     * @see #play(int volume, int playbackFilter, int playbackClass)
     * @see #playSync(int volume, int playbackFilter)
     * @see #playSync(int volume, int playbackFilter, int playbackClass)
     * @see #start()
     * @see #startDefault
     * @see #stop()
     *
     * @return always <code>true</code>.
     */
    public boolean startWithFilter(int filter) {
        pPlay( USE_DEFAULT_VOLUME, filter, USE_DEFAULT_CLASS, true);
        return true;
    }

    /**
     * Return the pause state of a playable item.
     *
     * @see #pause()
     * @see #resume()
     *
     * @return <code>true</code> if the Playable item is is currently paused;
     *         <code>false</code> if not.
     */
    public boolean isPaused()
    {
        if (mSeq != null) {
            return mSeq.isPaused();
        }
        if (mSound != null) {
            return mSound.isPaused();
        }
        if (mStream != null) {
            return mStream.isPaused();
        }
        return false;
    }

    /**
     * Pause a playable item.
     *
     * @see #isPaused()
     * @see #resume()
     */
    public void pause()
    {
        if (mSeq != null) {
            mSeq.pause();
        }
        if (mSound != null) {
            mSound.pause();
        }
        if (mStream != null) {
            mStream.pause();
        }
    }

    /** Resume a paused playable item. */
    public void resume()
    {
        if (mSeq != null) {
            mSeq.resume();
        }
        if (mSound != null) {
            mSound.resume();
        }
        if (mStream != null) {
            mStream.resume();
        }
    }

    /**
     * Get the Tone object's group name.
     *
     * @see #getName
     */
    public String getGroupName() {
        // class bit CUSTOM forces the group name to a system string
        if ((mClass & ToneClass.CUSTOM) == ToneClass.CUSTOM) {
            // Class bit CUSTOM overwrites mGroup itself, so the system string also replaces the stored
            // group name for later callers.
            mGroup = Strings.get(SystemStrings.ID_IMPORT_GROUP_NAME);
        }
        return mGroup;
    }

    /**
     * Get the playback filters for the current tone playback.
     * If the playback filters have been modifed by the user,
     * these flags might not directly match the original values
     * for the Tone's audio data.
     *
     * @see ToneFilter
     * @see #getInitialFilter
     */
    public int getPlaybackFilter() {
        return mPlaybackFilter;
    }

    /**
     * Get the playback filters for the current tone
     *
     * @see ToneFilter
     * @see #getPlaybackFilter
     */
    public int getInitialFilter() {
        return mOriginalFilter;
    }

    /**
     * Get the playback class for the current tone playback.
     * If the playback class has been modifed by the user,
     * this flag might not directly match the original values
     * for the Tone's audio data. Normally this is identical
     * to the value returned by Tone.getToneClass();
     *
     * @see ToneClass
     * @see #getToneClass
     */
    public int getPlaybackClass() {
        return mPlaybackClass;
    }

    /**
     * Get the Tone object's class membership.
     * This determines the volume class of the sound.
     *
     * @see ToneClass
     * @see #setToneClass
     */
    public int getToneClass() {
        return mClass;
    }

    /**
     * Set the Tone Object's class membership. This determines the volume class
     * of the sound. This class is used for all playbacks of the associated tone.
     *
     * @see ToneClass
     * @see #getToneClass
     *
     * @param klass One or more bits from ToneClass
     */
    public void setToneClass( int klass) {
        pSetVolumeClass( klass);
        mClass          = klass;
    }

    private final void pSetVolumeClass( int klass) {
        if ( mSeq != null) {
            mSeq.setVolumeClass( ToneClass.toVolumeClass( klass));
        }
        if ( mSound != null) {
            mSound.setVolumeClass( ToneClass.toVolumeClass( klass));
        }
        if ( mStream != null) {
            mStream.setVolumeClass( ToneClass.toVolumeClass( klass));
        }
    }

    /**
     * Obtain the unique ID assigned to the object.
     *
     * @see #getUniqueID
     * @see #getResourceID
     * @see #setResourceID
     * @see #getRuntimeID
     * @see #setRuntimeID
     */
    public int getUniqueID() {
        // The lookup order here is Sound, Stream, Sequence, which differs from isLoaded() and
        // isDone().
        if (mSound != null) {
            return mSound.getUniqueID();
        } else if (mStream != null) {
            return mStream.getUniqueID();
        } else if (mSeq != null) {
            return mSeq.getUniqueID();
        }
        return 0;
    }

    /**
     * Obtain the run time ID assigned to the object.
     *
     * @see #getUniqueID
     * @see #getResourceID
     * @see #setResourceID
     * @see #getRuntimeID
     * @see #setRuntimeID
     */
    public int getRuntimeID() {
        return mRuntimeID;
    }

    /**
     * Captures the ID once. getRuntimeID() keeps this value after the object is destroyed, and it
     * is 0 if nothing was loaded.
     */
    void setRuntimeID() {
        mRuntimeID = getUniqueID();
    }

    /**
     * Return the unique (vendor) product identifier of the Tone object,
     * if set, or the "p:dd" string tag if not set.
     *
     * @see #setProductID
     *
     * @return A string with the product ID (if set) or
     *   "p:dd" if not. <code>dd</code> is the contents of the resource ID
     */
    public String getProductID() {
        return mProductID;
    }

    /**
     * Set the unique (vendor) product identifier for the current Tone object.
     *
     * @see #getProductID
     *
     * @param productID The product ID, or null for "p:" followed by the resource ID
     */
    public void setProductID( String productID) {
        if (productID == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("p:");
            sb.append(mResourceID);
            productID = sb.toString();
        }
        mProductID = productID;
    }

    /**
     * Get rights associated with the tone.
     * You can disable Tone.getData() and getFormattedData() on a per-tone basis
     *
     * @see ToneRights
     * @see #getData()
     * @see #getFormattedData()
     * @see #setRights
     */
    public int getRights() {
        return mRights;
    }

    /**
     * Set rights values for the Tone. Calls are ignored once rights
     * other than zero are set.
     *
     * @see ToneRights
     *
     * @param rights A set of rights flags
     */
    public void setRights( int rights) {
        // Rights can be set only while they are still zero. Once nonzero, later calls are ignored,
        // including calls that pass zero.
        if (mRights == 0) {
            mRights = rights;
        }
    }

    private final int pGetPrivateResourceID() {
        // Any mClass bits above the low 16 are cleared out of the resource ID before the resource
        // is looked up. For example, mClass 0x00010002 with resource ID 0x00010005 gives
        // 0x00000005. When the upper class bits are zero, the ID passes through unchanged.
        if ((mClass & ~0xffff) != 0) {
            return mResourceID & ~(mClass & ~0xffff);
        } else {
            return mResourceID;
        }
    }

    /**
     * Get a resource ID for the Tone object
     *
     * @see #setResourceID
     *
     * @return The tone resource ID
     */
    public int getResourceID() {
        return mResourceID;
    }

    /**
     * Set a resource ID for the Tone object
     *
     * @see #getResourceID
     *
     * @param id The tone resource ID
     */
    public void setResourceID( int id) {
        mResourceID    = id;
    }

    /**
     * Set the event to be dispatched when the sound or song has finished.
     * If nothing is loaded yet, the event is applied when the tone starts.
     *
     * @see danger.app.EventType
     * @see #setStoppedCallbackEvent
     */
    public void setDoneCallbackEvent(Event done) {
        // Only the first loaded object in the order Sound, Stream, Sequence receives the event.
        // With nothing loaded, the event is kept and applied when pStart() runs.
        if (mSound != null) {
            mSound.setDoneCallbackEvent(done, true);
        } else if (mStream != null) {
            mStream.setDoneCallbackEvent(done, true);
        } else if (mSeq != null) {
            mSeq.setDoneCallbackEvent(done, true);
        } else {
            // Unable to apply event, so save it for later
            mCachedDoneEvent = done;
        }
    }

    /**
     * Set the event to be dispatched when the sound or song is stopped.
     *
     * @see #setDoneCallbackEvent
     * @see danger.app.EventType
     */
    public void setStoppedCallbackEvent(Event stopped) {
        // Unlike the done event, nothing is kept here. With nothing loaded, the call has no
        // effect.
        if (mSound != null) {
            mSound.setStoppedCallbackEvent(stopped, true);
        }
        if (mStream != null) {
            mStream.setStoppedCallbackEvent(stopped, true);
        }
        if (mSeq != null) {
            mSeq.setStoppedCallbackEvent(stopped, true);
        }
    }

    private final void pPlay( int volume, int playbackFilter, int playbackClass, boolean sync ) {
        mPlaybackFilter = playbackFilter;
        // -1 is USE_DEFAULT_CLASS and selects the tone's own class. The filter and class are
        // recorded before loading, so pStart() uses them.
        if ( playbackClass == USE_DEFAULT_CLASS) {
            mPlaybackClass = mClass;
        } else {
            mPlaybackClass = playbackClass;
        }

        if (!isLoaded()) {
            if ( sync) {
                // load() resets the object to the default volume, so the requested volume must be
                // applied after it and not before.
                load( true);                                // loads synchronously
                setVolume( volume);
                startSync();                                // play tone synchronously
            } else {
                // The ToneManager receives the volume and handles loading and playback. This path
                // does not touch the volume here.
                ToneManager.add( this, volume);             // loading and playback left to the ToneManager
            }
        } else {
            setVolume( volume);
            if ( sync) {
                startSync();                                // play tone synchronously
            } else {
                start();                                    // play loaded tone asynchronously
            }
        }
    }

    /**
     * Play the Tone object asynchronously with its current filter, its own
     * class and the provided volume.
     *
     * @see #play(int volume, int playbackFilter)
     * @see #play(int volume, int playbackFilter, int playbackClass)
     * @see #playSync(int volume, int playbackFilter)
     * @see #playSync(int volume, int playbackFilter, int playbackClass)
     * @see #start()
     * @see #startWithFilter
     * @see #stop()
     * @see #startDefault()
     *
     * @param volume The volume to set for the tone, or USE_DEFAULT_VOLUME.
     */
    public void play( int volume) {
        pPlay( volume, mPlaybackFilter, USE_DEFAULT_CLASS, false);
    }

    /**
     * Play the Tone object asynchronously with the provided filter(s) and volume.
     *
     * @param volume The volume to set for the tone, or USE_DEFAULT_VOLUME.
     * @param playbackFilter Playback filter for the Tone
     *
     * @see #play(int volume)
     * @see #play(int volume, int playbackFilter, int playbackClass)
     * @see #playSync(int volume, int playbackFilter)
     * @see #playSync(int volume, int playbackFilter, int playbackClass)
     * @see #start()
     * @see #startWithFilter
     * @see #stop()
     * @see #startDefault()
     *
     * @see ToneFilter
     */
    public void play( int volume, int playbackFilter) {
        pPlay( volume, playbackFilter, USE_DEFAULT_CLASS, false);
    }

    /**
     * Play the Tone object synchronously with the provided filter(s) and volume.
     *
     * @see #play(int volume)
     * @see #play(int volume, int playbackFilter)
     * @see #play(int volume, int playbackFilter, int playbackClass)
     * @see #playSync(int volume, int playbackFilter, int playbackClass)
     * @see #start()
     * @see #startWithFilter
     * @see #stop()
     * @see #startDefault()
     *
     * @see ToneFilter
     *
     * @param volume The volume to set for the tone, or USE_DEFAULT_VOLUME.
     * @param playbackFilter Playback filter for the Tone
     */
    public void playSync( int volume, int playbackFilter) {
        pPlay( volume, playbackFilter, USE_DEFAULT_CLASS, true);
    }

    /**
     * Play the Tone object asynchronously with the provided filter(s), class and volume.
     *
     * @param volume The volume to set for the tone, or USE_DEFAULT_VOLUME.
     * @param playbackFilter Playback filter for the Tone
     * @param playbackClass Playback class for the Tone, or USE_DEFAULT_CLASS
     *
     * @see #play(int volume)
     * @see #play(int volume, int playbackFilter)
     * @see #playSync(int volume, int playbackFilter)
     * @see #start()
     * @see #startWithFilter
     * @see #stop()
     * @see #startDefault()
     *
     * @see ToneFilter
     * @see ToneClass
     */
    public void play( int volume, int playbackFilter, int playbackClass) {
        pPlay( volume, playbackFilter, playbackClass, false);
    }

    /**
     * Play the Tone object synchronously with the provided filter(s), class and volume.
     *
     * @param volume The volume to set for the tone, or USE_DEFAULT_VOLUME.
     * @param playbackFilter Playback filter for the Tone
     * @param playbackClass Playback class for the Tone, or USE_DEFAULT_CLASS
     *
     * @see #play(int volume)
     * @see #play(int volume, int playbackFilter)
     * @see #play(int volume, int playbackFilter, int playbackClass)
     * @see #playSync(int volume, int playbackFilter)
     * @see #start()
     * @see #startWithFilter
     * @see #stop()
     * @see #startDefault()
     *
     * @see ToneFilter
     * @see ToneClass
     */
    public void playSync( int volume, int playbackFilter, int playbackClass) {
        pPlay( volume, playbackFilter, playbackClass, true);
    }

    /**
     * Set the transpose scaling factor
     *
     * @see #getTranspose
     * @see #setTempo
     * @see #getTempo
     */
    public void setTranspose( int transpose) {
        mTranspose = transpose;
        if (mSeq != null) {
            mSeq.setTranspose( transpose);
        }
    }

    /**
     * Get the Tone objects current transpose scaling factor
     *
     * @see #getTranspose
     * @see #setTempo
     * @see #getTempo
     */
    public int getTranspose() {
        return mTranspose;
    }

    /**
     * Set the Tone objects current tempo
     *
     * @see #getTranspose
     * @see #setTranspose
     * @see #getTempo
     */
    public void setTempo( int tempo ) {
        mTempo = tempo;
        if (mSeq != null) {
            mSeq.setMasterTempo( tempo);
        }
    }

    /**
     * Get the Tone objects current tempo
     *
     * @see #getTranspose
     * @see #setTranspose
     * @see #setTempo
     */
    public int getTempo() {
        return mTempo;
    }

    /**  Set the priority level for the current Tone and any loaded
     * playback object. Levels outside {@link #TONE_PRIORITY_1} to
     * {@link #TONE_PRIORITY_10} are rejected with a message.
     *
     * @see #getPriority
     * @see danger.audio.Tone#TONE_PRIORITY_1
     * @see #TONE_PRIORITY_2
     * @see #TONE_PRIORITY_3
     * @see #TONE_PRIORITY_4
     * @see #TONE_PRIORITY_5
     * @see #DEFAULT_PRIORITY
     *
     * @param level An integer priority level
     */
    public void setPriority(int level) {
        // Only levels 1 through 10 are accepted. A rejected level changes neither mPriority nor
        // any loaded object.
        if ((level < TONE_PRIORITY_1) || (level > TONE_PRIORITY_10)) {
            System.out.println("setPriority: level out of range: " + level);
            return;
        }
        mPriority = level;
        if ( mSeq != null) {
            mSeq.setPriority( level);
        }
        if ( mSound != null) {
            mSound.setPriority( level);
        }
        if ( mStream != null) {
            mStream.setPriority( level);
        }
    }

    /**
     * Return the priority level of the Tone object.
     *
     * @return The priority level
     * @see #setPriority
     * @see danger.audio.Tone#TONE_PRIORITY_1
     * @see #TONE_PRIORITY_2
     * @see #TONE_PRIORITY_3
     * @see #TONE_PRIORITY_4
     * @see #TONE_PRIORITY_5
     * @see #DEFAULT_PRIORITY
     *
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Get the default volume associated with the Tone object.
     * This is the volume that the tone will play at unless you change it.
     *
     * @see #setDefaultVolume
     *
     * @return The default volume for the tone
     */
    public int getDefaultVolume() {
        return mDefaultVolume;
    }

    /** Set the default volume associated with the Tone object.
     *
     * @see #getDefaultVolume
     *
     * @param volume The volume to set for the tone.
     */
    public void setDefaultVolume( int volume) {
        // This also applies the volume now, replacing the current volume on any loaded object.
        mDefaultVolume = volume;
        setVolume( volume);
    }

    /** Set the volume associated with the Tone object.
     *
     * @see ToneClass
     *
     * @param volume The volume to set for the tone, or USE_DEFAULT_VOLUME.
     */
    public void setVolume( int volume ) {
        // USE_DEFAULT_VOLUME is -1, so a literal volume of -1 always means the default volume.
        if ( volume == USE_DEFAULT_VOLUME) {
            volume = mDefaultVolume;
        }
        mVolume         = volume;
        Tools.debugPrint( AudioManager.DEBUG_TONE,"AUDIO: Tone.setVolume(" + mVolume + ')' );
        // The volume class is reapplied from the playback class before the level is set. Only the
        // first loaded object in the order Sequence, Sound, Stream receives the volume.
        pSetVolumeClass( mPlaybackClass);
        if ( mSeq != null) {
            mSeq.setVolume( volume);
        } else {
            if ( mSound != null) {
                mSound.setVolume( volume);
            } else {
                if ( mStream != null) {
                    mStream.setVolume( volume);
                } else {
                    Tools.debugPrint( AudioManager.DEBUG_TONE, "AUDIO:Tone.setVolume() - "+mName+" object is NULL!!!" );
                }
            }
        }
    }

    /**
     * Get the volume associated with the Tone object
     *
     * @see #setVolume
     * @see #getDefaultVolume()
     * @see #setDefaultVolume(int)
     *
     * @return The volume of the loaded playback object, or 0 if nothing is loaded
     */
    public int getVolume() {
        int volume = 0;

        if ( mSeq != null) {
            volume = mSeq.getVolume();
        } else {
            if ( mSound != null) {
                volume = mSound.getVolume();
            } else {
                if ( mStream != null) {
                    volume = mStream.getVolume();
                } else {
                    Tools.debugPrint( AudioManager.DEBUG_TONE, "AUDIO:Tone.getVolume() - "+mName+" object is NULL!!!" );
                }
            }
        }
        // With nothing loaded, mVolume becomes 0 as well.
        mVolume = volume;
        return volume;
    }

   /** Set the output route for the channel.
     *
     * @see #getRoute
     *
     * @param route Hardware output.
     */
    public void setRoute( int route) {
        mRoute = route;
        if ( mSeq != null) {
            mSeq.setRouteBus( route);
        }
        if ( mSound != null) {
            mSound.setRouteBus( route);
        }
        if ( mStream != null) {
            mStream.setRouteBus( route);
        }
    }

   /** Get the output route for the channel.
     *
     * @see #setRoute
     *
     * @return Hardware output route
     */
    public int getRoute() {
        return mRoute;
    }

    /** Set the number of times that a Tone object loops.
     * <br><b>WARNING:</b> no error is indicated if this method is used
     * inappropriately, e.g. with an object of the wrong type or with an 
     * out of range looping value.
     *
     * @see #getLoops
     * @see #setLoopCount
     *
     * @param loops Number of times to loop the current tone.
     */
    public void setLoops( int loops ) {
        if ( mSeq != null) {
            Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:Seq setLoops("+loops+')' );
            mSeq.setLoops( loops );
        }
        if ( mSound != null) {
            Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:Sound setLoops("+loops+')' );
            mSound.setLoops( loops);
        }
        if ( mStream != null) {
            Tools.debugPrint( AudioManager.DEBUG_STREAM, "AUDIO:Stream setLoops("+loops+')' );
            mStream.setLoops( loops);
        }
    }

    /**
     * Get the number of times that a Tone object loops.
     *
     * @see #setLoops
     * @see #getLoopCount
     * @see #setLoopCount
     *
     * @return The number of loops for the tone, or 0 if nothing is loaded
     */
    public int getLoops() {
        if ( mSeq != null) {
            return mSeq.getLoops();
        } else {
            if ( mSound != null) {
                return mSound.getLoops();
            } else {
                if ( mStream != null) {
                    return mStream.getLoops();
                }
            }
        }
        return 0;
    }

     /**
      * Return the default Tone looping enabled value.
      *
      * @see #getLoop()
      * @see #setLoop(boolean)
      * @see #setLoopingEnabled(boolean)
      * @see #isLoopingEnabled()
      * @see #getDefaultLoopEnable()
      *
      * @return <code>true</code> if default Tone looping is on;
      *  <code>false</code> if off
     */
    public boolean getDefaultLoop() {
        return mDefaultLoop;
    }
    
    /** Get whether looping is turned on for a Tone. Alias for isLoopingEnabled.
     *
     * @see #setLoop(boolean on)
     * @see #setLoopingEnabled(boolean)
     * @see #isLoopingEnabled()
     * @see #getDefaultLoop()
     * @see #getDefaultLoopEnable()
     *
     * @return <code>true</code> if looping is on for the tone;
     *          <code>false</code> if looping is off
     */

    public boolean getLoop() {
        return mLoopEnabled;
    }

    /** Turn looping on or off for a Tone.
     * <br><b>WARNING:</b>     no error is indicated if this method is used
     * inappropriately, e.g. with an object of the wrong type or with an 
     * out of range looping value.
     *
     * @see #getLoop
     * @see #setLoopingEnabled(boolean on)
     * @see #isLoopingEnabled()
     * @see #setLoopCount(int loops)
     * @see #getLoopCount()
     *
     * @param on <code>true</code> to turn on looping; <code>false</code> to turn off looping.
     */
    public void setLoop( boolean on ) {
        mLoopEnabled  = on;
        if ( on ) {
            if ( mSeq != null) {
                Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:Sequence loop set to 32767" );
                // Sequences and streams use a loop count of 32767 to keep looping. Sounds use the
                // loop points saved in pLoadSound(), or -1/-1 if they were never loaded.
                mSeq.setLoops( 32767 );
            }
            if ( mSound != null) {
                Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:Sound loop start "+mSoundLoopStart+' '+mSoundLoopEnd);
                mSound.setSampleLoopPoints( mSoundLoopStart, mSoundLoopEnd );
            }
            if ( mStream != null) {
                mStream.setLoops( 32767 );
            }
        } else {
            if ( mSeq != null) {
                Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:Sequence loop set to zero" );
                mSeq.setLoops( 0);
            }
            if ( mSound != null) {
                Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:Sound loop set to zero" );
                // Sounds stop looping through zero loop points, not through a loop count.
                mSound.setSampleLoopPoints( 0, 0 );
            }
            if ( mStream != null) {
                Tools.debugPrint( AudioManager.DEBUG_STREAM, "AUDIO:Stream setLoop(OFF)");
                mStream.setLoops( 0 );
                if ( mSeq == null && mSound == null && mStream == null) {
                    Tools.debugPrint( "AUDIO:tone.setLoop(" + (on?"on":"off") + ") but object is NULL!!!" );
                }
            }
        }
    }

    /** Turn looping on or off for a Tone.
     * <br><b>WARNING:</b> no error is indicated if this method is used
     * inappropriately, e.g. with an object of the wrong type.
     *
     * @see #setLoopCount
     * @see #getLoop
     * @see #setLoop
     * @see #isLoopingEnabled()
     *
     * @param on <code>true</code> to enable looping, <code>false</code> to disable looping
     */
    public void setLoopingEnabled(boolean on) {
        mLoopEnabled  = on;
		// The stored loop count is pushed first, and then the enable flag. Only the first loaded
		// object in the order Sequence, Sound, Stream receives either call.
		setLoopCount( mLoopCount);

        if (mSeq != null) {
            Tools.debugPrint(AudioManager.DEBUG_SEQUENCE,
                "AUDIO:Tone.setLoopingEnabled(" + (on?"on":"off") + ") Sequence");
            mSeq.setLoopingEnabled(on);
        } else if (mSound != null) {
			Tools.debugPrint(AudioManager.DEBUG_SOUND,
				"AUDIO:Tone.setLoopingEnabled(" + (on?"on":"off") + ") Sound");
            mSound.setLoopingEnabled(on);
        } else if (mStream != null) {
			Tools.debugPrint(AudioManager.DEBUG_STREAM,
				"AUDIO:Tone.setLoopingEnabled(" + (on?"on":"off") + ") Stream");
            mStream.setLoopingEnabled(on);
        } else {
            Tools.debugPrint("AUDIO:Tone.setLoopingEnabled(" +
              (on?"on":"off") + ") but object is NULL!!!");
        }
    }

    /**
     * Return the current state of the tone looping enable.
     *
     * @see #getLoop()
     * @see #setLoop(boolean)
     * @see #setLoopingEnabled(boolean)
     * @see #isLoopingEnabled()
     * @see #getDefaultLoop()
     * @see #getDefaultLoopEnable()
     *
     * @return <code>true</code> if tone looping is on; <code>false</code> if off.
     */
    public boolean isLoopingEnabled() {
        return mLoopEnabled;
    }

    /** Call this method to set the number of times a tone will loop.
     * <br><b>WARNING:</b> no error is indicated if this method is used
     * inappropriately, e.g. with an object of the wrong type.
     *
     * @see #setLoop
     * @see #setLoopingEnabled(boolean)
     * @see #isLoopingEnabled()
     *
     * @param loopCount Number of times to loop a tone.
     */
    public void setLoopCount(int loopCount) {
		// The count is kept even with nothing loaded, and pStart() applies it through
		// setLoopingEnabled().
		mLoopCount = loopCount;

        if (mSeq != null) {
			Tools.debugPrint(AudioManager.DEBUG_SEQUENCE,
                "AUDIO:Seq setLoopCount(" + loopCount + ')');
            mSeq.setLoopCount(loopCount);
        } else if (mSound != null) {
			Tools.debugPrint(AudioManager.DEBUG_SOUND,
                "AUDIO:Sound setLoopCount(" + loopCount + ')');
            mSound.setLoopCount(loopCount);
        } else if (mStream != null) {
			Tools.debugPrint(AudioManager.DEBUG_STREAM,
                "AUDIO:Stream setLoopCount(" + loopCount + ')');
            mStream.setLoopCount(loopCount);
        } else {
            Tools.debugPrint("AUDIO:Tone.setLoopCount(" + loopCount +
                             ") - object is NULL; setting mLoopCount");
        }
    }

    /**
     * Call this method to read the persistent value loop count.
     *
     * @see #setLoop
     * @see #setLoopCount
     * @see #setLoopingEnabled(boolean)
     * @see #isLoopingEnabled()
     *
     * @return if a previous setLoopCount call, then that count.
     * Otherwise, a loop count of 0.
     */
    public int getLoopCount () {
        return mLoopCount;
    }

     /**
      * Return the default Tone looping enabled value.
      *
      * @see #setLoop(boolean on)
      * @see #setLoopingEnabled(boolean)
      * @see #isLoopingEnabled()
      * @see #getDefaultLoop()
     */
    public boolean getDefaultLoopEnable() {
        return mDefaultLoop;
    }

    /** Determine if a Tone is done playing.
     *
     * @return true if the Tone object has finished playing, or nothing is loaded.
     */
    public boolean isDone() {
        // With nothing loaded, the tone reports done.
        if ( mSeq != null) {
            return mSeq.isDone();
        } else if ( mStream != null) {
            return mStream.isDone();
        } else if ( mSound != null) {
            return mSound.isDone();
        }
        return true;
    }

    /** Test for sound filter in Tone.
      *
      * @return true if the sound filter is set.
      */
    public boolean hasSound() {
        // Without the SOUND bit, pStart() plays at volume 0.
        if ((mPlaybackFilter & ToneFilter.SOUND) != 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /** Test for buzzer filter in current Tone.
      *
      * @return true if the buzzer filter is set.
      */
    public boolean hasBuzzer() {
        if ((mPlaybackFilter & ToneFilter.BUZZER) != 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /** Test for flasher filter in current Tone.
      *
      * @return true if the flasher filter is set.
      */
    public boolean hasFlasher() {
        if ((mPlaybackFilter & ToneFilter.FLASHER) != 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Stop the Tone through the ToneManager.
     *
     * @see #startDefault
     */
    public void stop() {
        ToneManager.stop( this);
    }

    /**
     * Stop the underlying playback object.
     */
    void pStop() {
        // This is called by the ToneManager. Stops every loaded object under the load lock so that
        // it cannot overlap a load in progress.
        synchronized(mIsLoading) {
            if ( mSeq != null) {
                mSeq.stop();
            }
            if ( mSound != null) {
                mSound.stop();
            }
            if ( mStream != null) {
                mStream.stop();
            }
        }
    }

    /**
     * Start (play) the Tone object asynchronously through the ToneManager.
     *
     * @see #play(int volume)
     * @see #playSync(int volume, int playbackFilter)
     * @see #playSync(int volume, int playbackFilter, int playbackClass)
     * @see #startWithFilter
     * @see #startDefault()
     */
    void start() {
        ToneManager.start( this);
    }

    /**
     * Start the Tone synchronously through the ToneManager.
     *
     * @see #startDefault()
     */
    void startSync() {
        ToneManager.startSync( this);
    }

    /**
     * Start the loaded playback object, applying filter, mute, route,
     * looping, priority, transpose and tempo. Does nothing if the Tone
     * isn't loaded.
     */
    void pStart() {
        synchronized( mIsLoading) {
            // getVolume() reads the volume back from the loaded object and overwrites mVolume. If
            // nothing is loaded, the starting volume is 0.
            int     iVolume = getVolume();
            // Masking with the original filter means a playback filter can only narrow the
            // pathways the tone was created with, never add new ones. For example, a playback
            // filter of 0x7 with an original filter of 0x3 gives 0x3.
            int     iFilter = mPlaybackFilter & mOriginalFilter;            // filter off unsupported stuff
            int     iRoute  = mRoute;
            boolean fMute   = false;

            if ( isLoaded()) {
                if ( !hasSound()) {                                         // override volume
                    iVolume     = 0;
                }
                pSetVolumeClass( mPlaybackClass);                           // reset volume class
                if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_TONE)) {
                }
                // While a phone call is active, only tones with class bit ON_PHONE play normally. Any
                // other tone is muted and also loses filter bit BUZZER.
                if ( Tools.isPhoneActive()) {
                    if (( mPlaybackClass & ToneClass.ON_PHONE) == 0) {      // tone doesn't play while on the phone
                        fMute       = true;
                        iFilter     &= ~ToneFilter.BUZZER;                  // and no shaking either
                        Tools.debugPrint( "AUDIO:tone trying to play, but we're on the phone" );
                    }
                } else {                                                    // not on phone
                    // When no call is active, a tone with class bit ON_PHONE_ONLY is muted instead.
                    if (( mPlaybackClass & ToneClass.ON_PHONE_ONLY) == ToneClass.ON_PHONE_ONLY) { // phone-only tone
                        fMute       = true;                                 // tone can't play; mute it out of existence
                        Tools.debugPrint( "AUDIO:phone-only tone trying to play, but we're NOT on the phone" );
                    }
                }
                // These media-stream rules run after the phone rules and can only add muting or
                // rerouting. They never undo a mute set above.
                if ( AudioManager.isMediaStreamPlaying( AudioManager.MEDIA_ANY)) {
                    if (( mPlaybackClass & 4) == 4) {                       // tone is muted over media streams
                        fMute       = true;
                    } else {
                        Tools.debugPrint( "AUDIO:tone.pStart - "+mGroup+":"+mName+" playing over mediastream" );
                        Tools.debugPrint( "AUDIO:tone.pStart -  playing over mediastream, mClass " + mClass + " mPlaybackClass " + mPlaybackClass);
                    }
                    // Any of class bits MEDIAPLAYER_FORCE_FOLLOW moves the output to route 3 for this
                    // start only. mRoute itself is left unchanged.
                    if (( mPlaybackClass & ToneClass.MEDIAPLAYER_FORCE_FOLLOW) != 0) { // reroute while a media stream plays
                        iRoute      = 3;
                        Tools.debugPrint( "AUDIO:tone -  background alert FOLLOWS when we're playing a media stream" );
                    }
                }
                switch (mType) {
                    case SEQUENCE:                                          // start a Sequence object
                        if (mSeq != null) {
                            // A done event stashed by setDoneCallbackEvent() is handed over here
                            // and cleared, so it is applied to one start only.
                            if (mCachedDoneEvent != null) {
                                mSeq.setDoneCallbackEvent(mCachedDoneEvent);
                                mCachedDoneEvent = null;
                            }
                            mSeq.setMute( fMute);
                            mSeq.setRouteBus( iRoute);
                            mSeq.start( iFilter, iVolume);                  // play it
                        }
                        break;

                    case SOUND:                                             // start a Sound playback
                        if (mSound != null) {
                            if (mCachedDoneEvent != null) {
                                mSound.setDoneCallbackEvent(mCachedDoneEvent);
                                mCachedDoneEvent = null;
                            }
                            mSound.setMute( fMute);
                            mSound.setRouteBus( iRoute);
                            mSound.setVolume( iVolume);
                            mSound.start( 0, iFilter);
                        }
                        break;

                    case STREAM:                                            // start a Stream playback
                        if (mStream != null) {
                            if (mCachedDoneEvent != null) {
                                mStream.setDoneCallbackEvent(mCachedDoneEvent);
                                mCachedDoneEvent = null;
                            }
                            mStream.setMute( fMute);
                            mStream.setRouteBus( iRoute);
                            mStream.setVolume( iVolume);
                            mStream.start( 0, iFilter);
                        }
                        break;
                }
                
                // Class bit BACKGROUND forces looping off after the object has started.
                // setLoopingEnabled(false) and setLoop(false) also clear mLoopEnabled, so the
                // tone's loop flag stays false on later plays until something sets it again.
                if ((mPlaybackClass & ToneClass.BACKGROUND) == ToneClass.BACKGROUND) {
					Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:Loops off" +
                        " in pStart - ToneClass.BACKGROUND");
                    if (sUseNewLoopingAPI) {
                        setLoopingEnabled(false);
                    } else {
                        setLoop(false);
                    }
                } else {
                    Tools.debugPrint(AudioManager.DEBUG_TONE, "AUDIO:Loops on" +
                        " in pStart - setting to " + mLoopEnabled);
                    if (sUseNewLoopingAPI) {
                        setLoopingEnabled(mLoopEnabled);
                    } else {
                        setLoop(mLoopEnabled);
                    }
                }
                // These are pushed again after start so that values set before the object existed
                // reach it. Without this, a tone set up before loading would play with the
                // object's own defaults.
                setPriority(mPriority);         // make sure these values
                setTranspose(mTranspose);       // are in sync with the
                setTempo(mTempo);               // current object state

                if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_TONE)) {
                    System.out.println( "AUDIO:Tone.start(); loops are " + mLoopEnabled);
                    displayState();
                }
            }
        }
    }

    /**
     * Return true if the Tone object has been loaded.
     *
     * @return <code>true</code> if the Tone is already loaded, <code>false</code> if it isn't.
     */
    public boolean isLoaded() {
        // Only the first non-null object in the order Sequence, Sound, Stream is asked.
        if ( mSeq != null) {
            return mSeq.isLoaded();
        } else if ( mSound != null) {
            return mSound.isLoaded();
        } else if ( mStream != null) {
            return mStream.isLoaded();
        }
        return false;
    }

    /**
     * Only reads the data or resource to classify it. It assigns mSubType but leaves mType for the
     * caller to store.
     */
    private final int pDetermineType() {
        int     iType   = UNKNOWN;

        if (iType == UNKNOWN) {
            if ( mDataToParse != null) {
                // mSubType is set here as a side effect. createToneRecordStore() and getMimeType()
                // read it right after this call.
                mSubType    = Format.determineType( getDataToParse());
            } else {                                                    // try to figure out what type of object it is based on the resource
                mSubType    = Format.determineTypeFromResource( pGetPrivateResourceID(), mApplication);
            }
            // A streamable subtype always wins. Otherwise the sequence test runs last, so a
            // subtype that is both a sound and a sequence is treated as a sequence.
            if ( Format.isTypeStreamable( mSubType)) {                  // streamable formats are played as streams
                iType   = STREAM;
            } else {
                if ( Format.isTypeSound( mSubType)) {
                    iType   = SOUND;
                }
                if ( Format.isTypeSequence( mSubType)) {
                    iType   = SEQUENCE;
                }
            }
        }
        return iType;
    }

    /**
     * Get the MIME type associated with the file data
     *
     * @return The codec MIME type matching the subtype of the Tone object,
     * or null if the type is unknown.
     */
    public String getMimeType() {
        String  strMimeType = null;

        // This holds the load lock so that the type and mSubType are read together while a load
        // may be running.
        synchronized( mIsLoading) {
            if ( pDetermineType() != UNKNOWN) {
                strMimeType     = AudioManager.getCodecMimeType( mSubType);
            }
        }
        return strMimeType;
    }

    byte[] getFormattedDataX() {
        return pGetFormattedData();
    }

    /**
     * Obtain the raw audio data, whether or not the Tone has been loaded:
     * the in-memory data if present, else the data of the application's
     * or system resource.
     *
     * @return The file data as a byte array, or null if the Tone's rights
     * forbid extraction or no data is found
     */
    public byte[] getFormattedData() {
        // Rights bit 1 blocks both raw data and object access. getFormattedDataX() and getDataX()
        // skip this check.
        if ((mRights & 1) == 0) {                                           // rights bit 1 blocks extraction
            return pGetFormattedData();
        } else {
            return null;
        }
    }

    Object getDataX() {
        // This loads with the auto-delete flag from the previous load(), which is false if load()
        // was never called.
        load( mAutoDelete);
        synchronized( mIsLoading) {
            switch ( mType) {
                case SEQUENCE:
                    return mSeq;

                case SOUND:
                    return mSound;

                case STREAM:
                    return mStream;
            }
        }
        return null;
    }

    /**
     * Get references to the object itself.
     * Depending on your Tone object's type, this may be a
     * {@link Sound}, {@link Sequence} or {@link Stream} object.  If the
     * Tone hasn't been loaded, calling {@link #getData()} loads it.
     *
     * @see #getFormattedData()
     *
     * @return object reference to the {@link Sound}, {@link Sequence} or {@link Stream}
     * object, or null if the Tone's rights forbid it
     *
     */
    public Object getData() {
        if ((mRights & 1) == 0) {
            return getDataX();
        } else {
            return null;
        }
    }

    /**
     * Verify auto-delete value.
     *
     * @return  <code>true</code> for autodelete, <code>false</code> for persistent.
     */
    boolean isAutoDelete() {
        return mAutoDelete;
    }

    /**
     * Synchronously load a Sequence, Stream or Sound object.
     *
     * @see #destroy()
     * @see #getData()
     * @see #getFormattedData()
     * @see #stop()
     *
     * @param   autoDelete  Auto-delete flag passed on to the created playback object.
     * @return Returns an integer loading error of 0 when successful.
     */
    int load( boolean autoDelete) {
        int     state   = Errors.OK;
        int     type;

        mAutoDelete=autoDelete;
        if (!isLoaded()) {
            // A type already fixed in mType is used without parsing again. pDestroy() resets it
            // only for in-memory data.
            type   = mType;                                             // see if we already know what we are
            // If pDetermineType() still returns UNKNOWN, the default branch reports NOT_VALID and
            // no object is created.
            if (type == UNKNOWN) {
                type   = pDetermineType();
            }
            synchronized( mIsLoading) {
                Tools.debugPrint( AudioManager.DEBUG_TONE,"AUDIO:loading...");
                switch ( type) {                                              // do we need to load something?
                    case SEQUENCE:                                          // load a Sequence object
                        Tools.debugPrint( AudioManager.DEBUG_SEQUENCE, "AUDIO:sequence load");
                        // pLoadSequence() assigns mSeq itself and also returns it. On failure it
                        // leaves mSeq null, not partly loaded.
                        mSeq = pLoadSequence( autoDelete);
                        if (mSeq == null) {
                            state       = Errors.NOT_VALID;                 // resources may exist, but sequence couldn't be loaded or created
                        }
                        break;

                    case SOUND:                                             // load a Sound object
                        Tools.debugPrint( AudioManager.DEBUG_SOUND, "AUDIO:sound load");
                        mSound = pLoadSound( autoDelete);
                        if (mSound == null) {
                            state       = Errors.NOT_VALID;                 // resources may exist, but sound couldn't be loaded or created
                        }
                        break;

                    case STREAM:                                            // load a Stream object
                        Tools.debugPrint( AudioManager.DEBUG_STREAM, "AUDIO:stream load");
                        mStream = pLoadStream( autoDelete);
                        if (mStream == null) {
                            state       = Errors.NOT_VALID;                 // resources may exist, but Stream couldn't be loaded or created
                        }
                        break;

                    default:
                        Tools.debugPrint( AudioManager.DEBUG_TONE, "AUDIO:unknown load type "+type);
                        state           = Errors.NOT_VALID;                 // resources, if they exist, can't be loaded as a valid Tone-supported audio file
                        break;
                }
            }
        }
        // These three calls run even when the tone was already loaded or loading failed.
        // setVolume(USE_DEFAULT_VOLUME) replaces any earlier setVolume() with the default volume,
        // which is why callers set the volume after load().
        setRuntimeID();                 // remember the playback object's unique ID
        setRoute( mRoute);              // apply the route to the playback object
        setVolume( USE_DEFAULT_VOLUME); // apply the default volume

        return state;
    }

    /**
     * Returns the in-memory data when present. Otherwise it reads the whole resource from the
     * application first and then from the system resources. A missing resource or a zero size
     * gives null.
     */
    private final byte[] pGetFormattedData() {                                  // in-memory data or the resource's bytes
        byte[]              audioData   = null;
        byte[]              bb;
        int                 id          = pGetPrivateResourceID();
        int                 len;
        Resource            res         = null;
        int                 resourceType;

        if (mDataToParse != null) {
            audioData = getDataToParse();
        } else {
            resourceType = Format.determineTypeFromResource( id, mApplication);         // find correct type for seq or chunk
            if ( Format.isTypeSequence( resourceType)) {
                // Sequence data is stored under resource type 4 and all other audio under type 3,
                // so the type must be settled before the lookup.
                resourceType            = 4;                                // sequence resource type
            } else {
                resourceType            = 3;                                // resource type for other audio data
            }
            if (mApplication != null) {
                res = mApplication.getResource( resourceType, id);
            }
            if ( res == null) {                                                 // didn't find as local resource; try a system resource
                res = ResourceDatabase.getSysResource( resourceType, id);
            }
            if ( res != null) {
                len = res.getSize();
                if (len != 0) {
                    bb  = new byte[len];
                    if (bb != null) {
                        res.getBytes( bb, 0, len);
                        audioData = bb;
                    }
                }
            }
        }
        return  audioData;
    }

    private final Sound  pLoadSound( boolean autoDelete) {
        boolean             fSuccess    = false;

        // mType is set before loading, so it stays SOUND even if loading fails.
        mType           = SOUND;

        if (!isLoaded()) {
            try {
                mSound = AudioManager.createSound( autoDelete, 3);
                if ( mSound != null) {
                    if ( mDataToParse != null) {
                        fSuccess    = mSound.loadFromFile( getDataToParse());
                        if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_TONE)) {
                            DEBUG.p( getDataToParse(), 0, 50);
                        }
                    } else {
                        fSuccess    = mSound.loadFromResource( pGetPrivateResourceID(), mApplication);
                    }
                }
                if ( fSuccess) {
                    mSoundLoopStart = mSound.getSampleStartLoopPoint();
                    mSoundLoopEnd = mSound.getSampleEndLoopPoint();
                    // Equal start and end loop points are treated as "no loop region", and the
                    // whole sound from 0 to its playback length is used instead. setLoop(true)
                    // later applies these saved points.
                    if ( mSoundLoopStart == mSoundLoopEnd) {
                        mSoundLoopStart     = 0;
                        mSoundLoopEnd       = mSound.getPlaybackLength();
                    }
                }
            } catch ( Exception e) {
                System.out.println( "AUDIO:Tone.pLoadSound.AudioManager.createSound failed");
            }
            // A created but failed Sound is destroyed so that isLoaded() and the other dispatch
            // methods never see a half-loaded object.
            if ( !fSuccess && (mSound != null)) {
                mSound.destroy();
                mSound  = null;
            }
        }
        return  mSound;
    }

    private final Stream pLoadStream( boolean autoDelete) {
        boolean             fSuccess    = false;

        mType           = STREAM;
        if (!isLoaded()) {
            try {
                mStream = AudioManager.createStream( autoDelete, 3);
                if ( mStream != null) {
                    if ( mDataToParse != null) {
                        fSuccess    = mStream.loadFromFile( getDataToParse());
                        if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_TONE)) {
                            DEBUG.p( getDataToParse(), 0, 50);
                        }
                    } else {
                        fSuccess    = mStream.loadFromResource( pGetPrivateResourceID(), mApplication);
                    }
                }
            } catch ( Exception e) {
                System.out.println( "AUDIO:Tone.pLoadStream.AudioManager.createSound failed");
            }
            if ( !fSuccess && (mStream != null)) {
                mStream.destroy();
                mStream  = null;
            }
        }
        return  mStream;
    }

    private final Sequence  pLoadSequence( boolean autoDelete) {
        boolean             fSuccess    = false;

        mType           = SEQUENCE;
        if (!isLoaded()) {
            try {
                mSeq = AudioManager.createSequence( autoDelete, 3);
                if ( mSeq != null) {
                    if ( mDataToParse != null) {
                        fSuccess = mSeq.loadFromFile( getDataToParse());
                    } else {
                        fSuccess = mSeq.loadFromResource( pGetPrivateResourceID(), mApplication);
                    }
                }
            } catch ( Exception e) {
                System.out.println( "AUDIO:Tone.pLoadSequence.AudioManager.createSequence failed");
            }
            if ( !fSuccess && (mSeq != null)) {
                mSeq.destroy();
                mSeq    = null;
            }
        }
        return  mSeq;
    }

    /**
     * For a Getter, the fetched bytes are kept only weakly. They can be reclaimed between calls
     * and are then fetched again from the getter. A byte[] source is also held strongly by
     * mDataToParse, so the weak cache never loses it.
     */
    private final byte[] getDataToParse() {
        byte[] b = null;
        if (mDataRef != null) {
            b = (byte[]) mDataRef.get();
        }
        if (b != null) {
            return b;
        }
        Object o = mDataToParse;
        if (o instanceof ToneRecordStore.Getter) {
            b = ((ToneRecordStore.Getter) o).get().getAudioData();
        } else {
            b = (byte []) mDataToParse;
        }
        // A null result is cached too, as an empty weak reference, so the next call tries the
        // source again.
        mDataRef = new WeakReference(b);
        return b;
    }

    /**
     * The swap happens only while raw bytes are held. A tone that already uses a Getter, or that
     * has no in-memory data, is left as it is.
     */
    void setDataToParse(ToneRecordStore.Getter getter) {
        if (mDataToParse instanceof byte[]) {
            mDataToParse = getter;
            // This drops the cached bytes so the next read goes through the new getter.
            mDataRef = null;
        }
    }

    /**
     * Turns a Getter-backed tone into one that holds its bytes strongly in mDataToParse.
     */
    void flattenDataToParse() {
        mDataToParse = getDataToParse();
        mDataRef = null;
    }

    /**
     * Print out the state of a Tone object.
     * This is a convenience method for debugging purposes.
     */

    public void displayState() {
        System.out.println( "AUDIO:Display Tone " + mGroup + ':' + mName + " state");
        System.out.println( "       MIME type "+getMimeType());
        System.out.println( "       mType " + mType + " mSubType " + mSubType);
        System.out.println( "       mApplication " + mApplication);
        System.out.println( "       mResourceID " + mResourceID + " mProductID " + mProductID);
        System.out.println( "       mOrigin " + mOrigin + " mRights " + mRights);
        System.out.println( "       mLoopEnabled " + mLoopEnabled + " mDefaultLoop " + mDefaultLoop);
        if (sUseNewLoopingAPI) {
            System.out.println( "       mLoopCount " + mLoopCount);
        }
        System.out.println( "       mVolume " + mVolume + " mDefaultVolume " + mDefaultVolume);
        System.out.println( "       mTranspose " + mTranspose + " mTempo " + mTempo);
        System.out.println( "       mPlaybackFilter " + mPlaybackFilter + " mOriginalFilter " + mOriginalFilter);
        System.out.println( "       mClass " + mClass + " mPlaybackClass " + mPlaybackClass);
        System.out.println( "       mPriority " + mPriority + " mRuntimeID " + mRuntimeID);
        if ( mDataToParse != null) {
            // This may fetch the record's bytes again through the getter just to print their
            // length.
            System.out.println( "       mDataToParse.length " + getDataToParse().length);
        }
    }

    /**
     * The lock is per tone, so loads of different tones don't block each other.
     */
    private final void initLoadLock() {
        mIsLoading = new Object();
    }

    /**
     * Create a Tone instance from a resource.
     *
     * @param resourceID the resource ID of the audio data
     * @param preload load the Tone right away
     * @param loop initial and default looping state
     * @param pri Priority from {@link danger.audio.Tone#TONE_PRIORITY_1} to
     * {@link danger.audio.Tone#TONE_PRIORITY_10}
     * @param volume default volume
     * @param filters Playback pathway(s) from {@link danger.audio.ToneFilter}
     * @param klass elements from {@link danger.audio.ToneClass}
     * @param route hardware output route
     * @param rights rights flags from {@link danger.audio.ToneRights}
     * @param name Name to apply to the Tone (null for "Sound " followed by the resource ID)
     * @param group Group the Tone is a member of (null for a default group)
     */
    public Tone(    int resourceID,
                    boolean preload,
                    boolean loop,
                    int pri,
                    int volume,
                    int filters,
                    int klass,
                    int route,
                    int rights,
                    String name,
                    String group)
    {
        // The lock object must exist before any method that synchronizes on mIsLoading runs, so
        // every constructor calls this first.
        initLoadLock();
        pSetDefaults( resourceID, loop, pri, volume, filters, klass, route, rights, name, group);

        if ( preload) {
            load( false);
        }
    }

    /**
     * Create a Tone from media bytes already in memory
     *
     * @param data Audio data in memory
     * @param id resource or DB record ID
     * @param preload Preload the tone record
     * @param loop Loop the record
     * @param pri Priority from {@link danger.audio.Tone#TONE_PRIORITY_1} to
     * {@link danger.audio.Tone#TONE_PRIORITY_10}
     * @param volume Playback volume of this audio record.
     * @param filters Bit-mapped list of hardware devices where Tone should
     * be routed. Use ToneFilters to set values.
     * @param klass Bit-mapped list of event classes this Tone joins when played.
     * Use ToneClass constants to set values.
     * @param name Name of the Tone
     * @param group Group to which this Tone should be assigned
     *
     * @see danger.audio.ToneFilter
     * @see danger.audio.ToneClass
     */
    public Tone(    byte[] data,
                    int id,
                    boolean preload,
                    boolean loop,
                    int pri,
                    int volume,
                    int filters,
                    int klass,
                    String name,
                    String group)
    {
        initLoadLock();
        // Tones built from data always start with route 3 and rights 0, so setRights() can still
        // set them once.
        pSetDefaults( id, loop, pri, volume, filters, klass, 3, 0, name, group);

        if (data != null) {
            mDataToParse = data;            // hold on to this for lazy loading
            mDataRef = null;

            if ( preload) {
                load( false);
            } else {                        // just get type but don't allocate much memory
                // Without preload, only the type is classified, and the playback object is created
                // on the first load. With null data, the tone falls back to loading from resource
                // id.
                mType = pDetermineType();
            }
        }
    }

    /**
     * Create a Tone from a Getter for a DB record
     *
     * @param data Getter for a DB record
     * @param id resource or DB record ID
     * @param preload Preload the tone record
     * @param loop Loop the record
     * @param pri Priority from {@link danger.audio.Tone#TONE_PRIORITY_1} to
     * {@link danger.audio.Tone#TONE_PRIORITY_10}
     * @param volume Playback volume of this audio record.
     * @param filters Bit-mapped list of hardware devices where Tone should
     * be routed. Use ToneFilters to set values.
     * @param klass Bit-mapped list of event classes this Tone joins when played.
     * Use ToneClass constants to set values.
     * @param name Name of the Tone
     * @param group Group to which this Tone should be assigned
     *
     * @see danger.audio.ToneFilter
     * @see danger.audio.ToneClass
     */
    public Tone(    ToneRecordStore.Getter data,
                    int id,
                    boolean preload,
                    boolean loop,
                    int pri,
                    int volume,
                    int filters,
                    int klass,
                    String name,
                    String group)
    {
        initLoadLock();
        pSetDefaults( id, loop, pri, volume, filters, klass, 3, 0, name, group);

        if (data != null) {
            mDataToParse = data;            // hold on to this for lazy loading
            mDataRef = null;

            if ( preload) {
                load( false);
            } else {                        // just get type but don't allocate much memory
                // The type is classified through the getter, so the record's bytes are fetched
                // once here and then held only weakly.
                mType = pDetermineType();
            }
        }
    }
}
