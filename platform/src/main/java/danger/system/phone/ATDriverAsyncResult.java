/*
 * Pairs the result or error of an asynchronous driver call with the caller's argument; only
 * mUserArg can be reassigned.
 */
package danger.system.phone;

public final class ATDriverAsyncResult {
    public final Object mResult;
    public final ATDriverError mError;
    public Object mUserArg;

    ATDriverAsyncResult(Object inUserArg, Object inResult, ATDriverError inError) {
        mUserArg = inUserArg;
        mResult = inResult;
        mError = inError;
    }
}
