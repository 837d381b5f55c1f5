package danger.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The simulator's audio engine, as SimAudioManagerImpl and the Sim audio objects see it. It keeps
 * the mixer state (volume classes, clock, debug level), recognises the audio formats, converts
 * between the sampled formats, generates DTMF and test tones, and times every playing voice so
 * that looped, stopped and position events are produced as a device would produce them.
 * <p>Where the sound ends up is left to the subclass: NativeJAudio plays through javax.sound,
 * SimJAudio is the silent stand-in used when no audio output exists.</p>
 */
abstract class JAudio {

    /** The route the simulator always plays through: the loudspeaker. */
    static final int ROUTE_PLAYBACK_SPEAKER = 0;

    static final int MIXER_RATE = 44100;

    // Audio event codes (event type -18), as AudioManager reads them.
    static final int WHAT_SEQUENCE_STOPPED = -1;
    static final int WHAT_SOUND_STOPPED = -2;
    static final int WHAT_SEQUENCE_LOOPED = -12;
    static final int WHAT_SOUND_LOOPED = -13;
    static final int WHAT_STREAM_STOPPED = -14;
    static final int WHAT_STREAM_LOOPED = -15;
    static final int WHAT_POSITION_REACHED = -16;

    /**
     * The known codecs, one entry per MIME type: Format.Type, MIME type, file extension. The
     * first entry of a type holds its preferred MIME type.
     */
    private static final Object[][] sCodecs = {
        { new Integer(Format.Type.MIDI), "audio/midi", "mid" },
        { new Integer(Format.Type.MIDI), "audio/x-midi", "mid" },
        { new Integer(Format.Type.MIDI), "audio/mid", "mid" },
        { new Integer(Format.Type.RMF), "audio/rmf", "rmf" },
        { new Integer(Format.Type.RMF), "audio/x-rmf", "rmf" },
        { new Integer(Format.Type.WAV), "audio/wav", "wav" },
        { new Integer(Format.Type.WAV), "audio/x-wav", "wav" },
        { new Integer(Format.Type.AIF), "audio/aiff", "aif" },
        { new Integer(Format.Type.AIF), "audio/x-aiff", "aif" },
        { new Integer(Format.Type.NRT), "application/vnd.nokia.ringing-tone", "rng" },
        { new Integer(Format.Type.AMR), "audio/amr", "amr" },
        { new Integer(Format.Type.TSQ), "audio/x-tone-seq", "jts" },
        { new Integer(Format.Type.MP3), "audio/mpeg", "mp3" },
        { new Integer(Format.Type.MP3), "audio/mp3", "mp3" },
        { new Integer(Format.Type.XMF), "audio/mobile-xmf", "mxmf" },
        { new Integer(Format.Type.SMAF), "application/vnd.smaf", "mmf" },
        { new Integer(Format.Type.SMAF), "application/x-smaf", "mmf" },
        { new Integer(Format.Type.IMELODY), "text/x-imelody", "imy" },
        { new Integer(Format.Type.AAC), "audio/aac", "aac" },
        { new Integer(Format.Type.AAC), "audio/mp4", "m4a" },
    };

    private static final int[] DTMF_ROWS = { 697, 770, 852, 941 };
    private static final int[] DTMF_COLUMNS = { 1209, 1336, 1477, 1633 };
    private static final String DTMF_KEYS = "123A456B789C*0#D";

    private int mDebugLevel;
    private final long mStartNanos = System.nanoTime();
    private final Hashtable mVolumes = new Hashtable();
    private final Vector mVoices = new Vector();
    private final Vector mEvents = new Vector();
    private int mNextID = 1;

    private volatile Thread mTestTone;
    private int mTestToneFrequency = 1000;

    private final short[] mSnapshot = new short[1024];
    private int mSnapshotCount;
    private boolean mSampling;

    private byte[] mTranslated;
    private int mTranslateProgress = 100;

    JAudio() {
        // every volume class starts at full volume
        for (int volumeClass = 0; volumeClass <= 8; volumeClass++)
            mVolumes.put(new Integer(volumeClass), new Integer(1000));
    }

    // ----------------------------------------------------------------------------
    // Output, supplied by the subclass
    // ----------------------------------------------------------------------------

    /**
     * Sound output for one voice. Every method may be a no-op when the output is lost.
     */
    interface Output {
        void start(int microseconds);
        void pause();
        void setGain(int percent);
        void close();
    }

    /**
     * Opens an output for data of the given Format.Type, or returns null if this data cannot be
     * heard here; the voice is then still timed.
     */
    abstract Output openOutput(int type, byte[] data);

    /**
     * Plays 16 bit signed mono PCM at MIXER_RATE and returns when it is done.
     */
    abstract void playPcm(byte[] pcm);

    /**
     * Sends one MIDI message to the synthesizer at once.
     */
    abstract void midiOut(int status, int data1, int data2);

    // ----------------------------------------------------------------------------
    // General
    // ----------------------------------------------------------------------------

    /** @return 0 on success */
    int init(String bankPath) {
        return 0;
    }

    boolean isActive() {
        synchronized (mVoices) {
            for (int i = 0; i < mVoices.size(); i++)
                if (((Voice) mVoices.elementAt(i)).isPlaying())
                    return true;
        }
        return mTestTone != null;
    }

    int getMixerRate() {
        return MIXER_RATE;
    }

    void setDebugLevel(int level) {
        mDebugLevel = level;
    }

    int getDebugLevel() {
        return mDebugLevel;
    }

    /** @return the mixer time in microseconds */
    int mixerGetTick() {
        return (int) ((System.nanoTime() - mStartNanos) / 1000);
    }

    int getCurrentAudioRoute() {
        return ROUTE_PLAYBACK_SPEAKER;
    }

    // ----------------------------------------------------------------------------
    // Volume classes (volumes are kept in tenths of a percent)
    // ----------------------------------------------------------------------------

    void mixerSetVolume(int volume, int volumeClass) {
        mVolumes.put(new Integer(volumeClass), new Integer(volume));
        applyGains();
    }

    int mixerGetVolume(int volumeClass) {
        Integer volume = (Integer) mVolumes.get(new Integer(volumeClass));
        return (volume == null) ? 0 : volume.intValue();
    }

    /** @return 0 on success, -1 if the class exists */
    int addVolumeClass(int volumeClass) {
        Integer key = new Integer(volumeClass);
        if (mVolumes.containsKey(key))
            return -1;
        mVolumes.put(key, new Integer(1000));
        return 0;
    }

    /** @return 0 on success, -1 if there was no such class */
    int removeVolumeClass(int volumeClass) {
        return (mVolumes.remove(new Integer(volumeClass)) == null) ? -1 : 0;
    }

    /**
     * True if a voice of the volume class plays; class 0 asks about every media stream.
     */
    boolean isMediaStreamPlaying(int volumeClass) {
        synchronized (mVoices) {
            for (int i = 0; i < mVoices.size(); i++) {
                Voice v = (Voice) mVoices.elementAt(i);
                if (v.isPlaying() && (volumeClass == 0 ? AudioManager.isMediaStream(v.mVolumeClass)
                                                       : v.mVolumeClass == volumeClass))
                    return true;
            }
        }
        return false;
    }

    private void applyGains() {
        synchronized (mVoices) {
            for (int i = 0; i < mVoices.size(); i++)
                ((Voice) mVoices.elementAt(i)).applyGain();
        }
    }

    // ----------------------------------------------------------------------------
    // Codecs
    // ----------------------------------------------------------------------------

    int getCodecInstalledCount() {
        return sCodecs.length;
    }

    /** @return MIME type and file extension of the codec entry */
    String[] getCodecMimeTypesFromIndex(int index) {
        if (index < 0 || index >= sCodecs.length)
            return null;
        return new String[] { (String) sCodecs[index][1], (String) sCodecs[index][2] };
    }

    int findCodecFromMimeType(String mime) {
        for (int i = 0; i < sCodecs.length; i++)
            if (((String) sCodecs[i][1]).equalsIgnoreCase(mime))
                return ((Integer) sCodecs[i][0]).intValue();
        return Format.Type.UNKNOWN;
    }

    String getCodecMimeType(int type) {
        for (int i = 0; i < sCodecs.length; i++)
            if (((Integer) sCodecs[i][0]).intValue() == type)
                return (String) sCodecs[i][1];
        return null;
    }

    /**
     * Recognises the format from the first bytes of the data.
     *
     * @return a Format.Type, or Format.Type.UNKNOWN
     */
    int getFileType(byte[] d) {
        if (d == null || d.length < 4)
            return Format.Type.UNKNOWN;
        if (starts(d, 0, "MThd"))
            return Format.Type.MIDI;
        if (starts(d, 0, "IREZ"))
            return Format.Type.RMF;
        if (starts(d, 0, "RIFF") && starts(d, 8, "WAVE"))
            return Format.Type.WAV;
        if (starts(d, 0, "FORM") && (starts(d, 8, "AIFF") || starts(d, 8, "AIFC")))
            return Format.Type.AIF;
        if (starts(d, 0, "#!AMR"))
            return Format.Type.AMR;
        if (starts(d, 0, "ID3") || ((d[0] & 0xFF) == 0xFF && (d[1] & 0xE6) == 0xE2))
            return Format.Type.MP3;
        if (starts(d, 0, "XMF_"))
            return Format.Type.XMF;
        if (starts(d, 0, "MMMD"))
            return Format.Type.SMAF;
        if (starts(d, 0, "BEGIN:IMELODY"))
            return Format.Type.IMELODY;
        if (starts(d, 4, "ftyp") || ((d[0] & 0xFF) == 0xFF && (d[1] & 0xF6) == 0xF0))
            return Format.Type.AAC;
        if ((d[0] == -2) && d[1] == 1)	// tone sequence: VERSION 1
            return Format.Type.TSQ;
        return Format.Type.UNKNOWN;
    }

    private static boolean starts(byte[] d, int offset, String magic) {
        if (d.length < offset + magic.length())
            return false;
        for (int i = 0; i < magic.length(); i++)
            if (d[offset + i] != (byte) magic.charAt(i))
                return false;
        return true;
    }

    /**
     * @return frames, sample rate, bits per sample and channels of sampled data, or null if the
     *         data is not sampled audio that can be read here
     */
    int[] getCodecDecodedProperties(byte[] data) {
        try {
            AudioFileFormat file = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
            AudioFormat f = file.getFormat();
            return new int[] { file.getFrameLength(), (int) f.getSampleRate(), f.getSampleSizeInBits(), f.getChannels() };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The playing time of the data in microseconds, or -1 if it cannot be read here.
     */
    static int lengthOf(int type, byte[] data) {
        try {
            if (type == Format.Type.MIDI) {
                long us = MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
                return (int) Math.min(us, Integer.MAX_VALUE);
            }
            AudioFileFormat file = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
            float frameRate = file.getFormat().getFrameRate();
            if (file.getFrameLength() < 0 || frameRate <= 0)
                return -1;
            return (int) Math.min(file.getFrameLength() * 1000000L / (long) frameRate, Integer.MAX_VALUE);
        } catch (Exception e) {
            return -1;
        }
    }

    // ----------------------------------------------------------------------------
    // Translation between the sampled formats (WAV, AIF and raw PCM)
    // ----------------------------------------------------------------------------

    private static boolean isSampled(int type) {
        return type == Format.Type.WAV || type == Format.Type.AIF || type == Format.Type.RAW_PCM;
    }

    boolean canTranslate(int source, int destination) {
        return isSampled(source) && isSampled(destination) && source != Format.Type.RAW_PCM;
    }

    /** Only the codec's default rate (0) is offered. */
    boolean canTranslateRate(int source, int destination, int bitrate) {
        return bitrate == 0 && canTranslate(source, destination);
    }

    /**
     * Converts at once; the result is fetched with translateGetData.
     *
     * @return 0 if the conversion ran, -1 if it failed
     */
    int translateStart(int source, byte[] sample, int destination, int bitrate) {
        mTranslated = null;
        mTranslateProgress = 100;
        if (!canTranslateRate(source, destination, bitrate))
            return -1;
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(sample));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (destination == Format.Type.RAW_PCM) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
            } else {
                AudioSystem.write(in, destination == Format.Type.WAV ? AudioFileFormat.Type.WAVE
                                                                    : AudioFileFormat.Type.AIFF, out);
            }
            mTranslated = out.toByteArray();
            return 0;
        } catch (Exception e) {
            if (mDebugLevel > 0)
                System.out.println("AUDIO: translate failed: " + e);
            return -1;
        }
    }

    int translateStop() {
        mTranslateProgress = 100;
        return 0;
    }

    int translateProgress() {
        return mTranslateProgress;
    }

    byte[] translateGetData() {
        byte[] result = mTranslated;
        mTranslated = null;
        return result;
    }

    // ----------------------------------------------------------------------------
    // Meta tags (ID3 version 1, at the end of an MP3 file)
    // ----------------------------------------------------------------------------

    private static final String[] ID3_NAMES = { "title", "artist", "album", "year", "comment" };
    private static final int[] ID3_OFFSETS = { 3, 33, 63, 93, 97 };
    private static final int[] ID3_LENGTHS = { 30, 30, 30, 4, 30 };

    private static String[] readID3(String path) {
        String[] values = new String[ID3_NAMES.length];
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                if (file.length() < 128)
                    return values;
                byte[] tag = new byte[128];
                file.seek(file.length() - 128);
                file.readFully(tag);
                if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G')
                    return values;
                for (int i = 0; i < ID3_NAMES.length; i++) {
                    String v = new String(tag, ID3_OFFSETS[i], ID3_LENGTHS[i], "ISO-8859-1");
                    int nul = v.indexOf('\0');
                    v = (nul >= 0 ? v.substring(0, nul) : v).trim();
                    if (v.length() > 0)
                        values[i] = v;
                }
            } finally {
                file.close();
            }
        } catch (Exception e) {
            // an unreadable file has no tags
        }
        return values;
    }

    String getMetaTag(String sample, String name) {
        String[] values = readID3(sample);
        for (int i = 0; i < ID3_NAMES.length; i++)
            if (ID3_NAMES[i].equalsIgnoreCase(name))
                return values[i];
        return null;
    }

    /**
     * @param mask the tag indexes wanted, or null for all
     * @return the tags found as "name;;value;;name;;value"
     */
    String getMetaTagsByID(String sample, int[] mask) {
        String[] values = readID3(sample);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ID3_NAMES.length; i++) {
            if (values[i] == null || !wanted(mask, i))
                continue;
            if (sb.length() > 0)
                sb.append(";;");
            sb.append(ID3_NAMES[i]).append(";;").append(values[i]);
        }
        return sb.toString();
    }

    private static boolean wanted(int[] mask, int id) {
        if (mask == null)
            return true;
        for (int i = 0; i < mask.length; i++)
            if (mask[i] == id)
                return true;
        return false;
    }

    byte[] getDataForMetaTagName(String sample, String name) {
        String value = getMetaTag(sample, name);
        return (value == null) ? null : value.getBytes();
    }

    byte[] getDataForMetaTagID(String sample, int id) {
        if (id < 0 || id >= ID3_NAMES.length)
            return null;
        return getDataForMetaTagName(sample, ID3_NAMES[id]);
    }

    // ----------------------------------------------------------------------------
    // Generated tones
    // ----------------------------------------------------------------------------

    /**
     * Plays one DTMF key: two sines for durationMs, then gapMs of silence. Unknown keys are
     * silent.
     */
    void playDTMFTone(char key, int durationMs, int gapMs, int volume) {
        int index = DTMF_KEYS.indexOf(Character.toUpperCase(key));
        int samples = MIXER_RATE / 1000 * Math.max(durationMs, 0);
        int gap = MIXER_RATE / 1000 * Math.max(gapMs, 0);
        byte[] pcm = new byte[(samples + gap) * 2];
        if (index >= 0) {
            double low = DTMF_ROWS[index / 4];
            double high = DTMF_COLUMNS[index % 4];
            double amplitude = 16000.0 * Math.max(0, Math.min(volume, 100)) / 100;
            for (int i = 0; i < samples; i++) {
                double t = (double) i / MIXER_RATE;
                int s = (int) (amplitude * (Math.sin(2 * Math.PI * low * t) + Math.sin(2 * Math.PI * high * t)) / 2);
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
        }
        output(pcm);
    }

    void playDTMFToneString(String keys, int durationMs, int gapMs, int volume) {
        if (keys == null)
            return;
        for (int i = 0; i < keys.length(); i++)
            playDTMFTone(keys.charAt(i), durationMs, gapMs, volume);
    }

    /**
     * Turns the continuous test tone on or off.
     */
    synchronized void mixerTestTone(boolean on) {
        if (on && mTestTone == null) {
            mTestTone = new Thread("AudioTestTone") {
                public void run() {
                    double phase = 0;
                    while (mTestTone == this) {
                        byte[] pcm = new byte[MIXER_RATE / 10 * 2];
                        double step = 2 * Math.PI * mTestToneFrequency / MIXER_RATE;
                        for (int i = 0; i < pcm.length / 2; i++) {
                            int s = (int) (12000 * Math.sin(phase));
                            phase += step;
                            pcm[2 * i] = (byte) s;
                            pcm[2 * i + 1] = (byte) (s >> 8);
                        }
                        output(pcm);
                    }
                }
            };
            mTestTone.start();
        } else if (!on) {
            mTestTone = null;
        }
    }

    void mixerTestToneFrequency(int frequency) {
        mTestToneFrequency = frequency;
    }

    private void output(byte[] pcm) {
        snapshot(pcm);
        playPcm(pcm);
    }

    // ----------------------------------------------------------------------------
    // Live MIDI
    // ----------------------------------------------------------------------------

    private final java.util.Timer mMidiTimer = new java.util.Timer("AudioMidi", true);
    private final Hashtable mPendingMidi = new Hashtable();

    /**
     * Sends a MIDI message for owner at the mixer time startTick (microseconds, see
     * mixerGetTick), or at once if that time has come.
     */
    void sendMidi(final Object owner, final int status, final int data1, final int data2, int startTick) {
        int delay = startTick - mixerGetTick();
        if (startTick == 0 || delay <= 0) {
            midiOut(status, data1, data2);
            return;
        }
        pending(owner, 1);
        mMidiTimer.schedule(new java.util.TimerTask() {
            public void run() {
                pending(owner, -1);
                midiOut(status, data1, data2);
            }
        }, Math.max(1, delay / 1000));
    }

    boolean hasPendingMidi(Object owner) {
        return mPendingMidi.containsKey(owner);
    }

    private void pending(Object owner, int change) {
        synchronized (mPendingMidi) {
            Integer count = (Integer) mPendingMidi.get(owner);
            int n = ((count == null) ? 0 : count.intValue()) + change;
            if (n > 0)
                mPendingMidi.put(owner, new Integer(n));
            else
                mPendingMidi.remove(owner);
        }
    }

    // ----------------------------------------------------------------------------
    // Frame sampling: the last generated samples
    // ----------------------------------------------------------------------------

    /** @return 0 on success */
    int startFrameSampling() {
        synchronized (mSnapshot) {
            mSampling = true;
            mSnapshotCount = 0;
        }
        return 0;
    }

    void stopFrameSampling() {
        synchronized (mSnapshot) {
            mSampling = false;
        }
    }

    /**
     * Copies the last sampled mono frames to both channels.
     *
     * @return the number of frames copied
     */
    int getFrameSample(short[] left, short[] right) {
        synchronized (mSnapshot) {
            int n = Math.min(mSnapshotCount, Math.min(left.length, right.length));
            for (int i = 0; i < n; i++)
                left[i] = right[i] = mSnapshot[mSnapshotCount - n + i];
            return n;
        }
    }

    private void snapshot(byte[] pcm) {
        synchronized (mSnapshot) {
            if (!mSampling)
                return;
            int frames = Math.min(pcm.length / 2, mSnapshot.length);
            int first = pcm.length / 2 - frames;
            for (int i = 0; i < frames; i++)
                mSnapshot[i] = (short) ((pcm[2 * (first + i)] & 0xFF) | (pcm[2 * (first + i) + 1] << 8));
            mSnapshotCount = frames;
        }
    }

    // ----------------------------------------------------------------------------
    // Voices
    // ----------------------------------------------------------------------------

    Voice createVoice(int stoppedWhat, int loopedWhat) {
        Voice v;
        synchronized (mVoices) {
            v = new Voice(mNextID++, stoppedWhat, loopedWhat);
            mVoices.addElement(v);
        }
        return v;
    }

    void releaseVoice(Voice v) {
        v.unload();
        synchronized (mVoices) {
            mVoices.removeElement(v);
        }
    }

    /**
     * Advances every playing voice to the current time and returns the events that became due,
     * each as { what, unique ID, position in ms }, in order.
     */
    Vector pollEvents() {
        synchronized (mVoices) {
            for (int i = 0; i < mVoices.size(); i++)
                ((Voice) mVoices.elementAt(i)).advance();
        }
        synchronized (mEvents) {
            Vector due = (Vector) mEvents.clone();
            mEvents.removeAllElements();
            return due;
        }
    }

    void post(int what, int id, int positionMs) {
        synchronized (mEvents) {
            mEvents.addElement(new int[] { what, id, positionMs });
        }
    }

    /**
     * The play state of one audio object. Its position runs from the time it was started, at
     * its playback rate; at the end it loops or stops and posts the matching event.
     */
    final class Voice {
        final int mID;
        private final int mStoppedWhat;
        private final int mLoopedWhat;

        private byte[] mData;
        private int mType;
        private int mLength = -1;              // microseconds
        private Output mOutput;

        private boolean mPlaying;
        private boolean mPaused;
        private long mStartedAt;               // System.nanoTime() when mBase was current
        private int mBase;                     // position in microseconds at mStartedAt
        private int mLoops;                    // total plays wanted, 0 and 1 both meaning one
        private boolean mLoopForever;
        private int mLoopNumber;
        private int mRate = 100;               // percent
        int mVolume = 100;
        int mVolumeClass = 1;
        private boolean mMuted;
        private final Vector mCallbacks = new Vector();   // positions in ms, as Integers
        private int mLastReported;              // ms
        private volatile Thread mFade;          // the fade in progress, if any
        int mPan;                               // stereo position, kept for its getter
        int mTuning;                            // transpose interval in cents
        int mPriority;

        Voice(int id, int stoppedWhat, int loopedWhat) {
            mID = id;
            mStoppedWhat = stoppedWhat;
            mLoopedWhat = loopedWhat;
        }

        /**
         * Takes the data to play; false if its length cannot be determined.
         */
        synchronized boolean load(byte[] data, int type) {
            unload();
            int length = lengthOf(type, data);
            if (length < 0)
                return false;
            mData = data;
            mType = type;
            mLength = length;
            mOutput = openOutput(type, data);
            applyGain();
            return true;
        }

        synchronized void unload() {
            halt();
            if (mOutput != null)
                mOutput.close();
            mOutput = null;
            mData = null;
            mLength = -1;
        }

        synchronized boolean isLoaded() {
            return mData != null;
        }

        synchronized byte[] getData() {
            return mData;
        }

        synchronized int getType() {
            return mType;
        }

        synchronized int getLength() {
            return Math.max(mLength, 0);
        }

        synchronized boolean start(int microseconds) {
            if (mData == null)
                return false;
            mBase = Math.max(0, Math.min(microseconds, mLength));
            mLastReported = mBase / 1000;
            mLoopNumber = 0;
            mPaused = false;
            mPlaying = true;
            mStartedAt = System.nanoTime();
            if (mOutput != null)
                mOutput.start(mBase);
            return true;
        }

        /** Halts the voice and ends any fade. */
        void stop() {
            mFade = null;
            halt();
        }

        /** Stops without an event, rewinding to the start. */
        synchronized void halt() {
            if (mOutput != null && mPlaying && !mPaused)
                mOutput.pause();
            mPlaying = false;
            mPaused = false;
            mBase = 0;
        }

        synchronized void pause() {
            if (mPlaying && !mPaused) {
                mBase = getPosition();
                mPaused = true;
                if (mOutput != null)
                    mOutput.pause();
            }
        }

        synchronized void resume() {
            if (mPlaying && mPaused) {
                mPaused = false;
                mStartedAt = System.nanoTime();
                if (mOutput != null)
                    mOutput.start(mBase);
            }
        }

        synchronized boolean isPlaying() {
            return mPlaying && !mPaused;
        }

        synchronized boolean isPaused() {
            return mPlaying && mPaused;
        }

        synchronized boolean isDone() {
            return !mPlaying;
        }

        synchronized int getPosition() {
            if (!mPlaying || mPaused)
                return mBase;
            long elapsed = (System.nanoTime() - mStartedAt) / 1000 * mRate / 100;
            return (int) Math.min(mBase + elapsed, Math.max(mLength, 0));
        }

        synchronized void setPosition(int microseconds) {
            mBase = Math.max(0, Math.min(microseconds, Math.max(mLength, 0)));
            mLastReported = mBase / 1000;
            mStartedAt = System.nanoTime();
            if (mOutput != null && mPlaying && !mPaused)
                mOutput.start(mBase);
        }

        synchronized void setLoops(int loops) {
            mLoops = loops;
        }

        synchronized int getLoops() {
            return mLoops;
        }

        synchronized void setLoopForever(boolean on) {
            mLoopForever = on;
        }

        synchronized boolean isLoopForever() {
            return mLoopForever;
        }

        synchronized int getLoopNumber() {
            return mLoopNumber;
        }

        synchronized void setRate(int percent) {
            if (percent > 0) {
                mBase = getPosition();
                mStartedAt = System.nanoTime();
                mRate = percent;
            }
        }

        synchronized int getRate() {
            return mRate;
        }

        /** Sets the volume, ending any fade. */
        void setVolume(int percent) {
            mFade = null;
            changeVolume(percent);
        }

        private synchronized void changeVolume(int percent) {
            mVolume = Math.max(0, Math.min(percent, 100));
            applyGain();
        }

        /**
         * Moves the volume from one percentage to the other, in steps, over the given time.
         */
        void fade(final int from, final int to, final int milliseconds) {
            changeVolume(from);
            mFade = new Thread("AudioFade") {
                public void run() {
                    int steps = Math.max(1, milliseconds / 20);
                    for (int i = 1; i <= steps && mFade == this; i++) {
                        try {
                            Thread.sleep(milliseconds / steps);
                        } catch (InterruptedException e) {
                            return;
                        }
                        if (mFade == this)
                            changeVolume(from + (to - from) * i / steps);
                    }
                }
            };
            mFade.start();
        }

        synchronized void setVolumeClass(int volumeClass) {
            mVolumeClass = volumeClass;
            applyGain();
        }

        synchronized void setMuted(boolean muted) {
            mMuted = muted;
            applyGain();
        }

        synchronized boolean isMuted() {
            return mMuted;
        }

        synchronized void addCallback(int ms) {
            Integer at = new Integer(ms);
            if (!mCallbacks.contains(at))
                mCallbacks.addElement(at);
        }

        synchronized void removeCallback(int ms) {
            mCallbacks.removeElement(new Integer(ms));
        }

        /** The class volume (tenths of a percent) scaled by the voice's own volume. */
        synchronized void applyGain() {
            if (mOutput != null)
                mOutput.setGain(mMuted ? 0 : mixerGetVolume(mVolumeClass) * mVolume / 1000);
        }

        /**
         * Moves the voice to the current time: posts position events passed on the way, then
         * loops or stops it at the end.
         */
        synchronized void advance() {
            if (!mPlaying || mPaused)
                return;
            long elapsed = (System.nanoTime() - mStartedAt) / 1000 * mRate / 100;
            long position = mBase + elapsed;
            reportPositions((int) Math.min(position, mLength) / 1000);
            if (position < mLength)
                return;
            boolean again = mLoopForever || mLoopNumber + 1 < mLoops;
            if (again) {
                mLoopNumber++;
                mBase = 0;
                mLastReported = 0;
                mStartedAt = System.nanoTime();
                if (mOutput != null)
                    mOutput.start(0);
                post(mLoopedWhat, mID, 0);
            } else {
                mPlaying = false;
                mBase = 0;
                if (mOutput != null)
                    mOutput.pause();
                post(mStoppedWhat, mID, 0);
            }
        }

        private void reportPositions(int nowMs) {
            for (int i = 0; i < mCallbacks.size(); i++) {
                int at = ((Integer) mCallbacks.elementAt(i)).intValue();
                if (at >= mLastReported && at < nowMs || (at == nowMs && nowMs * 1000 >= mLength && at >= mLastReported))
                    post(WHAT_POSITION_REACHED, mID, at);
            }
            mLastReported = nowMs;
        }
    }
}
