/*
 * A resource that names a Java resources file. setFileName reports whether the name changed.
 * outputToStream writes the base data, then "javaResources" and the file name, but writes nothing
 * at all while the name is null or empty.
 */
package tools.dre;

import java.io.PrintStream;

//------------------------------------------------------------------------------
public class JavaResources extends DangerResource
{
	public JavaResources() {
		setType(kResType_JavaResources);
	}

	public boolean setFileName(String value) {
		// Returns false for an equivalent name, so callers can tell whether anything was modified.
		if (stringsAreEquivalent(value, m_fileName))
			return false;

		m_fileName = value;
		return true;
	}

	// ==============
	// == ACCESSOR ==
	// ==============

	public String getFileName()
		{ return m_fileName; }

	// =====================
	// == DANGERRESOURCE ===
	// =====================
	public int getRDBSize()
		{ return 0; }

	public void outputToStream(PrintStream out) {
		// With no file name, the base class output is skipped as well.
		if (m_fileName == null || m_fileName.length() == 0) return;

		super.outputToStream(out);
		outputString(out, "javaResources");
		outputFileName(out, m_fileName);
	}

	// =====================
	// == VARIABLES ========
	// =====================
	private String m_fileName;
}
