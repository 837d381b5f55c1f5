/*
 * Packs a frame, one of its text-edit action codes and an optional argument into a Runnable. The
 * edit commands queue it with EventQueue.invokeLater, and when it runs it calls the frame's
 * performTextEditAction.
 */
package tools.dre;

class TextEditHandler implements Runnable
{
    TextEditFrame m_frame;
    int               m_action;
    Object            m_arg;
    
    public TextEditHandler (TextEditFrame frame, int action)
    {
        this (frame, action, null);
    }
    //--------------------------------------------------------------------------------------------------------------------------
    public TextEditHandler (TextEditFrame frame, int action, Object arg)
    {
        m_frame = frame;
        m_action = action;
        m_arg = arg;
    }

    //--------------------------------------------------------------------------------------------------------------------------
    public void run ()
    {
        m_frame.performTextEditAction (m_action, m_arg);
    }
}
