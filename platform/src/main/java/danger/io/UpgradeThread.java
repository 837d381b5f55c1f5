/*
 * Downloads an upgrade file over HTTP on its own thread and stores it chunk by chunk in a
 * DataStore, so an interrupted download resumes from the bytes already saved. run works out the
 * resume offset from the stored records. startTransfer sends a HEAD request to learn the size and
 * then a ranged GET, and the read loop fills chunk buffers, retrying the connection every five
 * seconds after a failure. sLock, the pause flag, the state and sMe are shared with enableUpgrade,
 * which pauses by setting the flag and closing the socket and resumes by clearing it and
 * notifying. A nested listener keeps pause, resume and completion counts in Settings and posts a
 * summary service event when a one-hour timer fires.
 */
package danger.io;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.internal.Date;
import danger.internal.ServiceEventLogger;
import danger.system.Hardware;
import danger.system.Settings;
import danger.util.ArrayUtils;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class UpgradeThread
	extends Thread
{
    /**
     * Each stored record holds this many bytes, except a shorter final one; the length is whatever
     * ArrayUtils returns for a requested 16 KB.
     */
    static final int DATA_STORE_CHUNK_SIZE = ArrayUtils.idealByteArrayLength( 16*1024 );

    // state of current download
    static final int IDLE = 0;
    static final int LOADING = 1;
    static final int READY = 2;
    static final int ERROR = -1;
    /**
     * run writes ERROR or READY here when it ends; setUpgradeState and getUpgradeState access it
     * under sLock.
     */
    private static int sState = IDLE;

    /**
     * While true, and the download is not forced, startTransfer and the read loop wait on sLock
     * until enableUpgrade(true) clears it and notifies.
     */
    static boolean		sPauseDownload = false;
	static final Object sLock = new Object();
	/**
	 * The running instance: the constructor sets it and run clears it on ERROR or READY, and
	 * enableUpgrade uses it to reach the socket.
	 */
	static UpgradeThread sMe;
	/**
	 * Replaced by each startTransfer; when enableUpgrade closes it, the blocked read fails and run
	 * treats that as a lost connection.
	 */
	Socket mSocket;

    private InputStream	mInput;
    /**
     * Bytes received so far: the stored records plus whatever sits in the partly filled buffer.
     */
    private int			mOffset;
    /**
     * Taken from the HEAD response's Content-Length; it stays 0 when that header is absent.
     */
    private int			mFileSize;
    private DataStore	mDataStore;
    private String		mHost;
    private short		mPort;
    private String		mPath;
	/**
	 * Forced downloads ignore the pause flag, and enableUpgrade never closes their socket.
	 */
	boolean 			mUpgradeForced;
	private ServiceLogger mServiceLogger;
	
	/**
	 * Monitor for the logger's timer field, filled in lazily by ServiceLogger.
	 */
	static Class sSystemUpgradeClass;


    /** reads one CRLF-terminated line; returns null on an empty line or end of stream */
    private final String readCRLFLine() throws IOException
	{
		// Each byte is cast to a char; on '\r' one more byte (the '\n') is consumed. For example,
		// "Content-Length: 500\r\n" yields "Content-Length: 500", while a blank line yields null
		// and ends header reading just as end of stream does.
		StringBuffer out = new StringBuffer(100);

		for(;;) {
			int c = mInput.read();
			if ( c < 0 ) {
				break;
			}
			if ( c == '\r' ) {
				mInput.read();
				break;
			}
			out.append( (char)c );
		}
		if ( out.length() == 0 ) {
			return null;
		}
		return out.toString();
    }
	
	
    /** true if the given HTTP status line carries a 2xx status code */
    private static boolean isSuccessStatus( String line )
	{
		if ( line == null ) {
			return false;
		}
		// Checks the character after the first space. "HTTP/1.1 206 Partial Content" gives sp 8
		// and '2' at index 9, so true; "HTTP/1.1 404 Not Found" gives false.
		int sp = line.indexOf(' ');
		return sp >= 0 && line.startsWith( "2", sp+1 );
    }


    /** connects, reads the file size and requests the data from the given offset */
    private final void startTransfer( int offset ) throws IOException
	{
		// check to see if this is a device
		if( Hardware.getDeviceIDType().equals("simulator") )
		{
			DEBUG.p("Ummm...  don't upgrade the simulator, Beavis.");
			throw new IOException();
		}

		// The loop rechecks the flag after each wake. If the flag is still set on a later wake, a
		// resume is logged before the new pause, so each such wake counts as a separate pause.
		synchronized( sLock )
		{
			boolean second_and_subsequent_waits = false;
			while( sPauseDownload && !mUpgradeForced  )
			{
				if( second_and_subsequent_waits == true )
					mServiceLogger.logResumed();
				DEBUG.p("upgrade: paused");
				mServiceLogger.logPaused();
				try
				{
					sLock.wait();
				}
				catch(  InterruptedException  ex ) {}
				DEBUG.p("upgrade: continued");
				second_and_subsequent_waits = true;
			}
		}
			// Masking maps the signed short onto 0..65535; a port of 40000 stored as short -25536
			// becomes 40000 again.
			mSocket = new Socket( mHost, mPort & 0xffff, 1 );
			mInput = mSocket.getInputStream();
			OutputStream output = mSocket.getOutputStream();
			StringBuffer rt = new StringBuffer(100);
			// The HEAD response's headers are read up to the blank line, and the Content-Length
			// value is the text after the first space.
			rt.append("HEAD ");
			rt.append(mPath);
			rt.append(" HTTP/1.1\r\n");
			rt.append("Host: ");
			rt.append(mHost);
			rt.append("\r\n\r\n");
			String request = rt.toString();
			DEBUG.p(request);
			output.write( request.getBytes() );
			String line;
			while ( (line = readCRLFLine()) != null ) {
				DEBUG.p( line );
				if ( line.startsWith("Content-Length:") ) {
					mFileSize = Integer.parseInt( line.substring( line.indexOf(' ')+1 ) );
					DEBUG.p("upgrade: file size is "+mFileSize);
				}
			}
			mServiceLogger.logResumed();
			// If the stored bytes already cover the file, no GET is sent. run's loop then does not
			// run, and it goes straight to cleanup.
			if ( mFileSize > 0 && mOffset >= mFileSize ) {
				DEBUG.p("upgrade: already have the whole thing");
				mServiceLogger.cancel();
				return;
			}
			// The GET reuses the same connection. With offset 32768 and size 100000, it asks for
			// "Range: bytes=32768-100000".
			rt = new StringBuffer(100);
			rt.append("GET ");
			rt.append(mPath);
			rt.append(" HTTP/1.1\r\n");
			rt.append("Host: ");
			rt.append(mHost);
			rt.append("\r\nRange: bytes=");
			rt.append( String.valueOf( offset ) );
			rt.append( '-' );
			rt.append( String.valueOf( mFileSize ) );
			rt.append("\r\n\r\n");
			request = rt.toString();
			DEBUG.p(request);
			output.write( request.getBytes() );
			// A non-2xx status line closes the socket and throws, which run's retry loop treats as
			// a failed connection.
			line = readCRLFLine();
			if ( !isSuccessStatus( line ) ) {
				DEBUG.p("upgrade: bad status "+line);
				mSocket.close();
				throw new IOException();
			}
			// Skipping the remaining headers leaves mInput at the start of the body.
			while ( (line = readCRLFLine()) != null ) {
				DEBUG.p(line);
			}
			// Without a known size, run could neither size its buffer nor end its loop.
			if ( mFileSize <= 0 ) {
				// if 'file size' is 0, probably a 404 or no free memory
				DEBUG.p("file size = "+mFileSize+", 404 or no data? i give up");
				mSocket.close();
				throw new IOException();
			}
    }

    /** return the total number of bytes already saved in early chunks */
    private final int calculateOffset()
	{
		// Record 0 is not counted. With records 1 and 2 of 16384 bytes each, the resume offset is
		// 32768.
		int count = mDataStore.getRecordCount();
		int total = 0;
		for ( int i = 1; i < count; ++i ) {
			total += mDataStore.getRecordData(i).length;
		}
		return total;
    }

    public void run()
	{
		// The logger is created before startTransfer because that method logs pauses; its
		// constructor also loads or starts the persisted session.
		mServiceLogger = new ServiceLogger(this);
		mOffset = calculateOffset();
		// A failure of the first connection ends the thread in ERROR; only later failures are
		// retried.
		try {
			startTransfer( mOffset );
		}
		catch ( IOException ex ) {
			sState = ERROR;
			sMe = null;
			return;
		}

		// The buffer takes the smaller of the remaining bytes and the chunk size: a 40000-byte
		// file resumed at 32768 gets a 7232-byte buffer.
		int size = mFileSize - mOffset;
		if ( size > DATA_STORE_CHUNK_SIZE ) size = DATA_STORE_CHUNK_SIZE;
		byte[] bytes = new byte[ size ];
		// i is the fill position in the current buffer. Bytes below i already count in mOffset but
		// are not stored yet.
		int i = 0;
		while ( mOffset < mFileSize ) {
			synchronized(sLock) {
			while( sPauseDownload && !mUpgradeForced )
			{
				DEBUG.p("upgrade: paused");
				mServiceLogger.logPaused();
				try
				{
					sLock.wait();
				}
				catch(  InterruptedException  ex ) {}
				DEBUG.p("upgrade: continued");
				mServiceLogger.logResumed();
			}
			}
			int n = 0;
			try {
				n = mInput.read( bytes,  i,  bytes.length - i );
			}
			catch ( IOException ex ) {
				n = -1;
			}
			// End of stream, a zero count and an exception are all handled as a lost connection.
			// startTransfer is retried every five seconds with no limit. Because mOffset already
			// includes the partly filled buffer and i is kept, new data continues filling the same
			// buffer.
			if ( n <= 0 ) {
				DEBUG.p("upgrade: lost connection, retrying");
				// lost connection. reconnect and eventually
				// continue at the current seek position.
				mSocket.close();
				mSocket = null;
				for (;;) {
					try {
						startTransfer( mOffset );
						break;
					}
					catch ( IOException ex ) {
						DEBUG.p("upgrade: connection failed, retrying in 5 sec\n");
						mSocket = null;
						try {
							sleep(5000);
						}
						catch ( InterruptedException intr ) {
						}
					}
				}
				DEBUG.p("upgrade: reconnected");
				// After a reconnect, the loop condition is checked again, so a reconnect that
				// finds the whole file present ends the loop.
				continue;
			}
			mOffset += n;
			i += n;
			// A full buffer becomes one record. With a chunk size of 16384, a 40000-byte file is
			// stored as records of 16384, 16384 and 7232 bytes.
			if ( i == bytes.length ) {
				mDataStore.addRecord( bytes );
				DEBUG.p("upgrade: saved "+mOffset+" bytes");
				int size2 = mFileSize - mOffset;
				if ( size2 > DATA_STORE_CHUNK_SIZE ) {
					size2 = DATA_STORE_CHUNK_SIZE;
				}
				bytes = new byte[ size2 ];
				i = 0;
			}
		}
		
		// cleanup
		mSocket.close();
		// On completion the state becomes READY, sMe is cleared, completion is logged and the
		// upgrade is offered through Registrar.
		sState = READY;
		sMe = null;
		mServiceLogger.logCompleted();
		Registrar.offerSystemUpgrade();
    }

    /**
     * Integer division: 32768 of 100000 bytes gives 3276800 / 100000 = 32.
     */
    private final int getPercentComplete()
	{
		if( mFileSize == 0 )
			return 0;
		else
			return (mOffset * 100) / mFileSize;
	}


    static void setUpgradeState( int state )
	{
		synchronized( sLock )
		{
			sState = state;
		}
    }
    
    static int getUpgradeState()
	{
		synchronized( sLock )
		{
			return sState;
		}
    }
	
	/**
	 * The work runs on a new thread, so the caller returns without waiting for sLock. Disabling
	 * closes an unforced download's socket so its blocked read returns; run then reconnects
	 * through startTransfer, which waits while the flag is set.
	 */
	static void enableUpgrade( final boolean enabled )
	{
		new Thread()
		{
			public final void run()
			{
				synchronized( sLock )
				{
					if( enabled )
					{
						sPauseDownload = false;
						sLock.notify();	
					}
					else
					{
						sPauseDownload = true;
						
						if( sMe != null )
						{
							if( sMe.mSocket != null && !sMe.mUpgradeForced )
							{
								DEBUG.p("upgrade: closing socket!");
								sMe.mSocket.close();
								DEBUG.p("upgrade: socket closed");
							}
						}
					}
				}
			}
		}.start();
	}



    /**
     * Keeps the session in Settings so its counts carry over to the next ServiceLogger instance;
     * mLastValue holds the latest state key.
     */
    static class  ServiceLogger  extends  Listener
    {

		public boolean receiveEvent( Event e )
		{
			// Only its own timer event is handled here; any other event goes to the superclass.
			if ( e.type == EventType.EVENT_TIMER && e.data == TIMER_LOG_EVENTS ) {
				logServiceEvents();
				return true;
			}
			return  super.receiveEvent( e );
		}



		public void logPaused()
        {
			// A repeated pause is ignored. Otherwise the pause count and start time are saved
			// before the state is logged.
			if ( mLastValue == SERVICE_KEY_PAUSED ) {
				return;
			}

            mNumPauses++;
			mPauseTime = new Date().getDangerTimeGMT();
            Settings.setIntValue( Settings.OTA_PAUSES, mNumPauses );
			Settings.setIntValue( Settings.OTA_PAUSE_TIME, mPauseTime );

            log( SERVICE_KEY_PAUSED );
        }



		public void logResumed()
		{
			if ( mLastValue == SERVICE_KEY_RESUMED ) {
				return;
			}

			// Adds the time since the last pause: paused at 1000 and resumed at 1600 adds 600.
			mPauseDuration += new Date().getDangerTimeGMT() - mPauseTime;
			Settings.setIntValue( Settings.OTA_PAUSE_DURATION, mPauseDuration );

            log( SERVICE_KEY_RESUMED );
        }



        public void logCompleted()
		{
			// Only show service events if OTA had been paused.
			if ( mNumPauses > 0 )
			{
				// This stores COMPLETED as the last value, so the next constructor clears the old
				// session and starts a new one. Without any pause, the last value stays RESUMED
				// and the next constructor continues the old session.
				log( SERVICE_KEY_COMPLETED );
			}
        }



        /**
         * Clears all five stored session values and stops any pending log timer.
         */
        public void cancel()
        {
            Settings.remove( Settings.OTA_START_TIME );
			Settings.remove( Settings.OTA_PAUSES );
			Settings.remove( Settings.OTA_PAUSE_DURATION );
			Settings.remove( Settings.OTA_LAST_VALUE );
			Settings.remove( Settings.OTA_PAUSE_TIME );

            Class c = sSystemUpgradeClass;
            if( c == null )
            {
                // The array-type name with isarray false yields its component type, the
                // SystemUpgrade class, which then serves as the monitor.
                c = loadClass("[Ldanger.io.SystemUpgrade;", false);
                sSystemUpgradeClass = c;
            }

            synchronized( c )
            {
                if ( mLogTimer != null )
                {
                    mLogTimer.stop();
			        mLogTimer = null;
                }
            }

        }

        /**
         * A timer is started only when none is pending, so several states logged within the hour
         * produce one report describing the latest one.
         */
        private final void log( int  key )
        {
			mLastValue = key;
            Settings.setIntValue( Settings.OTA_LAST_VALUE, mLastValue );

            Class c = sSystemUpgradeClass;
            if( c == null )
            {
                c = loadClass("[Ldanger.io.SystemUpgrade;", false);
                sSystemUpgradeClass = c;
            }

            synchronized( c )
            {
                if( mLogTimer == null )
                {
					mLogTimer = new Timer( SERVICE_TIME_MILLIS,
										   false,
										   this,
										   TIMER_LOG_EVENTS,
										   null );
					mLogTimer.start();
                }
            }
        }



		/**
		 * Builds "key pauses duration percent servicetime", separated by spaces. For example, last
		 * state PAUSED, 2 pauses, stored duration 300, paused at 900 and now 1000 gives "P 2 400
		 * …".
		 */
		private final void logServiceEvents()
		{
            Class c = sSystemUpgradeClass;
            if( c == null )
            {
                c = loadClass("[Ldanger.io.SystemUpgrade;", false);
                sSystemUpgradeClass = c;
            }

			synchronized(c)
			{
				StringBuffer  eventBuffer = new StringBuffer();

				boolean  needToSend = false;

				eventBuffer.append( mServiceKeys[ mLastValue ] );
				eventBuffer.append( " " );
				// Number of Pauses

				eventBuffer.append( mNumPauses );
				eventBuffer.append( " " );

				// Pause Duration
				int currTime = new Date().getDangerTimeGMT();
				int pausedDuration = mPauseDuration;
				// A pause still in progress is counted up to now without being saved.
				if( mLastValue == SERVICE_KEY_PAUSED )
					pausedDuration += currTime - mPauseTime;

                eventBuffer.append( pausedDuration );
                eventBuffer.append( " " );

                // Percent Complete
                eventBuffer.append( upgradeThread.getPercentComplete() );
                eventBuffer.append( " " );

				// Service Time
                eventBuffer.append( currTime - mStartTime );

				DEBUG.p("SERVICE EVENT LOGGER OTA: "+eventBuffer.toString());
				ServiceEventLogger.log( "OTA", eventBuffer.toString() );

				// clear the timer so the next logged state schedules a new event
				mLogTimer = null;

			} // synchronized(c)
		}



		/**
		 * Maps each state key, used as an index, to the letter written in the report.
		 */
		private final void initServiceKeys()
		{
			mServiceKeys = new String[ NUM_SERVICE_KEYS ];
			mServiceKeys[ SERVICE_KEY_PAUSED ] = "P";
			mServiceKeys[ SERVICE_KEY_RESUMED ] = "R";
			mServiceKeys[ SERVICE_KEY_COMPLETED ] = "C";
		}


        public ServiceLogger( UpgradeThread  upgradeThread )
        {
			this.upgradeThread = upgradeThread;
			initServiceKeys();

			Date date = new Date();
			int currTime = new Date().getDangerTimeGMT();
			// The COMPLETED default means that with no stored value a new session starts.
			mLastValue = Settings.getIntValue( Settings.OTA_LAST_VALUE, SERVICE_KEY_COMPLETED );

			if( mLastValue == SERVICE_KEY_COMPLETED )
			{
				// No service session in progress: clear any old session data
				// and start a new session.
				cancel();

				mStartTime = currTime;
				mLastValue = SERVICE_KEY_RESUMED;

				Settings.setIntValue(  Settings.OTA_START_TIME, mStartTime );
				Settings.setIntValue( Settings.OTA_LAST_VALUE, mLastValue );
			}
			else
			{
				// Load already-defined service session values
				mStartTime = Settings.getIntValue( Settings.OTA_START_TIME, currTime );
			}

			// These are read after cancel, so in a new session they come back as their defaults of
			// 0.
			mNumPauses = Settings.getIntValue( Settings.OTA_PAUSES, 0 );
			mPauseDuration = Settings.getIntValue( Settings.OTA_PAUSE_DURATION, 0 );
            mPauseTime = Settings.getIntValue( Settings.OTA_PAUSE_TIME, 0 );

        }


        private Timer  mLogTimer;
		private int  mStartTime;
		private int  mPauseTime;
		private int  mNumPauses;
		private int  mPauseDuration;
        private int  mLastValue;

		final UpgradeThread  upgradeThread;

		private final static int  SERVICE_TIME_MILLIS = 60 * 60 * 1000;		// 1 Hr

		private final static int  TIMER_LOG_EVENTS = 2;

		private final static int  SERVICE_KEY_PAUSED = 0;
		private final static int  SERVICE_KEY_RESUMED = 1;
		private final static int  SERVICE_KEY_COMPLETED = 2;
		private final static int  NUM_SERVICE_KEYS = SERVICE_KEY_COMPLETED + 1;

		private String[] mServiceKeys;

    }



	
	
    /**
     * With isarray false the component type is returned, which is null for a non-array name. A
     * ClassNotFoundException is rethrown as a NoClassDefFoundError carrying its message.
     */
    static Class loadClass(String classname, boolean isarray)
    {
        try {
            Class c = Class.forName(classname);
            if ( !isarray ) {
                c = c.getComponentType();
            }
            return c;
        }
        catch ( ClassNotFoundException ex ) {
            String message = ex.getMessage();
            throw new NoClassDefFoundError( message );
        }
    }
	
	UpgradeThread(  DataStore dataStore,
						 String host,
						 short port,
						 String path )
	{
        super( "upgrade" );
        mDataStore = dataStore;
		mHost = host;
		mPort = port;
		mPath = path;
		mUpgradeForced = mPath.endsWith( ".roam" );
		// Setting sMe here lets enableUpgrade reach this instance even before run starts.
		sMe = this;
    }
	
	
}
