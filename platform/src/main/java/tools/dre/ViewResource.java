/*
 * A control of view type whose RDB size adds a header of 4 to the control's own, and whose output
 * is tagged view.
 */
package tools.dre;

import java.io.PrintStream;

class ViewResource extends ControlResource {
	public ViewResource() {
		setControlType(kControlType_View);
		m_headerSize = 4;
	}

	public int getRDBSize() {
		return m_headerSize + super.getRDBSize();
	}

	public void outputToStream(PrintStream ostream, int indentLevel) {
		outputItemName(ostream, indentLevel, "view");
		super.outputToStream(ostream, indentLevel);
	}

	private int m_headerSize;
}
