package danger.lock;

import danger.SystemStrings;
import danger.system.Strings;
import danger.ui.Layout;
import danger.ui.StaticText;

/**
 * The privacy unlock's own view: the unlock prompt and one mask character for each digit of the
 * passcode typed so far.
 */
class DefaultPrivacyUnlockView extends CustomPrivacyUnlockView {
    private StaticText mEntry;

    DefaultPrivacyUnlockView(int width, int height) {
        super(0, 0, width, height);

        StaticText prompt = new StaticText(Strings.get(SystemStrings.ID_UNLOCK_STATUS_TEXT));
        prompt.setPosition(4, 4);
        addChild(prompt);
        prompt.show();

        mEntry = new StaticText("");
        Layout.positionBelow(mEntry, prompt, 4, 4);
        addChild(mEntry);
        mEntry.show();
    }

    /**
     * Shows one mask character for each of the count digits typed.
     */
    void setEntryLength(int count) {
        StringBuffer mask = new StringBuffer();
        for (int i = 0; i < count; i++) {
            mask.append('*');
        }
        mEntry.setText(mask.toString(), StaticText.RESIZE_TO_FIT);
        invalidate();
    }
}
