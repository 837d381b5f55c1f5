package danger.messaging;

import java.util.Vector;

/**
 * IMServices' own record of a registered IM service: the public description, whether the user
 * is logged on, and the buddies online, kept sorted.
 */
class PrivateIMServiceInfo
{
    IMServiceInfo mBaseInfo;
    boolean mLoggedIn;
    Vector mOnlineBuddies = new Vector();
}
