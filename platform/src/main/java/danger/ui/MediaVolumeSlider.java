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
		setStyleColor(Style.DISABLED_SECONDARY_FRAME_COLOR, frameColor);
		setStyleColor(Style.FOCUSED_SECONDARY_FRAME_COLOR, 0);
		setStyleColor(Style.FOCUSED_BACKGROUND_COLOR, 0xffffff);
		setStyleColor(Style.FOCUSED_FOREGROUND_COLOR, getStyle().getForegroundColor(false, false));
		setStyleColor(Style.DISABLED_FOREGROUND_COLOR, frameColor);
	}
}
