package danger.ui;

/**
 * The settings shared by a slider control, the pop-up window that shows a
 * slider on its own, and the plain record that carries a slider's settings
 * between the two: its title, its value range and value, and the type and
 * width of the slider part.
 */
public interface ISliderData {
    public void setTitle(String inTitle);

    public String getTitle();

    public void setValue(int inValue);

    public int getValue();

    public void setMinValue(int inMinValue);

    public int getMinValue();

    public void setMaxValue(int inMaxValue);

    public int getMaxValue();

    /** The width of the part that shows the value, without the labels. */
    public void setSliderPortionWidth(int inWidth);

    public int getSliderPortionWidth();

    /** How the slider is drawn, e.g. full size or compressed. */
    public void setSliderType(int inType);

    public int getSliderType();
}
