/*
 * An IOException that carries the certificate in question and a byte reason code, so callers can
 * catch it with other I/O failures and still tell the causes apart.
 */
package javax.microedition.pki;

import java.io.IOException;

/**
 * A certificate could not be used to set up a secure connection; the reason says why.
 */
public class CertificateException extends IOException
{
    /**
     * Reason codes run from 1 to 14; the constructors store whatever byte they are given without
     * checking it against this list.
     */
    public static final byte BAD_EXTENSIONS = 1;
    public static final byte CERTIFICATE_CHAIN_TOO_LONG = 2;
    public static final byte EXPIRED = 3;
    public static final byte UNAUTHORIZED_INTERMEDIATE_CA = 4;
    public static final byte MISSING_SIGNATURE = 5;
    public static final byte NOT_YET_VALID = 6;
    public static final byte SITENAME_MISMATCH = 7;
    public static final byte UNRECOGNIZED_ISSUER = 8;
    public static final byte UNSUPPORTED_SIGALG = 9;
    public static final byte INAPPROPRIATE_KEY_USAGE = 10;
    public static final byte BROKEN_CHAIN = 11;
    public static final byte ROOT_CA_EXPIRED = 12;
    public static final byte UNSUPPORTED_PUBLIC_KEY_TYPE = 13;
    public static final byte VERIFICATION_FAILED = 14;

    private final Certificate mCertificate;
    private final byte mReason;

    public CertificateException(Certificate certificate, byte status)
    {
	// Passes a null message, so getMessage returns null for exceptions built this way.
	this(null, certificate, status);
    }

    public CertificateException(String message, Certificate certificate,
				byte status)
    {
	super(message);
	mCertificate = certificate;
	mReason = status;
    }

    public Certificate getCertificate()
    {
	return mCertificate;
    }

    /**
     * Returns the status given at construction, unchanged.
     */
    public byte getReason()
    {
	return mReason;
    }
}
