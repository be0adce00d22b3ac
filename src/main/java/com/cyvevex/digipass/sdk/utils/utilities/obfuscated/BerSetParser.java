/*
 * Loads an indefinite-length SET by reading its elements from the shared BerParser into a
 * BerSequences flagged as a set.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A SET of indefinite length.
 */
public class BerSetParser extends ElementParser {
    private final BerParser parser;

    public BerSetParser(BerParser parser) {
        this.parser = parser;
    }

    public Asn1Element getLoadedObject() throws IOException {
        return new BerSequences(parser.readVector(), true);
    }
}
