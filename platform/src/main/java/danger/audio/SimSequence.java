/*
 * Per-channel MIDI state (controllers, program, bank, pitch bend, mute, solo, transpose) is kept
 * here, and each live message goes to the engine's sendMidi tagged with this sequence. Playback of
 * loaded data runs through a JAudio.Voice created in the constructor. noteOn filters by channel
 * mute, object mute and channel solo, then transposes and scales by volume. Most
 * AbstractPlayableAudio calls forward to the voice. start, stop and destroy run the superclass
 * first, then the voice. destroy, or finalization of an auto-delete object, hands the voice back
 * through releaseVoice. Tempo comes from the first track of the data and is changed through the
 * voice's playback rate.
 */
package danger.audio;

import danger.app.Event;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Track;

/**
 * A Sequence of the simulator: MIDI data is played by the simulator's audio engine, and the live
 * MIDI calls (notes, controllers, programs) go to the engine's synthesizer, at once or at a
 * future mixer time.
 */
class SimSequence extends Sequence {

    /**
     * Beats per minute assumed when the data has no readable tempo meta event.
     */
    private static final int DEFAULT_TEMPO = 120;

    private String mTitle;
    private int mTempo = DEFAULT_TEMPO;
    private final boolean[] mTrackMuted = new boolean[MAX_MIDI_TRACKS];
    private final boolean[] mTrackSolo = new boolean[MAX_MIDI_TRACKS];
    private final boolean[] mChannelMuted = new boolean[MAX_MIDI_CHANNELS];
    private final boolean[] mChannelSolo = new boolean[MAX_MIDI_CHANNELS];
    /**
     * True where a channel ignores transpose. All entries start false, so every channel
     * transposes.
     */
    private final boolean[] mNoTranspose = new boolean[MAX_MIDI_CHANNELS];
    /**
     * Last value per channel and controller number, as set through controlChange.
     */
    private final byte[][] mControls = new byte[MAX_MIDI_CHANNELS][128];
    private final byte[] mPrograms = new byte[MAX_MIDI_CHANNELS];
    private final byte[] mBanks = new byte[MAX_MIDI_CHANNELS];
    private final byte[] mBendLSB = new byte[MAX_MIDI_CHANNELS];
    private final byte[] mBendMSB = new byte[MAX_MIDI_CHANNELS];
    /**
     * Instrument numbers marked as loaded. Keys are Integer, and the values only mark presence.
     */
    private final Hashtable mInstruments = new Hashtable();

    SimSequence(int format, JAudio audio) {
        mFormat = format;
        mAudio = audio;
        mVoice = audio.createVoice(JAudio.WHAT_SEQUENCE_STOPPED, JAudio.WHAT_SEQUENCE_LOOPED);
        for (int ch = 0; ch < MAX_MIDI_CHANNELS; ch++) {
            // Full volume, and pitch bend MSB 0x40 with LSB 0, which is 8192, the middle of
            // 0..16383.
            mControls[ch][VOLUME] = MAX_MIDI_VOLUME;
            mBendMSB[ch] = 0x40;	// centred
        }
    }

    /** The name of the first track, or null. */
    public String getTitle() {
        return mTitle;
    }

    public byte[] getData() {
        return mVoice.getData();
    }

    public int getType() {
        return mVoice.isLoaded() ? mVoice.getType() : Format.Type.UNKNOWN;
    }

    public boolean loadFromData(byte[] data) {
        int type = mAudio.getFileType(data);
        // If the voice rejects the data, title and tempo from the previous load stay as they were.
        if (!mVoice.load(data, type))
            return false;
        // Reset before parsing so data without these meta events does not keep the previous data's
        // values.
        mTitle = null;
        mTempo = DEFAULT_TEMPO;
        try {
            javax.sound.midi.Sequence s = MidiSystem.getSequence(new ByteArrayInputStream(data));
            Track[] tracks = s.getTracks();
            // Only events at tick 0 of the first track are scanned.
            for (int i = 0; tracks.length > 0 && i < tracks[0].size(); i++) {
                MidiEvent e = tracks[0].get(i);
                if (e.getTick() > 0)
                    break;
                if (e.getMessage() instanceof MetaMessage) {
                    MetaMessage m = (MetaMessage) e.getMessage();
                    byte[] d = m.getData();
                    // Meta type 0x03 is a track name, and only the first is kept. Type 0x51 holds
                    // microseconds per quarter note in three big-endian bytes, e.g. 500000 gives
                    // 60000000 / 500000 = 120 bpm. A zero value throws ArithmeticException, which
                    // the catch absorbs.
                    if (m.getType() == 0x03 && mTitle == null)
                        mTitle = new String(d);
                    else if (m.getType() == 0x51 && d.length == 3)
                        mTempo = 60000000 / (((d[0] & 0xFF) << 16) | ((d[1] & 0xFF) << 8) | (d[2] & 0xFF));
                }
            }
        } catch (Exception e) {
            // not standard MIDI: no title, default tempo
        }
        return true;
    }

    public boolean areMidiEventsPending() {
        return mAudio.hasPendingMidi(this);
    }

    /** A new tempo plays the data faster or slower. */
    public void setMasterTempo(int bpm) {
        // A bpm of zero or below is ignored.
        if (bpm > 0) {
            int original = (mTempo > 0) ? mTempo : DEFAULT_TEMPO;
            // The rate is a percentage of the data's own tempo. For example, 180 bpm on 120 bpm
            // data sets rate 180 * 100 / 120 = 150.
            mVoice.setRate(bpm * 100 / original);
        }
    }

    public int getMasterTempo() {
        // Truncation can differ from the bpm asked for. For example, 100 bpm on 120 sets rate 83,
        // which reads back as 120 * 83 / 100 = 99.
        return mTempo * mVoice.getRate() / 100;
    }

    public void muteTrack(byte track) {
        // No range check is made. A track outside the array throws ArrayIndexOutOfBoundsException,
        // and so does a channel in the channel methods below.
        mTrackMuted[track] = true;
    }

    public void unmuteTrack(byte track) {
        mTrackMuted[track] = false;
    }

    public void getTrackMuteStatus(boolean[] states) {
        // Copies only as many entries as the shorter array holds.
        System.arraycopy(mTrackMuted, 0, states, 0, Math.min(states.length, mTrackMuted.length));
    }

    public void soloTrack(byte track) {
        mTrackSolo[track] = true;
    }

    public void unSoloTrack(byte track) {
        mTrackSolo[track] = false;
    }

    public void getSoloTrackStatus(boolean[] states) {
        System.arraycopy(mTrackSolo, 0, states, 0, Math.min(states.length, mTrackSolo.length));
    }

    public int getMillisecondLength() {
        // The voice length is in microseconds, e.g. 2500000 gives 2500.
        return mVoice.getLength() / 1000;
    }

    public void allowChannelTranspose(byte channel, boolean applyTranspose) {
        mNoTranspose[channel] = !applyTranspose;
    }

    public boolean doesChannelAllowTranspose(byte channel) {
        return !mNoTranspose[channel];
    }

    public void muteChannel(byte channel) {
        mChannelMuted[channel] = true;
        // Cuts notes already sounding on the channel at once. noteOn drops later notes there.
        allNotesOffOn(channel, 0);
    }

    public void unmuteChannel(byte channel) {
        // Notes cut off by the mute are not restarted.
        mChannelMuted[channel] = false;
    }

    public void getChannelMuteStatus(boolean[] states) {
        System.arraycopy(mChannelMuted, 0, states, 0, Math.min(states.length, mChannelMuted.length));
    }

    public void soloChannel(byte channel) {
        // Once any channel is soloed, noteOn drops notes on every channel that is not soloed.
        mChannelSolo[channel] = true;
    }

    public void unSoloChannel(byte channel) {
        mChannelSolo[channel] = false;
    }

    public void getChannelSoloStatus(boolean[] states) {
        System.arraycopy(mChannelSolo, 0, states, 0, Math.min(states.length, mChannelSolo.length));
    }

    public boolean loadInstrument(int program) {
        // Loading only records the number, so loading the same program twice leaves one entry.
        if (program < 0 || program >= MAX_INSTRUMENTS * MAX_BANKS)
            return false;
        mInstruments.put(new Integer(program), Boolean.TRUE);
        return true;
    }

    public boolean unloadInstrument(int program) {
        // True only if the number had been loaded.
        return mInstruments.remove(new Integer(program)) != null;
    }

    public boolean isInstrumentLoaded(int program) {
        return mInstruments.containsKey(new Integer(program));
    }

    public boolean loadInstrument(byte bank, byte program, byte channel) {
        return loadInstrument(translateBankProgramToInstrument(bank, program, channel, (byte) 0));
    }

    public boolean unloadInstrument(byte bank, byte program, byte channel) {
        return unloadInstrument(translateBankProgramToInstrument(bank, program, channel, (byte) 0));
    }

    public boolean isInstrumentLoaded(byte bank, byte program, byte channel) {
        return isInstrumentLoaded(translateBankProgramToInstrument(bank, program, channel, (byte) 0));
    }

    /**
     * Instruments are numbered bank * 128 + program; on the percussion channel the note picks
     * the instrument.
     */
    public int translateBankProgramToInstrument(byte bank, byte program, byte channel, byte note) {
        // On a melodic channel bank 1, program 5 gives MAX_INSTRUMENTS + 5. On PERCUSSION_CHANNEL
        // the note replaces the program.
        int index = (channel == PERCUSSION_CHANNEL) ? note : program;
        return bank * MAX_INSTRUMENTS + index;
    }

    public byte getControlValue(byte channel, byte index) {
        // Holds only values set through controlChange, plus the full VOLUME set in the
        // constructor.
        return mControls[channel][index];
    }

    public byte getProgram(byte channel) {
        return mPrograms[channel];
    }

    public byte getBank(byte channel) {
        return mBanks[channel];
    }

    public byte getPitchBendLSB(byte channel) {
        return mBendLSB[channel];
    }

    public byte getPitchBendMSB(byte channel) {
        return mBendMSB[channel];
    }

    /**
     * Sends one MIDI message; command is the status without its channel (e.g. NOTE_ON).
     */
    public void parseMidiData(byte command, byte channel, byte data1, byte data2, int start_ticks) {
        // The low nibble of command is dropped, and the channel comes from the channel argument.
        int status = command & 0xF0;
        // These kinds go through the methods below so their state is recorded and note-ons are
        // filtered. Any other kind, e.g. 0xA0 or 0xD0, is sent as it is.
        switch (status) {
        case 0x90:
            noteOn(channel, data1, data2, start_ticks);
            return;
        case 0x80:
            noteOff(channel, data1, data2, start_ticks);
            return;
        case 0xB0:
            controlChange(channel, data1, data2, start_ticks);
            return;
        case 0xC0:
            programChange(channel, data1, start_ticks);
            return;
        case 0xE0:
            pitchBend(channel, data1, data2, start_ticks);
            return;
        }
        send(status | channel, data1, data2, start_ticks);
    }

    public void noteOff(byte channel, byte note, byte velocity, int start_ticks) {
        // Sent whatever the mute and solo state, so notes already sounding can still end.
        send(0x80 | channel, note, velocity, start_ticks);
    }

    public void noteOnWithLoad(byte channel, byte note, byte velocity, int start_ticks) {
        // The instrument number uses the channel's current bank and program, or the note on the
        // percussion channel.
        loadInstrument(translateBankProgramToInstrument(mBanks[channel], mPrograms[channel], channel, note));
        noteOn(channel, note, velocity, start_ticks);
    }

    public void noteOn(byte channel, byte note, byte velocity, int start_ticks) {
        if (mChannelMuted[channel] || isMuted() || isSilencedBySolo(channel))
            return;
        int n = note;
        if (!mNoTranspose[channel])
            n = Math.max(0, Math.min(127, note + getTranspose()));
        // Velocity is scaled by the volume percent, e.g. velocity 100 at 50% gives 50.
        send(0x90 | channel, n, velocity * getVolume() / 100, start_ticks);
    }

    public void controlChange(byte channel, byte control_byte, byte value, int start_ticks) {
        mControls[channel][control_byte] = value;
        // A BANK controller also sets the bank that getBank and noteOnWithLoad use.
        if (control_byte == BANK)
            mBanks[channel] = value;
        send(0xB0 | channel, control_byte, value, start_ticks);
    }

    public void programBankChange(byte channel, byte program, byte bank, int start_ticks) {
        // Bank select goes before the program change, since a program change picks within the
        // current bank.
        controlChange(channel, BANK, bank, start_ticks);
        programChange(channel, program, start_ticks);
    }

    public void programBankChange(byte channel, byte program, byte bank, byte lsb, int start_ticks) {
        controlChange(channel, BANK, bank, start_ticks);
        // Controller 0x20 is the bank select LSB. It is recorded in mControls, not in mBanks.
        controlChange(channel, (byte) 0x20, lsb, start_ticks);
        programChange(channel, program, start_ticks);
    }

    public void programChange(byte channel, byte program, int start_ticks) {
        mPrograms[channel] = program;
        // A program change has one data byte, and the 0 fills the unused slot.
        send(0xC0 | channel, program, 0, start_ticks);
    }

    public void pitchBend(byte channel, byte lsb, byte msb, int start_ticks) {
        mBendLSB[channel] = lsb;
        mBendMSB[channel] = msb;
        send(0xE0 | channel, lsb, msb, start_ticks);
    }

    public void allNotesOff(int start_ticks) {
        // Reaches every channel, muted or not.
        for (int ch = 0; ch < MAX_MIDI_CHANNELS; ch++)
            allNotesOffOn(ch, start_ticks);
    }

    private boolean isSilencedBySolo(int channel) {
        // A soloed channel plays. Any other channel is silenced while some channel is soloed, and
        // plays when none is.
        if (mChannelSolo[channel])
            return false;
        for (int ch = 0; ch < MAX_MIDI_CHANNELS; ch++)
            if (mChannelSolo[ch])
                return true;
        return false;
    }

    private void allNotesOffOn(int channel, int start_ticks) {
        // Controller 123 is the MIDI All Notes Off message.
        send(0xB0 | channel, 123, 0, start_ticks);
    }

    private void send(int status, int data1, int data2, int start_ticks) {
        // Masking to 7 bits maps a negative byte into 0..127, e.g. -1 (0xFF) becomes 127.
        // start_ticks goes to the engine unchanged.
        mAudio.sendMidi(this, status, data1 & 0x7F, data2 & 0x7F, start_ticks);
    }

    // ----------------------------------------------------------------------------
    // Simulator state behind the AbstractPlayableAudio calls
    // ----------------------------------------------------------------------------
    private final JAudio mAudio;
    /**
     * Holds the loaded data, position and mixer settings that most calls below forward to.
     */
    private final JAudio.Voice mVoice;
    /**
     * The media type given at construction, reported until data is loaded.
     */
    private final int mFormat;

    public int getUniqueID() {
        return mVoice.mID;
    }

    public int getMediaType() {
        return mVoice.isLoaded() ? mVoice.getType() : mFormat;
    }

    public void setVolumeClass(int volumeClass) {
        mVoice.setVolumeClass(volumeClass);
    }

    public int getVolumeClass() {
        return mVoice.mVolumeClass;
    }

    public void setLoopingEnabled(boolean on) {
        mVoice.setLoopForever(on);
    }

    public boolean isLoopingEnabled() {
        return mVoice.isLoopForever();
    }

    public int getCurrentLoopNumber() {
        return mVoice.getLoopNumber();
    }

    public void setStereoPosition(int position) {
        mVoice.mPan = position;
    }

    public int getStereoPosition() {
        return mVoice.mPan;
    }

    public void setMute(boolean mute) {
        mVoice.setMuted(mute);
    }

    public boolean isMuted() {
        return mVoice.isMuted();
    }

    public boolean isPlaying() {
        return mVoice.isPlaying();
    }

    public void setTranspose(int semitones) {
        // Transpose and tuning share one field in cents. setTranspose(2) stores 200, and after
        // setTuning(250) getTranspose returns 2.
        mVoice.mTuning = semitones * 100;
    }

    public int getTranspose() {
        return mVoice.mTuning / 100;
    }

    public void setTuning(int cents) {
        mVoice.mTuning = cents;
    }

    public int getTuning() {
        return mVoice.mTuning;
    }

    public void setPositionCallbackEvent(Event event, int position) {
        super.setPositionCallbackEvent(event, position);
        // The superclass keeps the event, and the voice only tracks the position. A null event
        // removes that position.
        if (event != null)
            mVoice.addCallback(position);
        else
            mVoice.removeCallback(position);
    }

    public boolean startAtOffset(int startOffset) {
        // the superclass applies the buzz and flash settings and re-arms the stopped event
        super.startAtOffset(startOffset);
        // Milliseconds become microseconds for the voice, e.g. 1500 becomes 1500000.
        return mVoice.start(startOffset * 1000);
    }

    public void stop() {
        super.stop();
        mVoice.stop();
    }

    public void destroy() {
        super.destroy();
        mAudio.releaseVoice(mVoice);
    }

    /** An auto-delete object frees its voice when it is collected. */
    protected void finalize() throws Throwable {
        // Only auto-delete objects release their voice here.
        if (mAutoDelete)
            mAudio.releaseVoice(mVoice);
        super.finalize();
    }

    public void setRouteBus(int destination) {
        // the simulator mixes every voice to its one output: there is no bus to route to
    }

    public void setVolume(int percent) {
        mVoice.setVolume(percent);
    }

    public int getVolume() {
        return mVoice.mVolume;
    }

    public void setPriority(int priority) {
        mVoice.mPriority = priority;
    }

    public int getPriority() {
        return mVoice.mPriority;
    }

    public void setLoops(int loops) {
        mVoice.setLoops(loops);
    }

    public int getLoops() {
        return mVoice.getLoops();
    }

    public void setLoopCount(int loopCount) {
        // Loop count and loops are one voice setting.
        mVoice.setLoops(loopCount);
    }

    public int getLoopCount() {
        return mVoice.getLoops();
    }

    public void setBuzzFlashEnable(boolean enableBuzz, boolean enableFlash) {
        // nothing in the simulator buzzes or flashes with a sound
    }

    public void setBuzzFlash(boolean allowBuzz, boolean allowFlash) {
        // nothing in the simulator buzzes or flashes with a sound
    }

    public void fadeFromToInTime(int from, int to, int milliseconds) {
        mVoice.fade(from, to, milliseconds);
    }

    public boolean isLoaded() {
        return mVoice.isLoaded();
    }

    public boolean isDone() {
        return mVoice.isDone();
    }

    public boolean isPaused() {
        return mVoice.isPaused();
    }

    public void pause() {
        mVoice.pause();
    }

    public void resume() {
        mVoice.resume();
    }

    public void setMillisecondPosition(int milliseconds) {
        // Milliseconds are stored as microseconds, e.g. 2500 becomes 2500000.
        mVoice.setPosition(milliseconds * 1000);
    }

    public int getMillisecondPosition() {
        // Truncates, so 2500999 microseconds reads as 2500.
        return mVoice.getPosition() / 1000;
    }
}
