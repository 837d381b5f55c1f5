package tools.dre;

import java.io.PrintStream;

/**
	The BatteryStatusView resource builds upon ControlResource.
	This is a class to hold data about a battery status control.
*/

class BatteryStatusViewResource extends ControlResource
{
/**
	Constructor.
*/
public BatteryStatusViewResource()
	{
		// Type code and fixed header size. getRDBSize adds the header, e.g. a base of 20 gives 24.
		setControlType( kControlType_BatteryStatusView );
		m_headerSize = 4;
	}

/**
	Returns whether or not this control can receive the focus.
 * @return true if it can have the focus
*/
public boolean isFocusable() { return false; }

public int getRDBSize()
	{
		return m_headerSize + super.getRDBSize();
	}

public void outputToStream( PrintStream out, int viewLevel )
	{
		outputItemName( out, viewLevel, "batteryStatusView" );
		super.outputToStream( out, viewLevel );
	}

private int m_headerSize;

} // class BatteryStatusViewResource
