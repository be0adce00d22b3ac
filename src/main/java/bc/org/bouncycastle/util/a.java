/*
 * Converts a BigInteger to unsigned big-endian bytes, and draws a random BigInteger between two
 * inclusive bounds from the given SecureRandom.
 */
package bc.org.bouncycastle.util;

import bc.java.security.SecureRandom;

import java.math.BigInteger;

public final class a
{
    /**
     * Zero lower bound for the shifted-range call in the random method.
     */
    private static final BigInteger a = BigInteger.valueOf(0);

    public static byte[] a(BigInteger n) {
        byte[] x = n.toByteArray();
        byte[] b;

        // A leading zero sign byte is dropped; zero, encoded as {0}, becomes an empty array.
        if (x[0] == 0) {
            b = new byte[x.length - 1];

            System.arraycopy(x, 1, b, 0, b.length);
        } else
            b = x;

        return b;
    }


    /** @param min inclusive
     @param max inclusive
     */
    public static BigInteger a(BigInteger min, BigInteger max, SecureRandom random)
    {
        int cmp = min.compareTo(max);
        if (cmp >= 0)
        {
            if (cmp > 0)
            {
                throw new IllegalArgumentException("'min' may not be greater than 'max'");
            }

            return min;
        }

        // E.g. 100..120: 7 > 7/2 = 3, so draw from 0..20 and add 100, avoiding mostly rejected
        // full-width draws.
        if (min.bitLength() > max.bitLength() / 2)
        {
            return a(a, max.subtract(min), random).add(min);
        }

        // E.g. 3..10: draw 4-bit values 0..15 and keep those from 3 to 10.
        for (int i = 0; i < 1000; ++i)
        {
            BigInteger x = new BigInteger(max.bitLength(), random);
            if (x.compareTo(min) >= 0 && x.compareTo(max) <= 0)
            {
                return x;
            }
        }

        // no candidate fell in range: offset a value below the range width from min
        return new BigInteger(max.subtract(min).bitLength() - 1, random).add(min);
    }
}
