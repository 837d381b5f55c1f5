package danger.ui;

import danger.app.Event;
import danger.app.ResourceEvents;

/**
 * The dialog in which a {@link FolderEditor} asks for the name of a new
 * item: a text field (with the editor's auto-text, auto-capitalization and
 * name filter) beside the editor's icon, and a button that is enabled once
 * a name is typed. The button closes the dialog and sends the editor its
 * add event with the name as the argument, marked as confirmed.
 */
class AddDialog extends DialogWindow {
    private static final int CMD_OK = 1;
    private static final int GAP = 4;
    private static final int FIELD_WIDTH = 150;

    private final FolderEditor mEditor;
    private final int mEventType;
    final TextField mField;

    AddDialog(String inTitle, Bitmap inIcon, FolderEditor inEditor) {
        this(inTitle, inIcon, inEditor, ResourceEvents.EVENT_NEW_FOLDER, null);
    }

    /**
     * @param inEventType the editor event sent with the name
     * @param inText the name the field starts with, or null
     */
    AddDialog(String inTitle, Bitmap inIcon, FolderEditor inEditor, int inEventType,
              String inText) {
        super(inTitle, 0, true);
        mEditor = inEditor;
        mEventType = inEventType;

        int left = 0;
        int height = 0;
        if (inIcon != null) {
            ImageView icon = new ImageView(inIcon);
            icon.setPosition(0, 0);
            addChild(icon);
            icon.show();
            left = inIcon.getWidth() + GAP;
            height = inIcon.getHeight();
        }

        mField = new TextField();
        mField.setAutoText(inEditor.mAutoText);
        mField.setAutoCap(inEditor.mAutoCap);
        if (inEditor.mNameFilter != null) {
            mField.setInputFilter(inEditor.mNameFilter);
        }
        if (inText != null) {
            mField.setText(inText);
        }
        mField.setWidth(FIELD_WIDTH);
        mField.setPosition(left, 0);
        addChild(mField);
        mField.show();
        height = Math.max(height, mField.getHeight());
        setContentSize(left + FIELD_WIDTH, height);

        // 0x4: the standard OK label, 0x1: the default button, 0x400: the event comes here.
        addFrameButton(BOTTOM_POSITION1, (String) null, 0x4 | 0x1 | 0x400, CMD_OK, 0, null, '\r');
        disableBottomRightButtonOnEmptyField(mField);
        setFocusedChild(mField);
    }

    public boolean receiveEvent(Event e) {
        if (e.type == CMD_OK) {
            hide();
            mEditor.sendEvent(new Event(mEditor, mEventType, 0, 1, mField.toString()));
            return true;
        }
        return super.receiveEvent(e);
    }
}
