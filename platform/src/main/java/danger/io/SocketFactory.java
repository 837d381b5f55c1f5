package danger.io;

import java.io.IOException;

/**
 * Creates the platform's socket implementations. The platform installs one with
 * Socket.installFactory (the simulator installs SimSocketFactory).
 */
public abstract class SocketFactory {

    /**
     * Returns a new, unconnected socket implementation.
     *
     * @param config the connection settings the socket is made for (an Integer holding the APN ID
     *        for sockets that Socket.connect makes); an implementation may ignore it.
     */
    public abstract SocketImpl newSocket(Object config) throws IOException;
}
