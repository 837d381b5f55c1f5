/*
 * Provides a stream socket that reaches its target host either directly or through a relaying
 * repeater server, using the platform Socket underneath. The connect methods call proxyConnect,
 * which either opens a plain socket or runs connectRepeater's line-based handshake. For resumable
 * sessions (version 2) it then reads a resume address, port and session id, creates the proxy
 * streams around this object and a shared lock, and starts the input stream's thread. When a link
 * is lost, reconnect waits for network coverage and retries tryReconnect, which replays bytes the
 * peer never received. setResumable, setAPN and setUseRepeater only take effect if called before
 * connecting.
 */
package danger.net;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.io.Socket;
import danger.system.Config;
import danger.system.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketOptions;
import java.security.cert.Certificate;

public final class ProxySocketImpl extends ExtendedJavaSocketImpl {

    /**
     * Sent to the repeater as the inbound transmit window size when a new version 2 session
     * starts, and also the capacity of mRetransmit.
     */
    static final int WINDOW_SIZE = 4000;

    /**
     * Platform socket underneath; null before create, after close, and after a failed connect.
     */
    private Socket          mSocket;

    /**
     * Set by close under this object's monitor; reconnect checks it so it can stop waiting once
     * the socket is closed.
     */
    private boolean         mClosed;
    private boolean         mConnected;
    /**
     * APN id passed to every mSocket.connect, both direct and via the repeater.
     */
    private int             mAPNID;
    /**
     * True unless the config option direct_net is present; proxyConnect may also clear it for the
     * configured special host and port.
     */
    private boolean         mUseRepeater;
    /**
     * 1 for plain or old-style sessions, 2 or more for resumable ones; it decides which stream
     * pair callers receive.
     */
    private int             mVersion;
    /**
     * Templates that are copied and sent when reconnect starts and after a resume succeeds.
     */
    private Event           mPauseEvent;
    private Event           mResumeEvent;

    private String          mPeerHost;

    /**
     * Raw streams of the current mSocket; tryReconnect replaces them when it opens a new socket.
     */
    InputStream             mInStream;
    OutputStream            mOutStream;
    
    /**
     * Version 2 wrapper streams handed to callers; created in proxyConnect after the handshake.
     */
    ProxySocketInputStream  mProxyInStream;
    ProxySocketOutputStream mProxyOutStream;

    // v2 extensions
    private Object          mStreamLock;

    /**
     * Window size parsed from the repeater banner, accepted only in 1024..32767.
     */
    int                     mServerWindowSize;
    /**
     * Window counters that tryReconnect resets to zero after a resume.
     */
    int                     mServerWindowUsed;
    int                     mClientWindowUsed;
    
    /**
     * Running byte counts that are exchanged with the peer on resume to work out what must be sent
     * again.
     */
    int                     mBytesSent;
    int                     mBytesReceived;

    /**
     * Session id read as four big-endian bytes after a version 2 connect and passed as sid when
     * resuming.
     */
    private int             mSessionID;
    
    /**
     * Holds recently sent bytes; mRetransmitOffset is how many are held, and tryReconnect replays
     * the last unacknowledged ones.
     */
    byte[]                  mRetransmit;
    int                     mRetransmitOffset;

    /**
     * Address and port the repeater reports after a version 2 connect; tryReconnect uses them as
     * the target when resuming.
     */
    private String          mResumeHost;
    private int             mResumePort;
    /**
     * Resume limit in seconds; it defaults to RECONNECT_LIFETIME and a "101 resume=N" line can
     * change it.
     */
    private int             mResumeTimeout;
    /**
     * SO_TIMEOUT as last set for version 2, where the timeout goes to the proxy input stream
     * rather than to mSocket.
     */
    private int             mProxyTimeout;


    // SocketImpl overrides

    public final void create(boolean streaming) throws IOException {
        if (!streaming) {
            throw new IOException("Sockets may only be stream-based.");
        }
        mSocket = new Socket();
    }

    /**
     * On failure the underlying socket is closed and dropped, so create must run again before
     * another connect.
     */
    public final void connect(String hostname, int port) throws IOException {
        try {
            proxyConnect(hostname, port, 0);
        } catch (IOException x) {
            mSocket.close();
            mSocket = null;
            throw x;
        }
    }

    /**
     * getHostName may do a reverse lookup when the address was built from raw bytes.
     */
    public final void connect(InetAddress address, int port) throws IOException {
        connect(address.getHostName(), port);
    }

    public final void connect(SocketAddress address) throws IOException {
        connect(address, 0);
    }

    /**
     * timeout reaches connectRepeater only, where it is sent in whole seconds in a new version 2
     * request; the socket connects themselves are given 0.
     */
    public final void connect(SocketAddress address, int timeout)
            throws IOException
    {
        if (!(address instanceof InetSocketAddress)) {
            throw new IOException("only InetSocketAddress is supported");
        }
        InetSocketAddress a = (InetSocketAddress) address;
        try {
            proxyConnect(a.getHostName(), a.getPort(), timeout);
        } catch (IOException x) {
            mSocket.close();
            mSocket = null;
            throw x;
        }
    }

    /**
     * No-op; only outbound connections are made.
     */
    public final void bind(InetAddress host, int port) throws IOException {
    }

    public final void listen(int backlog) throws IOException {
        throw new IOException("Sockets may only be outbound.");
    }

    public final void accept(SocketImpl s) throws IOException {
        throw new IOException("Sockets may only be outbound.");
    }

    public final InputStream getInputStream() throws IOException {
        if (!mConnected) throw new IOException("Socket is not connected.");
        if (mVersion >= 2) {
            return mProxyInStream;
        } else {
            return mInStream;
        }
    }

    public final OutputStream getOutputStream() throws IOException {
        if (!mConnected) throw new IOException("Socket is not connected.");
        if (mVersion >= 2) {
            return mProxyOutStream;
        } else {
            return mOutStream;
        }
    }

    public final int available() throws IOException {
        if (!mConnected) throw new IOException("Socket is not connected.");
        if (mVersion >= 2) {
            return mProxyInStream.available();
        } else {
            return mInStream.available();
        }
    }

    /**
     * The flag is set and waiters are woken before anything else, so a reconnect loop sees the
     * close even when mSocket is already gone.
     */
    public final void close() throws IOException {
        synchronized (this) {
            mClosed = true;
            notifyAll();
        }
        if (mSocket == null) {
            return; // already closed
        }
        // Best-effort shutdown notice of bytes 0x80 0xff, written on the raw stream only for a
        // connected resumable session.
        if (mConnected && (mVersion >= 2)) {
            try {
                mOutStream.write(0x80);
                mOutStream.write(0xff);
            } catch (IOException x) {
                // this is only a best-effort thing, we might fail to write,
                // in which case we just don't tell the server we're shutting
                // down ...
            }
        }
        // Cleared before the proxy streams are closed.
        mConnected = false;
        if (mVersion >= 2) {
            if (mProxyInStream != null) {
                mProxyInStream.close();
            }
            if (mProxyOutStream != null) {
                mProxyOutStream.close();
            }
        }
        mSocket.close();
        mSocket = null;
    }

    public final InetAddress getInetAddress() {
        return super.getInetAddress();
    }

    public final int getPort() {
        return super.getPort();
    }

    public final int getLocalPort() {
        // -1 when there is no underlying socket.
        if (mSocket == null) return -1;
        return mSocket.getLocalPort();
    }

    // Object overrides

    public final String toString() {
        return new StringBuffer("ProxySocketImpl at ").append(hashCode())
                                    .toString();
    }

    // SocketOptions

    public final void setOption(int opt, Object val) throws SocketException {
        // Options can only be set once create has made mSocket.
        if (mSocket == null) {
            throw new SocketException("Socket is not connected.");
        }
        try {
            switch (opt) {
                case SocketOptions.TCP_NODELAY: // Boolean
                    mSocket.setTcpNoDelay(((Boolean)val).booleanValue());
                    break;
                case SocketOptions.SO_LINGER:   // Integer
                    // A nonzero Integer turns linger on with that value; zero turns it off.
                    mSocket.setSoLinger(((Integer)val).intValue() != 0,
                                        ((Integer)val).intValue());
                    break;
                case SocketOptions.SO_KEEPALIVE:// Boolean
                    mSocket.setKeepAlive(((Boolean)val).booleanValue());
                    break;
                case SocketOptions.SO_TIMEOUT:  // Integer
                    // Version 2 reads go through the proxy input stream, so the timeout is applied
                    // there and recorded for getOption.
                    if (mVersion >= 2) {
                        mProxyInStream.setTimeout(((Integer)val).intValue());
                        mProxyTimeout = ((Integer)val).intValue();
                    } else {
                        mSocket.setSoTimeout(((Integer)val).intValue());
                    }
                    break;
                case SocketOptions.SO_SNDBUF:   // Integer
                    mSocket.setSendBufferSize(((Integer)val).intValue());
                    break;
                case SocketOptions.SO_RCVBUF:   // Integer
                    mSocket.setReceiveBufferSize(((Integer)val).intValue());
                    break;
                default:
                    throw new SocketException("Unknown socket option");
            }
        } catch (IOException exc) {
            throw new SocketException(exc.getMessage());
        } catch (ClassCastException exc) {
            throw new SocketException("Incorrect socket option value type");
        }
    }

    public final Object getOption(int opt) throws SocketException {
        if (mSocket == null) {
            throw new SocketException("Socket is not connected.");
        }
        try {
            switch (opt) {
                case SocketOptions.TCP_NODELAY:
                    return new Boolean(mSocket.getTcpNoDelay());
                case SocketOptions.SO_LINGER:
                    return new Integer(mSocket.getSoLinger());
                case SocketOptions.SO_KEEPALIVE:
                    return new Boolean(mSocket.getKeepAlive());
                case SocketOptions.SO_TIMEOUT:
                    // Returns the recorded value, because mSocket's own timeout is not changed for
                    // version 2.
                    if (mVersion >= 2) {
                        return new Integer(mProxyTimeout);
                    }
                    return new Integer(mSocket.getSoTimeout());
                case SocketOptions.SO_SNDBUF:
                    return new Integer(mSocket.getSendBufferSize());
                case SocketOptions.SO_RCVBUF:
                    return new Integer(mSocket.getReceiveBufferSize());
                default:
                    throw new SocketException("Unknown socket option");
            }
        } catch (IOException exc) {
            throw new SocketException(exc.getMessage());
        }
    }

    // ExtendedJavaSocketImpl
    
    public final void startSSLHandshake() throws IOException {
        // Resumable sessions refuse SSL, and no peer certificates are reported for them.
        if (mVersion >= 2) {
            throw new IOException("SSL does not work on resumable connections");
        } else {
            mSocket.startSSLHandshake();
        }
    }
    
    public final Certificate[] getSSLPeerCertificates() {
        if (mVersion >= 2) {
            return null;
        } else {
            return mSocket.getSSLPeerCertificates();
        }
    }
    
    public final String getSSLCipherSuite() {
        return mSocket.getSSLCipherSuite();
    }
    
    public final byte[] getSSLSessionID() {
        return mSocket.getSSLSessionID();
    }
    
    public final String getSSLProtocol() {
        return mSocket.getSSLProtocol();
    }
    
    public final String[] getSSLSupportCipherSuites() {
        return mSocket.getSSLSupportedCipherSuites();
    }
    
    public final String[] getSSLSupportedProtocols() {
        return mSocket.getSSLSupportedProtocols();
    }

    public final String getPeerHost() {
        // Host name the caller asked for, even when the connection goes through the repeater.
        return mPeerHost;
    }

    // ProxySocketImpl static configuration calls

    private static String   mSessionCookie  = null;
    /**
     * Override for the repeater host; while null, the value comes from Settings.
     */
    private static String   mRepeaterHost   = null;
    /**
     * Default repeater port unless setRepeaterPort changes it.
     */
    private static int      mRepeaterPort   = 5009;

    public static final void setSessionCookie(String cookie) {
        mSessionCookie = cookie;
    }

    public static final void setRepeaterHost(String host) {
        mRepeaterHost = host;
    }

    public static final String getRepeaterHost() {
        if (mRepeaterHost != null) {
            return mRepeaterHost;
        }
        return Settings.getRepeaterHost();
    }

    public static final void setRepeaterPort(int port) {
        mRepeaterPort = port;
    }

    public static final int getRepeaterPort() {
        return mRepeaterPort;
    }

    public final void sendUrgentData(int data) {
    }

    public final void setAPN(int apnid) {
        mAPNID = apnid;
    }

    public final void setUseRepeater(boolean repeat) {
        mUseRepeater = repeat;
    }

    public final boolean setResumable(boolean onOff) throws IOException {
        // Only allowed before connecting; returns whether resumable was on before the call.
        if (mConnected) {
            throw new IOException("Can't switch TOS after a connection is established");
        }
        boolean old = (mVersion >= 2);
        if (onOff) {
            mVersion = 2;
        } else {
            mVersion = 1;
        }
        return old;
    }
    
    public final boolean getResumable() {
        return (mVersion >= 2);
    }

    public final void setPauseEvent(Event e) {
        mPauseEvent = e;
    }

    public final void setResumeEvent(Event e) {
        mResumeEvent = e;
    }

    // Stuff that makes this work

    private static final String readLine(InputStream s) throws IOException {
        int     c;
        StringBuffer    b = new StringBuffer();

        // Reads bytes up to '\n', casting each to a char, and throws if the stream ends first,
        // even mid-line. One trailing '\r' is dropped, so "200 OK\r\n" yields "200 OK".
        c = s.read();
        if (c < 0) throw new IOException("Disconnected.");
        while (c != '\n') {
            if (c < 0) throw new IOException("Disconnected.");
            b.append((char)c);
            c = s.read();
        }
        if ((b.length() > 0) && (b.charAt(b.length()-1) == '\r')) {
            b.setLength(b.length()-1);
        }
        return b.toString();
    }

    private static final String getToken(String in, char delim) {
        // Returns the text before the first delim, or null if delim is absent; getToken("2:8192:",
        // ':') gives "2".
        int n = in.indexOf(delim);
        if (n < 0) return null;
        return in.substring(0, n);
    }

    private final void connectRepeater(String repeaterHost, int repeaterPort,
            String host, int port, int timeout_ms, int sid) throws IOException
    {
        String          s, t;
        int             c;
        int             version;
        boolean         done;
        String          appname;

        // Make connection to the repeater.
        System.err.println(new StringBuffer("repeater: ").append(repeaterHost)
                                                         .append(':')
                                                         .append(repeaterPort)
                                                         .toString());
        try {
            // Connects to the repeater itself, not to the target host.
            mSocket.connect(repeaterHost, repeaterPort, 0, mAPNID);
        } catch (IOException x) {
            System.err.println("Failed to reach repeater: " + x);
            throw x;
        }
        mInStream = mSocket.getInputStream();
        mOutStream = mSocket.getOutputStream();
        
        // The inherited SocketImpl fields describe the target, so getInetAddress and getPort
        // report the target rather than the repeater.
        localport = 0;
        this.port = port;
        address = InetAddress.getByName(host);

        // Read the 1-line intro.
        s = readLine(mInStream);
        t = getToken(s, ':');
        if (t != null) {
            s = s.substring(t.length() + 1);
        } else {
            throw new IOException("Repeater gave a scrambled banner.");
        }
        try {
            version = Integer.parseInt(t);
        } catch (NumberFormatException x) {
            // A non-numeric version becomes 0 and is then rejected by the range check.
            version = 0;
        }
        if ((version < 1) || (version > 9)) {
            throw new IOException("Repeater gave a scrambled banner "
                                                    + "(version out of range).");
        }

        if (version >= 2) {
            try {
                mServerWindowSize = Integer.parseInt(getToken(s, ':'));
            } catch (NumberFormatException x) {
                mServerWindowSize = 0;
            }
            if ((mServerWindowSize < 1024) || (mServerWindowSize > 32767)) {
                throw new IOException("Server's window size ("
                        + mServerWindowSize + ") is out of range.");
            }
        }

        // Request format follows mVersion, the local choice, not the banner version. New sessions
        // send the timeout in whole seconds, so 2500 ms becomes 2.
        appname = Application.getCurrentApp().getBundle().getName();
        if (mVersion >= 2) {
            if (sid >= 0) {
                // resume session
                s = "2:cookie:resume:"
                        + host + ':' + port + ':'
                        + sid + ':'
                        + appname + ':'
                        + mSessionCookie + '\n';
            } else {
                // start new session; size is inbound transmit window size
                s = "2:cookie:" + WINDOW_SIZE + ':'
                        + host + ':' + port + ':'
                        + (timeout_ms / 1000) + ':'
                        + appname + ':'
                        + mSessionCookie + '\n';
            }
        } else {
            // old style session
            s = "1:cookie:" + host + ':' + port + ':'
                            + appname + ':'
                            + mSessionCookie + '\n';
        }
        // The request line is encoded with the platform's default charset.
        mOutStream.write(s.getBytes());

        done = false;
        while (!done) {
            s = readLine(mInStream);

            // Status code is the text before the first space. A line with no space gives null,
            // parseInt throws, and the code becomes 0, which aborts.
            t = getToken(s, ' ');
            try {
                c = Integer.parseInt(t);
            } catch (NumberFormatException x) {
                c = 0;
            }
            
            // Lines below 100 abort, 1xx lines are logged and reading continues, 200..209 ends the
            // handshake as connected, and 210 or more throws with the whole line as the message.
            if (c < 100) {
                System.err.println("Scrambled response from the repeater; aborting.");
                throw new IOException("Repeater gave a scrambled response.");
            } else if ((c >= 100) && (c <= 199)) {
                System.err.println(new StringBuffer("repeater: ").append(s)
                                                                 .toString());
                if (c == 101) {
                    // connection parameters: "101 key=value"
                    int r = 4;
                    t = getToken(s.substring(r), '=');
                    if (t != null) {
                        String  k = t;
                        String  v = s.substring(r + t.length() + 1);
                        if (k.equals("resume")) {
                            try {
                                mResumeTimeout = Integer.parseInt(v);
                                System.err.println(new StringBuffer("resume => ").append(mResumeTimeout).toString());
                            } catch (NumberFormatException x) {
                                // do nothing
                            }
                        }
                    }
                }
            } else if ((c >= 200) && (c <= 209)) {
                System.err.println("Connected!");
                mConnected = true;
                done = true;
            } else if (c >= 210) {
                System.err.println(new StringBuffer("Fail: ").append(s)
                                                           .toString());
                // The message starts with the status code; reconnect rethrows messages starting
                // with "406" without retrying.
                throw new IOException(s);
            }
        }
    }

    /**
     *  Make a connection to the repeater and arrange a socket session,
     *  or use a plain socket when the repeater is not in use.
     */
    private final void proxyConnect(String host, int port, int timeout_ms)
            throws IOException
    {
        // Recorded before any connect attempt, so getPeerHost works even on the direct path.
        mPeerHost = host;

        // If the target is the configured special host and port,
        // bypass the repeater.
        if (mUseRepeater) {
            // When special_port is configured, the repeater is skipped only if both port and host
            // match. mUseRepeater is cleared for good on this object.
            int special_port = Settings.getIntValue("special_port", -1);
            if (special_port != -1) {
                String special_host = Settings.getStringValue("special_host");
                mUseRepeater = ((port != special_port)
                                || (!host.equals(special_host)));
            }
        }

        if (!mUseRepeater) {
            // Just make a plain socket.
            mSocket.connect(host, port, 0, mAPNID);
            mInStream = mSocket.getInputStream();
            mOutStream = mSocket.getOutputStream();

            // Fill in some fields that ProxySocketImpl uses on occasion.
            localport = 0;
            this.port = port;
            address = InetAddress.getByName(host);
            // Direct connections are always version 1, whatever setResumable asked for.
            mVersion = 1;
            mConnected = true;
            return;
        }

        Bundle  meBundle = Application.getCurrentApp().getBundle();
        // Access is refused per application, by bundle name, before any repeater traffic.
        if (NetworkObject.isFunnelUserDisabled(meBundle.getName())) {
            System.err.println("Funnel ACLs say: do not pass go.");
            throw new IOException("Repeater access denied.");
        }

        connectRepeater(getRepeaterHost(), getRepeaterPort(),
                        host, port, timeout_ms, -1);
        // Version 1 sessions stop here and use the raw streams.
        if (mVersion < 2) return;

        mStreamLock = new Object();
        mProxyInStream = new ProxySocketInputStream(this, mStreamLock);
        mProxyOutStream = new ProxySocketOutputStream(this, mStreamLock);
        mRetransmit = new byte[WINDOW_SIZE];
        mRetransmitOffset = 0;

        // After the 2xx line the repeater sends 4 address bytes, a 2-byte big-endian port and a
        // 4-byte big-endian session id; port bytes 0x13 0x91 give 5009.
        byte[]  b = new byte[4];
        if (mInStream.read(b) < 4) {
            throw new IOException("Premature disconnection from repeater");
        }
        mResumeHost = InetAddress.getByAddress(b).getHostAddress();
        if (mInStream.read(b, 0, 2) < 2) {
            throw new IOException("Premature disconnection from repeater");
        }
        mResumePort = ((b[0] & 0xff) << 8) + (b[1] & 0xff);
        mSessionID = (mInStream.read() << 24) + (mInStream.read() << 16)
                   + (mInStream.read() << 8) + mInStream.read();
        // The input stream's thread starts only after the session id and resume target are known.
        mProxyInStream.startThread();
    }

    /**
     * Opens a new repeater connection that resumes mSessionID, then agrees with the peer on byte
     * counts and resends unacknowledged data.
     */
    final void tryReconnect()
            throws IOException {
        System.err.println("repeater: Attempting to resume...");
        Bundle  meBundle = Application.getCurrentApp().getBundle();
        if (NetworkObject.isFunnelUserDisabled(meBundle.getName())) {
            System.err.println("Funnel ACLs say: do not pass go.");
            throw new IOException("Repeater access denied.");
        }

        // The previous socket is closed and replaced; mConnected stays false until the repeater
        // answers with a 2xx line.
        if (mSocket != null) {
            mSocket.close();
        }
        mSocket = new Socket();
        mConnected = false;
        // The timeout is 0 and sid is the stored session id, so connectRepeater sends the resume
        // form of the request.
        connectRepeater(getRepeaterHost(), getRepeaterPort(),
                        mResumeHost, mResumePort, 0, mSessionID);
        System.err.println("repeater: Resuming!");

        // Holding mStreamLock keeps the proxy streams' counters and windows unchanged while they
        // are rebuilt here.
        synchronized (mStreamLock) {
            // tell peer how much we've read and ask what they got
            byte[]  b = new byte[4];
            // The received count goes out big-endian with its top bit cleared; 300 is sent as 00
            // 00 01 2C.
            b[0] = (byte)((mBytesReceived >> 24) & 0x7f);
            b[1] = (byte)((mBytesReceived >> 16) & 0xff);
            b[2] = (byte)((mBytesReceived >> 8) & 0xff);
            b[3] = (byte)(mBytesReceived & 0xff);
            mOutStream.write(b);
            // see what they got
            int f;
            // f is the peer's count of bytes it has received from this side.
            f = (mInStream.read() << 24) + (mInStream.read() << 16)
                    + (mInStream.read() << 8) + (mInStream.read());

            // reset other state that may be wrong
            mClientWindowUsed = 0;
            mServerWindowUsed = 0;

            // see if we need to retransmit
            int unacked = (mBytesSent & 0x7fffffff) - f;
            if ((f < 0) || (unacked > mRetransmitOffset)) {
                throw new IOException("Repeater gave an invalid resume position.");
            }
            if (unacked > 0) {
                int sendOffset = mRetransmitOffset - unacked;
                mRetransmitOffset = 0;
                mBytesSent -= unacked;
                mProxyOutStream.writeReal(mRetransmit, sendOffset, unacked);
            } else {
                // When the peer already has everything, or claims more than was sent, nothing is
                // resent and the buffer is emptied.
                mRetransmitOffset = 0;
            }
        }
    }

    /**
     * Attempts per reconnect, and the default resume limit in seconds.
     */
    private final static int    RECONNECT_TRIES     = 5;
    private final static int    RECONNECT_LIFETIME  = 600;

    /**
     * Network state shared by every instance and guarded by sNetworkEventLock; the listener is
     * created when the class is initialised.
     */
    private static boolean              sOnline = false;
    private static NetworkEventListener sEventListener = new NetworkEventListener();
    private static Object               sNetworkEventLock = new Object();

    private static class NetworkEventListener extends Listener {
        public boolean receiveEvent(Event e) {
            // EVENT_APP_NETWORK carries a ConnectionStatus: 1 means online, 2 offline, other
            // values leave the state unchanged. Waiters are woken only on a change.
            if (e.type == EventType.EVENT_APP_NETWORK) {
                ConnectionStatus s = (ConnectionStatus)e.argument;
                synchronized (sNetworkEventLock) {
                    boolean prev = sOnline;
                    if (s.mConnectionStatus == Service.CONNECTION_STATUS_UP) {
                        sOnline = true;
                    }
                    if (s.mConnectionStatus == Service.CONNECTION_STATUS_DOWN) {
                        sOnline = false;
                    }
                    if (sOnline != prev) {
                        sNetworkEventLock.notifyAll();
                    }
                }
                return true;
            } else {
                return super.receiveEvent(e);
            }
        }

        /**
         * Registers for network events and sets the starting online state from the current service
         * status.
         */
        public NetworkEventListener() {
            NetworkObject.registerListener(this);
            sOnline = !Service.isConnectionDown();
        }
    }

    /**
     * The deadline is computed once for all tries; a limit of 600 seconds gives now plus 600000
     * ms. Each try first waits for coverage.
     */
    final void reconnect()
            throws IOException {
        if (mPauseEvent != null) {
            new Event(mPauseEvent).sendToTarget();
        }
        long    deadline = System.currentTimeMillis()
                        + (mResumeTimeout * 1000); // to ms from sec
        IOException lastException = null;

        for (int r = 0; r < RECONNECT_TRIES; r++) {
wait_online:{
                // Polling every 100 ms lets a close end the wait even without a network event.
                synchronized (this) {
                    if (mClosed) throw new IOException("Socket closed");
                }
                synchronized (sNetworkEventLock) {
                    if (!sOnline) {
                        System.err.println("repeater: Waiting for network coverage to return...");
                    }
                    do {
                        // sOnline is checked before the deadline, so a try still goes ahead when
                        // coverage is present after the deadline has passed. The labelled break
                        // skips the expiry throw.
                        if (sOnline) break wait_online;
                        try {
                            sNetworkEventLock.wait(100);
                        } catch (InterruptedException x) {
                            // do nothing
                        }
                        synchronized (this) {
                            if (mClosed) throw new IOException("Socket closed");
                        }
                    } while (System.currentTimeMillis() <= deadline);
                }
                System.err.println("repeater: Giving up on this connection.");
                throw new IOException("Socket expired");
            }

            System.err.println("repeater: retry # " + (r+1));
            try {
                lastException = null;
                tryReconnect();
                if (mResumeEvent != null) {
                    new Event(mResumeEvent).sendToTarget();
                }
                return;
            } catch (IOException x) {
                // A repeater reply starting with "406" ends reconnecting at once; other failures
                // use up one of RECONNECT_TRIES.
                if (x.getMessage().startsWith("406")) {
                    throw x; // as-is
                }
                lastException = x;
            }
        }
        // Reached only after every try failed without a 406 reply.
        throw lastException; // rethrow from last try
    }

    /**
     * Resets state to defaults: repeater on, version 1, zeroed counters, and the resume limit set
     * to RECONNECT_LIFETIME.
     */
    private final void initFields() {
        mConnected          = false;
        mClosed             = false;
        mAPNID              = 0;
        mUseRepeater        = true;
        mVersion            = 1;
        mPauseEvent         = null;
        mResumeEvent        = null;
        mServerWindowSize   = 0;
        mServerWindowUsed   = 0;
        mClientWindowUsed   = 0;
        mBytesSent          = 0;
        mBytesReceived      = 0;
        mSessionID          = 0;
        mRetransmitOffset   = 0;
        mResumeTimeout      = RECONNECT_LIFETIME;
    }

    // constructor
    protected ProxySocketImpl() {
        // mSocket stays null until create, and direct_net in the config turns repeater use off.
        initFields();
        mSocket         = null;
        mUseRepeater    = !Config.hasOption("direct_net");
    }
}
