/*
 * Static gateway to one lazily created SecureRandomImpl from CryptoFactory, with every call
 * serialized on the SecureRandom class object.
 */
package danger.crypto;

public
class SecureRandom
{
  private static SecureRandomImpl sImplementation = null;

  /**
   * Looking up the array type and taking its component yields SecureRandom's Class, cached in
   * secureRandomClass; the lock also guards the one-time creation of sImplementation.
   */
  public static void
  getBytes ( byte[] buffer,
             int    offset,
             int    length
           )
  { synchronized (secureRandomClass != null ? secureRandomClass
                                            : (secureRandomClass = classForName
                                                  ("[Ldanger.crypto.SecureRandom;", false)))
    { if (sImplementation == null)
        sImplementation = CryptoFactory.getFactory ().makeSecureRandomImpl ();
      sImplementation.getBytes (buffer, offset, length); }
  }

  public static void getBytes
      ( byte[] buffer
      )
  { getBytes (buffer, 0, buffer.length); }

  private SecureRandom ()
  {}

  /**
   * With arrayClass false the named array type's element class is returned; a missing class
   * surfaces as NoClassDefFoundError.
   */
  static Class classForName(String s, boolean arrayClass)
  { try
    { Class found = Class.forName(s);
      if(!arrayClass)
        found = found.getComponentType();
      return found; }
    catch(ClassNotFoundException e)
    { String message = e.getMessage();
      throw new NoClassDefFoundError(message); }
  }

  static Class secureRandomClass;
}
