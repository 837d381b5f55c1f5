/*
 * Describes a scroll view container. create() returns one with fill-to-right and fill-to-bottom
 * set to "0". outputToStream writes the tag, the base fields, the child controls one indent deeper
 * and then endScrollView. Its size adds a header of 4 to the container's size.
 */
package tools.dre;

import java.io.PrintStream;

class ScrollViewResource extends ContainerResource
{

private int m_headerSize;

public static ScrollViewResource 
create()
{
	ScrollViewResource res = new ScrollViewResource();
	res.setFillToRight("0", null);
	res.setFillToBottom("0", null);
	return res;
}

public
ScrollViewResource()
{
	setControlType(kControlType_ScrollView);
	m_headerSize = 4;
}

public int
getRDBSize()
{
	return m_headerSize + super.getRDBSize();
}

public void
outputToStream(PrintStream out, int indent, boolean asTable)
{
	outputItemName(out, indent, "scrollView");
	super.outputToStream(out, indent, asTable);
	outputControls(out, indent + 1);
	outputEndTag(out, indent, "endScrollView");
}

} //end of class ScrollViewResource
