/*
 * Receives storage, file-system and store events on the content dispatcher thread and hands each
 * to the matching static handler in ContentManager, chosen by event type and then by event.what.
 * init must run for the registered events to arrive, and ContentManager calls it only when the
 * content manager setting is enabled. Each handler catches and logs any exception, so a failing
 * event never propagates back into the dispatcher. Timer events close batch changes begun by
 * ContentManager.startBatchChange.
 */
package danger.content;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.storage.StorageManager;

/**
 * Default listener of the content dispatcher; routes storage, file system
 * and store events to the content manager.
 */
class ContentListener extends Listener {

    /**
     * Constructor
     */
    ContentListener (Dispatcher dispatcher) {
        // ContentManager installs this instance as the dispatcher's default listener, so events
        // with no other recipient arrive here.
        super(dispatcher);
    }

    /**
     * Initializes this listener by registering it with the necessary
     * managers.
     */
    public void init () {
        // Device and file-system mode events come through the storage manager, while store events
        // come through application event registration.
        StorageManager.registerStorageDeviceListener(this);
        StorageManager.registerFileSystemModeListener(this);

        // store contents changing and store state events
        Application.registerForEvent(this, -34867);
        Application.registerForEvent(this, Store.EVENT_STORE_STATE);
    }

    @Override
    public boolean receiveEvent (Event event) {
        // A handled case returns true; any other type goes to the superclass.
        switch (event.type) {
        case -134:
            // file system mode
            handleFileSystemModeChanged(event);
            break;

        case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:
            // storage device state
            handleStorageDeviceStateChanged(event);
            break;

        // Besides registered events, ContentManager.endBatchChange posts this type with what -3
        // and the batch path, which is then handled as a modification of that path.
        case -34867:
            // store contents changing
            handleFileSystemContentsChanged(event);
            break;

        case Store.EVENT_STORE_STATE:
            // store state
            handleStoreStateChanged(event);
            break;

        // Each batch timer is created with this listener as its target and its cookie as the
        // argument. endBatchChange ignores a cookie that was already removed, so a timer firing
        // after an explicit end does nothing.
        case EventType.EVENT_TIMER:
            // batch change expired
            ContentManager.endBatchChange((String)event.argument);
            break;

        default:
            return super.receiveEvent(event);
        }

        return true;
    }

    /**
     * Handles file system read-only/read-write mode changes.
     */
    public void handleFileSystemModeChanged (Event event) {
        try {
            switch (event.what) {
            // -1 stops a running scan and drops queued cache work, and -2 refreshes the store
            // mount info; each acts only when a mount exists and the store is not ready.
            case -1:
                ContentManager.handleFileSystemReadOnly();
                break;

            case -2:
                ContentManager.handleFileSystemReadWrite();
                break;

            default:
                // ignore other modes
            }
        } catch (Exception ex) {
            ContentManager.log.error("handleFileSystemModeChanged: " +
                                     "caught exception: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Handles file creation, deletion and modification events.
     */
    public void handleFileSystemContentsChanged (Event event) {
        String path = (String)event.argument;
        int flags = event.data;

        // Events that arrive while notifications are silenced are dropped for good, not queued for
        // later.
        if (!ContentManager.isNotifyEnabled()) {
            ContentManager.log.warning("FILESYSTEM CHANGED EVENT ignored... notifications silenced");
            return;
        }

        try {
            // All three cases pause the cache worker, rescan the path and then resume the worker.
            // A nonzero flags value makes ContentManager ignore the event.
            switch (event.what) {
            case -1:
                ContentManager.handleFileCreated(path, flags);
                break;

            case -2:
                ContentManager.handleFileDeleted(path, flags);
                break;

            case -3:
                ContentManager.handleFileModified(path, flags);
                break;

            default:
                ContentManager.log.warning("huh? shouldn't be here... (event.what = " + event.what + ")");
            }
        } catch (Exception ex) {
            ContentManager.log.error("handleFileSystemContentsChanged: " +
                                     "caught exception: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Handles store state changes.
     */
    public void handleStoreStateChanged (Event event) {
        try {
            // data and timestamp are forwarded unchanged, and the shown handlers do not use them.
            // A missing store completes a pending interrupt request if one is waiting; otherwise
            // it re-reads the mount info.
            switch (event.what) {
            case Store.STATE_MISSING:
                ContentManager.handleStoreMissing(event.data, event.timestamp);
                break;

            case Store.STATE_SCANNING:
                ContentManager.handleStoreScanning(event.data, event.timestamp);
                break;

            case Store.STATE_OK:
                ContentManager.handleStoreOk(event.data, event.timestamp);
                break;

            case Store.STATE_CLOSING:
                ContentManager.handleStoreClosing(event.data, event.timestamp);
                break;

            default:
                // ignore other states
            }
        } catch (Exception ex) {
            ContentManager.log.error("handleStoreStateChanged: " +
                                     "caught exception: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Handles storage device mount and unmount events.
     */
    public void handleStorageDeviceStateChanged (Event event) {
        try {
            // The cast runs inside the try, so a non-string argument is logged rather than thrown.
            String devicePath = (String)event.argument;

            switch (event.what) {
            case EventType.WHAT_STORAGE_DEVICE_MOUNTED:
                // The first mount also registers the default file handlers, and this happens only
                // once.
                ContentManager.handleDeviceMounted(devicePath);
                break;

            case EventType.WHAT_STORAGE_DEVICE_UNMOUNTED:
                // Unmounting drops all queued cache work before the mount info is updated.
                ContentManager.handleDeviceUnmounted(devicePath);
                break;

            default:
                // ignore other device states
            }
        } catch (Exception ex) {
            ContentManager.log.error("handleStorageDeviceStateChanged: " +
                                     "caught exception: " + ex.toString());
            ex.printStackTrace();
        }
    }
}
