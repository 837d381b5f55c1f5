package tools.dre;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The widget type picker.
 */
public class WidgetPicker extends JDialog implements ListSelectionListener,
	ActionListener
{
	/**
	 * Opens the widget picker dialog.
	 */
	public static void showWidgetPicker(Frame parent)
	{
		// The dialog is built once and reused, so only the first caller's parent decides where it
		// is placed.
		if (null == sPicker)
		{
			sPicker = new WidgetPicker(parent);
		}
		sPicker.setVisible(true);
	}

	/**
	 * Constructor private to perform static dialog creation.
	 * @param parent The parent window.
	 */
	private WidgetPicker(Frame parent)
	{
		// The dialog has no owner window; the parent is only used to center it.
		super((Frame)null, "Widget Picker");
		int dialogWidth = 590;
		int dialogHeight = 330;
		// The fixed size is also used below to center the dialog, and the dialog cannot be
		// resized.
		setSize(dialogWidth, dialogHeight);
		if (parent != null)
		{
			Point parentLoc = parent.getLocation();
			Dimension parentSize = parent.getSize();
			// For example, a parent at x 50 that is 1000 wide gives 50 + (1000 - 590) / 2 = 255. A
			// parent narrower than 590 gives a negative offset, so the dialog starts left of the
			// parent.
			int x = parentLoc.x + (parentSize.width - dialogWidth) / 2;
			int y = parentLoc.y + (parentSize.height - dialogHeight) / 2;
			setLocation(x, y);
		}
		else
		{
			// With no parent, the dialog opens at a fixed screen position.
			setLocation(100, 100);
		}
		setResizable(false);
		Container pane = getContentPane();

		GridBagPanel panel = new GridBagPanel();

		FlowLayout layout = new FlowLayout();
		// FlowLayout lets the grid panel keep its preferred size inside the content pane.
		pane.setLayout(layout);

		// Create the radio buttons.
		int typeCount = s_allTypes.length;
		// Indexed by the TYPE_ constants, so s_allTypes must list its labels in the same order.
		m_radioButtons = new JRadioButton[typeCount];
		for (int i = 0; i < typeCount; ++i)
		{
			m_radioButtons[i] = new JRadioButton(s_allTypes[i]);
		}

		// Setup the radio button groups.
		setupRadioButtonHandler(s_containerTypes);
		// Each tab gets its own group, so one button can be chosen on every tab at once. The first
		// type in each list starts out selected.
		setupRadioButtonHandler(s_buttonTypes);
		setupRadioButtonHandler(s_pickerTypes);
		setupRadioButtonHandler(s_textTypes);
		setupRadioButtonHandler(s_miscTypes);
		setupRadioButtonHandler(s_controlTypes);

		// Create list of image views.
		m_imageViews = new ImageView[typeCount];
		// These must exist before addWidget runs. Entries stay null for types without a picture.
		for (int i = 0; i < typeCount; ++i)
		{
			m_imageViews[i] = getImageViewForType(i);
		}

		GridBagPanel containersPanel = new GridBagPanel();
		GridBagPanel buttonsPanel = new GridBagPanel();
		GridBagPanel pickersPanel = new GridBagPanel();
		GridBagPanel textPanel = new GridBagPanel();
		GridBagPanel miscPanel = new GridBagPanel();
		GridBagPanel controlsPanel = new GridBagPanel();

		int row = 0;
		// Each widget takes two grid rows, picture above and radio button below. That is why row
		// steps by 2.
		addWidget(containersPanel, TYPE_CONTAINER, 0, row);
		addWidget(containersPanel, TYPE_GROUP_BOX, 1, row);
		row += 2;
		addWidget(containersPanel, TYPE_SCROLL_VIEW, 0, row);
		addWidget(containersPanel, TYPE_ROUND_RECT_CONTAINER, 1, row);

		row = 0;
		addWidget(buttonsPanel, TYPE_RADIO_BUTTON, 0, row);
		addWidget(buttonsPanel, TYPE_CHECK_BOX, 1, row);
		addWidget(buttonsPanel, TYPE_BUTTON, 2, row);
		row += 2;
		addWidget(buttonsPanel, TYPE_RADIO_BUTTON_GROUP, 0, row);
		addWidget(buttonsPanel, TYPE_CHECK_BOX_GROUP, 1, row);
		addWidget(buttonsPanel, TYPE_MULTI_MODE_BUTTON, 2, row);

		row = 0;
		addWidget(pickersPanel, TYPE_DATE_PICKER, 0, row);
		addWidget(pickersPanel, TYPE_DATE_EDITOR, 1, row);
		addWidget(pickersPanel, TYPE_NUMBER_EDITOR, 2, row);
		row += 2;
		addWidget(pickersPanel, TYPE_RING_TONE_PICKER, 0, row);
		addWidget(pickersPanel, TYPE_ICON_PICKER, 1, row);

		row = 0;
		addWidget(textPanel, TYPE_STATIC_TEXT, 0, row);
		addWidget(textPanel, TYPE_EDIT_TEXT, 1, row);
		addWidget(textPanel, TYPE_STATIC_TEXT_BOX, 2, row);
		row += 2;
		addWidget(textPanel, TYPE_TEXT_FIELD, 0, row);
		addWidget(textPanel, TYPE_TYPE_AHEAD_TEXT_FIELD, 1, row);
		addWidget(textPanel, TYPE_LABELED_GRID, 2, row);

		row = 0;
		addWidget(miscPanel, TYPE_IMAGE, 0, row);
		addWidget(miscPanel, TYPE_PROGRESS_BAR, 1, row);
		addWidget(miscPanel, TYPE_ICON_LABEL, 2, row);
		addWidget(miscPanel, TYPE_SHAPE, 3, row);
		row += 2;
		addWidget(miscPanel, TYPE_VIEW, 0, row);
		addWidget(miscPanel, TYPE_RADIO_STATUS_VIEW, 1, row);
		addWidget(miscPanel, TYPE_BATTERY_STATUS_VIEW, 2, row);

		row = 0;
		addWidget(controlsPanel, TYPE_POPUP_MENU, 0, row);
		addWidget(controlsPanel, TYPE_SLIDER, 1, row);
		addWidget(controlsPanel, TYPE_LINK_VIEW, 2, row);
		row += 2;
		addWidget(controlsPanel, TYPE_LIST_VIEW, 0, row);
		addWidget(controlsPanel, TYPE_ACTIVE_LIST_VIEW, 1, row);
		addWidget(controlsPanel, TYPE_SCROLL_BAR, 2, row);
		addWidget(controlsPanel, TYPE_CONTROL, 3, row);

		// Create tabbed pane.
		m_tabbedPane = new JTabbedPane();
		// Tabs get indices in the order they are added, and getWidgetType matches those indices
		// against the CATEGORY_ constants.
		m_tabbedPane.addTab("Containers", containersPanel);
		m_tabbedPane.addTab("Buttons & Boxes", buttonsPanel);
		m_tabbedPane.addTab("Pickers", pickersPanel);
		m_tabbedPane.addTab("Text", textPanel);
		m_tabbedPane.addTab("Misc Views", miscPanel);
		m_tabbedPane.addTab("Misc Controls", controlsPanel);
		row = 0;
		// The tabs span three columns, so the Add button in column 2 of the next row sits under
		// their right edge.
		panel.add(m_tabbedPane, 0, row, 3, 1);
		++row;

		// Create buttons.
		JButton addButton = new JButton("Add");
		panel.add(addButton, 2, row, 1, 1, GridBagConstraints.EAST);
		addButton.addActionListener(
			new ActionListener()
			{
				// Only the button selected on the visible tab counts; choices on other tabs are
				// ignored.
				public void actionPerformed(ActionEvent event)
				{
					// Call the resource editor API to add the new widget.
					ResourceEditor.addNewWidget(getWidgetType());
				}
			});

		// Set the Add button as the root pane default so we can just
		// press return to add a widget.
		getRootPane().setDefaultButton(addButton);
		pane.add(panel);

		onSwitchCategory();
	}

	/**
	 * Setup a radio button group handler.
	 * @param buttons Array of widget types.
	 */
	private void setupRadioButtonHandler(int[] buttons)
	{
		// Create the radio button group.
		RadioButtonGroupHandler radioHandler = new RadioButtonGroupHandler();
		// Every entry must be a valid TYPE_ value. An empty list fails when the first entry is
		// selected after this loop.
		int buttonCount = buttons.length;
		for (int i = 0; i < buttonCount; ++i)
		{
			radioHandler.add(m_radioButtons[buttons[i]]);
		}

		// Set the initially selected radio button.
		m_radioButtons[buttons[0]].setSelected(true);
	}

	/**
	 * Add a widget to the given GridBag layout.
	 * @param panel The panel to add to.
	 * @param type The widget type to add.
	 * @param x The column at which to add the widget.
	 * @param y The row at which to add the widget.
	 */
	private void addWidget(GridBagPanel panel, int type, int x, int y)
	{
		// Types with no picture leave the upper cell empty and show only the radio button.
		if (m_imageViews[type] != null)
		{
			panel.add(m_imageViews[type], x, y, 1, 1);
		}
		panel.add(m_radioButtons[type], x, y + 1, 1, 1);
	}

	/**
	 * Returns the type of widget selected in the picker.
	 * @return The type of widget selected.
	 */
	public int getWidgetType()
	{
		// This index must match the CATEGORY_ constants, which follow the addTab order.
		int category = m_tabbedPane.getSelectedIndex();
		// If no case matches, type stays 0, which is TYPE_CONTAINER.
		int type = 0;

		switch (category)
		{
		case CATEGORY_CONTAINERS:
			type = getSelectedType(s_containerTypes);
			break;
		case CATEGORY_BUTTONS:
			type = getSelectedType(s_buttonTypes);
			break;
		case CATEGORY_PICKERS:
			type = getSelectedType(s_pickerTypes);
			break;
		case CATEGORY_TEXT:
			type = getSelectedType(s_textTypes);
			break;
		case CATEGORY_MISC:
			type = getSelectedType(s_miscTypes);
			break;
		case CATEGORY_SPECIAL:
			type = getSelectedType(s_controlTypes);
			break;
		}

		// If no button on the tab is selected, -1 is passed on and maps to -1.
		return getControlResourceType(type);
	}

	/**
	 * Returns the resource type associated with the given internal control
	 * type.
	 * @param type The internal type used in the Resource Editor.
	 * @return The resource type of the control or widget.
	 */
	private int getControlResourceType(int type)
	{
		// The resource codes follow neither the TYPE_ order nor a continuous range, for example
		// TYPE_VIEW is 26 while TYPE_TEXT_FIELD is 27. Each type needs its own case, and unknown
		// types give -1.
		switch (type)
		{
		case TYPE_CONTAINER:
			return ControlResource.kControlType_Container;
		case TYPE_BUTTON:
			return ControlResource.kControlType_Button;
		case TYPE_STATIC_TEXT:
			return ControlResource.kControlType_StaticText;
		case TYPE_EDIT_TEXT:
			return ControlResource.kControlType_EditText;
		case TYPE_CHECK_BOX:
			return ControlResource.kControlType_CheckBox;
		case TYPE_RADIO_BUTTON:
			return ControlResource.kControlType_RadioButton;
		case TYPE_POPUP_MENU:
			return ControlResource.kControlType_PopupMenu;
		case TYPE_ICON_LABEL:
			return ControlResource.kControlType_IconLabel;
		case TYPE_DATE_PICKER:
			return ControlResource.kControlType_DatePicker;
		case TYPE_DATE_EDITOR:
			return ControlResource.kControlType_DateEditor;
		case TYPE_GROUP_BOX:
			return ControlResource.kControlType_GroupBox;
		case TYPE_ICON_PICKER:
			return ControlResource.kControlType_IconPicker;
		case TYPE_LIST_VIEW:
			return ControlResource.kControlType_ListView;
		case TYPE_NUMBER_EDITOR:
			return ControlResource.kControlType_NumberEditor;
		case TYPE_PROGRESS_BAR:
			return ControlResource.kControlType_ProgressBar;
		case TYPE_SCROLL_BAR:
			return ControlResource.kControlType_ScrollBar;
		case TYPE_SLIDER:
			return ControlResource.kControlType_Slider;
		case TYPE_IMAGE:
			return ControlResource.kControlType_Image;
		case TYPE_CONTROL:
			return ControlResource.kControlType_Control;
		case TYPE_RADIO_BUTTON_GROUP:
			return ControlResource.kControlType_RadioButtonGroup;
		case TYPE_STATIC_TEXT_BOX:
			return ControlResource.kControlType_StaticTextBox;
		case TYPE_RING_TONE_PICKER:
			return ControlResource.kControlType_RingTonePicker;
		case TYPE_CHECK_BOX_GROUP:
			return ControlResource.kControlType_CheckBoxGroup;
		case TYPE_SCROLL_VIEW:
			return ControlResource.kControlType_ScrollView;
		case TYPE_TEXT_FIELD:
			return ControlResource.kControlType_TextField;
		case TYPE_VIEW:
			return ControlResource.kControlType_View;
		case TYPE_TYPE_AHEAD_TEXT_FIELD:
			return ControlResource.kControlType_TypeAheadTextField;
		case TYPE_RADIO_STATUS_VIEW:
			return ControlResource.kControlType_RadioStatusView;
		case TYPE_BATTERY_STATUS_VIEW:
			return ControlResource.kControlType_BatteryStatusView;
		case TYPE_ROUND_RECT_CONTAINER:
			return ControlResource.kControlType_RoundRectContainer;
		case TYPE_ACTIVE_LIST_VIEW:
			return ControlResource.kControlType_ActiveListView;
		case TYPE_LINK_VIEW:
			return ControlResource.kControlType_LinkView;
		case TYPE_MULTI_MODE_BUTTON:
			return ControlResource.kControlType_MultiModeButton;
		case TYPE_LABELED_GRID:
			return ControlResource.kControlType_LabeledGrid;
		case TYPE_SHAPE:
			return ControlResource.kControlType_Shape_Line;
		}
		return ControlResource.kControlType_Invalid;
	}

	/**
	 * Returns the selected widget from a list of widget types displayed in a
	 * panel. The list of widget types must be one of the lists of widgets
	 * displayed in the widget picker dialog.
	 * @param radioButtons List of widget types for a particular tab panel.
	 * @return The selected widget type.
	 */
	private int getSelectedType(int[] radioButtons)
	{
		// Returns the first selected button in list order, or -1 when none is selected.
		int count = radioButtons.length;
		for (int i = 0; i < count; ++i)
		{
			int type = radioButtons[i];
			if (m_radioButtons[type].isSelected())
			{
				return type;
			}
		}
		return -1;
	}

	/**
	 * Handles button action events.
	 * @param event The event object.
	 */
	public void actionPerformed(ActionEvent event)
	{
		onSwitchCategory();
	}

	private void onSwitchCategory()
	{
	}

	/**
	 * Handles change in selection for one of the widget list boxes.
	 * @param event The event object.
	 */
	public void valueChanged(ListSelectionEvent event)
	{
	}

	/**
	 * Returns an image view for the given widget type.
	 * @param type The widget type.
	 */
	private ImageView getImageViewForType(int type)
	{
		// A null name means the type is shown without a picture.
		String imageName = getImageResourceName(type);
		if (imageName == null)
		{
			return null;
		}

		// The leading slash resolves the name from the classpath root, not from this class's
		// package.
		URL url = getClass().getResource("/" + imageName);
		Image image = Toolkit.getDefaultToolkit().getImage(url);
		ImageView imageView = new ImageView();
		imageView.setImage(image);
		return imageView;
	}

	/**
	 * Returns the name of an image resource for a given widget type.
	 * @param type The type of widget for which to return the image.
	 * @return The base name of a resource image. The caller must add
	 * a path if necessary.
	 */
	private String getImageResourceName(int type)
	{
		// Returns null for TYPE_CONTAINER, TYPE_CONTROL, TYPE_VIEW and any unknown type.
		switch (type)
		{
		case TYPE_CONTAINER:
			return null;

		case TYPE_BUTTON:
			return "Button.png";

		case TYPE_STATIC_TEXT:
			return "StaticText.png";

		case TYPE_EDIT_TEXT:
			return "EditText.png";

		case TYPE_CHECK_BOX:
			return "CheckBox.png";

		case TYPE_RADIO_BUTTON:
			return "RadioButton.png";

		case TYPE_POPUP_MENU:
			return "PopupMenu.png";

		case TYPE_ICON_LABEL:
			return "IconLabel.png";

		case TYPE_DATE_PICKER:
			return "DatePicker.png";

		case TYPE_DATE_EDITOR:
			return "DateEditor.png";

		case TYPE_GROUP_BOX:
			return "GroupBox.png";

		case TYPE_ICON_PICKER:
			return "IconPicker.png";

		case TYPE_LIST_VIEW:
			return "ListView.png";

		case TYPE_NUMBER_EDITOR:
			return "NumberEditor.png";

		case TYPE_PROGRESS_BAR:
			return "ProgressBar.png";

		case TYPE_SCROLL_BAR:
			return "ScrollBar.png";

		case TYPE_SLIDER:
			return "Slider.png";

		case TYPE_IMAGE:
			return "Image.png";

		case TYPE_CONTROL:
			return null;

		case TYPE_RADIO_BUTTON_GROUP:
			return "RadioButtonGroup.png";

		case TYPE_STATIC_TEXT_BOX:
			return "StaticTextBox.png";

		case TYPE_RING_TONE_PICKER:
			return "RingTonePicker.png";

		case TYPE_CHECK_BOX_GROUP:
			return "CheckBoxGroup.png";

		case TYPE_SCROLL_VIEW:
			return "ScrollView.png";

		case TYPE_TEXT_FIELD:
			return "TextField.png";

		case TYPE_VIEW:
			return null;

		case TYPE_TYPE_AHEAD_TEXT_FIELD:
			return "TypeAheadTextField.png";

		case TYPE_RADIO_STATUS_VIEW:
			return "RadioStatusView.png";

		case TYPE_BATTERY_STATUS_VIEW:
			return "BatteryStatusView.png";

		case TYPE_ROUND_RECT_CONTAINER:
			return "RoundRectContainer.png";

		case TYPE_ACTIVE_LIST_VIEW:
			return "ActiveListView.png";

		case TYPE_LINK_VIEW:
			return "LinkView.png";

		case TYPE_MULTI_MODE_BUTTON:
			return "MultiModeButton.png";

		case TYPE_LABELED_GRID:
			return "LabeledGrid.png";

		case TYPE_SHAPE:
			return "Shape.png";
		}
		return null;
	}

	/** Single instance of the widget picker shared by the callers. */
	private static WidgetPicker sPicker;

	/** The category selected in the picker. */
	private int m_category = 0;
	
	/** The tabbed pane. */
	private JTabbedPane m_tabbedPane;

	/** Array of radio buttons, indexed by widget type. */
	private JRadioButton[] m_radioButtons;

	/** Array of image views, indexed by widget type. */
	private ImageView[] m_imageViews;

	// Enums for the categories of items in the widget picker.

	private static final int CATEGORY_CONTAINERS = 0;

	/**
	 * Each CATEGORY_ value is the tab index given by the addTab order in the constructor.
	 */
	private static final int CATEGORY_BUTTONS = 1;

	private static final int CATEGORY_PICKERS = 2;

	private static final int CATEGORY_TEXT = 3;

	private static final int CATEGORY_MISC = 4;

	private static final int CATEGORY_SPECIAL = 5;

	// Enums for the different types of widgets. These numbers must match
	// the order of the string list s_allTypes.

	private static final int TYPE_CONTAINER = 0;

	/**
	 * TYPE_ values index s_allTypes, m_radioButtons and m_imageViews, so they must run from 0 with
	 * no gaps.
	 */
	private static final int TYPE_BUTTON = 1;

	private static final int TYPE_STATIC_TEXT = 2;

	private static final int TYPE_EDIT_TEXT = 3;

	private static final int TYPE_CHECK_BOX = 4;

	private static final int TYPE_RADIO_BUTTON = 5;

	private static final int TYPE_POPUP_MENU = 6;

	private static final int TYPE_ICON_LABEL = 7;

	private static final int TYPE_DATE_PICKER = 8;

	private static final int TYPE_DATE_EDITOR = 9;

	private static final int TYPE_GROUP_BOX = 10;

	private static final int TYPE_ICON_PICKER = 11;

	private static final int TYPE_LIST_VIEW = 12;

	private static final int TYPE_NUMBER_EDITOR = 13;

	private static final int TYPE_PROGRESS_BAR = 14;

	private static final int TYPE_SCROLL_BAR = 15;

	private static final int TYPE_SLIDER = 16;

	private static final int TYPE_IMAGE = 17;

	private static final int TYPE_CONTROL = 18;

	private static final int TYPE_RADIO_BUTTON_GROUP = 19;

	private static final int TYPE_STATIC_TEXT_BOX = 20;

	private static final int TYPE_RING_TONE_PICKER = 21;

	private static final int TYPE_CHECK_BOX_GROUP = 22;

	private static final int TYPE_SCROLL_VIEW = 23;

	private static final int TYPE_VIEW = 24;

	private static final int TYPE_TEXT_FIELD = 25;

	private static final int TYPE_TYPE_AHEAD_TEXT_FIELD = 26;

	private static final int TYPE_RADIO_STATUS_VIEW = 27;

	private static final int TYPE_BATTERY_STATUS_VIEW = 28;

	private static final int TYPE_ROUND_RECT_CONTAINER = 29;

	private static final int TYPE_ACTIVE_LIST_VIEW = 30;

	private static final int TYPE_LINK_VIEW = 31;

	private static final int TYPE_MULTI_MODE_BUTTON = 32;

	private static final int TYPE_LABELED_GRID = 33;

	/**
	 * The highest value, 34, means exactly 35 entries are needed in s_allTypes.
	 */
	private static final int TYPE_SHAPE = 34;

	/** List of container widget types. */
	private static int[] s_containerTypes =
	{
		TYPE_CONTAINER,
		TYPE_GROUP_BOX,
		TYPE_SCROLL_VIEW,
		TYPE_ROUND_RECT_CONTAINER
	};

	/** List of button widget types. */
	private static int[] s_buttonTypes =
	{
		TYPE_RADIO_BUTTON,
		TYPE_CHECK_BOX,
		TYPE_BUTTON,
		TYPE_RADIO_BUTTON_GROUP,
		TYPE_CHECK_BOX_GROUP,
		TYPE_MULTI_MODE_BUTTON
	};

	/** List of picker widget types. */
	private static int[] s_pickerTypes =
	{
		TYPE_DATE_PICKER,
		TYPE_DATE_EDITOR,
		TYPE_NUMBER_EDITOR,
		TYPE_RING_TONE_PICKER,
		TYPE_ICON_PICKER
	};

	/** List of text widget types. */
	private static int[] s_textTypes =
	{
		TYPE_STATIC_TEXT,
		TYPE_EDIT_TEXT,
		TYPE_STATIC_TEXT_BOX,
		TYPE_TEXT_FIELD,
		TYPE_TYPE_AHEAD_TEXT_FIELD,
		TYPE_LABELED_GRID
	};

	/** List of misc widget types. */
	private static int[] s_miscTypes = {
		TYPE_IMAGE,
		TYPE_PROGRESS_BAR,
		TYPE_ICON_LABEL,
		TYPE_SHAPE,
		TYPE_VIEW,
		TYPE_RADIO_STATUS_VIEW,
		TYPE_BATTERY_STATUS_VIEW
	};

	/** List of control widget types. */
	private static int[] s_controlTypes =
	{
		TYPE_POPUP_MENU,
		TYPE_SLIDER,
		TYPE_LINK_VIEW,
		TYPE_LIST_VIEW,
		TYPE_ACTIVE_LIST_VIEW,
		TYPE_SCROLL_BAR,
		TYPE_CONTROL
	};

	/**
	 * List of all types of widgets. It must match the order of the enum
	 * constants for the widget types.
	 */
	private static String[] s_allTypes =
	{
		"Container",
		"Button",
		"Static Text",
		"Edit Text",
		"Check Box",
		"Radio Button",
		"Popup Menu",
		"Icon Label",
		"Date Picker",
		"Date Editor",
		"Group Box",
		"Icon Picker",
		"List View",
		"Number Editor",
		"Progress Bar",
		"Scroll Bar",
		"Slider",
		"Image",
		"Control",
		"Radio Button Group",
		"Static Text Box",
		"Ring Tone Picker",
		"Check Box Group",
		"Scroll View",
		"View",
		"Text Field",
		"Type Ahead Text Field",
		"Radio Status View",
		"Battery Status View",
		"Round Rect Container",
		"Active List View",
		"Link View",
		"Multi-Mode Button",
		"Labeled Grid",
		"Shape"
	};
}
