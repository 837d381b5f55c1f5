package danger.io;

/**
 * One service host that a SessionLocationResult names: Service connects to it next.
 */
public class LocationRecord {
    public String  mIPAddr;
    public int     mPort;
    public short   mRetryCount;
    public boolean mUseEncryption;
}
