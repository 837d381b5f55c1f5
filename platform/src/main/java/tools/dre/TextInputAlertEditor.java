/*
 * Extends the alert editor with three buttons, one per text-field position (top, middle, bottom),
 * placed in column 3 of the grid panel at rows 5 to 7. updateTextFields relabels the buttons from
 * the resource's field list and removes a field flagged for removal. Outside engineer mode it also
 * disables any button whose position has no field. A click opens an AlertTextFieldEditor that is
 * created once per position, cached in m_textFieldEditor, and reloaded on later opens. The
 * constructor and loadFromResource both end with updateTextFields, so the labels follow the
 * resource.
 */
package tools.dre;

import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.event.DocumentListener;

//==============================================================================
// TextInputAlertEditor
//------------------------------------------------------------------------------
//==============================================================================
public class TextInputAlertEditor extends AlertEditor
												implements ActionListener, DocumentListener
{
	//--------------------------------------------------------------------------
	private JButton                 m_fieldButtons[];
	private AlertTextFieldEditor	m_textFieldEditor[];

	//--------------------------------------------------------------------------
	public TextInputAlertEditor(ResourceFile     resFile,
								JMenu            editMenu, 
								RsrcFrame 		 parent)
	{
		this(resFile, new TextInputAlertResource(), editMenu, parent);
	}
	//--------------------------------------------------------------------------
	public TextInputAlertEditor(ResourceFile     resFile,
                                TextInputAlertResource	res, 
								JMenu            editMenu,
								RsrcFrame 		 parent)
	{	
		// A null resource argument is replaced by an empty one before it reaches the base
		// constructor. The casts below assume m_resource is a TextInputAlertResource.
		super(resFile, (res != null) ? res : new TextInputAlertResource(), editMenu, parent);

		GridBagPanel panel = (GridBagPanel)m_panel;
		
		m_fieldButtons    = new  JButton[3];
		for(int i=0;i<3;i++)
		{
			m_fieldButtons[i] = new JButton("(add text field)");
		}
		int y=5;
		int x=3;

		panel.add(m_fieldButtons[0], x, y, 1, 1, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
		y++;
		panel.add(m_fieldButtons[1], x, y, 1, 1, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
		y++;
		panel.add(m_fieldButtons[2], x, y, 1, 1, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
		
		m_fieldButtons[0].addActionListener(new TextFieldButtonActionListener(this, (TextInputAlertResource) m_resource, AlertTextFieldResource.kTopPosition));
		m_fieldButtons[1].addActionListener(new TextFieldButtonActionListener(this, (TextInputAlertResource) m_resource, AlertTextFieldResource.kMiddlePosition));
		m_fieldButtons[2].addActionListener(new TextFieldButtonActionListener(this, (TextInputAlertResource) m_resource, AlertTextFieldResource.kBottomPosition));

		// Slots stay null until openTextFieldEditor fills them on first use.
		m_textFieldEditor = new AlertTextFieldEditor[3];
		
		updateTextFields();
	}

	//--------------------------------------------------------------------------
	/**
	 * Opens (or reloads) the editor for the text field at the given 1-based position.
	 */
	public AlertTextFieldEditor openTextFieldEditor(int arrayNum)
	{
		// Turns the 1-based position into an array slot; for example, position 2 uses slot 1.
		// setLocation runs only when a slot's editor is first created, and later opens just reload
		// it.
		arrayNum--;
		if (m_textFieldEditor[arrayNum] == null)
		{
			m_textFieldEditor[arrayNum] = new AlertTextFieldEditor(this, (TextInputAlertResource) m_resource, arrayNum+1);
			m_textFieldEditor[arrayNum].setLocation(100, 200);
		}
		else
		{
			m_textFieldEditor[arrayNum].loadFromResource();
		}
		return m_textFieldEditor[arrayNum];
	}
	//--------------------------------------------------------------------------
	public void updateTextFields()
	{
		if(m_fieldButtons==null)		/*called by the super constructor before fields exist*/
			return;
		TextInputAlertResource res = (TextInputAlertResource)m_resource;
		// Only the last flagged field is remembered. It is removed after the loop so that indices
		// stay valid during it. With fields [A, B flagged, C flagged], this pass removes only C.
		int delete = -1;
		// All three labels are reset first, so a position with no field shows the add placeholder.
		for(int i=1;i<=3;i++)
		{
			int index = fieldbuttonIndexFromPositionIndex(i);
			m_fieldButtons[index].setText("(add text field)");
		}
		for(int i=0;i<res.getNumFields();i++)
		{
			AlertTextFieldResource arc = res.getTextField(i);
			String title = arc.getTitleEditString();
			int positionIndex = arc.getPositionIndex();
			if(arc.getMarkedForRemoval())
			{
				delete = i;
				continue;
			}
			// If two fields share a position, the later one's label wins.
			int index = fieldbuttonIndexFromPositionIndex(positionIndex);
			if(title!=null && title.length()>0)
			{
				m_fieldButtons[index].setText("Text Field: "+title);
			}
			else
			{
				m_fieldButtons[index].setText("(Text Field)");
			}
		}
		if(delete!=-1)
		{
			res.removeTextField(delete);
		}
		// In engineer mode the enabled state is left as it is. Otherwise a button is enabled only
		// when its position already has a field, so no new field can be added from an empty
		// position.
		if(!ResourceEditor.getIsEngineerMode())
		{
			for(int i=1;i<=3;i++)
			{
				AlertTextFieldResource arc = res.getTextFieldAtPosition(i);		/*null if not present, which is ok*/
				int index = fieldbuttonIndexFromPositionIndex(i);
				m_fieldButtons[index].setEnabled(arc!=null);
			}
		}
	}
	//--------------------------------------------------------------------------
	@Override
	public void loadFromResource()
	{
		super.loadFromResource();
		updateTextFields();
	}
    /*----------------------------------------------------------------------------*/
    int fieldbuttonIndexFromPositionIndex(int i)
    {
    	// The top position, and any position not recognized here, maps to button 0.
    	switch(i)
    	{
    		case AlertTextFieldResource.kMiddlePosition: return 1;
    		case AlertTextFieldResource.kBottomPosition: return 2;
    		default: return 0;	
    	}
    }
	/*----------------------------------------------------------------------------*/
	@Override
	public void preview()
	{																						/* preview a TextInputAlertWindow*/
		// Panel edits are written into the resource first, so the preview shows them.
		saveToResourceFromPanel();
		Preview.showTextInputAlert((TextInputAlertResource)m_resource, m_resourceFile);
	}
}
