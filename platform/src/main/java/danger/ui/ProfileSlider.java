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
        
        // The same frame colour is put into several style slots so those parts are drawn in one
        // colour.
        int color = getStyle().getFrameColor(false, false);
        setStyleColor(12,color);
        setStyleColor(20,0);
        setStyleColor(18,color);
        setStyleColor(16,getStyle().getBackgroundColor(false, false));
        setStyleColor(17, getStyle().getForegroundColor(false, false));
        setStyleColor(9, color);
        }
    }
