/*
 * Checked exception DSAKey throws when required key parts are missing or sizes don't fit.
 */
package danger.crypto;

public
class DSAKeyException extends Exception
{
  public
  DSAKeyException()
  {}
  public
  DSAKeyException(String message)
  { super(message); }
}
