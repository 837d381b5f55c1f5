/*
 * Sets up a Slider at construction as a framed slider with tick marks and no thumb that marks a
 * single value.
 */
package danger.ui;

/**
 * A framed slider with tick marks and no thumb.
 */
public class ProfileSlider extends Slider
    {
    public ProfileSlider()
        {
        setDirection(1);
        setHasFrame(true);
        setHasInnerFrame(true);
        setInnerFrameSize(1);
        setHasTickMarks(1);
        setShowEndTicks(0);
        setHasThumb(false);

        setIndicatorMargin(1);
        setIndicateSingleValue(true);
        
        // Copying the unfocused frame, background and foreground colors into the focused and
        // disabled slots keeps the slider looking much the same when it is focused or disabled.
        int color = getStyle().getFrameColor(false, false);
        setStyleColor(Style.DISABLED_SECONDARY_FRAME_COLOR,color);
        setStyleColor(Style.FOCUSED_SECONDARY_FRAME_COLOR,0);
        setStyleColor(Style.FOCUSED_FRAME_COLOR,color);
        setStyleColor(Style.FOCUSED_BACKGROUND_COLOR,getStyle().getBackgroundColor(false, false));
        setStyleColor(Style.FOCUSED_FOREGROUND_COLOR, getStyle().getForegroundColor(false, false));
        setStyleColor(Style.DISABLED_FOREGROUND_COLOR, color);
        }
    }
