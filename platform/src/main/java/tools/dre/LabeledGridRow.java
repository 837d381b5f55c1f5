/*
 * Models one grid row of up to three controls, a label, a left view and a right view, stored as
 * container items with a field naming the item in each slot. The plain addItem fills the slots in
 * order. The positioned addItem shifts existing slots right, and deleteWidget shifts them left so
 * that no hole is left. getRDBSize, contains and outputToStream all work from the slot fields.
 * Cloning empties the copy's items and slots before the base class copies this row's controls into
 * it.
 */
package tools.dre;

import java.io.PrintStream;

class LabeledGridRow extends ContainerResource
{
    private int m_headerSize;

    private ControlResource m_label;
    private ControlResource m_leftView;
    private ControlResource m_rightView;

    public static final String kFlag_DontResizeLeftView     = "dontResizeLeftView";
    public static final String kFlag_DontResizeRightView    = "dontResizeRightView";

    public static final String kFlag_AlignTop       = "alignTop";
    public static final String kFlag_AlignBottom    = "alignBottom";
    public static final String kFlag_AlignEditTextSingleLine    = "alignEditTextSingleLine";

    /**
     * The default row has a static text label and an edit text control, each with automatic size
     * and implicit position.
     */
    public static LabeledGridRow create()
    {
        LabeledGridRow row = new LabeledGridRow();
        StaticTextBoxResource label = StaticTextResource.create();
        EditTextResource rightView = new EditTextResource();

        initItemPositionAndSize(label);
        initItemPositionAndSize(rightView);
        // The edit text is the second item added, so addItem stores it in m_leftView, not
        // m_rightView.
        row.addLabelAndViews(label, rightView, null);
        
        return row;
    }

    protected Object cloneHelper(boolean recursive)
    {
        LabeledGridRow newRow = (LabeledGridRow)super.cloneHelper(recursive);
        cloneControlsTo(newRow, recursive);
        return newRow;
    }
    
    public void cloneControlsTo(LabeledGridRow newRow, boolean recursive)
    {
        // Empties the copy's items and slot fields first, so that it holds nothing before the base
        // class copies this row's controls into it.
        newRow.deleteAllWidgets();
        super.cloneControlsTo(newRow, recursive);
    }
    
    public LabeledGridRow()
    {
        setControlType(kControlType_LabeledGridRow);
        m_headerSize = 8;
    }

    /**
     * Null arguments are skipped, so a row can end up with fewer than three controls. Items are
     * added in the order label, right, left, and addItem assigns slots by that order.
     */
    public void addLabelAndViews(ControlResource labelText, ControlResource rightView, ControlResource leftView)
    {
        if (labelText != null)        addItem(labelText);
        if (rightView != null)        addItem(rightView);
        if (leftView  != null)        addItem(leftView);
    }

    private static void initItemPositionAndSize(ControlResource item)
    {
        // Give the item an implicit position and automatic width and height
        item.computeSizeAndPositionOptions(null, null);
        item.setWidth(kWidth_Auto, null, null);
        item.setHeight(kHeight_Auto, null, null);
        item.setXPosition(kPosition_Implicit, null, null);
        item.setYPosition(kPosition_Implicit, null, null);
    }
    
    public void addItem(ControlResource newItem)
    {
        super.addItem(newItem);
        // Slots fill as label, then left, then right. Any later item overwrites m_rightView.
        if      (m_label == null)      m_label = newItem;
        else if (m_leftView == null)   m_leftView = newItem;
        else                            m_rightView = newItem;
    }
    
    public void addItem(ControlResource newItem, int columnNumber)
    {
        super.addItem(newItem, columnNumber);
        // Column 0 pushes every slot one place right. For example, with label A, left B and right
        // C, inserting D gives D, A, B, and C is no longer held by any slot. Column 1 pushes the
        // left view right. Any other column replaces m_rightView.
        if (columnNumber == 0)
        {
            m_rightView = m_leftView;
            m_leftView = m_label;

            m_label = newItem;
        }
        else if (columnNumber == 1)
        {
            m_rightView = m_leftView;
            m_leftView = newItem;
        }
        else m_rightView = newItem;
    }
    
    public void deleteAllWidgets()
    {
        super.deleteAllWidgets();
        m_label         = null;
        m_leftView      = null;
        m_rightView     = null;
    }

    public void deleteWidget(DangerResource resource)
    {
        // Shift stuff down so we don't leave a hole behind
        if (m_label == resource)
        {
            m_label = m_leftView;
            m_leftView = m_rightView;
            m_rightView = null;
        }
        else if (m_leftView == resource)
        {
            m_leftView = m_rightView;
            m_rightView = null;
        }
        else if (m_rightView == resource)
        {
            m_rightView = null;
        }

        // The slots are adjusted before the base class removes the widget. A resource that is in
        // no slot goes straight to the base call.
        super.deleteWidget(resource);
    } 
    
    public int getRowNumber()
    {
        // The parent must be a LabeledGridResource or the cast throws. The result is -1 if the
        // parent does not list this row.
        LabeledGridResource parent = (LabeledGridResource)getParentContainer();
        return parent.getRowNumber(this);
    }
    
    public boolean contains(ControlResource control)
    {
        // Compares by identity. A null control returns true whenever any slot is empty.
        if (m_label == control         ||
            m_leftView == control      ||
            m_rightView == control)
            return true;

        return false;
    }    
    
    public ControlResource getLabel()
    {
        return m_label;
    }
    
    public ControlResource getLeftView()
    {
        return m_leftView;
    }

    public ControlResource getRightView()
    {
        return m_rightView;
    }
    
    public int getRDBSize()
    {
        // For example, header 8 plus a label of 20 and a left view of 30 gives 58. Empty slots add
        // nothing.
        int size = m_headerSize;
        
        if (m_label != null)      size += m_label.getRDBSize();
        if (m_leftView != null)   size += m_leftView.getRDBSize();
        if (m_rightView != null)  size += m_rightView.getRDBSize();

        return size;
    }
        
    public void outputToStream(PrintStream output, int rowIndent)
    {
        // A row is written one indent level deeper than its grid.
        outputItemName(output, rowIndent+1, "row");
        outputOptions(output);

        // Requires a label in the first slot. Each control is preceded by a newline unless the
        // control supplies its own lead-in text.
        if (m_label.hasLeadInText() == false)
            outputNewline(output);

        m_label.outputToStream(output, rowIndent + 1);

        if (m_leftView != null)
        {
            if (m_leftView.hasLeadInText() == false)
                outputNewline(output);

            m_leftView.outputToStream(output, rowIndent + 1);
        }
        if (m_rightView != null)
        {
            if (m_rightView.hasLeadInText() == false)
                outputNewline(output);

            m_rightView.outputToStream(output, rowIndent + 1);
        }
        
        outputEndTag(output, rowIndent + 1, "endRow");
    }
}
