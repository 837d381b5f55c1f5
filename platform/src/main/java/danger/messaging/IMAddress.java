package danger.messaging;

/**
 * Holds a buddy name and a service provider string, set by the constructor and read through
 * getters; code in the same package can also reach the fields directly.
 */
public class IMAddress
{
    String mBuddyName;
    String mServiceProvider;
    
    public String getBuddyName()
    {
        return mBuddyName;
    }
    
    public String getServiceProvider()
    {
        return mServiceProvider;
    }
    
    public IMAddress(String iBuddyName, String iServiceProvider)
    {
        mBuddyName = iBuddyName;
        mServiceProvider = iServiceProvider;
    }
    
}
