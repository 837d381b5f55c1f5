package danger.ui;

/**
 * A RadioButton is very similar to a {@link CheckBox CheckBox}. When
 * multiple RadioButtons occur together, only one of them may be chosen. Since
 * RadioButton does not provide any mechanism for ensuring this, it is left to the
 * programmer to ensure that only one RadioButton is selected.
 * 
 * The use of value is different than in other components. When a RadioButton is 
 * "marked"/"pressed", value is 1/true, otherwise, it is false.
 */
public class RadioButton extends CheckBox {

    public RadioButton() {
        this((String)null);
    }

    public RadioButton(String labelString) {
        super(labelString);
    }

    public RadioButton(CharSequence labelString) {
        super(labelString);
    }

    void resize(int width) {
        resize(width, 10,  mStyle.getLabelFont(true));
    }

    public void paint(Pen pen) {
        drawBackground(pen);
        // The 10 pixel radio is centred in one text line. Example: a line height of 20 puts it at
        // y = 5.
        Style.drawRadioButton(pen, mStyle, 2, (getOneLineHeight()-10)/2, isEnabled(), isFocused(), mValue != 0 /*mark*/);
        drawBitmapAndTitle(pen);
        // a description the button holds
        paintChildren(pen);
    }
    
    void boxSelected() {
        // Always sets the value to 1, never clears it. Unmarking the other buttons is left to the
        // caller. Listeners are notified after the value changes.
        mValue = 1;
        onValueChanged();
        sendEvent();
        invalidate();
    }
    
}
