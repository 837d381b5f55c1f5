package danger.app;

import danger.SystemStrings;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.text.span.HTML;
import danger.ui.ActiveListView;
import danger.ui.AnimatedBitmap;
import danger.ui.AnimatedBitmapView;
import danger.ui.BatteryStatusView;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.CheckBoxGroup;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.Factory;
import danger.ui.Font;
import danger.ui.Geometry;
import danger.ui.GroupBox;
import danger.ui.IconLabel;
import danger.ui.IconPicker;
import danger.ui.ImageView;
import danger.ui.LabeledGrid;
import danger.ui.Layout;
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
import danger.ui.Rect;
import danger.ui.RingTonePicker;
import danger.ui.RoundRectContainer;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.Scrollbar;
import danger.ui.Slider;
import danger.ui.SplashScreen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextControl;
import danger.ui.TextField;
import danger.ui.TypeAheadTextField;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.geometry.Line;
import danger.ui.geometry.Oval;
import danger.ui.geometry.Rectangle;
import danger.ui.geometry.RoundedRect;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.TextInputFilter;

class DialogResourceDecoder
{
    public static final short SCREEN_FLAG_FULL_SCREEN = 0x0001;

    //
    // DialogFlags:
    //
    public static final short DIALOG_FLAG_CENTER_HORIZONTALLY = 0x0001;
    public static final short DIALOG_FLAG_CENTER_VERTICALLY = 0x0002;
    public static final short DIALOG_FLAG_CENTER_UNDER_TITLE_BAR = 0x0004;
    public static final short DIALOG_FLAG_SYSTEM_DIALOG = 0x0008;
    public static final short DIALOG_FLAG_SHOW_CANCEL = 0x0010;
    public static final short DIALOG_FLAG_CANCEL_IS_DEFAULT = 0x0020;
    public static final short DIALOG_FLAG_DONE_IS_DEFAULT = 0x0040;
    public static final short DIALOG_FLAG_SYSTEM_ERROR_DIALOG = 0x0080;
    public static final short DIALOG_FLAG_WIDTH_PCT = 0x0100;
    public static final short DIALOG_FLAG_HEIGHT_PCT = 0x0200;
    public static final short DIALOG_FLAG_APP_ALERT_STYLE = 0x0400;
    public static final short DIALOG_FLAG_VERTICAL_LAYOUT = 0x0800;
    public static final short DIALOG_FLAG_DRAW_BOTTOM_FRAME = 0x1000;

    public static final short CONTROL_TYPE_CONTAINER = 1;
    public static final short CONTROL_TYPE_BUTTON = 2;
    public static final short CONTROL_TYPE_STATIC_TEXT = 3;
    public static final short CONTROL_TYPE_EDIT_TEXT = 4;
    public static final short CONTROL_TYPE_CHECK_BOX = 5;
    public static final short CONTROL_TYPE_RADIO_BUTTON = 6;
    public static final short CONTROL_TYPE_POPUP_MENU = 7;
    public static final short CONTROL_TYPE_ICON_LABEL = 8;
    public static final short CONTROL_TYPE_DATE_PICKER = 9;
    public static final short CONTROL_TYPE_DATE_EDITOR = 10;
    public static final short CONTROL_TYPE_GROUP_BOX = 11;
    public static final short CONTROL_TYPE_ICON_PICKER = 12;
    public static final short CONTROL_TYPE_LIST_VIEW = 13;
    public static final short CONTROL_TYPE_NUMBER_EDITOR = 14;
    public static final short CONTROL_TYPE_PROGRESS_BAR = 15;
    public static final short CONTROL_TYPE_SCROLL_BAR = 16;
    public static final short CONTROL_TYPE_SLIDER = 17;
    public static final short CONTROL_TYPE_IMAGE = 18;
    public static final short CONTROL_TYPE_CONTROL = 19;
    public static final short CONTROL_TYPE_RADIO_BUTTON_GROUP = 20;
    public static final short CONTROL_TYPE_STATIC_TEXT_BOX = 21;
    public static final short CONTROL_TYPE_RING_TONE_PICKER = 22;
    public static final short CONTROL_TYPE_FRAME_BUTTON = 23;
    public static final short CONTROL_TYPE_CHECK_BOX_GROUP = 24;
    public static final short CONTROL_TYPE_SCROLL_VIEW = 25;
    public static final short CONTROL_TYPE_VIEW = 26;
    public static final short CONTROL_TYPE_TEXT_FIELD = 27;
    public static final short CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD = 28;
    public static final short CONTROL_TYPE_RADIO_STATUS_VIEW = 29;
    public static final short CONTROL_TYPE_BATTERY_STATUS_VIEW = 30;
    public static final short CONTROL_TYPE_ROUND_RECT_CONTAINER = 31;
    public static final short CONTROL_TYPE_SHAPE_LINE = 32;
    public static final short CONTROL_TYPE_SHAPE_OVAL = 33;
    public static final short CONTROL_TYPE_SHAPE_RECT = 34;
    public static final short CONTROL_TYPE_SHAPE_ROUND_RECT = 35;
    public static final short CONTROL_TYPE_PASSWORD_FIELD = 36;
    public static final short CONTROL_TYPE_ACTIVE_LIST_VIEW = 37;
    public static final short CONTROL_TYPE_LINK_VIEW = 38;
    public static final short CONTROL_TYPE_LABELED_GRID = 39;
    public static final short CONTROL_TYPE_MULTI_MODE_BUTTON = 40;
    public static final short CONTROL_TYPE_ANIMATED_BITMAP_VIEW = 41;

    private static final short CONTROL_FLAG_INITIAL_FOCUS = 0x01;
    private static final short CONTROL_FLAG_DISABLED = 0x02;
    private static final short CONTROL_FLAG_INVISIBLE = 0x04;
    private static final short CONTROL_FLAG_HAS_BORDER = 0x08;
    private static final short CONTROL_FLAG_DOES_NOT_HAVE_BORDER = 0x10;
    private static final short CONTROL_FLAG_TRANSPARENT = 0x20;
    private static final short CONTROL_FLAG_DEBUG_BOUNDS = 0x40;
    private static final short CONTROL_FLAG_ACCEPTS_FOCUS = 0x80;
    private static final short CONTROL_FLAG_DOES_NOT_ACCEPT_FOCUS = 0x100;
    private static final short CONTROL_FLAG_EVENT_LISTENER_IS_APP = 0x200;
    private static final short CONTROL_FLAG_EVENT_LISTENER_IS_CONTAINER = 0x400;
    private static final short CONTROL_FLAG_EVENT_LISTENER_IS_WINDOW = 0x0800;
    private static final short CONTROL_FLAG_POSITION_DYNAMICALLY = 0x1000;

    public static final char POSITION_EXPLICIT_TOP = 0;
    public static final char POSITION_EXPLICIT_BOTTOM = 1;
    public static final char POSITION_ABOVE_CONTROL = 2;
    public static final char POSITION_BELOW_CONTROL = 3;
    public static final char POSITION_ALIGN_TOP_WITH_CONTROL = 4;
    public static final char POSITION_ALIGN_BOTTOM_WITH_CONTROL = 5;
    public static final char POSITION_ALIGN_VERTICALLY_WITH_CONTROL = 6;
    public static final char POSITION_ALIGN_WITH_PARENT_TOP = 7;
    public static final char POSITION_ALIGN_WITH_PARENT_BOTTOM = 8;
    public static final char POSITION_CENTER_VERTICALLY = 9;
    public static final char POSITION_VERTICAL_FRAME_BUTTON = 10;
    public static final char POSITION_ALIGN_BASELINE_WITH_CONTROL = 11;
    public static final char POSITION_EXPLICIT_LEFT = 0;
    public static final char POSITION_EXPLICIT_RIGHT = 1;
    public static final char POSITION_TO_LEFT_OF_CONTROL = 2;
    public static final char POSITION_TO_RIGHT_OF_CONTROL = 3;
    public static final char POSITION_ALIGN_LEFT_WITH_CONTROL = 4;
    public static final char POSITION_ALIGN_RIGHT_WITH_CONTROL = 5;
    public static final char POSITION_ALIGN_HORIZONTALLY_WITH_CONTROL = 6;
    public static final char POSITION_ALIGN_WITH_PARENT_LEFT = 7;
    public static final char POSITION_ALIGN_WITH_PARENT_RIGHT = 8;
    public static final char POSITION_CENTER_HORIZONTALLY = 9;
    public static final char POSITION_HORIZONTAL_FRAME_BUTTON = 10;

    public static final char CONTROL_WIDTH_AUTO = 0;
    public static final char CONTROL_WIDTH_EXPLICIT = 1;
    public static final char CONTROL_WIDTH_PERCENTAGE = 2;
    public static final char CONTROL_WIDTH_MATCH_CONTROL = 3;
    public static final char CONTROL_WIDTH_FILL_TO_LEFT = 4;
    public static final char CONTROL_WIDTH_FILL_TO_RIGHT = 5;

    public static final char CONTROL_HEIGHT_AUTO = 0;
    public static final char CONTROL_HEIGHT_EXPLICIT = 1;
    public static final char CONTROL_HEIGHT_PERCENTAGE = 2;
    public static final char CONTROL_HEIGHT_MATCH_CONTROL = 3;
    public static final char CONTROL_HEIGHT_FILL_TO_TOP = 4;
    public static final char CONTROL_HEIGHT_FILL_TO_BOTTOM = 5;

    public static final char FRAME_BUTTON_POSITION_BOTTOM1 = 0;
    public static final char FRAME_BUTTON_POSITION_BOTTOM2 = 1;
    public static final char FRAME_BUTTON_POSITION_BOTTOM3 = 2;
    public static final char FRAME_BUTTON_POSITION_TOP1 = 3;
    public static final char FRAME_BUTTON_POSITION_TOP2 = 4;

    public static final char FRAME_BUTTON_FLAG_DISCARD_BUTTON = 2;
    public static final char FRAME_BUTTON_FLAG_OK_BUTTON = 4;
    public static final char FRAME_BUTTON_FLAG_CANCEL_BUTTON = 8;
    public static final char FRAME_BUTTON_FLAG_DONE_BUTTON = 16;
    public static final char FRAME_BUTTON_FLAG_MENU_SHORTCUT = 32;
    private static final char FRAME_BUTTON_FLAG_SHIFT_SHORTCUT = 64;
    private static final char FRAME_BUTTON_FLAG_ALT_SHORTCUT = (char)128;
    private static final char BUTTON_FLAG_ICON_ALIGN_RIGHT = (char)256;
    private static final char BUTTON_FLAG_ICON_ALIGN_TOP = (char)512;
    private static final char BUTTON_FLAG_ICON_ALIGN_BOTTOM = (char)1024;

    private static final char FRAME_BUTTON_FLAG_DONT_HIDE_ON_BUTTON_EVENT = (char)2048;

    public static final char FRAME_BUTTON_FLAG_BACK_BUTTON = (char)4096;

    public static final int DATE_EDITOR_FLAG_SHORT_DATE = 0x01;
    public static final int DATE_EDITOR_FLAG_MEDIUM_DATE = 0x02;
    public static final int DATE_EDITOR_FLAG_LONG_DATE = 0x04;
    public static final int DATE_EDITOR_FLAG_LONG_TIME = 0x08;

    public static final int ON_OFF_CONTROL_TOP_POSITION = 0x01;
    public static final int ON_OFF_CONTROL_LEFT_POSITION = 0x02;

    public static final int RING_TONE_FLAG_ALLOW_CUSTOMIZE = 0x01;

    public static final int NUMBER_EDITOR_FLAG_DONT_WRAP = 0x01;

    public static final int FONT_NOT_SPECIFIED = 0;
    public static final int FONT_SYSTEM = 1;
    public static final int FONT_BOLD_SYSTEM = 2;
    public static final int FONT_ITALIC_SYSTEM = 3;
    public static final int FONT_BOLD_ITALIC_SYSTEM = 4;
    public static final int FONT_OUTLINE_SYSTEM = 5;
    public static final int FONT_BOLD_OUTLINE_SYSTEM = 6;
    public static final int FONT_NAMED_SHORT_ID = 7;
    public static final int FONT_NAMED_INT_ID = 8;

    public static final int EDIT_TEXT_FLAG_AUTO_CAP = 0x0001;
    public static final int EDIT_TEXT_FLAG_AUTO_TEXT = 0x0002;
    public static final int EDIT_TEXT_FLAG_DONT_ACCEPT_KEY_REPEATS = 0x0004;
    public static final int EDIT_TEXT_FLAG_JUSTIFY_LEFT = 0x0008;
    public static final int EDIT_TEXT_FLAG_JUSTIFY_RIGHT = 0x0010;
    public static final int EDIT_TEXT_FLAG_JUSTIFY_CENTER = 0x0020;
    public static final int EDIT_TEXT_FLAG_READ_ONLY = 0x0040;
    public static final int EDIT_TEXT_FLAG_INITIALLY_SELECT_ALL = 0x0080;
    public static final int EDIT_TEXT_FLAG_NUMERIC_ONLY = 0x0100;
    public static final int EDIT_TEXT_FLAG_ALPHA_ONLY = 0x0200;
    public static final int EDIT_TEXT_FLAG_IGNORE_NEWLINES = 0x0400;
    public static final int EDIT_TEXT_FLAG_EMAIL_ADDRESS = 0x0800;
    public static final int EDIT_TEXT_FLAG_AUTO_RESIZE = 0x1000;
    public static final int EDIT_TEXT_FLAG_ALL_CAPS = 0x2000;
    public static final int EDIT_TEXT_FLAG_ADVANCE_FOCUS = 0x4000;
    public static final int EDIT_TEXT_FLAG_INITIAL_CAPS = 0x8000;
    public static final int EDIT_TEXT_FLAG_CAN_SUPER_FOCUS = 0x10000;

    public static final int SCROLL_BAR_FLAG_FLOATING = 0x01;

    public static final int CHECK_BOX_GROUP_FLAG_MULTI_LINE = 0x0001;
    public static final int RADIO_GROUP_FLAG_MULTI_LINE = 0x0001;

    public static final int CHECK_BOX_IN_GROUP_FLAG_CHECKED = 0x0001;

    public static final int ICON_LABEL_FLAG_ALIGN_CENTER = 0x01;
    public static final int ICON_LABEL_FLAG_ALIGN_TOP = 0x02;
    public static final int ICON_LABEL_FLAG_ALIGN_BOTTOM = 0x04;

    public static final int LIST_VIEW_FLAG_HAS_SCROLL_BAR = 0x01;
    public static final int LIST_VIEW_FLAG_AUTO_RESIZE = 0x02;

    private static final int FLAG_DOES_NOT_HAVE_SCROLL_BAR = 0x02;

    public static final int STATIC_TEXT_FLAG_JUSTIFY_LEFT = 0x01;
    public static final int STATIC_TEXT_FLAG_JUSTIFY_RIGHT = 0x02;
    public static final int STATIC_TEXT_FLAG_JUSTIFY_CENTER = 0x04;

    public static final int IMAGE_FLAG_USE_STOP_ICON = 0x0001;
    public static final int IMAGE_FLAG_USE_NOTE_ICON = 0x0002;
    public static final int IMAGE_FLAG_USE_CAUTION_ICON  = 0x0004;
    public static final int IMAGE_FLAG_USE_TRASH_ICON = 0x0008;
    public static final int IMAGE_FLAG_BITMAP_FROM_ARRAY = 0x0010;

    public static final int SHAPE_TYPE_LINE = 1;
    public static final int SHAPE_TYPE_OVAL = 2;
    public static final int SHAPE_TYPE_RECT = 3;
    public static final int SHAPE_TYPE_ROUND_RECT = 4;

    public static final int SHAPE_FLAG_FRAMED = 0x0001;
    public static final int SHAPE_FLAG_FILLED = 0x0002;
    public static final int SHAPE_FLAG_HORIZONTAL = 0x0004;
    public static final int SHAPE_FLAG_VERTICAL = 0x0008;
    public static final int SHAPE_FLAG_TOP_LEFT_DIAG = 0x0010;
    public static final int SHAPE_FLAG_TOP_RIGHT_DIAG = 0x0020;

    public static final int FLAG_SLIDER_COMPRESSED = 0x0001;
    public static final int FLAG_SLIDER_WIDTH_PCT = 0x0002;

    public static final int LABELED_GRID_FLAG_FIXED_LEFT = 0x0001;
    public static final int LABELED_GRID_FLAG_FIXED_RIGHT = 0x0002;

    public static final int CHECK_BOX_MULTI_LINE = 0x01;

    public static final int LIST_ITEM_FLAG_EVENT_LISTENER_IS_APP = 0x01;
    public static final int LIST_ITEM_FLAG_EVENT_LISTENER_IS_CONTAINER = 0x02;
    public static final int LIST_ITEM_FLAG_EVENT_LISTENER_IS_WINDOW = 0x04;

    private static final int LIST_ITEM_FLAG_ICON_TRASH = 0x08;
    private static final int LIST_ITEM_FLAG_ICON_SOUND = 0x10;
    private static final int LIST_ITEM_FLAG_ICON_MAIL = 0x20;
    private static final int LIST_ITEM_FLAG_ICON_SMS = 0x40;
    private static final int LIST_ITEM_FLAG_ICON_MMS = 0x80;
    private static final int LIST_ITEM_FLAG_ICON_IM = 0x100;
    private static final int LIST_ITEM_FLAG_ICON_PHOTO = 0x200;
    private static final int LIST_ITEM_FLAG_ICON_ADDRESS_BOOK = 0x400;

    public static final int ANIMATED_BITMAP_VIEW_LOOP = 0x01;
    public static final int ANIMATED_BITMAP_VIEW_PRE_DECODE = 0x02;
    public static final int ANIMATED_BITMAP_VIEW_CONSERVE_MEM = 0x04;
    public static final int ANIMATED_BITMAP_VIEW_FROM_ARRAY = 0x08;

    private static final int DEFAULT_BACKGROUND_COLOR = 0x01000000;
    private static final int DEFAULT_FOREGROUND_COLOR = 0x02000000;
    private static final int DEFAULT_FRAME_COLOR = 0x03000000;
    private static final int DEFAULT_LABEL_COLOR = 0x04000000;
    private static final int DEFAULT_SECONDARY_FRAME_COLOR = 0x05000000;
    private static final int DEFAULT_SHADOW_COLOR = 0x06000000;
    private static final int DEFAULT_TEXT_COLOR= 0x07000000;
    private static final int DEFAULT_TEXT_OUTLINE_COLOR = 0x08000000;
    private static final int DEFAULT_DISABLED_BACKGROUND_COLOR = 0x09000000;
    private static final int DEFAULT_DISABLED_FOREGROUND_COLOR= 0x0A000000;
    private static final int DEFAULT_DISABLED_FRAME_COLOR = 0x0B000000;
    private static final int DEFAULT_DISABLED_LABEL_COLOR = 0x0C000000;
    private static final int DEFAULT_DISABLED_SECONDARY_FRAME_COLOR = 0x0D000000;
    private static final int DEFAULT_DISABLED_SHADOW_COLOR = 0x0E000000;
    private static final int DEFAULT_DISABLED_TEXT_COLOR = 0x0F000000;
    private static final int DEFAULT_DISABLED_TEXT_OUTLINE_COLOR = 0x10000000;
    private static final int DEFAULT_FOCUSED_BACKGROUND_COLOR = 0x11000000;
    private static final int DEFAULT_FOCUSED_FOREGROUND_COLOR = 0x12000000;
    private static final int DEFAULT_FOCUSED_FRAME_COLOR = 0x13000000;
    private static final int DEFAULT_FOCUSED_LABEL_COLOR = 0x14000000;
    private static final int DEFAULT_FOCUSED_SECONDARY_FRAME_COLOR = 0x15000000;
    private static final int DEFAULT_FOCUSED_SHADOW_COLOR = 0x16000000;
    private static final int DEFAULT_FOCUSED_TEXT_COLOR = 0x17000000;
    private static final int DEFAULT_FOCUSED_TEXT_OUTLINE_COLOR = 0x18000000;
    private static final int DEFAULT_LIGHT_TEXT_COLOR = 0x19000000;
    private static final int DEFAULT_LIGHT_SELECTED_TEXT_COLOR = 0x1A000000;
    private static final int DEFAULT_CARET_COLOR = 0x1B000000;
    private static final int DEFAULT_DIVIDER_COLOR = 0x1C000000;
    private static final int DEFAULT_PANE_COLOR = 0x1D000000;
    private static final int DEFAULT_SCROLL_BAR_THUMB_COLOR = 0x1E000000;
    private static final int DEFAULT_SELECTION_BACKGROUND_COLOR = 0x1F000000;
    private static final int DEFAULT_DIALOG_TITLE_TEXT_COLOR = 0x20000000;
    private static final int DEFAULT_DIALOG_TITLE_FRAME_COLOR = 0x21000000;
    private static final int DEFAULT_DIALOG_TITLE_OUTLINE_COLOR = 0x22000000;
    private static final int DEFAULT_DIALOG_FRAME_COLOR = 0x23000000;
    private static final int DEFAULT_APP_DIALOG_TITLE_FRAME_COLOR = 0x24000000;
    private static final int DEFAULT_SYSTEM_DIALOG_TITLE_TEXT_COLOR = 0x25000000;
    private static final int DEFAULT_SYSTEM_DIALOG_TITLE_FRAME_COLOR = 0x26000000;
    private static final int DEFAULT_SYSTEM_DIALOG_TITLE_OUTLINE_COLOR = 0x27000000;
    private static final int DEFAULT_SYSTEM_DIALOG_FRAME_COLOR = 0x28000000;
    private static final int DEFAULT_SYSTEM_ERROR_TITLE_TEXT_COLOR = 0x29000000;
    private static final int DEFAULT_SYSTEM_ERROR_TITLE_FRAME_COLOR = 0x2A000000;
    private static final int DEFAULT_SYSTEM_ERROR_TITLE_OUTLINE_COLOR = 0x2B000000;
    private static final int DEFAULT_SYSTEM_ERROR_FRAME_COLOR = 0x2C000000;
    private static final int DEFAULT_WINDOW_SHADOW_COLOR = 0x2D000000;
    private static final int DEFAULT_WINDOW_SHADOW_FRAME_COLOR = 0x2E000000;
    private static final int DEFAULT_SPLASH_SCREEN_TEXT_COLOR = 0x2F000000;
    private static final int DEFAULT_SPLASH_SCREEN_TEXT_OUTLINE_COLOR = 0x30000000;
    private static final int DEFAULT_FOREGROUND25_COLOR = 0x31000000;
    private static final int DEFAULT_FOREGROUND50_COLOR = 0x32000000;
    private static final int DEFAULT_FOREGROUND75_COLOR = 0x33000000;
    private static final int DEFAULT_CHOOSER_RING_COLOR = 0x34000000;
    private static final int DEFAULT_CHOOSER_SELECTED_RING_COLOR = 0x35000000;
    private static final int DEFAULT_TITLE_BAR_BACKGROUND_COLOR = 0x36000000;
    private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_BACKGROUND_COLOR = 0x37000000;
    private static final int DEFAULT_TITLE_BAR_PILL_COLOR = 0x38000000;
    private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_PILL_COLOR = 0x39000000;
    private static final int DEFAULT_TITLE_BAR_TEXT_COLOR = 0x3A000000;
    private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_TEXT_COLOR = 0x3B000000;
    private static final int DEFAULT_TITLE_BAR_TEXT_OUTLINE_COLOR = 0x3C000000;
    private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_TEXT_OUTLINE_COLOR = 0x3D000000;
    private static final int DEFAULT_TITLE_BAR_CLOCK_COLOR = 0x3E000000;
    private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR = 0x40000000;
    private static final int DEFAULT_TITLE_BAR_CLOCK_OUTLINE_COLOR = 0x41000000;
    private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR = 0x42000000;
    private static final int DEFAULT_MENU_FRAME_COLOR = 0x43000000;
    private static final int DEFAULT_MENU_SHADOW_COLOR = 0x44000000;
    private static final int DEFAULT_MENU_SHORTCUT_COLOR = 0x45000000;
    private static final int DEFAULT_APP_ALERT_TITLE_TEXT_COLOR = 0x46000000;
    private static final int DEFAULT_APP_ALERT_TITLE_FRAME_COLOR = 0x47000000;
    private static final int DEFAULT_APP_ALERT_TITLE_OUTLINE_COLOR = 0x48000000;
    private static final int DEFAULT_APP_ALERT_FRAME_COLOR = 0x49000000;

    private static final int DEFAULT_CHOOSER_RING_DARK_COLOR = 0x4A000000;
    private static final int DEFAULT_CHOOSER_RING_MEDIUM_COLOR = 0x4B000000;
    private static final int DEFAULT_CHOOSER_RING_LIGHT_COLOR = 0x4C000000;

    private static final int DEFAULT_CHOOSER_RING_DEFAULTAPP_DARK_COLOR = 0x4D000000;
    private static final int DEFAULT_CHOOSER_RING_DEFAULTAPP_MEDIUM_COLOR = 0x4E000000;
    private static final int DEFAULT_CHOOSER_RING_DEFAULTAPP_LIGHT_COLOR = 0x4F000000;

    private static final int DEFAULT_LABEL_OUTLINE_COLOR = 0x50000000;
    private static final int DEFAULT_DISABLED_LABEL_OUTLINE_COLOR = 0x51000000;
    private static final int DEFAULT_FOCUSED_LABEL_OUTLINE_COLOR = 0x52000000;

    private static final int DEFAULT_MENU_TEXT_COLOR = 0x53000000;
    private static final int DEFAULT_MENU_TEXT_OUTLINE_COLOR = 0x54000000;
    private static final int DEFAULT_MENU_TEXT_OUTLINE_FILL_COLOR = 0x55000000;
    private static final int DEFAULT_DISABLED_MENU_TEXT_COLOR = 0x56000000;
    private static final int DEFAULT_DISABLED_MENU_TEXT_OUTLINE_COLOR = 0x57000000;
    private static final int DEFAULT_DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR = 0x58000000;
    private static final int DEFAULT_FOCUSED_MENU_TEXT_COLOR = 0x59000000;
    private static final int DEFAULT_FOCUSED_MENU_TEXT_OUTLINE_COLOR = 0x5A000000;
    private static final int DEFAULT_FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR = 0x5B000000;

    private byte [] m_data;
    private ResourceDatabase m_database;
    private int m_ptr;
    private int m_size;
    private int m_eventData;
    private Object m_eventArg;
    private Listener m_listener;
    private boolean m_isDialog;
    private Window m_window;
    private Container m_container;
    private Factory m_factory;

    View [] m_viewFocusMap;

    // Offset for the IDs of descendants of the view being decoded.
    private int mIDOffset;

    DialogWindow
    decodeDialog()
    {
        int flags = 0;
        int controlCount = 0;
        int focusOrderCount = 0;
        int titleID = 0;
        int doneEventID = Integer.MIN_VALUE;
        int width = 0;
        int height = 0;
        int top = -1;
        int left = -1;
        int leftBorder = 0;
        int rightBorder = 0;
        int topBorder = 3;
        int bottomBorder = 0;
        int defaultFontType = FONT_NOT_SPECIFIED;
        int defaultFontResID = 0;
        int classNameID = 0;
        boolean useCancel = false;
        int start = m_ptr;

        m_isDialog = true;

        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        if (len >= 8) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 12) {
            controlCount = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            focusOrderCount = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }
        if (len >= 16) {
            titleID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 20) {
            doneEventID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 24) {
            leftBorder = m_data[m_ptr] & 0xff;
            m_ptr++;

            rightBorder = m_data[m_ptr] & 0xff;
            m_ptr++;

            topBorder = m_data[m_ptr] & 0xff;
            m_ptr++;

            bottomBorder = m_data[m_ptr] & 0xff;
            m_ptr++;
        }
        if (len >= 28) {
            width = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            height = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            if ((flags & DIALOG_FLAG_WIDTH_PCT) != 0) {
                width = width * Screen.getWidth() / 100;
            }
            if ((flags & DIALOG_FLAG_HEIGHT_PCT) != 0) {
                height = height * Screen.getHeight() / 100;
            }
        }
        if (len >= 32) {
            top = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            left = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }
        if (len >= 36) {
            classNameID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        int hack = 0;
        if (len >= 40) {
            defaultFontType = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            defaultFontResID = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // Named fonts with an int ID carry 4 extra bytes
            if (defaultFontType == FONT_NAMED_INT_ID) {
                defaultFontResID = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;
                hack = 4;
            }
        }
        int sleepScreenMessageID = 0;
        if (len >= 44 + hack) {
            sleepScreenMessageID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - (40 + hack));
        }

        if ((flags & DIALOG_FLAG_SHOW_CANCEL) != 0) {
            useCancel = true;
        }

        int windowType = 0;
        if ((flags & DIALOG_FLAG_SYSTEM_DIALOG) != 0) {
            windowType = 1;
        } else if ((flags & DIALOG_FLAG_SYSTEM_ERROR_DIALOG) != 0) {
            windowType = 2;
        } else if ((flags & DIALOG_FLAG_APP_ALERT_STYLE) != 0) {
            windowType = 3;
        }

        DialogWindow dialog = null;

        if (m_window != null) {
            dialog = (DialogWindow)m_window;
            dialog.setWindowStyle(windowType);
            dialog.setShowCancel(useCancel);
        } else if (classNameID != 0) {
            String className = m_database.getString(classNameID);
            dialog = (DialogWindow)m_factory.createView(className);
            if (dialog == null) {
                return null;
            }
            dialog.setWindowStyle(windowType);
            dialog.setShowCancel(useCancel);
        }
        else {
            dialog = new DialogWindow("", windowType, useCancel);
        }

        if ((flags & DIALOG_FLAG_VERTICAL_LAYOUT) != 0) {
            dialog.setLayoutBottomFrameButtonsVertically(true);
        }

        m_eventArg = dialog;

        if (m_listener == null) {
            m_listener = dialog;
        }

        if (sleepScreenMessageID != 0) {
            String sleepScreenMessage = m_database.getString(sleepScreenMessageID);
            dialog.setSleepScreenMessage(sleepScreenMessage);
        }

        if (controlCount != 0) {
            dialog.setMaxControlID(controlCount);
        }

        if (focusOrderCount != 0) {
            m_viewFocusMap = new View[focusOrderCount + 1];
        }

        if (titleID != 0) {
            String title = m_database.getString(titleID);
            if (isHTML(title)) {
                dialog.setTitle(HTML.fromHTML(title));
            } else {
                dialog.setTitle(title);
            }
        }

        if (doneEventID != Integer.MIN_VALUE) {
            // Done button
            dialog.addFrameButton(0, Strings.get(SystemStrings.ID_DONE), doneEventID, m_eventData, m_eventArg,
                                  '\u0002');
        }

        if ((flags & DIALOG_FLAG_CANCEL_IS_DEFAULT) != 0) {
            dialog.setDefaultFrameButton(3);
        } else if ((flags & DIALOG_FLAG_DONE_IS_DEFAULT) != 0) {
            dialog.setDefaultFrameButton(0);
        }

        if ((flags & DIALOG_FLAG_DRAW_BOTTOM_FRAME) != 0) {
            dialog.setForceDrawBottomFrame(true);
        }

        int sw = Screen.getWidth() * 90 / 100;
        int sh = Screen.getHeight() * 90 / 100;

        if (width == 0) {
            if (height == 0) {
                dialog.setSize(sw, sh);
            } else {
                dialog.setSize(sw, height);
            }
        } else if (height == 0) {
            dialog.setSize(width, sh);
        } else {
            dialog.setSize(width, height);
        }

        dialog.setListener(m_listener);
        dialog.setDefaultListener(m_listener);

        Font defaultFont = getFont(defaultFontType, defaultFontResID);

        dialog.setReflowAdjustHeight(false);

        while (m_ptr < start + m_size) {
            decodeControl(dialog, dialog, defaultFont);
        }

        dialog.setReflowAdjustHeight(true);

        if (width != 0) {
            dialog.setAutoSizeWidth(false);
        }
        if (height != 0) {
            dialog.setAutoSizeHeight(false);
        }

        dialog.snapToChildren(leftBorder, topBorder, rightBorder, bottomBorder);

        if (width != 0 || height != 0) {
            if (width != 0) {
                if (height != 0) {
                    dialog.setSize(width, height);
                } else {
                    dialog.setWidth(width);
                }
            } else {
                dialog.setHeight(height);
            }
        }

        if ((flags & DIALOG_FLAG_CENTER_HORIZONTALLY) != 0 &&
            (flags & DIALOG_FLAG_CENTER_VERTICALLY) != 0) {

            dialog.setAutoCenter(true);
        } else {
            dialog.setAutoCenter(false);
            if (top != -1 || left != -1) {
                dialog.setPosition(left, top);
            }
            if ((flags & DIALOG_FLAG_CENTER_HORIZONTALLY) != 0) {
                dialog.centerHorizontal();
            }
            if ((flags & DIALOG_FLAG_CENTER_VERTICALLY) != 0) {
                dialog.centerVertical();
            }
            if ((flags & DIALOG_FLAG_CENTER_UNDER_TITLE_BAR) != 0) {
                dialog.centerUnderTitleBar();
            }
        }

        int firstIndex = dialog.getNumTopFrameButtons();
        adjustFocusOrder(dialog, focusOrderCount, firstIndex);

        // The dialog's class finds its controls by ID once all are decoded, as a screen's does.
        dialog.onDecoded();

        return dialog;
    }

    private final void
    adjustFocusOrder(Container container, int focusOrderCount, int firstIndex)
    {
        if (focusOrderCount < 1) {
            return;
        }

        //
        // Find the position for the first focusable child:
        //
        int firstFocus = firstIndex;
        int count = container.childCount();

        for (int i = firstIndex; i < count; i++) {
            View v = container.getChildAt(i);
            if (v.getAcceptFocus()) {
                firstFocus = i;
                break;
            }
        }

        //
        // Make sure the first assigned focus is set to the focusable
        // child.  The Base or ScreenWindow may have added children before
        // the decoded children - putting these children first - this
        // assures they don't get the focus incorrectly.
        //
        for (int i = 1; i <= focusOrderCount; i++) {
            View v = m_viewFocusMap[i];
            if (v != null) {
                int vi = container.getChildIndex(v);
                if (vi >= firstIndex && vi < firstFocus) {
                    firstFocus = vi;
                }
            }
        }

        //
        // Move the views into focus order, starting at the first
        // focusable position.
        //
        for (int i = 1; i <= focusOrderCount; i++) {
            View v = m_viewFocusMap[i];
            if (v != null) {
                container.moveChildToIndex(v, i - 1 + firstFocus);
            }
        }
    }

    void
    addToContainerFromDialogResource(Container container)
    {
        Window window = container.getWindow();

        int flags = 0;
        int controlCount = 0;
        int focusOrderCount = 0;
        int width = 0;
        int height = 0;
        int top = -1;
        int left = -1;
        int defaultFontType = FONT_NOT_SPECIFIED;
        int defaultFontResID = 0;

        int start = m_ptr;
        int firstIndex = container.childCount();

        m_isDialog = false;

        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        if (len >= 8) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 12) {
            controlCount = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            focusOrderCount = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }
        if (len >= 16) {
            // Title ID.  skip
            m_ptr += 4;
        }
        if (len >= 20) {
            // Done event ID.  skip
            m_ptr += 4;
        }
        if (len >= 24) {
            // Borders.  skip
            m_ptr += 4;
        }
        if (len >= 28) {
            width = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            height = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            if ((flags & DIALOG_FLAG_WIDTH_PCT) != 0) {
                width = width * Screen.getWidth() / 100;
            }
            if ((flags & DIALOG_FLAG_HEIGHT_PCT) != 0) {
                height = height * Screen.getHeight() / 100;
            }
        }
        if (len >= 32) {
            top = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            left = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }
        if (len >= 36) {
            // Class name ID.  skip
            m_ptr += 4;
        }
        if (len >= 40) {
            defaultFontType = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            defaultFontResID = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }
        if (len >= 44) {
            defaultFontResID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 40);
        }

        m_eventArg = window;

        if (m_listener == null) {
            m_listener = container;
        }

        if (controlCount != 0) {
            window.setMaxControlID(controlCount);
        }

        if (focusOrderCount != 0) {
            m_viewFocusMap = new View[focusOrderCount + 1];
        }

        if (width != 0 || height != 0) {
            container.setSize(width, height);
        }

        Font defaultFont = getFont(defaultFontType, defaultFontResID);

        while (m_ptr < start + m_size) {
            decodeControl(window, container, defaultFont);
        }

        adjustFocusOrder(container, focusOrderCount, firstIndex);
    }

    Container
    addToContainerFromContainerResource(Container container)
    {
        Container result = null;

        Window window = container.getWindow();

        int controlCount = 0;
        int focusOrderCount = 0;

        int start = m_ptr;
        int firstIndex = container.childCount();

        m_isDialog = false;

        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (len >= 8) {
            controlCount = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            focusOrderCount = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }

        if (len >= 12) {
            // Skip the rest of the header
            m_ptr += (len - 8);
        }

        m_eventArg = window;

        if (m_listener == null) {
            m_listener = container;
        }

        mIDOffset = window.getMaxDescendantID();
        if (container.childCount() == 0) {
           // newly added container, set ID offset
           container.setIDOffset(mIDOffset);
        }

        if (controlCount != 0) {
            window.setMaxControlID(controlCount + mIDOffset);
        }

        if (focusOrderCount != 0) {
            m_viewFocusMap = new View[focusOrderCount + 1];
        }

        result = (Container)decodeControl(window, container, null);

        adjustFocusOrder(container, focusOrderCount, firstIndex);

        View defaultFocus = window.getDefaultFocus();
        if (defaultFocus != null && result.isDescendant(defaultFocus)) {
           window.setFocusedDescendant(defaultFocus);
        }

        return result;
    }

    ScreenWindow
    decodeScreen()
    {
        int flags = 0;
        int controlCount = 0;
        int focusOrderCount = 0;
        int titleID = 0;
        int subTitleID = 0;
        int iconID = 0;
        int titleFontType = FONT_NOT_SPECIFIED;
        int titleFontResID = 0;
        int subTitleFontType = FONT_NOT_SPECIFIED;
        int subTitleFontResID = 0;
        int defaultFontType = FONT_NOT_SPECIFIED;
        int defaultFontResID = 0;
        int backgroundColor = 0xff000000;
        int classNameID = 0;
        int actionMenuID = 0;

        int start = m_ptr;

        m_isDialog = false;

        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        if (len >= 8) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 12) {
            actionMenuID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 16) {
            titleID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 20) {
            iconID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 24) {
            controlCount = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            focusOrderCount = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }
        if (len >= 28) {
            subTitleID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 32) {
            classNameID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 36) {
            int hack = 0;
            titleFontType = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            titleFontResID = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // Named fonts with an int ID carry 4 extra bytes
            if (titleFontType == FONT_NAMED_INT_ID) {
                titleFontResID = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;
                hack = 8;
            } else {
                hack = 4;
            }

            if (len >= 36 + hack) {
                subTitleFontType = ByteArray.readShort(m_data, m_ptr);
                m_ptr += 2;

                subTitleFontResID = ByteArray.readShort(m_data, m_ptr);
                m_ptr += 2;

                if (subTitleFontType == FONT_NAMED_INT_ID) {
                    subTitleFontResID = ByteArray.readInt(m_data, m_ptr);
                    m_ptr += 4;
                    hack += 8;
                } else {
                    hack += 4;
                }
            }
            if (len >= 36 + hack) {
                defaultFontType = ByteArray.readShort(m_data, m_ptr);
                m_ptr += 2;

                defaultFontResID = ByteArray.readShort(m_data, m_ptr);
                m_ptr += 2;

                if (defaultFontType == FONT_NAMED_INT_ID) {
                    defaultFontResID = ByteArray.readInt(m_data, m_ptr);
                    m_ptr += 4;
                    hack += 8;
                } else {
                    hack += 4;
                }
            }
            if (len >= 36 + hack) {
                backgroundColor = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;
                m_ptr += (len - (36 + hack));
            }
        }

        ScreenWindow screen = null;

        if (m_window != null) {
            screen = (ScreenWindow)m_window;
        } else if (classNameID != 0) {
            String className = m_database.getString(classNameID);
            screen = (ScreenWindow)m_factory.createView(className);
            if (screen == null) {
                return null;
            }
        }
        else {
            screen = new ScreenWindow();
        }

        m_eventArg = screen;

        if (m_listener == null) {
            m_listener = screen;
        }

        if ((flags & SCREEN_FLAG_FULL_SCREEN) != 0) {
            screen.setFullScreen(true);
        }

        backgroundColor = convertDefaultColor(backgroundColor, screen);
        if (backgroundColor != 0xff000000) {
            screen.setBackgroundColor(backgroundColor);
        }

        if (actionMenuID != 0) {
            Menu actionMenu = screen.getActionMenu();
            m_database.addToMenuFromResource(actionMenu, actionMenuID, m_listener, screen);
        }

        if (titleID != 0) {
            String title = m_database.getString(titleID);
            if (titleFontType == FONT_NOT_SPECIFIED) {
                if (isHTML(title)) {
                    screen.setTitle(HTML.fromHTML(title));
                } else {
                    screen.setTitle(title);
                }
            } else {
                Font font = getFont(titleFontType, titleFontResID);
                if (isHTML(title)) {
                    screen.setTitle(HTML.fromHTML(title), font);
                } else {
                    screen.setTitle(title, font);
                }
            }
        }

        if (iconID != 0) {
            Bitmap icon = m_database.getBitmap(iconID);
            screen.setIcon(icon);
        }

        if (controlCount != 0) {
            screen.setMaxChildID(controlCount);
        }

        if (focusOrderCount != 0) {
            m_viewFocusMap = new View[focusOrderCount + 1];
        }

        if (subTitleID != 0) {
            String subTitle = m_database.getString(subTitleID);
            if (subTitleFontType == FONT_NOT_SPECIFIED) {
                screen.setSubTitle(subTitle);
            } else {
                Font subTitleFont = getFont(subTitleFontType, subTitleFontResID);
                screen.setSubTitle(subTitle, subTitleFont);
            }
        }

        Font defaultFont = getFont(defaultFontType, defaultFontResID);

        screen.setDefaultListener(m_listener);

        while (m_ptr < start + m_size) {
            decodeControl(screen, screen, defaultFont);
        }

        adjustFocusOrder(screen, focusOrderCount, 0);

        // The screen's class finds its controls by ID once all are decoded, as each control does.
        screen.onDecoded();

        return screen;
    }

    SplashScreen
    decodeSplashScreen(SplashScreen screen)
    {
        int controlCount = 0;
        int defaultFontType = FONT_NOT_SPECIFIED;
        int defaultFontResID = 0;
        int classNameID = 0;

        int start = m_ptr;

        m_isDialog = false;

        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        if (len >= 8) {
            controlCount = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // Unused field.  skip
            m_ptr += 2;
        }
        if (len >= 12) {
            classNameID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 16) {
            defaultFontType = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            defaultFontResID = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }
        if (len >= 20) {
            defaultFontResID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 16);
        }

        if (screen == null) {
            if (classNameID != 0) {
                String className = m_database.getString(classNameID);
                screen = (SplashScreen)m_factory.createView(className);
                if (screen == null) {
                    return null;
                }
            }
            else {
                screen = new SplashScreen();
            }
        }

        m_eventArg = screen;

        if (m_listener == null) {
            m_listener = screen;
        }

        if (controlCount != 0) {
            screen.setMaxChildID(controlCount);
        }

        Font defaultFont = null;

        if (defaultFontType == FONT_NOT_SPECIFIED) {
            defaultFont = Font.findFont("FicusGothic");
        } else {
            defaultFont = getFont(defaultFontType, defaultFontResID);
        }

        screen.setDefaultListener(m_listener);

        while (m_ptr < start + m_size) {
            decodeControl(screen.getWindow(), screen, defaultFont);
        }

        return screen;
    }

    private final View
    decodeControl(Window dialog, Container parent, Font font)
    {
        char verticalPositionOption = 0;
        short verticalPosition = 0;
        char horizontalPositionOption = 0;
        short horizontalPosition = 0;
        char widthOption = 0;
        short width = 0;
        char heightOption = 0;
        short height = 0;
        int eventID = Integer.MIN_VALUE;
        int titleID = 0;
        int initValue = 0;
        int fontType = FONT_NOT_SPECIFIED;
        int fontResID = 0;
        int backgroundColor = 0xff000000;
        Control control = null;
        Container contr = null;
        View view = null;
        int classNameID = 0;

        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        short controlType = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        short controlFlags = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        short controlID = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        short focusOrder = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        verticalPositionOption = (char) (m_data[m_ptr] & 0xff);
        m_ptr++;
        byte verticalOffset = (byte) (m_data[m_ptr] & 0xff);
        m_ptr++;
        verticalPosition = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        horizontalPositionOption = (char) (m_data[m_ptr] & 0xff);
        m_ptr++;
        byte horizontalOffset = (byte) (m_data[m_ptr] & 0xff);
        m_ptr++;
        horizontalPosition = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        if (len >= 24) {
            widthOption = (char) (m_data[m_ptr] & 0xff);
            m_ptr++;
            // width flags, unused
            m_ptr++;
            width = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }
        if (len >= 28) {
            heightOption = (char) (m_data[m_ptr] & 0xff);
            m_ptr++;
            // height flags, unused
            m_ptr++;
            height = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }
        if (len >= 32) {
            eventID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 36) {
            titleID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 40) {
            initValue = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 44) {
            backgroundColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        int hack = 0;
        if (len >= 48) {
            fontType = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            fontResID = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // Named fonts with an int ID carry 4 extra bytes
            if (fontType == FONT_NAMED_INT_ID) {
                fontResID = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;
                hack = 4;
            }
        }
        if (len >= 52 + hack) {
            classNameID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        Font controlFont = getFont(fontType, fontResID);
        if (controlFont != null) {
            font = controlFont;
        }

        if (classNameID != 0) {
            String className = m_database.getString(classNameID);
            view = m_factory.createView(className);
            if (view == null) {
                skipSpecificControlOptions();
                return null;
            }

            switch (controlType) {
              case CONTROL_TYPE_CONTAINER:
              case CONTROL_TYPE_SCROLL_VIEW:
                  contr = (Container) view;
                  break;
              case CONTROL_TYPE_VIEW:
              case CONTROL_TYPE_IMAGE:
              case CONTROL_TYPE_RADIO_STATUS_VIEW:
              case CONTROL_TYPE_BATTERY_STATUS_VIEW:
              case CONTROL_TYPE_SHAPE_LINE:
              case CONTROL_TYPE_SHAPE_OVAL:
              case CONTROL_TYPE_SHAPE_RECT:
              case CONTROL_TYPE_SHAPE_ROUND_RECT:
              case CONTROL_TYPE_ACTIVE_LIST_VIEW:
              case CONTROL_TYPE_ANIMATED_BITMAP_VIEW:
                  break;
              default:
                  control = (Control) view;
                  contr = control;
                  break;
            }
        } else {
            switch (controlType) {
              case CONTROL_TYPE_CONTAINER:
                  view = contr = new Container();
                  break;
              case CONTROL_TYPE_SCROLL_VIEW:
                  view = contr = new ScrollView();
                  break;
              case CONTROL_TYPE_VIEW:
                  view = new View();
                  break;
              case CONTROL_TYPE_ACTIVE_LIST_VIEW:
                  view = new ActiveListView();
                  break;
              case CONTROL_TYPE_IMAGE:
                  view = new ImageView();
                  break;
              case CONTROL_TYPE_RADIO_STATUS_VIEW:
                  view = new RadioStatusView();
                  break;
              case CONTROL_TYPE_BATTERY_STATUS_VIEW:
                  view = new BatteryStatusView();
                  break;
              case CONTROL_TYPE_LABELED_GRID:
                  view = contr = new LabeledGrid();
                  break;
              case CONTROL_TYPE_ROUND_RECT_CONTAINER:
                  view = contr = new RoundRectContainer();
                  break;
              case CONTROL_TYPE_SHAPE_LINE:
                  view = new Line();
                  break;
              case CONTROL_TYPE_SHAPE_OVAL:
                  view = new Oval();
                  break;
              case CONTROL_TYPE_SHAPE_RECT:
                  view = new Rectangle();
                  break;
              case CONTROL_TYPE_SHAPE_ROUND_RECT:
                  view = new RoundedRect();
                  break;
              case CONTROL_TYPE_LINK_VIEW:
                  view = contr = new LinkView();
                  break;
              case CONTROL_TYPE_ANIMATED_BITMAP_VIEW:
                  view = new AnimatedBitmapView();
                  break;
              default:
                  control = getControlForType(controlType);
                  view = contr = control;
                  break;
            }
        }

        if (contr != null && mIDOffset != 0) {
           contr.setIDOffset(mIDOffset);

           if (m_container == null) {
              m_container = contr;
           }
        }

        if (view != null && controlType != CONTROL_TYPE_FRAME_BUTTON) {
            parent.addChild(view, controlID);
            if (focusOrder != 0) {
                m_viewFocusMap[focusOrder] = view;
            }
        }

        int remaining = (len - (48 + hack)) / 8;
        if (remaining <= 0) {
            remaining = 0;
        }

        int evtData = controlID;
        int evtWhat = 0;

        int i = 0;
        while (i < remaining) {
            int key, value;

            key = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            value = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            switch (key) {
              case 1165378676:
                // event data
                evtData = value;
                break;
              case 1165383528:
                // event what
                evtWhat = value;
                break;
              case 1416385648:
                {
                  // tool tip text
                  String tipText = m_database.getString(value);
                  if (control != null && tipText != null) {
                      control.setToolTip(tipText);
                  }
                }
                break;
              case 1717793604:
                if (view != null) {
                    view.setFocusTraversalPolicy(3, value + mIDOffset);
                }
                break;
              case 1717793612:
                if (view != null) {
                    view.setFocusTraversalPolicy(1, value + mIDOffset);
                }
                break;
              case 1717793618:
                if (view != null) {
                    view.setFocusTraversalPolicy(0, value + mIDOffset);
                }
                break;
              case 1717793621:
                if (view != null) {
                    view.setFocusTraversalPolicy(2, value + mIDOffset);
                }
                break;
              default:
                if (view != null) {
                    view.setKeyedValue(key, value);
                }
                break;
            }
            i++;
        }

        String title = "";
        if (titleID != 0) {
            title = m_database.getString(titleID);
            // Ring tone pickers take the title when they are decoded
            if (control != null && controlType != CONTROL_TYPE_RING_TONE_PICKER) {
                if (isHTML(title)) {
                    control.setTitle(HTML.fromHTML(title));
                } else {
                    control.setTitle(title);
                }
            }
        }

        boolean vertPosSet = false, horzPosSet = false, widthSet = false, heightSet = false;

        boolean positionDynamically = false;
        if ((controlFlags & CONTROL_FLAG_POSITION_DYNAMICALLY) != 0) {
            positionDynamically = true;
        }

        try {
            if (view != null) {
                switch (verticalPositionOption) {
                  case POSITION_EXPLICIT_BOTTOM:
                  case POSITION_ABOVE_CONTROL:
                  case POSITION_ALIGN_BOTTOM_WITH_CONTROL:
                  case POSITION_ALIGN_VERTICALLY_WITH_CONTROL:
                  case POSITION_ALIGN_WITH_PARENT_BOTTOM:
                  case POSITION_CENTER_VERTICALLY:
                    // This position may require one of the heights - so wait until
                    // they are decoded...
                    break;
                  default:
                    setViewVerticalPosition(dialog, parent, view, verticalPositionOption,
                                            verticalOffset, verticalPosition, m_isDialog,
                                            positionDynamically);
                    vertPosSet = true;
                    break;
                }

                switch (horizontalPositionOption) {
                  case POSITION_EXPLICIT_RIGHT:
                  case POSITION_TO_LEFT_OF_CONTROL:
                  case POSITION_ALIGN_RIGHT_WITH_CONTROL:
                  case POSITION_ALIGN_HORIZONTALLY_WITH_CONTROL:
                  case POSITION_ALIGN_WITH_PARENT_RIGHT:
                  case POSITION_CENTER_HORIZONTALLY:
                    // This position may require one of the widths - so wait until
                    // they are decoded...
                    break;
                  default:
                    setViewHorizontalPosition(dialog, parent, view, horizontalPositionOption,
                                              horizontalOffset, horizontalPosition, m_isDialog,
                                              positionDynamically);
                    horzPosSet = true;
                    break;
                }

                if (widthOption != CONTROL_WIDTH_AUTO &&
                    heightOption == CONTROL_HEIGHT_AUTO) {
                    switch (controlType) {
                      case CONTROL_TYPE_BUTTON:
                      case CONTROL_TYPE_MULTI_MODE_BUTTON:
                        ((Button)view).resizeHeightToFit();
                        break;
                      case CONTROL_TYPE_STATIC_TEXT:
                        ((StaticText)view).calcSizeToFit();
                        break;
                      case CONTROL_TYPE_CHECK_BOX:
                        ((CheckBox)view).calcSize();
                        break;
                      default:
                        break;
                    }
                }

                switch (widthOption) {
                  case CONTROL_WIDTH_AUTO:
                    break;
                  case CONTROL_WIDTH_FILL_TO_LEFT:
                  case CONTROL_WIDTH_FILL_TO_RIGHT:
                    if (!horzPosSet) {
                        break;
                    }
                    // fall through
                  default:
                    setViewWidth(dialog, parent, view, controlType, widthOption, width, m_isDialog);
                    widthSet = true;
                    break;
                }

                switch (heightOption) {
                  case CONTROL_HEIGHT_AUTO:
                    break;
                  case CONTROL_HEIGHT_FILL_TO_TOP:
                  case CONTROL_HEIGHT_FILL_TO_BOTTOM:
                    if (!vertPosSet) {
                        break;
                    }
                    // fall through
                  default:
                    setViewHeight(dialog, parent, view, controlType, heightOption, height, m_isDialog);
                    heightSet = true;
                    break;
                }
            }

            if (contr != null && heightOption != CONTROL_HEIGHT_AUTO) {
                contr.setReflowAdjustHeight(false);
            }

            // Note, control types not checked here will get font when decoded
            if (control != null && font != null && control != null) {
                switch (controlType) {
                  case CONTROL_TYPE_STATIC_TEXT:
                  case CONTROL_TYPE_EDIT_TEXT:
                  case CONTROL_TYPE_STATIC_TEXT_BOX:
                  case CONTROL_TYPE_TEXT_FIELD:
                  case CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD:
                  case CONTROL_TYPE_PASSWORD_FIELD:
                    ((TextControl)control).setFont(font);
                    break;
                  case CONTROL_TYPE_LIST_VIEW:
                    ((ListView)control).setFont(font);
                    break;
                  default:
                    break;
                }
            }

            if ((controlFlags & CONTROL_FLAG_INITIAL_FOCUS) != 0) {
                dialog.setDefaultFocus(view);
                if (m_isDialog && controlType != CONTROL_TYPE_FRAME_BUTTON) {
                    ((DialogWindow)dialog).setNoDefaultFrameButton();
                }
            }

            switch (controlType) {
              case CONTROL_TYPE_CONTAINER:
                decodeContainer(contr, dialog, font);
                break;
              case CONTROL_TYPE_BUTTON:
                decodeButtonControl((Button)control);
                break;
              case CONTROL_TYPE_STATIC_TEXT:
                decodeStaticTextControl((StaticText)control);
                break;
              case CONTROL_TYPE_TEXT_FIELD:
              case CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD:
              case CONTROL_TYPE_EDIT_TEXT:
              case CONTROL_TYPE_PASSWORD_FIELD:
                decodeEditTextControl((EditText)control, controlType, dialog);
                break;
              case CONTROL_TYPE_CHECK_BOX:
                decodeCheckBoxControl((CheckBox)control);
                break;
              case CONTROL_TYPE_RADIO_BUTTON:
                decodeRadioButtonControl((RadioButton)control);
                break;
              case CONTROL_TYPE_LINK_VIEW:
                decodeLinkView((LinkView)view, controlFlags);
                break;
              case CONTROL_TYPE_POPUP_MENU:
                decodePopupMenu((PopupMenu)control, dialog);
                break;
              case CONTROL_TYPE_ICON_LABEL:
                decodeIconLabel((IconLabel)control);
                break;
              case CONTROL_TYPE_DATE_PICKER:
                decodeDatePicker((DatePicker)control);
                break;
              case CONTROL_TYPE_DATE_EDITOR:
                decodeDateEditor((DateTimeEditor)control);
                widthSet = false;
                break;
              case CONTROL_TYPE_GROUP_BOX:
                decodeGroupBox((GroupBox)control, dialog, font);
                break;
              case CONTROL_TYPE_ICON_PICKER:
                decodeIconPicker((IconPicker)control);
                break;
              case CONTROL_TYPE_LIST_VIEW:
                decodeListView((ListView)control, parent, dialog);
                break;
              case CONTROL_TYPE_NUMBER_EDITOR:
                decodeNumberEditor((NumberEditor)control);
                break;
              case CONTROL_TYPE_PROGRESS_BAR:
                decodeProgressBarControl((ProgressBar)control);
                break;
              case CONTROL_TYPE_SCROLL_BAR:
                decodeScrollBarControl((Scrollbar)control);
                break;
              case CONTROL_TYPE_SLIDER:
                decodeSliderControl((Slider)control);
                break;
              case CONTROL_TYPE_IMAGE:
                decodeImageView((ImageView)view);
                break;
              case CONTROL_TYPE_CONTROL:
              case CONTROL_TYPE_VIEW:
              case CONTROL_TYPE_RADIO_STATUS_VIEW:
              case CONTROL_TYPE_BATTERY_STATUS_VIEW:
                skipSpecificControlOptions();
                break;
              case CONTROL_TYPE_RADIO_BUTTON_GROUP:
                if (isHTML(title)) {
                    decodeRadioButtonGroup((RadioGroup)control, HTML.fromHTML(title), initValue);
                } else {
                    decodeRadioButtonGroup((RadioGroup)control, title, initValue);
                }
                break;
              case CONTROL_TYPE_STATIC_TEXT_BOX:
                decodeStaticTextBox((StaticTextBox)control);
                break;
              case CONTROL_TYPE_RING_TONE_PICKER:
                decodeRingTonePicker((RingTonePicker)control, title);
                break;
              case CONTROL_TYPE_FRAME_BUTTON:
                decodeFrameButton((DialogWindow)dialog, title,
                                  (controlFlags & CONTROL_FLAG_INITIAL_FOCUS) != 0,
                                  (controlFlags & CONTROL_FLAG_DISABLED) != 0,
                                  eventID, evtData, evtWhat, controlID);
                return null;
              case CONTROL_TYPE_CHECK_BOX_GROUP:
                if (isHTML(title)) {
                    decodeCheckBoxGroup((CheckBoxGroup)control, HTML.fromHTML(title));
                } else {
                    decodeCheckBoxGroup((CheckBoxGroup)control, title);
                }
                break;
              case CONTROL_TYPE_SCROLL_VIEW:
                decodeScrollView((ScrollView)contr, dialog, font);
                break;
              case CONTROL_TYPE_ROUND_RECT_CONTAINER:
                decodeRoundRectContainer((RoundRectContainer)contr, dialog, font);
                break;
              case CONTROL_TYPE_SHAPE_LINE:
              case CONTROL_TYPE_SHAPE_OVAL:
              case CONTROL_TYPE_SHAPE_RECT:
              case CONTROL_TYPE_SHAPE_ROUND_RECT:
                decodeShape((Geometry)view);
                break;
              case CONTROL_TYPE_ACTIVE_LIST_VIEW:
                decodeActiveListView((ActiveListView)view);
                break;
              case CONTROL_TYPE_LABELED_GRID:
                decodeLabeledGrid((LabeledGrid)view, dialog, font);
                break;
              case CONTROL_TYPE_MULTI_MODE_BUTTON:
                decodeMultiModeButton((MultiModeButton)control, widthSet, heightSet);
                break;
              case CONTROL_TYPE_ANIMATED_BITMAP_VIEW:
                decodeAnimatedBitmapView((AnimatedBitmapView)view, widthSet, heightSet);
                break;
              default:
                DEBUG.p("Unknown control type: " + Integer.toString(controlType));
                return null;
            }

            if (contr != null && heightOption != CONTROL_HEIGHT_AUTO) {
                contr.setReflowAdjustHeight(true);
            }

            if (view != null && (controlType == CONTROL_TYPE_CONTAINER || controlType ==
                CONTROL_TYPE_SCROLL_VIEW ||
                controlType == CONTROL_TYPE_GROUP_BOX)) {

                switch (heightOption) {
                  case CONTROL_HEIGHT_AUTO:
                    break;
                  case CONTROL_HEIGHT_FILL_TO_TOP:
                  case CONTROL_HEIGHT_FILL_TO_BOTTOM:
                    if (!vertPosSet) {
                        break;
                    }
                    // fall through
                  default:
                    setViewHeight(dialog, parent, view, controlType, heightOption, height, m_isDialog);
                    break;
                }
            }

            if (view != null) {
                if ((controlFlags & CONTROL_FLAG_ACCEPTS_FOCUS) != 0) {
                    view.setAcceptFocus(true);
                } else if ((controlFlags & CONTROL_FLAG_DOES_NOT_ACCEPT_FOCUS) != 0) {
                    view.setAcceptFocus(false);
                } else {
                    // This allows containers with no decoded children - but
                    // with user added children implied when decoded to keep
                    // their focus.
                    if (controlType == CONTROL_TYPE_CONTAINER) {
                        if (contr != null && classNameID == 0) {
                            boolean noFocus = true;
                            View v = contr.getFirstChild();
                            while (v != null) {
                                if (v.getAcceptFocus()) {
                                    noFocus = false;
                                    break;
                                }
                                v = v.getSibling();
                            }
                            if (noFocus) {
                                contr.setAcceptFocus(false);
                            }
                        }
                    }
                }
            }

            if (control != null) {
                Listener listener =  m_listener;
                if ((controlFlags & CONTROL_FLAG_EVENT_LISTENER_IS_APP) != 0) {
                    listener = Application.getCurrentApp();
                } else if ((controlFlags & CONTROL_FLAG_EVENT_LISTENER_IS_CONTAINER) != 0) {
                    listener = parent;
                } else if ((controlFlags & CONTROL_FLAG_EVENT_LISTENER_IS_WINDOW) != 0) {
                    listener = dialog;
                } else {
                    listener = m_listener;
                }

                if (eventID != Integer.MIN_VALUE) {
                    control.setEvent(listener, eventID, evtWhat, evtData, m_eventArg);
                }

                if ((controlFlags & CONTROL_FLAG_HAS_BORDER) != 0) {
                    control.setHasBorder(true);
                } else if ((controlFlags & CONTROL_FLAG_DOES_NOT_HAVE_BORDER) != 0) {
                    control.setHasBorder(false);
                }
            }

            // For all controls assume unspecified width means they should calculate
            // width...
            if (widthOption == CONTROL_WIDTH_AUTO) {
                setViewWidth(dialog, parent, view, controlType, widthOption, width, m_isDialog);
                widthSet = true;
            }
            if (heightOption == CONTROL_HEIGHT_AUTO) {
                setViewHeight(dialog, parent, view, controlType, heightOption, height, m_isDialog);
                heightSet = true;
            }

            if (!vertPosSet) {
                setViewVerticalPosition(dialog, parent, view, verticalPositionOption,
                                        verticalOffset, verticalPosition, m_isDialog,
                                        positionDynamically);
            }
            if (!horzPosSet) {
                setViewHorizontalPosition(dialog, parent, view, horizontalPositionOption,
                                          horizontalOffset, horizontalPosition, m_isDialog,
                                          positionDynamically);
            }

            if (!widthSet) {
                setViewWidth(dialog, parent, view, controlType, widthOption, width, m_isDialog);
            }
            if (!heightSet) {
                setViewHeight(dialog, parent, view, controlType, heightOption, height, m_isDialog);
            }

            if (controlType == CONTROL_TYPE_SHAPE_LINE) {
                Line l = (Line)view;
                l.computeLineBasedOnSize();
            }
            if (control != null) {
                control.setValue(initValue);
            }
            if ((controlFlags & CONTROL_FLAG_DISABLED) != 0) {
                view.disable();
            }
            if ((controlFlags & CONTROL_FLAG_INVISIBLE) == 0) {
                view.show();
            }
            backgroundColor = convertDefaultColor(backgroundColor, view);
            if ((controlFlags & CONTROL_FLAG_TRANSPARENT) != 0) {
                view.setTransparent(true);
            } else if (backgroundColor != 0xff000000) {
                view.setBackgroundColor(backgroundColor);
            }
            if ((controlFlags & CONTROL_FLAG_DEBUG_BOUNDS) != 0) {
                view.setDebugBounds(true);
            }
        } catch (NullPointerException e) {
            DEBUG.p("---Failed to decode control with id " + controlID);
            throw e;
        }

        view.onDecoded();

        return view;
    }

    private final Control
    getControlForType(int type)
    {
        Control control = null;

        switch (type) {
          case CONTROL_TYPE_BUTTON:
            control = new Button();
            break;
          case CONTROL_TYPE_MULTI_MODE_BUTTON:
            control = new MultiModeButton();
            break;
          case CONTROL_TYPE_STATIC_TEXT:
            control = new StaticText();
            break;
          case CONTROL_TYPE_EDIT_TEXT:
            control = new EditText();
            break;
          case CONTROL_TYPE_TEXT_FIELD:
            control = new TextField();
            break;
          case CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD:
            control = new TypeAheadTextField();
            break;
          case CONTROL_TYPE_PASSWORD_FIELD:
            control = new PasswordTextField();
            break;
          case CONTROL_TYPE_CHECK_BOX:
            control = new CheckBox();
            break;
          case CONTROL_TYPE_RADIO_BUTTON:
            control = new RadioButton();
            break;
          case CONTROL_TYPE_CHECK_BOX_GROUP:
            control = new CheckBoxGroup();
            break;
          case CONTROL_TYPE_POPUP_MENU:
            control = new PopupMenu();
            break;
          case CONTROL_TYPE_ICON_LABEL:
            control = new IconLabel();
            break;
          case CONTROL_TYPE_DATE_PICKER:
            control = new DatePicker();
            break;
          case CONTROL_TYPE_DATE_EDITOR:
            control = new DateTimeEditor();
            break;
          case CONTROL_TYPE_GROUP_BOX:
            control = new GroupBox();
            break;
          case CONTROL_TYPE_ICON_PICKER:
            control = new IconPicker();
            break;
          case CONTROL_TYPE_LIST_VIEW:
            control = new ListView();
            break;
          case CONTROL_TYPE_NUMBER_EDITOR:
            control = new NumberEditor();
            break;
          case CONTROL_TYPE_PROGRESS_BAR:
            control = new ProgressBar();
            break;
          case CONTROL_TYPE_SCROLL_BAR:
            control = new Scrollbar();
            break;
          case CONTROL_TYPE_SLIDER:
            control = new Slider();
            break;
          case CONTROL_TYPE_RADIO_BUTTON_GROUP:
            control = new RadioGroup();
            break;
          case CONTROL_TYPE_STATIC_TEXT_BOX:
            control = new StaticTextBox();
            break;
          case CONTROL_TYPE_RING_TONE_PICKER:
            control = new RingTonePicker();
            break;
          case CONTROL_TYPE_CONTROL:
            DEBUG.p("Illegal control - class not specified");
            break;
        default:
            break;
        }
        return control;
    }

    private final void
    decodeFrameButton(DialogWindow dialog, String title,boolean makeDefault,
                      boolean disabled, int eventID, int evtData, int evtWhat,
                      int controlID)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        short flags = 0;
        char keyCode = 0;
        char position = 0;
        int iconId = 0;
        if (len >= 8) {
            flags = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            keyCode = (char) (m_data[m_ptr] & 0xff);
            m_ptr++;

            position = (char) (m_data[m_ptr] & 0xff);
            m_ptr++;
        }
        if (len >= 12) {
            iconId = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 8);
        }

        if ((flags & FRAME_BUTTON_FLAG_DISCARD_BUTTON) != 0) {
            title = Strings.get(SystemStrings.ID_DISCARD);
        } else if ((flags & FRAME_BUTTON_FLAG_OK_BUTTON) != 0) {
            title = Strings.get(SystemStrings.ID_OK);
        } else if ((flags & FRAME_BUTTON_FLAG_CANCEL_BUTTON) != 0) {
            title = Strings.get(SystemStrings.ID_CANCEL);
        } else if ((flags & FRAME_BUTTON_FLAG_DONE_BUTTON) != 0) {
            title = Strings.get(SystemStrings.ID_DONE);
        } else if ((flags & FRAME_BUTTON_FLAG_BACK_BUTTON) != 0) {
            title = Strings.get(SystemStrings.ID_BACK);
        }

        int pos = 0;
        switch (position) {
          case FRAME_BUTTON_POSITION_BOTTOM1:
            pos = 0;
            break;
          case FRAME_BUTTON_POSITION_BOTTOM2:
            pos = 1;
            break;
          case FRAME_BUTTON_POSITION_BOTTOM3:
            pos = 2;
            break;
          case FRAME_BUTTON_POSITION_TOP1:
            pos = 3;
            break;
          case FRAME_BUTTON_POSITION_TOP2:
            pos = 4;
            break;
          default:
            DEBUG.p("Illegal frame button position");
            break;
        }

        boolean needsMenuShortcut = false;
        if ((flags & FRAME_BUTTON_FLAG_MENU_SHORTCUT) != 0) {
            needsMenuShortcut = true;
        }
        boolean needsShiftShortcut = false;
        if ((flags & FRAME_BUTTON_FLAG_SHIFT_SHORTCUT) != 0) {
            needsShiftShortcut = true;
        }
        boolean needsAltShortcut = false;
        if ((flags & FRAME_BUTTON_FLAG_ALT_SHORTCUT) != 0) {
            needsAltShortcut = true;
        }
        // Modifier masks: menu 1, shift 2, alt 4
        int shortcutFlags = 0;
        if (needsMenuShortcut) {
            shortcutFlags |= 1;
        }
        if (needsShiftShortcut) {
            shortcutFlags |= 2;
        }
        if (needsAltShortcut) {
            shortcutFlags |= 4;
        }

        Button button = dialog.addFrameButton(pos,
                                              title, eventID, evtWhat,
                                              evtData, m_eventArg,
                                              keyCode, shortcutFlags, controlID);

        if ((flags & FRAME_BUTTON_FLAG_DONT_HIDE_ON_BUTTON_EVENT) != 0) {
            dialog.setHideOnButtonWithPosition(pos, false);
        }

        if (iconId != 0) {
            Bitmap bitmap = m_database.getBitmap(iconId);
            button.setBitmap(bitmap, true);
        }

        if (makeDefault) {
           dialog.setDefaultFrameButton(pos);
        }
        if (disabled) {
            button.disable();
        }
    }

    private final int
    decodeButtonControl(Button button)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        short flags = 0;
        char keyCode = 0;
        int keyLabelID = 0;
        char position = 0;
        int iconId = 0;
        int roverIconId = 0;
        int disabledIconId = 0;
        int bitmapAlignment = 0;
        int iconTitleId = 0;
        int roverIconTitleId = 0;
        int disabledIconTitleId = 0;
        if (len >= 8) {
            flags = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            keyCode = (char) (m_data[m_ptr] & 0xff);
            m_ptr++;

            position = (char) (m_data[m_ptr] & 0xff);
            m_ptr++;

            if ((flags & BUTTON_FLAG_ICON_ALIGN_RIGHT) != 0) {
                bitmapAlignment = 1;
            } else if ((flags & BUTTON_FLAG_ICON_ALIGN_TOP) != 0) {
                bitmapAlignment = 3;
            } else if ((flags & BUTTON_FLAG_ICON_ALIGN_BOTTOM) != 0) {
                bitmapAlignment = 2;
            }
        }
        if (len >= 12) {
            iconId = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (len >= 16) {
            roverIconId = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (len >= 20) {
            disabledIconId = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (len >= 24) {
            short bitmapTitlePadding = (short)ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            short horizontalPadding = (short)ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            if (bitmapTitlePadding >= 0) {
                button.setBitmapTitlePadding(bitmapTitlePadding, false);
            }
            if (horizontalPadding >= 0) {
                button.setHorizontalPadding(horizontalPadding, horizontalPadding, false);
            }
        }

        if (len >= 28) {
            iconTitleId = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (len >= 32) {
            roverIconTitleId = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (len >= 36) {
            disabledIconTitleId = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (len >= 40) {
            keyLabelID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 36);
        }

        if ((flags & FRAME_BUTTON_FLAG_DISCARD_BUTTON) != 0) {
            button.setTitle(Strings.get(SystemStrings.ID_DISCARD));
        } else if ((flags & FRAME_BUTTON_FLAG_OK_BUTTON) != 0) {
            button.setTitle(Strings.get(SystemStrings.ID_OK));
        } else if ((flags & FRAME_BUTTON_FLAG_CANCEL_BUTTON) != 0) {
            button.setTitle(Strings.get(SystemStrings.ID_CANCEL));
        } else if ((flags & FRAME_BUTTON_FLAG_DONE_BUTTON) != 0) {
            button.setTitle(Strings.get(SystemStrings.ID_DONE));
        } else if ((flags & FRAME_BUTTON_FLAG_BACK_BUTTON) != 0) {
            button.setTitle(Strings.get(SystemStrings.ID_BACK));
        }

        boolean needsMenuShortcut = false;
        if ((flags & FRAME_BUTTON_FLAG_MENU_SHORTCUT) != 0) {
            needsMenuShortcut = true;
        }
        boolean needsShiftShortcut = false;
        if ((flags & FRAME_BUTTON_FLAG_SHIFT_SHORTCUT) != 0) {
            needsShiftShortcut = true;
        }
        boolean needsAltShortcut = false;
        if ((flags & FRAME_BUTTON_FLAG_ALT_SHORTCUT) != 0) {
            needsAltShortcut = true;
        }
        // Modifier masks: menu 1, shift 2, alt 4
        int shortcutFlags = 0;
        if (needsMenuShortcut) {
            shortcutFlags |= 1;
        }
        if (needsShiftShortcut) {
            shortcutFlags |= 2;
        }
        if (needsAltShortcut) {
            shortcutFlags |= 4;
        }

        if (keyCode != 0) {
            button.setShortcut(keyCode, shortcutFlags, false);
        }

        if (keyLabelID != 0) {
            String keyLabel = m_database.getString(keyLabelID);
            if (keyCode == 0) {
                button.setShortcut('\u0001', 0, false);
            }
            button.setShortcutLabel(keyLabel, false);
        }

        if (iconId != 0) {
            Bitmap iconBitmap = m_database.getBitmap(iconId);
            Bitmap roverBitmap = null;
            Bitmap disabledBitmap = null;
            if (roverIconId != 0) {
                roverBitmap = m_database.getBitmap(roverIconId);
            }
            if (disabledIconId != 0) {
                disabledBitmap = m_database.getBitmap(disabledIconId);
            }

            button.setBitmap(iconBitmap, roverBitmap, disabledBitmap, false);

            button.setBitmapAlignment(bitmapAlignment, false);
        }
        if (iconTitleId != 0) {
            Bitmap iconTitleBitmap = m_database.getBitmap(iconTitleId);
            Bitmap roverTitleBitmap = null;
            Bitmap disabledTitleBitmap = null;
            if (roverIconTitleId != 0) {
                roverTitleBitmap = m_database.getBitmap(roverIconTitleId);
            }
            if (disabledIconTitleId != 0) {
                disabledTitleBitmap = m_database.getBitmap(disabledIconTitleId);
            }
            button.setIconTitle( iconTitleBitmap, roverTitleBitmap, disabledTitleBitmap, false);
        }

        return position;
    }

    private final void
    decodeMultiModeButton(MultiModeButton pBtn, boolean xSet, boolean ySet)
    {
        int width = pBtn.getWidth();
        int height = pBtn.getHeight();

        int numberOfModes = decodeButtonControl(pBtn);

        for(int modeIdx = 0; modeIdx < numberOfModes; ++modeIdx)
        {
            decodeButtonMode(pBtn);
        }

        if (xSet || ySet)
        {
            if (!xSet)
            {
                width = pBtn.getWidth();
            }

            if (!ySet)
            {
                height = pBtn.getHeight();
            }

            pBtn.forceSetSize(width, height);
        }
    }

    private final void
    decodeButtonMode(MultiModeButton pBtn)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        short modeID = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;

        short flags = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;

        Bitmap iconNormal       = null;
        Bitmap iconFocused      = null;
        Bitmap iconDisabled     = null;

        Bitmap iconTitleNormal      = null;
        Bitmap iconTitleFocused     = null;
        Bitmap iconTitleDisabled    = null;

        String title = null;

        if (len >= 12)
        {
            int stringID = ByteArray.readInt(m_data, m_ptr);
            title = m_database.getString(stringID);
            m_ptr += 4;
        }

        if (len >= 16)
        {
            int iconID = ByteArray.readInt(m_data, m_ptr);

            if (iconID != 0)
            {
                iconNormal = m_database.getBitmap(iconID);
            }
            m_ptr += 4;
        }

        if (len >= 20)
        {
            int iconID = ByteArray.readInt(m_data, m_ptr);

            if (iconID != 0)
            {
                iconFocused = m_database.getBitmap(iconID);
            }
            m_ptr += 4;
        }

        if (len >= 24)
        {
            int iconID = ByteArray.readInt(m_data, m_ptr);

            if (iconID != 0)
            {
                iconDisabled = m_database.getBitmap(iconID);
            }
            m_ptr += 4;
        }

        if (len >= 28)
        {
            int iconID = ByteArray.readInt(m_data, m_ptr);

            if (iconID != 0)
            {
                iconTitleNormal = m_database.getBitmap(iconID);
            }
            m_ptr += 4;
        }

        if (len >= 32)
        {
            int iconID = ByteArray.readInt(m_data, m_ptr);

            if (iconID != 0)
            {
                iconTitleFocused = m_database.getBitmap(iconID);
            }
            m_ptr += 4;
        }

        if (len >= 36)
        {
            int iconID = ByteArray.readInt(m_data, m_ptr);

            if (iconID != 0)
            {
                iconTitleDisabled = m_database.getBitmap(iconID);
            }
            m_ptr += (len - 32);
        }

        if (iconTitleNormal != null)
        {
            pBtn.addMode(modeID, iconTitleNormal, iconTitleFocused, iconTitleDisabled, iconNormal, iconFocused, iconDisabled);
        }
        else
        {
            pBtn.addMode(modeID, title, iconNormal, iconFocused, iconDisabled);
        }
    }

    private final void
    decodeStaticTextControl(StaticText control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (len >= 8) {
            int textID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            String text = m_database.getString(textID);

            if (isHTML(text)) {
                control.setText(HTML.fromHTML(text));
            } else {
                control.setText(text);
            }
        }

        if (len >= 12) {
            int justificationFlag = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            if ((justificationFlag & STATIC_TEXT_FLAG_JUSTIFY_LEFT) != 0) {
                control.setAlignment(0);
            } else if ((justificationFlag & STATIC_TEXT_FLAG_JUSTIFY_RIGHT) != 0) {
                control.setAlignment(1);
            } else if ((justificationFlag & STATIC_TEXT_FLAG_JUSTIFY_CENTER) != 0) {
                control.setAlignment(2);
            }
        }

        if (len >= 16) {
            int enabledTextColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            enabledTextColor = convertDefaultColor(enabledTextColor, control);
            control.setStyleColor(6, enabledTextColor);
        }

        if (len >= 20) {
            int textOutlineColor = ByteArray.readInt(m_data, m_ptr);
            textOutlineColor = convertDefaultColor(textOutlineColor, control);
            control.setStyleColor(7, textOutlineColor);
            m_ptr += (len - 16);
        }
    }

    private final void
    decodeStaticTextBox(StaticTextBox control)
    {
        String text = null;

        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (len >= 8) {
            int textID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            text = m_database.getString(textID);

            if (isHTML(text)) {
                control.setText(HTML.fromHTML(text));
            } else {
                control.setText(text);
            }
        }

        if (len >= 12) {
            int justificationFlag = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            if ((justificationFlag & STATIC_TEXT_FLAG_JUSTIFY_LEFT) != 0) {
                control.setAlignment(0);
            } else if ((justificationFlag & STATIC_TEXT_FLAG_JUSTIFY_RIGHT) != 0) {
                control.setAlignment(2);
            } else if ((justificationFlag & STATIC_TEXT_FLAG_JUSTIFY_CENTER) != 0) {
                control.setAlignment(1);
            }
        }

        if (len >= 16) {
            int enabledTextColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            enabledTextColor = convertDefaultColor(enabledTextColor, control);
            control.setStyleColor(6, enabledTextColor);
        }

        if (len >= 20) {
            int textOutlineColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            textOutlineColor = convertDefaultColor(textOutlineColor, control);
            control.setStyleColor(7, textOutlineColor);
        }

        // Line spacing is a single byte
        if (len >= 21) {
            byte lineSpacing = (byte) (m_data[m_ptr] & 0xff);
            control.setLineSpacing(lineSpacing);
            m_ptr += (len - 20);
        }
    }

    static boolean
    isHTML(String t)
    {
        boolean isHTML = false;
        String lc = "<html>";
        if (t != null && t.regionMatches(true, 0, lc, 0, 6)) {
            isHTML = true;
        }
        return isHTML;
    }

    private final void
    decodeEditTextControl(EditText control, int type, Window dialog)
    {
        TextInputFilter filt = null;
        int flags = 0;
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (len >= 8) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            if ((flags & EDIT_TEXT_FLAG_ADVANCE_FOCUS) != 0) {
                control.setAdvanceFocusOnReturnKey(true);
            }
            if ((flags & EDIT_TEXT_FLAG_AUTO_CAP) != 0) {
                control.setAutoCap(true);
            }
            if ((flags & EDIT_TEXT_FLAG_AUTO_TEXT) != 0) {
                control.setAutoText(true);
            }
            if ((flags & EDIT_TEXT_FLAG_AUTO_RESIZE) != 0) {
                control.setAutoResize(true);
            }
            if ((flags & EDIT_TEXT_FLAG_DONT_ACCEPT_KEY_REPEATS) != 0) {
                control.setAcceptKeyRepeats(false);
            }
            if ((flags & EDIT_TEXT_FLAG_JUSTIFY_LEFT) != 0) {
                control.setAlignment(0);
            } else if ((flags & EDIT_TEXT_FLAG_JUSTIFY_CENTER) != 0) {
                control.setAlignment(1);
            } else if ((flags & EDIT_TEXT_FLAG_JUSTIFY_RIGHT) != 0) {
                control.setAlignment(2);
            }
            if ((flags & EDIT_TEXT_FLAG_READ_ONLY) != 0) {
                control.setEditable(false);
            }
            if ((flags & EDIT_TEXT_FLAG_NUMERIC_ONLY) != 0) {
                filt = attachFilter(filt, TextInputFilter.newNumericFilter());
                control.setUseOverlay(true);
            }
            if ((flags & EDIT_TEXT_FLAG_ALPHA_ONLY) != 0) {
                filt = attachFilter(filt, TextInputFilter.newAlphaFilter());
            }
            if ((flags & EDIT_TEXT_FLAG_EMAIL_ADDRESS) != 0) {
                filt = attachFilter(filt, TextInputFilter.newEmailAddressFilter());
            }
            if ((flags & EDIT_TEXT_FLAG_IGNORE_NEWLINES) != 0) {
                filt = attachFilter(filt, TextInputFilter.newNewlineFilter());
            }
            if ((flags & EDIT_TEXT_FLAG_ALL_CAPS) != 0) {
                filt = attachFilter(filt, TextInputFilter.newAllCapsFilter());
            }
            if ((flags & EDIT_TEXT_FLAG_INITIAL_CAPS) != 0) {
                filt = attachFilter(filt, TextInputFilter.newInitialCapsFilter());
            }
            if ((flags & EDIT_TEXT_FLAG_CAN_SUPER_FOCUS) != 0) {
                control.setCanSuperFocus(true);
            }
        }

        if (len >= 12) {
            int max = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            if (max > 0) {
                filt = attachFilter(filt, TextInputFilter.newLengthFilter(max));
            }
        }

        if (len >= 16) {
            int textID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            String text = m_database.getString(textID);
            if (isHTML(text)) {
                control.setText(HTML.fromHTML(text));
            } else {
                control.setText(text);
            }
            control.setInsertionPoint(0);
        }

        if (len >= 20) {
            int enabledTextColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            enabledTextColor = convertDefaultColor(enabledTextColor, control);
            control.setStyleColor(6, enabledTextColor);
        }

        if (len >= 24) {
            int disabledTextColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            disabledTextColor = convertDefaultColor(disabledTextColor, control);
            control.setStyleColor(14, disabledTextColor);
        }

        if (len >= 28) {
            int lineCount = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            int h = control.getHeightForLines(lineCount);
            control.setHeight(h);
        }

        if (len >= 32) {
            int emptyLabelID = ByteArray.readInt(m_data, m_ptr);
            String text = m_database.getString(emptyLabelID);
            if (isHTML(text)) {
                control.setLabelWhenEmpty(HTML.fromHTML(text));
            } else {
                control.setLabelWhenEmpty(text);
            }
            m_ptr += (len - 28);
        }

        if (filt != null) {
            control.setInputFilter(filt);
        }
        if ((flags & EDIT_TEXT_FLAG_INITIALLY_SELECT_ALL) != 0) {
            control.setSelectAllOnFocus(true);
        }

        if (type == CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD) {
            TypeAheadTextField tatField = (TypeAheadTextField)control;
            tatField.setListener(dialog);
        }
    }

    static TextInputFilter
    attachFilter(TextInputFilter a, TextInputFilter b)
    {
        if (a == null) {
            return b;
        }
        a.attach(b);
        return a;
    }

    private final void
    decodeCheckBoxControl(CheckBox control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int flags = 0;

        if (len >= 8) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 4);
        }
        if ((flags & CHECK_BOX_MULTI_LINE) != 0) {
            control.setMultiline(true);
        }
    }

    /**
     * This uses the same resource structure as a CheckBox control.
     */
    private final void
    decodeRadioButtonControl(RadioButton control)
    {
        decodeCheckBoxControl(control);
    }

    private final void
    decodeProgressBarControl(ProgressBar control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int minValue = 0;
        int maxValue = 100;

        if (len >= 8) {
            minValue = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 12) {
            maxValue = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 8);
        }

        control.setMinValue(minValue);
        control.setMaxValue(maxValue);
    }

    private final void
    decodeScrollBarControl(Scrollbar control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (len >= 8) {
            int flags = ByteArray.readInt(m_data, m_ptr);
            boolean isFloating = false;

            if ((flags & SCROLL_BAR_FLAG_FLOATING) != 0) {
                isFloating = true;
            }

            control.setFloating(isFloating);
            m_ptr += (len - 4);
        }
    }

    private final void
    decodeSliderControl(Slider control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int minValue = 0, maxValue = 100;
        int descriptionID = 0;
        int flags = 0;
        int labelLeftID = 0;
        int labelRightID = 0;
        int sliderWidth = -1;

        if (len >= 8) {
            minValue = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 12) {
            maxValue = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 16) {
            descriptionID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 20) {
            sliderWidth = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 24) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            if ((flags & FLAG_SLIDER_COMPRESSED) != 0) {
                int origW = control.getWidth();
                control.setSliderType(1);
                control.setWidth(origW);
            }
        }
        if (len >= 28) {
            labelLeftID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 32) {
            labelRightID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 28);
        }

        if (sliderWidth != -1) {
            int origW = control.getWidth();
            if ((flags & FLAG_SLIDER_WIDTH_PCT) != 0) {
                sliderWidth = sliderWidth * control.getParent().getWidth() / 100;
            }
            control.setSliderPortionWidth(sliderWidth);
            control.setWidth(origW);
        }

        control.setMinValue(minValue);
        control.setMaxValue(maxValue);
        if (descriptionID != 0) {
            String description = m_database.getString(descriptionID);
            control.setDescription(description);
        }

        if (labelLeftID != 0 || labelRightID != 0) {
            String labelLeft = null, labelRight = null;

            if (labelLeftID != 0) {
                labelLeft = m_database.getString(labelLeftID);
            }
            if (labelRightID != 0) {
                labelRight = m_database.getString(labelRightID);
            }
            control.setLabels(labelLeft, labelRight);
        }
    }

    private final void
    decodeActiveListView(ActiveListView control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int itemHeight = 1;
        int flags = 0;

        if (len >= 8) {
            itemHeight = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            flags = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            m_ptr += (len - 8);
        }

        control.setItemHeight(itemHeight);
        if ((flags & FLAG_DOES_NOT_HAVE_SCROLL_BAR) != 0) {
            control.setHasScrollbar(false);
        }
    }

    private final void
    decodeLinkView(LinkView control, int controlFlags)
    {
        if ((controlFlags & CONTROL_FLAG_DOES_NOT_HAVE_BORDER) != 0) {
            control.setHasBorder(false);
        }
        skipSpecificControlOptions();
    }

    private final void
    decodeImageView(ImageView control)
    {
        Bitmap bitmap = null;
        int flags = 0;
        int bitmapArrayIndex = 0;
        int alpha = 255;

        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int bitmapID = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (len >= 12) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 16) {
            bitmapArrayIndex = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        if (len >= 20) {
            alpha = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 16);
        }

        if (bitmapID != 0) {
            if ((flags & IMAGE_FLAG_BITMAP_FROM_ARRAY) != 0) {
                bitmap = m_database.getBitmapFromArray(bitmapID, bitmapArrayIndex);
            } else {
                control.setImage(m_database.getBitmap(bitmapID));
            }
        } else if ((flags & IMAGE_FLAG_USE_STOP_ICON) != 0) {
            bitmap = ResourceDatabase.getSysBitmap(-1428);
        } else if ((flags & IMAGE_FLAG_USE_NOTE_ICON) != 0) {
            bitmap = ResourceDatabase.getSysBitmap(-1427);
        } else if ((flags & IMAGE_FLAG_USE_CAUTION_ICON) != 0) {
            bitmap = ResourceDatabase.getSysBitmap(-1433);
        } else if ((flags & IMAGE_FLAG_USE_TRASH_ICON) != 0) {
            bitmap = ResourceDatabase.getSysBitmap(-1184);
        }

        if (bitmap != null) {
            control.setImage(bitmap);
        }

        control.setAlpha(alpha);
    }

    private final void
    decodeRadioButtonGroup(RadioGroup control, CharSequence title, int defaultIndex)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        short buttonCount = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        short buttonSpacing = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        CharSequence[] buttonLabels = new CharSequence[buttonCount];
        int[] buttonIDs = new int[buttonCount];
        boolean multiline = false;

        if (len > 8) {
            int flags = ByteArray.readInt(m_data, m_ptr);
            if ((flags & RADIO_GROUP_FLAG_MULTI_LINE) != 0) {
                multiline = true;
            }
            m_ptr += len - 8;
        }

        int i = 0;
        while (i < buttonCount) {
            int len2 = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            int str = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            if (len2 >= 12) {
                int id = ByteArray.readInt(m_data, m_ptr);
                m_ptr += len2 - 8;
                buttonIDs[i] = id;
            } else {
                // Auto assign
                buttonIDs[i] = 0;
            }
            String buttonLabel = m_database.getString(str);
            if (isHTML(buttonLabel)) {
                buttonLabels[i] = HTML.fromHTML(buttonLabel);
            } else {
                buttonLabels[i] = buttonLabel;
            }
            i++;
        }

        control.setLabels(title, buttonLabels, buttonIDs,  defaultIndex, buttonSpacing,
                          multiline);
    }

    private final void
    decodeCheckBoxGroup(CheckBoxGroup control, CharSequence title)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        short buttonCount = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        short buttonSpacing = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        CharSequence[] buttonLabels = new CharSequence[buttonCount];
        int[] buttonState = new int[buttonCount];
        int[] buttonIDs = new int[buttonCount];
        boolean multiline = false;

        if (len > 8) {
            int flags = ByteArray.readInt(m_data, m_ptr);
            if ((flags & CHECK_BOX_GROUP_FLAG_MULTI_LINE) != 0) {
                multiline = true;
            }
            m_ptr += len - 8;
        }

        int i = 0;
        while (i < buttonCount) {
            int len2 = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            int str = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            short ctrlFlags = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            short ctrlId = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
            buttonState[i] = (ctrlFlags & CHECK_BOX_IN_GROUP_FLAG_CHECKED ) != 0 ? 1 : 0;
            buttonIDs[i] = (int) ctrlId;
            if (len2 > 12) {
                m_ptr += len2 - 12;
            }
            String buttonLabel = m_database.getString(str);
            if (isHTML(buttonLabel)) {
                buttonLabels[i] = HTML.fromHTML(buttonLabel);
            } else {
                buttonLabels[i] = buttonLabel;
            }
            i++;
        }

        control.setCheckBoxLabels(title, buttonLabels, buttonState, buttonIDs, buttonSpacing,
                                  multiline);
    }

    private final void
    decodeGroupBox(GroupBox control, Window dialog, Font font)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        short count = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        short onOffCtrlID = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;

        int flags = 0;
        int onOffPos = 0;
        View[] saveMap = null;

        if (len >= 12) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            if ((flags & ON_OFF_CONTROL_TOP_POSITION) != 0) {
                onOffPos = 0;
            } else if ((flags & ON_OFF_CONTROL_LEFT_POSITION) != 0) {
                onOffPos = 1;
            }

            if (len > 12) {
                m_ptr += len - 12;
            }
        }

        if (count > 0) {
            saveMap = m_viewFocusMap;
            m_viewFocusMap = new View[count + 1];
        }

        int index = 0;
        while (index < count) {
            decodeControl(dialog, control, font);
            if (onOffCtrlID != 0) {
                Control child = (Control)control.getChildWithID(onOffCtrlID);
                if (child != null) {
                    control.setOnOffControl(child, onOffPos, true);
                    onOffCtrlID = 0;
                }
            }
            index++;
        }

        adjustFocusOrder(control, count, 0);

        if (saveMap != null) {
            m_viewFocusMap = saveMap;
        }
    }

    private final void
    decodeLabeledGrid(LabeledGrid control, Window dialog, Font font)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        short maxChildID = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;

        char rowCount = (char) (m_data[m_ptr] & 0xff);
        m_ptr++;

        char colFlags = (char) (m_data[m_ptr] & 0xff);
        m_ptr++;

        if (len >= 12) {
            short hOffset = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            short vOffset = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            control.setHorizontalGap(hOffset);
            control.setVerticalGap(vOffset);
            m_ptr += (len - 12);
        }

        if ((colFlags & LABELED_GRID_FLAG_FIXED_LEFT) != 0) {
            control.setColWidthType(1, 1);
        }

        if ((colFlags & LABELED_GRID_FLAG_FIXED_RIGHT) != 0) {
            control.setColWidthType(2, 1);
        }

        View labelView = null;
        View leftView = null;
        View rightView = null;
        int i = 0;
        while (i < rowCount) {
            int len2 = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            short viewCount = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            short rowID = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            int rowFlags = 0;
            if (len2 >= 12) {
                rowFlags = ByteArray.readInt(m_data, m_ptr);
                m_ptr += (len2 - 8);
            }

            leftView = rightView = null;

            labelView = decodeControl(dialog, control, font);
            if (viewCount > 0) {
                leftView = decodeControl(dialog, control, font);
            }
            if (viewCount > 1) {
                rightView = decodeControl(dialog, control, font);
            }
            control.addedRow(rowID, labelView, leftView, rightView, rowFlags);

            i++;
        }
    }

    private final void
    decodeIconPicker(IconPicker control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        short count = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;

        char maxColumns = (char) (m_data[m_ptr] & 0xff);
        m_ptr++;

        char cellWidth = (char) (m_data[m_ptr] & 0xff);
        m_ptr++;

        char cellHeight = cellWidth;
        if (len > 8) {
            cellHeight = (char) (m_data[m_ptr] & 0xff);
            m_ptr += (len - 8);
        }

        control.setMaxColumns(maxColumns);
        control.setIconCellSize(cellWidth, cellHeight);

        int i = 0;
        while (i < count) {
            int len2 = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            int bitmapID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len2 - 4);

            Bitmap bitmap = m_database.getBitmap(bitmapID);
            control.addIcon(bitmap);
            i++;
        }
    }

    private final void
    decodeListView(ListView control, Container parent, Window dialog)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        short flags = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        short count = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;

        m_ptr += (len - 8);
        if ((flags & LIST_VIEW_FLAG_HAS_SCROLL_BAR) != 0) {
            control.setHasScrollbar(true);
        }

        int i = 0;
        while (i < count) {
            int len2 = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            int strID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            int event = Integer.MIN_VALUE;
            int evtData = m_eventData;
            int evtWhat = 0;
            int listenerFlag = 0;
            int iconID = 0;

            String text = m_database.getString(strID);

            if (len2 >= 12) {
                event = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;
            }
            if (len2 >= 16) {
                evtData = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;
            }
            if (len2 >= 20) {
                evtWhat = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;
            }
            if (len2 >= 24) {
                int flags2 = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;

                listenerFlag = flags2;
            }
            if (len2 >= 28) {
                iconID = ByteArray.readInt(m_data, m_ptr);
                m_ptr += (len2 - 24);
            }

            Listener listener = null;
            if ((listenerFlag & LIST_ITEM_FLAG_EVENT_LISTENER_IS_APP) != 0) {
                listener = Application.getCurrentApp();
            } else if ((listenerFlag & LIST_ITEM_FLAG_EVENT_LISTENER_IS_CONTAINER) != 0) {
                listener = parent;
            } else if ((listenerFlag & LIST_ITEM_FLAG_EVENT_LISTENER_IS_WINDOW) != 0) {
                listener = dialog;
            } else {
                listener = m_listener;
            }
            MenuItem mi = control.addItem(text, listener, event, evtWhat, evtData, m_eventArg);
            Bitmap icon = null;
            if ((listenerFlag & LIST_ITEM_FLAG_ICON_TRASH) != 0) {
                icon = Bitmaps.get(-3070);
            } else if ((listenerFlag & LIST_ITEM_FLAG_ICON_SOUND) != 0) {
                icon = Bitmaps.get(-3060);
            } else if ((listenerFlag & LIST_ITEM_FLAG_ICON_MAIL) != 0) {
                icon = Bitmaps.get(-3030);
            } else if ((listenerFlag & LIST_ITEM_FLAG_ICON_SMS) != 0) {
                icon = Bitmaps.get(-1174);
            } else if ((listenerFlag & LIST_ITEM_FLAG_ICON_MMS) != 0) {
                icon = Bitmaps.get(-1225);
            } else if ((listenerFlag & LIST_ITEM_FLAG_ICON_IM) != 0) {
                icon = Bitmaps.get(-1172);
            } else if ((listenerFlag & LIST_ITEM_FLAG_ICON_PHOTO) != 0) {
                icon = Bitmaps.get(-3010);
            } else if ((listenerFlag & LIST_ITEM_FLAG_ICON_ADDRESS_BOOK) != 0) {
                icon = Bitmaps.get(-3000);
            } else if (iconID != 0) {
                icon = m_database.getBitmap(iconID);
            }

            if(icon != null) {
                mi.setIcon(icon);
            }
            i++;
        }

        if ((flags & LIST_VIEW_FLAG_AUTO_RESIZE) != 0) {
            control.autoResize(true);
        }
    }

    private final void
    decodeNumberEditor(NumberEditor control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int minValue = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int maxValue = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int flags = 0;

        if (len >= 16) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 12);
        }

        boolean wrap = false;
        if ((flags & NUMBER_EDITOR_FLAG_DONT_WRAP) == 0) {
            wrap = true;
        }

        control.setRange(minValue, maxValue);
        control.setWrap(wrap);
    }

    private final void
    decodePopupMenu(PopupMenu control, Window textEditBaseWindow)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int menuID = ByteArray.readInt(m_data, m_ptr);
        m_ptr += (len - 4);

        if (menuID != 0) {
            m_database.addToMenuFromResource(control, menuID, m_listener, textEditBaseWindow);
        }
    }

    /**
     * @param xSet True if the width was set
     * @param ySet True if the height was set
     */
    private final void
    decodeAnimatedBitmapView(AnimatedBitmapView pView, boolean xSet, boolean ySet)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int flags = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (len >= 12)
        {
            int resID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;

            int index = 0;
            if (len >= 16)
            {
                index = ByteArray.readInt(m_data, m_ptr);
                m_ptr += (len - 12);
            }

            if (resID != 0)
            {
                // Creation flags: pre-decode 1, conserve memory 2
                int resFlags = 0;
                if ((flags & ANIMATED_BITMAP_VIEW_PRE_DECODE) != 0)
                {
                    resFlags |= 1;
                }
                if ((flags & ANIMATED_BITMAP_VIEW_CONSERVE_MEM) != 0)
                {
                    resFlags |= 2;
                }

                AnimatedBitmap animation;
                if ((flags & ANIMATED_BITMAP_VIEW_FROM_ARRAY) != 0)
                {
                    animation = m_database.getAnimatedBitmapFromArray(resID, index, resFlags);
                }
                else
                {
                    animation = m_database.getAnimatedBitmap(resID, resFlags);
                }

                int origW = pView.getWidth();
                int origH = pView.getHeight();
                pView.setAnimation(animation);

                if (xSet || ySet) {
                    if (!xSet) {
                        origW = pView.getWidth();
                    }
                    if (!ySet) {
                        origH = pView.getHeight();
                    }
                    pView.setSize(origW, origH);
                }
            }
        }

        boolean loop = false;
        if ((flags & ANIMATED_BITMAP_VIEW_LOOP) != 0)
        {
            loop = true;
        }

        pView.setLoop(loop);
    }

    private final void
    decodeIconLabel(IconLabel control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int iconID = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        int flags = 0;
        int buttonStrID = 0;
        Bitmap icon = m_database.getBitmap(iconID);

        if (len >= 12) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (len >= 16) {
            buttonStrID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 12);
            String buttonName = m_database.getString(buttonStrID);
            control.addButton(buttonName);
        }

        control.setIcon(icon);
        if ((flags & ICON_LABEL_FLAG_ALIGN_CENTER) != 0) {
            control.setIconVerticalAlignment(0);
        } else if ((flags & ICON_LABEL_FLAG_ALIGN_TOP) != 0) {
            control.setIconVerticalAlignment(1);
        } else if ((flags & ICON_LABEL_FLAG_ALIGN_BOTTOM) != 0) {
            control.setIconVerticalAlignment(2);
        }
    }

    private final void
    decodeDatePicker(DatePicker control)
    {
        control.setDate(new Date());
        skipSpecificControlOptions();
    }

    private final void
    decodeDateEditor(DateTimeEditor control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int flags = DATE_EDITOR_FLAG_MEDIUM_DATE;

        if (len >= 8) {
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += (len - 4);
        }

        int style = 2;
        if ((flags & DATE_EDITOR_FLAG_SHORT_DATE) != 0) {
            style = 1;
        } else if ((flags & DATE_EDITOR_FLAG_MEDIUM_DATE) != 0) {
            style = 2;
        } else if ((flags & DATE_EDITOR_FLAG_LONG_DATE) != 0) {
            style = 3;
        } else if ((flags & DATE_EDITOR_FLAG_LONG_TIME) != 0) {
            style = 4;
        }

        control.setFormat(style);
        control.setDate(new Date());
    }

    private final void
    decodeContainer(Container control, Window dialog, Font font)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        short count = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        short idCount = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        View[] saveMap = null;

        // Skip any extra header bytes
        if (len > 8) {
            m_ptr += len - 8;
        }
        if (count > 0) {
            saveMap = m_viewFocusMap;
            m_viewFocusMap = new View[count + 1];
        }

        int index = 0;
        while (index < count) {
            decodeControl(dialog, control, font);
            index++;
        }

        adjustFocusOrder(control, count, 0);

        if (saveMap != null) {
            m_viewFocusMap = saveMap;
        }
    }

    private final void
    decodeRoundRectContainer(RoundRectContainer control, Window dialog, Font font)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        short count = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        short idCount = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;
        View[] saveMap = null;

        if (len >= 12) {
            // Frame color
            int frameColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            frameColor = convertDefaultColor(frameColor, control);
            control.setFrameColor(frameColor);
        }
        if (len >= 16) {
            // Fill color
            int fillColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            fillColor = convertDefaultColor(fillColor, control);
            control.setFillColor(fillColor);
        }
        if (len >= 20) {
            // Corner radius
            short radius = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // Pen size
            short penSize = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            control.setArc(radius, radius);
            control.setFramePenSize(penSize);

        }
        if (len > 20) {
            m_ptr += len - 20;
        }
        if (count > 0) {
            saveMap = m_viewFocusMap;
            m_viewFocusMap = new View[count + 1];
        }

        int index = 0;
        while (index < count) {
            decodeControl(dialog, control, font);
            index++;
        }

        adjustFocusOrder(control, count, 0);

        if (saveMap != null) {
            m_viewFocusMap = saveMap;
        }
    }

    private final void
    decodeScrollView(ScrollView control, Window dialog, Font font)
    {
        decodeContainer(control, dialog, font);

        control.calcBottom();
    }

    private final void
    decodeRingTonePicker(RingTonePicker control, String title)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (len >= 8) {
            // UnusedFlags
            m_ptr += 4;
        }

        if (len >= 12) {
            // NoneString
            int stringID = ByteArray.readInt(m_data, m_ptr);
            if (stringID != 0) {
                String noneString = m_database.getString(stringID);
                control.setNoneString(noneString);
            }
            m_ptr += (len - 8);
        }

        if (title != null && title.length() > 0) {
            if (isHTML(title)) {
                control.setTitle(HTML.fromHTML(title));
            } else {
                control.setTitle(title);
            }
        }

        control.initFromResource();
    }

    /**
     * Line
     * Oval
     * Rect
     * RoundRect
     */
    private final void
    decodeShape(Geometry control)
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        int shape = m_data[m_ptr] & 0xff;
        m_ptr++;

        // only used for RoundRect
        int arc = m_data[m_ptr] & 0xff;
        m_ptr++;

        int flags = ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;

        if (shape == SHAPE_TYPE_ROUND_RECT) {
            RoundedRect r = (RoundedRect)control;
            r.setArc(arc, arc);
        } else if (shape == SHAPE_TYPE_LINE) {
            Line l = (Line)control;

            if ((flags & SHAPE_FLAG_HORIZONTAL) != 0) {
                l.setLineType(1);
            } else if ((flags & SHAPE_FLAG_VERTICAL) != 0) {
                l.setLineType(2);
            } else if ((flags & SHAPE_FLAG_TOP_LEFT_DIAG) != 0) {
                l.setLineType(3);
            } else if ((flags & SHAPE_FLAG_TOP_RIGHT_DIAG) != 0) {
                l.setLineType(4);
            }
        }

        boolean framed = false;
        if ((flags & SHAPE_FLAG_FRAMED) != 0) {
            framed = true;
        }
        control.setFramed(framed);

        boolean filled = false;
        if ((flags & SHAPE_FLAG_FILLED) != 0) {
            filled = true;
        }
        control.setFilled(filled);

        if (len >= 12) {
            // Frame color
            int frameColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            frameColor = convertDefaultColor(frameColor, control);
            control.setFrameColor(frameColor);
        }

        if (len >= 16) {
            // Fill color
            int fillColor = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
            fillColor = convertDefaultColor(fillColor, control);
            control.setFillColor(fillColor);
        }

        if (len > 16) {
            m_ptr += len - 16;
        }
    }

    private final void
    skipSpecificControlOptions()
    {
        int len = ByteArray.readInt(m_data, m_ptr);
        m_ptr += len;
    }

    private final Font
    getFont(int fontType, int fontResID)
    {
        return getFont(m_database, fontType, fontResID);
    }

    /**
     * @param database A resource database that would contain a string
     * referring to a font that might be needed to decode the control.
     */
    public static Font
    getFont(ResourceDatabase database, int fontType, int fontResID)
    {
        switch (fontType) {
        case FONT_NOT_SPECIFIED:
            return null;
        case FONT_SYSTEM:
            return Font.findSystemFont();
        case FONT_BOLD_SYSTEM:
            return Font.findBoldSystemFont();
        case FONT_ITALIC_SYSTEM:
            return Font.findItalicSystemFont();
        case FONT_BOLD_ITALIC_SYSTEM:
            return Font.findBoldItalicSystemFont();
        case FONT_OUTLINE_SYSTEM:
            return Font.findOutlineSystemFont();
        case FONT_BOLD_OUTLINE_SYSTEM:
            return Font.findBoldOutlineSystemFont();
        case FONT_NAMED_SHORT_ID:
        case FONT_NAMED_INT_ID:
            {
                String fontName = database.getString(fontResID);
                return Font.findFont(fontName);
            }
        default:
            return null;
        }
    }

    private final void
    setViewVerticalPosition(Window dialog, Container parent, View view,
                            char verticalPositionOption, byte vertDiff,
                            short vertPos, boolean forDialog,
                            boolean dynamic)
    {
        View comp;

        switch (verticalPositionOption) {
          case POSITION_EXPLICIT_TOP:
          case POSITION_EXPLICIT_BOTTOM:
            if (forDialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                vertPos += dimen.top;
            }

            // Get the control's bounds relative to its window
            Rect r = new Rect(0, 0, 0, 0);
            r = view.localToWindow(r);
            int windowOffset = r.top - view.getTop();

            if (verticalPositionOption == POSITION_EXPLICIT_TOP) {
                view.setTop(vertPos - windowOffset);
            } else {
                view.setBottom(vertPos - windowOffset);
            }
            break;

          case POSITION_ABOVE_CONTROL:
            comp = getDescendantWithID(dialog, vertPos);
            Layout.positionAbove(view, comp, vertDiff);
            if (dynamic) {
                view.setDynamicPosition(100, comp, vertDiff);
            }
            break;

          case POSITION_BELOW_CONTROL:
            comp = getDescendantWithID(dialog, vertPos);
            Layout.positionBelow(view, comp, vertDiff);
            if (dynamic) {
                view.setDynamicPosition(101, comp, vertDiff);
            }
            break;

          case POSITION_ALIGN_TOP_WITH_CONTROL:
            comp = getDescendantWithID(dialog, vertPos);
            Layout.alignTopWithDiff(view, comp, vertDiff);
            if (dynamic) {
                view.setDynamicPosition(102, comp, vertDiff);
            }
            break;

          case POSITION_ALIGN_BOTTOM_WITH_CONTROL:
            comp = getDescendantWithID(dialog, vertPos);
            Layout.alignBottomWithDiff(view, comp, vertDiff);
            if (dynamic) {
                view.setDynamicPosition(103, comp, vertDiff);
            }
            break;

          case POSITION_ALIGN_VERTICALLY_WITH_CONTROL:
            comp = getDescendantWithID(dialog, vertPos);
            Layout.alignVertical(view, comp);
            if (dynamic) {
                view.setDynamicPosition(104, comp, 0);
            }
            break;

          case POSITION_ALIGN_WITH_PARENT_TOP:
            if (forDialog && parent == dialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                vertDiff += dimen.top;
            }
            view.setTop(vertDiff);
            break;

          case POSITION_ALIGN_WITH_PARENT_BOTTOM:
            if (forDialog && parent == dialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                vertDiff += dialog.getHeight() - dimen.bottom;
            }
            view.setBottom(parent.getHeight() - vertDiff);
            if (dynamic) {
                view.setDynamicPosition(106, null, vertDiff);
            }
            break;

          case POSITION_CENTER_VERTICALLY:
            Layout.centerVerticalInParent(view, parent);
            if (dynamic) {
                view.setDynamicPosition(107, null, 0);
            }
            break;

          case POSITION_VERTICAL_FRAME_BUTTON:
            // The decoding is done in decodeFrameButton
            break;

          case POSITION_ALIGN_BASELINE_WITH_CONTROL:
            comp = getDescendantWithID(dialog, vertPos);
            Layout.alignBaseline((Control)view, (Control)comp);
            if (dynamic) {
                view.setDynamicPosition(105, comp, 0);
            }
              break;

          default:
            DEBUG.p("Unknown vertical position option: " + Integer.toString(verticalPositionOption));
            break;
        }
    }

    private final View
    getDescendantWithID(Window dialog, int id) {
        return dialog.getDescendantWithID(id + mIDOffset);
    }

    private final void
    setViewHorizontalPosition(Window dialog, Container parent, View view,
                              char horzPosOpt, byte horzDiff, short horzPos,
                              boolean forDialog, boolean dynamic)
    {
        View comp;

        switch (horzPosOpt) {
          case POSITION_EXPLICIT_LEFT:
          case POSITION_EXPLICIT_RIGHT:
            if (forDialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                horzPos += dimen.left;
            }

            // Get control's bounds relative to its window
            Rect r = new Rect(0, 0, 0, 0);
            r = view.localToWindow(r);
            int pillarboxOffset = r.left - view.getLeft();

            if (horzPosOpt == POSITION_EXPLICIT_LEFT) {
                view.setLeft(horzPos - pillarboxOffset);
            } else {
                view.setRight(horzPos - pillarboxOffset);
            }
            break;

          case POSITION_TO_LEFT_OF_CONTROL:
            comp = getDescendantWithID(dialog, horzPos);
            Layout.positionToLeft(view, comp, horzDiff);
            if (dynamic) {
                view.setDynamicPosition(1, comp, horzDiff);
            }
            break;

          case POSITION_TO_RIGHT_OF_CONTROL:
            comp = getDescendantWithID(dialog, horzPos);
            Layout.positionToRight(view, comp, horzDiff);
            if (dynamic) {
                view.setDynamicPosition(2, comp, horzDiff);
            }
            break;

          case POSITION_ALIGN_LEFT_WITH_CONTROL:
            comp = getDescendantWithID(dialog, horzPos);
            Layout.alignLeftWithDiff(view, comp, horzDiff);
            if (dynamic) {
                view.setDynamicPosition(3, comp, horzDiff);
            }
            break;

          case POSITION_ALIGN_RIGHT_WITH_CONTROL:
            comp = getDescendantWithID(dialog, horzPos);
            Layout.alignRightWithDiff(view, comp, horzDiff);
            if (dynamic) {
                view.setDynamicPosition(4, comp, horzDiff);
            }
            break;

          case POSITION_ALIGN_HORIZONTALLY_WITH_CONTROL:
            comp = getDescendantWithID(dialog, horzPos);
            Layout.alignHorizontal(view, comp);
            if (dynamic) {
                view.setDynamicPosition(5, comp, 0);
            }
            break;

          case POSITION_CENTER_HORIZONTALLY:
            Layout.centerHorizontalInParent(view, parent);
            if (dynamic) {
                view.setDynamicPosition(7, null, 0);
            }
            break;

          case POSITION_ALIGN_WITH_PARENT_LEFT:
            if (forDialog && parent == dialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                horzDiff += dimen.left;
            }
            view.setLeft(horzDiff);
            break;

          case POSITION_ALIGN_WITH_PARENT_RIGHT:
            if (forDialog && parent == dialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                horzDiff += dialog.getWidth() - dimen.right;
            }
            view.setRight(parent.getWidth() - horzDiff);
            if (dynamic) {
                view.setDynamicPosition(6, null, horzDiff);
            }
            break;

          case POSITION_HORIZONTAL_FRAME_BUTTON:
            // Handled in decodeFrameButton()
            break;

          default:
            DEBUG.p("Unknown horizontal position option: " + Integer.toString(horzPosOpt));
            break;
        }
    }

    private final void
    setViewWidth(Window dialog, Container parent, View view, int viewType,
                 int widthOpt, int width, boolean forDialog)
    {
        int w = -1;

        switch (widthOpt) {
          case CONTROL_WIDTH_AUTO:
            switch(viewType) {
              case CONTROL_TYPE_CONTAINER:
                ((Container)view).snapWidthToChildren(0);
                break;
              case CONTROL_TYPE_BUTTON:
              case CONTROL_TYPE_MULTI_MODE_BUTTON:
                ((Button)view).resizeWidthToFit();
                break;
              case CONTROL_TYPE_GROUP_BOX:
                // Default is 100 - you'll need to calculate an appropriate width
                view.setWidth(100);
                break;
              case CONTROL_TYPE_LABELED_GRID:
                ((LabeledGrid)view).resizeWidthToFit();
                break;
              case CONTROL_TYPE_CHECK_BOX:
                ((CheckBox)view).calcSize();
                break;
              case CONTROL_TYPE_STATIC_TEXT:
                ((StaticText)view).calcSizeToFit();
                break;
              case CONTROL_TYPE_LIST_VIEW:
                ((ListView)view).resizeToFitWidestItem();
                break;
              case CONTROL_TYPE_POPUP_MENU:
                ((PopupMenu) view).resizeToFitLongestItem();
                break;
              case CONTROL_TYPE_SLIDER:
                ((Slider) view).resizeToFit();
                break;
            }
            break;

          case CONTROL_WIDTH_EXPLICIT:
            w = width;
            break;

          case CONTROL_WIDTH_PERCENTAGE:
            if (forDialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                w = dimen.getWidth() * width / 100;
            } else {
                w = parent.getWidth() * width / 100;
            }
            break;

          case CONTROL_WIDTH_MATCH_CONTROL:
            View comp = getDescendantWithID(dialog, width);
            w = comp.getWidth();
            break;

          case CONTROL_WIDTH_FILL_TO_LEFT:
            int left = 0;
            if (forDialog && parent == dialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                left = dimen.left;
            }
            w = view.getRight() - left - width;
            break;

          case CONTROL_WIDTH_FILL_TO_RIGHT:
            int right = 0;
            if (forDialog && parent == dialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                right = dimen.right;
            } else {
                right = parent.getWidth();
            }
            w = right - width - view.getLeft();
            if (view instanceof CheckBox && parent instanceof GroupBox) {
                view.setDynamicWidth(200, parent, width);
            }
            break;
        }

        if (w != -1) {
            if (viewType == CONTROL_TYPE_SCROLL_VIEW) {
                ((ScrollView)view).setActualWidth(w);
            } else if(viewType == CONTROL_TYPE_MULTI_MODE_BUTTON) {
                ((MultiModeButton)view).forceSetSize(w, view.getHeight());
            } else {
                view.setWidth(w);
            }
            if (widthOpt == CONTROL_WIDTH_FILL_TO_LEFT) {
                view.setLeft(width);            // After setWidth location has changed
            }
        }
    }

    private final void
    setViewHeight(Window dialog, Container parent, View view, int viewType,
                  int heightOpt, int height, boolean forDialog)
    {
        int h = -1;

        switch (heightOpt) {
          case CONTROL_HEIGHT_AUTO:
            switch(viewType) {
              case CONTROL_TYPE_CONTAINER:
                ((Container)view).snapHeightToChildren(0);
                break;
              case CONTROL_TYPE_BUTTON:
              case CONTROL_TYPE_MULTI_MODE_BUTTON:
                ((Button)view).resizeHeightToFit();
                break;
              case CONTROL_TYPE_GROUP_BOX:
                ((GroupBox)view).setAutoResize(true);
                break;
              case CONTROL_TYPE_LIST_VIEW:
                ((ListView)view).autoResize(true);
                break;
              case CONTROL_TYPE_SLIDER:
                ((Slider)view).resizeToFit();
                break;
              case CONTROL_TYPE_STATIC_TEXT_BOX:
                StaticTextBox box = (StaticTextBox)view;
                box.setAutoReflowChildren(false);
                box.setAutoResize(true);
                box.setAutoReflowChildren(true);
                break;
            }
            break;

          case CONTROL_HEIGHT_EXPLICIT:
            h = height;
            break;

          case CONTROL_HEIGHT_PERCENTAGE:
            if (forDialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                h = dimen.getHeight() * height / 100;
            } else {
                h = parent.getHeight() * height / 100;
            }
            break;

          case CONTROL_HEIGHT_MATCH_CONTROL:
            View comp = getDescendantWithID(dialog, height);
            h = comp.getHeight();
            break;

          case CONTROL_HEIGHT_FILL_TO_TOP:
            int top = 0;
            if (forDialog && parent == dialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                top = dimen.top;
            }
            h = view.getBottom() - top - height;
            break;

          case CONTROL_HEIGHT_FILL_TO_BOTTOM:
            int bottom = 0;
            if (forDialog && parent == dialog) {
                Rect dimen = ((DialogWindow)dialog).getContentRect();
                bottom = dimen.bottom;
            } else {
                bottom = parent.getHeight();
            }
            h = bottom - height - view.getTop();
            break;
        }

        if (h != -1) {
            if (viewType == CONTROL_TYPE_SCROLL_VIEW) {
                ((ScrollView)view).setActualHeight(h);
            } else if(viewType == CONTROL_TYPE_MULTI_MODE_BUTTON) {
               ((MultiModeButton)view).forceSetSize(view.getWidth(), h);
            } else {
                view.setHeight(h);
            }
            if (heightOpt == CONTROL_HEIGHT_FILL_TO_TOP) {
                view.setTop(height);            // After setHeight this value has changed
            }
        }
    }

    // Maps a DEFAULT_*_COLOR placeholder to the view's style color index.
    private final int
    convertDefaultColor(int col, View view)
    {
        int styleCol = -1;
        switch (col) {
          case DEFAULT_BACKGROUND_COLOR:
            styleCol = 0;
            break;
          case DEFAULT_FOREGROUND_COLOR:
            styleCol = 1;
            break;
          case DEFAULT_FRAME_COLOR:
            styleCol = 2;
            break;
          case DEFAULT_LABEL_COLOR:
            styleCol = 3;
            break;
          case DEFAULT_SECONDARY_FRAME_COLOR:
            styleCol = 4;
            break;
          case DEFAULT_SHADOW_COLOR:
            styleCol = 5;
            break;
          case DEFAULT_TEXT_COLOR:
            styleCol = 6;
            break;
          case DEFAULT_TEXT_OUTLINE_COLOR:
            styleCol = 7;
            break;
          case DEFAULT_DISABLED_BACKGROUND_COLOR:
            styleCol = 8;
            break;
          case DEFAULT_DISABLED_FOREGROUND_COLOR:
            styleCol = 9;
            break;
          case DEFAULT_DISABLED_FRAME_COLOR:
            styleCol = 10;
            break;
          case DEFAULT_DISABLED_LABEL_COLOR:
            styleCol = 11;
            break;
          case DEFAULT_DISABLED_SECONDARY_FRAME_COLOR:
            styleCol = 12;
            break;
          case DEFAULT_DISABLED_SHADOW_COLOR:
            styleCol = 13;
            break;
          case DEFAULT_DISABLED_TEXT_COLOR:
            styleCol = 14;
            break;
          case DEFAULT_DISABLED_TEXT_OUTLINE_COLOR:
            styleCol = 15;
            break;
          case DEFAULT_FOCUSED_BACKGROUND_COLOR:
            styleCol = 16;
            break;
          case DEFAULT_FOCUSED_FOREGROUND_COLOR:
            styleCol = 17;
            break;
          case DEFAULT_FOCUSED_FRAME_COLOR:
            styleCol = 18;
            break;
          case DEFAULT_FOCUSED_LABEL_COLOR:
            styleCol = 19;
            break;
          case DEFAULT_FOCUSED_SECONDARY_FRAME_COLOR:
            styleCol = 20;
            break;
          case DEFAULT_FOCUSED_SHADOW_COLOR:
            styleCol = 21;
            break;
          case DEFAULT_FOCUSED_TEXT_COLOR:
            styleCol = 22;
            break;
          case DEFAULT_FOCUSED_TEXT_OUTLINE_COLOR:
            styleCol = 23;
            break;
          case DEFAULT_LIGHT_TEXT_COLOR:
            styleCol = 24;
            break;
          case DEFAULT_LIGHT_SELECTED_TEXT_COLOR:
            styleCol = 25;
            break;
          case DEFAULT_CARET_COLOR:
            styleCol = 26;
            break;
          case DEFAULT_DIVIDER_COLOR:
            styleCol = 27;
            break;
          case DEFAULT_PANE_COLOR:
            styleCol = 28;
            break;
          case DEFAULT_SCROLL_BAR_THUMB_COLOR:
            styleCol = 29;
            break;
          case DEFAULT_SELECTION_BACKGROUND_COLOR:
            styleCol = 30;
            break;
          case DEFAULT_DIALOG_TITLE_TEXT_COLOR:
            styleCol = 31;
            break;
          case DEFAULT_DIALOG_TITLE_FRAME_COLOR:
            styleCol = 32;
            break;
          case DEFAULT_DIALOG_TITLE_OUTLINE_COLOR:
            styleCol = 33;
            break;
          case DEFAULT_DIALOG_FRAME_COLOR:
            styleCol = 35;
            break;
          case DEFAULT_APP_DIALOG_TITLE_FRAME_COLOR:
            styleCol = 36;
            break;
          case DEFAULT_SYSTEM_DIALOG_TITLE_TEXT_COLOR:
            styleCol = 37;
            break;
          case DEFAULT_SYSTEM_DIALOG_TITLE_FRAME_COLOR:
            styleCol = 38;
            break;
          case DEFAULT_SYSTEM_DIALOG_TITLE_OUTLINE_COLOR:
            styleCol = 39;
            break;
          case DEFAULT_SYSTEM_DIALOG_FRAME_COLOR:
            styleCol = 41;
            break;
          case DEFAULT_SYSTEM_ERROR_TITLE_TEXT_COLOR:
            styleCol = 42;
            break;
          case DEFAULT_SYSTEM_ERROR_TITLE_FRAME_COLOR:
            styleCol = 43;
            break;
          case DEFAULT_SYSTEM_ERROR_TITLE_OUTLINE_COLOR:
            styleCol = 44;
            break;
          case DEFAULT_SYSTEM_ERROR_FRAME_COLOR:
            styleCol = 46;
            break;
          case DEFAULT_WINDOW_SHADOW_COLOR:
            styleCol = 47;
            break;
          case DEFAULT_WINDOW_SHADOW_FRAME_COLOR:
            styleCol = 48;
            break;
          case DEFAULT_SPLASH_SCREEN_TEXT_COLOR:
            styleCol = 49;
            break;
          case DEFAULT_SPLASH_SCREEN_TEXT_OUTLINE_COLOR:
            styleCol = 50;
            break;
          case DEFAULT_FOREGROUND25_COLOR:
            styleCol = 51;
            break;
          case DEFAULT_FOREGROUND50_COLOR:
            styleCol = 52;
            break;
          case DEFAULT_FOREGROUND75_COLOR:
            styleCol = 53;
            break;
          case DEFAULT_CHOOSER_RING_COLOR:
            styleCol = 54;
            break;
          case DEFAULT_CHOOSER_SELECTED_RING_COLOR:
            styleCol = 55;
            break;
          case DEFAULT_TITLE_BAR_BACKGROUND_COLOR:
            styleCol = 56;
            break;
          case DEFAULT_TITLE_BAR_OVER_CHOOSER_BACKGROUND_COLOR:
            styleCol = 57;
            break;
          case DEFAULT_TITLE_BAR_PILL_COLOR:
            styleCol = 58;
            break;
          case DEFAULT_TITLE_BAR_OVER_CHOOSER_PILL_COLOR:
            styleCol = 59;
            break;
          case DEFAULT_TITLE_BAR_TEXT_COLOR:
            styleCol = 60;
            break;
          case DEFAULT_TITLE_BAR_OVER_CHOOSER_TEXT_COLOR:
            styleCol = 61;
            break;
          case DEFAULT_TITLE_BAR_TEXT_OUTLINE_COLOR:
            styleCol = 62;
            break;
          case DEFAULT_TITLE_BAR_OVER_CHOOSER_TEXT_OUTLINE_COLOR:
            styleCol = 63;
            break;
          case DEFAULT_TITLE_BAR_CLOCK_COLOR:
            styleCol = 64;
            break;
          case DEFAULT_TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR:
            styleCol = 65;
            break;
          case DEFAULT_TITLE_BAR_CLOCK_OUTLINE_COLOR:
            styleCol = 66;
            break;
          case DEFAULT_TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR:
            styleCol = 67;
            break;

          case DEFAULT_MENU_FRAME_COLOR:
            styleCol = 68;
            break;

          case DEFAULT_MENU_SHADOW_COLOR:
            styleCol = 69;
            break;

          case DEFAULT_MENU_SHORTCUT_COLOR:
            styleCol = 70;
            break;

          case DEFAULT_APP_ALERT_TITLE_TEXT_COLOR:
            styleCol = 75;
            break;

          case DEFAULT_APP_ALERT_TITLE_FRAME_COLOR:
            styleCol = 76;
            break;

          case DEFAULT_APP_ALERT_TITLE_OUTLINE_COLOR:
            styleCol = 77;
            break;

          case DEFAULT_APP_ALERT_FRAME_COLOR:
            styleCol = 79;
            break;

          case DEFAULT_CHOOSER_RING_DARK_COLOR:
            styleCol = 80;
            break;

          case DEFAULT_CHOOSER_RING_MEDIUM_COLOR:
            styleCol = 81;
            break;

          case DEFAULT_CHOOSER_RING_LIGHT_COLOR:
            styleCol = 82;
            break;

          case DEFAULT_CHOOSER_RING_DEFAULTAPP_DARK_COLOR:
            styleCol = 83;
            break;

          case DEFAULT_CHOOSER_RING_DEFAULTAPP_MEDIUM_COLOR:
            styleCol = 84;
            break;

          case DEFAULT_CHOOSER_RING_DEFAULTAPP_LIGHT_COLOR:
            styleCol = 85;
            break;

          case DEFAULT_LABEL_OUTLINE_COLOR:
            styleCol = 86;
            break;

          case DEFAULT_DISABLED_LABEL_OUTLINE_COLOR:
            styleCol = 87;
            break;

          case DEFAULT_FOCUSED_LABEL_OUTLINE_COLOR:
            styleCol = 88;
            break;

          case DEFAULT_MENU_TEXT_COLOR:
            styleCol = 89;
            break;

          case DEFAULT_MENU_TEXT_OUTLINE_COLOR:
            styleCol = 90;
            break;

          case DEFAULT_MENU_TEXT_OUTLINE_FILL_COLOR:
            styleCol = 91;
            break;

          case DEFAULT_DISABLED_MENU_TEXT_COLOR:
            styleCol = 92;
            break;

          case DEFAULT_DISABLED_MENU_TEXT_OUTLINE_COLOR:
            styleCol = 93;
            break;

          case DEFAULT_DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR:
            styleCol = 94;
            break;

          case DEFAULT_FOCUSED_MENU_TEXT_COLOR:
            styleCol = 95;
            break;

          case DEFAULT_FOCUSED_MENU_TEXT_OUTLINE_COLOR:
            styleCol = 96;
            break;

          case DEFAULT_FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR:
            styleCol = 97;
            break;

          default:
            styleCol = -1;
            break;
        }

        if (styleCol != -1) {
            col = view.getStyle().getColor(styleCol);
        }
        return col;
    }

    private final void
    clearFocusMap()
    {
        m_viewFocusMap = null;
    }

    DialogResourceDecoder(Window window, ResourceDatabase database, byte [] data, Listener listener)
    {
        this(window, database, data, listener, null);
    }

    DialogResourceDecoder(Window window, ResourceDatabase database, byte [] data, Listener listener,
                          Factory factory)
    {
        clearFocusMap();
        if (factory == null) {
            factory = Factory.getDefaultFactory();
        }

        m_window = window;
        m_database = database;
        m_data = data;
        m_ptr = 0;
        m_size = data.length;
        m_eventData = 0;
        m_eventArg = null;
        m_listener = listener;
        m_factory = factory;
    }
}
