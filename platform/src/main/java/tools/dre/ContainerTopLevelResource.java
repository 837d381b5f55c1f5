package tools.dre;

import java.io.PrintStream;

/**
 * This class represents a container top level window resource.
 *
 */
public class ContainerTopLevelResource extends WindowResource implements
        java.lang.Cloneable {
    /**
     * m_headerSize starts at 4 and grows to 8 once any added control has an ID or a focus order.
     * It never shrinks back.
     */
    private int m_headerSize;

    public static ContainerTopLevelResource newTemplate() {
        return new ContainerTopLevelResource();
    }

    /**
     * Constructor
     */
    public ContainerTopLevelResource() {
        super();
        setType(kResType_Container);
        m_headerSize = 4;
    }

    /**
     * Adds a control to this container.
     */
    public void addControl(ControlResource item) {
        super.addControl(item);

        // if this control has an ID or focus order set, we need the bigger
        // header
        if ((m_headerSize < 8) && ((item.getHasID() || item.getHasFocusOrder()))) {
            m_headerSize = 8;
        }
    }

    protected String getWindowVar() {
        return "container";
    }

    /**
     * Exports a "get line" incantation.
     */
    public void exportGetLine(PrintStream out, String resource_default) {
        String superClass = getClassName();
        // With a class name set, the generated line declares and casts to that class. Otherwise it
        // uses ContainerTopLevelWindow.
        if (superClass != null)
            out.print("\t" + superClass + " container = (" + superClass + ")");
        else
            out.print("\tContainerTopLevelWindow container =");
        out.println (" addFromContainerResource(" + resource_default + ", null /* listener */);");
        out.println ("");
    }

    public int getRDBSize() {
        return (super.getRDBSize() + m_headerSize);
    }

    /**
     * Outputs this container to a stream.
     */
    public void outputToStream(PrintStream out) {
        super.outputToStream(out);
        outputHeader(out, "container");
        if (!hasLeadInText()) {
            outputNewline(out);
        }
        outputOptions(out);
        // Controls are written after the header and options.
        outputControls(out, false);
    }

}
