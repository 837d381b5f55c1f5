/*
 * Base class for an IM service provider that answers IPC requests. register publishes this
 * listener under an IPC service name and records the service with IMServices. Incoming messages
 * with the query code go first to onMessageReceived, and only when that returns code 0 are they
 * routed by their "action" string to chat, chatRoom, addBuddy, getGroups, logon or logoff, whose
 * defaults all succeed with code 0. onMessageProcessed then sees the final result. For chat
 * requests the incoming IPC is kept statically so the provider can later answer the caller through
 * returnToIPCCaller.
 */
package danger.messaging;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.util.DEBUG;

public class IMIPCServices extends Listener
{
    private static final int IMIPC_QUERY_WHAT = 1768778099;

    /** Calling IPC message. Clients should access this via {@link #getCallingIPC()}. */
    private static IPCIncoming mCallingIPC;
    /** Does {@link #mCallingIPC} contain a valid value? Clients should use {@link #isReturnToCallerSafe()}. */
    private static boolean mReturnToCallerSafe;

    public final void register(String iName, String iLabel, String iIPCserviceName)
    {
        Registrar.registerProvider(iIPCserviceName, this, IMIPC_QUERY_WHAT);
        IMServices.registerIMService(iName, iLabel, iIPCserviceName);
    }

    public final boolean receiveEvent(Event e)
    {
        // incoming IPC
        if ((e.type == EventType.EVENT_MESSAGE)
            && (e.what == IMIPC_QUERY_WHAT))
        {
            IPCIncoming ipc = (IPCIncoming)e.argument;
            // A non-zero code from the override skips the default dispatch and is passed unchanged
            // to onMessageProcessed.
            IMIPCResult result = onMessageReceived(ipc);
            if (result.getCode() == 0)
                result = handleMessage(ipc);

            onMessageProcessed(ipc, result);
            return true;
        }
        else
            return false;
    }

    // Override methods

    /**
     *
     * @param iIPC
     * @return a result with code 0 if the default handler should
     *         be invoked.
     */
    public IMIPCResult onMessageReceived(IPCIncoming iIPC)
    {
        return new IMIPCResult(0, null);
    }

    public void onMessageProcessed(IPCIncoming iIPC, IMIPCResult iResult)
    {
    }

    private final IMIPCResult handleMessage(IPCIncoming iIPC)
    {
        IPCMessage message = iIPC.getMessage();
        // A missing or unrecognised action leaves this code at -1.
        IMIPCResult result = new IMIPCResult(-1, null);

        String action = message.findString("action");
        if (action == null)
            return result;

        if (action.equals("chat"))
        {
            // Only chat stores the caller, and it does so before the chat override runs, so the
            // override can reach it through getCallingIPC.
            setCallingIPC(iIPC);
            result = chat(message.findString("buddy"),
                          message.findString("message"));
        }
        else if (action.equals("chatroom"))
            result = chatRoom(message.findString("room"),
                              message.findStringArray("buddies"));
        else if (action.equals("addbuddy"))
            result = addBuddy(message.findString("buddy"),
                              message.findString("group"));
        else if (action.equals("groups"))
            result = getGroups(message);
        else if (action.equals("logon"))
            result = logon(message.findString("name"),
                           message.findString("password"));
        else if (action.equals("logoff"))
            result = logoff();

        return result;
    }

    public IMIPCResult chat(String iBuddyName, String iMessage)
    {
        return new IMIPCResult(0, null);
    }

    public IMIPCResult chatRoom(String iRoom, String[] iRequestedBuddies)
    {
        return new IMIPCResult(0, null);
    }

    public IMIPCResult addBuddy(String iBuddyName, String iGroup)
    {
        return new IMIPCResult(0, null);
    }

    public IMIPCResult getGroups(IPCMessage oMessage)
    {
        // The default answer adds an empty groups array to the incoming message itself.
        oMessage.addItem("groups", new String[0]);

        return new IMIPCResult(0, null);
    }

    public IMIPCResult logon(String iName, String iPassword)
    {
        return new IMIPCResult(0, null);
    }

    public IMIPCResult logoff()
    {
        return new IMIPCResult(0, null);
    }

    /**
     * Clients of IM messages coming in from the network can use this method to
     * retrieve the IPCIncoming data so that the return parameters can be
     * modified.
     */
    public static IPCIncoming getCallingIPC()
    {
        return mCallingIPC;
    }

    /**
     * @hide
     */
    public static void setCallingIPC(IPCIncoming iCallingIPC)
    {
        // A null argument is ignored, so an earlier caller stays stored and still marked safe.
        if (iCallingIPC != null)
        {
            mCallingIPC = iCallingIPC;
            mReturnToCallerSafe = true;
        }
    }

    public static boolean isReturnToCallerSafe()
    {
        return mReturnToCallerSafe;
    }

    public static boolean returnToIPCCaller()
    {
        boolean ret = false;
        if (isReturnToCallerSafe())
        {
            if (getCallingIPC() != null)
            {
                // Completes the stored IPC once, then clears both the IPC and the flag, so a
                // second call returns false until another chat arrives.
                Registrar.completeIPCReturnToSender(getCallingIPC());
                mReturnToCallerSafe = false;
                mCallingIPC = null;

                ret = true;
            }
            else
            {
                DEBUG.p("Calling IPC is null, no caller to return");
            }
        }

        return ret;
    }
}
