/*
 * Lays out a JPanel with a GridBagLayout, placing every component through one shared
 * GridBagConstraints object that each add call overwrites before registering it with
 * setConstraints. The shorter add overloads fill in defaults and chain down to the eight-argument
 * one: CENTER anchor, no fill and weightx 100. The labeled helpers put a right-anchored label in
 * one cell and the component in the cells to its right. addLabeledRow stacks such pairs down
 * successive rows.
 */
package tools.dre;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridBagPanel extends JPanel
{
   public GridBagPanel()
   {
      setLayout(m_layout);

      // set the defaults for gridbag constraints
      m_constraints.weightx = 100;
      // The weightx set above is overwritten by every add call, but weighty 0 and the 2-pixel
      // insets stay as set here for every component, so rows get no extra height.
      m_constraints.weighty = 0;
      m_constraints.insets = new Insets(2, 2, 2, 2);
   }

   public void add(Component c, int gridx, int gridy, int gridwidth, int
                   gridheight)
   {
      add(c, gridx, gridy, gridwidth, gridheight, GridBagConstraints.CENTER);
   }

   public void add(Component c, int gridx, int gridy, int gridwidth, int
                   gridheight, int anchor)
   {
      add(c, gridx, gridy, gridwidth, gridheight, anchor,
          GridBagConstraints.NONE);
   }

   public void add(Component c, int gridx, int gridy, int gridwidth, int
                   gridheight, int anchor, int fill)
   {
      add(c, gridx, gridy, gridwidth, gridheight, anchor,
          fill, 100);
   }

   public void add(Component c, int gridx, int gridy, int gridwidth, int
                   gridheight, int anchor, int fill, int weightx)
   {
      m_constraints.gridx = gridx;
      m_constraints.gridy = gridy;
      m_constraints.gridwidth = gridwidth;
      m_constraints.gridheight = gridheight;
      m_constraints.anchor = anchor;
      m_constraints.fill = fill;
      m_constraints.weightx = weightx;
      // GridBagLayout.setConstraints stores a copy, which is what lets m_constraints be reused;
      // otherwise every component would end up with the last values written.
      m_layout.setConstraints(c, m_constraints);
      add(c);
   }

   public JLabel addLabeledComponent(String label, Component c,
                                     int gridx, int gridy, int gridwidth,
                                     int gridheight)
   {
      return addLabeledComponent(label, c, gridx, gridy, gridwidth, gridheight,
                                 true);
   }

   public JLabel addLabeledComponent(String label, Component c,
                                     int gridx, int gridy, int gridwidth,
                                     int gridheight, boolean goesRight)
   {
      JLabel jcomp = new JLabel(label);
      // The label takes one column with weightx 0 so it keeps its width and extra horizontal space
      // goes to the component. For example, gridx 0 and gridwidth 4 put the label in column 0 and
      // the component across columns 1 to 3.
      add(jcomp, gridx, gridy, 1, gridheight, GridBagConstraints.EAST,
          GridBagConstraints.NONE, 0);
      add(c,gridx + 1, gridy, gridwidth - 1, gridheight, GridBagConstraints.WEST,
          (goesRight ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE));
      return jcomp;
   }   

   public void addLabeledRow(String labelStr, Component c)
   {
      // Each row uses column 0 for the label and column 1 for the component. m_nextY counts only
      // rows added through this method, not rows placed by the other add calls.
      addLabeledComponent(labelStr, c, 0, m_nextY, 2, 1);
      m_nextY ++;
   }

   private GridBagLayout m_layout = new GridBagLayout();
   private GridBagConstraints m_constraints = new GridBagConstraints();
   private int m_nextY = 0;
}
