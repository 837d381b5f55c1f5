/*
 * Modal dialog that lists the icon names it is given in a JList with a substring Find box. Each
 * selection change converts the chosen name into an icon id and pushes it to the owning IconEditor
 * through updatePreview, so the editor updates live while the dialog is open. Cancel and the
 * window's close box replay the icon recorded by the first setIcon call to undo those previews,
 * while OK simply disposes. setIcon must therefore run before the dialog is shown.
 */
package tools.dre;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class IconEditorDialog extends JDialog implements ListSelectionListener
{
   public IconEditorDialog(Frame frame, IconEditor editor, int iconChoices, Vector icons, ResourceFile resourceFile)
   {
      super(frame, "Icon Editor", true);
      m_editor = editor;
      m_icons = icons;
      m_iconChoices = iconChoices;

      int width = 350;
      setSize(width, 400);

      if (frame != null) {
         Point framePosition = frame.getLocation();
         Dimension frameSize = frame.getSize();
         setLocation(framePosition.x + (frameSize.width - width) / 2, framePosition.y + 40);         
      }
      else {
         setLocation(100, 100);         
      }
      
      setResizable(false);

      // These positions follow the order in which IconEditor builds the list. In alert mode,
      // "<None>" is 0, Note 1, Caution 2, Stop 3, Trash 4 and the first bitmap 5; in Trash mode
      // "<None>" is 0, Trash 1 and the first bitmap 2.
      if (m_iconChoices == IconEditor.kIconChoices_Trash) {
         m_trashMenuItem = kTrashTrashIconMenuItem;
         m_firstMenuItem = kFirstTrashIconMenuItem;         
      } else if (m_iconChoices == IconEditor.kIconChoices_TrashAndSound ) {
         m_trashMenuItem = kTrashTrashIconMenuItem;
         m_firstMenuItem = kFirstTrashIconMenuItem;
      } else {
         m_trashMenuItem = kTrashIconMenuItem;         
         if (m_iconChoices == IconEditor.kIconChoices_AlertIcons) {
            m_firstMenuItem = kFirstCustomIconMenuItem;      
         } else {
            if (m_iconChoices == IconEditor.kIconChoices_Required) {
               m_firstMenuItem = kNoIconMenuItem;
            }
            else {
               m_firstMenuItem = kFirstNoStandardIconMenuItem;      
            }
         }
      }
      // content pane
      Container cp = getContentPane();

      // center panel
      GridBagPanel centerPanel = new GridBagPanel();
      cp.setLayout(new FlowLayout());

      m_findField = new JTextField(15);
      centerPanel.addLabeledComponent("Find:", m_findField, 0, 0, 3, 1);

      // layout components
      JButton findButton = new JButton("Find");
      centerPanel.add(findButton, 3, 0, 1, 1, GridBagConstraints.EAST,
                      GridBagConstraints.HORIZONTAL);

      m_iconList = new JList(m_icons);
      m_iconList.setVisibleRowCount(16);
      m_iconList.addListSelectionListener(this);
      centerPanel.add(new JScrollPane(m_iconList), 1, 1, 3, 7, GridBagConstraints.WEST,
                      GridBagConstraints.HORIZONTAL);


      JButton cancelButton = new JButton("Cancel");
      centerPanel.add(cancelButton, 2, 8, 1, 1, GridBagConstraints.EAST);
      JButton okButton = new JButton("OK");
      centerPanel.add(okButton, 3, 8, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

      // button event handlers
      findButton.addActionListener(new ActionListener()
      {
         // Find runs only on the button; Enter goes to the default OK button instead.
         public void actionPerformed(ActionEvent e) {doFind(); }
      });
      okButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_returnValue = JOptionPane.OK_OPTION;
            dispose();
         }
      });
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // When the cancel button is selected, terminate the dialog.
            m_editor.updatePreview(m_origIcon);
            // Restores the icon recorded by setIcon before closing, undoing any live previews made
            // by selection changes.
            m_returnValue = JOptionPane.CANCEL_OPTION;
            dispose();
         }
      });

      // give focus to text box as we open
      addWindowListener(new WindowAdapter()
      {
         public void windowOpened (WindowEvent e)
         {
            m_findField.requestFocus();
         }

         public void windowClosing (WindowEvent e)
         {
            // Closing through the title bar is treated exactly like Cancel, so the previews are
            // reverted there too.
            m_editor.updatePreview(m_origIcon);
            m_returnValue = JOptionPane.CANCEL_OPTION;
            dispose();
         }
      });
      // make this default button for the dialog
      getRootPane().setDefaultButton(okButton);
      cp.add(centerPanel);
   }

   public void doFind()
   {
      // The match is a case-insensitive substring test, and the first list entry that contains the
      // text is selected and scrolled to. Empty text matches index 0 because indexOf("") is 0, and
      // no match leaves the selection unchanged.
      String findStr = m_findField.getText().toLowerCase();
      int iconCount = m_icons.size();
      for (int i = 0; i < iconCount; i++) {
         String controlStr = ((String)m_icons.elementAt(i)).toLowerCase();
         if (controlStr.indexOf(findStr) != -1) {
            String control = (String) m_icons.elementAt(i);
            // Selecting here fires valueChanged, so a successful Find also updates the editor's
            // preview.
            m_iconList.setSelectedValue(control, true);
            break;
         }
      }
   }

   public void setIcon(String icon)
   {
      // Only the first call records the original, so later calls do not move the icon that Cancel
      // restores.
      if (m_origIcon == null) {
         m_origIcon = icon;
      }
      m_iconList.setSelectedValue(icon, true);
   }
   
   public String getIcon()
   {
      // With no selection the index is -1 and elementAt throws, which is why valueChanged returns
      // early on -1.
      int listIndex = m_iconList.getSelectedIndex();
      return IconEditor.getIconFromText((String) m_icons.elementAt(listIndex));
   }

   public void valueChanged(ListSelectionEvent e)
   {
      // Clearing the selection also fires this event, and no preview is sent then.
      if (m_iconList.getSelectedIndex() == -1) {
         return;
      }
      // Every selection change, including each arrow-key step, updates the editor immediately.
      m_editor.updatePreview(getIcon());
   }

   private String m_origIcon = null;
   private IconEditor m_editor;
   private Vector m_icons;
   private JList m_iconList;
   private int m_iconChoices;
   private JTextField m_findField;
   private int m_returnValue = JOptionPane.CANCEL_OPTION;

   private int m_trashMenuItem;
   private int m_firstMenuItem;
   
   /**
    * These are list positions as IconEditor builds them; the two Trash-prefixed constants apply to
    * the trash modes, where only "<None>" precedes "Trash".
    */
   static final int kNoIconMenuItem = 0;
   static final int kNoteIconMenuItem = 1;
   static final int kCautionIconMenuItem = 2;
   static final int kStopIconMenuItem = 3;
   static final int kTrashIconMenuItem = 4;
   static final int kFirstCustomIconMenuItem = 5;
   static final int kFirstNoStandardIconMenuItem = 1;
   static final int kTrashTrashIconMenuItem = 1;
   static final int kFirstTrashIconMenuItem = 2;
}
