/*
 * Pairs a timer type code with an optional int value.
 */
package danger.system;

final class TimerContext
{
    static final int kHideLoginProgressWindow = 2;

    TimerContext(int type)
    {
	mType = type;
    }

    TimerContext(int type, int data)
    {
	mType = type;
	mData = data;
    }

    final int mType;
    /**
     * Stays 0 when built with the one-argument constructor.
     */
    int mData;
}
