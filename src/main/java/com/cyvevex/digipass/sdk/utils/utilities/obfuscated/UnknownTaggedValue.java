/*
 * Keeps a universal value with no class of its own as its content bytes, its constructed flag and
 * its tag number, and writes it back in DER form.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;
import java.util.Arrays;

/**
 * A universal value of a type not handled here, kept as its content octets.
 */
public class UnknownTaggedValue extends DerValueBase {
    final boolean constructed;
    final int tag;
    final byte[] data;

    public UnknownTaggedValue(boolean constructed, int tag, byte[] data) {
        this.constructed = constructed;
        this.tag = tag;
        this.data = data;
    }

    @Override
    boolean asn1Equals(Asn1Value other) {
        if (!(other instanceof UnknownTaggedValue)) {
            return false;
        }
        UnknownTaggedValue value = (UnknownTaggedValue) other;
        return constructed == value.constructed && tag == value.tag && Arrays.equals(data, value.data);
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that asn1Equals compares.
        return (constructed ? 1 : 0) ^ tag ^ Arrays.hashCode(data);
    }

    @Override
    void encode(DerOutput out) throws IOException {
        // The universal class adds no class bits, so the identifier is the 0x20 constructed bit
        // plus the tag. Primitive tag 2 gives 0x02, and constructed tag 8 gives 0x28.
        out.writeEncoded((constructed ? 0x20 : 0) | tag, data);
    }
}
