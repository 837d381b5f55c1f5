package danger.net;

/**
 * An HTTP answer from the service's funnel, delivered to the application that made the request
 * (see HTTPConnection) as the argument of a network event.
 */
public class HTTPTransaction extends FunnelTransactionHolder {
}
