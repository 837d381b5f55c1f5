/*
 * Keeps the value in mValue and shows it in a Slider built lazily by getDangerView. For
 * interactive gauges, getValue and viewStateChanged read the user's position back from the slider,
 * while setValue pushes new values into a slider that already exists. setMaxValue drops the slider
 * and calls itemChanged, so the next getDangerView rebuilds it with the new range.
 */
package javax.microedition.lcdui;

import danger.ui.Slider;
import danger.ui.View;

/**
 * A bar showing a value from 0 to a maximum, shown with a danger.ui.Slider. An interactive
 * gauge lets the user move it; a non-interactive one may be INDEFINITE, showing only an
 * idle/running state.
 */
public class Gauge extends Item
{
    public static final int INDEFINITE = -1;
    public static final int CONTINUOUS_IDLE = 0;
    public static final int INCREMENTAL_IDLE = 1;
    public static final int CONTINUOUS_RUNNING = 2;
    public static final int INCREMENTAL_UPDATING = 3;

    private static final int BAR_HEIGHT = 12;

    private final boolean mInteractive;
    private int mMaxValue;
    private int mValue;
    private Slider mView;

    public Gauge(String label, boolean interactive, int maxValue,
		 int initialValue)
    {
	super(label);
	mInteractive = interactive;
	// checkMax reads mInteractive and clamp reads mMaxValue, so both fields must be set before
	// these calls.
	checkMax(maxValue);
	mMaxValue = maxValue;
	mValue = clamp(initialValue);
    }

    private final void checkMax(int maxValue)
    {
	// INDEFINITE is allowed only when the gauge is not interactive; any other maximum must be
	// positive, so 0 always throws.
	if (maxValue == INDEFINITE ? mInteractive : maxValue <= 0)
	    throw new IllegalArgumentException("invalid maximum value");
    }

    /**
     * Values are kept in 0..max; an indefinite gauge takes only its four states.
     */
    private final int clamp(int value)
    {
	if (mMaxValue == INDEFINITE) {
	    if (value < CONTINUOUS_IDLE || value > INCREMENTAL_UPDATING)
		throw new IllegalArgumentException("invalid indefinite value");
	    return value;
	}
	// With a maximum of 10, a value of 15 becomes 10 and -3 becomes 0.
	return Math.max(0, Math.min(value, mMaxValue));
    }

    public void setValue(int value)
    {
	synchronized (getDisplayLock()) {
	    mValue = clamp(value);
	    if (mView != null)
		mView.setValue(sliderValue());
	}
    }

    public int getValue()
    {
	synchronized (getDisplayLock()) {
	    // While an interactive slider exists, its position is the current value.
	    if (mView != null && mInteractive)
		mValue = mView.getValue();
	    return mValue;
	}
    }

    public void setMaxValue(int maxValue)
    {
	checkMax(maxValue);
	synchronized (getDisplayLock()) {
	    int old = mMaxValue;
	    mMaxValue = maxValue;
	    // Range values and indefinite state codes mean different things, so crossing between the
	    // two resets the value rather than clamping it.
	    if (maxValue == INDEFINITE)
		mValue = CONTINUOUS_IDLE;
	    else if (old == INDEFINITE)
		mValue = 0;
	    else
		mValue = clamp(mValue);
	    // The slider's range is fixed when it is built, so the slider is dropped and rebuilt for
	    // the new maximum.
	    mView = null;
	    itemChanged();
	}
    }

    public int getMaxValue()
    {
	return mMaxValue;
    }

    public boolean isInteractive()
    {
	return mInteractive;
    }

    /** An indefinite gauge shows full while running or updating, empty while idle. */
    private final int sliderValue()
    {
	if (mMaxValue == INDEFINITE)
	    return (mValue == CONTINUOUS_RUNNING || mValue == INCREMENTAL_UPDATING) ? 1 : 0;
	return mValue;
    }

    void viewStateChanged()
    {
	if (mView != null && mInteractive)
	    mValue = mView.getValue();
    }

    int getDefaultPreferredWidth()
    {
	return getAvailableWidth();
    }

    int getDefaultPreferredHeight()
    {
	// Interactive gauges get 24 pixels, non-interactive ones 12.
	return mInteractive ? BAR_HEIGHT * 2 : BAR_HEIGHT;
    }

    View getDangerView()
    {
	if (mView == null) {
	    // An indefinite gauge uses a 0..1 slider, which matches the 0 or 1 that sliderValue
	    // returns.
	    int max = (mMaxValue == INDEFINITE) ? 1 : mMaxValue;
	    mView = new Slider(0, sliderValue(), max);
	    if (mInteractive) {
		mView.setEvent(mStateListener, EVENT_ITEM_COMMAND);
	    } else {
		// A non-interactive bar has no thumb, takes no focus and gets no listener.
		mView.setHasThumb(false);
		mView.setAcceptFocus(false);
	    }
	    mView.show();
	}
	return mView;
    }
}
