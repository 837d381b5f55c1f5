package danger.system;

/**
 * The notification filter of the user's preferences, created by Preferences.init() once the
 * preference storage is in place. It holds no state of its own yet: every notification passes.
 */
final class NotificationFilter
{
	NotificationFilter()
	{
	}
}
