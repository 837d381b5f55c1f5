/*
 * Provides a Swing form for editing an alert resource and a live preview of it. The constructor
 * builds the controls, copies the resource into them with loadFromResource, sets m_loaded, and
 * then previews once. After that, every check box click, style change and text edit calls
 * preview(), which first writes all controls back into m_resource through saveToResource and then
 * redraws the alert. Dragging a button in the preview maps its pixel position to one of the frame
 * button slots and swaps it with any button already in that slot. Engineer and localizer modes
 * disable some of the fields.
 */
package tools.dre;

import danger.ui.Button;
import danger.ui.View;
import danger.ui.Window;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Keeps the edited resource in m_resource and the Swing controls in arrays indexed by the k*
 * constants below; listener callbacks only act once m_loaded is true.
 */
public class AlertEditor extends EditorWindow implements ActionListener, DocumentListener
{
    private FrameButtonEditor m_frameButtonEditor;
    /**
     * Stays false while loadFromResource runs, because its setText calls fire document events; if
     * those previewed, half-loaded controls would be saved back over resource values not yet
     * loaded.
     */
    private boolean           m_loaded;
    private JTextArea         m_messageArea;
    /**
     * Indexed by the k*CheckBox constants; its length is kNumCheckBoxes and the boxes themselves
     * are created in createEditPanel.
     */
    private JCheckBox[]       m_checkBoxes;
    /**
     * Indexed by the kTextField_* constants; its length is kTextField_Count.
     */
    private JTextField[]      m_textField;
    private IconEditor        m_iconEditor;
    private IconEditor        m_bgImageEditor;
    private JComboBox         m_fontMenu;
    private JComboBox         m_styleMenu;
    /**
     * Never null after construction, because the constructor substitutes a new AlertResource for a
     * null argument.
     */
    protected AlertResource       m_resource;
    /**
     * Dereferenced by preview() to get the controller, so it must be set before the first preview
     * at the end of the constructor.
     */
    private RsrcFrame         m_parentFrame;

    /**
     * Positions in m_checkBoxes; adding a box needs a new index below kNumCheckBoxes and a higher
     * count.
     */
    static final int kVerticalLayoutCheckBox  = 0;
    static final int kForceNoButtonsCheckBox  = 1;
    static final int kAutoDismissCheckBox        = 2;
    static final int kOverrideMaxWidthCheckBox    = 3;
    static final int kNumCheckBoxes           = 4;

    /**
     * Positions in m_textField; kTextField_Count sizes the array and bounds the listener loop in
     * createEditPanel, so each index below it needs a field created in the constructor.
     */
    static final int kTextField_Title         = 0;
    static final int kTextField_AutoMS   = 1;
    static final int kTextField_AutoEvent    = 2;
    static final int kTextField_Font          = 3;
    static final int kTextField_ClassName     = 4;
    static final int kTextField_Count          = 5;

    /**
     * Item positions in the style combo; they must match the addItem order in createEditPanel,
     * because loadFromResource and saveToResource map the flags systemDialog, systemErrorDialog
     * and appAlertStyle to these indexes.
     */
    static final int kStyleMenu_AppIndex = 0;
    static final int kStyleMenu_AppAlertStyleIndex = 1;
    static final int kStyleMenu_SystemIndex = 2;
    static final int kStyleMenu_SystemErrorIndex = 3;

    /**
     * Edits a freshly created, empty AlertResource.
     */
    public AlertEditor(ResourceFile resourceFile, JMenu menu, RsrcFrame parentFrame)
    {
        this(resourceFile, new AlertResource(),
             menu, parentFrame);
    }

    /**
     *
     * @param parentFrame must not be null.
     */
    public AlertEditor(ResourceFile resourceFile, AlertResource resource, JMenu menu, RsrcFrame parentFrame)
    {
        super(resourceFile);

        m_parentFrame = parentFrame;

        // A null resource is replaced, so the rest of the class never checks m_resource for null.
        if (resource != null) {
            m_resource = resource;
        } else {
            m_resource = new AlertResource();
        }

        // Built before the panel, since createEditPanel places this editor's controls into the
        // layout.
        m_frameButtonEditor = new FrameButtonEditor(this, m_resource,
                false);

        setupMenu(menu);

        // Only the text fields and the message area are created here; the check boxes and icon
        // editors are created in createEditPanel.
        m_textField   = new JTextField[kTextField_Count];
        m_messageArea   = new JTextArea(4, 40);
        m_fontMenu   = new JComboBox();
        m_styleMenu   = new JComboBox();
        m_checkBoxes   = new JCheckBox[kNumCheckBoxes];

        m_textField[kTextField_Title] = new JTextField(15);
        m_textField[kTextField_AutoMS] = new JTextField(5);
        m_textField[kTextField_AutoEvent] = new JTextField(15);
        m_textField[kTextField_Font]   = new JTextField(15);
        m_textField[kTextField_ClassName] = new JTextField(15);

        m_panel = createEditPanel(m_textField,
                                  m_messageArea,
                                  m_fontMenu, m_styleMenu,
                                  m_checkBoxes);

        // The order matters: load with m_loaded false, enable the listeners, then preview once to
        // render the state just loaded.
        loadFromResource();
        m_loaded = true;
        preview();
    }

    /**
     * Lays the form out in a GridBagPanel, using a row counter that advances as each control is
     * placed. It registers this editor as listener on every check box, document and the style
     * combo, and creates both icon editors, which loadFromResource later needs.
     */
    private JPanel createEditPanel
        (JTextField[] textField, JTextArea messageArea,
         JComboBox fontMenu, JComboBox styleMenu,
         JCheckBox[] checkBoxes)
    {
        GridBagPanel   panel         = new GridBagPanel();
        JScrollPane    scrollPane    = new JScrollPane(messageArea);
        final int      leftLabelX    = 0;
        final int      leftEditX     = 1;
        final int      horizSpan     = 2;
        final int      singleSpan    = 1;
        final int      topMargin     = 0;
        int            row           = topMargin;

        checkBoxes[kVerticalLayoutCheckBox] = new JCheckBox("Vertical Layout");
        checkBoxes[kForceNoButtonsCheckBox] = new JCheckBox("Force No Buttons");
        checkBoxes[kAutoDismissCheckBox] = new JCheckBox("Auto-dismissing");
        checkBoxes[kOverrideMaxWidthCheckBox] = new JCheckBox("Override max width");

        // Every check box click reaches actionPerformed, which previews.
        for (int i=0;i<kNumCheckBoxes;i++) {
            checkBoxes[i].addActionListener(this);
        }


        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);

        // Typing in the message area or in any text field calls insertUpdate or removeUpdate, and
        // each of those saves and previews.
        messageArea.getDocument().addDocumentListener(this);
        for (int i=0;i<kTextField_Count;i++) {
            textField[i].getDocument().addDocumentListener(this);
        }

        // The alert icon editor is built with the alert icon choice set, and the background image
        // editor with the basic set.
        m_iconEditor = new IconEditor(m_resourceFile, this,
                IconEditor.kIconChoices_AlertIcons);
        m_bgImageEditor = new IconEditor(m_resourceFile, this,
                IconEditor.kIconChoices_Basic);

        // -- Frame button editor panel

        m_frameButtonEditor.addToPanel(panel, row, row + 4, 1);

        // -- Title

        panel.addLabeledComponent("Title:", textField[kTextField_Title],
                                  leftLabelX, row++, horizSpan, singleSpan);

        // -- Icon

        panel.add(new JLabel("Icon:"), leftLabelX, row, 1, 1, GridBagConstraints.WEST);
        // The icon label sits at the current row and the icon picker one row below it, both in
        // column 0. The message scroll pane starts in column 1 and spans 3 columns and 3 rows,
        // which is why row then advances by 3.
        panel.add(m_iconEditor.getPanel(), leftLabelX, row + 1, 1, 1, GridBagConstraints.WEST);
        panel.add(scrollPane, leftLabelX + 1, row, 3, 3,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        // Worked example: the title takes row 0, so row is 1 here. It becomes 4, the extra
        // increment makes it 5, and the style menu lands on row 5.
        row += 3;

        // -- Style

        row++;

        // This order defines the kStyleMenu_* indexes.
        styleMenu.addItem("App Dialog Style");
        styleMenu.addItem("App Alert Style");
        styleMenu.addItem("System Dialog Style");
        styleMenu.addItem("System Error Style");
        // actionPerformed does not read this command; any combo change is handled the same way as
        // a check box click.
        styleMenu.setActionCommand("styleMenu changed");
        styleMenu.addActionListener(this);
        panel.addLabeledComponent("Window Style:", styleMenu,
                                  leftLabelX, row++, horizSpan, singleSpan);

        // -- Class Name

        panel.addLabeledComponent("Class Name:", textField[kTextField_ClassName],
                                  leftLabelX, row++, horizSpan, singleSpan);

        // -- Font Menu

        FontEditor.addToPanel(panel, leftLabelX, row, "Message Font:", fontMenu, textField[kTextField_Font],
                              this, this);
        // FontEditor places its controls on the single row passed in, so the counter advances
        // once.
        row++;

        // -- Background Image

        panel.addLabeledComponent("Background Image:", m_bgImageEditor.getPanel(),
                                  leftLabelX, row++, horizSpan, singleSpan);

        // -- Checkboxes

        panel.add(checkBoxes[kVerticalLayoutCheckBox], leftEditX, row++,
                  singleSpan, singleSpan, GridBagConstraints.WEST);

        panel.add(checkBoxes[kForceNoButtonsCheckBox], leftEditX, row++,
                  singleSpan, singleSpan, GridBagConstraints.WEST);

        // These two boxes sit one column right of the first two (column 2 rather than 1), under
        // the Milliseconds and Event fields added below.
        panel.add(checkBoxes[kAutoDismissCheckBox], leftEditX + 1, row++,
                  singleSpan, singleSpan, GridBagConstraints.WEST);

        panel.add(checkBoxes[kOverrideMaxWidthCheckBox], leftEditX + 1, row++,
                  singleSpan, singleSpan, GridBagConstraints.WEST);

        // --

        panel.addLabeledComponent("Milliseconds:",
                textField[kTextField_AutoMS], leftEditX, row++, horizSpan, singleSpan);
        panel.addLabeledComponent("Event:",
                textField[kTextField_AutoEvent], leftEditX, row++, horizSpan, singleSpan);

        // -- Enable/disable some fields depending on the mode

        if (!ResourceEditor.getIsEngineerMode()) {
            // Outside engineer mode, the auto-dismiss event becomes read-only and three of the
            // check boxes are disabled.
            textField[kTextField_AutoEvent].setEditable(false);

            checkBoxes[kForceNoButtonsCheckBox].setEnabled(false);
            checkBoxes[kAutoDismissCheckBox].setEnabled(false);
            checkBoxes[kOverrideMaxWidthCheckBox].setEnabled(false);

            // Localizer mode is checked only inside the non-engineer branch, so it adds further
            // locks to those already applied.
            if (ResourceEditor.getIsLocalizerMode()) {
                textField[kTextField_AutoMS].setEditable(false);
                textField[kTextField_Font].setEditable(false);

                checkBoxes[kVerticalLayoutCheckBox].setEnabled(false);

                styleMenu.setEnabled(false);
                fontMenu.setEnabled(false);
                m_bgImageEditor.setEnabled(false);
                m_iconEditor.setEnabled(false);
            }
        }

        return panel;
    }

    private void setupMenu(JMenu menu)
    {
        // The menu is renamed and cleared; no items are added back.
        menu.setText("Alert");
        menu.removeAll();
    }

    //          ============================================================
    //          == Event Handlers
    //          ============================================================

    public void actionPerformed(ActionEvent e)
    {
        // Compares the style stored in the resource, which is still from the last save because
        // preview() saves afterwards, with the style now selected in the UI. If the choice crossed
        // between the app and system families, the default icon is swapped before previewing.
        // Example: the resource has systemDialog set and the user picks index 0, so
        // isAlertSystemStyle is true and isUISystemStyle is false, and cautionIcon becomes
        // noteIcon. Check box clicks leave the style unchanged, so they only preview.
        if (m_loaded) {
            boolean isAlertSystemStyle = m_resource.getFlagIsSet("systemDialog")
                    || m_resource.getFlagIsSet("systemErrorDialog");
            int styleIndex = m_styleMenu.getSelectedIndex();
            boolean isUISystemStyle = (styleIndex == kStyleMenu_SystemIndex)
                    || (styleIndex == kStyleMenu_SystemErrorIndex);

            if (isAlertSystemStyle != isUISystemStyle)
                switchDefaultAlertIcon(isAlertSystemStyle);

            preview();
        }
    }

    /**
     * Switch the UI icon of this alert (assuming the icon is the default
     * for the current alert icon style).
     * @param fromSystemStyle whether the alert currently uses a system style
     */
    protected void switchDefaultAlertIcon(boolean fromSystemStyle)
    {
        // Only the two default icon names are swapped, so a custom icon survives a style change.
        // Leaving a system style turns cautionIcon into noteIcon, and entering one does the
        // reverse, matching the defaults chosen in loadFromResource.
        String currentIcon = m_iconEditor.getIconFromUI();
        if (currentIcon == null) {
            // No icon selected, so there is no default icon to switch.
            return;
        }
        String iconToSet = currentIcon;

        if (fromSystemStyle) {
            if (currentIcon.equals("cautionIcon")) /* NONLOCALIZABLE */  {
                iconToSet = "noteIcon"; /* NONLOCALIZABLE */
            }
        } else {
            if (currentIcon.equals("noteIcon")) /* NONLOCALIZABLE */  {
                iconToSet = "cautionIcon";
            }
        }

        if (!iconToSet.equals(currentIcon)) {
            m_iconEditor.setUI(iconToSet);
        }
    }

    // View updates

    public void changedUpdate(DocumentEvent e)
    {}

    /**
     * Each inserted character triggers a full save of every control plus a preview.
     */
    public void insertUpdate(DocumentEvent e)
    {
        if (m_loaded) {
            preview();
        }
    }

    public void removeUpdate(DocumentEvent e)
    {
        if (m_loaded) {
            preview();
        }
    }

    //          ============================================================
    //          == Menu Handlers
    //          ============================================================

    public void doNew()
    {
        System.out.println("doNew");
    }

    //          ============================================================
    //          == Methods
    //          ============================================================

    @Override
    public void preview()
    {
        // Saves the controls first so the preview shows current values. The no-argument save is
        // used, which leaves the name and title handled by the superclass untouched.
        saveToResourceFromPanel();

        try {
            // The controller is set before every showAlert. Any exception is shown in an error
            // dialog and not rethrown, so a bad field value does not break the listener that
            // triggered the preview.
            Preview.setController(m_parentFrame.getController());
            Preview.showAlert(m_resource, m_resourceFile, this);
        } catch (Exception ex) {
            m_parentFrame.getController().displayExceptionError(
                    "Error in screen preview:", ex);
        }
    }

    public boolean moveWidget(View widget, int deltaX, int deltaY)
    {
        // Only preview Buttons can be moved. The resource is found from the slot that the button's
        // current geometry maps to.
        if (!(widget instanceof Button)) {
            return false;
        }

        int pos = getAlertButtonPosition(
                widget.getLeft(), widget.getTop(), widget.getWidth());

        return moveFrameButton(m_resource.getButtonAtPosition(pos), deltaX, deltaY);
    }

    public boolean moveWidget(DangerResource resource, int deltaX, int deltaY)
    {
        boolean didMove = true;

        // Only alert button resources can be moved; for anything else this returns false without
        // moving.
        if (!(resource instanceof AlertButtonResource)) {
            return false;
        }

        didMove = moveFrameButton((AlertButtonResource) resource, deltaX, deltaY);

        return didMove;
    }

    /**
     * Computes the slot the control would reach after the delta, then moves the resource there and
     * swaps it with any occupant. Example: a button in kBottomPosition1 dragged into
     * kBottomPosition3, which holds another button, sends that other button to kBottomPosition1.
     * It returns false when nothing moves.
     */
    private boolean moveFrameButton(FrameButtonResource res, int deltaX, int deltaY)
    {
        View         control   = Preview.getControl(res);

        // A resource with no control in the current preview cannot be placed.
        if (control == null) {
            return false;
        }

        int newX = control.getLeft() + deltaX;
        int newY = control.getTop() + deltaY;

        int newButtonPos = getAlertButtonPosition(newX, newY, control.getWidth());

        FrameButtonResource existingButtonAtPos = m_resource.getButtonAtPosition(newButtonPos);

        int oldButtonPos = res.getPositionIndex();
        if (newButtonPos == oldButtonPos) {
            return false;
        }

        // Moving the only top button from slot 1 to an empty slot 2 would leave slot 1 empty, so
        // the move is refused.
        if ((newButtonPos == FrameButtonResource.kTopPosition2) && (oldButtonPos == FrameButtonResource.kTopPosition1) && (existingButtonAtPos == null))
            return false;

        // The second top slot is only allowed while the first top slot holds a button.
        if (newButtonPos == FrameButtonResource.kTopPosition2) {
            if (m_resource.getButtonAtPosition(FrameButtonResource.kTopPosition1) == null)
                return false;
        }

        // The occupant takes the old slot, so two buttons never share a position.
        if (existingButtonAtPos != null) {
            existingButtonAtPos.setPosition(oldButtonPos);
        }

        res.setPosition(newButtonPos);

        // Redraws the preview with the new positions; this also saves the controls again.
        preview();

        return true;
    }

    /**
     * Classifies a button by its top edge and the x of its centre, compared with thirds of the
     * preview window width (using integer division). Example: the window is 300 wide and a button
     * has left 220 and width 60, so its centre is 250. That is greater than 200, giving
     * kTopPosition1 when top < 30 and kBottomPosition1 otherwise. A centre of 150 gives
     * kTopPosition2 in the top row, or kBottomPosition2 in the bottom row, since it is not below
     * 100. The top row has no left-third split.
     */
    private int getAlertButtonPosition(int left, int top, int width)
    {
        int position;
        int effCenterX = left + (width / 2);

        Window anyWindow = Preview.s_anyWindow;

        if (top < 30) {
            // It's in row 1.  Only positions 1 and 2 may be occupied.

            if (effCenterX > ((anyWindow.getWidth() * 2) / 3)) {
                position = FrameButtonResource.kTopPosition1;
            } else {
                position = FrameButtonResource.kTopPosition2;
            }
        } else {
            // It's in row 2.  Positions 3, 4 or 5 may be occupied.

            if (effCenterX > ((anyWindow.getWidth() * 2) / 3)) {
                position = FrameButtonResource.kBottomPosition1;
            } else if (effCenterX < (anyWindow.getWidth() / 3)) {
                position = FrameButtonResource.kBottomPosition3;
            } else {
                position = FrameButtonResource.kBottomPosition2;
            }
        }
        return position;
    }

    /**
     * Set the text field components and check boxes to reflect the current
     * contents of the resource.
     */
    public void loadFromResource()
    {
        // Copies the resource into the controls. The icon comes from the forceNoIcon flag first,
        // then an explicit name, then a default based on the editor type and style. The style
        // flags are read in order: systemDialog wins over systemErrorDialog, which wins over
        // appAlertStyle, and with none of them set, index 0 is selected.
        m_textField[kTextField_ClassName].setText(
                m_resource.getClassName());
        m_textField[kTextField_Title].setText(
                m_resource.getTitleEditString());
        m_messageArea.setText(m_resource.getTextEditString());

        // -- Icon

        String imageName = m_resource.getIcon();

        if (m_resource.getFlagIsSet("forceNoIcon")) {
            m_iconEditor.setNoIcon();
        }
        else if (imageName != null && imageName.length() != 0) {
            m_iconEditor.setUI(imageName);
        }
        else {
            // Subclass editors for text input alerts show no icon when the resource has none.
            if (this instanceof TextInputAlertEditor) {
                // If a text input alert has no icon, then display no icon.
                // Text input alerts don't default to a notice icon like alerts.
                m_iconEditor.setNoIcon();
            }
            else if (m_resource.getFlagIsSet("systemDialog")
                || m_resource.getFlagIsSet("systemErrorDialog")) {
                m_iconEditor.setUI("cautionIcon");
            }
            else {
                m_iconEditor.setUI("noteIcon");
            }
        }

        // -- Background Image

        String bgImageName = m_resource.getBackgroundImage();
        // Passed through even when the resource returns null.
        m_bgImageEditor.setUI(bgImageName);

        // -- Font

        String fontSpec = m_resource.getFont();
        FontEditor.setFontUI(m_fontMenu, m_textField[kTextField_Font], fontSpec);

        // -- Style

        if (m_resource.getFlagIsSet("systemDialog"))
            m_styleMenu.setSelectedIndex(kStyleMenu_SystemIndex);
        else if (m_resource.getFlagIsSet("systemErrorDialog"))
            m_styleMenu.setSelectedIndex(kStyleMenu_SystemErrorIndex);
        else if (m_resource.getFlagIsSet("appAlertStyle"))
            m_styleMenu.setSelectedIndex(kStyleMenu_AppAlertStyleIndex);
        else
            m_styleMenu.setSelectedIndex(kStyleMenu_AppIndex);

        // Set the enable states for the frame button editor.

        updateFrameButtons();

        // -- checkboxes

        boolean isSet;

        isSet = m_resource.getFlagIsSet("verticalLayout");
        m_checkBoxes[kVerticalLayoutCheckBox].setSelected(isSet);

        isSet = m_resource.getFlagIsSet("forceNoButtons");
        m_checkBoxes[kForceNoButtonsCheckBox].setSelected(isSet);

        // There is no auto-dismiss flag; the box is checked exactly when the stored milliseconds
        // are nonzero.
        isSet = m_resource.getAutoDismissMS() != 0;
        m_checkBoxes[kAutoDismissCheckBox].setSelected(isSet);

        isSet = m_resource.getFlagIsSet("overrideMaxWidth");
        m_checkBoxes[kOverrideMaxWidthCheckBox].setSelected(isSet);

        // -- Auto dismiss

        m_textField[kTextField_AutoMS].setText(
                Integer.toString(m_resource.getAutoDismissMS()));
        // The milliseconds field is filled even when the value is 0, so it shows "0" when
        // auto-dismiss is off.
        m_textField[kTextField_AutoEvent].setText(
                m_resource.getAutoDismissEvent());
    }

    @Override
    public void saveToResource()
    {
        // Passes null for the name and title into the shared save path.
        saveToResource(null, null, m_textField, m_messageArea, m_fontMenu,
        	       m_styleMenu, m_checkBoxes);
    }

    @Override
    public void saveToResourceFromPanel(String name, String title)
    {
        // Lets the superclass save the given name and title before the fields are saved.
        saveToResource(name, title, m_textField, m_messageArea, m_fontMenu,
        	       m_styleMenu, m_checkBoxes);
    }

    protected void saveToResourceFromPanel()
    {
        // Used by preview(); it saves only the form fields and skips the superclass name and title
        // step.
        saveToResource(m_textField, m_messageArea, m_fontMenu,
        	       m_styleMenu, m_checkBoxes);
    }

    private void saveToResource(String name, String title,
		JTextField[] textField, JTextArea messageArea,
		JComboBox fontMenu, JComboBox menu, JCheckBox[] checkBoxes)
    {
	// The superclass save reports its own change, which is passed to modifiedResource separately
	// from the field save that follows.
	boolean attrsChanged = super.saveToResource(name, title,
						    m_resource);
	modifiedResource(m_resource, attrsChanged);

	saveToResource(textField, messageArea, fontMenu, menu, checkBoxes);
    }

    private boolean saveToResource(JTextField[] textField,
    		JTextArea messageArea, JComboBox fontMenu,
    		JComboBox menu, JCheckBox[] checkBoxes)
    {
    	// Each edit or setFlag call returns whether it changed the resource. The result is stored
    	// before being ORed into attrsChanged, so every setter runs even after an earlier one has
    	// reported a change.
    	final boolean editClassName = m_resource.editClassName(textField[kTextField_ClassName].getText());
        final boolean editTitle = m_resource.editTitle(textField[kTextField_Title].getText());
	    boolean attrsChanged = editClassName || editTitle;

	    final boolean editText = m_resource.editText(messageArea.getText());
    	attrsChanged = editText || attrsChanged;

    	final boolean isSystemAlert = m_resource.getFlagIsSet("systemDialog")
	        || m_resource.getFlagIsSet("systemErrorDialog");

    	String imageName = m_iconEditor.getIconFromUI();

	    // A null icon from the UI means "no icon" was chosen. This sets forceNoIcon, except on
	    // text input resources, which show no icon without the flag.
	    if (imageName == null) {
	        if (!(m_resource instanceof TextInputAlertResource)) {
	            final boolean setNoIcon = m_resource.setFlag("forceNoIcon", true);
	            attrsChanged = setNoIcon || attrsChanged;
	        }
	    }
	    else {
	        final boolean setNoIcon = m_resource.setFlag("forceNoIcon", false);
	        attrsChanged = setNoIcon || attrsChanged;
	    }

    	String bgImageName = m_bgImageEditor.getIconFromUI();
    	boolean editImage = m_resource.editBackgroundImage(bgImageName);
    	attrsChanged = editImage || attrsChanged;

    	String fontSpec = FontEditor.getFontFromUI(fontMenu, textField[kTextField_Font]);
    	validate();
    	m_panel.validate();

        // The style index maps to the three style flags, setting at most one of them; index 0 (App
        // Dialog Style) clears all three.
        int styleIndex = menu.getSelectedIndex();
        boolean isSystemDialogStyle = (styleIndex == kStyleMenu_SystemIndex);
        boolean isSystemErrorStyle = (styleIndex == kStyleMenu_SystemErrorIndex);
        boolean isAppAlertStyle = (styleIndex == kStyleMenu_AppAlertStyleIndex);

    	boolean attrChanged = m_resource.setFlag("systemDialog", isSystemDialogStyle);
        attrsChanged = attrChanged || attrsChanged;

    	attrChanged = m_resource.setFlag("systemErrorDialog", isSystemErrorStyle);
        attrsChanged = attrChanged || attrsChanged;

        attrChanged = m_resource.setFlag("appAlertStyle", isAppAlertStyle);
        attrsChanged = attrChanged || attrsChanged;

    	final boolean editFont = m_resource.editFont(fontSpec);
    	attrsChanged = editFont || attrsChanged;

    	// imageName may be null here when no icon is selected.
    	final boolean editIcon = m_resource.editIcon(imageName);
    	attrsChanged = editIcon || attrsChanged;

    	usesResource(DangerResource.kResType_Bitmap, imageName, m_resource);

    	boolean vertLayout = checkBoxes[kVerticalLayoutCheckBox].isSelected();
    	attrChanged = m_resource.setFlag("verticalLayout", vertLayout);
    	attrsChanged = attrChanged || attrsChanged;

    	boolean forceNoButtons = checkBoxes[kForceNoButtonsCheckBox].isSelected();
    	attrChanged = m_resource.setFlag("forceNoButtons", forceNoButtons);
    	attrsChanged = attrChanged || attrsChanged;

    	boolean overrideMaxWidth = checkBoxes[kOverrideMaxWidthCheckBox].isSelected();
    	attrChanged = m_resource.setFlag("overrideMaxWidth", overrideMaxWidth);
    	attrsChanged = attrChanged || attrsChanged;

    	// Set auto dismiss.

    	if (checkBoxes[kAutoDismissCheckBox].isSelected())
    	{
    		// The milliseconds are only written when the field is non-empty, so an empty field
    		// keeps the previously stored value. The event text is always written.
    		String autoDismiss = textField[kTextField_AutoMS].getText();
    		if (autoDismiss != null && autoDismiss.length() > 0)
    		{
    			attrChanged = m_resource.setAutoDismissMilliseconds(autoDismiss, null);
    			attrsChanged = attrChanged || attrsChanged;
    		}

    		autoDismiss = textField[kTextField_AutoEvent].getText();
    		attrChanged = m_resource.setAutoDismissEvent(autoDismiss, null);
    		attrsChanged = attrChanged || attrsChanged;
    	}
    	else
    	{
    		// Turning auto-dismiss off passes null for the milliseconds and leaves the stored
    		// event text as it is.
    		attrChanged = m_resource.setAutoDismissMilliseconds((String) null, null);
    		attrsChanged = attrChanged || attrsChanged;
    	}

        // Called even when nothing changed, with attrsChanged telling whether anything did.
        modifiedResource(m_resource, attrsChanged);

    	return attrsChanged;
    }

    @Override
    public DangerResource getResource()
    {
        return m_resource;
    }

    @Override
    public void updateFrameButtons() {
        // Also called from loadFromResource, so the frame button controls follow each reload.
        m_frameButtonEditor.updateButtons();
    }

}
