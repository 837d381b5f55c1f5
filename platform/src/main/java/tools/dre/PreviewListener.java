/*
 * Receives callbacks from the preview window and passes focus changes and deletes on to the static
 * Preview methods. In engineer mode, deletes and moves are also queued on the AWT event queue as
 * WidgetHandler commands.
 */
package tools.dre;

import com.ixrador.preview.PreviewWindowListener;

import java.awt.EventQueue;

class PreviewListener implements PreviewWindowListener
{
    public void focusChanged(int type)
    {
        Preview.focusChanged(type);
    }

    public void deleteWidget(int ID)
    {
        // command 0 removes the control
        if (ResourceEditor.getIsEngineerMode())
            EventQueue.invokeLater(new WidgetHandler(0, ID));

        Preview.deleteWidget(ID);
    }
    
    public void moveWidget(int ID, int index)
    {
        // command 1 moves the control
        if (ResourceEditor.getIsEngineerMode())
            EventQueue.invokeLater(new WidgetHandler(1, ID, index));
    }
}
