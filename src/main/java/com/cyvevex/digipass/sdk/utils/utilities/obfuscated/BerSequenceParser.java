/*
 * Loads an indefinite-length SEQUENCE by reading its elements from the shared BerParser into a
 * BerSequences.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A SEQUENCE of indefinite length.
 */
public class BerSequenceParser extends ElementParser {
    private final BerParser parser;

    public BerSequenceParser(BerParser parser) {
        this.parser = parser;
    }

    public Asn1Element getLoadedObject() throws IOException {
        return BerSequences.fromVector(parser.readVector());
    }
}
