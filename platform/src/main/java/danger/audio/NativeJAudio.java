package danger.audio;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * The audio engine that plays through the host's sound system (javax.sound): sampled data
 * through a Clip, MIDI through a Sequencer, generated tones through a SourceDataLine. Creating it
 * fails only when javax.sound itself is unusable (the simulator then uses SimJAudio). A host
 * without an audio output line still gets working, timed audio objects that are simply not heard.
 */
class NativeJAudio extends JAudio {

    private static final AudioFormat PCM_FORMAT = new AudioFormat(MIXER_RATE, 16, 1, true, false);

    private SourceDataLine mLine;

    NativeJAudio() {
        // fails with an Error when the sound system cannot be loaded at all
        if (!AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, PCM_FORMAT)))
            System.err.println("AUDIO: the host has no audio output line; audio plays silently");
    }

    /**
     * Loads a DLS or SF2 sound bank from bankPath, if it names a file, into the default
     * synthesizer.
     */
    int init(String bankPath) {
        File bank = new File(bankPath);
        if (bank.isFile()) {
            try {
                Soundbank soundbank = MidiSystem.getSoundbank(bank);
                Synthesizer synth = MidiSystem.getSynthesizer();
                synth.open();
                synth.loadAllInstruments(soundbank);
            } catch (Exception e) {
                System.err.println("AUDIO: sound bank " + bankPath + " not loaded: " + e.getMessage());
            }
        }
        return 0;
    }

    Output openOutput(int type, byte[] data) {
        try {
            if (type == Format.Type.MIDI)
                return new MidiOutput(data);
            return new ClipOutput(data);
        } catch (Exception e) {
            // the data cannot be heard here (or the line is gone); the voice is still timed
            if (getDebugLevel() > 0)
                System.out.println("AUDIO: no output for type " + type + ": " + e);
            return null;
        }
    }

    synchronized void playPcm(byte[] pcm) {
        try {
            if (mLine == null) {
                mLine = AudioSystem.getSourceDataLine(PCM_FORMAT);
                mLine.open(PCM_FORMAT);
                mLine.start();
            }
            mLine.write(pcm, 0, pcm.length);
            mLine.drain();
        } catch (Exception e) {
            // no line: the tone stays silent but takes its time
            mLine = null;
            try {
                Thread.sleep(pcm.length / 2 * 1000L / MIXER_RATE);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private javax.sound.midi.Receiver mMidi;

    synchronized void midiOut(int status, int data1, int data2) {
        try {
            if (mMidi == null)
                mMidi = MidiSystem.getReceiver();
            javax.sound.midi.ShortMessage m = new javax.sound.midi.ShortMessage();
            m.setMessage(status, data1, data2);
            mMidi.send(m, -1);
        } catch (Exception e) {
            // no synthesizer: the message is lost
            mMidi = null;
        }
    }

    private static final class ClipOutput implements Output {
        private final Clip mClip;

        ClipOutput(byte[] data) throws Exception {
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            mClip = AudioSystem.getClip();
            mClip.open(in);
        }

        public void start(int microseconds) {
            mClip.stop();
            mClip.setMicrosecondPosition(microseconds);
            mClip.start();
        }

        public void pause() {
            mClip.stop();
        }

        public void setGain(int percent) {
            if (mClip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl gain = (FloatControl) mClip.getControl(FloatControl.Type.MASTER_GAIN);
                float db = (percent <= 0) ? gain.getMinimum() : (float) (20 * Math.log10(percent / 100.0));
                gain.setValue(Math.max(gain.getMinimum(), Math.min(db, gain.getMaximum())));
            }
        }

        public void close() {
            mClip.close();
        }
    }

    private static final class MidiOutput implements Output {
        private final Sequencer mSequencer;

        MidiOutput(byte[] data) throws Exception {
            mSequencer = MidiSystem.getSequencer();
            mSequencer.open();
            try {
                mSequencer.setSequence(new ByteArrayInputStream(data));
            } catch (Exception e) {
                mSequencer.close();
                throw e;
            }
        }

        public void start(int microseconds) {
            mSequencer.stop();
            mSequencer.setMicrosecondPosition(microseconds);
            mSequencer.start();
        }

        public void pause() {
            mSequencer.stop();
        }

        /** Sets the channel volume (controller 7) of every channel the sequencer plays to. */
        public void setGain(int percent) {
            int volume = Math.max(0, Math.min(percent, 100)) * 127 / 100;
            java.util.List transmitters = mSequencer.getTransmitters();
            for (int t = 0; t < transmitters.size(); t++) {
                javax.sound.midi.Receiver r = ((javax.sound.midi.Transmitter) transmitters.get(t)).getReceiver();
                if (r == null)
                    continue;
                for (int channel = 0; channel < 16; channel++) {
                    try {
                        javax.sound.midi.ShortMessage m = new javax.sound.midi.ShortMessage();
                        m.setMessage(javax.sound.midi.ShortMessage.CONTROL_CHANGE, channel, 7, volume);
                        r.send(m, -1);
                    } catch (javax.sound.midi.InvalidMidiDataException e) {
                        // cannot happen for these values
                    }
                }
            }
        }

        public void close() {
            mSequencer.close();
        }
    }
}
