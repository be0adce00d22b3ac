/*
 * Loads a definite-length SEQUENCE by reading its elements from the shared BerParser into a
 * DerSequences.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A SEQUENCE of definite length.
 */
public class DerSequenceParser extends ElementParser {
    private final BerParser parser;

    public DerSequenceParser(BerParser parser) {
        this.parser = parser;
    }

    public Asn1Element getLoadedObject() throws IOException {
        return DerSequences.fromVector(parser.readVector());
    }
}
