/*
 * Represents a file resource of sequence type. The constructor tags the resource with the sequence
 * type code. clone copies the file name onto the cloned object. exportGetLine writes a Meta.play
 * statement for a given variable. outputToStream writes the base resource output, then a
 * "sequence" header and the file name.
 */
package tools.dre;

import java.io.PrintStream;

//----------------------------------------------------------------------------------------------------
//	SequenceResource

public class SequenceResource extends FileResource implements Cloneable
{
//----------------------------------------------------------------------------------------------------
// SequenceResource -- constructor
public
SequenceResource(String fileName)
	{
	super(fileName);
	// The type code is set after the file name, so a new object is a sequence from construction
	// onward.
	setType(kResType_Sequence);
	}


//----------------------------------------------------------------------------------------------------
// clone
//----------------------------------------------------------------------------------------------------
public Object
clone()
	{
	SequenceResource obj = (SequenceResource)super.clone();
	
	// Sets the file name through its setter on the copy, so the clone ends up with the same file
	// name as this object.
	obj.setFileName(getFileName());
	
	return obj;
	}

//----------------------------------------------------------------------------------------------------
// exportGetLine
//----------------------------------------------------------------------------------------------------
public void
exportGetLine(PrintStream z, String embedVariable)
	{
	// Writes one tab-indented line, for example "\tMeta.play(seq1);" when embedVariable is "seq1".
	z.println("\tMeta.play(" + embedVariable + ");");
	}

//----------------------------------------------------------------------------------------------------
// outputToStream
//----------------------------------------------------------------------------------------------------
public void
outputToStream(PrintStream out)
	{
	// The base output comes first and the sequence header and file name follow it, so this order
	// fixes the layout of the written text.
	super.outputToStream(out);
	
	outputHeader(out, "sequence");
	
	outputFileName(out, getFileName());
	}
}
