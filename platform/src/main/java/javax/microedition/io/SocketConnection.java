/*
 * Declares a TCP client connection's option calls and its endpoint queries.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * A TCP client socket ("socket://host:port").
 */
public interface SocketConnection extends StreamConnection
{
    /**
     * Option selectors, passed as the byte argument of setSocketOption and getSocketOption.
     */
    public static final byte DELAY = 0;
    public static final byte LINGER = 1;
    public static final byte KEEPALIVE = 2;
    public static final byte RCVBUF = 3;
    public static final byte SNDBUF = 4;

    public void setSocketOption(byte option, int value)
	throws IllegalArgumentException, IOException;

    public int getSocketOption(byte option)
	throws IllegalArgumentException, IOException;

    public String getLocalAddress() throws IOException;

    public int getLocalPort() throws IOException;

    /**
     * The remote end, as opposed to the local address and port above.
     */
    public String getAddress() throws IOException;

    public int getPort() throws IOException;
}
