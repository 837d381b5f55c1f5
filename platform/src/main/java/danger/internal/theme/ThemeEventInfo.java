package danger.internal.theme;

import danger.app.Event;

/**
 * A theme to install, carried as the argument of ThemeManager's queued events, with the events
 * that report how the installation went.
 */
final class ThemeEventInfo
{
	private final InstallableTheme mTheme;
	private final Event mSuccessEvent;
	private final Event mFailureEvent;
	private final Event mRemovalEvent;
	private final boolean mShowNotification;

	ThemeEventInfo(InstallableTheme theme, Event successEvent, Event failureEvent,
			Event removalEvent, boolean showNotification)
	{
		mTheme = theme;
		mSuccessEvent = successEvent;
		mFailureEvent = failureEvent;
		mRemovalEvent = removalEvent;
		mShowNotification = showNotification;
	}

	InstallableTheme getTheme()
	{
		return mTheme;
	}

	/** Sent when the theme has been installed; may be null. */
	Event getSuccessEvent()
	{
		return mSuccessEvent;
	}

	/** Sent when the theme could not be installed; may be null. */
	Event getFailureEvent()
	{
		return mFailureEvent;
	}

	/** Sent when the theme is removed again; may be null. */
	Event getRemovalEvent()
	{
		return mRemovalEvent;
	}

	/** Whether the user is told that the theme was installed. */
	boolean getShowNotification()
	{
		return mShowNotification;
	}
}
