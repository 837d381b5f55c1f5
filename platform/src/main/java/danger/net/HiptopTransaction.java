package danger.net;

/**
 * A HiptopTransaction: a request from the service's funnel, delivered to the application it names as the
 * argument of a network event.
 */
public class HiptopTransaction extends FunnelTransactionHolder {
}
