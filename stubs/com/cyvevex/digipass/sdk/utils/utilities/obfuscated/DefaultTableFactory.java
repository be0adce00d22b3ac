// Stand-in for the SDK's built-in white-box AES tables (they embed the SDK master key and are not
// part of this project). Every table getter refuses, so BerParser.crypt answers -4299.
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

public final class DefaultTableFactory {

    private static UnsupportedOperationException refused() {
        return new UnsupportedOperationException("the built-in white-box tables are not available");
    }

    public static MzdMatrix type1t7() { throw refused(); }

    public static byte[][][][] type1t10() { throw refused(); }

    public static byte[][][][] type2tl3() { throw refused(); }

    public static byte[][][][][] type2tl40() { throw refused(); }

    public static byte[][][][][] type3t5() { throw refused(); }

    public static byte[][][][][][] type3t19() { throw refused(); }

    public static byte[][][][][] type3tr6() { throw refused(); }

    public static byte[][][][][][] type4t2() { throw refused(); }

    public static byte[][][][] type5tl18() { throw refused(); }

    public static byte[][][][][] type5tr11() { throw refused(); }

    public static MzdMatrix type6t13() { throw refused(); }

    public static byte[][][][] type6t1() { throw refused(); }
}
