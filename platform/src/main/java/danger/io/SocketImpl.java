package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.security.cert.Certificate;

/**
 * A platform socket behind danger.io.Socket, made by the installed SocketFactory.
 */
public abstract class SocketImpl {

    /**
     * Set by Boot when the simulator runs without a network: Socket.connect then fails at once
     * with a NoServiceException and Service starts no reader or writer thread.
     */
    public static boolean DISABLE_NETWORK = false;

    /**
     * Flag for connect: wrap the connection in the secure socket layer.
     */
    public static final int FLAG_SECURE = 4;

    /**
     * Connects to host:port and returns the connected implementation (normally this).
     *
     * @param flags FLAG_SECURE or 0.
     * @param timeout connect timeout in milliseconds, 0 for none.
     */
    public abstract SocketImpl connect(String host, int port, int flags, int timeout)
        throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void close();

    public abstract int getLocalPort();

    public abstract void setSoTimeout(int timeout) throws SocketException;

    public abstract int getSoTimeout() throws SocketException;

    public abstract void setSendBufferSize(int size) throws SocketException;

    public abstract int getSendBufferSize() throws SocketException;

    public abstract void setReceiveBufferSize(int size) throws SocketException;

    public abstract int getReceiveBufferSize() throws SocketException;

    public abstract void setTcpNoDelay(boolean on) throws SocketException;

    public abstract boolean getTcpNoDelay() throws SocketException;

    public abstract void setSoLinger(boolean on, int linger) throws SocketException;

    public abstract int getSoLinger() throws SocketException;

    public abstract void setKeepAlive(boolean on) throws SocketException;

    public abstract boolean getKeepAlive() throws SocketException;

    /**
     * Starts SSL on the connected socket.
     */
    public abstract void startSSLHandshake() throws IOException;

    // SSL session details. An implementation without an SSL session has none of them, which
    // these defaults report.

    public Certificate[] getSSLPeerCertificates() {
        return null;
    }

    public String getSSLCipherSuite() {
        return null;
    }

    public byte[] getSSLSessionID() {
        return null;
    }

    public String getSSLProtocol() {
        return null;
    }

    public String[] getSSLSupportedCipherSuites() {
        return new String[0];
    }

    public String[] getSSLSupportedProtocols() {
        return new String[0];
    }
}
