package danger.io;

/**
 * The argument of the login error callback event that Service.login takes: Service fills in the
 * connection error code before it sends the event.
 */
public class ServiceCallbackEventArg {

    private int mError;

    public ServiceCallbackEventArg() {
    }

    public int getError() {
        return mError;
    }

    public void setError(int error) {
        mError = error;
    }
}
