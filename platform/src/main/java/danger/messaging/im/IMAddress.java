/*
 * Pairs a buddy name with a service provider string and treats the pair as a value. Two addresses
 * are equal when both strings are equal, and hashCode combines the same two fields so equal
 * addresses hash alike. The constants give provider strings for three services.
 */
package danger.messaging.im;

/**
 * Buddy name together with the IM service provider it belongs to.
 */
public class IMAddress {

    public static final String SERVICE_PROVIDER_AOL = "AIM";
    public static final String SERVICE_PROVIDER_YAHOO = "Yahoo!";
    public static final String SERVICE_PROVIDER_MSN = "MSN";

    String mServiceProvider;
    String mBuddyName;

    public IMAddress(String name, String serviceProvider) {
        mBuddyName = name;
        mServiceProvider = serviceProvider;
    }

    public String getBuddyName() {
        return mBuddyName;
    }

    public String getServiceProvider() {
        return mServiceProvider;
    }

    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof IMAddress))
            return false;
        IMAddress other = (IMAddress) otherObj;
        return 
            (mBuddyName.equals(other.mBuddyName)) &&
            (mServiceProvider.equals(other.mServiceProvider));
    }

    public int hashCode() {
        int h = (mBuddyName == null) ? 0 : mBuddyName.hashCode();
        // A null field counts as 0, so the hash can be computed even when a field is unset.
        return 31 * h + ((mServiceProvider == null) ? 0 : mServiceProvider.hashCode());
    }
    
    public String toString() {
    	return mBuddyName + "@" + mServiceProvider;
    }
}
