package danger.app;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Simulator only: the application backend. Bundles come from the simulator's bundle files
 * (SimLoader), each application runs its own dispatcher on its own thread, and data stores are
 * saved and recovered through SimHeap. All code in the simulator is trusted, so it holds both the
 * system and the network permission.
 */
public class SimAppImpl extends AppImpl
{
	Bundle findNextBundle()
	{
		return SimLoader.nextBundle();
	}

	/**
	 * Gives the bundle a dispatcher and starts the thread that constructs the application and
	 * then delivers its events. The launch event itself is sent by the bundle on its first resume
	 * or suspend.
	 */
	void launchApp(final Bundle bundle)
	{
		final Dispatcher dispatcher = new Dispatcher();
		bundle.mDispatcher = dispatcher;
		Thread t = new Thread(bundle.mClassName) {
			public void run() {
				// The application must be constructed on its own thread: it records itself as
				// that thread's current application.
				Application app = bundle.startApp();
				if (app == null) {
					bundle.mDispatcher = null;
					bundle.mRunning = false;
					return;
				}
				bundle.mApp = app;
				dispatcher.run();
			}
		};
		t.start();
	}

	int getFlags()
	{
		return kAllowSystem | kAllowNetwork;
	}

	OutputStream makeDataStoreOutputStream(String name) throws IOException
	{
		return SimHeap.openDataStore(name);
	}

	DataStore recoverDataStore()
	{
		return SimHeap.nextDataStore();
	}

	private static final int kAllowSystem = 0x01;
	private static final int kAllowNetwork = 0x02;
}
