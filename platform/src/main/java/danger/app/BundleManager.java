package danger.app;

import danger.system.Hardware;
import danger.system.SysApp;

import java.util.Vector;

/**
  * Provides methods for storing and accessing bundles in the user's flash 
  * library, for the convenience of developers.
  */

public class BundleManager
{

    /**
      * Installs a given bundle and, if the installation succeeds, checks
      * for newly installed bundles.
      *
      * @param data     byte array containing RMF data
      */

    public static void installBundle(byte[] data) {
        // Rejected before calling the installer, so a null never reaches it.
        if (data == null) throw(new NullPointerException("no data"));
        // Rescans only when the installer returns 0. Any other result leaves the bundle list
        // unchanged.
        if (SysApp.installBundle(data) == 0)
            Bundle.checkForBundles();
    }

    /**
      * Saves a bundle to the user's flash library. Throws a
      * SecurityException if the bundle does not belong to a developer.
      *
      * @param bundle   Bundle to save. The bundle does not have to be
      *                 the bundle of the current app.
      * @see #isBundleSaved(Bundle)
      */

    public static void saveBundle(Bundle bundle)
    {
        // Only developer bundles may be saved. Any other bundle raises SecurityException and
        // nothing is written.
        if (isDeveloperBundle(bundle))
            Hardware.saveBundleToFlash(bundle);
        else
            throw(new SecurityException("non-developer bundle"));
    }


    /**
      * Discards a bundle. Throws a SecurityException if the bundle does not
      * belong to a developer.
      *
      * @param bundle           Bundle to discard. The bundle does not have to
      *                         belong to the current app.
      * @param removeDataStores If true, the bundle's private data stores will
      *                         also be removed.
      */

    public static void discardBundle(Bundle bundle, boolean removeDataStores)
    {
        if (isDeveloperBundle(bundle))
            Registrar.discardApp(bundle, removeDataStores);
        else
            throw(new SecurityException("non-developer bundle"));
    }

    /**
      * Returns all bundles currently in memory, excluding system bundles.
      */

    public static Bundle[] getBundles()
    {
        Bundle[] bundles = Bundle.getList();
        Vector tmp = new Vector();
        // Filters the snapshot from getList(), so bundles added later are not included.
        for (int i=0; i<bundles.length; i++)
            if (isDeveloperBundle(bundles[i]))
                tmp.addElement(bundles[i]);
        Bundle[] filtered = new Bundle[tmp.size()];
        // An empty result is a zero-length array, never null.
        if (filtered.length > 0)
            tmp.copyInto(filtered);
        return(filtered);
    }


    /**
      * Returns whether the bundle is saved in the user's flash library.
      *
      * @param bundle   Bundle to check for.
      * @see #saveBundle(Bundle)
      */

    public static boolean isBundleSaved(Bundle bundle)
    {
        return(Hardware.isBundleSavedToFlash(bundle));
    }
    

    /**
      * Determines if a bundle belongs to a developer application.
      */

    private static final boolean isDeveloperBundle(Bundle bundle)
    {
        String name = bundle.getName();
        // A bundle counts as a developer bundle unless it is named "library" or "midp" or its name
        // starts with "apps." or "pdm.". A bundle with a null name throws here.
        return(!name.equals("library") && !name.equals("midp") &&
               !name.startsWith("apps.") && !name.startsWith("pdm."));
    }

    /**
      * This class is not to be instantiated. Usage is entirely static.
      */

    private BundleManager() { }
    
}
