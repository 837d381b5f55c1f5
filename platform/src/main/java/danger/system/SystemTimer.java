package danger.system;

/**
 * A deadline on the system clock (Hardware.getSystemTime(), milliseconds since boot). The clock
 * is an int that wraps, so deadlines are compared by difference, which stays right while they
 * lie within about 24 days of each other. A timer made without a timeout has already expired.
 */
public final class SystemTimer
{
	private int mExpiration;

	/** False until a timeout is set: the timer then counts as expired long ago. */
	private boolean mSet;

	/**
	 * Creates a timer that has already expired. It does not read the clock, so it may be made
	 * before the hardware is installed.
	 */
	public SystemTimer()
	{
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
		mSet = true;
	}

	/** Sets the timer to expire at the given system time. */
	public void setAbsoluteTimeout(int systemTime)
	{
		mExpiration = systemTime;
		mSet = true;
	}

	/**
	 * Moves the expiration to timeout milliseconds from now if that is later than the current
	 * expiration; an earlier deadline is kept.
	 */
	public void setTimeoutIfGreater(int timeout)
	{
		int t = Hardware.getSystemTime() + timeout;
		if (!mSet || t - mExpiration > 0)
			mExpiration = t;
		mSet = true;
	}

	/** Returns true once the expiration time has been reached. */
	public boolean hasExpired()
	{
		return !mSet || Hardware.getSystemTime() - mExpiration >= 0;
	}

	/** Returns the milliseconds left until expiration, or 0 when the timer has expired. */
	public int timeToExpiration()
	{
		if (!mSet)
			return 0;
		int left = mExpiration - Hardware.getSystemTime();
		return left > 0 ? left : 0;
	}

	/**
	 * Returns a negative number, zero or a positive number as this timer expires before, at the
	 * same time as, or after the other one.
	 */
	public int compareTo(SystemTimer other)
	{
		if (!mSet || !other.mSet)
			return (mSet ? 1 : 0) - (other.mSet ? 1 : 0);
		int diff = mExpiration - other.mExpiration;
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}
}
