/*
 * Describes a scroll bar control. It is never focusable, it writes itself under the scrollBar tag,
 * and it adds a header of 4 to the base control's size, raised to 8 once any flag is set.
 */
package tools.dre;

import java.io.PrintStream;

class ScrollBarResource extends ControlResource
{

private int m_headerSize;

public static final String	
	kFlag_Floating = "floating";

public
ScrollBarResource()
{
	setControlType(kControlType_ScrollBar);
	m_headerSize = 4;
}

public boolean
setFlag(String name, boolean arg)
{
	if (m_headerSize < 8)
		m_headerSize = 8;
	return super.setFlag(name, arg);
}

public boolean
isFocusable()
{
	return false;
}

public int
getRDBSize()
{
	return m_headerSize + super.getRDBSize();
}

public void
outputToStream(PrintStream out, int indent)
{
	outputItemName(out, indent, "scrollBar");
	super.outputToStream(out, indent);

}

} //End of class ScrollBar Resource
