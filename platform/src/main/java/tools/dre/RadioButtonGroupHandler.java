/*
 * Keeps a set of radio buttons mutually exclusive. Each added button gets an action listener that
 * calls select, which clears every button in the group and then selects the one that was clicked.
 */
package tools.dre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JRadioButton;

public class RadioButtonGroupHandler
{
    Vector m_buttons;

    public RadioButtonGroupHandler()
    {
        m_buttons = new Vector();
    }

    public void add(JRadioButton button)
    {
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                select(button);
            }
        });
        m_buttons.add(button);
    }
    
    /**
     * Can also be called directly to switch the choice. A button that was never added is still
     * selected, but every button of the group is cleared.
     */
    public void select(JRadioButton button)
    {
        for (int ii = 0, total = m_buttons.size(); ii < total; ++ii)
        {
            JRadioButton current = (JRadioButton)m_buttons.elementAt(ii);
            current.setSelected(false);
        }
        
        button.setSelected(true);
    }
}
