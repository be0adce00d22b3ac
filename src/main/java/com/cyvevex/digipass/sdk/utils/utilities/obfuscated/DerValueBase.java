package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * Values compare by content: equals goes through asn1Equals on the other side's DER value.
 */
public abstract class DerValueBase extends Asn1Value {

    abstract boolean asn1Equals(Asn1Value other);

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Parsers compare by their loaded value, so a parser can equal the value it reads.
        return other instanceof Asn1Element && asn1Equals(((Asn1Element) other).getDERObject());
    }

    @Override
    public abstract int hashCode();
}
