/*
 * Holds process-wide DataStore settings in a single eagerly created instance: an auto-sync
 * interval with a five-minute floor, a debug flag that gates debugPrint, a transaction-class flag
 * that can only change when the configured service host is on a fixed list, and the startup state.
 * Auto-sync timer queries are forwarded to SysApp. The setters are synchronized on the instance,
 * while the getters read the fields directly.
 */
package danger.datastore;

import danger.system.Config;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.util.DEBUG;
import danger.util.instrumentation.InstrumentationManager;

public class DataStoreManager
{
	private static final int MIN_AUTO_SYNC_TIME_INTERVAL = 5 * 60 * 1000; // 5 minutes
	/**
	 * Created during class initialisation, so the constructor, and with it the service host
	 * lookup, runs the first time the class is used.
	 */
	private static DataStoreManager sMe = new DataStoreManager();
	private boolean mUseTransactionClassVersion3 = false;
	private boolean mDebug = false;
	/**
	 * Interval in milliseconds; it starts at the minimum of 300000 and can only be raised through
	 * setAutoSyncTimeInterval.
	 */
	private int mAutoSyncTimeInterval = MIN_AUTO_SYNC_TIME_INTERVAL;
    /**
     * Holds one of the k startup constants below; setStartupState stores any int without checking
     * it.
     */
    private int mStartupState = kInitializing;
    
    // startup states
    public static final int kInitializing = 0;
    public static final int kRecoveringDataStores = 1;
    public static final int kDataStoreRecoveryComplete = 2;
    public static final int kActivatingDataStores = 3;
    public static final int kDataStoreActivationComplete = 4;
    public static final int kNormalStartupComplete = 5;
	
	private DataStoreManager()
	{
		// Takes effect only when getAllowsTransactionClassVersionToBeSet is true; otherwise the
		// flag keeps its false default.
		setUseTransactionClassVersion3( true );
	}

	public int getAutoSyncTimeInterval()
	{
		return mAutoSyncTimeInterval;
	}

	public int getMinAutoSyncTimeInterval()
	{
		return MIN_AUTO_SYNC_TIME_INTERVAL;
	}

	public synchronized void setAutoSyncTimeInterval(int milliSeconds) throws DataStoreIllegalValueException
	{
		// Rejects anything below 300000 ms and leaves the current interval unchanged: 60000
		// throws, while 300000 is accepted.
		if( milliSeconds < getMinAutoSyncTimeInterval() )
			throw new DataStoreIllegalValueException(
				"The minimum DataStore autosync time interval cannot be set to a value smaller than " +
				MIN_AUTO_SYNC_TIME_INTERVAL );
		
		mAutoSyncTimeInterval = milliSeconds;
	}
	
	/**
	 ****************************************************************
	 ** Get the DataStoreManager singleton.
	 * @return
	 ****************************************************************
	 */
	public synchronized static DataStoreManager getInstance()
	{
		return sMe;
	}

	public boolean getUseTransactionClassVersion3()
	{
		return mUseTransactionClassVersion3;
	}

	/**
	 *******************************************************************
	 ** This flag determines if setUseTransactionClassVersion3 will work. If not
	 ** getUseTransactionClassVersion3 keeps returning its current value.
	 * @return
	 */
	public boolean getAllowsTransactionClassVersionToBeSet()
	{
		// Compares the host from Settings against five exact names with case-sensitive equals; any
		// other host returns false.
		return ( Settings.getServiceHost().equals("dispatch-daily.service.example")
				|| Settings.getServiceHost().equals("dispatch-staging.service.example")
				|| Settings.getServiceHost().equals("dispatch-qa.test.example")
				|| Settings.getServiceHost().equals("dispatch-trial.service.example")
				|| Settings.getServiceHost().equals("dynamic.service.example"));
	}

	public synchronized void setUseTransactionClassVersion3(boolean useVersion3)
	{
		// Ignores the request silently when the host is not listed, so callers must read
		// getUseTransactionClassVersion3 to learn the value actually in effect.
		if (getAllowsTransactionClassVersionToBeSet())
			mUseTransactionClassVersion3 = useVersion3;
	}
	
	public boolean getDebug()
	{
		return mDebug;
	}

	public synchronized void setDebug(boolean debug)
	{
		mDebug = debug;
	}
	
	/**
	 *******************************************************************
	 * Print debug message for DataStore classes when debugging is on.
	 * @param debugString
	 */
	public void debugPrint(String debugString)
	{
		// Messages reach DEBUG only while setDebug(true) is in effect.
		if (mDebug)
			DEBUG.p(debugString);
	}

	/**
	 ***********************************************************************
	 * Whether the Auto Sync timer for datastores is turned on
	 * @return
	 */
	public boolean getAutoSyncTimerTurnedOn()
	{
		// Delegates to SysApp; this class keeps no timer state of its own.
		return SysApp.getAutoSyncTimerTurnedOn();
	}
	
	/**
	 ***********************************************************************
	 * Get Auto Sync timer (SystemTimer object) for datastores
	 * @return
	 */
	public SystemTimer getAutoSyncTimer()
	{
		return SysApp.getAutoSyncTimer();
	}
	
	/**
	 ***********************************************************************
	 * Get the time when the last autosync was completed.
	 * @return
	 */
	public int getLastAutoSyncTime()
	{
		return SysApp.getLastAutoSyncTime();
	}
	
	public int getStartupState()
	{
		return mStartupState;
	}
	
	public void setStartupState( int state )
	{
        // In internal builds, logs each transition with both the old and new state before the new
        // value is stored.
        if ( Config.INTERNAL )
        {
            InstrumentationManager.logDeviceMessage( 2, 2, "Changing DataStoreManager state from "+mStartupState+" to "+state );
        }
		mStartupState = state;
	}
	
	public boolean isStartupComplete()
	{
		// Counts the two intermediate completion states as complete too: states 2, 4 and 5 return
		// true, while 0, 1 and 3 return false.
		return ( mStartupState == kNormalStartupComplete ||
				mStartupState == kDataStoreRecoveryComplete ||
				mStartupState == kDataStoreActivationComplete );
	}
}
