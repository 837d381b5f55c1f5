package javax.microedition.io;

import java.io.IOException;

/**
 * A TLS client socket ("ssl://host:port").
 */
public interface SecureConnection extends SocketConnection
{
    public SecurityInfo getSecurityInfo() throws IOException;
}
