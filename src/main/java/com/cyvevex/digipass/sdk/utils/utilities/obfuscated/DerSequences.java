/*
 * Holds the ordered elements of a SEQUENCE, or of a SET when the flag is on. It writes them as one
 * DER element whose content is the elements' encodings joined.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A SEQUENCE (or, built by the set parsers, a SET) of elements.
 */
public class DerSequences extends DerValueBase {
    final ElementVector vector;
    final boolean set;

    DerSequences(ElementVector vector, boolean set) {
        this.vector = vector;
        this.set = set;
    }

    public static DerSequences fromVector(ElementVector vector) {
        return new DerSequences(vector, false);
    }

    @Override
    boolean asn1Equals(Asn1Value other) {
        // Two values are equal only when they have the same flag and equal element lists, compared
        // position by position.
        return other instanceof DerSequences && set == ((DerSequences) other).set
                && vector.elements.equals(((DerSequences) other).vector.elements);
    }

    @Override
    public int hashCode() {
        return vector.elements.hashCode() ^ (set ? 1 : 0);
    }

    @Override
    void encode(DerOutput out) throws IOException {
        // 0x30 is the constructed SEQUENCE identifier and 0x31 the constructed SET identifier.
        out.writeEncoded(set ? 0x31 : 0x30, vector.getEncoded());
    }
}
