/*
 * Builds and runs the dialog shown after a wrong passcode: a masked passcode line, help text, a
 * progress bar in the same row, a luggage-tag image with a caption, and an OK button that hides
 * the window. Callers set the passcode and an optional delay before the window is shown. onShow
 * then disables the window and starts a timer whose ticks advance the progress bar until the delay
 * expires, after which reset restores the help text and re-enables OK. Holding the space key shows
 * the real passcode, and releasing it masks it again.
 */
package danger.lock;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.StringUtils;

public class WrongPasscodeWindow extends DialogWindow
{
    /**
     * The fonts and the luggage bitmap are static, so the first window constructed loads them and
     * every later window shares them.
     */
    private static Font mFont;
    private static Font mBoldFont;
    
    private static Bitmap sLuggageTagBitmap;

    private static final int LEFT_MARGIN = 0;
    private static final int TOP_MARGIN = 3;
    private static final int RIGHT_MARGIN = 0;
    private static final int BOTTOM_MARGIN = 0;

    private static final int LUGGAGE_TEXT_WIDTH = 133;
    private static final int LUGGAGE_TEXT_HEIGHT = 50;

    private static final int EVENT_OK_BUTTON = 1000;

    private StaticText mPasscodeText;
    private StaticTextBox mHelpText;
    private StaticTextBox mLuggageText;

    private ProgressBar mProgress;

    private Button mOKButton;

    /**
     * mDelay is the lock-out length set by setDelay; mDelayExpired is the absolute time at which
     * it ends, computed in onShow.
     */
    private int mDelay, mDelayExpired;
    private String mPasscode;
    /**
     * Non-null only while the delay is counting down; idleProgressbar creates it once, and reset
     * stops and clears it.
     */
    private Timer mTimer;

    private final void showDisabled()
    {
        // Hide help text, display
        // progress bar, and disable OK button.

        mHelpText.hide();

        mProgress.show();

        mOKButton.disable();
    }

    public void reset()
    {
        // Revert window to defaults.
        
        // Display passcode masked.

        if (mTimer != null)
        {
            // Stopping and clearing the timer first keeps later ticks from calling idleProgressbar
            // after the window has been restored.
            mTimer.stop();
            mTimer = null;
        }

        mPasscodeText.setText(Strings.get(SystemStrings.ID_PASSCODE_MASK));

        // Hide progress bar, clear OK button disable.

        mProgress.hide();
        
        mHelpText.show();

        mOKButton.enable();

        setFocusedChild(mOKButton);
    }

    private final void updateLuggageTag()
    {
        /*
         * Update luggage tag caption
         */
        String caption = Preferences.getStringValue("LTAG");
        // An unset or empty preference falls back to a system string. If that too is empty or only
        // whitespace, the caption box is hidden rather than left blank.
        if ((caption == null) || caption.equals(""))
            caption = ResourceDatabase.getSysString(-9754);

        if ((StringUtils.isEmpty(caption)) || StringUtils.isEmpty(caption.trim()))
            mLuggageText.hide();
        else
        {
            mLuggageText.setText(caption);
            if (! mLuggageText.isVisible())
                mLuggageText.show();
        }

    }

    public void setPasscode(String iPasscode)
    {
        mPasscode = iPasscode;
    }

    private final void unveilPasscodeText(boolean iUnveil)
    {
        if (iUnveil)
            mPasscodeText.setText(mPasscode);
        else
            mPasscodeText.setText(Strings.get(SystemStrings.ID_PASSCODE_MASK));

        invalidate();
    }

    public void setDelay(int iDelay)
    {
        mDelay = iDelay;
    }

    protected void onShow()
    {    
        // Optionally show "disabled" progress bar.

        updateLuggageTag();

        // A delay of zero or less shows the window ready at once. Example: a delay of 3000 with
        // the clock at 10000 gives an expiry of 13000, and ticks keep advancing the bar until the
        // clock passes 13000.
        if (mDelay > 0)
        {
            showDisabled();

            mDelayExpired = Hardware.getAbsoluteTime() + mDelay;
            idleProgressbar();
        }

        super.onShow();
    }

    private final void idleProgressbar()
    {
        // The comparison is strict, so a tick landing exactly on the expiry time still advances
        // the bar once more, and the window resets on the next tick.
        if (mDelayExpired < Hardware.getAbsoluteTime())
        {
            reset();
            invalidate();
        }
        else
        {
            // The timer is made only on the first pass and later ticks reuse it, so repeated calls
            // do not stack timers.
            if (mTimer == null)
            {
                mTimer = new Timer(100, true, this);
                mTimer.start();
            }

            mProgress.advanceState();
        }
    }

    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            case -26: // timer tick
                idleProgressbar();
                return true;
                
            case EVENT_OK_BUTTON:
                hide();
                return true;
        }

        return super.receiveEvent(e);
    }
    
    /**
     * Space key down reveals the passcode and key up masks it, so the passcode stays visible only
     * while the key is held; other keys go to the superclass.
     */
    public boolean eventKeyUp(char c, Event e)
    {
        switch (c)
        {
            case ' ': // ASCII space character
                unveilPasscodeText(false);
                return true;
        }

        return super.eventKeyUp(c, e);
    }

    public boolean eventKeyDown(char c, Event e)
    {
        switch (c)
        {
            case ' ': // ASCII space character
                unveilPasscodeText(true);
                return true;
        }

        return super.eventKeyDown(c, e);
    }
  
    public WrongPasscodeWindow()
    {
        super(Strings.get(SystemStrings.ID_WRONG_COMBO_ALERT_TITLE), 0, false);
        
        if (sLuggageTagBitmap == null)
            sLuggageTagBitmap = ResourceDatabase.getSysBitmap(-1378);

        if (mFont == null)
        {
            mFont = Font.findSystemFont();
            mBoldFont = Font.findBoldSystemFont();
        }

        final int CONTENT_WINDOW_WIDTH = Screen.getWidth() - 10;

        /*
         * Passcode text header
         */
        mPasscodeText = new StaticText(Strings.get(SystemStrings.ID_PASSCODE_MASK));
        mPasscodeText.setPosition(2, TOP_MARGIN);
        mPasscodeText.setFont(mBoldFont);
        addChild(mPasscodeText);

        mPasscodeText.show();

        // Left edge of the column beside the passcode line, 10 past its right end; the progress
        // bar starts here.
        int columnLeft = mPasscodeText.getWidth() + 10;

        /*
         * Help text below it
         */
        mHelpText = new StaticTextBox();
        mHelpText.setText(Strings.get(SystemStrings.ID_WRONG_COMBO_ALERT_HELP_TEXT));
        mHelpText.setAutoResize(true);
        Layout.positionBelow(mHelpText, mPasscodeText, TOP_MARGIN);
        mHelpText.setLeft(2);
        mHelpText.setFont(mBoldFont);
        mHelpText.setWidth(CONTENT_WINDOW_WIDTH - 2);
        mHelpText.setStyleColor(6, mStyle.getTextColor(false, false));
        mHelpText.setHasBorder(false);
        addChild(mHelpText);

        mHelpText.show();

        /*
         * Progressbar beside the passcode text
         */
        final int PROGRESSBAR_WIDTH = (CONTENT_WINDOW_WIDTH  - mPasscodeText.getWidth() - 15);

        mProgress = new ProgressBar(0, 0, 100);
        Layout.alignVertical(mProgress, mPasscodeText);
        mProgress.setWidth(PROGRESSBAR_WIDTH);
        mProgress.setLeft(columnLeft);
        mProgress.setValue(-1);

        addChild(mProgress);

        /*
         * Luggage tag image and caption
         */
        final int VERTICAL_OFFSET_GAP = sLuggageTagBitmap.getHeight() - 10;
        
        ImageView imageView = new ImageView(sLuggageTagBitmap);
        Layout.positionBelow(imageView, mHelpText, 6);
        imageView.setLeft(0);
        addChild(imageView);
        imageView.show();

        mLuggageText = new StaticTextBox("");
        // The caption sits 39 right of the image's left edge and 3 below its top, so it overlays
        // the tag picture; its size stays fixed because auto-resize is off.
        mLuggageText.setPosition(imageView.getLeft() + 35 + 4, imageView.getTop() + 3);
        mLuggageText.setSize(LUGGAGE_TEXT_WIDTH, LUGGAGE_TEXT_HEIGHT);
        mLuggageText.setAcceptFocus(false);
        mLuggageText.setHasBorder(false);
        mLuggageText.setTransparent(true);
        mLuggageText.setFont(mFont);
        mLuggageText.setAutoResize(false);
        
        addChild(mLuggageText);
        mLuggageText.show();

        /*
         * Bottom frame OK button
         */
        mOKButton = addBottomFrameButton(Strings.get(SystemStrings.ID_OK),
                                             EVENT_OK_BUTTON, 0, null, '\2');

        setDefaultFrameButton(mOKButton);

        snapToChildren(0, TOP_MARGIN, 0, 0);
    }

}
