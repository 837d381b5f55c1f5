package danger.app;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Per-platform application backend, installed once with Application.setAppImpl(). It finds the
 * bundles that the platform holds, starts applications, saves and recovers data stores, and
 * reports the permission flags of the running code. Every subclass supplies all of these.
 */
public abstract class AppImpl
{
	/**
	 * Returns the next bundle that has not been handed out yet, or null when every bundle the
	 * platform knows of has been returned. Bundle.checkForBundles() drains this.
	 */
	abstract Bundle findNextBundle();

	/**
	 * Starts the application of the given bundle: sets up its dispatcher, constructs the
	 * application through the bundle and sends it the launch event.
	 */
	abstract void launchApp(Bundle bundle);

	/**
	 * Returns the permission bits of the calling code: 0x01 allows system access and 0x02
	 * network access.
	 */
	abstract int getFlags();

	/**
	 * Opens the stream that DataStore.flattenStores() writes the named store into.
	 */
	abstract OutputStream makeDataStoreOutputStream(String name) throws IOException;

	/**
	 * Returns the next data store saved by an earlier run, or null when none is left.
	 */
	abstract DataStore recoverDataStore();
}
