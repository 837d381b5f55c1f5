/*
 * Presents certificate details held as plain strings and date parts through the standard
 * X509Certificate API. The validity window is rebuilt on each call from year, month, day, hour,
 * minute and second fields as GMT dates, and checkValidity compares a given or the current time
 * against it. Subject and issuer become X500Principal objects from their stored names, while the
 * public key, encodings and extension queries return fixed values: an RSA key with zero modulus
 * and exponent, null encodings and no extension data.
 */
package danger.crypto;

import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public class DeviceX509Certificate extends X509Certificate
{
  /**
   * Minimal RSAPublicKey carrying only modulus and exponent, with no encoded form.
   */
  class X509PublicKey implements RSAPublicKey
  { private java.math.BigInteger mModulus, mExponent;
    public String getAlgorithm ()
    { return "RSA"; }
    public byte[] getEncoded ()
    { return null; }
    public String getFormat ()
    { return ""; }
    public java.math.BigInteger getPublicExponent ()
    { return mExponent; }
    public java.math.BigInteger getModulus ()
    { return mModulus; }
    X509PublicKey
      ( java.math.BigInteger modulus,
        java.math.BigInteger exponent
      ) { mModulus = modulus;
          mExponent = exponent; }
  }
  public void checkValidity ()
      throws CertificateExpiredException, CertificateNotYetValidException
  { checkValidity (new Date ()); }

  /**
   * Identity equality; the constant hashCode stays consistent with it.
   */
  public boolean equals (Object other)
  { return this == other; }

  public byte[] getEncoded ()
  { return null; }

  public PublicKey getPublicKey()
  { return new X509PublicKey (java.math.BigInteger.ZERO, java.math.BigInteger.ZERO); }

  public int hashCode()
  { return 0; }

  /**
   * Dates are printed via Date.toString, so they appear in the default time zone rather than GMT.
   */
  public String toString()
  { return new StringBuffer().append("Subject: ").append(mSubject).append("\n").
        append("Issuer: ").append(mIssuer).append("\n").
        append("Type: ").append(mType).append("\n").
        append("Version: ").append(mVersion).append("\n").
        append("Signature Algorithm: ").append(mSignatureAlgorithmName).append(" (").append(mSignatureAlgorithmOID).append(")").append("\n").
        append("Not After: ").append(getNotAfter().toString()).append("\n").
        append("Not Before: ").append(getNotBefore().toString()).append("\n").
        append("Serial Number: ").append(mSerialNumber).append('\n').toString(); }

  // The certificate holds neither its signed bytes nor its signature, so no key can vouch for it.
  public void verify(PublicKey key)
      throws SignatureException
  { throw new SignatureException("certificate carries no signature to verify"); }

  /**
   * Delegates, so it throws SignatureException for every key and provider as well.
   */
  public void verify(PublicKey key, String sigProvider)
      throws SignatureException
  { verify(key); }

  /**
   * A date exactly on either bound passes; only a time strictly after notAfter or strictly before
   * notBefore throws.
   */
  public void checkValidity(Date date)
      throws CertificateExpiredException, CertificateNotYetValidException
  { if (date.after(getNotAfter()))
      throw new CertificateExpiredException();
    if (date.before(getNotBefore()))
      throw new CertificateNotYetValidException();
  }

  /**
   * X500Principal parses mIssuer as a distinguished name and throws IllegalArgumentException if it
   * is malformed.
   */
  public Principal getIssuerDN()
  { return new X500Principal(mIssuer); }

  /**
   * Month is stored 1-based and shifted for Calendar's 0-based month, so 12 maps to December.
   */
  public Date getNotAfter()
  { Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    cal.set(mNotAfterYear, mNotAfterMonth - 1, mNotAfterDay, mNotAfterHour, mNotAfterMinute, mNotAfterSecond);
    // Field 14 is Calendar.MILLISECOND; set leaves the current millisecond from getInstance in
    // place, so clearing it makes repeated calls return the same Date.
    cal.clear(14);
    return cal.getTime(); }

  public Date getNotBefore()
  { Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    cal.set(mNotBeforeYear, mNotBeforeMonth - 1, mNotBeforeDay, mNotBeforeHour, mNotBeforeMinute, mNotBeforeSecond);
    cal.clear(14);
    return cal.getTime(); }

  /**
   * The serial number is kept as hex text and parsed on each call.
   */
  public java.math.BigInteger getSerialNumber()
  { return new java.math.BigInteger(mSerialNumber, 16); }

  public String getSigAlgName()
  { return mSignatureAlgorithmName; }

  public String getSigAlgOID()
  { return mSignatureAlgorithmOID; }

  public byte[] getSigAlgParams()
  { return null; }

  public Set getCriticalExtensionOIDs()
  { return null; }

  public Set getNonCriticalExtensionOIDs()
  { return null; }

  public boolean hasUnsupportedCriticalExtension()
  { return false; }

  public byte[] getExtensionValue(String inKey)
  { return null; }

  public byte[] getTBSCertificate()
      throws CertificateEncodingException
  { return null; }

  public byte[] getSignature()
  { return null; }

  public int getBasicConstraints()
  { return 0; }

  public boolean[] getKeyUsage()
  { return null; }

  public boolean[] getIssuerUniqueID()
  { return null; }

  public boolean[] getSubjectUniqueID()
  { return null; }

  public Principal getSubjectDN()
  { return new X500Principal(mSubject); }

  public int getVersion()
  { return mVersion; }

  private int mNotAfterHour, mNotAfterMinute, mNotAfterSecond,
             mNotAfterMonth, mNotAfterDay, mNotAfterYear,
             mNotBeforeHour, mNotBeforeMinute, mNotBeforeSecond,
             mNotBeforeMonth, mNotBeforeDay, mNotBeforeYear,
             mVersion;
  private String mIssuer, mSubject,
                 mSignatureAlgorithmName, mSignatureAlgorithmOID,
                 mSerialNumber, mType;
}
