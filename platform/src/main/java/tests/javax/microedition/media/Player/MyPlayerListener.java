/*
 * Records Player events as flags and counters under the object's own lock and calls notifyAll
 * after each event, so a test can hold the lock, reset the flags, wait, and then read what
 * arrived. Because playerUpdate is synchronized, an event cannot be recorded while the test holds
 * the lock outside wait.
 */
package tests.javax.microedition.media.Player;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class MyPlayerListener implements PlayerListener {
  private int startedCount;
  
  private int endedCount;
  private boolean updated;
  private boolean started;
  private boolean ended;
  private boolean timeStopped;
  private boolean stopped;
  private boolean closed;
  private long stoppedTime;
  
  synchronized public void playerUpdate(Player player, String event, 
		  Object eventData)
  {
	  // Set for every event, including ones not matched below, so a test can tell a timed-out wait
	  // from any delivery.
	  updated = true;
    if (event.equals(PlayerListener.STARTED)) {
    	started = true;
    	startedCount++;
    }
    else if (event.equals(PlayerListener.CLOSED))
      closed = true;
    else if (event.equals(PlayerListener.STOPPED))
      stopped = true;
    else if (event.equals(PlayerListener.END_OF_MEDIA)) {
    	ended = true;
    	endedCount++;
    }
    else if ( event.equals(PlayerListener.STOPPED_AT_TIME)) {
    	timeStopped = true;
    	// For STOPPED_AT_TIME the event data must be a Long; any other type throws
    	// ClassCastException inside the listener.
    	stoppedTime = ((Long)eventData).longValue();
    }
    
    notifyAll();
  }
  
  synchronized boolean isUpdated() {
    return updated;
  }
  
  synchronized boolean isStarted() {
    return started;
  }
  
  synchronized boolean isTimeStopped() {
	  return timeStopped;
  }
  
  synchronized boolean isStopped() {
	  return stopped;
  }
  
  synchronized boolean isClosed() {
	  return closed;
  }
  
  synchronized long getStoppedTime() {
	  return stoppedTime;
  }
  
  synchronized boolean isEnded() {
	  return ended;
  }
  
  synchronized int getStartedCount() {
	  return startedCount;
  }
  
  synchronized int getEndedCount() {
	  return endedCount;
  }
  
  synchronized void clear() {
	  // Resets both counters too; clearEnded and clearUpdated keep the counts, so a test can wait
	  // for a second END_OF_MEDIA while keeping the first.
	  updated = started = ended = timeStopped = stopped = closed = 
	    false;
	  startedCount = endedCount = 0;
	  stoppedTime = 0L;
  }
  
  synchronized void clearEnded() {
	  ended = false;
  }
  
  synchronized void clearUpdated() {
	  updated = false;
  }
  
  MyPlayerListener()
  {
	  // stoppedTime is left at its default 0.
	  updated = started = ended = timeStopped = stopped = closed = false;
	  startedCount = 0;
	  endedCount = 0;
  }
  
}
