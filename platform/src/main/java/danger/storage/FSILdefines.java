package danger.storage;

/**
 * Native file system defines: seek types, open modes and error codes.
 */
interface FSILdefines {

  // Types for file seek

  final static int FILE_SEEK_SET = 0;
  /**
   * Seek origins: from the start of the file, from the current position, and from the end.
   */
  final static int FILE_SEEK_CUR = 1;
  final static int FILE_SEEK_END = 2;
  
  final static int D_PATHLEN            = 512;
  final static int D_FILE_NAMELEN       = 128;

  // File open modes
  
  final static int FILE_OPEN_RDONLY     = 0;            // Open for reading only
  final static int FILE_OPEN_WRONLY     = 1;            // Open for writing only
  final static int FILE_OPEN_RDWR       = 2;            // Open for reading and writing

  /**
   * Each flag is a single distinct bit above the low bits used by the access modes, so flags
   * combine freely.
   */
  final static int FILE_OPEN_CREATE     = 0x0040;       // create file if it doesn't already exist
  final static int FILE_OPEN_EXCLUSIVE  = 0x0080;       // fail if file already exists
  final static int FILE_OPEN_TRUNCATE   = 0x0200;       // truncate file to zero length
  final static int FILE_OPEN_APPEND     = 0x0400;       // append on each write
  final static int FILE_OPEN_SYNC       = 0x1000;       // data goes directly to disk and does not stay in cache

  // ERROR CODES

  final static int D_OK                  =  0;    // No error

  //  General Errors

  final static int D_ERROR               = -1;   // Unspecified error
  final static int D_OUT_OF_MEMORY       = -2;
  final static int D_TIMED_OUT           = -3;
  final static int D_BAD_ID              = -4;   // bad id value passed to function.  could result from invalid parameter, invalid handle, invalid process, etc.
  final static int D_BAD_VALUE           = -5;   // invalid parameter
  final static int D_BAD_HANDLE          = -6;
  final static int D_LOCKED              = -7;
  final static int D_NULL_POINTER        = -8;
  final static int D_NOT_FOUND           = -9;
  final static int D_TYPE_MISMATCH       = -10;
  final static int D_INTERRUPTED         = -11;
  final static int D_AGAIN               = -12;
  final static int D_NO_PERMISSION       = -13;
  final static int D_UNIMPLEMENTED       = -14;
  final static int D_NOT_ALLOWED         = -15;
  final static int D_INVALID_ARG         = -16;
  final static int D_READ_ONLY           = -17;

  // IO Errors

  final static int D_IO_ERROR        = -18;
  final static int D_IO_MEDIACHANGED = -19;
  final static int D_IO_DISCARD      = -20;
  final static int D_IO_WRITE        = -21;
  final static int D_IO_READ         = -22;
  final static int D_IO_VERIFY       = -23;
  final static int D_IO_FLUSH        = -24;
  final static int D_IO_FORCECHANGE  = -25;
  final static int D_IO_RESET        = -26;

  /**
   * File System Errors
   */

  final static int D_EOF                      = -100;
  final static int D_NO_SUCH_DEVICE           = -101;
  final static int D_NO_SUCH_FILE             = -102;
  final static int D_FILE_CHANGED             = -103;
  final static int D_OPERATION_NOT_AVAILABLE  = -104;
  final static int D_NO_SUCH_FS               = -105;
  final static int D_NO_SUCH_PATH             = -106;
  final static int D_IS_DIR                   = -107;
  final static int D_NOT_DIR                  = -108;
  final static int D_ALREADY_EXISTS           = -109;
  final static int D_DIR_NOT_EMPTY            = -110;

  /**
   * Continues the file system sequence without gaps, from -111 to -119.
   */
  final static int D_ACCESS_DENIED            = -111;
  final static int D_PATH_TOO_LONG            = -112;
  final static int D_DEVICE_FULL              = -113;
  final static int D_READ_ONLY_FS             = -114;
  final static int D_BAD_PATH                 = -115;
  final static int D_VOLUME_UNFORMATTED       = -116;
  final static int D_BAD_BLOCK                = -117;
  final static int D_VOLUME_FULL              = -118;
  final static int D_DIR_FULL                 = -119;
}
