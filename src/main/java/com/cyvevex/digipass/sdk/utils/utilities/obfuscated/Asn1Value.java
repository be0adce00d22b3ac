/*
 * Base of every loaded ASN.1 value: getDERObject and toDERObject both return the value itself.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A loaded ASN.1 value that can write its DER encoding.
 */
public abstract class Asn1Value implements Asn1Element {

    public Asn1Value getDERObject() {
        return this;
    }

    public Asn1Value toDERObject() {
        return this;
    }

    /**
     * Gets the bytes by running the subclass's encode into a DerOutput over an in-memory buffer.
     */
    public byte[] getEncoded() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        encode(new DerOutput(bytes));
        return bytes.toByteArray();
    }

    abstract void encode(DerOutput out) throws IOException;
}
