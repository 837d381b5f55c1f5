/*
 * Holds a labeled grid: an ordered list of rows kept alongside the container's own items, plus gap
 * attributes and column flags. addRow records each row both in m_rows and as a container item, and
 * deleteWidget removes a widget from both. The header size starts at 8 and rises to 12 once either
 * gap is set; getRDBSize adds it to the container's size. outputToStream writes the container
 * output, then each row in list order, then the closing tag.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class LabeledGridResource extends ContainerResource
{
    private Vector  m_rows;
    private int     m_headerSize;

    public static final String kFlag_FixedWidthLeftCol  = "fixedWidthLeftColumn";
    public static final String kFlag_FixedWidthRightCol = "fixedWidthRightColumn";
    
    private static final String kAttribute_HGap = "horizontalGap";
    private static final String kAttribute_VGap = "verticalGap";

    /**
     * Builds a new grid with one default row and fill-to-right set to "0".
     */
    public static LabeledGridResource create()
    {
        LabeledGridResource grid = new LabeledGridResource();
        LabeledGridRow row0 = LabeledGridRow.create();
        
        grid.addRow(row0);

        // Set one by default
        grid.setFillToRight("0", null); 
        return grid;
    }

    public LabeledGridResource()
    {
        setControlType(kControlType_LabeledGrid);
        // This is the header size before any gap is set. setHGap and setVGap raise it to 12, and
        // nothing in this class lowers it again.
        m_headerSize = 8;
        
        m_rows = new Vector();
    }

    public void deleteWidget(DangerResource resource)
    {
        super.deleteWidget(resource);
        // Vector.remove returns false and changes nothing when the resource is not one of the
        // rows.
        m_rows.remove(resource);
    }

    public boolean setHGap(String value, String commentData) { return setHGap(new RsrcString(value), commentData); }
    public boolean setHGap(RsrcString value, String commentData)
    {
        // The header grows even when setAttribute reports that the value did not change.
        if  (m_headerSize < 12)
            m_headerSize = 12;

        return setAttribute(kAttribute_HGap, value, commentData);
    }
    
    public boolean setVGap(String value, String commentData) { return setVGap(new RsrcString(value), commentData); }
    public boolean setVGap(RsrcString value, String commentData)
    {
        if  (m_headerSize < 12)
            m_headerSize = 12;

        return setAttribute(kAttribute_VGap, value, commentData);
    }
    
    public void addRow(LabeledGridRow row)
    {
        m_rows.addElement(row);
        addItem(row);
    }

    public void addRow(LabeledGridRow row, int rowNumber)
    {
        // rowNumber must be between 0 and getNumRows(), or Vector throws. addItem is called
        // without the position.
        m_rows.insertElementAt(row, rowNumber);
        addItem(row);
    }

    public int getNumRows()
    {
        return m_rows.size();
    }

    public LabeledGridRow getRow(int index)
    {
        return (LabeledGridRow)(m_rows.elementAt(index));
    }

    public int getRowNumber(LabeledGridRow rowToFind)
    {
        int rows = getNumRows();

        // Rows are matched by identity. The method returns -1 when the row is not in this grid.
        for (int row = 0; row < rows; ++row)
        {
            if (getRow(row) == rowToFind)
                return row;
        }

        return -1;
    }

    public int getHGapInt()
    {
        String sizeText = getHGap();
        // An unset gap yields 2. A value that is not a plain integer, such as "3px", makes the
        // Integer constructor throw NumberFormatException.
        if  (sizeText== null)
            return 2;

        Integer size = new Integer(sizeText);
        return size.intValue();
    }

    public int getVGapInt()
    {
        String sizeText = getVGap();
        if  (sizeText== null)
            return 2;

        Integer size = new Integer(sizeText);
        return size.intValue();
    }

    public String getHGap()
    {
        return getAttribute(kAttribute_HGap);
    }

    public String getVGap()
    {
        return getAttribute(kAttribute_VGap);
    }

    public int getRDBSize()
    {
        // For example, with a gap set and a base size of 40, the result is 12 + 40 = 52.
        return m_headerSize + super.getRDBSize();
    }

    public void outputToStream(PrintStream output, int rowIndent, boolean clipBoard)
    {
        outputItemName(output, rowIndent, "labeledGrid");
        super.outputToStream(output, rowIndent, clipBoard);

        int numRows = m_rows.size();
        
        for (int idx = 0; idx < numRows; ++idx)
        {
            LabeledGridRow row = (LabeledGridRow)m_rows.elementAt(idx);
            row.outputToStream(output, rowIndent);
        }
        
        outputEndTag(output, rowIndent, "endLabeledGrid");
    }
}
