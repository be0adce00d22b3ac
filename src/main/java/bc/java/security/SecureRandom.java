package bc.java.security;

/**
 * The random source of the SDK: the platform's strong generator, reachable by a name without a
 * checked exception.
 */
public class SecureRandom extends java.security.SecureRandom
{
    /**
     * algorithm is ignored. Every name returns a new default-constructed instance.
     */
    public static SecureRandom getInstance(String algorithm)
    {
        return new SecureRandom();
    }
}
