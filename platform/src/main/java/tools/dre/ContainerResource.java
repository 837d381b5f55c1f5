package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

/**
 * A container control. It implements all of the methods of ControlResource
 * but also maintains its own list of controls.
 *
 */
class ContainerResource extends ControlResource implements java.lang.Cloneable {
    /**
     * m_containerHeaderSize is counted into getRDBSize on top of the base control size and the
     * children's sizes.
     */
    private int m_containerHeaderSize;

    private Vector m_list;

    /**
     * Constructor
     */
    public ContainerResource() {
        super();
        setControlType(kControlType_Container);
        m_containerHeaderSize = 8;
        m_list = new Vector();
    }

    protected Object cloneHelper(boolean deep) {
        ContainerResource cloned_me = (ContainerResource) super
                .cloneHelper(deep);
        this.cloneControlsTo(cloned_me, deep);
        return cloned_me;
    }

    /**
     * Clones all the controls and adds them to the given clone_to container.
     */
    public void cloneControlsTo(ContainerResource clone_to, boolean deep) {
        // Give the clone its own list before adding, so the addItem calls below never land in this
        // container's list. addItem also reparents each copied control to clone_to.
        clone_to.setList(new Vector());
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource control = (ControlResource) m_list.elementAt(i);
            ControlResource ctrl = deep ? control : ((ControlResource) control
                    .clone());
            clone_to.addItem(ctrl);
        }
    }

    /**
     * Moves c_before to the slot c_after holds, but only when c_after comes earlier in the list.
     * For example, [A, B, C] with before = C and after = A becomes [C, A, B]. If c_before comes
     * first, or is not in the list, nothing changes.
     */
    public void reorderControls(ControlResource c_before,
            ControlResource c_after) {
        System.out.println("REORDERING CONTROLS: before = " + c_before
                + " ; after = " + c_after);
        int index_after = -1;
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource test = (ControlResource) m_list.elementAt(i);
            if (test == c_before) {
                if (index_after != -1) {
                    System.out.println("SWAPPING");
                    m_list.removeElement(c_before);
                    m_list.insertElementAt(c_before, index_after);
                }
                return;
            }

            if (test == c_after) {
                index_after = i;
                System.out.println("afterIndex = " + index_after);
            }
        }
        return;
    }

    /**
     * Sets the focus order for a single control
     */
    public boolean setFocusOrder(ControlResource c, int new_focus_order) {
        int old_focus_order = c.getFocusOrder();
        if (new_focus_order == old_focus_order) {
            return false; // no change
        }

        // Set to 0, meaning "No focus order". The later numbers move down by one.
        if (new_focus_order == 0) {
            c.setFocusOrder(null);
            setFocusOrderHelper(old_focus_order + 1, 32767, -1, 0);
            return true;
        }

        // Start non-zero focus order. Numbering all controls first, then
        // setting for this one.
        if (old_focus_order == 0) {
            // Numbers every control in this container from 1 in list order. If c is among them it
            // now has a non-zero order, so the recursive call takes the normal path below.
            setFocusOrderHelper(0, 32767, 0, 1);
            setFocusOrder(c, new_focus_order);
            return true;
        }

        // normal case
        if (new_focus_order < old_focus_order) {
            // new number is lower than old.
            // all other num's between the two are incremented.
            setFocusOrderHelper(new_focus_order, old_focus_order - 1, 1, 0);
        } else {
            // new number is higher than old.
            // all other num's between the two are decremented.
            setFocusOrderHelper(old_focus_order + 1, new_focus_order, -1, 0);
        }

        // assign it.
        c.setFocusOrder(new_focus_order);

        return true;
    }

    /**
     * Loops through all controls in the given range and either clears their
     * focus order, shifts it by add_this, or numbers them incrementing from
     * new_num (when new_num > 0).
     */
    public int setFocusOrderHelper(int first_num, int last_num, int add_this,
            int new_num) {
        // Both bounds are inclusive. A positive new_num takes precedence over add_this, and an
        // add_this of zero clears the number. The return value is the next unused number when
        // numbering, otherwise new_num unchanged.
        int count = this.getNumControls();
        for (int i = 0; i < count; i++) {
            ControlResource c = getControl(i);
            int focus_order_num = c.getFocusOrder();
            if ((focus_order_num >= first_num) && (focus_order_num <= last_num)) {
                if (new_num > 0) {
                    c.setFocusOrder(new_num);
                    new_num++;
                } else {
                    if (add_this == 0) {
                        c.setFocusOrder(null);
                    } else {
                        c.setFocusOrder(focus_order_num + add_this);
                    }
                }
            }
        }
        return new_num;
    }

    /**
     * Sets the window resource of this control and all its contained controls.
     */
    public void setWindowResource(WindowResource resource) {
        super.setWindowResource(resource);
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource control = (ControlResource) m_list.elementAt(i);
            // Children receive m_windowResource as it stands after the super call, so that call
            // must come first.
            control.setWindowResource(m_windowResource);
        }
    }

    /**
     * Sets the list of controls.
     */
    public void setList(Vector list) {
        // The vector is kept by reference, not copied, so later changes made through either
        // reference show in both.
        m_list = list;
    }

    /**
     * Adds a item to this container.
     */
    public void addItem(ControlResource item) {
        // Each added control takes this container's window resource and this container as its
        // parent.
        m_list.add(item);
        item.setWindowResource(m_windowResource);
        item.setParentContainer(this);
    }

    /**
     * Adds a item to this container at the given index.
     */
    public void addItem(ControlResource item, int at_index) {
        // insertElementAt throws ArrayIndexOutOfBoundsException when at_index is negative or
        // greater than the list size.
        m_list.insertElementAt(item, at_index);
        item.setWindowResource(m_windowResource);
        item.setParentContainer(this);
    }

    /**
     * Compute the internal IDs for all elements in the Container
     */
    public int computeControlIDs(SymbolTable st, int start_id) {
        int item_id = start_id;
        if (getHasID()) {
            String id_string = getID();
            int got_id = st.lookupInt(id_string);
            // A zero lookup means the ID is not in the table yet. Only then is it entered with the
            // next number, which consumes one number. An ID already present consumes none.
            if (got_id == 0) {
                st.addEntry(id_string, item_id++);
            }
        } else {
            // A container without an ID takes the next number as its internal ID. With start_id
            // 10, it gets 10 and its first child starts from 11.
            setInternalID(item_id++);
        }

        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource control_item = (ControlResource) m_list
                    .elementAt(i);
            // Children are numbered depth-first in list order, each continuing from the number the
            // previous one returned. The final value is the next free number.
            item_id = control_item.computeControlIDs(st, item_id);
        }

        return item_id;
    }

    /**
     * Delete all contained controls.
     */
    public void deleteAllWidgets() {
        m_list.clear();
    }

    /**
     * Notifies the contained controls that a given control is being deleted.
     */
    public void deletingWidget(DangerResource control) {
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource my_control = (ControlResource) m_list.elementAt(i);
            // The control being deleted is not notified about itself.
            if (my_control != control) {
                my_control.deletingWidget(control);
            }
        }

        super.deletingWidget(control);
    }

    /**
     * Deletes a control from this container
     */
    public void deleteWidget(DangerResource resource) {
        // The window is notified before removal, while the control is still in this list. remove
        // drops only the first match and does nothing if the control is absent.
        m_windowResource.deletingWidget(resource);
        m_list.remove(resource);
    }

    /**
     * Outputs the decode setup lines for this control and its children.
     */
    public void exportOnDecodedLines(PrintStream out, String tab) {
        super.exportOnDecodedLines(out, tab);
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource element = (ControlResource) m_list.elementAt(i);
            element.exportOnDecodedLines(out, tab);
        }
    }

    /**
     * Outputs the event handling lines for this control and its children.
     */
    public void exportReceiveEventLines(PrintStream out, String tab) {
        super.exportReceiveEventLines(out, tab);
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource element = (ControlResource) m_list.elementAt(i);
            element.exportReceiveEventLines(out, tab);
        }
    }

    /**
     * Exports the field declaration code.
     */
    public void exportFieldLines(PrintStream out, String tab) {
        super.exportFieldLines(out, tab);
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource element = (ControlResource) m_list.elementAt(i);
            element.exportFieldLines(out, tab);
        }
    }

    /**
     * Finds the descendant with the given ID.
     */
    public DangerResource getDescendantWithID(String id) {
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource my_control = (ControlResource) m_list.elementAt(i);
            // id must not be null. The search is pre-order: each child is checked before its own
            // descendants, and the first match wins.
            if (id.equals(my_control.getID())) {
                return my_control;
            }

            DangerResource found = my_control.getDescendantWithID(id);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Finds the descendant at the given position in rectangle.
     */
    public DangerResource getDescendantWithPosition(int val, int xy,
            ControlResource last_parent) {
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource my_control = (ControlResource) m_list.elementAt(i);

            // stop searching once the given control is reached
            if (my_control == last_parent) {
                break;
            }

            int[] dims = Preview.getDimensions(my_control);
            // xy selects which entry of the dimensions array is compared with val.
            if (dims[xy] == val) {
                return my_control;
            }

            DangerResource found = my_control.getDescendantWithPosition(val,
                    xy, last_parent);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Finds the descendant and replaces it with the given one.
     */
    public boolean replaceDescendantWithMatchingID(ControlResource new_child) {
        String new_child_id = new_child.getID();
        if (new_child_id == null) {
            return false;
        }

        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource my_control = (ControlResource) m_list.elementAt(i);
            if (new_child_id.equals(my_control.getID())) {
                // The match is replaced in place and keeps its list position. Only the first match
                // in pre-order is replaced.
                m_list.setElementAt(new_child, i);
                return true;
            }

            if (my_control.replaceDescendantWithMatchingID(new_child)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a string to this resource and then all of the control's children
     */
    public void addStringsSource(ResourceFile source) {
        super.addStringsSource(source);
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource my_control = (ControlResource) m_list.elementAt(i);
            my_control.addStringsSource(source);
        }
    }

    /**
     * Gets the strings used by this resource and then all of the control's
     * children put together.
     *
     */
    public Vector getEmbeddedStrings() {
        Vector strings = new Vector();
        boolean we_have_string = false;

        // add ourself
        Vector my_strings = super.getEmbeddedStrings();
        if (my_strings != null) {
            strings.addAll(my_strings);
            we_have_string = true;
        }

        // add all children
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource my_control = (ControlResource) m_list.elementAt(i);
            Vector child_strings = my_control.getEmbeddedStrings();
            if (child_strings != null) {
                strings.addAll(child_strings);
                we_have_string = true;
            }
        }

        // The result is null rather than empty when neither this control nor any child returned
        // strings. An empty vector from a child still counts as having strings.
        if (we_have_string) {
            return strings;
        } else {
            return null;
        }
    }

    /**
     * Gets the size in bytes in a resource file.
     */
    public int getRDBSize() {
        // The size is the container header plus the base control size plus every child's size.
        return m_containerHeaderSize + super.getRDBSize()
                + getControlsBytes();
    }

    /**
     * Returns the number of focusable controls in this container.
     */
    public int getNumFocusableControls() {
        int count = getNumControls();
        int num_focusable = 0;
        for (int i = 0; i < count; i++) {
            ControlResource c = getControl(i);
            if (c.isFocusable()) {
                num_focusable++;
            }
        }
        return num_focusable;
    }

    /**
     * Returns the number of controls in this container.
     */
    public int getNumControls() {
        return m_list.size();
    }

    /**
     * Returns the control at the given index.
     */
    public ControlResource getControl(int index) {
        return (ControlResource) m_list.elementAt(index);
    }

    /**
     * Returns the highest control identifier of all controls.
     */
    public int getMaxChildID(SymbolTable symbol_table) {
        // Only direct children are checked, and the result is 0 when none has an ID found in the
        // table.
        int max_id = 0;
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            ControlResource c = (ControlResource) m_list.elementAt(i);
            String id = c.getID();
            if (id != null) {
                int id_val = symbol_table.lookupInt(id);
                if (id_val > max_id) {
                    max_id = id_val;
                }
            }
        }
        return max_id;
    }

    /**
     * Returns the size of all contained controls.
     */
    public int getControlsBytes() {
        int bytes = 0;
        int count = m_list.size();
        for (int i = 0; i < count; i++) {
            bytes += ((ControlResource) m_list.elementAt(i)).getRDBSize();
        }
        return bytes;
    }

    /**
     * Outputs this resource to a stream.
     */

    public void outputToStream(PrintStream out, int indent_level) {
        outputToStream(out, indent_level, true);
    }
    public void outputToStream(PrintStream out, int indent_level,
            boolean inSet) {
        // A subclass with another control type is written as a plain control, without the
        // container wrapper or children.
        if (getControlType() != kControlType_Container) {
            super.outputToStream(out, indent_level);
            return;
        }

        // inSet decides whether the "container" item name line is written.
        if (inSet) {
            outputItemName(out, indent_level, "container");
        }
        super.outputToStream(out, indent_level);
        outputControls(out, indent_level + 1);
        outputEndTag(out, indent_level, "endContainer");
    }

    /**
     * Outputs the control list to a stream.
     */
    public void outputControls(PrintStream out, int indent_level) {
        int clist_len = m_list.size();
        for (int i = 0; i < clist_len; i++) {
            ControlResource control = (ControlResource) m_list.elementAt(i);
            // A newline goes before each child unless that child writes lead-in text of its own.
            if (!control.hasLeadInText()) {
                outputNewline(out);
            }
            control.outputToStream(out, indent_level);
        }
    }

}
