/*
 * Provides a button that shows the current icon's menu name and opens a modal IconEditorDialog
 * listing icon names. The list is built once in setupIconMenu: an optional "<None>", built-in
 * names chosen by the kIconChoices_ mode, then the resource file's bitmaps in sorted order. Dialog
 * selections come back through updatePreview, which sets the button text via setUI and notifies
 * the IconEditorCaller. setUI and getIconFromText translate between icon ids such as "noteIcon"
 * and menu names such as "Note"; names matching no built-in pass through unchanged.
 */
package tools.dre;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

public class IconEditor implements ActionListener
{
   public IconEditor(ResourceFile resFile, IconEditorCaller caller, int chooseFrom)
   {
      this(resFile, caller, chooseFrom, null);
   }
   
   public IconEditor(ResourceFile resFile, IconEditorCaller caller, int chooseFrom, String description)
   {
      this(resFile, caller, chooseFrom, description, null);   
   }
   
   public IconEditor(ResourceFile resFile, IconEditorCaller caller, int chooseFrom, String description, Frame parentFrame)
   {
      // parentFrame may be null, in which case the dialog places itself at 100,100. m_iconChoices
      // and m_editButton must be set before setupIconMenu, which reads the first and lays out the
      // second.
      m_parentFrame = parentFrame;
      m_caller = caller;
      m_resourceFile = resFile;
      m_iconChoices = chooseFrom;

      m_editButton = new JButton();
      m_editButton.addActionListener(this);
      m_iconPanel = setupIconMenu(resFile, description);
   }

   public void actionPerformed(ActionEvent event)
   {
      // A new dialog is built on each click over the same m_icons vector. Because it is modal,
      // setVisible blocks until it closes, and the choice arrives through updatePreview rather
      // than a return value.
      IconEditorDialog editor = new IconEditorDialog(m_parentFrame, this, m_iconChoices, m_icons, m_resourceFile);
      String currentIcon = m_editButton.getText();
      editor.setIcon(currentIcon);
      editor.setVisible(true);
   }

   // Called when one of the menu items is picked.
   public void updatePreview(String item)
   {
      // setUI runs before the caller is notified, so a caller reading getIconFromUI sees the new
      // choice. For example, the dialog picks "Note", getIcon gives "noteIcon", and setUI turns it
      // back into "Note" on the button.
      setUI(item);
      m_caller.updateIconPreview(this);
   }
   
   public void setEnabled(boolean enableIt)
   {
      m_editButton.setEnabled(enableIt);
   }

   public JPanel getPanel() { return m_iconPanel; }

   private JPanel setupIconMenu(ResourceFile resourceFile, String description)
   {
      GridBagPanel iconPanel = new GridBagPanel();
      m_icons = new Vector();
      
      // In Required mode "<None>" is left out, so the list starts directly with icons.
      if (m_iconChoices != kIconChoices_Required) {
         m_icons.addElement("<None>");
      }

      // Basic mode matches none of these branches and gets only "<None>" plus the bitmaps.
      if (m_iconChoices == kIconChoices_AlertIcons) {
         // Use the BUILT-IN (non-localizable) alert icons first.
         m_icons.addElement("Note");
         m_icons.addElement("Caution");
         m_icons.addElement("Stop");

         m_icons.addElement("Trash");
      } else if (m_iconChoices == kIconChoices_Trash) {
         // Just trash.
         m_icons.addElement("Trash");
      } else if (m_iconChoices == kIconChoices_TrashAndSound) {      
         m_icons.addElement("Trash");
         m_icons.addElement("Sound");
         m_icons.addElement("Mail");
         m_icons.addElement("MMS");
         m_icons.addElement("SMS");
         m_icons.addElement("IM");
         m_icons.addElement("Photo");
         m_icons.addElement("Address Book");
      }

      // Now add the custom (localizable) icons.
      Vector bitmaps = new Vector();
      resourceFile.addBitmapsToVector(bitmaps);
      // Only the bitmap names are sorted; the built-in names keep their fixed order ahead of them.
      Collections.sort(bitmaps);
      m_icons.addAll(bitmaps);

      // With a description the button sits to the right of a label; without one it fills a single
      // cell on its own.
      if (description != null) {
         iconPanel.addLabeledComponent(description, m_editButton, 0, 0, 2, 1);
      }
      else {
         iconPanel.add(m_editButton, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
      }

      return iconPanel;
   }

   public void setUI(String startingIcon)
   {
      String menuIcon;

      // A null id shows "<None>", even in Required mode where that name is not in the list.
      if (startingIcon == null) {
         menuIcon = "<None>";
      } else if (startingIcon.equals("noteIcon")) {
         menuIcon = "Note";
      } else if (startingIcon.equals("stopIcon")) {
         menuIcon = "Stop";
      } else if (startingIcon.equals("cautionIcon")) {
         menuIcon = "Caution";
      } else if (startingIcon.equals("trashIcon")) {
         menuIcon = "Trash";
      } else if (startingIcon.equals("soundIcon")) {
         menuIcon = "Sound";
      } else if (startingIcon.equals("mailIcon")) {
         menuIcon = "Mail";
      } else if (startingIcon.equals("smsIcon")) {
         menuIcon = "SMS";
      } else if (startingIcon.equals("mmsIcon")) {
         menuIcon = "MMS";
      } else if (startingIcon.equals("imIcon")) {
         menuIcon = "IM";
      } else if (startingIcon.equals("photoIcon")) {
         menuIcon = "Photo";
      } else if (startingIcon.equals("addressBookIcon")) {
         menuIcon = "Address Book";
      } else {
         // Add this icon to the list if it isn't there yet.
         menuIcon = startingIcon;
         int iconCount = m_icons.size();
         boolean found = false;
         for (int i = 0; i < iconCount; i++) {
            if (startingIcon.equals(m_icons.elementAt(i))) {
               found = true;
               break;
            }
         }
         if (!found) {
            m_icons.addElement(menuIcon);
         }
      }
      
      // The button text is the only record of the current choice; getIconFromUI reads it back
      // through getIconFromText.
      m_editButton.setText(menuIcon);
   }

   public void setNoIcon()
   {
      m_editButton.setText("<None>");
   }

   public String getIconFromUI()
   {
      String menuIcon = m_editButton.getText();
      return getIconFromText(menuIcon);
   }

   static public String getIconFromText(String menuIcon)
   {
      String startingIcon;

      // Reverse of setUI: "<None>" gives null and "Address Book" gives "addressBookIcon". Any name
      // matching no branch, such as a bitmap name, is returned unchanged.
      if (menuIcon.equals("<None>")) {
         startingIcon = null;
      } else if (menuIcon.equals("Note")) {
         startingIcon = "noteIcon"; 
      } else if (menuIcon.equals("Stop")) {
         startingIcon = "stopIcon";
      } else if (menuIcon.equals("Caution")) {
         startingIcon = "cautionIcon";
      } else if (menuIcon.equals("Trash")) {
         startingIcon = "trashIcon"; 
      } else if (menuIcon.equals("Sound")) {
         startingIcon = "soundIcon"; 
      } else if (menuIcon.equals("Mail")) {
         startingIcon = "mailIcon"; 
      } else if (menuIcon.equals("SMS")) {
         startingIcon = "smsIcon";          
      } else if (menuIcon.equals("MMS")) {
         startingIcon = "mmsIcon";          
      } else if (menuIcon.equals("IM")) {
         startingIcon = "imIcon";          
      } else if (menuIcon.equals("Photo")) {
         startingIcon = "photoIcon";
      } else if (menuIcon.equals("Address Book")) {
         startingIcon = "addressBookIcon";
      } else {
         startingIcon = menuIcon;
      }

      return startingIcon;
   }   
   
   private Frame m_parentFrame;
   private ResourceFile m_resourceFile;
   private JPanel m_iconPanel;
   private int m_iconChoices;
   private JButton m_editButton;
   private Vector m_icons;
   private IconEditorCaller m_caller;

   /**
    * Modes passed as chooseFrom; they decide which built-in names setupIconMenu adds, and the
    * dialog uses them to pick list positions.
    */
   static final int kIconChoices_Basic = 0;
   static final int kIconChoices_Trash = 1;
   static final int kIconChoices_AlertIcons = 2;
   static final int kIconChoices_Required = 3;
   static final int kIconChoices_TrashAndSound = 4;
}
