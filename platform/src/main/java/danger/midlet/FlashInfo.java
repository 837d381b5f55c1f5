package danger.midlet;

/**
 * Per-suite information kept in the device's flash Settings. The settings key joins a kind
 * with the suite's vendor and name, so each suite has its own entry of each kind.
 */
abstract class FlashInfo
{
    /** The Settings key this information is stored under. */
    final String mSettingsKey;

    FlashInfo(String kind, String vendorName, String suiteName)
    {
	mSettingsKey = new StringBuffer()
	    .append(kind)
	    .append(':')
	    .append(vendorName)
	    .append(':')
	    .append(suiteName)
	    .toString();
    }

    /** A snapshot that revert goes back to. */
    abstract Object checkpoint();

    abstract void revert(Object checkpoint);

    abstract void restoreDefaults();

    /** Writes changed values to Settings. */
    abstract void save();
}
