/*
 * Edits the shape-specific settings of a shape control: shape type, frame and fill colors, line
 * direction and round-rect arc size. These add to the common control fields that ControlEditor
 * provides. The widgets are built only outside localizer mode, so in localizer mode every one of
 * them stays null. setControlInternal copies a ShapeResource's values into the widgets.
 * saveToResourceInternal writes them back and reports whether anything changed. Menu positions are
 * mapped through the kTypeMenuIndex_ and kLineTypeMenuIndex_ constants, whose values must match
 * the order in which the constructor adds the menu items.
 */
package tools.dre;

import javax.swing.JComboBox;
import javax.swing.JTextField;

//----------------------------------------------------------------------------------------------------
//	ShapeEditor

public class ShapeEditor extends ControlEditor
{
//----------------------------------------------------------------------------------------------------
//	data members
//----------------------------------------------------------------------------------------------------
protected JTextField	m_arcSize;
/**
 * Each widget field stays null in localizer mode, which is why setControlInternal checks every one
 * of them before use.
 */
protected JComboBox		m_typeMenu;
protected JComboBox		m_lineTypeMenu;
protected ColorPicker	m_frameColor;
protected ColorPicker	m_fillColor;

/**
 * These positions follow the item order "Line", "Oval", "Rectangle", "Round Rect" added in the
 * constructor.
 */
private static final int kTypeMenuIndex_Line = 0;
private static final int kTypeMenuIndex_Oval = 1;
private static final int kTypeMenuIndex_Rect = 2;
private static final int kTypeMenuIndex_RoundRect = 3;

/**
 * These positions follow the order "N/A", "Horizontal", "Vertical", "Top Left Diagonal", "Top
 * Right Diagonal"; N/A at index 0 means no direction flag is set.
 */
private static final int kLineTypeMenuIndex_None = 0;
private static final int kLineTypeMenuIndex_Horizontal = 1;
private static final int kLineTypeMenuIndex_Vertical = 2;
private static final int kLineTypeMenuIndex_TopLeftDiagonal = 3;
private static final int kLineTypeMenuIndex_TopRightDiagonal = 4;

//----------------------------------------------------------------------------------------------------
//	ShapeEditor -- constructor
//----------------------------------------------------------------------------------------------------
public
ShapeEditor(EditorWindow parentWindow, WindowResource w)
{
	super(parentWindow, w);

	// In localizer mode no shape widgets are created, so only the parent's fields are shown.
	if (!ResourceEditor.getIsLocalizerMode())
	{
		// Type menu
		m_typeMenu = new JComboBox();
		m_typeMenu.addItem("Line");
		m_typeMenu.addItem("Oval");
		m_typeMenu.addItem("Rectangle");
		m_typeMenu.addItem("Round Rect");
		m_typeMenu.setActionCommand("m_typeMenu changed");
		m_typeMenu.addActionListener(this);
		
		// Rows are placed relative to m_lastGridY from the parent, one row per widget from +1 to
		// +5, so they sit below the parent's fields.
		m_miscPanel.addLabeledComponent("Shape Type:",m_typeMenu, 0, m_lastGridY+1, 2, 1);
		
		// Frame and fill colors
		m_frameColor = new ColorPicker(this);
		m_fillColor = new ColorPicker(this);
		m_miscPanel.addLabeledComponent("Frame Color:", m_frameColor, 0, m_lastGridY+2, 2, 1);
		m_miscPanel.addLabeledComponent("Fill Color:", m_fillColor, 0, m_lastGridY+3, 2, 1);
		
		// Line type menu
		m_lineTypeMenu = new JComboBox();
		m_lineTypeMenu.addItem("N/A");
		m_lineTypeMenu.addItem("Horizontal");
		m_lineTypeMenu.addItem("Vertical");
		m_lineTypeMenu.addItem("Top Left Diagonal");
		m_lineTypeMenu.addItem("Top Right Diagonal");
		m_lineTypeMenu.setActionCommand("m_lineTypeMenu changed");
		m_lineTypeMenu.addActionListener(this);
		
		m_miscPanel.addLabeledComponent("Line Type:",m_lineTypeMenu, 0, m_lastGridY+4, 2, 1);
		
		// Round Rect arc size
		m_arcSize = new JTextField(10);
		// Arc-size edits are reported through the document listener, and the combo boxes report
		// through the action commands set above.
		m_arcSize.getDocument().addDocumentListener(this);
		
		m_miscPanel.addLabeledComponent("Round Rect Arc Size:",m_arcSize, 0, m_lastGridY+5, 2, 1);		
	}
}

//----------------------------------------------------------------------------------------------------
// setControlInternal
//----------------------------------------------------------------------------------------------------
protected void
setControlInternal(ControlResource c)
	{
	// The cast assumes this editor is only given ShapeResource controls; any other control type
	// would throw ClassCastException.
	ShapeResource c1 = (ShapeResource)c;

	// Arc size
	if (m_arcSize != null)
		m_arcSize.setText(c1.getArcSizeString());

	if (m_typeMenu != null)
	{	
		// Type menu
		int typeMenuIndex;
		
		// Control types kControlType_Shape_Oval, kControlType_Shape_Rect and
		// kControlType_Shape_Round_Rect show as Oval, Rectangle and Round Rect. Any other type,
		// including the line type kControlType_Shape_Line, shows as Line.
		switch(c1.getControlType())
		{
			case ControlResource.kControlType_Shape_Oval:
				typeMenuIndex = kTypeMenuIndex_Oval;
				break;
			case ControlResource.kControlType_Shape_Rect:
				typeMenuIndex = kTypeMenuIndex_Rect;
				break;
			case ControlResource.kControlType_Shape_Round_Rect:
				typeMenuIndex = kTypeMenuIndex_RoundRect;
				break;
			default:
				typeMenuIndex = kTypeMenuIndex_Line;
				break;
		}
		
		m_typeMenu.setSelectedIndex(typeMenuIndex);
	}
	
	if (m_lineTypeMenu != null)
	{	
		// Line type menu
		int lineTypeMenuIndex;
		
		// When more than one direction flag is set, the first match wins in the order horizontal,
		// vertical, top-left, top-right. If none is set, N/A is shown.
		if (c1.getFlagIsSet(ShapeResource.kFlag_Horizontal))
			lineTypeMenuIndex = kLineTypeMenuIndex_Horizontal;
		else if (c1.getFlagIsSet(ShapeResource.kFlag_Vertical))
			lineTypeMenuIndex = kLineTypeMenuIndex_Vertical;
		else if (c1.getFlagIsSet(ShapeResource.kFlag_TopLeftDiagonal))
			lineTypeMenuIndex = kLineTypeMenuIndex_TopLeftDiagonal;
		else if (c1.getFlagIsSet(ShapeResource.kFlag_TopRightDiagonal))
			lineTypeMenuIndex = kLineTypeMenuIndex_TopRightDiagonal;
		else
			lineTypeMenuIndex = kLineTypeMenuIndex_None;
		
		m_lineTypeMenu.setSelectedIndex(lineTypeMenuIndex);
	}

	// The colors come from the resource's frameColor and fillColor attribute strings.
	if (m_frameColor != null)
		m_frameColor.setColor(c1.getFrameColor());
	if (m_fillColor != null)
		m_fillColor.setColor(c1.getFillColor());
	}



//----------------------------------------------------------------------------------------------------
// saveToResourceInternal
//----------------------------------------------------------------------------------------------------
protected boolean
saveToResourceInternal()
	{
	// The parent saves the common fields first, and its result starts the modified flag that the
	// shape fields add to.
	boolean modified = super.saveToResourceInternal();
	ShapeResource control = (ShapeResource)m_control;
	
	// The shape widgets exist only outside localizer mode, so this early return keeps the code
	// below from reaching null fields.
	if (ResourceEditor.getIsLocalizerMode())
		return modified;
		
	// Arc size
	modified |= control.setArcSize(m_arcSize.getText(), null);
	
	// Frame and fill colors
	modified |= control.setFrameColor(m_frameColor.getColor(), null);
	// Using |= rather than || means every setter runs, even after an earlier one has already
	// reported a change.
	modified |= control.setFillColor(m_fillColor.getColor(), null);
	
	// Type menu
	switch (m_typeMenu.getSelectedIndex())
	{
		// Menu positions map to the type strings that ShapeResource.setType turns into control
		// types; any unexpected position is saved as "line".
		case kTypeMenuIndex_Oval:
			modified |= control.setType("oval", null);
			break;
		case kTypeMenuIndex_Rect:
			modified |= control.setType("rect", null);
			break;
		case kTypeMenuIndex_RoundRect:
			modified |= control.setType("roundRect", null);
			break;
		default:
			modified |= control.setType("line", null);
			break;
	}
	
	// Line type menu
	if (m_typeMenu.getSelectedIndex() == kTypeMenuIndex_Line)
	{
		// A line must have a direction, so N/A is changed to Horizontal before the flags are
		// written.
		if (m_lineTypeMenu.getSelectedIndex() == kLineTypeMenuIndex_None)
			m_lineTypeMenu.setSelectedIndex(kLineTypeMenuIndex_Horizontal);	// default to horizontal
	}
	else
	{
		// Non-line shapes carry no direction, so any chosen direction is reset to N/A. For
		// example, Oval with Vertical chosen ends with all four flags false.
		if (m_lineTypeMenu.getSelectedIndex() != kLineTypeMenuIndex_None)
			m_lineTypeMenu.setSelectedIndex(kLineTypeMenuIndex_None);
	}
	
	// Each branch writes all four flags, so at most one direction flag is true after the save.
	switch(m_lineTypeMenu.getSelectedIndex())
	{
		case kLineTypeMenuIndex_Horizontal:
			modified |= control.setFlag(ShapeResource.kFlag_Horizontal, true);
			modified |= control.setFlag(ShapeResource.kFlag_Vertical, false);
			modified |= control.setFlag(ShapeResource.kFlag_TopLeftDiagonal, false);
			modified |= control.setFlag(ShapeResource.kFlag_TopRightDiagonal, false);
			break;
		case kLineTypeMenuIndex_Vertical:
			modified |= control.setFlag(ShapeResource.kFlag_Horizontal, false);
			modified |= control.setFlag(ShapeResource.kFlag_Vertical, true);
			modified |= control.setFlag(ShapeResource.kFlag_TopLeftDiagonal, false);
			modified |= control.setFlag(ShapeResource.kFlag_TopRightDiagonal, false);
			break;
		case kLineTypeMenuIndex_TopLeftDiagonal:
			modified |= control.setFlag(ShapeResource.kFlag_Horizontal, false);
			modified |= control.setFlag(ShapeResource.kFlag_Vertical, false);
			modified |= control.setFlag(ShapeResource.kFlag_TopLeftDiagonal, true);
			modified |= control.setFlag(ShapeResource.kFlag_TopRightDiagonal, false);
			break;
		case kLineTypeMenuIndex_TopRightDiagonal:
			modified |= control.setFlag(ShapeResource.kFlag_Horizontal, false);
			modified |= control.setFlag(ShapeResource.kFlag_Vertical, false);
			modified |= control.setFlag(ShapeResource.kFlag_TopLeftDiagonal, false);
			modified |= control.setFlag(ShapeResource.kFlag_TopRightDiagonal, true);
			break;
		default:
			modified |= control.setFlag(ShapeResource.kFlag_Horizontal, false);
			modified |= control.setFlag(ShapeResource.kFlag_Vertical, false);
			modified |= control.setFlag(ShapeResource.kFlag_TopLeftDiagonal, false);
			modified |= control.setFlag(ShapeResource.kFlag_TopRightDiagonal, false);
			break;
	}
	
	return modified;
}
}
