/*
 * Holds an APPLICATION class value as its raw content bytes and writes it back as one DER element.
 * A value built from an ElementVector is always constructed, and its content is the children's
 * encodings joined. Equality and hashing use the constructed flag, the tag and the content.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;
import java.util.Arrays;

/**
 * An APPLICATION class value, kept as its content octets.
 */
public class ApplicationSpecificValue extends DerValueBase {
    final boolean constructed;
    final int tag;
    final byte[] octets;

    public ApplicationSpecificValue(boolean constructed, int tag, byte[] octets) {
        this.constructed = constructed;
        this.tag = tag;
        this.octets = octets;
    }

    public ApplicationSpecificValue(int tag, ElementVector vector) {
        this(true, tag, encodeElements(vector));
    }

    /**
     * Turns the checked IOException into an IllegalStateException, so the vector constructor
     * declares no exception.
     */
    private static byte[] encodeElements(ElementVector vector) {
        try {
            return vector.getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException("malformed object: " + e.getMessage(), e);
        }
    }

    @Override
    boolean asn1Equals(Asn1Value other) {
        if (!(other instanceof ApplicationSpecificValue)) {
            return false;
        }
        ApplicationSpecificValue value = (ApplicationSpecificValue) other;
        return constructed == value.constructed && tag == value.tag && Arrays.equals(octets, value.octets);
    }

    @Override
    public int hashCode() {
        return (constructed ? 1 : 0) ^ tag ^ Arrays.hashCode(octets);
    }

    @Override
    void encode(DerOutput out) throws IOException {
        // 0x40 marks the APPLICATION class and 0x20 the constructed form, so a constructed value
        // with tag 1 is written as 0x61, then the length, then the content.
        out.writeEncoded(0x40 | (constructed ? 0x20 : 0) | tag, octets);
    }
}
