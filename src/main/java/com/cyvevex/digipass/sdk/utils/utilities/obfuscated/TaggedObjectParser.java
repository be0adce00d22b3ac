/*
 * Loads a context-specific tagged element on demand by passing the constructed flag and the tag
 * number to BerParser.buildDerObject and returning what that call builds.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A context-specific tagged element.
 */
public class TaggedObjectParser extends ElementParser {
    private final boolean constructed;
    private final int tagNo;
    private final BerParser parser;

    public TaggedObjectParser(boolean constructed, int tagNo, BerParser parser) {
        this.constructed = constructed;
        this.tagNo = tagNo;
        this.parser = parser;
    }

    public Asn1Element getLoadedObject() throws IOException {
        return parser.buildDerObject(constructed, tagNo);
    }
}
