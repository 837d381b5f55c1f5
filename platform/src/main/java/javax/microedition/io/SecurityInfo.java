package javax.microedition.io;

import javax.microedition.pki.Certificate;

/**
 * What a secure connection agreed on with its server.
 */
public interface SecurityInfo
{
    public Certificate getServerCertificate();

    public String getProtocolVersion();

    public String getProtocolName();

    public String getCipherSuite();
}
