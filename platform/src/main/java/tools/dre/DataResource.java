/*
 * Describes a file-backed resource that carries an optional data type string. setDataType reports
 * whether the value actually changed, which lets editors know whether a save modified anything.
 * Output writes the "data" header, then the type if one is set, then the file name.
 */
package tools.dre;

import java.io.PrintStream;

/**
 * This class represents a data resource.
 *
 */
public class DataResource extends FileResource {
	private String m_dataType;

    /**
     * Constructor
     */
    public DataResource(String name) {
        super(name);
        setType(kResType_Data);
    }

    public boolean setDataType(String newType) {
        // An equivalent value stores nothing and returns false, so callers can OR the result into
        // a changed flag.
        if (stringsAreEquivalent(newType, m_dataType)) {
            return false;
        }
        m_dataType = newType;
        return true;
    }

    /**
     * Exports a "get line" incantation.
     */
    public void exportGetLine(PrintStream out, String resource_default) {
        out.println("\tResource resource = <app>.getResource(" + getDataType() + ", " 
                    + resource_default + ");");
    }

    public String getDataType() {
        return m_dataType;
    }

    /**
     * Outputs this resource to an rdb stream.
     */
    public void outputToStream(PrintStream out) {
        super.outputToStream(out);

        outputHeader(out, "data");
		// A null type is skipped, leaving only the header and the file name.
		if (m_dataType != null)
			outputString(out, " " + m_dataType);
        outputFileName(out, getFileName());
    }

}
