/*
 * A Runnable that waits 200 ms, ignoring any interruption, then calls
 * LayoutFrame.updateAndRestoreView.
 */
package tools.dre;

class LayoutFramePreviewUpdater implements Runnable
{
    public LayoutFramePreviewUpdater()
    {
    }

    public void run()
    {
        try
        {
            Thread.sleep(200);
        }
        catch(Exception ex) { };

        LayoutFrame.updateAndRestoreView();
    }
}
