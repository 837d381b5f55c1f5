package danger.system.phone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.io.ATInterface;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.ui.Screen;
import danger.util.DEBUG;
import danger.util.NETDEBUG;
import danger.util.StringUtils;
import danger.vm.ThreadControl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
Implements serialized command/response model over AT channel.  Exports
interface for sending commands to modem and receiving responses.
Divides responses into command responses (responses to the command just sent
by the client to the modem) and unsolicited responses (events that occur
independently of what the client is sending, such as an incoming call or
change in signal strength).

<p>Also buffers unsolicited responses while a command is in progress and
hands them to the handler once the command is done.  ModemReader takes care
of buffering unsolicited responses.

<p>All command/response processing is serialized within this class.
ATDriver in SysApp is used in two ways:
<ol>
<li>Services using ATDriver just to perform commands should not issue AT
commands on SysApp's main thread or on the EventSender thread, because the
calls block until the modem answers.  Either do the ATDriver processing on a
separate thread created by the service, or use the async driver calls.

<li>Services that use ATDriver for something that takes a long time (like a
data transfer) should run those operations in a separate thread.
</ol>

Command sending is synchronized on the driver instance in order to implement
the serialization required by the AT command processor.
*/
public class ATDriver
 {
//---------------------------------------------------------------------------------------------
/**
Reads responses from the modem continuously and queues up unsolicited responses.
ModemReader's sole purpose in life is to handle the task of continuously reading the
response from the modem.  With this capability, it can serve unsolicited responses
immediately, and route solicited responses to the correct foreground thread.  Also exports
functions for manipulating the unhandled response queue.
*/
final class ModemReader
implements Runnable
 {
//
// Read a line from the modem.  This is what the modem reader
// thread function main loops around.  Throws InterruptedIOException if
// a read timeout occurs
//
private final String readLine()
throws InterruptedIOException
    {
	byte oneByte[] = new byte[1];
	StringBuffer line = new StringBuffer();
	// read bytes until a non-empty line is complete
	while (true)
	 {
	    int ret = 0;
	    try
	     {
		ret = ATDriver.this.mInStream.read(oneByte);
	     }
	    catch (InterruptedIOException e)
	     {
		// pass through InterruptedIOException			
		throw e;
	     }
	    catch (IOException e)
	     {
		// catch general IOException - this occurs when the channel closes
		if (ATDriver.this.mState != ATDriver.STATE_OPENING)
		 {
		    // not an expected close
		    NETDEBUG.p("ATDriver.ReadLine: channel ["+ATDriver.this.mDebugChannelName
								+"] empty read (closed or timeout)", 1);
		 }
		return null;
	     }
	    catch (NullPointerException e)
	     {
		// no stream - the channel has been closed
		return null;		
	     }

	    // A return of -1 at end of stream is treated as a closed channel.
	    if (ret != 1)
	     {
		// anything but a single byte means the channel closed
		NETDEBUG.p("ATDriver.ReadLine: channel ["+ATDriver.this.mDebugChannelName
							    +"] empty read (closed)", 1);
		return null;			
	     }

	    // CR and LF end only a non-empty line, so CR LF pairs and blank lines never produce an
	    // empty string, and callers may use charAt(0) on every line. For the bytes O, K, CR, LF
	    // the call returns "OK" at the CR, and the next call skips the LF.
	    if ((oneByte[0] == '\r') || (oneByte[0] == '\n'))
	     {
		// if we have received a line ending, and the buffer is
		// not empty, then break to process the line
		if (line.length() != 0)
		    break;
	     }
	    else
	     {
		line.append( (char) oneByte[0]);

		// the SMS prompt "> " is not followed by a line ending,
		// so return it as soon as it is complete
		if (line.length() == 2 && line.charAt(0)=='>' && line.charAt(1)==' ')
		    return line.toString();
	     }
	 }
        
	if(ATDriver.this.showATLogging()) NETDEBUG.p("PMD["+ATDriver.this.mDebugChannelName+"]<<"+line.toString(), 0);

	// return handled line as string
	return line.toString();
    }

//
// Add a line to the unhandled response queue
//
private final void appendToUnhandledQueue(String line)
    {
	synchronized(this)
	 {
	    // append the line to the unhandled response queue
	    this.mUnhandledQueue.add(line);

	    // notify a waiting getNextLine caller, if there
	    // is one
	    this.notify();
	 }
    }

//
// Enable/disable the automatic handling of responses.  mAutoHandleResponse counts
// the nested stop calls; while it is above zero, lines read are queued for
// getNextLine.  When it drops back to zero, the queued lines are handed to the
// unsolicited response handler.
//
final void stopAutoHandleResponse()
    {
	synchronized(this)
	 {
	    // Each stop must be paired with one resume. The send methods do this in finally blocks, so
	    // an error cannot leave lines queued.
	    this.mAutoHandleResponse++;
	 }

    }
final void resumeAutoHandleResponse()
    {
	// the resync flag only applies to the command that just finished
	ATDriver.this.mResyncOnShortTimeout = false;

	synchronized(this)
	 {
	    this.mAutoHandleResponse--;
	    if (this.mAutoHandleResponse == 0)
	     {
		// An abort caused by a channel close ends with the commands that were in progress, and the
		// next command starts clean.
		this.mAbortGetNextLine = false;

		if (this.mInGetNextLine)
		 {
		    // someone was waiting for a line -> problem
		    DEBUG.p("ATDriver: it looks like you're resumeAutoHandleResponse'ing while in getNextLine");
		 }
		// send all unhandled responses to the handler
		// and empty the queue
		while (this.mUnhandledQueue.size() > 0)
		 {
		    // get the first queue item
		    String response = (String) this.mUnhandledQueue.get(0);

		    // remove it from the queue
		    this.mUnhandledQueue.remove(0);

		    // send it to the handler
		    ATDriver.this.handleModemReaderResponse(response);
		 }

		// just in case!
		this.mUnhandledQueue.clear();
	     }
	 }
    }

//
// Resynchronize with the command interpreter while a command is in progress.
// Called with this lock held; the answers are read from the queue that the
// reader thread fills, so only the reader thread reads the channel.
//
private final void resyncThroughQueue()
throws ATDriverError
    {
	boolean ready = false;
	for (int retries = 0; retries < 8 && !ready && !this.mAbortGetNextLine; retries++)
	 {
	    ATDriver.this.write("AT\r");
	    ready = this.dropQueuedLinesUntil(System.currentTimeMillis() + ATDriver.STARTUP_POLL_INTERVAL_MSEC, true);
	 }
	if (ready)
	 {
	    this.dropQueuedLinesUntil(System.currentTimeMillis() + ATDriver.EXTRANEOUS_AT_GOBBLE_TIME_MSEC, false);
	 }
	else if (!this.mAbortGetNextLine)
	 {
	    // no answer to any probe: report the dead channel once, as waitForCommandInterpreter does
	    ATDriver.this.reportChannelTimeoutOnce();
	 }
    }

//
// Drop queued lines until endTime; with stopOnOK, return true at the first OK line.
//
private final boolean dropQueuedLinesUntil(long endTime, boolean stopOnOK)
    {
	long now;
	while ((now = System.currentTimeMillis()) < endTime && !this.mAbortGetNextLine)
	 {
	    if (this.mUnhandledQueue.isEmpty())
	     {
		try { this.wait(endTime - now); } catch (InterruptedException e) { }
		continue;
	     }
	    String s = (String) this.mUnhandledQueue.remove(0);
	    if (stopOnOK && s.startsWith("OK"))
		return true;
	 }
	return false;
    }

//
// Get the next line of text from the modem.  Used by blocking command funcs to
// serialize though modem reader.
//

final String getNextLine()
throws ATDriverError
    {
	if (SysApp.isInSysAppThread())
 	 {
	    // Only logged with a stack trace. The call still goes on and blocks this thread.
	    DEBUG.p("ERROR: ATDriver: command sent while in SysApp thread!");
	    new Throwable().printStackTrace();
	 }
	if (Screen.isEventSenderThread())
 	 {
	    DEBUG.p("ERROR: ATDriver: command sent while in EventSender thread!");
	    new Throwable().printStackTrace();
	 }
    
	// synchronize access to the receive queue
	synchronized(this)
	 {
	    this.mInGetNextLine = true;
	    try
	     {
		// check to make sure the reentrancy counter is not zero, which
		// means the reader thread is continuously handling messages
		if (this.mAutoHandleResponse == 0)
		 {
		    // caller shouldn't get next line when not handling responses
		    DEBUG.p("ATDriver: attempt to getNextLine while auto-handling responses!");
		    // The counter must be above zero. At zero, run hands every line to the handler and
		    // nothing would fill the queue.
		    throw new ATDriverError(3);
		 }

		// if the response queue is empty, go into the waiting loop
		while (this.mUnhandledQueue.isEmpty() && !this.mAbortGetNextLine)
		 {
		    // if we are the reader thread, just run a read to get a line from the channel
		    if (this.mReaderThread == Thread.currentThread())
		     {
			String line = null;
			try
			 {
			    line = this.readLine();
			 }
			catch (InterruptedIOException e)
			 {
			    // read timeout, treat as no line
			    NETDEBUG.p("ATDriver: channel "+ATDriver.this.mChannel+
							    " unexpected timeout in ReadLine", 1);
			 }
			if (line == null)
			 {
			    // got null from the reader - the channel closed
			    throw new ATDriverError(0);
			 }

			// got line
			return line;
		     }
	
		    // not in the modem reader thread, so actually do a wait for something to show up
		    long now;
		    long endTime;
		    long sleepTime;

		    // figure out timeout
		    if (ATDriver.this.mResyncOnShortTimeout)
		     {
			sleepTime = ATDriver.ATTIME_OUT_SHORT;
		     }
		    else if (ATDriver.sLongTimeout > 0)
		     {
			sleepTime = ATDriver.ATTIME_OUT_LONG;
		     }
		    else
		     {
			sleepTime = ATDriver.ATTIME_OUT_NORMAL;			
		     }

		    // mark the start time and target stop time
		    now = System.currentTimeMillis();
		    endTime = now + sleepTime;

		    // loop while we wait for queue to become non-empty
		    while (this.mUnhandledQueue.isEmpty() && !this.mAbortGetNextLine)
		     {
			// compute sleeptime
			sleepTime = endTime - now;

			// if we are greater than the target stop time, break
			if (sleepTime <= 0)
			 {
			    break;
			 }

			// we are not timed out, so keep waiting - ModemReader will notify us
			try
			 {
			    // Woken by appendToUnhandledQueue, or by run setting mAbortGetNextLine. Any other
			    // wakeup just recomputes the remaining time.
			    this.wait(sleepTime);
			 }
			catch (InterruptedException e)
			 {
			    // sleep interrupted, keep waiting until timeout
			    NETDEBUG.p("ATDriver: sleep interrupted, retrying");
			 }

			// update now, and keep going
			now = System.currentTimeMillis();
		     }

		    // check to see if we got something.

		    if (this.mUnhandledQueue.isEmpty() && !this.mAbortGetNextLine)
		     {
			// we exited the loop only because of the timeout.

			// with a short-timeout command, resynchronize with the
			// command interpreter and let the caller retry
			if (ATDriver.this.mResyncOnShortTimeout)
			 {

			    // The resync probe is written from the calling thread and its answers are read from the queue. The caller then sees
			    // ATDriverTimeoutError, and sendATCommandRetryOnTimeout may send the command
			    // again.
			    NETDEBUG.p("ATDriver: channel "+ATDriver.this.mChannel+
							    " TIMEOUT "+ATDriver.this.mDebugLastWrite+
							    " -- resyncing");

			    this.resyncThroughQueue();

			    throw new ATDriverTimeoutError();
			 }

			// otherwise report the timeout once and keep waiting
			synchronized (sSync)
			 {
			    // Without resync, the timeout is reported once until some channel is opened again.
			    // The outer loop then starts a new wait of the same length, so getNextLine only
			    // returns on a line or an abort.
			    if (!ATDriver.sHasSentTimeout)
			     {
				IPCMessage msg = new IPCMessage();
				msg.addItem("channel", ATDriver.this.mChannel);
				msg.addItem("channel-debug", ATDriver.this.mDebugChannelName);
				msg.addItem("state", "timeout");
				msg.addItem("command", ATDriver.this.mDebugLastWrite);

				NETDEBUG.p("ATDriver: channel "+ATDriver.this.mChannel+
								" TIMEOUT "+ATDriver.this.mDebugLastWrite, 1);
				SysApp.reportATChannelTimeout(msg);
			     }
			    ATDriver.sHasSentTimeout = true;
			 }
		     }
		 }

		// Set by run when the channel closed while this command was waiting, and ends the command
		// with ATDriverError(0).
		if (this.mAbortGetNextLine)
		 {
		    throw new ATDriverError(0);
		 }

		// get the first queue item, it is what we want!
		String ret = (String) this.mUnhandledQueue.get(0);

		// remove it from the queue
		this.mUnhandledQueue.remove(0);
		return ret;
	     }
	    finally
	     {
		// Cleared on every exit, including throws, so resumeAutoHandleResponse warns only about a
		// call that is really still waiting.
		this.mInGetNextLine = false;
	     }
	 }    	
    } 

//
// Reader thread: reads lines from the modem and either queues them for a
// waiting command or passes them to the unsolicited response handler.
// Reopens the channel when it closes.
//
public final void run()
    {
	// disable OOME - this thread can run in a very
	// sensitive root environment
	ThreadControl.disableOOME();

	// main loop
	while (true)
	 {
	    String line = null;

	    // read line from the channel
	    try
	     {
		line = this.readLine();
	     }
	    catch (InterruptedIOException e)
	     {
		// read timeout, treat as a closed channel
		NETDEBUG.p("ATDriver: channel "+ATDriver.this.mChannel+
						" unexpected timeout in ReadLine", 1);
	     }

	    // got null - channel error
	    if (line == null)
	     {
		// if caller is waiting in a getNextLine, stop waiting			
		synchronized(this)
		 {
		    // Only a command in progress is aborted. With auto-handling on, nothing is waiting.
		    if (this.mAutoHandleResponse > 0)
		     {
			// tell getNextLine to abort
			this.mAbortGetNextLine = true;

			// clear its response queue
			this.mUnhandledQueue.clear();

			// notify it
			this.notify();
		     }
		 }

		// fire the onChannelClose with special exception
		// handling.  since this is typically overridden
		// in subclasses, this exception handler keeps us
		// going
		try
		 {
		    NETDEBUG.p("PMD["+ATDriver.this.mDebugChannelName+"] OnChannelClose", 1);
		    // Subclass hook. A throw is logged so the reader thread keeps running and still tries
		    // to reopen.
		    ATDriver.this.onChannelClose();
		 }
		catch (Throwable t)
		 {
		    NETDEBUG.p("ATDriver: Exception during OnChannelClose", 1);
		    t.printStackTrace();
		 }

		// openChannel throws after disconnectFromChannel, or when the interface cannot be
		// obtained, and the reader thread then ends for good.
		try
		 {
		    // if channel got closed, try to reopen it automatically
		    ATDriver.this.openChannel();
		 }
		catch (ATDriverError e)
		 {
		    // we can't open the channel, so just die
		    return;
		 }

		// continue reading from the reopened channel
		continue;
	     }
	    else
	     {
		// see if we need to handle unsolicited responses
		synchronized(this)
		 {
		    // The counter check and the queuing happen under one lock, so a line arriving between
		    // a stop and the first getNextLine is never lost.
		    if (this.mAutoHandleResponse > 0)
		     {
			// append the line to the unhandled response queue
			this.appendToUnhandledQueue(line);
			continue;
		     }
		 }
	     }

	    // Called outside the reader lock, so a slow handler delays reading but does not block stop
	    // or resume calls.
	    ATDriver.this.handleModemReaderResponse(line);
	 }
    }

//
// Constructor & Init.  State is cleared by construction.
//
private final void initialize()
    {
	this.mAutoHandleResponse = 0;
	this.mInGetNextLine = this.mAbortGetNextLine = false;
    }
ModemReader()
    {
	// initialize entire class
	this.initialize();

	// create unhandled response queue
	this.mUnhandledQueue = new ArrayList();

	// create and fire modem reader thread
	this.mReaderThread = new Thread(this, "ModemReader:"+ATDriver.this.mDebugChannelName);
	// Started last, after the queue exists, since run may use it at once. The send methods compare
	// against this thread to refuse sending from it.
	this.mReaderThread.start();
    }

//
// Private state
//
final Thread mReaderThread;

// count of nested stopAutoHandleResponse calls; zero means auto-handling is on
int mAutoHandleResponse;

/**
 * Guarded by this ModemReader's monitor.
 */
final ArrayList mUnhandledQueue;

boolean mInGetNextLine;
/**
 * Set by run when the channel closes during a command, and cleared when auto-handling resumes to
 * zero.
 */
boolean mAbortGetNextLine;

};

//---------------------------------------------------------------------------------------------
/**
Asynchronous AT sending.  Some AT exchanges take a long time, so ATDriver can be
used asynchronously so that it does not hold the caller's thread for the whole
time that it is running commands.

1) "class AsyncRecord" is the canonical representation of a scheduled async record

2) Use the ATDriver async functions (scroll down for specifics) to add an AsyncRecord to the
mAsyncRecords records queue

3) Records are dispatched to the mAsyncSender via dispatchAsyncRecord
*/
final class AsyncRecord
 implements ATCancelable
 {
//
// ATCommand:
//	Send just the AT command without getting a response.
//
static final int TYPE_NO_RESPONSE = 1;

//
// ATCommandGetResponse
//	Send the ATCommand and wait for a single response.
//
static final int TYPE_ONE_RESPONSE = 2;

//
// ATCommandGetMultilineResponse:
//	Send the ATCommand and collect the responses starting with responseMatch
//	until the final response.
//
static final int TYPE_MULTI_RESPONSE = 3;

//
// Dial command: queued ahead of other commands and retried on short timeouts
//
static final int TYPE_NO_RESPONSE_DIAL_COMMAND = 4;

//
// For testing ATDriver's exception handling.
//
static final int TYPE_TEST_CAUSE_EXCEPTION = 5;

//
// Constructor
//
AsyncRecord(Event inE, String inCommand, int inType, String inResponseMatch)
    {
	this.e = inE;
	this.command = inCommand;
	this.type = inType;
	this.responseMatch = inResponseMatch;
	this.mAsyncState = STATE_INITIALIZED;
    }

//
// member access
//
private static final int STATE_INITIALIZED = 1;
private static final int STATE_AT_FIRED = 2;
private static final int STATE_AT_FINISHED = 3;
private static final int STATE_CANCELED = 4;

int mAsyncState;
public final int getState() {
    return mAsyncState;
}

Event e;

final String command;
final String responseMatch;
final int type;

public final void cancel() {

    synchronized (mReader) {
    synchronized (this) {

        // Only a fired record is interrupted, by writing a bare carriage return, and only when the
        // radio reports feature 15. Its state stays fired and the sender still delivers the
        // outcome. Finished or canceled records are left as they are.
        if (mAsyncState == AsyncRecord.STATE_AT_FIRED) {

            if (Hardware.getPhoneInterface().doesRadioSupportFeature(15)) {
                try {
                    write( (byte)0x0D ); 
                    setBusyFlag(false); 
                }
                catch (ATDriverError e) { }
            }

        } else if (mAsyncState == AsyncRecord.STATE_INITIALIZED) {

            // A queued record is marked canceled, and AsyncSender skips it without sending a done
            // event.
            mAsyncState = AsyncRecord.STATE_CANCELED;
        }
    }
    }
}

}

//---------------------------------------------------------------------------------------------
/**
Runs in its own thread and dispatches scheduled commands and returns events to the client.
*/
final class AsyncSender
implements Runnable
 {
public final void run()
    {
AsyncRecord r = null;
	try
	 {
	    // The driver lock is held while the whole queue drains. Synchronous senders on other
	    // threads wait until this thread runs out of records, and the send methods' own
	    // synchronized blocks re-enter this lock.
	    synchronized (ATDriver.this)
	     {
		while (true)
		 {
		    Object result = null;

		    // take the next record off the queue; when the queue is
		    // empty this thread ends
		    synchronized (mAsyncRecords)
		     {
			// mAsyncSender is cleared under the same lock that dispatchAsyncRecord holds. A record
			// added after this check therefore always finds it null and starts a new thread, so no
			// record is left without a sender.
			if (mAsyncRecords.size() == 0)
			    {
				// tell the dispatcher to start a new
				// thread next time
				mAsyncSender = null;
				return;
			    }
			r = (AsyncRecord) mAsyncRecords.get(0);
			mAsyncRecords.remove( 0 );
		     }

		    // lock both objects so that we don't clash with someone trying to
		    // cancel the record
		    synchronized (mReader)
		     {
			synchronized (r)
			{
			    // see if the record is canceled
			    if (r.getState() == AsyncRecord.STATE_CANCELED)
			    {
				// A record canceled while queued is skipped with no event. Once it is marked
				// fired, cancel no longer changes its state.
				continue;
			    }
			    r.mAsyncState = AsyncRecord.STATE_AT_FIRED;
			}
			try
			 {
			    switch (r.type)
			     {
				case  AsyncRecord.TYPE_NO_RESPONSE :
				    ATDriver.this.sendATCommand( r.command );
				    break;
				case  AsyncRecord.TYPE_ONE_RESPONSE : 
				    result = ATDriver.this.sendATCommandGetResponse(r.command, r.responseMatch); 
				    break;
				case  AsyncRecord.TYPE_MULTI_RESPONSE :
				    result = ATDriver.this.sendATCommandGetMultilineResponse(r.command, r.responseMatch); 
				    break;
				case  AsyncRecord.TYPE_NO_RESPONSE_DIAL_COMMAND :
				    ATDriver.this.sendATCommandRetryOnTimeout(r.command, true);
				    break;
				case AsyncRecord.TYPE_TEST_CAUSE_EXCEPTION :
				    DEBUG.p("Processing AsyncRecord.TYPE_TEST_CAUSE_EXCEPTION");
				    // This is not an ATDriverError, so it skips the per-record handler and reaches
				    // the outer catch, which fails every queued record.
				    throw new RuntimeException("AsyncRecord.TYPE_TEST_CAUSE_EXCEPTION");
				default :
				    DEBUG.p("ATDriver: unsupported async type");
				break;
			     }		    

			    // send back successful event result
			    if (r.e != null)
			     {
				r.e.argument = new ATDriverAsyncResult( r.e.argument, result, null );
			     }
			 }

			catch (ATDriverError er)
			 {
			    // dispatch event back to the event handler observer with an exception in the parameter block
			    if (r.e != null)
			     {
				r.e.argument = new ATDriverAsyncResult( r.e.argument, null, er );
			     }
			 }
			finally
			 {
			    r.mAsyncState = AsyncRecord.STATE_AT_FINISHED;
			 }
		     }
		    if (r.e != null)
		     {
			r.e.sendToTarget();
			// Clearing the event means the failure path below never sends an already-sent event a
			// second time.
			r.e = null;
		     }
		 }
	     }
	 }
        catch (Throwable t)
         {
	    // uh oh, something horrible has happened
	    DEBUG.p("Error: unexpected exception; discarding AT async queue");
	    t.printStackTrace();
	    // Clearing mAsyncSender lets the next dispatchAsyncRecord start a fresh sender thread.
	    mAsyncSender = null;

	    // fail the current record and all queued records
	    if (r != null)
	     {
		// The record that was running gets an ATDriverError(3) result, unless it was canceled or
		// its event was already sent.
		synchronized (r)
		 {
		    if (r.getState() != AsyncRecord.STATE_CANCELED)
		     {
			r.mAsyncState = AsyncRecord.STATE_AT_FINISHED;
			if (r.e != null)
			 {
			    r.e.argument = new  ATDriverAsyncResult( r.e.argument, null, new ATDriverError(3) );
			    r.e.sendToTarget();
			 }
		     }
		 }
	     }

	    // Records still queued are failed the same way and then dropped. Canceled ones are dropped
	    // without an event.
	    synchronized (mAsyncRecords)
	     {
		int i = 0, s = mAsyncRecords.size();
		AsyncRecord r2 = null;
		for (; i < s; i++)
		 {
		    r2 = (AsyncRecord) mAsyncRecords.get( i );
		    synchronized (r2)
		     {
			if (r2.getState() != AsyncRecord.STATE_CANCELED)
			 {
			    r2.mAsyncState = AsyncRecord.STATE_AT_FINISHED;
			    if (r2.e != null)
			     {
				r2.e.argument = new  ATDriverAsyncResult( r2.e.argument, null, new  ATDriverError(3) );
				r2.e.sendToTarget();
			     }
			 }
		     }
		 }
		mAsyncRecords.clear();
	     }
	 }
    }
};


//---------------------------------------------------------------------------------------------
// SYNCHRONIZATION & CLASS-WIDE STATE

// Guards the long-timeout counter and the timeout-reported flag
private static final Object sSync = new Object();

//
// Tracks long-timeout commands
//
private static int sLongTimeout = 0;
/**
 * Shared by all drivers: one report covers every channel until some channel opens again.
 */
private static boolean sHasSentTimeout = false;

//
// Debug settings
//
static boolean sModeInBandUnsolicited = false;

private static final int sDebugFlags = Settings.getDebugATDriverFlags();
private static final int DEBUG_FLAG_UNSOL=1;
private static final int DEBUG_FLAG_CH1=2;
private static final int DEBUG_FLAG_CH2=4;
private static final int DEBUG_FLAG_CH3=8;

private static final ArrayList sInstances = new ArrayList();

private static int sNetworkUnlockAttempts = 0;

// Driver states
static final int STATE_OPENING	= 0;
// STATE_OPENING is the state while the channel is being (re)opened.

static final int STATE_AVAILABLE = 1;
// STATE_AVAILABLE is the state after the channel has been opened.

static final int STATE_OPEN_ERROR = 2;				    
// STATE_OPEN_ERROR is the state if opening the AT interface fails.

// STATE_INITIALIZED is the state after ATDriver caller has fired the initialization sequence
// (see initSequenceComplete).
static final int STATE_INITIALIZED = 4;

private static final int STATE_DISCONNECTED = 5;		// state after disconnectFromChannel

// Things for controlling the timeout for responses
private static final int ATTIME_OUT_SHORT = 5000;
/**
 * Timeouts in milliseconds: 5 s for resync, 30 s normal, 120 s for long commands.
 */
private static final int ATTIME_OUT_NORMAL = 30000;
private static final int ATTIME_OUT_LONG = 120000;

private static final int ATCHATTER_PRIORITY = 0;

private static final int STARTUP_POLL_INTERVAL_MSEC = 250;
private static final int EXTRANEOUS_AT_GOBBLE_TIME_MSEC = 500;

public static final int TOA_International = 0x91;
public static final int TOA_Unknown = 0x81;



//---------------------------------------------------------------------------------------------
// INTERNAL FUNCS

//
// Wait for the command interpreter to respond before starting i/o.
// Called while the channel is being opened.
//
private final void waitForCommandInterpreter()
throws ATDriverError
    {
	// set a read timeout on the channel
	mATInterface.setReadTimeout( STARTUP_POLL_INTERVAL_MSEC );

	try
	 {
	    // send bare AT commands to the command interpreter until one
	    // of them is answered with OK, giving up after eight attempts
	    int retries = 0;
	    boolean ready = false;

	    // Sends up to eight bare AT probes. Each attempt reads lines until one starts with OK or a
	    // 250 ms read gap passes, so a silent modem is given up on after about 2 s.
	    while (retries < 8 && !ready)
	     {
		// write empty AT command
		this.write("AT\r");

		while (true)
		 {
		    try
		     {
			String s = this.mReader.readLine();
			if (s == null) 
			 {
			    // The close is left to the reader's close handling, which reopens the channel.
			    NETDEBUG.p("PMD["+ATDriver.this.mDebugChannelName+"]: channel closed while waiting for response; will reopen");
			    // the channel was closed, so give up here
			    return;
			 }

			if (s.startsWith("OK"))
			 {		
			    ready = true;
			    break;
			 }
		     }
		    catch (InterruptedIOException e)
		     {
			// timeout - send the next AT
			break;
		     }
		 }
		retries++;
	     }

	    if (ready)
	     {
		// the command interpreter is ready; read and drop any
		// extraneous responses for a short while

		SystemTimer st = new SystemTimer();
		// Several probes may have been sent before the OK. Their late answers are read and dropped
		// for 500 ms so they are not taken as the answer to the first real command.
		st.setTimeout(EXTRANEOUS_AT_GOBBLE_TIME_MSEC);

		while (!st.hasExpired())
		 {
		    try
		     {
			this.mReader.readLine();						
		     }
		    // read timeouts are expected here
		    catch (InterruptedIOException e) { /* nothing... */ }				
		 }
		// standard mode
		NETDEBUG.p("PMD["+ATDriver.this.mDebugChannelName+"]: normal i/o begins");
	     }
	    else
	     {	
		NETDEBUG.p("ATDriver.waitForCommandInterpreter: channel [" + ATDriver.this.mDebugChannelName +
						    "] dead on open", 1);

		// report the timeout only once until the channel is reopened
		ATDriver.this.reportChannelTimeoutOnce();
	     }
	 }
	finally
	 {
	    // reset timeout so that default (infinite) timeout
	    // behavior is restored
	    ATDriver.this.mATInterface.setReadTimeout(-1);
	 }
    }

//
// (Re)Open the AT channel.  Resets the driver state so that the rest of the
// initialization sequence can be fired.
//
// It never opens a channel if state == disconnected
//
private final void openChannel()
throws ATDriverError
    {
	//
	// trivial exit condition (:
	//
	if (mState == STATE_DISCONNECTED)
	 {
	    // A disconnected driver throws here, which ends the reader thread.
	    NETDEBUG.p("ATDriver.OpenChannel: channel ["+this.mDebugChannelName
							+"] bailing after being disconnected", 1);
	    // we should not try to reopen the channel if we have been disconnected
	    throw new ATDriverError(1);
	 }

	//cleanup, prep for open
	synchronized(this)
	 {
	    if (this.mATInterface != null)
	     {
		this.mATInterface.close();
		this.mATInterface = null;

		// the streams belong to the closed AT interface
		this.mInStream = null;
		// With null streams, write throws ATDriverError(0) and readLine returns null until the new
		// interface is in place.
		this.mOutStream = null;
	     }
	    this.mState = STATE_OPENING;
	    this.notifyAll();
	 }

	// (re)open the AT interface
	try
	 {
	    this.mATInterface = Hardware.getATInterface(this.mChannel);
	 }
	catch (Exception e)
	 {
	    synchronized (this)
	     {
		this.mState = STATE_OPEN_ERROR;
	     	this.notifyAll();
	     }
	    NETDEBUG.p("ATDriver.OpenChannel: channel ["+
							ATDriver.this.mDebugChannelName+"] channel not available",
							1);

	    throw new ATDriverError(1);
	 }

	synchronized (sSync)
	 {
	    // Any channel that opens lets a timeout be reported again.
	    ATDriver.sHasSentTimeout = false;
	 }
	synchronized(this)
	 {
            // The probe runs under the driver lock, so command senders wait until it is done and
            // the state is STATE_AVAILABLE. write accepts STATE_OPENING, which the probe relies
            // on.
            this.mInStream = mATInterface.getInputStream();
            this.mOutStream = mATInterface.getOutputStream();

	    // send "AT" a bunch of times, and wait for response :)
	    if (!Config.SIMULATOR())
	     {
		// do this stuff iff we are not in the simulator
		this.waitForCommandInterpreter();
	     }
	    this.mState = STATE_AVAILABLE;
	    this.notifyAll();
	 }

	try
	 {
	    // tell the ATDriver sub-class that the channel is available
	    NETDEBUG.p("PMD["+this.mDebugChannelName+"] OnChannelAvailable", 1);
	    // Subclass hook. A throw here is logged so the reader thread keeps running.
	    this.onChannelAvailable();
	 }
	catch (Throwable t)
	 {
	    NETDEBUG.p("ATDriver: Exception during OnChannelAvailable", 1);
	    t.printStackTrace();
	 }
    }

//
// Report this channel's timeout to the system, once until openChannel clears sHasSentTimeout.
//
private final void reportChannelTimeoutOnce()
    {
	synchronized (sSync)
	  {
	    if (!ATDriver.sHasSentTimeout)
	     {
		IPCMessage msg = new IPCMessage();
		msg.addItem("channel", ATDriver.this.mChannel);
		msg.addItem("channel-debug", ATDriver.this.mDebugChannelName);
		msg.addItem("state", "timeout");
		msg.addItem("command", "AT");

		NETDEBUG.p("ATDriver: channel "+ATDriver.this.mChannel+" TIMEOUT", 1);

		SysApp.reportATChannelTimeout(msg);
	     }
	    ATDriver.sHasSentTimeout = true;
	  }
    }

//---------------------------------------------------------------------------------------------
// PUBLIC INTERFACE

//
// Parsing method for the fields after the ':' of a response line.
// Caller is responsible for examining string for correct prefix first.
// "ret" is a list containing the following objects depending on the format codes
// in format
//
//  's' = a String
//  'i' = an Integer
//  'r' = an int[2] with a range
//  'h' = a String in GSM 07.07 hex format
//
// returns null if the line has no ':'; on a parse problem the fields parsed
// so far are returned
//
public static List parseResponseLine(String format, String line)
    {
	// For format "is" and the line +CSQ: 12,"x" the result is 12 and "x". For "is" and +X: 3, it
	// is 3 and "". For "r" and +X: (0-7) it is an int[] of 0 and 7.
	List ret = new ArrayList(); // (String, Integer or int[2])
		
    	int lineLen = line.length();
	int formatLen = format.length();
	char c;
    	boolean gotComma;

	// check the line for the starting ':'
	int index = line.indexOf(':');
	if (index < 0)
	{
	    return null;
	}

	index++;
	// advance over spaces
	while (index < lineLen && line.charAt(index) == ' ')
	    index++;
	
	// parse each field
	for (int i = 0; i < formatLen; i++)
	{
	    // handle comma
	    if (i != 0)
	    {
		gotComma = false;
		// Skips to the first non-space after the next comma, so 12 , x and 12,x parse alike. With
		// no comma left, it runs to the end of the line.
		while (index < lineLen && !(gotComma && line.charAt(index)!=' '))
		{
		    gotComma = gotComma || line.charAt(index)==',';
		    index++;
		}
	    }
	    else gotComma = true;

	    // Fields past the end of the line are left out, so the list may be shorter than format.
	    // Only an 's' right after a trailing comma adds an empty string.
	    if (index >= lineLen)
	    {
		// an empty trailing string field
		if (gotComma && format.charAt(i) == 's')
		    ret.add("");
		return ret;
	    }

	    c = format.charAt(i);

	    switch (c)
	    {
	    case 'h':
	    case 's':
	    {
		// strings may be quoted or unquoted
		int start, end;
		if (line.charAt(index) != '\"')
		{
		    // unquoted: read up to the next comma
		    start = index;
		    while (index < lineLen && line.charAt(index) != ',')
			index++;
		    end = index;
		    // so now extract string from start to end
		    if (end > start)
		    {
			String s = line.substring(start, end);
			if (c == 'h')
			    ret.add(GSMStrings.fromGSM0707HexString(s));
			else
			    ret.add(s);
		    }
		    else
		    {
			ret.add("");
		    }
		    break;
		}

		// we are inside a quote, so we read
		// until we read end quote
		index++;
		start = index;
		while (index < lineLen && line.charAt(index) != '\"')
		    index++;

		//if we got to the end of a line without a close quote,
		//something is wrong
		if (index == lineLen)
		{
		    // An unclosed quote ends parsing with the fields read so far.
		    return ret;
		}

		end = index;
		// so now extract string from start to end
		if (end > start)
		{
		    String s = line.substring(start, end);
		    if (c == 'h')
			ret.add(GSMStrings.fromGSM0707HexString(s));
		    else
			ret.add(s);
		}
		else if (end==start)
		{
		    ret.add("");
		}

		// skip the closing quote
		index++;
		break;
	    }

	    case 'i':
	    {
		// parse the token as an integer
		int[] tmp = StringUtils.toIntNextIndex(line, index);
		int i1 = tmp[0];
		// toIntNextIndex gives the value and the index after it. An unchanged index means no
		// number was read, and parsing stops.
		if (index == tmp[1])
		{
		    return ret;
		}
		index = tmp[1];
		ret.add(new Integer(i1));
		break;
	    }

	    case 'r':
	    {
		// make sure there is an open paren
		if (line.charAt(index) != '(')
		{
		    return ret;
		}
		if (++index >= lineLen) return ret;

		// parse the low range as an integer
		int[] tmpLow = StringUtils.toIntNextIndex(line, index);
		if (index == tmpLow[1]) return ret;
		int i1 = tmpLow[0];
		index = tmpLow[1];
		if (index >= lineLen) return ret;

		if (line.charAt(index) != '-') return ret;
		if (++index >= lineLen) return ret;

		// parse the high range as an integer
		tmpLow = StringUtils.toIntNextIndex(line, index);
		if (index == tmpLow[1]) return ret;
		int i2 = tmpLow[0];
		index = tmpLow[1];
		if (index >= lineLen) return ret;

		// make sure there is a close paren
		if (line.charAt(index) != ')') return ret;

		int range[] = new int[2];
		range[0] = i1;
		range[1] = i2;
		ret.add(range);
		break;
	    }

	    // An unknown format code adds nothing and consumes nothing. The next field's comma skip
	    // moves past that text.
	    default:
		break;
	    }
	}
    	return ret;
    }

// must be called before sendATCommand* to have any effect
public final void setNextCommandLongTimeout()
    {
	synchronized (sSync)
	 {
	    // Counted in the shared sLongTimeout until the finally block of the next send on this
	    // driver decrements it. Until then, getNextLine on every driver waits 120 s.
	    if (!this.mLongTimeout)
		sLongTimeout++;
	    this.mLongTimeout = true;
	 }			
    }
// must be called before sendATCommand* to have any effect
public final void setNextCommandResyncOnShortTimeout()
    {
	// Cleared by resumeAutoHandleResponse at the end of the next command.
	this.mResyncOnShortTimeout = true;
    }

//
// If the radio is functioning properly, returns true
//
public final boolean isRadioFunctioning()
    {
	// Only an open failure counts. A disconnected or opening driver still reports true.
	return (mState != STATE_OPEN_ERROR);
    }

public final boolean isChannelAvailable()
    {
	return (mState == STATE_AVAILABLE || mState == STATE_INITIALIZED);
    }

//
// Set the driver state to STATE_INITIALIZED once the sub-class has run its
// initialization sequence
//
public final void initSequenceComplete()
    {
	synchronized (this)
	 {
	    // Only STATE_AVAILABLE moves to STATE_INITIALIZED. Any other state is a logged no-op.
	    if (this.mState != STATE_AVAILABLE)
	     {
		DEBUG.p("ATDriver: WARN: InitSequenceComplete called in invalid state");
		return;
	     }
	    DEBUG.p("PMD["+this.mDebugChannelName+"]: STATE_INITIALIZED");
	    mState = STATE_INITIALIZED;
	    this.notifyAll();
	 }
    }

// Checks the command for validity before sending it.
public final void sendATCommand(String command, boolean isDialCommand)
throws ATDriverError
    {
	// Checked before sending. The unlock counter in checkForIllegalCommand moves even if the send
	// then fails.
	ATDriver.checkForIllegalCommand(command);
	this.sendATCommandAllowIllegal(command, isDialCommand);
    }

final void sendATCommandAllowIllegal(String command, boolean isDialCommand)
throws ATDriverError
    {
	// Can't send an AT command from the ReaderThread because
	// the reader thread is the one that reads the response.
	if (this.mReader.mReaderThread == Thread.currentThread())
	 {
	    DEBUG.p("PMD["+this.mDebugChannelName+
							"] ASSERT: Can't Write from reader thread");
	    throw new ATDriverError(5);
	 }

	synchronized(this)
	 {
	    this.stopAutoHandleResponse();

	    // write the command and wait for response
	    try
	     {
		this.setBusyFlag(true);
		// For the command +CFUN=1 the bytes written are AT+CFUN=1 followed by a carriage return.
		this.write( "AT" + command + "\r" );
		// A line starting with OK ends the wait. Error results throw ModemErrorResult, and other
		// lines go to the unsolicited handler.
		this.waitForResponseString("OK", isDialCommand);
	     }
	    finally
	     {
		// The busy flag, auto-handling and long timeout are always restored, so an exception
		// cannot leave lines queued or block sleep.
		this.setBusyFlag(false);
		this.resumeAutoHandleResponse();

		// update long timeout
		if (this.mLongTimeout)
		 {
		    synchronized (sSync)
		     {			
			this.mLongTimeout = false;
			sLongTimeout--;			
		     }
		 }
	    }
	 }
    }

// default sendATCommand is a non-dial command
public final void sendATCommand(String command)
throws ATDriverError
    {this.sendATCommand( command, false );
    }

public final void sendATCommandRetryOnTimeout(String command, boolean isDialCommand)
throws ATDriverError
    {
	// Five attempts in all. The fifth ATDriverTimeoutError is rethrown, and any other error ends
	// the loop at once. The lock is taken per attempt.
	int retries = 0;
	while (true)
	 {
	    synchronized(this)
	     {
		try
		 {
		    this.setNextCommandResyncOnShortTimeout();
		    this.sendATCommand(command, isDialCommand);
		    break;
		 }
		catch(ATDriverTimeoutError e)
		 {
		    retries++;
		    if (retries >= 5)
		     {
			throw e;
		     } 
		 }
	     }
	 }		
    }

//
// Send a command and wait for a response line starting with responseStartsWith,
// then for the final OK.  Handles a single response line only.
//
public final String sendATCommandGetResponse(
    String command,
    String responseStartsWith
    )
throws ATDriverError
    {
	String response = null;
	
	// Can't send an AT command from the ReaderThread because
	// the reader thread is the one that reads the response.
	if (this.mReader.mReaderThread == Thread.currentThread())
	 {
	    DEBUG.p("PMD["+this.mDebugChannelName+
							"] ASSERT: Can't Write from reader thread");
	    throw new ATDriverError(5);
	 }
	 
	// check to make sure command is valid
	ATDriver.checkForIllegalCommand(command);
	
	synchronized(this)
	 {
	    this.stopAutoHandleResponse();
		
	    // write the command and wait for response
	    try
	     {
		this.setBusyFlag(true);
		this.write("AT" + command + "\r");
		// A final OK with no matching line gives null, which becomes ATDriverError(2) below. After
		// a match, the final OK is still read so it does not spill into the next command.
		response = this.waitForResponseString(responseStartsWith, false);
		if (response != null)
		 {
		    this.waitForResponseString("OK", false);
		 }
	     }
	    finally
	     {
		this.setBusyFlag(false);
		this.resumeAutoHandleResponse();
		
		// update long timeout
		if (this.mLongTimeout)
		 {
		    synchronized (sSync)
		     {			
			this.mLongTimeout = false;
			sLongTimeout--;			
		     }		
		 }
	     }
	 }

	if (response == null)
	 {
	    throw new ATDriverError(2);
	 }
	else
	 {
	    return response;
	 }
    }

// Send a command whose response line starts with a digit
public final String sendATCommandGetNumericResponse(
    String command
    )
throws ATDriverError
    {
	String response = null;
	
	// Can't send an AT command from the ReaderThread because
	// the reader thread is the one that reads the response.
	if (this.mReader.mReaderThread == Thread.currentThread())
	 {
	    DEBUG.p("PMD["+this.mDebugChannelName+
							"] ASSERT: Can't Write from reader thread");
	    throw new ATDriverError(5);
	 }
	 
	// check to make sure command is valid
	ATDriver.checkForIllegalCommand(command);
	
	synchronized(this)
	 {
	    this.stopAutoHandleResponse();
		
	    // write the command and wait for response
	    try
	     {
		this.setBusyFlag(true);
		this.write("AT" + command + "\r");

	     	while (true)
	     	 {
	     	    String s = this.mReader.getNextLine();
	     	    // Lines are never empty, so charAt(0) always exists.
	     	    if (Character.isDigit(s.charAt(0)))
	     	     {
			response = s;
			break;
	     	     }
	     	    else if (this.handleFinalOrUnsolicitedResponse(s, false))
	     	     {
		 	// final response without a numeric line
			break;
	     	     }
	     	 }

		if (response != null)
		 {
		    this.waitForResponseString("OK", false);
		 }
	     }
	    finally
	     {
		this.setBusyFlag(false);
		this.resumeAutoHandleResponse();
		
		// update long timeout
		if (this.mLongTimeout)
		 {
		    synchronized (sSync)
		     {			
			this.mLongTimeout = false;
			sLongTimeout--;			
		     }		
		 }
	     }
	 }

	if (response == null)
	 {
	    throw new ATDriverError(2);
	 }
	else
	 {
	    return response;
	 }
    }


//
// Send the AT command and collect the matching response lines until the final response.
// 
public final String[] sendATCommandGetMultilineResponse(
    String command,
    String responseStartsWith
    )
throws ATDriverError
    {
	return internalSendATCommandGetMultilineResponse(command, responseStartsWith, false);
    }

// Like sendATCommandGetMultilineResponse, but each matching line is followed by a PDU line
// that is appended to it after a '\r'
public final String[] sendATCommandGetMultilinePlusPDUResponse(
    String command,
    String responseStartsWith
    )
throws ATDriverError
    {
	return internalSendATCommandGetMultilineResponse(command, responseStartsWith, true);
    }

private final String[] internalSendATCommandGetMultilineResponse(
    String command,
    String responseStartsWith,
    boolean hasPDU
    )
throws ATDriverError
    {
	List responses = new ArrayList();
	String currentResponse;

	// Can't send an AT command from the ReaderThread because
	// the reader thread is the one that reads the response.
	if(this.mReader.mReaderThread==Thread.currentThread())
	 {
	    DEBUG.p("PMD["+this.mDebugChannelName+
							"] ASSERT: Can't Write from reader thread");
	    throw new ATDriverError(5);
	 }

	// check to make sure command is valid
	ATDriver.checkForIllegalCommand(command);

	synchronized(this)
	 {
	    this.stopAutoHandleResponse();
		
	    // write the command and wait for response
	    try
	     {
		this.setBusyFlag(true);
		this.write("AT" + command + "\r");

		// continue getting matching responses until the response is null
		while ( (currentResponse = this.waitForResponseString(responseStartsWith, false)) != null)
		 {
		    if (hasPDU)
			{
			    // With hasPDU, the line after each match is its PDU, joined as header, '\r', PDU.
			    currentResponse = currentResponse +'\r'+ this.mReader.getNextLine();
			}
		    responses.add(currentResponse);
		 }
	     }
	    // always reset flags
	    finally
	     {
		this.setBusyFlag(false);
		this.resumeAutoHandleResponse();
		
		// update long timeout
		if (this.mLongTimeout)
		 {
		    synchronized (sSync)
		     {			
			this.mLongTimeout = false;
			sLongTimeout--;			
		     }		
		 }
	     }
	 }
	String[] ret = new String[responses.size()];
	responses.toArray(ret);
	return ret;
    }

// this function does not get/wait for a response
public void sendATCommandImmediate(String command)
throws ATDriverError
    {
	// check to make sure command is valid
	ATDriver.checkForIllegalCommand(command);

	// Takes neither the driver lock nor stops auto-handling, so any reply goes to the unsolicited
	// handler.
	this.write("AT" + command + "\r");
    }


//
// Queue a record for the AsyncSender thread, starting that thread if none is running.
//
private final void dispatchAsyncRecord(AsyncRecord rec)
    {
	synchronized (this.mAsyncRecords)
	 {
	    // dial commands go behind any queued dial commands, ahead of everything else
	    if (rec.type == AsyncRecord.TYPE_NO_RESPONSE_DIAL_COMMAND)
	     {
		int pos = 0;
		int s = this.mAsyncRecords.size();
		// Dial records keep their own order but go ahead of all other queued records. With a queue
		// of D1, X, Y, a new dial D2 gives D1, D2, X, Y.
		while (pos < s && ( (AsyncRecord) this.mAsyncRecords.get(pos)).type == AsyncRecord.TYPE_NO_RESPONSE_DIAL_COMMAND)
		 {
		    pos++;
		 }
		this.mAsyncRecords.add(pos, rec);
	     }
	    // just send the call to the end of the queue
	    else
	     {
		this.mAsyncRecords.add(rec);
	     }
	    
	    // if no one is servicing the async object, create the service thread
	    if (this.mAsyncSender == null)
	     {
		this.mAsyncSender = new AsyncSender();

		new Thread( this.mAsyncSender, "ATDriver Async" ).start();
	     }
	 }
    }

//
// Sends a command without waiting for a response line
//
public final ATCancelable sendATCommandAsync(
    String command, 
    Event doneEvent
    )
    {
	AsyncRecord ret = new AsyncRecord( doneEvent, command, AsyncRecord.TYPE_NO_RESPONSE, null );
	this.dispatchAsyncRecord(ret);
	return ret;
    }

//
// Sends the dial command asynchronously, retrying on timeout
//
public final ATCancelable sendATCommandDialCommandAsync(
    String command, 
    Event doneEvent
    )
    {
	AsyncRecord ret = new AsyncRecord( doneEvent, command, AsyncRecord.TYPE_NO_RESPONSE_DIAL_COMMAND, null );
	this.dispatchAsyncRecord(ret);
	return ret;
    }

//
// Sends a command and returns its single response line in the done event
//
public final ATCancelable sendATCommandGetResponseAsync(
    String command, 
    String responseStartsWith, 
    Event doneEvent
    )
    {
	AsyncRecord ret = new AsyncRecord( doneEvent, command, AsyncRecord.TYPE_ONE_RESPONSE, responseStartsWith );
	this.dispatchAsyncRecord(ret);
	return ret;
    }

public final ATCancelable sendATCommandGetMultilineResponseAsync(
    String command, 
    String responseStartsWith,
    Event doneEvent
    )
    {
	AsyncRecord ret = new AsyncRecord( doneEvent, command, AsyncRecord.TYPE_MULTI_RESPONSE, responseStartsWith );
	this.dispatchAsyncRecord(ret);
	return ret;
    }

//
// this causes the unexpected exception path to be taken in AsyncSender
//
final void TEST_causeExceptionInAsyncDispatcher(
    Event doneEvent
    )
    {
	AsyncRecord ret = new AsyncRecord( doneEvent, "", AsyncRecord.TYPE_TEST_CAUSE_EXCEPTION, null );
	this.dispatchAsyncRecord(ret);
    }

private final void waitForSMSPrompt()
throws ATDriverError
    {
	waitForResponseString( "> ", false);
    }

//
// Send an SMS command, write the PDU after the prompt and wait for the response
//
public final String sendSMSATCommandGetResponse(
    String command,
    String prefix,
    String pdu
    )
throws ATDriverError
    {

	String s = null;
	
	// Can't send an AT command from the ReaderThread because
	// the reader thread is the one that reads the response.
	if (this.mReader.mReaderThread == Thread.currentThread())
	 {
	    DEBUG.p("PMD["+this.mDebugChannelName+
							"] ASSERT: Can't Write from reader thread");
	    throw new ATDriverError(5);
	 }
	
	// check to make sure command is valid
	ATDriver.checkForIllegalCommand(command);
	
	synchronized(this)
	 {
	    // put reader in modem read mode
	    try
	     {
		this.stopAutoHandleResponse();

		// SMS send can take a long time
		this.setNextCommandLongTimeout();

		// write the command and wait for response
		this.setBusyFlag(true);
		this.write("AT" + command + "\r");

		// wait for the prompt
		this.waitForSMSPrompt();

		// send the PDU
		this.write(pdu);

		// Ctrl-Z ends the PDU
		this.write((byte) 0x1a);

		// wait for the response line starting with the prefix
		s = this.waitForResponseString(prefix, false);
		// Unlike the plain send, a final OK without the prefix line is an error here.
		if (s == null)
		    throw new ATDriverError(2);
		

		// then for the final OK
		this.waitForResponseString("OK", false);
	     }
	    finally
	     {
		this.setBusyFlag(false);
		this.resumeAutoHandleResponse();

		// update long timeout
		if (this.mLongTimeout)
		 {
		    synchronized (sSync)
		     {			
			this.mLongTimeout = false;
			sLongTimeout--;			
		     }		
		 }
	     }
	 }
	return s;
    }

//
// Disconnect from the channel.  A disconnected driver does not reopen the channel.
//
public final void disconnectFromChannel()
    {
	DEBUG.p(this.mDebugChannelName+": Disconnecting ATDriver from channel");

	synchronized (sInstances)
	 {
	    // Unregistered first so safeToEnterSleep no longer waits on this channel.
	    sInstances.remove(this);
	 }

	// set primary state to disconnected and notify anyone
	// blocked on the object of the change
	synchronized (this)
	 {
	    // close the ATInterface
	    if (this.mATInterface != null)
	     {
		this.mATInterface.close();
	     }
	    this.mATInterface = null;
	    this.mInStream = null;
	    this.mOutStream = null;
	    // In this state write rejects commands and openChannel refuses to reopen, so the reader
	    // thread ends at the next close.
	    this.mState = STATE_DISCONNECTED;
	    this.notifyAll();
	 }
    }

//
// Check for illegal AT commands.
//

private static final void checkForIllegalCommand(String command)
throws ATDriverError
    {
	// Both checks use the upper-cased copy, so matching ignores case.
	String upper = command.toUpperCase();

	// External builds must not send $CALON commands
	if (Config.hasOption("external"))
	 {
	    if (upper.indexOf("$CALON") != -1)
	     {
		DEBUG.p("ATDriver: illegal AT command '" + command + '\'');
		NETDEBUG.p("ATDriver: illegal AT command '" + command + '\'');

		throw new ATDriverError(6);
	     }	    
	 }

	// More than three attempts to unlock the network lock reboot the phone
	if ( (upper.indexOf("CLCK=\"PN\"") != -1) || (upper.indexOf("CPWD=\"PN\"") != -1))
	 {
	    // The count is shared by all drivers and never reset here. The fourth matching command
	    // calls Hardware.reboot.
	    sNetworkUnlockAttempts++;
	    if (sNetworkUnlockAttempts > 3)
	     {
		DEBUG.p("ATDriver: too many attempts to unlock phone; rebooting");
		Hardware.reboot();
	     }		    
	 }
    }

//---------------------------------------------------------------------------------------------
// HIGH LEVEL INTERNAL FUNCS

//
// Wrappers for the reader's functions
//

// resume auto handling of incoming responses
protected final void resumeAutoHandleResponse()
    {
	this.mReader.resumeAutoHandleResponse();
    }

// stop auto handling of incoming responses; they are queued for getNextLine
protected final void stopAutoHandleResponse()
    {
	this.mReader.stopAutoHandleResponse();
    }

//
// Obtains the next line read by the mReader while auto-handling is stopped.
//
protected final String getNextLine()
throws ATDriverError
    {
	return this.mReader.getNextLine();
    }

/*
 * Funcs for writing strings/bytes to the channel.
 */
private final void write(String s)
throws ATDriverError
    {
	// STATE_OPENING is allowed so the startup probe can write while the channel opens.
	if (this.mState == STATE_OPEN_ERROR || this.mState == STATE_DISCONNECTED)
	 {
	    throw new ATDriverError(1);
	 }
	// Kept for the timeout reports in getNextLine.
	this.mDebugLastWrite = s;
	try
	 {
            if (this.showATLogging()) {
                NETDEBUG.p("PMD["+this.mDebugChannelName+"]>>"+s, 0);
            }

	    // getBytes uses the platform default charset.
	    this.mOutStream.write(s.getBytes());

	    // Pipes require a flush
	    if (this.mOutStream instanceof PipedOutputStream) this.mOutStream.flush();
	 }
	catch (IOException e)
	 {
	    throw new ATDriverError(0);			
	 }
	catch (NullPointerException e)
	 {
	    throw new ATDriverError(0);			
	 }
    }
private final void write(byte b)
throws ATDriverError
    {
	if (this.mState == STATE_OPEN_ERROR || this.mState == STATE_DISCONNECTED)
	 {
	    throw new ATDriverError(1);
	 }
	try
	 {
	    this.mOutStream.write(b);
	    
	    // Pipes require a flush
	    if( this.mOutStream instanceof PipedOutputStream ) this.mOutStream.flush();
            if (this.showATLogging()) {
                NETDEBUG.p("PMD["+this.mDebugChannelName+"]>> dec:"+b);
            }
	 }
	catch( IOException e )
	 {
	    throw new ATDriverError( 0 );			
	 }
	catch( NullPointerException e )
	 {
	    throw new ATDriverError( 0 );			
	 }
    }

//
//	 Functions internal to this class.
//
private final String waitForResponseString(String toMatch, boolean isDialCommand)
throws ATDriverError
    {
	while (true)
	 {
	    String s = this.mReader.getNextLine();
	    // The match is tested before the final-response check, so waiting for "OK" returns the OK
	    // line itself.
	    if (s.startsWith(toMatch))
	     {
		return s;
	     }
	    else if (this.handleFinalOrUnsolicitedResponse(s, isDialCommand))
	     {
		// final response without a match
		return null;
	     }
	 }
    }

//
// Passes a line read while auto-handling is on to the unsolicited response handler.
//
private final void handleModemReaderResponse(String line)
    {
	try
	 {
	    this.handleUnsolicitedResponse(line);
	 }
	catch (Throwable t)
	 {
	    DEBUG.p("Exception during HandleUnsolicitedResponse");
	    t.printStackTrace();
	 }
    }
	
//
// Returns true on a final response (OK, or NO CARRIER when not in in-band unsolicited
// mode), throws ModemErrorResult on error results, and otherwise passes the line to
// the unsolicited response handler and returns false.
//
private final boolean handleFinalOrUnsolicitedResponse(String line, boolean isDialCommand)
throws ModemErrorResult
    {
    	if (line.startsWith("+CME ERROR"))
	 {
	    throw new ModemErrorResult(line);
	 }
    	else if (line.startsWith("+EXT ERROR"))
	 {
	    throw new ModemErrorResult(line);
	 }
    	else if (line.startsWith("+CEER ERROR") && isDialCommand == true)
	 {
	    // Only a dial command fails on +CEER ERROR. For other commands the line falls through to
	    // the unsolicited handler.
	    throw new ModemErrorResult(line);
	 }
    	else if (line.startsWith("+CMS ERROR"))
	 {
	    throw new ModemErrorResult(line);
	 }	
	else if (line.startsWith("BUSY"))
	 {
	    throw new ModemErrorResult(line);
	 }	
    	else if (line.startsWith("NO ANSWER"))
	 {
	    throw new ModemErrorResult(line);
	 }	
	else if (line.startsWith("NO DIALTONE"))
	 {
	    throw new ModemErrorResult(line);
	 }	
    	else if (line.startsWith("NO CARRIER"))
	 {
	    // In in-band mode, NO CARRIER fails a dial command. Other commands pass it to the handler
	    // and keep waiting. Outside that mode it is a final response like OK.
	    if (sModeInBandUnsolicited == true)
	     {
		// if this is a dial command return it as an error
		// else try to handle this as an unsolicited callback
		if (isDialCommand == true)
		 {
		    throw new ModemErrorResult(line);
		 }
		else
		 {
		    try
		     {
			this.handleUnsolicitedResponse(line);
		     }
		    catch (Throwable t)
		     {
			DEBUG.p("Exception during HandleUnsolicitedResponse");
			t.printStackTrace();
		     }
		    return false;
		 }
	     }
	    else
	     {
		return true;
	     }
	 }
    	else if (line.startsWith("ERROR"))
	 {
	    throw new ModemErrorResult(line);
	 }
    	else if (line.startsWith("OK"))
	 {		
	    return true;
	 }

	// it isn't any of the above
	// so treat it as being not solicited
	try
	 {
	    this.handleUnsolicitedResponse(line);
	 }
	catch (Throwable t)
	 {
	    DEBUG.p("Exception during HandleUnsolicitedResponse");
	    t.printStackTrace();
	 }
	// Anything unrecognized is treated as unsolicited, and the wait goes on.
	return false;
    }

//
//	This handles all of the unsolicited responses that come in.  Intended for override by sub-
// classes
//
protected void handleUnsolicitedResponse(String line)
    { }

private final boolean showATLogging() {

    boolean showLog = false;
    // Each channel has its own debug bit. Channels other than 1, 3, 4 and 5 never log.
    if( 
        ((mChannel == 1) && ((sDebugFlags & DEBUG_FLAG_UNSOL) != 0)) ||
        ((mChannel == 3) && ((sDebugFlags & DEBUG_FLAG_CH1 ) != 0)) ||
        ((mChannel == 4) && ((sDebugFlags & DEBUG_FLAG_CH2 ) != 0)) ||
        ((mChannel == 5) && ((sDebugFlags & DEBUG_FLAG_CH3 ) != 0))
    ) {
        showLog = true;
    }
    
    return showLog;
}

public static boolean safeToEnterSleep() {
    synchronized (ATDriver.sInstances) {
	// With the radio off, the channels are not consulted.
	if (!Hardware.isRadioEnabled()) {
	    DEBUG.p("ATDriver: radio not on, safe to enter sleep");
	    return true;
	}
	int sz = ATDriver.sInstances.size();
	for (int i = 0; i < sz; i++) {
	    ATDriver d = (ATDriver) ATDriver.sInstances.get(i);
	    // Every registered driver must be initialized or have failed to open, and none may be
	    // mid-command. With no drivers registered, the answer is true.
	    if (d.mState == STATE_OPEN_ERROR ||
		d.mState == STATE_INITIALIZED) {		
	    }
	    else {
		DEBUG.p("ATDriver: channels not initialized yet; not safe to enter sleep");
		DEBUG.p("ATDriver: channel "+d.mDebugChannelName+" state: "+d.mState);
		return false;
	    }
	    if (d.mWaitingForResponse) {
		DEBUG.p("ATDriver: waiting for a response; can't go to sleep");
		return false;
	    }
	}
	return true;
    }    
}

//
//	SetBusyFlag
//	Sets the "we are busy flag"
//
private final void setBusyFlag( boolean inBusy )
    {
	// Read by safeToEnterSleep on other threads.
	this.mWaitingForResponse = inBusy;
    }



private final void initialize()
    {
	this.mChannel = -1;
	this.mDebugChannelName = "";
	this.mAsyncRecords = new ArrayList();
	this.mState = STATE_OPENING;
	this.mDebugLastWrite = "";
	this.mLongTimeout = false;
	this.mResyncOnShortTimeout = false;
	this.mWaitingForResponse = false;
    }


//---------------------------------------------------------------------------------------------
// INSTANCE DATA
//
private ModemReader mReader;

private String mDebugChannelName;

private AsyncSender mAsyncSender;
private ArrayList mAsyncRecords;

private ATInterface mATInterface;
private InputStream mInStream;
private OutputStream mOutStream;

int mState;

private int mChannel;
private String mDebugLastWrite;

// Indicates that the command in progress was set to have
// a long timeout
private boolean mLongTimeout;
private boolean mResyncOnShortTimeout;
private boolean mWaitingForResponse;

//
// public init function
//
public final void init()
    {
	synchronized (this)
	 {
	    // Repeated calls create only one reader.
	    if (this.mReader == null)
	     {
		// create the ModemReader
		this.mReader = new ModemReader();
	     }
	 }
    }

//
// Some methods to call on successful open/close.
//
protected void onChannelClose()
    { }
protected void onChannelAvailable()
    { }


// construct the driver for the given channel and register it
public ATDriver(int Channel,String debugChannelName)
    {
	this.initialize();
	this.mDebugChannelName = debugChannelName;

	this.mChannel = Channel;

	// Registered at construction, so safeToEnterSleep counts the driver while it is still in
	// STATE_OPENING.
	synchronized (sInstances)
	 {
	    sInstances.add(this);
	 }	
    }

}
