/*
 * Edits the text of an embedded string in a text area and keeps the owning resource's preview
 * current. Once loading is done, each insert or removal calls preview. Preview first writes the
 * text back through saveToResource, then renders the owning alert, dialog, menu, screen, splash
 * screen or text input alert. When a US English counterpart is given, its text appears read-only
 * below the edit area, and a menu command fills in the glossary translation. Both the menu and the
 * View Resource button dispatch through a MenuCommandCenter to performMenuAction.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Provides an editor for EmbeddedString resources.
 **/
public class EmbeddedStringEditor extends EditorWindow implements DocumentListener, MenuCommandListener
{
	public EmbeddedStringEditor(ResourceFile resourceFile, JMenu menu)
	{
		this(resourceFile, null, null, null, menu);
	}

	public EmbeddedStringEditor(ResourceFile resourceFile, EmbeddedString resource, EmbeddedString usResource,
				RsrcFrame editor, JMenu menu)
	{
		super(resourceFile);
		
		// The command center must exist before setupMenu and createEditPanel, since both register
		// commands with it.
		m_commandCenter = new MenuCommandCenter(this);
		
		m_editor = editor;
		if (resource != null)
			m_resource = resource;
		else
			m_resource = null;
			
		m_usResource = usResource;
			
		setupMenu(menu);
		m_panelStringArea = new JTextArea(4, 40);
		m_panel = createEditPanel(m_panelStringArea);
		
		// Loading fills the text area before m_loaded is set, so the document events it fires do
		// not preview. The explicit preview afterwards does that once.
		if (m_resource != null)
		{
			loadFromResource();
			preview();
		}
	}

	private void setupMenu(JMenu menu)
	{
		menu.setText("String");
		menu.removeAll();
		m_commandCenter.setMenu(menu);
		
		// Translation needs US text to translate from, so the command is offered only when a US
		// resource is present.
		if (m_usResource != null)
			m_commandCenter.addToMenu("Translate string using glossary", EVENT_TRANSLATE);
	}
	
	private JPanel createEditPanel(JTextArea stringArea)
	{
		GridBagPanel panel = new GridBagPanel();
		JScrollPane scrollPane = new JScrollPane(stringArea);
		stringArea.setLineWrap(true);
		stringArea.setWrapStyleWord(true);
		stringArea.getDocument().addDocumentListener(this);
		// With no resource, the labels show empty strings so the panel can still be built.
		String fromType = (m_resource != null) ? m_resource.getFromType() : "";

		// 13 is the east anchor
		panel.add(new JLabel("From Resource Type:"), 0, 0, 1, 1, GridBagConstraints.EAST);
		panel.add(new JLabel(fromType), 1, 0, 1, 1);
		String fromKey = (m_resource != null) ? m_resource.getFromKey() : "";
		panel.add(new JLabel("From Resource Key:"), 0, 1, 1, 1, GridBagConstraints.EAST);
		panel.add(new JLabel(fromKey), 1, 1, 1, 1);
		String desc = (m_resource != null) ? m_resource.getConditionalDesc() : "";
		panel.add(new JLabel("Description:"), 0, 2, 1, 1, GridBagConstraints.EAST);
		panel.add(new JLabel(desc), 1, 2, 1, 1);
		panel.addLabeledComponent("String:", scrollPane, 0, 3, 3, 1);

		if (m_usResource != null)
		{
			m_usStringArea = new JTextArea(4,40);
			m_usStringArea.setEditable(false);
			m_usStringArea.setLineWrap(true);
			m_usStringArea.setWrapStyleWord(true);
			m_usStringArea.setText(m_usResource.getEditString());
			panel.addLabeledComponent("US English:", new JScrollPane(m_usStringArea), 0, 4, 3, 1);
		}
		
		panel.add(m_commandCenter.createButton("View Resource", EVENT_VIEW_RESOURCE), 1, 5, 1, 1);
		
		return panel;
	}

	public void performMenuAction(int event)
	{
		switch (event)
		{
		case EVENT_TRANSLATE:
			doTranslate();
			break;

		case EVENT_VIEW_RESOURCE:
			viewResource();
			break;
		}
	}

	public void viewResource()
	{
		m_editor.selectResource(m_resource.getFromResource());
	}
	
	public void doTranslate()
	{
		// Get the US English string
		String usString = m_usResource.getEditString();
		
		// The glossary lookup gets both the US text and the current text. A null result, or one
		// equal to the area's text, only shows a message; otherwise the area is replaced and
		// saved.
		String translation = m_resourceFile.translateString(usString, m_resource.getEditString());
		if (translation == null)
		{
			JOptionPane.showMessageDialog(m_editor, "No glossary translation exists for the string: " + usString);
		}
		else
		if (translation.equals(m_panelStringArea.getText()))
		{
		    JOptionPane.showMessageDialog(m_editor, "The current text matches the glossary translation for this string.");
		}
		else
		{
		    // Through the document listener, setText also triggers preview and the save inside it.
		    m_panelStringArea.setText(translation);
		    saveToResource();
  		}
	}
	
	// DocumentListener interface
	public void changedUpdate(DocumentEvent event)
	{
	}

	public void insertUpdate(DocumentEvent event)
	{
		if (m_loaded)
			preview();
	}

	public void removeUpdate(DocumentEvent event)
	{
		if (m_loaded)
			preview();
	}

	public void loadFromResource()
	{
		// Load up the display fields with data from the resource
		m_panelStringArea.setText(m_resource.getEditString()); 
		m_loaded = true;
	}
	
	public void saveToResource()
	{
		saveToResource(null, null);
	}
	
	public void saveToResourceFromPanel(String newKey, String newLeadInText)
	{
		saveToResource(newKey, newLeadInText);
	}
	
	private void saveToResource(String newKey, String newLeadInText)
	{
		// Save any updated values to the resource itself, and replace the
		// resource.
		boolean changed = m_resource.setString(m_panelStringArea.getText());
		modifiedResource(m_resource, changed);
	}

	public DangerResource getResource()
	{
		return m_resource;
	}
	
	public void preview()
	{
		// Saving first makes the preview show the text currently in the area. Owner types without
		// a case below, such as ring tone arrays and containers, get no preview.
		saveToResource();
		DangerResource fromResource = m_resource.getFromResource();
		switch (fromResource.getType())
		{
		case DangerResource.kResType_Alert:
			Preview.showAlert((AlertResource) fromResource, m_resourceFile, null);
			break;

		case DangerResource.kResType_Dialog:
			Preview.showDialog((DialogResource)fromResource, m_resourceFile, null);
			break;
			
		case DangerResource.kResType_Menu:
			Preview.showMenu((MenuResource)fromResource, m_resourceFile);
			break;
			
		case DangerResource.kResType_Screen:
			Preview.showScreen((ScreenResource) fromResource, m_resourceFile, null);
			break;
			
		case DangerResource.kResType_SplashScreen:
			Preview.showSplashScreen((SplashScreenResource) fromResource, m_resourceFile, null);
			break;
			
		case DangerResource.kResType_TextInputAlert:
			Preview.showTextInputAlert((TextInputAlertResource) fromResource, m_resourceFile);
			break;
		}
	}

	private boolean				m_loaded = false;
	private MenuCommandCenter	m_commandCenter;
	private EmbeddedString 		m_resource;
	private EmbeddedString		m_usResource;
	private JTextArea 			m_panelStringArea;
	private JTextArea			m_usStringArea;
	private RsrcFrame 			m_editor;
	
	private final static int EVENT_TRANSLATE = 1;
	private final static int EVENT_VIEW_RESOURCE = 2;
}
