/*
 * Hosts the preview application. It keeps pre-built pools of menus, menu items, controls of each
 * type, alerts, text-input alerts, dialogs, screens and splash screens, and hands them out through
 * the Create* methods. Each Create* call removes one object from its pool and posts an event whose
 * handler in receiveEvent tops that pool back up to a fixed size. Each Show* method first hides
 * what was last shown, parks its target in a ToShow field and posts an event; the handler moves
 * the target into the matching ToHide field and shows it. Building windows depends on call order:
 * CreateStandardAlert, CreateTextInputAlert and CreateDialog set the in-progress window that later
 * button and text-field calls change, and CreateMenu must come before any deferred menu additions.
 */
package com.ixrador.preview;

import danger.app.Application;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.text.span.HTML;
import danger.ui.ActiveListView;
import danger.ui.AlertWindow;
import danger.ui.BatteryStatusView;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.CheckBoxGroup;
import danger.ui.Container;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.GradientView;
import danger.ui.GroupBox;
import danger.ui.IconLabel;
import danger.ui.IconPicker;
import danger.ui.ImageView;
import danger.ui.LabeledGrid;
import danger.ui.LinkView;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.MultiModeButton;
import danger.ui.NumberEditor;
import danger.ui.PasswordTextField;
import danger.ui.PopupMenu;
import danger.ui.ProgressBar;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.RadioStatusView;
import danger.ui.RingTonePicker;
import danger.ui.RoundRectContainer;
import danger.ui.ScrollView;
import danger.ui.Scrollbar;
import danger.ui.Slider;
import danger.ui.SplashScreen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TabbedContainer;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.ui.TypeAheadTextField;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.geometry.Line;
import danger.ui.geometry.Oval;
import danger.ui.geometry.Rectangle;
import danger.ui.geometry.RoundedRect;

import java.util.Vector;

public class PreviewApp extends Application implements PreviewResources {
/**
 * sMe is set first because the static helpers read it. The action menu comes from the main screen
 * that resume later shows. The menu, menu item and control pools are filled by posting the same
 * events that later refill them, with one kEvent_CreateControls for each control type index from 0
 * to kNumControlTypes - 1.
 */
public PreviewApp() {
	sMe = this;
	m_window = (PreviewWindow) getResources().getScreen(kMainScreen);
	m_menu = m_window.getActionMenu();

	m_menuItemStorage = new Vector();
	m_menuStorage = new Vector();
	// Holds one pool per control type, indexed by the CONTROL_TYPE_* values, so the array length
	// must equal kNumControlTypes.
	m_controlStorage = new Vector[kNumControlTypes];
	for (int i = 0; i < kNumControlTypes; i++)
		m_controlStorage[i] = new Vector();

	sendEvent(new Event(kEvent_CreateMenus));
	sendEvent(new Event(kEvent_CreateMenuItems));
	for (int i = 0; i < kNumControlTypes; i++)
		sendEvent(new Event(kEvent_CreateControls, i));

	createDialogWindows();

	m_dialogWindows = new Vector();
	for (int i = 0; i < kDialogStorageSize; i++)
		m_dialogWindows.addElement(new PreviewDialogWindow());

	m_screenWindows = new Vector();
	for (int i = 0; i < kScreenStorageSize; i++)
		m_screenWindows.addElement(new PreviewScreenWindow());

	m_splashScreens = new Vector();
	for (int i = 0; i < kSplashScreenStorageSize; i++)
		m_splashScreens.addElement(new SplashScreen());
}

/**
 * Replaces both alert pools with fresh vectors of kAlertStorageSize and kTextInputAlertStorageSize
 * new windows. Any windows still in the old vectors are dropped, so the -130 event case in
 * receiveEvent also rebuilds both pools from scratch.
 */
private void createDialogWindows() {
    m_alertWindows = new Vector();
    for (int i = 0; i < kAlertStorageSize; i++)
        m_alertWindows.addElement(new AlertWindow());

    m_textInputAlertWindows = new Vector();
    for (int i = 0; i < kTextInputAlertStorageSize; i++)
        m_textInputAlertWindows.addElement(new TextInputAlertWindow(""));
}

public void suspend() {
}

/**
 * Shows the main preview window again each time the application resumes.
 */
public void resume() {
	m_window.show();
}

public static void enableEditing(boolean b) {
	PreviewWindowHelper.enableEditing(b);
}

public void hideActiveMenuIfOrphaned() {
}

/**
 * Dispatches the events posted by the Create*, Show* and add methods. Every handled case returns
 * true, and any other type goes to Application.receiveEvent.
 */
public boolean receiveEvent(Event event) {
	switch (event.type) {
	case -130:
		createDialogWindows();
		break;
	case kEvent_CreateMenus:
		// Adds only the shortfall. With 97 menus left, num = 99 - 97 = 2 new menus are added; a
		// pool already holding 99 is left alone.
		if (m_menuStorage.size() != kMenuStorageSize) {
			int num = kMenuStorageSize - m_menuStorage.size();
			for (int i = 0; i < num; i++)
				m_menuStorage.addElement(new Menu(""));
		}
		break;
	case kEvent_CreateMenuItems:
		// Works the same way for menu items with a target of 399. After one CreateMenuItem the
		// pool holds 398, so one MenuItem is added.
		if (m_menuItemStorage.size() != kMenuItemStorageSize) {
			int num = kMenuItemStorageSize - m_menuItemStorage.size();
			for (int i = 0; i < num; i++)
				m_menuItemStorage.addElement(new MenuItem());
		}
		break;
	case kEvent_CreateDialog:
		// Starting the loop at the current size adds exactly the missing windows. For example, 24
		// windows in the pool means one is added to reach 25.
		for (int i = m_dialogWindows.size(); i < kDialogStorageSize; i++)
			m_dialogWindows.addElement(new PreviewDialogWindow());
		break;
	case kEvent_CreateScreen:
		for (int i = m_screenWindows.size(); i < kScreenStorageSize; i++)
			m_screenWindows.addElement(new PreviewScreenWindow());
		break;
	case kEvent_CreateSplashScreen:
		for (int i = m_splashScreens.size(); i < kSplashScreenStorageSize; i++)
			m_splashScreens.addElement(new SplashScreen());
		break;
	case kEvent_CreateAlert:
		for (int i = m_alertWindows.size(); i < kAlertStorageSize; i++)
			m_alertWindows.addElement(new AlertWindow());
		break;
	case kEvent_CreateTextInputAlert:
		for (int i = m_textInputAlertWindows.size(); i < kTextInputAlertStorageSize; i++)
			m_textInputAlertWindows.addElement(new TextInputAlertWindow(""));
		break;
	case kEvent_ShowTextInputAlert:
		// Does nothing when no window is pending. Clearing ToShow before showing means each
		// request is shown once, and the window becomes m_textInputAlertToHide so the next
		// HideStuff hides it.
		if (m_textInputAlertToShow != null) {
			m_textInputAlertToHide = m_textInputAlertToShow;
			m_textInputAlertToShow = null;
			m_textInputAlertToHide.show();
		}
		break;
	case kEvent_ShowAlert:
		if (m_alertToShow != null) {
			m_alertToHide = m_alertToShow;
			m_alertToShow = null;
			m_alertToHide.show();
		}
		break;
	case kEvent_ShowDialog:
		if (m_dialogToShow != null) {
			m_dialogToHide = m_dialogToShow;
			m_dialogToShow = null;
			m_dialogToHide.show();
		}
		break;
	case kEvent_ShowScreen:
		if (m_screenToShow != null) {
			m_screenToHide = m_screenToShow;
			m_screenToShow = null;
			m_screenToHide.show();
		}
		break;
	case kEvent_ShowMenu:
		// Rebuilds the pending menu from m_menuItems, in order. Items with no user data are added
		// as they are. User data "TextEditMenu" expands into the text-edit items, and any other
		// user data expands into the link-option items, both bound to m_window. User data must be
		// a String, or the cast throws ClassCastException, so callers must not set their own user
		// data on deferred items.
		if (m_menuToShow != null) {
			Menu tempMenu = m_menuToShow;
			m_menuToShow = null;
			// Clears whatever the menu already held, so items added with flush true are removed
			// when the menu is shown this way.
			tempMenu.removeAllItems();
			// m_menuItems is set only by CreateMenu, so handling this event before any CreateMenu
			// throws NullPointerException here.
			int num = m_menuItems.size();

			for (int i = 0; i < num; i++) {
				MenuItem mi = (MenuItem) m_menuItems.elementAt(i);
				Object obj = mi.getUserData();

				if (obj != null) {
					if (((String) obj).equals("TextEditMenu"))
						tempMenu.addTextEditItems(m_window);
					else
						tempMenu.addLinkOptionItems(m_window);
				}
				else {
					tempMenu.addItem(mi);
				}
			}

			// Opens the rebuilt menu. It is not stored in any ToHide field, so HideStuff does not
			// close it.
			tempMenu.enterMenu();
		}
		break;
	case kEvent_ShowBitmap:
		{
			// The screen's child with ID kID_Bitmap must be an ImageView, or the cast throws
			// ClassCastException.
			PreviewScreenWindow dialog = (PreviewScreenWindow) getResources().getScreen(kBitmapScreen);
			ImageView imageView = (ImageView) dialog.getDescendantWithID(kID_Bitmap);
			imageView.setImage(m_bitmapToShow);
			// The bitmap screen is fetched from resources on each show. It is recorded as
			// m_screenToHide so the next HideStuff hides it.
			m_screenToHide = dialog;
			dialog.show();
		}
		break;
	case kEvent_ShowSplashScreen:
		if (m_splashScreenToShow != null) {
			m_splashScreenToHide = m_splashScreenToShow;
			m_splashScreenToShow = null;
			// Wraps the splash screen in a new SplashWindow on each show. HideStuff later hides
			// and drops it through m_splashWindow.
			m_splashWindow = new SplashWindow(m_splashScreenToHide);
			m_splashWindow.show();
		}
		break;
	case kEvent_ShowString:
		{
			PreviewScreenWindow dialog = (PreviewScreenWindow) getResources().getScreen(kStringScreen);
			// Same rule here: child ID kID_String must be a StaticTextBox.
			StaticTextBox textBox = (StaticTextBox) dialog.getDescendantWithID(kID_String);
			// Text that begins with <html>, in any letter case, is converted with HTML.fromHTML;
			// any other text is set as plain text.
			if (isHTML(m_stringToShow))
				textBox.setText(HTML.fromHTML(m_stringToShow));
			else
				textBox.setText(m_stringToShow);
			m_screenToHide = dialog;
			dialog.show();
		}
		break;
	case kEvent_CreateControls:
		{
			// The control type arrives in event.what and selects both the pool to refill and the
			// class to construct.
			int type = event.what;
			CreateControls(m_controlStorage[type], type);
			break;
		}
	case kEvent_AddFrameButton:
		{
			// The button description arrives in event.argument and is applied to the alert set by
			// the last CreateStandardAlert.
			FrameButtonInfo info = (FrameButtonInfo) event.argument;
			info.AddToAlert(m_alertInProgress);
		}
		break;
	case kEvent_AddFrameButtonToDialog:
		{
			FrameButtonInfo info = (FrameButtonInfo) event.argument;
			info.AddToAlert(m_dialogInProgress);
		}
		break;
	case kEvent_AddFrameButtonToTextInputAlert:
		{
			FrameButtonInfo info = (FrameButtonInfo) event.argument;
			info.AddToAlert(m_textInputAlertInProgress);
		}
		break;
	case kEvent_AddTextField:
		{
			TextFieldInfo info = (TextFieldInfo) event.argument;
			// Stores what AddToAlert returns so that getAlertTextField can hand it out.
			m_alertTextField = info.AddToAlert(m_textInputAlertInProgress);
		}
		break;
	default:
		return super.receiveEvent(event);
	}

	return true;
}

/**
 * Tops one control pool back up to kControlStorageSize by constructing the class that matches
 * type. For example, a pool of 97 with type CONTROL_TYPE_BUTTON gives num = 2 and adds two new
 * Button objects, while a pool of exactly 99 adds none. A size above 99 gives a negative num, so
 * the loop does not run.
 */
static void CreateControls(Vector controlStorage, int type) {
	if (controlStorage.size() != kControlStorageSize) {
		int num = kControlStorageSize - controlStorage.size();
		for (int i = 0; i < num; i++) {
			View v = null;
			switch (type) {
			case CONTROL_TYPE_BUTTON:
				v = new Button();
				break;
			case CONTROL_TYPE_STATIC_TEXT:
				v = new StaticText();
				break;
			case CONTROL_TYPE_STATIC_TEXT_BOX:
				v = new StaticTextBox();
				break;
			case CONTROL_TYPE_EDIT_TEXT:
				v = new EditText();
				break;
			case CONTROL_TYPE_TEXT_FIELD:
				v = new TextField();
				break;
			case CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD:
				v = new TypeAheadTextField();
				break;
			case CONTROL_TYPE_CHECK_BOX:
				v = new CheckBox();
				break;
			case CONTROL_TYPE_RADIO_BUTTON:
				v = new RadioButton();
				break;
			case CONTROL_TYPE_POPUP_MENU:
				v = new PopupMenu();
				break;
			case CONTROL_TYPE_ICON_LABEL:
				v = new IconLabel();
				break;
			case CONTROL_TYPE_DATE_PICKER:
				v = new DatePicker();
				break;
			case CONTROL_TYPE_DATE_EDITOR:
				v = new DateTimeEditor();
				break;
			case CONTROL_TYPE_GROUP_BOX:
				v = new GroupBox();
				break;
			case CONTROL_TYPE_ICON_PICKER:
				v = new IconPicker();
				break;
			case CONTROL_TYPE_LIST_VIEW:
				v = new ListView();
				break;
			case CONTROL_TYPE_NUMBER_EDITOR:
				v = new NumberEditor();
				break;
			case CONTROL_TYPE_PROGRESS_BAR:
				v = new ProgressBar();
				break;
			case CONTROL_TYPE_SCROLL_BAR:
				v = new Scrollbar();
				break;
			case CONTROL_TYPE_SLIDER:
				v = new Slider();
				break;
			case CONTROL_TYPE_RADIO_GROUP:
				v = new RadioGroup();
				break;
			case CONTROL_TYPE_CHECK_BOX_GROUP:
				v = new CheckBoxGroup();
				break;
			case CONTROL_TYPE_RING_TONE_PICKER:
				v = new RingTonePicker();
				break;
			case CONTROL_TYPE_CONTAINER:
				v = new Container();
				break;
			case CONTROL_TYPE_SCROLL_VIEW:
				v = new ScrollView();
				break;
			case CONTROL_TYPE_VIEW:
				v = new View();
				break;
			case CONTROL_TYPE_RADIO_STATUS_VIEW:
				v = new RadioStatusView();
				break;
			case CONTROL_TYPE_BATTERY_STATUS_VIEW:
				v = new BatteryStatusView();
				break;
			case CONTROL_TYPE_ROUND_RECT_CONTAINER:
				v = new RoundRectContainer();
				break;
			case CONTROL_TYPE_SHAPE_LINE:
				v = new Line();
				break;
			case CONTROL_TYPE_SHAPE_OVAL:
				v = new Oval();
				break;
			case CONTROL_TYPE_SHAPE_RECT:
				v = new Rectangle();
				break;
			case CONTROL_TYPE_SHAPE_ROUND_RECT:
				v = new RoundedRect();
				break;
			case CONTROL_TYPE_PASSWORD_FIELD:
				v = new PasswordTextField();
				break;
			case CONTROL_TYPE_ACTIVE_LIST_VIEW:
				v = new ActiveListView();
				break;
			case CONTROL_TYPE_LINK_VIEW:
				v = new LinkView();
				break;
			case CONTROL_TYPE_LABELED_GRID:
				v = new LabeledGrid();
				break;
			case CONTROL_TYPE_MULTI_MODE_BUTTON:
				v = new MultiModeButton();
				break;
			case CONTROL_TYPE_GRADIENT_VIEW:
				v = new GradientView();
				break;
			case CONTROL_TYPE_TABBED_CONTAINER:
				v = new TabbedContainer();
				break;
			case CONTROL_TYPE_CONTROL:
				v = new GenericControl();
				break;
			}

			controlStorage.addElement(v);
		}
	}
}

/**
 * Gives static code access to the resource database through sMe. It works only after the
 * constructor has run.
 */
public static ResourceDatabase GetRDB() {
	return sMe.getResources();
}

/*
 * CreateStandardAlert
 * 
 * Creates a new alert window.
 * The other methods that add buttons to the dialog assume these AlertWindows
 * were created in order.
 * 
 * parameters: none
 * 
 * result: a standard AlertWindow.
 */
public AlertWindow CreateStandardAlert()
{
    // Alert windows are taken from the front of the pool, while menus, menu items and controls are
    // taken from the end. An empty pool makes elementAt(0) throw ArrayIndexOutOfBoundsException.
    AlertWindow aw = (AlertWindow) m_alertWindows.elementAt(0);
    m_alertWindows.removeElementAt(0);

    // Posts the refill so the pool returns to kAlertStorageSize after this removal.
    sendEvent(new Event(kEvent_CreateAlert));

    // Becomes the target of addFrameButtonToAlert until the next CreateStandardAlert replaces it.
    m_alertInProgress = aw;

    return aw;
}

/*
 * CreateTextInputAlert
 * 
 * Creates a new TextInputAlert window.
 * Other methods assume this dialog was created before attempts were made
 * to add items to it.
 * 
 * parameters: none
 * 
 * result: the TextInputAlertWindow.
 */
public TextInputAlertWindow CreateTextInputAlert()
{
    TextInputAlertWindow tiaw = (TextInputAlertWindow) m_textInputAlertWindows.elementAt(0);
    m_textInputAlertWindows.removeElementAt(0);

    sendEvent(new Event(kEvent_CreateTextInputAlert));

    // Becomes the target of both addFrameButtonToTextInputAlert and AddTextFieldToAlert.
    m_textInputAlertInProgress = tiaw;

    return tiaw;
}

public DialogWindow CreateDialog()
{
	DialogWindow dw = (DialogWindow) m_dialogWindows.elementAt(0);
	m_dialogWindows.removeElementAt(0);

	sendEvent(new Event(kEvent_CreateDialog));

	// Becomes the target of addFrameButtonToDialog until the next CreateDialog.
	m_dialogInProgress = dw;

	return dw;
}

public PreviewScreenWindow CreateScreen()
{
	// Unlike the alert and dialog creators, this sets no in-progress field.
	PreviewScreenWindow sw = (PreviewScreenWindow) m_screenWindows.elementAt(0);
	m_screenWindows.removeElementAt(0);

	sendEvent(new Event(kEvent_CreateScreen));
	return sw;
}

public SplashScreen CreateSplashScreen()
{
	SplashScreen ss = (SplashScreen) m_splashScreens.elementAt(0);
	m_splashScreens.removeElementAt(0);

	sendEvent(new Event(kEvent_CreateSplashScreen));
	return ss;
}

/**
 * Starts a new deferred item list, dropping any items queued earlier. Every call returns the same
 * action menu taken from the main window.
 */
public Menu CreateMenu() {
	m_menuItems = new Vector();
	return m_menu;
}

/**
 * Takes the last pooled menu. With an empty pool, numMenus - 1 is -1 and elementAt throws
 * ArrayIndexOutOfBoundsException.
 */
public Menu CreateSubMenu()
{
	int numMenus = m_menuStorage.size();
	Menu menu = (Menu) m_menuStorage.elementAt(numMenus - 1);
	m_menuStorage.removeElementAt(numMenus - 1);

	sendEvent(new Event(kEvent_CreateMenus));
	return menu;
}

public MenuItem CreateMenuItem() {
	int numItems = m_menuItemStorage.size();

	// Removing the last element shifts nothing else in the Vector. With 399 items, index 398 is
	// removed and the refill adds one item back.
	MenuItem mi = (MenuItem) m_menuItemStorage.elementAt(numItems - 1);
	m_menuItemStorage.removeElementAt(numItems - 1);

	sendEvent(new Event(kEvent_CreateMenuItems));
	return mi;
}

/**
 * type must lie between 0 and kNumControlTypes - 1 because it indexes the pool array directly; any
 * other value throws ArrayIndexOutOfBoundsException.
 */
public View CreateControl(int type) {
	return CreateControl(m_controlStorage[type], type);
}

/**
 * Pops the last control and posts kEvent_CreateControls with the same type. The pool passed in
 * should be the one for that type; otherwise the refill tops up a different pool from the one that
 * shrank.
 */
public View CreateControl(Vector controlStorage, int type) {
	int numControls = controlStorage.size();

	View v = (View) controlStorage.elementAt(numControls - 1);
	controlStorage.removeElementAt(numControls - 1);

	sendEvent(new Event(kEvent_CreateControls, type));
	return v;
}

/**
 * With flush true, the item goes straight into menu. Otherwise it is queued in m_menuItems and
 * reaches a menu only when ShowMenu's event rebuilds it, so the menu argument is ignored in that
 * case. A key of (char) 0 means no shortcut.
 */
public MenuItem AddMenuItem(Menu menu, String title, char key, boolean flush) {
	MenuItem mi = CreateMenuItem();
	mi.setTitle(isHTML(title) ? HTML.fromHTML(title) : title);

	if (key != (char) 0)
		mi.setShortcut(key);

	if (flush)
		menu.addItem(mi);
	else
		m_menuItems.addElement(mi);
	return mi;
}

/**
 * A deferred divider is an ordinary pooled item turned into a divider, so it keeps its place among
 * the queued items.
 */
public void AddDivider(Menu menu, boolean flush) {
	if (flush)
		menu.addDivider();
	else {
		MenuItem mi = CreateMenuItem();
		mi.makeDivider();
		m_menuItems.addElement(mi);
	}
}

/**
 * The deferred form queues a marker item whose user data tells ShowMenu to insert the text-edit
 * items for m_window at that point.
 */
public void AddTextEditMenu(Menu menu, boolean flush) {
	if (flush)
		menu.addTextEditItems(m_window);
	else {
		MenuItem mi = CreateMenuItem();
		mi.setUserData("TextEditMenu");
		m_menuItems.addElement(mi);
	}
}

/**
 * ShowMenu treats any String user data other than "TextEditMenu" as this marker.
 */
public void AddLinkOptionsMenu(Menu menu, boolean flush) {
	if (flush)
		menu.addLinkOptionItems(m_window);
	else {
		MenuItem mi = CreateMenuItem();
		mi.setUserData("LinkOptionsMenu");
		m_menuItems.addElement(mi);
	}
}

/**
 * The menu is rebuilt from the deferred items when the event is handled, not here.
 */
public void ShowMenu(Menu menu) {
	HideStuff();
	m_menuToShow = menu;
	sendEvent(new Event(kEvent_ShowMenu));
}

/**
 * Packs the button arguments into a FrameButtonInfo. The kEvent_AddFrameButton handler then
 * applies it to m_alertInProgress, so CreateStandardAlert must be called first.
 */
public void addFrameButtonToAlert(int cmd, String buttonLabel, char buttonKey, int buttonStyle, Bitmap buttonIcon, boolean isDefaultButton)
{
    FrameButtonInfo info =
        new FrameButtonInfo(cmd, buttonLabel, buttonKey, buttonStyle, buttonIcon, isDefaultButton);
    sendEvent(new Event(kEvent_AddFrameButton, 0, 0, info));
}

public void addFrameButtonToTextInputAlert(int cmd, String buttonLabel, char buttonKey, int buttonStyle, Bitmap buttonIcon, boolean isDefaultButton)
{
    FrameButtonInfo info =
        new FrameButtonInfo(cmd, buttonLabel, buttonKey, buttonStyle, buttonIcon, isDefaultButton);
    sendEvent(new Event(kEvent_AddFrameButtonToTextInputAlert, 0, 0, info));
}

/**
 * Unlike the alert versions, this adds the button directly, without an event, to the dialog from
 * the last CreateDialog. A non-null icon is set as the button's bitmap, and isDefaultButton makes
 * the button the dialog's default frame button.
 */
public void addFrameButtonToDialog(int cmd, String buttonLabel, char buttonKey, int buttonStyle, Bitmap buttonIcon, boolean isDefaultButton)
{
    Button button = m_dialogInProgress.addFrameButton(cmd, buttonLabel, buttonStyle, 0, 0, null, buttonKey, 0);

    if (buttonIcon != null)
        button.setBitmap(buttonIcon);

    if (isDefaultButton)
        m_dialogInProgress.setDefaultFrameButton(button);
}

/**
 * Clears m_alertTextField before posting. As a result, getAlertTextField returns null until the
 * kEvent_AddTextField handler has stored the field added to m_textInputAlertInProgress.
 */
public void AddTextFieldToAlert(String initialText, int maxTextLength, boolean isSecure)
{
    TextFieldInfo info = new TextFieldInfo(initialText, maxTextLength, isSecure);
    m_alertTextField = null;
    sendEvent(new Event(kEvent_AddTextField, 0, 0, info));
}

public TextField getAlertTextField()
{
    return m_alertTextField;
}

/**
 * Hides what was last shown, then lets the kEvent_ShowString handler put the text into the string
 * screen.
 */
public void ShowString(String theString) {
	HideStuff();
	m_stringToShow = theString;
	sendEvent(new Event(kEvent_ShowString));
}

public void ShowBitmap(Bitmap bitmap) {
	HideStuff();
	m_bitmapToShow = bitmap;
	sendEvent(new Event(kEvent_ShowBitmap));
}

public void ShowAlert(AlertWindow alert) {
	HideStuff();
	m_alertToShow = alert;
	sendEvent(new Event(kEvent_ShowAlert));
}

public void ShowTextInputAlert(TextInputAlertWindow tiaw) {
	HideStuff();
	m_textInputAlertToShow = tiaw;
	sendEvent(new Event(kEvent_ShowTextInputAlert));
}

public void ShowDialog(DialogWindow dialog) {
	HideStuff();
	m_dialogToShow = dialog;
	sendEvent(new Event(kEvent_ShowDialog));
}

public void ShowScreen(PreviewScreenWindow screen) {
	HideStuff();
	m_screenToShow = screen;
	sendEvent(new Event(kEvent_ShowScreen));
}

public void ShowSplashScreen(SplashScreen splashScreen) {
	HideStuff();
	m_splashScreenToShow = splashScreen;
	sendEvent(new Event(kEvent_ShowSplashScreen));
}

/**
 * Hides and forgets the splash window, alert, text-input alert, dialog and screen that were last
 * shown. The bitmap and string screens are covered because they are stored in m_screenToHide.
 * Menus are not touched.
 */
public void HideStuff() {
	if (m_splashWindow != null)
	{
		m_splashWindow.hide();
		m_splashWindow = null;
	}
	if (m_alertToHide != null) {
		m_alertToHide.hide();
		m_alertToHide = null;
	}
	if (m_textInputAlertToHide != null) {
		m_textInputAlertToHide.hide();
		m_textInputAlertToHide = null;
	}
	if (m_dialogToHide != null) {
		m_dialogToHide.hide();
		m_dialogToHide = null;
	}
	if (m_screenToHide != null) {
		m_screenToHide.hide();
		m_screenToHide = null;
	}
}

/**
 * Only one listener is kept: a later call replaces the earlier one, and null stops forwarding.
 */
public static void setPreviewWindowListener(PreviewWindowListener listener) {
	s_previewWindowListener = listener;
}

/**
 * Drops notifications from any window other than the application's front window. Otherwise the
 * view is reported by its child ID, and only when a listener is set.
 */
public static void focusChanged(Window window, View view)
{
    if (window != sMe.getFrontWindow())
        return;
        
    int id = window.getIDOfChild(view);
    if (s_previewWindowListener != null)
        s_previewWindowListener.focusChanged(id);
}

public static void deleteWidget(Window window, View view)
{
    if (window != sMe.getFrontWindow())
        return;
        
    int id = window.getIDOfChild(view);
    if (s_previewWindowListener != null)
        s_previewWindowListener.deleteWidget(id);
}

/**
 * Uses the same front-window filter as focusChanged and passes how on unchanged.
 */
public static void moveWidget(Window window, View view, int how)
{
    if (window != sMe.getFrontWindow())
        return;
        
    int id = window.getIDOfChild(view);
    if (s_previewWindowListener != null)
        s_previewWindowListener.moveWidget(id, how);
}

/*
    Checks for <html>, case-insensitive
*/

private static boolean isHTML(String s)
{
    // Matches only at index 0 and ignores case. "<HTML><b>hi" is true, " <html>" with a leading
    // space is false, and any string shorter than six characters is false because regionMatches
    // fails when the region runs past the end.
    return s != null && s.regionMatches(true, 0, "<html>", 0, 6);
}

/**
 * The ToShow fields pass pending objects from the Show* methods to their event handlers. Each
 * handler clears its ToShow field and moves the object into the matching ToHide field.
 */
Menu m_menuToShow = null;
/**
 * The in-progress windows are the targets of the add-button and add-text-field calls; they stay
 * set after the window is shown.
 */
AlertWindow m_alertInProgress = null;
AlertWindow m_alertToShow = null;
/**
 * The ToHide fields hold what HideStuff hides and then sets to null.
 */
AlertWindow m_alertToHide = null;

TextInputAlertWindow m_textInputAlertInProgress = null;
TextInputAlertWindow m_textInputAlertToShow = null;
TextInputAlertWindow m_textInputAlertToHide = null;

DialogWindow m_dialogToShow = null;
DialogWindow m_dialogToHide = null;
DialogWindow m_dialogInProgress = null;

PreviewScreenWindow m_screenToShow = null;
PreviewScreenWindow m_screenToHide = null;

SplashScreen m_splashScreenToShow = null;
SplashScreen m_splashScreenToHide = null;
SplashWindow m_splashWindow = null;

Bitmap m_bitmapToShow = null;
String m_stringToShow = null;

/**
 * Holds the result of the last AddToAlert for a text field, or null after AddTextFieldToAlert
 * clears it.
 */
private TextField m_alertTextField;

/**
 * Holds the deferred menu items queued since the last CreateMenu; it stays null until CreateMenu
 * first runs.
 */
Vector m_menuItems;
Vector m_menuItemStorage;
Vector m_menuStorage;
Vector []m_controlStorage;

private static PreviewWindowListener s_previewWindowListener;

Vector m_alertWindows;
Vector m_textInputAlertWindows;
Vector m_dialogWindows;
Vector m_screenWindows;
Vector m_splashScreens;

PreviewWindow m_window;
Menu m_menu;
MenuItem m_menuItem;

/**
 * The single instance, set by the constructor and read by every static method that needs the
 * application.
 */
public static PreviewApp sMe;

/**
 * Target sizes that each pool is topped back up to after every removal.
 */
private static final int kDialogStorageSize = 25;
private static final int kScreenStorageSize = 25;
private static final int kSplashScreenStorageSize = 25;
private static final int kAlertStorageSize = 25;
private static final int kTextInputAlertStorageSize = 25;
private static final int kMenuItemStorageSize = 399;
private static final int kMenuStorageSize = 99;
private static final int kControlStorageSize = 99;

/**
 * Event type codes. Each must differ from the others and from the -130 case in receiveEvent,
 * because Java rejects duplicate case labels in a switch.
 */
private static final int kEvent_CreateMenus = 900;
private static final int kEvent_CreateMenuItems = 910;
private static final int kEvent_CreateScreen = 920;
private static final int kEvent_CreateSplashScreen = 925;
private static final int kEvent_CreateDialog = 930;
private static final int kEvent_CreateAlert = 940;
private static final int kEvent_CreateTextInputAlert = 950;

private static final int kEvent_ShowTextInputAlert = 1002;
private static final int kEvent_ShowAlert = 1003;
private static final int kEvent_ShowDialog = 1004;
private static final int kEvent_ShowScreen = 1005;
private static final int kEvent_ShowMenu = 1006;
private static final int kEvent_ShowBitmap = 1007;
private static final int kEvent_ShowSplashScreen = 1008;
private static final int kEvent_ShowString = 1009;

/**
 * This event carries the control type in event.what.
 */
private static final int kEvent_CreateControls = 1100;

/**
 * These events carry a FrameButtonInfo or a TextFieldInfo in event.argument.
 */
private static final int kEvent_AddFrameButton = 2000;
private static final int kEvent_AddFrameButtonToDialog = 2001;
private static final int kEvent_AddTextField = 2002;
private static final int kEvent_AddFrameButtonToTextInputAlert = 2003;

/**
 * Control type codes double as indices into m_controlStorage, so they must run without gaps from 0
 * to kNumControlTypes - 1. A new type needs a constant, a larger kNumControlTypes and a case in
 * CreateControls.
 */
public static final int CONTROL_TYPE_BUTTON = 0;
public static final int CONTROL_TYPE_STATIC_TEXT = 1;
public static final int CONTROL_TYPE_STATIC_TEXT_BOX = 2;
public static final int CONTROL_TYPE_EDIT_TEXT = 3;
public static final int CONTROL_TYPE_TEXT_FIELD = 4;
public static final int CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD = 5;
public static final int CONTROL_TYPE_CHECK_BOX = 6;
public static final int CONTROL_TYPE_RADIO_BUTTON = 7;
public static final int CONTROL_TYPE_POPUP_MENU = 8;
public static final int CONTROL_TYPE_ICON_LABEL = 9;
public static final int CONTROL_TYPE_DATE_PICKER = 10;
public static final int CONTROL_TYPE_DATE_EDITOR = 11;
public static final int CONTROL_TYPE_GROUP_BOX = 12;
public static final int CONTROL_TYPE_ICON_PICKER = 13;
public static final int CONTROL_TYPE_LIST_VIEW = 14;
public static final int CONTROL_TYPE_NUMBER_EDITOR = 15;
public static final int CONTROL_TYPE_PROGRESS_BAR = 16;
public static final int CONTROL_TYPE_SCROLL_BAR = 17;
public static final int CONTROL_TYPE_SLIDER = 18;
public static final int CONTROL_TYPE_RADIO_GROUP = 19;
public static final int CONTROL_TYPE_CHECK_BOX_GROUP = 20;
public static final int CONTROL_TYPE_RING_TONE_PICKER = 21;
public static final int CONTROL_TYPE_CONTAINER = 22;
public static final int CONTROL_TYPE_SCROLL_VIEW = 23;
public static final int CONTROL_TYPE_VIEW = 24;
public static final int CONTROL_TYPE_RADIO_STATUS_VIEW = 25;
public static final int CONTROL_TYPE_BATTERY_STATUS_VIEW = 26;
public static final int CONTROL_TYPE_ROUND_RECT_CONTAINER = 27;
public static final int CONTROL_TYPE_SHAPE_LINE = 28;
public static final int CONTROL_TYPE_SHAPE_OVAL = 29;
public static final int CONTROL_TYPE_SHAPE_RECT = 30;
public static final int CONTROL_TYPE_SHAPE_ROUND_RECT = 31;
public static final int CONTROL_TYPE_PASSWORD_FIELD = 32;
public static final int CONTROL_TYPE_ACTIVE_LIST_VIEW = 33;
public static final int CONTROL_TYPE_LINK_VIEW = 34;
public static final int CONTROL_TYPE_LABELED_GRID = 35;
public static final int CONTROL_TYPE_MULTI_MODE_BUTTON = 36;
public static final int CONTROL_TYPE_GRADIENT_VIEW = 37;
public static final int CONTROL_TYPE_TABBED_CONTAINER = 38;
public static final int CONTROL_TYPE_CONTROL = 39;
public static final int kNumControlTypes = 40;

public static final int RIGHT = 0;
public static final int LEFT = 1;
public static final int UP = 2;
public static final int DOWN = 3;
}
