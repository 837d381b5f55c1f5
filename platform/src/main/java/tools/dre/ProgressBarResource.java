/*
 * Progress bar control resource that stores its min and max values as attributes and keeps a
 * header size that is added to the control's binary size. The header starts at 4; setting a min
 * raises it to at least 8, and setting a max raises it to 12. Nothing shown lowers it, so the size
 * reflects the largest field ever set.
 */
package tools.dre;

import java.io.PrintStream;

class ProgressBarResource extends ControlResource
{
    private int             m_headerSize;   // 4 if no min or max value, 8 if min value is set, otherwise 12

    private static final String kAttribute_MinValue = "minValue";
    private static final String kAttribute_MaxValue = "maxValue";

    public static ProgressBarResource create()
    {
        ProgressBarResource res = new ProgressBarResource();
        // Seeds the fill-to-right setting with "0" and no comment.
        res.setFillToRight("0", null);
        
        return res;
    }

    public ProgressBarResource()
    {
        super();

        setControlType(kControlType_ProgressBar);
        m_headerSize = 4;
    }

    public boolean setMinValue(String value, String comment)
    {
        return setMinValue(new RsrcString(value), comment);
    }

    public boolean setMinValue(RsrcString rsrcVal, String comment)
    {
        // The header is raised before the attribute is stored and stays at 12 if a max was already
        // set.
        if (m_headerSize < 8)
            m_headerSize = 8;

        return setAttribute(kAttribute_MinValue, rsrcVal, comment);
    }

    public boolean setMaxValue(String value, String comment)
    {
        return setMaxValue(new RsrcString(value), comment);
    }

    public boolean setMaxValue(RsrcString rsrcVal, String comment)
    {
        if (m_headerSize < 12)
            m_headerSize = 12;

        return setAttribute(kAttribute_MaxValue, rsrcVal, comment);
    }
    
    public boolean isFocusable()
    {
        return false;
    }
    
    public String getMinValue()
    {
        return getAttribute(kAttribute_MinValue);
    }

    public String getMaxValue()
    {
        return getAttribute(kAttribute_MaxValue);
    }

    public int getRDBSize()
    {
        // Example: after only setMaxValue has run, this returns 12 plus the base control's size.
        return m_headerSize + super.getRDBSize();
    }

    public void outputToStream(PrintStream out, int indent)
    {
        outputItemName(out, indent, "progressBar");
        super.outputToStream(out, indent);
    }
}
