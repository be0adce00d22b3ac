package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The content of an indefinite-length element, up to its end-of-contents octets (00 00), read
 * two bytes ahead.
 */
public class IndefiniteLengthInput extends InputStream {
    private final InputStream in;
    final int limit;
    private int b1;
    private int b2;
    private boolean eofReached = false;
    private boolean eofOnTerminator = true;

    public IndefiniteLengthInput(InputStream in, int limit) throws IOException {
        this.in = in;
        this.limit = limit;
        // Two bytes are buffered so that the 00 00 terminator is seen before it is returned.
        this.b1 = in.read();
        this.b2 = in.read();
        // Fewer than two bytes cannot even hold the terminator.
        if (b2 < 0) {
            throw new EOFException();
        }
        checkForEof();
    }

    /**
     * Whether 00 00 ends the content; off while an element's identifier has just been read.
     */
    void setEofOnTerminator(boolean eofOnTerminator) {
        this.eofOnTerminator = eofOnTerminator;
        checkForEof();
    }

    private boolean checkForEof() {
        // Once end-of-content is reached, it stays set even if the flag changes later.
        if (!eofReached && eofOnTerminator && b1 == 0x00 && b2 == 0x00) {
            eofReached = true;
        }
        return eofReached;
    }

    @Override
    public int read() throws IOException {
        if (checkForEof()) {
            return -1;
        }
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        // Returns the oldest buffered byte and shifts in one new byte.
        int v = b1;
        b1 = b2;
        b2 = b;
        return v;
    }
}
