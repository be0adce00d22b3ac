/*
 * Loads an APPLICATION class element lazily: getLoadedObject reads its children from the shared
 * BerParser and wraps them in a constructed ApplicationSpecificValue.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * An APPLICATION class element of indefinite length.
 */
public class ApplicationSpecificParser extends ElementParser {
    private final int tag;
    private final BerParser parser;

    public ApplicationSpecificParser(int tag, BerParser parser) {
        this.tag = tag;
        this.parser = parser;
    }

    public Asn1Element getLoadedObject() throws IOException {
        return new ApplicationSpecificValue(tag, parser.readVector());
    }
}
