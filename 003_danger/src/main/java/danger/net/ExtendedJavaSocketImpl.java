package danger.net;

import java.net.SocketImpl;

/**
 * A java.net.SocketImpl with the platform's extensions: SSL on an established connection, and the
 * controls of a proxied (repeater) connection that SocketControl exposes.
 *
 * @see ProxySocketImpl
 */
public abstract class ExtendedJavaSocketImpl extends SocketImpl {
}
