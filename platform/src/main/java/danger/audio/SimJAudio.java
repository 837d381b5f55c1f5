package danger.audio;

/**
 * The silent audio engine, used when the simulator has no audio output: everything is kept and
 * timed as usual, but nothing is heard.
 */
class SimJAudio extends JAudio {

    SimJAudio() {
    }

    /** No output exists: the voice is only timed. */
    Output openOutput(int type, byte[] data) {
        return null;
    }

    /** Takes as long as the samples would play. */
    void playPcm(byte[] pcm) {
        try {
            Thread.sleep(pcm.length / 2 * 1000L / MIXER_RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Nothing to hear. */
    void midiOut(int status, int data1, int data2) {
    }
}
