package danger.lock;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Security;
import danger.system.Strings;

/**
 * The privacy unlock window: the user types the passcode's digits. A full passcode that matches
 * leaves the system lock; a wrong one shows the WrongPasscodeWindow, which stays disabled for the
 * delay that the failed attempts have earned, and the entry starts over.
 */
class DefaultPrivacyUnlockWindow extends PrivacyUnlockWindow
{
    /** The digits typed and the failed attempts. */
    private Security mSecurity = new Security();

    private DefaultPrivacyUnlockView mView;

    DefaultPrivacyUnlockWindow() {
        setTitle(Strings.get(SystemStrings.ID_PRIVACY_LOCK_TITLE));
        mView = new DefaultPrivacyUnlockView(getWidth(), getHeight());
        setCustomView(mView);
    }

    public boolean eventKeyDown(char c, Event e) {
        if (c >= '0' && c <= '9') {
            if (mSecurity.keyEntry(c - '0')) {
                checkPasscode();
            }
            mView.setEntryLength(mSecurity.getLastPassCodeEntered().length());
            return true;
        }
        if (c == '\b') {
            mSecurity.removeLastChar();
            mView.setEntryLength(mSecurity.getLastPassCodeEntered().length());
            return true;
        }
        return super.eventKeyDown(c, e);
    }

    private final void checkPasscode() {
        if (mSecurity.verifyCode()) {
            debug("passcode accepted");
            mSecurity.reset();
            SystemLockManager.exitSystemLockFromPrivacyUnlock();
        } else {
            debug("wrong passcode");
            WrongPasscodeWindow wrong = new WrongPasscodeWindow();
            // the window reveals what the user typed, not the passcode
            wrong.setPasscode(mSecurity.getLastPassCodeEntered());
            wrong.setDelay(mSecurity.computeDelay());
            wrong.show();
            mSecurity.clearPasscode();
        }
    }

    public void onEnter() {
        super.onEnter();
        mSecurity.clearPasscode();
        mView.setEntryLength(0);
    }
}
