/*
 * Builds the Misc-tab controls for editing a button resource: six icon pickers, an icon alignment
 * menu, two padding fields, and a shortcut menu with its text field, placed in grid rows below the
 * base editor's last row. setControlInternal copies a ButtonResource's values into these controls
 * and then sets m_loaded. saveToResourceInternal writes the values back, combining each setter's
 * result with the base class's into one changed flag. The icon editors and the shortcut menu call
 * back into this object so that the editor window can refresh its preview.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class MultiModeButtonEditor extends ControlEditor implements IconEditorCaller, ShortcutListener
{

// Variables for Misc tab.
   private IconEditor      m_iconEditor;
   private IconEditor      m_focusedIconEditor;
   private IconEditor      m_disabledIconEditor;
   private IconEditor      m_iconTitleEditor;
   private IconEditor      m_focusedIconTitleEditor;
   private IconEditor      m_disabledIconTitleEditor;
   /**
    * Null in localizer mode; both load and save test for null and then leave the alignment flags
    * alone.
    */
   protected JComboBox     m_alignmentMenu;
   private JTextField      m_shortcutField;
   private JComboBox       m_shortcutMenu;
   /**
    * Indexed by the kPaddingField_ constants and sized kPaddingField_Count.
    */
   private JTextField[]    m_paddingField;
   /**
    * Stays false until setControlInternal has finished once; shortcutChanged checks it before
    * asking for a preview.
    */
   private boolean         m_loaded;
   
   /**
    * These indices must follow the order in which the items are added to m_alignmentMenu (Left,
    * Right, Top, Bottom).
    */
   private static final int kAlignmentMenuIndex_Left = 0;
   private static final int kAlignmentMenuIndex_Right = 1;
   private static final int kAlignmentMenuIndex_Top = 2;
   private static final int kAlignmentMenuIndex_Bottom = 3;
   
   /**
    * Positions in m_paddingField; kPaddingField_Count must stay one past the highest index.
    */
   private static final int kPaddingField_BitmapTitlePadding = 0;
   private static final int kPaddingField_HorizontalPadding = 1;
   private static final int kPaddingField_Count = 2;
   
   public MultiModeButtonEditor(EditorWindow editor, WindowResource w, ResourceFile file)
   {
      super(editor, w);
      int row;

   // Create Misc tab components.
      m_iconEditor = new IconEditor(file, this, IconEditor.kIconChoices_Basic);
      m_focusedIconEditor = new IconEditor(file, this, IconEditor.kIconChoices_Basic);
      m_disabledIconEditor = new IconEditor(file, this, IconEditor.kIconChoices_Basic);
      m_iconTitleEditor = new IconEditor(file, this, IconEditor.kIconChoices_Basic);
      m_focusedIconTitleEditor = new IconEditor(file, this, IconEditor.kIconChoices_Basic);
      m_disabledIconTitleEditor = new IconEditor(file, this, IconEditor.kIconChoices_Basic);
   
      // Rows continue from the base editor's last used grid row, and each labeled component takes
      // the next one.
      row = m_lastGridY + 1;
      m_miscPanel.addLabeledComponent("Icon:", m_iconEditor.getPanel(), 0, row++, 2, 1);
      m_miscPanel.addLabeledComponent("Focused Icon:", m_focusedIconEditor.getPanel(), 0, row++, 2, 1);
      m_miscPanel.addLabeledComponent("Disabled Icon:", m_disabledIconEditor.getPanel(), 0, row++, 2, 1);
      m_miscPanel.addLabeledComponent("Icon Title:", m_iconTitleEditor.getPanel(), 0, row++, 2, 1);
      m_miscPanel.addLabeledComponent("Focused Icon Title:", m_focusedIconTitleEditor.getPanel(), 0, row++, 2, 1);
      m_miscPanel.addLabeledComponent("Disabled Icon Title:", m_disabledIconTitleEditor.getPanel(), 0, row++, 2, 1);
         
      // In localizer mode there is no alignment menu and the three main icon pickers are disabled,
      // while the three title icon pickers stay enabled.
      if (!ResourceEditor.getIsLocalizerMode())
      {
         m_alignmentMenu = new JComboBox();
         m_alignmentMenu.addItem("Left");
         m_alignmentMenu.addItem("Right");
         m_alignmentMenu.addItem("Top");
         m_alignmentMenu.addItem("Bottom");
         // The action command lets this editor's inherited listener tell which component fired.
         m_alignmentMenu.setActionCommand("m_alignmentMenu changed");
         m_alignmentMenu.addActionListener(this);
         m_miscPanel.addLabeledComponent("Icon Alignment:", m_alignmentMenu, 0, row++, 2, 1);            
      }
      else
      {
         m_iconEditor.setEnabled(false);
         m_focusedIconEditor.setEnabled(false);
         m_disabledIconEditor.setEnabled(false);
      }
      
      m_paddingField = new JTextField[kPaddingField_Count];
      for (int i = 0; i < kPaddingField_Count; i++)
      {
         m_paddingField[i] = new JTextField(10);
         // Every edit to a padding field notifies this editor through its inherited document
         // listener.
         m_paddingField[i].getDocument().addDocumentListener(this);
      }
      m_miscPanel.addLabeledComponent("Bitmap Title Padding:", m_paddingField[kPaddingField_BitmapTitlePadding], 0, row++, 2, 1);
      m_miscPanel.addLabeledComponent("Horizontal Padding", m_paddingField[kPaddingField_HorizontalPadding], 0, row++, 2, 1);
      if (!ResourceEditor.getIsEngineerMode())
      {
         // Padding is only editable in engineer mode.
         for (int i = 0; i < kPaddingField_Count; i++)
         {
            // The fields are still filled on load and their text is still passed to the setters on
            // save.
            m_paddingField[i].setEditable(false);
         }
      }
         
      m_shortcutField = new JTextField(2);
      // Passing this registers the editor as the ShortcutListener, so menu changes reach
      // shortcutChanged.
      m_shortcutMenu = ShortcutEditor.createShortcutMenu(editor, m_shortcutField, this);
      // row is not incremented here: the menu spans columns 0–1 and the text field sits in column
      // 2 of the same row.
      m_miscPanel.addLabeledComponent("Shortcut:", m_shortcutMenu, 0, row, 2, 1);
      m_miscPanel.add(m_shortcutField, 2, row, 1, 1, GridBagConstraints.WEST);
   }
   
   /**
    * Unlike shortcutChanged, this requests a preview whether or not a control has been loaded yet.
    */
   public void updateIconPreview(IconEditor editor)
   {
      m_editorWindow.preview();
   }
   
   public void shortcutChanged()
   {
      if (m_loaded)
         m_editorWindow.preview();
   }

   /**
    * rsrc must be a ButtonResource, or the cast throws ClassCastException.
    */
   protected void setControlInternal(ControlResource rsrc)
   {
      int c;

      ButtonResource btn = (ButtonResource)rsrc;
   // Set Misc values.
      if (m_alignmentMenu != null)
      {
         // Flags are tested in the order Right, Top, Bottom, and Left is the fallback. For
         // example, a resource with both iconAlignTop and iconAlignBottom set shows Top, and one
         // with no alignment flag shows Left.
         if (btn.getFlagIsSet("iconAlignRight"))
            c = kAlignmentMenuIndex_Right;
         else if (btn.getFlagIsSet("iconAlignTop"))
            c = kAlignmentMenuIndex_Top;
         else if (btn.getFlagIsSet("iconAlignBottom"))
            c = kAlignmentMenuIndex_Bottom;
         else
            c = kAlignmentMenuIndex_Left;
         m_alignmentMenu.setSelectedIndex(c);
      }
      m_iconEditor.setUI(btn.getIconID());
      m_focusedIconEditor.setUI(btn.getFocusedIconID());
      m_disabledIconEditor.setUI(btn.getDisabledIconID());
      
      m_iconTitleEditor.setUI(btn.getIconTitleID());
      m_focusedIconTitleEditor.setUI(btn.getFocusedIconTitleID());
      m_disabledIconTitleEditor.setUI(btn.getDisabledIconTitleID());
      
      m_paddingField[kPaddingField_BitmapTitlePadding].setText(btn.getBitmapTitlePadding());
      m_paddingField[kPaddingField_HorizontalPadding].setText(btn.getHorizontalPadding());
      
      String shortcut = btn.getShortcut();
      // This runs before m_loaded becomes true, so shortcut callbacks during the first load do not
      // trigger a preview.
      ShortcutEditor.setShortcutMenuValue(m_shortcutMenu, m_shortcutField, shortcut);
      
      m_loaded = true;
   }
   
   protected boolean saveToResourceInternal()
   {
      // Each setter call comes before "|| changed", so it always runs; putting changed first would
      // let short-circuiting skip the later writes.
      boolean changed = super.saveToResourceInternal();
      ButtonResource m_control = (ButtonResource)this.m_control;;

   // Misc tab changes.
      if (m_alignmentMenu != null)
      {
         // Every case writes all four flags, so exactly one alignment flag ends up true. The
         // default branch also catches index -1, when nothing is selected.
         switch (m_alignmentMenu.getSelectedIndex())
         {
            case kAlignmentMenuIndex_Right:
               changed = m_control.setFlag("iconAlignLeft", false) || changed;
               changed = m_control.setFlag("iconAlignRight", true) || changed;
               changed = m_control.setFlag("iconAlignTop", false) || changed;
               changed = m_control.setFlag("iconAlignBottom", false) || changed;
               break;
            case kAlignmentMenuIndex_Top:
               changed = m_control.setFlag("iconAlignLeft", false) || changed;
               changed = m_control.setFlag("iconAlignRight", false) || changed;
               changed = m_control.setFlag("iconAlignTop", true) || changed;
               changed = m_control.setFlag("iconAlignBottom", false) || changed;
               break;
            case kAlignmentMenuIndex_Bottom:
               changed = m_control.setFlag("iconAlignLeft", false) || changed;
               changed = m_control.setFlag("iconAlignRight", false) || changed;
               changed = m_control.setFlag("iconAlignTop", false) || changed;
               changed = m_control.setFlag("iconAlignBottom", true) || changed;
               break;
            case kAlignmentMenuIndex_Left:
            default:
               changed = m_control.setFlag("iconAlignLeft", true) || changed;
               changed = m_control.setFlag("iconAlignRight", false) || changed;
               changed = m_control.setFlag("iconAlignTop", false) || changed;
               changed = m_control.setFlag("iconAlignBottom", false) || changed;
               break;
         }; 
      }
      // Icon setters report whether the stored value differed, and that feeds the combined result.
      changed = m_control.setIcon(m_iconEditor.getIconFromUI()) || changed;
      changed = m_control.setFocusedIcon(m_focusedIconEditor.getIconFromUI()) || changed;
      changed = m_control.setDisabledIcon(m_disabledIconEditor.getIconFromUI()) || changed;
      
      changed = m_control.setIconTitle(m_iconTitleEditor.getIconFromUI()) || changed;
      changed = m_control.setFocusedIconTitle(m_focusedIconTitleEditor.getIconFromUI()) || changed;
      changed = m_control.setDisabledIconTitle(m_disabledIconTitleEditor.getIconFromUI()) || changed;
      
      changed = m_control.setBitmapTitlePadding(m_paddingField[kPaddingField_BitmapTitlePadding].getText()) || changed;
      changed = m_control.setHorizontalPadding(m_paddingField[kPaddingField_HorizontalPadding].getText()) || changed;
      
      // The shortcut value is rebuilt from both the menu and the text field.
      changed = m_control.setShortcut(ShortcutEditor.getShortcutMenuValue(m_shortcutMenu, m_shortcutField)) || changed;

      return changed;
   }
}
