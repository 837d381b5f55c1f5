/*
 * An int resource whose value is stored as a string and written out as text. setValue reports
 * whether the value actually changed, so editors can merge that with other change flags.
 * outputToStream writes the base data, an "int" header, then either the lead-in text or two tabs,
 * then the value. getRDBSize fixes its size at 4.
 */
package tools.dre;

import java.io.PrintStream;

//------------------------------------------------------------------------------
public class IntResource extends DangerResource
{
	public IntResource() {
		setType(kResType_Int);
	}

	public boolean setValue(String value) {
		// Returns false when the value is equivalent to the current one, so callers can OR the
		// result into a "modified" flag.
		if (stringsAreEquivalent(value, m_value))
			return false;

		m_value = value;
		return true;
	}

	public void setValueLeadInText(String value) {
		m_valueLeadInText = value;
	}

	public boolean hasValueLeadInText()
		{ return m_valueLeadInText != null && m_valueLeadInText.length() > 0; }

	// ============
	// == OUTPUT ==
	// ============
	public void exportGetLine(PrintStream out, String rdb)
		{ out.println("\tint value = <rdb>.getInt(" + rdb + ");"); }

	public boolean outputValueLeadInText(PrintStream out) {
		if (!hasValueLeadInText()) return false;

		output(out, m_valueLeadInText);
		return true;
	}

	// ==============
	// == ACCESSOR ==
	// ==============

	public String getValue()
		{ return m_value; }

	// =====================
	// == DANGERRESOURCE ===
	// =====================

	public int getRDBSize()
		{ return 4; }

	public void outputToStream(PrintStream out) {
		super.outputToStream(out);

		outputHeader(out, "int", true);

		// The lead-in text takes the place of the default two-tab indent before the value.
		if (!outputValueLeadInText(out)) {
			outputTab(out); outputTab(out);												// 2 tabs
		}
		outputString(out, m_value);
	}

	private String m_value;
	private String m_valueLeadInText;
}
