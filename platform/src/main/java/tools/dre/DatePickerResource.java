package tools.dre;

import java.io.PrintStream;

class DatePickerResource extends ControlResource {
    /**
     * The header size stays 4 and is added to the base control size in getRDBSize.
     */
    private int m_headerSize;

    public DatePickerResource() {
        super();
        setControlType(kControlType_DatePicker);
        m_headerSize = 4;
    }

    public int getRDBSize() {
        return m_headerSize + super.getRDBSize();
    }

    /**
     * Outputs this resource to a stream of text lines in the RDB format.
     */

    public void outputToStream(PrintStream out, int indent_level) {
        outputItemName(out, indent_level, "datePicker");
        super.outputToStream(out, indent_level);
    }
}
