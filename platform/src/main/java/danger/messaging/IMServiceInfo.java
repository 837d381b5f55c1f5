package danger.messaging;

/**
 * Describes an IM service that an application registered through IMServices: its name, the label
 * shown to the user and the name of the IPC service that carries its requests.
 */
public class IMServiceInfo
{
    private final String mName;
    private final String mLabel;
    private final String mIPCServiceName;

    public IMServiceInfo(String iName, String iLabel, String iIPCServiceName)
    {
        mName = iName;
        mLabel = iLabel;
        mIPCServiceName = iIPCServiceName;
    }

    public String getName()
    {
        return mName;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public String getIPCServiceName()
    {
        return mIPCServiceName;
    }
}
