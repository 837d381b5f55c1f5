/*
 * Abstract base for audio recorders. Subclasses supply recording, control and state methods; this
 * class adds two convenience start overloads with fixed format, rate and channel values, plus
 * shared result codes.
 */
package danger.audio;

import java.io.File;
import java.io.IOException;

public abstract class Recorder
{
  /**
   * 20 * 1000 ms, that is 20 seconds.
   */
  public static final int DEFAULT_MAX_RECORD_TIME = 20 * 1000; // 20 Seconds

  public  abstract void destroy();

  // ------------------------
  // Public start interface. (Start recording)
  // ------------------------
  public int start() {
    // Delegates with format 3, 8000 samples per second and one channel.
    return start(3, 8000, 1);
  }

  /**
   * Resolves the canonical path and records with format 2, 22050 samples per second and one
   * channel. If the path cannot be resolved, it prints the stack trace and returns IO_FAILED
   * without starting.
   */
  public int start(File recordFile) {
    try { 
      String filePath = recordFile.getCanonicalPath();
      return start(filePath, 2, 22050, 1);
    } catch (IOException ioe) { ioe.printStackTrace();}
    return Errors.IO_FAILED;
  }

  public abstract int start(int format, int samplePerSecond, int channel);

  public abstract int start(String fileName, int format, int samplesPerSecond, int channel);

  // ------------------------
  // Public control interface.
  // ------------------------
  public abstract void abort();
  public abstract void stop();
  public abstract void pause();
  public abstract void resume();

  // Get(Accessor) interfaces.
  public abstract boolean isRecording();
  public abstract boolean isPaused();
  public abstract int getRecordMonitorLevel();
  public abstract void setMaxDuration(int msec);
  public abstract int  getMaxDuration();
  public abstract int  getCurrentDuration();
  public abstract byte[] getData();


  // ------------------------
  // Public inner classes
  // ------------------------
  public interface Errors {
    public static final int OK = 0;
    public static final int HARDWARE_FAILED = -1;
    public static final int OUT_OF_MEMORY = -2;
    public static final int ON_PHONE = -3;
    public static final int IO_FAILED = -4;
  }


}
