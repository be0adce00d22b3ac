package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A context-specific tagged value: explicit tagging wraps the inner encoding, implicit tagging
 * replaces its identifier.
 */
public class DerTaggedValue extends AbstractTaggedObject {

    public DerTaggedValue(boolean explicit, int tagNo, Asn1Element value) {
        super(explicit, tagNo, value);
    }

    @Override
    void encode(DerOutput out) throws IOException {
        byte[] inner = value.getDERObject().getEncoded();
        if (explicit) {
            out.writeEncoded(0xA0 | tagNo, inner);
        } else {
            // Keeps the inner constructed bit (0x20) and drops only the inner identifier byte, so
            // the inner length and content stay as they are.
            out.write(0x80 | (inner[0] & 0x20) | tagNo);
            out.write(inner, 1, inner.length - 1);
        }
    }
}
