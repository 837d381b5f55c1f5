/*
 * A resource naming a Java file, plus the settings that control how it is emitted:
 * auto-generation, an optional key range, sort order, and internal or deprecated markers held as
 * bit flags. Each setter returns true only when the stored value changes. outputToStream writes
 * nothing at all unless a file name is set. Otherwise it writes "interface" and the file name,
 * then either " dontAutoGenerate" or the range and sort options, and finally at most one of "
 * internal" or " deprecated".
 */
package tools.dre;

import java.io.PrintStream;

//------------------------------------------------------------------------------
public class Interface extends DangerResource
{
	public Interface() {
		setType(kResType_Interface);
		// The object starts with no flags set, so getSortByValue is false and no sort keyword is
		// written until one is chosen.
		m_flags = 0;
	}

	public Interface(String value) {
		this();
		setFileName(value);
	}

	public boolean setFileName(String name) {
		if (stringsAreEquivalent(name, m_fileName))
			return false;

		m_fileName = name;
		return true;
	}

	public boolean setAutoGenerate(boolean autoGenerate) {
		if (m_autoGenerate == autoGenerate)
			return false;

		m_autoGenerate = autoGenerate;
		return true;
	}

	public boolean setRangeFrom(String rangeFrom) {
		if (stringsAreEquivalent(rangeFrom, m_rangeFrom))
			return false;

		m_rangeFrom = rangeFrom;
		return true;
	}

	public boolean setRangeTo(String rangeTo) {
		if (stringsAreEquivalent(rangeTo, m_rangeTo))
			return false;

		m_rangeTo = rangeTo;
		return true;
	}

	/**
	 * Only ORs bits in, so a flag set here stays set for the life of the object.
	 */
	public void setFlag(int flag)
		{ m_flags |= flag; }

	public boolean setSortByValue(boolean value) {
		if (getSortByValue() == value)
			return false;

		// Replaces only the sort bits, so Internal or Deprecated bits set through setFlag are kept.
		m_flags &= ~(kFlag_SortByValue | kFlag_SortByKey);
		if (value) m_flags |= kFlag_SortByValue;
		else m_flags |= kFlag_SortByKey;

		return true;
	}

	// ==============
	// == ACCESSOR ==
	// ==============

	public String getRangeFrom()
		{ return m_rangeFrom; }
	public String getRangeTo()
		{ return m_rangeTo; }
	public boolean getAutoGenerate()
		{ return m_autoGenerate; }
	public boolean getSortByValue()
		{ return (m_flags & kFlag_SortByValue) != 0; }

	public String getFileName()
		{ return m_fileName; }
	public String getClassName() {
		// For "src/ui/Main.java", pos is 11 and slashPos is 6, giving "Main". With no slash,
		// lastIndexOf returns -1 and the substring starts at 0.
		int pos = m_fileName.indexOf(".java");
		if (pos == -1) return null;
		int slashPos = m_fileName.lastIndexOf("/");
		return m_fileName.substring(slashPos+1, pos);
	}

	// =====================
	// == DANGERRESOURCE ===
	// =====================

	public int getRDBSize()
		{ return 0; }

	public void outputToStream(PrintStream out) {
		// An empty or missing file name suppresses the whole entry, including the base class
		// output.
		if (m_fileName == null || m_fileName.length() == 0) return;

		super.outputToStream(out);
		outputString(out, "interface");
		outputFileName(out, m_fileName);

		if (!m_autoGenerate) outputString(out, " dontAutoGenerate");
		else {
			// The range and sort keywords are written only when auto-generation is on and
			// rangeFrom is non-empty. rangeTo is written as it stands.
			if (m_rangeFrom != null && m_rangeFrom.length() > 0) {
				outputString(out, " range = "); outputString(out, m_rangeFrom);
				outputString(out, " to "); outputString(out, m_rangeTo);

				// If both sort bits were set through setFlag, sortByValue wins.
				if ((m_flags & kFlag_SortByValue) != 0) outputString(out, " sortByValue");
				else if ((m_flags & kFlag_SortByKey) != 0) outputString(out, " sortByKey");
			}
		}
		// Internal takes priority, so deprecated is written only when the internal bit is clear.
		if ((m_flags & kFlag_Internal) != 0) outputString(out, " internal");
		else if ((m_flags & kFlag_Deprecated) != 0) outputString(out, " deprecated");
	}

	private String m_fileName;
	private boolean m_autoGenerate = true;
	private String m_rangeFrom, m_rangeTo;
	private int m_flags;

	/**
	 * Each flag is a distinct power of two, so they combine in m_flags without overlapping.
	 */
	public static final int kFlag_SortByValue = 0x01;
	public static final int kFlag_SortByKey = 0x02;
	public static final int kFlag_Internal = 0x04;
	public static final int kFlag_Deprecated = 0x08;
}
