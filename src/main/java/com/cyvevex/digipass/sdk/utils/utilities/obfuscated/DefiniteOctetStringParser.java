/*
 * Loads a primitive OCTET STRING on demand by reading the rest of the definite-length content into
 * a DerOctets.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A primitive OCTET STRING, read when loaded.
 */
public class DefiniteOctetStringParser extends ElementParser {
    private final DefiniteLengthInput input;

    public DefiniteOctetStringParser(DefiniteLengthInput input) {
        this.input = input;
    }

    public Asn1Element getLoadedObject() throws IOException {
        return new DerOctets(input.toByteArray());
    }
}
