/*
 * Plays audio bytes through a platform Playable and moves mState through UNREALIZED, REALIZED,
 * PREFETCHED, STARTED and CLOSED. realize reads the stream, checks its content type and loads a
 * Playable from the bytes; prefetch, start, stop and deallocate then drive that Playable. A static
 * table maps each live Playable's unique ID to its player, so one dispatcher thread can route loop
 * and stop events back to the owning player. The same listener pauses every started player when
 * key guard begins or a voice call becomes active. State changes and volume changes reach
 * registered listeners through notifyListeners.
 */
package javax.microedition.media;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.audio.AudioManager;
import danger.audio.Format;
import danger.audio.Playable;
import danger.ui.EventManager;
import danger.util.Arrays;
import danger.util.IdentityHashtable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.control.VolumeControl;

abstract class AbstractPlayer implements Player {
	
	/**
	 * Keys are Integer Playable IDs. Entries are added in createPlayable and removed in
	 * freePlayable, so only players that hold a Playable receive audio events.
	 */
	private static final Hashtable				sPlayableIDToPlayer;
	
	private static final Dispatcher				dispatcher;
	private static final Listener				eventListener;
	static {
		sPlayableIDToPlayer = new Hashtable();
		dispatcher = new Dispatcher();
		eventListener = new Listener(dispatcher) {
			public final boolean receiveEvent(Event e) {
				if (e.type == EventType.EVENT_AUDIO) {
					// e.data carries the Playable ID, so events for a Playable that has already
					// been freed find no player and are dropped.
					AbstractPlayer player = (AbstractPlayer) sPlayableIDToPlayer.get(new Integer(e.data));
					if (player != null)
						switch (e.what) {
							case EventType.WHAT_SOUND_LOOPED:
							case EventType.WHAT_SEQUENCE_LOOPED:
								player.looped();
								break;
							case EventType.WHAT_SOUND_STOPPED:
							case EventType.WHAT_SEQUENCE_STOPPED:
								player.endOfMedia();
								break;
						}
				}
				// pause all Players if a call starts or the device goes into key guard
				else if (e.type == EventType.EVENT_ENTERING_KEY_GUARD)
					emergencySuspend("the device entered key guard");
				else if (e.type == EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED && e.what > 0)
					emergencySuspend("of an active phone call");
				return super.receiveEvent(e);
			}
			private final void emergencySuspend(String reasonSuffix) {
				// pause all Players: each locks itself, so the walk goes over a copy of the table,
				// taken under the table's lock, and holds no lock of its own
				Object[] players = sPlayableIDToPlayer.values().toArray();
				for (int i = 0; i < players.length; i++)
					((AbstractPlayer) players[i]).emergencySuspend(reasonSuffix);
			}
		};
		AudioManager.registerForAudioEvents(eventListener);
		EventManager.registerForEnteringKeyGuardEvent(eventListener);
		EventManager.registerForActiveVoiceCallsEvent(eventListener);
		// Started once at class load. The dispatcher runs on its own thread, so endOfMedia, looped
		// and emergencySuspend run there and take each player's lock themselves.
		new Thread(dispatcher).start();	// start dispatcher
	}
	
	/**
	 * If the player is already PREFETCHED or STARTED, the REALIZED check returns without doing
	 * anything. startDefault acquires playback and pause holds it at once, so the saved position
	 * and loop count can be applied before anything is heard.
	 */
	public void prefetch() throws MediaException {
		ensureNotClosed();
		if (mState == Player.UNREALIZED)
			realize();
		if (mState != Player.REALIZED)
			return;
		if (mData == null)
			throw new MediaException("no audio data");
		// prefetch
		if (!mDangerPlayable.startDefault())
			throw new MediaException("could not prefetch Player");
		mDangerPlayable.pause();
		setMicrosecondPosition(mSavedMediaTime);
		// Zeroed so that a later deallocate and prefetch start from the beginning unless
		// setMediaTime stores a new position while REALIZED.
		mSavedMediaTime = 0;
		mDangerPlayable.setLoops(mSavedLoopCount);
		mState = Player.PREFETCHED;
	}
	
	/* package private */
	final synchronized void setData(byte[] data) {
		// save old data for reverting
		byte[] oldData = mData;
		// set new data
		freePlayable();
		// The old Playable is freed first because createPlayable does nothing while
		// mDangerPlayable is non-null.
		mData = data;
		try {
			createPlayable();
		} catch (IllegalArgumentException e) {
			mData = oldData;
			// Rebuilds a Playable from the previous bytes so the player keeps its old audio, then
			// rethrows the error.
			createPlayable();	// recreate old playable
			throw e;
		}
	}
	
	public synchronized void start() throws MediaException {
		ensureNotClosed();
		if (mState == Player.STARTED)
			return;
		if (mState != Player.PREFETCHED)
			prefetch();
		// Captured before mEndOfMedia is cleared. After playback has ended once, getMediaTime
		// therefore still reports mDuration here.
		Long startTime = new Long(getMediaTime());
		mState = Player.STARTED;
		mEndOfMedia = false;
		mDangerPlayable.resume();
		notifyListeners(PlayerListener.STARTED, startTime);
	}
	
	public synchronized void stop() {
		ensureNotClosed();
		if (mState != Player.STARTED)
			return;
		mDangerPlayable.pause();
		mState = Player.PREFETCHED;
		notifyListeners(PlayerListener.STOPPED, new Long(getMediaTime()));
	}
	
	private final synchronized void endOfMedia() {
		// Only a playing player reacts. Dropping to REALIZED lets prefetch run again, which
		// rewinds and pauses the Playable. mEndOfMedia is set after prefetch, so getMediaTime
		// reports the duration until start or setMediaTime clears it.
		if (mState == Player.STARTED) {
			// rewind by prefetching again
			mState = Player.REALIZED;
			try {
				prefetch();
			} catch (MediaException ee) {
				ee.printStackTrace();
			}
			mEndOfMedia = true;
			notifyListeners(PlayerListener.END_OF_MEDIA, new Long(mDuration));
		}
	}
	
	/**
	 * Each wrap of a looping Playable is reported as END_OF_MEDIA followed by STARTED at time 0,
	 * while mState stays STARTED.
	 */
	private final synchronized void looped() {
		if (mState == Player.STARTED) {
			notifyListeners(PlayerListener.END_OF_MEDIA, new Long(mDuration));
			notifyListeners(PlayerListener.STARTED, new Long(0));
		}
	}
	
	/**
	 * The player is left PREFETCHED and paused, so a later start resumes from the same position.
	 */
	private final synchronized void emergencySuspend(String reasonSuffix) {
		if (mState == Player.STARTED) {
			mDangerPlayable.pause();
			mState = Player.PREFETCHED;
			notifyListeners("com.ixrador.playbackSuspended", "playback was suspended because " + reasonSuffix);
		}
	}
	
	/* package private */
	final void registerRealizingThread() {
		// Recorded so that deallocate can interrupt a realize that is still in progress.
		mRealizingThread = Thread.currentThread();	// for deallocate
	}
	
	/* package private */
	final void deregisterRealizingThread() {
		mRealizingThread = null;
	}
	
	/* package private */
	final void realize(InputStream stream, String contentType) throws IOException, MediaException {
		if (contentType != null)
			mContentType = contentType;
		
		// read in content type
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Up to 16 leading bytes are sniffed for the MIME type. They stay in baos, so the final
		// data still begins with them.
		for (int i = 0; i < 16; i++) {
			int b = stream.read();
			if (b == -1)
				break;
			baos.write(b);
		}
		contentType = Format.determineMimeType(baos.toByteArray());
		if (contentType == null)
			throw new MediaException("unable to determine or verify content type");
		if (mContentType != null) {
			if (!mContentType.equalsIgnoreCase(contentType)) {
				// check content type with "x-" prefix
				int slash = contentType.indexOf(0x2F);	// '/'
				if (contentType.indexOf("/x-") < 0)
					contentType = contentType.substring(0, slash + 1) + "x-" + contentType.substring(slash + 1);
				if (!mContentType.equalsIgnoreCase(contentType))
					throw new MediaException("data is not in specified " + mContentType + " format");
			}
		} else
			mContentType = contentType;
		
		// read in data
		byte[] buf = new byte[2048];
		int bytesRead;
		while ((bytesRead = stream.read(buf, 0, buf.length)) > 0)
			baos.write(buf, 0, bytesRead);
		mData = baos.toByteArray();
		baos.close();
		
		// createPlayable throws IllegalArgumentException on unusable data, and then mState is not
		// set to REALIZED.
		createPlayable();
		mState = Player.REALIZED;
	}
	
	public void deallocate() {
		ensureNotClosed();
		// While a realize runs, the thread is only interrupted and no state changes here.
		if (mRealizingThread != null)
			mRealizingThread.interrupt();
		else {
			if (mState == Player.STARTED)
				stop();
			if (mState == Player.PREFETCHED) {
				mState = Player.REALIZED;
				mEndOfMedia = false;
				// The Playable is stopped but kept. The next prefetch reuses it and seeks to
				// mSavedMediaTime.
				mDangerPlayable.stop();
			}
		}
	}
	
	public synchronized void close() {
		if (mState != Player.CLOSED) {
			freePlayable();
			mData = null;
			mVolumeControl = null;
			mState = Player.CLOSED;
			// Listeners get CLOSED before the table is dropped. Afterwards ensureNotClosed rejects
			// any further add or remove.
			notifyListeners(PlayerListener.CLOSED, null);
			mListeners = null;
		}
	}
	
	public long setMediaTime(long now) {
		ensureNotClosedOrUnrealized();
		// The time is clamped to 0..duration: with a duration of 5,000,000 µs, a request for
		// 9,000,000 gives 5,000,000. While REALIZED it is only stored for the next prefetch;
		// otherwise the position the Playable actually reports is returned.
		if (now < 0)
			now = 0;
		if (mDuration != Player.TIME_UNKNOWN && now > mDuration)
			now = mDuration;
		if (mState == Player.REALIZED) {
			mSavedMediaTime = now;
			return now;
		} else {
			mEndOfMedia = false;	// reset end-of-media flag, so getMediaTime() works again
			setMicrosecondPosition(now);
			return mDangerPlayable.getMicrosecondPosition();
		}
	}
	
	public long getMediaTime() {
		ensureNotClosed();
		if (mState == Player.UNREALIZED || mState == Player.REALIZED)
			return mSavedMediaTime;
		else
			return mEndOfMedia ? mDuration : mDangerPlayable.getMicrosecondPosition();
	}
	
	public int getState() {
		return mState;
	}
	
	/* package private */
	final void setState(int state) {
		mState = state;
	}
	
	public long getDuration() {
		ensureNotClosed();
		return mDuration;
	}
	
	public String getContentType() {
		ensureNotClosedOrUnrealized();
		return mContentType;
	}
	
	public void setLoopCount(int count) {
		ensureNotClosed();
		if (mState == Player.STARTED)
			throw new IllegalStateException("player started");
		// -1 means loop indefinitely and is stored as Integer.MAX_VALUE; 0 and other negatives are
		// rejected. The count is applied at the next prefetch, or at once if PREFETCHED.
		if (count > 0)
			mSavedLoopCount = count;
		else if (count == -1)
			mSavedLoopCount = Integer.MAX_VALUE;
		else
			throw new IllegalArgumentException("invalid count");
		if (mState == Player.PREFETCHED)
			mDangerPlayable.setLoops(mSavedLoopCount);
	}
	
	public synchronized void addPlayerListener(PlayerListener listener) {
		ensureNotClosed();
		// The identity table keys on the listener itself, so adding the same listener twice keeps
		// one entry.
		if (listener != null)
			mListeners.put(listener, listener);
	}
	
	public synchronized void removePlayerListener(PlayerListener listener) {
		ensureNotClosed();
		if (listener != null)
			mListeners.remove(listener);
	}
	
	public Control[] getControls() {
		ensureNotClosedOrUnrealized();
		return new Control[]{mVolumeControl};
	}
	
	public Control getControl(String controlType) {
		ensureNotClosedOrUnrealized();
		if (controlType == null)
			throw new IllegalArgumentException("null control type");
		// Accepts the fully qualified name or the short name; any other type gives null.
		if (controlType.equals("javax.microedition.media.control.VolumeControl") ||
				controlType.equals("VolumeControl"))
			return mVolumeControl;
		return null;
	}
	
	/* package private */
	final void ensureNotClosed() {
		if (mState == Player.CLOSED)
			throw new IllegalStateException("player closed");
	}
	
	/* package private */
	final void ensureNotClosedOrUnrealized() {
		if (mState == Player.CLOSED)
			throw new IllegalStateException("player closed");
		if (mState == Player.UNREALIZED)
			throw new IllegalStateException("player unrealized");
	}
	
	private final void createPlayable() {
		if (mDangerPlayable == null) {
			// create Playable
			mDangerPlayable = (Playable)AudioManager.load(mData);
			if (mDangerPlayable == null)
				throw new IllegalArgumentException("audio data is invalid");
			sPlayableIDToPlayer.put(new Integer(mDangerPlayable.getUniqueID()), this);
			// restore volume
			if (mVolume == -1)
				mVolume = mDangerPlayable.getVolume();
			else
				resetVolume();
			// get duration
			long oldDuration = mDuration;
			mDuration = mDangerPlayable.getMicrosecondLength();
			// DURATION_UPDATED fires only when the length differs from before, which includes the
			// first load from TIME_UNKNOWN.
			if (oldDuration != mDuration)
				notifyListeners(PlayerListener.DURATION_UPDATED, new Long(mDuration));
		}
	}
	
	private final void freePlayable() {
		if (mDangerPlayable != null) {
			sPlayableIDToPlayer.remove(new Integer(mDangerPlayable.getUniqueID()));
			mDangerPlayable.destroy();
			mDangerPlayable = null;
		}
	}
	
	private final void resetVolume() {
		if (mDangerPlayable != null)
			mDangerPlayable.setVolume(mIsMuted ? 0 : mVolume);
	}
	
	private final void setMicrosecondPosition(long now) {
		// The Playable takes an int position, so larger times are capped at 0x7FFFFFFF µs, about
		// 35.8 minutes.
		if (now > 0x7FFFFFFF)
			mDangerPlayable.setMicrosecondPosition(0x7FFFFFFF);
		else
			mDangerPlayable.setMicrosecondPosition((int)now);
	}	
	
	private final void notifyListeners(String event, Object data) {
		for (Enumeration e = mListeners.keys(); e.hasMoreElements(); )
			((PlayerListener) e.nextElement()).playerUpdate(AbstractPlayer.this, event, data);
	}
	
	private Playable			mDangerPlayable;
	private Thread				mRealizingThread;			// the thread that calls realize(), null if not realizing
	
	private byte[]				mData;						// audio data
	private String				mContentType;		// MIME type
	
	private int					mState;						// Player state
	private long				mDuration;					// player duration (micro-seconds)
	
	private int					mVolume;
	private boolean				mIsMuted;
	
	private long				mSavedMediaTime;	// saved media time when unprefetched
	private boolean				mEndOfMedia;			// true if media time is at end of media
	
	private int					mSavedLoopCount;	// saved loop count for unprefetch
	private IdentityHashtable	mListeners;				// registered PlayerListeners
	private VolumeControl		mVolumeControl;		// VolumeControl instance
	
	// only called from AbstractPlayer constructor
	private final void initialize() {
		mState = Player.UNREALIZED;
		mVolume = -1;	// taken from the Playable when it is created
		mIsMuted = false;
		mDuration = Player.TIME_UNKNOWN;
		mSavedLoopCount = 1;	// default is 1
		mListeners = new IdentityHashtable();
		mVolumeControl = new VolumeControl() {
			public final int getLevel() {
				ensureNotClosed();
				return mVolume;
			}
			public final boolean isMuted() {
				ensureNotClosed();
				return mIsMuted;
			}
			public final int setLevel(int level) {
				ensureNotClosed();
				// The level is clamped to 0..100, so 150 becomes 100. Listeners are told only when
				// the stored level actually changes, and the clamped value is returned.
				if (level < 0)
					level = 0;
				else if (level > 100)
					level = 100;
				if (mVolume != level) {
					mVolume = level;
					resetVolume();
					notifyListeners(PlayerListener.VOLUME_CHANGED, this);
				}
				return level;
			}
			public final void setMute(boolean mute) {
				ensureNotClosed();
				if (mIsMuted != mute) {
					mIsMuted = mute;
					resetVolume();
					notifyListeners(PlayerListener.VOLUME_CHANGED, this);
				}
			}
		};
	}
	
	AbstractPlayer(String contentType) throws MediaException {
		initialize();
		if (contentType != null) {
			// check for unsupported content type
			if (Arrays.binarySearch(Manager.sAllContentTypes, contentType, String.CASE_INSENSITIVE_ORDER) < 0)
				throw new MediaException("content type " + contentType + " is unsupported");
		}
		mContentType = contentType;
	}

}
