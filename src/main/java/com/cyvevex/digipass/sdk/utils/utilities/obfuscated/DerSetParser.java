/*
 * Loads a definite-length SET by reading its elements from the shared BerParser into a
 * DerSequences flagged as a set.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A SET of definite length.
 */
public class DerSetParser extends ElementParser {
    private final BerParser parser;

    public DerSetParser(BerParser parser) {
        this.parser = parser;
    }

    public Asn1Element getLoadedObject() throws IOException {
        return new DerSequences(parser.readVector(), true);
    }
}
