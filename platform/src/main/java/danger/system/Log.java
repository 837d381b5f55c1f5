package danger.system;

/**
 * Allows retrieval of radio, network, and system logs
 * in either compressed or uncompressed format.
 */

public class Log {
  public static final int SYS_LOG      = 0x000000;  // the system log
  public static final int PREV_SYS_LOG = 0x000001;  // the previous system log
  
  public static final int PREV_NET_LOG = 0x01da86;  // the previous network log
  public static final int NET_LOG      = 0x01da87;  // network log
  public static final int RADIO_LOG    = 0x01da88;  // the radio log

  // usage of the api is conceptually simple:
  //   Log l = new Log(Log.SYS_LOG);
  //   byte[] lines  = new byte[128*1024];  // the buffer
  //   l.tail( lines, 200 );

  private int mCookie;
  private int mWhich;
  private final native void open();
  private final native void close();

  public native int read(byte[] data);
  public native int tail(byte[] data, int count);
  public native int tailCompressed(byte[] data, int count);
  public native int getAvailableLength();

  public static native void setPcoFilter(String event, int pco);
  public static native int  getPcoFilter(String event);

  /**
   * Closes the current log and clears mCookie before opening the next one, so one Log reads a
   * single log at a time. Both constructors route through here, so close() also runs before the
   * first open().
   */
  public void select(int which) {
    close();
    mCookie = 0;
    mWhich = which;
    open();
  }

  public Log() {
    select(SYS_LOG);    
  }

  public Log(int which) {
    select(which);
  }

  /**
   * Single-bit flags that combine with |; for example ERROR | STATE is 0x48. Bits 0x200 through
   * 0x8000 have no name here.
   */
  public static final int FUNCTION  = 0x00000001;
  public static final int EVENT     = 0x00000002;
  public static final int PRIMITIVE = 0x00000004;
  public static final int STATE     = 0x00000008;
  public static final int SYSTEM    = 0x00000010;
  public static final int ISIG      = 0x00000020;
  public static final int ERROR     = 0x00000040;
  public static final int CCD       = 0x00000080;
  public static final int TIMER     = 0x00000100;
  public static final int USER1     = 0x00010000;
  public static final int USER2     = 0x00020000;
  public static final int USER3     = 0x00040000;
  public static final int USER4     = 0x00080000;
  public static final int USER5     = 0x00100000;  
  public static final int USER6     = 0x00200000;
  public static final int USER7     = 0x00400000;
  public static final int USER8     = 0x00800000;
}
