package danger.system;

/**
 * Per-platform store behind Settings: named int, string and byte[] values that survive a
 * restart. Settings.installImpl() installs one; every subclass supplies all of these.
 */
public abstract class SettingsImpl
{
	/** Returns the int stored under key, or def when there is none. */
	abstract int getIntValue(String key, int def);

	abstract void setIntValue(String key, int value);

	/** Returns the string stored under key, or null when there is none. */
	abstract String getStringValue(String key);

	abstract void setStringValue(String key, String value);

	/** Returns the bytes stored under key, or null when there are none. */
	abstract byte[] getByteValue(String key);

	abstract void setByteValue(String key, byte[] data);

	/** Removes the value stored under key. */
	abstract void remove(String key);

	/** Removes every value. */
	abstract void clear();

	/** Writes the values to permanent storage. */
	abstract void save();

	/** Reads the values back from permanent storage. */
	abstract void restore();

	/**
	 * Returns the keymap of the simulator's keyboard, in the form of the system string array
	 * that the device reads for its keyboard locale.
	 */
	abstract String[] getSimKeymap();
}
