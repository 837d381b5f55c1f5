/*
 * An attribute holding two string values, written out as colon-separated values; the single-value
 * accessors return null or false, so values go only through setValues and getValues.
 */
package tools.dre;

import java.io.PrintStream;

class TwoStringAttribute extends RsrcAttribute implements Cloneable {
	public TwoStringAttribute(String key, String v0, String v1) {
		super(key);
		m_value1 = v0;
		m_value2 = v1;
	}

	public EditString getEditString() {
		return null;
	}

	public boolean setValue(String value) {
		return false;
	}

	public String getValue() {
		return null;
	}

	/**
	 * Returns true only when either value differs, as judged by stringsAreEquivalent, so callers
	 * can tell a real change.
	 */
	public boolean setValues(String v0, String v1) {
		if (DangerResource.stringsAreEquivalent(v0, m_value1) &&
			DangerResource.stringsAreEquivalent(v1, m_value2)) {
			// Same as before - no change. Do nothing.
			return false;
		}

		m_value1 = v0;
		m_value2 = v1;
		return true;
	}

	public String[] getValues() {
		String values[] = new String[2];

		values[0] = m_value1;
		values[1] = m_value2;

		return values;
	}

	public void output(PrintStream ostream, DangerResource tree) {
		// Nothing is written unless both values are set.
		if (m_value1 == null || m_value2 == null)
			return;  // Nothing to output.

		if (outputLeadInText(ostream, tree)) {
			tree.outputAttrWithColonSeparatedOnly(ostream, m_key, m_value1, m_value2);
		} else {
			tree.outputAttributeWithColonSeparatedValues(ostream, m_key, m_value1, m_value2);
		}
	}

	private String m_value1;
	private String m_value2;
}
