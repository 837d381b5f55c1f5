package danger.crypto;

/**
 * A streaming SHA256 hash.
 */
abstract class SHA256Impl extends DigestImpl
{
}
