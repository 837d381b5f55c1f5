package danger.net;

import danger.app.Event;

import java.io.IOException;
import java.net.SocketImpl;
import java.security.cert.Certificate;

/**
 * A java.net.SocketImpl with the platform's extensions: SSL on an established connection, and the
 * controls of a proxied (repeater) connection that SocketControl exposes.
 *
 * @see ProxySocketImpl
 */
public abstract class ExtendedJavaSocketImpl extends SocketImpl {

    /**
     * Starts SSL on the connected socket.
     */
    public abstract void startSSLHandshake() throws IOException;

    public abstract Certificate[] getSSLPeerCertificates();

    public abstract String getSSLCipherSuite();

    public abstract byte[] getSSLSessionID();

    public abstract String getSSLProtocol();

    public abstract String[] getSSLSupportCipherSuites();

    public abstract String[] getSSLSupportedProtocols();

    /**
     * The host name the socket was asked to connect to.
     */
    public abstract String getPeerHost();

    /**
     * Selects the data connection (APN) the socket connects over.
     */
    public abstract void setAPN(int apnid);

    /**
     * Whether the connection goes through the repeater.
     */
    public abstract void setUseRepeater(boolean repeat);

    /**
     * Makes the connection resumable after coverage loss; returns the previous setting.
     */
    public abstract boolean setResumable(boolean onOff) throws IOException;

    public abstract boolean getResumable();

    /**
     * The event sent when a resumable connection pauses.
     */
    public abstract void setPauseEvent(Event e);

    /**
     * The event sent when a paused connection resumes.
     */
    public abstract void setResumeEvent(Event e);
}
