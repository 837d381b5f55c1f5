/*
 * Provides the shared body of playable audio objects: each public method forwards to a private
 * static hook keyed by the int handle mReference, and the class itself keeps only the Java-side
 * callback state. Position events live in a map keyed by millisecond position, while done and
 * stopped events are single templates, each sent as a new Event built from its template.
 * startAtOffset rearms the stopped callback and stop fires it before halting, so the stopped event
 * goes out at most once until it is rearmed. destroy stops playback before releasing the handle.
 */
package danger.audio;

import danger.app.Event;

import java.util.Hashtable;

abstract class AbstractPlayableAudio implements PlayableAudio, Playable
{
    /**
     * Every getter and setter below passes mReference unchanged to the matching hook, so they act
     * on whatever audio object that handle names and keep no state of their own.
     */
    public int getUniqueID() {
        return _getUniqueID(mReference);
    }

    public int getMediaType() {
        return _getMediaType(mReference);
    }

    public void setVolumeClass(int volumeClass) {
        _setVolumeClass(mReference, volumeClass);
    }

    public int getVolumeClass() {
        return _getVolumeClass(mReference);
    }

    public void setLoopingEnabled(boolean on) {
        _setLoopingEnabled(mReference, on);
    }

    public boolean isLoopingEnabled() {
        return _isLoopingEnabled(mReference);
    }

    public int getCurrentLoopNumber() {
        return _getCurrentLoopNumber(mReference);
    }

    public int getMarkerCount() {
        return _getMarkerCount(mReference);
    }

    public int getMarkerID(int index) {
        return _getMarkerID(mReference, index);
    }

    public String getMarkerName(int index) {
        return _getMarkerName(mReference, index);
    }

    public int getMarkerPosition(int index) {
        return _getMarkerPosition(mReference, index);
    }

    public void setPositionToMarker(int markerID) {
        _setPositionToMarker(mReference, markerID);
    }

    public void setStereoPosition(int position) {
        _setStereoPosition(mReference, position);
    }

    public int getStereoPosition() {
        return _getStereoPosition(mReference);
    }

    public void setMute(boolean mute) {
        _setMute(mReference, mute);
    }

    public boolean isMuted() {
        return _isMuted(mReference);
    }

    public void startPlaying() {
        startDefault();
    }


    public void startPlaying(int attributes) {
        startWithFilter(attributes);
    }

    public boolean isPlaying() {
        return _isPlaying(mReference);
    }

    public void stopPlaying() {
        stop();
    }

    public void setPlaybackRate(int newRate) {
        _setPlaybackRate(mReference, newRate);
    }

    public int getPlaybackRate() {
        return _getPlaybackRate(mReference);
    }

    /**
     * Semitones are stored as cents, 100 per semitone, so setTranspose(3) writes 300; setTranspose
     * and setTuning share one transpose value, so each overwrites the other.
     */
    public void setTranspose(int semitones) {
        _setTransposeInterval(mReference, semitones * 100);
    }

    public int getTranspose() {
        // Integer division truncates toward zero, so a tuning of 250 cents reads back as 2
        // semitones and -250 as -2.
        return _getTransposeInterval(mReference)/100;
    }

    public void setTuning(int cents) {
        _setTransposeInterval(mReference, cents);
    }

    public int getTuning() {
        return _getTransposeInterval(mReference);
    }

    /**
     * The map is created on first use; a non-null event registers the position with the hook and
     * replaces any event already stored for that position, while a null event removes both the
     * hook's callback and the map entry.
     */
    public void setPositionCallbackEvent(Event event, int position) {
        if (mPositionEvents == null) {
            mPositionEvents = new Hashtable();
        }
        Tools.debugPrint(AudioManager.DEBUG_PLAYABLE, "AUDIO:setPositionCallbackEvent "+position);
        if (event != null) {
            mPositionEvents.put(new Integer(position), event);
            Tools.debugPrint(AudioManager.DEBUG_PLAYABLE, "AUDIO:setPositionCallbackEvent calling _setPositionCallback");
            _setPositionCallback(mReference, position);
        } else {
            _removePositionCallback(mReference, position);
            mPositionEvents.remove(new Integer(position));
        }
    }

    public void setDoneCallbackEvent(Event done) {
        setDoneCallbackEvent(done, false);
    }

    public void setDoneCallbackEvent(Event done, boolean doEventOnce) {
        mDoneEvent = done;
        mDoDoneEventOnce = doEventOnce;
    }

    public void setStoppedCallbackEvent(Event stopped) {
        setStoppedCallbackEvent(stopped, false);
    }

    /**
     * Clearing mStoppedFired lets the new event fire on the next stop even if an earlier stop
     * already fired.
     */
    public void setStoppedCallbackEvent(Event stopped, boolean doEventOnce) {
        mStoppedEvent = stopped;
        mStoppedFired = false;
        mDoStoppedEventOnce = doEventOnce;
    }


    public void destroy() {
        // stop runs first so any stopped callback is sent while mStoppedEvent is still set; the
        // callback fields are cleared only after the handle is released.
        stop();
        mData = null;
        AudioManager.removeAudioObject(this);
        cleanup(mReference);
        mDoneEvent = null;
        mStoppedEvent = null;
    }

    public boolean startAtOffset(int startOffset) {
        // The buzz and flash flags come from the muted state of volume classes 7 and 8, read
        // afresh on every start.
        boolean allowBuzz = !VolumeManager.isMuted(7);
        boolean allowFlash = !VolumeManager.isMuted(8);
        setBuzzFlash(allowBuzz, allowFlash);
        // Clearing mStoppedFired rearms the stopped callback for this playback; the boolean from
        // _start is returned unchanged.
        mStoppedFired = false;
        return _start(mReference, startOffset);
    }

    public void stop() {
        // The stopped callback is sent before _stop is called; because doStoppedCallbackEvent
        // checks mStoppedFired, two stops in a row send it only once.
        doStoppedCallbackEvent();
        _stop(mReference);
    }

    void doPositionCallbackEvent(int position) {
        if (mPositionEvents != null) {
            Event positionEvent = (Event)mPositionEvents.get(new Integer(position));
            if (positionEvent != null) {
                // A new Event built from the stored one is sent, leaving the stored event in the
                // map for later calls with the same position.
                Event e = new Event(positionEvent);
                e.sendToTarget();
            }
        }
    }

    void doDoneCallbackEvent(){
        if (mDoneEvent != null) {
            Event e = new Event(mDoneEvent);
            e.sendToTarget();
            // With the once flag set, the template is dropped after its first send, so later calls
            // do nothing until setDoneCallbackEvent supplies another.
            if (mDoDoneEventOnce){
                mDoneEvent = null;  
            }
        }
    }

    void doStoppedCallbackEvent() {
        if ((mStoppedEvent != null) && (!mStoppedFired)) {
            Event e = new Event(mStoppedEvent);
            e.sendToTarget();
            if (mDoStoppedEventOnce){
                mStoppedEvent = null;
            }
        }
        // The flag is set whether or not an event was sent; only startAtOffset and
        // setStoppedCallbackEvent clear it again.
        mStoppedFired = true;
    }

    static void dispose(int ref) {
        _dispose(ref);
    }

    /**
     * The private hooks below return fixed values: media type, id, stereo position, loop number
     * and marker count, id and position read as 0, marker names as null, volume class as 3,
     * playback rate as 100, and every boolean query, including _start, as false.
     */
    private static final int _getMediaType(int ref) {
        return 0;
    }

    private static final int _getUniqueID(int ref) {
        return 0;
    }

    private static final void _setVolumeClass(int ref, int volumeClass) {
    }

    private static final int _getVolumeClass(int ref) {
        return 3;
    }

    private static final void _setStereoPosition(int ref, int position) {
    }

    private static final int _getStereoPosition(int ref) {
        return 0;
    }

    private static final void _setPlaybackRate(int ref, int factor) {
    }

    private static final int _getPlaybackRate(int ref) {
        return 100;
    }

    private static final void _setTransposeInterval(int ref, int cents) {
    }

    private static final int _getTransposeInterval(int ref) {
        return 0;
    }

    private static final void _setMute(int ref, boolean mute) {
    }

    private static final boolean _isMuted(int ref) {
        return false;
    }

    private static final void _setPositionCallback(int ref, int posInMs) {
        Tools.debugPrint(AudioManager.DEBUG_PLAYABLE, "AUDIO: called local native _setPositionCallback!");
    }

    private static final void _removePositionCallback(int ref, int posInMs) {
    }

    private static final boolean _start(int ref, int offsetInMs) {
        return false;
    }

    private static final boolean _isPlaying(int ref) {
        return false;
    }

    private static final void _setLoopingEnabled(int ref, boolean enable) {
    }

    private static final boolean _isLoopingEnabled(int ref) {
        return false;
    }

    private static final int _getCurrentLoopNumber(int ref) {
        return 0;
    }

    private static final int _getMarkerCount(int ref) {
        return 0;
    }

    private static final int _getMarkerID(int ref, int index) {
        return 0;
    }

    private static final String _getMarkerName(int ref, int index) {
        return null;
    }

    private static final int _getMarkerPosition(int ref, int index) {
        return 0;
    }

    private static final void _setPositionToMarker(int ref, int markerID) {
    }

    private static final void _stop(int ref) {
    }

    private static final void _cleanup(int ref) {
    }

    static void _dispose(int ref) {
    }

    private static final void cleanup(int ref) {
        _cleanup(ref);
    }

    /**
     * The handle passed to every hook, and to cleanup in destroy.
     */
    int mReference;
    byte[] mData;
    /** Set at creation: the audio resources are freed once the object is no longer referenced. */
    boolean mAutoDelete;

    /**
     * Maps an Integer position in milliseconds to the Event template that doPositionCallbackEvent
     * sends for it; null until setPositionCallbackEvent first runs.
     */
    private Hashtable mPositionEvents; 
    private Event mDoneEvent;
    private Event mStoppedEvent;
    private boolean mStoppedFired;

    /** Do the callback events once then reset. (Default false)*/
    private boolean mDoDoneEventOnce;
    /**
     * When set, doStoppedCallbackEvent clears mStoppedEvent after its first send.
     */
    private boolean mDoStoppedEventOnce;
}
