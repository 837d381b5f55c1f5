package danger.content;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;

/**
 * Debugging commands for the content manager on internal builds, sent to the "content" provider
 * with the command text in "usb_data": "handlers", "listeners", "batches" and "all" write the
 * matching tables to the content log; "update PATH" re-scans a path; "rebuild" rebuilds the store.
 */
class DebugServices extends Listener
{
    private static final int CONTENT_QUERY_WHAT = 0x1000;

    DebugServices(Dispatcher dispatcher)
    {
        super(dispatcher);

        if (!Registrar.registerProvider("content", this, CONTENT_QUERY_WHAT)){
            ContentManager.log.error("unable to register the content debug services");
        }
    }

    public boolean receiveEvent(Event e)
    {
        if (e.type == EventType.EVENT_MESSAGE && e.what == CONTENT_QUERY_WHAT){
            IPCMessage message = ((IPCIncoming) e.argument).getMessage();
            byte[] data = message.findByteArray("usb_data");

            if (data != null){
                handleCommand(new String(data).trim());
            }
            return true;
        }
        return super.receiveEvent(e);
    }

    private void handleCommand(String command)
    {
        if (command.equals("handlers")){
            ContentManager.dumpHandlers();
        } else if (command.equals("listeners")){
            ContentManager.dumpStoreListeners();
            ContentManager.dumpContentListeners();
        } else if (command.equals("batches")){
            ContentManager.dumpBatchPaths();
        } else if (command.equals("all")){
            ContentManager.dumpHandlers();
            ContentManager.dumpStoreListeners();
            ContentManager.dumpContentListeners();
            ContentManager.dumpBatchPaths();
        } else if (command.startsWith("update ")){
            ContentManager.forceUpdate(command.substring("update ".length()).trim());
        } else if (command.equals("rebuild")){
            ContentManager.forceStoreRebuild();
        } else {
            ContentManager.log.error("unknown content debug command: " + command);
        }
    }
}
