/*
 * Plain control typed kControlType_Control. It adds a fixed header size of 4 to the base RDB size
 * and writes itself under the item name "control".
 */
package tools.dre;

import java.io.PrintStream;

class GenericControlResource extends ControlResource
{
	private int m_headerSize;



public GenericControlResource()
{
	setControlType(kControlType_Control);
	m_headerSize = 4;
}


public int getRDBSize()
{
	return m_headerSize + super.getRDBSize();
}


public void outputToStream(PrintStream out, int indent)
{
	outputItemName(out, indent, "control");
    super.outputToStream(out, indent);
}

}
