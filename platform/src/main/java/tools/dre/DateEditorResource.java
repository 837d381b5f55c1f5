/*
 * Describes a date editor control whose header grows from 4 to 8 bytes once any flag is written,
 * which feeds into its RDB size. The four flag names are the format options set by
 * DateEditorEditor. Output writes the "dateEditor" item name before the shared control fields.
 */
package tools.dre;

import java.io.PrintStream;

class DateEditorResource extends ControlResource {
    private int m_headerSize;
    
    public static final String kFlag_ShortDateFormat = "shortDateFormat";
    public static final String kFlag_MediumDateFormat = "mediumDateFormat";
    public static final String kFlag_LongDateFormat = "longDateFormat";
    public static final String kFlag_LongTimeFormat = "longTimeFormat";

    public DateEditorResource() {
        super();
        setControlType(kControlType_DateEditor);
        m_headerSize = 4;
    }

    public boolean setFlag(String name, boolean set) {
        // Any flag write enlarges the header, even one that clears a flag, and it never shrinks
        // back to 4.
        if (m_headerSize < 8) {
            m_headerSize = 8;
        }
        return super.setFlag(name, set);
    }

    public int getRDBSize() {
        // For example, before any setFlag call the size is 4 plus the base size; after one, it is
        // 8 plus the base size.
        return m_headerSize + super.getRDBSize();
    }

    /**
     * Outputs this resource to a stream of text lines in the RDB format.
     */

    public void outputToStream(PrintStream out, int indent_level) {
        outputItemName(out, indent_level, "dateEditor");
        super.outputToStream(out, indent_level);
    }
}
