/*
 * Builds and runs the property panel for a static text box control: the constructor lays out rows
 * for text, justification, colours, line spacing and max font size, setControlInternal copies a
 * StaticTextBoxResource's values into those widgets, and saveToResourceInternal writes them back
 * and reports whether anything changed. Rows are stacked with a running grid row y. Some rows are
 * left out in localizer mode or when line spacing is off, which leaves their widgets null or
 * unplaced, so both copy methods test the same conditions the constructor used.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class StaticTextBoxEditor extends ControlEditor
{
	// StaticTextBoxEditor

	public StaticTextBoxEditor (EditorWindow editor, WindowResource rsrc)
	{
		// Line spacing rows are shown by default; StaticTextEditor passes false to drop them.
		this(editor, rsrc, true);
	}

	/**
	 * useLineSpacing decides whether the line spacing field and the default-spacing checkbox are
	 * placed on the panel, and it is kept in m_useLineSpacing so both copy methods skip those
	 * widgets when it is false.
	 */
	public StaticTextBoxEditor (EditorWindow editor, WindowResource rsrc, boolean useLineSpacing)
	{
		super(editor, rsrc);

		// text panel
		m_textArea = new JTextArea(3, 3*8+1);
		// Word wrapping keeps long text inside the 25-column width (3*8+1) instead of scrolling
		// sideways.
		m_textArea.setLineWrap(true);
		m_textArea.setWrapStyleWord(true);
		// Every edit to the text reaches this editor through its DocumentListener role.
		m_textArea.getDocument().addDocumentListener(this);
		JScrollPane scrollPane = new JScrollPane(m_textArea);
		m_miscPanel.addLabeledComponent("Text:", scrollPane, 0, m_textFieldY, 3, 1);
		// Later rows stack downward from the row after m_lastGridY, and each placed row bumps y so
		// no two rows overlap.
		int y = m_lastGridY + 1;

		// justify panel
		if (!ResourceEditor.getIsLocalizerMode())
		{
			// In localizer mode the menu is never created and m_justifyMenu stays null, which is
			// the test both copy methods use.
			m_justifyMenu = new JComboBox<>();
			m_justifyMenu.addItem("Left");
			m_justifyMenu.addItem("Center");
			m_justifyMenu.addItem("Right");
			m_justifyMenu.setActionCommand("m_justifyMenu changed");
			m_justifyMenu.addActionListener(this);
			// The item order Left, Center, Right must match kJustifyMenuIndex values 0, 1 and 2.
			m_miscPanel.addLabeledComponent("Text Justification:", m_justifyMenu, 0, y, 2, 1);
			++y;
		}

		// color panel
		m_colorPickers = new ColorPicker[kColorPicker_Count];
		// All three pickers are created even when their rows are hidden in localizer mode, because
		// both copy methods read and write every picker without a mode check.
		for (int i = 0; i < kColorPicker_Count; i++)
			m_colorPickers[i] = new ColorPicker(this);

		if (!ResourceEditor.getIsLocalizerMode())
		{
			m_miscPanel.addLabeledComponent("Text Color:", m_colorPickers[kColorPicker_TextColor], 0, y, 3, 1);
			++y;
			m_miscPanel.addLabeledComponent("Text Outline Color:", m_colorPickers[kColorPicker_OutlineColor], 0, y, 3, 1);
			++y;
			m_miscPanel.addLabeledComponent("Text Shadow Color:", m_colorPickers[kColorPicker_ShadowColor], 0, y, 3, 1);
			++y;
		}

		// line spacing panel
		m_spacingField = new JTextField(10);
		// The spacing field is created even when it is not placed, so m_spacingField is never
		// null.
		m_spacingField.getDocument().addDocumentListener(this);
		m_useLineSpacing = useLineSpacing;
		if (m_useLineSpacing)
		{
			m_miscPanel.addLabeledComponent("Line Spacing:", m_spacingField, 0, y, 2, 1);
			++y;
			// The checkbox exists only when line spacing is used and stays null otherwise, which
			// is why every access to it sits behind m_useLineSpacing.
			m_defaultLineSpacing = new JCheckBox("Use Default App Title Line Spacing");
			m_defaultLineSpacing.addActionListener(this);
			// Column 1 with a WEST anchor puts the checkbox under the spacing field, left-aligned.
			m_miscPanel.add(m_defaultLineSpacing, 1, y, 1, 1, GridBagConstraints.WEST);
			++y;
		}

		// max font size panel
		m_maxFontSizeField = new JTextField(10);
		m_maxFontSizeField.getDocument().addDocumentListener(this);
		m_miscPanel.addLabeledComponent("Max Font Size:", m_maxFontSizeField, 0, y, 2, 1);
		++y;
	}

	@Override
	protected void setControlInternal(ControlResource ctl)
	{
		// The cast assumes the control handed in is a StaticTextBoxResource.
		StaticTextBoxResource rsrc = (StaticTextBoxResource) ctl;
		m_textArea.setText(rsrc.getTextEditString());
		if (m_justifyMenu != null)
		{
			// Right is tested before Center, so a resource with both flags shows Right, and one
			// with neither shows index 0, Left.
			int index = 0;
			if (rsrc.getFlagIsSet(StaticTextBoxResource.kFlag_JustifyRight))
				index = 2;
			else if (rsrc.getFlagIsSet(StaticTextBoxResource.kFlag_JustifyCenter))
				index = 1;
			m_justifyMenu.setSelectedIndex(index);
		}
		m_colorPickers[kColorPicker_TextColor].setColor(rsrc.getTextColor());
		m_colorPickers[kColorPicker_OutlineColor].setColor(rsrc.getTextOutlineColor());
		m_colorPickers[kColorPicker_ShadowColor].setColor(rsrc.getTextShadowColor());
		if (m_useLineSpacing)
		{
			m_spacingField.setText(rsrc.getLineSpacing());
			m_defaultLineSpacing.setSelected(rsrc.getFlagIsSet(StaticTextBoxResource.kFlag_DefaultAppTitleLineSpacing));
		}
		m_maxFontSizeField.setText(rsrc.getMaxFontSize());
	}

	@Override
	protected boolean saveToResourceInternal()
	{
		// Each setter is called on the left of the || so it always runs; written as changed ||
		// setter, it would be short-circuited and skipped once any earlier value had changed.
		boolean changed = super.saveToResourceInternal();

		StaticTextBoxResource rsrc = (StaticTextBoxResource)m_control;

		changed = rsrc.editText(m_textArea.getText()) || changed;
		if (m_justifyMenu != null)
		{
			switch (m_justifyMenu.getSelectedIndex())
			{
			// Any index other than 1 or 2, such as -1 with nothing selected, is saved as Left;
			// each case sets exactly one of the three justify flags.
			default:
			case kJustifyMenuIndex_Left:
				changed = rsrc.setFlag(StaticTextBoxResource.kFlag_JustifyLeft, true) || changed;
				changed = rsrc.setFlag(StaticTextBoxResource.kFlag_JustifyCenter, false) || changed;
				changed = rsrc.setFlag(StaticTextBoxResource.kFlag_JustifyRight, false) || changed;
				break;
			case kJustifyMenuIndex_Center:
				changed = rsrc.setFlag(StaticTextBoxResource.kFlag_JustifyLeft, false) || changed;
				changed = rsrc.setFlag(StaticTextBoxResource.kFlag_JustifyCenter, true) || changed;
				changed = rsrc.setFlag(StaticTextBoxResource.kFlag_JustifyRight, false) || changed;
				break;
			case kJustifyMenuIndex_Right:
				changed = rsrc.setFlag(StaticTextBoxResource.kFlag_JustifyLeft, false) || changed;
				changed = rsrc.setFlag(StaticTextBoxResource.kFlag_JustifyCenter, false) || changed;
				changed = rsrc.setFlag(StaticTextBoxResource.kFlag_JustifyRight, true) || changed;
				break;
			}
		}
		// Every colour setter gets a null key here.
		changed = rsrc.setTextColor(m_colorPickers[kColorPicker_TextColor].getColor(), null) || changed;
		changed = rsrc.setTextOutlineColor(m_colorPickers[kColorPicker_OutlineColor].getColor(), null) || changed;
		changed = rsrc.setTextShadowColor(m_colorPickers[kColorPicker_ShadowColor].getColor(), null) || changed;
		if (m_useLineSpacing)
		{
			changed = rsrc.setLineSpacing(m_spacingField.getText(), null) || changed;
			changed = rsrc.setFlag(StaticTextBoxResource.kFlag_DefaultAppTitleLineSpacing, m_defaultLineSpacing.isSelected()) || changed;
		}
		changed = rsrc.setMaxFontSize(m_maxFontSizeField.getText(), null) || changed;
		
		return changed;
	}

	protected JTextArea m_textArea;
	/**
	 * Null in localizer mode.
	 */
	protected JComboBox m_justifyMenu;
	protected JTextField m_spacingField;
	protected JTextField m_maxFontSizeField;
	private JCheckBox m_defaultLineSpacing;
	protected boolean m_useLineSpacing = true;
	
	private static final int kJustifyMenuIndex_Left = 0;
	private static final int kJustifyMenuIndex_Center = 1;
	private static final int kJustifyMenuIndex_Right = 2;

	/**
	 * Indexed by the kColorPicker constants, with kColorPicker_Count sizing the array.
	 */
	private ColorPicker[] m_colorPickers;
	private static final int kColorPicker_TextColor = 0;
	private static final int kColorPicker_OutlineColor = 1;
	private static final int kColorPicker_ShadowColor = 2;
	private static final int kColorPicker_Count = 3;
}
