package danger.ui;

/**
 * A {@link danger.ui.Slider} set up to handle 0-100
 * values, with a frame, tick marks and a thumb.
 */
public class MediaVolumeSlider extends Slider
{
	public MediaVolumeSlider()
	{
		setDirection(1);
		setHasFrame(true);
		setHasInnerFrame(true);
		setInnerFrameSize(1);
		setHasTickMarks(2);
		setHasThumb(true);
		setIndicatorMargin(2);
		// The range is 0 to 100, so the value can be read as a percentage.
		setMaxValue(100);
		int frameColor = getStyle().getFrameColor(false, false);
		setStyleColor(12, frameColor);
		setStyleColor(20, 0);
		setStyleColor(16, 0xffffff);
		setStyleColor(17, getStyle().getForegroundColor(false, false));
		setStyleColor(9, frameColor);
	}
}
