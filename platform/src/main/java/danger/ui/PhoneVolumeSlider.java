/*
 * A slider preset with no frames, with tick marks and a thumb, and with a maximum value of 8.
 */
package danger.ui;

public class PhoneVolumeSlider extends Slider
{
    public PhoneVolumeSlider()
    {
        setDirection(1);
        setHasFrame(false);
        setHasInnerFrame(false);
        setHasTickMarks(1);
        setShowEndTicks(3);
        setHasThumb(true);
        setIndicatorMargin(2);
        setIndicatorJustification(2);
        setMaxValue(8);
    }
}
