/*
 * Radio status view control resource that is not focusable, writes itself under the item name
 * "radioStatusView", and adds a header of 4 to the base control's size; nothing shown changes that
 * header.
 */
package tools.dre;

import java.io.PrintStream;

class RadioStatusViewResource extends ControlResource
{
    private int         m_headerSize;

    public RadioStatusViewResource()
    {
        super();

        setControlType(kControlType_RadioStatusView);
        m_headerSize = 4;
    }

    public boolean isFocusable() 
    {
        return false;
    }

    public int getRDBSize()
    {
        return m_headerSize + super.getRDBSize();
    }

    public void outputToStream(PrintStream out, int indent)
    {
        outputItemName(out, indent, "radioStatusView");
        super.outputToStream(out, indent);
    }
}
