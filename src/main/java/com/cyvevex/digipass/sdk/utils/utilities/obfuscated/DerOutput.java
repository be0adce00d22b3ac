/*
 * Writes DER elements to the wrapped stream: writeEncoded sends a one-byte identifier, then the
 * content length, then the content bytes.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes DER: identifier, definite length (short or long form), content.
 */
public class DerOutput extends FilterOutputStream {

    public DerOutput(OutputStream out) {
        super(out);
    }

    void writeLength(int length) throws IOException {
        if (length < 128) {
            write(length);
            return;
        }
        // For 300 (0x012C) the loop shifts once to reach 1, so size is 2. The method then writes
        // 0x82, 0x01 and 0x2C, because write keeps only the low byte.
        int size = 1;
        for (int v = length; (v >>>= 8) != 0; ) {
            size++;
        }
        write(0x80 | size);
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            write(length >> shift);
        }
    }

    void writeEncoded(int identifier, byte[] content) throws IOException {
        write(identifier);
        writeLength(content.length);
        write(content);
    }
}
