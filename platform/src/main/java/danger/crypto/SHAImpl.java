package danger.crypto;

/**
 * A streaming SHA hash.
 */
abstract class SHAImpl extends DigestImpl
{
}
