/*
 * Builds a Swing form for editing a dialog resource and moves values between the form and a
 * DialogResource in both directions. The constructor creates and lays out the text fields, check
 * boxes and the style, position and font menus, then restricts editing by engineer or localizer
 * mode. loadFromResource copies resource values and flags into the widgets, and
 * saveToResourceFromPanel writes them back, reporting through modifiedResource whether anything
 * changed. preview saves first and then shows the dialog, wrapping the preview in apply and revert
 * steps for the switch-view menu when one exists. Frame buttons are handled by a
 * FrameButtonEditor, and deleteWidget and selectControlResource fall back to them when the
 * inherited lookup fails.
 */
package tools.dre;

import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreePath;

/**
 * Panel for editing a dialog resource.
 *
 * @see DialogResource
*/
public class DialogEditor extends WindowEditor
        implements DocumentListener, ActionListener {
    /**
     * Owns the frame-button controls; deleteWidget and updateFrameButtons delegate to it.
     */
    private FrameButtonEditor m_frameButtonEditor;

    /**
     * Never null after construction, because the constructor substitutes a new DialogResource for
     * a null argument.
     */
    private DialogResource m_resource;
    /**
     * Indexed by the kTextField constants; the array is sized by kTextField_Count, so every slot,
     * including ones with no constant, gets a field and a document listener.
     */
    private JTextField[] m_textField;
    private JComboBox m_fontMenu;
    private JComboBox m_styleMenu;
    private JComboBox m_centerMenu;
    /**
     * Indexed by the kCheckBox constants.
     */
    private JCheckBox[] m_checkBox;

    /**
     * Slots 0 to 2 and the font slot get wide fields in the constructor, so those widths depend on
     * these index values.
     */
    private static final int kTextField_Title = 0;
    private static final int kTextField_DoneEvent = 1;
    private static final int kTextField_ClassName = 2;
    private static final int kTextField_Width = 4;
    private static final int kTextField_Height = 5;
    private static final int kTextField_LeftBorder = 6;
    private static final int kTextField_RightBorder = 7;
    private static final int kTextField_TopBorder = 8;
    private static final int kTextField_BottomBorder = 9;
    private static final int kTextField_Left = 10;
    private static final int kTextField_Top = 11;
    private static final int kTextField_Font = 12;
    private static final int kTextField_WidthPct = 13;
    private static final int kTextField_HeightPct = 14;
    private static final int kTextField_Count = 15;
    private static final int kCheckBox_ShowCancel = 0;
    private static final int kCheckBox_DoneIsDefault = 1;
    private static final int kCheckBox_VerticalLayout = 2;
    private static final int kCheckBox_DrawBottomFrame = 3;
    private static final int kCheckBox_OverrideMaxWidth = 4;
    private static final int kCheckBox_Count = 5;
    /**
     * The style and center indices must match the order in which the constructor adds menu items,
     * because loading and saving translate flags to selected indices through these constants
     * alone.
     */
    static final int kStyleMenu_AppIndex = 0;
    static final int kStyleMenu_AppAlertStyleIndex = 1;
    static final int kStyleMenu_SystemIndex = 2;
    static final int kStyleMenu_SystemErrorIndex = 3;
    static final int kCenterMenu_CenterIndex = 0;
    static final int kCenterMenu_CenterHorizontallyIndex = 1;
    static final int kCenterMenu_CenterVerticallyIndex = 2;
    static final int kCenterMenu_CenterUnderTitleBarIndex = 3;
    static final int kCenterMenu_DontCenter = 4;

    /**
     * Construct an editor from a given file.
     *
     * @param file the file that contains the resource.
     * @param menu the resource menu.
     * @param parentFrame the parent frame of this panel.
     */
    public DialogEditor(ResourceFile file, JMenu menu, RsrcFrame parentFrame) {
        // Passes a fresh DialogResource, so this constructor never takes the null branch of the
        // other one.
        this(file, new DialogResource(), menu, parentFrame);
    }

    /**
     * Construct an editor with a given file.
     *
     * @param file the file that contains the resource.
     * @param resource the dialog resource; a new one is created when null.
     * @param menu the resource menu.
     * @param parentFrame the parent frame of this panel.
     */
    public DialogEditor(ResourceFile file, DialogResource resource,
            JMenu menu, RsrcFrame parentFrame) {
        super(file, menu, parentFrame);
        if(resource != null) {
            m_resource = resource;
        } else {
            m_resource = new DialogResource();
        }
        // Created before any component is added; the layout code below places everything into this
        // panel.
        m_windowEditorPanel = new GridBagPanel();

        // create text fields

        m_textField = new JTextField[kTextField_Count];
        for(int i = 0; i < kTextField_Count; i++) {
            // Title, done event and class name (indices 0 to 2) and the font field get 15 columns;
            // for example index 4 (width) gets 5.
            if(i <= kTextField_ClassName || i == kTextField_Font) {
                m_textField[i] = new JTextField(15);
            } else {
                m_textField[i] = new JTextField(5);
            }
            // Every field reports edits to this editor through the DocumentListener interface.
            m_textField[i].getDocument().addDocumentListener(this);
        }

        // create check boxes

        m_checkBox = new JCheckBox[kCheckBox_Count];
        m_checkBox[kCheckBox_ShowCancel] = new JCheckBox("Show Cancel");
        m_checkBox[kCheckBox_DoneIsDefault] = new JCheckBox("Done Is Default");
        m_checkBox[kCheckBox_VerticalLayout] = new JCheckBox(
                "Layout Bottom Frame Buttons Vertically");
        m_checkBox[kCheckBox_DrawBottomFrame] = new JCheckBox(
                "Force Draw Bottom Frame");
        m_checkBox[kCheckBox_OverrideMaxWidth] = new JCheckBox(
                "Override Max Dialog Width");
        for(int i = 0; i < kCheckBox_Count; i++) {
            // Check boxes notify this editor through actionPerformed.
            m_checkBox[i].addActionListener(this);
        }

        // layout panel

        int y = 0;

        // Title
        m_windowEditorPanel.addLabeledComponent("Title:", m_textField[kTextField_Title],
                    0, y, 3, 1);
        y++;

        // Frame Buttons
        m_windowEditorPanel.add(new JLabel("Frame Buttons:"), 0, y, 1, 1);
        // The frame-button editor occupies two rows, y and y + 1, which is why y then advances by
        // 2.
        m_frameButtonEditor = new FrameButtonEditor(this, m_resource, true);
        m_frameButtonEditor.addToPanel(m_windowEditorPanel, y, y + 1, 0);
        y += 2;
        m_windowEditorPanel.add(m_checkBox[kCheckBox_VerticalLayout], 0, y, 2, 1,
            GridBagConstraints.WEST);
        y++;

        // Done Event
        m_windowEditorPanel.addLabeledComponent("Done Event:",
                m_textField[kTextField_DoneEvent], 0, y, 3, 1);
        y++;
        // Class Name
        m_windowEditorPanel.addLabeledComponent("Class Name:",
                m_textField[kTextField_ClassName], 0, y, 3, 1);
        y++;
        // Width and Height
        m_windowEditorPanel.addLabeledComponent("Width:", m_textField[kTextField_Width],
                    0, y, 2, 1);
        m_windowEditorPanel.addLabeledComponent("Height:", m_textField[kTextField_Height],
                    2, y, 2, 1);
        y++;
        m_windowEditorPanel.addLabeledComponent("Width Pct:", m_textField[kTextField_WidthPct],
                0, y, 2, 1);
        m_windowEditorPanel.addLabeledComponent(
                "Height Pct:", m_textField[kTextField_HeightPct],
                2, y, 2, 1);
        y++;
        // Left and Right Borders
        m_windowEditorPanel.addLabeledComponent(
                "Left Border:", m_textField[kTextField_LeftBorder], 0, y, 2, 1);
        m_windowEditorPanel.addLabeledComponent(
                "Right Border:", m_textField[kTextField_RightBorder], 2, y, 2, 1);
        y++;
        // Top and Bottom Borders
        m_windowEditorPanel.addLabeledComponent("Top Border:", m_textField[kTextField_TopBorder],
                0, y, 2, 1);
        m_windowEditorPanel.addLabeledComponent(
                "Bottom Border:", m_textField[kTextField_BottomBorder], 2, y, 2, 1);
        y++;
        // Top-left
        m_windowEditorPanel.addLabeledComponent("Left:", m_textField[kTextField_Left],
                    0, y, 2, 1);
        m_windowEditorPanel.addLabeledComponent("Top:", m_textField[kTextField_Top],
                    2, y, 2, 1);
        y++;
        // Style Menu
        m_styleMenu = new JComboBox();
        m_styleMenu.addItem("App Dialog Style");
        m_styleMenu.addItem("App Alert Style");
        m_styleMenu.addItem("System Dialog Style");
        m_styleMenu.addItem("System Error Style");
        // The action command distinguishes this menu's events from the other sources that share
        // this listener.
        m_styleMenu.setActionCommand("m_styleMenu changed");
        m_styleMenu.addActionListener(this);
        m_windowEditorPanel.addLabeledComponent("Window Style:", m_styleMenu, 0, y, 2, 1);
        y++;
        // Centering
        m_centerMenu = new JComboBox();
        m_centerMenu.addItem("Center");
        m_centerMenu.addItem("Center Horizontally");
        m_centerMenu.addItem("Center Vertically");
        m_centerMenu.addItem("Center Under Title Bar");
        m_centerMenu.addItem("Don't Center");
        m_centerMenu.setActionCommand("m_centerMenu changed");
        m_centerMenu.addActionListener(this);
        // Unlike the other labeled calls, this one passes an extra true flag to
        // addLabeledComponent.
        m_windowEditorPanel.addLabeledComponent("Position:", m_centerMenu, 0, y, 2, 1, true);
        y++;
        // check boxes
        m_windowEditorPanel.add(m_checkBox[kCheckBox_ShowCancel], 1, y, 2, 1,
            GridBagConstraints.WEST);
        y++;
        m_windowEditorPanel.add(m_checkBox[kCheckBox_DoneIsDefault], 1, y, 2, 1,
            GridBagConstraints.WEST);
        y++;
        m_windowEditorPanel.add(m_checkBox[kCheckBox_DrawBottomFrame], 1, y, 2, 1,
            GridBagConstraints.WEST);
        y++;
        m_windowEditorPanel.add(m_checkBox[kCheckBox_OverrideMaxWidth], 1, y, 2, 1,
            GridBagConstraints.WEST);
        y++;
        // font
        m_fontMenu = new JComboBox();
        // The font menu and font text field are laid out together, with this editor as both of
        // their listeners.
        FontEditor.addToPanel(m_windowEditorPanel, 0, y, "Font:", m_fontMenu,
                m_textField[kTextField_Font], this, this);
        y++;
        // add the switch view panel when the resource needs one
        if(needsSwitchViewMenu(m_resource)) {
            JPanel switchViewPanel = createSwitchViewPanel(m_resource);
            m_windowEditorPanel.add(switchViewPanel, 0, y, 2, 1);
            y++;
        }

        // Runs only after every field, menu and check box exists.
        setWindowResource(m_resource);
        
        // if we are not in engineer mode, disable changing the class name.
        if (!ResourceEditor.getIsEngineerMode()) {
            m_textField[kTextField_ClassName].setEditable(false);
        }
        // In localizer mode everything is locked except the title; the title is re-enabled after
        // the loop, so this order matters.
        if (ResourceEditor.getIsLocalizerMode()) {
            for (int i = 0; i < kTextField_Count; i++) {
                m_textField[i].setEditable(false);
            }
            m_textField[kTextField_Title].setEditable(true);
            for (int i = 0; i < kCheckBox_Count; i++) {
                m_checkBox[i].setEnabled(false);
            }
            m_fontMenu.setEnabled(false);
            m_styleMenu.setEnabled(false);
            m_centerMenu.setEnabled(false);
        }
    }

    /**
     * Rename the menu.
     *
     * @param menu the menu to rename.
     */
    @Override
    protected void setMenuName(JMenu menu) {
        menu.setText("Dialog");
    }

    /**
     * Delete a widget.
     *
     * @param resource the resource of the widget to delete.
     * @return true if resource was a widget found in this window.
     */
    @Override
    public boolean deleteWidget(DangerResource resource) {
        // Inherited widgets are tried first; frame buttons are checked only when the superclass
        // does not own the resource.
        if(super.deleteWidget(resource)) {
            return true;
        }
        // A result above -1 means the resource is one of the dialog's frame buttons at positions 1
        // to 5.
        int whichButton = getDialogFrameButtonPosition(resource);
        if(whichButton > -1) {
            m_frameButtonEditor.deleteButton(whichButton);
            // After the button is removed, the window resource is marked modified and the preview
            // refreshed.
            modifiedResource(m_windowResource);
            preview();
            return true;
        }
        return false;
    }

    /**
     * Select a widget resource in this window. If the resource is one of the
     * dialog's frame buttons, the dialog is selected.
     *
     * This method succeeds if the resource is a widget in this window, or
     * if the resource is the window resource.
     *
     * @return true if resource was found in this window.
     */
    @Override
    public boolean selectControlResource(DangerResource resource) {
        // The window resource and ordinary widgets are handled by the superclass; frame buttons
        // have no tree node of their own.
        if(super.selectControlResource(resource)) {
            return true;
        }

        int whichButton = getDialogFrameButtonPosition(resource);
        if(whichButton > -1) {
            // select the dialog
            TreePath dialogPath = getPathToNode(m_rootNode);
            m_tree.setSelectionPath(dialogPath);
            m_tree.makeVisible(dialogPath);
            m_tree.invalidate();
            return true;
        }
        return false;
    }

    /**
     * Returns the first position from 1 to 5 whose button is this exact object, compared by
     * reference rather than equals, or -1 if none matches.
     */
    private int getDialogFrameButtonPosition(DangerResource resource) {
        for(int i = 1; i <= 5; i++) {
            if(m_resource.getButtonAtPosition(i) == resource) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Load the editor fields from the dialog resource.
     *
     * @see DialogResource
     */
    @Override
    public void loadFromResource() {
        // The title uses its edit string form, and the numeric values are loaded as strings so the
        // fields show exactly what the resource holds.
        m_textField[kTextField_Title].setText(m_resource.getTitleEditString());
        m_textField[kTextField_DoneEvent].setText(m_resource.getDoneEvent());
        // only editable in engineer mode
        m_textField[kTextField_ClassName].setText(m_resource.getClassName());
        m_textField[kTextField_Width].setText(m_resource.getWidthString());
        m_textField[kTextField_Height].setText(m_resource.getHeightString());
        m_textField[kTextField_WidthPct].setText(m_resource.getWidthPctString());
        m_textField[kTextField_HeightPct].setText(m_resource.getHeightPctString());
        m_textField[kTextField_LeftBorder].setText(m_resource.getLeftBorderString());
        m_textField[kTextField_RightBorder].setText(m_resource.getRightBorderString());
        m_textField[kTextField_TopBorder].setText(m_resource.getTopBorderString());
        m_textField[kTextField_BottomBorder].setText(m_resource.getBottomBorderString());
        m_textField[kTextField_Left].setText(m_resource.getLeftString());
        m_textField[kTextField_Top].setText(m_resource.getTopString());
        // style
        if(m_resource.getFlagIsSet("systemDialog")) {
            m_styleMenu.setSelectedIndex(kStyleMenu_SystemIndex);
        } else if (m_resource.getFlagIsSet("systemErrorDialog")) {
            m_styleMenu.setSelectedIndex(kStyleMenu_SystemErrorIndex);
        } else if(m_resource.getFlagIsSet("appAlertStyle")) {
            m_styleMenu.setSelectedIndex(kStyleMenu_AppAlertStyleIndex);
        } else {
            m_styleMenu.setSelectedIndex(kStyleMenu_AppIndex);
        }
        // center
        if(m_resource.getFlagIsSet("center")) {
            m_centerMenu.setSelectedIndex(kCenterMenu_CenterIndex);
        } else if(m_resource.getFlagIsSet("centerHorizontally")) {
            m_centerMenu.setSelectedIndex(kCenterMenu_CenterHorizontallyIndex);
        } else if(m_resource.getFlagIsSet("centerVertically")) {
            m_centerMenu.setSelectedIndex(kCenterMenu_CenterVerticallyIndex);
        } else if(m_resource.getFlagIsSet("centerUnderTitleBar")) {
            m_centerMenu.setSelectedIndex(kCenterMenu_CenterUnderTitleBarIndex);
        } else {
            m_centerMenu.setSelectedIndex(kCenterMenu_DontCenter);
        }
        // check boxes
        boolean check = m_resource.getFlagIsSet("showCancel");
        m_checkBox[kCheckBox_ShowCancel].setSelected(check);
        check = m_resource.getFlagIsSet("doneIsDefault");
        m_checkBox[kCheckBox_DoneIsDefault].setSelected(check);
        check = m_resource.getFlagIsSet("verticalLayout");
        m_checkBox[kCheckBox_VerticalLayout].setSelected(check);
        check = m_resource.getFlagIsSet("drawBottomFrame");
        m_checkBox[kCheckBox_DrawBottomFrame].setSelected(check);
        check = m_resource.getFlagIsSet("overrideMaxWidth");
        m_checkBox[kCheckBox_OverrideMaxWidth].setSelected(check);

        // font
        String fontName = m_resource.getFont();
        // FontEditor sets both the font menu and the font text field from the single font name.
        FontEditor.setFontUI(m_fontMenu, m_textField[kTextField_Font],
            fontName);

        // Refreshes the frame-button controls from the resource.
        updateFrameButtons();

        // Set last, after every widget has been filled from the resource.
        m_loaded = true;
    }

    /**
     * Does nothing. Instead, use saveToResourceFromPanel(String, String).
     */
    @Override
    public void saveToResource() {
    }

    /**
     * Convenience form that saves with no language or country, as preview does.
     */
    public void saveToResourceFromPanel() {
        saveToResourceFromPanel(null, null);
    }
    
    /**
     * Save the dialog resource from this editor.
     */
    @Override
    public void saveToResourceFromPanel(String language, String country) {
        // The superclass saves the shared window values for the given language and country, and
        // its result is folded into the overall change flag.
        boolean modifiedSuper = super.saveToResource(language, country, m_resource);
        boolean modified = false;

        // The non-short-circuit |= makes every setter run even after an earlier one reports a
        // change, so all fields are always written back.
        modified |= modifiedSuper;
        modified |= m_resource.editTitle(m_textField[kTextField_Title].getText());
        modified |= m_resource.setDoneEvent(m_textField[kTextField_DoneEvent].getText(), null);
        modified |= m_resource.editClassName(m_textField[kTextField_ClassName].getText());
        modified |= m_resource.setWidth(m_textField[kTextField_Width].getText(), null);
        modified |= m_resource.setHeight(m_textField[kTextField_Height].getText(), null);
        modified |= m_resource.setWidthPct(m_textField[kTextField_WidthPct].getText(), null);
        modified |= m_resource.setHeightPct(m_textField[kTextField_HeightPct].getText(), null);
        modified |= m_resource.setLeftBorder(m_textField[kTextField_LeftBorder].getText(), null);
        modified |= m_resource.setRightBorder(m_textField[kTextField_RightBorder].getText(), null);
        modified |= m_resource.setTopBorder(m_textField[kTextField_TopBorder].getText(), null);
        modified |=
            m_resource.setBottomBorder(m_textField[kTextField_BottomBorder].getText(), null);
        modified |= m_resource.setLeft(m_textField[kTextField_Left].getText(), null);
        modified |= m_resource.setTop(m_textField[kTextField_Top].getText(), null);

        boolean checkSelected;
        // style
        checkSelected = (m_styleMenu.getSelectedIndex() == kStyleMenu_SystemIndex);
        modified |= m_resource.setFlag("systemDialog", checkSelected);
        checkSelected = (m_styleMenu.getSelectedIndex() == kStyleMenu_SystemErrorIndex);
        modified |= m_resource.setFlag("systemErrorDialog", checkSelected);
        checkSelected = (m_styleMenu.getSelectedIndex() == kStyleMenu_AppAlertStyleIndex);
        modified |= m_resource.setFlag("appAlertStyle", checkSelected);

        // center
        checkSelected = (m_centerMenu.getSelectedIndex() == kCenterMenu_CenterIndex);
        modified |= m_resource.setFlag("center", checkSelected);
        checkSelected = (m_centerMenu.getSelectedIndex() == kCenterMenu_CenterHorizontallyIndex);
        modified |= m_resource.setFlag("centerHorizontally", checkSelected);
        checkSelected = (m_centerMenu.getSelectedIndex() == kCenterMenu_CenterVerticallyIndex);
        modified |= m_resource.setFlag("centerVertically", checkSelected);
        checkSelected = (m_centerMenu.getSelectedIndex() == kCenterMenu_CenterUnderTitleBarIndex);
        modified |= m_resource.setFlag("centerUnderTitleBar", checkSelected);
        // check boxes
        checkSelected = m_checkBox[kCheckBox_ShowCancel].isSelected();
        modified |= m_resource.setFlag("showCancel", checkSelected);
        checkSelected = m_checkBox[kCheckBox_DoneIsDefault].isSelected();
        modified |= m_resource.setFlag("doneIsDefault", checkSelected);
        checkSelected = m_checkBox[kCheckBox_VerticalLayout].isSelected();
        modified |= m_resource.setFlag("verticalLayout", checkSelected);
        checkSelected = m_checkBox[kCheckBox_DrawBottomFrame].isSelected();
        modified |= m_resource.setFlag("drawBottomFrame", checkSelected);
        checkSelected = m_checkBox[kCheckBox_OverrideMaxWidth].isSelected();
        modified |= m_resource.setFlag("overrideMaxWidth", checkSelected);
        // The font name is rebuilt from the font menu and font text field together, the reverse of
        // setFontUI in loadFromResource.
        String font = FontEditor.getFontFromUI(m_fontMenu,
            m_textField[kTextField_Font]);
        validate();
        m_windowEditorPanel.validate();
        modified |= m_resource.editFont(font);
        // A nested control editor, when one is open, also saves, and its change result is folded
        // into the same flag.
        if(m_controlEditor != null) {
            modified |= m_controlEditor.saveToResourceInternal();
        }

        // Reports the resource together with whether any setter or sub-save changed it.
        modifiedResource(m_resource, modified);
    }

    /**
     * Get the resource.
     * @return the resource associated with this editor.
     */
    @Override
    public DangerResource getResource() {
        return m_resource;
    }

    /**
     * Save the panel to the resource and show a preview of the dialog.
     */
    @Override
    public void preview() {
        // Saving first makes the preview reflect the current, unsaved panel contents.
        saveToResourceFromPanel();
        if (m_switchviewMenu != null) {
            // Switch-view settings are applied only for the preview and reverted afterwards; since
            // preview errors are caught, the revert still runs when showing the dialog fails.
            applySwitchViewMenu(m_resource);
        }
        try {
            Preview.showDialog(m_resource, m_resourceFile, this);
        } catch(Exception e) {
            // Preview failures are shown as an error by the parent frame's controller rather than
            // passed to the caller.
            m_parentFrame.getController().displayExceptionError(
                "Error in dialog preview:", e);
        }
        if (m_switchviewMenu != null) {
            revertSwitchViewMenu(m_resource);
        }
    }

    /**
     * Redraws the frame-button controls; loadFromResource calls this after filling the other
     * widgets.
     */
    @Override
    public void updateFrameButtons() {
        m_frameButtonEditor.updateButtons();
    }
}
