/*
 * Writes a string resource as a "key=value" line. Only newlines in the value are encoded. The text
 * offered for editing has its trailing whitespace removed.
 */
package tools.dre;

import java.io.PrintStream;

//----------------------------------------------------------------------------------------------------
//	ServiceStringResource class

public class ServiceStringResource extends StringResource
{

//----------------------------------------------------------------------------------------------------
//	outputToStream
//----------------------------------------------------------------------------------------------------
public void
outputToStream(PrintStream out)
{
	outputLeadInText(out);

	outputString(out, m_key);
	out.print("=");
	// The value goes through ResourceFile.encodeNewlinesOnly, so other characters are written as
	// they are.
	decodeAndOutputString(out, m_value.getValue());
}

private void
decodeAndOutputString(PrintStream out, String s)
{
	out.print(ResourceFile.encodeNewlinesOnly(s));
}

//----------------------------------------------------------------------------------------------------
//	getEditString
//----------------------------------------------------------------------------------------------------
public String
getEditString()
{
	String editString = super.getEditString();
	int 	i = editString.length();	
	
	// strip trailing whitespace
	while( --i >= 0 && Character.isWhitespace( editString.charAt(i) ) )
		;
	
	// The loop stops on the last non-whitespace character, or at -1 if there is none, so i++ gives
	// the length to keep. For "abc  \n" the loop stops at 2 and the string is cut to "abc". An
	// all-whitespace string becomes "".
	i++;
	
	// The substring is taken only when there is trailing whitespace, so an unchanged string is
	// returned as it is.
	if ( i < editString.length() )
		editString = editString.substring(0, i);
		
	return editString;
}

}
