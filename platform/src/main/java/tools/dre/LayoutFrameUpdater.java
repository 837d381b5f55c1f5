/*
 * A Runnable that waits 200 ms, ignoring any interruption, then tells its frame to update its
 * layout frame immediately.
 */
package tools.dre;

class LayoutFrameUpdater implements Runnable
{
    RsrcFrame m_frame;
    
    public LayoutFrameUpdater(RsrcFrame frame)
    {
        m_frame = frame;
    }

    public void run()
    {
        try
        {
            Thread.sleep(200);
        }
        catch(Exception ex) { };
        
        m_frame.updateLayoutFrameNow();
    }
}
