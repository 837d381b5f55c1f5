/*
 * Opens TLS client sockets for the connection framework and reports what each session agreed.
 * createSocket replaces the plain socket of SocketConnectionImpl with an SSLSocket that has
 * finished its handshake, host name check included, before it is returned. getSecurityInfo reads
 * the session of the socket held in mSocket and wraps it in a SecurityInfo whose methods query
 * that session on each call.
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.microedition.pki.Certificate;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A SocketConnection over TLS. The handshake runs while connecting, so a server whose
 * certificate cannot be verified fails the open with a CertificateException.
 */
class SecureConnectionImpl
extends SocketConnectionImpl
implements SecureConnection
{
    // SocketConnectionImpl

    Socket createSocket( String host, int port ) throws IOException {

        // The default factory connects at once with the platform's default trust settings, and the
        // sockets it makes are SSLSocket, so the cast holds.
        SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket( host, port );
        try {

            // The handshake also checks that the certificate names this host.
            SSLParameters params = socket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm( "HTTPS" );
            socket.setSSLParameters( params );
            // Forcing the handshake here makes an untrusted or misnamed server fail the open, not
            // the first read or write.
            socket.startHandshake();
        } catch ( IOException e ) {

            // Closes the connected socket so a failed handshake does not leak it; a failure to
            // close is dropped so the handshake error is the one rethrown.
            try {
                socket.close();
            } catch ( IOException ignored ) {
            }
            throw e;
        }
        return socket;
    }

    // SecureConnection interface

    public SecurityInfo getSecurityInfo() throws IOException {

        checkClosed();

        final SSLSession session = ((SSLSocket) mSocket).getSession();
        Certificate cert = CertificateImpl.DUMMY;
        try {

            // Throws SSLPeerUnverifiedException when the peer was not authenticated; element 0 is
            // the server's own certificate.
            java.security.cert.Certificate[] chain = session.getPeerCertificates();
            if ( chain.length > 0 && chain[0] instanceof X509Certificate )
                cert = new CertificateImpl( (X509Certificate) chain[0] );
        } catch ( SSLPeerUnverifiedException e ) {

            // an anonymous session has no certificate; DUMMY stands in
        }
        final Certificate serverCert = cert;

        return new SecurityInfo() {

            public Certificate getServerCertificate() {

                return serverCert;
            }

            public String getProtocolVersion() {

                // "TLSv1.2" gives "1.2"; "SSLv3" gives "3.0"
                String p = session.getProtocol();
                if ( p.startsWith( "TLSv" ) )
                    return p.substring( 4 );
                if ( p.startsWith( "SSLv" ) )
                    return p.substring( 4 ) + ".0";
                return p;
            }

            public String getProtocolName() {

                // "SSLv3" gives "SSL"; every other protocol name, "TLSv1.3" for one, gives "TLS".
                return session.getProtocol().startsWith( "SSL" ) ? "SSL" : "TLS";
            }

            public String getCipherSuite() {

                return session.getCipherSuite();
            }
        };
    }

    SecureConnectionImpl( String URL, int mode, int timeout ) throws IOException {

        super( URL, mode, timeout );
    }
}
