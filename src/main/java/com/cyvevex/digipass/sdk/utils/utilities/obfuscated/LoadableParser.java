package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * An element read lazily; getLoadedObject reads the rest of it.
 */
public interface LoadableParser extends Asn1Element {
    /**
     * May throw IOException when the remaining content is truncated or malformed.
     */
    Asn1Element getLoadedObject() throws IOException;
}
