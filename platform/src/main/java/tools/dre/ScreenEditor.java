/*
 * Builds and runs the Swing form for one screen resource. The constructor lays out text fields,
 * check boxes, three font pickers, an icon editor, a color picker and an action-menu combo box in
 * one grid, then hands the resource to the base class. loadFromResource copies each resource value
 * into its widget, and saveToResourceFromPanel reads each widget back into the same resource
 * object. Each setter's changed flag is ORed together so that a single modifiedResource call
 * reports whether anything differed. preview saves first, applies the switch-view filters for the
 * duration of the preview, and reverts them afterwards.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ScreenEditor extends WindowEditor
{

/**
 * The one resource this editor reads and writes. It is never null after construction, because a
 * null constructor argument is replaced by a new empty resource.
 */
private ScreenResource m_resource;
private IconEditor m_iconEditor;
private ColorPicker m_backColorPicker;
/**
 * Indexed by the kTextField_ constants. The last three entries are the text halves of the three
 * font pickers.
 */
private JTextField m_textField[];				 //text fields
private JComboBox m_fontMenu,					//Menu  in which you can select a font
                  m_titleFontMenu,
                  m_subTitleFontMenu,
                  m_actionMenu;
/**
 * Indexed by the kCheckBox_ constants.
 */
private JCheckBox m_checkBox[];

/**
 * Slot numbers into m_textField. kTextField_Count sizes the array, so a new field needs an index
 * below it and a larger count.
 */
private static final int
	kTextField_Title = 0,
	kTextField_SubTitle = 1,
	kTextField_ClassName = 2,
	kTextField_Font = 3,
	kTextField_TitleFont = 4,
	kTextField_SubTitleFont = 5,
	kTextField_Count = 6;

private static final int
	kCheckBox_FullScreen = 0,
	kCheckBox_ShowMarqueeOverFullScreen = 1,
	kCheckBox_Count = 2;

/**
 * Starts with a fresh, empty screen resource.
 */
public
ScreenEditor(ResourceFile resourceFile, JMenu menu, RsrcFrame parentFrame)
{
	this(resourceFile, new ScreenResource(), menu, parentFrame);
}

public
ScreenEditor(ResourceFile resourceFile, ScreenResource resource,
											JMenu menu, RsrcFrame parentFrame)
{
	super(resourceFile, menu, parentFrame);
	if (resource != null)
		m_resource = resource;
	else
		m_resource = new ScreenResource();

	// Created here, before any widget is added to it.
	m_windowEditorPanel = new GridBagPanel();

	m_textField = new JTextField[kTextField_Count];

	// Every text field reports its edits to this editor through a document listener.
	for (int i=0; i<kTextField_Count; i++)
	{
		m_textField[i] = new JTextField(15);
		m_textField[i].getDocument().addDocumentListener(this);
	}

	m_checkBox = new JCheckBox[kCheckBox_Count];

	m_checkBox[kCheckBox_FullScreen] = new JCheckBox("Full Screen");
	m_checkBox[kCheckBox_ShowMarqueeOverFullScreen] =
				new JCheckBox("Show Marquee Over Full Screen");

	for (int i=0; i<kCheckBox_Count; i++)
		m_checkBox[i].addActionListener(this);

	// row goes up by one after each widget, so each one gets its own grid row. The order of the
	// calls is the top-to-bottom order on screen.
	int row = 0;
	m_windowEditorPanel.addLabeledComponent("Title:", m_textField[kTextField_Title],
											   0, row, 2, 1);
	row++;
	m_windowEditorPanel.addLabeledComponent("Sub-Title:", m_textField[kTextField_SubTitle],
											   0, row, 2, 1);
	row++;

	m_windowEditorPanel.addLabeledComponent("Class Name:", m_textField[kTextField_ClassName],
											   0, row, 2, 1);
	row++;
	// Check boxes have no label, so they start in column 1 and line up under the text fields.
	m_windowEditorPanel.add(m_checkBox[kCheckBox_FullScreen], 1, row, 2, 1,
												GridBagConstraints.WEST);
	row++;
	m_windowEditorPanel.add(m_checkBox[kCheckBox_ShowMarqueeOverFullScreen], 1,
											row, 2, 1, GridBagConstraints.WEST);
	row++;

	m_fontMenu = new JComboBox();
	// Puts a font combo box and its companion text field on one row. setFontUI and getFontFromUI
	// later treat the pair as one value.
	FontEditor.addToPanel(m_windowEditorPanel, 0, row, "Font:", 
								  m_fontMenu, m_textField[kTextField_Font], this, this);
	row++;

	m_titleFontMenu = new JComboBox();
	FontEditor.addToPanel(m_windowEditorPanel, 0, row, "Title Font:",
								  m_titleFontMenu, m_textField[kTextField_TitleFont], this, this);
	row++;

	m_subTitleFontMenu = new JComboBox();
	FontEditor.addToPanel(m_windowEditorPanel, 0, row, "Sub-Title Font:",
								  m_subTitleFontMenu, m_textField[kTextField_SubTitleFont], this, this);
	row++;

	m_iconEditor = new IconEditor(m_resourceFile, this, IconEditor.kIconChoices_Basic);
	m_windowEditorPanel.addLabeledComponent("Icon:", m_iconEditor.getPanel(),
													0, row, 2, 1);
	row++;

	m_backColorPicker = new ColorPicker(this);
	// In localizer mode the background color can be seen but not changed.
	if (ResourceEditor.getIsLocalizerMode())
		m_backColorPicker.setEditable(false);
	m_windowEditorPanel.addLabeledComponent("Background Color:", m_backColorPicker,
													0, row, 2, 1);
	row++;

	m_actionMenu = new JComboBox();
	// <None> sits at index 0. loadFromResource and saveToResourceFromPanel both read index 0 as no
	// action menu, so it must stay first.
	m_actionMenu.addItem("<None>");
	// This type must match the type passed to usesResource when saving, so the listed choices and
	// the recorded reference are the same kind.
	m_resourceFile.addResourcesToComboBox(m_actionMenu, DangerResource.kResType_Menu);
	m_windowEditorPanel.addLabeledComponent("Action Menu:", m_actionMenu, 0, row, 2, 1);
	row++;
	m_actionMenu.setActionCommand("m_actionMenu changed");
	// The listener is attached only after the combo box is filled, so filling it does not send
	// action events to this editor.
	m_actionMenu.addActionListener(this);

	// The switch-view panel takes the next row only when the resource needs it.
	if (needsSwitchViewMenu(m_resource))
	{
		JPanel panel = createSwitchViewPanel(m_resource);
		m_windowEditorPanel.add(panel, 0, row, 2, 1);
		row++;
	}

	// Runs only after every widget exists.
	setWindowResource(m_resource);

	if (!ResourceEditor.getIsEngineerMode())
	{
		// Outside engineer mode the class name is read-only.
		m_textField[kTextField_ClassName].setEditable(false);
	}

	if (ResourceEditor.getIsLocalizerMode())
	{
		// Everything is locked first and the title is then unlocked, so only the title stays
		// editable for localizers.
		for (int i = 0; i < kTextField_Count; i++)
			m_textField[i].setEditable(false);
		m_textField[kTextField_Title].setEditable(true);

		for (int i = 0; i < kCheckBox_Count; i++)
			m_checkBox[i].setEnabled(false);

		m_fontMenu.setEnabled(false);
		m_titleFontMenu.setEnabled(false);
		m_subTitleFontMenu.setEnabled(false);
		m_actionMenu.setEnabled(false);
		m_iconEditor.setEnabled(false);
	}
}

protected void
setMenuName(JMenu menu)
{
	menu.setText("Screen");
}

public void
preview()
{
	// Writes the panel into m_resource first, so the preview shows edits that have not been saved
	// yet.
	saveToResourceFromPanel();

	//if switchviewMenu is populated, make sure we apply those filters to the preview
	if (m_switchviewMenu != null)
	 	applySwitchViewMenu(m_resource);

	try
	{
		Preview.setController(m_parentFrame.getController());
		Preview.showScreen(m_resource, m_resourceFile, this);
	}
	catch (Exception e)
	{
		// The exception is shown to the user instead of being thrown, so the switch-view revert
		// below still runs.
		m_parentFrame.getController().displayExceptionError("Error in screen preview:", e);
	}

	//Put back original set of views after preview is complete
	if (m_switchviewMenu != null)
		revertSwitchViewMenu(m_resource);
}

public void
loadFromResource()
{
 	m_backColorPicker.setColor(m_resource.getBackColor());

	m_textField[kTextField_Title].setText(m_resource.getTitleEditString());
	m_textField[kTextField_SubTitle].setText(m_resource.getSubTitle());

	m_textField[kTextField_ClassName].setText(m_resource.getClassName());

	boolean fullScreen = m_resource.getFlagIsSet(ScreenResource.kFlag_FullScreen);
	m_checkBox[kCheckBox_FullScreen].setSelected(fullScreen);

	boolean showMarqueeOverFullScreen = m_resource.getFlagIsSet(ScreenResource.kFlag_ShowMarqueeOverFullScreen);
	m_checkBox[kCheckBox_ShowMarqueeOverFullScreen].setSelected(showMarqueeOverFullScreen);

	String panelFont = m_resource.getFont();
	FontEditor.setFontUI(m_fontMenu, m_textField[kTextField_Font], panelFont);

	String titleFont = m_resource.getTitleFont();
	FontEditor.setFontUI(m_titleFontMenu, m_textField[kTextField_TitleFont], titleFont);

	String subTitleFont = m_resource.getSubTitleFont();
	FontEditor.setFontUI(m_subTitleFontMenu, m_textField[kTextField_SubTitleFont], subTitleFont);

	String icon = m_resource.getIcon();
	m_iconEditor.setUI(icon);

	String actionMenu = m_resource.getActionMenu();
	// actionIndex stays 0 (<None>) when the resource has no action menu or names one that is not
	// listed. The search starts at 1 to skip <None>. For example, with items [<None>, File,
	// Options] and the resource naming Options, the result is index 2.
	int actionIndex = 0;
	if (actionMenu != null)
	{
		int count = m_actionMenu.getItemCount();
		for (int i = 1; i < count; i++)
		{
			if (actionMenu.equals((String) m_actionMenu.getItemAt(i)))
			{
				actionIndex = i;
				break;
			}
		}
	}
	m_actionMenu.setSelectedIndex(actionIndex);

	// Set only after every widget holds the resource's values.
	m_loaded = true;
}

public void
saveToResourceFromPanel()
{
	saveToResourceFromPanel(null, null);
}

public void
saveToResourceFromPanel(String comment, String options)
{
	// The base class saves the shared window fields first. Each setter below is called before "||
	// modified", so it runs even after an earlier change has already set modified to true.
	boolean modified = super.saveToResource(comment, options, m_resource);

	String backColor = m_backColorPicker.getColor();
	modified = m_resource.setBackgroundColor(backColor, null) || modified;

	String title = m_textField[kTextField_Title].getText();
	modified = m_resource.editTitle(title) || modified;

	String subTitle = m_textField[kTextField_SubTitle].getText();
	modified = m_resource.editSubTitle(subTitle) || modified;

	String className = m_textField[kTextField_ClassName].getText();
	modified = m_resource.editClassName(className) || modified;

	boolean isFullScreen = m_checkBox[kCheckBox_FullScreen].isSelected();
	modified = m_resource.setFlag(ScreenResource.kFlag_FullScreen, isFullScreen)
												|| modified;

	boolean showMarqueeOverFullScreen =
			   m_checkBox[kCheckBox_ShowMarqueeOverFullScreen].isSelected();
	modified =
	  m_resource.setFlag(ScreenResource.kFlag_ShowMarqueeOverFullScreen,
	                                           showMarqueeOverFullScreen)
												|| modified;
	String font = FontEditor.getFontFromUI(m_fontMenu, m_textField[kTextField_Font]);
	modified = m_resource.editFont(font) || modified;

	String titleFont = FontEditor.getFontFromUI(m_titleFontMenu, m_textField[kTextField_TitleFont]);
	modified = m_resource.setTitleFont(titleFont, null) || modified;

	String subTitleFont = FontEditor.getFontFromUI(m_subTitleFontMenu,
									  m_textField[kTextField_SubTitleFont]);
	modified = m_resource.setSubTitleFont(subTitleFont, null) || modified;

	validate();
	m_windowEditorPanel.validate();


	String icon = m_iconEditor.getIconFromUI();
	modified = m_resource.setIcon(icon, null) || modified;
	// Records the icon name as a bitmap reference of this resource.
	usesResource(DangerResource.kResType_Bitmap, icon, m_resource);

	int actionIndex = m_actionMenu.getSelectedIndex();
	String actionMenu = null;
	// Index 0 (<None>) maps to a null action menu.
	if (actionIndex != 0)
		actionMenu = (String) m_actionMenu.getItemAt(actionIndex);
	modified = m_resource.setActionMenu(actionMenu, null) || modified;
	usesResource(DangerResource.kResType_Menu, actionMenu, m_resource);

	// When a control editor is open, its control is saved too, and that change counts toward
	// modified.
	if (m_controlEditor != null)
		modified = m_controlEditor.saveToResourceInternal() || modified;

	// A single report covers every field saved above.
	modifiedResource(m_resource, modified);
}

public DangerResource
getResource()
{
	return m_resource;
}

} //end of class ScreenEditor
