package danger.system;

/**
 * A deadline on the system clock (Hardware.getSystemTime(), milliseconds since boot). The clock
 * is an int that wraps, so deadlines are compared by difference, which stays right while they
 * lie within about 24 days of each other. A timer made without a timeout has already expired.
 */
public final class SystemTimer
{
	private int mExpiration;

	/** Creates a timer that has already expired. */
	public SystemTimer()
	{
		mExpiration = Hardware.getSystemTime();
	}

	/** Creates a timer that expires timeout milliseconds from now. */
	public SystemTimer(int timeout)
	{
		setTimeout(timeout);
	}

	/** Sets the timer to expire timeout milliseconds from now. */
	public void setTimeout(int timeout)
	{
		mExpiration = Hardware.getSystemTime() + timeout;
	}

	/** Sets the timer to expire at the given system time. */
	public void setAbsoluteTimeout(int systemTime)
	{
		mExpiration = systemTime;
	}

	/**
	 * Moves the expiration to timeout milliseconds from now if that is later than the current
	 * expiration; an earlier deadline is kept.
	 */
	public void setTimeoutIfGreater(int timeout)
	{
		int t = Hardware.getSystemTime() + timeout;
		if (t - mExpiration > 0)
			mExpiration = t;
	}

	/** Returns true once the expiration time has been reached. */
	public boolean hasExpired()
	{
		return Hardware.getSystemTime() - mExpiration >= 0;
	}

	/** Returns the milliseconds left until expiration, or 0 when the timer has expired. */
	public int timeToExpiration()
	{
		int left = mExpiration - Hardware.getSystemTime();
		return left > 0 ? left : 0;
	}

	/**
	 * Returns a negative number, zero or a positive number as this timer expires before, at the
	 * same time as, or after the other one.
	 */
	public int compareTo(SystemTimer other)
	{
		int diff = mExpiration - other.mExpiration;
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}
}
