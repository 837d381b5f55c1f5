/*
 * Adds button-specific rows to the inherited miscellaneous panel of a control editor and moves
 * values between those widgets and a ButtonResource. setControlInternal fills six icon editors,
 * the alignment menu, two padding fields, the shortcut menu and field, and the shortcut label,
 * then marks the editor loaded. saveToResourceInternal reads them back and reports whether
 * anything changed. Icon-editor updates always request a window preview, while shortcut changes do
 * so only after the first load.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ButtonEditor extends ControlEditor implements
    IconEditorCaller, ShortcutListener{

    /**
     * Each icon editor is built with this as its caller, so a change in any of them reaches
     * updateIconPreview.
     */
    private IconEditor m_iconEditor;
    private IconEditor m_focusedIconEditor;
    private IconEditor m_disabledIconEditor;
    private IconEditor m_iconTitleEditor;
    private IconEditor m_focusedIconTitleEditor;
    private IconEditor m_disabledIconTitleEditor;

    /**
     * Stays null in localizer mode; setControlInternal and saveToResourceInternal both test for
     * null before touching it. Item order must match the kAlignmentMenuIndex constants below,
     * because indexes, not labels, are mapped to flags.
     */
    protected JComboBox m_alignmentMenu;
    private static final int kAlignmentMenuIndex_Left = 0;
    private static final int kAlignmentMenuIndex_Right = 1;
    private static final int kAlignmentMenuIndex_Top = 2;
    private static final int kAlignmentMenuIndex_Bottom = 3;

    private JTextField m_shortcutField;
    private JComboBox m_shortcutMenu;

    private JTextField[] m_paddingField;
    private static final int kPaddingField_BitmapTitlePadding = 0;
    private static final int kPaddingField_HorizontalPadding = 1;
    private static final int kPaddingField_Count = 2;

    private JTextField[] m_textFields;
    private static int
        kTextField_ShortcutLabel = 0,
        kTextField_Count = 1;

    /**
     * Set true at the end of setControlInternal and never reset here; until then shortcutChanged
     * does not preview.
     */
    private boolean m_loaded;

    public ButtonEditor(EditorWindow editorWindow,
                        WindowResource window,
                        ResourceFile resourceFile) {
        super(editorWindow, window);

        m_iconEditor = new IconEditor(resourceFile, this, IconEditor.kIconChoices_Basic);
        m_focusedIconEditor = new IconEditor(resourceFile, this, IconEditor.kIconChoices_Basic);
        m_disabledIconEditor = new IconEditor(resourceFile, this, IconEditor.kIconChoices_Basic);
        m_iconTitleEditor = new IconEditor(resourceFile, this, IconEditor.kIconChoices_Basic);
        m_focusedIconTitleEditor = new IconEditor(resourceFile, this, IconEditor.kIconChoices_Basic);
        m_disabledIconTitleEditor = new IconEditor(resourceFile, this, IconEditor.kIconChoices_Basic);

        // Rows start just below m_lastGridY and y is bumped after each row, so with m_lastGridY of
        // 5 the Icon row lands at 6 and the Disabled Icon Title row at 11.
        int y = m_lastGridY + 1;

        m_miscPanel.addLabeledComponent("Icon:", m_iconEditor.getPanel(), 0, y++, 2, 1);
        m_miscPanel.addLabeledComponent("Focused Icon:", m_focusedIconEditor.getPanel(), 0, y++, 2, 1);
        m_miscPanel.addLabeledComponent("Disabled Icon:", m_disabledIconEditor.getPanel(), 0, y++, 2, 1);
        m_miscPanel.addLabeledComponent("Icon Title:", m_iconTitleEditor.getPanel(), 0, y++, 2, 1);
        m_miscPanel.addLabeledComponent("Focused Icon Title:", m_focusedIconTitleEditor.getPanel(), 0, y++, 2, 1);
        m_miscPanel.addLabeledComponent("Disabled Icon Title:", m_disabledIconTitleEditor.getPanel(), 0, y++, 2, 1);

        // In localizer mode no alignment row is added, so the padding rows move up one; the three
        // title editors stay enabled while the plain icon editors are disabled.
        if (!ResourceEditor.getIsLocalizerMode()) {
            m_alignmentMenu = new JComboBox();
            m_alignmentMenu.addItem("Left");                // kAlignmentMenuIndex_Left
            m_alignmentMenu.addItem("Right");               // kAlignmentMenuIndex_Right
            m_alignmentMenu.addItem("Top");                 // kAlignmentMenuIndex_Top
            m_alignmentMenu.addItem("Bottom");              // kAlignmentMenuIndex_Bottom
            m_alignmentMenu.setActionCommand("m_alignmentMenu changed");
            m_alignmentMenu.addActionListener(this);
            m_miscPanel.addLabeledComponent("Icon Alignment:", m_alignmentMenu, 0, y++, 2, 1);
        }
        else {
            m_iconEditor.setEnabled(false);
            m_focusedIconEditor.setEnabled(false);
            m_disabledIconEditor.setEnabled(false);
        }

        m_paddingField = new JTextField[kPaddingField_Count];
        for (int i = 0; i < kPaddingField_Count; ++i) {
            m_paddingField[i] = new JTextField(10);
            m_paddingField[i].getDocument().addDocumentListener(this);
        }

        m_miscPanel.addLabeledComponent("Bitmap Title Padding:",
                                        m_paddingField[kPaddingField_BitmapTitlePadding], 0, y++, 2, 1);
        m_miscPanel.addLabeledComponent("Horizontal Padding:",
                                        m_paddingField[kPaddingField_HorizontalPadding], 0, y++, 2, 1);

        // Outside engineer mode the padding values are still shown and still listened to, but
        // cannot be typed into.
        if (!ResourceEditor.getIsEngineerMode()) {
            for (int i = 0; i < kPaddingField_Count; ++i) {
                m_paddingField[i].setEditable(false);
            }
        }

        // Create shortcut menu
        m_shortcutField = new JTextField(2);
        m_shortcutMenu = ShortcutEditor.createShortcutMenu(editorWindow, m_shortcutField, this);
        // The shortcut menu and its two-column field share one row: the menu is labeled at column
        // 0 and the field sits at column 2, anchored west, before y advances.
        m_miscPanel.addLabeledComponent("Shortcut:", m_shortcutMenu, 0, y, 2, 1);
        m_miscPanel.add(m_shortcutField, 2, y++, 1, 1, GridBagConstraints.WEST);

        // Shortcut label
        m_textFields = new JTextField[kTextField_Count];
        for (int i = 0; i < kTextField_Count; ++i) {
            m_textFields[i] = new JTextField(15);
            m_textFields[i].getDocument().addDocumentListener(this);
        }
        m_miscPanel.addLabeledComponent("Shortcut Label:", m_textFields[kTextField_ShortcutLabel], 0, y++, 3, 1);
    }

    /**
     * Overridden from IconEditorCaller
     */
    @Override
    public void updateIconPreview(IconEditor iconEditor) {
        // Any icon editor change, title editors included, rebuilds the preview at once, unlike
        // shortcutChanged, which waits for m_loaded.
        m_editorWindow.preview();
    }

    /**
     * Overridden from ShortcutListener
     */
    public void shortcutChanged() {
        if (m_loaded) {
            m_editorWindow.preview();
        }
    }

    @Override
    protected void setControlInternal(ControlResource control) {
        ButtonResource button = (ButtonResource) control;

        if (m_alignmentMenu != null) {
            int selectedIndex;

            // Flags are tested in the order right, top, bottom, so if more than one is set the
            // first wins, e.g. iconAlignTop plus iconAlignBottom selects Top; with none set the
            // menu shows Left.
            if (button.getFlagIsSet("iconAlignRight")) {
                selectedIndex = kAlignmentMenuIndex_Right;
            }
            else if (button.getFlagIsSet("iconAlignTop")) {
                selectedIndex = kAlignmentMenuIndex_Top;
            }
            else if (button.getFlagIsSet("iconAlignBottom")) {
                selectedIndex = kAlignmentMenuIndex_Bottom;
            }
            else {
                selectedIndex = kAlignmentMenuIndex_Left;
            }

            m_alignmentMenu.setSelectedIndex(selectedIndex);
        }

        // Each editor is loaded from its own icon ID on the resource, in the same pairing that
        // saveToResourceInternal uses when writing back.
        m_iconEditor.setUI(button.getIconID());
        m_focusedIconEditor.setUI(button.getFocusedIconID());
        m_disabledIconEditor.setUI(button.getDisabledIconID());
        m_iconTitleEditor.setUI(button.getIconTitleID());
        m_focusedIconTitleEditor.setUI(button.getFocusedIconTitleID());
        m_disabledIconTitleEditor.setUI(button.getDisabledIconTitleID());

        m_paddingField[kPaddingField_BitmapTitlePadding].setText(button.getBitmapTitlePadding());
        m_paddingField[kPaddingField_HorizontalPadding].setText(button.getHorizontalPadding());

        // Shortcut
        m_textFields[kTextField_ShortcutLabel].setText(button.getShortcutLabel());
        String shortcut = button.getShortcut();
        ShortcutEditor.setShortcutMenuValue(m_shortcutMenu, m_shortcutField, shortcut);

        m_loaded = true;
    }

    @Override
    protected boolean saveToResourceInternal() {
        boolean isDone = super.saveToResourceInternal();

        ButtonResource button = (ButtonResource) m_control;

        if (m_alignmentMenu != null) {
            boolean changed;

            // Whatever index is chosen, exactly one of the four icon-align flags ends up true and
            // the other three false, so a resource with conflicting flags is normalized on save.
            switch (m_alignmentMenu.getSelectedIndex()) {
              case kAlignmentMenuIndex_Left:
              // An index outside the four constants, such as -1 when nothing is selected, falls
              // through to the left-alignment case.
              default:
                changed = button.setFlag("iconAlignLeft", true);
                // The setter call comes before || so it always runs; written as changed ||
                // setFlag(...) it would be skipped once changed was true, and that flag would not
                // be written.
                changed = button.setFlag("iconAlignRight", false) || changed;
                changed = button.setFlag("iconAlignTop", false) || changed;
                changed = button.setFlag("iconAlignBottom", false) || changed;
                break;
              case kAlignmentMenuIndex_Right:
                changed = button.setFlag("iconAlignLeft", false);
                changed = button.setFlag("iconAlignRight", true) || changed;
                changed = button.setFlag("iconAlignTop", false) || changed;
                changed = button.setFlag("iconAlignBottom", false) || changed;
                break;
              case kAlignmentMenuIndex_Top:
                changed = button.setFlag("iconAlignLeft", false);
                changed = button.setFlag("iconAlignRight", false) || changed;
                changed = button.setFlag("iconAlignTop", true) || changed;
                changed = button.setFlag("iconAlignBottom", false) || changed;
                break;
              case kAlignmentMenuIndex_Bottom:
                changed = button.setFlag("iconAlignLeft", false);
                changed = button.setFlag("iconAlignRight", false) || changed;
                changed = button.setFlag("iconAlignTop", false) || changed;
                changed = button.setFlag("iconAlignBottom", true) || changed;
                break;
            }

            isDone = isDone || changed;
        }

        // Same ordering as the flag updates: every setter runs regardless of isDone, and isDone
        // ends true if the superclass or any setter reported a change.
        isDone = button.editShortcutLabel(m_textFields[kTextField_ShortcutLabel].getText()) || isDone;

        isDone = button.setIcon(m_iconEditor.getIconFromUI()) || isDone;
        isDone = button.setFocusedIcon(m_focusedIconEditor.getIconFromUI()) || isDone;
        isDone = button.setDisabledIcon(m_disabledIconEditor.getIconFromUI()) || isDone;
        isDone = button.setIconTitle(m_iconTitleEditor.getIconFromUI()) || isDone;
        isDone = button.setFocusedIconTitle(m_focusedIconTitleEditor.getIconFromUI()) || isDone;
        isDone = button.setDisabledIconTitle(m_disabledIconTitleEditor.getIconFromUI()) || isDone;

        isDone = button.setBitmapTitlePadding(m_paddingField[kPaddingField_BitmapTitlePadding].getText()) || isDone;
        isDone = button.setHorizontalPadding(m_paddingField[kPaddingField_HorizontalPadding].getText()) || isDone;

        // Shortcut handling
        isDone = button.setShortcut(ShortcutEditor.getShortcutMenuValue(m_shortcutMenu, m_shortcutField)) || isDone;

        return isDone;
    }
}
