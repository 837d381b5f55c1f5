package danger.system;

/**
 * The SysApp background thread: it runs SysApp.run(), the loop that performs due auto-syncs and
 * flushes the settings to flash.
 */
final class SysAppThread extends Thread
{
	private final SysApp mSysApp;

	SysAppThread(SysApp sysApp)
	{
		super("SysAppThread");
		mSysApp = sysApp;
		setDaemon(true);
	}

	public void run()
	{
		mSysApp.run();
	}
}
