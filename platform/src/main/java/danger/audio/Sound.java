package danger.audio;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;

import java.io.File;

/**
 * Base class for sampled sounds. Positions and lengths are kept in sample frames and turned into
 * time through getRate(). The static helpers return null instead of throwing when loading fails.
 */
public abstract class Sound  extends AbstractPlayableAudio {
    public static final int MIN_SAMPLE_RATE = 1;
    public static final int MAX_SAMPLE_RATE = 48000;
    public static final int SAMPLE_RATE_8K = 8000;
    public static final int SAMPLE_RATE_11K = 11025;
    public static final int SAMPLE_RATE_22K = 22050;
    public static final int SAMPLE_RATE_44K = 44100;
    public static final int MIN_LOOP_SIZE = 20;

    public Sound() {
    }

    public void destroy() {
        super.destroy();
    }

    // Static Methods

    /** This method creates a Sound object, loads it from data, and returns the loaded object, 
     * or null if the data could not be loaded. */     
    public static Sound load(byte[] data, boolean autoDeleteSound) {
        // Only AudioException is caught. Any other exception from creating or loading the sound
        // reaches the caller.
        Sound sound = null;
        try {
            sound = AudioManager.createSound(autoDeleteSound);
            // A sound that fails to load is destroyed, so no half-loaded object is returned.
            if (!sound.loadFromFile(data)) {
                sound.destroy();
                sound = null;
            }
        } catch (AudioException ex) {
            // sound is still null if createSound threw, so destroy runs only on an object that was
            // created.
            if (sound != null) {
                sound.destroy();
            }
            sound = null;
        }
        return sound;
    }

    /** This method creates a Sound object, loads it from data, and returns the loaded object. */
    public static Sound load(byte[] data) {
        return load(data, true);
    }

    /** This method creates a Sound object, loads it from data, starts playing it, 
     * and returns the loaded object. */
    public static Sound play(byte[] data, boolean autoDeleteSound) {
        Sound sound = load(data, autoDeleteSound);
        if (sound != null) {
            // 6 = buzz (2) | flash (4)
            sound.start(0, 6);
        }
        return sound;
    }

    /** This method creates a Sound object, loads it from data, starts playing it, 
     * and returns the loaded object. */
    public static Sound play(byte[] data) {
        return play(data, true);
    }

    /** This method creates a Sound object, loads it from a specified resource, and returns the loaded object, 
     * or null if the resource could not be loaded. */
    public static Sound load(int resourceID, boolean autoDeleteSound) {
        Sound sound = null;
        try {
            sound = AudioManager.createSound(autoDeleteSound);
            // This loads by resource id, looking in the current application and then in the system
            // resources. A failed load is destroyed and returned as null.
            if (!sound.loadFromResource(resourceID)) {
                sound.destroy();
                sound = null;
            }
        } catch (AudioException ex) {
            if (sound != null) {
                sound.destroy();
            }
            sound = null;
        }
        return sound;
    }


    /** This method creates a Sound object, loads it from a specified resource, and returns the loaded object. */
    public static Sound load(int resourceID) {
        return load(resourceID, true);
    }



    /** This method creates a Sound object, loads it from a specified resource, starts playing it with buzz and flash, and returns the loaded object. */
    public static Sound play(int resourceID) {
        // Filter 6 enables both buzz (2) and flash (4).
        return play(resourceID, 6);
    }


    /** This method creates a Sound object, loads it from a specified resource, starts playing it with the given filter, and returns the loaded object. */
    public static Sound play(int resourceID, int filter) {
        // load(int) passes true, so sounds started here always auto-delete.
        Sound sound = load(resourceID);
        if (sound != null) {
            sound.start(0, filter);
        }
        return sound;
    }

    /** This method creates a Sound object, loads it from a specified file, and returns the loaded object.*/
    public static Sound load(File f, boolean autoDeleteSound) {
        return Sound.load(Tools.getFileAsBytes(f), autoDeleteSound);
    }

    /** This method creates a Sound object, loads it from a specified file, and returns the loaded object.*/
    public static Sound load(File f) {
        return load(f,true);
    }

    /** This method creates a Sound object, loads it from a specified file, starts playing it, and returns the loaded object.*/
    public static Sound play(File f, boolean autoDeleteSound) {
        return play(Tools.getFileAsBytes(f), autoDeleteSound);
    }

    /** This method creates a Sound object, loads it from a specified file, starts playing it, and returns the loaded object.*/
    public static Sound play(File f) {
        return play(f, true);
    }


    // Methods

    /** This method starts playing a specified Sound from the beginning with buzz and flash, if it is loaded. */
    public void play() {
        if (isLoaded()) {
            start(0, 6);
        }
    }

    public abstract byte[] getData();
    public abstract boolean loadFromFile(byte[] data);

    /** This method loads a Sound object from a specified resource of the current application. */
    public boolean loadFromResource(int id) {
        return loadFromResource(id, Application.getCurrentApp());
    }


    /** This method loads a Sound object from a specified resource, looking in the given application first and then in the system resources. */
    public boolean loadFromResource(int id, Application app) {
        Resource data = null;
        int size;
        byte bdata[];
        if (app != null) {
            // The given application's type-3 resource wins. The system resources are searched only
            // when app is null or has no such resource.
            data = app.getResource(3,id);
        }
        if (data == null) {
            data =  ResourceDatabase.getSysResource(3, id);
        }
        if (data !=null) {
            size = data.getSize();
            // An empty resource returns false without calling loadFromFile.
            if (size != 0) {
                bdata = new byte[size];
                if (bdata != null) {
                    data.getBytes(bdata, 0, size);
                    data = null; // no longer needed
                    return loadFromFile(bdata);
                }
            }
        }
        return false;
    }

    /** This method loads a frequency sound of a set data size, and returns true if successful. */
    public abstract boolean loadFromFrequency(int freq, int duration, int sampleRate, int sampleSizeInBits);

    /** This method loads a custom sound from a byte array of data samples. The method returns true if successful. */
    public abstract boolean loadFromCustom8bit(byte[] dataPtr, int length, int sampleRate, int startLoopPoint, int endLoopPoint);

    /** This method loads a custom sound from a byte array of data samples. The method returns true if successful. */
    public abstract boolean loadFromCustom16bit(short[] dataPtr, int length, int sampleRate, int startLoopPoint, int endLoopPoint);

    /** This method sets the start loop point and the end loop point. They are relative to the beginning of the data. */
    public abstract boolean setSampleLoopPoints(int startLoopPoint, int endLoopPoint);

    /** This method returns the start loop point of a sound.*/
    public abstract int getSampleStartLoopPoint();

    /** This method returns the end loop point of a sound.*/
    public abstract int getSampleEndLoopPoint();

    /** This method sets the routing bus for a Sound object. */
    public abstract void setRouteBus(int destination);

    /** This method sets the playback volume of a sound object. */
    public abstract void setVolume(int Percent);

    /** This method returns the volume as a percentage of maximum. */
    public abstract int getVolume();

    /** This method indicates the priority value for an object. */
    public abstract void setPriority(int prio);

    /** This method returns the priority value for an object. */
    public abstract int getPriority();

    /** This method sets the specified Sound's loop count. */
    public abstract void setLoops(int loops);

    /** This method gets the specified Sound's loop count. */
    public abstract int getLoops();

    /** This method sets the number of times the specified Sound has been looped. */
    public abstract void setLoopCount(int loopCount);

    /** This method returns the number of times the specified Sound has looped. */
    public abstract int getLoopCount();

    /** This method sets the sample rate of a sound object, in sample frames per second. */
    public abstract void setRate(int rate);

    /** This method returns the sample rate of the specified sound, in sample frames per second. */
    public abstract int getRate();

    /** This method gets the length of the Sound, in sample frames. */
    public abstract int getPlaybackLength();

    /** This method returns the current playback position, in sample frames, of the specified Sound. */
    public abstract int getPlaybackPosition();

    /** This method sets the position of the Sound to a specified number of sample frames. */
    public abstract void setPlaybackPosition(int frames);

    /** This method sets the position of the Sound to a specified number of milliseconds. */
    public abstract void setMillisecondPosition(int milliseconds);

    /** This method returns the position of a Sound, in milliseconds. */
    public abstract int getMillisecondPosition();

    /** This method returns the length of the specified Sound, in microseconds.*/
    public int getMicrosecondLength() {
        // Derived from frames and rate, so the length is 0 while the rate is 0.
        return framesToMicroseconds(getPlaybackLength());
    }

    /** This method sets the position of the Sound to a specified number of microseconds. */
    public void setMicrosecondPosition(int ticks) {
        // Truncates to whole milliseconds: 1,999 µs becomes 1.
        setMillisecondPosition(ticks / 1000);
    }

    /** This method returns the position of a Sound, in microseconds. */
    public int getMicrosecondPosition() {
        // The product is in int and wraps for positions past 2,147,483 ms.
        return getMillisecondPosition() * 1000;
    }

    /** This method converts microseconds to sample frames for the specified sound object. */
    public int microsecondsToFrames(int microseconds) {
        // The value is widened to long before multiplying, because 1,000,000 µs × 44,100 =
        // 44,100,000,000 would overflow int. The result at 44,100 Hz is 44,100 frames, and
        // fractions truncate.
        return (int) ((long) microseconds * getRate() / 1000000L);
    }


    /** This method converts the playback position to microseconds. */
    public int framesToMicroseconds(int frames) {
        int rate = getRate();
        long result = 0;
        // A rate of 0 yields 0 instead of dividing by zero. For example, 22,050 frames at 22,050
        // Hz gives 1,000,000 µs.
        if (rate != 0) {
            result = ((long) frames * 1000000L) / (long) rate;
        }
        // Narrowing back to int wraps for results above 2,147,483,647 µs, about 35.8 minutes.
        return (int) result;
    }

    /** This method returns the length of the specified Sound, in milliseconds. */
    public int getMillisecondLength() {
        // Two truncations apply here: 44,099 frames at 44,100 Hz gives 999,977 µs, which becomes
        // 999 ms.
        return (getMicrosecondLength() / 1000);
    }

    /** This method returns true if the sound has finished playing, and false if not. */
    public abstract boolean isDone();


    // Extensions

    /** This method starts the Sound from the beginning using the filter mask you specify. */
    public boolean startWithFilter(int filter) {
        return start(0, filter);
    }

    /** This method starts and plays the Sound from the beginning without buzz and flash characteristics. */
    public boolean startDefault() {
        return start();
    }

    /** This method starts the Sound from the beginning without buzz and flash characteristics. */
    public boolean start() {
        // Buzz and flash are cleared first, because start(int) keeps whatever enables were set
        // last.
        setBuzzFlashEnable(false, false);
        return start(0);
    }

    /** This method starts the Sound from the given sample frame offset. */
    public boolean start(int frames) {
        // The frame offset becomes milliseconds for startAtOffset. For example, 11,025 frames at
        // 22,050 Hz is 500,000 µs, which becomes 500. With a rate of 0, every offset becomes 0.
        return startAtOffset(framesToMicroseconds(frames) / 1000);
    }

    /** This method starts the Sound from the given sample frame offset, with given filter mask (2 allows buzz, 4 allows flash). */
    public boolean start(int frames, int filter) {
        boolean allowBuzz = false;
        boolean allowFlash = false;

        // Only bits 2 (buzz) and 4 (flash) are read, and other bits are ignored.
        if ((filter & 2) != 0) {
            allowBuzz = true;
        }
        if ((filter & 4) != 0) {
            allowFlash = true;
        }

        // The enables must be set before start(frames) so they apply from the first frame.
        setBuzzFlashEnable(allowBuzz, allowFlash);
        return start(frames);
    }

    /** This method sets the Sound to playback in buzz and flash modes. Buzz and flash metadata can be inside the Sound itself, or can be stored solely in an extended Sound object. */
    public abstract void setBuzzFlashEnable(boolean enableBuzz, boolean enableFlash);

    /** This method sets the Sound to playback in buzz and flash modes. 
     * Buzz and flash metadata can be inside the Sound itself, or can be stored solely in an extended Sound object. */
    public abstract void setBuzzFlash(boolean enableBuzz, boolean enableFlash);


    /** This method fades a Sound's volume from a specified range to the maximum range allotted to the Sound in a specified number of milliseconds. */
    public abstract void fadeFromToInTime(int from, int to, int milliseconds);

    /** This method returns true if the specified Sound is loaded, and false if it is not. */
    public abstract boolean isLoaded();

    /** This method indicates whether the specified Sound is paused.*/
    public abstract boolean isPaused();

    /** This method temporarily pauses the specified Sound. */
    public abstract void pause();

    /** This method resumes the specified Sound playback. */
    public abstract void resume();
}
