package danger.messaging.sms;

/**
 * The format of a message: the common base type of every kind of message.
 */
public interface MessageFormat
{
}
