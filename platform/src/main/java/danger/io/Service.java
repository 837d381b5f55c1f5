package danger.io;

import danger.app.Event;
import danger.internal.ServiceEventLogger;
import danger.io.ServiceObjects.Ack;
import danger.io.ServiceObjects.ChunkedObject;
import danger.io.ServiceObjects.CrashLog;
import danger.io.ServiceObjects.CreateAccountInfo;
import danger.io.ServiceObjects.CreateAccountResult;
import danger.io.ServiceObjects.DropBoxInfo;
import danger.io.ServiceObjects.IdentityCheck;
import danger.io.ServiceObjects.IdentityCheckResult;
import danger.io.ServiceObjects.Ping;
import danger.io.ServiceObjects.Pong;
import danger.io.ServiceObjects.SIMProperties;
import danger.io.ServiceObjects.ServiceLogin;
import danger.io.ServiceObjects.ServiceLoginResult;
import danger.io.ServiceObjects.SessionLocationCheck;
import danger.io.ServiceObjects.SessionLocationResult;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorHandler;
import danger.system.NoServiceErrorTypes;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.phone.Phone;
import danger.util.DEBUG;
import danger.util.NETDEBUG;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * <p>
 * Encapsulates a connection to the service.
 * The average client rarely needs to use this class directly.

 * For normal use of the service, use the
 * <a href="danger.io.ServiceCallbackInterface.html">ServiceCallbackInterface</a>
 * or
 * <a href="danger.io.ServiceCallbackClosure.html">ServiceCallbackClosure</a>
 * classes instead.

 * The Service class represents the underlying service connection, and is used
 * by those two classes (and occasionally others) to talk with the server.
 */
public final class Service 
{
	private static final short PROTOCOL_VERSION = 7; // protocol version number.
	private static final boolean _DEBUG = false;
	static final boolean _DEBUG_CHUNKING = false;
	private static final boolean SEND_SYSTEM_INFO_ALWAYS = false; // send system info ofter every connect.
	static final boolean BREAK_UP_BIG_OBJECTS = true;
	
	// these constants are for dealing with connection problems/delays
	private static final int MIN_RECONNECT_TIMEOUT = 1 * 1000; // one second
	private static final int CONNECTION_TIMEOUT_INC = 8 * 1000; // eight seconds
	private static final int CONNECTION_DOWN_TIMEOUT = 30 * 1000; // 30 seconds
	private static final int MAX_RECONNECT_TIMEOUT = 8 * 60 * 1000; // 8 minutes
	private static final int IDLE_STATE_WAIT_TIMEOUT = 3 * 60 * 1000; // 3 minutes
	private static final int ACTIVATION_ERROR_BACKOFF = 60 * 1000; // 60 seconds

	private static final String INVALID_USER_NAME = "";
	// service states
	private static final int IDLE = 0;
	private static final int RECONNECTING = 1;
	private static final int REDIRECTING = 2;
	private static final int SOCKET_OPEN = 3;
	private static final int CHECKING_IDENTITY = 4;
	private static final int CREATING_ACCOUNT = 5;
	private static final int LOGGING_IN = 6;
	private static final int RESYNCING_DROP_BOX = 7;
	private static final int RESYNCING_SERVICE_DROP_BOX = 8;
	private static final int LOGGED_IN = 9;

	// connection state constants
	public static final int CONNECTION_STATUS_NONE = 0;
	public static final int CONNECTION_STATUS_UP = 1;
	public static final int CONNECTION_STATUS_DOWN = 2;

	// singleton service object
	private static Service sMe;
	private static final Object mLock = new Object();
	private static final Object mConnectionLock = new Object();
	private static final Object mDataConnReadyLock = new Object();
	private static final Object mTimeoutLock = new Object();

	// service sender/receiver data
	private static int mState = IDLE;
	private static boolean mConnectEnabled = true;
	private static boolean mShuttingDown = false;
  private static boolean mIsReaderRunning = false;
  private static boolean mIsWriterRunning = false;
	private static boolean mNeedsIdentityCheck = false;
	private static CreateAccountResult mCreateAccountResult;
	// login callback info
	private static Event mLoginErrorCallbackEvent = null;
	// login state info
	private static short mLoginType = 0;
	private static String mUsername = INVALID_USER_NAME; // this is used to determine if a login has been queued up
	private static String mPassword = "";
	private static String mServer = "";
	private static int mPort = 0;
	private static boolean mUseEncryption = false;
	private static int mRetryCount;
	// socket state
	private static Socket mSocket;
	private static ObjectInputStream mIn;
	private static ObjectOutputStream mOut;
	// drop boxes
	private static DropBox mDropBox = new DropBox();
	private static final Vector mChunkedObjectsList = new Vector();
	private static boolean mSynchronizedSeqNumbers = false;
	private static short mLastReceiveSequence;
	private static final short MAX_DELAYED_ACKS = 10;
	private static short mLastAckSequence;
	private static boolean mFlushServiceDropbox = true;
	private static boolean mDataConnectionReady = false;
	// persistant timer state
	private static int mReconnectDelay;
	private static boolean mReconnectDelayChanged;
	// crash log
	private static boolean mCrashLogSent = false;
	private static boolean mSkipChargeFaultLog = false;
	private static boolean mSystemInfoSent = false;
	// use to tell if we're in exponential backoff, when we think we would be liable to connect again soon.
	private static boolean mInExpBackoff = false;
	private static int mExpBackoffWakeupTime = -1; // time in secs when we're going to wakeup.
	// connection data
	private static int mConnectionStatus = CONNECTION_STATUS_NONE;
	private static int mConnectError = 0; // why the connection failed.
	// tape archive
	private static short mServiceDropBoxLastSeqSent;
	// insufficient funds info
	private static boolean mInInsufficientFunds = false;

	private static final String STATE_NAMES[] = {
		"Idle", "Reconnect", "Redirect", "SocketOpen",
		"CheckID", "CreatAcct", "LogIn", "ResyncDropBox",
		"ResyncSrvcDropBox", "LoggedIn"};

	/** 
	 * Creates the singleton service object
	 */
	public static final void initialize()
	{
		if (sMe == null)
		{
			sMe = new Service();
		}
	}

	private static final boolean handleConnectionError(boolean throwException, boolean displayMarqueeError) throws NoServiceException
	{
		int error;
		boolean foundError = false;

		if (displayMarqueeError)
		{
			displayMarqueeError = !NetworkStatus.instance().isPhoneActive();
		}
		
		// check for current error condition
		if ((mConnectionStatus == CONNECTION_STATUS_DOWN) && (mConnectError != 0))
		{
			foundError = true;
			if (throwException) throw new NoServiceException(mConnectError);
			else if (displayMarqueeError) NoServiceErrorHandler.priority2AlertHandleError(mConnectError);
		}

		// check for authentication error condition
		error = Authentication.getAuthenticationError();
		if (error > 0)
		{
			foundError = true;
			if (throwException) throw new NoServiceException(error);
			else if (displayMarqueeError) NoServiceErrorHandler.priority2AlertHandleError(error);
		}
		return foundError;
	}

	private static final boolean handleConnectionError_DontThrow(boolean displayMarqueeError)
	{
		boolean result = false;
		try
		{
			result = handleConnectionError(false, displayMarqueeError);
		}
		catch(NoServiceException shouldntHappen)
		{
		}
		return result;
	}

	public static final void send_ThrowError(Storable object) throws IOException
	{                          
		if (mInInsufficientFunds) // we're out of money.  don't allow sending.
		{
			mDropBox.add(object);
			throw new NoServiceException(21);
		}

		if (!Service.send(object, false))
		{
			boolean foundError = handleConnectionError(true, false);
			// make sure this isn't the connection still coming up.
			if ((! foundError) &&
					(mState == IDLE || dataConnectionReady() == false))
			{
				updateConnectionError();
				if (mConnectError != 0)
				{
					throw new NoServiceException(mConnectError);
				}
			}
		}

		if (NetworkStatus.instance().isPhoneActive())
		{
			throw new NoServiceException(NoServiceErrorTypes.PHONE_IN_USE);
		}
	}

	/** 
	*Sends a network object to the server.  This is the preferred way to talk with the server.

	*@param	object		The object to send to the server.
	*@param	displayError	Indicates whether or not we should display an error message on the screen,
		if an error occurs.

	*@return	true if the message was sent, false if the task failed for some reason.
	*/
	public static final boolean send(Storable object, boolean displayError)
	{
		boolean errorFound, result = true;
		short sequence;

		// wrap the object in the dropbox, assigning it sequence number
		synchronized (mLock)
		{
			sequence = mDropBox.add(object);

			if (mInInsufficientFunds) // we're out of money.  don't allow sending.
			{
				handleConnectionError_DontThrow(displayError);
				return false;
			}

			if (mState >= RESYNCING_SERVICE_DROP_BOX) {
        addObjectToWriteList(object, sequence);
			}
			else
			{
				errorFound = handleConnectionError_DontThrow(displayError);
				if (!errorFound)
				{
					Authentication.serviceIdentityCheck(displayError);
				}
				result = false;
			}
		}
		return result;
	}

	private static final void sendAckIfNecessary()
	{
		try
		{
			synchronized (mLock)
			{
				short lastSeqReceived = mIn.getLastSequenceReceived();

				if ((short) (lastSeqReceived - mLastAckSequence) >= MAX_DELAYED_ACKS)
				{
					addObjectToWriteList(new Ack(lastSeqReceived));

					mLastAckSequence = lastSeqReceived;
				}
			}
		}
		catch (DropBoxException dbe)
		{
		}
	}

	private static final void addObjectToWriteList(Storable object)
	{
		WriteObjectEntry entry = new WriteObjectEntry(object);
		synchronized(mWriteObjectHead)
		{
			entry.chain(mWriteObjectHead.mPrev);
			mWriteObjectHead.notify();
		}
	}

	static final void addObjectToWriteList(Storable object, short sequence)
	{
		WriteObjectEntry entry = new WriteObjectEntry(object, sequence);
		synchronized(mWriteObjectHead)
		{
			entry.chain(mWriteObjectHead.mPrev);
			mWriteObjectHead.notify();
		}
	}

	private static final void flushWriteObjectList()
	{
		synchronized(mWriteObjectHead)
		{
			mWriteObjectHead.mNext = mWriteObjectHead;
			mWriteObjectHead.mPrev = mWriteObjectHead;
		}
	}

	/**
		 *Sends a network object to the server. This version doesn't display an error on the screen, if the host isn't available.
	*/
  public static final void send(Storable object)
	{
		Service.send(object, false);
	}

	/**
		 *Disconnects the service, purges all pending requests, behaves like the service switcher hack is active.

	*/
  public static final void switchServers()
	{
		try
		{
			synchronized(mLock)
			{
				mFlushServiceDropbox = true;
				mUsername = INVALID_USER_NAME;
				mNeedsIdentityCheck = false;
				mDropBox = new DropBox();
				mSocket.close();
			}
		}
		catch (Throwable exception) { }
	}

	public static final boolean refreshStaleConnection()
	{
		if (mState < REDIRECTING)
		{
			return false;
		}
		
		if (mIn != null && mIn.currentlyParsingObject())
		{
			return false; // we're receiving a packet, so don't close the socket.
		}
		
		closeConnection();
		return true;
	}

	public static final void closeConnection()
	{
	  try
		{
		  synchronized(mLock)
		  {
		    if (mSocket != null)
		    {
		      mSocket.close();
					mSocket = null;
		    }

		    if (mIn != null)
		    {
		      try
		      {
		        // Remember the last receive sequence so we can be sure not to ack this packet in the future.
		        mLastReceiveSequence = mIn.getLastSequenceReceived();
		      }
		      catch (DropBoxException dbe)
		      {
		      }
		    }
	      
	      // interrupt all forms of wait for service going down.
	      wakeupFromExpBackoff(false);
		  }
		}
		catch (Throwable exception) { }
	}

  // following are used during validation
  /**
	*Checks if the user identity is valid.

	*@param	errorCallbackEvent not used
	*/

  public static final void checkIdentity(Event errorCallbackEvent)
	{
		synchronized (mLock)
		{
			mNeedsIdentityCheck = true;

			if (mState == SOCKET_OPEN)
			{
				setState(CHECKING_IDENTITY);
			}
			else
			{
				if (mState == IDLE)
				{
					setState(RECONNECTING);
					mLock.notify();
				}
			}
		}
	}

	// user service calls
	/**
	*Attempts a service login with the given username, password and login type.

	*@param	loginType	The login type to use.
	*@param	username	The username
	*@param	password	The password
	*@param	errorCallbackEvent  A danger.app.Event object that will be sent if the login fails.
		If the service goes down later, the errorCallbackEvent
		will be sent only if the connection didn't get past the
		authentication phase. If it was connected, the regular
		getConnectionStatusEventCode() event will be sent instead.

		The param within the event is guaranteed to be a ServiceCallbackEventArg
		object, which will contain the error reason.
	*/
  public static final void login(short loginType, String username, String password, Event errorCallbackEvent)
	{
		synchronized (mLock)
		{
			mLoginErrorCallbackEvent = errorCallbackEvent;
			mUsername = username;
			mPassword = password;
			mLoginType = loginType;

			try
			{
				if (mState == SOCKET_OPEN)
				{
					setState(LOGGING_IN);
				}
				else
				{
					if (mState == IDLE)
					{
						setState(RECONNECTING);
						mLock.notify();
					}
				}
			}
			catch (Throwable exception) {
				print(exception);
			}
		}
	}
	// cancels the current login attempt.
	public static final void cancelLogin()
	{
    synchronized (mLock)
    {
			closeConnection();			
			mUsername = INVALID_USER_NAME;
			mPassword = "";
			mLoginErrorCallbackEvent = null;
    }
  }

	public static final void createAccount(CreateAccountInfo accountInfo, CreateAccountResult outResultObject) throws IOException, NoServiceException
	{
		boolean waitForConnection = false;
		try
		{
			synchronized (mLock)
			{
				if (mState == IDLE) // If it's idle, wake up
				{
					setState(RECONNECTING);
					mLock.notify();
				}
				if (mState < SOCKET_OPEN) // if we're not connected, wait until we're connected (or have failed to connect)
				{
					waitForConnection = true;
				}
			}

			if (waitForConnection)
			{
				synchronized (mConnectionLock)
				{
					try
					{
						if (mState < SOCKET_OPEN)
						{
							mConnectionLock.wait(CONNECTION_DOWN_TIMEOUT);
						}
					}
					catch (InterruptedException exc)
					{
					} // we've been interrupted, going to try to fix our problem
				}
			}
			
			synchronized (mLock)
			{
				if (mState != SOCKET_OPEN) // now we're connected, so let's do the account creation
				{
					throw new NoServiceException(mConnectError);
				}
					
				mCreateAccountResult = outResultObject;
				setState(CREATING_ACCOUNT);
				sendInternal(accountInfo); // send to server
			}
			
			synchronized (mCreateAccountResult) // wait for reply from server
			{
				try
				{
					mCreateAccountResult.wait();
				}
				catch (InterruptedException exc)
				{
				} // we've been interrupted, going to try to fix our problem
			}

			if (mCreateAccountResult.GetResult() <= -100)
			{
				throw new NoServiceException(mCreateAccountResult.GetResult(), "Service.CreateAccount NoServiceException");
			}

			mUsername = INVALID_USER_NAME;
			mPassword = "";
		}
		catch (NoServiceException ex)
		{
			setState(IDLE);
			throw ex;
		}

		setState(SOCKET_OPEN);
	}

	public static final void cancelCreateAccount()
	{
		synchronized (mLock)
		{
			if (mState == CREATING_ACCOUNT || mState <= SOCKET_OPEN)
			{
				closeConnection();
			}
		}
	}

	public static final void enableConnect(boolean enabled)
	{
		synchronized (mLock)
    {
      boolean needToDisconnect = false;
      
      if (! enabled && mConnectEnabled)
      {
        needToDisconnect = true;
      }

      mConnectEnabled = enabled;

      if (needToDisconnect && mSocket != null)
      {
        mSocket.close();
      }
    }
	}

	public static final void updateDataConnectionReady()
	{
		if (NetworkStatus.instance().isGPRSAttached() && mConnectEnabled)
		{
			synchronized (mDataConnReadyLock)
			{
				if (! mDataConnectionReady)
				{
					mDataConnectionReady = true;
					mDataConnReadyLock.notify();
				}
			}

			// update the timer & retrigger the connection loop.
			wakeupFromExpBackoff(true);
		}
		else
		{
			synchronized (mDataConnReadyLock)
			{
				if (mDataConnectionReady)
				{
					mDataConnectionReady = false;
				}
			}
		}
	}

	public static final void handleNetworkActivationError(boolean useShortDelay)
	{
		synchronized (mTimeoutLock)
		{
			// raise the delay to the short activation backoff if the caller wants the short delay.
			if (useShortDelay == true && mReconnectDelay < ACTIVATION_ERROR_BACKOFF) 
			{
				mReconnectDelay = ACTIVATION_ERROR_BACKOFF;
				mReconnectDelayChanged = true;
			}			
			// otherwise raise the delay to the maximum reconnect timeout.
			else if (useShortDelay == false && mReconnectDelay < MAX_RECONNECT_TIMEOUT) 
			{
				mReconnectDelay = MAX_RECONNECT_TIMEOUT;
				mReconnectDelayChanged = true;
			}
		}
	}
	
	private static final void enterExponentialBackoff(int inWait)
	{
		synchronized (mTimeoutLock)
		{
			int waitInSec = inWait / 1000;

			// leave the backoff if we're shutting down
			if (mShuttingDown) return;
			
			mInExpBackoff = true;
			mExpBackoffWakeupTime = Hardware.getAbsoluteTime() + waitInSec;
			try
			{
				mTimeoutLock.wait(inWait);
			}
			catch (InterruptedException ex)
			{
			}
			mInExpBackoff = false;
			mExpBackoffWakeupTime = -1;  // set the exp. backoff wakeup time to a number that can't be there
		}
	}

	public static final void wakeupFromExpBackoff(boolean resetTimer)
	{
		synchronized (mTimeoutLock)
		{
			if (resetTimer)
			{
				mReconnectDelay = 0;
			}
      mTimeoutLock.notify();  // interrupt the wait.
		}
	}

	
	private static final boolean dataConnectionReady()
	{
		boolean result = false;
		if (mDataConnectionReady || Settings.isUSBNetworkingEnabled())
		{
			result = true;
		}
		return result;
	}
	
  public static final void startup()
	{
		if (!SocketImpl.DISABLE_NETWORK)
		{
      try
			{ 
        // start the sender and receiver, loading the thread classes by name
        Class serviceWriterThreadClass = Class.forName("danger.io.ServiceWriterThread");
        Class serviceReaderThreadClass = Class.forName("danger.io.ServiceReaderThread");
        // instantiate the reader and writer threads
        Object reader = serviceReaderThreadClass.newInstance();
        Object writer = serviceWriterThreadClass.newInstance();
        // cast them to Thread then start 'em.
        ((Thread)reader).start();
        ((Thread)writer).start();
			}    
      catch (Throwable t) {
		  }
		}
  }

	public static final void Shutdown()
	{
    shutdown(true, false);
	}

  public static final void shutdown(boolean sendDownEvent, boolean quickShutDown)
	{
		try
		{
			// don't allow multiple shutdowns.
      if (mIsReaderRunning == false && mIsWriterRunning == false)
			{
			  return;
			}
			
			if (mState == LOGGED_IN && sendDownEvent)
			{
				sendInternal(new ConnectionStatus(CONNECTION_STATUS_DOWN));
				try
				{
					Thread.sleep(1000); // wait about a second for the down event to go out.
				}
				catch (InterruptedException ex)
				{
				}
			}
			
			mShuttingDown = true; // inform the reader and writer to shutdown.

			closeConnection(); // close the socket.
      
      // notify all thread locks so that the threads shut down.
      synchronized(mLock)
			{
			  mLock.notify();
			}
			
      synchronized(mDataConnReadyLock)
			{
				mDataConnReadyLock.notify();
			}
      
      synchronized(mWriteObjectHead)
			{
				mWriteObjectHead.notify();
			}

      // unless a quick shutdown was requested, wait for both threads to finish.
      if (! quickShutDown) 
			{
			  while (mIsReaderRunning || mIsWriterRunning)  // if the threads aren't done shutting down yet
				{
          try
					{
						Thread.sleep(200); // wait 2/10s of a second before waking up and asking again.
					}
					catch (InterruptedException ex){}
				}
			}
		}
		catch (Throwable exception) { print(exception); }
	}

	public static final void dumpLastInputObject()
	{
		if (mIn != null)
		{
			mIn.dumpLastObjectInfo();
		}
	}
	
	public static final void dumpDropBoxInfo()
	{
		NETDEBUG.p("+-----  DropBox Info  -----+");
		DropBox.dump();

		NETDEBUG.p("");
		NETDEBUG.p("last ack seq = " + mLastAckSequence);
		NETDEBUG.p("last receive seq = " + mLastReceiveSequence);
		NETDEBUG.p("");
	}
	/* Dump the service states to the debug port */
	public static final void dumpStates()
	{
		NETDEBUG.p("+-----  Service States  -----+");
		
		NETDEBUG.p("mState = " + mState + ", " + STATE_NAMES[mState]);
		NETDEBUG.p("mConnStatus = " + mConnectionStatus);
		NETDEBUG.p("mConnErr = " + mConnectError + " (" + NoServiceErrorHandler.getErrorString(mConnectError) + ')');
		NETDEBUG.p("in backoff = " + (mInExpBackoff == true ? "yes" : "no"));
		NETDEBUG.p("mReconDelay = " + (mReconnectDelay / 1000) + " secs");
		boolean allowConnect = allowConnection();
		NETDEBUG.p("allowConnect = " + (allowConnect ? 1 : 0));

		if (! allowConnect)
		{
			NETDEBUG.p("  mNeedIDCheck = " + (mNeedsIdentityCheck ? 1 : 0) );
			NETDEBUG.p("  mUsername = " + mUsername );
			NETDEBUG.p("  Auth.missingPW = " + (Authentication.missingPassword() ? 1 : 0));
		}
		
		NETDEBUG.p("mDataConnReady = " + (mDataConnectionReady ? 1 : 0));

		NETDEBUG.p("");
		NETDEBUG.p("+- write object list dump -+");
		synchronized(mWriteObjectHead)
		{
			for(WriteObjectEntry entry = mWriteObjectHead.mNext; entry != mWriteObjectHead; entry = entry.mNext)
			{
				if (entry.mHasSequence)
				{
					NETDEBUG.p("Entry " + entry.mSequence + ": " + NetworkObject.getName(entry.mObject.getClassID()));
				}
				else
				{
					NETDEBUG.p("Entry: " + NetworkObject.getName(entry.mObject.getClassID()));
				}
			}
		}

		NETDEBUG.p("");
		dumpLastInputObject();
		dumpDropBoxInfo();
	}

	/* Sends the next chunk of each pending chunked object, restarting the sender timer while chunks remain */
	public static final void handleServiceSenderTimer()
	{
		Vector pendingChunks = new Vector();

		synchronized (mChunkedObjectsList)
		{
			for (int i = 0; i < mChunkedObjectsList.size(); i++)
			{
				Vector chunkedObjects = (Vector) mChunkedObjectsList.elementAt(i);

				ChunkedObject chunkedObj = (ChunkedObject) chunkedObjects.remove(0);

				pendingChunks.addElement(chunkedObj);

				if (chunkedObjects.size() == 0)
				{
					mChunkedObjectsList.remove(i);
					i--;
				}
			}

			if (mChunkedObjectsList.size() != 0)
			{
				SysApp.startServiceSenderTimer();
			}
		}

		for (int i = 0; i < pendingChunks.size(); i++)
		{
			Service.send((ChunkedObject) pendingChunks.elementAt(i));
		}
	}

	static final void serviceWriter()
	{
		String debugMsg;
    mIsWriterRunning = true;
		while (!mShuttingDown)
		{
      try
			{
				WriteObjectEntry entry;
				synchronized(mWriteObjectHead)
				{
					if (mWriteObjectHead.mNext == mWriteObjectHead)
					{
						mWriteObjectHead.wait();
						continue;
					}
					entry = mWriteObjectHead.mNext;
					entry.remove();
				}

				synchronized(mOut) {
          
					if (entry.mHasSequence)
					{       
						try
						{
							Vector chunkedObjects = mOut.writeSequencedObject(entry.mObject, entry.mSequence, true);

							if (chunkedObjects == null)
							{
								continue;
							}

							ChunkedObject firstChunk = (ChunkedObject) chunkedObjects.remove(0);
							StringBuffer buf = new StringBuffer();
							buf.append("break obj(");
							buf.append(entry.mObject.getClassID());
							buf.append(") into ");
							buf.append(firstChunk.getTotalParts());
							buf.append(" chunks, ");
							buf.append(firstChunk.getID());
							debugMsg = buf.toString();
							print(debugMsg);

							mOut.writeSequencedObject(firstChunk, entry.mSequence, false);
							mDropBox.replaceObject(entry.mObject, firstChunk); // replace the original object in the drop box with the first chunk once it has been sent
							synchronized (mChunkedObjectsList)
							{
								mChunkedObjectsList.addElement(chunkedObjects);
							}

							SysApp.startServiceSenderTimer();
						}
						catch (IOException ex)
						{
							String message, trace;
							StringWriter stringWriter = new StringWriter();
							PrintWriter writer = new PrintWriter(stringWriter);
							ex.printStackTrace(writer);
							StringBuffer buffer = stringWriter.getBuffer();
							trace = buffer.toString();
							message =
								"object=" + entry.mObject + ';' +
								"\nsequence=" + Integer.toString(entry.mSequence) + ';' +
								"\nclassID=" + Integer.toString(entry.mObject.getClassID()) + ';' +
								"\nclassVersion=" + Integer.toString(entry.mObject.getClassVersion()) + ';' +
								"\nexception=" + ex + ';' +
								"\nstack trace=" + trace;
							print("ServiceWriter: Caught exception in writeSequencedObject().  Reporting to service.", 1);
							print("sequence=" + Integer.toString(entry.mSequence), 1);
							print("classID=" + Integer.toString(entry.mObject.getClassID()), 1);
							print("classVersion=" + Integer.toString(entry.mObject.getClassVersion()), 1);
							print("exception=" + ex.toString(), 1);
							print("stack trace=" + trace, 1);

							ServiceEventLogger logObject = new ServiceEventLogger("debug", message);

							mOut.writeSequencedObject(logObject, entry.mSequence, false);
						}
					}
					else
					{
						mOut.writeObject(entry.mObject);
					}
				}
			}
			catch (Throwable exception) { print(exception); }
		}
    mIsWriterRunning = false;
	}

	// this makes sure we have a valid NetworkStatus.
	// if the network status thread takes a while to start up,
	// this blocks until it is available.
	private static final NetworkStatus getNetworkStatus()
	{
		NetworkStatus tmpNetworkStatus = NetworkStatus.instance();
		// if it's null, we haven't gotten the network status thread fully started
		if (tmpNetworkStatus == null)
		{
			do
			{
				// sleep for 300 ms
				try {Thread.sleep(300);}
				catch (InterruptedException ex) {;}

				tmpNetworkStatus = NetworkStatus.instance();
			}
			while (tmpNetworkStatus == null);
		}

		return tmpNetworkStatus;
	}
	
	static final void serviceReader()
	{
		NetworkStatus netStatus;
		netStatus = getNetworkStatus();

		// set up inital server-down messages
		synchronized (mTimeoutLock)
		{
			mReconnectDelay = 0;
		}
	
		setConnectionStatus(CONNECTION_STATUS_DOWN);

    mIsReaderRunning = true;

		// loop forever
		while (!mShuttingDown)
		{
			try
			{
				// sleep until we need to do work
				synchronized (mLock)
				{
					if (mState == IDLE)
					{
						// we don't know why we're sleeping in the IDLE condition
						if (mInInsufficientFunds) // out of money
						{
							DEBUG.p("##### mInInsufficientFunds is true while idle.  waiting.");
						}

						try
						// catch in case we've caught a bad interrupt when we were still in the connecting state.
						{
							mLock.wait(IDLE_STATE_WAIT_TIMEOUT);
						}
						catch(InterruptedException ex)
						{
							// we don't want to do anything here, 
							// we just want to breakout of the wait state.
						}

						if (mState == IDLE)
						{
							if (allowConnection()) 
							// we've woken up on a timeout, so we can reconnect.
							{
								setState(RECONNECTING);
							}
							else
							// if it looks like we've not been given the go with to connect then we should go ahead and request the login screen.
							{
								checkLoginReady();
							}
						}
						continue;
					}
				}

				// wait until data connection is ready
				synchronized(mDataConnReadyLock)
				{
					if (! dataConnectionReady())
					{
						// data connection's down right now, set the status to down.
						updateConnectionError();
						// wait for it to come back up
						mDataConnReadyLock.wait();
						// then restart the connection proceedure
						setState(IDLE);
						continue;
					}
				}

				// attempt to open a connection
				if (Settings.getServiceReDirector() && mServer.equals(""))
				{
					connect(
									Settings.getServiceHost(),
									5001,	// hard-coded ReDirector port
									false,
									false);

					setState(REDIRECTING);

					mConnectError = 0;
				}
				else
				{
					// first time through, set the connection info
					if (mServer.equals(""))
					{
						mServer = Settings.getServiceHost();
						mPort = Settings.getServicePort();
						mUseEncryption = Settings.getServiceSecure();
						mRetryCount = 0; // setting here for the first connection timeout after service switch
					}

					connect(mServer, mPort, mUseEncryption, true);

					setState(SOCKET_OPEN);

					// send the CONNECTION_UP event
					netStatus.sendEvent(new Event(netStatus, NetworkStatus.EVENT_LOGIN_TO_SERVER));
					mConnectError = 0;

					synchronized (mConnectionLock)
					{
						mConnectionLock.notify();
					}
				}

				SysApp.resetConnectionTimeout();
			}
			// catch No Service Exceptions, which have the error code inside.
			catch (NoServiceException ex)
			{
				if (mInInsufficientFunds)
				{
					netStatus.sendEvent(new Event(netStatus, NetworkStatus.EVENT_INSUFFICIENT_FUNDS)); // insufficient funds
				}
				else
				{
					netStatus.sendEvent(new Event(netStatus, NetworkStatus.EVENT_CONNECTION_IDLE)); // connection down
				}

				synchronized (mConnectionLock)
				{
					mConnectionLock.notify();
				}

				switch(mConnectError)
				{
				// XXX If we ever want to quit trying to log in based on the service error, we can change this switch.
				default:
					// update the reconnect delay
					synchronized (mTimeoutLock)
					{
						// if the delay is zero, we're starting out.
						if (mReconnectDelay == 0) 
						{
							mReconnectDelay = MIN_RECONNECT_TIMEOUT;
						}
						else if (mReconnectDelay < CONNECTION_DOWN_TIMEOUT) 
						{
							mReconnectDelay += CONNECTION_TIMEOUT_INC;
						}
						else if (mReconnectDelay < (MAX_RECONNECT_TIMEOUT / 2)) 
						{
							mReconnectDelay *= 2;
						}
						else // clamp at the max reconnect timeout
						{
							mReconnectDelay = MAX_RECONNECT_TIMEOUT;
						}

						do
						{
							mReconnectDelayChanged = false;
							enterExponentialBackoff(mReconnectDelay);
						}
						while (mReconnectDelayChanged == true);
					}

					// signal the state machine to reconnect
					setState(IDLE);
					continue;
				}
			}
			// other exceptions
			catch (Throwable exception)
			{
        if (mInInsufficientFunds)
        {
					netStatus.sendEvent(new Event(netStatus, NetworkStatus.EVENT_INSUFFICIENT_FUNDS)); // insufficient funds
        }
        else
        {
					netStatus.sendEvent(new Event(netStatus, NetworkStatus.EVENT_CONNECTION_IDLE)); // connection down
        }

        synchronized (mConnectionLock)
        {
          mConnectionLock.notify();
        }

        // update the reconnect delay
        synchronized (mTimeoutLock)
        {
					// if the delay is zero, we're starting out.
          if (mReconnectDelay == 0) 
          {
						mReconnectDelay = MIN_RECONNECT_TIMEOUT;
          }
          else if (mReconnectDelay < CONNECTION_DOWN_TIMEOUT) 
          {
						mReconnectDelay += CONNECTION_TIMEOUT_INC;
          }
          else if (mReconnectDelay < (MAX_RECONNECT_TIMEOUT / 2)) 
          {
						mReconnectDelay *= 2;
          }
          else // clamp at the max reconnect timeout
          {
						mReconnectDelay = MAX_RECONNECT_TIMEOUT;
          }

          do
          {
            mReconnectDelayChanged = false;
            enterExponentialBackoff(mReconnectDelay);
          }
          while (mReconnectDelayChanged == true);
        }

        // signal the state machine to reconnect
        setState(IDLE);
				continue;
			}

			synchronized (mTimeoutLock) // reset our expbackoff timeout
			{
        mReconnectDelay = 0;
			}

			// loop forever
			while (true)
			{
				// are we still connected?
				if (mState == RECONNECTING)
				{
					break;
				}

				// read network object

				Storable object;
				short objectSequence = 0;
				boolean hasSequence = false;

				try
				{
					object = mIn.readObject(true);
					
					// check if we're resyncing dropbox and notify if we're done
					if (mState == RESYNCING_SERVICE_DROP_BOX)
					{
						try
						{
							short lastSeqRec = mIn.getLastSequenceReceived();

							short seqDiff = (short) (lastSeqRec - mServiceDropBoxLastSeqSent);

							if (seqDiff >= 0)
							{
								if (seqDiff > 0) 
								{
									NETDEBUG.p("### WARNING: syncing service dropbox done, mServiceDropBoxLastSeqSent=" + mServiceDropBoxLastSeqSent + "lastSeqenceReceived=" + lastSeqRec, 1);
								}
								synchronized (mLock)
								{
									setState(LOGGED_IN);
								}
							}
						}
						catch (DropBoxException ex)
						{
							// ignore
						}
					}
					// send an Ack object for received sequenced objects
					sendAckIfNecessary();
					
					SysApp.resetConnectionTimeout();
				}
				catch (SizeMismatchException exception)
				{
					print(exception);

					if (mState >= RESYNCING_SERVICE_DROP_BOX)
					{
						continue;
					}

					break;
				}
				catch (IOException exception)
				{
					if (mState != REDIRECTING)
					{
						print(exception);
					}

					if (mState == CREATING_ACCOUNT)
					{
						if (mCreateAccountResult != null)
						{
							mCreateAccountResult.SetResult((short) -103);
							synchronized (mCreateAccountResult)
							{
								mCreateAccountResult.notify();
							}
						}
					}
					break;
				}
				catch (Throwable exception)
				{
					print(exception);

					if (mState >= RESYNCING_SERVICE_DROP_BOX)
					{
						continue;
					}

					break;
				}

				if (object == null)
				{
					continue;
				}
				
				if (object instanceof SequencedStorable)
				{
					SequencedStorable sequencedObject = (SequencedStorable) object;

					object = sequencedObject.getObject();

					objectSequence = sequencedObject.getSequenceNumber();

					hasSequence = true;
				}
        
				try
				{
					// dispatch based on state
					switch (mState)
	        {
          case REDIRECTING:
            dispatchSessionLocationResult((SessionLocationResult)object);
						break;

          case CHECKING_IDENTITY:
						dispatchIdentityCheckResult((IdentityCheckResult)object);
					  break;

		      case LOGGING_IN:
            dispatchServiceLoginResult((ServiceLoginResult)object);
            break;

          case RESYNCING_SERVICE_DROP_BOX:
		      case LOGGED_IN:
            dispatchObject(object, objectSequence, hasSequence);
            break;
						
          case CREATING_ACCOUNT:
            dispatchCreateAccountResult((CreateAccountResult)object);
            break;
						
          case RESYNCING_DROP_BOX:
            mSystemInfoSent = true;
            dispatchDropBoxInfo((DropBoxInfo)object);
            break;
						
          default: // this is not as earth shattering as it sounds.  If the service sends us an object before it meets any of the contidions, we just ignore it.
					  break;
					}
				}
				catch (ClassCastException exception)
				{ // this can happen if there is a protocol mismatch between this version of the client and the service
					print(exception);
					break;
				}
				catch (Throwable exception)
				{
					print(exception, object);
				}
			}

			// if we fall out of it, try to restart the connection
			mConnectError = NoServiceErrorTypes.SERVICE_NOT_AVAILABLE;
			setConnectionStatus(CONNECTION_STATUS_DOWN);

			if (mState == REDIRECTING)
			{
				setState(RECONNECTING);
			}
			else
			{
				flushWriteObjectList();
				setState(IDLE);
			}
		}
    // if we reach here, we are shutting down
    mIsReaderRunning = false;
	}

	static final Storable dispatchObject(Storable object, short sequence, boolean hasSequence) throws Exception
	{
		ObjectDispatcher dispatcher;

		switch (object.getClassID())
		{
			case NetworkObject.TYPE_ACK_OBJECT: // Ack
				synchronized (mLock)
				{
					mDropBox.ack(((Ack) object).GetSequence()); // sequence release
				}
				break;

			case NetworkObject.TYPE_PING_REQUEST: // Ping
				{
					Pong pong = new Pong();
					pong.SetPayloadSize(((Ping)object).GetPayloadSize());
					sendInternal(pong);
					break;
				}

			case NetworkObject.TYPE_PING_REPLY: // Pong
				break;

			case NetworkObject.TYPE_RESPONSE: // Response
				{
					Response response = (Response) object; // typecase ok cause response must be a response to something

					if (response.mRequest == null)
					{
						synchronized (mLock)
						{
							Storable request = mDropBox.find(response.mRequestSequence);

							if (request instanceof ChunkedObject)
							{
								request = ((ChunkedObject) request).getObject();
							}

							response.mRequest = request;
						}
					}

					if (hasSequence == true)
					{
						response = (Response) ChunkedObjectHandler.processSequencedObject(response, sequence);
					}

					if (response != null)
					{
						NetworkObject.dispatch(response);
					}
				}
				break;

			case NetworkObject.TYPE_SYSTEM_UPGRADE: // system upgrade
				((SystemUpgrade) object).startTransfer();
				break;

			case NetworkObject.TYPE_SYSTEM_VERSION_INFO: // system version query
				sendInternal(new SystemVersionInfo());
				break;

			case NetworkObject.TYPE_FUNNEL_TRANSACTION: // funnel transaction
				NetworkObject.dispatchFunnelTransaction(object);
				break;

			case NetworkObject.TYPE_SIM_PROPERTIES_REQUEST: // SIM properties query
				{
					SIMProperties prop = new SIMProperties();
					sendInternal(prop);
					break;
				}

			case NetworkObject.TYPE_CHUNKED_OBJECT: // chunked object
				object = ChunkedObjectHandler.handleObject((ChunkedObject) object, sequence);

				if (object != null)
				{
					dispatchObject(object, (short) 0, false);

					dispatcher = NetworkObject.getObjectDispatcher(object);

					if (dispatcher != null)
					{
						ChunkedObjectHandler.dispatchPendingObjects(dispatcher.getApplication());
					}
				}
				break;

      default:
				if (hasSequence == true)
				{
					object = ChunkedObjectHandler.processSequencedObject(object, sequence);
				}

				if (object != null)
				{
					NetworkObject.dispatch(object);
				}

				break;
		}
	
		
		return object;
	}
	
	private static final void dispatchSessionLocationResult(SessionLocationResult result)
	{
		LocationRecord location = result.GetPrimaryLocationRecord();
		mServer = location.mIPAddr;
		mPort = location.mPort;
		mUseEncryption = location.mUseEncryption;
		mRetryCount = location.mRetryCount;
		mSocket.close();
	}
	
	private static final void dispatchIdentityCheckResult(IdentityCheckResult result) throws IOException
	{
		NetworkObject.dispatch(result);

		if (result.GetAction() == -1)
		{
			closeConnection();
			setConnectionStatus(CONNECTION_STATUS_DOWN);
			setState(IDLE);
			enterExponentialBackoff(MAX_RECONNECT_TIMEOUT);
			throw new IOException();
		}

		mNeedsIdentityCheck = false;
		setState(SOCKET_OPEN);
	}
	
	private static final void dispatchServiceLoginResult(ServiceLoginResult result)
	{
		NetworkObject.dispatch(result);
		
		switch (result.GetResult())
		{
		case -11: // insufficient funds
			closeConnection();
			setConnectionStatus(CONNECTION_STATUS_DOWN);
			setInInsufficientFunds(true);
			setState(IDLE);
			break;

		case -3:
			closeConnection();
			setConnectionStatus(CONNECTION_STATUS_DOWN);
			setState(IDLE);
			enterExponentialBackoff(MAX_RECONNECT_TIMEOUT);
			break;
	  case 0:
			if (mLoginType != 3)
			{
				mLoginType = 0;
			}
			sendInternal(new SystemVersionInfo(mSystemInfoSent));
			setState(RESYNCING_DROP_BOX);
      
      break;
		default:
			// clear sensitive login data
			mUsername = INVALID_USER_NAME;
			mPassword = "";
			setState(SOCKET_OPEN);
		}

	}

	// handle the dispatching of an DropBoxInfo object.
	private static final void dispatchDropBoxInfo(DropBoxInfo info) throws Exception
	{
		synchronized (mLock)
		{
			if (mSynchronizedSeqNumbers)
			{
				// resend all items knowing the service's last sent sequence #
				mDropBox.resend(info.GetLastSequenceReceived());
			}
			else
			{
				// stick the received obj seq number at the front of the resend queue
				mDropBox.setFirstSequence((short) (info.GetLastSequenceReceived() + 1));

				// resend all items
				mDropBox.resend();
			}

			// wait for service to ack all data
			mLastAckSequence = info.GetLastSequenceSent();

			mServiceDropBoxLastSeqSent = mLastAckSequence;

			mSynchronizedSeqNumbers = true;

			// don't need to wait for service to resync tape archive messages if there are none
			if (mLastReceiveSequence == mLastAckSequence)
			{
				setState(LOGGED_IN);
			}
			// don't need to wait for service to resync tape archive messages if it's already done
			else if ((short) (mLastReceiveSequence - mLastAckSequence) > 0)
			{
				setState(LOGGED_IN);
			}
			else
				setState(RESYNCING_SERVICE_DROP_BOX);
		}
	}
	
	private static final void dispatchCreateAccountResult(CreateAccountResult result)
	{
		if (mCreateAccountResult != null)
		{
			mCreateAccountResult.CopyFrom(result);

			synchronized (mCreateAccountResult)
			{
				mCreateAccountResult.notify();
			}
		}
	}

	private static final void connect(String host, int port, boolean encrypted, boolean doVersionNegotiation) throws Exception
	{
		try
		{
			OutputStream out;
			closeConnection();

			// close the previous streams
			mIn = null;
			mOut = null;

			SysApp.clearConnectionTimeout();

			if (mInInsufficientFunds)
			{
				DEBUG.p("####### connect() Trying to connect while in INSF.  Back to INSF.");
				closeConnection();
				mConnectError = 21;
				// send the insufficient funds event
				getNetworkStatus().sendEvent(new Event(getNetworkStatus(), NetworkStatus.EVENT_INSUFFICIENT_FUNDS));
				throw new NoServiceException(21);
			}

			// make a new connection
			synchronized (mLock)
      {
        mSocket = new Socket();
      }

			NetworkStatus ns = NetworkStatus.instance();
			ns.sendEvent(new Event(ns, NetworkStatus.EVENT_CONNECTING_TO_SERVER)); // tell the world we're connecting

			mSocket.connect(host, port, 
            (encrypted) ? SocketImpl.FLAG_SECURE : 0);

			// create the input/output streams
			out = mSocket.getOutputStream();
			mIn = new ObjectInputStream(mSocket.getInputStream());
      mIn.enablePacketTracing(Settings.getPacketTracing());
      mIn.setSanityCheckStream(true);
			mOut = new ObjectOutputStream(out);

			// if we're doing version negotiation (i.e. connecting to the service)
			// than write out our client's version and locale at the start
		
			if (doVersionNegotiation)
			{
				mOut.writeShort(PROTOCOL_VERSION);
				mOut.writeString(Settings.getLocale().toString());
			}
		}
		catch (NoServiceException exc)
		{
			int result = exc.getResult();
			mConnectError = exc.getResult();
			throw exc;
		}
		catch (IOException exc)
		{
			mConnectError = NoServiceErrorTypes.SERVICE_NOT_AVAILABLE;
			throw exc;
		}
	}

	private static final void sendInternal(Storable object)
	{
		addObjectToWriteList(object);
	}

	private static final void sendCrashLog()
	{
		try
		{
			if (mCrashLogSent == true)
			{
				return;
			}

			if (Hardware.lastBootState() == 0)
			{
				mCrashLogSent = true;
				return;
			}
			
			synchronized (mOut) {
				mOut.writeObject(new CrashLog(Hardware.lastBootState()));
			}
			mCrashLogSent = true;
		}
		catch (IOException ex)
		{
		}
		catch (Throwable ex)
		{
      mCrashLogSent = true;
		}
	}

	private static final void sendChargeFaultLog()
	{
		int logLen;
		logLen = Hardware.serviceChargeFault(true, false, null);

		if (logLen <= 0)
		{
			return;
		}

		if (mSkipChargeFaultLog)
		{
			return;
		}

		try
		{
			byte[] logBuffer = new byte[logLen];
			logLen = Hardware.serviceChargeFault(false, false, logBuffer);

			if (logLen > logBuffer.length)
			{
				logLen = logBuffer.length;
			}

			synchronized (mOut) {
				mOut.writeObject(new CrashLog(201, logBuffer, logLen));
			}
			Hardware.serviceChargeFault(false, true, null);
		}
		catch (IOException ex)
		{
		}
		catch (Throwable ex)
		{
			mSkipChargeFaultLog = true;
		}
	}

	// queries the last connection error; a value of 0 means that no error has occurred.
	public static final int getConnectionError()
	{
		return mConnectError;
	}

	// clears the connection error if it equals errorType
	public static final void clearConnectionErrorOfType(int errorType)
	{
		clearConnectionErrorOfType(errorType, false);
	}
	
	// clears the connection error if it equals errorType.  If clearErrorsBelowType is true,
	// then it clears the one specified, plus all errors with lower error constants.
	public static final void clearConnectionErrorOfType(int errorType, boolean clearErrorsBelowType)
	{
		// if we should clear all errors below, and the current error is below the given one, clear
		if (clearErrorsBelowType)
		{
			if (mConnectError <= errorType)
			{
				mConnectError = 0;
			}
		}
		else
		{
			// otherwise, only clear if they're equal
			if (mConnectError == errorType)
			{
				mConnectError = 0;
			}
		}
	}

	private static final void updateConnectionError()
	{
		if (Hardware.getPhoneInterface().getRadioStatus() == Phone.RADIO_STATUS_NOT_PRESENT)
		{
			mConnectError = NoServiceErrorTypes.RADIO_NOT_FOUND;
		}
		else if (!Hardware.isRadioEnabled())
		{
			mConnectError = NoServiceErrorTypes.RADIO_OFF;
		}
		else
		{
			int error = Authentication.getSIMError();
			if (error > 0)
			{
				mConnectError = error;
			}
			else
			{
				NetworkStatus ns = NetworkStatus.instance();
				if (!ns.isRadioRegistered())
				{
					mConnectError = NoServiceErrorTypes.RADIO_UNREGISTERED;
				}
				else if (!ns.isGPRSAttached())
				{
					mConnectError = NoServiceErrorTypes.NETWORK_UNAVAILABLE_10;
				}
				else if (mInInsufficientFunds)
				{
					mConnectError = 21;
				}
				else
				{
					switch (Hardware.getPhoneInterface().getDataStatus())
					{
						case Phone.DATA_STATUS_OFF_FOR_ROAM:
						case Phone.DATA_STATUS_DISABLED:
							mConnectError = NoServiceErrorTypes.ROAMING_DATA_OFF;
							break;

						case Phone.DATA_STATUS_INVALID_APN:
							mConnectError = NoServiceErrorTypes.INVALID_APN;
							break;

						default:
							break;
					}
				}
			}
		}
	}
	
	public static final boolean isConnectionDown()
	{
	  boolean result = false;
		
		if (mConnectionStatus == CONNECTION_STATUS_DOWN)
		{
			result = true;
		}
		
		return result;
	}

	public static final boolean isConnectionUp()
	{
	  boolean result = false;
		
		if (mConnectionStatus == CONNECTION_STATUS_UP)
		{
			result = true;
		}
		
		return result;
	}
	
	public static final void setConnectionStatus(int inStatus)
	{
		if (mConnectionStatus == inStatus)
		{
			return;
		}

		mConnectionStatus = inStatus;

		switch(mConnectionStatus)
		{
			case CONNECTION_STATUS_UP:
				NetworkObject.broadcast(new ConnectionStatus(CONNECTION_STATUS_UP));
				break;

			case CONNECTION_STATUS_DOWN:
				// report the connection error to the pending login callback, if there is one.
				if (mLoginErrorCallbackEvent != null)
				{
					ServiceCallbackEventArg se = (ServiceCallbackEventArg)mLoginErrorCallbackEvent.argument;
					se.setError(mConnectError);
					
					mLoginErrorCallbackEvent.target.sendEvent(mLoginErrorCallbackEvent);
				}
				
				NetworkObject.broadcast(new ConnectionStatus(CONNECTION_STATUS_DOWN));
				break;
			}
	}

	private static final void setState(int state)
	{
		synchronized (mLock)
		{
			int oldState = mState;
			
			mState = state;

			NetworkStatus ns = NetworkStatus.instance();

			try
			{
				switch (state)
				{
					case IDLE:
						if (mInInsufficientFunds)
						{
							ns.sendEvent(new Event(ns, NetworkStatus.EVENT_INSUFFICIENT_FUNDS)); // insufficient funds
							break;
						}
						ns.sendEvent(new Event(ns, NetworkStatus.EVENT_CONNECTION_IDLE)); // connection down
						if (allowConnection())
						{
							setState(RECONNECTING);
						}
						break;
	
					case RECONNECTING:
						if (oldState != REDIRECTING)
						{
							mRetryCount--;
							if (mRetryCount < 0)
							{
								mServer = "";
								mPort = 0;
							}
						}
						break;
	
					case REDIRECTING:
						sendInternal(new SessionLocationCheck());
						break;
	
					case SOCKET_OPEN:
						mRetryCount = 0;
						if (mNeedsIdentityCheck)
						{
							setState(CHECKING_IDENTITY);
						}
						else
						{
							if (mUsername != INVALID_USER_NAME) // we may have been logged out already by way of state change.
							{
								setState(LOGGING_IN);
							}
						}
						break;
	
					case CHECKING_IDENTITY:
						sendInternal(new IdentityCheck());
						break;
	
					case LOGGING_IN:
						sendCrashLog();
						sendChargeFaultLog();
		
						if (mUsername != INVALID_USER_NAME) // we may have canel the login already.
						{
							// get the previous location key
							byte[] oldLocKey = Settings.getByteValue("location_key");

							sendInternal(new ServiceLogin(mLoginType, mUsername, mPassword, oldLocKey));
						}
						break;
	
					case RESYNCING_DROP_BOX:
						if (mFlushServiceDropbox == true)
						{
							sendInternal(new DropBoxInfo(false));
							mFlushServiceDropbox = false;
						}
						else
						{
							sendInternal(new DropBoxInfo(mDropBox.getLastSequence(), mLastReceiveSequence));
						}
						break;
	
					case LOGGED_IN:
						ns = NetworkStatus.instance();
	
						ns.sendEvent(new Event(ns, NetworkStatus.EVENT_CONNECTED_TO_SERVER)); // tell the world we're connected
	
						setConnectionStatus(CONNECTION_STATUS_UP);
						mLoginErrorCallbackEvent = null;
	
						SysApp.sendCellInfo();
						SysApp.sendHingeRotationCount();
						SysApp.sendCameraUsageStats();
						break;

					default:
						break;
				}
			}
			catch (Throwable exception) { print(exception); }
		}
	}
	
	static final DropBox getDropBox()
	{
		return mDropBox;
	}

	public static final void setInInsufficientFunds(boolean inInsufficientFunds)
	{
		if (mInInsufficientFunds == inInsufficientFunds) // we haven't changed.  do nothing.
		{
			return;
		}

		mInInsufficientFunds = inInsufficientFunds;
		
		if (mInInsufficientFunds)
		{
			NetworkStatus ns = NetworkStatus.instance();
			ns.sendEvent(new Event(ns, NetworkStatus.EVENT_INSUFFICIENT_FUNDS)); // insufficient funds
		}
		else // we've entered out of insufficient funds
		{
			mConnectError = 0;
			mUsername = INVALID_USER_NAME;
			mPassword = "";
			mLoginErrorCallbackEvent = null;
			setState(IDLE);
		}
	}

	public static final boolean isInInsufficientFunds()
	{
		return mInInsufficientFunds;
	}

	private static final boolean allowConnection()
	{
		if (mInInsufficientFunds)
		{
			print("allowConnection() returns false because of mInInsufficientFunds.");
			return false;
		}
		
		// we need to identity check 
		if (mNeedsIdentityCheck)
		{
			return true;
		}

		// we are waiting for a log in as well
		if (mUsername != INVALID_USER_NAME)
		{
			return true;
		}
		
		// posssible states here are:
		// currently disconnected, waiting for a manual log in
		// currently connected, keeping the connection alive.
		return false;
	}

	/**
	 * Requests the login screen if no connection is allowed yet but we should be able to log in:
	 * 1.  check that the account is not deactivated.
	 * 2.  if the password is present and funds are sufficient, request the login.
	*/


	private static final void checkLoginReady()
	{
		if (! Authentication.accountDeactivated()) /* never request a login for a deactivated account. */
		{
			if (! allowConnection())
			{
				if (Authentication.missingPassword() == false && mInInsufficientFunds == false) /* if we're missing account information or the account had insufficient funds no need to request login. */
				{
					Authentication.serviceLogin(false);
				}
			}
		}
	}
	
	public static final boolean waitingForLogin()
	{
    boolean result = false;
    synchronized (mLock)
		{
			if (mState == IDLE && allowConnection() == false)
			{
        result = true;
      }
    }
		
		return result;
	}

	public static final boolean isReconnecting()
	{
    boolean result = false;
    synchronized (mLock)
		{    
			if (mState > IDLE && mState < LOGGING_IN)		{
				result = true;
			}
		}
		return result;
	}

	public static final boolean isActivelyConnectingToService()
	{
		boolean result = false;
		
		synchronized (mLock)
		{    
			if (mState > IDLE && mState < LOGGED_IN && mInExpBackoff == false && dataConnectionReady())
			{
				result = true;
			}
		}
		
		return result;
	}

	
	public static final int getExpBackoffWakeupTime()
	{
		return mExpBackoffWakeupTime;
	}
	
	public static final boolean isLoggingIn()
	{
    boolean result = false;
    synchronized (mLock)
    {
      if (mState >= LOGGING_IN && mState < LOGGED_IN)
        result = true;
    }
    return result;
	}

	static final boolean isResyncingServiceDropBox()
	{
    boolean result = false;
    synchronized (mLock)
    {
      if (mState == RESYNCING_SERVICE_DROP_BOX)
        result = true;
    }
    return result;
	}

	public static final boolean isLoggedIn()
	{
    boolean result = false;
    synchronized (mLock)
    {
      if (mState == LOGGED_IN)
        result = true;
    }
    return result;
	}

	public static final void enablePacketTracing(boolean flag)
	{
		Settings.enablePacketTracing(flag);
		if (mIn != null)
    {
			mIn.enablePacketTracing(flag);
    }
	}

	// local print function
	private static final void print(Throwable exception, Storable object)
	{
	}

	// local print function
	private static final void print(Throwable exception)
	{
		print(exception, null);
	}

	// local print function
	private static final void print(String message)
	{
		print(message, 0);
	}

	// local print function
	private static final void print(String message, int priority)
	{
	}

	private static final WriteObjectEntry mWriteObjectHead;

	static
	{
		mWriteObjectHead = new WriteObjectEntry();
	}

  private static final boolean mIMEIisAllowed = false;

	// this is public so we can tell if the network stack libs were bundled with the .prc
	public static final boolean ALLOW_NETWORK = true;

	static
	{
		startup();
	}

}
