package danger.util;

/**
 * The outcome of an asynchronous request, carried as the argument of the event that reports
 * it: the argument the requester gave (mUserArg), the result, and the error; a null error means
 * success.
 */
public final class AsyncResult
{
	public Object mUserArg;
	public final Object mResult;
	public final Throwable mError;

	public AsyncResult(Object userArg, Object result, Throwable error)
	{
		mUserArg = userArg;
		mResult = result;
		mError = error;
	}
}
