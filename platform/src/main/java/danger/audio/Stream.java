package danger.audio;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;

import java.io.File;
import java.io.IOException;

/**
 * Base class for streamed audio, with the same load, start and filter conventions as Sound. The
 * difference is that a File is opened by its path rather than read into memory.
 */
public abstract class Stream extends AbstractPlayableAudio {
    public static final int MIN_SAMPLE_RATE = 1;
    public static final int MAX_SAMPLE_RATE = 48000;
    public static final int SAMPLE_RATE_8K = 8000;
    public static final int SAMPLE_RATE_11K = 11025;
    public static final int SAMPLE_RATE_22K = 22050;
    public static final int SAMPLE_RATE_44K = 44100;

    
    /**
     * Stub constructor - cannot be instantiated directly.
     */
    public Stream(){};

    public void destroy() {
        super.destroy();
    } 

    
    // Static Methods   
    
    /** This method creates a streaming Sound object, loads it, and returns the loaded object.
        If the stream cannot be loaded, this method returns null.
        */
    public static Stream load(byte[] data, boolean autoDeleteSound) {
        // Only AudioException is caught, and a stream that fails to load is destroyed so the
        // result is either loaded or null.
        Stream stream = null;
        try {
            stream =  AudioManager.createStream(autoDeleteSound);
            if ( !stream.loadFromFile(data) ) {
                stream.destroy();
                stream = null;
            } 
        } catch (AudioException ex) {
            // stream is still null if createStream threw.
            if ( stream != null) {
                stream.destroy();
            }
            stream = null;
        }       
        return stream;
    }
    
    /** This method creates a streaming Sound object, loads it, and returns the loaded object.
     *   */
    public static Stream load(byte[] data) {
        return Stream.load(data,true);
    }
    
    
    /** This method creates a streaming Sound object, loads it, starts it, and returns the loaded object.
     *   */
    public static Stream play(byte[] data) {
        // Always auto-deletes, because load(byte[]) passes true.
        Stream stream = Stream.load(data);
        if(stream != null) {
            // 6 = buzz (2) | flash (4)
            stream.start(0, 6);
        }
        return stream;
    }
    
    
    /** This method creates a streaming Sound object, loads it, and returns the loaded object.
     *   */
    public static Stream load(int resourceID, boolean autoDeleteSound) {
        Stream stream = null;
        try {
            stream = AudioManager.createStream(autoDeleteSound);
            if ( !stream.loadFromResource(resourceID) ) {
                stream.destroy();
                stream = null;
            } 
        } catch (AudioException ex) {
            if ( stream != null) {
                stream.destroy();
            }
            stream = null;
        }           
        return stream;
    }
    
    /** This method creates a streaming Sound object, loads it, and returns the loaded object.
     *   */
    public static Stream load(int resourceID) {
        return Stream.load(resourceID,true);
    }
    
    
    /** This method creates a streaming Sound object, loads it, starts it with buzz and flash, and returns the loaded object.
     *   */
    public static Stream play(int resourceID) {
        return Stream.play(resourceID,6);
    }
    
    
    /** This method creates a streaming Sound object, loads it, starts it with the given filter flags and returns the loaded object.
     *   */
    public static Stream play(int resourceID, int filterFlags) {
        // load(int) passes true, so the stream always auto-deletes.
        Stream stream = Stream.load(resourceID);
        if(stream != null) {
            stream.start(0, filterFlags);
        }
        return stream;
    }
    
    
    /** This method creates a streaming Sound object, loads it, and returns the loaded object.
     *   */
    public static Stream load(File f, boolean autoDeleteSound) {
        Stream stream = null;
        try {
            stream =  AudioManager.createStream(autoDeleteSound);
            // The stream is opened by canonical path through loadFromFileName instead of reading
            // the bytes as the byte[] overloads do. getCanonicalPath can throw IOException, which
            // is caught below.
            String filePath = f.getCanonicalPath();
            if ( !stream.loadFromFileName(filePath) ) {
                stream.destroy();
                stream = null;
            } 
        } catch (AudioException ex) {
            if ( stream != null) {
                stream.destroy();
            }
            stream = null;
        } catch(IOException ioe){
            ioe.printStackTrace();
            if ( stream != null) {
                stream.destroy();
            }
            stream = null;
        }      
        return stream;
    }
    
    /** This method creates a streaming Sound object, loads it, and returns the loaded object.
     *   */
    public static Stream load(File f) {
        return Stream.load(f,true);
    }
    
    
    /** This method creates a streaming Sound object, loads it, starts it, and returns the loaded object.
     *   */
    public static Stream play(File f, boolean autoDeleteSound) {
        Stream stream = Stream.load(f, autoDeleteSound);
        if(stream != null) {
            stream.start(0, 6);
        }
        return stream;
    }
    
    /** Plays a stream ... uses full filters
     * @param f The file data containing the stream.
     */
    public static Stream play(File f) {
        return Stream.play(f, true);
    }
    
    
    // Methods
    
    /** This method starts playing a specified Stream from the beginning with buzz and flash, if it is loaded.
        */
    public final void play() {
        // Starts at frame 0 with buzz and flash. The method is final, so subclasses cannot change
        // this default.
        if (isLoaded()) {
            start(0, 6);
        }
    }
    
    public abstract boolean loadFromFile(byte[] data);

    public abstract boolean loadFromFileName(String filename);
    

    
    /** This method loads a Stream from a specified resource of the current application.
        */
    public boolean loadFromResource(int id) {
        return loadFromResource(id, Application.getCurrentApp());
    }
    
    
    /** This method loads a Stream object from a specified resource, looking in the given application first and then in the system resources.
        */
    public boolean loadFromResource(int id, Application app) {
        Resource data = null;
        int size;
        byte bdata[];
        if(app != null) {
            // The given application's type-3 resource wins. The system resources are searched only
            // when app is null or has no such resource.
            data = app.getResource(3, id);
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

    
    public abstract void setRouteBus(int destination);
    
    
    public abstract void setVolume(int Percent);
    
    
    public abstract int getVolume();
    
    
    public abstract void setPriority(int prio);
    
    
    public abstract int getPriority();
    
    
    /** This method returns the playback length of the specified Stream.
        This result is exact for PCM sounds; it may be an approximation for compressed sounds.
        */
    public abstract int getPlaybackLength();
    
    
    
    /** This method returns the current playback position, in sample frames, of the specified Stream.
        This result is exact for PCM sounds; it may be an approximation for compressed sounds.
        */
    public abstract int getPlaybackPosition();
    
    
    
    /** This method sets the position of the Stream to a specified number of sample frames.
        This result is exact for PCM sounds; it may be an approximation for compressed sounds.
        */
    public abstract void setPlaybackPosition(int frames);
    
    /** This method returns the length of the specified Stream, in microseconds.
        This result is exact for PCM sounds; it may be an approximation for compressed sounds.
        */
    public int getMicrosecondLength() {
        // Built from the millisecond length, so precision is whole milliseconds. The int product
        // wraps past 2,147,483 ms.
        return (getMillisecondLength() * 1000);
    }
    
    /** This method sets the position of the Stream to a specified number of microseconds.
        This result is exact for PCM sounds; it may be an approximation for compressed sounds.
        */
    public void setMicrosecondPosition(int uSec) {
        // Truncates: 2,500 µs positions at 2 ms.
        setMillisecondPosition(uSec / 1000);
    }
    
    /** This method returns the position of a Stream, in microseconds.
        This result is exact for PCM sounds; it may be an approximation for compressed sounds.
        */
    public int getMicrosecondPosition() {
        return (getMillisecondPosition() * 1000);
    }
    
    /** This method returns the length of the specified Stream, in milliseconds.
        This result is exact for PCM sounds; it may be an approximation for compressed sounds.
        */
    public abstract int getMillisecondLength();
    
    
    
    /** This method sets the position of the Stream to a specified number of milliseconds.
        This result is exact for PCM sounds; it may be an approximation for compressed sounds.
      */
    public abstract void setMillisecondPosition(int milliseconds);
    
    
    
    /** This method returns the position of a Stream, in milliseconds.
        This result is exact for PCM sounds; it may be an approximation for compressed sounds.
        */
    public abstract int getMillisecondPosition();
    
    /** This method converts microseconds to sample frames for the specified stream object.
        */
    public int microsecondsToFrames(int uSeconds) {
        // The value is widened to long before multiplying. For example, 2,000,000 µs at 48,000 Hz
        // is a product of 96,000,000,000, which would overflow int, and the result is 96,000
        // frames.
        return (int) (((long) uSeconds * getRate()) / 1000000L);
    }
    
    /** This method converts sample frames to microseconds for the specified stream object.
        */
    public int framesToMicroseconds(int frames) {
        long result = 0;
        int rate = getRate();
        if (rate != 0) { 
        // The L suffix makes the product long. A rate of 0 yields 0 instead of dividing by zero.
        result = (frames * 1000000L) / (long)rate;
        }
        return (int)result;
    } 
    /** This method returns true if the Stream has finished playing, and false if play is not yet complete.
        */
    public abstract boolean isDone();
    
    /** This method sets the number of loops for the Stream.
        */
    public abstract void setLoops(int loops);
    
    
    /**
      This method returns the specified stream's loop setting.
        */
    public abstract int getLoops();
    
    /** This method sets the number of times that the specified stream has looped.
        */
    public abstract void setLoopCount(int loopCount);
    
    /** This method returns the number of times the specified stream has looped.
        */
    public abstract int getLoopCount();
    
    /** This method sets the sample rate of a Stream object, in sample frames per second.
        */
    public abstract void setRate(int rate);
    
    
    
    /** This method returns the sample rate of the specified stream, in sample frames per second.
        */
    public abstract int getRate();
    
    
    // Extensions
    public boolean startDefault() {
        return start();
    }
    
    public boolean startWithFilter(int filter) {
        return start(0, filter);
    }
    
    // Starts without buzz/flash.
    public boolean start() {
        // Buzz and flash are cleared first, because start(int) keeps whatever enables were set
        // last.
        setBuzzFlashEnable(false, false);
        return start(0);
    }
    
    /** This method starts playing a specified Stream object from the sample frame offset that you specify.
        */
    public boolean start(int offset) {
        // The frame offset becomes milliseconds for startAtOffset. For example, 8,000 frames at
        // 8,000 Hz is 1,000,000 µs, which becomes 1000.
        return startAtOffset(framesToMicroseconds(offset) / 1000);
    }
    
    /** This method starts the Stream from a specified sample frame offset, with the given filter mask (2 allows buzz, 4 allows flash). 
        */
    public boolean start(int offset, int filter) {
        // Only bits 2 (buzz) and 4 (flash) are read, and the enables are set before start(offset)
        // so they apply from the first frame.
        boolean allowBuzz = false;
        boolean allowFlash = false;
        
        if ((filter & 2) != 0)
            allowBuzz = true;
        if ((filter & 4) != 0)
            allowFlash = true;
        
        setBuzzFlashEnable(allowBuzz, allowFlash);
        return start(offset);
    }
    
    public abstract void setBuzzFlashEnable(boolean buzz, boolean flash);
    
    public abstract void setBuzzFlash(boolean buzz, boolean flash);

    /** This method fades the Stream's volume from a specified range to 
        the maximum range allotted to the Stream in a specified number of milliseconds.
        */
    public abstract void fadeFromToInTime(int fromVolume, int toVolume, int milliseconds);
    
    /** Returns true if the Stream is loaded.
        */
    public abstract boolean isLoaded();
    
    /** This method indicates whether a Stream is paused.
    */
    public abstract boolean isPaused();
    
    /** This method temporarily pauses the Stream.
        */
    public abstract void pause();
    
    
    /** This method resumes Stream playback.
        */
    public abstract void resume();
    

}
