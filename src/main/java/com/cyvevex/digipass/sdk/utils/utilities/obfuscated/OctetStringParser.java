/*
 * Loads a constructed OCTET STRING by reading its parts from the shared BerParser and joining
 * their bytes, in order, into one value.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A constructed OCTET STRING: its parts joined into one value.
 */
public class OctetStringParser extends ElementParser {
    private final BerParser parser;

    public OctetStringParser(BerParser parser) {
        this.parser = parser;
    }

    public Asn1Element getLoadedObject() throws IOException {
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        ElementVector parts = parser.readVector();
        for (Asn1Element part : parts.elements) {
            // Only OCTET STRING parts can be joined, and any other kind of part fails the whole
            // load.
            if (!(part instanceof TabPage)) {
                throw new IOException("unknown object encountered: " + part.getClass());
            }
            octets.write(((TabPage) part).getOctets());
        }
        return new OctetStringValue(octets.toByteArray());
    }
}
