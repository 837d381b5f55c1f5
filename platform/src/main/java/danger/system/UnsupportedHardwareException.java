/*
 * Unchecked exception, so callers need not declare or catch it.
 */
package danger.system;

public final class UnsupportedHardwareException extends RuntimeException
{
    public UnsupportedHardwareException(String message)
    {
        super(message);
    }
}
