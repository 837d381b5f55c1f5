package danger.audio;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.util.StringUtils;

import java.io.File;

public abstract class Sequence extends AbstractPlayableAudio {
    /**
     * Channel-voice status bytes from the MIDI standard, with channel 0 in the low nibble. The
     * cast is needed because values of 0x80 and up do not fit a signed byte. NOTE_ON therefore
     * reads as -112 but keeps the bit pattern 0x90.
     */
    public static final byte NOTE_ON = (byte) 0x90;
    public static final byte NOTE_OFF = (byte) 0x80;
    public static final byte CONTROL_CHANGE = (byte) 0xb0;
    public static final byte PROGRAM_CHANGE = (byte) 0xc0;
    public static final byte PITCH_BEND = (byte) 0xe0;

    /**
     * Standard MIDI controller numbers: 0x62/0x63 select an NRPN, 0x64/0x65 select an RPN, and
     * 0x26/0x06 are data entry LSB/MSB. RPN() and NRPN() send them in that order.
     */
    public static final byte NRPN_LSB = 0x62;
    public static final byte NRPN_MSB = 0x63;
    public static final byte RPN_LSB = 0x64;
    public static final byte RPN_MSB = 0x65;
    public static final byte DATA_LSB = 0x26;
    public static final byte DATA_MSB = 0x06;

    /**
     * VOLUME, BANK, MODULATION, EXPRESSION and SUSTAIN are the standard MIDI controller numbers 7,
     * 0, 1, 11 and 64.
     */
    public static final byte VOLUME = 0x07;
    public static final byte BANK = 0x00;
    public static final byte MODULATION = 0x01;
    public static final byte EXPRESSION = 0x0b;
    public static final byte SUSTAIN = 0x40;
    public static final byte VIBRATE = 0x14;
    public static final byte LED_HUE = 0x15;
    public static final byte LED_PURITY = 0x16;
    public static final byte LED_BRIGHTNESS = 0x17;
    public static final byte VIBRATE_70MS = 0x18;

    /**
     * Parameter-number pairs for NRPN(). Buzzer and flasher share MSB 0x02 and differ only in the
     * LSB.
     */
    public static final byte NPRN_BUZZER_LSB = 0x00;
    public static final byte NPRN_BUZZER_MSB = 0x02;
    public static final byte NPRN_FLASHER_LSB = 0x01;
    public static final byte NPRN_FLASHER_MSB = 0x02;
    
    /**
     * MIDI channels run 0 to 15.
     */
    public static final byte MAX_MIDI_CHANNELS = (byte)16;
    /**
     * 127 is the largest 7-bit MIDI data value.
     */
    public static final byte MAX_MIDI_VOLUME = (byte)127;
    public static final byte MAX_MIDI_TRACKS = (byte)65;
    /**
     * Programs are numbered 0 to 127.
     */
    public static final int MAX_INSTRUMENTS = 128;
    public static final byte MAX_BANKS = 6;
    public static final byte DEFAULT_PROGRAM = 0;
    public static final byte DEFAULT_BANK = 0;
    /**
     * Zero-based, so this is channel 10 in General MIDI's one-based numbering, the percussion
     * channel.
     */
    public static final byte PERCUSSION_CHANNEL = 9;

    public Sequence(){};

    // Static Methods

    /**
     * This method creates a Sequence object, loads it, and returns the loaded object. A sequence is loaded by passing a reference to the byte array containing
     * data from a MIDI or RMF file.
     */
    public static Sequence load(byte[] data, boolean autoDelete) {
        Sequence seq = null;
        try {
            seq = AudioManager.createSequence(autoDelete);
            // A sequence that fails to load is destroyed here, so callers only ever receive null
            // or an object whose load returned true.
            if (!seq.loadFromFile(data)) {
                Tools.debugPrint(0,"AUDIO: Sequence.load failed to load");
                seq.destroy();
                seq = null;
            }
        } catch (Exception e) {
            // seq is still null if createSequence itself threw, so only an object that was
            // actually created gets destroyed. Every Exception ends here, which differs from
            // Sound.load, which catches only AudioException.
            if (seq != null) {
                seq.destroy();
            }
            seq = null;
            Tools.debugPrint(0,"AUDIO: Sequence.load caught exception");
        }
        return seq;
    }

    public static Sequence load(byte[] data) {
        return load(data, true);
    }

    /** This method creates a Sequence object, loads it, plays the sequence and returns the loaded object. 
        A sequence is loaded by passing a reference to the byte array containing data from a MIDI or RMF file.
     */
    public static Sequence play(byte[] data, boolean autoDelete) {
        // If the load fails, this returns null without starting anything.
        Sequence seq = load(data, autoDelete);
        if (seq != null) {
            // 6 = buzz (2) | flash (4)
            seq.start(6);
        }
        return seq;
    }

    public static Sequence play(byte[] data) {
        return play(data, true);
    }

    /** This method creates a Sequence object, loads it from a specified resource, plays the sequence and returns the loaded object. */
    public static Sequence play(int resourceID, boolean autoDelete) {
        Sequence seq = null;
        try {
            // This repeats the load steps because it loads by resource id through loadFromResource
            // rather than from bytes. Failures are destroyed and reported as null in the same way.
            seq = AudioManager.createSequence(autoDelete);
            if (seq.loadFromResource(resourceID)) {
                seq.start(6);
            } else {
                Tools.debugPrint(0,"AUDIO: Sequence.play failed to load");
                seq.destroy();
                seq = null;
            }
        } catch (Exception e) {
            if (seq != null) {
                seq.destroy();
            }
            seq = null;
            Tools.debugPrint(0,"AUDIO: Sequence.play caught exception");
        }
        return seq;
    }

    public static Sequence play(int resourceID) {
        return play(resourceID, true);
    }

    /**
     * This method creates a Sequence object, loads it, and returns the loaded object. A sequence is loaded by passing File object from a MIDI or RMF file.
     */
    public static Sequence load(File f, boolean autoDelete) {
        // The whole file is read into memory and goes through the byte[] path, including its type
        // check.
        return load(Tools.getFileAsBytes(f),autoDelete);
    }

    public static Sequence load(File f) {
        return load(f, true);
    }

    /** This method creates a Sequence object, loads it, plays the sequence and returns the loaded object. 
        A sequence is loaded by passing a reference to a file containing data from a MIDI or RMF file.
     */
    public static Sequence play(File f, boolean autoDelete) {
        return play(Tools.getFileAsBytes(f), autoDelete);
    }

    public static Sequence play(File f) {
        return play(f, true);
    }



    /** This method plays the Sequence with one call, if it is loaded. */
    public void play() {
        if (isLoaded()) {
            start(6);
        }
    }

    /** This method gets the title of a specified Sequence object. */
    public abstract String getTitle();

    public abstract byte[] getData();

    public abstract int getType();

    /**
     * This method loads a Sequence object from supplied data. The Sequence may be a MIDI, RMF, or ring tone Sequence.
     * <br><b>Note:</b> You must stop the Sequence before reloading it. 
     * This method is faster than others that load MIDI, RMF, or ring tone data. It does not check the specified data or analyze its format as other methods do.*/
    public abstract boolean loadFromData(byte[] data);

    /**
     * The hex text is turned into bytes and given straight to loadFromData, so it skips the type
     * check that loadFromFile does.
     */
    public boolean loadFromRingtone(String ringtone){
        return loadFromData(StringUtils.hexStringToBytes(ringtone));
    }



    /**
     * This method loads and converts a simpletone MIDP midi sequence to a standard MIDI sequence.
     * <br><b>Note:</b> You must stop the Sequence before reloading it. */
    public boolean loadFromMIDPToneSeq(byte[] data){
        // The converted bytes also go straight to loadFromData, so they are not checked by
        // Format.determineType.
        SimpleToneToMidi tone = new SimpleToneToMidi();
        return loadFromData(tone.toMidiBytes(data));
    }


    /**
     * This method loads a MIDI file using byte arrays.
     * <br><b>Note:</b> You must stop the Sequence before reloading it. */
    public boolean loadFromMidi(byte[] data) {
        // loadFromMidi, loadFromRingtone and loadFromRmf all share loadFromFile. The detected
        // type, not the method name, decides whether the data is accepted.
        return loadFromFile(data);
    }

    /**
     * This method loads a ring tone file using byte arrays.
     * <br><b>Note:</b> You must stop the Sequence before reloading it. */
    public boolean loadFromRingtone(byte[] data) {
        return loadFromFile(data);
    }

    /**
     * This method loads a RMF file using byte arrays. 
     * <br><b>Note:</b> You must stop the Sequence before reloading it. */
    public boolean loadFromRmf(byte[] data) {
        return loadFromFile(data);
    }


    /**
     * This method loads a MIDI, RMF, or ring tone file using byte arrays.
     * The data is only handed to loadFromData() if its format type is one a sequence can play.
     */
    public boolean loadFromFile(byte[] data) {
        // Only the type codes listed below are passed to loadFromData. For any other code from
        // Format.determineType this returns false without calling loadFromData.
        boolean ok = false;
        int type = Format.determineType(data);
        switch(type){
            case Format.Type.MIDI:
            case Format.Type.RMF:
            case Format.Type.NRT:
            case Format.Type.JTS:
            case Format.Type.XMF:
            case Format.Type.SMAF:
            case Format.Type.IMELODY:
                Tools.debugPrint(AudioManager.DEBUG_SEQUENCE,"AUDIO: Sequence.loadFromFile calls loadFromData");
                ok = loadFromData(data);
                break;
            default:
                ok = false;
                Tools.debugPrint(0,"AUDIO: Sequence.loadFromFile returns false (unknown type)");
                break;
            }
        return ok;
    }


    /**
     * This method loads a MIDI, RMF, or ring tone file from a resource of the current application. */
    public boolean loadFromResource(int id) {
        return loadFromResource(id, Application.getCurrentApp());
    }

    /**
     * This method loads a MIDI, RMF, or ring tone file from a resource, 
     * looking in the given application first and then in the system resources. */
    public boolean loadFromResource(int id, Application app) {
        Resource data = null;
        int type = 0;
        int size = 0;
        byte bdata[] = null;
        if (app != null) {
            // The given application's resource wins. The system resource with the same id is tried
            // only when app is null or has no such resource.
            data = app.getResource(4, id);
        }
        if (data == null) {
            data =  ResourceDatabase.getSysResource(4, id);
        }
        if (data != null) {
            size = data.getSize();
			if(size != 0){ // there may be an empty midi resource
            	bdata = new byte[size];
            	if (bdata != null) {
            		// The whole resource is copied, and then loadFromFile checks its type, just as
            		// for byte[] input.
            		data.getBytes(bdata, 0, size);
            		return loadFromFile(bdata);
            	}
			}
        }
        // Reached when neither lookup finds the resource or when it is empty. Both cases return
        // false.
        Tools.debugPrint(0,"AUDIO: Sequence.loadFromResource failed to load "+type+" "+size+" "+data+" "+bdata);
        return false;
    }


    /** This method configures a Sequence object for buzz and flash playback modes. 
     * Only MIDI, RMF, or ring tone sequences that contain flash and buzz metadata may be configured 
     * to playback buzz and flash. */
    public abstract void setBuzzFlashEnable(boolean allowBuzz, boolean allowFlash); 

    /** This method sets playback of buzz and flash metadata for a specified Sequence. 
     * Only MIDI, RMF, or ring tone sequences that contain flash and buzz metadata may be configured to playback buzz and flash. */
    public abstract void setBuzzFlash(boolean allowBuzz, boolean allowFlash); 


    // Start

    /** This method starts the Sequence at offset 0. */
    public void start() {
        // This leaves the buzz and flash enables as they were last set by setBuzzFlashEnable.
        startAtOffset(0);
    }

    /** This method starts the Sequence with given filter properties. */
    public boolean startWithFilter(int filter) {
        // Always returns true, because start(int) reports no result.
        start(filter);
        return true;
    }

    /** This method starts the Sequence with default filter properties. */
    public boolean startDefault() {
        start();
        return true;
    }

    /** This method sets the volume and then starts the Sequence with the given filter mask. */
    public void start(int filter, int volume) {
        // Volume is set before starting, so playback begins at the new level.
        setVolume(volume);
        start(filter);
    }
    
    /**
     * Starts the sequence playing at offset 0.
     * @param filter The allowed filters (2 allows buzz, 4 allows flash)
     */
    public void start(int filter) {
        // Only bits 2 (buzz) and 4 (flash) are read and any other bits are ignored: 0 disables
        // both and 6 enables both. The enables are set before startAtOffset so they apply from the
        // first event.
        boolean allowBuzz = false;
        boolean allowFlash = false;
        
        if ((filter & 2) != 0)
            allowBuzz = true;
        if ((filter & 4) != 0)
            allowFlash = true;
        
        setBuzzFlashEnable(allowBuzz, allowFlash);
        startAtOffset(0);
    }

    /** This method fades a Sequence's volume from a specified range to the maximum 
     * range allotted to the Sequence in a specified number of milliseconds. */
    public abstract void fadeFromToInTime(int from, int to, int milliseconds);

    /** This method returns true if the specified Sequence was loaded, and false if not.  */
    public abstract boolean isLoaded();

    /** This method returns true if the specified Sequence has finished playing. */
    public abstract boolean isDone();

    public abstract boolean areMidiEventsPending();

    /** This method sets the master tempo for the specified Sequence, based on a BPM value. */
    public abstract void setMasterTempo(int bpm);

    /** This method returns the value of the master tempo, based on a BPM value, of the specified Sequence.
     */
    public abstract int getMasterTempo();

    public void setPlaybackRate(int bpm) {
        setMasterTempo(bpm);
    }

    public int getPlaybackRate(int bpm) {
        return getMasterTempo();
    }

    /** This method mutes a specified track of the specified Sequence. */
    public abstract void muteTrack(byte track);

    /** This method unmutes a specified track of the specified Sequence. */
    public abstract void unmuteTrack(byte track);

    /** This method checks mute status of each track.
     * You must pass in a reference to a Boolean array 
     * that is large enough to accommodate the number of tracks in the Sequence.
     * If a track is muted, its Boolean value in the status array is set to true. Otherwise, it is set to false. */
    public abstract void getTrackMuteStatus(boolean[] states);

    /** This method solos a specified track of the specified Sequence. */
    public abstract void soloTrack(byte track);

    /** This method unsolos a specified track of the specified Sequence. */
    public abstract void unSoloTrack(byte track);

    /** This method checks solo status of each track. 
     * You must pass in a reference to a Boolean array that is large enough to accommodate 
     * the number of tracks in the Sequence. If a track is soloed, its Boolean value 
     * in the status array is set to true. Otherwise, it is set to false.*/
    public abstract void getSoloTrackStatus(boolean[] states);

    /** This method gets the length, in milliseconds of the specified Sequence. */
    public abstract int getMillisecondLength();

    /** This method sets the position of the Sequence to a specified number of milliseconds. */
    public abstract void setMillisecondPosition(int milliseconds);

    /** This method returns the position of a Sequence, in milliseconds. */
    public abstract int getMillisecondPosition();

    /** This method returns the length of the specified Sequence, in microseconds.*/
    public int getMicrosecondLength() {
        // The multiplication is in int, so the result is correct only up to 2,147,483 ms (about
        // 35.8 minutes); longer lengths wrap.
        return (getMillisecondLength() * 1000);
    }

    /** This method sets the position of the Sequence to a specified number of microseconds. */
    public void setMicrosecondPosition(int microseconds) {
        // Truncates: 1,999 µs positions at 1 ms, and anything under 1,000 µs positions at 0.
        setMillisecondPosition(microseconds / 1000);
    }

    /** This method returns the position of a Sequence, in microseconds. */
    public int getMicrosecondPosition() {
        // Same int range as getMicrosecondLength: positions past 2,147,483 ms wrap.
        return (getMillisecondPosition() * 1000);
    }

    /** This method temporarily pauses the specified Sequence. */
    public abstract void pause();

    /** This method resumes the specified Sequence playback. */
    public abstract void resume();

    /** This method indicates whether the specified Sequence is paused. */
    public abstract boolean isPaused();


    /** This method sets the routing bus for a Sequence object. */
    public abstract void setRouteBus(int destination);

    /** This method sets the playback volume of an Sequence. 
     * This method sets the volume relative to the current maximum volume of the specified Sequence. */
    public abstract void setVolume(int percent);

    /** This method returns the volume of a Sequence. */
    public abstract int getVolume();

    /** This method sets the priority for a Sequence object. */
    public abstract void setPriority(int priority);

    /** This method returns the priority level of a Sequence.*/
    public abstract int getPriority();

    /** This method sets the number of loops for a Sequence object. */
    public abstract void setLoops(int loops);

    /** This method gets the number of loops for a specified Sequence. */
    public abstract int getLoops();

    /** This method sets the number of times the specified Sequence has looped. */
    public abstract void setLoopCount(int loopCount);

    /** This method returns the loop count of the specified Sequence. */
    public abstract int getLoopCount();

    /** This method turns on/off the specified channel transpose on a Sequence object. */
    public abstract void allowChannelTranspose(byte channel, boolean applyTranspose);

    /** This method checks the channel transpose setting of the specified channel of the Sequence. */
    public abstract boolean doesChannelAllowTranspose(byte channel);

    /** This method mutes playback of a specified channel in the specified Sequence. */
    public abstract void muteChannel(byte channel);

    /** This method unmutes playback of a specified channel in the specified Sequence. */
    public abstract void unmuteChannel(byte channel);

    /** This method checks the non-percussion mute status of each channel of the sequence. 
     * You must pass in a reference to a Boolean array that is large enough to accommodate the number of channels in the sequence.
     * If a channel is muted, its Boolean value in the status array is set to true. Otherwise, it is set to false. */
    public abstract void getChannelMuteStatus(boolean states[]);

    /** This method solos a specified channel of the specified Sequence. */
    public abstract void soloChannel(byte channel);

    /** This method unsolos a specified channel of the specified Sequence. */
    public abstract void unSoloChannel(byte channel);

    /** This method checks the non-percussion solo status of each channel of the sequence. 
     * You must pass in a reference to a Boolean array that is large enough to accommodate 
     * the number of tracks in the sequence. If a channel is soloed, its Boolean value in the status array is set to true. 
     * Otherwise, it is set to false. */
    public abstract void getChannelSoloStatus(boolean states[]);

    /** This method loads a MIDI instrument. 
     * A Sequence loads only the instruments it needs, and just before they are used in a song. 
     * As a result, it is generally not necessary to pre-load instruments. However, in real-time MIDI scenarios (such as with games), 
     * pre-loading allows developers to minimize glitches caused by the loading of instruments as they are needed.*/
    public abstract boolean loadInstrument(int program);

    /** This method unloads a previously loaded MIDI instrument. */
    public abstract boolean unloadInstrument(int program);

    /** This method tests the Sequence to see whether the specified instrument is loaded.  */
    public abstract boolean isInstrumentLoaded(int program);

    /** This method loads a MIDI instrument. 
     * A Sequence loads only the instruments it needs, and just before they are used in a song. 
     * As a result, it is generally not necessary to pre-load instruments. However, in real-time MIDI scenarios (such as with games), 
     * pre-loading allows developers to minimize glitches caused by the loading of instruments as they are needed. */
    public abstract boolean loadInstrument(byte bank, byte program, byte channel);

    /** This method unloads a previously loaded MIDI instrument. */
    public abstract boolean unloadInstrument(byte bank, byte program, byte channel);

    /** This method tests the Sequence to see whether the specified instrument is loaded. */
    public abstract boolean isInstrumentLoaded(byte bank, byte program, byte channel);

    /** This method translates the combination of a bank number, note, and channel to an instrument number. */
    public abstract int translateBankProgramToInstrument(byte bank, byte program, byte channel, byte note);

    /** This method gets the current value of the specified controller on a Sequence object. */
    public abstract byte getControlValue(byte channel, byte index);

    /** This method gets the current program number of the specified channel of a Sequence object. */
    public abstract byte getProgram(byte channel);

    /** This method returns the current bank number for the specified channel on a Sequence object. */
    public abstract byte getBank(byte channel);

    /** This method gets the pitch bend register's current LSB value on a Sequence object. */
    public abstract byte getPitchBendLSB(byte channel);

    /** This method gets the pitch bend register's current MSB value on a Sequence object. */
    public abstract byte getPitchBendMSB(byte channel);

    /** This method parses incoming data from a MIDI device. */
    public abstract void parseMidiData(byte command, byte channel, byte data1, byte data2, int start_ticks);

    /** This method parses incoming data from a MIDI device. */
    public void parseMidiData(byte command, byte channel, byte data1, byte data2) {
        parseMidiData(command, channel, data1, data2, 0);
    }

    /** This method sends a Note Off command to a MIDI device. */
    public abstract void noteOff(byte channel, byte note, byte velocity, int start_ticks);

    /** This method sends a Note Off command to a MIDI device. */
    public void noteOff(byte channel, byte note, byte velocity) {
        noteOff(channel, note, velocity, 0);
    }

    /** This method sends a Note On command to a MIDI device. */
    public abstract void noteOnWithLoad(byte channel, byte note, byte velocity, int start_ticks);

    /** This method sends a Note On command to a MIDI device. */
    public void noteOnWithLoad(byte channel, byte note, byte velocity) {
        noteOnWithLoad(channel, note, velocity, 0);
    }

    /** This method sends a Note On command to a MIDI device without loading an instrument. */
    public abstract void noteOn(byte channel, byte note, byte velocity, int start_ticks);

    /** This method sends a Note On command to a MIDI device without loading an instrument. */
    public void noteOn(byte channel, byte note, byte velocity) {
        noteOn(channel, note, velocity, 0);
    }

    /** This method dynamically adjusts the continuous controller data on a Sequence object from a MIDI device. */
    public abstract void controlChange(byte channel, byte control_byte, byte value, int start_ticks);

    /** This method dynamically adjusts the continuous controller data on a Sequence object from a MIDI device. */
    public void controlChange(byte channel, byte control_byte, byte value) {
        controlChange(channel, control_byte, value, 0);
    }

    /** This method sends the specified program and bank changes to a MIDI device. */
    public abstract void programBankChange(byte channel, byte program, byte bank, int start_ticks);

    /** This method sends the specified program and bank changes to a MIDI device. 
     * The program change command performs a bank select by sending dynamic control messages on controller numbers 0 and 32. 
     * Program changes are used to change the MIDI device's current instrument sound for the selected channel. 
     * By including these additional parameters, developers can select a specific instrument. */
    public abstract void programBankChange(byte channel, byte program, byte bank, byte lsb, int start_ticks);

    /** This method sends the specified program and bank changes to a MIDI device. 
     * The program change command performs a bank select by sending dynamic control messages on controller numbers 0 and 32. 
     * Program changes are used to change the MIDI device's current instrument sound for the selected channel. 
     * By including these additional parameters, developers can select a specific instrument. */
    public void programBankChange(byte channel, byte program, byte bank) {
        programBankChange(channel, program, bank, 0);
    }

    /** This method sends a specified program to a MIDI device. 
     * This command is used to change the MIDI device's current scale for the selected channel. */
    public abstract void programChange(byte channel, byte program, int start_ticks);

    /** This method sends a specified program to a MIDI device. 
     * This command is used to change the MIDI device's current scale for the selected channel. */
    public void programChange(byte channel, byte program) {
        programChange(channel, program, 0);
    }

    /** This method bends a channel a specified amount up or down. */
    public abstract void pitchBend(byte channel, byte lsb, byte msb, int start_ticks);

    /** This method bends a channel a specified amount up or down. */
    public void pitchBend(byte channel, byte lsb, byte msb) {
        pitchBend(channel, lsb, msb, 0);
    }

    /**
     * Sends one registered parameter change on a channel as four control changes: controller and
     * value form the parameter number (LSB, then MSB), and increment is the data-entry value. The
     * data-entry LSB is always 0.
     */
    public void RPN(byte channel, byte controller, byte value, byte increment, int start_ticks ){
        // A start_ticks of 0 means "now" and is replaced by AudioManager.getTime(), so an event
        // can never be scheduled at tick 0 itself. The other three events are timed from the value
        // that results.
        if( start_ticks == 0 )
            start_ticks = AudioManager.getTime();

        // Select the RPN parameter number: LSB, then MSB
        controlChange( channel, RPN_LSB, controller, start_ticks );
        // value travels as the parameter-number MSB and increment as the data-entry MSB. The +5,
        // +7 and +10 offsets keep the four events in select-then-data order, because MIDI data
        // entry acts on whichever parameter was selected last; reordering them would change a
        // different parameter.
        controlChange( channel, RPN_MSB, value, start_ticks + 5 );
        // Data entry: LSB 0, then the MSB carries the value
        controlChange( channel, DATA_LSB, (byte) 0x00, start_ticks + 7 );
        controlChange( channel, DATA_MSB, increment, start_ticks + 10 );
    }

    public void RPN( byte channel, byte controller, byte value, byte increment ){
        RPN(channel, controller, value, increment, 0 );
    }

    /** This method allows uncommon controls to be sent to a Sequence object. */
    public void NRPN(byte channel, byte controller, byte value, byte increment, int start_ticks) {
        // As in RPN(), 0 is replaced by the current AudioManager time.
        if( start_ticks == 0 )
            start_ticks = AudioManager.getTime();

        // Select the NRPN parameter number: LSB, then MSB
        controlChange( channel, NRPN_LSB, controller, start_ticks );
        // Same order and offsets as RPN(), but selected through controllers 0x62/0x63. For
        // example, NRPN(ch, NPRN_BUZZER_LSB, NPRN_BUZZER_MSB, v) selects parameter 0x02/0x00 and
        // then sends v as the data-entry MSB.
        controlChange( channel, NRPN_MSB, value, start_ticks + 5 );
        // Data entry: LSB 0, then the MSB carries the value
        controlChange( channel, DATA_LSB, (byte) 0x00, start_ticks + 7 );
        controlChange( channel, DATA_MSB, increment, start_ticks + 10 );
    }

    public void NRPN(byte channel, byte controller, byte value, byte increment) {
        NRPN(channel, controller, value, increment, 0);
    }

    /** This method sends a note off command for all notes on all channels of the specified Sequence. */
    public abstract void allNotesOff(int start_ticks);

    /** This method sends a note off command for all notes on all channels of the specified Sequence. */
    public void allNotesOff() { allNotesOff(0); }
}
