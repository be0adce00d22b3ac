package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * A tagged value read with indefinite length; it is written back in DER form.
 */
public class BerTaggedValue extends DerTaggedValue {

    /**
     * The encoding is inherited, so the output always uses definite lengths.
     */
    public BerTaggedValue(boolean explicit, int tagNo, Asn1Element value) {
        super(explicit, tagNo, value);
    }
}
