/*
 * Loads an EXTERNAL element: the joined DER encodings of its components become the content of a
 * constructed universal value with tag 8.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * An EXTERNAL element, kept as its encoded components.
 */
public class ExternalParser extends ElementParser {
    private final BerParser parser;

    public ExternalParser(BerParser parser) {
        this.parser = parser;
    }

    public Asn1Element getLoadedObject() throws IOException {
        return new UnknownTaggedValue(true, 8, parser.readVector().getEncoded());
    }
}
