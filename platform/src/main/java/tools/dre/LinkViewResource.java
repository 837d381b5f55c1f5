/*
 * Describes a link-view control. The constructor sets its control type and header, getRDBSize adds
 * the 4-byte header to the base control's size, and output writes the linkView name before the
 * base control's data.
 */
package tools.dre;

import java.io.PrintStream;

class LinkViewResource extends ControlResource implements Cloneable
{
    /**
     * Fixed 4-byte header added to the base control's size.
     */
    private int   m_headerSize;

    public LinkViewResource()
    {
        setControlType(kControlType_LinkView);
        m_headerSize = 4;
    }

    public int getRDBSize()
    {
        return m_headerSize + super.getRDBSize();
    }

    public void outputToStream(PrintStream output, int rowIndent)
    {
        outputItemName(output, rowIndent, "linkView");
        super.outputToStream(output, rowIndent);
    }
}
