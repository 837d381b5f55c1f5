package danger.crypto;

/**
 * A streaming MD5 hash.
 */
abstract class MD5Impl extends DigestImpl
{
}
