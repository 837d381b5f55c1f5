/*
 * Models a window as an ordered list of top-level ControlResource objects and keeps that list
 * consistent for an editor and a Java code generator. Editing calls such as reordering, deletion,
 * focus order, initial focus and ID assignment act on the list. For nested controls they hand the
 * work to the parent container or to the controls themselves. reorderControls then tells the
 * WindowEditor installed through setEditor to record the change and reload. Lookups, string
 * gathering, size totals and numbering walk the list in order and recurse into each control's
 * descendants. updateJava writes a header and imports to a class file, then calls exportJava,
 * which asks every control for its lines in list order.
 */
package tools.dre;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;

/**
* A resource for a window that contains a number of controls.
*/
public class WindowResource extends DangerResource implements Cloneable {
    //==================================================================
    //	cloneHelper()
    //==================================================================

    protected Object cloneHelper(boolean inheriting) {
        WindowResource	theClone;
        ControlResource	thisControl, cloneControl;
        int			i, nControls;

        // The clone gets its own fresh Vector, so adding or removing controls on it never changes
        // this window's list. When inheriting, the same control objects are placed in both lists;
        // otherwise each control is cloned. addControl also points each added control at the clone
        // through setWindowResource.
        theClone = (WindowResource) super.cloneHelper(inheriting);
        theClone.setControls(new Vector());

        nControls = m_controls.size();
        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);
            cloneControl = inheriting ? thisControl :
                           (ControlResource) thisControl.clone();
            theClone.addControl(cloneControl);
        }

        return theClone;
    }

    //==================================================================
    //	Window control members
    //==================================================================

    public void reorderControls(ControlResource theDraggedControl,
                                ControlResource theTargetControl) {
        ContainerResource	theParentContainer;
        ControlResource		thisControl;
        int			i, nControls, theDraggedIndex;

        // A dragged control with a parent container is reordered inside that container, not in
        // this window's top-level list; the editor is still notified and reloaded before
        // returning. m_windowEditor must already have been set through setEditor on both paths.
        theParentContainer = theDraggedControl.getParentContainer();
        if (theParentContainer != null) {
            theParentContainer.reorderControls(
                theDraggedControl, theTargetControl);

            m_windowEditor.modifiedResource(this);
            m_windowEditor.reload();

            return;
        }

        // Stays -1 unless the target is met before the dragged control, so a target that comes
        // after the dragged one leaves the order unchanged. Example: in [A,B,C,D], dragging D onto
        // B records index 1; removing D gives [A,B,C], and inserting at 1 gives [A,D,B,C].
        theDraggedIndex = -1;

        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);

            if (thisControl == theDraggedControl) {
                // Only move when the target comes before the dragged control
                if (theDraggedIndex != -1) {
                    // Removing first is safe because the dragged control sits after the recorded
                    // index, so that index still points at the target when the insert happens.
                    m_controls.removeElement(theDraggedControl);
                    m_controls.insertElementAt(theDraggedControl, theDraggedIndex);
                }
                break;
            }

            if (thisControl == theTargetControl)
                theDraggedIndex = i;
        }

        m_windowEditor.modifiedResource(this);
        m_windowEditor.reload();	// Rebuild and repopulate tree
    }

    public void setEditor(WindowEditor inEditor) {
        m_windowEditor = inEditor;
    }

    /**
     * A focus order of 0 is treated as unfocusable. The other top-level controls are shifted by a
     * pre-pass before theControl gets its new value; otherwise theControl's new number would fall
     * inside the shifted range and be moved as well. Returns false only when the order is
     * unchanged.
     */
    public boolean setFocusOrder(ControlResource theControl, int newOrder) {
        int oldOrder = theControl.getFocusOrder();

        if (newOrder == oldOrder) {
            return false;
        } else if (newOrder == 0) {				// to unfocusable
            theControl.setFocusOrder(null);
            // Closes the gap left by the removed control. Example: with orders 1,2,3,4, clearing
            // the control at 2 moves 3 and 4 down to 2 and 3.
            setFocusOrderHelper(oldOrder + 1, 32767, -1, 0); 		// pre-pass
        } else if (oldOrder == 0) {				// from unfocusable
            // Renumbers every top-level control whose order lies in 0..32767, consecutively from 1
            // in list order, including theControl. The recursive call then sees a nonzero old
            // order and moves it with the shift case below.
            setFocusOrderHelper(0, 32767, 0, 1); 		// pre-pass
            setFocusOrder(theControl, newOrder);	// rebuild
            return true;
        } else {
            // Moving earlier shifts the controls between the new and old positions up by one;
            // moving later shifts them down by one. Example: with A1 B2 C3 D4, moving D to 2 turns
            // B and C into 3 and 4, giving A1 D2 B3 C4. Moving B to 4 instead gives C2 D3 B4.
            if (newOrder < oldOrder)
                setFocusOrderHelper(newOrder, oldOrder - 1, 1, 0); // prepass
            else
                setFocusOrderHelper(oldOrder + 1, newOrder, -1, 0); // prepass
            theControl.setFocusOrder(newOrder);
        }

        return true;
    }

    /**
     * Works only on top-level controls whose current order lies in [lowest, highest]. A positive
     * order ignores increment and assigns consecutive numbers starting at that value in list
     * order. Otherwise an increment of 0 clears the order, and any other increment is added to it.
     */
    public void setFocusOrderHelper(
        int lowest, int highest, int increment, int order) {
        int nControls = getNumControls();
        for (int i = 0; i < nControls; i++) {
            ControlResource control =  getControl(i);
            int cur = control.getFocusOrder();
            if (cur >= lowest && cur <= highest) {
                if (order > 0) {
                    control.setFocusOrder(order);
                    order++;
                } else {
                    if (increment == 0)		// support for removal
                        control.setFocusOrder(null);
                    else
                        control.setFocusOrder(cur + increment);
                }
            }
        }
    }

    /**
     * Keeps at most one control flagged "initialFocus". The old holder is cleared before the new
     * one is set, and passing null just clears it. Setting the same control again returns early
     * without touching the flag.
     */
    public void setInitialFocus( ControlResource theControl) {
        if (theControl == m_initialFocus)
            return;

        if (m_initialFocus != null) {
            m_initialFocus.setFlag("initialFocus",  false);
        }

        m_initialFocus = theControl;

        if (m_initialFocus != null) {
            m_initialFocus.setFlag("initialFocus", true);
        }
    }

    /**
     * Replaces the list as given, without calling setWindowResource on its elements. cloneHelper
     * uses it only to install an empty Vector before adding controls.
     */
    public void setControls(Vector theControls) {
        m_controls = theControls;
    }

    /**
     * Both overloads link the control back to this window, so later calls on the control can reach
     * its owner.
     */
    public void addControl(ControlResource theControl) {
        m_controls.add(theControl);
        theControl.setWindowResource(this);
    }

    public void addControl(ControlResource theControl, int index) {
        m_controls.insertElementAt(theControl, index);
        theControl.setWindowResource(this);
    }

    /**
     * Lets every other top-level control react to the deletion through its own deletingWidget. The
     * widget being deleted is skipped, so it is not asked about itself.
     */
    public void deletingWidget(DangerResource theWidget) {
        ControlResource	thisControl;
        int			i, nControls;

        nControls = m_controls.size();
        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);

            if (thisControl != theWidget) {
                thisControl.deletingWidget(theWidget);
            }
        }
    }

    public void deleteWidget(DangerResource theWidget,
                             ControlResource theParent) {
        // Top-level widgets are announced before removal, so the other controls still see the list
        // as it was. Nested widgets are deleted by their parent control.
        if (theParent == null) // top-level
        {
            deletingWidget(theWidget);	// allows cleanups
            m_controls.remove(theWidget);
        } else {
            theParent.deleteWidget(theWidget);
        }
    }

    /**
     * Pre-order search: each control is checked before its descendants, and the first match at any
     * depth wins. theID must be non-null, because equals is called on it.
     */
    public DangerResource getControlWithID(String theID) {
        ControlResource	thisControl;
        DangerResource		found;
        int			i, nControls;

        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);
            if (theID.equals(thisControl.getID())) {
                return thisControl;
            }

            found = thisControl.getDescendantWithID(theID);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * dim indexes the array returned by Preview.getDimensions, and the first control whose entry
     * equals value is returned. Reaching omitParent in the top-level list ends the whole search
     * with null, so only controls listed before it, and their descendants, are examined.
     */
    public DangerResource getControlWithPosition(
        int value, int dim,  ControlResource omitParent) {
        ControlResource	thisControl;
        DangerResource		found;
        int			i, nControls;
        int[]		dims;

        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);

            if (thisControl == omitParent)
                return null;

            dims = Preview.getDimensions(thisControl);

            if (dims[dim] == value) {
                return thisControl;
            }

            found = thisControl.getDescendantWithPosition(
                value,  dim, omitParent);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    public boolean replaceDescendantWithMatchingID(
        ControlResource newControlResource) {
        String		theID;
        ControlResource	thisControl;
        int			i, nControls;

        // A null ID never matches anything, so the method returns false at once.
        theID = newControlResource.getID();
        if (theID == null)
            return false;

        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);

            if (theID.equals(thisControl.getID())) {
                // A top-level match is swapped in place at the same index, so list order is kept.
                // Deeper matches are replaced by the owning control.
                m_controls.setElementAt(newControlResource, i);
                return true;
            }

            if (thisControl.replaceDescendantWithMatchingID(newControlResource))
                return true;
        }

        return false;
    }

    //==================================================================
    //	Control numbering
    //==================================================================

    public int computeControlIDs(SymbolTable symbols) {
        // Numbering starts at 1. Each control's returned number becomes the starting number for
        // the next control. Example: if the three controls return 2, 4 and 5 in turn, the method
        // returns 4. With no controls it returns 0.
        int controlID, i, nControls;

        controlID = 1;
        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i)
            controlID = ((ControlResource) m_controls.elementAt(i)).
                        computeControlIDs(symbols, controlID);

        return controlID - 1;
    }

    //==================================================================
    //	Finds the strings in this resource for a search problem
    //==================================================================

    public boolean matchesText(String forString, boolean matchCase) {
        // The window's own text is checked first. After that only the title strings of top-level
        // controls are compared, not their descendants.
        ControlResource	thisControl;
        int			i, nControls;

        if (super.matchesText(forString, matchCase))
            return true;

        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);

            if (matchesText( forString, thisControl.getTitleString(), matchCase)) {
                return true;
            }
        }

        return false;
    }

    //==================================================================
    //	Strings support
    //==================================================================

    public void addStringsSource(ResourceFile theFile) {
        // Forwards the file to each top-level control in list order.
        ControlResource	thisControl;
        int			i, nControls;

        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);
            thisControl.addStringsSource(theFile);
        }
    }

    /**
     * Returns null, not an empty Vector, when every control returns null. A single control
     * returning an empty Vector makes the result a non-null empty Vector.
     */
    public Vector getEmbeddedStrings() {
        Vector		aggregateStrings;
        Vector		oneControlStrings;
        ControlResource	thisControl;
        boolean	found;
        int			i, nControls;

        found = false;
        aggregateStrings = new Vector();

        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);
            oneControlStrings = thisControl.getEmbeddedStrings();
            if (oneControlStrings != null) {
                found = true;
                aggregateStrings.addAll(oneControlStrings);
            }
        }

        if (found)
            return aggregateStrings;
        else
            return null;
    }

    //==================================================================
    //	getNumFocusableControls()
    //==================================================================

    public int getNumFocusableControls() {
        // Counts only top-level controls.
        int focusable = 0;
        int nControls = getNumControls();

        for (int i = 0; i < nControls; ++i) {
            if (((ControlResource)m_controls.elementAt(i)).isFocusable())
                focusable++;
        }

        return focusable;
    }

    //==================================================================
    //	getNumControls()
    //==================================================================

    public int getNumControls() {
        return m_controls.size();
    }

    //==================================================================
    //	getControl()
    //==================================================================

    public ControlResource getControl(int i) {
        // Indexes the top-level list; an index outside 0..size-1 throws from elementAt.
        return (ControlResource) m_controls.elementAt(i);
    }

    //==================================================================
    //	getClassName()
    //==================================================================

    public String getClassName() {
        // May be null when the attribute is unset; updateJava falls back to a default name in that
        // case.
        return getAttribute(kAttribute_ClassName);
    }

    //==================================================================
    //	getBaseClassName()
    //==================================================================

    protected String getBaseClassName() {
        // Used as the superclass name in the generated class declaration. Subclasses can override
        // it.
        return "Window";
    }

    //==================================================================
    //	getRDBSize()
    //==================================================================

    public int getRDBSize() {
        // The total is just the sum of the top-level controls' sizes; the window adds nothing of
        // its own.
        ControlResource	thisControl;
        int			i, nControls;
        int			sum;

        sum = 0;
        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);
            sum += thisControl.getRDBSize();
        }

        return sum;
    }

    //==================================================================
    //	outputControls()
    //==================================================================

    public void outputControls(PrintStream theStream) {
        // The one-argument form always outputs recursively.
        outputControls(theStream, true);
    }

    public void outputControls(PrintStream theStream, boolean recursive) {
        ControlResource	thisControl;
        int			i, nControls;

        nControls = m_controls.size();

        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);

            // Conditional resources are left out of this output entirely. Controls without lead-in
            // text get a newline written before them.
            if (thisControl.isConditionalResource())
                continue;

            if (!thisControl.hasLeadInText())
                outputNewline(theStream);

            thisControl.outputToStream(theStream, 1, recursive);
        }
    }

    //==================================================================
    //	addIDsToComboBox
    //==================================================================

    public void addIDsToComboBox(JComboBox comboBox, String excludeID) {
        SymbolTable controlIDs;
        Enumeration theIDs;
        String id;

        // A fresh table is filled through computeControlIDs, so the list shows the IDs as numbered
        // now. IDs appear in the table's enumeration order. A null excludeID excludes nothing,
        // because equals(null) is false.
        controlIDs = new SymbolTable();
        computeControlIDs(controlIDs);

        theIDs = controlIDs.getEntries();
        while (theIDs.hasMoreElements()) {
            id = ((SymbolString) theIDs.nextElement()).getSymbol();
            if (id.equals(excludeID) == false) {
                comboBox.addItem(id);
            }
        }

    }

    //==================================================================
    //	assignUniqueID()
    //==================================================================

    public String assignUniqueID( ControlResource theControl) {
        String	prefix;
        String	newName;
        int	num, count;
        int	n;

        // Tries prefix1, prefix2 and so on against top-level IDs only. Example: for ID "ok" with
        // "ok1" and "ok2" present, "ok3" is chosen. The inner loop ends with n < count only on a
        // clash, which forces another try.
        prefix = theControl.getID();
        num = 1;

        do {
            newName = prefix + num++;
            count = m_controls.size();

            for (n = 0; n < count; ++n)
                if (newName.equals(
                            ((ControlResource)m_controls.elementAt(n)).getID()))
                    break;
        } while (n < count);

        theControl.setID(newName, null);
        return newName;
    }

    //==================================================================
    //	idInUse()
    //==================================================================

    public boolean idInUse(String name) {
        // Checks top-level controls only; name must be non-null.
        int	count;

        count = m_controls.size();
        for (int i = 0; i < count; ++i) {
            if (name.equals(
                        ((ControlResource)m_controls.elementAt(i)).getID()))
                return true;
        }

        return false;
    }

    //==================================================================
    //	exportTitleFormatLine()
    //
    //	Return true iff one or more substitutions were specified.
    //==================================================================

    public static boolean exportTitleFormatLine(PrintStream theStream,
            String titleFormat, String widgetName) {
        // Writes nothing unless "^0" is present. Each of "^1" to "^3" adds its own argument
        // independently, so "^0 of ^2" yields setTitleFormatText(<arg0>, <arg2>).
        if (titleFormat == null || titleFormat.indexOf("^0") == -1)
            return false;

        theStream.print("\t" + widgetName + ".setTitleFormatText(<arg0>");

        if (titleFormat.indexOf("^1") != -1)
            theStream.print(", <arg1>");
        if (titleFormat.indexOf("^2") != -1)
            theStream.print(", <arg2>");
        if (titleFormat.indexOf("^3") != -1)
            theStream.print(", <arg3>");

        theStream.println(");");
        return true;
    }

    //==================================================================
    //	exportJava()
    //==================================================================

    public void exportJava(JavaSource source, RsrcController controller) {}

    public void updateJava(RsrcController controller) {
        // Without a class name, the file and class fall back to CodeFromDRE.
        String className = getClassName();

        if (className == null) {
            className = "CodeFromDRE";
        }

        ResourceFile f = controller.getFile();
        SourceDir sd = f.getSourceDir();

        // With no source directory, the path uses "." in that place. The result is basePath + dir
        // + "/" + className + ".java".
        String sourcePath = sd != null ? sd.getFileName() : ".";

        String filename = f.getBasePath() + sourcePath + "/" + className + ".java";
        File file = new File(filename);
        // The existing source is read before the output stream is opened on the same path.
        JavaSource source = JavaSource.readJavaFile(file, controller);

        PrintStream theStream =
            ResourceFile.createPrintStreamFromFile(file, controller);

        // If the stream cannot be opened, a message is printed and nothing is written.
        if (theStream == null) {
            System.out.println("Couldn't open file: " + file);
            return;
        }

        // The header lines use addLine, while the package and import lines go through
        // appendLineIfNotPresent, so those are not added twice.
        source.addLine(
            "//----------------------------------------------------------------------");
        source.addLine("//\t\t\tCode automatically generated by dre");
        source.addLine(
            "//----------------------------------------------------------------------");
        source.addLine("");

        Package myPackage = f.getPackage();
        source.appendLineIfNotPresent("package " + myPackage.getFileName() +
                                      ";");
        source.appendLineIfNotPresent("");
        source.appendLineIfNotPresent("import danger.app.Event;");
        source.appendLineIfNotPresent("import danger.ui.*;");
        source.appendLineIfNotPresent("");
        source.output(theStream);

        // The class body follows the header and imports on the same stream, and the stream is
        // closed only after it.
        exportJava(theStream, controller);
        theStream.close();
    }

    //==================================================================
    //	exportJava()
    //==================================================================

    public void exportJava(PrintStream theStream,  RsrcController controller) {
        // Writes the superclass output first, then the class in a fixed order: createAndShow,
        // constructor, optional menu-state method, onDecoded, receiveEvent, then the field lines.
        super.exportJava(theStream, controller);
        theStream.println("");

        ResourceFile f = controller.getFile();
        Interface	theInterface = f.getInterface();
        EventInterface		eventInterface = f.getEventInterface();
        String			ifaceClassName =
            theInterface != null ? theInterface.getClassName() : null;

        String			className = getClassName();

        theStream.println("public class " + className + " extends " +
                          getBaseClassName());
        theStream.println("{");
        exportCreateAndShow(theStream, theInterface);

        theStream.println("");
        exportConstructor(theStream);

        theStream.println("");
        // The blank line is written only when the hook reports that it emitted something.
        if (exportAdjustActionMenuState(theStream, controller))
            theStream.println("");

        exportOnDecoded(theStream , theInterface);
        theStream.println("");
        exportReceiveEvent(theStream, eventInterface, controller);

        theStream.println("");
        exportFieldLines(theStream, ifaceClassName);
        theStream.println("}");
    }

    protected boolean exportAdjustActionMenuState(PrintStream theStream,
            RsrcController controller) {
        // Base hook that writes nothing and returns false; subclasses can override it.
        return false;
    }

    protected void exportCreateAndShow(PrintStream theStream,
                                       Interface theInterface) {
        String		theKey;
        String		className;
        String		ifaceClassName;
        String		windowVar;

        // The generated method fetches the resource through ifaceClassName + "." + key, then shows
        // and returns the variable named by getWindowVar.
        ifaceClassName = theInterface != null ? theInterface.getClassName() : null;
        className = getClassName();
        theKey = getKey();

        theStream.println("\tstatic public " + className);
        theStream.println("\tcreateAndShow()");
        theStream.println("\t{");

        theStream.print("\t");
        exportGetLine(theStream, ifaceClassName + "." + theKey);
        theStream.println("");
        windowVar = getWindowVar();
        theStream.println("\t\t" + windowVar + ".show();");

        theStream.println("");
        theStream.println("\t\treturn " + windowVar + ";");
        theStream.println("\t}");
    }

    protected void exportConstructor(PrintStream theStream) {
        // Emits an empty public no-argument constructor.
        theStream.println("\tpublic");
        theStream.println("\t" + getClassName() + "()");
        theStream.println("\t{");
        theStream.println("\t}");
    }

    /**
     * Variable name used by createAndShow for both show() and return.
     */
    protected String getWindowVar() {
        return "window";
    }

    public void exportOnDecoded(PrintStream theStream,
                                RsrcController controller) {
        // Resolves the interface from the controller's file, then delegates to the Interface
        // overload.
        ResourceFile f = controller.getFile();
        Interface	theInterface = f.getInterface();
        exportOnDecoded(theStream , theInterface);
    }

    public void exportOnDecoded(PrintStream theStream,
                                Interface theInterface) {
        String			theKey;
        String			className;
        String			ifaceClassName;

        ifaceClassName = theInterface != null ?
                         theInterface.getClassName() : null;

        theKey = getKey();
        className = getClassName();

        // The class name is added to the comment only when one is set.
        theStream.print("\t// For Window: " + theKey);
        if (className != null)
            theStream.println(" (Class: " + className + ")");
        else
            theStream.println("");

        theStream.println("\tpublic void");
        theStream.println("\tonDecoded()");
        theStream.println("\t{");
        exportOnDecodedLines(theStream, ifaceClassName);
        theStream.println("\t}");
    }

    public void exportReceiveEvent(PrintStream theStream,
                                   EventInterface eventInterface,
                                   RsrcController controller) {
        String			className;
        String			theKey;
        String			eventClassName;

        eventClassName = eventInterface != null ?
                         eventInterface.getClassName() : null;

        theKey = getKey();
        className = getClassName();

        theStream.print("\t// For Window: " + theKey);

        if (className != null)
            theStream.println(" (Class: " + className + ")");
        else
            theStream.println("");

        theStream.println("\tpublic boolean");
        theStream.println("\treceiveEvent(Event e)");
        theStream.println("\t{");

        // The case lines come from the controls. Events they do not handle fall through to
        // super.receiveEvent.
        theStream.println("\t\tswitch ( e.type )");
        theStream.println("\t\t{");

        exportReceiveEventLines(theStream, eventClassName, controller);

        theStream.println("\t\t}");
        theStream.println("");
        theStream.println("\t\treturn super.receiveEvent(e);");
        theStream.println("\t}");
    }

    //==================================================================
    //	exportOnDecodedLines()
    //==================================================================

    private void exportOnDecodedLines(PrintStream theStream,
                                      String ifaceClassName) {
        ControlResource	thisControl;
        int			i, nControls;

        // The three export*Lines helpers each walk only the top-level list in order and leave
        // nesting to the controls.
        nControls = m_controls.size();
        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);
            thisControl.exportOnDecodedLines(theStream, ifaceClassName);
        }
    }

    //==================================================================
    //	exportReceiveEventLines()
    //==================================================================

    protected void exportReceiveEventLines(PrintStream theStream,
                                           String eventClassName, RsrcController controller) {
        ControlResource	thisControl;
        int			i, nControls;

        nControls = m_controls.size();
        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);
            thisControl.exportReceiveEventLines(theStream, eventClassName);
        }
    }

    //==================================================================
    //	exportFieldLines()
    //==================================================================

    private void exportFieldLines(PrintStream theStream,
                                  String ifaceClassName) {
        ControlResource	thisControl;
        int			i, nControls;

        nControls = m_controls.size();
        for (i = 0; i < nControls; ++i) {
            thisControl = (ControlResource) m_controls.elementAt(i);
            thisControl.exportFieldLines(theStream, ifaceClassName);
        }
    }

    //==================================================================
    //	Data members
    //==================================================================

    Vector m_controls = new Vector();
    /**
     * Attribute key read by getClassName.
     */
    protected static final String kAttribute_ClassName = "className";
    /**
     * The control currently flagged "initialFocus"; maintained only through setInitialFocus.
     */
    ControlResource m_initialFocus;
    /**
     * Set by setEditor and needed by reorderControls.
     */
    WindowEditor m_windowEditor;
};
