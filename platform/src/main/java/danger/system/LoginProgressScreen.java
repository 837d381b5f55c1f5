package danger.system;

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

        StaticText title = new StaticText(Strings.get(-9119), sBoldFont);
        StaticText progress = new StaticText(Strings.get(-9122), sFont);
        int top = mBannerView.getHeight() + 2 * sBoldFont.getAscent();
        title.setPosition(LEFT_MARGIN, top);
        progress.setPosition(LEFT_MARGIN, top + title.getHeight() + kWidgetGap);
        title.show();
        progress.show();
        addChild(title);
        addChild(progress);
    }
}
