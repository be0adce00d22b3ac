package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * Common part of the lazy parsers: the DER value is the loaded object.
 */
abstract class ElementParser implements LoadableParser {

    public final Asn1Value getDERObject() {
        try {
            return getLoadedObject().getDERObject();
        } catch (IOException e) {
            // Read failures become unchecked here because getDERObject declares no IOException.
            throw new IllegalStateException("unable to get DER object: " + e.getMessage(), e);
        }
    }
}
