/*
 * Static front door to the platform's audio engine: every call is forwarded to one installed
 * AudioManagerImpl, which installImpl must set before anything else runs. Factory methods create
 * sequences, sounds and streams and give each a default volume class and route bus, while the load
 * and play helpers detect a format and pick the matching type. Audio events come in through
 * eventAudio, go to registered listeners, and then reach the right audio object through a weak
 * list matched by unique ID. A second part keeps a table of media players, each with a negative ID
 * that also serves as its volume class; volume changes reach players as posted events.
 */
package danger.audio;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.system.HardwareCapabilities;
import danger.system.PowerManagement;
import danger.system.Preferences;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.util.SimpleWeakList;

import java.io.File;
import java.util.Vector;

public class AudioManager {
    // Strings for audio route events
    public final static String kAudioRouteSilent    = "drivers.audio_route.silent";
    
    public final static String kAudioRouteOldPlayback    = "drivers.audio_route.PLAYBACK";
    public final static String kAudioRouteOldRecord      = "drivers.audio_route.RECORD";
    public final static String kAudioRouteOldPhone       = "drivers.audio_route.PHONE";
    public final static String kAudioRouteOldSpeakerPhone= "drivers.audio_route.SPEAKERPHONE";
    
    /**
     * Route names pair a mode (playback, phone, record) with a device (speaker, headset,
     * bluetooth, loudspeaker, handset); the kAudioRouteOld* names above use upper-case suffixes
     * instead.
     */
    public final static String kAudioRoutePlaybackSpeaker  = "drivers.audio_route.playback_speaker";
    public final static String kAudioRoutePlaybackHeadset  = "drivers.audio_route.playback_headset";
    public final static String kAudioRoutePlaybackBluetooth  = "drivers.audio_route.playback_bluetooth";
    public final static String kAudioRoutePhone            = "drivers.audio_route.phone_speaker";
    public final static String kAudioRoutePhoneHeadset     = "drivers.audio_route.phone_headset";
    public final static String kAudioRouteSpeakerphone     = "drivers.audio_route.phone_loudspeaker";
    public final static String kAudioRouteBluetoothPhone     = "drivers.audio_route.phone_bluetooth";
    public final static String kAudioRouteRecord           = "drivers.audio_route.record_handset";
    public final static String kAudioRouteRecordHeadset    = "drivers.audio_route.record_headset";
    public final static String kAudioRouteRecordBluetooth    = "drivers.audio_route.record_bluetooth";
    public final static String kAudioRouteUnknown          = "drivers.audio_route.UNKNOWN";
    
    // ----------------------------------------------------------------------------
    // Unknown IDs
    // ----------------------------------------------------------------------------
    static final int UNKNOWN_SEQUENCE = 1;
    /**
     * UNKNOWN_SOUND and UNKNOWN_STREAM, like UNKNOWN_SEQUENCE, are the type arguments that the
     * createSound and createStream overloads pass when the caller gives no type.
     */
    static final int UNKNOWN_SOUND = 2;
    static final int META = 3;
    static final int UNKNOWN_STREAM = 4;

    // ----------------------------------------------------------------------------
    // Time control (amounts are added to getTime() to indicate future time).
    // ----------------------------------------------------------------------------
    public static final int NOW = 0;
    /**
     * One second is 1,000,000 time units, so HALF_SECOND is 500000, QUARTER_SECOND is 250000 and
     * EIGHTH_SECOND is 125000.
     */
    public static final int ONE_SECOND = 1000000;
    public static final int HALF_SECOND = ONE_SECOND / 2;
    public static final int QUARTER_SECOND = ONE_SECOND / 4;
    public static final int EIGHTH_SECOND = ONE_SECOND / 8;
    
    // ----------------------------------------------------------------------------
    // Debug levels that control stdout messages.
    // ----------------------------------------------------------------------------
    public static final int DEBUG_NONE = 0;
    /**
     * The levels above DEBUG_NONE are single bits, so they can be ORed together: for example
     * DEBUG_SOUND | DEBUG_PLAYABLE gives 48, and includesDebugLevel tests them by masking.
     */
    public static final int DEBUG_GENERAL = 1;
    public static final int DEBUG_SYSTEM = 2;
    static final int DEBUG_SYSTEM_POWER = 4;
    static final int DEBUG_SYSTEM_ROUTE = 8;
    public static final int DEBUG_PLAYABLE = 16;
    public static final int DEBUG_SOUND = 32;
    public static final int DEBUG_STREAM = 64;
    public static final int DEBUG_SEQUENCE = 128;
    static final int DEBUG_TONE = 256;
    static final int DEBUG_FORMAT = 512;
    // ----------------------------------------------------------------------------
    // Ranges for media stream IDs.
    // (Negative numbers are built-in, positive are 3rd party supplied)
    // ----------------------------------------------------------------------------
    private static final int MEDIA_ID_DANGER_BASE = -1000;
    /**
     * isMediaStream treats IDs at or below -1000 and at or above 1000 as media streams;
     * registerMediaPlayer hands out IDs downward from the negative base.
     */
    private static final int MEDIA_ID_3RD_PARTY_BASE = 1000;
    
    // ----------------------------------------------------------------------------
    // Implementation-specific data used by all audio objects.
    // ----------------------------------------------------------------------------
    private static AudioManagerImpl sImpl;
    /**
     * The single recorder that createRecorder builds on first use and then returns to every later
     * caller; it stays null until then.
     */
    private static Recorder sRecorderImp;
    
    // ----------------------------------------------------------------------------
    // Setup static contents of AudioManager.
    // ----------------------------------------------------------------------------
    static public void installImpl(AudioManagerImpl inImpl) {
	// sImpl has to be set first, because setDebugLevel and every step below go through it.
	sImpl = inImpl;
	// Set the debug level to what has been stored in Preferences
	// (we want to see this level of information as soon as audio initializes).
	setDebugLevel(Preferences.getIntValue("audio_debug_level", DEBUG_NONE), false);
	// The level is applied with save false so that reading the stored preference at startup does
	// not write it back.
	System.out.println("\nAUDIO:Configuring...\n");
	// Initialize variables in native world.
	sImpl.initialize();
	// Initialize executed objects in Java world.
	ToneGallery.initialize();
	Meta.initialize();
	VolumeManager.initialize();
	// Request the audio power module.
	sAudioConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.audio", "AudioManager_<installImpl>()");
	ProfileGallery.initialize();
	// Dump our profile highlights.
	if (!isBuiltIn())
	    System.out.println("AUDIO:NO SUPPORT\n");
	else {
	    // The profile is only reported when the implementation says audio is built in; without it,
	    // a single no-support line is printed.
	    Profile p = ProfileGallery.getCurrent();
	    if (p != null)
		System.out.println("AUDIO:OKAY. Using (" + p.getName() + ") profile.\n");
	    else
		System.out.println("AUDIO:OKAY. No profile selected.\n");
            System.out.println("AUDIO:mixer is at " + AudioManager.getMixerRate() + " kHz");
        }
    }
    
    // Second-stage initialization performed from the system app
    static public void initializeFromSysApp() {
	// Runs later than installImpl, so tones, profiles and audio services set up here can rely on
	// the implementation already being initialized.
	ToneManager.initializeFromSysApp();
	ToneGallery.initializeFromSysApp();
	ProfileGallery.initializeFromSysApp();
	AudioServices.register();
    }
    
    // ----------------------------------------------------------------------------
    // (general)
    // ----------------------------------------------------------------------------
    static public boolean isActive() {
	// Before installImpl this and the two getters below report false or 0 instead of failing.
	if (sImpl != null) {
	    return sImpl.isActive();
	}
	return false;
    }
    
    static public boolean isBuiltIn() {
	if (sImpl != null) {
	    return sImpl.isBuiltIn();
	}
	return false;
    }
    
    static public int getMixerRate() {
	if (sImpl != null) {
	    return sImpl.getMixerRate();
	}
	return 0;
    }
    
    // ----------------------------------------------------------------------------
    // (debugging)
    // ----------------------------------------------------------------------------
    private final static void setDebugLevel(int level, boolean save) {
	// Stores the level in the implementation when one is installed, and saves it under
	// audio_debug_level only when save is true, so installImpl can apply the stored value without
	// rewriting it.
	if (sImpl != null) {
	    sImpl.setDebugLevel(level);
	}
	if (save) {
	    Preferences.setIntValue("audio_debug_level", level);
	}
    }

    static public void setDebugLevel(int level) {
	setDebugLevel(level, true);
    }

    static public int getDebugLevel() {
	if (sImpl != null) {
	    return sImpl.getDebugLevel();
	}
	return DEBUG_NONE;
    }
    
    /**
     * DEBUG_GENERAL matches any nonzero level, while other levels need all of their bits set: with
     * a current level of 48, asking for 16 gives (48 & 16) == 16, which is true, and asking for 64
     * gives 0, which is false.
     */
    static public boolean includesDebugLevel(int level) {
	if (sImpl != null) {
	    int curLevel = sImpl.getDebugLevel();
	    if (level == DEBUG_GENERAL)
		return (curLevel > 0);
	    else
		return ((curLevel & level) == level);
	}
	return false;
    }
    
    public static void vibrate(int inDuration)
    {
        // Vibration only happens when volume class 7 reads nonzero.
        if (VolumeManager.getVolume(7) != 0) {
            sImpl.vibrate(inDuration);
        }
    }
    
    /**
     * Each call starts its own PlayDTMFThread, so the caller returns at once; nothing happens when
     * no implementation is installed.
     */
    public static void playDTMFToneStringAsync(String tones, int signalLengthInMS, int gapBetweenSignalInMS, int volume) {
	if (sImpl != null) {
	    (new PlayDTMFThread(sImpl, tones, signalLengthInMS, gapBetweenSignalInMS, volume)).start();
	}
    }
    
    public static void playDTMFToneAsync(char toneKey, int signalLengthInMS, int gapBetweenSignalInMS, int volume) {
	// One key becomes a one-character string, which then takes the same threaded path as a full
	// tone string.
	String tone = String.valueOf(toneKey);
	playDTMFToneStringAsync(tone, signalLengthInMS, gapBetweenSignalInMS, volume);
    }
    
    /**
     * Unlike the Async variants, this call and playDTMFToneString hand the work straight to the
     * implementation on the caller's thread.
     */
    public static void playDTMFTone(char toneKey, int signalLengthInMS, int gapBetweenSignalInMS, int volume) {
	if (sImpl != null) {
	    sImpl.playDTMFTone(toneKey, signalLengthInMS, gapBetweenSignalInMS, volume);
	}
    }
    
    public static void playDTMFToneString(String tones, int signalLengthInMS, int gapBetweenSignalInMS, int volume) {
	if (sImpl != null) {
	    sImpl.playDTMFToneString(tones, signalLengthInMS, gapBetweenSignalInMS, volume);
	}
    }
    
    public static void testToneFrequency(int frequency) {
	sImpl.testToneFrequency(frequency);
    }
    
    public static void testTone(boolean status) {
	sImpl.testTone(status);
    }
    
    // ----------------------------------------------------------------------------
    // (recording)
    // ----------------------------------------------------------------------------
    static public boolean canCreateRecorder() {
	// True only when the hardware reports an external microphone, which is the same check
	// createRecorder makes before it builds a recorder.
	boolean ok = false;
	if (HardwareCapabilities.hasExternalMicrophone()) {
	    ok = true;
	}
	return ok;
    }
    
    static public boolean isRecording() {
	boolean yes = false;
	// Reports not recording, and a monitor level of 0 below, until createRecorder has built the
	// shared recorder.
	if (sRecorderImp != null) {
	    yes = sRecorderImp.isRecording();
	}
	return yes;
    }
    
    static public int getRecordMonitorLevel() {
	int monitorLevel = 0;
	if (sRecorderImp != null) {
	    monitorLevel = sRecorderImp.getRecordMonitorLevel();
	}
	return monitorLevel;
    }
    
    /**
     * Without an external microphone this throws AudioException; otherwise it builds the recorder
     * once and returns the same instance on every later call.
     */
    static public Recorder createRecorder() throws AudioException {
	if (HardwareCapabilities.hasExternalMicrophone()) {
	    if (sRecorderImp == null)
		sRecorderImp = sImpl.createRecorder();
	    return sRecorderImp;
	}
	throw new AudioException("Recorder hardware not installed");
    }
    
    // ----------------------------------------------------------------------------
    // (creating)
    // ----------------------------------------------------------------------------
    static public Sequence createSequence(boolean autoDelete, int type) throws AudioException {
	// A non-null object gets volume class 1 and route bus 3 before it is returned; a null from the
	// implementation is passed straight back. The sound and stream factories below follow the same
	// pattern.
	Sequence mSeq = sImpl.createSequence(autoDelete, type);
	if (mSeq != null) {	    // Set default volume class and route bus for sequence.
	    mSeq.setVolumeClass(1);
	    mSeq.setRouteBus(3);
	}
	return mSeq;
    }
    /**
     * The shorter overloads fill in UNKNOWN_SEQUENCE and, when autoDelete is also left out, true.
     */
    static public Sequence createSequence(boolean autoDelete) throws AudioException {
	return createSequence(autoDelete, UNKNOWN_SEQUENCE);
    }
    static public Sequence createSequence() throws AudioException {
	return createSequence(true, UNKNOWN_SEQUENCE);
    }
    
    static public Sound createSound(boolean autoDelete, int type) throws AudioException {
	Sound mSound = sImpl.createSound(autoDelete, type);
	if (mSound != null) {	    // Set default volume class and route bus for sound.
	    mSound.setVolumeClass(1);
	    mSound.setRouteBus(3);
	}
	return mSound;
    }
    static public Sound createSound(boolean autoDelete) throws AudioException {
	return createSound(autoDelete, UNKNOWN_SOUND);
    }
    static public Sound createSound() throws AudioException {
	return createSound(true, UNKNOWN_SOUND);
    }
    
    static public Stream createStream(boolean autoDelete, int type) throws AudioException {
	Stream mStream = sImpl.createStream(autoDelete, type);
	if (mStream != null) {	    // Set default volume class and route bus for stream.
	    mStream.setVolumeClass(1);
	    mStream.setRouteBus(3);
	}
	return mStream;
    }
    static public Stream createStream(boolean autoDelete) throws AudioException {
	return createStream(autoDelete, UNKNOWN_STREAM);
    }
    static public Stream createStream() throws AudioException {
	return createStream(true, UNKNOWN_STREAM);
    }

    /**
     * Audio objects are put into the shared AudioObjectList so that done and position events can
     * find them by unique ID.
     */
    static void addAudioObject(Object object) {
	synchronized (sAudioObjectList) {
	    sAudioObjectList.add(object);
	}
    }
    
    static void removeAudioObject(Object object) {
	// Any exception thrown while removing is logged and swallowed, so removing twice does not
	// reach the caller.
	try {
	    synchronized (sAudioObjectList) {
		sAudioObjectList.remove(object);
	    }
	}
	catch (Exception e) {
	    System.out.println("AUDIO:removeAudioObject already removed " + object);
	}
    }
    
    private final static void pDispatchPositionReached(Event event) {
	synchronized (sAudioObjectList) {
	    // Every object in the list is offered the event; AudioObjectList.accept keeps only the
	    // object whose unique ID equals event.data.
	    sAudioObjectList.forEachAccept(event);
	}
    }
    
    private final static void pDispatchAudioDone(int objectID) {
	synchronized (sAudioObjectList) {
	    // The ID is wrapped in an Integer so that accept can tell a done notification apart from a
	    // position Event by its type alone.
	    sAudioObjectList.forEachAccept(new Integer(objectID));
	}
    }

    static class AudioObjectList extends SimpleWeakList {
	/**
	 * The second argument is either an Event, which carries a position callback, or an Integer,
	 * which carries a done callback. For an Event, only EVENT_AUDIO with WHAT_POSITION_REACHED is
	 * acted on, and event.modifiers is passed on as the position. For an Integer, only a Sound,
	 * Sequence or Stream whose ID matches is called; other types are ignored.
	 */
	protected void accept(Object obj, Object objectID) {
	    if (objectID instanceof Event) {
		Event event = (Event)objectID;
		int UID = event.data;
		PlayableAudio audioObject = (PlayableAudio)obj;
		if (event.type == EventType.EVENT_AUDIO) {
		    switch (event.what) {
		    case EventType.WHAT_POSITION_REACHED:
			if (audioObject.getUniqueID() == UID) {
			    if (audioObject instanceof AbstractPlayableAudio) {
				((AbstractPlayableAudio)audioObject).doPositionCallbackEvent(event.modifiers);
			    }
			}
			break;
		    }
		}
	    } else {
		Playable audioObject = (Playable)obj;
		int UID = ((Integer)objectID).intValue();
		if (audioObject.getUniqueID() == UID) {
		    if (obj instanceof Sound) {
			((Sound)obj).doDoneCallbackEvent();
		    } else if (obj instanceof Sequence) {
			((Sequence)obj).doDoneCallbackEvent();
		    } else if (obj instanceof Stream) {
			((Stream)obj).doDoneCallbackEvent();
		    }
		}
	    }
	}
    }
    
    /**
     * Listeners registered through registerForAudioEvents; the same object is used as the lock
     * around every add, remove and dispatch.
     */
    private static AudioManagerListenerList sAudioEventListeners = new AudioManagerListenerList();
    static class AudioManagerListenerList extends SimpleWeakList {
	protected void accept(Object obj, Object arg) {
	    // Each listener gets its own copy of the event, so setting the target on one copy does not
	    // change what the other listeners receive.
	    Event e = new Event((Event)arg);
	    e.target = (Listener)obj;
	    e.sendToTarget();
	}
    }

    static public void registerForAudioEvents(Listener inListener) {
	synchronized (sAudioEventListeners) {
	    sAudioEventListeners.add(inListener);
	}
    }

    static public void unregisterForAudioEvents(Listener inListener) {
	synchronized (sAudioEventListeners) {
	    sAudioEventListeners.remove(inListener);
	}
    }
    
    private final static void pDispatchAudioEvent(Event event) {
	synchronized (sAudioEventListeners) {
	    sAudioEventListeners.forEachAccept(event);
	}
    }
    
    /**
     * Prints one line for each known WHAT code; for tone install and remove it also prints
     * event.argument, and codes it does not know produce no output.
     */
    private final static void pDisplayAudioEvent(Event event) {
	if (event.type == EventType.EVENT_AUDIO) {
	    switch (event.what) {
	    case EventType.WHAT_POSITION_REACHED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_POSITION_REACHED " + event.data);
		break;
	    case EventType.WHAT_STREAM_LOOPED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_STREAM_LOOPED " + event.data);
		break;
	    case EventType.WHAT_STREAM_STOPPED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_STREAM_STOPPED " + event.data);
		break;
	    case EventType.WHAT_SOUND_LOOPED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_SOUND_LOOPED " + event.data);
		break;
	    case EventType.WHAT_SEQUENCE_LOOPED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_SEQUENCE_LOOPED " + event.data);
		break;
	    case EventType.WHAT_TONE_STOP:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_TONE_STOP " + event.data);
		break;
	    case EventType.WHAT_TONE_START:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_TONE_START " + event.data);
		break;
	    case EventType.WHAT_RECORDING_ABORTED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_RECORDING_ABORTED " + event.data);
		break;
	    case EventType.WHAT_RECORDING_STOPPED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_RECORDING_STOPPED " + event.data);
		break;
	    case EventType.WHAT_RECORDING_STARTED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_RECORDING_STARTED " + event.data);
		break;
	    case EventType.WHAT_TONE_REMOVED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_TONE_REMOVED " + event.data + " " + event.argument);
		break;
	    case EventType.WHAT_TONE_INSTALLED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_TONE_INSTALLED " + event.data + " " + event.argument);
		break;
	    case EventType.WHAT_SOUND_PURGED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_SOUND_PURGED " + event.data);
		break;
	    case EventType.WHAT_SEQUENCE_PURGED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_SEQUENCE_PURGED " + event.data);
		break;
	    case EventType.WHAT_SOUND_STOPPED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_SOUND_STOPPED " + event.data);
		break;
	    case EventType.WHAT_SEQUENCE_STOPPED:
		System.out.println("AUDIO::EVENT_AUDIO:WHAT_SEQUENCE_STOPPED " + event.data);
		break;
	    }
	}
    }
    
    /**
     * Events of any other type are ignored. Listeners see an event before the debug dump and
     * before the built-in handling, and a dump happens at any level above DEBUG_GENERAL, for
     * example 2 or 16, but not at 1.
     */
    static public void eventAudio(Event event) {
	Tone tone;
	if (event.type == EventType.EVENT_AUDIO) {
	    // Forward the event to the registered listeners.
	    pDispatchAudioEvent(event);
	    // Dump all events if the level is high enough.
	    if (getDebugLevel() > DEBUG_GENERAL)
		pDisplayAudioEvent(event);
	    // Most audio events are finished (signal) events and they receive special processing...
	    switch (event.what) {
	    case EventType.WHAT_POSITION_REACHED:
		// Position-reached events are always printed, whatever the debug level.
		System.out.println("AudioManager.eventAudio: what = " + event.what + ", data = " + event.data + ", modifiers = " + event.modifiers);
		pDispatchPositionReached(event);
		break;
	    case EventType.WHAT_SEQUENCE_STOPPED:
	    case EventType.WHAT_SOUND_STOPPED:
	    case EventType.WHAT_STREAM_STOPPED:
		// Stopped events for all three object kinds go down the same done path, keyed by the
		// object ID held in event.data.
		pDispatchAudioDone(event.data);
		break;
	    case EventType.WHAT_TONE_START:
		// A tone-start event looks up the tone by event.data, turns its looping off and plays it
		// once at the tone's own volume; an unknown ID does nothing.
		tone = ToneGallery.getToneFromID(event.data);
		if (tone != null) {
		    tone.setLoop(false);
		    tone.play(tone.getVolume());
		    tone = null;
		}
		break;
	    case EventType.WHAT_TONE_STOP:
		tone = ToneGallery.getToneFromID(event.data);
		if (tone != null)
		    tone.stop();
		tone = null;
		break;
	    }
	}
    }

    static void setVolume(int volumeLevel, int volumeClass) {
	// The volume helpers below log at DEBUG_SYSTEM and pass straight through to the
	// implementation; a media player's ID is used directly as its volume class.
	Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:setVolume class " + volumeClass + " to " + volumeLevel);
	sImpl.setVolume(volumeLevel, volumeClass);
    }
    
    static int getVolume(int volumeClass) {
	int v = sImpl.getVolume(volumeClass);
	Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:getVolume class " + volumeClass + " is " + v);
	return v;
    }
    
    static boolean addVolumeClass(int volumeClass) {
	Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:addVolumeClass - adding class " + volumeClass);
	return sImpl.addVolumeClass(volumeClass);
    }

    static boolean removeVolumeClass(int volumeClass) {
	Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:removeVolumeClass - removing class " + volumeClass);
	return sImpl.removeVolumeClass(volumeClass);
    }

    static public int getCurrentAudioRoute() {
	// This and the codec, translation, meta-tag and frame-snapshot calls below are plain
	// pass-throughs to the implementation; getFrameSnapshot hands the caller's two arrays on
	// unchanged.
	return sImpl.getCurrentAudioRoute();
    }
    
    static int getCodecInstalledCount() {
	return sImpl.getCodecInstalledCount();
    }
    
    static String getCodecMimeTypeFromIndex(int count) {
	return sImpl.getCodecMimeTypeFromIndex(count);
    }
    
    static int isCodecSupported(byte data[]) {
	return sImpl.isCodecSupported(data);
    }
    
    static public String getCodecMimeType(int fileType) {
	return sImpl.getCodecMimeType(fileType);
    }
    
    static int[] getCodecSoundProperties(byte data[]) {
	return sImpl.getCodecSoundProperties(data);
    }
    
    static boolean canTranslate(int sourceType,  int destType) {
	return sImpl.canTranslate(sourceType, destType);
    }
    
    static boolean canTranslate(int sourceType,  int destType, int destEncodeRate) {
	return sImpl.canTranslate(sourceType, destType, destEncodeRate);
    }
    
    static int translateStart(int sourceType,  byte data[], int destType, int destEncodeRate) {
	return sImpl.translateStart(sourceType, data, destType, destEncodeRate);
    }
    
    static int translateStop() {
	return sImpl.translateStop();
    }
    
    static int translateProgress() {
	return sImpl.translateProgress();
    }
    
    static byte[] translateResult() {
	return sImpl.translateResult();
    }
    static String metaTagDecode(String file) {
	return sImpl.metaTagDecode(file);
    }
    public static boolean startFrameSnapshot() {
	return sImpl.startFrameSnapshot();
    }
    public static int getFrameSnapshot(short[] left, short[] right) {
	return sImpl.getFrameSnapshot(left, right);
    }
    public static void stopFrameSnapshot() {
	sImpl.stopFrameSnapshot();
    }
    
    public static int getTime() {
	// Time is in the units of ONE_SECOND, so for a current time of 2,000,000 the helpers below
	// return 2,250,000 for a quarter second and 3,000,000 for one second.
	return sImpl.getTime();
    }
    
    public static int getTimePlusQuarterSecond() {
	return getTime() + QUARTER_SECOND;
    }
    
    public static int getTimePlusHalfSecond() {
	return getTime() + HALF_SECOND;
    }
    
    public static int getTimePlusOneSecond() {
	return getTime() + ONE_SECOND;
    }
    
    public static int getTimePlusEighthSecond() {
	return getTime() + EIGHTH_SECOND;
    }
    
    public static Object load(byte data[]) {
	// The format is checked once, and the streamable test comes first, so a type that also counts
	// as a sound or sequence loads as a Stream. A null result, whether from no match or from the
	// loader, is logged and returned.
	int type = Format.determineType(data);	     
	Object o = null;

	if (Format.isTypeStreamable(type))	o = Stream.load(data);
	else if (Format.isTypeSequence(type))	o = Sequence.load(data);
	else if (Format.isTypeSound(type))	o = Sound.load(data);
	if (o == null) System.out.println("AudioManager.load() returning NULL");

	return o;
    }
	
    public static Object load(File file) {
	// The file version asks isTypeFileStreamable instead of isTypeStreamable; the rest of the
	// dispatch matches the byte-array version.
	int type = Format.determineType(file);	     
	Object o = null;

	if (Format.isTypeFileStreamable(type))	o = Stream.load(file);
	else if (Format.isTypeSequence(type))	o = Sequence.load(file);
	else if (Format.isTypeSound(type))	o = Sound.load(file);
	if (o == null) System.out.println("AudioManager.load() returning NULL");
    
	return o;
    }
	
    public static boolean recognize(File file) {
	    // Recognized means any detected type other than Format.Type.UNKNOWN, even if none of the
	    // loaders accepts it.
	    return Format.determineType(file) != Format.Type.UNKNOWN;
    }
	
    /**
     * Returns a PlayableAudio and hands autoDelete to the loader; only an unknown type is logged,
     * and a null from a loader is returned without a message.
     */
    public static PlayableAudio load(File file, boolean autoDelete) {
	    int type = Format.determineType(file);
		
	    if (Format.isTypeFileStreamable(type))return Stream.load(file, autoDelete);
		else if (Format.isTypeSequence(type))	return Sequence.load(file, autoDelete);
		else if (Format.isTypeSound(type))	return Sound.load(file, autoDelete);
		else {
	    Tools.debugPrint(DEBUG_NONE,
			     "AudioManager.load() returning NULL (file type unknown)");
	    return null;
		}
    }

    /**
     * Uses the same detection order as load, but starts playback through each type's play method;
     * an unmatched type gives null.
     */
    public static Object play(byte data[]) {
	int type = Format.determineType(data);	     

	if (Format.isTypeStreamable(type))	return Stream.play(data);
	else if (Format.isTypeSequence(type))	return Sequence.play(data);
	else if (Format.isTypeSound(type))	return Sound.play(data);
	else	return null;
    }

    public static Object play (File file) {
	int type = Format.determineType(file);
	    
	    if (Format.isTypeFileStreamable(type))	return Stream.play(file);
	else if (Format.isTypeSequence(type))	return Sequence.play(file);
	else if (Format.isTypeSound(type))	return Sound.play(file);
	else	return null;
    }

    /**
     * The type checks are separate ifs rather than an else chain, so an object of more than one
     * type would get each call; null is ignored.
     */
    public static void start(Object object, int filters) {
	if (object != null) {
	    if (object instanceof Stream)
		((Stream)object).startWithFilter(filters);
	    if (object instanceof Sequence)
		((Sequence)object).startWithFilter(filters);
	    if (object instanceof Sound)
		((Sound)object).startWithFilter(filters);
	}
    }
    
    /**
     * Stopping here means destroying the object, so it cannot be started again afterwards; null is
     * ignored.
     */
    public static void stop(Object object) {
	if (object != null) {
	    if (object instanceof Stream)
		((Stream)object).destroy();
	    if (object instanceof Sequence)
		((Sequence)object).destroy();
	    if (object instanceof Sound)
		((Sound)object).destroy();
	}
    }

    // ----------------------------------------------------------------------------
    // Constants for AudioManager
    // ----------------------------------------------------------------------------
    public static final int MEDIA_NONE = 0;
    /**
     * MEDIA_NONE and MEDIA_ANY share the value 0, which never clashes with a registered ID because
     * those start at -1000 and count down.
     */
    public static final int MEDIA_ANY = 0;
    
    private static String sAudioConstraintCookie;
    
    // ----------------------------------------------------------------------------
    // Media playing.
    // ----------------------------------------------------------------------------
    private static final class MediaPlayer {
	/**
	 * One entry in sMediaPlayers; its fields are set only here and are read directly by the
	 * enclosing class's lookups.
	 */
	MediaPlayer(int id, Listener l, String name, Bitmap icon) {
	    mId = id;
	    mListener = l;
	    mIcon = icon;
	    mName = name;
	}
	private int mId;
	private Listener mListener;
	private Bitmap mIcon;
	private String mName;
    }
    
    /**
     * A listener already registered (by reference) or a name already in use (by equals) throws
     * RuntimeException. Otherwise the new player's ID is returned, and the caller passes it to
     * unregisterMediaPlayer and the media volume calls.
     */
    public static int registerMediaPlayer(Listener listener, String name, Bitmap icon) {
	if (isMediaPlayerRegistered(listener)) {
	    throw new RuntimeException("Already registered: " + listener);
	}
	if (getMediaStreamPlayerIDFromName(name) != MEDIA_NONE) {
	    throw new RuntimeException("Name already registered: " + name);
	}
	int id;
	synchronized (sMediaPlayers) {
	    // Built-in media IDs count down from MEDIA_ID_DANGER_BASE: the first registration gets
	    // -1000, the next -1001, and so on. The same ID is used as the new volume class. The
	    // listener is registered for event EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED, which is the
	    // event sendMediaVolumeChangedEvent posts.
	    id = sDangerMediaID--;
	    sMediaPlayers.addElement(new MediaPlayer(id, listener, name, icon));
	    Application.registerForEvent(listener, EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED);
	    addVolumeClass(id);
	}
	return id;
    }
    
    /**
     * Undoes registerMediaPlayer: the player, its event registration and its volume class are
     * removed. An ID that is not registered throws RuntimeException.
     */
    public static void unregisterMediaPlayer(int id) {
	synchronized (sMediaPlayers) {
	    int sz = sMediaPlayers.size();
	    for (int i = 0; i < sz; i++) {
		MediaPlayer player = (MediaPlayer)sMediaPlayers.elementAt(i);
		if (player.mId == id) {
		    sMediaPlayers.removeElementAt(i);
		    Application.unregisterForEvent(player.mListener, EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED);
		    removeVolumeClass(id);
		    // Returning here removes only the first match and keeps the caller from reaching the
		    // throw below, which runs only when no entry had this ID.
		    return;
		}
	    }
	}
	throw new RuntimeException("Media stream ID not registered: " + id);
    }
    
    public static void setMediaStreamVolume(int id, int volume) {
	// The volume is not set directly: an EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED event carrying
	// the ID and volume is posted, and the listener registered for that event acts on it.
	sendMediaVolumeChangedEvent(id, volume);
    }
    
    public static int getMediaStreamVolume(int id) {
	// The stored volume is read from the volume class that has the same number as the media ID.
	return getVolume(id);
    }
    
    public static boolean isMediaStreamPlaying(int id) {
	boolean playing = sImpl.isMediaStreamPlaying(id);
	Tools.debugPrint(DEBUG_SYSTEM, "AUDIO:isMediaStreamPlaying(" + id + ") = " + playing);
	return playing;
    }
    
    /**
     * Linear search under the list lock; null when no player has this ID, and the name lookup
     * below behaves the same way.
     */
    public static Bitmap getMediaStreamIcon(int id) {
	synchronized (sMediaPlayers) {
	    int sz = sMediaPlayers.size();
	    for (int i = 0; i < sz; i++) {
		MediaPlayer player = (MediaPlayer)sMediaPlayers.elementAt(i);
		if (player.mId == id) {
		    return player.mIcon;
		}
	    }
	    return null;
	}
    }
    
    public static String getMediaStreamPlayerName(int id) {
	synchronized (sMediaPlayers) {
	    int sz = sMediaPlayers.size();
	    for (int i = 0; i < sz; i++) {
		MediaPlayer player = (MediaPlayer)sMediaPlayers.elementAt(i);
		if (player.mId == id) {
		    return player.mName;
		}
	    }
	    return null;
	}
    }
    
    public static int getMediaStreamPlayerIDFromName(String name) {
	synchronized (sMediaPlayers) {
	    int sz = sMediaPlayers.size();
	    for (int i = 0; i < sz; i++) {
		MediaPlayer player = (MediaPlayer)sMediaPlayers.elementAt(i);
		// The == test lets a null name match a player that was registered with a null name, while
		// equals covers the ordinary case; no match returns MEDIA_NONE.
		if (player.mName == name || (name != null && name.equals(player.mName))) {
		    return player.mId;
		}
	    }
	    return MEDIA_NONE;
	}
    }
    
    public static boolean isMediaStream(int id) {
	// Examples: -1000 and 1000 count as media streams, while 0 and 999 do not.
	return (id <= MEDIA_ID_DANGER_BASE || id >= MEDIA_ID_3RD_PARTY_BASE);
    }
    
    /**
     * Holds MediaPlayer entries in registration order and also serves as the lock for every lookup
     * and change.
     */
    private static Vector sMediaPlayers = new Vector();
    /**
     * The next built-in ID to hand out; it is only decremented inside the sMediaPlayers lock.
     */
    private static int sDangerMediaID = MEDIA_ID_DANGER_BASE;
    private static int s3rdPartyMediaID = MEDIA_ID_3RD_PARTY_BASE;
    
    private final static void sendMediaVolumeChangedEvent(int id, int volume) {
	EventManager.processEvent(new Event(EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED, id, volume, null));
    }
    
    /**
     * Matches by reference, so a different listener object that compares equal is still treated as
     * unregistered.
     */
    public static boolean isMediaPlayerRegistered(Listener listener) {
	synchronized (sMediaPlayers) {
	    int sz = sMediaPlayers.size();
	    for (int i = 0; i < sz; i++) {
		MediaPlayer player = (MediaPlayer)sMediaPlayers.elementAt(i);
		if (player.mListener == listener) {
		    return true;
		}
	    }
	    return false;
	}
    }
    
    // ----------------------------------------------------------------------------
    // Keep track of all the audio objects created.
    // ----------------------------------------------------------------------------
    private static AudioObjectList sAudioObjectList = new AudioObjectList();
}
