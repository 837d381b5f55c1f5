package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.system.Hardware;
import danger.util.StringUtils;

public class NumberEditor
    extends Control
{
    public void
    setRange(int min,
             int max)
    {
        mMin = min;
        mMax = max;
        mMaxCharLength = String.valueOf(mMax).length();
        removeAllChildren();
        layout();
        setValue(mValue);
    }

    public void
    setWrap(boolean w)
    {
        mWrap = w;
    }

    protected final void
    layout()
    {
        String         widest;

        widest = "";
        if (mMin < 0)
            widest = "-";
        for (int num = mMax; num > 0; num /= 10) {
            widest += '0';
        }

        StaticText t = new StaticText(widest);
        t.setFont(mStyle.getLabelFont(true));
        t.setAlignment(StaticText.HALIGN_RIGHT);
        t.setAcceptFocus(true);
        t.setPosition(3, 3);
        t.setEvent(this, SystemEventIds.NUMBER_EDITOR_SELECT);
        addChild(t);
        t.show();
        mNumberTextView = t;

        int width = t.getWidth() + STD_WIDTH + 1;
        setSize(width, STD_HEIGHT);
    }

    public int
    getBaseline()
    {
        return (mStyle.getLabelFont(true).getAscent() + 3);
    }

    public void
    enable()
    {
        mNumberTextView.setFont(mStyle.getLabelFont(true));
        super.enable();
    }

    public void
    disable()
    {
        mNumberTextView.setFont(mStyle.getLabelFont(false));
        super.disable();
    }

    protected void
    adjustPickerWindow(PickerWindow pw, View inAlignView)
    {
        int  hOffset, vOffset;
        boolean adjustPosition;

        hOffset = 0;
        vOffset = 0;
        adjustPosition = false;

        Rect r = inAlignView.getFrame();
        r.translate(-3, (inAlignView.getHeight() - pw.getHeight()) / 2);

        localToGlobal(r);
        pw.setPosition(r.left, r.top);
        RectCache.release(r);

        // make sure the picker is entirely visible
        Rect mf = pw.getFrame();
        Rect wf = mWindow.getFrame();
        if (mf.bottom >= wf.bottom) {
            vOffset = wf.bottom - mf.bottom;
            adjustPosition = true;
        }
        if (mf.right >= wf.right) {
            hOffset = wf.right - (mf.right + 2);
            adjustPosition = true;
        }

        if (adjustPosition)
            pw.setPosition(mf.left + hOffset, mf.top + vOffset);
        RectCache.release(mf);
        RectCache.release(wf);
    }

    protected void
    ShowPicker()
    {
        finalizeKeyInput();
        PickerWindow pw;
        pw = new PickerWindow(mMin, mMax, mValue, mWrap);
        pw.setEvent(this, SystemEventIds.NUMBER_EDITOR_CHANGE);
        pw.setIncrement(mIncrement);

        adjustPickerWindow(pw, mNumberTextView);

        pw.show();
    }

    public boolean
    receiveEvent(Event e)
    {
        switch (e.type) {
          case SystemEventIds.NUMBER_EDITOR_CHANGE:
            setValue(e.data);
            handleMoveFocus(e.what);
            return true;
          case SystemEventIds.NUMBER_EDITOR_SELECT:
            ShowPicker();
            return true;
          case EventType.EVENT_ALARM:
            finalizeKeyInput();
            break;
          default:
            break;
        }
        return super.receiveEvent(e);
    }

    private final void
    handleMoveFocus(int moveDirection)
    {
        switch (moveDirection) {
        case PickerWindow.MOVE_FOCUS_RIGHT:
        case PickerWindow.MOVE_FOCUS_RIGHT_AND_ENTER:
            if ((getFocusedChild() != getRightMostChild()) && mWindow != null) {
                hidePicker();
                mWindow.moveFocus(FOCUS_RIGHTWARD);
            }
            break;
        case PickerWindow.MOVE_FOCUS_LEFT_AND_ENTER:
            if ((getFocusedChild() != getLeftMostChild(true)) && mWindow != null) {
                hidePicker();
                mWindow.moveFocus(FOCUS_LEFTWARD);
            }
            break;
        default:
            break;
        }
    }

    private final void
    hidePicker()
    {
        Window w = WindowManager.getFrontWindow(getWindow().privateGetApp());
        if (w instanceof PickerWindow) {
            PickerWindow pw = (PickerWindow)w;
            pw.autoHide();
        }
    }

    /*
     * Commits the digits typed so far into the value, if a key entry
     * alarm is pending.  Values outside the range are dropped and the
     * current value is shown again.
     */
    void
    finalizeKeyInput()
    {
        if (mKeyInputAlarm == null)
            return;
        mKeyInputAlarm = null;

        try {
            // finalize the keystring into the value field
            int newValue = StringUtils.toInt(mKeyString);
            // snap new value to the increment
            newValue -= newValue % mIncrement;
            if ((newValue >= mMin) && (newValue <= mMax)) {
                setValue(newValue);
                sendEvent();
            }
            else {
                setValue(getValue());
            }
            mKeyString = "";
        }
        catch (Exception e) {
            System.err.println("NumberEditor: caught exception handling Alarm: " + e);
            e.printStackTrace();
        }
    }

    public void
    setSize(int inWidth,
            int inHeight)
    {
        if (inWidth < STD_WIDTH)
            inWidth = STD_WIDTH;
        super.setSize(inWidth, STD_HEIGHT);
    }

    public int
    getValue()
    {
        if (mKeyInputAlarm != null) {
            mKeyInputAlarm.deactivate();
            finalizeKeyInput();
        }
        return super.getValue();
    }

    public void
    setValue(int inValue)
    {
        inValue -= (inValue % mIncrement);
        if (inValue < mMin)
            inValue = mMin;
        else if (inValue > mMax)
            inValue = mMax;
        mNumberTextView.setText(String.valueOf(inValue));
        super.setValue(inValue);
    }

    public int
    getIncrement()
    {
        return mIncrement;
    }

    public void
    setIncrement(int inIncrement)
    {
        mIncrement = inIncrement;
    }

    public void
    paint(Pen p)
    {
        Rect         r = getBounds();
        drawBackground(p, r);
        RectCache.release(r);

        paintChildren(p);
    }

    protected final void
    drawBackground(Pen p,
                   Rect inRect)
    {
        Rect bounds = inRect;

        if (isEnabled()) {
            // frame
            p.setColor(mStyle.getFrameColor(isFocused()));
            p.fillRoundRect(bounds, 2, 2);

            // and a content
            bounds.inset(2, 2);
            bounds.right -= 7;
            p.setColor(mStyle.getBackgroundColor(false));
            p.fillRoundRect(bounds, 2, 2);

            // and a picker
            Style.drawPickerArrows(p, mStyle, bounds.right + 2, bounds.top + 1, isFocused());
        } else {
            // background
            p.setColor(mStyle.getBackgroundColor(false));
            p.fillRoundRect(bounds, 2, 2);

            // frame and picker area
            p.setColor(mStyle.getColor(Style.DISABLED_FRAME_COLOR));
            p.drawRoundRect(bounds, 2, 2);
            bounds.left = bounds.right - STD_WIDTH / 2;
            --bounds.right;
            p.fillRect(bounds);
        }
    }

    public boolean
    eventKeyUp(char c, Event event)
    {
        switch(c){
          case '\n':
          case '\r':
            if (mKeyEntry) {
                // Enter after typing digits moves focus on
                return advanceFocusInWindow();
            }
            break;
          default:
            break;
        }
        return super.eventKeyUp(c, event);
    }

    public void
    takeFocus(boolean inFromAbove)
    {
        super.takeFocus(inFromAbove);
        resetKeyInput();
    }

    void
    resetKeyInput()
    {
        mKeyEntry = false;
        mLastKeyTime = 0;
        mKeyString = "";
        if (mKeyInputAlarm != null) {
            mKeyInputAlarm.deactivate();
            mKeyInputAlarm = null;
        }
    }

    public boolean
    eventKeyDown(char c,
                 Event event)
    {
        View         focusView;

        if ((c >= '\u0001') && (c != (char)-1))
        {
            c = (char) event.data;
            if (!Character.isDigit(c))
                return true;
            focusView = getFocusedChild();
            int nowTime = Hardware.getAbsoluteTime();

            if (mKeyString.length() == mMaxCharLength) {
                // if it is of some maximal length, allow sliding into and out of it.
                mKeyString = mKeyString.substring(1, mMaxCharLength);
            }
            mLastKeyTime = nowTime;

            // record keystroke and schedule autocommit
            mKeyString += c;
            mKeyEntry = true;
            if (focusView == mNumberTextView) {
                // set up edit field in text view
                mNumberTextView.setText(mKeyString);
                if (mKeyInputAlarm != null)
                    mKeyInputAlarm.deactivate();
                mKeyInputAlarm = new Alarm(2,  this);
                mKeyInputAlarm.activate();
            }
            return true;
        }
        return false;
    }

    public void
    loseFocus()
    {
        if (mKeyInputAlarm != null) {
            mKeyInputAlarm.deactivate();
            finalizeKeyInput();
        }
        super.loseFocus();
    }

    public void
    min(int inMin)
    {
        mMin = inMin;
        setValue(mValue);
    }

    public void
    max(int inMax)
    {
        mMax = inMax;
        mMaxCharLength = String.valueOf(inMax).length();
        setValue(mValue);
    }

    public
    NumberEditor()
    {
        this(0, 0, 0);
    }

    public
    NumberEditor(int inValue,
                 int inMin,
                 int inMax)
    {
        this(inValue, inMin, inMax, true);
    }

    public
    NumberEditor(int inValue,
                 int inMin,
                 int inMax,
                 boolean inWrap)
    {
        initFields();

        mIncrement = 1;
        mWrap = inWrap;
        setRange(inMin, inMax);
        setAcceptFocus(true);
        setHasBorder(true);
        setValue(inValue);
    }

    private final void
    initFields()
    {
        mKeyString = "";
        mWrap = true;
    }

    protected StaticText mNumberTextView;
    protected int mLastKeyTime;
    protected String mKeyString;
    protected boolean mKeyEntry;
    protected Alarm mKeyInputAlarm;
    protected boolean mWrap;
    protected int mMin;
    protected int mMax;
    protected int mMaxCharLength;
    protected int mIncrement;

    protected final static int STD_WIDTH = 12;
    protected final static int STD_HEIGHT = 17;


}
