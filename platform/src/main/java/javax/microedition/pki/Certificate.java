package javax.microedition.pki;

/**
 * The fields of a certificate used to set up a secure connection.
 */
public interface Certificate
{
    public String getSubject();
    public String getIssuer();
    public String getType();
    public String getVersion();
    public String getSigAlgName();
    public long getNotBefore();
    public long getNotAfter();
    public String getSerialNumber();
}
