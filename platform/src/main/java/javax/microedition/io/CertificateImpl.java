/*
 * Wraps an optional X509Certificate to answer the Certificate interface, reading each value from
 * it when present. When built with null, as DUMMY is, the getters return fixed fallbacks: empty
 * strings for issuer, subject and algorithm, 0 and Long.MAX_VALUE for the validity bounds, and
 * null for the serial number, while type and version stay constant.
 */
package javax.microedition.io;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.microedition.pki.Certificate;

class CertificateImpl implements Certificate
{
    static final Certificate DUMMY = new CertificateImpl( null );

    private final X509Certificate mX509;

    // Certificate interface

    public String getIssuer() {

        return ( mX509 != null ) ? mX509.getIssuerDN().getName() : "";
    }

    public long getNotAfter() {

        return ( mX509 != null ) ? mX509.getNotAfter().getTime() : Long.MAX_VALUE;
    }

    public long getNotBefore() {

        return ( mX509 != null ) ? mX509.getNotBefore().getTime() : 0L;
    }

    public String getSerialNumber() {

        if ( mX509 != null ) {

            BigInteger num = mX509.getSerialNumber();
            if ( num == null )
                return null;

            StringBuffer buf = new StringBuffer( num.toString( 16 ) );
            int i, len = buf.length();
            for ( i = 0; i < len; i++ )
                buf.setCharAt( i, Character.toUpperCase( buf.charAt( i ) ) );

            if ((len & 1) == 1) {

                buf.insert(0, '0');
                len++;
            }

            // Each insert adds a character, so len grows by one and the next colon lands three
            // places on. Example: serial 0xABC gives "ABC", which is padded to "0ABC", and a colon
            // at 2 makes "0A:BC"; "0A1B2C" becomes "0A:1B:2C".
            for ( i = 2; i < len; i += 3, len++ ) {

                buf.insert( i, ':' );
            }

            return buf.toString();
        }

        return null;
    }

    public String getSigAlgName() {

        return ( mX509 != null ) ? mX509.getSigAlgName() : "";
    }

    public String getSubject() {

        return ( mX509 != null ) ? mX509.getSubjectDN().getName() : "";    
    }

    public String getType() {

        return "X.509";
    }

    public String getVersion() {

        return "2";
    }
    
    CertificateImpl( X509Certificate x509 ) {
        
        mX509 = x509;
    }
}
