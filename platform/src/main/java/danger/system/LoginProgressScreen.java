package danger.system;

import danger.SystemStrings;
import danger.ui.StaticText;

/**
 * The full-screen window shown while the device logs in during registration: the
 * authentication banner and status views, with the same title and progress text as the login
 * progress window that is used outside registration.
 */
final class LoginProgressScreen extends AuthUIBaseScreen
{
    LoginProgressScreen()
    {
        layout();

        StaticText title = new StaticText(Strings.get(SystemStrings.ID_LOGIN_BUTTON_LABEL), sBoldFont);
        StaticText progress = new StaticText(Strings.get(SystemStrings.ID_LOGIN_PROGRESS), sFont);
        int top = mBannerView.getHeight() + 2 * sBoldFont.getAscent();
        title.setPosition(LEFT_MARGIN, top);
        progress.setPosition(LEFT_MARGIN, top + title.getHeight() + kWidgetGap);
        title.show();
        progress.show();
        addChild(title);
        addChild(progress);
    }
}
