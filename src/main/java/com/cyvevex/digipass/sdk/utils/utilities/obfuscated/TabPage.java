/*
 * Holds an OCTET STRING value and writes it under identifier 0x04. Two values are equal when their
 * bytes are equal.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;
import java.util.Arrays;

/**
 * An OCTET STRING value.
 */
public class TabPage extends DerValueBase {
    final byte[] octets;

    TabPage(byte[] octets) {
        this.octets = octets;
    }

    /**
     * Returns the stored array itself, so changing it changes this value and its hash.
     */
    public byte[] getOctets() {
        return octets;
    }

    @Override
    boolean asn1Equals(Asn1Value other) {
        return other instanceof TabPage && Arrays.equals(octets, ((TabPage) other).octets);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(octets);
    }

    @Override
    void encode(DerOutput out) throws IOException {
        out.writeEncoded(0x04, octets);
    }
}
