package danger.app;

import danger.text.span.HTML;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Factory;
import danger.ui.Font;
import danger.ui.Screen;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.util.ByteArray;
import danger.util.TextInputFilter;

/**
 * Decodes flattened alert resources from a byte array with a single cursor, m_ptr. Each decode
 * method reads a size-prefixed record, and a record shorter than a field's threshold leaves that
 * field at its default. One instance carries listener and event-argument state across the calls.
 */
public class AlertResourceDecoder
{
    // ALERT FLAGS
    private static final short ALERT_FLAG_SYSTEM_DIALOG = 0x0001;
    private static final short ALERT_FLAG_VERTICAL_LAYOUT = 0x0002; // If buttons start vertically in the buttonbar
    private static final short ALERT_FLAG_USE_STOP_ICON = 0x0004; // Has an icon
    private static final short ALERT_FLAG_FORCE_NO_ICON = 0x0008; // Do not show an icon even if set to do so
    private static final short ALERT_FLAG_FORCE_NO_BUTTONS = 0x0010; // ditto buttons
    private static final short ALERT_FLAG_USE_NOTE_ICON = 0x0020; // Has an icon
    private static final short ALERT_FLAG_USE_CAUTION_ICON = 0x0040; // Has an icon
    private static final short ALERT_FLAG_USE_TRASH_ICON = 0x0080; // Has an icon
    private static final short ALERT_FLAG_SYSTEM_ERROR_DIALOG = 0x0100;
    private static final short ALERT_FLAG_APP_ALERT_STYLE = 0x0200;
    private static final short ALERT_FLAG_WIDTH_PCT = 0x0400; // Alert width is a percentage

    public static final int ALERT_BUTTON_FLAG_DEFAULT_BUTTON = 0x0001;
    public static final int ALERT_BUTTON_FLAG_DISCARD_BUTTON = 0x0002;
    public static final int ALERT_BUTTON_FLAG_OK_BUTTON = 0x0004;
    public static final int ALERT_BUTTON_FLAG_CANCEL_BUTTON = 0x0008;
    public static final int ALERT_BUTTON_FLAG_DONE_BUTTON = 0x0010;
    public static final int ALERT_BUTTON_FLAG_MENU_SHORTCUT = 0x0020;
    public static final int ALERT_BUTTON_FLAG_SHIFT_SHORTCUT = 0x0040;
    public static final int ALERT_BUTTON_FLAG_ALT_SHORTCUT = 0x0080;
    public static final int ALERT_BUTTON_FLAG_DONT_HIDE_ON_BUTTON_EVENT = 0x0100;
    public static final int ALERT_BUTTON_FLAG_LISTENER_IS_APP = 0x0200;
    public static final int ALERT_BUTTON_FLAG_LISTENER_IS_ALERT = 0x0400;
    public static final int ALERT_BUTTON_FLAG_BACK_BUTTON = 0x0800;
    public static final int ALERT_BUTTON_FLAG_TRANSPARENT = 0x1000;
    public static final int ALERT_BUTTON_FLAG_ICON_ALIGN_LEFT = 0x2000;

    // TEXT FIELD FLAGS
    private static final int ALERT_FIELD_FLAG_DISABLED = 0x0001;
    private static final int ALERT_FIELD_FLAG_PASSWORD = 0x0002;
    private static final int ALERT_FIELD_FLAG_DONT_ACCEPT_KEY_REPEATS = 0x0004;
    private static final int ALERT_FIELD_FLAG_ADVANCE_FOCUS_ON_RETURN = 0x0008;
    private static final int ALERT_FIELD_FLAG_JUSTIFY_RIGHT = 0x0010;
    private static final int ALERT_FIELD_FLAG_JUSTIFY_CENTER = 0x0020;
    private static final int ALERT_FIELD_FLAG_READ_ONLY = 0x0040;
    private static final int ALERT_FIELD_FLAG_INITIALLY_SELECT_ALL = 0x0080;
    private static final int ALERT_FIELD_FLAG_NUMERIC_ONLY = 0x0100;
    private static final int ALERT_FIELD_FLAG_ALPHA_ONLY = 0x0200;
    private static final int ALERT_FIELD_FLAG_IGNORE_NEWLINES = 0x0400;
    private static final int ALERT_FIELD_FLAG_EMAIL_ADDRESS = 0x0800;
    private static final int ALERT_FIELD_FLAG_AUTO_TEXT = 0x1000;
    private static final int ALERT_FIELD_FLAG_ALL_CAPS = 0x2000;
    private static final int ALERT_FIELD_FLAG_AUTO_CAP = 0x4000;
    private static final int ALERT_FIELD_FLAG_INITIAL_CAPS = 0x8000;

    private byte[] m_data;
    private ResourceDatabase m_database;
    /**
     * The read cursor into m_data, advanced by every field read.
     */
    private int m_ptr;
    private int m_size;

    /**
     * Only assigned in the constructor, so it is always 0 when passed to setAutoDismiss.
     */
    private int m_eventData;
    private Object m_eventArg;
    private Listener m_listener;
    private Factory m_factory;

    AlertWindow decodeAlert() {
        int     origPtr, flags = 0, titleID = 0, messageID = 0, maxButtonID = 0,
                iconID = 0, autoDismissMS = 0, autoDismissEvent = 0,
                fontType = 0, fontResID = 0, classNameID = 0,
                sleepScreenMessageID = 0, backgroundImageID = 0,
                width = 0, fontOffset = 0;
        Bitmap  icon;
        Font    font;
        String  className, message, title;
        AlertWindow alert;

        origPtr = m_ptr;
        int size = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        // size counts its own 4 bytes, so a title needs size >= 8. A field the record is too short
        // to hold stays 0, and a 0 ID means that setting is skipped below.
        if (size >= 8) {
            // 4 bytes - A resource ID of a NULL terminated string to use as the title
            titleID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 12) {
            // 4 bytes - A resource ID of a NULL terminated string to use as the message
            messageID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 16) {
            // 4 bytes - A resource ID that indicates the maximum numerical ID of buttons
            //           displayed on the alert
            maxButtonID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 20) {
            // 4 bytes - A resource ID for the bitmap to use as the app specific icon for this alert
            iconID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 24) {
            // 4 bytes - Alert flags
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 28) {
            // 4 bytes - The number of milliseconds to wait until the alert dismisses itself
            autoDismissMS = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 32) {
            // 4 bytes - The event quark that is sent to the alert window after autoDismiss ms
            autoDismissEvent = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 36) {
            // 2 bytes - The font type for the message string; if this is of type
            // 8 there is an additional four-byte field containing an extension
            // to the fontResID
            fontType = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // 2 bytes - The font resource ID for the message string
            fontResID = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // With type 8 the 2-byte fontResID just read is replaced by the following 4-byte
            // value. fontOffset then shifts every later size threshold by 4, so classNameID needs
            // size >= 44 instead of 40.
            if (fontType == 8) {
                // 4 bytes - extends fontResID if fontType is 8
                fontResID = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;
                // Set the fontResID offset so we know to accurately adjust future reads
                fontOffset = 4;
            }
        }

        if (size >= 40 + fontOffset) {
            // 4 bytes - The quark name of the class to instantiate for this alert
            classNameID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 44 + fontOffset) {
            // 4 bytes - The resource ID that specifies text to display on the sleep window
            sleepScreenMessageID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 48 + fontOffset) {
            // 4 bytes - The resource ID that specifies a bitmap to use as the Background
            backgroundImageID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 52 + fontOffset) {
            // 4 bytes - The width of the alert in pixels, or a percentage of the
            // screen width if ALERT_FLAG_WIDTH_PCT is set.
            width = ByteArray.readInt(m_data, m_ptr);
            // Jump to the end of this record rather than just past the width. m_ptr now sits at
            // origPtr + 48 + fontOffset, so it lands on origPtr + size, and any trailing bytes a
            // longer record carries are skipped. For example, size 60 with fontOffset 0 advances
            // 12 bytes: 4 for the width and 8 unknown.
            m_ptr += size - (48 + fontOffset);
        }

        // Create the alert
        if (classNameID != 0) {
            // Load the name of the alert class
            className = m_database.getString(classNameID);

            // Create the alert derivation
            alert = (AlertWindow)m_factory.createView(className);

            // If failure, return null to indicate unrealized alert
            if (alert == null) {
                // The header has already been consumed, but the button records after it are left
                // unread.
                return null;
            }
        }
        else {
            // Create a normal AlertWindow object
            alert = new AlertWindow();
        }

        // Set the eventArg for use by autoDismissEvents down in decodeAlertButton
        m_eventArg = alert;

        // We use the alert as the default listener if no listener was passed in
        if (m_listener == null) {
            // This is stored in the field, so a later decode on the same decoder keeps using this
            // alert as its listener.
            m_listener = alert;
        }

        // Set the title
        if (titleID != 0) {
            title = m_database.getString(titleID);
            if (DialogResourceDecoder.isHTML(title)) {
                alert.setTitle(HTML.fromHTML(title));
            }
            else {
                alert.setTitle(title);
            }
        }

        // Set the message
        if (messageID != 0) {
            message = m_database.getString(messageID);
            if (DialogResourceDecoder.isHTML(message)) {
                alert.setMessage(HTML.fromHTML(message));
            }
            else {
                alert.setMessage(message);
            }
        }

        // Set the sleep screen message
        if (sleepScreenMessageID != 0) {
            message = m_database.getString(sleepScreenMessageID);
            alert.setSleepScreenMessage(message);
        }

        // Set the background image
        if (backgroundImageID != 0) {
            Bitmap image = m_database.getBitmap(backgroundImageID);
            alert.setBackground(image);
        }

        // Set the max button array size
        if (maxButtonID != 0) {
            alert.setMaxControlID(maxButtonID);
        }

        // Set the icon
        if (iconID != 0) {
            icon = m_database.getBitmap(iconID);
            alert.setBitmap(icon);
        }
        else if ((flags & ALERT_FLAG_USE_STOP_ICON) != 0) {
            icon = ResourceDatabase.getSysBitmap(-1428);
            alert.setBitmap(icon);
        }
        else if ((flags & ALERT_FLAG_USE_NOTE_ICON) != 0) {
            icon = ResourceDatabase.getSysBitmap(-1427);
            alert.setBitmap(icon);
        }
        else if ((flags & ALERT_FLAG_USE_CAUTION_ICON) != 0) {
            icon = ResourceDatabase.getSysBitmap(-1433);
            alert.setBitmap(icon);
        }
        else if ((flags & ALERT_FLAG_USE_TRASH_ICON) != 0) {
            icon = ResourceDatabase.getSysBitmap(-1184);
            alert.setBitmap(icon);
        }

        // Set the Window style
        if ((flags & ALERT_FLAG_SYSTEM_DIALOG) != 0) {
            alert.setWindowStyle(1);
        }
        else if ((flags & ALERT_FLAG_SYSTEM_ERROR_DIALOG) != 0) {
            alert.setWindowStyle(2);
        }
        else if ((flags & ALERT_FLAG_APP_ALERT_STYLE) != 0) {
            alert.setWindowStyle(3);
        }

        // Set flags
        if ((flags & ALERT_FLAG_FORCE_NO_ICON) != 0) {
            alert.setBitmap(null);
        }
        if ((flags & ALERT_FLAG_FORCE_NO_BUTTONS) != 0) {
            alert.setForceNoButtons(true);
        }
        if ((flags & ALERT_FLAG_VERTICAL_LAYOUT) != 0) {
            alert.setLayoutBottomFrameButtonsVertically(true);
        }

        // Auto-dismiss is off when the time is 0. It uses m_listener after the alert may have
        // become the default.
        if (autoDismissMS != 0) {
            alert.setAutoDismiss(autoDismissMS, autoDismissEvent, m_eventData, m_eventArg, m_listener);
        }

        // Get and set the font
        font = DialogResourceDecoder.getFont(m_database, fontType, fontResID);
        if (font != null) {
            alert.setMessageFont(font);
        }

        // Set the listener and default listener
        alert.setListener(m_listener);
        alert.setDefaultListener(m_listener);

        // Set the width
        if (width != 0) {
            if ((flags & ALERT_FLAG_WIDTH_PCT) != 0) {
                // Multiply before dividing so integer division does not truncate the percentage to
                // 0. For example, 50 on a 240-pixel screen gives 50 * 240 = 12000, then 12000 /
                // 100 = 120.
                width = width * Screen.getWidth(); // divide by 100 below
                width /= 100;
            }
            alert.setWidth(width);
        }

        // Unflatten the children if present
        while (m_ptr < origPtr + m_size) {
            decodeAlertButton(alert);
        }

        return alert;
    }

    // This method only includes the parts of decodeAlert that are needed for a text input alert.
    final TextInputAlertWindow decodeTextInputAlert() {
        int     origPtr, flags = 0, titleID = 0, messageID = 0, maxChildID = 0,
                numButtons = 0, numFields = 0, iconID = 0, autoDismissMS = 0,
                autoDismissEvent = 0, fontType = 0, fontResID = 0,
                classNameID = 0, width = 0, sleepScreenMessageID = 0, fontOffset = 0;
        Bitmap  icon;
        Font    font;
        String  className, message, title;
        TextInputAlertWindow alert;

        origPtr = m_ptr;
        int size = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (size >= 8) {
            // 4 bytes - A resource ID of a NULL terminated string to use as the title
            titleID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 12) {
            // 4 bytes - A resource ID of a NULL terminated string to use as the message
            messageID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        // Unlike decodeAlert, this slot holds a 2-byte ID limit plus two unsigned 1-byte counts,
        // each 0..255.
        if (size >= 16) {
            // 2 bytes - A resource ID that indicates the maximum numerical ID of frame elements:
            // buttons, labels and text fields displayed on the alert
            maxChildID = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // 1 byte - The number of Buttons on the Alert
            numButtons = m_data[m_ptr] & 0xff;
            m_ptr += 1;

            // 1 byte - The number of Text Fields on the alert
            numFields = m_data[m_ptr] & 0xff;
            m_ptr += 1;
        }

        if (size >= 20) {
            // 4 bytes - A resource ID for the bitmap to use as the app specific icon for this alert
            iconID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 24) {
            // 4 bytes - Alert flags
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 28) {
            // 4 bytes - The number of milliseconds to wait until the alert dismisses itself
            autoDismissMS = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 32) {
            // 4 bytes - The event quark that is sent to the alert window after autoDismiss ms
            autoDismissEvent = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 36) {
            // 2 bytes - The font type for the message string; if this is of type
            // 8 there is an additional four-byte field containing an extension
            // to the fontResID
            fontType = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // 2 bytes - The font resource ID for the message string
            fontResID = ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            if (fontType == 8) {
                // 4 bytes - extends fontResID if fontType is 8
                fontResID = ByteArray.readInt(m_data, m_ptr);
                m_ptr += 4;
                // Set the fontResID offset so we know to accurately adjust future reads
                fontOffset = 4;
            }
        }

        if (size >= 40 + fontOffset) {
            // 4 bytes - (optional) The quark name of the class to instantiate for this alert
            classNameID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        // The order differs from decodeAlert. Here the width comes before the sleep screen
        // message, and there is no background image field.
        if (size >= 44 + fontOffset) {
            // 4 bytes - The width of the alert in pixels, or a percentage of the
            // screen width if ALERT_FLAG_WIDTH_PCT is set.
            width = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 48 + fontOffset) {
            // 4 bytes - The resource ID that specifies text to display on the sleep window
            sleepScreenMessageID = ByteArray.readInt(m_data, m_ptr);
            // Jump to the end of this record. m_ptr sits at origPtr + 44 + fontOffset, so adding
            // size - (44 + fontOffset) lands on origPtr + size and skips any longer tail.
            m_ptr += size - (44 + fontOffset);
        }

        // Create the alert
        if (classNameID != 0) {
            // Load the name of the alert class
            className = m_database.getString(classNameID);

            // Create the alert derivation
            alert = (TextInputAlertWindow)m_factory.createView(className);

            // If failure, return null to indicate unrealized alert
            if (alert == null) {
                return null;
            }
        }
        else {
            // Create a normal TextInputAlertWindow object
            alert = new TextInputAlertWindow("");
        }

        // Set the eventArg for use by autoDismissEvents down in decodeAlertButton
        m_eventArg = alert;

        // We use the alert as the default listener if no listener was passed in
        if (m_listener == null) {
            m_listener = alert;
        }

        // Set the title
        if (titleID != 0) {
            title = m_database.getString(titleID);
            if (DialogResourceDecoder.isHTML(title)) {
                alert.setTitle(HTML.fromHTML(title));
            }
            else {
                alert.setTitle(title);
            }
        }

        // Set the message
        if (messageID != 0) {
            message = m_database.getString(messageID);
            if (DialogResourceDecoder.isHTML(message)) {
                alert.setMessage(HTML.fromHTML(message));
            }
            else {
                alert.setMessage(message);
            }
        }

        // Set the sleep screen message
        if (sleepScreenMessageID != 0) {
            message = m_database.getString(sleepScreenMessageID);
            alert.setSleepScreenMessage(message);
        }

        // Set the max button array size
        if (maxChildID != 0) {
            alert.setMaxControlID(maxChildID);
        }

        // Set the icon
        if (iconID != 0) {
            icon = m_database.getBitmap(iconID);
            alert.setBitmap(icon);
        }
        else if ((flags & ALERT_FLAG_USE_STOP_ICON) != 0) {
            icon = ResourceDatabase.getSysBitmap(-1428);
            alert.setBitmap(icon);
        }
        else if ((flags & ALERT_FLAG_USE_NOTE_ICON) != 0) {
            icon = ResourceDatabase.getSysBitmap(-1427);
            alert.setBitmap(icon);
        }
        else if ((flags & ALERT_FLAG_USE_CAUTION_ICON) != 0) {
            icon = ResourceDatabase.getSysBitmap(-1433);
            alert.setBitmap(icon);
        }
        else if ((flags & ALERT_FLAG_USE_TRASH_ICON) != 0) {
            icon = ResourceDatabase.getSysBitmap(-1184);
            alert.setBitmap(icon);
        }

        // Set flags
        if ((flags & ALERT_FLAG_SYSTEM_DIALOG) != 0) {
            alert.setWindowStyle(1);
        }
        else if ((flags & ALERT_FLAG_SYSTEM_ERROR_DIALOG) != 0) {
            alert.setWindowStyle(2);
        }
        else if ((flags & ALERT_FLAG_APP_ALERT_STYLE) != 0) {
            alert.setWindowStyle(3);
        }
        // This runs after the icon is chosen, so it overrides both iconID and the icon flags.
        if ((flags & ALERT_FLAG_FORCE_NO_ICON) != 0) {
            alert.setBitmap(null);
        }
        if ((flags & ALERT_FLAG_FORCE_NO_BUTTONS) != 0) {
            alert.setForceNoButtons(true);
        }
        if ((flags & ALERT_FLAG_VERTICAL_LAYOUT) != 0) {
            alert.setLayoutBottomFrameButtonsVertically(true);
        }

        if (autoDismissMS != 0) {
            alert.setAutoDismiss(autoDismissMS, autoDismissEvent, m_eventData, m_eventArg, m_listener);
        }

        // Get and set the font
        font = DialogResourceDecoder.getFont(m_database, fontType, fontResID);
        if (font != null) {
            alert.setMessageFont(font);
        }

        // Set the listener and default listener
        alert.setListener(m_listener);
        alert.setDefaultListener(m_listener);

        // Set the width
        if (width != 0) {
            if ((flags & ALERT_FLAG_WIDTH_PCT) != 0) {
                // Multiply first, as in decodeAlert. For example, 75% of 320 gives 24000 / 100 =
                // 240.
                width = width * Screen.getWidth(); // divide by 100 below
                width /= 100;
            }
            alert.setWidth(width);
        }

        // Unflatten the buttons and fields
        for (int i = 0; i < numButtons; i++) {
            decodeAlertButton(alert);
        }

        for (int i = 0; i < numFields; i++) {
            decodeAlertTextField(alert);
        }

        alert.onDecoded();
        return alert;
    }

    private final int decodeAlertButton(AlertWindow alert) {
        int     size, flags = 0, titleID = 0, iconID = 0,
                eventType = Integer.MIN_VALUE, eventWhat = 0, subMenuID = 0;
        Bitmap  icon;
        String  title;
        Button  item;
        short id;
        int shortcut;
        int position;

        size = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        // 2 bytes - The button control ID to display in posIdx place in the buttonbar
        id = (short) ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;

        // 1 byte - The keyboard shortcut character if desired
        shortcut = m_data[m_ptr] & 0xff;
        m_ptr += 1;

        // 1 byte - The desired position index
        position = m_data[m_ptr] & 0xff;
        m_ptr += 1;

        if (size >= 12) {
            // 4 bytes - Alert button flags
            flags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 16) {
            // 4 bytes - A resource ID of a NULL terminated string to use as the button title
            titleID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 20) {
            // 4 bytes - The event type to be sent upon this command
            eventType = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 24) {
            // 4 bytes - The resource ID of the bitmap to display on the button
            iconID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        // When the record has no event data, the button ID is used, sign-extended from the 16-bit
        // value.
        int eventData = id;
        if (size >= 28) {
            // 4 bytes - The event data to be sent upon this command; defaults to the button ID
            eventData = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 32) {
            // 4 bytes - The event what to be sent upon this command
            eventWhat = ByteArray.readInt(m_data, m_ptr);
            // m_ptr sits at the record start + 28, so this lands on start + size. For example,
            // size 40 skips the 4-byte eventWhat plus 8 trailing bytes.
            m_ptr += size - 28;
        }


        // Get the button title
        if (titleID != 0) {
            title = m_database.getString(titleID);
        }
        else {
            // A button with no title resource gets an empty title rather than null.
            title = "";
        }

        // Add the item to the parent window
        item = alert.addFrameButton(position, title, flags, eventType, eventWhat, eventData, m_eventArg, (char) shortcut, id);

        if (iconID != 0) {
            icon = m_database.getBitmap(iconID);
            item.setBitmap(icon);
        }

        // The cursor now points at the next record; callers in this class do not use the return
        // value.
        return m_ptr;
    }

    /**
     * Decodes one size-prefixed text field record and adds the field to the alert. m_ptr still
     * advances past the record when addTextField returns null, so later records stay aligned.
     */
    private final int decodeAlertTextField(TextInputAlertWindow alert) {
        int     size, flags = 0;
        short   id = 0;
        short   maxLength = 0;
        int     titleID = 0;
        int     initialTextID = 0;

        size = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        if (size >= 8) {
            // 4 bytes - A resource ID of a NULL terminated string to use as the field title
            titleID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 12) {
            // 2 bytes - The ID of the field
            id = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;

            // 2 bytes - The maximum length of text in the field
            maxLength = (short) ByteArray.readShort(m_data, m_ptr);
            m_ptr += 2;
        }

        if (size >= 16) {
            // 4 bytes - A resource ID of a NULL terminated string to use as the field's initial text
            initialTextID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 20) {
            // 4 bytes - Field flags
            flags = ByteArray.readInt(m_data, m_ptr);
            // m_ptr sits at the record start + 16, so this lands on start + size, past the flags
            // and any longer tail.
            m_ptr += size - 16;
        }

        // Get the field title
        String title;
        if (titleID != 0) {
            title = m_database.getString(titleID);
        }
        else {
            // A field with no title resource gets an empty title rather than null.
            title = "";
        }

        // Get the initial text
        String initialText;
        if (initialTextID != 0) {
            initialText = m_database.getString(initialTextID);
        }
        else {
            // A field with no initial-text resource starts empty.
            initialText = "";
        }

        // Add the field to the parent window
        TextField field = alert.addTextField(title, maxLength, (flags & ALERT_FIELD_FLAG_PASSWORD) != 0, id);

        // Set the remaining attributes
        if (field != null)
        {
            // Set the initial text in the field
            if (initialText != null) {
                field.setText(initialText);
            }

            // Set the field to be enabled/disabled
            if ((flags & ALERT_FIELD_FLAG_DISABLED) != 0) {
                field.disable();
            }

            // Set the field to not accept key repeats
            if ((flags & ALERT_FIELD_FLAG_DONT_ACCEPT_KEY_REPEATS) != 0) {
                field.setAcceptKeyRepeats(false);
            }

            // Set the field to advance focus on return press
            if ((flags & ALERT_FIELD_FLAG_ADVANCE_FOCUS_ON_RETURN) != 0) {
                field.setAdvanceFocusOnReturnKey(true);
            }

            // Set the alignment for the field text
            if ((flags & ALERT_FIELD_FLAG_JUSTIFY_RIGHT) != 0) {
                field.setAlignment(2);
            }
            if ((flags & ALERT_FIELD_FLAG_JUSTIFY_CENTER) != 0) {
                field.setAlignment(1);
            }

            // Set the field to be read-only or otherwise
            if ((flags & ALERT_FIELD_FLAG_READ_ONLY) != 0) {
                field.setEditable(false);
            }

            // Set the field to automatically fill in appropriate text defaults
            if ((flags & ALERT_FIELD_FLAG_AUTO_TEXT) != 0) {
                field.setAutoText(true);
            }

            // Set the field to automatically capitalize the first word
            if ((flags & ALERT_FIELD_FLAG_AUTO_CAP) != 0) {
                field.setAutoCap(true);
            }

            // Set whether or not the field accepts only numerics
            TextInputFilter filter = null;
            if ((flags & ALERT_FIELD_FLAG_NUMERIC_ONLY) != 0) {
                filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newNumericFilter());
                // The numeric filter is the only one that also turns on the overlay.
                field.setUseOverlay(true);
            }

            // Set whether or not the field accepts only alphas
            if ((flags & ALERT_FIELD_FLAG_ALPHA_ONLY) != 0) {
                filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newAlphaFilter());
            }

            // Set the field to be single or multiline
            if ((flags & ALERT_FIELD_FLAG_IGNORE_NEWLINES) != 0) {
                filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newNewlineFilter());
            }

            // Set whether or not the field contains an email address
            if ((flags & ALERT_FIELD_FLAG_EMAIL_ADDRESS) != 0) {
                filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newEmailAddressFilter());
            }

            // Set the field to have all of the text entered be capitalized
            if ((flags & ALERT_FIELD_FLAG_ALL_CAPS) != 0) {
                filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newAllCapsFilter());
            }

            // Capitalize the first letter in the field
            if ((flags & ALERT_FIELD_FLAG_INITIAL_CAPS) != 0) {
                filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newInitialCapsFilter());
            }

            // Finally, set the filter onto the field
            if (filter != null) {
                field.attachInputFilter(filter);
            }

            // Select the text in the field if necessary
            if ((flags & ALERT_FIELD_FLAG_INITIALLY_SELECT_ALL) != 0) {
                field.selectAll();
            }
        }

        return m_ptr;
    }

    AlertResourceDecoder(ResourceDatabase db, byte[] data, Listener listener,
                         Factory factory) {
        // A null factory falls back to the default factory, which decodeAlert needs whenever a
        // class name is given.
        if ( factory == null ) {
            factory = Factory.getDefaultFactory();
        }
        m_database = db;
        m_data = data;
        m_ptr = 0;
        // The decode loop in decodeAlert measures its end from this whole-array length.
        m_size = data.length;
        m_eventData = 0;
        m_eventArg = null;
        m_listener = listener;
        m_factory = factory;
    }

}
