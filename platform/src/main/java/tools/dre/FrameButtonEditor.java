/*
 * Edits up to five frame buttons of a window resource through five placeholder JButtons, two on a
 * top row and three on a bottom row. Each JButton's listener carries a position constant.
 * updateButtons refreshes labels and enabled state from the resource, and openButtonEditor creates
 * or reloads an editor for one position. Array slots and resource positions differ and are
 * translated by buttonIndexFromPositionIndex. Dialog mode reserves top position 1 as Cancel;
 * otherwise bottom position 1 is OK.
 */
package tools.dre;

import javax.swing.JButton;

public class FrameButtonEditor
{
	private FramedWindowResource		m_resource;
	private EditorWindow				m_windowEditor;
	/**
	 * Indexed by screen slot: 0 and 1 are the top row, and 2, 3 and 4 are the bottom row from left
	 * to right.
	 */
	private JButton						m_buttons[];
	/**
	 * Indexed by position minus one and filled only when an editor is first opened.
	 */
	private AlertButtonEditor			m_buttonEditor[];
	private boolean						m_dialogMode;




public FrameButtonEditor(EditorWindow			windowEditor,
					 FramedWindowResource		res,
					 boolean					dialogMode)
{
	m_resource = res;
	m_windowEditor = windowEditor;

	m_buttons = new JButton[5];
	m_buttonEditor = new AlertButtonEditor[5];

	m_dialogMode = dialogMode;

	for (int i=0; i<5; i++) {
		m_buttons[i] = new JButton("(empty)");
	}

	// Replaces the placeholder in the reserved slot: index 1 is kTopPosition1 and index 4 is
	// kBottomPosition1.
	if (dialogMode)
		m_buttons[1] = new JButton("(Cancel)");
	else
		m_buttons[4] = new JButton("(OK)");
}


/**
 * The top row starts at left+1, so its two buttons sit above the right two bottom buttons.
 * Listeners are added on every call, so calling this twice doubles them.
 */
public void addToPanel(GridBagPanel panel, int top, int bot, int left)
{
	panel.add(m_buttons[0], left + 1, top, 1, 1);
	panel.add(m_buttons[1], left + 2, top, 1, 1);

	panel.add(m_buttons[2], left, bot, 1, 1);
	panel.add(m_buttons[3], left + 1, bot, 1, 1);
	panel.add(m_buttons[4], left + 2, bot, 1, 1);

	m_buttons[0].addActionListener(new AlertButtonActionListener(this, FrameButtonResource.kTopPosition2));
	m_buttons[1].addActionListener(new AlertButtonActionListener(this, FrameButtonResource.kTopPosition1));
	m_buttons[2].addActionListener(new AlertButtonActionListener(this, FrameButtonResource.kBottomPosition3));
	m_buttons[3].addActionListener(new AlertButtonActionListener(this, FrameButtonResource.kBottomPosition2));
	m_buttons[4].addActionListener(new AlertButtonActionListener(this, FrameButtonResource.kBottomPosition1));
}


/**
 * Clears the title with a null file rather than removing the button. updateButtons then removes it
 * if it has no event either.
 */
public void deleteButton(int position)
{
	FrameButtonResource btn = m_resource.getButtonAtPosition(position);
	btn.setTitle("", null);

	updateButtons();
}


public void updateButtons()
{
	int i;
	int position;
	FrameButtonResource btn;
	String instance;
	int omittedButton;


	// Only the last empty position is recorded, so at most one button is removed per call.
	omittedButton = -1;


	for (position = 1; position <= 5; position++) {

		i = buttonIndexFromPositionIndex(position);

		m_buttons[i].setText("(empty)");

		if (m_dialogMode) {
			if (position == FrameButtonResource.kTopPosition1)
				m_buttons[i].setText("(Cancel)");
		}
		else {
			if (position == FrameButtonResource.kBottomPosition1)
				m_buttons[i].setText("(OK)");
		}

	}

	for (position = 1; position <= 5; position++) {

		btn = m_resource.getButtonAtPosition(position);

		if (btn != null) {

			instance = btn.getTitleString();

			if (instance == null || instance.length() == 0) {

				String event = btn.getEvent();

				if (event == null || event.length() == 0) {

					// The label keeps the placeholder text set in the first loop.
					omittedButton = position;
					continue;
				}
			}

			i = buttonIndexFromPositionIndex(position);

			m_buttons[i].setText(instance);
		}

	}

	// Remove a button that has neither a title nor an event

	if (omittedButton != -1) {
		m_resource.removeAlertButtonAtPosition(omittedButton);
	}

	// Outside engineer mode, any slot without a resource button is disabled. This runs after the
	// removal, so a just-removed position is disabled too.
	if (!ResourceEditor.getIsEngineerMode()) {

		for (position = 1; position <= 5; position++) {

			btn = m_resource.getButtonAtPosition(position);

			i = buttonIndexFromPositionIndex(position);

			m_buttons[i].setEnabled(btn != null);
		}
	}
}


/**
 * Example: kBottomPosition3 (5) gives index 2, the leftmost bottom slot. kTopPosition2 and any
 * unknown value fall to index 0.
 */
int buttonIndexFromPositionIndex(int p)
{
	switch (p) {
		case FrameButtonResource.kTopPosition1:
			return 1;

		case FrameButtonResource.kBottomPosition1:
			return 4;

		case FrameButtonResource.kBottomPosition2:
			return 3;

		case FrameButtonResource.kBottomPosition3:
			return 2;

		default:
			return 0;
	}
}


/**
 * Takes a 1-based position and turns it into an array index, so a value outside 1-5 throws. The
 * location is set only when the editor is created. Later calls reload it from the resource
 * instead.
 */
public AlertButtonEditor openButtonEditor(int position)
{
	position--;

	if (m_buttonEditor[position] == null) {
		m_buttonEditor[position] = new AlertButtonEditor(m_windowEditor,
			m_resource, position + 1, m_dialogMode);

		m_buttonEditor[position].setLocation(100, 200);
	}
	else {
		m_buttonEditor[position].loadFromResource();
	}

	return m_buttonEditor[position];
}


} // class
