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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for a line number. Closing it without pressing Go or Cancel counts as a
 * cancel, because m_returnValue starts at JOptionPane.CANCEL_OPTION.
 */
public class GotoLineDialog extends JDialog
{
   public GotoLineDialog(Frame frame)
   {
      super(frame, "Goto Line", true);

      Point framePosition = frame.getLocation();
      Dimension frameSize = frame.getSize();

      int width = 220;
      setSize(width, 90);
      // Centers the dialog horizontally over the frame, 40 pixels below its top. For example, a
      // frame at x=100 with width 800 gives 100 + (800 - 220) / 2 = 390.
      setLocation(framePosition.x + (frameSize.width - width) / 2, framePosition.y + 40);
      setResizable(false);

      // content pane
      Container cp = getContentPane();

      // center panel
      GridBagPanel centerPanel = new GridBagPanel();
      cp.setLayout(new FlowLayout());
      
      // layout components
      m_lineField = new JTextField(15);
      // The text starts as "0" and is fully selected, so the first keystroke replaces it.
      m_lineField.setText("0");
      m_lineField.selectAll();
      centerPanel.addLabeledComponent("Line:", m_lineField, 0, 0, 4, 1);

      JButton goButton = new JButton("Go");
      centerPanel.add(goButton, 2, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

      JButton cancelButton = new JButton("Cancel");
      centerPanel.add(cancelButton, 3, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

      // button event handlers
      goButton.addActionListener(new ActionListener()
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
            m_returnValue = JOptionPane.CANCEL_OPTION;
            dispose();
         }
      });

      // give focus to text box as we open
      addWindowListener(new WindowAdapter()
      {
         public void windowOpened (WindowEvent e)
         {
            m_lineField.requestFocus();
         }
      });
      
      // make this default button for the dialog
      getRootPane().setDefaultButton(goButton);
      cp.add(centerPanel);
   }

   /**
    * Returns -1 after Cancel or after a plain window close. Otherwise it parses the field; text
    * that is empty or not numeric throws NumberFormatException.
    */
   public int getLine()
   {
      if (m_returnValue == JOptionPane.CANCEL_OPTION) 
      {
         return -1;
      }
      String lineText = m_lineField.getText();
      int line = new Integer(lineText);
      return line;
   }
   
   private JTextField m_lineField;
   private int m_returnValue = JOptionPane.CANCEL_OPTION;
}
