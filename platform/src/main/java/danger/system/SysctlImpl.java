package danger.system;

public abstract class SysctlImpl
{
    /**
     * These methods are package-private, so implementations must live in danger.system.
     */
    abstract long getLong(String key);
    abstract String getString(String key);
    abstract void setLong(String key, long val);
    abstract void setString(String key, String val);
    abstract String getUCS2(String key);
    abstract void setUCS2(String key, String val);
    // Normally you don't call this.
    // The options strings is of the form NAME,TYPE,NAME,TYPE
    abstract String query(String key, boolean full);
};
