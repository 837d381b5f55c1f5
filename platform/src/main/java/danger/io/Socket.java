/*
 * Keeps a platform SocketImpl that the static factory makes at connect time; until then every
 * option setter only records its value in a field, and applyOptions pushes the recorded values to
 * the implementation once connect succeeds. After connect, setters both record the value and
 * forward it, and getters ask the implementation instead of the fields. connect holds the lock
 * only while checking state and while storing the result, so the possibly slow impl.connect runs
 * unlocked and a close that happens meanwhile is caught afterwards. SSL queries answer null or
 * empty arrays until a connection exists.
 */
package danger.io;

import danger.system.NoServiceErrorTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.security.cert.Certificate;

/**
 * An outbound stream socket over the platform's SocketImpl, which the installed SocketFactory
 * makes when the socket connects. Options set before connect are kept and applied on connect.
 * When networking is disabled (SocketImpl.DISABLE_NETWORK) connect fails at once.
 */
public class Socket {

    /**
     * Shared by every Socket; while it is null each connect fails with a NoServiceException.
     */
    private static SocketFactory sFactory;

    private SocketImpl mImpl;
    /**
     * Set once by close and never cleared, so a closed socket can never be connected again.
     */
    private boolean    mClosed;

    // options kept until there is an implementation to apply them to
    private int        mSoTimeout;
    private boolean    mTcpNoDelay;
    private boolean    mKeepAlive;
    private boolean    mLingerOn;
    private int        mLinger;
    private int        mSendBufferSize;
    private int        mReceiveBufferSize;

    public static void installFactory(SocketFactory factory) {
        sFactory = factory;
    }

    /**
     * An unconnected socket.
     */
    public Socket() {
    }

    /**
     * A socket connected to host:port.
     *
     * @param flags SocketImpl.FLAG_SECURE or 0.
     */
    public Socket(String host, int port, int flags) throws IOException {
        connect(host, port, flags);
    }

    public void connect(String host, int port, int flags) throws IOException {
        connect(host, port, flags, 0);
    }

    /**
     * Connects over the data connection (APN) apnID; 0 is the default one.
     */
    public void connect(String host, int port, int flags, int apnID) throws IOException {
        // Checked before any state is looked at, so with networking disabled even a closed or
        // connected socket reports the radio as off.
        if (SocketImpl.DISABLE_NETWORK) {
            throw new NoServiceException(NoServiceErrorTypes.RADIO_OFF, "networking is disabled");
        }
        SocketImpl impl;
        synchronized (this) {
            if (mClosed) {
                throw new SocketException("Socket is closed");
            }
            if (mImpl != null) {
                throw new SocketException("Socket is already connected");
            }
            if (sFactory == null) {
                throw new NoServiceException(NoServiceErrorTypes.RADIO_OFF, "no socket factory installed");
            }
            // The APN ID is boxed because SocketFactory.newSocket takes its settings as an Object.
            impl = sFactory.newSocket(new Integer(apnID));
        }
        // Runs without the lock so that close is not blocked by a slow connect; mSoTimeout doubles
        // as the connect timeout, e.g. setSoTimeout(5000) before connect bounds connecting to 5000
        // ms.
        SocketImpl connected = impl.connect(host, port, flags, mSoTimeout);
        synchronized (this) {
            // impl.connect may hand back a different implementation, such as a secure one; a null
            // result means impl itself is the connected one.
            mImpl = (connected != null) ? connected : impl;
            // close ran between the two locked blocks and saw mImpl still null, so it closed
            // nothing; the new connection has to be closed here instead.
            if (mClosed) {
                // closed while connecting
                mImpl.close();
                throw new SocketException("Socket is closed");
            }
        }
        // Options whose value equals the default (zero timeout, false flags, size 0) are skipped,
        // so only what the caller set reaches the implementation.
        applyOptions();
    }

    private void applyOptions() throws SocketException {
        SocketImpl impl = mImpl;
        if (mSoTimeout != 0) impl.setSoTimeout(mSoTimeout);
        if (mTcpNoDelay) impl.setTcpNoDelay(true);
        if (mKeepAlive) impl.setKeepAlive(true);
        if (mLingerOn) impl.setSoLinger(true, mLinger);
        if (mSendBufferSize > 0) impl.setSendBufferSize(mSendBufferSize);
        if (mReceiveBufferSize > 0) impl.setReceiveBufferSize(mReceiveBufferSize);
    }

    private SocketImpl connectedImpl() throws SocketException {
        SocketImpl impl = mImpl;
        // mImpl stays set after close, so the closed flag is checked as well.
        if (impl == null || mClosed) {
            throw new SocketException("Socket is not connected");
        }
        return impl;
    }

    public InputStream getInputStream() throws IOException {
        return connectedImpl().getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return connectedImpl().getOutputStream();
    }

    /**
     * Closes the socket; closing twice does nothing.
     */
    public void close() {
        SocketImpl impl;
        synchronized (this) {
            if (mClosed) {
                return;
            }
            // Set inside the lock before the implementation is closed, so a connect still in
            // progress sees it when it stores its result.
            mClosed = true;
            impl = mImpl;
        }
        // Null when the socket never connected or a connect is still running; in the second case
        // connect closes the implementation itself.
        if (impl != null) {
            impl.close();
        }
    }

    /**
     * The local port, or -1 when not connected.
     */
    public int getLocalPort() {
        SocketImpl impl = mImpl;
        return (impl == null) ? -1 : impl.getLocalPort();
    }

    public void setSoTimeout(int timeout) throws SocketException {
        mSoTimeout = timeout;
        if (mImpl != null) mImpl.setSoTimeout(timeout);
    }

    public int getSoTimeout() throws SocketException {
        // Before connect this is the recorded value; afterwards it is whatever the implementation
        // reports, which may differ from what was set.
        return (mImpl != null) ? mImpl.getSoTimeout() : mSoTimeout;
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        mTcpNoDelay = on;
        if (mImpl != null) mImpl.setTcpNoDelay(on);
    }

    public boolean getTcpNoDelay() throws SocketException {
        return (mImpl != null) ? mImpl.getTcpNoDelay() : mTcpNoDelay;
    }

    public void setKeepAlive(boolean on) throws SocketException {
        mKeepAlive = on;
        if (mImpl != null) mImpl.setKeepAlive(on);
    }

    public boolean getKeepAlive() throws SocketException {
        return (mImpl != null) ? mImpl.getKeepAlive() : mKeepAlive;
    }

    public void setSoLinger(boolean on, int linger) throws SocketException {
        mLingerOn = on;
        mLinger = linger;
        if (mImpl != null) mImpl.setSoLinger(on, linger);
    }

    /**
     * The linger time, or -1 when linger is off.
     */
    public int getSoLinger() throws SocketException {
        if (mImpl != null) return mImpl.getSoLinger();
        return mLingerOn ? mLinger : -1;
    }

    public void setSendBufferSize(int size) throws SocketException {
        // Rejecting non-positive sizes keeps 0 meaning unset, which applyOptions relies on to skip
        // the option.
        if (size <= 0) throw new IllegalArgumentException("buffer size must be positive");
        mSendBufferSize = size;
        if (mImpl != null) mImpl.setSendBufferSize(size);
    }

    public int getSendBufferSize() throws SocketException {
        return (mImpl != null) ? mImpl.getSendBufferSize() : mSendBufferSize;
    }

    public void setReceiveBufferSize(int size) throws SocketException {
        if (size <= 0) throw new IllegalArgumentException("buffer size must be positive");
        mReceiveBufferSize = size;
        if (mImpl != null) mImpl.setReceiveBufferSize(size);
    }

    public int getReceiveBufferSize() throws SocketException {
        return (mImpl != null) ? mImpl.getReceiveBufferSize() : mReceiveBufferSize;
    }

    public void startSSLHandshake() throws IOException {
        // Throws a SocketException when the socket is unconnected or closed, rather than returning
        // quietly as the SSL getters below do.
        connectedImpl().startSSLHandshake();
    }

    public Certificate[] getSSLPeerCertificates() {
        SocketImpl impl = mImpl;
        return (impl == null) ? null : impl.getSSLPeerCertificates();
    }

    public String getSSLCipherSuite() {
        SocketImpl impl = mImpl;
        return (impl == null) ? null : impl.getSSLCipherSuite();
    }

    public byte[] getSSLSessionID() {
        SocketImpl impl = mImpl;
        return (impl == null) ? null : impl.getSSLSessionID();
    }

    public String getSSLProtocol() {
        SocketImpl impl = mImpl;
        return (impl == null) ? null : impl.getSSLProtocol();
    }

    public String[] getSSLSupportedCipherSuites() {
        SocketImpl impl = mImpl;
        // An empty array rather than null before connect, matching what SocketImpl reports for an
        // implementation without SSL.
        return (impl == null) ? new String[0] : impl.getSSLSupportedCipherSuites();
    }

    public String[] getSSLSupportedProtocols() {
        SocketImpl impl = mImpl;
        return (impl == null) ? new String[0] : impl.getSSLSupportedProtocols();
    }
}
