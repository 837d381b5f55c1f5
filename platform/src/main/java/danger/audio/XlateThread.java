/*
 * Drives an audio format translation through AudioManager on its own thread. The constructor
 * starts the translation; run then polls Format.translateProgress until it reaches 100 or abort is
 * set. On completion mComplete is sent with the encoded bytes as its argument; with no result, or
 * after an abort, mFailed is sent instead. abort(true) clears mFailed first, so that abort sends
 * no event.
 */
package danger.audio;

import danger.app.Event;

class XlateThread extends Thread
{
    private int mProgress, mLastProgress;
    private Event mFailed, mComplete;
    /**
     * Volatile so that an abort() from another thread is seen by the polling loop in run.
     */
    private volatile boolean mAbort;

    public void run()
    {
        if (AudioManager.getDebugLevel() > 1)
        {
            System.out.println("AUDIO: xlate started");
        }
         // The do-while polls at least once even when the constructor has already set mAbort; it
         // then ends at progress 100 or on abort.
         do
         {
             // give time back for encoding
             synchronized(this)
             {
                Thread.yield();
                 mProgress = Format.translateProgress();
                 if (mProgress != mLastProgress)
                 {
                    if (AudioManager.getDebugLevel() > 1)
                    {
                        System.out.println("AUDIO: xlate progress "
                          + mLastProgress);
                    }
                     mLastProgress = mProgress;
                 }
             }
         }   while (!mAbort && mProgress < 100);
         
         if (!mAbort)
         {
            byte[] encodedData = AudioManager.translateResult();
    
            if (encodedData != null)
            {
               if (AudioManager.getDebugLevel() > 1)
               {
                   System.out.println("AUDIO: xlate ok "
                       + encodedData);
               }
                if (mComplete != null)
                {
                   mComplete.argument = encodedData;
                   mComplete.sendToTarget();
                }
            }
            else
            {
                if (AudioManager.getDebugLevel() > 1)
                {
                    System.out.println("AUDIO: xlate failed, no data");
                }
                if (mFailed != null)
                {
                   mFailed.sendToTarget();
                }
            }
         }
         else
         {
            if (AudioManager.getDebugLevel() > 1)
            {
               System.out.println("AUDIO: xlate aborted");
            }
            if (mFailed != null)
            {
               mFailed.sendToTarget();
            }
         }
    }
    
    void abort(boolean quiet)
    {
       // A quiet abort drops the failure event, so run finishes without notifying anyone.
       if (quiet)
       {
          mFailed = null;
       }
       
       mAbort = true;
    }
    
    XlateThread(int sourceType, byte[] sourceData, int destType,
      int destEncodeRate, Event complete, Event failed)
    {
        mComplete = complete;
        mFailed = failed;
        mAbort = false;
        if (AudioManager.getDebugLevel() > 1)
        {
            System.out.println("AUDIO: xlate starting "
                + sourceType + " to " + destType + " @ " + destEncodeRate);
        }
         // The baseline is read before starting, so only later changes in progress are logged.
         mProgress = Format.translateProgress();
         mLastProgress = mProgress;
         // A nonzero result means the start failed; setting mAbort makes run exit after one poll
         // and send mFailed.
         if (AudioManager.translateStart(sourceType, sourceData, destType,
           destEncodeRate) != 0)
         {
            System.out.println("AUDIO: xlate failed");
            mAbort = true;
         }
    }
}
