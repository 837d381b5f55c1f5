/*
 * Stores a shape control: a line, oval, rectangle or round rectangle. Its settings are kept as
 * named attributes, and line direction is kept as flags in ControlResource. setType turns the type
 * attribute string into a control type code. The color setters also raise m_headerSize, which
 * getRDBSize adds to the parent's size. create gives new shapes their starting fill-to-right and
 * height values. A line also starts with the horizontal flag.
 */
package tools.dre;

import java.io.PrintStream;

//------------------------------------------------------------------------------------------------------------------------
//	ShapeResource class

class ShapeResource extends ControlResource
{

/**
 * Starts at 8 in the constructor. Setting a frame color raises it to 12 and setting a fill color
 * raises it to 16. It is never lowered, so with both colors set it stays at 16 whatever the order.
 */
private int m_headerSize;

//---------------------------------------------------------------
//	create
//---------------------------------------------------------------
public static ShapeResource 
create(int type)
{
	// New shapes start with fill to right "0" and height "1". kControlType_Shape_Line, which
	// setType uses for "line", also gets the horizontal flag.
	ShapeResource shape = new ShapeResource(type);
	
	// fill to right defaults to 0, height to 1
	shape.setFillToRight("0", null);
	shape.setHeight("1", null);
	
	// Only kControlType_Shape_Line gets a default direction; the other shape types start with no
	// line flag.
	switch (type)
	{
		case kControlType_Shape_Line:
			shape.setFlag(kFlag_Horizontal, true);
			break;
	}
	
	return shape;
}

//---------------------------------------------------------------
//	constructor
//---------------------------------------------------------------
public
ShapeResource()
{
	// Defaults to the line type kControlType_Shape_Line but skips the defaults that create applies.
	this(kControlType_Shape_Line);
}

public
ShapeResource(int type)
{
	setControlType(type);

	// Set after setControlType, so every construction path, including the no-argument constructor,
	// starts from the 8 base size.
	m_headerSize = 8;
}

public void
setFramed()
{
	m_framed = true;
}

public void
setFilled()
{
	m_filled = true;
}

public boolean
setFrameColor(String c, String errorInfo)
{
	return setFrameColor(new RsrcString(c), errorInfo);
}

public boolean
setFrameColor(RsrcString c, String errorInfo)
{
	// Raises the size to at least 12 before storing the color. A header already at 16 from a fill
	// color is left at 16.
	if (m_headerSize < 12) m_headerSize = 12;
	return setAttribute(kAttribute_FrameColor, c, errorInfo);
}

public boolean
setFillColor(String c, String errorInfo)
{
	return setFillColor(new RsrcString(c), errorInfo);
}

public boolean
setFillColor(RsrcString c, String errorInfo)
{
	if (m_headerSize < 16) m_headerSize = 16;
	return setAttribute(kAttribute_FillColor, c, errorInfo);
}

// set type attribute
public boolean
setType(String s, String errorInfo)
{
	return setType(new RsrcString(s), errorInfo);
}

public boolean
setType(RsrcString a, String errorInfo)
{
	// translate type attribute into controlType
	String s = (a != null) ? a.getString() : null;
	
	// A null or unrecognized type string leaves the control type as it was, but the attribute is
	// still stored on the next line.
	if (s != null)
	{
		if ( s.equals("line") )
			setControlType(kControlType_Shape_Line);
		else if ( s.equals("oval") )
			setControlType(kControlType_Shape_Oval);
		else if ( s.equals("rect") )
			setControlType(kControlType_Shape_Rect);
		else if ( s.equals("roundRect") )
			setControlType(kControlType_Shape_Round_Rect);
	}

	// The raw string is stored as the type attribute even when it was not recognized above.
	return setAttribute(kAttribute_ShapeType, a, errorInfo);
}

public boolean
setArcSize(String size, String errorInfo)
{	
	return setArcSize(new RsrcString(size), errorInfo);
}

public boolean
setArcSize(RsrcString size, String errorInfo)
{	
	return setAttribute(kAttribute_Arc, size, errorInfo);
}

public boolean
getFramed()
{
	return m_framed;
}

public boolean
getFilled()
{
	return m_filled;
}

public String
getFrameColor()
{
	return getAttribute(kAttribute_FrameColor);
}

public String
getFillColor()
{
	return getAttribute(kAttribute_FillColor);
}

public int
getArcSize()
{
	String arc = getArcSizeString();
	// A stored arc string is parsed as a decimal integer, and a non-numeric string throws
	// NumberFormatException. With no arc attribute the result is 5.
	if (arc != null)
		return new Integer(arc);
		
	return 5;
}

public String
getArcSizeString()
{
	return getAttribute(kAttribute_Arc);
}

public String
getShapeType()
{
	return getAttribute(kAttribute_ShapeType);
}

//---------------------------------------------------------------------------------------
//	getRDBSize
//---------------------------------------------------------------------------------------
public int
getRDBSize()
{
	// Adds the header size to the parent's size. For example, a shape with only a frame color adds
	// 12.
	return m_headerSize + super.getRDBSize();
}

//---------------------------------------------------------------
//	outputToStream
//---------------------------------------------------------------
public void
outputToStream(PrintStream out, int indent)
{
	// The "shape" item name is written before the parent's output of the shared attributes.
	outputItemName(out, indent, "shape");
	super.outputToStream(out, indent);	
}

/**
 * Set only by setFramed and setFilled, and never cleared here, so once true they stay true for the
 * object's lifetime.
 */
private boolean m_framed = false;
private boolean m_filled = false;

/**
 * These flag strings are the values ShapeEditor passes to setFlag and getFlagIsSet to record the
 * line direction.
 */
public static final String kFlag_Horizontal = "lineType = horizontal";
public static final String kFlag_Vertical = "lineType = vertical";
public static final String kFlag_TopLeftDiagonal = "lineType = topLeftDiagonal";
public static final String kFlag_TopRightDiagonal = "lineType = topRightDiagonal";

private static final String kAttribute_ShapeType = "type";
private static final String kAttribute_Arc = "arc";
private static final String kAttribute_FrameColor = "frameColor";
private static final String kAttribute_FillColor = "fillColor";

}
