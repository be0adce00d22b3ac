/*
 * Limits reading to the content of a definite-length element. remaining counts down from the given
 * length, and read reports the end once it reaches zero; BerStreams.findLimit uses remaining as
 * the bound for nested lengths.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The content of a definite-length element: exactly length bytes of the underlying stream.
 */
public class DefiniteLengthInput extends InputStream {
    private final InputStream in;
    int remaining;

    public DefiniteLengthInput(InputStream in, int length) {
        this.in = in;
        this.remaining = length;
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int b = in.read();
        if (b < 0) {
            // The underlying stream ended before the declared length, so the element is cut short.
            throw new EOFException("DEF length " + remaining + " object truncated");
        }
        remaining--;
        return b;
    }

    /**
     * The rest of the content.
     */
    byte[] toByteArray() throws IOException {
        // Takes all that is left, so remaining is zero afterwards and further reads return -1.
        byte[] bytes = new byte[remaining];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) read();
        }
        return bytes;
    }
}
