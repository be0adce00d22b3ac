/*
 * Reports malformed BER input as an IOException, optionally with a cause.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * Malformed BER input.
 */
public class Asn1FormatException extends IOException {

    public Asn1FormatException(String message) {
        super(message);
    }

    public Asn1FormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
