/*
 * One record from the translation mapping file, keeping the US string with CRLF line endings
 * turned into LF so that text comparisons ignore line-ending style.
 */
package tools.dre;

class TranslationMapEntry {
	public TranslationMapEntry(String file, String key, String desc, QuotedString usString, QuotedString localString) {
		// USEnglish string should be normalized on loading.
		String newUSValue = normalizeString(usString.getValue());
		// Edits the value in place only if normalization changed it.
		if (!(usString.getValue()).equals(newUSValue)) {
			usString.editValue(newUSValue);
		}

		m_file = file;
		m_key  = key;
		m_embeddedDesc = desc;
		m_enString = usString;
		m_locString = localString;
	}

	public QuotedString getUSString() {
		return m_enString;
	}

	public QuotedString getLocString() {
		return m_locString;
	}

	public String getDesc() {
		return m_embeddedDesc;
	}

	public String getKey() {
		return m_key;
	}

	public boolean matchesKey(String key) {
		return (key.equals(m_key));
	}

	public boolean matchesString(String enString) {
		// Normalizing the argument too means text with CRLF endings matches the LF form stored by
		// the constructor.
		String normalizedString = normalizeString(enString);
		return (normalizedString.equals(m_enString.getValue()));
	}

	public boolean matchesDesc(String desc) {
		return (desc.equals(m_embeddedDesc));
	}

	public static String normalizeString(String value) {
		String newValue = value.replaceAll("\r\n","\n");
		return newValue;
	}

	String m_file;
	String m_key;
	QuotedString m_enString;
	QuotedString m_locString;
	String m_embeddedDesc;
}
