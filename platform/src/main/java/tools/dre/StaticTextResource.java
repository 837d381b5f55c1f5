/*
 * A static text control: stored like a static text box but with its own control type, default text
 * and output.
 */
package tools.dre;

import java.io.PrintStream;

class StaticTextResource extends StaticTextBoxResource
{
	// StaticTextResource
	
	public StaticTextResource()
	{
		super();
		setControlType(kControlType_StaticText);
	}
	
	public static StaticTextBoxResource create()
	{
		StaticTextResource newRsrc = new StaticTextResource();
		newRsrc.editText("Static Text");
		return newRsrc;
	}

	@Override
	public void outputToStream (PrintStream stream, int indentLevel)
	{
		// Writes only the name and control options, bypassing StaticTextBoxResource's output.
		outputItemName(stream, indentLevel, "staticText");
		outputControlOptions(stream, indentLevel);
	}
}
